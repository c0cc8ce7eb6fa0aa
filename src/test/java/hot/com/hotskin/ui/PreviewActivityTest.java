/*
 * Tests PreviewActivity on the accessory device. It covers six shots started from a report ending
 * in a saved report, the full-screen view with light switching, a denied accessory, and a firmware
 * update offer. camera(), oneSavedReport() and waitFor() are shared with PreviewActivityOTGTest.
 * camera() writes the per-light pictures and resets the static capture state, and waitFor() polls
 * the running app. The field pc holds the latest preview controller so close() can destroy it.
 */
package hot.com.hotskin.ui;

import static hot.com.hotskin.ui.ProductsActivityTest.pic;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.hotskin.standin.UpdateServer;
import com.sysazo.htds02sdk.EnumLightType;
import hot.com.hotskin.R;
import hot.com.hotskin.StartApp;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import norelsys.com.ns108xalib.NS108XAccDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
	/**
	 * Short names for the light types used in the shot sequence below.
	 */
	static final EnumLightType W = EnumLightType.ENUM_LIGHT_WHITE, P = EnumLightType.ENUM_LIGHT_Por;
	ActivityController<PreviewActivity> pc;

	@Before
	public void pictures() throws Exception {
		camera(pic(320, 240, Color.RED), pic(320, 240, Color.GREEN), pic(320, 240, Color.BLUE));
	}

	/** The stand-in cameras' pictures per light, in a new folder (returned); no capture, analysis or frame left. */
	static File camera(Bitmap white, Bitmap polar, Bitmap uv) throws Exception {
		// A new temporary folder per call keeps one test's pictures apart from another's.
		File dir = Files.createTempDirectory("cam").toFile();
		String[] names = {"white.jpg", "polar.jpg", "uv.jpg"};
		Bitmap[] pictures = {white, polar, uv};
		for (int i = 0; i < 3; i++) {
			try (FileOutputStream o = new FileOutputStream(new File(dir, names[i]))) {
				pictures[i].compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
		// The folder is published as a system property, which stays set for later tests in the
		// same JVM.
		System.setProperty("hotskin.camera.dir", dir.getPath());
		// m_BitmapSrc, bAnalysisFinished and SrcBmp are static. They are reset here so that state
		// from an earlier test cannot satisfy this test's waits.
		ReportActivity.m_BitmapSrc = new Bitmap[6];
		ReportActivity.bAnalysisFinished = false; // an earlier test's analysis may have left it set
		PreviewActivity.SrcBmp = null;
		return dir;
	}

	@After
	public void close() {
		if (pc != null) pc.pause().stop().destroy();
	}

	/** 0 red (white light), 1 green (polarised), 2 blue (UV): the picture's strongest channel. */
	static int tone(Bitmap b) {
		if (b == null) return -1;
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		int[] ch = {Color.red(c), Color.green(c), Color.blue(c)};
		// The centre pixel decides, testing red, then green, then blue for a value over 200. Pure
		// green gives 1; mid grey gives -1, as null does.
		return ch[0] > 200 ? 0 : ch[1] > 200 ? 1 : ch[2] > 200 ? 2 : -1;
	}

	/** The member's one saved report: the six pictures, their processed ones and the scores. */
	static File oneSavedReport(String member) {
		File[] saved = new File(Environment.getExternalStorageDirectory(), "hotskin_report/" + member).listFiles();
		assertEquals(1, saved.length);
		String[] files = saved[0].list();
		// Sorting makes the file list independent of directory order before it is compared with
		// the expected names.
		Arrays.sort(files);
		assertEquals("[fs.jpg, fs_0.jpg, mk.jpg, mk_0.jpg, sb.jpg, sb_0.jpg, score.properties, xw.jpg, xw_0.jpg, "
				+ "yf.jpg, yf_0.jpg, yz.jpg, yz_0.jpg]", Arrays.toString(files));
		return saved[0];
	}

	/** Runs the app in real time until done holds, at most about 15 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok;
		// Checks before each 100 ms step and stops at the first true. After 150 steps the last
		// result is asserted, so a timeout fails the test.
		for (int i = 0; !(ok = done.getAsBoolean()) && i < 150; i++) StartApp.runFor(100);
		assertTrue(ok);
	}

	PreviewActivity start(Intent intent) throws Exception {
		// Replaces pc, so a test that starts twice must first destroy the earlier preview itself.
		pc = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		return pc.get();
	}

	@Test
	public void sixShotsFromReportToSavedReport() throws Exception {
		StartApp.attachDevice("accessory");
		((HotApplication) RuntimeEnvironment.getApplication()).getPerson().setName("Ann");
		ActivityController<ReportActivity> rc = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("folder", "")).setup();
		// A report with an empty folder starts the preview for a result. Its intent builds the
		// preview and later routes the result back.
		Intent next = shadowOf(rc.get()).getNextStartedActivityForResult().intent;
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		PreviewActivity p = start(next);
		EnumLightType[] light = {W, W, P, P, P, EnumLightType.ENUM_LIGHT_UV};
		int[] tones = {0, 0, 1, 1, 1, 2};
		long last = 0;
		for (int i = 0; i < 6; i++) {
			int n = i;
			// Waits until the device is on shot n's light and the live frame shows the matching
			// tone, so each shot captures the right picture.
			waitFor(() -> PreviewActivity.nsDevice.HTGetLight() == light[n] && tone(PreviewActivity.SrcBmp) == tones[n]);
			// Waits in app time until 2100 ms have passed since the last shot. For example, 600 ms
			// after a shot it runs 1500 ms; for the first shot last is 0, so it runs 0.
			StartApp.runFor(Math.max(0, last + 2100 - System.currentTimeMillis()));
			last = System.currentTimeMillis();
			if (i % 2 == 1) NS108XAccDevice.current().pressShutter(); // the device's button: 4099
			else p.findViewById(R.id.btn_shutter).performClick();
			// Each shot must land in its own slot with the tone of its light.
			waitFor(() -> ReportActivity.m_BitmapSrc[n] != null);
			assertEquals(tones[i], tone(ReportActivity.m_BitmapSrc[i]));
		}
		// This charge report must appear as 50% on a visible battery label.
		NS108XAccDevice.current().sendCharge(3.25f);
		TextView battery = p.findViewById(R.id.text_battery);
		waitFor(() -> battery.getText().toString().equals("50%") && battery.isShown());

		// A press after all six shots starts analysis. The preview then finishes with result 3
		// once analysis is done.
		p.findViewById(R.id.btn_shutter).performClick();
		waitFor(() -> p.isFinishing() && ReportActivity.bAnalysisFinished);
		assertEquals(3, shadowOf(p).getResultCode());
		shadowOf(rc.get()).receiveResult(next, 3, shadowOf(p).getResultIntent());
		assertTrue(((TextView) rc.get().findViewById(R.id.result_string)).getText().length() > 0);

		String score = new String(Files.readAllBytes(new File(oneSavedReport("Ann"), "score.properties").toPath()));
		// Each score key from 0 to 5 must be present in the saved file.
		for (int k = 0; k < 6; k++) assertTrue(score, score.contains(k + "="));
		rc.pause().stop().destroy();
	}

	@Test
	public void fullScreenShowsFrameAndSwitchesLight() throws Exception {
		StartApp.attachDevice("accessory");
		PreviewActivity p = start(new Intent());
		View full = p.findViewById(R.id.text_fullscreen);
		// Full screen is opened only once its control is visible and a frame has arrived.
		waitFor(() -> full.isShown() && PreviewActivity.SrcBmp != null);
		full.performClick();
		// The full-screen activity is built from the intent the preview started.
		ActivityController<FullScreenActivity> fc = Robolectric.buildActivity(FullScreenActivity.class,
				shadowOf(p).getNextStartedActivity()).setup();
		FullScreenActivity f = fc.get();
		ImageView shown = f.findViewById(R.id.videoView);
		f.findViewById(R.id.rb_uv).performClick();
		waitFor(() -> PreviewActivity.nsDevice.HTGetLight() == EnumLightType.ENUM_LIGHT_UV
				&& shown.getDrawable() != null && tone(((BitmapDrawable) shown.getDrawable()).getBitmap()) == 2);
		fc.pause().stop().restart().resume(); // left briefly: the picture still follows the light
		f.findViewById(R.id.rb_white).performClick();
		waitFor(() -> tone(((BitmapDrawable) shown.getDrawable()).getBitmap()) == 0);
		f.findViewById(R.id.img_close).performClick();
		assertTrue(f.isFinishing());
		fc.pause().stop().destroy();
	}

	@Test
	public void deniedAccessoryTakesNoShot() throws Exception {
		UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		// An accessory is listed as attached without going through attachDevice, and the preview
		// must stay unconnected.
		shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Norelsys", "ns1085uvc", null, null, null, "1"));
		PreviewActivity p = start(new Intent());
		StartApp.runFor(1500);
		// Neither the device button nor the on-screen shutter may capture while unconnected.
		NS108XAccDevice.current().pressShutter();
		p.findViewById(R.id.btn_shutter).performClick();
		StartApp.runFor(500);
		assertTrue(p.findViewById(R.id.device_not_connect).isShown());
		assertFalse(p.findViewById(R.id.btn_shutter).isShown());
		assertNull(ReportActivity.m_BitmapSrc[0]);
		assertNull(PreviewActivity.SrcBmp);
	}

	@Test
	public void newerFirmwareIsOfferedAndApplied() throws Exception {
		File dir = Files.createTempDirectory("fw").toFile();
		// 5000 bytes of 7 make the image easy to compare byte for byte after the download.
		byte[] fw = new byte[5000];
		Arrays.fill(fw, (byte) 7);
		Files.write(new File(dir, "ds02_fireware.img").toPath(), fw);
		// Port 0 lets the server take a free port, and server.url() gives its address.
		UpdateServer server = UpdateServer.start(0, dir, "1.0", "101");
		StartApp.attachDevice("accessory");
		// With fwversion 100 no update dialog appears; the same intent with 101 brings one up.
		Intent in = new Intent().putExtra("fwversion", "100").putExtra("fwserver", server.url() + "/ds02_fireware.img");
		View full = start(in).findViewById(R.id.text_fullscreen);
		waitFor(full::isShown);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first preview is destroyed by hand because the next start() replaces pc.
		pc.pause().stop().destroy();

		start(in.putExtra("fwversion", "101"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The server is stopped only after the toast, once the download has ended.
		server.stop();
		assertEquals(pc.get().getString(R.string.str_fw_update_done), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(fw, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "hotskin_fireware.img").toPath()));
		assertArrayEquals(fw, NS108XAccDevice.current().updatedFw);
		assertEquals(1, NS108XAccDevice.current().chipResets);
	}
}

/*
 * Runs PreviewActivityOTG against per-light pictures written by PreviewActivityTest.camera. It
 * checks the USB connection state, six-shot capture into ReportActivity.m_BitmapSrc, analysis
 * scores, compare mode, and plugging and unplugging the device. Screens are built through start(),
 * which records each controller so close() can tear them all down and idle the looper. Time moves
 * both on the virtual main looper (idle) and through StartApp.runFor, while waitFor polls in real
 * time for frames. Expected scores are recomputed with HotImgProc on the same pictures and
 * compared with the chart data and the saved score file.
 */
package hot.com.hotskin.ui;

import static hot.com.hotskin.ui.PreviewActivityTest.camera;
import static hot.com.hotskin.ui.PreviewActivityTest.oneSavedReport;
import static hot.com.hotskin.ui.PreviewActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.hotusbdev.usb.UVCCamera;

import hot.com.hotskin.R;
import hot.com.hotskin.StartApp;
import hot.com.hotskin.database.Person;
import hot.com.hotskin.imagepro.HotImgProc;
import hot.com.hotskin.util.PreferenceUtil;
import hot.com.hotskin.util.ReportFileRW;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The skin test on the USB camera: PreviewActivityOTG over Hotusbdev and the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityOTGTest {
	/**
	 * Controllers of every screen a test started, destroyed in order by close().
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	private File dir;
	private Bitmap white, polar, uv;

	/** Camera pictures per light: 640x480 noise in colours RGB565 keeps exactly. */
	private static Bitmap picture(int seed) {
		// The seed fixes both the noise and the colour offsets, so pictures 0, 1 and 2 differ from
		// each other and are reproducible.
		Random r = new Random(seed);
		int[] px = new int[640 * 480];
		for (int i = 0; i < px.length; i++) {
			// v runs from 0 to 5. Red spans 18..23 plus 4*seed, green 30..35, and blue 12..17 plus
			// 5*seed. For seed 2 red reaches 31 and blue 27, so they stay within 5 bits and green
			// within 6.
			int v = r.nextInt(6), red = 18 + v + 4 * seed, g = 30 + 2 * v, b = 12 + v + 5 * seed;
			// Each field is widened to 8 bits by repeating its top bits in the low ones, so
			// narrowing back and widening again gives the same value. For example, red 20 becomes
			// 20<<3 | 20>>2 = 160 | 5 = 165.
			px[i] = 0xFF000000 | (red << 3 | red >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
		}
		return Bitmap.createBitmap(px, 640, 480, Bitmap.Config.ARGB_8888);
	}

	@Before
	public void pictures() throws Exception {
		white = picture(0);
		polar = picture(1);
		uv = picture(2);
		// camera() writes the three pictures and clears the shared capture state. dir is kept
		// because compare mode loads polar.jpg from it as a reference.
		dir = camera(white, polar, uv);
	}

	@After
	public void close() {
		// Tears down every started screen, then idles 1000 ms so work posted while closing runs
		// before the next test.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		idle(1000);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Runs what is due now, then the main looper for ms of virtual time. */
	private static void idle(long ms) {
		// idle() runs the tasks already due; idleFor then advances the virtual clock, running
		// delayed tasks as they fall due.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for "connected" (USB register 1000 ms after resume) and the first frame. */
	private PreviewActivityOTG connected(Intent intent) throws Exception {
		PreviewActivityOTG a = start(PreviewActivityOTG.class, intent);
		// One second of looper time covers the delayed USB registration. waitFor then polls in
		// real time until a frame has reached SrcBmp.
		idle(1000);
		assertTrue(a.mbUsbConnected);
		assertEquals(View.INVISIBLE, a.nodevice.getVisibility());
		assertEquals(View.VISIBLE, a.mbtnShutter.getVisibility());
		waitFor(() -> PreviewActivityOTG.SrcBmp != null);
		return a;
	}

	/** A shutter press 2 s after the last one (else "too fast") with the controls back (3 s). */
	private void shoot(PreviewActivityOTG a, boolean cameraButton) throws Exception {
		// The 2100 ms run and the 1000 ms idle together exceed both the 2 s between shots and the
		// 3 s the controls need to return.
		StartApp.runFor(2100);
		idle(1000);
		assertEquals(View.VISIBLE, a.mbtnShutter.getVisibility());
		// The camera button's press must be accepted. Either path must fill the next slot by the
		// time idle(0) returns.
		if (cameraButton) assertTrue(UVCCamera.pressButton());
		else a.mbtnShutter.performClick();
		idle(0);
	}

	private static boolean same(Bitmap a, Bitmap b) {
		// Compares all 640x480 pixels of both pictures exactly.
		int[] p = new int[640 * 480], q = new int[640 * 480];
		a.getPixels(p, 0, 640, 0, 0, 640, 480);
		b.getPixels(q, 0, 640, 0, 0, 640, 480);
		return Arrays.equals(p, q);
	}

	private static long mat(Bitmap b) {
		Mat m = new Mat();
		// Converts the picture into an OpenCV Mat and returns the Mat's native address, which is
		// the form HotImgProc's methods take here.
		Utils.bitmapToMat(b, m);
		return m.getNativeObjAddr();
	}

	@Test
	public void fullFaceCaptureFromReportSavesImgprocScores() throws Exception {
		Person guest = new Person();
		guest.setName("Guest");
		((HotApplication) RuntimeEnvironment.getApplication()).setPerson(guest);
		StartApp.attachDevice("usb");
		ReportActivity report = start(ReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("folder", ""));
		// A report with an empty folder starts the capture screen for a result. That intent builds
		// the screen and later carries its result back.
		IntentForResult capture = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(PreviewActivityOTG.class.getName(), capture.intent.getComponent().getClassName());
		PreviewActivityOTG a = connected(capture.intent);
		assertEquals(a.getString(R.string.str_put_on_etou), text(a, R.id.text_describe));
		Bitmap[] slot = ReportActivity.m_BitmapSrc;

		// The first press fills slot 0. The second comes with no time passed, so it only toasts
		// "too fast" and slot 1 stays empty.
		a.mbtnShutter.performClick();
		idle(0);
		a.mbtnShutter.performClick();
		idle(0);
		assertEquals(a.getString(R.string.str_click_fast), ShadowToast.getTextOfLatestToast());
		assertNull(slot[1]);
		shoot(a, true);
		assertNotNull(slot[1]);
		// Previous removes only the latest shot, emptying slot 1 and keeping slot 0. The loop then
		// retakes shots 1 through 5.
		idle(3000);
		a.findViewById(R.id.text_previous).performClick();
		assertNull(slot[1]);
		assertNotNull(slot[0]);
		for (int i = 1; i < 6; i++) shoot(a, false);
		// Expected light per slot: two white, three polarised, one UV. With noise pictures, each
		// slot must match its source pixel for pixel.
		Bitmap[] light = {white, white, polar, polar, polar, uv};
		for (int i = 0; i < 6; i++) assertTrue("slot " + i, same(slot[i], light[i]));
		idle(3000);
		assertEquals(a.getString(R.string.str_finish_to_analysis), text(a, R.id.text_describe));

		// With all six slots filled, the shutter starts the analysis.
		a.mbtnShutter.performClick();
		idle(0);
		assertTrue(UVCCamera.pressButton()); // the camera's button in the analysis starts no second one
		idle(0);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(a.findViewById(R.id.text_previous).isShown()); // nor can "previous" empty a slot
		// Polls until the analysis ends or the screen finishes. The assert that follows tells the
		// two cases apart.
		waitFor(() -> ReportActivity.bAnalysisFinished || a.isFinishing());
		assertTrue(ReportActivity.bAnalysisFinished); // analysis and saving end within the screen's 5 s
		// Five more seconds of looper time let the screen finish with result 3, which is then
		// handed to the report screen by hand.
		idle(5000);
		assertTrue(a.isFinishing());
		assertEquals(3, shadowOf(a).getResultCode());
		shadowOf(report).receiveResult(capture.intent, 3, shadowOf(a).getResultIntent());

		HotImgProc proc = new HotImgProc();
		// Recomputes the expected scores with contrast map 180. The two white-light scores use the
		// white picture, the next two the polarised one, and the last the UV one, each writing
		// into a throwaway Mat.
		proc.CreateContrastMap(180);
		int[] want = new int[6];
		want[1] = proc.GetWaterOilvalue(mat(white), new Mat().getNativeObjAddr(), false);
		want[2] = proc.GetTextureValue(mat(white), new Mat().getNativeObjAddr(), false);
		want[3] = proc.GetYanzhengValue(mat(polar), new Mat().getNativeObjAddr(), false);
		want[4] = proc.GetSebanValue(mat(polar), new Mat().getNativeObjAddr(), false);
		want[5] = proc.GetMaokongValue(mat(uv), new Mat().getNativeObjAddr(), false);
		// Slot 0 is the truncated integer mean of the five. For example, 60, 70, 80, 90 and 93 sum
		// to 393, and 393 / 5 = 78.
		want[0] = (want[1] + want[2] + want[3] + want[4] + want[5]) / 5;
		// Reads the chart's private mData field by reflection, so renaming that field breaks this
		// check.
		assertArrayEquals(want, (int[]) ReflectionHelpers.getField(report.m_reportView.zhuzhuangview, "mData"));

		File saved = oneSavedReport("Guest");
		// The folder name is a date followed by a six-digit time.
		assertTrue(saved.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d{6}"));
		ReportFileRW scores = new ReportFileRW(report, saved.getPath());
		// The saved score file keys each score by its index 0 to 5, matching the chart order.
		for (int i = 0; i < 6; i++) assertEquals(want[i], scores.getConfigProperties("" + i));
	}

	@Test
	public void singleFaceThreeShotsClearAndLiveProcessedView() throws Exception {
		StartApp.attachDevice("usb");
		PreviewActivityOTG a = connected(null);
		a.mPreviewView.performClick(); // a double tap (400 ms) shows the live water/oil view
		a.mPreviewView.performClick();
		assertEquals(View.VISIBLE, a.mProcessedView.getVisibility());
		StartApp.runFor(500);
		// A second double tap, 500 ms later so it is not joined to the first, hides the processed
		// view again.
		a.mProcessedView.performClick();
		a.mProcessedView.performClick();
		assertEquals(View.INVISIBLE, a.mProcessedView.getVisibility());
		StartApp.runFor(200);
		Mat dst = new Mat();
		HotImgProc proc = new HotImgProc();
		// With the last argument true, the processing writes its overlay into dst. The live
		// overlay must equal that overlay exactly.
		proc.GetWaterOilvalue(mat(white), dst.getNativeObjAddr(), true);
		Bitmap overlay = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(dst, overlay);
		assertTrue(same(a.srcprocessedbmp, overlay));

		idle(2000);
		// Exchange switches to single-press capture, where one shutter press takes the remaining
		// shots in sequence.
		a.findViewById(R.id.text_exchange).performClick();
		assertEquals(a.getString(R.string.str_exchange_single), text(a, R.id.text_describe));
		idle(3500);
		a.mbtnShutter.performClick(); // shots at 0, 3.5 and 7 s
		idle(0);
		// Before each later shot, the live frame must first turn to the next light's picture.
		waitFor(() -> same(PreviewActivityOTG.SrcBmp, polar));
		idle(3500);
		waitFor(() -> same(PreviewActivityOTG.SrcBmp, uv));
		idle(3500);
		Bitmap[] slot = ReportActivity.m_BitmapSrc;
		Bitmap[] light = {white, white, polar, polar, polar, uv};
		// Three shots fill six slots: the white shot both white slots, the polarised one three,
		// and the UV one the last.
		for (int i = 0; i < 6; i++) assertTrue("slot " + i, same(slot[i], light[i]));
		idle(2000);
		assertTrue(a.mbtnShutter.isEnabled());
		assertEquals(a.getString(R.string.str_finish_to_analysis), text(a, R.id.text_describe));
		// Once every slot is full, previous reads Clear, and tapping it empties all six slots at
		// once.
		assertEquals(a.getString(R.string.str_clear), text(a, R.id.text_previous));
		a.findViewById(R.id.text_previous).performClick();
		assertEquals("[null, null, null, null, null, null]", Arrays.toString(slot));
	}

	@Test
	public void compareModeReferencesFreezeAndFullScreen() throws Exception {
		StartApp.attachDevice("usb");
		PreviewActivityOTG a = connected(null);
		a.findViewById(R.id.text_compare).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_compare).getVisibility());
		File ref = new File(dir, "polar.jpg");
		int[] choose = {R.id.btn_choose_image1, R.id.btn_choose_image2, R.id.btn_choose_image3};
		int[] thumb = {R.id.img_compare1, R.id.img_compare2, R.id.img_compare3};
		// The screen's controller comes from started so that each pick can be delivered while the
		// screen is stopped, as it is behind the document picker.
		ActivityController<?> screen = started.get(0);
		for (int i = 0; i < 3; i++) {
			a.findViewById(choose[i]).performClick();
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
			// Each choose button uses its own request code, 1001 to 1003, which routes the picked
			// picture to the matching thumbnail.
			assertEquals(1001 + i, pick.requestCode);
			screen.pause().stop().restart();
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ref)));
			screen.resume();
			assertTrue(same(shown(a, thumb[i]), polar));
		}
		idle(1000);
		// After the stop and restart, the USB camera must be connected again.
		assertTrue(a.mbUsbConnected);
		PreferenceUtil prefs = new PreferenceUtil(a);
		// Each slot's picked file path is saved in preferences.
		assertEquals(ref.getPath(), prefs.getComparePath3());
		// Tapping a thumbnail shows that reference in the large comparison view.
		a.findViewById(R.id.img_compare1).performClick();
		assertTrue(same(shown(a, R.id.img_comparsion), polar));

		PreviewActivityOTG.radioPolarLights.performClick(); // live frame under the reference's light
		waitFor(() -> same(PreviewActivityOTG.SrcBmp, polar));
		// The first button press freezes the live picture, so SrcBmp is the same object 300 ms
		// later. The second press lets frames flow again.
		assertTrue(UVCCamera.pressButton());
		StartApp.runFor(200);
		Bitmap frozen = PreviewActivityOTG.SrcBmp;
		StartApp.runFor(300);
		assertSame(frozen, PreviewActivityOTG.SrcBmp);
		assertTrue(UVCCamera.pressButton());
		waitFor(() -> PreviewActivityOTG.SrcBmp != frozen);

		// Tapping the compare view opens a full-screen dialog. Dismissing it must clear
		// m_bcompareFullscreen.
		a.mCompareView.performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		full.dismiss();
		waitFor(() -> !a.m_bcompareFullscreen);

		// The three restore buttons empty all saved reference paths.
		a.findViewById(R.id.restore_img1).performClick();
		a.findViewById(R.id.restore_img2).performClick();
		a.findViewById(R.id.restore_img3).performClick();
		assertEquals("", prefs.getComparePath1() + prefs.getComparePath2() + prefs.getComparePath3());

		// a reference from the downloads provider, by the id newer systems give it
		a.findViewById(R.id.btn_choose_image1).performClick();
		// ProductsActivityTest.download gives a downloads-provider URI for the file, which must
		// resolve back to the same path.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ProductsActivityTest.download(ref.getPath())));
		assertEquals(ref.getPath(), prefs.getComparePath1());

		// a reference from a provider that gives no file path
		ShadowContentResolver.registerProviderInternal("files", ProductsActivityTest.rows("_display_name"));
		a.findViewById(R.id.btn_choose_image2).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://files/1")));
		assertEquals("", prefs.getComparePath2());
	}

	private static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void noCameraThenPlugUnplugPlugBackUnplug() throws Exception {
		PreviewActivityOTG a = start(PreviewActivityOTG.class, null);
		// With nothing attached, three seconds on, the no-device view shows and the link stays
		// down.
		idle(3000);
		assertEquals(View.VISIBLE, a.nodevice.getVisibility());
		assertFalse(a.mbUsbConnected);

		UsbManager usb = a.getSystemService(UsbManager.class);
		// Two rounds check that plugging in again after an unplug reconnects.
		for (int round = 0; round < 2; round++) {
			StartApp.attachDevice("usb");
			// The device is added first and the attach broadcast then tells the screen. idle(1000)
			// covers its delayed registration.
			a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
			idle(1000);
			assertTrue(a.mbUsbConnected);
			assertEquals(View.INVISIBLE, a.nodevice.getVisibility());
			Bitmap last = PreviewActivityOTG.SrcBmp;
			// A new frame object proves that frames flow after each plug.
			waitFor(() -> PreviewActivityOTG.SrcBmp != last);

			// Removes the first listed USB device before broadcasting the detach.
			shadowOf(usb).removeUsbDevice(usb.getDeviceList().values().iterator().next());
			a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
			idle(1000);
			assertFalse(a.mbUsbConnected);
			assertEquals(View.VISIBLE, a.nodevice.getVisibility());
		}
		a.mbtnShutter.performClick(); // with the last frame still in SrcBmp
		idle(0);
		// While unplugged the shutter takes no shot, so slot 0 stays empty.
		assertNull(ReportActivity.m_BitmapSrc[0]);
	}
}

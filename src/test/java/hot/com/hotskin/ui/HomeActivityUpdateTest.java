/*
 * Starts HomeActivity against a local UpdateServer whose address the test puts in the system
 * property hotskin.update.url; the @After method clears the property so it does not carry over
 * into later tests. start waits until no UpdateThread is left alive, runs the main looper so the
 * check's results appear, and clears the started activities so that pressStart sees only the
 * report screen. The tests cover three cases: a newer app is offered and downloaded but not
 * installed; a failed firmware download leaves a single dialog; and either the same version or no
 * server at all offers nothing.
 */
package hot.com.hotskin.ui;

import static hot.com.hotskin.ui.PreviewActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import com.hotskin.standin.UpdateServer;
import hot.com.hotskin.R;
import hot.com.hotskin.StartApp;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityUpdateTest {
	@After
	public void unset() {
		System.clearProperty("hotskin.update.url");
	}

	/** Starts the launcher against the update server at url and lets its update check finish. */
	private HomeActivity start(String url) throws Exception {
		System.setProperty("hotskin.update.url", url);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("hot.com.hotskin")).setup().get();
		// Polls every live thread until none is a HomeActivity.UpdateThread.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HomeActivity.UpdateThread));
		// Gives the main looper time to run what the finished thread posted.
		StartApp.runFor(200);
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	private Intent pressStart(HomeActivity home) {
		home.findViewById(R.id.btn_start).performClick();
		Intent report = shadowOf(home).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		return report;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedWithoutMatchingSignature() throws Exception {
		// this app's own resource package: package hot.com.hotskin, but unsigned
		File dir = Files.createTempDirectory("update").toFile();
		// The copy is served from the temporary directory as hotskin.apk.
		Files.copy(new File("target/resources.ap_").toPath(), new File(dir, "hotskin.apk").toPath());
		UpdateServer server = UpdateServer.start(0, dir, "1.0.1", "7");
		try {
			HomeActivity home = start(server.url());
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			// The offer's message is the update string followed by the server's app version.
			assertEquals(home.getString(R.string.str_version_update) + "1.0.1", shadowOf(offer).getMessage());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StartApp.runFor(100);
			ProgressBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
			File apk = new File(Environment.getExternalStorageDirectory(), "hotskin_update.apk");
			// Waits until the download reaches 100 and the downloaded file has been removed again.
			waitFor(() -> bar.getProgress() == 100 && !apk.exists());
			assertEquals(100, bar.getProgress());
			assertFalse(apk.exists());
			assertNull(shadowOf(home).getNextStartedActivity()); // no installer
			Intent report = pressStart(home);
			// The firmware version and address from the same server still reach the report screen
			// after the app update has been refused.
			assertEquals("7", report.getStringExtra("fwversion"));
			assertEquals(server.url() + "/ds02_fireware.img", report.getStringExtra("fwserver"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedFirmwareDownloadEndsItsDialog() throws Exception {
		UpdateServer server = UpdateServer.start(0, new File("target"), "1.0.0", "7"); // no ds02_fireware.img
		try {
			HomeActivity home = start(server.url());
			// Sends the firmware-differs message with version "7" straight to the home's handler,
			// which opens the firmware offer.
			home.handler.obtainMessage(home.CMD_NET_FW_VERSON_UNSAME, "7").sendToTarget();
			StartApp.runFor(100);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits until the latest alert dialog carries the failure title.
			waitFor(() -> "升级失败！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count()); // not "downloading"
		} finally {
			server.stop();
		}
	}

	@Test
	public void sameVersionOrNoServerOffersNothing() throws Exception {
		UpdateServer server = UpdateServer.start(0, new File("target"), "1.0.0", "7");
		assertEquals("7", pressStart(start(server.url())).getStringExtra("fwversion"));
		server.stop(); // its port is closed now
		// Without a reachable server, no firmware version reaches the report screen.
		assertNull(pressStart(start(server.url())).getStringExtra("fwversion"));
		// Neither case shows an alert dialog or a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
	}
}

/*
 * Confirms that the package's launch intent resolves to HomeActivity. After the home screen has
 * run for a while, it must show a formatted clock line and the version text.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hot.com.hotskin.R;
import hot.com.hotskin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@After
	public void unset() {
		// Cleared after each test so the update URL set below never carries over to other tests in
		// the same JVM.
		System.clearProperty("hotskin.update.url");
	}

	@Test
	public void launcherShowsTimeAndVersion() throws Exception {
		System.setProperty("hotskin.update.url", "http://127.0.0.1:9"); // its update check stays on loopback
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("hot.com.hotskin");
		// Resolving through the package manager checks the manifest's launcher entry, not just
		// that HomeActivity can be built.
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// Gives the screen 1500 ms of running before its texts are read.
		StartApp.runFor(1500);
		String time = ((TextView) home.findViewById(R.id.home_time)).getText().toString();
		// The pattern is a four-digit year, a one- or two-digit month and day, a word, one or more
		// spaces, then hh:mm:ss. The actual text serves as the failure message.
		assertTrue(time, time.matches("Time: \\d{4}-\\d{1,2}-\\d{1,2} \\w+ +\\d{2}:\\d{2}:\\d{2}"));
		assertEquals("app:1.0.0", ((TextView) home.findViewById(R.id.text_version)).getText().toString());
	}
}

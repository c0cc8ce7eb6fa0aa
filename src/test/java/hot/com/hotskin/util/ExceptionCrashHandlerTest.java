/*
 * A Robolectric test checking that the application installs ExceptionCrashHandler as the default
 * uncaught exception handler. A crash on another thread must reach the handler that was set before
 * the app started, exactly once, even after onCreate has run twice. The crash must also be written
 * to a log file under hotskin_crash on external storage.
 */
package hot.com.hotskin.util;

import static org.junit.Assert.*;

import android.os.Environment;
import hot.com.hotskin.ui.HotApplication;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionCrashHandlerTest {
	@Test
	public void crashIsLoggedAndReachesTheEarlierHandler() throws Exception {
		// The handler is already installed by the time the test starts, from the app's own
		// creation.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCrashHandler);
		HotApplication app = (HotApplication) RuntimeEnvironment.getApplication();
		List<Throwable> seen = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		app.onCreate();
		// A second onCreate must keep the recording handler as the earlier one. seen holding boom
		// only once shows the crash is passed on a single time.
		app.onCreate(); // started again, as each test's app is: the earlier handler stays
		RuntimeException boom = new RuntimeException("boom");
		Thread t = new Thread(() -> { throw boom; });
		t.start();
		// join waits until the thread has died and its handler has run, so seen and the log are
		// complete.
		t.join();
		Thread.setDefaultUncaughtExceptionHandler(null);
		app.onCreate();
		// A later onCreate with no earlier handler must not add anything to seen.
		assertEquals(List.of(boom), seen);
		File[] logs = new File(Environment.getExternalStorageDirectory(), "hotskin_crash").listFiles();
		// logs[0] is the first file listed; any log there must contain the crash message.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom"));
	}
}

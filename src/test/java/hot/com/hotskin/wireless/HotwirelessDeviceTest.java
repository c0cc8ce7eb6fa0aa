package hot.com.hotskin.wireless;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import com.hotskin.standin.WifiCameraServer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotwirelessDeviceTest {
	@Before
	public void pointAtLoopback() {
		// Set before each test, so every device built afterwards connects to this machine.
		System.setProperty("hotskin.wireless.host", "127.0.0.1");
	}

	private HotwirelessDevice device() {
		return new HotwirelessDevice(null, new Handler(Looper.getMainLooper()));
	}

	@Test
	public void handshakeThenStreamFramesReachTheCallback() throws Exception {
		try (WifiCameraServer camera = WifiCameraServer.start(WifiCameraServer.GREETING)) {
			LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
			HotwirelessDevice device = device();
			// Frames are queued as they arrive; poll below waits for the first one.
			device.setFrameCB(frames::add);
			assertEquals(0, device.StartPreivew());
			// Waits up to 10 seconds; null here makes the size check fail.
			Bitmap frame = frames.poll(10, TimeUnit.SECONDS);
			device.StopPreview();
			assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
		}
	}

	@Test
	public void wrongGreetingIsInvalidHardware() throws Exception {
		// The greeting "hello" is not the expected one.
		try (WifiCameraServer camera = WifiCameraServer.start("hello")) {
			assertEquals(-1, device().StartPreivew());
		}
	}

	@Test
	public void handshakeRetriesWhenTheDeviceListensLate() throws Exception {
		// The camera starts listening 300 ms after StartPreivew begins, so early connection
		// attempts fail and must be retried.
		FutureTask<WifiCameraServer> late = new FutureTask<>(() -> {
			Thread.sleep(300);
			return WifiCameraServer.start(WifiCameraServer.GREETING);
		});
		new Thread(late).start();
		HotwirelessDevice device = device();
		int result = device.StartPreivew();
		device.StopPreview();
		// Closed only after StopPreview, so the device never sees the camera vanish mid-run.
		late.get().close();
		assertEquals(0, result);
	}

	@Test
	public void signalConnectRetriesWhenTheDeviceListensLate() throws Exception {
		HotwirelessDevice device = device();
		// bIsRun is set true by reflection so connectHttp's retry loop runs without a full
		// StartPreivew.
		Field run = HotwirelessDevice.class.getDeclaredField("bIsRun");
		run.setAccessible(true);
		run.set(device, true);
		Method connect = HotwirelessDevice.class.getDeclaredMethod("connectHttp", String.class);
		connect.setAccessible(true);
		// connectHttp blocks while it retries, so it runs on its own thread. Its exceptions are
		// dropped, and the test only checks whether a connection arrives.
		new Thread(() -> {
			try {
				connect.invoke(device, "127.0.0.1");
			} catch (ReflectiveOperationException e) {
			}
		}).start();
		// For 500 ms nothing listens on port 15002, so the first attempts must fail.
		Thread.sleep(500);
		try (ServerSocket port = new ServerSocket(15002)) {
			port.setSoTimeout(10000);
			// accept waits up to 10 seconds; a timeout there fails the test, which shows the
			// client kept retrying.
			port.accept().close();
		} finally {
			device.StopPreview();
		}
	}

	@Test
	public void streamEndedByTheDeviceStartsAgain() throws Exception {
		LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
		HotwirelessDevice device = device();
		device.setFrameCB(frames::add);
		try {
			// Closing the camera at the end of each round ends the stream. The 500 ms pause lets
			// the device notice, and clearing the queue means the next round must get a fresh
			// frame.
			for (int i = 0; i < 2; i++) {
				try (WifiCameraServer camera = WifiCameraServer.start(WifiCameraServer.GREETING)) {
					assertEquals(0, device.StartPreivew());
					assertNotNull(frames.poll(10, TimeUnit.SECONDS));
				}
				Thread.sleep(500);
				frames.clear();
			}
		} finally {
			device.StopPreview();
		}
	}

	@Test
	public void copyPastTheListEndCopiesNothing() {
		ArrayList<Byte> list = new ArrayList<>(Arrays.asList((byte) 1, (byte) 2, (byte) 3));
		// A list of three bytes, with 2 passed as both int arguments, must give 0.
		assertEquals(0, new myListEx().objectToBaseType(list, 2, new byte[2], 2));
	}
}

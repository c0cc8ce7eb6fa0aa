package hot.com.hotskin.wireless;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import com.hotskin.standin.WifiCameraServer;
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
			device.setFrameCB(frames::add);
			assertEquals(0, device.StartPreivew());
			Bitmap frame = frames.poll(10, TimeUnit.SECONDS);
			device.StopPreview();
			assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);
		}
	}

	@Test
	public void wrongGreetingIsInvalidHardware() throws Exception {
		try (WifiCameraServer camera = WifiCameraServer.start("hello")) {
			assertEquals(-1, device().StartPreivew());
		}
	}
}

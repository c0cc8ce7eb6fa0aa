/*
 * Each test scripts the camera accessory through an anonymous NS108XAccDevice whose uvcReceive
 * decides what every read returns, and records in log whatever the code under test posts to the
 * parent Handler. The first test pushes a byte stream of six FF D8 … FF D9 frames, with filler
 * between them, through ConnectThread2 and expects each frame whole and in order. The second makes
 * ConnectThread's second read throw. The last two go through HotDS02Dev on an attached accessory;
 * they call HTInitDev and idle the main looper before reading NS108XAccDevice.current().
 */
package com.sysazo.htds02sdk;

import static hot.com.hotskin.ui.PreviewActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import norelsys.com.ns108xalib.NS108XAccDevice;
import hot.com.hotskin.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotDS02DevTest {
	final List<Object> log = new ArrayList<>();
	/**
	 * A message whose what is 4100 is logged as its obj alone, which is how the frames arrive; any
	 * other message is logged as "what:obj", so a stray message changes the log's size.
	 */
	final Handler parent = new Handler(Looper.getMainLooper(), m -> log.add(m.what == 4100 ? m.obj : m.what + ":" + m.obj));

	/**
	 * Rethrows the interruption unchecked so that uvcReceive, which declares no checked exception,
	 * can call this.
	 */
	static void pause(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	@Test
	public void chunkedStreamWithJunkGivesEveryFrame() throws Exception {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		List<Integer> cuts = new ArrayList<>();
		byte[][] jpegs = new byte[6][];
		for (int i = 0; i < 6; i++) {
			// The filler before frame i is i*333+5 zero bytes (5, 338, 671, …), so there is always
			// filler between two frames.
			s.write(new byte[i * 333 + 5]);
			cuts.add(s.size() + 1); // between FF and D8: the decoder drains the buffer there
			jpegs[i] = new byte[3000 + i * 1111];
			// The fill values 1 to 6 are never FF, D8 or D9, so the only markers are the two at
			// each end; frame lengths run from 3000 to 8555.
			Arrays.fill(jpegs[i], (byte) (i + 1));
			jpegs[i][0] = jpegs[i][jpegs[i].length - 2] = (byte) 0xFF;
			jpegs[i][1] = (byte) 0xD8;
			jpegs[i][jpegs[i].length - 1] = (byte) 0xD9;
			s.write(jpegs[i]);
		}
		byte[] stream = s.toByteArray();
		NS108XAccDevice dev = new NS108XAccDevice(null, parent) {
			int pos, n;
			@Override public int uvcReceive(byte[] buf, int len) {
				// Once the stream is used up, every read returns a full buffer of 7s, which holds
				// no marker, so the reader keeps running until stopConnect without any further
				// frame appearing.
				if (pos >= stream.length) {
					pause(5);
					Arrays.fill(buf, 0, len, (byte) 7);
					return len;
				}
				if (cuts.contains(pos)) pause(50);
				// Chunk sizes cycle through 1 + (n*997) % 4001, capped by len and the stream's
				// end; for example n=5 gives 1 + 4985 % 4001 = 985.
				int end = Math.min(stream.length, pos + Math.min(len, 1 + (n++ * 997) % 4001));
				// Ends the chunk at the first cut past pos, so each read stops just before a D8.
				for (int c : cuts) if (c > pos && c < end) end = c;
				System.arraycopy(stream, pos, buf, 0, end - pos);
				int k = end - pos;
				pos = end;
				return k;
			}
		};
		ConnectThread2 t = new ConnectThread2(dev, parent);
		t.startConnect();
		waitFor(() -> log.size() >= 6);
		t.stopConnect();
		// Exactly six entries after the stop show that the trailing 7s produced no extra frame.
		assertEquals(6, log.size());
		for (int i = 0; i < 6; i++) assertArrayEquals(jpegs[i], (byte[]) log.get(i));
	}

	@Test
	public void oldReaderOutlivesAnErrorCountAndStopsTheDeviceWhenItFails() throws Exception {
		int[] calls = {0};
		NS108XAccDevice dev = new NS108XAccDevice(null, parent) {
			@Override public int uvcReceive(byte[] buf, int len) {
				// The first read returns -5 and the second throws, so the thread must get past the
				// negative return and then end on the exception.
				if (++calls[0] == 2) throw new IllegalStateException("receive failed");
				return -5;
			}
		};
		// Marks the device as running, so the final isRunning check shows that the reader's
		// failure stopped it.
		dev.uvcInit(3);
		ConnectThread t = new ConnectThread(dev, null, parent);
		t.startConnect();
		t.join(5000);
		// Two calls within the join mean that no read followed the exception.
		assertEquals(2, calls[0]);
		assertFalse(dev.isRunning());
	}

	/** A HotDS02Dev on the attached stand-in accessory, not yet initialised. */
	HotDS02Dev accessory() {
		// Registers the accessory with the host's UsbManager before HotDS02Dev is built, so the
		// device can find it.
		StartApp.attachDevice("accessory");
		return new HotDS02Dev(Robolectric.buildActivity(Activity.class).setup().get(), parent);
	}

	@Test
	public void stopRightAfterOpenLeavesNothingRunningAndIsNotLeftBusy() {
		HotDS02Dev dev = accessory();
		dev.HTInitDev();
		// HTInitDev posts its work to the main looper; idling runs that work, which makes
		// current() return the device it opened.
		shadowOf(Looper.getMainLooper()).idle();
		NS108XAccDevice cam = NS108XAccDevice.current();
		assertEquals(EnumCode.S_OK, dev.HTOpenCam(null, EnumLightType.ENUM_LIGHT_WHITE));
		assertEquals(EnumCode.S_OK, dev.HTStopCam());
		assertFalse(cam.isRunning());
		cam.uvcInit(3); // the device still reports running
		// HTStopCam answers S_DeviceBusy for as long as the device reports running, and S_OK again
		// once uvcStop has run.
		assertEquals(EnumCode.S_DeviceBusy, dev.HTStopCam());
		cam.uvcStop();
		assertEquals(EnumCode.S_OK, dev.HTStopCam());
		dev.onDestory();
	}

	@Test
	public void lightNeedsAnOpenAccessoryAndIsFreeAgainAfterAFailedOpen() throws Exception {
		HotDS02Dev dev = accessory();
		assertEquals(EnumCode.S_AccessoryFailed, dev.HTSetLight(EnumLightType.ENUM_LIGHT_UV));
		dev.HTInitDev();
		shadowOf(Looper.getMainLooper()).idle();
		NS108XAccDevice.current().closeAccessory(); // the camera lists no format
		assertEquals(EnumCode.S_OK, dev.HTOpenCam(null, EnumLightType.ENUM_LIGHT_WHITE));
		// HTOpenCam still answers S_OK here, so the light is retried until it is accepted, which
		// shows that the failed open released the accessory.
		waitFor(() -> dev.HTSetLight(EnumLightType.ENUM_LIGHT_UV) == EnumCode.S_OK);
		dev.onDestory();
	}
}

package com.sysazo.htds02sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import norelsys.com.ns108xalib.NS108XAccDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
public class HotDS02DevTest {
	final List<Object> log = new ArrayList<>();
	final Handler parent = new Handler(Looper.getMainLooper(), m -> log.add(m.what == 4100 ? m.obj : m.what + ":" + m.obj));

	static void pause(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			pause(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void chunkedStreamWithJunkGivesEveryFrame() throws Exception {
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		List<Integer> cuts = new ArrayList<>();
		byte[][] jpegs = new byte[6][];
		for (int i = 0; i < 6; i++) {
			s.write(new byte[i * 333 + 5]);
			cuts.add(s.size() + 1); // between FF and D8: the decoder drains the buffer there
			jpegs[i] = new byte[3000 + i * 1111];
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
				if (pos >= stream.length) {
					pause(5);
					Arrays.fill(buf, 0, len, (byte) 7);
					return len;
				}
				if (cuts.contains(pos)) pause(50);
				int end = Math.min(stream.length, pos + Math.min(len, 1 + (n++ * 997) % 4001));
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
		assertEquals(6, log.size());
		for (int i = 0; i < 6; i++) assertArrayEquals(jpegs[i], (byte[]) log.get(i));
	}

	@Test
	public void accessoryPermissionPreviewAndLightSwitch() throws Exception {
		File dir = Files.createTempDirectory("cam").toFile();
		String[] names = {"white.jpg", "polar.jpg", "uv.jpg"};
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++) {
			Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			b.eraseColor(colors[i]);
			try (FileOutputStream o = new FileOutputStream(new File(dir, names[i]))) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		}
		System.setProperty("hotskin.camera.dir", dir.getPath());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UsbAccessory acc = new UsbAccessory("Norelsys", "ns1085uvc", null, null, null, "1");
		ShadowUsbManager usb = shadowOf(a.getSystemService(UsbManager.class));
		usb.setAttachedUsbAccessory(acc);
		Bitmap[] frame = new Bitmap[1];
		HotDS02Dev.HTFrameCB cb = b -> frame[0] = b;
		HotDS02Dev dev = new HotDS02Dev(a, parent);

		assertEquals(EnumCode.S_OK, dev.HTInitDev());
		waitFor(() -> log.contains("99:3"));
		assertEquals(EnumCode.S_AccessoryFailed, dev.HTOpenCam(cb, EnumLightType.ENUM_LIGHT_WHITE));

		usb.grantPermission(acc);
		dev.HTInitDev();
		waitFor(() -> log.contains("99:1"));
		assertEquals(EnumCode.S_OK, dev.HTOpenCam(cb, EnumLightType.ENUM_LIGHT_WHITE));
		waitFor(() -> frame[0] != null);
		assertTrue(log.contains("4098:null"));
		assertEquals(640, frame[0].getWidth());
		assertEquals(480, frame[0].getHeight());
		assertTrue(Color.red(frame[0].getPixel(320, 240)) > 200);

		assertEquals(EnumCode.S_OK, dev.HTSetLight(EnumLightType.ENUM_LIGHT_Por));
		waitFor(() -> Color.green(frame[0].getPixel(320, 240)) > 200);
		assertEquals(EnumLightType.ENUM_LIGHT_Por, dev.HTGetLight());

		NS108XAccDevice.current().pressShutter();
		NS108XAccDevice.current().sendCharge(3.25f);
		waitFor(() -> log.contains("4099:null"));
		assertEquals(0.5f, dev.HTGetBattery(), 0.01f);
		dev.onDestory();
	}
}

/*
 * Stand-in for the Norelsys NS108x accessory library's device (norelsys.com.ns108xalib), the
 * accessory skin camera "ns1085uvc" by "Norelsys". The device cannot be had here, so this stand-in
 * finds the accessory through UsbManager, reports the permission result as message 99 and, between
 * uvcInit and uvcStop, streams concatenated JPEG frames (640x480, about 15 a second) made from the
 * picture for the chosen light: <hotskin.camera.dir>/white.jpg, polar.jpg or uv.jpg (black when
 * missing). pressShutter() and sendCharge(volts) send the device button and battery broadcasts.
 */
package norelsys.com.ns108xalib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.hotskin.standin.CameraPicture;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import norelsys.com.ns108xalib.Model.UvcSupportFormat;

public class NS108XAccDevice {
	private static final String ACTION_SNAPSHOT = "com.norelsys.uvc.action.UVC_SNAPSHOT";
	private static final String ACTION_CHARGE = "com.norelsys.uvc.action.UVC_CHARGE";
	private static final long FRAME_MS = 1000 / 15;
	private static NS108XAccDevice sCurrent;

	private final Activity mActivity;
	private final Handler mHandler;
	private final Object mLock = new Object();
	private volatile boolean mOpened;
	private short mGain = 2;
	private volatile boolean mRunning;
	private byte[] mFrame;
	private int mPos;
	private long mNextFrame;

	/** What a run or test can see of a firmware update. */
	public volatile byte[] updatedFw;
	public volatile String updatedFwType;
	public volatile int chipResets;

	public NS108XAccDevice(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		sCurrent = this;
	}

	/** The device made last, for a run or test to press its button or report its battery. */
	public static NS108XAccDevice current() {
		return sCurrent;
	}

	/** The device's shutter button. */
	public void pressShutter() {
		mActivity.sendBroadcast(new Intent(ACTION_SNAPSHOT));
	}

	/** The device's battery reading, in volts. */
	public void sendCharge(float volts) {
		mActivity.sendBroadcast(new Intent(ACTION_CHARGE).putExtra("CHARGE", volts));
	}

	/** Posts what 99 with 1 (granted), 2 (failed: not attached) or 3 (denied). */
	public boolean openAccessory() {
		UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		UsbAccessory[] list = manager == null ? null : manager.getAccessoryList();
		UsbAccessory found = null;
		for (int i = 0; list != null && i < list.length; i++) {
			if ("ns1085uvc".equals(list[i].getModel()) && "Norelsys".equals(list[i].getManufacturer())) {
				found = list[i];
			}
		}
		int result = found == null ? 2 : manager.hasPermission(found) ? 1 : 3;
		mOpened = result == 1;
		mHandler.obtainMessage(99, Integer.valueOf(result)).sendToTarget();
		return result != 2;
	}

	public List<UvcSupportFormat> getSupportFormat() {
		List<UvcSupportFormat> formats = new ArrayList<UvcSupportFormat>();
		if (mOpened) {
			formats.add(new UvcSupportFormat());
		}
		return formats;
	}

	/** 3 polarised, 4 UV, any other white. */
	public void setGainValue(short gain) {
		mGain = gain;
	}

	public void setSnapDelay(int delay) {
	}

	public void uvcInit(int format) {
		byte[] frame = makeFrame(mGain);
		synchronized (mLock) {
			mFrame = frame;
			mPos = 0;
			mNextFrame = System.currentTimeMillis();
			mRunning = true;
		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	/** The next bytes of the stream, at most len; waits for each frame's turn; -1 once stopped. */
	public int uvcReceive(byte[] buf, int len) {
		synchronized (mLock) {
			if (mRunning && mPos == 0) {
				long now;
				while (mRunning && (now = System.currentTimeMillis()) < mNextFrame) {
					try {
						mLock.wait(mNextFrame - now);
					} catch (InterruptedException e) {
						return -1;
					}
				}
				mNextFrame = Math.max(mNextFrame, System.currentTimeMillis() - FRAME_MS) + FRAME_MS;
			}
			if (!mRunning) {
				return -1;
			}
			int n = Math.min(len, mFrame.length - mPos);
			System.arraycopy(mFrame, mPos, buf, 0, n);
			mPos = (mPos + n) % mFrame.length;
			return n;
		}
	}

	public void uvcStop() {
		synchronized (mLock) {
			mRunning = false;
			mLock.notifyAll();
		}
	}

	public void closeAccessory() {
		uvcStop();
		mOpened = false;
	}

	public void onDestroy() {
		closeAccessory();
	}

	public String getVersion() {
		return "NS108X stand-in 1.0";
	}

	/** System property hotskin.accessory.fw, default 100. */
	public int getDeviceFwVersion() {
		return Integer.getInteger("hotskin.accessory.fw", 100);
	}

	public String getSN() {
		return "NS1085-0001";
	}

	public boolean checkFwData(byte[] data) {
		return data != null && data.length > 0;
	}

	public boolean updateFw(byte[] data, String type) {
		updatedFw = data;
		updatedFwType = type;
		return true;
	}

	public boolean chipReset() {
		chipResets++;
		return true;
	}

	public int getGain() {
		return mGain;
	}

	public int getBrightness() {
		return 50;
	}

	public int getSharpness() {
		return 50;
	}

	public int getAwbTempretureAuto() {
		return 1;
	}

	public int getGamma() {
		return 100;
	}

	/** The light's picture compressed anew, so it holds no EXIF thumbnail. */
	private static byte[] makeFrame(int gain) {
		Bitmap bmp = CameraPicture.load(gain);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int quality = 90; out.size() == 0 || out.size() >= 1024 * 1024; quality -= 20) {
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}

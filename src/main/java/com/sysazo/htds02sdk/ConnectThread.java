/*
 * Background thread that reads UVC data from the device in 16 KiB chunks, cuts JPEG frames out of
 * the byte stream and passes each decoded bitmap to the frame callback. Received bytes collect in
 * one of two ByteArrayOutputStreams. After a frame is taken, the bytes after its end marker move
 * to the other stream, which becomes the active one. startConnect sets the running flag before
 * starting, so the loop sees it. stopConnect clears the flag and blocks until the loop exits and
 * the device is stopped.
 */
package com.sysazo.htds02sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import norelsys.com.ns108xalib.NS108XAccDevice;

class ConnectThread extends Thread {
	private static final String TAG = "ConnectThread";
	private ByteArrayOutputStream mOp = null;
	private ByteArrayOutputStream mOpbk = null;
	private ByteArrayOutputStream mOpSwitcher = null;

	/**
	 * Volatile, so a flag cleared by stopConnect on another thread ends the receive loop.
	 */
	private volatile boolean isRunning = false;
	private boolean stopDecodeData = false;

	private Bitmap mBitmap = null;
	private ArrayListEx listEx = null;
	private byte[] endMark = new byte[] { (byte) 0xFF, (byte) 0xD9 };
	private byte[] beginMark = new byte[] { (byte) 0xFF, (byte) 0xD8 };

	private final int MSG_RECEIVE_CODE = 1;
	private HotDS02Dev.HTFrameCB mFrameCb = null;

	private Handler mHandler = null;
	private NS108XAccDevice mDevice = null;

	public ConnectThread(NS108XAccDevice device, HotDS02Dev.HTFrameCB frameCb,
			Handler handler) {
		mFrameCb = frameCb;
		mHandler = handler;
		mDevice = device;

		listEx = new ArrayListEx();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void startConnect() {
		isRunning = true;
		start();
	}

	public void stopConnect() {
		isRunning = false;
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		starConn();
	}

	private void starConn() {
		int len = 16 * 1024;

		try {
			byte[] bytePic = new byte[len];

			mOp = new ByteArrayOutputStream();
			mOpbk = new ByteArrayOutputStream();
			mOpSwitcher = mOp;

			while (isRunning) {
				int uvcReceive = mDevice
						.uvcReceive(bytePic, len);
				// An error count is reported and skipped, so one failed receive does not end the
				// stream.
				if (uvcReceive < 0) {
					Message message = mHandler
							.obtainMessage();
					message.obj = "uvcReceive ret =" + uvcReceive;
					mHandler.sendMessage(message);
					continue;
				}

				// Bytes stay in the active buffer until a whole frame is found, so partial frames
				// keep growing it across receives.
				mOpSwitcher.write(bytePic, 0, uvcReceive);

				byte[] byRGB = mOpSwitcher.toByteArray();

				int startIndex = listEx.firstIndexOfArray(byRGB,
						beginMark, 0);
				int endIndex = -1;
				if (startIndex != -1) {
					// The end search starts at the start marker, so only an end marker after it
					// counts.
					endIndex = listEx.firstIndexOfArray(byRGB,
							endMark, startIndex);
				}

				if ((endIndex != -1) && (startIndex != -1)
						&& (endIndex > startIndex)) {
					// The length includes both end-marker bytes: a start of 10 and an end of 500
					// give 492 bytes.
					int tmpLen = endIndex - startIndex + 2;
					try {
						mBitmap = BitmapFactory.decodeByteArray(byRGB,
								startIndex, tmpLen);
						if ((mBitmap != null) && GetBmpVailed(mBitmap)) {

							Bitmap bitmap = mBitmap.copy(
									Bitmap.Config.ARGB_8888, true);
							if (mFrameCb != null) {
								mFrameCb.OnFramecb(bitmap);
							}
						}
					} catch (Exception e) {
						// 解码失败的帧直接丢弃
					}

					// 把结束标记之后的剩余数据移到另一个缓冲区
					if (mOpSwitcher == mOpbk) {
						mOp.reset();
						// Copying from endIndex + 1 keeps the end marker's second byte. With 1000
						// bytes and endIndex 500, 499 bytes move over.
						mOp.write(byRGB, endIndex + 1, byRGB.length
								- endIndex - 1);
						mOpSwitcher = mOp;
					} else if (mOpSwitcher == mOp) {
						mOpbk.reset();
						mOpbk.write(byRGB, endIndex + 1, byRGB.length
								- endIndex - 1);
						mOpSwitcher = mOpbk;
					}
				}
			}

			Log.d(TAG, "uvcReceive stop normal");

			mDevice.uvcStop();
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from the device or the handler, ends the thread after
			// stopping the device.
			isRunning = false;
			mDevice.uvcStop();
		}
	}

	/**
	 * Returns true only if some two neighbouring pixels in the bottom row differ. A single-colour
	 * bottom row, or a width of 1, gives false.
	 */
	public boolean GetBmpVailed(Bitmap bmp) {
		boolean ret = false;
		int Bwidth = bmp.getWidth();
		int Bheight = bmp.getHeight();
		for (int i = 0; i < Bwidth - 1; i++) {
			int d1 = bmp.getPixel(i, Bheight - 1);
			int d2 = bmp.getPixel(i + 1, Bheight - 1);
			if (d1 != d2) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}

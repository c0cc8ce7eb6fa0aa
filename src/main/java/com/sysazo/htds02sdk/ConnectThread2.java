/*
 * Producer-consumer pipeline: this thread receives UVC data, and a separate decode thread cuts
 * JPEG frames out of it and posts each frame's bytes to the handler. The receiver appends chunks
 * to localRecvBuff under rwLock. The decoder moves that data into currentRecvBuff, after any
 * incomplete frame left from its previous pass, then scans for frames outside the lock. Two
 * conditions coordinate the threads: the decoder waits when the shared buffer is empty, and the
 * receiver waits when it lacks space. When the receiver stops, it sets stopDecodeData, which ends
 * the decoder.
 */
package com.sysazo.htds02sdk;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import norelsys.com.ns108xalib.NS108XAccDevice;

class ConnectThread2 extends Thread {
	private static final String TAG = "ConnectThread2";

	private volatile boolean isRunning = false;

	private Handler mHandler = null;
	private NS108XAccDevice mDevice = null;

	/**
	 * isRunning is checked only after each block of at least BLOCK_LEN bytes, so a stop takes
	 * effect at the next 64 KiB boundary.
	 */
	int BLOCK_LEN = 64*1024;
	int singleXfterLen = 16 * 1024;
	int maxBufferLen = 64*1024;
	byte[] recvBuff = new byte[singleXfterLen];
	boolean err = false;
	boolean receiveFinished = false;
	ReentrantLock rwLock = new ReentrantLock();
	Condition waitDataCondition = rwLock.newCondition();
	Condition waitDataEmptyCondition = rwLock.newCondition();
	boolean waitForData = false;
	/**
	 * Shared buffer that the receiver fills and the decoder empties. All access to it and to its
	 * length happens under rwLock.
	 */
	byte[] localRecvBuff = new byte[1024 * 1024 * 10];
	int localRecvBuffLen = 0;

	/**
	 * Large enough for the 1 MiB carry-over plus a full 10 MiB shared buffer.
	 */
	byte[] currentRecvBuff = new byte[1024 * 1024 * 20];
	int currentRecvBuffLen = 0;

	/**
	 * Holds an incomplete frame between decode passes and is used only on the decode thread.
	 */
	byte[] lastNotDecodeBuff = new byte[1024 * 1024 * 1];

	int lastNotDecodeBuffLen = 0;

	boolean waitBufferEmpty = false;

	volatile boolean stopDecodeData = false;
	boolean decodeFinished = false;

	final int BYTES_NOT_FOUND = -1;
	public ConnectThread2(NS108XAccDevice device, Handler handler) {
		mHandler = handler;
		mDevice = device;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void startConnect() {
		isRunning = true;

		localRecvBuffLen = 0;
		currentRecvBuffLen = 0;
		lastNotDecodeBuffLen = 0;

		// All lengths are reset before either thread starts.
		new Thread(new DecodeDataThread()).start();

		start();
	}

	public void stopConnect() {
		isRunning = false;
		try {
			// Joins only the receive thread. The decoder stops on its own once stopDecodeData is
			// set, which can take up to its 5-second wait.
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
		receiveFinished = false;

		while (isRunning && !err) {
			maxBufferLen = BLOCK_LEN ;
			while (maxBufferLen > 0) {
				int uvcReceive = mDevice.uvcReceive(recvBuff, singleXfterLen);
				if (uvcReceive < 0) {
					err = true;
					break;
				}

				rwLock.lock();

				// 缓冲区已满时等待解码线程取走数据
				if (localRecvBuffLen + uvcReceive > localRecvBuff.length) {
					waitBufferEmpty = true;
					try {
						// await releases rwLock while the receiver waits, so the decoder can empty
						// the buffer.
						waitDataEmptyCondition.await();
					} catch (InterruptedException ie) {
						rwLock.unlock();
						err = true;
						break;
					}
				}
				System.arraycopy(recvBuff, 0, localRecvBuff, localRecvBuffLen,
						uvcReceive);

				localRecvBuffLen += uvcReceive;

				if (waitForData) {
					waitDataCondition.signal();
					waitForData = false;
				}
				rwLock.unlock();
				
				maxBufferLen-= uvcReceive;
			}
		}

		mDevice.uvcStop();
		stopDecodeData = true;
		receiveFinished = true;
	}


	class DecodeDataThread implements Runnable {
		int coeffident;

		@Override
		public void run() {
			decodeFinished = false;
			while (!stopDecodeData) {

				// 先放入上次未解码完的数据
				System.arraycopy(lastNotDecodeBuff, 0, currentRecvBuff, 0,
						lastNotDecodeBuffLen);

				rwLock.lock();

				if (localRecvBuffLen == 0) {
					waitForData = true;
					try {
						// If the wait times out with no new data, the carried-over bytes are still
						// decoded on their own.
						waitDataCondition.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						rwLock.unlock();
						break;
					}
				}
				waitForData = false;

				currentRecvBuffLen = lastNotDecodeBuffLen + localRecvBuffLen;

				System.arraycopy(localRecvBuff, 0, currentRecvBuff,
						lastNotDecodeBuffLen, localRecvBuffLen);
				localRecvBuffLen = 0;
				lastNotDecodeBuffLen = 0;

				// Wakes a receiver that was blocked on a full buffer, now that the buffer is
				// empty.
				if (waitBufferEmpty) {
					waitBufferEmpty = false;
					waitDataEmptyCondition.signal();
				}

				rwLock.unlock();

				// Decoding runs after unlocking, so the receiver can keep appending in the
				// meantime.
				decoddWithReceiveBuffer_orig(currentRecvBuff,
						currentRecvBuffLen);
			}
			decodeFinished = true;

		}

	}

	/**
	 * Returns -1 once no start marker remains and -2 when the last frame is incomplete. Trailing
	 * bytes without a start marker are discarded, but for a last FF that may begin one.
	 */
	private int decoddWithReceiveBuffer_orig(byte[] rDatabuff, int rDatabuffsize) {
		int nowbegin = 0;
		int current_I_start_index;
		int startIndex, tempStartIndex;
		int endIndex;

		while (nowbegin < rDatabuffsize) {

			startIndex = bytesSearch(rDatabuff, nowbegin, rDatabuffsize,
					JpegAnaly.startOfjpeg);

			if (startIndex == BYTES_NOT_FOUND) {
				lastNotDecodeBuffLen = 0;
				if (rDatabuff[rDatabuffsize - 1] == (byte) 0xFF) {
					lastNotDecodeBuff[0] = (byte) 0xFF;
					lastNotDecodeBuffLen = 1;
				}
				return -1;
			}
			nowbegin = startIndex + 2;

			endIndex = bytesSearch(rDatabuff, nowbegin, rDatabuffsize,
					JpegAnaly.endOfjpeg);

			// 不完整的帧留到下次解码
			if (endIndex == BYTES_NOT_FOUND) {
				int remainLen = rDatabuffsize - startIndex;
				if (remainLen > lastNotDecodeBuff.length) {
					// 超出缓冲区长度的不完整帧直接丢弃
					lastNotDecodeBuffLen = 0;
					return -2;
				}
				System.arraycopy(rDatabuff, startIndex, lastNotDecodeBuff, 0,
						remainLen);
				lastNotDecodeBuffLen = remainLen;
				return -2;
			}

			current_I_start_index = startIndex;

			// 取结束标记前最后一个起始标记
			tempStartIndex = bytesSearchLastOne(rDatabuff, nowbegin, endIndex,
					JpegAnaly.startOfjpeg);
			// The inner search starts at startIndex + 2, so any hit is above 0. Starts at 0 and
			// 300 with the end at 900 give a 602-byte frame from 300.
			if (tempStartIndex > 0)
				current_I_start_index = tempStartIndex;

			int jpegLen = endIndex - current_I_start_index + 2;
			byte[] byRGB = new byte[jpegLen];

			System.arraycopy(rDatabuff, current_I_start_index, byRGB, 0,
					jpegLen);

			// Each frame is copied into a new array before it is posted.
			Message message = mHandler.obtainMessage();
			message.what = HotDS02Dev.Message_FRAME;
			message.obj = byRGB;
			mHandler.sendMessage(message);

			// Moves past both end-marker bytes.
			nowbegin = endIndex + 2;
		}
		return -1;
	}

	/**
	 * nSrcLen is an exclusive bound, not the array length: the pair must start before nSrcLen - 1.
	 */
	public int bytesSearch(byte[] bSrc, int nStart, int nSrcLen, byte[] bMatch) {
		for (int i = nStart; i < nSrcLen - 1; i++)
			if (bSrc[i] == bMatch[0] && bSrc[i + 1] == bMatch[1])
				return i;

		return BYTES_NOT_FOUND;
	}

	/**
	 * Uses the same bound as bytesSearch but keeps the last hit. With endIndex as the bound, a
	 * match lies wholly before the end marker.
	 */
	public int bytesSearchLastOne(byte[] bSrc, int nStart, int nSrcLen,
			byte[] bMatch) {
		int nreturn = BYTES_NOT_FOUND;

		for (int i = nStart; i < nSrcLen - 1; i++) {
			if (bSrc[i] == bMatch[0] && bSrc[i + 1] == bMatch[1]) {
				nreturn = i;
			}
		}

		return nreturn;
	}
}

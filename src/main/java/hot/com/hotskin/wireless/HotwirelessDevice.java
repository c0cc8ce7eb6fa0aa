/*
 * Checks a network device over a socket handshake, then reads its HTTP stream, cuts image frames
 * out of it and hands each decoded Bitmap to a HotFrameCB, while a separate socket turns incoming
 * text into pressed and released messages. StartPreivew runs connToHWDevice on a helper thread and
 * waits for it. On success, mRunnableCheckHW starts a thread running starConn and, five seconds
 * later through mhandler, a signalTask that runs connectHttp. These threads share state through
 * fields such as bIsRun, bIsRunning and bIsLeaveApp. StopPreview clears those flags and cancels
 * the task.
 */
package hot.com.hotskin.wireless;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class HotwirelessDevice {

    /**
     * Result codes of connToHWDevice, which StartPreivew returns; only MSG_SUCCES_OPEN_DEVICE is
     * zero, and success is tested with >= 0, so every failure is negative.
     */
    private static final int MSG_SUCCES_OPEN_DEVICE = 0;
    private static final int MSG_HW_INVALID = -1;
    private static final int MSG_CONNECT_HW_FAILED = -2;
    private static final int MSG_SOCKET_CLOSED = -3;
    private static final int MSG_TRY_SOCKET_TIMEOUT = -4;

    /**
     * Read once at construction from a system property with a fixed fallback; mUrl below is built
     * from it at the same moment, so a later change to mHost does not move the HTTP stream.
     */
    private String mHost = System.getProperty("hotskin.wireless.host", "10.10.1.1");
    private String mUrl = "http://" + mHost + ":8196";

    private Thread mThreadCheckHW = null;
    /**
     * Holds the last connToHWDevice result; -100 only remains if no check has finished yet.
     */
    private int checkHWError = -100;
    private boolean bIsCheckHW = false;

    /**
     * bIsRunning is set while the HTTP connection is being opened and bIsRun once it has answered
     * 200; starConn returns at once if either is set. bIsRun is volatile because connectHttp polls
     * it on another thread.
     */
    private volatile boolean bIsRun = false;
    private boolean bIsRunning = false;
    private Thread mThreadConn = null;
    private HttpURLConnection connectURL = null;
    private HttpURLConnection signalconn = null;
    private boolean mBisTimerRunning = false;
    private InputStream inputStream = null;
    /**
     * Two buffers take turns collecting stream bytes; mOpSwitcher points at the one being filled,
     * and after each frame the leftover bytes are copied into the other and the pointer swaps.
     */
    private ByteArrayOutputStream mOp = null, mOpbk = null, mOpSwitcher = null;

    private myListEx mylist = new myListEx();
    private byte[] endMark = new byte[]{(byte) 0xff, (byte) 0xd9};
    private byte[] beginMark = new byte[]{(byte) 0xff, (byte) 0xd8};
    /**
     * Offset and length of the latest image inside the searched array, rewritten on each frame
     * found.
     */
    private int imageDataLen = 0;
    private int imageDataOffset = 0;

    private boolean bPlayed = false;
    private boolean mBisHoldBmp = false;
    private Bitmap mBitmap = null;

    /**
     * When either flag is true, the read loop keeps the whole searched buffer in imageData after
     * the next frame, leaves, and posts M_STOP_RECEIVE_DATA or M_STOP_PREVIEW_DATA to mhandler.
     */
    private boolean bIsTakePictureOff = false;
    private boolean bIsPreviewStop = false;
    /**
     * Volatile because StopPreview sets it on the caller's thread while connectHttp polls it on
     * the task thread to end its waits and loops.
     */
    private volatile boolean bIsLeaveApp = false;

    private boolean bIsFirstTime = true;

    private byte[] imageData = null;

    Activity mActivity = null;
    private boolean mBisRecording = false;

    /**
     * Message codes posted to mhandler or Parenthandler; M_UPDATE_PLAY goes to Parenthandler with
     * the bPlayed flag as obj.
     */
    private final int M_STOP_RECEIVE_DATA = 1;
    private final int M_STOP_PREVIEW_DATA = 2;

    private final int M_UPDATE_PLAY = 16;

    private final int M_DEVICE_PRESSED = 10;
    private final int M_DEVICE_UP = 11;
    private final int M_SIGNAL_THREAD = 13;
    private final int M_INVALID_HW = 14;

    signalTask mSignalTask = null;

    private HotFrameCB mframeCB = null;

    private Handler mhandler = null;
    Handler Parenthandler = null;
    private Runnable mRunnableCheckHW = null;
    private Runnable mRunnableConn = null;

    /**
     * Only stores the activity and handler and builds the handler and runnables; no thread starts
     * until StartPreivew.
     */
    public HotwirelessDevice(Activity activity, Handler handler) {
        // Bound to the Looper of the thread running the constructor, so construction needs a
        // Looper thread; only M_SIGNAL_THREAD is acted on here, and other codes posted to it have
        // no effect.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == M_SIGNAL_THREAD) {
                    // mSignalTask is null after StopPreview, so a delayed M_SIGNAL_THREAD arriving
                    // after a stop starts nothing.
                    if (null != mSignalTask) {
                        // an AsyncTask runs only once, so a used one is replaced before restarting
                        if (mSignalTask.getStatus() != AsyncTask.Status.PENDING) {
                            mSignalTask = new signalTask();
                        }
                        mSignalTask.execute();
                    }
                }
            }
        };

        mRunnableCheckHW = new Runnable() {
            @Override
            public void run() {
                // Runs on mThreadCheckHW; checkHWError is what StartPreivew returns after its
                // join.
                checkHWError = connToHWDevice();
                if (checkHWError >= 0) {
                    Message message;
                    bIsCheckHW = true;
                    // The stream thread starts only when no stream is open or opening; the signal
                    // task below is scheduled either way.
                    if (!bIsRun && !bIsRunning) {
                        mThreadConn = new Thread(mRunnableConn);
                        mThreadConn.start();
                        bPlayed = true;
                        // Parenthandler is dereferenced here, so the handler given to the
                        // constructor must be non-null; it receives M_UPDATE_PLAY with obj Boolean
                        // true.
                        message = Parenthandler.obtainMessage();
                        message.what = M_UPDATE_PLAY;
                        message.obj = bPlayed;
                        Parenthandler.sendMessage(message);
                        mhandler.sendEmptyMessage(M_UPDATE_PLAY);
                    }
                    mSignalTask = new signalTask();
                    // A fresh task is started five seconds later by mhandler; connectHttp itself
                    // also waits for bIsRun before opening its socket.
                    mhandler.sendEmptyMessageDelayed(M_SIGNAL_THREAD, 5000);
                    // Cleared so connectHttp's wait loops run again after an earlier StopPreview.
                    bIsLeaveApp = false;
                    bIsFirstTime = true;
                } else {
                    bPlayed = false;
                    mhandler.sendEmptyMessage(M_INVALID_HW);
                }
            }
        };
        mRunnableConn = new Runnable() {
            @Override
            public void run() {

                starConn();
            }
        };
        mActivity = activity;
        Parenthandler = handler;
    }

    /**
     * Blocks the calling thread until the handshake thread ends, which covers up to two one-second
     * connect attempts and handshake reads that have no read timeout. If the join is interrupted,
     * whatever checkHWError holds at that moment is returned.
     */
    public int StartPreivew() {
        mThreadCheckHW = new Thread(mRunnableCheckHW);
        mThreadCheckHW.start();
        try {
            mThreadCheckHW.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return checkHWError;
    }

    /**
     * stopConn first clears bIsRun so the read loop ends after its current read. Then the task is
     * cancelled with interruption, which cuts a connectHttp sleep short, and bIsLeaveApp ends that
     * method's loops at their next check.
     */
    public void StopPreview() {
        stopConn();
        if (null != mSignalTask) {
            mSignalTask.cancel(true);
            mSignalTask = null;
        }
        bIsLeaveApp = true;
        bIsCheckHW = false;
    }

    void starConn() {
        try {

            // Returns at once while a stream is open or opening.
            if (true == bIsRun) {
                return;
            } else if (bIsRunning) {
                return;
            }
            int responseCode = -1;
            URL url = new URL(mUrl);
            connectURL = (HttpURLConnection) url.openConnection();
            if (null != connectURL) {
                // Reads block at most 10 s and connecting at most 15 s; a timeout throws into the
                // catch below, which clears bIsRun.
                connectURL.setReadTimeout(1000 * 10);
                connectURL.setConnectTimeout(1000 * 15);
                connectURL.setRequestMethod("GET");
                connectURL.setDoInput(true);
                // Set before connect(), so a call from another thread during the connect returns
                // early.
                bIsRunning = true;
                connectURL.connect();
                responseCode = connectURL.getResponseCode();
            }
            // Only a 200 response leads to reading; any other code ends the method without reading
            // the body.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                mBisTimerRunning = false;
                bIsRun = true;
                bIsRunning = false;
                // Each read takes up to 10240 bytes and appends them to the buffer in use, whose
                // full contents are then copied to tem and searched again.
                byte buff[] = new byte[10240];
                int len = -1;
                inputStream = connectURL.getInputStream();
                mOp = new ByteArrayOutputStream();
                mOpbk = new ByteArrayOutputStream();
                mOpSwitcher = mOp;
                while (true) {
                    // End of stream: stopConn clears the flags and closes the stream.
                    if (-1 == (len = inputStream.read(buff))) {
                        stopConn();
                        return;
                    }
                    mOpSwitcher.write(buff, 0, len);
                    byte[] tem = mOpSwitcher.toByteArray();
                    int biStart = mylist.firstIndexOfArray(tem, beginMark);
                    int biEnd = mylist.LastIndexOfArray(tem, endMark);
                    if (biEnd != -1 && biStart != -1) {
                        // biStart is the index of the second byte of the first beginMark and biEnd
                        // the index of the first byte of the last endMark, so the image runs from
                        // biStart - 1 through biEnd + 1. Example: beginMark at 0 and 1 and endMark
                        // at 10 and 11 give biStart 1, biEnd 10, length 10 + 2 - 1 + 1 = 12 and
                        // offset 0.
                        imageDataLen = ((biEnd + 2) - biStart + 1);
                        imageDataOffset = biStart - 1;
                        if (bPlayed) {
                            try {
                                // decodeByteArray returns null for bytes it cannot decode, so the
                                // callback can receive null; it runs on the stream thread. Any
                                // exception here is ignored and the loop goes on. With bPlayed
                                // false, frames are still cut out but not decoded.
                                mBitmap = BitmapFactory.decodeByteArray(tem, biStart - 1, imageDataLen);
                                if (null != mframeCB) {
                                    mframeCB.OnFramecb(mBitmap);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Everything from biEnd + 1 to the end of tem goes into the other buffer,
                        // which is reset first, and writing switches to it; the buffer just
                        // searched keeps its bytes until its next reset.
                        if (mOpSwitcher == mOpbk) {
                            mOp.reset();
                            mOp.write(tem, biEnd + 1, tem.length - biEnd - 1);
                            mOpSwitcher = mOp;
                        } else if (mOpSwitcher == mOp) {
                            mOpbk.reset();
                            mOpbk.write(tem, biEnd + 1, tem.length - biEnd - 1);
                            mOpSwitcher = mOpbk;
                        }
                        if (bIsTakePictureOff || bIsPreviewStop) {
                            // imageData holds the whole searched array, not only the image;
                            // clearing bIsRun makes the check below leave the loop.
                            imageData = tem;
                            bIsRun = false;
                        }
                    }
                    // Also ends the loop when stopConn clears bIsRun from another thread, but only
                    // once a read has returned.
                    if (!bIsRun) {
                        break;
                    }
                }
                if (bIsTakePictureOff) {
                    mhandler.sendEmptyMessage(M_STOP_RECEIVE_DATA);
                }

                if (bIsPreviewStop) {
                    mhandler.sendEmptyMessage(M_STOP_PREVIEW_DATA);
                }
            }
        } catch (Exception e) {
            if (!mBisTimerRunning) {
                mBisTimerRunning = true;
            }
            // Any failure, including a timeout or a read on a stream closed by stopConn, ends
            // streaming by clearing bIsRun.
            bIsRun = false;
            mBisTimerRunning = false;
        }
    }

    public interface HotFrameCB {
        void OnFramecb(Bitmap bitmap);
    }

    /**
     * The callback is read on each decoded frame, so a new one takes effect from the next frame;
     * null turns callbacks off.
     */
    public void setFrameCB(HotFrameCB cb) {
        mframeCB = cb;
    }

    private int connToHWDevice() {
        // Opens a TCP socket to mHost on this port and waits for a greeting; a greeting that trims
        // to the expected string is answered with "start" and gives MSG_SUCCES_OPEN_DEVICE,
        // anything else gives a negative MSG_ code.
        final int PORT = 15006;
        int connCnt = 2;
        boolean bConncted = false;
        Socket socket = null;
        int result = -2;

        SocketAddress socketAddr = new InetSocketAddress(mHost, PORT);
        InputStream inputSteam = null;
        int tryCount = 20;

        // A failed connect is only printed; the getInputStream that follows then throws on the
        // unconnected socket, and that catch counts the attempt. With connCnt 2, the first failure
        // sleeps one second and the second ends the loop with MSG_CONNECT_HW_FAILED.
        do {
            socket = new Socket();
            try {
                try {
                    socket.connect(socketAddr, 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputSteam = socket.getInputStream();
                if (inputSteam != null && socket.isConnected() == true) {
                    break;
                } else {
                    socket.close();
                }
            } catch (IOException e) {
                connCnt--;
                if (connCnt <= 0) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        } while (true);
        if (connCnt <= 0) {
            result = MSG_CONNECT_HW_FAILED;        //connect HW device failed
        } else {
            bConncted = true;
            result = MSG_SUCCES_OPEN_DEVICE;
        }
        byte[] b = new byte[50];
        if (bConncted) {
            int readLen = 0;
            int emptyReadCount = 0;

            //check HW is VALID or not.
            while (true) {
                try {
                    if (socket.isClosed() || socket.isInputShutdown()) {
                        result = MSG_SOCKET_CLOSED;
                        break;
                    }
                    // No read timeout is set, so this blocks until data arrives; -1 at end of
                    // stream counts as an empty read.
                    readLen = inputSteam.read(b);
                    // Only the first non-empty read is judged; the loop ends right after it.
                    if (readLen > 0) {                    //got String, check VALID or not.
                        emptyReadCount = 0;
                        String data = new String(b, 0, readLen);
                        data = data.trim();
                        // Decoded with the platform default charset and trimmed, so surrounding
                        // whitespace or line endings still match.
                        if (data.equals("hot!@#$%^")) {
                            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                            dos.write("start".getBytes());
                            result = MSG_SUCCES_OPEN_DEVICE;
                        } else {
                            result = MSG_HW_INVALID;
                        }
                        break;
                    } else {
                        result = MSG_HW_INVALID;
                        emptyReadCount++;
                        // After 51 empty reads in a row the socket is closed and MSG_HW_INVALID
                        // stays the result.
                        if (emptyReadCount > 50) {
                            inputSteam.close();
                            socket.close();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Each I/O error costs one try and a two-second pause; the 21st error ends the
                    // loop with MSG_TRY_SOCKET_TIMEOUT.
                    tryCount--;
                    if (tryCount < 0) {
                        result = MSG_TRY_SOCKET_TIMEOUT;
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private int connectHttp(String ip) {
        // Runs on the signalTask thread. It waits in five-second steps until the stream runs or
        // StopPreview was called, then holds a socket to port 15002 and turns incoming text into
        // pressed or released messages on mhandler. Returns -1 when the socket closes or goes
        // quiet, or on leaving during a connect error, and 0 otherwise.
        int confTest = 0;
        while (!bIsLeaveApp && !bIsRun) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        final int PORT = 15002;
        Socket socket = null;

        SocketAddress socketAddr = new InetSocketAddress(mHost, PORT);
        InputStream inputSteam = null;

        // Connect attempts use a five-second timeout and repeat five seconds after each failure
        // until one succeeds or bIsLeaveApp is set.
        do {
            socket = new Socket();
            try {
                socket.connect(socketAddr, 5000);
                inputSteam = socket.getInputStream();
                if (inputSteam != null && socket.isConnected() == true) {
                    break;
                }
                if (bIsLeaveApp) {
                    break;
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                if (bIsLeaveApp) {
                    return -1;
                }
            }
        } while (true);

        byte[] b = new byte[50];
        int readLen = 0;
        int emptyReadCount = 0;
        do {
            if (bIsLeaveApp) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            try {
                if (socket.isClosed() || socket.isInputShutdown()) {
                    confTest = -1;
                    break;
                }
                readLen = inputSteam.read(b);
                if (readLen > 0) {
                    emptyReadCount = 0;
                    String data = new String(b, 0, readLen);
                    // A chunk is tested for "0" before "1", so a chunk holding both, such as "10",
                    // counts only as a press.
                    if (data.contains("0")) {
                        //Pressed Event
                        mhandler.sendEmptyMessage(M_DEVICE_PRESSED);
                    } else if (data.contains("1")) {
                        //Released Event
                        mhandler.sendEmptyMessage(M_DEVICE_UP);
                        // Bytes that arrive during this 100 ms pause can come back together in the
                        // next read.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    emptyReadCount++;
                    // After 51 empty reads in a row the socket is closed and M_SIGNAL_THREAD is
                    // posted at once; mhandler sees the running task is no longer PENDING and
                    // starts a new signalTask, which connects again.
                    if (emptyReadCount > 50) {
                        inputSteam.close();
                        socket.close();
                        mhandler.sendEmptyMessageDelayed(M_SIGNAL_THREAD, 0);
                        confTest = -1;
                        break;
                    }
                    continue;
                }
            } catch (IOException e) {
                // A read error is not counted: the loop pauses two seconds and reads again until
                // the socket reports closed or bIsLeaveApp is set.
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                continue;
            }
            if (bIsLeaveApp) {
                try {
                    inputSteam.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    break;
                }
            }
        } while (true);
        return confTest;
    }

    /**
     * Clears both stream flags and closes the stream's input, so the loop in starConn ends after
     * its current read returns or fails; connectURL and the buffers are left as they are.
     */
    void stopConn() {
        try {
            bIsRun = false;
            bIsRunning = false;
            if (null != inputStream) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs connectHttp on an AsyncTask background thread and ignores its result; each instance
     * runs once, so mhandler builds a new one for every restart.
     */
    private class signalTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            connectHttp(mHost);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}

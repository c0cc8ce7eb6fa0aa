/*
 * Stand-in for the UVC camera device and its driver library (the USB skin camera, vendor 0x0C45,
 * product 0x6340, that Hotusbdev opens). No USB I/O: while previewing it delivers 640x480 RGB565
 * frames at 15 per second, made from the picture for the current light in the folder named by the
 * system property hotskin.camera.dir: white.jpg (gain 2), polar.jpg (gain 3), uv.jpg (gain 4), any
 * format BitmapFactory decodes, scaled to 640x480; a missing picture gives black frames.
 * pressButton() presses the camera's own button.
 */
package com.sysazo.hotusbdev.usb;

import android.util.Log;
import android.view.Surface;

import com.hotskin.standin.CameraPicture;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UVCCamera {
    private static final String TAG = "UVCCamera";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static volatile UVCCamera sOpened;

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private volatile IButtonCallback mButtonCallback;
    private volatile IFrameCallback mFrameCallback;
    private volatile int mGain = 2;
    private int mLoadedGain;
    private ScheduledExecutorService mFrameThread;
    private final ByteBuffer mFrame = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 2);

    /**
     * Presses the button of the camera opened last: its button callback gets onButton(0, 1) on the
     * calling thread. Returns false when no camera is open or none has a button callback.
     */
    public static boolean pressButton() {
        UVCCamera camera = sOpened;
        IButtonCallback callback = camera == null ? null : camera.mButtonCallback;
        if (callback == null) {
            return false;
        }
        callback.onButton(0, 1);
        return true;
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
        sOpened = this;
    }

    public void setButtonCallback(IButtonCallback callback) {
        mButtonCallback = callback;
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
    }

    public void updateCameraParams() {
    }

    public void setPreviewSize(int width, int height, int mode) {
        if (width != WIDTH || height != HEIGHT) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
    }

    public void setPreviewDisplay(Surface surface) {
    }

    public void setGain(int gain) {
        if (gain >= 2 && gain <= 4) {
            mGain = gain;
        }
    }

    public synchronized void startPreview() {
        if (mCtrlBlock == null || mFrameThread != null) {
            return;
        }
        mLoadedGain = 0;
        mFrameThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "UVCCamera frames");
            thread.setDaemon(true);
            return thread;
        });
        mFrameThread.scheduleAtFixedRate(this::deliverFrame, 0, 1000000 / 15, TimeUnit.MICROSECONDS);
    }

    public synchronized void stopPreview() {
        if (mFrameThread == null) {
            return;
        }
        mFrameThread.shutdownNow();
        try {
            mFrameThread.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mFrameThread = null;
    }

    public synchronized void destroy() {
        stopPreview();
        mCtrlBlock = null;
        mFrameCallback = null;
        if (sOpened == this) {
            sOpened = null;
        }
    }

    // On the frame thread. An exception from the callback is logged so that frames keep coming.
    private void deliverFrame() {
        try {
            int gain = mGain;
            if (gain != mLoadedGain) {
                mLoadedGain = gain;
                loadPicture(gain);
            }
            IFrameCallback callback = mFrameCallback;
            if (callback != null) {
                mFrame.clear();
                callback.onFrame(mFrame);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "frame", e);
        }
    }

    private void loadPicture(int gain) {
        int[] argb = new int[WIDTH * HEIGHT];
        CameraPicture.load(gain).getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        byte[] rgb565 = new byte[WIDTH * HEIGHT * 2];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int v = ((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F);
            rgb565[2 * i] = (byte) v;
            rgb565[2 * i + 1] = (byte) (v >> 8);
        }
        mFrame.clear();
        mFrame.put(rgb565);
    }
}

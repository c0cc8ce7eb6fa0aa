/*
 * Drives a UVC camera over USB behind a small facade that reports status to a caller-supplied
 * Handler. start() stores the preview size and mode in static fields, builds a USBMonitor whose
 * listener reacts to device events, and starts a dedicated looper thread that is reached only
 * through CameraHandler messages. When the monitor reports a connection, the listener queues an
 * open and then startPreview queues a preview start on the same looper, so the open always runs
 * first. Status goes back to the caller as empty messages carrying the HANDLER_* codes. Light and
 * gain requests become messages that the camera thread turns into setGain calls on the open
 * camera.
 */
package com.sysazo.hotusbdev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sysazo.hotusbdev.usb.DeviceHelper;
import com.sysazo.hotusbdev.usb.IButtonCallback;
import com.sysazo.hotusbdev.usb.IFrameCallback;
import com.sysazo.hotusbdev.usb.USBMonitor;
import com.sysazo.hotusbdev.usb.UVCCamera;
import com.sysazo.hotusbdev.usb.widget.CameraViewInterface;

import java.lang.ref.WeakReference;

public class Hotusbdev implements DeviceHelper.CameraDialogParent {
    /**
     * These are static, so each start() call overwrites the size and mode for every instance; the
     * camera thread reads them only when a preview starts.
     */
    private static int PREVIEW_HEIGHT = 480;
    private static int PREVIEW_MODE = 1;
    private static int PREVIEW_WIDTH = 640;
    public static boolean bNeedParamMatch = false;
    public static int mBrightness = 73;
    public static int mContrast = 48;
    public static int mFocus = 0;
    public static int mGain = 0;
    public static int mHue = 50;
    public static int mSaturation = 46;
    public static int mSharpness = 50;
    public static int mWhiteBlance = 0;
    public static int mZoom = 0;

    public enum EnumLightType {
        E_WHITE,
        E_Polarized,
        E_UV,
        E_OFF
    }
    public interface IStillCallBack {
        void OnStillFramecb(Bitmap bitmap, EnumLightType enumLightType);
    }
    public String  TAG = "HotusbDev";
    public String str_version = "1.0";
    /**
     * Codes sent as empty messages to the parent Handler; the button callback inside CameraThread
     * sends the literal 4, which equals HANDLER_BUTTON_PRESSED.
     */
    public final int HANDLER_USBCAM_OK = 0;
    public final int HANDLER_USBCAM_ATTACHED = 1;
    public final int HANDLER_USBCAM_DETACHED = 2;
    public final int HANDLER_USBCAM_NOT_FIND = 3;
    public final int HANDLER_BUTTON_PRESSED = 4;
    /**
     * Replaced on each start() and set to null by onDestroy; most public methods do nothing while
     * it is null.
     */
    private CameraHandler mHandler;
    private CameraViewInterface mUVCCameraView = null;
    IButtonCallback mCallback = null;
    private IFrameCallback mFramecallback = null;
    private IStillCallBack mstillframeCB = null;
    public Context mContext;
    private Handler hParenthandler;
    /**
     * Updated only by setLight, and only when a handler exists; captured stills are tagged with
     * this value, even after setGain has sent a raw gain.
     */
    public EnumLightType mCurLightType = EnumLightType.E_WHITE;
    private DeviceHelper helper;
    private Surface mSurface;
    private USBMonitor mUSBMonitor;

    public Hotusbdev(Context con) {
        this.mContext = con;
    }

    /**
     * Arguments map in order to brightness, contrast, sharpness, gain, saturation, hue, zoom,
     * white balance and focus, which is not the order the static fields are declared in; e.g. ES
     * goes to mSharpness and EST to mSaturation.
     */
    public void SetParamMatch(int EB, int EC, int ES, int EG, int EST, int EH, int EZ, int EWB, int EF) {
        mBrightness = EB;
        mContrast = EC;
        mSharpness = ES;
        mGain = EG;
        mSaturation = EST;
        mHue = EH;
        mZoom = EZ;
        mWhiteBlance = EWB;
        mFocus = EF;
        bNeedParamMatch = true;
    }

    /**
     * A new camera thread is started on every call, and an earlier one is released. Its camera is
     * not open yet, so a DeviceHelper is always created here, and a failure in its constructor is
     * reported as code 3.
     */
    public void start(CameraViewInterface cm, int ewidth, int eheight, Handler parenthandler, int epreview_mode) {
        Log.d(this.TAG, "uvcview = !" + cm);
        this.mUVCCameraView = cm;
        this.hParenthandler = parenthandler;
        PREVIEW_WIDTH = ewidth;
        PREVIEW_HEIGHT = eheight;
        PREVIEW_MODE = epreview_mode;
        // A new monitor is built on each call, and onResume is what registers it; its listener is
        // the field defined below, so device events route back into this instance.
        this.mUSBMonitor = new USBMonitor(this.mContext, this.mOnDeviceConnectListener);
        // The release message closes the old thread's camera and stops its looper; createHandler
        // then blocks until the new thread has published its handler.
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessage(CameraHandler.MSG_RELEASE);
        }
        this.mHandler = CameraHandler.createHandler(this, this.mUVCCameraView);
        if (!this.mHandler.isCameraOpened()) {
            try {
                this.helper = new DeviceHelper(this);
                if (this.helper == null) {
                    this.hParenthandler.sendEmptyMessage(HANDLER_USBCAM_NOT_FIND);
                }
            } catch (Exception e) {
                this.hParenthandler.sendEmptyMessage(HANDLER_USBCAM_NOT_FIND);
            }
        }
    }

    public void setFrameCB(IFrameCallback framecallback) {
        this.mFramecallback = framecallback;
    }

    /**
     * start() must run first, or there is no monitor and nothing is scheduled. The monitor is
     * unregistered at once and registered again one second later, when the runnable also asks the
     * helper created in start() to request devices matching the device_filter XML resource.
     */
    public void onResume() {
        if (this.mUSBMonitor != null) {
            // new Handler() binds to the calling thread's Looper, so onResume must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Hotusbdev.this.mUSBMonitor != null) {
                        Hotusbdev.this.mUSBMonitor.register();
                        Hotusbdev.this.helper.requestDevices(R.xml.device_filter);
                    }
                }
            }, 1000);
            this.mUSBMonitor.unregister();
        }
        if (this.mUVCCameraView != null) {
            this.mUVCCameraView.onResume();
        }
    }

    /**
     * Only the camera is closed here; the camera thread and its handler stay alive, and only
     * onDestroy sends the release message that ends them.
     */
    public void onPause() {
        if (this.mHandler != null) {
            this.mHandler.closeCamera();
        }
        if (this.mUSBMonitor != null) {
            this.mUSBMonitor.destroy();
        }
        if (this.mUVCCameraView != null) {
            this.mUVCCameraView.onPause();
        }
        if (this.mUSBMonitor != null) {
            this.mUSBMonitor.unregister();
        }
    }

    /**
     * The release message closes the camera and ends the camera thread, so the delayed close that
     * closeCamera posts then finds the thread gone.
     */
    public void onDestroy() {
        if (this.mHandler != null) {
            this.mHandler.stopPreview();
            this.mHandler.closeCamera();
            this.mHandler.sendEmptyMessage(CameraHandler.MSG_RELEASE);
            this.mHandler = null;
        }
        if (this.mUSBMonitor != null) {
            this.mUSBMonitor.destroy();
            this.mUSBMonitor = null;
        }
        if (this.mSurface != null) {
            this.mSurface.release();
        }
        this.mUVCCameraView = null;
    }

    /**
     * Called from onConnect right after openCamera; both messages go to the same looper, so the
     * open is handled before the preview start. HANDLER_USBCAM_OK is sent once the start is
     * queued, not after preview is actually running, and nothing is sent if there is no handler.
     */
    private void startPreview() {
        if (this.mUVCCameraView == null) {
            Log.e(this.TAG, "mUVCCameraView = null!!!");
            return;
        }
        // Any earlier Surface is released before a new one wraps the view's current
        // SurfaceTexture; a null texture leaves no preview started.
        SurfaceTexture st = this.mUVCCameraView.getSurfaceTexture();
        if (this.mSurface != null) {
            this.mSurface.release();
        }
        if (st != null) {
            this.mSurface = new Surface(st);
            if (this.mHandler != null) {
                this.mHandler.startPreview(this.mSurface);
                this.hParenthandler.sendEmptyMessage(HANDLER_USBCAM_OK);
            }
            Log.d(this.TAG, "startPreview ok !");
            return;
        }
        Log.e(this.TAG, "st = null!!!");
    }

    /**
     * Attach and detach only forward status codes, while connect and disconnect act on the camera.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        public void onAttach(UsbDevice device) {
            Hotusbdev.this.hParenthandler.sendEmptyMessage(HANDLER_USBCAM_ATTACHED);
        }

        public void onDettach(UsbDevice device) {
            Hotusbdev.this.hParenthandler.sendEmptyMessage(HANDLER_USBCAM_DETACHED);
        }

        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            if (Hotusbdev.this.mHandler != null) {
                Hotusbdev.this.mHandler.openCamera(ctrlBlock);
                Hotusbdev.this.startPreview();
            }
            Log.d(Hotusbdev.this.TAG, "onConnect ok !");
        }

        // Besides closing the camera, this discards the monitor, so onResume then skips
        // re-registration and the device cannot be seen again until start() builds a new monitor.
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            if (Hotusbdev.this.mHandler != null) {
                Hotusbdev.this.mHandler.closeCamera();
                if (Hotusbdev.this.mUSBMonitor != null) {
                    Hotusbdev.this.mUSBMonitor.unregister();
                    Hotusbdev.this.mUSBMonitor.destroy();
                    Hotusbdev.this.mUSBMonitor = null;
                }
                Log.e(Hotusbdev.this.TAG, "onDisconnect!!!");
            }
        }

        public void onCancel() {
        }
    };

    public USBMonitor getUSBMonitor() {
        return this.mUSBMonitor;
    }
    /**
     * The recorded light type changes only when the request is actually sent.
     */
    public void setLight(EnumLightType type) {
        if (this.mHandler != null) {
            this.mHandler.setLight(type);
            this.mCurLightType = type;
        }
    }
    /**
     * Sends a raw gain through the int overload of setLight; mCurLightType is left as it was.
     */
    public void setGain(int gain) {
        if (this.mHandler != null) {
            this.mHandler.setLight(gain);
        }
    }

    public EnumLightType getLight() {
        return this.mCurLightType;
    }

    /**
     * Runs only while a camera is open. The bitmap comes from the view's captureStillImage on the
     * camera thread and reaches the caller through the callback set by setStillcb.
     */
    public void catureStill() {
        if (this.mHandler != null && this.mHandler.isCameraOpened()) {
            this.mHandler.captureStill();
        }
    }

    public void setStillcb(IStillCallBack onstillcb) {
        this.mstillframeCB = onstillcb;
    }

    public void setButtonCallback(IButtonCallback cb) {
        this.mCallback = cb;
    }

    public String getVersion() {
        return this.str_version;
    }

    /**
     * A Handler bound to the camera thread's looper; its public methods only enqueue messages, and
     * handleMessage dispatches them to the thread's handle* methods.
     */
    private static final class CameraHandler extends Handler {
        private static final int MSG_CAPTURE_STILL = 4;
        private static final int MSG_CLOSE = 1;
        private static final int MSG_Ligth = 7;
        private static final int MSG_Ligth_Gain = 10;
        private static final int MSG_OPEN = 0;
        private static final int MSG_PREVIEW_START = 2;
        private static final int MSG_PREVIEW_STOP = 3;
        private static final int MSG_RELEASE = 9;
        /**
         * Held weakly; once the thread is collected, isCameraOpened returns false and
         * handleMessage drops every message.
         */
        private final WeakReference<CameraThread> mWeakThread;

        /**
         * Owns the UVCCamera; every camera call runs on this thread through the handle* methods,
         * which handleMessage invokes.
         */
        private static final class CameraThread extends Thread {
            private static final String TAG_THREAD = "CameraThread";
            private CameraHandler mHandler;
            private UVCCamera mUVCCamera;
            private final WeakReference<CameraViewInterface> mWeakCameraView;
            private final WeakReference<Hotusbdev> mWeakParent;
            /**
             * Guards the hand-off of mHandler between run(), which publishes it, and getHandler(),
             * which waits for it.
             */
            private final Object mSync = new Object();
            private final IButtonCallback mbtncb = new IButtonCallback() {
                public void onButton(int button, int state) {
                    CameraThread.this.mWeakParent.get().hParenthandler.sendEmptyMessage(4);
                }
            };

            protected void finalize() throws Throwable {
                super.finalize();
            }

            private CameraThread(Hotusbdev parent, CameraViewInterface cameraView) {
                super("CameraThread");
                this.mWeakParent = new WeakReference(parent);
                this.mWeakCameraView = new WeakReference(cameraView);
            }

            /**
             * Blocks until run() has created the handler; an interrupt is swallowed and whatever
             * value mHandler then holds, possibly null, is returned.
             */
            public CameraHandler getHandler() {
                synchronized (this.mSync) {
                    if (this.mHandler == null) {
                        try {
                            this.mSync.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return this.mHandler;
            }

            public boolean isCameraOpened() {
                return this.mUVCCamera != null;
            }

            /**
             * Closing first keeps at most one camera open per thread. The parent's button and
             * frame callbacks are copied only at open time, so callbacks set after that take
             * effect on the next open.
             */
            public void handleOpen(USBMonitor.UsbControlBlock ctrlBlock) {
                handleClose();
                this.mUVCCamera = new UVCCamera();
                this.mUVCCamera.open(ctrlBlock);
                Hotusbdev parent = this.mWeakParent.get();
                if (parent.mCallback != null) {
                    this.mUVCCamera.setButtonCallback(parent.mCallback);
                }
                this.mUVCCamera.setFrameCallback(parent.mFramecallback, 2);
            }

            public void handleClose() {
                if (this.mUVCCamera != null) {
                    this.mUVCCamera.stopPreview();
                    this.mUVCCamera.destroy();
                    this.mUVCCamera = null;
                }
            }

            /**
             * Tries the configured size and mode first; if they are rejected it falls back to
             * 640x480 in mode 0, and if that also fails the camera is closed and the null check
             * below skips preview. E.g. a camera that rejects 1920x1080 in mode 1 previews at
             * 640x480 in mode 0.
             */
            public void handleStartPreview(Surface surface) {
                if (this.mUVCCamera != null) {
                    try {
                        this.mUVCCamera.updateCameraParams();
                        this.mUVCCamera.setPreviewSize(Hotusbdev.PREVIEW_WIDTH, Hotusbdev.PREVIEW_HEIGHT, Hotusbdev.PREVIEW_MODE);
                    } catch (IllegalArgumentException e) {
                        Log.v(TAG_THREAD, "setPreviewSize error:" + e.toString());
                        try {
                            this.mUVCCamera.updateCameraParams();
                            this.mUVCCamera.setPreviewSize(640, 480, 0);
                        } catch (IllegalArgumentException e2) {
                            handleClose();
                        }
                    }
                    if (this.mUVCCamera != null) {
                        this.mUVCCamera.setPreviewDisplay(surface);
                        this.mUVCCamera.startPreview();
                    }
                }
            }

            public void handleStopPreview() {
                if (this.mUVCCamera != null) {
                    this.mUVCCamera.stopPreview();
                }
            }

            public void handleCaptureStill() {
                Bitmap bitmap = this.mWeakCameraView.get().captureStillImage();
                Hotusbdev parent = this.mWeakParent.get();
                EnumLightType lightType = parent.mCurLightType;
                if (parent.mstillframeCB != null) {
                    parent.mstillframeCB.OnStillFramecb(bitmap, lightType);
                }
            }

            /**
             * White, polarized and UV map to gains 2, 3 and 4; E_OFF sends nothing, so the
             * previous gain stays in effect.
             */
            public void handleSetLight(EnumLightType type) {
                if (this.mUVCCamera == null) {
                    return;
                }
                if (type == EnumLightType.E_WHITE) {
                    this.mUVCCamera.setGain(2);
                } else if (type == EnumLightType.E_Polarized) {
                    this.mUVCCamera.setGain(3);
                } else if (type == EnumLightType.E_UV) {
                    this.mUVCCamera.setGain(4);
                }
            }
            public void handleSetLight(int gain) {
                if (this.mUVCCamera == null) {
                    return;
                }
                this.mUVCCamera.setGain(gain);
            }
            /**
             * Quitting the looper makes Looper.loop() return in run(), which then clears mHandler
             * and wakes any waiter.
             */
            public void handleRelease() {
                handleClose();
                Looper.myLooper().quit();
            }

            /**
             * Looper.prepare must precede creating the handler, because the CameraHandler
             * constructor binds to the current thread's looper; notifyAll then wakes getHandler.
             */
            public void run() {
                Looper.prepare();
                synchronized (this.mSync) {
                    this.mHandler = new CameraHandler(this);
                    this.mSync.notifyAll();
                }
                Looper.loop();
                synchronized (this.mSync) {
                    this.mHandler = null;
                    this.mSync.notifyAll();
                }
            }
        }

        /**
         * Runs on the caller's thread and blocks until the new thread's handler exists, so the
         * returned handler is ready for messages.
         */
        public static final CameraHandler createHandler(Hotusbdev parent, CameraViewInterface cameraView) {
            CameraThread thread = new CameraThread(parent, cameraView);
            thread.start();
            return thread.getHandler();
        }

        private CameraHandler(CameraThread thread) {
            this.mWeakThread = new WeakReference(thread);
        }

        public boolean isCameraOpened() {
            CameraThread thread = this.mWeakThread.get();
            return thread != null ? thread.isCameraOpened() : false;
        }

        public void openCamera(USBMonitor.UsbControlBlock ctrlBlock) {
            sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
        }

        /**
         * The preview stop is queued at once, but the close is posted one second later through a
         * Handler on the calling thread's looper, so messages queued during that second run before
         * the close.
         */
        public void closeCamera() {
            stopPreview();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CameraHandler.this.sendEmptyMessage(MSG_CLOSE);
                }
            }, 1000);
        }

        public void startPreview(Surface surface) {
            if (surface != null) {
                sendMessage(obtainMessage(MSG_PREVIEW_START, surface));
            }
        }

        /**
         * The stop is skipped once the camera thread has been collected.
         */
        public void stopPreview() {
            if (this.mWeakThread.get() != null) {
                sendEmptyMessage(MSG_PREVIEW_STOP);
            }
        }

        public void captureStill() {
            sendEmptyMessage(MSG_CAPTURE_STILL);
        }
        public void setLight(EnumLightType lightType) {
            Message ms = new Message();
            ms.what = MSG_Ligth;
            ms.obj = lightType;
            sendMessage(ms);
        }
        /**
         * The int is boxed into an Integer here and unboxed in handleMessage.
         */
        public void setLight(int gain) {
            Message ms = new Message();
            ms.what = MSG_Ligth_Gain;
            ms.obj = gain;
            sendMessage(ms);
        }

        /**
         * Runs on the camera thread; an unknown message code throws a RuntimeException there.
         */
        public void handleMessage(Message msg) {
            CameraThread thread = this.mWeakThread.get();
            if (thread == null) {
                return;
            }
            switch (msg.what) {
                case MSG_OPEN:
                    thread.handleOpen((USBMonitor.UsbControlBlock) msg.obj);
                    return;
                case MSG_CLOSE:
                    thread.handleClose();
                    return;
                case MSG_PREVIEW_START:
                    thread.handleStartPreview((Surface) msg.obj);
                    return;
                case MSG_PREVIEW_STOP:
                    thread.handleStopPreview();
                    return;
                case MSG_CAPTURE_STILL:
                    thread.handleCaptureStill();
                    return;
                case MSG_RELEASE:
                    thread.handleRelease();
                    return;
                case MSG_Ligth:
                    thread.handleSetLight((EnumLightType) msg.obj);
                    return;
                case MSG_Ligth_Gain:
                    thread.handleSetLight(((Integer)msg.obj).intValue());
                    return;
                default:
                    throw new RuntimeException("unsupported message:what=" + msg.what);
            }
        }
    }
}

package com.sysazo.hotusbdev.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Watches the USB host port through UsbManager, asks for permission and opens devices. While
 * registered it reads UsbManager's device list at once and then every POLL_MS, and reports each
 * device that appears (onAttach) or goes (onDettach, then onDisconnect if it was opened). Call it
 * on the main thread; every callback is posted to the main looper in the order of the events, so a
 * device's onAttach always comes before its onConnect. unregister() stops watching but remembers
 * the devices; destroy() also closes them and forgets them, so a later register() reports them as
 * attached again. All three may be called in any order and any number of times.
 */
public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.sysazo.hotusbdev.USB_PERMISSION";
    private static final long POLL_MS = 500;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }

    /**
     * An opened device's connection (null where UsbManager could not open it).
     */
    public static final class UsbControlBlock {
        private UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDeviceConnection connection) {
            mConnection = connection;
        }

        void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }

    private final Context mContext;
    private final OnDeviceConnectListener mListener;
    private final UsbManager mUsbManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, UsbDevice> mAttached = new HashMap<>();
    private final Map<String, UsbControlBlock> mConnected = new HashMap<>();
    private boolean mRegistered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mListener = listener;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public Context getContext() {
        return mContext;
    }

    public void register() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mPermissionReceiver, filter);
        }
        mPoll.run();
    }

    public void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        mMainHandler.removeCallbacks(mPoll);
        mContext.unregisterReceiver(mPermissionReceiver);
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock block : mConnected.values()) {
            block.close();
        }
        mConnected.clear();
        mAttached.clear();
    }

    /**
     * Opens the device once the user allowed it (at once if already allowed); onConnect follows,
     * or onCancel if permission is refused.
     */
    public void requestPermission(UsbDevice device) {
        if (!mAttached.containsKey(device.getDeviceName())) {
            attached(device);
        }
        if (mUsbManager.hasPermission(device)) {
            connect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
        }
    }

    private void connect(final UsbDevice device) {
        UsbControlBlock block = mConnected.get(device.getDeviceName());
        final boolean createNew = block == null;
        if (createNew) {
            block = new UsbControlBlock(mUsbManager.openDevice(device));
            mConnected.put(device.getDeviceName(), block);
        }
        final UsbControlBlock ctrlBlock = block;
        mMainHandler.post(() -> mListener.onConnect(device, ctrlBlock, createNew));
    }

    private void attached(final UsbDevice device) {
        mAttached.put(device.getDeviceName(), device);
        mMainHandler.post(() -> mListener.onAttach(device));
    }

    private void detached(final UsbDevice device) {
        mMainHandler.post(() -> mListener.onDettach(device));
        final UsbControlBlock block = mConnected.remove(device.getDeviceName());
        if (block != null) {
            block.close();
            mMainHandler.post(() -> mListener.onDisconnect(device, block));
        }
    }

    private final Runnable mPoll = new Runnable() {
        public void run() {
            HashMap<String, UsbDevice> present = new HashMap<>();
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                present.put(device.getDeviceName(), device);
                if (!mAttached.containsKey(device.getDeviceName())) {
                    attached(device);
                }
            }
            for (Iterator<UsbDevice> it = mAttached.values().iterator(); it.hasNext(); ) {
                UsbDevice device = it.next();
                if (!present.containsKey(device.getDeviceName())) {
                    it.remove();
                    detached(device);
                }
            }
            mMainHandler.postDelayed(this, POLL_MS);
        }
    };

    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect(device);
            } else {
                mMainHandler.post(() -> mListener.onCancel());
            }
        }
    };
}

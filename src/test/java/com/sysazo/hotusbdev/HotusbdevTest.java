/*
 * A Robolectric test that attaches a USB device through StartApp.attachDevice and starts Hotusbdev
 * with a handler that records each message's what on the main looper. It checks for messages 1
 * then 0 after onResume and for 2 after the device is removed. It then checks that the
 * CameraThread started by start has ended once onDestroy returns.
 */
package com.sysazo.hotusbdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysazo.hotusbdev.usb.widget.UVCCameraTextureView;

import hot.com.hotskin.StartApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Hotusbdev's messages as PreviewActivityOTG gets them; the screen's own flows are in PreviewActivityOTGTest. */
@RunWith(RobolectricTestRunner.class)
public class HotusbdevTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Integer> whats = new ArrayList<>();
    /**
     * The handler runs on the main looper, so whats fills only when the test idles that looper.
     */
    private final Handler uvchandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            whats.add(msg.what);
        }
    };

    @Test
    public void cameraConnectsAfterAttachReportsDetachAndEndsItsThreadOnDestroy() throws Exception {
        StartApp.attachDevice("usb");
        Hotusbdev dev = new Hotusbdev(ctx);
        // Taking this snapshot before start lets the filter pick only the CameraThread that start
        // created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        dev.start(new UVCCameraTextureView(ctx, null), 640, 480, uvchandler, 1);
        Thread camera = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("CameraThread") && !before.contains(t)).findFirst().get();
        dev.onResume();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(List.of(1, 0), whats);

        UsbManager usb = ctx.getSystemService(UsbManager.class);
        // Removing the first listed device from the UsbManager shadow acts as unplugging the
        // camera.
        shadowOf(usb).removeUsbDevice(usb.getDeviceList().values().iterator().next());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, (int) whats.get(whats.size() - 1));
        dev.onDestroy();
        // join is bounded at 2 seconds so the test cannot hang, and isAlive then shows whether the
        // thread ended.
        camera.join(2000);
        assertFalse(camera.isAlive());
    }
}

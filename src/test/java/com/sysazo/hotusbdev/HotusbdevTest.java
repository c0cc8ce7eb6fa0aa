package com.sysazo.hotusbdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sysazo.hotusbdev.usb.UVCCamera;
import com.sysazo.hotusbdev.usb.widget.UVCCameraTextureView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Hotusbdev driven as PreviewActivityOTG drives it, over the USB layer and the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class HotusbdevTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UsbManager usb = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
    private final List<Integer> whats = new ArrayList<>();
    private final List<Integer> buttons = new ArrayList<>();
    private final LinkedBlockingQueue<Integer> centres = new LinkedBlockingQueue<>();
    private final Handler uvchandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            whats.add(msg.what);
        }
    };

    private Hotusbdev startAsScreen() {
        Hotusbdev dev = new Hotusbdev(ctx);
        dev.start(new UVCCameraTextureView(ctx, null), 640, 480, uvchandler, 1);
        dev.setButtonCallback((button, state) -> buttons.add(state));
        dev.setFrameCB(frame -> {
            assertEquals(0, frame.position());
            Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
            bmp.copyPixelsFromBuffer(frame);
            centres.add(bmp.getPixel(320, 240));
        });
        dev.onResume();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return dev;
    }

    private static void picture(File dir, String name, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", new File(dir, name));
    }

    private int nextCentre(int wanted) throws InterruptedException {
        Integer c = null;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            c = centres.poll(1, TimeUnit.SECONDS);
            if (c != null && c == wanted) break;
        }
        return c == null ? 0 : c;
    }

    @Test
    public void cameraConnectsStreamsPicturesPerLightAndDetaches() throws Exception {
        File dir = Files.createTempDirectory("cam").toFile();
        picture(dir, "white.jpg", 0xFF0000);
        picture(dir, "uv.jpg", 0x0000FF);
        System.setProperty("hotskin.camera.dir", dir.getPath());
        UsbDevice cam = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0C45, 0x6340, 239, 2, 1, null, null,
                "1.0", new UsbConfiguration[0], null, false, false, false, false, true)
                .build(IUsbSerialReader.Stub.asInterface(new Binder()));
        shadowOf(usb).addOrUpdateUsbDevice(cam, true);

        Hotusbdev dev = startAsScreen();
        assertEquals(List.of(1, 0), whats);
        assertEquals(0xFFFF0000, nextCentre(0xFFFF0000));
        dev.setLight(Hotusbdev.EnumLightType.E_UV);
        assertEquals(0xFF0000FF, nextCentre(0xFF0000FF));
        assertTrue(UVCCamera.pressButton());
        assertEquals(List.of(1), buttons);

        shadowOf(usb).removeUsbDevice(cam);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, (int) whats.get(whats.size() - 1));
    }

    @Test
    public void noDeviceNeverConnects() {
        startAsScreen();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(whats.contains(0));
    }
}

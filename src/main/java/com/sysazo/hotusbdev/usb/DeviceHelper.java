package com.sysazo.hotusbdev.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the cameras a device filter names among the attached USB devices and asks the parent's
 * USBMonitor to connect them.
 */
public class DeviceHelper {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();
    }

    private final CameraDialogParent mParent;

    public DeviceHelper(CameraDialogParent parent) {
        mParent = parent;
    }

    /**
     * Reads the usb-device entries (vendor-id, product-id) of an xml resource such as
     * R.xml.device_filter and requests permission, and so the connection, for every attached device
     * that matches one.
     */
    public void requestDevices(int xmlResId) {
        USBMonitor monitor = mParent.getUSBMonitor();
        if (monitor == null) {
            return;
        }
        Context context = monitor.getContext();
        List<int[]> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new int[] {parser.getAttributeIntValue(null, "vendor-id", -1),
                            parser.getAttributeIntValue(null, "product-id", -1)});
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad device filter " + xmlResId, e);
        } finally {
            parser.close();
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int[] filter : filters) {
                if (device.getVendorId() == filter[0] && device.getProductId() == filter[1]) {
                    monitor.requestPermission(device);
                    break;
                }
            }
        }
    }
}

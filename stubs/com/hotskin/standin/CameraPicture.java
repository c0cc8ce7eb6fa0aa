/*
 * Part of the camera stand-ins (com.sysazo.hotusbdev.usb.UVCCamera, norelsys.com.ns108xalib.NS108XAccDevice),
 * which stand in for the USB and the accessory skin cameras: the picture such a camera sees under
 * each of its lights, read from the folder named by the system property hotskin.camera.dir.
 */
package com.hotskin.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class CameraPicture {
	/**
	 * <hotskin.camera.dir>/polar.jpg for gain 3, uv.jpg for gain 4, white.jpg for any other, in any
	 * format BitmapFactory decodes, scaled to 640x480; black when there is no such picture.
	 */
	public static Bitmap load(int gain) {
		String name = gain == 3 ? "polar.jpg" : gain == 4 ? "uv.jpg" : "white.jpg";
		String dir = System.getProperty("hotskin.camera.dir");
		Bitmap picture = dir == null ? null : BitmapFactory.decodeFile(new File(dir, name).getPath());
		if (picture == null) {
			Log.w("CameraPicture", "no picture " + name + " in " + dir + ": black frames");
			picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF000000);
			return picture;
		}
		return Bitmap.createScaledBitmap(picture, 640, 480, true);
	}
}

/*
 * Stand-in for OpenCV's Android helper class org.opencv.android.Utils (Debian's OpenCV has the desktop
 * Java binding only): copies pixels between an android.graphics.Bitmap and an RGBA org.opencv.core.Mat.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
	/** Bitmap (ARGB_8888) to a CV_8UC4 RGBA Mat of the bitmap's size. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] b = new byte[px.length * 4];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			b[4 * i] = (byte) (c >> 16);
			b[4 * i + 1] = (byte) (c >> 8);
			b[4 * i + 2] = (byte) c;
			b[4 * i + 3] = (byte) (c >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, b);
	}

	/** CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into a bitmap of the same size. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight(), n = mat.channels();
		if (mat.rows() != h || mat.cols() != w || mat.depth() != CvType.CV_8U || (n != 1 && n != 3 && n != 4))
			throw new CvException("matToBitmap: Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
		byte[] b = new byte[w * h * n];
		mat.get(0, 0, b);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			int r = b[n * i] & 0xff;
			int g = n == 1 ? r : b[n * i + 1] & 0xff;
			int bl = n == 1 ? r : b[n * i + 2] & 0xff;
			int a = n == 4 ? b[n * i + 3] & 0xff : 0xff;
			px[i] = a << 24 | r << 16 | g << 8 | bl;
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}
}

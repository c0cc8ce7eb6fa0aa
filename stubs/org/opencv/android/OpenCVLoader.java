/*
 * Stand-in for OpenCV's Android helper class org.opencv.android.OpenCVLoader. Debian's OpenCV has the
 * desktop Java binding only (no org.opencv.android); this loads that binding's native library.
 */
package org.opencv.android;

import android.content.Context;

import org.opencv.core.Core;

public class OpenCVLoader {
	public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

	/** Loads OpenCV's native library; true when it is loaded. */
	public static boolean initDebug() {
		try {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	/** There is no OpenCV Manager to load from: reports the failure to the callback. */
	public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
		callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
		return false;
	}
}

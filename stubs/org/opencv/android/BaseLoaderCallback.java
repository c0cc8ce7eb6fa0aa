/*
 * Stand-in for OpenCV's Android helper class org.opencv.android.BaseLoaderCallback (Debian's OpenCV has
 * the desktop Java binding only). A failed load is logged.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {
	public BaseLoaderCallback(Context AppContext) {
	}

	@Override
	public void onManagerConnected(int status) {
		if (status != SUCCESS)
			Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
	}
}

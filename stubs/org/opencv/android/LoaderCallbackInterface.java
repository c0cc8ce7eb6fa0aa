/*
 * Stand-in for OpenCV's Android helper interface org.opencv.android.LoaderCallbackInterface (Debian's
 * OpenCV has the desktop Java binding only).
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
	int SUCCESS = 0;
	int INIT_FAILED = 0xff;

	void onManagerConnected(int status);
}

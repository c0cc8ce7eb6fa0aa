package com.sysazo.hotusbdev.usb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The USB camera's preview view. A TextureView makes its texture only once it is drawn in a
 * hardware-accelerated window, but the camera needs one as soon as it connects: this view brings
 * its own from the start, which the window then shows.
 */
public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
    private double mRequestedAspect = -1.0;

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTexture(new SurfaceTexture(false));
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        if (mRequestedAspect != aspectRatio) {
            mRequestedAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRequestedAspect > 0 && width > 0 && height > 0) {
            if (width > height * mRequestedAspect) {
                width = (int) (height * mRequestedAspect);
            } else {
                height = (int) (width / mRequestedAspect);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // The texture lives as long as the view: nothing to stop or restart.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean hasSurface() {
        return getSurfaceTexture() != null;
    }

    @Override
    public Bitmap captureStillImage() {
        return getBitmap();
    }
}

package com.sysazo.hotusbdev.usb.widget;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * A preview view that reports whether its surface exists, exposes its texture and can grab a still
 * image.
 */
public interface CameraViewInterface extends AspectRatioViewInterface {
    /**
     * 是否建立起预览Surface
     * @return If true, the surface is established
     */
    boolean hasSurface();

    /**
     * 获取预览SurfaceTexture
     * @return the surface texture of this view
     */
    public SurfaceTexture getSurfaceTexture();

    /**
     * 捕抓静态画面
     * @return the image of this view
     */
    public Bitmap captureStillImage();

}

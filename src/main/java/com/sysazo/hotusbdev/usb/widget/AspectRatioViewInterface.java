package com.sysazo.hotusbdev.usb.widget;

/**
 * Implemented by views whose shape follows a width-to-height ratio and which pause and resume with
 * their host.
 */
public interface AspectRatioViewInterface {

    /**
     * 设置纵横比
     * @param aspectRatio 纵横比 = 宽/高
     */
    void setAspectRatio(double aspectRatio);

    void onPause();

    void onResume();
}

package com.sysazo.hotusbdev.usb;

/**
 * Receives the camera's own button: state 1 is a press. May be called on any thread.
 */
public interface IButtonCallback {
    void onButton(int button, int state);
}

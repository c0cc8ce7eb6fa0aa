package com.sysazo.hotusbdev.usb;

import java.nio.ByteBuffer;

/**
 * Receives each preview frame on the camera's frame thread. For format 2 the buffer holds 640x480
 * RGB565 pixels, little-endian, no padding, from position 0; it is valid during the call only.
 */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}

package com.sysazo.htds02sdk;

/**
 * The JPEG markers ConnectThread2 cuts the accessory's stream at: start of image FF D8, end of
 * image FF D9.
 */
class JpegAnaly {
	static byte[] startOfjpeg = {(byte) 0xFF, (byte) 0xD8};
	static byte[] endOfjpeg = {(byte) 0xFF, (byte) 0xD9};
}

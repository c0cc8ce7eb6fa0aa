package hot.com.hotskin.facedetect;

import android.content.Context;
import android.graphics.Bitmap;

/** Turns NV21 camera frames into ARGB pixels (BT.601, video range) with a plain loop. */
public class NV21ToBitmap {

    private int[] mPixels;

    public NV21ToBitmap(Context context) {
    }

    /** Writes the width x height frame into out, which must be at least that big. */
    public void nv21ToBitmap(byte[] nv21, int width, int height, Bitmap out) {
        int frameSize = width * height;
        if (mPixels == null || mPixels.length != frameSize) {
            mPixels = new int[frameSize];
        }
        int[] pixels = mPixels;
        for (int row = 0, p = 0; row < height; row++) {
            // one V,U pair per 2x2 pixels, after the Y plane
            int uv = frameSize + (row >> 1) * width;
            int u = 0, v = 0;
            for (int col = 0; col < width; col++, p++) {
                int y = (nv21[p] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((col & 1) == 0) {
                    v = (nv21[uv++] & 0xff) - 128;
                    u = (nv21[uv++] & 0xff) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                pixels[p] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}

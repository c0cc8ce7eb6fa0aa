/*
 * Tints a lip area. drawLipPerfect scales the color's alpha by an intensity and has createMask
 * render the lip path as a blurred bitmap. It then draws that bitmap at the offset createMask
 * reports. createMask widens the bounds by the blur radius so the soft edge fits, and shifts the
 * caller's path into the bitmap's coordinates.
 */
package hot.com.hotskin.makeup;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class LipDraw {

    public static void drawLipPerfect(Canvas canvas, Path lipPath, int color, int maxAlpha) {
        int alpha;
        // Above 80 the intensity is cut to 90% and rounded: 200 becomes 180.
        if (maxAlpha > 80) {
            alpha = (int) (maxAlpha * 0.9f + 0.5f);
        } else {
            alpha = maxAlpha;
        }

        // The color's own alpha is scaled by the intensity: alpha 128 at 180 gives 90.
        float fa = Color.alpha(color) * (alpha / 255f);
        alpha = (int) fa;
        int maskColor = color;
        maskColor = alphaColor(maskColor, alpha << 24);
        PointF position = new PointF();
        Bitmap mask = createMask(lipPath, maskColor, 5f, position);
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(mask, position.x, position.y, xferPaint);

    }

    public static Bitmap createMask(Path path, int color, float blurRadius, PointF position) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A negative inset enlarges each side by blurRadius: 100x40 becomes 110x50.
        bounds.inset(-blurRadius, -blurRadius);
        Bitmap mask = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        maskPaint.setColor(color);
        maskPaint.setStyle(Paint.Style.FILL);

        path.offset(-bounds.left, -bounds.top);
        c.drawPath(path, maskPaint);

        if (position != null) {
            position.x = bounds.left;
            position.y = bounds.top;
        }

        return mask;
    }

    // keeps the RGB part of the color and puts the given alpha bits on top
    public static int alphaColor(int color, int alphaBits) {
        // The alpha bits must already be shifted into the top byte; & binds before |.
        return color & 0xffffff | alphaBits;
    }

}

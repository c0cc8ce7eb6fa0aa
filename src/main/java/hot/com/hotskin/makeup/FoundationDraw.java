/*
 * Paints a foundation wash over a rectangle the size of the given mask bitmap, whose pixels are
 * not read. createMask fills that rectangle with the skin color at maxAlpha through an 8-pixel
 * blur. getGradientBitmapByXferomd then fades the fill with a radial alpha gradient from its
 * center. draw places the result at the top-left that createMask reports. draw recycles each
 * intermediate bitmap right after it is used.
 */
package hot.com.hotskin.makeup;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class FoundationDraw {

    public static void draw(Canvas canvas, Bitmap mask, int skinColor, int maxAlpha) {
        PointF position = new PointF();
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, mask.getHeight());
        path.lineTo(mask.getWidth(), mask.getHeight());
        path.lineTo(mask.getWidth(), 0);
        path.close();
        // createMask writes the path's top-left into position; the path starts at the origin, so
        // this is (0,0).
        Bitmap maskBitmap = createMask(path, skinColor, position, maxAlpha, 8);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {

            // The radius is the longer side: a 400x300 mask gives radius 400 around (200,150), so
            // a corner 250 away keeps about 37% of the center alpha.
            Bitmap grandienBit = getGradientBitmapByXferomd(maskBitmap, Math.max(maskBitmap.getWidth(), maskBitmap.getHeight()));
            maskBitmap.recycle();
            Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            if (grandienBit != null) {
                canvas.drawBitmap(grandienBit, position.x, position.y, xferPaint);
                grandienBit.recycle();
            }
        }
    }


    private static Bitmap getGradientBitmapByXferomd(Bitmap origin,
                                                     float radius) {
        // Radii under 10 are raised to 10.
        if (radius < 10) {
            radius = 10;
        }

        Bitmap output = Bitmap.createBitmap(origin.getWidth(),
                origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        BitmapShader sharder = new BitmapShader(origin, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        RadialGradient gradien = new RadialGradient(origin.getWidth() / 2,
                origin.getHeight() / 2, radius, 0xff000000, 0x00000000,
                Shader.TileMode.CLAMP);

        // DST_IN keeps the bitmap's colors but multiplies their alpha by the gradient's, opaque at
        // the center and clear at the radius.
        ComposeShader composeCircle = new ComposeShader(sharder, gradien,
                new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setShader(composeCircle);

        // draw a rectangle with a shader
        canvas.drawRect(new Rect(0, 0, output.getWidth(), output.getHeight()),
                paint);
        return output;
    }
    private static Bitmap createMask(Path path, int color, PointF position, int maxAlpha,
                                     int blurRadius) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The float bounds are truncated to whole pixels; a zero width or height makes
        // createBitmap throw.
        Bitmap mask = Bitmap.createBitmap((int) bounds.width(),
                (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint.setMaskFilter(new BlurMaskFilter(blurRadius,
                BlurMaskFilter.Blur.NORMAL));

        maskPaint.setColor(color);
        // setAlpha after setColor replaces the color's own alpha with maxAlpha.
        maskPaint.setAlpha(maxAlpha);
        maskPaint.setStyle(Paint.Style.FILL);

        //  fill path with color value
        path.offset(-bounds.left, -bounds.top);
        c.drawPath(path, maskPaint);

        if (position != null) {
            position.x = bounds.left;
            position.y = bounds.top;
        }
        return mask;
    }

}

/*
 * Paints a blush bitmap over a face region at the given alpha. The bitmap is stretched to fill the
 * bounding box of the path, so the path's shape does not clip the image.
 */
package hot.com.hotskin.makeup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BlushDraw {


    /**
     * @param path 腮红区域
     */
    public static void drawBlush(Canvas canvas, Bitmap blushBitmap, Path path, int alpha) {

        Paint paint = new Paint();
        paint.setAlpha(alpha);

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        canvas.drawBitmap(blushBitmap, null, rectF, paint);
    }

}

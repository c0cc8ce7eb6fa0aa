/*
 * Draws eye makeup assets onto a canvas. Contact lenses are stretched into the part of a circle
 * that lies inside the eye outline. Lashes and shadow are instead scaled, mirrored when asked (the
 * shadow always is), rotated and anchored, so that a reference pixel of the asset lands on a point
 * computed by EyeAngleAndScaleCalc from the eye landmarks. Lash and shadow bitmaps are decoded on
 * each call and recycled once drawn.
 */
package hot.com.hotskin.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

public class EyeDraw {

    public static void drawContact(Canvas canvas, Bitmap bitmap, Path path, Point centerPoint, int eyeRadius, int alpha){

        Path cyclePath=new Path();
        cyclePath.addCircle(centerPoint.x,centerPoint.y,eyeRadius, Path.Direction.CCW);

        // The intersection keeps only the part of the circle inside the eye outline. Only the
        // bounds of that part are used, so the image is stretched to that box, not clipped to its
        // shape.
        cyclePath.op(path, Path.Op.INTERSECT);

        RectF rectF=new RectF();
        cyclePath.computeBounds(rectF,true);
        rectF.offset(1,0);

        Paint paint = new Paint();
        paint.setAlpha(alpha);

        // Crops 30 rows from the top and 60 from the bottom of the source, so the bitmap must be
        // taller than 90 pixels.
        canvas.drawBitmap(bitmap,new Rect(0,30,bitmap.getWidth(),bitmap.getHeight()-60),rectF, paint);
    }

    public static void drawLash(Context context, Canvas canvas, EyeAngleAndScaleCalc.Bean eyeBean, List<Point> eyePointList, int alpha, boolean isBottomFlip) {
        EyeAngleAndScaleCalc scaleCalc = new EyeAngleAndScaleCalc(eyePointList, eyeBean);

        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setColor(Color.RED);

        Bitmap topBmp = BitmapUtils.getBitmapByAssetsName(context, eyeBean.resTop);

        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 400 × 0.2615 =
        // 104.6, plus 0.5 is 105.1, which casts to 105.
        Bitmap topBmpScaled = Bitmap.createScaledBitmap(topBmp, (int) (topBmp.getWidth() * scaleCalc.topScaleX + 0.5), (int) (topBmp.getHeight() * scaleCalc.topScaleY + 0.5), true);
        topBmp.recycle();


        Bitmap bottomScaled = null;
        Bitmap bottom = null;
        // The bottom layer is optional: with resBottom null or empty, bottom stays null and only
        // the top layer is drawn.
        if (!TextUtils.isEmpty(eyeBean.resBottom)) {
            bottom = BitmapUtils.getBitmapByAssetsName(context, eyeBean.resBottom);
            bottomScaled = Bitmap.createScaledBitmap(bottom, (int) (bottom.getWidth() * scaleCalc.bottomScaleX + 0.5), (int) (bottom.getHeight() * scaleCalc.bottomScaleY + 0.5), true);
            bottom.recycle();
        }

        if (isBottomFlip) {
            // mirror horizontally
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            topBmpScaled = Bitmap.createBitmap(topBmpScaled, 0, 0, topBmpScaled.getWidth(), topBmpScaled.getHeight(), matrix, true);

            if (bottom != null) {
                bottomScaled = Bitmap.createBitmap(bottomScaled, 0, 0, bottomScaled.getWidth(), bottomScaled.getHeight(), matrix, true);

            }

        }


        canvas.save();
        // Offsets the scaled asset so that its anchor topP1 falls on the computed eye point. For
        // example, anchor (100, 172), scale 0.5 and target (300, 200) give left 250 and top 114.
        canvas.drawBitmap(topBmpScaled, scaleCalc.topP1.x - (int) (eyeBean.topP1.x * scaleCalc.topScaleX), scaleCalc.topP1.y - (int) (eyeBean.topP1.y * scaleCalc.topScaleY), paint);
        canvas.restore();

        if (bottomScaled != null) {
            canvas.save();
            // Only the bottom layer is rotated, by getBottomEyeAngle degrees about its own
            // computed anchor.
            canvas.rotate(scaleCalc.getBottomEyeAngle(), scaleCalc.bottomP1.x, scaleCalc.bottomP1.y);
            canvas.drawBitmap(bottomScaled, scaleCalc.bottomP1.x - (int) (eyeBean.bottomP1.x * scaleCalc.bottomScaleX), scaleCalc.bottomP1.y - (int) (eyeBean.bottomP1.y * scaleCalc.bottomScaleY), paint);
            canvas.restore();
            bottomScaled.recycle();
        }
        topBmpScaled.recycle();
    }

    public static void drawShadow(Context context, Canvas canvas, EyeAngleAndScaleCalc.Bean eyeBean, Path eyePath, List<Point> eyePointList, int alpha) {
        Paint paint = new Paint();
        paint.setAlpha(alpha);


        EyeAngleAndScaleCalc scaleCalc = new EyeAngleAndScaleCalc(eyePointList, eyeBean);

        Bitmap topBmp = BitmapUtils.getBitmapByAssetsName(context, eyeBean.resTop);

        float widthScale;
        float heightScale;
        RectF rectF = new RectF();
        eyePath.computeBounds(rectF, true);
        float width = rectF.width();
        float height = rectF.height();

        // scale the asset so its reference rect matches the eye path bounds
        widthScale = width / eyeBean.rect.width();
        heightScale = height / eyeBean.rect.height();
        Bitmap topBmpScaled = Bitmap.createScaledBitmap(topBmp, (int) (topBmp.getWidth() * widthScale + 0.5), (int) (topBmp.getHeight() * heightScale + 0.5), true);

        canvas.save();

        // mirror horizontally
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        Bitmap topBmpFlipped = Bitmap.createBitmap(topBmpScaled, 0, 0, topBmpScaled.getWidth(), topBmpScaled.getHeight(), matrix, true);
        canvas.rotate(scaleCalc.getTopEyeAngle(), scaleCalc.topP1.x, scaleCalc.topP1.y);
        // After the flip, source column topP3.x sits at the width minus topP3.x. Subtracting that
        // distance, scaled, puts the asset's topP3 onto the computed topP1, inside the rotation by
        // the top eye angle.
        canvas.drawBitmap(topBmpFlipped, scaleCalc.topP1.x - (topBmp.getWidth() - eyeBean.topP3.x) * widthScale, scaleCalc.topP1.y - eyeBean.topP3.y * heightScale, paint);
        canvas.restore();
        // Recycling waits until after drawing because the draw call above still reads topBmp's
        // width.
        topBmp.recycle();
        topBmpScaled.recycle();
        topBmpFlipped.recycle();
    }
}

/*
 * Stretches a brow bitmap into the bounding box of a path at the given alpha.
 */
package hot.com.hotskin.makeup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class BrowDraw {

    public static void draw(Canvas canvas,Bitmap brow,Path path,int alpha){

        Paint paint=new Paint();
        paint.setAlpha(alpha);

        RectF rectF=new RectF();
        path.computeBounds(rectF,true);

        // The source rect leaves out the bottom 30 rows of the bitmap, so a brow image must be
        // taller than 30 pixels.
        canvas.drawBitmap(brow,new Rect(0,0,brow.getWidth(),brow.getHeight()-30),rectF,paint);
    }


}

package hot.com.hotskin.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image dialog's picture: two fingers zoom (1x to 5x of the fitted size) around their
 * midpoint, one finger drags a zoomed picture. Single-finger events also reach ImageView's own
 * handling, so a long press still calls the OnLongClickListener; a second finger cancels it.
 */
public class MyImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mStartMatrix = new Matrix();
	private final PointF mStartMid = new PointF();
	private final PointF mLast = new PointF();
	private final float[] mValues = new float[9];
	private float mStartSpacing;
	private float mFitScale;
	private boolean mPinching = false;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2
				&& getDrawable() != null) {
			// the gesture is a pinch now: no click, no long press
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (getScaleType() != ScaleType.MATRIX) {
				// take over the picture where the layout's scale type placed it
				mMatrix.set(getImageMatrix());
				mMatrix.getValues(mValues);
				mFitScale = mValues[Matrix.MSCALE_X];
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(mMatrix);
			}
			mPinching = true;
			mStartSpacing = spacing(event);
			mStartMatrix.set(mMatrix);
			mStartMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			return true;
		}
		if (mPinching) {
			if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2 && mStartSpacing > 0) {
				mStartMatrix.getValues(mValues);
				float start = mValues[Matrix.MSCALE_X];
				float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM,
						start * spacing(event) / mStartSpacing));
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				mMatrix.set(mStartMatrix);
				mMatrix.postScale(target / start, target / start, mStartMid.x, mStartMid.y);
				mMatrix.postTranslate(midX - mStartMid.x, midY - mStartMid.y);
				setImageMatrix(mMatrix);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mPinching = false;
			}
			return true;
		}
		if (getScaleType() == ScaleType.MATRIX) {
			if (action == MotionEvent.ACTION_DOWN) {
				mLast.set(event.getX(), event.getY());
			} else if (action == MotionEvent.ACTION_MOVE) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				mLast.set(event.getX(), event.getY());
				setImageMatrix(mMatrix);
			}
		}
		super.onTouchEvent(event);
		return true;
	}
}

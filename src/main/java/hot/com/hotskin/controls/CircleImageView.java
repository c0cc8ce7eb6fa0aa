/*
 * Keeps a BitmapShader built for the current drawable and content size, and rebuilds it only when
 * either of them changes. onDraw then fills a single circle with that shader, so the image shows
 * only inside the circle. Drawables that are not bitmaps are first drawn into a new bitmap by
 * toBitmap.
 */
package hot.com.hotskin.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its drawable centre-cropped into the largest circle that fits inside
 * its padding. Any drawable works; a new one (setImageBitmap, setImageResource …) is picked up on
 * the next draw.
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * The drawable and content size the shader was built for; the drawable is compared by
	 * identity.
	 */
	private Drawable mShaderDrawable = null;
	private int mShaderW, mShaderH;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || w <= 0 || h <= 0)
			return;
		if (d != mShaderDrawable || w != mShaderW || h != mShaderH) {
			mShaderDrawable = d;
			mShaderW = w;
			mShaderH = h;
			// Cleared first, so that a drawable that yields no bitmap draws nothing instead of the
			// previous image.
			mPaint.setShader(null);
			Bitmap bmp = toBitmap(d, w, h);
			if (bmp != null) {
				float side = Math.min(w, h);
				// The larger of the two scales covers the circle's square. A 400x200 bitmap in a
				// 100x100 area gets max(0.25, 0.5) = 0.5 and becomes 200x100. Centring it lets
				// 50px spill past each side.
				float scale = Math.max(side / bmp.getWidth(), side / bmp.getHeight());
				mMatrix.setScale(scale, scale);
				mMatrix.postTranslate(getPaddingLeft() + (w - bmp.getWidth() * scale) / 2,
						getPaddingTop() + (h - bmp.getHeight() * scale) / 2);
				BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				shader.setLocalMatrix(mMatrix);
				mPaint.setShader(shader);
			}
		}
		if (mPaint.getShader() != null)
			canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
					mPaint);
	}

	private static Bitmap toBitmap(Drawable d, int w, int h) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		// A drawable with no intrinsic size reports -1 and is drawn at the content size instead.
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
		Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Rect bounds = d.copyBounds();
		d.setBounds(0, 0, bw, bh);
		d.draw(new Canvas(bmp));
		// Puts back the caller's bounds, so rendering here does not move the drawable wherever
		// else it is drawn.
		d.setBounds(bounds);
		return bmp;
	}
}

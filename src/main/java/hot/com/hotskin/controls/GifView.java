package hot.com.hotskin.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF resource in a loop with android.graphics.Movie, scaled to fit the view
 * and centred. wrap_content takes the GIF's own size.
 */
public class GifView extends View {

	private Movie mMovie = null;
	private long mStart = 0;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only into a software canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Starts playing the GIF held by the raw or drawable resource id. */
	public void setMovieResource(int id) {
		mMovie = Movie.decodeStream(getResources().openRawResource(id));
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mMovie != null ? mMovie.width() : 0;
		int h = mMovie != null ? mMovie.height() : 0;
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0)
			return;
		long now = SystemClock.uptimeMillis();
		if (mStart == 0)
			mStart = now;
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		mMovie.setTime((int) ((now - mStart) % duration));
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(w / mMovie.width(), h / mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - mMovie.width() * scale) / 2,
				getPaddingTop() + (h - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}

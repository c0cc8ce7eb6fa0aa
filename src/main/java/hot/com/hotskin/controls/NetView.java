package hot.com.hotskin.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import static hot.com.hotskin.controls.ZhuzhuangView.TRAIT_COLORS;
import static hot.com.hotskin.controls.ZhuzhuangView.dp;

/**
 * Radar chart of the six trait scores (0-100, detect-type order): hexagon rings at every 20
 * points, one axis per trait in the trait's colour, the scores as a filled polygon, and the
 * trait name and score at the end of each axis.
 */
public class NetView extends View {

	private int[] mData = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final String[] mLabels;

	public NetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLabels = ZhuzhuangView.traitLabels(context);
	}

	/** Shows the six scores; may be called before layout, the chart follows the current size. */
	public void setData(int[] data) {
		mData = data.clone();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) dp(this, 260), widthMeasureSpec),
				resolveSize((int) dp(this, 220), heightMeasureSpec));
	}

	private float vx(float cx, float r, int i) {
		return cx + r * (float) Math.cos(Math.PI * (i / 3.0 - 0.5));
	}

	private float vy(float cy, float r, int i) {
		return cy + r * (float) Math.sin(Math.PI * (i / 3.0 - 0.5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = TRAIT_COLORS.length;
		float textSize = dp(this, 11);
		mText.setTextSize(textSize);
		float labelW = textSize * 2;
		for (String label : mLabels)
			labelW = Math.max(labelW, mText.measureText(label));
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		float radius = Math.min(w / 2 - labelW - dp(this, 6), h / 2 - textSize * 2.4f - dp(this, 4));
		if (radius < dp(this, 20))
			radius = Math.min(w, h) / 2 - dp(this, 4);
		if (radius <= 0)
			return;

		// rings
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(this, 1));
		for (int ring = 1; ring <= 5; ring++) {
			mPath.reset();
			for (int i = 0; i < n; i++) {
				float x = vx(cx, radius * ring / 5, i), y = vy(cy, radius * ring / 5, i);
				if (i == 0)
					mPath.moveTo(x, y);
				else
					mPath.lineTo(x, y);
			}
			mPath.close();
			mPaint.setColor(ring == 5 ? 0xFF999999 : 0xFFDDDDDD);
			canvas.drawPath(mPath, mPaint);
		}
		// axes in the trait colours
		mPaint.setStrokeWidth(dp(this, 2));
		for (int i = 0; i < n; i++) {
			mPaint.setColor(TRAIT_COLORS[i]);
			canvas.drawLine(cx, cy, vx(cx, radius, i), vy(cy, radius, i), mPaint);
		}
		// scores
		if (mData != null && mData.length >= n) {
			mPath.reset();
			for (int i = 0; i < n; i++) {
				float r = radius * Math.max(0, Math.min(100, mData[i])) / 100f;
				if (i == 0)
					mPath.moveTo(vx(cx, r, i), vy(cy, r, i));
				else
					mPath.lineTo(vx(cx, r, i), vy(cy, r, i));
			}
			mPath.close();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x55FF7043);
			canvas.drawPath(mPath, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xFFFF7043);
			canvas.drawPath(mPath, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < n; i++) {
				float r = radius * Math.max(0, Math.min(100, mData[i])) / 100f;
				mPaint.setColor(TRAIT_COLORS[i]);
				canvas.drawCircle(vx(cx, r, i), vy(cy, r, i), dp(this, 3.5f), mPaint);
			}
		}
		// name and score at the end of each axis
		mText.setColor(0xFF333333);
		for (int i = 0; i < n; i++) {
			float x = vx(cx, radius + dp(this, 4), i);
			float y = vy(cy, radius + dp(this, 4), i);
			double cos = Math.cos(Math.PI * (i / 3.0 - 0.5));
			mText.setTextAlign(Math.abs(cos) < 0.1 ? Paint.Align.CENTER
					: cos > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			String score = mData != null && i < mData.length ? Integer.toString(mData[i]) : "";
			// two lines, placed above the vertex on the upper half and below it on the lower half
			float lines = mLabels[i].length() > 0 ? 2 : 1;
			float first = y < cy - 1 ? y - textSize * 1.2f * (lines - 1)
					: y < cy + 1 ? y - textSize * 0.6f * (lines - 1) + textSize * 0.4f : y + textSize;
			if (mLabels[i].length() > 0) {
				canvas.drawText(mLabels[i], x, first, mText);
				first += textSize * 1.2f;
			}
			canvas.drawText(score, x, first, mText);
		}
	}
}

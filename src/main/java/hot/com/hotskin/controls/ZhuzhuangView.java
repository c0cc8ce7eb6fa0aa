package hot.com.hotskin.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import hot.com.hotskin.R;

/**
 * Bar chart of the six trait scores (0-100, detect-type order): a grid at every 20 points, one
 * bar per trait in the trait's colour with its score above and its name below.
 */
public class ZhuzhuangView extends View {

	/** One colour per detect type: skin tone, water/oil, texture, redness, spots, pores. */
	static final int[] TRAIT_COLORS = { 0xFFD08A1E, 0xFF1E78C8, 0xFF7B4FBF, 0xFFD23C3C,
			0xFF8B5A2B, 0xFF1F9160 };
	private static final int[] TRAIT_LABELS = { R.string.str_page_skincolor, R.string.str_page_wateroil,
			R.string.str_page_textture, R.string.str_page_redblood, R.string.str_page_seban, R.string.str_page_maokong };

	/** True once the view has a size to draw into. */
	public boolean bInited = false;

	private int[] mData = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String[] mLabels;

	public ZhuzhuangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLabels = traitLabels(context);
	}

	/** Shows the six scores; may be called before layout, the chart follows the current size. */
	public void updateThisData(int[] data) {
		mData = data.clone();
		invalidate();
	}

	/** The trait names from the app's strings (the report's tab titles). */
	static String[] traitLabels(Context context) {
		String[] labels = new String[TRAIT_LABELS.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = context.getString(TRAIT_LABELS[i]);
		return labels;
	}

	static float dp(View v, float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				v.getResources().getDisplayMetrics());
	}

	/** Draws text centred on x, shrunk to fit maxWidth. */
	static void drawFitted(Canvas canvas, String text, float x, float baseline, float maxWidth,
			float size, Paint paint) {
		paint.setTextSize(size);
		float w = paint.measureText(text);
		if (w > maxWidth && w > 0)
			paint.setTextSize(size * maxWidth / w);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, baseline, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) dp(this, 300), widthMeasureSpec),
				resolveSize((int) dp(this, 200), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bInited = w > 0 && h > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = dp(this, 11);
		mText.setTextSize(textSize);
		float left = getPaddingLeft() + mText.measureText("100") + dp(this, 6);
		float right = getWidth() - getPaddingRight() - dp(this, 8);
		float top = getPaddingTop() + textSize + dp(this, 6);
		// two lines under each bar for its name, broken after a space or a slash
		float bottom = getHeight() - getPaddingBottom() - textSize * 2.2f - dp(this, 6);
		if (right <= left || bottom <= top)
			return;

		// grid and its scale
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(this, 1));
		mText.setTextAlign(Paint.Align.RIGHT);
		mText.setColor(0xFF777777);
		for (int v = 0; v <= 100; v += 20) {
			float y = bottom - (bottom - top) * v / 100f;
			mPaint.setColor(0xFFDDDDDD);
			canvas.drawLine(left, y, right, y, mPaint);
			canvas.drawText(Integer.toString(v), left - dp(this, 4), y + textSize / 3, mText);
		}
		// axes
		mPaint.setColor(0xFF555555);
		mPaint.setStrokeWidth(dp(this, 1.5f));
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);

		float slot = (right - left) / TRAIT_COLORS.length;
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < TRAIT_COLORS.length; i++) {
			float cx = left + slot * (i + 0.5f);
			mText.setColor(0xFF333333);
			String[] lines = mLabels[i].split("(?<=/)| ");
			for (int l = 0; l < lines.length && l < 2; l++)
				drawFitted(canvas, lines[l], cx, bottom + textSize * (1 + 1.1f * l) + dp(this, 3),
						slot - dp(this, 2), textSize, mText);
			if (mData == null || i >= mData.length)
				continue;
			int score = Math.max(0, Math.min(100, mData[i]));
			float y = bottom - (bottom - top) * score / 100f;
			mPaint.setColor(TRAIT_COLORS[i]);
			canvas.drawRect(cx - slot * 0.28f, y, cx + slot * 0.28f, bottom, mPaint);
			drawFitted(canvas, Integer.toString(mData[i]), cx, y - dp(this, 3), slot, textSize, mText);
		}
	}
}

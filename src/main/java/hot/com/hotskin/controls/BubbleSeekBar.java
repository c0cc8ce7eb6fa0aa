/*
 * Draws a read-only score bar whose only changing state is mShown, the score currently drawn.
 * setProgressWithAnimation drives mShown through a ValueAnimator whose updates invalidate the
 * view. onDraw works out the track, end labels, thumb and bubble from dp sizes on every frame.
 * setDetectType changes only the colour, which comes from ZhuzhuangView's TRAIT_COLORS.
 */
package hot.com.hotskin.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import static hot.com.hotskin.controls.ZhuzhuangView.TRAIT_COLORS;
import static hot.com.hotskin.controls.ZhuzhuangView.dp;

/**
 * Display-only score bar: a 0-100 track filled up to the score in the trait's colour, a thumb at
 * the score and a bubble above it showing the number. The score moves in over about a second.
 */
public class BubbleSeekBar extends View {

	private int mColor = TRAIT_COLORS[0];
	/**
	 * Starts at 0, so the first animation rises from the left end of the track.
	 */
	private float mShown = 0;
	/**
	 * Kept so that a new score can cancel an animation still running.
	 */
	private ValueAnimator mAnimator = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mText.setTextAlign(Paint.Align.CENTER);
	}

	/** Picks the bar colour of detect type 0-5 (skin tone … pores). */
	public void setDetectType(int type) {
		// A type outside the range of TRAIT_COLORS, such as -1, draws the bar grey.
		mColor = type >= 0 && type < TRAIT_COLORS.length ? TRAIT_COLORS[type] : Color.GRAY;
		invalidate();
	}

	/** Moves the bar from where it stands to score (0-100) over about a second. */
	public void setProgressWithAnimation(int score) {
		if (mAnimator != null)
			mAnimator.cancel();
		// Starts from the score now shown rather than the last target, so a call made
		// mid-animation continues from where the bar is. A score of 130 is clamped to 100, and -5
		// to 0.
		mAnimator = ValueAnimator.ofFloat(mShown, Math.max(0, Math.min(100, score)));
		mAnimator.setDuration(1000);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mShown = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers 300dp wide and 64dp plus the vertical padding tall; resolveSize lets an exact
		// spec or a smaller at-most spec win.
		setMeasuredDimension(resolveSize((int) dp(this, 300), widthMeasureSpec),
				resolveSize((int) dp(this, 64) + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = dp(this, 13);
		float small = dp(this, 10);
		float bubbleH = textSize + dp(this, 8);
		float bubbleW = dp(this, 36);
		float thumbR = dp(this, 8);
		// Both ends of the track are inset by half the bubble width (18dp, more than the 8dp thumb
		// radius) plus 2dp. This keeps the bubble inside the padding at a score of 0 or 100.
		float inset = Math.max(bubbleW / 2, thumbR) + dp(this, 2);
		float left = getPaddingLeft() + inset;
		float right = getWidth() - getPaddingRight() - inset;
		// A view too narrow for any track draws nothing.
		if (right <= left)
			return;
		// bubble, pointer, thumb and track from the top; the 0 and 100 marks below the track
		float bubbleTop = getPaddingTop();
		float trackY = bubbleTop + bubbleH + dp(this, 6) + thumbR;
		// Example: with left 20 and right 220, a shown score of 25 puts the thumb at x = 20 + 200
		// * 25 / 100 = 70.
		float x = left + (right - left) * mShown / 100f;

		mPaint.setStyle(Paint.Style.FILL);
		// Round caps make both 6dp track lines reach half their width beyond their end points.
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(dp(this, 6));
		mPaint.setColor(0xFFE0E0E0);
		canvas.drawLine(left, trackY, right, trackY, mPaint);
		mPaint.setColor(mColor);
		canvas.drawLine(left, trackY, x, trackY, mPaint);

		mText.setColor(0xFF777777);
		mText.setTextSize(small);
		canvas.drawText("0", left, trackY + thumbR + small + dp(this, 2), mText);
		canvas.drawText("100", right, trackY + thumbR + small + dp(this, 2), mText);

		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, trackY, thumbR, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(this, 2.5f));
		mPaint.setColor(mColor);
		canvas.drawCircle(x, trackY, thumbR, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mRect.set(x - bubbleW / 2, bubbleTop, x + bubbleW / 2, bubbleTop + bubbleH);
		canvas.drawRoundRect(mRect, dp(this, 6), dp(this, 6), mPaint);
		mPath.reset();
		// The pointer starts 1px above the bubble's bottom, so no gap shows between the two
		// shapes.
		mPath.moveTo(x - dp(this, 5), mRect.bottom - 1);
		mPath.lineTo(x + dp(this, 5), mRect.bottom - 1);
		mPath.lineTo(x, mRect.bottom + dp(this, 6));
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		// Uses a weighted brightness of the bar colour's channels: above 150 out of 255 it picks
		// dark text, otherwise white.
		mText.setColor(0.299f * Color.red(mColor) + 0.587f * Color.green(mColor)
				+ 0.114f * Color.blue(mColor) > 150 ? 0xFF222222 : Color.WHITE);
		mText.setTextSize(textSize);
		mText.setFakeBoldText(true);
		// Putting the baseline textSize / 3 below the bubble's centre roughly centres the digits
		// vertically.
		canvas.drawText(Integer.toString(Math.round(mShown)), x, mRect.centerY() + textSize / 3, mText);
		mText.setFakeBoldText(false);
	}
}

/*
 * Does all positioning in onLayout. The touch handlers only change the requested offset mNextX, or
 * start the Scroller, and then request a layout. Each layout pass drops children that left the
 * row, fills gaps on both sides from the adapter and shifts every child by mCurrentX - mNextX;
 * then mCurrentX becomes mNextX. The children always hold a contiguous run of adapter positions
 * strictly between mLeftViewIndex and mRightViewIndex. A data change or a size change rebuilds the
 * row from position 0 at the old offset.
 */
package hot.com.hotskin.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * An AdapterView that lays its adapter's views out left to right in one row, scrolls it by drag
 * and fling, recycles views that leave the row and reports a tap on a cell as an item click
 * (position = adapter position). A sideways drag keeps the touch from the parent (a pager).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	/** Adapter position just left of the first child. */
	private int mLeftViewIndex = -1;
	/** Adapter position just right of the last child. */
	private int mRightViewIndex = 0;
	/** Scroll offset the children are laid out at. */
	private int mCurrentX = 0;
	/** Scroll offset asked for by a drag or fling. */
	private int mNextX = 0;
	/** Largest scroll offset, known once the last cell has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Left edge of the first child, relative to the left padding. */
	private int mDisplayOffset = 0;
	/**
	 * Set by the observer and consumed by the next onLayout, which rebuilds the row.
	 */
	private boolean mDataChanged = false;
	/**
	 * Views that left the row, handed back to the adapter as convertView for any position, so the
	 * adapter has to rebind every field.
	 */
	private final Queue<View> mRemovedViews = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Rect mRect = new Rect();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Posted, so the next layout pass runs after the current one and a fling advances frame by
	 * frame.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling. Returning true makes the detector receive the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Only a mostly horizontal drag takes the gesture from the parent; a vertical drag
				// can still move the parent.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the last move reversed: a finger moving 10px left gives +10, which
				// raises the offset and shows cells further right.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling stays between offsets 0 and mMaxX. Until the last cell has been laid
				// out, mMaxX is still Integer.MAX_VALUE, and onLayout clamps the offset later.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains((int) e.getX(), (int) e.getY())) {
						// Child i shows adapter position mLeftViewIndex + 1 + i. For example, with
						// mLeftViewIndex 3, child i = 2 is position 6.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		clearRow();
		mRemovedViews.clear();
		mCurrentX = 0;
		mNextX = 0;
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// the row has no selection
	}

	/** Recycles every child and forgets the row's layout (not its scroll offset). */
	private void clearRow() {
		for (int i = 0; i < getChildCount(); i++)
			mRemovedViews.offer(getChildAt(i));
		removeAllViewsInLayout();
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		// The largest offset is unknown again until the last cell is placed.
		mMaxX = Integer.MAX_VALUE;
	}

	private void addAndMeasureChild(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		// addViewInLayout adds the child without requesting another layout during the pass already
		// running.
		addViewInLayout(child, index, params, true);
		int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// wrap_content height: as tall as the first cell
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Measures position 0 in a recycled view when one is queued, then queues the view
			// again so layout can reuse it.
			View child = mAdapter.getView(0, mRemovedViews.poll(), this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					params != null && params.height >= 0
							? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRemovedViews.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// An at-most spec caps the height of the first cell.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		if (mDataChanged || changed) {
			// lay the row out again from the start, then move to the old offset
			int oldX = mCurrentX;
			clearRow();
			mCurrentX = 0;
			// With mCurrentX at 0, dx is minus the old offset, so the fill below adds cells from
			// position 0 up to the old view. mMaxX is then measured against offset 0.
			mNextX = oldX;
			mDataChanged = false;
		}
		// During a fling, the scroller's current position becomes the requested offset.
		if (mScroller.computeScrollOffset())
			mNextX = mScroller.getCurrX();
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is how far the children move: going from offset 100 to 130 gives dx = -30, shifting
		// every child 30px left.
		int dx = mCurrentX - mNextX;
		// Removing first puts the freed views in the queue before fillList asks the adapter for
		// views.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// keep flinging; or step back when the row turned out shorter than the offset asked for
		if (!mScroller.isFinished() || mCurrentX > mMaxX)
			post(mRequestLayout);
	}

	private void fillList(int dx) {
		int edge = getPaddingLeft() + mDisplayOffset;
		View child = getChildAt(getChildCount() - 1);
		// With no children, both ends start from the left padding plus mDisplayOffset.
		fillListRight(child != null ? child.getRight() : edge, dx);
		child = getChildAt(0);
		fillListLeft(child != null ? child.getLeft() : edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		int end = getWidth() - getPaddingRight();
		// Tests the edge as it will be after the pending shift dx, so the cells needed at the new
		// offset exist before positionItems moves them.
		while (rightEdge + dx < end && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// Example: with mCurrentX 0, the content ending at 400 and the last cell's right edge
			// at 650, mMaxX = 250. That offset brings the edge to the right padding.
			if (mRightViewIndex == mAdapter.getCount() - 1)
				mMaxX = Math.max(0, mCurrentX + rightEdge - end);
			mRightViewIndex++;
		}
		// An empty adapter cannot scroll.
		if (mAdapter.getCount() == 0)
			mMaxX = 0;
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > getPaddingLeft() && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Each cell added in front moves the first child's left edge left by that cell's
			// width.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= getPaddingLeft()) {
			// Dropping a leading cell moves mDisplayOffset right by its width, so the next child
			// keeps its place.
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth() - getPaddingRight()) {
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			// The dropped trailing position will be fetched again when the row fills rightward.
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		// Only the first child's left edge is stored; each later child starts where the one before
		// it ends.
		mDisplayOffset += dx;
		int left = getPaddingLeft() + mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// While mMaxX is still Integer.MAX_VALUE, the row reports that it can scroll right.
		return direction < 0 ? mCurrentX > 0 : mCurrentX < mMaxX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's onDown returns true, so the view keeps receiving the whole gesture.
		return mGesture.onTouchEvent(event);
	}
}

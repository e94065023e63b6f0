/*
 * Horizontal AdapterView that lays out its own children. It keeps the data position and the left
 * edge of the first child. On each layout it shifts existing children by a pending scroll
 * distance, recycles children that leave either side, and binds new ones from the adapter to cover
 * the width. Drags add to the pending distance directly. Flings run a Scroller whose movement is
 * folded in on each layout, and a posted requestLayout drives the next frame until the scroller
 * finishes or an end is reached. Data changes rebind all children from the kept position.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：子项从左到右排列，手指左右拖动/甩动滚动，只绑定可见的子项
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 第一个子view对应的数据位置 */
	private int mFirstPosition = 0;
	/** 第一个子view左边缘的x坐标(<=0) */
	private int mFirstLeft = 0;
	/** 待处理的滚动距离，正数表示内容左移 */
	private int mPendingDx = 0;
	/**
	 * Scroller x already applied. Only the difference since the previous layout is added to the
	 * pending distance.
	 */
	private int mLastFlingX = 0;
	private boolean mDataChanged = false;
	/**
	 * Views taken out of layout. They are handed back to the adapter as convertView in FIFO order.
	 */
	private LinkedList<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * onChanged keeps the scroll position, while onInvalidated also resets to the start. Both only
	 * flag the change and request layout; the rebinding happens in onLayout.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
		}
	};

	/**
	 * Each fling frame is a new layout pass; onLayout posts this while the scroller is still
	 * running.
	 */
	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any fling so the finger takes over.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which matches the pending
				// distance sign (positive moves content left).
				mPendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// Velocity is negated so a leftward fling (negative velocityX) gives growing x,
				// moving content left. The bounds are unlimited because fill stops the scroller at
				// either end.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				requestLayout();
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
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at position 0 with no children and no recycled views, since old
		// views may not suit it.
		mFirstPosition = 0;
		mFirstLeft = 0;
		mPendingDx = 0;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// changed is true after a size or position change, and that also forces a full rebind.
		if (mDataChanged || changed) {
			// 数据变化：回收全部子view，从原来的位置重新绑定
			mDataChanged = false;
			recycleAll();
			// If the data shrank below the first position, restart at the beginning.
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				mFirstLeft = 0;
			}
		}
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			mPendingDx += x - mLastFlingX;
			mLastFlingX = x;
		}
		int dx = mPendingDx;
		mPendingDx = 0;
		boolean stopped = fill(count, dx);
		// Reaching an end stops the fling so it does not keep pushing against the edge.
		if (stopped) {
			mScroller.forceFinished(true);
		}
		if (!mScroller.isFinished()) {
			post(mFlingRunnable);
		}
	}

	/** 平移dx后补齐/回收子view；到达两端时返回true */
	private boolean fill(int count, int dx) {
		// Example: width 300 and three 100 px children for positions 0..2 starting at 0. With dx
		// 40 they move to -40..260, none leaves, and position 3 is bound at 260..360.
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		// mFirstLeft moves with the children so it stays the left edge of child 0.
		mFirstLeft -= dx;
		// 回收移出左边的子view
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			View child = getChildAt(0);
			// The first position and left edge advance past the removed child.
			mFirstLeft += child.getWidth();
			mFirstPosition++;
			recycle(child);
		}
		// 回收移出右边的子view
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			recycle(getChildAt(getChildCount() - 1));
		}
		// If every child scrolled past the end, restart at the last item with left 0 so filling
		// has a valid position.
		if (getChildCount() == 0 && mFirstPosition >= count) {
			mFirstPosition = Math.max(count - 1, 0);
			mFirstLeft = 0;
		}
		// 右侧补齐
		int nextRight = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
		int nextPosition = mFirstPosition + getChildCount();
		// Fill continues from the right edge of the last child, or from mFirstLeft when there are
		// no children, until the width is covered or the data runs out.
		while (nextRight < width && nextPosition < count) {
			View child = obtainView(nextPosition, -1);
			// Children are placed at top 0 with their measured height.
			child.layout(nextRight, 0, nextRight + child.getMeasuredWidth(), child.getMeasuredHeight());
			nextRight += child.getMeasuredWidth();
			nextPosition++;
		}
		boolean stopped = false;
		// 最后一项已完全显示：内容不能再左移
		if (nextPosition >= count && nextRight < width && (mFirstPosition > 0 || mFirstLeft < 0)) {
			// Pulls content back only when some of it lies left of the edge; content that fits
			// stays left-aligned. Example: width 300, last right 260, first left -80 gives
			// shift(40) and a first left of -40.
			shift(width - nextRight);
			stopped = true;
		}
		// 左侧补齐
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			// Runs after the right-end shift, because that shift can open a gap on the left that
			// needs earlier items.
			View child = obtainView(mFirstPosition - 1, 0);
			int w = child.getMeasuredWidth();
			child.layout(mFirstLeft - w, 0, mFirstLeft, child.getMeasuredHeight());
			mFirstLeft -= w;
			mFirstPosition--;
		}
		// 第一项左边不能离开左边缘
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			// Final clamp: item 0 stays flush with the left edge.
			shift(-mFirstLeft);
			stopped = true;
		}
		return stopped;
	}

	/**
	 * Moves the children and the stored left edge together so they stay in step.
	 */
	private void shift(int offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
		mFirstLeft += offset;
	}

	/** 取得position的子view(复用回收的view)，测量后加到index处 */
	private View obtainView(int position, int index) {
		// Null when nothing is recycled; the adapter then creates a view.
		View convert = mRecycled.poll();
		View child = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends, so child order matches data order. addViewInLayout
		// avoids requesting another layout from inside onLayout.
		addViewInLayout(child, index, params, true);
		// A positive fixed width is exact, otherwise the width is unbounded. For height, a fixed
		// size is exact, MATCH_PARENT is exactly this view's height, and WRAP_CONTENT is at most
		// that height.
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(),
						params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		mRecycled.offer(child);
	}

	private void recycleAll() {
		while (getChildCount() > 0) {
			recycle(getChildAt(0));
		}
	}
}

/*
 * Expandable list that draws a copy of the current top group's header over its rows. On each
 * layout and scroll it maps the first visible row to a group and child, rebuilds the header from
 * the adapter's group view, and asks the HeaderAdapter whether to hide it, pin it or push it up.
 * dispatchDraw paints it after the rows. dispatchTouchEvent treats a press and release inside it
 * as a click on that group. If the adapter does not implement HeaderAdapter, no header is shown.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组头悬停在顶部的ExpandableListView。
 * 悬停头每次都由适配器的getGroupView按当前组重建，再交给HeaderAdapter.configureHeader。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 适配器实现此接口以控制悬停头 */
	public interface HeaderAdapter {
		/**
		 * Values returned by getHeaderState and matched in configureHeaderView. Any other value
		 * leaves the header's visibility as it was.
		 */
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/** 0 不显示，1 显示，2 被下一组顶上去 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs 0..255: 255 when pinned, lower while the header is pushed up.
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Called with 1 after a header click leaves the group expanded, and with 0 after it
		 * collapses.
		 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private HeaderAdapter mHeaderAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	/** 悬停头当前对应的组 */
	private int mHeaderGroup = -1;
	/**
	 * The down point; a click needs both the down and the up inside the header.
	 */
	private float mDownX, mDownY;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface disables the header. The cached header view is dropped
		// because it came from the old adapter.
		mHeaderAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
		mHeaderView = null;
		mHeaderVisible = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is measured to the list's exact width with an unbounded height.
		if (mHeaderView != null) {
			measureHeader();
		}
	}

	private void measureHeader() {
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Expand, collapse and data changes can move rows without a scroll callback, so the header
		// is refreshed here too.
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it covers them. It is not a real child, so drawChild is
			// called directly.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 按第一个可见项更新悬停头的内容和位置 */
	private void configureHeaderView(int firstVisiblePosition) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// Packed group/child position; the child is -1 when the row is the group itself.
		long packed = getExpandableListPosition(firstVisiblePosition);
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// group < 0 covers rows that map to no group, such as a null packed position.
		if (mHeaderAdapter == null || adapter == null || group < 0 || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// The old header is passed as convertView so the adapter can reuse it, since this runs on
		// every scroll callback.
		mHeaderView = adapter.getGroupView(group, isGroupExpanded(group), mHeaderView, this);
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		// Measured first to read its natural height for the push-up offset. configureHeader may
		// change the content, so the header is measured again before layout.
		measureHeader();
		mHeaderGroup = group;
		int headerHeight = mHeaderView.getMeasuredHeight();
		switch (mHeaderAdapter.getHeaderState(group, child)) {
		case HeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			mHeaderAdapter.configureHeader(mHeaderView, group, child, 255);
			measureHeader();
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), headerHeight);
			mHeaderVisible = true;
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// 组的最后一项滚出时，悬停头随之上移并变淡
			int bottom = getChildAt(0).getBottom();
			int y = 0;
			int alpha = 255;
			// Example: header height 60 and first row bottom 45 give y = -15 and alpha = 255*45/60
			// = 191.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			mHeaderAdapter.configureHeader(mHeaderView, group, child, alpha);
			measureHeader();
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
			mHeaderVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderVisible) {
			switch (ev.getAction()) {
			// A down inside the header is consumed so the rows beneath do not react to it.
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				if (inHeader(mDownX, mDownY)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The stored down point is checked too, so a drag that ends inside but started
				// outside is not a click. Moves and other actions go to the list.
				if (inHeader(mDownX, mDownY) && inHeader(ev.getX(), ev.getY())) {
					onHeaderClick();
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Edges are inclusive, in the list's own coordinates.
	 */
	private boolean inHeader(float x, float y) {
		return x >= mHeaderView.getLeft() && x <= mHeaderView.getRight()
				&& y >= mHeaderView.getTop() && y <= mHeaderView.getBottom();
	}

	/** 点击悬停头等同点击该组(交给组点击监听处理展开/收起) */
	private void onHeaderClick() {
		int group = mHeaderGroup;
		// Converts the group to its flat row so performItemClick runs the list's normal
		// group-click handling.
		int flatPosition = getFlatListPosition(getPackedPositionForGroup(group));
		performItemClick(mHeaderView, flatPosition, getExpandableListAdapter().getGroupId(group));
		// Read after the click, so it reflects the group's new state.
		boolean expanded = isGroupExpanded(group);
		mHeaderAdapter.setGroupClickStatus(group, expanded ? 1 : 0);
		if (!expanded) {
			// 收起后把该组移到顶部
			setSelectedGroup(group);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll frame reconfigures the header.
		configureHeaderView(firstVisibleItem);
	}
}

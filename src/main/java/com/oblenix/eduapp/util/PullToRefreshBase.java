/*
 * Stacks a status TextView, the list built by the subclass and a second status TextView in a
 * vertical layout; both status views start at zero height. onInterceptTouchEvent watches each
 * gesture and claims it once the finger moves past the touch slop while the list is scrolled to
 * its top or bottom. onTouchEvent then grows the matching status view to half the drag distance
 * and, on release beyond refreshHeight, calls the listener. Nothing new is intercepted while a
 * refresh runs or while no listener is set, and onRefreshComplete must be called to reset both
 * views.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.util.revise.DensityUtil;

/**
 * 下拉刷新/上拉加载容器：头部提示、可刷新的列表、底部提示。列表在顶部时下拉、在底部时上拉，
 * 拉过一定距离松手即回调 onRefresh（下拉为 "PULL_TO_REFRESH"，上拉为 "PULL_UP_TO_REFRESH"），
 * 直到 onRefreshComplete 才收起。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public static final String PULL_TO_REFRESH = "PULL_TO_REFRESH";
	public static final String PULL_UP_TO_REFRESH = "PULL_UP_TO_REFRESH";

	public interface OnRefreshListener {
		void onRefresh(String mode);
	}

	private T refreshableView;
	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener onRefreshListener;
	private final int touchSlop;
	/**
	 * Holds 50 dp in pixels, for example 100 px at density 2. The displayed drag must reach this
	 * height to trigger a refresh.
	 */
	private final int refreshHeight;

	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; onTouchEvent measures the drag from
	 * it.
	 */
	private float downY;
	/** 当前拖动方向，null 表示未在拖动 */
	private String pullMode;
	private boolean isRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = DensityUtil.dip2px(context, 50);
		headerView = createStatusView(context);
		footerView = createStatusView(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView);
		// Zero height with weight 1 lets the list take all the space that the two status views
		// leave.
		addView(refreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView);
	}

	/** 由子类生成被包裹的列表 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 数据加载完后收起头部/底部 */
	public void onRefreshComplete() {
		isRefreshing = false;
		setStatusHeight(headerView, 0);
		setStatusHeight(footerView, 0);
	}

	private TextView createStatusView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	private void setStatusHeight(View view, int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	// 第一项完全可见
	private boolean isReadyForPullDown() {
		Adapter adapter = refreshableView.getAdapter();
		// An empty list, or one with no adapter, counts as being at the top. The same rule in
		// isReadyForPullUp makes such a list pullable in both directions.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		return refreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= refreshableView.getPaddingTop();
	}

	// 最后一项完全可见
	private boolean isReadyForPullUp() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
				&& last.getBottom() <= refreshableView.getHeight()
						- refreshableView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshing || onRefreshListener == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullDown()) {
				pullMode = PULL_TO_REFRESH;
			} else if (dy < -touchSlop && isReadyForPullUp()) {
				pullMode = PULL_UP_TO_REFRESH;
			}
			break;
		}
		// Returning true hands this event and the later events of the gesture to onTouchEvent
		// instead of to the list.
		return pullMode != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullMode == null) {
			return super.onTouchEvent(ev);
		}
		// 拉动距离减半显示
		int distance = (int) Math.abs(ev.getY() - downY) / 2;
		boolean isDown = PULL_TO_REFRESH.equals(pullMode);
		TextView statusView = isDown ? headerView : footerView;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setStatusHeight(statusView, distance);
			// With refreshHeight at 100 px, a 150 px drag shows 75 px and the pull hint, while a
			// 220 px drag shows 110 px and the release hint.
			if (distance >= refreshHeight) {
				statusView.setText(isDown ? "松开刷新" : "松开加载");
			} else {
				statusView.setText(isDown ? "下拉刷新" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// pullMode is cleared before the listener runs, so the next gesture starts fresh. Only
			// an ACTION_UP past the threshold refreshes; a cancel always collapses the view.
			String mode = pullMode;
			pullMode = null;
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= refreshHeight) {
				isRefreshing = true;
				setStatusHeight(statusView, refreshHeight);
				statusView.setText("正在加载...");
				onRefreshListener.onRefresh(mode);
			} else {
				setStatusHeight(statusView, 0);
			}
			break;
		}
		return true;
	}
}

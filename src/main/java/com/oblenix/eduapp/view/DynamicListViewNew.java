/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer, both StatusView
 * instances hidden by negative padding equal to their measured height. onScroll marks whether the
 * list sits at its top or bottom edge in itemFlag. onTouchEvent records a start Y at that edge,
 * turns the drag distance into padding and a normal/willrefresh status, and on release calls
 * doRefresh or doMore. Those call the listener: a true return finishes at once, while false leaves
 * the view spinning until the caller invokes doneRefresh or doneMore. Scroll-state changes go to
 * an optional callback and, once setContext is called, out as broadcasts.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.revise.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicListViewNew extends ListView implements
        AbsListView.OnScrollListener {
    private static final String TAG = "DynamicListView";

    /**
     * Edge markers for itemFlag: FIRST means the top row is visible, LAST means the end is
     * visible, and NONE means neither; a pull acts only on the view at the marked edge.
     */
    private final static int ITEM_FLAG_NONE = 0;
    private final static int ITEM_FLAG_FIRST = 1;
    private final static int ITEM_FLAG_LAST = -1;

    private int itemFlag = ITEM_FLAG_LAST;

    /**
     * True while a pull gesture has a recorded start Y in downY.
     */
    private boolean isRecorded = false;

    private int downY = -1;

    private StatusView refreshView;
    private StatusView moreView;
    /**
     * Pull-down distance, in header heights, needed to arm a refresh; with a header 100 px high,
     * offY must reach 150.
     */
    private final float minTimesToRefresh = 1.5f;
    /**
     * Applied after the pull-up is damped by 3: with a footer 100 px high, a raw offY of -300
     * gives -100, which arms loading.
     */
    private final float minTimesToMore = 1.0f;
    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;
    /**
     * Formats month-day and time for the header's last-update label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    private String oldTime = null;
    private String nowTime = null;

    /**
     * When true, reaching the end triggers doMore from onScroll without any pull gesture.
     */
    private boolean doMoreWhenBottom = false;
    /**
     * Lets a pull-up start when the last row is visible even though itemFlag is not LAST.
     */
    private boolean isCanShowDoMore = false;// 是否在onScroll被处理
    private String continueDropDownStr = "继续下拉刷新数据";
    private String releaseFingerToRefreshStr = "松开之后刷新数据";
    ;
    private String pullUpStr = "继续上拉加载数据";
    private String releaseFingerToMoreStr = "松开之后加载数据";
    private boolean isCanDoMore = true;
    private boolean isCanDoRefresh = true;
    View bottomView;//底部ListView
    TextView loadFinish;// 没有更多加载内容TextView

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Fed only the touches that land on position 1, the first row after the header.
     */
    private GestureDetector gestureDetector;

    public DynamicListViewNew(Context context) {
        super(context);
        initThis(context);
    }

    public DynamicListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public DynamicListViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    public void setOldTime(String time) {
        this.oldTime = time;
    }

    /**
     * Sets oldTime to now, so the next doneRefresh labels the update with this moment.
     */
    public void setNowTime() {
        nowTime = sdf.format(new Date());
        oldTime = nowTime;
    }

    /**
     * The header receives this text only at the next doneRefresh, because initThis has already
     * pushed the earlier strings.
     */
    public void setContinueDropDown(String str) {
        continueDropDownStr = str;
    }

    public void setReleaseFingerToRefreshStr(String str) {
        releaseFingerToRefreshStr = str;
    }

    /**
     * Builds both status views, adds them as non-selectable header and footer, and ends with
     * doneRefresh and doneMore so that both start collapsed by negative padding.
     */
    private void initThis(Context context) {
        refreshView = new StatusView(context);
        moreView = new StatusView(context);
        oldTime = sdf.format(new Date());
        refreshView.setStatusStrings(continueDropDownStr, releaseFingerToRefreshStr,
                "最近更新：" + oldTime, "刷新完毕");
        moreView.setStatusStrings(pullUpStr, releaseFingerToMoreStr, "正在加载数据", "加载完毕");

        //listView底部无更多数据View
        bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_view_of_dynamic_listview, null);
        loadFinish = (TextView) bottomView.findViewById(R.id.loadFinish);

        // The header is added before any data, so it is position 0 and rows start at 1.
        addHeaderView(refreshView, null, false);
        addFooterView(moreView, null, false);
        setOnScrollListener(this);
        doneRefresh();
        doneMore();
    }

    //移除下方正在加载数据View
    public void removeFooterView() {
        moreView.setVisibility(View.GONE);
    }

    //移除上方正在刷新数据View
    public void removeHeadView() {
        refreshView.setVisibility(View.GONE);
    }

    //显示"没有更多数据"View
    public void showBottomView() {
        // Removing first keeps bottomView from being added as a footer twice.
        hideBottomView();
        addFooterView(bottomView, null, false);
    }

    //隐藏"没有更多数据"View
    public void hideBottomView() {
        removeFooterView(bottomView);
    }

    //添加"没有更多数据"View并将其隐藏
    public void showHideBottomView() {
        hideBottomView();
        addFooterView(bottomView, null, false);
        bottomView.setVisibility(GONE);
    }

    public DynamicListViewListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setOnRefreshListener(DynamicListViewListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public DynamicListViewListener getOnMoreListener() {
        return onMoreListener;
    }

    public void setOnMoreListener(DynamicListViewListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public boolean isDoMoreWhenBottom() {
        return doMoreWhenBottom;
    }

    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    /**
     * Separate from the View's own context; while it is null, no scroll broadcasts are sent.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Example: with 20 entries in total counting header and footer, a first visible of 15 and 5
     * visible gives 20, so the flag becomes LAST.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            itemFlag = ITEM_FLAG_FIRST;
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            itemFlag = ITEM_FLAG_LAST;
            // Auto-loading is skipped while the footer is already refreshing, which stops repeated
            // onScroll calls from firing doMore again mid-load.
            if (doMoreWhenBottom && onMoreListener != null
                    && moreView.getRefreshStatus() != RefreshStatus.refreshing) {
                doMore();
            }
        } else {
            itemFlag = ITEM_FLAG_NONE;
        }
    }

    /**
     * Passing false leaves the flag unchanged.
     */
    public void setItemFlagLast(boolean isLast) {
        if (isLast) {
            itemFlag = ITEM_FLAG_LAST;
        }
    }

    /**
     * Touch scroll and fling send the same LISTVIEW_GO_SCROLL broadcast; only the callback tells
     * them apart.
     */
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (scrollStateChangedCallBack != null) {
                    scrollStateChangedCallBack.idle();
                }

                if (context != null) {
                    context.sendBroadcast(new Intent(Constant.LISTVIEW_STOP_SCROLL));//listview停止滚动
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (scrollStateChangedCallBack != null) {
                    scrollStateChangedCallBack.touchScroll();
                }

                if (context != null) {
                    context.sendBroadcast(new Intent(Constant.LISTVIEW_GO_SCROLL));//listview正在滚动
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                if (scrollStateChangedCallBack != null) {
                    scrollStateChangedCallBack.fling();
                }

                if (context != null) {
                    context.sendBroadcast(new Intent(Constant.LISTVIEW_GO_SCROLL));//正在执行fling动画
                }
                break;
        }
    }

    private ScrollStateChangedCallBack scrollStateChangedCallBack;

    public void setScrollStateChangedCallBack(ScrollStateChangedCallBack scrollStateChangedCallBack) {
        this.scrollStateChangedCallBack = scrollStateChangedCallBack;
    }

    public interface ScrollStateChangedCallBack {
        void idle();

        void touchScroll();

        void fling();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        int position = pointToPosition(x, y);

        if (gestureDetector != null && position == 1) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // && binds tighter than ||, so this reads: not recorded and ((at top, with a
                // refresh listener and the header normal) or (at bottom, with a more listener and
                // the footer normal)).
                if (isRecorded == false
                        && (itemFlag == ITEM_FLAG_FIRST
                        && onRefreshListener != null && refreshView
                        .getRefreshStatus() == RefreshStatus.normal || itemFlag == ITEM_FLAG_LAST
                        && onMoreListener != null && moreView
                        .getRefreshStatus() == RefreshStatus.normal)) {
                    downY = (int) ev.getY(0);
                    isRecorded = true;
                }
                break;
            // Releasing an armed header starts the refresh; an unarmed header snaps back to
            // hidden. The footer is handled the same way but also needs isCanDoMore.
            case MotionEvent.ACTION_UP:
                isRecorded = false;
                if (onRefreshListener != null
                        && refreshView.getRefreshStatus() == RefreshStatus.willrefresh) {
                    doRefresh();
                } else if (refreshView.getRefreshStatus() == RefreshStatus.normal) {
                    refreshView.setPadding(0, refreshView.height * (-1), 0, 0);
                }

                if (isCanDoMore && onMoreListener != null
                        && moreView.getRefreshStatus() == RefreshStatus.willrefresh) {
                    doMore();
                } else if (moreView.getRefreshStatus() == RefreshStatus.normal) {
                    moreView.setPadding(0, 0, 0, moreView.height * (-1));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pull and hides any status view that is not busy.
                isRecorded = false;
                if (refreshView.getRefreshStatus() == RefreshStatus.willrefresh
                        || refreshView.getRefreshStatus() == RefreshStatus.normal) {
                    refreshView.setRefreshStatus(RefreshStatus.normal);
                    refreshView.setPadding(0, refreshView.height * (-1), 0, 0);
                }
                if (moreView.getRefreshStatus() == RefreshStatus.willrefresh
                        || moreView.getRefreshStatus() == RefreshStatus.normal) {
                    moreView.setRefreshStatus(RefreshStatus.normal);
                    moreView.setPadding(0, 0, 0, moreView.height * (-1));
                }
                break;
            // If the list reaches an edge in the middle of a gesture, the start Y is taken from
            // this move event instead of from ACTION_DOWN.
            case MotionEvent.ACTION_MOVE:
                if (isRecorded == false
                        && (itemFlag == ITEM_FLAG_FIRST
                        && onRefreshListener != null && refreshView
                        .getRefreshStatus() == RefreshStatus.normal || itemFlag == ITEM_FLAG_LAST
                        && onMoreListener != null && moreView
                        .getRefreshStatus() == RefreshStatus.normal)) {
                    downY = (int) ev.getY(0);
                    isRecorded = true;
                } else {
                    // 定义需要移动的距离
                    if (isRecorded) {
                        int nowY = (int) ev.getY(0);
                        int offY = nowY - downY;

                        // Downward drag at the top: offY is positive.
                        if (offY > 0 && itemFlag == ITEM_FLAG_FIRST
                                && isCanDoRefresh) {
                            // Keeps the header pinned in view while it is dragged open.
                            setSelection(0);
                            // 顯示refreshView
                            if (offY >= minTimesToRefresh * refreshView.height) {
                                refreshView
                                        .setRefreshStatus(RefreshStatus.willrefresh);
                            } else {
                                refreshView.setRefreshStatus(RefreshStatus.normal);
                            }
                            // Half of the drag beyond the header height becomes top padding: with
                            // a height of 100, offY 60 gives -20 (still partly hidden) and offY
                            // 150 gives 25.
                            refreshView.setPadding(0,
                                    ((refreshView.height - offY) * (-1) / 2), 0, 0);
                        } else if (isCanDoMore
                                && (itemFlag == ITEM_FLAG_LAST || getLastVisiblePosition() == getCount() - 1 && isCanShowDoMore)) {
                            setSelection(getCount());
                            int moreOffY = offY / 3;
                            if (moreOffY <= minTimesToMore * (-1.0) * moreView.height) {
                                moreView.setRefreshStatus(RefreshStatus.willrefresh);
                            } else {
                                moreView.setRefreshStatus(RefreshStatus.normal);
                            }
                            // The footer grows only after more than 50 px of upward drag; with a
                            // height of 100 and offY of -300, the bottom padding is 200/3 = 66.
                            if (((-1) * offY) > 50) {
                                moreView.setPadding(0, 0, 0,
                                        ((moreView.height + offY) * (-1))
                                                / 3);
                            }

                        }
                    }
                }
                break;
        }

        // Always passes the event to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    public void setIsCanDoMore(boolean isCanDoMore) {
        this.isCanDoMore = isCanDoMore;
    }

    public void setIsCanShowDoMore(boolean isCanShowDoMore) {
        this.isCanShowDoMore = isCanShowDoMore;
    }

    public void setIsCanDoRefresh(boolean isCanDoRefresh) {
        this.isCanDoRefresh = isCanDoRefresh;
    }

    /**
     * Precondition: onRefreshListener must be set. A false return leaves the header in refreshing
     * until doneRefresh is called.
     */
    public void doRefresh() {
        refreshView.setRefreshStatus(RefreshStatus.refreshing);
        refreshView.setPadding(0, 10, 0, 20);
        if (onRefreshListener.onRefreshOrMore(this, true)) {
            doneRefresh();
        }
    }

    public void doMore() {
        moreView.setRefreshStatus(RefreshStatus.refreshing);
        moreView.setPadding(0, 20, 0, 10);
        if (onMoreListener.onRefreshOrMore(this, false)) {
            doneMore();
        }
    }

    /**
     * The label takes oldTime before oldTime moves to now, so it shows the previous completion
     * time (or the setOldTime/setNowTime value), not this one.
     */
    public void doneRefresh() {
        nowTime = sdf.format(new Date());
        refreshView.setStatusStrings(continueDropDownStr, releaseFingerToRefreshStr,
                "最近更新：" + oldTime, "刷新完毕");
        refreshView.invalidate();
        oldTime = nowTime;
        refreshView.setRefreshStatus(RefreshStatus.normal);
        refreshView.setPadding(0, refreshView.height * (-1), 0, 0);
    }

    /**
     * Clearing itemFlag means a new pull-up needs onScroll to mark the bottom again.
     */
    public void doneMore() {
        itemFlag = ITEM_FLAG_NONE;
        moreView.setRefreshStatus(RefreshStatus.normal);
        moreView.setPadding(0, 0, 0, moreView.height * (-1));
    }

    public RefreshStatus getRefreshStatus() {
        return refreshView.getRefreshStatus();
    }

    public RefreshStatus getMoreStatus() {
        return moreView.getRefreshStatus();
    }

    /**
     * Header or footer content whose height, measured once at construction, drives the hiding
     * padding and the pull thresholds.
     */
    public class StatusView extends LinearLayout {
        private ProgressBar progressBar = null;
        private ImageView mLoadingImg = null;
        private TextView textView = null;
        private ImageView imageView = null;
        public int height;
        public int width;
        private AnimationDrawable animationDrawable;
        /**
         * Starts as none so that setting normal in initThis counts as a change and sets the text.
         */
        private RefreshStatus refreshStatus = RefreshStatus.none;
        private String normalString = "下拉刷新";
        private String willrefreshString = "松开刷新";
        private String refreshingString = "正在刷新";
        private String refreshOKString = "正在刷新";

        public StatusView(Context context) {
            super(context);
            initThis(context);
        }

        public StatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initThis(context);
        }

        private void initThis(Context context) {

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);

            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new LayoutParams(30, 30));
            textView = new TextView(context);
            textView.setPadding(5, 10, 0, 20);
            textView.setTextColor(getResources().getColor(R.color.darkgray));

            mLoadingImg = new ImageView(context);
            mLoadingImg.setImageResource(R.drawable.pulldown_loading_animation);
            mLoadingImg.setLayoutParams(new LayoutParams(
                    DensityUtil.dip2px(context, 48),
                    DensityUtil.dip2px(context, 48)));
            animationDrawable = (AnimationDrawable) mLoadingImg.getDrawable();
            linearLayout.addView(mLoadingImg);
            linearLayout.addView(textView);
            addView(linearLayout);
            // An UNSPECIFIED measure yields the natural size before the view is attached, which
            // fills height and width.
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(w, h);
            height = getMeasuredHeight();
            width = getMeasuredWidth();

            setRefreshStatus(RefreshStatus.normal);
        }

        public RefreshStatus getRefreshStatus() {
            return refreshStatus;
        }

        /**
         * Acts only on a real change; the animation starts on every change, and
         * refreshStatusString stops it for normal, so it runs in the other states.
         */
        public void setRefreshStatus(RefreshStatus refreshStatus) {
            if (this.refreshStatus != refreshStatus) {
                this.refreshStatus = refreshStatus;
                animationDrawable.start();

                if (refreshStatus == RefreshStatus.refreshing) {
                }

                refreshStatusString();
                invalidate();
            }
        }

        private void refreshStatusString() {
            switch (refreshStatus) {
                case normal:
                    textView.setText(normalString);
                    animationDrawable.stop();
                    break;
                case willrefresh:
                    textView.setText(willrefreshString);
                    break;
                case refreshing:
                    textView.setText(refreshingString);
                    break;
                case refreshok:
                    textView.setText(refreshOKString);
                    break;
            }
        }

        /**
         * Reapplies the current state's text at once, so new strings show without a status change.
         */
        public void setStatusStrings(String normalString,
                                     String willrefreshString, String refreshingString,
                                     String refreshOkString) {
            this.normalString = normalString;
            this.willrefreshString = willrefreshString;
            this.refreshingString = refreshingString;
            this.refreshOKString = refreshOkString;
            refreshStatusString();
        }
    }

    /**
     * Returning true means the work finished within the call; false means the caller will later
     * call doneRefresh or doneMore.
     */
    public interface DynamicListViewListener {
        public boolean onRefreshOrMore(DynamicListViewNew listView,
                                       boolean isRefresh);
    }

    // 刷新状态
    enum RefreshStatus {
        /**
         * none holds only until StatusView's initThis sets normal.
         */
        none, normal, willrefresh, refreshing, refreshok
    }

}

/*
 * Attaches a global layout listener to the first child of the activity's content frame. On each
 * layout where the bottom of the visible window has changed, it sets that child's height to the
 * visible bottom or back to MATCH_PARENT. The listener keeps the instance alive, so assistActivity
 * is needed once per activity, after the content view is set, since getChildAt(0) must return it.
 */
package com.oblenix.eduapp.util.revise;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 透明状态栏（全屏）下 adjustResize 不生效：软键盘弹出时手动把内容区高度缩到可见区域
 */
public class AndroidBug5497Workaround {

	private View mChildOfContent;
	private FrameLayout.LayoutParams frameLayoutParams;
	/**
	 * Starts at 0, so the first layout pass always runs the resize check.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int heightSansKeyboard = mChildOfContent.getRootView().getHeight();
			// 被遮住的部分超过屏幕1/4视为软键盘弹出
			if (heightSansKeyboard - usableHeightNow > heightSansKeyboard / 4) {
				frameLayoutParams.height = usableHeightNow;
			} else {
				frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	// 可见区域高度（全屏时包含状态栏）
	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}
}

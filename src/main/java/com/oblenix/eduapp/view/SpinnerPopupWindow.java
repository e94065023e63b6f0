/*
 * Wraps a PopupWindow that is built anew on each showWindow call from the given content view. It
 * is sized to the title bar's width and to the screen height left below the anchor, minus the tab
 * bar. popupWindowDismiss closes the most recent popup if it is still showing.
 */
package com.oblenix.eduapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉选择弹窗：显示在下拉按钮正下方，铺到底部标签栏之上
 */
public class SpinnerPopupWindow {
	private PopupWindow popupWindow;
	private View contentView;
	private Activity activity;

	public SpinnerPopupWindow(View contentView, Activity activity) {
		this.contentView = contentView;
		this.activity = activity;
	}

	/**
	 * @param anchor    下拉按钮，弹窗显示在其下方
	 * @param tabWidget 底部标签栏，可为null；弹窗不盖住它
	 * @param titleBar  标题栏，弹窗与其同宽
	 */
	public void showWindow(View anchor, View tabWidget, View titleBar) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Uses screen height from the display metrics. Example: screen 1920 px, anchor top 400,
		// anchor height 100 and tab bar 150 give 1270 px.
		int height = activity.getResources().getDisplayMetrics().heightPixels
				- location[1] - anchor.getHeight();
		if (tabWidget != null) {
			height -= tabWidget.getHeight();
		}
		// If no room remains, the popup falls back to wrapping its content.
		if (height <= 0) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// A zero width means the title bar is not laid out yet; the popup then uses MATCH_PARENT.
		int width = titleBar.getWidth() > 0 ? titleBar.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
		// The field is replaced on each call, so dismissal acts on the newest popup.
		popupWindow = new PopupWindow(contentView, width, height);
		// 有背景时点击外部或返回键可关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor);
	}

	/** 关闭弹窗 */
	public void popupWindowDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}

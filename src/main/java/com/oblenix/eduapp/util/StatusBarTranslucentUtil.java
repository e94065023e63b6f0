/*
 * Places a title bar below a transparent status bar on API 19 and above. The SystemBarTint library
 * tints the bar and reports its height. setTitleBarToStatusBar first calls hideTranslucentStatus,
 * which sets the window's translucent-status flag, and then moves the view down by the status bar
 * height.
 */
package com.oblenix.eduapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarTranslucentUtil {

	public static void setTitleBarToStatusBar(Context context, View titleBarView) {
		// Below API 19 nothing changes. The context must be an Activity and the view's layout
		// params must be LinearLayout params, or the casts throw ClassCastException.
		if (Build.VERSION.SDK_INT >= 19) {
			hideTranslucentStatus(context);
			SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 设置透明的状态栏颜色
			tintManager.setStatusBarTintColor(Color.parseColor("#00FFFFFF"));
			// 获取config对象
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBarView
					.getLayoutParams();
			// 按系统通知栏的高度下移标题栏
			layoutParams.setMargins(0, config.getStatusBarHeight(), 0, 0);
			// setMargins also set the left, right and bottom margins to 0, not only the top.
			titleBarView.setLayoutParams(layoutParams);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void hideTranslucentStatus(Context context){
        boolean mIsTranslucentEnabled = true;
        Window win = ((Activity) context).getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The local is fixed at true, so this method always adds FLAG_TRANSLUCENT_STATUS to the
        // window flags.
        if (mIsTranslucentEnabled) {
        	winParams.flags |= bits;
        } else {
        	winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}

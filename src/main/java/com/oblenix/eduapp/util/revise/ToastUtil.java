/*
 * Forwards toasts and the leave-confirmation dialog to util.ToastUtil, and adds two dialogs built
 * with DialogUtil.Builder. The context-free showToast uses BaseApplication's context and relies on
 * the main-thread posting in util.ToastUtil when it is called from a background thread. backDialog
 * calls showBackDialog of that class directly.
 */
package com.oblenix.eduapp.util.revise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.util.DialogUtil;

//提示工具，Toast 与离开确认同 util.ToastUtil
public class ToastUtil {

	/** 无 context 的 Toast，用应用 context，可在子线程中调用 */
	public static void showToast(String msg) {
		com.oblenix.eduapp.util.ToastUtil.showToast(BaseApplication.getContext(), msg);
	}

	public static void showToast(Context context, String msg) {
		com.oblenix.eduapp.util.ToastUtil.showToast(context, msg);
	}

	public static void showBackDialog(Context context, Activity activity) {
		com.oblenix.eduapp.util.ToastUtil.showBackDialog(context, activity);
	}

	public static void backDialog(Context context, Activity activity) {
		com.oblenix.eduapp.util.ToastUtil.showBackDialog(context, activity);
	}

	/** 确认对话框：确定执行 listener，取消关闭 */
	public static void showDialogRevise(Context context, String msg,
			DialogInterface.OnClickListener listener) {
		// The listener goes to the confirm button unchanged, and the cancel button gets null.
		new DialogUtil.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null)
				.create().show();
	}

	/** 只有一个按钮的提示框，点击关闭 */
	public static void showDialogReviseNoNegative(Context context, String msg, String buttonText) {
		new DialogUtil.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton(buttonText, null).create().show();
	}
}

/*
 * Shows toasts from any thread and builds confirmation dialogs through DialogUtil.Builder.
 * showToast shows the toast directly on the main thread and otherwise posts it to a shared
 * main-looper Handler. backDialog is an alias for showBackDialog.
 */
package com.oblenix.eduapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

//提示工具：Toast 与确认对话框
public class ToastUtil {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Toast提示，子线程中调用时转到主线程显示 */
	public static void showToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// Comparing loopers detects the main thread. A toast from a background caller is queued
		// and shows later, after showToast has already returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mainHandler.post(show);
		}
	}

	/** 离开编辑页确认：确定后关闭 activity */
	public static void showBackDialog(Context context, final Activity activity) {
		new DialogUtil.Builder(context).setTitle("提示")
				.setMessage("已填写的内容将丢失,确定离开吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the activity finishes and the
						// entered content is discarded.
						activity.finish();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public static void backDialog(Context context, Activity activity) {
		showBackDialog(context, activity);
	}

	/**
	 * 确认对话框：确定后在新线程中执行 runnable（网络请求）；取消时清除 view 的选中背景色
	 */
	public static void showDialog(Context context, String msg, final Runnable runnable,
			final View view) {
		new DialogUtil.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The runnable runs on a new thread, so it must not touch views directly,
						// and each confirm starts another thread.
						new Thread(runnable).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (view != null) {
							// Zero is a fully transparent color, which clears the highlight set on
							// the chosen item.
							view.setBackgroundColor(0);
						}
					}
				}).create().show();
	}

	/** 说明对话框（规则等）：内容取自字符串资源，一个按钮关闭 */
	public static void showDialog(Context context, String title, int msgId, String buttonText) {
		new DialogUtil.Builder(context).setTitle(title).setMessage(msgId)
				.setPositiveButton(buttonText, null).create().show();
	}
}

/*
 * Wraps one AlertDialog used as a loading indicator with an optional message, shown and hidden
 * through its two methods.
 */
package com.oblenix.eduapp.util.revise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

public class ProgressUtil {

	private Dialog mDialog;

	/**
	 * Outside touches do not close the dialog, so only progressDismiss() or the back key does.
	 */
	public ProgressUtil(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示进度
	 */
	public void progressShow(String msg) {
		// show() comes first because an AlertDialog installs its own content when first shown,
		// which would replace a layout set earlier; the layout is re-inflated on each call, so a
		// null or empty msg shows its default text.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		TextView msgText = (TextView) mDialog.findViewById(R.id.loading_process_dialog_text);
		if (msg != null && msg.length() > 0) {
			msgText.setText(msg);
			msgText.invalidate();
		}
	}
	
	/**
	 * 去掉进度条
	 */
	public void progressDismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}

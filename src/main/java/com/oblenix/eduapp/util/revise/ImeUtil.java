/*
 * Forwards to SoftKeyboardUtil.hideSoftKeyboard with the same view.
 */
package com.oblenix.eduapp.util.revise;

import android.view.View;

/**
 * 输入法操作，同 SoftKeyboardUtil
 */
public class ImeUtil {

	/** 隐藏软键盘 */
	public static void hideSoftKeyboard(View v) {
		SoftKeyboardUtil.hideSoftKeyboard(v);
	}
}

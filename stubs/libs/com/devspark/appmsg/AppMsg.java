// Stand-in for the AppMsg in-activity message library (only the members the app calls; the app never shows one).
package com.devspark.appmsg;

import android.app.Activity;

public class AppMsg {
	public static final Style STYLE_ALERT = new Style();
	public static final Style STYLE_CONFIRM = new Style();
	public static final Style STYLE_INFO = new Style();

	private AppMsg() {
	}

	/** 调用方从不 show()，只建对象 */
	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		return new AppMsg();
	}

	public void setPriority(int priority) {
	}

	public static class Style {
	}
}

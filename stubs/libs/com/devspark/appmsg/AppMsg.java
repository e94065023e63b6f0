// Stand-in for the AppMsg in-activity message library (only the members the app calls; show() puts the text up as a toast).
package com.devspark.appmsg;

import android.app.Activity;
import android.widget.Toast;

public class AppMsg {
	public static final Style STYLE_ALERT = new Style();
	public static final Style STYLE_CONFIRM = new Style();
	public static final Style STYLE_INFO = new Style();

	private final Activity context;
	private final CharSequence text;

	private AppMsg(Activity context, CharSequence text) {
		this.context = context;
		this.text = text;
	}

	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		return new AppMsg(context, text);
	}

	public void show() {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void setPriority(int priority) {
	}

	public static class Style {
	}
}

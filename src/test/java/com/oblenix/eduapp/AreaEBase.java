package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblenix.eduapp.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area E tests: screens started from their intent, list rows, the app's dialogs. */
public abstract class AreaEBase {

	/** Starts a screen as its caller would, with extras as name/value pairs. */
	static <T extends Activity> T open(Class<T> c, Object... extras) {
		return build(c, extras).get();
	}

	/** The same, keeping the controller (for pause, resume, destroy). */
	static <T extends Activity> ActivityController<T> build(Class<T> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k + 1 < extras.length; k += 2) {
			if (extras[k + 1] instanceof java.io.Serializable && !(extras[k + 1] instanceof String)) {
				i.putExtra((String) extras[k], (java.io.Serializable) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			}
		}
		return Robolectric.buildActivity(c, i).setup();
	}

	/** The stand-in's record (JSON text) whose key holds the value, or null; the store lives outside the sandbox. */
	static String record(String table, String key, Object value) {
		try {
			Object s = StubServer.store();
			Object r = s.getClass().getMethod("first", String.class, String.class, Object.class).invoke(s, table, key, value);
			return r == null ? null : r.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds a record (JSON text) to a table of the stand-in's store, as a user's earlier post. */
	@SuppressWarnings("unchecked")
	static void addRecord(String table, String json) {
		try {
			StubServer.start();
			Object s = StubServer.store();
			Object rec = Class.forName("com.alibaba.fastjson.JSON", true, s.getClass().getClassLoader())
					.getMethod("parseObject", String.class).invoke(null, json);
			((java.util.List<Object>) s.getClass().getMethod("t", String.class).invoke(s, table)).add(rec);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Pulls the list down (refresh), as the user does to reload page 1. */
	static void pull(ListView lv) {
		((com.oblenix.eduapp.util.DynamicListView) lv).doRefresh();
		settle(300);
	}

	/** Index of the first row whose texts hold the text. */
	static int rowWith(ListView lv, String text) {
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i - lv.getHeaderViewsCount();
			}
		}
		throw new AssertionError("no row with " + text);
	}

	static void longPressRow(ListView lv, String text) {
		longPressRow(lv, rowWith(lv, text));
	}

	static void longPressRow(ListView lv, int i) {
		int pos = i + lv.getHeaderViewsCount();
		AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
		l.onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, 0);
		settle(200);
	}

	/** Picks item i of the app's list dialog (the long-press menu). */
	static void pickMenu(int i) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		settle(200);
	}

	/** Taps the positive button of the latest dialog. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.positiveButton));
		settle(200);
	}

	/** Hands a screen's result back to the screen that started it. */
	static void returnResult(Activity parent, Activity child) {
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
		settle(300);
	}

	static String webData(WebView w) {
		return Shadows.shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** The picture a page's HTML shows first, fetched as its WebView does (the page has no base URL). */
	static byte[] picture(String html) throws Exception {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*src=\"([^\"]*)\"").matcher(html);
		if (!m.find()) {
			throw new AssertionError("no picture in " + html);
		}
		try (java.io.InputStream in = new java.net.URL(m.group(1)).openStream()) {
			return in.readAllBytes();
		}
	}

	static View byId(Activity a, int id) {
		return a.findViewById(id);
	}
}

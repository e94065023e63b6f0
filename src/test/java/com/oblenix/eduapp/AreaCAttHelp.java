package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area C attendance, bus and class tests: screens, list rows, the stand-in's records. */
final class AreaCAttHelp {
	static final String PARENT = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04";
	static final String ROUTE1 = "b1c2d3e4-0001-4a5b-8c9d-0e1f2a3b4c01";

	private AreaCAttHelp() {
	}

	/** The "Me" tab of the main screen. */
	static Activity me(MainActivity main) {
		click(main.findViewById(R.id.contactRadioBtn));
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts a screen as its caller would, with String extras as name/value pairs. */
	static <T extends Activity> ActivityController<T> start(Class<T> c, Object... extras) {
		return AreaEBase.build(c, extras);
	}

	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static void waitText(Activity a, String text) {
		waitUntil(() -> screen(a).contains(text));
	}

	static void waitToast(String text) {
		waitUntil(() -> latestToast() != null && latestToast().contains(text));
	}

	/** Texts of every row the list's adapter holds. */
	static String rows(AdapterView<?> lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv))).append("|\n");
		}
		return sb.toString();
	}

	static void waitRows(AdapterView<?> lv, String text) {
		waitUntil(() -> rows(lv).contains(text));
	}

	/** Taps the first row (adapter position, headers included) whose texts hold the text. */
	static void tapRow(AdapterView<?> lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				settle(200);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rows(lv));
	}

	/** A day relative to today, in the given pattern. */
	static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The JSON text of every record of a stand-in table whose key holds the value. */
	static String records(String table, String key, Object value) {
		try {
			Object s = StubServer.store();
			Object l = s.getClass().getMethod("where", String.class, java.util.function.Predicate.class).invoke(s, table,
					(java.util.function.Predicate<Object>) o -> String.valueOf(o).contains("\"" + key + "\":\"" + value + "\""));
			return String.valueOf(l);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

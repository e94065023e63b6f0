package com.oblenix.eduapp;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area C attendance, bus and class tests: screens and the stand-in's records. */
final class AreaCAttHelp {
	static final String PARENT = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04";
	static final String ROUTE1 = "b1c2d3e4-0001-4a5b-8c9d-0e1f2a3b4c01";

	private AreaCAttHelp() {
	}

	/** Starts a screen as its caller would, with String extras as name/value pairs. */
	static <T extends Activity> ActivityController<T> start(Class<T> c, Object... extras) {
		return AreaEBase.build(c, extras);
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

package com.oblenix.eduapp;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Helpers of the area-A tests: typing, and the stand-in's records read as maps (fastjson lives in another class loader). */
public class AreaAHelp {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static List<Map<String, Object>> rows(String table) {
		return new ArrayList<Map<String, Object>>((List) StubServer.store().t(table));
	}

	/** The first record of a table whose key has the value, or null. */
	static Map<String, Object> row(String table, String key, Object value) {
		for (Map<String, Object> m : rows(table)) {
			if (String.valueOf(value).equals(String.valueOf(m.get(key)))) {
				return m;
			}
		}
		return null;
	}
}

package com.oblenix.eduapp;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Helpers of the area-A tests: typing, and the stand-in's records read as maps (fastjson lives in another class loader). */
public class AreaAHelp {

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

	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

	/** Acts as the system for services: stops and starts what the app asked for (Robolectric runs none by itself). */
	@SuppressWarnings("unchecked")
	static void services() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		if (running.values().stream().anyMatch(c -> c.get().getApplication() != RuntimeEnvironment.getApplication())) {
			// a new test, a new app: the old app's services and their XMPP connection end with it
			com.oblenix.eduapp.manager.XmppConnectionManager.getInstance().closeConnection();
			running.clear();
		}
		for (Intent i; (i = app.getNextStoppedService()) != null;) {
			ServiceController<? extends Service> c = running.remove(i.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> c = running.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				running.put(name, c);
			}
			c.withIntent(i).startCommand(0, 1);
		}
	}
}

/*
 * Checks that an uncaught exception on a thread is written to a crash log. The next start of the
 * splash screen must upload that log and clear the log-exists flag. The services helper runs the
 * services the app asked to start, which is where the upload happens.
 */
package com.oblenix.eduapp;

import android.os.Environment;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.MyExceptionHandler;
import com.oblenix.eduapp.activity.WelcomeActivity;
import com.oblenix.eduapp.util.LogUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static com.oblenix.eduapp.AreaASettingsTest.prefs;
import static org.junit.Assert.*;

/** A crash is written to a log file and uploaded at the next start. */
@RunWith(AppTestRunner.class)
public class AreaACrashLogTest {

	/** A new process: the crash handler singleton is made again by the app of the test. */
	@BeforeClass
	public static void newProcess() throws Exception {
		// Clears the handler singleton's static field, so the app in this test installs a new
		// handler instead of reusing one made for an earlier app.
		Field f = MyExceptionHandler.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void crashLogIsWrittenAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = loginAs("parent");
		// The thread dies of an uncaught exception. join returns only after the thread has ended,
		// so the log is checked after the handler has run.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("演示崩溃");
		});
		t.start();
		t.join();
		assertTrue(LogUtil.isLogExits());
		assertTrue(prefs(main).getIsLogExist());
		// Counting the log records first lets the wait detect the one record this upload adds and
		// read it by index.
		int before = rows("logs").size();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Robolectric runs no started services by itself, so this runs the ones the splash screen
		// asked for.
		services();
		waitUntil(() -> rows("logs").size() > before && !prefs(main).getIsLogExist());
		String path = (String) rows("logs").get(before).get("path");
		assertTrue(new String(StubServer.store().files.get(path), "UTF-8").contains("IllegalStateException: 演示崩溃"));
		assertFalse(LogUtil.isLogExits());
	}
}

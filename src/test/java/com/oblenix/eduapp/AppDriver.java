package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.WelcomeActivity;
import com.oblenix.eduapp.activity.revise.MaskCameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Drives the app as a user would: starts activities from the intents the app sends, clicks, waits for worker threads. */
public class AppDriver {

	/** Starts the stand-ins (once per JVM; the runner reseeds them before each test). */
	public static void startServer() {
		StubServer.start();
	}

	/** Idles the main looper (clock included) until the condition holds or 20 s of real time pass. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets worker threads run for a while with the main looper idling. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits for the next activity the app starts and brings it up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
						next[0] = i;
					}
				}
				return next[0] != null;
			}
		});
		ActivityController<T> c = Robolectric.buildActivity(expected, next[0]).setup();
		return c.get();
	}

	/** First launch: splash, then the login screen. */
	public static LoginActivity launchToLogin() {
		startServer();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return follow(LoginActivity.class);
	}

	/** Types an account and password on the login screen and taps the login button. */
	public static void typeLogin(LoginActivity login, String account, String pwd) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		click(login.findViewById(R.id.btnlogin));
	}

	/** From the first launch, logs in with a seeded account and returns the main screen. */
	public static MainActivity loginAs(String account) {
		typeLogin(launchToLogin(), account, "123456");
		return follow(MainActivity.class);
	}

	public static void click(View v) {
		v.performClick();
		resetButterKnife();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** ButterKnife's debouncing flag is reset only by a posted Runnable; clear it so every click counts. */
	public static void resetButterKnife() {
		try {
			Field f = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
			f.setAccessible(true);
			f.setBoolean(null, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The user takes a photo in the picker the host has just started: the camera stand-in shoots, and the system's crop
	 * (outside the app) answers its bitmap. Returns the picker, finished.
	 */
	public static Activity takePhoto(Activity host) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card is in
		Intent pick = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick)
				.setup().get();
		click(picker.findViewById(R.id.btn_take_photo));
		Activity camera = Robolectric.buildActivity(MaskCameraActivity.class,
				Shadows.shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
		Shadows.shadowOf(picker).receiveResult(camera.getIntent(), Shadows.shadowOf(camera).getResultCode(), null);
		Intent crop = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(picker).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(260, 343, Bitmap.Config.ARGB_8888)));
		Shadows.shadowOf(host).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		return picker;
	}

	/** The "Me" tab of the main screen. */
	public static Activity me(MainActivity main) {
		click(main.findViewById(R.id.contactRadioBtn));
		return main.getLocalActivityManager().getCurrentActivity();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A field of the app's object, read as the screen keeps it. */
	public static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static void waitText(Activity a, String text) {
		try {
			waitUntil(() -> screen(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" in:\n" + tree(a.getWindow().getDecorView()));
		}
	}

	public static void waitToast(String text) {
		waitUntil(() -> latestToast() != null && latestToast().contains(text));
	}

	/** Texts of every row the list's adapter holds, header and footer and rows off screen included. */
	public static String rows(AdapterView<?> v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			sb.append(texts(v.getAdapter().getView(i, null, v)));
		}
		return sb.toString();
	}

	/** Group rows and their loaded people, as the adapter draws them. */
	public static String rows(ExpandableListView l) {
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			sb.append(texts(a.getGroupView(g, l.isGroupExpanded(g), null, l)));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append("  ").append(texts(a.getChildView(g, c, false, null, l)).replace("\n", " ").trim()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Waits until a row holds the text; returns the rows. */
	public static String waitRows(AdapterView<?> v, String text) {
		waitUntil(() -> rows(v).contains(text));
		return rows(v);
	}

	public static String waitRows(ExpandableListView l, String text) {
		waitUntil(() -> rows(l).contains(text));
		return rows(l);
	}

	/** Taps the first row (adapter position, headers included) whose texts hold the text, as the list passes a tap on. */
	public static void tapRow(AdapterView<?> v, String text) {
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			if (texts(row).contains(text)) {
				v.performItemClick(row, i, v.getAdapter().getItemId(i));
				settle(200);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rows(v));
	}

	/** Taps row i (0-based, under the pull-to-refresh header when the list has one). */
	public static void tapRow(ListView lv, int i) {
		int pos = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		settle(200);
	}

	public static String latestToast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** All visible texts of a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb, "", false);
		return sb.toString();
	}

	public static String tree(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb, "", true);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb, String indent, boolean withIds) {
		if (v.getVisibility() != View.VISIBLE && !withIds) {
			return;
		}
		if (withIds) {
			String id = "";
			try {
				id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			} catch (Exception e) {
				id = "";
			}
			sb.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id);
			if (v instanceof TextView) {
				sb.append(" \"").append(((TextView) v).getText()).append('"');
			}
			sb.append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb, indent + "  ", withIds);
			}
		}
	}
}

/*
 * Tests of the settings-center flows, each starting with `loginAs` and reaching the screen through
 * `settings`. The app's local state is read through `prefs`, a wrapper over the "saveUser"
 * preferences, and through `AccountDB`. Server state is read through the live row maps that `row`
 * returns. Confirmation dialogs are accepted with `confirm`, and `resetFlags` clears the static
 * exit and logout flags that the last two tests set.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.oblenix.eduapp.activity.ChangeAccountActivity;
import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SettingCenterActivity;
import com.oblenix.eduapp.activity.UpdateAccountActivity;
import com.oblenix.eduapp.activity.UpdatePwdActivity;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static com.oblenix.eduapp.AreaAStartTest.settings;
import static org.junit.Assert.*;

/** Tone and picture settings; login name; password; saved accounts; log out; exit. */
@RunWith(AppTestRunner.class)
public class AreaASettingsTest {

	/**
	 * The logout and exit flows set these static flags to 1; zeroing them keeps later tests from
	 * starting with them raised.
	 */
	@After
	public void resetFlags() {
		Constant.isExit = 0;
		Constant.isLogOut = 0;
	}

	/**
	 * A new wrapper is built on each call, so every read returns the value stored at that moment.
	 */
	static SharePreferenceUtil prefs(Context c) {
		return new SharePreferenceUtil(c, "saveUser");
	}

	/**
	 * Only the most recently created dialog is used, so this must be called right after the click
	 * that opens the confirmation.
	 */
	static void confirm() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
	}

	@Test
	public void keepsToneAndPictureSettingsForTheBeep() {
		SettingCenterActivity set = settings(loginAs("parent"));
		// Tapping message voice reveals the tone choices; `musicCK` then sets the stored tone to
		// 1, and the picture switch turns picture showing off (0).
		click(set.findViewById(R.id.msg_voice));
		assertEquals(View.VISIBLE, set.findViewById(R.id.voiceTypeLayout).getVisibility());
		click(set.findViewById(R.id.musicCK));
		click(set.findViewById(R.id.imgShowSwitchview));
		assertEquals(1, prefs(set).getMsgTone());
		assertEquals(0, prefs(set).getIsShowPic());
		// A news-tip broadcast, with the main looper idled so it is delivered, must start the
		// vibrator under these settings.
		set.sendBroadcast(new Intent(Constant.NEWSTIPS_ACTION));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Shadows.shadowOf((Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void changesLoginName() {
		// `row` returns the server's live record, so `u` shows the rename the app requests later.
		Map<String, Object> u = row("users", "loginName", "qianba");
		click(settings(loginAs("qianba")).findViewById(R.id.updateAccount));
		UpdateAccountActivity a = follow(UpdateAccountActivity.class);
		type(a, R.id.account, "qianba2");
		click(a.findViewById(R.id.btn_upaccount));
		waitUntil(() -> "账号更改成功，请重新登录".equals(latestToast()));
		assertEquals("qianba2", u.get("loginName"));
		typeLogin(follow(LoginActivity.class), "qianba2", "123456");
		assertEquals("qianba2", prefs(follow(MainActivity.class)).getLoginName());
	}

	@Test
	public void changesPassword() {
		Map<String, Object> u = row("users", "loginName", "qianba");
		click(settings(loginAs("qianba")).findViewById(R.id.updatePwd));
		UpdatePwdActivity a = follow(UpdatePwdActivity.class);
		type(a, R.id.originalPwd, "123456");
		// "abc" has 3 characters (fewer than 6) and is refused; "abc12345" has 8 and is accepted.
		// The toast is reset between rounds so the wait sees only the new one.
		for (String pwd : new String[] { "abc", "abc12345" }) {
			type(a, R.id.newPwd, pwd);
			type(a, R.id.confirmatNewPwd, pwd);
			click(a.findViewById(R.id.btn_uppwd));
			waitUntil(() -> latestToast() != null);
			assertEquals(pwd.length() < 6 ? "新密码或确认新密码不合法" : "密码更改成功，请重新登录", latestToast());
			org.robolectric.shadows.ShadowToast.reset();
		}
		// Only the second, valid password reaches the server record.
		assertEquals("abc12345", u.get("password"));
	}

	@Test
	public void switchesAndRemovesSavedAccounts() {
		click(settings(loginAs("teacher")).findViewById(R.id.changeAccount));
		click(follow(ChangeAccountActivity.class).findViewById(R.id.exitCurAccount));
		LoginActivity login = follow(LoginActivity.class);
		// Leaving the current account keeps its name filled in on the login screen.
		assertEquals("teacher", ((android.widget.EditText) login.findViewById(R.id.login_account)).getText().toString());
		typeLogin(login, "parent", "123456");
		click(settings(follow(MainActivity.class)).findViewById(R.id.changeAccount));
		ChangeAccountActivity c = follow(ChangeAccountActivity.class);
		ListView list = (ListView) c.findViewById(R.id.accountList);
		// Two saved accounts exist after logging in as teacher and then as parent; the row is
		// picked by account name because the adapter's order is not assumed.
		assertEquals(2, list.getAdapter().getCount());
		int teacher = ((LoginAccount) list.getAdapter().getItem(0)).getAccount().equals("teacher") ? 0 : 1;
		list.performItemClick(list.getChildAt(teacher), teacher, teacher);
		MainActivity main = follow(MainActivity.class);
		assertEquals("teacher", prefs(main).getLoginName());
		click(settings(main).findViewById(R.id.changeAccount));
		c = follow(ChangeAccountActivity.class);
		list = (ListView) c.findViewById(R.id.accountList);
		// The pause lets the list lay out its rows before `getChildAt` is used.
		settle(300);
		int parent = ((LoginAccount) list.getAdapter().getItem(0)).getAccount().equals("parent") ? 0 : 1;
		long t = SystemClock.uptimeMillis();
		// A leftward fling on the screen (x 300 to 100, velocity -2000) comes before the tap on
		// the parent row and on that row's delete button.
		c.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0), MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 55, 0), -2000, 0);
		list.performItemClick(list.getChildAt(parent), parent, parent);
		click(list.getChildAt(parent).findViewById(R.id.delBtn));
		assertEquals(1, list.getAdapter().getCount());
		// Both the list and the local account table must drop to one account.
		assertEquals(1, new AccountDB(c).getAllAccount().size());
	}

	@Test
	public void savedAccountRefusedByTheServerShowsItsMessage() {
		loginAs("teacher");
		typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "parent", "123456");
		MainActivity main = follow(MainActivity.class);
		// Renaming the teacher on the server makes the saved teacher credentials fail, so the
		// account screen must show the server's message and stay open.
		row("users", "loginName", "teacher").put("loginName", "teacher2"); // renamed on the server
		click(settings(main).findViewById(R.id.changeAccount));
		ChangeAccountActivity c = follow(ChangeAccountActivity.class);
		ListView list = (ListView) c.findViewById(R.id.accountList);
		int teacher = ((LoginAccount) list.getAdapter().getItem(0)).getAccount().equals("teacher") ? 0 : 1;
		list.performItemClick(list.getChildAt(teacher), teacher, teacher);
		waitUntil(() -> "用户名或密码错误".equals(latestToast()));
		assertFalse(c.isFinishing());
	}

	@Test
	public void logsOut() {
		MainActivity main = loginAs("parent");
		String guid = prefs(main).getGuid();
		click(settings(main).findViewById(R.id.logout));
		confirm();
		LoginActivity login = follow(LoginActivity.class);
		// Logging out empties the stored guid, resets the message tone to 3, finishes the main
		// screen and removes that guid from the saved accounts.
		assertEquals("", prefs(login).getGuid());
		assertEquals(3, prefs(login).getMsgTone());
		assertTrue(main.isFinishing());
		for (LoginAccount a : new AccountDB(login).getAllAccount()) {
			assertNotEquals(guid, a.getGuid());
		}
	}

	@Test
	public void exitsTheApp() {
		MainActivity main = loginAs("parent");
		Activity set = settings(main);
		click(set.findViewById(R.id.exit));
		confirm();
		assertTrue(main.isFinishing() && set.isFinishing());
		// Exiting also sets the static `Constant.isExit` to 1, which `resetFlags` clears
		// afterwards.
		assertEquals(1, Constant.isExit);
	}
}

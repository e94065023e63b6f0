/*
 * Covers the path from splash to the main screen: first launch, login errors and saved accounts,
 * automatic login on later launches, the start-up sync into local databases, and the four tabs for
 * each role. Most tests log in with AppDriver's loginAs and then read state from the saveUser
 * preferences, the local databases or the activity hosted by the selected tab.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.NoticePostActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Admin;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Parents;
import com.oblenix.eduapp.activity.WelcomeActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumsActivity;
import com.oblenix.eduapp.activity.revise.ReviseMeActivity;
import com.oblenix.eduapp.activity.revise.ReviseMsgActivity;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.db.AdDB;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** The start path: splash, login, the main screen's start-up and its four tabs. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		resetButterKnife();
	}

	private static SharePreferenceUtil prefs() {
		// A new wrapper on each call reads the preferences at the moment of the assertion, after
		// the app has written them.
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "saveUser");
	}

	private static Activity currentTab(MainActivity main) {
		// MainActivity's LocalActivityManager holds the tab's activity, which the real tab code,
		// run through RealTabShadows, has started.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void firstLaunchAddsShortcutAndOpensLogin() {
		LoginActivity login = launchToLogin();
		// The first broadcast the app sends on a fresh launch is the launcher's install-shortcut
		// action.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(texts(login.getWindow().getDecorView()).contains("Android V3.1.0"));
	}

	@Test
	public void logsInToTheFourTabScreen() {
		MainActivity main = loginAs("parent");
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		// The parent account is saved with role 6; the teacher in nextLaunchLogsInByItself gets 5.
		assertEquals(6, prefs().getRole());
	}

	@Test
	public void loginMistakesAreShown() {
		final LoginActivity login = launchToLogin();
		typeLogin(login, "parent", "");
		// An empty password is refused before any request, so the toast is there at once; the
		// unknown account needs the server's answer and is waited for.
		assertEquals("账号密码不能为空", latestToast());
		typeLogin(login, "nobody", "123456");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(latestToast());
			}
		});
		// A failed login leaves the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void nextLaunchLogsInByItself() {
		loginAs("teacher");
		// With the account already saved, a new WelcomeActivity goes straight to MainActivity,
		// which must have a tab activity running.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		MainActivity main = follow(MainActivity.class);
		assertEquals(5, prefs().getRole());
		assertNotNull(currentTab(main));
	}

	@Test
	public void storedAccountRefusedByTheServerGoesToLogin() {
		loginAs("qianba");
		// Renaming the account in the server's users table makes the stored credentials fail, so
		// the welcome screen falls back to login with the error toast.
		AreaAHelp.row("users", "loginName", "qianba").put("loginName", "qianba2"); // renamed on the server
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		follow(LoginActivity.class);
		assertEquals("用户名或密码错误", latestToast());
	}

	@Test
	public void savedAccountIsPickedFromTheDropDown() {
		loginAs("head");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.accountArrow));
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView();
		// loginAs saved exactly one account, so the drop-down lists one row; clicking it with a
		// null view still fills both fields.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		assertEquals("head", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_pwd)).getText().toString());
		// the row's delete icon removes the saved account
		click(login.findViewById(R.id.accountArrow));
		rows = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// getView builds a fresh row for position 0 and its delete button is clicked; both the
		// adapter and AccountDB must end up empty.
		click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.delBtn));
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(new AccountDB(login).getAllAccount().isEmpty());
	}

	@Test
	public void passwordIsShownAndHidden() {
		LoginActivity login = launchToLogin();
		EditText pwd = (EditText) login.findViewById(R.id.login_pwd);
		click(login.findViewById(R.id.pwdShow));
		// Each click flips between showing and hiding the password and stores the state as 1 or 0.
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(1, prefs().getIsPwdShow());
		click(login.findViewById(R.id.pwdShow));
		assertFalse(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(0, prefs().getIsPwdShow());
	}

	@Test
	public void startUpSyncFillsCalendarBusinessModelAdsAndUnreadCount() {
		loginAs("parent");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The start-up sync fills the school calendar and the type "5" ads in local
				// databases; once both are present, the unread count and the yxt flag are checked.
				return !new SchoolCalendarDB(RuntimeEnvironment.getApplication()).getSchCalendars().isEmpty()
						&& !new AdDB(RuntimeEnvironment.getApplication()).getADByType("5").isEmpty();
			}
		});
		assertEquals(1, Constant.unReadMsgNum);
		assertEquals(1, prefs().getYxt());
	}

	@Test
	public void tabsOpenTheirScreensByRole() {
		MainActivity main = loginAs("admin");
		click(main.findViewById(R.id.albumRadioBtn));
		assertTrue(currentTab(main) instanceof ReviseClassAlbumsActivity);
		click(main.findViewById(R.id.contactRadioBtn));
		assertTrue(currentTab(main) instanceof ReviseMeActivity);
		click(main.findViewById(R.id.moreRadioBtn));
		assertTrue(currentTab(main) instanceof TransfeRecordActivity_Admin);
		click(main.findViewById(R.id.dynamicRadioBtn));
		// The dynamic tab is checked by class name rather than by instanceof.
		assertEquals("com.oblenix.eduapp.activity.DynamicMainActivity", currentTab(main).getClass().getName());

		// A second login, as parent, in a fresh LoginActivity shows that the fourth tab's screen
		// depends on the role.
		typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "parent", "123456");
		main = follow(MainActivity.class);
		click(main.findViewById(R.id.moreRadioBtn));
		assertTrue(currentTab(main) instanceof TransfeRecordActivity_Parents);
	}

	@Test
	public void homeTabShowsInboxAndNoticesAndOpensThem() {
		MainActivity main = loginAs("parent");
		final Activity home = currentTab(main);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(home.getWindow().getDecorView()).contains("明天请给孩子带上水彩笔。");
			}
		});
		String shown = texts(home.getWindow().getDecorView());
		// Each section title is followed on the next line by its item's text.
		assertTrue(shown.contains("收件箱\n明天请给孩子带上水彩笔。"));
		assertTrue(shown.contains("学校公告\n国庆节放假安排"));
		ListView list = (ListView) home.findViewById(R.id.dynamicMainList);
		list.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns from Robolectric's queue.
		assertEquals(ReviseMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
		list.getChildAt(1).performClick();
		assertEquals(NoticePostActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void meTabShowsNameSchoolAndRoleLabel() {
		MainActivity main = loginAs("parent");
		click(main.findViewById(R.id.contactRadioBtn));
		String shown = texts(currentTab(main).getWindow().getDecorView());
		// The Me tab shows the name and school on consecutive lines, plus a contact-teacher label
		// for this parent.
		assertTrue(shown, shown.contains("陈小明\n阳光实验学校"));
		assertTrue(shown.contains("联系老师"));
	}

	private static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}

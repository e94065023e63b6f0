/*
 * Exercises screens and classes that nothing else starts: the guide pager, MyAccountActivity's two
 * tabs, the shortcut popup, the theme screen and LoginTask. Each test builds its target directly,
 * after login where a session is needed. It then checks what the target shows or which activity it
 * starts.
 */
package com.oblenix.eduapp;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.activity.*;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.task.LoginTask;
import com.oblenix.eduapp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAMenusTest.opens;
import static com.oblenix.eduapp.AreaASettingsTest.prefs;
import static org.junit.Assert.*;

/** Screens and parts nothing starts: the guide, MyAccountActivity, ShortCutMenu, ChangeThemeActivity, LoginTask. */
@RunWith(AppTestRunner.class)
public class AreaAOrphansTest {

	@Test
	public void guidePagesLeadToLogin() {
		// There is no login here, but the server must answer for the login screen the guide leads
		// to.
		startServer();
		IndexSecondActivity g = Robolectric.buildActivity(IndexSecondActivity.class).setup().get();
		LinearLayout dots = (LinearLayout) g.findViewById(R.id.linerLayoutID);
		// The current page's dot is the disabled one. Page 0's dot starts disabled; after moving
		// to page 4, dot 4 is disabled and dot 0 is enabled again.
		assertFalse(dots.getChildAt(0).isEnabled());
		((ViewPager) g.findViewById(R.id.vPager)).setCurrentItem(4);
		// settle lets the pager's page-change callback run on the main looper before the dots are
		// read.
		settle(300);
		assertFalse(dots.getChildAt(4).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// goBtn must start the login screen and finish the guide.
		click(g.findViewById(R.id.goBtn));
		follow(LoginActivity.class);
		assertTrue(g.isFinishing());
	}

	@Test
	public void myAccountShowsAccountAndScoreTabs() {
		loginAs("head");
		MyAccountActivity m = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// The account tab comes first. scoreRadioBtn swaps the embedded activity for the score
		// screen.
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof AccountActivity);
		click(m.findViewById(R.id.scoreRadioBtn));
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof ScoreActivity);
		assertEquals("班级积分", ((TextView) m.findViewById(R.id.btn_score)).getText().toString());
		// For the head user the score button carries its class-score label and opens the
		// class-garden screen.
		assertEquals(ScoreClassGardenActivity.class.getName(), opens(m.findViewById(R.id.btn_score)).getComponent().getClassName());
	}

	@Test
	public void shortcutMenuOpensCustomerService() {
		MainActivity main = loginAs("parent");
		// The popup is shown by hand at the bottom of the main window. Its fadeBack entry must
		// open a message to customer service (reciveObj 5) and dismiss the popup.
		PopupWindow pop = new ShortCutMenu(main, 0, prefs(main)).getPopupWindow();
		pop.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, -2);
		Intent i = opens(pop.getContentView().findViewById(R.id.fadeBack));
		assertEquals(ContactSendMsgActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("reciveObj", 0));
		assertFalse(pop.isShowing());
	}

	@Test
	public void changeThemeShowsItsTitle() {
		loginAs("parent");
		ChangeThemeActivity t = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
		assertEquals("更换主题", ((TextView) t.findViewById(R.id.customTitle)).getText().toString());
	}

	@Test
	public void loginTaskSignsInOverXmpp() {
		MainActivity main = loginAs("parent");
		SettingCenterActivity set = AreaAStartTest.settings(main);
		try {
			// Runs the task from the settings screen with the saved guid and password. It must
			// start the main screen, authenticate the XMPP connection and finish the settings
			// screen.
			new LoginTask(set, prefs(main).getGuid(), prefs(main).getPassword(), Constant.LOGIN).execute();
			follow(MainActivity.class);
			assertTrue(XmppConnectionManager.getInstance().getConnection(0).isAuthenticated());
			assertTrue(set.isFinishing());
		} finally {
			// The connection comes from a shared manager instance, so it is closed here even when
			// an assertion fails.
			XmppConnectionManager.getInstance().closeConnection();
		}
	}
}

/*
 * Tests that a logged-in app keeps an XMPP session and reacts to server pushes. `online` closes
 * any leftover shared connection, runs the started services and sends a connectivity broadcast. It
 * then polls until the manager's connection is authenticated and an online broadcast has been
 * sent; each test calls it after `loginAs`. Pushes are triggered by posting to server endpoints
 * through `NetworkTool`. Their effects are read from counted broadcasts, followed activities,
 * notifications and the saved preferences. `close` clears the static dialog flags and the shared
 * connection after each test.
 */
package com.oblenix.eduapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.widget.TextView;

import com.oblenix.eduapp.activity.DialogActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.TempConversationActivity;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static com.oblenix.eduapp.AreaASettingsTest.prefs;
import static org.junit.Assert.*;

/** The XMPP session: ping, reconnect, kick-out; a message push and the quick reply; a profile push. */
@RunWith(AppTestRunner.class)
public class AreaAPushTest {

	/**
	 * The dialog flags in `Constant` and the singleton connection are static, so they outlive a
	 * test; resetting them here means the next test starts with both flags at 0 and no open
	 * session.
	 */
	@After
	public void close() {
		Constant.isOfflineDialogClosed = 0;
		Constant.isMsgDialogClosed = 0;
		XmppConnectionManager.getInstance().closeConnection();
	}

	/**
	 * Counts every broadcast with exactly this action that the application has sent since the test
	 * began, so callers compare against running totals, such as more than 1 after a second
	 * sign-in.
	 */
	static int broadcasts(String action) {
		return (int) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).count();
	}

	/** After the login, the services the app started run and the network comes up: the app signs in over XMPP. */
	static XMPPConnection online(MainActivity main) {
		XmppConnectionManager.getInstance().closeConnection(); // one left by an earlier test's app
		services();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The connection is fetched once and the same object is polled, so the wait needs this
		// instance itself to become authenticated.
		XMPPConnection c = XmppConnectionManager.getInstance().getConnection(0);
		// Each poll runs pending service work again, and the wait ends only when authentication
		// and at least one counted online broadcast both hold.
		waitUntil(() -> {
			services();
			return c.isAuthenticated() && broadcasts(Constant.ONLINE_ACTION) > 0;
		});
		// One more run after the wait processes work started by the sign-in before the caller goes
		// on.
		services();
		return c;
	}

	@Test
	public void staysConnectedAndIsKickedOut() throws Exception {
		MainActivity main = loginAs("parent");
		String guid = prefs(main).getGuid();
		XMPPConnection c = online(main);
		// The XMPP user name is the account's guid at the chat.example domain, followed by a
		// resource after the slash.
		assertTrue(c.getUser().startsWith(guid + "@chat.example/"));
		// the keep-alive alarm pings the server, which answers
		AtomicInteger answers = new AtomicInteger();
		// Only IQ packets reach this listener, and only those of type RESULT count as server
		// answers to the ping.
		c.addPacketListener(p -> {
			if (((IQ) p).getType() == IQ.Type.RESULT) {
				answers.incrementAndGet();
			}
		}, new PacketTypeFilter(IQ.class));
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((android.app.AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The keep-alive repeats every 10000 ms; sending the alarm's PendingIntent triggers the
		// ping at once instead of waiting for the interval.
		assertEquals(10000, alarm.getIntervalMs());
		alarm.operation.send();
		waitUntil(() -> answers.get() > 0);
		// the link drops; when the network is back the app signs in again
		c.disconnect();
		// The same connection object must be signed in again, and the online count must pass 1
		// because the first sign-in already sent one.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> {
			services();
			return c.isAuthenticated() && broadcasts(Constant.ONLINE_ACTION) > 1;
		});
		services();
		// the same user signs in on another device
		ConnectionConfiguration conf = new ConnectionConfiguration("xmpp.example", 5222, "chat.example");
		conf.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(conf);
		other.connect();
		other.login(guid, prefs(main).getPassword(), "Other");
		try {
			DialogActivity d = follow(DialogActivity.class);
			assertEquals("当前账号已被他人登录，您被迫下线，是否重新登录？若非本人操作建议立即更改密码",
					((TextView) d.findViewById(R.id.message)).getText().toString());
			assertEquals("修改密码", ((TextView) d.findViewById(R.id.otherButton)).getText().toString());
			assertTrue(broadcasts(Constant.OFFLINE_ACTION) > 0);
		} finally {
			// Disconnecting in `finally` ends the second session even when an assertion fails.
			other.disconnect();
		}
	}

	@Test
	public void messagePushOpensQuickReply() {
		MainActivity main = loginAs("parent");
		online(main);
		// With the screen reported as not interactive, the incoming message is expected to open
		// the quick-reply screen.
		Shadows.shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		Map<String, Object> teacher = row("users", "loginName", "teacher");
		// The teacher's message to this parent is posted to the server, which pushes it to the
		// signed-in app.
		NetworkTool.postDataClient("http://phone.eduapp.example/EmailInfo/SendAppMsg", "{\"guid\":\"" + teacher.get("guid")
				+ "\",\"reciveGuid\":\"" + prefs(main).getGuid() + "\",\"reciveObj\":4,\"content\":\"明天带水彩笔\"}");
		TempConversationActivity t = follow(TempConversationActivity.class);
		assertEquals("张老师：明天带水彩笔", ((TextView) t.findViewById(R.id.content)).getText().toString());
		// The message broadcast and the news-tip broadcast must each have been sent exactly once.
		assertEquals(1, broadcasts("action_message"));
		assertEquals(1, broadcasts(Constant.NEWSTIPS_ACTION));
		type(t, R.id.replyContent, "收到，谢谢老师");
		click(t.findViewById(R.id.sendBtn));
		waitUntil(() -> "已发送".equals(latestToast()));
		// The reply must be stored on the server with the teacher as receiver and the first
		// message's guid as `replyGuid`.
		Map<String, Object> reply = row("msg", "content", "收到，谢谢老师");
		assertEquals(teacher.get("guid"), reply.get("reciveGuid"));
		assertEquals(row("msg", "content", "明天带水彩笔").get("guid"), reply.get("replyGuid"));
		// in the background (as BaseActivity.onStop marks it) a message is a status-bar notification
		prefs(main).setIsStart(true);
		NetworkTool.postDataClient("http://phone.eduapp.example/EmailInfo/SendAppMsg", "{\"guid\":\"" + teacher.get("guid")
				+ "\",\"reciveGuid\":\"" + prefs(main).getGuid() + "\",\"reciveObj\":4,\"content\":\"周五开家长会\"}");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push arrives asynchronously, so the test polls until notification 0 exists.
		waitUntil(() -> Shadows.shadowOf(nm).getNotification(0) != null);
		assertEquals("3A提醒：收到新短信，请及时查看", Shadows.shadowOf(nm).getNotification(0).tickerText.toString());
		// The count stays at 1, so the message that arrives in the background produces a
		// notification and no second message broadcast.
		assertEquals(1, broadcasts("action_message"));
	}

	@Test
	public void profilePushRefreshesUserData() {
		MainActivity main = loginAs("teacher");
		online(main);
		// the school's admin corrects the teacher's name on another device
		assertTrue(NetworkTool.postDataClient("http://phone.eduapp.example/HomeInfo/SaveTeaInfo", "{\"guid\":\""
				+ prefs(main).getGuid() + "\",\"userGuid\":\"9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c01\",\"schGuid\":\""
				+ prefs(main).getSchGuid() + "\",\"name\":\"张晓\",\"tel\":\"13800000003\"}").contains("true"));
		// The stored name changes only after the push is handled, so the test polls the
		// preferences.
		waitUntil(() -> "张晓".equals(prefs(main).getName()));
	}
}

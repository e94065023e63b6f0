/*
 * Exercises the school bus live screen and its "more" screen for several accounts: route loading,
 * the station strip's bus marker, road chat posting, phone lists, pick-up station and reminders.
 * The live screen runs polling loops whose threads lastThread() and loops() count by scanning
 * every live thread's stack for SchoolBusLiveActivity, so tests can check that a route switch or a
 * post adds no loop. The controller is kept in a field so the @After hook can clear the loops' run
 * flags by reflection. Saved settings are checked in the server store through records().
 */
package com.oblenix.eduapp;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SchoolBusLiveActivity;
import com.oblenix.eduapp.activity.SchoolBusMoreActivity;
import com.oblenix.eduapp.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaCAttHelp.*;
import static org.junit.Assert.*;

/** The school bus live screen, its road chat, contact phones, pick-up station and reminders. */
@RunWith(AppTestRunner.class)
public class AreaCBusTest {
	private ActivityController<SchoolBusLiveActivity> live;

	/** The live screen (nothing in the app reaches it now) after the parent's login, with its route loaded. */
	private SchoolBusLiveActivity parentLive() {
		loginAs("parent");
		live = start(SchoolBusLiveActivity.class);
		SchoolBusLiveActivity a = live.get();
		waitText(a, "1号线(城东)");
		return a;
	}

	/** Stops the screen's polling loops (they end only on their run flags, which onDestroy clears). */
	@After
	public void stopPolling() throws Exception {
		if (live != null) {
			// The names must match the activity's private fields exactly; after a rename
			// getDeclaredField throws NoSuchFieldException and every test that opened the screen
			// fails at teardown.
			for (String flag : new String[] { "getRoadChatRun", "latestStationRun", "hasGoneStationRun" }) {
				java.lang.reflect.Field f = SchoolBusLiveActivity.class.getDeclaredField(flag);
				f.setAccessible(true);
				f.setBoolean(live.get(), false);
			}
		}
	}

	static String status(SchoolBusLiveActivity a) {
		return ((TextView) a.findViewById(R.id.busLineTimeRemind)).getText().toString();
	}

	/** The newest thread's id, so that loops() counts only threads started after it. */
	static long lastThread() {
		// Takes the largest id among threads alive now; the JVM hands out ids in increasing order,
		// so threads started later have higher ids.
		long id = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			id = Math.max(id, t.getId());
		}
		return id;
	}

	/** The live screen's polling loops running now among the threads started after the given one. */
	static int loops(long after) {
		int n = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// A thread counts when its id is above the mark and any frame names
			// SchoolBusLiveActivity, which also matches its inner classes; three running loops
			// give 3.
			if (e.getKey().getId() > after && java.util.Arrays.toString(e.getValue()).contains("SchoolBusLiveActivity")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void parentSeesStationsBusAndStationsLeft() {
		// A one-cell array lets the listener lambda change the count, since captured locals must
		// be effectively final.
		int[] beeps = { 0 }; // the alert's sound: one player per beep
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps[0]++);
		SchoolBusLiveActivity a = parentLive();
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.roadStationListView);
		waitRows(strip, "阳光实验学校");
		// With 还有1站 showing, the strip must start at 东湖公园 and show the bus at row 2 but not row 3.
		waitUntil(() -> status(a).contains("还有1站"));
		assertTrue(rows(strip).startsWith("东湖公园"));
		assertTrue(busAt(strip, 2));
		assertFalse(busAt(strip, 3));
		// The pause gives a repeated alert time to create a second player before the count is
		// checked.
		settle(500);
		assertEquals(1, beeps[0]); // once, not once per station row drawn
	}

	/** Whether the strip shows the bus at (or heading to) the station of that row. */
	static boolean busAt(HorizontalListView strip, int row) {
		// Builds a fresh row view at that position; either of the two bus markers being visible
		// counts as the bus.
		android.view.View v = strip.getAdapter().getView(row, null, strip);
		return v.findViewById(R.id.bus_point_1).getVisibility() == android.view.View.VISIBLE
				|| v.findViewById(R.id.bus_point).getVisibility() == android.view.View.VISIBLE;
	}

	@Test
	public void teacherSwitchesRoute() {
		// The mark is taken before login, so every loop this test's screen starts is counted.
		long first = lastThread();
		loginAs("teacher");
		live = start(SchoolBusLiveActivity.class);
		SchoolBusLiveActivity a = live.get();
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.roadStationListView);
		waitRows(strip, "新华书店");
		waitUntil(() -> busAt(strip, 2));
		click(a.findViewById(R.id.routeSpinnerLayout));
		// The route picker is a PopupWindow, reached through the latest one the application shadow
		// recorded.
		PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView routes = (ListView) p.getContentView().findViewById(R.id.spinnerListView);
		assertTrue(rows(routes).contains("1号线(城东)"));
		tapRow(routes, "2号线(城西)");
		assertFalse(p.isShowing());
		waitRows(strip, "滨江花园");
		waitUntil(() -> status(a).contains("当前无校车信息"));
		assertFalse(rows(strip).contains("新华书店"));
		// After the switch, 2号线 shows no bus on its first three rows and no 新华书店.
		assertFalse(busAt(strip, 0) || busAt(strip, 1) || busAt(strip, 2));
		assertEquals("2号线(城西)", ((TextView) a.findViewById(R.id.routeName)).getText().toString());
		// the switch starts no second chat, passed-stations or position loop: the three read the current route
		settle(500);
		// Three loops remain after the switch, the same number as run flags cleared at teardown.
		assertEquals(3, loops(first));
	}

	@Test
	public void parentPicksARouteBeforeItHasStations() {
		loginAs("zhaoma");
		live = start(SchoolBusLiveActivity.class);
		SchoolBusLiveActivity a = live.get();
		waitText(a, "3号线(新区)"); // the first route has no stations yet, so no bus position comes either
		settle(500);
		click(a.findViewById(R.id.routeSpinnerLayout));
		ListView routes = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.spinnerListView);
		tapRow(routes, "2号线(城西)");
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.roadStationListView);
		waitRows(strip, "滨江花园");
		waitUntil(() -> status(a).contains("当前无校车信息"));
		// back to the route without stations: none of 2号线's stay
		click(a.findViewById(R.id.routeSpinnerLayout));
		tapRow((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.spinnerListView), "3号线(新区)");
		// Switching back to the route without stations must empty the strip rather than keep 2号线's
		// stations.
		waitUntil(() -> strip.getAdapter().getCount() == 0);
		// 更多 on it: the pick-up station reads -请设置-, and picking that changes nothing
		click(a.findViewById(R.id.btn_more));
		SchoolBusMoreActivity m = follow(SchoolBusMoreActivity.class);
		// Here the pick-up spinner's dialog offers -请设置-, and the test only checks that tapping it
		// goes through.
		click(m.findViewById(R.id.ShuttlePointSettingReLayout));
		waitText(m, "-请设置-");
		m.findViewById(R.id.routeStationSpinner).performClick();
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list), "-请设置-");
	}

	@Test
	public void c22c23ParentWithoutRouteCannotPost() {
		loginAs("qianba");
		live = start(SchoolBusLiveActivity.class);
		SchoolBusLiveActivity a = live.get();
		// qianba has no route: the toast appears, the route name reads 暂无路线, and a post is refused
		// by toast even with text entered.
		waitToast("本园暂未设置校车路线");
		assertEquals("暂无路线", ((TextView) a.findViewById(R.id.routeName)).getText().toString());
		((EditText) a.findViewById(R.id.roadChatContent)).setText("路上有积水");
		click(a.findViewById(R.id.roadChatRelease));
		assertEquals("尚无接送路线，无法发表路况", latestToast());
	}

	@Test
	public void parentReadsAndPostsRoadChat() {
		long first = lastThread();
		SchoolBusLiveActivity a = parentLive();
		ListView chat = (ListView) a.findViewById(R.id.roadChatListView);
		waitRows(chat, "人民医院路段施工，车速较慢");
		assertTrue(rows(chat).contains("张老师"));
		click(a.findViewById(R.id.roadChatRelease));
		// An empty post is refused with 请输入内容.
		assertEquals("请输入内容", latestToast());
		((EditText) a.findViewById(R.id.roadChatContent)).setText("文化广场有点堵");
		click(a.findViewById(R.id.roadChatRelease));
		waitRows(chat, "文化广场有点堵");
		// The new post comes first under the pupil name 陈小明, and the input is cleared.
		assertTrue(rows(chat).startsWith("陈小明"));
		assertEquals("", ((EditText) a.findViewById(R.id.roadChatContent)).getText().toString());
		// The stored record for the post carries the parent's guid.
		assertTrue(records("roadChats", "content", "文化广场有点堵").contains(PARENT));
		settle(500);
		assertEquals(3, loops(first)); // the post starts no second chat loop
	}

	/** The "more" screen, opened from the live screen once its stations have loaded. */
	private SchoolBusMoreActivity more(SchoolBusLiveActivity a) {
		// parentLive waits only for the route name, so this also waits for the stations before
		// opening "more".
		waitRows((HorizontalListView) a.findViewById(R.id.roadStationListView), "新华书店");
		click(a.findViewById(R.id.btn_more));
		return follow(SchoolBusMoreActivity.class);
	}

	@Test
	public void parentSeesBusPhones() {
		SchoolBusMoreActivity m = more(parentLive());
		click(m.findViewById(R.id.BusTelReLayout));
		click(m.findViewById(R.id.BusTeacherTelReLayout));
		click(m.findViewById(R.id.BusTerminalTelsReLayout));
		// Each of the three layouts clicked above shows one phone list, and its fields are joined
		// by four spaces; 何师傅 must be absent.
		waitText(m, "学校门卫室    02088880001");
		waitText(m, "1号线(城东)    刘师傅    13700000101");
		waitText(m, "1号线(城东)    张老师    13800000003");
		assertFalse(screen(m).contains("何师傅"));
	}

	@Test
	public void parentWithoutRouteOpensMore() {
		loginAs("qianba");
		live = start(SchoolBusLiveActivity.class);
		SchoolBusLiveActivity a = live.get();
		// Without a route the "more" screen still opens and shows the school phone, and picking
		// the placeholder station repeats the no-route toast.
		waitToast("本园暂未设置校车路线");
		click(a.findViewById(R.id.btn_more));
		SchoolBusMoreActivity m = follow(SchoolBusMoreActivity.class);
		click(m.findViewById(R.id.BusTerminalTelsReLayout));
		waitText(m, "学校门卫室    02088880001");
		click(m.findViewById(R.id.ShuttlePointSettingReLayout));
		waitText(m, "-请设置-");
		m.findViewById(R.id.routeStationSpinner).performClick();
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list), "-请设置-");
		assertEquals("本园暂未设置校车路线", latestToast());
	}

	@Test
	public void parentChangesPickUpStation() {
		SchoolBusLiveActivity a = parentLive();
		waitUntil(() -> status(a).contains("还有1站"));
		SchoolBusMoreActivity m = more(a);
		click(m.findViewById(R.id.ShuttlePointSettingReLayout));
		m.findViewById(R.id.routeStationSpinner).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView stations = (ListView) d.findViewById(R.id.formcustomspinner_list);
		tapRow(stations, "文化广场");
		waitToast("接送点更改成功");
		// The rider record must now point at station s1-04, the id stored for 文化广场.
		assertTrue(records("busRiders", "userGuid", PARENT).contains("\"stationId\":\"s1-04\""));
		// the live screen reloads the route: the bus is now due at 文化广场 (07:22, 5 minutes late)
		waitUntil(() -> status(a).contains("07:27"));
	}

	@Test
	public void parentSetsReminders() {
		SchoolBusMoreActivity m = more(parentLive());
		click(m.findViewById(R.id.RemindSettingReLayout));
		EditText num = (EditText) m.findViewById(R.id.TelRemindNum), tel = (EditText) m.findViewById(R.id.RemindTel);
		// The phone reminder form is filled from the stored reminder: 2 stations and 13800000004,
		// with its layout shown.
		waitUntil(() -> "2".equals(num.getText().toString()));
		assertEquals("13800000004", tel.getText().toString());
		assertTrue(m.findViewById(R.id.ArrivalTelRemindLayout).isShown());
		// A blank station count blocks saving with a toast.
		num.setText("");
		click(m.findViewById(R.id.SaveTelRemind));
		assertEquals("请将提前提醒的站数和提醒号码填写完整", latestToast());
		num.setText("3");
		tel.setText("13900000009");
		click(m.findViewById(R.id.SaveTelRemind));
		waitToast("电话提醒设置成功");
		String saved = records("busReminders", "userGuid", PARENT);
		// The saved record holds num as the JSON number 3 and isRemind as 1.
		assertTrue(saved, saved.contains("\"num\":3") && saved.contains("13900000009") && saved.contains("\"isRemind\":1"));

		// The in-app reminder is validated separately and read back from SharePreferenceUtil: 2
		// stations, tone 1 after ticking musicCKbox.
		EditText remind = (EditText) m.findViewById(R.id.RemindNum);
		remind.setText("");
		click(m.findViewById(R.id.SaveRemind));
		assertEquals("请填写提前提醒的站数", latestToast());
		remind.setText("2");
		click(m.findViewById(R.id.RemindVoiceLayout));
		click(m.findViewById(R.id.musicCKbox));
		click(m.findViewById(R.id.SaveRemind));
		assertEquals("保存成功", latestToast());
		com.oblenix.eduapp.util.SharePreferenceUtil sp = m.getSharePreferenceUtil();
		assertEquals(2, sp.getStationRemind());
		assertEquals(1, sp.getBusMsgTone());
		// Turning the phone reminder off hides its layout; the record must then change to isRemind
		// 0, so the check polls with waitUntil.
		click(m.findViewById(R.id.ArrivalTelRemindSwitch));
		assertFalse(m.findViewById(R.id.ArrivalTelRemindLayout).isShown());
		click(m.findViewById(R.id.SaveTelRemind));
		waitUntil(() -> records("busReminders", "userGuid", PARENT).contains("\"isRemind\":0"));
	}
}

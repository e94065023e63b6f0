/*
 * Tests of the bulk-message composer, its receiver picker and the list of sent messages. `login`
 * waits for the school's SMS settings before the composer is opened through the driver. `send`
 * taps send, captures the confirmation dialog's text, confirms it and waits 200 ms. Outcomes are
 * checked through toasts, server records read by `record`, the receivers' inboxes fetched with
 * `inboxOf`, and pushes collected on extra XMPP sessions from `pushesTo`. These sessions are kept
 * in `open` and closed after each test. `inWindow`, `group` and `find` inspect the view tree.
 */
package com.oblenix.eduapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseMsgActivity;
import com.oblenix.eduapp.activity.revise.ReviseSendMessageAdminActivity;
import com.oblenix.eduapp.activity.revise.ReviseSendMessageSelectPersonActivity;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Sent bulk messages and their receivers, the bulk composer and its receiver picker. */
@RunWith(AppTestRunner.class)
public class AreaBBulkTest extends AreaBBase {

	/**
	 * Holds the XMPP sessions that `pushesTo` opened for this test, so `close` can disconnect each
	 * one.
	 */
	private final List<XMPPConnection> open = new ArrayList<XMPPConnection>();

	@After
	public void close() {
		for (XMPPConnection c : open) {
			c.disconnect();
		}
	}

	/** Logs in and waits for the school's SMS settings that the composer reads. */
	static MainActivity login(String user) {
		MainActivity main = loginAs(user);
		// A positive maximum word count shows that the school's settings have been stored before
		// the composer reads them.
		waitUntil(() -> new SharePreferenceUtil(main, "saveUser").getYxtMaxWordCount() > 0);
		return main;
	}

	static ReviseSendMessageAdminActivity composer() {
		return open(ReviseSendMessageAdminActivity.class);
	}

	/** Taps send and confirms the "发送对象/发送时间" dialog; returns its text. */
	static String send(ReviseSendMessageAdminActivity a) {
		// The dialog's text is read before its positive button is pressed, and the 200 ms settle
		// lets the send begin.
		click(a.findViewById(R.id.right));
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = texts(d.getWindow().getDecorView());
		click(d.findViewById(R.id.positiveButton));
		settle(200);
		return shown;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // the phone the layout was tried on: 720x1280
	public void adminSendsUrgentThenReservedText() throws Exception {
		// The parent's session signs in before the admin sends, so the push caused by the send is
		// caught.
		List<String> pushes = pushesTo(PARENT, open);
		login("admin");
		ReviseSendMessageAdminActivity a = composer();
		// each media button and its word lie whole inside the window; each receiver choice has its word
		String[] words = { "语音", "图片", "拍照", "视频" };
		int[] buttons = { R.id.btn_yuyin, R.id.btn_img, R.id.btn_photo, R.id.btn_video };
		// Each media button's label is the next sibling in the same parent, and both must lie
		// whole inside the window.
		for (int i = 0; i < 4; i++) {
			View b = a.findViewById(buttons[i]);
			ViewGroup g = (ViewGroup) b.getParent();
			TextView word = (TextView) g.getChildAt(g.indexOfChild(b) + 1);
			assertEquals(words[i], word.getText().toString());
			assertTrue(words[i], inWindow(b) && inWindow(word));
		}
		click(a.findViewById(R.id.msgReceiverLayout));
		// The three receiver choices must appear on screen in this order.
		assertTrue(screen(a), screen(a).contains("全体教工\n全体幼儿\n更多联系人\n"));
		click(a.findViewById(R.id.AllStudent));
		assertEquals("全体幼儿", ((TextView) a.findViewById(R.id.etMsgReceiver)).getText().toString());
		// an empty text is not sent
		send(a);
		assertEquals("短信接收人及内容不能为空", latestToast());
		// urgent, at once: the school's signature is appended
		((EditText) a.findViewById(R.id.etMsgContent)).setText("今天下午提前放学");
		click(a.findViewById(R.id.urgentCK));
		assertTrue(send(a).contains("发送对象：全体幼儿"));
		waitToast("发送成功");
		// The send to the whole student body reports 3 receivers from the seeded data.
		assertEquals("发送成功，共3人", latestToast());
		// The stored content is the typed text with the school's signature appended, and it must
		// be urgent, unreserved and addressed to the parent.
		String m = record("msg", "content", "今天下午提前放学阳光实验学校");
		assertTrue(m, m.contains("\"isEmergency\":1") && m.contains("\"reciveGuid\":\"" + PARENT + "\"") && m.contains("\"isReserve\":0"));
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("今天下午提前放学")));
		assertTrue(inboxOf(PARENT).contains("今天下午提前放学阳光实验学校"));
		// After a successful send the content field is empty.
		assertEquals("", ((EditText) a.findViewById(R.id.etMsgContent)).getText().toString());
		// reserved for tomorrow
		click(a.findViewById(R.id.msgReceiverLayout));
		click(a.findViewById(R.id.AllStudent));
		((EditText) a.findViewById(R.id.etMsgContent)).setText("明天家长会");
		// The arrow reveals the reserve option, which opens the date picker.
		click(a.findViewById(R.id.arrowBtn));
		click(a.findViewById(R.id.ck_msgOrder));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		String when = ((EditText) a.findViewById(R.id.inputDate)).getText().toString();
		// The reserved time shown in the field starts with tomorrow's date in yyyy-MM-dd form.
		assertTrue(when, when.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
		assertTrue(send(a).contains("发送时间：" + when));
		waitToast("发送成功");
		String r = record("msg", "content", "明天家长会阳光实验学校");
		// The record's time is the field's text followed by ":00", and the message is marked as
		// reserved.
		assertTrue(r, r.contains("\"isReserve\":1") && r.contains("\"time\":\"" + when + ":00\""));
		// not delivered before its time
		assertFalse(inboxOf(PARENT).contains("明天家长会"));
		// two picked pictures both show in the grid
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two files from the gallery helper are picked for the picture button.
		click(a.findViewById(R.id.btn_img));
		AreaBMediaTest.pick(a, AreaBMediaTest.gallery("a.png", "b.png"));
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// Both thumbnails must be present, shown whole in the window, and have their bottoms
		// within the grid's height.
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < 2; i++) {
			View thumb = grid.getChildAt(i).findViewById(R.id.imageView);
			assertTrue(inWindow(thumb) && grid.getChildAt(i).getBottom() <= grid.getHeight());
		}
	}

	/** Whether the view shows whole inside its window. */
	static boolean inWindow(View v) {
		// The view counts only if it is shown, has a nonzero size, and its window position plus
		// size stays within the root view's bounds; a view with negative coordinates fails.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
				&& at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
	}

	@Test
	public void refusedSendIsSignedOnceWhenSentAgain() {
		login("admin");
		// the day's urgent notices, already sent from the admin's other device
		for (int i = 0; i < 5; i++) {
			NetworkTool.postDataClient(URL + "Msg/SendTeacherSms", "{\"content\":\"停水通知" + i + "\",\"isEmergency\":1,\"objGuids\":\""
					+ PARENT + "\",\"objType\":3,\"userGuid\":\"" + ADMIN + "\"}");
		}
		ReviseSendMessageAdminActivity a = composer();
		click(a.findViewById(R.id.msgReceiverLayout));
		click(a.findViewById(R.id.AllStudent));
		EditText text = (EditText) a.findViewById(R.id.etMsgContent);
		text.setText("今天下午提前放学");
		click(a.findViewById(R.id.urgentCK));
		send(a);
		waitToast("发送失败");
		assertEquals("发送失败，今日紧急通知已达上限", latestToast());
		// A refused send leaves the typed text in place so it can be sent again.
		assertEquals("今天下午提前放学", text.getText().toString());
		// sent again at once, not urgent
		click(a.findViewById(R.id.urgentCK));
		send(a);
		waitToast("发送成功");
		// The record is looked up by the text with exactly one signature appended.
		assertNotNull(record("msg", "content", "今天下午提前放学阳光实验学校"));
	}

	@Test
	public void b13b9b10TeacherPicksGroupAndPersonThenListsTheSend() {
		MainActivity main = login("teacher");
		ReviseSendMessageAdminActivity a = composer();
		click(a.findViewById(R.id.msgReceiverLayout));
		click(a.findViewById(R.id.MorePerson));
		ReviseSendMessageSelectPersonActivity pick = follow(ReviseSendMessageSelectPersonActivity.class);
		ExpandableListView ex = (ExpandableListView) pick.findViewById(R.id.persionEx);
		// The picker's groups load asynchronously; it waits for all four.
		waitUntil(() -> ex.getExpandableListAdapter() != null && ex.getExpandableListAdapter().getGroupCount() == 4);
		// the whole staff of one department
		int dep = group(ex, "教务处");
		// With line breaks removed, the group view reads its name followed by its member count,
		// (2) here.
		assertEquals("教务处 (2)", texts(ex.getExpandableListAdapter().getGroupView(dep, false, null, ex)).replace("\n", ""));
		click(ex.getExpandableListAdapter().getGroupView(dep, false, null, ex).findViewById(R.id.groupCK));
		assertEquals("已选择(2)人", ((TextView) pick.findViewById(R.id.selectedNumText)).getText().toString());
		// one person of a class
		int cls = group(ex, "一年级(1)班");
		// The class's people arrive only after the group click and expansion, so the wait needs
		// exactly one child before the row is used.
		pick.onGroupClick(ex, null, cls, cls);
		ex.expandGroup(cls);
		waitUntil(() -> ex.getExpandableListAdapter().getChildrenCount(cls) == 1);
		settle(200); // the screen redraws the group once its people have arrived
		// The group and child pair is converted to the list's flat position, which
		// `performItemClick` needs.
		int flat = ex.getFlatListPosition(ExpandableListView.getPackedPositionForChild(cls, 0));
		ex.performItemClick(null, flat, 0);
		assertEquals("已选择(3)人", ((TextView) pick.findViewById(R.id.selectedNumText)).getText().toString());
		click(pick.findViewById(R.id.btn_add));
		settle(200);
		// The receiver field shows the count of 3 with a leading space.
		assertEquals(" 已选择3人", ((TextView) a.findViewById(R.id.etMsgReceiver)).getText().toString());
		((EditText) a.findViewById(R.id.etMsgContent)).setText("下午三点教研会");
		send(a);
		waitToast("发送成功");
		assertEquals("发送成功，共3人", latestToast());
		// The two department staff and the one picked person must each find the message in their
		// inbox.
		for (String to : new String[] { ADMIN, HEAD, PARENT }) {
			assertTrue(to, inboxOf(to).contains("下午三点教研会"));
		}
		// the send in the teacher's sent list
		ReviseMsgActivity msg = inbox(main);
		click(msg.findViewById(R.id.sendMsgBtn));
		// The sent list belongs to the screen's `messageSendFragment`, read by field name.
		ListView sent = (ListView) ((android.support.v4.app.Fragment) field(msg, "messageSendFragment")).getView()
				.findViewById(R.id.listView);
		waitRows(sent, "下午三点教研会");
		assertTrue(rows(sent), rows(sent).contains("刚刚\n下午三点教研会阳光实验学校\n发送给3人\n"));
		// who it went to
		View row = sent.getAdapter().getView(rowWith(sent, "下午三点教研会") + sent.getHeaderViewsCount(), null, sent);
		click(row.findViewById(R.id.check));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView who = (ListView) d.findViewById(R.id.dialogListView);
		String names = rows(who);
		// The receiver dialog names both the people and the groups they were picked through.
		assertTrue(names, names.contains("王校长") && names.contains("李老师") && names.contains("陈小明") && names.contains("一年级(1)班")
				&& names.contains("教务处"));
		assertTrue(texts(d.getWindow().getDecorView()).contains("接收人"));
	}

	static int group(ExpandableListView ex, String name) {
		// Returns the first group whose text starts with the name, so a longer name that shares
		// the prefix could match first; it throws an AssertionError when none does.
		for (int i = 0; i < ex.getExpandableListAdapter().getGroupCount(); i++) {
			if (texts(ex.getExpandableListAdapter().getGroupView(i, false, null, ex)).startsWith(name)) {
				return i;
			}
		}
		throw new AssertionError("no group " + name);
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Searches depth-first, checking the view itself before its children, and returns the
		// first match or null.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}

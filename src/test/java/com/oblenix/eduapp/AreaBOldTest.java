/*
 * Robolectric tests of the older message screens: the tabbed message box, the received and sent
 * SMS lists, the composers with receiver pickers, drafts, the school mailbox, and phone replies.
 * box logs in and waits until the SMS settings and the global unread count have arrived, because
 * the box picks its first tab from that count; tab then reaches the activity of the current tab.
 * rec reads store records by reflection, and rowWith, press, find and pickSpinner drive list rows,
 * touch, view trees and spinners. Several tests switch users by clearing the saved account prefs
 * before the next login.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.DraftBoxActivity;
import com.oblenix.eduapp.activity.MessageBoxActivity;
import com.oblenix.eduapp.activity.MyReceiveMsgActivity;
import com.oblenix.eduapp.activity.MyReceiveMsgReBackActivity;
import com.oblenix.eduapp.activity.MyInboxActivity;
import com.oblenix.eduapp.activity.MyInboxDetailActivity;
import com.oblenix.eduapp.activity.MyOutBoxActivity;
import com.oblenix.eduapp.activity.MyOutBoxDetailActivity;
import com.oblenix.eduapp.activity.MySIMMsgActivity;
import com.oblenix.eduapp.activity.MySendEmailActivity;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DynamicListView;
import com.oblenix.eduapp.activity.MySentMsgActivity;
import com.oblenix.eduapp.adapter.MyReceivedMsgListAdapter;
import com.oblenix.eduapp.entity.MyReceivedMsg;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SendMessageActivity;
import com.oblenix.eduapp.activity.SendMessageAdminActivity;
import com.oblenix.eduapp.activity.SendMessageSelectPersonActivity;
import com.oblenix.eduapp.activity.SendMsgAddPersonActivity;
import com.oblenix.eduapp.activity.PupWindowSelectPerson;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Old message screens: message box, SMS lists and composers, drafts, mailbox, phone replies. */
@RunWith(AppTestRunner.class)
public class AreaBOldTest {

	/** Logs in and opens the old message box once the school's SMS settings and the unread count have arrived. */
	static MessageBoxActivity box(String user) {
		final Activity main = loginAs(user);
		// Waits until the SMS setting is loaded (getYxt() >= 0) and Constant.unReadMsgNum matches
		// the store's unread count for this user; the box chooses its first tab from that number.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				SharePreferenceUtil sp = new SharePreferenceUtil(main, "saveUser");
				return sp.getYxt() >= 0 && Constant.unReadMsgNum == StubServer.store().unread(sp.getGuid());
			}
		});
		return Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
	}

	/** The current tab's activity; its parent is set as the platform sets it (the sandbox leaves it null). */
	static Activity tab(MessageBoxActivity box) {
		// Tabs are hosted through the box's LocalActivityManager; setting the parent lets tab code
		// that calls getParent() reach the box.
		Activity a = box.getLocalActivityManager().getCurrentActivity();
		Shadows.shadowOf(a).setParent(box);
		return a;
	}

	/** A record of the stand-in's store (its fastjson type lives in another class loader, so it is read as a Map). */
	static Map<?, ?> rec(String table, String key, String value) throws Exception {
		// Looked up by name with getMethod, so this class never names the record type; the result
		// is read as a Map. Tests rely on it returning null when no record matches.
		return (Map<?, ?>) Store.class.getMethod("first", String.class, String.class, Object.class)
				.invoke(StubServer.store(), table, key, value);
	}

	@Test
	public void teacherSwitchesTabs() {
		MessageBoxActivity box = box("teacher");
		assertEquals(View.VISIBLE, box.findViewById(R.id.sendMsgRadioBtn).getVisibility());
		// unread messages open the received tab, otherwise the compose tab
		assertEquals(Constant.unReadMsgNum > 0 ? MyReceiveMsgActivity.class : SendMessageAdminActivity.class, tab(box).getClass());
		click(box.findViewById(R.id.sendMsgRadioBtn));
		assertTrue(tab(box) instanceof SendMessageAdminActivity);
		click(box.findViewById(R.id.recMsgRadioBtn));
		assertTrue(tab(box) instanceof MyReceiveMsgActivity);
		click(box.findViewById(R.id.sentMsgRadioBtn));
		assertTrue(tab(box) instanceof MySentMsgActivity);
	}

	@Test
	public void parentSearchesAndMarksAllRead() throws Exception {
		MessageBoxActivity box = box("parent");
		// A parent gets no compose tab.
		assertEquals(View.GONE, box.findViewById(R.id.sendMsgRadioBtn).getVisibility());
		MyReceiveMsgActivity in = (MyReceiveMsgActivity) tab(box);
		ListView list = (ListView) in.findViewById(R.id.myReceivedMsgList);
		String all = waitRows(list, "李老师 【班主任】");
		// The head teacher's message is listed above the teacher's.
		assertTrue(all, all.indexOf("水彩笔") < all.indexOf("数学课"));
		// search by text in the popup
		click(in.findViewById(R.id.btn_search));
		// The search popup is kept in the activity's popupWindow field.
		View pop = ((PopupWindow) field(in, "popupWindow")).getContentView();
		((EditText) pop.findViewById(R.id.content)).setText("数学");
		click(pop.findViewById(R.id.OK));
		// After the search, only rows whose text matches remain.
		waitUntil(() -> !rows(list).contains("水彩笔"));
		assertTrue(rows(list).contains("张老师 【教师】"));
		// mark all read
		assertEquals(View.VISIBLE, in.findViewById(R.id.myReceivedMsgBottom).getVisibility());
		click(in.findViewById(R.id.markRead));
		waitUntil(() -> in.findViewById(R.id.myReceivedMsgBottom).getVisibility() == View.GONE);
		String me = new SharePreferenceUtil(in, "saveUser").getGuid();
		assertEquals(0, StubServer.store().unread(me));
		// reply to the teacher's message: the contact message screen opens for that teacher
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.receivedMsg_reBack));
		Intent reply = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactSendMsgActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(rec("users", "loginName", "teacher").get("guid"), reply.getStringExtra("personGuid"));
		// A reply to a teacher opens the contact composer with receiver object 3.
		assertEquals(3, reply.getIntExtra("reciveObj", 0));
	}

	/** Position (in the list, header included) of the first row whose texts hold the text. */
	static int rowWith(ListView list, String text) {
		// Positions run over the list's own adapter, which wraps any headers, so the index
		// includes them and can be passed straight to getView or performItemClick. Each row is
		// built fresh with no convertView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// Failing with the text makes the missing row show in the test report.
		throw new AssertionError("no row with " + text);
	}

	/** A finger on the row whose texts hold the text, scrolled into view: down on its message, held that long, up. */
	static void press(ListView list, String text, long millis) {
		View row;
		// The child index is the adapter position minus the first visible position; until the row
		// is attached and its bottom fits in the list, the list scrolls by a third of its height
		// and the main looper idles so the layout catches up.
		while ((row = list.getChildAt(rowWith(list, text) - list.getFirstVisiblePosition())) == null || row.getBottom() > list.getHeight()) {
			list.scrollListBy(list.getHeight() / 3);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		View content = row.findViewById(R.id.content);
		// Adds the row's offsets to the content view's to get the centre of the message in list
		// coordinates.
		float x = row.getLeft() + content.getLeft() + content.getWidth() / 2f, y = row.getTop() + content.getTop() + content.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the finger this long decides the gesture: 50 ms is a tap, while 1000 ms passes
		// Android's default long-press timeout of 500 ms and becomes a long press.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Lifts the finger with the same down time, so the list reads both events as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle(200);
	}

	@Test
	public void parentMarksOneReadThenTheSelectedOne() throws Exception {
		// The two guids come from the store's user records rather than being written out.
		String teacher = (String) rec("users", "loginName", "teacher").get("guid"), me = (String) rec("users", "loginName", "parent").get("guid");
		for (String text : new String[] { "明早八点到校", "记得带跳绳" }) {
			// Two new unread messages from the teacher to the parent, posted straight to the
			// server's send endpoint.
			NetworkTool.postDataClient("http://phone.eduapp.example/MsgInfo/SendMediaSms",
					"{\"content\":\"" + text + "\",\"targetUserGuids\":\"" + me + "\",\"userGuid\":\"" + teacher + "\"}");
		}
		MyReceiveMsgActivity in = (MyReceiveMsgActivity) tab(box("parent"));
		ListView list = (ListView) in.findViewById(R.id.myReceivedMsgList);
		waitRows(list, "记得带跳绳");
		// a tap marks that one read on the server
		int paints = rowWith(list, "水彩笔");
		press(list, "水彩笔", 50);
		waitUntil(() -> ((MyReceivedMsg) list.getAdapter().getItem(paints)).getIsRead() == 1);
		// The tap marked only that message, so the two new messages are still unread.
		assertEquals(2, StubServer.store().unread(me));
		assertEquals(1, ((Number) rec("msg", "content", "明天请给孩子带上水彩笔。").get("isRead")).intValue());
		// a long press selects one, and the bottom bar marks just that one
		press(list, "明早八点到校", 1000); // handled: no click follows
		assertEquals(View.VISIBLE, in.findViewById(R.id.myReceivedMsgBottom).getVisibility());
		click(in.findViewById(R.id.markRead));
		// Only the selected message is marked, so one unread message remains.
		waitUntil(() -> StubServer.store().unread(me) == 1);
		settle(300);
		// The settle lets any further requests finish before checking that the other new message
		// is still unread.
		assertEquals(0, ((Number) rec("msg", "content", "记得带跳绳").get("isRead")).intValue());
	}

	@Test
	public void parentRepliesToSmsAndSeesReply() throws Exception {
		loginAs("parent");
		Map<?, ?> m = rec("msg", "content", "明天请给孩子带上水彩笔。");
		// Store.ZERO in the reply slot means no reply yet; the wait below waits for that value to
		// change.
		MyReceivedMsg msg = new MyReceivedMsg((String) m.get("guid"), (String) m.get("content"), (String) m.get("sendName"),
				(String) m.get("sendGuid"), Store.ZERO, (String) m.get("time"), 0, 4, 0);
		Activity back = Robolectric.buildActivity(MyReceiveMsgReBackActivity.class,
				new Intent().putExtra("receivedMsg", msg)).setup().get();
		((EditText) back.findViewById(R.id.backET)).setText("好的，谢谢老师");
		click(back.findViewById(R.id.btn_send));
		waitUntil(() -> "回复成功".equals(latestToast()));
		// The reply is stored with the original's guid as replyGuid and the original sender as
		// receiver.
		assertEquals(m.get("sendGuid"), rec("msg", "replyGuid", (String) m.get("guid")).get("reciveGuid"));
		// the inbox row now carries the reply, which the reply screen shows
		Activity in = Robolectric.buildActivity(MyReceiveMsgActivity.class).setup().get();
		DynamicListView inList = (DynamicListView) in.findViewById(R.id.myReceivedMsgList);
		inList.doRefresh(); // pull down: off Wi-Fi a cached list is not fetched by itself
		final MyReceivedMsgListAdapter a = (MyReceivedMsgListAdapter) ((android.widget.HeaderViewListAdapter)
				inList.getAdapter()).getWrappedAdapter();
		// A one-element array lets the lambda keep the row it found.
		final MyReceivedMsg[] row = new MyReceivedMsg[1];
		waitUntil(() -> {
			for (int i = 0; i < a.getCount(); i++) {
				// Keeps the last row whose guid matches, and keeps the earlier value when none
				// does.
				row[0] = a.getItem(i).getGuid().equals(m.get("guid")) ? a.getItem(i) : row[0];
			}
			return row[0] != null && !Store.ZERO.equals(row[0].getReplyGuid());
		});
		back = Robolectric.buildActivity(MyReceiveMsgReBackActivity.class,
				new Intent().putExtra("receivedMsg", row[0])).setup().get();
		final TextView shown = (TextView) back.findViewById(R.id.replyContent);
		waitUntil(() -> shown.getText().toString().equals("好的，谢谢老师"));
		// When the message already has a reply, the screen shows it and hides the send button.
		assertEquals(View.GONE, back.findViewById(R.id.btn_send).getVisibility());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void headReservesSmsThenDeletesItFromSentList() {
		MessageBoxActivity box = box("head");
		click(box.findViewById(R.id.sendMsgRadioBtn));
		Activity send = tab(box);
		click(send.findViewById(R.id.msgReceiverLayout));
		click(send.findViewById(R.id.AllStudent));
		((EditText) send.findViewById(R.id.etMsgContent)).setText("周五下午家长会");
		// Checking the reservation box opens a date dialog; tomorrow's date is set on its
		// DatePicker and confirmed.
		click(send.findViewById(R.id.ck_msgOrder));
		Dialog pick = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		find(pick.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		click(((android.app.AlertDialog) pick).getButton(Dialog.BUTTON_POSITIVE));
		click(send.findViewById(R.id.btn_send));
		waitUntil(() -> String.valueOf(latestToast()).startsWith("发送成功"));
		// Sending to all students gives one receiver in the seeded data.
		assertEquals("发送成功【共1人】", latestToast());
		// the sent tab lists it as reserved; long-press → 删除 → 确定
		click(box.findViewById(R.id.sentMsgRadioBtn));
		Activity sent = tab(box);
		ListView list = (ListView) sent.findViewById(R.id.mySentMsgList);
		// The sent list marks the message as a reserved send.
		assertTrue(waitRows(list, "周五下午家长会").contains("预约发送"));
		// Position 1 is the first row after the header; its detail button opens a dialog listing
		// the receivers.
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.getPersonDetail));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("接收人"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("陈小明"));
		ShadowDialog.getLatestDialog().dismiss();
		// The long-click listener is called directly with position 1 instead of dispatching a
		// touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		// The second entry of the long-press menu is delete; after it, a confirm dialog appears
		// and is confirmed.
		assertEquals("删除", texts(items.getAdapter().getView(1, null, items)).trim());
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle(200);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		waitUntil(() -> "删除成功".equals(latestToast()));
		// The row is gone from the sent list after the delete succeeds.
		assertFalse(rows(list).contains("周五下午家长会"));
	}

	/** Opens a CustomSpinner's dialog and picks an item by its text. */
	static void pickSpinner(View spinner, String item) {
		click(spinner);
		// The spinner's choices live in a dialog list; each entry's text is trimmed and must equal
		// the item exactly.
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).trim().equals(item)) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				// Idles the main looper so the pick takes effect before the caller goes on.
				Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails with the item's text when no entry matches.
		fail(item);
	}

	@Test
	public void headPicksStudentAndSendsSms() throws Exception {
		loginAs("head");
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		click(send.findViewById(R.id.btn_send));
		// Sending with neither receiver nor content only shows a toast.
		assertEquals("短信接收人及内容不能为空", latestToast());
		pickSpinner(send.findViewById(R.id.recObjectSpinner), "选择幼儿");
		SendMsgAddPersonActivity add = follow(SendMsgAddPersonActivity.class);
		ExpandableListView ex = (ExpandableListView) add.findViewById(R.id.persionEx);
		waitUntil(() -> ex.getExpandableListAdapter() != null && ex.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("一年级(1)班", ((Group) ex.getExpandableListAdapter().getGroup(0)).getGroupName());
		// Clicking group 0 expands it, and its children load afterwards, hence the wait.
		ex.performItemClick(ex.getExpandableListAdapter().getGroupView(0, false, null, ex), 0, 0);
		waitUntil(() -> ex.getExpandableListAdapter().getChildrenCount(0) > 0);
		View child = ex.getExpandableListAdapter().getChildView(0, 0, true, null, ex);
		assertTrue(texts(child).contains("陈小明"));
		click(child.findViewById(R.id.childCK));
		click(add.findViewById(R.id.btn_add));
		// Delivers result code 2 with no data to the composer; the receiver field then shows the
		// child picked on the add screen.
		Shadows.shadowOf(send).receiveResult(new Intent(send, SendMsgAddPersonActivity.class), 2, null);
		assertEquals("陈小明", ((TextView) send.findViewById(R.id.etMsgReceiver)).getText().toString());
		((EditText) send.findViewById(R.id.etMsgContent)).setText("请带好运动鞋");
		click(send.findViewById(R.id.btn_send));
		waitUntil(() -> String.valueOf(latestToast()).startsWith("发送成功"));
		// The stored content is the typed text with a suffix appended, so the lookup uses the full
		// stored text.
		Map<?, ?> m = rec("msg", "content", "请带好运动鞋阳光实验学校");
		assertEquals("陈小明", m.get("reciveName"));
	}

	@Test
	public void headSavesDraftReopensAndSendsIt() throws Exception {
		loginAs("head");
		SendMessageAdminActivity send = Robolectric.buildActivity(SendMessageAdminActivity.class).setup().get();
		EditText text = (EditText) send.findViewById(R.id.etMsgContent);
		text.setText("明早升旗仪式");
		click(send.findViewById(R.id.btn_shortCut));
		click(((PopupWindow) field(send, "popupWindow")).getContentView().findViewById(R.id.savedraft));
		waitUntil(() -> "已存为草稿".equals(latestToast()));
		// Saving a draft clears the input.
		assertEquals("", text.getText().toString());
		// pick it from the draft box
		click(send.findViewById(R.id.btn_shortCut));
		click(((PopupWindow) field(send, "popupWindow")).getContentView().findViewById(R.id.selectdraft));
		DraftBoxActivity box = follow(DraftBoxActivity.class);
		ListView list = (ListView) box.findViewById(R.id.draftboxList);
		waitUntil(() -> list.getAdapter() != null && rows(list).contains("明早升旗仪式"));
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.draftSelect));
		click(box.findViewById(R.id.selectDraftOK));
		// The draft box's result code and intent are forwarded to the composer by hand, as
		// Robolectric does not route them back on its own.
		Shadows.shadowOf(send).receiveResult(new Intent(send, DraftBoxActivity.class), Shadows.shadowOf(box).getResultCode(),
				Shadows.shadowOf(box).getResultIntent());
		assertEquals("明早升旗仪式", text.getText().toString());
		click(send.findViewById(R.id.msgReceiverLayout));
		click(send.findViewById(R.id.AllStudent));
		click(send.findViewById(R.id.btn_send));
		waitUntil(() -> String.valueOf(latestToast()).startsWith("发送成功"));
		// A draft that has been sent is removed from the store.
		assertNull(rec("drafts", "content", "明早升旗仪式"));
	}

	@Test
	public void adminSeesPhoneRepliesAndFiltersByDays() throws Exception {
		loginAs("admin");
		MySIMMsgActivity sim = Robolectric.buildActivity(MySIMMsgActivity.class).setup().get();
		ListView list = (ListView) sim.findViewById(R.id.mySimMsgList);
		String all = waitRows(list, "赵小雨家长");
		// Each row shows the sender's class line above the reply text.
		assertTrue(all, all.indexOf("来自:一年级(2)班/") < all.indexOf("收到，明天会按时到校。"));
		assertTrue(all.contains("接收对象："));
		click(sim.findViewById(R.id.btn_search));
		View pop = ((PopupWindow) field(sim, "popupWindow")).getContentView();
		((EditText) pop.findViewById(R.id.days)).setText("7");
		click(pop.findViewById(R.id.OK));
		waitUntil(() -> "暂无数据".equals(latestToast()));
		assertFalse(rows(list).contains("赵小雨家长"));
	}

	@Test
	public void parentMailsHeadWhoRepliesInInbox() throws Exception {
		loginAs("parent");
		Activity mail = Robolectric.buildActivity(MySendEmailActivity.class).setup().get();
		View to = mail.findViewById(R.id.receiver_spinner);
		// The receiver spinner stays hidden until the list of receivers has loaded.
		waitUntil(() -> to.getVisibility() == View.VISIBLE);
		// to the school's mailbox, then to the head teacher
		pickSpinner(to, "阳光实验学校  [园长信箱]");
		((EditText) mail.findViewById(R.id.etEmailContent)).setText("建议增加课后托管");
		click(mail.findViewById(R.id.btn_send));
		waitUntil(() -> "发送成功".equals(latestToast()));
		// A mail to the school mailbox is stored with type 3 and the school's guid as receiver.
		assertEquals(3, ((Number) rec("mails", "sendContent", "建议增加课后托管").get("type")).intValue());
		assertEquals(rec("users", "loginName", "head").get("schGuid"), rec("mails", "sendContent", "建议增加课后托管").get("reciveGuid"));
		pickSpinner(to, "李老师  [班主任]");
		((EditText) mail.findViewById(R.id.etEmailContent)).setText("想了解孩子午睡情况");
		click(mail.findViewById(R.id.btn_send));
		waitUntil(() -> rec("mails", "sendContent", "想了解孩子午睡情况") != null);
		// the head teacher reads and answers it (after a logout, which empties the account prefs)
		new SharePreferenceUtil(mail, "saveUser").clear();
		loginAs("head");
		Activity in = Robolectric.buildActivity(MyInboxActivity.class).setup().get();
		ListView inList = (ListView) in.findViewById(R.id.myInBoxList);
		waitRows(inList, "想了解孩子午睡情况");
		// Position 1 is the first mail after the list header.
		inList.performItemClick(inList.getAdapter().getView(1, null, inList), 1, 1);
		Activity detail = follow(MyInboxDetailActivity.class);
		// The reply button reveals the reply field and its send button.
		click(detail.findViewById(R.id.backEmailBtn));
		((EditText) detail.findViewById(R.id.backET)).setText("午睡很好，请放心");
		click(detail.findViewById(R.id.btn_send));
		waitUntil(() -> "回复成功".equals(latestToast()));
		// Answering the mail also marks it read by the receiver.
		assertEquals(1, ((Number) rec("mails", "sendContent", "想了解孩子午睡情况").get("isReciveRead")).intValue());
		// the parent sees the reply from the sent box
		new SharePreferenceUtil(in, "saveUser").clear();
		loginAs("parent");
		Activity out = Robolectric.buildActivity(MyOutBoxActivity.class).setup().get();
		ListView outList = (ListView) out.findViewById(R.id.myOutBoxList);
		waitRows(outList, "想了解孩子午睡情况");
		// rowWith's position includes the header, so it goes straight to performItemClick.
		int asked = rowWith(outList, "想了解孩子午睡情况");
		outList.performItemClick(outList.getAdapter().getView(asked, null, outList), asked, asked);
		Activity sent = follow(MyOutBoxDetailActivity.class);
		TextView back = (TextView) sent.findViewById(R.id.backContent);
		waitUntil(() -> back.getText().toString().equals("午睡很好，请放心"));
	}

	@Test
	public void adminPicksStaffGroupForComposer() throws Exception {
		loginAs("admin");
		SendMessageAdminActivity send = Robolectric.buildActivity(SendMessageAdminActivity.class).setup().get();
		click(send.findViewById(R.id.msgReceiverLayout));
		click(send.findViewById(R.id.MorePerson));
		SendMessageSelectPersonActivity pick = follow(SendMessageSelectPersonActivity.class);
		ExpandableListView ex = (ExpandableListView) pick.findViewById(R.id.persionEx);
		waitUntil(() -> ex.getExpandableListAdapter() != null && ex.getExpandableListAdapter().getGroupCount() > 0);
		View dep = ex.getExpandableListAdapter().getGroupView(0, false, null, ex);
		// A department row shows its name with the member count in brackets.
		assertEquals("教务处 (2)", texts(dep).replace("\n", ""));
		click(dep.findViewById(R.id.groupCK));
		assertEquals("已选(2)人", ((TextView) pick.findViewById(R.id.selectedNumText)).getText().toString());
		click(pick.findViewById(R.id.btn_add));
		// The composer shows the number picked, with a leading space.
		assertEquals(" 已选择2人", ((TextView) send.findViewById(R.id.etMsgReceiver)).getText().toString());
		((EditText) send.findViewById(R.id.etMsgContent)).setText("下午三点教研会");
		click(send.findViewById(R.id.btn_send));
		waitUntil(() -> String.valueOf(latestToast()).startsWith("发送成功"));
		assertEquals("发送成功【共2人】", latestToast());
		// 全体学生 next: the staff picked before no longer receive it
		click(send.findViewById(R.id.msgReceiverLayout));
		click(send.findViewById(R.id.AllStudent));
		((EditText) send.findViewById(R.id.etMsgContent)).setText("明天春游");
		click(send.findViewById(R.id.btn_send));
		// The all-students choice replaces the staff picked before, so three receive it, not five.
		waitUntil(() -> "发送成功【共3人】".equals(latestToast()));
	}

	/** PupWindowSelectPerson: nothing opens it, so it is built on the composer it anchors to. */
	@Test
	public void headPicksFromSelectPersonPopup() {
		loginAs("head");
		SendMessageAdminActivity send = Robolectric.buildActivity(SendMessageAdminActivity.class).setup().get();
		// Built straight on the composer, since nothing in the app opens it.
		PopupWindow pop = new PupWindowSelectPerson(send, new SharePreferenceUtil(send, "saveUser")).getPopupWindow();
		pop.showAtLocation((View) send.findViewById(R.id.msgReceiverLayout), android.view.Gravity.BOTTOM, 0, -2);
		View v = pop.getContentView();
		// For a head teacher the all-teachers option is hidden and the all-students option reads
		// as the whole class.
		assertEquals(View.GONE, v.findViewById(R.id.AllTeacher).getVisibility());
		assertEquals("全班幼儿", ((TextView) v.findViewById(R.id.AllStudent)).getText().toString());
		click(v.findViewById(R.id.MorePerson));
		// Choosing an option closes the popup and sends a broadcast whose action names the option.
		assertFalse(pop.isShowing());
		java.util.List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("MorePerson", sent.get(sent.size() - 1).getAction());
	}
}

/*
 * Robolectric tests of the single-recipient message composer, reached three ways: from customer
 * service, as a leave request from the attendance card, and from a contact found by search. write
 * fills the composer and submits it; each test then checks the toast, the stored message or leave
 * record, and for personal receivers the push and that receiver's inbox. Push connections opened
 * by pushesTo are kept so close() can disconnect them after each test.
 */
package com.oblenix.eduapp;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.CallCenterActivity;
import com.oblenix.eduapp.activity.ContactSecondActivity;
import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.AttendanceActivity;
import com.oblenix.eduapp.activity.revise.MessageTeacherContactSearchActivity;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** An app message to customer service or one contact, a leave request, the contact search. */
@RunWith(AppTestRunner.class)
public class AreaBContactTest extends AreaBBase {

	/**
	 * Connections opened by pushesTo during a test, disconnected in close().
	 */
	private final List<XMPPConnection> open = new ArrayList<XMPPConnection>();

	@After
	public void close() {
		for (XMPPConnection c : open) {
			c.disconnect();
		}
	}

	/**
	 * Sets the content and taps submit; passing "" exercises the composer's empty-content check.
	 */
	static void write(ContactSendMsgActivity a, String text) {
		((EditText) a.findViewById(R.id.content)).setText(text);
		click(a.findViewById(R.id.btn_submit));
	}

	@Test
	public void parentWritesToCustomerService() {
		MainActivity main = loginAs("parent");
		click(me(main).findViewById(R.id.kefuLayout));
		CallCenterActivity center = follow(CallCenterActivity.class);
		click(center.findViewById(R.id.sendMsgTV));
		ContactSendMsgActivity a = follow(ContactSendMsgActivity.class);
		assertEquals("APP发信至客服中心", ((TextView) a.findViewById(R.id.title)).getText().toString());
		write(a, "");
		assertEquals("内容不能为空", latestToast());
		write(a, "缴费记录里少了一笔，请帮忙查一下");
		waitToast("发送成功");
		String m = record("msg", "content", "缴费记录里少了一笔，请帮忙查一下");
		// A customer-service message is stored with receiver object 5 and an empty receiver guid,
		// with the parent as sender.
		assertTrue(m, m.contains("\"reciveObj\":5") && m.contains("\"reciveGuid\":\"\"") && m.contains("\"sendGuid\":\"" + PARENT + "\""));
		// A successful send clears the input.
		assertEquals("", ((EditText) a.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void parentAsksHeadTeacherForLeave() throws Exception {
		// Listens for pushes to the head teacher before the parent logs in.
		List<String> pushes = pushesTo(HEAD, open);
		MainActivity main = loginAs("parent");
		click(me(main).findViewById(R.id.cardLayout));
		AttendanceActivity card = follow(AttendanceActivity.class);
		click(card.findViewById(R.id.allRecordLayout));
		ContactSendMsgActivity a = follow(ContactSendMsgActivity.class);
		assertEquals("向班主任请假", ((TextView) a.findViewById(R.id.title)).getText().toString());
		write(a, "孩子发烧，今天请假一天");
		waitToast("请假成功");
		String leave = record("leaves", "userGuid", PARENT);
		// The leave record holds the text and today's date as yyyy-MM-dd, read from the clock at
		// the time the test runs.
		assertTrue(leave, leave.contains("孩子发烧，今天请假一天") && leave.contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		// the head teacher of the child's class gets it as a message
		assertTrue(record("msg", "content", "孩子发烧，今天请假一天").contains("\"reciveGuid\":\"" + HEAD + "\""));
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("孩子发烧")));
		assertTrue(inboxOf(HEAD).contains("孩子发烧，今天请假一天"));
	}

	@Test
	public void teacherSearchesContactThenMessagesAndCalls() throws Exception {
		// the parent has used the app once, so the message button shows for 陈小明
		new SharePreferenceUtil(loginAs("parent"), "saveUser").clear();
		List<String> pushes = pushesTo(PARENT, open);
		MainActivity main = loginAs("teacher");
		click(me(main).findViewById(R.id.contactLayout));
		ContactSecondActivity contacts = follow(ContactSecondActivity.class);
		// The contacts screen fills searchchildList asynchronously; the search screen is opened
		// only after it has data.
		waitUntil(() -> ((List<?>) field(contacts, "searchchildList")).size() > 0);
		click(contacts.findViewById(R.id.findET));
		MessageTeacherContactSearchActivity search = follow(MessageTeacherContactSearchActivity.class);
		assertEquals("取消", ((android.widget.TextView) search.findViewById(R.id.cancle)).getText().toString()); // the way back has its word
		((EditText) search.findViewById(R.id.findET)).setText("陈");
		ListView lv = (ListView) search.findViewById(R.id.listView);
		waitRows(lv, "陈小明");
		// A name filter leaves out contacts that do not match.
		assertFalse(rows(lv).contains("张老师"));
		// by phone number too
		((EditText) search.findViewById(R.id.findET)).setText("13800000004");
		waitRows(lv, "陈小明");
		View row = lv.getAdapter().getView(rowWith(lv, "陈小明") + lv.getHeaderViewsCount(), null, lv);
		click(row.findViewById(R.id.contactCall));
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The call button starts ACTION_CALL with a tel: URI built from the contact's number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		click(row.findViewById(R.id.contactSendMsg));
		ContactSendMsgActivity a = follow(ContactSendMsgActivity.class);
		// The composer title names the picked contact.
		assertEquals("APP发信至陈小明", ((TextView) a.findViewById(R.id.title)).getText().toString());
		write(a, "小明的作业本落在教室了");
		waitToast("发送成功");
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("小明的作业本落在教室了")));
		assertTrue(inboxOf(PARENT).contains("小明的作业本落在教室了"));
	}
}

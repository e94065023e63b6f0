/*
 * Covers the account screen reached from the "Me" tab: the balance line, paged money records, and
 * recharging with a card password. Each test logs in as a seeded user, follows the activity the
 * tap starts, and waits on worker threads before asserting.
 */
package com.oblenix.eduapp;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.AccountActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static org.junit.Assert.*;

/** Balance and money records; recharge with a card password. */
@RunWith(AppTestRunner.class)
public class AreaAAccountTest {

	/**
	 * Opens the account screen by logging in, switching to the Me tab and tapping its account row.
	 * follow waits for the started intent and brings that activity up.
	 */
	static AccountActivity account(String user) {
		click(me(loginAs(user)).findViewById(R.id.accountLayout));
		return follow(AccountActivity.class);
	}

	/**
	 * Counts only data rows. Header and footer views are part of the adapter's count, so they are
	 * subtracted. A null adapter means nothing has loaded yet and counts as 0.
	 */
	static int rowsOf(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void showsBalanceAndPagesRecords() {
		AccountActivity a = account("zhaoma");
		TextView dec = (TextView) a.findViewById(R.id.accountDecription);
		DynamicListView list = (DynamicListView) a.findViewById(R.id.accountList);
		// Waits for both the first page of ten records and the balance line, since the two arrive
		// separately.
		waitUntil(() -> rowsOf(list) == 10 && dec.getText().length() > 0);
		assertEquals("当前账户状态:正常;  余额:0.00元", dec.getText().toString());
		assertTrue(texts(list).contains("短信服务月费\n支出：10.00元\n余额：0.00元\n2024-10-12"));
		// doMore asks for the next page. The second request brings two more records, for 12 in
		// total. The third request gets only the no-more-data toast.
		list.doMore();
		waitUntil(() -> rowsOf(list) == 12);
		list.doMore();
		waitUntil(() -> "没有更多数据".equals(latestToast()));
	}

	@Test
	public void rechargesWithCardPassword() {
		AccountActivity a = account("parent");
		TextView dec = (TextView) a.findViewById(R.id.accountDecription);
		waitUntil(() -> dec.getText().toString().contains("余额:20.00元"));
		// The first password is expected to be unknown and the second valid. The toast is reset
		// after the first answer, so the next wait sees the new toast rather than the old one.
		for (String pwd : new String[] { "1234567890", "6688001122" }) {
			click(a.findViewById(R.id.rechargeBtn));
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.message)).setText(pwd);
			click(d.findViewById(R.id.positiveButton));
			waitUntil(() -> latestToast() != null && latestToast().startsWith("充值"));
			if (pwd.startsWith("1")) {
				assertEquals("充值密码不存在", latestToast());
				org.robolectric.shadows.ShadowToast.reset();
			}
		}
		assertEquals("充值成功", latestToast());
		waitUntil(() -> dec.getText().toString().contains("余额:70.00元"));
		// After the recharge, the server's card record must be marked used and a score_refresh
		// broadcast must have been sent.
		assertEquals(1, row("rechargeCards", "pwd", "6688001122").get("used"));
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "score_refresh".equals(i.getAction())));
	}
}

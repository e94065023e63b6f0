package com.oblenix.eduapp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.oblenix.eduapp.activity.IntegralParadiseActivity;
import com.oblenix.eduapp.activity.IntegralParadiseEarnIntegralActivity;
import com.oblenix.eduapp.activity.IntegralParadiseMyPrizeActivity;
import com.oblenix.eduapp.activity.IntegralParadiseMyRedPacketActivity;
import com.oblenix.eduapp.activity.IntegralParadiseRedPacketActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.ScoreActivity;
import com.oblenix.eduapp.util.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaFPointsTest.*;
import static org.junit.Assert.*;

/** Area F: red packets, my prizes, how to earn points (reached from the points hub). */
@RunWith(AppTestRunner.class)
public class AreaFMyTest {

	/** The list row (or grid item) whose texts contain the words. */
	static View row(ViewGroup list, String words) {
		// Only the children that are currently laid out are scanned, so a row outside the visible
		// area is not found; when several rows match, the first one is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(words)) {
				return list.getChildAt(i);
			}
		}
		// With no match, the error lists every text in the list so the failure shows what was on
		// screen.
		throw new AssertionError("no row " + words + " in " + texts(list));
	}

	@Test
	public void claimARedPacket() throws Exception {
		IntegralParadiseActivity hub = openHub("parent");
		click(hub.findViewById(R.id.redPacketBtn));
		IntegralParadiseRedPacketActivity red = follow(IntegralParadiseRedPacketActivity.class);
		waitText(red, "教师节红包");
		ViewGroup list = (ViewGroup) red.findViewById(R.id.redPacketListView);
		click(row(list, "教师节红包").findViewById(R.id.receive)); // for teachers only
		waitToast("未参与该红包上的活动,不能领取红包哦");
		int before = rec("users", "guid", PARENT).getIntValue("points");
		click(row(list, "每日签到红包").findViewById(R.id.receive));
		waitToast("积分的红包哦");
		// The amount is cut out from between the toast's two fixed parts: 成功领取8积分的红包哦 gives 8,
		// which must equal the rise in the stored balance.
		int points = Integer.parseInt(latestToast().replace("成功领取", "").replace("积分的红包哦", ""));
		assertEquals(before + points, rec("users", "guid", PARENT).getIntValue("points"));
		// The row is looked up again after the claim and must now read as claimed.
		assertTrue(texts(row(list, "每日签到红包")).contains("已领取"));
	}

	@Test
	public void exchangeAnUnopenedPacket() throws Exception {
		IntegralParadiseActivity hub = openHub("parent");
		click(hub.findViewById(R.id.redPacketBtn));
		IntegralParadiseRedPacketActivity red = follow(IntegralParadiseRedPacketActivity.class);
		click(red.findViewById(R.id.myRedPacket));
		IntegralParadiseMyRedPacketActivity mine = follow(IntegralParadiseMyRedPacketActivity.class);
		waitText(mine, "立即兑换");
		int before = rec("users", "guid", PARENT).getIntValue("points");
		// The grid is wrapped in a pull-to-refresh view, so the item click goes to the inner
		// refreshable GridView.
		GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.myRedPacketGridView)).getRefreshableView();
		View item = row(grid, "立即兑换");
		// performItemClick is given the item's index among the grid's children as its position,
		// and 0 as its id.
		grid.performItemClick(item, grid.indexOfChild(item), 0);
		waitToast("兑换成功");
		// Exchanging the unopened packet adds 5 points and sets isOpen to 1 on that packet's
		// record.
		assertEquals(before + 5, rec("users", "guid", PARENT).getIntValue("points"));
		assertEquals(1, rec("redRecords", "guid", "f0a00000-6a1b-4c2d-8e3f-00000000002d").getIntValue("isOpen"));
	}

	@Test
	public void myPrizesAndEditDelivery() throws Exception {
		IntegralParadiseActivity hub = openHub("parent");
		click(hub.findViewById(R.id.myPrizeTV));
		IntegralParadiseMyPrizeActivity my = follow(IntegralParadiseMyPrizeActivity.class);
		waitText(my, "儿童绘本");
		ViewGroup list = (ViewGroup) my.findViewById(R.id.myPrizeListView);
		assertTrue(texts(list), texts(row(list, "儿童绘本")).contains("未处理"));
		click(row(list, "儿童绘本").findViewById(R.id.update));
		// The delivery editor is a dialog, fetched as the most recent one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.message)).setText("阳光路8号3栋");
		((EditText) d.findViewById(R.id.message2)).setText("13900001111");
		click(d.findViewById(R.id.positiveButton));
		waitToast("派送信息保存成功");
		// The address is checked in the delivery record, and the row must then show the address
		// and phone after its contact label.
		assertEquals("阳光路8号3栋", rec("prizeDeliveries", "guid", "f0a00000-6a1b-4c2d-8e3f-00000000000b").getString("address"));
		assertTrue(texts(row(list, "儿童绘本")).contains("联系方式: 阳光路8号3栋 13900001111"));
	}

	@Test
	public void pointRecordsAndHowToEarn() throws Exception {
		IntegralParadiseActivity hub = openHub("teacher");
		click(hub.findViewById(R.id.integralRecordTV));
		// The point-records entry opens ScoreActivity, whose balance label must match the
		// teacher's stored points.
		waitText(follow(ScoreActivity.class), "个人可用积分:" + rec("users", "loginName", "teacher").getIntValue("points"));
		click(hub.findViewById(R.id.earnIntegralTV));
		IntegralParadiseEarnIntegralActivity earn = follow(IntegralParadiseEarnIntegralActivity.class);
		WebView web = (WebView) earn.findViewById(R.id.webView);
		// the page the WebView loads, fetched as it does
		String page;
		try (java.io.InputStream in = new java.net.URL(Shadows.shadowOf(web).getLastLoadedUrl()).openStream()) {
			// The page is decoded as UTF-8 so the checks on its Chinese text can match.
			page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("如何挣积分") && page.contains("阳光实验学校：每日首次登录 +2分") && page.contains("发表获奖感言 +5分"));
	}
}

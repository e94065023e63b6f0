package com.oblenix.eduapp;

import android.widget.GridView;

import com.oblenix.eduapp.activity.IntegralParadiseActivity;
import com.oblenix.eduapp.activity.IntegralParadiseLuckDrawActivity;
import com.oblenix.eduapp.activity.IntegralParadisePlayTogetherActivity;
import com.oblenix.eduapp.activity.IntegralParadiseWinRecordActivity;
import com.oblenix.eduapp.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaFPointsTest.*;
import static org.junit.Assert.*;

/** Area F: lucky draw, win records, play together (reached from the points hub). */
@RunWith(AppTestRunner.class)
public class AreaFGamesTest {

	/**
	 * Clicks grid item 5, which these tests use as the draw's start control, passing 5 as both
	 * position and id.
	 */
	static void tapStart(IntegralParadiseLuckDrawActivity draw) {
		GridView gv = (GridView) draw.findViewById(R.id.gv);
		gv.performItemClick(gv.getChildAt(5), 5, 5);
	}

	@Test
	public void luckyDrawTakesPointsThenTooFew() throws Exception {
		IntegralParadiseActivity hub = openHub("parent");
		// A known base of 100 points is set first: one draw costs 10, so the balance becomes 90
		// plus any points prize.
		put("users", PARENT, "points", 100);
		click(hub.findViewById(R.id.luckDrawBtn));
		IntegralParadiseLuckDrawActivity draw = follow(IntegralParadiseLuckDrawActivity.class);
		waitText(draw, "注：单次参与抽奖需扣除10积分; 活动时间：01-01 ~ 12-31; 今天还有 3 次机会;");
		tapStart(draw);
		// A draw ends with either a win toast or a no-win toast, and the test waits for whichever
		// comes.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return latestToast() != null && (latestToast().startsWith("太棒啦！你中了") || latestToast().equals("谢谢参与，继续努力哦"));
			}
		});
		// One draw lowers the chances shown from 3 to 2.
		assertTrue(texts(draw.getWindow().getDecorView()).contains("今天还有 2 次机会"));
		String prize = rec("lotteryDraws", "userGuid", PARENT).getString("prizeName");
		// A prize named as a points amount is credited: a prize of 20 plus the points word gives
		// won 20 and an expected balance of 110; any other prize adds 0, leaving 90.
		int won = prize.endsWith("积分") ? Integer.parseInt(prize.replace("积分", "")) : 0;
		assertEquals(90 + won, rec("users", "guid", PARENT).getIntValue("points"));
		// too few points: the screen says so before drawing
		put("users", PARENT, "points", 3);
		// A new draw screen is built so it reads the lowered balance; with 3 points, below the 10
		// one draw costs, it shows 0 chances and refuses the draw with a toast.
		IntegralParadiseLuckDrawActivity again = Robolectric.buildActivity(IntegralParadiseLuckDrawActivity.class).setup().get();
		waitText(again, "今天还有 0 次机会");
		tapStart(again);
		assertEquals("亲，积分不足哦，快去赚积分吧", latestToast());
	}

	@Test
	public void luckyDrawWinRecords() {
		IntegralParadiseActivity hub = openHub("teacher");
		click(hub.findViewById(R.id.luckDrawBtn));
		IntegralParadiseLuckDrawActivity draw = follow(IntegralParadiseLuckDrawActivity.class);
		click(draw.findViewById(R.id.WinlistBtn));
		IntegralParadiseWinRecordActivity rec = follow(IntegralParadiseWinRecordActivity.class);
		// Opened from the draw screen, the win-record screen receives the luckDraw flag.
		assertEquals("luckDraw", rec.getIntent().getStringExtra("flag"));
		waitText(rec, "第20260801期");
		String shown = texts(rec.getWindow().getDecorView());
		assertTrue(shown, shown.contains("文具套装") && shown.contains("李老师"));
	}

	@Test
	public void joinAGroupDraw() throws Exception {
		IntegralParadiseActivity hub = openHub("teacher");
		click(hub.findViewById(R.id.playTogetherBtn));
		IntegralParadisePlayTogetherActivity play = follow(IntegralParadisePlayTogetherActivity.class);
		waitText(play, "只需 5 积分，就有机会赢取价值 300 积分的奖品哦");
		String shown = texts(play.getWindow().getDecorView());
		assertTrue(shown, shown.contains("儿童平衡车") && shown.contains("3人") && shown.contains("马上参与"));
		click(play.findViewById(R.id.joinBtn));
		waitToast("参与成功，等待开奖吧");
		shown = texts(play.getWindow().getDecorView());
		// After joining, the count shown changes from 3人 to 2人 and the button reads as joined; the
		// join is stored against the teacher's user key.
		assertTrue(shown, shown.contains("2人") && shown.contains("已参与，待开奖"));
		assertEquals("f0a00000-6a1b-4c2d-8e3f-00000000001f",
				rec("playJoins", "userGuid", "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c03").getString("playGuid"));
	}
}

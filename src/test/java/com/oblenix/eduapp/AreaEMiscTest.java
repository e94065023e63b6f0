/*
 * Drives parent and admin screens for today's recommendations, co-education articles and points
 * through AppDriver. Each test logs in first, opens a list screen, then follows the screen that a
 * tapped row or button starts. The checks read list rows, WebView content, toasts and the stored
 * records, so a test passes only when the screen and the saved data agree.
 */
package com.oblenix.eduapp;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.HomeTotalCoeducation;
import com.oblenix.eduapp.activity.HomeTotalEduDetailsActivity;
import com.oblenix.eduapp.activity.HomeTotalReleaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.ScoreActivity;
import com.oblenix.eduapp.activity.ScoreClassGardenActivity;
import com.oblenix.eduapp.activity.TodayRecommendActivity;
import com.oblenix.eduapp.activity.TodayRecommendWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Today's recommendations, co-education articles, points. */
@RunWith(AppTestRunner.class)
public class AreaEMiscTest extends AreaEBase {

	@Test
	public void parentReadsRecommendation() {
		loginAs("parent");
		TodayRecommendActivity a = open(TodayRecommendActivity.class);
		assertEquals("家长学堂", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.TodayRecommendList);
		// The row is waited for before tapRow, because tapping needs the row to be present in the
		// list.
		waitRows(lv, "亲子游戏推荐");
		tapRow(lv, "亲子游戏推荐");
		TodayRecommendWebActivity w = follow(TodayRecommendWebActivity.class);
		// The article body is checked through the WebView's loaded data, polled until it holds the
		// expected phrase.
		waitUntil(() -> webData((WebView) w.findViewById(R.id.recommendWebView)).contains("十个游戏"));
	}

	@Test
	public void parentReadsCoeducationArticle() {
		loginAs("parent");
		HomeTotalCoeducation a = open(HomeTotalCoeducation.class);
		ListView lv = (ListView) a.findViewById(R.id.HomeTotalEduListView);
		waitRows(lv, "如何培养孩子的阅读习惯");
		tapRow(lv, "如何培养孩子的阅读习惯");
		HomeTotalEduDetailsActivity d = follow(HomeTotalEduDetailsActivity.class);
		waitUntil(() -> webData((WebView) d.findViewById(R.id.HomeTotalEduDetaile_Content)).contains("睡前"));
		// opened again, the cached rows keep their picture
		ListView cached = (ListView) open(HomeTotalCoeducation.class).findViewById(R.id.HomeTotalEduListView);
		// Adapter positions count the list's header views, so the header count is added to the
		// row's index among data rows; with one header, data row 2 becomes adapter position 3.
		int row = cached.getHeaderViewsCount() + rowWith(cached, "如何培养孩子的阅读习惯");
		// The row view is built straight from the adapter, so its picture view can be checked
		// without relying on that row being laid out on screen.
		assertEquals(android.view.View.VISIBLE, cached.getAdapter().getView(row, null, cached).findViewById(R.id.firstImg).getVisibility());
	}

	@Test
	public void parentPublishesCoeducationArticle() {
		loginAs("parent");
		HomeTotalCoeducation a = open(HomeTotalCoeducation.class);
		click(a.findViewById(R.id.HomeTotal_Release));
		HomeTotalReleaseActivity r = follow(HomeTotalReleaseActivity.class);
		((EditText) r.findViewById(R.id.HomeTotalRelease_Title)).setText("周末亲子阅读");
		((EditText) r.findViewById(R.id.HomeTotalRelease_Content)).setText("我们一起读了三本书。");
		click(r.findViewById(R.id.HomeTotalRelease_Sumbit));
		waitToast("发表成功");
		// The release screen's result is handed back to the list screen before the new row is
		// awaited, since the list is expected to show it only after that hand-off.
		returnResult(a, r);
		waitRows((ListView) a.findViewById(R.id.HomeTotalEduListView), "周末亲子阅读");
		// The stored record must carry the logged-in parent's name, so the article is filed under
		// its author.
		assertTrue(record("jygy", "title", "周末亲子阅读").contains("陈小明"));
	}

	@Test
	public void parentSeesPointsHistoryAndSummary() {
		loginAs("parent");
		ScoreActivity a = open(ScoreActivity.class);
		waitRows((ListView) a.findViewById(R.id.scoreList), "上传照片");
		// Only the label is checked, not the number that follows it.
		waitText(a, "个人可用积分:");
	}

	@Test
	public void adminSeesSchoolPoints() {
		loginAs("admin");
		ScoreActivity s = open(ScoreActivity.class);
		// The admin reaches the school points screen through the button on the personal points
		// screen, and its title confirms which screen opened.
		click(s.findViewById(R.id.btn_score));
		ScoreClassGardenActivity a = follow(ScoreClassGardenActivity.class);
		assertEquals("园所积分", ((TextView) a.findViewById(R.id.title)).getText().toString());
		waitRows((ListView) a.findViewById(R.id.scoreList), "学校发布新闻");
	}
}

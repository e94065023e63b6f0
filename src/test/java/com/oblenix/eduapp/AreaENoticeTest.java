package com.oblenix.eduapp;

import android.widget.EditText;
import android.widget.ListView;

import com.oblenix.eduapp.activity.ClassNoticeActivity;
import com.oblenix.eduapp.activity.ClassNoticeRealseModifyAcitivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.NoticePostActivity;
import com.oblenix.eduapp.activity.NoticePostRealseModifyAcitivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SchoolNewsActivity;
import com.oblenix.eduapp.activity.SchoolNewsRealseModifyAcitivity;
import com.oblenix.eduapp.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Class notices, school notices, school news. */
@RunWith(AppTestRunner.class)
public class AreaENoticeTest extends AreaEBase {
	/**
	 * CLASS1 and SCH are the class and school keys that the inserted articles carry and that the
	 * class screens are opened with; AreaEPlanDiaryTest reuses both.
	 */
	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61", SCH = "3c6e8a10-2b4d-4f6a-9c8e-0a1b2c3d4e50";

	@Test
	public void parentReadsClassNotice() {
		loginAs("parent");
		ClassNoticeActivity a = open(ClassNoticeActivity.class, "ClassGuid", CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.ClassNoticeList);
		waitRows(lv, "家长会通知");
		// rows(lv) is also the assertion message, so a failure prints what the list showed.
		assertTrue(rows(lv), rows(lv).contains("召开家长会") && !rows(lv).contains("<p>")); // the row's text, not its HTML
		tapRow(lv, "家长会通知");
		WebActivity w = follow(WebActivity.class);
		waitUntil(() -> webData((android.webkit.WebView) w.findViewById(R.id.webView)).contains("召开家长会"));
	}

	@Test
	public void headPublishesClassNotice() {
		loginAs("head");
		ClassNoticeActivity a = open(ClassNoticeActivity.class, "ClassGuid", CLASS1);
		click(a.findViewById(R.id.ClassNotice_Release));
		ClassNoticeRealseModifyAcitivity r = follow(ClassNoticeRealseModifyAcitivity.class);
		click(r.findViewById(R.id.ClassNoticeRealse_Commit));
		// The toast is read at once, without waiting, right after the submit with an empty title.
		assertEquals("请输入标题", latestToast());
		((EditText) r.findViewById(R.id.ClassNoticeRealse_Commit_Title)).setText("春游通知");
		((EditText) r.findViewById(R.id.ClassNoticeRealse_Commit_Content)).setText("下周三去植物园。");
		click(r.findViewById(R.id.ClassNoticeRealse_Commit));
		waitToast("发布成功");
		// The release screen must be finishing after a successful publish; only then is its result
		// passed back to the list.
		assertTrue(r.isFinishing());
		returnResult(a, r);
		waitRows((ListView) a.findViewById(R.id.ClassNoticeList), "春游通知");
		// The stored record must contain CLASS1, which shows the notice was filed under the class
		// the screen was opened with.
		assertTrue(record("articles", "title", "春游通知").contains(CLASS1));
	}

	@Test
	public void headDeletesClassNotice() {
		// Single quotes delimit the record's values, so the titles and keys spliced in must not
		// contain one.
		addRecord("articles", "{guid:'e3-notice',menuId:0,schGuid:'" + SCH + "',classGuid:'" + CLASS1
				+ "',title:'临时通知',content:'<p>x</p>',isTable:'0',time:'2099-01-01 00:00:00'}");
		loginAs("head");
		ClassNoticeActivity a = open(ClassNoticeActivity.class, "ClassGuid", CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.ClassNoticeList);
		// The list is pulled to refresh so that the record inserted above is fetched.
		pull(lv);
		waitRows(lv, "临时通知");
		longPressRow(lv, "临时通知");
		// In this list's long-press menu, entry 0 is delete and asks for confirmation; entry 1
		// opens the modify screen, as the news test shows.
		pickMenu(0);
		confirm();
		waitToast("删除成功");
		// Both the list and the articles table must lose the row.
		assertFalse(rows(lv).contains("临时通知"));
		assertNull(record("articles", "guid", "e3-notice"));
	}

	@Test
	public void parentOpensSchoolNoticeFromHomeTab() {
		MainActivity main = loginAs("parent");
		// The home tab runs as a child activity under MainActivity's LocalActivityManager, so its
		// views are looked up on the current child, not on main.
		android.app.Activity home = main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) home.findViewById(R.id.dynamicMainList);
		waitRows(lv, "学校公告");
		// Adapter position 1 is clicked directly rather than by its text; the test expects that
		// position to open the school notice list.
		click(lv.getAdapter().getView(1, null, lv));
		NoticePostActivity n = follow(NoticePostActivity.class);
		ListView list = (ListView) n.findViewById(R.id.noticePostList);
		waitRows(list, "国庆节放假安排");
		waitText(n, "国庆节放假安排");
		// a parent does not publish, and a row shows no record id or flag
		assertFalse(screen(n).contains("发布"));
		assertFalse(screen(n).contains("8b0c2d45-9e1f-4a3b-8c5d-7e9f1a3b5c72"));
		tapRow(list, "国庆节放假安排");
		WebActivity w = follow(WebActivity.class);
		waitUntil(() -> webData((android.webkit.WebView) w.findViewById(R.id.webView)).contains("10月8日"));
	}

	@Test
	public void adminPublishesAndDeletesSchoolNotice() {
		loginAs("admin");
		NoticePostActivity n = open(NoticePostActivity.class);
		ListView lv = (ListView) n.findViewById(R.id.noticePostList);
		waitRows(lv, "秋季开学通知");
		// Unlike the parent, the admin sees the publish control.
		assertTrue(screen(n).contains("发布"));
		click(n.findViewById(R.id.NoticePost_Release));
		NoticePostRealseModifyAcitivity r = follow(NoticePostRealseModifyAcitivity.class);
		((EditText) r.findViewById(R.id.ClassNoticeRealse_Commit_Title)).setText("运动会通知");
		((EditText) r.findViewById(R.id.ClassNoticeRealse_Commit_Content)).setText("本周六举行亲子运动会。");
		click(r.findViewById(R.id.ClassNoticeRealse_Commit));
		waitToast("发布成功");
		returnResult(n, r);
		// The same list view is reused after the result returns, so the new row must appear in it.
		waitRows(lv, "运动会通知");
		longPressRow(lv, "运动会通知");
		pickMenu(0);
		confirm();
		waitToast("删除成功");
		assertNull(record("articles", "title", "运动会通知"));
	}

	@Test
	public void parentReadsSchoolNews() {
		loginAs("parent");
		SchoolNewsActivity a = open(SchoolNewsActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.schoolNewsList);
		waitRows(lv, "我校举行开学典礼");
		assertFalse(screen(a).contains("发布"));
		tapRow(lv, "我校举行开学典礼");
		WebActivity w = follow(WebActivity.class);
		waitUntil(() -> webData((android.webkit.WebView) w.findViewById(R.id.webView)).contains("全校师生"));
	}

	@Test
	public void adminEditsSchoolNews() {
		// The news article is inserted with this menuId and an empty classGuid, and the test
		// expects the school news list to show it.
		addRecord("articles", "{guid:'e7-news',menuId:101007001,schGuid:'" + SCH + "',classGuid:'',title:'新闻草稿',content:'初稿',"
				+ "isTable:'0',firstImg:'',time:'2099-01-01 00:00:00'}");
		loginAs("admin");
		SchoolNewsActivity a = open(SchoolNewsActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.schoolNewsList);
		pull(lv);
		waitRows(lv, "新闻草稿");
		assertTrue(screen(a).contains("发布"));
		longPressRow(lv, "新闻草稿");
		// Menu entry 1 opens the modify screen for the long-pressed row.
		pickMenu(1);
		SchoolNewsRealseModifyAcitivity r = follow(SchoolNewsRealseModifyAcitivity.class);
		((EditText) r.findViewById(R.id.SchoolNewsRealse_Commit_Title)).setText("新闻定稿");
		click(r.findViewById(R.id.SchoolNewsRealse_Commit));
		waitToast("保存成功");
		returnResult(a, r);
		waitRows(lv, "新闻定稿");
		// The change is checked on the same record, found by its inserted guid.
		assertTrue(record("articles", "guid", "e7-news").contains("新闻定稿"));
	}
}

package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.DynamicActivity;
import com.oblenix.eduapp.activity.MyDailyListActivity;
import com.oblenix.eduapp.activity.MyDailyModifyActivity;
import com.oblenix.eduapp.activity.MyDailyWebActivity;
import com.oblenix.eduapp.activity.MyDailyWriteActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;
import com.oblenix.eduapp.activity.TeachingPlanActivity;
import com.oblenix.eduapp.activity.TeachingPlanAddActivity;
import com.oblenix.eduapp.activity.TeachingPlanModifyActivity;
import com.oblenix.eduapp.activity.WebActivity;
import com.oblenix.eduapp.entity.MyDaily;
import com.oblenix.eduapp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Teaching plans, my diary, the "related to me" log. */
@RunWith(AppTestRunner.class)
public class AreaEPlanDiaryTest extends AreaEBase {
	/**
	 * HEAD is written as userGuid into every record this class inserts and is passed in the
	 * MyDaily given to the modify screen.
	 */
	static final String CLASS1 = AreaENoticeTest.CLASS1, SCH = AreaENoticeTest.SCH, HEAD = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c02";

	/**
	 * Builds a plan record with menuId 1 for CLASS1, owned by HEAD, with fixed HTML content. The
	 * guid and title are spliced between single quotes, so neither may contain one.
	 */
	static void addPlan(String guid, String title) {
		addRecord("articles", "{guid:'" + guid + "',menuId:1,schGuid:'" + SCH + "',classGuid:'" + CLASS1 + "',userGuid:'" + HEAD
				+ "',title:'" + title + "',content:'<p>原来的计划</p>',isTable:'0',time:'2099-01-01 00:00:00'}");
	}

	@Test
	public void parentReadsTeachingPlan() {
		loginAs("parent");
		TeachingPlanActivity a = open(TeachingPlanActivity.class, "ClassGuid", CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.HeadTeachingPlanList);
		waitRows(lv, "九月教学计划");
		tapRow(lv, "九月教学计划");
		WebActivity w = follow(WebActivity.class);
		waitUntil(() -> webData((WebView) w.findViewById(R.id.webView)).contains("认识数字"));
	}

	@Test
	public void headAddsTeachingPlan() {
		loginAs("head");
		TeachingPlanActivity a = open(TeachingPlanActivity.class, "ClassGuid", CLASS1);
		click(a.findViewById(R.id.HeadTeacher_Add));
		TeachingPlanAddActivity r = follow(TeachingPlanAddActivity.class);
		((EditText) r.findViewById(R.id.HeadTeacher_AddPlan_Title)).setText("十月教学计划");
		((EditText) r.findViewById(R.id.HeadTeacher_AddPlan_Content)).setText("认识秋天的树叶。");
		click(r.findViewById(R.id.HeadTeacherAdd_Commit));
		// The toast expected after adding a plan also announces a reward of 3 points.
		waitToast("发表成功  奖励3积分");
		returnResult(a, r);
		waitRows((ListView) a.findViewById(R.id.HeadTeachingPlanList), "十月教学计划");
	}

	@Test
	public void headEditsTeachingPlan() {
		addPlan("e10-plan", "待改计划");
		loginAs("head");
		TeachingPlanActivity a = open(TeachingPlanActivity.class, "ClassGuid", CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.HeadTeachingPlanList);
		pull(lv);
		waitRows(lv, "待改计划");
		longPressRow(lv, "待改计划");
		pickMenu(1);
		TeachingPlanModifyActivity m = follow(TeachingPlanModifyActivity.class);
		EditText content = (EditText) m.findViewById(R.id.TeachingPlanContent);
		// The original content is waited for before being replaced, so the edit is not made on a
		// field that is still empty.
		waitUntil(() -> content.getText().toString().contains("原来的计划"));
		content.setText("改好的计划");
		click(m.findViewById(R.id.HeadTeacherModify_Commit));
		waitToast("保存成功");
		assertTrue(record("articles", "guid", "e10-plan").contains("改好的计划"));
	}

	@Test
	public void headDeletesTeachingPlan() {
		addPlan("e11-plan", "作废计划");
		loginAs("head");
		TeachingPlanActivity a = open(TeachingPlanActivity.class, "ClassGuid", CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.HeadTeachingPlanList);
		pull(lv);
		waitRows(lv, "作废计划");
		longPressRow(lv, "作废计划");
		pickMenu(0);
		confirm();
		waitToast("删除成功");
		assertFalse(rows(lv).contains("作废计划"));
		assertNull(record("articles", "guid", "e11-plan"));
	}

	@Test
	public void e12e13HeadReadsDiaryAndComments() {
		loginAs("head");
		MyDailyListActivity a = open(MyDailyListActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.MyDailyList);
		waitRows(lv, "开学第一周");
		tapRow(lv, "开学第一周");
		MyDailyWebActivity w = follow(MyDailyWebActivity.class);
		waitUntil(() -> webData((WebView) w.findViewById(R.id.dailyWebView)).contains("适应了新环境"));
		// The comment list sits on the same screen as the diary page and is checked once the page
		// content is present.
		waitRows((ListView) w.findViewById(R.id.dailyWebViewCommentLV), "辛苦了老师！");
	}

	@Test
	public void headWritesDiaryWithPhotoAndEmoji() throws Exception {
		loginAs("head");
		MyDailyListActivity a = open(MyDailyListActivity.class);
		// The write screen is opened only once Constant.myList is non-empty, which the test waits
		// for after opening the list screen.
		waitUntil(() -> Constant.myList.size() > 0);
		click(a.findViewById(R.id.myDaily_Write));
		MyDailyWriteActivity w = follow(MyDailyWriteActivity.class);
		((Spinner) w.findViewById(R.id.DailyTypeSp)).setSelection(0);
		((Spinner) w.findViewById(R.id.DailyPermissionSp)).setSelection(1);
		// settle(200) gives the spinner selections (type 0, permission 1) time to take effect
		// before the text is entered; the stored record is later expected to hold limit 3.
		settle(200);
		((EditText) w.findViewById(R.id.writeDaily_Title)).setText("秋游");
		((EditText) w.findViewById(R.id.writeDaily_Content)).setText("今天很开心=i3.png=");
		click(w.findViewById(R.id.dailyImg));
		// Tapping the picture button starts SelectPicActivity for a result; that request is
		// captured and answered with a temp file path under the photo_path extra.
		Intent pick = Shadows.shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("leaf", ".png");
		// The file needs only these four bytes, because later the test compares bytes and does not
		// decode an image.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Shadows.shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		click(w.findViewById(R.id.writeDaily_Commit));
		waitToast("发表成功  奖励3积分");
		String rec = record("articles", "title", "秋游");
		// rec is the assertion message, so a failure shows the stored record.
		assertTrue(rec, rec.contains("=i3.gif=") && rec.contains("<img src=") && rec.contains("\"limit\":3"));
		// back in the list the row shows the text; the entry's page shows the photo
		returnResult(a, w);
		ListView lv = (ListView) a.findViewById(R.id.MyDailyList);
		waitRows(lv, "秋游");
		// The row must hold no '<' character, so no markup shows in the list.
		assertTrue(rows(lv), rows(lv).contains("今天很开心") && !rows(lv).contains("<"));
		tapRow(lv, "秋游");
		MyDailyWebActivity d = follow(MyDailyWebActivity.class);
		WebView page = (WebView) d.findViewById(R.id.dailyWebView);
		waitUntil(() -> webData(page).contains("今天很开心"));
		// The image taken from the page data must match the written file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), picture(webData(page)));
	}

	@Test
	public void headEditsDiary() {
		addRecord("articles", "{guid:'e15-diary',menuId:2,schGuid:'" + SCH + "',classGuid:'" + CLASS1 + "',userGuid:'" + HEAD
				+ "',title:'周记',content:'<p>草稿</p>',type:'教育随笔',typeGuid:'0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3bd1',limit:4,isHTML:0,"
				+ "isTable:'0',time:'2099-01-01 00:00:00'}");
		loginAs("head");
		open(MyDailyListActivity.class);
		waitUntil(() -> Constant.myList.size() > 0);
		// The MyDaily is built by hand from the same values as the inserted record, and the modify
		// screen receives it as the myDaily extra.
		MyDaily d = new MyDaily("周记", "教育随笔", "2099-01-01", "2099-01-01 00:00:00", "草稿", "0c2e4a61-8d9f-4b1c-9e3a-5f7b9d1f3bd1",
				"e15-diary", HEAD, 0, 0, 4, "");
		MyDailyModifyActivity m = open(MyDailyModifyActivity.class, "myDaily", d);
		EditText content = (EditText) m.findViewById(R.id.dailyContent);
		waitUntil(() -> content.getText().toString().contains("草稿"));
		// The permission shown for this entry must be 完全公开.
		assertTrue(screen(m).contains("完全公开"));
		content.setText("定稿");
		click(m.findViewById(R.id.HeadTeacherModify_Commit));
		waitToast("保存成功");
		assertTrue(record("articles", "guid", "e15-diary").contains("定稿"));
	}

	@Test
	public void headDeletesDiary() {
		addRecord("articles", "{guid:'e16-diary',menuId:2,schGuid:'" + SCH + "',classGuid:'" + CLASS1 + "',userGuid:'" + HEAD
				+ "',title:'废稿',content:'<p>x</p>',type:'教育随笔',typeGuid:'',limit:4,isHTML:0,isTable:'0',time:'2099-01-02 00:00:00'}");
		loginAs("head");
		MyDailyListActivity a = open(MyDailyListActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.MyDailyList);
		pull(lv);
		waitRows(lv, "废稿");
		longPressRow(lv, "废稿");
		pickMenu(0);
		confirm();
		waitToast("删除成功");
		assertNull(record("articles", "guid", "e16-diary"));
	}

	@Test
	public void headSeesRelatedLog() {
		loginAs("head");
		DynamicActivity a = open(DynamicActivity.class);
		// The log must show the same comment text that the diary's comment list shows.
		waitRows((ListView) a.findViewById(R.id.dynamicList), "辛苦了老师！");
	}
}

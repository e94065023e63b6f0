/*
 * Drives the attendance screens for each role by logging in as parent, teacher, head teacher or
 * admin. Each test reaches a screen by tapping through the app or by starting it directly, waits
 * for its list rows, then checks row text, intent extras and the screen the next tap opens.
 * Expected dates come from day() and today(), so the rows checked move with the clock.
 * parentWeeks() is shared by two tests and switches to the parent's tab only once the school
 * calendar table has rows.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Admin;
import com.oblenix.eduapp.activity.TransfeRecordActivity_CardPhoto;
import com.oblenix.eduapp.activity.TransfeRecordActivity_HeadTeacher;
import com.oblenix.eduapp.activity.TransfeRecordActivity_OneDayCardPhoto;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Parents;
import com.oblenix.eduapp.activity.TransfeRecordActivity_Personal;
import com.oblenix.eduapp.db.SchoolCalendarDB;
import com.oblenix.eduapp.activity.revise.AttendanceActivity;
import com.oblenix.eduapp.activity.revise.ReviseTransfeRecordActivityParents;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaCAttHelp.*;
import static org.junit.Assert.*;

/** The attendance hub, card records by week and by day, rosters, card photos. */
@RunWith(AppTestRunner.class)
public class AreaCAttendanceTest {

	@Test
	public void c14c15ParentOpensOwnWeekAndAPhoto() {
		MainActivity main = loginAs("parent");
		click(me(main).findViewById(R.id.cardLayout));
		AttendanceActivity hub = follow(AttendanceActivity.class);
		assertTrue(screen(hub), screen(hub).contains("刷卡记录") && screen(hub).contains("请假"));
		// For a parent the hub shows both 刷卡记录 and 请假, and allRecordLayout opens the leave message
		// screen addressed to 班主任 rather than a record list.
		click(hub.findViewById(R.id.allRecordLayout));
		ContactSendMsgActivity leave = follow(ContactSendMsgActivity.class);
		assertEquals("leave", leave.getIntent().getStringExtra("flag"));
		assertEquals("班主任", leave.getIntent().getStringExtra(com.oblenix.eduapp.util.Constant.CONTACT_SENDMSG));
		click(hub.findViewById(R.id.myRecordLayout));
		ReviseTransfeRecordActivityParents week = follow(ReviseTransfeRecordActivityParents.class);
		ListView lv = (ListView) week.findViewById(R.id.ShuttleParentsListview);
		// Rows are only read after today's MM月dd日 text has appeared, because the list fills after
		// the screen opens.
		waitRows(lv, day(0, "MM月dd日"));
		String todayRow = day(0, "MM月dd日");
		// Only the current week is listed, so the date seven days back must be absent until
		// Lastweek is pressed.
		assertFalse(rows(lv).contains(day(-7, "MM月dd日")));
		android.view.View row = null;
		// Scans adapter positions from 0 until a row holds today's text; the loop has no upper
		// bound and depends on waitRows having already seen that text.
		for (int i = 0; row == null; i++) {
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			row = texts(v).contains(todayRow) ? v : null;
		}
		GridView cells = (GridView) row.findViewById(R.id.gridView);
		// Today's row holds two swipes, and the afternoon one at 16:32 sits at index 1.
		assertEquals(2, cells.getAdapter().getCount());
		assertTrue(texts(cells.getAdapter().getView(1, null, cells)).contains("16:32"));
		// The click passes position 1, which arrives as extra_image, and the Urls list uses the
		// same index, so element 1 is that swipe's photo.
		cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
		ReviseViewPictureActivity pic = follow(ReviseViewPictureActivity.class);
		Intent in = pic.getIntent();
		assertEquals(1, in.getIntExtra("extra_image", -1));
		assertTrue(in.getStringArrayListExtra("Urls").get(1).startsWith("http://phone.eduapp.example/files/mjk/"));
		assertTrue(screen(pic), screen(pic).contains("16:32") && screen(pic).contains(todayRow));

		// Lastweek moves the same list back seven days, so today's row must disappear.
		click(week.findViewById(R.id.Lastweek));
		waitRows(lv, day(-7, "MM月dd日"));
		assertFalse(rows(lv).contains(todayRow));
	}

	@Test
	public void teacherPicksAClassRosterAndOpensAStudent() {
		MainActivity main = loginAs("teacher");
		click(me(main).findViewById(R.id.cardLayout));
		AttendanceActivity hub = follow(AttendanceActivity.class);
		assertTrue(screen(hub).contains("学生出勤"));
		click(hub.findViewById(R.id.allRecordLayout));
		// For a teacher the same hub entry opens the roster screen, which starts on class 一年级(1)班
		// with today's date in its rows.
		TransfeRecordActivity_Admin a = follow(TransfeRecordActivity_Admin.class);
		ListView roster = (ListView) a.findViewById(R.id.ShuttleAdminList);
		waitRows(roster, "陈小明");
		assertTrue(rows(roster).contains(today()));
		assertEquals("一年级(1)班", ((TextView) a.findViewById(R.id.depart)).getText().toString());
		// departSpinnerLayout shows the class picker; choosing class 2 must reload the roster,
		// dropping class 1's 陈小明, and hide the picker again.
		click(a.findViewById(R.id.departSpinnerLayout));
		ListView classes = (ListView) a.findViewById(R.id.departLv);
		assertTrue(classes.isShown());
		tapRow(classes, "一年级(2)班");
		waitRows(roster, "赵妈妈");
		assertFalse(rows(roster).contains("陈小明"));
		assertFalse(classes.isShown());
		// Tapping a parent's row opens that parent's week, titled with the name and keyed by the
		// guid extra.
		tapRow(roster, "钱爸爸");
		ReviseTransfeRecordActivityParents week = follow(ReviseTransfeRecordActivityParents.class);
		assertEquals("钱爸爸", ((TextView) week.findViewById(R.id.ShuttleHead_Title)).getText().toString());
		assertEquals("9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c12", week.getIntent().getStringExtra("guid"));
	}

	@Test
	public void adminSeesTodayByPost() {
		MainActivity main = loginAs("admin");
		click(main.findViewById(R.id.moreRadioBtn));
		// The tab's screen is read from the LocalActivityManager instead of follow(), because it
		// runs inside MainActivity.
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		ListView roster = (ListView) a.findViewById(R.id.ShuttleAdminList);
		waitRows(roster, "王校长");
		// The first list shows 王校长 but not 李老师, and the picker lists posts, none containing 一年级.
		assertFalse(rows(roster).contains("李老师"));
		click(a.findViewById(R.id.departSpinnerLayout));
		ListView posts = (ListView) a.findViewById(R.id.departLv);
		assertFalse(rows(posts).contains("一年级"));
		tapRow(posts, "教工");
		waitRows(roster, "张老师");
		// Choosing 教工 widens the roster to include both earlier names as well as 张老师.
		assertTrue(rows(roster).contains("王校长") && rows(roster).contains("李老师"));
	}

	/** The parent's "attendance" tab (MainActivity tab 4) once the start-up sync has filled the school calendar. */
	static Activity parentWeeks() {
		MainActivity main = loginAs("parent");
		// A new SchoolCalendarDB is built on each poll, so the table itself is read each time.
		waitUntil(() -> !new SchoolCalendarDB(RuntimeEnvironment.getApplication()).getSchCalendars().isEmpty());
		click(main.findViewById(R.id.moreRadioBtn));
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(a instanceof TransfeRecordActivity_Parents);
		return a;
	}

	@Test
	public void parentBrowsesSchoolWeeks() {
		Activity a = parentWeeks();
		ListView lv = (ListView) a.findViewById(R.id.ShuttleParentsListview);
		waitRows(lv, today());
		// The last adapter row is today's, so rows run oldest first; it must hold both swipe
		// times, both card holders and both direction labels.
		String row = texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
		assertTrue(row, row.contains(today()) && row.contains("07:41") && row.contains("16:32") && row.contains("陈爸爸")
				&& row.contains("陈妈妈") && row.contains("送孩子上学") && row.contains("接孩子回家"));
		assertEquals("请假", ((Button) a.findViewById(R.id.ShuttleHead_CardRecord)).getText().toString());
		assertEquals("我的考勤", ((TextView) a.findViewById(R.id.ShuttleHead_Title)).getText().toString());
		click(a.findViewById(R.id.Lastweek));
		waitRows(lv, day(-7, "yyyy-MM-dd"));
		assertFalse(rows(lv).contains(today()));
		assertTrue(rows(lv).contains("陈奶奶"));
		// A day without swipes reads 暂无记录, and tapping it shows a dialog with 暂无刷卡记录 instead of
		// opening a new screen.
		tapRow(lv, "暂无记录");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("暂无刷卡记录"));
		// On this tab the header button reads 请假 and opens the leave screen with flag leave.
		click(a.findViewById(R.id.ShuttleHead_CardRecord));
		ContactSendMsgActivity leave = follow(ContactSendMsgActivity.class);
		assertEquals("leave", leave.getIntent().getStringExtra("flag"));
	}

	@Test
	public void c18c19c20HeadTeacherTodayOwnWeekAndPhotos() {
		loginAs("head");
		// Started directly after the head teacher's login instead of through the hub.
		TransfeRecordActivity_HeadTeacher h = start(TransfeRecordActivity_HeadTeacher.class).get();
		ListView lv = (ListView) h.findViewById(R.id.ShuttleHeadTeacher_DynamicListView);
		waitRows(lv, "陈小明");
		String row = rows(lv);
		assertTrue(row, row.contains("07:41") && row.contains("陈爸爸") && row.contains("16:32") && row.contains("陈妈妈"));
		assertTrue(screen(h).contains(today()));
		// Tapping a pupil opens the parent's view of that pupil, titled 陈小明的考勤 and keyed by
		// PARENT.
		tapRow(lv, "陈小明");
		TransfeRecordActivity_Parents child = follow(TransfeRecordActivity_Parents.class);
		assertEquals("陈小明的考勤", ((TextView) child.findViewById(R.id.ShuttleHead_Title)).getText().toString());
		assertEquals(PARENT, child.getIntent().getStringExtra("guid"));

		// The header button opens the head teacher's own records, which hold 07:20 入校 and none of
		// the pupil's 07:41.
		click(h.findViewById(R.id.ShuttleHead_CardRecord));
		TransfeRecordActivity_Personal own = follow(TransfeRecordActivity_Personal.class);
		ListView weeks = (ListView) own.findViewById(R.id.PersonListview);
		waitRows(weeks, today());
		assertTrue(rows(weeks).contains("07:20") && rows(weeks).contains("入校"));
		assertFalse(rows(weeks).contains("07:41"));

		// From there the header opens card photos: one for today, three once the three-day range
		// is chosen, including yesterday's 17:31.
		click(own.findViewById(R.id.ShuttleHead_CardRecord));
		TransfeRecordActivity_CardPhoto photos = follow(TransfeRecordActivity_CardPhoto.class);
		GridView grid = (GridView) photos.findViewById(R.id.cardPhotoGridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(rows(grid).contains(today() + " 07:20"));
		click(photos.findViewById(R.id.cardPhoto_ThreeDay));
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		assertTrue(rows(grid).contains(day(-1, "yyyy-MM-dd") + " 17:31"));
	}

	@Test
	public void parentOpensOneDaysPhotos() {
		Activity a = parentWeeks();
		ListView lv = (ListView) a.findViewById(R.id.ShuttleParentsListview);
		waitRows(lv, today());
		// Tapping today's row opens that day's photos, two of them, labelled with seconds such as
		// 16:32:40.
		tapRow(lv, today());
		TransfeRecordActivity_OneDayCardPhoto day = follow(TransfeRecordActivity_OneDayCardPhoto.class);
		GridView grid = (GridView) day.findViewById(R.id.cardPhotoGridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(rows(grid).contains(today() + " 16:32:40"));
		click(day.findViewById(R.id.cardPhoto_ThreeDay)); // the last three days' photos
		// The three-day range must add the photo from two days back and yesterday's while keeping
		// today's.
		waitUntil(() -> rows(grid).contains(day(-2, "yyyy-MM-dd") + " 07:52:44"));
		assertTrue(rows(grid).contains(day(-1, "yyyy-MM-dd") + " 16:40:31") && rows(grid).contains(today() + " 16:32:40"));
	}
}

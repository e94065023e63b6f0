/*
 * Covers the weekly menu and the home manual with its three tabs: the week's ratings, the weekly
 * comments and the term summary. The home manual hosts each tab as its own activity, so tab()
 * reads its LocalActivityManager by reflection to get the screen the current tab shows. Ratings
 * are set directly on the RatingBars listed in SCH and HOME and then submitted. Results are
 * checked in toasts, list rows, the app's Constant fields and the server's store.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblenix.eduapp.activity.FinalCommentActivity;
import com.oblenix.eduapp.activity.HomeManualActivity;
import com.oblenix.eduapp.activity.NutritionalDietActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.WeekCommentActivity;
import com.oblenix.eduapp.activity.WeekPerformanceActivity;
import com.oblenix.eduapp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** The weekly menu; the home manual and its three tabs. */
@RunWith(AppTestRunner.class)
public class AreaEHomeManualTest extends AreaEBase {
	/**
	 * The nine school-side bars, with FlowerBar last. The head's school rating needs every one of
	 * them to be at least 1.
	 */
	static final int[] SCH = { R.id.PolitenessBar, R.id.Hygienebar, R.id.StudyBar, R.id.ExerciseBar, R.id.GameBar, R.id.SleepBar,
			R.id.EmotionBar, R.id.DietBar, R.id.FlowerBar };
	/**
	 * The eight home-side bars that the parent fills. This side has no flower bar.
	 */
	static final int[] HOME = { R.id.HomePolitenessBar, R.id.HomeHygienebar, R.id.HomeStudyBar, R.id.HomeExerciseBar, R.id.HomeGameBar,
			R.id.HomeSleepBar, R.id.HomeEmotionBar, R.id.HomeDietBar };

	static HomeManualActivity manual(String user) {
		loginAs(user);
		return open(HomeManualActivity.class);
	}

	/** The home manual's current tab screen (it runs its tabs in its own LocalActivityManager). */
	static Activity tab(HomeManualActivity m) {
		try {
			// The tab host's LocalActivityManager is private and is read through the field mlam.
			// Renaming that field breaks every tab lookup.
			java.lang.reflect.Field f = HomeManualActivity.class.getDeclaredField("mlam");
			f.setAccessible(true);
			// The current tab's tag picks the activity the manager started for the visible tab.
			return ((android.app.LocalActivityManager) f.get(m)).getActivity(m.getTabHost().getCurrentTabTag());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void rate(Activity a, int[] bars, float stars) {
		for (int id : bars) {
			((RatingBar) a.findViewById(id)).setRating(stars);
		}
	}

	@Test
	public void adminEditsThisWeeksMenu() {
		loginAs("admin");
		NutritionalDietActivity a = open(NutritionalDietActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.dietList);
		waitRows(lv, "星期五");
		tapRow(lv, "星期三");
		// Tapping a day opens an edit dialog, and the text entered there replaces that day's menu.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.message)).setText("小米粥 鸡蛋羹");
		confirm();
		waitToast("保存成功");
		waitRows(lv, "小米粥 鸡蛋羹");
		assertNotNull(record("foods", "content", "小米粥 鸡蛋羹"));
		String thisWeek = rows(lv);
		click(a.findViewById(R.id.Nextweek));
		// Next week's rows must differ from this week's and still show weekdays, and the edit made
		// for this week must be absent.
		waitUntil(() -> !rows(lv).equals(thisWeek) && rows(lv).contains("星期一"));
		assertFalse(rows(lv).contains("小米粥 鸡蛋羹"));
	}

	@Test
	public void headChoosesStudentAndWeek() {
		HomeManualActivity m = manual("head");
		waitText(m, "陈小明");
		click(m.findViewById(R.id.weekSpinnerLayout));
		// The week chooser is a PopupWindow, not a dialog, so it is read from the application's
		// latest popup.
		PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView weeks = (ListView) p.getContentView().findViewById(R.id.spinnerListView);
		tapRow(weeks, "第1周");
		assertEquals("第1周", ((TextView) m.findViewById(R.id.week)).getText().toString());
		// Picking a week also leaves the selected student's guid in Constant.
		assertEquals("9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04", Constant.stuGuid);
		// Constant.CldS must match the termStart of a school record.
		assertTrue(record("schools", "termStart", Constant.CldS) != null);
	}

	@Test
	public void headRatesTheSchoolWeek() {
		HomeManualActivity m = manual("head");
		Activity w = tab(m);
		assertTrue(w instanceof WeekPerformanceActivity);
		waitUntil(() -> w.findViewById(R.id.schBtn).isShown());
		settle(1500); // both parts of the week loaded
		rate(w, SCH, 3);
		((RatingBar) w.findViewById(R.id.FlowerBar)).setRating(0);
		click(w.findViewById(R.id.schBtn));
		// The refusal comes at once as a toast, without sending anything.
		assertEquals("每一项的星星或小红花数量至少为1", latestToast());
		((RatingBar) w.findViewById(R.id.FlowerBar)).setRating(2);
		click(w.findViewById(R.id.schBtn));
		waitToast("提交成功");
		String week = record("homeGuids", "guid", Constant.homeManualGuid);
		// The week is stored with Courtesy 3 from rate() and flower 2 from the correction.
		assertTrue(week, week.contains("\"Courtesy\":3") && week.contains("\"flower\":2"));
	}

	@Test
	public void parentRatesHomeWeekAndComments() {
		HomeManualActivity m = manual("parent");
		Activity w = tab(m);
		waitUntil(() -> w.findViewById(R.id.homeBtn).isShown());
		settle(1500);
		rate(w, HOME, 4);
		click(w.findViewById(R.id.homeBtn));
		waitToast("提交成功");
		// The second tab button switches to the weekly comments screen.
		click(m.findViewById(R.id.radio_button1));
		WeekCommentActivity c = (WeekCommentActivity) tab(m);
		((EditText) c.findViewById(R.id.content)).setText("这周在家很乖");
		click(c.findViewById(R.id.submit));
		waitToast("提交成功");
		waitRows((ListView) c.findViewById(R.id.weekCommentList), "这周在家很乖");
		// The stored comment is linked to the current week's home manual guid.
		assertTrue(record("homeGuidReviews", "content", "这周在家很乖").contains(Constant.homeManualGuid));
		// With the server stopped, the next comment fails, and the list must not show it.
		StubServer.stop();
		((EditText) c.findViewById(R.id.content)).setText("服务器不在");
		click(c.findViewById(R.id.submit));
		waitToast("点评失败");
		assertFalse(rows((ListView) c.findViewById(R.id.weekCommentList)).contains("服务器不在"));
	}

	@Test
	public void headSavesTermSummary() {
		HomeManualActivity m = manual("head");
		waitText(m, "陈小明");
		// The third tab button shows the term summary.
		click(m.findViewById(R.id.radio_button2));
		FinalCommentActivity f = (FinalCommentActivity) tab(m);
		waitText(f, "小红花");
		((EditText) f.findViewById(R.id.content)).setText("本学期进步很大");
		click(f.findViewById(R.id.submit));
		waitToast("点评成功");
		// The summary is stored under the selected student's guid.
		assertTrue(record("summaries", "stuGuid", "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04").contains("本学期进步很大"));
	}
}

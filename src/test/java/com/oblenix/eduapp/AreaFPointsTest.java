/*
 * Drives the points hub under Robolectric against the stub server and checks both the screen text
 * and the server's store. The helpers read store tables through reflection and parse them into
 * fastjson copies, so assertions can compare what the app displayed with what it sent. put is the
 * one helper that writes, changing a record before the app acts on it. openHub logs in and then
 * builds the hub directly, and clickTile and waitReview cover the grid tiles and the review page.
 * Each test asserts a toast, a screen text or a changed store record once the app's network work
 * has finished.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.AdWithinChainActivity;
import com.oblenix.eduapp.activity.IntegralParadiseActivity;
import com.oblenix.eduapp.activity.IntegralParadisePrizeReviewActivity;
import com.oblenix.eduapp.activity.ProductForumActivity;
import com.oblenix.eduapp.activity.ProductForumDetailActivity;
import com.oblenix.eduapp.activity.ProductForumReleaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area F: the points hub (nothing in the app starts it: opened from its intent after a login). */
@RunWith(AppTestRunner.class)
public class AreaFPointsTest {
	/**
	 * Guid of the user record behind the "parent" login; the tests read and set that account's
	 * points through it and expect new guesses to carry it as userGuid.
	 */
	static final String PARENT = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04";

	/** A copy of a stand-in table (the store's records live in another class loader). */
	static JSONArray table(String name) throws Exception {
		// Calls the store's t method by reflection and reparses its toString output, so the result
		// is a separate fastjson array and edits to it never reach the store.
		return JSON.parseArray(Store.class.getMethod("t", String.class).invoke(StubServer.store(), name).toString());
	}

	/** A copy of the first record of a table whose key has the value, or null. */
	static JSONObject rec(String table, String key, String value) throws Exception {
		JSONArray all = table(table);
		for (int i = 0; i < all.size(); i++) {
			// value is the receiver, so it must not be null; a record without the key gives null
			// from getString and simply fails to match, and only the first match is returned.
			if (value.equals(all.getJSONObject(i).getString(key))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Sets a field of a stand-in record, e.g. a user's points, before a job runs. */
	static void put(String table, String guid, String key, Object value) throws Exception {
		// Also by reflection, but put is invoked on the object byGuid hands back rather than on a
		// parsed copy, so the change is in the store when the app next calls the server.
		Object r = Store.class.getMethod("byGuid", String.class, String.class).invoke(StubServer.store(), table, guid);
		r.getClass().getMethod("put", String.class, Object.class).invoke(r, key, value);
	}

	static IntegralParadiseActivity openHub(String account) {
		loginAs(account);
		// setup() takes the hub through create, start and resume, so its loading begins here;
		// callers still wait for text before asserting.
		return Robolectric.buildActivity(IntegralParadiseActivity.class).setup().get();
	}

	/** A prize review's page: the author's name, and the words in its body. */
	static void waitReview(ProductForumDetailActivity d, String author, final String words) {
		waitText(d, author);
		// The review body is checked through Robolectric's record of the last loadDataWithBaseURL
		// call on this WebView, not through view text.
		final WebView body = (WebView) d.findViewById(R.id.contentWebView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because nothing is recorded until the page has loaded
				// a body.
				return Shadows.shadowOf(body).getLastLoadDataWithBaseURL() != null
						&& Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains(words);
			}
		});
	}

	/** Clicks the grid tile whose text contains the given words. */
	static void clickTile(GridView grid, String words) {
		// Only children currently attached to the grid are searched, so a tile must be laid out to
		// be found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(words)) {
				// The child index is passed as both adapter position and id, which matches while
				// the grid's first child is its first item.
				grid.performItemClick(grid.getChildAt(i), i, i);
				// Idling the main looper runs whatever the click posted before the caller looks
				// for a started activity or a dialog.
				Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// The failure message lists all the grid's text, showing which tiles were there.
		fail("no tile " + words + " in " + texts(grid));
	}

	@Test
	public void headTeacherSeesOwnAndClassPoints() throws Exception {
		IntegralParadiseActivity hub = openHub("head");
		waitText(hub, "班级可用积分");
		String shown = texts(hub.getWindow().getDecorView());
		// The expected balance comes from the store rather than a literal, so the check holds
		// whatever points this user is seeded with.
		assertTrue(shown, shown.contains("当前积分:" + rec("users", "loginName", "head").getIntValue("points") + "分"));
		assertTrue(shown, shown.contains("班级赠送积分:30;  班级可用积分:120"));
	}

	@Test
	public void confirmReceiptAndReviewWithPhoto() throws Exception {
		IntegralParadiseActivity hub = openHub("parent");
		waitText(hub, "您的奖品保温水杯已发放成功，请确认收货哦");
		click(hub.findViewById(R.id.okBtn));
		// The hub shows a delivery prompt for a prize; tapping okBtn with no comment typed is
		// refused with this toast.
		assertEquals("请写下您的获奖感言哦~", latestToast());
		// the photo picker hands back a picture
		click(hub.findViewById(R.id.upImgBtn));
		// The upload button starts SelectPicActivity for a result, and the test answers that
		// request itself instead of running the picker.
		Intent pick = Shadows.shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("cup", ".png");
		// The temp file gets the bytes of an image already in the store, so the app uploads real
		// PNG data.
		Files.write(photo.toPath(), StubServer.store().files.get("/files/ad/autumn.png"));
		Shadows.shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		((EditText) hub.findViewById(R.id.okBtn).getRootView().findViewById(R.id.commentPrizeET)).setText("水杯很好用，谢谢学校！");
		// The balance is read just before submitting, so the +5 check measures only this review's
		// reward.
		int before = rec("users", "guid", PARENT).getIntValue("points");
		click(hub.findViewById(R.id.okBtn));
		waitToast("发表成功  奖励5积分");
		// After success the review form is hidden and the new review appears in the hub as
		// name:text.
		assertEquals(View.GONE, hub.findViewById(R.id.AddPrizeReviewLayout).getVisibility());
		waitText(hub, "陈小明:水杯很好用");
		JSONObject review = rec("topics", "content", "水杯很好用，谢谢学校！");
		// The review's prizeImg URL is reduced to its path and looked up among the store's files,
		// showing the photo reached the server.
		assertTrue(review.getString("prizeImg"), StubServer.store().files.containsKey(java.net.URI.create(review.getString("prizeImg")).getPath()));
		assertEquals(before + 5, rec("users", "guid", PARENT).getIntValue("points"));
	}

	@Test
	public void openOneReviewFromTheGrid() throws Exception {
		IntegralParadiseActivity hub = openHub("teacher");
		waitText(hub, "文具套装很实用");
		clickTile((GridView) hub.findViewById(R.id.prizeReviewList), "文具套装很实用");
		ProductForumDetailActivity d = follow(ProductForumDetailActivity.class);
		// The detail screen must be opened with the prizeReview flag and the topic guid read from
		// the store.
		assertEquals("prizeReview", d.getIntent().getStringExtra("flag"));
		assertEquals(rec("topics", "content", "文具套装很实用，谢谢！").getString("guid"),
				d.getIntent().getStringExtra("forumGuid"));
		waitReview(d, "李老师", "文具套装很实用，谢谢！");
	}

	@Test
	public void makeAWish() throws Exception {
		IntegralParadiseActivity hub = openHub("teacher");
		waitText(hub, "许个愿望吧");
		clickTile((GridView) hub.findViewById(R.id.prizeReviewList), "许个愿望吧");
		// The wish tile opens a dialog; an empty wish is refused with a toast and the same dialog
		// takes the second try.
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.positiveButton));
		assertEquals("愿望不能为空哦", latestToast());
		((EditText) d.findViewById(R.id.message)).setText("希望学校有个天文台");
		click(d.findViewById(R.id.positiveButton));
		waitToast("许愿成功  奖励2积分");
		assertFalse(d.isShowing());
		// Once accepted, the dialog is closed and the stored record is flagged isWish = 1.
		assertEquals(1, rec("prizeReviews", "content", "希望学校有个天文台").getIntValue("isWish"));
	}

	@Test
	public void browseAllPrizeReviews() throws Exception {
		// the forum lists the prize reviews, and its form posts one under 积分乐园 / 获奖感言
		ProductForumActivity forum = AreaEForumTest.forum("teacher");
		waitRows((ListView) forum.findViewById(R.id.forumListView), "文具套装很实用，谢谢！");
		click(forum.findViewById(R.id.btn_release));
		ProductForumReleaseActivity post = follow(ProductForumReleaseActivity.class);
		Spinner product = (Spinner) post.findViewById(R.id.productSpinner), type = (Spinner) post.findViewById(R.id.typeSpinner);
		// The product spinner must first hold four entries, and the type spinner is only expected
		// to hold two after a product has been chosen.
		waitUntil(() -> product.getAdapter() != null && product.getAdapter().getCount() == 4);
		product.setSelection(3);
		waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		// settle pauses between the selections and after the last one, so each selection is
		// handled before the next step.
		settle(200);
		type.setSelection(1);
		settle(200);
		((EditText) post.findViewById(R.id.title)).setText("跳绳收到了");
		((EditText) post.findViewById(R.id.content)).setText("孩子每天都在练");
		click(post.findViewById(R.id.btn_release));
		waitUntil(() -> String.valueOf(latestToast()).startsWith("发表成功"));
		// Built directly, without openHub's login, after the forum steps.
		IntegralParadiseActivity hub = Robolectric.buildActivity(IntegralParadiseActivity.class).setup().get();
		waitText(hub, "更多获奖展示");
		clickTile((GridView) hub.findViewById(R.id.prizeReviewList), "更多获奖展示");
		IntegralParadisePrizeReviewActivity all = follow(IntegralParadisePrizeReviewActivity.class);
		waitText(all, "文具套装很实用，谢谢！");
		waitText(all, "孩子每天都在练");
		String shown = texts(all.getWindow().getDecorView());
		// Each row shows its label, its points reward and its category tag.
		assertTrue(shown, shown.contains("获奖感言") && shown.contains("奖积分5分") && shown.contains("[积分乐园]"));
		ListView list = (ListView) all.findViewById(R.id.forumListView);
		// The header counts cancel out, leaving the adapter count minus footers minus one, the
		// last data row: one header, three reviews and one footer make the count 5 and row 5 - 1 -
		// 1 = 3. getChildAt then treats that position as a child index, so the row must be on
		// screen; the test expects it to be the review whose guid is checked below.
		int row = list.getHeaderViewsCount() + list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1;
		list.performItemClick(list.getChildAt(row), row, row);
		ProductForumDetailActivity d = follow(ProductForumDetailActivity.class);
		assertEquals(rec("topics", "content", "文具套装很实用，谢谢！").getString("guid"), d.getIntent().getStringExtra("forumGuid"));
		waitReview(d, "李老师", "文具套装很实用，谢谢！");
		// a like and a comment on it
		click(d.findViewById(R.id.praise));
		// A like raises the counter to 1, and a sent comment must appear in the comment list.
		waitText(d, "赞(1)");
		((EditText) d.findViewById(R.id.MyImageInfo_sendmessage)).setText("恭喜");
		click(d.findViewById(R.id.MyImageInfo_Release));
		waitRows((ListView) d.findViewById(R.id.forumCommentListView), "恭喜");
	}

	@Test
	public void adBannerOpensTheAd() throws Exception {
		IntegralParadiseActivity hub = openHub("teacher");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Showing the banner adds an adRecords row for this ad; the test waits for that
				// row before clicking.
				return rec("adRecords", "adGuid", "f0a00000-6a1b-4c2d-8e3f-000000000001") != null; // exposure reported
			}
		});
		click(hub.findViewById(R.id.adImg));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the loop can poll without consuming it;
				// getNextStartedActivity below then takes it.
				Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && AdWithinChainActivity.class.getName().equals(i.getComponent().getClassName());
			}
		});
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("f0a00000-6a1b-4c2d-8e3f-000000000002", i.getStringExtra("materialGuid"));
		// rec matches flag as the text "3"; the click is expected to have added such a record.
		assertEquals(3, rec("adRecords", "flag", "3").getIntValue("flag"));
	}
}

/*
 * Exercises the product forum and the class's children's sayings through the app's screens, logged
 * in as teacher, parent or head. A test reaches its screen in one of two ways: by tapping through
 * the Me tab and the settings to the forum, or by starting the screen directly with extras through
 * open. Each action is checked twice: on screen through list rows, toasts and the topic's WebView,
 * and in the server's store through record, which finds a saved row by one field. A posted topic
 * sends a picked photo, and the topic page must later show that photo byte for byte.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.ChildrenFunActivity;
import com.oblenix.eduapp.activity.ChildrenFunCommentActivity;
import com.oblenix.eduapp.activity.ChildrenFunReleaseActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.ProductForumActivity;
import com.oblenix.eduapp.activity.ProductForumDetailActivity;
import com.oblenix.eduapp.activity.ProductForumReleaseActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SettingCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** The product forum and children's sayings. */
@RunWith(AppTestRunner.class)
public class AreaEForumTest extends AreaEBase {
	/**
	 * Topic guid passed as the forumGuid extra. The detail screen opened with it shows the topic
	 * whose title the forum list waits for.
	 */
	static final String TOPIC = "e5a0c3d1-4b2f-4e6a-9d8c-000000000013";

	/** Me tab → 设置中心 → feedback: the forum. */
	static ProductForumActivity forum(String user) {
		MainActivity main = loginAs(user);
		click(main.findViewById(R.id.contactRadioBtn));
		// The Me tab runs inside the main screen's LocalActivityManager, so its views are found on
		// that current activity, not on main.
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		click(me.findViewById(R.id.settingLayout));
		SettingCenterActivity set = follow(SettingCenterActivity.class);
		click(set.findViewById(R.id.feedbackLayout));
		return follow(ProductForumActivity.class);
	}

	@Test
	public void teacherBrowsesForumAndOwnTopics() {
		ProductForumActivity f = forum("teacher");
		ListView lv = (ListView) f.findViewById(R.id.forumListView);
		waitRows(lv, "相册上传很方便");
		assertFalse(rows(lv), rows(lv).contains("奖现金")); // no cash reward
		// The 我的 button is found by a literal id set in code, so the test waits until the forum
		// has added it.
		waitUntil(() -> f.findViewById(2001) != null);
		assertEquals("我的", ((android.widget.Button) f.findViewById(2001)).getText().toString());
		// Switching to the teacher's own topics reloads the list, and the teacher's topic is still
		// among them.
		click(f.findViewById(2001));
		settle(500);
		waitRows(lv, "相册上传很方便");
	}

	@Test
	public void parentLikesAndRepliesToTopic() {
		loginAs("parent");
		ProductForumDetailActivity d = open(ProductForumDetailActivity.class, "forumGuid", TOPIC);
		waitText(d, "相册上传很方便");
		click(d.findViewById(R.id.praise));
		waitText(d, "赞(1)");
		click(d.findViewById(R.id.praise));
		// A second like is refused with a toast.
		waitToast("已点过赞");
		((EditText) d.findViewById(R.id.MyImageInfo_sendmessage)).setText("同感");
		click(d.findViewById(R.id.MyImageInfo_Release));
		ListView lv = (ListView) d.findViewById(R.id.forumCommentListView);
		waitRows(lv, "同感");
		// The reply button on the comment fills the box with a reply prefix. The text appended
		// after it is sent together with the prefix as one comment.
		click(lv.getAdapter().getView(lv.getHeaderViewsCount() + rowWith(lv, "同感"), null, lv).findViewById(R.id.reply));
		EditText box = (EditText) d.findViewById(R.id.MyImageInfo_sendmessage);
		assertEquals("回复 陈小明：", box.getText().toString());
		box.append("谢谢");
		click(d.findViewById(R.id.MyImageInfo_Release));
		waitRows(lv, "回复 陈小明：谢谢");
		// The stored review keeps the text of the comment replied to in replyContent.
		assertTrue(record("topicReviews", "content", "回复 陈小明：谢谢").contains("\"replyContent\":\"同感\""));
	}

	@Test
	public void parentPostsTopicWithPhoto() throws Exception {
		ProductForumActivity f = forum("parent");
		click(f.findViewById(R.id.btn_release));
		ProductForumReleaseActivity r = follow(ProductForumReleaseActivity.class);
		Spinner product = (Spinner) r.findViewById(R.id.productSpinner), type = (Spinner) r.findViewById(R.id.typeSpinner);
		waitUntil(() -> product.getAdapter() != null && product.getAdapter().getCount() == 4); // the prompt, 家长端, 教师端, 积分乐园
		product.setSelection(2); // 教师端 first: its one category, then 家长端's two
		waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		product.setSelection(1);
		// Choosing 家长端 reloads the category spinner with its prompt plus two categories. This
		// replaces 教师端's list of 2 entries.
		waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		settle(200);
		assertEquals("功能建议", type.getAdapter().getItem(1));
		type.setSelection(1);
		settle(200);
		((EditText) r.findViewById(R.id.title)).setText("希望增加夜间模式");
		((EditText) r.findViewById(R.id.content)).setText("晚上看太亮了");
		click(r.findViewById(R.id.forumImg));
		// The photo button starts a picker for a result. The test answers it directly with a file
		// path in the photo_path extra.
		Intent pick = Shadows.shadowOf(r).getNextStartedActivityForResult().intent;
		// A small temp file whose exact bytes the topic page must later serve back.
		File photo = File.createTempFile("night", ".png");
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Shadows.shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		click(r.findViewById(R.id.btn_release));
		waitToast("发表成功  奖励2积分");
		String topic = record("topics", "title", "希望增加夜间模式");
		// The stored topic keeps the chosen category name and a photo path under /upload/album/.
		assertTrue(topic, topic.contains("\"catagoryName\":\"功能建议\"") && topic.contains("/upload/album/"));
		// the forum's row shows the text, the topic's page the photo
		ListView lv = (ListView) f.findViewById(R.id.forumListView);
		// The forum list reloads only when pulled, so the new topic appears after pull.
		pull(lv);
		waitRows(lv, "希望增加夜间模式");
		// The row shows the plain text with no HTML tags.
		assertTrue(rows(lv), rows(lv).contains("晚上看太亮了") && !rows(lv).contains("<"));
		tapRow(lv, "希望增加夜间模式");
		ProductForumDetailActivity d = follow(ProductForumDetailActivity.class);
		WebView page = (WebView) d.findViewById(R.id.contentWebView);
		waitUntil(() -> webData(page).contains("晚上看太亮了"));
		// The page's first image, fetched from its URL, must equal the file that was sent.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), picture(webData(page)));
	}

	@Test
	public void headPostsCommentsAndDeletesSaying() {
		loginAs("head");
		ChildrenFunActivity a = open(ChildrenFunActivity.class, "ClassGuid", AreaENoticeTest.CLASS1);
		ListView lv = (ListView) a.findViewById(R.id.ChildFunList);
		waitRows(lv, "云朵是天空的棉花糖");
		click(a.findViewById(R.id.ChildFun_Release));
		ChildrenFunReleaseActivity r = follow(ChildrenFunReleaseActivity.class);
		((EditText) r.findViewById(R.id.ChildFunRelease_Content)).setText("月亮跟着我走");
		click(r.findViewById(R.id.ChildFunRelease_Submit));
		waitToast("发表成功  奖励2积分");
		// The release screen's result is handed back so that the sayings list reloads with the new
		// post.
		returnResult(a, r);
		waitRows(lv, "月亮跟着我走");
		// This adapter position counts the header rows. It is reused for the comment and delete
		// buttons of the same row.
		int row = lv.getHeaderViewsCount() + rowWith(lv, "月亮跟着我走");
		click(lv.getAdapter().getView(row, null, lv).findViewById(R.id.ChildFun_Comment));
		ChildrenFunCommentActivity c = follow(ChildrenFunCommentActivity.class);
		((EditText) c.findViewById(R.id.ChildFunComment_Text)).setText("好有想象力");
		click(c.findViewById(R.id.ChildFunComment_Send));
		waitToast("评论成功");
		waitRows((ListView) c.findViewById(R.id.ChildFunComment_List), "好有想象力");
		click(lv.getAdapter().getView(row, null, lv).findViewById(R.id.ChildFun_Delete));
		confirm();
		waitToast("删除成功");
		// After the delete, the store holds no saying with this text.
		assertNull(record("speaks", "content", "月亮跟着我走"));
	}
}

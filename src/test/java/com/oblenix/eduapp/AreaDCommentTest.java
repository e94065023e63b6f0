/*
 * Opens an album's comment screen from its detail page and checks three things: how a thread shows
 * its replies, posting a comment and a reply, and the refusal on an album with no photos. comments
 * chains openAlbum, waits until the comment box is enabled, taps it and follows the comment
 * screen. laidOut measures and lays out a row so that its nested reply list renders rows before
 * their texts are read. Posts are checked both on screen and in the server's records.
 */
package com.oblenix.eduapp;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumCommentActivity;
import com.oblenix.eduapp.activity.revise.ReviseClassAlbumDetailActivity;
import com.oblenix.eduapp.entity.revise.AlbumReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Album comments: read them, post a comment and a reply. */
@RunWith(AppTestRunner.class)
public class AreaDCommentTest extends AreaDBase {

	@Before
	public void setUp() {
		resetButterKnife();
	}

	private static ReviseClassAlbumCommentActivity comments(String account, String album) {
		ReviseClassAlbumDetailActivity detail = openAlbum(account, album);
		View box = detail.findViewById(R.id.commentLayout);
		// The box is tapped only once it is enabled, after the album screen has loaded.
		waitUntil(() -> box.isEnabled());
		click(box);
		return follow(ReviseClassAlbumCommentActivity.class);
	}

	@Test
	public void albumCommentsShowThreeRepliesUntilMoreIsTapped() {
		ReviseClassAlbumCommentActivity c = comments("parent", "运动会");
		ListView list = (ListView) c.findViewById(R.id.listView);
		waitRows(list, "孩子跑得真快！");
		// The row has to be measured and laid out, or its nested reply list shows no rows.
		View row = laidOut(list, "孩子跑得真快！");
		String shown = texts(row);
		assertTrue(shown, shown.contains("陈小明\n回复\n"));
		// A reply reads writer, 回复, target, a colon, then the text.
		assertTrue(shown.contains("李老师\n回复\n陈小明\n：\n谢谢家长支持"));
		assertTrue(shown.contains("下次再接再厉"));
		// The thread is collapsed, so its later reply is hidden.
		assertFalse(shown.contains("照片都传好了"));
		click(row.findViewById(R.id.showMoreReview));
		// Expanding changes the row's content, so it is laid out again before its texts are read.
		relayout(row);
		assertTrue(texts(row).contains("照片都传好了\n收起评论"));
		// each comment comes with its writer's head picture
		AlbumReview first = (AlbumReview) list.getAdapter().getItem(list.getHeaderViewsCount() + rowWith(list, "孩子跑得真快！"));
		assertEquals("http://phone.eduapp.example/files/head/xiaoming.png", first.headurl);
	}

	@Test
	public void parentCommentsAndReplies() {
		ReviseClassAlbumCommentActivity c = comments("parent", "运动会");
		ListView list = (ListView) c.findViewById(R.id.listView);
		waitRows(list, "孩子跑得真快！");
		EditText input = (EditText) c.findViewById(R.id.contentET);
		input.setText("运动会办得真好");
		click(c.findViewById(R.id.btn_send));
		waitToast("评论成功,奖励1积分");
		assertNotNull(record("pointRecords", "discription", "评论班级相册")); // the points are booked
		// The new comment goes to the top, at data row 0.
		assertEquals(0, rowWith(list, "运动会办得真好"));
		assertNotNull(record("albumReviews", "content", "运动会办得真好"));

		View row = laidOut(list, "孩子跑得真快！");
		click(row.findViewById(R.id.replyBtn));
		// Tapping reply on a comment aims the input at its writer, as the hint shows.
		assertEquals("回复陈小明", input.getHint().toString());
		input.setText("谢谢老师");
		click(c.findViewById(R.id.btn_send));
		// No toast is awaited for a reply, so the test polls until the record exists.
		waitUntil(() -> record("albumReviews", "content", "谢谢老师") != null);
		String reply = record("albumReviews", "content", "谢谢老师");
		// The reply carries the parent comment's guid as pGuid, and the target user's name.
		assertTrue(reply, reply.contains("\"pGuid\":\"d0a1b2c3-2000-4000-8000-000000000001\""));
		assertTrue(reply.contains("\"targetUserName\":\"陈小明\""));
		settle(300);
		View shown = laidOut(list, "孩子跑得真快！");
		click(shown.findViewById(R.id.showMoreReview));
		relayout(shown);
		// Once the thread is expanded, the new reply comes last, after the earlier replies.
		assertTrue(texts(shown), texts(shown).contains("照片都传好了\n陈小明\n：\n谢谢老师"));
	}

	@Test
	public void emptyAlbumTakesNoComment() {
		// 六一儿童节 has 0 photos on the album tab.
		ReviseClassAlbumCommentActivity c = comments("head", "六一儿童节");
		((EditText) c.findViewById(R.id.contentET)).setText("好");
		click(c.findViewById(R.id.btn_send));
		assertEquals("空相册不能评论", latestToast());
	}
}

/*
 * Robolectric tests of a parent's inbox and of the one-to-one chat screen, run against the
 * StubServer store. Helpers seed message records into the store (history, msg), and chatWithHead
 * walks from the inbox to the chat and waits until the seeded history is on screen. The tests then
 * check rendered rows, stored records, pushes and the intents the screen starts. Connections
 * opened by pushesTo are gathered in a list, and close() shuts them and the app's shared
 * connection after each test.
 */
package com.oblenix.eduapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseMsgActivity;
import com.oblenix.eduapp.activity.revise.ReviseSessionNewActivity;
import com.oblenix.eduapp.activity.revise.ReviseVideoPlayActivity;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.manager.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** The inbox (one row per sender) and the chat with one user. */
@RunWith(AppTestRunner.class)
public class AreaBChatTest extends AreaBBase {
	/**
	 * The prefix expected on full-size media addresses in started intents and in Session voices;
	 * tests append the stored file name, so work.png becomes MEDIA + "work.png".
	 */
	static final String MEDIA = "http://phone.eduapp.example/files/msg/";

	/**
	 * pushesTo adds each push connection it opens to this list, so close() can disconnect it.
	 */
	private final List<XMPPConnection> open = new ArrayList<XMPPConnection>();

	@After
	public void close() {
		for (XMPPConnection c : open) {
			c.disconnect();
		}
		// The app's own singleton connection is not in the list, so it is closed separately.
		XmppConnectionManager.getInstance().closeConnection();
	}

	/** The head teacher's earlier talk with the parent: the parent's answer, then a picture, a voice clip and a video. */
	static void history() {
		// The parent's reply is stored as read (flag 1) with sender role 6. The three head-teacher
		// messages below have role 4 and flag 0, so they add three to the parent's unread count.
		msg("b-reply", PARENT, "陈小明", 6, HEAD, "李老师", "好的，谢谢李老师", "2024-09-09 18:00:00", "", "", "", 1);
		msg("b-img", HEAD, "李老师", 4, PARENT, "陈小明", "今天的手工作品", "2024-09-10 08:00:00", "/files/msg/work.png", "", "", 0);
		msg("b-voice", HEAD, "李老师", 4, PARENT, "陈小明", "", "2024-09-10 08:05:00", "", "/files/msg/hello.mp3", "", 0);
		msg("b-video", HEAD, "李老师", 4, PARENT, "陈小明", "合唱视频", "2024-09-10 08:10:00", "", "", "/files/msg/song.mp4", 0);
		// These decoded bytes are stored both as the picture and as song.jpg, the preview kept at
		// the video's address with .jpg. The voice and video files only need to exist, so three
		// bytes each are enough.
		byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGP4sEADK2IYWhIALU1uAezSWmMAAAAASUVORK5CYII=");
		StubServer.store().files.put("/files/msg/work.png", png);
		StubServer.store().files.put("/files/msg/song.jpg", png);
		StubServer.store().files.put("/files/msg/hello.mp3", new byte[] { 1, 2, 3 });
		StubServer.store().files.put("/files/msg/song.mp4", new byte[] { 1, 2, 3 });
	}

	/**
	 * Builds the record as a JSON string and adds it to the store's msg table. Values go between
	 * quotes without escaping, so callers pass text with no quote or backslash. The guid doubles
	 * as batchGuid, imgs is also used for thumbImgs, and the receiver object is always 4.
	 */
	static void msg(String guid, String from, String fromName, int role, String to, String toName, String text, String time,
			String imgs, String voices, String videos, int read) {
		addRecord("msg", "{\"guid\":\"" + guid + "\",\"batchGuid\":\"" + guid + "\",\"sendGuid\":\"" + from + "\",\"sendName\":\""
				+ fromName + "\",\"sendRole\":" + role + ",\"schGuid\":\"3c6e8a10-2b4d-4f6a-9c8e-0a1b2c3d4e50\",\"reciveGuid\":\"" + to
				+ "\",\"reciveName\":\"" + toName + "\",\"reciveObj\":4,\"content\":\"" + text + "\",\"imgs\":\"" + imgs
				+ "\",\"thumbImgs\":\"" + imgs + "\",\"voices\":\"" + voices + "\",\"videos\":\"" + videos + "\",\"time\":\"" + time
				+ "\",\"isRead\":" + read + ",\"replyGuid\":\"\",\"sendDel\":0,\"reciveDel\":0,\"isEmergency\":0}");
	}

	/** Parent: inbox, then the head teacher's row. */
	static ReviseSessionNewActivity chatWithHead(ReviseMsgActivity msg) {
		ListView list = (ListView) msg.findViewById(R.id.listView);
		// The inbox loads asynchronously, so the head teacher's row must be rendered before it can
		// be tapped.
		waitRows(list, "李老师");
		tapRow(list, "李老师");
		ReviseSessionNewActivity chat = follow(ReviseSessionNewActivity.class);
		// The video text is the newest history message, so seeing it means history() ran before
		// the chat opened; without history() this wait never succeeds.
		waitRows(session(chat), "合唱视频");
		return chat;
	}

	static ListView session(ReviseSessionNewActivity chat) {
		return (ListView) chat.findViewById(R.id.sessionLV);
	}

	/** The view of the chat row whose text holds the given text. */
	static View bubble(ReviseSessionNewActivity chat, String text) {
		ListView lv = session(chat);
		// Adds the header count to the position rowWith gives. getView with a null convertView
		// builds a new row that is not attached to the list, so callers lay it out
		// (AreaDBase.relayout) before reading positions.
		return lv.getAdapter().getView(rowWith(lv, text) + lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void inboxShowsOneRowPerSender() {
		MainActivity main = loginAs("parent");
		chat(TEACHER, PARENT, "今天的作业是练字");
		ReviseMsgActivity msg = inbox(main);
		// a parent has no tab of sent bulk messages
		assertEquals(View.GONE, msg.findViewById(R.id.sendMsgBtn).getVisibility());
		ListView list = (ListView) msg.findViewById(R.id.listView);
		waitRows(list, "今天的作业是练字");
		String all = rows(list);
		// newest sender first, each with its last message and its unread count
		assertTrue(all, all.contains("张老师\n今天的作业是练字\n刚刚\n 1 \n李老师\n明天请给孩子带上水彩笔。\n2024-09-09\n 1 \n"));
		// Only each sender's latest message is shown, so the teacher's older text is replaced by
		// the new one.
		assertFalse(all.contains("数学课"));
	}

	@Test
	public void opensChatAndMarksItRead() {
		history();
		MainActivity main = loginAs("parent");
		ReviseMsgActivity msg = inbox(main);
		ListView list = (ListView) msg.findViewById(R.id.listView);
		// The inbox prefixes a video message's text with a video marker.
		waitRows(list, "[视频]合唱视频");
		// The badge is 4: the three unread history messages plus the one unread seeded message
		// from the head teacher.
		assertTrue(rows(list).contains("李老师\n[视频]合唱视频\n2024-09-10\n 4 \n"));
		ReviseSessionNewActivity chat = chatWithHead(msg);
		assertEquals("李老师", ((android.widget.TextView) chat.findViewById(R.id.title)).getText().toString());
		// the list has the room: the bubbles are laid out on the screen
		waitUntil(() -> session(chat).getChildCount() > 1 && session(chat).getChildAt(1).getHeight() > 0
				&& (texts(session(chat)).contains("水彩笔") || texts(session(chat)).contains("合唱视频")));
		String talk = rows(session(chat));
		// Oldest first: the seeded message from the 9th, then the parent's reply at 18:00 that
		// day, then the picture from the 10th.
		assertTrue(talk, talk.indexOf("水彩笔") < talk.indexOf("好的，谢谢李老师") && talk.indexOf("好的，谢谢李老师") < talk.indexOf("今天的手工作品"));
		// one line a row: the head teacher's avatar at the start, then the bubble; the parent's own bubble, then the avatar at the end
		View in = bubble(chat, "水彩笔"), own = bubble(chat, "好的，谢谢李老师");
		AreaDBase.relayout(in);
		AreaDBase.relayout(own);
		View inHead = in.findViewById(R.id.iv_userhead), inBubble = in.findViewById(R.id.sessionItemLayout);
		View ownHead = own.findViewById(R.id.iv_userhead), ownBubble = own.findViewById(R.id.sessionItemLayout);
		// For an incoming message the avatar sits at the left edge, the bubble starts at or after
		// its right edge, the bubble's top is above the avatar's bottom (same line), and the
		// bubble ends short of the row's width.
		assertTrue(inHead.getLeft() == 0 && inBubble.getLeft() >= inHead.getRight() && inBubble.getTop() < inHead.getBottom()
				&& inBubble.getRight() < ((View) inBubble.getParent()).getWidth());
		// The parent's own row is the mirror image: the avatar ends at the row's width and the
		// bubble ends at or before the avatar's left edge.
		assertTrue(ownHead.getRight() == ((View) ownHead.getParent()).getWidth() && ownBubble.getRight() <= ownHead.getLeft()
				&& ownBubble.getTop() < ownHead.getBottom() && ownBubble.getLeft() > 0);
		assertNotNull(((android.widget.ImageView) inHead).getDrawable()); // the head teacher has no photo: the default head shows
		assertEquals("表情\n语音\n图片\n拍照\n视频\n", texts(chat.findViewById(R.id.mediaLayout))); // a word under each media button
		// Opening the chat marks all four messages read on the server.
		assertEquals(0, StubServer.store().unread(PARENT));
		// back in the inbox the row has no unread badge
		waitUntil(() -> rows(list).contains("李老师\n[视频]合唱视频\n2024-09-10\n") && !rows(list).contains(" 4 "));
	}

	@Test
	public void pullsOlderPagesOfALongChat() {
		// Thirteen read messages, one minute apart (08:01 to 08:13); %02d keeps the minutes two
		// digits wide.
		for (int i = 1; i <= 13; i++) {
			msg("long-" + i, HEAD, "李老师", 4, PARENT, "陈小明", "第" + i + "条", String.format("2024-10-01 08:%02d:00", i), "", "", "", 1);
		}
		MainActivity main = loginAs("parent");
		ReviseMsgActivity msg = inbox(main);
		ListView list = (ListView) msg.findViewById(R.id.listView);
		waitRows(list, "第13条");
		tapRow(list, "李老师");
		ReviseSessionNewActivity chat = follow(ReviseSessionNewActivity.class);
		waitRows(session(chat), "第13条");
		// the newest ten first
		assertTrue(rows(session(chat)).contains("第4条"));
		// The first page holds ten messages, 13 down to 4 (13 − 10 + 1), so message 3 is not there
		// yet.
		assertFalse(rows(session(chat)).contains("第3条"));
		// pulling down brings the older ones
		((com.oblenix.eduapp.view.DynamicListViewNew) session(chat)).doRefresh();
		waitRows(session(chat), "第1条");
		String all = rows(session(chat));
		// The second page brings messages 3 to 1 and the older seeded message, which then sits
		// above message 1.
		assertTrue(all, all.indexOf("明天请给孩子带上水彩笔。") < all.indexOf("第1条") && all.indexOf("第1条") < all.indexOf("第13条"));
	}

	@Test
	public void repliesWithText() throws Exception {
		// Collects the push bodies delivered to the head teacher; its connections go into the list
		// for close().
		List<String> pushes = pushesTo(HEAD, open);
		MainActivity main = loginAs("parent");
		ReviseSessionNewActivity chat = chatWithHead(inboxAfter(main));
		((EditText) chat.findViewById(R.id.contentET)).setText("收到，明天带上");
		click(chat.findViewById(R.id.btn_send));
		// The stored record shows the send reached the server before the list and input are
		// checked.
		waitUntil(() -> record("msg", "content", "收到，明天带上") != null);
		assertTrue(rows(session(chat)).contains("收到，明天带上"));
		assertEquals("", ((EditText) chat.findViewById(R.id.contentET)).getText().toString());
		// the head teacher gets the push and sees the parent's row in the inbox
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("收到，明天带上")));
		assertTrue(inboxOf(HEAD).contains("\"content\":\"收到，明天带上\""));
		// an empty message is not sent
		click(chat.findViewById(R.id.btn_send));
		// The input was cleared by the first send, so this second tap sends nothing and only shows
		// the empty-message toast.
		assertEquals("不能发送空消息", latestToast());
	}

	/** The inbox with the head teacher's history in place. */
	static ReviseMsgActivity inboxAfter(MainActivity main) {
		// Seeded before the inbox opens, so its first load already includes them.
		history();
		return inbox(main);
	}

	@Test
	public void b5b6CopiesAndDeletesOneMessage() throws Exception {
		MainActivity main = loginAs("parent");
		ReviseSessionNewActivity chat = chatWithHead(inboxAfter(main));
		// copy: the long-press menu on the parent's own message
		View own = bubble(chat, "好的，谢谢李老师");
		// A long press on the bubble opens the copy/delete popup, which the adapter holds in its
		// field popu.
		own.findViewById(R.id.sessionItemLayout).performLongClick();
		Object adapter = session(chat).getAdapter();
		// A list with headers wraps the app's adapter, so it is unwrapped before reflection looks
		// up the field.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		java.lang.reflect.Field f = adapter.getClass().getDeclaredField("popu");
		f.setAccessible(true);
		// popup reads the popupWindow field of that holder to reach the menu's views.
		View menu = popup(f.get(adapter), "popupWindow");
		click(menu.findViewById(R.id.copyTV));
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好的，谢谢李老师", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// delete
		bubble(chat, "好的，谢谢李老师").findViewById(R.id.sessionItemLayout).performLongClick();
		menu = popup(f.get(adapter), "popupWindow");
		click(menu.findViewById(R.id.delTV));
		waitUntil(() -> !rows(session(chat)).contains("好的，谢谢李老师"));
		// Deleting a message the parent sent sets sendDel to 1 on the stored record; the record
		// itself stays.
		waitUntil(() -> record("msg", "guid", "b-reply").contains("\"sendDel\":1"));
		assertTrue(rows(session(chat)).contains("合唱视频"));
	}

	@Test
	public void playsMediaInChat() {
		MainActivity main = loginAs("parent");
		ReviseSessionNewActivity chat = chatWithHead(inboxAfter(main));
		// a picture opens the picture viewer on the full-size URLs
		android.view.ViewGroup imgs = (android.view.ViewGroup) bubble(chat, "今天的手工作品").findViewById(R.id.imgLayout);
		// The picture thumbnail is the first child of the first child of imgLayout.
		click(((android.view.ViewGroup) imgs.getChildAt(0)).getChildAt(0));
		Intent pic = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReviseViewPictureActivity.class.getName(), pic.getComponent().getClassName());
		// The viewer is handed the full-size address, not the thumbnail.
		assertEquals(MEDIA + "work.png", pic.getStringArrayListExtra("Urls").get(0));
		// the video opens the player
		click(bubble(chat, "合唱视频").findViewById(R.id.chatContentImgFrame));
		Intent video = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReviseVideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(MEDIA + "song.mp4", video.getStringExtra("videoURI"));
		// the voice clip plays from the server
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "hello.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ListView lv = session(chat);
		int row = -1;
		// Searches every adapter item, headers included, for the Session whose voice address
		// matches; the last match wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof com.oblenix.eduapp.entity.revise.Session
					&& (MEDIA + "hello.mp3").equals(((com.oblenix.eduapp.entity.revise.Session) item).getVoices())) {
				row = i;
			}
		}
		View voiceRow = lv.getAdapter().getView(row, null, lv);
		AreaDBase.relayout(voiceRow);
		android.widget.ImageView voice = (android.widget.ImageView) voiceRow.findViewById(R.id.chatContentVoice);
		assertTrue(voice.getVisibility() == View.VISIBLE && voice.getWidth() > 0 && voice.getDrawable() != null);
		click(voice);
		// The chat keeps its player in mMediaPlayer; playing there shows the tap started the clip.
		MediaPlayer player = (MediaPlayer) field(chat, "mMediaPlayer");
		assertTrue(player.isPlaying());
	}

	@Test
	public void pushUpdatesOpenChat() {
		MainActivity main = loginAs("parent");
		// Brings the parent's push connection online before the chat opens, so a push can reach
		// the open screen.
		AreaAPushTest.online(main);
		ReviseSessionNewActivity chat = chatWithHead(inboxAfter(main));
		chat(HEAD, PARENT, "放学时间改到四点");
		// The pushed message appears in the already open chat without reopening it.
		waitRows(session(chat), "放学时间改到四点");
	}

}

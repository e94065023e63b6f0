/*
 * Drives the app's media screens and services end to end under Robolectric against the
 * StubServer's store. It covers video playback, the voice download service, the photo pickers and
 * the camera/crop chooser, and the cancelling of a queued chat upload. Device parts are set up
 * before each screen opens: zero-filled files on the card, decoder durations through
 * ShadowMediaPlayer, free space through ShadowStatFs, and a "media" content provider. Each test
 * starts with loginAs, and later steps read back what the app wrote: the store's tables and files,
 * result intents, toasts and EventBus posts.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BottomDialogActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ImgFileListActivityRevise;
import com.oblenix.eduapp.activity.revise.MaskCameraActivity;
import com.oblenix.eduapp.activity.revise.ReviseSessionNewActivity;
import com.oblenix.eduapp.activity.revise.ReviseVideoPlayActivity;
import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.activity.revise.SelectPicNewActivity;
import com.oblenix.eduapp.activity.revise.UploadFileDetailActivity;
import com.oblenix.eduapp.service.DownloadMediaService;
import com.oblenix.eduapp.service.UploadFileServieRevise;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.revise.PhotoUtilNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area D media: the chat upload list, video, voice download, photo pickers. */
@RunWith(AppTestRunner.class)
public class AreaDMediaTest {

	/**
	 * Writes size zero bytes at path, creating missing parent folders first, and returns the file;
	 * the media code under test checks that a file exists and its length, not its contents.
	 */
	static File write(String path, int size) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(new byte[size]);
		o.close();
		return f;
	}

	/** The recorded video plays from the composer's thumbnail; play/pause, the controls toggle, a drag of the bar seeks, replay at the end. */
	@Test
	public void playVideo() throws Exception {
		loginAs("teacher");
		// The file must exist before the player opens it; its 4096 bytes are never decoded,
		// because the duration comes from the MediaInfo registered next.
		write(Constant.VIDEO_PATH_SMS, 4096);
		// the device's decoder: a 12 s clip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.VIDEO_PATH_SMS), new ShadowMediaPlayer.MediaInfo(12000, 0));
		ReviseVideoPlayActivity a = Robolectric.buildActivity(ReviseVideoPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReviseVideoPlayActivity.class)
						.putExtra("videoURI", Constant.VIDEO_PATH_SMS)).setup().get();
		// Lets the main looper run 300 ms so that the player is prepared, starts, and fills in the
		// total time (12000 ms shows as 00:12).
		settle(300);
		TextView play = (TextView) a.findViewById(R.id.play);
		assertEquals("暂停", play.getText().toString());
		assertEquals("00:12", ((TextView) a.findViewById(R.id.totalTime)).getText().toString());
		// The first click pauses the playback that started on open; the fourth click, further
		// down, resumes it so the seek happens while playing.
		click(play);
		assertEquals("播放", play.getText().toString());
		// Each tap on the video surface flips the control strip between GONE and VISIBLE; two taps
		// must bring it back.
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.GONE, a.findViewById(R.id.operateLayout).getVisibility());
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.operateLayout).getVisibility());
		click(play);
		settle(200);
		// the bar dragged to three quarters: playback goes on from 00:09 (the time shows on the next tick)
		SeekBar bar = (SeekBar) a.findViewById(R.id.skbProgress);
		// Puts the touch on the track itself, skipping the bar's padding: with a 12000 ms clip,
		// 0.75 of the track maps to 9000 ms, which is 00:09.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 1, 0));
		// Idling 1.1 s lets at least one progress tick run, so curTime shows the new position
		// rather than the one before the drag.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		String at = ((TextView) a.findViewById(R.id.curTime)).getText().toString();
		// After the seek to 9 s, up to 1.1 s of playback may pass before the tick, so both 00:09
		// and 00:10 are accepted.
		assertTrue(at, at.matches("00:(09|10)"));
		// About 9–10 s plus 3 s passes the 12 s end, so the completion handler runs and the play
		// button shows its replay label.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("重播", play.getText().toString());
	}

	/** The voices of a conversation are fetched into the media folder; with little free space the folder is emptied first. */
	@Test
	public void preDownloadVoices() throws Exception {
		// The head teacher's conversations carry the voice messages counted below; only msg
		// records with a non-empty "voices" field are kept.
		loginAs("head");
		ArrayList<String> voices = new ArrayList<String>();
		for (JSONObject m : table("msg")) {
			if (!m.getString("voices").isEmpty()) {
				voices.add(m.getString("voices"));
			}
		}
		assertEquals(2, voices.size());
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		// Free space here is 50000 available blocks; with 4096-byte blocks that is 204,800,000
		// bytes. The older file must survive at this level, so the service's cleanup threshold
		// lies below it.
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000); // 4 KB blocks: about 195 MB free
		// An unrelated file already in the media folder; whether it survives shows whether the
		// service emptied the folder.
		File old = write(Constant.MEDIA_PATH + "/older.mp3", 100);
		startService(voices);
		for (String v : voices) {
			// Each download is saved under the last path segment of its URL, so a voice ending in
			// /upload/voice/a.mp3 lands as MEDIA_PATH/a.mp3.
			File f = new File(Constant.MEDIA_PATH, v.substring(v.lastIndexOf('/') + 1));
			waitUntil(() -> f.length() > 0);
			// The server's files map is keyed by the path from "/upload" on, so the host part of
			// the voice URL is cut off before the bytes are compared.
			assertArrayEquals(StubServer.store().files.get(v.substring(v.indexOf("/upload"))), Files.readAllBytes(f.toPath()));
		}
		assertTrue(old.exists());
		// 1000 available blocks × 4096 bytes = 4,096,000 bytes, below the threshold, so this
		// second run must clear the folder before it downloads.
		ShadowStatFs.registerStats(sd, 100000, 1000, 1000); // about 4 MB free
		startService(new ArrayList<String>(Arrays.asList(voices.get(0))));
		File first = new File(Constant.MEDIA_PATH, voices.get(0).substring(voices.get(0).lastIndexOf('/') + 1));
		// Waits for both the removal of the old file and the arrival of the new download, because
		// the service does them off the test thread.
		waitUntil(() -> !old.exists() && first.length() > 0);
		// Exactly one entry left means the cleanup also removed the second voice fetched in the
		// first run, not just older.mp3.
		assertEquals(1, new File(Constant.MEDIA_PATH).list().length);
	}

	/** Records of a stand-in table, read through their JSON text (the store lives outside the sandbox). */
	static List<JSONObject> table(String name) {
		// Parses each record of the named table from its toString text as a JSON object; this only
		// works if each record prints as JSON. The result is a fresh list, so changes to it never
		// reach the store.
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : (List<?>) StubServer.store().t(name)) {
			out.add(JSON.parseObject(o.toString()));
		}
		return out;
	}

	/**
	 * Builds the download service with the list under "pathList", then runs onCreate and
	 * onStartCommand(flags 0, startId 1) on this thread; the fetching itself may finish later,
	 * which is why callers poll with waitUntil.
	 */
	static void startService(ArrayList<String> pathList) {
		Robolectric.buildService(DownloadMediaService.class, new Intent(RuntimeEnvironment.getApplication(),
				DownloadMediaService.class).putExtra("pathList", pathList)).create().startCommand(0, 1);
	}

	/** A composer's "pick photos" opens the phone's Camera folder; photos are ticked there and in another folder and handed back. */
	@Test
	public void multiPickPhotos() throws Exception {
		Activity main = loginAs("teacher");
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		// Paths are listed newest first, as the media query returns them in this order; only the
		// three Camera photos belong to the folder the picker opens first.
		phoneGallery(sd + "/DCIM/Camera/IMG_3.jpg", sd + "/DCIM/Camera/IMG_2.jpg", sd + "/DCIM/Camera/IMG_1.jpg",
				sd + "/Pictures/Screenshots/shot.png");
		PhotoUtilNew util = new PhotoUtilNew(main);
		// Starts with no earlier picks and a maximum of 6; the picker activity it launches is
		// taken from the started intents by follow.
		util.pickMultiPhotos(new ArrayList<String>(), 6);
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Ticking rows 0 and 2 picks IMG_3 and IMG_1; ticking row 0 again drops IMG_3, so IMG_1 is
		// the one pick carried into the other folder.
		tap(grid, 0);
		tap(grid, 2);
		assertEquals("2", ((TextView) pick.findViewById(R.id.selectImgNum)).getText().toString());
		tap(grid, 0); // untick
		assertEquals("1", ((TextView) pick.findViewById(R.id.selectImgNum)).getText().toString());
		click(pick.findViewById(R.id.left)); // "<相册": the phone's folders
		ImgFileListActivityRevise folders = follow(ImgFileListActivityRevise.class);
		ListView lv = (ListView) folders.findViewById(R.id.imgFileList);
		assertTrue(texts(lv).contains("Screenshots (1)"));
		// Row 1 of the folder list is the Screenshots folder; its single photo replaces the grid's
		// contents once the result is delivered below.
		tap(lv, 1);
		ShadowActivity sf = Shadows.shadowOf(folders);
		// Robolectric does not route results between activities, so the folder screen's result
		// code and intent are handed to the picker by hand.
		Shadows.shadowOf(pick).receiveResult(folders.getIntent(), sf.getResultCode(), sf.getResultIntent());
		settle(200);
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		click(pick.findViewById(R.id.confirm));
		ShadowActivity sp = Shadows.shadowOf(pick);
		assertEquals(Activity.RESULT_OK, sp.getResultCode());
		// The returned paths keep the order of ticking across folders: IMG_1 from the Camera
		// folder first, then the screenshot.
		assertEquals(Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg", sd + "/Pictures/Screenshots/shot.png"),
				util.MyOnActivityResultForMultiPhotos(PhotoUtilNew.SELECT_MULTI_PICS_BY_PICK_PHOTO, sp.getResultCode(), sp.getResultIntent()));
	}

	static void tap(AdapterView<?> v, int pos) {
		// The view comes fresh from the adapter rather than from the laid-out children, and the
		// item id is the position. The 100 ms settle lets handlers posted by the click run.
		v.performItemClick(v.getAdapter().getView(pos, null, (android.view.ViewGroup) v), pos, pos);
		settle(100);
	}

	/** The phone's media store (a device part): image files on the card, newest first. */
	static void phoneGallery(final String... paths) throws Exception {
		// Each file is written so that checks on file existence or size pass for every path the
		// provider reports.
		for (String p : paths) {
			write(p, 2048);
		}
		// Registers under the "media" authority, so every MediaStore query the app makes is
		// answered here.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			// Ignores the URI, projection, selection and sort order: any query returns every path
			// in the given order, under the DATA column only.
			public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths) {
					c.addRow(new Object[] { p });
				}
				return c;
			}

			public String getType(Uri uri) {
				return "image/*";
			}

			// Insert, delete and update change nothing; the provider only serves reads.
			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
	}

	/** The chat composer's camera button takes a photo (the camera stand-in saves it) that goes out with the message; the chooser's gallery pick is cropped to 400x200 for a class. */
	@Test
	@Config(shadows = ShadowParcelingContextImpl.class)
	public void takeOrChoosePhoto() throws Exception {
		MainActivity main = loginAs("parent");
		// Marks the external card as mounted so the chooser uses the card paths for its pictures.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a card is in
		ReviseSessionNewActivity chat = AreaBChatTest.chatWithHead(AreaBChatTest.inboxAfter(main));
		// The photo button opens the chooser, and the chooser opens the camera screen at once, so
		// the two activities are followed in that order.
		click(chat.findViewById(R.id.btn_photo));
		SelectPicNewActivity sel = follow(SelectPicNewActivity.class);
		MaskCameraActivity cam = follow(MaskCameraActivity.class);
		// The camera screen receives the target path: a pic folder file named IMG_ plus an 8-digit
		// date and a 6-digit time.
		String shot = cam.getIntent().getStringExtra("picPath");
		assertTrue(shot, shot.matches(".*/AnkeEduApp/pic/IMG_\\d{8}_\\d{6}\\.jpg"));
		AreaEBase.returnResult(sel, cam);
		assertTrue(sel.isFinishing());
		AreaEBase.returnResult(chat, sel);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.gridView).getVisibility());
		click(chat.findViewById(R.id.btn_send));
		AreaBMediaTest.uploaded(() -> "发送成功".equals(latestToast()));
		String sent = AreaBMediaTest.last(AreaBBase.PARENT, AreaBBase.HEAD);
		// The sent message's imgs field must hold one upload path under /upload/smsImg/ ending in
		// the camera's file name; no comma is allowed, so exactly one image was attached.
		assertTrue(sent, sent.matches("(?s).*\"imgs\":\"/upload/smsImg/[^,\"]+IMG_\\d{8}_\\d{6}\\.jpg\".*"));

		// the chooser of a class picture: gallery, then the system crop
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		// A 3000-byte file for the gallery to return; its Uri is the data of the pick result
		// below.
		File img = write(sd + "/DCIM/Camera/Class.JPG", 3000);
		sel = Robolectric.buildActivity(SelectPicNewActivity.class, new Intent(main, SelectPicNewActivity.class)
				.putExtra("type", "class")).setup().get();
		click(sel.findViewById(R.id.btn_pick_photo));
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(sel).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Shadows.shadowOf(sel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(sel).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(400, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(400, 200, android.graphics.Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in its "data" extra; the chooser saves it, returns
		// the file path, and finishes.
		Shadows.shadowOf(sel).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(sel.isFinishing());
		String out = Shadows.shadowOf(sel).getResultIntent().getStringExtra(SelectPicNewActivity.KEY_PHOTO_PATH);
		// The saved name is class_0.png under the pic folder, and the file must have a non-zero
		// length.
		assertEquals(Constant.BASE_MEDIA_PATH + "/pic/class_0.png", out);
		assertTrue(new File(out).length() > 0);
	}

	/** Text events on the app's EventBus (the conversation screen listens for "delete"). */
	public static class Notices {
		final List<String> got = new ArrayList<String>();

		/**
		 * EventBus 2 delivers by the public onEvent method name, so this subscriber receives every
		 * String posted while it is registered.
		 */
		public void onEvent(String s) {
			got.add(s);
		}
	}

	/** A parent's second picture message waits behind the first; tapped on the upload list while the first is sent, it is cancelled and never sent. */
	@Test
	@Config(shadows = ShadowParcelingContextImpl.class)
	public void cancelPendingUpload() throws Exception {
		MainActivity main = loginAs("parent");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ReviseSessionNewActivity chat = AreaBChatTest.chatWithHead(AreaBChatTest.inboxAfter(main));
		// Drains the services the chat started on opening, so that the scan below meets the upload
		// service started by the sends.
		AreaAHelp.services(); // what the chat started on opening
		ArrayList<String> pics = AreaBMediaTest.gallery("a.png", "b.png");
		// The count before sending; only the first picture's file may be added by the end of the
		// test.
		int files = StubServer.store().files.size();
		for (String pic : pics) {
			click(chat.findViewById(R.id.btn_img));
			AreaBMediaTest.pick(chat, new ArrayList<String>(Arrays.asList(pic)));
			click(chat.findViewById(R.id.btn_send));
		}
		// the upload service works its queue one message at a time: the first is sent, the second waits its turn
		Intent first;
		// Skips started-service intents until the upload service's own intent comes up.
		do {
			first = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!first.getComponent().getClassName().equals(UploadFileServieRevise.class.getName()));
		// Running the service by hand processes the queue head, so only the first message's
		// picture goes out.
		Robolectric.buildService(UploadFileServieRevise.class, first).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 20000;
		// Polls the last message from parent to head for up to 20 s until it carries the first
		// picture's name.
		while (!AreaBMediaTest.last(AreaBBase.PARENT, AreaBBase.HEAD).contains("_a.png") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// the screen takes in the first upload's progress: the wait bar shows, and the parent taps it
		View bar = chat.findViewById(R.id.waitUploadLayout);
		// Runs main-looper tasks one at a time, at most 100, until the progress update has shown
		// the wait bar.
		for (int i = 0; i < 100 && bar.getVisibility() != View.VISIBLE; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(View.VISIBLE, bar.getVisibility());
		Notices notices = new Notices();
		// Registered before the tap so the "delete" post made during the cancel is caught.
		de.greenrobot.event.EventBus.getDefault().register(notices);
		click(bar);
		UploadFileDetailActivity detail = follow(UploadFileDetailActivity.class);
		ListView lv = (ListView) detail.findViewById(R.id.listView);
		// Only the waiting message is listed; the first has already left the upload list.
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)), texts(lv.getAdapter().getView(0, null, lv)).contains("会话 :图片"));
		tap(lv, 0);
		BottomDialogActivity sheet = follow(BottomDialogActivity.class);
		// A queued, unfailed item offers no re-upload in the bottom sheet, only delete.
		assertEquals(View.GONE, sheet.findViewById(R.id.btn_reupload).getVisibility());
		click(sheet.findViewById(R.id.btn_delete));
		AreaEBase.returnResult(detail, sheet);
		assertEquals("上传已取消..", latestToast());
		assertTrue(Constant.uploadList.isEmpty());
		// The conversation screen is told through the bus to drop the pending message.
		assertEquals(Arrays.asList("delete"), notices.got);

		// its turn comes: nothing is uploaded or sent
		AreaAHelp.services();
		settle(1500);
		// Exactly one new file: the cancelled second picture never reached the server, even after
		// the queue's turn.
		assertEquals(files + 1, StubServer.store().files.size());
		assertFalse(AreaBMediaTest.last(AreaBBase.PARENT, AreaBBase.HEAD).contains("_b.png"));
	}
}

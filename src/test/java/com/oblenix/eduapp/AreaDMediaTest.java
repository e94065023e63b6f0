package com.oblenix.eduapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BottomDialogActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ImgFileListActivityRevise;
import com.oblenix.eduapp.activity.revise.ReviseVideoPlayActivity;
import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.activity.revise.SelectPicNewActivity;
import com.oblenix.eduapp.activity.revise.UploadFileDetailActivity;
import com.oblenix.eduapp.entity.revise.SendMessage;
import com.oblenix.eduapp.entity.revise.SessionSend;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.service.DownloadMediaService;
import com.oblenix.eduapp.service.UploadFileServieRevise;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.revise.PhotoUtilNew;

import com.oblenix.eduapp.util.SharePreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area D media jobs (notes D17–D22): chat attachment uploads, upload list, video, voice download, photo pickers. */
@RunWith(AppTestRunner.class)
public class AreaDMediaTest {

	static File write(String path, int size) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		o.write(new byte[size]);
		o.close();
		return f;
	}

	/** D19: the recorded video plays from the composer's thumbnail; play/pause, the controls toggle, replay at the end. */
	@Test
	public void d19PlayVideo() throws Exception {
		loginAs("teacher");
		write(Constant.VIDEO_PATH_SMS, 4096);
		// the device's decoder: a 12 s clip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.VIDEO_PATH_SMS), new ShadowMediaPlayer.MediaInfo(12000, 0));
		ReviseVideoPlayActivity a = Robolectric.buildActivity(ReviseVideoPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReviseVideoPlayActivity.class)
						.putExtra("videoURI", Constant.VIDEO_PATH_SMS)).setup().get();
		settle(300);
		TextView play = (TextView) a.findViewById(R.id.play);
		assertEquals("暂停", play.getText().toString());
		assertEquals("00:12", ((TextView) a.findViewById(R.id.totalTime)).getText().toString());
		click(play);
		assertEquals("播放", play.getText().toString());
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.GONE, a.findViewById(R.id.operateLayout).getVisibility());
		click(a.findViewById(R.id.surfaceView1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.operateLayout).getVisibility());
		click(play);
		settle(200);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
		assertEquals("重播", play.getText().toString());
	}

	/** D20: the voices of a conversation are fetched into the media folder; with little free space the folder is emptied first. */
	@Test
	public void d20PreDownloadVoices() throws Exception {
		loginAs("head");
		ArrayList<String> voices = new ArrayList<String>();
		for (JSONObject m : table("msg")) {
			if (!m.getString("voices").isEmpty()) {
				voices.add(m.getString("voices"));
			}
		}
		assertEquals(2, voices.size());
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000); // 4 KB blocks: about 195 MB free
		File old = write(Constant.MEDIA_PATH + "/older.mp3", 100);
		startService(voices);
		for (String v : voices) {
			File f = new File(Constant.MEDIA_PATH, v.substring(v.lastIndexOf('/') + 1));
			waitUntil(() -> f.length() > 0);
			assertArrayEquals(StubServer.store().files.get(v.substring(v.indexOf("/upload"))), Files.readAllBytes(f.toPath()));
		}
		assertTrue(old.exists());
		ShadowStatFs.registerStats(sd, 100000, 1000, 1000); // about 4 MB free
		startService(new ArrayList<String>(Arrays.asList(voices.get(0))));
		File first = new File(Constant.MEDIA_PATH, voices.get(0).substring(voices.get(0).lastIndexOf('/') + 1));
		waitUntil(() -> !old.exists() && first.length() > 0);
		assertEquals(1, new File(Constant.MEDIA_PATH).list().length);
	}

	/** Records of a stand-in table, read through their JSON text (the store lives outside the sandbox). */
	static List<JSONObject> table(String name) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : (List<?>) StubServer.store().t(name)) {
			out.add(JSON.parseObject(o.toString()));
		}
		return out;
	}

	static void startService(ArrayList<String> pathList) {
		Robolectric.buildService(DownloadMediaService.class, new Intent(RuntimeEnvironment.getApplication(),
				DownloadMediaService.class).putExtra("pathList", pathList)).create().startCommand(0, 1);
	}

	/** D22: a composer's "pick photos" opens the phone's Camera folder; photos are ticked there and in another folder and handed back. */
	@Test
	public void d22MultiPickPhotos() throws Exception {
		Activity main = loginAs("teacher");
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		phoneGallery(sd + "/DCIM/Camera/IMG_3.jpg", sd + "/DCIM/Camera/IMG_2.jpg", sd + "/DCIM/Camera/IMG_1.jpg",
				sd + "/Pictures/Screenshots/shot.png");
		PhotoUtilNew util = new PhotoUtilNew(main);
		util.pickMultiPhotos(new ArrayList<String>(), 6);
		SelectImgsActivityRevise pick = follow(SelectImgsActivityRevise.class);
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		tap(grid, 0);
		tap(grid, 2);
		assertEquals("2", ((TextView) pick.findViewById(R.id.selectImgNum)).getText().toString());
		tap(grid, 0); // untick
		assertEquals("1", ((TextView) pick.findViewById(R.id.selectImgNum)).getText().toString());
		click(pick.findViewById(R.id.left)); // "<相册": the phone's folders
		ImgFileListActivityRevise folders = follow(ImgFileListActivityRevise.class);
		ListView lv = (ListView) folders.findViewById(R.id.imgFileList);
		assertTrue(texts(lv).contains("Screenshots (1)"));
		tap(lv, 1);
		ShadowActivity sf = Shadows.shadowOf(folders);
		Shadows.shadowOf(pick).receiveResult(folders.getIntent(), sf.getResultCode(), sf.getResultIntent());
		settle(200);
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		click(pick.findViewById(R.id.confirm));
		ShadowActivity sp = Shadows.shadowOf(pick);
		assertEquals(Activity.RESULT_OK, sp.getResultCode());
		assertEquals(Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg", sd + "/Pictures/Screenshots/shot.png"),
				util.MyOnActivityResultForMultiPhotos(PhotoUtilNew.SELECT_MULTI_PICS_BY_PICK_PHOTO, sp.getResultCode(), sp.getResultIntent()));
	}

	static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, (android.view.ViewGroup) v), pos, pos);
		settle(100);
	}

	/** The phone's media store (a device part): image files on the card, newest first. */
	static void phoneGallery(final String... paths) throws Exception {
		for (String p : paths) {
			write(p, 2048);
		}
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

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

	/** D21: a composer's camera button shoots a photo into the app's pic folder; the chooser's gallery pick is cropped to 400x200 for a class. */
	@Test
	public void d21TakeOrChoosePhoto() throws Exception {
		Activity main = loginAs("teacher");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a card is in
		PhotoUtilNew util = new PhotoUtilNew(main);
		util.takePhoto();
		SelectPicNewActivity sel = follow(SelectPicNewActivity.class);
		ShadowActivity.IntentForResult cam = Shadows.shadowOf(sel).getNextStartedActivityForResult();
		String shot = cam.intent.getStringExtra("picPath");
		assertTrue(shot, shot.matches(".*/AnkeEduApp/pic/IMG_\\d{8}_\\d{6}\\.jpg"));
		write(shot, 3000); // the camera saves the shot
		Shadows.shadowOf(sel).receiveResult(cam.intent, Activity.RESULT_OK, null);
		Intent back = Shadows.shadowOf(sel).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sel).getResultCode());
		assertEquals(shot, util.MyOnActivityResult(PhotoUtilNew.SELECT_PIC_BY_TACK_PHOTO, Activity.RESULT_OK, back, "releaseForum"));

		// the chooser of a class picture: gallery, then the system crop
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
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
		Shadows.shadowOf(sel).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(sel.isFinishing());
		String out = Shadows.shadowOf(sel).getResultIntent().getStringExtra(SelectPicNewActivity.KEY_PHOTO_PATH);
		assertEquals(Constant.BASE_MEDIA_PATH + "/pic/class_0.png", out);
		assertTrue(new File(out).length() > 0);
	}

	/** Queues an attachment upload as the composers do: an entry in Constant.uploadList, then the service. */
	static UploadFileServieRevise sendAttachments(String type, ArrayList<String> photoList, int voiceFlag, int uploadType,
			java.io.Serializable msg) {
		UUID uid = UUID.randomUUID();
		UpdateProgress p = new UpdateProgress(0, 0, Math.max(1, photoList.size()), 0, photoList.isEmpty() ? "" : photoList.get(0), uploadType, 0);
		p.uid = uid;
		Constant.uploadList.add(p);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadFileServieRevise.class).putExtra("type", type)
				.putExtra("uid", uid).putExtra("photoList", photoList).putExtra("voiceFlag", voiceFlag)
				.putExtra("session".equals(type) ? "sessionSend" : "sendMessage", msg);
		UploadFileServieRevise svc = Robolectric.buildService(UploadFileServieRevise.class, i).create().get();
		svc.onStartCommand(i, 0, 1);
		return svc;
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** D17: a teacher's message with two pictures, and a parent's voice reply: each file goes to the upload host first. */
	@Test
	public void d17UploadAttachments() throws Exception {
		loginAs("teacher");
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		write(sd + "/DCIM/Camera/IMG_1.jpg", 3000);
		write(sd + "/DCIM/Camera/IMG_2.jpg", 4000);
		int before = StubServer.store().files.size();
		SendMessage m = new SendMessage();
		m.setContent("今天的手工课作品");
		SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "saveUser");
		m.setUserGuid(sp.getGuid());
		m.setRoleType(sp.getRole());
		m.setSchGuid(sp.getSchGuid());
		m.setObjType(1); // all students the teacher may reach
		UploadFileServieRevise svc = sendAttachments("sendMessage",
				new ArrayList<String>(Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg", sd + "/DCIM/Camera/IMG_2.jpg")), 0, 14, m);
		waitUntil(() -> latestToast() != null && latestToast().startsWith("发送"));
		assertTrue(latestToast(), latestToast().startsWith("发送成功"));
		String imgs = ((SendMessage) field(svc, "sendMessage")).getImgs();
		String[] paths = imgs.split(",");
		assertEquals(imgs, 2, paths.length);
		assertEquals(4000, StubServer.store().files.get(paths[1]).length);
		assertTrue(paths[0], paths[0].startsWith("/upload/smsImg/"));
		assertEquals(before + 2, StubServer.store().files.size());
		assertTrue(Constant.uploadList.isEmpty()); // done: the entry left the waiting list
		UpdateProgress last = de.greenrobot.event.EventBus.getDefault().getStickyEvent(UpdateProgress.class);
		assertEquals(2, last.state);
		assertEquals(2, last.curCount);

		write(Constant.VOICE_PATH, 5000); // the recorded clip
		SessionSend reply = new SessionSend();
		reply.setContent("");
		svc = sendAttachments("session", new ArrayList<String>(Arrays.asList(Constant.VOICE_PATH)), 1, 11, reply);
		final UploadFileServieRevise s2 = svc;
		waitUntil(() -> field(s2, "session") != null && ((SessionSend) field(s2, "session")).getVoices() != null);
		String voice = ((SessionSend) field(s2, "session")).getVoices();
		assertTrue(voice, voice.startsWith("/upload/smsAudio/"));
		assertEquals(5000, StubServer.store().files.get(voice).length);
	}

	/** Text events on the app's EventBus (the conversation screen listens for "delete"). */
	public static class Notices {
		final List<String> got = new ArrayList<String>();

		public void onEvent(String s) {
			got.add(s);
		}
	}

	/** D18: a parent's pending picture message is cancelled from the upload list before the service reaches it. */
	@Test
	public void d18CancelPendingUpload() throws Exception {
		loginAs("parent");
		String sd = android.os.Environment.getExternalStorageDirectory().getPath();
		write(sd + "/DCIM/Camera/IMG_1.jpg", 3000);
		write(sd + "/DCIM/Camera/IMG_2.jpg", 3000);
		SessionSend first = new SessionSend();
		first.setContent("");
		sendAttachments("session", new ArrayList<String>(Arrays.asList(sd + "/DCIM/Camera/IMG_1.jpg")), 0, 11, first);
		waitUntil(() -> Constant.uploadList.isEmpty() && latestToast() != null && latestToast().startsWith("发送"));
		int files = StubServer.store().files.size();

		// the next message waits in the list behind the running upload (its service turn comes later)
		UUID uid = UUID.randomUUID();
		UpdateProgress p = new UpdateProgress(0, 0, 2, 0, sd + "/DCIM/Camera/IMG_2.jpg", 11, 0);
		p.uid = uid;
		Constant.uploadList.add(p);
		Notices notices = new Notices();
		de.greenrobot.event.EventBus.getDefault().register(notices);
		UploadFileDetailActivity detail = Robolectric.buildActivity(UploadFileDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadFileDetailActivity.class)).setup().get();
		ListView lv = (ListView) detail.findViewById(R.id.listView);
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)), texts(lv.getAdapter().getView(0, null, lv)).contains("会话 :图片"));
		tap(lv, 0);
		BottomDialogActivity sheet = follow(BottomDialogActivity.class);
		assertEquals(View.GONE, sheet.findViewById(R.id.btn_reupload).getVisibility());
		click(sheet.findViewById(R.id.btn_delete));
		Shadows.shadowOf(detail).receiveResult(sheet.getIntent(), Shadows.shadowOf(sheet).getResultCode(),
				Shadows.shadowOf(sheet).getResultIntent());
		settle(100);
		assertEquals("上传已取消..", latestToast());
		assertTrue(Constant.uploadList.isEmpty());
		assertEquals(Arrays.asList("delete"), notices.got);

		SessionSend second = new SessionSend();
		second.setContent("");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadFileServieRevise.class).putExtra("type", "session")
				.putExtra("uid", uid).putExtra("photoList", new ArrayList<String>(Arrays.asList(sd + "/DCIM/Camera/IMG_2.jpg")))
				.putExtra("sessionSend", second);
		UploadFileServieRevise svc = Robolectric.buildService(UploadFileServieRevise.class, i).create().get();
		svc.onStartCommand(i, 0, 2);
		settle(1500);
		assertEquals(files, StubServer.store().files.size());
		assertNull(((SessionSend) field(svc, "session")).getImgs());
	}
}

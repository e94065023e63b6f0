package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseMediaRecorderActivity;
import com.oblenix.eduapp.activity.revise.ReviseSessionNewActivity;
import com.oblenix.eduapp.activity.revise.SelectImgsActivityRevise;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Pictures, voice clips and videos, uploaded to the stand-in and sent; recording a short video. */
@RunWith(AppTestRunner.class)
@Config(shadows = { ShadowRecordingMediaRecorder.class, ShadowParcelingContextImpl.class })
public class AreaBMediaTest extends AreaBBase {

	private final List<XMPPConnection> open = new ArrayList<XMPPConnection>();

	/** The phone's storage card is in. */
	@org.junit.Before
	public void storage() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new File(Constant.BASE_MEDIA_PATH).mkdirs();
	}

	@After
	public void close() {
		for (XMPPConnection c : open) {
			c.disconnect();
		}
	}

	/** Pictures in the phone's gallery (noisy PNGs of a few KB). */
	static ArrayList<String> gallery(String... names) throws Exception {
		ArrayList<String> out = new ArrayList<String>();
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		java.util.Random r = new java.util.Random(7);
		for (String n : names) {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, r.nextInt(0xffffff));
				}
			}
			File f = new File(dir, n);
			javax.imageio.ImageIO.write(img, "png", f);
			out.add(f.getCanonicalPath());
		}
		return out;
	}

	/** The gallery picker the screen opened hands back the picked pictures. */
	static void pick(Activity host, ArrayList<String> files) {
		Intent asked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelectImgsActivityRevise.class.getName(), asked.getComponent().getClassName());
		Shadows.shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("files", files));
		settle(200);
	}

	/** Holds the record button for a little over two seconds, then lets go where it was held. */
	static void holdToRecord(View record, View.OnTouchListener screen) {
		record.performLongClick();
		settle(2300);
		long t = SystemClock.uptimeMillis();
		screen.onTouch(record, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		settle(200);
	}

	/** The recorder screen the host opened: the camera preview comes up, record, stop after a moment. */
	static ReviseMediaRecorderActivity recordVideo(Activity host) {
		camera();
		ReviseMediaRecorderActivity rec = follow(ReviseMediaRecorderActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf((SurfaceView) rec.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
		click(rec.findViewById(R.id.record));
		assertEquals("停止", ((android.widget.Button) rec.findViewById(R.id.record)).getText().toString());
		settle(800);
		click(rec.findViewById(R.id.record));
		assertTrue(rec.isFinishing());
		returnResult(host, rec);
		return rec;
	}

	/** The phone's one camera: back-facing, with a 480p recording profile. */
	static void camera() {
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_480P,
				org.robolectric.shadows.ShadowCamcorderProfile.createProfile(10, android.media.CamcorderProfile.QUALITY_480P,
						android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
						android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	/** Runs the upload service the screen started until the condition holds. */
	static void uploaded(java.util.concurrent.Callable<Boolean> done) {
		waitUntil(() -> {
			AreaAHelp.services();
			return done.call();
		});
	}

	/** The newest message from one user to another, as the stand-in stores it. */
	static String last(String from, String to) {
		String found = null;
		for (java.util.Map<String, Object> m : AreaAHelp.rows("msg")) {
			if (from.equals(m.get("sendGuid")) && to.equals(m.get("reciveGuid"))) {
				found = m.toString();
			}
		}
		return String.valueOf(found);
	}

	@Test
	public void recordsShortVideo() {
		MainActivity main = loginAs("parent");
		ReviseSessionNewActivity chat = AreaBChatTest.chatWithHead(AreaBChatTest.inboxAfter(main));
		click(chat.findViewById(R.id.btn_video));
		recordVideo(chat);
		assertTrue(new File(Constant.VIDEO_PATH).length() > 0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.videoThumbnail).getVisibility());
		assertNotNull(((android.widget.ImageView) chat.findViewById(R.id.videoThumbnail)).getDrawable());
	}

	@Test
	public void repliesWithPicturesVoiceAndVideo() throws Exception {
		List<String> pushes = pushesTo(HEAD, open);
		MainActivity main = loginAs("parent");
		ReviseSessionNewActivity chat = AreaBChatTest.chatWithHead(AreaBChatTest.inboxAfter(main));
		// two pictures from the gallery, with a line of text
		click(chat.findViewById(R.id.btn_img));
		pick(chat, gallery("a.png", "b.png"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.gridView).getVisibility());
		((EditText) chat.findViewById(R.id.contentET)).setText("孩子的画");
		click(chat.findViewById(R.id.btn_send));
		uploaded(() -> "发送成功".equals(latestToast()));
		String pics = last(PARENT, HEAD);
		assertTrue(pics, pics.contains("孩子的画") && pics.matches("(?s).*\"imgs\":\"/upload/smsImg/[^,\"]+_a.png,/upload/smsImg/[^,\"]+_b.png\".*"));
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("孩子的画")));
		// a voice clip: hold, let go, it is sent at once
		click(chat.findViewById(R.id.btn_yuyin));
		holdToRecord(chat.findViewById(R.id.yuyinRecord), chat);
		uploaded(() -> last(PARENT, HEAD).contains("\"voices\":\"/upload/smsAudio/"));
		// a video recorded with the camera
		click(chat.findViewById(R.id.btn_video));
		recordVideo(chat);
		click(chat.findViewById(R.id.btn_send));
		uploaded(() -> last(PARENT, HEAD).contains("\"videos\":\"/upload/smsVideo/"));
		// the head teacher's inbox shows the parent's latest, and the stored files are served
		assertTrue(inboxOf(HEAD).contains("http://phone.eduapp.example/upload/smsVideo/"));
		String video = last(PARENT, HEAD).replaceAll("(?s).*\"videos\":\"(/upload/smsVideo/[^\"]+)\".*", "$1");
		assertNotNull(StubServer.store().files.get(video));
		// the chat shows the video by a preview picture at the same address with .jpg
		assertFalse(NetworkTool.getContent("http://phone.eduapp.example" + video.replaceFirst("\\.[^.]*$", ".jpg")).contains("NetWorkErr"));
	}

	/** The bulk composer's send: "all children" as receivers, then send and confirm (media go to the app only). */
	static void sendToAllChildren(com.oblenix.eduapp.activity.revise.ReviseSendMessageAdminActivity a) {
		click(a.findViewById(R.id.msgReceiverLayout));
		click(a.findViewById(R.id.AllStudent));
		click(a.findViewById(R.id.right));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("*多媒体信息只能在 app 中接收."));
		click(d.findViewById(R.id.positiveButton));
	}

	/** The newest bulk send of a user, as the stand-in stores it for one receiver. */
	static String lastBulk(String from) {
		String found = null;
		for (java.util.Map<String, Object> m : AreaAHelp.rows("msg")) {
			if (from.equals(m.get("sendGuid")) && PARENT.equals(m.get("reciveGuid")) && m.get("createTime") != null) {
				found = m.toString();
			}
		}
		return String.valueOf(found);
	}

	@Test
	public void teacherSendsBulkPicturesVoiceAndVideo() throws Exception {
		List<String> pushes = pushesTo(PARENT, open);
		loginAs("teacher");
		waitUntil(() -> new com.oblenix.eduapp.util.SharePreferenceUtil(RuntimeEnvironment.getApplication(), "saveUser").getYxtMaxWordCount() > 0);
		com.oblenix.eduapp.activity.revise.ReviseSendMessageAdminActivity a = open(com.oblenix.eduapp.activity.revise.ReviseSendMessageAdminActivity.class);
		// the only picture removed from an empty message greys out 发送 until text is typed
		click(a.findViewById(R.id.btn_img));
		pick(a, gallery("drop.png"));
		android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.gridView);
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteImage));
		assertFalse(a.findViewById(R.id.right).isEnabled());
		((EditText) a.findViewById(R.id.etMsgContent)).setText("运动会");
		assertTrue(a.findViewById(R.id.right).isEnabled());
		// pictures with a line of text
		click(a.findViewById(R.id.btn_img));
		pick(a, gallery("sports1.png", "sports2.png"));
		((EditText) a.findViewById(R.id.etMsgContent)).setText("运动会照片");
		sendToAllChildren(a);
		uploaded(() -> "发送成功，共3人".equals(latestToast()));
		assertTrue(lastBulk(TEACHER), lastBulk(TEACHER).matches("(?s).*\"content\":\"运动会照片\".*\"imgs\":\"/upload/smsImg/[^,\"]+,/upload/smsImg/[^,\"]+\".*"));
		waitUntil(() -> pushes.stream().anyMatch(b -> b.contains("运动会照片")));
		assertEquals("", ((EditText) a.findViewById(R.id.etMsgContent)).getText().toString());
		// a voice clip
		click(a.findViewById(R.id.btn_yuyin));
		holdToRecord(a.findViewById(R.id.yuyinRecord), a);
		sendToAllChildren(a);
		uploaded(() -> lastBulk(TEACHER).contains("\"voices\":\"/upload/smsAudio/"));
		// a video recorded with the camera
		click(a.findViewById(R.id.btn_video));
		recordVideo(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.videoThumbnail).getVisibility()); // the clip of the SMS path
		sendToAllChildren(a);
		uploaded(() -> lastBulk(TEACHER).contains("\"videos\":\"/upload/smsVideo/"));
		assertTrue(inboxOf(PARENT).contains("http://phone.eduapp.example/upload/smsVideo/"));
	}
}

/*
 * Uploads a list of image files to an album in parallel, registers each one with the server, and
 * reports progress by broadcast. onStartCommand reads the file paths and the album id from the
 * intent and starts runnable. runnable splits the list into groups of three and starts one
 * MyThread per file without waiting for any of them. Each MyThread uploads its file, posts its
 * JSON record, and increments the shared index under a lock on the service; the thread that brings
 * index up to the list size sends message 1. handler then deletes the temp files, clears the list
 * and broadcasts that the upload is done.
 */
package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.PictureUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 上传照片服务类
 * 
 */
public class UploadImgService extends Service {

	private SharePreferenceUtil sp;
	private String albumGuid;
	private ArrayList<String> listfile = new ArrayList<String>();
	/**
	 * Counts finished MyThreads, whether they succeeded or not; handler reads it to compute how
	 * many files remain.
	 */
	int index = 0;
	private File ImageFile;
	int count = 0;//上传次数
	/**
	 * Set by runnable to the size of the group being started, and decremented by handler on each
	 * success message.
	 */
	int num = 0;//一次上传多少个图片文件

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = new SharePreferenceUtil(UploadImgService.this,
				"saveUser");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("开启上传照片服务=======================");
		if (intent == null) {
			// A null intent ends here without uploading; START_NOT_STICKY tells the system not to
			// restart the service for it.
			return START_NOT_STICKY;
		}
		listfile = (ArrayList<String>) intent
				.getSerializableExtra("listfile");
		albumGuid = intent.getStringExtra("albumGuid");

		System.out.println("多少张图片==============" + listfile.size());
		System.out.println("上传到相册==============" + albumGuid);

		new Thread(runnable).start();

		return super.onStartCommand(intent, flags, startId);
	}

	// 开启子线程进行上传
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// This is the ceiling of size/3, so 7 files give 3 groups.
			count = (listfile.size() % 3 == 0) ? (listfile.size() / 3)
					: (listfile.size() / 3 + 1);

			// For 7 files, groups 0 and 1 start indices 0-2 and 3-5. The last group starts only
			// index 6, since 7 % 3 = 1. tempIndex is always i*3 + j; the i == 0 branch gives the
			// same value.
			for (int i = 0; i < count; i++) {
				if (i == (count - 1)) {
					System.out.println("最后一次");
					if (listfile.size() % 3 == 0) {
						num = 3;
						for (int j = 0; j < 3; j++) {
							int tempIndex = 0;
							if (i == 0) {
								tempIndex = j;
							} else {
								tempIndex = (i * 3) + j;

							}
							ImageFile = new File(listfile.get(tempIndex));
							if (!(ImageFile == null)) {
								new MyThread(tempIndex, ImageFile).start();
							}
						}

					} else {
						System.out.println("传3张");
						num = listfile.size() % 3;

						for (int j = 0; j < (listfile.size() % 3); j++) {
							int tempIndex = 0;
							if (i == 0) {
								tempIndex = j;
							} else {
								tempIndex = (i * 3) + j;
							}
							ImageFile = new File(listfile.get(tempIndex));
							if (!(ImageFile == null)) {
								new MyThread(tempIndex, ImageFile).start();
							}
						}
					}
				} else {
					System.out.println("非最后一次");
					num = 3;
					// 非最后一批每次传3张
					for (int j = 0; j < 3; j++) {
						int tempIndex = 0;
						if (i == 0) {
							tempIndex = j;
						} else {
							tempIndex = (i * 3) + j;
						}
						ImageFile = new File(listfile.get(tempIndex));
						if (!(ImageFile == null)) {
							new MyThread(tempIndex, ImageFile).start();
						}
					}
				}
			}
		}
	};

	/**
	 * Each thread carries its list index so the upload helper can tag its progress messages with
	 * it.
	 */
	class MyThread extends Thread {

		int tempIndex;
		File ImageFile;

		public MyThread(int tempIndex, File ImageFile) {
			this.tempIndex = tempIndex;
			this.ImageFile = ImageFile;
		}

		@Override
		public void run() {
			int flag = 0;
			// 上传图片到临时文件
			String uploadedPath = UploadImageUtil
					.uploadFile(ImageFile, "http://www.upload-host.example/ashx/FlexUploadHandler.ashx?filetype=album",
							handler, tempIndex);

			// An empty string or "ERR" from the upload helper counts as a failed upload. The image
			// record is then not posted, but index still advances below.
			if (uploadedPath != null && !uploadedPath.equals("") && !uploadedPath.equals("ERR")) {
				try {
					JSONObject imgInfo = new JSONObject();// 参数
					imgInfo.put("albumGuid", albumGuid);
					imgInfo.put("img", uploadedPath);
					imgInfo.put("userGuid", sp.getGuid());

					// 发送JSON格式数据
					String result = NetworkTool.postDataClient(
							DataConstant.HttpUrl + DataConstant.AddImg,
							imgInfo.toString());

					if (result == null || result == "") {

					} else {
						// Any response containing "true" counts as success and sends message 0. A
						// null or empty response is neither logged nor reported.
						if (result == "true" || result.contains("true")) {
							flag = 0;
						} else {
							flag = 1;
						}

						if (flag == 0) {
							Log.i("UpLoadImageActivity", "已上传 " + index
									+ " 张照片");
							handler.sendEmptyMessage(0);

						} else {
							Log.i("UpLoadImageActivity", "上传第" + index + " 张失败");
						}
					}
				} catch (Exception e) {

					e.printStackTrace();

				}
			}

			// Locking on the service makes the increment and the size check one step across all
			// MyThreads, so only one thread sees the final count and sends message 1.
			synchronized (UploadImgService.this) {
				index++;

				if (index == listfile.size()) {
					handler.sendEmptyMessage(1);
				}
			}

		}
	}

	/**
	 * This handler is built on the main thread, so list cleanup and broadcasts run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				num--;
				Intent myIntent = new Intent(Constant.REFRESH_UPLOADIMG_NUM);
				// The extra holds the number of files remaining: with 7 files and index 2, it
				// reports 7 - 2 - 1 = 4.
				myIntent.putExtra("waitUploadNum", (listfile.size() - index - 1));
				sendBroadcast(myIntent);
				break;

			case 1:
				// Deletes every file in the list, whether or not its upload succeeded, before
				// clearing it.
				for (String tempName : listfile) {
					PictureUtil.deleteTempFile(tempName);
				}
				listfile.clear();
				sendBroadcast(new Intent("action_uploadImgOk"));

				break;
			default:
				break;
			}
		}

	};

}

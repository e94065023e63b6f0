/*
 * Compresses the chosen photos, queues them in the app-wide Constant.imgList, and uploads them one
 * at a time from a worker thread, moving failures to Constant.upFailureImgList. onStartCommand
 * starts CompressRunnable, which hands the compressed paths to handler as message -1. handler
 * appends them to the queue and starts runnable only when the field flag shows no upload is
 * running. runnable drains the queue from its head and then sends message 1. handler then either
 * restarts runnable for items queued in the meantime, or clears the queue and broadcasts success
 * or error. While the service is alive, it also listens for a broadcast that opens
 * UploadImgDetailActivity.
 */
package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.oblenix.eduapp.activity.UploadImgDetailActivity;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.PictureUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 上传照片服务类
 * 
 */
public class UploadImgServiceSecond extends Service {

	private SharePreferenceUtil sp;
	private String albumGuid;
	private String albumName;
	/**
	 * Holds the last server response; the upload thread writes it and handler parses it on message
	 * 0.
	 */
	private String result;
	private ArrayList<String> listfile = new ArrayList<String>();
	/**
	 * Images still pending plus failed ones; this is sent to listeners as waitUploadNum.
	 */
	private int index = 0;
	private File ImageFile;
	private ArrayList<String> filelist;
	/**
	 * 0 means no upload thread is running. handler sets it to 1 before starting one, and back to 0
	 * once the queue is empty.
	 */
	private int flag = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = new SharePreferenceUtil(UploadImgServiceSecond.this,
				"saveUser");
		// The receiver is registered here and unregistered in onDestroy, which ties it to the
		// service's lifetime.
		registerBroadcast();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			filelist = (ArrayList<String>) intent
					.getSerializableExtra("listfile");
			albumGuid = intent.getStringExtra("albumGuid");
			albumName = intent.getStringExtra("albumName");
			// Each start intent adds its own batch, and compression runs off the main thread.
			new Thread(CompressRunnable).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 压缩处理照片
	Runnable CompressRunnable = new Runnable() {

		@Override
		public void run() {

			ArrayList<String> compressed = new ArrayList<String>();
			// A path that fails to compress is left out of the batch, and the rest still go
			// through.
			for (String temppath : filelist) {
				try {

					String path = PictureUtil.bitmapToString(temppath);
					compressed.add(path);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The list is passed as msg.obj so that queueing happens on the handler's thread.
			handler.obtainMessage(-1, compressed).sendToTarget();

		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 循环上传Constant.imgList中的第一张，直到列表为空
			while (true) {
				flag = 1;
				// Recomputed on each pass, so the count includes images queued by later starts.
				index = Constant.imgList.size()
						+ Constant.upFailureImgList.size();
				System.out.println("待上传图片数===========" + index);

				// The loop always works on element 0 and removes it afterwards, so the list is
				// processed in order as a queue.
				if (Constant.imgList.size() > 0) {
					ImageFile = new File(Constant.imgList.get(0).get("url")
							.toString());
					if (!(ImageFile == null)) {
						// 上传图片到临时文件
						String uploadedPath = UploadImageUtil
								.uploadFile(ImageFile,
										"http://www.upload-host.example/ashx/FlexUploadHandler.ashx?filetype=album",
										progressHandler, 0);

						if (uploadedPath != null && !uploadedPath.equals("")
								&& !uploadedPath.equals("ERR")) {
							try {
								JSONObject imgInfo = new JSONObject();// 参数
								imgInfo.put("albumGuid", albumGuid);
								imgInfo.put("albumName", albumName);
								imgInfo.put("img",
										uploadedPath);
								imgInfo.put("userGuid", sp.getGuid());

								// 发送JSON格式数据
								result = NetworkTool.postDataClient(
										DataConstant.HttpUrl
												+ DataConstant.AddImgPoint,
										imgInfo.toString());

								if (result == null || result == "") {
								} else {
									// This local flag is separate from the field flag, which stays
									// 1 for the whole loop.
									int flag;
									if (result == "true"
											|| result.contains("true")) {
										flag = 0;
									} else {
										flag = 1;
									}

									if (flag == 0) {
										// On success, the count drops by one before message 0
										// reports it, since this image is no longer pending.
										index -= 1;
										PictureUtil.deleteTempFile(Constant.imgList
												.get(0).get("url").toString());
										handler.sendEmptyMessage(0);

									} else {
										// A failed image is copied to the failure list; however
										// the upload ends, the head is removed below.
										Constant.upFailureImgList
												.add(Constant.imgList.get(0));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Constant.upFailureImgList
										.add(Constant.imgList.get(0));
							}

						} else {
							Constant.upFailureImgList
									.add(Constant.imgList.get(0));
						}
						// Removal holds the same lock on Constant.imgList that handler holds while
						// appending on message -1.
						synchronized (Constant.imgList) {
							Constant.imgList.remove(0);
						}
					}
				} else {// 跳出当前循环位置
					break;
				}
			}

			handler.sendEmptyMessage(1);
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				//把压缩完的图片加入上传列表
				synchronized (Constant.imgList) {
				for (String tempPath : (ArrayList<String>) msg.obj) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("url", tempPath);
					item.put("albumGuid", albumGuid);
					item.put("albumName", albumName);

					// 设置重复上传次数
					item.put("count", 0);

					Constant.imgList.add(item);

				}
				}

				//启动上传线程
				if (flag == 0) {
					// Marking the service busy before starting the thread keeps a second batch
					// from launching a parallel upload thread.
					flag = 1;
					Thread thread = new Thread(runnable);
					thread.start();
				}
				break;

			case 0:

				// Only the first successful response after tempUpImgPoint is 0 fills it, by
				// parsing the "msg" field of result as an int.
				if (Constant.tempUpImgPoint == 0) {
					try {
						JSONObject object = new JSONObject(result);
						Constant.tempUpImgPoint = Integer.parseInt(object
								.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Intent myIntent = new Intent(Constant.REFRESH_UPLOADIMG_NUM);
				myIntent.putExtra("waitUploadNum", index);
				sendBroadcast(myIntent);
				break;

			case 1:
				// Images queued after the loop exited are picked up by a new thread, while flag
				// stays 1.
				if (Constant.imgList.size() > 0) {
					new Thread(runnable).start();
					break;
				}
				flag = 0;
				for (Map<String, Object> tempMap : Constant.imgList) {
					PictureUtil.deleteTempFile(tempMap.get("url").toString());
				}
				Constant.imgList.clear();
				listfile.clear();

				// The error broadcast is sent whenever upFailureImgList is non-empty, and that
				// list is not cleared in this class, so failures from earlier batches also count.
				if (Constant.upFailureImgList.size() == 0) {
					sendBroadcast(new Intent("action_uploadImgOk"));
				} else {
					sendBroadcast(new Intent("action_uploadImgErr"));
				}

				break;

			case 2:
				// Tells listeners to refresh their view of failed uploads.
				Intent failureIntent = new Intent(Constant.REFRESH_UPLOADIMGFAILURE);
				sendBroadcast(failureIntent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Forwards tempIndex and count from the message's Bundle as a progress broadcast; if reading
	 * the bundle fails, the error is logged and that update is dropped.
	 */
	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				int tempIndex = bundle.getInt("tempIndex");
				int count = bundle.getInt("count");
				// 进度广播
				Intent intent = new Intent(Constant.REFRESH_UPLOADIMGPROGRESS);
				intent.putExtra("tempIndex", tempIndex);
				intent.putExtra("count", count);
				sendBroadcast(intent);
			} catch (Exception e) {
				Log.i("UploadImageActivity", "上传中更新失败");
			}
		}

	};

	// *****************注册上传照片详情广播************************

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Constant.UPLOADIMGDETAIL)) {
				Intent myIntent = new Intent(UploadImgServiceSecond.this,
						UploadImgDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// Service context.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
			}
		}
	};

	// 注册广播
	public void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.UPLOADIMGDETAIL);
		registerReceiver(broadcastReceiver, intentFilter);
	}
}

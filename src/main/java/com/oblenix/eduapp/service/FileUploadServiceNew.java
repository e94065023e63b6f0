/*
 * Uploads locally queued album photos as a background IntentService, driven by task and file
 * records in FileUploadTaskDB and FileInfoDB. onHandleIntent picks which tasks to run from the
 * "type" extra, seeds Constant.uploadFileList with one progress entry per stored file, sets the
 * upload URL and calls uploadFileTask. uploadFileTask sends each image of a task through
 * uploadImgs, which compresses large files and updates per-task success and failure counters held
 * in fields. Collected server paths go out in batches through postAlbumImgData, whose callback
 * deletes file records and reports completion by broadcast, EventBus and toasts.
 */
package com.oblenix.eduapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.revise.ReviseCreateAlbumActivity;
import com.oblenix.eduapp.db.FileInfoDB;
import com.oblenix.eduapp.db.FileUploadTaskDB;
import com.oblenix.eduapp.entity.revise.FileInfo;
import com.oblenix.eduapp.entity.revise.FileUploadTask;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.PictureUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.PicturePressUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.UploadFileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FileUploadServiceNew extends IntentService {

	private static final String TAG = "UploadPicServieRevise";

	/* 上传图片的地址 */
	private String PHOTO_URL;
	private int currentTaskIndex, uploadSuccessCount, uploadFailureCount;
	private String photoUrl = "";

	private boolean isFinish = false;
	public int taskType;

	long progressLength = 0, total = 0;
	private UUID uid;
	private String type;
	private List<FileInfo> tempList = new ArrayList<FileInfo>();

	private Context context = FileUploadServiceNew.this;
	Handler handler = new Handler(Looper.getMainLooper());

	private FileUploadTaskDB taskDB = new FileUploadTaskDB(context);
	private FileInfoDB fileDB = new FileInfoDB(context);
	private List<FileUploadTask> taskList = new ArrayList<FileUploadTask>();
	private List<FileInfo> fileList = new ArrayList<FileInfo>(); // 获取未被修改上传的图片(type=0)
	private List<FileInfo> allFileList;

	public FileUploadServiceNew() {
		super("FileUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any value other than "album" or "failure" leaves taskList as it was, so uploadFileTask
		// returns at once while it is still empty.
		type = intent.getStringExtra("type");
		if ("album".equals(type) )
			taskList = taskDB.needUploadTasks(BaseApplication.getSP().getGuid());
		else if ("failure".equals(type))
			taskList = taskDB.userTasks(BaseApplication.getSP().getGuid());
		allFileList = fileDB.selectFiles();

		Constant.uploadFileList.clear();

		for (int m = 0; m < allFileList.size(); m++){       //更新文件上传进度时候得添加一个文件唯一的id
			UpdateFileProgress mUp = new UpdateFileProgress(0, progressLength, total, 0,
					allFileList.get(m).getFilePath(), 1, 0);
			mUp.mUid = allFileList.get(m).getFileId();
			Constant.uploadFileList.add(mUp);
		}
		if(allFileList.size() == 0) EventBus.getDefault().post("action_upload_finished");

		imgUploadPath();

		uploadFileTask();
	}

	public void imgUploadPath() {
 		PHOTO_URL =  "http://www.upload-host.example//ashx/FileAPPAlbumHandler.ashx?filetype=" + "album";
	}

	public void uploadFileTask() {
        if(taskList == null || taskList.size() == 0 ) return;

		currentTaskIndex = 0;
		for (FileUploadTask task : taskList) {
			currentTaskIndex++;

			taskType = task.getTaskType();    //获得每个上传相册的type
			// Marks the task as in progress (status 1) before its files are read; after the inner
			// loop it is deleted, set to -1, or left at 1.
			taskDB.updateTask(1, task.getTaskId());
			fileList = fileDB.selectFilesByTaskId("" + task.getTaskId());
			uploadSuccessCount = 0;
			uploadFailureCount = 0;

			int count = 0;
			String uploadedPath = "";
			for (FileInfo file : fileList) {
					// Only files of type 0 are uploaded; other files never count toward success or
					// failure.
					if (file.getFileType() == 0) {     //判断是图片
						uploadedPath = "";
						uploadedPath = uploadImgs(file);       //将照片路径上传

						if (uploadedPath != null && uploadedPath.length() > 0) {
							count++;

							photoUrl = photoUrl + uploadedPath + ",";
							tempList.add(file);
						}
						// The task's JSON data supplies albumGuid for every task type, and
						// userGuid as well for types 2 and 3.
						JSONObject job = JSON.parseObject(task.getTaskData());
						Map<String, String> map = new HashMap<String, String>();
						if (taskType == 2 || taskType == 3)
							map.put("userGuid", job.getString("userGuid"));
						map.put("albumGuid", job.getString("albumGuid"));

						// A batch is sent when the success count reaches the file count, when it
						// is exactly 9, or when every file has an outcome; e.g. 12 images all
						// succeeding send 9 paths at the ninth and the other 3 at the twelfth,
						// since counts 10 and 11 match no condition.
						if (count == fileList.size() || count == 9 || ( uploadFailureCount + uploadSuccessCount == fileList.size())) {
							if (!TextUtils.isEmpty(photoUrl)) {
								map.put("imgs", photoUrl);
								photoUrl = "";

								final ArrayList<FileInfo> tempFileList = new ArrayList<FileInfo>();
								tempFileList.addAll(tempList);
								tempList.clear();

								// Only task type 2 posts the batch; for the other types the paths
								// and file list just cleared are not sent anywhere.
								switch (taskType) {
								case 1:
									break;
								case 2:    //调用上传班级相册接口，将上面接口返回的图片路径上传

									postAlbumImgData(DataConstant.AddClassAlbumImgs, map, file.getFileId(), tempFileList, currentTaskIndex, uploadSuccessCount, uploadFailureCount);
									break;
								case 3:
									break;
								case 4:


									break;
								default:
									break;
								}
							}
						}
					}

			}
			// An empty file list gives 0 == 0, so the task is deleted; otherwise it is deleted
			// only when every file counted as a success, and marked -1 when at least one failed.
			if (uploadSuccessCount == fileList.size()) {
				taskDB.deleteBy(task.getTaskId());

            } else if (uploadFailureCount > 0) {
				taskDB.updateTask(-1, task.getTaskId());
            }
		}

	}

	/**
	 * Returns the server path on success, "" on a failed or too-small upload, and null when there
	 * is no network, in which case neither counter changes. On an exception the failure count
	 * rises and whatever resultPath held is returned.
	 */
	private String uploadImgs(FileInfo file) {
		String resultPath = null;
		try {
			if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
				fileDB.updateFile(1, file.getFileId());
				boolean isPress = false;
				UpdateFileProgress updateProgress = null;
				String mFilePath = "", myPath = file.getFilePath();
				File mFile = new File(myPath);
				// Integer division means compression starts at 201 KB: a file of 205,823 bytes
				// gives 200 and is sent as is, while 205,824 bytes gives 201 and is compressed.
				if (mFile.length() / 1024 > 200) {
					isPress = true;
					mFilePath = PicturePressUtil.compressPicture(myPath);
					mFile = new File(mFilePath);
				}else {
					mFilePath = myPath;
				}
				// Files of 1024 bytes or less after any compression are not sent; a progress event
				// is posted and they are counted as failures below.
				if (mFile != null && mFile.length() > 1024) {
					resultPath = UploadFileUtil.uploadFiles(context, file, mFile, PHOTO_URL);

				} else {
					resultPath = "";
					updateProgress = new UpdateFileProgress(0, progressLength, total, 0, file.getFilePath(), 1, file.getFileType());
					updateProgress.mUid = file.getFileId();
					EventBus.getDefault().post(updateProgress);
				}
 				// Success needs a non-empty result containing a slash; only then is the compressed
 				// temporary copy removed.
 				if (!TextUtils.isEmpty(resultPath) && resultPath != "ERR" && resultPath.contains("/")) {
 					uploadSuccessCount++;

					// 压缩图片上传，需要删除压缩的图片
					if (isPress) {
						PictureUtil.deleteTempFile(mFilePath);
					}
				} else {
					uploadFailureCount++;
					resultPath = "";
					fileDB.updateFile(-1, file.getFileId());
				}
			} else {
				showToast("网络无连接");

				stopSelf();
				UpdateFileProgress updateProgress = new UpdateFileProgress(0, progressLength, total, 0, file.getFilePath(), 1, file.getFileType());
				updateProgress.mUid = file.getFileId();
				EventBus.getDefault().post(updateProgress);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploadFailureCount++;
		}

		return resultPath;
	}

	/**
	 * Sends one batch of image paths to the given service. The three int arguments are snapshots
	 * taken when the batch was sent, while taskList and fileList are read as fields when the
	 * callback runs.
	 */
	public void postAlbumImgData(String service, Map<String, String> map, final int fileId, final List<FileInfo> list,
								 final int tempTaskIndex, final int tempSuccessCount, final int tempFailure) {
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			stopSelf();
			showToast("网络无连接");
		} else {
			NetAPIManager.requestReturnStrPostNoCache(context, service, map, new DataCallBack() {
				@Override
				public void processData(int code, String tag, Object obj) {
					if (code == 1 && obj != null) {
						JSONObject job = JSONObject.parseObject(obj.toString());
						int mCode = job.getIntValue("code");

						int points = job.getIntValue("points");
						switch (mCode) {
							case -1:
								showToast("无照片");
								break;
							case 0:
								break;
							case 1:
								// 删除成功数据
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										fileDB.deleteBy(list.get(i).getFileId());

									}
								}
								// Completion is reported only for a batch from the last task in
								// taskList whose snapshot counts cover fileList; the all-uploaded
								// toast appears only when no points were awarded.
								if (tempTaskIndex == taskList.size()) {
									if (tempSuccessCount + tempFailure == fileList.size()) {
										context.sendBroadcast(new Intent("action_upload_finished"));
										EventBus.getDefault().post(new ReviseCreateAlbumActivity.CreateAlbumEvent("", "action_upload_finished"));
										if (points == 0) {
											showToast("照片全部上传完成");
										}
									}
								}

								// The points toast is shown only for batches from the first task
								// that had at least one success.
								if (tempTaskIndex == 1 && tempSuccessCount > 0 && points != 0) {
									showToast("上传照片成功,奖励" + points + "积分");
								}
								break;
							default:
								break;
						}
					} else {
						showToast("上传照片失败");
					}
				}
			});
		}
	}

	/**
	 * Posts to the main-thread handler because callers such as onHandleIntent run off the main
	 * thread.
	 */
	private void showToast(final String str) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(getApplicationContext(), str);
			}
		});
	}
}

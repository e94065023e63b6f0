/*
 * Runs an upload through UploadImageUtil on the calling thread and turns its progress messages
 * into sticky EventBus events on the main thread. Both methods create a main-looper Handler whose
 * handleMessage converts the percent into an event, then post a completion Runnable on the same
 * Handler once the upload returns. Because that Runnable is queued after every progress message,
 * completion is handled last.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblenix.eduapp.entity.revise.FileInfo;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.UploadImageUtil;

import java.io.File;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * 上传单个文件（multipart），并通过EventBus发布进度。返回服务器路径，失败返回"ERR"
 * 进度和收尾都在主线程按顺序处理，所以界面先收到进度再看到列表变化
 */
public class UploadFileUtil {

	/**
	 * 相册图片上传：进度 UpdateFileProgress(mUid = fileId)；完成后从Constant.uploadFileList移除，
	 * 发 state 2 并广播 update_uploaddetail
	 */
	public static String uploadFiles(final Context context, final FileInfo fileInfo, final File file, String url) {
		final long total = file.length();
		// The Handler is built on the main looper, so progress events are posted there even though
		// the upload runs on the caller's thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int rate = msg.getData().getInt("count");
				// Bytes sent are derived from the percent, for example 40 percent of 10000 gives
				// 4000.
				UpdateFileProgress progress = new UpdateFileProgress(rate, total * rate / 100, total, 1,
						fileInfo.getFilePath(), 1, fileInfo.getFileType());
				progress.mUid = fileInfo.getFileId();
				EventBus.getDefault().postSticky(progress);
			}
		};
		String result = UploadImageUtil.uploadFile(file, url, handler, 0);
		// The completion runs whatever the result, including "ERR". The entry with a matching id
		// is removed from Constant.uploadFileList, and then the state 2 event and the broadcast
		// follow.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < Constant.uploadFileList.size(); i++) {
					if (Constant.uploadFileList.get(i).mUid == fileInfo.getFileId()) {
						Constant.uploadFileList.remove(i);
						break;
					}
				}
				UpdateFileProgress progress = new UpdateFileProgress(100, total, total, 2,
						fileInfo.getFilePath(), 1, fileInfo.getFileType());
				progress.mUid = fileInfo.getFileId();
				EventBus.getDefault().postSticky(progress);
				context.sendBroadcast(new Intent("update_uploaddetail"));
			}
		});
		return result;
	}

	/**
	 * 消息附件上传（第index个，共total个）：进度 UpdateProgress(uid)；最后一个完成后发 state 2，
	 * 再从Constant.uploadList移除该uid
	 */
	public static String uploadFile(final File file, String url, final int index, final int total, final UUID uid) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				UpdateProgress progress = new UpdateProgress(msg.getData().getInt("count"), index, total, 1,
						file.getPath(), 0, 0);
				progress.uid = uid;
				EventBus.getDefault().postSticky(progress);
			}
		};
		String result = UploadImageUtil.uploadFile(file, url, handler, 0);
		// Only the last attachment of a batch posts completion; earlier files send progress events
		// only.
		if (index == total) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					UpdateProgress progress = new UpdateProgress(100, index, total, 2, file.getPath(), 0, 0);
					progress.uid = uid;
					// 在主线程post，界面已同步处理完state 2，再移除
					EventBus.getDefault().postSticky(progress);
					for (int i = 0; i < Constant.uploadList.size(); i++) {
						// Only the first entry with an equal uid is removed.
						if (uid.equals(Constant.uploadList.get(i).uid)) {
							Constant.uploadList.remove(i);
							break;
						}
					}
				}
			});
		}
		return result;
	}
}

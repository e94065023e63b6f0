/*
 * Downloads a list of media URLs into Constant.MEDIA_PATH on the IntentService worker thread. It
 * first clears that directory when SDCardUtil reports free space below 30.
 */
package com.oblenix.eduapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.revise.DownLoadFilesUtils;
import com.oblenix.eduapp.util.revise.SDCardUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadMediaService extends IntentService {
	private ArrayList<String> pathList;
	private String TAG = DownloadMediaService.class.getSimpleName();
	
	public DownloadMediaService() {
		super("DownloadMediaService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pathList = new ArrayList<String>();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		pathList = intent.getStringArrayListExtra("pathList");
		Log.i(TAG, "====pathList.size() = " + (pathList == null ? 0 : pathList.size()));
		// Only the directory's direct children are deleted; the directory itself stays.
		if (SDCardUtil.getSDFreeSize() < 30) {// SD卡剩余空间不足时删除媒体目录下的文件
			File file = new File(Constant.MEDIA_PATH);
			String[] children = file.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File name = new File(file, children[i]);
					name.delete();
				}
			}
		}
		// A missing list skips downloading, but the cleanup above has already run.
		if (pathList != null) {
			DownLoadFilesUtils in = null;

			for (int i = 0; i < pathList.size(); i++) {
				// The last slash-separated segment becomes the local file name, so a/b/c.mp3 is
				// saved as c.mp3.
				String[] arr = pathList.get(i).split("/"); // 把下载路径切割
				in = new DownLoadFilesUtils();
				in.download(pathList.get(i), Constant.MEDIA_PATH,arr[arr.length - 1]);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

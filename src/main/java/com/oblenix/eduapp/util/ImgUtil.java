/*
 * Lists device images grouped by folder from the media store, and decodes downsampled thumbnails
 * on a background thread. LocalImgFileList builds one FileTraversal per parent directory, in the
 * order folders are first seen. imgExcute decodes one file per call on a new thread and delivers
 * the bitmap through a main-looper Handler, so the callback runs on the main thread with the
 * ImageView it was given.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.oblenix.eduapp.entity.FileTraversal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地图片：按文件夹列出，异步加载缩略图
 */
public class ImgUtil {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImgUtil(Context context) {
		this.context = context;
	}

	/** 手机里的图片，按所在文件夹分组（最新的在前） */
	public List<FileTraversal> LocalImgFileList() {
		// A LinkedHashMap keyed by folder path keeps folders in the order of their newest image,
		// because the query sorts by modification time, newest first.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File parent = new File(path).getParentFile();
				if (parent == null)
					continue;
				FileTraversal ft = folders.get(parent.getPath());
				if (ft == null) {
					ft = new FileTraversal();
					ft.filename = parent.getName();
					folders.put(parent.getPath(), ft);
				}
				ft.filecontent.add(path);
			}
			cursor.close();
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/** 后台解码缩略图，在主线程回调 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, op);
				// After a bounds-only pass, the sample size shrinks the longest side to roughly
				// 200 pixels. For example, 4000x3000 gives 4000/200 = 20, while any image whose
				// longest side is under 400 pixels keeps a factor of 1.
				op.inSampleSize = Math.max(1, Math.max(op.outWidth, op.outHeight) / 200);
				op.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, op);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.resultImgCall(imageView, bitmap);
					}
				});
			}
		}).start();
	}
}

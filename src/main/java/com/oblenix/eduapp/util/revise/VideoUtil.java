package com.oblenix.eduapp.util.revise;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;

/**
 * 视频缩略图工具类
 * 
 */
public class VideoUtil {
	
	/**
	 * @param videoPath 视频的路径
	 * @param width 指定输出视频缩略图的宽度
	 * @param height 指定输出视频缩略图的高度度
	 * @param kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。其中，MINI_KIND: 512 x
	 *            384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图, kind的取值参照MediaStore.Images.Thumbnails.MINI_KIND等
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// A null thumbnail from an unreadable file is returned as null. OPTIONS_RECYCLE_INPUT
		// recycles the unscaled frame, so only the returned bitmap may be used.
		if (bitmap != null) {
			// 缩放图像
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * 获取某一帧的bitmap
	 * 
	 * @param url
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		// Any failure while reading the frame is swallowed, so an unreadable source returns null.
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				Log.i("createVideoThumbnail", "==url=" + url);
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime();
			Log.i("createVideoThumbnail", "==bitmap=" + bitmap);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			// Release is always attempted, and its own failure is ignored so it cannot replace the
			// result.
			try {
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		// Scaling to width × height happens only for MICRO_KIND.
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
	 
}

package com.oblenix.eduapp.imagecache;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载任务
 */
public class ImageWorker {

	/** 取消该ImageView上未完成的加载 */
	public static void cancelWork(ImageView imageView) {
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}
}

/*
 * Loads an image path, or the bundled img_default drawable, into an ImageView through Glide. Each
 * static method fixes its own placeholder, error image, cross-fade and scaling mode, and none
 * keeps any state. Glide does the fetching and caching, and ties each request to the given
 * Fragment or Context. The no-cache variants skip only Glide's memory cache; they still keep the
 * transformed result on disk.
 */
package com.oblenix.eduapp.util.revise;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.oblenix.eduapp.activity.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;

public class MyImageLoader {
    /**
     * Tag for the cache directory line logged by loadAdImage.
     */
    static String TAG = "MyImageLoader";

	/**
	 * Passing the Fragment lets Glide pause and clear the request with that Fragment's lifecycle.
	 * Otherwise it matches loadImageNoCache.
	 */
	public static void loadImageNoCacheInFragment(Fragment myFragment, ImageView myImageView,
			String path) {
		Glide.with(myFragment).load(path).placeholder(R.drawable.img_default)
				.error(R.drawable.img_default).crossFade()
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.RESULT).fitCenter()
				.into(myImageView);
	}
	

	
	/**
	 * 加载不缓存到内存的图片
	 * @param mContext
	 * @param myImageView
	 * @param path
	 */
	public static void loadImageNoCache(Context mContext,ImageView myImageView,String path) {
		// DiskCacheStrategy.RESULT keeps the decoded, resized image on disk, so a repeat load of
		// the same path can be served from disk while nothing stays in memory.
		Glide.with(mContext).load(path).placeholder(R.drawable.img_default)
		.error(R.drawable.img_default).crossFade()
		.skipMemoryCache(true)//不存储到内存缓存
		.diskCacheStrategy(DiskCacheStrategy.RESULT)
		.fitCenter()
		.into(myImageView);
	}
	
	/**
	 * 加载图片
	 * @param mContext
	 * @param myImageView
	 * @param path
	 */
	public static void loadImage(Context mContext,ImageView myImageView,String path) {
		// Uses Glide's default memory and disk caching and no cross-fade. A failed load shows
		// img_default.
		Glide.with(mContext).load(path).placeholder(R.drawable.img_default)
		.error(R.drawable.img_default)
		.fitCenter()
		.into(myImageView);
	}
	/**
	 * 加载默认图片
	 * @param mContext
	 * @param myImageView
	 */
	public static void loadDefultImage(Context mContext,ImageView myImageView) {
		// Loads the drawable itself, so no placeholder or error image is needed.
		Glide.with(mContext).load(R.drawable.img_default)
		.fitCenter()
		.into(myImageView);
	}
	/**
	 * 加载默认头像
	 * @param mContext
	 * @param myImageView
	 */
	public static void loadHeadDefultImage(Context mContext,ImageView myImageView) {
		// Builds the same request as loadDefultImage and shows the same drawable.
		Glide.with(mContext).load(R.drawable.img_default)
		.fitCenter()
		.into(myImageView);
	}
	/**
	 * 加载广告位图片
	 * @param mContext
	 * @param myImageView
	 * @param path
	 */
	public static void loadAdImage(Context mContext,ImageView myImageView,String path) {
		GlideBuilder builder =new GlideBuilder(mContext);
		//设置Glide的diskCache路径为扩展卡（外部卡）
		ExternalCacheDiskCacheFactory diskCacheFactory=new ExternalCacheDiskCacheFactory(mContext);
		builder.setDiskCache(diskCacheFactory);
		
		// The welcome drawable stands in while loading and on error. fitCenter keeps the whole
		// picture visible inside the view.
		Glide.with(mContext).load(path)
		.placeholder(R.drawable.welcome).error(R.drawable.welcome)
		.crossFade()
		.fitCenter()//图片下载完成要显示的imageview缩放方式
		.into(myImageView);
		// Logs the photo cache directory Glide reports for this Context.
		Log.i(TAG, "===getPhotoCacheDir="+Glide.getPhotoCacheDir(mContext));
	}
	
	/**
	 * 加载头像图片
	 * @param mContext
	 * @param myImageView
	 * @param path
	 */
	public static void loadHeaderImage(Context mContext,ImageView myImageView,String path) {
		//设置Glide的diskCache路径为扩展卡（外部卡）
		GlideBuilder builder =new GlideBuilder(mContext);
		ExternalCacheDiskCacheFactory diskCacheFactory=new ExternalCacheDiskCacheFactory(mContext);
		builder.setDiskCache(diskCacheFactory);
		
		// centerCrop fills the view and trims whatever overflows, unlike the fitCenter loaders.
		Glide.with(mContext).load(path)
		.placeholder(R.drawable.img_default).error(R.drawable.img_default)
		.crossFade()
		.centerCrop()//图片下载完成要显示的imageview缩放方式
		.into(myImageView);
	}
	
	/**
	 * 加载图片（dpSize 暂未使用）
	 * @param mContext
	 * @param myImageView
	 * @param path
	 */
	public static void loadCornersImage(Context mContext,ImageView myImageView,String path,int dpSize) {
		//设置Glide的diskCache路径为扩展卡（外部卡）,缓存大小为120M
		GlideBuilder builder =new GlideBuilder(mContext);
		// 120*1024*1024 is 125,829,120 bytes (120 MB), in a folder named "cache_img".
		ExternalCacheDiskCacheFactory diskCacheFactory=new ExternalCacheDiskCacheFactory(mContext, "cache_img",
				120*1024*1024);
		builder.setDiskCache(diskCacheFactory);
		
		// Same request as loadHeaderImage: cross-fade, then centerCrop into the view.
		Glide.with(mContext)
		.load(path)
		.placeholder(R.drawable.img_default).error(R.drawable.img_default)
		.crossFade()
		.centerCrop()//图片下载完成要显示的imageview缩放方式
		.into(myImageView);
	}
}

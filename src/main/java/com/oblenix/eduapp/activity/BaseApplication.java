/*
 * Sets up process-wide services once at startup: MultiDex in attachBaseContext, then in onCreate
 * crash reporting, a default uncaught-exception handler, OkHttpUtils, a font scale fixed at 1, and
 * a Universal Image Loader singleton with memory and disc caches. It keeps static
 * DisplayImageOptions presets; each display* helper sends an ImageView and URL through the private
 * display method with one preset, so the helpers depend on onCreate having run. Activities such as
 * BaseActivity read and write its notification manager and new-message count through plain
 * accessors.
 */
package com.oblenix.eduapp.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.widget.ImageView;

import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.revise.MyImageLoader;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.bugly.crashreport.CrashReport;

public class BaseApplication extends Application {
	/**
	 * context, sp and mContext are filled in onCreate, so the static getters return null if called
	 * earlier.
	 */
	private static Context context;
	private static SharePreferenceUtil sp;
	public static Context mContext;
	
	private boolean isClientStart;
	/**
	 * Only set through setmNotificationManager; BaseActivity.onResume checks it for null before
	 * use.
	 */
	private NotificationManager mNotificationManager;

	/**
	 * References to the loader's caches, taken right after init; clearCache works through
	 * mDiscCache.
	 */
	public static MemoryCacheAware<String, Bitmap> mMemoryCache;
	public static DiscCacheAware mDiscCache;

	/** 加载和显示图片库 **/
	public static ImageLoader mImageLoader = null;
	/** 不同影像的显示参数 **/
	private static DisplayImageOptions mOptionsPictrue, mOptionsAD, mOptionsShop,mOptionsRound,
									mOptionsCircle,mOptionsRoundShop,mOptionsGoods,mOptionsRoundSmall;
	private static DisplayImageOptions mOptionsDynamic;
	private static DisplayImageOptions mGuessDisPlay;
	private static DisplayImageOptions mOptionsDynamicBackground;
	private static DisplayImageOptions mOptionsHall,mOptionsNull, mOptionsGlass,mOptionsGray;

	/**
	 * Screen size in pixels at startup, used as the largest size of bitmaps kept in the memory
	 * cache.
	 */
	private int width;
	private int height;

	//记录当前消息个数(用来标识当前有无离线消息)
	private int newMsgNum = 0;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here makes classes in secondary dex files loadable before onCreate
		// runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
				
		context = getApplicationContext();
		sp = new SharePreferenceUtil(getApplicationContext(),
				"saveUser");
		//bugly 异常监控初始化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// 未捕获的异常写入日志文件，下次启动时由 UploadLogService 上传
		Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(sp));
		//初始化网络请求库
		OkHttpUtils.init(this);
		mContext = this;
		// The configuration starts from setToDefaults and only fontScale gets a value, so text
		// ignores the system font-size setting; any failure is printed and startup continues.
		try {
			Resources res = getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			config.fontScale = 1;
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获得设备的长和宽
		width = this.getResources().getDisplayMetrics().widthPixels;
		height = this.getResources().getDisplayMetrics().heightPixels;

		// Three loader threads at priority NORM_PRIORITY - 2 = 3 work in FIFO order; the memory
		// cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes, and the disc cache allows 848 *
		// 1024 * 1024 = 889,192,448 bytes and 500000 files, named by hash code.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(width, height)
				// max width, max height防止OOM
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(848 * 1024 * 1024)
				.discCacheFileCount(500000)
				// 缓存的文件数量
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // default
				.build();
		// init must come before getMemoryCache, getDiscCache and any displayImage call.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(configuration);
		mMemoryCache = mImageLoader.getMemoryCache();
		mDiscCache = mImageLoader.getDiscCache();

		/*************************
		 * 用于显示图片的参数 EXACTLY :图像将完全按比例缩小的目标大小（默认） EXACTLY_STRETCHED:
		 * 图片会缩放到目标大小完全 IN_SAMPLE_INT:图像将被二次采样的整数倍 IN_SAMPLE_POWER_OF_2:
		 * 图片将降低2倍，直到下一减少步骤，使图像更小的目标大小 NONE：
		 * 图片不会调整
		 *****************************************/

		mOptionsPictrue = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.img_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_default) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.img_default) // 设置图片在下载期间显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Like every preset built here, it decodes to RGB_565 (2 bytes per pixel, no alpha),
		// subsamples by powers of two and caches in memory and on disc; this one shows the welcome
		// drawable for empty, failed and loading states.
		mOptionsAD = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.welcome)
				.showImageOnFail(R.drawable.welcome)
				.showImageOnLoading(R.drawable.welcome).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Uses the yellow placeholder while loading or for an empty URL, but img_break when
		// loading fails.
		mOptionsDynamic = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.guess_yellow) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_break) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.guess_yellow)
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		mGuessDisPlay = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.guess_red) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_break) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.guess_red)
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Sets no placeholder images; callers get loading events through the listener passed to
		// displayDynamicBackground.
		mOptionsDynamicBackground = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		// Also without placeholder images, used by displayHallAvatar.
		mOptionsHall = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Shows avatar_default for empty, failed and loading states; mOptionsCircle reuses this
		// same object.
		mOptionsNull = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// Circle heads show in CircularImage views, which draw the circle themselves.
		mOptionsCircle = mOptionsNull;

		// Built with the same settings as mOptionsNull; these options apply no glass effect
		// themselves.
		mOptionsGlass = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// Also the same settings as mOptionsNull; no gray conversion is configured here.
		mOptionsGray = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}


	/**
	 * Static access to the "saveUser" preferences for code without an activity; null before
	 * onCreate.
	 */
	public static SharePreferenceUtil getSP() {
		return sp;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 记录进程是否在运行
	 * @return
	 */
	public boolean isClientStart() {
		// Plain flag; nothing here sets it except setClientStart.
		return isClientStart;
	}
	public void setClientStart(boolean isClientStart) {
		this.isClientStart = isClientStart;
	}
	public NotificationManager getmNotificationManager() {
		return mNotificationManager;
	}
	public void setmNotificationManager(NotificationManager mNotificationManager) {
		this.mNotificationManager = mNotificationManager;
	}

	/**
	 * 记录新消息数量
	 * @return
	 */
	public int getNewMsgNum() {
		// BaseActivity.onResume resets this to 0 when it clears the notification.
		return newMsgNum;
	}
	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}



	/**
	 * 显示名片图片，玻璃化
	 */
	public static void displayGlassImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsGlass, null, null);
	}

	/**
	 * 显示四边圆角的圆角化
	 */
	public static void displayRoundImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsRound, null, null);
	}
	public static void displayRoundSmallImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsRoundSmall, null, null);
	}
	public static void displayCircleImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsCircle, null, null);
	}
	public static void displayShopImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsShop, null, null);
	}
	public static void displayShopRoundImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsRoundShop, null, null);
	}
	public static void displayGoodsImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsGoods, null, null);
	}
	public static void displayPictureImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsPictrue, null, null);
	}
	/**
	 * Skips Universal Image Loader and its presets, loading through MyImageLoader with the
	 * caller's context.
	 */
	public static void displayGlidePictureImage(Context context, ImageView avatarView, String avatarUrl) {
		MyImageLoader.loadImage(context, avatarView, avatarUrl);
	}
	public static void displayThumbImage(ImageView avatarView, String avatarUrl,
			ImageSize imageSize) {
		display(avatarView, avatarUrl, mOptionsPictrue, null, imageSize);
	}
	public static void displayDynamicImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsDynamic, null, null);
	}
	public static void displayGuessQuestionImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mGuessDisPlay, null, null);
	}
	/**
	 * The listener receives the loader's start, failure and completion callbacks for this image.
	 */
	public static void displayDynamicBackground(ImageView avatarView, String avatarUrl, ImageLoadingListener listener) {
		display(avatarView, avatarUrl, mOptionsDynamicBackground, listener, null);
	}
	public static void displayADBackground(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsAD, null, null);
	}
	public static void displayHallAvatar(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsHall, null, null);
	}
	public static void displayNothing(ImageView avatarView, String avatarUrl,ImageLoadingListener listener) {
		display(avatarView, avatarUrl, mOptionsNull, listener, null);
	}
	public static void displayGrayImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsGray, null, null);
	}


	private static void display(ImageView avatarView, String avatarUrl,
								DisplayImageOptions options, ImageLoadingListener listener,
								ImageSize imageSize) {
		// A null URL becomes the empty string, which the loader treats as an empty URI and answers
		// with the preset's showImageForEmptyUri drawable; e.g. displayPictureImage(view, null)
		// shows img_default.
		if (avatarUrl == null)
			avatarUrl = "";
		mImageLoader.displayImage(avatarUrl, avatarView, options, listener);
	}

	public static void clearCache() {
		// Clears only the disc cache; bitmaps already in the memory cache remain.
		mDiscCache.clear();
	}

}

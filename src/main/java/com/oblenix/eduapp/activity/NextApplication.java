/*
 * Sets up one shared image loader when the application starts and offers static helpers that load
 * a URL into an ImageView with one of several preset display options. onCreate pins the font
 * scale, reads the screen size, configures and starts the ImageLoader singleton, keeps its memory
 * and disc caches in static fields, and builds the option presets. Every display helper passes
 * through the private display method, so all of them, and clearCache, rely on onCreate having run
 * first. The static fields are shared by the whole process.
 */
package com.oblenix.eduapp.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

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
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NextApplication extends Application {
	/**
	 * Set to the application object in onCreate, so it stays valid for the life of the process.
	 */
	public static Context mContext;
	/**
	 * Stays null until onCreate calls init, so display calls must come after application startup.
	 */
	public static ImageLoader mImageLoader = null;
	/**
	 * Taken from the loader only after init, so clearCache can reach the disc cache without going
	 * through the loader.
	 */
	public static MemoryCacheAware<String, Bitmap> mMemoryCache;
	public static DiscCacheAware mDiscCache;
	private static DisplayImageOptions mOptionsNull;
	private static DisplayImageOptions mOptionsShop;
	private static DisplayImageOptions mOptionsGoods;
	private static DisplayImageOptions mOptionsPictrue;
	private static DisplayImageOptions mOptionsDynamic;
	private static DisplayImageOptions mOptionsDynamicBackground;
	private static DisplayImageOptions mOptionsHall;
	private static DisplayImageOptions mOptionsGlass;
	private static DisplayImageOptions mOptionsRound;
	private static DisplayImageOptions mOptionsCircle;
	private static DisplayImageOptions mOptionsRoundShop;
	private static DisplayImageOptions mOptionsRoundSmall;
	private static DisplayImageOptions mOptionsGray;
	/**
	 * Screen size in pixels, read once in onCreate and used as the largest size a bitmap is kept
	 * at in the memory cache.
	 */
	private int width;
	private int height;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		try {
			Resources res = getResources();
			// Because this starts from setToDefaults rather than the current configuration, all
			// other fields are reset to their defaults too, not only the font scale.
			Configuration config = new Configuration();
			config.setToDefaults();
			// keep the font size fixed regardless of the system setting
			config.fontScale = 1.0f;
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		// Three worker threads run at Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3, and take tasks
		// first in, first out; the LRU memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, and
		// disc files are named by the URL's hash code.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(width, height)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(848 * 1024 * 1024)// 缓存到文件的最大内存  848MB
				.discCacheFileCount(500000)// 缓存到文件的最大数量
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// init must come before getMemoryCache and getDiscCache, because both caches are created
		// from the configuration.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(configuration);
		mMemoryCache = mImageLoader.getMemoryCache();
		mDiscCache = mImageLoader.getDiscCache();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. IN_SAMPLE_POWER_OF_2
		// shrinks by powers of two, so a 1600-pixel-wide image for a 400-pixel view is decoded at
		// a quarter, 400 pixels.
		mOptionsPictrue = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		mOptionsDynamic = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Unlike the avatar presets, this one sets no drawable for loading, an empty URI or a
		// failure.
		mOptionsDynamicBackground = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		mOptionsHall = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		mOptionsNull = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Circle heads show in CircularImage views, which draw the circle themselves.
		mOptionsCircle = mOptionsNull;

		mOptionsGlass = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		mOptionsGray = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	public static void displayGlassImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsGlass, null, null);
	}

	public static void displayRoundImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsRound, null, null);
	}

	public static void displayRoundSmallImage(ImageView avatarView,
			String avatarUrl) {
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
	 * Reuses the picture options but passes a fixed size, so display decodes to that size instead
	 * of the view's measured size.
	 */
	public static void displayThumbImage(ImageView avatarView,
			String avatarUrl, ImageSize imageSize) {
		display(avatarView, avatarUrl, mOptionsPictrue, null, imageSize);
	}

	public static void displayDynamicImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsDynamic, null, null);
	}

	/**
	 * The listener is handed to the loader, so the caller learns when the background image
	 * finishes or fails.
	 */
	public static void displayDynamicBackground(ImageView avatarView,
			String avatarUrl, ImageLoadingListener imageLoadingListener) {
		display(avatarView, avatarUrl, mOptionsDynamicBackground,
				imageLoadingListener, null);
	}

	public static void displayHallAvatar(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsHall, null, null);
	}

	/**
	 * Despite the name, these options still show avatar_default while loading, on an empty URI and
	 * on failure; the listener lets the caller react to the result.
	 */
	public static void displayNothing(ImageView avatarView, String avatarUrl,
			ImageLoadingListener imageLoadingListener) {
		display(avatarView, avatarUrl, mOptionsNull, imageLoadingListener, null);
	}

	public static void displayGrayImage(ImageView avatarView, String avatarUrl) {
		display(avatarView, avatarUrl, mOptionsGray, null, null);
	}

	/**
	 * Displays the image; a null avatarUrl is passed on as an empty string.
	 */
	private static void display(ImageView avatarView, String avatarUrl,
			DisplayImageOptions options,
			ImageLoadingListener imageLoadingListener, ImageSize imageSize) {
		// An empty string makes the loader treat the URI as empty, so the preset's empty-URI
		// drawable is shown instead of a load being started.
		if (avatarUrl == null) {
			avatarUrl = "";
		}
		if (imageSize != null) {
			// Copied into a final local so the anonymous class below can capture it.
			final ImageSize size = imageSize;
			// Overriding getWidth and getHeight makes the loader size the decode to imageSize;
			// with ImageSize(100, 100) a thumbnail near 100 by 100 is decoded even if the view is
			// larger.
			mImageLoader.displayImage(avatarUrl, new ImageViewAware(avatarView) {
				@Override
				public int getWidth() {
					return size.getWidth();
				}

				@Override
				public int getHeight() {
					return size.getHeight();
				}
			}, options, imageLoadingListener);
			// Returning here stops the plain call below from loading the same URL a second time.
			return;
		}
		// Without a size override, the loader measures the ImageView itself to choose the decode
		// size.
		mImageLoader.displayImage(avatarUrl, avatarView, options,
				imageLoadingListener);
	}

	/**
	 * Only the disc cache is emptied; bitmaps already in mMemoryCache can still be shown until
	 * they are evicted.
	 */
	public static void clearCache() {
		mDiscCache.clear();
	}
}

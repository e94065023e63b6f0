/*
 * Both sizes come from the display metrics of the given context's resources, in pixels.
 */
package com.oblenix.eduapp.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

/*
 * Converts dp and sp to whole pixels using the display metrics.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel, for example 3 dp at density
		// 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * density + 0.5f);
	}

	/** sp 转 px */
	public static int sp2px(Context context, float spValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}
}

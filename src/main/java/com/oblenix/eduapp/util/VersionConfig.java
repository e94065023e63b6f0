/*
 * Reads the versionName of this app's own package, and returns an empty string if the lookup
 * fails.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionConfig {

	/** 当前版本名（AndroidManifest versionName） */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}

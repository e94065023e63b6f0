/*
 * Reports whether external storage is mounted, showing a toast when it is not, and reports its
 * available space in whole megabytes.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

/**
 * SD卡检查
 */
public class SDCardUtil {

	/** SD卡是否可用，不可用时提示 */
	public static boolean isSDCardCanUse(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
		return false;
	}

	/** SD卡剩余空间（MB） */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division truncates, so 1.9 MB free reports 1.
		return sf.getAvailableBytes() / 1024 / 1024;
	}
}

/*
 * Checks the state of external storage and writes log text into a fixed folder on it. isLogExits
 * looks in that folder for files whose names hold the log-name prefix and end in .txt.
 */
package com.oblenix.eduapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SD 卡判断与日志文件（SD/AnkeApp/AnkeApp_err_时间.txt，由 UploadLogService 上传）
 */
public class LogUtil {
	private static final String LOG_DIR = "AnkeApp";

	/** SD 卡是否存在 */
	public static boolean isSDExits() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡是否可写 */
	public static boolean isSDCanWrite() {
		return Environment.getExternalStorageDirectory().canWrite();
	}

	/** 是否有待上传的日志文件 */
	public static boolean isLogExits() {
		if (!isSDExits()) {
			return false;
		}
		File[] files = new File(Environment.getExternalStorageDirectory(), LOG_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				// The check uses contains rather than startsWith, so a .txt name holding the
				// prefix anywhere counts. A missing folder gives false, because listFiles then
				// returns null.
				if (f.getName().contains("AnkeApp_") && f.getName().endsWith(".txt")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 写日志文件
	 * @param type 1 异常日志(AnkeApp_err_)，其它为信息日志(AnkeApp_info_)
	 */
	public static void write2File(String msg, int type) {
		File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		dir.mkdirs();
		// Names carry a per-second timestamp and the stream opens in append mode, so two writes of
		// the same type within one second land in the same file.
		String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
		String name = (type == 1 ? "AnkeApp_err_" : "AnkeApp_info_") + time + ".txt";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name), true);
			out.write(msg.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

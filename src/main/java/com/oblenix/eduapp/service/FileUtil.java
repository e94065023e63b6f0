package com.oblenix.eduapp.service;

import android.os.Environment;

import java.io.File;

/**
 * 新版本安装包的存放位置：SD/目录名/目录名.apk
 */
public class FileUtil {
	public static File updateDir;
	public static File updateFile;

	public static void createFile(String name) {
		updateDir = new File(Environment.getExternalStorageDirectory(), name);
		updateFile = new File(updateDir, name + ".apk");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
	}
}

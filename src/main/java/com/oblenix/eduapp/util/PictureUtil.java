/*
 * Delegates compression to PicturePressUtil, and deletes a file by path, doing nothing when the
 * file does not exist.
 */
package com.oblenix.eduapp.util;

import com.oblenix.eduapp.util.revise.PicturePressUtil;

import java.io.File;

/**
 * 上传前的图片处理
 */
public class PictureUtil {

	/** 压缩图片，返回压缩后的临时文件路径 */
	public static String bitmapToString(String filePath) {
		return PicturePressUtil.compressPicture(filePath);
	}

	/** 删除临时文件 */
	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}

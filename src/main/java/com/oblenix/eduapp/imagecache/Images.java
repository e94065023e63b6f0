package com.oblenix.eduapp.imagecache;

/**
 * 待浏览/待上传图片的地址，供图片翻页界面使用
 */
public class Images {
	public static String[] imageUrls = new String[] {};
}

/*
 * Holds two parallel tables of 24 entries each: index i of expressionImgs is the drawable for the
 * name at index i of expressionImgNames. ExpressionUtil searches the names and uses the index it
 * finds to pick the image, so both arrays must keep the same order and length whenever entries are
 * added or removed.
 */
package com.oblenix.eduapp.util;

import com.oblenix.eduapp.activity.R;

/**
 * 表情表：expressionImgs[i] 为第 i 个表情的图片，expressionImgNames[i] 为其名称。
 * 名称去掉首尾各一个字符即为正文中的表情标记 "=iN.png="，与图片 iN 对应。
 */
public class Expressions {

	public static int[] expressionImgs = new int[] {
			R.drawable.i1, R.drawable.i2, R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6,
			R.drawable.i7, R.drawable.i8, R.drawable.i9, R.drawable.i10, R.drawable.i11, R.drawable.i12,
			R.drawable.i13, R.drawable.i14, R.drawable.i15, R.drawable.i16, R.drawable.i17, R.drawable.i18,
			R.drawable.i19, R.drawable.i20, R.drawable.i21, R.drawable.i22, R.drawable.i23, R.drawable.i24 };

	public static String[] expressionImgNames = new String[] {
			"[=i1.png=]", "[=i2.png=]", "[=i3.png=]", "[=i4.png=]", "[=i5.png=]", "[=i6.png=]",
			"[=i7.png=]", "[=i8.png=]", "[=i9.png=]", "[=i10.png=]", "[=i11.png=]", "[=i12.png=]",
			"[=i13.png=]", "[=i14.png=]", "[=i15.png=]", "[=i16.png=]", "[=i17.png=]", "[=i18.png=]",
			"[=i19.png=]", "[=i20.png=]", "[=i21.png=]", "[=i22.png=]", "[=i23.png=]", "[=i24.png=]" };
}

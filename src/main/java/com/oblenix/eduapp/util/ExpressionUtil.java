/*
 * Turns emoticon markers in a text into inline images. Each regex match is looked up by name in
 * the Expressions table, and a match that is found becomes an ImageSpan over exactly the matched
 * characters.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把正文中的表情标记替换成表情图片
 */
public class ExpressionUtil {

	/**
	 * @param text  正文
	 * @param regex 表情标记的正则，如 "=i[0-9]{1,3}.png="
	 * @return 标记处带表情图片的文字；表情表中没有的标记保留原文
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		while (matcher.find()) {
			// Matches that are not in the table are skipped, so "=i99.png=" stays as plain text
			// even though the sample regex accepts it.
			int index = indexOf(matcher.group());
			if (index < 0) {
				continue;
			}
			ImageSpan imageSpan = new ImageSpan(context, Expressions.expressionImgs[index]);
			spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/** 标记在表情表中的位置，名称去掉首尾各一个字符后比较 */
	private static int indexOf(String marker) {
		for (int i = 0; i < Expressions.expressionImgNames.length; i++) {
			String name = Expressions.expressionImgNames[i];
			// Stripping one character from each end turns the stored name "[=i3.png=]" into
			// "=i3.png=", which is compared ignoring case.
			if (name.substring(1, name.length() - 1).equalsIgnoreCase(marker)) {
				return i;
			}
		}
		return -1;
	}
}

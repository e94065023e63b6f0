/*
 * Validates input with whole-string regex matches; null always returns false.
 */
package com.oblenix.eduapp.util;

/**
 * 输入校验
 */
public class VerifyStringUtil {

	/** 个性账号：数字或字母组成的 2-16 位字符，但不能为 10 位 */
	public static boolean isPersonalAccount(String str) {
		// A 10-character value fails even when it matches the pattern.
		return str != null && str.matches("[A-Za-z0-9]{2,16}") && str.length() != 10;
	}

	/** 密码：数字或字母组成的 6-16 位字符 */
	public static boolean isPwd(String str) {
		return str != null && str.matches("[A-Za-z0-9]{6,16}");
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean isPhoneNum(String str) {
		// The second digit must be 3 to 9, so 13812345678 passes while 12812345678 fails.
		return str != null && str.matches("1[3-9][0-9]{9}");
	}
}

/*
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters.
 */
package com.oblenix.eduapp.util;

import java.security.MessageDigest;

/**
 * MD5 加密，返回 32 位小写十六进制；空串或 null 返回 ""
 */
public class Md5Util {

	public static String md5(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so -1 prints as ff rather than
				// as a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

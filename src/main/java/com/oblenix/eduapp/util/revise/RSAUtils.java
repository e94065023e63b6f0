/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 text, and returns the
 * Base64 ciphertext without line breaks. Any failure is rethrown as a RuntimeException.
 */
package com.oblenix.eduapp.util.revise;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding），结果 Base64
 */
public class RSAUtils {

	/**
	 * @param data 明文
	 * @param publicKey Base64 的 X.509 公钥，可含换行
	 */
	public static String encryptByPublicKey(String data, String publicKey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 去掉空白后解码；公钥只取最外层 DER SEQUENCE 声明的长度，其后多余的字节不算公钥
	 */
	private static PublicKey getPublicKey(String key) throws Exception {
		byte[] der = Base64.decode(key.replaceAll("\\s", ""), Base64.DEFAULT);
		int len = derLength(der);
		// Bytes after the declared structure are cut off before parsing. A length that is
		// unreadable, or not shorter than the data, leaves the array as decoded.
		if (len > 0 && len < der.length) {
			der = Arrays.copyOf(der, len);
		}
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/** 最外层 DER 结构（标签 + 长度 + 内容）的总字节数，无法识别时返回 -1 */
	private static int derLength(byte[] der) {
		if (der.length < 2 || der[0] != 0x30) {
			return -1;
		}
		int first = der[1] & 0xff;
		if (first < 0x80) {
			return 2 + first;
		}
		// In the long form, the low 7 bits count the length bytes. So 0x30 0x82 0x01 0x22 gives n
		// = 2 and length 0x0122 = 290, for a total of 2 + 2 + 290 = 294.
		int n = first & 0x7f;
		if (n == 0 || n > 3 || der.length < 2 + n) {
			return -1;
		}
		int len = 0;
		for (int i = 0; i < n; i++) {
			len = (len << 8) | (der[2 + i] & 0xff);
		}
		return 2 + n + len;
	}
}

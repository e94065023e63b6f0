/*
 * Detects multi-byte text and converts between full-width and half-width characters by shifting
 * each char by a fixed offset, leaving other characters unchanged.
 */
package com.oblenix.eduapp.util;

public class DbcSbcUtil {
	/**
	 * 判断字符串是否含有双字节字符
	 * @param str
	 * @return true-有，false-无
	 */
	public static boolean isSbcCase(String str){
		// The string is encoded with the platform default charset. When that charset uses more
		// than one byte for any char, the byte count exceeds the char count.
		if(str.getBytes().length > str.length() && str.getBytes().length != str.length())
			return true;
		else
			return false;
	}
	
	/**
	 * 全角 转 半角
	 * @param sbc
	 * @return
	 */
	public static String ConvertSbcToDbc(String sbc) {  
        char[] sbcChr = sbc.toCharArray();  
        for (int i = 0; i < sbcChr.length; i++) {  
            // The space is mapped on its own. Chars strictly between 65280 and 65375 shift down by
            // 65248, so 65281 becomes 33 ('!').
            if (sbcChr[i] == 12288) {
                sbcChr[i] = ' ';  
            } else if (sbcChr[i] > 65280 && sbcChr[i] < 65375) {  
                sbcChr[i] = (char) (sbcChr[i] - 65248);  
            }  
        }  
        return new String(sbcChr);  
    } 
	
	/**
	 * 半角 转 全角
	 * @param dbc
	 * @return
	 */
    public static String ConvertDbcToSbc(String dbc) {
    	char[] dbcChr = dbc.toCharArray();  
        for (int i = 0; i < dbcChr.length; i++) {  
            if (dbcChr[i] ==' ') {
            	dbcChr[i] = (char)12288;  
            } else if (dbcChr[i] > ' ' && dbcChr[i] < 127) {  
            	dbcChr[i] = (char)(dbcChr[i] + 65248);  
            }  
        }
        return new String(dbcChr);  
    }  
}

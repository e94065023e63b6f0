/*
 * Formats whole seconds as minutes and seconds, for example 125500 gives "02:05", and minutes are
 * not wrapped, so one hour gives "60:00".
 */
package com.oblenix.eduapp.util.revise;

/**
 * 毫秒转成 mm:ss
 */
public class MilliSecondToTimeUtil {

	public static String milliSecondToTime(int ms) {
		int second = ms / 1000;
		return String.format("%02d:%02d", second / 60, second % 60);
	}
}

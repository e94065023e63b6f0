package com.oblenix.eduapp.util;

/**
 * 延迟等待
 */
public class Calculation {

	/** 当前线程等待 n 秒 */
	public static void calculate(int n) {
		try {
			Thread.sleep(n * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

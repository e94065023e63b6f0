/*
 * Picks a pseudo-random whole number from 0 up to num minus one.
 */
package com.oblenix.eduapp.util;

public class NumberUtil {

	public static int radomNum(int num){
		
		return (int)(Math.random() * num);
	}
	
}

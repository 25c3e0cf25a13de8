/*
 * Treats any charge of zero or below as free, negatives included.
 */
package com.torriza.mobile.utils;

public class VideoChargesUtil {

	public static boolean isFree(int charges){
		
		//价格小于等于0为免费
		if(charges<=0)
			return true ;
		else
			return false ;
		
	}
}

/*
 * Stores and reads a single isFirst flag in the setting_info preferences file.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TipsUtil {

	public static void saveSharedPreference(Context con , Boolean isFirst){
		
		SharedPreferences sp = con.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
		// commit writes synchronously; a null isFirst throws when unboxed.
		sp.edit().putBoolean("isFirst", isFirst).commit();
		
	}
	
	public static Boolean readSharedPreference(Context con){
		
		SharedPreferences sp = con.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
		
		// Reads false until a value has been saved.
		return sp.getBoolean("isFirst", false);
	}
	
	
	
}

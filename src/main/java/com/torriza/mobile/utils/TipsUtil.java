package com.torriza.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TipsUtil {

	public static void saveSharedPreference(Context con , Boolean isFirst){
		
		SharedPreferences sp = con.getSharedPreferences("setting_info", 0);
		sp.edit().putBoolean("isFirst", isFirst).commit();
		
	}
	
	/**
	 * Gives false if the flag was never saved.
	 */
	public static Boolean readSharedPreference(Context con){
		
		SharedPreferences sp = con.getSharedPreferences("setting_info", 0);
		
		return sp.getBoolean("isFirst", false);
	}
	
	
	
}

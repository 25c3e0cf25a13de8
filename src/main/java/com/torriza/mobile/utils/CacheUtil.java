/*
 * Keeps one JSON string in the "json_cache" preferences file. Each saveCache overwrites the
 * previous value, and readCache returns null until one is saved.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtil {
	
	public static void saveCache(Context con, String json) {
		SharedPreferences sp = con.getSharedPreferences("json_cache", Context.MODE_PRIVATE);		
		sp.edit().putString("json", json).commit();
	}
	
	public static String readCache(Context con) {
		SharedPreferences sp = con.getSharedPreferences("json_cache",Context.MODE_PRIVATE);
		return sp.getString("json", null);
	}
	
}

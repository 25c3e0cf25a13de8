/*
 * Wraps Android SharedPreferences behind one process-wide instance: getPerference reads a value by
 * key and type code, and savePreference writes one by choosing an overload from the value's
 * runtime type. Every read and write opens the preference file named by prefsName through the
 * Context held in the static activity field. The getInstance methods, setActivity and
 * savePreference(Context, ...) each replace that field, so a Context must be set before any read
 * or write.
 */
package com.torriza.mobile.dbmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torriza.mobile.activity.base.ActivityManagerUtils;

import java.util.Date;

/**
 * 持久化保存类
 */
public class SharePersistent {

	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_LONG = 4;
	public static final int TYPE_STRING = 5;
	private static Context activity;
	private static SharePersistent instance;
	private String prefsName = "JiekSP";

	public SharePersistent() {
	}

	public SharePersistent(String prefsName) {
		this.prefsName = prefsName;
	}

	/**
	 * 手动清空
	 */
	public static void clearSP() {
		// Only forgets the instance so the next getInstance builds a new one, possibly with
		// another prefsName; stored preferences are untouched.
		instance = null;
	}

	public static SharePersistent getInstance() {
		activity = ActivityManagerUtils.getCurrent();
		if (instance == null) {
			instance = new SharePersistent();
		}
		return instance;
	}

	/**
	 * The first instance created fixes prefsName; later calls with a different name still return
	 * that same instance until clearSP drops it.
	 */
	public static SharePersistent getInstance(String prefsName) {
		activity = ActivityManagerUtils.getCurrent();
		if (instance == null) {
			instance = new SharePersistent(prefsName);
		}
		return instance;
	}

	public static SharePersistent getInstance(Activity act,
			String prefsName) {
		activity = act;
		if (instance == null) {
			instance = new SharePersistent(prefsName);
		}
		return instance;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}

	public Object getPerference(String key, final int type) {
		// A type code outside 1 to 5 falls back to a string read; missing keys yield false, 0, 0,
		// 0 or the empty string depending on the type.
		return (type == TYPE_BOOLEAN) ? spGetBoolean(key)
				: ((type == TYPE_FLOAT) ? spGetFloat(key)
						: ((type == TYPE_INT) ? spGetInt(key)
								: ((type == TYPE_LONG) ? spGetLong(key)
										: ((type == TYPE_STRING) ? spGetString(key)
												: spGetString(key)))));
	}

	private boolean spGetBoolean(String key) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	private Float spGetFloat(String key) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return settings.getFloat(key, 0);
	}

	private int spGetInt(String key) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	private Long spGetLong(String key) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return settings.getLong(key, 0l);
	}

	private String spGetString(String key) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	public void savePreference(Context act, String key, Object value) {
		activity = act;
		// Integer is unboxed so the int overload is chosen; a null value matches no instanceof
		// test and falls through to the String overload.
		if (value instanceof String)
			savePreference(key, (String) value);
		else if (value instanceof Integer)
			savePreference(key, ((Integer) value).intValue());
		else if (value instanceof Boolean)
			savePreference(key, (Boolean) value);
		else if (value instanceof Float)
			savePreference(key, (Float) value);
		else if (value instanceof Long)
			savePreference(key, (Long) value);
		else
			savePreference(key, (String) value);
	}

	private void savePreference(String key, Boolean value) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is not checked by this overload or
		// by the other save overloads.
		settings.edit().putBoolean(key, value).commit();
	}

	private void savePreference(String key, Float value) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		settings.edit().putFloat(key, value).commit();
	}

	private void savePreference(String key, int value) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}

	private void savePreference(String key, Long value) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		settings.edit().putLong(key, value).commit();
	}

	private void savePreference(String key, String value) {
		SharedPreferences settings = activity.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}

	public void initSession() {
		final long now = new Date().getTime();
		// Both keys get the same current time in milliseconds; Long.valueOf selects the Long
		// overload, which uses the Context already held, so one must be set beforehand.
		savePreference("first_time", Long.valueOf(now));
		savePreference("last_time", Long.valueOf(now));
	}

	public void initStatusSession() {
	}
}

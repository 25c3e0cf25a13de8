package com.torriza.mobile.utils.jkutils;

/**
 * Static logger used in place of android.util.Log.
 */
public class Log {

	public static String makeTag(Class<?> cls) {
		// Simple name without the package, which keeps tags short.
		return cls.getSimpleName();
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}

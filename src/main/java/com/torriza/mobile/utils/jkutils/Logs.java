/*
 * Base class giving subclasses level-named logging helpers: i, d and w discard their text, e
 * writes to the Android error log tagged with the runtime class name, and each printE_ method
 * prints the stack trace the same way.
 */
package com.torriza.mobile.utils.jkutils;

import android.util.Log;

public class Logs {
	
	@SuppressWarnings("unused")
	protected void i(String log) {
	}

	@SuppressWarnings("unused")
	protected void d(String log) {
	}

	@SuppressWarnings("unused")
	protected void w(String log) {
	}

	protected void e(String log) {
		Log.e(getClass().getName(), log);
	}

	protected void printE_i(Exception e) {
			printE(e);
	}

	protected void printE_d(Exception e) {
			printE(e);
	}

	protected void printE_w(Exception e) {
			printE(e);
	}

	protected void printE_e(Exception e) {
			printE(e);
	}

	private void printE(Exception e) {
		 e.printStackTrace();
	}
}

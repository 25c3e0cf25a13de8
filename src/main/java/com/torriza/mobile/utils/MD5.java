package com.torriza.mobile.utils;

public class MD5 {

	private static MD5 instance;

	private MD5() {
	}

	public static MD5 getInstance() {
		// Not synchronized; the object holds no state, so a second instance changes nothing.
		if (instance == null) {
			instance = new MD5();
		}
		return instance;
	}

	/**
	 * Lowercase hex MD5, the form stored as the user's password and sent to the server.
	 */
	public String createMD5(String str) {
		return Tools.getMD5(str);
	}
}

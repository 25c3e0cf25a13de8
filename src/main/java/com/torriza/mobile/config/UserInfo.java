/*
 * Keeps the logged-in user's data in static fields, visible to the whole process. Only the
 * password is private; the setter stores it URL-encoded.
 */
package com.torriza.mobile.config;

import com.baidu.mapapi.GeoPoint;
import com.torriza.mobile.model.VideoList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserInfo {
	
	public static String nickname;
	public static String username;

	private static String passwd;

	public static String token;

	public static String cookie;
	
	public static GeoPoint location;
	
	public static VideoList videoList;
	
	/**
	 * Blank or null input, or a failed encoding, stores the empty string, so getPasswd never
	 * returns null after this has been called once.
	 */
	public static void setPasswd(String password) {
		if (password != null && !password.trim().equals("")) {
			try {
				passwd = URLEncoder.encode(password,
						ConfigManage.UNICODE);
			} catch (UnsupportedEncodingException e) {
				passwd = "";
			}	
		} else {
			passwd = "";
		}
	}
	
	public static String getPasswd() {
		return passwd;
	}
	
}

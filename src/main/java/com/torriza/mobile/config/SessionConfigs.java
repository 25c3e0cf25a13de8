/*
 * String keys for stored session values, intent action names for broadcasts between screens, and
 * the HTTP cookie header names.
 */
package com.torriza.mobile.config;

public interface SessionConfigs {
	/**
	 * The keys are upper-case while the stored upload statistics below use lower-case keys.
	 */
	String USERNAME = "NAME";
	String PASSWORD = "PASSWORD";

	String SCROLL_TO_TOP = "android.intent.action.SCROLL_TO_TOP";

	String UPDATE_COUNT = "update_count";
	String UPLOADTIME = "upload_time";
	String FIRST_TIME = "first_time";
	String LAST_TIME = "last_time";
	String UPLOAD_MISS = "upload_miss";
	String LAST_UPLOADTIME = "last_uploadtime";
	String UPLOAD_COUNT = "upload_count";
	String LAST_UPLOADCOUNT = "last_uploadcount";
	String LAST_UPLOADFOLDER = "last_uploadfolder";
	/**
	 * The key text is first_upload even though the constant reads NOTFIRST.
	 */
	String NOTFIRST_UPLOAD = "first_upload";
	String UPLOAD_NETTYPE = "upload_nettype";
	String UPDATE_VIDEO_COUNT = "android.intent.action.UPDATE_VIDEO_COUNT";
	/**
	 * Same action string as UPDATE_VIDEO_COUNT, so a receiver registered for either one gets both
	 * broadcasts.
	 */
	String REFRESHMYVIDEO = "android.intent.action.UPDATE_VIDEO_COUNT";
	String REFRESHCOLLECT = "android.intent.action.UPDATE_VIDEO_COLLECT";
	String LOAD_COMPLETE = "android.intent.action.LOAD_COMPLETE";
	String LOADING = "android.intent.action.LOADING";
	String REFRESH_MY_INFO = "android.intent.action.REFRESH_MY_INFO";
	String REFRESH_TABVIDEO = "android.intent.action.REFRESH_TABVIDEO";
	String CLEAR_MSG = "android.intent.action.CLEAR_MSG";
	String MESSAGE_COUNT = "android.intent.action.UPDATE_MESSAGE_COUNT";
	String FANS_COUNT = "android.intent.action.UPDATE_FANS_COUNT";
	String NEWFANS_COUNT = "android.intent.action.UPDATE_NEWFANS_COUNT";
	String FANS_ACCOUNT = "fans_account";
	String CLOSE_HOMEACTIVITY = "android.intent.action.CLOSE_HOMEACTIVITY";
	/**
	 * Cookie is the request header that sends the session, and Set-Cookie is the response header
	 * that delivers it.
	 */
	String COOKIE = "Cookie";
	String SET_COOKIE = "Set-Cookie";

}

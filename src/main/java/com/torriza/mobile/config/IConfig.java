/*
 * Shared compile-time constants: timeouts, activity request codes, handler message codes, bundle
 * keys, upload size limits and daemon extra keys. Every field is implicitly public static final.
 */
package com.torriza.mobile.config;

public interface IConfig
{
	static boolean ISTEST = false;
	int SOCKET_TIMEOUT = 10000;
	int HTTP_TIMEOUT = 6000;
	int VIDEOPLAYACTIVITY_REQUESTCODE = 0x42;
	int ACCUSEACTIVITY_REQUESTCODE = 0x37;
	
	/**
	 * These are 9000 to 9003.
	 */
	int H_VIDEO_SETURL = 0x2328;
	int H_VIDEO_START = 0x2329;
	int H_VIDEO_PAUSE = 0x232a;
	int H_VIDEO_STOP = 0x232b;
	
	String H_SERIALIZABLE = "serializable";
	String H_TOAST_MSG = "msg";
	int H_GETDATA = 0x0001;

	/**
	 * These are 3001 and 3002.
	 */
	int H_JIEKEXCEPTION = 0x0bb9;
	int H_JSONPARSE_EXCEPTION = 0xbba;
	int H_INIT = 0x3c;
	int H_EXCEPTION = -2;

	/**
	 * These run 1001, 1002, 1003 and 1008.
	 */
	int H_TOAST = 0x03e9;
	int H_EMPTYMSG = 0x03ea;
	int H_FILLDATA = 0x03eb;
	int H_FILLSCREEN = 0x03f0;

	int H_UPLOAD = 0x32;
	int H_UPLOADING = 0x33;
	int H_ADD_UPLOAD_LIST = 0x37;
	int H_SHOWANNTENTION = 0x1770;
	int H_DELANNTENTION = 0x1771;
	int H_ADDANNTENTION = 0x1772;
	int H_GETLOCATION = 0x1b58;
	int H_GOTOMYLOCATION = 0x1b59;

	int H_UPLOAD_DONE = 0x34;
	int H_UPLOAD_EXCEPTION = 0x35;
	int H_PAUSE = 0x3d;
	int H_DOPOST = 0x7d1;

	int H_MEDIARECORD = 0x1f40;
	int DATA_INTERRUPT_ERROR = -3;

	int H_ERROR = 0x1389;
	int H_OK = 0x1388;
	String MESSAGE_MSG = "MSG";

	int STATE_FINISH = 0x2711;
	int STATE_ERROR = 0x2712;

	/**
	 * 0x20000000 is 536,870,912 bytes (512 MiB) and 0x180000 is 1,572,864 bytes (1.5 MiB), so a
	 * file of the maximum size spans 342 sections of this length.
	 */
	int UPLOAD_MAXSIZE = 0x20000000;
	int UPLOAD_SECTIONLEN = 0x180000;

	String DAEMON_URL = "url";
	String DAEMON_REMOTE = "remote";
	String DAEMON_FILENAME = "filename";
	String DAEMON_FILESIZE = "filesize";
	
	/**
	 * Codes 9100 to 9106 skip 9104.
	 */
	int H_PLAY_SHOWBTN = 9100; 
	int H_PLAY_HIDEBTN = 9101; 
	int H_PLAY_COMPLETE = 9102; 
	int H_PLAY_ERROR = 9103; 
	int H_PLAY_LOADING = 9105; 
	int H_PLAY_LOADING_HIDN = 9106; 
}

/*
 * Maps numeric API error codes from the server to the Chinese message texts held here and shows
 * the matching text as a short toast. show switches over the code constants in ConfigManage, picks
 * the string constant of the same name, and posts the toast through a Handler on the main Looper,
 * so it can be called from any thread. Codes without a case are ignored and nothing is shown. The
 * string constants are public and can also be read directly by other classes.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torriza.mobile.config.ConfigManage;

/**
 * Only static members, so no instance is needed, and each string matched in show reaches the
 * screen unchanged.
 */
public class ErrorInfo {
	
	//1、用户登录注册相关错误信息
	
	public static final String API_ERROR_TOKEN_INVALID  = "Token无效";  //Token无效
	/**
	 * Account, login and password texts; show hands each one to Toast as it stands, so editing a
	 * string changes what users read.
	 */
	public static final String API_ERROR_TOKEN_NULL = "Token为空"; //Token为空
	public static final String API_ERROR_TOKEN_NOMATCH = "Token不匹配";	//Token不匹配
	public static final String API_ERROR_NO_USER = "无此账户"; //无此用户
	public static final String API_ERROR_USER_EMAIL = "用户名或邮箱错误"; //用户名或邮箱错误
	public static final String API_ERROR_USER_PASSWORD = "用户账号或密码错误"; //用户账号或密码错误
	public static final String API_ERROR_PASSWORD = "密码错误"; //密码错误
	public static final String API_ERROR_USERNAME = "用户名错误"; //用户名错误
	public static final String API_ERROR_PASSWORD_DISACCORD = "新旧密码不一致"; //新旧密码不一致
	public static final String API_ERROR_PASSWORD_SHORT = "密码位数小于6"; //密码位数小于6
	public static final String API_ERROR_USER_REPEAT = "账号重复"; // 账户重复

	/**
	 * Holds the same text as API_ERROR_UESR_EXIST below, so both codes produce an identical toast.
	 */
	public static final String API_HAVE_SUBMITED = "用户已存在";
	
	//用户已存在 
	public static final String API_ERROR_UESR_EXIST = "用户已存在";
	
	//2、上传相关错误信息
	
	public static final String API_ERROR_NO_FUNCTION = "无此接口";	//无此接口
	/**
	 * Session, request, content, billing and grouping texts; the switch in show pairs each one
	 * with the ConfigManage code of the same name.
	 */
	public static final String API_ERROR_SESSION_NO  = "无session";	// 无session
	public static final String API_ERROR_SESSION_OVERTIME  = "Session超时";	//Session超时
	public static final String API_ERROR_REPEAT_LOGIN  = "重复登录";	//  重复登录
	public static final String API_ERROR_DB_OPERATE  = "数据库操作失败";	// 数据库操作失败
	public static final String API_ERROR_APIINFO_NULL  = "URL中接口名称错误";	//URL中接口名称错误
	public static final String API_ERROR_APIPARA_NUL  = "URL中参数错误";	//URL中参数错误
	public static final String API_ERROR_NO_LOGIN  = "没有登录";	//没有登录
	public static final String API_ERROR_NO_VIDEO  = "无此视频";	//无此视频
	public static final String API_ERROR_COMMENT_NOAUTH = "无评论权限";	//无评论权限
	public static final String API_ERROR_COMMENT_ILLEGAL  = "评论内容非法";	//评论内容非法
	public static final String API_ERROR_FAVORITE_REPEAT  = "重复收藏";	//重复收藏
	public static final String API_ERROR_INPUT_PARA = "URL中参数输入错误";
	public static final String API_ERROR_UPLOAD_FAILED  = "上传失败";	//上传失败
	public static final String API_ERROR_CHARGES_NOT_ENOUGH  = "微拍豆不足";	//微拍豆不足
	public static final String API_ERROR_CHARGES_NOT_SAME  = "输入的微拍豆与数据库中该视频所需微拍豆不符";	//输入的微拍豆与数据库中该视频所需微拍豆不符
	public static final String API_ERROR_VIDEO_REPEAT  = "视频重复";	//视频重复
	
	public static final String API_ERROR_DELATE_COUNT_BEYOND  = "举报次数已超，不能举报";	//举报次数已超，不能举报
	public static final String API_ERROR_DELATE_REPEAT  = "已经举报过，不能举报";	//已经举报过，不能举报
	public static final String API_ERROR_SEND_EMAIL = "发送邮件失败";
	public static final String API_ERROR_NEW_GROUP_NOT_EXIST = "目的分组不存在";
	public static final String API_ERROR_GROUP_HAS_USER = "该分组下有关注的人，不能删除";
	public static final String API_ERROR_LOCATION_REPEAT = "关注地点重复";
	public static final String API_ERROR_NO_LOCATION = "无此关注地点";
	public static final String API_ERROR_SESSION_INVALID = "Session无效";
	
	public static final String API_ERROR_GROUP_REPEAT = "分组重复";
	
	/**
	 * This constant and the next hold their own names as text rather than a Chinese message, and
	 * show has no case for either.
	 */
	public static final String API_ERROR_UPLOAD_FILE = "API_ERROR_UPLOAD_FILE";
	
	public static final String API_ERROR_DOWNLOAD_FILE = "API_ERROR_DOWNLOAD_FILE";
	
	
	
	/** Shows the text of a server error code as a toast; callers may be on a worker thread. */
	public static void show(final Context con ,final int errorNum)
	{
		// Stays null unless a case matches; the check after the switch relies on that.
		String msg = null;
		// Every case pairs a ConfigManage code with the constant of the same name here, so a new
		// message needs both a constant and a case. Case labels must be compile-time constants
		// with distinct values, so two codes sharing one number would not compile; case order does
		// not matter.
		switch (errorNum) {
		case ConfigManage.API_HAVE_SUBMITED: msg = API_HAVE_SUBMITED; break;
		case ConfigManage.API_ERROR_INPUT_PARA: msg = API_ERROR_INPUT_PARA; break;
		case ConfigManage.API_ERROR_DB_OPERATE: msg = API_ERROR_DB_OPERATE; break;
		case ConfigManage.API_ERROR_USER_PASSWORD: msg = API_ERROR_USER_PASSWORD; break;
		case ConfigManage.API_ERROR_USER_REPEAT: msg = API_ERROR_USER_REPEAT; break;
		case ConfigManage.API_ERROR_CHARGES_NOT_ENOUGH: msg = API_ERROR_CHARGES_NOT_ENOUGH; break;
		case ConfigManage.API_ERROR_CHARGES_NOT_SAME: msg = API_ERROR_CHARGES_NOT_SAME; break;
		case ConfigManage.API_ERROR_FAVORITE_REPEAT: msg = API_ERROR_FAVORITE_REPEAT; break;
		case ConfigManage.API_ERROR_COMMENT_NOAUTH: msg = API_ERROR_COMMENT_NOAUTH; break;
		case ConfigManage.API_ERROR_COMMENT_ILLEGAL: msg = API_ERROR_COMMENT_ILLEGAL; break;
		case ConfigManage.API_ERROR_LOCATION_REPEAT: msg = API_ERROR_LOCATION_REPEAT; break;
		case ConfigManage.API_ERROR_VIDEO_REPEAT: msg = API_ERROR_VIDEO_REPEAT; break;
		case ConfigManage.API_ERROR_UPLOAD_FAILED: msg = API_ERROR_UPLOAD_FAILED; break;
		case ConfigManage.API_ERROR_GROUP_REPEAT: msg = API_ERROR_GROUP_REPEAT; break;
		case ConfigManage.API_ERROR_APIINFO_NULL: msg = API_ERROR_APIINFO_NULL; break;
		case ConfigManage.API_ERROR_APIPARA_NUL: msg = API_ERROR_APIPARA_NUL; break;
		case ConfigManage.API_ERROR_NO_USER: msg = API_ERROR_NO_USER; break;
		case ConfigManage.API_ERROR_NO_VIDEO: msg = API_ERROR_NO_VIDEO; break;
		case ConfigManage.API_ERROR_NO_LOCATION: msg = API_ERROR_NO_LOCATION; break;
		case ConfigManage.API_ERROR_GROUP_HAS_USER: msg = API_ERROR_GROUP_HAS_USER; break;
		case ConfigManage.API_ERROR_DELATE_REPEAT: msg = API_ERROR_DELATE_REPEAT; break;
		case ConfigManage.API_ERROR_DELATE_COUNT_BEYOND: msg = API_ERROR_DELATE_COUNT_BEYOND; break;
		case ConfigManage.API_ERROR_USERNAME: msg = API_ERROR_USERNAME; break;
		case ConfigManage.API_ERROR_PASSWORD: msg = API_ERROR_PASSWORD; break;
		case ConfigManage.API_ERROR_SESSION_INVALID: msg = API_ERROR_SESSION_INVALID; break;
		case ConfigManage.API_ERROR_SESSION_OVERTIME: msg = API_ERROR_SESSION_OVERTIME; break;
		case ConfigManage.API_ERROR_SESSION_NO: msg = API_ERROR_SESSION_NO; break;
		case ConfigManage.API_ERROR_TOKEN_NULL: msg = API_ERROR_TOKEN_NULL; break;
		case ConfigManage.API_ERROR_TOKEN_INVALID: msg = API_ERROR_TOKEN_INVALID; break;
		case ConfigManage.API_ERROR_TOKEN_NOMATCH: msg = API_ERROR_TOKEN_NOMATCH; break;
		case ConfigManage.API_ERROR_REPEAT_LOGIN: msg = API_ERROR_REPEAT_LOGIN; break;
		case ConfigManage.API_ERROR_NO_LOGIN: msg = API_ERROR_NO_LOGIN; break;
		case ConfigManage.API_ERROR_NO_FUNCTION: msg = API_ERROR_NO_FUNCTION; break;
		case ConfigManage.API_ERROR_UESR_EXIST: msg = API_ERROR_UESR_EXIST; break;
		case ConfigManage.API_ERROR_PASSWORD_SHORT: msg = API_ERROR_PASSWORD_SHORT; break;
		case ConfigManage.API_ERROR_PASSWORD_DISACCORD: msg = API_ERROR_PASSWORD_DISACCORD; break;
		case ConfigManage.API_ERROR_NEW_GROUP_NOT_EXIST: msg = API_ERROR_NEW_GROUP_NOT_EXIST; break;
		case ConfigManage.API_ERROR_USER_EMAIL: msg = API_ERROR_USER_EMAIL; break;
		case ConfigManage.API_ERROR_SEND_EMAIL: msg = API_ERROR_SEND_EMAIL; break;
		}
		// An unknown code returns quietly without posting anything to the UI thread.
		if (msg == null) {
			return;
		}
		// Copied into a final local because the anonymous Runnable may only capture final
		// variables, and msg is reassigned in the switch.
		final String text = msg;
		// Posting to a Handler on the main Looper moves toast creation onto the UI thread, since
		// making a Toast on a worker thread with no Looper throws. show returns before the toast
		// appears.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The caller's Context is kept by the Runnable until the main thread runs it, so
				// it must stay usable for that short delay.
				Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}

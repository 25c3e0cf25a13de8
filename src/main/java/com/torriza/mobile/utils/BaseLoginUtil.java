/*
 * Persists login state in separate SharedPreferences files, each named by a string resource: user
 * profile, token, Sina token, pending server message and city. Each save writes through an editor
 * and commit. checkLogin needs both a stored account and a non-empty token, which live in
 * different files, so logging out means calling clearUser and clearToken. readNewMessage hands
 * back the stored message and then empties its file, so each message is read once.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torriza.mobile.R;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.model.User;

public class BaseLoginUtil {


	/**
	 * 保存登录验证数据
	 * 
	 * @param con
	 * @param user
	 */
	public static void saveUser(Context con, User user) {
		// Private mode keeps the file readable only by this app.
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_info), Context.MODE_PRIVATE);		
		// The keys here must match those in readUser exactly. commit writes to disk synchronously
		// before returning.
		sp.edit().putString("userAccount", user.userAccount)
				 .putString("userPassword", user.userPassword)
				 .putString("userType", user.userType)
				 .putString("authType", user.authType)
				 .putString("registTime", user.registTime)
				 .putString("portraitUrl", user.portraitUrl)
				 .putString("sex", user.sex)
				 .putString("nickName", user.nickName)
				 .putInt("followPeopleCount", user.followPeopleCount)
				 .putInt("followLocationCount", user.followLocationCount)
				 .putInt("followersCount", user.followersCount)
				 .putInt("uploadVideoCount", user.uploadVideoCount)
				 .putInt("favoriteVideoCount", user.favoriteVideoCount)
				 .putInt("commentVideoCount", user.commentVideoCount)
				 .putInt("playVideoCount", user.playVideoCount)
				 .putInt("downloadVideoCount", user.downloadVideoCount)
				 .putInt("userPoints", user.userPoints)
				 .putInt("userExperience", user.userExperience)
				 .putInt("degree", user.degree)
				 .putString("degreeName", user.degreeName)
				 .putInt("badgeCount", user.badgeCount)
				 .putString("largePortraitUrl", user.largePortraitUrl)
				 .putInt("modifyStatus", user.modifyStatus)
				 .commit();
	}

	/**
	 * 清空登录验证数据
	 * 
	 * @param con
	 */
	public static void clearUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_info), Context.MODE_PRIVATE);		
		// Clears only the profile file; the token lives in its own file and needs clearToken.
		sp.edit().clear().commit();
	}
	
	/**
	 * 保存Token
	 * 
	 * @param con
	 * @param token
	 */
	public static void saveToken(Context con, String token) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_token), Context.MODE_PRIVATE);		
		// Replaces any earlier token.
		sp.edit().putString("token", token).commit();
	}

	/**
	 * 读取登录验证数据
	 * 
	 * @param con
	 * @return
	 */
	public static User readUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_info), Context.MODE_PRIVATE);
		// A missing account, the null default, marks that no user is stored.
		String userAccount = sp.getString("userAccount", null);
		String userPassword = sp.getString("userPassword", null);
		String userType = sp.getString("userType", null);
		String authType = sp.getString("authType", null);
		String registTime = sp.getString("registTime", null);
		String portraitUrl = sp.getString("portraitUrl", null);
		String sex = sp.getString("sex", null);
		String nickName = sp.getString("nickName", null);
		// Counts never saved read back as 0.
		int followPeopleCount=sp.getInt("followPeopleCount", 0);
		int followLocationCount=sp.getInt("followLocationCount", 0);
		int followersCount=sp.getInt("followersCount", 0);
		int uploadVideoCount=sp.getInt("uploadVideoCount", 0);
		int favoriteVideoCount =sp.getInt("favoriteVideoCount", 0);
		int commentVideoCount=sp.getInt("commentVideoCount", 0);
		int playVideoCount=sp.getInt("playVideoCount", 0);
		int downloadVideoCount=sp.getInt("downloadVideoCount", 0);
		int userPoints=sp.getInt("userPoints", 0);
		int userExperience=sp.getInt("userExperience", 0);
		int degree=sp.getInt("degree", 0);
		String degreeName =sp.getString("degreeName", null);
		int badgeCount=sp.getInt("badgeCount", 0);
		String largePortraitUrl =sp.getString("largePortraitUrl", null);
		int modifyStatus=sp.getInt("modifyStatus", 0);
		
		// A null account gives null whatever else is stored. Saving a null userAccount removes
		// that key, since putString with null acts as remove, so readUser then returns null.
		return userAccount==null ? null : new User(userAccount, userPassword,userType,authType,registTime,portraitUrl,sex,nickName,followPeopleCount,
				followLocationCount,followersCount,uploadVideoCount,favoriteVideoCount,commentVideoCount,playVideoCount,downloadVideoCount,
				userPoints,userExperience,degree,degreeName,badgeCount,largePortraitUrl,modifyStatus);
	}

	/**
	 * 读取toKen
	 * 
	 * @param con
	 * @return
	 */
	public static String readToken(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_token),Context.MODE_PRIVATE);
		return sp.getString("token", null);
	}

	/**
	 * 清空token
	 * 
	 * @param con
	 */
	public static void clearToken(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_token), Context.MODE_PRIVATE);		
		sp.edit().clear().commit();
	}
	
	/**
	 * 检查是否登陆
	 * @param context
	 * @return
	 */
	public static boolean checkLogin(Context context){
		boolean loggedIn = false;
		User user = readUser(context);
		String token = readToken(context);
		// Both parts are required; for example, account "abc" with token "" gives false.
		if(user!=null && user.userAccount!=null && !"".equals(user.userAccount) && token!=null && !"".equals(token)){
			loggedIn = true;
		}
		
		return loggedIn;
	}

	/**
	 * 保存sinaToKen
	 * 
	 * @param con
	 * @param accessToken
	 * @param expires_in
	 */
	public static void saveSinaToken(Context con, String accessToken, String expires_in){
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_sinatoken), Context.MODE_PRIVATE);	
		// expires_in is stored, but readSinaToken returns only accessToken.
		sp.edit().putString("accessToken", accessToken).putString("expires_in", expires_in).commit();
	}

	/**
	 * 读取SinaToken
	 * 
	 * @param con
	 * @return
	 */
	public static String readSinaToken(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_sinatoken),Context.MODE_PRIVATE);
		// Null until saveSinaToken has stored a token.
		return sp.getString("accessToken", null);
	}

	
	/**
	 * 保存服务器newmessage
	 * 
	 * @param con
	 * @param message
	 */
	public static void saveNewMessage(Context con, OpenfireMessage message) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_message), Context.MODE_PRIVATE);		
		// No "state" key is written here, so readNewMessage reads null for state unless another
		// writer sets it.
		sp.edit().putInt("msgCount", message.msgCount)
				 .putString("type", message.type)
			     .putString("videoId", message.videoId)
				 .putString("videoDesc", message.videoDesc)
			     .putString("userAccount", message.userAccount)
				 .putString("nickName", message.nickName)
			     .putString("portraitUrl", message.portraitUrl)
				 .putString("content", message.content)
			     .putString("time", message.time)
				 .commit();
	}

	/**
	 * 读取服务器newmessage
	 * 
	 * @param con
	 * @return
	 */
	public static OpenfireMessage readNewMessage(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.user_message),Context.MODE_PRIVATE);
		
		// Defaults to 0 when no message is stored.
		int msgCount =   sp.getInt("msgCount", 0);
		String type =      sp.getString("type",null);
		String videoId =   sp.getString("videoId",null);
		String videoDesc = sp.getString("videoDesc",null);
		String userAccount=sp.getString("userAccount",null);
		String nickName    = sp.getString("nickName",null);
		
		String portraitUrl = sp.getString("portraitUrl",null);
		String content     = sp.getString("content",null);
		String time        = sp.getString("time",null);
		String state       = sp.getString("state",null);
		
		// Cleared after the values are copied to locals. A second call returns a message with null
		// fields and count 0, never null itself.
		sp.edit().clear().commit();	
		
		// The constructor takes msgCount last, an order unlike the save order.
		return new OpenfireMessage(type,videoId,videoDesc,userAccount,nickName,portraitUrl,content,time,state,msgCount);
	}
	
	
	public static void saveAddressCity(Context con, String address_city) {
		// Stored in the address file, apart from the user data, so clearUser leaves it in place.
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.address), Context.MODE_PRIVATE);		
		sp.edit().putString("address_city",address_city).commit();
	}
	
	public static String readAddressCity(Context con) {
		SharedPreferences sp = con.getSharedPreferences(con.getString(R.string.address), Context.MODE_PRIVATE);
		// Null until saveAddressCity has run.
		return sp.getString("address_city",null);
	}
	
	
}

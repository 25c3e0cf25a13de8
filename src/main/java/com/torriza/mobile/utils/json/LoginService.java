/*
 * Performs login, registration and a createSendLiker request through NetServer, each tagged with
 * ConfigManage.VERSION. login and register parse the same per-user fields from the "result" array
 * into User objects and return a map with "errno" and, on success, "token" and "result". login
 * accepts errno sent either as a JSON string or as a number, while register reads it with getInt.
 * createSendLiker returns the server's errno directly as an int.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginService {
	public static Map<String,Object> login(String UserAccount,String Password,String UserType,String AuthType,String NickName
			,String portrait,String Sex)throws Exception{
		
		Map<String, Object> userMap = new HashMap<String, Object>();
		List<User> user = new ArrayList<User>();
		NetServer server = new NetServer();
		String json = server.login(ConfigManage.VERSION, UserAccount, Password,UserType,AuthType,NickName,portrait,Sex);
		JSONObject jb = new JSONObject(json);
		int errno=0;
		// get returns whatever type the server sent: "0" is parsed to 0 and a plain 0 arrives as
		// an Integer; any other type, such as a boolean, reaches the else branch and throws a bare
		// Exception.
		Object obj = jb.get("errno");
		if (obj instanceof String) {
			errno = Integer.parseInt((String)obj);
			userMap.put("errno", errno);
		}else if(obj instanceof Integer){
			
			errno = (Integer)obj;
			userMap.put("errno", errno);
		}else{
			throw new Exception();
		}
		
		// User entries, token and "result" are added only on success.
		if(errno==0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			if(ja!=null){
				// Each array element becomes one User; an empty array still yields a success map
				// with an empty list.
				for(int i=0;i<ja.length();i++){
					JSONObject jbb = ja.getJSONObject(i);
					String user_type = jbb.getString("user_type");
					String regist_time = jbb.getString("regist_time");
					String portrait_url = jbb.getString("portrait_url");
					String sex = jbb.getString("sex");
					String nick_name = jbb.getString("nick_name");
					int follow_people_count =jbb.getInt("follow_people_count");
					int follow_location_count = jbb.getInt("follow_location_count");
					int followers_count = jbb.getInt("followers_count");
					int upload_video_count = jbb.getInt("upload_video_count");
					int favorite_video_count = jbb.getInt("favorite_video_count");
					int comment_video_count = jbb.getInt("comment_video_count");
					int play_video_count = jbb.getInt("play_video_count");
					int download_video_count = jbb.getInt("download_video_count");
					int user_points = jbb.getInt("user_points");
					int user_experience = jbb.getInt("user_experience");
					int degree = jbb.getInt("degree");
					String degree_name = jbb.getString("degree_name");
					int badge_count = jbb.getInt("badge_count");
					int modify_status=jbb.getInt("modify_status");
					// Three nulls and an empty string fill slots this response does not supply;
					// the values read above are passed positionally, so their order must match the
					// User constructor.
					user.add(new User(null, null, user_type,null, 
									  regist_time, portrait_url, sex,
									  nick_name, follow_people_count, follow_location_count, 
									  followers_count, upload_video_count, favorite_video_count, 
									  comment_video_count, play_video_count, download_video_count, 
									  user_points, user_experience, degree, degree_name, 
									  badge_count,"",modify_status));
				}
			}
			// A missing "Token" throws after the list is built, so no partial map is returned.
			String token = jb.getString("Token");
			userMap.put("token", token);
			userMap.put("result", user);
		}
		// For an error response the returned map carries only this "errno" entry.
		userMap.put("errno", errno);
		return userMap;
	}
	
	public static Map<String,Object> register(String UserAccount,String Password,String Portrait,
			String Nickname,String Sex)throws Exception{
		Map<String, Object> userMap = new HashMap<String, Object>();
		List<User> user = new ArrayList<User>();
		NetServer server = new NetServer();
		String json = server.register(ConfigManage.VERSION, UserAccount, Password,Portrait,Nickname,Sex);
		JSONObject jb = new JSONObject(json);
		// Unlike login, errno is read with getInt, and a value it cannot convert throws.
		int errno = jb.getInt("errno");
		if(errno==0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			if(ja!=null){
				for(int i=0;i<ja.length();i++){
					JSONObject jbb = ja.getJSONObject(i);
					String user_type = jbb.getString("user_type");
					String regist_time = jbb.getString("regist_time");
					String portrait_url = jbb.getString("portrait_url");
					String sex = jbb.getString("sex");
					String nick_name = jbb.getString("nick_name");
					int follow_people_count =jbb.getInt("follow_people_count");
					int follow_location_count = jbb.getInt("follow_location_count");
					int followers_count = jbb.getInt("followers_count");
					int upload_video_count = jbb.getInt("upload_video_count");
					int favorite_video_count = jbb.getInt("favorite_video_count");
					int comment_video_count = jbb.getInt("comment_video_count");
					int play_video_count = jbb.getInt("play_video_count");
					int download_video_count = jbb.getInt("download_video_count");
					int user_points = jbb.getInt("user_points");
					int user_experience = jbb.getInt("user_experience");
					int degree = jbb.getInt("degree");
					String degree_name = jbb.getString("degree_name");
					int badge_count = jbb.getInt("badge_count");
					int modify_status=jbb.getInt("modify_status");
					// Built exactly as in login, with the same null and empty-string placeholders.
					user.add(new User(null, null, user_type,null, 
									  regist_time, portrait_url, sex,
									  nick_name, follow_people_count, follow_location_count, 
									  followers_count, upload_video_count, favorite_video_count, 
									  comment_video_count, play_video_count, download_video_count, 
									  user_points, user_experience, degree, degree_name, 
									  badge_count,"",modify_status));
				}
			}
			String token = jb.getString("Token");
			userMap.put("token", token);
			userMap.put("result", user);
		}
		userMap.put("errno", errno);
		return userMap;
	}
	
	/**
	 * Only errno is read from the response; the caller interprets the returned code.
	 */
	public static int createSendLiker(String Email,String Token)throws Exception{
		NetServer server = new NetServer();
		String json = server.createSendLiker(ConfigManage.VERSION, Email, Token);
		JSONObject jb = new JSONObject(json);
		return jb.getInt("errno");
	}

}

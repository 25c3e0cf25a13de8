/*
 * Fetches account data: base profile, new-follower counts, badge pages and follower pages, and
 * marks followers as looked at. Each method calls NetServer with ConfigManage.VERSION, turns
 * "errno" into an Integer, stores it in the returned map, and parses "result" only when errno is
 * 0. The Context-taking methods read the saved token, and for the follower count also the account,
 * through BaseLoginUtil, so they depend on stored login data. On failure the map holds only
 * "errno".
 */
package com.torriza.mobile.utils.json;

import android.content.Context;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.FansInfo;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.model.UserInfoBadge;
import com.torriza.mobile.utils.BaseLoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBaseInfoService {
	public static Map<String,Object> getUserBaseInfo(String UserAccount)throws Exception{
		Map<String, Object> userInfo = new HashMap<String, Object>();
		List<UserBaseInfo> baseinfos = new ArrayList<UserBaseInfo>();
		NetServer server = new NetServer();
		String json = server.getUserBaseInfo(ConfigManage.VERSION, UserAccount);
		JSONObject jb = new JSONObject(json);
		Integer errno = 0;
		// errno may arrive as a string such as "0" or as a number; both become the Integer stored
		// below, and any other type throws.
		Object obj = jb.get("errno");
		if(obj instanceof String){
			errno = Integer.parseInt((String) obj);
			userInfo.put("errno", errno);
		}else if(obj instanceof Integer){
			errno = (Integer)obj;
			userInfo.put("errno", errno);
		}else{
			throw new Exception();
		}
		if(errno == 0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			for(int i=0;i<ja.length();i++){
				JSONObject jbb = ja.getJSONObject(i);
				String regist_time = jbb.getString("regist_time");
				String portrait_url = jbb.getString("portrait_url");
				String sex = jbb.getString("sex");
				String nick_name = jbb.getString("nick_name");
				int follow_people_count = jbb.getInt("follow_people_count");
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
				// The leading empty string fills a slot this response does not provide.
				baseinfos.add(new UserBaseInfo("", regist_time, portrait_url, sex, 
								nick_name, follow_people_count, follow_location_count, 
								followers_count, upload_video_count, favorite_video_count, 
								comment_video_count, play_video_count, download_video_count, 
								user_points, user_experience, degree, degree_name, badge_count));
			}
			// Only the first parsed profile is kept; an empty array stores null under "result", so
			// callers must check for it.
			userInfo.put("result", baseinfos.size() > 0?baseinfos.get(0):null);
		}
		return userInfo;
	}
	
	public static Map<String,Object> getNewFollowerCount(Context context)throws Exception{
		Map<String, Object> count = new HashMap<String, Object>();
		NetServer server = new NetServer();
		// The account and the token both come from BaseLoginUtil, not from parameters.
		String json = server.getNewFollowerCount(ConfigManage.VERSION, BaseLoginUtil.readUser(context).userAccount,BaseLoginUtil.readToken(context));
		JSONObject jb = new JSONObject(json);
		Integer errno = 0;
		// getString yields text, which Integer.parseInt converts; text that is not a number, such
		// as "ok", throws NumberFormatException.
		Object obj = jb.getString("errno");
		if(obj instanceof String){
			errno = Integer.parseInt((String) obj);
			count.put("errno", errno);
		}else if(obj instanceof Integer){
			errno = (Integer)obj;
			count.put("errno", errno);
		}else{
			throw new Exception();
		}
		
		if(errno == 0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			int successCount = 0;
			int totalCount = 0;
			for(int i=0;i<ja.length();i++){
				JSONObject jbb = ja.getJSONObject(i);
				// Each item overwrites both counts, so the last item wins:
				// [{count:2,count_total:5},{count:1,count_total:7}] yields 1 and 7. An empty array
				// leaves both at 0.
				successCount = jbb.getInt("count");
				totalCount = jbb.getInt("count_total");
			}	
			count.put("count", successCount);
			count.put("count_total", totalCount);
		}
		return count;
	}
	
	public static Map<String,Object> getBadgeList(String UserAccount
			, int PageItem, int StartPos, int PicWidth, int PicHeight)throws Exception{
		Map<String, Object> badgeMap = new HashMap<String, Object>();
		List<UserInfoBadge> userBadge = new ArrayList<UserInfoBadge>();
		NetServer server = new NetServer();
		String json = server.getBadgeList(ConfigManage.VERSION, UserAccount,PageItem, StartPos, PicWidth, PicHeight);
		JSONObject jb = new JSONObject(json);
		Integer errno = 0;
		// Read and converted the same way as in getNewFollowerCount.
		Object obj = jb.getString("errno");
		if(obj instanceof String){
			errno = Integer.parseInt((String) obj);
			badgeMap.put("errno", errno);
		}else if(obj instanceof Integer){
			errno = (Integer)obj;
			badgeMap.put("errno", errno);
		}else{
			throw new Exception();
		}
		if(errno == 0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			// An empty array skips the loop and stores an empty list under "result".
			if(ja.length()>0){
				for(int i=0;i<ja.length();i++){
					JSONObject jbb = ja.getJSONObject(i);
					int badgeType = jbb.getInt("badge_type");
					String badgeName = jbb.getString("badge_name");
					String badgeUrl = jbb.getString("badge_url");
					// Each badge keeps only its type, name and image URL.
					userBadge.add(new UserInfoBadge(badgeType,badgeName,badgeUrl));
				}
			}
			badgeMap.put("result", userBadge);
		}
		return badgeMap;
	}
	
	public static Map<String,Object> getFollowerList(Context context,String UserAccount,int PageItem,int StartPos)throws Exception{
		Map<String, Object> fansMap = new HashMap<String, Object>();
		List<FansInfo> fansList = new ArrayList<FansInfo>();
		NetServer server = new NetServer();
		// The listed account comes from the parameter, but the token always comes from the stored
		// login.
		String json = server.getFollowerList(ConfigManage.VERSION,UserAccount,PageItem,StartPos,BaseLoginUtil.readToken(context));
		JSONObject jb = new JSONObject(json);
		Integer errno = 0;
		Object obj = jb.getString("errno");
		if(obj instanceof String){
			errno = Integer.parseInt((String) obj);
			fansMap.put("errno", errno);
		}else if(obj instanceof Integer){
			errno = (Integer)obj;
			fansMap.put("errno", errno);
		}else{
			throw new Exception();
		}
		if(errno == 0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			// As with badges, an empty page yields an empty list, not a missing "result".
			if(ja.length()>0){
				for(int i=0;i<ja.length();i++){
					JSONObject jbb = ja.getJSONObject(i);
					String user_account = jbb.getString("user_account");
					String follow_account = jbb.getString("follow_account");
					String follow_time = jbb.getString("follow_time");
					String portrait_url = jbb.getString("portrait_url");
					String nick_name = jbb.getString("nick_name");
					fansList.add(new FansInfo(user_account,follow_account,follow_time,portrait_url,nick_name));
				}
			}
			fansMap.put("result", fansList);
		}
		return fansMap;
	}
	
	/**
	 * Only the errno code is returned; any other response content is ignored.
	 */
	public static Map<String,Object> setFollowersLooked(Context context,String userAccount,String followersName)throws Exception{
		Map<String, Object> fansMap = new HashMap<String, Object>();
		NetServer server = new NetServer();
		Integer errno = 0;
		String json = server.setFollowersLooked(ConfigManage.VERSION, userAccount, followersName, BaseLoginUtil.readToken(context));
		JSONObject jb = new JSONObject(json);
		Object obj = jb.getString("errno");
		if(obj instanceof String){
			errno = Integer.parseInt((String) obj);
			fansMap.put("errno", errno);
		}else if(obj instanceof Integer){
			errno = (Integer)obj;
			fansMap.put("errno", errno);
		}else{
			throw new Exception();
		}
		
		return fansMap;
	}

}

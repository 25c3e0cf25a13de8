/*
 * Three favorite and video calls on NetServer. Each returns a map with errno always set and, on
 * errno 0, the reply's Token under token. The two favorite calls also put an Integer count, read
 * from a different place in each reply.
 */
package com.torriza.mobile.utils.json;

import android.util.Log;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//充当packet包

public class  FavoriteVideoService {
	 public static Map<String, Object> addFavoriteVideo(String UserAccount,String VideoId,String Token) throws Exception{
		 Map<String, Object> favoriteMap = new HashMap<String, Object>();
		 NetServer ns = new NetServer();
		 String json = ns.addFavoriteVideo(ConfigManage.VERSION, UserAccount,VideoId,Token);
		 JSONObject obj = new JSONObject(json);
		 int errNo = obj.getInt("errno");
		 if(errNo == 0){
			 // Here result is itself an integer and is stored directly as count.
			 int favoriteCount = obj.getInt("result");
			 String token = obj.getString("Token");
			 favoriteMap.put("count",favoriteCount);
			 favoriteMap.put("token",token);
		 }
		 // Added after the success branch. On errno 0, a reply missing Token or result throws
		 // instead of returning a map with errno alone.
		 favoriteMap.put("errno",errNo);
		 
		 return favoriteMap;
	 }
	 public static Map<String, Object> checkFavoriteStatus(String UserAccount,String VideoId,String Token) throws Exception{
		 Map<String, Object> favoriteMap = new HashMap<String, Object>();
		 NetServer ns = new NetServer();
		 String json = ns.checkFavoriteStatus(ConfigManage.VERSION, UserAccount,VideoId,Token);
		 Log.i("i","checkFavoriteStatus>>>:"+json);
		 JSONObject obj = new JSONObject(json);
		 int errNo = obj.getInt("errno");
		 if(errNo == 0){
			 
			 String token = obj.getString("Token");
			 favoriteMap.put("token",token);
			 // Here result is an array read as text. Only its first element's count is used, and
			 // an empty array makes getJSONObject(0) throw.
			 JSONArray array = new JSONArray(obj.getString("result"));
			 JSONObject item = array.getJSONObject(0);
			 int count = item.getInt("count");
			 favoriteMap.put("count",count);
		 }
		 favoriteMap.put("errno",errNo);
		 
		 return favoriteMap;
	 }
	 /**
	  * Sends UserAccount, VideoId, Type, Remark and Token. It returns only errno and, on success,
	  * token; nothing else in the reply is read.
	  */
	 public static Map<String, Object> delateVideo(String UserAccount,String VideoId,String Type,String Remark,String Token) throws Exception{
		 Map<String, Object> delateVideoMap = new HashMap<String, Object>();
		 NetServer ns = new NetServer();
		 String json = ns.delateVideo(ConfigManage.VERSION, UserAccount,VideoId,Type,Remark,Token);
		 JSONObject obj = new JSONObject(json);
		 int errNo = obj.getInt("errno");
		 if(errNo == 0){
			 String token = obj.getString("Token");
			 delateVideoMap.put("token",token);
		 }
		 delateVideoMap.put("errno",errNo);
		 
		 return delateVideoMap;
	 }
	 
}

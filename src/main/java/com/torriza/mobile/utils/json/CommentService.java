/*
 * Wraps the comment calls of NetServer: each method sends its arguments with ConfigManage.VERSION,
 * parses the reply as JSON and returns a map. The map always holds "errno" as an Integer. Only
 * when errno is 0 do the list methods add "result", and getVidComList and commentVideo also add
 * the reply's "Token" under "token". Missing keys or malformed JSON surface as org.json
 * exceptions, not as map entries.
 */
package com.torriza.mobile.utils.json;

import android.util.Log;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.NewComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//充当packet包
public class CommentService {
	public static Map<String, Object> getVidComList(String VideoId,int PageItem,int StartPos) throws Exception{
		Map<String, Object> comMap = new HashMap<String, Object>();
		List<CommentList> comList = new ArrayList<CommentList>();
		NetServer ns = new NetServer();
		String json = ns.getVidComList(ConfigManage.VERSION,VideoId,PageItem,StartPos);
    	JSONObject obj = new JSONObject(json);
    	int errNo = obj.getInt("errno");
    
    	if(errNo == 0){
    		
    		// The result is read as text and parsed again as an array. An element missing any of
    		// the six keys makes getString throw, so no partial list is returned.
    		JSONArray array = new JSONArray(obj.getString("result"));
    		if(array != null){
    		    for(int i= 0;i < array.length();i++){
                	 JSONObject item = array.getJSONObject(i);
                	String videoId = item.getString("video_id");
                	String userAccount = item.getString("user_account");
                	String commentContent = item.getString("comment_content");
                	String commentTime = item.getString("comment_time");
                	String portraitUrl = item.getString("portrait_url");
                	String nickName = item.getString("nick_name");
                	// Comments from this call carry no reply data: the first-commenter account,
                	// first nickname and num slots are left null, unlike in getVideoComment.
                	comList.add(new CommentList(userAccount, null, commentContent, commentTime, portraitUrl, nickName, null, null));
                }
    		    comMap.put("result",comList);
    		}
    		// Read after the list, so a reply without Token fails the whole call even when the
    		// comments parsed.
    		String token = obj.getString("Token");
    		comMap.put("token",token);
    	}
    	// Written last and on every path. Callers should check it before reading result or token,
    	// which are absent when errno is non-zero.
    	comMap.put("errno",errNo);
		return comMap;
}
	/**
	 * Same request shape as getVidComList, but it parses eight fields per comment, including the
	 * first-commenter account, its nickname and num, and it puts no token in the map.
	 */
	public static Map<String, Object> getVideoComment(String VideoId,int PageItem,int StartPos) throws Exception{
		Map<String, Object> comMap = new HashMap<String, Object>();
		List<CommentList> comList = new ArrayList<CommentList>();
		NetServer ns = new NetServer();
		String json = ns.getVideoComment(ConfigManage.VERSION,VideoId,PageItem,StartPos);
		Log.i("i","getVideoComment>>:"+json);
    	JSONObject obj = new JSONObject(json);
    	int errNo = obj.getInt("errno");
    	if(errNo == 0){
    		
    		JSONArray array = new JSONArray(obj.getString("result"));
    		if(array != null){
    		    for(int i= 0;i < array.length();i++){
                	 JSONObject item = array.getJSONObject(i);
                	String userAccount = item.getString("user_account");
                	String userAccountFirst = item.getString("user_account_first");
                	String commentContent = item.getString("comment_content");
                	String commentTime = item.getString("comment_time");
                	String portraitUrl = item.getString("portrait_url");
                	String nickName = item.getString("nick_name");
                	String nickNameFirst = item.getString("nick_name_first");
                	String num = item.getString("num");
                	// num is kept as the string the server sent and is not converted to a number.
                	comList.add(new CommentList(userAccount, userAccountFirst, commentContent, commentTime, portraitUrl, nickName, nickNameFirst, num));
                }
    		    comMap.put("result",comList);
    		}
    		
    	}
    	comMap.put("errno",errNo);
		return comMap;
}
	/**
	 * Posts one comment and returns errno, plus the fresh Token when errno is 0; UserAccountList
	 * and Token go straight to NetServer.
	 */
	public static Map<String, Object> commentVideo(String UserAccount,String NickName,String VideoId,String CommentContent,String UserAccountList,String Token) throws Exception{
	Map<String, Object> comMap = new HashMap<String, Object>();
	NetServer ns = new NetServer();
	String json = ns.commentVideo(ConfigManage.VERSION,UserAccount,NickName,VideoId,CommentContent,UserAccountList,Token);
	Log.i("i","commentVideo>>>>>:"+json);
	JSONObject obj = new JSONObject(json);
	int errNo = obj.getInt("errno");
	if(errNo == 0){
		String token = obj.getString("Token");
		comMap.put("token",token);
	}
	comMap.put("errno",errNo);
	return comMap;
}
	public static Map<String, Object> getNewComments(String UserAccount,int PageItem,int StartPos,String Type,String Token) throws Exception{
		Map<String, Object> comMap = new HashMap<String, Object>();
		List<NewComment> newComments = new ArrayList<NewComment>();
		NetServer ns = new NetServer();
		String json = ns.getNewComments(ConfigManage.VERSION,UserAccount,PageItem,StartPos,Type,Token);
		Log.i("i","getNewComments>>:"+json);
    	JSONObject obj = new JSONObject(json);
    	int errNo = obj.getInt("errno");
    	if(errNo == 0){
    		// Unlike the list calls, result here is an object. key1 is an array whose first
    		// element carries the total count, and key2 is the array of comment entries.
    		JSONObject objResult = new JSONObject(obj.getString("result"));
    		JSONArray key1 = objResult.getJSONArray("key1");
    		// An empty key1 array makes getJSONObject(0) throw, so the call fails rather than
    		// reporting a zero count.
    		JSONObject item1 = key1.getJSONObject(0);
    		int count = item1.getInt("count");
    		comMap.put("count",count);
    		JSONArray key2 = objResult.getJSONArray("key2");
		    for(int i= 0;i < key2.length();i++){
		    	JSONObject item = key2.getJSONObject(i);
            	String videoId = item.getString("video_id");
            	String uploaderAccount = item.getString("uploader_account");
            	String userAccount = item.getString("user_account");
            	String nickName = item.getString("nick_name");
            	String nickNameFirst = item.getString("nick_name_first");
            	String portraitUrl = item.getString("portrait_url");
            	String commentContent = item.getString("comment_content");
            	String commentTime = item.getString("comment_time");
            	String hasLooked = item.getString("has_looked");
            	newComments.add(new NewComment(videoId, uploaderAccount, userAccount, nickName, nickNameFirst, portraitUrl, commentContent, commentTime, hasLooked));
            }
		    // On success the map holds count, result and errno, but no token.
		    comMap.put("result",newComments);
    		
    	}
    	comMap.put("errno",errNo);
		return comMap;
}

	/**
	 * Sends a reply to a comment and returns only errno; nothing else in the reply is read.
	 */
	public static Map<String, Object> replayComment(String UserAccount,String NickName,String UserAccountFirst,String UserAccountList,String VideoId,String CommentContent,String CommentTime,String Token) throws Exception{
	Map<String, Object> comMap = new HashMap<String, Object>();
	NetServer ns = new NetServer();
	String json = ns.replayComment(ConfigManage.VERSION,UserAccount,NickName,UserAccountFirst,UserAccountList,VideoId,CommentContent,CommentTime,Token);
	Log.i("i","replayComment>>:"+json);
	JSONObject obj = new JSONObject(json);
	int errNo = obj.getInt("errno");
	comMap.put("errno",errNo);
	return comMap;
}
}

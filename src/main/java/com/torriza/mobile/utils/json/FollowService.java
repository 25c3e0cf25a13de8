/*
 * Wraps follow-related NetServer calls for groups, followed people and followed locations, each
 * returning a map keyed errno, result and sometimes token. Most methods read errno as a string and
 * convert it with Integer.parseInt, so a value that is not a decimal integer throws
 * NumberFormatException; getFollowsLocationList uses getInt instead. addFollowPeople,
 * delFollowPeople and checkFollowPeopleStatus take the token from
 * BaseLoginUtil.readToken(context).
 */
package com.torriza.mobile.utils.json;

import android.content.Context;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.FollowPeopleInfo;
import com.torriza.mobile.model.LocationList;
import com.torriza.mobile.model.Place;
import com.torriza.mobile.utils.BaseLoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//充当packet包
public class FollowService {
	/**
	 * When errno is 0, returns the follow group names as a list of strings under result, together
	 * with token.
	 */
	public static Map<String, Object> getFollowGroupList(String UserAccount,int PageItem,int StartPos,String Token) throws Exception{
		Map<String, Object> groupMap = new HashMap<String, Object>();
		List<String> groups = new ArrayList<String>();
		NetServer ns = new NetServer();
		String json = ns.getFollowGroupList(ConfigManage.VERSION,UserAccount,PageItem,StartPos,Token);
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			// Stored as an Integer before the body is read, so errno is in the map on both success
			// and failure.
			groupMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			groupMap.put("errno",errno);
		}else{
			throw new Exception();
		}
    	
    	if(errNo ==0)
    	{
    		
    		// The result is read as text and parsed as an array; each element contributes its
    		// follow_group_name, in reply order.
    		JSONArray array = new JSONArray(obj.getString("result"));
    	    for(int i= 0;i < array.length();i++){
    	    	JSONObject item = array.getJSONObject(i);
    	    	String groupName = item.getString("follow_group_name");
    	    	groups.add(groupName);
    	    }
    	    // Token is read after the list, so on errno 0 a reply without it throws and no map is
    	    // returned.
    	    String token = obj.getString("Token");
    	    groupMap.put("result",groups);
    		groupMap.put("token",token);
    	}
    	
		
		return groupMap;
	}
	public static Map<String, Object> getFollowPeopleList(Context context,String UserAccount,int PageItem,int StartPos) throws Exception{
		Map<String, Object> followPeopleMap = new HashMap<String, Object>();
		List<FollowPeopleInfo> followPeoples = new ArrayList<FollowPeopleInfo>();
		NetServer ns = new NetServer();
		// The fixed value "all" is sent as the fourth NetServer argument, ahead of the paging
		// values.
		String json = ns.getFollowPeopleList(ConfigManage.VERSION,UserAccount,"all",PageItem,StartPos);
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			followPeopleMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			followPeopleMap.put("errno",errno);
		}else{
			throw new Exception();
		}
    	
    	if(errNo ==0)
    	{
    		
    		JSONArray array = new JSONArray(obj.getString("result"));
    	    for(int i= 0;i < array.length();i++){
    	    	JSONObject item = array.getJSONObject(i);
    	    	String userAccount = item.getString("user_account");
    	    	String followAccount = item.getString("follow_account");
    	    	String followTime = item.getString("follow_time");
    	    	String portraitUrl = item.getString("portrait_url");
    	    	String nickName = item.getString("nick_name");
    	    	String followGroupName = item.getString("follow_group_name");
    	    	// The four counts are read with getInt and stored as ints in FollowPeopleInfo,
    	    	// while the other six fields stay strings.
    	    	int playVideoCount = item.getInt("play_video_count");
    	    	int downloadVideoCount = item.getInt("download_video_count");
    	    	int favoriteVideoCount = item.getInt("favorite_video_count");
    	    	int uploadVideoCount = item.getInt("upload_video_count");
                	
    	    	followPeoples.add(new FollowPeopleInfo(userAccount, followAccount, followTime,portraitUrl, nickName, followGroupName, playVideoCount,downloadVideoCount, favoriteVideoCount, uploadVideoCount));
                }
    	    // On success result holds the list and no token is added; on error the map holds errno
    	    // alone.
    	    followPeopleMap.put("result",followPeoples);
    	}
    	
		
		return followPeopleMap;
}	
	
	public static Map<String, Object> getFollowLocationList(String UserAccount,int PageItem,int StartPos) throws Exception{
		Map<String, Object> locationMap = new HashMap<String, Object>();
		List<LocationList> locations = new ArrayList<LocationList>();
		NetServer ns = new NetServer();
		// Passes null as the token, unlike getFollowsLocationList, which calls the same NetServer
		// method with its Token argument.
		String json = ns.getFollowLocationList(ConfigManage.VERSION,UserAccount,PageItem,StartPos,null);
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			locationMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			locationMap.put("errno",errno);
		}else{
			throw new Exception();
		}
    	if(errNo ==0)
    	{
    		JSONArray array = new JSONArray(obj.getString("result"));
    	    for(int i= 0;i < array.length();i++){
    	    	JSONObject item = array.getJSONObject(i);
                	String follow_location_name = item.getString("follow_location_name");
                	String follow_location_longitude = item.getString("follow_location_longitude");
                	String follow_location_latitude = item.getString("follow_location_latitude");
                	
                	// Coordinates stay strings in LocationList; getFollowsLocationList converts
                	// the same fields to floats.
                	locations.add(new LocationList(follow_location_name, follow_location_longitude, follow_location_latitude));
                }
    	    locationMap.put("result",locations);
    	}
		
		return locationMap;
}	
	
	/**
	 * Same request as getFollowLocationList, but with a caller-supplied token. It returns Place
	 * objects under result and the reply's Token under token.
	 */
	public static Map<String, Object> getFollowsLocationList(String UserAccount,int PageItem,int StartPos,String Token) throws Exception{
		Map<String, Object> placeMap = new HashMap<String, Object>();
		List<Place> places = new ArrayList<Place>();
		NetServer ns = new NetServer();
		String json = ns.getFollowLocationList(ConfigManage.VERSION,UserAccount,PageItem,StartPos,Token);
    	JSONObject obj = new JSONObject(json);
    	// errno is read with getInt here, rather than parsed from a string as in the rest of this
    	// class.
    	int errNo = obj.getInt("errno");
    	if(errNo == 0){
    		JSONArray array = new JSONArray(obj.getString("result"));
    		for(int i= 0;i < array.length();i++){
             	 JSONObject item = array.getJSONObject(i);
             	String groupName = item.getString("follow_location_name");
             	String longitude = item.getString("follow_location_longitude");
             	String latitude = item.getString("follow_location_latitude");
             	
             	// Longitude is passed before latitude. Float.valueOf throws NumberFormatException
             	// for text that is not a number, such as an empty coordinate, which aborts the
             	// whole list.
             	places.add(new Place(groupName, Float.valueOf(longitude), Float.valueOf(latitude)));
             }
    		String token = obj.getString("Token");
    		placeMap.put("result",places);
    		placeMap.put("token",token);
    	
    	}
    	// Added last, after the success branch, so it is present whether or not the list was
    	// built.
    	placeMap.put("errno",errNo);
		return placeMap;
	}
	
	public static Map<String, Object> addFollowPeople(Context context,String UserAccount,String FollowPeopleName,String GroupName) throws Exception{
		Map<String, Object> addFollowMap = new HashMap<String, Object>();
		NetServer ns = new NetServer();
		// The token comes from BaseLoginUtil.readToken(context) rather than from a parameter.
		String json = ns.addFollowPeople(ConfigManage.VERSION,UserAccount,FollowPeopleName,GroupName,BaseLoginUtil.readToken(context));
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			addFollowMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			addFollowMap.put("errno",errno);
		}else{
			throw new Exception();
		}
		
		
		// Only errno is returned; the rest of the reply is not read.
		return addFollowMap;
	}
	/**
	 * Mirror of addFollowPeople without a group name: it uses the same token source, and the map
	 * carries errno only.
	 */
	public static Map<String, Object> delFollowPeople(Context context,String UserAccount,String FollowPeopleName) throws Exception{
		Map<String, Object> delFollowMap = new HashMap<String, Object>();
		NetServer ns = new NetServer();
		String json = ns.delFollowPeople(ConfigManage.VERSION,UserAccount,FollowPeopleName,BaseLoginUtil.readToken(context));
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			delFollowMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			delFollowMap.put("errno",errno);
		}else{
			throw new Exception();
		}
		
		
		return delFollowMap;
	}
	
	public static Map<String, Object> checkFollowPeopleStatus(Context context,String UserAccount,String FollowPeopleName) throws Exception{
		Map<String, Object> followStatusMap = new HashMap<String, Object>();
		List<Integer> list = new ArrayList<Integer>();
		NetServer ns = new NetServer();
		String json = ns.checkFollowPeopleStatus(ConfigManage.VERSION,UserAccount,FollowPeopleName,BaseLoginUtil.readToken(context));
    	JSONObject obj = new JSONObject(json);
    	Integer errNo = 0;
    	String errno = obj.getString("errno");
		if(errno instanceof String)
		{
			errNo = Integer.parseInt(errno);
			followStatusMap.put("errno",errNo);
			
		}else if((Object) errno instanceof Integer){
			
			errNo = (Integer) (Object) errno;
			followStatusMap.put("errno",errno);
		}else{
			throw new Exception();
		}
		
		if(errNo == 0)
    	{
    		JSONArray array = new JSONArray(obj.getString("result"));
    	    for(int i= 0;i < array.length();i++){
    	    	JSONObject item = array.getJSONObject(i);
    	    	// Each element's count is collected, but only the first is put under result, as an
    	    	// Integer.
    	    	int followStatus = item.getInt("count");
    	    	list.add(followStatus);
    	    }
    	    
    	    // An empty result array leaves the list empty, so list.get(0) throws
    	    // IndexOutOfBoundsException instead of returning a status.
    	    followStatusMap.put("result",list.get(0));
    	}
		
		return followStatusMap;
	}

}

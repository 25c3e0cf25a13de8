/*
 * Wraps three group-related NetServer calls, each sent with ConfigManage.VERSION, and parses the
 * returned JSON text into a new HashMap. Every map gets an "errno" entry, and "token" (plus
 * "result" for the follow list) is added only when the server reports success. addGroup stores
 * errno as the raw String, while the other two store an int, so a caller comparing the value must
 * use the matching type for each method. A malformed response or a missing key surfaces as a
 * thrown exception, not as an error map.
 */
package com.torriza.mobile.utils.json;

import android.util.Log;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.PeopleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupService {
	public static Map<String,Object> addGroup(String UserAccount, String GroupName,String Token)throws Exception{
		Map<String, Object> groupMap = new HashMap<String, Object>();
		NetServer server = new NetServer();
		String json = server.addGroup(ConfigManage.VERSION, UserAccount, GroupName, Token);
		JSONObject jb = new JSONObject(json);
		String errno = jb.getString("errno");
		// Success is only the text "0"; for example, an errno of "3" gives a map holding just
		// {"errno":"3"} with no token.
		if("0".equals(errno)){
			String token = jb.getString("Token");
			groupMap.put("token",token);
		}
		groupMap.put("errno", errno);
		return groupMap;
	}
	
	public static Map<String,Object> getFollowPeopleList(String UserAccount, String GroupName,int PageItem,int StartPos)throws Exception{
		Map<String, Object> followPeopleMap = new HashMap<String, Object>();
		List<PeopleList> followPeoples = new ArrayList<PeopleList>();
		NetServer server = new NetServer();
		String json = server.getFollowPeopleList(ConfigManage.VERSION, UserAccount, GroupName,PageItem, StartPos);
		// The regex blanks any "Token" value before logging, so {"Token":"abc"} is logged as
		// {"Token":""}; the unaltered json string is still the one parsed below.
		Log.i("i","getFollowPeopleList>>:"+json.replaceAll("\"Token\"\\s*:\\s*\"[^\"]*\"", "\"Token\":\"\""));
		JSONObject jb = new JSONObject(json);
		int errno = jb.getInt("errno");
		if(errno == 0){
			// "result" is fetched as text and parsed into an array, and every listed key must
			// exist on each item or getString/getInt throws.
			JSONArray ja = new JSONArray(jb.getString("result"));
			for(int i=0;i<ja.length();i++){
				JSONObject jbb = ja.getJSONObject(i);
				String user_account = jbb.getString("user_account");
				String follow_account = jbb.getString("follow_account");
				String follow_time =jbb.getString("follow_time");
				String portrait_url = jbb.getString("portrait_url");
				String nick_name = jbb.getString("nick_name");
				String follow_group_name = jbb.getString("follow_group_name");
				int play_video_count = jbb.getInt("play_video_count");
				int download_video_count = jbb.getInt("download_video_count");
				int favorite_video_count = jbb.getInt("favorite_video_count");
				int upload_video_count = jbb.getInt("upload_video_count");
				// The fourth PeopleList argument is always null here; the rest follow the
				// constructor's positional order.
				followPeoples.add(new PeopleList(user_account, follow_account,
						follow_time, null, portrait_url, nick_name,
						follow_group_name, play_video_count, download_video_count,
						favorite_video_count, upload_video_count));
			}
			// The token is read only after every item parsed, so one bad item throws before any
			// token is stored.
			String token = jb.getString("Token");
			followPeopleMap.put("token", token);
			followPeopleMap.put("result", followPeoples);
		}
		followPeopleMap.put("errno", errno);
		return followPeopleMap;
	}
	
	public static Map<String,Object> changeFollowGroup(String UserAccount, String GroupSrcId, String GroupSrcName, String GroupDstId
			, String GroupDstName, String FollowName,String Token)throws Exception{
		Map<String, Object> groupListMap = new HashMap<String, Object>();
		Log.i("i","GroupSrcName>>:"+GroupSrcName+"   GroupDstName>>:"+GroupDstName);
		NetServer server = new NetServer();
		String json = server.changeFollowGroup(ConfigManage.VERSION, UserAccount, GroupSrcId, GroupSrcName, GroupDstId, GroupDstName, FollowName,Token);
		JSONObject jb = new JSONObject(json);
		int errno = jb.getInt("errno");
		// On a non-zero errno the map holds only "errno".
		if(errno == 0){
			String token = jb.getString("Token");
			groupListMap.put("token", token);
		}
		groupListMap.put("errno", errno);
		return groupListMap;
	}
}

/*
 * Turns one JSON message string into an OpenfireMessage by reading eight string fields; any
 * missing key throws JSONException. The last constructor argument is always "0", whatever the
 * input.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.model.OpenfireMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
	
	public static OpenfireMessage parseMessage(String json)throws JSONException{

		JSONObject jb= new JSONObject(json);
		String type = jb.getString("type");
		String videoId = jb.getString("videoId");
		String videoDesc = jb.getString("videoDesc");
		String userAccount = jb.getString("userAccount");
		String nickName = jb.getString("nickName");
		String portraitUrl = jb.getString("portrait");
		String content = jb.getString("content");
		String time = jb.getString("time");
		
		return new OpenfireMessage(type,videoId, videoDesc,userAccount,nickName, portraitUrl, content, time,"0");
	} 
}

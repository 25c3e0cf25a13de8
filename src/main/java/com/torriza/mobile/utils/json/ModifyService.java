/*
 * Sends edit and delete requests for passwords, profile data, video titles, comments and videos,
 * plus feedback. Every method stores the server's errno in one static field shared by all of them.
 * The void methods report their outcome only through getErrNo, so it must be read after the call,
 * and it reflects whichever request stored a value last. The boolean methods also return errno ==
 * 0 directly.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.jkutils.Log;

import org.json.JSONObject;

public class ModifyService {
	public static final String TAG = Log.makeTag(ModifyService.class);
	/**
	 * Starts at 1, so getErrNo before any request reports a non-zero value.
	 */
	private static Integer errNo=1;

	public static void modifyPassword(String userAccount, String passwordNew,String passwordOld,String token)throws Exception{
		NetServer server = new NetServer();
		String json = server.modifyPassword(ConfigManage.VERSION, userAccount, passwordNew, passwordOld,token);
		JSONObject jb = new JSONObject(json);
		errNo = jb.getInt("errno");
	}
	
	public static String modifyUserBaseInfo(String userAccount, String sex,String nickName,String portrait,String token)throws Exception{
		NetServer server = new NetServer();
		String json = server.modifyUserBaseInfo(ConfigManage.VERSION, userAccount, sex, nickName,portrait,token);
		JSONObject jb = new JSONObject(json);
		String strJson = "";
		errNo = jb.getInt("errno");
		// On success "result" is JSON text whose portrait_url is returned; on failure the empty
		// string is returned and the code stays readable through getErrNo.
		if(errNo==0){
			strJson = new JSONObject(jb.getString("result")).getString("portrait_url");
		}
		return strJson;
	}

	
	public static boolean modifyVideoTitle(VideoList video,String userAccount,String token)throws Exception{
		NetServer server = new NetServer();
		String json = server.modifyVideoTitle(ConfigManage.VERSION, userAccount, video.videoId, video.videoDesc,token);
		JSONObject jb = new JSONObject(json);
		errNo = jb.getInt("errno");
		return errNo==0?true:false;
	}
	
	public static boolean deleteComment(CommentList comment,String userAccount,String ownerAccount,String token,String videoId)throws Exception{
		NetServer server = new NetServer();
		// comment.num identifies the comment and comment.userAccount its author; the arguments are
		// passed positionally to NetServer.deleteComment.
		String json = server.deleteComment(ConfigManage.VERSION, comment.num,userAccount,videoId,ownerAccount,comment.userAccount,token);
		JSONObject jb = new JSONObject(json);
		errNo = jb.getInt("errno");
		return errNo==0?true:false;
	}
	
	public static boolean deleteVideo(UserInfoVideo video,String userAccount,String token)throws Exception{
		NetServer server = new NetServer();
		// The video is identified by its video_id together with its uploader_account.
		String json = server.deleteVideo(ConfigManage.VERSION, userAccount, video.video_id, video.uploader_account,token);
		JSONObject jb = new JSONObject(json);
		errNo = jb.getInt("errno");
		return errNo==0?true:false;
	}
	
	public static Integer getErrNo() {
		return errNo;
	}
	
	public static void feedback(String userAccount,String nickName,String content,String token)throws Exception{
		NetServer server = new NetServer();
		String json = server.feedback(ConfigManage.VERSION, userAccount, nickName, content,token);
		JSONObject jb = new JSONObject(json);
		errNo = jb.getInt("errno");
	}
}

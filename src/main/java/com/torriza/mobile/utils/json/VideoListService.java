/*
 * Turns video-list replies from NetServer into lists of model objects. Each public method creates
 * a new NetServer, sends ConfigManage.VERSION with its own query arguments, and parses the reply
 * text as a JSONObject. Only when errno is 0 does it turn each element of the "result" array into
 * a VideoList or UserInfoVideo, appended in reply order. A non-zero errno leaves a map that holds
 * errno alone. No state is kept between calls, so the methods can be called in any order.
 */
package com.torriza.mobile.utils.json;

import android.content.Context;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static wrappers that call NetServer with protocol string ConfigManage.VERSION, parse the JSON reply and return
 * a map keyed "errno", "result" and, for some calls, "token". Any missing or mistyped field throws
 * JSONException out of the method, so one bad item fails the whole page.
 */
public class VideoListService {
	 //获取热门视频列表接口（不带登录）
	 public static Map<String, Object> getPopularVideo (int PageItem,int StartPos)throws Exception{
		 // Filled with "result" and "token" only when errno is 0; "errno" is added last on every
		 // path that returns normally.
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<VideoList> videos = new ArrayList<VideoList>();
		 NetServer netServer = new NetServer();
		 // PageItem and StartPos are passed through unchanged, so the caller and the server do all
		 // paging arithmetic.
		 String jsonData = netServer.getPopularVideo(ConfigManage.VERSION, PageItem, StartPos);
		 JSONObject jsonObj = new JSONObject(jsonData);
			// getInt throws if errno is absent or can't be read as an int, so a malformed reply
			// never yields a map.
			int errNo = jsonObj.getInt("errno");
			if ( errNo== 0) {
				// Reading result as a string and then re-parsing it accepts either a JSON array or
				// a string holding array text; any other value throws.
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				// Items are appended in reply order, so list index i matches array index i; an
				// empty array gives an empty list, not a missing key.
				for(int i=0;i<result.length();i++){
					JSONObject item = result.getJSONObject(i);
					String video_id = item.getString("video_id");
					String uploader_account = item.getString("uploader_account");
					String portrait_url = item.getString("portrait_url");
					String nick_name = item.getString("nick_name");
					String video_name = item.getString("video_name");
					String shot_time = item.getString("shot_time");
					String shot_address = item.getString("shot_address");
					String upload_time = item.getString("upload_time");
					// The counters and orientation use getInt, which accepts numbers or numeric
					// strings but throws on anything else, aborting the whole page.
					int charges = item.getInt("charges");
					int duration_time = item.getInt("duration_time");
					int play_count = item.getInt("play_count");
					int favorite_count = item.getInt("favorite_count");
					int download_count = item.getInt("download_count");
					int comment_count = item.getInt("comment_count");
					// Coordinates stay as the raw strings from the reply here, unlike the
					// UserInfoVideo methods below, which read them with getDouble.
					String longitude = item.getString("longitude");
					String latitude = item.getString("latitude");
					String video_desc = item.getString("video_desc");
					String first_frame_url = item.getString("first_frame_url");
					String video_url = item.getString("video_url");
					int orientation = item.getInt("orientation");
					String resolution = item.getString("resolution");
					// The two empty strings fill the slots where getVideoBaseInfo passes
					// delate_status and comment_access, which this reply path does not read.
					videos.add(new VideoList(video_id,uploader_account, portrait_url,
							nick_name, video_name,shot_time, shot_address,upload_time, charges,
							duration_time, play_count, favorite_count, download_count,
							comment_count, longitude, latitude, video_desc, first_frame_url,
							video_url,"","", orientation,resolution,0));
				}
				videoMap.put("result", videos);
				// The reply key is "Token" but the map key is lowercase "token"; a missing Token
				// throws even though result was already stored, so the partly filled map is lost.
				String token = jsonObj.getString("Token");
				videoMap.put("token", token);
			}
			videoMap.put("errno", errNo);
			return videoMap;
	}
	 
	 //获取最新视频列表接口（不带登录）
	 public static Map<String, Object> getLatestVideo (int PageItem,int StartPos)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<VideoList> videos = new ArrayList<VideoList>();
		 NetServer netServer = new NetServer();
		 // Parsing below is the same as in getPopularVideo; only the NetServer call differs.
		 String jsonData = netServer.getLatestVideo(ConfigManage.VERSION, PageItem, StartPos);
		 JSONObject jsonObj = new JSONObject(jsonData);
			int errNo = jsonObj.getInt("errno");
			if ( errNo== 0) {
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				for(int i=0;i<result.length();i++){
					JSONObject item = result.getJSONObject(i);
					String video_id = item.getString("video_id");
					String uploader_account = item.getString("uploader_account");
					String portrait_url = item.getString("portrait_url");
					String nick_name = item.getString("nick_name");
					String video_name = item.getString("video_name");
					String shot_time = item.getString("shot_time");
					String shot_address = item.getString("shot_address");
					String upload_time = item.getString("upload_time");
					int charges = item.getInt("charges");
					int duration_time = item.getInt("duration_time");
					int play_count = item.getInt("play_count");
					int favorite_count = item.getInt("favorite_count");
					int download_count = item.getInt("download_count");
					int comment_count = item.getInt("comment_count");
					String longitude = item.getString("longitude");
					String latitude = item.getString("latitude");
					String video_desc = item.getString("video_desc");
					String first_frame_url = item.getString("first_frame_url");
					String video_url = item.getString("video_url");
					int orientation = item.getInt("orientation");
					String resolution = item.getString("resolution");
					videos.add(new VideoList(video_id,uploader_account, portrait_url,
							nick_name, video_name,shot_time, shot_address,upload_time, charges,
							duration_time, play_count, favorite_count, download_count,
							comment_count, longitude, latitude, video_desc, first_frame_url,
							video_url,"","", orientation,resolution,0));
				}
				// Token is read before result is stored here; the order does not change the
				// outcome, since any JSONException discards the whole map.
				String token = jsonObj.getString("Token");
				videoMap.put("result", videos);
				videoMap.put("token", token);
			}
			videoMap.put("errno", errNo);
			return videoMap;
	}
	 
	 //关注人的视频列表接口(需登录)
	 public static Map<String, Object> getFollowPoepleVideo (String UserAccount, String GroupName,
			 int PageItem,int StartPos,String Token)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<VideoList> videos = new ArrayList<VideoList>();
		 NetServer netServer = new NetServer();
		 // The caller's Token goes out with the request, and the Token in the reply comes back
		 // separately under "token".
		 String jsonData = netServer.getFollowPoepleVideo( ConfigManage.VERSION, UserAccount, GroupName, 
				 PageItem, StartPos, Token);
		 JSONObject jsonObj = new JSONObject(jsonData);
			int errNo = jsonObj.getInt("errno");
			if ( errNo== 0) {
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				// The length check only skips the loop; an empty array still yields an empty
				// "result" list below.
				if(result.length()>0){
					for(int i=0;i<result.length();i++){
						JSONObject item = result.getJSONObject(i);
						String video_id = item.getString("video_id");
						String uploader_account = item.getString("uploader_account");
						String portrait_url = item.getString("portrait_url");
						String nick_name = item.getString("nick_name");
						String video_name = item.getString("video_name");
						String shot_time = item.getString("shot_time");
						String shot_address = item.getString("shot_address");
						String upload_time = item.getString("upload_time");
						int charges = item.getInt("charges");
						int duration_time = item.getInt("duration_time");
						int play_count = item.getInt("play_count");
						int favorite_count = item.getInt("favorite_count");
						int download_count = item.getInt("download_count");
						int comment_count = item.getInt("comment_count");
						String longitude = item.getString("longitude");
						String latitude = item.getString("latitude");
						String video_desc = item.getString("video_desc");
						String first_frame_url = item.getString("first_frame_url");
						String video_url = item.getString("video_url");
						int orientation = item.getInt("orientation");
						String resolution = item.getString("resolution");
						videos.add(new VideoList(video_id,uploader_account, portrait_url,
								nick_name, video_name,shot_time, shot_address,upload_time, charges,
								duration_time, play_count, favorite_count, download_count,
								comment_count, longitude, latitude, video_desc, first_frame_url,
								video_url,"","", orientation,resolution,0));
					}
				}
				// Token is read even when the list is empty, so a reply with zero items must still
				// carry Token or the call throws.
				String token = jsonObj.getString("Token");
				
				videoMap.put("result", videos);
				videoMap.put("token", token);
				
			}
			videoMap.put("errno", errNo);
			return videoMap;
	}
	 //获得周边视频列表（半径1000）
	 public static Map<String, Object> getLocVideoListRadius (float Longitede, float Latitude,
			 int PageItem, int StartPos,String Token)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<VideoList> videos = new ArrayList<VideoList>();
		 NetServer netServer = new NetServer();
		 // ConfigManage.RADIUS is always sent as the radius, so callers choose only the centre
		 // point (Longitede, Latitude) and the page.
		 String jsonData = netServer.getLocVideoListRadius( ConfigManage.VERSION, Longitede, Latitude, 
				 ConfigManage.RADIUS, PageItem, StartPos, Token);
		 JSONObject jsonObj = new JSONObject(jsonData);
			int errNo = jsonObj.getInt("errno");
			if ( errNo== 0) {
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				for(int i=0;i<result.length();i++){
					JSONObject item = result.getJSONObject(i);
					String video_id = item.getString("video_id");
					String uploader_account = item.getString("uploader_account");
					String portrait_url = item.getString("portrait_url");
					String nick_name = item.getString("nick_name");
					String video_name = item.getString("video_name");
					String shot_time = item.getString("shot_time");
					String shot_address = item.getString("shot_address");
					String upload_time = item.getString("upload_time");
					int charges = item.getInt("charges");
					int duration_time = item.getInt("duration_time");
					int play_count = item.getInt("play_count");
					int favorite_count = item.getInt("favorite_count");
					int download_count = item.getInt("download_count");
					int comment_count = item.getInt("comment_count");
					String longitude = item.getString("longitude");
					String latitude = item.getString("latitude");
					String video_desc = item.getString("video_desc");
					String first_frame_url = item.getString("first_frame_url");
					String video_url = item.getString("video_url");
					int orientation = item.getInt("orientation"); 
					String resolution = item.getString("resolution");
					videos.add(new VideoList(video_id,uploader_account, portrait_url,
							nick_name, video_name,shot_time, shot_address,upload_time, charges,
							duration_time, play_count, favorite_count, download_count,
							comment_count, longitude, latitude, video_desc, first_frame_url,
							video_url,"","", orientation,resolution,0));
				}
				String token = jsonObj.getString("Token");
				
				videoMap.put("result", videos);
				videoMap.put("token", token);
				
			}
			videoMap.put("errno", errNo);
			return videoMap;
	}
	
	/**
	 * Reads one page of a user's uploads into UserInfoVideo objects; unlike the VideoList methods,
	 * it returns no token and reads errno as text.
	 */
	public static Map<String, Object> getUploadVideoList (Context context,String userAccount,int pageItem,int startPos)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<UserInfoVideo> videos = new ArrayList<UserInfoVideo>();
		 NetServer netServer = new NetServer();
		 String jsonData = netServer.getUploadVideoList(ConfigManage.VERSION, userAccount,pageItem,startPos);
		 JSONObject jsonObj = new JSONObject(jsonData);
		 	Integer errno =0;
		 	// errno is fetched as text and parsed, so both {"errno":0} and {"errno":"0"} give 0,
		 	// while text such as "ok" throws NumberFormatException.
		 	String errnoTemp = jsonObj.getString("errno");
		 	if(errnoTemp instanceof String){
		 		errno = Integer.parseInt(errnoTemp);
		 		// errno goes into the map before the success check, so it is present whatever the
		 		// outcome.
		 		videoMap.put("errno", errno);
		 	}else if((Object) errnoTemp instanceof Integer){
		 		errno =(Integer) (Object) errnoTemp;
		 		videoMap.put("errno", errnoTemp);
		 	}else{
		 		throw new Exception();
		 	}
			if ( errno== 0) {
				// Same string-then-array parse as the VideoList methods; a non-array result
				// throws.
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				if(result.length()>0){
					for(int i=0;i<result.length();i++){
						JSONObject item = result.getJSONObject(i);
						String video_id = item.getString("video_id");
						String uploader_account = item.getString("uploader_account");
						String portrait_url = item.getString("portrait_url");
						String nick_name = item.getString("nick_name");
						String video_name = item.getString("video_name");
						// shot_address is read before shot_time and passed to UserInfoVideo in
						// that order, the reverse of the VideoList constructor calls.
						String shot_address = item.getString("shot_address");
						String shot_time = item.getString("shot_time");
						String upload_time = item.getString("upload_time");
						int charges = item.getInt("charges");
						int duration_time = item.getInt("duration_time");
						int play_count = item.getInt("play_count");
						int favorite_count = item.getInt("favorite_count");
						int download_count = item.getInt("download_count");
						int comment_count = item.getInt("comment_count");
						// getDouble needs coordinates that convert to a number; an empty or
						// non-numeric value throws and drops the whole page.
						Double longitude = item.getDouble("longitude");
						Double latitude = item.getDouble("latitude");
						String video_desc = item.getString("video_desc");
						String first_frame_url = item.getString("first_frame_url");
						String video_url = item.getString("video_url");
						// orientation is kept as a string here, whereas the VideoList methods read
						// it with getInt.
						String orientation = item.getString("orientation");
						// encode_status is read only for uploads; getFavoriteVideoList passes null
						// in that slot.
						String encode_status = item.getString("encode_status");
						
						videos.add(new UserInfoVideo(video_id, uploader_account, portrait_url, nick_name,
								video_name, shot_address, shot_time, upload_time, charges,
								duration_time, play_count, favorite_count, download_count,
								comment_count, longitude, latitude, video_desc, first_frame_url,
								video_url, orientation, encode_status,0));
					}
				}
				// No token is read or returned for this call, so the map holds at most errno and
				// result.
				videoMap.put("result", videos);
			}
			return videoMap;
	}
	/**
	 * Same parsing as getUploadVideoList, but for a user's favourites and without encode_status.
	 */
	public static Map<String, Object> getFavoriteVideoList (String userAccount,int pageItem,int startPos)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<UserInfoVideo> videos = new ArrayList<UserInfoVideo>();
		 NetServer netServer = new NetServer();
		 String jsonData = netServer.getFavoriteVideoList(ConfigManage.VERSION, userAccount,pageItem,startPos);
		 JSONObject jsonObj = new JSONObject(jsonData);
		 	Integer errno =0;
		 	String errnoTemp = jsonObj.getString("errno");
		 	if(errnoTemp instanceof String){
		 		errno = Integer.parseInt(errnoTemp);
		 		videoMap.put("errno", errno);
		 	}else if((Object) errnoTemp instanceof Integer){
		 		errno =(Integer) (Object) errnoTemp;
		 		videoMap.put("errno", errnoTemp);
		 	}else{
		 		throw new Exception();
		 	}
			if ( errno== 0) {
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				if(result.length()>0){
					for(int i=0;i<result.length();i++){
						JSONObject item = result.getJSONObject(i);
						String video_id = item.getString("video_id");
						String uploader_account = item.getString("uploader_account");
						String portrait_url = item.getString("portrait_url");
						String nick_name = item.getString("nick_name");
						String video_name = item.getString("video_name");
						String shot_address = item.getString("shot_address");
						String shot_time = item.getString("shot_time");
						String upload_time = item.getString("upload_time");
						int charges = item.getInt("charges");
						int duration_time = item.getInt("duration_time");
						int play_count = item.getInt("play_count");
						int favorite_count = item.getInt("favorite_count");
						int download_count = item.getInt("download_count");
						int comment_count = item.getInt("comment_count");
						Double longitude = item.getDouble("longitude");
						Double latitude = item.getDouble("latitude");
						String video_desc = item.getString("video_desc");
						String first_frame_url = item.getString("first_frame_url");
						String video_url = item.getString("video_url");
						String orientation = item.getString("orientation");
						// null goes where getUploadVideoList passes encode_status, because this
						// path never reads that field.
						UserInfoVideo userFavoriteVideo = new UserInfoVideo(video_id, uploader_account, portrait_url, nick_name
									,video_name, shot_address, shot_time, upload_time, charges,
									duration_time, play_count, favorite_count, download_count,
									comment_count, longitude, latitude, video_desc, first_frame_url,
									video_url, orientation,null,0);
						videos.add(userFavoriteVideo);
					}
				}
				
				videoMap.put("result", videos);
			}
			return videoMap;
	}
	
	 //视频基础信息查询接口
	 public static Map<String, Object> getVideoBaseInfo (String VideoId)throws Exception{
		 Map<String, Object> videoMap = new HashMap<String, Object>();
		 List<VideoList> videos = new ArrayList<VideoList>();
		 NetServer netServer = new NetServer();
		 String jsonData = netServer.getVideoBaseInfo( ConfigManage.VERSION, VideoId);
		 JSONObject jsonObj = new JSONObject(jsonData);
			int errNo = jsonObj.getInt("errno");
			if ( errNo== 0) {
				// The result is an array even for a single video id; every element becomes a
				// VideoList, so the list can hold more than one entry.
				JSONArray result = new JSONArray(jsonObj.getString("result"));
				for(int i=0;i<result.length();i++){
					JSONObject item = result.getJSONObject(i);
					String video_id = item.getString("video_id");
					String uploader_account = item.getString("uploader_account");
					String portrait_url = item.getString("portrait_url");
					String nick_name = item.getString("nick_name");
					String video_name = item.getString("video_name");
					String shot_time = item.getString("shot_time");
					String shot_address = item.getString("shot_address");
					String upload_time = item.getString("upload_time");
					int charges = item.getInt("charges");
					int duration_time = item.getInt("duration_time");
					int play_count = item.getInt("play_count");
					int favorite_count = item.getInt("favorite_count");
					int download_count = item.getInt("download_count");
					int comment_count = item.getInt("comment_count");
					String longitude = item.getString("longitude");
					String latitude = item.getString("latitude");
					String video_desc = item.getString("video_desc");
					String first_frame_url = item.getString("first_frame_url");
					String video_url = item.getString("video_url");
					// delate_status and comment_access are read only by this method; the list
					// methods pass empty strings in these slots.
					String delate_status = item.getString("delate_status");
					String comment_access = item.getString("comment_access");
					int orientation = item.getInt("orientation");
					String resolution = item.getString("resolution");
					
					videos.add(new VideoList(video_id,uploader_account, portrait_url, 
							nick_name, video_name,shot_time, shot_address,upload_time, charges,
							duration_time, play_count, favorite_count, download_count,
							comment_count, longitude, latitude, video_desc, first_frame_url,
							video_url,delate_status,comment_access, orientation,resolution,0));
				}
				// No Token is read, so this map never contains "token".
				videoMap.put("result", videos);
			}
			videoMap.put("errno", errNo);
			return videoMap;
	}
}

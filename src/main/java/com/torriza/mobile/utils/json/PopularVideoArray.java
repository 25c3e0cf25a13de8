package com.torriza.mobile.utils.json;

import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.json.parse.JsonBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a popular-video reply into VideoList items. Keys "errno" and "result" must both be
 * present, whatever the errno value.
 */
public class PopularVideoArray extends JsonBean {
	
	private int errno = 0;
	private ArrayList<VideoList> popularVideoList;


	@Override
	public JsonBean parse(JSONObject jb) throws Exception {
		// errno is stored but not checked, so an error reply without a "result" array throws at
		// getJSONArray.
		errno = jb.getInt("errno");
		
		// Unlike the services, this expects "result" as a real JSON array, not as array text.
		JSONArray ja =jb.getJSONArray("result"); 
		popularVideoList = new ArrayList<VideoList>();
		
		for (int i =0;  i<ja.length(); i++){
			// This cast throws ClassCastException if an element is not an object.
			JSONObject mJAobject = (JSONObject)ja.get(i);
			String videoId = mJAobject.getString("video_id");
			String uploaderAccount = mJAobject.getString("uploader_account");
			String uploaderPortraitUrl = mJAobject.getString("portrait_url");
			String uploaderNickname = mJAobject.getString("nick_name");
			String videoName = mJAobject.getString("video_name");
			String shotTime = mJAobject.getString("shot_time");
			String shotPlace = mJAobject.getString("shot_address");
			String uploadTime = mJAobject.getString("upload_time");
			int charges = mJAobject.getInt("charges");
			int durationTime = mJAobject.getInt("duration_time");
			int playCount = mJAobject.getInt("play_count");
			int favoriteCount = mJAobject.getInt("favorite_count");
			int downloadCount = mJAobject.getInt("download_count");
			int commentCount = mJAobject.getInt("comment_count");
			String longitude = mJAobject.getString("longitude");
			String latitude = mJAobject.getString("latitude");
			String videoDesc = mJAobject.getString("video_desc");
			String videoThumbUrl = mJAobject.getString("first_frame_url");
			int orientation = mJAobject.getInt("orientation");
			String resolution = mJAobject.getString("resolution");
			String videoUrl = mJAobject.getString("video_url");
			
			// Two empty strings and a trailing 0 take the slots after videoUrl, which this reply
			// does not supply.
			VideoList video = new VideoList(videoId,uploaderAccount,uploaderPortraitUrl,
								uploaderNickname,videoName,shotTime,shotPlace,uploadTime,
								charges,durationTime,playCount,favoriteCount,downloadCount,
								commentCount,longitude,latitude,videoDesc,videoThumbUrl,
								videoUrl,"","",orientation,resolution,0);
			popularVideoList.add(video);
		}
		
		return this;
	}
	
	public int getErrno() {
		return errno;
	}
	
	public ArrayList<VideoList> getPopularVideoList() {
		// This stays null until parse has run.
		return popularVideoList;
	}
	

}

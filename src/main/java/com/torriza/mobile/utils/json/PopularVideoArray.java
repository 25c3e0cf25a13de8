/*
 * Parses a popular-video response as a JsonBean. parse reads errno and the "result" array, builds
 * one VideoList per item and returns this, so the call can be chained into the getters.
 * getPopularVideoList returns null until parse has run. Unlike the service classes, "result" is
 * read as a real JSONArray and errno is not checked first, so a response without "result" throws.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.json.parse.JsonBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularVideoArray extends JsonBean {
	
	private int errno = 0;
	private ArrayList<VideoList> popularVideoList;


	@Override
	public JsonBean parse(JSONObject jb) throws Exception {
		errno = jb.getInt("errno");
		
		JSONArray ja =jb.getJSONArray("result"); 
		// A fresh list replaces any earlier one, so parsing again does not accumulate videos.
		popularVideoList = new ArrayList<VideoList>();
		
		for (int i =0;  i<ja.length(); i++){
			// The cast requires each element to be a JSON object; any other element throws
			// ClassCastException.
			JSONObject item = (JSONObject)ja.get(i);
			String videoId = item.getString("video_id");
			String uploaderAccount = item.getString("uploader_account");
			String uploaderPortraitUrl = item.getString("portrait_url");
			String uploaderNickname = item.getString("nick_name");
			String videoName = item.getString("video_name");
			String shotTime = item.getString("shot_time");
			// The server's "shot_address" feeds shotPlace, and "first_frame_url" below feeds the
			// thumbnail URL.
			String shotPlace = item.getString("shot_address");
			String uploadTime = item.getString("upload_time");
			int charges = item.getInt("charges");
			int durationTime = item.getInt("duration_time");
			int playCount = item.getInt("play_count");
			int favoriteCount = item.getInt("favorite_count");
			int downloadCount = item.getInt("download_count");
			int commentCount = item.getInt("comment_count");
			String longitude = item.getString("longitude");
			String latitude = item.getString("latitude");
			String videoDesc = item.getString("video_desc");
			String videoThumbUrl = item.getString("first_frame_url");
			int orientation = item.getInt("orientation");
			String resolution = item.getString("resolution");
			String videoUrl = item.getString("video_url");
			
			// The two empty strings and the trailing 0 are fixed values this response does not
			// supply.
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
		return popularVideoList;
	}
	

}

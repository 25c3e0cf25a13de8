/*
 * Parses a reply into two lists of VideoWpk. Videos come from "result" with their full details,
 * and followed places come from "annt" with only name and coordinates. Callers can replace the
 * place list or add entries to it after parsing.
 */
package com.torriza.mobile.utils.json.parse;

import com.torriza.mobile.model.VideoWpk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map viewport reply: the videos in "result" and the user's followed places in "annt".
 */
public class VideoLocationArray extends JsonBean {

	private List<VideoWpk> videoLocationList = new ArrayList<VideoWpk>();
	private List<VideoWpk> anntList = new ArrayList<VideoWpk>();

	@Override
	public JsonBean parse(JSONObject jb) throws Exception {
		// Both arrays must be present; a missing key or field throws and ends the parse.
		JSONArray ja = jb.getJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			VideoWpk v = new VideoWpk(o.getString("video_id"), o.getString("longitude"),
					o.getString("latitude"), o.getString("video_url"), o.getString("uploader_account"),
					o.getString("portrait_url"), o.getString("nick_name"), o.getString("video_name"),
					o.getString("shot_time"), o.getString("shot_address"), o.getString("upload_time"),
					o.getString("charges"), o.getString("duration_time"), o.getString("play_count"),
					o.getString("favorite_count"), o.getString("download_count"), o.getString("comment_count"),
					o.getString("video_desc"), o.getString("first_frame_url"), o.getString("orientation"),
					o.getString("resolution"));
			// Each point is a single video, so its cluster covers only its own spot.
			v.setSpan(0, 0);
			videoLocationList.add(v);
		}

		JSONArray annt = jb.getJSONArray("annt");
		for (int i = 0; i < annt.length(); i++) {
			JSONObject o = annt.getJSONObject(i);
			// Followed places use the three-argument constructor: name, longitude, latitude.
			VideoWpk v = new VideoWpk(o.getString("follow_location_name"),
					o.getString("follow_location_longitude"), o.getString("follow_location_latitude"));
			// This flag is what tells a followed place apart from a video in the shared VideoWpk
			// type.
			v.attentionFlag = true;
			anntList.add(v);
		}
		return this;
	}

	public List<VideoWpk> getVideoLocationList() {
		return videoLocationList;
	}

	public List<VideoWpk> getAnntList() {
		return anntList;
	}

	public void setAnntList(List<VideoWpk> anntList) {
		// Replaces the list reference, so later addAnntItem calls add to the caller's list.
		this.anntList = anntList;
	}

	public void addAnntItem(VideoWpk v) {
		anntList.add(v);
	}
}

/*
 * Builds one VideoWpk per entry of "result" with id, portrait, coordinates and video URL.
 */
package com.torriza.mobile.utils.json.parse;

import com.torriza.mobile.model.VideoWpk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Videos of one map cluster, shown by their uploaders' portraits.
 */
public class LocVideoListArray extends JsonBean {

	private List<VideoWpk> locVideoList = new ArrayList<VideoWpk>();

	@Override
	public JsonBean parse(JSONObject jb) throws Exception {
		JSONArray ja = jb.getJSONArray("result");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			// getString throws if any key is missing, so one bad entry fails the whole parse.
			// Calling parse again appends to the same list.
			locVideoList.add(new VideoWpk(o.getString("video_id"), o.getString("portrait_url"),
					o.getString("longitude"), o.getString("latitude"), o.getString("video_url")));
		}
		return this;
	}

	public List<VideoWpk> getLocVideoList() {
		return locVideoList;
	}
}

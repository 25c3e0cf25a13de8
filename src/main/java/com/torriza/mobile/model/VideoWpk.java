/*
 * Holds one video record as public fields: its id, coordinates, uploader details, counters,
 * description and media URLs. The constructors fill it either from separate strings or from the
 * first object of a JSON array. Coordinates become integer microdegrees, and the numeric fields
 * are parsed as integers. The getters return fields unchanged. The URL helpers split video_url
 * into directory, base name and extension, then rebuild the names of its VGA and CIF variants and
 * their numbered JPEG frames.
 */
package com.torriza.mobile.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoWpk {

	public int orientation;
	public String resolution;
	public String video_id;
	public String delateStatus;
	/**
	 * Latitude and longitude are stored as degrees times one million, truncated to int, so
	 * 116.397128 becomes 116397128.
	 */
	public Integer longitude;
	public Integer latitude;
	public String video_url;
	public String uploader_account;
	public String portrait_url;
	public String nick_name;
	public String video_name;
	public String shot_time;
	public String getShot_time() {
		return shot_time;
	}

	public String shot_address;
	public String upload_time;
	public Integer charges;
	public Integer duration_time;
	public Integer play_count;
	public Integer favorite_count;
	public Integer download_count;
	public Integer comment_count;
	public String video_desc;
	public String first_frame_url;
	public String commentAccess;
	/**
	 * The spans are set only through setSpan. Until then they are null, and getLatspan and
	 * getLngspan, which unbox them to int, throw NullPointerException.
	 */
	public Integer latspan;
	public Integer lngspan;
	public int count = 1;
	public boolean attentionFlag = false;
	public VideoWpk() {
	}

	/**
	 * Takes coordinates that are already in integer form, so no scaling is applied.
	 */
	public VideoWpk(String video_id, int longitude, int latitude) {
		this.video_id = video_id;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Parses decimal-degree strings and scales them by one million; a non-numeric string throws
	 * NumberFormatException from Double.valueOf.
	 */
	public VideoWpk(String key, String longitude, String latitude) {
		this.video_id = key;
		this.longitude = (int) (Double.valueOf(longitude) * 1E6);
		this.latitude = (int) (Double.valueOf(latitude) * 1E6);
	}

	public VideoWpk(String key, String portrait_url, String longitude, String latitude, String video_url) {
		this.video_id = key;
		this.portrait_url = portrait_url;
		this.longitude = (int) (Double.valueOf(longitude) * 1E6);
		this.latitude = (int) (Double.valueOf(latitude) * 1E6);
		this.video_url = video_url;
	}

	/**
	 * Every numeric argument must parse: the coordinates as decimals, and the charges, duration,
	 * counters and orientation as integers. Otherwise the constructor throws NumberFormatException
	 * before it finishes.
	 */
	public VideoWpk(String key, String longitude, String latitude, String video_url, String uploader_account,
			String portrait_url, String nick_name, String video_name, String shot_time, String shot_address,
			String upload_time, String charges, String duration_time, String play_count, String favorite_count,
			String download_count, String comment_count, String video_desc, String first_frame_url,String orientation,String resolution) {
		this.video_id = key;
		this.longitude = (int) (Double.valueOf(longitude) * 1E6);
		this.latitude = (int) (Double.valueOf(latitude) * 1E6);
		this.video_url = video_url;
		this.uploader_account = uploader_account;
		this.portrait_url = portrait_url;
		this.nick_name = nick_name;
		this.video_name = video_name;
		this.shot_time = shot_time;
		this.shot_address = shot_address;
		this.upload_time = upload_time;
		this.charges = Integer.parseInt(charges);
		this.duration_time = Integer.parseInt(duration_time);
		this.play_count = Integer.parseInt(play_count);
		this.favorite_count = Integer.parseInt(favorite_count);
		this.download_count = Integer.parseInt(download_count);
		this.comment_count = Integer.parseInt(comment_count);
		this.video_desc = video_desc;
		this.first_frame_url = first_frame_url;
		this.orientation = Integer.parseInt(orientation);
		this.resolution = resolution;
	}

	/**
	 * Reads every field from the JSON object at index 0 and ignores any further elements. An empty
	 * array or a missing key throws JSONException. The coordinates arrive as strings and are
	 * scaled just as in the string constructors.
	 */
	public VideoWpk(JSONArray ja) throws JSONException {
		this.video_id = ((JSONObject) ja.get(0)).getString("video_id");
		this.longitude = (int) (Double.valueOf(((JSONObject) ja.get(0)).getString("longitude")) * 1E6);
		this.latitude = (int) (Double.valueOf(((JSONObject) ja.get(0)).getString("latitude")) * 1E6);
		this.video_url = ((JSONObject) ja.get(0)).getString("video_url");
		this.uploader_account = ((JSONObject) ja.get(0)).getString("uploader_account");
		this.portrait_url = ((JSONObject) ja.get(0)).getString("portrait_url");
		this.nick_name = ((JSONObject) ja.get(0)).getString("nick_name");
		this.video_name = ((JSONObject) ja.get(0)).getString("video_name");
		this.shot_time = ((JSONObject) ja.get(0)).getString("shot_time");
		this.shot_address = ((JSONObject) ja.get(0)).getString("shot_address");
		this.upload_time = ((JSONObject) ja.get(0)).getString("upload_time");
		this.charges = ((JSONObject) ja.get(0)).getInt("charges");
		this.duration_time = ((JSONObject) ja.get(0)).getInt("duration_time");
		this.play_count = ((JSONObject) ja.get(0)).getInt("play_count");
		this.favorite_count = ((JSONObject) ja.get(0)).getInt("favorite_count");
		this.download_count = ((JSONObject) ja.get(0)).getInt("download_count");
		this.comment_count = ((JSONObject) ja.get(0)).getInt("comment_count");
		this.video_desc = ((JSONObject) ja.get(0)).getString("video_desc");
		this.first_frame_url = ((JSONObject) ja.get(0)).getString("first_frame_url");
		this.orientation = ((JSONObject) ja.get(0)).getInt("orientation");
		this.resolution = ((JSONObject) ja.get(0)).getString("resolution");
	}
	public String getDelateStatus()
	{
		return delateStatus;
	}
	public String getCommentAccess()
	{
		return commentAccess;
	}

	public int getOrientation(){
		return orientation;
	}
	
	public String getResolution(){
		return resolution;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		this.count = 1;
	}

	/**
	 * Stores the spans given by the caller; they are not derived from the coordinates.
	 */
	public void setSpan(int latSpan, int lngSpan) {
		latspan = latSpan;
		lngspan = lngSpan;
	}

	public int getLngspan() {
		return lngspan;
	}

	public int getLatspan() {
		return latspan;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getPortrait_url() {
		return portrait_url;
	}

	public String getUploader_account() {
		return uploader_account;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getVideo_name() {
		return video_name;
	}

	public String getShot_address() {
		return shot_address;
	}

	public String getUpload_time() {
		return upload_time;
	}

	public Integer getCharges() {
		return charges;
	}

	public Integer getDuration_time() {
		return duration_time;
	}

	public Integer getPlay_count() {
		return play_count;
	}

	public Integer getFavorite_count() {
		return favorite_count;
	}

	public Integer getDownload_count() {
		return download_count;
	}

	public Integer getComment_count() {
		return comment_count;
	}

	public Integer getLongitude() {
		return longitude;
	}

	public Integer getLatitude() {
		return latitude;
	}

	public String getVideo_desc() {
		return video_desc;
	}

	public String getFirst_frame_url() {
		return first_frame_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	/**
	 * Returns video_url up to and including its last slash. With no slash, lastIndexOf gives -1
	 * and substring(0, 0) gives an empty string.
	 */
	private String getBasePath() {
		int index = video_url.lastIndexOf("/");
		return video_url.substring(0, index + 1);
	}

	/**
	 * Takes the text after the last slash and cuts it at its last dot, so /v/abc.mp4 gives abc. A
	 * file name with no dot makes substring throw StringIndexOutOfBoundsException.
	 */
	private String getBaseFileName() {
		int index = video_url.lastIndexOf("/");
		String tmp = video_url.substring(index + 1);
		return tmp.substring(0, tmp.lastIndexOf("."));
	}

	/**
	 * Returns everything after the last dot anywhere in video_url, so /v/abc.mp4 gives mp4.
	 */
	private String getVideoType() {
		int index = video_url.lastIndexOf(".");
		return video_url.substring(index + 1);
	}

	/**
	 * Inserts _vga before the extension, so /v/abc.mp4 becomes /v/abc_vga.mp4; getCIFUrl does the
	 * same with _cif.
	 */
	public String getVGAUrl() {
		return getBasePath() + getBaseFileName() + "_vga." + getVideoType();
	}

	public String getCIFUrl() {
		return getBasePath() + getBaseFileName() + "_cif." + getVideoType();
	}

	/**
	 * Frame numbers above 3 wrap to 0, so count 5 with /v/abc.mp4 gives /v/abc_vga_0.jpg. Negative
	 * numbers are not clamped and go into the name unchanged.
	 */
	public String getVGAImageUrl(int count) {
		if (count > 3)
			count = 0;
		return getBasePath() + getBaseFileName() + "_vga_" + count+".jpg";
	}

	public String getCIFImageUrl(int count) {
		if (count > 3)
			count = 0;
		return getBasePath() + getBaseFileName() + "_cif_" + count+".jpg";
	}
}

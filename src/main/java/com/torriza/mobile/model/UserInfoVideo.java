/*
 * Holds one video record in public snake_case fields: ids, uploader data, name, place and times,
 * counters, coordinates, description, frame and video URLs, orientation, encoding status and a
 * tag. It is Serializable with a fixed serialVersionUID, so instances written earlier still read
 * back after fields are added, with new fields taking their defaults. Either fill it through the
 * 22-argument constructor, or create it empty and set fields one by one.
 */
package com.torriza.mobile.model;

import java.io.Serializable;

public class UserInfoVideo implements Serializable {
	private static final long serialVersionUID = -7377200806380679481L;

	public String video_id;
	public String uploader_account;
	public String portrait_url;
	public String nick_name;
	public String video_name;
	public String shot_address;
	public String shot_time;
	public String upload_time;
	public int charges;
	public int duration_time;
	public int play_count;
	public int favorite_count;
	public int download_count;
	public int comment_count;
	/**
	 * The coordinates are boxed Doubles, so they can be null, as they are after the no-argument
	 * constructor; unboxing a null one throws NullPointerException.
	 */
	public Double longitude;
	public Double latitude;
	public String video_desc;
	public String first_frame_url;
	public String video_url;
	public String orientation;
	public String encode_status;
	public int tag;

	public UserInfoVideo() {
	}

	public UserInfoVideo(String video_id, String uploader_account,
			String portrait_url, String nick_name, String video_name,
			String shot_address, String shot_time, String upload_time,
			int charges, int duration_time, int play_count,
			int favorite_count, int download_count, int comment_count,
			Double longitude, Double latitude, String video_desc,
			String first_frame_url, String video_url, String orientation,
			String encode_status, int tag) {
		super();
		this.video_id = video_id;
		this.uploader_account = uploader_account;
		this.portrait_url = portrait_url;
		this.nick_name = nick_name;
		this.video_name = video_name;
		this.shot_address = shot_address;
		this.shot_time = shot_time;
		this.upload_time = upload_time;
		this.charges = charges;
		this.duration_time = duration_time;
		this.play_count = play_count;
		this.favorite_count = favorite_count;
		this.download_count = download_count;
		this.comment_count = comment_count;
		this.longitude = longitude;
		this.latitude = latitude;
		this.video_desc = video_desc;
		this.first_frame_url = first_frame_url;
		this.video_url = video_url;
		this.orientation = orientation;
		this.encode_status = encode_status;
		this.tag = tag;
	}

	@Override
	public String toString() {
		// Lists all fields except shot_time and encode_status, so those two never appear in this
		// output.
		return "UserInfoVideo [video_id=" + video_id + ", uploader_account="
				+ uploader_account + ", portrait_url=" + portrait_url
				+ ", nick_name=" + nick_name + ", video_name=" + video_name
				+ ", shot_address=" + shot_address + ", upload_time="
				+ upload_time + ", charges=" + charges + ", duration_time="
				+ duration_time + ", play_count=" + play_count
				+ ", favorite_count=" + favorite_count + ", download_count="
				+ download_count + ", comment_count=" + comment_count
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", video_desc=" + video_desc + ", first_frame_url="
				+ first_frame_url + ", video_url=" + video_url
				+ ", orientation=" + orientation + ", tag=" + tag + "]";
	}

}

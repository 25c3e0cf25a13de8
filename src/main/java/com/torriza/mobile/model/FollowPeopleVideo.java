/*
 * Serializable record of one uploaded video, with uploader details, upload time, playback and
 * social counters, shooting place and description. The upload time is kept as a long plus separate
 * int parts, and the constructor copies them without checking that they agree. Fields are public,
 * so any code can change them after construction.
 */
package com.torriza.mobile.model;

import java.io.Serializable;

/**
 * 我关注的人上传过的视频
 */
public class FollowPeopleVideo implements Serializable {

    /**
     * Fixed so serialized objects stay readable across builds while the fields are unchanged.
     */
    private static final long serialVersionUID = 7450727175863945785L;
    public String video_id;

    public String uploader_account;

    public String portrait_url;

    public String nick_name;

    public String video_name;

    public String shot_address;

    /**
     * The upload time is split into separate parts; they are independent fields, so code that
     * changes one must keep the others consistent.
     */
    public int upload_time_date;

    public int upload_time_day;

    public int upload_time_hours;

    public int upload_time_minutes;

    public int upload_time_month;

    public int upload_time_nanos;

    public int upload_time_seconds;

    /**
     * Long form of the upload time; toString leaves it out.
     */
    public long upload_time_time;

    public int upload_time_timezoneOffset;

    public int upload_time_year;
    
    public int duration_time;//视频时长

    public int play_count;

    public int favorite_count;

    public int download_count;

    public int comment_count;
    
    /**
     * Coordinates are kept as text, not numbers, and are not parsed here.
     */
    public String longitude;
    
    public String latitude;
    
    public String video_desc; //视频描述

    /**
     * Leaves every field null or 0 so fields can be filled one at a time.
     */
    public FollowPeopleVideo() {
        super();
    }

    /**
     * Takes 24 arguments, many of them adjacent ints, so swapping two positions still compiles and
     * silently stores values in the wrong fields; keep each call's order matched to this list.
     */
    public FollowPeopleVideo(String video_id, String uploader_account,
            String portrait_url, String nick_name, String video_name,
            String shot_address, int upload_time_date, int upload_time_day,
            int upload_time_hours, int upload_time_minutes,
            int upload_time_month, int upload_time_nanos,
            int upload_time_seconds, long upload_time_time,
            int upload_time_timezoneOffset, int upload_time_year,
            int duration_time,int play_count, int favorite_count, int download_count, int comment_count,
            String longitude,String latitude,String video_desc) {
        super();
        this.video_id = video_id;
        this.uploader_account = uploader_account;
        this.portrait_url = portrait_url;
        this.nick_name = nick_name;
        this.video_name = video_name;
        this.shot_address = shot_address;
        this.upload_time_date = upload_time_date;
        this.upload_time_day = upload_time_day;
        this.upload_time_hours = upload_time_hours;
        this.upload_time_minutes = upload_time_minutes;
        this.upload_time_month = upload_time_month;
        this.upload_time_nanos = upload_time_nanos;
        this.upload_time_seconds = upload_time_seconds;
        this.upload_time_time = upload_time_time;
        this.upload_time_timezoneOffset = upload_time_timezoneOffset;
        this.upload_time_year = upload_time_year;
        this.duration_time = duration_time; 
        this.play_count = play_count;
        this.favorite_count = favorite_count;
        this.download_count = download_count;
        this.comment_count = comment_count;
        this.longitude = longitude;
        this.latitude = latitude;
        this.video_desc = video_desc;
    }

	/**
	 * Labels its output "UserInfoVideo" and lists every field except upload_time_time.
	 */
	@Override
	public String toString() {
		return "UserInfoVideo [video_id=" + video_id + ", uploader_account="
				+ uploader_account + ", portrait_url=" + portrait_url
				+ ", nick_name=" + nick_name + ", video_name=" + video_name
				+ ", shot_address=" + shot_address + ", upload_time_date="
				+ upload_time_date + ", upload_time_day=" + upload_time_day
				+ ", upload_time_hours=" + upload_time_hours
				+ ", upload_time_minutes=" + upload_time_minutes
				+ ", upload_time_month=" + upload_time_month
				+ ", upload_time_nanos=" + upload_time_nanos
				+ ", upload_time_seconds=" + upload_time_seconds
				+ ", upload_time_timezoneOffset="
				+ upload_time_timezoneOffset + ", upload_time_year="
				+ upload_time_year + ", duration_time=" + duration_time
				+ ", play_count=" + play_count + ", favorite_count="
				+ favorite_count + ", download_count=" + download_count
				+ ", comment_count=" + comment_count + ", longitude="
				+ longitude + ", latitude=" + latitude + ", video_desc="
				+ video_desc + "]";
	}
    
    
}

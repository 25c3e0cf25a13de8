/*
 * Public-field record for one followed person: the accounts, the follow time, the avatar, the
 * nickname, the group the person is filed under and four video counters.
 */
package com.torriza.mobile.model;

public class FollowPeopleInfo {
	public String user_account;
	public String follow_account;
	public String follow_time;
	public String portrait_url;
	public String nick_name;
	public String follow_group_name;
	public int play_video_count;
	public int download_video_count;
	public int favorite_video_count;
	public int upload_video_count;
	
	
	/**
	 * Leaves strings null and counters at 0 for field-by-field filling.
	 */
	public FollowPeopleInfo() {
		super();
	}
	
	/**
	 * Copies the arguments as given, with no checks; the four counters come in play, download,
	 * favorite, upload order.
	 */
	public FollowPeopleInfo(String user_account, String follow_account,
			String follow_time, String portrait_url, String nick_name,
			String follow_group_name, int play_video_count,
			int download_video_count, int favorite_video_count,
			int upload_video_count) {
		super();
		this.user_account = user_account;
		this.follow_account = follow_account;
		this.follow_time = follow_time;
		this.portrait_url = portrait_url;
		this.nick_name = nick_name;
		this.follow_group_name = follow_group_name;
		this.play_video_count = play_video_count;
		this.download_video_count = download_video_count;
		this.favorite_video_count = favorite_video_count;
		this.upload_video_count = upload_video_count;
	}
	
	
}

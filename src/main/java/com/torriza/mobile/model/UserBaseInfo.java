/*
 * Holds a user's base profile in public snake_case fields. It carries the same kind of data as
 * User, but without account, user type, auth type, large portrait and modify status. The single
 * constructor takes all 18 values and assigns each to its field, and toString prints them.
 */
package com.torriza.mobile.model;

public class UserBaseInfo {

	public String user_password;
	public String regist_time;
	public String portrait_url;
	public String sex;
	public String nick_name;
	public int follow_people_count;
	public int follow_location_count;
	public int followers_count;
	public int upload_video_count;
	public int favorite_video_count;
	public int comment_video_count;
	public int play_video_count;
	public int download_video_count;
	public int user_points;
	public int user_experience;
	public int degree;
	public String degree_name;
	public int badge_count;

	/**
	 * Arguments follow the field declaration order. The eleven ints from follow_people_count
	 * through degree are matched only by position, so a swapped pair still compiles. No
	 * no-argument constructor exists, so every instance needs all 18 values up front.
	 */
	public UserBaseInfo(String user_password, String regist_time,
			String portrait_url, String sex, String nick_name,
			int follow_people_count, int follow_location_count,
			int followers_count, int upload_video_count,
			int favorite_video_count, int comment_video_count,
			int play_video_count, int download_video_count, int user_points,
			int user_experience, int degree, String degree_name, int badge_count) {

		this.user_password = user_password;
		this.regist_time = regist_time;
		this.portrait_url = portrait_url;
		this.sex = sex;
		this.nick_name = nick_name;
		this.follow_people_count = follow_people_count;
		this.follow_location_count = follow_location_count;
		this.followers_count = followers_count;
		this.upload_video_count = upload_video_count;
		this.favorite_video_count = favorite_video_count;
		this.comment_video_count = comment_video_count;
		this.play_video_count = play_video_count;
		this.download_video_count = download_video_count;
		this.user_points = user_points;
		this.user_experience = user_experience;
		this.degree = degree;
		this.degree_name = degree_name;
		this.badge_count = badge_count;
	}

	@Override
	public String toString() {
		// Concatenates every field with its name; null strings print as null.
		return "UserInfo [user_password=" + user_password + ", regist_time="
				+ regist_time + ", portrait_url=" + portrait_url + ", sex="
				+ sex + ", nick_name=" + nick_name + ", follow_people_count="
				+ follow_people_count + ", follow_location_count="
				+ follow_location_count + ", followers_count=" + followers_count
				+ ", upload_video_count=" + upload_video_count
				+ ", favorite_video_count=" + favorite_video_count
				+ ", comment_video_count=" + comment_video_count
				+ ", play_video_count=" + play_video_count
				+ ", download_video_count=" + download_video_count
				+ ", user_points=" + user_points + ", user_experience="
				+ user_experience + ", degree=" + degree + ", degree_name="
				+ degree_name + ", badge_count=" + badge_count + "]";
	}

}

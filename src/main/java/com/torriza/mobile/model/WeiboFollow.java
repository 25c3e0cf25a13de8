/*
 * Holds a followed account's numeric id, screen name, profile image URL and integer status, set by
 * the four-argument constructor or directly.
 */
package com.torriza.mobile.model;

public class WeiboFollow {

	public long id;
	public String screen_name;
	public String profile_image_url;
	public int status;

	public WeiboFollow() {
	}

	public WeiboFollow(long id, String screen_name, String profile_image_url, int status) {
		this.id = id;
		this.screen_name = screen_name;
		this.profile_image_url = profile_image_url;
		this.status = status;
	}

}

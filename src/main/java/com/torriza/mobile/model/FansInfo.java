/*
 * Plain holder for one follower record: the two accounts, the follow time, the avatar URL and the
 * nickname, all as public strings.
 */
package com.torriza.mobile.model;

public class FansInfo {
	public String user_account;
	public String follow_account;
	public String follow_time;
	public String portrait_url;
	public String nick_name;
	
	/**
	 * Leaves every field null for callers that fill them one by one.
	 */
	public FansInfo() {
		super();
	}
	
	public FansInfo(String user_account, String follow_account,
			String follow_time, String portrait_url, String nick_name) {
		super();
		this.user_account = user_account;
		this.follow_account = follow_account;
		this.follow_time = follow_time;
		this.portrait_url = portrait_url;
		this.nick_name = nick_name;
	}
	
}

/*
 * Holds one follow group's name, set by the constructor.
 */
package com.torriza.mobile.model;

public class FollowGroup {
	public String follow_group_name;
	public FollowGroup(String follow_group_name) {
		super();
		this.follow_group_name = follow_group_name;
	}
	
}

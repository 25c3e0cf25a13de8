/*
 * Describes one badge by a type number, a name and a URL in public fields. It is Serializable with
 * a fixed serialVersionUID, and the no-argument constructor leaves the fields at 0 and null.
 */
package com.torriza.mobile.model;

import java.io.Serializable;

public class UserInfoBadge implements Serializable {
	private static final long serialVersionUID = 7450727175863945785L;

	public int badge_type;
	public String badge_name;
	public String badge_url;

	public UserInfoBadge() {
	}

	public UserInfoBadge(int badge_type, String badge_name, String badge_url) {
		super();
		this.badge_type = badge_type;
		this.badge_name = badge_name;
		this.badge_url = badge_url;
	}

	@Override
	public String toString() {
		return "UserInfoBadge [badge_type=" + badge_type + ", badge_name="
				+ badge_name + ", badge_url=" + badge_url + "]";
	}

}

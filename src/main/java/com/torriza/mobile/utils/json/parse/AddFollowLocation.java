/*
 * Reduces a reply to one flag: success holds only when errno is 0.
 */
package com.torriza.mobile.utils.json.parse;

import org.json.JSONObject;

/**
 * Reply of addFollowLocation and delFollowLocation.
 */
public class AddFollowLocation extends JsonBean {

	public boolean success = false;

	@Override
	public JsonBean parse(JSONObject jb) throws Exception {
		// A missing errno throws here, and the exception reaches the caller.
		success = jb.getInt("errno") == 0;
		return this;
	}
}

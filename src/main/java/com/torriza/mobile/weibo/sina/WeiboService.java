package com.torriza.mobile.weibo.sina;

import android.content.Context;

import com.torriza.mobile.interfaces.api.HttpRequest;
import com.torriza.mobile.model.WeiboFollow;
import com.torriza.mobile.utils.Base64Util;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the Sina Weibo open API (v2): sign-in, posting a status and listing friends. Every
 * call except the sign-in uses the access token saved by BaseLoginUtil.saveSinaToken. The API
 * answers failures with a JSON object holding "error_code".
 */
public class WeiboService {
	private static final String API = "http://api.weibo.example";
	private static final String ENCODE = "UTF-8";

	/**
	 * Signs in with the Weibo account and password, saves the access token and returns
	 * access_token, uid, expires_in, screen_name, gender and profile_image_url; null on failure.
	 */
	public static Map<String, String> login(Context context, String account, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		try {
			JSONObject token = post("/oauth2/access_token", params);
			if (token == null) {
				return null;
			}
			Map<String, String> result = new HashMap<String, String>();
			result.put("access_token", token.getString("access_token"));
			result.put("uid", token.getString("uid"));
			result.put("expires_in", token.getString("expires_in"));

			// The map is reused; clearing it keeps the account and password out of the second
			// request.
			params.clear();
			params.put("access_token", result.get("access_token"));
			params.put("uid", result.get("uid"));
			JSONObject user = post("/2/users/show.json", params);
			if (user == null) {
				return null;
			}
			result.put("screen_name", user.getString("screen_name"));
			result.put("gender", user.getString("gender"));
			result.put("profile_image_url", user.getString("profile_image_url"));

			// The token is saved only after both calls succeed, so a failed profile read leaves
			// the stored token unchanged.
			BaseLoginUtil.saveSinaToken(context, result.get("access_token"), result.get("expires_in"));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts a status, with the picture at picPath when there is one and with the location when lat
	 * and lng are given. Returns the reply JSON, or null on failure.
	 */
	public static String update(Context context, String status, String picPath, String lat, String lng) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", BaseLoginUtil.readSinaToken(context));
		params.put("status", status);
		// Location is sent only when both values are given; the longitude field is named "long".
		if (!StringUtil.isBlank(lat) && !StringUtil.isBlank(lng)) {
			params.put("lat", lat);
			params.put("long", lng);
		}
		try {
			if (picPath != null && new File(picPath).exists()) {
				// The picture goes in the form as base64 text.
				params.put("pic", Base64Util.Bitmap2Base64Str(readFile(picPath)));
			}
			JSONObject reply = post("/2/statuses/update.json", params);
			return reply == null ? null : reply.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One page of the user's friends from cursor: "next_cursor" (0 after the last page) and
	 * "total_number" as Integer, "users" as List&lt;WeiboFollow&gt;. On failure the page is empty
	 * with both numbers 0.
	 */
	public static Map<String, Object> getFriends(Context context, String count, String cursor, String trimStatus) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<WeiboFollow> users = new ArrayList<WeiboFollow>();
		// Defaults go in first so every return path has all three keys.
		result.put("next_cursor", 0);
		result.put("total_number", 0);
		result.put("users", users);

		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", BaseLoginUtil.readSinaToken(context));
		params.put("count", count);
		params.put("cursor", cursor);
		params.put("trim_status", trimStatus);
		try {
			JSONObject reply = post("/2/friendships/friends.json", params);
			if (reply == null) {
				return result;
			}
			JSONArray ja = reply.getJSONArray("users");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject user = ja.getJSONObject(i);
				WeiboFollow follow = new WeiboFollow();
				follow.id = user.getLong("id");
				follow.screen_name = user.getString("screen_name");
				follow.profile_image_url = user.getString("profile_image_url");
				users.add(follow);
			}
			// Read after the users. A missing count throws and leaves the users filled in but both
			// numbers at 0.
			result.put("next_cursor", reply.getInt("next_cursor"));
			result.put("total_number", reply.getInt("total_number"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Posts the form to the API path; returns the reply, or null when it is an error. */
	private static JSONObject post(String path, Map<String, String> params) throws Exception {
		JSONObject reply = new JSONObject(HttpRequest.sendRequestFromHttpClient(API + path, params, ENCODE));
		// Any reply holding "error_code" becomes null, so callers cannot tell one error from
		// another. A reply that is not JSON throws from the constructor.
		return reply.has("error_code") ? null : reply;
	}

	private static ByteArrayOutputStream readFile(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closed in finally, so a failed read still releases the file.
			in.close();
		}
		return out;
	}
}

/*
 * Asks the server for the latest app version and, on errno 0, copies four fields of the "result"
 * items into the map under camelCase keys. The int "errno" entry is always present.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionService {
	public static Map<String,Object> checkVersion()throws Exception{
		Map<String, Object> versionMap = new HashMap<String, Object>();
		NetServer server = new NetServer();
		String json = server.checkVersion(ConfigManage.VERSION);
		JSONObject jb = new JSONObject(json);
		int errno = jb.getInt("errno");
		if(errno == 0){
			JSONArray ja = new JSONArray(jb.getString("result"));
			// Each item overwrites the same four keys, so the last item wins; an empty array
			// leaves only "errno".
			for(int i=0;i<ja.length();i++){
				JSONObject jbb = ja.getJSONObject(i);
				String version_num = jbb.getString("version_num");
				String version_release_time = jbb.getString("version_release_time");
				String version_description = jbb.getString("version_description");
				String version_url = jbb.getString("version_url");
				versionMap.put("versionNum", version_num);
				versionMap.put("versionReleaseTime", version_release_time);
				versionMap.put("versionDescription", version_description);
				versionMap.put("versionUrl", version_url);
			}
		}
		versionMap.put("errno", errno);
		return versionMap;
	}
}

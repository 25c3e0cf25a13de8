/*
 * Submits a consumption record for one video through NetServer and, when errno is 0, returns the
 * integer result as "playCount" and the reply's Token as "token"; errno is stored on every normal
 * return.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayService {
	//提交消费记录接口
	public static Map<String, Object> submitConsumptionInfo (String UserAccount,
				String VideoId,int VideoCharges,String Token)throws Exception{
		Map<String, Object> conMap = new HashMap<String, Object>();
		NetServer netServer = new NetServer();
		String jsonData = netServer.submitConsumptionInfo(ConfigManage.VERSION, UserAccount, VideoId, VideoCharges, Token);
		JSONObject jsonObj = new JSONObject(jsonData);
			int errNo = jsonObj.getInt("errno");
			if ( errNo == 0) {
				// getInt throws if result is missing or not an integer, so a success reply without
				// a count fails the whole call.
				Integer playCount = jsonObj.getInt("result");
				conMap.put("playCount", playCount);
				String token = jsonObj.getString("Token");
				conMap.put("token", token);
			}
			conMap.put("errno", errNo);
			return conMap;
	}
}

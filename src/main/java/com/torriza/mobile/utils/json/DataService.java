/*
 * Fetches popular or latest video pages from NetServer and turns the reply into a
 * PopularVideoArray through JsonHelper. JsonHelper parses only errno 0 or -2 and throws
 * JkException for any other code.
 */
package com.torriza.mobile.utils.json;

import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.utils.jkutils.JsonHelper;

//充当packet包

public class DataService {
	public static PopularVideoArray getPopularVideoArray(int pageItem,int startPos,Boolean pWebCon) throws Exception {
		
		NetServer ns = new NetServer();
		String json = ns.getPopularVideo(ConfigManage.VERSION, pageItem, startPos);
		return (PopularVideoArray) JsonHelper.parse(json, PopularVideoArray.class);
	}
	
	/**
	 * Same parsing as getPopularVideoArray; only the NetServer call differs.
	 */
	public static PopularVideoArray getLatestVideoArray(int pageItem,int startPos) throws Exception {
		NetServer ns = new NetServer();
		String json = ns.getLatestVideo(ConfigManage.VERSION, pageItem, startPos);

		return (PopularVideoArray) JsonHelper.parse(json, PopularVideoArray.class);
	}
}

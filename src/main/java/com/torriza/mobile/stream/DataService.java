/*
 * Each server call builds its arguments, sends one request through a new NetServer with
 * ConfigManage.VERSION and parses the JSON reply with JsonHelper into the class it returns.
 * getAddressLocation instead asks the platform Geocoder, with the current activity as context.
 */
package com.torriza.mobile.stream;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.GeoPoint;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.config.IConfig;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.device.DeviceManager;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.jkutils.JsonHelper;
import com.torriza.mobile.utils.jkutils.Tools;
import com.torriza.mobile.utils.json.parse.AddFollowLocation;
import com.torriza.mobile.utils.json.parse.LocVideoListArray;
import com.torriza.mobile.utils.json.parse.VideoLocationArray;

import java.io.IOException;
import java.util.List;

/**
 * Map data: videos and followed places around a point. Coordinates come in as E6 ints and go to
 * the server in degrees; a box is the center plus and minus half the span.
 */
public class DataService {

	/**
	 * The box sent is (lng + lngSpan/2, lat + latSpan/2) then (lng - lngSpan/2, lat - latSpan/2),
	 * each through parse2Doulbe. With center lat 39900000 and latSpan 200000 the lat bounds are
	 * 40000000 and 39800000. Integer halving drops an odd remainder: a span of 7 gives 3 each way.
	 */
	public static VideoLocationArray getLocationVideo(int scale, int latSpan, int lngSpan, GeoPoint center,
			int pageItem, int startPos) throws Exception {
		int lat = center.getLatitudeE6();
		int lng = center.getLongitudeE6();
		NetServer ns = new NetServer();
		String json = ns.getLocationVideo(ConfigManage.VERSION,
				Tools.parse2Doulbe(lng + lngSpan / 2), Tools.parse2Doulbe(lat + latSpan / 2),
				Tools.parse2Doulbe(lng - lngSpan / 2), Tools.parse2Doulbe(lat - latSpan / 2),
				scale, DeviceManager.screenWidth, DeviceManager.screenHeight, pageItem, startPos);
		return (VideoLocationArray) JsonHelper.parse(json, VideoLocationArray.class);
	}

	/**
	 * Takes lngSpan before latSpan and lat before lng, unlike getLocationVideo; the box is built
	 * the same way, and the center point is sent after it.
	 */
	public static LocVideoListArray getLocVideoList(float scale, int lngSpan, int latSpan, int lat, int lng,
			int pageItem, int startPos) throws Exception {
		NetServer ns = new NetServer();
		String json = ns.getLocVideoList(ConfigManage.VERSION, scale,
				Tools.parse2Doulbe(lng + lngSpan / 2), Tools.parse2Doulbe(lat + latSpan / 2),
				Tools.parse2Doulbe(lng - lngSpan / 2), Tools.parse2Doulbe(lat - latSpan / 2),
				Tools.parse2Doulbe(lng), Tools.parse2Doulbe(lat), pageItem, startPos);
		return (LocVideoListArray) JsonHelper.parse(json, LocVideoListArray.class);
	}

	public static AddFollowLocation addFollowLocation(GeoPoint point, String name, float radius) throws Exception {
		NetServer ns = new NetServer();
		// Sends the account and token from UserInfo, which loginSuccess sets.
		String json = ns.addFollowLocation(ConfigManage.VERSION, UserInfo.username, UserInfo.token, name,
				Tools.parse2Doulbe(point.getLongitudeE6()), Tools.parse2Doulbe(point.getLatitudeE6()), radius);
		return (AddFollowLocation) JsonHelper.parse(json, AddFollowLocation.class);
	}

	public static AddFollowLocation delFollowLocation(GeoPoint point) throws Exception {
		NetServer ns = new NetServer();
		// The place is identified by its point alone, in the same lng-then-lat order as when it
		// was added.
		String json = ns.delFollowLocation(ConfigManage.VERSION, UserInfo.username, UserInfo.token,
				Tools.parse2Doulbe(point.getLongitudeE6()), Tools.parse2Doulbe(point.getLatitudeE6()));
		return (AddFollowLocation) JsonHelper.parse(json, AddFollowLocation.class);
	}

	/**
	 * Address text of a point by reverse geocoding; "" when nothing is found.
	 */
	public static String getAddressLocation(double lat, double lng) throws JkException {
		Geocoder geocoder = new Geocoder(ActivityManagerUtils.getCurrent());
		try {
			List<Address> list = geocoder.getFromLocation(lat, lng, 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address address = list.get(0);
			StringBuilder sb = new StringBuilder();
			// Address lines are joined with no separator; when getMaxAddressLineIndex is -1 the
			// loop never runs and the result is "".
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				sb.append(address.getAddressLine(i));
			}
			return sb.toString();
		} catch (IOException e) {
			// An I/O failure of the geocoder becomes a JkException with DATA_INTERRUPT_ERROR.
			throw new JkException(IConfig.DATA_INTERRUPT_ERROR, e.getMessage());
		}
	}
}

package com.torriza.mobile.utils;

import android.content.Context;

import com.torriza.mobile.R;
import com.torriza.mobile.config.AddressConfig;

public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Shot address for display: the user's own city is left off the front, a blank address shows
	 * as unknown.
	 */
	public static String checkAddressRules(Context context, String shotAddress) {
		if (isBlank(shotAddress)) {
			return context.getString(R.string.unknown_address);
		}
		String city = AddressConfig.address;
		// The length check keeps an address equal to the city whole, so the result is never empty.
		// With city "CityA", "CityA Road 1" gives " Road 1".
		if (!isBlank(city) && shotAddress.startsWith(city) && shotAddress.length() > city.length()) {
			return shotAddress.substring(city.length());
		}
		return shotAddress;
	}
}

package com.torriza.mobile.utils;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 11 dp at density 1.5 is 16.5 plus 0.5, so 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Area in square kilometres of the map view with the given center and E6 spans.
	 */
	public static double getArea(GeoPoint center, int latSpanE6, int lngSpanE6) {
		double kmPerDegree = 111.32;
		double height = latSpanE6 / 1E6 * kmPerDegree;
		// Degrees of longitude shrink with the cosine of latitude. A 100000 E6 span is 11.132 km
		// north-south, but east-west at 60° it is about 5.57 km.
		double width = lngSpanE6 / 1E6 * kmPerDegree * Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
		return height * width;
	}
}

// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's GeoPoint: a point in integer micro-degrees
 * (39.909230 degrees is 39909230).
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}

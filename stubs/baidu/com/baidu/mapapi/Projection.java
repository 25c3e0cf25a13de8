// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Stand-in for the Baidu map SDK's projection of a MapView: converts between GeoPoints and the
 * view's pixels. The projection is linear in latitude and longitude around the map centre, with
 * MapView.microDegreesPerPixel() on both axes.
 */
public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double d = mMapView.microDegreesPerPixel();
		GeoPoint c = mMapView.getMapCenter();
		return new GeoPoint(c.getLatitudeE6() - (int) Math.round((y - mMapView.getHeight() / 2) * d),
				c.getLongitudeE6() + (int) Math.round((x - mMapView.getWidth() / 2) * d));
	}

	/** Writes the pixel position of point into out (a new Point if out is null) and returns it. */
	Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double d = mMapView.microDegreesPerPixel();
		GeoPoint c = mMapView.getMapCenter();
		out.set(mMapView.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - c.getLongitudeE6()) / d),
				mMapView.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - c.getLatitudeE6()) / d));
		return out;
	}
}

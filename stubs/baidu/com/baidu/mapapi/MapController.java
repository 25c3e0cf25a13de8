// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		mMapView.setZoom(zoomLevel);
	}

	/** Centres the map on point. The stand-in moves there at once, without animation. */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}

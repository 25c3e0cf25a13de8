// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK's Overlay: something a MapView draws over its background and
 * offers taps to.
 */
public abstract class Overlay {

	/** Draws this overlay. The map draws its overlays in list order. */
	protected void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * Called for a tap on the map that no overlay later in the list has taken.
	 * @return true if the tap was handled
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}

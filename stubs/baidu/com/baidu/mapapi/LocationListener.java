// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map SDK's location listener, registered with MKLocationManager.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}

// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager, the engine the app starts and stops. Here the
 * engine is only its location manager, which delivers locations while the engine is started.
 */
public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	/** The stand-in checks no key, so any key is accepted and there is nothing to report to listener. */
	public void init(String key, MKGeneralListener listener) {
	}

	public void start() {
		mLocationManager.setRunning(true);
	}

	public void stop() {
		mLocationManager.setRunning(false);
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}

// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the Baidu map SDK's MapActivity, the base of an activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Binds the activity's maps to the engine. The stand-in's MapView needs no engine, so there is nothing to bind. */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}

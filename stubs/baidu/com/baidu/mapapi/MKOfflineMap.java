// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's offline map store. The stand-in has no offline maps: nothing
 * is downloaded or installed, so the listener is never called and no city has update info.
 */
public class MKOfflineMap {

	public void init(BMapManager manager, MKOfflineMapListener listener) {
	}

	/** Returns null: there is no offline map of any city. */
	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return null;
	}
}

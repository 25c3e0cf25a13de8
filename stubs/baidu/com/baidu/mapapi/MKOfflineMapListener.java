// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's offline map listener. type 0: download progress of city
 * state; 4: a new offline map version; 6: state new offline maps installed.
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}

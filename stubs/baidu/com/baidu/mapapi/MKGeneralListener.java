// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's listener for engine events (key and network state). The
 * stand-in has no key check and no network of its own, so it has no event to report.
 */
public interface MKGeneralListener {
}

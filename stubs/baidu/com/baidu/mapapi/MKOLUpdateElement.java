// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's download state of one city's offline map.
 */
public class MKOLUpdateElement {
	public String cityName;
	/** Downloaded part, in percent. */
	public int ratio;
}

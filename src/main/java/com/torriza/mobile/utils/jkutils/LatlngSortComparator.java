/*
 * Orders VideoInfo items by longitude, largest first; equal longitudes compare as 0, and latitude
 * is never consulted.
 */
package com.torriza.mobile.utils.jkutils;

import com.torriza.mobile.model.VideoInfo;

import java.util.Comparator;

public class LatlngSortComparator implements Comparator
{
	@Override
	public int compare(Object lhs, Object rhs) {
		int ret = 0;
		VideoInfo v1 = (VideoInfo) lhs;
		VideoInfo v2 = (VideoInfo) rhs;
		if (v1.getLongitude() > v2.getLongitude())
			ret = -1;
		else if (v1.getLongitude() < v2.getLongitude())
			ret = 1;
		return ret;
	}
}

/*
 * Sorts UserInfoVideo items in descending shot_time order by negating the result of shot_time's
 * own compareTo.
 */
package com.torriza.mobile.utils.jkutils;

import com.torriza.mobile.model.UserInfoVideo;

import java.util.Comparator;

public class TimeSortComparator implements Comparator {

	public int compare(Object lhs, Object rhs) {
		int ret = 0;
		try {
			UserInfoVideo v1 = (UserInfoVideo) lhs;
			UserInfoVideo v2 = (UserInfoVideo) rhs;
			ret = v1.shot_time.compareTo(v2.shot_time) * -1;
		} catch (NumberFormatException e) {
		}

		// A NumberFormatException during the comparison leaves ret at 0, so the pair counts as
		// equal.
		return ret;
	}
}

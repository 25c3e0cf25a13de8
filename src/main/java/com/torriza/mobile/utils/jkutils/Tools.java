/*
 * Map helpers built on Baidu GeoPoint values: a zoom level chosen from a coordinate span,
 * conversion of E6 integer coordinates to degrees, and two fixed-offset shifts that undo each
 * other.
 */
package com.torriza.mobile.utils.jkutils;

import com.baidu.mapapi.GeoPoint;

public class Tools {

	// Picks a map zoom level for the given span; the smaller the span, the higher the level.
	public static int calculateMapZoom(int max_span) {
		// The span is quartered with an arithmetic shift, then tested against 180000000 divided by
		// powers of two, where smaller thresholds map to higher levels. Example: max_span 4000000
		// gives a span of 1000000, which is above 180000000/256 but within 180000000/128
		// (1406250), so the result is 8.
		int span = max_span >> 2;
		// Stays 1 only when the span exceeds 180000000; a zero or negative span passes every test
		// and ends at 21.
		int nMapZoomLevel = 1;

		if (span <= 180000000 / 16384) {
			nMapZoomLevel = 15;

			if (span <= 180000000 / 32768)
			{
				nMapZoomLevel = 16;
				if (span <= 180000000 / 65536)
				{
					nMapZoomLevel = 17;
					if (span <= 180000000 / 131072)
					{
						nMapZoomLevel = 18;
						if (span <= 180000000 / 262144)
						{
							nMapZoomLevel = 19;
							if (span <= 180000000 / 1048576)
							{
								nMapZoomLevel = 21;
							} else if (span <= 180000000 / 524288) {
								nMapZoomLevel = 20;
							}
						}
					}

				}
			}

		} else if (span <= 180000000 / 256) {

			nMapZoomLevel = 9;

			if (span <= 180000000 / 512) {
				nMapZoomLevel = 10;
				if (span <= 180000000 / 1024) {
					nMapZoomLevel = 11;
					if (span <= 180000000 / 2048) {
						nMapZoomLevel = 12;
						if (span <= 180000000 / 4096) {
							nMapZoomLevel = 13;
							if (span <= 180000000 / 8192) {
								nMapZoomLevel = 14;
							}
						}
					}

				}
			}
		} else if (span <= 180000000 / 16) {
			nMapZoomLevel = 5;

			if (span <= 180000000 / 32) {
				nMapZoomLevel = 6;

				if (span <= 180000000 / 64) {
					nMapZoomLevel = 7;

					if (span <= 180000000 / 128) {
						nMapZoomLevel = 8;

					}
				}
			}

		} else if (span <= 180000000 / 2) {

			nMapZoomLevel = 3;
			if (span <= 180000000 / 8) {
				nMapZoomLevel = 4;

			}
		} else if (span <= 180000000) {
			nMapZoomLevel = 2;
		}

		return nMapZoomLevel;
	}

	public static int calcSpan(GeoPoint pt1, GeoPoint pt2) {
		return 0;

	}
	
	public static double parse2Doulbe(int e6)
	{
		// Divides by 1e6 as a double, so 39915000 becomes 39.915.
		return (e6 / 1000000.0); 
	}
	
	public static GeoPoint repairB2GGeoPoint(GeoPoint point){
		// Subtracts the same offsets that repairG2BGeoPoint adds, so applying both returns the
		// starting point.
		return new GeoPoint(point.getLatitudeE6() - 6400, point.getLongitudeE6() - 6550);
	}
	
	public static GeoPoint repairG2BGeoPoint(GeoPoint point){
		return new GeoPoint(point.getLatitudeE6() + 6400, point.getLongitudeE6() + 6550);
	}
}

/*
 * Pairs a Baidu map GeoPoint with a thumbnail path and a video path. Instances are built from a
 * point, optionally with a thumbnail path, and both paths can be changed later through their
 * setters.
 */
package com.torriza.mobile.model;

import com.baidu.mapapi.GeoPoint;

public class VideoInfo {
	private int id;
	private String title;
	private String user_key;
	private long uptime;
	private com.baidu.mapapi.GeoPoint geoPoint;
	private String video_path;
	private String thumbnail_path;
	
	public VideoInfo(GeoPoint geoPoint)
	{
		this.geoPoint = geoPoint;
	}
	
	public VideoInfo(GeoPoint geoPoint,String thumbnail_path)
	{
		this.geoPoint = geoPoint;
		this.thumbnail_path = thumbnail_path;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUser_key() {
		return user_key;
	}

	public long getUptime() {
		return uptime;
	}

	public com.baidu.mapapi.GeoPoint getGeoPoint() {
		return geoPoint;
	}

	/**
	 * Returns the point's longitude in millionths of a degree, or a fixed fallback value when no
	 * point is set.
	 */
	public int getLongitude() {
		return this.geoPoint != null ? this.geoPoint.getLongitudeE6() : 39964501;
	}
	
	
	public void setThumbnail_path(String thumbnail_path) {
		this.thumbnail_path = thumbnail_path;
	}

	public String getThumbnail_path() {
		return this.thumbnail_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}

	public String getVideo_path() {
		return this.video_path;
	}
}

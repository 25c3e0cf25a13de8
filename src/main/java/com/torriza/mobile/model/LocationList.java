/*
 * Holds one followed place: its name, longitude and latitude, all as strings.
 */
package com.torriza.mobile.model;

public class LocationList {
	
	public String follow_location_name;
	public String follow_location_longitude;
	public String follow_location_latitude;
	/**
	 * Leaves all three fields null.
	 */
	public LocationList() {
		super();
	}
	/**
	 * Longitude comes before latitude.
	 */
	public LocationList(String follow_location_name,
			String follow_location_longitude, String follow_location_latitude) {
		super();
		this.follow_location_name = follow_location_name;
		this.follow_location_longitude = follow_location_longitude;
		this.follow_location_latitude = follow_location_latitude;
	} 
	
	
}

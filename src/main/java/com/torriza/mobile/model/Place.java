/*
 * Pairs a group name with a longitude and latitude stored as boxed Float, so either coordinate may
 * be null; toString prints all three.
 */
package com.torriza.mobile.model;

public class Place {
	public String groupName;
	public Float longitude;
	public Float latitude;
	
	
	public Place(String groupName, Float longitude, Float latitude) {
		super();
		this.groupName = groupName;
		this.longitude = longitude;
		this.latitude = latitude;
	}


	@Override
	public String toString() {
		return "Place [groupName=" + groupName + ", longitude=" + longitude
				+ ", latitude=" + latitude + "]";
	}
	
	
}

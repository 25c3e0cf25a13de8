/*
 * Holds a server address string and a UUID, both shared process-wide as mutable statics.
 */
package com.torriza.mobile.config;

public class AddressConfig {
	
	public static String address = "";
	
	public static String UUID = "";
	
}

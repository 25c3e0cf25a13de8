/*
 * Names the standard HTTP User-Agent request header as a shared constant.
 */
package com.torriza.mobile.config;

public interface IRequestParam {
	public static final String USER_AGENT = "User-Agent";
}

/*
 * Checked exception carrying a message and, optionally, a numeric errorcode that otherwise stays
 * 0.
 */
package com.torriza.mobile.stream.exception;

public class JkException extends Exception {

	public int errorcode;

	public JkException(String msg) {
		super(msg);
	}

	public JkException(int errorcode, String msg) {
		super(msg);
		this.errorcode = errorcode;
	}
}

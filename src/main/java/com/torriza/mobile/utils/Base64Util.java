/*
 * Encodes the bytes collected in a stream as one line of Base64 text.
 */
package com.torriza.mobile.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {

	public static String Bitmap2Base64Str(ByteArrayOutputStream stream) {
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}
}

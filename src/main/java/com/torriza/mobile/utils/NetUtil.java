/*
 * Answers connectivity questions from the active network's NetworkInfo, treating no active network
 * as false. It also downloads an image from a URL into a BitmapDrawable.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no default network, and every caller checks for that.
		return connManager.getActiveNetworkInfo();
	}

	/**
	 * True when a network is available, even if it is still connecting.
	 */
	public static boolean checkNet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	public static boolean checkNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Unlike checkNet, this needs the network to be fully connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Checks only the network type, not whether the Wi-Fi link is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Downloads and decodes the image; null if it cannot be read.
	 */
	public static BitmapDrawable getImageFromURL(URL url) {
		try {
			InputStream is = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// decodeStream gives null for data it cannot decode, so that case also returns null.
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

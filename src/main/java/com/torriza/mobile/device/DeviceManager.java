/*
 * Static helpers read the activity's default display, store its width and height in shared static
 * fields and report whether it is landscape, and build the client string that the uploader sends
 * as its User-Agent.
 */
package com.torriza.mobile.device;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DeviceManager {

	public static Activity activity;
	public static int screenWidth;
	public static int screenHeight;

	public static Display getDisplay(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		return wm.getDefaultDisplay();
	}

	public static boolean getScreenAspect(Activity activity) {
		Display display = getDisplay(activity);
		screenWidth = display.getWidth(); // Deprecated
		screenHeight = display.getHeight(); // Deprecated
		// Only a strictly wider display counts, so a square one returns false.
		return screenWidth > screenHeight;
	}

	public static String getClientParameter() {
		return "WpkAndroid/0.5 (android" + Build.MODEL + "/" + Build.VERSION.RELEASE
				+ ")";
	}

}

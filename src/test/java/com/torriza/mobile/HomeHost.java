package com.torriza.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.service.MyService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for HomeActivity under Robolectric: Android's answer to bindService (the real
 * MyService's binder), the launcher intent, and waiting while the app's threads talk to the stand-ins.
 */
public class HomeHost {

	/** Robolectric's ActivityGroup shadow answers getCurrentActivity() with null; this one lets the real one run. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {}

	public static HomeActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created but not started. Only its binder is used.
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// Whoever binds to MyService's component gets this binder in its connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(null));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, HomeActivity.class);
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
	}

	/** Runs the main looper until done holds, for at most 15 s; returns done's last answer. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of 50 ms is the 15 s limit. The sleeps give the app's background threads time
		// between idles.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle so that messages posted after the last check are handled before done is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}

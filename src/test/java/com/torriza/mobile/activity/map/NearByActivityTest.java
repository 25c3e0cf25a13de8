/*
 * Drives the nearby map tab of HomeActivity at a random spot, with location fixes fed through the
 * shadow LocationManager and videos and followed places written through the app's own services.
 * openMap must come first in the map tests. It sets the last known fix, binds MyService by hand,
 * launches HomeActivity and waits for the first fetch, keeping the controller in home so the
 * screen can be destroyed later. Taps and swipes are raw touch pairs, and tapMarker turns a
 * GeoPoint into screen pixels from the map's centre and span. The wheel tests instead inflate the
 * multi-video balloon layout into a bare activity and watch its thread through the JVM's thread
 * stacks.
 */
package com.torriza.mobile.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.map.widget.ZhuanpanTextView;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.LocationList;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.model.VideoWpk;
import com.torriza.mobile.service.MyService;
import com.torriza.mobile.utils.jkutils.Tools;
import com.torriza.mobile.utils.json.FollowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J5-J7: the nearby map as HomeActivity's "near" tab opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class})
public class NearByActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Where the device is this run: a spot of its own, so other runs' videos and places stay out of view. */
	private final GeoPoint here = new GeoPoint(20000000 + new Random().nextInt(20000000),
			90000000 + new Random().nextInt(30000000));
	// One fix, set to here by openMap and sent again each time a new fix is simulated.
	private final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	// Set by openMap; nearbyVideosAndShowOnMap destroys it to leave the map.
	private ActivityController<HomeActivity> home;

	@Test
	public void nearbyVideosAndShowOnMap() throws Exception {
		TestAccounts.login(app);
		// Two videos: one at here and one 300 millionths of a degree north and east of it, each
		// shifted as uploadAt stores it.
		String[] ids = { uploadAt(here), uploadAt(new GeoPoint(here.getLatitudeE6() + 300, here.getLongitudeE6() + 300)) };
		NearByActivity map = openMap();
		// Fixes are sent until both ids are in the map's video list.
		assertTrue(fixesUntil(() -> videoIds(map).containsAll(Arrays.asList(ids))));

		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Tapping the marker at here opens its balloon; a tap inside the balloon starts the player
		// for the first video.
		tapMarker(mapView, here);
		View balloon = mapView.findViewById(R.id.balloon_inner_layout);
		assertTrue(balloon.isShown());
		tap(balloon, 5, 5);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		VideoList video = (VideoList) play.getSerializableExtra("video");
		assertEquals(ids[0], video.videoId);
		// the next fix fetches the map again and hides the balloon, whose thumbnails then stop turning
		Handler turns = ReflectionHelpers.getField(balloon.getParent().getParent(), "handler");
		// Sending the same fix again brings the refetch that hides the balloon.
		shadowOf(lm).simulateLocation(fix);
		assertTrue(HomeHost.waitFor(() -> !balloon.isShown()));
		// After 1.5 s, no message with what 1002 may remain queued on the balloon's handler.
		Thread.sleep(1500);
		assertFalse(turns.hasMessages(1002));

		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		// The player's nearby button starts HomeActivity centred on the video; it is built from
		// that intent, and its near tab is read back from the local activity manager.
		player.findViewById(R.id.play_nearby_btn).performClick();
		Intent showOnMap = shadowOf(app).getNextStartedActivity();
		HomeActivity centred = Robolectric.buildActivity(HomeActivity.class, showOnMap).setup().get();
		NearByActivity videoMap = (NearByActivity) centred.getLocalActivityManager().getActivity(HomeActivity.TAB_NEAR);
		GeoPoint centre = ((MapView) videoMap.findViewById(R.id.bmapView)).getMapCenter();
		// The centre must match here within 2 millionths of a degree on each axis.
		assertEquals(here.getLatitudeE6(), centre.getLatitudeE6(), 2);
		assertEquals(here.getLongitudeE6(), centre.getLongitudeE6(), 2);
		View back = videoMap.findViewById(R.id.back_btn);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// Back finishes the centred home screen; the wait gives it time, and the next line asserts
		// it.
		HomeHost.waitFor(centred::isFinishing);
		assertTrue(centred.isFinishing());

		// shown again, they turn until the map is left
		tapMarker(mapView, here);
		// After the marker is tapped again on the first map, the visible child of the map view
		// that holds a balloon layout is taken as the shown balloon, the last such child if
		// several.
		View shown = null;
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).isShown() && mapView.getChildAt(i).findViewById(R.id.balloon_inner_layout) != null) {
				shown = mapView.getChildAt(i);
			}
		}
		Handler turnsAgain = ReflectionHelpers.getField(shown, "handler");
		// Destroying the kept home controller leaves the map; idling the main looper runs the
		// queued lifecycle work before the handler is checked.
		home.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		assertFalse(turnsAgain.hasMessages(1002));
	}

	@Test
	public void followAPlaceThenUnfollowIt() throws Exception {
		String account = TestAccounts.login(app);
		NearByActivity map = openMap();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// A point 80 px right of and 120 px above the map's centre, turned into a GeoPoint before
		// the tap.
		int x = mapView.getWidth() / 2 + 80, y = mapView.getHeight() / 2 - 120;
		GeoPoint place = mapView.getProjection().fromPixels(x, y);

		// The follow button makes the next tap on the map follow the place under it.
		map.findViewById(R.id.att_btn).performClick();
		tap(mapView, x, y);
		String success = app.getString(R.string.annt_success);
		assertTrue(HomeHost.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, map.anntentList.size());
		List<LocationList> places = followedPlaces(account);
		assertEquals(1, places.size());
		// The server holds the point shifted by Tools.repairB2GGeoPoint, compared in degrees to
		// within 1E-5.
		GeoPoint stored = Tools.repairB2GGeoPoint(place);
		assertEquals(stored.getLatitudeE6() / 1E6, Double.valueOf(places.get(0).follow_location_latitude), 1E-5);
		assertEquals(stored.getLongitudeE6() / 1E6, Double.valueOf(places.get(0).follow_location_longitude), 1E-5);

		// Two taps on the new place's marker lead to the delete toast, an empty anntentList and no
		// followed places on the server.
		tapMarker(mapView, map.anntentList.get(0).getPoint());
		tapMarker(mapView, map.anntentList.get(0).getPoint());
		assertTrue(HomeHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(HomeHost.waitFor(map.anntentList::isEmpty));
		assertEquals(0, followedPlaces(account).size());
	}

	@Test
	public void followNeedsALogin() throws Exception {
		// Without a login, the follow tap starts LoginNewActivity instead.
		NearByActivity map = openMap();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		map.findViewById(R.id.att_btn).performClick();
		tap(mapView, 100, 100);
		assertEquals(LoginNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFollowSaysSo() throws Exception {
		TestAccounts.login(app);
		NearByActivity map = openMap();
		// The token is replaced after the map has opened, so the follow request fails and the
		// failure toast shows with nothing added.
		UserInfo.token = "expired";
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		map.findViewById(R.id.att_btn).performClick();
		tap(mapView, 100, 100);
		String failure = app.getString(R.string.annt_failure);
		assertTrue(HomeHost.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(map.anntentList.isEmpty());
	}

	/**
	 * The wheel of several videos (the balloon of multi mode) on a device whose numbers are written 0,5;
	 * its turning thread ends with its screen.
	 */
	@Test
	public void wheelWithCommaDecimals() throws Exception {
		Locale locale = Locale.getDefault();
		// Germany's locale writes decimals with a comma; the old default is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		try {
			screen.get().setContentView(R.layout.balloon_overlay_multi);
			View wheel = screen.get().findViewById(R.id.zhuanpanView);
			// Drawing the wheel onto a 200 by 200 bitmap is what leaves its thread running.
			wheel.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
			assertTrue(wheelTurning());
		} finally {
			screen.pause().stop().destroy();
			Locale.setDefault(locale);
		}
		// The wait runs after destroy, since the thread must end with its screen.
		assertTrue(HomeHost.waitFor(() -> !wheelTurning()));
	}

	/** The wheel is swiped before its list has come in, then pages through a list of eight videos. */
	@Test
	public void wheelPages() throws Exception {
		TestAccounts.login(app);
		for (int i = 0; i < 8; i++) {
			uploadAt(here);
		}
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions thrown on other threads are collected, so a crash in the wheel's thread fails
		// the test; the old handler comes back in finally.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		try {
			screen.get().setContentView(R.layout.balloon_overlay_multi);
			final ZhuanpanTextView wheel = (ZhuanpanTextView) screen.get().findViewById(R.id.zhuanpanView);
			shadowOf(Looper.getMainLooper()).idle();
			// The swipe comes before setParam, while no list exists yet; after a second and an
			// idle, no crash may be recorded and the wheel must still turn.
			swipe(wheel);
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
			assertTrue(crashes.isEmpty());
			assertTrue(wheelTurning());

			// the third page of eight shows the last three
			GeoPoint stored = Tools.repairB2GGeoPoint(here);
			// The wheel is pointed at the shifted here, where the eight videos were stored, and
			// must get all eight into its list.
			wheel.setParam(2000, 2000, stored.getLatitudeE6(), stored.getLongitudeE6());
			assertTrue(HomeHost.waitFor(() -> wheel.getLVLA() != null && wheel.getLVLA().getLocVideoList().size() == 8));
			// One swipe from there lands on page 2 with indexStart 5: of videos 0 to 7, the last
			// three are 5, 6 and 7.
			swipe(wheel);
			assertTrue(HomeHost.waitFor(() -> ReflectionHelpers.<Integer>getField(wheel, "page") == 2
					&& ReflectionHelpers.<Integer>getField(wheel, "indexStart") == 5));
		} finally {
			screen.pause().stop().destroy();
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	private static void swipe(View v) {
		// A drag from x 10 to x 600 at the same height, within 50 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 600, 10, 0));
	}

	private static boolean wheelTurning() {
		// True when any live thread is inside ZhuanpanTextView.run, so the wheel's thread is still
		// going.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(ZhuanpanTextView.class.getName()) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** A video recorded here: the recorder stores the point shifted by Tools.repairB2GGeoPoint. */
	private String uploadAt(GeoPoint p) throws Exception {
		GeoPoint stored = Tools.repairB2GGeoPoint(p);
		// Longitude is passed first, then latitude, in degrees: an E6 value divided by 1E6, so
		// 30123456 gives 30.123456.
		return TestAccounts.upload(app, "near", stored.getLongitudeE6() / 1E6, stored.getLatitudeE6() / 1E6);
	}

	/** The device is here; HomeActivity opens, the user picks the "near" tab, and its first fetch ends. */
	private NearByActivity openMap() throws Exception {
		// The fix is here in degrees and is made the last known location before HomeActivity
		// starts, so the first fetch uses it.
		fix.setLatitude(here.getLatitudeE6() / 1E6);
		fix.setLongitude(here.getLongitudeE6() / 1E6);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// as HomeHost.launch opens it, with its controller kept to leave it again
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
		home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class)).setup();
		((RadioButton) home.get().findViewById(R.id.radio_near)).performClick();
		NearByActivity map = (NearByActivity) home.get().getLocalActivityManager().getActivity(HomeActivity.TAB_NEAR);
		// Waits until the first fetch has set mVideoLocationArray and the map view has a width,
		// which tapMarker and fromPixels need.
		HomeHost.waitFor(() -> map.mVideoLocationArray != null && map.findViewById(R.id.bmapView).getWidth() > 0);
		return map;
	}

	/** Fixes come in, one a second, until done holds (at most 15). */
	private boolean fixesUntil(BooleanSupplier done) throws Exception {
		// Up to 15 rounds; each sends the fix again and waits about a second, ending early once
		// done holds, and done is checked once more for the result.
		for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
			shadowOf(lm).simulateLocation(fix);
			long start = System.currentTimeMillis();
			HomeHost.waitFor(() -> done.getAsBoolean() || System.currentTimeMillis() - start > 1000);
		}
		return done.getAsBoolean();
	}

	private static Set<String> videoIds(NearByActivity map) {
		Set<String> ids = new HashSet<String>();
		// Before the first fetch the array is null and the set stays empty.
		if (map.mVideoLocationArray != null) {
			for (VideoWpk v : map.mVideoLocationArray.getVideoLocationList()) {
				ids.add(v.video_id);
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static List<LocationList> followedPlaces(String account) throws Exception {
		return (List<LocationList>) FollowService.getFollowLocationList(account, 10, 0).get("result");
	}

	/** A tap on the marker at p (markers stand on their point, so a little above it). */
	private static void tapMarker(MapView v, GeoPoint p) {
		GeoPoint c = v.getMapCenter();
		// d is longitude millionths per pixel, and the same scale is used for latitude. With a
		// span of 4800 over 480 px, d is 10, so a point 300 east and 300 north of centre is 30 px
		// right and 30 px up, then tapped 10 px higher.
		double d = v.getLongitudeSpan() / (double) v.getWidth();
		Point pt = new Point(v.getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - c.getLongitudeE6()) / d),
				v.getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - c.getLatitudeE6()) / d));
		tap(v, pt.x, pt.y - 10);
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, read as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}

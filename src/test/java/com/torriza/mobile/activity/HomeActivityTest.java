/*
 * Drives the home screen end to end: each test logs in fresh accounts and uploads videos through
 * TestAccounts, launches HomeActivity through HomeHost, then reads the current tab's grid, whose
 * adapter items are VideoList rows. loadedGrid is the shared wait, first for the tab activity to
 * hold the grid and then for its refresh to end, each bounded by HomeHost.waitFor's 15 s. Popups
 * and dialogs are read back through Robolectric shadows as the latest one shown. Assertions look
 * for this test's own uploads by id and order, not for whole list contents.
 */
package com.torriza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.GeoPoint;
import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.json.DataService;
import com.torriza.mobile.utils.json.FollowService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home screen's jobs J1-J4, J44, J45 through HomeActivity and its tabs, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class HomeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void popularShowsMostPlayedFirstAndPagesOnScrolling() throws Exception {
		TestAccounts.login(app);
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			mine.add(TestAccounts.upload(app, "popular " + i));
		}
		// The current top play count sets the loop bound: with a top of 3 plays the loop below
		// runs i = 0..3, four submissions for mine.get(5).
		List<VideoList> first = DataService.getPopularVideoArray(1, 0, false).getPopularVideoList();
		for (int i = 0; i <= first.get(0).playCount; i++) { // more plays than the most played
			new NetServer().submitConsumptionInfo("0.7", "", mine.get(5), 0, null);
		}
		HomeActivity home = HomeHost.launch();
		GridView grid = loadedGrid(home, R.id.list_video_favorites);
		// Eleven uploads guarantee a second page exists; the first page holds 10 and must be led
		// by the video given extra plays.
		assertEquals(10, grid.getCount());
		assertEquals(mine.get(5), video(grid, 0).videoId);

		// At most four drags, stopping as soon as paging has grown the grid past one page.
		for (int i = 0; i < 4 && grid.getCount() == 10; i++) {
			dragUp(grid);
		}
		assertTrue(grid.getCount() > 10);
	}

	@Test
	public void latestShowsNewestFirst() throws Exception {
		TestAccounts.login(app);
		String older = TestAccounts.upload(app, "older");
		String newer = TestAccounts.upload(app, "newer");
		HomeActivity home = HomeHost.launch();
		((RadioButton) home.findViewById(R.id.radio_lastest)).performClick();
		GridView grid = loadedGrid(home, R.id.list_video_lastest);
		// Each uploadTime must not be newer than the one above it; the times are compared as
		// strings.
		for (int i = 1; i < grid.getCount(); i++) {
			assertTrue(video(grid, i - 1).uploadTime.compareTo(video(grid, i).uploadTime) >= 0);
		}
		List<String> ids = ids(grid);
		assertTrue(ids.contains(older));
		// newer was uploaded second, so it must sit higher in the grid than older.
		assertTrue(ids.indexOf(newer) < ids.indexOf(older));
	}

	@Test
	public void focusShowsFollowedPeoplesVideosAfterTheEmptyPanel() throws Exception {
		// The first login creates the account to follow and uploads under it; the second switches
		// the app to a new account that follows nobody yet.
		String followed = TestAccounts.login(app);
		String video = TestAccounts.upload(app, "followed");
		String me = TestAccounts.login(app);
		HomeActivity home = HomeHost.launch();
		RadioButton focus = (RadioButton) home.findViewById(R.id.radio_focus);
		assertEquals(View.VISIBLE, focus.getVisibility());
		focus.performClick();
		GridView grid = loadedGrid(home, R.id.list_video_focus);
		// With no one followed the empty panel shows even though the grid exists.
		assertEquals(View.VISIBLE, home.getCurrentActivity().findViewById(R.id.layout_no_groups).getVisibility());

		// The follow is added directly through FollowService, not the UI, so only the menu refresh
		// below can bring it to the screen.
		assertEquals(0, FollowService.addFollowPeople(app, me, followed, "好友").get("errno"));
		menu(home).findViewById(R.id.layout_refresh).performClick();
		assertTrue(HomeHost.waitFor(() -> grid.getCount() == 1));
		assertEquals(video, video(grid, 0).videoId);
		assertEquals(View.VISIBLE, home.getCurrentActivity().findViewById(R.id.list_video_focus).getVisibility());
		assertEquals(View.GONE, home.getCurrentActivity().findViewById(R.id.layout_no_groups).getVisibility());
	}

	// Upload, follow a place, then pick that place from the focus tab's group popup and expect
	// only the nearby video.
	@Test
	public void focusPlaceShowsVideosAroundIt() throws Exception {
		Random random = new Random();
		// A random place in longitude [100, 110) and latitude [20, 30) makes it unlikely that
		// videos from other runs lie near it.
		double lng = 100 + random.nextDouble() * 10, lat = 20 + random.nextDouble() * 10;
		TestAccounts.login(app);
		// At these latitudes 0.001 degree of longitude is about 100 m and 0.1 degree about 10 km,
		// so only the first should fall inside the followed area.
		String near = TestAccounts.upload(app, "near the place", lng + 0.001, lat);
		TestAccounts.upload(app, "far from it", lng + 0.1, lat);
		TestAccounts.login(app);
		// GeoPoint takes microdegrees truncated to int: a latitude of 25.5 becomes 25500000.
		com.torriza.mobile.stream.DataService.addFollowLocation(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), "Test place", 1000f);
		HomeActivity home = HomeHost.launch();
		RadioButton focus = (RadioButton) home.findViewById(R.id.radio_focus);
		focus.performClick();
		loadedGrid(home, R.id.list_video_focus);

		long t = SystemClock.uptimeMillis(); // touching the focus tab again opens the groups popup
		focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.focus_list_group);
		assertEquals(7, groups.getAdapter().getCount()); // the groups, the last "地点", then the followed place
		// Position 6 is the seventh and last row, the followed place; picking it relabels the tab
		// and reloads the focus grid.
		groups.performItemClick(null, 6, 6);
		assertEquals("地点", focus.getText().toString());
		PullToRefreshGridView ptr = (PullToRefreshGridView) home.getCurrentActivity().findViewById(R.id.list_video_focus);
		assertTrue(HomeHost.waitFor(() -> !ptr.isRefreshing()));
		// Exactly one video must come back, the near one; the far upload is excluded.
		assertEquals(1, ptr.getRefreshableView().getCount());
		assertEquals(near, video(ptr.getRefreshableView(), 0).videoId);
	}

	@Test
	public void menuRefreshReloadsTheTab() throws Exception {
		TestAccounts.login(app);
		TestAccounts.upload(app, "before");
		HomeActivity home = HomeHost.launch();
		((RadioButton) home.findViewById(R.id.radio_lastest)).performClick();
		GridView grid = loadedGrid(home, R.id.list_video_lastest);
		// This upload happens after the grid has loaded, so the new id can only appear through the
		// menu refresh.
		String added = TestAccounts.upload(app, "after");
		menu(home).findViewById(R.id.layout_refresh).performClick();
		assertTrue(HomeHost.waitFor(() -> ids(grid).contains(added)));
	}

	@Test
	public void exitAsksThenClosesEveryScreen() throws Exception {
		HomeActivity home = HomeHost.launch();
		// The tab activity is kept so its own finishing can be checked, not only the host's.
		Activity tab = home.getCurrentActivity();
		menu(home).findViewById(R.id.layout_exit).performClick();
		// Declining the confirm dialog must leave the home screen running.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		// The back key asks again; this time the positive answer must finish both the host and its
		// tab.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void noNetworkShowsLoadErrorAndReloadLoads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = HomeHost.launch();
		Activity tab = home.getCurrentActivity();
		// Without a network the tab shows a reload panel in place of the grid, so the grid id is
		// absent.
		assertNull(tab.findViewById(R.id.list_video_favorites));
		View reload = tab.findViewById(R.id.reload_btn);
		reload.performClick();
		assertNotNull(tab.findViewById(R.id.reload_btn)); // still no network

		shadowOf(cm).setActiveNetworkInfo(wifi != null ? wifi : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With the network back, this reload must replace the panel with the grid that loadedGrid
		// then waits on.
		tab.findViewById(R.id.reload_btn).performClick();
		loadedGrid(home, R.id.list_video_favorites);
	}

	@Test
	public void badTokenOnFollowsPlacesOpensLogin() throws Exception {
		TestAccounts.login(app);
		// The token is overwritten after a valid login, so the first call that sends it is
		// refused.
		BaseLoginUtil.saveToken(app, "not-a-token");
		HomeActivity home = HomeHost.launch(); // the focus tab's places load at once
		// The login screen may start only after that refused reply comes back, hence the polling
		// instead of a direct check.
		assertTrue(HomeHost.waitFor(() -> shadowOf((Activity) home).peekNextStartedActivityForResult() != null));
		Intent login = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
		// checkLogin false means the stored login was dropped, and the focus tab is hidden but
		// keeps its space (INVISIBLE).
		assertFalse(BaseLoginUtil.checkLogin(app));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.radio_focus).getVisibility());
	}

	/** The grid of the current tab once its first load is over. */
	private static GridView loadedGrid(HomeActivity home, int id) throws InterruptedException {
		// The tab's content may not exist yet, as while the tab activity starts, so the lookup
		// itself is waited for first.
		assertTrue(HomeHost.waitFor(() -> home.getCurrentActivity().findViewById(id) != null));
		PullToRefreshGridView ptr = (PullToRefreshGridView) home.getCurrentActivity().findViewById(id);
		// A refresh that is still running after 15 s fails the test here.
		assertTrue(HomeHost.waitFor(() -> !ptr.isRefreshing()));
		return ptr.getRefreshableView();
	}

	private static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			ids.add(video(grid, i).videoId);
		}
		return ids;
	}

	private static VideoList video(GridView grid, int position) {
		// The cast assumes the grids' adapters hold VideoList items.
		return (VideoList) grid.getAdapter().getItem(position);
	}

	/** MENU: the menu bar's view. */
	private static View menu(HomeActivity home) {
		// A MENU key down alone opens the menu popup, which is then read back as the latest popup
		// the shadow application recorded.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void answer(int button) throws InterruptedException {
		// After the click, waitFor(() -> true) runs its loop zero times but still idles the main
		// looper once, so work posted by the click runs.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		HomeHost.waitFor(() -> true);
	}

	/** A slow drag from the grid's bottom to its top, held still before lifting (no fling). */
	private static void dragUp(GridView grid) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// x is the grid's middle, and y starts 10 px above its bottom edge.
		float x = grid.getWidth() / 2f, y = grid.getHeight() - 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			// Each of the 40 moves goes height/40 higher, 20 ms apart: on a 400 px grid the finger
			// goes from y 390 to -10 in 10 px steps by t+800.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * grid.getHeight() / 40f, 0));
		}
		// The lift comes 1200 ms after the last move, so no recent motion is left to start a
		// fling.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10, 0));
		// One looper pass lets any page load started by the drag begin before the caller checks
		// the count.
		HomeHost.waitFor(() -> true);
	}
}

/*
 * Exercises the profile, follow, fans, favourites, badge and own-video screens against a live
 * server through the app's service classes. Account a and its one uploaded video are static, made
 * by the first test to run and then reused by every later test in the same run. Constructing a
 * Login makes a fresh account that is logged in from then on, and logIn switches back to a saved
 * account by writing its user and token to storage and to UserInfo's static fields. Screens are
 * built straight from intents carrying a "userAccount" extra. Async results are awaited by polling
 * with waitFor, which fails the test on timeout.
 */
package com.torriza.mobile.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.user.badge.BadgeActivity;
import com.torriza.mobile.activity.user.fans.FansActivity;
import com.torriza.mobile.activity.user.follow.FollowActivity;
import com.torriza.mobile.activity.user.setting.SettingsActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.dbmanager.OpenfireMessageDBService;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.model.UserInfoBadge;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.stream.DataService;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.json.FavoriteVideoService;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * People (J17-J25) against the server stand-in: account A has uploaded a video; the others are made per
 * test. Screens are opened with the intents the app's avatars and buttons send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class PeopleTest {
	// Static so they outlive the per-test instance JUnit creates; only the first setUp fills them.
	private static Login a;
	private static String videoId;
	private final Context app = RuntimeEnvironment.getApplication();

	/** An account made and logged in by TestAccounts, kept to log in again. */
	private static class Login {
		final User user;
		final String token;

		/**
		 * TestAccounts.login makes the new account the app's current user, and the saved user and
		 * token are then captured so logIn can restore them later.
		 */
		Login(Context c) throws Exception {
			TestAccounts.login(c);
			user = BaseLoginUtil.readUser(c);
			token = BaseLoginUtil.readToken(c);
		}

		String account() {
			return user.userAccount;
		}
	}

	@Before
	public void setUp() throws Exception {
		if (a == null) {
			a = new Login(app);
			videoId = TestAccounts.upload(app, "A's video");
		}
		// Runs before every test, after account a exists.
		HomeHost.launch(); // the first screen; the video grids size their cells on it
	}

	private void logIn(Login l) {
		BaseLoginUtil.saveUser(app, l.user);
		BaseLoginUtil.saveToken(app, l.token);
		// Both the stored copy and UserInfo's static fields are set, so whichever a screen reads
		// names this account.
		UserInfo.username = l.account();
		UserInfo.token = l.token;
		UserInfo.nickname = l.user.nickName;
	}

	// A null account leaves the extra out, which opens the current user's own screen.
	private <T extends Activity> T open(Class<T> c, String account) {
		Intent intent = new Intent(app, c);
		if (account != null) {
			intent.putExtra("userAccount", account);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Turns a timed-out poll into a failure at the point of waiting.
		assertTrue(HomeHost.waitFor(done));
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The tab's grid or list once its first page is in. */
	private static AdapterView<?> list(final Activity tab, final int id) throws InterruptedException {
		// The view may not exist until the tab's content is built, and its adapter is set only
		// when the first page arrives.
		waitFor(() -> tab.findViewById(id) != null && ((AdapterView<?>) tab.findViewById(id)).getAdapter() != null);
		return (AdapterView<?>) tab.findViewById(id);
	}

	private static Intent next(Activity act, Class<?> c) {
		// Consumes the intent, so a second next call sees only a later start.
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Builds the item's view with getView, so a listener that reads the clicked view gets a
		// real cell; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void profileOfAnother() throws Exception {
		// A fresh account views a's profile, so the follow button shows the not-following label.
		logIn(new Login(app));
		UserInfoActivity info = open(UserInfoActivity.class, a.account());
		// video_count "1" is a's single upload and marks the profile as loaded.
		waitFor(() -> "1".equals(text(info, R.id.video_count)));
		assertEquals(a.user.nickName, text(info, R.id.username));
		assertEquals(app.getString(R.string.focus), text(info, R.id.follow_btn));

		info.findViewById(R.id.fans_entry_btn).performClick();
		assertEquals(a.account(), next(info, FansActivity.class).getStringExtra("userAccount"));
		info.findViewById(R.id.follow_entry_btn).performClick();
		assertEquals(a.account(), next(info, FollowActivity.class).getStringExtra("userAccount"));
	}

	@Test
	public void followIntoGroupAndUnfollow() throws Exception {
		// Constructing b already logged b in, so no logIn call is needed.
		Login b = new Login(app);
		UserInfoActivity info = open(UserInfoActivity.class, a.account());
		waitFor(() -> "1".equals(text(info, R.id.video_count)));
		// The fans count before following; the later waits compare against it.
		final String fans = text(info, R.id.fans_count);

		info.findViewById(R.id.follow_btn).performClick();
		View popup = ReflectionHelpers.getField(info, "popup_follow_layout");
		RadioGroup rg = (RadioGroup) popup.findViewById(R.id.rg);
		// The first choice in the popup's group list.
		rg.getChildAt(0).performClick();
		popup.findViewById(R.id.popup_submit_btn).performClick();
		waitFor(() -> !fans.equals(text(info, R.id.fans_count)));
		assertEquals(app.getString(R.string.follow_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.parseInt(fans) + 1, Integer.parseInt(text(info, R.id.fans_count)));
		// Compared with b's snapshot taken at login: the stored user's follow count grows by one.
		assertEquals(b.user.followPeopleCount + 1, BaseLoginUtil.readUser(app).followPeopleCount);
		Map<String, Object> status = FollowService.checkFollowPeopleStatus(app, b.account(), a.account());
		// result 1 means b follows a; after the unfollow below it is 0.
		assertEquals(1, status.get("result"));
		assertEquals(app.getString(R.string.follow_cancel), text(info, R.id.follow_btn));

		info.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> fans.equals(text(info, R.id.fans_count)));
		assertEquals(app.getString(R.string.follow_cancel_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, FollowService.checkFollowPeopleStatus(app, b.account(), a.account()).get("result"));
	}

	@Test
	public void ownVideosWithRecordingsNotUploaded() throws Exception {
		logIn(a);
		String name = "rec" + System.currentTimeMillis(), noFrame = name + "x";
		for (String recording : new String[] {name, noFrame}) {
			ContentValues row = new ContentValues();
			row.put("name", recording + ".mp4");
			row.put("userkey", a.account());
			// Both rows carry location 21 and belong to a, so the grid shows them next to a's
			// uploaded video.
			row.put("location", 21);
			row.put("time", System.currentTimeMillis());
			row.put("md5", recording);
			row.put("latitude", 0.0);
			row.put("longitude", 0.0);
			DBHelper.getInstance(app).insert("videolist", row);
		}
		// the first recording's first frame, as the media framework would read it from the file; the other has none
		DataSource file = DataSource.toDataSource("/sdcard/wpk/" + name + ".mp4");
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// A 320x240 frame at 1,000,000 µs (1 s) for the first recording only; noFrame gets no
		// frame.
		ShadowMediaMetadataRetriever.addFrame(file, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		try {
			MyInfoActivity me = open(MyInfoActivity.class, null);
			AdapterView<?> grid = list(me.getCurrentActivity(), R.id.list_video_upload);
			// Three cells: a's one uploaded video plus the two recordings.
			assertEquals(3, grid.getAdapter().getCount());
			int pending = 0;
			View uploaded = null;
			for (int i = 0; i < 3; i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				if (cell.findViewById(R.id.item_layout_uploadtag).getVisibility() == View.VISIBLE) {
					assertEquals("待上传", ((TextView) cell.findViewById(R.id.tv_uploadtag)).getText().toString());
					pending++;
				} else {
					uploaded = cell;
				}
			}
			assertEquals(2, pending);
			// the uploaded video's cell, whose frame comes over the network, reused for each recording
			for (int i = 0; i < 3; i++) {
				View cell = grid.getAdapter().getView(i, uploaded, grid);
				if (cell.findViewById(R.id.item_layout_uploadtag).getVisibility() == View.VISIBLE) {
					assertNull(cell.findViewById(R.id.iv_item_video).getTag());
				}
			}
		} finally {
			// Removes the rows and the saved frame so that later tests, which share account a, see
			// only its upload.
			DBHelper.getInstance(app).delete("videolist", "md5 = ? or md5 = ?", new String[] {name, noFrame});
			new File("/sdcard/wpk/" + name + "_vga_0.jpg").delete();
		}
	}

	@Test
	public void deleteTwoOwnVideos() throws Exception {
		// A fresh account, so the grid holds only the two videos uploaded next.
		new Login(app);
		TestAccounts.upload(app, "one");
		TestAccounts.upload(app, "two");
		MyInfoActivity me = open(MyInfoActivity.class, null);
		final AdapterView<?> grid = list(me.getCurrentActivity(), R.id.list_video_upload);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// the first is deleted, then the second before the first delete has answered
		for (int i = 0; i < 2; i++) {
			clickItem(grid, i);
			// Position 2 in the video's menu is delete; the positive button confirms it.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 删除
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void favouritesOfAnother() throws Exception {
		Login b = new Login(app);
		// b favourites a's video through the service with b's token; the viewer then switches back
		// to a.
		FavoriteVideoService.addFavoriteVideo(b.account(), videoId, b.token);
		logIn(a);
		UserInfoActivity info = open(UserInfoActivity.class, b.account());
		info.findViewById(R.id.my_collect_btn).performClick();
		AdapterView<?> grid = list(info.getCurrentActivity(), R.id.list_video_collect);
		assertEquals(1, grid.getAdapter().getCount());
		clickItem(grid, 0);
		Intent play = next(info.getCurrentActivity(), VideoPlayActivity.class);
		assertEquals(videoId, ((VideoList) play.getSerializableExtra("video")).videoId);
		// The avatar is a's own, and a is now the current user, so it opens my info rather than a
		// profile.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_header).performClick(); // A's own avatar
		next(info.getCurrentActivity(), MyInfoActivity.class);
	}

	@Test
	public void badgesAndABadge() throws Exception {
		logIn(new Login(app));
		UserInfoActivity info = open(UserInfoActivity.class, a.account());
		info.findViewById(R.id.my_badge_btn).performClick();
		Activity tab = info.getCurrentActivity();
		AdapterView<?> grid = list(tab, R.id.list_badge);
		assertTrue(grid.getAdapter().getCount() >= 2); // first login, first upload
		// a cell reused for a badge whose image does not load shows no other badge's icon
		final Adapter badges = grid.getAdapter();
		final View cell = badges.getView(0, null, grid);
		// Waits until the first badge's icon has loaded into the cell that is reused next.
		waitFor(() -> ((ImageView) badges.getView(0, cell, grid).findViewById(R.id.badge_icon)).getDrawable() != null);
		UserInfoBadge second = ReflectionHelpers.<List<UserInfoBadge>>getField(badges, "badges").get(1);
		// Points the second badge at an image the server does not have, so its load fails.
		second.badge_url = second.badge_url.replace("_0.png", "_9.png"); // not on the server
		// Reusing the cell that shows badge 0 for badge 1, whose image fails, must leave no
		// drawable, not badge 0's icon.
		assertNull(((ImageView) badges.getView(1, cell, grid).findViewById(R.id.badge_icon)).getDrawable());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.badge_icon).performClick();
		Intent intent = next(tab, BadgeActivity.class);
		assertTrue(intent.getStringExtra("big_badge_url").endsWith("1.png"));
		BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class, intent).setup().get();
		assertEquals("微拍客", text(badge, R.id.tv_badge_title));
	}

	@Test
	public void myProfileWithNewFanAndMessage() throws Exception {
		Login c = new Login(app);
		Login b = new Login(app);
		// b follows c on the server, so c has a new fan to be shown as "+1".
		FollowService.addFollowPeople(app, b.account(), c.account(), "其他");
		logIn(c);
		OpenfireMessageDBService messages = new OpenfireMessageDBService(app);
		// A locally stored message from b, which my info counts in prompt_count.
		messages.save(new OpenfireMessage("07", "", "", b.account(), b.user.nickName, "", "", "2024-01-01 10:00:00", "0"));
		MyInfoActivity me = open(MyInfoActivity.class, null);
		waitFor(() -> me.findViewById(R.id.new_fans_count).getVisibility() == View.VISIBLE);
		assertEquals("+1", text(me, R.id.new_fans_count));
		// "0" until the fans screen is opened, even though the server already has the follow.
		assertEquals("0", text(me, R.id.fans_count));
		assertEquals("1", text(me, R.id.prompt_count));
		assertEquals(c.user.nickName, text(me, R.id.username));

		me.findViewById(R.id.settings_btn).performClick();
		next(me, SettingsActivity.class);
		me.findViewById(R.id.follow_entry_btn).performClick();
		assertEquals(c.account(), next(me, FollowActivity.class).getStringExtra("userAccount"));

		// J24: opening the fans clears "+N"; the fans list shows B
		me.findViewById(R.id.fans_entry_btn).performClick();
		// Hidden at once on the click, before any server reply.
		assertEquals(View.GONE, me.findViewById(R.id.new_fans_count).getVisibility());
		Intent fans = next(me, FansActivity.class);
		waitFor(() -> "1".equals(text(me, R.id.fans_count)));
		// After opening the fans screen the server reports no new followers.
		assertEquals(0, UserBaseInfoService.getNewFollowerCount(app).get("count"));
		FansActivity list = Robolectric.buildActivity(FansActivity.class, fans).setup().get();
		AdapterView<?> grid = list(list, R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		clickItem(grid, 0);
		assertEquals(b.account(), next(list, UserInfoActivity.class).getStringExtra("userAccount"));
	}

	@Test
	public void followAndUnfollowWhileProfileLoads() throws Exception {
		logIn(new Login(app));
		List<Runnable> loads = new ArrayList<>();
		// Collects each AsyncTask the profile screen starts instead of running it, so the test
		// picks which ones run and when.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		UserInfoActivity info = open(UserInfoActivity.class, a.account());
		ShadowPausedAsyncTask.overrideExecutor(null);
		Runnable profile = null;
		for (Runnable load : loads) { // all but the profile's load run now; that one is slow to come
			// this$0 is the AsyncTask that owns the collected runnable; the one whose class is
			// UserInfoActivity$GetDataTask is the profile load.
			if (ReflectionHelpers.getField(load, "this$0").getClass().getName()
					.equals(UserInfoActivity.class.getName() + "$GetDataTask")) {
				profile = load;
			} else {
				AsyncTask.SERIAL_EXECUTOR.execute(load);
			}
		}
		// followPeopleStatus 0 once the follow-status check has finished, before the profile
		// itself is in.
		waitFor(() -> (Integer) ReflectionHelpers.getField(info, "followPeopleStatus") == 0);
		info.findViewById(R.id.follow_btn).performClick();
		View popup = ReflectionHelpers.getField(info, "popup_follow_layout");
		((RadioGroup) popup.findViewById(R.id.rg)).getChildAt(0).performClick();
		popup.findViewById(R.id.popup_submit_btn).performClick();
		waitFor(() -> app.getString(R.string.follow_cancel).equals(text(info, R.id.follow_btn)));
		assertEquals(app.getString(R.string.follow_add_success), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> app.getString(R.string.focus).equals(text(info, R.id.follow_btn)));
		assertEquals(app.getString(R.string.follow_cancel_success), ShadowToast.getTextOfLatestToast());

		// Runs the held profile load only now, after the follow and unfollow have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(profile);
		waitFor(() -> "1".equals(text(info, R.id.video_count)));
		UserBaseInfo server = (UserBaseInfo) UserBaseInfoService.getUserBaseInfo(a.account()).get("result");
		// The fans count the late load shows must match the server's current value.
		assertEquals(Integer.toString(server.followers_count), text(info, R.id.fans_count));
	}

	@Test
	public void fansRefreshedThenNextPage() throws Exception {
		Login g = new Login(app);
		String firstFan = null;
		// 21 fans for a page of 20, so the 21st arrives only by paging.
		for (int i = 0; i < 21; i++) { // one more than a page
			Login fan = new Login(app);
			FollowService.addFollowPeople(app, fan.account(), g.account(), "其他");
			// Keeps the first fan made; the test expects it at position 20, on the second page.
			firstFan = firstFan == null ? fan.account() : firstFan;
		}
		logIn(g);
		FansActivity fans = open(FansActivity.class, g.account());
		AdapterView<?> grid = list(fans, R.id.gridview);
		assertEquals(20, grid.getAdapter().getCount());
		// pull to refresh
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) fans.findViewById(R.id.fans_gv);
		pull.setRefreshing();
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(pull, "onRefreshListener")).onRefresh();
		waitFor(() -> !pull.isRefreshing());
		// scrolled to the last one: touch, fling, rest
		grid.setSelection(19);
		// Without a measure and layout the grid has no visible items, and getLastVisiblePosition
		// would not report 19.
		layout(fans);
		assertEquals(19, grid.getLastVisiblePosition());
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		// Touch, fling, then idle, with the last item visible, is what asks for the next page.
		scroll.onScrollStateChanged((AbsListView) grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged((AbsListView) grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scroll.onScrollStateChanged((AbsListView) grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 21);
		clickItem(grid, 20);
		assertEquals(firstFan, next(fans, UserInfoActivity.class).getStringExtra("userAccount"));
	}

	private static void layout(Activity act) {
		View root = act.getWindow().getDecorView();
		// Exactly 480x800, wide and tall enough for 19 to be the last visible position after
		// setSelection(19).
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	@Test
	public void portraitFromGallery() throws Exception {
		Login d = new Login(app);
		Activity me = open(MyInfoActivity.class, null);
		me.findViewById(R.id.user_head).performClick();
		// Item 1 of the portrait menu picks from the gallery, as the ACTION_PICK assertion shows.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result carries the cropped 64x64 bitmap in the "data" extra.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> app.getString(R.string.md_portrait_success).equals(ShadowToast.getTextOfLatestToast()));
		UserBaseInfo info = (UserBaseInfo) UserBaseInfoService.getUserBaseInfo(d.account()).get("result");
		// The portrait URL saved for the current user must equal the one the server now reports.
		assertEquals(info.portrait_url, BaseLoginUtil.readUser(app).portraitUrl);
	}

	@Test
	public void followedPeopleAndPlaces() throws Exception {
		Login e = new Login(app);
		FollowService.addFollowPeople(app, e.account(), a.account(), "好友");
		// GeoPoint takes microdegrees: 39915000 is 39.915, the latitude asserted at the end.
		DataService.addFollowLocation(new GeoPoint(39915000, 116404000), "Tiananmen", 1000);
		FollowActivity follows = open(FollowActivity.class, e.account());
		Activity people = follows.getCurrentActivity();
		AdapterView<?> grid = list(people, R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		clickItem(grid, 0);
		assertEquals(a.account(), next(people, UserInfoActivity.class).getStringExtra("userAccount"));

		follows.findViewById(R.id.radio_location).performClick();
		Activity places = follows.getCurrentActivity();
		AdapterView<?> rows = list(places, R.id.listview);
		assertEquals(1, rows.getAdapter().getCount());
		clickItem(rows, 0);
		Intent map = next(places, HomeActivity.class);
		// The place opens the home screen in its nearby mode.
		assertTrue(map.getBooleanExtra("isNearBy", false));
		assertEquals(39.915, Double.parseDouble(((VideoList) map.getSerializableExtra("video")).latitude), 1e-6);
	}

	@Test
	public void profileThatFailsShowsMessage() throws Exception {
		// newAccount's name is never logged in with here, and the test expects the no-such-account
		// toast.
		UserInfoActivity info = open(UserInfoActivity.class, TestAccounts.newAccount());
		waitFor(() -> "无此账户".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unfollowWithBadTokenOpensLogin() throws Exception {
		Login f = new Login(app);
		FollowService.addFollowPeople(app, f.account(), a.account(), "家人");
		UserInfoActivity info = open(UserInfoActivity.class, a.account());
		waitFor(() -> app.getString(R.string.follow_cancel).equals(text(info, R.id.follow_btn)));
		// The token is cleared only after the follow state has loaded, so the unfollow goes
		// without a token and the screen opens login.
		BaseLoginUtil.clearToken(app);
		info.findViewById(R.id.follow_btn).performClick();
		next(info, LoginNewActivity.class);
	}
}

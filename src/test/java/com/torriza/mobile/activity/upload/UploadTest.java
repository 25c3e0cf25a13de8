/*
 * Drives the app's recording and upload screens end to end under Robolectric, with every outbound
 * connection routed through a ProxySelector that the test installs. setUp mounts external storage
 * and installs UploadLine, and tearDown puts back the selector the JVM had before, so one test's
 * throttling or cut cannot leak into the next. Tests move the app forward by clicking views,
 * idling the main looper and polling with HomeHost.waitFor. They then check the outcome in the
 * local videolist table (row) and in the server's per-account and latest lists (uploaded,
 * latestIds). UploadLine's pieces counter holds uploadVideo requests back so progress can be seen
 * mid-upload, and its cut flag and failing address produce a dropped network and a server error.
 */
package com.torriza.mobile.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.record.MediaRecordActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.setting.UploadSettingActivity;
import com.torriza.mobile.activity.video.ModifyVideoTitleActivity;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FileUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.json.VideoListService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recording and uploading (J30-J32), changing and deleting an own video (J33, J34) and the upload network
 * setting (J38), through the screens as the app opens them and MyService as the first tab binds it, against
 * the stand-ins. Camera and recorder are Robolectric's; a file the test writes stands where the recorder writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class UploadTest {
	// The id notificationView looks up in the shadow NotificationManager; if it differs from the
	// id the app posts under, getNotification returns null and the assertNotNull there fails.
	private static final int NOTIFICATION = 1073741822;
	private final Application app = RuntimeEnvironment.getApplication();
	// Read when the field initialises, before setUp swaps in UploadLine, so tearDown can restore
	// the JVM's own selector.
	private final ProxySelector direct = ProxySelector.getDefault();
	// JUnit makes a new test object for each test method, so ops, pieces, cut and failing start
	// fresh every time.
	private final UploadLine line = new UploadLine();
	/** The launcher's home screen; its first tab binds MyService (HomeHost has Android answer with the real one). */
	private HomeActivity home;
	// Set only by startRecording, which points it at the path the recorder chose and fills that
	// file.
	private File recorded;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Installs UploadLine JVM-wide, so every connection that asks java.net for a proxy,
		// including the app's upload requests, goes through select.
		ProxySelector.setDefault(line);
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(direct);
	}

	/** J30-J32: record from the home screen's camera, upload with a description; the queue sends it in pieces. */
	@Test
	public void recordAndUpload() throws Exception {
		String account = TestAccounts.login(app);
		home = HomeHost.launch();
		home.findViewById(R.id.home_camera_btn).performClick();
		MediaRecordActivity rec = startRecording();
		// Zero holds every uploadVideo request in UploadLine.select, because the count of recorded
		// uploadVideo ops (0) is already >= 0; the queued upload stalls until the test raises
		// this.
		line.pieces = 0; // until my info screen is up
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Gives the location manager a network fix at 39.9, 116.4; the final assertions compare
		// the uploaded latitude with it to within 0.01.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final long started = System.currentTimeMillis();
		// Waits past 11.5 s of wall time because a stop before 11 seconds is refused (see
		// recordingUnderElevenSecondsRefused); the extra half second is margin.
		HomeHost.waitFor(() -> System.currentTimeMillis() - started > 11500);
		rec.findViewById(R.id.start_btn).performClick(); // 11 s: stops, goes to the upload screen
		assertTrue(rec.isFinishing());

		UploadVideoActivity upload = open(UploadVideoActivity.class);
		// place is read only after loading turns false, so it holds the address text the screen
		// settled on, which is later compared with the server's shot_address.
		HomeHost.waitFor(() -> !(Boolean) ReflectionHelpers.getField(upload, "loading")); // the address
		String place = ((TextView) upload.findViewById(R.id.upload_addr)).getText().toString();
		((EditText) upload.findViewById(R.id.video_descr)).setText("my first clip");
		upload.findViewById(R.id.upload_btn).performClick();
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE); // first upload on a mobile network: go on
		assertEquals("添加了 1 条到后台队列", ShadowToast.getTextOfLatestToast());
		MyInfoActivity myInfo = open(MyInfoActivity.class);
		final ProgressBar bar = (ProgressBar) myInfo.findViewById(R.id.upload_pb);
		// Two pieces let through give 204800 bytes, so pieces are 102400 bytes; the bar shows
		// percent, 204800 * 100 / 350000 = 58 by integer division.
		line.pieces = 2;
		assertTrue(HomeHost.waitFor(() -> bar.isShown() && bar.getProgress() == 204800 * 100 / 350000));
		View note = notificationView();
		// The notification's bar counts bytes against the file size, while the my info screen's
		// bar counts percent.
		assertEquals(204800, ((ProgressBar) note.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(350000, ((ProgressBar) note.findViewById(R.id.progress_bar)).getMax());
		// File name, six spaces, then 1 / 1 for the single queued upload.
		assertEquals(recorded.getName() + "      1 / 1",
				((TextView) note.findViewById(R.id.progress_text_msg)).getText().toString());
		// Lifting the cap frees the stalled request; select's wait loop re-reads the volatile
		// field every 20 ms.
		line.pieces = Integer.MAX_VALUE;

		// Computed from the recorded file before the upload finishes; the server's video_id for an
		// upload equals this MD5, as the next assertions check.
		String md5 = Tools.getFileMD5(recorded.getPath());
		// The tests treat location 0 in the videolist row as uploaded, 24 as failed and 1 as
		// waiting.
		assertTrue(HomeHost.waitFor(() -> row(account, recorded).getLocation() == 0));
		assertFalse(bar.isShown());
		assertEquals(recorded.getName() + " 上传成功", ShadowToast.getTextOfLatestToast());
		UserInfoVideo mine = uploaded(account).get(0);
		assertEquals(md5, mine.video_id);
		assertEquals("my first clip", mine.video_desc);
		assertEquals(place, mine.shot_address);
		// At least 11 because the recording ran past 11.5 s before it was stopped.
		assertTrue(mine.duration_time >= 11);
		assertEquals(39.9, mine.latitude, 0.01);
		assertTrue(latestIds().contains(md5));
	}

	/** J30: stopping before 11 seconds is refused and the recording goes on. */
	@Test
	public void recordingUnderElevenSecondsRefused() throws Exception {
		TestAccounts.login(app);
		home = HomeHost.launch();
		home.findViewById(R.id.home_camera_btn).performClick();
		MediaRecordActivity rec = startRecording();
		// Pressed straight after startRecording, well under the 11-second minimum.
		rec.findViewById(R.id.start_btn).performClick();
		assertEquals(rec.getString(R.string.meida_record_min_time_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isFinishing());
		// No started activity means the upload screen was not opened.
		assertNull(shadowOf(app).getNextStartedActivity());
		// mStartFlag still true means the recorder is still recording.
		assertTrue((Boolean) ReflectionHelpers.getField(rec, "mStartFlag"));
		rec.findViewById(R.id.cancel_btn).performClick(); // stops and leaves
		assertTrue(rec.isFinishing());
	}

	/** J30: the switch shows the other camera; when the preview surface goes and comes back, that camera again. */
	@Test
	public void switchCameraKeptWhenSurfaceComesBack() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Two cameras, id 0 facing back and id 1 facing front, so the switch has a camera to go
		// to.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		TestAccounts.login(app);
		home = HomeHost.launch();
		home.findViewById(R.id.home_camera_btn).performClick();
		MediaRecordActivity rec = open(MediaRecordActivity.class);
		SurfaceView surface = (SurfaceView) rec.findViewById(R.id.surfaceview);
		// Robolectric never creates a real surface, so the test calls surfaceCreated on each
		// registered callback itself; that call is what makes the recorder open a camera.
		Collection<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
		for (SurfaceHolder.Callback callback : callbacks) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		rec.findViewById(R.id.layout_camera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Loops over a copy, so a callback that adds or removes callbacks while it runs cannot
		// upset the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
			callback.surfaceDestroyed(surface.getHolder());
			callback.surfaceCreated(surface.getHolder());
		}
		// Still 1, not the default 0: the recreated surface reopens the camera chosen by the
		// switch.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// The camera held in mCamera after recreation must not be released, or the preview would
		// have nothing to draw from.
		assertFalse(shadowOf((Camera) ReflectionHelpers.getField(rec, "mCamera")).isReleased());
	}

	/** J31: the recording plays on the upload screen, pauses, and goes on from the play button; the closed screen posts no more. */
	@Test
	public void uploadScreenPlaysPausesAndGoesOn() throws Exception {
		TestAccounts.login(app);
		home = HomeHost.launch();
		File video = video(1000);
		// Registers 5000 ms of media with no preparation delay (the second argument) for this
		// path, so a MediaPlayer given the file prepares and plays in the shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		UploadVideoActivity upload = uploadScreen(video);
		View playBtn = upload.findViewById(R.id.playBtn);
		upload.findViewById(R.id.play_video_btn).performClick();
		// Runs the work the click posted to the main looper, such as the player's callbacks,
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		upload.findViewById(R.id.play_surfceview).performClick(); // pause
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.pause, shadowOf(playBtn.getBackground()).getCreatedFromResId());
		playBtn.performClick(); // on again
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.play, shadowOf(playBtn.getBackground()).getCreatedFromResId());

		upload.findViewById(R.id.upload_cancel).performClick();
		assertTrue(upload.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// A real sleep past the 5 s period; after the screen has closed, no message with what 9101
		// may be queued on its handler.
		Thread.sleep(5500); // the control bar's hide comes every 5 s
		assertFalse(((Handler) ReflectionHelpers.getField(upload, "handler")).hasMessages(9101));
	}

	/** J31: not logged in, upload opens the login screen; after logging in there the upload goes on. */
	@Test
	public void uploadAsksForLoginFirst() throws Exception {
		String account = TestAccounts.login(app);
		// The account exists on the server, but with user and token cleared the app has no login.
		BaseLoginUtil.clearUser(app);
		BaseLoginUtil.clearToken(app);
		home = HomeHost.launch();
		// Wi-Fi, so the mobile-network prompt that recordAndUpload answers does not come up before
		// the login screen.
		network(ConnectivityManager.TYPE_WIFI);
		File video = video(150000);
		UploadVideoActivity upload = uploadScreen(video);
		upload.findViewById(R.id.upload_btn).performClick();
		Intent toLogin = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.login_new_useAccount)).setText(account);
		((EditText) login.findViewById(R.id.login_new_password)).setText(TestAccounts.PASSWORD);
		login.findViewById(R.id.login_new_btn).performClick();
		assertTrue(HomeHost.waitFor(login::isFinishing));
		// Hands the login screen's result code and intent to the upload screen as its activity
		// result, which is what lets the upload go on.
		shadowOf(upload).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The row may not exist until the upload is queued, so it is null-checked before its
		// location is read; each row call queries the table again.
		assertTrue(HomeHost.waitFor(() -> row(account, video) != null && row(account, video).getLocation() == 0));
		assertEquals(Tools.getFileMD5(video.getPath()), uploaded(account).get(0).video_id);
	}

	/** J32: the network drops mid-upload (marked failed); when it is back the queue resumes from the server's offset. */
	@Test
	public void uploadResumesAfterNetworkCut() throws Exception {
		String account = TestAccounts.login(app);
		home = HomeHost.launch();
		network(ConnectivityManager.TYPE_WIFI);
		// Lets two uploadVideo requests through and holds the third in select.
		line.pieces = 2;
		// With 102400-byte pieces, 350000 bytes take four: three full pieces and 42800 bytes.
		File video = video(350000); // four pieces
		uploadScreen(video).findViewById(R.id.upload_btn).performClick();
		// Both allowed pieces have reached the server; the third is now waiting in select.
		assertTrue(HomeHost.waitFor(() -> Collections.frequency(line.ops, "op=uploadVideo") == 2));
		line.cut = true;
		network(-1);
		// Releases the held third request so it leaves the wait loop and fails on the dead proxy.
		line.pieces = Integer.MAX_VALUE;
		assertTrue(HomeHost.waitFor(() -> row(account, video).getLocation() == 24));
		assertEquals(video.getName() + " 上传失败", ShadowToast.getTextOfLatestToast());

		// Cleared so that ops below holds only the traffic after reconnection.
		line.ops.clear();
		line.cut = false;
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(HomeHost.waitFor(() -> row(account, video).getLocation() == 0));
		// One resume check, then two pieces: the server already holds two of the four, so sending
		// resumes at the third.
		assertEquals(Arrays.asList("op=checkUploadVidFile", "op=uploadVideo", "op=uploadVideo"), line.ops);
		assertEquals(Tools.getFileMD5(video.getPath()), uploaded(account).get(0).video_id);
	}

	/** J32: an upload the server rejects (the video is another account's) is marked failed. */
	@Test
	public void rejectedUploadMarkedFailed() throws Exception {
		String first = TestAccounts.login(app);
		home = HomeHost.launch();
		network(ConnectivityManager.TYPE_WIFI);
		File video = video(120000);
		uploadScreen(video).findViewById(R.id.upload_btn).performClick();
		assertTrue(HomeHost.waitFor(() -> row(first, video).getLocation() == 0));

		// A second, new account uploads the same file, so the same MD5 is already held by the
		// first account.
		String other = TestAccounts.login(app);
		uploadScreen(video).findViewById(R.id.upload_btn).performClick();
		// row filters by userkey as well as name, so this reads the second account's row, not the
		// first's completed one.
		assertTrue(HomeHost.waitFor(() -> row(other, video).getLocation() == 24));
		assertEquals(video.getName() + " 上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.uploading_error),
				((TextView) notificationView().findViewById(R.id.progress_text_msg)).getText().toString());
		assertTrue(uploaded(other).isEmpty());
	}

	/** J32: a piece the server answers with 500 is marked failed, not left uploading. */
	@Test
	public void pieceAnsweredWithServerErrorMarkedFailed() throws Exception {
		String account = TestAccounts.login(app);
		home = HomeHost.launch();
		network(ConnectivityManager.TYPE_WIFI);
		// Port 0 lets the system pick a free port on the loopback address; the backlog of 0 takes
		// the default.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", ex -> {
			// -1 sends no response body, so each request gets only the 500 status.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		// UploadLine now sends every request whose query starts with op=uploadVideo to this server
		// as an HTTP proxy, so pieces get the 500.
		line.failing = failing.getAddress();
		try {
			File video = video(120000);
			uploadScreen(video).findViewById(R.id.upload_btn).performClick();
			assertTrue(HomeHost.waitFor(() -> row(account, video).getLocation() == 24));
			assertEquals(video.getName() + " 上传失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server listening.
			failing.stop(0);
		}
	}

	/** J30: an account whose e-mail address has a '+' uploads (the resume check sends it encoded). */
	@Test
	public void accountWithPlusUploads() throws Exception {
		// A new account name with each underscore replaced by '+', so the address the resume check
		// sends contains a '+'.
		String account = TestAccounts.login(app, TestAccounts.newAccount().replace("_", "+"));
		String id = TestAccounts.upload(app, "plus");
		assertEquals(id, uploaded(account).get(0).video_id);
	}

	/** J38: "Wi-Fi only", set from the first-upload prompt, keeps the upload waiting on a mobile network. */
	@Test
	public void wifiOnlyWaitsOnMobileNetwork() throws Exception {
		String account = TestAccounts.login(app);
		home = HomeHost.launch();
		network(ConnectivityManager.TYPE_MOBILE);
		File video = video(120000);
		UploadVideoActivity upload = uploadScreen(video);
		upload.findViewById(R.id.upload_btn).performClick();
		// The neutral button on the first-upload prompt opens the upload settings screen.
		clickLatestDialog(AlertDialog.BUTTON_NEUTRAL); // setting
		Intent toSetting = shadowOf(app).getNextStartedActivity();
		ActivityController<UploadSettingActivity> setting = Robolectric.buildActivity(UploadSettingActivity.class,
				toSetting).setup();
		setting.get().findViewById(R.id.btn_wifi).performClick();
		setting.get().findViewById(R.id.settings_net_back_btn).performClick();
		// Runs the settings screen through pause, stop and destroy before its result is delivered,
		// so whatever it does on leaving happens first.
		setting.pause().stop().destroy();
		shadowOf(upload).receiveResult(toSetting, shadowOf(setting.get()).getResultCode(),
				shadowOf(setting.get()).getResultIntent());
		assertEquals("待上传", ShadowToast.getTextOfLatestToast());
		// Location 1 is the waiting state the toast reports; no piece has been sent.
		assertEquals(1, row(account, video).getLocation());
		assertTrue(uploaded(account).isEmpty());

		// network() broadcasts CONNECTIVITY_ACTION, and the queue is expected to start the waiting
		// upload on Wi-Fi.
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(HomeHost.waitFor(() -> row(account, video).getLocation() == 0));
		assertEquals(Tools.getFileMD5(video.getPath()), uploaded(account).get(0).video_id);
	}

	/** J33: an own video's title, changed from the video's menu in the uploaded videos; over 14 characters is refused. */
	@Test
	public void changeTitle() throws Exception {
		String account = TestAccounts.login(app);
		String id = TestAccounts.upload(app, "old title");
		home = HomeHost.launch();
		// Item 1 of the own-video menu; the next step asserts that it opened the title editor.
		chooseFromVideoMenu(1);
		ModifyVideoTitleActivity modify = open(ModifyVideoTitleActivity.class);
		EditText title = (EditText) modify.findViewById(R.id.title_edittext);
		assertEquals("old title", title.getText().toString());
		// "fifteen chars!!" is 15 characters, one over the 14-character limit, so the send is
		// refused and the screen stays.
		title.setText("fifteen chars!!");
		modify.findViewById(R.id.send_btn).performClick();
		assertEquals(app.getString(R.string.modify_title_max_length), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());

		title.setText("new title");
		modify.findViewById(R.id.send_btn).performClick();
		assertTrue(HomeHost.waitFor(modify::isFinishing));
		assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals("new title", uploaded(account).get(0).video_desc);
		assertEquals(id, uploaded(account).get(0).video_id);
	}

	/** J34: an own video deleted from its menu in the uploaded videos, after the confirmation. */
	@Test
	public void deleteVideo() throws Exception {
		String account = TestAccounts.login(app);
		TestAccounts.upload(app, "to delete");
		home = HomeHost.launch();
		// Item 2 of the menu asks to delete; the positive button then confirms.
		GridView grid = chooseFromVideoMenu(2);
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(HomeHost.waitFor(() -> grid.getAdapter().getCount() == 0));
		assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(uploaded(account).isEmpty());
	}

	// ---- the app as the user drives it ----

	/** The recorder as the camera button opens it; its preview surface comes up; recording starts. */
	private MediaRecordActivity startRecording() throws Exception {
		MediaRecordActivity rec = open(MediaRecordActivity.class);
		SurfaceView surface = (SurfaceView) rec.findViewById(R.id.surfaceview);
		// Robolectric does not create the surface, so each registered callback gets surfaceCreated
		// by hand before recording starts.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		rec.findViewById(R.id.start_btn).performClick();
		// Read after the start click, once the recorder has chosen the path it will record to.
		recorded = new File((String) ReflectionHelpers.getField(rec, "mVideoPath"));
		// Robolectric's recorder writes no data, so the file gets 350000 random bytes; random
		// content gives each run a fresh MD5 and so a fresh server video_id.
		write(recorded, 350000);
		return rec;
	}

	/** My info screen from home; the uploaded-videos tab lists the one video; tapping it, the own-video menu item. */
	private GridView chooseFromVideoMenu(int item) throws Exception {
		home.findViewById(R.id.user_home_btn).performClick();
		MyInfoActivity myInfo = open(MyInfoActivity.class);
		// MyInfoActivity hosts its tabs as child activities; the uploaded-videos grid lives in the
		// current child.
		GridView grid = (GridView) myInfo.getCurrentActivity().findViewById(R.id.list_video_upload);
		assertTrue(HomeHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		// Clicks position 0 with a null view and id 0; only the position matters to the menu that
		// opens.
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return grid;
	}

	/** The upload screen as the recorder opens it, for a recording at file. */
	private UploadVideoActivity uploadScreen(File file) {
		FileFolder ff = new FileFolder(file, null);
		// The recording length the upload screen is given, which is over the recorder's 11-second
		// minimum.
		ff.setVideotime(12);
		Bundle extras = new Bundle();
		// The upload screen takes the recording from the "filefolder" extra.
		extras.putSerializable("filefolder", ff);
		return Robolectric.buildActivity(UploadVideoActivity.class,
				new Intent(app, UploadVideoActivity.class).putExtras(extras)).setup().get();
	}

	private <T extends Activity> T open(Class<T> screen) {
		// Idles first so clicks whose startActivity was posted to the main looper have run.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each open consumes exactly one
		// started screen.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, " + screen.getSimpleName() + " expected", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume, as a user opening it would see.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void clickLatestDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs whatever the button's handler posted before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android reports the network type (-1: none) and announces the change. */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = null;
		// Marks only the matching type connected; for example -1 matches neither, so both are
		// disconnected and the active network stays null.
		for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
			shadowOf(cm).setNetworkInfo(t, info);
			active = t == type ? info : active;
		}
		shadowOf(cm).setActiveNetworkInfo(active);
		// Connectivity receivers learn of the change only through this broadcast; setting the
		// shadow's state alone does not notify them.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The upload notification as it would show. */
	private View notificationView() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NOTIFICATION);
		assertNotNull(n);
		// Inflates the notification's RemoteViews into a throwaway FrameLayout parent so its bars
		// and text can be read.
		return n.contentView.apply(app, new FrameLayout(app));
	}

	private FileFolder row(String account, File video) {
		List<FileFolder> rows = DBHelper.getInstance(app).query("videolist", "userkey = ? and name = ?",
				new String[] {account, video.getName()});
		// Null when the upload has not been queued yet; the first row if more than one match.
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private static List<UserInfoVideo> uploaded(String account) throws Exception {
		// The account's first 10 uploaded videos from offset 0, read from the server.
		return (List<UserInfoVideo>) VideoListService.getUploadVideoList(null, account, 10, 0).get("result");
	}

	@SuppressWarnings("unchecked")
	private static List<String> latestIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Video ids among the server's 50 latest videos.
		for (VideoList v : (List<VideoList>) VideoListService.getLatestVideo(50, 0).get("result")) {
			ids.add(v.videoId);
		}
		return ids;
	}

	private File video(int size) throws IOException {
		// Named after the current time in milliseconds, so each video gets its own videolist row.
		File file = new File(FileUtil.getLocalDirectory(app), System.currentTimeMillis() + ".mp4");
		write(file, size);
		return file;
	}

	private static void write(File file, int size) throws IOException {
		// The local directory may not exist yet in a fresh test, so it is created first.
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new Random().nextBytes(data);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * The network as the app's upload connections see it: it notes each op sent to the upload server, lets only
	 * so many pieces through until told otherwise, and when cut, connects nowhere.
	 */
	private static class UploadLine extends ProxySelector {
		/**
		 * Synchronised because select runs on the app's connection threads while the test thread
		 * reads and clears the list.
		 */
		final List<String> ops = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile so a change the test thread makes is seen by connection threads waiting in
		 * select.
		 */
		volatile int pieces = Integer.MAX_VALUE;
		volatile boolean cut;
		/** When set, the pieces go to this server instead. */
		volatile InetSocketAddress failing;

		@Override
		public List<Proxy> select(URI uri) {
			// Only requests to port 8087 are counted and throttled; the op is the query up to the
			// first '&', e.g. "op=uploadVideo&x=1" gives "op=uploadVideo", and a null query gives
			// "null".
			if (uri.getPort() == 8087) {
				String op = String.valueOf(uri.getQuery()).replaceAll("&.*", "");
				try {
					// Blocks the connection thread while uploadVideo ops already recorded >=
					// pieces; with pieces = 2 the third request waits here until the test raises
					// the cap.
					while (op.equals("op=uploadVideo") && Collections.frequency(ops, op) >= pieces) {
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					// Turns an interrupt into an unchecked exception, since select cannot throw
					// InterruptedException.
					throw new IllegalStateException(e);
				}
				// Requests made while cut are not recorded, so ops counts only requests that get
				// through to a server.
				if (!cut) {
					ops.add(op);
				}
			}
			// Applies to any host and port, unlike the counting above, whenever the query starts
			// with op=uploadVideo.
			if (failing != null && uri.getQuery() != null && uri.getQuery().startsWith("op=uploadVideo")) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, failing));
			}
			return Collections.singletonList(cut ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))
					: Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}
}

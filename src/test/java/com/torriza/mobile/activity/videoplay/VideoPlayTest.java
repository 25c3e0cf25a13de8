/*
 * Exercises the video screen and the screens it opens (comment, friend picker and report) against
 * real server calls, with a viewer account watching a clip uploaded by a followed uploader. Static
 * fields keep that setup across tests: setUp creates both accounts, uploads once, follows and logs
 * out, and before every test it binds MyService and builds HomeActivity. Tests log in by replaying
 * LoginService.login into the stored user and token. They open VideoPlayActivity with the server's
 * own VideoList and reach private widgets through field. Started screens are built from the next
 * started intent, and asynchronous results are awaited with waitFor or by idling the main looper.
 */
package com.torriza.mobile.activity.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Com;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.FollowPeopleDBService;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.service.MyService;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.LoginService;
import com.torriza.mobile.utils.json.VideoListService;
import com.torriza.mobile.widget.PeListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Watching a video (J8-J14, J16) against the server stand-in: account A uploads a video, account B
 * (who follows A) watches it. Each test opens VideoPlayActivity as the grids do, with extra "video".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class})
public class VideoPlayTest {
	// Shared by all test methods through static fields; setUp fills them only while videoId is
	// still null.
	private static String uploader, uploaderNick, viewer;
	private static String videoId;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// videoId is assigned last among the shared values, so its null check guards the whole
		// one-time setup.
		if (videoId == null) {
			viewer = TestAccounts.login(app);
			// The uploader logs in after the viewer, so UserInfo.nickname read right after is
			// taken from the uploader's login, and the upload runs under that login.
			uploader = TestAccounts.login(app);
			uploaderNick = UserInfo.nickname;
			videoId = TestAccounts.upload(app, "my clip");
			logIn(viewer);
			// The follow is made while logged in as viewer; the stored user and token are cleared
			// afterwards, so tests start logged out unless they call logIn.
			FollowService.addFollowPeople(app, viewer, uploader, "其他");
			BaseLoginUtil.clearUser(app);
			BaseLoginUtil.clearToken(app);
		}
		// the app's first screen, on which the video screen sizes itself; its first tab binds the upload service
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyService.class),
				Robolectric.buildService(MyService.class).create().get().onBind(null));
		Robolectric.buildActivity(HomeActivity.class).setup();
	}

	@Test
	public void playCountsOncePerPlay() throws Exception {
		logIn(viewer);
		VideoPlayActivity play = open();
		String url = field(play, "url");
		// The media player shadow needs media info registered for the exact data source, here a
		// 5000 ms clip with no preparation delay; the url comes from the activity's private field.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final TextView plays = (TextView) play.findViewById(R.id.play_counts_text);
		final String before = plays.getText().toString();
		View surface = play.findViewById(R.id.play_surfceview);

		surface.performClick();
		// The label changes once the play is counted, and it is parsed as an integer, so it must
		// hold a plain number.
		waitFor(() -> !plays.getText().toString().equals(before));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(plays.getText().toString()));
		Player player = field(play, "mPlayer");
		// The real MediaPlayer sits inside the screen's Player, and its shadow reports the data
		// source and prepared state.
		assertEquals(DataSource.toDataSource(url), shadowOf(player.mMediaPlayer).getDataSource());
		assertTrue(shadowOf(player.mMediaPlayer).isPrepared());

		surface.performClick(); // pause or resume: no second count
		idle();
		// currentVideo re-reads the video from the server, so this checks the stored count rather
		// than the label.
		assertEquals(Integer.parseInt(before) + 1, currentVideo().playCount);
	}

	@Test
	public void playsAgainAfterLeavingAndAfterRefresh() throws Exception {
		// The controller is kept so that the lifecycle can be paused and resumed later in the
		// test.
		ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, playIntent()).setup();
		VideoPlayActivity play = screen.get();
		idle();
		String url = field(play, "url");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		View surface = play.findViewById(R.id.play_surfceview);
		Player player = field(play, "mPlayer");
		surface.performClick();
		idle();

		screen.pause().resume(); // the comment screen or Home, and back
		surface.performClick();
		idle();
		assertEquals(DataSource.toDataSource(url), shadowOf(player.mMediaPlayer).getDataSource());
		assertTrue(shadowOf(player.mMediaPlayer).isPrepared());

		// The menu key opens the screen's popup, and its layout_refresh entry reloads the video.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_refresh).performClick();
		idle();
		surface.performClick();
		idle();
		// After the refresh, whatever MediaPlayer the Player now holds must exist and be prepared
		// again.
		assertNotNull(player.mMediaPlayer);
		assertTrue(shadowOf(player.mMediaPlayer).isPrepared());
	}

	@Test
	public void playButtonStartsAndResumes() throws Exception {
		VideoPlayActivity play = open();
		String url = field(play, "url");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		View playBtn = field(play, "playBtn");
		// mPlay_Btn's text shows the player state: the test expects "play" while paused and "puse"
		// while playing.
		TextView state = field(play, "mPlay_Btn");
		Player player = field(play, "mPlayer");
		playBtn.performClick();
		idle();
		assertEquals(DataSource.toDataSource(url), shadowOf(player.mMediaPlayer).getDataSource());
		assertTrue(shadowOf(player.mMediaPlayer).isPrepared());

		play.findViewById(R.id.play_surfceview).performClick(); // pause
		idle();
		assertEquals("play", state.getText().toString());
		playBtn.performClick(); // and on again
		idle();
		assertEquals("puse", state.getText().toString());
	}

	@Test
	public void commentsStayThroughFullScreenRotation() throws Exception {
		// postComment posts as viewer and then clears the login, so the screen opens logged out.
		final String said = postComment(viewer);
		ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, playIntent()).setup();
		VideoPlayActivity play = screen.get();
		// count covers the video row at position 0 plus every comment row.
		final ListView comments = waitForComments(play);
		final int count = comments.getCount();
		View surface = play.findViewById(R.id.play_surfceview);
		doubleTap(surface); // full screen
		// In full screen the list shrinks to a single row.
		assertEquals(1, comments.getCount());
		Configuration turned = new Configuration(play.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The landscape configuration goes through the same controller, as a real rotation would.
		screen.configurationChange(turned); // the turn full screen asks for
		idle();
		Thread.sleep(400); // a new double tap, not a third tap
		doubleTap(surface); // back from full screen
		// Back from full screen, the full row count returns, with the posted comment first under
		// the video row.
		assertEquals(count, comments.getCount());
		assertEquals(said, item(play, 0).commentContent);
	}

	@Test
	public void friendsTabSwitchDuringNextPageLoad() throws Exception {
		logIn(viewer);
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
				new Intent(app, FriendsActivity.class)).setup().get();
		// viewer follows only the uploader, so the server list shows one row and its last visible
		// position is 0.
		friends.findViewById(R.id.friends_people_btn).performClick();
		final ListView list = (ListView) friends.findViewById(R.id.friends_list);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getLastVisiblePosition() == 0);
		// The scroll listener is read from the ListView's private field and driven by hand; a
		// fling state with the last row visible asks for the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING); // at the end: the next page
		friends.findViewById(R.id.friends_lastest_btn).performClick(); // the recent tab meanwhile
		final View bar = friends.findViewById(R.id.friends_progress);
		// Both the pd progress dialog and the friends_progress bar must be finished before the
		// check, so no load is still running.
		waitFor(() -> !((ProgressDialog) field(friends, "pd")).isShowing() && bar.getVisibility() == View.GONE);
		// The rows must then match viewer's recent list from the local FollowPeopleDBService table
		// (up to 100), not the server page that was loading.
		assertEquals(new FollowPeopleDBService(app).getScrollData(viewer, 0, 100).size(), list.getAdapter().getCount());
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		logIn(viewer);
		VideoPlayActivity play = open();
		final ImageView heart = (ImageView) play.findViewById(R.id.play_heart);
		final TextView count = (TextView) play.findViewById(R.id.favorite_count);
		waitFor(() -> field(play, "favoriteMap") != null); // the screen's own check has its answer
		// The sleep and the idle let work posted after that answer run before the first tap.
		Thread.sleep(100);
		idle();

		play.findViewById(R.id.play_store).performClick();
		// The first tap adds a favourite: the count reads 1, the filled heart drawable shows and
		// the add_favorite_success toast appears.
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(R.drawable.play_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());

		play.findViewById(R.id.play_store).performClick();
		// A second tap removes it: the count returns to 0 and the empty heart shows.
		waitFor(() -> "0".equals(count.getText().toString()));
		assertEquals(R.drawable.play_heart_empty, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	/** Two accounts on one phone pick the same friend: each keeps it among its recent friends. */
	@Test
	public void sameFriendRecentForEachAccount() throws Exception {
		// Works on the local table alone, without any screen.
		FollowPeopleDBService db = new FollowPeopleDBService(app);
		Bitmap portrait = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		String first = TestAccounts.newAccount(), second = TestAccounts.newAccount();
		// The same followed account is saved for two new accounts with different times; each
		// account's getScrollData must still return it first, so one account's row does not
		// replace the other's.
		db.save(new PeopleList(first, uploader, "2026-12-13 06:40:00", portrait, "", uploaderNick, "其他", 0, 0, 0, 1));
		db.save(new PeopleList(second, uploader, "2026-12-13 06:41:00", portrait, "", uploaderNick, "其他", 0, 0, 0, 1));
		assertEquals(uploader, db.getScrollData(first, 0, 100).get(0).followAccount);
		assertEquals(uploader, db.getScrollData(second, 0, 100).get(0).followAccount);
	}

	@Test
	public void favouriteLoggedOutOpensLogin() throws Exception {
		VideoPlayActivity play = open();
		// This test never calls logIn, and the tap is expected to start LoginNewActivity instead
		// of adding a favourite.
		play.findViewById(R.id.play_store).performClick();
		assertEquals(LoginNewActivity.class.getName(),
				shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentWithFriendAndEmoticon() throws Exception {
		logIn(viewer);
		VideoPlayActivity play = open();
		play.findViewById(R.id.play_review_report).performClick();
		// start takes the intent the review button queued and builds the comment screen from it.
		CommentActivity comment = start(play, CommentActivity.class);

		// @friend: "all" from the server, then "recent" from the local table
		comment.findViewById(R.id.comment_friends_btn).performClick();
		// This pick intent is used twice more: to build the picker and as the request passed back
		// to receiveResult.
		Intent pick = shadowOf(comment).getNextStartedActivity();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, pick).setup().get();
		friends.findViewById(R.id.friends_people_btn).performClick();
		final ListView list = (ListView) friends.findViewById(R.id.friends_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The picker's result code, 80, is handed back unchanged with its result intent, as the
		// framework would.
		assertEquals(80, shadowOf(friends).getResultCode());
		shadowOf(comment).receiveResult(pick, 80, shadowOf(friends).getResultIntent());
		EditText text = (EditText) comment.findViewById(R.id.comment_content);
		// The pick inserts a space, an @ and the friend's nickname.
		assertEquals(" @" + uploaderNick, text.getText().toString());
		// A second picker built from the same intent shows the recent tab, which now holds the
		// friend just picked.
		FriendsActivity recent = Robolectric.buildActivity(FriendsActivity.class, pick).setup().get();
		final ListView recentList = (ListView) recent.findViewById(R.id.friends_list);
		waitFor(() -> recentList.getAdapter().getCount() == 1);
		// a row of "all", whose avatar is still to come, is reused back on "recent" for the friend kept with
		// his picture: the download no longer finds the row
		recent.findViewById(R.id.friends_people_btn).performClick();
		waitFor(() -> recentList.getAdapter().getCount() == 1 && friend(recentList).portrait == null);
		// The row built while the portrait is still null is kept and later passed back as
		// convertView, after the recent tab has the picture.
		View row = recentList.getAdapter().getView(0, null, recentList);
		recent.findViewById(R.id.friends_lastest_btn).performClick();
		waitFor(() -> recentList.getAdapter().getCount() == 1 && friend(recentList).portrait != null);
		assertNull(recentList.getAdapter().getView(0, row, recentList).findViewById(R.id.friends_header).getTag());

		// an emoticon, then send
		comment.findViewById(R.id.comment_faces_btn).performClick();
		GridView faces = (GridView) comment.findViewById(R.id.face_gridview);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The caret is moved to the end so the emoticon lands after the mention.
		text.setSelection(text.length());
		// Grid item 0 inserts the first emoticon's text code into the field.
		faces.performItemClick(null, 0, 0);
		text.append(" nice");
		comment.findViewById(R.id.review_send_btn).performClick();
		final String sent = "@" + uploaderNick + "[微笑] nice"; // sent trimmed
		waitFor(() -> app.getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()));
		final ListView comments = (ListView) play.findViewById(R.id.play_video_review_list);
		// The new comment must show first under the video row of the video screen, which is still
		// open.
		waitFor(() -> comments.getCount() > 1 && sent.equals(item(play, 0).commentContent));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		logIn(viewer);
		VideoPlayActivity play = open();
		play.findViewById(R.id.play_review_report).performClick();
		CommentActivity comment = start(play, CommentActivity.class);
		((EditText) comment.findViewById(R.id.comment_content)).setText("   ");
		// Whitespace counts as empty: the content_empty_err toast is checked at once, without any
		// wait.
		comment.findViewById(R.id.review_send_btn).performClick();
		assertEquals(app.getString(R.string.content_empty_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploaderRepliesToComment() throws Exception {
		final String said = postComment(viewer);
		logIn(uploader);
		VideoPlayActivity play = open();
		final ListView comments = waitForComments(play);
		// Row 1 is the newest comment, since row 0 is the video; the uploader's tap opens a choice
		// dialog.
		comments.performItemClick(null, 1, 1);
		shadowOf(latestDialog()).clickOnItem(0); // answer_video_self: reply
		CommentActivity reply = start(play, CommentActivity.class);
		// The reply screen carries the original comment in its "comment" extra, and that comment's
		// author is viewer.
		assertEquals(viewer, ((CommentList) reply.getIntent().getSerializableExtra("comment")).userAccount);
		((EditText) reply.findViewById(R.id.comment_content)).setText("thanks");
		reply.findViewById(R.id.review_send_btn).performClick();
		// The reply shows first, with userAccountFirst naming viewer, and the original comment
		// moves down to index 1.
		waitFor(() -> comments.getCount() > 1 && "thanks".equals(item(play, 0).commentContent)
				&& viewer.equals(item(play, 0).userAccountFirst));
		assertEquals(said, item(play, 1).commentContent);
	}

	@Test
	public void replyToOwnCommentIsRefused() throws Exception {
		postComment(viewer);
		logIn(viewer);
		VideoPlayActivity play = open();
		waitForComments(play);
		// answerComment is called directly on viewer's own comment while logged in as viewer; the
		// refusal is a toast, not a dialog.
		play.answerComment(item(play, 0));
		assertEquals(app.getString(R.string.replay_self_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploaderDeletesComment() throws Exception {
		final String said = postComment(viewer);
		logIn(uploader);
		VideoPlayActivity play = open();
		ListView comments = waitForComments(play);
		comments.performItemClick(null, 1, 1);
		shadowOf(latestDialog()).clickOnItem(1); // answer_video_self: delete
		// The delete choice asks for confirmation, and the positive button sends it.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// The check reads the server's comment list, not the screen.
		for (CommentList c : serverComments()) {
			assertTrue(!said.equals(c.commentContent));
		}
	}

	@Test
	public void uploaderDeletesTwoCommentsOfOneAuthor() throws Exception {
		// Three comments from viewer posted in order, so kept is the oldest and third the newest.
		final String kept = postComment(viewer), second = postComment(viewer), third = postComment(viewer);
		logIn(uploader);
		VideoPlayActivity play = open();
		ListView comments = waitForComments(play);
		// the newest first; one author's comments carry the same portrait
		assertEquals(third, item(play, 0).commentContent);
		item(play, 1).portraitUrl = item(play, 0).portraitUrl;
		item(play, 2).portraitUrl = item(play, 0).portraitUrl;
		final ListViewAdapter_Com adapter = field(play, "mAdapter");
		// The count is taken before deleting, so the final check is relative to it.
		final int count = adapter.getCount();
		// the newest is deleted, then the next one before the first delete has answered
		for (int row = 1; row <= 2; row++) {
			// Rows 1 and 2 are both tapped while still listed, so row 2 still names the second
			// comment while the first delete is pending.
			comments.performItemClick(null, row, row);
			shadowOf(latestDialog()).clickOnItem(1); // answer_video_self: delete
			latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Two rows fewer and kept directly under the video row; the server must then hold kept but
		// neither deleted comment.
		waitFor(() -> adapter.getCount() == count - 2);
		assertEquals(kept, item(play, 0).commentContent);
		List<String> left = new ArrayList<String>();
		for (CommentList c : serverComments()) {
			left.add(c.commentContent);
		}
		assertTrue(left.contains(kept));
		assertTrue(!left.contains(second) && !left.contains(third));
	}

	@Test
	public void copyComment() throws Exception {
		final String said = postComment(viewer);
		logIn(viewer);
		VideoPlayActivity play = open();
		ListView comments = waitForComments(play);
		comments.performItemClick(null, 0, 0); // the video above the comments: nothing to choose
		// Row 0 opens no dialog at all.
		assertNull(ShadowAlertDialog.getLatestDialog());
		comments.performItemClick(null, 1, 1);
		shadowOf(latestDialog()).clickOnItem(1); // answer_comment_self: copy
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is read back from the first item of the clipboard's primary clip.
		assertEquals(said, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void reportOnceThenAlreadyReported() throws Exception {
		logIn(viewer);
		VideoPlayActivity play = open();
		// Two identical rounds for the same video and account: the first report succeeds and
		// closes the screen, the second gets the accused toast and the screen stays open.
		for (int round = 0; round < 2; round++) {
			play.findViewById(R.id.play_accuse).performClick();
			// accuse_list is the popup's list, reached by field; its item 0 starts AccuseActivity
			// with the videoId extra.
			PeListView popup = field(play, "accuse_list");
			popup.performItemClick(null, 0, 0);
			Intent report = shadowOf(play).getNextStartedActivity();
			assertEquals(videoId, report.getStringExtra("videoId"));
			final AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, report).setup().get();
			accuse.findViewById(R.id.checkbox_ad).performClick();
			((EditText) accuse.findViewById(R.id.accuse_explain)).setText("spam");
			accuse.findViewById(R.id.accuse_ok_btn).performClick();
			final String expected = app.getString(round == 0 ? R.string.accuse_success : R.string.accused);
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(round == 0, accuse.isFinishing());
		}
	}

	// ---- the app's own calls, and opening the screens as the app does ----

	private VideoPlayActivity open() throws Exception {
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, playIntent()).setup().get();
		// Idles once so work posted during setup runs before the test uses the screen.
		idle();
		return play;
	}

	private Intent playIntent() throws Exception {
		Intent intent = new Intent(app, VideoPlayActivity.class);
		Bundle bundle = new Bundle();
		// The VideoList is fetched from the server on every call, so it carries the current
		// counts.
		bundle.putSerializable("video", currentVideo());
		intent.putExtras(bundle);
		return intent;
	}

	private <T extends Activity> T start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the queued intent targets another class; reading it also removes it from the
		// shadow's queue.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What LoginNewActivity stores on a successful login. */
	private void logIn(String account) throws Exception {
		// The password is MD5-hashed before the call; the account and authType are then set on the
		// returned user, and the token is stored both through BaseLoginUtil and in the static
		// UserInfo fields.
		Map<String, Object> reply = LoginService.login(account, MD5.getInstance().createMD5(TestAccounts.PASSWORD), "0", "0",
				"", "", "");
		User user = ((List<User>) reply.get("result")).get(0);
		user.userAccount = account;
		user.authType = "0";
		BaseLoginUtil.saveUser(app, user);
		BaseLoginUtil.saveToken(app, (String) reply.get("token"));
		UserInfo.username = account;
		UserInfo.token = (String) reply.get("token");
	}

	/** The video as the grids pass it: parsed from the server's list by the app. */
	private VideoList currentVideo() throws Exception {
		// Takes index 0 of the server's result list for videoId.
		return ((List<VideoList>) VideoListService.getVideoBaseInfo(videoId).get("result")).get(0);
	}

	private String postComment(String account) throws Exception {
		logIn(account);
		// The nanoTime suffix makes each comment text distinct, so later checks can find it by
		// content.
		String said = "said " + System.nanoTime();
		// The server must answer errno 0; the stored login is then cleared, so the caller decides
		// who is logged in next.
		assertEquals(0, CommentService.commentVideo(account, account, videoId, said, "[]",
				BaseLoginUtil.readToken(app)).get("errno"));
		BaseLoginUtil.clearUser(app);
		BaseLoginUtil.clearToken(app);
		return said;
	}

	private List<CommentList> serverComments() throws Exception {
		// Up to 100 comments from offset 0, straight from the server.
		return (List<CommentList>) CommentService.getVideoComment(videoId, 100, 0).get("result");
	}

	private ListView waitForComments(final VideoPlayActivity play) throws Exception {
		final ListView comments = (ListView) play.findViewById(R.id.play_video_review_list);
		// More than one row means at least one comment beyond the video row.
		waitFor(() -> comments.getCount() > 1);
		return comments;
	}

	private static CommentList item(VideoPlayActivity play, int i) {
		ListView comments = (ListView) play.findViewById(R.id.play_video_review_list);
		// i counts comments only: index i + 1 skips the video row at adapter position 0.
		return (CommentList) comments.getAdapter().getItem(i + 1);
	}

	private static PeopleList friend(ListView list) {
		return (PeopleList) list.getAdapter().getItem(0);
	}

	private static AlertDialog latestDialog() {
		// Fails at once when no dialog has been shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Two taps, as a finger gives them, on the video. */
	private static void doubleTap(View surface) {
		// Sends two ACTION_UP events with fresh timestamps and no DOWN, then idles once so the
		// posted tap handling runs.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Turns a false from HomeHost.waitFor into a failed assertion.
		assertTrue(HomeHost.waitFor(condition));
	}
}

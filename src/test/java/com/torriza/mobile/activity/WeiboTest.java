/*
 * Covers sharing a video to Weibo, the invite-or-follow list of Weibo friends, and their failure
 * paths. Accounts sign in through the login screen's Sina button, and results are checked by
 * reading the Weibo timeline and the app's comment and follow services directly. Screens are
 * opened one from the next: next() takes the intent an activity just started and builds the
 * target, so each step must follow a click that starts something. One video is uploaded by the
 * first setUp that finds videoId null and reused after that. layout() gives windows a fixed 480 by
 * 800 size so list rows exist to click.
 */
package com.torriza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.invite.InviteActivity;
import com.torriza.mobile.activity.user.invite.InviteDefault;
import com.torriza.mobile.activity.user.invite.InviteSina;
import com.torriza.mobile.activity.videoplay.TransmitActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.interfaces.api.HttpRequest;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.model.WeiboFollow;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FormatUtil;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.VideoListService;
import com.torriza.mobile.weibo.sina.WeiboService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sina Weibo (J15 share a video, J29 invite or follow Weibo friends) against the stand-ins, with the
 * Sina accounts signed in through LoginNewActivity's Sina button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class WeiboTest {
	// Uploaded only while still null, then read by video() and openAndShare.
	private static String videoId;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		if (videoId == null) {
			TestAccounts.login(app);
			videoId = TestAccounts.upload(app, "Weibo clip");
		}
		// Each test begins with the home screen launched.
		HomeHost.launch();
	}

	@Test
	public void shareVideoToWeiboAndComment() throws Exception {
		// The signed-in user is a new Weibo account; its uid is where the shared status is looked
		// for.
		String uid = signInSina(TestAccounts.newAccount());
		VideoPlayActivity play = openAndShare();
		TransmitActivity transmit = next(play, TransmitActivity.class);
		((EditText) transmit.findViewById(R.id.transmit_content)).setText("look at this");
		// Ticking the Weibo box is what sends the text as a Weibo status as well as a comment.
		transmit.findViewById(R.id.transmit_weibo_check).performClick();
		transmit.findViewById(R.id.transmit_send_btn).performClick();
		// The transmit screen finishing marks the send done.
		waitFor(transmit::isFinishing);
		assertEquals(app.getString(R.string.transmit_success), ShadowToast.getTextOfLatestToast());

		JSONObject status = latestStatus(uid);
		String link = FormatUtil.resetVideoUrl(video().videoUrl);
		// The status text joins the typed words, two spaces and the wpk_content string. It ends
		// with a newline and the video's link as FormatUtil.resetVideoUrl makes it; a non-empty
		// pic_url shows a picture went with it.
		assertTrue(status.getString("text").startsWith("look at this  " + app.getString(R.string.wpk_content)));
		assertTrue(status.getString("text").endsWith("\n" + link));
		assertTrue(status.getString("pic_url").length() > 0);
		// The same share is stored as the video's first comment, its text joined without the
		// spaces.
		List<CommentList> comments = (List<CommentList>) CommentService.getVideoComment(videoId, 10, 0).get("result");
		assertEquals("look at this" + app.getString(R.string.wpk_content), comments.get(0).commentContent);
	}

	@Test
	public void statusOver140IsRefused() throws Exception {
		String uid = signInSina(TestAccounts.newAccount());
		TransmitActivity transmit = next(openAndShare(), TransmitActivity.class);
		((EditText) transmit.findViewById(R.id.transmit_content)).setText(new String(new char[141]).replace('\0', 'x'));
		// The text is 141 'x' characters, one over the 140 the test name gives. The char array
		// starts as NUL characters, and replace turns each into 'x'.
		transmit.findViewById(R.id.transmit_send_btn).performClick();
		waitFor(() -> !transmit.pd.isShowing());
		// The refusal comes once the progress dialog closes; the screen stays open and no status
		// is posted.
		assertEquals(app.getString(R.string.over_max_word_counts), ShadowToast.getTextOfLatestToast());
		assertFalse(transmit.isFinishing());
		assertNull(latestStatus(uid));
	}

	@Test
	public void ownAccountCannotShare() throws Exception {
		// Signed in with the app's own account rather than Weibo, sharing is refused with a toast.
		TestAccounts.login(app);
		VideoPlayActivity play = openAndShare();
		assertEquals(app.getString(R.string.not_sina_weibo_err), ShadowToast.getTextOfLatestToast());
		// No transmit screen is started, and the friend import button on the info screen is
		// hidden.
		assertNull(shadowOf(play).getNextStartedActivity());
		MyInfoActivity me = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals(View.GONE, me.findViewById(R.id.import_friend_btn).getVisibility());
	}

	@Test
	public void inviteAndFollowWeiboFriends() throws Exception {
		// Weibo names the accounts by their sign-in name
		String friend = TestAccounts.newAccount(), other = TestAccounts.newAccount();
		String friendUid = signInSina(friend); // registered with the app too
		WeiboService.login(app, other, TestAccounts.PASSWORD); // only with Weibo
		// Signing in last makes this account the current user, whose friends list must show the
		// other two.
		String me = signInSina(TestAccounts.newAccount());

		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The import button leads to the invite screen, whose default entry opens the friends
		// list.
		info.findViewById(R.id.import_friend_btn).performClick();
		InviteActivity invite = next(info, InviteActivity.class);
		invite.findViewById(R.id.invite_default).performClick();
		InviteDefault list = next(invite, InviteDefault.class);
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		// pages of ten, loaded as the list is scrolled to its end, until both friends are in
		AbsListView.OnScrollListener more = ReflectionHelpers.getField(lv, "mOnScrollListener");
		// The list gets its adapter only once the first page has come in.
		waitFor(() -> lv.getAdapter() != null);
		// Loops until the Weibo-only account appears. Each pass selects the last row and lays out
		// so the selection takes effect. It then calls the list's own scroll listener with the
		// idle state, as a scroll to the end would, to load the next page.
		while (row(lv, other) < 0) {
			final int count = lv.getAdapter().getCount();
			lv.setSelection(count - 1);
			layout(list);
			more.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> lv.getCount() > count); // the list has been told, not only the adapter grown
		}
		// The account registered with the app comes before the Weibo-only one; by their button
		// labels, the first is offered follow and the second invite.
		assertTrue(row(lv, friend) < row(lv, other));
		assertEquals("关注", button(lv, friend).getText().toString());
		assertEquals("邀请", button(lv, other).getText().toString());

		// invite: a Weibo status to them
		button(lv, other).performClick();
		// Invite opens InviteSina from the list; committing posts a status from me whose first
		// line greets the invited account by its sign-in name.
		InviteSina sina = next(list, InviteSina.class);
		sina.findViewById(R.id.commit_btn).performClick();
		waitFor(sina::isFinishing);
		assertTrue(latestStatus(me).getString("text").startsWith("Hi,亲爱的@" + other + "\n"));

		// follow into a group, then unfollow
		button(lv, friend).performClick();
		// Follow opens a popup of groups; the group's radio button is found by its tag, then
		// submitted.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RadioButton group = (RadioButton) popup.getContentView().findViewWithTag("同学");
		group.performClick();
		popup.getContentView().findViewById(R.id.popup_submit_btn).performClick();
		// Once the follow has gone through, the label switches to unfollow and the follow service
		// reports 1; a second click turns it back and reports 0.
		waitFor(() -> "取消关注".equals(button(lv, friend).getText().toString()));
		assertEquals(1, followStatus(me, friendUid));
		button(lv, friend).performClick();
		waitFor(() -> "关注".equals(button(lv, friend).getText().toString()));
		assertEquals(0, followStatus(me, friendUid));
	}

	@Test
	public void friendsListWhoseCheckFailsEndsRefresh() throws Exception {
		// A Sina sign-in stores both tokens; clearing only the app's own makes the list's check
		// fail.
		signInSina(TestAccounts.newAccount());
		BaseLoginUtil.clearToken(app); // the app's own token has lapsed, Weibo's has not
		InviteDefault list = Robolectric.buildActivity(InviteDefault.class).setup().get();
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) list.findViewById(R.id.friends_list);
		// The pull-to-refresh must still stop refreshing on that failure, with no adapter ever
		// set.
		waitFor(() -> !pull.isRefreshing());
		assertNull(((ListView) list.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void inviteEditedThenRefusedStaysOpen() throws Exception {
		BaseLoginUtil.saveSinaToken(app, "lapsed", "0"); // Weibo refuses the status
		// The screen is opened directly with the extras InviteSina reads for an invitation to one
		// friend.
		Intent intent = new Intent(app, InviteSina.class).putExtra("op", "invite")
				.putExtra("objects1", "Friend").putExtra("id", "1");
		InviteSina sina = Robolectric.buildActivity(InviteSina.class, intent).setup().get();
		EditText text = (EditText) sina.findViewById(R.id.et_invite_sina);
		// For example, with 30 characters the caret goes to 29 and the character at 28 is deleted;
		// text before the caret shrinks by one, so the caret must end at 28.
		int end = text.length();
		text.setSelection(end - 1);
		text.getText().delete(end - 2, end - 1); // one character of the invitation taken out
		assertEquals(end - 2, text.getSelectionEnd());
		// The send then fails on the lapsed Weibo token, shown by the send_fail toast, and the
		// screen stays open.
		sina.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> app.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sina.isFinishing());
	}

	// ---- the app's own calls, and opening the screens as the app does ----

	/** Signs in on LoginNewActivity with the Sina button (the Weibo account is made at its first sign-in); returns the uid. */
	private String signInSina(String weibo) throws Exception {
		// Built directly rather than through the home screen; the screen finishing marks the
		// sign-in done.
		final LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_new_useAccount)).setText(weibo);
		((EditText) login.findViewById(R.id.login_new_password)).setText(TestAccounts.PASSWORD);
		login.findViewById(R.id.login_new_sina_btn).performClick();
		waitFor(login::isFinishing);
		// Auth type "1" marks a Sina sign-in, whose stored account is the uid returned.
		assertEquals("1", BaseLoginUtil.readUser(app).authType);
		return BaseLoginUtil.readUser(app).userAccount;
	}

	private VideoList video() throws Exception {
		// The first entry of the video's base info; an empty list throws here.
		return ((List<VideoList>) VideoListService.getVideoBaseInfo(videoId).get("result")).get(0);
	}

	/** The play screen as the grids open it; once its first frame is in, the share button. */
	private VideoPlayActivity openAndShare() throws Exception {
		Intent intent = new Intent(app, VideoPlayActivity.class);
		Bundle extras = new Bundle();
		// VideoPlayActivity is given the video as a serializable extra named "video".
		extras.putSerializable("video", video());
		intent.putExtras(extras);
		final VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		// Waits for the private mFirstFrame field to be set before the share button is clicked.
		waitFor(() -> ReflectionHelpers.getField(play, "mFirstFrame") != null);
		play.findViewById(R.id.play_transmit_btn).performClick();
		return play;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Reads the intent the given activity started last; if nothing was started, the null
		// intent makes the next line throw and the test fail.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The account's latest status on the Weibo stand-in, or null. */
	private static JSONObject latestStatus(String uid) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("count", "1");
		// Asks the Weibo timeline for one status of the uid; an empty statuses array gives null,
		// as statusOver140IsRefused expects.
		JSONObject reply = new JSONObject(HttpRequest.sendRequestFromHttpClient(
				"http://api.weibo.example/2/statuses/user_timeline.json", params, "UTF-8"));
		return reply.getJSONArray("statuses").length() == 0 ? null : reply.getJSONArray("statuses").getJSONObject(0);
	}

	private int followStatus(String me, String uid) throws Exception {
		// The follow service's result is an Integer, 1 while following and 0 after unfollowing, as
		// inviteAndFollowWeiboFriends expects.
		return (Integer) FollowService.checkFollowPeopleStatus(app, me, uid).get("result");
	}

	private static int row(ListView lv, String screenName) {
		// Scans the adapter, not only the visible rows, by screen name; -1 when absent, which
		// keeps the paging loop going.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (screenName.equals(((WeiboFollow) lv.getAdapter().getItem(i)).screen_name)) {
				return i;
			}
		}
		return -1;
	}

	/** The row's button as the list shows it. */
	private static Button button(ListView lv, String screenName) {
		// Selecting the row and laying out brings it on screen. Its child index is its adapter
		// position less the first visible one: row 12 with first visible 10 is child 2.
		lv.setSelection(row(lv, screenName));
		layout((Activity) lv.getContext());
		return (Button) lv.getChildAt(row(lv, screenName) - lv.getFirstVisiblePosition())
				.findViewById(R.id.btn_friend_invite);
	}

	private static void layout(Activity act) {
		View root = act.getWindow().getDecorView();
		// Exact 480 by 800 specs make the list measure and lay out rows in a test window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Fails the test when HomeHost.waitFor returns false.
		assertTrue(HomeHost.waitFor(done));
	}
}

/*
 * Tests the settings screens against the backend services. setUp logs in a fresh account, launches
 * HomeActivity, then opens MyInfoActivity and SettingsActivity by clicking their buttons and
 * building each started activity from its intent. Each test opens one row through row, fills
 * fields through type, and checks toasts, started intents, finishing activities and the account
 * state read back through the json services. Input errors that show at once are checked with
 * assertToast, while results that depend on a server call are polled with waitForToast.
 */
package com.torriza.mobile.activity.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.json.LoginService;
import com.torriza.mobile.utils.json.ModifyService;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (J35-J43) against the stand-ins: a fresh account logged in, MyInfoActivity opened from the home
 * screen's "home" button, SettingsActivity from its settings button, each screen from its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class, HomeHost.RealActivityGroup.class})
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private String account;
	private HomeActivity home;
	private MyInfoActivity me;
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// Runs before HomeHost.launch, so the home screen is created after the login.
		account = TestAccounts.login(app);
		home = HomeHost.launch();
		home.findViewById(R.id.user_home_btn).performClick();
		me = (MyInfoActivity) start(home, MyInfoActivity.class);
		me.findViewById(R.id.settings_btn).performClick();
		settings = (SettingsActivity) start(me, SettingsActivity.class);
	}

	/** The activity last started from `from`, checked to be of class c, created and shown. */
	private static Activity start(Activity from, Class<? extends Activity> c) {
		// Takes the latest started intent off the activity's queue, so each call consumes one
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		// The activity is built from that same intent so any extras it carries reach it.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	// Clicks a settings row and returns the screen it opened, checked to be of class c.
	private Activity row(int id, Class<? extends Activity> c) {
		settings.findViewById(id).performClick();
		return start(settings, c);
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	// Reads the latest toast without waiting, so it suits only toasts that are shown within the
	// click itself.
	private void assertToast(int text) {
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	// Polls until the toast shows, for results that arrive after a server call.
	private void waitForToast(final int text) throws InterruptedException {
		assertTrue(HomeHost.waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void editProfile() throws Exception {
		Activity edit = row(R.id.settings_md_userinfo, SettingsUserInfoActivity.class);
		type(edit, R.id.nickname_edit, "Changed Nick");
		edit.findViewById(R.id.sex_female).performClick();
		edit.findViewById(R.id.send_userinfo_btn).performClick();
		waitForToast(R.string.md_userinfo_success);
		assertTrue(edit.isFinishing());
		// Saving closes both the editor and the settings screen, and MyInfoActivity shows the new
		// name and sex icon.
		assertTrue(settings.isFinishing());
		assertEquals("Changed Nick", ((TextView) me.findViewById(R.id.username)).getText().toString());
		ImageView sex = (ImageView) me.findViewById(R.id.sex_id);
		assertEquals(R.drawable.female, shadowOf(sex.getDrawable()).getCreatedFromResId());
		// Reads the profile back from the server to check it was stored, with female saved as sex
		// "1".
		UserBaseInfo info = (UserBaseInfo) UserBaseInfoService.getUserBaseInfo(account).get("result");
		assertEquals("Changed Nick", info.nick_name);
		assertEquals("1", info.sex);
	}

	@Test
	public void changePassword() throws Exception {
		Activity pw = row(R.id.settings_md_password, SettingsPasswordActivity.class);
		String newPassword = "newsecret2";
		type(pw, R.id.old_password, "wrong-old");
		type(pw, R.id.new_password, newPassword);
		type(pw, R.id.confirm_password, newPassword);
		pw.findViewById(R.id.send_password_btn).performClick();
		// Each bad input gives its toast at once: a wrong old password, then a new one that is too
		// short, then a new one equal to the old.
		assertToast(R.string.old_password_err);

		type(pw, R.id.old_password, TestAccounts.PASSWORD);
		type(pw, R.id.new_password, "short");
		type(pw, R.id.confirm_password, "short");
		pw.findViewById(R.id.send_password_btn).performClick();
		assertToast(R.string.password_count_err);

		type(pw, R.id.new_password, TestAccounts.PASSWORD);
		type(pw, R.id.confirm_password, TestAccounts.PASSWORD);
		pw.findViewById(R.id.send_password_btn).performClick();
		assertToast(R.string.password_same);

		type(pw, R.id.new_password, newPassword);
		type(pw, R.id.confirm_password, newPassword);
		pw.findViewById(R.id.send_password_btn).performClick();
		waitForToast(R.string.md_password_success);
		// After success the app starts LoginNewActivity with loginType 1 and the account filled
		// in, and clears the local login.
		Intent login = shadowOf(pw).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("loginType", 0));
		assertEquals(account, login.getStringExtra("userAccount"));
		assertFalse(BaseLoginUtil.checkLogin(app));
		assertTrue(me.isFinishing());
		assertTrue(settings.isFinishing());
		MD5 md5 = MD5.getInstance();
		// Passwords go to the server as MD5 hashes; the old one now returns errno -4 and the new
		// one 0.
		assertEquals(-4, LoginService.login(account, md5.createMD5(TestAccounts.PASSWORD), "0", "0", "", "", "").get("errno"));
		assertEquals(0, LoginService.login(account, md5.createMD5(newPassword), "0", "0", "", "", "").get("errno"));
	}

	@Test
	public void badgeLevelAndAboutPages() throws Exception {
		// pages and screens line up by index: badge first, level second.
		String[] pages = {"badge.html", "level.html"};
		Activity[] screens = {row(R.id.settings_badge, SettingsBadgeActivity.class),
				row(R.id.settings_level, SettingsLevelActivity.class)};
		for (int i = 0; i < pages.length; i++) {
			WebView web = (WebView) screens[i].findViewById(R.id.webview);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			InputStream in = app.getAssets().open(pages[i]);
			// The \A delimiter reads the whole asset as one token, which must hold its page's
			// marker word.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(i == 0 ? "剪辑控" : "等级"));
			in.close();
		}
		Activity about = row(R.id.settings_about, SettingsAboutActivity.class);
		assertEquals("V0.7.0", ((TextView) about.findViewById(R.id.wpk_version)).getText().toString());
		about.findViewById(R.id.settings_back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void sendFeedback() throws Exception {
		Activity feedback = row(R.id.settings_feedback, SettingsFeedbackActivity.class);
		// Content that is only spaces counts as empty.
		type(feedback, R.id.feedback_content, "   ");
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		assertToast(R.string.feedback_empty_err);

		type(feedback, R.id.feedback_content, "Works well");
		// The counter reads 290 after the ten characters of "Works well".
		assertEquals("290", ((TextView) feedback.findViewById(R.id.feedback_word_count)).getText().toString());
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		waitForToast(R.string.send_success);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void logOut() throws Exception {
		String token = BaseLoginUtil.readToken(app);
		settings.findViewById(R.id.settings_quit_btn).performClick();
		// Confirms the quit dialog; idling the main looper then runs the work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("loginType", 0));
		// Logging out finishes all three screens.
		assertTrue(home.isFinishing() && me.isFinishing() && settings.isFinishing());
		assertFalse(BaseLoginUtil.checkLogin(app));
		assertNull(UserInfo.username);
		// the logOut op invalidates the token
		assertTrue(HomeHost.waitFor(() -> {
			try {
				ModifyService.feedback(account, "", "after logout", token);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return ModifyService.getErrNo() != 0;
		}));

		// A fresh home screen shows the login label and hides radio_focus once nobody is logged
		// in.
		HomeActivity again = HomeHost.launch();
		assertEquals(app.getString(R.string.login), ((TextView) again.findViewById(R.id.home_btn_text)).getText().toString());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.radio_focus).getVisibility());
	}
}

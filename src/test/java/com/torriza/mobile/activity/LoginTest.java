/*
 * Drives the login screen from a launched HomeActivity. Each test opens LoginNewActivity the way
 * the home screen does, then fills its fields or its registration dialog and clicks. It waits for
 * the progress dialog to close before checking toasts and the user that BaseLoginUtil has stored.
 * openLogin must run before any helper that touches login, because it builds that activity from
 * the intent HomeActivity started for a result. A successful sign-in is judged by assertLoggedIn,
 * which also checks the result handed back and the state of the home screen.
 */
package com.torriza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.interfaces.api.HttpRequest;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in (J46), register (J47), lost password (J48) and the Sina Weibo sign-in, each through
 * LoginNewActivity as HomeActivity opens it (bottom "login" or MENU login), against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class})
public class LoginTest {
	// The application context under which BaseLoginUtil stores and reads the signed-in user.
	private final Context app = RuntimeEnvironment.getApplication();
	// Set fresh for each test by setUp; openLogin reads the activity this screen started.
	private HomeActivity home;
	// Null until openLogin runs; waitForReply and assertLoggedIn read it, so they must come after
	// it.
	private LoginNewActivity login;

	@Before
	public void setUp() {
		home = HomeHost.launch();
	}

	@Test
	public void registerLogsIn() throws Exception {
		// This account is registered here; registerTakenAccount covers a name that already exists.
		String account = TestAccounts.newAccount();
		openLogin(false);
		login.findViewById(R.id.login_new_regist).performClick();
		// Registration opens in a dialog on the login screen, so its fields are found on the
		// latest dialog rather than on the activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.regist_useAccount), account);
		type(dialog.findViewById(R.id.regist_nickname), "Reg Nick");
		type(dialog.findViewById(R.id.regist_password), TestAccounts.PASSWORD);
		// Choosing the girl button is what makes the stored sex read "1" below.
		dialog.findViewById(R.id.radio_girl).performClick();
		dialog.findViewById(R.id.regist_btn).performClick();
		waitForReply();
		// A registered account signs straight in, with auth type "0", as against "1" after the
		// Sina button in sinaSignIn.
		assertLoggedIn(account, "0");
		assertEquals("1", BaseLoginUtil.readUser(app).sex);
	}

	@Test
	public void registerTakenAccount() throws Exception {
		// An account that already exists, so registering its name again must be refused.
		String account = TestAccounts.login(app);
		openLogin(true);
		login.findViewById(R.id.login_new_regist).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.regist_useAccount), account);
		type(dialog.findViewById(R.id.regist_nickname), "Other");
		type(dialog.findViewById(R.id.regist_password), TestAccounts.PASSWORD);
		dialog.findViewById(R.id.regist_btn).performClick();
		waitForReply();
		// A refused registration leaves nobody signed in and keeps the dialog up for another try.
		assertToast(R.string.useraccount_exist);
		assertFalse(BaseLoginUtil.checkLogin(app));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void loginFromMenu() throws Exception {
		String account = TestAccounts.login(app);
		openLogin(true);
		// Empty account: the check runs before any request, so the toast is there at once with no
		// wait.
		login.findViewById(R.id.login_new_btn).performClick();
		assertToast(R.string.useraccount_empty_err);

		type(login.findViewById(R.id.login_new_useAccount), account);
		login.findViewById(R.id.login_new_btn).performClick();
		// The empty password is checked next, once the account is filled.
		assertToast(R.string.password_empty_err);

		type(login.findViewById(R.id.login_new_password), "wrong-password");
		login.findViewById(R.id.login_new_btn).performClick();
		// Only now does a request go out, so the wait for the progress dialog is needed before the
		// toast can be read.
		waitForReply();
		assertToast(R.string.useraccount_or_password_err);
		assertFalse(BaseLoginUtil.checkLogin(app));
		// A wrong password keeps the screen open so the user can retry.
		assertFalse(login.isFinishing());

		// The same screen, retried with the right password, signs in.
		type(login.findViewById(R.id.login_new_password), TestAccounts.PASSWORD);
		login.findViewById(R.id.login_new_btn).performClick();
		waitForReply();
		assertLoggedIn(account, "0");
	}

	@Test
	public void lostPasswordSendsLink() throws Exception {
		String account = TestAccounts.login(app);
		openLogin(true);
		login.findViewById(R.id.login_new_lost_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		type(dialog.findViewById(R.id.email_edit), account);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForReply();
		assertToast(R.string.lost_password_email);
	}

	@Test
	public void sinaSignIn() throws Exception {
		// The sign-in name used for the Weibo account.
		String weibo = TestAccounts.newAccount();
		// The Weibo account, made on the Weibo stand-in with its own screen name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", weibo);
		params.put("password", TestAccounts.PASSWORD);
		params.put("screen_name", "Sina Nick");
		// Posting the account, password and screen name to the token endpoint creates the Weibo
		// account before the app uses it.
		HttpRequest.sendRequestFromHttpClient("http://api.weibo.example/oauth2/access_token", params, "UTF-8");

		openLogin(false);
		type(login.findViewById(R.id.login_new_useAccount), weibo);
		type(login.findViewById(R.id.login_new_password), TestAccounts.PASSWORD);
		// The Sina button signs in with the typed Weibo name and password instead of the app's own
		// login.
		login.findViewById(R.id.login_new_sina_btn).performClick();
		waitForReply();
		User user = BaseLoginUtil.readUser(app);
		// The stored account is read back rather than expected, because what is kept is a string
		// of digits, not the sign-in name.
		assertLoggedIn(user.userAccount, "1");
		assertTrue(user.userAccount.matches("\\d+"));
		// The nickname comes from the Weibo screen name set above.
		assertEquals("Sina Nick", user.nickName);
		// A non-empty Weibo token must have been saved alongside the user.
		assertTrue(BaseLoginUtil.readSinaToken(app).length() > 0);
	}

	/** Opens the login screen from the bottom "login" or from MENU, as a user does. */
	private void openLogin(boolean menu) {
		// MENU opens a popup on the home screen; its login row is clicked from the popup's content
		// view.
		if (menu) {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.layout_login).performClick();
		} else {
			home.findViewById(R.id.user_home_btn).performClick();
		}
		// Both paths must start LoginNewActivity for a result. The intent is taken from the home
		// screen's started activities and built into a real activity, because Robolectric does not
		// launch it by itself.
		Intent intent = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(LoginNewActivity.class.getName(), intent.getComponent().getClassName());
		login = Robolectric.buildActivity(LoginNewActivity.class, intent).setup().get();
	}

	// Checks one signed-in state: the stored user's account and auth type, and the login screen
	// finishing with result 0 (the default -1 would show a missing extra). It also checks that the
	// home screen is back on its home label with radio_focus visible.
	private void assertLoggedIn(String account, String authType) {
		assertTrue(BaseLoginUtil.checkLogin(app));
		assertEquals(account, BaseLoginUtil.readUser(app).userAccount);
		assertEquals(authType, BaseLoginUtil.readUser(app).authType);
		assertTrue(login.isFinishing());
		assertEquals(0, shadowOf(login).getResultIntent().getIntExtra("result", -1));
		assertEquals(app.getString(R.string.main_home),
				((TextView) home.findViewById(R.id.home_btn_text)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.radio_focus).getVisibility());
	}

	private void waitForReply() throws InterruptedException {
		// The progress dialog closing marks the reply handled; the assertion fails the test if
		// HomeHost.waitFor returns false.
		assertTrue(HomeHost.waitFor(() -> !login.pd.isShowing()));
	}

	private static void assertToast(int text) {
		// Compares the resource's text with the most recent toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	// Fields are looked up as View; the cast throws if the id is not an EditText.
	private static void type(View edit, String text) {
		((EditText) edit).setText(text);
	}
}

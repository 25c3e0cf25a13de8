/*
 * Every action (login, register, lost password) follows the same path. It checks its fields on the
 * UI thread, shows a progress dialog and runs the server call on a new thread. That thread stores
 * the reply in a field and posts a code to handler, which dismisses the dialog and dispatches on
 * the code. A login or registration that the server accepts also logs in to XMPP and starts
 * IMChatService on the worker thread, before handler sees the reply. loginSuccess then saves the
 * user and token and finishes.
 */
package com.torriza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torriza.message.ConnectionUtils;
import com.torriza.message.service.IMChatService;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.SexUtil;
import com.torriza.mobile.utils.json.LoginService;
import com.torriza.mobile.weibo.sina.WeiboService;

import java.util.List;
import java.util.Map;

/**
 * Login screen, with register and lost password. Own accounts log in with authType "0"; the Sina
 * button signs in to Weibo with the same two fields and then logs in with authType "1".
 * The caller always gets an Intent with int "result", 0 once logged in. With "loginType" 1
 * (after logout or a password change) nothing is left underneath, so a login opens HomeActivity.
 */
public class LoginNewActivity extends Activity implements View.OnClickListener {

	/**
	 * Codes in Message.what from the worker threads to handler; SEND_LINKER replies are judged by
	 * sendErrno, LOGIN and REGIST by userMap.
	 */
	private static final int LOGIN = 0;
	private static final int REGIST = 1;
	private static final int SEND_LINKER = 2;
	/** arg1 holds the message to show. */
	private static final int FAIL = -1;

	private EditText useAccount_edit;
	private EditText password_edit;
	private Dialog registDialog;
	private EditText regist_useAccount;
	private EditText regist_nickname;
	private EditText regist_password;
	private RadioButton radio_girl;

	private int loginType;
	/**
	 * Written on the UI thread before a worker starts, then read by the worker and by
	 * loginSuccess; for a Sina login the worker replaces it with the Weibo uid.
	 */
	private String userAccount;
	private String password;
	private String authType;
	private String largePortraitUrl;
	/**
	 * Reply of LoginService.login or register; loginOpenfire, checkLogin, checkRegist and
	 * loginSuccess read its "errno" (an Integer), "result" (a List of User) and "token".
	 */
	private Map<String, Object> userMap;
	/**
	 * Errno of the lost-password request, written by its worker before SEND_LINKER is posted.
	 */
	private int sendErrno;

	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		loginType = getIntent().getIntExtra("loginType", 0);
		// The default result is set up front, so Back or the cancel button hands the caller
		// "result" -1 with RESULT_CANCELED; only loginSuccess replaces it.
		Intent data = new Intent();
		data.putExtra("result", -1);
		setResult(RESULT_CANCELED, data);

		useAccount_edit = (EditText) findViewById(R.id.login_new_useAccount);
		password_edit = (EditText) findViewById(R.id.login_new_password);
		String account = getIntent().getStringExtra("userAccount");
		if (account != null) {
			useAccount_edit.setText(account);
			password_edit.requestFocus();
		}
		findViewById(R.id.login_new_btn).setOnClickListener(this);
		findViewById(R.id.login_new_sina_btn).setOnClickListener(this);
		findViewById(R.id.login_new_regist).setOnClickListener(this);
		findViewById(R.id.login_new_lost_password).setOnClickListener(this);
		findViewById(R.id.login_new_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_new_btn:
			login("0");
			break;
		case R.id.login_new_sina_btn:
			login("1");
			break;
		case R.id.login_new_regist:
			showRegist();
			break;
		// The register dialog's buttons are given this same listener in showRegist, so their ids
		// are handled here too.
		case R.id.regist_btn:
			regist();
			break;
		case R.id.regist_cancel:
			registDialog.dismiss();
			break;
		case R.id.login_new_lost_password:
			showLostPassword();
			break;
		case R.id.login_new_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void login(String type) {
		userAccount = useAccount_edit.getText().toString().trim();
		// The password is not trimmed, unlike the account, so surrounding spaces count as part of
		// it.
		password = password_edit.getText().toString();
		if ("".equals(userAccount)) {
			Toast.makeText(this, R.string.useraccount_empty_err, Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.password_empty_err, Toast.LENGTH_SHORT).show();
		} else if (checkNet()) {
			authType = type;
			showProgress(R.string.loginning);
			new LoginThread().start();
		}
	}

	/**
	 * Own accounts log in directly. A Sina account signs in to Weibo first; its uid is then the
	 * account and its access token the password, and its name, portrait and sex go to the server.
	 */
	private class LoginThread extends Thread {
		public void run() {
			Message msg = new Message();
			// For an own account the server gets this MD5 hash, and loginSuccess saves the same
			// hash.
			String md5Password = MD5.getInstance().createMD5(password);
			try {
				if ("1".equals(authType)) {
					// The two fields go to Weibo as typed; a null map means the Weibo sign-in
					// failed, shown as a wrong account or password without asking the server.
					Map<String, String> sina = WeiboService.login(LoginNewActivity.this, userAccount, password);
					if (sina == null) {
						msg.what = FAIL;
						msg.arg1 = R.string.useraccount_or_password_err;
						handler.sendMessage(msg);
						return;
					}
					// From here on the Weibo uid is the account, so loginOpenfire and loginSuccess
					// use it instead of what was typed.
					userAccount = sina.get("uid");
					largePortraitUrl = sina.get("profile_image_url");
					userMap = LoginService.login(userAccount, sina.get("access_token"), "0", "1", sina.get("screen_name"),
							largePortraitUrl, String.valueOf(SexUtil.SinaSex2Wpk(sina.get("gender"))));
				} else {
					userMap = LoginService.login(userAccount, md5Password, "0", "0", "", "", "");
				}
				// Runs on this thread before LOGIN is posted, so the XMPP login is done by the
				// time checkLogin runs; it catches its own exceptions, so an XMPP failure still
				// ends in LOGIN.
				loginOpenfire();
				msg.what = LOGIN;
			} catch (Exception e) {
				// Any exception from the Weibo or server call lands here and shows login_wpk_err.
				msg.what = FAIL;
				msg.arg1 = R.string.login_wpk_err;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Once the server has let the user in, logs in to the XMPP server the way HomeActivity.LoginOpenfire
	 * does, so that HomeActivity.setResultForLogin finds the connection logged in.
	 */
	private void loginOpenfire() {
		// Only a reply with errno 0 leads to an XMPP login; the cast expects "errno" to hold an
		// Integer.
		if ((Integer) userMap.get("errno") != 0) {
			return;
		}
		String openfireLogin = userAccount.replace("@", "wpk");
		try {
			// A connection still logged in, e.g. as an earlier account, is disconnected first; the
			// next getConnection call then finds it down and connects again before the login.
			if (ConnectionUtils.getConnection().isAuthenticated()) {
				ConnectionUtils.getConnection().disconnect();
			}
			ConnectionUtils.getConnection().login(openfireLogin, openfireLogin);
			// Started only after the XMPP login, so its chat listener is added to the connection
			// of this session.
			startService(new Intent(this, IMChatService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRegist() {
		registDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		registDialog.setContentView(R.layout.registor);
		regist_useAccount = (EditText) registDialog.findViewById(R.id.regist_useAccount);
		regist_nickname = (EditText) registDialog.findViewById(R.id.regist_nickname);
		regist_password = (EditText) registDialog.findViewById(R.id.regist_password);
		radio_girl = (RadioButton) registDialog.findViewById(R.id.radio_girl);
		registDialog.findViewById(R.id.regist_btn).setOnClickListener(this);
		registDialog.findViewById(R.id.regist_cancel).setOnClickListener(this);
		registDialog.show();
	}

	private void regist() {
		userAccount = regist_useAccount.getText().toString().trim();
		password = regist_password.getText().toString();
		final String nickname = regist_nickname.getText().toString().trim();
		// The checks stop at the first one that fails, each with its own toast.
		if ("".equals(userAccount)) {
			Toast.makeText(this, R.string.useraccount_empty_err, Toast.LENGTH_SHORT).show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(userAccount).matches()) {
			Toast.makeText(this, R.string.email_err, Toast.LENGTH_SHORT).show();
		} else if ("".equals(nickname)) {
			Toast.makeText(this, R.string.nickname_empty_err, Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.password_empty_err, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(this, R.string.password_count_err, Toast.LENGTH_SHORT).show();
		} else if (checkNet()) {
			authType = "0";
			final String sex = radio_girl.isChecked() ? "1" : "0";
			showProgress(R.string.sending);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						userMap = LoginService.register(userAccount, MD5.getInstance().createMD5(password), "",
								nickname, sex);
						// A new account whose reply has errno 0 is logged in to XMPP right away,
						// as a login would be.
						loginOpenfire();
						msg.what = REGIST;
					} catch (Exception e) {
						msg.what = FAIL;
						msg.arg1 = R.string.register_err;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	private void showLostPassword() {
		View view = getLayoutInflater().inflate(R.layout.lostpassword_dialog, null);
		final EditText email_edit = (EditText) view.findViewById(R.id.email_edit);
		email_edit.setText(useAccount_edit.getText());
		new AlertDialog.Builder(this).setTitle(R.string.lost_password).setMessage(R.string.lostpassword_msg)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLinker(email_edit.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void sendLinker(final String email) {
		if ("".equals(email)) {
			Toast.makeText(this, R.string.email_empty_err, Toast.LENGTH_SHORT).show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(this, R.string.email_err, Toast.LENGTH_SHORT).show();
		} else if (checkNet()) {
			showProgress(R.string.sending);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The saved token is read from storage and sent with the email; the
						// reply's errno is kept in sendErrno for the handler.
						sendErrno = LoginService.createSendLiker(email, BaseLoginUtil.readToken(LoginNewActivity.this));
						msg.what = SEND_LINKER;
					} catch (Exception e) {
						msg.what = FAIL;
						msg.arg1 = R.string.send_fail;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message here follows a showProgress call, so pd is set; it is dismissed before
			// any result is shown.
			pd.dismiss();
			switch (msg.what) {
			case LOGIN:
				checkLogin();
				break;
			case REGIST:
				checkRegist();
				break;
			case SEND_LINKER:
				if (sendErrno == 0) {
					Toast.makeText(LoginNewActivity.this, R.string.lost_password_email, Toast.LENGTH_LONG).show();
				} else if (sendErrno == -40) {
					Toast.makeText(LoginNewActivity.this, R.string.email_err, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginNewActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case FAIL:
				Toast.makeText(LoginNewActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void checkLogin() {
		// Errno -4, -17, -25 and -26 are all shown as a wrong account or password; any other
		// non-zero value as a general login error.
		switch ((Integer) userMap.get("errno")) {
		case 0:
			loginSuccess();
			break;
		case -4:
		case -17:
		case -25:
		case -26:
			Toast.makeText(this, R.string.useraccount_or_password_err, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.login_wpk_err, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void checkRegist() {
		// Errno -5 and -36 are both shown as an existing account.
		switch ((Integer) userMap.get("errno")) {
		case 0:
			Toast.makeText(this, R.string.regist_success, Toast.LENGTH_SHORT).show();
			registDialog.dismiss();
			loginSuccess();
			break;
		case -5:
		case -36:
			Toast.makeText(this, R.string.useraccount_exist, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.register_err, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The reply has no account, password or auth type, so they are filled in before saving.
	 */
	@SuppressWarnings("unchecked")
	private void loginSuccess() {
		// The first User in "result" is taken as the logged-in user.
		User user = ((List<User>) userMap.get("result")).get(0);
		String token = (String) userMap.get("token");
		user.userAccount = userAccount;
		// The stored password is the MD5 of the typed one; for a Sina login that is the typed
		// Weibo password, not the access token sent to the server.
		user.userPassword = MD5.getInstance().createMD5(password);
		user.authType = authType;
		// Only a Sina login has a portrait URL from Weibo to set.
		if ("1".equals(authType)) {
			user.largePortraitUrl = largePortraitUrl;
		}
		BaseLoginUtil.saveUser(this, user);
		BaseLoginUtil.saveToken(this, token);
		// These static fields carry the account and token to later server calls, such as the
		// followed-place calls in the stream DataService.
		UserInfo.username = userAccount;
		UserInfo.token = token;

		if (loginType == 1) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			// Without loginType 1, the screens that may be waiting underneath are told directly:
			// the home screen if it is active, and a video player that is not finishing.
			if (ActivityManagerUtils.isHomeAct()) {
				ActivityManagerUtils.getHomeActivity().setResultForLogin();
			}
			VideoPlayActivity play = ActivityManagerUtils.getVideoPlayActivity();
			if (play != null && !play.isFinishing()) {
				play.setResultForLogin();
			}
		}
		Intent data = new Intent();
		data.putExtra("result", 0);
		setResult(RESULT_OK, data);
		finish();
	}

	private boolean checkNet() {
		if (NetUtil.checkNet(this)) {
			return true;
		}
		Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
		return false;
	}

	private void showProgress(int message) {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(message));
		pd.show();
	}
}

/*
 * Settings menu in which each row opens a settings sub-screen and the quit button logs out after a
 * confirmation dialog. On confirm, exitApp sends a logout request on a background thread while the
 * UI thread clears the stored and in-memory login state. It then finishes every tracked activity,
 * disconnects the IM connection, stops both IM services and reopens the login screen with
 * loginType 1. The password row is hidden for users whose authType is "1".
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torriza.message.ConnectionUtils;
import com.torriza.message.service.IMChatService;
import com.torriza.message.service.IMContactService;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;

public class SettingsActivity extends Activity{
    private Button settings_back_btn,settings_quit_btn;
    private RelativeLayout settings_md_userinfo,settings_md_password,settings_net,settings_badge;
    private RelativeLayout settings_level,settings_feedback,settings_mark,settings_about;
    private String emailAddress = "feedback@mail.example";
	private String emailSubject = "feedback";
	private String emailBody = "hello....";
	private User user;
	private ImageView password_separator;
	@Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	ActivityManagerUtils.add(this);
    	setContentView(R.layout.settings_layout);
    	// The user is read once here and used both for the password row's visibility and for the
    	// logout request's account.
    	user = BaseLoginUtil.readUser(SettingsActivity.this);
    	initView();
    	addListener();
    }
    
    private void initView(){
		settings_back_btn = (Button)findViewById(R.id.settings_back_btn);
		settings_md_userinfo = (RelativeLayout)findViewById(R.id.settings_md_userinfo);
		settings_md_password=(RelativeLayout)findViewById(R.id.settings_md_password);
		password_separator=(ImageView)findViewById(R.id.password_separator);
		// For authType "1", the password row and its separator are hidden. For a null user or any
		// other value, both are shown.
		if(user != null && "1".equals(user.authType)){
			settings_md_password.setVisibility(View.GONE);
			password_separator.setVisibility(View.GONE);
		} else{
			settings_md_password.setVisibility(View.VISIBLE);
			password_separator.setVisibility(View.VISIBLE);
		}
		settings_net = (RelativeLayout)findViewById(R.id.settings_net);
		settings_badge = (RelativeLayout)findViewById(R.id.settings_badge);
		settings_level = (RelativeLayout)findViewById(R.id.settings_level);
		settings_about = (RelativeLayout)findViewById(R.id.settings_about);
		settings_feedback = (RelativeLayout)findViewById(R.id.settings_feedback);
		settings_mark = (RelativeLayout)findViewById(R.id.settings_mark);
		settings_quit_btn = (Button)findViewById(R.id.settings_quit_btn);
    }
    
    private void addListener(){
    	settings_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	settings_md_userinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this,SettingsUserInfoActivity.class));
				// These sub-screens open with a slide-up enter animation paired with an alpha exit
				// animation.
				overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.alpha_action);
			}
		});
    	settings_md_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this,SettingsPasswordActivity.class));
				overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.alpha_action);
			}
		});
    	settings_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, UploadSettingActivity.class);
				startActivity(intent);
			}
		});
    	settings_badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, SettingsBadgeActivity.class);
				startActivity(intent);
			}
		});
    	settings_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, SettingsLevelActivity.class);
				startActivity(intent);
			}
		});
    	settings_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, SettingsAboutActivity.class);
				startActivity(intent);
			}
		});
    	settings_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this,SettingsFeedbackActivity.class));
				overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.alpha_action);
			}
		});
    	settings_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
    	});
    	settings_quit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				exitApp();
			}
		});
    }
    
	/**
	 * 退出应用
	 */
	private void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_exit);
		builder.setTitle(R.string.warning);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try { 
					// The token is read into a final local before the thread starts, because
					// clearToken runs right after the start. The worker still sends the value read
					// here.
					final String token = BaseLoginUtil.readToken(SettingsActivity.this);
					//退出登录
					new Thread() {
						public void run() {
							try {
								
								// The request is sent only when the network is available. A
								// failure is logged and does not stop the local logout that
								// follows.
								if (NetUtil.checkNet(SettingsActivity.this)) {
									NetServer s = new NetServer();
									s.logOut(ConfigManage.VERSION,user.userAccount,token);
								}
							} catch (Exception e) {
								Log.e("e", "logout异常");
								e.printStackTrace();
							}
						};
					}.start();
					
					//清除本地的登录信息
					BaseLoginUtil.clearUser(SettingsActivity.this);
					// This clears both the persisted credentials and the static UserInfo copies.
					BaseLoginUtil.clearToken(SettingsActivity.this);
					UserInfo.username = null;
					UserInfo.setPasswd(null);
					UserInfo.token = null;
					
					// After the dialog is dismissed, all tracked activities are finished, the IM
					// connection is closed and both IM services are stopped, before the login
					// screen is started.
					dialog.dismiss();
					
					//通知各个activity结束
					ActivityManagerUtils.removeAll();
					//断开IM连接
					ConnectionUtils.getConnection().disconnect();
					//停止IMService
					stopService(new Intent(SettingsActivity.this, IMChatService.class));
					stopService(new Intent(SettingsActivity.this, IMContactService.class));
					//重新打开登录界面
					Intent intent = new Intent(SettingsActivity.this,  LoginNewActivity.class);
					//将需要退出程序的字段传给登录界面
					intent.putExtra("loginType", 1);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					// Any exception in the sequence only dismisses the dialog. Steps that ran
					// before the failure, such as clearing the stored user, stay in effect.
					dialog.dismiss();
				}
			}
		});
		// Cancel only closes the dialog and leaves the login state untouched.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	public void finish() {
		// This unregisters from ActivityManagerUtils, pairing with the add in onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
    
    
}

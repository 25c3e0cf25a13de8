/*
 * Shows a badge.html page bundled in the app's assets inside a WebView with JavaScript enabled,
 * plus a back button that closes the screen. It registers with ActivityManagerUtils in onCreate
 * and unregisters in finish, like the other screens.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;

public class SettingsBadgeActivity extends Activity {

	private Button back_btn;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.settings_badge);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("file:///android_asset/badge.html");
		back_btn = (Button) findViewById(R.id.settings_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void finish() {
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

}

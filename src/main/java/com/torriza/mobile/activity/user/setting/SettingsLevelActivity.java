/*
 * Shows a bundled local HTML page from the app assets in a WebView, with JavaScript enabled and a
 * single-column layout. The activity registers itself with ActivityManagerUtils in onCreate and
 * unregisters in finish, which keeps the shared activity list in step.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;

public class SettingsLevelActivity extends Activity {

	private WebView webview;//网页布局
	private Button back_btn;// 回退按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		
		setContentView(R.layout.settings_level);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// SINGLE_COLUMN lays the page content out to fit the screen width.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.loadUrl("file:///android_asset/level.html");//加载本地网页
		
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
		  // Removed from the tracked list before the framework finishes the activity.
		  ActivityManagerUtils.removeSelf();
		  super.finish();
	}
}

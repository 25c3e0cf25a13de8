/*
 * Shows an about screen with a version label and a back button that closes it. It registers with
 * ActivityManagerUtils in onCreate and removes itself in finish, which keeps the shared activity
 * tracking in step.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;

public class SettingsAboutActivity extends Activity {
	private Button back_btn;
	private TextView wpk_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.settings_about);
		wpk_version = (TextView) findViewById(R.id.wpk_version);
		// The version text comes from a literal here, not from package info.
		wpk_version.setText("V0.7.0");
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

/*
 * Menu screen with a back button and two entries, each opening another screen; while open it is
 * registered with ActivityManagerUtils.
 */
package com.torriza.mobile.activity.user.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;

/**
 * Entry for Sina Weibo friends: opens the friend list (InviteDefault) or a free Weibo post
 * (InviteSina with op "shareto").
 */
public class InviteActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in finish, so the tracked entry lasts as long as this
		// screen.
		ActivityManagerUtils.add(this);
		setContentView(R.layout.invite_layout);
		findViewById(R.id.invite_layout_back_btn).setOnClickListener(this);
		findViewById(R.id.invite_default).setOnClickListener(this);
		findViewById(R.id.invite_sina).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_layout_back_btn:
			finish();
			break;
		case R.id.invite_default:
			startActivity(new Intent(this, InviteDefault.class));
			break;
		case R.id.invite_sina:
			Intent intent = new Intent(this, InviteSina.class);
			intent.putExtra("op", "shareto");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Runs for the back button and for any other finish call, as the counterpart of the add in
		// onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
}

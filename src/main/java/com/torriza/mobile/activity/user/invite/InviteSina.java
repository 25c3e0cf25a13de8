/*
 * Lets the user compose a Weibo status and post it. With op "invite", the text box is prefilled
 * with a greeting to screen_name followed by msg; with op "shareto", status is whatever text the
 * layout already put in the box. That prefill, held in status, drives the cursor placement in the
 * text watcher and the click listener. Commit posts the text on a new thread through
 * WeiboService.update, and wbHandler reports the result on the UI thread, closing the screen on
 * success.
 */
package com.torriza.mobile.activity.user.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.weibo.sina.WeiboService;

public class InviteSina extends Activity {
	private Button btn;
	private Button cancel;
	private EditText et;
	private String screen_name;
	private String status;
	private String id;
	/**
	 * Invite text placed after the greeting line when op is "invite".
	 */
	public static final String msg = "我正在手机上玩微拍客，随时随地分享身边的精彩，赶紧也来加入微拍客吧！"+"\n"+"手机下载地址："+"\n"+"http://www.videoapp.example/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.invite_sina);
		et = (EditText) findViewById(R.id.et_invite_sina);
		btn = (Button) findViewById(R.id.commit_btn);
		cancel = (Button) findViewById(R.id.invite_cancel_btn);
		Intent intent = getIntent();
		String op = intent.getStringExtra("op");
		if (op.equals("invite")) {			
			screen_name = intent.getStringExtra("objects1");			
			id = intent.getStringExtra("id");
			status = "Hi,亲爱的@" + screen_name + "\n"+ msg;
			et.setText(status);
		} else if (op.equals("shareto")) {
			status = et.getText().toString();
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// While the prefill is still whole at the end, places the cursor at the edited
				// length minus the prefill length; for a 50 character status edited to 55
				// characters, the cursor goes to 5. Other edits keep their cursor.
				int ch = (s.length()) - status.length();
				if (s.toString().endsWith(status))
					et.setSelection(ch);
			}
		});
		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the box places the cursor by the same rule as the text watcher.
				int ch = (et.getText().toString().length()) - status.length();
				if (et.getText().toString().endsWith(status))
					et.setSelection(ch);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				// Text longer than 140 characters is refused with a toast; exactly 140 characters
				// is still sent.
				if (content.length() > 140) {
					Toast.makeText(InviteSina.this, "输入请不要超过140个字符",
							Toast.LENGTH_SHORT).show();
				} else {
					updateWeibo(content);
					Toast.makeText(InviteSina.this, "发送中...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void updateWeibo(final String content) {
		// Each press of commit starts a new thread; the text goes to WeiboService.update with its
		// other three arguments set to null.
		new Thread() {
			public void run() {
				String json = WeiboService.update(InviteSina.this,
						content, null, null, null);
					System.out.println("WeiboService.update>>:" + json);
					// Message 0 (success toast and finish) when the post went through, 1 (failure
					// toast, the text kept) when update returned null.
					wbHandler.sendEmptyMessage(json == null ? 1 : 0);
				super.run();
			}
		}.start();
	}
	private Handler wbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(InviteSina.this, "发送成功", Toast.LENGTH_SHORT).show();
				InviteSina.this.finish();
			} else {
				Toast.makeText(InviteSina.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
			}
			// The message has been handled above; the base Handler call is made after the toast.
			super.handleMessage(msg);
			
		}
	};
	
	@Override
	public void finish() {
		// Removes this activity from the ActivityManagerUtils registry before it closes.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
	
}

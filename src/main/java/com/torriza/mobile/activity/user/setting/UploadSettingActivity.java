/*
 * Lets the user choose whether uploads may use any network or only Wi-Fi. The choice is read from
 * the session key "upload_nettype" when the screen opens and written back in onPause, with 1 for
 * all networks and 2 for Wi-Fi only. The back button and the hardware back key both return result
 * code 66 through setResults before the screen closes.
 */
package com.torriza.mobile.activity.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;

/**
 * 设置上传网络活动<br>
 * 设置上传的网络状态为wifi或者为所有<br>
 */
public class UploadSettingActivity extends BasejkActivity {

	private Button back_btn;// 回退按钮
	private RadioGroup group;// radionGroup用于获取radionButton值

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.settings_net);
		group = (RadioGroup) findViewById(R.id.settings_net_group);
		RadioButton btnAll = (RadioButton) group.findViewById(R.id.btn_all);
		RadioButton btnWifi = (RadioButton) group.findViewById(R.id.btn_wifi);
		@SuppressWarnings("static-access")
		int type = (Integer) getSession("upload_nettype", 3);
		switch (type) {
		case 2:// 仅wifi
			btnWifi.setChecked(true);
			break;
		default:
			btnAll.setChecked(true);
			break;
		}
		back_btn = (Button) findViewById(R.id.settings_net_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResults();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving in onPause keeps the choice however the screen is left.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.btn_all:
			setSession("upload_nettype", 1);
			break;
		case R.id.btn_wifi:
			setSession("upload_nettype", 2);
			break;
		default:
			break;

		}
	}

	/**
	 * 设置返回的状态事件
	 */
	public void setResults() {
		Intent intent = new Intent();
		intent.putExtra("result", 0);
		// The caller receives result code 66 with a "result" extra of 0.
		setResult(66, intent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first down event of the back key, so a held key does not repeat the
		// result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			setResults();
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	  @Override  
	  public void finish() {
		  // Removed from the tracked activity list before the framework finishes the activity.
		  ActivityManagerUtils.removeSelf();
		  super.finish();
	  }
}

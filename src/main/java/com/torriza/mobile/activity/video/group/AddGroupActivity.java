/*
 * Creates a follow group from the typed name. A click checks the network, starts AddGroupThread,
 * and shows a progress dialog. The thread calls GroupService.addGroup with the stored account, the
 * trimmed name and the token, stores the result in groupMap, and posts what 0 on success or -1 on
 * an exception. The handler runs on the main thread, dismisses the dialog, and for 0 calls
 * checkData. checkData reads errno, saves any returned token, and toasts the outcome.
 */
package com.torriza.mobile.activity.video.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.GroupService;

import java.util.Map;

public class AddGroupActivity extends Activity {
	/**
	 * Written by the worker thread. It is read on the main thread only after the handler receives
	 * message 0.
	 */
	private Map<String, Object> groupMap;
	private EditText group_name_edit;
	private Button add_ok_btn;
	public ProgressDialog pd;
	/**
	 * Created with the field initializers on the main thread, so handleMessage runs on the UI
	 * thread and may touch the dialog and toasts.
	 */
	private Handler  handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0: // 成功
				// A returned request is not yet a server success; checkData tells success from
				// failure by errno.
				pd.dismiss();
				checkData();
				break;

			// An exception only closes the dialog, with no message to the user.
			case -1: // 失败
				pd.dismiss();
				break;
			}
		}
		
	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group);
		initview();
		addListener();
	}

	private void initview() {
		add_ok_btn = (Button) findViewById(R.id.add_group_ok_btn);
		group_name_edit = (EditText) findViewById(R.id.group_name_edit);
	}

	private void addListener() {
		add_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroup();
			}
		});
	}

	private void addGroup() {
		if(NetUtil.checkNet(this)){
			AddGroupThread thread = new AddGroupThread();
			// The thread starts before pd is assigned. This still works because the handler runs
			// on the main thread, which cannot process the reply until addGroup has returned and
			// pd exists.
			thread.start();
			pd = new ProgressDialog(this);
			pd.setMessage("添加中，请稍候……");
			pd.show();
		}else{
			Toast.makeText(this, "网络不可用，请稍候再发送", Toast.LENGTH_LONG).show();
		}
	}
	
	private void checkData(){
		String errno = (String) groupMap.get("errno");
		// errno is compared as the string "0" here, so any other value, or a missing errno, counts
		// as failure.
		if("0".equals(errno)){
			String token = (String) groupMap.get("token");
			// A token in the reply replaces the stored one. Without one, the stored token is kept.
			if (token != null)
			{
				BaseLoginUtil.saveToken(this, token);
			}
			Toast.makeText(this, "添加分组成功", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, "添加分组失败", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * 添加分组线程
	 */
	private class AddGroupThread extends Thread {

		@Override
		public void run() {
			// 构建消息对象
			Message msg = new Message();
			// The user and token are read on the worker thread each time a group is added.
			User user = BaseLoginUtil.readUser(AddGroupActivity.this);
			String token = BaseLoginUtil.readToken(AddGroupActivity.this);
			try {
				// The name is taken from the Editable and trimmed of surrounding whitespace before
				// it is sent.
				groupMap = GroupService.addGroup(user.userAccount,
						String.valueOf(group_name_edit.getText()).trim(), token);
				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}

/*
 * Collects free-text feedback from the logged-in user and submits it in the background. The send
 * button runs sendData, which rejects blank text and checks the network before anything is sent.
 * It then starts an AsyncTask that calls ModifyService.feedback with the stored user's account and
 * nickname, the text, and the saved token. When the task ends, the progress dialog is dismissed,
 * and checkBackData reads the status code that ModifyService holds from that call. A TextWatcher
 * keeps the remaining-character counter current as the user types.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.json.ModifyService;

public class SettingsFeedbackActivity extends Activity {
	
	private Button cancel_btn;
	private Button send_btn;
	private EditText feedback_content_edit;
	private TextView word_count;
	
	/**
	 * Character budget for the counter. The watcher only warns with a toast once the length
	 * reaches this value and does not trim the text itself.
	 */
	private static final int MAXNUM = 300;

	private User user;
	
    public ProgressDialog pd;//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.settings_feedback);
		
		user = BaseLoginUtil.readUser(this);
		if (user == null) {
			finish();
		} 
		initView();
		addListener();
	}
	
	private void initView(){
		cancel_btn = (Button) findViewById(R.id.feedback_cancel_btn);
		send_btn = (Button) findViewById(R.id.feedback_send_btn);
		feedback_content_edit = (EditText) findViewById(R.id.feedback_content);
		word_count = (TextView)findViewById(R.id.feedback_word_count);
	}
	
	private void addListener(){
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendData();
			}
		});
		
		feedback_content_edit.addTextChangedListener(new MyTextWatcher());
	}

	//将反馈内容发送给后台
	private void sendData() {
		// Trimming makes whitespace-only input count as blank, and surrounding spaces are not
		// sent.
		final String content = feedback_content_edit.getText().toString().trim();//反馈信息
		
		if(StringUtil.isBlank(content)){
			Toast.makeText(this, R.string.feedback_empty_err, Toast.LENGTH_SHORT).show();
		}else if(NetUtil.checkNet(this) == false){
			// 提示用户检查网路
			Toast.makeText(this, R.string.err_network, Toast.LENGTH_LONG).show();
    	}else{
    		//后台执行↓↓↓↓
    		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
    			@Override
    			protected Boolean doInBackground(Void... params) {
    				// Stays true unless the feedback call throws. True only means the request
    				// completed; the server's own verdict is read afterwards through getErrNo.
    				boolean flag = true;
    				//读取本地token
    				String token = BaseLoginUtil.readToken(SettingsFeedbackActivity.this);
    				try {
    					ModifyService.feedback(user.userAccount, user.nickName, content, token);
    				} catch (Exception e) {
    					flag = false;
						e.printStackTrace();
					}
    				return flag;
    			}
    			
    			@Override
    			protected void onPreExecute() {
    				//运行在主线程  
    				pd = new ProgressDialog(SettingsFeedbackActivity.this); 
				    pd.setMessage(getString(R.string.sending)); 
				    pd.show();	
    			}
    			
    			@Override
    			protected void onPostExecute(Boolean result) {
    				// The dialog is dismissed only while it is still showing, before the result is
    				// handled.
    				if(pd.isShowing()){
    					pd.dismiss();
    				}
    				if(result){
    					checkBackData();
    				}else{
    					Toast.makeText(SettingsFeedbackActivity.this, R.string.send_fail, Toast.LENGTH_LONG).show();
    				}
    			}
    		};
    		task.execute();//异步执行	
    	}
	}
	
	//检查后台返回的状态信息
	protected void checkBackData() {
		// Status left by the last ModifyService call. 0 shows success and closes the screen; any
		// other code shows a failure toast and keeps the text so it can be sent again.
		Integer errNo = ModifyService.getErrNo();
		switch (errNo) {
			case 0:
				Toast.makeText(SettingsFeedbackActivity.this,R.string.send_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				Toast.makeText(SettingsFeedbackActivity.this, R.string.send_fail, Toast.LENGTH_LONG).show();
				break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit, including cancel and a successful send, uses the same slide-down transition.
		overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.alpha_action);
	}
	
	private class MyTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check is >= rather than ==, so once 300 characters are reached the toast shows
            // again on every further change.
            if ( s.length() >= MAXNUM) {
                Toast.makeText(SettingsFeedbackActivity.this, R.string.max_word_counts_limit, Toast.LENGTH_SHORT).show();
            }

		}

		@Override
		public void afterTextChanged(Editable s) {
			int number = s.length();
			// Shows how many characters remain, for example 120 typed gives 180. The value goes
			// negative if the text exceeds 300.
			word_count.setText((MAXNUM - number)+"");
		}
	}
	
}

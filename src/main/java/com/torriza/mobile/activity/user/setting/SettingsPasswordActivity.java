/*
 * Lets the logged-in user change their password. The send button runs sendData, which reads the
 * three fields and validates them locally with checkPassEditText. It then hashes the old and new
 * passwords with MD5 and sends both with the saved token in an AsyncTask. checkBackData reads the
 * server status: success clears the session and reopens the login screen, and failure empties the
 * fields. A shared focus listener checks the old password early, when the user moves into either
 * new-password field.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.ModifyService;

public class SettingsPasswordActivity extends Activity {
	
	private Button md_password_cancel_btn;
	private Button send_password_btn;
	private EditText oldPassword_edit;
	private EditText newPassword_edit;
	private EditText confirmPassword_edit;
	
	private User user;
	private MD5 md5;//MD5运算
	private String passwordNew;//新密码
	private String passwordOld;//旧密码
	/**
	 * Passed as the duration argument of the result toasts.
	 */
	private static final int TIME = 3000;

    public ProgressDialog pd;//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_md_password);
		
		user = BaseLoginUtil.readUser(this);
		if (user == null) {
			finish();
		} 
		md5 = MD5.getInstance();
		inintView();
		addListener();
	}
	
	private void inintView(){
		md_password_cancel_btn = (Button) findViewById(R.id.md_password_cancel_btn);
		oldPassword_edit = (EditText)findViewById(R.id.old_password);
		newPassword_edit = (EditText)findViewById(R.id.new_password);
		confirmPassword_edit = (EditText)findViewById(R.id.confirm_password);
		send_password_btn = (Button) findViewById(R.id.send_password_btn);
	}
	
	private void addListener(){
		md_password_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FocusChangeListener focusChangeListener = new FocusChangeListener();
		newPassword_edit.setOnFocusChangeListener(focusChangeListener);
		confirmPassword_edit.setOnFocusChangeListener(focusChangeListener);
		
		send_password_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendData();
			}
		});
		
	}

	//将修改的密码发送给后台
	private void sendData() {
		String oldPas = oldPassword_edit.getText().toString();
		String newPas = newPassword_edit.getText().toString();
		String conPas = confirmPassword_edit.getText().toString();

		if(checkPassEditText(oldPas,newPas,conPas)){
			// Kept in fields because the background task reads them after sendData has returned.
			passwordNew = md5.createMD5(newPas);
			passwordOld = md5.createMD5(oldPas);
			
	    	if (NetUtil.checkNet(this) == false) { // 提示用户检查网络
	     		Toast.makeText(this,R.string.err_network, Toast.LENGTH_LONG).show();
	     		
	    	}else{
	    		//后台执行↓↓↓↓
	    		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
	    			@Override
	    			protected Boolean doInBackground(Void... params) {
	    				boolean flag = true;
	    				//读取本地token
	    				String token = BaseLoginUtil.readToken(SettingsPasswordActivity.this);
	    				try {
	    					// The new hash is passed before the old hash.
	    					ModifyService.modifyPassword(user.userAccount, passwordNew, passwordOld, token);
						} catch (Exception e) {
	    					flag = false;
							e.printStackTrace();
						}
	    				return flag;
	    			}
	    			
	    			@Override
	    			protected void onPreExecute() {
	    				//运行在主线程  
	    				pd = new ProgressDialog(SettingsPasswordActivity.this); 
					    pd.setMessage(getString(R.string.sending)); 
					    pd.show();	
	    			}
	    			
	    			@Override
	    			protected void onPostExecute(Boolean result) {
	    				pd.dismiss();
	    				if(result){
	    					checkBackData();
	    				}else{
	    					Toast.makeText(SettingsPasswordActivity.this, R.string.md_password_fail, TIME).show();
	    					// On failure all fields are emptied and focus returns to the
	    					// old-password field.
	    					clearEdit();
	    				}
	    			}
	    		};
	    		task.execute();//异步执行	
	    	}
		}
	}
	
	//检查后台返回的状态信息
	protected void checkBackData() {
		// 0 means the server accepted the change; any other code is treated as a failure.
		Integer errNo = ModifyService.getErrNo();
		switch (errNo) {
			case 0:
				Toast.makeText(SettingsPasswordActivity.this,R.string.md_password_success, TIME).show();
				reLogin();
				break;
			default:
				Toast.makeText(SettingsPasswordActivity.this, R.string.md_password_fail, TIME).show();
				clearEdit();
				break;
		}
	}
	
	private void reLogin(){
		// Closes every tracked activity and deletes the stored user and token, so the old session
		// cannot be reused. The login screen then receives loginType 1 and the account name to
		// prefill.
		ActivityManagerUtils.removeAll();
		BaseLoginUtil.clearUser(this);
		BaseLoginUtil.clearToken(this);
		
		Intent intent = new Intent(this, LoginNewActivity.class);
		intent.putExtra("loginType", 1);//新密码登陆的类型为标识为1
		intent.putExtra("userAccount", user.userAccount);//传递记住用户名
		startActivity(intent);
		finish();//跳入登陆页面后，退出修改密码页
	}
	
	/**
	 * Rules are checked in order, and the first one that fails shows its message and returns
	 * false. Example: the old password is correct and new and confirm are both "abc12". That input
	 * passes the empty, match, old-password and same-password checks, then fails the length rule
	 * because 5 is less than 6.
	 */
	private boolean checkPassEditText(String oldPas, String newPas, String conPas){
		boolean isOK = false;//默认不符合规则
		
		if("".equals(oldPas)){
			Toast.makeText(this, R.string.old_password_empty_err, Toast.LENGTH_SHORT).show();
		}else if("".equals(newPas)){
			Toast.makeText(this, R.string.new_password_empty_err, Toast.LENGTH_SHORT).show();
		}else if(!newPas.equals(conPas)){
			Toast.makeText(this, R.string.new_password_err, Toast.LENGTH_SHORT).show();
			setFocus(newPassword_edit);
		}else if(!md5.createMD5(oldPas).equals(user.userPassword)){
			Toast.makeText(this, R.string.old_password_err, Toast.LENGTH_SHORT).show();
			setFocus(oldPassword_edit);
		}else if(newPas.equals(oldPas)){
			Toast.makeText(this, R.string.password_same, Toast.LENGTH_SHORT).show();
		}else if(newPas.length() < 6 || newPas.length() > 20){
			Toast.makeText(this, R.string.password_count_err, Toast.LENGTH_SHORT).show();
		}else{
			isOK = true;//新密码符合规则
		}
		return isOK;
	}

	private void clearEdit() {
		oldPassword_edit.setText("");
		newPassword_edit.setText("");
		confirmPassword_edit.setText("");
		setFocus(oldPassword_edit);//edit输入错误，重新让oldPassword获得焦点
	}
	
	/**
	 * Clearing all three fields first ensures only the target field keeps focus. Selecting all its
	 * text lets the next keystrokes replace the wrong entry.
	 */
	private void setFocus(EditText v){
		//清空焦点,全选内容
		oldPassword_edit.clearFocus();
		newPassword_edit.clearFocus();
		confirmPassword_edit.clearFocus();
		v.requestFocus();
		Selection.selectAll(v.getText());//光标全选 
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.alpha_action);
	}
	
	private class FocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The listener is shared by both new-password fields and acts only when one of them
			// gains focus. If the typed old password's hash does not match, focus is sent back to
			// the old-password field before the user fills in the rest.
			if(v.getId() == R.id.new_password || v.getId() == R.id.confirm_password){
				if(hasFocus){
					String oldPass_text = oldPassword_edit.getText().toString();
					if(!md5.createMD5(oldPass_text).equals(user.userPassword)){
						Toast.makeText(SettingsPasswordActivity.this, R.string.old_password_err,
								Toast.LENGTH_SHORT).show();
						setFocus(oldPassword_edit);//edit输入错误，重新让oldPassword获得焦点
					}	
				}
			}
			
		}
		
	}
}

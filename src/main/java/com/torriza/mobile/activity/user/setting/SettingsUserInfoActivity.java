/*
 * Edits the logged-in user's nickname and sex. onCreate loads the stored user, seeds sex from it
 * and fills the form. The radio listener then keeps sex at "0" for male or "1" for female.
 * sendData validates with checkEdit and calls ModifyService.modifyUserBaseInfo in an AsyncTask,
 * keeping the returned portrait URL. On a 0 status, setResults copies the new values into the
 * user, saves it, refreshes MyInfoActivity, and closes both the settings screen and this screen.
 */
package com.torriza.mobile.activity.user.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.ModifyService;

public class SettingsUserInfoActivity extends Activity {
	
	private Button cancel_btn;
	private Button send_btn;
	private EditText nickeName_edit;
	private RadioGroup radioGroup;
	private RadioButton radioButton_male;
	private RadioButton radioButton_female;
	
	private User user;
	/**
	 * Passed as the duration argument of the result toasts.
	 */
	private static final int TIME = 5000;
	
	private String sex;
	private String nickName;
	private String portraitUrl;
	
    public ProgressDialog pd;//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_md_userinfo);
		
		user = BaseLoginUtil.readUser(this);
		if (user == null) {
			finish();
			return;
		}
		// Seeding from the stored user means an untouched radio group compares equal in
		// checkEdit's no-change test.
		sex = user.sex;
		inintView();
		setData();
		addListener();
	}
	
	private void inintView(){
		cancel_btn = (Button) findViewById(R.id.md_userinfo_cancel_btn);
		nickeName_edit = (EditText)findViewById(R.id.nickname_edit);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup_sex);
		radioButton_male = (RadioButton) findViewById(R.id.sex_male);
		radioButton_female = (RadioButton) findViewById(R.id.sex_female);
		send_btn = (Button) findViewById(R.id.send_userinfo_btn);
	}
	
	private void setData(){
		nickeName_edit.setText(user.nickName);
		// Places the cursor after the existing nickname so typing appends to it.
		nickeName_edit.setSelection(user.nickName.length());//光标放在原始字符后面
		// "1" checks female and "0" checks male. Any other value leaves both unchecked, and
		// checkEdit then refuses to send until one is chosen.
		if("1".equals(user.sex)){
			radioButton_female.setChecked(true);//女
		}else if("0".equals(user.sex)){
			radioButton_male.setChecked(true);
		}
	}
	
	private void addListener(){
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
	                case R.id.sex_male:
	                	sex = "0";
	                	break;
	                case R.id.sex_female:
	                	sex = "1";
	                	break;

		            default:
		         	   break;
				}
                System.out.println(">>> sex=" + sex);
			}
		  });	
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendData();
			}
		});
	}

	//将更新后的nickname,sex发送给后台
	private void sendData() {
		nickName = nickeName_edit.getText().toString();
		if(checkEdit()){
	    	if (NetUtil.checkNet(this) == false) { // 提示用户检查网络
	     		Toast.makeText(this, R.string.err_network, Toast.LENGTH_LONG)
				.show();
	    	}else{
	    		//后台执行↓↓↓↓
	    		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
	    			@Override
	    			protected Boolean doInBackground(Void... params) {
	    				boolean flag = true;
	    				//读取本地token
	    				String token = BaseLoginUtil.readToken(SettingsUserInfoActivity.this);
	    				try {
	    		    		// The returned value is kept in portraitUrl and used only in
	    		    		// setResults after a 0 status.
	    		    		portraitUrl = ModifyService.modifyUserBaseInfo(user.userAccount, sex, nickName, "0", token);
						} catch (Exception e) {
	    					flag = false;
							e.printStackTrace();
						}
	    				return flag;
	    			}
	    			
	    			@Override
	    			protected void onPreExecute() {
	    				//运行在主线程  
	    				pd = new ProgressDialog(SettingsUserInfoActivity.this); 
					    pd.setMessage(getString(R.string.sending)); 
					    pd.show();	
	    			}
	    			
	    			@Override
	    			protected void onPostExecute(Boolean result) {
	    				pd.dismiss();
	    				if(result){
	    					checkBackData();
	    				}else{
	    					Toast.makeText(SettingsUserInfoActivity.this, R.string.md_userinfo_fail, TIME).show();
	    				}
	    			}
	    		};
	    		task.execute();//异步执行	
	    	}
		}
	}
	
	//检查后台返回的状态信息
	protected void checkBackData() {
		Integer errNo = ModifyService.getErrNo();
		// 0 applies the new values locally; any other code leaves the local user unchanged.
		switch (errNo) {
			case 0:
				Toast.makeText(SettingsUserInfoActivity.this,R.string.md_userinfo_success, TIME).show();
				setResults();
				break;
			default:
				Toast.makeText(SettingsUserInfoActivity.this, R.string.md_userinfo_fail, TIME).show();
				break;
		}
	}
	
	private void setResults(){
		MyInfoActivity infoActivity = ActivityManagerUtils.getMyInfoActivity();
		
		// The user object and its saved copy are updated only when MyInfoActivity is found in the
		// tracked activities.
		if(infoActivity != null){
			
			// A null or empty URL from the server keeps the existing portrait URL.
			if(portraitUrl != null && !"".equals(portraitUrl)){
				user.portraitUrl = portraitUrl;
			}
			
			if(nickName != null && !nickName.equals(user.nickName)){
				user.nickName = nickName;
			}
			user.sex = sex;
			BaseLoginUtil.saveUser(this, user);//更新缓存
			infoActivity.updateUser(user);//更新MyInfoActivity的布局
		}
		//结束设置页
		SettingsActivity settingsActivity = ActivityManagerUtils.getSettingsActivity();
		// The settings screen is closed as well as this one.
		settingsActivity.finish();
		finish();//结束自己
	}
	
	/**
	 * Checks run in order and the first failing one shows its message. Example: the nickname is
	 * left as is and the same sex is still checked, so both equal the stored user and the
	 * no-modification message is shown.
	 */
	private boolean checkEdit(){
		boolean isOK = false;
		if("".equals(nickName)){
			 Toast.makeText(this, R.string.nickname_empty_err, Toast.LENGTH_SHORT).show();
		}else if(!radioButton_female.isChecked() && ! radioButton_male.isChecked()){
			Toast.makeText(this, R.string.sex_seclect, Toast.LENGTH_LONG).show();
		}else if(sex.equals(user.sex)&& nickName.equals(user.nickName)){
			Toast.makeText(this, R.string.no_modify_err, Toast.LENGTH_SHORT).show();
		}else{
			isOK = true;
		}
		return isOK;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.alpha_action);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}

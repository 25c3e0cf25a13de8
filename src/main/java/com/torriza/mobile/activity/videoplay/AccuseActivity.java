/*
 * Lets the user report the video named by the "videoId" intent extra, choosing one or more reason
 * checkboxes and adding optional text. The checkbox listener keeps checkedList in step with the
 * boxes: checking the "other" box clears the other three, and checking any of those clears
 * "other". Confirm checks the network, a non-empty selection and login, then starts
 * delateVideoThread, which sends the reasons as a comma-joined string through
 * FavoriteVideoService.delateVideo. The thread posts a Message to the handler, which dismisses the
 * progress dialog and, on success, reads errno from the result map in checkData.
 */
package com.torriza.mobile.activity.videoplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.jkutils.Log;
import com.torriza.mobile.utils.json.FavoriteVideoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccuseActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private static final String TAG = Log.makeTag(AccuseActivity.class);
	
	private CheckBox checkbox_ad, checkbox_other,checkbox_reaction,checkbox_pornography;

	private Button mConfirmButton,back_btn;

	private EditText explain_edit;

	/**
	 * Written by the worker thread and read by checkData only after the handler receives what 0.
	 */
	private Map<String, Object> delateVideoMap;
	
	private String videoId;
	
	public ProgressDialog pd;
	
	/**
	 * Holds the reason codes of the checked boxes in the order they were checked; toTypeString
	 * turns it into the request string.
	 */
	List<String> checkedList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accuse);
		videoId = getIntent().getStringExtra("videoId");
		
		initView();
		addListener();
	}

	private void initView() {
		this.checkbox_ad = (CheckBox) findViewById(R.id.checkbox_ad);
		this.mConfirmButton = (Button) findViewById(R.id.accuse_ok_btn);
		this.explain_edit = (EditText) findViewById(R.id.accuse_explain);
		this.checkbox_other = (CheckBox) findViewById(R.id.checkbox_other);
		this.checkbox_reaction = (CheckBox) findViewById(R.id.checkbox_reaction);
		this.checkbox_pornography = (CheckBox) findViewById(R.id.checkbox_pornography);
		this.back_btn = (Button) findViewById(R.id.back_btn);
	}

	private void addListener() {
		this.mConfirmButton.setOnClickListener(this);
		this.checkbox_ad.setOnCheckedChangeListener(this);
		this.checkbox_other.setOnCheckedChangeListener(this);
		this.checkbox_reaction.setOnCheckedChangeListener(this);
		this.checkbox_pornography.setOnCheckedChangeListener(this);
		this.back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void delateVideo(){
		if (NetUtil.checkNet(this)) {
			// An empty list stops here, so toTypeString never receives "[]".
			if(checkedList == null||checkedList.isEmpty()){
				Toast.makeText(this, R.string.select_accuse_type, Toast.LENGTH_SHORT).show();
				return ;
			}
			if(BaseLoginUtil.checkLogin(this)){
				new delateVideoThread().start();
				// The thread is started before the dialog is created; its reply is handled on the
				// main thread, so the dialog exists by the time the handler dismisses it.
				pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.sending));
				pd.show();
			}else{
				toLoginActivity();
			}
			
		}else{
			Toast.makeText(this,R.string.err_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void toLoginActivity(){
		Intent intent = new Intent(this,LoginNewActivity.class);
		startActivityForResult(intent, 55);
	}
	
	private class delateVideoThread extends Thread {
		public void run() {
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(AccuseActivity.this);
			String token = BaseLoginUtil.readToken(AccuseActivity.this);
			try {
					delateVideoMap = FavoriteVideoService.delateVideo(user.userAccount, videoId,
								toTypeString(),
								explain_edit.getText()+"", token);
				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accuse_ok_btn:
			delateVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_ad:
			if (isChecked) {
				checkedList.add("3");
				// Unchecking "other" fires this listener again with isChecked false, which removes
				// its code. Example: the list is [1]; checking ad gives [1, 3], then the nested
				// callback leaves [3].
				checkbox_other.setChecked(false);
			} else {
				checkedList.remove("3");
			}
			break;
		case R.id.checkbox_other:
			if (isChecked) {
				checkedList.add("1");
				// Each box that was checked and is cleared here removes its own code through the
				// nested callback, so only "1" remains. Boxes that were already unchecked do not
				// fire, so nothing is removed twice.
				checkbox_pornography.setChecked(false);
				checkbox_ad.setChecked(false);
				checkbox_reaction.setChecked(false);
			} else {
				checkedList.remove("1");
			}
			break;
		case R.id.checkbox_reaction:
			if (isChecked) {
				checkedList.add("4");
				checkbox_other.setChecked(false);
			} else {
				checkedList.remove("4");
			}
			break;
		case R.id.checkbox_pornography:
			if (isChecked) {
				checkedList.add("2");
				checkbox_other.setChecked(false);
			} else {
				checkedList.remove("2");
			}
			break;
		default:
			break;
		}
		Log.i("i", "list:>>>:"+checkedList.toString()+"");
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch the dialog
	 * and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				pd.dismiss();
				break;
			case 0:
				pd.dismiss();
				checkData();
				break;
			}
		};
	};
	
	private void checkData() {
		// An errno outside these three cases shows nothing and leaves the screen open.
		switch ((Integer) delateVideoMap.get("errno")) {
		case 0:
			String token = (String) delateVideoMap.get("token");
			// A non-empty token returned by the server replaces the stored one before the screen
			// closes.
			if (token != null && !"".equals(token)) {
				BaseLoginUtil.saveToken(this, token);
			}
			Toast.makeText(this, R.string.accuse_success, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case -23:
			Toast.makeText(this, R.string.accused, Toast.LENGTH_SHORT).show();
			break;
		case -24:
			Toast.makeText(this, R.string.accused_auditing, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Turns the list's toString form into a bare comma list. Example: [3, 4] becomes "[3, 4]", the
	 * brackets are cut to "3, 4", and removing spaces gives "3,4".
	 */
	private String toTypeString(){
		String type = checkedList.toString();
		type = type.substring(1,type.length()-1);
		type = type.replaceAll(" ","");
		return type;
	}
	
}

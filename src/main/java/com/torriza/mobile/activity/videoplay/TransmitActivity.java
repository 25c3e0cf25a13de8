/*
 * Reposts a video to a Sina Weibo account and, when the check box is ticked, also posts the typed
 * text as a comment on the video. onCreate reads a serialized VideoList from the intent and builds
 * a suffix from a string resource plus the formatted video URL. The user edits the text, inserts
 * emoticons from a grid and adds @-mentions of friends picked in FriendsActivity. SendThread does
 * the network calls off the main thread and reports back through the handler: msg.what carries the
 * Weibo result and msg.arg1 carries the comment result. On success, the video play screen's
 * adapter is reinitialised and this screen finishes.
 */
package com.torriza.mobile.activity.videoplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ImageAdapter;
import com.torriza.mobile.dbmanager.FollowPeopleDBService;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FaceFileUtil;
import com.torriza.mobile.utils.FormatUtil;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.weibo.sina.WeiboService;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransmitActivity extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	/**
	 * Set in onCreate from a string resource. It ends both the Weibo text (through other) and the
	 * comment text.
	 */
	private static String WENAN;
	private VideoList video;
	private ImageView faces_btn;
	private ImageView friends_btn;
	private TextView video_uploader;
	private Button send_btn;
	private Button mCancelButton;
	private CheckBox review_check;
	private EditText transmit_content_edit;
	private TextView word_count;
	private GridView faces_gv;
	/**
	 * One limit shared by the live counter and the send check.
	 */
	private static int maxNum = 140;
	/**
	 * Follows the check box. The worker thread reads it to decide whether to comment, and the
	 * handler reads it to decide whether comment() or the Weibo result closes the screen.
	 */
	private boolean isComm = false;
	/**
	 * Holds one {"UserAccount": followAccount} object per friend picked, and is sent as a JSON
	 * string with the comment. Picking the same friend twice adds two entries.
	 */
	private JSONArray userAccountList = new JSONArray();
	FollowPeopleDBService dbService;
	/**
	 * Written by SendThread before it sends its message. comment() reads it only when arg1 is 0.
	 */
	private Map<String,Object> comMap;
	private FaceFileUtil fileUtil;
	private List<Map<String,String>> images;
	/**
	 * Holds WENAN, a newline and the formatted video URL. It is appended after two spaces to the
	 * user's text when posting to Weibo.
	 */
	String other = "";
	public ProgressDialog pd;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transmit);
		ActivityManagerUtils.add(this);
		Intent intent = getIntent();
		video = (VideoList)intent.getExtras().getSerializable("video");
		// Without a video, the rest of onCreate, which reads its fields, must not run.
		if(video == null){
			finish();//异常
			return;
		}
		dbService = new FollowPeopleDBService(this);
		WENAN = getString(R.string.wpk_content);
		// WENAN has to be assigned first because other is built from it.
		other = WENAN + "\n" + FormatUtil.resetVideoUrl(video.videoUrl);
		Log.i("i", "other>>:"+other);
		// The views must be found before setData and bindEmotionView use them.
		initView();
		setData();
		bindEmotionView();
	}
	
	private void initView() {
		send_btn = (Button)findViewById(R.id.transmit_send_btn);
		mCancelButton = (Button)findViewById(R.id.cancel_btn);
		transmit_content_edit = (EditText)findViewById(R.id.transmit_content);
		friends_btn = (ImageView)findViewById(R.id.transmit_friends_btn);
		faces_btn = (ImageView)findViewById(R.id.transmit_faces_btn);
		word_count = (TextView)findViewById(R.id.transmit_word_count);
		video_uploader = (TextView)findViewById(R.id.video_uploader);
		review_check = (CheckBox)findViewById(R.id.transmit_weibo_check);
		review_check.setChecked(false);
		review_check.setOnCheckedChangeListener(this);
		transmit_content_edit.addTextChangedListener(new MyTextWatcher());
		faces_gv = (GridView)findViewById(R.id.faces_list);
		friends_btn.setOnClickListener(this);
		faces_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		transmit_content_edit.setOnClickListener(this);
	}
	
	private void setData(){
		String nickName = video.nickName;
		// A null, empty or literal "null" nickname shows a fixed placeholder instead.
		if(video.nickName==null || "".equals(video.nickName) || "null".equals(video.nickName)){
			nickName = "未知";
		}
		video_uploader.setText(nickName);
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			isComm = true;
		}else{
			isComm = false;
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
			case R.id.cancel_btn:
				finish();
				break;
			case R.id.transmit_send_btn:
				sendTransmit();
				break;
			case R.id.transmit_friends_btn:
				startActivityForResult(new Intent(this,FriendsActivity.class),50);
				break;
			case R.id.transmit_faces_btn:
				// Showing the grid calls setInputMethod(1), which hides the keyboard. Hiding the
				// grid calls setInputMethod(0), which toggles the keyboard.
				if(faces_gv.getVisibility() == View.VISIBLE){
					faces_gv.setVisibility(View.GONE);
					setInputMethod(0);
				}else{
					faces_gv.setVisibility(View.VISIBLE);
					setInputMethod(1);
				}
				
				break;
			case R.id.transmit_content:
				if(faces_gv.getVisibility() == View.VISIBLE){
					faces_gv.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	public void sendTransmit(){
		// Only a stored user whose authType is "1" can send. Anyone else gets an error toast and
		// no thread is started.
		if(!"1".equals(BaseLoginUtil.readUser(this).authType)){
			Toast.makeText(this, R.string.not_sina_weibo_err, Toast.LENGTH_LONG).show();
		}else{
			if(NetUtil.checkNet(this)){
				// Every case the handler acts on dismisses this progress dialog.
				new SendThread().start();
				pd = new ProgressDialog(this);
		        pd.setMessage(getString(R.string.sending));
		        pd.show();
			}else{
				Toast.makeText(this, R.string.err_network, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * Created as a field, so it runs on the main thread. With the check box on and Weibo
	 * succeeding, what is 0, setResults is skipped and comment(msg) decides from arg1.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case -1:
					pd.dismiss();
					Toast.makeText(TransmitActivity.this, R.string.update_sina_weibo_err, Toast.LENGTH_LONG).show();
					break;
				case 0:
					pd.dismiss();
					Toast.makeText(TransmitActivity.this, R.string.transmit_success, Toast.LENGTH_LONG).show();
					if(!isComm){
						setResults();
					}
					break;
				case -2:
					pd.dismiss();
					Toast.makeText(TransmitActivity.this, R.string.over_max_word_counts, Toast.LENGTH_LONG).show();
				default:
					break;
			}
			// no comment was sent when the text was too long
			if(isComm && msg.what != -2){
				comment(msg);
			}
		}
	};
	
	private class SendThread extends Thread{
		public void run() {
			// One Message carries both results: what is 0 or -1 for Weibo, and arg1 is 0 if the
			// comment call returned or -1 if it threw.
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(TransmitActivity.this);
			String token = BaseLoginUtil.readToken(TransmitActivity.this);
			String content = transmit_content_edit.getText().toString().trim();
			// The maxNum limit, but checked on the trimmed text; with 140 or more characters
			// nothing is sent and the handler receives -2.
			if(content.length()>=maxNum){
				msg.what = -2;
				handler.sendMessage(msg);
			}else{
				Log.i("i", "content>>:"+content);
				// Path of the first-frame image to attach, built from the external storage
				// directory and three string resources.
				String file = ImageUtil.getExtStorageDirectory().toString() + "/" + "/"
						+ getString(R.string.file_path) + "/"
						+ getString(R.string.image_data) + "/"
						+ getString(R.string.first_frame) ;
				// For the text "hi", the post is "hi  " + WENAN + "\n" + URL, located at the
				// video's latitude and longitude.
				String json = WeiboService.update(TransmitActivity.this, content+"  "+other, file, video.latitude, video.longitude);
				Log.i("i", "latitude>>:"+video.latitude+"   longitude>>>:"+video.longitude);
				// A null or empty response counts as a failure.
				if(json!=null&&!"".equals(json)){
					msg.what = 0;
					
				}else{
					msg.what = -1;
				}
				if(isComm){
					try {
						// The comment uses the trimmed text plus WENAN, without the URL, and sends
						// the mentioned accounts as a JSON array string.
						comMap = CommentService.commentVideo(user.userAccount, user.nickName, video.videoId, content + WENAN, userAccountList.toString(), token);
						msg.arg1 = 0;
					} catch (Exception e) {
						msg.arg1 = -1;
					}
				}
				handler.sendMessage(msg);
			}
		};
	}
	
	protected void onStart() {
		super.onStart();
		// Calls setInputMethod(0) only when the emoticon grid is not showing.
		if(faces_gv.getVisibility() != View.VISIBLE){
			setInputMethod(0);
		}
	}
	
	private void comment(Message msg){
		int errNo;
		switch(msg.arg1){
		case -1:
			Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_LONG).show();
			break;
		case 0:
			// errno is unboxed as an Integer. On 0, the token in the response replaces the stored
			// one before the screen closes.
			errNo = (Integer)comMap.get("errno");
			if(errNo == 0){
				BaseLoginUtil.saveToken(this, comMap.get("token").toString());
				setResults();
			}else{
				Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	private void setResults(){
		// Refreshes the list on the video play screen that ActivityManagerUtils tracks, then
		// closes this one.
		ActivityManagerUtils.getVideoPlayActivity().reinitAdapter();
		finish();
	}
	
	public void finish() {
		// Every exit, including cancel and a missing video, passes through here. It removes this
		// screen from ActivityManagerUtils and plays the slide and alpha animations.
		ActivityManagerUtils.removeSelf();
		super.finish();
		overridePendingTransition(R.anim.slide_top_to_bottom,
				R.anim.alpha_action);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 50 is the request code used to start FriendsActivity. Only result code 80 with a
		// non-null "result" is handled.
		if(requestCode == 50 && resultCode == 80){
			PeopleList people = data.getParcelableExtra("result");
			if(people!=null){
				setFriend(people);
				saveFriend(people);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setFriend(PeopleList people){
		String review = " @"+people.nickName;
		String content = transmit_content_edit.getText().toString();
		transmit_content_edit.setText(fileUtil.strToImage(content+review,this));
		transmit_content_edit.setSelection(content.length()+review.length());
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserAccount", people.followAccount);
			userAccountList.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void saveFriend(PeopleList people){
		dbService.save(people);
	}
	public void bindEmotionView(){
		// setFriend uses fileUtil too, so this must run in onCreate before any friend result
		// arrives.
		fileUtil = FaceFileUtil.getInstance(this);
		images = fileUtil.getImages();
		ImageAdapter adapter = new ImageAdapter(this,images);
		faces_gv.setAdapter(adapter);
		faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Map<String,String> map = images.get(position);
				SpannableString ss = fileUtil.strToImage(map.get("name"),TransmitActivity.this);
				// Inserts at the current cursor with no length check. The watcher then updates the
				// counter.
				int cursor = transmit_content_edit.getSelectionStart();
				transmit_content_edit.getText().insert(cursor, ss);
			}
		});
	}
	
	
	private void setInputMethod(int showOrHidden){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		// 0 calls toggleSoftInput with HIDE_NOT_ALWAYS. Any other value hides the keyboard from
		// the edit field's window.
		if(showOrHidden == 0){
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		}else{
			imm.hideSoftInputFromWindow(transmit_content_edit.getWindowToken(), 0); 
		}
	}
	
	private class MyTextWatcher implements TextWatcher{
		public void afterTextChanged(Editable s) {
			int length = s.length();
			// Shows the remaining characters and can go negative: 150 characters shows -10.
			word_count.setText(String.valueOf(maxNum-length));
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Warns on each change at or over 140 characters but does not cut the text. This
			// counts untrimmed length, while the send check counts trimmed length.
			if(s.length()>=maxNum){
				Toast.makeText(TransmitActivity.this, R.string.over_max_word_counts, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

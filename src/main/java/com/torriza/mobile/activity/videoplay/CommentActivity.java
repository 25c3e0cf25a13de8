/*
 * Composes a comment on a video or, when the "reviewFlag" extra is 1, a reply to a given comment;
 * both objects come from the intent extras. While typing, a watcher updates a remaining-character
 * counter. The friend picker appends "@nickname" to the text and adds the friend's account to a
 * JSON array of mentions. The emoji grid inserts image spans at the cursor. Send checks for
 * non-empty text and a network, then SendCommentThread calls CommentService, optionally posts to
 * Weibo, and messages the handler. The handler dismisses the dialog, interprets errno and reports
 * a Weibo failure carried in arg1. onCreate registers the activity with ActivityManagerUtils, and
 * the overridden finish unregisters it.
 */
package com.torriza.mobile.activity.videoplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ImageAdapter;
import com.torriza.mobile.dbmanager.FollowPeopleDBService;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FaceFileUtil;
import com.torriza.mobile.utils.FormatUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.weibo.sina.WeiboService;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public class CommentActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * Used only for the counter and the warning toast. The counter shows maxNum minus the length,
	 * so 150 characters would display "-10".
	 */
	private static int maxNum = 140;

	private EditText comment_content_edit;

	private Button send_btn,mCancelButton;

	private CheckBox toweibo_check;

	private TextView word_count;
	
	private ImageView friends_btn, faces_btn;

	private GridView faces_gv;
	
	private List<Map<String, String>> images;
	
	private Map<String,Object> comMap;
	
	
	
	/**
	 * Becomes true only when the checkbox is checked by a user whose authType is "1". The worker
	 * thread reads it to decide whether to post to Weibo.
	 */
	public boolean toWeibo = false;
	
	private VideoList video;
	
	private CommentList comment;
	
	FollowPeopleDBService dbService;
	
	private TextView comment_title;
	
	/**
	 * 0 comments on the video and 1 replies to comment; the worker calls neither service for any
	 * other value.
	 */
	private int reviewFlag = 0;
	
	private JSONArray userAccountList = new JSONArray();
	
	private String nickName = "";
		
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		ActivityManagerUtils.add(this);
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the extra is absent, so a missing flag means a plain video
		// comment.
		this.reviewFlag = bundle.getInt("reviewFlag");
		this.video = (VideoList)bundle.getSerializable("video");
		this.comment = (CommentList)bundle.getSerializable("comment");
		dbService = new FollowPeopleDBService(this);
		initView();
		bindEmotionView();
	}
	
	private void initView() {
		this.comment_title = (TextView)findViewById(R.id.comment_title);
		this.send_btn = (Button) findViewById(R.id.review_send_btn);
		this.mCancelButton = (Button) findViewById(R.id.cancel_btn);
		this.comment_content_edit = (EditText) findViewById(R.id.comment_content);
		this.friends_btn = (ImageView)findViewById(R.id.comment_friends_btn);
		this.faces_btn = (ImageView)findViewById(R.id.comment_faces_btn);
		this.word_count = (TextView)findViewById(R.id.comment_max_word_count);
		this.faces_gv = (GridView)findViewById(R.id.face_gridview);
		this.toweibo_check = (CheckBox) findViewById(R.id.comment_weibo_check);
		// This is set before the listener is attached, so it triggers no callback.
		this.toweibo_check.setChecked(false);
		this.toweibo_check.setOnCheckedChangeListener(this);
		this.comment_content_edit.addTextChangedListener(new MyTextWatcher());
		if(reviewFlag == 1){
		nickName = comment.nickName;
		// A missing, empty or literal "null" nickname falls back to a placeholder, so the hint and
		// the Weibo text never show "null".
		if (nickName == null || "".equals(nickName) || "null".equals(nickName)) {
			nickName = "未知";
		}
		this.comment_content_edit.setHint("回复@" + nickName);
		this.comment_title.setText(R.string.comment_reply);
		}else{
			this.comment_title.setText(R.string.comment_report);
		}
		this.send_btn.setOnClickListener(this);
		this.mCancelButton.setOnClickListener(this);
		this.friends_btn.setOnClickListener(this);
		this.faces_btn.setOnClickListener(this);
		this.comment_content_edit.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			String authType = BaseLoginUtil.readUser(this).authType;
			if("1".equals(authType)){
				toWeibo = true;
			}else{
				Toast.makeText(this, R.string.not_sina_weibo_err, Toast.LENGTH_LONG).show();
				// Unchecking here re-enters this listener with isChecked false, which leaves
				// toWeibo false.
				this.toweibo_check.setChecked(false);
			}
		} else {
			toWeibo = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.review_send_btn:
			sendComment();
			break;
		case R.id.comment_content:
			// Tapping the text field hides the emoji grid so that it does not sit with the
			// keyboard.
			if (faces_gv.getVisibility() == View.VISIBLE) {
				faces_gv.setVisibility(View.GONE);
			}
			break;
		case R.id.comment_friends_btn:
			Intent intent = new Intent(this,FriendsActivity.class);
			intent.putExtra("flag", 0);
			// The result is matched in onActivityResult by request code 22 and result code 80.
			startActivityForResult(intent, 22);
			break;
		case R.id.comment_faces_btn:
			// Toggles between the emoji grid and the keyboard, so only one of them is showing.
			if (faces_gv.getVisibility() == View.VISIBLE) {
				faces_gv.setVisibility(View.GONE);
				setInputMethod(0);
			} else {
				setInputMethod(1);
				faces_gv.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	
	private void sendComment() {
			// Trimming makes whitespace-only input count as empty.
			String commentContent = this.comment_content_edit.getText().toString().trim();
		
			if(commentContent!=null&&!"".equals(commentContent)){
				if (NetUtil.checkNet(this)) {
					new SendCommentThread().start();
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.sending));
					pd.show();
				}else{
					Toast.makeText(this,R.string.err_network, Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(this,R.string.content_empty_err, Toast.LENGTH_LONG).show();
			}
		
	}
	
	private class SendCommentThread extends Thread {
		public void run() {
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(CommentActivity.this);
			String token = BaseLoginUtil.readToken(CommentActivity.this);
			Log.i("i", ">>>>:"+user.userAccount);
			
			// The text is read again and trimmed here, so what is sent is the field's content when
			// the thread runs.
			String commentContent = comment_content_edit.getText().toString().trim();
	 
			try {
				if(reviewFlag == 0){//to评论视频
					comMap = CommentService.commentVideo(user.userAccount, user.nickName, video.videoId,
							commentContent,
							userAccountList.toString(),token);
				}else if(reviewFlag == 1){//to回复
					comMap = CommentService.replayComment(user.userAccount, user.nickName,comment.userAccount,
							userAccountList.toString(),video.videoId,
							commentContent, comment.commentTime, token);
				}
				msg.what = 0;	
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// This runs after the try block, so the Weibo post is attempted even when the comment
			// request threw. Example: replying to nickname N with "hi" posts the reply prefix,
			// "@N", "hi", then the video URL from FormatUtil.resetVideoUrl.
			if (toWeibo) {
				String content = null;
				if (reviewFlag == 1) {
					content = "回复@" + nickName + commentContent;
				} else {//评论
					content = commentContent;
				}
				if (video != null) {
					content += FormatUtil.resetVideoUrl(video.videoUrl);
				}
				String weibo = WeiboService.update(CommentActivity.this,content,null,"","");
				Log.i("i", "WeiboService.update>>:"+weibo);
				// A null or empty response sets arg1 to -1. The handler checks this independently
				// of what, so a failure toast can follow either outcome.
				if (weibo == null || "".equals(weibo)) {
					msg.arg1 = -1;
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// When the emoji grid is hidden, the keyboard is toggled on each start. When the grid is
		// showing, it is left alone.
		if (faces_gv.getVisibility() != View.VISIBLE) {
			setInputMethod(0);
		} 
	}
	
	/**
	 * 0 切换（显示）软键盘，1 隐藏软键盘
	 * @param inputMethod
	 */
	private void setInputMethod(int inputMethod) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethod == 0) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(comment_content_edit.getWindowToken(), 0);
		}
	}
			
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
			if (msg.arg1 == -1) {
				Toast.makeText(CommentActivity.this, R.string.update_sina_weibo_err, Toast.LENGTH_LONG).show();
			}
		};
	};
	
	private void checkData(){
		// 0 shows success and closes. -31 opens login. -45 shows replay_self_err. -1 and -34 show
		// nothing. Any other value shows the failure message.
		int errno = (Integer)comMap.get("errno");
		switch (errno) {
		case -45:
			Toast.makeText(this, R.string.replay_self_err, Toast.LENGTH_SHORT).show();
			break;
		case -1:
			break;
		case 0:
			if(errno == 0){
				Toast.makeText(this, R.string.comment_success, Toast.LENGTH_LONG).show();
				setResults();
			}else{
				Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_LONG).show();
			}
			break;
		case -31:
			toLoginActivity();
			break;
		case -34:
			break;
		default:
			Toast.makeText(getApplicationContext(), R.string.comment_fail, Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	private void toLoginActivity(){
		Intent intent = new Intent(this,LoginNewActivity.class);
		startActivityForResult(intent, 55);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a picker result with code 80 and a non-null person adds a mention and stores the
		// friend.
		if(requestCode == 22 && resultCode == 80) {			
			PeopleList people = data.getParcelableExtra("result");
			if(people != null) {
				setFriend(people);
				saveFriend(people);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setResults(){
		// Asks the video play activity held by ActivityManagerUtils to rebuild its adapter before
		// this screen closes.
		ActivityManagerUtils.getVideoPlayActivity().reinitAdapter();
		finish();
	}
	
	public void finish() {
		// Every exit path, including cancel and success, comes through here, so the registration
		// made in onCreate is always undone before the slide-down animation.
		ActivityManagerUtils.removeSelf();
		super.finish();
		this.overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.alpha_action);
	}
	
	private class MyTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every change while the length is at least 140, so the warning repeats for
			// each further keystroke.
			if(s.length() >= maxNum) {
				Toast.makeText(CommentActivity.this, R.string.over_max_word_counts, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			int count = s.length();
			word_count.setText((maxNum-count)+"");
		}
		
	}
	
	/**
	 * 设置@的朋友
	 * @param people
	 */
	private void setFriend(PeopleList people) {
		String text = this.comment_content_edit.getText().toString();
		// The full text is built separately only to place the cursor at its end. Example: "hi"
		// plus " @N" gives length 5.
		text += " @"+people.nickName;
		this.comment_content_edit.append(" @"+people.nickName);
		this.comment_content_edit.setSelection(text.length());
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserAccount", people.followAccount);
			userAccountList.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存用户关注的朋友
	 * @param people
	 */
	private void saveFriend(PeopleList people) {
		// The database is closed after each save, so each pick opens it through the service again.
		dbService.save(people);
		dbService.closeDB();
	}
	
	/**
	 * 显示表情键盘
	 */
	public void bindEmotionView(){
		final FaceFileUtil fileUtil = FaceFileUtil.getInstance(this);
		images = fileUtil.getImages();
		ImageAdapter adapter = new ImageAdapter(this,images);
		faces_gv.setAdapter(adapter);
		faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Map<String, String> map = images.get(position);
				SpannableString ss = fileUtil.strToImage(map.get("name"),CommentActivity.this);
				// The span replaces nothing; it is inserted at the selection start, so a chosen
				// emoji lands at the cursor rather than at the end.
				int cursor = comment_content_edit.getSelectionStart();
				//光标设置在指定位置
				comment_content_edit.getText().insert(cursor, ss);
			}
		});
	}


}

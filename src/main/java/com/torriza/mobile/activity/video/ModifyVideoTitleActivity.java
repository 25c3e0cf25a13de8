/*
 * Lets the user edit a video's description, prefilled from the "video" intent extra, and submit
 * it. A text watcher warns when the text reaches the length limit, and the send button rejects
 * text longer than maxNum. Otherwise a background task writes the new text into the video object
 * and calls ModifyService.modifyVideoTitle with the stored account and token. On success the
 * screen closes and asks MyInfoActivity to refresh its tab.
 */
package com.torriza.mobile.activity.video;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.jkutils.Log;
import com.torriza.mobile.utils.json.ModifyService;

public class ModifyVideoTitleActivity extends Activity implements View.OnClickListener
{
	public static final String TAG = Log
			.makeTag(ModifyVideoTitleActivity.class);
	private Button mBack;
	private Button mSend;
	private EditText mEditText;
	private VideoList mVideo = null;
	private String mToken = null;
	/**
	 * Length limit in characters. Send rejects only lengths above 14, so exactly 14 is accepted.
	 */
	private final int maxNum = 14;
	private Context mContext;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_video_title_layout);
		// The extra may be absent from the extras. initView prefills the text only when mVideo is
		// non-null.
		mVideo = (VideoList) getIntent().getExtras().getSerializable("video");
		mContext = ModifyVideoTitleActivity.this;
		initView();
	}

	private void initView()
	{
		mBack = (Button) findViewById(R.id.back_btn);
		mSend = (Button) findViewById(R.id.send_btn);
		mEditText = (EditText) findViewById(R.id.title_edittext);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		if (mVideo != null)
		{
			mEditText.setText(mVideo.videoDesc);		
			// Places the cursor after the existing text so typing appends to it.
			mEditText.setSelection(mVideo.videoDesc.length());
		}
		// The user and token are read once here and reused later by the send task.
		mUser = BaseLoginUtil.readUser(this);
		mToken = BaseLoginUtil.readToken(this);
		mEditText.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			finish();
			break;

		case R.id.send_btn:
			// Captured as final at click time, so the background task sends the text as it was
			// when the button was pressed.
			final String name = mEditText.getText().toString();
			// Example: 15 characters shows the limit toast and sends nothing, while 14 characters
			// goes on to the request.
			if (name.length() > maxNum)
			{
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.modify_title_max_length),
						Toast.LENGTH_LONG).show();
			}else{
				new AsyncTask<Void, Void, Boolean>()
				{
					@Override
					protected void onPreExecute()
					{
					}

					@Override
					protected Boolean doInBackground(Void... params)
					{
						// The new text is written into the shared mVideo before the call, so the
						// object carries it whatever the server answers.
						mVideo.videoDesc = name;
						boolean ret = false;
						try
						{
							ret = ModifyService.modifyVideoTitle(mVideo,
									mUser.userAccount, mToken);
						} catch (Exception e)
						{

						}
						return ret;
					}

					@Override
					protected void onPostExecute(Boolean result)
					{
						if (result)
						{
							Toast.makeText(
									mContext,
									mContext.getString(R.string.modify_success),
									Toast.LENGTH_SHORT).show();
							finish();
							// Null when no MyInfoActivity is registered, in which case no refresh
							// happens.
							MyInfoActivity myInfo = ActivityManagerUtils.getMyInfoActivity();
							if (null != myInfo)
							{
								myInfo.refreshTab();
							}	
						} else
						{
							Toast.makeText(mContext,
									mContext.getString(R.string.modify_fail),
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();
			}
			break;
		}
	}

	private class MyTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			// s is the text before the edit. At 14 characters, any further change, including a
			// deletion, shows the toast. Typing is not blocked, so longer text is still caught by
			// the send check.
			if (s.length() >= maxNum)
			{
				Toast.makeText(mContext, R.string.modify_title_max_length,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
}

/*
 * Previews a recorded video before upload. It plays the clip on a surface with a thumbnail
 * placeholder, switches between a portrait preview and landscape full screen, looks up a place
 * name for the clip's coordinates, and then either queues the clip for upload or deletes it.
 * Clicks, the double-tap listener, a five-second timer and the Player (which is given the handler)
 * post message codes, and handlerDoSomething turns them into view and player changes. The click
 * listener and the handler share the playing and videoPlaying flags, which decide whether a start
 * loads the url or resumes. The login and upload-setting screens both return through
 * onActivityResult with request code 66.
 */
package com.torriza.mobile.activity.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.setting.UploadSettingActivity;
import com.torriza.mobile.activity.videoplay.Player;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.User;
import com.torriza.mobile.stream.DataService;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DateFormatUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上传详细页面 
 */
public class UploadVideoActivity extends BasejkActivity {
	
	/**
	 * The clip being previewed. It supplies the file path, orientation, coordinates and address,
	 * and it is what gets queued or deleted.
	 */
	private FileFolder fileFolder;
	private ImageButton playBtn;
	private Button upload_cancel;
	private Button upload_btn;
	private Player mplayer;
	/** 播放时间主控件 **/
	private TextView mCurrentTimeTextView;
	/** 总时间主控件 **/
	private TextView mVideoAllTimeTextView;
	private SurfaceView surfaceview;
	private SeekBar skbProgress;
	private RelativeLayout video_detail;
	/**播放按钮透层*/
	private ImageView play_video_btn;
	/**加载进度**/
	private ProgressBar video_loading;
	/**播放按钮底层阴影**/
	private ImageView play_shadow;
	/**
	 * ll_video is the box resized for preview or full screen; play_btn_layout is the control bar,
	 * shown by 9100 and hidden by 9101; title_layout and upload_bottom_layout are hidden in full
	 * screen.
	 */
	private LinearLayout ll_video,title_layout,play_btn_layout,upload_bottom_layout;
	/**播放路径**/
	private String url=null;
	/** 启动定时器 **/
	Timer timer = new Timer();
	/** 每五秒隐藏播放控制栏 **/
	private TimerTask timertask = new TimerTask() {
		public void run() {
			// The timer thread only posts 9101, so the control bar is hidden inside
			// handlerDoSomething rather than on the timer thread.
			handler.sendEmptyMessage(9101);
		}
	};
	/**
	 * Stays null unless getLoacalBitmap succeeds; 9102 puts it back on the surface as the idle
	 * placeholder.
	 */
	Drawable thumbnail = null;
	/** 全屏播放 */
	boolean fullScreenFlag = false;
	/** 正在播放 */
	boolean videoPlaying = false;
	/** 已开始播放 */
	boolean playing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActivityManagerUtils.add(this);
		bindMyService();
		setContentView(R.layout.upload_detail);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// If there are no extras at all, bundle is null and this line throws, so the catch builds
		// a FileFolder for a fixed path with orientation 0.
		try {
			fileFolder = (FileFolder)bundle.getSerializable("filefolder");
		}catch (Exception e){
			fileFolder =new FileFolder(new File("/sdcard/wpk/a.mp4"),null);
			fileFolder.setOrientation(0);
		}
		 if(fileFolder==null)
		url="/sdcard/wpk/a.mp4";
		 else
		    url =fileFolder.getStoreFile().getAbsolutePath();
		
		  // This must run before initPlayView, which puts thumbnail on the surface as its
		  // background. If loading it fails, thumbnail stays null.
		  getLoacalBitmap();
		// initView must come first, because initPlayView calls initVideoScreen, which uses
		// title_layout, upload_bottom_layout and play_shadow found here.
		initView();
		initPlayView();
		// restorationScreen, run inside initPlayView, has just hidden this overlay, so it is shown
		// again for the idle state.
		showView(play_video_btn);
		// Starts the address lookup, which ends in 1003 filling the address labels.
		handler.sendEmptyMessage(7000);
	}
	
	/**
	 * 加载本地视频缩略图
	 */
	private void getLoacalBitmap() {
		try { 
			// Loads a 420x315 thumbnail, a 4:3 ratio. Any failure leaves thumbnail null, and the
			// surface then has no placeholder image.
			thumbnail = new BitmapDrawable(ImageUtil.getLocVidBitmap(url, 420, 315,3));
		} catch (Exception e) { 
		}
	}
	
	/**
	 * Finds the static views; both upload buttons share btnListener, and the screen is locked to
	 * portrait.
	 */
	private void initView(){
		play_shadow=(ImageView) findViewById(R.id.play_shadow);
		upload_cancel = (Button)findViewById(R.id.upload_cancel);
		upload_btn = (Button)findViewById(R.id.upload_btn);
		title_layout=(LinearLayout) findViewById(R.id.title_layout);
		ll_video = (LinearLayout)findViewById(R.id.ll_video);
		video_detail=(RelativeLayout) findViewById(R.id.play_detail_layout);
		upload_bottom_layout=(LinearLayout) findViewById(R.id.upload_bottom_layout);
		video_loading=(ProgressBar) findViewById(R.id.video_loading);
		mCurrentTimeTextView = (TextView) findViewById(R.id.video_play_current_time);
		mVideoAllTimeTextView = (TextView)findViewById(R.id.video_play_all_time);
		upload_cancel.setOnClickListener(btnListener);
		upload_btn.setOnClickListener(btnListener);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Toggles the detail panel between shown and hidden on each call.
	 */
	public void videoDetailClick(View v){
		if (video_detail.getVisibility()==View.VISIBLE)
			hideView(video_detail);
		else
			showView(video_detail);
	}
	
	/**
	 * 初始化视频view
	 */
	private void initPlayView(){
		keepScreenOn();
		context = this;
		play_video_btn=(ImageView) findViewById(R.id.play_video_btn); 
		surfaceview=(SurfaceView) findViewById(R.id.play_surfceview);
		 // With a null thumbnail this clears the surface background instead of setting a picture.
		 try{
			surfaceview.setBackgroundDrawable(thumbnail);
		   }catch (Exception e){}
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		play_btn_layout=(LinearLayout) findViewById(R.id.playbtnlayout);
		playBtn = (ImageButton) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(btnListener);
		play_video_btn.setOnClickListener(btnListener);
		surfaceview.setOnClickListener(btnListener);
		// Double-tap detector with a 300 ms window. Example: taps released at t=1000 and t=1200
		// give count 1, then count 2 with a gap of 200 ms, so the mode toggles and count resets to
		// 0.
		surfaceview.setOnTouchListener(new View.OnTouchListener() {
			int count = 0;
			long firClick = 0;
			long secendClick = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
						/** 双击时间判断 **/
						long clickInterval=firClick - secendClick;
						// clickInterval is the gap since the previous second tap. It is only positive
						// after a full pair, so an immediate third tap also counts as a double tap.
						if ( clickInterval> 0 && clickInterval < 300) {
							if (fullScreenFlag) {
								initVideoScreen();
							} else {
								fullscreen();
							}
							count = 0;
						}
					} else if (count == 2) {
						secendClick = System.currentTimeMillis();
						if (secendClick - firClick < 300) {
							if (fullScreenFlag) {
								initVideoScreen();
							} else {
								fullscreen();
							}
						}
						count = 0;
					}
				}
				// Each touch in full screen shows the control bar; the timer's next 9101 hides it
				// again.
				if(fullScreenFlag)
				handler.sendEmptyMessage(9100);
				// Returning false leaves the event unconsumed, so btnListener's onClick still runs
				// for the same tap.
				return false;
			}
		});
		
		initVideoScreen();
		// Built only after the views exist; it receives the surface, the seek bar and this
		// activity's handler.
		mplayer = new Player(surfaceview, skbProgress,handler);
		// The bar is hidden 5 s after start and every 5 s after that, whatever the touch timing,
		// so a bar shown just before a tick disappears at once.
		timer.schedule(timertask, 5000, 5000);
	}
	
	 /**
     * 全屏
     */
    private void fullscreen(){
    	// Hides every surrounding view, turns the screen to landscape and lets ll_video fill its
    	// parent.
    	fullScreenFlag = true;
    	hideView(title_layout);
    	hideView(upload_bottom_layout);
    	hideView(play_video_btn);
    	hideView(play_shadow);
    	hideView(findViewById(R.id.video_detail_info));
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
    			android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
    			android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		ll_video.setLayoutParams(linearParams);
    }
    /**
     * 恢复屏幕
     */
    private void restorationScreen(){
    	// Restores visibility only; orientation and box size are set by initVideoScreen.
    	fullScreenFlag =false;
    	showView(title_layout); 
    	showView(upload_bottom_layout);
    	showView(play_shadow);
    	hideView(play_video_btn);
    	hideView(play_btn_layout);
    	showView(findViewById(R.id.video_detail_info));
    }
    
	/**
	 * 初始化界面
	 */
	public void initVideoScreen() {
		restorationScreen();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The box size depends only on the home activity's getMetric result: 315x252 dp when
			// true, otherwise 280x210 dp, each converted to pixels for this screen.
			if (fileFolder.isOrientationLandscape()) {
				if (ActivityManagerUtils.getHomeActivity().getMetric()) {
					android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 315f),
							DensityUtil.dip2px(this, 252f));
					ll_video.setLayoutParams(linearParams);
				} else {
					android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 280f),
							DensityUtil.dip2px(this, 210f));
					ll_video.setLayoutParams(linearParams);
				}
				play_shadow.setImageResource(R.drawable.replay_shadow);
			} else {
				if (ActivityManagerUtils.getHomeActivity().getMetric()) {
					android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 315f),
							DensityUtil.dip2px(this, 252f));
					ll_video.setLayoutParams(linearParams);
				} else {
					android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 280f),
							DensityUtil.dip2px(this, 210f));
					ll_video.setLayoutParams(linearParams);
				}
				play_shadow.setImageResource(R.drawable.replay_shadow);
			}
	}
	
	@Override
	public void finish(){
		// Takes this activity off the shared activity stack before the normal finish; the
		// control bar's timer ends with the screen.
		timer.cancel();
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
	
	/**
	 * 播放器设置url
	 */
	private void setVideoUrl(){
		mplayer.playUrl(url);
	}
	
	/**
	 * 声明监听
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// playing means playback was started at least once. videoPlaying means it is running
			// now. The first start sends 9000, which loads the url. Later starts send 9001, which
			// resumes and sets videoPlaying itself.
			if (v==playBtn||v==play_video_btn){
				if (!videoPlaying){
					// Trace: the first press sends 9000 with playing false, so videoPlaying
					// becomes true. A press while paused sends 9001 and sets videoPlaying to
					// false, and 9001 then sees false, resumes, and sets it back to true.
					handler.sendEmptyMessage(playing?9001:9000);
					videoPlaying=!playing;
					playing =true;
				}
			} else if (v==surfaceview) {
					if (!playing){
						playing=true;
						videoPlaying=true;
						handler.sendEmptyMessage(9000);
					}else {
						handler.sendEmptyMessage(9001);
					}
			} else if (v==upload_cancel){
				// Stops playback and blocks the UI thread for half a second before the recorded
				// file is deleted.
				if (playing)
				try {
					mplayer.stop();
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Deletes the recorded file, then drops this activity from the shared stack.
				fileFolder.removeStoreFile();
		        ActivityManagerUtils.removeSelf();
			} else if(v == upload_btn) {
				if (playing)
					try {
						mplayer.stop();
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				// The upload path stops playback the same way, but keeps the file.
				uploadVideo();
			}
		}
	};

	@Override
	protected void handlerDoSomething(Message msg) {
		super.handlerDoSomething(msg);
		switch (msg.what) {
		case 9000:// 开始播放视频
			//设为透明
			surfaceview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			setVideoUrl();
			// While playing, the button shows the pause image; a pause switches it back to the
			// play image.
			playBtn.setBackgroundResource(R.drawable.pause);
			hideView(play_video_btn);
			showView(video_loading);
			hideView(findViewById(R.id.video_i));
			break;
		case 9001: // 播放与暂停
			// Toggles on videoPlaying: resume shows the loading spinner, pause shows the overlay,
			// with video_i hidden in full screen and shown in preview.
			if (!videoPlaying) {
				//设为透明
				surfaceview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				videoPlaying = true;
				playBtn.setBackgroundResource(R.drawable.play);
				mplayer.play();
				hideView(play_video_btn);
				showView(video_loading);
				hideView(findViewById(R.id.video_i));
			} else {
				videoPlaying = false;
				playBtn.setBackgroundResource(R.drawable.pause);
				mplayer.pause();
				showView(play_video_btn);
				hideView(video_loading);
				if(fullScreenFlag){
					hideView(findViewById(R.id.video_i));
				}else{
					showView(findViewById(R.id.video_i));
				}
			} 
			break;
		// Pauses the player only; the flags and the buttons are not updated.
		case 9002:
			mplayer.pause();
			break;
		// Stops the player only if it is playing, then closes the screen.
		case 9003:
			if (mplayer.mMediaPlayer.isPlaying())
				mplayer.stop();
			finish();
			break;
		case 9100: //播放器显示
			showView(play_btn_layout);
			break;
		case 9101://播放器隐藏
			hideView(play_btn_layout);
			break;
		// Returns the view to its idle look. playing stays true, so the next start goes through
		// 9001 and resumes rather than reloading the url.
		case 9102://显示播放按钮
			showView(play_video_btn);
			videoPlaying = false;
			if (!videoPlaying){
				showView(play_video_btn);
			}else{
				videoPlaying = false;
				showView(play_video_btn);
			}
			hideView(video_loading);
			if(fullScreenFlag){
				hideView(findViewById(R.id.video_i));
			}else{
				showView(findViewById(R.id.video_i));
			}
			surfaceview.setBackgroundDrawable(thumbnail);	
			break;
		// 9105 shows the loading state; 9106 hides every overlay.
		case 9105:
			hideView(play_video_btn);
			showView(video_loading);
			hideView(findViewById(R.id.video_i));
			break;
		case 9106:
			hideView(play_video_btn);
			hideView(video_loading);
			hideView(findViewById(R.id.video_i));
			break;
		case 7000: 
			// Sets the fallback text first. A latitude of exactly 0 counts as no location, so the
			// lookup is skipped and the fallback is shown.
			fileFolder.setAddr(getString(R.string.unknown_address));
			if (fileFolder.getLatitude()==0){
				handler.sendEmptyMessage(1003);
				break;
			} 
			loading = true;
			// Runs the network lookup off the handler. On JkException the fallback address
			// remains, and 1003 is posted in both cases.
			new Thread() {
				@Override
				public void run() {
					try {
						String addrLocation =DataService.getAddressLocation(fileFolder.getLatitude(), fileFolder.getLongitude());
						fileFolder.setAddr(addrLocation);
					} catch (JkException e) {
						loading = false;
					}
					handler.sendEmptyMessage(1003);
				}
			}.start();
			break;
		case 1003: //获取地址成功或失败
			((TextView) findViewById(R.id.upload_addr)).setText(fileFolder.getAddr());
				((TextView) findViewById(R.id.play_camera_place)).setText(fileFolder.getAddr()); 
			// 9000 sets the surface background to transparent.
			loading = false;
			break;
		case VideoPlayActivity.REFERSHVIDEOPLAYTIME:
			// Position and duration arrive in milliseconds and are shown in whole seconds, e.g.
			// 125400 ms becomes 125.
			int position = msg.arg1;
			int duration = msg.arg2;
			mVideoAllTimeTextView.setText(DateFormatUtil.getTimeShort(duration/1000));
			mCurrentTimeTextView.setText(DateFormatUtil.getTimeShort(position/1000));
			break;
		}
	}
	
	/****************************************** 监听 ***************************************************************************/
	/** 
	 * 进度条监听器
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Holds the seek target in milliseconds, worked out from the bar position.
		 */
		int progress;
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Example: max 100, progress 25, duration 200000 ms gives 25*200000/100 = 50000 ms.
			// fromUser is not checked, so updates made by the player also recompute this and hide
			// the overlay.
			this.progress = progress*mplayer.mMediaPlayer.getDuration()/seekBar.getMax();
			hideView(play_video_btn);
		}
		public void onStartTrackingTouch(SeekBar seekBar) { 
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The player seeks only once the finger is released, to the last computed target.
			mplayer.mMediaPlayer.seekTo(progress);
		}
	}


	/**
	 * 上传视频
	 */
	private void uploadVideo(){
		// A user who is not logged in goes to the login screen; onActivityResult retries the
		// upload when the result is 0.
		if(!BaseLoginUtil.checkLogin(context)){
			Intent intent=new Intent(this,LoginNewActivity.class);
			startActivityForResult(intent, 66);
		}else{ 
			boolean flag = (Boolean) getSession("first_upload", 1);
			int type = (Integer) getSession("upload_nettype", 3);
			// On the first upload, the flag is saved immediately. On Wi-Fi, or with net type 2, no
			// dialog is shown and the upload goes on at once.
			if(!flag){
				// Saving the flag before branching makes the recursive calls below take the upload
				// branch instead of asking again.
				setSession("first_upload", true);
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManagerUtils.getCurrent());
				builder.setInverseBackgroundForced(true);
				if(NetUtil.isWifi(this)||2==type){
					uploadVideo();
				}else{
					builder.setMessage(R.string.upload_nettype_setting);
					// Confirming uploads now; the neutral button opens the upload network setting
					// instead.
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							setSession("first_upload", true);
							uploadVideo();
						}
					});
					builder.setNeutralButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							settingUploadNetType();
						}
					});
					builder.create().show(); 
				} 
			}else{
				// Read for its nickname, which becomes the default description.
				User users = BaseLoginUtil.readUser(this);
				if(StringUtil.isBlank(UserInfo.username)){
					User user = BaseLoginUtil.readUser(this.getApplicationContext());
					UserInfo.username = user.userAccount;
					UserInfo.nickname = user.nickName;
				}
				String descr = ((EditText)findViewById(R.id.video_descr)).getText().toString();
				// A blank description becomes the nickname followed by "的视频".
				if(descr==null || descr.trim().equals("")){
					descr = new StringBuilder(String.valueOf(users.nickName)).append("的视频").toString();
				}
				fileFolder.setDescr(descr);
				fileFolder.setResolution("vga");
				ArrayList<FileFolder> uploadReadyList = new ArrayList<FileFolder>();
				System.out.println("mOrientation =="+fileFolder.getOrientation());
				uploadReadyList.add(fileFolder);
				// The single clip is handed to the service as a one-item list, then inserted under
				// the current username with the path "/".
				myService.setUploadReadyList(uploadReadyList);
				myService.insertUploadReadyList(UserInfo.username, "/");
				
				// Opens the user's info screen and drops this one from the stack.
				jumpIntent(MyInfoActivity.class);
				ActivityManagerUtils.removeSelf();
			}
		}
	}
	
	protected void settingUploadNetType() { 
		Intent intent=new Intent(this,UploadSettingActivity.class);
		startActivityForResult(intent, 66);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==66){
			// Request code 66 serves both login and settings; a missing result reads as -1 and
			// does nothing.
			int ret = data.getIntExtra("result", -1);
			if(ret==0){
				uploadVideo();
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home is consumed on its first press; it stops playback and closes the screen only if the
		// player exists.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME){
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	            if (mplayer != null) {
	            	mplayer.stop();
	            	finish(); 
	            }
	            return true;
	        }
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					 // In full screen, Back first shows a hidden control bar and then leaves full
					 // screen; in preview it stops playback and closes the screen.
					 if (fullScreenFlag && play_btn_layout.getVisibility()==View.GONE){
	            		 showView(play_btn_layout);
						return true;
					 }else if (fullScreenFlag){
						 initVideoScreen();
						 return true;
					 }
	        		 mplayer.stop();
	            	 finish(); 
	            return true;
	        }
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) { 
        	 int k = getResources().getConfiguration().orientation; 
         }
		  if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) { 
			  int j = newConfig.hardKeyboardHidden; 
           }
	}
	
}

/*
 * Hosts a four-tab home screen and the chat message handling that runs behind it. A RadioGroup
 * switches the TabHost between FavoriteActivity, LastestActivity, NearByActivity and
 * FollowsActivity, and mCurrentTab lets onResume restore the last tab. A drop-down over the focus
 * radio lists groups from R.array.groups plus places fetched by an AsyncTask into placeMap. The
 * MENU key toggles a bottom popup menu whose items depend on login state. After login, Smack
 * offline messages are read and saved, and a chat listener saves each incoming message, shows a
 * 7-second banner through a Handler, and raises a notification when the app is not in the
 * foreground.
 */
package com.torriza.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.message.ConnectionUtils;
import com.torriza.message.manager.MChatManager;
import com.torriza.message.service.IMChatService;
import com.torriza.message.service.IMContactService;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.map.NearByActivity;
import com.torriza.mobile.activity.record.MediaRecordActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.message.MessageActivity;
import com.torriza.mobile.activity.video.FavoriteActivity;
import com.torriza.mobile.activity.video.FollowsActivity;
import com.torriza.mobile.activity.video.LastestActivity;
import com.torriza.mobile.activity.video.group.AddGroupActivity;
import com.torriza.mobile.activity.video.group.GroupManagerActivity;
import com.torriza.mobile.adapter.ListViewAdapter_group;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.dbmanager.OpenfireMessageDBService;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.model.Place;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.FaceFileUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.MessageService;
import com.torriza.mobile.widget.PeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONException;

public class HomeActivity extends TabActivity implements OnCheckedChangeListener, OnClickListener, OnItemClickListener  {
	/**
	 * Tab tags, used both as TabHost spec tags and as the values of mCurrentTab.
	 */
	public static final String TAB_FAVORITE = "favorite";
	public static final String TAB_LASTEST = "lastest";
	public static final String TAB_NEAR = "near";
	public static final String TAB_FOCUS = "focus";
	/**
	 * Pixels set aside for each separator between menu items when initMenuPopupWindow divides the
	 * screen width.
	 */
	private final int mSeparator = 2;
	/**
	 * Screen size in pixels, read in onCreate; width sizes the menu items.
	 */
	private int width;
	private int height;
	/**
	 * Bottom menu toggled by the MENU key; initMenuPopupWindow replaces it on every call.
	 */
	private PopupWindow menuPop;
	private View view_menu;
	private View view_group;
	private RadioGroup radio_group;
	private LinearLayout layout_login;
	private LinearLayout layout_search;
	private LinearLayout layout_refresh;
	private LinearLayout layout_exit;
	private TabHost mTabHost;
	private ImageView login_separator;
	private RadioButton radio_favorite;
	private LinearLayout layout_commInfo;
	private TextView commCount_tv;
	private TextView username_tv;
	private TextView commContent_tv;
	
	private RadioButton follow_btn;

	private ImageView share_btn_img;
	private ImageView home_btn_img;
	private ImageButton camera_btn;
	private TextView tv_videoshard;
	private TextView tv_home;
	private LinearLayout share_btn_layout;
	private LinearLayout home_btn_layout;
	/**
	 * Group drop-down anchored under follow_btn, filled by mAdapter_group.
	 */
	private PopupWindow pop_group;
	private PeListView group_info;
	private ListViewAdapter_group mAdapter_group;
	/**
	 * Result of FollowService, written on the AsyncTask background thread and read by checkData on
	 * the UI thread; keys used are "errno", "token" and "result".
	 */
	private Map<String,Object> placeMap;
	/**
	 * Places last added to mAdapter_group, so getLocation and onItemClick can remove or re-add
	 * exactly that block.
	 */
	private List<Place> places;
	private ImageView group_add;
	private ImageView group_manager;
	/**
	 * Number shown on the next notification; incremented after each one and reset to 1 in
	 * onDestroy.
	 */
	private int data = 1;
	
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	/**
	 * Set by doComplete; while true, onResume does not restore the tab and BACK broadcasts a close
	 * instead of asking to exit.
	 */
	private boolean mIsUserInfo = false;
	private VideoList mVideo = null;
	/**
	 * Runs on the UI thread: what 1 comes from the banner TimerTask and hides the banner; any
	 * other what goes to groupHandleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				layout_commInfo.setVisibility(View.GONE);
				// onStop may already have torn the timer down, so the null check keeps this from
				// running twice.
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
					task.cancel();
					task = null;
				}
			} else {
				groupHandleMessage(msg);
			}
		}
	};
	private Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so showInfoLayout makes a fresh one from
	 * getTaskInstance before each new Timer.
	 */
	private TimerTask task = getTaskInstance();

	/**
	 * Only the favorite, lastest and focus radios update this; choosing near leaves the previous
	 * value.
	 */
	private String mCurrentTab = TAB_FAVORITE;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Names that onItemClick treats as groups; any other clicked item is handled as a place.
	 */
	private List<String> groupList = new ArrayList<String>();
	/**
	 * Posts and cancels the message notification, always with id 1.
	 */
	NotificationManager manager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        ActivityManagerUtils.add(this);
        // Fetched before anything can post a notification through addNotificaction.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// initView must run first: setHomeData and addListener use the views it finds.
		initView();
		setHomeData();
		addListener();
		initTabHost();
		initPopupWindow();
		// Logged in gives the two-item menu; logged out adds the login item.
		if(BaseLoginUtil.checkLogin(this)){
			initMenuPopupWindow(false);
		}else{
			initMenuPopupWindow(true);
		}
		// Assigned last; only showInfoLayout uses it.
		fileUtil = FaceFileUtil.getInstance(this);
	}

	/**
	 * Adds the tabs in the order 0 favorite, 1 lastest, 2 near, 3 focus; addListener and
	 * refreshActivity rely on these indexes.
	 */
	private void initTabHost(){
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FAVORITE)
		.setIndicator(TAB_FAVORITE)
		.setContent(new Intent(this, FavoriteActivity.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_LASTEST)
		.setIndicator(TAB_LASTEST)
		.setContent(new Intent(this, LastestActivity.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_NEAR)
		.setIndicator(TAB_NEAR)
		.setContent(new Intent(this, NearByActivity.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FOCUS)
		.setIndicator(TAB_FOCUS)
		.setContent(new Intent(this,FollowsActivity.class)));
		
		radio_group = (RadioGroup) findViewById(R.id.main_radio);
		radio_favorite = (RadioButton) findViewById(R.id.radio_favorite);
		// Any extras mean the screen was opened with a video, so doComplete opens the near tab
		// instead of the first tab.
		if(getIntent().getExtras() != null){
			Bundle bun = getIntent().getExtras();
			bun.getBoolean("isNearBy");
			VideoList video = (VideoList) bun.getSerializable("video");
			doComplete(video);
		}else{
			mTabHost.setCurrentTab(0);
			radio_favorite.setChecked(true);
		}
		// Same view as follow_btn; it must be found before showOrHiddenRadio uses it.
		radio_focus = (RadioButton) findViewById(R.id.radio_focus);
		if(BaseLoginUtil.checkLogin(this)){
			showOrHiddenRadio(true);
		}else{
			showOrHiddenRadio(false);
		}

		// Registered last, so the setChecked calls above do not reach onCheckedChanged or change
		// mCurrentTab.
		radio_group.setOnCheckedChangeListener(this);
	}
	
    /**
     * Switches to the near tab, keeps the video in UserInfo.videoList and mVideo, and registers a
     * receiver that finishes this activity on CLOSE_HOMEACTIVITY, the action backVideoPlayActivity
     * sends.
     */
    public void doComplete(VideoList video){
    	mIsUserInfo = true;
		mTabHost.setCurrentTabByTag(TAB_NEAR);
		// Clears the previous check so the near radio becomes the only checked button.
		radio_group.clearCheck();
		((RadioButton)findViewById(R.id.radio_near)).setChecked(true);
    	UserInfo.videoList = video;
		mVideo = video;
		IntentFilter filter = new IntentFilter();
    	filter.addAction("android.intent.action.CLOSE_HOMEACTIVITY");
    	mReceiver = new BroadcastReceiver(){
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			if(intent.getAction().equals("android.intent.action.CLOSE_HOMEACTIVITY")){
    				finish();
    			}
    		}
    	};
    	// Unregistered in onDestroy, which checks mReceiver for null because only this path
    	// creates it.
    	registerReceiver(mReceiver, filter);
    }
    
    /**
     * Unless doComplete opened the screen, reselects the tab named by mCurrentTab and checks its
     * radio; once the listener is set, setChecked also calls onCheckedChanged, which selects the
     * same tab again.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	if(!mIsUserInfo){
        	if(mCurrentTab.equals(TAB_FAVORITE)){
    			mTabHost.setCurrentTabByTag(mCurrentTab);
    			((RadioButton)findViewById(R.id.radio_favorite)).setChecked(true);
        	}else if(mCurrentTab.equals(TAB_LASTEST)){
    			mTabHost.setCurrentTabByTag(mCurrentTab);
    			((RadioButton)findViewById(R.id.radio_lastest)).setChecked(true);
        	}else if(mCurrentTab.equals(TAB_FOCUS)){
    			mTabHost.setCurrentTabByTag(mCurrentTab);
    			((RadioButton)findViewById(R.id.radio_focus)).setChecked(true);
        	}else{
    			mTabHost.setCurrentTabByTag(TAB_NEAR);
    			((RadioButton)findViewById(R.id.radio_near)).setChecked(true);
        	}
    	}
	}
    
    private RadioButton radio_focus;
	private void initView(){
	    follow_btn =(RadioButton) findViewById(R.id.radio_focus);
	    
	    // Banner views that showInfoLayout fills and the timer or onStop hides.
	    layout_commInfo = (LinearLayout) findViewById(R.id.layout_commInfo);
		commCount_tv = (TextView) findViewById(R.id.info_commCount);
		username_tv = (TextView) findViewById(R.id.info_username);
		commContent_tv = (TextView) findViewById(R.id.info_commContent);
		share_btn_img = (ImageView) findViewById(R.id.share_btn_img);
		home_btn_img = (ImageView) findViewById(R.id.home_btn_img);
		camera_btn = (ImageButton) findViewById(R.id.home_camera_btn);
		tv_videoshard = (TextView) findViewById(R.id.share_btn_text);
		tv_home = (TextView) findViewById(R.id.home_btn_text);
		share_btn_layout = (LinearLayout) findViewById(R.id.video_share_btn);
		home_btn_layout = (LinearLayout) findViewById(R.id.user_home_btn);
	}
    
	/**
	 * The home button label shows the home text when logged in and the login text otherwise.
	 */
	private void setHomeData(){
		if(BaseLoginUtil.checkLogin(this)){
			tv_home.setText(R.string.main_home);
		}else{
			tv_home.setText(R.string.login);
		}
	}
	
	private void addListener(){
		follow_btn
		.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits, so ACTION_UP matches on multi-touch
				// devices too.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					int currentTab = mTabHost.getCurrentTab();
					// The popup toggles only while tab 3 (focus) is shown and NetUtil.checkNet
					// passes; the -104 and -12 dip offsets move it left and up from the radio.
					if(currentTab == 3&&NetUtil.checkNet(HomeActivity.this)){
						if (!pop_group.isShowing()) {
							pop_group.showAsDropDown(
									follow_btn,
									DensityUtil.dip2px(getApplicationContext(),
											-104), DensityUtil.dip2px(
											getApplicationContext(), -12));
						} else {
							pop_group.dismiss();
						}
					}
					break;
				}

				// Returning false lets the radio button still handle the touch and check itself.
				return false;
			}

		});
		// Marks the share button selected and the home button unselected.
		share_btn_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setImage(share_btn_img, R.drawable.tabbar_share_hi);
				setFont(tv_videoshard, getResources().getColor(R.color.selected));
				setImage(home_btn_img, R.drawable.tabbar_home);
				setFont(tv_home, getResources().getColor(R.color.no_selected));
			}
		});
		home_btn_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged in: highlights home and opens MyInfoActivity; otherwise goes to
				// toLoginActivity.
				if (BaseLoginUtil.checkLogin(HomeActivity.this)) {
					setImage(home_btn_img, R.drawable.tabbar_home_hi);
					setFont(tv_home, getResources().getColor(R.color.selected));
					setImage(share_btn_img, R.drawable.tabbar_share);
					setFont(tv_videoshard, getResources().getColor(
							R.color.no_selected));
					Intent intent = new Intent(HomeActivity.this,
							MyInfoActivity.class);
					startActivity(intent);
				} else {
					toLoginActivity();
				}
			}
		});
		
		camera_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setImage(camera_btn, R.drawable.tabbar_camera);
				// groupHandleMessage turns what 8000 into a jump to MediaRecordActivity.
				handler.sendEmptyMessage(8000);
			}
		});
	}
	
	private TimerTask getTaskInstance() {
		// Each call returns a new task that posts what 1 to handler from the Timer thread.
		return new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
	}
	
	protected void jumpIntent(Class cla) {
		jumpIntent(cla, null);
	}

	
	/**
	 * obj, when not null, is copied into the intent extras.
	 */
	protected void jumpIntent(Class cla, Bundle obj) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		if (obj != null)
			intent.putExtras(obj);
		startActivity(intent);
	}
	
	private void initPopupWindow(){
		// groupList must be loaded before any item click compares names against it.
		initGroup();
		view_group = getLayoutInflater().inflate(R.layout.popup_focus, null);
		group_info = (PeListView) view_group.findViewById(R.id.focus_list_group);
		group_manager = (ImageView) view_group.findViewById(R.id.focus_group_manager);
		group_add = (ImageView) view_group.findViewById(R.id.focus_add);
		pop_group = new PopupWindow(view_group,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Fixed at 178 by 270 dip, converted to pixels for the current screen.
		pop_group.setWidth(DensityUtil.dip2px(this, 178));
		pop_group.setHeight(DensityUtil.dip2px(this, 270));
		pop_group.setOutsideTouchable(true);
		// Starts empty; checkData adds the places once getLocation returns.
		mAdapter_group = new ListViewAdapter_group(this, new ArrayList<Place>());
		group_info.setAdapter(mAdapter_group);
		// Places are fetched only for a logged-in user; setResultForLogin fetches them after
		// login.
		if(BaseLoginUtil.checkLogin(this)){
			getLocation();
		}
		group_manager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, GroupManagerActivity.class));
				pop_group.dismiss();
			}
		});
		group_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, AddGroupActivity.class));
			}
		});
		group_info.setOnItemClickListener(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (pop_group.isShowing()) {
				if (!Tools
						.decideClickPosition(view_group, ev.getX(), ev.getY())) {
					pop_group.dismiss();
				}
			}
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Rebuilds the menu popup. With the login item three items share the width: for width 480,
	 * (480-2*2)/3 = 158 px each; without it, (480-2)/2 = 239 px each.
	 */
	private void initMenuPopupWindow(boolean isShow){
		view_menu = getLayoutInflater().inflate(R.layout.popup_menu, null);
		layout_login =(LinearLayout) view_menu.findViewById(R.id.layout_login);
		layout_search =(LinearLayout) view_menu.findViewById(R.id.layout_search);
		layout_refresh = (LinearLayout) view_menu.findViewById(R.id.layout_refresh);
		layout_exit = (LinearLayout) view_menu.findViewById(R.id.layout_exit);
		login_separator = (ImageView) view_menu.findViewById(R.id.login_separator);
		if(isShow){
			mWidth = (width-mSeparator*2)/3;
			layout_login.setVisibility(View.VISIBLE);
			login_separator.setVisibility(View.VISIBLE);
		}else{
			mWidth = (width-mSeparator)/2;
			layout_login.setVisibility(View.GONE);
			login_separator.setVisibility(View.GONE);
		}
		layout_login.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
		layout_refresh.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
		layout_exit.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
		layout_login.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
		layout_exit.setOnClickListener(this);
		// Replaces any previous menuPop, so later calls reflect the current login state.
		menuPop = new PopupWindow(view_menu,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		menuPop.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches and BACK to dismiss it.
		menuPop.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void backVideoPlayActivity() {
		// Received by the receiver registered in doComplete, which finishes this activity.
		sendBroadcast(new Intent("android.intent.action.CLOSE_HOMEACTIVITY"));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
				event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getRepeatCount() == 0){
			if(!menuPop.isShowing()){
				menuPop.showAtLocation(
						getLayoutInflater().inflate(R.layout.home, null), Gravity.BOTTOM, 0, 0);
			}else{
				menuPop.dismiss();
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			if (menuPop.isShowing()) {
				menuPop.dismiss();
				result = false;
			}else if(pop_group.isShowing()){
				pop_group.dismiss();
			}else {
				if(mIsUserInfo){
					backVideoPlayActivity();
					mIsUserInfo = false; 
					mVideo = null;
				}
				else{
					exitApp();
				}
				// false is returned only for BACK paths that close the menu or leave the screen;
				// the group popup path keeps true.
				result = false;
			}
		}else{
			// All other keys keep the default handling.
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_login:
			menuPop.dismiss();
			toLoginActivity();
			break;
		case R.id.layout_search:
			startActivity(new Intent(this, SearchActivity.class));
			menuPop.dismiss();
			break;
		case R.id.layout_refresh:
			refreshActivity();
			menuPop.dismiss();
			break;
		case R.id.layout_exit:
			menuPop.dismiss();
			exitApp();
			break;
		}
	}

	private void exitApp() {
		// Exit confirmation; OK calls ActivityManagerUtils.removeAll and then finishes this
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_exit);
		builder.setTitle(R.string.warning);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityManagerUtils.removeAll();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Clears the stored user and token, switches the UI to logged-out state (login label,
	 * three-item menu, hidden focus radio) and opens LoginNewActivity with request code 66.
	 */
	private void toLoginActivity() {
		BaseLoginUtil.clearUser(this);
		BaseLoginUtil.clearToken(this);
		setHomeData();
		initMenuPopupWindow(true);
		showOrHiddenRadio(false);
		Intent intent = new Intent(this, LoginNewActivity.class);
		startActivityForResult(intent, 66);
	}

	private void refreshActivity() {
		// Casts the current tab's activity by index; tab 2 (near) has no case, so refresh does
		// nothing there, and each case skips a tab that is already refreshing.
		int tab = mTabHost.getCurrentTab();
		Activity currentActivity = getCurrentActivity();
		switch (tab) {
		case 0:
			FavoriteActivity fa = (FavoriteActivity) currentActivity;
			if (!fa.isRefreshing()) {
				fa.showPullRefresh();
				fa.setRefrushFlag(true);
				fa.initAdapter();
			}
			break;

		case 1:
			LastestActivity la = (LastestActivity) currentActivity;
			if (!la.isRefreshing()) {
				la.showPullRefresh();
				la.setRefrushFlag(true);
				la.initAdapter();
			}
			break;

		case 3:
			FollowsActivity foa = (FollowsActivity) currentActivity;
			// The focus tab also refetches the group popup's places.
			getLocation();
			if (!foa.isRefreshing()) {
				foa.showPullRefresh();
				foa.setRefrushFlag(true);
				foa.setVideoAdapter();
			}
			break;
		}
	}
	
	private void setImage(ImageView v, int source) {
		v.setImageResource(source);
	}
	
	private void setImage(ImageButton v, int source) {
		v.setImageResource(source);
	}
	
	private void setFont(TextView v, int color) {
		v.setTextColor(color);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_favorite:
				mTabHost.setCurrentTabByTag(TAB_FAVORITE);
				mCurrentTab = TAB_FAVORITE;
				break;
	
			case R.id.radio_lastest:
				mTabHost.setCurrentTabByTag(TAB_LASTEST);
				mCurrentTab = TAB_LASTEST;
				break;
	
			// Near does not update mCurrentTab, so onResume goes back to the last favorite,
			// lastest or focus tab.
			case R.id.radio_near:
				mTabHost.setCurrentTabByTag(TAB_NEAR);
				break;
	
			case R.id.radio_focus:
				mTabHost.setCurrentTabByTag(TAB_FOCUS);
				mCurrentTab = TAB_FOCUS;
				break;
		}
	}
	
	
	/**
	 * Removes the previously added places first, so refetching does not list them twice, then
	 * loads fresh ones in the background.
	 */
	public void getLocation() {
		if (mAdapter_group != null && places != null) {
			mAdapter_group.removeAll(places);
			mAdapter_group.notifyDataSetChanged();
		}
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stays false if FollowService throws, so onPostExecute shows the failure toast.
				boolean result = false;
				User user = BaseLoginUtil.readUser(HomeActivity.this);
				String token = BaseLoginUtil.readToken(HomeActivity.this);
				try {
					placeMap = FollowService.getFollowsLocationList(user.userAccount, 100, 0, token);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so checkData can safely touch the adapter.
				if(result){
					checkData();
				} else {
					Toast.makeText(HomeActivity.this, R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * what 8000 opens the recorder; for any other what, arg1 0 runs checkData.
	 */
	private void groupHandleMessage(Message msg) {
		switch (msg.what) {
		case 8000:
			jumpIntent(MediaRecordActivity.class);
			break;

		default:
			switch (msg.arg1) {
			case 0:
				checkData();
				break;
			}
		}
	}

	private void checkData() {
		// The cast needs "errno" present in placeMap. errno 0 stores the data, -31 sends the user
		// to login, and other values are ignored.
		int errNo = (Integer) placeMap.get("errno");
		switch (errNo) {
		case 0:
			String token = (String) placeMap.get("token");
			// A non-empty token in the reply replaces the stored token.
			if(token!=null&&!"".equals(token)){
				BaseLoginUtil.saveToken(HomeActivity.this,token);
			}
			places = (List<Place>) placeMap.get("result");
			// An empty list leaves the adapter unchanged, though places still points at it.
			if (!places.isEmpty()){
				mAdapter_group.addItem(places);
				mAdapter_group.notifyDataSetChanged();
			}
			break;

		case -31:
			toLoginActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds because the popup opens only while tab 3 shows FollowsActivity.
		Activity currentActivity = getCurrentActivity();
		FollowsActivity fa = (FollowsActivity) currentActivity;
		Place item = (Place) mAdapter_group.getItem(position);
		if (groupList.contains(item.groupName)) {
			// "地点" toggles the place entries: a count above 6 means they are shown, so they are
			// removed; otherwise they are added back.
			if ("地点".equals(item.groupName)) {
				if (mAdapter_group.getCount()> 6) {
					if (places != null) {
						mAdapter_group.removeAll(places);
						mAdapter_group.notifyDataSetChanged();
					}
				} else if (places != null) {
					mAdapter_group.addItem(places);
					mAdapter_group.notifyDataSetChanged();
				}

				// With no places at all, the follow list is cleared, switched to view state 2,
				// labelled "地点", and the popup closes.
				if (places == null || places.isEmpty()) {
					fa.clearAdapter();
					fa.showOrHideView(2);
					radio_focus.setText(item.groupName);
					pop_group.dismiss();
				}
				group_info.setSelection(5);
			} else {
				fa.showOrHideView(0);
				fa.setRefrushFlag(false);
				fa.loadFlag = 0;
				// "全部" maps to GroupName "all" and the radio label "关注"; any other group uses its
				// own name for both.
				FollowsActivity.GroupName = "全部".equals(item.groupName) ? "all"
						: item.groupName;
				fa.setVideoAdapter();
				String s = "全部".equals(item.groupName) ? "关注"
						: item.groupName;
				radio_focus.setText(s);
			}
		} else {
			// Not a group name, so the item is a place: loadFlag 1 and fa.place select place-based
			// loading.
			fa.showOrHideView(0);
			fa.setRefrushFlag(false);
			fa.loadFlag = 1;
			fa.place = item;
			fa.setVideoAdapter();
			radio_focus.setText("地点");
		}
		// Only "地点" keeps the popup open, so a place can be picked after the toggle.
		if (!"地点".equals(item.groupName)) {
			pop_group.dismiss();
		}
	}
	
	private void initGroup(){
		// Replaces the list made at field initialization with the entries of R.array.groups.
		groupList = new ArrayList<String>();
		String[] arrayStr = getResources().getStringArray(R.array.groups);
		for (String str : arrayStr) {
			groupList.add(str);
		}
	}
	
	/**
	 * Created on the UI thread; what 0, posted by getOfflineMessage on success, runs checkInfoComm
	 * there. what -1 does nothing.
	 */
	private Handler handlerInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkInfoComm();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// Shows the banner for the last saved unread message, if any
	public void checkInfoComm(){
		// count is the msgCount of the saved message, so the banner appears only when that count
		// is above zero.
		int count = 0;
		String nickName = "";
		String content = "";
		OpenfireMessage message = BaseLoginUtil.readNewMessage(this);
		if (message != null) {
			int msgCount = message.msgCount;
			count += msgCount;
			if (msgCount > 0) {
				nickName = message.nickName;
				content = message.content;
			}
		}
		if(count > 0){
			showInfoLayout(count,nickName, content);
		}
	}
	
	private FaceFileUtil fileUtil;
	private void showInfoLayout(int count, String nickName, String content){
		LinearLayout.LayoutParams tv_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Single-digit counts get an 8 dip left margin and larger ones 3 dip; for example 12 uses
		// 3 dip.
		if(count < 10){
			tv_params.leftMargin=DensityUtil.dip2px(this, 8);
		}else{
			tv_params.leftMargin=DensityUtil.dip2px(this, 3);
		}
		commCount_tv.setLayoutParams(tv_params);
		commCount_tv.setText(String.valueOf(count));
		username_tv.setText(nickName);
		// content passes through fileUtil.strToImage before it is shown.
		SpannableString ss = fileUtil.strToImage(content, this);
		commContent_tv.setText(ss);
		layout_commInfo.setVisibility(View.VISIBLE);
		// A timer already running is left alone, so the banner hides 7000 ms after the first
		// message, not the latest.
		if(timer == null){
			task = getTaskInstance();
			timer = new Timer();
			timer.schedule(task, 7000);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setImage(share_btn_img, R.drawable.tabbar_share_hi);
		setFont(tv_videoshard, getResources().getColor(R.color.selected));
		setImage(home_btn_img, R.drawable.tabbar_home);
		setFont(tv_home, getResources().getColor(R.color.no_selected));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
			if(timer != null){
				timer.cancel();
				timer.purge();
				timer = null;
				task.cancel();
				task = null;
			}
		if(layout_commInfo.getVisibility() == View.VISIBLE)
			layout_commInfo.setVisibility(View.GONE);
	}
	/**
	 * Called once login succeeds: logged-in label, two-item menu, visible focus radio, fresh
	 * places, then offline messages on a worker thread.
	 */
	public void setResultForLogin(){
		setHomeData();
		initMenuPopupWindow(false);
		showOrHiddenRadio(true);
		getLocation();
		new offlineMessageThread().start();
	}
	
	/**
	 * Runs the network calls off the UI thread; results reach the UI only through handlerInfo and
	 * msgHandler.
	 */
	class offlineMessageThread extends Thread{
		@Override
		public void run() {
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					ConnectionUtils.getConnection());
			if (offlineManager != null) {
				getOfflineMessage(offlineManager);
			}
			// The listener goes first: the server sends the stored messages as soon as it gets the presence.
			getOnlineMessage();
			Presence presence = new Presence(Presence.Type.available);
			try {
				ConnectionUtils.getConnection().sendPacket(presence);
			} catch (Exception e) {
				// Not connected (no XMPP server): LoginOpenfire goes online on the next connectivity change.
				e.printStackTrace();
			}
		}
	}
	
	private void showOrHiddenRadio(boolean show){
		// INVISIBLE keeps the radio's space, so the other radios do not shift.
		if(show){
			radio_focus.setVisibility(View.VISIBLE);
		}else{
			radio_focus.setVisibility(View.INVISIBLE);
		}
	}
	public void LoginOpenfire(){
		if(BaseLoginUtil.checkLogin(this)){
			User user = BaseLoginUtil.readUser(this);
			final String openfireLogin = user.userAccount.replace("@", "wpk");
			new Thread(){
				@Override
				public void run() {
					try {
						OfflineMessageManager offlineManager = new OfflineMessageManager(
								ConnectionUtils.getConnection());
						// An already authenticated connection is disconnected and IMContactService
						// stopped before logging in again.
						if(ConnectionUtils.getConnection().isAuthenticated()){
							ConnectionUtils.getConnection().disconnect();
							stopService(new Intent(HomeActivity.this,IMContactService.class));
						}
						ConnectionUtils.getConnection().login(openfireLogin,openfireLogin);
						if (offlineManager != null) {
							getOfflineMessage(offlineManager);
						}
						if(ConnectionUtils.getConnection().isAuthenticated()){
							//聊天Listener, before the presence that brings the stored messages
							getOnlineMessage();
							Log.i("aaa", "ooooook");
						}
						Presence presence = new Presence(Presence.Type.available);
						ConnectionUtils.getConnection().sendPacket(presence);
						// IMChatService starts only after the login and the presence packet
						// succeed.
						Intent chatServer = new Intent(HomeActivity.this,IMChatService.class);
						startService(chatServer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	/**
	 * Saves every non-empty offline body, then deletes the messages on the server. The last body
	 * is parsed into the banner message, with msgCount counting all messages, empty ones included;
	 * three messages give a count of 3.
	 */
	private void getOfflineMessage(OfflineMessageManager offlineManager){
		Message msg = new Message();
		if (offlineManager != null) {
			try {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
				Integer msgCount = 0;
				String msgBody ="";
				while (it.hasNext()) {
					org.jivesoftware.smack.packet.Message message = it.next();
					msgCount++;
					msgBody = message.getBody();
					if(msgBody != null && !"".equals(msgBody)){
						// false means saveMessage2DB does not post each message to msgHandler; one
						// banner summarises them all.
						saveMessage2DB(msgBody, false);
					}
				}
				Log.i("i", "msg:>>"+msgBody);
				offlineManager.deleteMessages();
				
				// Only the last message's body is checked; an empty last body skips the banner
				// even when earlier bodies were saved.
				if(msgBody != null && !"".equals(msgBody)){
					try {
						OpenfireMessage message = MessageService.parseMessage(msgBody);
						message.msgCount = msgCount;
						BaseLoginUtil.saveNewMessage(this, message);
					} catch (JSONException e) {
						Log.i("i", "消息异常："+e.toString());
						e.printStackTrace();
					}
				}
				msg.what = 0;
			} catch (Exception e) {
				// -1 reaches handlerInfo, which has no case for it, so no banner appears.
				msg.what = -1;
				e.printStackTrace();
			}
			handlerInfo.sendMessage(msg);
		}
	}
	//在线消息，监听聊天消息
	ChatManager chatManager = null;
	DBHelper mDBHelper = null;
	/**
	 * Adds chatListener to the connection's chat manager and starts a new, empty
	 * participant-to-thread map.
	 */
	private void getOnlineMessage(){
		chatManager = ConnectionUtils.getConnection().getChatManager();
		chatManager.addChatListener(chatListener);
		MChatManager.chatThreads = new HashMap<String,String>();
	}
	/**
	 * Runs on Smack's threads, not the UI thread: UI work goes through msgHandler and broadcasts.
	 * Each new chat records its participant's thread id and gets a message listener.
	 */
	private ChatManagerListener chatListener =  new ChatManagerListener(){
		
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			MChatManager.chatThreads.put(chat.getParticipant(), chat.getThreadID());
			chat.addMessageListener(new MessageListener() {
				public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
					System.out.println("获得的消息>>:"+message.getBody());
					String json = message.getBody();
					if(json != null && !"".equals(json)){
						// Saves and parses the message; null means the JSON failed to parse, and
						// every branch below checks for that.
						OpenfireMessage curMsg = saveMessage2DB(json, true);
						sendBroadcast(new Intent("android.intent.action.UPDATE_MESSAGE_COUNT"));
						
						// Types "07", "08", "10" and "11" raise a notification, but only when the
						// app's process is not in the foreground.
						if (curMsg != null && !isTopActivity(getPackageName())) {
							if (curMsg.type.equals("07")
									|| curMsg.type
											.equals("08")
									|| curMsg.type
											.equals("10")
									|| curMsg.type.equals("11")) {
								addNotificaction(curMsg.nickName + curMsg.content, 
										MessageActivity.class, data++);
							}
						}
						// Type "13" refreshes the video tab and deletes the local file whose path
						// DBHelper stores for this account and videoId.
						if(curMsg != null && curMsg.type.equals("13")){
							Log.i("videolog", "delete local video");
							sendBroadcast(new Intent("android.intent.action.REFRESH_TABVIDEO"));
							
							if(null == mDBHelper){
								mDBHelper = DBHelper.getInstance(HomeActivity.this);
							}
							
							String imagesLocalPath = mDBHelper.queryLocalPath(BaseLoginUtil.readUser(HomeActivity.this).userAccount, curMsg.videoId);
							if(!StringUtil.isBlank(imagesLocalPath)){
								File file = new File(imagesLocalPath);
								if(file.exists()){
									file.delete();
									Log.i("videolog", "delete local video success");
								}
							}
						}
						
						if (curMsg != null) {
							sendFansBroadcast(curMsg);
						}
					}
				}
			});
		}
	};
	
	/**
	 * Bound to the UI thread; shows the banner with count 1 for each online message that has a
	 * non-empty nickname.
	 */
	private Handler msgHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OpenfireMessage curMsg = (OpenfireMessage) msg.obj;
			if (curMsg != null && !"".equals(curMsg.nickName)) {
				showInfoLayout(1, curMsg.nickName, curMsg.content);
			}
		};
	};
	
	
	private void sendFansBroadcast(OpenfireMessage msg){
		// Only type "07" is broadcast: content containing "取消" sends -1, anything else +1,
		// together with the sender's account.
		if("07".equals(msg.type)){
			Intent intent = new Intent("android.intent.action.UPDATE_NEWFANS_COUNT");
			if(msg.content.contains("取消")){
				intent.putExtra("update_count", -1);
			}else{
				intent.putExtra("update_count", 1);
			}
			intent.putExtra("fans_account", msg.userAccount);
			sendBroadcast(intent);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private OpenfireMessage saveMessage2DB(String json,boolean isOnlinMsg){
		OpenfireMessage message = null;
		try {
			message = MessageService.parseMessage(json);
			if (!"13".equals(message.type)) {
				OpenfireMessageDBService service = new OpenfireMessageDBService(HomeActivity.this);
				service.save(message);
				if (isOnlinMsg) {
					// Only online messages post to msgHandler; offline ones are summarised by
					// getOfflineMessage.
					Message msg = msgHandler.obtainMessage();
					msg.obj = message;
					msg.sendToTarget();
				}
			}
		} catch (JSONException e) {
			message = null;
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public void finish() {
		// Removed from ActivityManagerUtils before finishing, so a later removeAll does not reach
		// this activity again.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
	
	private void addNotificaction(String message, Class<? extends Activity> activityClass, int data){
		Log.i("lj", "ok");
		Intent intent = new Intent(this, activityClass);
		
		// FLAG_ONE_SHOT lets the pending intent open MessageActivity only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		Notification notif = new Notification(R.drawable.launcher_icon, message, System.currentTimeMillis()); 
		notif.defaults = Notification.DEFAULT_ALL;  
		notif.number = data;
		notif.contentIntent = pendingIntent;
		// The title shows data as the unread count; the third notification reads 3. Id 1 in notify
		// makes each one replace the last.
		notif = new Notification.Builder(this).setSmallIcon(R.drawable.launcher_icon).setTicker(message).setDefaults(Notification.DEFAULT_ALL).setNumber(data)
				.setContentIntent(pendingIntent).setContentTitle("您有" + data +"条未读消息！").setContentText(message).build();
		// Auto-cancel removes the notification once it is tapped.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		
		
		manager.notify(1, notif);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels notification 1 and restarts the count for the next run.
		if(manager != null){
			manager.cancel(1);
			data = 1;
		}
		
		if(null != mReceiver){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	private boolean isTopActivity(String packageName){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
        // Since Android 5 getRunningTasks lists only the app's own tasks, in front or not; the process's importance tells
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            // Finds the process named like the package; not finding it counts as not in front.
            if (packageName.equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false; 
	}
	
	/**
	 * Width of each bottom menu item, computed in initMenuPopupWindow.
	 */
	private int mWidth;
	/**
	 * Returns true only for a 540x960 display; 480x800 and every other size return false.
	 */
	public boolean getMetric(){
		boolean flag = false;
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		Log.i("lj", "width="+display.widthPixels+"height="+display.heightPixels);
		if (display.widthPixels == 480 && display.heightPixels == 800) {
			flag = false;
		} else if(display.widthPixels == 540 && display.heightPixels == 960){
			flag = true;
		}
		return flag;
	}
}

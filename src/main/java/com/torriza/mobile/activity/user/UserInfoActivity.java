/*
 * Shows another user's profile and lets the logged-in user follow or unfollow that account.
 * onCreate reads the "userAccount" extra, then initView wires the buttons and starts the profile
 * fetch (GetDataTask) and, when logged in, the follow-status fetch. initTabHost embeds three child
 * activities (videos, collections, badges), each given the same account. followPeopleStatus is set
 * by GetFollowPeopleStatusTask and changed by AddFollowPeopleTask and DelFollowPeopleTask, and it
 * decides what a follow-button click does. A broadcast receiver scrolls to the top on
 * SCROLL_TO_TOP and shows or hides the loading view on LOADING and LOAD_COMPLETE.
 */
package com.torriza.mobile.activity.user;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.fans.FansActivity;
import com.torriza.mobile.activity.user.follow.FollowActivity;
import com.torriza.mobile.activity.user.tab.TabMyBadge;
import com.torriza.mobile.activity.user.tab.TabMyCollect;
import com.torriza.mobile.activity.user.tab.TabMyVideo;
import com.torriza.mobile.activity.video.group.GroupManagerActivity;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.util.HashMap;
import java.util.Map;

/**
 * As a TabActivity it hosts each tab's content as an embedded child activity, so
 * getCurrentActivity() returns the child of the selected tab, which the scroll listener casts by
 * tab index.
 */
public class UserInfoActivity extends TabActivity implements View.OnClickListener {
	private PopupWindow popupWindow;
	private UserBaseInfo userInfo;
	/**
	 * myAccount is the logged-in account and is assigned only when a login check passes;
	 * userAccount is the viewed account taken from the launching intent.
	 */
	private String myAccount, userAccount;
	/**
	 * The service calls return maps read by key: "errno" holds the error code and "result" holds
	 * the payload. Each task replaces its own map in doInBackground and reads it in onPostExecute.
	 */
	private Map<String, Object> userinfoMap = new HashMap<String, Object>();
	private Map<String, Object> followPeopleStatusMap = new HashMap<String, Object>();
	private Map<String, Object> addFollowMap = new HashMap<String, Object>();
	private Map<String, Object> delFollowMap = new HashMap<String, Object>();
	private ProgressDialog pd;
	private TextView nick_name;
	private TextView degree;
	private TextView upload_video_count;
	private TextView favorite_video_count;
	private TextView follow_people_count;
	private TextView followers_count;
	private TextView degree_name;
	private TextView badgeCount;
	private ImageView iv_user_head;
	private RelativeLayout fans_entry_btn;
	private Button back_btn;
	private Button followBtn;
	private RelativeLayout follow_entry_btn;
	private ImageButton homeBtn;
	private Button submitBtn;
	private RadioGroup rg;
	private LinearLayout loading;

	private Button group_manage_btn;

	private RelativeLayout my_video_btn, my_collect_btn, my_badge_btn;
	private TabHost tabHost;

	private int screenWidth, screenHeight;
	// animation
	private Animation right_in, right_out, left_in, left_out;

	/**
	 * Index into tabBtnsIv and tabBtnsTv of the highlighted tab; it starts at 0 to match the tab
	 * the TabHost shows first.
	 */
	private int curTabIndex = 0;

	private ImageView myVideoView, myCollectView, myBadgeView;
	/**
	 * tabBtnsIv and tabBtnsTv are parallel arrays in tab order (0 videos, 1 collections, 2
	 * badges), so one index toggles both a tab's indicator image and the colour of its count text.
	 */
	private ImageView[] tabBtnsIv;
	private TextView[] tabBtnsTv;

	private MyReceiver receiver;

	// values
	private int followPeopleStatus = -1;

	// int constants
	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;

	public static final int COLOR_CHECKED = Color.parseColor("#595959");
	public static final int COLOR_DEFAULT = Color.parseColor("#8f8f8f");

	private AsyncHeaderLoader asyncHeaderLoader;
	private ScrollView scrollView;
	private View popup_follow_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered with ActivityManagerUtils here and removed in finish(); the
		// home button instead clears every registered activity.
		ActivityManagerUtils.add(this);
		setContentView(R.layout.infocenter_user);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		Intent from = this.getIntent();
		// userAccount must be read before initView and initTabHost, because the profile fetch, the
		// tab intents and the follow and fans intents all pass it on.
		userAccount = from.getStringExtra("userAccount");

		asyncHeaderLoader = AsyncHeaderLoader.getInstance();

		initAnim();
		initView();

		initTabHost();

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCROLL_TO_TOP");
		filter.addAction("android.intent.action.LOADING");
		filter.addAction("android.intent.action.LOAD_COMPLETE");
		// The receiver is unregistered in onDestroy, which keeps the registration paired.
		registerReceiver(receiver, filter);

	}

	private void initAnim() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	/**
	 * The loader returns a cached drawable at once or null. On null a placeholder is shown and the
	 * callback swaps in the image when it arrives; a null image in the callback leaves the
	 * placeholder. It reads userInfo.portrait_url, so it runs only after GetDataTask has set
	 * userInfo.
	 */
	private void setHeadImg() {
		Drawable cachedImage = asyncHeaderLoader.loadDrawable(
				userInfo.portrait_url, new AsyncHeaderLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							iv_user_head.setImageDrawable(imageDrawable);
						}

					}
				});

		if (cachedImage == null)
			iv_user_head.setImageResource(R.drawable.user_head_loading);
		else
			iv_user_head.setImageDrawable(cachedImage);
	}

	private void initView() {
		homeBtn = (ImageButton) findViewById(R.id.home_btn);
		homeBtn.setOnClickListener(new View.OnClickListener()

		{
			public void onClick(View v) {
				ActivityManagerUtils.removeAll();
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, HomeActivity.class);
				startActivity(intent);

			}
		});
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		followBtn = (Button) findViewById(R.id.follow_btn);
		// If no user is logged in, the status fetch is skipped, so followPeopleStatus stays -1 and
		// only the button label is set.
		if (BaseLoginUtil.checkLogin(this)) {
			myAccount = BaseLoginUtil.readUser(this).userAccount;
			new GetFollowPeopleStatusTask().execute();

		} else {
			followBtn.setText("关注");

		}
		followBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BaseLoginUtil.checkLogin(UserInfoActivity.this)) {
					// Status 0 (not following) opens the folder popup before following. Status 1
					// unfollows at once. While the status is unknown (-1 or any other value), the
					// click does nothing.
					switch (followPeopleStatus) {
					case 0:
						initFollowPopup();

						break;
					case 1:
						new DelFollowPeopleTask().execute();
						break;

					default:
						break;
					}

				} else {
					// 未登陆过，请先登录
					Intent intent = new Intent();
					intent.setClass(UserInfoActivity.this,
							LoginNewActivity.class);
					startActivity(intent);
				}
			}
		});
		follow_entry_btn = (RelativeLayout) findViewById(R.id.follow_entry_btn);
		follow_entry_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, FollowActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
			}
		});
		fans_entry_btn = (RelativeLayout) findViewById(R.id.fans_entry_btn);
		fans_entry_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, FansActivity.class);
				intent.putExtra("userAccount", userAccount);
				startActivity(intent);
			}
		});

		nick_name = (TextView) findViewById(R.id.username);
		degree = (TextView) findViewById(R.id.level);
		degree_name = (TextView) findViewById(R.id.level_title);
		follow_people_count = (TextView) findViewById(R.id.attention_count);
		followers_count = (TextView) findViewById(R.id.fans_count);
		upload_video_count = (TextView) findViewById(R.id.video_count);
		favorite_video_count = (TextView) findViewById(R.id.collect_count);
		badgeCount = (TextView) findViewById(R.id.badge_count);

		tabBtnsTv = new TextView[] { upload_video_count, favorite_video_count,
				badgeCount };

		myVideoView = (ImageView) findViewById(R.id.my_video_view);
		myCollectView = (ImageView) findViewById(R.id.my_collect_view);
		myBadgeView = (ImageView) findViewById(R.id.my_badge_view);

		tabBtnsIv = new ImageView[] { myVideoView, myCollectView, myBadgeView };

		iv_user_head = (ImageView) findViewById(R.id.user_head);

		my_video_btn = (RelativeLayout) findViewById(R.id.my_video_btn);
		my_collect_btn = (RelativeLayout) findViewById(R.id.my_collect_btn);
		my_badge_btn = (RelativeLayout) findViewById(R.id.my_badge_btn);

		my_video_btn.setOnClickListener(this);
		my_collect_btn.setOnClickListener(this);
		my_badge_btn.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.sv_userinfo);
		scrollView.setSmoothScrollingEnabled(false);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// At the bottom, scrollY equals the child's height minus the viewport height.
					// For example, a 2000 px child in an 800 px ScrollView is at the bottom when
					// scrollY is 1200, and then the current tab is asked to load more.
					int lastY = scrollView.getScrollY();
					View child = scrollView.getChildAt(0);
					// scrolled to the bottom: let the current tab load more
					if (lastY == child.getHeight() - scrollView.getHeight()) {
						// The casts rely on the tab order fixed in initTabHost; a reordered tab
						// would make the cast fail.
						switch (tabHost.getCurrentTab()) {
						case 0:
							TabMyVideo myVideo = (TabMyVideo) getCurrentActivity();
							myVideo.tabAutoLoad();
							break;
						case 1:
							TabMyCollect myCollect = (TabMyCollect) getCurrentActivity();
							myCollect.tabAutoLoad();
							break;
						case 2:
							TabMyBadge myBadge = (TabMyBadge) getCurrentActivity();
							myBadge.tabAutoLoad();
							break;

						default:
							break;
						}
					}

				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works after the check.
				return false;
			}
		});

		loading = (LinearLayout) findViewById(R.id.loading);

		// The fetch starts only after every view field is assigned, because onPostExecute writes
		// into those views.
		new GetDataTask().execute();

	}

	private void initTabHost() {
		tabHost = getTabHost();
		// The tabs are added in the order 0 videos, 1 collections, 2 badges; onClick, the tab
		// button arrays and the scroll listener all index by this order.
		tabHost.addTab(tabHost
				.newTabSpec("myVideo")
				.setIndicator("myVideo")
				.setContent(
						new Intent().setClass(this, TabMyVideo.class).putExtra(
								"userAccount", userAccount)));
		tabHost.addTab(tabHost
				.newTabSpec("myCollect")
				.setIndicator("myCollect")
				.setContent(
						new Intent().setClass(this, TabMyCollect.class)
								.putExtra("userAccount", userAccount)));
		tabHost.addTab(tabHost
				.newTabSpec("myBadge")
				.setIndicator("myBadge")
				.setContent(
						new Intent().setClass(this, TabMyBadge.class).putExtra(
								"userAccount", userAccount)));
	}

	/**
	 * A new popup layout and window are built on each call. The window is half the screen wide and
	 * 400 px tall, is focusable, and is shown below the follow button shifted right by half the
	 * screen width.
	 */
	private void initFollowPopup() {

		popup_follow_layout = LayoutInflater.from(this).inflate(
				R.layout.popup_follow_layout, null);
		group_manage_btn = (Button) popup_follow_layout
				.findViewById(R.id.group_manage_btn);
		group_manage_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						GroupManagerActivity.class);
				startActivity(intent);
			}
		});
		rg = (RadioGroup) popup_follow_layout.findViewById(R.id.rg);
		submitBtn = (Button) popup_follow_layout
				.findViewById(R.id.popup_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when no radio button is selected; the popup
				// then closes without following anyone.
				int id = rg.getCheckedRadioButtonId();
				if (id == -1) {
					popupWindow.dismiss();

				} else {
					// The checked button's tag is read as a String and passed as the folder
					// argument of the follow request; the popup is dismissed before the task
					// starts.
					String folder = (String) rg.findViewById(id).getTag();
					popupWindow.dismiss();
					new AddFollowPeopleTask().execute(folder);

				}
			}
		});
		Log.i("lj", "height==" + screenHeight / 2);

		popupWindow = new PopupWindow(popup_follow_layout, screenWidth / 2,
				400, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(followBtn, screenWidth / 2, 0);

	}

	/**
	 * Maps the clicked button to a tab index, and an unknown id falls back to 0. Nothing happens
	 * if that tab is already selected. Moving to a higher index plays left_out and left_in, and
	 * moving lower plays right_out and right_in. For example, 0 to 2 slides left and 2 to 1 slides
	 * right.
	 */
	public void onClick(View v) {
		int selectedTabIndex = 0;

		switch (v.getId()) {
		case R.id.my_video_btn:
			selectedTabIndex = 0;
			break;
		case R.id.my_collect_btn:
			selectedTabIndex = 1;
			break;
		case R.id.my_badge_btn:
			selectedTabIndex = 2;
			break;
		default:
			break;
		}

		if (curTabIndex != selectedTabIndex) {
			tabBtnsIv[curTabIndex].setVisibility(View.GONE);
			tabBtnsTv[curTabIndex].setTextColor(COLOR_DEFAULT);

			// The outgoing animation must start before setCurrentTab, because getCurrentView
			// returns the new tab's view after the switch.
			if (selectedTabIndex > curTabIndex)
				tabHost.getCurrentView().startAnimation(left_out);
			else
				tabHost.getCurrentView().startAnimation(right_out);

			tabHost.setCurrentTab(selectedTabIndex);

			tabBtnsIv[selectedTabIndex].setVisibility(View.VISIBLE);
			tabBtnsTv[selectedTabIndex].setTextColor(COLOR_CHECKED);

			if (selectedTabIndex > curTabIndex)
				tabHost.getCurrentView().startAnimation(left_in);
			else
				tabHost.getCurrentView().startAnimation(right_in);

			curTabIndex = selectedTabIndex;

			// This activity's own receiver gets the broadcast and resets the ScrollView to the top
			// for the new tab.
			sendBroadcast(new Intent("android.intent.action.SCROLL_TO_TOP"));

		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				userinfoMap = UserBaseInfoService.getUserBaseInfo(userAccount);
			} catch (Exception e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				// A nonzero errno is passed to ErrorInfo.show. Only errno 0 takes the profile from
				// "result" and fills the header.
				int errNo = (Integer) userinfoMap.get("errno");
				if (errNo == 0) {
					userInfo = (UserBaseInfo) userinfoMap.get("result");
					setHeadImg();
					degree.setText(Integer.toString(userInfo.degree));
					degree_name.setText(userInfo.degree_name);

					nick_name.setText(userInfo.nick_name);

					// The shown following count adds followed people and followed locations. For
					// example, 5 people and 2 locations display as "7".
					follow_people_count
							.setText(Integer
									.toString(userInfo.follow_people_count
											+ userInfo.follow_location_count));
					followers_count.setText(Integer
							.toString(userInfo.followers_count));
					upload_video_count.setText(Integer
							.toString(userInfo.upload_video_count));
					favorite_video_count.setText(Integer
							.toString(userInfo.favorite_video_count));
					badgeCount.setText(Integer.toString(userInfo.badge_count));
				} else {
					ErrorInfo.show(UserInfoActivity.this, errNo);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a logged-in user gets a status fetch both
		// from initView and from here. Viewing one's own account replaces this screen with
		// MyInfoActivity.
		if (BaseLoginUtil.checkLogin(this)) {
			myAccount = BaseLoginUtil.readUser(this).userAccount;
			if (userAccount.equals(myAccount)) {
				Intent intent = new Intent(UserInfoActivity.this,
						MyInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				new GetFollowPeopleStatusTask().execute();

			}
		}

		super.onResume();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is tested separately; the filter registered in onCreate lets only these
			// three actions through.
			if (intent.getAction().equals("android.intent.action.SCROLL_TO_TOP"))
				scrollView.scrollTo(0, 0);
			if (intent.getAction().equals("android.intent.action.LOADING"))
				loading.setVisibility(View.VISIBLE);
			if (intent.getAction().equals("android.intent.action.LOAD_COMPLETE"))
				loading.setVisibility(View.GONE);
		}

	}

	@Override
	public void finish() {
		// Removes this instance from ActivityManagerUtils before the normal finish, so the back
		// button and the redirect in onResume both unregister it.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	/* 获取关注状态 */
	private class GetFollowPeopleStatusTask extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				followPeopleStatusMap = FollowService.checkFollowPeopleStatus(
						UserInfoActivity.this, myAccount, userAccount);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				Toast.makeText(UserInfoActivity.this, R.string.follow_status_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				int errNo = (Integer) followPeopleStatusMap.get("errno");
				// With errno 0 the status from "result" is stored and sets the button label. A
				// value other than 0 or 1 shows the unknown label, and clicks then do nothing.
				if (errNo == 0) {
					followPeopleStatus = (Integer) followPeopleStatusMap
							.get("result");
					switch (followPeopleStatus) {
					case 0:
						followBtn.setText(R.string.focus);
						break;
					case 1:
						followBtn.setText(R.string.follow_cancel);
						break;
					default:
						followBtn.setText(R.string.unknown);
						break;
					}

				} else {
					ErrorInfo.show(UserInfoActivity.this, errNo);
				}

				break;
			default:
				break;
			}

		}
	}

	/* 新增关注人 */
	private class AddFollowPeopleTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				addFollowMap = FollowService.addFollowPeople(
						UserInfoActivity.this, myAccount, userAccount,
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UserInfoActivity.this);
			pd.setMessage(getString(R.string.sending));
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();

			}

			switch (result) {
			// 请求exception
			case 0:
				Toast.makeText(UserInfoActivity.this, R.string.follow_add_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// An empty map counts as a failure, the same as an exception.
				if (addFollowMap.isEmpty()) {
					Toast.makeText(UserInfoActivity.this,
							R.string.follow_add_fail, Toast.LENGTH_SHORT)
							.show();
				} else {
					int errno = (Integer) addFollowMap.get("errno");
					// Only errno 0 updates the screen; any other code ends without a message.
					switch (errno) {
					case 0:
						Toast.makeText(UserInfoActivity.this,
								R.string.follow_add_success, Toast.LENGTH_SHORT)
								.show();
						// On success, the state is updated locally and not fetched again. The
						// viewed user's follower count goes up by one once the profile is in (a
						// profile still loading brings the new count itself). The logged-in user's
						// stored following count also goes up by one and is saved.
						followPeopleStatus = 1;
						followBtn.setText(R.string.follow_cancel);
						if (userInfo != null) {
							userInfo.followers_count++;
							followers_count.setText(Integer
									.toString(userInfo.followers_count));
						}

						User user = BaseLoginUtil.readUser(UserInfoActivity.this);
						user.followPeopleCount++;
						BaseLoginUtil.saveUser(UserInfoActivity.this, user);

						break;
					// error
					default:
						break;
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/* 取消关注人 */
	private class DelFollowPeopleTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				delFollowMap = FollowService.delFollowPeople(
						UserInfoActivity.this, myAccount, userAccount);
			} catch (Exception e) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UserInfoActivity.this);
			pd.setMessage(getString(R.string.sending));
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();

			}

			switch (result) {
			// 请求exception
			case 0:
				Toast.makeText(UserInfoActivity.this,
						R.string.follow_cancel_fail, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// An empty map is treated as a failed unfollow.
				if (delFollowMap.isEmpty()) {
					Toast.makeText(UserInfoActivity.this,
							R.string.follow_cancel_fail, Toast.LENGTH_SHORT)
							.show();
				} else {
					int errno = (Integer) delFollowMap.get("errno");
					switch (errno) {
					// Success mirrors the follow path in reverse: status returns to 0, the label
					// switches back, and both counts go down by one. For example, 10 followers
					// become 9, shown only when the profile has loaded.
					case 0:
						Toast.makeText(UserInfoActivity.this,
								R.string.follow_cancel_success,
								Toast.LENGTH_SHORT).show();
						followPeopleStatus = 0;
						followBtn.setText(R.string.focus);
						if (userInfo != null) {
							userInfo.followers_count--;
							followers_count.setText(Integer
									.toString(userInfo.followers_count));
						}

						User user = BaseLoginUtil.readUser(UserInfoActivity.this);
						user.followPeopleCount--;
						BaseLoginUtil.saveUser(UserInfoActivity.this, user);

						break;
					// This error code ends silently; every other nonzero code shows the failure
					// toast.
					case -34:
						break;
					// error
					default:
						Toast.makeText(UserInfoActivity.this,
								R.string.follow_cancel_fail, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}

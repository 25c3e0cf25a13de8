/*
 * Plays the video passed in the launching Intent under "video" and shows its details, uploader,
 * comments and favorite count. onCreate chooses the playback URL: the uploader's own local file
 * when the database records one that still exists, otherwise a network URL. It then builds the
 * views, loads the first page of comments and fetches fresh video details from the server.
 * Background work runs in AsyncTasks or a thread that write results into shared map fields, which
 * the main thread reads after the task ends. Playback and full-screen state live in the flags
 * playing, videoPlaying and mFullScreenFlag. Click, touch and key listeners change them, and
 * numbered messages run through mHandler into handlerDoSomething.
 */
package com.torriza.mobile.activity.videoplay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.SearchActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Com;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.AsyncImageLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DateFormatUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.FormatUtil;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.VideoChargesUtil;
import com.torriza.mobile.utils.json.CommentService;
import com.torriza.mobile.utils.json.FavoriteVideoService;
import com.torriza.mobile.utils.json.VideoListService;
import com.torriza.mobile.utils.json.VideoPlayService;
import com.torriza.mobile.widget.PeListView;
import com.torriza.mobile.widget.RoteteSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频播放界面
 */
public class VideoPlayActivity extends BasejkActivity implements
		View.OnClickListener {

	/**
	 * Progress message handled in mHandler. arg1 is the position and arg2 the duration, both in
	 * milliseconds and each divided by 1000 before formatting. Its value, 11, must stay distinct
	 * from the other message codes, because every message reaches both switches.
	 */
	public static final int REFERSHVIDEOPLAYTIME = 0x000b; // 更新进度条时间 SeekBar

	private SeekBar SeekBarProgress;
	private RoteteSurfaceView mSurfaceView;
	private TextView mPlayAllTime, mPlayCurrentTime;
	private ProgressBar mVideoLoadingProgressBar;
	/**
	 * Created in initPlayView with the surface, the seek bar and mHandler. The seek listener and
	 * several message cases use its mMediaPlayer directly.
	 */
	private Player mPlayer;

	private ListView mReviewList;// 评论列表
	/**
	 * Inflated once and added as the list's header row. The video therefore sits at list position
	 * 0, and comment rows start at position 1.
	 */
	private View mHeaderView;// 视频
	private Button mPlay_Btn;
	private ImageButton playBtn;
	private ImageView play_video_btn;
	private LinearLayout play_btn_layout;

	private AsyncImageLoader asyncImageLoader;
	private AsyncHeaderLoader asyncHeaderLoader;

	// 评论列表部分 界面
	private LinearLayout ll_video;// 列表头部视频部分布局
	private ImageButton play_nearby_btn;// 进入附近
	private Button play_back_btn;
	private ImageView people_header;// 用户头像
	private TextView title_userName;
	private TextView video_userName;
	private TextView video_desc;
	/**
	 * Content view of the report popup. dispatchTouchEvent also uses it to test whether a touch
	 * falls inside the popup.
	 */
	private View view;// 举报view
	private PeListView accuse_list;
	private List<CommentList> comList;
	private Map<String, Object> comMap;
	private ImageView play_shadow;
	private RelativeLayout layout_video;
	private TextView camera_place;
	private TextView video_fees;
	private TextView video_price;// 价格
	private LinearLayout layout_price;
	private RelativeLayout video_detail;// 整个视频详细信息
	private TextView time_length;
	private TextView play_counts;
	private TextView upload_time;
	private TextView upload_date;
	private LinearLayout play_store;// 收藏部分
	private RelativeLayout play_accuse;// 举报
	private ImageView play_heart;// 收藏心形图标
	private LinearLayout layout_bottom;
	private TextView favorite_count;
	private PopupWindow pop;
	private ListViewAdapter_Com mAdapter;
	private LinearLayout layout_login, layout_search, layout_refresh,
			layout_exit;
	private ImageView login_separator;
	private int mWidth;
	public ProgressDialog pd;
	/**
	 * Decides only the progress text and the result toast of a favorite tap; the same server call
	 * is made either way. A successful reply inverts the flag.
	 */
	private boolean mIsFavoriteVideo = false;
	/**
	 * True only after the refresh menu item is used. It makes getVideoBaseInfo show a progress
	 * dialog and makes checkBaseVideo re-show the list and reload the comments.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Set once by getVideoUrl during onCreate. If it is blank, setVideoUrl shows a toast instead
	 * of starting the player.
	 */
	private String url = null;
	/**
	 * False while a comment request is in flight. Any initAdapter call made meanwhile is dropped,
	 * not queued.
	 */
	private boolean loadBool = true;
	/**
	 * Stays true until a consumption submission returns errno 0. Until then, each play start from
	 * the main play triggers submits again.
	 */
	private boolean submitFlag = true;
	/**
	 * Pixels reserved for each separator when menuPop item widths are computed.
	 */
	private int mSeparator = 2;
	/**
	 * True between fullscreen() and restorationScreen(). While true, comment pages that arrive are
	 * not added to the list.
	 */
	boolean mFullScreenFlag = false;
	/**
	 * Comments saved when entering full screen; recoverAdapter adds them back on leaving it.
	 */
	private List<CommentList> comListAll = new ArrayList<CommentList>();

	private Bitmap peopleHeader;
	/**
	 * Last first-frame image loaded for the surface. It is put back as the surface background
	 * whenever playback is not showing.
	 */
	BitmapDrawable mFirstFrame;

	/**
	 * Result maps written by background tasks and read by their onPostExecute or by mHandler on
	 * the main thread; each holds at least an "errno" entry.
	 */
	private Map<String, Object> videoMap;
	private Map<String, Object> conMap;
	Map<String, Object> favoriteMap;

	private List<VideoList> videos;
	/**
	 * Starts as the Intent's copy; checkBaseVideo replaces it with the server's copy. The URL in
	 * url is not recomputed when that happens.
	 */
	private VideoList mVideo;

	// ////// 以下是菜单部分控制
	private PopupWindow menuPop;
	private View view_menu;
	/**
	 * Display size in pixels read in onCreate; width sizes the menu items.
	 */
	private int width;
	private int height;
	// ////// 以上是菜单部分控制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. initView creates the list and its header before initPlayView
		// reads views from the header, and both must run before setData resizes and fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		context = this;
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		ActivityManagerUtils.add(this); // 添加到Activity栈中进行管理

		// 获取传值过来的视频Video对象
		Intent intent = getIntent();
		// With no video in the extras the activity finishes right away, and none of the views
		// below are built.
		mVideo = (VideoList) intent.getExtras().getSerializable("video");
		asyncImageLoader = AsyncImageLoader.getInstance();
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
		mIsRefresh = false;
		if (mVideo == null) {
			finish();
		} else {
			// The URL is resolved before any view exists, since it depends only on the login state
			// and the video.
			getVideoUrl();
			mIsRefresh = false;
			initView(); // 初始化所有控件
			initPlayView();
			setData(); // 设置数据
			// First page: 10 comments starting at offset 0. Later pages are requested by
			// CommentAutoLoadListener.
			initAdapter(10, 0); // 加载评论列表
			addListener(); // 添加监听
			initPopupWindow();
			Log.i("lj", "flag==" + (BaseLoginUtil.checkLogin(this)));
			// On success, checkBaseVideo replaces mVideo with the server's copy and calls setData
			// again, so the displayed details are refreshed.
			getVideoBaseInfo(mVideo.videoId);
			// The login entry appears in the menu only for a logged-out user; setResultForLogin
			// rebuilds the menu without it.
			if (BaseLoginUtil.checkLogin(this)) {
				initMenuPopupWindow(false);
			} else {
				initMenuPopupWindow(true);
			}
			Log.i(TAG, "VideoPlayActivity onCreate");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Returning to the activity restores the first-frame background and reloads the uploader's
		// portrait.
		if (mFirstFrame != null && mSurfaceView != null) {
			mSurfaceView.setBackgroundDrawable(mFirstFrame);
		}
		setImageFromNet(people_header, mVideo.portraitUrl);
	}

	/**
	 * Computes url. A logged-in uploader watching their own video gets the local file path stored
	 * under their account and the video id, when that file still exists. Every other case falls
	 * through to a network URL.
	 */
	private void getVideoUrl() {
		if (BaseLoginUtil.checkLogin(this)) {
			User user = BaseLoginUtil.readUser(this);
			// Only the uploader's own videos are looked up locally, so viewing someone else's
			// video never touches the database.
			if (user.userAccount.equals(mVideo.uploader)) {
				String md5 = mVideo.videoId;
				if (mDbHelper == null) {
					mDbHelper = DBHelper.getInstance(this);
				}
				String path = mDbHelper.queryLocalPath(user.userAccount,
						md5);
				if (!StringUtil.isBlank(path)) {
					File file = new File(path);
					if (file.exists()) {
						url = path;
						return;
					}
				}
			}
		}
		// judgeVideoType 0 selects the VGA URL; any other type uses videoUrl as given.
		int vidType = mVideo.judgeVideoType();
		if (vidType == 0) {
			url = mVideo.getVGAUrl();
		} else {
			url = mVideo.videoUrl;
		}
	}

	private void initPlayView() {
		// Resets to the windowed state first. On this call mSurfaceView is not assigned yet, and
		// restorationScreen catches the exception its background step raises.
		restorationScreen();
		keepScreenOn();
		context = this;
		playBtn = (ImageButton) mHeaderView.findViewById(R.id.playBtn);
		mPlay_Btn = (Button) mHeaderView.findViewById(R.id.play_btn);
		SeekBarProgress = (SeekBar) mHeaderView.findViewById(R.id.skbProgress);
		mSurfaceView = (RoteteSurfaceView) mHeaderView
				.findViewById(R.id.play_surfceview);
		play_btn_layout = (LinearLayout) mHeaderView
				.findViewById(R.id.playbtnlayout);
		mPlayAllTime = (TextView) mHeaderView
				.findViewById(R.id.video_play_all_time);
		mPlayCurrentTime = (TextView) mHeaderView
				.findViewById(R.id.video_play_current_time);
		mVideoLoadingProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.video_loading);

		SeekBarProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mSurfaceView.setOnClickListener(btnListener);
		// Double-tap toggles full screen. count tracks taps in a pair. For taps at 1000 ms and
		// 1200 ms, the second one finds 1200 - 1000 < 300 and toggles. A third tap at 1400 ms
		// checks 1400 - 1200 against the previous pair and also toggles.
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			int count = 0;
			long firClick = 0;
			long secendClick = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
						long clickInterval = firClick - secendClick;
						if (clickInterval > 0 && clickInterval < 300) {
							// 双击事件
							if (mFullScreenFlag) {
								recoverAdapter();
								initVideoScreen();
							} else {
								fullscreen();
							}
							count = 0;
						}
					} else if (count == 2) {
						secendClick = System.currentTimeMillis();
						if (secendClick - firClick < 300) {
							if (mFullScreenFlag) {
								recoverAdapter();
								initVideoScreen();
							} else {
								fullscreen();
							}
						}
						count = 0;
					}
				}
				// Returning false lets the view's click listener run too, so each tap on the
				// surface also goes through btnListener to play or pause.
				return false;
			}
		});
		playBtn.setOnClickListener(btnListener);
		mPlay_Btn.setOnClickListener(btnListener);
		// The player reports progress, buffering, completion and errors back through mHandler.
		mPlayer = new Player(mSurfaceView, SeekBarProgress, mHandler);
	}

	/**
	 * 全屏显示
	 */
	private void fullscreen() {
		// Hides every bar around the video and sizes ll_video to the whole display.
		mFullScreenFlag = true;
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideView(findViewById(R.id.top_tool_videoplay));
		hideView(findViewById(R.id.top_tool_videoplay_shadow));
		hideView(findViewById(R.id.play_people_info));
		hideView(findViewById(R.id.play_shadow));
		hideView(findViewById(R.id.play_bottom));
		hideView(findViewById(R.id.play_layout_video_info));
		hideView(findViewById(R.id.video_i));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;

		int viewHeight;
		int viewWidth;
		// The metrics were read before the orientation request takes effect. A landscape video
		// therefore swaps them: a 480x800 portrait reading gives a box 800 wide and 480 high.
		if (mVideo.isLandscape()) {
			// 横屏传视频
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			viewHeight = nowWidth;
			viewWidth = nowHeigth;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			viewWidth = nowWidth;
			viewHeight = nowHeigth;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				viewWidth, viewHeight);
		ll_video.setLayoutParams(params);
		// The list is disabled and scrolled to the header so only the video shows. Message 1008
		// then saves and empties the comments.
		mReviewList.setEnabled(false);
		mReviewList.setSelection(0);
		// Handled asynchronously, so the list is emptied after this method returns.
		mHandler.sendEmptyMessage(1008);

	}

	private void restorationScreen() {
		// Undoes fullscreen(): clears the full-screen window flags, shows the bars again, hides
		// the control layout and re-enables the list.
		mFullScreenFlag = false;
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		hideView(play_btn_layout);
		showView(findViewById(R.id.top_tool_videoplay));
		showView(findViewById(R.id.top_tool_videoplay_shadow));
		showView(findViewById(R.id.play_people_info));
		showView(findViewById(R.id.play_shadow));
		showView(findViewById(R.id.play_layout_video_info));
		showView(findViewById(R.id.play_bottom));
		showView(findViewById(R.id.video_i));
		showView(play_shadow);
		mReviewList.setEnabled(true);
		try {
			// When not playing, the first frame covers the surface; while playing it is made
			// transparent so the video shows through.
			if (!videoPlaying) {
				mSurfaceView.setBackgroundDrawable(mFirstFrame);
			} else {
				mSurfaceView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {

		/** head Info about user, etc. */
		title_userName = (TextView) findViewById(R.id.play_username);
		// The header is added before initAdapter sets the adapter.
		mReviewList = (ListView) findViewById(R.id.play_video_review_list);
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.video_play_listviewheaer, null);
		// From here on, list positions are shifted by one relative to adapter indexes.
		mReviewList.addHeaderView(mHeaderView);

		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		play_nearby_btn = (ImageButton) findViewById(R.id.play_nearby_btn);
		play_back_btn = (Button) findViewById(R.id.play_back_btn);
		people_header = (ImageView) findViewById(R.id.play_people_header);
		video_userName = (TextView) findViewById(R.id.play_video_userName);
		video_desc = (TextView) findViewById(R.id.play_video_desc);

		/** list header videoplay surface view */
		play_video_btn = (ImageView) mHeaderView
				.findViewById(R.id.play_video_btn);
		play_shadow = (ImageView) mHeaderView.findViewById(R.id.play_shadow);
		layout_video = (RelativeLayout) mHeaderView
				.findViewById(R.id.layout_video);
		camera_place = (TextView) mHeaderView
				.findViewById(R.id.play_camera_place);
		video_fees = (TextView) mHeaderView.findViewById(R.id.play_video_fees);
		video_price = (TextView) mHeaderView.findViewById(R.id.tv_video_price);
		layout_price = (LinearLayout) mHeaderView
				.findViewById(R.id.play_layout_price);
		video_detail = (RelativeLayout) mHeaderView
				.findViewById(R.id.play_detail_layout);// 视频详细信息
		time_length = (TextView) mHeaderView
				.findViewById(R.id.play_time_length_text);
		play_counts = (TextView) mHeaderView
				.findViewById(R.id.play_counts_text);
		upload_time = (TextView) mHeaderView
				.findViewById(R.id.play_upload_time);
		upload_date = (TextView) mHeaderView
				.findViewById(R.id.play_upload_date);

		/** bottom favorite and accuse button layout */
		play_store = (LinearLayout) findViewById(R.id.play_store);
		play_accuse = (RelativeLayout) findViewById(R.id.play_accuse);
		play_heart = (ImageView) findViewById(R.id.play_heart);
		favorite_count = (TextView) findViewById(R.id.favorite_count);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_play_bottom);

	}

	/**
	 * 缩回播放界面
	 */
	public void initVideoScreen() {
		// Leaves full screen and forces portrait. The video box size comes from the video's
		// orientation and from the boolean returned by the home activity's getMetric.
		restorationScreen();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// True picks the larger box (315x252 dp landscape, 252x315 dp portrait); false picks
		// 280x210 or 210x280 dp. DensityUtil.dip2px converts each size to pixels.
		boolean flag = ActivityManagerUtils.getHomeActivity().getMetric();
		System.out.println("orimation ==" + mVideo.orientation);
		if (mVideo.isLandscape()) {
			// 横屏传视频
			LinearLayout.LayoutParams params;
			if (flag) {
				params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
						315), DensityUtil.dip2px(this, 252));
			} else {
				params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
						280), DensityUtil.dip2px(this, 210));

			}
			ll_video.setLayoutParams(params);
			play_shadow.setImageResource(R.drawable.replay_shadow);
		} else {
			// Portrait videos use the same sizes with width and height swapped, plus the portrait
			// shadow image.
			LinearLayout.LayoutParams params;
			if (flag) {
				params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
						252), DensityUtil.dip2px(this, 315));
			} else {
				params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
						210), DensityUtil.dip2px(this, 280));
			}
			ll_video.setLayoutParams(params);
			play_shadow.setImageResource(R.drawable.replay_shadow_portrait);
		}
		hideView(play_btn_layout);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		String nickName = mVideo.nickName;
		// Null, empty, "null" and "NULL" nicknames all fall back to the same placeholder text.
		if (nickName == null || "".equals(nickName) || "null".equals(nickName)
				|| "NULL".equals(nickName)) {
			nickName = "未知";
		}
		title_userName.setText(nickName); // 设置用户名
		setImageFromNet(people_header, mVideo.portraitUrl);
		video_userName.setText(nickName);
		video_desc.setText(mVideo.videoDesc);// 设置视频的描述

		// The box is resized for the video's orientation before the first frame loads into it.
		initVideoScreen();
		setImageFromNet(mSurfaceView, ImageUtil.videoUrl2FirstFrameUrl(
				mVideo.videoUrl, "vga"));
		camera_place.setText(mVideo.shotAddress);
		// The price text is set only for charged videos; free ones show only the free label.
		if (VideoChargesUtil.isFree(mVideo.charges)) {
			video_fees.setText(R.string.free);
		} else {
			video_price.setText(String.valueOf(mVideo.charges));
			video_fees.setText(R.string.charges);
		}
		time_length.setText(FormatUtil.secondFormat(mVideo.durationTime));
		play_counts.setText(FormatUtil.numberFormat(mVideo.playCount));
		upload_date.setText(FormatUtil.dateFormat(mVideo.shotTime) + " "
				+ FormatUtil.timeFormat(mVideo.shotTime));
		setFavoriteCount(mVideo.favoriteCount);
		// Only a logged-in user's favorite state is queried; otherwise the heart keeps its layout
		// default.
		if (BaseLoginUtil.checkLogin(this)) {
			checkFavoriteStatus();
		}
	}

	@Override
	public void finish() {
		// Removes this activity from ActivityManagerUtils' stack before the platform finishes it,
		// so every finish() call also updates that stack.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	private void goToHomeActivity() {
		// Opens the home screen in its nearby mode with this video as context.
		Intent intent = new Intent(this, HomeActivity.class);
		Bundle bun = new Bundle();
		bun.putSerializable("video", mVideo);
		bun.putBoolean("isNearBy", true);
		intent.putExtras(bun);
		startActivity(intent);
	}

	private void addListener() {
		play_nearby_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHomeActivity();
			}
		});

		play_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		people_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = BaseLoginUtil.readUser(VideoPlayActivity.this);
				String userAccount = mVideo.uploader;
				// Tapping the portrait opens the user's own profile screen when they uploaded the
				// video; otherwise it opens the uploader's public profile.
				if (null != user && user.userAccount.equals(userAccount)) {
					startActivity(new Intent(VideoPlayActivity.this,
							MyInfoActivity.class));
				} else {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userAccount", mVideo.uploader);
					startActivity(intent);
				}
			}
		});

		play_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseLoginUtil.checkLogin(VideoPlayActivity.this)) {
					addFavoriteVideo();
				} else {
					startActivity(new Intent(VideoPlayActivity.this,
							LoginNewActivity.class));
				}
			}
		});

		play_accuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the report popup below the user name. The x offset centres the 178 dp
				// popup on play_accuse's width: for width 200 px and dip2px giving 267 px, x = 100
				// - 133 = -33.
				if (!pop.isShowing()) {
					int x = play_accuse.getWidth() / 2
							- DensityUtil.dip2px(VideoPlayActivity.this, 178)
							/ 2;
					pop.showAsDropDown(title_userName, x,
							DensityUtil.dip2px(VideoPlayActivity.this, 3));
				} else {
					pop.dismiss();
				}
			}
		});

		mReviewList.setOnScrollListener(new CommentAutoLoadListener());

		/**
		 * 添加监听进入评论操作
		 */
		mReviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header (the video), not a comment.
				if (position == 0) {
					return;
				}
				// Subtracts one so the list position maps to the adapter index, because of the
				// header row.
				final CommentList comment = (CommentList) mAdapter
						.getItem(position - 1);
				// The menu offered depends on who is viewing. A logged-out user is sent to login.
				if (!BaseLoginUtil.checkLogin(context)) {
					toLoginActivity();
				} else if (BaseLoginUtil.readUser(context).userAccount
						.equals(mVideo.uploader)
						&& !BaseLoginUtil.readUser(context).userAccount
								.equals(comment.userAccount)) {
					// The viewer is the uploader and the comment is someone else's: reply, delete
					// or copy.
					new AlertDialog.Builder(context)
							.setTitle(R.string.video_play_menu_title_comment)
							.setItems(R.array.answer_video_self,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												answerComment(comment);
												break;
											case 1:
												mAdapter.deleteItem(comment,
														mVideo.videoId,
														mVideo.uploader);
												break;
											case 2:
												copyComment(comment);
											default:
												break;
											}

										}
									}).create().show();
				} else if (!BaseLoginUtil.readUser(context).userAccount
						.equals(comment.userAccount)) {
					// The viewer is not the uploader and the comment is someone else's: reply or
					// copy only.
					new AlertDialog.Builder(context).setTitle(
							R.string.video_play_menu_title_comment).setItems(
							R.array.answer_comment_other,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										answerComment(comment);
										break;
									case 1:
										copyComment(comment);
										break;
									default:
										break;
									}
								}
							}).create().show();
				} else {
					// The comment is the viewer's own, uploader or not: delete or copy only.
					new AlertDialog.Builder(context)
							.setTitle(R.string.video_play_menu_title_comment)
							.setItems(
									R.array.answer_comment_self,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												mAdapter.deleteItem(comment,
														mVideo.videoId,
														mVideo.uploader);
												break;
											case 1:
												copyComment(comment);
												break;
											default:
												break;
											}
										}
									}).create().show();
				}
			}
		});
	}

	/**
	 * 复制评论内容
	 * 
	 * @param comment
	 */
	public void copyComment(CommentList comment) {
		ClipboardManager clipboardManager;
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the text-only clipboard API, so only the comment's plain content is copied.
		clipboardManager.setText(comment.commentContent);
	}

	public void answerComment(CommentList comment) {
		if (!BaseLoginUtil.checkLogin(context)) {
			Intent intent = new Intent(context, LoginNewActivity.class);
			context.startActivity(intent);
		}
		User user = BaseLoginUtil.readUser(context);
		// Replying to one's own comment is refused with a toast.
		String userAccount = comment.userAccount;// get comment 's bin user
													// account
		if (null != user && user.userAccount.equals(userAccount)) {
			Toast.makeText(context, R.string.replay_self_err, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(context, CommentActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("comment", comment);
			extras.putSerializable("video", mVideo);
			// reviewFlag 1 marks a reply to a comment; reportReview sends 0 for a new comment on
			// the video.
			extras.putInt("reviewFlag", 1);
			intent.putExtras(extras);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_bottom_to_top,
					R.anim.alpha_action);
		}
	}

	/**
	 * 提交消费信息
	 */
	private void submitConsumptionInfo() {
		// Reports one play to the server and shows the play count it returns. Skipped once a
		// submission has succeeded.
		if (submitFlag) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					User user = BaseLoginUtil.readUser(VideoPlayActivity.this);
					String token = BaseLoginUtil.readToken(VideoPlayActivity.this);
					// A logged-out viewer is submitted with an empty account string.
					String userAccount = "";
					if (user != null) {
						userAccount = user.userAccount;
					}
					boolean success = false;
					try {
						// 增加播放次数到数据库
						conMap = VideoPlayService.submitConsumptionInfo(
								userAccount, mVideo.videoId, 0, token);
						success = true;
					} catch (Exception e) {
					}
					return success;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						// conMap is read only when the call did not throw. Any errno other than 0
						// leaves submitFlag set, so a later play start tries again.
						int errNo = (Integer) conMap.get("errno");
						if (errNo == 0) {
							int playCount = (Integer) conMap.get("playCount");
							Log.i("i", "playCount>>:" + playCount);
							mVideo.playCount = playCount;
							play_counts.setText(FormatUtil
									.numberFormat(mVideo.playCount));
							submitFlag = false;
						}
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * 初始化列表数据
	 * 
	 * @param pageItem
	 * @param startPos
	 */
	private void initAdapter(final int pageItem, final int startPos) {
		// The adapter is created once and reused. Later calls only fetch another page into it.
		if (mAdapter == null) {
			mAdapter = new ListViewAdapter_Com(this, new ArrayList<CommentList>(),
					mReviewList, mVideo);
			mReviewList.setAdapter(mAdapter);
		}
		// Prevents overlapping requests. Two scroll events before the first reply produce one
		// fetch.
		if (loadBool) {
			loadBool = false;
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success;
					try {
						// 获取评论结果
						comMap = CommentService.getVideoComment(
								mVideo.videoId, pageItem, startPos);
						success = true;
					} catch (Exception e) {
						success = false;
						e.printStackTrace();
					}
					return success;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Cleared before the result is checked, so a failed load still allows the next
					// request.
					loadBool = true;
					if (result) {
						checkData();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * 校验数据
	 */
	private void checkData() {
		// Only errno 0 is used; any other value is ignored and the list stays as it was.
		int errNo = (Integer) comMap.get("errno");
		switch (errNo) {
		case 0:
			comList = (List<CommentList>) comMap.get("result");
			if (!comList.isEmpty()) {
				Log.i("yanhailong", "checkData mAdapter add Item");
				// A page that arrives while in full screen is dropped, since the list there must
				// stay empty until recoverAdapter runs.
				if (!mFullScreenFlag) {
					mAdapter.addItems(comList);
					mAdapter.notifyDataSetChanged();
					comList.clear();
				}
			}
			break;

		default:
			break;
		}
	}

	// 初始化举报信息
	private void initPopupWindow() {
		// Builds the report popup: a one-item list, 178 dp wide, matching the centring offset in
		// addListener.
		view = getLayoutInflater().inflate(R.layout.popup_accuse, null);
		accuse_list = (PeListView) view.findViewById(R.id.play_popup_list);
		pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setWidth(DensityUtil.dip2px(this, 178));
		pop.setOutsideTouchable(true);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> item = new HashMap<String, String>();
		item.put("list_name", getString(R.string.accuse));
		list.add(item);
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.item_group, new String[] { "list_name" },
				new int[] { R.id.group_text });
		accuse_list.setAdapter(adapter);

		accuse_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Reporting requires login. When redirected to login, the popup stays open.
					if (BaseLoginUtil.checkLogin(VideoPlayActivity.this)) {
						Intent intent = new Intent(VideoPlayActivity.this,
								AccuseActivity.class);
						intent.putExtra("videoId", mVideo.videoId);
						startActivity(intent);
						pop.dismiss();
					} else {
						toLoginActivity();
					}

					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// A tap released outside the popup's view closes it; the event is still delivered
			// normally.
			if (pop.isShowing() && !Tools.decideClickPosition(view, ev.getX(),
					ev.getY())) {
				pop.dismiss();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Entering full screen has already saved and emptied the comments; a rotation then saves
		// again only what the list holds, so an emptied list does not replace the saved one.
		if (mFullScreenFlag && mAdapter.getCount() > 0) {
			mHandler.sendEmptyMessage(1008);
		}
		Log.i(TAG, "VideoPlayActivity onConfigurationChanged");
	}

	/**
	 * 判断该视频是否已收藏
	 */
	private void checkFavoriteStatus() {
		// Asks the server whether the logged-in user has this video in favorites and sets the
		// heart icon to match.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success;
				User user = BaseLoginUtil.readUser(VideoPlayActivity.this);
				String token = BaseLoginUtil.readToken(VideoPlayActivity.this);
				Log.i("i", "checkFavoriteStatus>>:" + token);
				try {
					favoriteMap = FavoriteVideoService.checkFavoriteStatus(
							user.userAccount, mVideo.videoId, token);
					success = true;
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// 检测是否收藏了当前视频(成功返回errno=0，count表示是否收藏该视频；count=1:已收藏
					// count=0:未收藏)

					int errNo = (Integer) favoriteMap.get("errno");
					if (errNo == 0) {
						int count = (Integer) favoriteMap.get("count");
						// A non-empty token in the reply replaces the saved one.
						String token = (String) favoriteMap.get("token");
						if (token != null && !"".equals(token)) {
							BaseLoginUtil.saveToken(VideoPlayActivity.this,
									token);
						}
						if (count == 1) {
							play_heart
									.setImageResource(R.drawable.play_heart);
							mIsFavoriteVideo = true;
						} else {
							mIsFavoriteVideo = false;
							play_heart
									.setImageResource(R.drawable.play_heart_empty);
						}

					}
				} else {
					// A failed request shows the empty heart but leaves mIsFavoriteVideo
					// unchanged.
					play_heart.setImageResource(R.drawable.play_heart_empty);
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * 刷新视频界面
	 */
	private void refresh() {
		// The list and bottom bar are hidden until checkBaseVideo, seeing mIsRefresh, shows them
		// again. If the fetch fails or returns no video, they stay hidden.
		mIsRefresh = true;
		mReviewList.setVisibility(View.GONE);
		layout_bottom.setVisibility(View.GONE);
		// Playback is stopped and the play button is restored, so the refreshed video starts over
		// from 9000.
		if (playing) {
			mPlayer.stop();
			videoPlaying = false;
			playing = false;
			showView(play_video_btn);
			hideView(mVideoLoadingProgressBar);
		}
		if (mAdapter != null) {
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetChanged();
		}
		// Comments are cleared above and reloaded only after the new details arrive.
		if (mVideo != null) {
			getVideoBaseInfo(mVideo.videoId);
		}
	}

	/**
	 * 评论点击事件 监听
	 * 
	 * @param v
	 */
	public void reportReview(View v) {
		if (BaseLoginUtil.checkLogin(this)) {
			// Opens the comment screen for a new top-level comment, with request code 88.
			Intent intent = new Intent(this, CommentActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("reviewFlag", 0);
			extras.putSerializable("video", mVideo);
			intent.putExtras(extras);
			startActivityForResult(intent, 88);
			overridePendingTransition(R.anim.slide_bottom_to_top,
					R.anim.alpha_action);
		} else {
			startActivity(new Intent(this, LoginNewActivity.class));
		}
	}

	/**
	 * video detail fee location etc.
	 * 
	 * @param v
	 */
	public void videoDetailClick(View v) {
		if (video_detail.getVisibility() == View.VISIBLE) {
			video_detail.setVisibility(View.GONE);
		} else {
			video_detail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 转播视频 到微博
	 * 
	 * @param v
	 */
	public void transmitToweibo(View v) {
		if (BaseLoginUtil.checkLogin(this)) {
			User user = BaseLoginUtil.readUser(this);
			// Forwarding is offered only when the user's authType is "1"; other logged-in users
			// get an error toast.
			if (!"1".equals(user.authType)) {
				Toast.makeText(this, R.string.not_sina_weibo_err,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, TransmitActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("video", mVideo);
				intent.putExtras(extras);
				startActivityForResult(intent, 89);
				overridePendingTransition(R.anim.slide_bottom_to_top,
						R.anim.alpha_action);
			}
		} else {
			startActivity(new Intent(this, LoginNewActivity.class));
		}
	}

	/**
	 * 视频界面实例化其Adapter
	 */
	public void reinitAdapter() {
		// Empties the list and requests the first page again. If a load is still in flight, that
		// request is dropped by loadBool.
		if (mAdapter != null) {
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetChanged();
		}
		initAdapter(10, 0);
	}

	/**
	 * 视频界面Adapter全局保存写数据；
	 * 
	 * @param comments
	 */
	private void saveAdapter(List<CommentList> comments) {
		// Replaces any earlier saved set rather than adding to it.
		comListAll.clear();
		comListAll.addAll(comments);
		Log.i("i", "comListAll=====>:" + comListAll.toString());
	}

	/**
	 * 横屏返回竖屏界面时调用
	 */
	public void recoverAdapter() {
		// Appends the comments saved on entering full screen. The list was emptied then, so this
		// restores its earlier contents.
		if (comListAll != null) {
			Log.i("yanhailong", "comListAll>>:" + comListAll.toString()
					+ "===recoveradapter");
			mAdapter.addItems(comListAll);// add back data
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加到收藏
	 */
	private void addFavoriteVideo() {
		final User user = BaseLoginUtil.readUser(this);
		// Uploaders cannot favorite their own video, and nothing is sent without a network
		// connection.
		if (user != null && user.userAccount.equals(mVideo.uploader)) {
			Toast.makeText(VideoPlayActivity.this, R.string.refuse_favorite,
					Toast.LENGTH_SHORT).show();
		} else if (NetUtil.checkNet(VideoPlayActivity.this)) {
			// 增加数据到收藏
			new FavoriteVideoThread().start();
			// The thread starts before pd exists, but its reply is handled on the main thread
			// after this method returns, so pd is set by the time mHandler dismisses it.
			pd = new ProgressDialog(VideoPlayActivity.this);
			String msg;
			if (mIsFavoriteVideo) {
				msg = getString(R.string.favorite_canceling);
			} else {
				msg = getString(R.string.favorite_adding);
			}
			pd.setMessage(msg);
			pd.show();
		} else {
			Toast.makeText(VideoPlayActivity.this, R.string.err_network,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 设置视频收藏人数
	 */
	private void setFavoriteCount(int count) {
		favorite_count.setText(String.valueOf(count));
		mVideo.favoriteCount = count;
	}

	/**
	 * 获取Video基本信息
	 */
	private void getVideoBaseInfo(final String videoId) {
		// Fetches the video's current details by id. Runs from onCreate and from refresh.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success;
				try {
					videoMap = VideoListService.getVideoBaseInfo(videoId);
					success = true;
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}
				return success;
			}

			@Override
			protected void onPreExecute() {
				// The loading dialog is shown only for a manual refresh; the first load in
				// onCreate is silent.
				if (mIsRefresh) {
					pd = new ProgressDialog(VideoPlayActivity.this);
					pd.setMessage(getString(R.string.loading));
					pd.show();
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Dismisses whatever dialog pd holds at the time, whichever task created it.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (result) {
					checkBaseVideo();
				} else {
					Toast.makeText(VideoPlayActivity.this,
							R.string.getdata_fail, Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 校验Video基本信息
	 */
	private void checkBaseVideo() {
		// errno 0 with a non-empty result redraws from the server's copy, and -31 sends the user
		// to login. Every other errno, and an empty result, leaves the screen as it was.
		int errNo = (Integer) videoMap.get("errno");
		switch (errNo) {
		case 0:
			videos = (List<VideoList>) videoMap.get("result");
			if (videos == null || videos.isEmpty()) {
				// video does not exist or was deleted
			} else {
				Log.i("i", "videos>>>:" + videos.get(0).toString());
				// Only the first video in the result is used.
				mVideo = videos.get(0);
				if (mIsRefresh) {
					mReviewList.setVisibility(View.VISIBLE);
					layout_bottom.setVisibility(View.VISIBLE);
					reinitAdapter();
				}
				setData();
			}
			break;
		// Presumably a session error from the server; the login screen is opened with request code
		// 66.
		case -31:
			toLoginActivity();
			break;
		}
	}

	/**
	 * 跳转至登录界面
	 */
	private void toLoginActivity() {
		// Request code 66 identifies the login result.
		Intent intent = new Intent(this, LoginNewActivity.class);
		startActivityForResult(intent, 66);
	}

	/**
	 * when login
	 */
	public void setResultForLogin() {
		// After login the menu is rebuilt with two columns and no login entry.
		initMenuPopupWindow(false);
	}

	/**
	 * 设置播放Video
	 */
	private void setVideoUrl() {
		// Starts the player on url; a blank url shows a toast and leaves the player idle.
		if (!StringUtil.isBlank(url)) {
			mPlayer.playUrl(url);// 设置路径
		} else {
			handler_toast("无视频地址");
		}
	}

	/**
	 * playing means the player has been given a URL and not stopped since. videoPlaying means it
	 * is currently running rather than paused. Stop, error and onPause clear both.
	 */
	boolean videoPlaying = false;
	boolean playing = false;

	// 播放
	View.OnClickListener btnListener = new View.OnClickListener() {
		// Each click source maps to a message so the player is driven only from
		// handlerDoSomething.
		int count = 0;

		@Override
		public void onClick(View v) {
			if (v == playBtn) {
				if (!videoPlaying) {
					// The first start loads the URL (9000); a later one resumes through 9001, which
					// sets videoPlaying itself.
					videoPlaying = !playing;
					mHandler.sendEmptyMessage(playing ? 9001 : 9000);
					playing = true;
				}
			} else if (v == mPlay_Btn || v == play_video_btn
					|| v == mSurfaceView) {
				// The first start reports the play and loads the URL. After that, each tap toggles
				// pause through 9001, and in full screen it also shows the control bar.
				if (!playing) {
					playing = true;
					videoPlaying = true;
					submitConsumptionInfo();
					mHandler.sendEmptyMessage(9000);
				} else {
					mHandler.sendEmptyMessage(9001);
					if (mFullScreenFlag) {
						mHandler.sendEmptyMessage(9100);
					}
				}
			}
		}
	};

	/**
	 * 获取Message 操作视频界面
	 * 
	 * @param msg
	 */
	@Override
	protected void handlerDoSomething(Message msg) {

		// Player messages are handled here, after mHandler's own switch. New codes must not reuse
		// 0, -1 or 11, which that switch also acts on.
		switch (msg.what) {
		case 9000:// 开始播放
			// Start: clears the surface background so video frames show, loads url, and shows the
			// loading spinner until buffering ends (9106).
			mSurfaceView.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			setVideoUrl();
			mPlay_Btn.setText("puse");
			hideView(play_video_btn);
			showView(mVideoLoadingProgressBar);
			hideView(findViewById(R.id.video_i));
			break;

		// Toggles between play and pause from videoPlaying. Pausing shows the play overlay again
		// and, outside full screen, the info view.
		case 9001:// 暂停/继续播放
			if (!videoPlaying) {
				mSurfaceView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				videoPlaying = true;
				playBtn.setBackgroundResource(R.drawable.play);
				mPlayer.play();
				mPlay_Btn.setText("puse");
				hideView(play_video_btn);
				showView(mVideoLoadingProgressBar);
				hideView(findViewById(R.id.video_i));
			} else {
				videoPlaying = false;
				playBtn.setBackgroundResource(R.drawable.pause);
				mPlayer.pause();
				mPlay_Btn.setText("play");
				showView(play_video_btn);
				hideView(mVideoLoadingProgressBar);
				if (mFullScreenFlag) {
					hideView(findViewById(R.id.video_i));
				} else {
					showView(findViewById(R.id.video_i));
				}
			}
			break;

		case 9003:// 停止播放并退出
			// Stops only a running player, then leaves the screen.
			if (mPlayer.mMediaPlayer.isPlaying()) {
				mPlayer.stop();
			}
			finish();
			break;

		case 9002:// 暂停
			mPlayer.pause();
			break;

		// 9105 and 9106 bracket buffering: the spinner shows between them and the play overlay
		// stays hidden.
		case 9105:// 开始缓冲
			hideView(play_video_btn);
			showView(mVideoLoadingProgressBar);
			hideView(findViewById(R.id.video_i));
			break;
		case 9106:// 缓冲结束
			hideView(play_video_btn);
			hideView(mVideoLoadingProgressBar);
			hideView(findViewById(R.id.video_i));
			break;
		// Sent on entering full screen and after a rotation while the list holds comments: they
		// are copied to comListAll first and only then cleared, so recoverAdapter can put them
		// back.
		case 1008:// 全屏时保存并清空评论
			saveAdapter(mAdapter.getComments());
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetInvalidated();
			Log.i(TAG, mAdapter.getCount() + "mAdapter.getCount()");
			break;
		// The bar is shown only in full screen; otherwise it is hidden again at once. Removing the
		// pending 9101 first restarts the 5-second hide timer on each tap.
		case 9100:// 显示播放控制栏
			showView(play_btn_layout);
			if (!mFullScreenFlag) {
				hideView(play_btn_layout);
			}
			mHandler.removeMessages(9101);
			mHandler.sendEmptyMessageDelayed(9101, 5000);
			break;
		case 9101:// 隐藏播放控制栏
			// Fades the bar over 2 seconds while setting it GONE.
			Animation alpha = AnimationUtils.loadAnimation(context,
					R.anim.alpha_action);
			alpha.setDuration(2000);
			play_btn_layout.setAnimation(alpha);
			play_btn_layout.setVisibility(View.GONE);
			break;
		case 9102:// 播放完成
			// On completion the play overlay returns and videoPlaying is cleared. playing stays
			// true, so the next tap resumes through 9001 rather than reloading.
			if (!videoPlaying) {
				showView(play_video_btn);
			} else {
				videoPlaying = false;
				showView(play_video_btn);
			}
			hideView(mVideoLoadingProgressBar);
			if (mFullScreenFlag) {
				hideView(findViewById(R.id.video_i));
			} else {
				showView(findViewById(R.id.video_i));
			}
			mSurfaceView.setBackgroundDrawable(mFirstFrame);
			break;

		case 9103:// 播放出错
			if (mPlayer != null) {
				// Resets the media player so the next start begins from a fresh state.
				mPlayer.mMediaPlayer.reset();
			}
			showView(play_video_btn);
			hideView(mVideoLoadingProgressBar);
			if (mFullScreenFlag) {
				hideView(findViewById(R.id.video_i));
			} else {
				showView(findViewById(R.id.video_i));
			}
			mSurfaceView.setBackgroundDrawable(mFirstFrame);
			// Both flags are cleared, so the next tap goes through 9000 and loads the URL again.
			playing = false;
			videoPlaying = false;
			handler_toast("无法播放此视频 ");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Home and Back act only on the first key-down, ignoring repeats.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (mPlayer != null) {
					mPlayer.stop();
					ActivityManagerUtils.removeSelf();
					finish();
				}
				return handled;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// In full screen, the first Back shows the hidden control bar, the next one leaves
				// full screen, and outside full screen Back stops playback and exits.
				if (mFullScreenFlag && play_btn_layout.getVisibility() == View.GONE) {
					showView(play_btn_layout);
					return handled;
				} else if (mFullScreenFlag) {
					// Comments are restored before the screen is resized back.
					recoverAdapter();
					initVideoScreen();
					return handled;
				} else {
					mPlayer.stop();
					ActivityManagerUtils.removeSelf();
					finish();
					return handled;
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Menu toggles the options popup; in full screen it only closes it.
			if (menuPop.isShowing() || mFullScreenFlag) {
				menuPop.dismiss();// 关闭
				return handled;
			} else {
				menuPop.showAtLocation(getLayoutInflater().inflate(
						R.layout.home, null), Gravity.BOTTOM, 0, 0);
				return handled;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (menuPop.isShowing()) {
				menuPop.dismiss();// 关闭
				return false;
			}
		}
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	private void setImageFromNet(final View v, String imageUrl) {
		// Dispatches on the target view's id; views with other ids are ignored.
		switch (v.getId()) {
		case R.id.play_surfceview:
			final SurfaceView surfaceview = (SurfaceView) v;
			// The loader returns a cached drawable at once, or null and calls back later. Both
			// paths set the background, write the bitmap to a file named from
			// R.string.first_frame, and keep it in mFirstFrame.
			Drawable cachedFrame = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (surfaceview != null && imageDrawable != null) {
								surfaceview.setBackgroundDrawable(imageDrawable);
								ImageUtil.saveBitmap2File(
										VideoPlayActivity.this,
										ImageUtil.drawable2Bitmap(imageDrawable),
										getString(R.string.first_frame));
								mFirstFrame = (BitmapDrawable) imageDrawable;
							}
						}
					});

			// Until the callback arrives, a placeholder matching the video's orientation is shown.
			if (cachedFrame != null) {
				surfaceview.setBackgroundDrawable(cachedFrame);
				ImageUtil.saveBitmap2File(VideoPlayActivity.this,
						ImageUtil.drawable2Bitmap(cachedFrame),
						getString(R.string.first_frame));
				mFirstFrame = (BitmapDrawable) cachedFrame;
			} else {
				if (mVideo.isLandscape()) {
					surfaceview.setBackgroundResource(R.drawable.video_load_heng);
				} else {
					surfaceview.setBackgroundResource(R.drawable.video_load_shu);
				}
			}
			break;
		case R.id.play_people_header:
			final ImageView header = (ImageView) v;

			// The same cache-or-callback pattern for the portrait, saved under R.string.header,
			// with a default image until it loads.
			Drawable cachedHeader = asyncHeaderLoader.loadDrawable(imageUrl,
					new AsyncHeaderLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (header != null && imageDrawable != null) {
								header.setImageDrawable(imageDrawable);
								ImageUtil.saveBitmap2File(
										VideoPlayActivity.this,
										ImageUtil.drawable2Bitmap(imageDrawable),
										getString(R.string.header));
							}
						}
					});

			if (cachedHeader != null) {
				header.setImageDrawable(cachedHeader);
				ImageUtil.saveBitmap2File(VideoPlayActivity.this,
						ImageUtil.drawable2Bitmap(cachedHeader),
						getString(R.string.header));
			} else {
				header.setImageResource(R.drawable.header_default);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops rather than pauses playback, resetting both flags. Returning
		// therefore starts over from the URL.
		if (playing) {
			try {
				mPlayer.stop();
				videoPlaying = false;
				playing = false;
				showView(play_video_btn);
				hideView(mVideoLoadingProgressBar);
				showView(findViewById(R.id.video_i));
				// Reloads the first frame so the stopped surface shows it instead of a blank area.
				setImageFromNet(mSurfaceView,
						ImageUtil.videoUrl2FirstFrameUrl(mVideo.videoUrl, "vga"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	private void initMenuPopupWindow(boolean isShow) {
		// Inflates a new menu view and popup on every call, replacing the previous ones.
		view_menu = getLayoutInflater().inflate(R.layout.popup_menu, null);
		/** 菜单选项 */
		layout_login = (LinearLayout) view_menu.findViewById(R.id.layout_login);
		layout_search = (LinearLayout) view_menu
				.findViewById(R.id.layout_search);
		layout_refresh = (LinearLayout) view_menu
				.findViewById(R.id.layout_refresh);
		layout_exit = (LinearLayout) view_menu.findViewById(R.id.layout_exit);
		login_separator = (ImageView) view_menu
				.findViewById(R.id.login_separator);
		// Three items share the width after two separators: width 480 gives (480 - 4) / 3 = 158 px
		// each.
		if (isShow) {
			/** 这里会出现除不尽的情况，所以分割距离要少写些，免得超界 */
			mWidth = (width - mSeparator * 2) / 3;
			/** 显示登录和分割线 */
			layout_login.setVisibility(View.VISIBLE);
			login_separator.setVisibility(View.VISIBLE);
		} else {
			// Without the login item, two items share it: (480 - 2) / 2 = 239 px each.
			mWidth = (width - mSeparator) / 2;
			layout_login.setVisibility(View.GONE);
			login_separator.setVisibility(View.GONE);
		}
		layout_login.setLayoutParams(new LinearLayout.LayoutParams(mWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_refresh.setLayoutParams(new LinearLayout.LayoutParams(mWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_exit.setLayoutParams(new LinearLayout.LayoutParams(mWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_login.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
		layout_exit.setOnClickListener(this);

		// 创建PopupWindow对象
		menuPop = new PopupWindow(view_menu, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The background drawable set below is what lets a touch outside close the popup.
		menuPop.setOutsideTouchable(true);

		// 需要设置一下此参数，点击外边可消失
		menuPop.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void onClick(View v) {
		// Each item closes the menu. Refresh reloads this video in place, and exit asks for
		// confirmation first.
		switch (v.getId()) {
		case R.id.layout_login:
			menuPop.dismiss();// 关闭
			toLoginActivity();
			break;
		case R.id.layout_search:
			startActivity(new Intent(this, SearchActivity.class));
			menuPop.dismiss();
			break;
		case R.id.layout_refresh:
			refresh();
			menuPop.dismiss();
			break;
		case R.id.layout_exit:
			menuPop.dismiss();
			exitApp();
			break;
		default:
			break;
		}
	}

	private void exitApp() {
		// On confirmation, every activity in ActivityManagerUtils' stack is removed and this one
		// finishes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_exit);
		builder.setTitle(R.string.warning);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 退出应用程序
						ActivityManagerUtils.removeAll();
						// finish() here also calls removeSelf after removeAll.
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Pages comments in as the list is scrolled to its end, 10 at a time.
	 */
	private class CommentAutoLoadListener implements AbsListView.OnScrollListener {
		private int startPos = 0;
		private int pageItem = 10;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on every scroll-state change while the last row is visible. loadBool in
			// initAdapter drops repeats while a page is loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				Log.i("i", "loading...");
				initAdapter(pageItem, startPos);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index just past the last visible comment (the list's header row left out), used as
			// the start offset of the next page; e.g. first row 3 with 8 visible gives 10.
			startPos = firstVisibleItem + visibleItemCount - 1;
		}
	}

	/**
	 * Sends the favorite toggle off the main thread. It posts what 0 on a reply and -1 on an
	 * exception, and leaves the reply in favoriteMap.
	 */
	private class FavoriteVideoThread extends Thread {
		public void run() {
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(VideoPlayActivity.this);
			String token = BaseLoginUtil.readToken(VideoPlayActivity.this);
			Log.i("i", "addFavoriteVideo:" + token);
			try {
				// The same call is made whether the video is being added or removed; the server's
				// reply decides the result.
				favoriteMap = FavoriteVideoService.addFavoriteVideo(
						user.userAccount, mVideo.videoId, token);
				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// mHandler dismisses the progress dialog for both outcomes.
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles favorite results and progress updates, then passes every message on to
	 * handlerDoSomething.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// errno 0 inverts the heart and mIsFavoriteVideo, and shows the favorite count
			// returned by the server.
			case 0:// 返回成功
				pd.dismiss();
				int errNo = (Integer) favoriteMap.get("errno");
				if (errNo == 0) {
					String token = (String) favoriteMap.get("token");
					if (token != null && !"".equals(token)) {
						BaseLoginUtil.saveToken(VideoPlayActivity.this, token);
					}
					if (mIsFavoriteVideo) {
						play_heart.setImageResource(R.drawable.play_heart_empty);
						Toast.makeText(VideoPlayActivity.this,
								R.string.cancel_favorite_success,
								Toast.LENGTH_LONG).show();
						mIsFavoriteVideo = false;
					} else {
						play_heart.setImageResource(R.drawable.play_heart);
						Toast.makeText(VideoPlayActivity.this,
								R.string.add_favorite_success,
								Toast.LENGTH_LONG).show();
						mIsFavoriteVideo = true;
					}
					// The count comes from the server rather than being adjusted locally.
					mVideo.favoriteCount = (Integer) favoriteMap.get("count");
					setFavoriteCount(mVideo.favoriteCount);
				} else {
					Toast.makeText(VideoPlayActivity.this,
							R.string.favorite_fail, Toast.LENGTH_LONG).show();
				}
				break;
			case -1:// 返回失败
				pd.dismiss();
				Toast.makeText(VideoPlayActivity.this, R.string.request_fail,
						Toast.LENGTH_LONG).show();
				break;
			// Updates the two time labels in seconds: arg1 75000 and arg2 120000 format as 75 and
			// 120 seconds.
			case REFERSHVIDEOPLAYTIME:
				int position = msg.arg1;
				int duration = msg.arg2;
				mPlayAllTime.setText(DateFormatUtil.getTimeShort(duration / 1000));
				mPlayCurrentTime.setText(DateFormatUtil
						.getTimeShort(position / 1000));
				break;
			}
			// Runs for every message, including 0, -1 and 11, so handlerDoSomething must not act
			// on those codes.
			handlerDoSomething(msg);
		}
	};

	/**
	 * Converts the seek bar value to a media position and seeks only when the user releases the
	 * bar.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (mPlayer.mMediaPlayer != null) {
				// Scales to milliseconds: for a duration of 120000 ms, max 100 and progress 25,
				// 120000 * 25 / 100 = 30000. It multiplies before dividing, so the result is not
				// truncated to zero.
				this.progress = mPlayer.mMediaPlayer.getDuration() * progress
						/ seekBar.getMax();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks to the last computed position, which may also come from programmatic progress
			// updates.
			if (mPlayer.mMediaPlayer != null) {
				mPlayer.mMediaPlayer.seekTo(progress);
			}
		}
	}

}

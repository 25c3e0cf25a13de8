/*
 * Shows the signed-in user's profile page: header counts, the portrait, and three child activities
 * (shared videos, favorites, badges) hosted in a TabHost, plus a bottom bar and a menu-key popup.
 * onCreate reads the stored User, fills the views from those cached values, then refreshes them
 * from the server through GetDataTask and through worker threads that report back to myinfoHandler
 * with message codes 0 to 2. Other screens push changes through broadcasts, which MyReceiver
 * handles. A portrait change runs from ShowPickDialog through onActivityResult and the crop screen
 * to the Base64 upload in sendData, then to checkBackData and saveData, which write the new URL
 * into the stored User. The fields user, newFollowerCount and oldFans are shared by the threads,
 * the handler and the receiver.
 */
package com.torriza.mobile.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.record.MediaRecordActivity;
import com.torriza.mobile.activity.user.fans.FansActivity;
import com.torriza.mobile.activity.user.follow.FollowActivity;
import com.torriza.mobile.activity.user.invite.InviteActivity;
import com.torriza.mobile.activity.user.message.MessageActivity;
import com.torriza.mobile.activity.user.setting.SettingsActivity;
import com.torriza.mobile.activity.user.tab.TabMyBadge;
import com.torriza.mobile.activity.user.tab.TabMyCollect;
import com.torriza.mobile.activity.user.tab.TabMyVideo;
import com.torriza.mobile.dbmanager.NewFansDBService;
import com.torriza.mobile.dbmanager.OpenfireMessageDBService;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserBaseInfo;
import com.torriza.mobile.utils.Base64Util;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.MD5;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.ModifyService;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 用户中心·个人信息
 */
public class MyInfoActivity extends TabActivity implements OnClickListener
{
    // 三个tab标签
    public final static String TAB_UPLOAD = "upload";
    /**
     * Each tag is both the tab spec tag and its indicator; onClick switches tabs by these tags.
     */
    public final static String TAB_COLLECT = "collect";
    public final static String TAB_BADGE = "badge";

    // tab中三个按钮（背景和分享/收藏/成就）
    public final static int CHECKED = Color.parseColor("#595959");
    /**
     * Text colors for the three tab count labels: onClick resets all of them to DEFAULT, then
     * paints the selected one with CHECKED.
     */
    public final static int DEFAULT = Color.parseColor("#8f8f8f");

    // 上次点击的按钮
    private int mCurTabId = R.id.my_video_btn;

    // 基本元素
    private TabHost tabHost = null;
    /**
     * Header buttons for the three tabs. onClick also compares their view ids to choose the slide
     * direction.
     */
    private RelativeLayout my_video_btn;
    private RelativeLayout my_collect_btn;
    private RelativeLayout my_badge_btn;
    private ImageView iv_user_head;
    private TextView degree;
    private TextView degree_name;
    private TextView nick_name;
    private TextView follow_people_count;
    private TextView followers_count;
    /**
     * Badge that shows "+n" unseen new fans next to the fans count; it is hidden when the count is
     * zero or below.
     */
    private TextView newFollowers;
    private TextView upload_video_count;
    private TextView favorite_video_count;
    private TextView badgeCount;
    private ImageButton settingsBtn;
    private ImageButton importFriendBtn;
    private LinearLayout layoutMsgBtn;
    private RelativeLayout followEntryBtn;
    private RelativeLayout fansEntryBtn;
    private TextView promptCount;
    /**
     * The whole page scrolls in this view, so its touch listener decides when the current tab
     * should load more.
     */
    private ScrollView scrollView;
    /**
     * Loading indicator shown by GetDataTask and by the LOADING and LOAD_COMPLETE broadcasts.
     */
    private LinearLayout loading;

    /**
     * Selection markers under the three tab buttons; onClick leaves only the current tab's marker
     * visible.
     */
    private ImageView myVideoView;
    private ImageView myCollectView;
    private ImageView myBadgeView;

    /**
     * Out and in animation pairs that onClick plays on the old and new tab content.
     */
    private Animation left_in;
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;

    private Button cameraBtn;
    /**
     * Bottom bar: the video item leaves for the home screen, the user-info item only changes
     * highlighting, and the camera button opens recording.
     */
    private ImageView videoBtnIv;
    private ImageView userinfoBtnIv;
    private TextView videoBtnTv;
    private TextView userinfoBtnTv;

    /**
     * Menu popup toggled by the hardware menu key, offering refresh and exit.
     */
    private PopupWindow menuPop;
    private View view_menu;
    private LinearLayout layout_refresh;
    private LinearLayout layout_exit;
    private ProgressBar upload_bar;

    private ImageView sexIv;

    /**
     * Locally stored user record. Server refreshes change it and it is written back with
     * BaseLoginUtil.saveUser.
     */
    private User user;
    private UserBaseInfo userInfo;
    private String userAccount;
    private Map<String, Object> userinfoMap;
    /**
     * Raw result of the new-follower request; while it is null, initView knows the count has not
     * been fetched yet.
     */
    private Map<String, Object> newFollowerCountMap;
    /**
     * newFollowerCount is the number of unseen new fans, and oldFans is the follower total minus
     * that number; the fans label shows oldFans and the badge shows newFollowerCount.
     */
    private int newFollowerCount;
    private int oldFans;
    private MD5 md5;
    /**
     * Last portrait loaded from the cache file or the network; it is put back on the image view
     * when a portrait upload fails.
     */
    private BitmapDrawable bmpDrawable;

    /**
     * NONE is compared with resultCode, where 0 is the value Android uses for a cancelled result.
     * The other three are the request codes for camera, gallery pick and crop.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Base64 text of the cropped JPEG, sent by sendData.
     */
    private String portraitCode;
    private Map<String, Object> setFollowersLookedMap;
    /**
     * Portrait URL returned by the upload, which saveData stores when it is not empty.
     */
    private String portraitUrl;

    public ProgressDialog pd;
    private NewFansDBService newFansDBSvc;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private MyReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers the activity with ActivityManagerUtils; exitApp clears that registry with
        // removeAll and finish leaves it with removeMyInfoActivity.
        ActivityManagerUtils.add(this);

        setContentView(R.layout.infocenter_myself);
        // A null user means nobody is logged in. The activity finishes before any view code can
        // read user fields.
        user = BaseLoginUtil.readUser(MyInfoActivity.this);
        if (user == null){
            finish();
            return;
        }
        userAccount = user.userAccount;
        md5 = MD5.getInstance();
        // Order matters: initView must run before setData and addListener because both use views
        // it looks up. initView also starts the portrait and new-follower threads.
        initAnim();
        initView();
        initTabHost();
        initMenuPopupWindow();
        addListener();
        setData();

        // The views already show cached values; this task replaces them with fresh server data.
        new GetDataTask().execute();
        // Starts the new-fans table empty. UPDATE_NEWFANS_COUNT broadcasts then record each new
        // fan in it through updateNewFans.
        newFansDBSvc = new NewFansDBService(MyInfoActivity.this);
        // 清空数据表
        newFansDBSvc.deleteAll();

        //BroadcastReceiver接收动作action，用于更新 个人中心 内容
        receiver = new MyReceiver();
        // Every action below is handled in MyReceiver.onReceive. UPDATE_FANS_COUNT is registered,
        // but its branch there is empty.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCROLL_TO_TOP");
        filter.addAction("android.intent.action.CLEAR_MSG");
        filter.addAction("android.intent.action.REFRESH_MY_INFO");
        filter.addAction("android.intent.action.LOADING");
        filter.addAction("android.intent.action.LOAD_COMPLETE");
        filter.addAction("android.intent.action.UPDATE_VIDEO_COUNT");
        filter.addAction("android.intent.action.UPDATE_VIDEO_COLLECT");
        filter.addAction("android.intent.action.UPDATE_MESSAGE_COUNT");
        filter.addAction("android.intent.action.UPDATE_NEWFANS_COUNT");
        filter.addAction("android.intent.action.UPDATE_FANS_COUNT");
        filter.addAction("android.intent.action.REFRESH_TABVIDEO");
        // From API 33 the three-argument overload exists, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }

    private void initAnim()
    {
        // Loaded once so that onClick can reuse the same Animation objects on every tab switch.
        left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
        left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
        right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
        right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
    }

    /**
     * Fetches the new-follower count and the follower total on a worker thread. On errno 0 it
     * stores both and posts message 0, and myinfoHandler then shows total minus new. For example,
     * a count_total of 20 and a count of 3 give a fans label of 17 and a badge of +3. Any
     * exception, such as a missing key or a network failure, is only printed, and no view changes.
     */
    private void getNewFollower()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    newFollowerCountMap = UserBaseInfoService.getNewFollowerCount(MyInfoActivity.this);
                    int errno = (Integer) newFollowerCountMap.get("errno");
                    if (errno == 0)
                    {
                        newFollowerCount = (Integer) newFollowerCountMap.get("count");
                        user.followersCount = (Integer) newFollowerCountMap.get("count_total");
                        // 通知界面更新粉丝数
                        myinfoHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        ErrorInfo.show(MyInfoActivity.this, errno);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Loads the portrait on a worker thread. The first try is a local file whose name is the MD5
     * of the URL; if that is missing, the image is downloaded and saved under the same name.
     * Message 1 then tells myinfoHandler to show it.
     */
    private void getHeadImg()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String urlStr = "";
                    // Users with auth type "1" whose portrait was never changed (modifyStatus 0)
                    // use the large portrait URL. saveData sets modifyStatus to 1 after an upload,
                    // which switches later loads to portraitUrl.
                    if (user.authType.equals("1") && user.modifyStatus == 0)
                    {
                        urlStr = user.largePortraitUrl;
                    }
                    else
                    {
                        urlStr = user.portraitUrl;
                    }
                    // 先从本地文件中读取用户头像
                    Bitmap bmpBitmap = ImageUtil.readFile2Bitmap(MyInfoActivity.this, md5.createMD5(urlStr));
                    if (bmpBitmap != null)
                    {
                        bmpDrawable = (BitmapDrawable)ImageUtil.bitmap2Drawable(bmpBitmap);
                    }
                    else
                    {
                        // An empty or malformed URL throws MalformedURLException here, which only
                        // logs; in that case no message is posted and the view keeps its default
                        // image.
                        URL url = new URL(urlStr);
                        bmpDrawable = NetUtil.getImageFromURL(url);
                        if(bmpDrawable != null){
                            ImageUtil.saveBitmap2File(MyInfoActivity.this, bmpDrawable.getBitmap(),
                            md5.createMD5(urlStr));
                        }
                    }
                    // 通知界面显示头像
                    myinfoHandler.sendEmptyMessage(1);
                }
                catch (MalformedURLException e)
                {
                    Log.i("getHeadImg", "failed!");
                }
                catch (NullPointerException e)
                {
                }
            }
        }.start();
    }

    /**
     * Runs when the fans page is opened. It clears the local new-fans table and tells the server
     * the followers have been seen. On errno 0 it posts message 2, which folds the new fans into
     * the total.
     */
    private void setFollowersLooked()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    newFansDBSvc.deleteAll();
                    setFollowersLookedMap = UserBaseInfoService.setFollowersLooked(MyInfoActivity.this, userAccount, "0");
                    int errno = (Integer) setFollowersLookedMap.get("errno");
                    if (errno == 0)
                    {
                        // 提示查看成功
                        Log.i("setFollowersLooked", "success!");
                        // 通知界面更新粉丝数
                        myinfoHandler.sendEmptyMessage(2);
                    }
                    else
                    {
                        ErrorInfo.show(MyInfoActivity.this, errno);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    private void initView()
    {
        upload_bar = (ProgressBar)findViewById(R.id.upload_pb);

        myVideoView = (ImageView)findViewById(R.id.my_video_view);
        myCollectView = (ImageView)findViewById(R.id.my_collect_view);
        myBadgeView = (ImageView)findViewById(R.id.my_badge_view);

        videoBtnIv = (ImageView)findViewById(R.id.video_btn_iv);
        userinfoBtnIv = (ImageView)findViewById(R.id.userinfo_btn_iv);

        iv_user_head = (ImageView)findViewById(R.id.user_head);
        // Started as soon as the image view exists. The result is applied later on the UI thread
        // through myinfoHandler, so the view is ready by then.
        getHeadImg();

        sexIv = (ImageView)findViewById(R.id.sex_id);

        my_video_btn = (RelativeLayout)findViewById(R.id.my_video_btn);
        my_video_btn.setOnClickListener(this);
        my_collect_btn = (RelativeLayout)findViewById(R.id.my_collect_btn);
        my_collect_btn.setOnClickListener(this);
        my_badge_btn = (RelativeLayout)findViewById(R.id.my_badge_btn);
        my_badge_btn.setOnClickListener(this);
        fansEntryBtn = (RelativeLayout)findViewById(R.id.fans_entry_btn);
        // Opening the fans list hides the "+n" badge at once and marks the followers as seen on
        // the server in the background.
        fansEntryBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hideView(newFollowers);
                setFollowersLooked();
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, FansActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
            }
        });
        settingsBtn = (ImageButton)findViewById(R.id.settings_btn);
        settingsBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyInfoActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        importFriendBtn = (ImageButton)findViewById(R.id.import_friend_btn);
        // The invite button is hidden for auth type "0" and only gets a click listener otherwise.
        // The user is read from storage again here rather than taken from the field.
        if (BaseLoginUtil.readUser(MyInfoActivity.this).authType.equals("0")){
            importFriendBtn.setVisibility(View.GONE);
        }else{
            importFriendBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MyInfoActivity.this, InviteActivity.class);
                    startActivity(intent);
                }
            });
        }

        followEntryBtn = (RelativeLayout)findViewById(R.id.follow_entry_btn);
        followEntryBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, FollowActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
            }
        });

        // 昵称
        nick_name = (TextView)findViewById(R.id.username);
        nick_name.setText(user.nickName);

        // 未读消息数
        promptCount = (TextView)findViewById(R.id.prompt_count);
        // 更新
        updateMsgCount();
        // 消息按钮
        layoutMsgBtn = (LinearLayout)findViewById(R.id.layout_msg_btn);
        layoutMsgBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyInfoActivity.this, MessageActivity.class);
                startActivity(intent);
            }
        });

        degree = (TextView)findViewById(R.id.level);
        degree.setText(Integer.toString(user.degree));

        degree_name = (TextView)findViewById(R.id.level_title);
        degree_name.setText(user.degreeName);

        follow_people_count = (TextView)findViewById(R.id.attention_count);
        // The follow count combines followed people and followed locations; GetDataTask shows the
        // same sum.
        follow_people_count.setText(Integer.toString(user.followPeopleCount + user.followLocationCount));

        followers_count = (TextView)findViewById(R.id.fans_count);
        followers_count.setText(Integer.toString(user.followersCount));

        newFollowers = (TextView)findViewById(R.id.new_fans_count);
        // The map is unset when the view is first built, so the new-follower count is fetched
        // here; refreshActivity fetches it again on demand.
        if (newFollowerCountMap == null)
        {
            getNewFollower();
        }

        upload_video_count = (TextView)findViewById(R.id.video_count);
        upload_video_count.setText(Integer.toString(user.uploadVideoCount));
        favorite_video_count = (TextView)findViewById(R.id.collect_count);
        favorite_video_count.setText(Integer.toString(user.favoriteVideoCount));
        badgeCount = (TextView)findViewById(R.id.badge_count);
        badgeCount.setText(Integer.toString(user.badgeCount));

        videoBtnTv = (TextView)findViewById(R.id.video_btn_tv);
        // Highlights the share item, then leaves the page. If no HomeActivity is tracked, a new
        // one is started first; otherwise finishing alone returns to the existing one.
        videoBtnIv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Resources resource = getBaseContext().getResources();
                ColorStateList pressColor = resource.getColorStateList(R.color.selected);
                ColorStateList defStateColor = resource.getColorStateList(R.color.no_selected);
                videoBtnIv.setImageResource(R.drawable.tabbar_share_hi);
                videoBtnTv.setTextColor(pressColor);
                userinfoBtnIv.setImageResource(R.drawable.tabbar_home);
                userinfoBtnTv.setTextColor(defStateColor);

                if (!ActivityManagerUtils.isHomeAct())
                {
                    Intent intent = new Intent(MyInfoActivity.this, HomeActivity.class);
                    MyInfoActivity.this.startActivity(intent);
                    MyInfoActivity.this.finish();
                }
                else
                {
                    MyInfoActivity.this.finish();
                }
            }
        });

        userinfoBtnTv = (TextView)findViewById(R.id.userinfo_btn_tv);
        // Only swaps the highlight to the user-info item; this page stays open.
        userinfoBtnIv.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Resources resource = getBaseContext().getResources();
                ColorStateList pressColor = resource.getColorStateList(R.color.selected);
                ColorStateList defStateColor = resource.getColorStateList(R.color.no_selected);
                userinfoBtnIv.setImageResource(R.drawable.tabbar_home_hi);
                userinfoBtnTv.setTextColor(pressColor);
                videoBtnIv.setImageResource(R.drawable.tabbar_share);
                videoBtnTv.setTextColor(defStateColor);
            }
        });

        cameraBtn = (Button)findViewById(R.id.camera_btn);
        // Opening the recorder closes this page, so returning from recording does not land back
        // here.
        cameraBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyInfoActivity.this, MediaRecordActivity.class);
                startActivity(intent);
                // 关闭 当前窗口（个人中心）
                finish();
            }
        });

        scrollView = (ScrollView)findViewById(R.id.sv_myinfo);
        // On finger lift, if the page is scrolled to the bottom, the current tab is asked to load
        // more. The bottom is reached when scrollY equals the content height minus the viewport
        // height; for example, content 2000 px high in an 800 px view is at the bottom at scrollY
        // 1200. Tab indexes 0 to 2 follow the addTab order in initTabHost.
        scrollView.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // 滚动到底部时让当前tab加载更多
                    int lastY = scrollView.getScrollY();
                    View view = scrollView.getChildAt(0);
                    if (lastY == view.getHeight() - scrollView.getHeight())
                    {
                        switch (tabHost.getCurrentTab())
                        {
                            case 0:
                                TabMyVideo myVideo = (TabMyVideo)getCurrentActivity();
                                myVideo.tabAutoLoad();
                                break;
                            case 1:
                                TabMyCollect myCollect = (TabMyCollect)getCurrentActivity();
                                myCollect.tabAutoLoad();
                                break;
                            case 2:
                                TabMyBadge myBadge = (TabMyBadge)getCurrentActivity();
                                myBadge.tabAutoLoad();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returning false lets the ScrollView still handle the touch and keep scrolling
                // normally.
                return false;
            }
        });
        loading = (LinearLayout)findViewById(R.id.loading);
    }

    private void addListener()
    {
        // Tapping the portrait starts the change flow: pick a source, crop, then upload.
        iv_user_head.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowPickDialog();
            }
        });
    }

    /**
     * Applies the nickname and the sex icon: "0" shows male, "1" shows female, and any other
     * value, including null, hides the icon. updateUser calls it again after swapping the user.
     */
    private void setData()
    {
        nick_name.setText(user.nickName);
        if ("0".equals(user.sex))
        {
            sexIv.setImageResource(R.drawable.male);
            sexIv.setVisibility(View.VISIBLE);
        }
        else if ("1".equals(user.sex))
        {
            sexIv.setImageResource(R.drawable.female);
            sexIv.setVisibility(View.VISIBLE);
        }
        else
        {
            sexIv.setVisibility(View.GONE);
        }
    }

    private void initTabHost()
    {
        // The order of addTab sets the tab indexes (0 videos, 1 favorites, 2 badges) that the
        // scroll listener and refreshTab switch on. Each child activity receives the account as
        // the "userAccount" extra.
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(TAB_UPLOAD).setIndicator(TAB_UPLOAD)
                .setContent(new Intent(this, TabMyVideo.class).putExtra("userAccount", userAccount)));

        tabHost.addTab(tabHost.newTabSpec(TAB_COLLECT).setIndicator(TAB_COLLECT)
                .setContent(new Intent(this, TabMyCollect.class).putExtra("userAccount", userAccount)));

        tabHost.addTab(tabHost.newTabSpec(TAB_BADGE).setIndicator(TAB_BADGE)
                .setContent(new Intent(this, TabMyBadge.class).putExtra("userAccount", userAccount)));
    }

    private void initMenuPopupWindow()
    {
        view_menu = getLayoutInflater().inflate(R.layout.popup_menu_infocenter, null);
        // 刷新图片按钮
        layout_refresh = (LinearLayout)view_menu.findViewById(R.id.menu_refresh);
        // 退出图片按钮
        layout_exit = (LinearLayout)view_menu.findViewById(R.id.menu_quit);

        layout_refresh.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                refreshActivity();
                menuPop.dismiss();
            }
        });

        layout_exit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitApp();
            }
        });

        // Full width and only as tall as its content.
        menuPop = new PopupWindow(view_menu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        menuPop.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup dismisses it.
        menuPop.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean flag = false;
        // Only the first key-down of a menu press toggles the popup, and that event is consumed.
        // Repeats, key-ups and all other keys go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN) // 触发一次
                && (event.getRepeatCount() == 0))// 一次按键动作
        {
            if (!menuPop.isShowing())
                menuPop.showAtLocation(getLayoutInflater().inflate(R.layout.infocenter_myself, null), Gravity.BOTTOM, 0, 0);
            else
                menuPop.dismiss();// dismiss menupopup pop
            flag = true;
        }
        else
        {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Reloads everything on this page: server profile data, the new-follower count, the
     * unread-message count and the current tab's content. It also clears the local new-fans table.
     */
    private void refreshActivity()
    {
        // 执行AsyncTask，更新所有信息
        new GetDataTask().execute();

        // 更新new fans number 
        getNewFollower();
        newFansDBSvc.deleteAll();

        // 更新未读消息
        OpenfireMessageDBService dbSvc = new OpenfireMessageDBService(MyInfoActivity.this);
        long count = dbSvc.getCountByCurUserAccount(userAccount);
        // 显示未读消息数
        promptCount.setText(Long.toString(count));

        // 刷新当前Tab内容
        refreshTab();
    }

    /**
     * 刷新当前tab
     */
    public void refreshTab()
    {
        // Casts the current child activity by tab index and restarts its list with tabInit. The
        // index must match the addTab order.
        switch (tabHost.getCurrentTab())
        {
            case 0:
                TabMyVideo myVideo = (TabMyVideo)getCurrentActivity();
                myVideo.tabInit();
                break;
            case 1:
                TabMyCollect myCollect = (TabMyCollect)getCurrentActivity();
                myCollect.tabInit();
                break;
            case 2:
                TabMyBadge myBadge = (TabMyBadge)getCurrentActivity();
                myBadge.tabInit();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before quitting. On OK, every activity tracked by ActivityManagerUtils
     * is removed and this one finishes.
     */
    private void exitApp()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_exit);
        builder.setTitle(R.string.warning);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                ActivityManagerUtils.removeAll();
                MyInfoActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 选择头像对话框
     */
    private void ShowPickDialog()
    {
        // Item 0 opens the camera and makes it write to a fixed file whose path comes from string
        // resources. Item 1 opens the gallery. The request code tells onActivityResult which path
        // to continue.
        new AlertDialog.Builder(this).setTitle(R.string.select_header)
                .setItems(R.array.modify_head_pic, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(ImageUtil
                                        .getExtStorageDirectory().toString()
                                        + "/" + getString(R.string.file_path)
                                        + "/" + getString(R.string.image_data)
                                        + "/" + getString(R.string.portrait)))));
                                startActivityForResult(cameraIntent, PHOTOHRAPH);
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                                startActivityForResult(intent, PHOTOZOOM);
                                break;
                        }
                    }
                }).create().show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A resultCode of 0, which is a cancel from the camera, gallery or crop screen, ends the
        // flow with no change.
        if (resultCode == NONE)
        {
            return;
        }
        // The camera writes to the EXTRA_OUTPUT file and may return no Intent, so this branch runs
        // before the null-data return. It sends the same file path to the crop screen.
        if (requestCode == PHOTOHRAPH)
        {
            File picture = new File(ImageUtil.getExtStorageDirectory().toString()
                    + "/" + getString(R.string.file_path)
                    + "/" + getString(R.string.image_data)
                    + "/" + getString(R.string.portrait));
            // Creates the portrait's parent folders if they do not exist yet.
            if (!picture.getParentFile().exists())
            {
                picture.getParentFile().mkdirs();
            }
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data == null)
        {
            return;
        }
        // A gallery pick returns the chosen image's URI in the data Intent, and that image goes to
        // the crop screen.
        if (requestCode == PHOTOZOOM)
        {
            startPhotoZoom(data.getData());
        }
        // The crop result carries the bitmap in the "data" extra. It is compressed to JPEG at
        // quality 100, shown right away as the portrait, turned into Base64 and uploaded. A failed
        // upload later restores bmpDrawable.
        if (requestCode == PHOTORESOULT)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                Bitmap photo = extras.getParcelable("data");

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                iv_user_head.setImageBitmap(photo);
                portraitCode = Base64Util.Bitmap2Base64Str(stream);
                Log.i("i", "Length：" + portraitCode.length());
                if (portraitCode != null)
                {
                    sendData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri)
    {
        // Requests a square crop: aspect 1:1 and output size 64 by 64. With return-data set to
        // true the bitmap comes back inside the result extras under "data", which onActivityResult
        // reads under the PHOTORESOULT code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    private void sendData()
    {
        // Without a network connection only a toast is shown and nothing is sent; the newly
        // cropped image stays on screen.
        if (!NetUtil.checkNet(this))
        {
            Toast.makeText(this, R.string.err_network, Toast.LENGTH_LONG).show();
            return;
        }
        else
        {
            // The upload runs in the background with the saved login token, and the URL it returns
            // goes into portraitUrl. An exception makes the result false, and onPostExecute then
            // restores the previous portrait.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    boolean finished = false;
                    String token = BaseLoginUtil.readToken(MyInfoActivity.this);
                    try
                    {
                        portraitUrl = ModifyService.modifyUserBaseInfo(user.userAccount, user.sex, "0", portraitCode,
                                token);
                        finished = true;
                    }
                    catch (Exception e)
                    {
                        finished = false;
                        e.printStackTrace();
                    }
                    return finished;
                }

                @Override
                protected void onPreExecute()
                {
                    // The progress dialog is created on the UI thread before the upload starts and
                    // dismissed in onPostExecute, whatever the result.
                    pd = new ProgressDialog(MyInfoActivity.this);
                    pd.setMessage(getString(R.string.sending));
                    pd.show();
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    pd.dismiss();
                    if (result)
                    {
                        checkBackData();
                    }
                    else
                    {
                        Toast.makeText(MyInfoActivity.this, R.string.md_portrait_fail, Toast.LENGTH_LONG).show();
                        if (bmpDrawable != null)
                        {
                            iv_user_head.setImageDrawable(bmpDrawable);
                        }
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * 验证放回的数据
     */
    protected void checkBackData()
    {
        // The error number is read from ModifyService after the call, not from the upload's return
        // value. 0 means success and leads to saveData; any other value shows the failure toast
        // and restores the old portrait.
        Integer errNo = ModifyService.getErrNo();
        switch (errNo)
        {
            case 0:
                Toast.makeText(MyInfoActivity.this, R.string.md_portrait_success, Toast.LENGTH_LONG).show();
                saveData();
                break;
            default:
                Toast.makeText(MyInfoActivity.this, R.string.md_portrait_fail, Toast.LENGTH_LONG).show();
                if (bmpDrawable != null)
                {
                    iv_user_head.setImageDrawable(bmpDrawable);
                }
                break;
        }
    }

    /**
     * 成功之后保存数据
     */
    private void saveData()
    {
        // Stores the new portrait URL and its status in the saved user after a successful upload.
        String oldUrl;
        if (user.authType.equals("1") && user.modifyStatus == 0)
        {
            oldUrl = user.largePortraitUrl;
        }
        else
        {
            oldUrl = user.portraitUrl;
        }

        // Deletes the local portrait file named by the portrait string resource.
        ImageUtil.delFile(MyInfoActivity.this, getString(R.string.portrait));
        // An empty or null URL from the server leaves the stored URL as it was.
        if (portraitUrl != null && !"".equals(portraitUrl))
        {
            user.portraitUrl = portraitUrl;
        }
        // For auth type "1", setting modifyStatus to 1 makes getHeadImg use portraitUrl instead of
        // largePortraitUrl from then on.
        if ("1".equals(user.authType))
        {
            user.modifyStatus = 1;
        }
        BaseLoginUtil.saveUser(MyInfoActivity.this, user);
    }

    @Override
    public void onClick(View v)
    {
        // Clicking the tab that is already selected does nothing. Otherwise all markers are hidden
        // and all count colors reset before the chosen tab is highlighted.
        if (mCurTabId != v.getId())
        {
            myVideoView.setVisibility(View.GONE);
            myCollectView.setVisibility(View.GONE);
            myBadgeView.setVisibility(View.GONE);
            upload_video_count.setTextColor(DEFAULT);
            favorite_video_count.setTextColor(DEFAULT);
            badgeCount.setTextColor(DEFAULT);

            /**
             * 判断点击按钮位置是否(升或降)
             */
            boolean isCheckedRightOfCurrent = mCurTabId < v.getId();
            if (isCheckedRightOfCurrent)
            {
                tabHost.getCurrentView().startAnimation(left_out);
            }
            else
            {
                tabHost.getCurrentView().startAnimation(right_out);
            }

            switch (v.getId())
            {
                case R.id.my_video_btn:
                    tabHost.setCurrentTabByTag(TAB_UPLOAD);
                    myVideoView.setVisibility(View.VISIBLE);
                    upload_video_count.setTextColor(CHECKED);
                    break;
                case R.id.my_collect_btn:
                    tabHost.setCurrentTabByTag(TAB_COLLECT);
                    myCollectView.setVisibility(View.VISIBLE);
                    favorite_video_count.setTextColor(CHECKED);
                    break;
                case R.id.my_badge_btn:
                    tabHost.setCurrentTabByTag(TAB_BADGE);
                    myBadgeView.setVisibility(View.VISIBLE);
                    badgeCount.setTextColor(CHECKED);
                    break;
                default:
                    break;
            }
            if (isCheckedRightOfCurrent)
            {
                tabHost.getCurrentView().startAnimation(left_in);
            }
            else
            {
                tabHost.getCurrentView().startAnimation(right_in);
            }
            // Remembered so that the next click can be compared and a repeated click ignored.
            mCurTabId = v.getId();

            // 发送广播ScrollView回到顶部
            sendBroadcast(new Intent("android.intent.action.SCROLL_TO_TOP"));
        }
    }

    /**
     * Counts the messages stored locally for this account and shows that number. It runs when the
     * view is built, on every resume and on UPDATE_MESSAGE_COUNT.
     */
    private void updateMsgCount()
    {
        OpenfireMessageDBService dbSvc = new OpenfireMessageDBService(MyInfoActivity.this);
        long count = dbSvc.getCountByCurUserAccount(userAccount);
        // 显示未读消息数
        promptCount.setText(Long.toString(count));
    }

    /**
     * Applies one fan change from a broadcast. +1 records the fan account and raises the badge. -1
     * first checks whether that fan is in the new-fans table: if so, it is removed and the badge
     * drops; if not, an old fan left and the fans label drops. Any other value, including the
     * default 0, changes nothing. Example: with new 2 and old 10, losing a new fan gives a badge
     * of +1 and a label of 10, while losing an old fan gives a label of 9.
     */
    private synchronized void updateNewFans(int updateCount, String fansAccount)
    {
        // 如果是+1，在数据库添加一条记录
        if (updateCount == 1)
        {
            newFansDBSvc.save(fansAccount);
            setNewFansCount(updateCount);
        }
        // 如果是-1，先检查数据库有没有，如果有，删除，如果没有，旧粉丝-1
        else if (updateCount == -1)
        {
            if (newFansDBSvc.getCountByFansAccount(fansAccount) > 0)
            {
                newFansDBSvc.delete(fansAccount);
                setNewFansCount(updateCount);
            }
            else
            {
                oldFans += updateCount;
                followers_count.setText(Integer.toString(oldFans));
            }
        }
    }

    /**
     * Adds the change to the new-fan count and hides the badge when the result is zero or below;
     * otherwise it shows "+n".
     */
    public void setNewFansCount(int updateCount)
    {
        newFollowerCount += updateCount;
        if (newFollowerCount <= 0)
        {
            hideView(newFollowers);
        }
        else
        {
            showView(newFollowers);
            newFollowers.setText("+" + Integer.toString(newFollowerCount));
        }
    }

    /**
     * Every finish path, including the early one in onCreate, removes this activity from the
     * ActivityManagerUtils registry first.
     */
    @Override
    public void finish()
    {
        ActivityManagerUtils.removeMyInfoActivity();
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is null when onCreate stopped early because no user was stored.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs on that thread and may touch
     * views. Message 0 comes from getNewFollower, 1 from getHeadImg and 2 from setFollowersLooked.
     */
    @SuppressLint("HandlerLeak")
    public Handler myinfoHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (newFollowerCount == 0)
                    {
                        hideView(newFollowers);
                    }
                    else
                    {
                        newFollowers.setText("+" + Integer.toString(newFollowerCount));
                        showView(newFollowers);
                    }
                    // The fans label shows only followers already seen. For example, a total of 20
                    // with 3 new gives 17.
                    oldFans = user.followersCount - newFollowerCount;
                    followers_count.setText(Integer.toString(oldFans));
                    break;
                case 1:
                    if (bmpDrawable != null)
                    {
                        iv_user_head.setImageDrawable(bmpDrawable);
                    }
                    break;
                case 2:
                    // Merges the new fans into the seen total. For example, old 17 and new 3 give
                    // 20, after which new is 0 and old is 20. The badge is hidden by the click
                    // handler, not here.
                    user.followersCount = oldFans + newFollowerCount;
                    followers_count.setText(Integer.toString(user.followersCount));
                    newFollowerCount = 0;
                    oldFans = user.followersCount;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows upload progress. Each message must carry a "filesize" string in its data Bundle, since
     * it is parsed before the switch. Code 51 gives the bytes sent in arg1 as a percentage, for
     * example 500 of 2000 shows 25. Code 52 sets the bar to 100 and hides it.
     */
    public Handler handler_upload = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int size;
            size = Integer.parseInt(msg.getData().getString("filesize"));
            switch (msg.what)
            {

                case 51:
                    int current = msg.arg1;
                    upload_bar.setProgress(current * 100 / size);
                    showView(upload_bar);
                    break;
                case 52:
                    upload_bar.setProgress(100);
                    hideView(upload_bar);
                    break;
            }
        }
    };

    /**
     * showView and hideView accept null and then do nothing.
     */
    public void showView(View view)
    {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view)
    {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        // Rereads the unread-message count each time the activity comes back to the foreground.
        super.onResume();
        updateMsgCount();
    }

    /**
     * 异步方法更新个人信息
     */
    private class GetDataTask extends AsyncTask<Void, Void, Integer>
    {
        // 运行在UI线程中，在调用doInBackground()之前执行
        @Override
        protected void onPreExecute()
        {
            // The loading indicator stays visible until onPostExecute hides it on both the error
            // and the result paths.
            loading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        // 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
        @Override
        protected Integer doInBackground(Void... params)
        {
            // 在这里执行网络获取数据的任务
            try
            {
                // Any exception, such as a network failure, becomes result 0, and onPostExecute
                // then only hides the loading indicator.
                userinfoMap = UserBaseInfoService.getUserBaseInfo(userAccount);
            }
            catch (Exception e)
            {
                return 0;
            }
            return 1;
        }

        // 运行在ui线程中，在doInBackground()执行完毕后执行
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            switch (result)
            {
                case 0://有异常错误
                    loading.setVisibility(View.GONE);
                    break;
                case 1: // 读取Json有结果
                    // The map must contain "errno" as an Integer. On 0, its "result" entry is a
                    // UserBaseInfo whose values fill the labels and are copied into the user,
                    // which is then saved. The fans label is not set here; it is shown from
                    // oldFans by myinfoHandler.
                    int errno = (Integer) userinfoMap.get("errno");
                    if (errno == 0)
                    {
                        userInfo = (UserBaseInfo)userinfoMap.get("result");
                        // 更新个人信息界面
                        degree.setText(Integer.toString(userInfo.degree));
                        degree_name.setText(userInfo.degree_name);
                        nick_name.setText(userInfo.nick_name);

                        follow_people_count.setText(Integer.toString(userInfo.follow_people_count
                                + userInfo.follow_location_count));
                        upload_video_count.setText(Integer.toString(userInfo.upload_video_count));
                        favorite_video_count.setText(Integer.toString(userInfo.favorite_video_count));
                        badgeCount.setText(Integer.toString(userInfo.badge_count));

                        // 更新user信息
                        user.followPeopleCount = userInfo.follow_people_count;
                        user.followLocationCount = userInfo.follow_location_count;
                        user.followersCount = userInfo.followers_count;
                        user.uploadVideoCount = userInfo.upload_video_count;
                        user.favoriteVideoCount = userInfo.favorite_video_count;
                        user.badgeCount = userInfo.badge_count;

                        // The new portrait URL is only stored; the image view is not reloaded.
                        user.portraitUrl = userInfo.portrait_url;
                        BaseLoginUtil.saveUser(MyInfoActivity.this, user);
                    }
                    else
                    {
                        // 提示后台出错
                        ErrorInfo.show(MyInfoActivity.this, errno);
                    }
                    loading.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 消息广播接收器
     */
    public class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 清空未读消息数
            if (intent.getAction().equals("android.intent.action.CLEAR_MSG"))
            {
                promptCount.setText("0");
            }
            // 将ScrollView滚动到顶部
            if (intent.getAction().equals("android.intent.action.SCROLL_TO_TOP"))
            {
                scrollView.scrollTo(0, 0);
            }
            // 刷新个人信息
            if (intent.getAction().equals("android.intent.action.REFRESH_MY_INFO"))
            {
                new GetDataTask().execute();
            }
            
            if (intent.getAction().equals("android.intent.action.LOADING"))
            {
                loading.setVisibility(View.VISIBLE);
            }
            
            if (intent.getAction().equals("android.intent.action.LOAD_COMPLETE"))
            {
                loading.setVisibility(View.GONE);
            }
            // 刷新收藏视频数目
            if (intent.getAction().equals("android.intent.action.UPDATE_VIDEO_COLLECT"))
            {
                int count = intent.getIntExtra("count", 0);
                favorite_video_count.setText(Integer.toString(count));
            }
            // 刷新共享视频数目
            if (intent.getAction().equals("android.intent.action.UPDATE_VIDEO_COUNT"))
            {
                // When "isadd" is false, "count" is treated as a change and added to the stored
                // upload count; for example, a stored 5 and a count of 2 show 7. When it is true,
                // "count" is shown as is. The stored user count itself is not changed.
                int count = intent.getIntExtra("count", 0);
                boolean isAddUserCount = intent.getBooleanExtra("isadd", false);
                if (!isAddUserCount)
                {
                    count += user.uploadVideoCount;
                }
                upload_video_count.setText(Integer.toString(count));
            }
            // 刷新未读消息数
            if (intent.getAction().equals("android.intent.action.UPDATE_MESSAGE_COUNT"))
            {
                updateMsgCount();
            }
            if (intent.getAction().equals("android.intent.action.UPDATE_NEWFANS_COUNT"))
            {
                // A missing "update_count" extra gives 0, which updateNewFans ignores.
                int updateCount = intent.getIntExtra("update_count", 0);
                String fansAccount = intent.getStringExtra("fans_account");
                updateNewFans(updateCount, fansAccount);
            }
            // 目前未处理UPDATE_FANS_COUNT
            if (intent.getAction().equals("android.intent.action.UPDATE_FANS_COUNT"))
            {
            }
            // 更新本窗口tab中内容
            if (intent.getAction().equals("android.intent.action.REFRESH_TABVIDEO"))
            {
                refreshTab();
            }
        }
    }

    /**
     * Replaces the user and reapplies only the nickname and the sex icon; all other labels keep
     * their current values.
     */
    public void updateUser(User u)
    {
        user = u;
        setData();
    }

}

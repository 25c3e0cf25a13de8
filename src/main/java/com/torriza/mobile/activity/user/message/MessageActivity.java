/*
 * Shows the signed-in user's stored notification messages in a pull-to-refresh list, read from
 * OpenfireMessageDBService one page of ten at a time. showMsgList builds a new adapter on first
 * load and on pull-down, and appends the next page when a scroll reaches the last loaded row. Both
 * paths share msgList, startPos and mAdapter. Tapping a row marks it read, then, by its type code,
 * opens a profile screen or fetches video details on a worker thread that hands off to mHandler to
 * open the player. The clear button deletes every message for this account and shows an
 * empty-state layout.
 */
package com.torriza.mobile.activity.user.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Message;
import com.torriza.mobile.dbmanager.OpenfireMessageDBService;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshListView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.json.VideoListService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity{

	private Button back_btn, btn_clear;
	private ListView lv;
	private PullToRefreshListView lv_listMsg;
	private ListViewAdapter_Message mAdapter;
	/**
	 * startPos is the row offset of the next page query and pageItem is the page size passed to
	 * it.
	 */
	private int startPos = 0, pageItem = 10;
	/**
	 * The INIT_ADAPTER path replaces this list with the one the query returns and builds a new
	 * adapter around it, so ADD_LIST always appends to the list the current adapter holds.
	 */
	private List<OpenfireMessage> msgList = new ArrayList<OpenfireMessage>();
	private OpenfireMessageDBService msgDbSvc;
	private String myAccount;
	private LinearLayout tabContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.message_layout);
		msgDbSvc = new OpenfireMessageDBService(this);
		// myAccount limits every query and delete in this screen to the logged-in user.
		myAccount = BaseLoginUtil.readUser(MessageActivity.this).userAccount;
		initView();
		addListener();
		
		ActivityManagerUtils.getHomeActivity().setData(1);
	}
	
	private void initView() {
		lv_listMsg = (PullToRefreshListView) findViewById(R.id.message_lv);
		lv = lv_listMsg.getRefreshableView();
		lv.setCacheColorHint(Color.TRANSPARENT);
		
		tabContent = (LinearLayout) findViewById(R.id.message_tab);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		// This must run after lv and tabContent are looked up, because it either attaches the
		// adapter to lv or replaces tabContent's children.
		showMsgList(INIT_ADAPTER);
		Log.i("msgList", msgList+" .0");
		// There is nothing to clear, so the clear button is hidden.
		if(msgList!=null && msgList.isEmpty()){
			btn_clear.setVisibility(View.GONE);
		}
		back_btn = (Button) findViewById(R.id.back_btn);
	}

	private void addListener() {
		// A pull-down goes back to the first page and drops any pages that were appended.
		lv_listMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新：重新加载最新的消息
				showMsgList(INIT_ADAPTER);
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only while the list is moving and the last visible row is
				// the last loaded message. For example, with 10 rows loaded, row 9 becomes visible
				// and a query runs at offset 10.
				if (scrollState != SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == msgList.size() - 1) {
						//获取下10条消息
						showMsgList(ADD_LIST);
					}
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OpenfireMessage msg = msgList.get(position);
				// Read state "1" is saved to the database before the row is redrawn.
				msg.state = "1";
				OpenfireMessageDBService msgSvc = new OpenfireMessageDBService(MessageActivity.this);
				msgSvc.update(msg);
				mAdapter.notifyDataSetChanged();
				String type = msg.type;
				// The inline comments give the meaning of each type code. The types that return
				// early also skip the badge-update broadcast at the end. The video types fetch
				// details asynchronously, and the others open MyInfoActivity or UserInfoActivity.
				if(type.equals("01")){
					// 赞视频:先获取视频基本信息，然后跳转到播放界面
					getVideoBaseInfo(msg.videoId);
					
				}else if(type.equals("02")){
					// 关注用户
					return;
				}else if(type.equals("03")){
					// 取消关注用户
					return;
				}else if(type.equals("04")){
					// 评论自己的视频
					Intent intent = new Intent(MessageActivity.this, MyInfoActivity.class);
					startActivity(intent);
				}else if(type.equals("05")){
					// 评论自己的评论
					Intent intent = new Intent(MessageActivity.this, MyInfoActivity.class);
					startActivity(intent);
				}else if(type.equals("06")){
					// 取消赞视频
					return;
				}else if(type.equals("07")){
					// 认证某个用户:查看信息
					Intent intent = new Intent(MessageActivity.this, UserInfoActivity.class);
					intent.putExtra("userAccount", msg.userAccount);
					startActivity(intent);
				}else if(type.equals("08")){
					// 评论视频:跳转到播放视频界面
					getVideoBaseInfo(msg.videoId);
				}else if(type.equals("09")){
					// 取消评论
					return;
				}else if(type.equals("10")){
					// 将视频设为精华视频
					getVideoBaseInfo(msg.videoId);
				}else if(type.equals("11")){
					// 追加评论
					Intent intent = new Intent(MessageActivity.this, MyInfoActivity.class);
					startActivity(intent);
				}else if(type.equals("12")){
					// 举报视频:
					getVideoBaseInfo(msg.videoId);
				}else if(type.equals("13")){
					// 确认举报视频关闭提醒
					getVideoBaseInfo(msg.videoId);
				}else if(type.equals("14")){
					// 取消举报视频
					return;
				}else if(type.equals("15")){
					// 认证自己的账号：查看信息
					Intent intent = new Intent(MessageActivity.this, MyInfoActivity.class);
					startActivity(intent);
				}
				//消除角标
				sendBroadcast(new Intent("android.intent.action.UPDATE_MESSAGE_COUNT"));
			}
		});
		
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//消除角标
				Intent intent = new Intent("android.intent.action.CLEAR_MSG");
				sendBroadcast(intent);
				// Stored messages are deleted first, then the in-memory list is cleared and the
				// adapter notified, so both stay empty together.
				msgDbSvc.delete(myAccount);
				msgList.clear();
				mAdapter.notifyDataSetChanged();
				btn_clear.setVisibility(View.GONE);
				
				// Whatever tabContent held is replaced by the no-message layout.
				tabContent.removeAllViews();
				View errView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.err_nomessage, null);
				tabContent.addView(errView);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("lj",  ActivityManagerUtils.isHomeAct()+"");
				// If ActivityManagerUtils reports the home condition, the screen simply closes.
				// Otherwise MyInfoActivity opens first. onKeyDown repeats the same branch.
				if(ActivityManagerUtils.isHomeAct()){
					finish(); 
				}else {
					Intent intent = new Intent(MessageActivity.this, MyInfoActivity.class);
					startActivity(intent);	
					finish();
				}
			}
		});
		
	}
	
	/**
	 * These are the operation codes for showMsgList.
	 */
	public static final int INIT_ADAPTER = 0, ADD_LIST = 1;
	private void showMsgList(int op) {
		
		switch (op) {
		case INIT_ADAPTER: // 初次加载显示
			// Clearing before the reassignment empties the list the old adapter still holds.
			msgList.clear();
			startPos = 0;
			msgList = msgDbSvc.getScrollDataByCurUserAccount(myAccount, startPos, pageItem);//myAccount 当前登陆的用户
			Log.i("msgList", msgList+" .1");
			// When the first page is empty, no adapter is created, so mAdapter stays null on a
			// first load, which is why onStart checks it.
			if (msgList.isEmpty()) {
				tabContent.removeAllViews();
				View errView = LayoutInflater.from(this).inflate(R.layout.err_nomessage, null);
				tabContent.addView(errView);
			}else {
				mAdapter = new ListViewAdapter_Message(MessageActivity.this, lv, msgList);
				lv.setAdapter(mAdapter);
				// The pull-to-refresh indicator is ended once the new adapter is attached.
				lv_listMsg.onRefreshComplete(true);
			}
			break;
			
		case ADD_LIST:// 滑动到底部并滑动显示
			// The offset moves forward one page of 10, so the queries run at 0, 10, 20 and so on.
			startPos += 10;
			List<OpenfireMessage> npMsgs = msgDbSvc
					.getScrollDataByCurUserAccount(myAccount, startPos,
							pageItem);
			// An empty page leaves the list unchanged, although startPos has already moved on.
			if (!npMsgs.isEmpty()) {
				msgList.addAll(npMsgs);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		
	}
	
	/**
	 * The worker thread in getVideoBaseInfo sets this before posting message 0, and mHandler reads
	 * it on the UI thread.
	 */
	private VideoList video;
	/**
	 * This Handler has no explicit Looper, so it is bound to the thread that builds the activity.
	 * Message 0 opens VideoPlayActivity with the video serialized under "video".
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//获取视频信息返回
			case 0:
				Intent intent = new Intent(MessageActivity.this,VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("video", video);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * The lookup runs off the UI thread. It expects an Integer "errno" and, on 0, a "result" list
	 * whose first element is used. A nonzero errno goes to ErrorInfo.show, and exceptions are
	 * printed and dropped.
	 */
	private void getVideoBaseInfo(final String videoId){
		new Thread(){
			public void run() {
				try {
					Map<String, Object> map = VideoListService.getVideoBaseInfo(videoId);
					int errno = (Integer) map.get("errno");
					if (errno == 0) {
						List<VideoList> videoList = (List<VideoList>) map.get("result");
						video = videoList.get(0);//只存在一个video，不需要循环遍历
						mHandler.sendEmptyMessage(0);
					} else {
						ErrorInfo.show(MessageActivity.this, errno);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			};
		}.start();
	}
	
	@Override
	public void finish() {
		// This unregisters from ActivityManagerUtils, pairing with the add in onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, so auto-repeat does not trigger the
		// navigation twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			if(ActivityManagerUtils.isHomeAct()){
				finish(); 
			}else {
				Intent intent = new Intent(this, MyInfoActivity.class);
				startActivity(intent);
				finish();
			}
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The rows are redrawn on return to this screen. The adapter is null until a non-empty
		// first page has loaded.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
}

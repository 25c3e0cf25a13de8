/*
 * Lists the user's Weibo friends in a pull-to-refresh list, ten per page, fetched with
 * WeiboService.getFriends. After each fetch, it sends the ids of all fetched users, joined by
 * commas, to NetServer.checkRegistStatus and reads back a status for each id. The loads run on
 * AsyncTask.SERIAL_EXECUTOR, so they happen one at a time while sharing the cursor fields and
 * users. Results go as messages to inviteHandler, which copies them into weiboList, the list the
 * adapter shows. The first load and every pull-to-refresh use INIT_ADAPTER; scrolling to rest on
 * the last user uses ADD_LIST.
 */
package com.torriza.mobile.activity.user.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ListViewAdapter_InviteWeibo;
import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.WeiboFollow;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshListView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.weibo.sina.WeiboService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InviteDefault extends Activity {
	/**
	 * Cursor of the page last requested; ADD_LIST stops once the server's next_cursor equals it.
	 * For example, if the first page returns next_cursor 0, no further page is ever loaded.
	 */
	private int curCursor = 0;
	private int nextCursor = 0;
	/**
	 * Taken from the first page only and never updated by ADD_LIST.
	 */
	private int totalCount = 0;
	/**
	 * Every fetched friend in fetch order, written only on the loader thread; weiboList is the
	 * sorted copy that the adapter renders.
	 */
	private List<WeiboFollow> users = new ArrayList<WeiboFollow>();
	private List<WeiboFollow> weiboList = new ArrayList<WeiboFollow>();
	private int screenWidth, screenHeight;
	private Button back_btn;
	private ImageButton home_btn;
	private PullToRefreshListView lv_friends;
	private ListView lv;
	private ProgressBar pg_loading;
	
	/**
	 * Message codes for inviteHandler; INIT_ADAPTER and ADD_LIST also serve as the op argument of
	 * getWeiboList. REDRAW and LOADING are not sent within this class, but the handler is passed
	 * to the adapter.
	 */
	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;
	public static final int REDRAW = 2;
	public static final int LOADING_COMPLETE = 3;
	public static final int LOADING = 4;
	private ListViewAdapter_InviteWeibo mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.invite_default);
		// Screen size in pixels, handed on to the adapter.
		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		intitView();
	}

	private void intitView() {
		home_btn = (ImageButton) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManagerUtils.removeAll();
				Intent i = new Intent(InviteDefault.this, HomeActivity.class);
				startActivity(i);
			}
		});
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_friends = (PullToRefreshListView) findViewById(R.id.friends_list);
		lv_friends
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {						
						getWeiboList(INIT_ADAPTER);
					}
				});
		lv = lv_friends.getRefreshableView();
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once the scroll comes to rest with the last user visible; pg_loading is
				// assigned later in intitView but before any scroll can happen.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == users.size() - 1) {
					pg_loading.setVisibility(View.VISIBLE);
					getWeiboList(ADD_LIST);// 加载更多
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		pg_loading = (ProgressBar) findViewById(R.id.pg_loading);
		// Shows the refresh header during the first load; the header closes through
		// onRefreshComplete in INIT_ADAPTER or in LOADING_COMPLETE.
		lv_friends.setRefreshing();
		getWeiboList(INIT_ADAPTER);
	}

	/**
	 * op INIT_ADAPTER loads the first page and rebuilds the list; op ADD_LIST appends the next
	 * page. Runs off the UI thread, one load after another; UI changes go through inviteHandler.
	 */
	private void getWeiboList(final int op) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				switch (op) {
				case INIT_ADAPTER:
					// Resets the cursor so a pull-to-refresh starts again from the first page;
					// users is then replaced by the list that getFriends returned.
					curCursor = 0;
					Map<String, Object> map = WeiboService.getFriends(
							InviteDefault.this, "10", "0", "1");
					nextCursor = (Integer) map.get("next_cursor");
					totalCount = (Integer) map.get("total_number");
					users.clear();
					users = (List<WeiboFollow>) map.get("users");
					
					// Joins the ids with commas, with flag skipping the comma before the first
					// one; ids 11, 22 and 33 become "11,22,33".
					StringBuffer sb = new StringBuffer();
					boolean flag = true;
					for(int i=0;i<users.size();i++){
						if (flag) { 
							flag = false; 
				        } else { 
				        	sb.append(","); 
				        } 
						sb.append(Long.toString((users.get(i).id)));						
					}
					String userArray = sb.toString();					
					Log.i("checkRegistStatus", "userArray>>:"+userArray);					
					try {
						NetServer ns = new NetServer();
						String json = ns.checkRegistStatus(ConfigManage.VERSION,
								BaseLoginUtil.readUser(InviteDefault.this).userAccount,
								BaseLoginUtil.readToken(InviteDefault.this), 
								userArray);
						Log.i("checkRegistStatus", "json>>:"+json);
						JSONObject obj = new JSONObject(json);
						if (obj.length() == 0) {
							Log.i("checkRegistStatus", "json have no mapping");
							// An empty JSON object ends this case; the refresh header is closed.
							inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
							break;
						}
						// Each user's id must be a key in result; if one is missing, getInt throws
						// and the catch below ends the load without a new list.
						int errno = obj.getInt("errno");
						if (errno == 0) {
							JSONObject statusArray = obj.getJSONObject("result");
							
							List<WeiboFollow> nList = new ArrayList<WeiboFollow>();
							List<WeiboFollow> yList = new ArrayList<WeiboFollow>();
							// Status 0 users go to nList and all others to yList, and nList is
							// then appended to yList. For example, A, B, C and D with statuses 0,
							// 2, 0 and 1 end up ordered B, D, A, C, with fetch order kept inside
							// each group.
							for(WeiboFollow user : users){
								int st = statusArray.getInt(Long.toString(user.id));
								if (st==0) {
									user.status = st;
									nList.add(user);
								}else {
									user.status = st;
									yList.add(user);
								}
							}
							// The handler rebuilds weiboList in place, on the UI thread, because the
							// adapter was given this same list instance.
							yList.addAll(nList);
							inviteHandler.obtainMessage(INIT_ADAPTER, yList).sendToTarget();
						} else {
							// A nonzero errno is passed to ErrorInfo.show, and the load ends
							// without a new list.
							ErrorInfo.show(InviteDefault.this, errno);
							inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
						}
					} catch (Exception e) {
						// Any failure in the network call or in JSON parsing ends the load the
						// same way as an error reply.
						e.printStackTrace();
						inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
					}
					break;
				case ADD_LIST:
					// Stops when the cursor did not advance or users already holds
					// total_number items; the else branch only hides the spinner.
					if (nextCursor != curCursor
							&& totalCount > users.size()) {
						// The cursor is advanced before the request, so the next ADD_LIST compares
						// against this page's cursor.
						curCursor = nextCursor;
						Map<String, Object> npMap = WeiboService.getFriends(
								InviteDefault.this, "10",
								Integer.toString(curCursor), "1");
						nextCursor = (Integer) npMap.get("next_cursor");
						List<WeiboFollow> npUsers = (List<WeiboFollow>) npMap
								.get("users");
						// The new page is appended to users, and the status check below is rerun
						// on every fetched user, not just the new page; after two pages, the
						// request carries 20 ids.
						users.addAll(npUsers);
						
						StringBuffer sb1 = new StringBuffer();
						boolean flag1 = true;
						for(int i=0;i<users.size();i++){
							if (flag1) { 
								flag1 = false; 
					        } else { 
					        	sb1.append(","); 
					        } 
							sb1.append(Long.toString((users.get(i).id)));						
						}
						String userArray1 = sb1.toString();
						try {
							NetServer ns = new NetServer();
							String json = ns.checkRegistStatus(ConfigManage.VERSION,
									BaseLoginUtil.readUser(InviteDefault.this).userAccount,
									BaseLoginUtil.readToken(InviteDefault.this), 
									userArray1);
							Log.i("checkRegistStatus", "json>>:"+json);
							JSONObject obj = new JSONObject(json);
							if (obj.length() == 0) {
								Log.i("checkRegistStatus", "json have no mapping");
								inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
								break;
							}
							int errno = obj.getInt("errno");
							if (errno == 0) {
								JSONObject statusArray = obj.getJSONObject("result");
								
								List<WeiboFollow> nList = new ArrayList<WeiboFollow>();
								List<WeiboFollow> yList = new ArrayList<WeiboFollow>();
								for(WeiboFollow user : users){
									int st = statusArray.getInt(Long.toString(user.id));
									if (st==0) {
										user.status = st;
										nList.add(user);
									}else {
										user.status = st;
										yList.add(user);
									}
								}
								yList.addAll(nList);
								// The handler replaces all of weiboList with this newly sorted
								// list, so earlier rows can move as well.
								inviteHandler.obtainMessage(ADD_LIST, yList).sendToTarget();
							} else {
								ErrorInfo.show(InviteDefault.this, errno);
								inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
						}						
					} else {
						inviteHandler.sendEmptyMessage(LOADING_COMPLETE);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Created during field initialisation on the UI thread, so every case below runs on the main
	 * thread, even when the message was sent by the loader.
	 */
	private Handler inviteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_ADAPTER:
				// The list is cleared and refilled rather than reassigned, because the adapter
				// holds this same instance.
				weiboList.clear();
				weiboList.addAll((List<WeiboFollow>) msg.obj);
				// The adapter is created on the first successful INIT_ADAPTER; later refreshes
				// only notify it of the change.
				if (mAdapter == null) {
					mAdapter = new ListViewAdapter_InviteWeibo(
							InviteDefault.this, lv, weiboList, inviteHandler, screenWidth,screenHeight);
					lv.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				lv_friends.onRefreshComplete(true);
				break;
			case ADD_LIST:
				weiboList.clear();
				weiboList.addAll((List<WeiboFollow>) msg.obj);
				mAdapter.notifyDataSetChanged();
				pg_loading.setVisibility(View.GONE);
				break;

			case REDRAW:
				mAdapter.notifyDataSetChanged();
				pg_loading.setVisibility(View.GONE);
				break;

			case LOADING_COMPLETE:
				// Ends a load that brought no list: the spinner and the refresh header close.
				pg_loading.setVisibility(View.GONE);
				lv_friends.onRefreshComplete(false);
				break;

			case LOADING:
				pg_loading.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Removes this activity from the ActivityManagerUtils registry before it closes.
	 */
	@Override
	public void finish() {
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
}

/*
 * Shows a pull-to-refresh grid of videos from one of two sources: followed users in group
 * GroupName when loadFlag is 0, or videos near place when loadFlag is 1. setVideoAdapter starts
 * LoadVideoThread, which fills videoMap through VideoListService and posts 0 on success or -1 on
 * failure to handler. checkData then saves any returned token and replaces the grid contents. It
 * also picks the visible panel through showOrHideView and starts FollowsAutoLoadListener. That
 * listener fetches later pages over NetServer on its own thread and either shows each page at once
 * or holds it in cacheList until the user reaches the end of the grid.
 */
package com.torriza.mobile.activity.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.adapter.ListViewAdapter_Favorite;
import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.Place;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.jkutils.JsonHelper;
import com.torriza.mobile.utils.json.PopularVideoArray;
import com.torriza.mobile.utils.json.VideoListService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowsActivity extends Activity {
	private static int PageItem = 10;
	private static int StartPos = 0;
	/**
	 * Public and static, so one value is shared by every instance; both loaders read it when their
	 * request runs.
	 */
	public static String GroupName = "all";// 当前组名， 全部组为all

	private PullToRefreshGridView gv_listVideo;
	private GridView mGridView;

	private ListViewAdapter_Favorite mAdapter;

	private List<VideoList> videos;

	private LinearLayout layout_pb;

	private Map<String, Object> videoMap;

	boolean refrushFlag = false;
	/**
	 * When loadFlag is 1 and place is null, neither loader sends a request.
	 */
	public int loadFlag = 0;// 加载标识 0是关注的人
	// ,1是附近的人
	public Place place = null;// 当前位置
	private LinearLayout layout_no_groups;
	private LinearLayout layout_no_place;
	private LinearLayout layout_no_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (NetUtil.checkNet(FollowsActivity.this)) {
			setContentView(R.layout.focus);
			this.initViews();// 初始化界面
			this.addListener();
		} else {
			setContentView(R.layout.load_error);
			Button reload_btn = (Button) findViewById(R.id.reload_btn);
			reload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCreate(null);
				}
			});
		}

	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		layout_pb = (LinearLayout) findViewById(R.id.focus_progress);
		// GridView
		gv_listVideo = (PullToRefreshGridView) findViewById(R.id.list_video_focus);
		mGridView = gv_listVideo.getRefreshableView();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setScrollingCacheEnabled(false);// 使背景可以透视

		layout_no_groups = (LinearLayout) findViewById(R.id.layout_no_groups);
		layout_no_place = (LinearLayout) findViewById(R.id.layout_no_place);// 当前位置无视频关注
		// Only this panel is hidden at start; the others keep their layout visibility until
		// showOrHideView runs.
		layout_no_place.setVisibility(View.GONE);
		layout_no_video = (LinearLayout) findViewById(R.id.layout_no_video);
		// replaceAll treats "0" as a pattern matching every single 0 character, so a 10 in the
		// text also gets a red 0 before Html.fromHtml renders it.
		String text = this.getString(R.string.group_no_people).replaceAll("0", "<font color='red'>0</font>");
		TextView group_no_people = (TextView) findViewById(R.id.group_no_people);
		group_no_people.setText(Html.fromHtml(text));

		refrushFlag = false;
		loadFlag = 0;
		// The load result comes back through handler on the main thread, which runs only after
		// initViews returns, so autoLoadListener is already set when checkData reads it.
		this.setVideoAdapter();

		autoLoadListener = new FollowsAutoLoadListener();
	}

	public boolean isRefrushFlag() {
		return refrushFlag;
	}

	public void setRefrushFlag(boolean refrushFlag) {
		this.refrushFlag = refrushFlag;
	}

	public void setVideoAdapter() {
		if(mAdapter == null){
			mAdapter = new ListViewAdapter_Favorite(FollowsActivity.this, mGridView, new ArrayList<VideoList>());
			mGridView.setAdapter(mAdapter);
		}
		// On the first load the indicator is turned on here; on a pull the gesture has already
		// shown it.
		if (!refrushFlag) {
			gv_listVideo.setRefreshing();
		}
		new LoadVideoThread().start();
	}

	/**
	 * Empties the grid at once, without waiting for a new load.
	 */
	public void clearAdapter() {// 切换组清数据
		mAdapter.clearAllItem();
		mAdapter.notifyDataSetChanged();
	}

	private void addListener() {
		gv_listVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				if (mAdapter != null) {
					refrushFlag = true;
					setVideoAdapter();// 刷新
				}
			}
		});
		mGridView.setOnScrollListener(autoLoadListener);
	}

	@SuppressWarnings("unchecked")
	private void checkData() {// 处理返回的数据
		// The cast unboxes, so videoMap must hold an Integer under "errno".
		int errno = (Integer) videoMap.get("errno");
		switch (errno) {
			case 0:
				// 保存返回的token
				String token = (String) videoMap.get("token");
				// Only a non-empty token replaces the stored one.
				if ((token != null) && (!"".equals(token))) {
					BaseLoginUtil.saveToken(this, token);
				}
				videos = (List<VideoList>) videoMap.get("result");

				// A null list keeps the old items, but the code below still shows the empty panel.
				if (videos != null) {
					mAdapter.clearAllItem();
					mAdapter.addItem(videos);
				}
				// A list with videos shows the grid; an empty or missing list shows the matching
				// empty panel: 1 for no followed users, 3 for no videos nearby.
				if (videos != null && !videos.isEmpty()) {
					showOrHideView(0);
					// The list is emptied after it has been handed to addItem.
					videos.clear();
				} else {
					if (loadFlag == 0) {
						showOrHideView(1);// 无用户关注
					} else if (loadFlag == 1) {
						showOrHideView(3);// 无视频关注
					}
				}
				if (mGridView.getAdapter() == null) {
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				if (autoLoadListener != null) {
					// Example: 10 loaded items set startPos to 10, so the next page is fetched at
					// once.
					autoLoadListener.startPos = mAdapter.getCount();
					autoLoadListener.loadData();
				}
				break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					gv_listVideo.onRefreshComplete(true);
					checkData();
					break;
				case -1:
					// A failure also ends the refresh with true and then shows a toast.
					gv_listVideo.onRefreshComplete(true);
					Toast.makeText(getApplicationContext(), R.string.getdata_fail, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	public void showPullRefresh() {
		gv_listVideo.setRefreshing();
	}

	public boolean isRefreshing() {
		return gv_listVideo.isRefreshing();
	}

	/**
	 * 加载数据
	 */
	private class LoadVideoThread extends Thread {
		public void run() {
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(FollowsActivity.this);
			String token = BaseLoginUtil.readToken(FollowsActivity.this);
			// The token value itself is not logged, only whether one exists.
			Log.i("i", "token>>>:" + (token == null ? "none" : "***"));
			try {
				if (loadFlag == 0) {
					// A null user throws here; the exception is caught and posts -1.
					videoMap = VideoListService.getFollowPoepleVideo(user.userAccount, GroupName, PageItem, StartPos, token);

				} else if (loadFlag == 1 && place != null) {// 附近的视频
					videoMap = VideoListService.getLocVideoListRadius(place.longitude, place.latitude, PageItem, StartPos, token);
				}
				// Delays a pull-to-refresh result by 2000 ms.
				if (refrushFlag) {
					Thread.sleep(2000);
				}

				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// Sent in both cases, so the refresh animation always gets ended.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Assigned in initViews after the first load has started; checkData also writes its startPos.
	 */
	private FollowsAutoLoadListener autoLoadListener;

	private class FollowsAutoLoadListener implements AbsListView.OnScrollListener {
		/**
		 * Offset for the next page. onScroll keeps it equal to the cached count plus the adapter's
		 * items, e.g. 10 cached plus 10 shown gives 20.
		 */
		private int startPos = 0;
		private int pageItem = 10;
		/**
		 * True while no page request is running; cleared after a request starts and set again by
		 * autoLoadHandler on either result.
		 */
		private boolean loadBool = true;
		/**
		 * True means the next fetched page goes into cacheList; false means it is shown at once
		 * and one more page is prefetched.
		 */
		private boolean cacheFlag = true;
		PopularVideoArray popularVideoArray = null;

		private ArrayList<VideoList> cacheList = new ArrayList<VideoList>();

		public FollowsAutoLoadListener() {
			super();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when the last item is visible on a scroll-state change.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!cacheList.isEmpty()) {
					mAdapter.addItem(cacheList);
					mAdapter.notifyDataSetChanged();
					cacheList.clear();
					cacheFlag = true;
				} else {
					cacheFlag = false;
				}
				// No more pages are requested once the adapter holds more than 200 items.
				if (mAdapter.getCount() <= 200) {
					Log.i("i", "loading...");
					if (cacheFlag == false) {
						if (layout_pb.getVisibility() != View.VISIBLE) {
							layout_pb.setVisibility(View.VISIBLE);
						}
					}
					if (loadBool) {
						loadData();
					}
					// Cleared even when a request was already running, so a second one never
					// starts until the handler answers.
					loadBool = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Counting cached items keeps the offset past pages that were fetched but are not yet
			// shown.
			startPos = cacheList.size() + totalItemCount;
		}

		private Handler autoLoadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 5000:
						if (layout_pb.getVisibility() == View.VISIBLE) {// 如果当前显示则隐藏
							layout_pb.setVisibility(View.GONE);
						}
						loadBool = true;
						checkLoadData();
						break;
					case 5001:
						if (layout_pb.getVisibility() == View.VISIBLE) {// 如果当前显示则隐藏
							layout_pb.setVisibility(View.GONE);
						}
						loadBool = true;
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		private void checkLoadData() {
			if (popularVideoArray != null) {
				switch (popularVideoArray.getErrno()) {
					case 0:
						videos = popularVideoArray.getPopularVideoList();
						// An empty page changes nothing, which ends the prefetch chain.
						if (!videos.isEmpty()) {
							// Trace: at the grid's end with an empty cache, cacheFlag is false, so
							// the page is shown and another is fetched. That next page lands in
							// cacheList until the end is reached again.
							if (cacheFlag) {
								cacheList.addAll(videos);
								videos.clear();
							} else {
								mAdapter.addItem(videos);
								mAdapter.notifyDataSetChanged();
								videos.clear();
								cacheFlag = true;
								loadData();// 加载下一页数据
							}

						}
						break;
				}
			}
		}

		private void loadData() {
			new Thread() {
				public void run() {
					try {
						User user = BaseLoginUtil.readUser(FollowsActivity.this);
						String token = BaseLoginUtil.readToken(FollowsActivity.this);
						String json = null;
						if (loadFlag == 0) {
							// Both requests pass ConfigManage.VERSION before the query; the nearby
							// request also passes ConfigManage.RADIUS.
							json = new NetServer().getFollowPoepleVideo(ConfigManage.VERSION, user.userAccount, GroupName, pageItem, startPos, token);
						} else if (loadFlag == 1 && place != null) {// 附近的视频
							json = new NetServer().getLocVideoListRadius(ConfigManage.VERSION, place.longitude, place.latitude, ConfigManage.RADIUS, pageItem, startPos, token);
						}
						popularVideoArray = (PopularVideoArray) JsonHelper.parse(json, PopularVideoArray.class);
						// popularVideoArray is assigned on this thread before 5000 is posted, so
						// checkLoadData sees the new page.
						autoLoadHandler.sendEmptyMessage(5000);
					} catch (JkException e) {
						autoLoadHandler.sendEmptyMessage(5001);
					} catch (Exception e) {
						autoLoadHandler.sendEmptyMessage(5001);
					}
				}
			}.start();
		}

	}

	public void showOrHideView(Integer index) {
		// Built once, on first use; indexes 0 to 3 are the grid, no groups, no place and no video
		// panels.
		if (views == null) {
			views = new View[4];
			views[0] = gv_listVideo;
			views[1] = layout_no_groups;
			views[2] = layout_no_place;
			views[3] = layout_no_video;
		}
		for (int i = 0; i < views.length; i++) {
			// Exactly one of the four views is visible after each call.
			if (i == index) {
				views[i].setVisibility(View.VISIBLE);
			} else {
				views[i].setVisibility(View.GONE);
			}
		}
	}

	private View[] views;

	@Override
	protected void onStart() {
		super.onStart();

		// Redraws the existing items when the activity becomes visible again.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}

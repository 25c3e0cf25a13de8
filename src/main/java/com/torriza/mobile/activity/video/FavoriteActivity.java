/*
 * Shows a pull-to-refresh grid of videos from DataService.getPopularVideoArray, called with the
 * result of the login check, and leaves further pages to an AutoLoadListener. initAdapter starts a
 * worker thread that stores the reply in popularVideoArray and posts 5000 on success or 5001 on
 * failure. handlerDoSomething ends the refresh animation for both codes. On 5000 it also calls
 * checkData, which replaces the adapter's items and starts the listener loading from the current
 * item count. When the network check fails, an error layout is shown instead, and its button runs
 * onCreate again.
 */
package com.torriza.mobile.activity.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Favorite;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.scrollListener.AutoLoadListener;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.DataService;
import com.torriza.mobile.utils.json.PopularVideoArray;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BasejkActivity {
	/**
	 * Page size and offset for the first-page request; StartPos is only read in this class, so
	 * each refresh asks for the first 10 items again.
	 */
	private static int PageItem = 10;
	private static int StartPos = 0;

	private PullToRefreshGridView gv_listVideo;
	private GridView mGridView;

	private ListViewAdapter_Favorite mAdapter;

	private List<VideoList> videos;

	private LinearLayout layout_pb;

	/**
	 * Set to true by a pull-to-refresh; the loader thread then waits 2000 ms before posting its
	 * result.
	 */
	boolean refrushFlag = false;
	/**
	 * Written on the loader thread and read by checkData on the main thread; it holds a usable
	 * reply only after message 5000.
	 */
	PopularVideoArray popularVideoArray = null;

	private AutoLoadListener autoLoadListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ActivityManagerUtils.add(FavoriteActivity.this);
		// When this check fails, initViews and addListener do not run, so the grid fields stay
		// null.
		if (NetUtil.checkNetworkStatus(FavoriteActivity.this)) {
			setContentView(R.layout.favorite);
			this.initViews();// 初始化界面
			this.addListener();
		} else {
			setContentView(R.layout.load_error);
			Button reload_btn = (Button) findViewById(R.id.reload_btn);
			reload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-runs the whole setup with a null bundle, including the network check, so
					// a tap after connectivity returns builds the grid.
					onCreate(null);
				}
			});
		}
		// These two calls run whichever layout was chosen above.
		initUserInfo();
		// 绑定service
		bindMyService();
	}

	private void initViews() {
		layout_pb = (LinearLayout) findViewById(R.id.favorite_progress);
		// GridView
		gv_listVideo = (PullToRefreshGridView) findViewById(R.id.list_video_favorites);
		mGridView = gv_listVideo.getRefreshableView();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 使背景可以透视
		mGridView.setScrollingCacheEnabled(false);

		// The refresh indicator is turned on before the first fetch starts, so it stays visible
		// until handlerDoSomething completes the refresh.
		showPullRefresh();

		initAdapter();

		// Built after initAdapter so that it receives a non-null adapter; addListener attaches it,
		// so initViews must run first.
		autoLoadListener = new AutoLoadListener(FavoriteActivity.this, mAdapter, 0, layout_pb);

	}

	public boolean isRefrushFlag() {
		return refrushFlag;
	}

	public void setRefrushFlag(boolean refrushFlag) {
		this.refrushFlag = refrushFlag;
	}

	private void addListener() {
		gv_listVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Set before initAdapter so that the new loader thread sees it and adds its delay.
				refrushFlag = true;
				initAdapter();
			}
		});
		mGridView.setOnScrollListener(autoLoadListener);
	}

	public void initAdapter() {
		// The adapter is created once; later calls only start another fetch.
		if (mAdapter == null) {
			mAdapter = new ListViewAdapter_Favorite(this, mGridView, new ArrayList<VideoList>());
			mGridView.setAdapter(mAdapter);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					popularVideoArray = DataService.getPopularVideoArray(PageItem, StartPos, BaseLoginUtil.checkLogin(FavoriteActivity.this));
					if (refrushFlag) {
						Thread.sleep(2000);
					}
					handler.sendEmptyMessage(5000);
				} catch (JkException e) {
					handler.sendEmptyMessage(5001);
					// A JkException also shows a toast; any other exception only posts 5001.
					handler_toast(R.string.getdata_fail);
				} catch (Exception e) {
					handler.sendEmptyMessage(5001);
				}
				// Cleared after the message is posted, whichever way the request ended.
				loading = false;
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private void checkData() {// 处理刷新返回的数据
		// Only errno 0 changes the grid; any other value keeps the current items and starts no
		// auto-load.
		switch (popularVideoArray.getErrno()) {
			case 0:
				videos = popularVideoArray.getPopularVideoList();
				if (mAdapter != null) {
					// The items are cleared even when the new list is empty, so an empty reply
					// leaves an empty grid.
					mAdapter.clearAllItem();
				}
				if (videos != null && !videos.isEmpty()) {
					mAdapter.clearAllItem();
					mAdapter.addItem(videos);
					videos.clear();
				}
				if (mGridView.getAdapter() == null) {
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				if (autoLoadListener != null) {
					// Example: a first page of 10 items sets startPos to 10, so loadData asks
					// right away for the items from offset 10.
					autoLoadListener.startPos = mAdapter.getCount();
					autoLoadListener.loadData();
				}
				break;
		}
	}

	@Override
	protected void handlerDoSomething(Message msg) {
		switch (msg.what) {
			case 5000:
				// Both codes end the refresh animation, passing true on success and false on
				// failure.
				gv_listVideo.onRefreshComplete(true);
				checkData();
				break;
			case 5001:
				gv_listVideo.onRefreshComplete(false);
				break;
			default:
				break;
		}
	}

	public void showPullRefresh() {
		gv_listVideo.setRefreshing();
	}

	public boolean isRefreshing() {
		return gv_listVideo.isRefreshing();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Redraws the existing items on return to the activity; mAdapter is null when the error
		// layout was shown.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}

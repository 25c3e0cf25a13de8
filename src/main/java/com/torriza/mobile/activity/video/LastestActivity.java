/*
 * Shows a pull-to-refresh grid of the latest videos from DataService.getLatestVideoArray and hands
 * later pages to AutoLoadListener in mode 1. It proceeds if either network check passes; otherwise
 * an error layout's button re-runs onCreate. initAdapter fetches the first page on a worker thread
 * and posts 5000 or 5001. handlerDoSomething ends the refresh animation, and on 5000 checkData
 * puts the reply into the adapter and starts auto-loading from the current item count.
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
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Favorite;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.scrollListener.AutoLoadListener;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.DataService;
import com.torriza.mobile.utils.json.PopularVideoArray;

import java.util.ArrayList;
import java.util.List;

public class LastestActivity extends BasejkActivity {
	/**
	 * StartPos is only read, so each fetch here asks for the first 10 items.
	 */
	private static int PageItem = 10;
	private static int StartPos = 0;

	private PullToRefreshGridView gv_listVideo;
	private GridView mGridView;

	private ListViewAdapter_Favorite mAdapter;

	private List<VideoList> videos;

	private LinearLayout layout_pb;

	boolean refrushFlag = false;
	PopularVideoArray popularVideoArray = null;

	private AutoLoadListener autoLoadListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Either check is enough to build the grid.
		if (NetUtil.checkNetworkStatus(LastestActivity.this) || NetUtil.checkNet(LastestActivity.this)) {
			setContentView(R.layout.lastest);
			this.initViews();// 初始化界面
			this.addListener();
		} else {
			setContentView(R.layout.load_error);
			Button reload_btn = (Button) findViewById(R.id.reload_btn);
			reload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-runs the whole setup, including the network check, with a null bundle.
					onCreate(null);
				}
			});

		}
	}

	private void initViews() {
		layout_pb = (LinearLayout) findViewById(R.id.lastest_progress);
		// GridView
		gv_listVideo = (PullToRefreshGridView) findViewById(R.id.list_video_lastest);
		mGridView = gv_listVideo.getRefreshableView();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 使背景可以透视
		mGridView.setScrollingCacheEnabled(false);

		// Turns the indicator on before the first fetch so it shows until the refresh completes.
		showPullRefresh();

		// Cleared so the first load skips the 2000 ms delay, including when the reload button
		// re-runs setup.
		refrushFlag = false;
		this.initAdapter();

		// Created after the adapter exists; addListener attaches it to the grid.
		autoLoadListener = new AutoLoadListener(LastestActivity.this, mAdapter, 1, layout_pb);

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
				// Set before the fetch starts so that the thread delays its result.
				refrushFlag = true;
				initAdapter();
			}
		});
		mGridView.setOnScrollListener(autoLoadListener);
	}

	public void initAdapter() {
		// Created once; each later call only starts a new fetch.
		if(mAdapter == null){
			mAdapter = new ListViewAdapter_Favorite(LastestActivity.this, mGridView, new ArrayList<VideoList>());
			mGridView.setAdapter(mAdapter);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Unlike the favorites request, this call carries no login state.
					popularVideoArray = DataService.getLatestVideoArray(PageItem, StartPos);
					if (refrushFlag) {
						Thread.sleep(2000);
					}
					handler.sendEmptyMessage(5000);
				} catch (JkException e) {
					handler.sendEmptyMessage(5001);
					// Only a JkException shows a toast; any other exception only posts 5001.
					handler_toast(R.string.getdata_fail);
				} catch (Exception e) {
					handler.sendEmptyMessage(5001);
				}
				// Cleared after either outcome.
				loading = false;
			}
		}.start();
	}

	@Override
	protected void handlerDoSomething(Message msg) {
		switch (msg.what) {
			case 5000:
				// Ends the animation with true on success and false on failure.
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

	private void checkData() {// 处理刷新返回的数据
		switch (popularVideoArray.getErrno()) {
			case 0:
				videos = popularVideoArray.getPopularVideoList();
				// On a refresh the items are cleared even for an empty reply; on the first load
				// only a non-empty list replaces them.
				if (refrushFlag) {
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
					// Example: 10 items on screen give startPos 10, so the next page loads
					// immediately.
					autoLoadListener.startPos = mAdapter.getCount();
					autoLoadListener.loadData();
				}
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

		// Redraws the current items on return; mAdapter is null if the error layout was shown.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}

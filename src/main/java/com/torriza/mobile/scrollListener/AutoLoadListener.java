/*
 * Loads pages of popular or latest videos into a list adapter as the user scrolls to the bottom,
 * keeping one page ahead in a cache. When the last row is visible, onScrollStateChanged first
 * shows any cached page, then starts a request on a worker thread unless one is outstanding. The
 * worker stores the parsed reply in popularVideoArray and posts 5000 or 5001 to the handler. On
 * the UI thread, the handler clears the busy state and, after a success, lets checkdata either
 * cache the page or show it and fetch the next one.
 */
package com.torriza.mobile.scrollListener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torriza.mobile.adapter.ListViewAdapter_Favorite;
import com.torriza.mobile.config.ConfigManage;
import com.torriza.mobile.interfaces.api.NetServer;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.jkutils.JsonHelper;
import com.torriza.mobile.utils.json.PopularVideoArray;

import java.util.ArrayList;
import java.util.List;

public class AutoLoadListener implements AbsListView.OnScrollListener {

	private ListViewAdapter_Favorite mAdapter;
	private Context context;
	/**
	 * The offset sent with each request; it counts both the rows in the adapter and the rows
	 * waiting in cacheList.
	 */
	public int startPos = 0;
	private int pageItem = 10;
	/**
	 * True while no request is outstanding; it gates loadData in onScrollStateChanged.
	 */
	private boolean loadBool = true;
	/**
	 * True when the rows just shown came from the cache, so the next fetched page is held back
	 * instead of shown.
	 */
	private boolean cacheFlag = true;
	private int tabType;
	public LinearLayout layout_pb;
	public final static int FAVORITE = 0;
	public final static int LASTEST = 1;
	private List<VideoList> videos;
	private ArrayList<VideoList> cacheList;
	/**
	 * A Handler built without a Looper argument binds to the thread that creates this listener.
	 * Both messages hide the progress bar and re-enable loading, and only 5000 goes on to read the
	 * reply.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5000:
				layout_pb.setVisibility(View.GONE);
				loadBool = true;
				checkdata();
				break;
			case 5001:
				layout_pb.setVisibility(View.GONE);
				loadBool = true;
				break;
			}
			super.handleMessage(msg);
		}
	};
	PopularVideoArray popularVideoArray = null;

	public AutoLoadListener(Context context, ListViewAdapter_Favorite mAdapter, int tabType, LinearLayout pb) {
		this.context = context;
		this.mAdapter = mAdapter;
		this.tabType = tabType;
		this.layout_pb=pb;
		cacheList = new ArrayList<VideoList>();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when the last row of the list is visible, whatever the scroll state is.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!cacheList.isEmpty()) {
				mAdapter.addItem(cacheList);
				mAdapter.notifyDataSetChanged();
				cacheList.clear();
				cacheFlag = true;
			}
			else{
				cacheFlag = false;
			}
			// No more pages are requested once the adapter holds more than 200 rows.
			if (mAdapter.getCount() <= 200) {
				Log.i("i", "loading...");
				// The progress bar appears only when there was nothing cached to show.
				if (!cacheFlag && layout_pb.getVisibility() != View.VISIBLE) {
					layout_pb.setVisibility(View.VISIBLE);
				}
				if (loadBool) {
					loadData();
				}
				loadBool = false;
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 30 rows in the list and 10 cached, the next request starts at offset 40.
		startPos = cacheList.size() + totalItemCount;
	}

	private void checkdata() {
		// Only errno 0 is handled; any other code, or an empty list, leaves the list unchanged.
		if (popularVideoArray != null) {
			switch (popularVideoArray.getErrno()) {
			case 0:
				videos = popularVideoArray.getPopularVideoList();
				if (!videos.isEmpty()) {
					if (cacheFlag) {
						cacheList.addAll(videos);
						videos.clear();
					} else {
						mAdapter.addItem(videos);
						mAdapter.notifyDataSetChanged();
						// onScroll has not yet counted the rows just shown, so the next offset
						// moves past them here.
						startPos += videos.size();
						videos.clear();
						cacheFlag = true;
						// Fetches the following page at once, so it is already cached when the
						// user next reaches the bottom.
						loadData();
					}
				}
				break;
			}
		}
	}

	public void loadData() {
		// No other request starts until the handler has taken this one's answer.
		loadBool = false;
		initVideoMap();
	}
	
	private void initVideoMap()
	{
		try
		{
			// A tabType other than FAVORITE or LASTEST starts no thread, so loadBool stays false
			// and no further page is ever requested.
			switch (tabType) {
			case FAVORITE:
				Thread popularVideothread=new Thread(){
					@Override
					public void run() {
						super.run();
						try
						{
							NetServer ns = new NetServer();
							// Runs off the UI thread and asks for pageItem rows from startPos, as
							// that value stands when the thread runs.
							String jsonR = ns.getPopularVideo(ConfigManage.VERSION, pageItem, startPos);
							popularVideoArray = (PopularVideoArray) JsonHelper.parse(jsonR, PopularVideoArray.class);
							handler.sendEmptyMessage(5000);
						}
						catch (JkException e)
						{
							// Any failure, including a parse error, posts 5001 so that the handler
							// still re-enables loading.
							handler.sendEmptyMessage(5001);
						}
						catch (Exception e)
						{
							handler.sendEmptyMessage(5001);
						}
					}
				};
				popularVideothread.start();
				break;
			case LASTEST:	
				Thread lastestVideoThread=new Thread(){
					@Override
					public void run() {
						super.run();
						try
						{
							NetServer ns = new NetServer();
							String jsonR = ns.getLatestVideo(ConfigManage.VERSION, pageItem, startPos);
							popularVideoArray = (PopularVideoArray) JsonHelper.parse(jsonR, PopularVideoArray.class);
							handler.sendEmptyMessage(5000);
						}
						catch (JkException e)
						{
							handler.sendEmptyMessage(5001);
						}
						catch (Exception e)
						{
							handler.sendEmptyMessage(5001);
						}
					}
				};
				lastestVideoThread.start();
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}

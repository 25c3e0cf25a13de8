/*
 * Shows the favourite videos of the account passed in the "userAccount" extra as a grid, fetched
 * from VideoListService.getFavoriteVideoList in pages of pageItem entries. onCreate wires the grid
 * and calls tabInit, which starts a GetDataTask in INIT_ADAPTER mode to load offset 0 and build
 * the adapter; tabAutoLoad then starts ADD_LIST tasks that append later pages to the same list.
 * The tasks share startPos and videos with the activity, and each one brackets its work with
 * LOADING and LOAD_COMPLETE broadcasts. Tapping an entry converts it to a VideoList and opens
 * VideoPlayActivity.
 */
package com.torriza.mobile.activity.user.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.adapter.ListViewAdapter_UserInfoVideo;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.DisableScrollGridView;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.ObjectTransferUtil;
import com.torriza.mobile.utils.json.VideoListService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMyCollect extends Activity {
	
	/**
	 * Null until a first page with at least one entry arrives, so onStart checks it before
	 * refreshing.
	 */
	private ListViewAdapter_UserInfoVideo mAdapter;
	private DisableScrollGridView gv_listVideo;
	private String mUserAccount;
	/**
	 * Replaced by the first page's "result" list, and later pages are added to the end of it
	 * before the adapter is notified.
	 */
	private List<UserInfoVideo> videos = new ArrayList<UserInfoVideo>();
	
	/**
	 * Offset of the last requested page; it is changed on the background thread in doInBackground.
	 */
	private int startPos = 0;
	private int pageItem = 10;
	
	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.tab_my_collect);
		mUserAccount = getIntent().getStringExtra("userAccount");
		initViews();
		tabInit();
	}
	
	private void initViews(){
		gv_listVideo = (DisableScrollGridView)findViewById(R.id.list_video_collect);
		// A transparent selector keeps a tapped cell from being highlighted.
		gv_listVideo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//1. 跳转到播放页面
				UserInfoVideo pVideo = (UserInfoVideo) mAdapter.getItem(position);
				// The grid item is converted to a VideoList and sent as the serializable "video"
				// extra.
				VideoList videoList = ObjectTransferUtil.userInfoVideoToVideoList(pVideo);
				Intent intent = new Intent(TabMyCollect.this,VideoPlayActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("video", videoList);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}
	/**
	 * 对界面进行初始化操作，初始化Tab标签数据
	 */
	public void tabInit(){
		new GetDataTask().execute(INIT_ADAPTER);
	}
	/**
	 * Tab标签页自动加载数据处理
	 */
	public void tabAutoLoad(){
		// Only a shown first page asks for the next one; the append needs its adapter.
		if (!videos.isEmpty())
			new GetDataTask().execute(ADD_LIST);
	}

	/**
	 * 从服务器获取数据的异步类
	 * 返回值：0 失败，1 初始化完成，2 追加完成
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {
		// Each task reads its own reply, so a task started meanwhile cannot clear or replace it.
		private Map<String ,Object> videoMap = new HashMap<String ,Object>();

		@Override
		protected void onPreExecute() {
			// Every onPostExecute result sends LOAD_COMPLETE, so each LOADING broadcast gets its
			// matching end signal.
			sendBroadcast(new Intent("android.intent.action.LOADING"));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Results are 1 for a loaded first page, 2 for a loaded extra page, and 0 when the
			// service throws or the mode is unknown.
			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					videoMap.clear();
					// The returned map replaces the field, and onPostExecute reads this task's
					// map.
					videoMap = VideoListService.getFavoriteVideoList(mUserAccount,pageItem,startPos);
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}	
			case ADD_LIST:
				try {
					// The step is fixed at 10 to match pageItem, so pages start at offsets 0, 10,
					// 20 and so on; a failed page's offset is given back.
					startPos += 10;
					videoMap.clear();
					videoMap = VideoListService.getFavoriteVideoList(mUserAccount,pageItem,startPos);
					return 2;
				} catch (Exception e) {
					e.printStackTrace();
					startPos -= 10;
					return 0;
				}	
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				Toast.makeText(TabMyCollect.this, R.string.getdata_fail,Toast.LENGTH_LONG).show();
				break;
			case 1:	
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				// An empty reply changes nothing and shows no message; only LOAD_COMPLETE is sent.
				if(!videoMap.isEmpty()){
					// An errno of 0 marks success; any other code is passed to ErrorInfo.show and
					// the list is left as it was.
					int errNo = (Integer)videoMap.get("errno");
					if(errNo == 0){	
						videos.clear();
						videos = (List<UserInfoVideo>) videoMap.get("result");
						if(!videos.isEmpty()){
							mAdapter = new ListViewAdapter_UserInfoVideo(TabMyCollect.this,gv_listVideo,videos);
							gv_listVideo.setAdapter(mAdapter);
							Intent intent = new Intent("android.intent.action.SCROLL_TO_TOP");
							sendBroadcast(intent);
						}else{
							// An empty first page swaps the whole layout for the no-favourites
							// screen, so the grid is gone from then on.
							setContentView(R.layout.err_nocollect);
						}
					}else{
						ErrorInfo.show(TabMyCollect.this,errNo);
					}
				}
				break;
			case 2:
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				if(!videoMap.isEmpty()){
					int errNo = (Integer)videoMap.get("errno");
					if(errNo == 0){
						List<UserInfoVideo> newVideos = (List<UserInfoVideo>) videoMap.get("result");
						// An empty extra page leaves the list unchanged but keeps startPos
						// advanced; after pages at 0 and 10, an empty reply at 20 means the next
						// request asks for 30.
						if(!newVideos.isEmpty()){
							// Appending uses the adapter created by the first page, which
							// tabAutoLoad waits for.
							videos.addAll(newVideos);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						ErrorInfo.show(TabMyCollect.this,errNo);
					}
				}			
				break;
			}
			
			super.onPostExecute(result);
		}
	}
	
	
	@Override
	public void finish() {
		// Undoes the ActivityManagerUtils.add made in onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
	
	/**
	 * 跟随程序生命周期方法更新UI
	 */
	@Override
	protected void onStart(){
		super.onStart();
		// Redraws the grid when the screen returns to view, but only once a first page has built
		// the adapter.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

}

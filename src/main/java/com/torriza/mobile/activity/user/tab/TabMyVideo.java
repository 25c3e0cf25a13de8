/*
 * Shows an account's uploaded videos as a grid, fetched in pages from
 * VideoListService.getUploadVideoList and sorted with TimeSortComparator. On the first page,
 * addLocalDBData adds rows from the local "videolist" table for the logged-in owner, skipping rows
 * whose md5 matches a server video id, and broadcasts how many were added. tabInit and tabAutoLoad
 * start GetDataTask in first-page or append mode; the tasks share startPos and mVideos with the
 * activity. Tapping an entry gives the owner a dialog to play, open ModifyVideoTitleActivity or
 * delete, while anyone else goes straight to playback. onResume closes the screen whenever
 * UserInfo.videoList is set.
 */
package com.torriza.mobile.activity.user.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.activity.video.ModifyVideoTitleActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.adapter.ListViewAdapter_UserInfoVideo;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.DisableScrollGridView;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.ObjectTransferUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.jkutils.TimeSortComparator;
import com.torriza.mobile.utils.json.VideoListService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabMyVideo extends BasejkActivity {
	
	public static final String ClearCacheDeleteVideo = "android.intent.action.Clear_Cache_Delete_Video";
	private ListViewAdapter_UserInfoVideo mAdapter;
	private DisableScrollGridView gv_listVideo;
	private String mUserAccount;
	private List<UserInfoVideo> mVideos = new ArrayList<UserInfoVideo>();
	
	
	private int startPos = 0;
	private int pageItem = 10;
	
	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited context field is set here because the click listener, dialog and login
		// checks all use it.
		context = this;
		ActivityManagerUtils.add(this);
		setContentView(R.layout.tab_my_video);
		mUserAccount = getIntent().getStringExtra("userAccount");
		initViews();
		tabInit();
	}
	
	private void initViews(){
		gv_listVideo = (DisableScrollGridView)findViewById(R.id.list_video_upload);
		gv_listVideo.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//1. 跳转到播放页面
				final UserInfoVideo pVideo = (UserInfoVideo) mAdapter.getItem(position);
				final VideoList videoList = ObjectTransferUtil.userInfoVideoToVideoList(pVideo);
				// The option dialog appears only when someone is logged in and the stored user's
				// account equals the account being listed.
				if (BaseLoginUtil.checkLogin(context) && mUserAccount.equals(BaseLoginUtil.readUser(context).userAccount)) {
					new AlertDialog.Builder(context)
					.setTitle(R.string.property)
					.setItems(R.array.my_video_operate, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The which index follows the entries of R.array.my_video_operate: 0
							// plays, 1 opens ModifyVideoTitleActivity with the same "video" extra,
							// 2 deletes through the adapter.
							switch (which) {
							case 0: {
								Intent intent = new Intent(context,VideoPlayActivity.class);
								Bundle extras = new Bundle();
								extras.putSerializable("video", videoList);
								intent.putExtras(extras);
								context.startActivity(intent);
								break;
							}
							case 1: {
								Intent intent = new Intent(context, ModifyVideoTitleActivity.class);
								Bundle extras = new Bundle();
								extras.putSerializable("video", videoList);
								intent.putExtras(extras);
								context.startActivity(intent);
								break;
							}
							case 2:
								// The owner is checked again when the delete option is chosen, and
								// a toast is shown instead when the accounts differ.
								if (mUserAccount.equals(BaseLoginUtil.readUser(context).userAccount)) {
									mAdapter.deleteItem(pVideo);
									Log.d(TAG, "pVideo====" + pVideo.toString());
								} else {
									Toast.makeText(context, "this is not your video", Toast.LENGTH_LONG).show();
								}
								break;
							default:
								break;
							}
						}
					}).create().show();
				} else {
					Intent intent = new Intent(context,VideoPlayActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("video", videoList);
					intent.putExtras(extras);
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * 对界面进行初始化操作，初始化Tab标签数据
	 */
	public void tabInit(){
		
		// Old entries are cleared from the current adapter before the reload, so they are not
		// shown while the new first page is fetched.
		if(mAdapter!=null&&mAdapter.getCount()>0){
			mAdapter.clearAllItem();
		}
		new GetDataTask().execute(INIT_ADAPTER);
	}
	
	/**
	 * Adds cached local videos to the given list in place; when null is passed a new list is
	 * built, which the caller never sees. Only the logged-in owner's own list gets local entries.
	 * Example: server ids A and B, local rows with md5 B and C, so only C is added and the count
	 * broadcast is 1.
	 */
	public void addLocalDBData(List<UserInfoVideo> videos) throws Exception {
		
		if (BaseLoginUtil.checkLogin(context)) {
			/**
			 * 读取手机APP的缓存视频。
			 */
			
			initDBHelper();
			// When UserInfo has no username yet, it is filled from the stored login: account,
			// nickname and the saved "Set-Cookie" session.
			if (StringUtil.isBlank(UserInfo.username)) {
				User user = BaseLoginUtil.readUser(this);
				UserInfo.username = user.userAccount;
				UserInfo.nickname = user.nickName;
				UserInfo.cookie = getSession("Set-Cookie");
			}

			if (UserInfo.username.equals(mUserAccount)) {
				String query_str = "userkey = ? ";
				String[] selectargs = new String[] { UserInfo.username };
				// Selects the "videolist" rows whose userkey equals the logged-in username.
				ArrayList<FileFolder> list = mDbHelper.query("videolist" , query_str, selectargs);
				Set<String> set = new HashSet<String>();
				if (videos == null) {
					videos = new ArrayList<UserInfoVideo>();
				} else {
					for (int i = 0; i < videos.size(); i++) {
						UserInfoVideo v = videos.get(i);
						// Server video ids are collected so that a local row whose md5 equals one
						// of them is skipped, not listed twice.
						set.add(v.video_id);
					}
				}
				
				int count = 0;
				FileFolder ff;
				for (int i = 0; i < list.size(); i++) {

					ff = list.get(i);
					
					if (!set.contains(ff.getMd5())) {
						// The local file path is the row's name under /sdcard/wpk/, and the entry
						// id is "wpk_" followed by the row's index in the query result.
						String localVidUrl = "/sdcard/wpk/" + ff.getName();
						String localFrameUrl = getLocFrameUrl(localVidUrl);
						UserInfoVideo uiv = new UserInfoVideo("wpk_" + i, UserInfo.username, 
								"", UserInfo.nickname, ff.getName(), ff.getAddr(),
								Tools.getDateFormat(ff.getTimeModified()), "", 0,
								(int) ff.getVideotime(), 0, 0, 0, 0, Double.valueOf(ff.getLongitude()),
								Double.valueOf(ff.getLatitude()), ff.getDescr(), localFrameUrl, localVidUrl, "0", "0",
								ff.getLocation());
						
						videos.add(uiv);
						count++;
					}
				}
				
				// The broadcast count is the number of local rows added, not the size of the whole
				// list.
				sendBroadcast(new Intent("android.intent.action.UPDATE_VIDEO_COUNT").putExtra("count", count));
			}
		}
	}
	
	/**
	 * Builds the path of a preview frame by dropping the last four characters of the video path
	 * and adding "_vga_0.jpg", so "clip.mp4" becomes "clip_vga_0.jpg". A 420 by 315 frame taken
	 * from the video is saved to that path before it is returned. A null path returns null and
	 * nothing is saved.
	 */
	private String getLocFrameUrl(String locVideoUrl) {
		String locVidFrameUrl = null;
		if (locVideoUrl != null) {
			locVidFrameUrl = locVideoUrl.substring(0, locVideoUrl.length() - 4);
			locVidFrameUrl = locVidFrameUrl + "_vga_0.jpg";
			Bitmap bitmap = ImageUtil.getLocVidBitmap(locVideoUrl, 420, 315, 1);
			ImageUtil.saveBitmap(locVidFrameUrl, bitmap);
		}
		
		return locVidFrameUrl;
	}

	/**
	 * Tab标签页自动加载数据处理
	 */
	public void tabAutoLoad(){
		// Only a shown first page asks for the next one; the append needs its adapter.
		if (!mVideos.isEmpty())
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
			sendBroadcast(new Intent("android.intent.action.LOADING"));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					videoMap.clear();
					// The first page always starts at offset 0, whatever earlier appends left in
					// startPos.
					videoMap = VideoListService.getUploadVideoList(TabMyVideo.this,mUserAccount,pageItem,startPos);
					return 1;
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}	
			case ADD_LIST:
				try {
					// Offsets advance by the page size: 0, 10, 20 and so on; a failed page's
					// offset is given back, so the page is asked for again.
					startPos += 10;
					videoMap.clear();
					videoMap = VideoListService.getUploadVideoList(TabMyVideo.this,mUserAccount,pageItem,startPos);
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
				Toast.makeText(TabMyVideo.this, R.string.getdata_fail,Toast.LENGTH_SHORT).show();
				break;
			case 1:	
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				// errno is read without checking whether the reply map is empty.
				int errNo = (Integer)videoMap.get("errno");
				if(errNo == 0){	
					mVideos.clear();
					mVideos = (List<UserInfoVideo>) videoMap.get("result");
					try {
						// Local rows are merged in before the empty check, so an account with no
						// server uploads but cached videos still gets a grid. An exception here is
						// ignored, and any entries added before it stay in the list.
						addLocalDBData(mVideos);
					} catch (Exception e) {
					}
					
					if(!mVideos.isEmpty()){
						// Sorting happens after the merge, so server and local entries are ordered
						// together.
						Collections.sort(mVideos , new TimeSortComparator());

						mAdapter = new ListViewAdapter_UserInfoVideo(TabMyVideo.this,gv_listVideo,mVideos,false);
						gv_listVideo.setAdapter(mAdapter);
						sendBroadcast(new Intent("android.intent.action.SCROLL_TO_TOP"));
					}else{
						// The no-video layout replaces the whole screen, so the grid is not shown
						// after this.
						setContentView(R.layout.err_novideo);
					}
					
				}else{
					ErrorInfo.show(TabMyVideo.this,errNo);
				}
				break;
			case 2:
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				int errno = (Integer)videoMap.get("errno");
				if(errno == 0){
					List<UserInfoVideo> newVideos = (List<UserInfoVideo>) videoMap.get("result");
					if(!newVideos.isEmpty()){
						mVideos.addAll(newVideos);
						// The whole list is sorted again after an append, so new entries can land
						// between ones already shown instead of only at the end.
						Collections.sort(mVideos , new TimeSortComparator());
						mAdapter.notifyDataSetChanged();
					}
				}else{
					ErrorInfo.show(TabMyVideo.this,errno);
				}			
				break;
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 跟随程序生命周期方法更新UI
	 */
	@Override
	protected void onResume() {
		// Any non-null UserInfo.videoList closes this screen as soon as it comes back to the
		// front.
		if (UserInfo.videoList != null) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void finish() {
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
	
	/**
	 * Redraws the grid from the current list without fetching again; it does nothing before the
	 * first page has built the adapter.
	 */
	public void refreshAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}

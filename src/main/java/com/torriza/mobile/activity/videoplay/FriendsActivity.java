/*
 * Shows the people the logged-in user follows, in one of two modes held in flag: mode 0 reads a
 * list from the local database and can be filtered by nickname as the user types, and mode 1
 * fetches pages of 10 from GroupService and adds the next page when the list is scrolled to the
 * bottom. onCreate takes the starting mode from the intent and calls setContent, which empties the
 * adapter and starts getPeopleList. That AsyncTask fills followPeoples or followPeopleMap off the
 * UI thread, then hands them to changeAdapter, going through checkPeopleData in mode 1. loadBool
 * and autoLoadFlag make sure a scroll cannot start a new page load while one is still running, and
 * that a tab switch drops a page that is still loading. Tapping a row returns that person to the
 * caller and closes the activity.
 */
package com.torriza.mobile.activity.videoplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ListViewAdapter_FollowPeoples;
import com.torriza.mobile.dbmanager.FollowPeopleDBService;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.json.GroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsActivity extends Activity implements TextWatcher{
	
	private Button back_btn;//返回按钮
	private RelativeLayout friendsLastestBtn;//最新好友按钮
	private RelativeLayout friendsPeopleBtn;//所有好友按钮
	private ImageButton homeBtn;//home按钮
	//标志位，控制加载页面
	private int flag = 0;
	private ImageView friendsPeopleBtnBg;//好友按钮背景
	private ImageView friendsLastestBtnBg;//最新好友按钮背景
	private ListView friendsLastestLv;//好友列表
	private ListViewAdapter_FollowPeoples mAdapter;//列表适配器
	private EditText search_edit;
	private ProgressDialog pd;//加载对话框
	//默认开始定位
	private int startPos = 0;
	//每页加载条数
	private int pageItem = 10;
	/**
	 * Passes loaded rows from the background step to the UI thread. changeAdapter clears it after
	 * adding the rows.
	 */
	List<PeopleList> followPeoples; //待加入列表的数据
	//获取好友列表Map
	Map<String, Object> followPeopleMap;
	//搜索用的数据库服务
	private FollowPeopleDBService dbService;
	//当次下载完成，才可以进行下次下载
	public boolean loadBool = true;
	//是否为自动加载
	public boolean autoLoadFlag = false;
	//自动加载时进度条
	private ProgressBar pb;
	//没有关注人提示
	private LinearLayout layout_no_people;
	private TextView no_follower_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_layout);
		// Registers with ActivityManagerUtils. finish() unregisters, and the home button removes
		// all registered activities.
		ActivityManagerUtils.add(FriendsActivity.this);
		//获取定位的标志位
		flag = getIntent().getIntExtra("flag", 0);
		// Views must be looked up before setContent uses the list view. Listeners are attached
		// after the first load has started.
		intitView();
		setContent();
		addListener();
	}

	/**
	 * 初始化视图
	 */
	private void intitView() {
		back_btn = ((Button) findViewById(R.id.back_btn));
		homeBtn = ((ImageButton) findViewById(R.id.home_btn));
		friendsLastestBtn = ((RelativeLayout) findViewById(R.id.friends_lastest_btn));
		friendsPeopleBtn = ((RelativeLayout) findViewById(R.id.friends_people_btn));
		friendsLastestBtnBg = ((ImageView) findViewById(R.id.friends_lastest_btn_bg));
		friendsPeopleBtnBg = ((ImageView) findViewById(R.id.friends_people_btn_bg));
		friendsLastestLv = ((ListView) findViewById(R.id.friends_list));
		search_edit = (EditText) findViewById(R.id.friends_search_edit);
		pb = (ProgressBar) findViewById(R.id.friends_progress);
		layout_no_people = (LinearLayout) findViewById(R.id.layout_no_peoples);
		no_follower_text = (TextView) findViewById(R.id.no_follow_text);
		no_follower_text.setText(R.string.no_followers);
	}
	
	/**
	 * 设置视图内容,加载ListView内容
	 */
	private void setContent(){
		//初始化adapter
		
		if(mAdapter == null){
			mAdapter = new ListViewAdapter_FollowPeoples(FriendsActivity.this, new ArrayList<PeopleList>(), friendsLastestLv);
			friendsLastestLv.setAdapter(mAdapter);
		}
		//adapter有数据就先清空一次
		if(mAdapter.getCount() > 0){
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetChanged();
		}
		//获取ListView的内容
		getPeopleList();
	}
	
	private void addListener() {
		/**
		 * 点击Home按钮时事件方法
		 */
		homeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivityManagerUtils.removeAll();//关闭所有activity
				Intent intent = new Intent(FriendsActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		/**
		 * 返回按钮事件处理方法
		 */
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				autoLoadFlag = false;
				finish();
			}
		});
		/**
		 * 用户最新按钮点击响应方法
		 */
		friendsLastestBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				friendsLastestBtnBg.setImageResource(R.drawable.follow_people_btn_pressed);//设置最新按钮具体背景
				friendsPeopleBtnBg.setImageResource(R.drawable.friends_people_btn_up);
				flag = 0;//设置标志位，0：最新用户；1：所有用户
				// If a scroll load is still running, its copied auto=true no longer matches, so
				// onPostExecute drops its page.
				autoLoadFlag = false;
				//关闭自动加载
				search_edit.setText("");
				setContent();
			}
		});
		/**
		 * 所有用户点击响应事件
		 */
		friendsPeopleBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				friendsLastestBtnBg.setImageResource(R.drawable.friends_lastest_btn_up);
				friendsPeopleBtnBg.setImageResource(R.drawable.friend_people_btn_pressed);
				flag = 1;
				// The first network page starts at offset 0. Mode 0 does not use startPos, so that
				// button leaves it alone.
				startPos = 0;
				//关闭自动加载
				autoLoadFlag = false;
				setContent();
			}
			
		});
		
		/**
		 * 设置ListView的点击响应事件
		 */
		friendsLastestLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				PeopleList people = (PeopleList) mAdapter.getItem(position);
				// A row without a portrait gets the bitmap its header image is showing right now,
				// so the caller receives the picture the user saw.
				if (people.portrait == null) {
					ImageView header = (ImageView) view.findViewById(R.id.friends_header);
					//获取选中的图片
					Bitmap bitmap = ImageUtil.drawable2Bitmap(header.getDrawable());
					people.portrait = bitmap;
				}
				//返回结果
				setResults(people);
			}
			
		});
		//滚动到底部时自动加载更多
		friendsLastestLv.setOnScrollListener(new FollowerAutoLoadListener());
		//设置输入框监听事件
		search_edit.addTextChangedListener(this);
		
	}
	
	/**
	 * 获取用户列表（最新用户从数据库，所有用户通过网络请求）
	 */
	private void getPeopleList() {
		new AsyncTask<Void, Void, Boolean>(){
			// Whether this load is an auto-load, as at its start: a tab switch resets
			// autoLoadFlag meanwhile, and the switched list then takes no page from this load.
			private final boolean auto = autoLoadFlag;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				// The stored login user; its userAccount is the key for both data sources.
				User user = BaseLoginUtil.readUser(FriendsActivity.this);
				BaseLoginUtil.readToken(FriendsActivity.this);
				try{
					if(flag == 0){		//从数据库加载最新用户
						FollowPeopleDBService dbService = new FollowPeopleDBService(FriendsActivity.this);
						// Always called with the fixed arguments 0 and 100, so mode 0 does not
						// page.
						followPeoples = dbService.getScrollData(user.userAccount,0,100);
					}else if(flag == 1){
						// Asks for pageItem (10) entries of type "all", starting at startPos.
						followPeopleMap = GroupService.getFollowPeopleList(user.userAccount,"all",pageItem,startPos);
					}
					// Success only means nothing threw an exception. In mode 1, checkPeopleData
					// still checks the errno field.
					success = true;
				}catch(Exception ex){
					success = false;
					ex.printStackTrace();
				}
				return success;
			}

			//显示对话框
			@Override
			protected void onPreExecute() {
				// A load the user started shows the list, hides the empty-list hint and opens a
				// modal dialog. A scroll load shows only the small progress bar, so the user can
				// keep scrolling.
				if(auto == false){
					friendsLastestLv.setVisibility(View.VISIBLE);
					layout_no_people.setVisibility(View.GONE);
					pd = new ProgressDialog(FriendsActivity.this);
					pd.setMessage(getString(R.string.loading));
					pd.show();
				}else{
					pb.setVisibility(View.VISIBLE);
				}
				super.onPreExecute();
			}

			//执行请求，更新视图
			@Override
			protected void onPostExecute(Boolean result) {
				// Cleared before anything else, so the next bottom scroll can load again even if
				// this load failed.
				loadBool = true;
				if(auto == false){
					if(pd.isShowing()){
						pd.dismiss();
					}
				}else{
					if(pb.getVisibility() == View.VISIBLE){
						pb.setVisibility(View.GONE);
					}
				}
				//访问成功，改变Adapter
				if(result && auto == autoLoadFlag){
					if(flag == 1){
						checkPeopleData();
					}else{
						changeAdapter();
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**检查数据
	 * 
	 */
	protected void checkPeopleData() {
		// Only errno 0 is handled. With any other code the list stays as it was and no token is
		// saved.
		int errorCode = (Integer) followPeopleMap.get("errno");
		switch(errorCode) {
		case 0:
			// A non-empty token in the reply is stored through BaseLoginUtil before the rows are
			// used.
			String token = (String)followPeopleMap.get("token");
			if(token!=null && !"".equals(token)) {
				BaseLoginUtil.saveToken(this, token);
			}
			followPeoples = (List<PeopleList>) followPeopleMap.get("result");
			changeAdapter();
			break;
		}
	}

	/**
	 * 改变Adapter视图
	 */
	private void changeAdapter() {
		// Appends rather than replaces, which is what lets network pages add up as the user
		// scrolls. setContent does the clearing.
		if(followPeoples!= null && !followPeoples.isEmpty()) {
			mAdapter.addItems(followPeoples);
			mAdapter.notifyDataSetChanged();
			//内容都加进去了，就这这儿清除了
			followPeoples.clear();
		}
		// The empty-list hint appears only in mode 1, and only when the adapter has no rows at
		// all.
		if(mAdapter!=null && mAdapter.getCount() == 0 && flag == 1) {
			friendsLastestLv.setVisibility(View.GONE);
			layout_no_people.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置返回的结果
	 * 
	 * @param people
	 */
	private void setResults(PeopleList people) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("result", people);
		intent.putExtras(bundle);
		// The caller receives result code 80, with the chosen person stored as a Parcelable under
		// "result".
		setResult(80, intent);
		finish();
	}
	
	@Override
	public void finish() {
		// Undoes the add in onCreate. The back button, the home button and a row tap all end here.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		//刚开始执行清空
		if(mAdapter.getCount() > 0 && flag == 0){
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//只判断最新的好友列表，直接在数据库中找
		if(flag == 0){
			//查询数据更新listveiw
			if(dbService == null){
				dbService = new FollowPeopleDBService(FriendsActivity.this);
			}
			// Looks up matches for the trimmed text of the search box.
			followPeoples = dbService.findPeoplesByNickname(search_edit.getText().toString().trim());
			if(followPeoples != null){
				mAdapter.addItems(followPeoples);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isBlankSearchEdit() {
		String searchContent = search_edit.getText().toString().trim();
		if(searchContent == null || "".equals(searchContent)){
			return true;
		}
		return false;
	}
	
	/**
	 * Scroll handling only acts in mode 1. It tracks the next offset and asks for the next page
	 * when the user scrolls at the bottom.
	 */
	private class FollowerAutoLoadListener implements AbsListView.OnScrollListener {
		//监控滚动时间，当ListView拉到底端时，获取其它更多数据
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers while a scroll or fling is under way and the last row is visible.
			if(scrollState != SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1 && flag == 1 ) {
				Log.i("i","loading...");
				//如果标志为true可以继续下载，下载后标志为false，只有下载完后，才能再下载
				if(loadBool)
					loadData();
				// Set false whether or not a load started, so further bottom events do nothing
				// until onPostExecute sets it back to true.
				loadBool = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(flag == 1){
				// Example: rows 0 to 9 are shown and the user is at the bottom, with first row 0
				// and 10 visible, so startPos becomes 10 and the next request starts there.
				startPos = firstVisibleItem + visibleItemCount ;
			}
		}
		private void loadData() {
			// Must be set before getPeopleList, because the new task copies it when it is created.
			autoLoadFlag = true;
			//加载数据的时候，loadingview 显示，加载完毕
			getPeopleList();
		}
	}
}

package com.torriza.mobile.activity.user.fans;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.adapter.ListViewAdapter_Fans;
import com.torriza.mobile.model.FansInfo;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansActivity extends Activity{
	/**
	 * Page sizes are fixed: each request asks for pageItem (20) entries and ADD_LIST moves
	 * startPos by 20, so startPos runs 0, 20, 40 and so on.
	 */
	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;
	private ImageButton homeBtn;
	private Button back_btn;
	private PullToRefreshGridView gv_listFans;//用户列表
	private ListViewAdapter_Fans mAdapter;
	private LinearLayout layout_no_people;
	private TextView  no_follower_text;
	private GridView mGridView;
	private String userAccount;
	private List<FansInfo> fansList = new ArrayList<FansInfo>();
	private int pageItem = 20;
	private int startPos = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.fans_layout);
		userAccount = getIntent().getStringExtra("userAccount");
		initView();
		addListener();
	}

	
	private void initView(){
		homeBtn = (ImageButton) findViewById(R.id.home_btn);
		back_btn = (Button)findViewById(R.id.back_btn);
		gv_listFans = (PullToRefreshGridView)findViewById(R.id.fans_gv);
		mGridView = gv_listFans.getRefreshableView();

		
		layout_no_people = (LinearLayout)findViewById(R.id.layout_no_peoples);
		no_follower_text=(TextView)findViewById(R.id.no_follow_text);
		no_follower_text.setText(R.string.no_fans);
		gv_listFans.setRefreshing();
		//异步访问网络请求
		new GetDataTask().execute(INIT_ADAPTER);
	}
	private void addListener(){
		//点击跳转到home页面
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tracked activity stack is cleared before Home starts, so back does not
				// return to stacked user screens.
				ActivityManagerUtils.removeAll();
				Intent intent=new Intent(FansActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//点击goback
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gv_listFans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new GetDataTask().execute(INIT_ADAPTER);
			}
		});
		//griditem点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FansActivity.this, UserInfoActivity.class);
				intent.putExtra("userAccount", fansList.get(position).user_account);
				startActivity(intent);
			}
		});
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollstate) {
				// 滚动到最后一项时加载下一页: once, when the scroll comes to rest on a shown last item
				if(scrollstate == SCROLL_STATE_IDLE && !fansList.isEmpty()
						&& view.getLastVisiblePosition() == fansList.size()-1){
					new GetDataTask().execute(ADD_LIST);
				}
			}
			
		});
		
		// This replaces the listener set above with an identical one, so the refresh behaviour is
		// the same either way.
		gv_listFans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new GetDataTask().execute(INIT_ADAPTER);
			}
		});
	}
	

	private class GetDataTask extends AsyncTask<Integer,Void, Integer>{
		// Each task reads its own reply, so a task started meanwhile cannot clear or replace it.
		private Map<String, Object> fansMap = new HashMap<String, Object>();

		@Override
		protected void onPreExecute() {
			gv_listFans.setVisibility(View.VISIBLE);
			layout_no_people.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					fansMap.clear();
					// The field is replaced with the returned map, and onPostExecute reads it on
					// the UI thread. Tasks run one after another and share startPos.
					fansMap = UserBaseInfoService.getFollowerList(FansActivity.this
							, userAccount, pageItem, startPos);
					
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				
				return 1;
			case ADD_LIST:
				try {
					// The step is hard-coded at 20 rather than pageItem, so changing pageItem
					// alone would skip or repeat entries. startPos advances before the request
					// and goes back when it fails, so the page is asked for again.
					startPos +=20;
					fansMap.clear();
					fansMap = UserBaseInfoService.getFollowerList(FansActivity.this
							, userAccount , pageItem, startPos);
					
				} catch (Exception e) {
					e.printStackTrace();
					startPos -=20;
					return 0;
				}
				
				return 2;

			default:
				break;
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			int errNo;
			List<FansInfo> newFansList;
			switch (result) {
			// Result 0 means the request threw or the mode was unknown. 1 means a refresh and 2
			// means an appended page.
			case 0:
				Toast.makeText(FansActivity.this, R.string.getdata_fail, Toast.LENGTH_LONG).show();
				gv_listFans.onRefreshComplete(false);
				break;
			case 1:
				if (!fansMap.isEmpty())
				{
					// This assumes a non-empty map always carries an Integer "errno". Without one,
					// unboxing throws.
					errNo = (Integer) fansMap.get("errno");
					switch (errNo) {
					case 0:
						gv_listFans.onRefreshComplete(true);
						fansList.clear();
						// The list field is rebound to the service's list, and the item click
						// listener reads positions from this object. The adapter is given the
						// same list, which is why the append branch only needs
						// notifyDataSetChanged.
						fansList = (List<FansInfo>) fansMap.get("result");
						if (fansList.isEmpty()) {
							gv_listFans.setVisibility(View.GONE);
							layout_no_people.setVisibility(View.VISIBLE);
						}else{
							
							if (mAdapter == null) {
								mAdapter = new ListViewAdapter_Fans(FansActivity.this,mGridView,fansList);
								mGridView.setAdapter(mAdapter);
							}else {
								mAdapter.setFansList(fansList);
								mAdapter.notifyDataSetChanged();
							}
						}
						break;

					default:
						gv_listFans.onRefreshComplete(false);
						break;
					}
					break;
				}
				// Reached only when the refresh returned an empty map. The pull indicator is
				// closed as a failure.
				gv_listFans.onRefreshComplete(false);
				break;
			case 2:
				if (!fansMap.isEmpty()) {
					errNo = (Integer) fansMap.get("errno");
					switch (errNo) {
					case 0:
						newFansList = (List<FansInfo>) fansMap.get("result");
						if(!newFansList.isEmpty())
						{
							fansList.addAll(newFansList);
							// mAdapter is set by a non-empty first page, and only a shown list
							// asks for the next page.
							mAdapter.notifyDataSetChanged();
						}
						
						break;

					default:
						break;
					}
				}
				break;


			}
			super.onPostExecute(result);
		}
		
	}
	
	
	@Override
	public void finish() {
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	
	
}

/*
 * Lists the people the user follows, filtered by group. A popup lists the groups, fetched once
 * through FollowService. Picking one sets groupName, where the "全部" entry means "all", pushes it
 * to the auto-load listener, and reloads. initAdapter clears the list and fetches a first page
 * through GroupService. checkData then fills the adapter or shows the empty-state layout.
 * onCreate's order matters: the popup and mAdapter must exist before addListener, which hands
 * mAdapter to the scroll listener. dispatchTouchEvent closes either popup on a release outside it.
 */
package com.torriza.mobile.activity.video.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.adapter.ListViewAdapter_group_people;
import com.torriza.mobile.adapter.ListViewAdapter_grouplist;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.scrollListener.FollowPeopleAutoLoadListener;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.GroupService;
import com.torriza.mobile.widget.PeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群管理主界面
 * 
 * 
 */
public class GroupManagerActivity extends Activity
{
	private ImageButton refresh_btn;
	private TextView group_manager;
	private ListView people_list;
	private LinearLayout layout_no_people;
	private Map<String, Object> peopleMap;
	private List<PeopleList> followPeoples;
	private PopupWindow pop_group;
	private View group_view;
	private PeListView group_list;
	private Map<String, Object> groupListMap;
	private List<String >groups;
	private ListViewAdapter_group_people mAdapter;
	private ListViewAdapter_grouplist groupAdapter;
	/**
	 * "all" is the value sent for no group filter, and it is also the starting filter.
	 */
	private String groupName = "all";
	private FollowPeopleAutoLoadListener autoLoadListener;
	private ProgressDialog pd;
	private ProgressBar pb;
	private TextView no_follower_text;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupmanager);
		initView();
		initPopupWindow();
		initAdapter();
		addListener();
	}

	private void initView()
	{
		people_list = (ListView) findViewById(R.id.people_list);
		refresh_btn = (ImageButton) findViewById(R.id.group_manager_refresh_btn);
		group_manager = (TextView) findViewById(R.id.group_manager);
		pb = (ProgressBar) findViewById(R.id.groupmanager_progress);
		layout_no_people = (LinearLayout) findViewById(R.id.layout_no_peoples);
		String str = getString(R.string.group_no_people);
		// Wraps every "0" in a red font tag. Html.fromHtml below then renders those zeros in red.
		str = str.replaceAll("0","<font color='red'>0</font>");
		no_follower_text = (TextView) findViewById(R.id.no_follow_text);
		no_follower_text.setText(Html.fromHtml(str));
	}
	
	/**
	 * 初始化弹出分组框
	 */
	private void initPopupWindow(){
		group_view = getLayoutInflater().inflate(R.layout.popup_grouplist, null);
		group_list = (PeListView) group_view.findViewById(R.id.group_list);
		pop_group = new PopupWindow(group_view, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup size is passed as 178 by 216 through DensityUtil.dip2px, overriding the
		// wrap-content sizes given to the constructor.
		pop_group.setWidth(DensityUtil.dip2px(this, 178));
		pop_group.setHeight(DensityUtil.dip2px(this, 216));
		pop_group.setOutsideTouchable(true);
		initGroupAdapter();
	}
	
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_UP:
			// On each release, either popup is dismissed when Tools.decideClickPosition reports
			// the point outside its view. The event is still dispatched normally through super.
			if (pop_group.isShowing()) {
				if (!Tools.decideClickPosition(group_view, ev.getX(), ev.getY())) {
					pop_group.dismiss();
				}
			}
			if (mAdapter.isPopShowing()) {
				if (!Tools.decideClickPosition(mAdapter.getGroupView(), ev.getX(), ev.getY())) {
					mAdapter.dismissPop();
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	};
	
	private void initGroupAdapter(){
		// The adapter is created and attached only once. Later calls reuse it.
		if(groupAdapter==null){
			groupAdapter = new ListViewAdapter_grouplist(this, new ArrayList<String>());
			group_list.setAdapter(groupAdapter);
		}
		// Groups are fetched only while the adapter is empty, asking FollowService with 50 and 0.
		if (groupAdapter.getCount()<=0)
		{
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params)
				{
					User user = BaseLoginUtil.readUser(GroupManagerActivity.this);
					String token = BaseLoginUtil.readToken(GroupManagerActivity.this);
					
					try
					{
						groupListMap = FollowService.getFollowGroupList(user.userAccount , 50 , 0, token);
						return true;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
							
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result)
				{
					// On failure nothing is shown, and the popup stays empty.
					if (result)
					{
						checkGroupData();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
	
	protected void checkGroupData(){
		// errno is cast to Integer here. Only 0 is handled, and other codes are ignored.
		int errno = (Integer) groupListMap.get("errno");
		switch (errno)
		{
		case 0: // 成功获取列表数据
			groups = (List<String>) groupListMap.get("result");
			if(groups!=null){
				// Inserting "全部" at index 0 makes the first popup row the no-filter entry.
				// onItemClick maps it back to "all".
				groups.add(0,"全部");
				groupAdapter.addItems(groups);
				groupAdapter.notifyDataSetChanged();
			}
			break;
			
		}
	}

	private void addListener()
	{
		
		refresh_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Refresh reloads the current group from the start.
				initAdapter();
			}
		});
		
		group_manager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(!pop_group.isShowing()){
					// Toggles the popup below group_manager, with -44 passed through dip2px as the
					// x offset and 5 as the y offset.
					pop_group.showAsDropDown(group_manager, DensityUtil.dip2px(GroupManagerActivity.this, -44), 5);
				}else{
					pop_group.dismiss();
				}
			}
		});
		
		// Needs mAdapter to be already built by initAdapter. The listener receives groupName by
		// value, so group changes must also be assigned to its field.
		autoLoadListener = new FollowPeopleAutoLoadListener(mAdapter, this , groupName , pb);
		people_list.setOnScrollListener(autoLoadListener);
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				if(pop_group.isShowing()){
					pop_group.dismiss();
				}
				String str = (String) groupAdapter.getItem(position);
				groupName = "全部".equals(str)?"all":str;
				// Without this, auto-loading would keep requesting pages for the previous group.
				autoLoadListener.groupName = groupName;
				initAdapter();
			}
		});

	}
	
	private void initAdapter(){
		if(mAdapter==null){
			mAdapter = new ListViewAdapter_group_people(this, new ArrayList<PeopleList>(), people_list);
			people_list.setAdapter(mAdapter);
		}
		// Clearing first makes the new group's results replace the old list instead of being
		// appended to it.
		if (mAdapter.getCount() > 0)
		{
			mAdapter.clearAllItem();
			mAdapter.notifyDataSetChanged();
		}
		getFollowPeopleList();
	}

	/**
	 * 获取分组的数据
	 */
	private void getFollowPeopleList()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				User user = BaseLoginUtil.readUser(GroupManagerActivity.this); 
				try
				{
					// Asks for 20 people from offset 0, meaning the first page. No token is passed
					// on this call.
					peopleMap = GroupService.getFollowPeopleList(user.userAccount , groupName , 20, 0);
					return true;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return false;
			}
			
			protected void onPreExecute()
			{
				// Resets visibility so that an earlier empty state does not hide the new results.
				people_list.setVisibility(View.VISIBLE);
				layout_no_people.setVisibility(View.GONE);
				pd = new ProgressDialog(GroupManagerActivity.this);
				pd.setMessage(getString(R.string.loading));
				pd.show();
				super.onPreExecute();
			};

			protected void onPostExecute(Boolean result)
			{
				pd.dismiss();
				if (result)
				{
					checkData();
				} else
				{
					Toast.makeText(GroupManagerActivity.this, R.string.getdata_fail,
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 校验服务器返回的数据
	 */
	private void checkData()
	{
		// A non-zero errno leaves the cleared list as it is, with no message.
		int errno = (Integer) peopleMap.get("errno");
		switch (errno)
		{
		case 0: // 成功获取列表数据
			String token = (String) peopleMap.get("token");
			// Only a non-empty token replaces the stored one.
			if (token != null && !"".equals(token))
			{
				BaseLoginUtil.saveToken(GroupManagerActivity.this, token);
			}
			followPeoples = (List<PeopleList>) peopleMap.get("result");
			// A null or empty result hides the list and shows the empty-state layout instead.
			if (followPeoples != null && !followPeoples.isEmpty())
			{
				mAdapter.addItems(followPeoples);
				mAdapter.notifyDataSetChanged();
			} else
			{
				people_list.setVisibility(View.GONE);
				layout_no_people.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}

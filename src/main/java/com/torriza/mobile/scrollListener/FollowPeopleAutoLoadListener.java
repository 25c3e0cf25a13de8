/*
 * Appends pages of followed people in one group to a list adapter when the user scrolls to the
 * bottom. onScrollStateChanged shows the progress bar and starts an AsyncTask unless one is
 * outstanding. Its background step fetches pageItem people from startPos for the stored user and
 * keeps the reply map in peopleMap. Its UI-thread step hides the bar, re-enables loading and, if
 * the fetch did not throw, passes the map to checkData.
 */
package com.torriza.mobile.scrollListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.torriza.mobile.adapter.ListViewAdapter_group_people;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.json.GroupService;

import java.util.List;
import java.util.Map;

public class FollowPeopleAutoLoadListener implements AbsListView.OnScrollListener {
	private ListViewAdapter_group_people mAdapter;
	private Context context;
	private int startPos = 0;
	private int pageItem = 10;
	private boolean loadBool = true;
	private Map<String, Object> peopleMap;
	public String groupName = "all";
	private List<PeopleList> followPeoples;
	private ProgressBar pb;

	public FollowPeopleAutoLoadListener(ListViewAdapter_group_people mAdapter, Context context, String groupName, ProgressBar pb) {
		this.mAdapter = mAdapter;
		this.context = context;
		this.groupName = groupName;
		this.pb = pb;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The offset of the row after the last visible one. With rows 5 to 9 visible it is 10,
		// which at the bottom equals the number of loaded rows.
		startPos = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.i("i", "loading...");
			if (pb.getVisibility() != View.VISIBLE) {
				pb.setVisibility(View.VISIBLE);
			}
			// loadBool stays false from here until onPostExecute, so repeated scroll events start
			// only one request.
			if (loadBool) 
			{
				loadData();
			}
			loadBool = false;

		}
	}

	private void loadData() 
	{
		new AsyncTask<Void, Void, Boolean>() 
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Any exception while reading the user or making the request makes the task return
				// false, so checkData is skipped.
				boolean success = true;
				User user = BaseLoginUtil.readUser(context);
				try 
				{
					peopleMap = GroupService.getFollowPeopleList(user.userAccount, groupName, pageItem, startPos);
				} catch (Exception e)
				{
					success = false;
					e.printStackTrace();
				}
				return success;
			}
			
			@Override
			protected void onPostExecute(Boolean result) 
			{
				// Runs on the UI thread, which makes it the place to touch the progress bar and
				// reset loadBool.
				if (pb.getVisibility() == View.VISIBLE)
				{
					pb.setVisibility(View.GONE);
				}
				loadBool = true;
				if (result)
				{
					checkData();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void checkData() 
	{
		// Unboxing throws NullPointerException if the map has no errno entry. Only errno 0 is
		// handled, and other values change nothing.
		int errNo = (Integer) peopleMap.get("errno");
		switch (errNo) 
		{
			case 0:
				String token = (String) peopleMap.get("token");
				// A non-empty token in the reply is saved before the rows are added.
				if (token != null && !"".equals(token)) 
				{
					BaseLoginUtil.saveToken(context, token);
				}
				followPeoples = (List<PeopleList>) peopleMap.get("result");
				if (followPeoples != null)
				{
					mAdapter.addItems(followPeoples);
					mAdapter.notifyDataSetChanged();
				}
				break;
		}
	}
}

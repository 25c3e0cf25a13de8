/*
 * Shows the accounts a user follows in a pull-to-refresh grid, and opens the profile of a tapped
 * account. onCreate reads the account from the intent, and initViews starts the first load. Later
 * loads come from a pull, tabInit or scrolling to the last cell. Each GetDataTask fetches one page
 * of 20 in the background, and its onPostExecute either replaces peopleLists and builds a new
 * adapter or appends and refreshes the current one. All tasks share startPos and peopleLists, and
 * the click and scroll listeners read peopleLists too.
 */
package com.torriza.mobile.activity.user.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.adapter.ListViewAdapter_FollowPeople;
import com.torriza.mobile.model.FollowPeopleInfo;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshGridView;
import com.torriza.mobile.utils.json.FollowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFollowPeople extends Activity {

	private String userAccount;

	/**
	 * Backs the grid adapter. A first-page load swaps this reference for the reply's list, and a
	 * next-page load appends to it.
	 */
	private List<FollowPeopleInfo> peopleLists = new ArrayList<FollowPeopleInfo>();

	private PullToRefreshGridView gv_listPeople;
	private GridView mGridView;
	private ListViewAdapter_FollowPeople mAdapter;

	private int pageItem = 20;
	/**
	 * Offset of the last page asked for. It is written on background threads, and each first-page
	 * load sets it back to 0.
	 */
	private int startPos = 0;

	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);

		setContentView(R.layout.tab_follow_people);

		// Account whose followed people are fetched, used by both kinds of request.
		this.userAccount = getIntent().getStringExtra("userAccount");

		initViews();
		addListener();

	}

	private void initViews() {
		gv_listPeople = (PullToRefreshGridView) findViewById(R.id.follow_people_gv);
		mGridView = gv_listPeople.getRefreshableView();
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// A fresh activity has an empty list, so the first page loads at once with the refresh
		// header showing.
		if (peopleLists.isEmpty()) {
			gv_listPeople.setRefreshing();
			new GetDataTask().execute(INIT_ADAPTER);
		}
	}

	private void addListener() {
		gv_listPeople.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute(INIT_ADAPTER);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Passes the tapped person's follow_account under the same "userAccount" key this
				// activity reads, so the profile screen opens for the followed account.
				intent.setClass(TabFollowPeople.this, UserInfoActivity.class);
				// position indexes peopleLists directly, so the adapter must share this list with no
				// offset.
				intent.putExtra("userAccount",
						peopleLists.get(position).follow_account);
				startActivity(intent);
			}

		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Load the next page once the last item becomes visible
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once the scroll comes to rest with the last cell of a shown grid visible.
				if (scrollState == SCROLL_STATE_IDLE && !peopleLists.isEmpty()
						&& view.getLastVisiblePosition() == peopleLists.size() - 1) {
					// Does the same work as tabAutoLoad, which this listener does not call.
					new GetDataTask().execute(ADD_LIST);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

	}

	/**
	 * Starts over from the first page with the refresh header shown, the same load as initViews
	 * and a pull.
	 */
	public void tabInit() {
		gv_listPeople.setRefreshing();
		new GetDataTask().execute(INIT_ADAPTER);
	}

	/**
	 * Runs ADD_LIST with no empty-list check. The scroll listener checks that peopleLists is
	 * non-empty before it loads.
	 */
	public void tabAutoLoad() {
		new GetDataTask().execute(ADD_LIST);
	}

	@Override
	public void finish() {
		// Pairs with the ActivityManagerUtils.add call in onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {
		// Each task reads its own reply, so a task started meanwhile cannot clear or replace it.
		private Map<String, Object> peopleMap = new HashMap<String, Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// params[0] picks the mode. The code returned is 0 on a throw or an unknown mode, 1
			// for a first page and 2 for a next page. The reply's errno is read later, on the UI
			// thread.
			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					peopleMap.clear();
					// The first-page request waits one second first; next-page requests do not.
					Thread.sleep(1000);
					// Unlike the places request, this one also takes the activity as a Context.
					peopleMap = FollowService.getFollowPeopleList(
							TabFollowPeople.this, userAccount, pageItem,
							startPos);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			case ADD_LIST:
				try {
					// Step matches pageItem (20): pages start at 0, 20, 40. startPos goes back when
					// the request fails, so the page is asked for again.
					startPos += 20;
					peopleMap.clear();
					peopleMap = FollowService.getFollowPeopleList(
							TabFollowPeople.this, userAccount, pageItem,
							startPos);
				} catch (Exception e) {
					e.printStackTrace();
					startPos -= 20;
					return 0;
				}
				return 2;
			default:
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				Toast.makeText(TabFollowPeople.this, R.string.getdata_fail,
						Toast.LENGTH_LONG).show();
				// Ends the refresh as a failure and keeps whatever the grid shows.
				gv_listPeople.onRefreshComplete(false);
				break;
			case 1:
				if (!peopleMap.isEmpty()) {
					int errNo = (Integer) peopleMap.get("errno");
					switch (errNo) {
					case 0:
						// Empties the old list, which the current adapter still holds, then adopts
						// the reply's list, so the adapter and the listeners share one list.
						peopleLists.clear();
						peopleLists = (List<FollowPeopleInfo>) peopleMap
								.get("result");
						if (peopleLists.isEmpty()) {
							// Replaces the whole layout with the no-followers layout.
							// gv_listPeople and mGridView still refer to the earlier views.
							setContentView(R.layout.err_nofollowers);
						} else {
							mAdapter = new ListViewAdapter_FollowPeople(
									TabFollowPeople.this, mGridView,
									peopleLists);
							mGridView.setAdapter(mAdapter);
						}
						// Here the header closes only after the new adapter or the empty layout is
						// in place.
						gv_listPeople.onRefreshComplete(true);
						break;
					default:
						// A nonzero errno ends the refresh as a failure and leaves the grid
						// unchanged.
						gv_listPeople.onRefreshComplete(false);
						break;
					}

				} else {
					// An empty reply map ends the refresh as a success and leaves the grid as it
					// was.
					gv_listPeople.onRefreshComplete(true);
				}
				break;
			case 2:
				if (!peopleMap.isEmpty()) {
					int errNo = (Integer) peopleMap.get("errno");
					switch (errNo) {
					case 0:
						// A nonzero errno or an empty map is ignored here, and startPos stays
						// advanced.
						List<FollowPeopleInfo> newPeopleList = (List<FollowPeopleInfo>) peopleMap
								.get("result");
						if (!newPeopleList.isEmpty()) {
							peopleLists.addAll(newPeopleList);
							// mAdapter exists after a non-empty first page, and only a shown grid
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

}

/*
 * Shows the places a user follows as a pull-to-refresh list, and opens a nearby view for a tapped
 * place. onCreate reads the account from the intent, and initViews starts the first load. After
 * that, a pull, tabInit or scrolling to the last row starts more loads. Each load is a GetDataTask
 * that fetches one page of 10 on a background thread, then on the UI thread either replaces
 * locations and builds a new adapter or appends to the list. All tasks share startPos as the
 * paging offset, and they share locations with the click and scroll listeners.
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
import android.widget.ListView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ListViewAdapter_FollowLocation;
import com.torriza.mobile.model.LocationList;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.ui.PullToRefreshBase;
import com.torriza.mobile.ui.PullToRefreshListView;
import com.torriza.mobile.utils.json.FollowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFollowLocation extends Activity {

	/**
	 * Backs the adapter. A first-page load swaps this reference for the reply's list, and a
	 * next-page load appends to it.
	 */
	private List<LocationList> locations = new ArrayList<LocationList>();

	private PullToRefreshListView lv_listLocation;
	private ListView mListView;
	private ListViewAdapter_FollowLocation mAdapter;

	private int pageItem = 10;
	/**
	 * Offset of the last page asked for. GetDataTask writes it on background threads, and each
	 * first-page load sets it back to 0.
	 */
	private int startPos = 0;
	private String userAccount;

	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);

		setContentView(R.layout.tab_follow_location);

		// Account whose followed places are fetched, passed unchanged to both kinds of request.
		this.userAccount = getIntent().getStringExtra("userAccount");

		initViews();
		addListener();
	}

	private void initViews() {
		lv_listLocation = (PullToRefreshListView) findViewById(R.id.follow_location_lv);
		mListView = lv_listLocation.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// A fresh activity starts with an empty list, so the first page loads at once with the
		// refresh header showing.
		if (locations.isEmpty()) {
			lv_listLocation.setRefreshing();
			new GetDataTask().execute(INIT_ADAPTER);
		}
	}

	private void addListener() {
		lv_listLocation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute(INIT_ADAPTER);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the coordinates of the tapped place are filled in before the VideoList is
				// handed on.
				VideoList video = new VideoList();
				// position indexes locations directly, so the adapter must be built on this same list
				// with no header rows.
				video.latitude = locations.get(position).follow_location_latitude;
				video.longitude = locations.get(position).follow_location_longitude;

				goToHomeActivity(video);
			}

		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Load the next page once the last item becomes visible
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once the scroll comes to rest with the last row of a shown list visible.
				if (scrollState == SCROLL_STATE_IDLE && !locations.isEmpty()
						&& view.getLastVisiblePosition() == locations.size() - 1) {
					tabAutoLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}

		});

	}

	private void goToHomeActivity(VideoList mVideo) {
		Intent intent = new Intent(TabFollowLocation.this, HomeActivity.class);
		Bundle bun = new Bundle();
		bun.putSerializable("video", mVideo);
		// Both extras travel in one Bundle: HomeActivity receives the place under "video" and
		// isNearBy set to true.
		bun.putBoolean("isNearBy", true);
		intent.putExtras(bun);
		startActivity(intent);
	}

	/**
	 * Starts over from the first page and shows the refresh header, doing the same load as
	 * initViews and a pull.
	 */
	public void tabInit() {
		lv_listLocation.setRefreshing();
		new GetDataTask().execute(INIT_ADAPTER);
	}

	/**
	 * Runs ADD_LIST with no check of its own. The scroll listener calls it only when locations is
	 * non-empty.
	 */
	public void tabAutoLoad() {
		new GetDataTask().execute(ADD_LIST);
	}

	@Override
	public void finish() {
		// Pairs with the ActivityManagerUtils.add call in onCreate, and runs before the activity
		// finishes.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {
		// Each task reads its own reply, so a task started meanwhile cannot clear or replace it.
		private Map<String, Object> locationMap = new HashMap<String, Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// params[0] picks the mode. The result code is 0 when the request throws or the mode
			// is unknown, 1 for a fetched first page and 2 for a fetched next page. A code of 1 or
			// 2 only means no exception; the reply's errno is checked in onPostExecute.
			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					locationMap.clear();
					// The first-page request waits one second first; next-page requests have no
					// such pause.
					Thread.sleep(1000);
					locationMap = FollowService.getFollowLocationList(userAccount, pageItem, startPos);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			case ADD_LIST:
				try {
					// Step matches pageItem (10): the second page starts at 10, the third at 20.
					// startPos goes back if the request throws, so the page is asked for again.
					startPos += 10;
					locationMap.clear();
					locationMap = FollowService.getFollowLocationList(userAccount, pageItem, startPos);
				} catch (Exception e) {
					e.printStackTrace();
					startPos -= 10;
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
				// Covers both a thrown request and an unknown mode, and ends the refresh header as
				// a failure.
				Toast.makeText(TabFollowLocation.this, R.string.getdata_fail, Toast.LENGTH_LONG).show();
				lv_listLocation.onRefreshComplete(false);
				break;
			case 1:
				if (!locationMap.isEmpty()) {
					int errNo = (Integer) locationMap.get("errno");
					switch (errNo) {
					case 0:
						lv_listLocation.onRefreshComplete(true);
						// Empties the old list, which the current adapter still holds, before
						// taking the reply's list. The listeners and the new adapter then read the
						// same list.
						locations.clear();
						locations = (List<LocationList>) locationMap.get("result");
						if (locations.isEmpty()) {
							// Replaces the whole layout with the no-places layout. lv_listLocation
							// and mListView still refer to the earlier views.
							setContentView(R.layout.follow_no_place);
						} else {
							mAdapter = new ListViewAdapter_FollowLocation(
									TabFollowLocation.this, mListView,
									locations);
							mListView.setAdapter(mAdapter);
						}
						break;
					default:
						// A nonzero errno ends the refresh as a failure and keeps the list already
						// shown.
						lv_listLocation.onRefreshComplete(false);
						break;
					}

				} else {
					// An empty reply map also ends the refresh as a failure.
					lv_listLocation.onRefreshComplete(false);
				}
				break;
			case 2:
				if (!locationMap.isEmpty()) {
					int errNo = (Integer) locationMap.get("errno");
					switch (errNo) {
					case 0:
						// A next-page reply with a nonzero errno, or an empty map, changes nothing
						// on screen. startPos keeps its advanced value.
						List<LocationList> newLocationList = (List<LocationList>) locationMap.get("result");
						if (!newLocationList.isEmpty()) {
							locations.addAll(newLocationList);
							// mAdapter is created by a non-empty first page, and only a shown list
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

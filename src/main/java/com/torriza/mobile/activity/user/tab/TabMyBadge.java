/*
 * Shows a user's badges in a grid, fetched in pages of 10 along with the screen size. onCreate
 * reads the account, measures the display in initViews, and starts the first load through tabInit.
 * Later pages come only through tabAutoLoad. Each GetDataTask announces its progress with LOADING
 * and LOAD_COMPLETE broadcasts, and once a first page is shown it also sends SCROLL_TO_TOP. Each
 * request gets the screen width and height, the adapter gets the width class from getScreenType,
 * and all tasks share startPos and badges.
 */
package com.torriza.mobile.activity.user.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.adapter.ListViewAdapter_UserInfoBadge;
import com.torriza.mobile.model.UserInfoBadge;
import com.torriza.mobile.ui.DisableScrollGridView;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.json.UserBaseInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMyBadge extends Activity {

	/**
	 * Backs the adapter. A first-page load swaps this reference for the reply's list, and a
	 * next-page load appends to it.
	 */
	private List<UserInfoBadge> badges = new ArrayList<UserInfoBadge>();

	private DisableScrollGridView gv_listBadge;
	private ListViewAdapter_UserInfoBadge mAdapter;

	/**
	 * Offset of the last page asked for. The first-page load sets it to 0, and each next-page load
	 * moves it on by 10.
	 */
	private int startPos = 0;
	private int pageItem = 10;

	public static final int INIT_ADAPTER = 0;
	public static final int ADD_LIST = 1;
	private String userAccount;

	/**
	 * Width class from getScreenType, 1 to 4, handed to each new adapter.
	 */
	private int screenType;
	private int screenWidth;
	private int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);

		setContentView(R.layout.tab_my_badge);

		this.userAccount = getIntent().getStringExtra("userAccount");

		initViews();
		tabInit();

		addListener();
	}

	private void initViews() {
		gv_listBadge = (DisableScrollGridView) findViewById(R.id.list_badge);
		gv_listBadge.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 获取屏幕大小
		Display display = getWindowManager().getDefaultDisplay();
		// Measured in initViews, which runs before tabInit, so the first request already has the
		// sizes.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		screenType = getScreenType(screenWidth);
	}

	// Maps the screen width to a size class used by the badge adapter
	private int getScreenType(int screenWidth) {
		Log.i("screenWidth", Integer.toString(screenWidth));
		// Bands: below 480 gives 1, 480–539 gives 2, 540–639 gives 3, and 640 and up gives 4. For
		// example, a 720-wide screen gives 4. The bands cover every int, so the final 0 is never
		// returned.
		if (screenWidth < 480)
			return 1;
		else if (screenWidth >= 480 && screenWidth < 540)
			return 2;
		else if (screenWidth >= 540 && screenWidth < 640)
			return 3;
		else if (screenWidth >= 640)
			return 4;
		else
			return 0;
	}

	private void addListener() {

		// Tapping a badge does nothing.
		gv_listBadge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});

	}

	public void tabInit() {
		// Once badges hold data, a repeated call does not fetch again.
		if (badges.isEmpty()) {
			new GetDataTask().execute(INIT_ADAPTER);
		}
	}

	public void tabAutoLoad() {
		// Only a shown first page asks for the next one; the append needs its adapter.
		if (!badges.isEmpty())
			new GetDataTask().execute(ADD_LIST);
	}

	private class GetDataTask extends AsyncTask<Integer, Void, Integer> {
		// Each task reads its own reply, so a task started meanwhile cannot clear or replace it.
		private Map<String, Object> badgeMap = new HashMap<String, Object>();

		@Override
		protected void onPreExecute() {
			// Sent before each request. Every result code handled in onPostExecute later sends
			// LOAD_COMPLETE.
			sendBroadcast(new Intent("android.intent.action.LOADING"));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			switch (params[0]) {
			case INIT_ADAPTER:
				try {
					startPos = 0;
					badgeMap.clear();
					// The first page is asked for with no pause, unlike in the follow tabs.
					badgeMap = UserBaseInfoService.getBadgeList(userAccount,
							pageItem, startPos, screenWidth, screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
				return 1;
			case ADD_LIST:
				try {
					// Step matches pageItem (10); startPos goes back if the request throws.
					startPos += 10;
					badgeMap.clear();
					badgeMap = UserBaseInfoService.getBadgeList(userAccount,
							pageItem, startPos, screenWidth, screenHeight);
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
				// Shows a fixed failure message and still sends LOAD_COMPLETE, ending the state
				// that LOADING started.
				Toast.makeText(TabMyBadge.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25", 2).show();
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				break;
			case 1:
				// Sent before the reply is checked, so it goes out whatever the reply holds.
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				if (!badgeMap.isEmpty()) {
					int errNo = (Integer) badgeMap.get("errno");
					if (errNo == 0) {
						// Empties the old list, which any earlier adapter still holds, before
						// adopting the reply's list.
						badges.clear();
						badges = (List<UserInfoBadge>) badgeMap.get("result");
						// An empty first page sets no adapter and sends no SCROLL_TO_TOP.
						if (!badges.isEmpty()) {
							mAdapter = new ListViewAdapter_UserInfoBadge(
									TabMyBadge.this, gv_listBadge, badges,
									screenType);
							gv_listBadge.setAdapter(mAdapter);
							sendBroadcast(new Intent(
									"android.intent.action.SCROLL_TO_TOP"));
						}
					} else {
						// A nonzero errno goes to ErrorInfo.show, and the current badges are kept.
						ErrorInfo.show(TabMyBadge.this, errNo);
					}
				}
				break;
			case 2:
				sendBroadcast(new Intent("android.intent.action.LOAD_COMPLETE"));
				if (!badgeMap.isEmpty()) {
					int errNo = (Integer) badgeMap.get("errno");
					if (errNo == 0) {
						List<UserInfoBadge> newBadges = (List<UserInfoBadge>) badgeMap
								.get("result");
						if (!newBadges.isEmpty()) {
							badges.addAll(newBadges);
							// mAdapter exists after a non-empty first page, which tabAutoLoad
							// waits for.
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// A failed next page leaves startPos advanced and the badges already
						// shown.
						ErrorInfo.show(TabMyBadge.this, errNo);
					}
				}
				break;
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void finish() {
		// Pairs with the ActivityManagerUtils.add call in onCreate.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
}

/*
 * Builds a PullToRefreshListView outside any activity, lays it out by hand and checks its refresh
 * rules with a listener that counts calls.
 */
package com.torriza.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule of the widget that every list rests on: a pull past the header calls the
 * OnRefreshListener once, setRefreshing does not, onRefreshComplete ends the refreshing state.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * Counts onRefresh calls; JUnit makes a new instance for each test, so it starts at 0.
	 */
	private int refreshCalls = 0;

	@Test
	public void pullPastHeaderRefreshesOnce() {
		PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication(), null);
		// Measured and laid out at 480 by 800 by hand, so the header child gets a real height.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshCalls++;
			}
		});

		view.setRefreshing();
		assertTrue(view.isRefreshing());
		// Zero calls here proves that setRefreshing enters the state without calling the listener.
		assertEquals(0, refreshCalls);
		view.onRefreshComplete(true);
		assertFalse(view.isRefreshing());

		int headerHeight = view.getChildAt(0).getHeight();
		// The finger travels from y=10 to three header heights plus 100 below it; with a 60-pixel
		// header, endY = 10 + 180 + 100 = 290.
		float endY = 10 + 3 * headerHeight + 100;
		// All three events share one down time; touch stamps each event with the current time and
		// recycles it after dispatch.
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, 10);
		touch(view, t, MotionEvent.ACTION_MOVE, endY);
		touch(view, t, MotionEvent.ACTION_UP, endY);

		assertEquals(1, refreshCalls);
		assertTrue(view.isRefreshing());
		view.onRefreshComplete(true);
		assertFalse(view.isRefreshing());
	}

	private static void touch(View view, long downTime, int action, float y) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}

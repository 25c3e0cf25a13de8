/*
 * Uploads a video whose title carries a word unique to this run, then opens search from
 * HomeActivity's MENU popup. It checks the result grid twice: once for that word and once for a
 * word no video has. Each search waits for the screen's progress dialog to close before reading
 * the adapter. The grid and the no-result view are looked up once and reused across both searches.
 */
package com.torriza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.torriza.mobile.HomeHost;
import com.torriza.mobile.R;
import com.torriza.mobile.RealTabs;
import com.torriza.mobile.TestAccounts;
import com.torriza.mobile.model.VideoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search (J49) as HomeActivity's MENU opens it: a word of a video's title, then a word nothing has. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.NoSdkSandbox.class})
public class SearchTest {

	@Test
	public void searchFromMenu() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The current time makes the word unlikely to appear in any other video's title.
		String word = "Word" + System.currentTimeMillis();
		TestAccounts.login(app);
		String videoId = TestAccounts.upload(app, "A film " + word + " here");

		HomeActivity home = HomeHost.launch();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_search).performClick();
		// Search is started plainly, not for a result, so the next started activity is read.
		Intent intent = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		GridView grid = (GridView) search.findViewById(R.id.search_video_people);
		View noResult = search.findViewById(R.id.search_no_result);

		((EditText) search.findViewById(R.id.video_search_edit)).setText(word.toLowerCase());
		// The word was uploaded with a capital W and is searched in lower case, so one match shows
		// the search ignores case.
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(HomeHost.waitFor(() -> !search.pd.isShowing()));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(videoId, ((VideoList) grid.getAdapter().getItem(0)).videoId);
		// With results, the no-result view stays gone.
		assertEquals(View.GONE, noResult.getVisibility());

		((EditText) search.findViewById(R.id.video_search_edit)).setText("nothing" + word);
		// Prefixing the word leaves no title containing it, so the grid empties and the no-result
		// view shows.
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(HomeHost.waitFor(() -> !search.pd.isShowing()));
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, noResult.getVisibility());
	}
}

/*
 * On the button, the trimmed and lowercased words go to a worker thread. It fetches the first
 * PAGE_ITEM popular and latest videos, keeps those whose description or nickname contains the
 * words, and posts to handler. handler refills the grid adapter and shows the no-result text when
 * nothing matched.
 */
package com.torriza.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.adapter.ListViewAdapter_Favorite;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.DataService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches videos by title and uploader nickname. The server has no search op, so the typed words
 * are looked for in the videos that the popular and latest lists return.
 */
public class SearchActivity extends Activity {

	/**
	 * Items fetched from each list, so at most 200 videos are searched and any video beyond the
	 * first 100 of each list is never found.
	 */
	private static final int PAGE_ITEM = 100;

	private EditText search_edit;
	private TextView no_result;
	private GridView mGridView;
	private ListViewAdapter_Favorite mAdapter;
	private List<VideoList> result = new ArrayList<VideoList>();

	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_video_people);
		search_edit = (EditText) findViewById(R.id.video_search_edit);
		no_result = (TextView) findViewById(R.id.search_no_result);
		mGridView = (GridView) findViewById(R.id.search_video_people);
		mAdapter = new ListViewAdapter_Favorite(this, mGridView, new ArrayList<VideoList>());
		mGridView.setAdapter(mAdapter);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		String words = search_edit.getText().toString().trim();
		if ("".equals(words)) {
			return;
		}
		if (!NetUtil.checkNet(this)) {
			Toast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
			return;
		}
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.show();
		// The words are lowercased once here and matches lowercases each text, so the search
		// ignores case: "cat" finds "Black CAT".
		new SearchThread(words.toLowerCase()).start();
	}

	private class SearchThread extends Thread {
		private String words;

		SearchThread(String words) {
			this.words = words;
		}

		public void run() {
			Message msg = new Message();
			try {
				List<VideoList> videos = new ArrayList<VideoList>();
				videos.addAll(DataService.getPopularVideoArray(PAGE_ITEM, 0, false).getPopularVideoList());
				videos.addAll(DataService.getLatestVideoArray(PAGE_ITEM, 0).getPopularVideoList());
				List<VideoList> found = new ArrayList<VideoList>();
				// A video on both lists appears once, since ids.add returns false for an id
				// already seen; popular matches come first because that list is added first.
				Set<String> ids = new HashSet<String>();
				for (VideoList video : videos) {
					if (matches(video.videoDesc) || matches(video.nickName)) {
						if (ids.add(video.videoId)) {
							found.add(video);
						}
					}
				}
				// The whole list is replaced before the message is posted, and handler reads it
				// only after receiving it.
				result = found;
				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}

		private boolean matches(String text) {
			// A null description or nickname never matches.
			return text != null && text.toLowerCase().contains(words);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				mAdapter.clearAllItem();
				mAdapter.addItem(result);
				mAdapter.notifyDataSetChanged();
				// An empty result leaves the grid empty and shows the no-result text.
				no_result.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case -1:
				// On failure the grid keeps its earlier results.
				Toast.makeText(SearchActivity.this, R.string.getdata_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}

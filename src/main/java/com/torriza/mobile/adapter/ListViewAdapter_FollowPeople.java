/*
 * Fills a grid with one cell per followed person, showing the nickname and a portrait fetched
 * through the shared AsyncHeaderLoader. A cell gets its portrait at once when the loader returns a
 * cached drawable, and otherwise shows a loading image. The loader's callback then finds the cell
 * by searching the grid for a view tagged with the portrait URL, so getView must tag the image
 * view before it starts the load. The people list is shared by reference with the caller and
 * changed in place by clearAllItem and addItem.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.model.FollowPeopleInfo;
import com.torriza.mobile.utils.AsyncHeaderLoader;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter_FollowPeople extends BaseAdapter {
	private final Context context;
	private LayoutInflater mInflater; // 视图容器
	private AsyncHeaderLoader asyncHeaderLoader;// 异步图片
	private GridView mGridView;
	private List<FollowPeopleInfo> peopleLists = new ArrayList<FollowPeopleInfo>();

	public ListViewAdapter_FollowPeople(Context context, GridView gridView,
			List<FollowPeopleInfo> peopleLists) {
		this.peopleLists = peopleLists;
		this.context = context;
		mGridView = gridView;
		mInflater = LayoutInflater.from(this.context);
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
	}

	@Override
	public int getCount() {
		return peopleLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the FollowPeopleInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_follow_people, null);
			viewCache = new ViewCache(convertView);
			viewCache.follow_people_nickname = (TextView) convertView
					.findViewById(R.id.follow_people_nickname);
			viewCache.follow_people_portrait = (ImageView) convertView
					.findViewById(R.id.follow_people_portrait);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		FollowPeopleInfo people = peopleLists.get(position);
		viewCache.follow_people_nickname.setText(people.nick_name);
		// The tag is set before the load starts, so the callback can find this view by URL. A
		// recycled cell is retagged: if it showed URL A and now shows URL B, a late download of A
		// no longer matches it.
		viewCache.follow_people_portrait.setTag(people.portrait_url);
		setImageFromNet(viewCache.follow_people_portrait, people.portrait_url);
		return convertView;
	}

	/**
	 * 设置网络图片异步加载
	 * 
	 * @param v
	 *            -要更新的imageView
	 * @param imageUrl
	 */
	private void setImageFromNet(final ImageView v, String imageUrl) {
		// 设置回调
		Drawable cachedImage = asyncHeaderLoader.loadDrawable(imageUrl,
				new AsyncHeaderLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// 通过setTag和findViewWithTag，tag这里是应该唯一的－－imageUrl
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						// No view matches when the cell scrolled away or was retagged, and a null
						// drawable leaves the current image in place.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A non-null result means the loader already had the drawable and this call does not wait
		// for the callback.
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			// get default icon
			v.setImageResource(R.drawable.user_head_loading);
		}
	}

	/**
	 * 清空之前所有的Item
	 */
	public void clearAllItem() {
		// Clears the shared list in place, so the caller's list is emptied as well.
		peopleLists.clear();

	}

	/**
	 * 设置peopleLists新的值
	 * 
	 * @param peopleLists
	 */
	public void setPeoples(List<FollowPeopleInfo> peopleLists) {
		// Replaces the reference only; later clearAllItem and addItem act on the new list.
		this.peopleLists = peopleLists;

	}

	/**
	 * 添加item
	 * 
	 * @param item
	 *            - item
	 */
	public void addItem(FollowPeopleInfo item) {
		// Appends to whichever list is currently held; getCount picks up the new size on the next
		// layout pass.
		this.peopleLists.add(item);

	}

	private class ViewCache {
		public ImageView follow_people_portrait;
		public TextView follow_people_nickname;

		public ViewCache(View baseView) {
			if (follow_people_portrait == null) {
				follow_people_portrait = (ImageView) baseView
						.findViewById(R.id.follow_people_portrait);
			}
			if (follow_people_nickname == null) {
				follow_people_nickname = (TextView) baseView
						.findViewById(R.id.follow_people_nickname);
			}
		}
	}

}

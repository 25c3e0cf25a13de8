/*
 * Fills a list view with one row per person, showing a nickname and a head image. A row uses the
 * person's bitmap directly when one is present, and otherwise tags the image view with the
 * portrait URL and asks the shared AsyncHeaderLoader for the drawable. The loader's callback finds
 * the row by that tag inside the list view. The people list is shared by reference and changed in
 * place by addItems and clearAllItem.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.utils.AsyncHeaderLoader;

import java.util.List;

public class ListViewAdapter_FollowPeoples extends BaseAdapter {
	private List<PeopleList> peoples;
	private Context context;
	private LayoutInflater mInflater; // 视图容器
	private AsyncHeaderLoader asyncHeaderLoader;// 异步图片
	private ListView listView;

	public ListViewAdapter_FollowPeoples(Context context,
			List<PeopleList> poeples, ListView listView) {
		this.context = context;
		this.peoples = poeples;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
	}

	@Override
	public int getCount() {
		return peoples.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, which returns the position, this returns the PeopleList at that
		// position.
		return peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friends, null);
			// The holder looks up both child views itself, so getView needs no further lookups
			// here.
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		ImageView friends_header = viewCache.friends_header;
		TextView friends_nickname = viewCache.friends_nickname;
		// With a bitmap present, the row starts no download and clears its tag, so a download
		// still pending for the row's earlier person cannot find it.
		Bitmap portrait = peoples.get(position).portrait;
		if (portrait != null) {
			friends_header.setTag(null);
			friends_header.setImageBitmap(portrait);
		} else {
			String portraitUrl = peoples.get(position).portraitUrl;
			// Tagging before the load lets the callback find this row by URL; a recycled row whose
			// tag moved on is not found.
			friends_header.setTag(portraitUrl);
			setImageFromNet(friends_header, portraitUrl);
		}
		friends_nickname.setText(peoples.get(position).nickName);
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
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						// Only a missing view is checked here, so a null drawable is passed
						// through and clears the row's image.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A cached drawable is shown at once; otherwise the loading image stays until the callback
		// replaces it.
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			// get default icon
			v.setImageResource(R.drawable.friends_header_loading);
		}
	}

	/**
	 * 添加items
	 * 
	 * @param items
	 */
	public void addItems(List<PeopleList> items) {
		// Appends to the shared list in place, so the caller's list grows too.
		peoples.addAll(items);
	}

	/**
	 * 清空之前所有的Item
	 */
	public void clearAllItem() {
		// Clears the shared list in place.
		peoples.clear();
	}

	/**
	 * 设置peoples新的值
	 * 
	 * @param peoples
	 */
	public void setPeoples(List<PeopleList> peoples) {
		// Replaces the reference only; later addItems and clearAllItem act on the new list.
		this.peoples = peoples;
	}

	private class ViewCache {
		public ImageView friends_header;// 头像
		public TextView friends_nickname;// 昵称

		public ViewCache(View baseView) {
			if (friends_header == null) {
				friends_header = (ImageView) baseView
						.findViewById(R.id.friends_header);
			}
			if (friends_nickname == null) {
				friends_nickname = (TextView) baseView
						.findViewById(R.id.friends_nickname);
			}
		}
	}
}

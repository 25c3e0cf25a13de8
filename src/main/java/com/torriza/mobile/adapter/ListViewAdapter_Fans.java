/*
 * Binds FansInfo records to GridView cells, each showing a nickname and an avatar that loads
 * asynchronously. The adapter keeps the caller's list, and clearAllItem, setFansList, addItem and
 * addItems change it without calling notifyDataSetChanged, so the caller must refresh the grid
 * afterwards.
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
import com.torriza.mobile.model.FansInfo;
import com.torriza.mobile.utils.AsyncHeaderLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView数据适配器
 *
 */
public class ListViewAdapter_Fans extends BaseAdapter {
	private LayoutInflater mInflater;

	private AsyncHeaderLoader asyncHeaderLoader;

	private List<FansInfo>						fansList 				= new ArrayList<>();

	/**
	 * The image callback searches this grid by tag, so it must be the grid showing this adapter's
	 * cells.
	 */
	private GridView							mGridView;
	
	private Context context;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            ListView所在的Context
	 */
	public ListViewAdapter_Fans(final Context context, final GridView gridView, List<FansInfo> fansList) {
		this.context = context;
		mGridView = gridView;
		this.fansList = fansList;
		mInflater = LayoutInflater.from(context); // 由Context类得到视图管理对象
		
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
	}

	@Override
	public int getCount() { // 知道有多少条数据要显示
		return fansList.size();
	}

	@Override
	public Object getItem(final int position) { // 知道数据的详细信息，即数据的内容
		// This returns the position itself, not the FansInfo; a caller that wants the record must
		// index fansList.
		return position;
	}

	@Override
	public long getItemId(final int position) { // 在ListView的区域，通过id来标识该数据
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// Views are looked up only for a freshly inflated cell; a reused cell takes them from its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fans, null);
			viewCache = new ViewCache(convertView);
			viewCache.fans_nickname = (TextView) convertView
					.findViewById(R.id.fans_nickname);
			viewCache.fans_portrait = (ImageView) convertView
					.findViewById(R.id.fans_portrait);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		FansInfo fansInfo = fansList.get(position);

		viewCache.fans_nickname.setText(fansInfo.nick_name);
		// The URL tag lets the load callback find this cell once the download ends, and skip it if
		// the cell has since been rebound to another fan.
		viewCache.fans_portrait.setTag(fansInfo.portrait_url);

		// 加载头像
		setImageFromNet(viewCache.fans_portrait, fansInfo.portrait_url);
		return convertView;
	}
	

	/**
	 * 网络获取图片
	 *
	 * @param v        ImageView
	 * @param imageUrl ImageUrl
	 */
	private void setImageFromNet(final ImageView v, String imageUrl) {

		// 网络加载图片
		Drawable cachedImage = asyncHeaderLoader.loadDrawable(imageUrl,
				new AsyncHeaderLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						// A null drawable or an untagged match is ignored, so a failed download
						// leaves the loading placeholder in place.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag
									.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			// On a cache miss the cell shows user_head_loading until the callback delivers the
			// avatar.
			v.setImageResource(R.drawable.user_head_loading);
		}
	}

	/**
	 * item控件缓存类
	 */
	private class ViewCache {
		public ImageView fans_portrait;

		public TextView fans_nickname;

		public ViewCache(View view) {
			if (fans_portrait == null) {
				fans_portrait = (ImageView) view
						.findViewById(R.id.fans_portrait);
			}
			if (fans_nickname == null) {
				fans_nickname = (TextView) view
						.findViewById(R.id.fans_nickname);
			}
		}
	}

	/**
	 * 清空数据
	 */
	public void clearAllItem() {
		// This clears the caller's list in place without notifying the grid.
		fansList.clear();
	}

	/**
	 * 设置添加的数据源
	 * 
	 * @param fansList
	 */
	public void setFansList(List<FansInfo> fansList) {
		this.fansList = fansList;
	}

	public void addItem(FansInfo fansInfo) {
		fansList.add(fansInfo);
	}

	/**
	 * This appends to the shared list; the grid shows the new cells only after
	 * notifyDataSetChanged.
	 */
	public void addItems(List<FansInfo> items) {
		fansList.addAll(items);
	}

}

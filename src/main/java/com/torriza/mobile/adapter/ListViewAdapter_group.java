/*
 * Adapts a list of Place entries into rows that show each entry's groupName, and at construction
 * adds one entry per string in the groups array resource. The list passed in is stored by
 * reference, so the constructor, addItem, clearAllItem and removeAll all change the caller's list
 * too, and none of them calls notifyDataSetChanged.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.model.Place;

import java.util.List;

public class ListViewAdapter_group extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Place> places;

	// 初始化适配器
	public ListViewAdapter_group(Context context, List<Place> places) {
		this.context = context;
		this.places = places;
		// Must run after context is assigned, since initGroup reads the resources through it; it
		// appends to the caller's list, so any places already in it come before the group entries.
		initGroup();
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Recycled rows carry their ViewCache as the tag, so findViewById only runs for freshly
		// inflated rows.
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_group_listview, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}

		// 绑定视图和数据
		TextView group_text = viewCache.group_text;
		group_text.setText(places.get(position).groupName);

		return convertView;
	}

	private class ViewCache {
		public TextView group_text;

		public ViewCache(View baseView) {
			if (group_text == null) {
				group_text = (TextView) baseView.findViewById(R.id.focus_group_text);
			}
		}
	}

	/**
	 * 判断是否为Places
	 */
	public boolean isPlaces(Place place) {
		// True when either latitude or longitude is non-null.
		if (place.latitude != null || place.longitude != null) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化分组
	 */
	private void initGroup() {
		String[] groups = context.getResources().getStringArray(R.array.groups);
		for (String groupName : groups) {
			places.add(new Place(groupName, null, null));
		}
	}

	/**
	 * 添加元素
	 * 
	 * @param allPlaces
	 */
	public void addItem(List<Place> allPlaces) {
		this.places.addAll(allPlaces);
	}

	/**
	 * 清除元素
	 */
	public void clearAllItem() {
		this.places.clear();
	}

	public void removeAll(List<Place> removed) {
		// Matching uses Place.equals; the result is true only if at least one element was removed.
		boolean delFlag = this.places.removeAll(removed);
		Log.i("i", "removeAll>>:" + delFlag);
		Log.i("i", "places>>>:" + this.places.toString());
	}

}

/*
 * Feeds a list view with one row per location, each row showing only the location's follow name.
 * Rows are inflated once and then recycled: getView keeps a view holder in the row's tag and reads
 * it back when the list hands the row in again. The item list is held by reference, so
 * clearAllItem, addItem and setLocations change what getCount and getView return, and none of them
 * asks the list to redraw.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.model.LocationList;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter_FollowLocation extends BaseAdapter {
	private List<LocationList> locations=new ArrayList<LocationList>();
	private final Context context;
	private LayoutInflater mInflater; // 视图容器
	private ListView listView;

	public ListViewAdapter_FollowLocation(Context context, ListView listView,
			List<LocationList> locations) {
		this.context = context;
		this.locations=locations;
		mInflater = LayoutInflater.from(context);
		this.listView=listView;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the LocationList at that position.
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
			// With a null parent the row is built on its own and is not attached here; the list
			// view attaches the returned row.
			convertView = mInflater.inflate(R.layout.item_follow_location, null);
			viewCache = new ViewCache(convertView);
			viewCache.tv_follow_location = (TextView) convertView
					.findViewById(R.id.tv_follow_location);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		LocationList location = locations.get(position);
		viewCache.tv_follow_location.setText(location.follow_location_name);
		return convertView;
	}

	/**
	 * 清空之前所有的Item
	 */
	public void clearAllItem() {
		// Empties the list object itself, so the caller's list, shared by reference, is emptied
		// too.
		locations.clear();
	}

	/**
	 * 设置locations新的值
	 * 
	 * @param locations
	 */
	public void setLocations(List<LocationList> locations) {
		this.locations = locations;
	}

	/**
	 * 添加item
	 * 
	 * @param item
	 *            - item
	 */
	public void addItem(LocationList item) {
		this.locations.add(item);
	}

	private class ViewCache {
		public TextView tv_follow_location;

		public ViewCache(View view) {
			// A new holder starts with the field null, so this lookup runs once for each inflated
			// row.
			if (tv_follow_location == null) {
				tv_follow_location = (TextView) view
						.findViewById(R.id.tv_follow_location);
			}
		}
	}

}

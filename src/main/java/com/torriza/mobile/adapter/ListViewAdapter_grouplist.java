/*
 * Adapts a list of group name strings into rows of item_group and backs the group picker popup in
 * the people adapter. The list is held by reference, and addItems and clearAllItem change it
 * without calling notifyDataSetChanged.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torriza.mobile.R;

import java.util.List;

public class ListViewAdapter_grouplist extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	/** 用于存放组组名 */
	private List<String> groups;

	// 初始化适配器
	public ListViewAdapter_grouplist(Context context, List<String> groups) {
		this.context = context;
		this.groups = groups;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;

		// Recycled rows carry their ViewCache in the tag, so lookups run only for newly inflated
		// rows.
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_group, null);
			viewCache = new ViewCache(convertView);
			// The view found by R.id.group_text replaces the one the ViewCache constructor found,
			// so binding writes to this one.
			viewCache.group_text = (TextView) convertView.findViewById(R.id.group_text);
			convertView.setTag(viewCache);
		}

		// 绑定视图和数据
		String group = groups.get(position);
		viewCache.group_text.setText(group);

		return convertView;
	}

	private class ViewCache {
		public TextView group_text;

		public ViewCache(View baseView) {
			this.group_text = (TextView) baseView.findViewById(R.id.focus_group_text);
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param items
	 */
	public void addItems(List<String> items) {
		groups.addAll(items);
	}

	/**
	 * 清空数据
	 */
	public void clearAllItem() {
		this.groups.clear();
	}

}

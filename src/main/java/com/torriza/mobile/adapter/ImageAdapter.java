package com.torriza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The emoticon grid: one image per entry of FaceFileUtil.getImages(), whose "path" is a drawable
 * resource id. Positions are the list's indexes, as the callers look entries up by position.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> images;

	public ImageAdapter(Context context, List<Map<String, String>> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its padding, which is set only when a view is first made.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setPadding(4, 4, 4, 4);
		}
		// path must hold a resource id as decimal text. Anything else throws a
		// NumberFormatException while the grid draws.
		imageView.setImageResource(Integer.parseInt(images.get(position).get("path")));
		return imageView;
	}
}

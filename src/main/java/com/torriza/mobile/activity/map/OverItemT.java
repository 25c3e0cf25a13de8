package com.torriza.mobile.activity.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that marks plain points (the user's own position) with one marker. Taps do nothing.
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mList = new ArrayList<OverlayItem>();

	/**
	 * @param attFlag whether marker is the attention marker rather than the my-location one
	 */
	public OverItemT(Drawable marker, Context context, boolean attFlag) {
		// boundCenterBottom sets the marker's bounds so that its bottom center sits on the point.
		super(boundCenterBottom(marker));
	}

	public void add(List<OverlayItem> items) {
		mList.addAll(items);
		// populate must follow each change so the overlay reads size and createItem again. Items
		// are only ever added.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mList.get(i);
	}

	@Override
	public int size() {
		return mList.size();
	}
}

// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: draws a marker for each item and calls
 * onTap(int) when a tap lands on one. Markers are drawn with their bounds placed at the item's
 * point, so boundCenterBottom puts the point at the marker's bottom centre.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private List<Item> mItems = new ArrayList<Item>();
	private int mLastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rereads the items through size() and createItem(int). Call it after every change to them. */
	protected final void populate() {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	/** Sets the marker's bounds so that its bottom centre is at (0, 0), the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/**
	 * Called when the marker of item index is tapped.
	 * @return true if the tap was handled
	 */
	protected boolean onTap(int index) {
		return false;
	}

	public Item getFocus() {
		return mLastFocusedIndex >= 0 && mLastFocusedIndex < mItems.size() ? mItems.get(mLastFocusedIndex) : null;
	}

	/** Focuses item, or nothing for null or an item this overlay has not populated. */
	public void setFocus(Item item) {
		mLastFocusedIndex = mItems.indexOf(item);
	}

	protected int getLastFocusedIndex() {
		return mLastFocusedIndex;
	}

	protected void setLastFocusedIndex(int index) {
		mLastFocusedIndex = index;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Point pt = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	/** Hands a tap on a marker to onTap(int), the topmost (last drawn) marker first. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point pt = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			mapView.getProjection().toPixels(item.getPoint(), pt);
			if (markerOf(item).getBounds().contains(tap.x - pt.x, tap.y - pt.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.getMarker() != null ? item.getMarker() : mDefaultMarker;
	}
}

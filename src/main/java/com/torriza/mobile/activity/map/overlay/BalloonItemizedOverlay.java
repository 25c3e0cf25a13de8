package com.torriza.mobile.activity.map.overlay;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.map.NearByActivity;

/**
 * Map overlay that shows one balloon view for the tapped or focused item. The view is created once
 * and then reused for later taps, so it is added to the map only once.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<Item> {
	private View clickRegion;
	protected int currentFocusedIndex;
	private Item currentFocusedItem;
	private BalloonOverlayView<Item> mBalloonView;
	private boolean snapToCenter = false;
	private Handler mHandler = null;
	protected boolean multi = false;
	private MapView mMapView;
	private int viewOffset;
	MapController mc;

	/**
	 *
	 * @param defaultMarker
	 * @param mapView
	 * @param multi
	 *            是否通过多个点创建图层
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView,
			boolean multi) {
		super(defaultMarker);
		this.multi = multi;
		mMapView = mapView;
		viewOffset = 0;
		mc = mapView.getController();
	}
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView,
			boolean multi,Handler mHandler) {
		super(defaultMarker);
		this.multi = multi;
		mMapView = mapView;
		this.mHandler=mHandler;
		viewOffset = 0;
		mc = mapView.getController();
	}

	/**
	 * Set the distance between the marker and the bottom of the
	 * dialog.
	 */
	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/**
	 * Gets the distance between the marker and the bottom of the
	 * dialog.
	 */
	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	/**
	 * Override this method to handle a "tap" on a balloon. By default, does
	 * nothing and returns false.
	 *
	 * @param index
	 *            The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index, Item item) {

		return false;
	}

	@Override
	public boolean onTap(int index) {
		// Index and item are stored before branching because the balloon touch listener later
		// passes these fields to onBalloonTap.
		currentFocusedIndex = index;
		currentFocusedItem = createItem(index);

		setLastFocusedIndex(index);

		if (snapToCenter) {
			mc.animateTo(currentFocusedItem.getPoint());
		}
		// Items whose VideoWpk has attentionFlag set never get a balloon. The first tap swaps the
		// marker to attention_del and clears show. The next tap passes the index to
		// removeThisItem.
		if(currentFocusedItem instanceof CustomOverlayItem&&((CustomOverlayItem)currentFocusedItem).getVideoWpk().attentionFlag){
			if(((CustomOverlayItem)currentFocusedItem).isShow()==false){
				removeThisItem(currentFocusedIndex);
			}else{
				Drawable icon = mMapView.getContext().getResources().getDrawable(R.drawable.attention_del);
				// Moves the drawable's bounds so its bottom-center sits on the item's point,
				// matching how markers are anchored.
				icon = boundCenterBottom(icon);
				currentFocusedItem.setMarker(icon);
				((CustomOverlayItem)currentFocusedItem).setShow(false);
				// Needed so the overlay picks up the changed marker.
				populate();
			}
		}else{
			createAndDisplayBalloonOverlay();
		}
		return true;
	}
	/**
	 * 单击标注点，消失掉
	 * @param index
	 */
	public void removeThisItem(int index) {
	
	}

	/**
	 * Creates the balloon view. Override to create a sub-classed view that can
	 * populate additional sub-views.
	 */
	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(),
				getBalloonBottomOffset());
	}

	protected MapView getMapView() {
		return mMapView;
	}

	/**
	 * Sets the visibility of this overlay's balloon view to GONE. You can use
	 * this to dismiss the balloon view after the user taps an "exit" button or
	 * something similar. Generally, you need to dismiss the balloon view when
	 * the screen changes unexpectedly (such as when a different overlay gets
	 * tapped).
	 */
	public void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
		if (mHandler != null)
			mHandler.sendEmptyMessage(NearByActivity.MSG_RESET_MCURRENTVIDEOID);
		// After this, getFocus returns null until another item is tapped or focused.
		currentFocusedItem = null;
	}

	/**
	 * Sets up the content view's onTouchListener. This doesn't affect the
	 * visible behavior, but simply a UI nicety. Basically the result is that
	 * while the user taps the balloon's inner layout, the background images
	 * "pressed" state is kept in sync.
	 */
	private View.OnTouchListener createBalloonTouchListener() {
		return new View.OnTouchListener() {
			float startX = 0;
			float startY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View l = ((View) v.getParent())
						.findViewById(R.id.balloon_main_layout);
				Drawable d = l.getBackground();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] states = { android.R.attr.state_pressed };
					if (d.setState(states)) {
						d.invalidateSelf();
					}
					startX = event.getX();
					startY = event.getY();
					// Returning true on DOWN keeps this view receiving the rest of the gesture,
					// including the UP that triggers the tap check.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int newStates[] = {};
					if (d.setState(newStates)) {
						d.invalidateSelf();
					}
					// Check for clicktap
					if (Math.abs(startX - event.getX()) < 40
							&& Math.abs(startY - event.getY()) < 40) {
						// call overridden method
						onBalloonTap(currentFocusedIndex, currentFocusedItem);
					}
					return false;
				} else {
					return false;
				}
			}
		};
	}

	@Override
	public Item getFocus() {
		return currentFocusedItem;
	}

	@Override
	public synchronized void setFocus(Item item) {
		super.setFocus(item);
		// Takes the index from the base class's last focused index, so it stays consistent with
		// what setLastFocusedIndex recorded.
		currentFocusedIndex = getLastFocusedIndex();
		currentFocusedItem = item;
		if (currentFocusedItem == null) {
			hideBalloon();
		} else {
			createAndDisplayBalloonOverlay();
		}
	}

	/**
	 * Shows the balloon for the focused item, reusing the existing view if
	 * there is one.
	 *
	 * @return true if the balloon view was reused
	 */
	public boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		if (mBalloonView == null) {
			mBalloonView = createBalloonOverlayView();
			clickRegion = mBalloonView
					.findViewById(R.id.balloon_inner_layout);
			clickRegion.setOnTouchListener(createBalloonTouchListener());
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		if (currentFocusedItem != null) {
			mBalloonView.setData(currentFocusedItem);
		}

		// Precondition: currentFocusedItem must be set before this call, because its point is read
		// without a null check.
		GeoPoint point = currentFocusedItem.getPoint();
		// alignment: center when multi, otherwise bottom-center
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point,
				(multi ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		params.mode = 0;

		mBalloonView.setVisibility(View.VISIBLE);

		// A reused view is already a child of the map, so only its params change. Adding a view
		// that already has a parent throws.
		if (isRecycled) {
			mBalloonView.setLayoutParams(params);
		} else {
			mMapView.addView(mBalloonView, params);
		}
		return isRecycled;
	}
}

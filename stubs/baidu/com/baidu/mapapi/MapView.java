// Stand-in for the Baidu map SDK, which no registry serves (see README.md).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView. It has no map tiles: it draws a plain background and
 * its overlays, keeps a centre and a zoom level, and places child views added with
 * MapView.LayoutParams at their GeoPoint. Dragging pans, pinching zooms, and a tap goes to the
 * overlays, the last in the list first, until one of them handles it.
 */
public class MapView extends ViewGroup {
	private static final int BACKGROUND = 0xFFE8E4D8;

	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 12;
	private boolean mDrawOverlayWhenZooming = true;

	private final int mTouchSlop;
	private final ScaleGestureDetector mScaleDetector;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			private float mScale;

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mScale = 1;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// one level per doubling or halving of the finger distance
				mScale *= detector.getScaleFactor();
				if (mScale > 2 || mScale < 0.5f) {
					setZoom(Math.max(3, Math.min(19, mZoom + (mScale > 2 ? 1 : -1))));
					mScale = 1;
				}
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				invalidate();
			}
		});
	}

	public MapController getController() {
		return mController;
	}

	/** With false, overlays are not drawn while a pinch zoom is in progress. */
	public void setDrawOverlayWhenZooming(boolean draw) {
		mDrawOverlayWhenZooming = draw;
	}

	/** The stand-in has no built-in zoom controls; zooming is by pinching or setZoom. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The live list of overlays: changes to it show at the next redraw. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** The latitude range the view's height shows, in micro-degrees. */
	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() * microDegreesPerPixel());
	}

	/** The longitude range the view's width shows, in micro-degrees. */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() * microDegreesPerPixel());
	}

	public Projection getProjection() {
		return mProjection;
	}

	/** 360 degrees span 256 pixels at zoom level 0, twice as many at each level up. */
	double microDegreesPerPixel() {
		return 360E6 / (256 * Math.pow(2, mZoom));
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		requestLayout();
		invalidate();
	}

	void setZoom(int zoom) {
		mZoom = zoom;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				mProjection.toPixels(lp.point, pt);
				x = pt.x;
				y = pt.y;
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					x -= w / 2;
					break;
				case Gravity.RIGHT:
					x -= w;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					y -= h / 2;
					break;
				case Gravity.BOTTOM:
					y -= h;
					break;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		if (mDrawOverlayWhenZooming || !mScaleDetector.isInProgress()) {
			for (Overlay overlay : mOverlays) {
				overlay.draw(canvas, this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a gesture with two fingers is never a tap
			mDragging = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on from the finger that stays down
			int stays = ev.getActionIndex() == 0 ? 1 : 0;
			x = ev.getX(stays);
			y = ev.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging && !mScaleDetector.isInProgress()) {
				double d = microDegreesPerPixel();
				setCenter(new GeoPoint(mCenter.getLatitudeE6() + (int) Math.round((y - mLastY) * d),
						mCenter.getLongitudeE6() - (int) Math.round((x - mLastX) * d)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint point = mProjection.fromPixels((int) x, (int) y);
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this)) {
						break;
					}
				}
				invalidate();
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}

	/**
	 * Places a child view at point: alignment is a Gravity value saying which part of the view
	 * sits on the point (Gravity.CENTER, or BOTTOM | CENTER_HORIZONTAL for a balloon above it).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int alignment;
		/** 0: the view moves with the map, kept at point. The stand-in has no other mode. */
		public int mode;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}

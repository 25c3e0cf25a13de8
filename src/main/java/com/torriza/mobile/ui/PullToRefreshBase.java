/*
 * Turns a vertical touch drag into a three-step refresh gesture by scrolling the whole layout. The
 * constructor stacks the header above the subclass's view, measures the header and hides it under
 * a negative top padding. Touch handling stores the down point in initialY, lets checkDragStart
 * decide when a downward drag begins, and passes each move to pullTo. pullTo scrolls by half the
 * distance and switches state between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Letting go in
 * RELEASE_TO_REFRESH calls setRefreshing and then the listener; the caller must later call
 * onRefreshComplete, which hides the header through resetHeader.
 */
package com.torriza.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.internal.EmptyViewMethodAccessor;

/**
 * A header (pull_to_refresh_header) over a refreshable view. The header sits above the top edge
 * (negative top padding) and comes into sight while the view is pulled down at its top or is
 * refreshing. Letting go past the header's height calls the OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	/**
	 * Values of state. While it is REFRESHING all touch handling is skipped, so only
	 * onRefreshComplete can leave that state.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private T refreshableView;
	private View header;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView lastUpdatedText;
	private int headerHeight;

	private int state = PULL_TO_REFRESH;
	private int touchSlop;
	/**
	 * Y of the last ACTION_DOWN. Every pull distance is measured from here, so the slop distance
	 * counts toward the pull.
	 */
	private float initialY;
	private boolean isBeingDragged = false;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Inflating with this as parent only supplies the layout params. Adding the header first
		// puts it above the refreshable view.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedText = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		addView(header);

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height left under the header.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			lastUpdatedText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		// After recycle the TypedArray goes back to the system pool and must not be read again.
		a.recycle();

		// Measured unconstrained because layout has not run yet. This natural height is both the
		// hidden offset and the release threshold.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// The negative top padding pushes the header above the visible top. Scrolling to
		// -headerHeight brings it fully into sight.
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	/**
	 * Only shows the refreshing header; the listener is not called, each caller starts its own
	 * load.
	 */
	public void setRefreshing() {
		state = REFRESHING;
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		// Scrolls the content down by the whole header height, the same position a pull reaches at
		// the threshold.
		scrollTo(0, -headerHeight);
	}

	/**
	 * Hides the header again; success also sets the last update time.
	 */
	public void onRefreshComplete(boolean success) {
		if (success) {
			lastUpdatedText.setText(getContext().getString(R.string.pull_to_refresh_lastUpdatedTextView,
					DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis())));
		}
		resetHeader();
	}

	/**
	 * The empty view takes the list's place under the header, so pulling on it refreshes too.
	 * The inner view's setEmptyView comes here.
	 */
	public void setEmptyView(View emptyView) {
		// A view can have only one parent, and addView throws if the view is still attached
		// elsewhere.
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		addView(emptyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(emptyView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass to the inner view, so it still scrolls but no new pull
		// can start.
		if (state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			break;
		}
		// Returning true takes the rest of the gesture from the inner view, and later events
		// arrive in onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			isBeingDragged = false;
			// Claiming the down event, when no child took it, is what makes the following moves
			// come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev);
			if (isBeingDragged) {
				pullTo(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				pullTo(ev.getY());
				// ACTION_CANCEL never starts a refresh, even past the threshold; the header is
				// just hidden again.
				if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					setRefreshing();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
			}
			return true;
		}
		return false;
	}

	/** A drag starts when the finger moves down past the slop while the view shows its top. */
	private void checkDragStart(MotionEvent ev) {
		// Example: with a 16px slop, a finger 20px below initialY starts a drag only if
		// canScrollVertically(-1) is false, meaning the inner view is at its top. Upward moves
		// never start a drag.
		if (!isBeingDragged && ev.getY() - initialY > touchSlop
				&& !refreshableView.canScrollVertically(-1)) {
			isBeingDragged = true;
		}
	}

	private void pullTo(float y) {
		// Example: a finger 300px below initialY gives a pull of 150. With a 100px header that is
		// past the threshold, so state becomes RELEASE_TO_REFRESH. Moving above initialY clamps
		// the pull to 0.
		int pull = Math.max(0, Math.round((y - initialY) / FRICTION));
		scrollTo(0, -pull);
		if (pull > headerHeight) {
			// The text changes only when the state changes, not on every move.
			if (state != RELEASE_TO_REFRESH) {
				state = RELEASE_TO_REFRESH;
				headerText.setText(R.string.pull_to_refresh_release_label);
			}
		} else if (state != PULL_TO_REFRESH) {
			state = PULL_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		// Scroll 0 puts the header back under the negative padding.
		scrollTo(0, 0);
	}
}

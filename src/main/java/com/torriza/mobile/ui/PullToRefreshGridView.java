/*
 * Supplies a GridView subclass as the refreshable view, so that empty-view handling goes through
 * PullToRefreshBase. The inner and outer setEmptyView hand the view to each other, and
 * setEmptyViewInternal ends the exchange.
 */
package com.torriza.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.torriza.mobile.R;
import com.torriza.mobile.internal.EmptyViewMethodAccessor;

/**
 * A GridView under the pull-to-refresh header. The XML attributes (e.g. GridView ones) also
 * apply to the inner GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new InternalGridView(context, attrs);
		// A fixed id lets the grid's view state be saved and restored, and lets code find it by
		// that id.
		gridView.setId(R.id.gridview);
		return gridView;
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the outer layout, which adds the empty view to itself and then calls
			// setEmptyViewInternal.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Goes straight to GridView's own setEmptyView, so the call does not loop back.
			super.setEmptyView(emptyView);
		}
	}
}

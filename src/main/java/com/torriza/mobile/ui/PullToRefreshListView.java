/*
 * Supplies a ListView subclass as the refreshable view, so that empty-view handling goes through
 * PullToRefreshBase. The inner and outer setEmptyView hand the view to each other, and
 * setEmptyViewInternal ends the exchange.
 */
package com.torriza.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.torriza.mobile.R;
import com.torriza.mobile.internal.EmptyViewMethodAccessor;

/**
 * A ListView under the pull-to-refresh header. The XML attributes (e.g. ListView ones) also
 * apply to the inner ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// A fixed id lets the list's view state be saved and restored, and lets code find it by
		// that id.
		listView.setId(R.id.listview);
		return listView;
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Redirects to the outer layout, which adds the empty view to itself and then calls
			// setEmptyViewInternal.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Goes straight to ListView's own setEmptyView, so the call does not loop back.
			super.setEmptyView(emptyView);
		}
	}
}

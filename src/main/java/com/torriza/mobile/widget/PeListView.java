package com.torriza.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for popups that sizes itself to its rows. Where its height is not limited (e.g. in
 * a ScrollView) it takes all rows; where it is, it scrolls within that height.
 */
public class PeListView extends ListView {

	public PeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// ListView measures only one row when the height is UNSPECIFIED, so it is given
			// AT_MOST with a huge bound instead. The shift keeps that size clear of MeasureSpec's
			// two mode bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

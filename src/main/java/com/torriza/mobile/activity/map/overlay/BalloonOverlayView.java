package com.torriza.mobile.activity.map.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.R;

/**
 * The balloon BalloonItemizedOverlay shows over an item. The constructor builds the content with
 * setupView, and setData fills it for an item with setBalloonData; subclasses override the two to
 * show their own layout. The bottom offset is kept free below the content.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		// setupView runs inside this constructor, before a subclass's own field initializers, so
		// an override must not rely on them.
		setupView(context, this);
	}

	/**
	 * Inflates the content into parent: layout balloon_overlay, with title, snippet and a close
	 * button that hides the balloon.
	 */
	protected void setupView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a parent given, inflate attaches the layout to it and returns the parent, so the
		// lookups below search the whole balloon.
		View v = inflater.inflate(R.layout.balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		v.findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only hides the balloon; setData shows it again.
				setVisibility(View.GONE);
			}
		});
	}

	/** Shows the balloon with the data of item. */
	public void setData(Item item) {
		setVisibility(View.VISIBLE);
		setBalloonData(item, this);
	}

	/** Fills the content for item; by default its title and snippet. */
	protected void setBalloonData(Item item, ViewGroup parent) {
		// title and snippet are set only by this class's setupView. A subclass that replaces
		// setupView must replace this method too.
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
	}
}

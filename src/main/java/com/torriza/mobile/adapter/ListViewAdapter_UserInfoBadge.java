/*
 * Shows a user's badges in a GridView, one cell per badge with its icon and name. getView reuses
 * cells through a ViewCache kept as the cell's tag, sizes the icon by screenType, tags the icon
 * with the badge URL and asks the shared AsyncBadgeLoader for the image. A load that finishes
 * later is routed back by finding the view with that tag in the grid. Clicking an icon opens
 * BadgeActivity with the large image URL and the badge type. The list is held by reference, and
 * the methods that change it never call notifyDataSetChanged, so the caller must.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.user.badge.BadgeActivity;
import com.torriza.mobile.model.UserInfoBadge;
import com.torriza.mobile.utils.AsyncBadgeLoader;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter_UserInfoBadge extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, so clearAllItem and addItem change the list the caller
	 * passed in.
	 */
	private List<UserInfoBadge> badges = new ArrayList<UserInfoBadge>();
	private final Context context;
	private LayoutInflater mInflater;
	private GridView mGridView;
	private AsyncBadgeLoader asyncBadgeLoader;

	private String big_badge_url;
	/**
	 * Picks one of four fixed icon sizes in getView, from 1 (smallest) to 4 (largest); any other
	 * value keeps the size the layout params already hold.
	 */
	private int screenType;

	public ListViewAdapter_UserInfoBadge(Context context, GridView gridView, List<UserInfoBadge> badges, int screenType) {
		this.badges = badges;
		this.context = context;
		mGridView = gridView;
		this.screenType = screenType;

		mInflater = LayoutInflater.from(context);
		asyncBadgeLoader = AsyncBadgeLoader.getInstance();
	}

	@Override
	public int getCount() {
		return badges.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_badge, null);
			viewCache = new ViewCache(convertView);
			viewCache.badge_icon = (ImageView) convertView
					.findViewById(R.id.badge_icon);
			viewCache.badge_title = (TextView) convertView
					.findViewById(R.id.badge_title);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		final UserInfoBadge badge = badges.get(position);
		ViewGroup.LayoutParams lp = viewCache.badge_icon.getLayoutParams();
		switch (screenType) {
		case 1:
			// These sizes are raw pixels, not scaled by screen density: screenType 2, for example,
			// gives a 120 by 105 pixel icon.
			lp.width = 80;
			lp.height = 70;
			break;
		case 2:
			lp.width = 120;
			lp.height = 105;
			break;
		case 3:
			lp.width = 135;
			lp.height = 118;
			break;
		case 4:
			lp.width = 160;
			lp.height = 140;
			break;
		}

		viewCache.badge_icon.setLayoutParams(lp);

		// Must be set before setImageFromNet, because the load callback finds the icon by this
		// tag; a recycled cell takes the new URL, so a late load for its old badge no longer
		// matches it.
		viewCache.badge_icon.setTag(badge.badge_url);

		setImageFromNet(viewCache.badge_icon, badge.badge_url);

		viewCache.badge_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps every "0.png" for "1.png", so an icon URL ending "_0.png" opens the image
				// ending "_1.png".
				String big_badge_url = badge.badge_url.replace("0.png", "1.png");
				Intent intent = new Intent(context, BadgeActivity.class);
				intent.putExtra("big_badge_url", big_badge_url);
				intent.putExtra("badge_type", badge.badge_type);
				context.startActivity(intent);
			}
		});

		viewCache.badge_title.setText(badge.badge_name);

		return convertView;
	}

	private void setImageFromNet(ImageView v, String imageUrl) {

		// A non-null return is an image that is ready now and is set directly. Otherwise the cell
		// is emptied, as a new cell is, and the callback sets the image later, but only if a view
		// still carries that URL as its tag.
		Drawable cachedImage = asyncBadgeLoader.loadDrawable(imageUrl,
				new AsyncBadgeLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			v.setImageDrawable(null);
		}

	}

	public void clearAllItem() {
		badges.clear();
	}

	public void setBadges(List<UserInfoBadge> badges) {
		this.badges = badges;
	}

	public void addItem(UserInfoBadge item) {
		badges.add(item);
	}

	private class ViewCache {
		public ImageView badge_icon;
		public TextView badge_title;

		public ViewCache(View baseView) {
			if (badge_icon == null) {
				badge_icon = (ImageView) baseView.findViewById(R.id.badge_icon);
			}
			if (badge_title == null) {
				badge_title = (TextView) baseView
						.findViewById(R.id.badge_title);
			}
		}
	}
}

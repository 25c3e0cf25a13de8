/*
 * Ties a map point to one VideoWpk, derives a default title and snippet from its coordinates, and
 * builds thumbnail URLs from it. The show flag is read and cleared by the overlay's tap handling.
 */
package com.torriza.mobile.activity.map.overlay;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.model.VideoWpk;

public class CustomOverlayItem extends OverlayItem {
	private boolean show=true;
	private boolean mPopShow = false;
	private VideoWpk videoWpk;

	public CustomOverlayItem(GeoPoint point, VideoWpk videoWpk) {
		// The default title and snippet are "latitude: " and "longitude: " followed by the
		// coordinates.
		super(point, "latitude: " + videoWpk.latitude, "longitude: "
				+ videoWpk.getLongitude());
		this.videoWpk = videoWpk;
	}

	public CustomOverlayItem(GeoPoint point, String title, String snippet,
			VideoWpk videoWpk) {

		super(point, title, snippet);
		this.videoWpk = videoWpk;

	}

	public boolean ismPopShow() {
		return mPopShow;
	}

	public void setmPopShow(boolean mPopShow) {
		this.mPopShow = mPopShow;
	}

	public VideoWpk getVideoWpk() {
		return videoWpk;
	}

	public void setVideoWpk(VideoWpk videoWpk) {
		this.videoWpk = videoWpk;
	}

	public String getThumbnailPath() {
		return getThumbnailPath(0);
	}

	public String getThumbnailPath(int count) {

		// A URL comes back only when video_url is longer than 20 characters; null makes the simple
		// balloon skip loading thumbnails.
		if (videoWpk.video_url != null && videoWpk.video_url.length() > 20) {
			return videoWpk.getCIFImageUrl(count);
		}

		return null;

	}
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}

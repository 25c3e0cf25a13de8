/*
 * Shows a balloon built from the balloon_overlay_multi layout, whose one custom text widget gets
 * the map spans and center of the item's VideoWpk. setupView inflates the layout into the parent
 * and keeps the widget in ztv, and setBalloonData then writes to that widget, so it relies on
 * setupView having run first for the same parent.
 */
package com.torriza.mobile.activity.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.map.widget.ZhuanpanTextView;
import com.torriza.mobile.model.VideoWpk;
import com.torriza.mobile.utils.jkutils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CustomBalloonMOverlayView<Item extends OverlayItem> extends
		BalloonOverlayView<CustomOverlayItem> {
	ZhuanpanTextView ztv;
	private ArrayList<ImageView> imagelist = new ArrayList<ImageView>();
	private boolean multi=true;
	public CustomBalloonMOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	public CustomBalloonMOverlayView(Context context, int balloonBottomOffset,boolean multi) {
		super(context, balloonBottomOffset);
		this.multi=multi;
	}
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		// With the parent passed as root, the inflated layout is attached to it, so the widget is
		// looked up on the parent itself.
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.balloon_overlay_multi, parent);
		ztv=  (ZhuanpanTextView)parent .findViewById(R.id.zhuanpanView); 
	}

	@Override
	protected void setBalloonData(final CustomOverlayItem item,final ViewGroup parent) {
		VideoWpk vw=item.getVideoWpk();
		// The four values are passed as latitude span, longitude span, latitude, longitude, in
		// that order.
		ztv.setParam(vw.getLatspan(),vw.getLngspan(),vw.getLatitude(),vw.getLongitude());

	}

	/**
	 * Downloads the first URL, decodes it, scales it to 80 by 80 and rounds its corners with
	 * radius 8; a malformed URL or an I/O error is printed and null is returned.
	 */
	private  class FetchImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap b = null;
			try {
				b = BitmapFactory.decodeStream((InputStream)new URL(urls[0]) .getContent());
				b=ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(b, 80, 80, true), 8f);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return b;
		}

	}

}

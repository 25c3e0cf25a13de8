/*
 * Shows a balloon from the balloon_overlay_simple layout whose one image view cycles through up to
 * four thumbnails of the focused item. setBalloonData records the item, picks a background by the
 * item's orientation, and starts a thread that downloads, scales and rounds thumbnails into
 * bitmaplist. It also starts a Timer that, every second, posts a message to handler, which shows
 * the next bitmap in the list. The download thread and the handler share bitmaplist under a lock
 * on the list itself. The volatile item lets an older thread see that a newer item has replaced
 * it, and the timer stops when the balloon is hidden, detached or given new data.
 */
package com.torriza.mobile.activity.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.R;
import com.torriza.mobile.utils.jkutils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CustomBalloonOverlayView<Item extends OverlayItem> extends
		BalloonOverlayView<CustomOverlayItem> {
	private ImageView imageView;
	private ArrayList<ImageView> imagelist;
	/**
	 * Filled by download threads and read by handler; every access is synchronized on the list.
	 */
	private ArrayList<Bitmap> bitmaplist;
	private LinearLayout layout;
	private boolean multi=false;
	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	public CustomBalloonOverlayView(Context context, int balloonBottomOffset,boolean multi) {
		super(context, balloonBottomOffset);
		this.multi=multi;
	}
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Since a root is given, inflate returns the parent itself, so v.findViewById searches the
		// freshly attached layout.
		View    v =inflater.inflate(R.layout.balloon_overlay_simple, parent); 
		imagelist=new ArrayList<ImageView>();
		bitmaplist=new ArrayList<Bitmap>();
		
		imageView =(ImageView) v.findViewById(R.id.balloon_item_image);
		layout=(LinearLayout) v .findViewById(R.id.balloon_main_layout);  
		imagelist .add(imageView);
	}

	@Override
	protected void setBalloonData(final CustomOverlayItem item,final ViewGroup parent) {
		// A null path means the item's video_url is missing or at most 20 characters; the else
		// branch then clears the list, stops cycling and sends one tick, which finds an empty list
		// and leaves the image as it is.
		if (item.getThumbnailPath() != null) {

			
			// Cycling restarts at the first bitmap, and the placeholder stays until a tick finds a
			// downloaded bitmap.
			count=0;
			imagelist.get(0).setImageResource(R.drawable.err_registed);

			// Set before the thread starts, because the thread reads the item only through
			// getItem.
			this.item=item;
			// Orientation 1 or 2 uses the animated background and 106 by 141 thumbnails; any other
			// value uses 141 by 106.
			if (item.getVideoWpk().getOrientation()==1||item.getVideoWpk().getOrientation()==2) {
				layout .setBackgroundResource(R.drawable.nearby_animated_bg);
			}else {
				layout .setBackgroundResource(R.drawable.balloon_overlay_focused2);
			}
			// load up to four thumbnails in the background
			new Thread(){

				public void run(){
					if(getItem()!=null){
					CustomOverlayItem item=getItem();
					synchronized (bitmaplist) {
						bitmaplist.clear( );
					}
					// Indexes 0 to 3 are fetched one by one; a failure at one index is caught and
					// the loop goes on, so the list ends with zero to four bitmaps.
					for(int i=0;i<4;i++){
					try {
						System.out.println("图片地址： "+item.getThumbnailPath(i));
						Bitmap b = BitmapFactory.decodeStream((InputStream) new URL(
								item.getThumbnailPath(i)).getContent());
						if (b != null) {
							if (item.getVideoWpk().getOrientation()==1||item.getVideoWpk().getOrientation()==2) {
								     b = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(b,
										106,
										141,false), 3f);

								Message message=new Message();
								message.what=1;
								handler_image.sendMessage(message);
							}else{
								     b = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(b, 
										141,
										106,false), 3f);
							}
							
							// The list is shared with the timer's handler; a thread whose item is no
							// longer the one shown adds nothing to it.
							synchronized (bitmaplist) {
								if (getItem() == item) bitmaplist.add(b);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}}}
				}
			}.start();
			// cycle through the loaded thumbnails
			if(timer!=null)	timer.cancel();
			// A new Timer is needed each time, because a cancelled Timer cannot schedule tasks
			// again.
			timer=new Timer();
			timerTask=new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(1002);
				}
			};
			// The first tick comes after 200 ms, then one every 1000 ms; the task runs on the
			// timer's thread, so it only posts a message and the handler changes the view.
			timer.schedule(timerTask, 200,1000);
		
		}else{
			synchronized (bitmaplist) {
				bitmaplist.clear();
			}
			if(timer!=null)timer.cancel();
			handler.sendEmptyMessage(1002);
		}
	}
	Timer timer;
	TimerTask timerTask;
	/**
	 * Index of the next bitmap to show.
	 */
	int count=0;

	/** A hidden balloon stops cycling; setData starts it again when the balloon is shown. */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE && timer != null) timer.cancel();
	}

	/** The balloon leaves with its map screen, and its timer ends with it. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) timer.cancel();
	}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
				
				// With three bitmaps, count shows 0, 1, 2, then reaches 3, is reset to 0, and the
				// cycle repeats.
				if(imagelist!=null&&bitmaplist!=null){
					Bitmap m=null;
					try{
					synchronized (bitmaplist) {
					// The size is checked under the same lock as get, since a new item may clear
					// the list in between.
					if(count>=bitmaplist.size()){
						count=0;
					}
					 m=bitmaplist.get(count);
					}
							
					}catch(Exception ex){
						count=0;
					}
					if(m!=null){
					imagelist.get(0). setImageBitmap(m);}
					count++;
				}
		};
	};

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

	/**
	 * Volatile so the download thread sees the item most recently set by setBalloonData when it
	 * compares at its add.
	 */
	volatile CustomOverlayItem item=null;
	 public CustomOverlayItem getItem(){ 
		 return item;
	 }

	Handler handler_image=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

}

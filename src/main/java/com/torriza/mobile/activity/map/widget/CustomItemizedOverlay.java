/*
 * Keeps the video markers of a map overlay in a list that the superclass reads through size() and
 * createItem() each time populate() runs. Every add or remove changes the list first and then
 * calls populate(), so the drawn markers and the list stay in step. The multi flag chooses both
 * the balloon view and the tap behaviour. In single mode, a balloon tap copies the item's video
 * record into a VideoList and opens VideoPlayActivity. In multi mode a tap opens nothing. Removing
 * an item first sends its point to the optional handler.
 */
package com.torriza.mobile.activity.map.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.activity.map.overlay.BalloonItemizedOverlay;
import com.torriza.mobile.activity.map.overlay.BalloonOverlayView;
import com.torriza.mobile.activity.map.overlay.CustomBalloonMOverlayView;
import com.torriza.mobile.activity.map.overlay.CustomBalloonOverlayView;
import com.torriza.mobile.activity.map.overlay.CustomOverlayItem;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.jkutils.Tools;

import java.util.ArrayList;

/**
 * 定义自己的ItemizedOverlay，继承自BalloonItemizedOverlay
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

	
	/**
	 * Backing list for the overlay; its order is the item order the superclass sees through
	 * createItem(i).
	 */
	private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();
	private Handler mHandler;

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// No multi flag and a null handler, so taps open the player and removals send no message.
		super(boundCenterBottom(defaultMarker), mapView, false, null);
	}

	/**
	 * 
	 * @param defaultMarker
	 * @param mapView
	 * @param multi 是否为多视频模式
	 * @param handler 移除浮标时接收其坐标
	 */
	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean multi, Handler handler) {
		super(boundCenterBottom(defaultMarker), mapView, multi, handler);
		// Kept here too because removeThisItem() posts to it; when null, removal only drops the
		// item.
		mHandler = handler;
	}
	
	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean multi) {
		this(defaultMarker, mapView, multi, null);
	}
	
	public void removeAllOverlay() {

		if(m_overlays != null) {
			m_overlays.clear();
		}
		
		// populate() makes the superclass read size() again, so after clearing, no marker is left
		// on the map.
		populate();
	}
	
	public void addOverlay(CustomOverlayItem overlay) {
		// Duplicates are found with the item's equals(); adding an item already present still
		// repopulates.
		if(!m_overlays.contains(overlay)) {
			m_overlays.add(overlay);
		}
		// Without populate() after each change, the superclass would keep drawing the old set of
		// items.
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {

		// 直接进入播放页面
		if(!multi) {
			Bundle bundle = new Bundle();
			if(item == null) {
				// A null item leaves the tap unconsumed.
				return false;
			}
			// Each field of the item's video record is copied into a VideoList, which travels to
			// the player as a Serializable extra.
			VideoList videos = new VideoList();
			videos.videoId = item.getVideoWpk().getVideo_id();
			videos.uploader = item.getVideoWpk().getUploader_account();
			videos.portraitUrl = item.getVideoWpk().getPortrait_url();
			videos.nickName = item.getVideoWpk().getNick_name();
			videos.videoName = item.getVideoWpk().getVideo_name();
			videos.shotTime = item.getVideoWpk().getShot_time();
			videos.shotAddress = item.getVideoWpk().getShot_address();
			videos.uploadTime = item.getVideoWpk().getUpload_time();
			videos.charges = item.getVideoWpk().getCharges();
			videos.durationTime = item.getVideoWpk().getDuration_time();
			videos.playCount = item.getVideoWpk().getPlay_count();
			videos.favoriteCount = item.getVideoWpk().getFavorite_count();
			videos.downloadCount = item.getVideoWpk().getDownload_count();
			videos.commentCount = item.getVideoWpk().getComment_count();
			// Coordinates go through Tools.parse2Doulbe and back to text, so the player receives
			// the string form of the parsed double, not the raw value.
			videos.longitude = String.valueOf(Tools.parse2Doulbe(item.getVideoWpk().getLongitude()));
			videos.latitude = String.valueOf(Tools.parse2Doulbe(item.getVideoWpk().getLatitude()));
			videos.videoDesc = item.getVideoWpk().getVideo_desc();
			videos.videoUrl = item.getVideoWpk().getVideo_url();
			videos.delateStatus = item.getVideoWpk().getDelateStatus();
			videos.commentAccess = item.getVideoWpk().getCommentAccess();
			videos.orientation = item.getVideoWpk().getOrientation();
			videos.videoType = 0;
			
			// The value "vga" picks the VGA first-frame image at index 0; any other resolution
			// picks the CIF one.
			if(item.getVideoWpk().resolution.equals("vga")) {
				videos.firstFrameUrl = item.getVideoWpk().getVGAImageUrl(0);
			}else {
				videos.firstFrameUrl = item.getVideoWpk().getCIFImageUrl(0);
			}
			
			// The player gets the flag under "nearby" and the record under "video".
			bundle.putBoolean("nearby", true);
			bundle.putSerializable("video", videos);
	        
	        jumpIntent(VideoPlayActivity.class, bundle);
		}
        
		return true;
        
	}
	
	protected void jumpIntent(Class<?> cla){
		jumpIntent(cla, null);
	}
	
	/**
	 * The activity is started from the map view's context; a null bundle only means no extras are
	 * attached.
	 */
	protected void jumpIntent(Class<?> cla, Bundle obj){
		Intent intent = new Intent();
		intent.setClass(getMapView().getContext(), cla);
		if(obj!=null){
			intent.putExtras(obj);
		}
		getMapView().getContext().startActivity(intent);
	}
	
	
	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		// Multi mode uses the multi balloon view and passes the flag on; both views take the
		// superclass's bottom offset.
		return multi ?
				new CustomBalloonMOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset(), multi)
				: new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}
	
	@Override
	public void removeThisItem(int index){
		
		// The point is read before removal, because afterwards the index would refer to another
		// item or fall past the end. It goes out as message 6001.
		if (mHandler != null) {
			Message m = new Message();
			m.obj = m_overlays.get(index).getPoint();
			m.what = 6001;
			mHandler.sendMessage(m);
		}
		
		m_overlays.remove(index);
		populate();
	}

	

}

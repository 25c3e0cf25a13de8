/*
 * Shows a map of video points and saved attention points around the user's position, using the
 * Baidu map API and a BMapManager kept in the application object. Location arrives from a listener
 * and from a one-shot lookup. Each fix is marked on the map and starts a fetch of video points for
 * the visible area on a worker thread, which reports back through mHandler so overlay changes
 * happen on the UI thread. A redraw clears all overlays, draws my location, adds the video points,
 * then posts a message that rebuilds the attention layer. When UserInfo.videoList is set on entry,
 * the map centers on that video and jumpFlag stops location updates from moving it away.
 */
package com.torriza.mobile.activity.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKOLUpdateElement;
import com.baidu.mapapi.MKOfflineMap;
import com.baidu.mapapi.MKOfflineMapListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.LoginNewActivity;
import com.torriza.mobile.activity.map.overlay.CustomOverlayItem;
import com.torriza.mobile.activity.map.widget.CustomItemizedOverlay;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.model.VideoWpk;
import com.torriza.mobile.stream.DataService;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.jkutils.Log;
import com.torriza.mobile.utils.jkutils.Tools;
import com.torriza.mobile.utils.json.parse.AddFollowLocation;
import com.torriza.mobile.utils.json.parse.VideoLocationArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline map progress arrives through onGetOfflineMapState, because initOfflineBMap registers
 * this activity with mOffline.init.
 */
public class NearByActivity extends MapActivity implements MKOfflineMapListener {
	private static final String TAG = Log.makeTag(NearByActivity.class);
	private Context mContext;
	private LocationListener mLocationListener = null;
	private MapView mMapView = null;
	private MKOfflineMap mOffline = null;
	private BMapApiDemoApp mApp;
	Drawable marker_1, marker_2,my_marker;
	private MKLocationManager mLocationManager;
	VideoLocationArray mVideoLocationArray;
	private CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay,itemizedOverlay_ann;
	/**
	 * GeoPoint holds microdegrees, so 39500000 is 39.5 degrees. mCenterGeoPoint is the center of
	 * the last fetch or fix, and dispatchTouchEvent measures drag distance from it.
	 */
	private GeoPoint mMyGeoPoint,mCenterGeoPoint=new GeoPoint(39500000,116300000);
	private List<Overlay> mMapOverlays;
	/**
	 * This is the zoom level of the last fetch. dispatchTouchEvent compares it with the current
	 * level to decide whether to fetch again.
	 */
	int zoom=16;
	/**
	 * While true, getLocationVideoList refuses to start a fetch and dispatchTouchEvent skips its
	 * check. doMarker clears it, and so do the 7000 and 2001 failure paths.
	 */
	private boolean mLoading = false;
	private Drawable marker_attention;
	/**
	 * Wraps each attention point that is currently drawn. delAnntention searches this list, and
	 * the MSG_GET_ATT_LIST handler rebuilds it from mVideoLocationArray.
	 */
	List<CustomOverlayItem> anntentList=new ArrayList<CustomOverlayItem>();
	/**
	 * This is one-shot attention mode, turned on by the attention button. The next finger lift on
	 * the map places a point and clears the flag.
	 */
	private boolean setAttentionFlag = false;
	/**
	 * putGeoPoint opens the balloon of the video point whose video_id equals this value. A null
	 * value matches no point.
	 */
	private String mCurrentVideoId = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the map is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.offline);
		mContext = this;

		// 读取登录用户信息
		if (BaseLoginUtil.checkLogin(mContext)) {
			User user = BaseLoginUtil.readUser(mContext);
			UserInfo.username = user.userAccount;
			UserInfo.token = BaseLoginUtil.readToken(mContext);
		}
		initBMap();
		initOfflineBMap();
		GeoPoint point = new GeoPoint(39909230, 116397428);
		// With no video selected, the map starts at a fixed point at zoom 18. Otherwise centering
		// on the video is done by onResume, which runs after onCreate.
		if(UserInfo.videoList == null){
			mMapView.getController().setCenter(point);
			mMapView.getController().setZoom(18);
		}else{
			GeoPoint point1 = new GeoPoint((int) (Double.valueOf(UserInfo.videoList.latitude) * 1E6), (int) (Double.valueOf(UserInfo.videoList.longitude) * 1E6));
			point1 = Tools.repairB2GGeoPoint(point1);//纠偏重复操作
			// jumpFlag makes the location listener leave the map where it is rather than animate
			// to the user's fix.
			mCurrentVideoId = UserInfo.videoList.videoId;
			jumpFlag = true;
		}
		mMapView.setDrawOverlayWhenZooming(false);
		// This is the view's own live overlay list. Adding to it or clearing it changes what is
		// drawn once the view is invalidated.
		mMapOverlays = mMapView.getOverlays();
		marker_1 = this.getResources().getDrawable(R.drawable.marker1);
		marker_2 = this.getResources().getDrawable(R.drawable.marker2);
		marker_2 = marker_1 ;
		my_marker = this.getResources().getDrawable(R.drawable.icon_my);
		marker_attention = this.getResources().getDrawable(R.drawable.attention_add);
		
		findViewById(R.id.getlocation_btn).setOnClickListener(mBtnListener);//单机定位
		findViewById(R.id.att_btn).setOnClickListener(mBtnListener);//关注
		findViewById(R.id.back_btn).setOnClickListener(mBtnListener);//返回
		
		// Must come after initBMap, initOfflineBMap and the mMapOverlays assignment. This call
		// ends in forLocationMarker, which uses mLocationManager's manager, mMapView and the
		// overlay list.
		initLocationListener();
	}

	private View.OnClickListener mBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				backVideoPlayActivity();
				break;
			case R.id.att_btn://关注
				// Toggles attention mode. A second press cancels a pending placement.
				setAttentionFlag =!setAttentionFlag?true:false;
				break;
			case R.id.getlocation_btn://我在这儿
				// Clearing this lets the 7000 handler animate to my position even after entering
				// from a video.
				isComeFromVideo = false;
				forLocationMarker();
				break;
			default:
				break;
			}
		}
	};

	private void forLocationMarker() {
		// The first press runs a synchronous lookup. A press while loading re-shows the known
		// position through message 7001. With no position yet, it shows a please-wait toast.
		if (mLoading == false) {
			mLoading = true;
			// Calling run() directly executes the lookup on the UI thread without starting a new
			// thread. Message 7000 is then queued for the handler.
			new GetLocationRunnable().run();
		} else {
			if(mMyGeoPoint!=null){
				mHandler.sendEmptyMessage(7001);
			}else{
				t("重新定位中请稍候...",true);
			}
		}
	}
	private void backVideoPlayActivity(){
		// This only sends a broadcast. Closing or navigating happens in whatever receives this
		// action.
		Intent broadcast = new Intent("android.intent.action.CLOSE_HOMEACTIVITY");
		sendBroadcast(broadcast);
	}
	
	private VideoList mVideo = null;
	/**
	 * Created on the UI thread, so worker threads post here to touch overlays or show toasts. Each
	 * message code selects one step: 7001 and 7000 show my position, 2001 redraws points, and the
	 * MSG_GET_ATT_LIST code rebuilds attention points. The ADD_ANNT and DEL_ANNT codes start
	 * server calls, and 1001 shows a toast.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7001://显示我的位置
				markerMyGeoPoint(mMyGeoPoint);
				MapController pmc = mMapView.getController();
				pmc.animateTo(mMyGeoPoint);
				pmc.setZoom(18);
				// Returning to my own position ends the stay-on-video behaviour, so later location
				// updates follow the user again.
				jumpFlag = false;
				break;
			// 查询并显示P点
			case 7000:
				// mLoading is cleared first so getLocationVideoList below can start a fetch. If no
				// fix was obtained, mMyGeoPoint is null, the first line throws, and the empty
				// catch skips marking and fetching.
				mLoading = false;
				try {
					t(mMyGeoPoint.getLatitudeE6() + "  "+ mMyGeoPoint.getLongitudeE6());
					markerMyGeoPoint(mMyGeoPoint);
					MapController mc = mMapView.getController();
					// When entering from a video, the map stays centered on the video rather than
					// jumping to the user.
					if(!isComeFromVideo){
						mc.animateTo(mMyGeoPoint);
					}
					mc.setZoom(18);
					getLocationVideoList();
				} catch (Exception e) {

				}
				break;
			// 取得应该显示得视频点信息
			case 2001:
				try {
					// If mVideoLocationArray is null, the size call throws and the catch shows a
					// failure toast. It also resets mLoading, which doMarker would otherwise have
					// cleared.
					t("地图数据加载完成 ：\n数量 "+ mVideoLocationArray.getVideoLocationList().size());
					doMarker();
				} catch (Exception e) {
					e.printStackTrace();
					if (mVideoLocationArray == null) {
						t("获取地图点列表失败");
					}
					mLoading = false;
				}
				break;
			case MSG_GET_ATT_LIST:
				if(itemizedOverlay_ann==null){
					// Created once, on first use, and passed this handler. It is then emptied and
					// refilled on every rebuild.
					itemizedOverlay_ann = new CustomItemizedOverlay<CustomOverlayItem>(marker_attention, mMapView,false,this);
				}
				
				itemizedOverlay_ann.removeAllOverlay();
				
				List<VideoWpk> anntlist = null;
				try {
					CustomOverlayItem coi;
					anntentList.clear();
					anntlist = mVideoLocationArray.getAnntList();
					for(VideoWpk v:anntlist){
						GeoPoint gp = new GeoPoint(v.getLatitude(),v.getLongitude());
						// Server coordinates go through repairG2BGeoPoint before drawing. The
						// reverse conversion, repairB2GGeoPoint, is used before sending points to
						// the server.
						gp=Tools.repairG2BGeoPoint(gp);
						coi = new CustomOverlayItem(gp,v);
						anntentList.add(coi);
						itemizedOverlay_ann.addOverlay(coi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				showAtt();
				break;
			case DEL_ANNT://删除关注点
				// Server calls for adding and deleting run on new threads. Their results return
				// here through t(..., true) and MSG_GET_ATT_LIST or 2001.
				new Thread(new DelAnntRunnable((GeoPoint)msg.obj)).start();
				break;
			case ADD_ANNT://添加关注点
				new Thread(new AddAnntRunable((GeoPoint)msg.obj)).start();
				break;
			case 1001:
				// This is the only place toasts are shown for text posted by t from any thread.
				NearByActivity.this.toast(msg.getData().getString("msg"));
				break;
			case MSG_RESET_MCURRENTVIDEOID:
				mCurrentVideoId = null;
				break;
			}

		}
	};


	/**
	 * The flag is set before the thread starts, so a second call made before the fetch finishes
	 * only logs a wait message.
	 */
	private void getLocationVideoList(){
		if(!mLoading){
			mLoading = true;
			new Thread(new GetMapDataRunable()).start();
		}else{
			t("请稍候");
		}
	}
	
	class GetMapDataRunable implements Runnable{

		@Override
		public void run() {
			getMapData();
		}
	}
	
	private void getMapData(){
		try {
			// Runs on the worker thread. The zoom and center saved here become the baseline that
			// dispatchTouchEvent compares against.
			zoom = mMapView.getZoomLevel();
			mCenterGeoPoint = mMapView.getMapCenter();
			// The view center is converted with repairB2GGeoPoint before being sent. The request
			// covers the current latitude and longitude spans around it.
			GeoPoint centGPgeoPoint = Tools.repairB2GGeoPoint(mCenterGeoPoint);
			mVideoLocationArray = DataService.getLocationVideo(1, mMapView.getLatitudeSpan(),mMapView.getLongitudeSpan(), centGPgeoPoint, 20, 0);//在这个区间放大
		} catch (Exception e) {
			// On failure, an empty result replaces the old one so the 2001 handler still redraws.
			// Messages passed to t without true are only logged.
			mVideoLocationArray = new VideoLocationArray();
			if (e instanceof JkException) {
				t("数据   请求异常： 状态码 >> "+ ((JkException) e).errorcode);
			} else {
				e.printStackTrace();
				t("数据请求异常： " + e.getMessage());
			}
		}
		// Sent on success and on failure alike, so the UI thread always runs doMarker or the
		// failure path, and mLoading is cleared either way.
		mHandler.sendEmptyMessage(2001);
	}

	/**
	 * 显示关注
	 */
	private void showAtt(){
		// Called after each rebuild. It appends the attention overlay to the list that
		// clearLastBalloonMarker empties before each redraw.
		mMapOverlays.add(itemizedOverlay_ann);
		itemizedOverlay_ann.setFocus(null);
		mMapView.invalidate();
	}
	
	private Integer[] putGeoPoint() {
		// A new overlay is built on every redraw. The old one was emptied by hideAllBalloons.
		itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(marker_1, mMapView,false,mHandler);
		Integer[] centerGeopoint = null;
		
		if(mVideoLocationArray==null){
			mVideoLocationArray = new VideoLocationArray();
			List<VideoWpk> anntlist=new ArrayList<VideoWpk>();
			mVideoLocationArray.setAnntList(anntlist);
		}
		// The video overlay is only added when at least one point exists. The attention rebuild
		// below is posted whatever the count.
		if (mVideoLocationArray.getVideoLocationList().size() != 0) {
			for (VideoWpk v : mVideoLocationArray.getVideoLocationList()) {
				
				Integer[] ia = { v.getLatitude(), v.getLongitude() };
				GeoPoint point = new GeoPoint(ia[0], ia[1]);
				point = Tools.repairG2BGeoPoint(point);
				CustomOverlayItem coi = new CustomOverlayItem(point,v);
				itemizedOverlay.addOverlay(coi);
				// equals is called on the server value, so a null mCurrentVideoId never matches
				// and no balloon is focused.
				if(v.video_id.equals(mCurrentVideoId)){
					itemizedOverlay.setFocus(coi);
				}
			}
			
			if(itemizedOverlay.size() >0){
				mMapOverlays.add(itemizedOverlay);
			}
		}
		// Posted, not run inline, so the attention layer is drawn after the video layer in the
		// same overlay list.
		mHandler.sendEmptyMessage(MSG_GET_ATT_LIST);
		return centerGeopoint;
	}

	/**
	 *  清除上次的显示
	 */
	private void clearLastBalloonMarker() {
		// hideAllBalloons and clearing mMapOverlays remove everything, including the my-location
		// marker. That is why doMarker draws my location again before putting the video points
		// back.
		hideAllBalloons();

		//此处不用 分别删除itemizedOverlay,itemizedOverlay_ann,marker 之类的，多次添加会有遗漏，直接全部删除，然后重新绘制
		mMapOverlays.clear();
		// Forces a repaint so the cleared overlays disappear before doMarker draws again.
		mMapView.invalidate();
	}
	
	private void hideAllBalloons(){
		// Closes the open balloon before removing points, so no balloon is left pointing at a
		// removed item.
		if (itemizedOverlay != null && itemizedOverlay.size() > 0) {
			itemizedOverlay.hideBalloon();//先隐藏泡泡
			itemizedOverlay.removeAllOverlay();//删除所有点
		}
	}

	/**
	 * Runs on the UI thread from the 2001 handler, which follows each fetch and each local
	 * attention add. Clearing mLoading here lets the next drag or fix start a fetch.
	 */
	private void doMarker() {
		/*
		 * 1.先清除原有显示内容
		 * 2.绘制我的位置
		 * 3.绘制数据响应的位置
		 */
		clearLastBalloonMarker();
		markerMyGeoPoint(mMyGeoPoint);
		putGeoPoint();
		mLoading = false;
	}

	class GetLocationRunnable implements Runnable {
		public void run() {
			// Reads the location manager's current fix. If it has none, mMyGeoPoint keeps its old
			// value, which may be null, and 7000 is still sent.
			Location location =  mLocationManager.getLocationInfo();
			if (location != null) {
				mMyGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
			}
			mHandler.sendEmptyMessage(7000);
		}
	}

	/**
	 * 位置监听器 
	 */
	private void initLocationListener() {
		// The listener is created once and kept, so onPause and onResume remove and add the same
		// instance.
		if (mLocationListener == null) {
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						String strLog = String.format("您当前的位置:\r\n"
								+ "纬度:%f\r\n经度:%f", location
								.getLongitude(), location.getLatitude());
						Log.i("lj", "地图"+strLog);
						t(strLog);
						// Degrees are scaled to microdegrees and truncated. For example, 39.90923
						// becomes 39909230.
						mMyGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));
						// The center is moved to the new fix, so drag checks are measured from
						// here until getMapData saves the view center.
						mCenterGeoPoint = new GeoPoint(mMyGeoPoint.getLatitudeE6(),mMyGeoPoint.getLongitudeE6());
						markerMyGeoPoint(mMyGeoPoint);
						// The first update after entering from a video clears UserInfo.videoList.
						// jumpFlag stays true until message 7001 handles the "here" button, so
						// updates keep the map still until then.
						if(UserInfo.videoList == null && jumpFlag == false){
						mMapView.getController().animateTo(mMyGeoPoint);
						}else{
							UserInfo.videoList = null;
						}
						getLocationVideoList();
					}
				}
			};
		}

		mLocationManager = mApp.mBMapMan.getLocationManager();
		showBaiduMyLocatoinOverlays();
		
		// Runs after dispatchTouchEvent. That method skipped its refetch because setAttentionFlag
		// was still true, and this listener clears it.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if(setAttentionFlag){
					int action = ev.getAction();
					if(action==MotionEvent.ACTION_UP){
						setAttentionFlag = false;
						// The touch pixel becomes a map point and is converted with
						// repairB2GGeoPoint before it is sent to the server.
						GeoPoint geoPoint =mMapView.getProjection().fromPixels((int)ev.getX(),(int)ev.getY());
						geoPoint = Tools.repairB2GGeoPoint(geoPoint);
						if(!BaseLoginUtil.checkLogin(NearByActivity.this)){
							//未登录
							Intent intent = new Intent(NearByActivity.this,LoginNewActivity.class);
							// A user who is not logged in is sent to the login screen with request
							// code 66. The touched point is dropped.
							startActivityForResult(intent, 66);
						}else{
							Message m = new Message();
							m.what = ADD_ANNT;
							m.obj = geoPoint;
							mHandler.sendMessage(m);
						}
					}
				}
				// Returning false lets the map still handle the touch for panning and zooming.
				return false;
			}
		});
	}

	/**
	 * Writes the view size, the touched point, zoom, spans, the center and DensityUtil areas to
	 * the log. It changes no state.
	 */
	public void printlnLog(MotionEvent ev) {
		Log.i(TAG,"mMapView.getHeight = "+ mMapView.getHeight());
		Log.i(TAG,"mMapView.getWidth = "+ mMapView.getWidth());
		Log.i(TAG,"ev.getx = "+ ev.getX() + "ev.gety = " + ev.getY());
		GeoPoint point =mMapView.getProjection().fromPixels((int)ev.getX(),(int)ev.getY());
		Log.i(TAG,"point.la="+ point.getLatitudeE6() + "point.le=" + point.getLongitudeE6());
		Log.i(TAG,"当前缩放级别=" + mMapView.getZoomLevel());
		Log.i(TAG,mMapView.getLatitudeSpan() + "===mMapView.getLatitudeSpan===="
						+ "mMapView.getLongitudeSpan===" + mMapView.getLongitudeSpan());
		Log.i(TAG, "纬度==" + mMapView.getLatitudeSpan()/180
				+ "经度===" + mMapView.getLongitudeSpan()/360);
		Log.i(TAG,"mMapView.center"+ mMapView.getMapCenter().getLatitudeE6() + "====="
						+ mMapView.getMapCenter().getLongitudeE6());
		Log.i(TAG,"面积 = "+DensityUtil.getArea(mMapView.getMapCenter(),
						mMapView.getLatitudeSpan(),
						mMapView.getLongitudeSpan()));
		Log.i(TAG,"mianji/51000000="+ DensityUtil.getArea(mMapView.getMapCenter(),
								mMapView.getLatitudeSpan(),
								mMapView.getLongitudeSpan()) / 5.1E07);
	}

	/**
	 * Runs on a worker thread, so every message uses t(..., true) to reach the UI thread. A failed
	 * network check only shows a toast and the calls still run.
	 */
	private void addAnnt2Server(GeoPoint geoPoint) {
		StringBuilder address = new StringBuilder();
		String addr = "";
		if(!NetUtil.checkNetworkStatus(mContext)){
			t(R.string.broken_network,true);
		}
		try {
			// The server expects degrees, so microdegrees are divided by 1E6. For example,
			// 39909230 becomes 39.90923.
			addr = DataService.getAddressLocation(geoPoint.getLatitudeE6()/1E6,geoPoint.getLongitudeE6()/1E6);
		} catch (JkException e) {
			e.printStackTrace();
		}
		// A failed or empty reverse lookup falls back to the unknown-address string, so the add
		// request always carries some text.
		if (addr == null || addr.equals("")) {
			address.append(getString(R.string.unknown_address));
		} else {
			address.append(addr);
		}
		AddFollowLocation afl;
		try {
			afl = DataService.addFollowLocation(geoPoint,address.toString(),1000.0F);
			if (afl.success == true) {
				// The local copy is updated only after the server reports success. The map is
				// redrawn through putAttention.
				putAttention(geoPoint);
				t(R.string.annt_success,true);
			}else{
				t(R.string.annt_failure,true);
			}
		} catch (Exception e) {
			t(R.string.annt_failure,true);
			e.printStackTrace();
		}
	}

	class AddAnntRunable implements Runnable{
		private GeoPoint geoPoint;
		
		public AddAnntRunable(GeoPoint geoPoint){
			this.geoPoint = geoPoint;
		}
		
		@Override
		public void run() {
			addAnnt2Server(geoPoint);
		}
	}
	private void delAnntention(GeoPoint geoPoint){
		try {
		for(CustomOverlayItem v:anntentList){
			// Matches by object identity, so geoPoint must be the same instance held by an entry
			// in anntentList. Equal coordinates in another object do not match.
			if(v.getPoint()==geoPoint){
				try {
					// The drawn point is converted with repairB2GGeoPoint before the delete.
					// Entries in the server-side list are compared using the converted values.
					geoPoint = Tools.repairB2GGeoPoint(geoPoint);
					AddFollowLocation afl = DataService.delFollowLocation(geoPoint);
					if(afl.success){
						for(VideoWpk vl:mVideoLocationArray.getAnntList()){
	                        if(vl.getLatitude()==geoPoint.getLatitudeE6()&&vl.getLongitude()==geoPoint.getLongitudeE6()){
	                        	// Breaking right after remove ends the loop before the iterator is
	                        	// used again on the changed list.
	                        	mVideoLocationArray.getAnntList().remove(vl);
	                        	break;
	                        }
						}
						t("删除成功",true);
					}
				} catch (Exception e) {
					t(R.string.annt_del_failure,true);
				}
				
				break;
			}
		}
		// Posted whether or not a match or delete succeeded, so the attention layer is always
		// rebuilt from mVideoLocationArray.
		mHandler.sendEmptyMessage(MSG_GET_ATT_LIST);//刷新关注点 显示
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class DelAnntRunnable implements Runnable{
		private GeoPoint geoPoint;
		
		public DelAnntRunnable(GeoPoint geoPoint){
			this.geoPoint = geoPoint;
		}
		
		@Override
		public void run() {
			delAnntention(geoPoint);
		}
	}
	/**
	 * 本地添加关注点
	 */
	private void putAttention(GeoPoint geoPoint){
		// annt_1 marks a point added here rather than loaded from the server. attentionFlag marks
		// it as an attention point.
		VideoWpk v = new VideoWpk("annt_1", geoPoint.getLongitudeE6(),geoPoint.getLatitudeE6());
		v.attentionFlag = true;
		// A new container gets an empty attention list, so addAnntItem has a list to add to even
		// before any fetch.
		if(mVideoLocationArray==null){
			mVideoLocationArray = new VideoLocationArray();
			List<VideoWpk> anntlist=new ArrayList<VideoWpk>();
			mVideoLocationArray.setAnntList(anntlist);
		}
		mVideoLocationArray.addAnntItem(v);
		CustomOverlayItem coi = new CustomOverlayItem(geoPoint,v);
		anntentList.add(coi);
		// Message 2001 runs doMarker, whose attention rebuild reads getAnntList. That keeps the
		// new point visible after the redraw clears everything.
		mHandler.sendEmptyMessage(2001);
	}
	
	protected void markerMyGeoPoint(GeoPoint geopoint){
		markerMyGeoPoint(geopoint, false);
	}
	
	/**
	 * 定位点显示
	 * @param geopoint
	 */
	protected void markerMyGeoPoint(GeoPoint geopoint, boolean attFlag) {
		// A null point draws nothing. Otherwise each call appends a new one-item OverItemT to the
		// overlay list. attFlag picks the attention icon instead of the my-position icon.
		if (geopoint != null) {
			OverlayItem item = new OverlayItem(geopoint, "", "");
			OverItemT itemizedOverlay = new OverItemT(attFlag?marker_attention:my_marker, mContext, attFlag);
			List<OverlayItem> ls = new ArrayList<OverlayItem>();
			ls.add(item);
			itemizedOverlay.add(ls);
			mMapOverlays.add(itemizedOverlay);
		}
	}

	protected void t(String msg) {
		t(msg,false);
	}
	protected void t(int r_key,boolean sendHandler) {
		try {
			t(getString(r_key),sendHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always logs the message. Only with sendHandler true is message 1001 posted, which lets a
	 * worker thread get a toast shown on the UI thread.
	 */
	protected void t(String msg,boolean sendHandler) {
		d(msg);
		Message message = Message.obtain();
		message.what = 1001;
		Bundle data = new Bundle();
		data.putString("msg", msg);
		message.setData(data);
		if(sendHandler) mHandler.sendMessage(message);
	}
	/**
	 * Must be called on the UI thread. Other threads reach it through message 1001.
	 */
	protected void toast(String msg) {
		d(msg);
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void d(String msg) {
		Log.d(this.getClass().getSimpleName(), msg);
	}

	// 设置百度地图参数
	private void initBMap() {
		// 设置百度地图
		mApp = (BMapApiDemoApp) this.getApplication();
		// The manager lives in the application object, so it is created and initialised once and
		// reused by later activities. start runs on every create.
		if (mApp.mBMapMan == null) {
			mApp.mBMapMan = new BMapManager(this.getApplication());
			mApp.mBMapMan.init(mApp.mStrKey,new BMapApiDemoApp.MyGeneralListener());
		}
		mApp.mBMapMan.start();
	}

	private void initOfflineBMap() {
		// Uses mApp.mBMapMan, so initBMap must run first. mMapView is looked up only after this
		// call.
		super.initMapActivity(mApp.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);

		this.mMapView.setBuiltInZoomControls(false);
		mOffline = new MKOfflineMap();
		mOffline.init(mApp.mBMapMan, this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		mApp = (BMapApiDemoApp) this.getApplication();
		// Pairs with onResume: location updates stop and the manager is stopped while the activity
		// is not visible.
		mApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mApp.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * 判断是否由视频列表进入
	 */
	private boolean isComeFromVideo = false;
	@Override
	protected void onResume() {
		// mLoading is back to false before getLocationVideoList below, so an arrival from a video
		// always starts a fetch.
		mLoading = true;
		mLocationManager.requestLocationUpdates(mLocationListener);
		mApp.mBMapMan.start();
		mLoading = false;
		if (UserInfo.videoList != null) {
			// Video coordinates are strings in degrees, scaled to microdegrees and converted with
			// repairG2BGeoPoint. Saving the result in mCenterGeoPoint makes it the baseline for
			// drag checks.
			mMapView.getController().setCenter(mCenterGeoPoint=Tools.repairG2BGeoPoint(new GeoPoint((int)(Double.valueOf(UserInfo.videoList.latitude)*1E6), (int)(Double.valueOf(UserInfo.videoList.longitude)* 1E6))));//加偏
			String strLog = String.format("您当前的位置:\r\n"+ "纬度:%f\r\n经度:%f",Double.valueOf(UserInfo.videoList.latitude)*1E6,Double.valueOf(UserInfo.videoList.longitude)*1E6);
			Log.i("lj", "打点"+strLog);
			mCurrentVideoId = UserInfo.videoList.videoId;
			mVideo = UserInfo.videoList;
			// Makes the 7000 handler keep the map on the video instead of animating to the user's
			// position.
			isComeFromVideo = true;
			(findViewById(R.id.back_btn)).setVisibility(View.VISIBLE);
			getLocationVideoList();
			jumpFlag = true;
		}
		super.onResume();
	}

	 /**
	  * Set when a video is the target and cleared only when message 7001 shows my position. While
	  * true, location updates do not move the map.
	  */
	 boolean jumpFlag = false;
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case 0: {
			// 处理下载进度更新提示
			Log.d("OfflineDemo",
					String.format("cityid:%d update", state));
			// For update events, state is used as the city id to read download progress. t only
			// logs the progress line.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			t(String.format("%s : %d%%", update.cityName, update.ratio));
		}
			break;
		case 4:
			// 离线地图版本更新提示
			Log.d("OfflineDemo", String.format("new offlinemap ver"));
			break;
		case 6:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示我的位置
	 */
	private void showBaiduMyLocatoinOverlays() {
		mLocationManager.enableProvider(1);//网络定位
		mLocationManager.disableProvider(0);//关闭GPS定位
		// Runs the first location lookup immediately after the providers are set.
		forLocationMarker();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on finger lift only. It is skipped in attention mode, so a placement tap never
		// starts a fetch, and skipped while loading.
		if(ev.getAction()==MotionEvent.ACTION_UP&&!setAttentionFlag){
			if(!mLoading){
				GeoPoint curGeoPoint = mMapView.getMapCenter();
				// Compares against the zoom and center saved by the last fetch. For example, with
				// a latitude span of 20000 the threshold is 10000, so a center moved by 12000
				// starts a new fetch.
				int lat = curGeoPoint.getLatitudeE6(),
					lng = curGeoPoint.getLongitudeE6(),
					latSpan=mMapView.getLatitudeSpan(),
					lngSpan=mMapView.getLongitudeSpan();
				// 缩放级别改变或中心点移动超过半屏时重新请求列表
				if(zoom != mMapView.getZoomLevel() 
						|| Math.abs(mCenterGeoPoint.getLatitudeE6() - lat) > latSpan >> 1
						|| Math.abs(mCenterGeoPoint.getLongitudeE6() - lng) > lngSpan >> 1 ){
					getLocationVideoList();
					t("拖动重请求列表： "+ mMapView.getZoomLevel()
							+"\n\n定位值为：\n\t" + lat	+" \n\t" + lng
							+" \n\n\t纬度span: "+ latSpan+"\n\t经度span: "+lngSpan);
				}
			}
		}
		// The event is always passed on, so the map and the touch listener still receive it.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * These codes share mHandler's switch with 7000, 7001, 2001, 1001 and 11, so every value must
	 * stay distinct.
	 */
	static final int ADD_ANNT=6002;
	static final int DEL_ANNT=6001;
	static final int MSG_GET_ATT_LIST = 6000;//获取关注点和视频点目录
	/**
	 * Clears mCurrentVideoId, so later redraws focus no video point.
	 */
	static final public int MSG_RESET_MCURRENTVIDEOID = 11;//重置标识当前视频ID为空
}

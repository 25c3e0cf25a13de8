/*
 * Binds VideoList records to GridView cells that show a first-frame thumbnail, the uploader
 * avatar, the shot address, the play count and the favorite count. getView sizes the thumbnail,
 * its border and its shadow for a portrait or landscape clip, then starts two async loads,
 * thumbnails through AsyncImageLoader and avatars through AsyncHeaderLoader; their callbacks find
 * the cell by URL tag. Tapping the avatar opens the signed-in user's page or another user's page,
 * and tapping the thumbnail opens VideoPlayActivity with the whole VideoList. The list belongs to
 * the caller, and addItem, clearAllItem and setVideos leave notifyDataSetChanged to the caller.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.activity.videoplay.VideoPlayActivity;
import com.torriza.mobile.config.AddressConfig;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.AsyncImageLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.ImageUtil;
import com.torriza.mobile.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView数据适配器
 *
 */

public class ListViewAdapter_Favorite extends BaseAdapter {
	private LayoutInflater 		mInflater;
	
	private List<VideoList> 	videos 		= new ArrayList<VideoList>();

	private final Context 		context;

	private AsyncImageLoader 	asyncImageLoader;
	
	private AsyncHeaderLoader 	asyncHeaderLoader;
	
	/**
	 * Both load callbacks search this grid by tag, so it must be the grid that shows these cells.
	 */
	private GridView			mGridView;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            ListView所在的Context
	 * @param videos
	 *            数据源
	 */
	public ListViewAdapter_Favorite(final Context context, final GridView gridView,
							  		final List<VideoList> videos) {
		this.videos = videos;
		this.context = context;
		mGridView = gridView;
		mInflater = LayoutInflater.from(context); // 由Context类得到视图管理对象
		asyncImageLoader = AsyncImageLoader.getInstance();
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
		// 判断是否获取到地址
		if(StringUtil.isBlank(AddressConfig.address)){
			AddressConfig.address=BaseLoginUtil.readAddressCity(context);
		}
	}

	@Override
	public int getCount() { // 知道有多少条数据要显示
		return videos.size();
	}

	@Override
	public Object getItem(final int position) { // 知道数据的详细信息，即数据的内容
		return videos.get(position);
	}

	@Override
	public long getItemId(final int position) { // 在ListView的区域，通过id来标识该数据
		return position;
	}

	/**
	 * 被调用多少次，由有多少条数据要显示来决定
	 * 
	 * @param position
	 *            每条item的下标
	 * @param convertView
	 *            ListView中每条item的布局
	 * @param parent
	 *            每条item的直接父容器
	 * @return 返回值即作为此方向在listView中item的表示
	 */

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A reused cell brings its ViewCache from its tag, so lookups happen only once per
		// inflated cell; all fields are rebound below.
		ViewCache viewCache = null;
		// 因为convertView在ListView中是面对用户的区域，为了实现重用及最小化内存占用，要做判断
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_listview_favorite, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ImageView iv_video = viewCache.iv_video;
		ImageView iv_video_border = viewCache.iv_video_border;
		ImageView iv_header = viewCache.iv_header;
		TextView tv_address = viewCache.tv_address;
		TextView tv_plays = viewCache.tv_plays;
		TextView tv_store = viewCache.tv_store;
		//阴影
		ImageView iv_shade = viewCache.iv_shade;

		// 显示背景图片
		String videoUrl = this.videos.get(position).videoUrl;
		// The thumbnail URL is derived from the video URL with the "cif" argument. The tag is set
		// only when a URL comes back, because the thumbnail callback searches the grid by this
		// tag.
		String firstFrameUrl = ImageUtil.videoUrl2FirstFrameUrl(videoUrl, "cif");
		if(firstFrameUrl!=null){
			iv_video.setTag(firstFrameUrl);
		}
		//视频方向，1或2按竖向显示，其余按横向显示
		int orientation = this.videos.get(position).orientation;
		Log.e("e", "orientation="+orientation);
		// Orientation 1 or 2 is laid out as portrait and any other value as landscape. Thumbnail
		// and border get the same dp size, and the larger pair is chosen when the home activity's
		// getMetric() is true: portrait 87x115 or 74x98, landscape 153x115 or 130x98. getView
		// expects getHomeActivity() to return a live activity.
		if (orientation == 1 || orientation == 2) {
			ViewGroup.LayoutParams params_video = iv_video.getLayoutParams();
			ViewGroup.LayoutParams params_video_border = iv_video_border.getLayoutParams();

			if(ActivityManagerUtils.getHomeActivity().getMetric()){
				params_video.width=DensityUtil.dip2px(context, 87);
				params_video.height=DensityUtil.dip2px(context, 115);
				params_video_border.width=DensityUtil.dip2px(context, 87);
				params_video_border.height=DensityUtil.dip2px(context, 115);
			}else{
				params_video.width=DensityUtil.dip2px(context, 74);
				params_video.height=DensityUtil.dip2px(context, 98);
				params_video_border.width=DensityUtil.dip2px(context, 74);
				params_video_border.height=DensityUtil.dip2px(context, 98);
			}

			iv_video_border.setLayoutParams(params_video_border);
			iv_video.setLayoutParams(params_video);
			// The placeholder matches the orientation and is set before loading, so a cached frame
			// replaces it at once while an uncached one leaves it until the callback runs.
			iv_video.setImageResource(R.drawable.video_load_shu);
			//阴影
			ViewGroup.LayoutParams params_shade = iv_shade.getLayoutParams();
			if(ActivityManagerUtils.getHomeActivity().getMetric()){
				params_shade.width=DensityUtil.dip2px(context, 87);
			}else{
				params_shade.width=DensityUtil.dip2px(context, 74);
			}
			// The shadow takes only the chosen width; its height wraps its drawable.
			params_shade.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			iv_shade.setLayoutParams(params_shade);
			iv_shade.setImageResource(R.drawable.clip_shadow_portrait);
		} else {
			ViewGroup.LayoutParams params_video = iv_video.getLayoutParams();
			ViewGroup.LayoutParams params_video_border = iv_video_border.getLayoutParams();
			if(ActivityManagerUtils.getHomeActivity().getMetric()){
				params_video.width=DensityUtil.dip2px(context, 153);
				params_video.height=DensityUtil.dip2px(context, 115);
				params_video_border.width=DensityUtil.dip2px(context, 153);
				params_video_border.height=DensityUtil.dip2px(context, 115);
			}else{
				params_video.width=DensityUtil.dip2px(context, 130);
				params_video.height=DensityUtil.dip2px(context, 98);
				params_video_border.width=DensityUtil.dip2px(context, 130);
				params_video_border.height=DensityUtil.dip2px(context, 98);
			}

			iv_video_border.setLayoutParams(params_video_border);
			iv_video.setLayoutParams(params_video);
			iv_video.setImageResource(R.drawable.video_load_heng);
			//阴影
			ViewGroup.LayoutParams params_shade = iv_shade.getLayoutParams();
			if(ActivityManagerUtils.getHomeActivity().getMetric()){
				params_shade.width=DensityUtil.dip2px(context, 153);
			}else{
				params_shade.width=DensityUtil.dip2px(context, 130);
			}
			params_shade.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			iv_shade.setLayoutParams(params_shade);
			iv_shade.setImageResource(R.drawable.clip_shadow_landscape);
		}
		// This must come after the placeholder, because flag 0 sets no fallback image on a cache
		// miss.
		setImageFromNet(iv_video, firstFrameUrl, 0);
		// 显示头像 网络获取
		String portraitUrl = this.videos.get(position).portraitUrl;
		iv_header.setTag(portraitUrl);
		// The default avatar is set first so a reused cell does not show the previous uploader
		// while the new one loads.
		iv_header.setImageResource(R.drawable.header_default);
		setImageFromNet(iv_header, portraitUrl, 1);
		// 显示地址
		String address = this.videos.get(position).shotAddress;
		tv_address.setText(StringUtil.checkAddressRules(context, address));
		// 播放量
		tv_plays.setText(this.videos.get(position).playCount + "");
		// 收藏量
		tv_store.setText(this.videos.get(position).favoriteCount + "");
		// 添加控件监听
		setOnClickListener(position, viewCache);
		return convertView;
	}

	/**
	 * 网络获取图片
	 *
	 * @param v        ImageView
	 * @param imageUrl ImageUrl
	 * @param flag     0为视频截图，1为头像
	 */
	private void setImageFromNet(final ImageView v, String imageUrl, int flag) {
		Drawable cachedImage;
		// Flag 0 loads a thumbnail through AsyncImageLoader and keeps the current image on a miss.
		// Flag 1 loads an avatar through AsyncHeaderLoader and falls back to header_default. Any
		// other flag does nothing.
		switch (flag) {
			case 0:
				// 网络加载图片
				cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
													String imageUrl) {
								ImageView imageViewByTag = (ImageView) mGridView
										.findViewWithTag(imageUrl);
								// Both callbacks ignore a null drawable and any cell whose tag no
								// longer equals the URL.
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					v.setImageDrawable(cachedImage);
				} 
				break;
			case 1:
				// 网络加载图片
				cachedImage = asyncHeaderLoader.loadDrawable(imageUrl,
						new AsyncHeaderLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
													String imageUrl) {
								ImageView imageViewByTag = (ImageView) mGridView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					v.setImageDrawable(cachedImage);
				} else {
					v.setImageResource(R.drawable.header_default);
				}
				break;
			default:
		}

	}
	/**
	 * 添加控件监听事件
	 * 
	 */
	private void setOnClickListener(final int position, ViewCache viewCache) {
		// 头像
		viewCache.iv_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否为当前登陆用户
				User user = BaseLoginUtil.readUser(context);
				// The uploader account is compared with the stored login user. A match opens
				// MyInfoActivity; otherwise UserInfoActivity receives the uploader under
				// "userAccount".
				String userAccount = videos.get(position).uploader;
				if (user != null && user.userAccount.equals(userAccount)) {
					// 进入到个人中心
					context.startActivity(new Intent(context, MyInfoActivity.class));
				} else {
					// 进入到用户详情
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userAccount", videos.get(position).uploader);
					context.startActivity(intent);
				}
			}

		});
		// 视频
		viewCache.iv_video.setOnClickListener(new View.OnClickListener() {
			// This belongs to one listener. Because getView attaches a new listener on every bind,
			// it starts at 0 each time a cell is rebound.
			private long lastClickTime;

			@Override
			public void onClick(View v) {
			    long curTime = System.currentTimeMillis();
                // A tap less than 1000 ms after the last accepted tap is ignored. For example,
                // taps at t=0, 600 and 1200 ms open the player at 0 and at 1200 only, since 600−0
                // < 1000 and 1200−0 ≥ 1000.
                if (curTime - lastClickTime < 1000L) {
                    return;
                } else {
                    lastClickTime = curTime;
                }

				// 进入到视频播放页面
				Intent intent = new Intent(context, VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				// VideoList is Serializable, so it goes into the Bundle as it is.
				bundle.putSerializable("video", videos.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 添加新获取的数据
	 * 
	 * @param items
	 */
	public void addItem(List<VideoList> items) {
		// This appends to the shared list without notifying the grid.
		videos.addAll(items);
	}

	/**
	 * 清空数据
	 */
	public void clearAllItem() {
		videos.clear();
	}

	/**
	 * 设置添加的数据源
	 * 
	 * @param items
	 *            数据源
	 */
	public void setVideos(List<VideoList> items) {
		// This replaces the list reference without notifying; later addItem and clearAllItem calls
		// act on this list.
		videos = items;
	}

	/**
	 * Being static, this holds no reference to the adapter, only one cell's child views, each
	 * looked up once when the cell is inflated.
	 */
	private static class ViewCache {
		public ImageView	iv_video;
		public ImageView	iv_video_border;
		public ImageView	iv_header;
		public TextView		tv_address;
		public TextView		tv_plays;
		public TextView		tv_store;
		public ImageView	iv_shade;

		public ViewCache(View baseView) {
			if (iv_video == null) {
				this.iv_video = (ImageView) baseView
						.findViewById(R.id.iv_item_video);
			}
			if (iv_video_border == null) {
				this.iv_video_border = (ImageView) baseView
						.findViewById(R.id.iv_item_video_border);
			}
			if (iv_header == null) {
				this.iv_header = (ImageView) baseView
						.findViewById(R.id.iv_item_header);
			}
			if (tv_address == null) {
				this.tv_address = (TextView) baseView
						.findViewById(R.id.tv_item_address);
			}
			if (tv_plays == null) {
				this.tv_plays = (TextView) baseView
						.findViewById(R.id.tv_item_plays);
			}
			if (tv_store == null) {
				this.tv_store = (TextView) baseView
						.findViewById(R.id.tv_item_store);
			}
			if (iv_shade == null) {
				this.iv_shade = (ImageView) baseView
						.findViewById(R.id.iv_item_shade);
			}
		}
	}
}

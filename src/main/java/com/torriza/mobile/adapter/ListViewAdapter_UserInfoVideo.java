/*
 * Shows a user's videos in a GridView and handles deleting them. getView fills each reused cell:
 * an upload-state label from the video's tag, address, play and favorite counts, a thumbnail frame
 * sized by orientation and by the home activity's getMetric, and the uploader's header image.
 * Finished uploads load a first-frame image from a URL derived from the video URL, and unfinished
 * ones decode a local file. Network images come back through AsyncImageLoader or AsyncHeaderLoader
 * and are matched to cells by URL tags in mGridView. deleteItem confirms in a dialog, deletes on a
 * background task, then updates the list, the local database and a broadcast count.
 */
package com.torriza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.config.AddressConfig;
import com.torriza.mobile.config.FileField;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.UserInfoVideo;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.AsyncImageLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.jkutils.Log;
import com.torriza.mobile.utils.json.ModifyService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class ListViewAdapter_UserInfoVideo extends BaseAdapter {
	public final static String TAG = Log.makeTag(ListViewAdapter_UserInfoVideo.class);

	/**
	 * When false, getView hides the header container and never loads the header image.
	 */
	private boolean mHeaderShow = true; // 控制头像是否显示
	private List<UserInfoVideo> videos;
	private final Context context;
	private LayoutInflater mInflater;
	private GridView mGridView;
	private AsyncImageLoader asyncImageLoader;
	private AsyncHeaderLoader asyncHeaderLoader;

	public ListViewAdapter_UserInfoVideo(Context context, GridView gridView, List<UserInfoVideo> videos) {
		this.videos = videos;
		this.context = context;
		mGridView = gridView;

		mInflater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();

		// Fills the shared static address from the stored city only when it is blank, so a value
		// already set is kept; both constructors do this.
		if(StringUtil.isBlank(AddressConfig.address)){
			AddressConfig.address = BaseLoginUtil.readAddressCity(context);
		}
	}

	public ListViewAdapter_UserInfoVideo(Context context, GridView gridView, List<UserInfoVideo> videos, boolean headerShow) {
		this.videos = videos;
		this.context = context;
		mHeaderShow = headerShow;
		mGridView = gridView;

		mInflater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();

		if(StringUtil.isBlank(AddressConfig.address)){
			AddressConfig.address = BaseLoginUtil.readAddressCity(context);
		}
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the badge adapter, this returns the video object itself.
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video, null);
			viewCache = new ViewCache(convertView);
			viewCache.iv_header = (ImageView) convertView.findViewById(R.id.iv_item_header);
			if (!this.mHeaderShow) {
				// This is applied only when the cell is inflated, so mHeaderShow must not change
				// after the first getView.
				convertView.findViewById(R.id.flayout_item_header).setVisibility(View.GONE);
			}
			viewCache.iv_video = (ImageView) convertView.findViewById(R.id.iv_item_video);
			viewCache.iv_video_border = (ImageView) convertView.findViewById(R.id.iv_item_video_border);
			viewCache.iv_shade = (ImageView) convertView.findViewById(R.id.iv_item_shade);
			viewCache.tv_address = (TextView) convertView.findViewById(R.id.tv_item_address);
			viewCache.tv_plays = (TextView) convertView.findViewById(R.id.tv_item_plays);
			viewCache.tv_store = (TextView) convertView.findViewById(R.id.tv_item_store);
			viewCache.tv_uploadtag = (TextView) convertView.findViewById(R.id.tv_uploadtag);
			viewCache.layout_uploadtag =(LinearLayout) convertView.findViewById(R.id.item_layout_uploadtag);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		final UserInfoVideo video = videos.get(position);
		int tag = video.tag;
		// 0 means the upload is finished. UPLOADING_EXCEPTION means it failed and UPLOADING means
		// it is uploading. Any other value is shown as waiting to upload.
		switch (tag) {
		case 0:// 上传完成
			viewCache.layout_uploadtag.setVisibility(View.GONE);
			break;
		case FileField.UPLOADING_EXCEPTION:// 上传失败
			viewCache.layout_uploadtag.setVisibility(View.VISIBLE);
			viewCache.tv_uploadtag.setText("上传失败");
			break;
		case FileField.UPLOADING:// 正在上传
			viewCache.layout_uploadtag.setVisibility(View.VISIBLE);
			viewCache.tv_uploadtag.setText("正在上传");
			break;
		default:// 待上传
			viewCache.layout_uploadtag.setVisibility(View.VISIBLE);
			viewCache.tv_uploadtag.setText("待上传");
			break;
		}
		viewCache.tv_address.setText(StringUtil.checkAddressRules(context, video.shot_address));
		viewCache.tv_plays.setText(Integer.toString(video.play_count));
		viewCache.tv_store.setText(Integer.toString(video.favorite_count));
		
		// Orientation 1 or 2 gives a tall frame, 87 by 115 or 74 by 98 dp; any other value gives a
		// wide 153 by 115 or 130 by 98 dp frame.
		int orientation = Integer.valueOf(videos.get(position).orientation);
		if (orientation != 1 && orientation != 2) {	
			ViewGroup.LayoutParams params_video = viewCache.iv_video.getLayoutParams();
			ViewGroup.LayoutParams params_video_border = viewCache.iv_video_border.getLayoutParams();
			
			// getMetric picks the larger size in each branch; the heights (115 or 98 dp) match
			// between branches, so wide and tall cells line up in a row.
			if (ActivityManagerUtils.getHomeActivity().getMetric()) {
				params_video.width = DensityUtil.dip2px(context, 153);
				params_video.height = DensityUtil.dip2px(context, 115);
				params_video_border.width = DensityUtil.dip2px(context, 153);
				params_video_border.height = DensityUtil.dip2px(context, 115);
			} else {
				params_video.width = DensityUtil.dip2px(context, 130);
				params_video.height = DensityUtil.dip2px(context, 98);
				params_video_border.width = DensityUtil.dip2px(context, 130);
				params_video_border.height = DensityUtil.dip2px(context, 98);
			}
			viewCache.iv_video_border.setLayoutParams(params_video_border);
			viewCache.iv_video.setLayoutParams(params_video);
			// Setting the placeholder first keeps a recycled cell from showing its previous
			// thumbnail, because setImageFromNet with flag 0 only replaces the image when one is
			// cached.
			viewCache.iv_video.setImageResource(R.drawable.video_load_heng);
			
			ViewGroup.LayoutParams params_shade = viewCache.iv_shade.getLayoutParams();
			if (ActivityManagerUtils.getHomeActivity().getMetric()) {
				params_shade.width = DensityUtil.dip2px(context, 153);
			} else {
				params_shade.width = DensityUtil.dip2px(context, 130);
			}
			// The shade takes the frame's width, and its height follows the shadow drawable.
			params_shade.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewCache.iv_shade.setLayoutParams(params_shade);
			viewCache.iv_shade.setImageResource(R.drawable.clip_shadow_landscape);
		} else {
			ViewGroup.LayoutParams params_video = viewCache.iv_video.getLayoutParams();
			ViewGroup.LayoutParams params_video_border = viewCache.iv_video_border.getLayoutParams();
			if (ActivityManagerUtils.getHomeActivity().getMetric()) {
				params_video.width = DensityUtil.dip2px(context, 87);
				params_video.height = DensityUtil.dip2px(context, 115);
				params_video_border.width = DensityUtil.dip2px(context, 87);
				params_video_border.height = DensityUtil.dip2px(context, 115);
			} else {
				params_video.width = DensityUtil.dip2px(context, 74);
				params_video.height = DensityUtil.dip2px(context, 98);
				params_video_border.width = DensityUtil.dip2px(context, 74);
				params_video_border.height = DensityUtil.dip2px(context, 98);
			}
			viewCache.iv_video_border.setLayoutParams(params_video_border);
			viewCache.iv_video.setLayoutParams(params_video);
			viewCache.iv_video.setImageResource(R.drawable.video_load_shu);
			
			ViewGroup.LayoutParams params_shade = viewCache.iv_shade.getLayoutParams();
			if (ActivityManagerUtils.getHomeActivity().getMetric()) {
				params_shade.width = DensityUtil.dip2px(context, 87);
			} else {
				params_shade.width = DensityUtil.dip2px(context, 74);
			}
			params_shade.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewCache.iv_shade.setLayoutParams(params_shade);
			viewCache.iv_shade.setImageResource(R.drawable.clip_shadow_portrait);
		}

		// Only a finished upload has a frame on the server; other videos use the local
		// first_frame_url file.
		if (tag == 0) {
			// With no resolution given, "vga" is used, so a video URL ending "clip.mp4" gives a
			// frame URL ending "clip_vga_0.jpg".
			String firstFrameUrl = videoUrl2FirstFrameUrl(video.video_url, null);
			Log.i("firstFrameUrl", position + ">>:" + firstFrameUrl);
			// A null frame URL, from an empty video URL, leaves the view's tag unchanged.
			if (firstFrameUrl != null) {
				viewCache.iv_video.setTag(firstFrameUrl);
			}
			setImageFromNet(viewCache.iv_video, firstFrameUrl, 0);
		} else {
			// A reused cell drops the URL of its earlier video, so that video's download cannot
			// paint over this one.
			viewCache.iv_video.setTag(null);
			Bitmap bmp = getLoacalBitmap(video.first_frame_url);
			System.out.println("first_frame_url=" + video.first_frame_url);
			// A missing or undecodable file yields null, and the placeholder set above stays.
			if (bmp != null) {
				viewCache.iv_video.setImageBitmap(bmp);
			}
		}
		
		Log.i("portrait_url", position + ">>:" + video.portrait_url);

		// The tag is set even when the header is hidden; the header loader's callback finds this
		// view by it.
		viewCache.iv_header.setTag(video.portrait_url);
		if (this.mHeaderShow) {
			setImageFromNet(viewCache.iv_header, video.portrait_url, 1);
		}

		// Listeners are set again on every bind so a recycled cell uses the current position.
		setOnClickListener(position, viewCache);
		return convertView;
	}

	/**
	 * Treats url as a file path. A missing file prints the stack trace and returns null, and
	 * BitmapFactory returns null for data it cannot decode.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * flag 0 loads a video frame and leaves the current image when nothing is cached; flag 1 loads
	 * a header and shows header_default until the download arrives; any other flag does nothing.
	 */
	private void setImageFromNet(ImageView v, String imageUrl, int flag) {
		switch (flag) {
		case 0:
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Searches the whole grid for the tag, so only a cell still showing this URL
					// gets the image; if the cell was reused for another video, no view matches
					// and the image is dropped.
					ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageDrawable != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage != null) {
				v.setImageDrawable(cachedImage);
			}
			break;
		case 1:
			cachedImage = asyncHeaderLoader.loadDrawable(imageUrl, new AsyncHeaderLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageDrawable != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage != null) {
				v.setImageDrawable(cachedImage);
			} else {
				v.setImageResource(R.drawable.header_default);
			}
			break;
		}
	}

	private void setOnClickListener(final int position, ViewCache viewCache) {
		viewCache.iv_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The video is looked up by position when the header is clicked, not when the
				// listener was set.
				UserInfoVideo video = videos.get(position);
				// readUser can return null when no one is logged in; the null check below covers
				// that.
				User user = BaseLoginUtil.readUser(context);
				// Clicking your own header opens your own profile screen. Any other uploader, or any
				// header when no one is logged in, opens the user info screen with that uploader's account.
				if (user != null && video.uploader_account.equals(user.userAccount)) {
					Intent intent = new Intent(context, MyInfoActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userAccount", video.uploader_account);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * clearAllItem, setVideos and addItem change the list without notifying the grid, so the
	 * caller must call notifyDataSetChanged.
	 */
	public void clearAllItem() {
		videos.clear();
	}

	public void setVideos(List<UserInfoVideo> videos) {
		this.videos = videos;
	}

	public void addItem(UserInfoVideo item) {
		videos.add(item);
	}

	/**
	 * Nothing is deleted until the user presses OK; cancel only dismisses the dialog.
	 */
	public void deleteItem(final UserInfoVideo item) {
		new AlertDialog.Builder(context).setTitle(R.string.dialog_tips).setMessage(R.string.confirm_delete_video)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Video IDs are compared by value. Every match starts its own delete task.
						for (int i = 0; i < videos.size(); i++) {
							if (videos.get(i).video_id.equals(item.video_id)) {
								final UserInfoVideo pVideo = videos.get(i);
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected void onPreExecute() {
									}

									@Override
									protected Boolean doInBackground(Void... param) {
										// Any exception, including one from reading the user or
										// token, leaves success false and leads to the failure
										// toast.
										boolean success = false;
										try {
											success = ModifyService.deleteVideo(pVideo, BaseLoginUtil.readUser(context).userAccount, BaseLoginUtil.readToken(context));
										} catch (Exception e) {
											e.printStackTrace();
										}
										return success;
									}

									@Override
									protected void onPostExecute(Boolean result) {
										if (result) {
											Toast.makeText(context, context.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
											// Removes the video itself, not an index, as the
											// list may have changed while the request ran.
											videos.remove(pVideo);
											DBHelper helper = DBHelper.getInstance(context);
											String id = pVideo.video_id;
											// 更新videoList数据库
											helper.delete("videolist", "md5 = ?  ", new String[] { id });

											Intent tIntent = new Intent();
											// Receivers get the remaining video count, with isadd
											// set to true.
											tIntent.setAction("android.intent.action.UPDATE_VIDEO_COUNT");
											tIntent.putExtra("count", videos.size());
											tIntent.putExtra("isadd", true);
											context.sendBroadcast(tIntent);
											// 下面的方法，只刷新listview的数据
											notifyDataSetChanged();
										} else {
											Toast.makeText(context, context.getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
										}

									}

								}.execute();

							}
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Replaces everything from the last dot with "_" + resolution + "_0.jpg"; a null or empty
	 * video URL returns null, and a URL with no dot makes substring throw, since lastIndexOf
	 * returns -1.
	 */
	private String videoUrl2FirstFrameUrl(String videoUrl, String resolution) {
		String firstFrameUrl = null;
		if (videoUrl != null && !"".equals(videoUrl)) {
			if (resolution == null || "".equals(resolution))
				resolution = "vga";
			firstFrameUrl = videoUrl.substring(0, videoUrl.lastIndexOf(".")) + "_" + resolution + "_0.jpg";
		}
		return firstFrameUrl;
	}

	/**
	 * Holds a cell's child views, found once at inflation and stored as the cell's tag, so a
	 * reused cell needs no further lookups.
	 */
	private class ViewCache {
		public ImageView iv_header;
		public ImageView iv_video;
		public ImageView iv_video_border;
		public ImageView iv_shade;
		public TextView tv_address;
		public TextView tv_plays;
		public TextView tv_store;
		public TextView tv_uploadtag;
		public LinearLayout layout_uploadtag;

		public ViewCache(View baseView) {
			if (iv_video == null)
				iv_video = (ImageView) baseView.findViewById(R.id.iv_item_video);
			if (iv_video_border == null)
				iv_video_border = (ImageView) baseView.findViewById(R.id.iv_item_video_border);
			if (iv_header == null)
				iv_header = (ImageView) baseView.findViewById(R.id.iv_item_header);
			if (iv_shade == null)
				iv_shade = (ImageView) baseView.findViewById(R.id.iv_item_shade);
			if (tv_address == null)
				tv_address = (TextView) baseView.findViewById(R.id.tv_item_address);
			if (tv_plays == null)
				tv_plays = (TextView) baseView.findViewById(R.id.tv_item_plays);
			if (tv_store == null)
				tv_store = (TextView) baseView.findViewById(R.id.tv_item_store);
			if (tv_uploadtag == null)
				tv_uploadtag = (TextView) baseView.findViewById(R.id.tv_uploadtag);
			if(layout_uploadtag == null)
				layout_uploadtag = (LinearLayout) baseView.findViewById(R.id.item_layout_uploadtag);
		}
	}
}

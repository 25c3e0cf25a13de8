/*
 * Fills a list view with message rows: a head image, a comment line and a time. The comment line
 * joins the nickname and the message with a colon, turns face codes into images through
 * FaceFileUtil, colors the nickname red and, for messages whose state is "1", greys the message
 * body. Head images load through the shared AsyncHeaderLoader and are matched back to rows by a
 * URL tag set before each load.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.model.OpenfireMessage;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.FaceFileUtil;

import java.util.List;

public class ListViewAdapter_Message extends BaseAdapter {
	private List<OpenfireMessage> msgs;
	private final Context context;
	private ListView mListView;
	private LayoutInflater mInflater;
	private AsyncHeaderLoader asyncHeaderLoader;// 异步图片
	private FaceFileUtil fileUtil;

	public ListViewAdapter_Message(Context context, ListView listView,
			List<OpenfireMessage> msgs) {
		this.msgs = msgs;
		this.context = context;
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
		fileUtil = FaceFileUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the OpenfireMessage itself; getItemId returns the position.
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message, null);
			viewCache = new ViewCache(convertView);
			viewCache.message_portrait = (ImageView) convertView
					.findViewById(R.id.message_portrait);
			viewCache.message_comment = (TextView) convertView
					.findViewById(R.id.message_comment);
			viewCache.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		OpenfireMessage om = msgs.get(position);

		// The tag must be set before the load so that the callback can find this row, and not an
		// older one, by URL.
		viewCache.message_portrait.setTag(om.portraitUrl);
		setImageFromNet(viewCache.message_portrait, om.portraitUrl);
		// For nickname "Ann" and content "hi" this gives "Ann:hi", six characters long.
		String content =  om.nickName + ":" +om.content;
		SpannableString span = fileUtil
				.strToImage(content, context);
		SpannableStringBuilder ssb = new SpannableStringBuilder(span);
		int fromNameIndex=0;
		// The name span runs from 0 to the nickname length and the body starts one past it, after
		// the colon: for "Ann:hi" the name is 0 to 3 and the body 4 to 6.
		int toNameIndex = om.nickName.length();
		int contentIndex=toNameIndex+1;
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#C82026")),
				fromNameIndex, toNameIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Any other state, null included, leaves the body in the text view's default color.
		if("1".equals(om.state)){
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#8f8f8f")),
				contentIndex, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		viewCache.message_comment.setText(ssb);
		viewCache.message_time.setText(om.time);
		return convertView;
	}

	/**
	 * 设置网络图片异步加载
	 * 
	 * @param v
	 *            -要更新的imageView
	 * @param imageUrl
	 */
	private void setImageFromNet(final ImageView v, String imageUrl) {
		// 设置回调
		Drawable cachedImage = asyncHeaderLoader.loadDrawable(imageUrl,
				new AsyncHeaderLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// 通过setTag和findViewWithTag，tag这里是应该唯一的－－imageUrl
						ImageView imageViewByTag = (ImageView) mListView
								.findViewWithTag(imageUrl);
						// No view matches when the row scrolled away or was retagged; a null
						// drawable leaves the current image.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A cached drawable is shown at once; otherwise the default head stays until the callback
		// replaces it.
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			// get default icon
			v.setImageResource(R.drawable.header_default);
		}
	}

	private class ViewCache {
		public ImageView message_portrait;// 头像
		public TextView message_comment;// 评论
		public TextView message_time; // 时间

		public ViewCache(View baseView) {
			if (message_portrait == null) {
				message_portrait = (ImageView) baseView
						.findViewById(R.id.message_portrait);
			}
			if (message_comment == null) {
				message_comment = (TextView) baseView
						.findViewById(R.id.message_comment);
			}
			if (message_time == null) {
				message_time = (TextView) baseView
						.findViewById(R.id.message_time);
			}
		}
	}
}

/*
 * Lists a user's social-network follows, each with a head image, a screen name and one action
 * button whose label and action depend on the row's status: 0 invites, 1 unfollows, 2 follows. A
 * click stores the row in a shared field; status 0 opens an invite screen, status 1 sends LOADING
 * and starts delFollow, and status 2 opens a popup in which the user picks a group before
 * addFollow runs. Each follow request runs on a new thread, takes a copy of the stored row, and on
 * errno 0 flips that row's status and sends REDRAW through the handler. Head images load through
 * the shared AsyncImageLoader and are matched back to rows by URL tag.
 */
package com.torriza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.user.invite.InviteDefault;
import com.torriza.mobile.activity.user.invite.InviteSina;
import com.torriza.mobile.activity.video.group.GroupManagerActivity;
import com.torriza.mobile.model.WeiboFollow;
import com.torriza.mobile.utils.AsyncImageLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.ErrorInfo;
import com.torriza.mobile.utils.json.FollowService;

import java.util.List;

public class ListViewAdapter_InviteWeibo extends BaseAdapter {
	private List<WeiboFollow> users;
	private final Context context;
	private ListView mListView;
	private LayoutInflater mInflater; // 视图容器
	private AsyncImageLoader asyncImageLoader;// 异步图片
	/**
	 * The row last clicked: the click handlers set it, delFollow and addFollow act on it.
	 */
	private WeiboFollow user = null;
	/**
	 * Receives LOADING and REDRAW messages; the adapter never handles them itself.
	 */
	private Handler handler = null;
	private Button submitBtn, group_manage_btn;
	private PopupWindow popupWindow;
	private View popup_follow_layout;
	private RadioGroup rg;
	/**
	 * Read once in the constructor; every follow request is sent for this account.
	 */
	private String myAccount;// 我的账号
	/**
	 * The popup is sized and placed from these two values.
	 */
	private int screenWidth;
	private int screenHeight;

	public ListViewAdapter_InviteWeibo(Context context, ListView mListView,
			List<WeiboFollow> users, Handler handler, int screenWidth,int screenHeight) {
		this.context = context;
		this.mListView = mListView;
		this.users = users;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		myAccount = BaseLoginUtil.readUser(context).userAccount;
		this.screenWidth=screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_invite, null);
			viewCache = new ViewCache(convertView);
			viewCache.friends_header = (ImageView) convertView
					.findViewById(R.id.friends_header);
			viewCache.friends_nickname = (TextView) convertView
					.findViewById(R.id.friends_nickname);
			viewCache.btn_friend_invite = (Button) convertView
					.findViewById(R.id.btn_friend_invite);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		WeiboFollow row = users.get(position);

		// Tagging before the load lets the image callback find this row by URL after the row is
		// recycled.
		viewCache.friends_header.setTag(row.profile_image_url);
		setImageFromNet(viewCache.friends_header, row.profile_image_url);
		viewCache.friends_nickname.setText(row.screen_name);

		// 0，邀请，1.取消关注，2.关注

		switch (row.status) {
		case 0:
			viewCache.btn_friend_invite.setText("邀请");
			break;
		case 1:
			viewCache.btn_friend_invite.setText("取消关注");
			break;
		case 2:
			viewCache.btn_friend_invite.setText("关注");
			break;
		default:
			viewCache.btn_friend_invite.setText("未知");
			break;
		}
		final int pos=position;//防止下面的内部类使用外部未修饰的变量
		// A new listener is set at each bind, so a recycled row's button always acts on the row it
		// now shows.
		viewCache.btn_friend_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The follow threads use the clicked row's user.
				user=users.get(pos);
				switch (user.status) {
				case 0:
					Intent intent = new Intent(context,
							InviteSina.class);
					// The id is passed as a decimal string, the same form the follow requests use.
					intent.putExtra("id", Long.toString(user.id));
					intent.putExtra("objects1", user.screen_name);
					intent.putExtra("op", "invite");// 邀请
					// 启动
					context.startActivity(intent);
					break;
				case 1:
					// LOADING is sent before the request starts, and REDRAW after it succeeds.
					// The handler's owner decides what they do.
					handler.sendEmptyMessage(InviteDefault.LOADING);
					delFollow();
					break;
				case 2:
					initFollowPopup(v);
					break;
				default:
					break;
					
				}
			}
		});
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
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// 通过setTag和findViewWithTag，tag这里是应该唯一的－－imageUrl
						ImageView imageViewByTag = (ImageView) mListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			v.setImageDrawable(cachedImage);
		} else {
			// get default icon
			v.setImageResource(R.drawable.friends_header_loading);
		}
	}

	/**
	 * 删除关注
	 */
	public void delFollow() {
		// The thread keeps the row clicked now, as the field moves on with the next click.
		final WeiboFollow user = this.user;
		new Thread() {
			@Override
			public void run() {
				try {
					// If the result has no errno entry, unboxing null throws; the catch prints it
					// and no REDRAW is sent.
					int errno = (Integer) FollowService.delFollowPeople(
							context, myAccount, Long.toString(user.id)).get("errno");
					if (errno == 0) {
						// Status 2 makes the button read as follow at the next redraw; the change
						// is made on this background thread.
						user.status = 2;// 关注
						handler.sendEmptyMessage(InviteDefault.REDRAW);
					} else {
						// 错误
						ErrorInfo.show(context, errno);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * 添加关注
	 */

	public void addFollow(final String groupName) {
		// Takes a copy of the clicked row, as in delFollow, so a later click does not change which
		// user this request follows.
		final WeiboFollow user = this.user;
		new Thread() {
			@Override
			public void run() {
				try {
					int errno = (Integer) FollowService.addFollowPeople(context,
							myAccount, Long.toString(user.id), groupName).get("errno");
					if (errno == 0) {
						// Status 1 makes the button read as unfollow at the next redraw.
						user.status = 1;// 关注
						handler.sendEmptyMessage(InviteDefault.REDRAW);
					} else {
						// 错误
						ErrorInfo.show(context, errno);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * 初始化分组信息
	 */
	private void initFollowPopup(View view){
		// The popup layout and its views are built again on each follow click and overwrite the
		// previous fields.
		popup_follow_layout = LayoutInflater.from(context).inflate(
				R.layout.popup_follow_layout, null);
		group_manage_btn = (Button) popup_follow_layout
				.findViewById(R.id.group_manage_btn);
		group_manage_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupManagerActivity.class);
				context.startActivity(intent);
			}
		});
		rg = (RadioGroup) popup_follow_layout.findViewById(R.id.rg);

		submitBtn = (Button) popup_follow_layout
				.findViewById(R.id.popup_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String selectGroupName = null;
				int selectId = rg.getCheckedRadioButtonId();
				// RadioGroup reports -1 when nothing is checked; the popup then closes and no
				// request is sent.
				if (selectId == -1) {
					popupWindow.dismiss();
				} else {
					View btn = rg.findViewById(selectId);
					// The group name comes from the checked radio button's tag, so each button in
					// the layout must carry a String tag.
					selectGroupName = (String) btn.getTag();
					popupWindow.dismiss();
					// LOADING is sent before the request thread starts, as in the unfollow path.
					handler.sendEmptyMessage(InviteDefault.LOADING);
					addFollow(selectGroupName);
				}

			}
		});
		// Half the screen in each direction; the true argument makes the popup focusable.
		popupWindow = new PopupWindow(popup_follow_layout, screenWidth / 2,
				screenHeight / 2, true);
		// 让触摸弹框以外的区域，弹框消失
		popupWindow.setOutsideTouchable(true);
		// 让返回键有效
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown below the clicked button, shifted right by half the screen width.
		popupWindow.showAsDropDown(view, screenWidth / 2, 0);
	}


	private class ViewCache {
		public ImageView friends_header;// 头像
		public TextView friends_nickname;// 昵称
		public Button btn_friend_invite;

		public ViewCache(View baseView) {
			if (friends_header == null) {
				friends_header = (ImageView) baseView
						.findViewById(R.id.friends_header);
			}
			if (friends_nickname == null) {
				friends_nickname = (TextView) baseView
						.findViewById(R.id.friends_nickname);
			}
			if (btn_friend_invite == null) {
				btn_friend_invite = (Button) baseView
						.findViewById(R.id.btn_friend_invite);
			}
		}
	}

}

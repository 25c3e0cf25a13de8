/*
 * Adapts followed people into rows showing avatar, nickname, uploaded video count and follow
 * group, and lets the user move a person to another group. At construction a background task
 * fetches the group list into groupListMap, and checkData(0) loads it into groups and the popup's
 * list. Tapping a row's group label shows that popup and records peoplePosition; picking a group
 * records groupPosition and starts ChangeGroupThread, which sends the change request, overwrites
 * groupListMap with the reply and signals handler, which calls checkData(1) to update the row. A
 * change therefore needs the group list loaded first, since the thread reads groups.
 */
package com.torriza.mobile.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.model.PeopleList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.DensityUtil;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.json.FollowService;
import com.torriza.mobile.utils.json.GroupService;
import com.torriza.mobile.widget.PeListView;

import java.util.List;
import java.util.Map;

public class ListViewAdapter_group_people extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<PeopleList> peoples;

	private PopupWindow pop_group;
	private View view_group;
	public ProgressDialog pd;

	/** 存放网络图片 */
	private AsyncHeaderLoader asyncHeaderLoader;
	/** ListView用于判断当前ImageView是否还存活 */
	private ListView listView;

	/**
	 * Holds the last server reply: first the group list response, then each group change response;
	 * checkData reads errno, result and token from it.
	 */
	private Map<String, Object> groupListMap;

	private PeListView group_list;
	/** 用于存放group_list的集合 */
	private List<String> groups;

	/** 当前选中的目标分组的位置 */
	private int groupPosition;
	/** 当前要改变人物的位置 */
	private int peoplePosition;

	// 初始化适配器
	public ListViewAdapter_group_people(Context context, List<PeopleList> poeples,
			ListView listView) {
		this.context = context;
		peoples = poeples;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		asyncHeaderLoader = AsyncHeaderLoader.getInstance();
		// Builds the popup and starts the group list request, so the popup's list stays empty
		// until that request succeeds.
		initPopupWindow();
	}

	@Override
	public int getCount() {
		return peoples.size();
	}

	@Override
	public Object getItem(int position) {
		return peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// Recycled rows keep their ViewCache in the tag, so the view lookups run only when a row
		// is first inflated.
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_people_listview, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}
		ImageView header = viewCache.header;
		TextView username = viewCache.username;
		TextView uploadVideoCount = viewCache.uploadVideoCount;
		TextView groupName = viewCache.groupName;
		LinearLayout groupName_layout = viewCache.groupName_layout;

		String url = peoples.get(position).portraitUrl;
		// Tagging the avatar with its URL lets the loader callback find the view later via
		// listView.findViewWithTag; once the row is recycled for another person the tag changes,
		// so a late image is not put on the wrong row.
		header.setTag(url);
		setImageFromNet(header, url);

		username.setText(peoples.get(position).nickName);
		uploadVideoCount.setText("视频  " + peoples.get(position).uploadVideoCount);
		String groupNameText = peoples.get(position).followGroupName;
		// A null or empty group name is shown as the ungrouped label.
		if (groupNameText == null || "".equals(groupNameText)) {
			groupName.setText("未分组");
		} else {
			groupName.setText(peoples.get(position).followGroupName);
		}

		// Listeners are reattached on every bind because a recycled row must capture its new
		// position.
		addListener(position, groupName_layout, groupName, header);

		return convertView;
	}

	/**
	 * 内部控件添加相应的监听器
	 * 
	 * @param position
	 * @param groupName_layout
	 * @param groupName
	 * @param header
	 */
	private void addListener(final int position, LinearLayout groupName_layout,
			final TextView groupName, ImageView header) {
		// 给组名加添监听器
		groupName_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is shared by all rows; peoplePosition is what tells the later group
				// change which person it applies to.
				if (!pop_group.isShowing()) {
					pop_group.showAsDropDown(groupName);
				}
				peoplePosition = position;
			}
		});

		// 给头像添加监听器
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = BaseLoginUtil.readUser(context);
				String account = peoples.get(position).followAccount;
				// If no one is logged in, user is null and the tap opens the other person's
				// profile.
				if (user != null && user.userAccount.equals(account)) {
					// 如果包含自己，则跳转到我的资料
					context.startActivity(new Intent(context, MyInfoActivity.class));
				} else {
					// 跳转到点击对象信息
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userAccount", account);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 从网络上获取图片
	 * 
	 * @param imageView
	 *            ：给哪个图片设置图片
	 * @param tag
	 *            ：图片的网络路径，也用于判断是哪个图片
	 */
	private void setImageFromNet(final ImageView imageView, final String tag) {
		// A non-null return is shown at once; on null the placeholder stays until the callback
		// delivers the image, and only if a view with that URL tag is still in the list.
		Drawable cacheImage = asyncHeaderLoader.loadDrawable(tag,
				new AsyncHeaderLoader.ImageCallback() {

					// 图片加载完成后回调
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		} else {
			imageView.setImageResource(R.drawable.group_manager_header);
		}
	}

	private class ViewCache {
		public ImageView header;
		public TextView username;
		public TextView uploadVideoCount;
		public TextView groupName;
		public LinearLayout groupName_layout;

		public ViewCache(View baseView) {
			if (header == null) {
				header = (ImageView) baseView.findViewById(R.id.follow_people_header);
			}
			if (username == null) {
				username = (TextView) baseView.findViewById(R.id.group_manager_username);
			}
			if (uploadVideoCount == null) {
				uploadVideoCount = (TextView) baseView.findViewById(R.id.upload_video_count);
			}
			if (groupName == null) {
				groupName = (TextView) baseView.findViewById(R.id.group_manager_groupname);
			}
			if (groupName_layout == null) {
				groupName_layout = (LinearLayout) baseView
						.findViewById(R.id.group_manager_layout_group);
			}
		}
	}

	/**
	 * 初始化pop_windows
	 */
	private void initPopupWindow() {
		// 默认用列表代替
		view_group = mInflater.inflate(R.layout.popup_group, null);
		// 添加弹出选择分组
		group_list = (PeListView) view_group.findViewById(R.id.gm_list_group);
		// 为分组添加监听器
		group_list.setOnItemClickListener(new GroupOnItemClick());
		pop_group = new PopupWindow(view_group, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_group.setHeight(DensityUtil.dip2px(context, 160));
		pop_group.setWidth(DensityUtil.dip2px(context, 120));
		pop_group.setOutsideTouchable(true);

		initAdapter();
	}

	/**
	 * 获取分组的view
	 * 
	 * @return
	 */
	public View getGroupView() {
		return view_group;
	}

	/**
	 * 判断pop是否显示
	 * 
	 * @return
	 */
	public boolean isPopShowing() {
		return pop_group.isShowing();
	}

	/**
	 * 隐藏Pop
	 */
	public void dismissPop() {
		pop_group.dismiss();
	}

	/**
	 * 更改关注的分组
	 */
	public void changeFollowGroup() {
		if (NetUtil.checkNet(context)) {
			// 启动线程
			new ChangeGroupThread().start();
			// The thread is started before pd exists, but handler runs on the thread that built
			// the adapter, so when that is the UI thread (where this click handler also runs) its
			// message is handled only after pd is shown.
			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.sending));
			pd.show();
		} else {
			// 提示网络错误
			Toast.makeText(context, R.string.err_network, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化组列表的适配器，从服务器获取相应的数据
	 */
	private void initAdapter() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean flag = false;
				User user = BaseLoginUtil.readUser(context);
				String token = BaseLoginUtil.readToken(context);
				try {
					groupListMap = FollowService.getFollowGroupList(user.userAccount, 50, 0, token);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, so checkData can set the popup's adapter
				// here.
				if (result) {
					// 从网络上获取数据成功
					checkData(0);
				}
				super.onPostExecute(result);
			}

		};
		task.execute();
	}

	/**
	 * 将userAccount数组转为json数组
	 * 
	 * @param userAccount
	 * @return
	 */
	private String toJsonString(String[] userAccount) {
		// Builds a JSON array with one FollowKey object per account, e.g. {"a","b"} becomes
		// [{"FollowKey":"a"},{"FollowKey":"b"}]; an empty array yields just "[".
		String json = "[";
		for (int i = 0; i < userAccount.length; i++) {
			if (i < userAccount.length - 1) {
				json += "{" + "\"FollowKey\":" + "\"" + userAccount[i] + "\"" + "}" + ",";
			} else {
				json += "{" + "\"FollowKey\":" + "\"" + userAccount[i] + "\"" + "}]";
			}
		}

		return json;
	}

	/**
	 * 检查数据是否可以成功刷新
	 * 
	 * @param type
	 *            刷新类型 0：获取分组列表刷新 1：修改关注分组
	 */
	protected void checkData(int type) {
		// Any nonzero errno shows the modify failure toast, also for the type 0 group list load.
		int ret = (Integer) groupListMap.get("errno");

		switch (ret) {
		case 0:
			if (type == 0) {
				// The popup's positions map directly onto this list, which is how groupPosition
				// indexes it.
				groups = (List<String>) groupListMap.get("result");
				ListViewAdapter_grouplist grouplist = new ListViewAdapter_grouplist(context, groups);
				group_list.setAdapter(grouplist);
			} else if (type == 1) {
				Toast.makeText(context, R.string.modify_success, Toast.LENGTH_LONG).show();
				// 申请刷新
				peoples.get(peoplePosition).followGroupName = groups.get(groupPosition);
				notifyDataSetChanged();
			}

			// 保存token
			String token = (String) groupListMap.get("token");
			// The reply may carry a renewed token; an absent or empty one leaves the stored token
			// as is.
			if (token != null && !"".equals(token)) {
				BaseLoginUtil.saveToken(context, token);
			}
			break;
		default:
			// 网络请求错误
			Toast.makeText(context, R.string.modify_fail, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param peoples
	 */
	public void addItems(List<PeopleList> peoples) {
		// Like clearAllItem and setPeoples, this changes the data without calling
		// notifyDataSetChanged, so callers must do that.
		this.peoples.addAll(peoples);
	}

	/**
	 * 清除数据
	 */
	public void clearAllItem() {
		this.peoples.clear();
	}

	/**
	 * 
	 * 用于设置PeopleList
	 * 
	 * @param peoples
	 */
	public void setPeoples(List<PeopleList> peoples) {
		// Replaces the list reference itself, so the caller's list is then shared with the
		// adapter.
		this.peoples = peoples;
	}

	/**
	 * 改变关注的分组
	 */
	private class ChangeGroupThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			User user = BaseLoginUtil.readUser(context);
			String token = BaseLoginUtil.readToken(context);
			// Reads the person and group chosen through the popup on the UI thread; a person with
			// no group name is sent with the fixed source group name below.
			PeopleList person = peoples.get(peoplePosition);
			String src;
			if (person.followGroupName == null || "".equals(person.followGroupName)) {
				src = "其他";
			} else {
				src = person.followGroupName;
			}
			String[] userAccount = { person.followAccount };
			String followNames = toJsonString(userAccount);

			try {
				// The reply replaces the group list response in groupListMap, and handler's
				// checkData(1) reads it.
				groupListMap = GroupService.changeFollowGroup(user.userAccount, "2", src, "3",
						groups.get(groupPosition), followNames, token);

				msg.what = 0;
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// The thread must not touch views, so the outcome goes to handler: what 0 for a reply,
			// -1 for an exception.
			handler.sendMessage(msg);
		}

	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pd.dismiss();
				checkData(1);
				break;
			case -1:
				pd.dismiss();
				Toast.makeText(context, R.string.modify_fail, Toast.LENGTH_LONG).show();
				break;

			}
		};
	};

	/**
	 * 用于设置组列表的事件监听器
	 */
	private class GroupOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The popup list's position is the index into groups that ChangeGroupThread and
			// checkData(1) use.
			pop_group.dismiss();
			groupPosition = position;
			changeFollowGroup();
		}

	}

}

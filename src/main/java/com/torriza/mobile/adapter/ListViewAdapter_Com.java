/*
 * Binds a list of CommentList records to comment rows in a ListView. getView inflates a row or
 * reuses one, then fills in the avatar, the nickname, the formatted time and the text. The text
 * goes through fileUtil.strToImage to become a SpannableString. Each row also gets an avatar click
 * handler that opens the signed-in user's own page or another user's page. The adapter keeps the
 * caller's list by reference, so addItems, clearAllItem and setComments change what the ListView
 * shows, but the caller must call notifyDataSetChanged; only the delete flow refreshes the list
 * itself.
 */
package com.torriza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.activity.user.UserInfoActivity;
import com.torriza.mobile.model.CommentList;
import com.torriza.mobile.model.User;
import com.torriza.mobile.model.VideoList;
import com.torriza.mobile.utils.AsyncHeaderLoader;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FaceFileUtil;
import com.torriza.mobile.utils.FormatUtil;
import com.torriza.mobile.utils.json.ModifyService;

import java.util.List;

/**
 * ListView数据适配器
 */

public class ListViewAdapter_Com extends BaseAdapter {
    private LayoutInflater mInflater;
    private AsyncHeaderLoader asyncHeaderLoader;
    /**
     * The async image callback searches this view by tag, so it must be the ListView this adapter
     * is attached to.
     */
    private ListView listView;
    /**
     * The adapter holds this by reference, so the caller's list and this adapter see the same
     * edits.
     */
    private List<CommentList> comments;
    private final Context context;
    private VideoList video;
    /**
     * 处理内容
     */
    private FaceFileUtil fileUtil;

    /**
     * 构造方法
     *
     * @param context  ListView所在的Context
     * @param comments 数据源
     */
    public ListViewAdapter_Com(final Context context,
                               final List<CommentList> comments, final ListView listView, VideoList video) {
        this.context = context;
        this.comments = comments;
        this.listView = listView;
        this.video = video;
        mInflater = LayoutInflater.from(context); // 由Context类得到视图管理对象
        asyncHeaderLoader = AsyncHeaderLoader.getInstance();
        fileUtil = FaceFileUtil.getInstance(context);
    }

    /**
     * The count follows whatever list is current, so it changes after setComments, clearAllItem or
     * addItems once the ListView asks again.
     */
    @Override
    public int getCount() { // 知道有多少条数据要显示
        return comments.size();
    }

    @Override
    public Object getItem(final int position) { // 知道数据的详细信息，即数据的内容
        return comments.get(position);
    }

    /**
     * The id is just the position, so ids shift when comments are inserted or removed before a
     * row.
     */
    @Override
    public long getItemId(final int position) { // 在ListView的区域，通过id来标识该数据
        return position;
    }

    /**
     * 被调用多少次，由有多少条数据要显示来决定
     *
     * @param position    每条item的下标
     * @param convertView ListView中每条item的布局
     * @param parent      每条item的直接父容器
     * @return 返回值即作为此方向在listView中item的表示
     */

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // A recycled convertView already carries its ViewCache as its tag, so findViewById runs
        // only once per inflated row. Every field below is rebound on each call because a reused
        // row still shows the previous comment.
        ViewCache viewCache = null;
        // 因为convertView在ListView中是面对用户的区域，为了实现重用及最小化内存占用，要做判断
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_listview, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        ImageView iv_header = viewCache.iv_header;
        TextView tv_username = viewCache.tv_username;
        TextView tv_time = viewCache.tv_time;
        TextView tv_content = viewCache.tv_content;
        ImageView iv_add = viewCache.iv_add;

        // 显示头像 网络获取
        String portraitUrl = this.comments.get(position).portraitUrl;
        // The tag must be set before loading. The async callback finds its target ImageView by
        // this URL, so a recycled row whose tag has since changed no longer matches and a late
        // download does not land in it.
        iv_header.setTag(portraitUrl);
        setImageFromNet(iv_header, portraitUrl);
        // 用户名
        String nickName = this.comments.get(position).nickName;
        // A nickname that is null, empty, or the literal "null" or "NULL" falls back to the
        // placeholder 未知.
        if (nickName == null || "".equals(nickName) || "null".equals(nickName)
                || "NULL".equals(nickName)) {
            nickName = "未知";
        }
        tv_username.setText(nickName);
        // 评论时间
        String dateTime = this.comments.get(position).commentTime;
        String date = FormatUtil.dateFormat(dateTime);
        String time = FormatUtil.timeFormat(dateTime);
        tv_time.setText(date + " " + time);
        // 评论内容
        String content = "";
        // 判断是否包含对某人回复
        if (isReview(comments.get(position).userAccountFirst)) {
            String nickNameFirst = comments.get(position).nickNameFirst;
            if (nickNameFirst == null || "".equals(nickNameFirst) || "null".equals(nickNameFirst)) {
                nickNameFirst = "未知";
            }
            content = "回复@" + nickNameFirst + " " + comments.get(position).commentContent;
        } else {
            content = comments.get(position).commentContent;
        }
        // The whole text, prefix included, is converted, so the prefix is run through strToImage
        // too.
        SpannableString ss = fileUtil.strToImage(content
                , context);
        tv_content.setText(ss);

        // 添加头像点击监听
        addListener(iv_header, iv_add, position);

        return convertView;
    }

    /**
     * 是否为回复
     *
     * @param strFirst
     */
    private boolean isReview(String strFirst) {
        // Only null and the empty string mean there is no reply target; any other value, even
        // "null", counts as a reply.
        boolean isReview = false;
        if (strFirst != null && !"".equals(strFirst)) {
            isReview = true;
        }
        return isReview;
    }

    /**
     * Holds one row's child views. The fields start null, so the constructor looks each one up
     * once from the inflated layout.
     */
    private class ViewCache {
        public ImageView iv_header;
        public TextView tv_username;
        public TextView tv_time;
        public TextView tv_content;
        public ImageView iv_add;

        public ViewCache(View baseView) {
            if (iv_header == null) {
                this.iv_header = (ImageView) baseView
                        .findViewById(R.id.item_review_heaer);
            }
            if (tv_username == null) {
                this.tv_username = (TextView) baseView
                        .findViewById(R.id.item_review_userName);
            }
            if (tv_time == null) {
                this.tv_time = (TextView) baseView
                        .findViewById(R.id.item_review_time);
            }
            if (tv_content == null) {
                this.tv_content = (TextView) baseView
                        .findViewById(R.id.item_review_content);
            }
            if (iv_add == null) {
                this.iv_add = (ImageView) baseView
                        .findViewById(R.id.item_review_add);
            }
        }
    }

    /**
     * 添加ImageView监听功能
     *
     * @param header     头像
     * @param add        加V图表
     * @param position
     */
    private void addListener(ImageView header, ImageView add, final int position) {
        // The click reads comments at the captured position when it fires, so the list must still
        // hold that index. A null stored user, or a different account, leads to UserInfoActivity.
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否为当前登陆用户
                User user = BaseLoginUtil.readUser(context);
                String userAccount = comments.get(position).userAccount;
                if (user != null && user.userAccount.equals(userAccount)) {
                    // 进入到个人中心
                    context.startActivity(new Intent(context, MyInfoActivity.class));
                } else {
                    // 进入到用户详情
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // UserInfoActivity receives the account under the key "userAccount".
                    intent.putExtra("userAccount", userAccount);
                    context.startActivity(intent);
                }
            }

        });
    }

    /**
     * 网络获取图片
     *
     * @param v        ImageView
     * @param imageUrl ImageUrl
     */
    private void setImageFromNet(final ImageView v, String imageUrl) {
        // 网络加载图片
        Drawable cachedImage = asyncHeaderLoader.loadDrawable(imageUrl,
                new AsyncHeaderLoader.ImageCallback() {
                    // This runs when a download finishes. It locates the row by URL tag rather
                    // than using the captured ImageView, because that view may since have been
                    // reused for another comment.
                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listView
                                .findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag
                                    .setImageDrawable(imageDrawable);
                        }
                    }
                });
        // A cache hit is shown at once. Otherwise the default avatar stays until the callback
        // replaces it.
        if (cachedImage != null) {
            v.setImageDrawable(cachedImage);
        } else {
            v.setImageResource(R.drawable.header_default);
        }
    }

    /**
     * 添加新获取的数据
     *
     * @param items
     */
    public void addItems(List<CommentList> items) {
        // This appends without notifying, so the caller must call notifyDataSetChanged for the new
        // rows to appear.
        comments.addAll(items);
    }

    /**
     * 删除评论
     */
    public void deleteItem(CommentList item, final String videoid, final String uploader) {
        // This asks for confirmation first. Only on OK is the list searched by num and a
        // background delete sent with the signed-in account, the token, videoid and uploader.
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.confirm_delete_comment)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The comment is matched by its num, the comment's id on the server, so
                        // only this comment starts a delete request.
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).num.equals(item.num)) {
                                // The matched object is captured so that onPostExecute can remove
                                // it by identity.
                                final CommentList pComment = comments.get(i);
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    protected void onPreExecute() {
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        boolean ret = false;
                                        try {
                                            // This runs off the main thread. Any exception,
                                            // including a NullPointerException if readUser returns
                                            // null, leaves ret false and is reported as a failed
                                            // delete.
                                            ret = ModifyService.deleteComment(pComment,
                                                    BaseLoginUtil.readUser(context).userAccount, uploader, BaseLoginUtil.readToken(context), videoid);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return ret;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        // The item is removed locally only after the server
                                        // confirms, so a failed request leaves the list as it was.
                                        // It is removed as itself, not by index, as the list may
                                        // have changed while the request ran.
                                        if (result) {
                                            Toast.makeText(context, context.getString(R.string.delete_success),
                                                    Toast.LENGTH_SHORT).show();
                                            comments.remove(pComment);
                                            ListViewAdapter_Com.this.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.delete_fail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        }).create().show();

    }


    /**
     * 清空数据
     */
    public void clearAllItem() {
        // This empties the shared list in place, so callers still holding the list see it empty
        // too, and nothing is notified.
        comments.clear();
    }

    /**
     * 设置添加的数据源
     *
     * @param items 数据源
     */
    public void setComments(List<CommentList> items) {
        // This swaps in a new list without notifying; later addItems and deletes then act on this
        // list.
        comments = items;
    }

    /**
     * 获取当前列表数据
     *
     * @return List<CommentList>
     */
    public List<CommentList> getComments() {
        // This returns the live list, so edits made through it change the adapter's data directly.
        return comments;
    }
}

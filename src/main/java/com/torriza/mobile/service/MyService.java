/*
 * Runs a background upload queue. Callers stage FileFolder items in a ready list.
 * insertUploadReadyList saves each one as a videolist row and queues the ones the current network
 * allows. doUploadTast hands the head of mUploadTaskList to one Uploader at a time. The Uploader
 * reports back through mUploadHandler, whose done and error cases update the row's location,
 * advance the queue through deleteCurrentlyTask and refresh one shared progress notification. A
 * connectivity receiver reloads unfinished rows when the queue is empty. Every path shares the
 * task list, the duplicate-key set, the counters and the static isUploadling flag.
 */
package com.torriza.mobile.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.user.MyInfoActivity;
import com.torriza.mobile.config.FileField;
import com.torriza.mobile.config.IConfig;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.dbmanager.SharePersistent;
import com.torriza.mobile.interfaces.file.Uploader;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.TaskInfo;
import com.torriza.mobile.utils.NetUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.jkutils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Bound service: clients get the instance through MyServiceBinder and call its public methods
 * directly, while upload results arrive on mUploadHandler, so queue state is touched from both the
 * callers' threads and the handler's looper.
 */
public class MyService extends Service {
    private static final String TAG = Log.makeTag(MyService.class);
    private Context mContext;
    private SharePersistent spInstance;
    /**
     * The notification currently posted under mUploadNotifiId; upload() replaces it per file,
     * H_UPLOAD_DONE replaces it with a finished one, and progress and error messages edit it in
     * place.
     */
    private Notification uploadNotification;
    /**
     * When true, showNotification posts nothing; killAllTast sets it and the next addTask clears
     * it.
     */
    private boolean unshownotification = false;
    private NotificationManager mNotificationManager = null;
    private TaskInfo mUploadCurrentTask = null;
    /**
     * Fixed id used for every upload notification, so each post replaces the previous one and
     * cancelNotification() removes it.
     */
    private int mUploadNotifiId = 1073741822;
    private Uploader mUploader = null;
    private DBHelper mDbHelper;
    /**
     * 1-based position of the file being uploaded, shown as "uploadingSize / allUploadTaskSize";
     * doUploadTast raises it when a file starts.
     */
    private int uploadingSize = 0;
    /**
     * Only incremented, in the H_UPLOAD_EXCEPTION case.
     */
    private int uploadFailureSize = 0;
    /**
     * Number of upload tasks queued since the queue was last reset; addTask raises it and a failed
     * upload lowers it.
     */
    private int allUploadTaskSize = 0;
    /**
     * Local file paths (storage folder + "/" + name) already queued; addTask uses it to reject
     * duplicates, and it is emptied only by initUploadData.
     */
    public Set<String> mHistoryTaskSet = new HashSet<String>();
    /**
     * Pending uploads in order; the file being uploaded stays at index 0 until deleteCurrentlyTask
     * removes it.
     */
    public ArrayList<TaskInfo> mUploadTaskList = new ArrayList<TaskInfo>();
    /**
     * Static, so the flag is shared by every instance of the service; it is true from the moment
     * doUploadTast starts a file until the done or error path clears it.
     */
    private static Boolean isUploadling = false;
    /**
     * Files staged by callers before insertUploadReadyList saves and queues them.
     */
    private ArrayList<FileFolder> mUploadReadyList = new ArrayList<FileFolder>();
    /**
     * Time of the last login attempt in milliseconds, used by loginAgainOpenfire to throttle
     * logins.
     */
    private long lastLoginTime;

    /**
     * Local binder: clients cast the IBinder from onBind and call getService to use this instance
     * in the same process.
     */
    public class MyServiceBinder extends Binder {
        public MyService getService() {
            Log.i(TAG, "getService()  can use the MyService Object");
            return MyService.this;
        }
    }

    private MyServiceBinder serviceBinder = new MyServiceBinder();

    /**
     * 监听手机的网络改变
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to connectivity changes: with an active connection it queues a reload when
            // Wi-Fi is connected, or when only mobile data is connected and upload_nettype is not
            // 2; with no connection it only shows a toast.
            ConnectivityManager connManager = (ConnectivityManager) MyService.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                NetworkInfo netinfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // H_ADD_UPLOAD_LIST runs on the main looper. It reloads unfinished rows only when
                // the queue is empty, then asks for a fresh server login.
                NetworkInfo.State state = netinfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    mUploadHandler.sendEmptyMessage(IConfig.H_ADD_UPLOAD_LIST);
                }

                // Mobile data is checked only once Wi-Fi reports DISCONNECTED, and a stored
                // upload_nettype of 2 keeps a mobile-only connection from starting uploads.
                if (NetworkInfo.State.DISCONNECTED == state) {
                    netinfo = connManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    state = netinfo.getState();
                    if (NetworkInfo.State.CONNECTED == state
                            && (Integer) getSession("upload_nettype", SharePersistent.TYPE_INT) != 2) {
                        mUploadHandler.sendEmptyMessage(IConfig.H_ADD_UPLOAD_LIST);
                    }
                }
            } else {
                toast("您的网络连接已中断");
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept so toasts, preferences, the Uploader and PendingIntents
        // use a context that outlives the service.
        mContext = this.getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.i(TAG, "onCreate   " + System.currentTimeMillis());
        // 传输队列
        initUploadData();
        // 初始化数据库连接
        initDBHelper();
        // init sharedpreferences
        initSharedPreferences();
        // clear the upload notification
        cancelNotification();

        // Registered last so any broadcast it receives finds the queue, database helper and
        // notification manager already set up; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving the receiver registered after destroy
        // would leak it.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    @Override
    public MyServiceBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding removes the upload notification whether or not uploads remain; a non-empty
        // queue returns false directly, an empty one returns the base class result.
        cancelNotification();
        if (mUploadTaskList.size() > 0) {
            return false;
        }
        return super.onUnbind(intent);
    }

    /**
     * 结束所有上传任务，清空队列
     */
    public void killAllTast() {
        // Resets the queue, duplicate set, counters and running flag first, so later callbacks see
        // an empty queue and doUploadTast does not continue.
        initUploadData();
        unshownotification = true;
        // The Uploader is paused and released only while it reports an upload in progress; an idle
        // one is kept.
        if (mUploader != null && mUploader.isUploading()) {
            mUploader.pause();
            mUploader = null;
        }
        cancelNotification();
    }

    /**
     * 将未完成队列加入传输队列
     */
    private void insertUploadTask() {
        Log.d(TAG, "UserInfo.username: " + UserInfo.username);
        // Runs only once a user name is known, because rows are selected by userkey.
        if (UserInfo.username != null) {
            initDBHelper();
            // Loads this user's rows whose location is not 0 and rebuilds a task for each. Each
            // row's remark holds the storage folder written by insertUploadReadyList, so remark +
            // "/" + name gives the same key addTask used first, and files still queued are not
            // added twice.
            ArrayList<FileFolder> uploadReadyList = mDbHelper
                    .query("videolist",
                            "userkey = ? and location != 0",
                            new String[]{UserInfo.username});
            Log.d(TAG, "  MediaRecordActivity  >>>  DB中未完成上传量为： " + uploadReadyList.size());
            for (int i = 0; i < uploadReadyList.size(); i++) {
                FileFolder ff = uploadReadyList.get(i);
                // The in-memory status is set to UPLOADING_EXCEPTION and storePath is restored
                // from remark before the task is built.
                ff.setLocation(FileField.UPLOADING_EXCEPTION);
                ff.setStorePath(ff.getRemark());
                String path = ff.getRemark() + "/" + ff.getName();
                TaskInfo ti = new TaskInfo(IConfig.H_UPLOAD, "/", path,
                        ff.getName(), (int) ff.getSize(), null, null, ff);
                addTask(ti);
                Log.d(TAG, "队列计数 " + (i + 1));
            }
            // Starts the first reloaded task; with no rows found, doUploadTast just resets the
            // queue state.
            doUploadTast();
        }
    }

    private void initUploadData() {
        // Also clears the duplicate-key set, so a file that was queued before can be added again
        // after a reset.
        mUploadTaskList.clear();
        mHistoryTaskSet.clear();
        allUploadTaskSize = 0;
        uploadingSize = 0;
        isUploadling = false;
    }

    protected void initSharedPreferences() {
        // Drops the cached preferences and the instance, so the next setSession or getSession
        // fetches a new one lazily.
        SharePersistent.clearSP();
        spInstance = null;
    }

    private void setSession(String key, Object value) {
        // A null value is saved as an empty string.
        if (value == null) {
            value = "";
        }
        // Lazily fetches the shared preferences instance named by the app's string resource; all
        // three session helpers share this pattern.
        if (spInstance == null) {
            spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
        }
        spInstance.savePreference(mContext, key, value);
    }

    private String getSession(String key) {
        if (spInstance == null) {
            spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
        }

        // TYPE_STRING is passed to getPerference here, and the result is used as its string form.
        return spInstance.getPerference(key, SharePersistent.TYPE_STRING).toString();
    }

    /**
     * Typed read, used with TYPE_INT for upload_nettype, where the caller casts the result to
     * Integer.
     */
    private Object getSession(String key, int type) {
        if (spInstance == null) {
            spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
        }

        return spInstance.getPerference(key, type);
    }

    private void cancelNotification() {
        cancelNotification(mUploadNotifiId);
    }

    private void cancelNotification(int notifiId) {
        // Removes the notification with this id from the status bar, whether or not it is showing.
        mNotificationManager.cancel(notifiId);
    }

    private void toast(String msg) {
        // Uses the application context and a long duration; the same text is also logged.
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        Log.i(TAG, msg);
    }

    /**
     * 加入传输队列，已在队列中的文件不重复加入
     *
     * @param ti
     * @return 是否加入
     */
    public synchronized boolean addTask(TaskInfo ti) {
        // Adding a task re-enables notifications that killAllTast switched off.
        unshownotification = false;
        boolean added = false;
        // A duplicate is detected by comparing the set size before and after adding the local file
        // key: if the size is unchanged, the file is already known and nothing is queued.
        int sizeBefore = mHistoryTaskSet.size();
        Log.d(TAG, "service addTask: " + ti.getLocalfile());
        mHistoryTaskSet.add(ti.getLocalfile());
        if (sizeBefore != mHistoryTaskSet.size()) {
            // A new key from a non-upload task is recorded and reported as added but not placed in
            // the upload queue.
            if (ti.isUpload()) {
                Log.d(TAG, "service addTask (count: " + sizeBefore + "): " + ti.getLocalfile());
                allUploadTaskSize++;
                mUploadTaskList.add(ti);
            }
            added = true;
        }
        return added;
    }

    public void doUploadTast() {
        // An empty queue means everything has finished or been removed, so counters and the
        // duplicate set are reset for the next batch.
        if (mUploadTaskList == null || mUploadTaskList.size() == 0) {
            initUploadData();
            return;
        }
        // Starts only when no Uploader is active and the static flag is clear, so calling this
        // while a file is uploading does nothing. With three files queued, the first start sets
        // uploadingSize to 1 and the notification reads "1 / 3".
        if ((mUploader == null || !mUploader.isUploading()) && !isUploadling) {
            uploadingSize++;
            isUploadling = true;
            mUploadCurrentTask = mUploadTaskList.get(0);
            upload();
        }
    }

    private void upload() {
        // With no handling intent, tapping the notification targets this service's class;
        // otherwise the stored action string becomes the Intent.
        if (mUploadCurrentTask.getHandlingIntent() == null
                || mUploadCurrentTask.getHandlingIntent().equals("")) {
            uploadNotification = serviceNotification(
                    android.R.drawable.stat_sys_upload,
                    mUploadCurrentTask.getFilename() + "      " + uploadingSize + " / "
                            + allUploadTaskSize, new Intent(this, MyService.class),
                    Notification.FLAG_ONGOING_EVENT, mUploadCurrentTask.getMax(), 0, true);
        } else {
            uploadNotification = serviceNotification(
                    android.R.drawable.stat_sys_upload,
                    mUploadCurrentTask.getFilename() + "      " + uploadingSize + " / "
                            + allUploadTaskSize,
                    new Intent(mUploadCurrentTask.getHandlingIntent()),
                    Notification.FLAG_ONGOING_EVENT, mUploadCurrentTask.getMax(), 0, true);
        }
        // Posted before the Uploader is built, so the notification appears even while the upload
        // is still being set up.
        showNotification(mUploadNotifiId);

        // The Uploader receives mUploadHandler and the notification, which is how progress,
        // completion and errors come back to handleMessage.
        mUploader = new Uploader(mUploadCurrentTask.getUrl(),
                mUploadCurrentTask.getLocalfile(), mUploadCurrentTask.getFileFolder(),
                mContext, mUploadHandler, uploadNotification);

        // Saves the start time of the most recent upload in milliseconds.
        setSession("last_uploadtime", new Date().getTime());
        if (!mUploader.isUploading()) {
            mUploader.startUpload();
        }
    }

    /**
     * 处理完成的队列，删除、重置无用数据，刷新下载通知,重新开始队列中的下载
     *
     * @param taskInfo
     */
    public void deleteCurrentlyTask(TaskInfo taskInfo) {
        try {
            if (taskInfo.isUpload()) {
                // Removes index 0 without checking which task was passed in; this relies on the
                // current task being the head of the list, as doUploadTast set it.
                mUploadTaskList.remove(0);// 移除第一个文件
                // When the file just finished was the last one counted, for example 5 / 5, the
                // upload notification is cancelled.
                if (mUploadCurrentTask != null && uploadingSize == allUploadTaskSize) {
                    // if 最后一个文件下载完成则关闭 notifi
                    cancelNotification(mUploadNotifiId);
                }
                // The flag is cleared before doUploadTast so it can start the next queued file.
                isUploadling = false;
                doUploadTast();// 开启下一个下载
            }
        } catch (Exception e) {
            e.getStackTrace();
            if (taskInfo != null) {
                Log.d(TAG, "deleteCurrentlyTask is failure! taskType: " + taskInfo.getHandleType());
            }
        }
    }

    /**
     * 更新数据库
     */
    protected void updateFileFolder(int type, TaskInfo taskInfo) {
        try {
            initDBHelper();
            FileFolder fileFolder = taskInfo.getFileFolder();
            // Sets the row found by the folder's remote path and the task's file name to the given
            // location value; any exception, such as a task with no FileFolder, is caught and the
            // update is skipped.
            mDbHelper.update(type, fileFolder.getRemotefullpath(),taskInfo.getFilename());
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * show current Notification
     */
    public void showNotification(int notifiId) {
        // Only the upload id is posted, and nothing is shown after killAllTast until addTask runs
        // again.
        if (!unshownotification && (notifiId == mUploadNotifiId)) {
            mNotificationManager.notify(notifiId, uploadNotification);
        }
    }

    /**
     * 初始化数据库连接
     */
    private void initDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(mContext);
        }
    }

    /**
     * 数据存储
     *
     * @param table
     * @param contentValues
     * @return
     */
    private long insert(String table, ContentValues contentValues) {
        // Creates the helper lazily if needed, then returns whatever DBHelper.insert returns,
        // which is logged by the caller.
        if (mDbHelper == null) {
            initDBHelper();
        }
        Log.i(TAG, "insert into " + table);
        return mDbHelper.insert(table, contentValues);
    }

    /**
     * 展示通知栏信息
     *
     * @param icon
     * @param message
     * @param intentActivity
     * @param showType       通知的 flags
     * @param progressMax
     * @param progressSize
     * @param progressFlag   进度条是否为不确定模式
     */
    @SuppressWarnings("deprecation")
    private Notification serviceNotification(int icon, String message,
                                            Intent intentActivity, int showType, int progressMax,
                                            int progressSize, boolean progressFlag) {
        // Every icon goes through the single default branch. It builds the notification with the
        // legacy constructor and a custom RemoteViews layout, with the progress bar, icon, message
        // and a "done / total" size text.
        switch (icon) {
            default:
                Notification notification = new Notification(icon, message,
                        System.currentTimeMillis());
                notification.flags = showType;
                notification.contentView = new RemoteViews(getPackageName(),
                        R.layout.notification_process);
                notification.contentView.setProgressBar(R.id.progress_bar,
                        progressMax, progressSize, progressFlag);
                notification.contentView.setImageViewResource(R.id.process_img, icon);
                notification.contentView.setTextViewText(R.id.progress_text_msg,
                        message);
                notification.contentView.setTextViewText(
                        R.id.progress_text,
                        (Tools.getSizeAndUnitByLong(progressSize)
                                + " / " + Tools
                                .getSizeAndUnitByLong(progressMax)));

                // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here
                // reuses one PendingIntent slot per matching Intent, with the newest extras
                // replacing older ones.
                notification.contentIntent = PendingIntent
                        .getActivity(mContext, 0, intentActivity,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                return notification;
        }
    }

    /**
     * 暂停文件上传
     *
     * @param fileFolder
     */
    public synchronized void pauseUploadTask(FileFolder fileFolder) {
        // The same key as addTask's: remark + "/" + name.
        String localfile = fileFolder.getRemark() + "/" + fileFolder.getName();
        // When a file is uploading, the paused file's key is removed from the duplicate set so it
        // can be queued again later. A match with the current task is checked by remote path and
        // name; if it matches, the Uploader is paused, the row is marked paused, and the queue
        // advances to the next file.
        if (mUploadCurrentTask != null) {
            FileFolder currFF = mUploadCurrentTask.getFileFolder();
            mHistoryTaskSet.remove(localfile);
            if (currFF.getRemotefullpath().equals(fileFolder.getRemotefullpath()) && currFF.getName().equals(fileFolder.getName())) {
                if (mUploader != null) {
                    mUploader.pause();
                }
                updateFileFolder(FileField.UPLOADING_PAUSE, mUploadCurrentTask);
                deleteCurrentlyTask(mUploadCurrentTask);
                return;
            }
        }
        // Otherwise the file is searched for among the waiting tasks by local path; break stops
        // the loop right after removal, so the iterator is not used on the changed list.
        synchronized (mUploadTaskList) {
            for (TaskInfo taskInfo : mUploadTaskList) {
                if (taskInfo.getLocalfile().equals(localfile)) {
                    updateFileFolder(FileField.UPLOADING_PAUSE, taskInfo);
                    mUploadTaskList.remove(taskInfo);
                    break;
                }
            }
        }
    }

    /**
     * 重新上传
     */
    public synchronized void restartUploadTask(FileFolder fileFolder) {
        // Builds the task from the folder's stored remote path and local key; if the key is still
        // in the duplicate set, addTask returns false and the queue is not changed, but the row is
        // still set to ready.
        TaskInfo taskInfo = new TaskInfo(IConfig.H_UPLOAD, fileFolder.getRemotefullpath(), fileFolder.getRemark() + "/" + fileFolder.getName(),
                fileFolder.getName(), (int) fileFolder.getSize(), null, null, fileFolder);
        Log.d(TAG, " redownloading filename: " + fileFolder.getName() + " >>  " + addTask(taskInfo));
        // 执行开始上传操作
        updateFileFolder(FileField.UPLOADING_READY, taskInfo);
        // Starts the upload only if nothing is running; otherwise the task waits in the queue.
        doUploadTast();
    }

    public boolean isUploading() {
        // Reports the static flag, not the Uploader's own state.
        return isUploadling;
    }


    /**
     * 将准备好的列表存入数据库，按网络状态决定立即上传或等待上传
     */

    public void insertUploadReadyList(String username, String remotePath) {
        // The network rule is read once per batch: upload_nettype, whether any network is up, and
        // whether it is Wi-Fi.
        int type = (Integer) getSession("upload_nettype", SharePersistent.TYPE_INT);
        boolean netconnected = NetUtil.checkNetworkStatus(this);
        boolean iswifi = NetUtil.isWifi(this);
        boolean uploading = false;
        if (mUploadReadyList.size() > 0) {
            // Remembers the remote folder of the last batch; an empty ready list changes nothing.
            setSession("last_uploadfolder", remotePath);
            for (FileFolder fileFolder : mUploadReadyList) {
                // 不管需不需要传输都保存进数据库
                ContentValues contentValues = new ContentValues();
                contentValues.put("time", fileFolder.getTimeModified());
                contentValues.put("dir", fileFolder.isDir());
                contentValues.put("name", fileFolder.getName());
                contentValues.put("share", fileFolder.getShare());
                contentValues.put("version", fileFolder.getVersion());
                contentValues.put("size", fileFolder.getSize());
                contentValues.put("userkey", username);
                contentValues.put("remotefullpath", remotePath);
                // 获取上传类型
                int location;
                // Location rule: offline gives FILE_LOCAL; online with type 2 gives
                // UPLOADING_READY only on Wi-Fi; online with any other type gives UPLOADING_READY.
                // For example, type 2 on mobile data saves the row as FILE_LOCAL and does not
                // queue it.
                if (netconnected) {
                    location = type == 2 ? (iswifi ? FileField.UPLOADING_READY : FileField.FILE_LOCAL)
                            : FileField.UPLOADING_READY;
                } else {
                    location = FileField.FILE_LOCAL;
                }
                contentValues.put("location", location);
                try {
                    // If the MD5 cannot be computed, the md5 column is left out of the row and the
                    // insert still goes ahead.
                    contentValues.put("md5",
                            fileFolder.getFileMD5());
                } catch (Exception e) {
                }
                // The remark column stores the local folder; insertUploadTask reads it back to
                // rebuild the file path after a restart.
                contentValues.put("remark", fileFolder.getStorePath());
                contentValues.put("videotime", fileFolder.getVideotime());
                contentValues.put("orientation", fileFolder.getOrientation());
                contentValues.put("latitude", fileFolder.getLatitude());
                contentValues.put("longitude", fileFolder.getLongitude());
                contentValues.put("addr", fileFolder.getAddr());
                contentValues.put("descr", fileFolder.getDescr());
                contentValues.put("summ_1", fileFolder.getResolution());
                Log.d(TAG,
                        "insert DB  " + remotePath + fileFolder.getName() + "   >> " + insert("videolist", contentValues));

                // Setting the remote path on the FileFolder lets updateFileFolder later match this
                // row by remotefullpath and name.
                fileFolder.setRemotefullpath(remotePath);
                String path = fileFolder.getStorePath() + "/" + fileFolder.getName();
                TaskInfo taskInfo = new TaskInfo(IConfig.H_UPLOAD,
                        remotePath, path, fileFolder.getName(),
                        (int) fileFolder.getSize(), null, null, fileFolder);
                // Only rows saved as ready are queued; a duplicate local path is still saved to
                // the database but skipped by addTask.
                if(contentValues.getAsInteger("location") == FileField.UPLOADING_READY) {
                    uploading = true;
                    addTask(taskInfo);
                }
            }
            // The count is shown before the list is cleared; clearing also empties any list passed
            // in through setUploadReadyList, because that is the same object.
            toast("添加了 " + mUploadReadyList.size() + " 条到后台队列");
            mUploadReadyList.clear();
            // If no file in the batch was ready, no upload starts and the rows wait in the
            // database for a later reload.
            if(uploading) {
                doUploadTast();
            } else {
                toast("待上传");
            }
        }
    }

    /**
     * 清空上传队列，并删除数据库中该用户未完成的上传记录
     *
     * @param username
     */
    public void cancle_uploadlist(String username) {
        // Holding the task list lock keeps pauseUploadTask's loop from running while the queue is
        // reset.
        synchronized (mUploadTaskList) {
            initUploadData();
            if (mUploader != null) {
                mUploader.pause();
            }
            mUploader = null;
            isUploadling = false;
            initDBHelper();
            // Deletes only this user's rows whose location is 21 or 24.
            mDbHelper.delete("videolist", "userkey = ? and location in ( 21,24)", new String[]{username});
        }
    }

    /**
     * 文件传输后台handler
     */
    private Handler mUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new Message is built for forwarding, because the incoming one belongs to this
            // dispatch and cannot be sent again.
            Message message = Message.obtain();
            Bundle data = new Bundle();
            // Progress and error messages change the current notification object in place; a
            // message of H_UPLOAD_DONE replaces it with a finished one.
            Notification notification = uploadNotification;
            Bundle bundle = msg.getData();
            int fileSize = 0;
            try {
                // A missing or non-numeric "filesize" leaves fileSize at 0.
                fileSize = Integer.valueOf(bundle.getString("filesize"));
            } catch (NumberFormatException e) {
            }
            switch (msg.what) {
                case IConfig.H_ADD_UPLOAD_LIST:
                    // Reloads unfinished rows only when nothing is queued; the login attempt runs
                    // either way, and return skips the forwarding and notification steps below.
                    if (mUploadTaskList == null || mUploadTaskList.isEmpty()) {
                        insertUploadTask();
                    }
                    loginAgainOpenfire();
                    return;

                case IConfig.H_UPLOAD_DONE:
                    message.arg1 = msg.arg1;
                    String msgStr = "上传完成 ";
                    msgStr += uploadingSize + " / " + allUploadTaskSize;
                    // The finished notification uses fileSize as the bar's maximum and arg1 as its
                    // position, with auto-cancel so tapping dismisses it.
                    uploadNotification = serviceNotification(android.R.drawable.stat_sys_upload_done, msgStr, new Intent(MyService.this, MyService.class),
                            Notification.FLAG_AUTO_CANCEL, fileSize, message.arg1, false);
                    Log.d(TAG, " uploading done: " + mUploadCurrentTask.getFilename() + " ==> " + msgStr
                            + "   >> " + mUploadCurrentTask.getMax() + "  <>  " + message.arg1);

                    // Marks the row with FILE_EMACLE and stores the batch size as last_uploadcount
                    // before the queue moves on.
                    updateFileFolder(FileField.FILE_EMACLE, mUploadCurrentTask);
                    setSession("last_uploadcount", allUploadTaskSize);
                    toast(bundle.getString("filename") + " 上传成功");
                    // Moves on to the next file; if one starts, uploadNotification is replaced
                    // again, and showNotification below posts that one instead.
                    deleteCurrentlyTask(mUploadCurrentTask);
                    break;

                case IConfig.H_UPLOADING:
                    message.arg1 = msg.arg1;
                    // Updates the current file's notification in place; it is reposted by
                    // showNotification at the end of this method.
                    notification.contentView.setProgressBar(R.id.progress_bar, fileSize,
                            msg.arg1, false);
                    notification.contentView.setTextViewText(R.id.progress_text_msg,
                            mUploadCurrentTask.getFilename() + "      " + uploadingSize + " / " + allUploadTaskSize);
                    String progress = "";
                    try {
                        // Above 100 it divides by fileSize/100 first so arg1*100 cannot overflow
                        // int, e.g. 5000 of 20000 gives 5000/200 = 25; a zero size throws and
                        // leaves the text empty.
                        progress += (fileSize > 100 ? msg.arg1 / (fileSize / 100) : (msg.arg1 * 100 / fileSize));
                        progress += " %  ";
                        progress += Tools.getSizeAndUnitByLong(msg.arg1)
                                + " / "
                                + Tools.getSizeAndUnitByLong(fileSize);
                    } catch (Exception e) {
                    }
                    notification.contentView.setTextViewText(R.id.progress_text, progress);
                    // 打开Notification的ONGOING_EVENT标志
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;

                    Log.i(TAG, " uploading: " + mUploadCurrentTask.getFilename() + " ==> " + progress);
                    break;

                case IConfig.H_UPLOAD_EXCEPTION:
                    // Turns the current notification into an auto-cancelling error notice with a
                    // warning icon and red text, opening this service's class when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.icon = android.R.drawable.stat_notify_error;
                    notification.contentView.setImageViewResource(R.id.process_img,
                            android.R.drawable.stat_sys_warning);
                    notification.contentView.setTextViewText(R.id.progress_text_msg,
                            getString(R.string.uploading_error));
                    notification.contentView.setTextColor(R.id.progress_text, Color.RED);
                    notification.contentIntent = PendingIntent
                            .getActivity(getApplicationContext(),
                                    0, new Intent(MyService.this, MyService.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    updateFileFolder(FileField.UPLOADING_EXCEPTION, mUploadCurrentTask);
                    isUploadling = false;
                    // Both counters are lowered so the failed file is no longer counted; for
                    // example at 2 / 5 a failure gives 1 / 4, and the next start shows 2 / 4. They
                    // are clamped at zero.
                    uploadingSize--;
                    allUploadTaskSize--;
                    if (allUploadTaskSize < 0) {
                        allUploadTaskSize = 0;
                    }
                    if (uploadingSize < 0) {
                        uploadingSize = 0;
                    }
                    uploadFailureSize += 1;

                    toast(bundle.getString("filename") + " 上传失败");
                    // A failed file leaves the queue the same way as a finished one, and the next
                    // file starts.
                    deleteCurrentlyTask(mUploadCurrentTask);
                    break;

                default:
                    break;
            }
            Log.i(
                    TAG,
                    msg.what + " ==> uploadHandler : "
                            + bundle.getString("remote") + " "
                            + bundle.getString("filename") + " "
                            + bundle.getString("filesize"));
            // 传输通知
            Activity activity = ActivityManagerUtils.getMyInfoActivity();
            // Progress and results are copied to MyInfoActivity only while it is the tracked
            // instance; otherwise the forward is skipped.
            if (activity != null && activity instanceof MyInfoActivity) {
                message.what = msg.what;
                data.putString("remote", bundle.getString("remote"));
                data.putString("filename", bundle.getString("filename"));
                data.putString("filesize", bundle.getString("filesize"));
                message.setData(data);
                ((MyInfoActivity) activity).handler_upload.sendMessage(message);
            }

            // Always posts uploadNotification at the end, unless notifications are switched off.
            showNotification(mUploadNotifiId);
        }
    };

    public void setUploadReadyList(ArrayList<FileFolder> uploadReadyList) {
        // Keeps the caller's list itself rather than a copy, so later changes on either side
        // affect both.
        this.mUploadReadyList = uploadReadyList;
    }

    public void putUploadReadyFF(FileFolder fileFolder) {
        this.mUploadReadyList.add(fileFolder);
    }

    public void putUploadReadyList(ArrayList<FileFolder> uploadReadyList) {
        this.mUploadReadyList.addAll(uploadReadyList);
    }

    public ArrayList<FileFolder> getUploadReadyList() {
        // Returns the live list, not a copy.
        return mUploadReadyList;
    }

    public void clearUploadReadyList() {
        this.mUploadReadyList.clear();
    }

    /**
     * 登录服务器
     */
    private void loginAgainOpenfire() {
        Log.i("i", "============loginAgainOpenfire===================");
        // 每5秒最多登录一次
        long time = System.currentTimeMillis();
        // lastLoginTime starts at 0, so the first call always logs in; after that, logins are at
        // least 5000 ms apart.
        if (time - lastLoginTime >= 5000) {
            lastLoginTime = time;
            // The login is handed to HomeActivity and skipped when none is registered, but the
            // timestamp is already updated, so the next attempt still waits 5 seconds.
            HomeActivity activity = ActivityManagerUtils.getHomeActivity();
            if (activity != null) {
                Log.i("i", "============loginAgainOpenfire login start ===================");
                activity.LoginOpenfire();
            }
        }

    }
}

/*
 * Serves as the shared base for screens. It bundles key-value session access through
 * SharePersistent, database inserts through DBHelper, toasts routed onto the UI thread by a
 * Handler, and binding to MyService. SleepTask runs the overridable downloadData off the UI
 * thread, then calls notifyTask or notifyTaskError back on it, depending on whether JkException
 * was thrown. Several helpers work on ActivityManagerUtils.getCurrent() rather than on this
 * instance. The context field is never assigned in this class, so a subclass must set it before it
 * calls jumpIntent, exit or bindMyService.
 */
package com.torriza.mobile.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.dbmanager.DBHelper;
import com.torriza.mobile.dbmanager.SharePersistent;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.User;
import com.torriza.mobile.service.MyService;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.jkutils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@SuppressLint("HandlerLeak")
public abstract class BasejkActivity extends Activity{

	public static final String TAG = Log.makeTag(BasejkActivity.class);
	// Delegates to the platform's default hostname check.
	static final HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	/**
	 * Dismissed and cleared by dismissProgressDialog, which runs at the start of every handler
	 * message.
	 */
	ProgressDialog progressDialog; 
	/**
	 * While true, dispatchKeyEvent consumes the Back key so that the screen cannot be left.
	 */
	protected boolean loading = false;
	protected boolean showChecked = false;
	public SharedPreferences sharedPreferences;
	protected SleepTask sleepTask;
	protected Context context;
	protected String dbName = "databasefilename.dat";
	protected DBHelper mDbHelper;
	protected NotificationManager manager = null;
	protected MyService myService;
	protected Intent serviceIntent;
	/**
	 * Fetched lazily by each session method and reset to null in initSharedPreferences.
	 */
	private SharePersistent spInstance;
	public boolean isFirstLoading = true;
	/**
	 * Used as the intent action in queryService and compared against running service class names
	 * in queryServiceState.
	 */
	private static final String SERVICE_ACTION = "com.jk.app.service.MyService";

	/**
	 * An AsyncTask instance runs only once, so a live task is cancelled and the recursive call
	 * builds a new one, which the outer call returns through the field. A task already marked
	 * cancelled is returned unchanged.
	 */
	protected SleepTask getSleepTaskInstance(){
		if(sleepTask==null){
			sleepTask = new SleepTask();
		}else if(!sleepTask.isCancelled()){
			sleepTask.cancel(true);
			sleepTask = null;
			getSleepTaskInstance();
		}
		return sleepTask;
	}
	
	/**
	 * Returns 10001 when downloadData completes and 10002 when it throws JkException.
	 * onPostExecute runs on the UI thread and picks the matching hook.
	 */
	public class SleepTask extends AsyncTask<String, Void, Integer> {

        public String[] params;
        
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... datas) {
			int state = 10001;
			// With null input, downloadData is skipped, but the result stays 10001, so notifyTask
			// still runs and receives null params.
			if(null!=datas){
				try {
					this.params = datas;
					downloadData(datas);
				} catch (JkException e) {
					// Only JkException maps to the error code. Any other exception leaves
					// doInBackground uncaught.
					state = 10002;
				}
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 10001:
				notifyTask(this.params);
				break;
			case 10002:
				notifyTaskError(this.params);
				break;
			}
		}

	}
	
	protected void dismissProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			// Nulling the field makes a repeated call do nothing instead of dismissing twice.
			progressDialog = null;
		}
	}

	protected void keepScreenOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages sent from background code are handled there. Codes -2 and 1001 toast the bundle's
	 * MSG string, and then every message, including those, is passed on to handlerDoSomething.
	 */
	protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            super.handleMessage(msg);
            Bundle b = msg.getData();
            switch (msg.what) {
                case -2:
                    toast(b.getString("MSG"));
                    break;
                case 1001:
                    toast(b.getString("MSG"));
                    break;
            }
            handlerDoSomething(msg);
        }
	};
	
	protected void handlerDoSomething(Message msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Drops the SharePersistent singleton on every activity creation, so the next session call
        // fetches a fresh instance.
        initSharedPreferences();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the first Back key-down, with repeat count 0, is acted on. Repeats and key-up fall
		// straight through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0){
				if (loading) {
					return true;
				}else{
					// After finish, the event is still passed to super below.
					finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window's own token, so it works also when no view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Only 200 and 206 count as connected, and 403 and every other code give false.
	 * getResponseCode may open the connection and throws IOException if it fails.
	 */
	protected boolean getConnectionState(HttpURLConnection con)
	throws IOException {
		boolean connected;
		switch (con.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:
			connected = true;
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			connected = false;
			break;
		default:
			connected = false;
		}
		return connected;
	}

	/**
	 * Clears both the stored credentials and the in-memory UserInfo values.
	 */
	protected void initUserSession() {
		setSession("NAME", "");
		setSession("PASSWORD", "");
		UserInfo.username = "";
		UserInfo.setPasswd("");
	}

	/**
	 * Any exception, such as an unknown resource id, is swallowed and no toast appears.
	 */
	public void handler_toast(int r_value) {
		try {
			handler_toast(getString(r_value));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Blank messages are dropped. Others are posted as code 1001, so the toast is shown on the
	 * handler's thread even when this is called from a background thread.
	 */
	public void handler_toast(String msg){
		if(!StringUtil.isBlank(msg)){
			Message message = Message.obtain();
			message.what = 1001;
			Bundle bundle = new Bundle();
			bundle.putString("MSG", msg);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	protected void toast(int r_string_key) {
		toast(getString(r_string_key));
	}

	protected void toast(String msg) {
		Log.d(TAG, " msg : "+msg);
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// The toast is placed at the bottom with a 60-pixel vertical offset.
		t.setGravity(Gravity.BOTTOM, 0, 60);
		t.show();
	}

	protected void jalert(String msg) {
		Log.d(TAG, " msg : "+msg);
	    // Builds on the current registered activity, not on this one. The neutral button only
	    // closes the dialog.
	    final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityManagerUtils.getCurrent());
	    alert.setMessage(msg)
	            .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	    .show();
	}
	protected void initSharedPreferences(){
		SharePersistent.clearSP();
		spInstance = null;
	}
	protected void setSession(String key, Object value) {
		// A null value is stored as an empty string.
		if(value==null){
			value = "";
		}
		if(spInstance==null){
			spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
		}
		spInstance.savePreference(this, key, value);
	}

	protected String getSession(String key) {
		if(spInstance==null){
			spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
		}
		// Always reads with type code 5 and returns its string form.
		return spInstance.getPerference(key, 5).toString();
	}
	protected Object getSession(String key,int type) {
		if(spInstance==null){
			spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
		}
		// Codes outside 1 to 5 fall back to 5, so type 0 or 7 reads the same way as
		// getSession(key).
		if(type>=1 && type<=5){
			return spInstance.getPerference(key, type);
		}else{
			return spInstance.getPerference(key, 5);
		}
	}
	protected void initSession(){
		if(spInstance==null){
			spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
		}
		spInstance.initSession();
	}
	protected void initStatusSession(){
		if(spInstance==null){
			spInstance = SharePersistent.getInstance(getString(R.string.sharedpreferences_filename));
		}
		spInstance.initStatusSession();
	}
	protected void initUserInfo() {
		User user = BaseLoginUtil.readUser(this);
		// Fills UserInfo only when no username is set yet, so an active login is not overwritten.
		if(user != null && StringUtil.isBlank(UserInfo.username)){
			UserInfo.username = user.userAccount;
			UserInfo.nickname = user.nickName;
		}
	}
	
	protected void initDBHelper() {
		// With no username in memory, the credentials saved under NAME and PASSWORD are restored
		// first.
		if (UserInfo.username==null || "".equals(UserInfo.username)) {
			Log.d(TAG, getClass().getSimpleName()+"  showDbFileFolderList 前 before >> UserInfo ["+UserInfo.username+"]");
			UserInfo.username = getSession("NAME");
			UserInfo.setPasswd(getSession("PASSWORD"));
			Log.d(TAG, getClass().getSimpleName()+"  showDbFileFolderList 后 after >> UserInfo ["+UserInfo.username+"]");
		}
		// The helper is built from the current registered activity, which may be a different
		// screen from this one.
		mDbHelper = DBHelper.getInstance(ActivityManagerUtils.getCurrent());
	}
	
	protected long insert(String table,
			ContentValues values){
		if (mDbHelper==null) {
			mDbHelper = DBHelper.getInstance(ActivityManagerUtils.getCurrent());
		}
		Log.d(TAG, "insert into "+table);
		return mDbHelper.insert(table, values);
	}
	
	protected long insertRecordVideo(FileFolder fileFolder) {
		long rowId = -1;
		// Returns -1 for a null folder, and also when the insert throws.
		if (null != fileFolder) {
			if (mDbHelper==null) {
				mDbHelper = DBHelper.getInstance(ActivityManagerUtils.getCurrent());
			}
			ContentValues contentValues = new ContentValues();
			contentValues.put("time", fileFolder.getTimeModified());
			contentValues.put("dir", fileFolder.isDir());
			contentValues.put("name", fileFolder.getName());
			contentValues.put("share", fileFolder.getShare());
			contentValues.put("version", fileFolder.getVersion());
			contentValues.put("size", fileFolder.getSize());
			contentValues.put("userkey", UserInfo.username);
			contentValues.put("location", fileFolder.getLocation());
			contentValues.put("videotime", fileFolder.getVideotime());
			contentValues.put("orientation", fileFolder.getOrientation());
			// The store path is kept in the remark column.
			contentValues.put("remark", fileFolder.getStorePath());
			
			contentValues.put("latitude", fileFolder.getLatitude());
			contentValues.put("longitude", fileFolder.getLongitude());
			contentValues.put("addr", fileFolder.getAddr());
			contentValues.put("descr", fileFolder.getDescr());
			// If computing the MD5 fails, the md5 column is left out and the row is still
			// inserted.
			try {
				contentValues.put("md5", fileFolder.getFileMD5());
            } catch (Exception e) {
	            e.printStackTrace();
            }
			try {
				rowId = insert("videolist", contentValues);
            } catch (Exception e) {
	            e.printStackTrace();
            }
		}

		return rowId;
	}
	
	
	protected void exit(){
		// Uses the context field, which must be set before this is called.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.quit_prompt);
		builder.setTitle(R.string.prompt_title);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, these steps run in order: reset the status session, close
						// the database, clear the stored cookie, finish the registered activities,
						// dismiss the dialog, run the exitTransaction hook, then finish this
						// screen.
						initStatusSession();
						if(mDbHelper != null){
							mDbHelper.close();
						}
						setSession("Set-Cookie", "");
						// removeAll leaves the last registered activity open, and the finish call
						// below closes this one.
						ActivityManagerUtils.removeAll();
						dialog.dismiss();
						exitTransaction();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	protected void exitTransaction(){
	}
	protected void t(String msg) {
		Log.d(TAG, "  ********    " + msg);
		tt(msg).show();
	}

	/**
	 * Prefixes the message with the class name of the current registered activity and returns the
	 * toast without showing it.
	 */
	protected Toast tt(String msg) {
		Activity activity = ActivityManagerUtils.getCurrent();
		Toast toast = Toast.makeText(activity, activity.getClass().getName()
				+ "\n" + msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 60);
		return toast;
	}
	
	/**
	 * Runs on SleepTask's background thread. Throwing JkException routes the run to
	 * notifyTaskError.
	 */
	protected void downloadData(String[] params) throws JkException {
		Log.d(TAG, " Async downJson: " + params);
	}
	
	/**
	 * Called on the UI thread after downloadData completes without a JkException.
	 */
	protected void notifyTask(String[] params){
		Log.d(TAG, " Async sleep a short time is complete. "+params);
	}
	protected void notifyTaskError(String[] params){
		Log.d(TAG, " phone running is so slow. ");
	}
	protected void jumpIntent(Class cla){
		jumpIntent(cla, null);
	}
	protected void jumpIntent(Class cla,Bundle bundle){
		Intent intent = new Intent();
		// Starts from the context field, so it must be set.
		intent.setClass(context, cla);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
	/**
	 * Joins the package name and the local class name with a dot. For a package com.torriza.mobile
	 * and local name activity.HomeActivity, the result is
	 * com.torriza.mobile.activity.HomeActivity. The log shows only the prefix.
	 */
	protected String getAppID(){
		StringBuilder sb = new StringBuilder();
		sb.append(getPackageName()).append(".");
		Log.d(TAG, sb.toString());
		return sb.append(getLocalClassName()).toString();
	}
	
	protected void intentTransition_(){
	}
	
	protected void intentTransition_2_(){
	}
    public void queryService(){
    	PackageManager packageManager = getPackageManager(); 
    	Intent intent = new Intent(SERVICE_ACTION);
    	//留意在查询的时候的参数
    	List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(
    	intent, PackageManager.GET_INTENT_FILTERS);
    	if(resolveInfos.size()>0){
    		ResolveInfo resolveInfo = resolveInfos.get(0);
    	}else{
    		//do nothing.
    	}
    }
    
    public void queryServiceState(){
    	ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    	// Scans up to 100 running services and stops at the first whose class name equals
    	// SERVICE_ACTION.
    	List<ActivityManager.RunningServiceInfo> objectServiceInfos = am.getRunningServices(100);
    	boolean isAlive = false;
    	for(int i = 0; i < objectServiceInfos.size(); i++){
    		if(SERVICE_ACTION.equals(objectServiceInfos.get(i).service.getClassName())){
    			isAlive = true;
    			break;
    		}
    	}
    }
    /**
     * Sets myService on connect and clears it on disconnect. The cast requires the service to
     * return a MyServiceBinder from onBind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		myService = null;
    	}

    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service) {
    		//Binder:onBind方法所返回的对象
    		MyService.MyServiceBinder binder = (MyService.MyServiceBinder)service;
    		myService = binder.getService();
    	}
	};
	
	public void bindMyService(){
		serviceIntent = new Intent(context, MyService.class);
		// Binds through the application context, so unbindMyService must unbind through that
		// context too. BIND_AUTO_CREATE starts the service if it is not already running.
		getApplicationContext().bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	public void unbindMyService(){
		try {
			// Exceptions are ignored, such as the one thrown when nothing is bound.
			getApplicationContext().unbindService(serviceConnection);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void finish() {
		// Unbinds only after onServiceConnected has set myService. A bind that has not yet
		// connected stays bound.
		if(null!=myService){
			unbindMyService();
		}
		super.finish();
	}

	//Button 状态
	protected void buttonEnable(Button btn, boolean enable){
		// Full alpha 255 marks an enabled button and 127, about half, a disabled one. A null
		// button or background ends in the catch, which changes nothing.
		try {
			btn.setClickable(enable);
			if(enable){
				btn.getBackground().setAlpha(255);
				btn.setTextColor(Color.WHITE);
			}else{
				btn.getBackground().setAlpha(127);
				btn.setTextColor(getResources().getColor(R.color.darkwhite));
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	protected void onShake() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 150 milliseconds.
		vibrator.vibrate(150);
	}
	// View 事务：显示，隐藏
	public void showView(View view) {
		if (null != view) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideView(View view) {
		if (null != view) {
			// GONE also removes the view from layout, unlike INVISIBLE. Null views are ignored,
			// here and in showView.
			view.setVisibility(View.GONE);
		}
	}
	public String u8encode(String str) throws UnsupportedEncodingException {
		// Delegates to Tools.u8encode.
		return Tools.u8encode(str);
	}

}

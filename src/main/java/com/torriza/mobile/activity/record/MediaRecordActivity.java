/*
 * Records a portrait video of up to a minute from a device camera into an MP4 named by its start
 * time, then hands it to UploadVideoActivity. The surface callbacks own the camera: surfaceCreated
 * opens it through switchCamera, which also enables recording, and surfaceDestroyed releases it.
 * One start button both begins a recording and, after the minimum time, finishes it through
 * uploadVideo. A recording is a MediaRecorder plus a one-second Timer whose ticks reach
 * handlerDoSomething as message 1003, and stopRecord turns it into the shared fileFolder. An
 * orientation sensor listener keeps mOrientation current until recording starts, and a map
 * location listener keeps UserInfo.location; both are sent along with the video.
 */
package com.torriza.mobile.activity.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.torriza.mobile.R;
import com.torriza.mobile.activity.HomeActivity;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.activity.base.BasejkActivity;
import com.torriza.mobile.activity.map.BMapApiDemoApp;
import com.torriza.mobile.activity.upload.UploadVideoActivity;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.model.User;
import com.torriza.mobile.utils.BaseLoginUtil;
import com.torriza.mobile.utils.FileUtil;
import com.torriza.mobile.utils.StringUtil;
import com.torriza.mobile.utils.jkutils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecordActivity extends BasejkActivity implements SurfaceHolder.Callback , SensorEventListener {

    /**
     * Recording cap in milliseconds (60,000). It is passed to setMaxDuration and compared against
     * elapsed time on every tick, where the countdown text also assumes 60 seconds.
     */
    private static int mRecordTime = 60*1000;

    private Camera mCamera;
    /** The id of the camera shown: 0 first (the back one on most devices), the switch button steps on. */
    private int mCameraId = 0;
    /**是否预览*/
    private boolean mPreview = false;	// 表示当前是否正在预览
	
	private MediaRecorder mMediaRecorder;

    /**
     * Wall-clock millis when recording began. mEndTime is refreshed on every tick and at stop, and
     * their difference gives the elapsed time.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
	/**
	 * True from the start of a successful recording until stopRecord or a failed prepare/start.
	 * While set, the light, camera-switch and upload buttons do nothing and the start button acts
	 * as finish.
	 */
	private boolean mStartFlag = false;

	/**
	 * Orientation class 1 to 4 computed from the sensor. It freezes once recording starts, because
	 * the listener is unregistered then, and is copied into the upload's FileFolder.
	 */
	private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	boolean mCameraFront = true;
	/**
	 * Set only after switchCamera has opened a camera; until then startRecord does nothing.
	 */
	boolean mAllowRecord = false; // 判断是否允许录像
	boolean mRestartFlag = false;
    private LinearLayout mLayout_light, mLayout_camera;

    private TextView mLight, mRtime;
    private Button mUpload, mCancel;
    private ImageButton mStart;

    Timer mTimer;
    TimerTask mTimerTask;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private boolean mLightOn = false;

    /**
     * Output path of the current recording, made of the local directory plus the start millis and
     * .mp4; stopRecord wraps it in fileFolder.
     */
    private String mVideoPath = null;

    /**
     * Count of timer ticks, incremented on the Timer thread; it is compared with RECORDMINTIME
     * when the start button is pressed again.
     */
    private int mRecordCurrentTime = 0;
    /**
     * Tick count needed before a recording may be finished. The first tick fires at once, so 11
     * ticks take about ten seconds.
     */
    private final static int RECORDMINTIME = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without external storage there is nowhere to write the MP4, so the user is told and
        // finish is requested.
        if (!FileUtil.getExtStorageState()) {
			handler_toast("存储卡不可用");
			finish();
		}
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);  //让surfaceview透明,不影响surfaceview以下的图层

        context = this;
        // Registers this activity with ActivityManagerUtils; the later removeSelf calls remove it
        // again.
        ActivityManagerUtils.add(this);

        bindMyService();
        setContentView(R.layout.video_record);
        // init must follow setContentView, because it looks up the views and attaches the surface
        // callback that opens the camera.
        init();
        keepScreenOn();
    }


    @Override
	protected void onPause() {
        // Undoes onResume: location updates and the map manager stop, any running recording is
        // stopped into fileFolder, and the sensor listener is dropped.
        BMapApiDemoApp app = (BMapApiDemoApp)getApplication();
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
        app.mBMapMan.stop();
        stopRecord(true);
        mSensorManager.unregisterListener(this);
        ActivityManagerUtils.removeSelf();
        super.onPause();
	}

    @Override
	protected void onResume() {
        BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();
        app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        app.mBMapMan.start();
        // The sensor manager is obtained here, so the unregister in onPause depends on onResume
        // having run first, which the activity lifecycle ensures.
        mSensorManager= (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Registering again here resumes the orientation tracking that startRecord switches off
        // while recording.
        mSensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
	}

    /**
     * Buckets the orientation readings (index 1 pitch, index 2 roll, in degrees) into classes,
     * tested in order. Roll within ±45 gives 2 for pitch 0..180 and 1 for pitch -180..0; with
     * pitch within ±45, roll 45..90 gives 4 and roll -90..-45 gives 3; anything else gives 4. So y
     * = 0, z = 10 gives 2; y = -30, z = 10 gives 1; y = 60, z = 70 fails every test and gives 4.
     */
    private void handlerSensorChanged(SensorEvent event){
        if(event.sensor.getType() ==Sensor.TYPE_ORIENTATION) {
            float x=event.values[SensorManager.DATA_X];
            float y=event.values[SensorManager.DATA_Y];
            float z=event.values[SensorManager.DATA_Z];
            if((y>=0f)&&(y<=180f)&&(z>=-45f)&&(z<=45f)){
                mOrientation = 2;
            }else if((y<=0f)&&(y>=-180f)&&(z>=-45f)&&(z<=45f)){
                mOrientation = 1;
            }else if((z>=45f)&&(z<=90f)&&(y>=-45f)&&(y<=45f)){
                mOrientation = 4;
            }else if((z<=-45f)&&(z>=-90f)&&(y>=-45f)&&(y<=45f)){
                mOrientation = 3;
            }else{
                mOrientation = 4;
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        handlerSensorChanged(event);
    }

    /**
     * Returns the device model string, which startRecord lowercases to pick the video encoder by
     * model name.
     */
    private String getPhoneInfo() {
        String mobileType = Build.MODEL; // 手机型号
        System.out.println(mobileType);
        return mobileType;
    }

    private void init() {

        mLight = (TextView)findViewById(R.id.l_light);
        mRtime = (TextView)findViewById(R.id.r_time);
        mUpload = (Button)findViewById(R.id.upload_btn);
        mCancel = (Button)findViewById(R.id.cancel_btn);
        mStart = (ImageButton)findViewById(R.id.start_btn);
        mLayout_light = (LinearLayout)findViewById(R.id.layout_light);
        mLayout_camera = (LinearLayout)findViewById(R.id.layout_camera);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);

        // Only registers the surface callback; the camera itself opens later in surfaceCreated.
        initCamera();
        initDBHelper();

        BMapApiDemoApp app = (BMapApiDemoApp)getApplication();
        //判断引擎是否已被初始化
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            // The map engine is kept on the application object and is created here only if nothing
            // has set it yet.
            app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
        }
        app.mBMapMan.start();

        // Fills the shared user name from the stored login when it is blank, since
        // getUploadReadyList queries by it.
        if(StringUtil.isBlank(UserInfo.username)){
            User user =BaseLoginUtil.readUser(context);
            if (user != null) {
                UserInfo.username = user.userAccount;
                UserInfo.nickname = user.nickName;
            }
        }

        mLocationListener = new LocationListener(){
            @Override
            public void onLocationChanged(Location location) {
                if (location != null){
                    String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
                            location.getLongitude(), location.getLatitude());
                    // Stores the fix as integer microdegrees, latitude first: 39.9 degrees becomes
                    // 39,900,000. uploadVideo divides by 1E6 to get degrees back.
                    UserInfo.location = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
                }
            }
        };

        mLayout_light.setOnClickListener(mBtnListener);
        mLayout_camera.setOnClickListener(mBtnListener);
        mStart.setOnClickListener(mBtnListener);
        mUpload.setOnClickListener(mBtnListener);
        mCancel.setOnClickListener(mBtnListener);

        // After a one-second delay, message 1002 makes handlerDoSomething call showCamera, which
        // reveals the preview controls.
        new Thread(){
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1002);
            };
        }.start();
    }

    /**
     * Hides the intro layout and attaches the prompt animation; when that animation ends, the
     * light, timer, preview and prompt layouts are shown.
     */
    private void showCamera(){
        hideView(findViewById(R.id.anim_layout));
        final Animation promptAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_translate);
        findViewById(R.id.layout_prompt).setAnimation(promptAnimation);
        promptAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showView(findViewById(R.id.layout_light));
                showView(findViewById(R.id.layout_time));
                showView(findViewById(R.id.surface_layout));
                showView(findViewById(R.id.layout_prompt));
            }
        });
    }

    LocationListener mLocationListener = null;

    /**
     * Slides the top and bottom cover layouts with separate animations. Only the end of the top
     * animation hides both covers and the intro layout and reveals the controls.
     */
    private void startAnimation(){
        final Animation tranlate_top_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_top);
        final Animation tranlate_bottom_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom);

        View topLayout = findViewById(R.id.top_layout);
        View bottomLayout = findViewById(R.id.bottom_layout);

        topLayout.setAnimation(tranlate_top_anim);
        bottomLayout.setAnimation(tranlate_bottom_anim);

        tranlate_top_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView(findViewById(R.id.top_layout));
                hideView(findViewById(R.id.bottom_layout));
                hideView(findViewById(R.id.anim_layout));

                showView(findViewById(R.id.layout_light));
                showView(findViewById(R.id.layout_time));
                showView(findViewById(R.id.surface_layout));
            }
        });
    }

    /**
     * Registers this activity for the surface's lifecycle, so surfaceCreated and surfaceDestroyed
     * open and release the camera.
     */
    private void initCamera(){
        if (mSurfaceHolder !=null)
			mSurfaceHolder.addCallback(null);
        SurfaceHolder s_holder = mSurfaceView.getHolder();
        s_holder.addCallback(this);
        //使 surfaceView 可以接收到摄像头传来的数据
        s_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

	private void startRecord(){

        if(mAllowRecord){

            // A first press starts a recording; a press while recording tries to finish it (else
            // branch below).
            if(!mStartFlag){
                mStartFlag = true;

                // Any old timer is cancelled and a fresh Timer and task are built, because a
                // cancelled java.util.Timer cannot be scheduled again.
                if (mTimer!= null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTimerTask = new TimerTask() {
                        public void run() {
                            // Runs on the Timer's own thread, so the UI work is passed on as
                            // message 1003 to handlerDoSomething.
                            mRecordCurrentTime ++;
                            handler.sendEmptyMessage(1003);
                        }
                    };
                }

                String mobileType = getPhoneInfo().toLowerCase();
                mMediaRecorder = new MediaRecorder();

                // The camera must be unlocked before MediaRecorder may use it; the catch below
                // locks it again if start fails.
                if (mCamera != null){
                    mCamera.unlock();
                    mMediaRecorder.setCamera(mCamera);
                }

                mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                // MediaRecorder needs its sources before the output format, and the rate, encoders
                // and output file after it, all before prepare.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                // The 640x480 size is set in one of two places depending on the platform level:
                // here, before the encoders, below Ice Cream Sandwich, and after the output file
                // from that level on. It matches the preview size set in switchCamera.
                if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    mMediaRecorder.setVideoSize(640, 480);
                    System.out.println("setVideoSize front");
                }
                mMediaRecorder.setVideoFrameRate(30); // 录像帧率
                // 600 * 1024 = 614,400 bits per second.
                mMediaRecorder.setVideoEncodingBitRate(600 * 1024); // 录像比特率
                // Models whose name contains the searched text get the MPEG-4 SP encoder; all
                // others use the device default.
                if (-1 != mobileType.indexOf("htc")){
                    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
                }else {
                    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                }
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // The recorder stops itself at 60,000 ms, and the tick handler calls uploadVideo
                // at that same point.
                mMediaRecorder.setMaxDuration(mRecordTime);
                // Start and end share one timestamp, so the elapsed time reads 0 until the first
                // tick; the same value names the file.
                mEndTime = mStartTime = new Date().getTime();
                mVideoPath = FileUtil.getLocalDirectory(this) + mStartTime + ".mp4";
                File file = new File(mVideoPath);
                // Creates the output directory on first use so that prepare can open the file.
                if(!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                mMediaRecorder.setOutputFile(mVideoPath);

                if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mMediaRecorder.setVideoSize(640, 480);
                    System.out.println("setVideoSize background");
                }

                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();

                    // Orientation tracking stops here, so mOrientation keeps the value it had when
                    // recording began; onResume registers the listener again.
                    mSensorManager.unregisterListener(this);

                    System.out.println("moritation=="+mOrientation);

                } catch (Exception e) {
                    // Prepare or start failed (start throws a RuntimeException on a device that
                    // cannot record): the recorder and its timer are let go and the screen stays
                    // idle.
                    e.printStackTrace();
                    mTimer.cancel();
                    mTimer = null;
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    if (mCamera != null) {
                        mCamera.lock();
                    }
                    mStartFlag = false;
                    return;
                }
                // 每隔1秒发一次消息
                mTimer.schedule(mTimerTask, 0, 1000);

                // The prompt is hidden only once recording has actually started.
                hideView(findViewById(R.id.layout_prompt));

            }else{
                // Because the first tick fires at once, 11 ticks are reached about ten seconds in.
                // Before that a toast refuses; after it the recording is stopped and handed to
                // upload.
                if(mRecordCurrentTime<RECORDMINTIME) {
                    Toast.makeText(this, getResources().getString(R.string.meida_record_min_time_toast), Toast.LENGTH_LONG).show();
                }else{
                    uploadVideo();
                }
            }
        }
	}

    /** 停止录制，完成保存*/
    private void stopRecord(){
        stopRecord(true);
    }
	/** 停止录制，完成保存*/
	private void stopRecord(boolean isSave){
		mRestartFlag = true;
		mStartFlag = false;

		if (mMediaRecorder != null) {
			mTimer.cancel();
			mTimer = null;
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mEndTime = new Date().getTime();

            fileFolder = new FileFolder(new File(mVideoPath), null);
            fileFolder.setVideotime( (mEndTime - mStartTime) / 1000);
		}
	}

    /**
     * Dialog hook: when nothing is recording, stopRecord only resets the flags before the activity
     * is removed.
     */
    protected void confirmJAlert(){
        if(!mStartFlag){
            stopRecord(true);
            ActivityManagerUtils.removeSelf();
        }
    }

    FileFolder fileFolder = null;
    /**
     * Loads the videolist rows for the current user whose location is nonzero.
     */
    protected ArrayList<FileFolder> getUploadReadyList(){
        initDBHelper();
        ArrayList<FileFolder> fileFolders = mDbHelper.query("videolist", "userkey = ? and location != 0", new String[]{UserInfo.username});
        return fileFolders;
    }

    /**
     * Stops any recording so that fileFolder is complete, attaches coordinates and the orientation
     * class, and passes it to UploadVideoActivity in the bundle under "filefolder". If no
     * recording has been stopped, fileFolder is null, the first setter throws, and the catch
     * leaves this screen open.
     */
    private void uploadVideo(){
        stopRecord(true);

        try {
            // With no fix yet, 0,0 is sent; otherwise the stored point goes through
            // Tools.repairB2GGeoPoint and is written back to UserInfo.location.
            if(UserInfo.location==null){
                UserInfo.location = new GeoPoint(0, 0);
            }else{
                UserInfo.location = Tools.repairB2GGeoPoint(UserInfo.location);
            }
            // Converts microdegrees back to degrees: 39,900,000 / 1E6 = 39.9.
            fileFolder.setLatitude(UserInfo.location.getLatitudeE6()/1E6);
            fileFolder.setLongitude(UserInfo.location.getLongitudeE6()/1E6);
            fileFolder.setOrientation(mOrientation);
            System.out.println("morientation==="+mOrientation);

            Bundle data = new Bundle();
            data.putSerializable("filefolder", fileFolder);
            jumpIntent(UploadVideoActivity.class, data);
            ActivityManagerUtils.removeSelf();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Dialog hook: when nothing is recording, the other answer goes on to upload the kept
	 * recording.
	 */
	protected void cancelJAlert(){
		if(!mStartFlag){
            uploadVideo();
		}
	}

    /**
     * Handles message 1002 from the delayed intro thread and 1003 from the recording timer.
     * Message 50 queues fileFolder with the service for the user read from the stored login.
     */
    @Override
    protected void handlerDoSomething(Message msg) {
        switch (msg.what) {
            case 1002:
                showCamera();
                break;
            case 50:
                if(fileFolder!=null){
                    ArrayList<FileFolder> uploadList = new ArrayList<FileFolder>();
                    uploadList.add(fileFolder);
                    myService.setUploadReadyList(uploadList);
                    UserInfo.username = BaseLoginUtil.readUser(getApplicationContext()).userAccount;
                    myService.insertUploadReadyList(UserInfo.username, "/");
                }
                break;
            case 1003:
                mEndTime = new Date().getTime();
                // At 60,000 ms or more the recording is finished and uploaded; before that only
                // the countdown is updated.
                if(mEndTime-mStartTime >=mRecordTime){
                    uploadVideo();
                }else{
                    // Remaining seconds: 47,300 ms elapsed gives 60 - 47 = 13. Inside this branch
                    // the elapsed time is below 60,000 ms, so time is at least 1.
                    int time =(int)(60-(mEndTime-mStartTime )/ 1000);
                    System.out.println("   drawable: "+ ((time % 2 == 0) ? R.drawable.tabbar_camera : R.drawable.tabbar_camera_hi));
                    // Switching the background on even and odd seconds makes the button blink once
                    // per tick.
                    mStart.setBackgroundResource(time % 2 == 0 ? R.drawable.tabbar_camera : R.drawable.tabbar_camera_hi);

                    String timeText = "0:00";
                    if (time > 0){
                        // Formats m:ss with a zero pad: 13 becomes 0:13, and 5 becomes 0:05.
                        timeText = (time / 60) + ":" + ((time % 60 > 9) ? (time % 60) : ("0" + time % 60));
                    }else if (time == 0){
                        timeText = "0:00";
                    } else {
                        stopRecord(false);
                        timeText = "0:00";
                    }
                    mRtime.setText(timeText);
                }
                break;
        }
    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Light and camera switching are ignored while recording, because the recorder is then
            // using the unlocked camera.
            if (v == mLayout_light){
                if (!mStartFlag) {
                    mLightOn = !mLightOn;
                    setLightOn();
                }
            }else if(v == mLayout_camera){
                if (!mStartFlag) {
                    switchCamera();
                }
            }else if(v == mCancel){
                if(mStartFlag) {
                    stopRecord();
                    ActivityManagerUtils.removeSelf();
                }else{
                    cancelStartCamera();
                }
            }else if(v == mStart){
                // startRecord both starts a recording and, past the minimum time, finishes it.
                startRecord();
            }else if(v == mUpload){
                if(!mStartFlag){
                    uploadVideo();
                }
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Keeps the latest holder; startRecord reads its surface for the recorder preview.
        this.mSurfaceHolder = holder;
    }

    /**
     * Torch mode keeps the flash lit continuously for video, and the label shows the new state.
     */
    private void setLightOn(){
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
            mLight.setText(mLightOn?"开启":"关闭");
            mCamera.setParameters(parameters);
        }
    }
	
	/**
	 * Both opens a camera (when none is open, as from surfaceCreated) and switches cameras (when
	 * one is open). The id moves on modulo the camera count, so with two cameras 0 goes to 1 and 1
	 * goes back to 0.
	 */
	private void switchCamera(){
        if(mCamera != null){
            mCamera.stopPreview();
            // 释放旧的摄像头，否则再次打开会失败
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            // A switch goes on to the next camera, front after back; a first open keeps the one chosen.
            mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        }
        if (mCamera == null) {
        mCamera = Camera.open(mCameraId);    //打开硬件摄像头
            // Rotating by 90 degrees turns the landscape sensor image upright for the fixed
            // portrait screen.
            mCamera.setDisplayOrientation(90);
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);  //通过surfaceview显示取景画面
            } catch (IOException e) {
                e.printStackTrace();
            }
            Camera.Parameters parameters = mCamera.getParameters(); //设置相机参数
            parameters.setPreviewFrameRate(21);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("jpeg-quality", 100);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            parameters.set("orientation", "portrait");
            parameters.set("rotation", 90);
            // A 640x480 preview, the same size the recorder is given.
            parameters.setPreviewSize(640, 480);

            mCamera.setParameters(parameters);
            mCamera.startPreview();  //开始预览
            Camera.Parameters pameters = mCamera.getParameters();
            Camera.Size size = pameters.getPictureSize();

            mCamera.setPreviewCallback(new Camera.PreviewCallback() {

            @Override
            /**setPreviewCallback的onPreviewFrame方法会在程序运行时，不断捕获相机的图像
             * 这里并不进行帧处理，注意相机初始化后不会马上调这个函数  */
            public void onPreviewFrame(byte[] data, Camera camera) {
                Log.i(TAG, "setPreviewCallback---onPreviewFrame");
            }
        });
            mPreview = true;
            // From here on the start button may begin a recording.
            mAllowRecord = true;
        }
	}

   @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder must be stored before switchCamera, which attaches it as the preview display.
        mSurfaceHolder = holder;
        switchCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
        // The camera is released and the field cleared, so surfaceCreated opens it anew on return.
        if (mCamera != null) {  
            if (mPreview) {  
                mCamera.stopPreview();  
                mPreview = false;  
            }  
            mCamera.setPreviewCallback(null);  
            mCamera.release();  
            mCamera = null;
        }  
        
        // The view and holder references are cleared; a later surfaceCreated supplies the holder
        // again.
        mSurfaceView = null;  
        mSurfaceHolder = null;  
        mMediaRecorder = null;
    }


    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of the back key is handled here; up events and repeats go
		// straight to super.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// While recording, or with a stopped recording waiting in fileFolder, the discard
				// dialog is shown and the key is consumed.
				if(this.mStartFlag || this.fileFolder != null) {
					cancelStartCamera();
					return true;
				} else {
					// Otherwise back stops any recording and then either opens HomeActivity and
					// finishes, when isHomeAct is false, or just removes this activity. The event
					// still reaches super afterwards.
					if (!ActivityManagerUtils.isHomeAct()){
						stopRecord();
						Intent mIntent = new Intent(this, HomeActivity.class);
                        startActivity(mIntent);
                        finish();
                    }else{
						stopRecord();
						ActivityManagerUtils.removeSelf();
					}
				}
			} 
		}
		return super.dispatchKeyEvent(event);
	}

    /**
     * Asks before discarding: confirm stops any recording and removes the activity, while the
     * neutral button only closes the dialog.
     */
    private void cancelStartCamera(){
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);
        alert_dialog.setInverseBackgroundForced(true);
        alert_dialog.setMessage(R.string.m_discard_video);
        alert_dialog.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stopRecord();
                        ActivityManagerUtils.removeSelf();
                    }
                });
        alert_dialog.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog alert = alert_dialog.create();
        alert.show();
    }


}

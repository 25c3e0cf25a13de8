/*
 * Plays a video stream onto a SurfaceView and keeps a SeekBar and the host activity's Handler up
 * to date. playUrl resets the MediaPlayer, prepares it asynchronously and starts a one-second
 * Timer. The timer's task posts to handleProgress, which computes the SeekBar position and sends
 * the host codes 9106 or 9105 (playing or stalled) and REFERSHVIDEOPLAYTIME with the position and
 * duration. Completion sends 9102, the two listed errors send 9103, and buffering reports set the
 * SeekBar's secondary progress. stop() cancels the timer and releases the player while holding the
 * same lock the timer task takes. A later playUrl creates a new MediaPlayer and attaches it
 * through surfaceCreated.
 */
package com.torriza.mobile.activity.videoplay;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
MediaPlayer.OnInfoListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnErrorListener,MediaPlayer.OnVideoSizeChangedListener{ 
	/**
	 * Filled in onPrepared. Playback starts there only when both width and height are nonzero.
	 */
	private int mVideoWidth; 
	private int mVideoHeight;
	/**
	 * Public, and set to null by stop(), so callers must check it for null.
	 */
	public MediaPlayer mMediaPlayer;
	private SeekBar mProgressBar; 
	private SurfaceHolder mSurfaceHolder; 
	private Timer mTimer;
	private Handler mHandler; 
	TimerTask mTimerTask ;
	
	/** 
	* 用来记录是否已经真正开始播放，避免开始的时候就显示播放结束
	*/ 
	boolean doplayFlag = false; 
	/**
	 * Position from the previous tick. Comparing the two tells whether playback has moved on since
	 * the last check.
	 */
	int lastPosition = 0;
	
	/**
	 * 更新视频的播放进度 
	 */ 	
	Handler handleProgress = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			log("handler: " + mHandler);
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				int position = mMediaPlayer.getCurrentPosition();
				int duration = mMediaPlayer.getDuration();
				/**
				 * 播放位置大于0时，把播放标志置为真，表示已经开始了。
				 */
				if(position > 0){
					doplayFlag = true;
				}
				if(lastPosition < position ){
					//正在播放
					mHandler.sendEmptyMessage(9106);
				} else {
					//播放进度没有前进
					mHandler.sendEmptyMessage(9105);
				} 
				lastPosition = position;
				if (duration > 0) {
					// Example: max 100, position 30000 ms and duration 120000 ms give
					// 100*30000/120000 = 25.
					long pos = mProgressBar.getMax() * position / duration; 
					mProgressBar.setProgress((int) pos);
					
					Message m = new Message();
					m.what = VideoPlayActivity.REFERSHVIDEOPLAYTIME;
					m.arg1 = position;
					m.arg2 = duration;
					 
					mHandler.sendMessage(m);
					System.out.println(lastPosition+"  "+pos+" >进度> "+duration);
				} 
				} 
			} 
		}; 
		/**
		 * mRomProgress becomes true once any buffering value below 100 has been seen.
		 * mRomSecondProgress records 100 the first time it arrives.
		 */
		private boolean mRomProgress = false;
		private int mRomSecondProgress = 0;
		public Player(SurfaceView surfaceView, SeekBar skbProgress,Handler handler){
			mMediaPlayer = new MediaPlayer();
			mProgressBar = skbProgress;
			mSurfaceHolder = surfaceView.getHolder(); 
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mHandler = handler ;
		}
	
		/**
		 * 播放 
		 */
		public void play() {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			} 
		} 
		/**
		 * 加载播放视频 
		 */ 
		public  void playUrl(String videoUrl) { 
			try { 
				if (mMediaPlayer == null) {
					// stop() released the last one: a new player gets the display and listeners
					mMediaPlayer = new MediaPlayer();
					surfaceCreated(mSurfaceHolder);
				}
				if(videoUrl !=null){
					// A player that has been used must go back to the idle state before it can
					// take a new data source.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(videoUrl);
					mMediaPlayer.prepareAsync();
				}
				mMediaPlayer.start();
				
				// Creates a timer only if none exists, so calling playUrl again does not add a
				// second timer.
				newTimerTask();
				} catch (Exception e) { 
					e.printStackTrace(); 
				} 
			} 
		private void newTimerTask() {
			log(" newTimerTask: handler= "+ mHandler);
			if(mTimer==null){
				mTimer = new Timer(); 
				log("刷新进度"); 
	
				mTimerTask = new TimerTask() {
					public void run() {
						// stop() releases the player under the same lock, so a tick never sees it
						// half released.
						synchronized (Player.this) {
						if (mMediaPlayer == null) {
							log("play end 播放结束");
							// stop() has already cancelled the timer and cleared mTimer; this task
							// ends itself.
							cancel();
						}else {
							log("handleProgress: "+ handleProgress);
							// Ticks are skipped while the user holds the SeekBar, so dragging it
							// is not overwritten.
							if (mMediaPlayer.isPlaying() && mProgressBar.isPressed() == false) {
								handleProgress.sendEmptyMessage(0);
							} 
						}
						}
					} 
				}; 
				// Runs once straight away, then every 1000 ms.
				mTimer.schedule(mTimerTask, 0, 1000); 
			} 
		}
		/** 
		* 暂停. 
		*/ 
		public void pause() { 
			// Works as a play/pause toggle: it pauses if the video is playing and starts it
			// otherwise.
			if (mMediaPlayer != null) {
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					log("Player:  pause");
				}else {
					mMediaPlayer.start();
					log("Player:  start");
				}
			} 
		} 
		/** 
		* 停止. 
		*/ 
		public synchronized void stop() { 
			if (mMediaPlayer != null) {
				
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				
				mMediaPlayer.stop();
				// Reset so that a completion arriving later does not report the end of playback.
				doplayFlag = false;
				mMediaPlayer.release();
				// play() and pause() do nothing after this; playUrl makes a new MediaPlayer.
				mMediaPlayer = null;
				log("% play  播放完成   stop ");
			}
		} 
		/** 
		* 通过onPrepared播放 
		*/ 
		@Override public void onPrepared(MediaPlayer mp) {
			mVideoWidth = mMediaPlayer.getVideoWidth(); 
			mVideoHeight = mMediaPlayer.getVideoHeight();
			if (mVideoHeight != 0 && mVideoWidth != 0) {
				mp.start();
			}
			log("on Prepared"); 
		} 
		private void log(String msg){
		}
		@Override 
		public void surfaceCreated(SurfaceHolder holder) {
			try{
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnBufferingUpdateListener(this); //缓冲
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnPreparedListener(this);//prepare视频加载完成
				mMediaPlayer.setOnCompletionListener(this);//播放结束
				mMediaPlayer.setOnSeekCompleteListener(this);//定位完成
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
			}catch(Exception e){
				log("mediaPlayer error  >> "+e);
			}
			log("mediaPlayer  >> surface created"); 
		} 
		@Override 
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log(" surface  Changed");
		} 
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			log("surface Destroyed"); 
		} 
		@Override public void onCompletion(MediaPlayer mp) {
			log(" on Completion  :  isPlaying "+mp.isPlaying()+"  >>> "+mp.getCurrentPosition()+" "+mp.getDuration());
			// Ignores completions that arrive before playback has actually moved. The flag is
			// reset, so the end is reported only once.
			if (mp != null && doplayFlag == true) {
				doplayFlag = false;
				mProgressBar.setProgress(mProgressBar.getMax());
				//发送消息，把播放按钮变成播放。
				mHandler.sendEmptyMessage(9102);
				Message m = new Message();
				m.what = VideoPlayActivity.REFERSHVIDEOPLAYTIME;
				// Both arguments are set to the duration, so the time display shows the end.
				m.arg1 = mp.getDuration();
				m.arg2 = mp.getDuration();
				mHandler.sendMessage(m);
			}
		}
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			/**
			 * 当已经rom的加载进度达到100%时，不能将seekBar的SecondaryProgress设置为100
			 * 否则出现加载到40%时，seekBar的SecondaryProgress就到了100%的现象。 现在把rom位置的seekBar的SecondaryProgress的记录下来，
			 * 而不是用外面的值。 当然换成别的位置的滚动条就用外边的值。
			 */
			System.out.println("bufferingProgress=="+percent); 
			 
			// Example: percent 40 sets mRomProgress and a secondary progress of 40. The first 100
			// only records the value. A second 100 then passes this check and sets the secondary
			// progress to 100.
			if (percent == 100 && mRomProgress == true
					&& mRomSecondProgress == percent) {
					mProgressBar.setSecondaryProgress(percent);
				}
				if (percent == 100) {
					mRomSecondProgress = percent;
				} else {
				if (percent < 100) {
					mRomProgress = true;
				}
				if (mRomProgress) {
					try{
					int currentProgress = mProgressBar.getMax()
					* mMediaPlayer.getCurrentPosition()
					/ mMediaPlayer.getDuration();
					mProgressBar.setSecondaryProgress(percent);
					System.out.println(currentProgress+"% play" + " >加载进度> "
							+ percent + "% buffer");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	     
		@Override
		public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
			return false;
		}
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			log(" onseekComplete   定位完 ");
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Reacts to these two codes only; returning false makes MediaPlayer also call
			// onCompletion.
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
				// Clears mTimer, so the next playUrl starts a new timer.
				if(mTimer != null){
					mTimer.cancel();
				}
				mTimer = null;
				mTimerTask = null;
				//停止计时并通知
				doplayFlag = false;
				mHandler.sendEmptyMessage(9103);
			}
			return false;
		}
		
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			log("Media onVideoSizeChanged >> w:"+width+"  h: "+height);
		}
	}

/*
 * Shows three preview images on TextViews that swing along a circular arc like a turntable, and
 * pages through a video list fetched for a map area. setParam() stores the area and posts message
 * 1, whose worker thread downloads the list, empties the image cache and posts 1003. Message
 * 1003's worker thread loads the current page's images into panpic1..3 and requests a redraw. A
 * thread started in the constructor (run) moves the angle x while ifRotate is set, and at the end
 * of a one-pass sweep it changes page and posts 1003 again. onTouchEvent turns taps into toasts
 * and swipes into a direction and a sweep. onDraw places each TextView by the angle and draws
 * n1..n3 beside them. The UI thread, the rotation thread and the loader threads share bmap
 * (synchronized), lvla and running (volatile).
 */
package com.torriza.mobile.activity.map.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.mobile.R;
import com.torriza.mobile.stream.DataService;
import com.torriza.mobile.utils.jkutils.ImageUtil;
import com.torriza.mobile.utils.json.parse.LocVideoListArray;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ZhuanpanTextView extends RelativeLayout implements Runnable {

	/**
	 * Keyed by index into the whole list, not by slot on screen, so it holds only while the same
	 * list is current.
	 */
	private Map<Integer, Bitmap> bmap = Collections.synchronizedMap(new HashMap<Integer, Bitmap>()); //所有预览图列表
	private ArrayList<TextView> listTextView = new ArrayList<TextView>();
	private Bitmap tmpbm;
	private Matrix panRotate = new Matrix();
	private Matrix rn1 = new Matrix();
	private Matrix rn2 = new Matrix();
	private Matrix rn3 = new Matrix();
	private Matrix panhandTrans = new Matrix();
	// 设定盘视图 大小
	private int vH = 0; // View
	private int vW = 0; // View
	private int dH = 0; // 单张图片高度
	private int dW = 0; // 单张图片宽度
	//
	private boolean ifRotate = false;
	/**
	 * Current angle in degrees, moved by run(). Every drawn position and tilt is derived from it.
	 */
	private int x = 0;
	private int itemCount = 3;
	private int itemRotate = 90; // 每个项目旋转值
	private int rotate = 1; // 每次增加值
	private int allRotate = 360; //允许最大旋转值
	private int threadTime = 1000; // 线程换帧 时间
	private boolean clockWay = true; // 旋转方向， 右为TRUE
	private boolean leftWay = true; //旋转位置，左为TRUE
	/**
	 * True makes a sweep stop after one pass and change page; startRotate() clears it for endless
	 * rotation with no paging.
	 */
	private boolean oneTime = true;
	/**
	 * Cleared only when the view is detached, which ends run()'s loop.
	 */
	private volatile boolean running = true; // 旋转线程运行中

	// 触屏事件判断
	int _eventX = 0, _eventY = 0, _startX = 0, _startY = 0;
	private int hOffSetSize = 0;
	
	/**
	 * page counts groups of itemCount previews; pageItem and pagePos set the size and offset of
	 * the server request; indexStart is the list index of the first shown slot.
	 */
	private int page = 0;
	private int pageItem = 12; //每页数量
	private int pagePos = 0; //所有数据位置
	private int indexStart = 0;
	
	/**
	 * Built on the constructing thread, so its messages, toasts included, run there while the
	 * network and image work go to new threads.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The request goes to the server, so it runs on its own thread.
				new Thread() {
					public void run() {
				try {
					// Requests pageItem records starting at pagePos * pageItem; with pagePos 0 and
					// 12 per page that is records 0 to 11.
					lvla = DataService.getLocVideoList(.125f, lngSpan,
							latSpan, lat, lng, pageItem, pagePos * pageItem);
					handler_toast("下载数据量： " + lvla.getLocVideoList().size()
							+ " bmap.size:" + bmap.size());
					
					// 重置 下载 地图列表 并 做垃圾回收
					bmap.clear();
					System.gc();
					handler.sendEmptyMessage(1003);
				} catch (Exception e) {
					handler_toast("加载数据出错");
				}
					}
				}.start();
				break;
			// Shows the text that handler_toast() put under "msg"; worker threads reach the toast
			// only through this case.
			case 1001:
				Toast.makeText(getContext(), msg.getData().getString("msg"),
						Toast.LENGTH_SHORT).show();
				break;
			case 1003: {
				// 当前SHOW图
				new Thread() {
					public void run() {
						LocVideoListArray _lvla = getLVLA();
						// A swipe before the list has come in has nothing to show yet.
						if (_lvla == null) return;
						
						indexStart = page * itemCount;
                        
						// Near the end of the list the start is pulled back to size - itemCount
						// and never below 0. Example with size 8 and page 2: 6 + 3 > 8 gives 5.
						// With size 2 and page 0: 0 + 3 > 2 gives -1, which becomes 0.
						if ((indexStart + itemCount) > _lvla.getLocVideoList().size()) {
							indexStart = _lvla.getLocVideoList().size() - itemCount;
							
							if(indexStart < 0)
								indexStart = 0;
						}
						
						handler_toast( "page:"+page+ " >>  indexStart:" + indexStart + " allSize:" + _lvla.getLocVideoList().size());
						// At most itemCount indexes are loaded. With size 8 and page 1, indexStart
						// is 3 and i runs 3 to 5 into slots 0 to 2.
						for (int i = indexStart; i < _lvla.getLocVideoList().size() && i < (page + 1) * itemCount; i++) {
							// 循环显示
				     		String img_url = _lvla.getLocVideoList().get(i).portrait_url;
				     		
				     		try {
				     			Bitmap b;
				     			if(bmap.get(i) == null ) {
				     				// On a cache miss the portrait is downloaded, scaled to 80 by
				     				// 80 and rounded with radius 40. A failure for one index is
				     				// caught, and that slot keeps its previous bitmap.
				     				b = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(
				     						BitmapFactory.decodeStream((InputStream) new URL(img_url).getContent()),80, 80, true), 40f);
				     				//设置返回对应的索引
				     				// An image of a list that a newer one has replaced is not kept
				     				// under the new list's indexes.
				     				synchronized (bmap) {
				     					if (getLVLA() == _lvla) bmap.put(i, b);
				     				}
				     			}else {
				     				b = bmap.get(i);
				     			}
				     			
				     			// Slot 0, 1 or 2 on screen, taken as the offset from indexStart.
				     			int index = i - indexStart;
				     			
				     			switch (index) {
								case 0:

									panpic1 = b;
									break;
								case 1:

									panpic2 = b;
									break;

								case 2:

									panpic3 = b;
									break;
								}
								try {
									// postInvalidate() is used because this runs off the UI
									// thread.
									if (ZhuanpanTextView.this != null)
										ZhuanpanTextView.this.postInvalidate();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
							}
						}
					}
				}.start();
				break;

			}
			}
		}
	};
	private View touchView = null;
	private int n1HalfHeight = 0;
	private int tvWH = 0;
	int _x = 15, _y = 25, _w = 30;
	// Formatted with '.' whatever the device's language, as new Double reads it back.
	NumberFormat nbf = NumberFormat.getInstance(Locale.US);
	DecimalFormat decimalFormat = new DecimalFormat();

	// 首次绘制时计算视图尺寸
	boolean hFlag = true;
	/**
	 * Backgrounds of the three TextViews; they start as the default pan image until a page loads.
	 */
	private Bitmap panpic3;
	private Bitmap panpic2;
	private Bitmap panpic1;
	/**
	 * Drawn on the canvas beside each TextView, rotated with the angle.
	 */
	private Bitmap n1;
	private Bitmap n2;
	private Bitmap n3;
	
	/**
	 * Written by the fetch thread and read by the 1003 thread and run(); null until the first
	 * fetch succeeds.
	 */
	volatile LocVideoListArray lvla;
	

	public LocVideoListArray getLVLA(){
		return lvla;
	}
	
	private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		Matrix vMatrix = new Matrix();
		vMatrix.setRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), vMatrix, true);
	}
	
	private int latSpan;
	private int lngSpan;
	private int lat;
	private int lng;
	
	/**
	 * 需要设定预览
	 * @param latSpan
	 * @param lngSpan
	 * @param lat
	 * @param lng
	 */
	public void setParam(int latSpan, int lngSpan, int lat, int lng) {
		// Nothing loads until this is called; before that, 1003 returns at once because lvla is
		// null.
		this.latSpan = latSpan;
		this.lngSpan = lngSpan;
		this.lat = lat;
		this.lng = lng;
		
		// 获取预览
		handler.sendEmptyMessage(1);
	}

	public ZhuanpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);

		Resources r = context.getResources();
		
		// 初始化 设置方法
		init();
		// 必须先添加图片等元素 判断长宽
		listTextView.clear();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		opts.inJustDecodeBounds = true; 

		
		// tvWH is set in case 0 before drawTextView() runs, so all three views get the size taken
		// from n1.
		for (int i = 0; i < itemCount; i++) {
			switch (i) {
			case 0:
				n1 = BitmapFactory.decodeStream(r
						.openRawResource(R.drawable.n1));

				// tvWH is n1's height minus 6. Example: height 80 gives n1HalfHeight 40 and tvWH 74.
				n1HalfHeight = n1.getHeight() / 2;
				tvWH = n1HalfHeight * 2 - 6;

				break;

			case 1:
				n2 = BitmapFactory.decodeStream(r
						.openRawResource(R.drawable.n2));
				break;

			case 2:
				n3 = BitmapFactory.decodeStream(r
						.openRawResource(R.drawable.n3));
				break;
			}

			TextView tv = new TextView(context);
			listTextView.add(tv);
			tv.setId(i);
			drawTextView(context, tv, i);
			// The touched view is remembered so that ACTION_UP can toast its text.
			tv.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					touchView = v;
					return onTouchEvent(event); // 把事件交给onTouchEvent()处理
				}
			});
			addView(tv);
		}

		// 默认预览图
		tmpbm = BitmapFactory
				.decodeStream(r.openRawResource(R.drawable.pan));

		panpic3 = tmpbm;
		panpic2 = tmpbm;
		panpic1 = tmpbm;

		// The default image's size becomes the tap threshold in onTouchEvent().
		dH = panpic1.getHeight();
		dW = panpic1.getWidth();
		
		// 如果小于0 时 是 整数 结果会流失精度
		nbf.setMinimumFractionDigits(2);
		// 浮点精度处理
		decimalFormat.applyPattern("#0.00");

		// The rotation thread starts with the view and runs until onDetachedFromWindow().
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Callable from any thread; the toast itself runs in the handler's case 1001.
	 */
	private void handler_toast(String msg) {
		Message message = Message.obtain();
		message.what = 1001;
		Bundle data = new Bundle();
		data.putString("msg", msg);
		message.setData(data);
		handler.sendMessage(message);
	}

	private void init() {
		// 初始化参数 默认参数 （左一旋转）
		leftWay = true; // 放左边
		x = getStartRadians(); // 左下角开始 重置X
		ifRotate = false; // 是否旋转
		itemCount = 3;
		itemRotate = 55; // 旋转间隔值
		rotate = 5; // 每次旋转值
		allRotate = 20; // 最大旋转 值
		threadTime = 50; // 旋转动素
		clockWay = true; // 默认顺时针
		oneTime = true;
	}

	private int getStartRadians() {
		// Start angle -30 on the left side and 60 on the right.
		return (leftWay ? 0 : 90) - 30;
	}

	public void setAllRadians(int radians) {
		// Zero or negative values are ignored.
		if (radians > 0)
			allRotate = radians;
	}

	private void drawStartPostion() {
		stopRotate();
		x = getStartRadians();
		postInvalidate();
	}

	private void drawTextView(Context context, TextView tv, int count) {
		// Square views pinned to the top and to the left or right edge; drawTv() later moves them
		// with margins.
		RelativeLayout.LayoutParams params = new LayoutParams(tvWH, tvWH);
		
		params.addRule(leftWay ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT, TRUE);
		params.addRule(ALIGN_PARENT_TOP, TRUE);
		tv.setLayoutParams(params);
		tv.setGravity(android.view.Gravity.CENTER);
		tv.setText("m:" + count);
		tv.setTextColor(android.graphics.Color.RED);

		tv.setBackgroundResource(R.drawable.pan);
	}

	/**
	 * 重写事件
	 */
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < listTextView.size(); i++) {
			// Item i sits at angle x + 55·i. At x = -30 that gives -30, 25 and 80 degrees.
			drawTv(canvas, methodWidth(itemRotate * i),
					methodHeight(itemRotate * i), i);
		}
	}

	/*
	 * 监听触屏事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		/**
		 * 获得手势动作 注意判断区 MOVE 及ACTION UP 时
		 */
		int eventaction = event.getAction();
		_eventX = (int) event.getX();
		_eventY = (int) event.getY();

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN: // 触屏开始

			_startX = _eventX;
			_startY = _eventY;
			t("开始  x: " + _eventX + "  ==> y: " + _eventY);
			break;

		case MotionEvent.ACTION_MOVE: // 触屏移动
			// Any move clears clockWay; a swipe sets it again on release.
			clockWay = false;
			break;

		case MotionEvent.ACTION_UP: // 触屏离开

			int absX = Math.abs(_eventX - _startX), absY = Math.abs(_eventY
					- _startY);
			// Movement within one default image's width and height counts as a tap. A tap while
			// rotating shows no toast but stops the rotation.
			if (absX <= dW && absY <= dH) {
				if (!ifRotate) {
					try {
						
						// touchView is null when the touch started on the layout itself; the
						// exception is caught and no toast shows.
						toast(((TextView) touchView).getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ifRotate = false;

			} else // 判定顺逆时针
			{

				// A swipe always makes one sweep followed by a page change.
				oneTime = true;
				
				// A mainly horizontal drag turns clockwise when it goes right. A vertical drag
				// turns clockwise when it goes up, and the result is flipped on the right side.
				if (absX - absY > 0) {
					// 滑动 X >0
					if (_eventX - _startX > 0) {
						clockWay = true;
					} else {
						clockWay = false;
					}

				} else {
					// 滑动 Y >0
					if (_eventY - _startY > 0) {
						clockWay = false;
					} else {
						clockWay = true;
					}
					if (!leftWay) {
						clockWay = !clockWay;
					}
				}

				ifRotate = true;
				t("结束   x: " + _eventX + "  ==> y: " + _eventY);
			}

			touchView = null; // 重置

			break;

		default:
			break;
		}

		invalidate();
		return true;
	}

	protected void t(String msg) {
	}

	protected void toast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The parameters x and y are pixel offsets; this.x is the angle.
	 */
	private void drawTv(Canvas canvas, int x, int y, int i) {

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(android.graphics.Color.BLUE);

		TextView tv = listTextView.get(i);
		RelativeLayout.LayoutParams source = (RelativeLayout.LayoutParams) tv
				.getLayoutParams();
		if (leftWay)
			source.setMargins(x + 8, y, 0, 0);
		else
			source.setMargins(0, y, x, 0);

		
		tv.setLayoutParams(source);
		switch (i) {
		case 0:
			// The tilt is the angle past the start minus 13, so at rest n1 leans -13 degrees. An
			// n1 height of 80 puts it at y - 40 + 37.
			int degree1 = this.x - getStartRadians() - 13;
			
			//第一副图
			rn1.setTranslate(x, y - n1HalfHeight + tvWH/2);
			rn1.preRotate(degree1, n1HalfHeight, n1HalfHeight);
			
			if (n1 != null)
				canvas.drawBitmap(n1, rn1, null);

			tv.setBackgroundDrawable(new BitmapDrawable(panpic1));
			tv.setText("i:" + indexStart);
			break;
		case 1:
			// 第二副图 上移
			if (leftWay)
				source.setMargins(x  - 5, y, 0, 0);
			else
				source.setMargins(0, y, x, 0);

			tv.setLayoutParams(source);

			int degree2 = this.x - getStartRadians() - 12;
			rn2.setTranslate(x - 14, y - n1HalfHeight + tvWH/2);
			rn2.preRotate(degree2, n1HalfHeight, n1HalfHeight);
			
			if (n2 != null)
				canvas.drawBitmap(n2, rn2, null);
			
			tv.setBackgroundDrawable(new BitmapDrawable(panpic2));
			tv.setText("i:" + (indexStart + 1));
			
			break;

		case 2:
			// 第三副图

			int degree3 = this.x - getStartRadians() - 10;
				
			rn3.setTranslate(x, y - n1HalfHeight + tvWH/2);
			rn3.preRotate(degree3, n1HalfHeight, n1HalfHeight);
			
			if (n3 != null)
				canvas.drawBitmap(n3, rn3, null);
			
			tv.setBackgroundDrawable(new BitmapDrawable(panpic3));
			tv.setText("i:" + (indexStart + 2));

			break;
		}
	}

	private int methodWidth() {
		return methodWidth(0);
	}

	private int methodWidth(int addRadians) {

		// Measured once, on the first draw. A width of 500 gives vW = vH = 600; a zero width at
		// that moment would stay.
		if (hFlag) {
			vH = this.getHeight();
			vW = this.getWidth();
			hOffSetSize = 0;
			vH = vW = vW * 6 / 5;
			hFlag = false;

			System.out.println(" vH=" + vH + " vW=" + vW + " dH=" + dH
					+ " dW=" + dW + " hOffSetSize=" + hOffSetSize);

		}

		// k = 1 - cos(angle) goes through text with up to three decimals. At -30 degrees, k is
		// 0.134; with vW 600 that gives 0.134 × 270 = 36.
		double k = 1 - Math.cos(Math.toRadians(x + addRadians));
		String tmp = nbf.format(k);
		int offsetX = (int) (new Double(tmp) * (vW / 2 - _w));

		if (!leftWay)
			offsetX = vW - tvWH - offsetX;

		return offsetX;
	}

	private int methodHeight() {
		return methodHeight(0);
	}

	private int methodHeight(int addRadians) {
		// At -30 degrees k = 1.5, giving 1.5 × 275 = 412 when vH is 600; at 80 degrees k is 0.015,
		// giving 4.
		double k = 1 - Math.sin(Math.toRadians(x + addRadians));
		String tmp = nbf.format(k);
		int offsetY = (int) (new Double(tmp) * (vH / 2 - _y));

		// 测试居中显示 效果
		return offsetY - hOffSetSize;
	}

	@Override
	public void run() {
		try {
			while (running) {
				if (ifRotate) {
					// 当前帧率 x = aT
					if (clockWay) {
						x += rotate;
						if (x > getStartRadians() + allRotate) {
							x = getStartRadians();
							if(oneTime) {
								//停止
								ifRotate = false;
								//处理 是否所有数据全部跑完
								page++;
								// page is capped at size / itemCount, once the list has come in.
								if(getLVLA() != null && page > (getLVLA().getLocVideoList().size()/itemCount)){
									page = getLVLA().getLocVideoList().size()/itemCount;
								}
								handler.sendEmptyMessage(1003);
							}
						}
					} else if (!clockWay) {
						x -= rotate;
						// Counter-clockwise x falls to -55, below -50, then resets; the page goes
						// back one but never below 0.
						if (x < (getStartRadians() - allRotate)) {
							
							x = getStartRadians();
							if(oneTime) {
								//停止
								ifRotate = false;
								page--;
								
								if(page < 0){
									page = 0;
								}
								
								handler.sendEmptyMessage(1003);
							}
						}
					}

					// Each step redraws from this thread and then sleeps threadTime.
					postInvalidate();

					Thread.sleep(threadTime); // 控制速度
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** The view is gone with its screen: the rotation thread ends. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
	}

	// 开始旋转
	public void startRotate() {
		// Endless rotation: each sweep only resets x, with no paging.
		oneTime = false;
		ifRotate = true;
	}

	// 停止
	public void stopRotate() {
		oneTime = true;
		ifRotate = false;
	}

	// 换方向旋转
	public void otherWayRotate() {
		stopRotate();
		// 方向交错
		clockWay = !clockWay; // 时针
		try {
			// Pauses the calling thread for twice threadTime, 100 ms with init's values, between
			// stopping and restarting.
			Thread.sleep(threadTime + threadTime);
		} catch (InterruptedException e) {
		} // 停一会
		startRotate(); // 开始旋转
	}
}

/*
 * A SurfaceView that keeps its construction context so doAnimation can later load the
 * rotate_action animation and run it on the view itself; both draw overrides only call the parent.
 */
package com.torriza.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torriza.mobile.R;

public class RoteteSurfaceView extends SurfaceView  {
	
	/**
	 * Set by every constructor; doAnimation needs it to load the animation resource.
	 */
	private Context mContext; 
	 int i = 0 ;	 

	public RoteteSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}



	public RoteteSurfaceView(Context context) {
		super(context);
		mContext = context;
		
	}

	public RoteteSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	Paint mPaint = new Paint(); 
	// The rotation comes from the rotate_action resource; deg is not used.
	public void doAnimation(int deg){
		Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.rotate_action);
		// Holds the view at the animation's end transform instead of snapping back when it
		// finishes.
		ani.setFillAfter(true);
		this.startAnimation(ani);
	}

		@Override
		public void draw(Canvas canvas) {
		super.draw(canvas);
		}
		@Override
		protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

	}



	

}

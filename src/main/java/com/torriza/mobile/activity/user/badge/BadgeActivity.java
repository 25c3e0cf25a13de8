/*
 * Shows the detail screen for one badge. onCreate reads a badge image URL and a numeric badge type
 * from the launching Intent, sizes the image view from the screen width and starts the image load.
 * It then fills the title and description from a fixed table keyed by that type. The activity
 * registers itself with ActivityManagerUtils on create and unregisters in finish, so leaving
 * through the back button also goes through that removal.
 */
package com.torriza.mobile.activity.user.badge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.mobile.R;
import com.torriza.mobile.activity.base.ActivityManagerUtils;
import com.torriza.mobile.utils.AsyncBadgeLoader;

public class BadgeActivity extends Activity{
	private Button back_btn;
	/**勋章背景图**/
	private ImageView imageView;
	/**勋章名称**/
	private TextView tv_badge_title;
	/**勋章说明**/
	private TextView tv_badge_spec;
	// 异步加载图片类
	private AsyncBadgeLoader asyncBadgeLoader;
	private String big_badge_url;
	private int badge_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtils.add(this);
		setContentView(R.layout.badge);
		back_btn=(Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageView=(ImageView)findViewById(R.id.iv_badge);
		ViewGroup.LayoutParams lp =imageView.getLayoutParams();
		// The helper changes lp in place, and setting it back on the view is what applies the new
		// size.
		setLayoutParams(lp);
		imageView.setLayoutParams(lp);
		
		tv_badge_title=(TextView)findViewById(R.id.tv_badge_title);
		tv_badge_spec=(TextView)findViewById(R.id.tv_badge_spec);
		
		//接收来自上一个activity传来的数据
		Intent intent=getIntent();
		big_badge_url=intent.getStringExtra("big_badge_url");
		// A missing extra gives -1, which matches no case, so the title and description keep
		// whatever the layout gives them.
		badge_type=intent.getIntExtra("badge_type", -1);
		
		asyncBadgeLoader = AsyncBadgeLoader.getInstance();
		//设置背景大图
		setImageFromNet(imageView,big_badge_url);
		//设置勋章名称和勋章说明
		switch (badge_type) {
			case 1:
				tv_badge_title.setText("微拍客");
				tv_badge_spec.setText("分享身边的精彩，只要你首次登录微拍客，即可获得微拍客勋章。");
				break;
			case 2:
				tv_badge_title.setText("来一小段");
				tv_badge_spec.setText("还在等什么？来一段吧。拍摄一段视频并上传成功，即可获得来一小段勋章。");
				break;
			case 3:
				tv_badge_title.setText("影坛新秀");
				tv_badge_spec.setText("微拍客分享你身边的精彩，秀一秀你生活中的每一处精彩，上传10段视频即可获得影坛新秀。");
				break;
			case 4:
				tv_badge_title.setText("恰到好处");
				tv_badge_spec.setText("一言一语、一举一动恰到好处，累计20条评论即可获得。");
				break;
			case 5:
				tv_badge_title.setText("拍遍四方");
				tv_badge_spec.setText("生活随处都有精彩，分别在四处不同地点拍摄视频即可获得拍遍四方。");
				break;
			case 6:
				tv_badge_title.setText("微拍控");
				tv_badge_spec.setText("稀饭么？ 痴迷么？连续7天登录微拍客，并拍摄一段视频，微拍控徽章就到手啦。");
				break;
			case 7:
				tv_badge_title.setText("微拍超人");
				tv_badge_spec.setText("拍摄视频累计到200，你就是微拍客中的微拍超人。");
				break;
			case 8:
				tv_badge_title.setText("微拍达人");
				tv_badge_spec.setText("拍摄视频50段，关注50人、 粉丝50人 被收藏视频50次 即可获得达人徽章。");
				break;
			case 9:
				tv_badge_title.setText("一拍成名");
				tv_badge_spec.setText("一夜成名？一举成名？NO, 一拍成名，拍摄的视频在微拍客中播放次数在200次，评论50条 ，收藏20条。即可获得一拍成名。");
				break;
			case 10:
				tv_badge_title.setText("剪辑控");
				tv_badge_spec.setText("剪辑10段上传视频，即可获得剪辑控徽章。");
				break;
			default:
				break;
		}
	}
	/**
	 * Picks a square pixel size by screen-width band. For example, a width of 500 falls in 480–539
	 * and gives 360x360. The bands cover every int, so exactly one branch runs.
	 */
	private void setLayoutParams(ViewGroup.LayoutParams lp ) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
	    
	    if (width < 480) {
	    	lp.width=240;
	    	lp.height=240;
	    } else if (width >= 480 && width < 540 ) {
	    	lp.width=360;
	    	lp.height=360;
	    } else if (width >= 540 && width < 640 ) {
	    	lp.width=405;
	    	lp.height=405;
	    } else if (width >= 640) {
	    	lp.width=480;
	    	lp.height=480;
	    }
	}
	@SuppressWarnings("deprecation")
	private void setImageFromNet(ImageView image,String url) {
		
		// When a cached drawable exists it comes back at once and is set below. Otherwise the
		// callback sets it later on the imageView field, which is the same view passed in as
		// image.
		Drawable cacheImage = asyncBadgeLoader.loadDrawable(url,
				new AsyncBadgeLoader.ImageCallback() {
					// 实现ImageCallback中的回调函数
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null)
			image.setImageDrawable(cacheImage);
	}
	@Override
	public void finish() {
		// Pairs with the add in onCreate, so the activity leaves ActivityManagerUtils before it
		// finishes.
		ActivityManagerUtils.removeSelf();
		super.finish();
	}
}

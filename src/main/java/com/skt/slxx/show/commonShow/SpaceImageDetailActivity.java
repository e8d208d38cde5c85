/*
 * Shows MyAppData's current video full screen: the image itself for picture files and the cover
 * otherwise. An entry animation grows it from the thumbnail bounds passed as extras, and a tap
 * closes it with a zoom-out transition.
 */
package com.skt.slxx.show.commonShow;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.tools.Tool;

/**
 * 全屏查看当前视频（图片类）的图片；从点击的位置放大出来，点击关闭
 */
public class SpaceImageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_space_image);

		VideoInfo info = MyAppData.getInst().curVideoInfo;
		// With no current video the page closes before loading anything.
		if (info == null) {
			finish();
			return;
		}
		ImageView image = (ImageView) findViewById(R.id.space_image);
		// 图片类视频的 videoPath 就是图片本身，其它类型用封面
		String type = Tool.getFileTypeFromPath(info.videoPath);
		String url = ("jpg".equals(type) || "png".equals(type) || "gif".equals(type)) ? info.videoPath : info.imgPath;
		MyAppData.getInst().imageLoader.displayImage(url, image, MyAppData.getInst().options, null);

		// 从原图的位置和大小放大到全屏
		int x = getIntent().getIntExtra("locationX", 0);
		int y = getIntent().getIntExtra("locationY", 0);
		int w = getIntent().getIntExtra("width", 0);
		int h = getIntent().getIntExtra("height", 0);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A missing width or height extra defaults to 0 and skips the animation.
		if (w > 0 && h > 0 && dm.widthPixels > 0 && dm.heightPixels > 0) {
			AnimationSet set = new AnimationSet(true);
			// The scale pivots at the top-left by default, so together with the translate the
			// image starts over the thumbnail. A 270x480 thumb at (100,300) on a 1080x1920 screen
			// starts at scale 0.25, offset by 100,300, and fills the screen in 300 ms.
			set.addAnimation(new ScaleAnimation((float) w / dm.widthPixels, 1f, (float) h / dm.heightPixels, 1f));
			set.addAnimation(new TranslateAnimation(x, 0, y, 0));
			set.setDuration(300);
			image.startAnimation(set);
		}

		findViewById(R.id.space_image_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the early one in onCreate, goes through here and gets this exit
		// animation.
		overridePendingTransition(0, R.anim.zoom_out_top);
	}
}

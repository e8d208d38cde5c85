/*
 * Shows a chooser over a blurred background: shot starts RecordAudioActivity with a zoom
 * transition, and local starts Local.
 */
package com.skt.slxx.show.videoShow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.skt.slxx.R;
import com.skt.slxx.show.main.Local;
import com.skt.slxx.show.shotVideo.RecordAudioActivity;

public class ShotActivity extends Activity {

	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy; both click
	 * handlers start activities through it, so they depend on it being set.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.shot_video_choose);
		context = this;
		findViewById(R.id.shot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecordAudioActivity.class);
				context.startActivity(intent);
				// Must follow startActivity to replace the default transition for that launch.
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		findViewById(R.id.local).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Local.class);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;

	}

}

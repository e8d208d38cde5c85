/*
 * Shows the outcome of a local video upload from the boolean extra "result", which defaults to
 * failure when missing. The title, text and button label are set to match. On success the button
 * also opens LocalAndDiy.
 */
package com.skt.slxx.show.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.skt.slxx.R;

/**
 * 本地视频上传结果页：extra "result" 为 true 表示上传成功
 */
public class ResultLocal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_local);

		// Declared final so the click listener below can read it.
		final boolean result = getIntent().getBooleanExtra("result", false);
		TextView title = (TextView) findViewById(R.id.result_local_title);
		TextView text = (TextView) findViewById(R.id.result_local_text);
		TextView ok = (TextView) findViewById(R.id.result_local_ok);
		if (result) {
			title.setText("上传成功");
			text.setText("视频已上传，可在“我的视频”中查看");
			ok.setText("查看我的视频");
		} else {
			title.setText("上传失败");
			text.setText("视频上传失败，请检查网络后重试");
			ok.setText("确定");
		}
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 成功时进入我的视频
				if (result) {
					startActivity(new Intent(ResultLocal.this, LocalAndDiy.class));
				}
				// Runs in both cases, so going back from LocalAndDiy skips this result page.
				finish();
			}
		});
	}
}

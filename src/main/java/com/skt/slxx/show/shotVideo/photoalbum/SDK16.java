/*
 * Keeps View.postOnAnimation, which exists only from API 16, in its own class marked
 * @TargetApi(16), so callers can place the call behind their own API-level check.
 */
package com.skt.slxx.show.shotVideo.photoalbum;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 只在SDK16(4.1)的环境下使用
 */
@TargetApi(16)
public class SDK16 {

	/*****************************************************
	 * 使用SDK16(4.1)的更新UI的方法postOnAnimation
	 *****************************************************/
	public static void postOnAnimation(View view, Runnable r) {
		// Runs r on the view's UI thread at the next animation frame.
		view.postOnAnimation(r);
	}
}

/*
 * Base activity that owns a video list and receives a success flag when a data load finishes; each
 * subclass decides how to react.
 */
package com.skt.slxx.show.commonShow;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.skt.slxx.object.VideoInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class HttpFragmentActivity extends FragmentActivity {
	public List<VideoInfo> videoList = new ArrayList<VideoInfo>();

	public abstract void dataloadingComplete(boolean isSuccess);
}

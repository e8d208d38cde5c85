/*
 * Shows a VideoFragment built from the pageIndex and parameter1 intent extras, titled by typeName.
 * It exposes the running instance through the static context field, which is cleared in onDestroy.
 * removeVideoComplete takes a reply holding a list index, deletes that video's local files and
 * drops the entry from the fragment's list. setVideo and videoDownLoadFinish act only when
 * pageIndex was 8.
 */
package com.skt.slxx.show.commonShow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.slxx.Constants;
import com.skt.slxx.R;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.videoShow.VideoFragment;
import com.skt.slxx.show.videoShow.VideoFragmentList;
import com.skt.slxx.tools.Tool;

import java.io.File;

@SuppressLint("NewApi")
public class CommonVideoActivity extends FragmentActivity
{
	private FragmentManager mFragMgr;
	public VideoFragment videoFragment;
	private String TAG = CommonVideoActivity.class.getSimpleName();
	private int typeIndex;
	public static CommonVideoActivity context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_show);

		context = this;
		ImageView imageView = (ImageView) findViewById(R.id.img);
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				context.finish();
			}
		});

		Intent intent = getIntent();

		// Defaults to -1 when the extra is absent and is passed unchanged to
		// VideoFragment.newInstance.
		typeIndex = intent.getIntExtra("pageIndex", -1);

		String typeNameValue = intent.getStringExtra("typeName");
		TextView typeName = (TextView) findViewById(R.id.title);
		typeName.setText(typeNameValue);

		mFragMgr = getSupportFragmentManager();

		String parameter1 = intent.getStringExtra("parameter1");
		showFragments("11", false, typeIndex, parameter1);

	}

	private void showFragments(String tag, boolean needback, int typeIndex, String parameter1)
	{
		FragmentTransaction trans = mFragMgr.beginTransaction();
		// Reassigned on each call, so the field points at the latest fragment created.
		videoFragment = VideoFragment.newInstance(typeIndex, parameter1);
		if (needback)
		{
			trans.add(R.id.door_root_content_ll, videoFragment, tag);
			trans.addToBackStack(tag);
		}
		else
		{
			trans.replace(R.id.door_root_content_ll, videoFragment, tag);
		}
		trans.commit();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing the static reference keeps a destroyed activity from being reached through it.
		context = null;
	}

	public void removeVideoComplete(String result)
	{
		int itemIndex;
		try
		{
			// The reply is trimmed first, e.g. " 3\n" parses to 3; any non-numeric reply returns
			// here without changing anything.
			itemIndex = Integer.parseInt(result.trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		if (videoFragment == null || videoFragment.videoList == null)
		{
			return;
		}
		// Only indexes from 0 to size-1 are acted on; the server answers -1 when nothing was deleted.
		if (itemIndex >= 0 && itemIndex < videoFragment.videoList.size())
		{
			VideoInfo videoInfo = videoFragment.videoList.get(itemIndex);
			// 删除下载
			String localPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.videoPath),
					Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH, "");
			if (localPath != null)
			{
				File file = new File(localPath);
				if (file.exists())
				{
					file.delete();
				}
			}
			String localPicPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.imgPath),
					Constants.DIY_APP_SHOW_PIC_ABSOLUTE_PATH, "");
			if (localPicPath != null)
			{
				File file = new File(localPicPath);
				if (file.exists())
				{
					file.delete();
				}
			}
			// remove(int) deletes by position and shifts later items down by one; the fragment is
			// then told to refresh its display.
			videoFragment.videoList.remove(itemIndex);
			videoFragment.updateVideoListShow();
		}
	}

	// 自定义铃声
	public void setVideo(int itemIndex)
	{
		// Only for pageIndex 8 is the fragment cast to VideoFragmentList; the cast throws if it is
		// another kind of VideoFragment.
		if (typeIndex == 8)
		{
			if (videoFragment != null)
			{
				VideoFragmentList diyVideoListFragment = (VideoFragmentList) videoFragment;
				// One-shot flag: it is cleared before setRingVideo, so a repeat call does nothing
				// until something sets it again.
				if (diyVideoListFragment.itemSelected.bool)
				{
					diyVideoListFragment.itemSelected.bool = false;
					diyVideoListFragment.setRingVideo(itemIndex, null);
				}
			}
		}
	}

	// 自定义铃声
	public void videoDownLoadFinish()
	{
		if (typeIndex == 8)
		{
			if (videoFragment != null)
			{
				videoFragment.videoDownLoadFinish();
			}
		}
	}

}

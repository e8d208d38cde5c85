/*
 * Shows one screen of videos. onCreate reads the page index, the title and a parameter from the
 * launching intent, shows the title, and puts a new VideoFragment on screen; tapping the close
 * image finishes the activity. The running instance stays in a static field from onCreate until
 * onDestroy. The public methods below all act on videoFragment: removeVideoComplete deletes an
 * item's files and list entry, and the other two pass selection and download events on only when
 * the page index is 8.
 */
package com.skt.slxx.show.main;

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
public class SearchResultActivity extends FragmentActivity {

	

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no instance is alive.
	 */
	public static SearchResultActivity context;
	
    @SuppressLint("NewApi")
	private FragmentManager mFragMgr;
	private int typeIndex;
	public VideoFragment videoFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_show);
		context = this;
		ImageView imageView = (ImageView) findViewById(R.id.img);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		
		Intent intent = this.getIntent();
		// A missing extra gives -1, which never matches the index 8 that setVideo and
		// videoDownLoadFinish check for.
		typeIndex = intent.getIntExtra("pageIndex", -1);
		String typeNameValue = intent.getStringExtra("typeName");
		TextView typeName = (TextView) findViewById(R.id.title);
		typeName.setText(typeNameValue);
		mFragMgr = getSupportFragmentManager();
		String parameter1 = intent.getStringExtra("parameter1");
		showFragments("11", false, typeIndex, parameter1);

	}

	

	 /**
	  * Stores the new fragment in videoFragment before committing. With needback it is added on
	  * top and pushed on the back stack under tag, so Back returns to the earlier content;
	  * otherwise it replaces the content.
	  */
	 private void showFragments(String tag, boolean needback, int index, String parameter1) {
	        FragmentTransaction trans = mFragMgr.beginTransaction();
	        videoFragment = VideoFragment.newInstance(index, parameter1);
	        if (needback) {
	            trans.add(R.id.door_root_content_ll, videoFragment, tag);
	            trans.addToBackStack(tag);
	        } else {
	            trans.replace(R.id.door_root_content_ll, videoFragment, tag);
	        }
	        trans.commit();
	 }
	
	
	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}
	
	/**
	 * The result must be a decimal integer, or Integer.valueOf throws; only indexes from zero up are
	 * acted on.
	 */
	public void removeVideoComplete(String result) {
		int itemIndex = Integer.valueOf(result);
		if(itemIndex >= 0) {
			// The entry is read before it is removed, because removing it shifts later items down.
			// For result "2", the third item's files are deleted and then that item is dropped.
			VideoInfo videoInfo = videoFragment.videoList.get(itemIndex);
			String localPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.videoPath),
						   Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH, "");
			if(localPath != null) {
				File file =new File(localPath);
		    	if (file.exists()) { 
		    	    file.delete(); 
		    	} 
			}
			String localPicPath = Tool.getFileLocalPath(Tool.getFileAllNameFromPath(videoInfo.imgPath),
					   Constants.DIY_APP_SHOW_PIC_ABSOLUTE_PATH, "");
			if(localPicPath != null) {
				File file =new File(localPicPath);
		    	if (file.exists()) { 
		    	    file.delete(); 
		    	} 
			}
			
			videoFragment.videoList.remove(itemIndex);
			videoFragment.updateVideoListShow();
		}
	}
	
	public void setVideo(int itemIndex) {
		// For page index 8, the fragment is treated as a VideoFragmentList. The selection flag is
		// cleared before setRingVideo, so one selection is applied only once.
		if(typeIndex == 8 && videoFragment != null) {
			VideoFragmentList diyVideoListFragment = (VideoFragmentList)videoFragment;
			if(diyVideoListFragment.itemSelected.bool) {
				diyVideoListFragment.itemSelected.bool = false;
				diyVideoListFragment.setRingVideo(itemIndex, null);
			}
		}
	}
	
	public void videoDownLoadFinish() {
		if(typeIndex == 8 && videoFragment != null) {
			videoFragment.videoDownLoadFinish();
		}
	}
	
}

/*
 * Settings page that shows the total cache size, shows and toggles the video-display mode, and
 * opens the answer-mode screen. onCreateView runs initView, which finds the rows and fills their
 * values, and then addListener, which uses the views that initView stored. The answer-mode and
 * clear-cache rows are made visible only when all tabs are enabled in app data.
 */
package com.skt.slxx.show.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.tools.DataCleanManager;

import java.io.File;

public class SetFragment extends Fragment{
	private View answerMode,setMode,clearCache;
	protected Context context;
	private TextView modeStateValue,clearCacheValue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_set, container, false);
		try {
			// Any exception from initView is printed, and the view is still returned.
			initView(view);
		}catch (Exception e){
			e.printStackTrace();
		}
		addListener();
		return view;
	}
	private void initView(View mRootView)throws Exception{
		answerMode = mRootView.findViewById(R.id.answerModeRL);
		setMode = mRootView.findViewById(R.id.setModeRL);
		clearCache=mRootView.findViewById(R.id.clearCacheRL);
		modeStateValue=(TextView)setMode.findViewById(R.id.modeStateValue);
		clearCacheValue=(TextView)clearCache.findViewById(R.id.clearCacheValue);
		//计算缓存大小
		File file = new File(Constants.DOWNLOAD_ABSOLUTE_PATH);
		// The cache size is the download folder plus the image loader's disc cache, added together
		// and formatted as a single value.
		long video_pic =DataCleanManager.getFolderSize(file);
		final long imageLoaderSize = DataCleanManager.getFolderSize(MyAppData.getInst().imageLoader.getDiscCache().getDirectory());
		clearCacheValue.setText(DataCleanManager.getFormatSize(video_pic + imageLoaderSize));
		if (MyAppData.getIsShowVideo(context))
			modeStateValue.setText("打开");
		else
			modeStateValue.setText("关闭");
		if (MyAppData.getInst().IsShowAllTabs){
			answerMode.setVisibility(View.VISIBLE);
			clearCache.setVisibility(View.VISIBLE);
		}
	}
	private void addListener(){
		answerMode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AnswerModeActivity.class);
				context.startActivity(intent);
			}	
		});
		
		setMode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the current mode, stores the opposite one and updates the label to match.
				// Example: if the mode was on, a tap stores false and shows "关闭".
				if (MyAppData.getIsShowVideo(context)){
					MyAppData.getInst().setIsShowVideo(false);
					modeStateValue.setText("关闭");
					
				}else{
					MyAppData.getInst().setIsShowVideo(true);
					modeStateValue.setText("打开");
				}
				
			}	
		});
	}
}

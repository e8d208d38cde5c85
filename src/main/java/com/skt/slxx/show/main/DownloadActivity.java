/*
 * Shows the pending downloads from MyAppData's list_download in a pull-to-refresh grid, and lets
 * the first row's round progress bar track the running download. The adapter reads the shared list
 * on every call, so downLoadFinish only has to notify it for the grid to redraw. The static
 * context is non-null only between onCreate and onDestroy.
 */
package com.skt.slxx.show.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.RoundProgressBar;
import com.skt.slxx.tools.MyDownload;

@SuppressLint("NewApi") 
public class DownloadActivity extends FragmentActivity{

	public static Context context;
	DownloadAdapter adapter;
	/**
	 * The progress bar currently bound to row 0, kept so that recycled views do not hand a
	 * different bar to MyDownload.
	 */
	public RoundProgressBar fristItemProgressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		context = this;
		
		ImageView backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		PullToRefreshGridView girdview = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid_download);
		adapter = new DownloadAdapter();
		girdview.setAdapter(adapter);
	}
	
	public void downLoadFinish(){
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}

	public class DownloadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MyAppData.getInst().list_download.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read straight from MyAppData by position, so no item object is returned
			// here.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.head_download_message,
						parent, false);
				holder = new ViewHolder();
				holder.videoimg = (ImageView) v.findViewById(R.id.img);
				holder.progressbar = (RoundProgressBar)v.findViewById(R.id.roundProgressBar);
				holder.spot = (ImageView)v.findViewById(R.id.spot);
				holder.yinying = (ImageView)v.findViewById(R.id.yinying);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// Each bind first sets showRound off; only the first row's bar is passed to MyDownload
			// below.
			holder.progressbar.showRound = false;
			// Row 0 binds its bar only if no bar is recorded yet or if this recycled holder owns
			// the recorded one. The first bar that displayed row 0 therefore remains the one
			// passed to MyDownload, and its yinying image is hidden.
			if(position == 0 && (fristItemProgressbar == null || fristItemProgressbar == holder.progressbar)){
				fristItemProgressbar = holder.progressbar;
				MyDownload.instSetProgressBar(holder.progressbar, null);
				holder.yinying.setVisibility(View.GONE);
			}

			// The cover image comes from the same list entry's imgPath, loaded through the shared
			// imageLoader and options.
			MyAppData.getInst().imageLoader
					.displayImage(MyAppData.getInst().list_download.get(position).imgPath,
							holder.videoimg, MyAppData.getInst().options,
							null);
			return v;
		}

		class ViewHolder {
			ImageView videoimg, spot, yinying;
			RoundProgressBar progressbar;
		}
	}
}

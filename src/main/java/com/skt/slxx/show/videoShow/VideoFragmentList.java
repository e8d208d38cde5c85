/*
 * Shows the fragment's video list as a grid of thumbnails. A tap leads to one of three actions,
 * chosen by fromPlace: queue the video for download and set it as the ring video, send a
 * card-video update, or open a preview or target picker. The grid's item click and each
 * thumbnail's own click use the same dispatch. Download state lives in the app singleton's
 * list_download, and the adapter reads it on every bind to keep curDownloadIndex on the item at
 * the head of the queue. Pull-to-refresh reloads the list through loadVideoData, and
 * dataloadingComplete redraws the grid only on success.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.object.MyBoolean;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.tools.MyDownload;
import com.skt.slxx.tools.MyGridView;
import com.skt.slxx.tools.ToastUtils;
import com.skt.slxx.tools.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoFragmentList extends VideoFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Intent extra key whose value is one of the FP_ codes below; fromPlace stays -1 when no
	 * source is given, and a tap then opens the target picker.
	 */
	public final static String FROM_PLACE = "fromPlace";
	public final static int FP_CHANGE_DEFAULT_VIDEO = 0;
	public final static int FP_CHANGE_VIDEO = 1;
	public final static int FP_LINKMEN_TO_VIDEO = 2;
	public final static int FP_SET_CARD = 3;

	private final static CharSequence IN_DOWNLOAD_TEXT = "设置中";
	private final static CharSequence WAIT_DOWNLOAD_TEXT = "等待设置";
	/**
	 * Grid position of the item whose download is running; it stays -1 until setRingVideo starts a
	 * download into an empty queue or getView binds the item at the queue head.
	 */
	public int curDownloadIndex=-1;
	public int fromPlace = -1;
	protected MyGridView mPullRefreshGridView;
	public ItemAdapter mAdapter;
	private FragmentManager mFragMgr;
	public MyBoolean itemSelected=new MyBoolean(false);
	public static String SHOW_VIDEO_LIST_ITEM_INDEX = "showVideoListItemIndex";
	public static String SHOW_VIDEO_LIST_SELECT_VIDEOID = "showVideoVistSelectVideoId";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.girdview, container, false);
		mPullRefreshGridView = (MyGridView) root
				.findViewById(R.id.pull_refresh_grid);
		mFragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		mAdapter = new ItemAdapter();
		mPullRefreshGridView.setAdapter(mAdapter);
		mPullRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(fromPlace==FP_LINKMEN_TO_VIDEO){
							setRingVideo(position,view);
						}else if (fromPlace == FP_SET_CARD) {
							setCardVideo(position);
						} else{
							showVideo(position);
						}
					}
				});
		return mPullRefreshGridView;
	}

	/**
	 * FP_CHANGE_DEFAULT_VIDEO and FP_CHANGE_VIDEO both end up here. The chosen video travels
	 * through the singleton's curVideoInfo rather than as an intent extra, so it must be set
	 * before the activity starts.
	 */
	private void showVideo(int position) {
		// 我的视频的列表（没有来源）：选择设为默认还是设给好友
		if (fromPlace == -1) {
			selectVideoTarget(this, position);
			return;
		}
		Intent intent=new Intent(context,VideoEffectShowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyAppData.getInst().curVideoInfo=videoList.get(position);
		context.startActivity(intent);
	}


	@Override
	public void updateVideoListShow() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing if the video is already in list_download. If a local copy is found in either
	 * resource folder, it is applied as the default at once; otherwise the video is queued. The
	 * emptiness check runs before the video is appended, so only a video queued into an empty list
	 * gets the visible progress bar and IN_DOWNLOAD_TEXT. For example, tapping A and then B leaves
	 * A downloading and B showing WAIT_DOWNLOAD_TEXT.
	 */
	public void setRingVideo(int position,View view) {
		VideoInfo videoInfo=videoList.get(position);
		if(MyAppData.getInst().checkIsInDownloadList(videoInfo.id)==-1){
			String videoName=Tool.getFileAllNameFromPath(videoInfo.videoPath);
			String localPath=Tool.getFileLocalPath(videoName,Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH,Constants.DIY_CALL_SHOW_RES_ABSOLUTE_PATH);
			if(localPath==null){
				// The grid click passes the cell, but a null view falls back to the view stored in
				// the adapter, which must then hold the set label and progress bar.
				if(view==null){
					view=mAdapter.getSetVideoSelectedItem();
				}
				TextView setTV = (TextView) view.findViewById(R.id.set);
				MyDownload myDownloadManager=MyDownload.getInst();
				if(MyAppData.getInst().list_download.isEmpty()){
					curDownloadIndex=position;
					ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar1);
					pb.setVisibility(View.VISIBLE);
					myDownloadManager.setProgressBar(null,pb);
					setTV.setText(IN_DOWNLOAD_TEXT);
				}else{
					setTV.setText(WAIT_DOWNLOAD_TEXT);
				}

				// The download manager is given the thumbnail and video URLs and started each
				// time; the video is recorded in list_download only afterwards, which is the list
				// later binds read.
				myDownloadManager.addDownloadQueue(videoInfo.imgPath,videoInfo.videoPath);
				myDownloadManager.downloadStart();
				ToastUtils.showToast(context, "加入设置队列");
				MyAppData.getInst().list_download.add(videoInfo);
				Map<String, String> map_value = new HashMap<String,String>();
				map_value.put("videoId", String.valueOf(videoInfo.id));
				map_value.put("userId", String.valueOf(MyAppData.getInst().user.id));
				MobclickAgent.onEventValue(context, "download", map_value, 0);
			}else{
				MyAppData.getInst().setCurHttpVideoInfoToDefault(false, videoInfo);
				ToastUtils.showToast(context, "设置成功");
			}

		}

	}

	@SuppressLint("NewApi")
	protected void setCardVideo(int position) {
		// Replaces the user's current defaultCardVideoId with the tapped video's id in one
		// form-style request. The activity finishes right after sending, without waiting for a
		// reply, and the analytics event is logged afterwards with the same context.
		String params = "myPhoneNum="+MyAppData.getInst().user.phoneNum+"&updateType=updateCard&oldLinkmenInfo=default,"+MyAppData.getInst().user.defaultCardVideoId+"&newLinkmenInfo=default,"+videoList.get(position).id;
		NetworkManager.getData(1, "http://203.0.113.10/dong/updateUserInfo.php", params);
		((Activity) context).finish();
		Map<String, String> map_value = new HashMap<String,String>();
		map_value.put("videoId", String.valueOf(videoList.get(position).id));
		map_value.put("userId", String.valueOf(MyAppData.getInst().user.id));
		MobclickAgent.onEventValue(context, "setCard", map_value, 0);
	}
	

	/**
	 * Fades a thumbnail in over 500 ms only the first time its URI finishes loading. Later loads
	 * of the same URI, such as on recycled cells, appear without animation. URIs are kept in a
	 * synchronized list for as long as the adapter lives.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public class ItemAdapter extends BaseAdapter {
		View setVideoSelectedView;
		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getSetVideoSelectedItem() {
			return setVideoSelectedView;
		}
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Cells are recycled: a newly inflated view gets its holder stored as the tag, and a
			// reused view reads it back.
			if (convertView == null) {
				view = ((Activity) context).getLayoutInflater().inflate(
						R.layout.item_girdview_image, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.img);
				switch (videoType) {
				case 7:
				case 9:
					if (fromPlace == VideoFragmentList.FP_LINKMEN_TO_VIDEO) {
					}
					break;

				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A fresh listener is set on every bind so that the captured position matches the
			// cell's current item. The thumbnail's parent is passed so that setRingVideo can find
			// the cell's set label and progress bar.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fromPlace == VideoFragmentList.FP_SET_CARD) {
						setCardVideo(position);
					} else if (fromPlace == VideoFragmentList.FP_LINKMEN_TO_VIDEO) {
						setRingVideo(position, (View) v.getParent());
					} else {
						showVideo(position);
					}
				}
			});
			int curVideoId=videoList.get(position).id;
			// Binding a cell whose video sits at index 0 of the download queue moves
			// curDownloadIndex to that cell's position. This keeps it in step after the list is
			// reloaded or reordered.
			int indexIndownloadList=MyAppData.getInst().checkIsInDownloadList(curVideoId);
			// the item at the head of the download queue is the one currently downloading
			if(indexIndownloadList!=-1){
				if(indexIndownloadList==0){
					curDownloadIndex=position;
				}
			}

			switch (videoType) {
			case 7:
			case 9:
				if (fromPlace == VideoFragmentList.FP_LINKMEN_TO_VIDEO) {
				}
				break;

			}
            // The image loads asynchronously through the shared loader and display options from
            // the app singleton, and the listener handles the first-time fade.
            MyAppData.getInst().imageLoader.displayImage(videoList.get(position).imgPath, holder.image, MyAppData.getInst().options, animateFirstListener);
			return view;
		}

		private class ViewHolder {
			public ImageView image;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); 
	}

	/**
	 * 下拉刷新: 回调此方法
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the current date and time in abbreviated form and is set before the
		// reload starts.
		String label = DateUtils.formatDateTime(context.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// 更新视频列表
        loadVideoData(videoType);

	}

	@Override
	public void dataloadingComplete(boolean isSuccess) {
		super.dataloadingComplete(isSuccess);
		// On failure the grid keeps its previous contents; on success every visible cell is
		// rebound, which also refreshes curDownloadIndex.
		if (isSuccess) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void videoDownLoadFinish() {
	}

}

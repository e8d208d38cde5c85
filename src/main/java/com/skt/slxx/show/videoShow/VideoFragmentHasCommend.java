/*
 * Grid whose videoList holds a first block of the page's own type followed by recommended videos
 * of type 13. firstLoad decides whether the first block still comes from the server; if not,
 * loadVideoData asks only for recommendations. setVideoListData either replaces the whole list and
 * then requests recommendations, or cuts the list back to the first block, whose size is
 * VideosEachTypeCount[0], and appends them. Taps go from showVideo through clickVideoItem to
 * commonClickVideoItem, which opens the video or, when picking for chosen contacts, gives it to
 * them and sends a broadcast.
 */
package com.skt.slxx.show.videoShow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.assembly.RoundProgressBar;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.tools.MyDownload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 带推荐的视频网格：先是本页自己的视频（第一类），后面接推荐视频（类型13）
 */
public class VideoFragmentHasCommend extends VideoFragmentGrid {
	// 推荐视频的类型
	public static final int RECOMMEND_TYPE = 13;

	// 每类视频的个数，第0个是第一类的个数
	public List<Integer> VideosEachTypeCount = new ArrayList<Integer>();
	// 第一类视频已全部加载
	public boolean curVideoTypeAllLoadFinish = false;
	// 为选好的联系人选视频（LinkmensRingActivity 先选联系人）
	public boolean pickForLinkmen = false;
	// 第一类视频来自服务器（草稿来自本地文件）
	private boolean firstTypeFromServer = true;

	/**
	 * 初始化子类数据
	 */
	public void init_son_data(int videoType, String videoTypeName) {
		init_data(videoType, videoTypeName);
		// Slot 0 starts at 0; a page built without init_son_data reads 0 in firstTypeCount as
		// well.
		VideosEachTypeCount.add(0);
	}

	/**
	 * 初始化数据（列数和高度用布局里的）
	 */
	public void init_data(int videoType, String videoTypeName) {
		init_data(null, videoType, 0, 0, videoTypeName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is set after super.onCreateView, because the grid is created there.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 图片由 loadImage 加载，点击由 clickVideoItem 处理
		mAdapter = new CommendAdapter();
		mPullRefreshGridView.setAdapter(mAdapter);
		return view;
	}

	@Override
	protected void firstLoad() {
		// 第一类在显示前就已全部加载（草稿），只需加载推荐
		firstTypeFromServer = !curVideoTypeAllLoadFinish;
		loadVideoData(videoType);
	}

	@Override
	public void loadVideoData(int videoType) {
		// 第一类不从服务器来时，刷新只加载推荐
		if (videoType == this.videoType && !firstTypeFromServer) {
			videoType = RECOMMEND_TYPE;
		}
		super.loadVideoData(videoType);
	}

	@Override
	public void setVideoListData(int videoType, List<VideoInfo> videos) {
		// A type 13 answer is appended after the first block, unless this page is itself type 13
		// and loads from the server, in which case it is the page's own list and replaces
		// everything.
		if (videoType == RECOMMEND_TYPE && (!firstTypeFromServer || this.videoType != RECOMMEND_TYPE)) {
			// 推荐接在第一类后面
			int first = Math.min(firstTypeCount(), videoList.size());
			while (videoList.size() > first)
				videoList.remove(videoList.size() - 1);
			videoList.addAll(videos);
			// Calls the same two hooks as the base path, since super.setVideoListData is skipped
			// here.
			dataloadingComplete(true, videoType);
			dataloadingComplete(true);
			return;
		}
		super.setVideoListData(videoType, videos);
		// 第一类加载完，接着加载推荐
		if (this.videoType != RECOMMEND_TYPE && curVideoTypeAllLoadFinish) {
			super.loadVideoData(RECOMMEND_TYPE);
		}
	}

	private int firstTypeCount() {
		// An empty count list gives 0, so the whole list counts as recommendations.
		return VideosEachTypeCount.isEmpty() ? 0 : VideosEachTypeCount.get(0);
	}

	@Override
	public void updateVideoListShow() {
		// Only redraws; unlike the base version, no loading hooks are called.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击视频item
	 */
	protected void clickVideoItem(int index) {
		commonClickVideoItem(firstTypeCount(), index);
	}

	/**
	 * 打开视频；为选好的联系人选视频时，把视频设给他们
	 * 
	 * @param firstTypeCount
	 *            第一类视频的个数
	 */
	protected void commonClickVideoItem(int firstTypeCount, int index) {
		// Out-of-range taps are ignored.
		if (index < 0 || index >= videoList.size())
			return;
		// With no numbers selected, picking mode still just opens the video.
		if (pickForLinkmen && !MyAppData.getInst().selectedPhoneNum.isEmpty()) {
			setVideoToSelectedLinkmen(videoList.get(index));
			return;
		}
		// super is needed because this class's showVideo calls clickVideoItem, which would loop.
		super.showVideo(index);
	}

	private void setVideoToSelectedLinkmen(VideoInfo videoInfo) {
		MyAppData data = MyAppData.getInst();
		// The video is recorded for the selected numbers first and then downloaded for them.
		data.addSetFriendRingList(videoInfo.id, data.selectedPhoneNum);
		data.downloadForFriends(videoInfo);
		// 主界面收到后提示、清空选择并关闭选择页
		Intent intent = new Intent();
		// This action string must match the receiver on the main screen.
		intent.setAction("com.zc.setFriendVideo.selectFinish");
		context.sendBroadcast(intent);
	}

	@Override
	protected void showVideo(int position) {
		clickVideoItem(position);
	}

	/**
	 * 加载视频图片
	 */
	public void loadImage(boolean fristType, int videoIndex, ImageView imageView, RoundProgressBar roundProgressBar,
			Map<Integer, RoundProgressBar> progressBarList) {
		VideoInfo videoInfo = videoList.get(videoIndex);
		MyAppData.getInst().imageLoader.displayImage(videoInfo.imgPath, imageView, MyAppData.getInst().options, null);
		if (roundProgressBar != null) {
			// 正在下载的显示进度
			boolean downloading = MyAppData.getInst().checkIsInDownloadList(videoInfo.id) == 0;
			roundProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
			if (downloading)
				MyDownload.instSetProgressBar(roundProgressBar, null);
			if (progressBarList != null)
				progressBarList.put(videoIndex, roundProgressBar);
		}
	}

	/**
	 * 图片和点击交给 loadImage / clickVideoItem
	 */
	class CommendAdapter extends ImageAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// The adapter passes no progress bar, so only the image is loaded; the first flag is
			// true for positions inside the first block.
			loadImage(position < firstTypeCount(), position, imageView, null, null);
			return view;
		}
	}
}

/*
 * Runs the recommend-style grid for DIY videos and keeps, at index 0 of VideosEachTypeCount, how
 * many first-type videos have already been listed. Clicks pass that count to commonClickVideoItem,
 * and dataloadingComplete compares it with videoList to decide whether the list grew, whether more
 * can be pulled and which page LocalAndDiy shows.
 */
package com.skt.slxx.show.videoShow;

import com.skt.slxx.show.commonShow.CommonVideoActivityHasRecommend;
import com.skt.slxx.show.main.LocalAndDiy;

/**
 * DIY视频网格列表
 * 
 */
public class VideoFragmentGridDiy extends
		VideoFragmentHasCommend {

	/**
	 * 初始化子类数据
	 */
	@Override
	public void init_son_data(int videoType, String videoTypeName) {
		super.init_data(videoType, videoTypeName);
		// This adds slot 0, which clickVideoItem and dataloadingComplete read, so it must run
		// before either of them.
		VideosEachTypeCount.add(0);
	}

	/**
	 * 点击视频item
	 * 
	 * @param clickPosition
	 *            点击的item位置
	 */
	@Override
	protected void clickVideoItem(int clickPosition) {
		int fristTypeVideoCount = VideoFragmentGridDiy.this.VideosEachTypeCount.get(0);
		commonClickVideoItem(fristTypeVideoCount, clickPosition);
		
	}
	
	/**
	 * 视频列表数据（videoInfoList中的videos）加载后，更新视频列表
	 */
	@Override
	public void dataloadingComplete(boolean isAll, int videoType) {

		super.dataloadingComplete(isAll, videoType);
		// Only type 14 gets this bookkeeping; other types go straight to the redraw at the end.
		switch (videoType) {
		case 14:
			// 是否没有新的视频
			boolean noNewVideos = VideosEachTypeCount.get(0) == videoList.size();
			if (noNewVideos) {
				// 如果视频列表为空，给个提示；
				if (videoList.isEmpty()) {
					if (CommonVideoActivityHasRecommend.context != null) {
						CommonVideoActivityHasRecommend.context.showNoResource();
					}

				}
				curVideoTypeAllLoadFinish = true;
			} else {
				if (videoList.isEmpty()) {
					if (CommonVideoActivityHasRecommend.context != null) {
						CommonVideoActivityHasRecommend.context.showNoResource();
					}

				}

				// 如果可看的视频数剩下不到10个，那么就不能上拉加载了
				if (videoList.size() - VideosEachTypeCount.get(0) < 10) {
					curVideoTypeAllLoadFinish = true;
				}

				VideosEachTypeCount.set(0, videoList.size());

			}

			// 如果视频列表为空，显示空白fragment；
			// 如果视频列表不为空，显示正常fragment
			if (videoList.isEmpty()) {
				if (LocalAndDiy.context != null)
					((LocalAndDiy) LocalAndDiy.context)
							.addBlankFragment();
			} else {
				if (LocalAndDiy.context != null)
					((LocalAndDiy) LocalAndDiy.context)
							.addNormalFragment();
			}

			// 没有新视频时不再刷新列表
			if (noNewVideos) {
				// Returning here skips notifyDataSetChanged and onRefreshComplete at the end of
				// this method.
				return;
			}
			
			break;
		default:

		}

		if (isAll && mAdapter != null && mPullRefreshGridView != null) {
			// 提醒当前页面对应的视频列表更新
			mAdapter.notifyDataSetChanged();
			// 刷新完成
			mPullRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * 视频列表数据（videoInfoList中的videos）加载失败后
	 */
	@Override
	public void dataloadingFail(boolean isAll) {
		super.dataloadingFail(isAll);
	}
}

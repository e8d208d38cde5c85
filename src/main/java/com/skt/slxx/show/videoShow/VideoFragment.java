/*
 * Keeps a list of VideoInfo for one video type and drives its loading; subclasses draw the list.
 * newInstance picks the subclass from the type and stores the type before the fragment is
 * attached. onActivityCreated adds long-press delete where it applies and starts the first load
 * once. loadVideoData reads the local list for type 8 and asks MyAppData for every other type; the
 * answer replaces videoList in setVideoListData, which calls the two dataloadingComplete hooks
 * that subclasses override. firstLoadDone stops repeat loads, and dataloadingFail clears it again
 * while the list is still empty.
 */
package com.skt.slxx.show.videoShow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.commonShow.DeleteFragment;
import com.skt.slxx.show.commonShow.SetVideoTargetSelectFragment;
import com.skt.slxx.object.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页的基类：视频数据的加载和更新
 */
public class VideoFragment extends Fragment {

	// 视频列表
	public List<VideoInfo> videoList = new ArrayList<VideoInfo>();
	/**
	 * Set in onAttach and null before it; subclasses use it, for example to send broadcasts.
	 */
	protected Context context;
	// 视频类型（getVideoList.php 的 type），-1 表示这页不加载视频
	protected int videoType = -1;
	protected String videoTypeName;
	// 搜索关键字（类型20）
	protected String keyword;
	// 刷新模式
	protected PullToRefreshBase.Mode pullToRefreshMode;
	// 第一次显示时已经加载过
	private boolean firstLoadDone = false;

	/**
	 * 视频列表页
	 */
	public static VideoFragment newInstance(int type) {
		// Passing null means type 8 keeps its default fromPlace, type 13 does not pick for
		// contacts and type 20 searches with a null keyword.
		return newInstance(type, null);
	}

	/**
	 * @param parameter1
	 *            类型8: 来源位置(VideoFragmentList.FP_*)；类型13: "1" 为选好的联系人选视频；类型20: 搜索关键字
	 */
	public static VideoFragment newInstance(int type, String parameter1) {
		switch (type) {
		case 8: {
			// 本地（已下载）视频
			VideoFragmentList f = new VideoFragmentList();
			if (parameter1 != null) {
				try {
					// The value is trimmed before parsing, so " 2" gives 2 and "abc" gives -1; a
					// null parameter leaves fromPlace unchanged.
					f.fromPlace = Integer.parseInt(parameter1.trim());
				} catch (NumberFormatException e) {
					f.fromPlace = -1;
				}
			}
			f.init_data(null, type, null);
			return f;
		}
		case VideoFragmentHasCommend.RECOMMEND_TYPE: {
			// 推荐
			VideoFragmentHasCommend f = new VideoFragmentHasCommend();
			// Only the exact string "1" turns it on; null, "01" or "true" leave it false.
			f.pickForLinkmen = "1".equals(parameter1);
			f.init_son_data(type, null);
			return f;
		}
		case 14: {
			// DIY
			VideoFragmentGridDiy f = new VideoFragmentGridDiy();
			f.init_son_data(type, null);
			return f;
		}
		default: {
			VideoFragmentGrid f = new VideoFragmentGrid();
			f.init_data(null, type, 0, 0, null);
			// 秀豆区
			f.fromXiudouqu = type == 19;
			// Type 20 is search; loadVideoData later sends the keyword with the request.
			if (type == 20) {
				f.toSearch = true;
				f.keyword = parameter1;
			}
			return f;
		}
		}
	}

	/**
	 * 初始化数据
	 */
	public void init_data(PullToRefreshBase.Mode pullToRefreshMode, int videoType, String videoTypeName) {
		// newInstance calls this before attach, so videoType is already set when onActivityCreated
		// checks it.
		this.pullToRefreshMode = pullToRefreshMode;
		this.videoType = videoType;
		this.videoTypeName = videoTypeName;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 长按删除：本地视频（8）删下载的文件；DIY（14）向服务器删除，只在 CommonVideoActivity 里
		View grid = getView() == null ? null : getView().findViewById(R.id.pull_refresh_grid);
		if (grid instanceof PullToRefreshGridView)
			grid = ((PullToRefreshGridView) grid).getRefreshableView();
		// && binds tighter than ||, so type 8 always gets the listener and type 14 only inside
		// CommonVideoActivity.
		if (grid instanceof AdapterView && (videoType == 8 || videoType == 14 && getActivity() instanceof CommonVideoActivity))
			((AdapterView<?>) grid).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					DeleteFragment delete = new DeleteFragment();
					// DeleteFragment gets this fragment and the adapter position, which must index
					// videoList.
					delete.init_data(VideoFragment.this, videoType == 8 ? DeleteFragment.LOCAL : DeleteFragment.DIY, position);
					// Added over android.R.id.content, so it covers the whole activity.
					getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, delete).commit();
					return true;
				}
			});
		// 第一次显示时加载数据
		if (!firstLoadDone && videoType != -1) {
			firstLoadDone = true;
			firstLoad();
		}
	}

	/**
	 * 自定义铃声（没有来源的本地视频列表）：点视频时选设为来电秀还是设给好友
	 */
	protected void selectVideoTarget(VideoFragmentList list, int position) {
		// The shared flag is set before the selection page opens and is handed to it.
		list.itemSelected.bool = true;
		SetVideoTargetSelectFragment select = new SetVideoTargetSelectFragment();
		select.init_data(list, position, videoList.get(position).id, list.itemSelected);
		getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, select).commit();
	}

	/**
	 * 第一次显示时的加载
	 */
	protected void firstLoad() {
		loadVideoData(videoType);
	}

	/**
	 * 加载视频列表：类型8是本地视频，其他向服务器请求（结果: setVideoListData / dataloadingFail）
	 */
	public void loadVideoData(int videoType) {
		if (videoType == 8) {
			// Without a manager the list is empty, but it still goes through setVideoListData so
			// the page redraws and counts as loaded.
			List<VideoInfo> local = MyAppData.getInst().mgr == null ? new ArrayList<VideoInfo>()
					: MyAppData.getInst().mgr.queryLocalList();
			setVideoListData(videoType, local);
			return;
		}
		// The answer arrives later through a callback; keyword is null except on search pages.
		MyAppData.getInst().requestVideoList(this, videoType, keyword);
	}

	/**
	 * 视频列表数据到了
	 */
	public void setVideoListData(int videoType, List<VideoInfo> videos) {
		// Clears and then copies, so a new answer replaces the old list; videos must not be null.
		videoList.clear();
		videoList.addAll(videos);
		// Both hooks run, the one with the type first, the same order as in updateVideoListShow.
		dataloadingComplete(true, videoType);
		dataloadingComplete(true);
	}

	/**
	 * 视频列表变了（删除等），刷新显示
	 */
	public void updateVideoListShow() {
		dataloadingComplete(true, videoType);
		dataloadingComplete(true);
	}

	/**
	 * 有视频下载完成：本地列表重新读取
	 */
	public void videoDownLoadFinish() {
		// For local videos the new file must be read from storage; server lists only need a
		// redraw.
		if (videoType == 8)
			loadVideoData(videoType);
		else
			updateVideoListShow();
	}

	/**
	 * 视频列表数据加载后（子类刷新界面）
	 */
	public void dataloadingComplete(boolean isAll) {
		// The base hooks only mark the page as loaded.
		firstLoadDone = true;
	}

	/**
	 * 某类型的视频列表数据加载后（子类刷新界面）
	 */
	public void dataloadingComplete(boolean isAll, int videoType) {
		firstLoadDone = true;
	}

	/**
	 * 视频列表数据加载失败（子类结束刷新）；下次显示时再加载
	 */
	public void dataloadingFail(boolean isAll) {
		// A failed refresh of a list that already has items keeps the flag set, so only an empty
		// page loads again on its next display.
		if (videoList.isEmpty())
			firstLoadDone = false;
	}
}

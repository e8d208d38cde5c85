/*
 * Shows a list of videos as a pull-to-refresh grid inside a fragment and opens the one that is
 * tapped. init_data must run before onCreateView: initCommonView reads the column count, refresh
 * mode and toSearch flag while it builds the layout, and getView reads the item height. Both pull
 * directions call loadVideoData, whose results come back through dataloadingComplete or
 * dataloadingFail; these redraw the adapter and end the refresh animation. ImageAdapter binds each
 * cell from the shared videoList, and a tap reaches showVideo after a short delay, which picks the
 * target screen from the video path.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.count.ctc.Api;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.internal.HeaderGridView;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.commonShow.NewRegisterDialog;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.tools.Tool;

/**
 * 视频网格列表
 * 
 */
public class VideoFragmentGrid extends VideoFragment {

	// 视频列数
	protected int curNumColumns;

	// 视频item的高度(px)
	private int itemImageHeight;

	// 视频列表
	public PullToRefreshGridView mPullRefreshGridView;
	// 视频列表适配器
	public ImageAdapter mAdapter;

	private TextView tv1;
	// 打开视频的来源位置
	public int place;
	// 是否是修豆趣列表
	public boolean fromXiudouqu = false;
	// 是否是搜索列表
	public boolean toSearch = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		View view = getBaseView(inflater, container);
		// 初始化布局
		initCommonView(view);
		// 加载适配器
		mAdapter = new ImageAdapter();
		// 装入适配器
		mPullRefreshGridView.setAdapter(mAdapter);

		// 图片可能没有显示，延时两秒刷新一次
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The Handler is created during onCreateView, so it posts to that thread's looper;
				// this only redraws cells from the current videoList and fetches nothing.
				mAdapter.notifyDataSetChanged();
			}
		}, 2000);

		return view;
	}

	/**
	 * 加载布局
	 */
	protected View getBaseView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater
				.inflate(R.layout.ac_image_grid, container, false);
	}

	/**
	 * 初始化布局
	 */
	protected void initCommonView(View view) {

		// Any layout returned by an overriding getBaseView must still contain pull_refresh_grid,
		// and also tip when toSearch is true; a missing one gives null here and fails on the next
		// call.
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		// 设置视频item点击后背景是透明的
		mPullRefreshGridView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		
		// toSearch is read only here, so it has to be set before onCreateView; the tip container
		// then fills its parent with zero margins.
		if(this.toSearch){
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.tip);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			linearLayout.setLayoutParams(params);
		}

		// tv1 may be null if the layout lacks it, which is why dataloadingComplete checks it
		// before use.
		tv1 = (TextView)view.findViewById(R.id.tv1);

		// 如果列数不为0，设置列数
		if (curNumColumns > 0)
			mPullRefreshGridView.getRefreshableView().setNumColumns(
					curNumColumns);

		// 刷新的监听器
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			// 下拉刷新Pull To Refresh
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<HeaderGridView> refreshView) {
				// 重新加载视频列表
				loadVideoData(videoType);
			}

			// 上拉刷新Push Up To Refresh
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<HeaderGridView> refreshView) {
				// 重新加载视频列表
				loadVideoData(videoType);
			}
		});

		// 设置刷新模式
		if (pullToRefreshMode != null)
			mPullRefreshGridView.setMode(pullToRefreshMode);
	}

	/**
	 * 设置刷新时的文字提示
	 */
	public void initGirdViewPrompt() {
		// The first flag selects the start (pull-down) loading layout and the second the end
		// (pull-up) one, so each direction gets its own labels.
		ILoadingLayout startLabels = mPullRefreshGridView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("不要再拉啦!"); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("玩命加载中..."); // 刷新时显示的文字

		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("不要再拉啦"); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("玩命加载中..."); // 刷新时显示的文字

	}

	/**
	 * 视频列表滑动到第一个
	 */
	@SuppressLint("NewApi")
	public void scrollToTop() {
		if (mPullRefreshGridView != null) {
			// The null check covers calls made before onCreateView has created the grid.
			mPullRefreshGridView.getRefreshableView()
					.smoothScrollToPosition(1);
		}
	}

	/**
	 * 初始化数据
	 */
	public void init_data(PullToRefreshBase.Mode pullToRefreshMode, int videoType, int numColumns,
			int itemImageHeight, String videoTypeName) {
		// 刷新模式、视频类型和参数
		super.init_data(pullToRefreshMode, videoType, videoTypeName);
		// item视频列数和图片高度
		this.curNumColumns = numColumns;
		// The height is only applied when a cell view is first inflated, so a change here does not
		// resize cells that already exist; 0 keeps the layout's own height.
		this.itemImageHeight = itemImageHeight;
	}

	/**
	 * 视频列表数据（videoInfoList中的videos）加载后，更新视频列表
	 */
	@Override
	public void dataloadingComplete(boolean isAll, int videoType) {

		super.dataloadingComplete(isAll, videoType);
		// Only a complete load redraws and stops the refresh; the null checks cover results that
		// arrive before the view exists. The second redraw one second later repaints the cells
		// once more.
		if (isAll && mAdapter != null && mPullRefreshGridView != null) {
			// 提醒当前页面对应的视频列表更新
			mAdapter.notifyDataSetChanged();
			// 刷新完成
			mPullRefreshGridView.onRefreshComplete();
			// 过一秒之后再更新一下
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 1000);
		}

		// The empty message is shown whenever the list is empty, whether or not isAll is true, and
		// hidden once it is not.
		if (videoList.isEmpty()) {
			if (tv1 != null) {
				tv1.setText("抱歉，无相关内容，请更换搜索关键词");
				tv1.setVisibility(View.VISIBLE);
			}

		} else if (tv1 != null) {
			tv1.setVisibility(View.GONE);
		}

	}

	/**
	 * 视频列表数据（videoInfoList中的videos）加载失败后
	 */
	@Override
	public void dataloadingFail(boolean isAll) {
		// The refresh animation is stopped whatever isAll is, so a failed load never leaves the
		// spinner running.
		super.dataloadingFail(isAll);
		// 刷新完成
		if (mPullRefreshGridView != null)
			mPullRefreshGridView.onRefreshComplete();
	}

	/**
	 * 视频列表适配器
	 * 
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * 视频数
		 */
		@Override
		public int getCount() {
			// The count reads videoList directly, so any change to that list must be followed by
			// notifyDataSetChanged.
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads entries from videoList by position rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 更新一条item数据
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// getView runs each time a cell is bound, so the html check below reports a show again
			// whenever an html entry scrolls back into view.
			View view = convertView;

			final ViewHolder holder;

			// 如果没有布局，新建一个
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;

				// 如果高度不为0
				if (itemImageHeight != 0) {
					// Only freshly inflated cells are resized; recycled views already carry the
					// height and come through the tag branch.
					View imageFL = view.findViewById(R.id.imageFL);
					// 将imageFL的高度设为这个高度
					imageFL.getLayoutParams().height = itemImageHeight;
				}

				holder.button = (Button) view.findViewById(R.id.button);

				holder.imageView = (ImageView) view.findViewById(R.id.image);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 如果是html，统计广告展示
			if (Tool.getFileTypeFromPath(videoList.get(position).videoPath)
					.equals("html"))
				Api.show("3");

			// 设置click事件
			holder.button.setOnClickListener(new View.OnClickListener() {

				// The listener is replaced on every bind because a recycled cell may now show
				// another position; the final position captured here is the one opened.
				@Override
				public void onClick(View v) {
					// 300毫秒后触发，利用handler和runnable
					new Handler().postDelayed(new Runnable() {

						// The register dialog appears only when fromXiudouqu is true and the phone
						// number is null, the text "null" or empty; for example an empty number
						// with fromXiudouqu false still opens the video.
						@Override
						public void run() {

							// 如果来自修豆趣列表，并且没有绑定手机号
							if ((MyAppData.getInst().user.phoneNum == null
									|| MyAppData.getInst().user.phoneNum
											.equals("null") || MyAppData
									.getInst().user.phoneNum.equals(""))
									& fromXiudouqu) {
								NewRegisterDialog dlg = new NewRegisterDialog(getActivity());
								dlg.show();
							} else {
								// 否则打开视频
								showVideo(position);
							}
						}
					}, 300);
				}

			});

			// 加载视频显示图片
			MyAppData.getInst().imageLoader.displayImage(
					videoList.get(position).imgPath, holder.imageView,
					MyAppData.getInst().options, null, null);

			return view;
		}

		/**
		 * 视频item控件组
		 */
		class ViewHolder {
			Button button;
			ProgressBar progressBar;
			ImageView imageView;
		}

	}

	/**
	 * 打开视频
	 */
	protected void showVideo(int position) {
		// Entries whose path type is html open the AdverTiseMent screen with url and title extras;
		// all others go to VideoEffectShowActivity.
		if (Tool.getFileTypeFromPath(videoList.get(position).videoPath).equals(
				"html")) {
			// 统计广告点击
			Api.click("3");
			Intent intent = new Intent(context, AdverTiseMent.class);
			intent.putExtra("url", videoList.get(position).videoPath);
			intent.putExtra("title", "流苏皇后");
			startActivity(intent);
		} else {

			// 没有指定位置时，根据视频主类型确定位置
			if (place == 0) {
				// This only runs when no caller has set place: types 0, 1, 2, 3 and 6 map to 1, 3,
				// 2, 4 and 5, so for example videoTypeMain 1 gives place 3, and any other type
				// leaves place at 0.
				int type = videoList.get(position).videoTypeMain;
				switch (type) {
				case 0:
					place = 1;
					break;
				case 1:
					place = 3;
					break;
				case 2:
					place = 2;
					break;
				case 3:
					place = 4;
					break;
				case 6:
					place = 5;
					break;
				default:

				}
			}

			Intent intent = new Intent(context,
					VideoEffectShowActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromXiudouqu", fromXiudouqu);
			intent.putExtra("fromPlace", place);
			
			// The chosen video is handed over through MyAppData, since the intent carries only the
			// source flag and place.
			MyAppData.getInst().curVideoInfo = videoList
					.get(position);
			// When the context is already a player screen, it is finished first, so opening
			// another video replaces it instead of stacking on top.
			if (context instanceof VideoEffectShowActivity) {
				((Activity) context).finish();
			}
			// place is cleared after each launch, so a value set by a caller applies to one
			// opening only and later taps compute it again from videoTypeMain.
			context.startActivity(intent);
			// 恢复place值
			place = 0;
		}
	}

	/**
	 * 倒计时，在上拉提示中显示剩余秒数
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, so 4500 ms shows as 4 in the pull-up release
			// label.
			ILoadingLayout endLabels = mPullRefreshGridView
					.getLoadingLayoutProxy(false, true);
			endLabels.setReleaseLabel(millisUntilFinished / 1000
					+ "秒"); // 达到一定距离时，显示的提示
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing place on pause keeps a leftover value from carrying into the next opening after
		// the fragment resumes.
		place = 0;
	}
}

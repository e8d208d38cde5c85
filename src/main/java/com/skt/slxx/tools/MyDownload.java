/*
 * A singleton queue on top of DownloadMultithread. addDownloadQueue adds a VideoInfo to
 * waitingList and records in toDefault whether it becomes the default video. downloadStart moves
 * the head into current once DownloadMultithread accepts it. Progress and results arrive through a
 * main-looper Handler. On success the file moves from the temporary folder to the download folder,
 * is saved as local and may be set as default, and its picture is fetched. Both success and
 * failure update open screens and start the next item. Downloads begun elsewhere show up as
 * list_download entries that are not waiting, and they default to being set as default.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.skt.slxx.Constants;
import com.skt.slxx.MyAppData;
import com.skt.slxx.assembly.RoundProgressBar;
import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.commonShow.VideoEffectShowActivity;
import com.skt.slxx.show.main.DownloadActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.show.main.SearchResultActivity;
import com.skt.slxx.tools.downMultithread.DownloadMultithread;
import com.skt.slxx.tools.downMultithread.downloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 下载队列：一次下载一个（DownloadMultithread），完成后存为本地视频并通知界面
 */
public class MyDownload {
	/**
	 * Created lazily in the synchronized getInst.
	 */
	private static MyDownload inst;

	// 等待下载的视频（不含正在下载的）
	private final LinkedList<VideoInfo> waitingList = new LinkedList<VideoInfo>();
	// 加入队列的视频下载完后是否设为默认来电视频；不在这里的（播放页直接开始的）都设为默认
	private final Map<Integer, Boolean> toDefault = new HashMap<Integer, Boolean>();
	// 正在下载的视频（由这里开始的）
	private VideoInfo current;
	/**
	 * Holds one pair of bars at a time; each setProgressBar replaces them and finishProgress drops
	 * them.
	 */
	private RoundProgressBar roundProgressBar;
	private ProgressBar progressBar;
	private Handler handler;

	public static synchronized MyDownload getInst() {
		if (inst == null) {
			inst = new MyDownload();
		}
		return inst;
	}

	/**
	 * 接收 DownloadMultithread 的进度和结果
	 */
	public void bindHandler() {
		if (handler == null) {
			// Uses the main looper, so handleMessage runs on the UI thread where the bars are
			// updated.
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onDownloadMessage(msg);
				}
			};
		}
		// Runs on every call, handing the same handler over again.
		DownloadMultithread.getInst().updateHandler(handler);
	}

	/**
	 * 显示下载进度的控件（都可为 null）
	 */
	public static void instSetProgressBar(RoundProgressBar roundProgressBar, ProgressBar progressBar) {
		getInst().setProgressBar(roundProgressBar, progressBar);
	}

	public void setProgressBar(RoundProgressBar roundProgressBar, ProgressBar progressBar) {
		this.roundProgressBar = roundProgressBar;
		this.progressBar = progressBar;
	}

	/**
	 * 加入下载队列，下载完后设为默认来电视频
	 */
	public void addDownloadQueue(String imgPath, String videoPath) {
		VideoInfo videoInfo = null;
		// Lookup order: local records by path, then list_download by path, else a new VideoInfo.
		if (MyAppData.getInst().mgr != null)
			videoInfo = MyAppData.getInst().mgr.getVideoInfoByVideoPath(videoPath);
		if (videoInfo == null) {
			for (VideoInfo v : MyAppData.getInst().list_download) {
				// The loop keeps going, so the last matching entry wins.
				if (videoPath != null && videoPath.equals(v.videoPath))
					videoInfo = v;
			}
		}
		if (videoInfo == null)
			videoInfo = new VideoInfo(-1, Tool.getFileNameFromPath(videoPath), null, imgPath, videoPath, false);
		addDownloadQueue(videoInfo, true);
	}

	/**
	 * 加入下载队列
	 * 
	 * @param setDefault
	 *            下载完后设为默认来电视频
	 */
	public void addDownloadQueue(VideoInfo videoInfo, boolean setDefault) {
		// A repeat of a waiting or current id is ignored, so the first setDefault value stays.
		if (isWaiting(videoInfo.id))
			return;
		if (current != null && current.id == videoInfo.id)
			return;
		toDefault.put(videoInfo.id, setDefault);
		waitingList.add(videoInfo);
	}

	/**
	 * 没有正在下载的就开始下载下一个
	 */
	public void downloadStart() {
		bindHandler();
		// Stops as soon as something is current or the queue is empty.
		while (current == null && !waitingList.isEmpty()) {
			VideoInfo next = waitingList.getFirst();
			// When the head is already running in DownloadMultithread, its result message calls
			// downloadStart again later.
			if (DownloadMultithread.getInst().isDownloading(next.id))
				return;
			// The file is first written to the temporary folder.
			if (DownloadMultithread.getInst().download(next,
					new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_BAK_PATH)) != 0) {
				// 播放页开始的下载还没完，完成后再开始
				return;
			}
			// The item leaves the queue only after the download was accepted.
			waitingList.removeFirst();
			current = next;
		}
	}

	private void onDownloadMessage(Message msg) {
		switch (msg.what) {
		case DownloadMultithread.PROGRESSING: {
			int progress = msg.getData().getInt("progress");
			if (roundProgressBar != null)
				roundProgressBar.setProgress(progress);
			if (progressBar != null)
				progressBar.setProgress(progress);
			break;
		}
		case DownloadMultithread.DOWNLOAD_SUCCESS:
			downloadSuccess(msg.getData().getInt("id"));
			break;
		case DownloadMultithread.DPWNLOAD_FAIL:
			downloadFail();
			break;
		}
	}

	/**
	 * 正在下载的视频在下载列表中的位置
	 */
	private int findDownloading(int id, boolean hasId) {
		MyAppData data = MyAppData.getInst();
		// Success messages carry an id, so the entry is looked up by id.
		if (hasId)
			return data.checkIsInDownloadList(id);
		// Failure messages carry no id, so the current download is used.
		if (current != null)
			return data.checkIsInDownloadList(current.id);
		// 播放页开始的：下载列表中第一个不在等待中的
		for (int i = 0; i < data.list_download.size(); i++) {
			if (!isWaiting(data.list_download.get(i).id))
				return i;
		}
		return -1;
	}

	private boolean isWaiting(int id) {
		for (VideoInfo v : waitingList) {
			if (v.id == id)
				return true;
		}
		return false;
	}

	private void downloadSuccess(int id) {
		MyAppData data = MyAppData.getInst();
		int index = findDownloading(id, true);
		// If the video is not in the download list, current is used.
		VideoInfo videoInfo = index != -1 ? data.list_download.get(index) : current;
		if (index != -1)
			data.list_download.remove(index);
		// A missing key, such as a download begun elsewhere, means true.
		boolean setDefault = toDefault.containsKey(id) ? toDefault.remove(id) : true;
		// Only the matching id clears current, so a download begun elsewhere finishing leaves the
		// queued one running.
		if (current != null && current.id == id)
			current = null;
		if (videoInfo != null) {
			// 从下载中目录移到下载目录
			String name = Tool.getFileAllNameFromPath(videoInfo.videoPath);
			File from = new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_BAK_PATH, name);
			File to = new File(Constants.DOWNLOAD_CALL_SHOW_RES_ABSOLUTE_PATH, name);
			// The local record, default setting and picture happen only when the file is in place.
			if (moveFile(from, to)) {
				if (data.mgr != null)
					data.mgr.setLocalVideoInfo(videoInfo);
				if (setDefault)
					data.setCurHttpVideoInfoToDefault(false, videoInfo);
				downloadPicture(videoInfo.imgPath);
			} else {
				ToastUtils.showToast(data.getContext(), "保存视频失败");
			}
		}
		// Bars are finished and screens told before the next download starts.
		finishProgress();
		notifyScreens(videoInfo);
		downloadStart();
	}

	private void downloadFail() {
		MyAppData data = MyAppData.getInst();
		// The 0 is ignored because the lookup is not by id.
		int index = findDownloading(0, false);
		if (index != -1) {
			toDefault.remove(data.list_download.get(index).id);
			data.list_download.remove(index);
		}
		// current is always cleared on failure, even when no entry was found.
		current = null;
		ToastUtils.showToast(data.getContext(), "下载失败");
		finishProgress();
		notifyScreens(null);
		downloadStart();
	}

	private void finishProgress() {
		// Only the plain ProgressBar is hidden; the round one is just released.
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
		progressBar = null;
		roundProgressBar = null;
	}

	/**
	 * 通知打开着的界面
	 */
	private void notifyScreens(VideoInfo videoInfo) {
		// The video effect screen is told only about successes.
		if (videoInfo != null && VideoEffectShowActivity.context != null)
			VideoEffectShowActivity.context.downLoadFinish(videoInfo);
		// instanceof also skips a null context.
		if (DownloadActivity.context instanceof DownloadActivity)
			((DownloadActivity) DownloadActivity.context).downLoadFinish();
		if (CommonVideoActivity.context != null)
			CommonVideoActivity.context.videoDownLoadFinish();
		if (SearchResultActivity.context != null)
			SearchResultActivity.context.videoDownLoadFinish();
	}

	/**
	 * 后台下载视频图片到本地
	 */
	private void downloadPicture(final String imgPath) {
		// Only http or https addresses are fetched.
		if (imgPath == null || !imgPath.startsWith("http"))
			return;
		// The context is read on the calling thread before the worker starts.
		final Context context = MainActivity.context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Failures are only printed; the video save does not depend on them.
					new FileDownloader(context, imgPath, new File(Constants.DOWNLOAD_APP_SHOW_PIC_ABSOLUTE_PATH), 1)
							.download(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static boolean moveFile(File from, File to) {
		// A missing source counts as success only when the target already exists.
		if (!from.isFile())
			return to.isFile();
		File dir = to.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// Any old target is deleted first so the rename can succeed.
		if (to.exists())
			to.delete();
		// A rename can fail across file systems, so bytes are copied instead.
		if (from.renameTo(to))
			return true;
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// The source is deleted only after both streams are closed.
			from.delete();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// false makes downloadSuccess show "保存视频失败".
			return false;
		}
	}
}

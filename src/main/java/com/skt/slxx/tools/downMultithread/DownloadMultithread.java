/*
 * Runs video downloads on background threads through one shared instance and reports their
 * progress to a single Android Handler. download() stores a task in an id-keyed map and starts a
 * thread for it. The task builds a FileDownloader, stores the file size in the VideoInfo, and gets
 * progress through a listener that turns sizes into percentages for the handler. A task leaves the
 * map when it finishes, fails or is stopped, which frees the single slot for the next download.
 */
package com.skt.slxx.tools.downMultithread;

import android.os.Handler;
import android.os.Message;

import com.skt.slxx.object.VideoInfo;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.tools.downMultithread.downloader.DownloadProgressListener;
import com.skt.slxx.tools.downMultithread.downloader.FileDownloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadMultithread {

	private static DownloadMultithread inst;
	public static final int DPWNLOAD_FAIL = 0;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int PROGRESSING = 2;
	private Handler myhandler;
	/**
	 * Only one task may be in the map at a time, so download() refuses a second call while any
	 * task remains.
	 */
	private static final int MAX_TASK_COUNT = 1;
	private Map<Integer, DownloadTask> taskMapList;
	private int downloadThreads = 20;

	public static DownloadMultithread getInst() {
		if (inst == null) {
			inst = new DownloadMultithread();
		}
		return inst;
	}

	public void updateHandler(Handler handler) {
		myhandler = handler;
	}

	/**
	 * Returns 0 when a task was started and 1 when the slot is taken. The map is created on the
	 * first call.
	 */
	public int download(VideoInfo downInfo, File saveDir) {
		int errorcode = 1;
		if (taskMapList == null) {
			taskMapList = new ConcurrentHashMap<Integer, DownloadTask>();
		}
		if (taskMapList.size() < MAX_TASK_COUNT) {
			DownloadTask task = new DownloadTask(downInfo, saveDir);
			taskMapList.put(downInfo.id, task);
			new Thread(task).start();
			errorcode = 0;
		}
		return errorcode;
	}

	public void stopDownloading(int id) {
		if (taskMapList.get(id) != null) {
			taskMapList.get(id).stopDownloading();
			taskMapList.remove(id);
		}
	}

	/**
	 * A task counts as downloading from the moment download() stores it until completion, failure
	 * or stopDownloading removes it.
	 */
	public boolean isDownloading(int id) {
		if (taskMapList != null && taskMapList.get(id) != null)
			return true;
		return false;
	}
	public void deleteTask(int id){
		taskMapList.remove(id);
	}

	class DownloadTask implements Runnable {
		private VideoInfo downInfo;
		private FileDownloader downloader;
		private File saveDir;

		public DownloadTask(VideoInfo downInfo, File saveDir) {
			this.downInfo = downInfo;
			this.saveDir = saveDir;
			System.out.println("this.downInfo.id:" + this.downInfo.id);
		}

		public void stopDownloading() {
			if (downloader != null) {
				downloader.stopDownloading();
			}
		}

		public void run() {
			try {
				downloader = new FileDownloader(MainActivity.context, downInfo.videoPath, saveDir, downloadThreads);
				// 文件大小
				downInfo.maxSize = downloader.getFileSize();
				// 多线程（downloadThreads）下载
				downloader.download(dpListener);

			} catch (Exception e) {
				e.printStackTrace();
				stopDownloading();
				// Removing the entry on failure frees the slot, so download() can start a new task
				// afterwards.
				taskMapList.remove(downInfo.id);
				if (myhandler != null) {
					myhandler.sendMessage(myhandler.obtainMessage(DPWNLOAD_FAIL));
				}
			}
		}

		DownloadProgressListener dpListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				if (myhandler != null) {
					Message msg = new Message();
					msg.getData().putInt("id", downInfo.id);
					msg.getData().putString("title", downInfo.title);
					// The percentage of maxSize reached is truncated to an int. For example, 512
					// of 2048 gives 0.25 * 100 = 25 and is sent as PROGRESSING, while reaching the
					// full size gives 100 and ends the task.
					int progress = (int)((float)size / (float)downInfo.maxSize * 100);
					msg.getData().putInt("progress", progress);
					if (progress < 100) {
						msg.what = PROGRESSING;
					} else {
						msg.what = DOWNLOAD_SUCCESS;
						stopDownloading();
						taskMapList.remove(downInfo.id);
					}
					myhandler.sendMessage(msg);
				}
			}
		};
	}
}

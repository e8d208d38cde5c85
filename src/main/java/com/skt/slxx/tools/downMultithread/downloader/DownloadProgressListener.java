/*
 * Callback through which a downloader reports how much has been downloaded so far.
 */
package com.skt.slxx.tools.downMultithread.downloader;

public interface DownloadProgressListener {
	/**
	 * 得到当前下载大小
	 * 
	 * @param size
	 */
	public void onDownloadSize(int size);

}

/*
 * Downloads one URL into a folder. The constructor probes the size and Range support with a
 * one-byte request. download() then either splits the file across RangeThreads writing into a
 * preallocated temp file, or streams it over one connection. Workers and the calling thread share
 * downloadSize and the exit flag, and the calling thread polls the workers and reports progress.
 * The temp file is renamed to the final name, and the full size reported, only once the byte count
 * matches the known size.
 */
package com.skt.slxx.tools.downMultithread.downloader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载（HTTP Range）。服务器不给长度或不支持 Range 时用一个连接下载。
 * 下载中写到 "文件名.tmp"，完成后改名，最后才报告全部大小。
 */
public class FileDownloader {
	private static final int BUFFER_SIZE = 8192;
	// 每个线程至少下载的字节数
	private static final int MIN_BLOCK_SIZE = 64 * 1024;
	private static final int REPORT_INTERVAL_MS = 200;

	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	// 文件大小，0 = 不知道
	private int fileSize;
	// 服务器支持 Range
	private boolean acceptRanges;
	private volatile boolean exit;
	private final AtomicInteger downloadSize = new AtomicInteger();

	/**
	 * @param fileSaveDir
	 *            保存目录，文件名取自地址
	 * @param threadNum
	 *            最多的线程数
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		// A thread count below 1 is raised to 1.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		if (!fileSaveDir.isDirectory() && !fileSaveDir.mkdirs())
			throw new IOException("cannot create " + fileSaveDir);
		this.saveFile = new File(fileSaveDir, fileName(downloadUrl));
		// 取文件大小，顺便看是否支持 Range
		HttpURLConnection conn = open(0, 0);
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				String range = conn.getHeaderField("Content-Range");
				int slash = range == null ? -1 : range.lastIndexOf('/');
				if (slash >= 0) {
					try {
						fileSize = Integer.parseInt(range.substring(slash + 1).trim());
						acceptRanges = fileSize > 0;
					} catch (NumberFormatException e) {
						fileSize = 0;
					}
				}
			} else if (code == HttpURLConnection.HTTP_OK) {
				fileSize = Math.max(conn.getContentLength(), 0);
			} else {
				throw new IOException("HTTP " + code + ": " + downloadUrl);
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 文件大小，不知道时 0
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 停止下载（已下载的部分删除）
	 */
	public void stopDownloading() {
		exit = true;
	}

	/**
	 * 下载；进度报告给 listener（可为 null）
	 * 
	 * @return 下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		File tmp = new File(saveFile.getPath() + ".tmp");
		boolean done = false;
		// When the ranged attempt fails and no stop was asked, the whole file is fetched again
		// from byte 0.
		if (acceptRanges && threadNum > 1)
			done = downloadByRanges(tmp, listener);
		if (!done && !exit)
			downloadWhole(tmp, listener);
		if (exit) {
			tmp.delete();
			return downloadSize.get();
		}
		int size = downloadSize.get();
		// The length can only be checked when the size is known.
		if (fileSize > 0 && size != fileSize) {
			tmp.delete();
			throw new IOException("incomplete: " + size + "/" + fileSize + " " + downloadUrl);
		}
		// Removes an old copy first, because renameTo may not replace an existing file.
		if (saveFile.exists())
			saveFile.delete();
		if (!tmp.renameTo(saveFile))
			throw new IOException("cannot rename " + tmp);
		// The only place the full size is reported.
		if (listener != null)
			listener.onDownloadSize(size);
		return size;
	}

	/**
	 * 分段多线程下载；有一段失败（如服务器不理 Range）返回 false
	 */
	private boolean downloadByRanges(File tmp, DownloadProgressListener listener) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
		// Preallocates the full length, so each worker can seek to its own region.
		raf.setLength(fileSize);
		raf.close();
		// For example, 200000 bytes with threadNum 5 gives 200000/65536 = 3 threads and a block of
		// 66667, so the ranges are 0-66666, 66667-133333 and 133334-199999. Files under 64 KB get
		// one thread.
		int threads = Math.max(1, Math.min(threadNum, fileSize / MIN_BLOCK_SIZE));
		int block = (fileSize + threads - 1) / threads;
		RangeThread[] workers = new RangeThread[threads];
		downloadSize.set(0);
		for (int i = 0; i < threads; i++) {
			int start = i * block;
			int end = Math.min(fileSize, start + block) - 1;
			workers[i] = new RangeThread(tmp, start, end);
			workers[i].start();
		}
		boolean alive = true;
		while (alive) {
			alive = false;
			for (RangeThread t : workers) {
				// Each join waits at most 200 ms, so progress is reported regularly until every
				// worker has ended.
				t.join(REPORT_INTERVAL_MS);
				alive |= t.isAlive();
			}
			report(listener);
		}
		for (RangeThread t : workers) {
			if (!t.finished)
				return false;
		}
		return true;
	}

	/**
	 * 一个连接下载整个文件
	 */
	private void downloadWhole(File tmp, DownloadProgressListener listener) throws IOException {
		// Resets the count so bytes from a failed ranged attempt are not added.
		downloadSize.set(0);
		HttpURLConnection conn = open(-1, -1);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + ": " + downloadUrl);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastReport = System.currentTimeMillis();
				int n;
				while (!exit && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downloadSize.addAndGet(n);
					if (System.currentTimeMillis() - lastReport >= REPORT_INTERVAL_MS) {
						lastReport = System.currentTimeMillis();
						report(listener);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载中的进度：没完成前不报告全部大小；不知道大小时不报告
	 */
	private void report(DownloadProgressListener listener) {
		if (listener != null && fileSize > 0 && !exit)
			listener.onDownloadSize(Math.min(downloadSize.get(), fileSize - 1));
	}

	/**
	 * @param start
	 *            -1 为整个文件
	 */
	private HttpURLConnection open(int start, int end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("GET");
		// Asks for no compression, so the lengths and ranges count the file's own bytes.
		conn.setRequestProperty("Accept-Encoding", "identity");
		if (start >= 0)
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		return conn;
	}

	private static String fileName(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		String name = path.substring(path.lastIndexOf('/') + 1);
		// A URL ending in /v.mp4?x=1 gives "v.mp4"; one ending in / falls back to "download_" plus
		// the hex hash of the URL.
		return name.length() > 0 ? name : "download_" + Integer.toHexString(url.hashCode());
	}

	/**
	 * 下载一段
	 */
	private class RangeThread extends Thread {
		private final File file;
		private final int start;
		private final int end;
		volatile boolean finished;

		RangeThread(File file, int start, int end) {
			this.file = file;
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			int got = 0;
			try {
				conn = open(start, end);
				// 服务器不理 Range 时整个文件会回来，这段算失败
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
					return;
				InputStream in = conn.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				byte[] buffer = new byte[BUFFER_SIZE];
				int want = end - start + 1;
				int n;
				// Each read is capped at the bytes still wanted, so a segment never writes into
				// its neighbour's region.
				while (!exit && got < want && (n = in.read(buffer, 0, Math.min(buffer.length, want - got))) != -1) {
					raf.write(buffer, 0, n);
					got += n;
					downloadSize.addAndGet(n);
				}
				in.close();
				finished = got == want;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// An incomplete segment takes its bytes back out of the shared total.
				if (!finished)
					downloadSize.addAndGet(-got);
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}

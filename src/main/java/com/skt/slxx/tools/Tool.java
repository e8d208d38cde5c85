/*
 * Groups static helpers for form POSTs, path and file-name parsing, moving and deleting files,
 * video frames and thumbnails, zipping with a size cap, and device queries. They share no state.
 * readText is also used by the upload task to read reply bodies. postHttpJsonByurlconnection,
 * extractPngFromVideo and zipAndCheckMaxSize catch their exceptions, print them and signal failure
 * through the return value.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 常用工具：网络请求、文件路径、视频截图、压缩等
 */
public class Tool {

	/**
	 * 以表单方式 POST params 到 url，返回应答文本；任何失败返回 null
	 */
	public static String postHttpJsonByurlconnection(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// A null params sends an empty body. Fixed-length mode sets Content-Length from the
			// UTF-8 byte count, so each non-ASCII character counts as several bytes.
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any status other than 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 读出整个流（UTF-8） */
	static String readText(InputStream in) throws java.io.IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		int n;
		// Reads in 1024-char chunks until -1, so line breaks are kept as they are.
		while ((n = br.read(buf)) != -1)
			sb.append(buf, 0, n);
		br.close();
		return sb.toString();
	}

	/**
	 * 在 dir1、dir2 中找名为 fileName 的文件，找到返回完整路径，否则 null
	 */
	public static String getFileLocalPath(String fileName, String dir1, String dir2) {
		if (fileName == null || fileName.equals(""))
			return null;
		String[] dirs = { dir1, dir2 };
		// dir1 is tried first, so when both folders hold the file, dir1's path wins; null or empty
		// folders are skipped.
		for (String dir : dirs) {
			if (dir == null || dir.equals(""))
				continue;
			File f = new File(dir, fileName);
			if (f.isFile())
				return f.getAbsolutePath();
		}
		return null;
	}

	/** 路径中的文件名（含扩展名） */
	public static String getFileAllNameFromPath(String path) {
		if (path == null)
			return "";
		// Both separator kinds are accepted. With neither, -1 + 1 is 0 and the whole string comes
		// back; "a/b\c.mp4" gives "c.mp4".
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/** 路径中的文件名（不含扩展名） */
	public static String getFileNameFromPath(String path) {
		String name = getFileAllNameFromPath(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name such as ".nomedia" whole, and "clip.v2.mp4" gives "clip.v2".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 扩展名（小写，不含点），没有时返回 "" */
	public static String getFileTypeFromPath(String path) {
		String name = getFileAllNameFromPath(path);
		// Drops a query part, so "x.MP4?t=1" gives "mp4".
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	/**
	 * 从视频中取一帧存为 PNG（outDir 下，与视频同名），返回图片路径；取不到帧时写占位图；写文件失败返回 null
	 */
	public static String extractPngFromVideo(String outDir, String videoPath) {
		if (outDir == null || videoPath == null)
			return null;
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// The time is in microseconds, so this asks for the frame at 1 s. If that yields
			// nothing, any frame the retriever picks is taken instead.
			bitmap = retriever.getFrameAtTime(1000000);
			if (bitmap == null)
				bitmap = retriever.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			// 取不到帧时用纯色占位图，保证草稿有图片
			bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.DKGRAY);
		}
		File dir = new File(outDir);
		if (!dir.exists())
			dir.mkdirs();
		// The PNG is named after the video without its extension, so capturing the same video
		// again overwrites it.
		File png = new File(dir, getFileNameFromPath(videoPath) + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return png.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把 files 压缩到 zipFile；0 成功，1 超过 maxMB（zip 被删除），2 失败
	 */
	public static int zipAndCheckMaxSize(String[] files, String zipFile, int maxMB) {
		File zip = new File(zipFile);
		try {
			if (zip.getParentFile() != null)
				zip.getParentFile().mkdirs();
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			byte[] buf = new byte[8192];
			try {
				for (String path : files) {
					File f = new File(path);
					// Entries use only the file name. Two inputs with the same name give a
					// duplicate entry, which ZipOutputStream rejects with an exception, so the
					// result is 2.
					zos.putNextEntry(new ZipEntry(f.getName()));
					FileInputStream in = new FileInputStream(f);
					int n;
					while ((n = in.read(buf)) != -1)
						zos.write(buf, 0, n);
					in.close();
					zos.closeEntry();
				}
			} finally {
				zos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			zip.delete();
			return 2;
		}
		// The size is checked after writing, e.g. maxMB 5 allows 5242880 bytes. The long cast
		// keeps a large maxMB such as 2048 from overflowing int.
		if (zip.length() > (long) maxMB * 1024 * 1024) {
			zip.delete();
			return 1;
		}
		return 0;
	}

	/** 视频缩略图 */
	public static Bitmap getVideoThumbnail(String path, int w, int h, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap != null)
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null)
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 当前活动网络是否为 type（"WIFI" / "MOBILE"，不区分大小写）；type 为空时只看是否联网
	 */
	public static boolean isNetworkAvailable(Context context, String type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		if (type == null || type.equals(""))
			return true;
		// Compared with getTypeName, which reads "WIFI" or "MOBILE" for those connection types.
		return type.equalsIgnoreCase(info.getTypeName());
	}

	/** 删除文件或整个目录 */
	public static void deleteDir(File file) {
		if (file == null || !file.exists())
			return;
		if (file.isDirectory()) {
			// Children are deleted first, because a directory is only removed once it is empty;
			// listFiles gives null when the folder cannot be listed.
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					deleteDir(child);
		}
		file.delete();
	}

	/** 移动/重命名文件，目标目录不存在时创建 */
	public static void renameFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		if (!src.exists())
			return;
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();
		// renameTo fails across file systems, so the file is copied and the source deleted
		// instead.
		if (!src.renameTo(dst)) {
			// 跨分区时复制后删除
			try {
				FileInputStream in = new FileInputStream(src);
				FileOutputStream out = new FileOutputStream(dst);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				in.close();
				out.close();
				src.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 应用版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 rounds: at density 1.5, 5 dp is 7.5 and becomes 8.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}

/*
 * Downloads a zip on a plain background thread and decodes its image entries into bitmaps ordered
 * by entry name. On the main thread it then builds a looping frame animation from them, starts it
 * on the given ImageView and sets loadComplete. A failed download or a zip with no decodable
 * images leaves the view untouched.
 */
package com.skt.slxx.http.loadImg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载一组帧图片的 zip，按文件名顺序在 ImageView 上逐帧播放
 */
public class NormalLoadFrameAni {

	/** 每帧时长（毫秒） */
	private static final int FRAME_DURATION = 100;

	/** 动画已开始播放 */
	public boolean loadComplete = false;

	public void getPicture(final String zipUrl, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<Bitmap> frames = loadFrames(zipUrl);
				// With no frames nothing is posted, so loadComplete stays false.
				if (frames.isEmpty())
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						AnimationDrawable ani = new AnimationDrawable();
						for (Bitmap b : frames)
							ani.addFrame(new BitmapDrawable(imageView.getResources(), b), FRAME_DURATION);
						ani.setOneShot(false);
						imageView.setImageDrawable(ani);
						ani.start();
						loadComplete = true;
					}
				});
			}
		}.start();
	}

	/** 下载并解出 zip 中的图片，按条目名（数字序）排序；失败时返回空表 */
	private List<Bitmap> loadFrames(String zipUrl) {
		// 名字短的在前，使 2.png 排在 10.png 之前
		TreeMap<String, Bitmap> sorted = new TreeMap<String, Bitmap>(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Shorter names come first and equal lengths compare as text, giving "2.png",
				// "10.png", "11.png".
				return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(zipUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ZipInputStream zis = new ZipInputStream(in);
				ZipEntry entry;
				byte[] buf = new byte[8192];
				while ((entry = zis.getNextEntry()) != null) {
					String name = entry.getName().toLowerCase();
					// Only file entries ending in png, jpg, jpeg or webp, in any case, are read;
					// getNextEntry skips past the rest.
					if (entry.isDirectory() || !(name.endsWith(".png") || name.endsWith(".jpg")
							|| name.endsWith(".jpeg") || name.endsWith(".webp")))
						continue;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n;
					// read returns -1 at the end of the current entry, so this collects exactly
					// one image.
					while ((n = zis.read(buf)) != -1)
						bos.write(buf, 0, n);
					byte[] data = bos.toByteArray();
					Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes that fail to decode are dropped; two entries with the same name keep
					// the later bitmap.
					if (b != null)
						sorted.put(entry.getName(), b);
				}
				zis.close();
			}
		} catch (Exception e) {
			// A failure mid-stream still returns the frames decoded before it.
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return new ArrayList<Bitmap>(sorted.values());
	}
}

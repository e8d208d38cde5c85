package com.skt.slxx.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays an animated GIF downloaded from showNetGif. The download runs on a background thread;
 * the frames are drawn with android.graphics.Movie, scaled to fit and centred.
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

	/** URL of the GIF the next readGifFormNet() loads. */
	public static String showNetGif;

	private Movie movie;
	private long movieStart;
	/** Counts requests so only the latest download is shown. */
	private int request;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie cannot draw on a hardware canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 从网络读取 showNetGif 并播放；旧的动画先清除
	 */
	public void readGifFormNet() {
		final String url = showNetGif;
		final int myRequest;
		synchronized (this) {
			myRequest = ++request;
		}
		movie = null;
		invalidate();
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = download(url);
				final Movie m = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
				post(new Runnable() {
					@Override
					public void run() {
						synchronized (GifView.this) {
							if (myRequest != request) {
								return;
							}
						}
						movie = m;
						movieStart = 0;
						requestLayout();
						invalidate();
					}
				});
			}
		}).start();
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int w = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Movie m = movie;
		if (m == null || m.width() <= 0 || m.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = m.duration();
		m.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(availW / m.width(), availH / m.height());
		if (scale <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (availW - m.width() * scale) / 2f,
				getPaddingTop() + (availH - m.height() * scale) / 2f);
		canvas.scale(scale, scale);
		m.draw(canvas, 0, 0);
		canvas.restore();
		// 继续播放下一帧（仅在可见时）
		if (duration > 0 && getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE && movie != null) {
			invalidate();
		}
	}
}

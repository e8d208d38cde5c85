/*
 * Downloads a GIF from the static showNetGif on a new thread, decodes it as a Movie or, failing
 * that, as a still Bitmap, and passes both back to the UI thread with post. A request counter
 * drops results from older calls. onMeasure sizes the view to the image plus padding. onDraw picks
 * the frame from elapsed uptime, scales it to fit and centres it, and posts another redraw every
 * 40 ms while the view is visible.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * the frames are drawn with android.graphics.Movie (or, where Movie cannot decode it, the first
 * frame as a still), scaled to fit and centred.
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

	/** URL of the GIF the next readGifFormNet() loads. */
	public static String showNetGif;

	/**
	 * Written only on the UI thread inside the posted Runnable; onDraw reads local copies.
	 */
	private Movie movie;
	/** The first frame, shown still when Movie cannot decode the GIF. */
	private Bitmap still;
	/**
	 * 0 means the animation has not started; onDraw sets it on the first frame.
	 */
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
		// Read once, so changing showNetGif later does not affect this download.
		final String url = showNetGif;
		final int myRequest;
		synchronized (this) {
			// Each call takes a new number under the lock, and the result is compared against it
			// later.
			myRequest = ++request;
		}
		// The old image is cleared at once, so it also disappears when the URL is empty or the
		// download fails.
		movie = null;
		still = null;
		invalidate();
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = download(url);
				// If Movie cannot decode the bytes, BitmapFactory tries a still image; if both
				// give null, nothing is drawn.
				final Movie m = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
				final Bitmap s = data == null || m != null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				post(new Runnable() {
					@Override
					public void run() {
						synchronized (GifView.this) {
							// Example: call A takes 1 and call B takes 2; if A finishes after B
							// started, 1 != 2 and A's result is dropped.
							if (myRequest != request) {
								return;
							}
						}
						movie = m;
						still = s;
						// Reset so the new animation starts at its first frame.
						movieStart = 0;
						// The image size may have changed, so the view is measured again.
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
			// Waits 10 s to connect and 20 s per read; a non-200 reply or any exception gives
			// null.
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
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}

	/** Whether the GIF (or at least its first frame) has been loaded. */
	public boolean isLoaded() {
		return movie != null || still != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mw = movie != null ? movie.width() : still != null ? still.getWidth() : 0;
		int mh = movie != null ? movie.height() : still != null ? still.getHeight() : 0;
		// With nothing loaded, the default measuring is used.
		if (mw <= 0 || mh <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize follows the parent: an exact spec wins, and an at-most spec caps the image
		// size.
		int w = resolveSize(mw + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(mh + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Local copies keep one consistent image for the whole draw.
		Movie m = movie;
		Bitmap b = still;
		int mw = m != null ? m.width() : b != null ? b.getWidth() : 0;
		int mh = m != null ? m.height() : b != null ? b.getHeight() : 0;
		if (mw <= 0 || mh <= 0) {
			return;
		}
		int duration = 0;
		if (m != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			duration = m.duration();
			// Example: with a duration of 1000 ms and 2350 ms elapsed, the frame at 350 ms is
			// drawn; a duration of 0 shows time 0 and is not redrawn.
			m.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		}

		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 200x100 image in a 400x400 area gets scale min(2,4)=2, is drawn 400x200 and
		// moved down 100.
		float scale = Math.min(availW / mw, availH / mh);
		// A view with no room yet draws nothing.
		if (scale <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (availW - mw * scale) / 2f,
				getPaddingTop() + (availH - mh * scale) / 2f);
		canvas.scale(scale, scale);
		if (m != null) {
			m.draw(canvas, 0, 0);
		} else {
			canvas.drawBitmap(b, 0, 0, null);
		}
		canvas.restore();
		// 继续播放下一帧（仅在可见时）
		if (duration > 0 && getVisibility() == VISIBLE) {
			// 40 ms is about 25 frames a second; the loop stops while hidden and
			// onVisibilityChanged starts it again.
			postInvalidateDelayed(40);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Restarts the redraw loop that onDraw stopped while the view was hidden.
		if (visibility == VISIBLE && isLoaded()) {
			invalidate();
		}
	}
}

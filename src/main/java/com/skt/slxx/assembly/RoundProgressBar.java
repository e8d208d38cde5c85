/*
 * Draws a ring whose arc covers progress/100 of the circle, clockwise from the top, with the
 * percentage centred inside. setProgress clamps the value to 0..100 and stores it under the
 * instance lock, and onDraw copies it under the same lock, so a worker thread and the UI thread
 * always see a whole value. postInvalidate queues the redraw from any thread.
 */
package com.skt.slxx.assembly;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring with the percentage in its middle. Progress runs from 0 to 100 and may be
 * set from any thread (download threads report through it).
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	/** Whether the grey background ring is drawn; the progress arc shows once progress > 0. */
	public boolean showRound = true;

	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int roundColor = 0x66FFFFFF;
	private final int progressColor = 0xFFF0506E;
	private final int textColor = Color.WHITE;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置进度，超出 0..100 的值按边界处理；可在非UI线程调用
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		synchronized (this) {
			this.progress = progress;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cur;
		synchronized (this) {
			cur = progress;
		}
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The stroke is a twelfth of the smaller side, at least 2px, and the radius subtracts it
		// so the ring stays inside the view: a 120px view gives stroke 10 and radius 50.
		float stroke = Math.max(2f, size / 12f);
		float radius = size / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		if (showRound) {
			paint.setColor(roundColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		// At 0 only the background ring is drawn, with no arc and no text.
		if (cur <= 0) {
			return;
		}
		// 进度弧，从顶部顺时针
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep grows by 3.6 degrees per percent: 25 gives 90, a quarter turn starting at -90,
		// the top of the circle.
		canvas.drawArc(oval, -90, 360f * cur / MAX, false, paint);

		// 百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(radius / 2f);
		String text = cur + "%";
		float textWidth = paint.measureText(text);
		// Centred horizontally by the measured width; a third of the text size below the centre
		// roughly centres it vertically.
		canvas.drawText(text, cx - textWidth / 2f, cy + paint.getTextSize() / 3f, paint);
	}
}

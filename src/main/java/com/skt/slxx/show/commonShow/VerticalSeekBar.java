/*
 * Measures and draws a normal SeekBar with width and height swapped and the canvas rotated. It
 * handles touches itself, turning the y position into progress and calling the stored listener for
 * start, change and stop.
 */
package com.skt.slxx.show.commonShow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar turned -90 degrees: the bottom is 0 and the top is max. Touches map the y position to
 * the progress.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Kept here too, so touches can report start/stop tracking.
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 宽高互换
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped and swaps the result back, so the parent sees a tall
		// view while SeekBar lays out a wide one.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 rotation the drawing lies above the view; shifting by -height along the
		// rotated x axis brings it back, with the 0 end at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb position is computed from the (swapped) size, so refresh it.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over a vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromY(event.getY());
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		// Every event is consumed while the bar is enabled, so it receives the whole gesture.
		return true;
	}

	// 顶部为最大值，底部为0
	private void setProgressFromY(float y) {
		// With the axes swapped, left and right padding run along the vertical track, so h is the
		// track length.
		int h = getHeight() - getPaddingLeft() - getPaddingRight();
		if (h <= 0) {
			return;
		}
		float pos = y - getPaddingRight();
		int max = getMax();
		// For example, with max 100, a height of 220 and both paddings 10, h is 200; y 60 gives
		// pos 50 and value 100 - 25 = 75.
		int value = max - (int) (max * pos / h);
		// Touches beyond the ends of the track are clamped to 0 or max.
		if (value < 0) {
			value = 0;
		}
		if (value > max) {
			value = max;
		}
		setProgress(value);
		// setProgress reports fromUser false; a touch is the user's
		if (listener != null) {
			listener.onProgressChanged(this, value, true);
		}
	}
}

/*
 * Draws a translucent black circle over the children that grows from the touch point while pressed
 * and fades out on release or cancel, and it still passes every touch on to normal dispatch.
 * dispatchTouchEvent starts the spread or the fade. Each animation writes the shared radius and
 * alpha fields and invalidates, and dispatchDraw paints the circle from them. Only one animator is
 * live at a time, because cancelAnimator stops the previous one before a new one starts.
 */
package com.skt.slxx.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that shows a ripple spreading from the touch point while it is pressed, then
 * fades it out. Touches go on to the layout and its children as usual.
 */
public class MyRevealLayout extends RelativeLayout {

	private static final int SPREAD_DURATION = 300;
	private static final int FADE_DURATION = 200;
	/**
	 * Starting paint alpha on the 0–255 scale: 0x40 is 64, about a quarter opaque.
	 */
	private static final int RIPPLE_ALPHA = 0x40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float centerX, centerY;
	private float radius;
	/**
	 * Zero means nothing is drawn; startFade also uses it to skip an up or cancel when no ripple
	 * is showing.
	 */
	private int alpha;
	private ValueAnimator animator;

	public MyRevealLayout(Context context) {
		super(context);
		init();
	}

	public MyRevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRevealLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (isEnabled()) {
				startSpread(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startFade();
			break;
		default:
			break;
		}
		// Always forwards the event, so the ripple never consumes touches.
		return super.dispatchTouchEvent(event);
	}

	// 波纹从按下点扩散到最远的角
	private void startSpread(float x, float y) {
		cancelAnimator();
		centerX = x;
		centerY = y;
		alpha = RIPPLE_ALPHA;
		// Distance to the farthest corner. For example, a 100x60 view touched at (30,20) gives dx
		// 70 and dy 40, so the radius is about 80.6 and the circle finally covers the whole view.
		float dx = Math.max(x, getWidth() - x);
		float dy = Math.max(y, getHeight() - y);
		final float maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(SPREAD_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = maxRadius * (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	// 松开后淡出
	private void startFade() {
		if (alpha == 0) {
			return;
		}
		cancelAnimator();
		final int startAlpha = alpha;
		final float dx = Math.max(centerX, getWidth() - centerX);
		final float dy = Math.max(centerY, getHeight() - centerY);
		// Jumps to full size so that a quick tap released mid-spread still fades as a full cover.
		radius = (float) Math.sqrt(dx * dx + dy * dy);
		animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(FADE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				alpha = (int) (startAlpha * (Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				alpha = 0;
				invalidate();
			}
		});
		animator.start();
	}

	private void cancelAnimator() {
		if (animator != null) {
			// The old fade's end listener is removed before cancel, so it cannot zero alpha after
			// a new spread has set it.
			animator.removeAllListeners();
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the circle sits on top of them.
		super.dispatchDraw(canvas);
		if (alpha > 0 && radius > 0) {
			paint.setAlpha(alpha);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelAnimator();
		// Clears the ripple so a reattached view starts with nothing drawn.
		alpha = 0;
		super.onDetachedFromWindow();
	}
}

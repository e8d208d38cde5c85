// Stand-in for the GlowPadView library (com.fima.glowpadview.GlowPadView).
// A small working version: a handle in the centre and targets on a ring around it, read from the
// targetDrawables array; dragging the handle onto a target calls OnTriggerListener.onTrigger.
package com.fima.glowpadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

// The library's attributes are declared in the app's res/values/glowpadview.xml: a library's R
// merges into the app's R, so the stand-in reads them through com.skt.slxx.R.styleable.
import com.skt.slxx.R;

/**
 * Target i sits on the ring at angle -2*PI*i/n (0 = right, 1 of 4 = top), the ring radius being
 * half the smaller side minus half a target. A release whose distance from the centre reaches the
 * inner edge of a target's slot triggers the target whose sector (2*PI/n wide) holds the finger.
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		int NO_HANDLE = 0;
		int CENTER_HANDLE = 1;

		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final int[] STATE_ACTIVE = { android.R.attr.state_enabled, android.R.attr.state_active,
			android.R.attr.state_focused };
	private static final int[] STATE_INACTIVE = { android.R.attr.state_enabled };
	private static final long PING_DURATION = 1000;

	private Drawable[] mTargets = new Drawable[0];
	private int[] mTargetResIds = new int[0];
	private Drawable mHandle;
	private OnTriggerListener mOnTriggerListener;
	private boolean mShowTargetsOnIdle;
	private boolean mGrabbed;
	private int mActiveTarget = -1;
	/** Handle position relative to the centre. */
	private float mHandleX, mHandleY;
	private long mPingStart = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
		int targetsId = a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0);
		mHandle = a.getDrawable(R.styleable.GlowPadView_handleDrawable);
		a.recycle();
		if (targetsId != 0)
			loadTargets(targetsId);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(Color.WHITE);
	}

	private void loadTargets(int arrayId) {
		TypedArray array = getResources().obtainTypedArray(arrayId);
		int count = array.length();
		mTargets = new Drawable[count];
		mTargetResIds = new int[count];
		for (int i = 0; i < count; i++) {
			TypedValue value = array.peekValue(i);
			int resId = value != null ? value.resourceId : 0;
			mTargetResIds[i] = resId;
			mTargets[i] = resId != 0 ? getContext().getDrawable(resId).mutate() : null;
		}
		array.recycle();
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mOnTriggerListener = listener;
	}

	public void setShowTargetsOnIdle(boolean enabled) {
		mShowTargetsOnIdle = enabled;
		invalidate();
	}

	/** A pulse running out from the handle to the ring, as a hint to drag it. */
	public void ping() {
		mPingStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/** The drawable resource of target index, 0 for an empty slot or a bad index. */
	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < mTargetResIds.length ? mTargetResIds[index] : 0;
	}

	private float targetSize() {
		int size = 0;
		for (Drawable d : mTargets) {
			if (d != null)
				size = Math.max(size, Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		}
		return size > 0 ? size : 48 * mDensity;
	}

	private float handleSize() {
		int size = mHandle != null ? Math.max(mHandle.getIntrinsicWidth(), mHandle.getIntrinsicHeight()) : 0;
		return size > 0 ? size : 64 * mDensity;
	}

	private int desiredSize() {
		return (int) (handleSize() + 2 * targetSize() + 64 * mDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(desiredSize(), widthMeasureSpec), resolveSize(desiredSize(), heightMeasureSpec));
	}

	// Geometry falls back to the desired size while the view has not been laid out.
	private float width() {
		return getWidth() > 0 ? getWidth() : desiredSize();
	}

	private float height() {
		return getHeight() > 0 ? getHeight() : desiredSize();
	}

	private float centerX() {
		return getPaddingLeft() + (width() - getPaddingLeft() - getPaddingRight()) / 2;
	}

	private float centerY() {
		return getPaddingTop() + (height() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	private float ringRadius() {
		float side = Math.min(width() - getPaddingLeft() - getPaddingRight(),
				height() - getPaddingTop() - getPaddingBottom());
		return Math.max(side / 2 - targetSize() / 2, handleSize() / 2);
	}

	private double targetAngle(int index) {
		return -2.0 * Math.PI * index / mTargets.length;
	}

	/** The target under a point given relative to the centre, or -1. */
	private int findTarget(float dx, float dy) {
		if (mTargets.length == 0 || Math.hypot(dx, dy) < ringRadius() - targetSize() / 2)
			return -1;
		double angle = Math.atan2(dy, dx);
		for (int i = 0; i < mTargets.length; i++) {
			if (mTargets[i] == null)
				continue;
			double diff = Math.IEEEremainder(angle - targetAngle(i), 2 * Math.PI);
			if (Math.abs(diff) <= Math.PI / mTargets.length)
				return i;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float dx = event.getX() - centerX();
		final float dy = event.getY() - centerY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (Math.hypot(dx, dy) > Math.max(handleSize() / 2, 24 * mDensity) * 1.5f)
					return false;
				mGrabbed = true;
				moveHandle(dx, dy);
				if (mOnTriggerListener != null) {
					mOnTriggerListener.onGrabbed(this, OnTriggerListener.NO_HANDLE);
					mOnTriggerListener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mGrabbed)
					moveHandle(dx, dy);
				return mGrabbed;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mGrabbed)
					return false;
				release(event.getActionMasked() == MotionEvent.ACTION_UP ? findTarget(dx, dy) : -1);
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveHandle(float dx, float dy) {
		float radius = ringRadius();
		double distance = Math.hypot(dx, dy);
		if (distance > radius) {
			dx = (float) (dx * radius / distance);
			dy = (float) (dy * radius / distance);
		}
		mHandleX = dx;
		mHandleY = dy;
		mActiveTarget = findTarget(dx, dy);
		invalidate();
	}

	private void release(int target) {
		mGrabbed = false;
		mHandleX = 0;
		mHandleY = 0;
		mActiveTarget = -1;
		invalidate();
		if (mOnTriggerListener == null)
			return;
		if (target >= 0)
			mOnTriggerListener.onTrigger(this, target);
		mOnTriggerListener.onReleased(this, OnTriggerListener.NO_HANDLE);
		mOnTriggerListener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
		// the handle's return has no animation here; the "final animation" ends on the next frame
		post(new Runnable() {
			@Override
			public void run() {
				if (mOnTriggerListener != null)
					mOnTriggerListener.onFinishFinalAnimation();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float cx = centerX(), cy = centerY(), radius = ringRadius();
		final float handleHalf = handleSize() / 2;

		if (mPingStart >= 0) {
			float t = (SystemClock.uptimeMillis() - mPingStart) / (float) PING_DURATION;
			if (t < 1f) {
				mPaint.setAlpha((int) (255 * (1f - t)));
				canvas.drawCircle(cx, cy, handleHalf + t * (radius - handleHalf), mPaint);
				postInvalidateOnAnimation();
			} else {
				mPingStart = -1;
			}
		}

		if (mGrabbed || mShowTargetsOnIdle) {
			mPaint.setAlpha(mGrabbed ? 160 : 80);
			canvas.drawCircle(cx, cy, radius, mPaint);
			final int half = (int) (targetSize() / 2);
			for (int i = 0; i < mTargets.length; i++) {
				Drawable d = mTargets[i];
				if (d == null)
					continue;
				int tx = (int) (cx + radius * Math.cos(targetAngle(i)));
				int ty = (int) (cy + radius * Math.sin(targetAngle(i)));
				d.setState(i == mActiveTarget ? STATE_ACTIVE : STATE_INACTIVE);
				d.setBounds(tx - half, ty - half, tx + half, ty + half);
				d.draw(canvas);
			}
		}

		final float hx = cx + mHandleX, hy = cy + mHandleY;
		if (mHandle != null) {
			mHandle.setState(mGrabbed ? STATE_ACTIVE : STATE_INACTIVE);
			mHandle.setBounds((int) (hx - handleHalf), (int) (hy - handleHalf), (int) (hx + handleHalf),
					(int) (hy + handleHalf));
			mHandle.draw(canvas);
		} else {
			mPaint.setAlpha(255);
			canvas.drawCircle(hx, hy, handleHalf, mPaint);
		}
	}
}

package com.skt.slxx.assembly;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.galleno.phoneshow.widget.overlayWindow.CallUpView;

/**
 * Slide panel of the call-up overlay. Dragging up past the threshold sends MSG_ANSWER_SUCESS and
 * dragging down past it sends MSG_END_SUCESS; an instance sends one of them once. The hints and
 * children follow the finger and spring back when it lifts. The press and current Y go into
 * CallUpView.mPosY and CallUpView.mCurPosY.
 */
public class CallUpSliderRelativeLayout extends RelativeLayout
{
	private static final int THRESHOLD_DP = 100;

	private boolean isSlider;
	private boolean isAnswer;
	private boolean isEnd;

	private int touchSlop;
	private float threshold;
	private float offset;
	private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = null;

	public CallUpSliderRelativeLayout(Context context)
	{
		super(context);
		init(context);
	}

	public CallUpSliderRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		init(context);
	}

	public CallUpSliderRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		threshold = THRESHOLD_DP * density;
		hintPaint.setColor(Color.WHITE);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTextSize(18 * density);
		// the hints are drawn by this layout itself
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float y = getHeight() / 2f + offset;
		canvas.drawText("↑ 上滑接听", x, y - hintPaint.getTextSize(), hintPaint);
		canvas.drawText("↓ 下滑挂断", x, y + 2 * hintPaint.getTextSize(), hintPaint);
	}

	/**
	 * Takes the gesture from a child (a button, an image) once it moves vertically.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				CallUpView.mPosY = event.getY();
				CallUpView.mCurPosY = event.getY();
				isSlider = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getY() - CallUpView.mPosY) > touchSlop)
					isSlider = true;
				break;
		}
		return isSlider;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				CallUpView.mPosY = event.getY();
				CallUpView.mCurPosY = event.getY();
				isSlider = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				CallUpView.mCurPosY = event.getY();
				followFinger(CallUpView.mCurPosY - CallUpView.mPosY);
				checkSlide();
				return true;
			case MotionEvent.ACTION_UP:
				CallUpView.mCurPosY = event.getY();
				checkSlide();
				isSlider = false;
				followFinger(0);
				return true;
			case MotionEvent.ACTION_CANCEL:
				isSlider = false;
				followFinger(0);
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the hints and the children with the finger, at most the threshold either way.
	 */
	private void followFinger(float dy)
	{
		offset = Math.max(-threshold, Math.min(threshold, dy));
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setTranslationY(offset);
		}
		invalidate();
	}

	/**
	 * Up (smaller Y) answers, down ends; only the first of the two is sent.
	 */
	private void checkSlide()
	{
		float dy = CallUpView.mCurPosY - CallUpView.mPosY;
		if (handler == null)
			return;
		if (dy <= -threshold && !isAnswer && !isEnd)
		{
			isAnswer = true;
			handler.obtainMessage(CallUpView.MSG_ANSWER_SUCESS).sendToTarget();
		}
		else if (dy >= threshold && !isAnswer && !isEnd)
		{
			isEnd = true;
			handler.obtainMessage(CallUpView.MSG_END_SUCESS).sendToTarget();
		}
	}

	public void setMainHandler(Handler mh)
	{
		this.handler = mh;
	}

}

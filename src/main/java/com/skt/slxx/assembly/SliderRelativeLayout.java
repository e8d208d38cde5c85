/*
 * Lets the user drag a handle sideways. A touch that lands on the handle image hides it, and the
 * layout draws a bitmap at the finger's x instead. Draws and the release check see whether x has
 * entered the left ring's width or the right ring's zone at the screen edge. The first entry into
 * each zone posts MSG_END_SUCESS or MSG_ANSWER_SUCESS to the handler from setMainHandler. A
 * release otherwise snaps the position back to the center.
 */
package com.skt.slxx.assembly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galleno.phoneshow.widget.overlayWindow.CallLRSlideView;
import com.skt.slxx.R;

public class SliderRelativeLayout extends RelativeLayout
{
	private static final String TAG = "SliderRelativeLayout";

	private static int BACK_DURATION = 5;

	private static float VE_HORIZONTAL = 0.9f;

	/**
	 * Set only by a touch that starts on the handle; onDraw draws the bitmap only while it is
	 * true.
	 */
	private boolean isSlider;

	/**
	 * Latches set on the first entry into each zone and never cleared here, so each message goes
	 * out at most once for the life of the view.
	 */
	private boolean isEnd;
	private boolean isAnswer;

	private Bitmap dragBitmap = null;

	private float locationX = 0;
	private float locationY = 0;

	private ImageView DragStaticView = null;
	private ImageView leftRingView = null, rightRingView = null;
	private Handler handler = null;

	private Context context;

	public SliderRelativeLayout(Context context)
	{
		super(context);
		this.context = context;
		intiDragBitmap();
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		this.context = context;
		intiDragBitmap();
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		intiDragBitmap();
	}

	/**
	 * Called from every constructor; decodes the handle bitmap only if it is not loaded yet.
	 */
	private void intiDragBitmap()
	{
		if (dragBitmap == null)
		{
			System.out.println("----------intiDragBitmap");
			dragBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.control);
		}
	}

	/**
	 * The layout XML must contain these three image views, because onDraw and both zone checks
	 * dereference them.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		System.out.println("-----------onFinishInflate");
		DragStaticView = (ImageView) findViewById(R.id.loveView);
		leftRingView = (ImageView) findViewById(R.id.leftRing);
		rightRingView = (ImageView) findViewById(R.id.rightRing);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;

		float X = event.getX();

		switch (event.getAction())
		{

			case MotionEvent.ACTION_DOWN:
				locationX = event.getX();
				boolean isDown = isActionDown(event);
				if (isDown)
					isSlider = true;
				Log.i(TAG, "是否点击到位=" + isDown);
				// only keep receiving the gesture when the drag handle was hit
				result = isDown;
				break;
			case MotionEvent.ACTION_UP:
				isSlider = false;
				// Both checks may post their message as a side effect. The snap-back is skipped
				// only when both return true in this same call, which needs x inside both zones at
				// once, so a release normally recenters.
				if (isAnswer() == true && isEnd() == true)
				{
				}
				else
				{
					handleActionUpEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:

				locationX = X;
				invalidate();
				break;
			default:
				result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Moves the drag position back to the center when released.
	 */
	private void handleActionUpEvent(MotionEvent event)
	{
		// Integer half of the width, e.g. 1080 gives 540; isSlider is already false, so the next
		// draw shows the static handle again.
		locationX = this.getWidth() / 2;
		invalidate();
	}

	/**
	 * Whether the touch landed on the drag handle; hides the handle if so.
	 */
	private boolean isActionDown(MotionEvent event)
	{
		Rect touchRect = new Rect();
		DragStaticView.getHitRect(touchRect);
		boolean isDown = touchRect.contains((int) event.getX(), (int) event.getY());

		if (isDown == true)
		{
			DragStaticView.setVisibility(View.GONE);
		}

		return isDown;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		invalidateDragImg(canvas);
	}

	private void invalidateDragImg(Canvas canvas)
	{

		// Centers the bitmap on the finger, e.g. x=300 with a 100-px handle gives left=250; top
		// follows the static view's row.
		float left = locationX - DragStaticView.getWidth() / 2;
		float top = DragStaticView.getTop();

		if (isSlider == false)
		{
			DragStaticView.setVisibility(View.VISIBLE);
		}
		else if (isAnswer() == false && isEnd() == false)
		{

			if (left < 0f)
			{
				// A negative left edge is clamped to 5 px, not 0.
				left = 5f;
			}

			canvas.drawBitmap(dragBitmap, left, top, null);
			DragStaticView.setVisibility(View.GONE);

			if (isAnswer() == false && isEnd() == true)
			{
			}
		}

	}

	private boolean isAnswer()
	{
		boolean isAnswer;
		// x is in this view's coordinates but is compared with the full screen width, e.g.
		// 1080-200 gives 880 for a 200-px ring.
		if (locationX > getScreenWidth() - rightRingView.getWidth() && this.isAnswer == false)
		{
			this.isAnswer = true;
			handler.obtainMessage(CallLRSlideView.MSG_ANSWER_SUCESS).sendToTarget();
			isAnswer = true;
		}
		else
		{
			isAnswer = false;
		}
		return isAnswer;
	}

	private boolean isEnd()
	{
		boolean isEnd;
		if (locationX < leftRingView.getWidth() && this.isEnd == false)
		{
			this.isEnd = true;
			handler.obtainMessage(CallLRSlideView.MSG_END_SUCESS).sendToTarget();
			isEnd = true;
		}
		else
		{
			isEnd = false;
		}
		return isEnd;
	}

	@SuppressWarnings("deprecation")
	private float getScreenWidth()
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay().getWidth();
	}

	/**
	 * Must be set before a drag can reach either zone, since both checks post to it without a null
	 * check.
	 */
	public void setMainHandler(Handler mh)
	{
		this.handler = mh;

	}

}

package com.skt.slxx.assembly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery whose fling moves exactly one item, in the direction of the swipe.
 */
@SuppressWarnings("deprecation")
public class DetailGallery extends Gallery {

	public DetailGallery(Context context) {
		super(context);
	}

	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Public so the automatic slide can fake a swipe. A swipe to the left shows the next item,
	 * a swipe to the right the previous one. Only one item moves, whatever the velocity.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int count = getCount();
		if (count == 0) {
			return false;
		}
		int target = getSelectedItemPosition() + (isScrollingLeft(e1, e2) ? -1 : 1);
		if (target < 0 || target >= count) {
			return false;
		}
		setSelection(target, true);
		return true;
	}

	// 手指向右滑，显示前一张
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
}

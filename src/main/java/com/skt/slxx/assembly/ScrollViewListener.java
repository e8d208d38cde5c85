/*
 * Empty scroll callback for subclassing; onScrollChanged does nothing by default.
 */
package com.skt.slxx.assembly;

public class ScrollViewListener {
	/**
	 * 滑动距离及方向
	 */
	public void onScrollChanged(ListenerScrollView scrollView,int x, int y, int oldx, int oldy)
	{
	}
}

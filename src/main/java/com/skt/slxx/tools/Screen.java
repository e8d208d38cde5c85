/*
 * Gives screen sizes in pixels: the width from the given context's metrics and the height from the
 * system resources' metrics.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class Screen {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（不含虚拟按键区） */
	public static int getNoHasVirtualKeyScreenRealHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels;
	}
}

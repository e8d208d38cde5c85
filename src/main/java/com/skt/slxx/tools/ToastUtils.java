/*
 * Keeps the last Toast in a static field. Each call cancels it and shows a new one built from the
 * application context when there is one.
 */
package com.skt.slxx.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示；连续调用时复用同一个 Toast，避免排队
 */
public class ToastUtils {

	private static Toast toast;

	public static void showToast(Context context, String text) {
		if (context == null)
			return;
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				text, Toast.LENGTH_SHORT);
		toast.show();
	}
}

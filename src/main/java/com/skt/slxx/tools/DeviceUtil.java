/*
 * Reads and writes the system brightness mode and level through Settings.System and changes the
 * brightness of the current window. The write methods print and swallow any exception, so
 * setSystemScreenBrightness still updates the window when the system setting cannot be written.
 */
package com.skt.slxx.tools;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度与常亮
 */
public class DeviceUtil {

	/** 是否开启了自动亮度 */
	public static boolean isAutoBrightness(Activity activity) {
		try {
			// A missing setting counts as manual brightness.
			return Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/** 关闭自动亮度 */
	public static void stopAutoBrightness(Activity activity) {
		setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/** 打开自动亮度 */
	public static void startAutoBrightness(Activity activity) {
		setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	private static void setBrightnessMode(Activity activity, int mode) {
		try {
			// A failed write is only printed, so callers cannot tell whether the mode changed.
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 系统亮度 0..255 */
	public static int getSystemScreenBrightness(Activity activity) {
		// 255 is returned when the setting does not exist.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 设置系统亮度（限制在 0..255），并立即作用于当前窗口 */
	public static void setSystemScreenBrightness(Activity activity, int brightness) {
		// Example: 300 becomes 255 and -5 becomes 0.
		brightness = Math.max(0, Math.min(255, brightness));
		try {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window wants a 0..1 fraction, so 128 gives about 0.502; this runs even when the
		// system write failed.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/** 保持屏幕常亮 */
	public static void requireScreenOn(Activity activity) {
		// The flag lasts while this window is shown; nothing here clears it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}

/*
 * Holds the state and window setup shared by every incoming-call overlay. The window, context and
 * call mode are static fields of this base class, so all subclasses share one overlay slot, and
 * showing any of them replaces whatever is on screen. The init method records the context and
 * mode, removes the old window, inflates the given layout and adds it with the parameters from
 * getShowingParams. The muteCall method switches the ringer between silent and its saved volume.
 * Subclasses declare their own static show and hide, which hide these empty ones rather than
 * overriding them.
 */
package com.galleno.phoneshow.widget.overlayWindow;

import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galleno.phoneshow.widget.CallUIFactory;

public abstract class Overlay {

    /**
     * Subclasses lock on this monitor in show and hide so that adding and removing the shared
     * window do not interleave.
     */
    protected static final Object monitor = new Object();
    /**
     * The one window currently attached, or null; public so other code can check whether an
     * overlay is up.
     */
    public static ViewGroup mOverlay;
    protected static Context mContext;
    /**
     * Stays at SHOW_NORMAL until the first init call and is then passed to every answerCall and
     * endCall call.
     */
    protected static int curUseTarget = CallUIFactory.SHOW_NORMAL;
    /**
     * While true, the next muteCall saves the volume and silences the ringer; while false, it
     * restores the ringer.
     */
    private static boolean isMute = true;
    // the ring volume before muting, restored by the second press
    private static int ringVolume;

    /**
     * 初始化窗口
     * 
     * @param showType
     */
    protected static ViewGroup init(Context context, int showType, int layout, WindowManager.LayoutParams params) {
        mContext = context;
        curUseTarget = showType;

        // The window is added through the application context's WindowManager here, while the
        // subclass hide methods remove it through the caller's context.
        final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Service.WINDOW_SERVICE);

        // A second show replaces the first overlay. If removal throws, mOverlay is still
        // overwritten with the new view a few lines below.
        if (mOverlay != null) {
            try {
                wm.removeView(mOverlay);
                mOverlay = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the window size comes from the params passed to
        // addView, not from the layout root.
        final ViewGroup overlay = (ViewGroup) inflater.inflate(layout, null);
        mOverlay = overlay;
        wm.addView(overlay, params);
        return overlay;
    }

    /**
     * 显示窗口
     * 
     * @param context
     */
    public static void show(Context context, String number) {

    }

    /**
     * 隐藏窗口
     * 
     * @param context
     */
    public static void hide(Context context) {
    }

    /**
     * 静音
     * 
     * @param context
     */
    public static void muteCall(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Service.AUDIO_SERVICE);
        if (isMute) {
            // The current ring volume is saved before silencing, for example 5, and the next call
            // sets the volume back to 5.
            ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            isMute = false;
        } else {
            // The ringer mode returns to normal first, and the saved volume is applied afterwards.
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // A flags value of 0 shows no volume panel and plays no feedback sound.
            audio.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
            isMute = true;
        }
    }

    /**
     * 此窗口属性
     */
    protected static WindowManager.LayoutParams getShowingParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ERROR places the window above ordinary app windows and the lock screen, and
        // requires the SYSTEM_ALERT_WINDOW permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP;
        // These flags keep the window from taking key focus, pass touches outside it to windows
        // below, show it over the lock screen, turn the screen on and dismiss the keyguard.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Forces portrait orientation while the overlay is shown.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }
}

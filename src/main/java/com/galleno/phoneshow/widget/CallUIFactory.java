package com.galleno.phoneshow.widget;

import java.io.File;

import android.content.Context;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galleno.phoneshow.config.ShowPref;
import com.galleno.phoneshow.widget.overlayWindow.CallClickView;
import com.galleno.phoneshow.widget.overlayWindow.CallGlowPadView;
import com.galleno.phoneshow.widget.overlayWindow.CallLRSlideView;
import com.galleno.phoneshow.widget.overlayWindow.CallUpView;
import com.skt.slxx.MyAppData;

/**
 * Drives the incoming-call overlays. CallStateReceiver hands it each phone state: RINGING shows
 * the overlay of the chosen answer mode over the caller's video, OFFHOOK and IDLE hide it.
 * Answering and ending go through TelecomManager. One overlay at most is on screen.
 */
public class CallUIFactory {

    private static final String TAG = "CallUIFactory";

    /** Show type of an overlay opened for a real incoming call (Overlay.curUseTarget). */
    public static int SHOW_NORMAL = 0;

    /** The four overlays: buttons, slide up, slide left/right, glow pad. */
    public enum UIType {
        CALL_CLICK, CALL_UP_ANSWER, CALL_LR_SLIDE, CALL_GLOW_PAD
    }

    /** The mode used until the user picks one in AnswerModeActivity. */
    public static final UIType DEFAULT_UI_TYPE = UIType.CALL_GLOW_PAD;

    private static final String PREF_ANSWER_MODE = "answerMode";

    /**
     * The answer mode. AnswerModeActivity assigns it; null until this process has read the saved
     * one. syncAnswerMode saves whatever it holds, so the choice outlives a restart.
     */
    public static UIType cur_UiAnswerMode = null;

    /** The overlay on screen, null when none. */
    private static UIType showingType = null;

    /**
     * One phone state from the PHONE_STATE broadcast.
     */
    public static void onCallStateChanged(Context context, String state, String number) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "call state " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            showCallUI(appContext, number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            hideCallUI(appContext);
        }
    }

    /**
     * Shows the overlay for a ringing call when the video show is on and a video is set (the
     * number's own, else the default) whose file is on the device. Returns whether it showed.
     */
    public static boolean showCallUI(Context context, String number) {
        hideCallUI(context);
        if (number == null)
            number = "";

        MyAppData appData = MyAppData.getInst();
        appData.init(context);
        if (!MyAppData.getIsShowVideo(context))
            return false;
        String path = appData.getRingVideoPath(context, number);
        if (path == null || !new File(path).isFile()) {
            Log.i(TAG, "no ring video for " + number);
            return false;
        }
        String videoName = Uri.fromFile(new File(path)).toString();

        UIType type = syncAnswerMode(context);
        try {
            switch (type) {
                case CALL_UP_ANSWER:
                    CallUpView.show(context, SHOW_NORMAL, number, videoName);
                    break;
                case CALL_LR_SLIDE:
                    CallLRSlideView.show(context, SHOW_NORMAL, number, videoName);
                    break;
                case CALL_CLICK:
                    CallClickView.show(context, SHOW_NORMAL, number, videoName);
                    break;
                default:
                    CallGlowPadView.show(context, SHOW_NORMAL, number, videoName);
                    break;
            }
        } catch (RuntimeException e) {
            // the phone keeps ringing as usual when the overlay cannot open
            Log.e(TAG, "overlay failed", e);
            showingType = type;
            hideCallUI(context);
            return false;
        }
        showingType = type;
        return true;
    }

    /**
     * Removes the overlay, if any.
     */
    public static void hideCallUI(Context context) {
        UIType type = showingType;
        showingType = null;
        if (type == null)
            type = cur_UiAnswerMode != null ? cur_UiAnswerMode : DEFAULT_UI_TYPE;
        // all overlays share one window (Overlay.mOverlay); each hide removes it
        switch (type) {
            case CALL_UP_ANSWER:
                CallUpView.hide(context);
                break;
            case CALL_LR_SLIDE:
                CallLRSlideView.hide(context);
                break;
            case CALL_CLICK:
                CallClickView.hide(context);
                break;
            default:
                CallGlowPadView.hide(context);
                break;
        }
    }

    /**
     * Saves the answer mode chosen in this process, or, when none was chosen yet, loads the saved
     * one (the default when nothing is saved). Returns the mode now in force.
     */
    public static UIType syncAnswerMode(Context context) {
        ShowPref pref = ShowPref.getMainInstance(context);
        if (cur_UiAnswerMode == null) {
            String saved = pref.loadString(PREF_ANSWER_MODE);
            cur_UiAnswerMode = DEFAULT_UI_TYPE;
            for (UIType type : UIType.values()) {
                if (type.name().equals(saved))
                    cur_UiAnswerMode = type;
            }
        } else {
            pref.putString(PREF_ANSWER_MODE, cur_UiAnswerMode.name());
        }
        return cur_UiAnswerMode;
    }

    /**
     * Answers the ringing call from an overlay and closes it.
     */
    public static void answerCall(int showType, Context context) {
        Log.i(TAG, "answer, show type " + showType);
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecom.acceptRingingCall();
        } catch (SecurityException e) {
            Log.e(TAG, "cannot answer", e);
        }
        hideCallUI(context);
    }

    /**
     * Ends the ringing call from an overlay and closes it.
     */
    public static void endCall(int showType, Context context) {
        Log.i(TAG, "end, show type " + showType);
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecom.endCall();
        } catch (SecurityException e) {
            Log.e(TAG, "cannot end call", e);
        }
        hideCallUI(context);
    }
}

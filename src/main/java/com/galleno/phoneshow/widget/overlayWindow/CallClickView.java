/*
 * Shows a full-screen incoming-call overlay that plays the call video and offers two buttons, one
 * to end the call and one to answer it, both routed through CallUIFactory using the mode passed to
 * show. The show method runs the setup while holding the shared monitor lock: Overlay.init adds
 * the window, initView finds the buttons, and addListener wires them. The hide method removes the
 * window. The buttons live in static fields, so they always belong to the overlay shown most
 * recently.
 */
package com.galleno.phoneshow.widget.overlayWindow;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.galleno.phoneshow.widget.CallUIFactory;
import com.galleno.phoneshow.widget.Title;
import com.skt.slxx.R;

public class CallClickView extends Overlay {

    /**
     * Set by initView and read by addListener, so initView must run first or addListener throws a
     * NullPointerException.
     */
    private static Button mEndCallBt = null;
    private static Button mAnswerCallBt = null;
    private static Button muteCallBt = null;

    public static final String EXTRA_PHONE_NUM = "phoneNum";
    private static Title mTitle = null;

    /**
     * The showType value becomes Overlay.curUseTarget, which later selects how CallUIFactory
     * answers or ends the call.
     */
    public static void show(Context context, int showType, String number, String videoName) {
        synchronized (monitor) {
            init(context, showType, number, videoName);
        }
    }

    public static void hide(Context context) {
        synchronized (monitor) {
            // Because mOverlay is cleared below, a second hide call finds null and does nothing.
            if (mOverlay != null) {
                try {
                    WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mOverlay = null;
            }
        }
    }

    private static ViewGroup init(Context context, int showType, String number, String videoName) {
        WindowManager.LayoutParams params = getShowingParams();
        // The base init removes any overlay already on screen and attaches the new one before the
        // views inside it are looked up.
        final ViewGroup overlay = init(context, showType, R.layout.call_over_layout, params);
        initView(overlay, number, videoName);
        addListener();

        return overlay;
    }

    protected static void initView(View v, String phoneNum, String videoName) {

        // The videoName value is parsed as a URI string, such as a file or content path, not as a
        // bare file name.
        Uri uri = Uri.parse(videoName);

        VideoView videoView = (VideoView) v.findViewById(R.id.videoView1);
        videoView.setVideoURI(uri);

        videoView.start();

        // Looping is turned on once the player is prepared, so the video repeats for as long as
        // the overlay stays up.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        mEndCallBt = (Button) v.findViewById(R.id.overlay_end_call_bt);
        mAnswerCallBt = (Button) v.findViewById(R.id.overlay_answer_call_bt);

    }

    protected static void addListener() {

        mEndCallBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses curUseTarget and mContext as stored by the latest Overlay.init call, not by
                // the view that was clicked.
                CallUIFactory.endCall(curUseTarget, mContext);
            }
        });

        mAnswerCallBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallUIFactory.answerCall(curUseTarget, mContext);
            }

        });
    }

}

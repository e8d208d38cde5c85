/*
 * Shows an incoming-call overlay with a looping call video, the contact name and photo when the
 * number is known, and a vertical slider layout whose messages answer or end the call. The show
 * method attaches the window through Overlay.init while holding the monitor lock, then initView
 * fills in the views and gives the slider the static handler. Message code 1 answers the call with
 * a toast and a vibration, and code 2 ends it with a toast. Unlike the left-right slide view, it
 * has no mute button and does not display the number itself.
 */
package com.galleno.phoneshow.widget.overlayWindow;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galleno.phoneshow.widget.CallUIFactory;
import com.galleno.phoneshow.widget.Title;
import com.skt.slxx.R;
import com.skt.slxx.assembly.CallUpSliderRelativeLayout;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.tools.linkmen.LinkmenTool;

public class CallUpView extends Overlay {

    private static Button mEndCallBt = null;
    private static Button mAnswerCallBt = null;
    private static Button muteCallBt = null;
    public static final String EXTRA_PHONE_NUM = "phoneNum";

    /**
     * The CallUpSliderRelativeLayout must send these codes as msg.what to trigger answer or end.
     */
    public static int MSG_ANSWER_SUCESS = 1;
    public static int MSG_END_SUCESS = 2;
    private static Title mTitle = null;
    public static float mCurPosY = 0;
    public static float mPosY = 0;
    /**
     * Built when the class first loads, so it runs its messages on the looper of that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Answering also vibrates for 200 ms; ending only shows a toast. Unknown codes fall
            // through and nothing happens.
            if (MSG_ANSWER_SUCESS == msg.what) {
                CallUIFactory.answerCall(curUseTarget, mContext);
                Toast.makeText(mContext, "接听", Toast.LENGTH_SHORT).show();
                virbate();
            } else if (MSG_END_SUCESS == msg.what) {
                CallUIFactory.endCall(curUseTarget, mContext);
                Toast.makeText(mContext, "挂断", Toast.LENGTH_SHORT).show();
            }
        };
    };

    public static void show(Context context, int showType, String number, String videoName) {
        synchronized (monitor) {
            init(context, showType, number, videoName);
        }
    }

    public static void hide(Context context) {
        synchronized (monitor) {
            if (mOverlay != null) {
                try {
                    WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared whether or not removeView succeeded.
                mOverlay = null;
            }
        }
    }

    private static ViewGroup init(Context context, int showType, String number, String videoName) {
        WindowManager.LayoutParams params = getShowingParams();
        final ViewGroup overlay = init(context, showType, R.layout.call_up_layout, params);
        // Any overlay from another Overlay subclass is removed first, because they all share the
        // single static mOverlay slot.
        initView(overlay, number, videoName);
        return overlay;
    }

    protected static void initView(View v, String phoneNum, String videoName) {

        Uri uri = Uri.parse(videoName);

        VideoView videoView = (VideoView) v.findViewById(R.id.videoView1);
        videoView.setVideoURI(uri);

        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        // The lookup relies on the mContext that init has just stored. A null result leaves the
        // layout's default name and photo in place.
        Linkmen linkmen = LinkmenTool.getLinkmen(mContext, phoneNum);
        if (linkmen != null) {
            TextView phoneNameV = (TextView) v.findViewById(R.id.name);
            phoneNameV.setText(linkmen.getName());
            ImageView headImg = (ImageView) v.findViewById(R.id.headImg);
            headImg.setImageBitmap(linkmen.mContactsPhonto);
        }

        CallUpSliderRelativeLayout callUpSliderRelativeLayout = (CallUpSliderRelativeLayout) v
                .findViewById(R.id.callUpSliderRelativeLayout);
        // The slider posts its answer or end message to this handler.
        callUpSliderRelativeLayout.setMainHandler(handler);
        // An alpha of 180 out of 255 leaves the slider background partly see-through over the
        // video.
        callUpSliderRelativeLayout.getBackground().setAlpha(180);
    }

    /**
     * Uses mContext, so it works only after an overlay has been initialised.
     */
    private static void virbate() {
        Vibrator virbator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        virbator.vibrate(200);
    }

}

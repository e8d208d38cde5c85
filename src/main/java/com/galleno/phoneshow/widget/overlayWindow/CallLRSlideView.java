/*
 * Shows an incoming-call overlay with a looping call video, the caller's number, and the contact
 * name and photo when the number is found in contacts. It also has a mute toggle and a slider
 * layout that reports a left or right swipe by sending a message to the static handler. The
 * handler maps message code 1 to answering the call, with a toast and a short vibration, and code
 * 2 to ending it, with a toast. Three frame animations on the slider are started by delayed tasks.
 * All call actions use curUseTarget and mContext from the latest Overlay.init call.
 */
package com.galleno.phoneshow.widget.overlayWindow;

import android.app.Service;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.skt.slxx.R;
import com.skt.slxx.assembly.SliderRelativeLayout;
import com.skt.slxx.object.Linkmen;
import com.skt.slxx.tools.linkmen.LinkmenTool;

public class CallLRSlideView extends Overlay {

    /**
     * These are public, non-final message codes that the slider must send as msg.what; changing
     * them here also changes what the handler expects.
     */
    public static int MSG_ANSWER_SUCESS = 1;
    public static int MSG_END_SUCESS = 2;

    /**
     * A Handler created without a Looper binds to the looper of the thread that first loads this
     * class, so that thread must have one, normally the main thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what equal to 1 answers the call, shows a toast and vibrates. A value
            // of 2 ends the call and shows a toast. Any other value is ignored.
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
                mOverlay = null;
            }
        }
    }

    private static ViewGroup init(Context context, int showType, String number, String videoName) {
        WindowManager.LayoutParams params = getShowingParams();
        final ViewGroup overlay = init(context, showType, R.layout.call_answer_lr_slide, params);
        // The init method has set mContext before initView runs, and the contact lookup and mute
        // button below depend on that.
        initView(overlay, number, videoName);

        return overlay;
    }

    protected static void initView(final View v, String phoneNum, String videoName) {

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

        TextView phoneNumV = (TextView) v.findViewById(R.id.number);
        Button muteButton = (Button) v.findViewById(R.id.mute);
        // Each press toggles the ringer through Overlay.muteCall: the first press silences it, the
        // next restores the saved ring volume.
        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                muteCall(mContext);
            }
        });

        phoneNumV.setText(phoneNum);
        Linkmen linkmen = LinkmenTool.getLinkmen(mContext, phoneNum);
        // A null result means the number is not in contacts, so the name and photo views keep
        // whatever the layout defines.
        if (linkmen != null) {
            TextView phoneNameV = (TextView) v.findViewById(R.id.name);
            phoneNameV.setText(linkmen.getName());
            ImageView headImg = (ImageView) v.findViewById(R.id.headImg);
            headImg.setImageBitmap(linkmen.mContactsPhonto);
        }

        SliderRelativeLayout sliderRelativeLayout = (SliderRelativeLayout) v.findViewById(R.id.sliderLayout);
        // The slider sends its answer and end messages to this handler.
        sliderRelativeLayout.setMainHandler(handler);
        // An alpha of 180 out of 255 makes the slider background about 71% opaque so the video
        // shows through.
        sliderRelativeLayout.getBackground().setAlpha(180);

        // Each animation is started 300 ms after setup rather than immediately. All three use the
        // same delay, so they begin at about the same moment.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ImageView aniImage = (ImageView) v.findViewById(R.id.frame_image_1);
                // The background of each frame image must be an AnimationDrawable, or the cast
                // throws a ClassCastException.
                AnimationDrawable animation = (AnimationDrawable) aniImage.getBackground();
                animation.start();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ImageView aniImage = (ImageView) v.findViewById(R.id.frame_image_2);
                AnimationDrawable animation = (AnimationDrawable) aniImage.getBackground();
                animation.start();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ImageView aniImage = (ImageView) v.findViewById(R.id.frame_image_3);
                AnimationDrawable animation = (AnimationDrawable) aniImage.getBackground();
                animation.start();
            }
        }, 300);
    }

    /**
     * Vibrates for 200 ms, which needs the VIBRATE permission.
     */
    private static void virbate() {
        Vibrator virbator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        virbator.vibrate(200);
    }

}

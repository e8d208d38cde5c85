/*
 * Shows an incoming-call overlay with the call video and a GlowPadView, where dragging the handle
 * onto a target answers or ends the call. The show method attaches the window through Overlay.init
 * while holding the monitor lock, and initView starts the video and registers a throwaway instance
 * of this class as the pad's listener. Because the callbacks reach the pad and the call state only
 * through static fields, they act on whichever overlay was shown last. No prepared listener is set
 * here, so the video plays once without looping.
 */
package com.galleno.phoneshow.widget.overlayWindow;

import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.fima.glowpadview.GlowPadView;
import com.galleno.phoneshow.widget.CallUIFactory;
import com.skt.slxx.R;

public class CallGlowPadView extends Overlay implements GlowPadView.OnTriggerListener {

    /**
     * Static so that the trigger callbacks, which run on a separate listener instance, can reach
     * the pad created in initView.
     */
    private static GlowPadView mGlowPadView;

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
                // Cleared even when removal fails, so the next show starts from an empty slot.
                mOverlay = null;
            }
        }
    }

    private static ViewGroup init(Context context, int showType, String number, String videoName) {
        WindowManager.LayoutParams params = getShowingParams();
        final ViewGroup overlay = init(context, showType, R.layout.call_answer, params);
        initView(overlay, number, videoName);

        return overlay;
    }

    protected static void initView(View v, String phoneNum, String videoName) {

        Uri uri = Uri.parse(videoName);

        VideoView videoView = (VideoView) v.findViewById(R.id.videoView1);
        videoView.setVideoURI(uri);

        videoView.start();

        mGlowPadView = (GlowPadView) v.findViewById(R.id.glow_pad_view);
        // A new instance is created only to serve as the listener; it holds no state of its own.
        mGlowPadView.setOnTriggerListener(new CallGlowPadView());

        // Keeps the targets visible while the handle is idle, so the user can see where to drag.
        mGlowPadView.setShowTargetsOnIdle(true);
    }

    @Override
    public void onGrabbed(View v, int handle) {

    }

    @Override
    public void onReleased(View v, int handle) {

        mGlowPadView.ping();
    }

    @Override
    public void onTrigger(View v, int target) {

        // The switch uses the target's drawable resource ID rather than its index, so reordering
        // the targets in the layout does not change which action runs. The ic_item_google drawable
        // answers, ic_item_camera ends, and any other target does nothing.
        final int resId = mGlowPadView.getResourceIdForTarget(target);
        switch (resId) {
            case R.drawable.ic_item_google:
                CallUIFactory.answerCall(curUseTarget, mContext);
                break;

            case R.drawable.ic_item_camera:
                CallUIFactory.endCall(curUseTarget, mContext);
                break;
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {

    }

    @Override
    public void onFinishFinalAnimation() {
    }
}

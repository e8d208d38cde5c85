/*
 * Control surface for a playback controller: show or hide it, anchor it to a view, enable it and
 * bind a player.
 */
package com.skt.slxx.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}

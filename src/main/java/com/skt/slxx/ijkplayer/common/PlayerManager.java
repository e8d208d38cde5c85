/*
 * Declares the callbacks through which a player reports loading, playing, completion and errors.
 */
package com.skt.slxx.ijkplayer.common;

/**
 * 播放器状态回调
 */
public class PlayerManager {

	public interface PlayerStateListener {
		void onLoading();

		void onPlay();

		void onComplete();

		void onError();
	}
}

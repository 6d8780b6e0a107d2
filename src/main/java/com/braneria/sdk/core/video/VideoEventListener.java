/*
 * Callbacks a video view raises on playback state changes and on each phase of a touch.
 */
package com.braneria.sdk.core.video;

/**
 * Playback and touch events of a {@link ListenableVideoView}.
 */
public interface VideoEventListener {
	void onCompletion();

	void onPause();

	void onPlay();

	void onPrepared();

	void onSeek();

	void onTouchCancel();

	void onTouchUp();

	void onTouchMove();

	void onTouchDown();
}

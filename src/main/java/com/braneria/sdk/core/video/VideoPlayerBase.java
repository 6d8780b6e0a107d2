/*
 * Video bridge between a ListenableVideoView and the ad's page. Each VideoEventListener event
 * becomes a call to the same-named VideoHandler function in the page's script. Methods marked
 * @JavascriptInterface let the script poll position, duration, buffering and seek abilities.
 * Subclasses implement play, the one method the page uses to start a video.
 */
package com.braneria.sdk.core.video;

import android.webkit.JavascriptInterface;

import com.braneria.sdk.core.AdController;

/**
 * Base of the video bridges: passes the events of its video view on to the ad's script, and
 * answers the ad's questions about the playback.
 */
public abstract class VideoPlayerBase implements VideoEventListener {

	/**
	 * Null until a subclass attaches a view; meanwhile every getter returns 0 or false.
	 */
	protected ListenableVideoView videoView;
	private final AdController controller;

	public VideoPlayerBase(AdController controller) {
		this.controller = controller;
	}

	/**
	 * Calls the handler of the given event in the ad's script, e.g. "VideoHandler.onPlay()".
	 */
	private void fireEvent(String event) {
		// The call is wrapped in try/catch, so a page without VideoHandler, or a handler that
		// throws, reports to the Log bridge instead of failing; e.g. onPlay injects
		// VideoHandler.onPlay().
		controller.getWebView().injectJavascript("try {VideoHandler." + event + "();} catch(err) {Log.d('VideoHandler." + event + ": ' + err);}");
	}

	@JavascriptInterface
	public abstract void play(String url);

	/**
	 * Tells the ad that the video is over and the player has gone.
	 */
	public void notifyVideoFinished() {
		fireEvent("onVideoFinished");
	}

	@Override
	public void onCompletion() {
		fireEvent("onCompletion");
	}

	@Override
	public void onPause() {
		fireEvent("onPause");
	}

	@Override
	public void onPlay() {
		fireEvent("onPlay");
	}

	@Override
	public void onPrepared() {
		fireEvent("onPrepared");
	}

	@Override
	public void onSeek() {
		fireEvent("onSeek");
	}

	@Override
	public void onTouchCancel() {
		fireEvent("onTouchCancel");
	}

	@Override
	public void onTouchUp() {
		fireEvent("onTouchUp");
	}

	@Override
	public void onTouchMove() {
		fireEvent("onTouchMove");
	}

	@Override
	public void onTouchDown() {
		fireEvent("onTouchDown");
	}

	/**
	 * The playback position in milliseconds; 0 without a video.
	 */
	@JavascriptInterface
	public int getCurrentTime() {
		// Methods marked @JavascriptInterface are called by the page's script on the WebView's
		// JavaScript bridge thread, not the UI thread.
		return videoView == null ? 0 : videoView.getCurrentPosition();
	}

	@JavascriptInterface
	public boolean canPause() {
		return videoView != null && videoView.canPause();
	}

	@JavascriptInterface
	public boolean canSeekBackward() {
		return videoView != null && videoView.canSeekBackward();
	}

	@JavascriptInterface
	public boolean canSeekForward() {
		return videoView != null && videoView.canSeekForward();
	}

	@JavascriptInterface
	public int getBufferPercentage() {
		// The share of the video buffered, from 0 to 100, or 0 without a view.
		return videoView == null ? 0 : videoView.getBufferPercentage();
	}

	@JavascriptInterface
	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	/**
	 * The length of the video in milliseconds; 0 without a video.
	 */
	@JavascriptInterface
	public int getDuration() {
		return videoView == null ? 0 : videoView.getDuration();
	}
}

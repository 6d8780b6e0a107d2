/*
 * Plays a video inside a banner ad view for script callers. play replaces the banner's first child
 * with a fresh ListenableVideoView and puts that child back when playback completes or the media
 * player reports an error. setContainer must be called first, because play does nothing while
 * there is no container.
 */
package com.braneria.sdk.core.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.MediaController;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.BannerAdView;
import com.braneria.sdk.core.UiThreadHandler;

/**
 * This class provides support for the player bridge API
 */
public class VideoPlayerBridge extends VideoPlayerBase implements MediaPlayer.OnErrorListener {

    private BannerAdView container;
    private View originalView;

    public VideoPlayerBridge(AdController controller) {
        super(controller);
    }

    /**
     * Handles a null container or video view, and unregisters this object so that later events
     * from the discarded view are not relayed.
     */
    private void restoreOriginalView() {
        if (container != null) {
            container.removeAllViews();
            container.addView(originalView);
        }
        if (videoView != null) {
            videoView.removeListener(this);
        }
    }

    @Override
    @JavascriptInterface
    public void onCompletion() {
        super.onCompletion();
        UiThreadHandler.post(new Runnable() {
            public void run() {
                restoreOriginalView();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void play(final String url) {
        if (container == null) return;
        // The child is captured on the calling thread before the post, so the view restored later
        // is the one that was present when play was called.
        originalView = container.getChildAt(0);
        UiThreadHandler.post(new Runnable() {
            public void run() {
                // Each play call builds a new view.
                videoView = new ListenableVideoView(container.getContext());
                Uri uri = Uri.parse(url);
                videoView.setVideoURI(uri);
                videoView.setOnErrorListener(VideoPlayerBridge.this);
                videoView.addListener(VideoPlayerBridge.this);
                MediaController mediaController =
                    new MediaController(container.getContext());
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                container.removeAllViews();
                container.addView(videoView);
                videoView.start();
            }
        });
    }

    public void setContainer(BannerAdView container) {
        this.container = container;
    }

    @Override
    @JavascriptInterface
    public boolean onError(MediaPlayer mp, int what, int extra) {
        restoreOriginalView();
        // Returning true marks the error as handled, so the media player does not also call the
        // completion listener.
        return true;
    }
    
}

package com.braneria.sdk.core;

import android.content.Context;
import com.braneria.sdk.core.video.VideoPlayerBridge;

/**
 * Ad that exposes a {@link VideoPlayerBridge} to its web view as the
 * "Video" JavaScript interface.
 */
public abstract class VideoBannerAd extends AdController {

    protected VideoPlayerBridge videoJsInterface;

    /**
     * Instantiates a new VideoBannerAd instance.
     */
    public VideoBannerAd(Context context) {
        super(context);
        videoJsInterface = new VideoPlayerBridge(this);
        // Registered under the name "Video", so scripts in the web view reach the bridge through
        // that global object.
        getWebView().addJavascriptInterface(videoJsInterface, "Video");
    }
}

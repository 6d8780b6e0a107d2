/*
 * Plays a video over the content of a FrameLayout for script callers. play replaces the
 * container's children with a ListenableVideoView and a close button, and stopVideo puts back the
 * view that was the container's first child when setContainer ran. attachActivity and setContainer
 * must both run before play: the activity supplies the video view and the context for the button
 * and the media controller. Completion, a media error or a tap on the close button all lead to
 * dismiss, which reports the finish through the base class and restores the original view, and
 * release then detaches this object and drops its references.
 */
package com.braneria.sdk.core.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;
import com.braneria.sdk.core.UiThreadHandler;
import com.braneria.sdk.utils.ByteCodec;

import java.io.IOException;

public class OverlayVideoBridge extends VideoPlayerBase 
        implements MediaPlayer.OnErrorListener {
    
    /**
     * Top and right margin for the close button, in pixels.
     */
    private static final int overlayMargin = 20;
    private Activity activity;
    private FrameLayout container;
    private View originalView;
    private boolean playbackStarted = false;
    
    // close button image data
    private static final String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAABoAAAAaCAYAAACpSkzOAAACiklEQVRIS72W7ZHaMBCG5Qbu6ADzH8ZOARCoAFOBSQVABUAFQAWxK8BUAIECwAP/gQ5IGiD77mk94kNnk8nczmhstNI+3g+tcNQXiZPHuV6vLq1p0who4B0DctIjoefCcRz8tooVpAFD2tnN+xitj+g5tgGfgggS0Iho0zuMxHGskiRRu91OnU4fH+66rvJ9XwVBoMIw5Dna85v2dGnAyxt5ANFiePATqxaLher3+5lxm2eATqdT1W4jwiw/CAYPM7kBwRPSzKEdDAa8+RXBR00mE9nSMT3LQMgJjR3C9S8QsS4wHUZfcmaC4GqIcCHuIqPRiD27XC5PnSuVSqrX66nxeJzpkU8dxhg5g4JBusKOeK9UKllOABkOh1wErVbrAQbIcrnkogAI6yHI2fHI5tgkvBJQnyYmqK5ulz+ABYZWq5XyPO8BZkLSNFXNZvPmQ6IokmocEGgqoBXZ/d7pdLiMTXkGg148eQaBHuGfz7mufhGoKaATTZTNsNlg+/2eVbVaTdkg0COc2+0WryiwbwK6YoYmbry5h202G1WtVnn6cDioer1uLRKsodzzWrL7YZkmCoHW6zV7AoFnjUbjZVBu6CQn8AQCz2zVeBe6lPzxCxXDfeJhyFaNEm5bMVjL21Zdn5U+YLbydklnPbC26jJhhQ6sLoiIniHOEc6TSJEWhP4mXQH7rC1Ig9BUkbi3/9RU/5At76Gpalh2TeArZ7NZ5lmRl0LXhBgyLz6EAN7JrWqDoYniHjK6/ucXnwHDVY4W/yYVBOj5fOazI+ekXC6zcWnEtAfhCgtd5QYMlThCgRQJG62Jsf6lPyemYX1XIXcYJRqe1qf0xG2Idp/YAGIr939dQW9yl/0F6RW6KsJWKyYAAAAASUVORK5CYII=";

    public OverlayVideoBridge(AdController controller) {
            super(controller);
    }
    
    /**
     * Scales the embedded image by the display density, so at density 1.5 a 40-pixel-wide image
     * becomes 60 pixels wide.
     */
    private Bitmap createCloseButtonBitmap() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        byte[] data;
        try {
            data = ByteCodec.decode(encodedImage);
        } catch (IOException e) {
            data = new byte[0];
        }
        Bitmap cross = BitmapFactory.decodeByteArray(data, 0, data.length);
        float scale = metrics.density;
        int width = cross.getWidth();
        int height = cross.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Passing true asks for filtering while scaling, which smooths the enlarged edges.
        cross = Bitmap.createBitmap(cross, 0, 0, width, height, matrix, true);
        return cross;
    }
    
    private void addCloseButton() {
        // Without a container there is nowhere to place the button, so none is created.
        if (container == null) return;
        final ImageButton closeButton = new ImageButton(activity);
        closeButton.setImageBitmap(createCloseButtonBitmap());
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundDrawable(null);
        closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dismiss();                
                }
        });
        // For touch delegate
        container.post(new Runnable() {
            public void run() {
                Rect delegateArea = new Rect();
                closeButton.getHitRect(delegateArea);
                delegateArea.right  += 15;
                delegateArea.bottom += 15;
                container.setTouchDelegate(new TouchDelegate(delegateArea, closeButton));
            }
        });
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.topMargin = overlayMargin;
        params.rightMargin = overlayMargin;
        container.addView(closeButton,params);
    }

    /**
     * Unregisters from the video view before dropping it, so attachActivity must have run first;
     * afterwards, a pending completion task finds videoView null and skips dismiss.
     */
    public void release() {
        videoView.removeListener(this);
        videoView = null;
        activity = null;
        container = null;
        originalView = null;
    }
    
    /**
     * Sends the finished notice and stops any ongoing playback,
     * restoring the original view.
     */
    public void dismiss() {
        // The finished notice is sent even if playback never started, in which case stopVideo
        // leaves the container unchanged.
        notifyVideoFinished();
        stopVideo();        
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Dismiss is posted to the UI thread, and the null check skips it if release ran in the
        // meantime.
        UiThreadHandler.post(new Runnable() {
            public void run() {
                if (videoView == null) return;
                dismiss();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // For example, what=100 and extra=-110 log "what=MEDIA_ERROR_SERVER_DIED,
        // extra=MEDIA_ERROR_TIMED_OUT".
        MediaPlayerError whatError = MediaPlayerError.fromCode(what);
        MediaPlayerError extraError = MediaPlayerError.fromCode(extra);
        Logger2.errorForScript("onError(): video cannot be played: what=" + whatError.name() 
                + ", extra=" + extraError.name());        
        dismiss();
        // Returning true tells the media player the error was handled, so it does not go on to
        // call the completion listener.
        return true;
    }

    public void stopVideo() {
        // Acts only after play's posted task has run, and clearing the flag makes repeated calls
        // do nothing.
        if (playbackStarted) {
            videoView.stopPlayback();
            playbackStarted = false;
            container.removeAllViews();
            container.addView(originalView);
        }
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
       
        // Creates a new video view on each attach and registers this object for its playback and
        // touch events.
        this.videoView = new ListenableVideoView(activity);
        this.videoView.addListener(this);
    }
    
    public void setContainer(FrameLayout container) {
        this.container = container;
        // Captures the first child, which may be null if the container is empty, so that stopVideo
        // can restore it.
        originalView = this.container.getChildAt(0);
    }

    @Override
    @JavascriptInterface
    public void play(final String url) {
        // JavascriptInterface methods are not called on the UI thread, so all view changes are
        // posted to it.
        UiThreadHandler.post(new Runnable() {
            public void run() {
                container.removeAllViews();
                videoView.setOnErrorListener(OverlayVideoBridge.this);
                container.addView(videoView,
                    new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
                // The button is added after the video view, and a FrameLayout draws later children
                // on top, so the button stays visible over the video.
                addCloseButton();
                // set up media control for stop and pause
                MediaController mc = new MediaController(activity);
                videoView.setMediaController(mc);
                Uri uri = Uri.parse(url);
                videoView.setVideoURI(uri);
                // The state dump is written only when Logger2 reports level 3 as loggable.
                if (Logger2.isLoggable(3)) {
                    Logger2.errorForScript("videoView: getCurrentTime:" + getCurrentTime() + " canPause:" + canPause() + " canSeekBackward:" + canSeekBackward()
                            + " canSeekForward:" + canSeekForward() + " getBufferPercentage:" + getBufferPercentage() + " isPlaying:" + isPlaying()
                            + " getDuration:" + getDuration());
                }

                videoView.requestFocus();
                videoView.start();
                // The flag is set as soon as start has been requested, before the media is
                // prepared, so videoStarted returns true from this point on.
                playbackStarted = true;

            }
        });
    }

    @JavascriptInterface
    public boolean videoStarted() {
       return playbackStarted;
    }

}

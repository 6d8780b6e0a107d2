/*
 * Plays video while letting other objects observe playback and touch activity. It registers itself
 * as the media player's completion and prepared listener, and it overrides start, pause, seekTo
 * and onTouchEvent, so each of these actions is relayed to every registered VideoEventListener in
 * the order they were added. The listener list is created lazily by addListener, so every notify
 * method returns early until the first listener is added.
 */
package com.braneria.sdk.core.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Extends VideoView so we can add video playback listeners.
 */
public class ListenableVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Stays null until the first addListener call; duplicates are kept, so a listener added twice
     * is notified twice per event.
     */
    private ArrayList<VideoEventListener> listeners;

    public ListenableVideoView(Context context) {
        super(context);
        // The super setters are called directly so that this view receives the completion and
        // prepared callbacks and can relay them to its listeners.
        super.setOnCompletionListener(this);
        super.setOnPreparedListener(this);
    }
    
    private void notifyCompletion() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onCompletion();
        }
    }

    /**
     * Called whenever the view is paused.
     */
    private void notifyPause() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * Called whenever the view is started.
     */
    private void notifyPlay() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onPlay();
        }
    }

    private void notifyPrepared() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onPrepared();
        }
    }

    private void notifySeek() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onSeek();
        }
    }

    private void notifyTouchCancel() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onTouchCancel();
        }
    }

    private void notifyTouchUp() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onTouchUp();
        }
    }

    private void notifyTouchMove() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onTouchMove();
        }
    }

    private void notifyTouchDown() {
        if (null == listeners) return;
        for(VideoEventListener listener : listeners) {
            listener.onTouchDown();
        }
    }
    
    /**
     * Creates the list on first use; there is no null or duplicate check on the listener.
     */
    public void addListener(VideoEventListener listener) {
        if (null == listeners) listeners = new ArrayList<VideoEventListener>();
        listeners.add(listener);
    }
    
    /**
     * ArrayList.remove drops only the first entry equal to the argument, and nothing happens if no
     * listener was ever added.
     */
    public void removeListener(VideoEventListener listener) {
        if (null != listeners) listeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so only these four plain actions notify listeners; any other
        // action value falls through without a notification.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                notifyTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                notifyTouchMove();
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyTouchCancel();
                break;
            case MotionEvent.ACTION_UP:
            	notifyTouchUp();
                break;
        }
        // Listeners hear about the touch before the superclass handles it, and the superclass
        // result is returned unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    public void pause() {
        // Listeners are notified only after the superclass call returns.
        super.pause();
        notifyPause();
    }

    @Override
    public void seekTo(int pos) {
        super.seekTo(pos);
        notifySeek();
    }

    @Override
    public void start() {
        super.start();
        notifyPlay();
    }

    /* Implement OnCompletionListener */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The MediaPlayer argument is dropped; listeners receive the no-argument callback.
        notifyCompletion();
    }

    /* Implement OnPreparedListener */
    @Override
    public void onPrepared(MediaPlayer mp) {
        notifyPrepared();
    }
}

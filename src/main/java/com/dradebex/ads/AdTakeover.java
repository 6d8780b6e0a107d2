/*
 * Contract for ads shown between games. A subclass reports through the listener set by
 * setAdListener; pause, resume, onDetach, release and destroy follow the host's life. Callers
 * check isReady, then call show or attachToLayout, depending on whether the ad has its own screen
 * or sits inside a supplied RelativeLayout.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A full-screen or overlay ad shown between games: an AdMob interstitial or medium rectangle, or
 * an Audience Network interstitial. Created by AdTakeoverFactory; the interstitials start loading
 * when built, the medium rectangle on reload, and the AdTakeoverListener hears the result and the
 * close.
 */
public abstract class AdTakeover {

	public AdTakeover(Context context) {
	}

	public abstract void release();

	public abstract boolean isReady();

	public abstract void show();

	public abstract void pause();

	public abstract void reload();

	public abstract void resume();

	public abstract void onDetach();

	/**
	 * Puts the ad's view into layout; takeovers that show in their own screen do nothing here.
	 */
	public abstract void attachToLayout(RelativeLayout layout, Activity activity);

	public abstract void destroy();

	public abstract void setAdListener(AdTakeoverListener listener);
}

/*
 * Common lifecycle and placement contract for network banners, implemented per ad network. The
 * constructor takes a context but stores nothing, so each subclass does its own setup.
 * bannerHeight is the one piece of state shared by all of them.
 */
package com.dradebex.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A network banner (AdMob or Audience Network). refresh loads an ad, isAdLoaded tells whether one
 * is held, setAdViewToRoot puts the view into its slot, and the WbgBannerListener hears the
 * result.
 */
public abstract class AdBannerBase {
	/**
	 * Height the view is laid out with in setAdViewToRoot.
	 */
	protected int bannerHeight;

	public AdBannerBase(Context context) {
	}

	public abstract void release();

	public abstract void pause();

	public abstract void refresh();

	public abstract void resume();

	public abstract void onDetach();

	public abstract void destroyAd();

	public abstract void setAdViewToRoot(FrameLayout parent);

	public abstract void setWBGBannerListener(WbgBannerListener listener);

	public abstract boolean isAdLoaded();
}

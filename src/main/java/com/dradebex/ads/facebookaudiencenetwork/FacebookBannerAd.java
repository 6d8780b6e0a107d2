/*
 * Wraps a Facebook Audience Network AdView as a banner for the app's banner abstraction. The
 * constructor picks a 90 or 50 dp placement from the orientation flag, converts that height to
 * pixels for layout, and prepares an AdListener, but starts no load. Each refresh builds a new
 * load config that carries that listener. The listener sets the loaded flag and forwards results,
 * with the error code on failure, to the WbgBannerListener; destroyAd detaches and destroys the
 * view and drops the listener.
 */
package com.dradebex.ads.facebookaudiencenetwork;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dradebex.AppConstants;
import com.dradebex.ads.AdBannerBase;
import com.dradebex.ads.TakeoverViews;
import com.dradebex.ads.WbgBannerListener;

public class FacebookBannerAd extends AdBannerBase {
	/**
	 * Logging
	 */
	private static final String TAG = FacebookBannerAd.class.getSimpleName();
	/**
	 * Set by onAdLoaded and cleared only by onError, so it stays true across later refreshes until
	 * an error arrives.
	 */
	protected boolean loaded;

	/**
	 * the listener for Facebook banner events
	 */
	private WbgBannerListener listener;
	private AdView adView;
	/**
	 * Pixel height passed to TakeoverViews when attaching, e.g. the vertical case gives 90 ×
	 * density 3.0 = 270.
	 */
	private int height;
	/**
	 * Created once in the constructor and attached to every refresh, so each load reports to the
	 * same callbacks.
	 */
	AdListener adListener;

	/**
	 * Create a Facebook Audience Network banner, 90 high when vertical, else 50
	 *
	 * @param metrics
	 * @param context
	 */
	public FacebookBannerAd(Context context, String adUnitId, boolean isVertical, DisplayMetrics metrics) {
		super(context);
		height = 50;
		if (isVertical)
			height = 90;
		// The int cast truncates: 50 at density 1.33 gives 66.5, stored as 66.
		height = (int) (height * metrics.density);
		if (isVertical)
			adView = new AdView(context, adUnitId, AdSize.BANNER_HEIGHT_90);
		else
			adView = new AdView(context, adUnitId, AdSize.BANNER_HEIGHT_50);

		adListener = new AdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(TAG, "onAdLoaded");
				}
				loaded = true;
				if (listener != null) {
					listener.onLoaded(FacebookBannerAd.this);
				} else if (AppConstants.DEBUG_LOGGING) {
					Log.d(TAG, "No wbgBannerListener");
				}
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(TAG, "onError");
					Log.d(TAG, adError.getErrorMessage() + ": " + adError.getErrorCode());
				}
				loaded = false;
				if (listener != null) {
					// The failure message is the SDK message, then ": ", then the numeric error
					// code.
					listener.onFailedLoad(adError.getErrorMessage() + ": " + adError.getErrorCode());
				} else if (AppConstants.DEBUG_LOGGING) {
					Log.d(TAG, "No wbgBannerListener, " + adError.getErrorMessage() + ": " + adError.getErrorCode());
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};

		if (AppConstants.DEBUG_LOGGING) {
			Log.d(TAG, "create banner");
		}
	}

	@Override
	public void refresh() {
		if (AppConstants.DEBUG_LOGGING) {
			Log.d(TAG, "refresh");
		}
		if (adView != null) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "isAdInvalidated " + adView.isAdInvalidated());
				Log.d(TAG, "hasAd " + loaded);
			}
			// A fresh config is built for each load, and the listener has to be attached here
			// because the constructor never registers it on the view.
			adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
		}
	}

	@Override
	public void release() {
		destroyAd();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void destroyAd() {
		if (adView != null) {
			// Remove adView from parent
			ViewGroup parentView = (FrameLayout)adView.getParent();
			// The view is removed from its parent before destroy so the layout no longer shows or
			// holds it.
			if (parentView != null) {
				parentView.removeView(adView);
			}
			adView.destroy();
		}
		listener = null;
		// With adView null, refresh and a repeated destroyAd skip their work.
		adView = null;
	}

	@Override
	public void setAdViewToRoot(FrameLayout parent) {
		TakeoverViews.attachBannerToLayout(parent, adView, height);
	}

	@Override
	public void setWBGBannerListener(WbgBannerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isAdLoaded() {
		return loaded;
	}
}

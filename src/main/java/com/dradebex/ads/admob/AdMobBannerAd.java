/*
 * Wraps a Google Mobile Ads AdView as a banner for the app's banner abstraction. The constructor
 * configures the view, builds one AdRequest and starts the first load at once, and every later
 * refresh reuses that same request. SDK callbacks set the loaded flag and forward load, failure
 * and close events to the WbgBannerListener, which can be set after loading has already begun.
 * setAdViewToRoot hands the view to TakeoverViews for layout, while destroyAd detaches and
 * destroys the view and nulls both it and the listener, after which pause, resume and refresh do
 * nothing.
 */
package com.dradebex.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dradebex.AppConstants;
import com.dradebex.ads.AdBannerBase;
import com.dradebex.ads.TakeoverViews;
import com.dradebex.ads.WbgBannerListener;

public class AdMobBannerAd extends AdBannerBase {
	/**
	 * Logging
	 */
	private static final String LOG_TAG = "AdMobBanner";
	/**
	 * the listener for AdMob banner events
	 */
	private WbgBannerListener listener;
	/**
	 * Set true by onAdLoaded and false by onAdClosed; a failed load leaves it as it was, so
	 * isAdLoaded can still report an earlier success.
	 */
	protected boolean loaded;
	private AdRequest adRequest;

	private static final int DEFAULT_HEIGHT = 50;
	private static final int MAX_CODE = 99;

	private AdView adView;

	private AdSize getAdaptiveSize(Context context, DisplayMetrics displayMetrics) {
		int adWidth = (int)(displayMetrics.widthPixels / displayMetrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	public AdMobBannerAd(Context context, String adCode, boolean isVertical, DisplayMetrics displayMetrics) {
		super (context);
		adView = new AdView(context);
		AdSize size = AdSize.SMART_BANNER;
		adView.setAdSize(size);
		adView.setAdUnitId(adCode);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdLoaded");
				}
				loaded = true;
				// The listener field is read when the callback runs, so a listener registered
				// after the constructor's load still gets the result if it is set before the SDK
				// answers.
				if (listener != null) {
					listener.onLoaded(AdMobBannerAd.this);
				} else if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "No wbgBannerListener");
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdFailedToLoad");
					Log.d(LOG_TAG, adError.getMessage());
				}
				if (listener != null) {
					listener.onFailedLoad(adError.getMessage());
				} else if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "No wbgBannerListener");
				}
			}

			@Override
			public void onAdOpened() {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdOpened");
				}
			}

			@Override
			public void onAdClosed() {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdClosed");
				}
				loaded = false;
				if (listener != null) {
					listener.onClose();
				}
			}
		});

		// Create an ad request.
		Bundle extras = new Bundle();
		// The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads; this one
		// request object is reused by every refresh.
		extras.putString("npa", "1");
		adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		// bannerHeight is read from the AdSize set on the view and must be assigned before
		// anything calls setAdViewToRoot.
		this.bannerHeight = size.getHeight();
		// Loading starts here, before any caller can call setWBGBannerListener.
		refresh();
	}

	@Override
	public void release() {
		destroyAd();
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void refresh() {
		if (AppConstants.DEBUG_LOGGING) {
			Log.d(LOG_TAG, "refresh");
		}
		if (adView != null) {
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void destroyAd() {
		// The view is first removed from its parent so the layout no longer shows or holds it once
		// it is destroyed.
		if (adView != null) {
			// Remove adView from parent
			ViewGroup parentView = (FrameLayout)adView.getParent();
			if (parentView != null) {
				parentView.removeView(adView);
			}
			// Clearing the SDK listener before destroy keeps late callbacks from changing loaded
			// or reaching the banner listener.
			adView.setAdListener(null);
			adView.destroyDrawingCache();
			adView.destroy();
			// With adView null, pause, resume, refresh and a second destroyAd skip their work.
			adView = null;
		}
		listener = null;
	}

	@Override
	public void setAdViewToRoot(FrameLayout parent) {
		TakeoverViews.attachBannerToLayout(parent, adView, bannerHeight);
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

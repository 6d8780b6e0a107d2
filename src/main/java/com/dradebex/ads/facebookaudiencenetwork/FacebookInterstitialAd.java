/*
 * Loads a Facebook Audience Network interstitial in the constructor and shows it on request,
 * retrying failed loads on its own. The listener keeps the adLoaded flag, retries failed loads on
 * the same ad object up to MAX_RETRIES times before reporting "No ads", and on dismissal clears
 * the flag and either loads again, while reloadOnDismiss is set, or reports onClose. reload asks
 * for an ad only when the SDK holds none, and show checks the flag, the SDK's loaded state and
 * invalidation in turn. destroy releases the SDK object and the listener.
 */
package com.dradebex.ads.facebookaudiencenetwork;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dradebex.AppConstants;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;

public class FacebookInterstitialAd extends AdTakeover {
	/**
	 * Logging
	 */
	protected static final String LOG_TAG = "AdFANInterstitial";
    /**
     * the listener for facebook AdTakeover events
     */
	private AdTakeoverListener adListener = null;
    /**
     * Maximum retry count
     */
	private static final int MAX_RETRIES = 3;
	private InterstitialAd interstitialAd;
    /**
     * Starts true and is cleared by every successful load and by the dismissal branch that reads
     * it.
     */
    private boolean reloadOnDismiss = true;
    /**
     * Counts automatic retries after errors; nothing resets it, so the retries are shared by all
     * loads of this object: errors one to three each trigger a retry, and the fourth error reports
     * onFailedLoad.
     */
    private int retryCount = 0;
    private boolean adLoaded = false;
    @Override
    public void release() {
		destroy();
	}

	public FacebookInterstitialAd(Context context, String adUnitId) {
		super(context);
		interstitialAd = new InterstitialAd(context, adUnitId);
		InterstitialAdListener interstitialListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
                Log.e(LOG_TAG, "Interstitial ad displayed.");
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
                Log.e(LOG_TAG, "Interstitial ad dismissed.");
                if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, "onInterstitialDismissed " + reloadOnDismiss);
                }
                // A shown ad is used up, so it is no longer ready until the next load.
                adLoaded = false;
                if (reloadOnDismiss) {
	                reloadOnDismiss = false;
                    interstitialAd.loadAd();
                } else if (adListener != null) {
                    // onClose is sent only when dismissal does not start a new load.
                    adListener.onClose();
                }
			}

			@Override
			public void onError(Ad ad, AdError adError) {
                Log.e(LOG_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, adError.getErrorMessage() + ": " + adError.getErrorCode());
                }
                if (retryCount < MAX_RETRIES) {
                    retryCount++;
					// Guards against the field having been cleared by destroy before this error
					// arrives.
					if (interstitialAd != null){
						interstitialAd.loadAd();
					}
                } else {
                    // Ad error callback
                    if (adListener != null) {
                        // Reported only after the retries are used up, with a fixed message
                        // instead of the SDK error text.
                        adListener.onFailedLoad("No ads");
                    }
                }
			}

			@Override
			public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(LOG_TAG, "Interstitial ad is loaded and ready to be displayed!");
                if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, "onAdLoaded");
                }
                adLoaded = true;
                // Clearing this on load sends later dismissals straight to onClose.
                reloadOnDismiss = false;
                if (adListener != null) {
                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(LOG_TAG, "wbgAdTakeoverListener");
                    }
                    adListener.onLoaded(FacebookInterstitialAd.this);
                } else if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, "no wbgAdTakeoverListener");
                }
			}

			@Override
			public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(LOG_TAG, "Interstitial ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(LOG_TAG, "Interstitial ad impression logged!");
			}
		};
		// The listener is attached only through this config, and this first load starts before
		// setAdListener can run.
		interstitialAd.loadAd(
				interstitialAd.buildLoadAdConfig()
						.withAdListener(interstitialListener)
						.build());
	}

	@Override
	public void reload() {
		if (interstitialAd != null) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(LOG_TAG, "Facebook loadAd");
			}
			// No request is made while the SDK still holds a loaded ad, so repeated reload calls
			// do not replace a ready ad.
			if (!interstitialAd.isAdLoaded()) {
				interstitialAd.loadAd();
			}
		}
	}

	@Override
	public void show() {
		// adLoaded is cleared when the ad is dismissed. The SDK's own isAdLoaded and
		// isAdInvalidated checks below decide whether anything is shown.
		if (isReady()) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(LOG_TAG, "Show Facebook AD");
			}
			// Check if interstitialAd has been loaded successfully
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				// Do not show an ad that is already expired or invalidated
				if (interstitialAd.isAdInvalidated()) {
					return;
				}
				// Show the ad
				interstitialAd.show();
			}
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		adListener = null;
		interstitialAd = null;
	}

	@Override
	public void attachToLayout(RelativeLayout layout, Activity activity) {
	}

	@Override
	public void setAdListener(AdTakeoverListener listener) {
		adListener = listener;
	}

	@Override
	public void onDetach() {
	}

	@Override
	public boolean isReady() {
		// Reflects only the local flag; show makes the further SDK checks before displaying.
		return adLoaded;
	}
}

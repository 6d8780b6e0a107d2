/*
 * Shows a Google Mobile Ads medium-rectangle AdView as a takeover inside a layout the caller
 * supplies. The constructor only configures the view and builds one request; nothing loads until
 * reload is called. The SDK listener then sets the loaded flag and forwards load, failure and
 * close events. attachToLayout places the view through TakeoverViews with credit and skip labels,
 * and its close callback reports onClose like the SDK close event, so the ad is displayed only
 * through attachToLayout.
 */
package com.dradebex.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.TakeoverViews;

public class AdMobMediumAd extends AdTakeover {
	/**
	 * Logging
	 */
	private static final String LOG_TAG = "AdMobMedium";
	/**
	 * the listener for AdMob medium rectangle events
	 */
	private AdTakeoverListener adListener = null;
	/**
	 * True only between a successful load and the next reload, load failure or close; isReady
	 * returns it directly.
	 */
	private boolean loaded;
	private AdView adView;
	private AdRequest adRequest;

	@Override
	public void release() {
		destroy();
	}

	public AdMobMediumAd(Context context, String adColonyId) {
		super(context);

		adView = new AdView(context);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		// The constructor's second argument is used as the ad unit id.
		adView.setAdUnitId(adColonyId);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdLoaded");
				}
				loaded = true;
				if (adListener != null) {
					adListener.onLoaded(AdMobMediumAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "onAdFailedToLoad " + adError.getMessage());
				}
				loaded = false;
				if (adListener != null) {
					adListener.onFailedLoad(adError.getMessage());
				}
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				loaded = false;
				if (adListener != null) {
					adListener.onClose();
				}
			}
		});

		// Create an ad request.
		Bundle extras = new Bundle();
		// The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads on every
		// reload.
		extras.putString("npa", "1");
		adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
	}

	@Override
	public boolean isReady() {
		return loaded;
	}

	@Override
	public void show() {
		
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void reload() {
		// Cleared before requesting, so isReady reports false while the new load is pending
		// instead of the previous result.
		loaded = false;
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
	public void attachToLayout(RelativeLayout layout, Activity activity) {

		// The takeover's close callback goes to the same listener onClose as the SDK's onAdClosed,
		// so the listener sees one kind of close signal from either path.
		TakeoverViews.showTakeoverView(activity.getBaseContext(), layout, adView,
				activity.getString(R.string.ad_by_admob),
				activity.getString(R.string.skip_ad), true, new TakeoverViews.TakeoverCallback() {
					@Override
					public void onClose() {
						if (adListener != null) {
							adListener.onClose();
						}
					}
				});
	}

	@Override
	public void destroy() {
		if (adView != null) {
			// Clearing the SDK listener first keeps late callbacks from setting loaded or reaching
			// a listener after destroy.
			adView.setAdListener(null);
			adView.destroyDrawingCache();
			adView.destroy();
		}
		adListener = null;
		adRequest = null;
	}

	@Override
	public void setAdListener(AdTakeoverListener listener) {
		adListener = listener;
	}
}

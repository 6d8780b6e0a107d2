/*
 * Loads a Google Mobile Ads interstitial through the static InterstitialAd.load call and shows it
 * on the held activity. The constructor builds a single request and starts a load. The load
 * callback stores the returned ad through setContent, which attaches the full-screen callbacks,
 * and sets the loaded flag before telling the AdTakeoverListener. Showing an ad clears the held
 * instance, so isReady turns false and reload may fetch a new one; destroy drops the instance,
 * listener, request and activity.
 */
package com.dradebex.ads.admob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;

public class AdMobInterstitialAd extends AdTakeover {
	/**
	 * Logging
	 */
	private static final String LOG_TAG = "AdMobInterstitial";
	/**
	 * the listener for AdMob interstitial events
	 */
	private AdTakeoverListener adListener = null;
	/**
	 * isReady needs both this flag and a held instance, because showing clears the instance but
	 * leaves this flag true.
	 */
	private boolean loaded = false;
	private InterstitialAd interstitialAd;
	private AdRequest adRequest;
	private String adUnitId;
	private Activity activity;


	@Override
	public void release() {
		destroy();
	}

	/**
	 * Every load result passes through here: a loaded ad gets the full-screen callbacks, while
	 * null from a failed load empties the slot so reload can try again.
	 */
	private void setContent(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
		if (interstitialAd != null) {
			interstitialAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							// Called when ad is shown; it cannot be shown again.
							AdMobInterstitialAd.this.interstitialAd = null;
							Log.d("TAG", "The ad was shown.");
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when ad fails to show.
							Log.d("TAG", "The ad failed to show.");
							if (adListener != null) {
								// A failure to show reaches the listener through the same
								// onFailedLoad call as a load failure, with an empty message.
								adListener.onFailedLoad("");
							}
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							Log.d("TAG", "The ad was dismissed.");
							if (adListener != null) {
								adListener.onClose();
							}
						}
					});
		}
	}

	public AdMobInterstitialAd(Activity activity, String testMode) {
		super(activity);
		this.activity = activity;
		// The second constructor argument is stored as the ad unit id used for every load.
		adUnitId = testMode;

		Bundle extras = new Bundle();
		// The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
		extras.putString("npa", "1");
		adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		// The load starts before setAdListener can run, so a later listener hears onLoaded only if
		// it is set before the callback fires.
		loadAd();
	}

	@Override
	public boolean isReady() {
		// After a show the instance is null while loaded is still true, so this check alone keeps
		// isReady false until the next successful load.
		if (interstitialAd == null) {
			return false;
		}
		return loaded;
	}

	@Override
	public void reload() {
		// Loads again only while no instance is held, as after a show or a failed load. After
		// destroy the activity is null, and this does nothing.
		if (interstitialAd == null && activity != null) {
			loadAd();
		}
	}

	@Override
	public void show() {
		if (isReady()){
			interstitialAd.show(activity);
		}
	}

	@Override
	public void destroy() {
		if (interstitialAd != null) {
			// Removing the full-screen callback stops dismissal or show-failure events from
			// reaching this object after destroy.
			interstitialAd.setFullScreenContentCallback(null);
		}
		loaded = false;
		adListener = null;
		interstitialAd = null;
		adRequest = null;
		activity = null;
	}

	@Override
	public void attachToLayout(RelativeLayout layout, Activity activity) {	}

	@Override
	public void setAdListener(AdTakeoverListener listener) {
		adListener = listener;
	}

	private void loadAd() {
		// Reads activity, adUnitId and adRequest at call time; reload calls it only while activity
		// is non-null.
		InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				// The ad is stored and loaded is set before the listener is told, so a listener
				// that calls show from onLoaded finds the ad ready.
				setContent(interstitialAd);
				Log.d(LOG_TAG, "onAdLoaded");
				loaded = true;
				if (adListener != null) {
					adListener.onLoaded(AdMobInterstitialAd.this);
				}
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				Log.i(LOG_TAG, loadAdError.getMessage());
				// Clearing the slot keeps isReady false and lets reload request again.
				setContent(null);
				loaded = false;
				if (adListener != null) {
					adListener.onFailedLoad("");
				}
			}
		});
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
}

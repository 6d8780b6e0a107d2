/*
 * Process-wide chooser of between-game takeovers, holding the format list from the last
 * initProviders call. requestTakeover is gated by AdConfig's timing check and walks
 * AdConfig.getAllAdFormats in order. It returns the first format that initProviders collected and
 * AdTakeoverFactory can build, after attaching the listener and, for the medium rectangle,
 * starting its load.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.util.Log;

import com.dradebex.AppConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the game boards their takeover between games. initProviders collects the formats the ad
 * settings name (AdConfig.getBuildAdFormats); requestTakeover asks AdConfig whether a fullscreen
 * ad is due, then takes the formats of the current rotation slot in order and builds the first
 * one that initProviders collected and AdTakeoverFactory knows. The caller owns the takeover it
 * gets; reset only forgets the collected formats.
 */
public class AdTakeoverManager {
	private static final String TAG = "AdTakeoverManager";
	private static AdTakeoverManager instance;

	/**
	 * Empty until initProviders runs, so requestTakeover returns null before then and after reset.
	 */
	private String[] adFormats = new String[0];

	private AdTakeoverManager() {
	}

	public static AdTakeoverManager getInstance() {
		// Created on first call; the second check inside the lock stops two racing threads from
		// building two instances.
		if (instance == null) {
			synchronized (AdTakeoverManager.class) {
				if (instance == null) {
					instance = new AdTakeoverManager();
				}
			}
		}
		return instance;
	}

	public void reset() {
		adFormats = new String[0];
	}

	public void initProviders(Activity activity) {
		adFormats = AdConfig.getBuildAdFormats(activity.getBaseContext());
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "initProviders " + Arrays.toString(adFormats));
	}

	/**
	 * Returns a takeover that is loading, with listener attached, or null when no
	 * fullscreen ad is due (firstTime is AdConfig.isTimeToShowFullscreenAd's firsttime) or no
	 * format of the current slot can be built.
	 */
	public AdTakeover requestTakeover(Activity activity, AdTakeoverListener listener, boolean firstTime) {
		if (!AdConfig.isTimeToShowFullscreenAd(activity.getBaseContext(), firstTime)) {
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "requestTakeover: not time to show");
			return null;
		}

		// Arrays.asList gives a list view of the array for contains; that match is case-sensitive,
		// while the medium-rectangle test below ignores case.
		List<String> builtFormats = Arrays.asList(adFormats);
		for (String adFormat : AdConfig.getAllAdFormats(activity.getBaseContext())) {
			// Formats the rotation offers but initProviders did not collect are skipped, e.g.
			// rotation [a, b] with collected [b] tries only b.
			if (!builtFormats.contains(adFormat)) {
				continue;
			}
			AdTakeover takeover = AdTakeoverFactory.createInterstitialAd(activity, adFormat);
			// A null from the factory means this format cannot be built, and the loop tries the
			// next one.
			if (takeover != null) {
				if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "requestTakeover: " + adFormat);
				takeover.setAdListener(listener);
				// The interstitials start loading when built; the medium rectangle only on reload.
				if (adFormat.equalsIgnoreCase(AdConfig.GOOGLE_MR)) {
					takeover.reload();
				}
				return takeover;
			}
		}
		return null;
	}
}

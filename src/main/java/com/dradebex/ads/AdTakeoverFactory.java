package com.dradebex.ads;

import android.app.Activity;
import android.util.Log;

import com.dradebex.R;
import com.dradebex.ads.admob.AdMobInterstitialAd;
import com.dradebex.ads.admob.AdMobMediumAd;
import com.dradebex.ads.facebookaudiencenetwork.FacebookInterstitialAd;

public class AdTakeoverFactory {
	private static final String TAG = "AdTakeoverFactory";

	/**
	 * adFormat must be non-null; an unrecognised format returns null. The interstitial takes an
	 * interstitial unit id and the medium rectangle a banner unit id; the Facebook unit ignores
	 * test_mode.
	 */
	public static AdTakeover createInterstitialAd(Activity activity, String adFormat) {
		Log.d(TAG, "createAdBetween " + adFormat + " ");

		AdTakeover ad = null;
		if (adFormat.equalsIgnoreCase(AdConfig.GOOGLE_INTERSTITIAL)) {
			ad = new AdMobInterstitialAd(activity, AdConfig.getInterstitialAdUnitId(activity, AdConfig.GOOGLE_INTERSTITIAL));
		} else if (adFormat.equalsIgnoreCase(AdConfig.GOOGLE_MR)) {
			ad = new AdMobMediumAd(activity, AdConfig.getBannerAdUnitId(activity, AdConfig.GOOGLE_MR));
		} else if (adFormat.equalsIgnoreCase(AdConfig.FACEBOOK_INTERSTITIAL)) {
			ad = new FacebookInterstitialAd(activity, activity.getString(R.string.facebook_sid_interstitial_ad));
		}

		Log.d(TAG, "createAdBetween " + ad);
		return ad;
	}

}

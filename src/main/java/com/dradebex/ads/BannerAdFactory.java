/*
 * Creates banner ad objects for two providers, one backed by AdMob and one by Facebook. The
 * string-based createBanner returns null for any name other than "google" or "facebook".
 * createBannerWithAdSettings maps the enum onto those names and passes the app's ad-visibility
 * setting. createBannerForProvider always creates a visible banner. The two google paths read
 * different ad unit keys ("google_mr" and "google_i"), while both facebook paths read the same
 * string resource.
 */
package com.dradebex.ads;

import android.app.Activity;

import com.dradebex.R;
import com.dradebex.ads.admob.AdMobBannerAd;
import com.dradebex.ads.facebookaudiencenetwork.FacebookBannerAd;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;

/**
 * Factory class to create {@link AdBannerBase}
 */

public class BannerAdFactory {
    public static String placeholder = "a";


    /**
     * Creates an instance of Banner ad, or null for an unknown provider name
     */
    public static AdBannerBase createBanner(Activity activity, String providerName, boolean adVisible) {
        AdBannerBase banner = null;

        // equals is called on providerName, so a null name throws NullPointerException instead of
        // returning null.
        if (providerName.equals("google")) {
            banner = new AdMobBannerAd(activity, AdConfig.getBannerAdUnitId(activity, "google_mr"), adVisible, ViewFactory.getDisplayMetrics(activity));
        } else if (providerName.equals("facebook")) {
            banner = new FacebookBannerAd(activity, activity.getString(R.string.facebook_sid_banner), adVisible, ViewFactory.getDisplayMetrics(activity));
        }
        return banner;
    }

    /**
     * Creates {@link AdBannerBase} of type {@link AdProvider}
     */
    public static AdBannerBase createBannerForProvider(Activity activity, AdProvider adProvider) {
        AdBannerBase adBanner = null;
        // A null adProvider throws NullPointerException at this switch, because switching on an
        // enum dereferences it.
        switch (adProvider) {
            case GOOGLE:
                adBanner = new AdMobBannerAd(activity, AdConfig.getBannerAdUnitId(activity, "google_i"), true, ViewFactory.getDisplayMetrics(activity));
                break;
            case FACEBOOK:
                adBanner = new FacebookBannerAd(activity, activity.getString(R.string.facebook_sid_banner), true, ViewFactory.getDisplayMetrics(activity));
                break;
        }

        return adBanner;
    }

    /**
     * Creates {@link AdBannerBase} of type {@link AdProvider}
     */
    public static AdBannerBase createBannerWithAdSettings(Activity activity, AdProvider adProvider) {
        AdBannerBase adBanner = null;
        switch (adProvider) {
            case GOOGLE:
                // Both branches go through createBanner, so the banner gets the "google_mr" unit
                // key and starts visible only if the app setting allows it.
                adBanner = createBanner(activity, "google", AppUtils.isAdVisible(activity.getApplicationContext()));
                break;
            case FACEBOOK:
                adBanner = createBanner(activity, "facebook", AppUtils.isAdVisible(activity.getApplicationContext()));
                break;
        }

        return adBanner;
    }

    /**
     * Supported ad providers
     */
    public static enum AdProvider {
        GOOGLE, FACEBOOK
    }
}

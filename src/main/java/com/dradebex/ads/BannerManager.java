/*
 * Singleton that keeps one cached banner per provider, shows the first one that has finished
 * loading, and rotates providers after a set number of impressions. loadBanner is the entry point.
 * It first asks needToRemoveProvider whether the shown provider's counter reached the
 * "banner_display_count" preference. If it has, the displayed banners are destroyed and recreated,
 * and then buildBannerFromProviders walks the display order and shows the first loaded banner.
 * Banners are created only in buildAdBannerFromProviders, so it must run before loadBanner can
 * show anything on first use. Results reach the caller through the listener from setListener,
 * either directly or through the inner ManagerListener.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.ads.admob.AdMobBannerAd;
import com.dradebex.ads.facebookaudiencenetwork.FacebookBannerAd;
import com.dradebex.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Class that handles the work on getting appropriate {@link AdBannerBase} ad to display
 */

public class BannerManager {

    private static final String TAG = "c";
    private static BannerManager instance;
    /**
     * Caller callback, which may be null; every notification checks it first.
     */
    private WbgBannerListener listener;

    /**
     * Null until refreshGoogleBanner creates it, and set back to null by removeBanners once it has
     * been displayed.
     */
    private AdBannerBase googleBanner;
    private AdBannerBase facebookBanner;
    /**
     * Last banner passed to displayBanner, and the same object as googleBanner or facebookBanner
     * when one was shown; countBannerImpression compares by reference.
     */
    private AdBannerBase currentBanner;

    /**
     * Set when a provider's banner is shown and cleared only by removeBanners or resetFlags, so
     * both can be true at once.
     */
    private boolean googleDisplayed = false;
    private boolean facebookDisplayed = false;

    /**
     * Set when refresh starts in refreshGoogleBanner or refreshFacebookBanner; read only in the ad
     * debug messages of the show methods.
     */
    private boolean googleRefreshing = false;
    private boolean facebookRefreshing = false;

    /**
     * Impressions per provider since its banner was last removed, compared against
     * banner_display_count in needToRemoveProvider.
     */
    private int googleCounter = 0;
    private int facebookCounter = 0;

    /**
     * One shared listener that is attached to whichever banner gets displayed, so banner callbacks
     * are routed back through this manager.
     */
    private ManagerListener managerListener = new ManagerListener();
//--------------------------------------------
//   constructor
//--------------------------------------------

    private BannerManager() {

    }


    /**
     * Replaces googleBanner with a new instance on each call. It starts loading only when the
     * banner isn't loaded yet and the "google_adBannerRefresh" refetch interval allows, so
     * otherwise the new banner stays idle until a later refresh.
     */
    private void refreshGoogleBanner(Activity activity) {
        googleBanner = BannerAdFactory.createBannerWithAdSettings(activity, BannerAdFactory.AdProvider.GOOGLE);
        if (googleBanner != null && !googleBanner.isAdLoaded()  && AdConfig.isTimeToRefetch(activity.getBaseContext(), "google_adBannerRefresh")) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "Refresh google banner");
            }
            googleRefreshing = true;
            googleBanner.refresh();
        }
    }



    /**
     * Same steps as refreshGoogleBanner, using the facebook provider and the "fb_adBannerRefresh"
     * refetch key.
     */
    private void refreshFacebookBanner(Activity activity) {
        facebookBanner = BannerAdFactory.createBannerWithAdSettings(activity, BannerAdFactory.AdProvider.FACEBOOK);
        if (facebookBanner != null && !facebookBanner.isAdLoaded()  && AdConfig.isTimeToRefetch(activity.getBaseContext(), "fb_adBannerRefresh")) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "Refresh facebook banner");
            }
            facebookRefreshing = true;
            facebookBanner.refresh();
        }
    }

    //---------------------------------------------------------------------------------------
    //   Check ad banner is ready, otherwise refresh  (display if ready, load ad is not)
    //---------------------------------------------------------------------------------------
    private boolean showGoogleBannerIfReady(Activity activity) {
        // Returns true only when a loaded banner was displayed; a null googleBanner returns false
        // with no listener call, so the caller moves on to the next provider.
        boolean hasAdToDisplay = false;

        if (googleBanner == null)
            return false;

        if (googleBanner.isAdLoaded()) {
            AppUtils.logAdDebug(activity, "Ad ready: googleBanner ");
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "googleBanner is ready!");
            }
            // The listener is attached before display so that a later close from this banner
            // clears state through ManagerListener.onClose.
            googleBanner.setWBGBannerListener(managerListener);
            // Marks google as shown, so needToRemoveProvider, removeBanners and
            // countBannerImpression act on it.
            googleDisplayed = true;
            displayBanner(googleBanner);
            hasAdToDisplay = true;
        } else {
            AppUtils.logAdDebug(activity, "Ad not ready: googleBanner " + googleRefreshing);
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "googleBanner is not ready! refresh");
            }
            // refresh ad banner //

            if (AdConfig.isTimeToRefetch(activity.getBaseContext(), "google_adBannerRefresh")) {
                // Reloading is throttled by the same refetch key as refreshGoogleBanner.
                // onFailedLoad still fires even when a refresh started, so a single display pass
                // can report one failure per provider that isn't ready.
                googleBanner.refresh();
            }
            if (listener != null) {
                listener.onFailedLoad("Ad not ready");
            }
        }
        return hasAdToDisplay;
    }


    //---------------------------------------------------------------------------------------
    //   Check ad banner is ready, otherwise refresh  (display if ready, load ad is not)
    //---------------------------------------------------------------------------------------
    private boolean showFacebookBannerIfReady(Activity activity) {
        // Mirror of showGoogleBannerIfReady for facebookBanner and the "fb_adBannerRefresh" key.
        boolean hasAdToDisplay = false;

        if (facebookBanner == null)
            return false;

        if (facebookBanner.isAdLoaded()) {
            AppUtils.logAdDebug(activity, "Ad ready: facebookBanner ");
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "facebookBanner is ready!");
            }
            facebookBanner.setWBGBannerListener(managerListener);
            facebookDisplayed = true;
            displayBanner(facebookBanner);
            hasAdToDisplay = true;
        } else {
            AppUtils.logAdDebug(activity, "Ad not ready: facebookBanner " + facebookRefreshing);
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "facebookBanner is not ready! refresh");
            }
            // refresh ad banner //

            if (AdConfig.isTimeToRefetch(activity.getBaseContext(), "fb_adBannerRefresh")) {
                facebookBanner.refresh();
            }
            if (listener != null) {
                listener.onFailedLoad("Ad not ready");
            }
        }
        return hasAdToDisplay;
    }


//---------------------------------------------------------------------------------------
//   keep track on banners being showed
//---------------------------------------------------------------------------------------

    /**
     * Counts displayed banners, adds 1 to the google counter or the facebook counter
     * depending on which provider is currently displayed
     */
    private void countBannerImpression() {
        // Both flags can be true at once, since each is cleared only when its banner is removed,
        // so the banner on display decides which counter rises.
        if (AppConstants.DEBUG_LOGGING) {
            Log.d(TAG, "********** encountBanner ************");
        }

        // Example: google was shown and not removed, then facebook is shown; both flags are true,
        // but currentBanner == facebookBanner, so the first test fails and facebookCounter rises.
        if (googleDisplayed && currentBanner == googleBanner) {
            googleCounter++;
        } else if (facebookDisplayed && currentBanner == facebookBanner) {
            facebookCounter++;
        }

        if (AppConstants.DEBUG_LOGGING) {
            Log.d(TAG, "googleCounter       " + googleCounter);
            Log.d(TAG, "facebookCounter     " + facebookCounter);
        }
    }


    /**
     * Creates the shared instance on the first call, checking for null again inside the lock so
     * that two callers arriving together build only one.
     */
    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }


    //---------------------------------------------------------------------------------------
//  Get latest ad provider that has been displayed, check whether its counter
//  reached banner_display_count
//---------------------------------------------------------------------------------------
    private boolean needToRemoveProvider(Activity activity) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The rotation limit defaults to 3 when the preference is unset.
        int maxCounter = prefs.getInt("banner_display_count", 3);

        // Google is checked first, so when both flags are true the google counter decides, even if
        // facebook is the banner on display.
        if (googleDisplayed) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "needToRemoveProvider isGoogle maxCounter is: " + maxCounter);
            }

            // True once the counter reaches the limit: with 3, counts 0, 1 and 2 keep the provider
            // and 3 removes it; a limit of 0 or less removes it on every check.
            return !(googleCounter < maxCounter);
        } else if (facebookDisplayed) {

            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "needToRemoveProvider isFacebook maxCounter is: " + maxCounter);
            }

            return !(facebookCounter < maxCounter);
        }
        // No provider has been shown yet, so there is nothing to rotate.
        return false;
    }


    /**
     * Clears the shown and refreshing flags, leaving banners, counters and currentBanner
     * untouched.
     */
    private void resetFlags() {
        googleDisplayed = false;
        facebookDisplayed = false;

        googleRefreshing = false;
        facebookRefreshing = false;
    }

    //---------------------------------------------------------------------------------------
    //   Display banner
    //---------------------------------------------------------------------------------------
    private void displayBanner(AdBannerBase wbgAdView) {
        // Stored before any check, so currentBanner changes even when the banner is null or not
        // loaded.
        currentBanner = wbgAdView;

        if (currentBanner != null) {

            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "wbgAdView is AdMobBanner        : " + (currentBanner instanceof AdMobBannerAd));
                Log.d(TAG, "wbgAdView is AdFacebookANBanner : " + (currentBanner instanceof FacebookBannerAd));
            }

            if (currentBanner.isAdLoaded()) {
                if (AppConstants.DEBUG_LOGGING)
                    Log.d(TAG, "hasAdToDisplay!");

                // Counted before the listener runs, so a loadBanner call made from onLoaded
                // already sees the new count.
                countBannerImpression();


                if (listener != null) {
                    listener.onLoaded(currentBanner);
                }

            } else {
                if (listener != null) {
                    listener.onFailedLoad("Has no ad to display");
                }
            }
        } else {
            if (AppConstants.DEBUG_LOGGING)
                Log.d(TAG, "has no ad to show");

            if (listener != null) {
                listener.onFailedLoad("No banner to display");
            }
        }
    }


    //---------------------------------------------------------------------------------------
//   build add banner
//---------------------------------------------------------------------------------------
    public void buildAdBannerFromProviders(Activity activity) {
        if (AppConstants.DEBUG_LOGGING) {
            Log.d(TAG, "buildAdBannerFromProviders " + listener);
        }
        // This list decides which providers get a banner object created; buildBannerFromProviders
        // walks a separate list from getAllAdBannerProviders to decide which one shows.
        String[] buildAdBannerProviders = AdConfig.getBuildAdBannerProviders(activity.getBaseContext());
        List<String> providers = Arrays.asList(buildAdBannerProviders);

        if (providers.contains("google")) {
            // Only missing banners are created, so an existing banner, loaded or not, is kept;
            // removeBanners nulls displayed ones so they are recreated here.
            if(googleBanner == null) {
                refreshGoogleBanner(activity);
            }
        }

        if (providers.contains("facebook")) {
            if(facebookBanner == null) {
                refreshFacebookBanner(activity);
            }

        }
    }

    //---------------------------------------------------------------------------------------
//   build ad banner from ad providers
//---------------------------------------------------------------------------------------
    public void buildBannerFromProviders(Activity activity) {
        if (AppConstants.DEBUG_LOGGING)
            Log.d(TAG, "buildWBGAdViewFromProvidersList");

        // Array order is display priority: with ["facebook", "google"], a loaded facebook banner
        // is shown and google is never checked, otherwise facebook reports onFailedLoad and google
        // is tried. Other names are skipped.
        String[] buildAdBannerProviders = AdConfig.getAllAdBannerProviders(activity.getApplicationContext());

        for (String adProviderName : buildAdBannerProviders) {

            if (AppConstants.DEBUG_LOGGING)
                Log.d(TAG, "provider: " + adProviderName);

            if (adProviderName.equals("google")) {
                if (showGoogleBannerIfReady(activity))
                    break;
            } else if (adProviderName.equals("facebook")) {
                if (showFacebookBannerIfReady(activity))
                    break;
            }

        }
    }


    //---------------------------------------------------------------------------------------
//   Destroy displayed banners
//---------------------------------------------------------------------------------------
    public void removeBanners() {
        // Only providers flagged as shown are destroyed and reset, so a banner that was created
        // but never shown keeps its object and counter; currentBanner is left as it is.
        if (googleDisplayed) {
            if (googleBanner != null) {
                googleBanner.destroyAd();
            }
            googleDisplayed = false;
            googleBanner = null;
            // Resetting the counter together with nulling the banner makes a recreated banner
            // count toward its limit from zero.
            googleCounter = 0;
        }

        if (facebookDisplayed) {
            if (facebookBanner != null) {
                facebookBanner.destroyAd();
            }
            facebookDisplayed = false;
            facebookBanner = null;
            facebookCounter = 0;
        }
    }

    //---------------------------------------------------------------------------------------
//   Release current banner
//---------------------------------------------------------------------------------------
    public void releaseCurrentBanner() {
        // clearBanner also destroys displayed provider banners and nulls currentBanner.
        if (currentBanner != null) {
            currentBanner.release();
        }
        clearBanner();
        currentBanner = null;
    }

    /**
     * Load ad
     */
    public void loadBanner(Activity activity){
        if (AppConstants.DEBUG_LOGGING)
            Log.d(TAG, "loadBanner");

        // The rotation check runs before display: when the shown provider hit its limit, its
        // banner is destroyed and rebuilt, letting the following pass pick whichever provider's
        // banner is loaded first.
        if (needToRemoveProvider(activity)) {
             removeBanners();
             buildAdBannerFromProviders(activity);  //pick up the next provider
        }

        // Runs on every call, so each loadBanner is also the show step, and each successful
        // display adds one impression.
        buildBannerFromProviders(activity);  // check if need to replace AdView
    }

    /**
     * Pause current banner
     */
    public void pauseBanner(){
        // Does nothing when no banner has been displayed.
        if (currentBanner != null)
            currentBanner.pause();
    }

    /**
     * Resumes current banner
     */
    public void resumeBanner(){
         // Does nothing when no banner has been displayed.
         if (currentBanner != null)
                currentBanner.resume();
    }

    //---------------------------------------------------------------------------------------
    //   clear banner
    //---------------------------------------------------------------------------------------
    public void clearBanner() {
        // Destroys displayed provider banners first, then releases currentBanner and drops the
        // reference.
        removeBanners();

        if (currentBanner != null) {
            currentBanner.release();
        }

        currentBanner = null;
    }

    /**
     * Replaces the single caller listener; passing null silences every notification.
     */
    public void setListener(WbgBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards onLoaded and onClose to the caller's listener, while onFailedLoad, onRefresh and
     * onResume only log.
     */
    private class ManagerListener implements WbgBannerListener {


        @Override
        public void onFailedLoad(String reason) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "AdManagerWBGBannerListener.onFailedLoad ");
            }
        }

        @Override
        public void onLoaded(AdBannerBase wbgAdView) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "AdManagerWBGBannerListener.onLoaded " + wbgAdView.getClass());
            }
            if (listener != null) {
                listener.onLoaded(wbgAdView);
            }
        }

        @Override
        public void onRefresh() {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "AdManagerWBGBannerListener.onMediaStarted ");
            }
        }

        @Override
        public void onClose() {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "AdManagerWBGBannerListener.onClose");
            }

            // State is cleared before the caller hears onClose; the closed provider's banner is
            // now null, so buildAdBannerFromProviders must recreate it before loadBanner can show
            // it again.
            clearBanner();
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onResume() {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "AdManagerWBGBannerListener.onLoading");
            }
        }

    }

}

/*
 * Tests the ad takeover manager under Robolectric for a free user whose first rotation slot is set
 * in default shared preferences. Each test requests or builds a takeover, then idles the main
 * looper so queued load and close callbacks actually run. The listener writes each callback's name
 * into a shared list, so assertions check the exact order of events.
 */
package com.dradebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradebex.ads.admob.AdMobMediumAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTakeoverManagerTest {
    private Activity activity;
    /**
     * Callback names in arrival order, compared as one string such as "[loaded, close]".
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The takeover handed to onLoaded, checked by identity against the one requestTakeover
     * returned.
     */
    private AdTakeover loaded;

    private final AdTakeoverListener listener = new AdTakeoverListener() {
        @Override
        public void onLoaded(AdTakeover adTakeover) {
            loaded = adTakeover;
            events.add("loaded");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onFailedLoad(String message) {
            events.add("failed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A free user whose first rotation slot is the AdMob interstitial.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("premiumApp", false)
                .putString("android_ad_formats_1", "google_i")
                .commit();
        // The manager comes from getInstance, so it is reset before initProviders to keep one
        // test's state out of the next.
        AdTakeoverManager.getInstance().reset();
        AdTakeoverManager.getInstance().initProviders(activity);
    }

    @Test
    public void freeUserTakeoverLoadsShowsAndCloses() {
        AdTakeover takeover = AdTakeoverManager.getInstance().requestTakeover(activity, listener, true);
        // Without idling, queued callbacks have not run yet and loaded would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(takeover, loaded);
        assertTrue(takeover.isReady());

        takeover.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, close]", events.toString());
    }

    @Test
    public void audienceNetworkTakeoverIsNotReadyOnceShownAndLoadsAgain() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("android_ad_formats_1", "facebook_i").commit();
        // Providers are initialised again because the setUp call read the earlier "google_i" slot.
        AdTakeoverManager.getInstance().initProviders(activity);
        AdTakeover takeover = AdTakeoverManager.getInstance().requestTakeover(activity, listener, true);
        shadowOf(Looper.getMainLooper()).idle();
        takeover.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(takeover.isReady());

        takeover.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(takeover.isReady());
        // Three events: the first load, the close from show, then the load from reload.
        assertEquals("[loaded, close, loaded]", events.toString());
    }

    @Test
    public void mediumAdThatFailsToLoadTellsTheListener() {
        // The Google Mobile Ads stand-in fails a load that has no ad unit id.
        AdTakeover takeover = new AdMobMediumAd(activity, null);
        // The listener is set before reload so the failure callback is recorded.
        takeover.setAdListener(listener);
        takeover.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed]", events.toString());
    }
}

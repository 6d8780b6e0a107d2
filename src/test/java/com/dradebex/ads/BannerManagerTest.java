/*
 * Loads a Google banner through the singleton BannerManager from preferences that name "google" as
 * the first banner provider, collecting every banner the listener reports. After loading, the
 * banner must be an AdMobBannerAd that puts exactly one view into an empty container. The test
 * then releases it, so the singleton does not carry it into other tests.
 */
package com.dradebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.dradebex.ads.admob.AdMobBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    /**
     * Every banner the listener reports; a size of one proves the load happened once.
     */
    private final List<AdBannerBase> loaded = new ArrayList<AdBannerBase>();

    @Test
    public void loadsAGoogleBannerThroughTheStandIns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("android_banner_providers_1", "google").commit();
        BannerManager manager = BannerManager.getInstance();
        manager.setListener(new WbgBannerListener() {
            public void onFailedLoad(String message) {
            }

            public void onLoaded(AdBannerBase adBanner) {
                loaded.add(adBanner);
            }

            public void onClose() {
            }

            public void onRefresh() {
            }

            public void onResume() {
            }
        });

        manager.buildAdBannerFromProviders(activity);
        // Idled between building and loading so work posted while the providers are built has
        // finished before loadBanner uses them.
        shadowOf(Looper.getMainLooper()).idle();
        manager.loadBanner(activity);

        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0) instanceof AdMobBannerAd);
        FrameLayout slot = new FrameLayout(activity);
        loaded.get(0).setAdViewToRoot(slot);
        assertEquals(1, slot.getChildCount());
        // Released because the manager is a singleton and would otherwise keep this banner for
        // later tests.
        manager.releaseCurrentBanner();
    }
}

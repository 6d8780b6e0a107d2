package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.standin.StoreEndpoints;
import com.dradebex.utils.DrawableCache;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainStoreActivityTest {

    private StandInState.User ann;

    /**
     * The server is kept only in a local here; tests reach the user's server-side config through
     * `StoreEndpoints.config`.
     */
    @Before
    public void logIn() throws Exception {
        StandInServer server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
    }

    @After
    public void consume() {
        Steps.consumeTestPurchases();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The store, once its four products are listed. */
    static MainStoreActivity openStore() {
        // Products arrive asynchronously, so rows are counted until all four are present.
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class).setup().get();
        LinearLayout rows = store.findViewById(R.id.inapps);
        Steps.await(() -> rows.getChildCount() == 4);
        return store;
    }

    /**
     * Compares drawables by identity, so it relies on `DrawableCache` returning the same object
     * for "check" each time. An unowned row shows "check_square" instead.
     */
    private static boolean owned(MainStoreActivity store, int row) {
        View view = ((LinearLayout) store.findViewById(R.id.inapps)).getChildAt(row);
        return ((ImageView) view.findViewById(R.id.purchaseChecked)).getDrawable()
                == DrawableCache.getInstance().loadDrawable(store, "check");
    }

    @Test
    public void theFourProductsShowUnownedWithPricesAndRestoreFindsNothing() {
        MainStoreActivity store = openStore();
        LinearLayout rows = store.findViewById(R.id.inapps);
        // Resource names in row order; row i's title must be the string with the name at i.
        String[] titles = {"remove_delay", "pair_statistics", "hundredgames", "premium"};
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(store.getString(store.getResources().getIdentifier(titles[i], "string", store.getPackageName())),
                    ((TextView) row.findViewById(R.id.purchaseTitle)).getText().toString());
            // Every product lists the same price, "$1.99".
            assertEquals("$1.99", ((TextView) row.findViewById(R.id.purchasePrize)).getText().toString());
            assertSame(DrawableCache.getInstance().loadDrawable(store, "check_square"),
                    ((ImageView) row.findViewById(R.id.purchaseChecked)).getDrawable());
        }

        store.findViewById(R.id.restoreButton).performClick();
        // With nothing bought, restore shows this literal text, sets no flags and reports nothing
        // to the server.
        assertEquals("Unable to restore purchases!", Steps.message(Steps.awaitDialog(null)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(store);
        assertFalse(prefs.getBoolean("pair_statistics", false) || prefs.getBoolean("premiumApp", false));
        assertTrue(StoreEndpoints.config(ann).isEmpty());

        // Row 1 opens the upgrade screen for the pair statistics product, passed in the
        // `purchaseitem` extra.
        rows.getChildAt(1).performClick();
        Intent upgrade = org.robolectric.Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals("com.dradebex.activity.UPGRADE", upgrade.getAction());
        assertEquals("com.dradebex.android.pairstats", upgrade.getStringExtra("purchaseitem"));
    }

    @Test
    public void restoreSetsTheFlagsOfAnOwnedProductAndTellsTheServer() {
        // The purchase is registered before the store opens, yet row 1 is not marked until restore
        // runs.
        BillingClient.testPurchase("com.dradebex.android.pairstats");
        MainStoreActivity store = openStore();
        assertFalse(owned(store, 1));

        store.findViewById(R.id.restoreButton).performClick();
        assertEquals(store.getString(R.string.restored), Steps.message(Steps.awaitDialog(null)));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(store);
        // Restoring this product sets both `pair_statistics` and `android_pairstats` but leaves
        // `premiumApp` unset.
        assertTrue(prefs.getBoolean("pair_statistics", false));
        assertTrue(prefs.getBoolean("android_pairstats", false));
        assertFalse(prefs.getBoolean("premiumApp", false));
        Map<String, String> config = StoreEndpoints.config(ann);
        assertEquals("1", config.get("android_pairstats"));
        // Exactly one key is reported, so restore sends only the products actually owned.
        assertEquals(1, config.size());
        // The icon updates after the dialog, hence the wait; row 3 stays unmarked.
        Steps.await(() -> owned(store, 1));
        assertFalse(owned(store, 3));
    }
}

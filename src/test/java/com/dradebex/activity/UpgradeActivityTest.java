/*
 * Tests the in-app purchase of the "remove delay" product from the store screen through
 * UpgradeActivity, against a StandInServer started and logged in before each test. A completed
 * purchase must set both local preference flags, write only the android_removedelay key to the
 * user's server configuration, and come back from that configuration when the same user logs in on
 * an emptied device. Without a purchase, neither the preferences nor the server configuration may
 * change. Test purchases are consumed after each test so that one test's purchase cannot be seen
 * by the next.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.ads.AdConfig;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.standin.StoreEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /**
     * The logged-in user, kept so StoreEndpoints.config can read what the purchase wrote to that
     * user's server configuration.
     */
    private StandInState.User ann;

    @Before
    public void logIn() throws Exception {
        // A fresh server per test, so each test starts with an empty user list and an empty
        // configuration.
        StandInServer server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
    }

    @After
    public void consume() {
        // Runs even when a test fails, so a purchase left open cannot turn the next test's "no
        // purchase" case into a success.
        Steps.consumeTestPurchases();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once per class, after the last test's @After has run.
        StandInServer.stop();
    }

    /** The store, then its "remove delay" row, opens the upgrade screen for that product. */
    private static UpgradeActivity openRemoveDelay() {
        // Child 0 of the inapps list is the "remove delay" row; the title assertion below fails if
        // that order changes.
        MainStoreActivity store = MainStoreActivityTest.openStore();
        ((LinearLayout) store.findViewById(R.id.inapps)).getChildAt(0).performClick();
        // The click only records an intent, so the upgrade screen is built from that same intent
        // to receive whatever extras the store put on it.
        Intent intent = shadowOf(store).getNextStartedActivity();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals(upgrade.getString(R.string.remove_delay), ((TextView) upgrade.findViewById(R.id.premiumTitle)).getText().toString());
        assertEquals("$1.99", ((TextView) upgrade.findViewById(R.id.premiumPrice)).getText().toString());
        return upgrade;
    }

    @Test
    public void aPurchaseUnlocksItsFlagReachesTheServerAndComesBackAtLogIn() {
        UpgradeActivity upgrade = openRemoveDelay();
        // Registered before the button is pressed, so the purchase flow started by the click finds
        // it.
        BillingClient.testPurchase("com.dradebex.android.removedelay");

        upgrade.findViewById(R.id.upgrade_premium).performClick();
        assertEquals("Your purchase is now complete!", Steps.message(Steps.awaitDialog(null)));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(upgrade);
        assertTrue(prefs.getBoolean("removedelay", false));
        assertTrue(prefs.getBoolean("android_removedelay", false));
        assertFalse(prefs.getBoolean("hundredgames", false));
        // Server configuration values are strings: "1" marks the flag as bought, and the size
        // check proves nothing else was written.
        assertEquals("1", StoreEndpoints.config(ann).get("android_removedelay"));
        assertEquals(1, StoreEndpoints.config(ann).size());
        // Checked three times, so a delay that would only come due after a few calls is ruled out
        // as well.
        for (int i = 0; i < 3; i++) {
            assertFalse(AdConfig.isTimeToShowDelay(upgrade));
        }

        // On a fresh device, logging in brings the purchase back from the server's configuration.
        prefs.edit().clear().commit();
        // Granted up front so the login flow runs with location permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_address)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        Steps.await(login::isFinishing);
        assertTrue(prefs.getBoolean("removedelay", false));
        // Buying one product must not unlock the whole app.
        assertFalse(prefs.getBoolean("premiumApp", false));
    }

    @Test
    public void nothingUnlocksWithoutAPurchase() {
        UpgradeActivity upgrade = openRemoveDelay();

        upgrade.findViewById(R.id.upgrade_premium).performClick();
        // No dialog appears to wait for, so 40 idle passes give the purchase flow time to finish
        // before its absence is checked.
        for (int i = 0; i < 40; i++) Steps.idle();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(upgrade).getBoolean("removedelay", false));
        // Empty means the failed flow sent nothing to the server, not even a false flag.
        assertTrue(StoreEndpoints.config(ann).isEmpty());
    }
}

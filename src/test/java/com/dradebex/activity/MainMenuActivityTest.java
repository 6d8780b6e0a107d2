/*
 * Tests the main menu after a login: reporting licence acceptance and the device, the actions each
 * entry starts, the version and blocked checks, and a consent refusal. Each test starts the server
 * itself, logs a user in and sets preferences before building the menu. The server is stopped once
 * after the class.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void eulaGoesToTheServerDeviceIsReportedAndEachEntryOpensItsScreen() throws Exception {
        StandInServer server = StandInServer.start();
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // Clearing the stored-acceptance flag makes the menu send the acceptance to the server
        // again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("user_eula_accepted_stored", false).commit();

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        // Both results arrive asynchronously, so the wait needs the local flag set and a non-empty
        // device name on the server record.
        Steps.await(() -> prefs.getBoolean("user_eula_accepted_stored", false) && ann.deviceName.length() > 0);

        assertTrue(ann.eulaAccepted);
        // The device is reported as brand and model joined by one space.
        assertEquals(Build.BRAND + " " + Build.MODEL, ann.deviceName);
        // The stored `registration_id` must equal the messaging token.
        assertEquals(com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult(),
                prefs.getString("registration_id", ""));

        // `entries` and `actions` are parallel: the entry at index i must start
        // "com.dradebex.activity." plus the action at i, so both arrays must stay the same length
        // and order.
        int[] entries = {R.id.play, R.id.rankings, R.id.settings, R.id.upgrade, R.id.help, R.id.moreGames, R.id.logo};
        String[] actions = {"GAMES", "RANKINGSMENU", "SETTINGS", "MAINSTORE", "HELP", "MORE_GAMES", "ADMIN"};
        // Clears the activities started during setup, so each read below returns the one the click
        // started.
        shadowOf(menu).clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // Each click must start exactly one activity, or later reads would be out of step.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals("com.dradebex.activity." + actions[i], started.getAction());
        }
        // The three social entries open a link with `ACTION_VIEW` rather than an app screen.
        for (int id : new int[]{R.id.facebook, R.id.twitter, R.id.rss}) {
            menu.findViewById(id).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void oldVersionStopsTheChecksAndABlockedAccountGoesToLogIn() throws Exception {
        StandInServer server = StandInServer.start();
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // The account is marked blocked locally, and the required version is set above the app's
        // own.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("blocked", true).commit();
        server.state().requiredAppVersion = "7.0";

        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        // The update message comes first, and no screen is started, so the blocked redirect is
        // held back by the version check.
        assertTrue(Steps.message(Steps.awaitDialog(null)).startsWith(menu.getString(R.string.you_need_to_download_an_update)));
        assertNull(shadowOf(menu).getNextStartedActivity());

        // After the requirement is lowered, pausing and resuming re-runs the checks; the blocked
        // flag now sends the user to login and finishes the menu.
        server.state().requiredAppVersion = "6.0";
        controller.pause().resume();
        assertEquals("com.dradebex.activity.LOGIN", Steps.awaitStarted(menu).getAction());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void consentGivenButAPreferenceTheServerForbidsOffersSettingsOrTheStore() throws Exception {
        StandInServer server = StandInServer.start();
        // The server enables the consent flow and names a preference with a value it forbids. The
        // local preference is then set to exactly that value, so the check matches.
        server.state().config.put("use_google_ump", "1");
        server.state().config.put("android_ump_check_key_not1", "IABTCF_PurposeConsents:0");
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_PurposeConsents", "0").commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The dialog only signals that the root screen has read the configuration; its text is not
        // checked.
        Steps.awaitDialog(null); // the licence message: the configuration has been read
        // Errors from the consent form are ignored.
        UserMessagingPlatform.showPrivacyOptionsForm(root, error -> { }); // the user consents

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Accepting the consent-or-upgrade dialog must open settings.
        Steps.clickPositive(Steps.awaitDialogWith(menu.getString(R.string.server_consent_or_upgrade)));
        assertEquals("com.dradebex.activity.SETTINGS", shadowOf(menu).getNextStartedActivity().getAction());
        // The consent manager is a singleton, so it is reset to keep this consent out of later
        // tests.
        GoogleConsentManager.getInstance().reset();
    }
}

package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.ChatEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.utils.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings rows, and the preference screen's chat and notification switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StandInServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void rowsOpenTheirScreensAndPreferencesSendChatAndTokenToTheServer() {
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // The stored registration id token-1 is what the preference screen must send as Ann's
        // device token.
        prefs.edit().putString("registration_id", "token-1").commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout rows = settings.findViewById(R.id.settingsList);
        assertEquals(5, rows.getChildCount()); // account, friends, block list, other, report ad
        rows.getChildAt(0).performClick();
        assertEquals("com.dradebex.activity.ACCOUNTSETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        // Row index 3 opens Preferences through an explicit component rather than through an
        // action.
        rows.getChildAt(3).performClick();
        Intent other = shadowOf(settings).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), other.getComponent().getClassName());

        Preferences screen = Robolectric.buildActivity(Preferences.class, other).setup().get();
        // Opening the preference screen on its own must send the stored token to Ann's server
        // record.
        Steps.await(() -> "token-1".equals(ann.deviceToken));

        ((CheckBoxPreference) screen.findPreference("chat")).setChecked(true);
        // Turning chat on brings up the chat agreement; confirming it must set chat_check locally
        // and CHAT_ENABLED on Ann's server record.
        Steps.clickPositive(Steps.awaitDialogWith(screen.getString(R.string.chat_agreement)));
        Steps.await(() -> prefs.getBoolean("chat_check", false));
        assertEquals(Boolean.TRUE, ann.extra.get(ChatEndpoints.CHAT_ENABLED));

        ((CheckBoxPreference) screen.findPreference("push_notification")).setChecked(false);
        // Turning push notifications off must change Ann's server token to 0.
        Steps.await(() -> "0".equals(ann.deviceToken));
    }

    @Test
    public void theConsentRowShowsTheFormAndClosesSettings() {
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // With use_google_ump true, the settings list gains a sixth row at index 5.
        prefs.edit().putBoolean("use_google_ump", true).commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout rows = settings.findViewById(R.id.settingsList);
        rows.getChildAt(5).performClick(); // after account, friends, block list, other, report ad
        Steps.await(settings::isFinishing);
    }

    @Test
    public void onlyTheAdminAccountGetsTheAdminEntries() {
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // While Ann is signed in, no adminPremium preference is present.
        assertNull(Robolectric.buildActivity(Preferences.class).setup().get().findPreference("adminPremium"));

        // Signing in with this admin email makes the screen offer adminPremium.
        StandInState.User admin = server.state().addUser("admin@game-server.example", "Admin", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), admin, "secret1");
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference premium = (CheckBoxPreference) screen.findPreference("adminPremium");
        assertNotNull(premium);
        premium.setChecked(true);
        // Checking it must write premiumApp as true straight away, with no waiting.
        assertTrue(prefs.getBoolean("premiumApp", false));
    }
}

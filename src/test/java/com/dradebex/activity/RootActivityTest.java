package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private StandInServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The application's default shared preferences, used both to set the starting state and to
        // read back what the chain stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void freshInstallAsksForTheAgreement() {
        // Without user_eula_accepted, the first screen started is the agreement screen, and the
        // root must finish.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals("com.dradebex.activity.USER_AGREEMENT", shadowOf(root).getNextStartedActivity().getAction());
        assertTrue(root.isFinishing());
    }

    @Test
    public void afterTheAgreementTheChainEndsAtTheLicenceMessage() {
        // Accepting the agreement beforehand lets the chain go on to the server.
        prefs.edit().putBoolean("user_eula_accepted", true).commit();
        // With android_pairstats set to 1 in the server config, the pair_statistics preference
        // must end up true.
        server.state().config.put("android_pairstats", "1");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

        AlertDialog dialog = Steps.awaitDialog(null);
        assertEquals(root.getString(R.string.server_license_check), shadowOf(dialog).getTitle().toString());
        // The licence dialog's message must begin with the update text followed by a Reason part.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(root.getString(R.string.you_need_to_download_an_update) + ", Reason:"));
        assertEquals("127.0.0.1", prefs.getString("fe_server_ip", ""));
        assertTrue(prefs.getBoolean("pair_statistics", false));
    }

    @Test
    public void blockedConfigurationOpensRootMenu() {
        prefs.edit().putBoolean("user_eula_accepted", true).commit();
        // A blocked value of 1 in the config must send the chain to the root menu instead.
        server.state().config.put("blocked", "1");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

        Intent started = Steps.awaitStarted(root);
        assertEquals("com.dradebex.activity.RootMenuActivity", started.getAction());
        assertTrue(root.isFinishing());
    }

    @Test
    public void requiredVersionAboveTheAppsShowsTheUpdateMessage() {
        prefs.edit().putBoolean("user_eula_accepted", true).commit();
        // A required version of 99.0, above the app's own, makes the message end with
        // CurrentVersion:6.14.
        server.state().requiredAppVersion = "99.0";
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

        AlertDialog dialog = Steps.awaitDialog(null);
        assertEquals(root.getString(R.string.you_need_to_download_an_update) + " CurrentVersion:6.14",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noNetworkShowsTheCommunicationDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the communication error dialog must already be showing right
        // after setup, without any waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getString(R.string.communication_error), shadowOf(dialog).getTitle().toString());
        Steps.clickPositive(dialog);
        // After the dialog is dismissed, the connect button must be enabled.
        assertTrue(root.findViewById(R.id.connect).isEnabled());
    }
}

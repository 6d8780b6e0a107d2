package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RootMenuActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void confirmedGuestIsRegisteredAndOpensTheMainMenu() {
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class).setup().get();
        menu.findViewById(R.id.guest).performClick();
        // Steps.idle is called before the latest dialog is read, so that the dialog found is the
        // guest confirmation.
        Steps.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = Steps.awaitStarted(menu);
        assertEquals("com.dradebex.activity.MainMenuActivity", next.getAction());
        assertTrue(menu.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        // The stored email leads back to the server's new user, who must be flagged as a guest and
        // carry the stored nickname.
        StandInState.User guest = server.state().userByEmail(prefs.getString("email", ""));
        assertTrue(guest.guest);
        assertEquals(guest.nickname, prefs.getString("nickname", ""));
        assertTrue(prefs.getBoolean("guest_account_created", false));
        // The guest's country must equal the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), guest.countryCode);
    }
}

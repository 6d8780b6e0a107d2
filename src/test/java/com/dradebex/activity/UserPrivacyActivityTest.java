/*
 * Follows the consent gate on the main menu: a logged-in user who has accepted the agreement and
 * has use_google_ump switched on is sent to the privacy screen, and Play stays disabled. On that
 * screen Back is ignored and only "continue" finishes it. Pausing and resuming the menu afterwards
 * must enable Play.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserPrivacyActivityTest {

    /**
     * Only the single test starts the server, so stopping it once after the class is enough.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theMenuAsksForConsentContinueShowsTheFormAndTheMenuGoesOn() throws Exception {
        StandInServer server = StandInServer.start();
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        // Set before logging in so the menu does not send this user to the agreement screen
        // instead of the privacy screen.
        ann.eulaAccepted = true;
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_google_ump", true).commit();

        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        // The menu starts the privacy screen on its own rather than on a click, so the test waits
        // for the intent.
        Intent privacy = Steps.awaitStarted(menu);
        assertEquals("com.dradebex.activity.USER_PRIVACY", privacy.getAction());
        assertFalse(menu.findViewById(R.id.play).isEnabled());

        UserPrivacyActivity screen = Robolectric.buildActivity(UserPrivacyActivity.class, privacy).setup().get();
        // Back must not dismiss the consent screen, or the user could reach the menu without
        // answering.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.continue_consent).performClick();
        Steps.await(screen::isFinishing);

        // Play is re-enabled only after the menu's lifecycle comes round again, which is why pause
        // and resume are driven by hand here.
        controller.pause().resume();
        Steps.await(() -> menu.findViewById(R.id.play).isEnabled());
    }
}

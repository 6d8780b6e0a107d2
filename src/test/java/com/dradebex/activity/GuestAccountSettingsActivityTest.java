package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/** The guest account screen and converting a guest account. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountSettingsActivityTest {

    private StandInServer server;
    private StandInState.User guest;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // `start` runs before every test, but the server is stopped only once after the whole
        // class.
        server = StandInServer.start();
        // The email is built on `GUEST_EMAIL_DOMAIN`, and the `guest` flag is set by hand after
        // `addUser`, so the record both looks like and is marked as a guest.
        guest = server.state().addUser("guest7" + StandInState.GUEST_EMAIL_DOMAIN, "Guest7", "pw12345678");
        guest.guest = true;
        server.logIn(RuntimeEnvironment.getApplication(), guest, "pw12345678");
        // The same default preferences are read by the app, so the asserts see what the screens
        // stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void guestConvertsToARegisteredAccount() {
        GuestAccountSettingsActivity screen = Robolectric.buildActivity(GuestAccountSettingsActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.accountSettings); // convert, spacer, nickname
        // Clicking child 0 must start the convert screen; only its action is checked, and the test
        // then builds that screen itself.
        rows.getChildAt(0).performClick();
        assertEquals("com.dradebex.activity.CONVERTACCOUNT", shadowOf(screen).getNextStartedActivity().getAction());

        ConvertAccountActivity convert = convert("gus@example.com");
        AlertDialog done = Steps.awaitDialogWith("successfully converted");
        // These asserts read the server's live user record, so a successful conversion must
        // rewrite email and nickname and clear `guest` in place.
        assertEquals("gus@example.com", guest.email);
        assertEquals("Gus", guest.nickname);
        assertFalse(guest.guest);
        // The stored login must switch to the new email and to the password typed twice in
        // `convert`.
        assertEquals("gus@example.com", prefs.getString("email", ""));
        assertEquals("secret9", prefs.getString("password", ""));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();
        // The next screen is read from the convert activity, not from the settings screen.
        assertEquals("com.dradebex.activity.ACCOUNTSETTINGS", shadowOf(convert).getNextStartedActivity().getAction());
    }

    @Test
    public void aTakenEmailLeavesTheGuestAccount() {
        // Another user already holds the address, so the same form input must be refused.
        server.state().addUser("gus@example.com", "Someone", "secret2");
        ConvertAccountActivity convert = convert("gus@example.com");
        Steps.awaitDialogWith(convert.getString(R.string.this_email_address_already_reg));
        assertTrue(guest.guest);
        // The stored email must still be the guest's own, so nothing was overwritten on failure.
        assertEquals(guest.email, prefs.getString("email", ""));
    }

    /**
     * Types one email with a fixed nickname and matching passwords, submits, and accepts the
     * nickname licence dialog. It returns the screen so the caller can wait for the result.
     */
    private ConvertAccountActivity convert(String email) {
        ConvertAccountActivity convert = Robolectric.buildActivity(ConvertAccountActivity.class).setup().get();
        ((EditText) convert.findViewById(R.id.email_address)).setText(email);
        ((EditText) convert.findViewById(R.id.nickname)).setText("Gus");
        ((EditText) convert.findViewById(R.id.password)).setText("secret9");
        ((EditText) convert.findViewById(R.id.password_again)).setText("secret9");
        convert.findViewById(R.id.convert_account).performClick();
        // The licence text is formatted with 1. The result dialog is only awaited after this one
        // is accepted with its positive button.
        Steps.clickPositive(Steps.awaitDialogWith(convert.getString(R.string.nickname_eula_information, 1))); // Continue
        return convert;
    }
}

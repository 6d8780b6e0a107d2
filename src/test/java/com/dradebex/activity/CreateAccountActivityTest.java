/*
 * Fills and submits the sign-up form against StandInServer, then follows the dialogs it shows.
 * setUp grants location permission before the activity is built. fill types the email, the
 * nickname and the password twice, then clicks sign up. One test accepts the EULA and checks the
 * stored user, the saved email and the closing screen. The other shows a short password being
 * stopped with no user created.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.server.PayloadCodec;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    private StandInServer server;
    private CreateAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Granted before the activity is created, so the screen starts with location already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void acceptedEulaRegistersTheAccount() {
        fill("bob@example.com", "Bob", "secret2");
        AlertDialog eula = Steps.awaitDialog(null);
        // The EULA text is formatted with the number 1.
        assertEquals(activity.getString(R.string.nickname_eula_information, 1), Steps.message(eula));
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The dialog that follows the EULA must be the success message.
        AlertDialog done = Steps.awaitDialog(eula);
        assertEquals(activity.getString(R.string.your_account_was_created_succesfully), Steps.message(done));
        StandInState.User bob = server.state().userByNickname("Bob");
        assertEquals("bob@example.com", bob.email);
        // The server holds the MD5 hex of the password, not the password itself.
        assertEquals(PayloadCodec.md5Hex("secret2"), bob.passwordMd5);
        // The email is kept in the default preferences once the account is created.
        assertEquals("bob@example.com", PreferenceManager.getDefaultSharedPreferences(activity).getString("email", ""));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyRequest() {
        // Three characters is under the allowed length, so the form stops it with a dialog.
        fill("bob@example.com", "Bob", "abc");
        AlertDialog dialog = Steps.awaitDialog(null);
        assertEquals(activity.getString(R.string.your_password_must_be_between_), Steps.message(dialog));
        // No account exists, so nothing reached registration.
        assertNull(server.state().userByNickname("Bob"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Both password fields get the same text, so a mismatch never hides the case under test.
     */
    private void fill(String email, String nickname, String password) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.nickname)).setText(nickname);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password_again)).setText(password);
        activity.findViewById(R.id.sign_up).performClick();
    }
}

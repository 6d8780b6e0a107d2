package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.SignInEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private StandInState.User ann;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        // Granted before the activity is built, so the permission is already held when the screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void nicknameLogInLoadsPictureAndConfigThenTheMenuOpens() {
        // A 10 by 10 PNG stored under the user's id gives the login a picture to fetch; it is then
        // looked up in the bitmap cache under the key made from the e-mail.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<Integer, byte[]> pictures = server.state().table(SignInEndpoints.PICTURES, HashMap::new);
        pictures.put(ann.id, png.toByteArray());

        // Logs in with the nickname; the stored e-mail preference shows the account was resolved
        // to its address.
        logIn("Ann", "secret1");
        // The login screen finishes on success, which is the signal to read the preferences.
        Steps.await(activity::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("ann@example.com", prefs.getString("email", ""));
        assertEquals("Ann", prefs.getString("nickname", ""));
        assertNotNull(BitmapCache.getInstance().get(AppUtils.toCacheKey("ann@example.com")));
        assertEquals("Beginner", prefs.getString("l1", ""));

        // Built after login, the root menu goes straight to the main menu action on the stored
        // account.
        RootMenuActivity menu = Robolectric.buildActivity(RootMenuActivity.class).setup().get();
        assertEquals("com.dradebex.activity.MainMenuActivity", shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void wrongPasswordAndBlockedAccountShowTheirMessages() {
        logIn("ann@example.com", "wrong12");
        // null accepts any showing non-progress dialog; the second wait passes this dialog so the
        // same one is not taken again.
        AlertDialog wrong = Steps.awaitDialog(null);
        assertEquals(activity.getString(R.string.server_invalid_credentials), Steps.message(wrong));

        // Blocking the server record is enough: the right password now yields the blocked message,
        // the screen stays open and no e-mail is stored.
        ann.blocked = true;
        logIn("ann@example.com", "secret1");
        assertEquals(activity.getString(R.string.server_user_blocked), Steps.message(Steps.awaitDialog(wrong)));
        assertFalse(activity.isFinishing());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("email", ""));
    }

    @Test
    public void turningTheScreenWhileLoggingInDoesNotCrash() {
        // Holds the login reply until after recreate, so it arrives for an activity that has been
        // replaced.
        CountDownLatch turned = Steps.holdReplies(server, "LoginWithNicknameCheckBlock");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        logIn("Ann", "secret1");
        controller.recreate();
        turned.countDown();

        // Forty idles give the released reply about 40 × 25 ms = 1 s of sleep plus looper runs;
        // the new instance must then still be open.
        for (int i = 0; i < 40; i++) Steps.idle();
        assertFalse(controller.get().isFinishing());
    }

    private void logIn(String name, String password) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }
}

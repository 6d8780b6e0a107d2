package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.server.PayloadCodec;
import com.dradebex.standin.AccountSettingsEndpoints;
import com.dradebex.standin.GamesEndpoints;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The account settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {

    private StandInServer server;
    private StandInState.User ann;
    private SharedPreferences prefs;
    private AccountSettingsActivity screen;
    /**
     * Tests click rows by these child indices, so a change to the layout's row order breaks them.
     */
    private LinearLayout rows; // picture, spacer, nickname, password, e-mail

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The expected texts below are built from this 30: the agreement string formatted with 30
        // and the refusal text "once every 30 day".
        prefs.edit().putInt("nick_change_days", 30).commit();
        // setup runs create, start and resume; the screen is built directly, so it is not in
        // Steps' list of opened screens.
        screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        rows = screen.findViewById(R.id.accountSettings);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void nicknameChangesOnceThenTheDaysRuleRefuses() {
        // With no earlier change, the nickname row starts the change-nickname activity;
        // Robolectric only records the intent, so changeNick builds that activity itself.
        rows.getChildAt(2).performClick();
        assertEquals("com.dradebex.activity.CHANGE_NICKNAME", shadowOf(screen).getNextStartedActivity().getAction());

        ChangeNickActivity nick = changeNick("Annie");
        Steps.awaitDialogWith(nick.getString(R.string.your_nickname_was_changed));
        assertEquals("Annie", ann.nickname);
        assertEquals("Annie", prefs.getString("nickname", ""));

        // After a successful change the same row shows the refusal quoting the 30-day rule
        // instead, and no activity is started.
        rows.getChildAt(2).performClick();
        Steps.awaitDialogWith("once every 30 day");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aNicknameChangedWhileTheScreenTurnsIsStored() {
        // The UpdateNick handler waits on this latch for up to 10 seconds, so the request is still
        // pending when the activity is recreated; counting down afterwards delivers the reply only
        // after the turn.
        CountDownLatch turned = Steps.holdReplies(server, "UpdateNick");
        ActivityController<ChangeNickActivity> controller = Robolectric.buildActivity(ChangeNickActivity.class).setup();
        ChangeNickActivity nick = controller.get();
        ((EditText) nick.findViewById(R.id.new_nickname)).setText("Annie");
        nick.findViewById(R.id.save).performClick();
        Steps.clickPositive(Steps.awaitDialogWith(nick.getString(R.string.nickname_eula_information, 30))); // I agree
        controller.recreate();
        turned.countDown();

        // Success is judged by the stored preference and the server record, which do not depend on
        // which activity instance is current.
        Steps.await(() -> "Annie".equals(prefs.getString("nickname", "")));
        assertEquals("Annie", ann.nickname);
    }

    @Test
    public void aTakenNicknameOrEmailIsRefused() {
        // The nickname entered below differs from this user's only in case and is still refused as
        // taken.
        server.state().addUser("bob@example.com", "Bob", "secret2");
        ChangeNickActivity nick = changeNick("bob");
        Steps.awaitDialogWith(nick.getString(R.string.nickname_occupied_info));
        assertEquals("Ann", ann.nickname);
        // last_nick_change_days keeps its default 0, so a refused change does not start the
        // waiting period.
        assertEquals(0L, prefs.getLong("last_nick_change_days", 0));

        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((EditText) email.findViewById(R.id.new_email)).setText("bob@example.com");
        email.findViewById(R.id.save).performClick();
        Steps.awaitDialogWith(email.getString(R.string.this_email_address_already_reg));
        // A refused e-mail leaves no secondary_email preference at all, not even an empty one.
        assertNull(prefs.getString("secondary_email", null));
    }

    @Test
    public void passwordAndSecondEmailChange() {
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) password.findViewById(R.id.old_password)).setText("secret1");
        ((EditText) password.findViewById(R.id.new_password)).setText("secret9");
        ((EditText) password.findViewById(R.id.new_password_again)).setText("secret9");
        password.findViewById(R.id.save).performClick();
        Steps.await(() -> "secret9".equals(prefs.getString("password", "")));
        // The server stores only an MD5 hex of the password, so the expected value is hashed with
        // the same codec; the plain text lands in the "password" preference.
        assertEquals(PayloadCodec.md5Hex("secret9"), ann.passwordMd5);

        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((EditText) email.findViewById(R.id.new_email)).setText("ann.other@example.com");
        email.findViewById(R.id.save).performClick();
        // Waits for the preference to appear, then checks the exact address both locally and in
        // the user's extra map under the secondary-email key.
        Steps.await(() -> prefs.getString("secondary_email", null) != null);
        assertEquals("ann.other@example.com", prefs.getString("secondary_email", null));
        assertEquals("ann.other@example.com", ann.extra.get(AccountSettingsEndpoints.SECONDARY_EMAIL));
    }

    @Test
    public void pictureIsCroppedCachedUploadedThenRemoved() {
        // The pictures table maps user id to image bytes; the await below polls this map for the
        // user's id.
        Map<Integer, byte[]> pictures = server.state().table(SignInEndpoints.PICTURES, HashMap::new);
        String key = AppUtils.toCacheKey("ann@example.com");
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Request code 5 with a "data" bitmap hands the screen a cropped-image result directly;
        // the 200 by 200 bitmap later sits in the cache 100 pixels wide, so the screen scales it
        // before caching and uploading.
        screen.onActivityResult(5, Activity.RESULT_OK, cropped);
        Steps.await(() -> pictures.containsKey(ann.id));
        assertEquals(100, BitmapCache.getInstance().get(key).getWidth());

        // Removal: accept the image agreement, pick the last entry of the source list, confirm,
        // then both the server entry and the cache entry must be gone.
        rows.getChildAt(0).performClick();
        Steps.clickPositive(Steps.awaitDialogWith(screen.getString(R.string.image_agreement)));
        AlertDialog sources = Steps.awaitChoiceDialog();
        shadowOf(sources).clickOnItem(shadowOf(sources).getItems().length - 1); // "Remove Account Picture"
        Steps.clickPositive(sources);
        Steps.clickPositive(Steps.awaitDialogWith("remove your account picture?"));
        Steps.awaitDialogWith("has been removed");
        assertFalse(pictures.containsKey(ann.id));
        assertNull(BitmapCache.getInstance().get(key));
    }

    @Test
    public void removalIsRefusedWhileAGameIsActive() {
        StandInState.User bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        // One game between the two users marked ACTIVE is enough for the removal check to refuse.
        GamesEndpoints.newGame(server.state(), GamesEndpoints.CLASSIC, ann.id, bob.id).status = GamesEndpoints.ACTIVE;

        screen.findViewById(R.id.remove_account).performClick();
        Steps.clickPositive(Steps.awaitDialogWith("remove your account?"));
        // The refusal starts no activity, and the user is still on the server.
        assertTrue(Steps.message(Steps.awaitDialogWith("cannot be removed")).contains("Yatzy World"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNotNull(server.state().userByEmail("ann@example.com"));
    }

    @Test
    public void withoutActiveGamesTheAccountIsRemovedAndTheAppRelaunches() {
        screen.findViewById(R.id.remove_account).performClick();
        Steps.clickPositive(Steps.awaitDialogWith("remove your account?"));
        // Without active games the confirmation starts the REMOVE_ACCOUNT activity; it is built
        // separately below because the started intent is only recorded.
        assertEquals("com.dradebex.activity.REMOVE_ACCOUNT", Steps.awaitStarted(screen).getAction());

        RemoveAccountActivity remove = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
        remove.findViewById(R.id.remove_account).performClick();
        Steps.clickPositive(Steps.awaitDialogWith("Are you really sure"));
        AlertDialog removed = Steps.awaitDialogWith("The stored data has been removed");
        // The server forgets the user and the email preference is emptied before the dialog is
        // answered.
        assertNull(server.state().userByEmail("ann@example.com"));
        assertEquals("", prefs.getString("email", ""));
        // The button is pressed directly; awaitStarted then idles until the relaunch of the main
        // activity is recorded.
        removed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent relaunch = Steps.awaitStarted(remove);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(remove.isFinishing());
    }

    @Test
    public void logOutClearsTheTokenAndLocalDataThenRelaunches() {
        // A known token lets the test see the log-out request reset it to "0".
        ann.deviceToken = "token-1";
        screen.findViewById(R.id.logout).performClick();
        Steps.clickPositive(Steps.awaitDialogWith(screen.getString(R.string.are_you_sure_you_want_to_log_out)));
        Intent relaunch = Steps.awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        Steps.await(() -> "0".equals(ann.deviceToken));
        assertTrue(prefs.getBoolean("logout", false));
        // The default "x" makes the check fail if the key were removed: log-out must leave "email"
        // present and empty.
        assertEquals("", prefs.getString("email", "x"));
    }

    /**
     * Builds the change-nickname screen, saves the given nickname and accepts the agreement dialog
     * formatted with 30; callers then wait for the outcome dialog.
     */
    private ChangeNickActivity changeNick(String nickname) {
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.new_nickname)).setText(nickname);
        nick.findViewById(R.id.save).performClick();
        Steps.clickPositive(Steps.awaitDialogWith(nick.getString(R.string.nickname_eula_information, 30))); // I agree
        return nick;
    }
}

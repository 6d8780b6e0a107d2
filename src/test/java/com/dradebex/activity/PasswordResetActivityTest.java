package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.server.PayloadCodec;
import com.dradebex.standin.SignInEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    private StandInServer server;
    private StandInState.User ann;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void mailedCodeConfirmsAndTheAccountGetsANewPassword() {
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.email_address)).setText("ann@example.com");
        reset.findViewById(R.id.continues).performClick();

        // Continue starts the confirm activity by class; its intent is passed on to buildActivity
        // so the confirm screen gets what the reset screen put in it.
        Intent next = Steps.awaitStarted(reset);
        assertEquals(ConfirmPasswordResetActivity.class.getName(), next.getComponent().getClassName());
        // The code is read from the server's table instead of from a mail.
        String code = codes(SignInEndpoints.RESET_CODES).get("ann@example.com");

        ConfirmPasswordResetActivity confirm = Robolectric.buildActivity(ConfirmPasswordResetActivity.class, next).setup().get();
        ((EditText) confirm.findViewById(R.id.confirmation_code)).setText(code);
        confirm.findViewById(R.id.confirm).performClick();

        AlertDialog dialog = Steps.awaitDialog(null);
        assertEquals(confirm.getString(R.string.password_changed_info), Steps.message(dialog));
        // The new password comes from the server, so the expected hash is made from its table with
        // the same MD5 codec.
        assertEquals(PayloadCodec.md5Hex(codes(SignInEndpoints.NEW_PASSWORDS).get("ann@example.com")), ann.passwordMd5);
    }

    @Test
    public void wrongCodeIsRefused() {
        // Builds the confirm screen directly, with only the USER_EMAIL extra and no code requested
        // in this test.
        Intent intent = new Intent().putExtra("USER_EMAIL", "ann@example.com");
        ConfirmPasswordResetActivity confirm = Robolectric.buildActivity(ConfirmPasswordResetActivity.class, intent).setup().get();
        ((EditText) confirm.findViewById(R.id.confirmation_code)).setText("12345");
        confirm.findViewById(R.id.confirm).performClick();

        AlertDialog dialog = Steps.awaitDialog(null);
        assertEquals(confirm.getString(R.string.could_not_locate_your_password_reset), Steps.message(dialog));
        // The hash still matches the original password.
        assertEquals(PayloadCodec.md5Hex("secret1"), ann.passwordMd5);
    }

    @Test
    public void turningTheScreenWhileTheCodeIsRequestedDoesNotCrash() {
        // Holds the RequestPasswordReset2 reply until the activity is recreated.
        CountDownLatch turned = Steps.holdReplies(server, "RequestPasswordReset2");
        ActivityController<PasswordResetActivity> controller = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        PasswordResetActivity reset = controller.get();
        ((EditText) reset.findViewById(R.id.email_address)).setText("ann@example.com");
        reset.findViewById(R.id.continues).performClick();
        controller.recreate();
        turned.countDown();

        // The stored code proves the request reached the server; the idles then let the late reply
        // arrive and the new instance must stay open.
        Steps.await(() -> codes(SignInEndpoints.RESET_CODES).containsKey("ann@example.com"));
        for (int i = 0; i < 40; i++) Steps.idle();
        assertFalse(controller.get().isFinishing());
    }

    /**
     * Suppresses the unchecked warning on the generic result of table.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> codes(String table) {
        return server.state().table(table, HashMap::new);
    }
}

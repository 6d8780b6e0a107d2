/*
 * Checks how ServerRequests turns replies into what the user sees. The server's handler for the
 * required-version request is replaced so it returns each sentinel reply, "-1", "0" and
 * "DB_CON_ERROR", and each must raise a dialog with its own message without ever reaching the
 * callback's onReply. A login attempt with the server stopped must show the bad-connection
 * message.
 */
package com.dradebex.server;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private StandInServer server;
    private Activity activity;
    /**
     * A one-element array, because the anonymous callback can only capture final variables but
     * still has to hand the reply back to the test.
     */
    private final String[] reply = new String[1];
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onReply(String response) {
            reply[0] = response;
        }

        @Override
        public void onFailure(ServerError error) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInState.User ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        server.logIn(activity, ann, "secret1");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void sentinelRepliesBecomeDialogs() {
        assertDialog("-1", R.string.server_failure_result);
        assertDialog("0", R.string.server_zero_result);
        assertDialog("DB_CON_ERROR", R.string.server_db_connection_error);
    }

    @Test
    public void deadServerShowsBadConnection() {
        // Stopped inside the test, so the login below finds no server; the next setup starts a new
        // one.
        StandInServer.stop();
        ServerRequests.loginWithEmail(activity, "ann@example.com", "secret1", callback);
        assertEquals(activity.getString(R.string.server_bad_connection), Steps.message(Steps.awaitDialog(null)));
    }

    private void assertDialog(final String serverReply, int messageId) {
        // Each call replaces the handler, so one test can try every sentinel in turn.
        server.register("AndroidRequiredAppVersion", request -> serverReply);
        // The dialog showing before the request is passed on, so the wait looks for a dialog newer
        // than the previous sentinel's.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ServerRequests.checkRequiredAppVersion(activity, false, callback);
        assertEquals(activity.getString(messageId), Steps.message(Steps.awaitDialog(before)));
        // Never reset between calls, so this also proves that no earlier sentinel reached onReply
        // either.
        assertEquals(null, reply[0]);
    }
}

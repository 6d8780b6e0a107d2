package com.dradebex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.dradebex.R;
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
    private final String[] reply = new String[1];
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onError(String response) {
            reply[0] = response;
        }

        @Override
        public void onSuccess(ServerError error) {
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
    public void loginReplyReachesOnError() {
        ServerRequests.loginWithEmail(activity, "ann@example.com", "secret1", callback);
        for (int i = 0; i < 200 && reply[0] == null; i++) idle();
        assertEquals("ann@example.com|Ann", reply[0]);
    }

    @Test
    public void sentinelRepliesBecomeDialogs() {
        assertDialog("-1", R.string.server_failure_result);
        assertDialog("0", R.string.server_zero_result);
        assertDialog("DB_CON_ERROR", R.string.server_db_connection_error);
    }

    @Test
    public void deadServerShowsBadConnection() {
        StandInServer.stop();
        ServerRequests.loginWithEmail(activity, "ann@example.com", "secret1", callback);
        assertEquals(activity.getString(R.string.server_bad_connection), awaitDialogMessage(null));
    }

    private void assertDialog(final String serverReply, int messageId) {
        server.register("AndroidRequiredAppVersion", request -> serverReply);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ServerRequests.checkRequiredAppVersion(activity, false, callback);
        assertEquals(activity.getString(messageId), awaitDialogMessage(before));
        assertEquals(null, reply[0]);
    }

    private String awaitDialogMessage(AlertDialog before) {
        for (int i = 0; i < 400; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return shadowOf(dialog).getMessage().toString();
            }
        }
        assertNotNull("no dialog", null);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

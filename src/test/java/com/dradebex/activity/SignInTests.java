package com.dradebex.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/** Waits of the sign-in tests: replies arrive from AsyncTasks, so the main looper is idled until they show. */
final class SignInTests {

    private SignInTests() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next activity the given one starts. */
    static Intent awaitStarted(Activity activity) {
        for (int i = 0; i < 400; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
        }
        assertNotNull("no activity started", null);
        return null;
    }

    /** The first showing dialog other than a progress dialog and other than before. */
    static AlertDialog awaitDialog(AlertDialog before) {
        for (int i = 0; i < 400; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        assertNotNull("no dialog", null);
        return null;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}

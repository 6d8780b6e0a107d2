package com.dradebex.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

/**
 * Waits of the settings/account tests. A dialog is found by what it says among all dialogs shown,
 * so a dialog another screen's timer shows meanwhile does not stand in for it.
 */
final class AccountTests {

    private AccountTests() {
    }

    /** The showing dialog whose message contains text. */
    static AlertDialog awaitDialogWith(String text) {
        return awaitDialog(d -> String.valueOf(shadowOf(d).getMessage()).contains(text));
    }

    /** The showing dialog that offers a list of items. */
    static AlertDialog awaitChoiceDialog() {
        return awaitDialog(d -> shadowOf(d).getItems() != null);
    }

    private static AlertDialog awaitDialog(Predicate<AlertDialog> wanted) {
        for (int i = 0; i < 400; i++) {
            SignInTests.idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int j = shown.size() - 1; j >= 0; j--) {
                Dialog d = shown.get(j);
                if (d instanceof AlertDialog && d.isShowing() && wanted.test((AlertDialog) d)) return (AlertDialog) d;
            }
        }
        assertNotNull("no such dialog", null);
        return null;
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

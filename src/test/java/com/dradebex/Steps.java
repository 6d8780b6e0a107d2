package com.dradebex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dradebex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Shared steps of the tests. Replies arrive from AsyncTasks on background threads, so the main
 * looper is idled in a bounded wait (10 s at most) until the result shows.
 */
public final class Steps {

    private static final int TRIES = 400;

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private Steps() {
    }

    /** Starts an activity (created, started, resumed) and keeps it for closeScreens. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Pauses and stops every screen that start opened and a test did not close itself, so that no
     * poll or refresh timer of a screen runs on into the next test (call it in an @After).
     */
    public static void closeScreens() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(opened);
        opened.clear();
        for (ActivityController<? extends Activity> controller : screens) {
            if (!controller.get().isDestroyed()) controller.pause().stop();
        }
    }

    /** Pauses, stops and destroys a screen that start opened. */
    public static void destroy(Activity screen) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == screen) controller.pause().stop().destroy();
        }
    }

    /** Runs what the main looper holds, then gives the background threads a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Holds the server's replies to the endpoint until the returned latch is counted down. */
    public static CountDownLatch holdReplies(StandInServer server, String endpoint) {
        CountDownLatch released = new CountDownLatch(1);
        StandInServer.Handler handler = server.handler(endpoint);
        server.register(endpoint, request -> {
            released.await(10, TimeUnit.SECONDS);
            return handler.handle(request);
        });
        return released;
    }

    /** Idles until the condition holds, and fails if it never does. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < TRIES && !condition.getAsBoolean(); i++) idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets the dice animations and delayed posts finish (the main looper's clock moves 3 s). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next activity the given one starts. */
    public static Intent awaitStarted(Activity activity) {
        for (int i = 0; i < TRIES; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
        }
        fail("no activity started");
        return null;
    }

    /** The latest showing dialog other than a progress dialog and other than before. */
    public static AlertDialog awaitDialog(AlertDialog before) {
        for (int i = 0; i < TRIES; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        fail("no dialog");
        return null;
    }

    /**
     * The showing dialog whose message contains text, found among all dialogs shown, so that a
     * dialog another screen shows meanwhile does not stand in for it.
     */
    public static AlertDialog awaitDialogWith(String text) {
        return awaitDialog(d -> message(d).contains(text));
    }

    /** The showing dialog that offers a list of items. */
    public static AlertDialog awaitChoiceDialog() {
        return awaitDialog(d -> shadowOf(d).getItems() != null);
    }

    private static AlertDialog awaitDialog(Predicate<AlertDialog> wanted) {
        for (int i = 0; i < TRIES; i++) {
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int j = shown.size() - 1; j >= 0; j--) {
                Dialog d = shown.get(j);
                if (d instanceof AlertDialog && d.isShowing() && wanted.test((AlertDialog) d)) return (AlertDialog) d;
            }
        }
        fail("no such dialog");
        return null;
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The latest dialog's message, or null. */
    public static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : message(dialog);
    }

    /** Presses the positive button and runs what it posts. */
    public static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the latest dialog's list (its own, or the R.id.list it holds) and presses OK. */
    public static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(index), index, index);
        clickPositive(dialog);
    }

    /** Opens a board's menu and picks one of its entries. */
    public static void menu(Activity board, int index) {
        board.findViewById(R.id.menu).performClick();
        choose(index);
    }

    /**
     * Starts a board for a game, as the games list does (action com.dradebex.activity.&lt;action&gt;,
     * extra gameID), and waits until its game is loaded (loaded gives non-null).
     */
    public static <T extends Activity> T openBoard(Class<T> type, String action, int gameId, Function<T, Object> loaded) {
        Intent intent = new Intent("com.dradebex.activity." + action).putExtra("gameID", gameId);
        T board = start(type, intent).get();
        await(() -> loaded.apply(board) != null || board.isFinishing());
        settle();
        assertFalse(board.isFinishing());
        return board;
    }

    /** Consumes what a test bought with BillingClient.testPurchase and left owned (the hook's list outlives a test). */
    public static void consumeTestPurchases() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((result, list) -> { }).build();
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (result, list) -> owned.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        for (Purchase purchase : owned) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> { });
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

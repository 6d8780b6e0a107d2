/*
 * Runs server operations for invitations, finished games, resignations, draws, rankings, game
 * loading, user statistics and device pairing as static methods, and each method starts one
 * AsyncTask built around a ProgressDialog that the method creates. onPreExecute sets the dialog's
 * message and shows it on the UI thread. doInBackground copies the android_server_ip preference
 * into the ServerApi singleton and calls one ServerApi method up to MAX_ATTEMPTS times, sleeping
 * with jittered, doubling delays after each thrown ServerError. It returns the reply, the last
 * error's message or null. onPostExecute dismisses the dialog, turns null and a fixed set of code
 * strings into AppUtils dialogs, and hands other strings to the caller's ResponseCallback, so a
 * caller gets at most one callback per request and none while the activity is finishing.
 */
package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.utils.AppUtils;

import java.util.Random;

/**
 * Server requests that run in the background with retries while a progress dialog is shown.
 */
public class ServerRequests2 {

    /**
     * Counts calls, not retries. The loop makes at most three ServerApi calls and sleeps at most
     * twice, because the third failure returns from inside the catch before it reaches the sleep.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Base of the first backoff sleep. Each request adds nextInt(1000), a value from 0 to 999, so
     * the first sleep lies between 1000 and 1999 ms and the second between 2000 and 3998 ms.
     */
    private static final int RETRY_DELAY_MS = 1000;
    /**
     * Shared generator for backoff jitter. Only getUserStatistics draws from it; the other
     * requests build a new Random inside each doInBackground call.
     */
    private static final Random random = new Random();

    /**
     * The private constructor stops instances from being made, so each request is reached through
     * a static method that creates and starts its own task.
     */
    private ServerRequests2() {}

    /**
     * Rejects a Maxi invitation
     */
    public static void rejectMaxiInvitation(final Activity activity, final String userId,
                                            final String userName, final String inviterId,
                                            final ResponseCallback responseCallback) {
        // Sends the Maxi rejection off the UI thread, retrying on ServerError, and maps the known
        // server codes to error dialogs. It must be called on the UI thread, because
        // AsyncTask.execute requires it and the ProgressDialog is tied to the activity's window.
        // Any result string not matched in onPostExecute goes to responseCallback.onReply, and
        // onFailure is never called by this request.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The anonymous task captures activity, the three ids, the callback and the dialog as
        // final locals. Its String result carries the server's reply, the last ServerError message
        // or null into onPostExecute, which runs on the UI thread after doInBackground returns.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Checked before any network work, so a finishing activity sends nothing.
                // onPostExecute then returns early on its own finishing check, so this null never
                // turns into a connection-error dialog.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // Stays null until a call succeeds, because a caught ServerError leaves it
                // untouched. So if the loop ends through the interrupt branch, null reaches
                // onPostExecute and is shown as a connection error.
                String result = null;
                // A fresh Random is made for this request only. If nextInt returns 500,
                // initialDelay is 1500 ms, and that value is used for the first sleep before it
                // starts doubling.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                // Every failed attempt but the last is followed by a sleep that then doubles.
                // Starting at 1500 ms, three failures sleep 1500 and 3000 ms, 4.5 s in total. The
                // worst case is 1999 + 3998 = 5997 ms.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The ServerApi singleton was just pointed at the stored server IP.
                        // enable_encryption is read again on every attempt, with true as its
                        // default, so a change to that preference between attempts is used by the
                        // next call.
                        result = ServerApi.getInstance().rejectMaxiInvitation(userId, userName, inviterId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        // Leaves the loop on the first reply, whatever it contains. Error codes
                        // that the server returns as ordinary replies, such as "-1", are not
                        // retried here and are sorted out later in onPostExecute.
                        break;
                    } catch (ServerError sme) {
                        // Stack traces are printed only when AppConstants.DEBUG_LOGGING is set, so
                        // in other builds a failed attempt leaves no trace.
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // On the third failure (i == 2) no sleep follows and the error's message
                        // becomes the task result. onPostExecute compares it with the same code
                        // strings as a reply: a message equal to DB_CON_ERROR shows that dialog, a
                        // null message shows the connection error, and any other message reaches
                        // onReply as if the server had sent it.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Blocks only the background thread. The sleep has its own try so that
                            // an interrupt is handled apart from a ServerError.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // Thread.sleep clears the interrupt flag when it throws, and this
                            // restores it so later code on this thread can still see the
                            // interrupt. The break then ends the loop with result still null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Reached after a successful break or after an interrupt. The third failure has
                // already returned inside the catch.
                return result;
            }

            // Runs on the UI thread with the value doInBackground returned. The finishing check
            // comes first, so when it returns the progress dialog is left as it is and neither
            // ResponseCallback method is called.
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }
                // The try keeps an exception from dismiss from stopping the result mapping below.
                // Such an exception is printed only in debug builds and is otherwise dropped.
                try {
                    // isShowing is false when onPreExecute skipped show or show threw, so dismiss
                    // runs only on a dialog that is up.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // null is tested before any equals call, which keeps the chain from throwing on a
                // missing result. The other branches are exact, case-sensitive matches, so
                // "db_con_error" or "-1 " with a trailing space fall through to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other string, whatever it holds, reaches the callback through onReply.
                    responseCallback.onReply(result);
                }
            }

            // AsyncTask calls this on the UI thread before doInBackground starts, whatever its
            // position in the class body.
            @Override
            protected void onPreExecute() {
                // If the activity is already finishing, the dialog is never shown. The background
                // check then returns null as well, and onPostExecute returns early.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // A failure in setMessage or show is caught, so the request still goes out, only
                // without a visible dialog.
                try {
                    dialog.setMessage(activity.getString(R.string.rejecting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RejectMaxiInvitation.php");

    }

    /**
     * Rejects a Yahtzee invitation
     *
     * @param activity         Activity
     * @param userId           Current user
     * @param userName         Current user
     * @param invitingUserId   Inviting user
     * @param responseCallback Callback for returning the result
     */
    public static void rejectYahtzeeInvitation(final Activity activity, final String userId,
                                               final String userName, final String invitingUserId,
                                               final ResponseCallback responseCallback) {
        // Sends the Yahtzee rejection with the same retries and code mapping as the Maxi variant.
        // It must be called on the UI thread, and any unmatched result is passed to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as the Maxi rejection. Only the ServerApi method called and the value
        // given to execute differ in the body.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // If the activity is finishing when the background thread starts, nothing is sent
                // and null is returned without touching ServerApi.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 999, initialDelay is 1999 ms, the longest possible first sleep,
                // and a second failure then waits 3998 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                // Attempt indexes run 0, 1 and 2. Only index 2 skips the sleep and returns the
                // error message.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Called with userId, userName and invitingUserId in that order, then the
                        // enable_encryption flag. All three ids are Strings, so swapping two of
                        // them still compiles.
                        result = ServerApi.getInstance().rejectYahtzeeInvitation(userId, userName, invitingUserId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // With initialDelay 1200 ms the waits are 1200 ms after the first
                            // failure and 2400 ms after the second. delay reaches 4800 ms but is
                            // never slept, because the third failure returns first.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt during a wait sets the flag again and ends the loop
                            // with result null, which the UI reports as a connection error.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            protected void onPostExecute(String result) {
                // Returning here skips both the dismiss and the callback, so a caller must not
                // count on onReply arriving for every call.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six outcomes are handled here without a callback: null and five code strings,
                // each with its own AppUtils dialog.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Any unlisted reply is passed to onReply unchanged.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // Same guard as in doInBackground. Skipping show here leaves isShowing false, so
                // onPostExecute dismisses nothing.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Uses the rejecting_invitation text, as the other two rejection requests do.
                    dialog.setMessage(activity.getString(R.string.rejecting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RejectYahtzeeInvitation.php");

    }

    /**
     * Rejects an invitation
     */
    public static void rejectInvitation(final Activity activity, final String userId,
                                        final String userName, final String invitingUsername,
                                        final ResponseCallback responseCallback) {
        // Rejects through ServerApi.rejectInvitation and passes invitingUsername where the Maxi
        // and Yahtzee rejections pass an inviter id. Retries, dialog text and result mapping match
        // those two, and unmatched replies go to onReply. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The dialog is created before the task and captured by it, so onPreExecute and
        // onPostExecute show and dismiss the same object.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the work before the server IP is loaded or any call is
                // made.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // result is null after an interrupt, which the user sees as a connection error.
                String result = null;
                // If nextInt gives 0, initialDelay is the minimum 1000 ms, and two failures then
                // sleep 1000 and 2000 ms, 3 s in total.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // A reply of any content, including an error code, ends the loop. Only a
                        // thrown ServerError leads to another attempt.
                        result = ServerApi.getInstance().rejectInvitation(userId, userName, invitingUsername,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // Last attempt: the ServerError message is returned unchanged and goes
                        // through the same string mapping as a server reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the loop ends, so result stays
                            // null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            protected void onPostExecute(String result) {
                // A finishing activity gets no dialog and no callback, and the progress dialog is
                // not dismissed.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Any exception from isShowing or dismiss is caught, so the mapping below still
                // runs.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // The six local cases are tested in order, and the first exact match wins. Only
                // strings outside them reach the callback.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other string is forwarded through onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // When this returns early, show never runs and onPostExecute finds the dialog not
                // showing.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Shows rejecting_invitation. A failure here is printed in debug builds only and
                // does not cancel the request.
                try {
                    dialog.setMessage(activity.getString(R.string.rejecting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RejectInvitation.php");

    }

    /**
     * Removes a finished Maxi game
     *
     * @param activity         Activity
     * @param userId           User
     * @param userName         User
     * @param gameId           Game
     * @param responseCallback Callback for returning the result
     */
    public static void removeFinishedMaxiGame(final Activity activity, final String userId,
                                              final String userName, final String gameId,
                                              final ResponseCallback responseCallback) {
        // Asks the server to remove a finished Maxi game, retrying on ServerError. The dialog
        // shows the removing_game text. It must be called on the UI thread, and any unmatched
        // reply goes to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same flow as the rejection requests. The task sends userId, userName and gameId to
        // ServerApi.removeFinishedMaxiGame.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Work stops before any network call if the activity is finishing, and the null
                // result is then dropped by onPostExecute's own check.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 300, the first wait is 1300 ms and the second 2600 ms, so three
                // failures add 3.9 s of sleeping to the time the calls themselves take.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The three Strings are passed as userId, userName and gameId, followed by
                        // the enable_encryption preference read on this attempt.
                        result = ServerApi.getInstance().removeFinishedMaxiGame(userId, userName, gameId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After the third ServerError the message is returned. A message equal to
                        // one of the code strings shows that code's dialog instead of reaching
                        // onReply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The sleep is followed by doubling, so each later failure waits twice
                            // as long as the one before.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // After an interrupt the loop stops early, and the null result shows
                            // the connection-error dialog if the activity is still open.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // The callback, dialogs and dismiss all run here on the UI thread, after the
            // background work ends.
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The dismiss is guarded by a try so that a failing window operation cannot keep
                // the result from being handled.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // A null result and five codes stay local here, and no callback runs for them.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Replies not listed above are handed to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // If the activity is finishing, no dialog is created on screen and the request
                // will end with no reply.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Uses the removing_game text, shared by the three removal requests.
                    dialog.setMessage(activity.getString(R.string.removing_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RemoveFinishedMaxiGame.php");

    }

    /**
     * Removes a finished Yahtzee game
     *
     * @param activity         Activity
     * @param userId           User
     * @param userName         User
     * @param gameId           Game
     * @param responseCallback Callback for returning the result
     */
    public static void removeFinishedYahtzeeGame(final Activity activity, final String userId,
                                                 final String userName, final String gameId,
                                                 final ResponseCallback responseCallback) {
        // Removes a finished Yahtzee game through ServerApi.removeFinishedYahtzeeGame with userId,
        // userName and gameId. It uses the same retries, removing_game dialog and result mapping
        // as the Maxi removal, and unmatched replies go to onReply. It must be called on the UI
        // thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The task's String result is either the reply, the final ServerError message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Returning null here means no call is made, and onPostExecute later drops the
                // result because the activity is finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finished
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 750, initialDelay is 1750 ms, and a second failure waits 3500
                // ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // enable_encryption is read from the application's default preferences on
                        // each attempt and defaults to true when it was never stored.
                        result = ServerApi.getInstance().removeFinishedYahtzeeGame(userId, userName, gameId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third ServerError ends the task with its message, with no further
                        // wait.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Blocks this task's background thread for delay ms before the next
                            // attempt.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops retrying, leaving result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread. Nothing below runs if the activity is finishing, not even the
            // dismiss.
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // A dialog that was never shown, because onPreExecute returned early or show
                // failed, is left alone.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Testing null first lets the equals calls below run safely.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Any other reply reaches onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // Skipping show here leaves the dialog hidden for the whole request.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows removing_game. If show throws, the request still runs without a
                    // dialog.
                    dialog.setMessage(activity.getString(R.string.removing_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RemoveFinishedYahtzeeGame.php");

    }

    /**
     * Removes a finished game
     *
     * @param activity         Activity
     * @param userId           User
     * @param userName         User
     * @param gameId           Game
     * @param responseCallback Callback for returning the result
     */
    public static void removeFinishedGame(final Activity activity, final String userId,
                                          final String userName, final String gameId,
                                          final ResponseCallback responseCallback) {
        // Removes a finished game of the unprefixed type, with retries and the shared code
        // mapping. It must be called on the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The anonymous task sends userId, userName and gameId to ServerApi.removeFinishedGame.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity, and the null result is dropped later.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finished
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 100, the waits are 1100 ms and 2200 ms before the second and
                // third attempts.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // A reply of any content ends the loop, and only a thrown ServerError
                        // triggers another attempt.
                        result = ServerApi.getInstance().removeFinishedGame(userId, userName, gameId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the ServerError message, which onPostExecute
                        // maps like a server reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The sleep is skipped on the last attempt because the branch above
                            // has already returned.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored, and the null result leads to the
                            // connection-error dialog.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread. A finishing activity gets neither dismiss nor callback.
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Exceptions from isShowing or dismiss are caught so the mapping below always
                // runs.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // The first exact match wins, and any string outside these six cases reaches
                // onReply unchanged.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Everything not matched above goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden, so nothing is dismissed later.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Sets the removing_game message before showing, inside the same try as show.
                    dialog.setMessage(activity.getString(R.string.removing_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("RemoveFinishedGame.php");

    }

    /**
     * Resigns a Maxi game
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void resignMaxiGame(final Activity activity, final String username, final String name,
                                      final int date, final int roundType, final String winnerName,
                                      final int winner, final String loserName, final int loser,
                                      final int currentPlayer, final int gameState,
                                      final ResponseCallback responseCallback) {

        // Submits a Maxi resignation with retries. Besides the shared codes, "2" is reported as a
        // game that could not be found. It must be called on the UI thread, and any other reply
        // goes to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The progress type is Integer here instead of String. That only changes the
        // onProgressUpdate signature; the rest of the task runs like the requests above.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before ServerApi is configured or called.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 400, the waits are 1400 ms and then 2800 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Ten game values are passed in declaration order, then the encryption
                        // flag. Swapping winner and loser, or any other two ints, still compiles,
                        // so the order must match ServerApi.resignMaxiGame.
                        result = ServerApi.getInstance().resignMaxiGame(username, name, date, roundType, winnerName, winner, loserName, loser,
                                currentPlayer, gameState,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After the third ServerError the message is returned. If it equals "2",
                        // the game-not-found dialog appears, as for a reply of "2".
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Only the background thread sleeps, and the progress dialog stays up
                            // throughout.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // The dialog is dismissed before the finishing check, so it closes even when the
            // activity is finishing. This dismiss has no try around it, so an exception from it is
            // not caught here.
            protected void onPostExecute(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Only after dismissing does a finishing activity end the handling, with no
                // dialogs and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // "-1" is tested before SERVER_BAD_CONNECTION here. This changes nothing, because
                // each branch matches a different exact string.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("2")) {
                    // Only the resign requests handle "2" here. It shows a message dialog with the
                    // game_not_found title and the your_game_could_not_be_located text, and no
                    // callback runs.
                    AppUtils.showMessageDialog(activity,
                            activity.getString(R.string.game_not_found),
                            activity.getString(R.string.your_game_could_not_be_located));
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Any reply other than the codes above is given to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // When this returns, the dialog stays hidden and the isShowing check in
                // onPostExecute skips the dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows resigning_game, the text shared by all three resign requests.
                    dialog.setMessage(activity.getString(R.string.resigning_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("ResignMaxiGame.php");

    }

    /**
     * Resigns a Yahtzee game
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void resignYahtzeeGame(final Activity activity, final String username, final String name,
                                         final int date, final int roundType, final String winnerName,
                                         final int winner, final String loserName, final int loser,
                                         final int currentPlayer, final int gameState,
                                         final ResponseCallback responseCallback) {

        // Submits a Yahtzee resignation. "2" shows the game-not-found dialog, and any other
        // unmatched reply goes to onReply. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same shape as the Maxi resignation, with an Integer progress type and the same result
        // mapping.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No ServerApi call is made when the activity is finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 650, the first wait is 1650 ms and the second 3300 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Ten game values go in the same order as for resignMaxiGame. Same-typed
                        // neighbours such as winner and loser are easy to swap unnoticed.
                        result = ServerApi.getInstance().resignYahtzeeGame(username, name, date, roundType, winnerName, winner, loserName, loser,
                                currentPlayer, gameState,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The final failure returns its message, which goes through the resign
                        // mapping, "2" included.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // A wait happens only after the first and second failures.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupted wait ends retrying, and the null result becomes a
                            // connection-error dialog.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            protected void onPostExecute(String result) {
                // Dismissed before the finishing check and outside any try, as in the Maxi
                // resignation.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The activity is checked only after the dismiss, so a finishing activity still
                // has its progress dialog closed.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Null and six code strings, "2" among them, are handled here without calling the
                // callback.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("2")) {
                    // The game-not-found dialog is built from two string resources looked up
                    // through the activity.
                    AppUtils.showMessageDialog(activity,
                            activity.getString(R.string.game_not_found),
                            activity.getString(R.string.your_game_could_not_be_located));
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return means the dialog is never shown for this request.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows resigning_game. Any exception is caught and printed only in debug
                    // builds.
                    dialog.setMessage(activity.getString(R.string.resigning_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("ResignYahtzeeGame.php");

    }

    /**
     * Resigns a game
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void resignGame(final Activity activity, final String username, final String name,
                                  final int date, final int roundType, final String winnerName,
                                  final int winner, final String loserName, final int loser,
                                  final int currentPlayer, final int gameState,
                                  final ResponseCallback responseCallback) {

        // Resigns a game through ServerApi.resignGame with the same ten game values as the Maxi
        // and Yahtzee variants. The dialog is dismissed before the finishing check, "2" shows the
        // game-not-found dialog, and other unmatched replies go to onReply. It must be called on
        // the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Integer progress type, as in the other two resign requests.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Returns null before any configuration or call if the activity is finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null results from an interrupted wait.
                String result = null;
                // If nextInt gives 800, the waits are 1800 ms and 3600 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // username, name, date, roundType, winnerName, winner, loserName, loser,
                        // currentPlayer and gameState are passed in that order, followed by the
                        // encryption flag.
                        result = ServerApi.getInstance().resignGame(username, name, date, roundType, winnerName, winner, loserName, loser,
                                currentPlayer, gameState,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the error message, which then meets the same
                        // branches as a reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Each failure but the last sleeps for delay, and the value then
                            // doubles.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // Retrying stops and result stays null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            protected void onPostExecute(String result) {
                // Closed first, even for a finishing activity. No try guards this dismiss.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Handling ends here when the activity is finishing, after the dialog is already
                // gone.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Seven local cases: null, "-1", SERVER_BAD_CONNECTION, "0", "2", DB_CON_ERROR and
                // DB_SELECT_DB_ERROR.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("2")) {
                    // "2" shows the game-not-found message dialog instead of passing the reply on.
                    AppUtils.showMessageDialog(activity,
                            activity.getString(R.string.game_not_found),
                            activity.getString(R.string.your_game_could_not_be_located));
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Unmatched replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity gets no progress dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows resigning_game before the background work begins.
                    dialog.setMessage(activity.getString(R.string.resigning_game));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("ResignGame.php");

    }

    /**
     * Sends a Maxi invitation through the limited invitation script
     */
    public static void sendMaxiInvitationWithLimit(final Activity activity, final String invitingUserId,
                                                   final String invitingUserUsername,
                                                   final String invitedUser,
                                                   final ResponseCallback responseCallback) {
        // Sends a Maxi invitation through the limited script, with retries and the shared code
        // mapping. It must be called on the UI thread, and any unmatched reply, "3" included, goes
        // to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as the invitation requests. It sends the inviter's id and username and
        // invitedUser to ServerApi.sendMaxiInvitationWithLimit.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Nothing is sent when the activity is already finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 200, the waits are 1200 ms and 2400 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // invitingUserId, invitingUserUsername and invitedUser are passed in that
                        // order, then the encryption flag.
                        result = ServerApi.getInstance().sendMaxiInvitationWithLimit(invitingUserId, invitingUserUsername, invitedUser,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The last failure returns the error message for mapping in onPostExecute.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The background thread pauses for delay ms, which then doubles for a
                            // later failure.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored, and the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity ends handling before the dismiss, so no dialog or callback
                // follows.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // dismiss is called without an isShowing check, even when onPreExecute skipped
                    // show. The surrounding try catches any exception it throws.
                    dialog.dismiss();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are handled here. "3" is not among them, so it goes to
                // onReply with other replies.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other reply goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity leaves the dialog unshown.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows sending_invitation, the text shared by the three invitation-sending
                    // requests.
                    dialog.setMessage(activity.getString(R.string.sending_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("SendMaxiInvitationWithLimit.php");
    }

    /**
     * Sends a Yahtzee invitation through the limited invitation script
     */
    public static void sendYahtzeeInvitationWithLimit(final Activity activity, final String invitingUserId,
                                                      final String invitingUserUsername,
                                                      final String invitedUser,
                                                      final ResponseCallback responseCallback) {
        // Sends a Yahtzee invitation through ServerApi.sendYahtzeeInvitationWithLimit with the
        // same retries and mapping as the Maxi variant, and in addition handles "3" with
        // AppUtils.showLimitReached. Other unmatched replies go to onReply, and it must be called
        // on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The String result is the reply, the final error message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 900, the waits are 1900 ms and 3800 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The inviter's id and username come before invitedUser, then the
                        // encryption flag.
                        result = ServerApi.getInstance().sendYahtzeeInvitationWithLimit(invitingUserId, invitingUserUsername, invitedUser,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third ServerError returns its message. A message of "3" would show
                        // the limit dialog, just as a reply of "3" does.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The sleep runs only after the first and second failures.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt is recorded again on the thread, and the loop ends
                            // with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread with the background result.
            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss, no dialog and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // dismiss runs without an isShowing check, and the try catches anything it
                    // throws.
                    dialog.dismiss();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Seven local cases here: null, five shared codes and "3".
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("3")) {
                    // Only this request handles "3". The other two invitation requests pass it to
                    // onReply.
                    AppUtils.showLimitReached(activity);
                } else {
                    // Replies other than the codes above are passed to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return here keeps the dialog hidden for the request.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows sending_invitation inside a try, so a failed show does not stop the
                    // request.
                    dialog.setMessage(activity.getString(R.string.sending_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("SendYahtzeeInvitationWithLimit.php");
    }

    /**
     * Sends an invitation through the limited invitation script
     */
    public static void sendInvitationWithLimit(final Activity activity, final String invitingUserId,
                                               final String invitingUserUsername,
                                               final String invitedUser,
                                               final ResponseCallback responseCallback) {
        // Sends an invitation for the unprefixed game type through the limited script. "3" is not
        // special here and reaches onReply like any other unmatched reply. It must be called on
        // the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The task sends invitingUserId, invitingUserUsername and invitedUser to
        // ServerApi.sendInvitationWithLimit.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the work before the server IP is loaded.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // Stays null after an interrupt.
                String result = null;
                // If nextInt gives 50, the waits are 1050 ms and 2100 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The three Strings are passed in declaration order, then the
                        // enable_encryption flag, default true.
                        result = ServerApi.getInstance().sendInvitationWithLimit(invitingUserId, invitingUserUsername, invitedUser,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After three failures the error message becomes the result and is mapped
                        // like a reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles only after a completed sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored, and the null result shows the
                            // connection error.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, handling stops before the dismiss and the
                // callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Unlike the two limited sends above, this one checks isShowing before dismissing.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are local. Any other reply, "3" included, is passed on.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity gets no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows sending_invitation.
                    dialog.setMessage(activity.getString(R.string.sending_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("SendInvitationWithLimit.php");
    }

    /**
     * Accepts a Maxi game invitation
     *
     * @param activity         Activity
     * @param userId           Current user
     * @param userName         Current user
     * @param invitingUserId   Inviting user
     * @param responseCallback Callback for returning the result
     */
    public static void acceptMaxiInvitation(final Activity activity, final String userId,
                                            final String userName, final String invitingUserId,
                                            final ResponseCallback responseCallback) {
        // Accepts a Maxi invitation with retries and the shared code mapping. It must be called on
        // the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Sends userId, userName and invitingUserId to ServerApi.acceptMaxiInvitation in the same
        // task shape as the rejections.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made when the activity is finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 350, the waits are 1350 ms and 2700 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The three ids are passed in declaration order, then the encryption flag
                        // read on this attempt.
                        result = ServerApi.getInstance().acceptMaxiInvitation(userId, userName, invitingUserId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third ServerError returns its message, which is mapped as a reply
                        // would be.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Only after a wait does delay double, so a single failure sleeps the
                            // jittered initial value.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // Interrupt handling leaves result null and ends the loop.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The try keeps a failed dismiss from blocking the result handling.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six cases stay local, and every other string reaches onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return here keeps the dialog hidden throughout.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows accepting_invitation, shared by the three acceptance requests.
                    dialog.setMessage(activity.getString(R.string.accepting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("AcceptMaxiInvitation.php");

    }

    /**
     * Accepts a Yahtzee invitation
     *
     * @param activity         Activity
     * @param userId           Current user
     * @param userName         Current user
     * @param invitingUserId   Inviting user
     * @param responseCallback Callback for returning the result
     */
    public static void acceptYahtzeeInvitation(final Activity activity, final String userId,
                                               final String userName, final String invitingUserId,
                                               final ResponseCallback responseCallback) {
        // Accepts a Yahtzee invitation through ServerApi.acceptYahtzeeInvitation with userId,
        // userName and invitingUserId. Retries, the accepting_invitation dialog and the result
        // mapping match the Maxi acceptance, and unmatched replies go to onReply. It must be
        // called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The String result carries the reply, the last error message or null to the UI thread.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity stops the task before any network call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupted wait.
                String result = null;
                // If nextInt gives 600, the waits are 1600 ms and 3200 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Arguments go in the order userId, userName, invitingUserId, then the
                        // encryption flag.
                        result = ServerApi.getInstance().acceptYahtzeeInvitation(userId, userName, invitingUserId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The last failure's message is returned without another wait.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The wait precedes the next attempt, and the value then doubles.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and retrying ends.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread after doInBackground returns.
            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets nothing further: no dismiss, dialog or callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only if showing, and any exception is caught.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five code strings each open an AppUtils dialog here.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other reply reaches onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // When the activity is finishing, the dialog is never shown.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows accepting_invitation.
                    dialog.setMessage(activity.getString(R.string.accepting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("AcceptYahtzeeInvitation.php");

    }

    /**
     * Accepts an invitation
     */
    public static void acceptInvitation(final Activity activity, final String userId,
                                        final String userName, final String invitingUsername,
                                        final ResponseCallback responseCallback) {
        // Accepts through ServerApi.acceptInvitation and passes invitingUsername where the other
        // acceptances pass an inviter id. Retries, dialog and result mapping match them, and
        // unmatched replies go to onReply. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The captured dialog links onPreExecute and onPostExecute.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Nothing is sent for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 450, the waits are 1450 ms and 2900 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId, userName and invitingUsername are passed in that order, then the
                        // encryption flag.
                        result = ServerApi.getInstance().acceptInvitation(userId, userName, invitingUsername,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After the third failure the error message is returned for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The thread sleeps for delay ms only between failed attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The loop ends with result null, which the UI shows as a connection
                            // error.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no callback, and the dialog is not dismissed.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // A failing dismiss is caught so the result still gets handled.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases. All other strings reach the callback unchanged.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // A failing show() does not stop the acceptance.
                try {
                    // Shows accepting_invitation.
                    dialog.setMessage(activity.getString(R.string.accepting_invitation));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("AcceptInvitation.php");

    }

    /**
     * Gets the Maxi Yahtzee Rankings by country
     *
     * @param responseCallback Callback for returning the result
     */
    public static void getCountryMaxiScores(Activity activity,
                                            final String countryCode,
                                            final String friendCountryCode,
                                            final boolean dialog,
                                            final ResponseCallback responseCallback) {

        // Loads country rankings for Maxi with retries. The boolean named dialog is only passed to
        // the server call; the progress dialog, named dialogs, is shown regardless. It must be
        // called on the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Same task shape as the other requests. It sends countryCode, friendCountryCode and the
        // boolean dialog to ServerApi.getCountryMaxiScores.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the work before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 150, the waits are 1150 ms and 2300 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The arguments are countryCode, friendCountryCode and dialog in that
                        // order, then the encryption flag.
                        result = ServerApi.getInstance().getCountryMaxiScores(countryCode, friendCountryCode, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure's message is returned and mapped like a reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Each sleep is followed by doubling the delay.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // After an interrupt the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // dialogs, the ProgressDialog, is dismissed only while it is showing.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six cases open AppUtils dialogs, and other replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return keeps the rankings dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings on the ProgressDialog, whatever the boolean dialog
                    // holds.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetCountryMaxiScores.php");
    }

    /**
     * Gets the American Yahtzee rankings by country (GetCountryYahtzeeScores.php)
     *
     * @param responseCallback Callback for returning the result
     */
    public static void fetchCountryMaxiScores(Activity activity,
                                              final String countryCode,
                                              final String selectedBox,
                                              final boolean userId,
                                              final ResponseCallback responseCallback) {

        // Loads American Yahtzee country rankings with retries, sending countryCode, selectedBox and the
        // boolean userId to the server. The progress dialog is always shown. It must be called on
        // the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // The anonymous task sends countryCode, selectedBox and the boolean userId to the server.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 700, the waits are 1700 ms and 3400 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The ServerApi method called here is getCountryYahtzeeScores, not a Maxi
                        // one. The boolean userId is passed third, then the encryption flag.
                        result = ServerApi.getInstance().getCountryYahtzeeScores(countryCode, selectedBox, userId,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the error message for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The background thread sleeps between failed attempts only.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets neither dismiss nor callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The ProgressDialog is dismissed only while it is showing, and exceptions are
                // caught.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes stay local here, and unmatched replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetCountryYahtzeeScores.php");
    }

    /**
     * Gets the Maxi Yahtzee Rankings
     *
     * @param userId           User
     * @param selectedPosition Selected position
     * @param responseCallback Callback for returning the result
     */
    public static void loadRankings(Activity activity, final String userId, final String selectedbox, final int selectedPosition, final boolean value, final ResponseCallback responseCallback) {

        // Loads rankings with retries, passing userId, selectedbox, selectedPosition and value to
        // the server. It must be called on the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Started by an execute call with no arguments, unlike most requests here. The task body
        // does not read its params.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity stops the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 850, the waits are 1850 ms and 3700 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The ServerApi method called is getCountryScores, with userId,
                        // selectedbox, selectedPosition and value in that order, then the
                        // encryption flag.
                        result = ServerApi.getInstance().getCountryScores(userId, selectedbox, selectedPosition, value,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The final failure's message is returned and then mapped like a reply.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The wait grows by doubling after each sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends retrying and leaves result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, nothing below runs.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismisses the ProgressDialog if it is showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases. Other replies reach onReply unchanged.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return means no dialog for this request.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings.
                    dialog.setMessage(activity.getString(R.string.loading_rankings));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute();
    }

    /**
     * Gets a Maxi game from server
     *
     * @param activity         Activity
     * @param userId           Current user
     * @param gameId           Game
     * @param dialog           True = Show loading
     * @param responseCallback Callback for returning the result
     */
    public static void getMaxiGame(Activity activity, final String userId, final String gameId,
                                   final boolean dialog, final ResponseCallback responseCallback) {
        // Loads a Maxi game with retries. The boolean dialog decides whether the loading dialog
        // appears. It must be called on the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Integer progress type. The boolean dialog decides in onPreExecute whether the loading
        // dialog is shown.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before the server IP is loaded.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 250, the waits are 1250 ms and 2500 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // gameId is already a String, and String.valueOf(Object) returns it
                        // unchanged. A null gameId, however, is sent as the four-letter text
                        // "null" rather than as null.
                        result = ServerApi.getInstance().getMaxiGame(userId, String.valueOf(gameId),
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // On the third failure the message is returned, and in debug builds its
                        // stack trace is printed a second time.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return sme.getMessage();
                        }
                        try {
                            // The background thread sleeps between failed attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the loop ends, so result stays
                            // null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // onPreExecute is declared after doInBackground here, but AsyncTask still calls it
            // first, on the UI thread.
            @Override
            protected void onPreExecute() {
                // An early return for a finishing activity shows no dialog, even when dialog is
                // true.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // With dialog false no loading dialog appears and the request runs without
                    // visible progress. Error dialogs can still appear afterwards.
                    if (dialog) {
                        dialogs.setMessage(activity.getString(R.string.loading_game));
                        dialogs.show();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets neither dismiss nor callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // When dialog was false the ProgressDialog never showed, so this dismiss is
                // skipped.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are handled locally, and other replies, such as the game
                // data, go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other reply goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetMaxiGame.php");

    }

    /**
     * Gets a Yahtzee game from server
     *
     * @param activity         Activity
     * @param userId           Current user
     * @param gameId           Game
     * @param dialog           True = Show loading
     * @param responseCallback Callback for returning the result
     */
    public static void getYahtzeeGame(Activity activity, final String userId, final String gameId,
                                      final boolean dialog, final ResponseCallback responseCallback) {
        // Loads a Yahtzee game through ServerApi.getYahtzeeGame with userId and gameId. The
        // boolean dialog controls the loading_game dialog, retries and mapping match getMaxiGame,
        // and unmatched replies go to onReply. It must be called on the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Integer progress type, as in getMaxiGame.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made when the activity is finishing.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 50, the waits are 1050 ms and 2100 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // String.valueOf leaves a non-null gameId unchanged but turns null into
                        // the text "null".
                        result = ServerApi.getInstance().getYahtzeeGame(userId, String.valueOf(gameId),
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The last failure returns its message, and debug builds print the trace
                        // again first.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return sme.getMessage();
                        }
                        try {
                            // A wait is followed by doubling the delay.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread before doInBackground, although it is declared after it.
            @Override
            protected void onPreExecute() {
                // A finishing activity gets no loading dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // The loading dialog appears only when dialog is true.
                    if (dialog) {
                        dialogs.setMessage(activity.getString(R.string.loading_game));
                        dialogs.show();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, handling ends here with no dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Skipped when the dialog was never shown, for example with dialog false.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and everything else goes to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetYahtzeeGame.php");

    }

    /**
     * Gets a game from server
     *
     * @param activity         Activity
     * @param userId           User
     * @param gameId           Game
     * @param dialog           True = Show loading
     * @param responseCallback Callback for returning the result
     */
    public static void getGame(final Activity activity, final String userId, final String gameId,
                               final boolean dialog, final ResponseCallback responseCallback) {
        // Loads a game of the unprefixed type with retries. The dialog flag controls the loading
        // dialog. It must be called on the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Integer progress type. The task loads a game through ServerApi.getGame and shows
        // loading_game only when dialog is true.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any network work.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 550, the waits are 1550 ms and 3100 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // A null gameId becomes the text "null" through String.valueOf, and any
                        // other value passes unchanged.
                        result = ServerApi.getInstance().getGame(userId, String.valueOf(gameId),
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The final failure returns the message, after a second trace print in
                        // debug builds.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return sme.getMessage();
                        }
                        try {
                            // The sleep happens only before the second and third attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and retrying stops, leaving result
                            // null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Called on the UI thread before the background work.
            @Override
            protected void onPreExecute() {
                // A finishing activity skips the dialog entirely.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // The boolean dialog gates setMessage and show together.
                    if (dialog) {
                        dialogs.setMessage(activity.getString(R.string.loading_game));
                        dialogs.show();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Nothing is dismissed if the dialog was never shown.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes open AppUtils dialogs, and the rest go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetGame.php");

    }

    /**
     * Gets the Maxi Yahtzee friend rankings for a given user
     *
     * @param userId           User
     * @param responseCallback Callback for returning the result
     */
    public static void getFriendMaxiScores(final Activity activity, final String userId, final boolean dialog, final ResponseCallback responseCallback) {

        // Loads friend rankings through ServerApi.getFriendMaxiScores with userId and the boolean
        // dialog. The loading_rankings dialog is shown whatever dialog holds, the retries and
        // mapping are the shared ones, and unmatched replies go to onReply. It must be called on
        // the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // The String result carries the reply, the final error message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 950, the waits are 1950 ms and 3900 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The boolean dialog is passed to the server call, not used for the
                        // progress dialog.
                        result = ServerApi.getInstance().getFriendMaxiScores(userId, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the error message for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each wait.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The loop ends with result null after an interrupt.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity ends handling before the dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The ProgressDialog is dismissed if showing, and exceptions are caught.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and all other replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return shows no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings regardless of the boolean dialog.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetFriendMaxiScores.php");

    }

    /**
     * Gets the Yahtzee friend rankings for a given user
     *
     * @param userId           User
     * @param responseCallback Callback for returning the result
     */
    public static void getFriendYahtzeeScores(Activity activity, final String userId, final boolean dialog, final ResponseCallback responseCallback) {

        // Loads friend rankings through ServerApi.getFriendYahtzeeScores with userId and the
        // boolean dialog. The progress dialog is always shown here, the retries and mapping are
        // the shared ones, and unmatched replies go to onReply. It must be called on the UI
        // thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Same task shape as getFriendMaxiScores.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity stops the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 125, the waits are 1125 ms and 2250 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId and the boolean dialog go to the server, then the encryption
                        // flag.
                        result = ServerApi.getInstance().getFriendYahtzeeScores(userId, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After the third failure the message is returned.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Sleeps, then doubles delay for a later failure.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and retrying stops.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five code strings stay local here.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetFriendYahtzeeScores.php");

    }

    /**
     * Gets rankings from server by index
     *
     * @param userId           User
     * @param responseCallback Callback for returning the result
     */
    public static void loadRankingsByIndex(Activity activity, final String userId,
                                           final int index, final boolean friendsOnly,
                                           final ResponseCallback responseCallback) {

        // Loads rankings by index, optionally for friends only, with retries. It must be called on
        // the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Started by an execute call with no arguments. The task fetches rankings through
        // ServerApi.getTopScoresFriend.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 375, the waits are 1375 ms and 2750 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId, index and friendsOnly are passed in that order, then the
                        // encryption flag.
                        result = ServerApi.getInstance().getTopScoresFriend(userId, index, friendsOnly,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure's message is returned for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // After an interrupt the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, nothing below runs.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismisses only a showing dialog, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and other replies reach onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity gets no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings.
                    dialog.setMessage(activity.getString(R.string.loading_rankings));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute();
    }

    /**
     * Gets the statistics of a user
     *
     * @param userId           User
     * @param dialog           Show dialog
     * @param responseCallback Callback for returning the result
     */
    public static void getUserStatistics(Activity activity, final String userId, final boolean dialog,
                                         final int selectedPosition, final boolean position,
                                         final ResponseCallback responseCallback) {

        // Loads a user's statistics with retries. The dialog flag controls the loading dialog.
        // This request has no branch for "0", so "0" reaches onReply along with every other
        // unmatched reply. It must be called on the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Integer progress type. The task sends userId, selectedPosition and position to
        // ServerApi.getUserStatistics.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // This is the one request that takes jitter from the static random field instead
                // of a new Random. The range is the same, 1000 to 1999 ms.
                long initialDelay = RETRY_DELAY_MS + random.nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId, selectedPosition and the boolean position are passed in that
                        // order, then the encryption flag.
                        result = ServerApi.getInstance().getUserStatistics(userId, selectedPosition, position,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        // Here ServerError is logged only on the final attempt, so the first two
                        // failures are retried without any trace, even in debug builds.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return sme.getMessage();
                        }
                        try {
                            // The sleep comes before the next attempt, and delay then doubles.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            // Runs on the UI thread before the background work.
            @Override
            protected void onPreExecute() {
                // A finishing activity gets no profile dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The boolean dialog is tested outside the try, so with false neither setMessage
                // nor show runs.
                if (dialog) {
                    try {
                        dialogs.setMessage(activity.getString(R.string.loading_profile));
                        dialogs.show();
                    } catch (final Exception e) {
                        if (AppConstants.DEBUG_LOGGING) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // With dialog false the ProgressDialog never showed, so this is skipped.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and four codes stay local here, one fewer than in the other requests.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every unmatched reply, "0" included, goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetUserStatistics.php");
    }

    /**
     * Grabs the world scores for Maxi Yahtzee from the server
     *
     * @param userId           User
     * @param responseCallback Callback for returning the result
     */
    public static void getWorldMaxiScores(Activity activity, final String userId, final boolean dialog,
                                          final ResponseCallback responseCallback) {

        // Loads world rankings through ServerApi.getWorldMaxiScores with userId and the boolean
        // dialog. The loading_rankings dialog is always shown, the retries and mapping are the
        // shared ones, and unmatched replies go to onReply. It must be called on the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // The String result carries the reply, the final error message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 480, the waits are 1480 ms and 2960 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The boolean dialog is passed to the server, not used for the progress
                        // dialog.
                        result = ServerApi.getInstance().getWorldMaxiScores(userId, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns its message.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each wait.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, handling stops before the dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, and exceptions are caught.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and all others go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return shows no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings regardless of the boolean dialog.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetWorldMaxiScores.php");
    }

    /**
     * Get world scores for Yahtzee and handle the result
     *
     * @param activity         Activity
     * @param userId           User
     * @param responseCallback Callback for returning the result
     */
    public static void getWorldYahtzeeScores(Activity activity, final String userId, final boolean dialog, final ResponseCallback responseCallback) {

        // Loads world rankings through ServerApi.getWorldYahtzeeScores with userId and the boolean
        // dialog. The progress dialog is always shown, the retries and mapping are the shared
        // ones, and unmatched replies go to onReply. It must be called on the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // Same task shape as getWorldMaxiScores.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 820, the waits are 1820 ms and 3640 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId and the boolean dialog are passed, then the encryption flag.
                        result = ServerApi.getInstance().getWorldYahtzeeScores(userId, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After three failures the message is returned.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // Sleeps, then doubles delay.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and retrying stops.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The dismiss is guarded by isShowing and a try.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes open AppUtils dialogs.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return keeps the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetWorldYahtzeeScores.php");

    }

    /**
     * Gets the world top scores from server
     *
     * @param userId           User
     * @param selectedPosition Selected position
     * @param responseCallback Callback for returning the result
     */
    public static void getTopScoresWorld(final Activity activity, final String userId,
                                         final int selectedPosition, final boolean dialog,
                                         final ResponseCallback responseCallback) {

        // Loads world top scores through ServerApi.getTopScoresWorld with userId, selectedPosition
        // and the boolean dialog. The loading_rankings dialog is always shown, the retries and
        // mapping are the shared ones, and unmatched replies go to onReply. It must be called on
        // the UI thread.
        final ProgressDialog dialogs = new ProgressDialog(activity);

        // The String result carries the reply, the final error message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 660, the waits are 1660 ms and 3320 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId, selectedPosition and dialog are passed in that order, then the
                        // encryption flag.
                        result = ServerApi.getInstance().getTopScoresWorld(userId, selectedPosition, dialog,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the message for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt leaves result null and ends the loop.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, no dismiss or callback follows.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismisses the dialog only if it is showing.
                try {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and other replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity gets no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows loading_rankings regardless of the boolean dialog.
                    dialogs.setMessage(activity.getString(R.string.loading_rankings));
                    dialogs.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("GetTopScoresWorld.php");

    }

    /**
     * Makes a Maxi draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeMaxiDraw(final Activity activity, final String username,
                                    final String name, final int date, final int roundType,
                                    final String winnerName, final int winner, final String loserName,
                                    final int loser, final String category, final String set,
                                    final int state, final ResponseCallback responseCallback) {

        // Submits a Maxi draw with retries. "2" counts as success and calls onFailure(null). The
        // shared codes show error dialogs, and any other reply goes to onReply. It must be called
        // on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as the other requests. It sends eleven draw values to
        // ServerApi.makeMaxiDraw.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 275, the waits are 1275 ms and 2550 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The eleven values are passed in declaration order, then the encryption
                        // flag. winner, loser and state are ints and category and set are Strings,
                        // so a swap among them still compiles.
                        result = ServerApi.getInstance().makeMaxiDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category, set, state,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // As in makeFinalMaxiDraw, and unlike the other requests, the third
                        // failure returns null instead of the error message. onPostExecute
                        // therefore shows the connection error whatever the ServerError said.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return null;
                        }
                        try {
                            // The sleep only happens before the second and third attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and retrying stops with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss, dialog or callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are handled first, so "2" is reached only by a reply that
                // matched none of them.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // onFailure is called only for the exact reply "2", and it receives null
                    // rather than the reply.
                    responseCallback.onFailure(null);
                } else {
                    // Any reply other than the codes above goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return keeps the draw dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw, shared by the six draw requests.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeMaxiDraw.php");

    }

    /**
     * Makes a Yahtzee draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeYahtzeeDraw(Activity activity, final String username,
                                       final String name, final int date, final int roundType,
                                       final String winnerName, final int winner, final String loserName,
                                       final int loser, final String category, final String set,
                                       final int state, final ResponseCallback responseCallback) {

        // Submits a Yahtzee draw with retries. "2" leads to onFailure(null) and other unmatched
        // replies to onReply. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same shape as makeMaxiDraw, but the final failure returns the error message instead of
        // null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 990, the waits are 1990 ms and 3980 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The draw values are passed in the same order as for makeMaxiDraw, then
                        // the encryption flag.
                        result = ServerApi.getInstance().makeYahtzeeDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category, set, state,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The final failure prints its trace again in debug builds and returns the
                        // message.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            // The message goes through the mapping below. A message of "2" would
                            // call onFailure(null), as a reply of "2" does.
                            return sme.getMessage();
                        }
                        try {
                            // Each sleep precedes the next attempt, and delay then doubles.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, nothing below runs.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // A failing dismiss is caught so the result is still handled.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes come first, then "2", then onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // Called only for the exact reply "2", with null instead of the reply.
                    responseCallback.onFailure(null);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return shows no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeYahtzeeDraw.php");

    }

    /**
     * Makes a draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeDraw(Activity activity, final String username,
                                final String name, final int date, final int roundType,
                                final String winnerName, final int winner, final String loserName,
                                final int loser, final String category, final String set,
                                final ResponseCallback responseCallback) {

        // Submits a draw for the unprefixed game type. It takes no state argument, unlike the Maxi
        // and Yahtzee variants. "2" calls onFailure(null) and other unmatched replies go to
        // onReply. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The anonymous task sends ten draw values, without state, to ServerApi.makeDraw.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 525, the waits are 1525 ms and 3050 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The ten values are passed in declaration order, then the encryption
                        // flag.
                        result = ServerApi.getInstance().makeDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category, set,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // On the third failure the trace is printed again in debug builds and the
                        // message is returned.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            // The returned message is mapped like a reply, "2" included.
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // After an interrupt the loop ends with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets neither dismiss nor callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are tested before "2".
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // "2" means success, and onFailure receives null.
                    responseCallback.onFailure(null);
                } else {
                    // Everything else goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeDraw.php");

    }

    /**
     * Makes a final Maxi draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeFinalMaxiDraw(Activity activity, final String username,
                                         final String name, final int date, final int roundType,
                                         final String winnerName, final int winner, final String loserName,
                                         final int loser, final String category, final String set,
                                         final int state, final int mintValue,
                                         final int continueGame, final ResponseCallback responseCallback) {

        // Submits a final Maxi draw, including mintValue and continueGame, with retries. "2" calls
        // onFailure(null) and any other unmatched reply goes to onReply. It must be called on the
        // UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as the other draws. The values sent include mintValue and continueGame.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 175, the waits are 1175 ms and 2350 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Thirteen draw values go in declaration order, then the encryption flag.
                        // state, mintValue and continueGame are adjacent ints, so their order must
                        // match ServerApi.makeFinalMaxiDraw.
                        result = ServerApi.getInstance().makeFinalMaxiDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category,
                                set, state, mintValue, continueGame,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // As in makeMaxiDraw, the third failure returns null instead of the
                        // message, so the UI always shows the connection error for it.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            return null;
                        }
                        try {
                            // The sleep occurs only between failed attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends retrying and leaves result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, no dismiss or callback follows.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The dismiss is guarded by isShowing and a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes open AppUtils dialogs before "2" is tested.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // Only the exact reply "2" reaches onFailure, with a null argument.
                    responseCallback.onFailure(null);
                } else {
                    // Other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // A finishing activity gets no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeFinalMaxiDraw.php");

    }

    /**
     * Makes a final Yahtzee draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeFinalYahtzeeDraw(Activity activity, final String username,
                                            final String name, final int date, final int roundType,
                                            final String winnerName, final int winner, final String loserName,
                                            final int loser, final String category, final String set,
                                            final int state, final int mintValue,
                                            final int continueGame, final ResponseCallback responseCallback) {

        // Submits a final Yahtzee draw through ServerApi.makeFinalYahtzeeDraw with the same
        // thirteen values as the Maxi version. The third failure returns the error message rather
        // than null, "2" calls onFailure(null), and other unmatched replies go to onReply. It must
        // be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The String result carries the reply, the final error message or null.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 710, the waits are 1710 ms and 3420 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The thirteen values are passed in declaration order, then the encryption
                        // flag.
                        result = ServerApi.getInstance().makeFinalYahtzeeDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category,
                                set, state, mintValue, continueGame,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The trace is printed a second time in debug builds before the message is
                        // returned.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            // The message is mapped like a reply, so "2" here would reach
                            // onFailure.
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each wait.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt leaves result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes are checked first, then "2".
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // Only the exact reply "2" calls onFailure, and it passes null.
                    responseCallback.onFailure(null);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return keeps the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeFinalYahtzeeDraw.php");

    }

    /**
     * Makes a final draw
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void makeFinalDraw(Activity activity, final String username,
                                     final String name, final int date, final int roundType,
                                     final String winnerName, final int winner, final String loserName,
                                     final int loser, final String category, final String set,
                                     final int state, final int mintValue,
                                     final ResponseCallback responseCallback) {

        // Submits a final draw for the unprefixed game type. It takes mintValue but no
        // continueGame. "2" calls onFailure(null) and other unmatched replies go to onReply. It
        // must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // The anonymous task sends twelve draw values, ending with state and mintValue, to
        // ServerApi.makeFinalDraw.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 60, the waits are 1060 ms and 2120 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The twelve values are passed in declaration order, then the encryption
                        // flag.
                        result = ServerApi.getInstance().makeFinalDraw(username, name, date, roundType, winnerName, winner, loserName, loser, category, set, state, mintValue,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The final failure prints its trace again in debug builds and returns the
                        // message.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                sme.printStackTrace();
                            }
                            // This message is mapped like a reply in onPostExecute.
                            return sme.getMessage();
                        }
                        try {
                            // Sleeps, then doubles delay for a later failure.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends retrying with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The dismiss is guarded by isShowing and a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes stay local, and "2" is tested after them.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("2")) {
                    // onFailure receives null, and only for the exact reply "2".
                    responseCallback.onFailure(null);
                } else {
                    // Other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return shows no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows submitting_draw.
                    dialog.setMessage(activity.getString(R.string.submitting_draw));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("MakeFinalDraw.php");
    }

    /**
     * Updates the user while pairing a device
     *
     * @param activity         Activity
     * @param responseCallback Callback for returning the result
     */
    public static void updateUser(Activity activity, final String username,
                                  final String udid, final ResponseCallback responseCallback) {

        // Sends username and udid while pairing a device, retrying on ServerError and showing the
        // pairing_in_progress text. It must be called on the UI thread, and unmatched replies go
        // to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as the other requests. The server call it makes is
        // ServerApi.setOpenForRandomMaxiGame, with username and udid.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 330, the waits are 1330 ms and 2660 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // username and udid are passed in that order, then the encryption flag.
                        result = ServerApi.getInstance().setOpenForRandomMaxiGame(username, udid,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns the error message for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each wait.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt leaves result null and ends the loop.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, nothing below runs, not even the dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes open AppUtils dialogs, and other replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every other reply goes to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return keeps the pairing dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows pairing_in_progress, shared by the three pairing requests.
                    dialog.setMessage(activity.getString(R.string.pairing_in_progress));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("UpdateUser.php");

    }

    /**
     * Updates the user while pairing a device
     */
    public static void updateUserRetry(final Activity activity, final String username, final String udid,
                                       final ResponseCallback responseCallback) {

        // Same flow as updateUser, but it calls ServerApi.setOpenForRandomYahtzeeGame. It must be called on
        // the UI thread, and unmatched replies go to onReply.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as updateUser. The only change in the body is the ServerApi method it
        // calls.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // No call is made for a finishing activity.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                // null after an interrupt.
                String result = null;
                // If nextInt gives 880, the waits are 1880 ms and 3760 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // username and udid are passed in that order, then the encryption flag
                        // read on this attempt.
                        result = ServerApi.getInstance().setOpenForRandomYahtzeeGame(username, udid,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // After three failures the error message is returned.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // The sleep happens only between failed attempts.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt ends retrying with result null.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            protected void onPostExecute(String result) {

                // A finishing activity gets no dismiss and no callback.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // The dismiss is guarded by isShowing and a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Six local cases, and other replies go to onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Other replies reach onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return leaves the dialog hidden.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows pairing_in_progress.
                    dialog.setMessage(activity.getString(R.string.pairing_in_progress));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("UpdateUser.php");

    }

    /**
     * Updates the user while pairing a device
     */
    public static void updateUserQuiet(final Activity activity, final String username, final String udid,
                                       final ResponseCallback responseCallback) {

        // Same flow as updateUser, but it calls ServerApi.setOpenForRandomGame. The pairing dialog is
        // still shown. It must be called on the UI thread.
        final ProgressDialog dialog = new ProgressDialog(activity);

        // Same task shape as updateUser, with the pairing_in_progress dialog still shown.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                // A finishing activity ends the task before any call.
                if (activity.isFinishing()) {
                    return null; // Return null if the activity is finishing
                }

                // Load the server IP
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("android_server_ip", ""));
                String result = null;
                // If nextInt gives 420, the waits are 1420 ms and 2840 ms.
                long initialDelay = RETRY_DELAY_MS + new Random().nextInt(1000); // random delay between 1 and 2 seconds
                long delay = initialDelay;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // username and udid are passed in that order, then the encryption flag.
                        result = ServerApi.getInstance().setOpenForRandomGame(username, udid,
                                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError sme) {
                        if (AppConstants.DEBUG_LOGGING) {
                            sme.printStackTrace();
                        }
                        // The third failure returns its message for mapping.
                        if (i == MAX_ATTEMPTS - 1) {
                            return sme.getMessage();
                        }
                        try {
                            // delay doubles after each sleep.
                            Thread.sleep(delay);
                            delay *= 2; // exponential backoff
                        } catch (InterruptedException e) {
                            // An interrupt leaves result null and ends the loop.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // When the activity is finishing, handling stops before the dismiss.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                // Dismissed only while showing, inside a try.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }

                // Null and five codes stay local, and unmatched replies reach onReply.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // All other replies go to onReply.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // An early return shows no dialog.
                if (activity.isFinishing()) {
                    return; // Don't show dialog if the activity is finished
                }

                try {
                    // Shows pairing_in_progress. A failing show is caught and does not stop the
                    // request.
                    dialog.setMessage(activity.getString(R.string.pairing_in_progress));
                    dialog.show();
                } catch (final Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

        }.execute("UpdateUser.php");

    }

}

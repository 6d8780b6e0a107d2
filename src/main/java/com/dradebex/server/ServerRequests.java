/*
 * Runs ServerApi endpoint calls inside AsyncTasks and turns each string reply into either an
 * AppUtils dialog or a ResponseCallback.onReply call. A typical method builds a ProgressDialog and
 * shows it in onPreExecute on the calling thread. doInBackground reads "android_server_ip" and
 * "enable_encryption" from the default SharedPreferences, sets the address on the ServerApi
 * singleton and calls the endpoint up to three times, sleeping a random, doubling delay between
 * failures. onPostExecute, on the main thread, dismisses the dialog, checks a fixed list of status
 * strings and forwards anything else. The singleton and preferences are shared, so a changed
 * address reaches the next request that reads it.
 */
package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.utils.AppUtils;

import java.util.Random;
import android.app.Dialog;
import android.content.SharedPreferences;
import static com.dradebex.AppConstants.DEBUG_LOGGING;

// Helpers that run a server call in a background task with a progress dialog,
// retry failed calls with a growing delay and report the outcome.
public class ServerRequests {
    /**
     * Counts calls, not retries: an endpoint is called at most three times, with at most two
     * sleeps in between. Loops that count from zero test the last attempt with MAX_ATTEMPTS - 1,
     * and loops that count from one test it with MAX_ATTEMPTS itself.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Lower bound of the first sleep. Most methods add nextInt(1000), which gives 1000 to 1999 ms.
     * The sendMessage group adds nextInt(RETRY_BASE_DELAY_MS) instead, so raising this constant
     * there widens the random spread as well as the floor.
     */
    private static final int RETRY_BASE_DELAY_MS = 1000;
    /**
     * Shared Random returned by getRandom. Most methods create their own Random per call, and
     * loadGamesAndStatistics draws its start delay from this instance. In fetchWorldRankings and
     * the methods written like it, a local long named random hides this field inside the method
     * body.
     */
    private static final Random random = new Random();

    /**
     * Fetches the user's world rank in a background task behind a progress dialog. Call from the
     * main thread, because the task and dialog are built here and onPreExecute runs on the calling
     * thread. Server codes and failures are shown as dialogs, and any other reply goes to
     * callback.onReply.
     */
    public static void fetchMyRankInWorld(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        // One dialog per call, captured by the task below. onPreExecute is the only place that
        // shows it and onPostExecute is the only place that dismisses it.
        ProgressDialog pd = new ProgressDialog(activity);
        // The last type argument is the String that doInBackground returns and onPostExecute
        // receives: the server reply, the final error message or null.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Skips the network call when the activity is already finishing. The null result
                // then meets the isFinishing exit in onPostExecute before any dialog work happens.
                if (activity.isFinishing()) return null;
                // The address is re-read on every run, so a new value stored under
                // android_server_ip affects the next request, and an absent key passes the empty
                // string. The ServerApi instance is the same object used by every other task in
                // this class.
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // Random start delay, doubled after each failed attempt
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                // Stays null unless a call returns normally. An interrupted sleep leaves it null,
                // and onPostExecute then shows the connection-error dialog.
                String res = null;
                // Trace with a start delay of 1400 ms: the first call fails, the task sleeps 1400
                // ms and the delay becomes 2800; the second call fails, the task sleeps 2800 ms;
                // the third call fails at i == 2 and its message is returned. Waiting totals 4200
                // ms plus the time spent in the three calls.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The encryption flag is read again for each attempt, with true when the
                        // key is absent, so a preference change between attempts applies to the
                        // retry.
                        res = ServerApi.getInstance().getMyRankInWorld(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        // A normal return ends the loop at once, even when the reply is one of the
                        // error strings. Those replies are handled in onPostExecute and are not
                        // retried.
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // On the third failure the exception text is returned in place of a reply,
                        // so onPostExecute treats it as server output. A text equal to a status
                        // code opens that dialog, a null message opens the connection error, and
                        // any other text reaches callback.onReply.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                            return e.getMessage();
                        }
                        // Only failures before the last one reach this sleep, so three failures
                        // cost two sleeps.
                        try {
                            Thread.sleep(delay);
                            // Doubled only after a completed sleep, so the schedule is 1x and then
                            // 2x the start delay.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            // Sets the interrupt status again, because sleep clears it when it
                            // throws, so the executor thread can still see it. No further attempt
                            // is made after an interruption.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Reached either after a normal return, with res holding the reply, or after an
                // interrupted sleep, with res still null.
                return res;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String s) {
                // Returning here also skips the dismiss below, so for a finishing activity this
                // task does not dismiss its dialog.
                if (activity.isFinishing()) return;
                // dismiss() can throw when the activity's window is already gone, so any exception
                // here is only logged and result handling still runs.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // The checks compare whole strings with equals. A reply such as "-1 " with a
                // trailing space, or the status text in another letter case, falls through to the
                // callback.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    // This is the only branch that returns early. The other dialog branches end
                    // the if-chain, which has the same effect because nothing follows it.
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Every string not matched above, a normal reply included, reaches
                    // callback.onReply. This is the only path to the callback.
                    callback.onReply(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // With a finishing activity no dialog is shown, so isShowing is false later and
                // the dismiss is skipped.
                if (activity.isFinishing()) return;
                try {
                    // getText keeps any styling of the string resource as a CharSequence, where
                    // most methods here use getString.
                    pd.setMessage(activity.getText(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetMyRankInWorld.php");
    }

    /**
     * Passes userId and oppId to ServerApi.getOpponentStats behind the loading dialog, with the
     * same three-attempt back-off and status mapping as fetchMyRankInWorld. Unlike the
     * neighbouring fetches it takes no forceRefresh flag.
     */
    public static void fetchOpponentStats(Activity activity, String userId, String oppId, ResponseCallback callback) {
        // Captured by the anonymous task. A dialog that was never shown reports isShowing false,
        // so the later dismiss is skipped.
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the network call, and the null result goes to
                // onPostExecute.
                if (activity.isFinishing()) return null;
                // The address is set before the first attempt and not again between retries, so
                // all three calls use the value read here.
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The first sleep is 1000 ms plus 0 to 999 ms. With a draw of 250 the sleeps are
                // 1250 and 2500 ms, so three failed calls wait about 3.75 s in total.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // i counts calls from zero. The catch uses i == MAX_ATTEMPTS - 1 to recognise the
                // third call as the last one.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Blocks the worker until ServerApi returns or throws. Only ServerError is
                        // caught and retried, and any other exception leaves doInBackground.
                        res = ServerApi.getInstance().getOpponentStats(userId, oppId, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // The last failure's message becomes the result. If it equals a status
                        // string that dialog opens, and otherwise it is passed to the callback as
                        // if it were data.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // The doubled value is read by the next sleep only. After the second
                            // sleep the third call either succeeds or returns from the catch.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // break leaves the for loop, not just the catch, so res is returned as
                            // null and the interrupt status stays set.
                            break;
                        }
                    }
                }
                // Holds the reply from the first call that returned normally, or null.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Here the dialog is dismissed before the isFinishing check, so it is closed even
                // when the activity is finishing and the result is then dropped.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Because it comes after the dismiss, this check only stops the result handling. A
                // finishing activity gets no dialog and no callback.
                if (activity.isFinishing()) return;
                // null arrives when no call returned a value, including after an interrupted
                // retry, or when the endpoint itself returned null. Each case shows the
                // connection-error dialog.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // callback is called without a null check, so callers must pass one whenever a
                    // reply can reach this branch.
                    callback.onReply(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // This onPreExecute has no isFinishing guard, so show() is attempted even for a
                // finishing activity. Any exception from it is caught and only logged.
                try {
                    // getString returns plain text, so styling in the loading resource is not
                    // kept, unlike the getText call in fetchMyRankInWorld.
                    pd.setMessage(activity.getString(R.string.loading));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetOpponentStats.php");
    }

    /**
     * Calls ServerApi.getPreviousOpponents with userId and forceRefresh, showing the
     * loading_friends text while it runs. Status strings are mapped as in fetchMyRankInWorld.
     */
    public static void fetchPreviousOpponents(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Checked once before the first call. An activity that starts finishing during the
                // retries still gets all three attempts, and only onPostExecute drops the result.
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // Each task draws its start delay from a new Random, so requests started at the
                // same moment usually sleep for different times.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // At most MAX_ATTEMPTS iterations. Success breaks out early, the third failure
                // returns, and an interrupted sleep breaks out with res still null.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // forceRefresh is passed unchanged to ServerApi on each attempt, and this
                        // class does nothing else with it.
                        res = ServerApi.getInstance().getPreviousOpponents(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // Returning from inside the catch skips the sleep after the final failure.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // A start of 1000 ms gives waits of 1000 and 2000 ms. A start of 1999
                            // ms gives 1999 and 3998 ms, the largest total at 5997 ms.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Leaves the loop with res still null, so onPostExecute shows the
                            // connection-error dialog.
                            break;
                        }
                    }
                }
                // The same value reaches onPostExecute whichever way the loop ended.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Returns before touching the dialog when the activity is finishing.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // null is tested first, so the equals calls below always run on a non-null string.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Any reply that is not one of the five status strings, an empty string
                    // included, goes to callback.onReply unchanged.
                    callback.onReply(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // A skipped show() leaves isShowing false, so the dismiss in onPostExecute is
                // skipped as well.
                if (activity.isFinishing()) return;
                try {
                    // The loading_friends text is used only here and in loadFriends. The other
                    // list fetches use the generic loading string.
                    pd.setMessage(activity.getString(R.string.loading_friends));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetPreviousOpponents.php");
    }

    /**
     * Calls ServerApi.getUserAchievements with userId and forceRefresh behind the generic loading
     * message. Status strings and unmatched replies are handled as in fetchPreviousOpponents.
     */
    public static void fetchUserAchievements(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Returns null without touching ServerApi, so for a finishing activity no address
                // is set and no request is sent.
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // Ranges from 1000 to 1999 ms: RETRY_BASE_DELAY_MS plus nextInt(1000), whose bound
                // is exclusive.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // Three calls at most. The loop ends early on the first normal return.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // userId and forceRefresh are read from the enclosing call. The anonymous
                        // class can use them because nothing reassigns them, so they are
                        // effectively final.
                        res = ServerApi.getInstance().getUserAchievements(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // e.getMessage() may itself be null, and that null then takes the
                        // connection-error path in onPostExecute.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // Starting at 1800 ms the waits are 1800 and 3600 ms.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // After an interruption no more calls are made, and res is null.
                            break;
                        }
                    }
                }
                // A reply equal to a status string is returned like any other text and is sorted
                // out in onPostExecute.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // A finishing activity skips both the dismiss and the result handling.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // A null from an interrupted retry and a null from the endpoint look the same
                // here, and both open the connection-error dialog.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // Runs on the main thread, as onPostExecute does, so the callback may update
                    // views directly.
                    callback.onReply(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // Without this guard show() would be attempted on a finishing activity. With it
                // the dialog is simply never shown.
                if (activity.isFinishing()) return;
                try {
                    // getString is read at show time, so the text follows the current locale
                    // configuration.
                    pd.setMessage(activity.getString(R.string.loading));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetUserAchievements.php");
    }

    /**
     * Calls ServerApi.getUserCountries with forceRefresh only, as no user id is sent. The rest of
     * the flow matches fetchUserAchievements.
     */
    public static void fetchUserCountries(Activity activity, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Leaves the server address untouched when the activity is finishing.
                if (activity.isFinishing()) return null;
                // An empty stored address is passed to setServerIp as is. This class does not fall
                // back to any default address.
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // A draw of 999 gives the longest start of 1999 ms, and a draw of 0 gives exactly
                // 1000 ms.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // Loop bound and last-attempt test both derive from MAX_ATTEMPTS, so changing that
                // constant changes both together.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // Encryption is read per attempt from the same default preferences that
                        // supply the address.
                        res = ServerApi.getInstance().getUserCountries(forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // After the third failure there is no sleep, and the message is returned
                        // straight away.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // Runs only after a sleep that was not interrupted.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Ends the loop with res still null, so the task reports a connection
                            // error.
                            break;
                        }
                    }
                }
                // Either the first normal reply or null.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Returns before the dismiss, so a finishing activity keeps its dialog until its
                // window is removed.
                if (activity.isFinishing()) return;
                // Logging the exception is gated by DEBUG_LOGGING, so release builds with logging
                // off swallow dismiss failures without a trace.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Only a string matching none of the codes below reaches callback.onReply.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else {
                    // callback must be non-null when an unmatched reply arrives.
                    callback.onReply(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // Prevents showing a dialog on an activity that is already finishing.
                if (activity.isFinishing()) return;
                try {
                    pd.setMessage(activity.getString(R.string.loading));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetUserCountries.php");
    }

    /**
     * Calls ServerApi.getWorldMonthRankings with userId, monthIndex and forceRefresh. monthIndex
     * is forwarded with no range check, so any int, negative values included, reaches ServerApi.
     */
    public static void fetchRankings(Activity activity, String userId, int monthIndex, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity makes the task return null without contacting the server.
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // Between 1000 and 1999 ms for the first wait, then doubled once for the second.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // A zero-based attempt counter, as in fetchUserCountries.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // monthIndex and forceRefresh are read from the enclosing call unchanged
                        // on each attempt.
                        res = ServerApi.getInstance().getWorldMonthRankings(userId, monthIndex, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // The third error message becomes the result and is checked against the
                        // status strings like any reply.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // A start of 1300 ms gives waits of 1300 and 2600 ms before the third
                            // call.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Exits the loop and returns res as null.
                            break;
                        }
                    }
                }
                // Either the first normal reply or null.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Returns before dismissing when the activity is finishing.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Each recognised code returns after its dialog, so only an unmatched string falls
                // through to callback.onReply below.
                if (s == null) {
                    // A null result means no reply was obtained. The connection-error dialog is
                    // shown and the callback is not reached.
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                    // Each status branch returns after its dialog, so at most one dialog is shown
                    // per result.
                    return;
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                    return;
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                    return;
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                    return;
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                    return;
                }
                // callback must be non-null here. It receives the raw reply string, which this
                // class does not parse.
                callback.onReply(s);
            }

            @Override
            protected void onPreExecute() {
                // Skips the dialog for a finishing activity.
                if (activity.isFinishing()) return;
                try {
                    // The loading_rankings text is shared by every ranking request in this class.
                    pd.setMessage(activity.getString(R.string.loading_rankings));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Same as fetchRankings, but calls ServerApi.getWorldMonthWinRatio with the same three
     * arguments. The early-return status handling and the loading_rankings message are the same.
     */
    public static void fetchRankingsByFilter(Activity activity, String userId, int monthIndex, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // No request is sent when the activity is finishing.
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // First wait 1000 to 1999 ms, and the second is twice the first.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // At most three calls.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The encryption flag defaults to true when the preference is absent.
                        res = ServerApi.getInstance().getWorldMonthWinRatio(userId, monthIndex, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // Returns the last error message, which may match a status string in
                        // onPostExecute.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            // Doubling after the first sleep sets the second wait. For example
                            // 1600 ms becomes 3200 ms.
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // An interruption ends the loop with res null.
                            break;
                        }
                    }
                }
                // The reply from the first successful call, or null.
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Returns before touching the dialog for a finishing activity.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Each branch below returns, so the callback is reached only when none match.
                if (s == null) {
                    AppUtils.showConnectionError(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                    return;
                } else if (s.equals("-1")) {
                    AppUtils.showServerError(activity);
                    return;
                } else if (s.equals("0")) {
                    AppUtils.showUnknownError(activity);
                    return;
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                    return;
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                    return;
                }
                // callback must be non-null, and receives the reply unchanged.
                callback.onReply(s);
            }

            @Override
            protected void onPreExecute() {
                // No dialog is shown when the activity is finishing.
                if (activity.isFinishing()) return;
                try {
                    // Same dialog text as fetchRankings.
                    pd.setMessage(activity.getString(R.string.loading_rankings));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute();
    }


	/**
	 * Calls ServerApi.getWorldRankings with rid, countryBox and active behind the loading_rankings
	 * dialog. The loop counts from one, so the last-attempt test compares with MAX_ATTEMPTS
	 * itself, and the final error message is stored in retVal and leaves through the common
	 * return.
	 */
	public static void fetchWorldRankings(final Activity activity, final String rid, final int countryBox, final boolean active, final ResponseCallback callback) {
		// The final reference lets the anonymous task capture it, and makes clear it is never
		// reassigned.
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				// Returns before show() so no dialog is attached to a finishing activity.
				if (activity.isFinishing()) {
					return;
				}
				try {
					// getString gives the plain loading_rankings text.
					progress.setMessage(activity.getString(R.string.loading_rankings));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Runs on the AsyncTask worker, so it may block on the network and sleep between
			// attempts.
			protected String doInBackground(final String... args){
				// A finishing activity returns null before any preference or network access.
				if (activity.isFinishing()) {
					return null;
				}
				// The address from preferences is applied once, before the first call.
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				// Holds the reply, the final error message, or null after an interrupted sleep.
				String retVal = null;
				// The first wait is 1000 to 1999 ms and doubles after each failed attempt, e.g.
				// 1500 ms, then 3000 ms. The random start keeps retries from
				// different devices from lining up.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					// Each pass calls the endpoint once. Only ServerError is caught, so other
					// exceptions leave the task.
					try {
						// Preferences are looked up inside the loop, so each attempt sees the
						// current enable_encryption value, with true when the key is missing.
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// rid, countryBox and active go to ServerApi unchanged. countryBox is an
						// int and active a boolean.
						retVal = ServerApi.getInstance().getWorldRankings(rid, countryBox, active, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// With i running from 1 to 3, i == MAX_ATTEMPTS holds only on the third
						// failure. The message is kept and break exits, so no sleep follows the
						// last call.
						if (i == MAX_ATTEMPTS) {
							// A null message keeps retVal null, which onPostExecute reports as a
							// connection error.
							retVal = e.getMessage();
							break;
						}
						// Sleeps only after the first and second failures.
						try {
							Thread.sleep(random);
							// Doubles the local long named random. The static Random field of the
							// class is not touched.
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							// Keeps the interrupt status and stops retrying, with retVal still
							// null.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				// The same return serves success, final failure and interruption.
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread after doInBackground, with its returned string.
			protected void onPostExecute(final String serverResponse){
				// Returns before the dismiss, so a finishing activity's dialog is not closed here.
				if (activity.isFinishing()) {
					return;
				}
				// Failures of dismiss, for example on a detached window, are caught so the result
				// handling still runs.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// The if-chain is exhaustive, so exactly one branch runs for each result.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showUnknownError(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// callback must be non-null when an unmatched reply arrives.
					callback.onReply(serverResponse);
				}
			}
		}.execute("GetWorldRankings.php");
	}

	/**
	 * Calls ServerApi.getWorldWinRatio with action, pageNr and friends, using the one-based retry
	 * loop of fetchWorldRankings. Status handling and dialog text are the same.
	 */
	public static void fetchRankings2(final Activity activity, final String action, final int pageNr, final boolean friends, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				// No dialog is shown for a finishing activity.
				if (activity.isFinishing()) {
					return;
				}
				try {
					// Shared ranking message.
					progress.setMessage(activity.getString(R.string.loading_rankings));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Runs on the worker thread and returns the reply, the final error text or null.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				// The address is read and applied in one statement. An absent key gives the empty
				// string.
				ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// A first wait of 1000 to 1999 ms, doubled after each completed sleep.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					// One call per pass. A normal return breaks out immediately.
					try {
						// The preferences are fetched again on each attempt, so the encryption
						// flag follows any change between retries.
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// pageNr goes to ServerApi unchanged, and no bounds are checked here.
						retVal = ServerApi.getInstance().getWorldWinRatio(action, pageNr, friends, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// True only on the third failure, since i starts at 1.
						if (i == MAX_ATTEMPTS) {
							// The exception text replaces a reply and is checked in onPostExecute
							// like one.
							retVal = e.getMessage();
							break;
						}
						try {
							// Reached after the first and second failures only.
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							// Stops retrying. retVal is still null and is returned.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				// The first successful reply, the final error text, or null.
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread with the value from doInBackground.
			protected void onPostExecute(final String serverResponse){
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// null leads to the connection-error dialog.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showUnknownError(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// callback must be non-null here.
					callback.onReply(serverResponse); // Return the response
				}
			}
		}.execute();
	}

	/**
	 * Calls ServerApi.importFriends with selectedProvider. Unlike most methods here callback may
	 * be null, in which case an unmatched reply is dropped after the dialog closes.
	 */
	public static void importFriends(final Activity activity, final String selectedProvider, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, Integer, String>(){
			@Override
			protected void onPreExecute() {
				// Returns before show() for a finishing activity.
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.loading));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Does the network work off the main thread.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// Same random start and doubling as the other one-based loops.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					try {
						// The preferences are re-read on every attempt.
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// selectedProvider is passed unchanged. This class does not check its
						// value.
						retVal = ServerApi.getInstance().importFriends(selectedProvider, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// The third failure stores its message and ends the loop without sleeping.
						if (i == MAX_ATTEMPTS) {
							retVal = e.getMessage();
							break;
						}
						try {
							// Starting at 1100 ms, the waits are 1100 and 2200 ms.
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							// Ends the loop with retVal null.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				// A reply, the final error text, or null.
				return retVal;
			}
			protected void onProgressUpdate(final Integer... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// The dismiss comes before the isFinishing check, so a finishing activity still
				// has its dialog closed.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// After the dismiss, a finishing activity gets no dialog and no callback.
				if (activity.isFinishing()) {
					return;
				}
				// Status strings are checked before the callback, so the callback only sees other
				// replies.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showUnknownError(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// Guards against a null callback. Unmatched replies are then ignored.
					if (callback != null) {
						callback.onReply(serverResponse);
					}
				}
			}
		}.execute("ImportFriends.php");
	}

	/**
	 * Sends email and customPassword through ServerApi.loginWithEmail behind the validating_user
	 * dialog. Two codes differ from the generic mapping: "0" opens the invalid-credentials dialog
	 * instead of the unknown-error one, and "2" opens the user-blocked dialog.
	 */
	public static void loginWithEmail(final Activity activity, final String email, final String customPassword, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					// The dialog text is taken from the validating_user resource.
					progress.setMessage(activity.getString(R.string.validating_user));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// The worker-thread body, and it retries on ServerError only.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// The first wait is 1000 to 1999 ms.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					// Preferences are re-read per attempt.
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// Retries send the same email and customPassword again. This class does
						// not trim or transform either value.
						retVal = ServerApi.getInstance().loginWithEmail(email,  customPassword, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// On the third failure the message is stored and the loop ends.
						if (i == MAX_ATTEMPTS) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread.
			protected void onPostExecute(final String serverResponse){
				// The dismiss comes first here, so the dialog closes even when the activity is
				// finishing.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// Stops result handling for a finishing activity after the dialog is gone.
				if (activity.isFinishing()) {
					return;
				}
				// Unlike the generic mapping, "0" and "2" have login-specific dialogs further
				// down.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					// "0" is shown as invalid credentials, not as the unknown error used
					// elsewhere.
					AppUtils.showInvalidCredentialsDialog(activity);
				} else if (serverResponse.equals("2")) {
					// "2" opens the user-blocked dialog, and the callback is not called.
					AppUtils.showUserBlockedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// Only replies matching none of the seven checks reach callback, which must be
					// non-null.
					callback.onReply(serverResponse); // Return the response
				}
			}
		}.execute("LoginWithEmailCheckBlock.php");
	}
	/**
	 * Nickname counterpart of loginWithEmail. It uses the same retries, the same order of dismiss
	 * then check, and the same "0" and "2" dialogs, but calls ServerApi.loginWithNickname and
	 * shows the connecting message.
	 */
	public static void loginWithNickname(final Activity activity, final String nickname, final String customPassword, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					// Uses the connecting_to_yw text instead of validating_user.
					progress.setMessage(activity.getString(R.string.connecting_to_yw));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Does the network work on the worker thread.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// A random start of 1000 to 1999 ms, doubled after each completed sleep.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// nickname and customPassword are sent unchanged on each attempt.
						retVal = ServerApi.getInstance().loginWithNickname(nickname,  customPassword, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// The third failure ends the loop with its message as the result.
						if (i == MAX_ATTEMPTS) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread.
			protected void onPostExecute(final String serverResponse){
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// Checked after the dismiss, so only result handling is skipped for a finishing
				// activity.
				if (activity.isFinishing()) {
					return;
				}
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					// "0" is reported as invalid credentials.
					AppUtils.showInvalidCredentialsDialog(activity);
				} else if (serverResponse.equals("2")) {
					// "2" is reported as a blocked user.
					AppUtils.showUserBlockedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// callback must be non-null for an unmatched reply.
					callback.onReply(serverResponse); // Return the response
				}
			}
		}.execute("LoginWithNicknameCheckBlock.php");
	}

	/**
	 * Calls ServerApi.resetPassword with resetMethod and multiplePurpose. Besides the shared
	 * codes, "2" and "3" each open a message dialog built from string resources, and only replies
	 * outside all eight checks reach the callback. The overload that takes only a username calls a
	 * different ServerApi method.
	 */
	public static void requestPasswordReset(final Activity activity, final String resetMethod, final String multiplePurpose, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					// Shows the connecting text while the reset request runs.
					progress.setMessage(activity.getString(R.string.connecting_to_yw));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Worker-thread body with the one-based retry loop.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// A first wait of 1000 to 1999 ms.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// resetMethod and multiplePurpose go to ServerApi.resetPassword unchanged.
						retVal = ServerApi.getInstance().resetPassword(resetMethod, multiplePurpose, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// After the third failure the message becomes the result.
						if (i == MAX_ATTEMPTS) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread.
			protected void onPostExecute(final String serverResponse){
				// Returns before the dismiss for a finishing activity.
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// The strings tested below are all different, so at most one branch matches. null
				// is tested first so equals is safe.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showUnknownError(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else if (serverResponse.equals("2")) {
					// "2" opens a message dialog with the mail_error title and the
					// could_not_send_email text.
					AppUtils.showMessageDialog(activity, activity.getString(R.string.mail_error), activity.getString(R.string.could_not_send_email));
				} else if (serverResponse.equals("3")) {
					// "3" opens a message dialog with the illegal_request title and the
					// could_not_locate_your_password_reset text.
					AppUtils.showMessageDialog(activity, activity.getString(R.string.illegal_request), activity.getString(R.string.could_not_locate_your_password_reset));
				} else {
					// callback must be non-null for replies outside the eight handled cases.
					callback.onReply(serverResponse); // Return the response
				}
			}
		}.execute("PasswordReset.php");
	}

	/**
	 * Sends userName, userEmail, androidId, deviceModel, androidOSVersion and language to
	 * ServerApi.registerGuestUser, in that order, with the usual retries and status mapping.
	 */
	public static void registerGuestUser(final Activity activity, final String userName, final String userEmail, final String androidId, final String deviceModel, final String androidOSVersion, final String language,
										 final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					// The dialog text is a fixed English literal, not a string resource, so it is
					// not translated.
					progress.setMessage("Creating Account");
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			// Worker-thread body.
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// A first wait of 1000 to 1999 ms.
				long random = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= MAX_ATTEMPTS; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						// The six strings are sent unchanged. This class does not validate the
						// email format or check for empty values.
						retVal = ServerApi.getInstance().registerGuestUser(userName,  userEmail,  androidId,  deviceModel, androidOSVersion, language, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						// The third failure stores its message and leaves the loop.
						if (i == MAX_ATTEMPTS) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			// Runs on the main thread.
			protected void onPostExecute(final String serverResponse){
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// null is reported as a connection error.
				if (serverResponse == null) {
					AppUtils.showConnectionError(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionError(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerError(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showUnknownError(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDbConnectionError(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDbSelectError(activity);
				} else {
					// callback must be non-null for an unmatched reply.
					callback.onReply(serverResponse); // Return the response
				}
			}
		}.execute("RegGuestUser.php");
	}


    /**
     * Looks up a player by searchUsername on behalf of username, with a "searching" progress
     * dialog. The server's answer reaches callback.onReply only when it is not one of the status
     * strings handled in onPostExecute and not empty.
     */
    public static void searchUser(final Activity activity, final String username,
                                  final String searchUsername,
                                  final boolean searchByUsername,
                                  final ResponseCallback callback) {
        // Captured by the anonymous task. onPreExecute shows it and onPostExecute dismisses it.
        final ProgressDialog pd = new ProgressDialog(activity);

        // The task is kept in a local variable and started at the end of the method. An AsyncTask
        // instance can run only once, so each call builds a new one.
        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the request, and onPostExecute then also returns
                // early.
                if (activity.isFinishing()) {
                    return null;
                }
                // The singleton is fetched once and reused for every attempt, so all three calls
                // go to the address set just below.
                ServerApi api = ServerApi.getInstance();
                // The default preferences are read once for the address. The encryption flag is
                // read again in the loop.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                // An absent preference passes the empty string as the address.
                api.setServerIp(savedIp);

                // Stays null until a call returns normally.
                String result = null;
                // A local copy of the limit. It does not follow MAX_ATTEMPTS if that constant
                // changes.
                int attempts = 3;
                // Zero-based index of the current call.
                int attempt = 0;
                // A random start of 1000 to 1999 ms keeps clients from retrying in step, and it
                // doubles after every failure but the last. From a start of 1500 the waits are 1500
                // and 3000 ms, so three failures cost about 4.5 s before the task gives up.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                // At most three calls. The third ServerError returns its message, which
                // onPostExecute shows as a bad connection.
                while (attempt < attempts) {
                    // A normal return leaves the try and reaches the break after the catch.
                    try {
                        // The preferences are fetched again per attempt, so the flag tracks
                        // changes between retries.
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // Spaces are removed from the search term on every attempt, so "big dice
                        // 7" is sent as "bigdice7". The not-found dialog later quotes the original
                        // searchUsername, spaces included.
                        result = api.searchUser(username, searchUsername.replaceAll(" ", ""), searchByUsername, enableEncryption);
                    } catch (ServerError e) {
                        // Logging here is gated by AppConstants.DEBUG rather than DEBUG_LOGGING,
                        // so the two flags control different methods of this class.
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // attempt is zero-based, so attempts - 1 is the third call.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        // Only failures before the last reach this sleep.
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            // attempt advances only after a completed sleep. continue then
                            // re-tests the loop condition and skips the break below.
                            attempt++;
                            // Without continue the break after the catch would end the loop after
                            // one retry delay.
                            continue;
                        } catch (InterruptedException ignored) {
                            // After an interruption control falls through to the break below with
                            // result still null.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Ends the loop after a normal return or an interrupted sleep.
                    break;
                }
                // The reply, or null after an interruption.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss when the activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Here null opens a message dialog built from the communication_error strings, not
                // showConnectionError.
                if (result == null) {
                    // Title and body come from string resources, so they follow the device locale.
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.communication_error), activity.getString(R.string.could_not_connect_try_later));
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
                } else if (result.equals("")) {
                    // An empty reply counts as not found and does not reach the callback. The
                    // title and text are English literals that include the searched name.
                    AppUtils.showMessageDialog(activity, "No Such Player", searchUsername + " is not a registered Yatzy World player. You can invite the person to Yatzy World by clicking the 'Invite player' button.");
                } else {
                    // callback must be non-null for a non-empty unmatched reply.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // No dialog is shown for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Uses the searching text from resources.
                    pd.setMessage(activity.getString(R.string.searching));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        // onPreExecute runs synchronously inside execute, on the calling thread, before this
        // method returns.
        async.execute("SearchUser.php");
    }

    /**
     * Asks the server to start a password reset for username. Any answer outside the handled
     * status strings is passed to callback.onReply.
     */
    public static void requestPasswordReset(final Activity activity,
                                            final String username,
                                            final ResponseCallback callback) {
        // Dialog for the single-username reset request, shown and dismissed by the task below.
        final ProgressDialog pd = new ProgressDialog(activity);

        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) {
                    return null;
                }
                // One ServerApi reference serves all attempts.
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                // Null until a normal return.
                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms, doubled after each completed sleep.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                // attempt moves only after a completed sleep, so an interrupt ends the loop with
                // no further call.
                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // Calls ServerApi.requestPasswordReset with username, not the
                        // resetPassword call used by the four-argument overload above.
                        result = api.requestPasswordReset(username, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // Returns the third failure's message directly from doInBackground.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            // Starting at 1200 ms, the waits are 1200 and 2400 ms.
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            // Falls through to the break with result null.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Stops the loop after a normal return or an interruption.
                    break;
                }
                // The reply or null.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Skips both the dismiss and the result handling for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Only the five shared codes are handled here, without the "2" and "3" dialogs of
                // the other overload.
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
                    // callback must be non-null here.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Connecting text from resources.
                    pd.setMessage(activity.getString(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        // Starts the task, and onPreExecute runs before this call returns.
        async.execute("RequestPasswordReset2.php");
    }

    /**
     * Sends FBid, achievementId and value through ServerApi.saveAchievement with no progress
     * dialog and no callback, so a successful save shows nothing. Error strings still open the
     * usual dialogs.
     */
    public static void saveAchievement(final Activity activity,
                                       final String FBid,
                                       final String achievementId,
                                       final String value) {
        // No dialog is built, so the task runs with nothing on screen.
        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the save.
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                // Up to three calls, with the continue and break pattern of searchUser.
                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // FBid, achievementId and value are sent unchanged on each attempt.
                        result = api.saveAchievement(FBid, achievementId, value, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // The third failure's message goes to onPostExecute, where a status match
                        // opens a dialog.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns without any dialog for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                // There is no else branch, so unmatched replies are silently ignored.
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
                } else if (result.equals("1")) {
                    // no-op
                }
            }

            // Only the finishing check, since this request shows no dialog.
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("SaveAchievement.php");
    }

    /**
     * Fetches the required app version for the platform chosen by android. The raw answer,
     * presumably a version string, goes to callback.onReply unless it matches a handled status
     * code.
     */
    public static void checkRequiredAppVersion(final Activity activity,
                                               final boolean android,
                                               final ResponseCallback callback) {
        // No ProgressDialog is built for the version check.
        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity gets null, which onPostExecute discards.
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                // Applies the stored address before the first call.
                api.setServerIp(savedIp);

                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                // Three calls at most.
                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        // Shows no dialog, so retries of up to about 4.5 s run with nothing on
                        // screen.
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // The boolean android is passed to ServerApi as is, and this class does
                        // not read it.
                        result = api.getRequiredAppVersion(android, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // Unlike most methods here, the last failure returns null instead of the
                        // exception message.
                        if (attempt == attempts - 1) {
                            // Three failures therefore always end in the connection-error dialog.
                            return null;
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    break;
                }
                // The reply, or null after an interruption.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity receives nothing.
                if (activity.isFinishing()) {
                    return;
                }
                // null comes both from three failures and from an interrupted sleep.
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
                    // callback must be non-null and receives the unmatched reply unchanged.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // Only the finishing check, since no dialog is used.
                if (activity.isFinishing()) {
                    return;
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("AndroidRequiredAppVersion.php");
    }

    /**
     * Calls ServerApi.removeFriend with username, playerId and friendUsername. For any unmatched
     * reply it shows the user_removed toast and then calls the callback, whatever the reply
     * contains.
     */
    public static void removeFriend(final Activity activity,
                                    final String username,
                                    final String playerId,
                                    final String friendUsername,
                                    final ResponseCallback callback) {
        // Dialog shown while the removal runs.
        final ProgressDialog pd = new ProgressDialog(activity);

        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) {
                    return null;
                }
                // One ServerApi reference serves every attempt.
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                // attempt advances only after a completed sleep.
                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // The three identifiers are sent unchanged on each attempt.
                        result = api.removeFriend(username, playerId, friendUsername, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // The third failure returns its message.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Ends the loop after a normal return or an interruption.
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Status strings come first, so the toast below is not shown for them.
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
                    // The toast is shown before the callback runs, including for an empty reply.
                    AppUtils.showToast(activity, activity.getString(R.string.user_removed));
                    // callback must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Shows the removing_friend text.
                    pd.setMessage(activity.getString(R.string.removing_friend));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("RemoveFriend.php");
    }

    /**
     * Calls ServerApi.removeAccountPicture with username and imageUrl. Only the reply "1" reaches
     * the callback. Any other string outside the status list is dropped after the dialog closes.
     */
    public static void removeAccountPicture(final Activity activity,
                                            final String username,
                                            final String imageUrl,
                                            final ResponseCallback callback) {
        final ProgressDialog pd = new ProgressDialog(activity);

        // Built here and started at the end of the method.
        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                // Null until a normal return.
                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // imageUrl is forwarded unchanged. This class does not parse or check it.
                        result = api.removeAccountPicture(username, imageUrl, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // The final error message becomes the result.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // null gives the connection-error dialog.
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
                } else if (result.equals("1")) {
                    // Exact match on "1". "01" or "1 " would be silently ignored.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Shows the connecting text.
                    pd.setMessage(activity.getString(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("RemoveAccountPicture.php");
    }

    /**
     * Calls ServerApi.removeAccount with FBid and username. As in removeAccountPicture, only "1"
     * is forwarded to the callback.
     */
    public static void removeAccount(final Activity activity,
                                     final String FBid,
                                     final String username,
                                     final ResponseCallback callback) {
        final ProgressDialog pd = new ProgressDialog(activity);

        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // FBid and username are sent unchanged on each attempt.
                        result = api.removeAccount(FBid, username, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // The third failure returns its message.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // null gives the connection-error dialog.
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
                } else if (result.equals("1")) {
                    // Only an exact "1" reaches the callback, which must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // Shows the connecting text.
                    pd.setMessage(activity.getString(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("RemoveAccount.php");
    }

    /**
     * Registers a new account. "1" and "2" are rejection reasons shown to the user, and "0" is the
     * only answer forwarded to callback.onReply. Unlike the other requests, "0" here is not a
     * not-found error.
     */
    public static void registerUser(final Activity activity,
                                    final String email,
                                    final String username,
                                    final String lastName,
                                    final String firstName,
                                    final String gendeR,
                                    final String FBID,
                                    final String googleId,
                                    final String countrycode,
                                    final ResponseCallback callback) {
        // Dialog for the registration request.
        final ProgressDialog pd = new ProgressDialog(activity);

        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                // Null until a normal return.
                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A first wait of 1000 to 1999 ms.
                long baseDelay = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // All eight strings are forwarded unchanged, in the order
                        // ServerApi.registerUser declares them.
                        result = api.registerUser(email, username, lastName, firstName, gendeR, FBID, googleId, countrycode, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        // The third failure returns its message.
                        if (attempt == attempts - 1) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            // result is already null here, because it is only set by a normal
                            // return. Clearing it makes that explicit before the next attempt.
                            result = null;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                            // Leaves result null after an interruption, so the task reports a
                            // connection error.
                            result = null;
                        }
                    }
                    // Ends the loop after a normal return or an interruption.
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dismiss comes before the isFinishing check, so a finishing activity still
                // has its dialog closed.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Only result handling is skipped for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                // The unknown-error check for "0" is absent here, because "0" is handled at the
                // end of the chain.
                if (result == null) {
                    AppUtils.showConnectionError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("1")) {
                    // "1" opens a registration-failed dialog with the
                    // this_email_address_already_reg text.
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.this_email_address_already_reg));
                } else if (result.equals("2")) {
                    // "2" opens a registration-failed dialog with the nickname_occupied_info text.
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.nickname_occupied_info));
                } else if (result.equals("-1")) {
                    AppUtils.showServerError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectError(activity);
                } else if (result.equals("0")) {
                    // callback must be non-null for "0". Unmatched replies are dropped.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    pd.setMessage(activity.getString(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        };
        async.execute("RegUser.php");
    }


	
	// Send a new message to another player
	public static void sendMessage(final Activity activity, final String username, final String password, final String usernameTo, final String message, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.sendMessage with username, password, usernameTo and message behind the
		// sending_messages dialog. Its loop counts tries upward inside while(true).
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				// A finishing activity skips the send.
				if(activity.isFinishing())
					return null;
				
				// The same preferences object supplies the address. The flag is read again per
				// attempt below.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				// An absent key passes the empty string as the address.
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				// A fresh Random per task, used only for the start delay.
				Random rand = new Random();
				// Incremented before each call, so it reads 1 during the first attempt.
				int tries = 0;
				// nextInt(RETRY_BASE_DELAY_MS) ties both the floor and the spread to the constant:
				// 1000 gives 1000 to 1999 ms, and 2000 would give 2000 to 3999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				// Null until a call returns normally.
				String answer = null;
				
				// The loop has no condition. It ends with break on success, with return on the
				// third failure, or with break after an interrupted sleep.
				while(true) {
					
					// tries equals MAX_ATTEMPTS during the third call, which the catch uses to
					// stop.
					tries++;
					
					try {
						
						// A retry sends the same arguments again, including the same message text.
						answer = ServerApi.getInstance().sendMessage(
								username, 
								password, 
								usernameTo, 
								message, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						// Success skips the sleep and doubling below.
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// Earlier failures leave the catch and fall through to the sleep, because
						// nothing in the catch ends the iteration.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					// Reached only after a failure before the third.
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Keeps the interrupt status for the executor thread.
						Thread.currentThread().interrupt();
						// Ends the loop with answer still null.
						break;
					}
					
					// Starting at 1300 ms, the waits are 1300 and then 2600 ms.
					delay *= 2;
				}
				
				// The reply or null.
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				// Dismiss failures are caught and, with logging on, printed.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}

				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else {
					
					// callback must be non-null for an unmatched reply.
					callback.onReply(response);

				}

			}

			@Override
			protected void onPreExecute() {
				
				// No dialog for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.sending_messages));
					// Shows the sending_messages text set just above.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SendMessageUTF8.php");
	}
	
	// Set a new account picture by uploading the image bytes to the server
	public static void setAccountPicture(final Activity activity, final String username, final String password, final byte[] bytes, final ResponseCallback callback) {
		 		
		// Uploads bytes through ServerApi.uploadAccountPicture with username and password. No
		// dialog is built, and onPreExecute only checks isFinishing.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				// A finishing activity skips the upload.
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms with the default constant.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// bytes is passed by reference on every attempt, so changes the caller
						// makes to the array before the task runs are what gets uploaded.
						answer = ServerApi.getInstance().uploadAccountPicture(
								username, 
								password, 
								bytes, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
										
					// Runs only after failures before the third.
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					// Doubled after each completed sleep.
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				// A finishing activity receives nothing.
				if(activity.isFinishing())
					return;
				
				// A null result returns here with no dialog, unlike the other methods.
				if(response == null)
					return;
				
				// The remaining checks mirror the usual status mapping.
				if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else if(response.equals("1")) {
					
					// Only "1" is forwarded, and callback may be null. Other unmatched replies
					// produce nothing.
					if(callback != null)
						callback.onReply(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				// Only the finishing check, since this upload shows no dialog.
				if(activity.isFinishing())
					return;
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetAccountPicture.php");
	}
	
	// Update the chat enabled setting
	public static void setChatEnabled(final Activity activity, final String username, final String password, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.setChatEnabled with username and password behind the loading dialog. An
		// unmatched reply goes to callback when one is given.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// Only the two credentials and the encryption flag are sent.
						answer = ServerApi.getInstance().setChatEnabled(
								username, 
								password, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else {
					// callback may be null here, and unmatched replies are then ignored.
					if(callback != null)
						callback.onReply(response);
				}
			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.loading));
					// Shows the loading text set just above.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetChatEnabled.php");
	 }

	// Accepts end user license agreement
	public static void acceptEula(final Activity activity, final String username, final String password, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.acceptEula with username and password. Only the reply "1" reaches the
		// callback, which may be null.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// The credentials are sent unchanged on each attempt.
						answer = ServerApi.getInstance().acceptEula(
								username, 
								password, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else if(response.equals("1")) {
					
					// Forwards "1" only if a callback was given. Other unmatched replies are
					// dropped.
					if(callback != null)
						callback.onReply(response);
				}
			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.loading));
					// Shows the loading text set just above.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("AcceptEULA.php");
	 }

	// Unblock another player
	public static void unblockUser(final Activity activity, final String username, final String password, final String usernameToUnblock, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.unblockUser with username, password and usernameToUnblock behind the
		// connecting dialog, and forwards any unmatched reply.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// usernameToUnblock is sent unchanged. This class does not trim it.
						answer = ServerApi.getInstance().unblockUser(
								username, 
								password, 
								usernameToUnblock,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);

				} else if(response.equals("SERVER_BAD_CONNECTION")) {

					AppUtils.showBadConnectionError(activity);

				} else if(response.equals("-1")) {

					AppUtils.showServerError(activity);

				}  else if(response.equals("0")) {

					AppUtils.showUnknownError(activity);

				} else if(response.equals("DB_CON_ERROR")) {

					AppUtils.showDbConnectionError(activity);

				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);

				} else {
					// callback must be non-null here.
					callback.onReply(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.connecting_to_yw));
					// Shows the connecting text set just above.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("UnblockUser.php");
	 }

	// Add a player to the friend list
	public static void addFriend(final Activity activity, final String username, final String password, final int friendId, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.addFriend with username, password and the numeric friendId. An empty
		// reply opens a no-such-player dialog, and other unmatched replies reach the callback.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// friendId is an int, sent as given with no range check.
						answer = ServerApi.getInstance().addFriend(
								username, 
								password, 
								friendId,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else if(response.equals("")) {
					
					// An empty reply counts as not found. The title and text come from resources.
					AppUtils.showMessageDialog(activity, activity.getString(R.string.no_such_player), activity.getString(R.string.user_is_not_reg));

				} else {
					
					// callback must be non-null for a non-empty unmatched reply.
					callback.onReply(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.adding_friend));
					// Shows the adding_friend text.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("AddFriend.php");
	 }

	// Set a secondary e-mail address for the account
	public static void setSecondaryEmail(final Activity activity, final String username, final String password, final String number, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Calls ServerApi.setSecondaryEmail with username, password and number, and forwards any
		// unmatched reply.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerIp(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// A start delay of 1000 to 1999 ms.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// number is sent as the third argument unchanged. Nothing here checks its
						// format.
						answer = ServerApi.getInstance().setSecondaryEmail(
								username, 
								password, 
								number,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// The third failure returns its message.
						if(tries == MAX_ATTEMPTS)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				// Returns before the dismiss for a finishing activity.
				if(activity.isFinishing())
					return;
				
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				// null gives the connection-error dialog.
				if(response == null) {
					
					AppUtils.showConnectionError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnectionError(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showUnknownError(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDbConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDbSelectError(activity);
					
				} else {
					
					// callback must be non-null here.
					callback.onReply(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.connecting_to_yw));
					// Shows the connecting text set just above.
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetSecondaryEmail.php");
	 }



    /**
     * Calls ServerApi.addFriendWithEmail with userEmail, friendEmail and nick. There is no
     * callback, so every outcome ends in a dialog shown by onPostExecute.
     */
    public static void addFriendWithEmail(final Activity activity, final String userEmail, final String friendEmail, final String nick) {

        // Dialog captured by the task.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        // The task is stored locally and started at the end of the method.
        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                // Shows the adding_friend text.
                try {
                    progressDialog.setMessage(activity.getString(R.string.adding_friend));
                    progressDialog.show();
                } catch (Exception e) {
                    if(AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;
                // The address from preferences, or the empty string when unset.
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // Initialize with the correct IP/port
                ServerApi.getInstance().setServerIp(serverIp);

                // Null until a normal return.
                String result = null;

                // Configure your retry parameters
                int maxRetries = 3;
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                // Read from the preferences whether encryption is used
                boolean useEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                // i counts calls from zero, so the last one has i == maxRetries - 1.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Call the API function
                        result = ServerApi.getInstance().addFriendWithEmail(
                                userEmail,
                                friendEmail,
                                nick,
                                useEncryption
                        );
                        // If successful, break out of the loop
                        break;
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1) {
                            // All retries failed, return the error message
                            return serverError.getMessage();
                        } else {
                            // Sleeps only before the second and third calls. A start of 1500 ms
                            // gives 1500 and 3000 ms.
                            try {
                                // Wait before the next retry
                                Thread.sleep(baseDelayMillis);
                                // Exponential backoff
                                baseDelayMillis *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                // Leaves the loop with result null, and onPostExecute shows the
                                // connection-error dialog.
                                break;
                            }
                        }
                    }
                }

                // The reply or null.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Show Result on main thread here.
                if (activity.isFinishing())
                    return;
                // Returns before the dismiss for a finishing activity.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if(AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // Status codes, the empty not-found reply and two numeric codes have their own
                // dialogs. Any other string opens a confirmation built from
                // added_user_to_your_list through the single-text overload of showMessageDialog.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else if (result.equals(""))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.no_such_player), activity.getString(R.string.user_is_not_reg));
                else if (result.equals("10001"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.yatzy_world), activity.getString(R.string.user_already_in_list));
                else if (result.equals("2"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.yatzy_world), activity.getString(R.string.user_not_found));
                else
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.added_user_to_your_list));

            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("AddFriendWithEmail.php");
    }

    /**
     * Known error strings are shown as dialogs here. Every other reply, whatever it means, is
     * passed to callback.onReply, so the caller must tell success from failure by the string
     * itself.
     */
    public static void updateNick(final Activity activity, final String deviceId, final String nick, final String email, final ResponseCallback callback){
        // Dialog captured by the task.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        // A new task per call, because an AsyncTask can run only once.
        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                // Shows the connecting text.
                try {
                    progressDialog.setMessage(activity.getString(R.string.connecting_to_yw));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(serverIp);
                // Read once before the loop, unlike the earlier methods, so all three attempts use
                // the flag value from the start of the task.
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                // Null until a call returns.
                String result = null;

                int maxRetries = 3;
                // A first wait of 1000 to 1999 ms.
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                // Three calls at most.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // deviceId, nick and email are sent unchanged.
                        result = ServerApi.getInstance().updateNick(deviceId, nick, email, enableEncryption);
                        // Returning inside the try ends the task on the first normal reply. The
                        // loop's own exit is reached only through the interrupt break.
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            // Only failures before the third reach this sleep.
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                // Keeps the interrupt status.
                                Thread.currentThread().interrupt();
                                // Ends the loop with result still null.
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                // Null at this point, since success and the final failure both return inside the
                // loop.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // Show Result on main thread here.
                if (activity.isFinishing())
                    return;

                // Dismiss failures are caught so the result is still handled.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // null gives the connection-error dialog.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onReply(result);

            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateNick.php");

    }

    /**
     * Sends deviceToBlock and reason through ServerApi.blockUser, with the same retry and string
     * handling as updateNick. Every unmatched reply goes to callback.onReply.
     */
    public static void blockUser(final Activity activity, final String deviceId, final String deviceToBlock, final String reason, final ResponseCallback callback){
        // Dialog for the block request.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                try {
                    // Shows the blocking_user text.
                    progressDialog.setMessage(activity.getString(R.string.blocking_user));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // The address is applied before the loop.
                ServerApi.getInstance().setServerIp(serverIp);
                // Read once, so every attempt uses the same flag.
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                // Three calls at most.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // deviceId, deviceToBlock and reason are sent unchanged on each attempt.
                        result = ServerApi.getInstance().blockUser(deviceId, deviceToBlock, reason, enableEncryption);
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                // Ends the loop with result null.
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                // Reached only after an interruption, so it is null.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // The dismiss comes before the isFinishing check, so the dialog closes even for a
                // finishing activity.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // Show Result on main thread here.
                if (activity.isFinishing())
                    return;

                // null gives the connection-error dialog, and callback must be non-null for
                // unmatched replies.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onReply(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("blockEmail");
    }

    /**
     * Calls ServerApi.updatePurchases with userId, userNick and the four ints noAds, ivMul,
     * premium and version behind the upgrade dialog. The ints are forwarded without checks.
     */
    public static void updatePurchases(final Activity activity,  String userId, String userNick, int noAds, int ivMul, int premium, int version, final ResponseCallback callback){
        // This try covers only building the dialog and the task and calling execute. Exceptions
        // thrown later inside the task's callbacks happen after this method has returned and are
        // not caught here.
        try{

            // Dialog captured by the task.
            final ProgressDialog progressDialog = new ProgressDialog(activity);

            // Integer is the progress type, and the String result goes to onPostExecute.
            AsyncTask<String, Integer, String> request = new AsyncTask<String, Integer, String>() {

                @Override
                protected void onPreExecute() {
                    // Do steps on the main thread here.
                    if (activity.isFinishing())
                        return;

                    try {
                        progressDialog.setMessage(activity.getString(R.string.upgrade));
                        progressDialog.show();
                    } catch (Exception e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                    }

                }

                // This task has no isFinishing check before the network call, so the update is
                // sent even when the activity is finishing.
                @Override
                protected String doInBackground(String... params) {
                    // Do operations off the main thread here.
                    // Initialize API and Encryption
                    String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                    // An absent key gives the empty string.
                    ServerApi.getInstance().setServerIp(serverIp);
                    // Read once for all attempts.
                    boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                    String result = null;

                    int maxRetries = 3;
                    // Uses the literal 1000 instead of RETRY_BASE_DELAY_MS, so changing that
                    // constant does not alter this first wait.
                    long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                    // Three calls at most.
                    for (int i = 0; i < maxRetries; i++) {
                        try {
                            // userId, userNick and the ints are effectively final parameters, so
                            // the anonymous class can use them without the final keyword.
                            result = ServerApi.getInstance().updatePurchases(
                                    userId,
                                    userNick,
                                    noAds,
                                    ivMul,
                                    premium,
                                    version,
                                    enableEncryption);
                            // The first normal reply ends the task.
                            return result; // Return the result if successful
                        } catch (ServerError serverError) {
                            if (AppConstants.DEBUG_LOGGING)
                                serverError.printStackTrace();
                            // If not the last retry, wait before retrying
                            if (i < maxRetries - 1) {
                                // Only failures before the third sleep. A start of 1400 ms gives
                                // 1400 and 2800 ms.
                                try {
                                    Thread.sleep(baseDelayMillis);
                                    baseDelayMillis *= 2; // Exponential backoff
                                } catch (InterruptedException ie) {
                                    Thread.currentThread().interrupt();
                                    // Ends the loop with result null.
                                    break;
                                }
                            } else {
                                // After max retries, proceed with error handling
                                return serverError.getMessage();
                            }
                        }
                    }
                    // Null when reached, after an interruption.
                    return result;
                }

                // Runs on the main thread.
                @Override
                protected void onPostExecute(String result) {
                    // Show Result on main thread here.

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Only result handling is skipped for a finishing activity.
                    if (activity.isFinishing())
                        return;

                    // There is no DB_SELECT_DB_ERROR branch here, so that string reaches
                    // callback.onReply along with any other unmatched reply.
                    if (result == null)
                        AppUtils.showConnectionError(activity);
                    else if (result.equals("-1"))
                        AppUtils.showServerError(activity);
                    else if (result.equals("SERVER_BAD_CONNECTION"))
                        AppUtils.showBadConnectionError(activity);
                    else if (result.equals("0"))
                        AppUtils.showUnknownError(activity);
                    else if (result.equals("DB_CON_ERROR"))
                        AppUtils.showDbConnectionError(activity);
                    else
                        callback.onReply(result);
                }

                @Override
                protected void onProgressUpdate(Integer... text) {
                    super.onProgressUpdate(text);
                }
            };

            // Starts the task, and onPreExecute runs inside this call.
            request.execute("UpdatePurchases.php");
        } catch (Exception e) {
          // Printed without the DEBUG_LOGGING gate used elsewhere.
          e.printStackTrace();
        }
    }

    /**
     * Overload of setChatEnabled that sends deviceId, deviceToBlock and enable through
     * ServerApi.isChatEnabled. Nothing is shown while the call runs, but error codes still open
     * dialogs when it ends.
     */
    public static void setChatEnabled(final Activity activity, String deviceId, String deviceToBlock, final boolean enable, final ResponseCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {
            // Only the finishing check. No message is set or shown.
            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;
            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(serverIp);
                // Read once for all attempts.
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                // Three calls at most.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // enable is sent as given together with the two device strings.
                        result = ServerApi.getInstance().isChatEnabled(deviceId, deviceToBlock, enable, enableEncryption);
                        // The first normal reply ends the task.
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                // Null when reached.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Show Result on main thread here.

                try {
                    // isShowing is false because the dialog was never shown, so dismiss is
                    // skipped.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // A finishing activity receives nothing.
                if (activity.isFinishing())
                    return;

                // There is no "0" branch here, so that reply goes to callback.onReply like any
                // other unmatched string.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onReply(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("ChatEnabled.php");
    }

    /**
     * Sends deviceId, nickname, name, surname, country, imageName and facebookId through
     * ServerApi.updateUserWithCountry in the background, with the usual three-attempt back-off.
     * The method takes no callback.
     */
    public static void updateUser(final Activity activity,  String deviceId, String nickname, String name, String surname, String country, String imageName, String facebookId){
        // The task is stored locally and started at the end of the method.
        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.

                if (activity.isFinishing())
                    return;

            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                // A first wait of 1000 to 1999 ms.
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // The seven strings are sent unchanged, in this order.
                        result = ServerApi.getInstance().updateUserWithCountry(deviceId, nickname, name, surname, country, imageName, facebookId, enableEncryption);
                        // The first normal reply ends the task.
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // result is already null here, because it is only set by a normal return.
                        result = null;
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                // Ends the loop with result null.
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                // Null when reached.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateUser.php");
    }

    /**
     * Only a reply of "0" reaches callback.onReply. The other listed strings open dialogs, and a
     * reply that matches none of them produces neither a dialog nor a callback.
     */
    public static void convertGuestUser(final Activity activity,  String deviceId, String email, String password, String verifyPass, String nickname, final ResponseCallback callback){
        // Dialog for the conversion request.
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                try {
                    // The text is an English literal, not a string resource.
                    progressDialog.setMessage("Converting Account");
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                // Three calls at most, and each chooses its ServerApi method anew from nickname.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Check if nickname is provided
                        if (nickname != null) {
                            // A null nickname selects the four-field call. An empty string is not
                            // null and still goes to this nickname variant.
                            result = ServerApi.getInstance().convertGuestUserWithNickname(deviceId, email, password, verifyPass, nickname, enableEncryption);
                        } else {
                            // The call used when nickname is null. It sends deviceId, email,
                            // password and verifyPass.
                            result = ServerApi.getInstance().convertGuestUser(deviceId, email, password, verifyPass, enableEncryption);
                        }
                        // The first normal reply ends the task.
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Show Result on main thread here.

                if (activity.isFinishing())
                    return;

                // Dismiss failures are caught so the result is still handled.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // "0" has no unknown-error branch here. It is the only reply passed on, and "3"
                // shows an English literal title and text.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else if (result.equals("3"))
                    AppUtils.showMessageDialog(activity, "Device Blocked", "This device has been misusing Sample Tabletop Studio and may no longer connect.");
                else if (result.equals("1"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.this_email_address_already_reg));
                else if (result.equals("2"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.nickname_occupied_info));
                else if (result.equals("0"))
                    callback.onReply(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("ConvertGuestUser.php");
    }

    /**
     * Sends deviceId, nickname, name, surname, country and facebookId through
     * ServerApi.updateUserDeviceInfo with no dialog or callback. Unlike updateUser it sends no
     * imageName.
     */
    public static void updateUserProfile(final Activity activity,  String deviceId, String nickname, String name, String surname, String country, String facebookId){
        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.

                if (activity.isFinishing())
                    return;

            }

            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;

                // Initialize API and Encryption
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = RETRY_BASE_DELAY_MS + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // The six strings are sent unchanged on each attempt.
                        result = ServerApi.getInstance().updateUserDeviceInfo(deviceId, nickname, name, surname, country, facebookId, enableEncryption);
                        // The first normal reply ends the task.
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // If not the last retry, wait before retrying
                        if (i < maxRetries - 1) {
                            try {
                                Thread.sleep(baseDelayMillis);
                                baseDelayMillis *= 2; // Exponential backoff
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                // Ends the loop with result null.
                                break;
                            }
                        } else {
                            // After max retries, proceed with error handling
                            return serverError.getMessage();
                        }
                    }
                }
                // Null when reached.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateUser.php");
    }


    /**
     * Disables "new game" indicator for the current user.
     * @param context the current context
     * @param response the response callback
     */
    public static void disableNewGameIndicator(final Activity context, final String requestKey,
                                                        final ResponseCallback response ) {
        // A local class rather than an anonymous one. It can use context, requestKey and response
        // because they are final parameters.
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                // Only the finishing check, since no dialog is used.
                if (context.isFinishing())
                    return;
            }

            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the request.
                if (context.isFinishing())
                    return null;

                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                // Null until a normal return.
                String resMsg = null;
                // A first wait of 1000 to 1999 ms.
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // requestKey is sent unchanged, and the encryption flag is read per
                        // attempt.
                        resMsg = ServerApi.getInstance().disableNewGameIndicator(
                            requestKey,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Ends the loop with resMsg null.
                            break;
                        }
                    }
                }
                // The reply or null.
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // A finishing activity receives nothing.
                if (context.isFinishing())
                    return;

                // response may be null, and unmatched replies are then ignored.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onReply(serverResponse);
            }
        }
        // A new instance per call, since each task can run only once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("AndroidDisableNewGameIndicator.php");
    }

    /**
     * Updates current registered user data.
     * @param context the current context
     * @param fbkey the fbkey
     * @param callee ywid
     * @param username new username
     * @param email new email
     * @param password new password
     * @param currency new preferred currency
     * @param language new locale
     * @param response the response callback
     */
    public static void updateUser(final Activity context, final String fbkey, final String callee,
                                         final String username, final String email, final String password,
                                         final String currency, final String language,
                                         final ResponseCallback response ) {
        // Not declared final but effectively final, so the local class below can use it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        // Local task class. It uses the enclosing parameters and the dialog.
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
                    // Shows the connecting text.
                    progressDialog.setMessage(context.getString(R.string.connecting_to_yw));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                if (context.isFinishing())
                    return null;

                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // A first wait of 1000 to 1999 ms.
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Calls ServerApi.changePassword with all seven strings, so one request
                        // carries username, email, password, currency and language together.
                        resMsg = ServerApi.getInstance().changePassword(
                            fbkey, callee, username, email, password, currency, language,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                            // Clears resMsg, although it is already null because only a normal
                            // return sets it.
                            resMsg = null;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Leaves resMsg null so an interruption shows the connection-error
                            // dialog.
                            resMsg = null;
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // Returns before the dismiss for a finishing activity.
                if (context.isFinishing())
                    return;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // Only "1" reaches response, which is not null-checked. Other unmatched replies
                // close the dialog and end silently.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (serverResponse.equals("1"))
                    response.onReply(serverResponse);
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }
        }

        // A new task instance, started with the endpoint name.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("UpdateUser.php");
    }

    /**
     * Quietly updates user. More info in {@link ServerApi#changePassword(String, String, String, String, String,
     * String, String, boolean)}.
     * @param context the current context
     * @param fbkey the fbkey
     * @param callee ywid
     * @param password the new password
     * @param resFunction the response callback
     */
    public static void updateUserQuietly(final Activity context, final String fbkey, final String callee,
                                         final String password, final ResponseCallback resFunction) {
        // Local task class with no dialog.
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            /**
             * Shows nothing, which is what makes this variant quiet.
             */
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the request.
                if (context.isFinishing())
                    return null;

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Calls ServerApi.updateDeviceToken with fbkey, callee and password.
                        resMsg = ServerApi.getInstance().updateDeviceToken(
                            fbkey, callee, password,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // The reply or null.
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // A finishing activity receives nothing.
                if (context.isFinishing())
                    return;

                // Error strings still open dialogs even though no progress dialog was shown.
                // resFunction must be non-null for unmatched replies.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else
                    resFunction.onReply(serverResponse);
            }
        }
        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("UpdateUser.php");
    }

    /**
     * Fetches the front-end server IP.
     * @param context the current context
     * @param response the response callback
     */
    public static void fetchFrontEndServerIp(final Activity context,
                                             final ResponseCallback response) {
        // Dialog captured by the local class below.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
                    // getText keeps any styling in the resource.
                    progressDialog.setMessage(context.getText(R.string.connecting_to_yw));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                if (context.isFinishing())
                    return null;

                // The stored address is applied before asking for the front-end address. This
                // method does not write the answer back to preferences and leaves that to the
                // callback.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                // Null until a normal return.
                String resMsg=null;
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Only the encryption flag is sent.
                        resMsg = ServerApi.getInstance().fetchFrontEndServerIp(
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // On the third failure the message is discarded.
                        if (i == maxRetries - 1) {
                            if (AppConstants.DEBUG_LOGGING)
                                serverErr.printStackTrace();
                            // Returning null sends three failures to the connection-error dialog.
                            return null;
                        }
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // Ends the loop with resMsg null.
                            break;
                        }
                    }
                }
                // The reply or null.
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // Returns before the dismiss for a finishing activity.
                if (context.isFinishing())
                    return;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // Only null, "SERVER_BAD_CONNECTION" and "-1" (no address) become error dialogs for
                // this endpoint, so "-1" is never stored as the server address. Other numeric and
                // database codes reach the callback unchanged.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else
                    response.onReply(serverResponse);
            }
        }

        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("AndroidFrontEndServerIP.php");
    }

    /**
     * Fetches game configuration for registered user. If requestKey is blank, it attempts to fetch default
     * game configuration.
     * @param context the current context
     * @param requestKey the requestKey, pass blank for default game configuration
     * @param response the response callback
     */
    public static void fetchGameConfiguration(final Activity context, final String requestKey,
                                              final ResponseCallback response) {
        // Dialog captured by the local class.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
                    progressDialog.setMessage(context.getString(R.string.loading));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the request.
                if (context.isFinishing())
                    return  null;

                // Null until a normal return.
                String resMsg=null;
                // A first wait of 1000 to 1999 ms.
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    // The branch is chosen again on every attempt, from the same requestKey.
                    try {
                        // requestKey must be non-null, since equals is called on it. An empty key
                        // selects the guest call and any other key the keyed call.
                        if (requestKey.equals("")) {
                            // This guest branch does not call setServerIp, so it uses whatever
                            // address the ServerApi singleton already holds.
                            resMsg = ServerApi.getInstance().getGameConfigurationForGuest(
                                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                    .getBoolean("enable_encryption", true)
                            );
                        } else {

                            // Only the keyed branch applies the stored address.
                            ServerApi.getInstance().setServerIp(PreferenceManager
                                .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                            );
                            // requestKey is sent unchanged.
                            resMsg = ServerApi.getInstance().getGameConfiguration(
                                requestKey,
                                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                    .getBoolean("enable_encryption", true)
                            );
                        }

                        // A normal return from either branch ends the loop.
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // The dismiss comes before the isFinishing check.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // Only result handling is skipped for a finishing activity.
                if (context.isFinishing())
                    return;

                // response may be null, and unmatched replies are then ignored.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onReply(serverResponse);
            }
        }
        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("GameConfiguration.php");
    }

    /**
     * Fetches WBG apps list.
     * @param context the current context
     * @param excludeCurrent whatever to exclude current app in the list
     * @param response the response callback
     */
    public static void fetchWbgApps(final Activity context,
                                                     final boolean excludeCurrent,
                                                     final ResponseCallback response ) {
        // Calls ServerApi.getWbgApps with excludeCurrent behind the loading dialog. There is no
        // "0" check, so a "0" reply reaches response like data, and response may be null.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
                    progressDialog.setMessage(context.getString(R.string.loading));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                if (context.isFinishing())
                    return null;

                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // excludeCurrent is sent as given.
                        resMsg = ServerApi.getInstance().getWbgApps(
                            excludeCurrent,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // The dismiss comes before the isFinishing check.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // Only result handling is skipped for a finishing activity.
                if (context.isFinishing())
                    return;

                // Checks five cases, and everything else goes to response when it is non-null.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onReply(serverResponse);
            }
        }
        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("AndroidWBGApps.php");
    }

    /**
     * Fetches active games count.
     * @param context the current context
     * @param requestKey the requestKey
     * @param fbkey the fbkey
     * @param response the response callback
     */
    public static void fetchActiveGamesCount(final Activity context, final String requestKey, final String fbkey,
                                                                  final ResponseCallback response) {
        // Calls ServerApi.getActiveGamesCount with requestKey and fbkey behind the connecting
        // dialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return ;

                try {
                    progressDialog.setMessage(context.getString(R.string.connecting_to_yw));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // A finishing activity skips the request.
                if (context.isFinishing())
                    return  null;

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // requestKey and fbkey are sent unchanged.
                        resMsg = ServerApi.getInstance().getActiveGamesCount(
                            requestKey,
                            fbkey,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // Returns before the dismiss for a finishing activity.
                if (context.isFinishing())
                    return ;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // response is not null-checked, so callers must pass one.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else
                    response.onReply(serverResponse);
            }
        }
        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("GetAllActiveGamesCount.php");
    }

    /**
     * Fetches Recommended Apps.
     * @param context the current context
     * @param response the response callback
     */
    public static void fetchRecommendedApps(final Activity context,
                                            final boolean excludeCurrent,
                                            final ResponseCallback response) {
        // Calls ServerApi.getRecommendedApps with excludeCurrent. Like fetchWbgApps it has no "0"
        // check, and response may be null.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
                    progressDialog.setMessage(context.getString(R.string.loading));
                    progressDialog.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                if (context.isFinishing())
                    return null;

                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                long delayMs = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // excludeCurrent is sent as given.
                        resMsg = ServerApi.getInstance().getRecommendedApps(
                            excludeCurrent,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        // The third failure returns its message.
                        if (i == maxRetries - 1)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // The dismiss comes before the isFinishing check.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (context.isFinishing())
                    return;

                // Unmatched replies, "0" included, go to response when it is non-null.
                if (serverResponse == null)
                    AppUtils.showConnectionError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showServerError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onReply(serverResponse);
            }
        }
        // A new task instance, started at once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("AndroidRecommendedApps.php");
    }


    /**
     * Calls ServerApi.getBlockedUsers for usr behind the loading dialog. Its loop doubles the
     * back-off outside the sleep's try block and uses continue and break to tell failure from
     * success.
     */
    public static void getBlockedUsers(Activity activity, String usr, ResponseCallback responseCallback) {
        // Effectively final, so the anonymous task can use it.
        ProgressDialog pr = new ProgressDialog(activity);
        // An anonymous task started directly with execute.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Declared before the isFinishing check. It stays null when the activity is
                // finishing or no call succeeds.
                String ret = null;
                // A finishing activity skips the request.
                if (activity.isFinishing())
                    return null;


                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                // Local literals that match MAX_ATTEMPTS and RETRY_BASE_DELAY_MS. Changing those
                // constants does not affect this method.
                int NUM_CONNECTION_RETRIES = 3;
                // Floor of the first wait.
                int MIN_BACKOFF = 1000;
                // A first wait of 1000 to 1999 ms. A start of 1700 gives waits of 1700 and 3400
                // ms.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                // Three calls at most.
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // usr is sent unchanged, and the encryption flag is read per attempt.
                        ret = ServerApi.getInstance().getBlockedUsers(
                                usr,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        // The third failure returns its message.
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            // Sleeps only before the second and third calls.
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                // break leaves the for loop from inside the nested catch, skipping
                                // the doubling and continue below.
                                break;
                            }
                        }
                        // Reached only when the sleep completed.
                        backoff *= 2;
                        // Skips the break after the try so the next attempt runs.
                        continue;
                    }
                    // Reached only after a normal return, ending the loop with ret set.
                    break;
                }
                // The reply or null.
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing())
                    return;
                try {
                    // Treats the ProgressDialog as a plain Dialog. isShowing and dismiss belong to
                    // Dialog, so the behaviour is the same.
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // null gives the connection-error dialog.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    // responseCallback must be non-null for unmatched replies.
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute("GetBlockedUsers.php");
    }

    /**
     * Same dialog, retry and result flow as getBlockedUsers, fetching through getCountryMonthRankings.
     * period and gameCenterUsers are passed through unchanged.
     */
    public static void loadRankings(Activity activity, String usr,
                             String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                // A local limit of three, separate from MAX_ATTEMPTS.
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // period is an int, and period and gameCenterUsers are forwarded with no
                        // checks.
                        ret = ServerApi.getInstance().getCountryMonthRankings(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Doubled only after a completed sleep.
                        backoff *= 2;
                        continue;
                    }
                    // Ends the loop after a normal return.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // Same six-way mapping as getBlockedUsers.
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }
    /**
     * Same flow as loadRankings, but fetches through getCountryMonthWinRatio with the same arguments.
     */
    public static void loadRankingsPage(Activity activity, String usr,
                         String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends the same four values as loadRankings, to a different ServerApi
                        // method.
                        ret = ServerApi.getInstance().getCountryMonthWinRatio(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Doubled only after a completed sleep.
                        backoff *= 2;
                        continue;
                    }
                    // Ends the loop after a normal return.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as loadRankings, but fetches through getCountryRankings with the same
     * arguments.
     */
    public static void loadRankingsFiltered(Activity activity, String usr,
                                     String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends the same four values as loadRankings.
                        ret = ServerApi.getInstance().getCountryRankings(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Doubled only after a completed sleep.
                        backoff *= 2;
                        continue;
                    }
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as loadRankings, but fetches through getCountryWinRatio with the same
     * arguments.
     */
    public static void loadRankingsByRegion(Activity activity, String usr,
                                     String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends the same four values as loadRankings, to getCountryWinRatio.
                        ret = ServerApi.getInstance().getCountryWinRatio(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Doubled only after a completed sleep.
                        backoff *= 2;
                        continue;
                    }
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as getBlockedUsers, fetching through getFriendMonthRankings. It takes no user
     * argument, only usr, period and gameCenterUsers.
     */
    public static void loadRankingsForUser(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends usr, period and gameCenterUsers, with no second user string.
                        ret = ServerApi.getInstance().getFriendMonthRankings(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Doubled only after a completed sleep.
                        backoff *= 2;
                        continue;
                    }
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow and arguments as loadRankingsForUser, but fetches through getFriendMonthWinRatio.
     */
    public static void loadRankingsForGame(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends usr, period and gameCenterUsers to getFriendMonthWinRatio.
                        ret = ServerApi.getInstance().getFriendMonthWinRatio(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow and arguments as loadRankingsForUser, but fetches through getFriendRankings.
     */
    public static void loadRankingsForLeague(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        // Dialog captured by the task.
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing())
                    return;

                try {
                    pr.setMessage(activity.getString(R.string.loading_rankings));
                    pr.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String ret = null;
                if (activity.isFinishing())
                    return null;


                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // Sends usr, period and gameCenterUsers to getFriendRankings.
                        ret = ServerApi.getInstance().getFriendRankings(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES - 1) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing())
                    return;
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (result == null)
                    AppUtils.showConnectionError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showUnknownError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }



    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private ServerRequests() {}

    /**
     * Overload with a single user string that calls ServerApi.getFriendWinRatio with period and
     * premium. It uses the while loop that stores the final error message in result.
     */
    public static void loadRankings(final Activity activity, final String user, int period, boolean premium, final ResponseCallback callback) {
        // Dialog captured by the task.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Null until a normal return.
                String result = null;
                // A finishing activity skips the request.
                if (activity.isFinishing()) {
                    return result;
                }

                // The preferences object is fetched once and reused for the address and for the
                // encryption flag, which is still read on each call.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                // An absent key gives the empty string.
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // First wait is 1000 to 1999 ms and doubles after each failure. Starting at 1500
                // ms, the two waits are 1500 and 3000 ms, so three failed calls hold this
                // worker for about 4.5 s. Tasks started with execute() share one serial
                // background thread, so any other request from this class queues behind those
                // sleeps.
                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                // Zero-based count of failed calls that were followed by a completed sleep.
                int attempt = 0;
                // Each failure but the last sleeps and increments attempt before the loop test runs
                // again. The third failed call's message becomes the result, which onPostExecute
                // reports as a bad connection.
                while (attempt < MAX_ATTEMPTS) {
                    // A normal return breaks out at once.
                    try {
                        // user, period and premium are sent unchanged.
                        result = ServerApi.getInstance().getFriendWinRatio(user, period, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        // True on the third failure.
                        if (attempt == MAX_ATTEMPTS - 1) {
                            // Keeps the message as the result, and the break skips any further
                            // sleep.
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                // Sleeps before the second and third calls only.
                                Thread.sleep(sleepTime);
                                // Advanced only after the sleep completes.
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                // Ends the loop with result null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }

                // The reply, the last error message, or null.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }

                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

                // null gives the connection-error dialog.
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
                    // callback must be non-null here.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                // No dialog for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    // Shared ranking text.
                    progressDialog.setMessage(activity.getString(R.string.loading_rankings));
                    progressDialog.show();
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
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
     * Calls ServerApi.getFriends for user and premium behind the loading_friends dialog, with the
     * same while-loop retry as the single-user loadRankings.
     */
    public static void loadFriends(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                // One preferences object for the address and the flag.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // A first wait of 1000 to 1999 ms.
                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                // Three calls at most.
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // user and premium are sent unchanged.
                        result = ServerApi.getInstance().getFriends(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        // The third failure stores its message and ends the loop.
                        if (attempt == MAX_ATTEMPTS - 1) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                // Sleeps before the second and third calls.
                                Thread.sleep(sleepTime);
                                attempt++;
                                // A start of 1200 ms gives waits of 1200 and 2400 ms.
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                // The reply, the last error message, or null.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }

                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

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
                    // callback must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    // Shows the loading_friends text.
                    progressDialog.setMessage(activity.getString(R.string.loading_friends));
                    progressDialog.show();
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetFriends.php");
    }

    /**
     * Calls ServerApi.getGamesAndStatistics for user, period and premium. The dialog appears only
     * when guestChoice is true, and the start delay comes from the shared Random in getRandom
     * instead of a new instance.
     */
    public static void loadGamesAndStatistics(final Activity activity, final String user, final boolean guestChoice, int period, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // Integer is the progress type, and the String result goes to onPostExecute.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // Draws from the shared static Random. The range is still 1000 to 1999 ms.
                long sleepTime = ServerRequests.getRandom().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getGamesAndStatistics(user, period, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        // The stack trace is printed only for the final failure. Earlier failures
                        // retry without logging.
                        if(attempt == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                ex.printStackTrace();
                            }
                            // The message becomes the result.
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                // Sleeps before the second and third calls.
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                // Without guestChoice the dialog stays hidden, and the dismiss is then skipped
                // because isShowing is false.
                if (guestChoice) {
                    try {
                        progressDialog.setMessage(activity.getString(R.string.loading_games));
                        progressDialog.show();
                    } catch (Exception ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Returns before the dismiss for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }

                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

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
                    // callback must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetGamesAndStatistics.php");
    }

    /**
     * Calls ServerApi.getMessageCountAndRequiredAppVersion with user and premium, with no dialog.
     * Error strings still open dialogs.
     */
    public static void loadMessageCountAndVersion(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        // An anonymous task started directly with execute.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // A first wait of 1000 to 1999 ms.
                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // user and premium are sent unchanged.
                        result = ServerApi.getInstance().getMessageCountAndRequiredAppVersion(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        // The third failure stores its message.
                        if (attempt == MAX_ATTEMPTS - 1) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            // Only the finishing check.
            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
            }

            // Runs on the main thread.
            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }

                // null gives the connection-error dialog.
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
                    // callback must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("AndroidGetMessageCountAndReqAppVersion.php");
    }

    /**
     * Calls ServerApi.getMessages with user, mesUnreadCount, newViewCount and request, all strings
     * passed unchanged. There is no dialog, and an empty reply is ignored instead of forwarded.
     */
    public static void loadMessages(final Activity activity, final String user, final String mesUnreadCount, final String newViewCount, final String request, final ResponseCallback callback) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // Back-off matches the other methods: three failures wait about 1.5 + 3 s when
                // starting at 1500 ms.
                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // The four strings are sent as given on each attempt.
                        result = ServerApi.getInstance().getMessages(user, mesUnreadCount, newViewCount, request, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        // The third failure stores its message.
                        if (attempt == MAX_ATTEMPTS - 1) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity receives nothing.
                if (activity.isFinishing()) {
                    return;
                }

                // null gives the connection-error dialog.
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
                } else if(!result.equals("")) {
                    // Only a non-empty unmatched reply reaches callback, which must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetMessagesUTF8.php");
    }

    /**
     * Calls ServerApi.getMyAchievements for user and premium behind the loading dialog. There is
     * no "0" check, so a "0" reply reaches the callback.
     */
    public static void loadAchievements(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // user and premium are sent unchanged.
                        result = ServerApi.getInstance().getMyAchievements(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS - 1) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }

                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

                // Five checks only, and "0" falls through to the callback.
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
                    // callback must be non-null.
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    progressDialog.setMessage(activity.getString(R.string.loading));
                    progressDialog.show();
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetMyAchievementsInternal.php");
    }

    /**
     * Calls ServerApi.getMyMonthRankInWorld for user and premium behind the connecting dialog.
     */
    public static void loadMonthRankInWorld(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // user and premium are sent unchanged.
                        result = ServerApi.getInstance().getMyMonthRankInWorld(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        // With logging on, the final failure's stack trace is printed twice.
                        if (attempt == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) {
                                ex.printStackTrace();
                            }
                            result = ex.getMessage();
                            break;
                        } else {
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }

                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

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
                    callback.onReply(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    // getText keeps any styling in the resource.
                    progressDialog.setMessage(activity.getText(R.string.connecting_to_yw));
                    progressDialog.show();
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetMyMonthRankInWorld.php");
    }

    /**
     * Calls ServerApi.getMyOpponents for user and premium. callback may be null, and the dialog is
     * dismissed before the isFinishing check.
     */
    public static void loadOpponents(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                long sleepTime = new Random().nextInt(1000) + RETRY_BASE_DELAY_MS;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        // user and premium are sent unchanged.
                        result = ServerApi.getInstance().getMyOpponents(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS - 1) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dismiss comes first, so a finishing activity still has its dialog closed.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

                // Only result handling is skipped for a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }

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
                    // Unmatched replies are ignored when callback is null.
                    if (callback != null) {
                        callback.onReply(result);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    progressDialog.setMessage(activity.getString(R.string.loading));
                    progressDialog.show();
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetMyOpponents.php");
    }

    // Shared random source for the retry delays
    static Random getRandom() {
        // Returns the one static instance, not a new one. Callers on different worker threads
        // share it, which java.util.Random permits.
        return random;
    }
}

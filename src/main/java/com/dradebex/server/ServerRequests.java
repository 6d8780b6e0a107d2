package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.utils.AppUtils;

import java.util.Random;

// Helpers that run a server call in a background task with a progress dialog,
// retry failed calls with a growing delay and report the outcome.
public class ServerRequests {
    /**
     * Counts every call, the first included, so a request is made at most three times with at most
     * two sleeps between them.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * The first wait is this base plus 0 to 999 ms of jitter, so it falls between 1000 and 1999
     * ms.
     */
    private static final int RETRY_BASE_DELAY_MS = 1000;
    private static final Random random = new Random();

    /**
     * Fetches the user's world rank in a background task behind a progress dialog. Call from the
     * main thread, because the task and dialog are built here and onPreExecute runs on the calling
     * thread. Server codes and failures are shown as dialogs, and any other reply goes to
     * callback.onError.
     */
    public static void fetchMyRankInWorld(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // If the activity is already finishing, no request is made. The null result is
                // then dropped by the finishing check in onPostExecute.
                if (activity.isFinishing()) return null;
                // The server address is read from preferences on every run, before any attempt, so
                // a changed setting applies to the next request. An unset preference passes "".
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // Random start delay, doubled after each failed attempt
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                // Worked timing with a 1400 ms start: attempt 1 fails and the task sleeps 1400 ms,
                // attempt 2 fails and it sleeps 2800 ms, then attempt 3's failure is returned.
                // That is at most about 6 s of sleeping, up to 5997 ms with the largest jitter.
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        // The encryption flag is read again on each attempt and defaults to true,
                        // so a change between retries takes effect.
                        res = ServerApi.getInstance().getMyRankInWorld(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        // The first reply ends the loop whatever its text, even "0" or "-1". Only
                        // a ServerError leads to a retry.
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // No sleep follows the last attempt. The exception message becomes the
                        // result and goes through the same string checks as a server reply. A null
                        // message ends up in the no-response dialog.
                        if (i == MAX_ATTEMPTS - 1) {
                            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag that the catch cleared. The break leaves
                            // res null, because res is only set right before a break, so the
                            // no-response dialog follows.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String s) {
                // While the activity is finishing nothing runs here, not even the dismiss, so no
                // dialog is shown against a closing window.
                if (activity.isFinishing()) return;
                // Dismissing can throw if the dialog's window is already gone. The catch lets the
                // result still be handled.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Null means the task stopped before a reply: the activity was finishing at start,
                // the thread was interrupted, or the last error message was null.
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                } else {
                    // Every string not matched above, a normal reply included, reaches
                    // callback.onError. This is the only path to the callback.
                    callback.onError(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // Skips the dialog for a finishing activity. onPostExecute then returns early as
                // well, so nothing is left showing.
                if (activity.isFinishing()) return;
                try {
                    // Uses getText, which keeps any styling in the string resource. The other
                    // methods use getString.
                    pd.setMessage(activity.getText(R.string.connecting_to_yw));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetMyRankInWorld.php");
    }

    /**
     * Fetches stats for the user against oppId. Retries and result handling work as in
     * fetchMyRankInWorld, but the dialog is handled in a different order.
     */
    public static void fetchOpponentStats(Activity activity, String userId, String oppId, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // This delay starts at 1000 to 1999 ms and doubles after each failure, with at
                // most two sleeps.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getOpponentStats(userId, oppId, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        // The last failure's message is returned without a sleep and is matched
                        // like a server reply.
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            // Keeps the interrupt visible to the caller. res is still null here,
                            // so the no-response dialog follows.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // The dismiss runs before the finishing check, so the dialog closes even when the
                // activity is finishing. After that, no result dialog or callback runs.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                if (activity.isFinishing()) return;
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                } else {
                    callback.onError(s);
                }
            }

            @Override
            protected void onPreExecute() {
                // There is no finishing check here, so the show is attempted regardless. A failure
                // is caught and only logged.
                try {
                    pd.setMessage(activity.getString(R.string.loading));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetOpponentStats.php");
    }

    /**
     * Fetches the user's previous opponents. The flow is the same as fetchMyRankInWorld, with its
     * own loading message.
     */
    public static void fetchPreviousOpponents(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The delay is 1000 to 1999 ms at first and doubles after each of up to two failed
                // attempts.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getPreviousOpponents(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // A finishing activity gets neither the dismiss nor any dialog or callback.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Null comes from an early return, an interrupted sleep or a null error message.
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                } else {
                    callback.onError(s);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) return;
                try {
                    pd.setMessage(activity.getString(R.string.loading_friends));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetPreviousOpponents.php");
    }

    /**
     * Fetches the user's achievements. Retries, dialog handling and result handling match
     * fetchMyRankInWorld.
     */
    public static void fetchUserAchievements(Activity activity, String userId, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The delay is 1000 to 1999 ms at first and doubles after each failed attempt. The
                // third failure is returned without a wait.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getUserAchievements(userId, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Nothing runs for a finishing activity, so its dialog is not dismissed here.
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                } else {
                    callback.onError(s);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) return;
                try {
                    pd.setMessage(activity.getString(R.string.loading));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute("GetUserAchievements.php");
    }

    /**
     * Fetches the user countries list. No user id is sent, only the refresh and encryption flags.
     * The flow matches fetchMyRankInWorld.
     */
    public static void fetchUserCountries(Activity activity, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The delay is 1000 to 1999 ms at first and doubles after each failure, for at
                // most two sleeps.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getUserCountries(forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Only a string matching none of the codes below reaches callback.onError.
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                } else {
                    callback.onError(s);
                }
            }

            @Override
            protected void onPreExecute() {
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
     * Fetches world rankings for monthIndex. The task is started without arguments. Results go
     * through the same code checks, written here as early returns.
     */
    public static void fetchRankings(Activity activity, String userId, int monthIndex, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The delay is 1000 to 1999 ms at first and doubles after each of up to two
                // failures.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getWorldMonthRankings(userId, monthIndex, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // Each recognised code returns after its dialog, so only an unmatched string falls
                // through to callback.onError below.
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                    return;
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                    return;
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                    return;
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                    return;
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                    return;
                }
                callback.onError(s);
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) return;
                try {
                    pd.setMessage(activity.getString(R.string.loading_rankings));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Same flow as fetchRankings, but it calls getWorldMonthWinRatio for monthIndex.
     */
    public static void fetchRankingsByFilter(Activity activity, String userId, int monthIndex, boolean forceRefresh, ResponseCallback callback) {
        ProgressDialog pd = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (activity.isFinishing()) return null;
                ServerApi.getInstance().setServerIp(
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));

                // The delay is 1000 to 1999 ms at first and doubles after each failure. The last
                // failure is returned without a wait.
                long delay = RETRY_BASE_DELAY_MS + new Random().nextInt(1000);
                String res = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        res = ServerApi.getInstance().getWorldMonthWinRatio(userId, monthIndex, forceRefresh, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                        if (i == MAX_ATTEMPTS - 1) return e.getMessage();
                        try {
                            Thread.sleep(delay);
                            delay *= 2;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                if (activity.isFinishing()) return;
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                // The checks run in a fixed order, null first, so equals is never called on a null
                // result.
                if (s == null) {
                    AppUtils.showNoResponseDialog(activity);
                    return;
                } else if (s.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionDialog(activity);
                    return;
                } else if (s.equals("-1")) {
                    AppUtils.showFailureResultDialog(activity);
                    return;
                } else if (s.equals("0")) {
                    AppUtils.showZeroResultDialog(activity);
                    return;
                } else if (s.equals("DB_CON_ERROR")) {
                    AppUtils.showDbConnectionErrorDialog(activity);
                    return;
                } else if (s.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDbSelectErrorDialog(activity);
                    return;
                }
                callback.onError(s);
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) return;
                try {
                    pd.setMessage(activity.getString(R.string.loading_rankings));
                    pd.show();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            }
        }.execute();
    }
}

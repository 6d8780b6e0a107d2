package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.utils.AppUtils;

import java.util.Random;

/**
 * Static helpers that each run one ServerApi call on an AsyncTask with up to three tries and
 * randomized, doubling back-off. Known error strings from the server are turned into error dialogs
 * on the UI thread. Any other response is handed to the callback.
 */
public class ServerRequests {

    /**
     * Number of calls made before giving up. Every failed call, including the last, is followed by
     * a sleep.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Shared by every request through getRandom. Only loadGamesAndStatistics uses it; the other
     * methods create a fresh Random per call.
     */
    private static final Random random = new Random();

    private ServerRequests() {}

    /**
     * Fetches the rankings for user over the given period and shows a progress dialog while the
     * request runs. The callback must be non-null; it is called on the UI thread only for
     * responses that are not one of the known error strings.
     */
    public static void loadRankings(final Activity activity, final String user, int period, boolean premium, final ResponseCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                // Checked first so that a task started for a closing screen returns null without
                // reading preferences or calling the server.
                if (activity.isFinishing()) {
                    return result;
                }

                // The server address and encryption flag are read on every request, so a changed
                // preference takes effect on the next call. Encryption defaults to on when the
                // preference was never set.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                // First wait is 1000 to 1999 ms and doubles after each failure. Starting at 1500
                // ms, the three waits are 1500, 3000 and 6000 ms, so three failed calls hold this
                // worker for about 10.5 s. Tasks started with execute() share one serial
                // background thread, so any other request from this class queues behind those
                // sleeps.
                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                // Each failure sleeps and increments attempt before the loop test runs again.
                // After the third failed call the loop ends with result still null, and
                // onPostExecute reports that as no response.
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getRankings(user, period, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
                            result = ex.getMessage();
                            break;
                        } else {
                            // Wait for some time before making a new attempt
                            try {
                                Thread.sleep(sleepTime);
                                attempt++;
                                sleepTime *= 2;
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and stops retrying. This is only
                                // reached after a failed call, so result stays null and the user
                                // sees the no-response error.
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
                // Nothing is shown on a finishing activity. Because this check comes first, the
                // progress dialog is left untouched in that case.
                if (activity.isFinishing()) {
                    return;
                }

                // A failure while dismissing is only logged, so the result below is still handled.
                try{
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

                // null covers three cases: the activity was finishing when work started, the
                // retries were interrupted, or all attempts failed. The string checks must stay
                // ahead of the callback branch, because these exact values are treated as errors
                // rather than data.
                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // Receives the raw response string. A null callback would throw here.
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    // Showing can fail once the activity window is gone; that is only logged, and
                    // the request still runs.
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
     * Fetches the user's friends list behind a progress dialog. Error handling and retries are the
     * same as in loadRankings, and the callback must be non-null.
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

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getFriends(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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

                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // A null callback would throw here.
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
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
     * Fetches games and statistics for the given period. Retries use the shared Random for the
     * first delay; otherwise the back-off matches the other methods.
     */
    public static void loadGamesAndStatistics(final Activity activity, final String user, final boolean guestChoice, int period, boolean premium, final ResponseCallback callback) {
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

                // Same 1000 to 1999 ms start as the other methods, doubling after each failure.
                long sleepTime = ServerRequests.getRandom().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getGamesAndStatistics(user, period, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        // The stack trace is printed only inside this branch, so failures that
                        // lead to a retry are not logged, even with debug logging on.
                        if(attempt == MAX_ATTEMPTS) {
                            if (AppConstants.DEBUG_LOGGING) {
                                ex.printStackTrace();
                            }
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

                // The progress dialog is shown only when guestChoice is set. The dismiss step in
                // onPostExecute checks isShowing, so it is harmless when nothing was shown.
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
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetGamesAndStatistics.php");
    }

    /**
     * Runs without a progress dialog, so the request gives no visible feedback, but error dialogs
     * are still shown. The callback must be non-null.
     */
    public static void loadMessageCountAndVersion(final Activity activity, final String user, boolean premium, final ResponseCallback callback) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                if (activity.isFinishing()) {
                    return result;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                ServerApi.getInstance().setServerIp(preferences.getString("android_server_ip", ""));

                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getMessageCountAndReqAppVersion(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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
                // There is no dialog to prepare, so this check has no effect beyond returning
                // early.
                if (activity.isFinishing()) {
                    return;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }

                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // A null callback would throw here.
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("AndroidGetMessageCountAndReqAppVersion.php");
    }

    /**
     * Fetches messages for user. mesUnreadCount, newViewCount and request are passed through to
     * ServerApi unchanged. There is no progress dialog, and the callback must be non-null.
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

                // Back-off matches the other methods: three failures wait about 1.5 + 3 + 6 s when
                // starting at 1500 ms.
                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getMessages(user, mesUnreadCount, newViewCount, request, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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
                if (activity.isFinishing()) {
                    return;
                }

                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if(!result.equals("")) {
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute("GetMessagesUTF8.php");
    }

    /**
     * Loads the user's achievements. "0" is not mapped to the no-data error here, so a "0"
     * response reaches the callback like any other result.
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

                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getMyAchievements(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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

                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // "0" also arrives here, so the callback has to handle it.
                    callback.onResponse(result);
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
     * Fetches the user's rank for the month behind a "connecting" progress dialog. The callback
     * must be non-null.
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

                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getMyMonthRankInWorld(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // A null callback would throw here.
                    callback.onResponse(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }

                try {
                    // setMessage accepts a CharSequence, so getText keeps any styling from the
                    // string resource.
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
     * Fetches the user's opponents behind a progress dialog. The callback may be null, in which
     * case a successful response is simply dropped.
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

                long sleepTime = new Random().nextInt(1000) + 1000;
                int attempt = 0;
                while (attempt < MAX_ATTEMPTS) {
                    try {
                        result = ServerApi.getInstance().getMyOpponents(user, premium, preferences.getBoolean("enable_encryption", true));
                        break;
                    } catch (ServerError ex) {
                        if (AppConstants.DEBUG_LOGGING) {
                            ex.printStackTrace();
                        }
                        if (attempt == MAX_ATTEMPTS) {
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
                // Unlike the other methods, the dialog is dismissed before the isFinishing check,
                // so it is closed even when the activity is going away.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }
                }

                // The checks below come after the dismissal, so the dialog is closed before any
                // error dialog is shown on a live activity.
                if (activity.isFinishing()) {
                    return;
                }

                if (result == null) {
                    AppUtils.showNoResponseError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showBadConnectionError(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showRequestFailedError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNoDataError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // This is the only method that tolerates a null callback. All the others
                    // dereference it directly.
                    if (callback != null) {
                        callback.onResponse(result);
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
        return random;
    }

}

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
 * Static entry points for server calls. Each builds its own AsyncTask that reads the server IP and
 * the encryption flag from default SharedPreferences, retries a ServerError with doubling delays,
 * and maps the returned status string to an AppUtils dialog. Results that match no known code go
 * to the caller's ResponseCallback through onError, even when they are not error codes.
 */
public class ServerRequests {

    /**
     * Looks up a player by searchUsername on behalf of username, with a "searching" progress
     * dialog. The server's answer reaches callback.onError only when it is not one of the status
     * strings handled in onPostExecute and not empty.
     */
    public static void searchUser(final Activity activity, final String username,
                                  final String searchUsername,
                                  final boolean searchByUsername,
                                  final ResponseCallback callback) {
        final ProgressDialog pd = new ProgressDialog(activity);

        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A finishing activity gets no request at all. The null return then meets the same
                // finishing check in onPostExecute, so nothing is shown.
                if (activity.isFinishing()) {
                    return null;
                }
                ServerApi api = ServerApi.getInstance();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                // The IP is read once per request, before the retry loop, so a preference change
                // during the backoff waits are still under way does not take effect until the next
                // request.
                String savedIp = settings.getString("android_server_ip", "");
                api.setServerIp(savedIp);

                String result = null;
                int attempts = 3;
                int attempt = 0;
                // A random start of 1000 to 1999 ms keeps clients from retrying in step, and it
                // doubles after every failure. From a start of 1500 the waits are 1500, 3000 and
                // 6000 ms, so three failures cost about 10.5 s before the task gives up.
                long baseDelay = new Random().nextInt(1000) + 1000;

                // At most three calls. After the third ServerError, attempt reaches 3, the loop
                // ends and result is still null, which onPostExecute shows as a connection error.
                while (attempt < attempts) {
                    try {
                        // The encryption flag is re-read on every attempt, so a toggle between
                        // retries applies to the next call. A missing key counts as enabled.
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        // All spaces are removed before the search is sent, so "a b" and "ab" look
                        // up the same name. The original text is still used in the "No Such
                        // Player" message.
                        result = api.searchUser(username, searchUsername.replaceAll(" ", ""), searchByUsername, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            continue;
                        } catch (InterruptedException ignored) {
                            // Restores the interrupt flag that sleep cleared. Control then falls
                            // through to the break, so an interrupted wait ends the retries with
                            // result null.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Reached only after a call that threw no ServerError, or after an interrupted
                    // wait. Either way, no further attempts are made.
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }
                // dismiss can throw if the dialog's window is already detached. Catching it keeps
                // the result handling below running on the UI thread.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Null means every attempt failed or the wait was interrupted. Here it gets a
                // generic "could not connect" message, unlike the other requests, which use
                // showNoInternetError.
                if (result == null) {
                    AppUtils.showMessage(activity, activity.getString(R.string.communication_error), activity.getString(R.string.could_not_connect_try_later));
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if (result.equals("")) {
                    AppUtils.showMessage(activity, "No Such Player", searchUsername + " is not a registered Yatzy World player. You can invite the person to Yatzy World by clicking the 'Invite player' button.");
                } else {
                    callback.onError(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    // The dialog is built on the calling thread but shown here on the UI thread.
                    // Failures are swallowed, so a dialog that cannot be shown never blocks the
                    // request.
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
        // execute() queues the task on AsyncTask's shared serial executor. A request sitting in
        // its backoff sleeps therefore delays every other AsyncTask started with execute().
        async.execute("SearchUser.php");
    }

    /**
     * Asks the server to start a password reset for username. Any answer outside the handled
     * status strings is passed to callback.onError.
     */
    public static void requestPasswordReset(final Activity activity,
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.requestPasswordReset(username, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                // Null here means no usable reply after the retries, and it is reported as missing
                // internet.
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    callback.onError(result);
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
        async.execute("RequestPasswordReset2.php");
    }

    /**
     * Fire-and-forget: there is no progress dialog and no callback. Only the failure codes produce
     * a visible message.
     */
    public static void saveAchievement(final Activity activity,
                                       final String FBid,
                                       final String achievementId,
                                       final String value) {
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.saveAchievement(FBid, achievementId, value, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                if (activity.isFinishing()) {
                    return;
                }
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if (result.equals("1")) {
                    // no-op
                }
            }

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
     * presumably a version string, goes to callback.onError unless it matches a handled status
     * code.
     */
    public static void checkRequiredAppVersion(final Activity activity,
                                               final boolean android,
                                               final ResponseCallback callback) {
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        // Shows no dialog, so retries of up to about 10.5 s run with nothing on
                        // screen.
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.getRequiredAppVersion(android, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (activity.isFinishing()) {
                    return;
                }
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    callback.onError(result);
                }
            }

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
        async.execute("AndroidRequiredAppVersion.php");
    }

    /**
     * Removes friendUsername from username's friends, using playerId. Every answer other than the
     * listed status codes counts as done: a "user removed" toast is shown, then the callback runs.
     */
    public static void removeFriend(final Activity activity,
                                    final String username,
                                    final String playerId,
                                    final String friendUsername,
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.removeFriend(username, playerId, friendUsername, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else {
                    // The toast comes before the callback, so it appears even if the callback
                    // finishes or replaces the activity.
                    AppUtils.showToast(activity, activity.getString(R.string.user_removed));
                    callback.onError(result);
                }
            }

            @Override
            protected void onPreExecute() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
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
     * Removes imageUrl from username's account. Only the answer "1" reaches the callback, and any
     * other unmatched answer closes the dialog without a message.
     */
    public static void removeAccountPicture(final Activity activity,
                                            final String username,
                                            final String imageUrl,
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.removeAccountPicture(username, imageUrl, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if (result.equals("1")) {
                    callback.onError(result);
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
        async.execute("RemoveAccountPicture.php");
    }

    /**
     * Deletes the account identified by FBid and username. As with the picture removal, only "1"
     * reaches the callback, and other unmatched answers are dropped silently.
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.removeAccount(FBid, username, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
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
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("0")) {
                    AppUtils.showNotFoundError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if (result.equals("1")) {
                    callback.onError(result);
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
        async.execute("RemoveAccount.php");
    }

    /**
     * Registers a new account. "1" and "2" are rejection reasons shown to the user, and "0" is the
     * only answer forwarded to callback.onError. Unlike the other requests, "0" here is not a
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
                long baseDelay = new Random().nextInt(1000) + 1000;

                while (attempt < attempts) {
                    try {
                        SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        boolean enableEncryption = sett.getBoolean("enable_encryption", true);
                        result = api.registerUser(email, username, lastName, firstName, gendeR, FBID, googleId, countrycode, enableEncryption);
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                        if (attempt == attempts) {
                            return e.getMessage();
                        }
                        try {
                            Thread.sleep(baseDelay);
                            baseDelay *= 2;
                            attempt++;
                            // Clears any value left from an earlier pass, so a failed final
                            // attempt can never return a stale answer.
                            result = null;
                            continue;
                        } catch (InterruptedException ignored) {
                            Thread.currentThread().interrupt();
                            // An interrupted wait ends the loop through the break with no answer,
                            // which is shown as missing internet.
                            result = null;
                        }
                    }
                    break;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Unlike the other requests, the dialog is dismissed before the finishing check.
                // This way it is closed even when the activity is going away.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                if (activity.isFinishing()) {
                    return;
                }
                if (result == null) {
                    AppUtils.showNoInternetError(activity);
                } else if (result.equals("SERVER_BAD_CONNECTION")) {
                    AppUtils.showServerBadConnection(activity);
                } else if (result.equals("1")) {
                    AppUtils.showMessage(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.this_email_address_already_reg));
                } else if (result.equals("2")) {
                    AppUtils.showMessage(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.nickname_occupied_info));
                } else if (result.equals("-1")) {
                    AppUtils.showAccountError(activity);
                } else if (result.equals("DB_CON_ERROR")) {
                    AppUtils.showDatabaseConnectionError(activity);
                } else if (result.equals("DB_SELECT_DB_ERROR")) {
                    AppUtils.showDatabaseSelectError(activity);
                } else if (result.equals("0")) {
                    callback.onError(result);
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
}

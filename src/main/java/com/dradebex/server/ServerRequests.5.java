package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.utils.AppUtils;

import java.util.Random;

/**
 * Each public method starts one AsyncTask. The task reads the server address and the encryption
 * flag from the default shared preferences, calls the matching ServerApi method with up to three
 * attempts, and then turns the returned string into a dialog or a callback on the main thread.
 * Tasks are started with execute(), so they run one at a time on AsyncTask's shared serial
 * executor. The retry waits here, of up to about six seconds, delay any other task queued there.
 */
public class ServerRequests {

    private static final Random random = new Random();

    /**
     * Asks the server to add friendEmail for userEmail under nick. The outcome is shown only
     * through dialogs; there is no callback.
     */
    public static void addFriendWithEmail(final Activity activity, final String userEmail, final String friendEmail, final String nick) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);

        // onPreExecute and onPostExecute run on the main thread, doInBackground on a worker
        // thread. The task holds the activity until it ends.
        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                // show() can throw when the activity's window is no longer valid. The failure is
                // swallowed so the request still runs, just without a dialog.
                try {
                    progressDialog.setMessage(activity.getString(R.string.adding_friend));
                    progressDialog.show();
                } catch (Exception e) {
                    if(AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

            }

            // The finishing check skips the request only if the activity is already closing when
            // the worker starts. It is not checked again between retries.
            @Override
            protected String doInBackground(String... params) {
                // Do operations off the main thread here.
                if (activity.isFinishing())
                    return null;
                // The address is read on every call and pushed into the shared ServerApi instance
                // before the request, so a changed preference applies from the next request on.
                // Encryption defaults to on when its preference has never been set.
                String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                // Initialize with the correct IP/port
                ServerApi.getInstance().setServerIp(serverIp);

                String result = null;

                // Configure your retry parameters
                int maxRetries = 3;
                // Jitter gives a first wait of 1000 to 1999 ms, and the value doubles after each
                // wait. With three attempts there are at most two waits, for example 1500 then
                // 3000 ms. The longest case is 1999 + 3998 = 5997 ms before the third failure
                // returns its message.
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                // Read from the preferences whether encryption is used
                boolean useEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                // A successful call leaves the loop by break with result set. A ServerError on the
                // last attempt returns the error's message instead, so onPostExecute gets a server
                // reply, an error message or null.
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
                        // The third failure returns the exception's message, which onPostExecute
                        // runs through the same string checks as a server reply.
                        if (i == maxRetries - 1) {
                            // All retries failed, return the error message
                            return serverError.getMessage();
                        } else {
                            try {
                                // Wait before the next retry
                                Thread.sleep(baseDelayMillis);
                                // Exponential backoff
                                baseDelayMillis *= 2;
                            } catch (InterruptedException e) {
                                // Catching InterruptedException clears the thread's interrupt
                                // flag, so it is set again before leaving. Every earlier attempt
                                // threw, so result is still null here, and onPostExecute shows
                                // that as a no-response error.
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
                // Show Result on main thread here.
                if (activity.isFinishing())
                    return;
                try {
                    // The dialog is not showing if onPreExecute returned early or show() failed,
                    // hence the isShowing check before dismiss.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if(AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // The null check must stay first, since every later branch calls equals on result.
                // A reply that matches none of the listed strings falls to the last branch, which
                // shows the added-to-your-list message.
                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showRequestFailedError(activity);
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
                    AppUtils.showInfoMessage(activity, activity.getString(R.string.added_user_to_your_list));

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
     * passed to callback.onError, so the caller must tell success from failure by the string
     * itself.
     */
    public static void updateNick(final Activity activity, final String deviceId, final String nick, final String email, final ResponseCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                // A successful call returns straight from the loop. The final return is reached
                // only when a wait is interrupted, and result is then null.
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        result = ServerApi.getInstance().updateNick(deviceId, nick, email, enableEncryption);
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
                                // Sets the interrupt flag again, since catching
                                // InterruptedException cleared it. Leaving the loop returns null,
                                // which is shown as a no-response error.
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

                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onError(result);

            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateNick.php");

    }

    /**
     * Sends deviceToBlock and reason through ServerApi.blockEmail, with the same retry and string
     * handling as updateNick. Every unmatched reply goes to callback.onError.
     */
    public static void blockUser(final Activity activity, final String deviceId, final String deviceToBlock, final String reason, final ResponseCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                try {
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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        result = ServerApi.getInstance().blockEmail(deviceId, deviceToBlock, reason, enableEncryption);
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

                // Here the dialog is dismissed before the finishing check, so it closes even when
                // the activity is finishing and no result is shown.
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

                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("0"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onError(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("blockEmail");
    }

    /**
     * The parameters are not declared final but are read inside the anonymous task. Java allows
     * this because they are never reassigned.
     */
    public static void updatePurchases(final Activity activity,  String userId, String userNick, int noAds, int ivMul, int premium, int version, final ResponseCallback callback){
        // An exception thrown while building the dialog or starting the task is printed here
        // rather than passed to the caller. This print is not gated by DEBUG_LOGGING.
        try{

            final ProgressDialog progressDialog = new ProgressDialog(activity);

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

                // This task has no finishing check before the request, so once started it always
                // contacts the server.
                @Override
                protected String doInBackground(String... params) {
                    // Do operations off the main thread here.
                    // Initialize API and Encryption
                    String serverIp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", "");
                    ServerApi.getInstance().setServerIp(serverIp);
                    boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                    String result = null;

                    int maxRetries = 3;
                    long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                    for (int i = 0; i < maxRetries; i++) {
                        try {
                            result = ServerApi.getInstance().updatePurchases(
                                    userId,
                                    userNick,
                                    noAds,
                                    ivMul,
                                    premium,
                                    version,
                                    enableEncryption);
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

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (activity.isFinishing())
                        return;

                    // There is no DB_SELECT_DB_ERROR branch here, so that string reaches
                    // callback.onError along with any other unmatched reply.
                    if (result == null)
                        AppUtils.showNoResponseError(activity);
                    else if (result.equals("-1"))
                        AppUtils.showServerError(activity);
                    else if (result.equals("SERVER_BAD_CONNECTION"))
                        AppUtils.showBadConnectionError(activity);
                    else if (result.equals("0"))
                        AppUtils.showRequestFailedError(activity);
                    else if (result.equals("DB_CON_ERROR"))
                        AppUtils.showDbConnectionError(activity);
                    else
                        callback.onError(result);
                }

                @Override
                protected void onProgressUpdate(Integer... text) {
                    super.onProgressUpdate(text);
                }
            };

            request.execute("UpdatePurchases.php");
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /**
     * No progress dialog is shown for this request. The enable flag is sent together with
     * deviceToBlock.
     */
    public static void setChatEnabled(final Activity activity, String deviceId, String deviceToBlock, final boolean enable, final ResponseCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(activity);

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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        result = ServerApi.getInstance().setChatEnabled(deviceId, deviceToBlock, enable, enableEncryption);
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

                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (activity.isFinishing())
                    return;

                // There is no "0" branch here, so that reply goes to callback.onError like any
                // other unmatched string.
                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else
                    callback.onError(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("ChatEnabled.php");
    }

    /**
     * No dialog and no callback. The empty onPostExecute discards the result, so a failure after
     * all retries is never reported to the user.
     */
    public static void updateUser(final Activity activity,  String deviceId, String nickname, String name, String surname, String country, String imageName, String facebookId){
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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        result = ServerApi.getInstance().updateUser(deviceId, nickname, name, surname, country, imageName, facebookId, enableEncryption);
                        return result; // Return the result if successful
                    } catch (ServerError serverError) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverError.printStackTrace();
                        // Keeps result null, so a wait that is interrupted returns null from this
                        // task.
                        result = null;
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
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateUser.php");
    }

    /**
     * Only a reply of "0" reaches callback.onError. The other listed strings open dialogs, and a
     * reply that matches none of them produces neither a dialog nor a callback.
     */
    public static void convertGuestUser(final Activity activity,  String deviceId, String email, String password, String verifyPass, String nickname, final ResponseCallback callback){
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        AsyncTask<String, String, String> request = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                // Do steps on the main thread here.
                if (activity.isFinishing())
                    return;

                try {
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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    // A null nickname selects convertGuestUser. Any non-null nickname goes to
                    // convertGuestUserWithNickname, and so does an empty one.
                    try {
                        // Check if nickname is provided
                        if (nickname != null) {
                            result = ServerApi.getInstance().convertGuestUserWithNickname(deviceId, email, password, verifyPass, nickname, enableEncryption);
                        } else {
                            result = ServerApi.getInstance().convertGuestUser(deviceId, email, password, verifyPass, enableEncryption);
                        }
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

                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                // The null check must come first, because every later branch calls equals on
                // result.
                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showServerError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else if (result.equals("3"))
                    AppUtils.showBlockedDialog(activity, "Device Blocked", "This device has been misusing Sample Tabletop Studio and may no longer connect.");
                else if (result.equals("1"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.this_email_address_already_reg));
                else if (result.equals("2"))
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.registration_failed), activity.getString(R.string.nickname_occupied_info));
                else if (result.equals("0"))
                    callback.onError(result);
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("ConvertGuestUser.php");
    }

    /**
     * Same flow as updateUser but without imageName. There is no dialog or callback, and the
     * result is discarded.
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
                ServerApi.getInstance().setServerIp(serverIp);
                boolean enableEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

                String result = null;

                int maxRetries = 3;
                long baseDelayMillis = 1000 + new Random().nextInt(1000); // 1 to 2 seconds

                for (int i = 0; i < maxRetries; i++) {
                    try {
                        result = ServerApi.getInstance().updateUserProfile(deviceId, nickname, name, surname, country, facebookId, enableEncryption);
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
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }
        };

        request.execute("UpdateUser.php");
    }

}

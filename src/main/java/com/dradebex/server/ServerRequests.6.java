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
 * Static helpers for server requests. Each method runs the request in the background, retries it a few times
 * with a growing delay and hands the server's response to the given callback or shows an error.
 */
public class ServerRequests {

    /**
     * Disables "new game" indicator for the current user.
     * @param context the current context
     * @param response the response callback
     */
    public static void disableNewGameIndicator(final Activity context, final String requestKey,
                                                        final ResponseCallback response ) {
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                // Returning early here does not stop the task, so doInBackground repeats the
                // finishing check.
                if (context.isFinishing())
                    return;
            }

            @Override
            protected String doInBackground(String... params) {
                // Skips the request when the activity is already finishing. onPostExecute then
                // returns on the same check, so nothing is shown.
                if (context.isFinishing())
                    return null;

                // ServerApi is a shared instance, so the server IP from preferences is set before
                // the request. "" is used when the key has never been stored.
                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // The first wait is 1000 to 1999 ms and doubles after each failed attempt. For
                // example, a start of 1500 ms waits 1500 ms before the second attempt and 3000 ms
                // before the third. The random part keeps clients that failed together from
                // retrying in step.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // The encryption flag is read from preferences on every attempt and
                        // defaults to true when unset.
                        resMsg = ServerApi.getInstance().disableNewGameIndicator(
                            requestKey,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag that sleep cleared, so a cancel(true)
                            // stays visible, then stops retrying. resMsg is still null, so the
                            // user sees the null-response error.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // A null result here means no attempt returned. onPostExecute reports it as a null
                // response unless the activity is finishing.
                return resMsg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                if (context.isFinishing())
                    return;

                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showZeroResultError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onError(serverResponse);
            }
        }
        // A new task is created per call, because an AsyncTask instance can be executed only once.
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
        // The dialog is built on the calling thread with the activity as its window owner. This
        // method must therefore be called on the UI thread, which AsyncTask.execute also requires.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                // show can throw when the activity window is no longer valid. The request then
                // continues without a dialog.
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
                if (context.isFinishing())
                    return null;

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // Same backoff as the other helpers: a 1000 to 1999 ms start, doubled after each
                // failure, e.g. 1200 ms then 2400 ms.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // changePassword carries the whole profile: username, email, password,
                        // currency and language go together in one request.
                        resMsg = ServerApi.getInstance().changePassword(
                            fbkey, callee, username, email, password, currency, language,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                            resMsg = null;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result
                            // becomes the null-response error in onPostExecute.
                            Thread.currentThread().interrupt();
                            resMsg = null;
                            break;
                        }
                    }
                }
                return resMsg;
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // Returning here before the dismiss leaves the dialog with the finishing activity.
                if (context.isFinishing())
                    return;
                try {
                    // dismiss can throw once the activity window is gone. The catch keeps the
                    // reply handling below running.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showZeroResultError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (serverResponse.equals("1"))
                    response.onError(serverResponse);
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }
        }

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
        // Shows no progress dialog and does not check isFinishing before starting. Error dialogs
        // are still shown in onPostExecute.
        class SendPostReqAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                if (context.isFinishing())
                    return null;

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // A 1000 to 1999 ms first wait, doubled after each failure, e.g. 1800 ms then 3600
                // ms.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // The password goes through updateDeviceToken together with fbkey and
                        // callee.
                        resMsg = ServerApi.getInstance().updateDeviceToken(
                            fbkey, callee, password,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. A null result here
                            // ends as the null-response error.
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
                if (context.isFinishing())
                    return;

                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showZeroResultError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else
                    resFunction.onError(serverResponse);
            }
        }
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
        // The dialog is built on the calling thread, so this method must run on the UI thread.
        ProgressDialog progressDialog = new ProgressDialog(context);
        class SendPostReqAsyncTask extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                if (context.isFinishing())
                    return;

                try {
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

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg=null;
                // A 1000 to 1999 ms first wait, doubled after each failure, e.g. 1000 ms then 2000
                // ms.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Only the encryption flag is sent; this request takes no key.
                        resMsg = ServerApi.getInstance().fetchFrontEndServerIp(
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries) {
                            if (AppConstants.DEBUG_LOGGING)
                                serverErr.printStackTrace();
                            return null;
                        }
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result is
                            // shown as the null-response error.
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
                // Returning here before the dismiss leaves the dialog with the finishing activity.
                if (context.isFinishing())
                    return;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // Only null and "BAD_CONNECTION" become error dialogs for this endpoint. Numeric
                // and database codes reach the callback unchanged.
                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else
                    response.onError(serverResponse);
            }
        }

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
                // A finishing activity skips the request. The dialog is still dismissed in
                // onPostExecute, which checks finishing only afterwards.
                if (context.isFinishing())
                    return  null;

                String resMsg=null;
                // A 1000 to 1999 ms first wait, doubled after each failure, e.g. 1999 ms then 3998
                // ms.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // requestKey must not be null, since equals is called on it. An empty key
                        // selects the guest configuration and any other value selects the per-user
                        // one.
                        if (requestKey.equals("")) {
                            resMsg = ServerApi.getInstance().getGameConfigurationForGuest(
                                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                    .getBoolean("enable_encryption", true)
                            );
                        } else {

                            // Only the per-user branch points ServerApi at the stored server IP,
                            // and it does so again on every attempt. The guest branch uses
                            // whatever address the shared ServerApi instance already holds.
                            ServerApi.getInstance().setServerIp(PreferenceManager
                                .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                            );
                            resMsg = ServerApi.getInstance().getGameConfiguration(
                                requestKey,
                                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                    .getBoolean("enable_encryption", true)
                            );
                        }

                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result
                            // becomes the null-response error.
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
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the activity is going away and no reply is shown.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (context.isFinishing())
                    return;

                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showZeroResultError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onError(serverResponse);
            }
        }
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

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // A 1000 to 1999 ms first wait, doubled after each failure.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // excludeCurrent is forwarded as is. The encryption flag is read again on
                        // every attempt.
                        resMsg = ServerApi.getInstance().getWbgApps(
                            excludeCurrent,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result is
                            // shown as the null-response error.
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
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the activity is going away.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (context.isFinishing())
                    return;

                // "0" is not treated as an error here, so a zero reply reaches the callback like
                // any other result.
                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onError(serverResponse);
            }
        }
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
                if (context.isFinishing())
                    return  null;

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // A 1000 to 1999 ms first wait, doubled after each failure.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // Both requestKey and fbkey are sent with every attempt.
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
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result is
                            // shown as the null-response error.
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
                // Returning here before the dismiss leaves the dialog with the finishing activity.
                if (context.isFinishing())
                    return ;
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("0"))
                    AppUtils.showZeroResultError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else
                    response.onError(serverResponse);
            }
        }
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

                ServerApi.getInstance().setServerIp(PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).getString("android_server_ip", "")
                );
                String resMsg = null;
                // A 1000 to 1999 ms first wait, doubled after each failure.
                long delayMs = 1000 + new Random().nextInt(1000);
                int maxRetries = 3;
                // retry with a doubling delay
                for (int i = 0; i < maxRetries; i++) {
                    try {
                        // excludeCurrent is forwarded as is. The encryption flag is read again on
                        // every attempt.
                        resMsg = ServerApi.getInstance().getRecommendedApps(
                            excludeCurrent,
                            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                                .getBoolean("enable_encryption", true)
                        );
                        break;
                    } catch (ServerError serverErr) {
                        if (AppConstants.DEBUG_LOGGING)
                            serverErr.printStackTrace();
                        if (i == maxRetries)
                            return serverErr.getMessage();
                        try {
                            Thread.sleep(delayMs);
                            delayMs *= 2;
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and stops retrying. The null result is
                            // shown as the null-response error.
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
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the activity is going away.
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }

                if (context.isFinishing())
                    return;

                // "0" is not treated as an error here, so a zero reply reaches the callback like
                // any other result.
                if (serverResponse == null)
                    AppUtils.showNullResponseError(context);
                else if (serverResponse.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(context);
                else if (serverResponse.equals("-1"))
                    AppUtils.showUnknownError(context);
                else if (serverResponse.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectError(context);
                else if (serverResponse.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(context);
                else if (response != null)
                    response.onError(serverResponse);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute("AndroidRecommendedApps.php");
    }
}

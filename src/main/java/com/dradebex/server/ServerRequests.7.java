package com.dradebex.server;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.utils.AppUtils;

import java.util.Random;

/**
 * Static helpers that each run one server request on an AsyncTask. Each shows a progress dialog,
 * retries on ServerError with backoff, then sends known error strings to AppUtils dialogs and
 * everything else to the callback.
 */
public class ServerRequests {

    /**
     * Must be called on the UI thread, because the ProgressDialog is built here and
     * AsyncTask.execute requires it. The activity is held until the task finishes.
     */
    public static void getBlockedUsers(Activity activity, String usr, ResponseCallback responseCallback) {
        // Built on the calling thread and shared by the task's callbacks. It is shown in
        // onPreExecute and dismissed in onPostExecute.
        ProgressDialog pr = new ProgressDialog(activity);
        // execute() uses AsyncTask's default serial executor. While this task sleeps between
        // retries, other AsyncTasks started with execute() wait behind it.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // A finishing activity cannot host a new window, so the dialog is never shown. The
                // isShowing check in onPostExecute then skips the dismiss.
                if (activity.isFinishing())
                    return;

                // show() can throw if the window token is already gone. The error is only logged
                // under DEBUG_LOGGING, and the request still runs without a dialog.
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
                String ret = null;
                // Skips all network work when the activity is closing. The null result is never
                // displayed, because onPostExecute returns early for the same reason.
                if (activity.isFinishing())
                    return null;


                // The server address is read from preferences on every request and set on the
                // shared ServerApi instance, so a changed setting applies to the next call. The
                // default is "" when the key is unset.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // The first wait is 1000 to 1999 ms. The random part keeps devices that failed at
                // the same moment from retrying in step.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        // The encryption flag is re-read on every attempt and defaults to true
                        // when unset.
                        ret = ServerApi.getInstance().fetchBlockedUsers(
                                usr,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag so the cancelled task still reports
                                // it. The break leaves ret as it was, null if no attempt
                                // succeeded.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        // Each failure doubles the wait. For example, 1400 ms becomes 2800 ms
                        // before the next attempt.
                        backoff *= 2;
                        continue;
                    }
                    // Any call that returns without throwing ends the loop. Error strings such as
                    // "-1" or "DB_CON_ERROR" that come back as a normal return are not retried.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // When the activity is finishing, the dialog is left alone and neither an error
                // dialog nor the callback runs. The caller gets no notification at all.
                if (activity.isFinishing())
                    return;
                // dismiss() can throw if the window was already detached. The exception is
                // swallowed so that result handling below still runs.
                try {
                    Dialog dialog = pr;
                    if (dialog != null && dialog.isShowing())
                        pr.dismiss();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING)
                        e.printStackTrace();
                }
                // null is tested first so the equals calls below never run on null. It covers
                // every path that leaves ret unset, including the isFinishing bail-out and an
                // interrupted wait.
                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute("GetBlockedUsers.php");
    }

    /**
     * Same dialog, retry and result flow as getBlockedUsers, fetching through fetchRankings.
     * period and gameCenterUsers are passed through unchanged.
     */
    public static void loadRankings(Activity activity, String usr,
                             String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // A finishing activity cannot host the dialog, so it is not shown, and
                // onPostExecute skips the dismiss.
                if (activity.isFinishing())
                    return;

                // A failed show() is only logged, and the request still runs.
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


                // Re-applies the stored server address to the shared instance before each request.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // The first wait is 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankings(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Keeps the interrupt flag set and stops retrying. The null result
                                // then shows the no-response error.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // Only ServerError is retried. Error strings returned normally end the loop at
                    // once.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // No dialog dismissal and no callback when the activity is finishing.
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
                // null is checked first so the string comparisons never see it.
                if (result == null)
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }
    /**
     * Same flow as loadRankings, but fetches through fetchRankingsPage with the same arguments.
     */
    public static void loadRankingsPage(Activity activity, String usr,
                         String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsPage(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as loadRankings, but fetches through fetchRankingsFiltered with the same
     * arguments.
     */
    public static void loadRankingsFiltered(Activity activity, String usr,
                                     String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsFiltered(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as loadRankings, but fetches through fetchRankingsByRegion with the same
     * arguments.
     */
    public static void loadRankingsByRegion(Activity activity, String usr,
                                     String user, int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsByRegion(
                                usr,
                                user,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow as getBlockedUsers, fetching through fetchRankingsForUser. It takes no user
     * argument, only usr, period and gameCenterUsers.
     */
    public static void loadRankingsForUser(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsForUser(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow and arguments as loadRankingsForUser, but fetches through fetchRankingsForGame.
     */
    public static void loadRankingsForGame(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsForGame(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

    /**
     * Same flow and arguments as loadRankingsForUser, but fetches through fetchRankingsForLeague.
     */
    public static void loadRankingsForLeague(Activity activity, String usr,
                                    int period, boolean gameCenterUsers, ResponseCallback responseCallback) {
        ProgressDialog pr = new ProgressDialog(activity);
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                // No dialog on a finishing activity, so the later isShowing check skips the
                // dismiss.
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


                // The server address preference is applied on every call.
                ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences
                        (activity.getApplicationContext()).getString("android_server_ip", ""));

                // Retry with exponential backoff starting at a random delay
                Random random = new Random();
                int NUM_CONNECTION_RETRIES = 3;
                int MIN_BACKOFF = 1000;
                // Backoff starts at 1000 to 1999 ms and doubles after each ServerError.
                long backoff = MIN_BACKOFF + random.nextInt(1000);
                for (int i = 0; i < NUM_CONNECTION_RETRIES; i++) {
                    try {
                        ret = ServerApi.getInstance().fetchRankingsForLeague(
                                usr,
                                period,
                                gameCenterUsers,
                                PreferenceManager.getDefaultSharedPreferences(activity
                                        .getApplicationContext()).getBoolean("enable_encryption", true));
                    } catch (ServerError e) {
                        if (AppConstants.DEBUG_LOGGING)
                            e.printStackTrace();
                        if (i == NUM_CONNECTION_RETRIES) {
                            return e.getMessage();
                        } else {
                            try {
                                Thread.sleep(backoff);
                            } catch (InterruptedException e1) {
                                // Restores the interrupt flag. A request stopped here reaches
                                // onPostExecute as null.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                        backoff *= 2;
                        continue;
                    }
                    // A normal return, whatever its content, ends the retries.
                    break;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                // A finishing activity gets neither a dismissal nor a callback.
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
                    AppUtils.showNoResponseError(activity);
                else if (result.equals("SERVER_BAD_CONNECTION"))
                    AppUtils.showBadConnectionError(activity);
                else if (result.equals("-1"))
                    AppUtils.showRequestFailedError(activity);
                else if (result.equals("0"))
                    AppUtils.showEmptyResultError(activity);
                else if (result.equals("DB_CON_ERROR"))
                    AppUtils.showDbConnectionError(activity);
                else if (result.equals("DB_SELECT_DB_ERROR"))
                    AppUtils.showDbSelectError(activity);
                else {
                    responseCallback.onError(result);
                }
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
            }

        }.execute();
    }

}

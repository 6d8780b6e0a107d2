/*
 * A button that, after a confirmation dialog, logs the user out and restarts the app. attach must
 * run before a click: it stores the activity, creates a main-thread handler and installs the click
 * listener. Guest accounts get a warning that their data will be lost, and others get a plain
 * logout dialog. Logout sends the stored email and password to the server with the value "0",
 * signs out of the messaging, consent and purchase services on the main thread, then in a
 * background task wipes preferences, files, caches and chat history before relaunching the
 * launcher activity in a new task.
 */
package com.dradebex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.achievement.AchievementHandler;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.database.ChatMessageRepository;
import com.dradebex.PurchaseManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.FileStorage;

@SuppressLint("AppCompatCustomView")
public class LogoutButton extends Button {

    private static final String TAG = "LogoutButton";

    /**
     * The main-thread handler is set by attach and by the two attribute constructors, but not by
     * the single-argument one.
     */
    private Handler handler;
    private Activity activity;

    public LogoutButton(Context context) {
        super(context);
    }

    public void attach(Activity activity) {
        this.handler = new Handler(Looper.getMainLooper());
        this.activity = activity;
        this.setOnClickListener(new LogoutClickListener());
    }

    /**
     * All three calls share one try, so a failure in one skips the later ones and is only logged.
     */
    private static void signOutServices() {
        try {
            FirebaseMessaging.getInstance().deleteToken();
            GoogleConsentManager.getInstance().reset();
            PurchaseManager.getInstance().clear();
        }
        catch(Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    private void performLogout() {

        // Local achievement data is cleared first, on the calling thread, before any other step.
        new AchievementHandler().clearLocal(this.activity.getApplicationContext());

        // The credentials are read here, at call time, before the background task clears
        // preferences. A failed request is ignored, and a reply only logs.
        ServerRequests.updateUserQuietly(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("password", ""), "0", new ResponseCallback() {
            @Override
            public void onFailure(ServerError ignore) {

            }

            @Override
            public void onReply(String error) {
                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "clear regid on server");
            }
        });


        // Posting to the main looper, rather than running inline, makes the sign-out run after the
        // current dialog callback returns.
        handler.post(LogoutButton::signOutServices);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "logout");

                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "clear preferences");
                SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
                // The first commit wipes every key, and the second commit writes empty
                // credentials, disabled push flags, a zero configuration timestamp and a logout
                // flag set to true.
                preferencesEditor.clear();
                preferencesEditor.commit();
                preferencesEditor.putString("nickname", "");
                preferencesEditor.putString("email", "");
                preferencesEditor.putString("password", "");
                preferencesEditor.putBoolean("push_notification", false);
                preferencesEditor.putBoolean("push_notification_check", false);
                preferencesEditor.putBoolean("logout", true);
                preferencesEditor.putLong("latestConfigurationDownload", 0);
                preferencesEditor.putBoolean("premiumApp", false);
                preferencesEditor.commit();

                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "clear files");
                try {
                    // Each cleanup step has its own try, so one failure does not stop the rest;
                    // errors print only when debug logging is on.
                    new FileStorage().deleteStoredFile(activity.getApplicationContext(), "gameList");
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                try {
                    new FileStorage().deleteRecursively(activity.getApplicationContext().getFilesDir());
                } catch (Exception e) {

                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }

                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "clear profile images");
                try {
                    BitmapCache.getInstance().clear();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }

                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "clear chat");
                try {
                    ChatMessageRepository cmr = new ChatMessageRepository(activity.getApplicationContext());
                    cmr.clearChatMessages();
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "return result");

                // The consent reset also ran in the posted sign-out; this repeats it on the
                // background thread.
                GoogleConsentManager.getInstance().reset();

                // restart the app from its launcher activity in a fresh task
                Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                // setFlags replaces any flags already on the launch intent before CLEAR_TASK and
                // NEW_TASK are added, so the relaunch starts a fresh task in place of the existing
                // one.
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(mStartActivity);
                activity.finish();

                return null;
            }

        }.execute(null, null, null);
    }

    public LogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public LogoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler(Looper.getMainLooper());
    }

    private final class LogoutClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The guest check uses the stored email; a missing email reads as an empty string.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

            if(AppUtils.isGuestEmail(preferences.getString("email", ""))) {
                AppUtils.showConfirmDialog(activity,
                        "You are playing using a guest account. If you logout, this account will be deleted and all your points, progress and data will be lost. Are you sure you want to do this?",
                        "Delete Account",
                        "Stay in Game",
                        new AppUtils.ConfirmCallback() {
                            @Override
                            public void onComplete() {
                                // Confirming on the guest warning runs the same logout as the
                                // normal dialog, and cancelling does nothing.
                                performLogout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
            else {
                // The dialog is not cancelable, so only the Cancel button dismisses it without
                // logging out.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.logout)
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .setMessage(R.string.are_you_sure_you_want_to_log_out)
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performLogout();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }
}

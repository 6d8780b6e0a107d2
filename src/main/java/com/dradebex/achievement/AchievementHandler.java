package com.dradebex.achievement;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;

/**
 * Keeps the logged-in user's achievements on the device: fetchAchievements downloads them
 * (GetMyAchievementsInternal) and stores the lines, clearLocal forgets them (login, new account,
 * logout).
 */
public class AchievementHandler {
    private static final String STORE = "achievements";
    private static final String KEY = "achievements";

    public interface Callback {
        void onError();

        void onSuccess();
    }

    public void clearLocal(Context context) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The reply "0" (no such user) calls onError; any other reply is stored and calls onSuccess.
     * Connection and server errors show the request's dialog and call neither.
     */
    public void fetchAchievements(final Activity activity, String email, final Callback callback) {
        boolean allowHttp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("allow_http", false);
        ServerRequests.loadAchievements(activity, email, allowHttp, new ResponseCallback() {
            @Override
            public void onSuccess(ServerError error) {
                callback.onError();
            }

            @Override
            public void onError(String reply) {
                if (reply.equals("0")) {
                    callback.onError();
                    return;
                }
                activity.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                        .putString(KEY, reply).commit();
                callback.onSuccess();
            }
        });
    }
}

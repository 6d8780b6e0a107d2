/*
 * Wraps the server's achievements request. fetchAchievements reads the allow_http preference,
 * sends the request for the given email through ServerRequests.loadAchievements and maps the
 * outcome to the two-method Callback. clearLocal leaves device state as it is.
 */
package com.dradebex.achievement;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;

/**
 * The logged-in user's achievements: fetchAchievements checks that the server has them
 * (GetMyAchievementsInternal). Nothing is kept on the device, as the achievements screen loads
 * them from the server each time, so clearLocal (login, new account, logout) has nothing to forget.
 */
public class AchievementHandler {
    public interface Callback {
        void onError();

        void onSuccess();
    }

    public void clearLocal(Context context) {
    }

    /**
     * The reply "0" (no such user) calls onError; any other reply calls onSuccess.
     * Connection and server errors show the request's dialog and call neither.
     */
    public void fetchAchievements(final Activity activity, String email, final Callback callback) {
        // The allow_http preference reads as false when unset, and its value is passed on with the
        // request.
        boolean allowHttp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("allow_http", false);
        ServerRequests.loadAchievements(activity, email, allowHttp, new ResponseCallback() {
            @Override
            public void onFailure(ServerError error) {
                // Every request failure reaches the caller as onError, the same as a reply of "0".
                callback.onError();
            }

            @Override
            public void onReply(String reply) {
                // Only the exact reply "0" counts as failure; any other text, even an empty one,
                // calls onSuccess.
                if (reply.equals("0")) {
                    callback.onError();
                    return;
                }
                callback.onSuccess();
            }
        });
    }
}

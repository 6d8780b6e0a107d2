/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump.UserMessagingPlatform), an
 * outside ad-consent service, with only the members GoogleConsentManager calls. It stands for a
 * user of whom consent is asked (see ConsentInformation). Showing the privacy options form has no
 * UI: it records consent as obtained in the app's preferences and calls the dismissed listener,
 * with no error, on the main looper.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putInt(ConsentInformation.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED).commit();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}

/*
 * Receives the outcome of a consent request started from the settings screen and puts that screen
 * back to idle. Both outcomes clear the in-progress flag and dismiss the shared progress dialog,
 * but only success closes the activity.
 */
package com.dradebex.activity;

import android.preference.PreferenceManager;
import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.ads.GoogleConsentManager;

import java.util.Map;

class ConsentResultListener implements GoogleConsentManager.ConsentCallback {

    private final SettingsActivity activity;

    @Override
    public void onSuccess(String result){
        if(AppConstants.DEBUG_LOGGING) {
            Log.d(logTag, "GoogleMobileAdsConsentListener.onComplete: " + result);
            Log.d(logTag, "checkConsent");
            // Dumps every default shared preference, and only when debug logging is on.
            for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getAll().entrySet()) {
                Log.d(logTag, "ywprefs: " + entry.getKey() + ": " + entry.getValue());
            }
        }
        SettingsActivity.setConsentInProgress(activity,false);
        SettingsActivity.getProgressDialog(activity).dismiss();
        // Finishing returns to the previous screen. On error the activity stays open, and because
        // the flag is cleared the consent row can be tapped again.
        activity.finish();

    }

    @Override
    public void onError(String errorString){
        SettingsActivity.setConsentInProgress(activity,false);
        SettingsActivity.getProgressDialog(activity).dismiss();
        Log.d(logTag, "GoogleMobileAdsConsentListener.onError: " + errorString);
    }
    private static final String logTag = "SettingsActivity";

    ConsentResultListener(SettingsActivity activity) {
        this.activity = activity;
    }
}

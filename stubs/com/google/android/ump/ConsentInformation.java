/*
 * Stand-in for the User Messaging Platform's ConsentInformation (com.google.android.ump), with
 * only the members GoogleConsentManager calls. It stands for a user of whom consent is asked: a
 * consent-info update succeeds (on the main looper), privacy options are required and a consent
 * form is available. Until UserMessagingPlatform has shown a form, consent is required and ads
 * may not be requested; the consent status is kept in the app's preferences, and reset forgets it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    // The app's preference that holds the consent status.
    static final String STATUS_KEY = "ump_consent_status";

    public @interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // The parameters and the failure listener are ignored here; the SDK can report a failed
        // update, for instance without a network.
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        return prefs.getInt(STATUS_KEY, ConsentStatus.REQUIRED) == ConsentStatus.OBTAINED;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public void reset() {
        prefs.edit().remove(STATUS_KEY).commit();
    }
}

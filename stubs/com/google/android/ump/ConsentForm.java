/*
 * Stand-in for the User Messaging Platform's ConsentForm (com.google.android.ump): only its
 * dismissed listener, which UserMessagingPlatform.showPrivacyOptionsForm calls.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

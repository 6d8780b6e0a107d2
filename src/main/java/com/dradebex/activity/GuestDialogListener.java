/*
 * Handles the answer to the guest-play confirmation dialog shown from the root menu. Cancel
 * re-enables the three buttons that the guest click disabled. Confirm starts guest registration,
 * but first asks for fine location if it is not granted; in that case the activity's
 * permission-result handler resumes registration.
 */
package com.dradebex.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradebex.utils.AppUtils;

class GuestDialogListener implements AppUtils.ConfirmCallback
{
    final RootMenuActivity activity;

    @Override
    public void onCancel()
    {
        // Buttons are nulled in the activity's onDestroy, so each one is checked before use.
        if(RootMenuActivity.getLoginButton(activity) != null)
            RootMenuActivity.getLoginButton(activity).setEnabled(true);

        if(RootMenuActivity.getCreateAccountButton(activity) != null)
            RootMenuActivity.getCreateAccountButton(activity).setEnabled(true);

        if(RootMenuActivity.getGuestButton(activity) != null)
            RootMenuActivity.getGuestButton(activity).setEnabled(true);
    }

    @Override
    public void onComplete() {
        // if permission is not granted
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Code 100 must equal RootMenuActivity's LOCATION_PERMISSION_REQUEST, or its result
            // handler will not start registration.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            return;
        }
        RootMenuActivity.triggerRegistration(activity);
    }

    GuestDialogListener(RootMenuActivity activity) {
        this.activity = activity;
    }
}

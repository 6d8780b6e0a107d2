/*
 * Compares the installed app's version name, parsed as a float, with a required version, and shows
 * an update dialog when the installed one is lower.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dradebex.R;

public final class VersionChecker {

    public static boolean isUpToDate(Activity activity, String[] versions) {
        // Only a two-element array is checked, with the required version at index 1; any other
        // length counts as up to date.
        if(versions.length == 2) {
            try {
                String actualVersion = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName;
                // Parsing as floats means "1.10" equals "1.1", so installed 1.1 against required
                // 1.2 fails the check.
                if(Float.compare(Float.parseFloat(actualVersion), Float.parseFloat(versions[1])) < 0) {
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.you_need_to_download_an_update) + " CurrentVersion:" + Float.parseFloat(actualVersion));
                    return false;
                }
            }
            catch(PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}

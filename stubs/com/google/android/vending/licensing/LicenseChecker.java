/*
 * Stand-in for the Play licensing library's LicenseChecker (com.google.android.vending.licensing),
 * with only the members RootActivity calls. The licence server here always refuses: checkAccess
 * calls dontAllow(Policy.NOT_LICENSED), off the UI thread, from this checker's own background
 * thread (a HandlerThread), as the library does. No key, policy, setting or test hook makes it
 * allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class LicenseChecker {

    private final HandlerThread thread;
    private final Handler handler;

    /**
     * Key and policy are ignored here; the library throws IllegalArgumentException on a key it
     * cannot decode.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        thread = new HandlerThread("license checker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        handler.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }

    public void onDestroy() {
        thread.quit();
    }
}

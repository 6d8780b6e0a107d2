/*
 * Application subclass that installs MultiDex when its base context is attached, and logs
 * low-memory and terminate events only when AppConstants.DEBUG is true.
 */
package com.dradebex;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class DradeBexApp extends MultiDexApplication {
    private static final String TAG = "DradeBexApp";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext and before onCreate, so classes from secondary
        // dex files can load from app start.
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (AppConstants.DEBUG) Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (AppConstants.DEBUG) Log.d(TAG, "onTerminate");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Keeps a single shared full wake lock that turns the screen on when it is acquired. Acquiring
 * again releases the previous lock first, and releasing clears the shared field.
 */
package com.dradebex.utils;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        if(wakeLock != null) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on for a short while after the lock is released.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DradeBex::WakelockTag");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if(wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}

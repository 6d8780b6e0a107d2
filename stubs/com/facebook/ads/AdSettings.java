// Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): keeps the test device
// list; this machine is never one of them.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * isTestMode ignores the context and the added hashes, while the library checks this device.
 */
public class AdSettings {
    private static final List<String> testDevices = new ArrayList<String>();

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static boolean isTestMode(Context context) {
        return false;
    }
}

/*
 * Static build and feature flags read across the app, plus string and byte constants grouped as
 * key parts.
 */
package com.dradebex;

/**
 * App-wide switches. DEBUG_LOGGING is turned on at run time from the admin preferences.
 * The licence key parts hold no key.
 */
public final class AppConstants {
    /**
     * Not final, so readers see the value current when they run rather than a constant fixed at
     * compile time.
     */
    public static boolean DEBUG_LOGGING = false;
    public static final boolean DEBUG = BuildInfo.DEBUG;
    public static final boolean IS_PREMIUM = false;
    public static final boolean FACEBOOK_ENABLED = true;

    public static final String ENCODED_KEY_PART_1 = "";
    public static final String ENCODED_KEY_PART_2 = "";
    public static final String ENCODED_KEY_PART_3 = "";
    public static final String ENCODED_KEY_PART_5 = "";
    public static final String ENCODED_KEY_PART_6 = "";
    public static final String ENCODED_KEY_PART_7 = "";
    public static final String ENCODED_KEY_PART_8 = "";
    public static final String ENCODED_KEY_PART_10 = "";
    public static final String ENCODED_KEY_PART_11 = "";
    public static final String ENCODED_KEY_PART_12 = "";
    /**
     * final fixes only the reference; the array's 20 elements stay writable.
     */
    public static final byte[] SCRAMBLE_BYTES_4 = new byte[20];

    private AppConstants() {
    }
}

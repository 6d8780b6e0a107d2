// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): the sizes the app names.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Full width, height chosen by the SDK: -2 as in the real SDK. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Always 50 high here; the SDK sizes it to the screen.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}

// Stand-in for Facebook Audience Network (com.facebook.ads.AdSize): the two banner heights the
// app names.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    /**
     * The height is dropped, so there is no getHeight as in the library.
     */
    private AdSize(int height) {
    }
}

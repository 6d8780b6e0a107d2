// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerAdRequest): a
// request that is only asked whether this device is a test device (never, here).
package com.google.android.gms.ads.admanager;

import android.content.Context;

public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}

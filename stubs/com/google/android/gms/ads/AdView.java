// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a plain coloured view that
// loads nothing real. loadAd reports onAdLoaded on the main looper, or onAdFailedToLoad when no
// ad unit id is set; nothing is reported once the view is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        // SMART_BANNER leaves the height to the SDK (-2); a phone banner is 50 dp high.
        int heightDp = adSize.getHeight() > 0 ? adSize.getHeight() : 50;
        setMinimumHeight((int) (heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                // A missing ad unit id gives onAdFailedToLoad in this stub; the SDK's loadAd
                // throws IllegalStateException when the ad size or ad unit id is unset.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"));
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}

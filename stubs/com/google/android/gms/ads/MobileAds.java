// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): no real SDK here.
// Initialisation reports one adapter, ready, to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;
    private static boolean appMuted;

    public static String getVersion() {
        return "0.0.0-stand-in";
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.<String, AdapterStatus>singletonMap(
                                "com.google.android.gms.ads.MobileAds", new AdapterStatus() {
                                    @Override
                                    public String getDescription() {
                                        return "Ready (stand-in)";
                                    }

                                    @Override
                                    public int getLatency() {
                                        return 0;
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Only stored in this stub and never applied to requests; the SDK applies it to every later ad
     * request.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Only stored here; in the SDK it mutes ad audio.
     */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}

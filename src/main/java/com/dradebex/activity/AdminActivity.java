/*
 * Runs a diagnostic screen that loads banner, medium-rectangle and interstitial ads from the
 * Google and Facebook ad libraries on demand and writes each step to an on-screen log. onCreate
 * wires the views, registers test devices, starts both ad SDKs and logs the installed package
 * versions, then gives each button its own click handler. Banner clicks go through loadBannerAd
 * and fullscreen clicks through loadFullscreenAd. Both helpers tear down the previously held ad
 * and empty its container before creating a new one. The click handler stores the returned ad in
 * bannerAd or fullscreenAd, and the listener callbacks later read that field to attach and show
 * it. appendLog is how the click handlers and SDK callbacks reach the on-screen log.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dradebex.R;
import com.dradebex.ads.AdBannerBase;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverFactory;
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.BannerAdFactory;
import com.dradebex.ads.WbgBannerListener;
import com.dradebex.utils.AppUtils;
import com.dradebex.widget.BackButton;

import java.util.Arrays;
import java.util.Map;

public class AdminActivity extends Activity {
    /**
     * Tag for the Logcat lines this activity writes, both from appendLog and from the
     * adapter-status loop.
     */
    private static final String logTag = "AdminActivity";

    /**
     * The interstitial or medium-rectangle ad currently held. Each fullscreen click replaces it,
     * the onLoaded callbacks read it, and onPause pauses it.
     */
    private AdTakeover fullscreenAd;
    /**
     * The banner currently held. loadBannerAd destroys it before the click handler stores the
     * replacement.
     */
    private AdBannerBase bannerAd;
    private BackButton backButton;
    private RelativeLayout takeoverLayout;
    private FrameLayout bannerContainer;
    private Handler handler;

    private TextView logView;
    private ScrollView logScrollView;
    private Button adMobBannerButton;
    private Button adMobFullscreenButton;
    private Button facebookBannerButton;
    private Button facebookFullscreenButton;
    private Button adMobMediumButton;
    private Button mediationButton;
    /**
     * The whole log since onCreate. Each appendLog adds to it and resets the TextView to the full
     * text, and nothing in this class trims it.
     */
    private String logText = "";

    /**
     * Adds the entry to logText, shows the full text, mirrors the entry to Logcat and scrolls to
     * the end. Each entry is prefixed with a newline, so after appendLog("A") the text is "\nA",
     * starting with a blank line.
     */
    private void appendLog(String log) {
        logText += "\n" + log;
        logView.setText(logText);
        Log.d(logTag, log);
        // The scroll is posted so it runs after the TextView has taken the new text, which lets
        // fullScroll reach the real bottom.
        logScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (logScrollView != null)
                    logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Destroys the held fullscreen ad, empties takeoverLayout, then asks the factory for a new ad
     * of the given type and sets the listener on it. It doesn't assign fullscreenAd; the caller
     * stores the result. If the factory returns null, null is returned and no listener is set.
     */
    public AdTakeover loadFullscreenAd(Activity activity, String type, AdTakeoverListener listener) {
        if (fullscreenAd != null)
            fullscreenAd.destroy();

        // Clears the previous ad's views so the new ad is attached to an empty layout.
        AppUtils.unbindDrawables(takeoverLayout);
        takeoverLayout.removeAllViews();

        AdTakeover adView = AdTakeoverFactory.createInterstitialAd(activity, type);
        if (adView != null)
            adView.setAdListener(listener);

        return adView;
    }

    /**
     * Does the same teardown and creation as loadFullscreenAd, but for banners in bannerContainer.
     * It also tells the factory whether AppUtils counts the device as a tablet.
     */
    public AdBannerBase loadBannerAd(Activity activity, String type, WbgBannerListener listener) {
        if (bannerAd != null)
            bannerAd.destroyAd();

        AppUtils.unbindDrawables(bannerContainer);
        bannerContainer.removeAllViews();

        AdBannerBase adView = BannerAdFactory.createBanner(activity, type, AppUtils.isTablet(activity.getApplicationContext()));
        if (adView != null)
            adView.setWBGBannerListener(listener);

        return adView;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.admin_activity);
        handler = new Handler(Looper.getMainLooper());
        takeoverLayout = findViewById(R.id.takeover); // where the ad will appear.
        // Forces the takeover container to fill its parent whatever the layout XML says, so an
        // attached fullscreen ad covers that whole area.
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        takeoverLayout.setLayoutParams(layoutParameters);
        takeoverLayout.requestLayout();

        bannerContainer = findViewById(R.id.banner);

        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);

        logView = findViewById(R.id.logg);
        logScrollView = findViewById(R.id.scrolllist);
        adMobBannerButton = findViewById(R.id.banner_am);
        adMobMediumButton = findViewById(R.id.medium_am);
        adMobFullscreenButton = findViewById(R.id.fullscreen_am);
        facebookBannerButton = findViewById(R.id.banner_fb);
        facebookFullscreenButton = findViewById(R.id.fullscreen_fb);
        mediationButton = findViewById(R.id.mediation);
        appendLog("Starting Admin Ad");
        appendLog("Google Mobile Ads SDK Version: " + MobileAds.getVersion());

        // Registers a test device with the Google SDK before initialize, so requests from that
        // device get test ads from the first request on.
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("F9695F60461ECD16AD304E212FD93EDA"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Empties the Facebook test-device list before adding the devices below, so a repeated
        // onCreate doesn't add them again.
        AdSettings.clearTestDevices();
        AdSettings.addTestDevice("7bbd8560-a101-40ba-ab84-3b2c3f77f347");
        AdSettings.addTestDevice("d7388f2b-6d5b-4756-bd00-586c9a4b6500");
        AdSettings.addTestDevice("a089314c-f71a-4a60-9df0-c197a8964831");
        AdSettings.addTestDevice("d6001a6b-9ed1-42dc-ad9f-b91f5863af60");
        AdSettings.addTestDevice("F9695F60461ECD16AD304E212FD93EDA");
        AdSettings.addTestDevice("741be554-3e83-49bf-bddb-51a7ca60195b");

        // Initialization runs asynchronously. When it completes, the callback logs one line per
        // adapter with its description and startup latency. The buttons already work before then,
        // so a load can start before this callback arrives.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d(logTag, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                    appendLog(String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        AudienceNetworkAds.initialize(this);
        // Looks up the installed "com.google.android.gms" package and logs it under the AdMob
        // label. If the package lookup fails, the exception's message is logged instead; a null
        // message shows as "null".
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            String version = pInfo.versionName;
            appendLog("AdMob version: " + version);
            appendLog("AdMob packageName: " + pInfo.packageName);
        } catch (Exception e) {
            appendLog(e.getLocalizedMessage());
            e.getLocalizedMessage();
        }

        // Does the same package lookup for "com.facebook.android", with the same fallback to
        // logging the exception message.
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo("com.facebook.android", 0);
            String version = pInfo.versionName;
            appendLog("Facebook version: " + version);
            appendLog("Facebook packageName: " + pInfo.packageName);
        } catch (Exception e) {
            appendLog(e.getLocalizedMessage());
            e.getLocalizedMessage();
        }

        // Each click replaces bannerAd through loadBannerAd and then calls refresh on it. Results
        // come back through this listener.
        adMobBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("AdMob Banner: loading");
                bannerAd = loadBannerAd(AdminActivity.this, "google", new WbgBannerListener() {
                    @Override
                    public void onClose() {
                        appendLog("AdMob closed");
                    }

                    @Override
                    public void onLoaded(AdBannerBase adBannerFactory) {
                        appendLog("AdMob ad loaded");
                        AppUtils.unbindDrawables(bannerContainer);
                        adBannerFactory.setAdViewToRoot(bannerContainer);
                        bannerAd.setAdViewToRoot(bannerContainer);
                        bannerAd.resume();
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailedLoad(String message) {
                        appendLog("AdMob failed loaded, " + message);
                    }

                    // Relabels only this button; the log is not touched.
                    @Override
                    public void onResume() {
                        adMobBannerButton.setText("Banner: loading");
                    }

                    @Override
                    public void onRefresh() {
                        appendLog("AdMob Banner started");
                    }
                });
                // refresh is called after the listener was set in loadBannerAd, so the banner's
                // callbacks reach the listener above.
                bannerAd.refresh();
            }
        });

        adMobMediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("AdMob Medium loading");
                // The medium rectangle uses the fullscreen path with type "google_mr", so it also
                // replaces fullscreenAd and shows in takeoverLayout.
                fullscreenAd = loadFullscreenAd(AdminActivity.this, "google_mr", new AdTakeoverListener() {
                    @Override
                    public void onClose() {
                        appendLog("AdMob Medium onClose");
                        AppUtils.unbindDrawables(takeoverLayout);
                    }

                    @Override
                    public void onFailedLoad(String message) {
                        appendLog("AdMob Medium onFailedLoad");
                    }

                    @Override
                    public void onLoaded(AdTakeover adView) {
                        AppUtils.unbindDrawables(takeoverLayout);
                        fullscreenAd.attachToLayout(takeoverLayout, AdminActivity.this);
                        fullscreenAd.show();
                        appendLog("AdMob Medium onLoaded");
                    }
                });
                // The medium rectangle is started here explicitly, unlike the interstitial
                // handlers.
                fullscreenAd.reload();
            }
        });

        adMobFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("AdMob Intersitital loading");
                // Uses type "google_i" through the same takeover path as the medium rectangle.
                fullscreenAd = loadFullscreenAd(AdminActivity.this, "google_i", new AdTakeoverListener() {
                    @Override
                    public void onClose() {
                        appendLog("AdMob Intersitital onClose");
                        AppUtils.unbindDrawables(takeoverLayout);
                    }

                    @Override
                    public void onFailedLoad(String message) {
                        appendLog("AdMob Intersitital onFailedLoad");
                    }

                    @Override
                    public void onLoaded(AdTakeover adView) {
                        AppUtils.unbindDrawables(takeoverLayout);
                        fullscreenAd.attachToLayout(takeoverLayout, AdminActivity.this);
                        fullscreenAd.show();
                        appendLog("AdMob Intersitital onLoaded");
                    }
                });
                // The interstitial started loading when it was built.
            }
        });

        // Works like the AdMob banner flow, with type "facebook" and its own log labels.
        facebookBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("Facebook Banner: loading");
                bannerAd = loadBannerAd(AdminActivity.this, "facebook", new WbgBannerListener() {
                    @Override
                    public void onClose() {
                        appendLog("Facebook closed");
                    }

                    @Override
                    public void onLoaded(AdBannerBase adBannerFactory) {
                        appendLog("Facebook ad loaded");
                        AppUtils.unbindDrawables(bannerContainer);
                        adBannerFactory.setAdViewToRoot(bannerContainer);
                        bannerAd.setAdViewToRoot(bannerContainer);
                        bannerAd.resume();
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailedLoad(String message) {
                        appendLog("Facebook failed loaded, " + message);
                    }

                    @Override
                    public void onResume() {
                        facebookBannerButton.setText("Banner: loading");
                    }

                    @Override
                    public void onRefresh() {
                        appendLog("Facebook Banner started");
                    }
                });
                bannerAd.refresh();
            }
        });

        facebookFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("Facebook Intersitital loading");
                // Uses type "facebook_i". Its load, show and close handling match the AdMob
                // interstitial.
                fullscreenAd = loadFullscreenAd(AdminActivity.this, "facebook_i", new AdTakeoverListener() {
                    @Override
                    public void onClose() {
                        appendLog("Facebook Intersitital onClose");
                        AppUtils.unbindDrawables(takeoverLayout);
                    }

                    @Override
                    public void onFailedLoad(String message) {
                        appendLog("Facebook Intersitital onFailedLoad");
                    }

                    @Override
                    public void onLoaded(AdTakeover adView) {
                        AppUtils.unbindDrawables(takeoverLayout);
                        fullscreenAd.attachToLayout(takeoverLayout, AdminActivity.this);
                        fullscreenAd.show();
                        appendLog("Facebook Intersitital onLoaded");
                    }
                });
                // The interstitial started loading when it was built.
            }
        });

        // Opens the Google mediation test suite over this activity.
        mediationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("MediationTestSuite launched");
                MediationTestSuite.launch(AdminActivity.this);
            }
        });
    }

    /**
     * Pauses the held fullscreen ad before the activity pauses. The banner is not paused here.
     */
    @Override
    protected void onPause() {
        if (fullscreenAd != null)
            fullscreenAd.pause();
        super.onPause();
    }
}

/*
 * Runs the app's startup sequence as a chain of asynchronous server calls: the front-end server
 * address is fetched, the required app version is checked, the game configuration is loaded for
 * the stored email, then either a Play licence check runs or the flow goes straight to choosing
 * between automatic login and the root menu. Each server reply is reposted to the main-thread
 * Handler created in onCreate, so connectToServer must only run after that Handler exists. Steps
 * hand data to each other mostly through the default SharedPreferences. One progress dialog,
 * created in connectToServer, is dismissed by whichever step leaves the screen.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerApi;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.GameConfigParser;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.VersionChecker;
import com.dradebex.utils.ViewFactory;

import java.util.Map;

public class RootActivity extends Activity {
    private static final String TAG = RootActivity.class.getSimpleName();
    /**
     * Created in onCreate only when a network is available; server callbacks that find it null end
     * the activity instead of posting.
     */
    private Handler handler;
    /**
     * Stays null until connectToServer runs, which is why most dismiss calls check for null first.
     */
    private ProgressDialog progressDialog;
    private LicenseResultListener licenseCallback;
    /**
     * Kept as a field so onDestroy can release it; it is only set when the licence check actually
     * starts.
     */
    private LicenseChecker licenseChecker;
    private Button connectButton;
    private ImageView logoView;

    /**
     * Receives the result of licenseChecker.checkAccess; allow continues the startup flow, while
     * dontAllow and applicationError only show a message and leave the activity where it is.
     */
    private class LicenseResultListener implements LicenseCheckerCallback {
        public void allow(int reason) {
            // A result that arrives after the activity has started finishing is ignored, so no new
            // screen is launched from a dying activity.
            if (isFinishing()) {
                return;
            }

            if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "LicenseController::allow: " + reason);
            goToMenuOrLogin();
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                return;
            }

            // If the package lookup fails the version suffix stays empty; with versionName "2.5"
            // the message ends in ", Reason:<code>, v:2.5".
            String app_version = "";
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                app_version = ", v:" + pInfo.versionName;
            } catch (NameNotFoundException e) { }

            String reasonCodeString = ", Reason:" + reason + app_version;
            // RETRY and NOT_LICENSED get their own text; every other reason code falls to the
            // generic contact-support message.
            switch (reason) {
                case Policy.RETRY:
                    //Could not connect, retry later
                    AppUtils.showLicenseMessage(RootActivity.this, getString(R.string.retry_later) + reasonCodeString);
                    return;
                case Policy.NOT_LICENSED:
                    //Not licensed, upgrade or uninstall
                    AppUtils.showLicenseMessage(RootActivity.this, getString(R.string.you_need_to_download_an_update) + reasonCodeString);
                    return;
                default:
                    //Any other reason
                    AppUtils.showLicenseMessage(RootActivity.this, getString(R.string.contact_support_if_remains) + reasonCodeString);
            }
        }

        /**
         * Unlike allow and dontAllow, this has no isFinishing check, so the message is always
         * shown.
         */
        public void applicationError(int errorCode) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "errorCode: " + errorCode);
            }

            AppUtils.showLicenseMessage(RootActivity.this, getString(R.string.you_need_to_download_an_update) + ", ReasonError:" + errorCode);
        }
    }

    /**
     * Until the user agreement has been accepted, the agreement screen is opened and this activity
     * finishes without contacting the server.
     */
    private void connectToServer() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!pref.getBoolean("user_eula_accepted", false)) {
            Intent intent = new Intent("com.dradebex.activity.USER_AGREEMENT");
            startActivity(intent);
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request chain is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ServerRequests.fetchFrontEndServerIp(this, new ResponseCallback() {
            @Override
            public void onFailure(ServerError serverError) {
                // On failure only the dialog is removed; the activity stays open and nothing
                // further is requested.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReply(final String result) {
                // A null handler means onCreate never reached its setup, so there is no
                // main-thread queue to post to.
                if (handler == null) {
                    finish();
                    return;
                }

                handler.post(() -> handleServerIp(result));
            }

            private void handleServerIp(final String result) {
                if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "connectToDradeBex::response " + result);
                // The reply string is stored in the ServerApi singleton and under two preference
                // keys before loadServerPolicy starts the next request.
                ServerApi.getInstance().setServerIp(result);
                Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("fe_server_ip", result);
                editor.putString("android_server_ip", result);
                editor.commit();
                loadServerPolicy();
            }
        });
    }

    /*
     * LoadServerPolicy
     */
    private void loadServerPolicy() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The allow_http preference is passed through to the request and counts as false when it
        // has never been set.
        ServerRequests.checkRequiredAppVersion(this, pref.getBoolean("allow_http", false), new ResponseCallback() {
            @Override
            public void onFailure(ServerError serverError) {
            }

            @Override
            public void onReply(final String result) {
                // Unlike the other callbacks, this does not check handler for null, because this
                // step is only reached after the previous one posted through it.
                handler.post(() -> handlePolicyResponse(result));
            }

            private void handlePolicyResponse(final String result) {
                try {
                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(TAG, "response: " + result);
                    }

                    // The reply is split on '|' and handed whole to VersionChecker; only a true
                    // result moves on to loginAndCheckLicense, otherwise the flow stops here.
                    String[] splits = result.split("\\|");

                    if (VersionChecker.isUpToDate(RootActivity.this, splits)) {
                        RootActivity.this.loginAndCheckLicense();
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        });
    }

    private void loginAndCheckLicense() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty string is sent when no email has been stored yet.
        String email_addy = pref.getString("email", "");
        ServerRequests.fetchGameConfiguration(this, email_addy, new ResponseCallback() {
            @Override
            public void onFailure(ServerError serverError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onReply(final String result) {
                if (handler == null) {
                    finish();
                    return;
                }

                handler.post(() -> handleUserInfo(result));
            }

            private void handleUserInfo(final String result) {
                if (isFinishing()) {
                    return;
                }

                // Parsing runs before any of the preferences below are read, so those reads see
                // whatever it wrote.
                GameConfigParser.parseConfiguration(getApplicationContext(), result);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Editor editor = pref.edit();
                // check if blocked Version
                if (pref.getBoolean("blocked", false)) {
                    editor.clear();
                    editor.commit();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    startActivity(new Intent("com.dradebex.activity.RootMenuActivity"));
                    finish();
                    return;
                }
                // The flag is reset to false first so a version banned on an earlier launch is not
                // reported once it leaves the list.
                editor.putBoolean("is_banned_version", false);
                editor.commit();
                // proceed with version check
                String s_banned_version_list = pref.getString("banned_version_list", "");
                // An empty list still splits into one empty element, so the length check always
                // passes and empty entries are skipped inside the loop. With "1.2|1.35" and
                // versionName "1.35", the second entry compares equal and the flag is set; "1.1"
                // and "1.10" parse to the same float and would both match.
                String[] banned_version_list = s_banned_version_list.split("\\|");
                if (banned_version_list.length > 0) {
                    try {
                        float v = Float.parseFloat(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
                        for (String s : banned_version_list) {
                            if (!s.equals("") && Float.compare(v, Float.parseFloat(s)) == 0) {
                                editor.putBoolean("is_banned_version", true);
                                editor.commit();
                                break;
                            }
                        }
                    } catch (NameNotFoundException e) {
                        if (AppConstants.DEBUG_LOGGING) {
                            e.printStackTrace();
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AppUtils.showMessageDialog(RootActivity.this, getString(R.string.yatzy_world), "An error have occurded while loading data. Please try later.");
                        return;
                    }
                }
                // A banned version stops the flow with an update dialog; no licence check or login
                // follows.
                if (pref.getBoolean("is_banned_version", false)) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppUtils.showUpdateRequiredDialog(RootActivity.this, getString(R.string.you_need_to_download_an_update) + " [bversion]");
                    return;
                }
                // Server-side android_* flags are copied into the feature keys, each defaulting to
                // false when absent.
                editor.putBoolean("hundredgames", pref.getBoolean("android_hundredgames", false));
                editor.putBoolean("removedelay", pref.getBoolean("android_removedelay", false));
                editor.putBoolean("pair_statistics", pref.getBoolean("android_pairstats", false));
                editor.putBoolean("premiumApp", pref.getBoolean("android_premium", false));
                editor.commit();
                // check license with google play store?
                if (pref.getBoolean("android_licence_check", true)) {
                    // Construct the LicenseCheckerCallback. The library
                    // calls
                    // this when done.
                    licenseCallback = new LicenseResultListener();
                    // Construct the LicenseChecker with a Policy.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The key is assembled by concatenating the constant parts in this fixed,
                    // non-sequential order; changing the order or the set of parts changes the key
                    // passed to LicenseChecker.
                    String hexcodedkey = "";
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_2;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_1;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_3;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_12;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_11;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_5;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_6;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_7;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_8;
                    hexcodedkey += AppConstants.ENCODED_KEY_PART_10;
                    licenseChecker = new LicenseChecker(
                            getApplicationContext(), new ServerManagedPolicy(RootActivity.this,
                            new AESObfuscator(AppConstants.SCRAMBLE_BYTES_4, getPackageName(), deviceId)), hexcodedkey);
                    // finally do the license check
                    licenseChecker.checkAccess(licenseCallback);
                } else {
                    RootActivity.this.goToMenuOrLogin();
                }
            }
        });
    }

    /**
     * Automatic login is tried only when both the stored email and the stored password are
     * non-empty; otherwise the dialog is closed and the root menu opens.
     */
    private void goToMenuOrLogin() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email_addy = pref.getString("email", "");
        String password = pref.getString("password", "");
        if (!email_addy.equals("") && !password.equals("")) {
            loginWithCredentials(email_addy, password);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startActivity(new Intent("com.dradebex.activity.RootMenuActivity"));
            finish();
        }
    }

    private void loginWithCredentials(String email_addy, String password) {
        ServerRequests.loginWithEmail(this, email_addy, password, new ResponseCallback() {
            @Override
            public void onFailure(ServerError serverError) {
                // A failed login only closes the dialog; the activity stays open without moving to
                // another screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReply(final String result) {
                if (handler == null) {
                    finish();
                    return;
                }

                handler.post(() -> handleLoginResult(result));
            }

            private void handleLoginResult(final String result) {
                String[] splits = result.split("\\|");
                // A successful reply has exactly two '|'-separated fields, email and nickname;
                // with "USER|nick" the stored email becomes "user". Any other field count is
                // treated as a failed login and opens the root menu.
                if (splits.length == 2) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootActivity.this);
                    Editor editor = pref.edit();
                    editor.putString("email", splits[0].toLowerCase());
                    editor.putString("nickname", splits[1]);
                    editor.commit();

                    // Reads back the email just committed, so the lowercased form is used for the
                    // picture lookup.
                    new ProfilePictureManager(getApplicationContext()).getProfilePicture(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""));

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Mobile ads are initialized on login for non-premium users
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Ads are set up only for non-premium users, either through the consent
                    // manager or directly when the use_google_ump flag is not set.
                    if (!preferences.getBoolean("android_premium", false)) {
                        if (preferences.getBoolean("use_google_ump", false)) {
                            GoogleConsentManager.getInstance().requestConsentInfoUpdate(RootActivity.this);
                        } else {
                            initializeAds();
                        }
                    }

                    // Both branches finish this activity, so startup is never left on the back
                    // stack.
                    startActivity(new Intent("com.dradebex.activity.MainMenuActivity"));
                    finish();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    startActivity(new Intent("com.dradebex.activity.RootMenuActivity"));
                    finish();
                }
            }
        });
    }

    private void initializeAds() {
        // The completion callback only logs adapter states, so nothing in the flow waits for
        // initialization.
        MobileAds.initialize(getApplicationContext(), RootActivity.this::logAdapterStatuses);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Ads stay muted unless the sound preference is explicitly true.
        MobileAds.setAppMuted(!preferences.getBoolean("sound", false));
    }

    private void logAdapterStatuses(final InitializationStatus initializationStatus) {
        // Nothing is logged unless debug logging is on, so the status map is not walked in release
        // builds.
        if (!AppConstants.DEBUG_LOGGING) {
            return;
        }

        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d(TAG, String.format(
                    "Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status.getDescription(), status.getLatency()));
        }
    }

    /**
     * Picks a scale of 1.3 for extra-large screens, 1.2 for large and 1.0 otherwise, and sizes the
     * 480x225 logo in dp times that scale; at density 2.0 on a large screen it becomes 1152x540
     * pixels.
     */
    public void setupLayout() {
        setContentView(R.layout.root);

        float scale = 1.0f;

        if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
            scale = 1.3f;
        } else {
            if (AppUtils.isLargeScreen(getApplicationContext())) {
                scale = 1.2f;
            }
        }
        DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "logo480x225"));
        ViewFactory.setRelativeImageSize(logoView, (int) ((float) (480 * metrics.density * scale)), (int) ((float) (225 * metrics.density * scale)));

        connectButton = findViewById(R.id.connect);
        // The button takes 91% of the screen width, truncated: a 1080-pixel-wide screen gives 982.
        ViewFactory.setRelativeButtonWidth(connectButton, (int) ((double) metrics.widthPixels * 0.91));
        // The button starts disabled and is only enabled by the no-network dialog; clicking it
        // just closes the dialog and finishes the activity.
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                connectButton.setEnabled(false);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setupLayout();
        // Without a network no server request is made and handler stays null; the user only gets
        // the connect button, which closes the app screen.
        if (!AppUtils.isNetworkAvailable(this)) {
            new Builder(this).setTitle(R.string.communication_error).setIcon(R.mipmap.ic_launcher).setMessage(R.string.no_internet_connection)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            connectButton.setEnabled(true);
                            connectButton.setVisibility(View.VISIBLE);
                        }
                    }).show();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            Editor editor = preferences.edit();
            // Flags from an earlier session are reset and the stored email is lowercased, all
            // committed before connectToServer reads preferences.
            editor.putBoolean("systemUpgradeNeeded", false);
            editor.putBoolean("logout", false);

            AdConfig.resetAdBannerDisplayCounter(getBaseContext());

            String s = preferences.getString("email", "").toLowerCase();
            if (s != null) {
                editor.putString("email", s);
            }

            editor.commit();
            // Must be created before connectToServer, because every server reply is posted to this
            // main-looper handler.
            handler = new Handler(Looper.getMainLooper());
            // let's go.
            connectToServer();

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted once startup begins.
            manager.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only non-null when the licence check was started, so the checker's resources are
        // released only in that case.
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
        }
    }
}

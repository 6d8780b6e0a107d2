/*
 * Runs the login screen and the setup chain that follows a successful login. A click validates the
 * email or nickname and the password, then sends a login request whose reply reaches
 * LoginCallback. A two-part reply leads to saveLoginState, possibly after a location permission
 * prompt. saveLoginState writes credentials and device data to default SharedPreferences, sends
 * device info and starts ProfileLoadTask. That task downloads the profile picture behind a
 * progress dialog, refreshes achievements and then calls syncAccount. syncAccount fetches the game
 * configuration, applies the blocked and banned-version checks, sets up ads and finishes the
 * activity. Server replies are posted to the main-thread handler created in onCreate, and
 * pendingEmail and pendingPassword carry the reply values across the permission prompt.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.achievement.AchievementHandler;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerApi;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.GameConfigParser;
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Views are nulled in onDestroy, so any reply that arrives late must check isFinishing or a null
 * field before touching them.
 */
public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";
    /**
     * onRequestPermissionsResult compares against this same constant to recognise the answer to
     * the location prompt.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    private RelativeLayout relativeLayout;
    /**
     * Bound to the main looper in onCreate, so lambdas posted here from server callbacks can touch
     * views and preferences on the UI thread; it is null until onCreate runs.
     */
    private Handler handler;
    private BackButton backButton;

    private EditText emailAddressField;
    private EditText passwordField;

    private Button loginButton;
    private Button resetPasswordButton;

    /**
     * Each call to loadProfile overwrites this with a new task.
     */
    private ProfileLoadTask profileLoadTask;
    /**
     * One instance is reused for every login request, whether it is sent by email or by nickname.
     */
    private final LoginCallback loginCallback = new LoginCallback();

    // Stored while awaiting permission result so we can proceed after the prompt.
    private String pendingEmail;
    /**
     * Written only by LoginCallback when location permission is missing, and read back in
     * onRequestPermissionsResult once the prompt is answered.
     */
    private String pendingPassword;

    /**
     * Last step of the chain: it fetches the configuration for the stored email, and both success
     * and failure normally end by closing this screen.
     */
    private void syncAccount() {
        String email = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("email", "");
        ServerRequests.fetchGameConfiguration(this, email, new ResponseCallback() {
            @Override
            public void onFailure(ServerError paramError) {
                // A failed configuration fetch closes the screen without showing a message.
                LoginActivity.this.finish();
            }

            @Override
            public void onReply(final String paramString) {
                // Without a handler the reply cannot be moved to the main thread, so the screen is
                // closed instead.
                if (LoginActivity.this.getHandler() == null) {
                    LoginActivity.this.finish();
                    return;
                }

                LoginActivity.this.getHandler().post(() -> {
                    if (LoginActivity.this.isFinishing()) {
                        return;
                    }

                    // The checks below read their flags (blocked, banned_version_list, android_*)
                    // from default preferences after this call.
                    GameConfigParser.parseConfiguration(LoginActivity.this.getApplicationContext(), paramString);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this.getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();

                    // Check if profile is blocked
                    if(prefs.getBoolean("blocked", false)) {
                        // A blocked profile wipes every preference, including the stored email and
                        // password, and commits before going to the root menu.
                        editor.clear();
                        editor.commit();

                        LoginActivity.this.startActivity(new Intent("com.dradebex.activity.RootMenuActivity"));
                        LoginActivity.this.finish();
                        return;
                    }

                    // Check if we are running an outdated version
                    editor.putBoolean("is_banned_version", false);

                    // Splits on a literal pipe, for example "1.5|2.0" gives ["1.5","2.0"]; an
                    // empty setting gives [""], which the equals("") check in the loop skips.
                    String[] bannedVersions = prefs.getString("banned_version_list", "").split("\\|");
                    if(bannedVersions.length > 0) {
                        // Load current build version name and check if we are banned
                        String versionName = "";
                        PackageManager manager = LoginActivity.this.getApplicationContext().getPackageManager();

                        try {
                            float versionCode;
                            PackageInfo info = manager.getPackageInfo(LoginActivity.this.getApplicationContext().getPackageName(), 0);
                            versionName = info.versionName;
                            // Versions are compared as float values, so a versionName of "1.50"
                            // matches a banned entry "1.5".
                            versionCode = Float.parseFloat(versionName);

                            for(String bannedVersion : bannedVersions) {
                                // Float.compare returns 0 only for equal values; for example, with
                                // versionCode 2.0f and list ["1.5","2.0"], the second entry sets
                                // the flag and the loop stops.
                                if(!bannedVersion.equals("") && Float.compare(versionCode, Float.parseFloat(bannedVersion)) == 0) {
                                    // Current version is a banned version
                                    editor.putBoolean("is_banned_version", true);
                                    break;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException paramError) {
                            if (AppConstants.DEBUG_LOGGING) paramError.printStackTrace();
                            // Returning here skips the commit, so the reset of is_banned_version
                            // is not stored, and the activity stays open under the dialog.
                            AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.yatzy_world), "An error have occurded while loading data. Please try later.");
                            return;
                        }
                    }

                    // Store and commit
                    editor.commit();

                    // Check if the current version is flagged as banned
                    if(prefs.getBoolean("is_banned_version", false)) {
                        // A banned version stops the chain with the update dialog, and the
                        // activity is not finished.
                        AppUtils.showUpdateRequiredDialog(LoginActivity.this, LoginActivity.this.getString(R.string.you_need_to_download_an_update));
                        return;
                    }

                    // Copy values over from android_X values
                    editor.putBoolean("hundredgames", prefs.getBoolean("android_hundredgames", false));
                    editor.putBoolean("removedelay", prefs.getBoolean("android_removedelay", false));
                    editor.putBoolean("pair_statistics", prefs.getBoolean("android_pairstats", false));
                    editor.putBoolean("premiumApp", prefs.getBoolean("android_premium", false));
                    editor.commit();

                    // Ads are set up only when android_premium is false, either through the
                    // consent manager or by calling MobileAds directly.
                    if (!prefs.getBoolean("android_premium", false)) {
                        if (prefs.getBoolean("use_google_ump", false)) {
                            GoogleConsentManager.getInstance().requestConsentInfoUpdate(LoginActivity.this);
                        } else {
                            MobileAds.initialize(LoginActivity.this.getApplicationContext(),
                                    status -> logAdapterStatus(status));
                            // Mutes ads when the sound preference is off; a missing key counts as
                            // off, although saveLoginState always writes it as true.
                            MobileAds.setAppMuted(!PreferenceManager.getDefaultSharedPreferences(
                                    LoginActivity.this.getApplicationContext()).getBoolean("sound", false));
                        }
                    }

                    ProfilePictureManager profilePictureManager = new ProfilePictureManager(LoginActivity.this.getApplicationContext());
                    // Starts a picture request for the stored email; its return value is not used
                    // here.
                    profilePictureManager.getProfilePicture(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this.getApplicationContext()).getString("email", ""));

                    // Closing the screen is the normal end of a successful login.
                    LoginActivity.this.finish();
                });
            }

            // Logs the name, description and latency of each ad adapter, and only when debug
            // logging is on.
            private static void logAdapterStatus(final InitializationStatus initializationStatus) {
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
        });
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Inflates the layout, wires the buttons and sizes the fields from the screen width; for
     * example, at 1080 px the fields get 972 px and the buttons 982 px, because the int cast
     * truncates 982.8.
     */
    private void initViews() {
        setContentView(R.layout.login);

        relativeLayout = findViewById(R.id.relativeLayout);
        backButton = findViewById(R.id.backButton);
        // The back button leads to the root menu action.
        backButton.bindActivityWithAction(this, "com.dradebex.activity.RootMenuActivity");

        emailAddressField = findViewById(R.id.email_address);
        passwordField = findViewById(R.id.password);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Masks typed characters while the typeface set above stays the default one.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new LoginClickListener());

        resetPasswordButton = findViewById(R.id.resetpassword);
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener());

        DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
        ViewFactory.setEditTextWidth(emailAddressField, (int)(displayMetrics.widthPixels * 0.90d));
        ViewFactory.setEditTextWidth(passwordField, (int)(displayMetrics.widthPixels * 0.90d));

        ViewFactory.setRelativeButtonWidth(loginButton, (int)(displayMetrics.widthPixels * 0.91d));
        ViewFactory.setRelativeButtonWidth(resetPasswordButton, (int)(displayMetrics.widthPixels * 0.91d));

        TextView createAccountTextView = findViewById(R.id.create_account_tv);
        ViewFactory.setRelativeTextWidth(createAccountTextView, (int)(displayMetrics.widthPixels * 0.91d));
    }

    /**
     * Receives the lowercased email, the nickname from the reply (second value) and the password
     * as typed in the field.
     */
    private void saveLoginState(String email, String password, String plainPassword) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", email);
        editor.putString("nickname", password);    // password = nickname fetched from server
        editor.putString("password", plainPassword);
        editor.putBoolean("chat", false);
        editor.putBoolean("chat_check", false);
        editor.putBoolean("sound", true);
        editor.putBoolean("push_sound", true);
        editor.putBoolean("selectSafeMode", true);
        editor.putBoolean("push_notification", true);
        editor.putBoolean("push_notification_check", true);
        editor.putBoolean("set_auto_transition_on_startup", true);
        // Zeroed on every login.
        editor.putLong("latestConfigurationDownload", 0);

        // Collect application version
        String appVersion = "N/A";
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // If the package lookup fails, appVersion stays "N/A".
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore - appVersion maintains its value
        }
        editor.putString("appVersion", appVersion);

        // For example, this gives "13 (API 33)" for the OS and brand plus model for the device
        // name.
        String osVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        String deviceName = Build.BRAND + " " + Build.MODEL;
        editor.putString("osVersion", osVersion);
        editor.putString("deviceName", deviceName);

        // Collect device location using LocationHelper
        try {
            // The country code is read right after updates are started; a null, "XX" or any
            // exception falls back to the system default country.
            LocationHelper.getInstance().startUpdates(this, 0);
            String country = LocationHelper.getInstance().getCountryCode2();
            if (country == null || country.equals("XX")) {
                // Fail, fetch code from the system
                editor.putString("locale", AppUtils.getDefaultCountryCode());
            } else {
                // Success, get country code 2
                editor.putString("locale", country);
            }
        } catch (IOException e) {
            // Fail, fetch code from the system
            editor.putString("locale", AppUtils.getDefaultCountryCode());
        } catch (Exception e) {
            editor.putString("locale", AppUtils.getDefaultCountryCode());
        }

        // Committed before sendDeviceInfo, which reads these values back from preferences.
        editor.commit();

        // This is a nickname, show the user's nickname in the login field
        if (!this.emailAddressField.getText().toString().contains("@")) {
            // For a nickname login (no '@'), the field is replaced with the second reply value.
            this.emailAddressField.setText(password);
        }

        // Send device and app info to the server
        sendDeviceInfo(
                PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
                PreferenceManager.getDefaultSharedPreferences(this).getString("locale", "XX"),
                PreferenceManager.getDefaultSharedPreferences(this).getString("appVersion", ""),
                PreferenceManager.getDefaultSharedPreferences(this).getString("deviceName", ""),
                PreferenceManager.getDefaultSharedPreferences(this).getString("osVersion", "")
        );

        // Load profile
        loadProfile(email);
    }


    /**
     * Derives the cache key from the email and runs ProfileLoadTask with a new progress dialog
     * tied to this activity.
     */
    public void loadProfile(String email) {
        final String profilePictureName = AppUtils.toCacheKey(email);
        final ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
        profileLoadTask = new ProfileLoadTask(LoginActivity.this, profilePictureName, email, dialog);
        profileLoadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before the views exist, so callbacks set off from them always
        // find it.
        this.handler = new Handler(this.getMainLooper());
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The four fields are nulled after unbinding; LoginCallback treats a null passwordField as
        // a sign that the screen is gone.
        AppUtils.unbindDrawables(this.relativeLayout);

        // Let garbage collector pick up remains
        this.relativeLayout = null;
        this.emailAddressField = null;
        this.resetPasswordButton = null;
        this.loginButton = null;
        this.passwordField = null;
    }


    // Response from server after a login
    private class LoginCallback implements ResponseCallback {

        @Override
    public void onFailure(ServerError paramError) {
        }

        @Override
    public void onReply(final String paramString) {
            LoginActivity.this.getHandler().post(() -> {
                // A reply reaching a screen that was turned meanwhile is dropped: its fields are gone.
                if (LoginActivity.this.isFinishing() || LoginActivity.this.passwordField == null) {
                    return;
                }

                if (AppConstants.DEBUG_LOGGING) Log.d(LoginActivity.TAG, paramString);
                String[] responseValues = paramString.split("\\|");
                if(responseValues.length == 2) {
                    // Check if location permission is already granted
                    if (androidx.core.content.ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Store pending values and request permission
                        LoginActivity.this.pendingEmail = responseValues[0].toLowerCase();
                        LoginActivity.this.pendingPassword = responseValues[1];

                        androidx.core.app.ActivityCompat.requestPermissions(
                                LoginActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSION_REQUEST_CODE
                        );
                    } else {
                        // Permission already granted, proceed
                        saveLoginState(responseValues[0].toLowerCase(),
                                       responseValues[1],
                                       LoginActivity.this.passwordField.getText().toString());
                    }
                }
                else {
                    // Any reply with other than two parts, such as one with no pipe, shows the
                    // could-not-connect dialog.
                    AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.yatzy_world), LoginActivity.this.getString(R.string.could_not_connect_try_later));
                }
            });
        }
    }


    /**
     * Holds the activity and dialog only through weak references, so the task itself does not keep
     * them reachable.
     */
    static class ProfileLoadTask extends AsyncTask<String, String, Bitmap> {

        private final WeakReference<LoginActivity> activityRef;
        private final WeakReference<ProgressDialog> dialogRef;
        private final String fileName;
        private final String email;

        public ProfileLoadTask(LoginActivity activity, String fileName, String email, ProgressDialog dialog) {
            this.activityRef = new WeakReference<>(activity);
            this.dialogRef = new WeakReference<>(dialog);
            this.fileName = fileName;
            this.email = email;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            LoginActivity activity = activityRef.get();
            // Returns null when the activity is gone or closing, and onPostExecute still runs with
            // that null.
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            // Check if we are to use encryption
            boolean useEncryption = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true);

            // Try to download profile picture from the server
            return ServerApi.getInstance().fetchAccountPicture(email, useEncryption);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ProgressDialog progressDialog = dialogRef.get();
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (progressDialog == null) {
                return;
            }

            // The dialog is dismissed before the finishing check, so it does not stay on screen
            // when the activity is closing.
            progressDialog.dismiss();

            if (activity.isFinishing()) {
                return;
            }

            // Store profile picture in cache
            if (result != null && BitmapCache.getInstance().saveBitmap(activity, this.fileName, result)) {
                // Store bitmap into memory
                BitmapCache.getInstance().put(fileName, result);
            }

            // Local achievements are cleared before the fetch; an error ends at the root menu, and
            // success continues to syncAccount.
            AchievementHandler handler = new AchievementHandler();
            handler.clearLocal(activity.getApplicationContext());

            // Download achievements from the server
            handler.fetchAchievements(activity, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("email", ""), new AchievementHandler.Callback() {
                @Override
                public void onError() {
                    // Return to the root menu
                    activity.startActivity(new Intent("com.dradebex.activity.RootMenuActivity"));
                    activity.finish();
                }

                @Override
                public void onSuccess() {
                    triggerSyncAccount(activity);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            LoginActivity activity = activityRef.get();
            ProgressDialog dialog = dialogRef.get();
            if (activity == null || dialog == null) {
                return;
            }

            // Runs on the UI thread before doInBackground, so the dialog is visible during the
            // download.
            dialog.setMessage(activity.getString(R.string.downloading_profile_data));
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

        }
    }


    /**
     * Checks run in order: empty entry, email format when there is an '@', empty password, then
     * the password rule; the first failure shows a dialog and stops.
     */
    private class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) LoginActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard so it does not cover the dialogs or the progress shown next.
            inputManager.hideSoftInputFromWindow(LoginActivity.this.emailAddressField.getWindowToken(), 0);

            if (LoginActivity.this.getEmailAddressField().getText().toString().equals("")) {
                AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.illegal_email), LoginActivity.this.getString(R.string.please_enter_a_valid_email_address));
                return;
            }

            // The presence of '@' alone decides between email and nickname login.
            boolean isEmail = LoginActivity.this.getEmailAddressField().getText().toString().contains("@");
            if (isEmail) {
                // Check if this is a valid email address
                LoginActivity.this.getEmailAddressField().setText(LoginActivity.this.getEmailAddressField().getText().toString().toLowerCase());
                if (!AppUtils.isValidEmail(LoginActivity.this.getEmailAddressField().getText().toString())) {
                    AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.illegal_email), LoginActivity.this.getString(R.string.please_enter_a_valid_email_address));
                    return;
                }
            }

            // Validate password
            if (LoginActivity.this.getPasswordField().getText().toString().equals("")) {
                AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.illegal_password), LoginActivity.this.getString(R.string.you_must_enter_a_password_for_your_account));
                return;
            }

            if (!AppUtils.isValidPassword(LoginActivity.this.getPasswordField().getText().toString())) {
                AppUtils.showMessageDialog(LoginActivity.this, LoginActivity.this.getString(R.string.illegal_password), LoginActivity.this.getString(R.string.your_password_must_be_between_));
                return;
            }

            // Login!
            Log.d(LoginActivity.TAG, LoginActivity.this.getEmailAddressField() + ":" + LoginActivity.this.getPasswordField());
            if (isEmail) {
                // Login with email
                ServerRequests.loginWithEmail(LoginActivity.this, LoginActivity.this.getEmailAddressField().getText().toString().toLowerCase(), LoginActivity.this.getPasswordField().getText().toString(), LoginActivity.this.getLoginCallback());
            } else {
                // Login with profilename (nickname)
                ServerRequests.loginWithNickname(LoginActivity.this, LoginActivity.this.getEmailAddressField().getText().toString().toLowerCase(), LoginActivity.this.getPasswordField().getText().toString(), LoginActivity.this.getLoginCallback());
            }
        }
    }

    private class ResetPasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the reset screen by its class.
            LoginActivity.this.startActivity(new Intent(LoginActivity.this.getApplicationContext(), PasswordResetActivity.class));
        }
    }

    // Triggered after location permission has been granted or denied
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @androidx.annotation.NonNull String[] permissions,
            @androidx.annotation.NonNull int[] grantResults) {

        // A granted and a denied prompt take the same path, and the password is read again from
        // the field.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed
                saveLoginState(pendingEmail, pendingPassword, LoginActivity.this.passwordField.getText().toString());
            } else {
                // Proceed even if denied
                saveLoginState(pendingEmail, pendingPassword, LoginActivity.this.passwordField.getText().toString());
            }
        }
    }

    private EditText getEmailAddressField() {
        return emailAddressField;
    }

    private EditText getPasswordField() {
        return passwordField;
    }

    private LoginCallback getLoginCallback() {
        return this.loginCallback;
    }

    /**
     * Called from ProfileLoadTask's success callback to start the configuration sync.
     */
    static void triggerSyncAccount(LoginActivity loginActivity) {
        loginActivity.syncAccount();
    }

    /**
     * This method will send any updated information about users client, device and application
     * @param authEmail user email
     * @param authPassword user password
     */
    private void sendDeviceInfo(String authEmail, String authPassword, String authLocale, String authAppVersion, String authDeviceModel, String authOsVersion) {
        // No callback is passed, so this step does not wait for the result and does not act on it.
        ServerRequests.updateUserProfile(LoginActivity.this, authEmail, authPassword, authLocale, authAppVersion, authDeviceModel, authOsVersion);
    }
}

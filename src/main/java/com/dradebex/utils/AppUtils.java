/*
 * Gathers stateless helpers used across the app. The only shared state is a Random for random
 * strings and the default SharedPreferences, which hold the logged-in e-mail and the per-day
 * resign counter. Every dialog goes through runOnUiThread, which drops the call when the activity
 * is null or finishing, so in that case no callback ever fires. The server-reply dialogs all
 * funnel through showServerDialog, which pairs the app title resource with a message resource.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braneria.sdk.utils.Digests;
import com.dradebex.AppConstants;
import com.dradebex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens and the server requests: dialogs, screen size, account
 * and input checks, picture keys, locale, the daily resign limit. Dialogs are built with
 * AlertDialog.Builder on the activity's UI thread and are skipped for a finishing activity.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Guest accounts get a server-made address in this domain (RegGuestUser). */
    private static final String GUEST_EMAIL_DOMAIN = "@guest.game-server.example";
    /**
     * Compared case-insensitively by isAdminAccount.
     */
    private static final String ADMIN_EMAIL = "admin@game-server.example";

    /** At most this many resigns per calendar day. */
    private static final int MAX_RESIGNS_PER_DAY = 3;

    /** Letters a-z/A-Z, digits and the special characters !~@#$^-_. as the input hints name them. */
    private static final Pattern VALID_CHARACTERS = Pattern.compile("[A-Za-z0-9!~@#$^\\-_.]+");
    /**
     * Needs a local part, an @, a domain, and a dot followed by at least two letters; isValidEmail
     * trims first, so surrounding spaces still pass. Example: a single letter, @, a single letter,
     * a dot and two letters matches, while only one letter after the dot does not.
     */
    private static final Pattern VALID_EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    /**
     * 62 letters and digits; PayloadCodec uses generateRandomString for its pad characters, which
     * the decoder strips by count, not by content.
     */
    private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final Random random = new Random();

    private AppUtils() {
    }

    /** Receives the choice of a confirm or message dialog: OK/left button, or cancel/right button. */
    public interface ConfirmCallback {
        void onComplete();

        void onCancel();
    }

    // ---------------------------------------------------------------- dialogs

    /** A message dialog with a title and an OK button. */
    public static void showMessageDialog(final Activity activity, final String title, final String message) {
        // Passes a null callback, so OK only dismisses the dialog and Back gets no cancel
        // listener.
        showMessageDialog(activity, title, message, null);
    }

    /** A message dialog without a title. */
    public static void showMessageDialog(final Activity activity, final String message) {
        // The null title leaves the dialog untitled in the four-argument form.
        showMessageDialog(activity, null, message, null);
    }

    /**
     * A message dialog with a title. OK calls callback.onComplete, dismissing it with Back calls
     * callback.onCancel; callback may be null.
     */
    public static void showMessageDialog(final Activity activity, final String title, final String message,
                                         final ConfirmCallback callback) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (title != null) builder.setTitle(title);
                builder.setMessage(message)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (callback != null) callback.onComplete();
                            }
                        });
                // Without a callback no cancel listener is set, so Back simply closes the dialog.
                if (callback != null) {
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            callback.onCancel();
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /** A question with two buttons: the left one calls onComplete, the right one onCancel. */
    public static void showConfirmDialog(final Activity activity, final String message, final String leftButtonText,
                                         final String rightButtonText, final ConfirmCallback callback) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.yatzy_world)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(message)
                        .setPositiveButton(leftButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // callback must not be null in this form, because both buttons and
                                // Back call it unconditionally.
                                callback.onComplete();
                            }
                        })
                        .setNegativeButton(rightButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.onCancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                callback.onCancel();
                            }
                        })
                        .show();
            }
        });
    }

    /** Asks the user to rate the app: "Rate" calls onComplete, "Not now" onCancel. */
    public static void showConfirmDialog(Activity activity, ConfirmCallback callback) {
        // Delegates to the four-argument form, with the question and both button labels taken from
        // resources.
        showConfirmDialog(activity, activity.getString(R.string.server_rate_app_question),
                activity.getString(R.string.server_rate), activity.getString(R.string.server_not_now), callback);
    }

    /**
     * Tells the user that ads need consent before playing: "Settings" calls settings.onComplete,
     * "Upgrade" calls store.onComplete; Back calls both onCancel.
     */
    public static void showConfirmDialog(final Activity activity, final ConfirmCallback settings, final ConfirmCallback store) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.yatzy_world)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.server_consent_or_upgrade)
                        .setPositiveButton(R.string.server_settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                settings.onComplete();
                            }
                        })
                        .setNegativeButton(R.string.server_upgrade, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                store.onComplete();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Dismissing without a choice notifies both callbacks, so each of them
                            // must handle onCancel.
                            public void onCancel(DialogInterface dialog) {
                                settings.onCancel();
                                store.onCancel();
                            }
                        })
                        .show();
            }
        });
    }

    /** A short toast; posted to the main thread when called from another one. */
    public static void showToast(final Context context, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        // A Toast needs a thread with a Looper, so it is shown at once on the main thread and
        // posted to the main looper from anywhere else.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** The licence check refused: shows why; OK closes the activity. It can't be cancelled. */
    public static void showLicenseMessage(final Activity activity, final String message) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.server_license_check)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    /** This version may no longer be used: "Update" opens the app's store page. */
    public static void showUpdateRequiredDialog(final Activity activity, final String message) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.server_update_required)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.server_update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // A market URI needs a store app, and without one
                                    // startActivity throws ActivityNotFoundException, which is
                                    // caught so the tap just closes the dialog.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + activity.getPackageName())));
                                } catch (Exception e) {
                                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /** Shows the installed version name and code. */
    public static void showVersionInfo(Activity activity) {
        // If the package lookup fails the message stays empty and the dialog still shows with only
        // its title.
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The string resource is formatted with the version name and version code as its two
            // arguments.
            version = activity.getString(R.string.server_version_info, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
        }
        showMessageDialog(activity, activity.getString(R.string.yatzy_world), version);
    }

    /** Loading a screen's data failed. */
    public static void showLoadError(Activity activity) {
        showServerDialog(activity, R.string.server_load_error);
    }

    // Server replies that the request helpers turn into dialogs instead of passing on.

    /** No reply at all (the task stopped, or the last error had no message). */
    public static void showConnectionError(Activity activity) {
        showServerDialog(activity, R.string.server_no_response);
    }

    /** SERVER_BAD_CONNECTION: the request did not get through. */
    public static void showBadConnectionError(Activity activity) {
        showServerDialog(activity, R.string.server_bad_connection);
    }

    /** Reply "-1": the server could not carry out the request. */
    public static void showServerError(Activity activity) {
        showServerDialog(activity, R.string.server_failure_result);
    }

    /** Reply "0" where the request has no meaning for it. */
    public static void showUnknownError(Activity activity) {
        showServerDialog(activity, R.string.server_zero_result);
    }

    /** Reply DB_CON_ERROR. */
    public static void showDbConnectionError(Activity activity) {
        showServerDialog(activity, R.string.server_db_connection_error);
    }

    /** Reply DB_SELECT_DB_ERROR. */
    public static void showDbSelectError(Activity activity) {
        showServerDialog(activity, R.string.server_db_select_error);
    }

    /** Login reply "0": wrong e-mail, nickname or password. */
    public static void showInvalidCredentialsDialog(Activity activity) {
        showServerDialog(activity, R.string.server_invalid_credentials);
    }

    /** Login reply "2": the account is blocked. */
    public static void showUserBlockedDialog(Activity activity) {
        showServerDialog(activity, R.string.server_user_blocked);
    }

    /** Invitation reply "3": no more invitations may be sent now. */
    public static void showLimitReached(Activity activity) {
        showServerDialog(activity, R.string.server_limit_reached);
    }

    private static void showServerDialog(Activity activity, int messageId) {
        // Every reply dialog uses the app title resource and no callback.
        showMessageDialog(activity, activity.getString(R.string.yatzy_world), activity.getString(messageId));
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        // A null activity, or one that is finishing, gets no dialog, and none of the dialog's
        // callbacks will run.
        if (activity == null || activity.isFinishing()) return;
        // Activity.runOnUiThread runs the code at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(runnable);
    }

    // ---------------------------------------------------------------- screen

    private static int screenSize(Context context) {
        // Keeps only the size bits; the size constants rise from small through normal and large to
        // xlarge, which isTablet relies on.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isSmallScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isMediumScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isExtraLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** Large or extra large screens. */
    public static boolean isTablet(Context context) {
        // Example: LARGE is 3 and XLARGE is 4, so both pass, while an undefined size of 0 does
        // not.
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A television UI mode. */
    public static boolean isHdTv(Context context) {
        // Only the type bits of uiMode are compared; the night-mode bits are masked off.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Drops the drawables and children of a view tree so its bitmaps can be freed. */
    public static void unbindDrawables(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            // Clearing the callback breaks the drawable's reference back to the view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into every child before any removal, so each level below is cleared
                // too.
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so adapter-backed lists keep their children.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    // ---------------------------------------------------------------- accounts and input

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isGuestEmail(String email) {
        // Lower-cased with Locale.ROOT so the suffix test ignores case without locale-specific
        // case rules.
        return email != null && email.toLowerCase(Locale.ROOT).endsWith(GUEST_EMAIL_DOMAIN);
    }

    public static boolean isAdminAccount(String email) {
        // Called on the constant, so a null email gives false instead of throwing.
        return ADMIN_EMAIL.equalsIgnoreCase(email);
    }

    /** The e-mail of the logged-in account ("" when none). */
    public static String getAccountEmail(Context context) {
        // Reads the "email" key from the default preferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("email", "");
    }

    public static boolean isValidEmail(String email) {
        return email != null && VALID_EMAIL.matcher(email.trim()).matches();
    }

    /** 5 to 32 characters, each allowed by hasValidCharacters. */
    public static boolean isValidPassword(String password) {
        // Example: a 4-character password fails on length, and a 6-character one containing a
        // space fails hasValidCharacters.
        return password != null && password.length() >= 5 && password.length() <= 32 && hasValidCharacters(password);
    }

    public static boolean hasValidCharacters(String text) {
        // matches() requires the whole text to match, and the pattern's + makes an empty text
        // fail.
        return text != null && VALID_CHARACTERS.matcher(text).matches();
    }

    /**
     * A length of 0 gives an empty string, and a negative length throws from the StringBuilder
     * capacity; PayloadCodec's pads keep the length between 0 and 9.
     */
    public static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /** The key a picture is cached and stored under (file "&lt;key&gt;.jpg"): the MD5 hex of the e-mail or name. */
    public static String toCacheKey(String value) {
        // Trimmed and lower-cased first, so the same e-mail typed with other capitals or
        // surrounding spaces maps to the same key.
        return Digests.md5(value == null ? "" : value.trim().toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- locale

    /** The device's country code, upper case; "XX" when the locale names none. */
    public static String getDefaultCountryCode() {
        String country = Locale.getDefault().getCountry();
        // A language-only locale has no country and so yields "XX".
        if (country == null || country.length() == 0) return "XX";
        return country.toUpperCase(Locale.ROOT);
    }

    /** The English name of a two-letter country code, or "Unknown Country". */
    public static String getCountryName(String countryCode) {
        if (countryCode == null || countryCode.length() != 2) return "Unknown Country";
        // getDisplayCountry falls back to the code itself when it has no name, hence the equality
        // test; example: an assigned code gives its English name, an unassigned one gives "Unknown
        // Country".
        String name = new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
        if (name == null || name.length() == 0 || name.equalsIgnoreCase(countryCode)) return "Unknown Country";
        return name;
    }

    // ---------------------------------------------------------------- game rules

    private static String today() {
        // The yyyyMMdd pattern in Locale.US keeps the digits ASCII, so the stored day string still
        // compares equal after the user's locale changes.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Fewer than three resigns were registered today. */
    public static boolean canResign(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored day other than today means the counter belongs to an earlier day, so a resign
        // is allowed.
        if (!today().equals(prefs.getString("resign_day", ""))) return true;
        // Example: on the same day, counts of 0, 1 and 2 allow a resign, and 3 refuses it.
        return prefs.getInt("resign_count", 0) < MAX_RESIGNS_PER_DAY;
    }

    /** Counts one resign for today. */
    public static void registerResign(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String day = today();
        // On a new day the count restarts at 0 before this resign is added, so the first resign of
        // a day stores 1.
        int count = day.equals(prefs.getString("resign_day", "")) ? prefs.getInt("resign_count", 0) : 0;
        // Day and count go into one edit, so they are always stored together; commit writes them
        // before returning.
        prefs.edit().putString("resign_day", day).putInt("resign_count", count + 1).commit();
    }

    /** Whether a board polls every 10 s instead of 20 s. No game is marked for that, so none does. */
    public static boolean usesShortPolling(String id) {
        return false;
    }

    // ---------------------------------------------------------------- device

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which also counts as offline.
        return info != null && info.isConnected();
    }

    /** The file a camera picture is written to before it is cropped. */
    public static File getTempImageFile() {
        // A fixed file name in the root of external storage, so each new camera picture overwrites
        // the previous one.
        return new File(Environment.getExternalStorageDirectory(), "yw_temp_image.jpg");
    }

    public static void deleteTempImageFile() {
        File file = getTempImageFile();
        // A failed delete is only logged, and only when debug logging is on; the caller never sees
        // an error.
        if (file.exists() && !file.delete() && AppConstants.DEBUG_LOGGING) {
            Log.d(TAG, "could not delete " + file);
        }
    }

    /** Draws the view into a PNG "scoreboard_&lt;gameId&gt;.png" in the app's pictures folder. */
    public static boolean saveScoreboardImage(Context context, View view, int gameId) {
        try {
            // createBitmap rejects zero sizes, so a view that has not been laid out yet still gets
            // a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir returns null when external storage is unavailable, and the image
            // then goes to internal files.
            if (dir == null) dir = context.getFilesDir();
            if (!dir.exists() && !dir.mkdirs()) return false;
            // Saving again for the same gameId overwrites the earlier file.
            FileOutputStream out = new FileOutputStream(new File(dir, "scoreboard_" + gameId + ".png"));
            try {
                // Returns the result of compress; PNG is lossless, so the quality value 100 has no
                // effect.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the stream is released even when compress throws.
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------- ads

    /** Ads show unless the app or the user is premium. */
    public static boolean isAdVisible(Context context) {
        // Either flag turns ads off: the build constant or the premiumApp preference.
        return !AppConstants.IS_PREMIUM
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("premiumApp", false);
    }

    public static void logAdDebug(Context context, String message) {
        // Logs under the AppUtils tag, and only when DEBUG_LOGGING is set.
        if (AppConstants.DEBUG_LOGGING) Log.d(TAG, message);
    }
}

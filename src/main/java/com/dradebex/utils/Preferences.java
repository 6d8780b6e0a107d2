/*
 * Settings screen that picks one of three preference layouts by the stored account email, shows
 * each leaf preference's current value as its summary and acts on checkbox changes. Summaries are
 * filled once in onCreate through updateSummaries, then kept current by onSharedPreferenceChanged,
 * which is registered in onCreate and onResume and unregistered in onPause and onDestroy. Both
 * routes end in updateSummary, so checkbox side effects run when the screen opens as well as on
 * each change. Those effects copy admin toggles to other keys, set the global debug-logging flag,
 * sync push registration with the server and gate chat behind an agreement dialog.
 */
package com.dradebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;

/**
 * Extends the framework PreferenceActivity and acts as its own change listener for the default
 * SharedPreferences.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The KEY_ constants are key names in the default SharedPreferences; updateSummary compares
     * preference keys against them, so keys in the preference XML must use the same strings for
     * its branches to fire.
     */
    public static final String KEY_GUEST_ACCOUNT_CREATED = "guest_account_created";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_CHAT_CHECK = "chat_check";
    /**
     * String forms of an on/off setting; the chat code sends the literals "1" and "0", which equal
     * these values.
     */
    public static final String VALUE_ON = "1";
    public static final String VALUE_OFF = "0";

    public static final String KEY_GAME_UPDATE_TIME = "gameupdate_time";
    public static final String KEY_REGISTRATION_ID = "registration_id";
    public static final String KEY_ADMIN_PREMIUM = "adminPremium";
    public static final String KEY_ADMIN_DEBUG = "adminDebug";
    public static final String KEY_ANDROID_SERVER_IP = "android_server_ip";
    public static final String KEY_FE_SERVER_IP = "fe_server_ip";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_ACCOUNT_VERIFICATION_MIN = "account_verification_min";
    public static final String KEY_LAST_ACCOUNT_VERIFICATION = "last_account_verification";
    public static final String KEY_LATEST_CONFIGURATION_DOWNLOAD = "latestConfigurationDownload";
    public static final String KEY_ALLOW_HTTP = "allow_http";
    public static final String KEY_ANDROID_NEW_APP = "android_new_app";
    public static final String KEY_PUSH_NOTIFICATION = "push_notification";
    public static final String KEY_PUSH_NOTIFICATION_CHECK = "push_notification_check";
    public static final String KEY_LATEST_NICK_CHANGE_UTC = "latest_nick_change_utc";
    public static final String KEY_BLOCKED = "blocked";
    public static final String KEY_ANDROID_OTHER_BANNER_PROVIDERS = "android_other_banner_providers";

    public static final String KEY_TEST_AD_PROVIDER = "test_adprovider";
    public static final String KEY_PUSH_SOUND = "push_sound";
    public static final String KEY_PUSH_VIBRATE = "push_vibrate";
    public static final String KEY_ANDROID_AD_FORMATS_5 = "android_ad_formats_5";
    public static final String KEY_ANDROID_AD_FORMATS_10 = "android_ad_formats_10";
    public static final String KEY_ANDROID_AD_FORMATS_9 = "android_ad_formats_9";
    public static final String KEY_ANDROID_AD_FORMATS_8 = "android_ad_formats_8";
    public static final String KEY_ANDROID_AD_FORMATS_7 = "android_ad_formats_7";
    public static final String KEY_ANDROID_AD_FORMATS_6 = "android_ad_formats_6";
    public static final String KEY_ANDROID_AD_FORMATS_4 = "android_ad_formats_4";
    public static final String KEY_ANDROID_AD_FORMATS_3 = "android_ad_formats_3";
    public static final String KEY_ANDROID_AD_FORMATS_2 = "android_ad_formats_2";
    public static final String KEY_ANDROID_AD_FORMATS_1 = "android_ad_formats_1";

    public static final String KEY_ANDROID_BANNER_PROVIDERS_1 = "android_banner_providers_1";
    public static final String KEY_ANDROID_BANNER_PROVIDERS_2 = "android_banner_providers_2";
    public static final String KEY_ANDROID_BANNER_PROVIDERS_3 = "android_banner_providers_3";
    public static final String KEY_ANDROID_BANNER_PROVIDERS_4 = "android_banner_providers_4";

    public static final String KEY_ANDROID_REMOVE_DELAY = "android_removedelay";
    public static final String KEY_DELAY_TIP = "delay_tip";
    public static final String KEY_REFRESH = "refresh";
    public static final String KEY_NICK_CHANGE_DAYS = "nick_change_days";
    public static final String KEY_LAST_NICK_CHANGE_DAYS = "last_nick_change_days";
    /** Banner ad provider list */
    public static final String KEY_BANNER_AD_PROVIDERS_ANDROID = "banner_ad_providers_android";
    /** Fullscreen ad provider list */
    public static final String KEY_AD_PROVIDERS_ANDROID = "ad_providers_android";
    public static final String KEY_OTHER_FORMATS_COUNTER = "other_formats_counter";
    public static final String KEY_OTHER_COUNTRY_AD_FREQUENCY = "other_country_ad_frequency";
    public static final String KEY_OTHER_COUNTRY_FORCE_DISPLAY_MIN = "other_country_force_display_min";
    public static final String KEY_AD_FREQUENCY_COUNTER = "ad_frequency_counter";
    public static final String KEY_LAST_FORCE_DISPLAY = "last_force_display";
    public static final String KEY_BANNER_COUNTER = "banner_counter";
    public static final String KEY_AD_SPLASH_REFRESH = "adSplashRefresh";
    public static final String KEY_GOOGLE_AD_BANNER_REFRESH = "google_adBannerRefresh";
    public static final String KEY_FB_AD_BANNER_REFRESH = "fb_adBannerRefresh";
    public static final String KEY_BANNER_DISPLAY_COUNT = "banner_display_count";
    public static final String KEY_BANNER_FETCH_SEC = "banner_fetch_sec";
    public static final String KEY_AD_BANNER_DISPLAY_COUNTER = "adbanner_display_counter";
    public static final String KEY_FULLSCREEN_FETCH_SEC = "fullscreen_fetch_sec";
    public static final String KEY_DELAY_FREQUENCY = "delay_frequency";
    public static final String KEY_DELAY_FREQUENCY_LAST = "delay_frequency_last";
    public static final String KEY_ADMIN_SHOW_LOG_DISPLAY = "admin_show_log_display";
    public static final String KEY_SHOW_ALERT_FOR_MESSAGE = "show_alert_for_message";
    public static final String KEY_REMOVE_DELAY = "removedelay";
    public static final String KEY_PAIR_STATISTICS = "pair_statistics";
    public static final String KEY_SET_AUTO_TRANSITION_ON_STARTUP = "set_auto_transition_on_startup";
    public static final String KEY_AUTO_TRANSITION_ON_STARTUP = "auto_transition_on_startup";
    public static final String KEY_USER_EULA_ACCEPTED_STORED = "user_eula_accepted_stored";
    public static final String KEY_USER_EULA_ACCEPTED = "user_eula_accepted";
    public static final String KEY_USE_GOOGLE_UMP = "use_google_ump";
    public static final String KEY_ANDROID_LICENCE_CHECK = "android_licence_check";
    public static final String KEY_LAST_RESIGNED_DATE = "lastResignedDate";
    public static final String KEY_EULA_ACCEPTED = "eula_accepted";
    public static final String KEY_DELAY_FREQUENCY2 = "delay_frequency2";
    public static final String KEY_DELAY_DURATION = "delay_duration";
    public static final String KEY_ANDROID_TRANSITION_SEC = "android_transition_sec";
    public static final String KEY_DELAY_TIP_LIST = "delay_tip_list";

    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_DEVICE_NAME = "deviceName";

    public static final String KEY_TEST_MODE = "test_mode";
    public static final String KEY_ANDROID_DELAY_TIP = "android_delay_tip";
    public static final String KEY_ANDROID_BANNED_VERSION = "android_banned_version";
    public static final String KEY_BANNED_VERSION_LIST = "banned_version_list";
    public static final String KEY_IS_BANNED_VERSION = "is_banned_version";
    public static final String KEY_PREVIOUS_OPPONENT_DAYS = "previous_opponent_days";
    public static final String KEY_STATS_START_DATE = "stats_start_date";
    public static final String KEY_ENABLE_YAHTZEE = "enable_yahtzee";
    public static final String KEY_YAHTZEE_TITLE = "yahtzee_title";
    public static final String KEY_YAHTZEE_GAMEBOARD_TITLE = "yahtzee_gameboard_title";
    public static final String KEY_PREMIUM_APP = "premiumApp";
    public static final String KEY_PREMIUM_APP_GAME_LIST_AFTER_SUBMIT = "premiumAppGameListAfterSubmit";
    public static final String KEY_SELECT_SAFE_MODE = "selectSafeMode";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_LOGOUT = "logout";
    public static final String KEY_SYSTEM_UPGRADE_NEEDED = "systemUpgradeNeeded";
    public static final String KEY_UPDATE_AVAILABLE_CHECKED = "updAvailableChecked";
    public static final String KEY_NUMBER_OF_RESIGNS = "numberOfResigns";
    public static final String KEY_ANDROID_AD_MIN = "android_ad_min";
    public static final String KEY_ANDROID_MES = "android_mes";
    public static final String KEY_CHAT_ENABLED = "chat_enabled";
    public static final String KEY_LASTTIME_GAMELIST_UPDATED = "lasttime_gamelist_updated";
    public static final String KEY_L1 = "l1";
    public static final String KEY_L2 = "l2";
    public static final String KEY_L3 = "l3";
    public static final String KEY_RANKING_REFRESH_MIN = "ranking_refresh_min";
    public static final String KEY_L4 = "l4";
    public static final String KEY_L5 = "l5";
    public static final String KEY_L6 = "l6";
    public static final String KEY_L1_LOW = "l1_low";
    public static final String KEY_L2_LOW = "l2_low";
    public static final String KEY_L3_LOW = "l3_low";
    public static final String KEY_L4_LOW = "l4_low";
    public static final String KEY_L5_LOW = "l5_low";
    public static final String KEY_L6_LOW = "l6_low";
    public static final String KEY_ANDROID_TAKEOVER_CENTER_VERTICAL = "android_takeover_center_vertical";
    public static final String KEY_ANDROID_TAKEOVER_START_Y = "android_takeover_start_y";
    public static final String KEY_ANDROID_MES_LINK = "android_mes_link";
    public static final String KEY_ANDROID_BETA_VERSION = "android_beta_version";
    public static final String KEY_ANDROID_PAIR_STATS = "android_pairstats";
    public static final String KEY_CONFIG_REFRESH_MIN = "config_refresh_min";
    public static final String KEY_ENABLE_ENCRYPTION = "enable_encryption";
    public static final String KEY_ANDROID_PREMIUM = "android_premium";
    public static final String KEY_ANDROID_HUNDRED_GAMES = "android_hundredgames";
    public static final String KEY_HUNDRED_GAMES = "hundredgames";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SECONDARY_EMAIL = "secondary_email";

    /**
     * Default preferences the listener is first registered on in onCreate; the lifecycle methods
     * register and unregister through getPreferenceScreen().getSharedPreferences() instead of this
     * field.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The admin check runs before the guest check, so an email matching both gets the admin
        // layout; an email matching neither gets R.xml.preference.
        String gamegu = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_EMAIL, "");
        if (AppUtils.isAdminAccount(gamegu)) {
	        addPreferencesFromResource(R.xml.gc_preference);
	    } else if (AppUtils.isGuestEmail(gamegu)) {
	        addPreferencesFromResource(R.xml.guest_preference);
	    } else {
	        addPreferencesFromResource(R.xml.preference);
	    }
        // Registered only after the layout is loaded, so the listener can resolve changed keys
        // through findPreference.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        // Summaries must be filled here because the listener only fires on later writes. Each
        // checkbox on the screen also runs its side effects now: for example, a checked chat box
        // with KEY_CHAT_CHECK still false opens the agreement dialog as soon as the screen opens.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            updateSummaries(preference);
        }
    }

    /**
     * Recurses only into PreferenceCategory; a nested PreferenceScreen goes to updateSummary as a
     * plain preference, matches none of its types, and its children get no initial summary.
     */
    private void updateSummaries(Preference preference) {
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
            for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                Preference singlePref = preferenceCategory.getPreference(j);
                updateSummaries(singlePref);
            }
        } else {
            updateSummary(preference);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause; values written while paused
        // are not shown on return, since onResume re-registers without refreshing summaries.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
        // findPreference returns null for keys not on this screen, such as KEY_PREMIUM_APP or
        // KEY_PUSH_NOTIFICATION_CHECK written by updateSummary itself; null fails every instanceof
        // check in updateSummary, so those writes do nothing here.
        final Preference preference = findPreference(arg1);
        updateSummary(preference);
    }

    private void updateSummary(final Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            // Shows the human-readable entry of the selected value rather than the stored value.
            preference.setSummary(listPref.getEntry());
        }
        else if (preference instanceof EditTextPreference) {
            final EditTextPreference editTextPref = (EditTextPreference) preference;
            preference.setSummary(editTextPref.getText());
        }
        else if (preference instanceof CheckBoxPreference) {
            final CheckBoxPreference checkPref = (CheckBoxPreference) preference;
            
    		// The email is read again on each call, so the admin-only copies below follow the
    		// account currently stored.
    		String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_EMAIL, "");
            if (AppUtils.isAdminAccount(email)) {
                // For admins the premium toggle is mirrored into the separate KEY_PREMIUM_APP
                // boolean; the three blocks after it rewrite the checkbox's own key with its
                // current state.
                if (preference.getKey().equals(KEY_ADMIN_PREMIUM)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean(KEY_PREMIUM_APP, checkPref.isChecked());
                    editor.commit();
                }
                if (preference.getKey().equals(KEY_REMOVE_DELAY)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean(KEY_REMOVE_DELAY, checkPref.isChecked());
                    editor.commit();
                }
                if (preference.getKey().equals(KEY_PAIR_STATISTICS)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean(KEY_PAIR_STATISTICS, checkPref.isChecked());
                    editor.commit();
                }
                if (preference.getKey().equals(KEY_HUNDRED_GAMES)) {
                	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                	editor.putBoolean(KEY_HUNDRED_GAMES, checkPref.isChecked());
                	editor.commit();
                }
            }
			// Debug settings enabling is allowed for everyone:
            if (preference.getKey().equals(KEY_ADMIN_DEBUG)) {
                // Sets the process-wide static flag that gates debug logging, including the Log.d
                // calls in DateUtils; because onCreate also passes through here, opening the
                // screen restores the flag from the stored checkbox.
                AppConstants.DEBUG_LOGGING = checkPref.isChecked();
            }
            // Push notification transmissions and local variable synchronization with server
            if (preference.getKey().equals(KEY_PUSH_NOTIFICATION)) {
                // KEY_PUSH_NOTIFICATION_CHECK records whether the server was last told to send
                // pushes, so each direction is sent once: checked with the flag false sends the
                // registration id and sets it; unchecked with the flag true sends "0" and clears
                // it; any other pairing sends nothing.
                if (checkPref.isChecked()) {
                	// Send the registration id to the server
                    if (!PreferenceManager.getDefaultSharedPreferences(this).
                    		getBoolean(KEY_PUSH_NOTIFICATION_CHECK, false)) {
                        try {
                            // Sends email, password and the stored registration id; both callbacks
                            // are empty, so the reply is ignored, and any exception from the call
                            // is swallowed.
                            ServerRequests.updateUserQuietly(this, 
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_EMAIL, ""),
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_PASSWORD, ""),									
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_REGISTRATION_ID, ""),
									new ResponseCallback() {
								@Override
								public void onReply(String response) {}
								@Override
								public void onFailure(ServerError error) {}
							});
                        } catch (Exception e) {}
                        // The flag is set as soon as the request is started, not in the reply callback. A
                        // rejected or throwing request still counts as sent and is not retried
                        // from this screen.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putBoolean(KEY_PUSH_NOTIFICATION_CHECK, true);
                        editor.commit();
                    }
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(this).
                    		getBoolean(KEY_PUSH_NOTIFICATION_CHECK, false)) {
                        try {
                            // Sends "0" in place of the registration id to stop pushes for this
                            // account.
                            ServerRequests.updateUserQuietly(this, 
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_EMAIL, ""),
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KEY_PASSWORD, ""),									
                    			"0",									
								new ResponseCallback() {
								@Override
								public void onReply(String response) {
									try {
										// The Firebase token is deleted only in onReply, so if
										// onFailure is called instead the token stays on the
										// device while the flag below is still cleared.
										FirebaseMessaging.getInstance().deleteToken();
									} catch (Exception e) {
										Log.d("Preferences", e.getLocalizedMessage());
									}
								}
								@Override
								public void onFailure(ServerError error) {}
							});
                        } catch (Exception e) {}
                        // As on the enabling path, the flag is cleared without waiting for the
                        // reply.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putBoolean(KEY_PUSH_NOTIFICATION_CHECK, false);
                        editor.commit();
                    }
                }
            }
            // Chat needs server confirmation: checking the box asks for agreement only while
            // KEY_CHAT_CHECK is false, and once the server has accepted "1" a later check sends
            // nothing. Unchecking always sends "0" through saveChatSetting.
            if (preference.getKey().equals(KEY_CHAT)) {
                // If the preference is checked, dialog is shown allowing user to enable chat
            	final CheckBoxPreference cbp = (CheckBoxPreference) preference;
                if (checkPref.isChecked()) {
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_CHAT_CHECK, false)) {
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons, each of which sends a value to the server.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.yatzy_world)
                                .setIcon(R.mipmap.ic_launcher)
                                .setCancelable(false)
                                .setMessage(R.string.chat_agreement)
                                .setPositiveButton(R.string.i_understand, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        // Accepting sends "1"; on reply KEY_CHAT_CHECK becomes
                                        // true, and later checks skip this dialog.
                                        setChatFromDialog(Preferences.this, "1", cbp);
                                    }})
                                .setNegativeButton(R.string.disable_chat, new DialogInterface.OnClickListener() {
                                   @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                       // Declining sends "0"; on reply saveChatSetting unchecks
                                       // the box, undoing the user's check.
                                       setChatFromDialog(Preferences.this, "0", cbp);                                    }})
                                .show();
                    }
                } else {
                	// Just disabling chat is always allowed, without dialog
                    saveChatSetting("0", cbp);
                }
            } else {
                ((CheckBoxPreference) preference).setChecked(checkPref.isChecked());
            }
        }
    }
    
    /**
     * Static entry point used by the dialog listeners, which pass the enclosing activity
     * explicitly.
     */
    static void setChatFromDialog(final Preferences instance, String value, CheckBoxPreference cbp) {
        instance.saveChatSetting(value, cbp);
    }

    /**
     * Sends value to the server with the stored email; only onReply updates local state, setting
     * KEY_CHAT_CHECK to whether value equals "1" and the box to match. On failure nothing changes,
     * so an unchecked box can sit beside a KEY_CHAT_CHECK that is still true, and the next check
     * of the box skips the dialog and sends nothing.
     */
    private void saveChatSetting(final String value, final CheckBoxPreference checkpref) {
        ServerRequests.setChatEnabled(this, 
										   PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_EMAIL, ""), value,
										   new ResponseCallback() {
			@Override
			public void onReply(String response) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Preferences.this).edit();
                editor.putBoolean(KEY_CHAT_CHECK, value.equals("1"));
                editor.commit();

                // The checkbox may be null; then only the KEY_CHAT_CHECK flag is updated.
                if (checkpref != null) {
                    checkpref.setChecked(value.equals("1"));
                }
			}
			@Override
			public void onFailure(ServerError error) {}
		});
    }
	
}

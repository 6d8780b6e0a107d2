package com.dradebex.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/*
 * Consent state for ads (singleton). Google's User Messaging Platform (UMP) is not part of this
 * build, so nothing here asks Google: this manager answers from what it has stored. It reports
 * no UMP in use, no privacy options required, no consent form, and that ads may be requested.
 * The server's "android_ump_check_key_not*" rows (GameConfigParser) store key/value pairs that
 * checkRequiredPrefs checks against the app's preferences.
 */
public class GoogleConsentManager {

	// Called back when a consent request ends.
	public interface ConsentCallback {
		void onSuccess(String result);
		void onError(String errorString);
	}

	private static GoogleConsentManager instance;

	// Preference key -> value that key must not hold.
	private final Map<String, String> requiredPrefs = new HashMap<String, String>();

	private GoogleConsentManager() {
	}

	public static synchronized GoogleConsentManager getInstance() {
		if (instance == null) {
			instance = new GoogleConsentManager();
		}
		return instance;
	}

	// Without UMP there is no consent information to update.
	public void requestConsentInfoUpdate(Activity activity) {
	}

	public boolean usesUmp(Context context) {
		return false;
	}

	public boolean isPrivacyOptionsRequired(Context context) {
		return false;
	}

	public boolean canRequestAds() {
		return true;
	}

	public boolean isFormAvailable() {
		return false;
	}

	// There is no consent form to show.
	public void requestConsent(Activity activity, ConsentCallback callback) {
		callback.onError("No consent form available");
	}

	public synchronized void setRequiredPref(String key, String value) {
		requiredPrefs.put(key, value);
	}

	// False when a stored preference holds the value the server said it must not hold.
	public synchronized boolean checkRequiredPrefs(Context context) {
		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		for (Map.Entry<String, String> required : requiredPrefs.entrySet()) {
			Object value = prefs.get(required.getKey());
			if (value != null && String.valueOf(value).equals(required.getValue())) {
				return false;
			}
		}
		return true;
	}

	public synchronized void reset() {
		requiredPrefs.clear();
	}
}

/*
 * Process-wide consent helper around Google's User Messaging Platform. requestConsentInfoUpdate
 * fetches the consent status and, when ads may be requested, initializes the Mobile Ads SDK and
 * mutes it unless the sound preference is on. The other queries read the ConsentInformation stored
 * by the last update or privacy-options check. A separate table of forbidden preference values,
 * filled by setRequiredPref, lets checkRequiredPrefs veto by comparing each stored preference in
 * string form.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

/*
 * Consent state for ads (singleton), asked of Google's User Messaging Platform (UMP) when the
 * server's "use_google_ump" row (GameConfigParser) is on. Once a consent-info update lets ads be
 * requested, the ad SDK is started. The server's "android_ump_check_key_not*" rows store
 * key/value pairs that checkRequiredPrefs checks against the app's preferences.
 */
public class GoogleConsentManager {

	// Called back when a consent request ends.
	public interface ConsentCallback {
		void onSuccess(String result);
		void onError(String errorString);
	}

	private static final String TAG = "GoogleConsentManager";

	private static GoogleConsentManager instance;

	// The consent information last asked for; canRequestAds, isFormAvailable and reset read it.
	private ConsentInformation consentInformation;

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

	public void requestConsentInfoUpdate(Activity activity) {
		// Stored before the request, so canRequestAds and isFormAvailable have an object to read
		// while the update is pending.
		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		// Default request parameters are used. A failed update only logs its message, so the
		// Mobile Ads SDK is not initialized on that path.
		consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(), () -> {
			if (consentInformation.canRequestAds()) {
				// The initialization callback is empty, so nothing waits for the SDK to finish
				// starting.
				MobileAds.initialize(activity.getApplicationContext(), status -> { });
				// Muting is the inverse of the "sound" preference, which reads as false when
				// unset, so an unset preference mutes ads.
				MobileAds.setAppMuted(!PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("sound", false));
			}
		}, formError -> Log.d(TAG, "requestConsentInfoUpdate: " + formError.getMessage()));
	}

	public boolean usesUmp(Context context) {
		// Reads as false when unset, so UMP is used only after the preference has been stored as
		// true.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_google_ump", false);
	}

	public boolean isPrivacyOptionsRequired(Context context) {
		// Also stores the consent information for later canRequestAds and isFormAvailable calls.
		consentInformation = UserMessagingPlatform.getConsentInformation(context);
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	public boolean canRequestAds() {
		// Requires requestConsentInfoUpdate or isPrivacyOptionsRequired to have run first;
		// otherwise consentInformation is null.
		return consentInformation.canRequestAds();
	}

	public boolean isFormAvailable() {
		return consentInformation.isConsentFormAvailable();
	}

	// Shows the consent form; its dismissal ends the request.
	public void requestConsent(Activity activity, ConsentCallback callback) {
		// A null FormError counts as success, whatever the user chose; any error's message goes to
		// onError.
		UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
			if (formError == null) {
				callback.onSuccess("Consent form dismissed");
			} else {
				callback.onError(formError.getMessage());
			}
		});
	}

	public synchronized void setRequiredPref(String key, String value) {
		requiredPrefs.put(key, value);
	}

	// False when a stored preference holds the value the server said it must not hold.
	public synchronized boolean checkRequiredPrefs(Context context) {
		// getAll returns values of every stored type, so they are compared through String.valueOf:
		// a boolean true matches "true", an int 3 matches "3".
		Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		for (Map.Entry<String, String> required : requiredPrefs.entrySet()) {
			Object value = prefs.get(required.getKey());
			// A key missing from the preferences never vetoes, and the first match returns false;
			// e.g. the rule sound -> "false" with sound stored as false gives false.
			if (value != null && String.valueOf(value).equals(required.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empties the veto table and resets the stored UMP consent state.
	 */
	public synchronized void reset() {
		requiredPrefs.clear();
		if (consentInformation != null) {
			consentInformation.reset();
		}
	}
}

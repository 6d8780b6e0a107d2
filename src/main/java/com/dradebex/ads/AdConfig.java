/*
 * Picks which ad networks and formats to show and decides when an ad may be shown, keeping all its
 * state in the default SharedPreferences. A test_adprovider value of google or facebook overrides
 * everything; otherwise colon-separated lists are read from numbered slots, four for banners and
 * ten for other formats. The getCurrent methods advance a stored counter (banner_counter or
 * other_formats_counter) after each read, so consecutive calls rotate through the slots and wrap
 * back to 1, while the getBuild and At methods read slots without moving them. The timing methods
 * compare stored timestamps and counts with configured limits and commit updated values back.
 * AdMob unit ids come from string resources, switched to test ids by the test_mode preference.
 */
package com.dradebex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
	/**
	 * Log tag for the debug messages below, which are written only when AppConstants.DEBUG_LOGGING
	 * is set.
	 */
	private static final String TAG = "AdManagerConfig";

	/**
	 * Values accepted in the test_adprovider preference; every check compares them ignoring case,
	 * so GOOGLE also selects the google path.
	 */
	public static final String GOOGLE_PROVIDER = "google";
	public static final String FACEBOOK_PROVIDER = "facebook";

	/**
	 * Format names that can appear in the android_ad_formats_N lists and that AdTakeoverFactory
	 * maps to an ad class; google_mr is the one chosen on tablets when the google test override is
	 * active.
	 */
	public static final String FACEBOOK_INTERSTITIAL = "facebook_i";
	public static final String GOOGLE_INTERSTITIAL = "google_i";
	public static final String GOOGLE_MR = "google_mr";


	/**
	 * Returns the AdMob banner unit id for google_mr or google_i, using the test resource when
	 * test_mode is true; any other network, facebook included, gives null, and so does a null
	 * adNetwork because the literal is the receiver of equalsIgnoreCase.
	 */
	public static String getBannerAdUnitId(Activity activity, String adNetwork) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
		boolean test_mode = prefs.getBoolean("test_mode", false);

		if ("google_mr".equalsIgnoreCase(adNetwork)) {
			return test_mode ? activity.getString(R.string.admob_sid_banner_test_ad) : activity.getString(R.string.admob_sid_banner_ad);
		} else if ("google_i".equalsIgnoreCase(adNetwork)) {
			return test_mode ? activity.getString(R.string.admob_sid_banner_test_ad) : activity.getString(R.string.admob_sid_banner_ad);
		} else {
			return null;
		}
	}


	/**
	 * Same selection as getBannerAdUnitId but from the interstitial resources; AdTakeoverFactory
	 * uses it for google_i, while its medium rectangle takes the banner id instead.
	 */
	public static String getInterstitialAdUnitId(Activity activity, String adNetwork) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
		boolean test_mode = prefs.getBoolean("test_mode", false);

		if ("google_mr".equalsIgnoreCase(adNetwork)) {
			return test_mode ? activity.getString(R.string.admob_sid_interstitial_test_ad) : activity.getString(R.string.admob_sid_interstitial_ad);
		} else if ("google_i".equalsIgnoreCase(adNetwork)) {
			return test_mode ? activity.getString(R.string.admob_sid_interstitial_test_ad) : activity.getString(R.string.admob_sid_interstitial_ad);
		} else {
			return null;
		}
	}


	/**
	 * Banner providers for the next display: a test override yields just that provider, otherwise
	 * the current rotation slot is returned and reading it advances banner_counter. Entries are
	 * not deduplicated, unlike getAllAdFormats.
	 */
	public static String[] getAllAdBannerProviders(Context context) {
		List<String> result = new ArrayList<String>();

		String testAdProvider = PreferenceManager.getDefaultSharedPreferences(context).getString("test_adprovider", "");
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdBannerFormatList testAdProvider: " + testAdProvider);

		if (testAdProvider.equalsIgnoreCase(GOOGLE_PROVIDER)) {
			result.add(GOOGLE_PROVIDER);
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdBannerFormatList add: " + GOOGLE_PROVIDER);
		} else if (testAdProvider.equalsIgnoreCase(FACEBOOK_PROVIDER)) {
			result.add(FACEBOOK_PROVIDER);
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdBannerFormatList add: " + FACEBOOK_PROVIDER);
		} else {
			// Copies the slot's entries in order; an empty slot string splits to one empty entry,
			// so the result then has length one, not zero.
			String[] listBanner = getCurrentBannerProviders(context);
			for (String s : listBanner) {
				result.add(s);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Collects every banner provider from slots 1 to 4 without touching banner_counter, keeping
	 * duplicates across slots; slots "google" and "google:facebook" give google, google, facebook.
	 */
	public static String[] getBuildAdBannerProviders(Context context) {
		List<String> result = new ArrayList<String>();
		String testAdProvider = PreferenceManager.getDefaultSharedPreferences(context).getString("test_adprovider", "");
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdBannerFormatListBuild testAdProvider: " + testAdProvider);
		if (testAdProvider.equalsIgnoreCase(GOOGLE_PROVIDER)) {
			result.add(GOOGLE_PROVIDER);
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "add: " + GOOGLE_PROVIDER);
		} else if (testAdProvider.equalsIgnoreCase(FACEBOOK_PROVIDER)) {
			result.add(FACEBOOK_PROVIDER);
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "add: " + FACEBOOK_PROVIDER);
		} else {
			for (int i = 1; i <= 4; i++) {
				String[] listBanner = getBannerProvidersAt(context, i);
				for (String s : listBanner) {
					result.add(s);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}


	/**
	 * Same test override as the banner variant, except that google resolves to the medium or the
	 * interstitial format through AppUtils.isTablet. The default path reads one rotation slot
	 * and advances other_formats_counter.
	 */
	public static String[] getAllAdFormats(Context context) {
		List<String> result = new ArrayList<String>();
		String testAdProvider = PreferenceManager.getDefaultSharedPreferences(context).getString("test_adprovider", "");
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdFormatList testAdProvider: " + testAdProvider);

		// isTablet picks the medium rectangle on tablets and the interstitial elsewhere, both
		// formats that AdTakeoverFactory can build for google.
		if (testAdProvider.equalsIgnoreCase(GOOGLE_PROVIDER)) {
			if (AppUtils.isTablet(context)) {
				result.add(GOOGLE_MR);
			} else {
				result.add(GOOGLE_INTERSTITIAL);
			}
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "getAllAdFormatListBuild testAdProvider: " + GOOGLE_PROVIDER);
				AppUtils.logAdDebug(context, "Ad: " + testAdProvider);
			}
		} else if (testAdProvider.equalsIgnoreCase(FACEBOOK_PROVIDER)) {
			result.add(FACEBOOK_INTERSTITIAL);
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "getAllAdFormatListBuild testAdProvider: " + FACEBOOK_PROVIDER);
				AppUtils.logAdDebug(context, "Ad: " + testAdProvider);
			}
		} else {
			// Reads one rotation slot, which advances other_formats_counter, and drops repeated
			// names within it, so "google_i:google_i:facebook_i" yields google_i then facebook_i.
			String[] data = getCurrentAdFormats(context);

			for (String d : data) {
				if (!result.contains(d)) {
					result.add(d);
				}
			}

		}
		return result.toArray(new String[result.size()]);
	}


	/**
	 * Union of the formats in all ten slots in first-seen order, leaving other_formats_counter
	 * unchanged; the test override behaves as in getAllAdFormats.
	 */
	public static String[] getBuildAdFormats(Context context) {
		List<String> result = new ArrayList<String>();
		String testAdProvider = PreferenceManager.getDefaultSharedPreferences(context).getString("test_adprovider", "");
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "getAllAdFormatListBuild testAdProvider: " + testAdProvider);

		if (testAdProvider.equalsIgnoreCase(GOOGLE_PROVIDER)) {

			if (AppUtils.isTablet(context)) {
				result.add(GOOGLE_MR);
			} else {
				result.add(GOOGLE_INTERSTITIAL);
			}

			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "getAllAdFormatListBuild testAdProvider: " + GOOGLE_PROVIDER);
				AppUtils.logAdDebug(context, "Ad: " + testAdProvider);
			}
		} else if (testAdProvider.equalsIgnoreCase(FACEBOOK_PROVIDER)) {
			result.add(FACEBOOK_INTERSTITIAL);
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "getAllAdFormatListBuild testAdProvider: " + FACEBOOK_PROVIDER);
				AppUtils.logAdDebug(context, "Ad: " + testAdProvider);
			}
		} else {
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "default");

			// Deduplicating across slots means a format listed in several slots appears once, at
			// the position of the first slot that lists it.
			for (int i = 1; i <= 10; i++) {
				String[] data = getAdFormatsAt(context, i);
				for (String d : data) {
					if (!result.contains(d)) {
						result.add(d);
					}
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}


	/**
	 * Reads the slot named by banner_counter, then moves the counter on, so two calls in a row
	 * return consecutive slots, for example slot 4 then slot 1.
	 */
	public static String[] getCurrentBannerProviders(Context context) {
		int currentProvider = getCurrentBannerProviderIndex(context);

		String adProviders = null;
		switch (currentProvider) {
			case 1:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_1", "");
				break;
			case 2:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_2", "");
				break;
			case 3:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_3", "");
				break;
			case 4:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_4", "");
				break;

		}

		// The increment is committed before the split, so the rotation moves on even when the slot
		// is empty.
		incrementBannerProviderIndex(context);
		// Splits on ':' (escaped for the regex); String.split drops trailing empty entries, so
		// "google:" gives one entry.
		return adProviders.split("\\:");
	}


	/**
	 * Reads the given slot directly with no side effects; expects index 1 to 4.
	 */
	public static String[] getBannerProvidersAt(Context context, int index) {
		String adProviders = null;
		switch (index) {
			case 1:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_1", "");
				break;
			case 2:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_2", "");
				break;
			case 3:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_3", "");
				break;
			case 4:
				adProviders = PreferenceManager.getDefaultSharedPreferences(context).getString("android_banner_providers_4", "");
				break;
		}

		return adProviders.split("\\:");
	}


	/**
	 * Stored banner rotation position, 1 when the key has never been written;
	 * incrementBannerProviderIndex writes it.
	 */
	public static int getCurrentBannerProviderIndex(final Context context) {
		int currentProviderIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt("banner_counter", 1);
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "currentProviderIndex: " + currentProviderIndex);
		return currentProviderIndex;
	}


	/**
	 * Format counterpart of getCurrentBannerProviders with ten slots keyed android_ad_formats_1 to
	 * android_ad_formats_10; the read happens before incrementAdFormatIndex, so the list returned
	 * is from the pre-increment slot.
	 */
	public static String[] getCurrentAdFormats(final Context context) {
		int currentProvider = getCurrentAdFormatIndex(context);
		String adFormats = null;
		switch (currentProvider) {
			case 1:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_1", "");
				break;
			case 2:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_2", "");
				break;
			case 3:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_3", "");
				break;
			case 4:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_4", "");
				break;
			case 5:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_5", "");
				break;
			case 6:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_6", "");
				break;
			case 7:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_7", "");
				break;
			case 8:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_8", "");
				break;
			case 9:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_9", "");
				break;
			case 10:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_10", "");
				break;
		}

		incrementAdFormatIndex(context);
		return adFormats.split("\\:");
	}


	/**
	 * Side-effect-free read of one format slot, expecting index 1 to 10, used by getBuildAdFormats
	 * to walk every slot.
	 */
	public static String[] getAdFormatsAt(Context context, int index) {
		String adFormats = null;
		switch (index) {
			case 1:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_1", "");
				break;
			case 2:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_2", "");
				break;
			case 3:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_3", "");
				break;
			case 4:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_4", "");
				break;
			case 5:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_5", "");
				break;
			case 6:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_6", "");
				break;
			case 7:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_7", "");
				break;
			case 8:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_8", "");
				break;
			case 9:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_9", "");
				break;
			case 10:
				adFormats = PreferenceManager.getDefaultSharedPreferences(context).getString("android_ad_formats_10", "");
				break;
		}
		return adFormats.split("\\:");
	}


	/**
	 * Stored format rotation position, 1 when the key has never been written.
	 */
	public static int getCurrentAdFormatIndex(final Context context) {
		int currentProviderIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt("other_formats_counter", 1);
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "currentProviderIndex: " + currentProviderIndex);
		return currentProviderIndex;
	}


	/**
	 * Advances banner_counter by one and wraps to 1 past 4: stored 2 becomes 3, stored 4 becomes
	 * 1. An out-of-range stored value also lands back in range, for example 0 becomes 1 and 9
	 * becomes 1.
	 */
	public static int incrementBannerProviderIndex(Context context) {
		int currentProviderIndex = getCurrentBannerProviderIndex(context);

		int newProviderIndex = currentProviderIndex + 1;
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "incCurrentAdBannerProviderIndex::newProviderIndex: " + newProviderIndex);

		// Fallback used when the incremented value falls outside 1 to 4.
		int result = 1;
		if (newProviderIndex >= 1 && newProviderIndex <= 4) {
			result = newProviderIndex;
		}

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("banner_counter", result);
		// commit writes synchronously, so the next getCurrentBannerProviders call already sees the
		// new slot.
		editor.commit();

		return result;
	}

	/**
	 * Same wrap rule with ten slots: stored 7 becomes 8, stored 10 becomes 1.
	 */
	public static int incrementAdFormatIndex(final Context context) {
		int currentProviderIndex = getCurrentAdFormatIndex(context);

		int newProviderIndex = currentProviderIndex + 1;
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "incCurrentAdProviderIndex::newProviderIndex: " + newProviderIndex);

		int result = 1;
		if (newProviderIndex >= 1 && newProviderIndex <= 10) {
			result = newProviderIndex;
		}

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("other_formats_counter", result);
		editor.commit();

		return result;
	}


	/**
	 * Returns true and stamps pref_name with the current time once DateUtils.hasSecondsElapsed
	 * reports that banner_fetch_sec seconds (default 60) have passed since the stored stamp; each
	 * distinct pref_name keeps its own timestamp. A false result writes nothing.
	 */
	public static boolean isTimeToRefetch(final Context context, String pref_name) {
		final long lastTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(pref_name, 0);
		final int time = PreferenceManager.getDefaultSharedPreferences(context).getInt("banner_fetch_sec", 60);

		if (DateUtils.hasSecondsElapsed(lastTime, time)) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			// Storing the time only on success means the interval is measured from the last true
			// result, not from the last call.
			editor.putLong(pref_name, System.currentTimeMillis());
			editor.commit();
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "it was Time To Refetch " + pref_name + ": " + lastTime + " " + time);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Same check for fullscreen ads with the fixed key adSplashRefresh and fullscreen_fetch_sec
	 * seconds (default 60); isTimeToShowFullscreenAd calls it as its first timing gate.
	 */
	public static boolean isTimeToRefetchFullscreen(final Context context) {
		final long lastTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("adSplashRefresh", 0);
		final int time = PreferenceManager.getDefaultSharedPreferences(context).getInt("fullscreen_fetch_sec", 60);

		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "lastTime " + lastTime);
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "time " + time);
		if (DateUtils.hasSecondsElapsed(lastTime, time)) {
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("adSplashRefresh", System.currentTimeMillis());
			editor.commit();
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Counts calls and returns true on every delay_frequency-th one (default 3), unless
	 * removedelay is set, in which case it returns false without counting. With the defaults the
	 * stored count goes 1, 2, then reaches 3, is reset to 0 and true is returned.
	 */
	public static boolean isTimeToShowDelay(final Context context) {
		final boolean disableDelaySetting = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("removedelay", false);
		if (disableDelaySetting) {
			return false;
		}

		final int lasttime = PreferenceManager.getDefaultSharedPreferences(context).getInt("delay_frequency_last", 0);
		final int time = PreferenceManager.getDefaultSharedPreferences(context).getInt("delay_frequency", 3);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "isTimeToShowDelay");
		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "lastTime " + lasttime);

		// The count is committed before the comparison, so each call is recorded even when it
		// returns false.
		final int newValue = lasttime + 1;

		editor.putInt("delay_frequency_last", newValue);
		editor.commit();

		// Only exact equality triggers, after which the count restarts from 0.
		if (newValue == time) {
			editor.putInt("delay_frequency_last", 0);
			editor.commit();
			return true;
		} else {
			return false;
		}

	}


	/**
	 * Refuses at once when firsttime is false; otherwise the fullscreen fetch interval must have
	 * passed (which itself stamps adSplashRefresh), and then either the force-display window has
	 * elapsed or the call counter reaches the ad frequency.
	 */
	public static boolean isTimeToShowFullscreenAd(final Context context, final boolean firsttime) {

		if (!firsttime) {
			return false;
		}


		if (!isTimeToRefetchFullscreen(context)) {
			if (AppConstants.DEBUG_LOGGING) AppUtils.logAdDebug(context, "not isTimeToRefetchAdFullscreen");
			return false;
		}

		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "firsttime call " + firsttime);

		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "isTimeToShowFullscreenAd");

		// last_force_display is rewritten by every call that gets past the fetch gate, including
		// counter updates, so this window measures time since the last such call, not since the
		// last ad shown.
		final long lastFrequencyRefresh = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_force_display", 0);
		final int frequencyMinutes = getForceDisplayMinutes(context);


		// time to update?
		if (DateUtils.hasMinutesPassedInt(lastFrequencyRefresh, frequencyMinutes)) {
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "timeInMinutesToUpdate: " + frequencyMinutes);
			updateLastForceDisplay(context);
			return true;
		}


		// With the default frequency 2 and a stored 0: the first call stores 1 and returns false,
		// the second reaches 2, stores 0 and returns true.
		int counter = PreferenceManager.getDefaultSharedPreferences(context).getInt("ad_frequency_counter", 0);
		counter++;

		if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "counter: " + counter);
		int adFrequency = getAdFrequency(context);
		if (counter >= adFrequency) {
			if (AppConstants.DEBUG_LOGGING) Log.d(TAG, "refresh counter: " + counter + ", limit:" + adFrequency);
			setAdFrequencyCounter(context, 0);
			return true;
		} else {
			setAdFrequencyCounter(context, counter);
			return false;
		}

	}


	/**
	 * Resets adbanner_display_counter to 0 with a synchronous commit.
	 */
	public static void resetAdBannerDisplayCounter(Context context) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("adbanner_display_counter", 0);
		editor.commit();
	}


	/**
	 * Writes the counter and also stamps last_force_display, so every counter update restarts the
	 * force-display minute window in isTimeToShowFullscreenAd.
	 */
	public static void setAdFrequencyCounter(final Context context, int counter) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ad_frequency_counter", counter);
		editor.putLong("last_force_display", System.currentTimeMillis());
		editor.commit();
	}


	/**
	 * Stamps last_force_display alone, leaving ad_frequency_counter as it was, so after a forced
	 * display the counter continues from its previous value.
	 */
	public static void updateLastForceDisplay(final Context context) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("last_force_display", System.currentTimeMillis());
		editor.commit();
	}


	/**
	 * Number of counted calls per fullscreen ad, default 2; a value of 1 or less makes every
	 * counted call return true, since the counter is at least 1 after incrementing.
	 */
	public static int getAdFrequency(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("other_country_ad_frequency", 2);
	}


	/**
	 * Force-display window in minutes, default 5, passed to DateUtils.hasMinutesPassedInt.
	 */
	public static int getForceDisplayMinutes(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("other_country_force_display_min", 5);
	}


}

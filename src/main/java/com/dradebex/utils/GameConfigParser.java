/*
 * Applies a server-sent configuration string to the app's default shared preferences. The string
 * holds key|value rows separated by semicolons. Each known key is parsed as an int, float, boolean
 * or string and written to one editor, and unknown keys are ignored. Two list keys are gathered
 * across rows and stored afterwards as pipe-joined strings, and the download time is added last.
 * ServerApi and GoogleConsentManager are called during parsing, outside the editor, so those calls
 * happen even when a later row stops the method before the commit.
 */
package com.dradebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.server.ServerApi;

import java.util.ArrayList;
import java.util.List;

/*
 * Handles the parsing of custom game configurations from the server.
 */

public class GameConfigParser {
	
	private static final String logTag = "e";

	/**
	 * Any exception ends the whole method before commit, so none of this call's edits are saved,
	 * including the lists and the download time. Examples are a null config or a non-numeric value
	 * for an int, float or boolean key.
	 */
	public static void parseConfiguration(Context context, String config ) {
		try {
			if(AppConstants.DEBUG_LOGGING)
				Log.d(logTag, "parseGameConfigurationFromServer " + config);
			// Split into list of rows.
			List<String> bannedVersionList = new ArrayList<String>();
			List<String> delayTipList = new ArrayList<String>();
			// Example: "delay_duration|30;android_premium|1" yields two rows, storing the int 30
			// and the boolean true. An empty row between two semicolons becomes key "", which
			// matches no branch.
			String[] configRows = config.split("\\;");	
			SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Process each row.
			for(String row : configRows) {				
				// split drops trailing empty parts, so "refresh|" gives one part and is handled
				// below like a bare key. A row with three or more parts matches neither length
				// check and is skipped.
				String[] values = row.split("\\|");
				if(values.length == 1) {
					// Weird, did not get a value for the key, we got only a key. Let's set value to NULL
					String[] valuesNew = new String[2];
					valuesNew[0] = values[0];
					// String keys below strip this "NULL" to "". Int, float and boolean keys fail
					// to parse it and abort the method.
					valuesNew[1] = "NULL";
					values = valuesNew;
				}				
				if(values.length == 2) {
					String key = values[0];
					String value = values[1];
					if(AppConstants.DEBUG_LOGGING) {
						android.util.Log.d(logTag, "key   : " + key);
						android.util.Log.d(logTag, "value : " + value);
					}
					// Flags are read two ways: == 0 here treats any non-zero number as true, while
					// the > 0 form used for android_premium and its group treats negatives as
					// false. So -1 gives true here and false there.
					if(key.equals("auto_transition_on_startup")) {
						e.putBoolean("auto_transition_on_startup", Integer.parseInt(value) == 0 ? false : true);
					} else if(key.equals("stats_start_date")) {
						e.putString("stats_start_date", value);
					} else if(key.equals("delay_duration")) {
						e.putInt("delay_duration", Integer.parseInt(value));
					} else if(key.equals("android_premium")) {
						e.putBoolean("android_premium", Integer.parseInt(value) > 0);
					} else if(key.equals("android_pairstats")) {
						e.putBoolean("android_pairstats", Integer.parseInt(value) > 0);
					} else if(key.equals("android_removedelay")) {
						e.putBoolean("android_removedelay", Integer.parseInt(value) > 0);
					} else if(key.equals("android_hundredgames")) {
						e.putBoolean("android_hundredgames", Integer.parseInt(value) > 0);
					} else if(key.equals("delay_frequency2")) {
						e.putInt("delay_frequency2", Integer.parseInt(value));
					} else if(key.equals("previous_opponent_days")) {
						e.putInt("previous_opponent_days", Integer.parseInt(value));
					} else if(key.equals("android_transition_sec")) {
						e.putFloat("android_transition_sec", Float.parseFloat(value));	
					} else if(key.equals("android_banned_version")) {
						// This key and both tip keys may repeat: each row is appended in order.
						// For the put branches, a repeated key leaves the last row's value in the
						// editor.
						bannedVersionList.add(value);
					} else if(key.equals("android_delay_tip")) {
						delayTipList.add(value);
					} else if(key.equals("delay_tip")) {
						delayTipList.add(value);	
					} else if(key.equals("latest_nick_change_utc")) {
						// replaceAll removes every occurrence of NULL, not only a whole-value
						// match, so "xNULLy" becomes "xy".
						e.putString("latest_nick_change_utc", value.replaceAll("NULL", ""));	
					} else if(key.equals("refresh")) {
						e.putString("refresh", value.replaceAll("NULL", ""));	
					} else if(key.equals("android_ad_min")) {
						e.putFloat("android_ad_min", Float.parseFloat(value));	
					} else if(key.equals("android_new_app")) {
						e.putInt("android_new_app", Integer.parseInt(value));
					} else if(key.equals("android_mes")) {
						e.putString("android_mes", value.replaceAll("NULL", ""));	
					} else if(key.equals("android_mes_link")) {
						e.putString("android_mes_link", value.replaceAll("NULL", ""));
					} else if(key.equals("chat_enabled")) {
						// One server value drives two stored flags, chat and chat_check, which end
						// up equal after this row.
						boolean chatEnabled = Integer.parseInt(value) != 0;
						e.putBoolean("chat", chatEnabled);
						e.putBoolean("chat_check", chatEnabled);
					} else if(key.equals("l1")) {
						e.putString("l1", value.replaceAll("NULL", ""));
					} else if(key.equals("l2")) {
						e.putString("l2", value.replaceAll("NULL", ""));
					} else if(key.equals("l3")) {
						e.putString("l3", value.replaceAll("NULL", ""));
					} else if(key.equals("l4")) {
						e.putString("l4", value.replaceAll("NULL", ""));
					} else if(key.equals("l5")) {
						e.putString("l5", value.replaceAll("NULL", ""));
					} else if(key.equals("l6")) {
						e.putString("l6", value.replaceAll("NULL", ""));
					} else if(key.equals("l1_low")) {
						e.putInt("l1_low", Integer.parseInt(value));
					} else if(key.equals("l2_low")) {
						e.putInt("l2_low", Integer.parseInt(value));
					} else if(key.equals("l3_low")) {
						e.putInt("l3_low", Integer.parseInt(value));
					} else if(key.equals("l4_low")) {
						e.putInt("l4_low", Integer.parseInt(value));
					} else if(key.equals("l5_low")) {
						e.putInt("l5_low", Integer.parseInt(value));
					} else if(key.equals("l6_low")) {
						e.putInt("l6_low", Integer.parseInt(value));
					} else if(key.equals("ranking_refresh_min")) {
						e.putInt("ranking_refresh_min", Integer.parseInt(value));
					} else if(key.equals("allow_http")) {
						e.putBoolean("allow_http", Integer.parseInt(value) == 0 ? false : true);
					} else if(key.equals("config_refresh_min")) {
						e.putInt("config_refresh_min", Integer.parseInt(value));
					} else if(key.equals("other_country_force_display_min")) {
						e.putInt("other_country_force_display_min", Integer.parseInt(value));
					} else if(key.equals("other_country_ad_frequency")) {
						e.putInt("other_country_ad_frequency", Integer.parseInt(value));
					} else if(key.equals("android_other_banner_providers")) {
						e.putString("android_other_banner_providers", value.replaceAll("NULL", ""));	
					} else if(key.equals("android_ad_formats_1")) {
						e.putString("android_ad_formats_1", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_2")) {
						e.putString("android_ad_formats_2", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_3")) {
						e.putString("android_ad_formats_3", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_4")) {
						e.putString("android_ad_formats_4", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_5")) {
						e.putString("android_ad_formats_5", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_6")) {
						e.putString("android_ad_formats_6", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_7")) {
						e.putString("android_ad_formats_7", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_8")) {
						e.putString("android_ad_formats_8", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_9")) {
						e.putString("android_ad_formats_9", value.replaceAll("NULL", ""));
					} else if(key.equals("android_ad_formats_10")) {
						e.putString("android_ad_formats_10", value.replaceAll("NULL", ""));
					} else if(key.equals("nick_change_days")) {
						e.putInt("nick_change_days", Integer.parseInt(value));
					} else if(key.equals("android_server_ip")) {
						boolean setIp = !value.equals("NULL") && !value.equals("");
						if(setIp) {
							// Called right away rather than at commit, so this call stands even if
							// a later row aborts the method.
							ServerApi.getInstance().setServerIp(value);
							e.putString("android_server_ip", value);
						} else {							
							// The fallback reads fe_server_ip as already saved, not from edits
							// pending in this editor, defaulting to "". The same value is both
							// stored and passed to ServerApi.
							e.putString("android_server_ip", 
									PreferenceManager.getDefaultSharedPreferences(context).getString("fe_server_ip", ""));						
							ServerApi.getInstance().setServerIp(
									PreferenceManager.getDefaultSharedPreferences(context).getString("fe_server_ip", ""));
						}
					} else if(key.equals("android_beta_version")) {
						e.putFloat("android_beta_version", Float.parseFloat(value));
					}else if(key.equals("android_licence_check")) {
						e.putBoolean("android_licence_check", 
								Integer.parseInt(value) == 0 ? false : true);
					}else if(key.equals("enable_yahtzee")) {
						e.putBoolean("enable_yahtzee", 
								Integer.parseInt(value) == 0 ? false : true);
					}else if(key.equals("yahtzee_title")) {
						e.putString("yahtzee_title", value);
						// The default overwrites the value written just above; within one editor,
						// the later put on a key is what commit keeps.
						if(value.equals("") || value.equals("NULL")) {
							e.putString("yahtzee_title", "American Yatzy");
						}
					}else if(key.equals("yahtzee_gameboard_title")) {
						e.putString("yahtzee_gameboard_title", value);
						if(value.equals("") || value.equals("NULL")) {
							e.putString("yahtzee_gameboard_title", "Yatzy");
						}
					}  else if(key.equals("banner_ad_providers_android")) {
						e.putString("banner_ad_providers_android", value.replaceAll("NULL", ""));	
					}  else if(key.equals("ad_providers_android")) {
						e.putString("ad_providers_android", value.replaceAll("NULL", ""));	
					} else if(key.equals("blocked")) {
						e.putBoolean("blocked", Integer.parseInt(value) == 0 ? false : true);					
					} else if(key.equals("account_verification_min")) {
						e.putInt("account_verification_min", Integer.parseInt(value));
					} else if(key.equals("latest_nick_change_utc")) {
						e.putString("latest_nick_change_utc", value.replaceAll("NULL", ""));
					} else if(key.equals("banner_display_count")) {
						e.putInt("banner_display_count", Integer.parseInt(value));
						// Receiving a display count also resets the running counter to 0 on each
						// download; delay_frequency below does the same for delay_frequency_last.
						e.putInt("adbanner_display_counter", 0);
					} else if(key.equals("banner_fetch_sec")) {
						e.putInt("banner_fetch_sec", Integer.parseInt(value));
					} else if(key.equals("fullscreen_fetch_sec")) {
						e.putInt("fullscreen_fetch_sec", Integer.parseInt(value));
					} else if(key.equals("delay_frequency")) {
						e.putInt("delay_frequency", Integer.parseInt(value));
						e.putInt("delay_frequency_last", 0);
					} else if(key.equals("show_alert_for_message")) {
						e.putInt("show_alert_for_message", Integer.parseInt(value));
					} else if(key.equals("android_takeover_center_vertical")) {
						e.putBoolean("android_takeover_center_vertical", Integer.parseInt(value) == 0 ? false : true);
					} else if(key.equals("android_takeover_start_y")) {
						e.putInt("android_takeover_start_y", Integer.parseInt(value));
					} else if(key.equals("secondary_email")) {
						e.putString("secondary_email", value.replaceAll("NULL", ""));
					} else if(key.equals("android_banner_providers_1")) {
						e.putString("android_banner_providers_1", value.replaceAll("NULL", ""));
					} else if(key.equals("android_banner_providers_2")) {
						e.putString("android_banner_providers_2", value.replaceAll("NULL", ""));
					} else if(key.equals("android_banner_providers_3")) {
						e.putString("android_banner_providers_3", value.replaceAll("NULL", ""));
					} else if(key.equals("android_banner_providers_4")) {
						e.putString("android_banner_providers_4", value.replaceAll("NULL", ""));
					} else if(key.equals("enable_encryption")) {
						e.putBoolean("enable_encryption", Integer.parseInt(value) == 0 ? false : true);
					} else if(key.equals("eula_accepted")) {
						boolean accepted = Integer.parseInt(value) == 0 ? false : true;
						e.putBoolean("eula_accepted", accepted);
						// A 0 only sets eula_accepted; the user flags are written only on
						// acceptance, so a 0 never clears them.
						if(accepted) {
							e.putBoolean("user_eula_accepted_stored", true);
							e.putBoolean("user_eula_accepted", true);
						}
					} else if(key.startsWith("android_ump_check_key_not")) {
						// Value is given as "first:second".
						String[] parts = value.split(":");
						// A value with no colon makes parts[1] throw and aborts the method; parts
						// after the second are ignored. Any key starting with this prefix matches,
						// and the pair is handed over at once rather than through the editor.
						GoogleConsentManager.getInstance().setRequiredPref(parts[0], parts[1]);
					} else if(key.equals("use_google_ump")) {
						e.putBoolean("use_google_ump", 
								Integer.parseInt(value) == 0 ? false : true);
					}
				}
			}
			// Joined with "|" in row order, so rows 1.2 and 1.3 give "1.2|1.3"; no entry can hold
			// "|", since rows were split on it.
			StringBuilder bannedVersions = new StringBuilder();
			if(!bannedVersionList.isEmpty()) {
				int i = 0;
				for(String version : bannedVersionList) {
					if(i > 0) {
						bannedVersions.append("|");
					}
					bannedVersions.append(version);
					i++;
				}
				e.putString("banned_version_list", bannedVersions.toString());
				if(AppConstants.DEBUG_LOGGING)
					android.util.Log.d(logTag, bannedVersions.toString());
			} else {
				// Written even when empty, so a config with no banned versions clears a list saved
				// by an earlier download.
				e.putString("banned_version_list", "");				
			}
			StringBuilder delayTips = new StringBuilder();
			if(!delayTipList.isEmpty()) {
				int i = 0;
				for(String tip : delayTipList) {
					if(i > 0) {
						delayTips.append("|");
					}
					delayTips.append(tip);
					i++;
				}
				e.putString("delay_tip_list", delayTips.toString());
				if(AppConstants.DEBUG_LOGGING)
					android.util.Log.d(logTag, delayTips.toString());
			} else {
				// Same for tips; android_delay_tip and delay_tip rows share one list in the order
				// they appear.
				e.putString("delay_tip_list", "");				
			}
			// Save time downloaded configuration.
			e.putLong("latestConfigurationDownload", System.currentTimeMillis());
			// commit writes all edits synchronously as one batch, and it is reached only when
			// every row parsed without an exception.
			e.commit();
		} catch(Exception e) {
			if(AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
		}
		
	}
	
}

package com.dradebex.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;

import java.util.Random;

import static com.dradebex.AppConstants.DEBUG_LOGGING;

/**
 * Static helpers that each run one server request on an AsyncTask behind a progress dialog, retry
 * failed calls, turn the server's sentinel strings into error dialogs and pass any other response
 * to the callback.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class ServerRequests {

	// Loads world rankings for the given rid, country and active filter. Call this on the main
	// thread, because AsyncTask.execute requires it and the progress dialog is built here.
	public static void fetchWorldRankings(final Activity activity, final String rid, final int countryBox, final boolean active, final ResponseCallback callback) {
		// Created on the calling thread. It is only shown and dismissed from onPreExecute and
		// onPostExecute, which run on the main thread.
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				// Showing a dialog for an activity whose window is gone throws, so a failure here
				// is only logged and the request still runs.
				try {
					progress.setMessage(activity.getString(R.string.loading_rankings));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				// Skips the network call once the activity is finishing. The null it returns is
				// then handled by onPostExecute's own checks.
				if (activity.isFinishing()) {
					return null;
				}
				// The server address is read once, before the retry loop, so a change during
				// retries is not picked up. An unset preference passes an empty string.
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				// The first wait is 1000 to 1999 ms and doubles after each failed attempt, e.g.
				// 1500 ms, then 3000 ms, then 6000 ms. The random start keeps retries from
				// different devices from lining up.
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						// Read on every attempt, so a change to this setting applies from the next
						// retry. Encryption stays on unless the preference is explicitly false.
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().getWorldRankings(rid, countryBox, active, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							// Sets the interrupt flag again, since the interrupted sleep cleared
							// it, and stops retrying. retVal is still null here, so onPostExecute
							// shows the no-response dialog.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// Once the activity is finishing, no dialog or callback runs. The finishing check
				// comes before the dismiss.
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				// Any string other than the sentinels below counts as success and goes to the
				// callback. A null result, e.g. from an interrupted wait, shows the no-response
				// dialog.
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showRequestFailedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					// callback must not be null here.
					callback.onSuccess(serverResponse);
				}
			}
		}.execute("GetWorldRankings.php");
	}

	// Loads one page of rankings for the given action, optionally for friends only. It uses the
	// same retry and response handling as fetchWorldRankings.
	public static void fetchRankings2(final Activity activity, final String action, final int pageNr, final boolean friends, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.loading_rankings));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().getRankings(action, pageNr, friends, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showRequestFailedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					callback.onSuccess(serverResponse); // Return the response
				}
			}
		}.execute();
	}

	// Imports friends from the selected provider. The finishing check in onPostExecute comes after
	// the dismiss, and the callback may be null.
	public static void importFriends(final Activity activity, final String selectedProvider, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, Integer, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.loading));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().importFriends(selectedProvider, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final Integer... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// The dialog is dismissed before the finishing check, so it is closed even when no
				// result will be shown.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (activity.isFinishing()) {
					return;
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showRequestFailedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					// This is the only request that accepts a null callback.
					if (callback != null) {
						callback.onSuccess(serverResponse);
					}
				}
			}
		}.execute("ImportFriends.php");
	}

	// Logs in by email and password. The login dialogs replace the generic "0" handling, and the
	// dismiss comes before the finishing check.
	public static void loginWithEmail(final Activity activity, final String email, final String customPassword, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.validating_user));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().loginWithEmail(email,  customPassword, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// The dialog is closed even if the activity is finishing.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (activity.isFinishing()) {
					return;
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					// For logins, "0" means invalid credentials and "2" a blocked user, not the
					// generic failure used by the other requests.
					AppUtils.showInvalidCredentialsDialog(activity);
				} else if (serverResponse.equals("2")) {
					AppUtils.showUserBlockedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					callback.onSuccess(serverResponse); // Return the response
				}
			}
		}.execute("LoginWithEmailCheckBlock.php");
	}
	// Logs in by nickname and password. Its response handling and dismiss order match
	// loginWithEmail.
	public static void loginWithNickname(final Activity activity, final String nickname, final String customPassword, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.connecting_to_yw));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().loginWithNickname(nickname,  customPassword, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// The dialog is closed even if the activity is finishing.
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (activity.isFinishing()) {
					return;
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showInvalidCredentialsDialog(activity);
				} else if (serverResponse.equals("2")) {
					AppUtils.showUserBlockedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					callback.onSuccess(serverResponse); // Return the response
				}
			}
		}.execute("LoginWithNicknameCheckBlock.php");
	}

	// Requests a password reset using resetMethod and multiplePurpose. It handles two extra result
	// codes that the other requests pass to the callback as success.
	public static void requestPasswordReset(final Activity activity, final String resetMethod, final String multiplePurpose, final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage(activity.getString(R.string.connecting_to_yw));
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().requestPasswordReset(resetMethod, multiplePurpose, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// Once the activity is finishing, no dialog or callback runs.
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showRequestFailedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else if (serverResponse.equals("2")) {
					AppUtils.showMessageDialog(activity, activity.getString(R.string.mail_error), activity.getString(R.string.could_not_send_email));
				} else if (serverResponse.equals("3")) {
					AppUtils.showMessageDialog(activity, activity.getString(R.string.illegal_request), activity.getString(R.string.could_not_locate_your_password_reset));
				} else {
					callback.onSuccess(serverResponse); // Return the response
				}
			}
		}.execute("PasswordReset.php");
	}

	// Registers a guest account with the given user and device details. Any non-sentinel response
	// is passed to the callback as success.
	public static void registerGuestUser(final Activity activity, final String userName, final String userEmail, final String androidId, final String deviceModel, final String androidOSVersion, final String language,
										 final ResponseCallback callback) {
		final ProgressDialog progress = new ProgressDialog(activity);
		new AsyncTask<String, String, String>(){
			@Override
			protected void onPreExecute() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					progress.setMessage("Creating Account");
					progress.show();
				} catch (Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
			}
			protected String doInBackground(final String... args){
				if (activity.isFinishing()) {
					return null;
				}
				ServerApi.getInstance().setServerIp(
						PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("android_server_ip", ""));
				String retVal = null;
				long random = new Random().nextInt(1000) + 1000;
				int notRespondingCounter = 0;
				// Up to three attempts, doubling the delay after each failure
				for (int i = 1; i <= 3; i++) {
					try {
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						boolean enableEncryption = prefs.getBoolean("enable_encryption", true);
						retVal = ServerApi.getInstance().registerGuestUser(userName,  userEmail,  androidId,  deviceModel, androidOSVersion, language, enableEncryption);
						break;
					} catch (ServerError e) {
						if (DEBUG_LOGGING) {
							e.printStackTrace();
						}
						if (notRespondingCounter == 3) {
							retVal = e.getMessage();
							break;
						}
						try {
							Thread.sleep(random);
							random = random * 2;
							notRespondingCounter++;
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				return retVal;
			}
			protected void onProgressUpdate(final String... args){
				super.onProgressUpdate(args);
			}
			protected void onPostExecute(final String serverResponse){
				// Once the activity is finishing, no dialog or callback runs.
				if (activity.isFinishing()) {
					return;
				}
				try {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				} catch (final Exception e) {
					if (DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}
				if (serverResponse == null) {
					AppUtils.showNoResponseDialog(activity);
				} else if (serverResponse.equals("SERVER_BAD_CONNECTION")) {
					AppUtils.showBadConnectionDialog(activity);
				} else if (serverResponse.equals("-1")) {
					AppUtils.showServerErrorDialog(activity);
				} else if (serverResponse.equals("0")) {
					AppUtils.showRequestFailedDialog(activity);
				} else if (serverResponse.equals("DB_CON_ERROR")) {
					AppUtils.showDatabaseConnectionErrorDialog(activity);
				} else if (serverResponse.equals("DB_SELECT_DB_ERROR")) {
					AppUtils.showDatabaseSelectErrorDialog(activity);
				} else {
					callback.onSuccess(serverResponse); // Return the response
				}
			}
		}.execute("RegGuestUser.php");
	}
}

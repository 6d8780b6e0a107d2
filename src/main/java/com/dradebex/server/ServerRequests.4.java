package com.dradebex.server;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dradebex.R;
import com.dradebex.AppConstants;
import com.dradebex.utils.AppUtils;

import java.util.Random;

/**
 * Each method runs one server request in an AsyncTask, tries it up to three times with growing
 * waits, then turns the answer into an error dialog or a callback.
 */
public class ServerRequests {

	/**
	 * Base wait in milliseconds before a retry. The first wait adds a random part below this
	 * value, and each later wait doubles.
	 */
	private static final int RETRY_BASE_DELAY_MS = 1000;
	
	// Send a new message to another player
	public static void sendMessage(final Activity activity, final String username, final String password, final String usernameTo, final String message, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while sending the message. The request is tried at most three
		// times before its answer is handled on the UI thread.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				// Returning null skips the network call. onPostExecute also returns early for a
				// finishing activity, so no dialog or callback follows.
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				// The shared ServerApi instance is pointed at the stored address on every request.
				// A missing preference gives an empty address.
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// The first wait is 1000 to 1999 ms and doubles after each failed try. A start of
				// 1500 ms gives waits of 1500 and 3000 ms before the second and third tries.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						// The encryption preference is read again on every try and is on when
						// unset.
						answer = ServerApi.getInstance().sendMessage(
								username, 
								password, 
								usernameTo, 
								message, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait. onPostExecute then matches it like a server answer.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						// With execute(), AsyncTasks run one after another on current Android
						// versions, so these waits also hold back later tasks.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. Breaking out returns the answer, which is
						// still null here, so the generic error is shown.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				// For a finishing activity nothing is shown, and the loading dialog is left as it
				// is.
				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}

				if(response == null) {
					
					AppUtils.showGenericError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else {
					
					// Any answer not matched above, including a ServerError message, goes to the
					// callback. The callback must not be null here.
					callback.onError(response);

				}

			}

			@Override
			protected void onPreExecute() {
				
				// Showing a dialog for a finishing activity can fail, so it is skipped.
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.sending_messages));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SendMessageUTF8.php");
	}
	
	// Set a new account picture by uploading the image bytes to the server
	public static void setAccountPicture(final Activity activity, final String username, final String password, final byte[] bytes, final ResponseCallback callback) {
		 		
		// Uploads the picture bytes without a loading dialog, using the same three-try backoff as
		// sendMessage.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				// The first wait is 1000 to 1999 ms and doubles after each failed try.
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().uploadAccountPicture(
								username, 
								password, 
								bytes, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
										
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer is then ignored in
						// onPostExecute.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				if(activity.isFinishing())
					return;
				
				// A null answer, whether from a finishing activity or an interrupted wait, is
				// ignored without a message.
				if(response == null)
					return;
				
				if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else if(response.equals("1")) {
					
					// Only the answer "1" reaches the callback, which may be null. Any other
					// unmatched answer, including a ServerError message, shows nothing.
					if(callback != null)
						callback.onError(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetAccountPicture.php");
	}
	
	// Update the chat enabled setting
	public static void setChatEnabled(final Activity activity, final String username, final String password, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while the chat setting is sent, with the same three-try backoff.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().setChatEnabled(
								username, 
								password, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer then shows the generic
						// error.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				if(response == null) {
					
					AppUtils.showGenericError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else {
					// Unmatched answers go to the callback only when one was given.
					if(callback != null)
						callback.onError(response);
				}
			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.loading));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetChatEnabled.php");
	 }

	// Accepts end user license agreement
	public static void acceptEula(final Activity activity, final String username, final String password, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while the acceptance is sent, with the same three-try backoff.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().acceptEula(
								username, 
								password, 
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer then shows the generic
						// error.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {

				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				if(response == null) {
					
					AppUtils.showGenericError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else if(response.equals("1")) {
					
					// Only "1" reaches the callback, which may be null. Any other unmatched
					// answer, including a ServerError message, shows nothing.
					if(callback != null)
						callback.onError(response);
				}
			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.loading));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("AcceptEULA.php");
	 }

	// Unblock another player
	public static void unblockUser(final Activity activity, final String username, final String password, final String usernameToUnblock, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while the unblock request is sent, with the same three-try
		// backoff.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().unblockUser(
								username, 
								password, 
								usernameToUnblock,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer then shows the generic
						// error.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				if(response == null) {
					
					AppUtils.showGenericError(activity);

				} else if(response.equals("SERVER_BAD_CONNECTION")) {

					AppUtils.showBadConnection(activity);

				} else if(response.equals("-1")) {

					AppUtils.showServerError(activity);

				}  else if(response.equals("0")) {

					AppUtils.showInvalidResponse(activity);

				} else if(response.equals("DB_CON_ERROR")) {

					AppUtils.showDatabaseConnectionError(activity);

				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);

				} else {
					// Every unmatched answer goes to the callback, which must not be null here.
					callback.onError(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.connecting_to_yw));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("UnblockUser.php");
	 }

	// Add a player to the friend list
	public static void addFriend(final Activity activity, final String username, final String password, final int friendId, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while the friend id is sent, with the same three-try backoff.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().addFriend(
								username, 
								password, 
								friendId,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer then shows the generic
						// error.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				if(response == null) {
					
					AppUtils.showGenericError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else if(response.equals("")) {
					
					// An empty answer shows the no-such-player dialog instead of reaching the
					// callback. It must be checked after null, since null is handled above.
					AppUtils.showMessageDialog(activity, activity.getString(R.string.no_such_player), activity.getString(R.string.user_is_not_reg));

				} else {
					
					// The callback must not be null here.
					callback.onError(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.adding_friend));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("AddFriend.php");
	 }

	// Set a secondary e-mail address for the account
	public static void setSecondaryEmail(final Activity activity, final String username, final String password, final String number, final ResponseCallback callback) {
		 
		// Loading dialog
		final ProgressDialog dialog = new ProgressDialog(activity);

		// Shows a loading dialog while the value in number is sent as given, with the same
		// three-try backoff.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				if(activity.isFinishing())
					return null;
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				ServerApi.getInstance().setServerAddress(sp.getString("android_server_ip", ""));
				
				Random rand = new Random();
				int tries = 0;
				long delay = RETRY_BASE_DELAY_MS + rand.nextInt(RETRY_BASE_DELAY_MS);
				
				String answer = null;
				
				while(true) {
					
					tries++;
					
					try {
						
						answer = ServerApi.getInstance().setSecondaryEmail(
								username, 
								password, 
								number,
								// Whether encryption is enabled
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("enable_encryption", true));
						
						break;
						
					} catch(ServerError e) {
						
						if(AppConstants.DEBUG_LOGGING)
							e.printStackTrace();

						// After the third failure the exception message is returned without a
						// further wait.
						if(tries == 3)
							return e.getMessage();
						
					} 
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// Restores the interrupt flag. The null answer then shows the generic
						// error.
						Thread.currentThread().interrupt();
						break;
					}
					
					delay *= 2;
				}
				
				return answer;

			}

			@Override
			protected void onPostExecute(String response) {
				
				if(activity.isFinishing())
					return;
				
				// Dismissing can throw once the activity's window is gone, so failures are only
				// logged.
				try {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
				
				if(response == null) {
					
					AppUtils.showGenericError(activity);
					
				} else if(response.equals("SERVER_BAD_CONNECTION")) {
					
					AppUtils.showBadConnection(activity);
				
				} else if(response.equals("-1")) {
					
					AppUtils.showServerError(activity);
				
				}  else if(response.equals("0")) {
					
					AppUtils.showInvalidResponse(activity);
					
				} else if(response.equals("DB_CON_ERROR")) {
					
					AppUtils.showDatabaseConnectionError(activity);
					
				} else if(response.equals("DB_SELECT_DB_ERROR")) {

					AppUtils.showDatabaseSelectError(activity);
					
				} else {
					
					// Every unmatched answer goes to the callback, which must not be null here.
					callback.onError(response);
				}

			}

			@Override
			protected void onPreExecute() {
				
				if(activity.isFinishing())
					return;
				
				try {
					// Set and show loading dialog
					dialog.setMessage(activity.getString(R.string.connecting_to_yw));
					dialog.show();
				
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
			}
		}.execute("SetSecondaryEmail.php");
	 }

}

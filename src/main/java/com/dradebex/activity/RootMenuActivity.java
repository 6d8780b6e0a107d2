/*
 * Entry screen that offers account creation, login or guest play, and registers a guest account
 * with the server. Guest play goes through a confirmation dialog handled by GuestDialogListener,
 * an optional location-permission request answered in onRequestPermissionsResult, and then
 * registerDevice. registerDevice sends device details and a generated password, and the reply is
 * posted to the main-thread handler, where it is parsed into stored credentials. onResume skips
 * this screen whenever an email is already stored. Package-level static accessors expose the
 * buttons, handler and progress dialog to the listener classes.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.ViewFactory;

import java.io.IOException;
import java.util.Map;

public class RootMenuActivity extends Activity
{
	// Constants
	private static final String logTag 					= "RootMenuActivity";
	/**
	 * Must match the request code that GuestDialogListener passes to requestPermissions.
	 */
	private static final int LOCATION_PERMISSION_REQUEST = 100;
	private Button createAccountButton;
	private Button loginButton;
	private Button guestButton;
	private ImageView logoView;
	/**
	 * Bound to the main looper in onCreate. Server callbacks post through it so that dialogs and
	 * views are touched on the UI thread.
	 */
	private Handler mainHandler;
	/**
	 * Created anew for each registration attempt, and nulled after a handled reply and in
	 * onDestroy.
	 */
	private ProgressDialog progressDialog;
	
    private void buildViews()
    {
		 setContentView(R.layout.rootmenu);

		 // Extra-large is tested before large, so it gets 1.3. For example, at density 2.0 on an
		 // extra-large screen the logo is 480*2*1.3 = 1248 by 225*2*1.3 = 585 pixels.
		 float scaleFactor=1.0f;

		 if (AppUtils.isExtraLargeScreen(getApplicationContext()))
		 	scaleFactor=1.3f;
		 else if (AppUtils.isLargeScreen(getApplicationContext()))
			 scaleFactor=1.2f;

		 DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
		 
		 // Logo ImageView
		 logoView = findViewById(R.id.logo);
		 logoView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "logo480x225"));
		 ViewFactory.setRelativeImageSize(logoView,(int) (480.0f*metrics.density*scaleFactor),(int)((225.0f*metrics.density)*scaleFactor));
		 
		 // Create account Button
		 createAccountButton = findViewById(R.id.create_account);
		 // Each button takes 91% of the screen width: on a 1080 px wide display, 1080*0.91 =
		 // 982.8, which is truncated to 982.
		 ViewFactory.setButtonWidth(createAccountButton,(int)(metrics.widthPixels*0.91));
		 createAccountButton.setOnClickListener(this::onCreateAccountClick);
		 createAccountButton.setOnTouchListener(RootMenuActivity::onCreateAccountTouch);
		 
		 // Login button
		 loginButton = findViewById(R.id.login);
		 ViewFactory.setButtonWidth(loginButton,(int)(metrics.widthPixels*0.91));
		 loginButton.setOnClickListener(this::onLoginClick);
		 loginButton.setOnTouchListener(RootMenuActivity::onLoginTouch);
		 
		 // Guest button
		 guestButton = findViewById(R.id.guest);
		 ViewFactory.setButtonWidth(guestButton,(int)(metrics.widthPixels*0.91));
		 guestButton.setOnClickListener(this::onGuestClick);
		 guestButton.setOnTouchListener(RootMenuActivity::onGuestTouch);
		 
		 // Amend layout
		 TextView tv = findViewById(R.id.create_account_tv);
		 // The caption gets 90% of the width, slightly narrower than the buttons (972 px on a 1080
		 // px display).
		 ViewFactory.setLinearTextWidth(tv,(int)(metrics.widthPixels*0.90));
    }

	// Create Account Button on Click
	private void onCreateAccountClick(View v)
	{
		 // Disabled so that repeated taps do not launch several account screens. It is re-enabled
		 // after 3 seconds instead of when the user returns.
		 createAccountButton.setEnabled(false);
		 
		 Intent createAccountIntent = new Intent("com.dradebex.activity.CREATE_ACCOUNT");
		 startActivity(createAccountIntent);
		  
		 // A no-argument Handler uses the current thread's looper, which is the UI thread here
		 // because click callbacks run on it.
		 Handler handler=new Handler();
		 handler.postDelayed(() -> reenableCreateAccountButton(), 3000);
	}

	// Create Account Button on Touch
	private static boolean onCreateAccountTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			view.setAlpha(0.65f);
		if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			view.setAlpha(1);
		
		// Returning false leaves the event unconsumed, so the click listener still fires. The
		// alpha change is only press feedback.
		return false;
	}

	/**
	 * The delayed task can run after the activity has started finishing or has been destroyed. The
	 * isFinishing and null checks keep it from touching released views.
	 */
	private void reenableCreateAccountButton()
	{
		// If finishing ignore response & return
		if(isFinishing())
			return;

		if(createAccountButton != null)
			createAccountButton.setEnabled(true);
	}

	
	// Login Button on Click
	private void onLoginClick(View v) {
		loginButton.setEnabled(false);
		Handler handler=new Handler();
		handler.postDelayed(this::reenableLoginButton, 3000);
		
		Intent loginIntent = new Intent("com.dradebex.activity.LOGIN");
		startActivity(loginIntent);
	}

	// Login Button on Touch
	private static boolean onLoginTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			view.setAlpha(0.65f);
		if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			view.setAlpha(1);

		return false;
	}

	private void reenableLoginButton()
	{
		// If finishing ignore response & return
		if(isFinishing())
			return;
			
		if(loginButton != null)
			loginButton.setEnabled(true);
	}

	 
	// Guest Button on Click
	private void onGuestClick(View v) {
		// All three buttons stay disabled while the dialog is open. GuestDialogListener re-enables
		// them on cancel, and handleRegistrationResult does so on reply "4" or an unrecognised
		// reply.
		loginButton.setEnabled(false);
		createAccountButton.setEnabled(false);
		guestButton.setEnabled(false);

		String alertMessage="Playing as a guest means that you will not be able to use all features of the game, for example a personal profile picture " +
				"or chat with other players. A guest account can however be converted into a registered account at any time.";
		String leftButtonText="Play as Guest";
		String rightButtonText = "Cancel";
		AppUtils.ConfirmCallback dialogListener=new GuestDialogListener(this);
		AppUtils.showConfirmDialog(this,alertMessage,leftButtonText,rightButtonText,dialogListener);
	}

	// Guest Button on Touch
	private static boolean onGuestTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			view.setAlpha(0.65f);
		if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			view.setAlpha(1);
		return false;
	}

	/**
	 * Collects the app version, the OS and device strings, a country code and a random
	 * 10-character password, then registers a guest user. It is reached after the guest dialog is
	 * confirmed, either directly or once the location permission has been answered.
	 */
	private void registerDevice()
	{
		// Show progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();

		String version = "N/A";
		try
		{
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			version = info.versionName;
		}
		// Keep "N/A" if the package info is unavailable
		catch(PackageManager.NameNotFoundException ex)
		{
		}

		// Formats as release plus API level, e.g. "14 (API 34)".
		String osVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
		String deviceName = Build.BRAND + " " + Build.MODEL;
		String country;

		// Get country code
		try{
			// Location updates are started before the country code is read. If the lookup throws
			// IOException, the default code from AppUtils is used instead.
			LocationHelper.getInstance().startUpdates(this, 0);
			country = LocationHelper.getInstance().getCountryCode2();
		}
		catch (IOException ex)
		{
			country = AppUtils.getDefaultCountryCode();
		}
		// Copied into a final local so the anonymous callback can capture it, because country is
		// assigned in two branches.
		final String countryCode = country;

		// Generate password
		final String password = AppUtils.generateRandomString(10);

		// Sends the stored registration_id, or "0" when none exists. Both callback paths post to
		// mainHandler so the UI work runs on the main looper.
		ServerRequests.registerGuestUser(this, password, country, PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("registration_id", "0"), version, osVersion, deviceName, new ResponseCallback() {
			@Override
			public void onFailure(ServerError serverError)
			{
				mainHandler.post(this::dismissProgressDialog);
			}

			// The registration reply, including a successful one, is handled here as a raw string;
			// onFailure only dismisses the progress dialog.
			@Override
			public void onReply(String response) {
				// Post on main thread
				final String r = response;
				final String p = password;
				final String locale = countryCode;

				mainHandler.post(() -> handleRegistrationResult(r, p, osVersion, deviceName, locale));
			}

			private void dismissProgressDialog()
			{
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}

			// Reply "3" means the device is blocked and "4" means no new guest account is allowed
			// now. Any other reply must split on '|' into exactly two fields, email then nickname.
			// "A|B" is stored; "a|b|c" gives three elements and counts as unknown. "abc|" gives
			// one element, because split drops trailing empty strings.
			private void handleRegistrationResult(final String response, String password, String osVersion, String deviceName, String country){
				// If finishing ignore response
				if(isFinishing())
					return;

				if(AppConstants.DEBUG_LOGGING)
					Log.d(logTag, response);

				// Dismiss progress
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
					progressDialog = null;
				}

				if(response.equals("3"))
					AppUtils.showMessageDialog(RootMenuActivity.this, "Device Blocked", "This device has been misusing Tabletop Arena and may no longer connect.");
				else if(response.equals("4"))
				{
					AppUtils.showMessageDialog(RootMenuActivity.this, "Guest Account", "This device may not register another guest account right now. Please try again later.");

					// Enabled buttons
					if(loginButton != null)
						loginButton.setEnabled(true);

					if(createAccountButton != null)
						createAccountButton.setEnabled(true);

					if(guestButton != null)
						guestButton.setEnabled(true);
				}
				else{
					// Split response
					String[] elems = response.split("\\|");

					// Unexpected response
					if(elems.length != 2)
					{
						AppUtils.showMessageDialog(RootMenuActivity.this, "Unknown Response", "An unknown response was received from Tabletop Arena servers. Please try again later.");

						// Enabled buttons
						if(loginButton != null)
							loginButton.setEnabled(true);

						if(createAccountButton != null)
							createAccountButton.setEnabled(true);

						if(guestButton != null)
							guestButton.setEnabled(true);
					}
					else{
						// Registration succeeded
						// Get preferences
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RootMenuActivity.this);

						// Update preferences
						SharedPreferences.Editor editor = prefs.edit();
						// The email is stored lowercased. A non-empty email is what onResume here
						// and SettingsActivity's validation check for.
						editor.putString("email", elems[0].toLowerCase()); // E-mail
						editor.putString("nickname", elems[1]); // Nickname
						// The password saved is the same generated one sent in the request.
						editor.putString("password", password); // Password
						editor.putBoolean("chat", false);
						editor.putBoolean("chat_check", false);
						editor.putBoolean("sound", true); // Sounds
						editor.putBoolean("push_sound", true); // Push sounds
						editor.putBoolean("selectSafeMode", true);
						editor.putBoolean("push_notification", true); // Push notifications
						editor.putBoolean("push_notification_check", true);
						editor.putLong("latestConfigurationDownload", 0);

						editor.putString("osVersion", osVersion); // Android version
						editor.putString("deviceName", deviceName); // Device name
						editor.putString("locale", country); // Locale
						editor.putBoolean("set_auto_transition_on_startup", false); // Automatically transition after startup
						editor.putBoolean("guest_account_created", true); // Flag whether guest account was created
						// commit() writes synchronously, so the values are in place before
						// MainMenuActivity starts.
						editor.commit();

						// With use_google_ump set, consent goes through the consent manager.
						// Otherwise the ads SDK is initialized directly and muted when sound is
						// off; sound was just stored as true, so setAppMuted receives false.
						if (prefs.getBoolean("use_google_ump", false))
							GoogleConsentManager.getInstance().requestConsentInfoUpdate(RootMenuActivity.this);
						else
						{
							// Initialize the Google Mobile Ads SDK
							MobileAds.initialize(RootMenuActivity.this.getApplicationContext(), initializationStatus -> logAdapterStatuses(initializationStatus));

							MobileAds.setAppMuted(!PreferenceManager.getDefaultSharedPreferences(RootMenuActivity.this.getApplicationContext()).getBoolean("sound", false));
						}

						// Launch Main Menu Activity
						Intent i = new Intent("com.dradebex.activity.MainMenuActivity");
						startActivity(i);

						// Finish activity
						finish();
					}
				}
			}

			// Logs each adapter's name, description and latency, and only when debug logging is
			// on.
			private static void logAdapterStatuses(InitializationStatus initializationStatus)
			{

				if(AppConstants.DEBUG_LOGGING)
				{
					Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
					for (String adapterClass : statusMap.keySet())
					{
						AdapterStatus status = statusMap.get(adapterClass);
						Log.d("RootMenuActivity", String.format("Adapter name: %s, Description: %s, Latency: %d",adapterClass, status.getDescription(), status.getLatency()));
					}
				}
			}
		});
	}

	// Activity creation
    public void onCreate(Bundle savestate)
    {
    	super.onCreate(savestate);
		// Must be set before any registration callback posts to it.
		mainHandler=new Handler(Looper.getMainLooper());
    	buildViews();
    }
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Destroy resources
		createAccountButton = null;
		loginButton = null;
		guestButton = null;
		logoView = null;
		progressDialog = null;
	}
	  
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Registration runs whether or not the permission was granted, including when grantResults
		// is empty.
		switch(requestCode)
		{
			// Location permission
			case LOCATION_PERMISSION_REQUEST:
			{
				// Permission was granted
				if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					registerDevice();
					// Permission was denied
				else
					registerDevice();
			}
			break;
		}
	}
		
	@Override
    public void onResume()
    {
		super.onResume();  
		// Any stored non-empty email sends the user straight to the main menu and closes this
		// screen. This check runs on every resume.
		if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", "").equals("")){
			Intent i = new Intent("com.dradebex.activity.MainMenuActivity");
			startActivity(i);
			finish();
		}
	}

	/**
	 * Package-level accessors let the listener classes reach private fields. They return null
	 * after onDestroy.
	 */
	static Button getCreateAccountButton(RootMenuActivity rootMenuActivity)
	{
		return rootMenuActivity.createAccountButton;
	}

	static Button getGuestButton(RootMenuActivity rootMenuActivity)
	{
		return rootMenuActivity.guestButton;
	}

	static Handler getMainHandler(RootMenuActivity rootMenuActivity)
	{
		return rootMenuActivity.mainHandler;
	}

	static Button getLoginButton(RootMenuActivity rootMenuActivity)
	{
		return rootMenuActivity.loginButton;
	}

	static ProgressDialog getProgressDialog(RootMenuActivity rootMenuActivity)
	{
		return rootMenuActivity.progressDialog;
	}

	static void setProgressDialog(RootMenuActivity rootMenuActivity, ProgressDialog progressDialog)
	{
		rootMenuActivity.progressDialog=progressDialog;
	}

	/**
	 * Called by GuestDialogListener when location permission is already granted. Otherwise
	 * registration starts from onRequestPermissionsResult.
	 */
	static void triggerRegistration(RootMenuActivity mainActivity)
	{
		mainActivity.registerDevice();
	}
}

/*
 * Collects an email, nickname and password on a sign-up screen, checks them locally, and sends
 * them to the server through ServerRequests.registerUser once the user accepts a notice.
 * SignUpClickListener runs the checks in order and stops at the first one that fails, showing a
 * dialog. The notice's OK button either requests ACCESS_FINE_LOCATION or calls registerAccount
 * directly, and onRequestPermissionsResult calls registerAccount once that request returns.
 * registerAccount writes default preferences and device details, then the server reply is posted
 * to the main-thread handler created in onCreate. That code saves the credentials and shows a
 * dialog whose OK sets up ads and finishes the activity.
 */
package com.dradebex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.dradebex.R;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.achievement.AchievementHandler;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.io.IOException;

public class CreateAccountActivity extends Activity {
	private BackButton backButton;
    private EditText emailField;
    private EditText nicknameField;
	private EditText passwordField;
	private EditText passwordAgainField;
	private Button signUpButton;
	private RelativeLayout rootLayout;
	private TextView infoTextView;
	/**
	 * Bound to the main looper in onCreate; the server reply callback posts through it so the UI
	 * work in its Runnable runs on the main thread.
	 */
	private Handler handler;
	/**
	 * Tags the location permission request so onRequestPermissionsResult can match the result to
	 * it.
	 */
	private int requestCode = 100;

	/**
	 * Checks the form from top to bottom and returns at the first failure, so the user only ever
	 * sees the earliest problem, one dialog at a time.
	 */
	private class SignUpClickListener implements OnClickListener {		
		@Override
		public void onClick(View arg0) {
			if(!AppUtils.isValidEmail(getEmailField(CreateAccountActivity.this).getText().toString())) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_email), getString(R.string.please_enter_a_valid_email_address));
				return;
			}
			
			String nickname = getNicknameField(CreateAccountActivity.this).getText().toString();
			// An empty nickname gets its own message here, before the length check below, which
			// would also reject it.
			if(nickname.equals("")) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_nickname), getString(R.string.you_must_enter_a_nickname));
				return;					
			}
			
			// Accepts 1 to 16 characters that pass AppUtils.hasValidCharacters; a 17-character
			// nickname fails here. The lower bound never triggers, because the empty case has
			// already returned.
			if(nickname.length() < 1 || nickname.length() > 16 || !AppUtils.hasValidCharacters(nickname)) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_nickname), getString(R.string.your_nickname_must_be_between));
				return;					
			}
			
			String password = getPasswordField(CreateAccountActivity.this).getText().toString();
			if(password.equals("")) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_password), getString(R.string.you_must_enter_a_password_for_your_account));
				return;					
			}
			
			// Passwords need 5 to 32 characters; "abcd" (4 characters) is rejected here even
			// though it is not empty.
			if(password.length() < 5 || password.length() > 32 || !AppUtils.hasValidCharacters(password)) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_password), getString(R.string.your_password_must_be_between_));
				return;					
			}
			
			// The comparison is an exact string match, so case and trailing spaces must be the
			// same in both fields.
			if(!getPasswordField(CreateAccountActivity.this).getText().toString().equals(getPasswordAgainField(CreateAccountActivity.this).getText().toString())) {
				AppUtils.showMessageDialog(CreateAccountActivity.this, 
						getString(R.string.illegal_password), getString(R.string.entered_passward_no_match));
				return;				
			}
			
			// Day count inserted into the notice text; it falls back to 1 when the preference has
			// never been stored.
			int numberOfDaysToChangeNick = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("nick_change_days",1);
				
			new AlertDialog.Builder(CreateAccountActivity.this)
				.setTitle(getString(R.string.important_information))
				.setIcon(R.mipmap.ic_launcher)
				.setMessage(getString(R.string.nickname_eula_information, numberOfDaysToChangeNick))
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton){	
						// If location access is already granted, registration starts at once;
						// otherwise it starts from onRequestPermissionsResult after the user
						// answers.
						if(ContextCompat.checkSelfPermission(CreateAccountActivity.this,
		                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		                	ActivityCompat.requestPermissions(CreateAccountActivity.this,
		                			new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
		                			requestCode);
		                } else {
				    		registerAccount();
		                }
					}
				})
				.setNegativeButton(R.string.cancel,null)
				.show();
		}
	}
	
	private class LoginClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Opens the login screen through its intent action string and finishes this activity,
			// so Back does not return to sign-up.
			startActivity(new Intent("com.dradebex.activity.LOGIN" ));	
			finish();				
		}
	}
	
	/**
	 * Inflates the layout and sizes the inputs relative to the screen width; onCreate calls it
	 * once, and the click listener and registerAccount read the fields it assigns.
	 */
	private void initViews() {
		setContentView(R.layout.createaccount);

		DisplayMetrics display = ViewFactory.getDisplayMetrics(this);
		
		rootLayout = findViewById(R.id.relativeLayout);
		
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);	

	    emailField = findViewById(R.id.email_address);
	    nicknameField = findViewById(R.id.nickname);
	    passwordField = findViewById(R.id.password);
	    // Both password fields get the default typeface and a password mask, so typed characters
	    // are hidden.
	    passwordField.setTypeface(Typeface.DEFAULT);
	    passwordField.setTransformationMethod(new PasswordTransformationMethod());
	    passwordAgainField = findViewById(R.id.password_again);
	    passwordAgainField.setTypeface(Typeface.DEFAULT);
	    passwordAgainField.setTransformationMethod(new PasswordTransformationMethod());    
	    signUpButton = findViewById(R.id.sign_up);
	    
	    signUpButton.setOnClickListener(new SignUpClickListener());
	    
	    infoTextView = findViewById(R.id.signup_info_tv);
	    
	    /* Widths */
	    int emailWidth		= (int) (display.widthPixels * 0.9); /* 90% */
	    // Each input takes 90% of the screen width; on a 1080-pixel-wide display that is 972
	    // pixels, with the int cast truncating any fraction.
	    int nicknameWidth 	= (int) (display.widthPixels * 0.9); /* 90% */
	    int passwordWidth 	= (int) (display.widthPixels * 0.9); /* 90% */
	    int password2Width  = (int) (display.widthPixels * 0.9); /* 90% */
	    // The button is one percent wider than the inputs; at 1080 pixels this gives 982, from
	    // 982.8.
	    int buttonWidth     = (int) (display.widthPixels * 0.91); /* 91% */
	    int textWidth       = (int) (display.widthPixels * 0.9);
	    	    	   	    
	    ViewFactory.setEditTextWidth(emailField, emailWidth);
	    ViewFactory.setEditTextWidth(nicknameField, nicknameWidth);
	    ViewFactory.setEditTextWidth(passwordField, passwordWidth);
	    ViewFactory.setEditTextWidth(passwordAgainField, password2Width);
	    ViewFactory.setRelativeButtonWidth(signUpButton, buttonWidth);
	    ViewFactory.setRelativeTextWidth(infoTextView, textWidth);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Created before initViews so the handler exists before any server reply can be posted to
		// it.
		handler = new Handler(Looper.getMainLooper());
		
		initViews();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawables under the root layout, then drops the view references; after this the
		// listeners and registerAccount can no longer use the fields.
		AppUtils.unbindDrawables(rootLayout);
		emailField = null;
		nicknameField = null;
		passwordField = null;
		passwordAgainField = null;
		signUpButton = null;
		rootLayout = null;
		infoTextView = null;
	}
	
	/**
	 * Static accessors that take the activity instance; the inner classes use them to reach its
	 * private state.
	 */
	static int getRequestCode(CreateAccountActivity org) {
		return org.requestCode;
	}
	
	static EditText getEmailField(CreateAccountActivity org) {
		return org.emailField;
	}
	
	static Handler getHandler(CreateAccountActivity org) {
		return org.handler;
	}
	
	static EditText getNicknameField(CreateAccountActivity org) {
		return org.nicknameField;
	}
	
	static EditText getPasswordField(CreateAccountActivity org) {
		return org.passwordField;
	}
	
	static EditText getPasswordAgainField(CreateAccountActivity org) {
		return org.passwordAgainField;
	}
	
	/**
	 * Starts registration for the given instance; it does no permission check of its own.
	 */
	static void registerWithPermission(CreateAccountActivity org) {
		org.registerAccount();
	}
	
	@Override	
	public void onRequestPermissionsResult(int requestCode, String permissions[], int [] grantResults) {
		// Only this activity's own request code is handled, and registration proceeds whether the
		// permission was granted or not.
		if(requestCode == this.requestCode) {
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registerAccount();
			} else {
				registerAccount();
			}
		}
	}
	
	/**
	 * Hides the keyboard, stores defaults for a new account, and sends the form values to the
	 * server; the reply arrives through the callback below.
	 */
	private void registerAccount() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
		
		// Sets default values for a new account
		Context context = (Context)CreateAccountActivity.this; 
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// These defaults are written before the request is sent.
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("chat", false);
	    editor.putBoolean("chat_check",false);
	    editor.putBoolean("sound", true);
	    editor.putBoolean("push_sound", true);
	    editor.putBoolean("selectSafeMode", true);
	    editor.putBoolean("push_notification", true);
	    editor.putBoolean("push_notification_check", true);
	    		    
	    // Stays "N/A" if the package lookup throws NameNotFoundException.
	    String appVersion = "N/A";
	    try{
	    	appVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
	    } catch(PackageManager.NameNotFoundException e){}
	    // Release 13 with SDK 33 produces "13 (API 33)".
	    String osVersion = android.os.Build.VERSION.RELEASE+" (API " + Build.VERSION.SDK_INT + ")";
	    String deviceName = Build.BRAND + " " + Build.MODEL;
	    editor.putString("appVersion",appVersion);
	    editor.putString("osVersion",osVersion);
	    editor.putString("deviceName", deviceName);
	    
	    String countryCode 	= null;
	    try {
		    // Location updates are started and the country code is read right after. If that code
		    // is null or "XX", or the lookup throws IOException, the default country code is
		    // stored instead.
		    LocationHelper.getInstance().startUpdates(this, 0);
		    countryCode = LocationHelper.getInstance().getCountryCode2();
		    if(countryCode != null && !countryCode.equals("XX")) {
		    	editor.putString("locale",countryCode);
		    } else {
			    editor.putString("locale", AppUtils.getDefaultCountryCode());
		    }
	    } catch(IOException ex) {
		    editor.putString("locale", AppUtils.getDefaultCountryCode());
	    }
	    
	    // commit writes synchronously, so the appVersion, osVersion and deviceName values read
	    // back in the request below are already stored.
	    editor.commit();
	    
	    // The email is lowercased before it is sent and stored; the password and nickname are kept
	    // exactly as typed.
	    final String email = emailField.getText().toString().toLowerCase();
	    final String password = passwordField.getText().toString();
	    final String nickname = nicknameField.getText().toString();
	    ServerRequests.registerUser(this, 
	    		email,
	    		password,
				nickname,
				PreferenceManager.getDefaultSharedPreferences(this).getString("registration_id","0"),
				PreferenceManager.getDefaultSharedPreferences(this).getString("appVersion",""),
	    		PreferenceManager.getDefaultSharedPreferences(this).getString("osVersion",""),
	    		PreferenceManager.getDefaultSharedPreferences(this).getString("deviceName",""),
	    		AppUtils.getDefaultCountryCode().toUpperCase(),
				new ResponseCallback() {
					@Override
					public void onReply(final String message) {
						/* This must be running on main thread */
						getHandler(CreateAccountActivity.this).post(new Runnable() {
							private static void onAdsInitialized(InitializationStatus status) {
							}
							// Runs when the success dialog's OK is pressed. With use_google_ump
							// set, it asks GoogleConsentManager for a consent update; otherwise it
							// initialises Mobile Ads directly. The activity finishes in both
							// cases.
							private void initAdsAndFinish(SharedPreferences defaultSharedPreferences, DialogInterface dialog, int whichButton) {
								if(defaultSharedPreferences.getBoolean("use_google_ump", false)) {
									GoogleConsentManager.getInstance().requestConsentInfoUpdate(CreateAccountActivity.this);
								} else {
									MobileAds.initialize(getApplicationContext(), status -> onAdsInitialized(status));
									// Muting is the inverse of the sound preference, so sound=true
									// leaves ads unmuted, and a missing preference mutes them.
									MobileAds.setAppMuted(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
											.getBoolean("sound", false));
								}
								
								finish();
							}
							@Override
							public void run () {
								// Runs on the main thread because it was posted through the
								// handler.
								SharedPreferences defaultSharedPreferences = 
										PreferenceManager.getDefaultSharedPreferences(CreateAccountActivity.this);
						    	SharedPreferences.Editor editor = defaultSharedPreferences.edit();
						    	// Stores the submitted credentials and turns off
						    	// set_auto_transition_on_startup.
						    	editor.putString("nickname", nickname);
						    	editor.putString("email", email);
						    	editor.putString("password", password);
						    	editor.putBoolean("set_auto_transition_on_startup", false);
						    	editor.commit();
						    	// Clears local achievement data for the new account.
						    	new AchievementHandler().clearLocal(getApplicationContext());
						    	// When the activity is already finishing, no dialog is shown; the
						    	// preferences and achievement reset above have been applied either
						    	// way.
						    	if (isFinishing()) {
						    		return;
						    	}
						    	
						    	// Not cancelable, so the only way to dismiss it is OK, which runs
						    	// initAdsAndFinish.
						    	new AlertDialog.Builder(CreateAccountActivity.this)
						    	.setTitle(R.string.registration_succeeded)
						    	.setIcon(R.mipmap.ic_launcher)
						    	.setCancelable(false)
								.setMessage(R.string.your_account_was_created_succesfully)
								.setPositiveButton(R.string.ok, (dialog, whichButton) -> initAdsAndFinish(defaultSharedPreferences, dialog, whichButton))
								.show();												
							}
						});
					}

					@Override
					public void onFailure(ServerError successAck) {
						
					}
				});
	}
}

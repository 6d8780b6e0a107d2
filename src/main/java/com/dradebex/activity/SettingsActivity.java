/*
 * Settings screen listing rows for account, friends, block list and other settings, plus ad-report
 * and consent rows for non-premium users. Each row opens another screen or a dialog. The list is
 * rebuilt on every onResume after checking that an email and password are stored; without them the
 * activity finishes and hides itself. The consent row runs a guarded flow: a flag and a shared
 * progress dialog are set here, the consent manager is called through the main handler, and
 * ConsentResultListener clears both when it answers.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.Preferences;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class SettingsActivity extends Activity 
{
	// Constants
	private static final String logTag = "SettingsActivity";
	/**
	 * Container for the rows. It is emptied before each rebuild so rows are not duplicated across
	 * resumes.
	 */
	private LinearLayout settingsList;
	private RelativeLayout rootLayout;
	private BackButton backButton;
	/**
	 * Read once in onCreate from premiumApp. It decides whether the ad and consent rows appear and
	 * whether the Other row is styled as the bottom one.
	 */
	private boolean isPremium;
	private Handler mainHandler;
	/**
	 * Created once in onCreate and reused for every consent attempt. ConsentClickListener shows it
	 * and ConsentResultListener dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * While true, further taps on the consent row are ignored.
	 */
	private boolean consentInProgress =false;
	
	// Build menu
	private void buildMenu()
	{
		Log.d(logTag,"buildMenu");
		// Rows appear in call order: account, friends, block list, other, then the non-premium
		// rows.
		addAccountItem();
		addFriendsItem();
		addBlockListItem();
		addOtherItem();

		Log.d(logTag,"isPremium "+isPremium);
		if(!isPremium)
		{
			addReportAdItem();
			// The consent row is added only when UMP is in use and privacy options are also
			// required.
			if(GoogleConsentManager.getInstance().usesUmp(getBaseContext()) && GoogleConsentManager.getInstance().isPrivacyOptionsRequired(getApplicationContext()))
			{
				addConsentItem();
			}
		}// Not premium
	}

	private boolean checkAppValidation() 
	{  
		// If either the email or the password is empty, the activity finishes and false is
		// returned; onResume then hides the window instead of building rows.
		if( PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "").equals(""))
		{
			finish();
			return false;
		}else{
			return true;
		}
	}
	
	// On create
	private void initViews()
	{
		// Attach layout
		setContentView(R.layout.settings);
		
		// Locate GUI elements
		rootLayout = findViewById(R.id.relativeLayout);
		settingsList = findViewById(R.id.settingsList);
		
		// Locate back button
		backButton = findViewById(R.id.backButton);

		// Bind activity
		backButton.bindActivity(this);
	}
	
	// Add Account item
	private void addAccountItem() {
		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Converts 45 dp to pixels. At density 2.75, 45*2.75 = 123.75, which is truncated to 123.
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);

		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
													ViewFactory.RowPosition.MIDDLE, 
													inflater,
													"settings_account",
													height,	
													getString(R.string.account),
													getString(R.string.manage_your_yw_account),
													new AccountClickListener());

		settingsList.addView(view);
	}

	// Add block list item
	private void addBlockListItem() {
		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);
		
		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
													ViewFactory.RowPosition.MIDDLE, 
													inflater,
													"blocked_user",
													height,	
													getString(R.string.block_list),
													getString(R.string.manage_blocklist),
													new BlockListClickListener());

		settingsList.addView(view);
	}
	
	// Add consent form item (for Google's UMP only)
	private void addConsentItem() {
		// Reset each time the row is built, i.e. on each resume that shows the consent row.
		consentInProgress =false;
		
		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);
		
		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
													ViewFactory.RowPosition.BOTTOM,
													inflater,
													"check",
													height,	
													getString(R.string.consent_form),
													getString(R.string.consent_form_desc),
													new ConsentClickListener());

		settingsList.addView(view);
	}

	// Add friends item
	private void addFriendsItem() {
		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);
		
		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
													ViewFactory.RowPosition.MIDDLE, 
													inflater,
													"settings_friends",
													height,	
													getString(R.string.friends),
													getString(R.string.manage_your_friends),
													new FriendsClickListener());

		settingsList.addView(view);
	}
	
	// Create other item
	private void addOtherItem() {
		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);
		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
													this.isPremium ? ViewFactory.RowPosition.BOTTOM : ViewFactory.RowPosition.MIDDLE, 
													inflater,
													"settings_other",
													height,	
													getString(R.string.other),
													getString(R.string.manage_miscellaneous_settings),
													new OtherSettingsClickListener());
		
		settingsList.addView(view);
	}
	
	private void addReportAdItem() {

		// Inflater
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int height = (int)(45*ViewFactory.getDisplayMetrics(this).density);
		View view = ViewFactory.createRankingMenuView(	getApplicationContext(),
				ViewFactory.RowPosition.MIDDLE,
				inflater,
				"report_ad",
				height,
				getString(R.string.report_ad),
				getString(R.string.report_ad_desc),
				new ReportAdClickListener());

		settingsList.addView(view);
	}
	
	// Create menu
    @Override
	public void onCreate(Bundle savestate)
	{
		super.onCreate(savestate);

		// Check whether app was purchased
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		isPremium = prefs.getBoolean("premiumApp", false);
		
		// Create handler
		mainHandler = new Handler(Looper.getMainLooper());

		// Created up front but not shown; the consent click shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));

		// initViews must run here, because onResume uses settingsList.
		initViews();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Reset back button
		if(backButton != null) {
			backButton.reset();
		}
		
		// Destroy background
		AppUtils.unbindDrawables(rootLayout);
		
		// Destroy views
		if(settingsList != null)
			settingsList.removeAllViews();

		// Destroy references 
		backButton = null;
		settingsList = null;
		rootLayout = null;
	}
	
	// On resume
	@Override
	public void onResume() {

		if(AppConstants.DEBUG_LOGGING)
			Log.d(logTag, "onResume");
		
		// If finishing return
		if(isFinishing()) {
			super.onResume();
			return;
		}
		 
		if(checkAppValidation()) {
			// Cleared first so each resume rebuilds the rows from scratch with current
			// preferences.
			settingsList.removeAllViews();
			buildMenu();

		} else {
			
			if(AppConstants.DEBUG_LOGGING)
				Log.d(logTag, "checkAppValidation false");
			
			// Hides the window while the activity, already finishing from the validation check,
			// closes.
			setVisible(false);
			
		}

		super.onResume();
	}
	
	// Start account settings activity
	private class AccountClickListener implements View.OnClickListener{
		public void onClick(View view){
			String email = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", "");
			// Guest emails open the guest account settings; any other email opens the regular
			// account settings.
			if(AppUtils.isGuestEmail(email))
				startActivity(new Intent("com.dradebex.activity.GUESTACCOUNTSETTINGS"));
			else
				startActivity(new Intent("com.dradebex.activity.ACCOUNTSETTINGS"));
		}
	}
	
	// Start block list activity
	private class BlockListClickListener implements View.OnClickListener{
		public void onClick(View view){
			startActivity(new Intent("com.dradebex.activity.BLOCKED_USERS"));
		}
	}
	
	// Start friends activity
	private class FriendsClickListener implements View.OnClickListener{
		public void onClick(View view){
			Intent friendsIntent = new Intent("com.dradebex.activity.FRIENDS");
			// The extra tells the friends screen that it was opened from settings.
			friendsIntent.putExtra("FROM_ACTIVITY", "settings");
			startActivity(friendsIntent);
		}
	}
	
	// Start other settings activity
	private class OtherSettingsClickListener implements View.OnClickListener{
		public void onClick(View view){
			startActivity(new Intent(SettingsActivity.this, Preferences.class));
		}
	}
	private class ReportAdClickListener implements View.OnClickListener{
		public void onClick(View view){

			String message="Click the open browser button to launch a browser where you will be able to report an ad that you think is inappropiate.";
			String leftButtonText="Open browser";
			String rightButtonText="Cancel";
			AppUtils.ConfirmCallback callback=new AppUtils.ConfirmCallback(){
				// Confirming opens the report page in a browser; cancelling does nothing.
				public void onComplete(){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tabletoparena.example/report_ad.php"));
					startActivity(browserIntent);
				}
				public void onCancel(){

				}
			};
			AppUtils.showConfirmDialog(SettingsActivity.this,message,leftButtonText,rightButtonText,callback);
		}
	}
	class ConsentClickListener implements View.OnClickListener {

		// Show consent form
		private void showConsentForm() {

			// If finishing return
			if(isFinishing())
				return;

			Log.d(logTag,"hasConsentFormAvailable "+GoogleConsentManager.getInstance().isFormAvailable());
			// ConsentResultListener clears the flag and dismisses the dialog on either outcome.
			GoogleConsentManager.getInstance().requestConsent(SettingsActivity.this,new ConsentResultListener(SettingsActivity.this));
		}

		public void onClick(View view) {

			// Check if consent in progress
			if(SettingsActivity.getConsentInProgress(SettingsActivity.this))
				return;

			// Set as in progress
			SettingsActivity.setConsentInProgress(SettingsActivity.this,true);

			// Show progress dialog
			SettingsActivity.getProgressDialog(SettingsActivity.this).show();
			// Posting defers the request to a later pass of the main loop, which is why
			// showConsentForm checks isFinishing again.
			SettingsActivity.getMainHandler(SettingsActivity.this).post(() -> showConsentForm());
		}
	}

	/**
	 * Package-level accessors let ConsentResultListener and the inner listeners read and reset the
	 * consent state.
	 */
	static boolean getConsentInProgress(SettingsActivity settingsActivity)
	{
		return settingsActivity.consentInProgress;
	}

	static Handler getMainHandler(SettingsActivity settingsActivity)
	{
		return settingsActivity.mainHandler;
	}

	static ProgressDialog getProgressDialog(SettingsActivity settingsActivity)
	{
		return settingsActivity.progressDialog;
	}

	static void setConsentInProgress(SettingsActivity settingsActivity,boolean consentInProgress)
	{
		settingsActivity.consentInProgress =consentInProgress;
	}
}

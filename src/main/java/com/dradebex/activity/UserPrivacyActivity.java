/*
 * Shows a privacy notice whose continue button starts the consent flow of GoogleConsentManager.
 * The click disables the button, shows a loading dialog and posts requestConsent to the
 * main-thread handler. When a form is available, the result listener finishes the activity;
 * otherwise the activity finishes at once. Back is ignored until consentDone is set.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;

/**
 * new consent form :(
 * 
 * 
 *
 */

public class UserPrivacyActivity extends Activity {

	private static final String TAG = "UserPrivacyActivity";

	private Button continueButton;
	private TextView userPrivacyInfo;
	private RelativeLayout relativeLayout;

	private ProgressDialog progressDialog;
	private LayoutInflater layoutInflater;
	private Handler handler;

	/**
	 * Set on every exit path (no form, success, error) just before finish, which lets the back key
	 * through.
	 */
	private boolean consentDone = false;

	private void initViews() {

		setContentView(R.layout.user_privacy); 

		relativeLayout = findViewById(R.id.relativeLayout);

		userPrivacyInfo = findViewById(R.id.user_privacy_info);

		continueButton = findViewById(R.id.continue_consent);

		continueButton.setOnClickListener(new ContinueClickListener());
		
		continueButton.setEnabled(true);

		DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);

		ViewFactory.setRelativeTextWidth(userPrivacyInfo,
				(int) (dm.widthPixels * 0.9));
		ViewFactory.setRelativeButtonWidth(continueButton,
				(int) (dm.widthPixels * 0.9));

	}

	@Override
	public void onBackPressed() {

		if (consentDone)
			super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		handler = new Handler(Looper.getMainLooper());

		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(this.getString(R.string.loading));

		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.unbindDrawables(relativeLayout);

		userPrivacyInfo = null;
		continueButton = null;
		relativeLayout = null;

		// Cancels the loading dialog if it is still showing when the activity is destroyed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();

	}

	class ContinueClickListener implements View.OnClickListener {

		/**
		 * Checks isFinishing because it runs later from the handler, and the activity may already
		 * be closing by then.
		 */
		private void requestConsent() {

			if (isFinishing()) return;

			
			// When no form is available, consent counts as done and the screen closes without
			// asking.
			if (GoogleConsentManager.getInstance().isFormAvailable())
			    GoogleConsentManager.getInstance().requestConsent(UserPrivacyActivity.this, new ConsentResultListener());
			else {
				consentDone = true;
				finish();
			}

		}

		@Override
		public void onClick(View v) {

			// Disabled so that repeated taps cannot request consent twice.
			continueButton.setEnabled(false);

			progressDialog.show();

			// Posting lets the click return and the loading dialog appear before the consent
			// request starts.
			handler.post(() -> requestConsent());

		}

		/**
		 * Success and error are handled alike: the message is only logged, and either way the
		 * dialog closes and the activity finishes.
		 */
		class ConsentResultListener implements GoogleConsentManager.ConsentCallback {
			@Override
			public void onSuccess(String message) {

				consentDone = true;

				Log.d(TAG, "GoogleMobileAdsConsentListener.onComplete: " + message);

				progressDialog.dismiss();

				finish();

			}

			@Override
			public void onError(String message) { 

				consentDone = true;

				Log.d(TAG, "GoogleMobileAdsConsentListener.onError: " + message);

				progressDialog.dismiss();

				finish();


			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}

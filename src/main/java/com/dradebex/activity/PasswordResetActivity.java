/*
 * Lets a user ask for a password-reset code by email and then opens ConfirmPasswordResetActivity
 * with the address as the USER_EMAIL extra. Continue validates the address, sends the reset
 * request and opens the confirm screen from the main-thread handler once a reply arrives. "Got
 * code" validates the address and opens the confirm screen at once, with no request. Both paths
 * finish this activity after starting the next one.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;
import com.dradebex.utils.AppUtils;

public class PasswordResetActivity extends Activity {

	private TextView headerText = null;
	private RelativeLayout rootLayout = null;	
	private EditText emailField = null;
	private Button continueButton = null;
	private Button gotCodeButton = null;
	private Handler mainHandler = null;
	private BackButton backButton;

	/**
	 * Sends the reset request for the typed address and moves on when the server answers.
	 */
	private class ContinueClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// An invalid address shows a dialog and sends nothing.
			if (AppUtils.isValidEmail(emailField.getText().toString()) == false) {
				AppUtils.showMessageDialog(PasswordResetActivity.this, getString(R.string.illegal_email), getString(R.string.please_enter_a_valid_email_address));
				return;
			}

			// Whatever the server replies comes through onReply, and every reply leads to the
			// confirm screen; onFailure does nothing.
			ServerRequests.requestPasswordReset(PasswordResetActivity.this, emailField.getText().toString(), new ResponseCallback() {

				@Override
				public void onReply(String error2) {

					// The reply text error2 is not inspected; any reply moves on to the confirm
					// screen.
					mainHandler.post(new Runnable() {

						@Override
						public void run() {

							// onDestroy nulls emailField, so a reply that arrives after teardown
							// starts nothing.
							if (emailField == null) {
								return;
							}

							Intent intent = new Intent(getApplicationContext(), ConfirmPasswordResetActivity.class);
							intent.putExtra("USER_EMAIL", emailField.getText().toString());
							startActivity(intent);

							finish();
						}						
					});

				}

				@Override
				public void onFailure(ServerError error) {	
					return;
				}

			});
		}
	}

	private void initViews() {

		setContentView(R.layout.passwordreset);

		rootLayout = findViewById(R.id.relativeLayout);		
		headerText = findViewById(R.id.header);
		emailField = findViewById(R.id.email_address);

		continueButton = findViewById(R.id.continues);
		continueButton.setOnClickListener(new ContinueClickListener());

		gotCodeButton = findViewById(R.id.got_code);
		// For users who already hold a code, this skips the server request.
		gotCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (AppUtils.isValidEmail(emailField.getText().toString()) == false) {
					AppUtils.showMessageDialog(PasswordResetActivity.this, getString(R.string.illegal_email), getString(R.string.please_enter_a_valid_email_address));
					return;
				}

				Intent intent = new Intent(getApplicationContext(), ConfirmPasswordResetActivity.class);
				intent.putExtra("USER_EMAIL", emailField.getText().toString());

				startActivity(intent);

				finish();        		
			}        	        	
		});

		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);

		DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);

		// Text and field get 90% of the screen width and the buttons 91%: on a 1080 px wide screen
		// that is 972 px and 982 px.
		int max = (int)(metrics.widthPixels * 0.9);    

		ViewFactory.setRelativeTextWidth(headerText, max);
		ViewFactory.setEditTextWidth(emailField, max);

		max  = (int)(metrics.widthPixels * 0.91);

		ViewFactory.setRelativeButtonWidth(continueButton, max);
		ViewFactory.setRelativeButtonWidth(gotCodeButton, max);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {        

		super.onCreate(savedInstanceState);        

		// Created before initViews so the Continue listener's reply always has a handler to post
		// to.
		mainHandler = new Handler(Looper.getMainLooper());
		initViews();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (backButton != null) {
			backButton.reset();
		}

		AppUtils.unbindDrawables(rootLayout);

		headerText = null;
		rootLayout = null;	
		emailField = null;
		continueButton = null;
		gotCodeButton = null;
		backButton = null;
	}	

	@Override
	public void onStart() {    	

		super.onStart();
	}
}

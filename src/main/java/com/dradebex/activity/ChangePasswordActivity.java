/*
 * Lets a signed-in user change their account password. The three password fields are masked in
 * initViews, and onStart closes the screen when the stored email or password is empty. Pressing
 * save checks, in order, that the old password was entered and matches the stored one, that
 * AppUtils.isValidPassword accepts the new one, that it differs from the old one and that the
 * confirmation matches. The first failing check shows a dialog and nothing is sent. Otherwise the
 * new password goes to ServerRequests.updateUser with the stored credentials and device details,
 * and the reply is handled on the main thread.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class ChangePasswordActivity extends Activity
{
	private RelativeLayout rootLayout;
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button saveButton;
	private BackButton backButton;
	
	private Handler handler;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Server replies are posted through this main-looper handler so preference writes and
		// dialogs happen on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		
		initViews();	
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (backButton != null)
		{
			backButton.reset();
		}
		
		// Releases drawables of the whole view tree before the view fields are cleared.
		AppUtils.unbindDrawables(rootLayout);
		
		backButton = null;
		rootLayout = null;
		oldPasswordInput = null;
		newPasswordInput = null;
		confirmPasswordInput = null;
		saveButton = null;
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Skipped when the activity is already finishing, so finish is not requested twice.
		if (!isFinishing())
		{
			ensureCredentials();
		}
	}
	
	
	private void ensureCredentials()
	{
		// An empty stored email or password means there is no signed-in account to update, so the
		// screen closes.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getString("email", "").equals("") ||
			PreferenceManager.getDefaultSharedPreferences(this)
				.getString("password", "").equals(""))
		{
			ChangePasswordActivity.this.finish();
		}
	}
	
	
	private void initViews()
	{
		setContentView(R.layout.changepassword);
		
		rootLayout = findViewById(R.id.relativeLayout);
		
		oldPasswordInput = findViewById(R.id.old_password);
		// Each field gets the default typeface and a password transformation, so typed characters
		// appear as dots in the regular font.
		oldPasswordInput.setTypeface(Typeface.DEFAULT);
		oldPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		
		newPasswordInput = findViewById(R.id.new_password);
		newPasswordInput.setTypeface(Typeface.DEFAULT);
		newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		
		confirmPasswordInput = findViewById(R.id.new_password_again);
		confirmPasswordInput.setTypeface(Typeface.DEFAULT);
		confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		
		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new ChangePasswordSaveListener());
		
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);
		
		DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
		
		// Each field is 90% of the screen width: 1080 px gives 972 px.
		ViewFactory.setEditTextWidth(oldPasswordInput, (int) (displayMetrics.widthPixels * 0.9));
		ViewFactory.setEditTextWidth(newPasswordInput, (int) (displayMetrics.widthPixels * 0.9));	
		ViewFactory.setEditTextWidth(confirmPasswordInput, (int) (displayMetrics.widthPixels * 0.9));
	}
	
	
	private class ChangePasswordSaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (oldPasswordInput.getText().toString().equals(""))
			{
				AppUtils.showMessageDialog(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getString(R.string.illegal_password),
						ChangePasswordActivity.this.getString(R.string.you_must_enter_a_password_for_your_account));
			}
		    else if (!oldPasswordInput.getText().toString().equals(
		    		PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).getString("password", "")))
		    {
		    	// The old password must equal the stored one exactly, including case, before any
		    	// new-password check runs.
		    	AppUtils.showMessageDialog(ChangePasswordActivity.this,
		    			ChangePasswordActivity.this.getString(R.string.illegal_password),
						ChangePasswordActivity.this.getString(R.string.the_password_you_have_entered));
		    }
			else if (!AppUtils.isValidPassword(newPasswordInput.getText().toString()))
			{
				AppUtils.showMessageDialog(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getString(R.string.illegal_password),
						ChangePasswordActivity.this.getString(R.string.your_password_must_be_between_));
			}
			else if (oldPasswordInput.getText().toString().equals(newPasswordInput.getText().toString()))
			{
				// Reached only once the new password is valid. It is refused when identical to the
				// old one.
				AppUtils.showMessageDialog(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getString(R.string.illegal_password),
						ChangePasswordActivity.this.getString(R.string.the_old_and_new_password_is_the_same));
			}
			else if (!newPasswordInput.getText().toString().equals(
					confirmPasswordInput.getText().toString()))
			{
				// The confirmation must match the new password character for character.
				AppUtils.showMessageDialog(ChangePasswordActivity.this,
						ChangePasswordActivity.this.getString(R.string.illegal_password),
						ChangePasswordActivity.this.getString(R.string.entered_passward_no_match));
			}
			else
			{
				// Captured so the reply handler stores exactly the password that was sent, even if
				// the field changes meanwhile.
				final String newPassword = newPasswordInput.getText().toString();
				// The current stored password is sent as the credential, alongside the new one.
				// registration_id defaults to "0" and the device fields to empty strings when they
				// were never stored.
				ServerRequests.updateUser(ChangePasswordActivity.this, PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this)
						.getString("email", ""), PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this)
						.getString("password", ""), 
						newPassword,
						PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).getString("registration_id", "0"),
						PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).getString("appVersion", ""),
						PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).getString("osVersion", ""),
						PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).getString("deviceName", ""),
						new ResponseCallback()
						{
							@Override
							public void onReply(final String result)
							{	
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// The stored password is replaced because these screens
										// read it back as the credential for later requests and
										// for the old-password check above.
										final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).edit();								    	
										editor.putString("password", newPassword);
										// commit writes synchronously, so the new password is
										// stored before the dialog can close the screen.
										editor.commit();
										
										// The password is saved even when closing, but no dialog
										// is attached to a finishing activity.
										if (ChangePasswordActivity.this.isFinishing())
										{
											return;
										}
										
										new AlertDialog.Builder(ChangePasswordActivity.this)
										.setTitle(R.string.succeeded)
										.setIcon(R.mipmap.ic_launcher)
										.setMessage(R.string.your_account_password_was_changed)
										.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												ChangePasswordActivity.this.finish();
											}
										})
										.show();
									}
								});
							}
							
							@Override
							public void onFailure(ServerError error)
							{

							}
					});
			}
		}
	}
}

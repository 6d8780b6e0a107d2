/*
 * Lets a signed-in user register a secondary email address with the server and remembers it
 * locally. onCreate builds the views and shows the account email, and onStart closes the screen
 * when the stored email or password is empty. Pressing save validates the typed address and sends
 * it with the stored email and password through ServerRequests. The reply is handled on the main
 * thread through the shared handler. It either reports that the address is taken, or saves it and
 * shows a success dialog whose button closes the screen.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class ChangeEmailActivity extends Activity
{
	private RelativeLayout rootLayout;
	private EditText newEmailInput;
	private TextView currentEmailText;
	private TextView infoText;
	private Button saveButton;
	private BackButton backButton;
	
	private Handler handler;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Server replies are posted through this main-looper handler, so dialogs are built on the
		// UI thread whichever thread delivers the reply.
		handler = new Handler(Looper.getMainLooper());

		initViews();
		// initViews has to run first because it assigns currentEmailText.
		currentEmailText.setText(AppUtils.getAccountEmail(this.getApplicationContext()));
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (backButton != null)
		{
			backButton.reset();
		}
		
		// Releases drawable references held by the whole view tree. The fields are then cleared so
		// this activity no longer points at destroyed views.
		AppUtils.unbindDrawables(rootLayout);
		
		backButton = null;
		newEmailInput = null;
		saveButton = null;
		rootLayout = null;
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Skipped when the activity is already finishing, so finish is not requested a second
		// time.
		if (!isFinishing())
		{
			ensureCredentials();
		}
	}
	
	
	private void ensureCredentials()
	{
		// An empty string, which is also the default for a missing key, in either credential means
		// there is no signed-in account. The screen closes because the save request needs both
		// values.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getString("email", "").equals("") ||
			PreferenceManager.getDefaultSharedPreferences(this)
				.getString("password", "").equals(""))
		{
			ChangeEmailActivity.this.finish();
		}
	}
	
	
	private void initViews()
	{
		setContentView(R.layout.changeemail);
		
		rootLayout = findViewById(R.id.relativeLayout);
		
		newEmailInput = findViewById(R.id.new_email);
		currentEmailText = findViewById(R.id.current_email);
		infoText = findViewById(R.id.email_info);
		
		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new ChangeEmailSaveListener());
		
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);
		
		DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
		
		// The field width is 90% of the screen width, truncated by the cast: a 1080 px wide
		// display gives 972 px.
		ViewFactory.setEditTextWidth(newEmailInput, (int) (displayMetrics.widthPixels * 0.9));	
		ViewFactory.setRelativeTextWidth(infoText, (int) (displayMetrics.widthPixels * 0.9));
	}
	
	
	private class ChangeEmailSaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// An address that AppUtils.isValidEmail rejects stops here with a dialog, and no
			// request is sent.
			if (!AppUtils.isValidEmail(newEmailInput.getText().toString()))
			{
				AppUtils.showMessageDialog(ChangeEmailActivity.this,
						ChangeEmailActivity.this.getString(R.string.illegal_email),
						ChangeEmailActivity.this.getString(R.string.please_enter_a_valid_email_address));
			}
			else
			{
				// Captured now so the reply handler saves this address even if the field is edited
				// while the request is pending.
				final String newEmail = newEmailInput.getText().toString();
				ServerRequests.setSecondaryEmail(ChangeEmailActivity.this, PreferenceManager.getDefaultSharedPreferences(ChangeEmailActivity.this)
						.getString("email", ""), PreferenceManager.getDefaultSharedPreferences(ChangeEmailActivity.this)
						.getString("password", ""), newEmailInput.getText().toString(), new ResponseCallback()
						{
							@Override
							public void onReply(final String result)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// A reply of "2" shows the already-registered dialog and
										// "1" saves the address. The code takes no action for any
										// other reply.
										if (result.equals("2"))
										{
											AppUtils.showMessageDialog(ChangeEmailActivity.this,
													ChangeEmailActivity.this.getString(R.string.email_occupied),
													ChangeEmailActivity.this.getString(R.string.this_email_address_already_reg));
										}
										else if (result.equals("1"))
										{
											final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangeEmailActivity.this).edit();
											editor.putString("secondary_email", newEmail);
											// commit writes synchronously, so the address is
											// stored before the dialog can close the screen.
											editor.commit();
											
											// Checked after the write so the address is kept, but
											// no dialog is attached to an activity that is going
											// away.
											if (ChangeEmailActivity.this.isFinishing())
											{
												return;
											}
											
											final AlertDialog dialog = new AlertDialog.Builder(ChangeEmailActivity.this)
											.setTitle(R.string.operation_succeeded)
											.setIcon(R.mipmap.ic_launcher)
											.setMessage(R.string.your_new_email)
											.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													ChangeEmailActivity.this.finish();
												}
											})
											.show();
											
											// The message view exists only after show() has run,
											// so centering is done afterwards.
											final TextView messageView = dialog.findViewById(android.R.id.message);
											messageView.setGravity(Gravity.CENTER);
										}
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

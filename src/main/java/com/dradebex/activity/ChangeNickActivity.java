/*
 * Lets a signed-in user change their nickname on the server after agreeing to a terms dialog.
 * onCreate builds the views and prefills the stored nickname, and onStart closes the screen when
 * the stored email or password is empty. Guest accounts also see an extra info text. Pressing save
 * runs local checks in a fixed order: empty, a "guest" prefix, same as the current nickname, then
 * length and characters. Only after the user agrees is the nickname sent with the stored
 * credentials, and the reply is handled on the main thread.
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

public class ChangeNickActivity extends Activity
{
	private RelativeLayout rootLayout;
	private TextView guestNickInfo;
	private EditText nicknameInput;
	private Button saveButton;
	private BackButton backButton;
	
	private Handler handler;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Server replies are posted through this main-looper handler so the dialogs they open are
		// built on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		
		initViews();	
		// Runs after initViews, which assigns nicknameInput. The field is left empty when no
		// nickname is stored.
		nicknameInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("nickname", ""));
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
		guestNickInfo = null;
		nicknameInput = null;
		saveButton = null;
		rootLayout = null;
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (!isFinishing())
		{
			// Skipped when the activity is already finishing, so finish is not requested twice.
			ensureCredentials();
		}
	}
	
	
	private void ensureCredentials()
	{
		// An empty stored email or password, which is also the default for a missing key, means no
		// signed-in account, so the screen closes.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getString("email", "").equals("") ||
			PreferenceManager.getDefaultSharedPreferences(this)
				.getString("password", "").equals(""))
		{
			ChangeNickActivity.this.finish();
		}
	}
	
	
	private void initViews()
	{
		setContentView(R.layout.changenick);
		
		rootLayout = findViewById(R.id.relativeLayout);
		
		guestNickInfo = findViewById(R.id.guest_nick_info);
		nicknameInput = findViewById(R.id.new_nickname);
		
		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new ChangeNickSaveListener());
		
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);
		
		DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
		
		// The info text is made visible only when AppUtils.isGuestEmail accepts the stored email.
		// Otherwise it keeps the visibility set by the layout.
		if (AppUtils.isGuestEmail(
				PreferenceManager.getDefaultSharedPreferences(this).getString("email", "")))
		{
			TextView guestNickInfo = findViewById(R.id.guest_nick_info);
			guestNickInfo.setVisibility(View.VISIBLE);
			
			// 91% of the screen width, truncated: 1080 px gives 982 px (from 982.8).
			ViewFactory.setRelativeTextWidth(guestNickInfo, (int) (displayMetrics.widthPixels * 0.91));
		}
		
		// 90% of the screen width: 1080 px gives 972 px.
		ViewFactory.setEditTextWidth(nicknameInput, (int) (displayMetrics.widthPixels * 0.9));		
	}
	
	
	private class ChangeNickSaveListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (nicknameInput.getText().toString().equals(""))
			{
				AppUtils.showMessageDialog(ChangeNickActivity.this,
						ChangeNickActivity.this.getString(R.string.illegal_nickname),
						ChangeNickActivity.this.getString(R.string.your_nickname_is_empty));
			}
			else if (nicknameInput.getText().toString().toLowerCase().startsWith("guest"))
			{
				AppUtils.showMessageDialog(ChangeNickActivity.this,
						ChangeNickActivity.this.getString(R.string.illegal_nickname),
						ChangeNickActivity.this.getString(R.string.account_nickname_may_not_start_with_guest));
			}
			else
			{
				String nickname = nicknameInput.getText().toString();
				
			    if (nickname.equals(""))
			    {
			    	AppUtils.showMessageDialog(ChangeNickActivity.this,
			    			ChangeNickActivity.this.getString(R.string.illegal_nickname),
							ChangeNickActivity.this.getString(R.string.you_must_enter_a_nickname));
			    }
			    else
			    {
					// The comparison ignores case, so "Bob" is refused when "bob" is stored, and
					// nothing is sent.
					if (nickname.equalsIgnoreCase(
							PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("nickname", "")))
					{
						AppUtils.showMessageDialog(ChangeNickActivity.this,
								ChangeNickActivity.this.getString(R.string.illegal_nickname),
								"This is already your nickname, update is not needed.");
					}  
				    else if (nickname.length() >= 1 && nickname.length() <= 16 && AppUtils.hasValidCharacters(nickname))
				    {
					    	// Reached only for 1 to 16 characters that AppUtils.hasValidCharacters
					    	// accepts. A 16-character name passes, while a 17-character one gets
					    	// the length dialog below. The agreement text is formatted with the
					    	// stored nick_change_days, which defaults to 1.
					    	new AlertDialog.Builder(ChangeNickActivity.this)
							.setTitle(R.string.important_information)
							.setIcon(R.mipmap.ic_launcher)
							.setMessage(getString(R.string.nickname_eula_information,
									PreferenceManager.getDefaultSharedPreferences(
											ChangeNickActivity.this.getBaseContext()).getInt("nick_change_days", 1)))
							.setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The field is read when the user agrees, not when save was
									// pressed. It is kept final for use in the reply handler.
									final String newNickname = nicknameInput.getText().toString();
									ServerRequests.updateNick(ChangeNickActivity.this, PreferenceManager.getDefaultSharedPreferences(ChangeNickActivity.this)
											.getString("email", ""), PreferenceManager.getDefaultSharedPreferences(ChangeNickActivity.this)
											.getString("password", ""), newNickname, new ResponseCallback()
											{
												@Override
												public void onReply(final String result)
												{
													handler.post(new Runnable()
													{
														@Override
														public void run()
														{
															// A reply of "2" shows the occupied dialog, and
															// every other reply takes the success path.
															if (result.equals("2"))
															{
																AppUtils.showMessageDialog(ChangeNickActivity.this,
																		ChangeNickActivity.this.getString(R.string.nickname_occupied),
																		ChangeNickActivity.this.getString(R.string.nickname_occupied_info));
															}
															else
															{
																final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChangeNickActivity.this).edit();								    	
																editor.putString("nickname", newNickname);
																//Remember when the nickname was last changed.
																editor.putLong("last_nick_change_days", System.currentTimeMillis());
																// commit writes synchronously, storing the nickname
																// and the current time in milliseconds under
																// last_nick_change_days before the screen can close.
																editor.commit();
																
																// The preferences are updated even when closing, but
																// no dialog is attached to a finishing activity.
																if (ChangeNickActivity.this.isFinishing())
																{
																	return;
																}
																
																new AlertDialog.Builder(ChangeNickActivity.this)
																.setTitle(R.string.succeeded)
																.setIcon(R.mipmap.ic_launcher)
																.setMessage(R.string.your_nickname_was_changed)
																.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
																{
																	@Override
																	public void onClick(DialogInterface dialog, int which)
																	{
																		ChangeNickActivity.this.finish();
																	}
																})
																.show();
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
							})
							.setNegativeButton(R.string.cancel, null).show();
				    }
				    else
				    {
				    	// Reached when the length is outside 1 to 16 or
				    	// AppUtils.hasValidCharacters rejects the text.
				    	AppUtils.showMessageDialog(ChangeNickActivity.this,
				    			ChangeNickActivity.this.getString(R.string.illegal_nickname),
				    			ChangeNickActivity.this.getString(R.string.your_nickname_must_be_between));
				    }
			    }
			}
		}
	}
}

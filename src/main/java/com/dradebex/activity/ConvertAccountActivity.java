/*
 * Turns the stored guest account into a registered one, using the email, nickname and password
 * typed on screen. The convert listener checks the fields in a fixed order and stops at the first
 * failure with a message dialog. When all checks pass it asks for confirmation, and Continue
 * writes default profile values, app and device info and a locale to the default SharedPreferences
 * before calling convertAccount. convertAccount sends the guest credentials from those preferences
 * along with the new ones. On reply it posts to the main-looper handler, which saves the new
 * credentials and shows a success dialog that opens account settings.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.io.IOException;

public class ConvertAccountActivity extends Activity
{

    /**
     * Created on the main looper in onCreate. Server replies are posted through it so that
     * preference writes and dialogs run on the UI thread.
     */
    private Handler handler;
    private EditText emailField;
    private EditText nicknameField;
    private EditText passwordField;
    private EditText passwordAgainField;
    private Button convertButton;
    private BackButton backButton;
    private RelativeLayout relativeLayout;
    private TextView signupInfo;

    /**
     * Validates nothing itself and relies on the listener's checks having passed. It reads the
     * guest email, guest password and current nickname from the default preferences.
     */
    private void convertAccount()
    {
        String currentNickname = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this.getBaseContext()).getString("nickname", "");
        // newNickname is null when the typed nickname equals the stored one ignoring case. With
        // "Alice" stored, typing "alice" sends null, while "Alicia" is sent as typed.
        String newNickname = nicknameField.getText().toString().equalsIgnoreCase(currentNickname) ? null : nicknameField.getText().toString();
        String guestEmail = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this.getBaseContext()).getString("email", "");
        String guestPassword = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this.getBaseContext()).getString("password", "");
        final String nickname = nicknameField.getText().toString();
        final String email = emailField.getText().toString().toLowerCase();
        final String password = passwordField.getText().toString();
        ServerRequests.convertGuestUser(ConvertAccountActivity.this,
                guestEmail, guestPassword,
                email,
                password,
                newNickname,
                new ResponseCallback()
        {

            @Override
            public void onReply(final String data)
            {
                //call the gui stuff on main thread again
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        //save to shared preferences
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        // The typed nickname is saved even when null was sent. A case-only change
                        // such as "alice" for "Alice" therefore updates only the local copy.
                        prefsEditor.putString("nickname", nickname);
                        prefsEditor.putString("email", email);
                        prefsEditor.putString("password", password);
                        // commit writes synchronously, so the new credentials are stored before
                        // the isFinishing check and the dialog.
                        prefsEditor.commit();
                        // The credentials are saved even when the activity is already closing.
                        // Only the dialog is skipped, since it needs a live window.
                        if (isFinishing())
                        {
                            return;
                        }
                        // show() returns the dialog. Its message view is found by the platform
                        // message id so its text can be centered.
                        TextView messageText = (TextView) new AlertDialog.Builder(ConvertAccountActivity.this)
                                .setTitle("Conversion Succeeded")
                                .setIcon(R.mipmap.ic_launcher)
                                .setCancelable(false)
                                .setMessage("Your guest account was successfully converted into a registered account. Thank you for registering!").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Opens account settings by action string, then finishes this
                                // screen.
                                startActivity(new Intent("com.dradebex.activity.ACCOUNTSETTINGS"));
                                finish();
                            }
                        }).show().findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.CENTER);
                    }
                });
            }

            @Override
            public void onFailure(ServerError error)
            {
            }
        });
    }

    private void setupViews()
    {
        setContentView(R.layout.convertaccount);
        relativeLayout = findViewById(R.id.relativeLayout);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivityWithAction(this, "com.dradebex.activity.GUESTACCOUNTSETTINGS");
        emailField = findViewById(R.id.email_address);
        nicknameField = findViewById(R.id.nickname);
        passwordField = findViewById(R.id.password);
        // Both password fields get the default typeface and a password transformation, so their
        // input is masked and shown in the default font.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordAgainField = findViewById(R.id.password_again);
        passwordAgainField.setTypeface(Typeface.DEFAULT);
        passwordAgainField.setTransformationMethod(new PasswordTransformationMethod());
        convertButton = findViewById(R.id.convert_account);
        convertButton.setOnClickListener(new ConvertClickListener());
        signupInfo = findViewById(R.id.signup_info_tv);

        DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);
        // The fields and info text take 90% of the screen width and the button 91%. On a 720-pixel
        // screen that is 648 and 655 pixels (655.2 truncated).
        ViewFactory.setEditTextWidth(emailField, (int) (dm.widthPixels * 0.9));
        ViewFactory.setEditTextWidth(nicknameField, (int) (dm.widthPixels * 0.9));
        ViewFactory.setEditTextWidth(passwordField, (int) (dm.widthPixels * 0.9));
        ViewFactory.setEditTextWidth(passwordAgainField, (int) (dm.widthPixels * 0.9));
        ViewFactory.setRelativeButtonWidth(convertButton, (int) (dm.widthPixels * 0.91));
        ViewFactory.setRelativeTextWidth(signupInfo, (int) (dm.widthPixels * 0.9));

        // A stored nickname starting with "guest" in any case, such as "Guest1234", is not copied
        // and the field stays empty. Any other nickname is prefilled, which matches the listener's
        // rule against such names.
        String currentNickname = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this.getBaseContext()).getString("nickname", "");

        //copy the nickname if not a guest nickname
        if (!currentNickname.toLowerCase().startsWith("guest"))
            nicknameField.setText(currentNickname);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler exists before setupViews attaches the convert listener, so it is ready
        // before any reply can be posted.
        handler = new Handler(Looper.getMainLooper());
        setupViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppUtils.unbindDrawables(relativeLayout);
        emailField = null;
        nicknameField = null;
        passwordField = null;
        passwordAgainField = null;
        convertButton = null;
        relativeLayout = null;
        signupInfo = null;
    }

    private class ConvertClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Each failed check shows one dialog and returns, so only the first problem is
            // reported. The email must pass AppUtils.isValidEmail before anything else is looked
            // at.
            if (!AppUtils.isValidEmail(emailField.getText().toString()))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_email), getString(R.string.please_enter_a_valid_email_address));
                return;
            }
            // Nicknames starting with "guest" in any case, such as "GuestPlayer", are rejected
            // even before the empty check.
            if (nicknameField.getText().toString().toLowerCase().startsWith("guest"))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_nickname), getString(R.string.account_nickname_may_not_start_with_guest));
                return;
            }
            String nickname = nicknameField.getText().toString();
            if (nickname.equals(""))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_nickname), getString(R.string.you_must_enter_a_nickname));
                return;
            }
            // Accepted nicknames have 1 to 16 characters that all pass hasValidCharacters, so a
            // 17-character name fails here.
            if (nickname.length() < 1 || nickname.length() > 16 || !AppUtils.hasValidCharacters(nickname))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_nickname), getString(R.string.your_nickname_must_be_between));
                return;
            }
            String password = passwordField.getText().toString();
            if (password.equals(""))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_password), getString(R.string.you_must_enter_a_password_for_your_account));
                return;
            }
            // Passwords need 5 to 32 valid characters: "abcd" fails and "abcde" passes.
            if (password.length() < 5 || password.length() > 32 || !AppUtils.hasValidCharacters(password))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_password), getString(R.string.your_password_must_be_between_));
                return;
            }
            // The repeat field is used only in this comparison of the two raw texts.
            if (!passwordField.getText().toString().equals(passwordAgainField.getText().toString()))
            {
                AppUtils.showMessageDialog(ConvertAccountActivity.this, getString(R.string.illegal_password), getString(R.string.entered_passward_no_match));
                return;
            }
            else
            {
                // Conversion starts only from Continue; Cancel has a null listener and just
                // dismisses the dialog. The message is formatted with nick_change_days from
                // preferences, or 1 when it is unset.
                new AlertDialog.Builder(ConvertAccountActivity.this)
                        .setTitle(getString(R.string.important_information))
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(getString(R.string.nickname_eula_information, PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this.getBaseContext()).getInt("nick_change_days", 1)))
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                //set default profile values
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConvertAccountActivity.this);
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                // These default flags are committed before the server request, so
                                // they stay in preferences whatever the request's outcome.
                                prefsEditor.putBoolean("chat", false);
                                prefsEditor.putBoolean("chat_check", false);
                                prefsEditor.putBoolean("sound", true);
                                prefsEditor.putBoolean("push_sound", true);
                                prefsEditor.putBoolean("selectSafeMode", true);
                                prefsEditor.putBoolean("push_notification", true);
                                prefsEditor.putBoolean("push_notification_check", true);
                                try
                                {
                                    // If the package info cannot be found, appVersion is left
                                    // unwritten and the flow carries on.
                                    String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    prefsEditor.putString("appVersion", appVersion);
                                }
                                catch (PackageManager.NameNotFoundException e)
                                {
                                }
                                // Stored as the release string followed by " (API n)" with the SDK
                                // level, and as brand and model separated by a space.
                                String OSVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                                String phoneModel = Build.BRAND + " " + Build.MODEL;
                                prefsEditor.putString("osVersion", OSVersion);
                                prefsEditor.putString("deviceName", phoneModel);
                                try
                                {
                                    // The locale comes from LocationHelper after startUpdates. A
                                    // null or "XX" code, or an IOException, falls back to
                                    // AppUtils.getDefaultCountryCode().
                                    LocationHelper.getInstance().startUpdates(ConvertAccountActivity.this, 0);
                                    String countryCode = LocationHelper.getInstance().getCountryCode2();
                                    if ((countryCode == null) || countryCode.equals("XX"))
                                    {
                                        prefsEditor.putString("locale", AppUtils.getDefaultCountryCode());
                                    }
                                    else
                                    {
                                        prefsEditor.putString("locale", countryCode);
                                    }
                                }
                                catch (IOException e)
                                {
                                    prefsEditor.putString("locale", AppUtils.getDefaultCountryCode());
                                }
                                // Everything is committed before convertAccount, which reads the
                                // guest email and password from these same preferences.
                                prefsEditor.commit();
                                //convert

                                convertAccount();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        }
    }

    /**
     * Opens the login screen by action string and closes this one.
     */
    private class LoginClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            startActivity(new Intent("com.dradebex.activity.LOGIN"));
            finish();
        }
    }
}

/*
 * Collects the confirmation code for a password reset and sends it to the server, together with
 * the email that arrives in the launching intent's USER_EMAIL extra. onCreate builds the views and
 * closes the screen when the intent has no extras. The confirm listener rejects an empty code,
 * then calls ServerRequests.requestPasswordReset with the shown email and the typed code. On reply
 * it shows a non-cancelable dialog whose OK button finishes the activity. onDestroy resets the
 * back button, unbinds drawables below the root layout and clears the view fields.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class ConfirmPasswordResetActivity extends Activity
{

    private TextView header;
    private TextView email;
    private Button confirmButton;
    private RelativeLayout relativeLayout;
    private BackButton backButton;
    private EditText confirmationCode;


    private void setupViews()
    {
        setContentView(R.layout.confirmpasswordreset);
        relativeLayout = findViewById(R.id.relativeLayout);
        header = findViewById(R.id.header);
        confirmationCode = findViewById(R.id.confirmation_code);
        email = findViewById(R.id.email);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener());
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);

        DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);
        // The header and code field get 90% of the screen width and the button 91%. On a
        // 1080-pixel-wide screen that is 972 and 982 pixels, because the int cast truncates 982.8.
        ViewFactory.setRelativeTextWidth(header, (int) (dm.widthPixels * 0.9));
        ViewFactory.setEditTextWidth(confirmationCode, (int) (dm.widthPixels * 0.9));
        ViewFactory.setRelativeButtonWidth(confirmButton, (int) (dm.widthPixels * 0.91));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupViews();
        Bundle extras = getIntent().getExtras();
        // Without extras there is no email to confirm against, so the screen closes. The return
        // keeps getString from being called on a null Bundle.
        if (extras == null)
        {
            finish();
            return;
        }
        String userEmail = extras.getString("USER_EMAIL");
        if (userEmail == null)
        {
            finish();
        }
        email.setText(userEmail);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (backButton != null)
        {
            backButton.reset();
        }
        // Drawables are unbound while relativeLayout still refers to the root, so this must come
        // before the field is cleared below.
        AppUtils.unbindDrawables(relativeLayout);
        // Dropping the view references lets the views be released. Listener code that reads these
        // fields after this point would see null.
        header = null;
        confirmationCode = null;
        email = null;
        confirmButton = null;
        relativeLayout = null;
        backButton = null;
    }

    private class ConfirmClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Only an exactly empty code is rejected here; anything else, whitespace included, is
            // sent to the server unchanged.
            if (confirmationCode.getText().toString().equals(""))
            {
                AppUtils.showMessageDialog(ConfirmPasswordResetActivity.this, getString(R.string.illegal_code), getString(R.string.you_must_enter_your_code));
                return;
            }
            // This overload takes the email, the code and a callback. The email is the one
            // onCreate put on screen from the intent.
            ServerRequests.requestPasswordReset(ConfirmPasswordResetActivity.this, email.getText().toString(),
                    confirmationCode.getText().toString(), new ResponseCallback()
            {
                @Override
                public void onReply(final String data)
                {
                    // Because the dialog is not cancelable, OK is the only way out, and it closes
                    // this screen.
                    new AlertDialog.Builder(ConfirmPasswordResetActivity.this)
                            .setTitle(R.string.password_changed)
                            .setIcon(R.drawable.ic_launcher)
                            .setMessage(R.string.password_changed_info)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    finish();
                                }
                            }).show();

                }

                @Override
                public void onFailure(ServerError error)
                {

                }
            });
        }
    }

    /**
     * Asks for a new code through the two-argument requestPasswordReset overload, using the email
     * shown on screen. An empty email shows an error dialog instead of sending.
     */
    private class ResendCodeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (email.getText().toString().equals(""))
            {
                AppUtils.showMessageDialog(ConfirmPasswordResetActivity.this, getString(R.string.illegal_email), getString(R.string.your_email_was_lost));
                return;
            }
            ServerRequests.requestPasswordReset(ConfirmPasswordResetActivity.this, email.getText().toString(), new ResponseCallback()
            {
                @Override
                public void onReply(final String data)
                {
                    new AlertDialog.Builder(ConfirmPasswordResetActivity.this)
                            .setTitle(R.string.resend_confirmation_code)
                            .setIcon(R.drawable.ic_launcher)
                            .setMessage(R.string.password_changed_info)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    finish();
                                }
                            }).show();
                }

                @Override
                public void onFailure(ServerError error)
                {

                }
            });
        }
    }
}

/*
 * Shows a guest user's account settings: a row that leads to converting to a registered account, a
 * blank spacer and a nickname row, all rebuilt on each resume. Each start closes the screen when
 * the stored email or password in the default shared preferences is empty. The nickname row opens
 * the change screen only after the configured number of days has passed since the last change;
 * otherwise it shows a message dialog. Destruction clears the singleton drawable cache and drops
 * view references.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.DateUtils;
import com.dradebex.widget.BackButton;
import com.dradebex.widget.LogoutButton;
import com.dradebex.utils.ViewFactory;

public class GuestAccountSettingsActivity extends Activity {

    private static final String TAG = "GuestAccountSettingsActivity";
    private RelativeLayout rootLayout;
    private LayoutInflater inflater;
    private BackButton backButton;
    private LinearLayout accountContainer;
    private LogoutButton logoutButton;
    private ImageView userImage;

    /**
     * An absent key reads as an empty string, so a missing credential and a blank one both close
     * the screen.
     */
    private void requireCredentials() {
        String userName = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");
        if (userName.equals("") || password.equals("")) {
            finish();
        }
    }

    /**
     * Must run before onResume, because the row builders add their views to accountContainer,
     * which is found here.
     */
    private void initViews() {
        setContentView(R.layout.guestaccountsettings);
        rootLayout = findViewById(R.id.relativeLayout);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
        accountContainer = findViewById(R.id.accountSettings);

        logoutButton = findViewById(R.id.logout);
        logoutButton.attach(this);
    }

    /**
     * The layout is inflated with a null parent and gets its place only when it is added to
     * accountContainer at the end.
     */
    private void addNicknameRow() {
        View baseView = inflater.inflate(R.layout.account_change_textbox, null);
        RelativeLayout background = baseView.findViewById(R.id.background);
        background.setBackgroundResource(R.drawable.hole_gradient_rounded);
        TextView header = baseView.findViewById(R.id.header);
        header.setText(getString(R.string.nickname));

        float density = ViewFactory.getDisplayMetrics(this).density;
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // Converts 45 dp to pixels; at density 2.0 the header becomes 90 px tall.
        headerParams.height = (int) (45 * density);
        header.setLayoutParams(headerParams);
        header.requestLayout();

        TextView accountText = baseView.findViewById(R.id.accountText);
        // Shows the saved nickname, or empty text if none has been stored.
        accountText.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nickname", ""));
        baseView.setOnClickListener(new ChangeNicknameClickListener());
        accountContainer.addView(baseView);
    }


    private void addConvertRow() {
        View baseView = inflater.inflate(R.layout.change_picture, null);
        RelativeLayout background = baseView.findViewById(R.id.background);
        background.setBackgroundResource(R.drawable.bottom_rounded);

        userImage = baseView.findViewById(R.id.userImage);
        // The drawable comes from the shared cache that onDestroy clears.
        userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));

        ViewGroup.LayoutParams params = userImage.getLayoutParams();
        // The 60 dp image is scaled by screen size: 1.2 by default, 1.3 on large and 1.4 on
        // extra-large, with extra-large tested first. For example, density 2.0 on a large screen
        // gives 2.0 * 60 * 1.3 = 156 px for both width and height.
        double imageResize = 1.2;
        if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
            imageResize = 1.4;
        } else if (AppUtils.isLargeScreen(getApplicationContext())) {
            imageResize = 1.3;
        }

        params.height = (int) ((ViewFactory.getDisplayMetrics(this).density * 60) * imageResize);
        params.width = (int) ((ViewFactory.getDisplayMetrics(this).density * 60 ) * imageResize);
        userImage.setLayoutParams(params);
        userImage.requestLayout();

        TextView changeNickText = baseView.findViewById(R.id.title);
        changeNickText.setText("Convert to Registered Account");
        baseView.setOnClickListener(new ConvertAccountClickListener());


        // The tag holds the stored email, or an empty string, though the click listener shown here
        // does not read it.
        baseView.setTag(PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""));

        accountContainer.addView(baseView);
    }

    /**
     * An empty TextView serves as the vertical gap between the convert row and the nickname row.
     */
    private void addSpacer() {
        TextView spacer = new TextView(this);
        spacer.setText("");
        accountContainer.addView(spacer);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflater must be set here, before onResume calls the row builders that use it.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        initViews();

    }

    /**
     * Clearing the singleton DrawableCache affects every other user of that cache, not only this
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(backButton != null) {
            backButton.reset();
        }

        DrawableCache.getInstance().clear();
        AppUtils.unbindDrawables(rootLayout);

        if(accountContainer != null) {
            accountContainer.removeAllViews();
        }
        accountContainer = null;
        backButton = null;
        logoutButton = null;
        rootLayout = null;
    }

    /**
     * Rebuilding on each resume lets the nickname row show a value changed on another screen.
     * Removing the old views first keeps the rows from being duplicated.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(accountContainer != null) {
            accountContainer.removeAllViews();
        }

        addConvertRow();
        addSpacer();
        addNicknameRow();

    }

    /**
     * The credential check runs on every start, so coming back after logging out elsewhere also
     * closes this screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!isFinishing()){
            requireCredentials();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses an implicit action string, then finishes this screen so that back does not return to
     * it.
     */
    private class ConvertAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent("com.dradebex.activity.CONVERTACCOUNT"));
            finish();
        }
    }

    private class ChangeNicknameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Defaults apply when nothing is stored: a one-day period, and a last change time of
            // 0.
            int nickChangeDays = PreferenceManager.getDefaultSharedPreferences(GuestAccountSettingsActivity.this).getInt("nick_change_days", 1);
            long lastChange = PreferenceManager.getDefaultSharedPreferences(GuestAccountSettingsActivity.this).getLong("last_nick_change_days", 0);
            // The nickname may only be changed once per configured number of days (checked in minutes)
            if (DateUtils.hasMinutesPassedInt(lastChange, nickChangeDays * 24 * 60)) {
                startActivity(new Intent("com.dradebex.activity.CHANGE_NICKNAME"));
            } else {
                // The message quotes the same day count used in the check above.
                AppUtils.showMessageDialog(GuestAccountSettingsActivity.this, "Change Nick", "Sorry, but you may only change your nickname once every " + nickChangeDays + " day period.");
            }
        }
    }
}

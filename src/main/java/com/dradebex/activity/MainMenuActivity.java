/*
 * Runs the main menu: it builds and sizes the menu views, shows an optional marquee message and a
 * looping "new game" badge, and sends device details to the server. Each time the activity
 * resumes, unless a guest account was just created, it asks the server for the required app
 * version. An up-to-date reply starts a fixed chain: privacy consent, then account flags, then the
 * licence-agreement state, which finally enables the menu buttons. Server replies come back
 * through a callback and are posted to mainHandler. onDestroy sets mainHandler to null, so a reply
 * that arrives after that finishes the activity instead of touching released views.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.VersionChecker;
import com.dradebex.utils.ViewFactory;

import java.io.IOException;

public class MainMenuActivity extends Activity {

    private static final String TAG = "MainMenuActivity";
    /**
     * Request code checked in onActivityResult; only a result carrying this code gets the Play
     * Services handling.
     */
    static final int REQUEST_CODE_PLAY_SERVICES = 1001;

    /**
     * Main-looper handler used to run server replies and the device report on the UI thread; it is
     * null after onDestroy, and the reply callback tests for that.
     */
    private Handler mainHandler;
    private RelativeLayout rootLayout;
    /**
     * Set by the first back press; nothing in this class clears it, so any later back press exits.
     */
    private boolean backPressedOnce = false;
    private TextView messageView;
    private ImageView logoView;
    private ImageButton versionButton, helpButton, facebookButton, twitterButton, rssButton, moreGamesButton;
    private ImageView playButton, rankingsButton, settingsButton, storeButton, newGameView;
    /**
     * Badge frames shared with createNewGameAnimation; cleared in onDestroy.
     */
    private Drawable[] newGameFrames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());

        // Frames run 1 up to 7 and back down to 2, twelve in all, so when the loop wraps to frame
        // 1 the badge pulses smoothly without a jump.
        newGameFrames = new Drawable[]{
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_1"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_2"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_3"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_4"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_5"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_6"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_7"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_6"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_5"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_4"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_3"),
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_2")
        };

        // The views must exist before refreshMenuState, which changes their visibility and reads
        // them without checking for null.
        setupMenuViews();
        refreshMenuState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a guest account was just created, refreshMenuState shows a welcome dialog that
        // starts the launch checks itself, so the server version request is skipped here; every
        // other resume starts the whole chain again.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("guest_account_created", false)) {
            requestServerStatus();
        }
    }

    private void requestServerStatus() {
        // The stored allow_http flag is passed to the request, so a user setting decides that
        // transport choice.
        ServerRequests.checkRequiredAppVersion(this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), new ResponseCallback() {
            @Override
            public void onReply(String message) {

                // mainHandler is null only after onDestroy; the reply is then dropped and finish
                // is called.
                if (getMainHandler(MainMenuActivity.this) == null) {
                    finish();
                    return;
                }

                // The reply may arrive off the UI thread, so it is handed to the main looper
                // before any view or activity call.
                getMainHandler(MainMenuActivity.this).post(() -> processResponse(message));
            }

            @Override
            public void onFailure(ServerError error) {

            }

            private void processResponse(String body) {

                try {

                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(TAG, "response: " + body);
                    }

                    // The pipe is escaped because split takes a regex where a bare pipe means
                    // alternation; "a|b|c" gives three parts, while an unescaped pipe would split
                    // between every character.
                    String[] parts = body.split("\\|");

                    // Only an up-to-date result continues to the consent and account checks;
                    // otherwise the menu buttons are left as they are.
                    if (VersionChecker.isUpToDate(MainMenuActivity.this, parts)) {
                        runLaunchChecks(MainMenuActivity.this);
                    }

                } catch (Exception ex) {

                    if (AppConstants.DEBUG_LOGGING) {
                        ex.printStackTrace();
                    }

                    // Any parse or check failure, such as a body too short for VersionChecker,
                    // closes the menu.
                    finish();
                }
            }
        });
    }

    private void setupMenuViews() {

        // The extra-large test runs after the large test, so on a screen that passes both the
        // later value wins: 30, 40 or 50 dp.
        int scaleDp = 30;

        if (AppUtils.isLargeScreen(getApplicationContext())) {
            scaleDp = 40;
        }

        if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
            scaleDp = 50;
        }

        float scale = 1.0f;

        if (AppUtils.isLargeScreen(getApplicationContext())) {
            scale = 1.2f;
        }

        if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
            scale = 1.3f;
        }

        // Icon edge in pixels: at density 2.0 a normal screen gives 30×2×1.0 = 60 px, and an
        // extra-large one gives 50×2×1.3 = 130 px.
        int scalePx = (int) (scaleDp * ViewFactory.getDisplayMetrics(MainMenuActivity.this).density * scale);

        // Extra factor for the four large menu buttons only, 0.5 up to 0.8, applied on top of
        // scale.
        double mainButtonScale = 0.5;

        if (AppUtils.isLargeScreen(getApplicationContext())) {
            mainButtonScale = 0.65;
        }

        if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
            mainButtonScale = 0.8;
        }

        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.mainmenu);

        rootLayout = findViewById(R.id.relativeLayout);
        messageView = findViewById(R.id.messageId);

        DisplayMetrics metrics = ViewFactory.getDisplayMetrics(MainMenuActivity.this);

        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "logo480x225"));
        // The logo keeps its 480:225 ratio; at density 2.0 and scale 1.0 it is 960×450 px.
        ViewFactory.setRelativeImageSize(logoView, (int) (480 * metrics.density * scale), (int) (225 * metrics.density * scale));

        // The logo opens the admin screen only if a valid email was stored when the views were
        // built; a login made later does not add the listener until the menu is recreated.
        if (AppUtils.isValidEmail(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""))) {
            logoView.setOnClickListener(this::onLogoClicked);
        }

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(new PlayClickListener());
        playButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_play"));
        // At density 2.0, scale 1.0 and factor 0.5, this is 340×112 px; the other three main
        // buttons use the same formula.
        ViewFactory.setRelativeImageSize(playButton, (int) (340 * metrics.density * scale * mainButtonScale), (int) (112 * metrics.density * scale * mainButtonScale));

        // Press feedback: dim to 0.65 alpha on down and restore on up. Returning false lets the
        // click listener still receive the tap.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The lookup finds the touched view itself, since it carries this id; the same
                    // drawable is reapplied.
                    ImageView imageView = view.findViewById(R.id.play);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_play"));
                    view.setAlpha(0.65f);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ImageView imageView = view.findViewById(R.id.play);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_play"));
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });

        rankingsButton = findViewById(R.id.rankings);
        rankingsButton.setOnClickListener(new RankingsClickListener());
        rankingsButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_rankings"));
        ViewFactory.setRelativeImageSize(rankingsButton, (int) (340 * metrics.density * scale * mainButtonScale), (int) (112 * metrics.density * scale * mainButtonScale));

        rankingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView imageView = view.findViewById(R.id.rankings);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_rankings"));
                    view.setAlpha(0.65f);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ImageView imageView = view.findViewById(R.id.rankings);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_rankings"));
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });

        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(new SettingsClickListener());
        settingsButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_settings"));
        ViewFactory.setRelativeImageSize(settingsButton, (int) (340 * metrics.density * scale * mainButtonScale), (int) (112 * metrics.density * scale * mainButtonScale));

        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView imageView = view.findViewById(R.id.settings);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_settings"));
                    view.setAlpha(0.65f);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ImageView imageView = view.findViewById(R.id.settings);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_settings"));
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });

        storeButton = findViewById(R.id.upgrade);
        storeButton.setOnClickListener(new StoreClickListener());
        storeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_store"));
        ViewFactory.setRelativeImageSize(storeButton, (int) (340 * metrics.density * scale * mainButtonScale), (int) (112 * metrics.density * scale * mainButtonScale));

        storeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView imageView = view.findViewById(R.id.upgrade);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_store"));
                    view.setAlpha(0.65f);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ImageView imageView = view.findViewById(R.id.upgrade);
                    imageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_store"));
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });

        versionButton = findViewById(R.id.version);
        versionButton.setOnClickListener(new VersionClickListener());
        // The small icons get their drawable as a background rather than an image, so
        // setImageButtonSize sets the area the icon fills.
        versionButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "info_icon"));
        ViewFactory.setImageButtonSize(versionButton, scalePx, scalePx);

        helpButton = findViewById(R.id.help);
        helpButton.setOnClickListener(new HelpClickListener());
        helpButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "help"));
        ViewFactory.setImageButtonSize(helpButton, scalePx, scalePx);

        facebookButton = findViewById(R.id.facebook);
        facebookButton.setOnClickListener(new FacebookClickListener());
        facebookButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "facebook_icon"));
        ViewFactory.setImageButtonSize(facebookButton, scalePx, scalePx);

        twitterButton = findViewById(R.id.twitter);
        twitterButton.setOnClickListener(new TwitterClickListener());
        twitterButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "twitter"));
        ViewFactory.setImageButtonSize(twitterButton, scalePx, scalePx);

        rssButton = findViewById(R.id.rss);
        rssButton.setOnClickListener(new RssClickListener());
        rssButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "yatzyworldcom"));
        ViewFactory.setImageButtonSize(rssButton, scalePx, scalePx);

        newGameView = findViewById(R.id.newGame);
        // The badge is sized only when the stored count is positive; with 0 it keeps its layout
        // size, and refreshMenuState hides it.
        int totApps = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getInt("android_new_app", 0);

        if (totApps > 0) {
            newGameView.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "newgame_5"));
            // 20 raw pixels are added, not density-scaled, so the badge is 80 px on a normal
            // screen at density 2.0.
            ViewFactory.setRelativeImageSize(newGameView, scalePx + 20, scalePx + 20);
        }

        moreGamesButton = findViewById(R.id.moreGames);
        moreGamesButton.setOnClickListener(new MoreGamesClickListener());
        moreGamesButton.setBackground(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "more_games"));
        ViewFactory.setImageButtonSize(moreGamesButton, scalePx, scalePx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled Play Services request closes the menu; any other result for that code just
        // returns.
        if (requestCode == REQUEST_CODE_PLAY_SERVICES) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Results for this request code are fully handled here and are not passed to super.
            return;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listens user press on the back button, displays a toast on the first
     * push then exits activity.
     **/
    @Override
    public void onBackPressed() {

        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        // The application context is used for the toast, so it does not depend on this activity's
        // window.
        Toast.makeText(getApplication(), getString(R.string.press_back_once_more_to_exit), Toast.LENGTH_SHORT).show();
        backPressedOnce = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared first so pending server callbacks see null and finish instead of posting work to
        // views being torn down.
        mainHandler = null;

        // Detaches drawables in the view tree; many come from the shared DrawableCache and must
        // not stay tied to this destroyed activity's views.
        AppUtils.unbindDrawables(rootLayout);

        versionButton.setOnClickListener(null);
        playButton.setOnClickListener(null);
        rankingsButton.setOnClickListener(null);
        settingsButton.setOnClickListener(null);
        storeButton.setOnClickListener(null);
        helpButton.setOnClickListener(null);
        facebookButton.setOnClickListener(null);
        twitterButton.setOnClickListener(null);
        moreGamesButton.setOnClickListener(null);
        versionButton = null;
        playButton = null;
        rankingsButton = null;
        settingsButton = null;
        storeButton = null;
        helpButton = null;
        facebookButton = null;
        twitterButton = null;
        rssButton = null;
        logoView = null;
        moreGamesButton = null;
        newGameView = null;
        messageView = null;
        newGameFrames = null;
        rootLayout = null;

    }

    private void checkUserStatus() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Blocked users have every stored preference wiped, including credentials, before the
        // login screen opens.
        boolean blocked = preferences.getBoolean("blocked", false);

        if (blocked) {
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.clear();
            // commit writes synchronously, so the cleared state is on disk before the login screen
            // starts.
            prefEditor.commit();

            startActivity(new Intent("com.dradebex.activity.LOGIN"));

            finish();
            return;
        }

        // Upgrade and logout flags are one-shot: each is reset before finish, so the next launch
        // does not close the menu again.
        boolean upgradeNeeded = preferences.getBoolean("systemUpgradeNeeded", false);
        if (upgradeNeeded) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "SYSTEM_UPGRADE_NEEDED");
            }

            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putBoolean("systemUpgradeNeeded", false);
            prefEditor.commit();

            finish();
            return;
        }

        boolean logout = preferences.getBoolean("logout", false);

        if (logout) {

            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, "LOGOUT");
            }

            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putBoolean("logout", false);
            prefEditor.commit();

            finish();
            return;
        }

        // Only a value of exactly 1 keeps the badge here, while refreshMenuState shows it for any
        // positive count; a value such as 2 is shown at first and then hidden once this check
        // runs.
        if (preferences.getInt("android_new_app", 0) != 1) {
            newGameView.setVisibility(View.GONE);
        }

        // Without the user's licence acceptance, the app's own launch intent is restarted in a
        // fresh task, with the old task cleared, so the start flow runs again.
        if (!preferences.getBoolean("user_eula_accepted", false)) {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();

            Intent i = packageManager.getLaunchIntentForPackage(context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            finish();
            return;
        }

        boolean acceptEula = preferences.getBoolean("eula_accepted", false);

        // eula_accepted enables the buttons at once; otherwise the acceptance is first recorded on
        // the server.
        if (acceptEula) {
            enableMenuButtons();
        } else {

            // This flag makes the server call happen once: after a successful reply it is true,
            // and later runs neither repeat the call nor enable the buttons through this branch.
            boolean eulaStored = preferences.getBoolean("user_eula_accepted_stored", false);

            if (!eulaStored) {
                // Stored email and password are sent with the acceptance; missing values are sent
                // as empty strings.
                ServerRequests.acceptEula(MainMenuActivity.this, PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(MainMenuActivity.this).getString("password", ""), new ResponseCallback() {
                    @Override
                    public void onReply(String message) {
                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).edit();
                        prefEditor.putBoolean("user_eula_accepted_stored", true);
                        prefEditor.commit();

                        // Goes through the static helper because this runs inside the anonymous
                        // callback.
                        enableMenuAfterEula(MainMenuActivity.this);

                    }

                    @Override
                    public void onFailure(ServerError error) {

                    }
                });
            }
        }
    }

    private void refreshMenuState() {
        // Posted, not called, so the device report runs on a later turn of the main looper after
        // onCreate returns; it still runs on the UI thread.
        mainHandler.post(this::reportDeviceInfoAsync);

        // Guards against a layout without the badge view.
        if (newGameView != null) {
            int totApps = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("android_new_app", 0);

            if (totApps > 0) {
                newGameView.setVisibility(View.VISIBLE);

                try {
                    // Twelve frames at 40 ms give a 480 ms cycle that repeats.
                    AnimationDrawable frameAnimation = createNewGameAnimation(40);
                    newGameView.setImageDrawable(frameAnimation);

                    // Starting is deferred through the view's queue so the animation begins after
                    // the drawable is attached to a displayed view; starting it during onCreate
                    // may not animate.
                    newGameView.post(new Runnable() {
                        @Override
                        public void run() {
                            startFrameAnimation(frameAnimation);
                        }
                    });
                } catch (Exception e) {

                }
            } else {
                newGameView.setVisibility(View.GONE);
            }
        }

        versionButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        rankingsButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        storeButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        facebookButton.setVisibility(View.VISIBLE);
        twitterButton.setVisibility(View.VISIBLE);
        moreGamesButton.setVisibility(View.VISIBLE);
        rssButton.setVisibility(View.VISIBLE);

        // The server-supplied marquee text is shown only when non-empty; the empty default hides
        // it.
        String message = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("android_mes", "");
        if (!message.equals("")) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            // A TextView scrolls marquee text only while it is selected.
            messageView.setSelected(true);

            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read at tap time, so a link stored after the menu was built is
                    // still used; an empty link makes the tap do nothing.
                    String url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("android_mes_link", "");
                    if (!url.equals("")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            if (AppConstants.DEBUG_LOGGING) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift.
            messageView.setVisibility(View.INVISIBLE);
            messageView.setText("");
            messageView.setSelected(false);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());

        // One-time welcome for a new guest account; onResume skipped the server check for this
        // case.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("guest_account_created", false)) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            AppUtils.showMessageDialog(this, "Welcome!", "Your nickname is\n\n" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nickname", "") +
                    "\n\nPlease go to Settings > Account if you would like to change nickname or convert this guest account into a registered account.\n\nEnjoy the game!", new AppUtils.ConfirmCallback() {
                @Override
                public void onComplete() {

                    // The flag is cleared before the checks start, so the next onResume runs the
                    // normal server version request.
                    prefEditor.putBoolean("guest_account_created", false);
                    prefEditor.commit();

                    runLaunchChecks(MainMenuActivity.this);
                }

                @Override
                public void onCancel() {
                    // Dismissing clears the flag without running the launch checks; they run on
                    // the next resume through requestServerStatus.
                    prefEditor.putBoolean("guest_account_created", false);
                    prefEditor.commit();
                }
            });
        }
    }

    /**
     * Static bridges let anonymous callbacks reach private members through an explicit activity
     * reference.
     */
    static void runLaunchChecks(MainMenuActivity activity) {
        activity.checkPrivacyConsent();
    }

    static void enableMenuAfterEula(MainMenuActivity activity) {
        activity.enableMenuButtons();
    }

    static Handler getMainHandler(MainMenuActivity activity) {
        return activity.mainHandler;
    }

    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Screens are opened by action string, so each target must declare a matching intent
            // filter.
            startActivity(new Intent("com.dradebex.activity.GAMES"));
        }
    }

    private class RankingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent("com.dradebex.activity.RANKINGSMENU"));
        }
    }

    private class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent("com.dradebex.activity.SETTINGS"));
        }
    }

    private class StoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent i = new Intent("com.dradebex.activity.MAINSTORE");
            // The store screen is told which screen opened it; the consent dialog below sends the
            // same value.
            i.putExtra("FROM_ACTIVITY", "MainMenuActivity");
            startActivity(i);
        }
    }

    private class VersionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            AppUtils.showVersionInfo(MainMenuActivity.this);
        }
    }

    private class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent("com.dradebex.activity.HELP"));
        }
    }

    private class FacebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Opens an external web page in whatever app handles the view intent; the Twitter and
            // RSS listeners work the same way.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/Game-Studio/100000000000000"));
            startActivity(intent);
        }
    }

    private class TwitterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/Game_Studio"));
            startActivity(intent);
        }
    }

    private class RssClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example"));
            startActivity(intent);
        }
    }

    private class MoreGamesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent("com.dradebex.activity.MORE_GAMES");
            startActivity(intent);
        }
    }

    private void onLogoClicked(View v) {
        // Reachable only when the logo listener was attached, which needs a valid stored email.
        startActivity(new Intent("com.dradebex.activity.ADMIN"));
    }

    private void enableMenuButtons() {

        // Only the four main buttons are reset to full alpha here; the touch feedback dims and
        // restores them as well.
        playButton.setAlpha(1.0f);
        rankingsButton.setAlpha(1.0f);
        settingsButton.setAlpha(1.0f);
        storeButton.setAlpha(1.0f);

        versionButton.setEnabled(true);
        playButton.setEnabled(true);
        rankingsButton.setEnabled(true);
        settingsButton.setEnabled(true);
        storeButton.setEnabled(true);
        helpButton.setEnabled(true);
        facebookButton.setEnabled(true);
        twitterButton.setEnabled(true);
        moreGamesButton.setEnabled(true);
        rssButton.setEnabled(true);
    }

    // Premium users skip the consent checks; otherwise consent must be settled before the user checks run
    private void checkPrivacyConsent() {

        // Premium users skip the consent checks and go straight to the account checks.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
            checkUserStatus();
            return;
        }

        // Consent is required but ads cannot yet be requested: play is disabled and the privacy
        // screen opens. The chain stops here and runs again from onResume when the user returns.
        if (GoogleConsentManager.getInstance().usesUmp(getBaseContext()) && GoogleConsentManager.getInstance().isPrivacyOptionsRequired(getBaseContext()) && !GoogleConsentManager.getInstance().canRequestAds()) {
            playButton.setEnabled(false);

            startActivity(new Intent("com.dradebex.activity.USER_PRIVACY"));
            return;
        }

        // Consent allows ads, but checkRequiredPrefs reports missing settings: play is disabled
        // and the user is offered a choice.
        if (GoogleConsentManager.getInstance().usesUmp(getBaseContext()) && GoogleConsentManager.getInstance().isPrivacyOptionsRequired(getBaseContext()) && GoogleConsentManager.getInstance().canRequestAds()
                && !GoogleConsentManager.getInstance().checkRequiredPrefs(getApplicationContext())) {
            playButton.setEnabled(false);

            // The first callback's completion opens settings and the second's opens the store;
            // cancelling either leaves play disabled until a later check enables it.
            AppUtils.showConfirmDialog(this, new AppUtils.ConfirmCallback() {
                @Override
                public void onComplete() {
                    startActivity(new Intent("com.dradebex.activity.SETTINGS"));
                }

                @Override
                public void onCancel() {

                }
            }, new AppUtils.ConfirmCallback() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent("com.dradebex.activity.MAINSTORE");
                    intent.putExtra("FROM_ACTIVITY", "MainMenuActivity");
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }

        // Reached only when no consent step is pending.
        checkUserStatus();
    }

    /**
     * Builds the looping badge from the twelve preloaded frames, each shown for frameDuration
     * milliseconds.
     */
    private AnimationDrawable createNewGameAnimation(int frameDuration) {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        try {

            // Running out of memory ends the loop early; the animation keeps the frames already
            // added and is still returned.
            for (int i = 0; i < newGameFrames.length; i++) {
                Drawable newGameFrame = newGameFrames[i];
                animationDrawable.addFrame(newGameFrame, frameDuration);
            }

        } catch (OutOfMemoryError e) {
        }

        // Not one-shot, so after the last frame it wraps back to the first.
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

    /**
     * Runs on the main looper through mainHandler; nothing here moves the work to another thread.
     */
    private void reportDeviceInfoAsync() {
        reportDeviceInfo();
    }

    // Report device info to the server
    private void reportDeviceInfo() {

        // Any failure while gathering or sending is swallowed, so the menu never fails because of
        // this report.
        try {

            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

            // APP VERSION
            String appVersion;

            try {

                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);

                // Version name plus code, for example "2.1 (21)"; an unknown package falls back to
                // "N/A".
                appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "N/A";
            }

            // OS VERSION & DEVICE NAME

            String osVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
            // Produces strings such as "13 (API 33)" for the OS and brand plus model for the
            // device.
            String deviceName = Build.BRAND + " " + Build.MODEL;

            editor.putString("appVersion", appVersion);
            editor.putString("osVersion", osVersion);
            editor.putString("deviceName", deviceName);

            // LOCALE
            {
                String code = null;
                try {

                    code = LocationHelper.getInstance().getCountryCode2();

                    // A null code or "XX" is replaced by the default country code from AppUtils,
                    // as are all exceptions.
                    if (code == null || code.equals("XX")) {
                        editor.putString("locale", AppUtils.getDefaultCountryCode());
                    } else {
                        editor.putString("locale", code);
                    }
                } catch (IOException e) {
                    editor.putString("locale", AppUtils.getDefaultCountryCode());
                } catch (Exception e) {
                    editor.putString("locale", AppUtils.getDefaultCountryCode());
                }
            }

            // The token callback runs later and writes through the same editor, so the send below
            // uses the registration id stored by an earlier run, or "0" when none is stored.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {

                    if (!task.isSuccessful()) {
                        return;
                    }

                    String refreshedToken = task.getResult();

                    // The commit here writes the token along with anything else pending in the
                    // shared editor.
                    editor.putString("registration_id", refreshedToken);
                    editor.commit();
                }
            });


            // Committed before reading back, because submitDeviceInfo takes its values from the
            // stored preferences, not from the local strings.
            editor.commit();

            // Defaults here mark missing data: "XX" for locale and "0" for the registration id.
            submitDeviceInfo(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("password", ""), PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("locale", "XX"),
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("appVersion", ""), PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("deviceName", ""),
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("osVersion", ""), PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("registration_id", "0"));

        } catch (Exception e) {
        }
    }

    /**
     * Static because it needs only the drawable; it is called from the view's posted runnable.
     */
    private static void startFrameAnimation(AnimationDrawable animationDrawable) {

        animationDrawable.start();

    }

    private void submitDeviceInfo(String email, String password,
                                  String locale, String appVersion, String deviceName, String osVersion,
                                  String registrationKey) {

        // Sends the fields without a callback, so this class sees neither the reply nor any
        // failure.
        ServerRequests.updateUser(MainMenuActivity.this, email, password,
                locale, appVersion, deviceName, osVersion, registrationKey);
    }
}

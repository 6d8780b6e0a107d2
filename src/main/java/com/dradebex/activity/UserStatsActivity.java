/*
 * Shows a player's statistics and profile picture, as a vertical list of label/value rows appended
 * to statisticsLayout. onCreate inflates the layout through initViews and then takes one of two
 * paths. With no USER_EMAIL extra, it builds the rows at once from intent extras. Otherwise
 * loadRemoteProfile asks the server, and the reply is turned into rows on the main thread by a
 * posted UpdateUI. Both paths end with an achievements row, and the remote path adds a
 * pair-statistics row for the logged-in user's own profile. Picture notices arrive through
 * AvatarListener, which also posts to the main-thread handler; onDestroy nulls the view fields
 * those runnables check.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.UserStats;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.text.NumberFormat;

public class UserStatsActivity extends Activity {

    private BackButton backButton;
    private LinearLayout statisticsLayout;
    private RelativeLayout relativeLayout;
    private ImageView userImage;
    private TextView nameView;
    /**
     * The one listener instance handed to ProfilePictureManager in onCreate; its callbacks resize
     * and fill userImage.
     */
    private final AvatarListener avatarCallback = new AvatarListener();
    /**
     * nickname and email are assigned only on the remote-profile path in onCreate; on the local
     * path both stay null.
     */
    private String nickname;
    private String email;
    /**
     * Bound to the main looper in onCreate; server and picture callbacks post through it so that
     * view changes happen on the UI thread.
     */
    private Handler handler;

    /**
     * Inflates one generalstatisticlayout row, gives both of its text views a fixed height, and
     * appends the row to statisticsLayout, so rows appear in call order.
     */
    private void addStatRow(String label, String value) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View singleStatRow = inflater.inflate(R.layout.generalstatisticlayout, null);

        TextView title = singleStatRow.findViewById(R.id.title);
        title.setText(label);
        // The cast requires title's parent in that layout to be a RelativeLayout. The same params
        // object is then given to points, so both views share one height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // The height is 45 dp converted to pixels: at density 2.0 this is 90 px, and the int cast
        // truncates, so density 1.5 gives 67 px rather than 67.5.
        params.height = (int) (45 * ViewFactory.getDisplayMetrics(this).density);
        title.setLayoutParams(params);
        title.requestLayout();

        TextView points = singleStatRow.findViewById(R.id.points);
        points.setText(value);
        points.setLayoutParams(params);
        points.requestLayout();

        statisticsLayout.addView(singleStatRow);
    }

    private void addIntStatRow(String label, int value) {
        // %d adds no grouping separator, so 1500 is shown as 1500.
        addStatRow(label, String.format("%d", value));
    }

    /**
     * Only when IS_PREMIUM is set, attaches a click listener to the whole statistics list that
     * assembles a share text from us and stored preferences.
     */
    private void setupShareClick(final UserStats us) {
        if (AppConstants.IS_PREMIUM) {
            statisticsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The locale preference falls back to "XX" when unset, and that code is passed
                    // to getCountryName.
                    final String country = AppUtils.getCountryName(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("locale", "XX"));
                    final double wo = us.gamesWon;
                    final double pcp = us.gamesPlayed;
                    String pc = "0%";

                    final NumberFormat nf1 = NumberFormat.getPercentInstance();
                    // Both counts must be positive for a ratio; otherwise pc stays "0%". The
                    // percent format multiplies by 100, so 7 won of 20 played gives 0.35, shown as
                    // "35.0%" in an English locale.
                    if (wo > 0 && pcp > 0)
                    {
                        nf1.setMinimumFractionDigits(1);
                        pc = nf1.format(wo/pcp);
                    }
                    // Used only by the longer format string; the default title applies when the
                    // preference is unset.
                    String yahtzeeTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");
                    String shareText = String.format(getString(R.string.user_profile_fb_yahtzee), us.title, nickname, country, us.gamesPlayed, us.gamesWon, pc, us.highestClassicScore, us.highestMaxiScore, yahtzeeTitle, us.highestYahtzeeScore);
                    
                    // With enable_yahtzee off, the shorter string is used, which takes eight
                    // arguments and leaves out yahtzeeTitle and highestYahtzeeScore.
                    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false)) {
                        shareText = String.format(getString(R.string.user_profile_fb), us.title, nickname, country, us.gamesPlayed, us.gamesWon, pc, us.highestClassicScore, us.highestMaxiScore);
                    }
                }
            });
        }
    }

    /**
     * Finishes the activity when the stored email or password preference is absent or empty, since
     * both fall back to the same "" default.
     */
    private void finishIfNotLoggedIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String storedEmail = prefs.getString("email", "");
        String storedPw = prefs.getString("password", "");
        if (storedEmail.equals("") || storedPw.equals("")) {
            finish();
        }
    }

    /**
     * Builds the rows from intent extras without any server call, using fixed level thresholds;
     * missing int extras count as 0.
     */
    private void showLocalStats(Bundle extras) {
        int points = extras.getInt("USER_TOTAL_POINTS", 0);
        addIntStatRow(getString(R.string.yw_points), points);

        // calculate title and stats to next level
        int level = extras.getInt("USER_CURR_LEVEL", 0);
        addIntStatRow(getString(R.string.current_level_stats), level);

        String title = extras.getString("USER_CURR_TITLE");
        addStatRow(getString(R.string.current_title), title);

        String nextTitle;
        int nextLevel = 0;
        // Maps the current level to the next title and its point threshold. Levels outside 1 to 5,
        // including the default 0, leave nextLevel at 0 and use the no_more_levels text.
        switch (level) {
            case 1:
                nextTitle = "Expert";
                nextLevel = 300;
                break;
            case 2:
                nextTitle = "Specialist";
                nextLevel = 1000;
                break;
            case 3:
                nextTitle = "Professional";
                nextLevel = 2000;
                break;
            case 4:
                nextTitle = "Master";
                nextLevel = 5000;
                break;
            case 5:
                nextTitle = "God";
                nextLevel = 10000;
                break;
            default:
                nextTitle = getString(R.string.no_more_levels);
        }

        int played = extras.getInt("USER_PLAYED_GAMES", 0);
        int won = extras.getInt("USER_WON_GAMES", 0);

        addStatRow(getString(R.string.next_title), nextTitle);
        // Points left is the threshold minus points: level 2 with 640 points gives 1000 - 640 =
        // 360. A zero threshold means there is no further level, so "0" is shown.
        addStatRow(getString(R.string.points_left_to_reach_next_level), nextLevel == 0 ? "0" : String.format("%d", nextLevel - points));
        addIntStatRow(getString(R.string.played_games), played);
        addIntStatRow(getString(R.string.won_games), won);
        // The played > 0 test avoids dividing by zero. With 7 won of 20 played, 100.0 * 7 / 20 =
        // 35.0, shown as "35.0%"; %% prints a literal percent sign.
        addStatRow(getString(R.string.win_ratio), String.format("%.1f%%", played > 0 ? 100.0 * won / played : 0.0));
        addIntStatRow(getString(R.string.tie_games), extras.getInt("USER_TIE_GAMES", 0));
        addIntStatRow(getString(R.string.lost_games), extras.getInt("USER_LOST_GAMES", 0));
        addIntStatRow(getString(R.string.highest_classic_yatzy_score), extras.getInt("USER_HIGHEST_SCORE", 0));
        addIntStatRow(getString(R.string.highest_maxi_yatzy_score), extras.getInt("USER_HIGHEST_SCORE", 0));

        // An empty TextView serves as a spacer between the statistics rows and the achievements
        // row.
        TextView padding = new TextView(this);
        padding.setText("");
        statisticsLayout.addView(padding);

        addAchievementsRow();
    }

    /**
     * Must run before any row is added, because it sets the content view and resolves the view
     * fields that addStatRow and the callbacks use. It also hands this activity to the back
     * button.
     */
    private void initViews() {
        setContentView(R.layout.userstats);
        relativeLayout = findViewById(R.id.relativeLayout);
        statisticsLayout = findViewById(R.id.generalStatistics);
        userImage = findViewById(R.id.userImage);
        nameView = findViewById(R.id.userName);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
    }

    /**
     * Requests another player's statistics. enable_yahtzee is sent as 1 or 0 and allow_http as a
     * boolean. The response text arrives through onReply(String), which posts UpdateUI to the main
     * looper; onFailure(ServerError) does nothing.
     */
    private void loadRemoteProfile(String email, String nickname) {
        ServerRequests2.getUserStatistics(this, email, true,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_yahtzee", false) ? 1 : 0,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", false),
                new ResponseCallback() {
            // Carries the reply and the profile identity onto the main thread. run builds the same
            // rows as showLocalStats, with nickname and country rows first and an optional
            // game-type row.
            class UpdateUI implements Runnable {

                private String response;
                private String nickname;
                private String pemail;

                UpdateUI(String response, String nickname, String pemail) {
                    this.response = response;
                    this.nickname = nickname;
                    this.pemail = pemail;
                }

                @Override
                public void run() {
                    // Skips all UI work when the activity is finishing or onDestroy has already
                    // nulled the views, since the reply can arrive after the screen is gone.
                    if (isFinishing()) {
                        return;
                    }

                    if (nameView == null) {
                        return;
                    }

                    // A reply of exactly "0" is treated as an unknown user: a dialog is shown and
                    // no rows are built.
                    if (response.equals("0")) {
                        AppUtils.showMessageDialog(UserStatsActivity.this, "Unknown User", "The user could not be located in Yatzy World.");
                        return;
                    }

                    // UserStats parses the reply text, and setupShareClick then attaches its
                    // premium-only listener using these values.
                    final UserStats us = new UserStats(response);
                    setupShareClick(us);

                    nameView.setText(nickname);
                    addStatRow(getString(R.string.user_nickname), nickname);
                    addStatRow(getString(R.string.user_country), AppUtils.getCountryName(us.countryCode));

                    int points = us.totalPoints;
                    addIntStatRow(getString(R.string.yw_points), points);

                    // calculate title and stats to next level
                    int level = us.level;
                    addIntStatRow(getString(R.string.current_level_stats), level);

                    addStatRow(getString(R.string.current_title), us.title);

                    String nextTitle;
                    int nextLevel = 0;
                    // Uses the same level mapping as showLocalStats, but titles and thresholds
                    // come from the l2..l6 and l2_low..l6_low preferences, with the fixed values
                    // as defaults.
                    switch (level) {
                        case 1:
                            nextTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("l2", "Expert");
                            nextLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l2_low", 300);
                            break;
                        case 2:
                            nextTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("l3", "Specialist");
                            nextLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l3_low", 1000);
                            break;
                        case 3:
                            nextTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("l4", "Professional");
                            nextLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l4_low", 2000);
                            break;
                        case 4:
                            nextTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("l5", "Master");
                            nextLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l5_low", 5000);
                            break;
                        case 5:
                            nextTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("l6", "God");
                            nextLevel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l6_low", 10000);
                            break;
                        default:
                            nextTitle = getString(R.string.no_more_levels);
                    }

                    addStatRow(getString(R.string.next_title), nextTitle);
                    // The no-level case is decided by comparing titles rather than nextLevel, so a
                    // preference title equal to the no_more_levels text also yields "0".
                    // Otherwise, level 3 with 1500 points and the default threshold of 2000 gives
                    // "500".
                    if (nextTitle.equals(getString(R.string.no_more_levels))) {
                        addStatRow(getString(R.string.points_left_to_reach_next_level), "0");
                    } else {
                        addStatRow(getString(R.string.points_left_to_reach_next_level), String.format("%d", nextLevel - points));
                    }
                    addIntStatRow(getString(R.string.played_games), us.gamesPlayed);
                    addIntStatRow(getString(R.string.won_games), us.gamesWon);

                    final double wo = us.gamesWon;
                    final double pcp = us.gamesPlayed;
                    // Both counts must be positive. The percent format with one minimum fraction
                    // digit turns 3 won of 8 played into 0.375, shown as "37.5%" in an English
                    // locale.
                    if (wo > 0 && pcp > 0) {
                        final NumberFormat nf1 = NumberFormat.getPercentInstance();
                        nf1.setMinimumFractionDigits(1);
                        addStatRow(getString(R.string.win_ratio), nf1.format(wo / pcp));
                    } else {
                        addStatRow(getString(R.string.win_ratio), "0%");
                    }

                    addIntStatRow(getString(R.string.tie_games), us.gamesTied);
                    addIntStatRow(getString(R.string.lost_games), us.gamesLost);
                    addIntStatRow(getString(R.string.highest_classic_yatzy_score), us.highestClassicScore);
                    addIntStatRow(getString(R.string.highest_maxi_yatzy_score), us.highestMaxiScore);
                    
                    // The extra game-type row appears only when enable_yahtzee is on, and its
                    // label includes the configured yahtzee_title.
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false)) {
                        String yahtzeeTitle = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");
                        addIntStatRow(getString(R.string.highest_gt_score, yahtzeeTitle), us.highestYahtzeeScore);
                    }

                    TextView padding = new TextView(UserStatsActivity.this);
                    padding.setText("");

                    statisticsLayout.addView(padding);

                    addAchievementsRow();

                    // The pair-statistics row is added only when the shown profile's email equals
                    // the stored login email, ignoring case, which means the user is viewing their
                    // own profile.
                    if (pemail.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""))) {
                        TextView padding2 = new TextView(UserStatsActivity.this);
                        padding2.setText("");

                        statisticsLayout.addView(padding2);

                        addPairStatsRow();
                    }
                }
            }

            @Override
            public void onReply(String response) {
                // Hands the reply to the main looper so that all view changes happen there.
                // nickname and email here are the method's parameters, not the fields.
                handler.post(new UpdateUI(response, nickname, email));
            }

            @Override
            public void onFailure(ServerError error) {
            }
        });
    }

    /**
     * Appends a tappable row that opens the ACHIEVEMENTS activity. The intent reads the email and
     * nickname fields at tap time, not when the row is built.
     */
    private void addAchievementsRow() {
        statisticsLayout.addView(ViewFactory.createRankingNoImageView(getApplicationContext(),
                ViewFactory.RowPosition.SINGLE,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                getString(R.string.achievements),
                getString(R.string.achievements_earned_by, nickname),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent("com.dradebex.activity.ACHIEVEMENTS");
                        i.putExtra("USER_EMAIL", email);
                        i.putExtra("USER_NICKNAME", nickname);
                        startActivity(i);
                    }
                }));
    }

    /**
     * Appends the pair-statistics row. A tap opens the FRIENDS activity when the pair_statistics
     * preference is true. Otherwise it shows a dialog whose positive button opens the MAINSTORE
     * activity and whose negative button only closes it.
     */
    private void addPairStatsRow() {
        statisticsLayout.addView(ViewFactory.createRankingNoImageView(getApplicationContext(),
                ViewFactory.RowPosition.SINGLE,
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                getString(R.string.pair_statistics),
                getString(R.string.view_per_opponent_stats_friends),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pair_statistics", false)) {
                            Intent i = new Intent("com.dradebex.activity.FRIENDS");
                            i.putExtra("FROM_ACTIVITY", "pair_stats_friends");
                            startActivity(i);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UserStatsActivity.this);
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setTitle(getString(R.string.pair_statistics));
                            String errorMsg = getString(R.string.to_enable_this_feature_must_purchase);
                            builder.setMessage(errorMsg);
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setPositiveButton(getString(R.string.visit_store), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("com.dradebex.activity.MAINSTORE");
                                    intent.putExtra("FROM_ACTIVITY", "UserStatsActivity");
                                    UserStatsActivity.this.startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }
                }));
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // initViews comes first because both statistics paths append rows to statisticsLayout.
        initViews();
        // Created before loadRemoteProfile and the picture manager run, so their callbacks have a
        // handler to post to.
        handler = new Handler(Looper.getMainLooper());

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // The presence of USER_EMAIL selects the path: when it is absent, the local stats come
        // from extras; when it is present, the server is asked about that player.
        if (extras.getString("USER_EMAIL") == null) {
            showLocalStats(extras);
        } else {
            // show stats for remote player
            nickname = extras.getString("USER_NICKNAME");
            email = extras.getString("USER_EMAIL");
            loadRemoteProfile(email, nickname);
        }

        // Shows a picture right away if getProfilePicture returns one, and the cached "user"
        // drawable otherwise; a later picture comes in through avatarCallback.
        Bitmap image = new ProfilePictureManager(UserStatsActivity.this, avatarCallback).getProfilePicture(email);
        if (image != null) {
            userImage.setImageBitmap(image);
        } else {
            userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(UserStatsActivity.this, "user"));
        }
    }

    /**
     * Clears the views and nulls the fields. Runnables still queued then bail out through their
     * isFinishing and view-field null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backButton != null) {
            backButton.reset();
        }
        // unbindDrawables runs before relativeLayout is nulled, because it needs the root view.
        AppUtils.unbindDrawables(relativeLayout);
        if (statisticsLayout != null) {
            statisticsLayout.removeAllViews();
        }
        statisticsLayout = null;
        relativeLayout = null;
        nameView = null;
        userImage = null;
        backButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the stored login on every resume, so a login cleared while the screen was in
        // the background closes it on return. The check is skipped when the activity is already
        // finishing.
        if (!isFinishing()) {
            finishIfNotLoggedIn();
        }
    }

    /**
     * Receives picture-ready notices and forwards each one through handler as an AvatarReady, so
     * view work runs on the main thread.
     */
    private class AvatarListener implements ProfilePictureManager.ProfilePictureListener {

        class AvatarReady implements Runnable {

            private String email;

            AvatarReady(String email) {this.email = email;}

            @Override
            public void run() {
                // Returns early if the activity is finishing or onDestroy has cleared userImage.
                if (isFinishing() || userImage == null)
                    return;

                DisplayMetrics metrics = ViewFactory.getDisplayMetrics(UserStatsActivity.this);
                Bitmap bm = null;
                // Looks up the bitmap by cache key instead of receiving it in the callback; if the
                // bitmap is absent, the "user" placeholder is shown instead.
                bm = BitmapCache.getInstance().get(AppUtils.toCacheKey(email));

                // The size factor depends on screen class: 1.4 on tablets, else 1.3 on large
                // screens, else 1.2. A phone at density 3.0 gets 45 * 3.0 * 1.2 = 162 px on each
                // side.
                double minMp = AppUtils.isTablet(UserStatsActivity.this) ? 1.4 : AppUtils.isLargeScreen(getApplicationContext()) ? 1.3 : 1.2;

                // Only notices for the profile being shown change the image; pictures for other
                // emails are ignored.
                if (email.equals(UserStatsActivity.this.email)) {
                    ViewGroup.LayoutParams p = userImage.getLayoutParams();
                    p.height = (int)(45 * metrics.density * minMp);
                    p.width = (int)(45 * metrics.density * minMp);
                    userImage.setLayoutParams(p);
                    if (bm != null) {
                        userImage.setImageBitmap(bm);
                    } else {
                        userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(UserStatsActivity.this, "user"));
                    }
                    userImage.requestFocus();
                }
            }
        }

        @Override
        public void onPictureReady(String email) {
            if (isFinishing())
                return;

            // Returns without posting if onCreate has not yet created the handler.
            if (handler == null)
                return;

            handler.post(new AvatarReady(email));
        }

        @Override
        public void onPictureUpdated(String email) {
        }
    }
}

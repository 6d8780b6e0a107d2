package com.dradebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.dradebex.R;
import com.dradebex.achievement.Achievement;
import com.dradebex.achievement.AchievementParser;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.AppConstants;
import com.dradebex.widget.BackButton;

public class AchievementsActivity extends Activity {
    private static final String TAG = "AchievementsActivity";
    /**
     * Trophy edge in density-independent pixels; addAchievementRow multiplies it by screen density
     * and a 1.0 to 1.2 size modifier, e.g. 40 × 2.0 density × 1.2 on a tablet gives 96 pixels.
     */
    private static final int TROPHY_SIZE_DP = 40;
    private static final String APP_STORE = "App Store";
    private static final String GOOGLE_PLAY = "Google Play";
    /**
     * Matched as a substring of achievement names; non-premium builds skip rows whose name
     * contains it.
     */
    private static final String FACEBOOK = "acebook";
    /**
     * Substring of achievement ids that marks the row which can be completed by rating the app.
     */
    private static final String LIKE_IT_TITLE = "I like it";

    private RelativeLayout rootLayout;
    private TextView titleView;
    private LinearLayout achievementsList;
    private TextView earnedView;
    private TextView pointsView;
    private ImageView userImage;
    private ProgressBar progressBar;
    private BackButton backButton;
    /**
     * Running totals filled by addAchievementRow and reset to zero at the start of each
     * showAchievements.
     */
    private int totalPoints = 0;
    private int earnedPoints = 0;
    private int totalCount = 0;
    private int earnedCount = 0;
    /**
     * Description of the latest header row; consecutive achievements with the same description
     * share that header.
     */
    private String currentHeader = null;
    /**
     * Main-looper handler that moves server and picture callbacks onto the UI thread; onDestroy
     * nulls it so late callbacks are dropped.
     */
    private Handler handler;
    private String userNickname, userEmail;
    private ReviewManager reviewManager;
    /**
     * Set only when requestReviewFlow succeeds; launchReviewFlow does nothing while it is null.
     */
    private ReviewInfo reviewInfo;
    private final UserImageCallback userImageCallback = new UserImageCallback();
    private final ClaimClickListener claimListener = new ClaimClickListener();

    private class UserImageCallback implements ProfilePictureManager.ProfilePictureListener {
        @Override
        public void onPictureReady(final String email) {
            if (isFinishing()) {
                return;
            }
            // Read once into a local so that onDestroy nulling the field between the check and the
            // post cannot cause a null dereference.
            Handler h = handler;
            if (h == null) {
                return;
            }
            h.post(() -> showUserImage(email));
        }

        /**
         * Reads the picture from BitmapCache by the email's cache key, so it depends on
         * ProfilePictureManager having stored it there; emails other than the shown user's change
         * nothing.
         */
        private void showUserImage(String email) {
            DisplayMetrics metrics = ViewFactory.getDisplayMetrics(AchievementsActivity.this);
            Bitmap bmp = BitmapCache.getInstance().get(AppUtils.toCacheKey(email));
            // Sizes
            double sizeModifier = 1.2;
            if (AppUtils.isTablet(AchievementsActivity.this)) {
                sizeModifier = 1.4;
            } else if (AppUtils.isLargeScreen(getApplicationContext())) {
                sizeModifier = 1.3;
            }
            if (email.equals(userEmail)) {
                ViewGroup.LayoutParams param = userImage.getLayoutParams();
                param.height = (int) (50 * metrics.density * sizeModifier);
                param.width = (int) (50 * metrics.density * sizeModifier);
                userImage.setLayoutParams(param);

                if (bmp != null) {
                    userImage.setImageBitmap(bmp);
                } else {
                    // If loading the profile picture fails, use the default user image
                    Drawable drawable = DrawableCache.getInstance().loadDrawable(AchievementsActivity.this, "user");
                    userImage.setImageDrawable(drawable);
                }
                userImage.requestFocus();
            }
        }

        @Override
        public void onPictureUpdated(String email) {
            // Ignore
        }
    }

    private class ClaimClickListener implements View.OnClickListener {
        public void onClick(View v) {
        }
    }

    /**
     * Closes the activity when the stored email or password is missing; called from onStart, so it
     * is checked again each time the activity returns to the foreground.
     */
    private void requireCredentials() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String email = preferences.getString("email", "");
        String pwd = preferences.getString("password", "");
        if (email.equals("") || pwd.equals("")) {
            finish();
        }
    }

    /**
     * Fetches achievements for the given email; failures are dropped, leaving the list and
     * summaries as they were.
     */
    private void loadAchievements(String email) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(ServerError response) {
                // Ignore
            }

            @Override
            public void onReply(final String res) {
                Handler h = handler;
                if (h == null) {
                    return;
                }
                h.post(() -> {
                    // achievementsList is null after onDestroy, so a reply arriving late is not
                    // rendered into a destroyed activity.
                    if (achievementsList != null) {
                        showAchievements(res);
                    }
                });
            }

            private void showAchievements(String data) {
                // Clears earlier rows and counters so a reload does not duplicate them.
                achievementsList.removeAllViews();
                totalPoints = earnedPoints = totalCount = earnedCount = 0;
                currentHeader = null;
                if (AppConstants.DEBUG_LOGGING)
                    Log.d(TAG, data);
                // The reply holds one achievement per line; lines for which AchievementParser
                // yields null are skipped by addAchievementRow.
                String[] achievements = data.split("\\n");
                for (int i=0; i<achievements.length; i++) {
                    Achievement achievement = AchievementParser.parse(achievements[i]);
                    addAchievementRow(achievement);
                }
                // Both views use the same format with (earned, total), e.g. 3 of 10 achievements
                // and 45 of 150 points.
                earnedView.setText(String.format(getString(R.string.achievements_format), earnedCount, totalCount));
                pointsView.setText(String.format(getString(R.string.achievements_format), earnedPoints, totalPoints));
                // Max is set before progress so the new progress is not clamped to an older,
                // smaller max.
                progressBar.setMax(totalPoints);
                progressBar.setProgress(earnedPoints);
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        };
        // The allow_http preference, false when unset, is passed to the request.
        boolean allowHttp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", false);
        ServerRequests.fetchUserAchievements(this, email, allowHttp, callback);
    }

    private void initViews() {
        setContentView(R.layout.achievements);
        rootLayout = findViewById(R.id.relativeLayout);
        titleView = findViewById(R.id.achievements_title);
        achievementsList = findViewById(R.id.achievements);
        earnedView = findViewById(R.id.achievements_earned);
        pointsView = findViewById(R.id.achievements_points);
        progressBar = findViewById(R.id.progressBar1);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
        userImage = findViewById(R.id.userImage);
    }

    /**
     * Requests review info at creation so it is usually ready before the user taps; in builds with
     * debug logging a FakeReviewManager replaces the real manager.
     */
    private void initReviewManager() {
        reviewManager = ReviewManagerFactory.create(getBaseContext());
        if (AppConstants.DEBUG_LOGGING)
            reviewManager = new FakeReviewManager(getBaseContext());
        final AchievementsActivity me = this;
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> me.onReviewFlowComplete(task));
    }

    /**
     * On failure the store page opens and the Rate achievement is saved right away, without any
     * user tap.
     */
    private void onReviewFlowComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We got the ReviewInfo object
            reviewInfo = task.getResult();
            Log.d(TAG, "initRewiew " + reviewInfo.describeContents());
        } else {
            // There was some problem: open the store page and give the reward anyway
            openStorePage();
            submitRateAchievement("Rate");
            Log.d(TAG, "Error while doing a rewiew, fuck it give reward any way!");
        }
    }

    /**
     * The Rate achievement is saved whatever the review outcome; the store page opens when the
     * task reports complete.
     */
    private void onReviewLaunchComplete(Task<Void> task) {
        Log.d(TAG, "isSuccessful " + task.isSuccessful());
        Log.d(TAG, "isCanceled " + task.isCanceled());
        Log.d(TAG, "isComplete " + task.isComplete());
        if (task.isComplete()) {
            // We do not check if the user actually rated; the reward is given either way
            openStorePage();
        } else if (task.isSuccessful()) {
            Log.d(TAG, "Achievement claimed!");
        }
        submitRateAchievement("Rate");
    }

    /**
     * Opens the app's Play Store listing through an ACTION_VIEW intent.
     */
    private void openStorePage() {
        final String appPackageName = "com.dradebex";

        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
        ));
    }

    /**
     * Adds a header when the description changes, then one row, counting every row not skipped so
     * totals match what is shown.
     */
    private void addAchievementRow(Achievement achievement) {
        if (achievement == null) {
            return;
        }
        if (!AppConstants.IS_PREMIUM && achievement.name.contains(FACEBOOK)) {
            // If not premium and facebook like achievement, skip it
            return;
        }
        // Grouping relies on the server ordering rows by description: descriptions A, A, B, A give
        // three headers A, B, A.
        if (currentHeader != null) {
            if (!achievement.description.equals(currentHeader)) {
                currentHeader = null;
            }
        }
        if (currentHeader == null) {
            currentHeader = achievement.description;
            LayoutInflater headerFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerRow = headerFlater.inflate(R.layout.headerlayout, null);
            TextView headerView = headerRow.findViewById(R.id.headerText);
            headerView.setText(currentHeader);
            achievementsList.addView(headerRow);
        }
        // Only the displayed name is rewritten; the skip check above used the unmodified name.
        String name = achievement.name.replace(APP_STORE, GOOGLE_PLAY);
        if (achievement.unlocked) {
            earnedPoints += achievement.points;
            earnedCount++;
        }
        totalCount++;
        totalPoints += achievement.points;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.achievementlayout, null);
        ImageView trophy = row.findViewById(R.id.trophy);
        // Trophy sizes
        android.view.ViewGroup.LayoutParams param = trophy.getLayoutParams();
        // Scale up on larger screens
        double sizeModifier = 1.0;
        if (AppUtils.isTablet(this)) {
            sizeModifier = 1.2;
        } else if (AppUtils.isLargeScreen(getApplicationContext())) {
            sizeModifier = 1.1;
        }
        // Density is read per call; e.g. density 2.0 on a large screen gives (int)(2.0 × 40 × 1.1)
        // = 88 pixels.
        param.height = (int) (ViewFactory.getDisplayMetrics(this).density * TROPHY_SIZE_DP * sizeModifier);
        param.width = (int) (ViewFactory.getDisplayMetrics(this).density * TROPHY_SIZE_DP * sizeModifier);
        trophy.setLayoutParams(param);
        trophy.requestLayout();
        // Set trophy image
        trophy.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "trophy"));
        // Set title
        TextView title = row.findViewById(R.id.title);
        // The id is shown as the title and the rewritten name as the description.
        title.setText(achievement.id);
        // Set points
        TextView points = row.findViewById(R.id.points);
        points.setText(String.format(getString(R.string.achievements_point), achievement.points));
        // Set name
        TextView description = row.findViewById(R.id.description);
        description.setText(name);
        ImageView checkImage = row.findViewById(R.id.checkImage);
        // Unlocked rows show "check", locked rows "check_square".
        String checkImageName = "check";
        if (!achievement.unlocked) {
            checkImageName = "check_square";
        }
        checkImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), checkImageName));
        // size modifier
        android.view.ViewGroup.LayoutParams checkParams = checkImage.getLayoutParams();
        // Check image is fixed at 40 dp times density, without the screen-size modifier used for
        // the trophy.
        checkParams.height = checkParams.width = (int)(40 * ViewFactory.getDisplayMetrics(this).density);
        // The "I like it" achievement can be completed from the own profile by rating the app
        if (achievement.id.contains(LIKE_IT_TITLE) && !achievement.unlocked) {
            // If its self profile, enable
            if (userEmail.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                    getString("email", ""))) {
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppUtils.showConfirmDialog(AchievementsActivity.this, new AppUtils.ConfirmCallback() {
                            public void onCancel() {
                                // Ignore
                            }

                            public void onComplete() {
                                launchReviewFlow();
                            }
                        });
                    }
                });
            }
        } else {
            // Premium members may claim unlocked achievements on their own profile
            if (AppConstants.IS_PREMIUM && achievement.unlocked &&
                    userEmail.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                            getString("email", ""))) {
                // Premium, unlocked and own profile: the achievement is stored as the row tag for
                // claimListener.
                row.setTag(achievement);
                row.setOnClickListener(claimListener);
            }
        }
        achievementsList.addView(row);
    }

    /**
     * Saves the named achievement for the signed-in user, with email and password read from
     * default preferences, empty strings when absent.
     */
    private void submitRateAchievement(String achievement) {
        ServerRequests.saveAchievement(this, PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                achievement
        );
    }

    /**
     * Does nothing until onReviewFlowComplete has stored reviewInfo, so taps before then or after
     * a failed request are ignored.
     */
    private void launchReviewFlow() {
        final AchievementsActivity me = this;
        if (reviewInfo == null) {
            return;
        }
        Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
        flow.addOnCompleteListener(task -> me.onReviewLaunchComplete(task));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras are required: without them the activity closes before any view or handler exists.
        if (extras == null) {
            finish();
            return;
        }
        // Created before loadAchievements so the reply has a handler to post to.
        handler = new Handler(Looper.getMainLooper());
        initViews();
        userEmail = extras.getString("USER_EMAIL");
        userNickname = extras.getString("USER_NICKNAME");
        titleView.setText(userNickname);
        loadAchievements(userEmail);
        // A cached picture is shown at once; otherwise the default image is set and
        // userImageCallback may replace it once loading completes.
        Bitmap bmp = new ProfilePictureManager(this, userImageCallback).getProfilePicture(userEmail);
        if (bmp != null) {
            userImage.setImageBitmap(bmp);
        } else {
            // If loading the profile picture fails, use the default user image
            Drawable drawable = DrawableCache.getInstance().loadDrawable(this, "user");
            userImage.setImageDrawable(drawable);
        }
        initReviewManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backButton != null) {
            backButton.reset();
        }
        // Views are unbound and fields nulled so callbacks arriving later see nulls and return
        // early.
        AppUtils.unbindDrawables(findViewById(R.id.relativeLayout));
        DrawableCache.getInstance().clear();
        backButton = null;
        if (achievementsList != null) {
            achievementsList.removeAllViews();
        }
        titleView = null;
        achievementsList = null;
        earnedView = null;
        pointsView = null;
        progressBar = null;
        userImage = null;
        handler = null;
        userNickname = null;
        userEmail = null;
        rootLayout = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already started a load; showAchievements clears rows and counters first, so
        // this second reply replaces rather than duplicates them.
        handler = new Handler(Looper.getMainLooper());
        userEmail = savedInstanceState.getString("USER_EMAIL");
        userNickname = savedInstanceState.getString("USER_NICKNAME");
        titleView.setText(userNickname);
        loadAchievements(userEmail);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys as the intent extras, read back in onRestoreInstanceState.
        savedInstanceState.putString("USER_EMAIL", userEmail);
        savedInstanceState.putString("USER_NICKNAME", userNickname);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFinishing()) {
            requireCredentials();
        }
    }
}

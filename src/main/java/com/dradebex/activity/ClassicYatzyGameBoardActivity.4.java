package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Board screen for one two-player classic game, identified by the GAME_ID intent extra. It shows
 * both score columns, the five dice with their hold locks, the roll control and the game-over
 * choices.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    // -------------------------------------------------------------------------
    // Activity state
    // -------------------------------------------------------------------------

    private static final String LOG_TAG = ClassicYatzyGameBoardActivity.class.getSimpleName();

    /** Key used in the intent extras bundle to pass the game ID. */
    public static final String GAME_ID = "gameID";

    private static final String ARG_ONE = "1";

    private static final String ARG_FOUR = "4";

    private static final String ARG_TWELVE = "12";

    /** Number of throws per turn. */
    private static final int MAX_THROWS = 3;

    // -------------------------------------------------------------------------
    // Views
    // -------------------------------------------------------------------------

    private ImageView chatButton;

    private TextView boardBCategory14;

    private ImageView lockImage1;

    private TextView boardBCategory15;

    private ImageView lockImage2;

    private TextView boardBTotal;

    private ImageView lockImage3;

    private TextView boardAOnes;

    private int selectedGameOverOption;

    private ImageView lockImage4;

    private TextView boardATwos;

    private ImageView lockImage5;

    private TextView boardAThrees;

    private String currentPlayerId;

    private ImageView diceImage1;

    private TextView boardAFours;

    private ImageView diceImage2;

    private TextView boardAFives;

    private ImageView diceImage3;

    private TextView boardASixes;

    private ImageView diceImage4;

    private TextView boardAUpperTotal;

    private ImageView diceImage5;

    private TextView boardABonus;

    private ImageView diceAnimImage1;

    private TextView boardACategory7;

    private ImageView diceAnimImage2;

    private TextView boardACategory8;

    private ImageView diceAnimImage3;

    private TextView boardACategory9;

    private ImageView diceAnimImage4;

    private TextView boardACategory10;

    private ImageView diceAnimImage5;

    private TextView boardACategory11;

    private ImageView rollButton;

    private TextView boardACategory12;

    private TextView sideText;

    private TextView boardACategory13;

    private RelativeLayout adContainer;

    private TextView throwsLeftText;

    private TextView boardACategory14;

    private TextView leftColumnCell1;

    private TextView boardACategory15;

    private TextView leftColumnCell2;

    private TextView boardATotal;

    private TextView leftColumnCell3;

    private Button onesButton;

    private TextView foursLabel;

    private Button twosButton;

    private TextView fivesLabel;

    private Button threesButton;

    private TextView leftColumnCell6;

    private Button foursButton;

    private TextView leftColumnCell7;

    private Button fivesButton;

    private TextView bonusLabel;

    private Button categoryButton6;

    private GameLayout gameLayout;

    private TextView leftColumnCell9;

    private Button onePairButton;

    private TextView leftColumnCell10;

    private Button twoPairsButton;

    private GameRecord game;

    private TextView leftColumnCell11;

    private Button threeOfKindButton;

    private TextView fourOfKindLabel;

    private Button fourOfKindButton;

    private TextView leftColumnCell13;

    private Button smallStraightButton;

    private TextView largeStraightLabel;

    private Button largeStraightButton;

    private TextView leftColumnCell15;

    private Button fullHouseButton;

    private TextView chanceLabel;

    private Button chanceButton;

    private ImageView bannerImage;

    private TextView leftColumnCell17;

    private Button yatzyButton;

    private TextView leftColumnCell18;

    private TextView playerOneName;

    private TextView boardBOnes;

    private TextView playerTwoName;

    private ImageView menuBackgroundImage;

    private TextView boardBTwos;

    private TextView gameInfo;

    private TextView boardBThrees;

    private ImageView infoImage;

    private ImageView scoreboardShadowImage;

    private TextView boardBFours;

    private ImageView backButton;

    private TextView boardBFives;

    private ImageView menuButton;

    private TextView boardBSixes;

    private Timer refreshTimer;

    private TextView boardBUpperTotal;

    private TimerTask refreshTask;

    private TextView boardBBonus;

    private Drawable[] diceDrawables;

    private TextView boardBCategory7;

    private TextView boardBCategory8;

    private TextView boardBCategory9;

    private TextView boardBCategory10;

    private TextView boardBCategory11;

    private TextView boardBCategory12;

    private TextView boardBCategory13;

    private boolean isPaused = false;

    private Handler uiHandler = null;

    private DisplayMetrics displayMetrics = null;

    /**
     * Per-die hold flags. A held die's value is taken from its image tag rather than from the game
     * record.
     */
    private boolean dice1Held = false;

    private boolean dice2Held = false;

    private boolean dice3Held = false;

    private boolean dice4Held = false;

    private boolean dice5Held = false;

    private boolean firstAdLoad = true;

    /**
     * An empty string means no pending action. setArrowButton compares each button's key against
     * it to pick the held arrow.
     */
    private String pendingAction = "";

    private boolean controlsLocked = false;

    private SoundPlayer notifier = null;

    /**
     * When set, the next refreshed turn update still plays the turn sound; that update then clears
     * it.
     */
    private boolean autoRollPending = false;

    private AdTakeover adBanner = null;

    private AdListenerImpl adListener = new AdListenerImpl();

    private boolean adShown = false;

    /**
     * Leaves the board, either by finishing the activity or, when the preference is set, by
     * staying and running the phase steps after a transition delay. The ad takeover is released in
     * both branches, so no ad outlives this call.
     */
    private void finishOrRestart() {
        if (AdConfig.isTimeToShowDelay(getBaseContext())) {
            startActivity(new Intent("com.dradebex.activity.ADSPLASH"));
        }
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
            if (adBanner != null) {
                AdTakeoverManager.getInstance().reset();
                adBanner.release();
                adBanner = null;
            }
            // The preference is in seconds and defaults to 2, giving 2000 ms. A value of 1.5 gives
            // 1500 ms, and the fraction below a millisecond is truncated.
            final int duration = (int) (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("android_transition_sec", 2) * 1000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity is unlocked before the phase steps run, and the steps run on
                    // the UI handler in this fixed order.
                    setActivityLocked(ClassicYatzyGameBoardActivity.this, false);
                    runPhaseTen(ClassicYatzyGameBoardActivity.this);
                    runPhaseNine(ClassicYatzyGameBoardActivity.this);
                    runPhaseTwelve(ClassicYatzyGameBoardActivity.this);
                    runPhaseFourteen(ClassicYatzyGameBoardActivity.this);
                    runPhaseFive(ClassicYatzyGameBoardActivity.this);
                }
            }, duration);
            // The next ad load is treated as a first load again.
            firstAdLoad = true;
        } else {
            if (adBanner != null) {
                AdTakeoverManager.getInstance().reset();
                adBanner.release();
                adBanner = null;
            }
            finish();
        }
    }

    private void disableRollButton() {
        // Clickable, enabled and the image are changed together so that the button's look always
        // matches whether it accepts taps.
        rollButton.setClickable(false);
        rollButton.setEnabled(false);
        rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_disabled"));
    }

    /**
     * Rebuilds the turn display from the game record. All dice, locks, the throw counter and the
     * roll button are hidden or disabled first, so each branch only has to reveal what applies.
     * refreshed tells a reload from a first display.
     */
    private void updateTurnState(boolean refreshed) {
        diceImage1.setEnabled(false);
        diceImage2.setEnabled(false);
        diceImage3.setEnabled(false);
        diceImage4.setEnabled(false);
        diceImage5.setEnabled(false);
        diceImage1.setVisibility(View.INVISIBLE);
        diceImage2.setVisibility(View.INVISIBLE);
        diceImage3.setVisibility(View.INVISIBLE);
        diceImage4.setVisibility(View.INVISIBLE);
        diceImage5.setVisibility(View.INVISIBLE);
        lockImage1.setVisibility(View.INVISIBLE);
        lockImage2.setVisibility(View.INVISIBLE);
        lockImage3.setVisibility(View.INVISIBLE);
        lockImage4.setVisibility(View.INVISIBLE);
        lockImage5.setVisibility(View.INVISIBLE);
        throwsLeftText.setVisibility(View.INVISIBLE);
        rollButton.setEnabled(false);
        updatePlayerNames();
        resetRollFlags();
        fadeOutOverlay();
        // Any phase other than 1 is handled as a finished game.
        if (game.getPhase() == 1) { // game is still active
            if (game.isTurnOf(currentPlayerId)) {
                loadAd(refreshed);
                // While it is this player's turn the refresh timer is cancelled. Only the branch
                // for the opponent's turn starts a timer again.
                if (null != refreshTask) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (null != refreshTimer) {
                    refreshTimer.cancel();
                    refreshTimer.purge();
                    refreshTimer = null;
                }
                // The sound plays on a first display, or once after autoRollPending was set.
                // Clearing the flag keeps it from repeating on later refreshes.
                if (!refreshed || autoRollPending) {
                    autoRollPending = false;
                    playElevatorSound();
                }
                restoreDice();
                // show user this is your turn
                if (game.getThrowsLeft() < MAX_THROWS) {
                    String info = (game.getThrowsLeft() > 0) ? String.format(getString(R.string.throws_left), game.getThrowsLeft()) : getString(R.string.no_throws_left);
                    gameInfo.setText(info);
                    gameInfo.setSelected(true);
                } else {
                    String info = String.format(getString(R.string.throws_left_info), game.getThrowsLeft(), game.getStatusText());
                    gameInfo.setText(info);
                    gameInfo.setSelected(true);
                }
                if (game.getThrowsLeft() > 0) {
                    enableRollButton();
                    throwsLeftText.setText(String.format("%d", game.getThrowsLeft()));
                    throwsLeftText.setVisibility(View.VISIBLE);
                } else {
                    setDiceEnabled(false);
                    disableRollButton();
                }
                int catIndex = playedCategoryIndex();
                // An index of 0 or less means no category animation is played.
                if (catIndex > 0) {
                    playFrameAnimation(catIndex);
                }
                controlsLocked = false;
                loadAd(false);
                refreshChatBadge();
                enableBackButton();
                updateChatButtonState();
                enableMenuButton();
            } else {
                gameInfo.setText(getString(R.string.not_your_turn));
                gameInfo.setSelected(true);
                disableRollButton();
                // A first display of the opponent's turn leaves the timer, chat and navigation
                // controls alone; a refresh re-enables them.
                if (refreshed) {
                    startAutoSaveTimer();
                    refreshChatBadge();
                    enableBackButton();
                    updateChatButtonState();
                    enableMenuButton();
                }
            }
        } else { // game is over
            if (null != refreshTask) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (null != refreshTimer) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            disableRollButton();
            gameInfo.setText(game.getStatusText());
            gameInfo.setSelected(true);
            // The dialog is offered only for games updated less than 2 minutes ago, so reopening
            // an older finished game does not show it again.
            if (DateUtils.minutesSince(game.getLastUpdated()) < 2) {
                // A resignation is recognised by the localized status text and gets its own
                // dialog.
                if (game.getStatusText().contains(getString(R.string.resigned_from_game))) {
                    showGameOverDialog2();
                } else {
                    showGameOverDialog();
                }
            }
            refreshChatBadge();
            enableBackButton();
            updateChatButtonState();
            enableMenuButton();
        }
    }

    private void enableRollButton() {
        rollButton.setEnabled(true);
        rollButton.setClickable(true);
        rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
    }

    /**
     * Shows a ready takeover and returns without leaving the board. In every other case the
     * takeover is released and the board is left through finishOrRestart.
     */
    private void showAdOrExit() {
        if (adBanner != null) {
            if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "1. Has a takeover");
            if (adBanner.isReady()) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                adBanner.showIn(adContainer, this);
                adBanner.display();
                // Its result is not used here.
                AdConfig.isTimeToShowDelay(getBaseContext());
                return; // early return on showing the ad
            } else {
                AdTakeoverManager.getInstance().reset();
                adBanner.release();
                // Clearing the field keeps finishOrRestart from releasing the same takeover a
                // second time.
                adBanner = null; // fall through to finish the activity
            }
        } else {
            // Loads synchronously as far as this method is concerned: the field is checked
            // straight after, and a takeover that is not yet ready is discarded rather than waited
            // for.
            loadAd(false);
            if (adBanner != null) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "2. Has a takeover");
                if (adBanner.isReady()) {
                    if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    adBanner.showIn(adContainer, this);
                    adBanner.display();
                    AdConfig.isTimeToShowDelay(getBaseContext());
                    return;
                } else {
                    AdTakeoverManager.getInstance().reset();

                    adBanner.release();
                    adBanner = null;

                }

            }
        }
        finishOrRestart();
    }

    /**
     * The top name is always the local player and the bottom one the opponent. Black marks whoever
     * is to move. Board B always shows the local player's scores and board A the opponent's,
     * whichever player number the local player has.
     */
    private void updatePlayerNames() {
        String p1 = (game.getPlayerNumber(currentPlayerId) == 1 ? game.getPlayerOneName() : game.getPlayerTwoName());
        String p2 = (game.getPlayerNumber(currentPlayerId) == 1 ? game.getPlayerTwoName() : game.getPlayerOneName());
        playerOneName.setText(p1);
        playerTwoName.setText(p2);
        if (game.getCurrentPlayerNumber() == game.getPlayerNumber(currentPlayerId)) {
            playerOneName.setTextColor(Color.BLACK);
            playerTwoName.setTextColor(Color.GRAY);
        } else {
            playerOneName.setTextColor(Color.GRAY);
            playerTwoName.setTextColor(Color.BLACK);
        }
        if (game.getPlayerNumber(currentPlayerId) == 1) {
            refreshBoardBPlayer1();
            refreshBoardAPlayer2();
        } else {
            refreshBoardAPlayer1();
            refreshBoardBPlayer2();
        }
    }

    private void clearSavedDice() {
        // One stored file per game, keyed by the game identifier.
        String fn = "currentDices" + game.getGameIdentifier();
        new FileStorage().deleteStoredFile(getApplicationContext(), fn);
    }

    /**
     * Shows scoreCommitted as text on an arrow background. arrowBranch picks right over left, a
     * score of 0 picks the red arrow, and the "_held" variant is used while pendingActionKey
     * equals pendingAction. pendingActionKey must not be null.
     */
    private void setArrowButton(Button button, int scoreCommitted, boolean arrowBranch, String pendingActionKey) {
        button.setText(String.valueOf(scoreCommitted));
        try {
            if (arrowBranch) {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_right_red_held" : "arrow_right_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_right_held" : "arrow_right"))));
            } else {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_left_red_held" : "arrow_left_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_left_held" : "arrow_left"))));
            }
        } catch (OutOfMemoryError e) {
            if (arrowBranch) {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_right_red_held" : "arrow_right_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_right_held" : "arrow_right"))));
            } else {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_left_red_held" : "arrow_left_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (pendingActionKey.equals(pendingAction) ? "arrow_left_held" : "arrow_left"))));
            }
        }
    }

    /** Dice values of the current throw; held dice keep the value shown on their image. */
    private int[] readDiceValues() {
        int[] diceValues = new int[5];
        // The switch key is the throw number still to come: 1 when no throws are left (read the
        // held string), 2 after one more (the saved string), 3 at the start of a turn (the rolled
        // string). Each source string must hold at least five digit characters, one per die. For
        // example, a rolled string "31562" gives {3, 1, 5, 6, 2}. With any other throw count, all
        // five values stay 0.
        switch (game.getThrowsLeft() + 1) {
            case 1:
                // The ternary yields an Object, so a held die's tag must be a non-null Integer.
                // Otherwise the cast or the unboxing throws.
                diceValues[0] = (Integer) (dice1Held ? diceImage1.getTag() : Integer.parseInt(game.getHeldDice().substring(0, 1)));
                diceValues[1] = (Integer) (dice2Held ? diceImage2.getTag() : Integer.parseInt(game.getHeldDice().substring(1, 2)));
                diceValues[2] = (Integer) (dice3Held ? diceImage3.getTag() : Integer.parseInt(game.getHeldDice().substring(2, 3)));
                diceValues[3] = (Integer) (dice4Held ? diceImage4.getTag() : Integer.parseInt(game.getHeldDice().substring(3, 4)));
                diceValues[4] = (Integer) (dice5Held ? diceImage5.getTag() : Integer.parseInt(game.getHeldDice().substring(4, 5)));
                break;
            case 2:
                diceValues[0] = (Integer) (dice1Held ? diceImage1.getTag() : Integer.parseInt(game.getSavedDice().substring(0, 1)));
                diceValues[1] = (Integer) (dice2Held ? diceImage2.getTag() : Integer.parseInt(game.getSavedDice().substring(1, 2)));
                diceValues[2] = (Integer) (dice3Held ? diceImage3.getTag() : Integer.parseInt(game.getSavedDice().substring(2, 3)));
                diceValues[3] = (Integer) (dice4Held ? diceImage4.getTag() : Integer.parseInt(game.getSavedDice().substring(3, 4)));
                diceValues[4] = (Integer) (dice5Held ? diceImage5.getTag() : Integer.parseInt(game.getSavedDice().substring(4, 5)));
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    diceValues[i] = Integer.parseInt(game.getRolledDice().substring(i, i + 1));
                }
                break;
        }
        return diceValues;
    }

    // -------------------------------------------------------------------------
    // Style
    // -------------------------------------------------------------------------

    /**
     * Applies drawables and layout sizes to all views of the board.
     */
    private void applyStyling() {
        gameLayout.layoutLeftTexts(leftColumnCell1, leftColumnCell2, leftColumnCell3, foursLabel, fivesLabel, leftColumnCell6, leftColumnCell7, bonusLabel, leftColumnCell9, leftColumnCell10, leftColumnCell11, fourOfKindLabel, leftColumnCell13, largeStraightLabel, leftColumnCell15, chanceLabel, leftColumnCell17, leftColumnCell18);
        gameLayout.layoutColumnTexts(boardBOnes, boardBTwos, boardBThrees, boardBFours, boardBFives, boardBSixes, boardBUpperTotal, boardBBonus, boardBCategory7, boardBCategory8, boardBCategory9, boardBCategory10, boardBCategory11, boardBCategory12, boardBCategory13, boardBCategory14, boardBCategory15, boardBTotal);
        gameLayout.layoutHeaderTexts(boardAOnes, boardATwos, boardAThrees, boardAFours, boardAFives, boardASixes, boardAUpperTotal, boardABonus, boardACategory7, boardACategory8, boardACategory9, boardACategory10, boardACategory11, boardACategory12, boardACategory13, boardACategory14, boardACategory15, boardATotal);
        gameLayout.layoutButtons(onesButton, twosButton, threesButton, foursButton, fivesButton, categoryButton6, onePairButton, twoPairsButton, threeOfKindButton, fourOfKindButton, smallStraightButton, largeStraightButton, fullHouseButton, chanceButton, yatzyButton);
        bannerImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_banner_classic"));
        final DisplayMetrics metrics = AppUtils.displayMetricsOf(this);
        // Banner size is 340 x 195 dp scaled by screen class. For example, at density 2.0 on a
        // medium screen it is 544 x 312 px, and fractions are truncated by the int cast.
        final double factor = AppUtils.isLargeScreen(getApplicationContext()) ? 1.0 : AppUtils.isMediumScreen(getApplicationContext()) ? 0.8 : 0.7;
        ViewFactory.setRelativeImageSize(bannerImage, (int) (340 * metrics.density * factor), (int) (195 * metrics.density * factor));
        menuBackgroundImage.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "menu_bg"));
        gameLayout.layoutThumbnail(menuBackgroundImage);
        scoreboardShadowImage.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "scoreboard_shadow"));
        gameLayout.layoutBadge(scoreboardShadowImage);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
        gameLayout.layoutHeaderImage(backButton);
        menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
        gameLayout.layoutLeftImage(menuButton);
        chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
        gameLayout.layoutSideImage(chatButton);
        gameLayout.layoutSideText(sideText);
        gameLayout.layoutLabel(playerOneName);
        gameLayout.layoutCaption(playerTwoName);
        gameLayout.layoutArcImages(diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5);
        gameLayout.layoutOffsetImages(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5);
        lockImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        gameLayout.layoutCenterImages(new ImageView[]{lockImage1, lockImage2, lockImage3, lockImage4, lockImage5});
        gameLayout.layoutTrailingImage(infoImage);
        gameLayout.layoutTrailingText(gameInfo);
        rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
        gameLayout.layoutTitle(throwsLeftText);
        gameLayout.layoutRollButton(rollButton);
    }

    /** Builds a looping animation over all dice frames, starting at the given frame. */
    private AnimationDrawable createDiceAnimation(int firstPos, int duration) {
        // The animation visits every frame exactly once, wrapping past the end to index 0 and
        // stopping on returning to firstPos. For example, with six frames and firstPos 4 the order
        // is 4, 5, 0, 1, 2, 3. firstPos must be within 0 to length - 1 and the array non-empty, or
        // the first addFrame throws an index exception.
        AnimationDrawable animation = new AnimationDrawable();
        int diceCounter = firstPos;
        do {
            animation.addFrame(diceDrawables[diceCounter++], duration);
            if (diceCounter >= diceDrawables.length) {
                diceCounter = 0;
            }
        } while (firstPos != diceCounter);
        // Loops until stopped, so the caller must stop it.
        animation.setOneShot(false);
        return animation;
    }

    private void showGameOverDialog() {
        // -1 means no list entry is chosen, so OK without a selection does nothing.
        selectedGameOverOption = -1;
        gameInfo.setText(R.string.gameover);
        gameInfo.setSelected(true);
        List<String> choices = new ArrayList<String>();
        String winner = String.format(getString(R.string.this_game_is_finished), (game.getWinnerNumber() == 1 ? game.getPlayerOneName() : game.getPlayerTwoName()), game.getPlayerOneName(), game.getPlayerOneScore(), game.getPlayerTwoName(), game.getPlayerTwoScore());
        String tie = String.format(getString(R.string.this_game_is_finished_tie), game.getPlayerOneName(), game.getPlayerOneScore(), game.getPlayerTwoName(), game.getPlayerTwoScore());
        // Equal scores use the tie text. Otherwise the winner is player one when getWinnerNumber()
        // is 1 and player two for any other value.
        String message = ((game.getPlayerOneScore() == game.getPlayerTwoScore()) ? tie : winner);
        String saveImageChoice = getString(R.string.save_scoreboard_as_image);
        // The list positions 0, 1 and 2 are matched by the switch in the OK handler, so the order
        // of these add calls must stay in step with it. Position 2 exists only when Facebook
        // sharing is enabled.
        choices.add(saveImageChoice);
        choices.add(getString(R.string.invite_to_rematch));
        if (AppConstants.FACEBOOK_ENABLED) {
            choices.add(getString(R.string.share_result_on_facebook));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.gameover);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.message_selection, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        ListView listView = (ListView) view.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, choices.toArray(new String[choices.size()]));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                setSelectedGameOverOption(ClassicYatzyGameBoardActivity.this, position);
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (getSelectedGameOverOption(ClassicYatzyGameBoardActivity.this)) {
                    case 0:
                        saveScoreboardAsImage(ClassicYatzyGameBoardActivity.this);
                        break;
                    case 1:
                        inviteToRematch(ClassicYatzyGameBoardActivity.this);
                        break;
                    case 2:
                        if (AppConstants.FACEBOOK_ENABLED) {
                            shareResultOnFacebook(ClassicYatzyGameBoardActivity.this);
                        }
                        break;
                }
                // The choice is cleared after each OK so it is not reused on a later dialog.
                setSelectedGameOverOption(ClassicYatzyGameBoardActivity.this, -1);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}

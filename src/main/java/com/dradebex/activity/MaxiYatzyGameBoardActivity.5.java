package com.dradebex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.DiceScorer;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreRules;
import com.dradebex.game.ScoreSheet;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Maxi-Yatzy game board with an extended categories table.
 */
public class MaxiYatzyGameBoardActivity extends Activity {

    /** Log tag. */
    private static final String LOG_TAG =
            MaxiYatzyGameBoardActivity.class.getSimpleName();

    /** Intent extra carrying the game ID. */
    public static final String GAME_ID_EXTRA = "gameID";

    /**
     * Row labels passed to setCategoryButton. The other rows pass their label as an inline
     * literal.
     */
    private static final String LABEL_3 = "3";
    private static final String DICE_ROW_9 = "9";
    private static final String LABEL_12 = "12";
    private static final String DICE_ROW_14 = "14";
    private static final String DICE_ROW_16 = "16";
    private static final String DICE_ROW_18 = "18";

    /** Game engine. */
    private GameLayout2 game2;
    private ScoreSheet game;

    /** Id of the signed-in player, used for turn and score lookups. */
    private String gameId;

    private boolean isBusy = false;
    private Handler handler = null;

    private int selectedIndex;
    private int turnCount;
    private boolean dice1Held = false;
    private boolean dice2Held = false;
    private boolean dice3Held = false;
    private boolean dice4Held = false;
    private boolean dice5Held = false;
    private boolean dice6Held = false;

    private static final int STATE_ONE = 1;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;

    private boolean adShown = false;
    private boolean pendingUpdate = false;

    /**
     * Frames for createDiceAnimation, taken in array order.
     */
    private Drawable[] diceDrawables;

    private TimerTask refreshTask;
    private Timer refreshTimer;
    private String lastMessage;
    private String lastSummary;

    /**
     * setCategoryButton compares this with the row labels "1".."20". A match switches that row to
     * the held arrow images.
     */
    private String currentPlayerName = "";
    protected boolean adsShown  = false;

    private boolean forceTurnSound = false;

    private AdTakeover adManager = null;
    private boolean adLoaded = false;

    private RelativeLayout overlayLayout;

    private ImageView turnIndicator;
    private ImageView boardImage2;
    private ImageView boardImage4;
    private ImageView boardImage5;
    private ImageView boardImage6;
    private ImageView boardImage7;
    private ImageView avatarImage;
    private ImageView bannerImage;

    private TextView gameInfoText;
    private Button actionButton1;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;
    private Button actionButton5;
    private Button actionButton6;
    private Button actionButton7;
    private Button actionButton8;
    private Button actionButton9;
    private Button actionButton10;
    private Button actionButton11;
    private Button actionButton12;
    private Button actionButton13;

    private Button actionButton14;
    private Button actionButton15;
    private Button actionButton16;
    private Button actionButton17;
    private Button actionButton18;
    private Button actionButton19;
    private Button actionButton20;

    private ImageView diceImage1;
    private ImageView diceImage2;
    private ImageView diceImage3;
    private ImageView diceImage4;
    private ImageView diceImage5;
    private ImageView diceImage6;
    private ImageView diceAnimImage1;
    private ImageView rollButton;
    private ImageView diceImageFourAlt;

    private TextView die3HoldLabel;
    private TextView die4HoldLabel;
    private TextView fivesScoreLabel;
    private TextView die5HoldLabel;
    private TextView player2_threesLabel;
    private TextView die5HoldIcon;
    private TextView extraLabel;
    private TextView fourOfAKindValueLabel;
    private TextView fullHouseValueLabel;
    private TextView bonusHintLabel;
    private TextView largeStraightValueLabel;
    private TextView chanceValueLabel;
    private TextView chanceLabel2;
    private TextView extraValueLabelOne;
    private TextView extraValueLabelThree;
    private TextView extraValueLabelFour;
    private TextView extraValueLabelSix;
    private TextView extraValueLabelSeven;
    private TextView comboLabel;

    private TextView onesScoreLabel;
    private TextView hintLabel;
    private TextView player1Score;
    private TextView player2Name;
    private TextView player2Score;
    private TextView player2_sumLabel;
    private TextView bonusLabel3;
    private TextView lowerScore6;
    private TextView lowerScore15;

    private void updateScoreLabels() {
        // Sums the penalty of each filled upper category. The sum is shown in the bonus cell only
        // while the bonus is not yet earned.
        int penaltyTotal = 0;
        if (game2.isPlayer2OnesSet()) {
            onesScoreLabel.setText(String.valueOf(game2.getPlayer2Ones()));
            penaltyTotal += DiceScorer.penaltyFor(
                    1, game2.getPlayer2Ones());
        }
        if (game2.isPlayer2TwosSet()) {
            die3HoldLabel.setText(String.valueOf(game2.getPlayer2Twos()));
            penaltyTotal += DiceScorer.penaltyFor(
                    2, game2.getPlayer2Twos());
        }
        if (game2.isPlayer2ThreesSet()) {
            player2_threesLabel.setText(String.valueOf(game2.getPlayer2Threes()));
            penaltyTotal += DiceScorer.penaltyFor(
                    3, game2.getPlayer2Threes());
        }
        if (game2.isPlayer2FoursSet()) {
            die4HoldLabel.setText(String.valueOf(game2.getPlayer2Fours()));
            penaltyTotal += DiceScorer.penaltyFor(
                    4, game2.getPlayer2Fours());
        }
        if (game2.isPlayer2FivesSet()) {
            fivesScoreLabel.setText(String.valueOf(game2.getPlayer2Fives()));
            penaltyTotal += DiceScorer.penaltyFor(
                    5, game2.getPlayer2Fives());
        }
        if (game2.isPlayer2SixesSet()) {
            die5HoldLabel.setText(String.valueOf(game2.getPlayer2Sixes()));
            penaltyTotal += DiceScorer.penaltyFor(
                    6, game2.getPlayer2Sixes());
        }
        // The upper sum is rewritten on every call, even when no upper category is filled yet.
        player2_sumLabel.setText(String.valueOf(game2.getPlayer2UpperSum()));
        // The bonus cell switches to the score style once all six upper categories are filled or
        // the bonus is positive.
        if (game2.isPlayer2OnesSet() && game2.isPlayer2TwosSet() && game2.isPlayer2ThreesSet()
                && game2.isPlayer2FoursSet()
                && game2.isPlayer2FivesSet() && game2.isPlayer2SixesSet()) {
            bonusLabel3.setText(String.valueOf(game2.getPlayer2Bonus()));
            bonusLabel3.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2ScoreLabel);
        } else if (game2.getPlayer2Bonus() > 0) {
            bonusLabel3.setText(String.valueOf(game2.getPlayer2Bonus()));
            bonusLabel3.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2ScoreLabel);
        } else {
            // Totals of zero or below use bonus_format. Positive totals use bonus_format_plus.
            if (penaltyTotal <= 0) {
                bonusLabel3.setText(String.format(
                        getString(R.string.bonus_format), penaltyTotal));
            } else {
                bonusLabel3.setText(String.format(
                        getString(R.string.bonus_format_plus), penaltyTotal));
            }
            bonusLabel3.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2BonusLabel);
        }
        if (game2.isPlayer2OnePairSet()) {
            extraLabel.setText(String.valueOf(game2.getPlayer2OnePair()));
        }
        if (game2.isPlayer2TwoPairsSet()) {
            fourOfAKindValueLabel.setText(String.valueOf(game2.getPlayer2TwoPairs()));
        }
        // Some rows are read from public fields of game2 rather than from its getters.
        if (game2.onesFilledOpponent) {
            fullHouseValueLabel.setText(String.valueOf(game2.onesScoreOpponent));
        }
        if (game2.isPlayer2ThreeOfAKindSet()) {
            bonusHintLabel.setText(String.valueOf(game2.getPlayer2ThreeOfAKind()));
        }
        if (game2.isPlayer2FourOfAKindSet()) {
            largeStraightValueLabel.setText(String.valueOf(game2.getPlayer2FourOfAKind()));
        }
        if (game2.twosFilledOpponent) {
            lowerScore6.setText(String.valueOf(game2.twosScoreOpponent));
        }
        if (game2.isPlayer2SmallStraightSet()) {
            chanceValueLabel.setText(String.valueOf(game2.getPlayer2SmallStraight()));
        }
        if (game2.isPlayer2LargeStraightSet()) {
            extraValueLabelOne.setText(String.valueOf(game2.getPlayer2LargeStraight()));
        }
        if (game2.threesFilledOpponent) {
            chanceLabel2.setText(String.valueOf(game2.threesScoreOpponent));
        }
        if (game2.isPlayer2FullHouseSet()) {
            extraValueLabelThree.setText(String.valueOf(game2.getPlayer2FullHouse()));
        }
        if (game2.foursFilledOpponent) {
            extraValueLabelFour.setText(String.valueOf(game2.foursScoreOpponent));
        }
        if (game2.sixesFilled) {
            comboLabel.setText(String.valueOf(game2.fivesScoreOpponent));
        }
        if (game2.isPlayer2ChanceSet()) {
            extraValueLabelSix.setText(String.valueOf(game2.getPlayer2Chance()));
        }
        if (game2.isPlayer2MaxiYatzySet()) {
            extraValueLabelSeven.setText(String.valueOf(game2.getPlayer2MaxiYatzy()));
        }
        // The total is rewritten on every call, whatever rows are filled.
        lowerScore15.setText(String.valueOf(game2.getPlayer2Total()));
    }

    private void refreshTurnUi(boolean initialSync) {
        // All dice, board images and the roll button are hidden or disabled first. The branches
        // below re-enable only what the current state allows.
        diceImage1.setEnabled(false);
        diceImage2.setEnabled(false);
        diceImage3.setEnabled(false);
        diceImage4.setEnabled(false);
        diceImage5.setEnabled(false);
        diceImage6.setEnabled(false);
        diceImage1.setVisibility(View.INVISIBLE);
        diceImage2.setVisibility(View.INVISIBLE);
        diceImage3.setVisibility(View.INVISIBLE);
        diceImage4.setVisibility(View.INVISIBLE);
        diceImage5.setVisibility(View.INVISIBLE);
        diceImage6.setVisibility(View.INVISIBLE);
        boardImage2.setVisibility(View.INVISIBLE);
        avatarImage.setVisibility(View.INVISIBLE);
        boardImage4.setVisibility(View.INVISIBLE);
        boardImage5.setVisibility(View.INVISIBLE);
        boardImage6.setVisibility(View.INVISIBLE);
        boardImage7.setVisibility(View.INVISIBLE);
        die5HoldIcon.setVisibility(View.INVISIBLE);
        rollButton.setEnabled(false);
        updatePlayerHeaders();
        resetRollFlags();

        fadeOutAndHide();

        // Only game state 1 lets a player take turns. Every other state takes the finished-game
        // path below.
        if (game2.getGameState() == 1) {
            if (game2.isPlayersTurn(gameId)) {
                loadAd(initialSync);

                // The polling task and timer are stopped while it is this player's turn and
                // restarted elsewhere.
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer.purge();
                    refreshTimer = null;
                }
                // The turn sound plays on every refresh except the initial sync. During the
                // initial sync it plays only when forceTurnSound is set, and the flag is cleared
                // so it fires once.
                if (!initialSync || forceTurnSound) {
                    forceTurnSound = false;
                    playElevatorSound();
                }

                restoreDice();
                int sixCount = game2.getSixes(gameId);
                String turnStatus;
                // With no throws left, a positive getSixes count still gets the throws-left text.
                // Only when both are zero is no_throws_left shown.
                if (game2.getThrowsLeft() > 0) {
                    turnStatus = String.format(
                            getString(R.string.throws_left_maxi_info),
                            game2.getThrowsLeft(),
                            game2.getSixes(gameId), game2.getStatusText());
                } else if (sixCount > 0) {
                    turnStatus = String.format(
                            getString(R.string.throws_left_maxi_info),
                            game2.getThrowsLeft(),
                            game2.getSixes(gameId), game2.getStatusText());
                } else {
                    turnStatus = getString(R.string.no_throws_left);
                }
                gameInfoText.setText(turnStatus);
                gameInfoText.setSelected(true);
                // The roll button stays usable while throws remain, or while getSixes is positive.
                // When both are zero, the dice and the roll button are disabled.
                if (game2.getThrowsLeft() > 0) {
                    enableRollButton();
                    die5HoldIcon.setText(String.format(
                            getString(R.string.maxi_throws_left),
                            game2.getThrowsLeft(), game2.getSixes(gameId)));
                    die5HoldIcon.setVisibility(View.VISIBLE);
                } else if (game2.getSixes(gameId) > 0) {
                    enableRollButton();
                    die5HoldIcon.setText(String.format(
                            getString(R.string.throws_left_num),
                            game2.getSixes(gameId)));
                    die5HoldIcon.setVisibility(View.VISIBLE);
                } else {
                    setDiceEnabled(false);
                    disableRollButton();
                }
                int showAnimIndex = getPlayedCategoryIndex();
                // Index 0 or below means there is no played category to animate.
                if (showAnimIndex > 0) {
                    playDiceAnimation(showAnimIndex);
                }
                adsShown = false;
                loadAd(false);
                updateChatCounter();
                enableBackButton();
                updateChatButtonState();
                enableMenuButton();
            } else {
                gameInfoText.setText(getString(R.string.not_your_turn));
                gameInfoText.setSelected(true);
                disableRollButton();
                // The turn timer starts only on the initial sync. Later refreshes of a waiting
                // turn leave the running timer as it is.
                if (initialSync) {
                    startTurnTimer();
                    updateChatCounter();
                    enableBackButton();
                    updateChatButtonState();
                    enableMenuButton();
                }
            }
        } else {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            disableRollButton();
            gameInfoText.setText(game2.getStatusText());
            gameInfoText.setSelected(true);
            long finishedMins = DateUtils.minutesSince(
                    game2.getLastUpdated());
            // Game-over dialogs appear only when the last update is under two minutes old. Updated
            // 1 minute ago, the dialog shows; updated 5 minutes ago, the board opens without one.
            boolean gameFinished = finishedMins < 2;
            if (gameFinished) {
                String message = game2.getStatusText();
                // Resignation is detected by matching the localized resigned_from_game text inside
                // the status text, so both strings must come from the same locale for the rematch
                // dialog to appear.
                if (message.contains(getString(R.string.resigned_from_game))) {
                    showRematchDialog();
                } else {
                    showGameOverDialog();
                }
            }
            updateChatCounter();
            enableBackButton();
            updateChatButtonState();
            enableMenuButton();
        }
    }

    private void updateCategoryButtons() {
        // The dice string must hold at least six characters, each a single digit. A shorter string
        // throws StringIndexOutOfBoundsException, and any non-digit throws NumberFormatException.
        String q = game2.getDice();
        int[] dice = new int[6];
        dice[0] = Integer.parseInt(q.substring(0, 1));
        dice[1] = Integer.parseInt(q.substring(1, 2));
        dice[2] = Integer.parseInt(q.substring(2, 3));
        dice[3] = Integer.parseInt(q.substring(3, 4));
        dice[4] = Integer.parseInt(q.substring(4, 5));
        dice[5] = Integer.parseInt(q.substring(5, 6));

        // Only unscored categories are refreshed. Buttons of scored categories keep whatever text
        // and background they already had.
        if (!game2.isOnesScored(gameId)) {
            // The imageFlip flag alternates true/false down the rows, giving right and left arrows
            // in turn. The row label "1".."20" is compared with currentPlayerName to pick the held
            // arrow.
            setCategoryButton(actionButton1,
                    ScoreRules.ones(dice),
                    true, "1");
        }
        if (!game2.isTwosScored(gameId)) {
            setCategoryButton(actionButton2,
                    ScoreRules.twos(dice),
                    false, "2");
        }
        if (!game2.isThreesScored(gameId)) {
            setCategoryButton(actionButton3,
                    ScoreRules.threes(dice),
                    true, LABEL_3);
        }
        if (!game2.isFoursScored(gameId)) {
            setCategoryButton(actionButton4,
                    ScoreRules.fours(dice),
                    false, "4");
        }
        if (!game2.isFivesScored(gameId)) {
            setCategoryButton(actionButton5,
                    ScoreRules.fives(dice),
                    true, "5");
        }
        if (!game2.isSixesScored(gameId)) {
            setCategoryButton(actionButton6,
                    ScoreRules.sixes(dice),
                    false, "6");
        }

        if (!game2.isOnePairScored(gameId)) {
            setCategoryButton(actionButton7,
                    ScoreRules.onePair(dice),
                    true, "7");
        }
        if (!game2.isTwoPairsScored(gameId)) {
            setCategoryButton(actionButton8,
                    ScoreRules.twoPairs(dice),
                    false, "8");
        }
        if (!game2.isThreePairsScored(gameId)) {
            setCategoryButton(actionButton9,
                    DiceScorer.threePairs(dice),
                    true, DICE_ROW_9);
        }
        if (!game2.isThreeOfAKindScored(gameId)) {
            setCategoryButton(actionButton10,
                    ScoreRules.threeOfAKind(dice),
                    false, "10");
        }
        if (!game2.isFourOfAKindScored(gameId)) {
            setCategoryButton(actionButton11,
                    ScoreRules.fourOfAKind(dice),
                    true, "11");
        }
        if (!game2.isFiveOfAKindScored(gameId)) {
            setCategoryButton(actionButton12,
                    DiceScorer.fiveOfAKind(dice),
                    false, LABEL_12);
        }
        if (!game2.isSmallStraightScored(gameId)) {
            setCategoryButton(actionButton13,
                    ScoreRules.smallStraight(dice),
                    true, "13");
        }
        if (!game2.isLargeStraightScored(gameId)) {
            setCategoryButton(actionButton14,
                    ScoreRules.largeStraight(dice),
                    false, DICE_ROW_14);
        }
        if (!game2.isFullStraightScored(gameId)) {
            setCategoryButton(actionButton15,
                    DiceScorer.largeStraight2(dice),
                    true, "15");
        }
        if (!game2.isFullHouseScored(gameId)) {
            setCategoryButton(actionButton16,
                    DiceScorer.fullHouse(dice),
                    false, DICE_ROW_16);
        }
        if (!game2.isTwoTripletsScored(gameId)) {
            setCategoryButton(actionButton17,
                    DiceScorer.twoTriplets(dice),
                    true, "17");
        }
        if (!game2.isFourPlusPairScored(gameId)) {
            setCategoryButton(actionButton18,
                    DiceScorer.fourPlusPair(dice),
                    false, DICE_ROW_18);
        }
        if (!game2.isChanceScored(gameId)) {
            setCategoryButton(actionButton19,
                    ScoreRules.sum(dice),
                    true, "19");
        }
        if (!game2.isMaxiYatzyScored(gameId)) {
            setCategoryButton(actionButton20,
                    DiceScorer.containsSix(dice),
                    false, "20");
        }
    }

    private void maybeShowAd() {
        if (adManager != null) {
            if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "Has a takeover");
            // When a takeover is ready, it is shown and the board refresh is delayed by
            // android_transition_sec. The method returns so leaveGameBoard is not called.
            if (adManager.isReady()) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                adManager.attach(overlayLayout, this);
                adManager.show();
                AdConfig.isTimeToShowDelay(getBaseContext());
                float displaySec = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getFloat("android_transition_sec", 2.0f);
                // The seconds are truncated to whole milliseconds. The default 2.0 s gives 2000
                // ms, and 1.9999 s gives 1999 ms.
                int delayMs = (int)(displaySec * 1000);
                // handler must be set before this runs, because the field starts as null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adsShown = false;
                        refreshBoard(MaxiYatzyGameBoardActivity.this);
                        updateCurrentPlayer(MaxiYatzyGameBoardActivity.this);
                        updateFooter(MaxiYatzyGameBoardActivity.this);
                        startRefresh(MaxiYatzyGameBoardActivity.this);
                        updateScoreRow(MaxiYatzyGameBoardActivity.this);
                    }
                }, delayMs);
                return;
            } else if (adManager != null) {
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
        } else {
            // With no takeover yet, one is loaded on the spot. If it is ready it is shown with no
            // delayed refresh, and the board is not left.
            loadAd(false);
            if (adManager != null) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "Has a takeoverr");
                if (adManager.isReady()) {
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    adManager.attach(overlayLayout, this);

                    adManager.show();
                    AdConfig.isTimeToShowDelay(getBaseContext());
                    return;
                } else if (adManager != null) {
                    AdTakeoverManager.getInstance().reset();
                    adManager.destroy();
                    adManager = null;
                }
            }
        }
        leaveGameBoard();
    }

    private void disableRollButton() {
        rollButton.setClickable(false);
        rollButton.setEnabled(false);
        Drawable rollDrawable =
                com.dradebex.utils.DrawableCache.getInstance().loadDrawable(
                        getApplicationContext(),
                        game2.getThrowsLeft() > 0 || game2.getSixes(gameId) <= 0
                                ? "roll_disabled" : "maxi_roll_disabled");
        rollButton.setImageDrawable(rollDrawable);
    }

    private void saveCurrentDice() {
        // Removes the stored dice file for this game. The file name is "currentDicesMaxi" followed
        // by the game id.
        new FileStorage().deleteStoredFile(getApplicationContext(),
                "currentDicesMaxi" + game2.getGameId());
    }

    private void enableRollButton() {
        rollButton.setEnabled(true);
        rollButton.setClickable(true);
        Drawable rollDrawable =
                com.dradebex.utils.DrawableCache.getInstance().loadDrawable(
                        getApplicationContext(),
                        game2.getThrowsLeft() > 0 || game2.getSixes(gameId) <= 0
                                ? "roll_black" : "maxi_roll_black");
        rollButton.setImageDrawable(rollDrawable);
    }

    /** Held dice keep their shown value; the others come from the throw that matches the throws left. */
    private int[] readDiceValues() {
        int[] displayedDice = new int[6];
        // Throws left map to the stored throw to read. 0 left gives phase 1 (third throw), 1 left
        // gives phase 2 (second throw), and 2 left gives phase 3 (first throw). Any other count
        // returns six zeros.
        int rollPhase = game2.getThrowsLeft() + 1;
        if (rollPhase == 1) {
            // A held die's value is unboxed from its ImageView tag, so the tag must already hold
            // an Integer. A missing or differently typed tag throws.
            displayedDice[0] = dice1Held ? (int) diceImage1.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(0, 1));
            displayedDice[1] = dice2Held ? (int) diceImage2.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(1, 2));
            displayedDice[2] = dice3Held ? (int) diceImage3.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(2, 3));
            displayedDice[3] = dice4Held ? (int) diceImage4.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(3, 4));
            displayedDice[4] = dice5Held ? (int) diceImage5.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(4, 5));
            displayedDice[5] = dice6Held ? (int) diceImage6.getTag()
                    : Integer.parseInt(game2.getThirdThrowDice().substring(5, 6));
        } else if (rollPhase == 2) {
            displayedDice[0] = dice1Held ? (int) diceImage1.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(0, 1));
            displayedDice[1] = dice2Held ? (int) diceImage2.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(1, 2));
            displayedDice[2] = dice3Held ? (int) diceImage3.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(2, 3));
            displayedDice[3] = dice4Held ? (int) diceImage4.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(3, 4));
            displayedDice[4] = dice5Held ? (int) diceImage5.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(4, 5));
            displayedDice[5] = dice6Held ? (int) diceImage6.getTag()
                    : Integer.parseInt(game2.getSecondThrowDice().substring(5, 6));
        } else if (rollPhase == 3) {
            // On the first throw, holds are ignored and every die comes from the first throw
            // string.
            for (int i = 0; i < 6; i++) {
                String s = game2.getFirstThrowDice();
                displayedDice[i] = Integer.parseInt(s.substring(i, i + 1));
            }
        }
        return displayedDice;
    }

    private void updatePlayerHeaders() {
        // The signed-in player is always shown in the first header and the opponent in the second,
        // whichever player number they hold.
        hintLabel.setText((game2.getPlayerNumber(gameId) == 1 ? game2.getPlayer1Name() : game2.getPlayer2Name()));
        player1Score.setText("" + (game2.getPlayerNumber(gameId) == 1 ? game2.player1Total : game2.player2Total));
        player2Name.setText(game2.getPlayerNumber(gameId) == 1 ? game2.getPlayer2Name() : game2.getPlayer1Name());
        player2Score.setText("" + (game2.getPlayerNumber(gameId) == 1 ? game2.player2Total : game2.player1Total));
        // The player whose turn it is is drawn in black and the other in gray.
        if (game2.getCurrentPlayer() == game2.getPlayerNumber(gameId)) {
            hintLabel.setTextColor(Color.BLACK);
            player2Name.setTextColor(Color.GRAY);
        } else {
            hintLabel.setTextColor(Color.GRAY);
            player2Name.setTextColor(Color.BLACK);
        }
        // Player 1 refreshes column two and the player-2 labels. Any other player number refreshes
        // columns one and three.
        if (game2.getPlayerNumber(gameId) == 1) {
            refreshScoreColumnTwo();
            updateScoreLabels();
        } else {
            refreshScoreColumnOne();
            refreshScoreColumnThree();
        }
    }

    /** Cycles through all dice frames once, starting at startIndex and wrapping around. */
    private AnimationDrawable createDiceAnimation(int startIndex, int frameMs) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        // startIndex must lie in 0..length-1, and diceDrawables must not be empty, or the first
        // frame throws. With 6 drawables and start 4, the frames are 4, 5, 0, 1, 2, 3.
        int current = startIndex;
        do {
            animDrawable.addFrame(diceDrawables[current++], frameMs);
            if (current >= diceDrawables.length) {
                current = 0;
            }
        } while (startIndex != current);
        // The animation loops until stopped rather than playing once.
        animDrawable.setOneShot(false);
        return animDrawable;
    }

    private void setCategoryButton(Button btn, int score, boolean imageFlip, String row) {
        btn.setText(String.valueOf(score));
        try {
            // A zero score gets the red arrow. imageFlip picks right or left, and a row matching
            // currentPlayerName gets the held variant.
            if (score == 0) {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(currentPlayerName) ? "arrow_right_red_held"     : "arrow_right_red")
                                         : (row.equals(currentPlayerName) ? "arrow_left_red_held"      : "arrow_left_red")));
            } else {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(currentPlayerName) ? "arrow_right_held" : "arrow_right")
                                         : (row.equals(currentPlayerName) ? "arrow_left_held"  : "arrow_left")));
            }
        } catch (OutOfMemoryError e) {
            if (score == 0) {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(currentPlayerName) ? "arrow_right_red_held"     : "arrow_right_red")
                                         : (row.equals(currentPlayerName) ? "arrow_left_red_held"      : "arrow_left_red")));
            } else {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(currentPlayerName) ? "arrow_right_held" : "arrow_right")
                                         : (row.equals(currentPlayerName) ? "arrow_left_held"  : "arrow_left")));
            }
        }
    }

}

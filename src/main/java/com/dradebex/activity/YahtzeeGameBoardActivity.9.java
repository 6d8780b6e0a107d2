package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout3;
import com.dradebex.game.ScoreSheet2;
import com.dradebex.utils.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board screen. The many static package-level methods below expose private fields and
 * methods, so that helper classes such as listeners and timer tasks can read and change board
 * state through one activity reference.
 */
public class YahtzeeGameBoardActivity extends Activity {

    /* ===================================================
     * Tag logowania
     * =================================================== */
    private static final String LOG_TAG;

    /* ===================================================
     * Parametry startowe
     * =================================================== */
    public static final String EXTRA_GAME_ID = "gameID";

    /* ===================================================
     * Stałe gry
     * =================================================== */
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;
    private static final String FLAG_ON = "1";
    private static final String ID_THREE = "3";
    private static final String FOUR_TEXT = "4";
    private static final String FIVE_TEXT = "5";
    private static final String ID_TEN = "10";

    private static final String ID_THIRTEEN = "13";
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;
    private static final int MAX_ROLLS = 3;
    private static final int SLOT_4 = 4;

    /* ===================================================
     * Logika gry
     * =================================================== */
    private int pendingCount;
    private boolean diceRolling = false;
    /**
     * The animating field is reached from outside through setRoundStarted and getRoundStarted.
     */
    private boolean animating = false;

    private ScoreSheet2 game;
    private GameLayout3 gameBoard;

    private Drawable[] diceDrawables;
    private Drawable[] animDiceDrawables;

    /* ===================================================
     * UI - Statusy gry
     * =================================================== */
    private String currentStatus;
    private String currentGameId;

    private boolean boardEnabled = true;
    private boolean turnFinished = false;

    /* ---------- Dice images ---------- */
    private ImageView diceImage1;
    private ImageView diceImage2;
    private ImageView diceImage3;
    private ImageView diceImage4;
    private ImageView diceImage5;
    private ImageView diceImage6;
    private ImageView diceImage5a;
    private ImageView diceImage5b;
    private ImageView diceImage5c;
    private ImageView diceImage5d;
    private ImageView diceImage5e;

    /* ---------- Dice animation images ---------- */
    private ImageView diceAnimImage1;
    private ImageView diceAnimImage2;
    private ImageView diceAnimImage3;
    private ImageView diceAnimImage4;
    private ImageView diceAnimImage5;

    /* ---------- Score buttons ---------- */
    private Button onesButton;
    private Button twosButton;
    private Button threesButton;
    private Button foursButton;
    private Button fivesButton;
    private Button sixesButton;
    private Button threeOfKindButton;
    private Button fourOfKindButton;
    private Button fullHouseButton;
    private Button smallStraightButton;
    private Button largeStraightButton;
    private Button yahtzeeButton;
    private Button chanceButton;

    /* ---------- Labels ---------- */
    private TextView onesLabel;
    private TextView twosLabel;
    private TextView threesLabel;
    private TextView foursLabel;
    private TextView fivesLabel;
    private TextView sixesLabel;
    private TextView threeOfKindLabel;
    private TextView fourOfKindLabel;
    private TextView fullHouseLabel;
    private TextView smallStraightLabel;
    private TextView largeStraightLabel;
    private TextView chanceLabel;
    private TextView bonusLabel;
    private TextView statusLabel;
    private TextView hintText;

    /* ---------- Score values / sumy ---------- */
    private TextView opponentLabel;
    private TextView lowerTotalView;
    private TextView onesScore;
    private TextView twosScore;
    private TextView foursScore;
    private TextView fivesScore;
    private TextView fourOfKindScore;
    private TextView fullHouseScore;
    private TextView chanceScore;

    private TextView player2Sixes;
    private TextView player2SumLabel;
    private TextView player2ThreeOfKind;
    private TextView chanceScore2;
    private TextView bonusView;
    private TextView extraText;
    private TextView fourOfAKindView;
    private TextView fivesView;
    private TextView diceCountView;
    private TextView opponentThreesText;
    private TextView fivesScore2;
    private TextView chanceText;
    private TextView threesCountText;
    private TextView opponentGrandTotalText;
    private TextView player2LargeStraightLabel;
    private TextView largeStraightScore;
    private TextView bonusText;
    private TextView opponentUpperSumText;
    private TextView grandTotalText;
    private TextView highScoreView;
    private TextView lowerTotalText;
    private TextView opponentRoundText;
    private TextView chanceView;
    private TextView largeStraightText;
    private TextView levelText;
    private TextView coinsView;

    /* ---------- Player / side panel ---------- */
    private TextView playerTwoLabel;
    private TextView levelLabel;
    private TextView chatLabel;

    /* ===================================================
     * UI - Image
     * =================================================== */
    private ImageView backgroundImage;
    private ImageView backButton;
    private ImageView menuButton;
    private ImageView chatButton;
    private ImageView boardImage;
    private ImageView boardCoverImage;
    private ImageView rollButton;
    private ImageView roundLockLabel;

    /* ===================================================
     * UI - Layouty
     * =================================================== */
    private RelativeLayout mainLayout;

    /* ===================================================
     * Ads / Reklamy
     * =================================================== */
    private RelativeLayout adContainer;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    private ImageView bannerIcon;

    /* ===================================================
     * Timery i taski
     * =================================================== */
    private Timer gameTimer;
    private TimerTask autoRollTask;

    /* ===================================================
     * Flagi stanu gry / UI
     * =================================================== */
    private boolean isPaused = false;
    private boolean boardLocked = false;
    /**
     * This field is reached from outside only through getHelpShown.
     */
    private boolean dieHeldFlag = false;
    private boolean gameOver = false;
    /**
     * This field is reached from outside only through getScoreSubmitted.
     */
    private boolean animationRunning = false;
    private boolean autoRoll = false;
    private boolean showingResult = false;
    private boolean pendingAd = false;
    private boolean adReady = false;
    private boolean dataLoaded = false;
    private boolean adLoaded = false;
    private boolean finished = false;

    /* ===================================================
     * Handlery / pomocnicze
     * =================================================== */
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    private String lastMessage = "";
    private SoundPlayer dialogHelper = null;

    /* ===================================================
     * Kontroler reklamy
     * =================================================== */
    private AdTakeover adController = null;

    /**
     * Despite the accessor name, this writes the animating field, and getRoundStarted reads the
     * same field. Keep the two in step if the field is renamed.
     */
    static void setRoundStarted(YahtzeeGameBoardActivity activity, boolean started) {
        activity.animating = started;
    }

    static void callDisableRollButton(YahtzeeGameBoardActivity activity) {
        activity.disableRollButton();
    }

    static Handler getUiHandler(YahtzeeGameBoardActivity activity) {
        return activity.uiHandler;
    }

    static void setLastMessage(YahtzeeGameBoardActivity activity, String message) {
        activity.lastMessage = message;
    }

    static void callEnableRollButton(YahtzeeGameBoardActivity activity) {
        activity.enableRollButton();
    }

    static boolean getDataLoaded(YahtzeeGameBoardActivity activity) {
        return activity.dataLoaded;
    }

    static void setAdLoaded(YahtzeeGameBoardActivity activity, boolean loaded) {
        activity.adLoaded = loaded;
    }

    static void callRefreshPlayerHeader(YahtzeeGameBoardActivity activity) {
        activity.refreshPlayerHeader();
    }

    /**
     * The "splash" image is bannerIcon, the icon view inside the banner layout.
     */
    static ImageView getSplashImage(YahtzeeGameBoardActivity activity) {
        return activity.bannerIcon;
    }

    static void setCurrentStatus(YahtzeeGameBoardActivity activity, String status) {
        activity.currentStatus = status;
    }

    static void callShowGameOverDialog(YahtzeeGameBoardActivity activity) {
        activity.showGameOverDialog();
    }

    static LinearLayout getBannerLayout(YahtzeeGameBoardActivity activity) {
        return activity.bannerLayout;
    }

    static void setBoardEnabled(YahtzeeGameBoardActivity activity, boolean enabled) {
        activity.boardEnabled = enabled;
    }

    static void callShowGameMenu(YahtzeeGameBoardActivity activity) {
        activity.showGameMenu();
    }

    static TextView getBannerText(YahtzeeGameBoardActivity activity) {
        return activity.bannerText;
    }

    static void setCurrentGameId(YahtzeeGameBoardActivity activity, String id) {
        activity.currentGameId = id;
    }

    static void callOpenChat(YahtzeeGameBoardActivity activity) {
        activity.openChat();
    }

    static Button getSmallStraightButton(YahtzeeGameBoardActivity activity) {
        return activity.smallStraightButton;
    }

    /**
     * The roll count is stored in pendingCount, and getRollsLeft reads it back. No range check is
     * applied, so any int is accepted.
     */
    static void setRollsLeft(YahtzeeGameBoardActivity activity, int rolls) {
        activity.pendingCount = rolls;
    }

    static void callSetDiceButtonsEnabled(YahtzeeGameBoardActivity activity, boolean enabled) {
        activity.setDiceButtonsEnabled(enabled);
    }

    static String getLastMessage(YahtzeeGameBoardActivity activity) {
        return activity.lastMessage;
    }

    static void setAdReady(YahtzeeGameBoardActivity activity, boolean ready) {
        activity.adReady = ready;
    }

    static void callUpdateScoreButtons(YahtzeeGameBoardActivity activity) {
        activity.updateScoreButtons();
    }

    static ImageView getDiceImage1(YahtzeeGameBoardActivity activity) {
        return activity.diceImage1;
    }

    static void setAdController(YahtzeeGameBoardActivity activity, AdTakeover controller) {
        activity.adController = controller;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    static ImageView getDiceImage2(YahtzeeGameBoardActivity activity) {
        return activity.diceImage2;
    }

    static void callAddUserToFriends(YahtzeeGameBoardActivity activity) {
        activity.addUserToFriends();
    }

    static ImageView getDiceImage3(YahtzeeGameBoardActivity activity) {
        return activity.diceImage3;
    }

    static void callResetButton(YahtzeeGameBoardActivity activity, Button button) {
        activity.resetButton(button);
    }

    private void resetButton(Button button) {}

    static ImageView getDiceImage4(YahtzeeGameBoardActivity activity) {
        return activity.diceImage4;
    }

    static void callCheckScoreMilestones(YahtzeeGameBoardActivity activity, int score) {
        activity.checkScoreMilestones(score);
    }

    static ImageView getDiceImage5(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5;
    }

    static void callCheckTotalMilestones(YahtzeeGameBoardActivity activity, int total) {
        activity.checkTotalMilestones(total);
    }

    static ImageView getBoardCoverImage(YahtzeeGameBoardActivity activity) {
        return activity.boardCoverImage;
    }

    static void callRefreshTurnState(YahtzeeGameBoardActivity activity, boolean turn) {
        activity.refreshTurnState(turn);
    }

    static Button getOnesButton(YahtzeeGameBoardActivity activity) {
        return activity.onesButton;
    }

    static void callCheckLowerSectionAward(YahtzeeGameBoardActivity activity, int index) {
        activity.checkLowerSectionAward(index);
    }

    static TextView getLevelText(YahtzeeGameBoardActivity activity) {
        return activity.levelText;
    }

    static void callCheckUpperSectionAward(YahtzeeGameBoardActivity activity, int index) {
        activity.checkUpperSectionAward(index);
    }

    static TextView getLargeStraightScore(YahtzeeGameBoardActivity activity) {
        return activity.largeStraightScore;
    }

    static void callShowTakeoverAdOrContinue(YahtzeeGameBoardActivity activity) {
        activity.showTakeoverAdOrContinue();
    }

    static TextView getLowerTotalText(YahtzeeGameBoardActivity activity) {
        return activity.lowerTotalText;
    }

    static void callSaveCurrentDice(YahtzeeGameBoardActivity activity) {
        activity.saveCurrentDice();
    }

    static TextView getPlayer2LargeStraightLabel(YahtzeeGameBoardActivity activity) {
        return activity.player2LargeStraightLabel;
    }

    /**
     * Passes the current dice values on to callers that sit outside the activity.
     */
    static int[] callGetDiceValues(YahtzeeGameBoardActivity activity) {
        return activity.getDiceValues();
    }

    static TextView getLargeStraightText(YahtzeeGameBoardActivity activity) {
        return activity.largeStraightText;
    }

    static String callFormatDiceName(YahtzeeGameBoardActivity activity, boolean held, int index) {
        return activity.formatDiceName(held, index);
    }

    /**
     * The "splash" layout is adContainer. AdCallbackImpl sets it to GONE when the ad closes or
     * fails to load.
     */
    static RelativeLayout getSplashLayout(YahtzeeGameBoardActivity activity) {
        return activity.adContainer;
    }

    static TextView getChanceView(YahtzeeGameBoardActivity activity) {
        return activity.chanceView;
    }

    static void callSyncWithServer(YahtzeeGameBoardActivity activity) {
        activity.syncWithServer();
    }

    static ImageView getBoardImage(YahtzeeGameBoardActivity activity) {
        return activity.boardImage;
    }

    static TextView getChanceText(YahtzeeGameBoardActivity activity) {
        return activity.chanceText;
    }

    static int callGetDiceDigit(YahtzeeGameBoardActivity activity, int index) {
        return activity.getDiceDigit(index);
    }

    static Button getYahtzeeButton(YahtzeeGameBoardActivity activity) {
        return activity.yahtzeeButton;
    }

    static TextView getBonusText(YahtzeeGameBoardActivity activity) {
        return activity.bonusText;
    }

    static void callResetScoreButtons(YahtzeeGameBoardActivity activity) {
        activity.resetScoreButtons();
    }

    static ImageView getDiceImage6(YahtzeeGameBoardActivity activity) {
        return activity.diceImage6;
    }

    static TextView getOpponentRoundText(YahtzeeGameBoardActivity activity) {
        return activity.opponentRoundText;
    }

    static void callLoadGame(YahtzeeGameBoardActivity activity, boolean flag) {
        activity.loadGame(flag);
    }

    /**
     * Builds the image name for a single die face, using the held variant when held is true. For
     * example, (true, 4) gives "dice_4_held" and (false, 4) gives "dice_4". Only faces 1 to 6 are
     * mapped; any other index, including 0, returns an empty string.
     */
    private String formatDiceName(boolean held, int index) {
        switch (index) {
            case 1:
                return held ? "dice_1_held" : "dice_1";

            case 2:
                return held ? "dice_2_held" : "dice_2";

            case 3:
                return held ? "dice_3_held" : "dice_3";

            case 4:
                return held ? "dice_4_held" : "dice_4";

            case 5:
                return held ? "dice_5_held" : "dice_5";

            case 6:
                return held ? "dice_6_held" : "dice_6";

            default:
                return "";
        }
    }

    static ScoreSheet2 getGameEngine(YahtzeeGameBoardActivity activity) {
        return activity.game;
    }

    static TextView getHighScoreView(YahtzeeGameBoardActivity activity) {
        return activity.highScoreView;
    }

    static void callPlayLockSound(YahtzeeGameBoardActivity activity) {
        activity.playLockSound();
    }

    static ImageView getDiceImage5a(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5a;
    }

    static TextView getOpponentGrandTotalText(YahtzeeGameBoardActivity activity) {
        return activity.opponentGrandTotalText;
    }

    static void callPlayLockSound2(YahtzeeGameBoardActivity activity) {
        activity.playLockSound2();
    }

    static boolean getTurnFinished(YahtzeeGameBoardActivity activity) {
        return activity.turnFinished;
    }

    static TextView getThreesCountText(YahtzeeGameBoardActivity activity) {
        return activity.threesCountText;
    }

    static void callPlayLockSound3(YahtzeeGameBoardActivity activity) {
        activity.playLockSound3();
    }

    static boolean getBoardLocked(YahtzeeGameBoardActivity activity) {
        return activity.boardLocked;
    }

    static TextView getCoinsView(YahtzeeGameBoardActivity activity) {
        return activity.coinsView;
    }

    static void callPlayLockSound4(YahtzeeGameBoardActivity activity) {
        activity.playLockSound4();
    }

    static ImageView getDiceImage5d(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5d;
    }

    static String getCurrentStatus(YahtzeeGameBoardActivity activity) {
        return activity.currentStatus;
    }

    static void callPlayLockSound5(YahtzeeGameBoardActivity activity) {
        activity.playLockSound5();
    }

    static boolean getDiceRolling(YahtzeeGameBoardActivity activity) {
        return activity.diceRolling;
    }

    static boolean getBoardEnabled(YahtzeeGameBoardActivity activity) {
        return activity.boardEnabled;
    }

    static void callShowGameResult(YahtzeeGameBoardActivity activity) {
        activity.showGameResult();
    }

    /**
     * Returns dieHeldFlag, the field that backs the "help shown" state for callers.
     */
    static boolean getHelpShown(YahtzeeGameBoardActivity activity) {
        return activity.dieHeldFlag;
    }

    static ImageView getRollButton(YahtzeeGameBoardActivity activity) {
        return activity.rollButton;
    }

    static void callResign(YahtzeeGameBoardActivity activity) {
        activity.resign();
    }

    static ImageView getDiceImage5b(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5b;
    }

    static String getCurrentGameId(YahtzeeGameBoardActivity activity) {
        return activity.currentGameId;
    }

    static void callStartDiceAnimations(YahtzeeGameBoardActivity activity) {
        activity.startDiceAnimations();
    }

    static boolean getAutoRoll(YahtzeeGameBoardActivity activity) {
        return activity.autoRoll;
    }

    static int getRollsLeft(YahtzeeGameBoardActivity activity) {
        return activity.pendingCount;
    }

    static void callUploadGameResult(YahtzeeGameBoardActivity activity, String message) {
        activity.uploadGameResult(message);
    }

    static boolean getGameOver(YahtzeeGameBoardActivity activity) {
        return activity.gameOver;
    }

    static Button getSixesButton(YahtzeeGameBoardActivity activity) {
        return activity.sixesButton;
    }

    static void callSaveDiceState(YahtzeeGameBoardActivity activity) {
        activity.saveDiceState();
    }

    static ImageView getDiceImage5e(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5e;
    }

    static Button getFullHouseButton(YahtzeeGameBoardActivity activity) {
        return activity.fullHouseButton;
    }

    static void callShowSaveResultToast(YahtzeeGameBoardActivity activity) {
        activity.showSaveResultToast();
    }

    static boolean getShowingResult(YahtzeeGameBoardActivity activity) {
        return activity.showingResult;
    }

    static boolean getAdReady(YahtzeeGameBoardActivity activity) {
        return activity.adReady;
    }

    static void callStartAutoRefreshTimer(YahtzeeGameBoardActivity activity) {
        activity.startAutoRefreshTimer();
    }

    /**
     * Returns animationRunning, which callers treat as the "score submitted" state.
     */
    static boolean getScoreSubmitted(YahtzeeGameBoardActivity activity) {
        return activity.animationRunning;
    }

    static Button getThreeOfKindButton(YahtzeeGameBoardActivity activity) {
        return activity.threeOfKindButton;
    }

    static void callSendGameInvite(YahtzeeGameBoardActivity activity) {
        activity.sendGameInvite();
    }

    static ImageView getDiceImage5c(YahtzeeGameBoardActivity activity) {
        return activity.diceImage5c;
    }

    static Button getThreesButton(YahtzeeGameBoardActivity activity) {
        return activity.threesButton;
    }

    static void callDisableScoreButtons(YahtzeeGameBoardActivity activity) {
        activity.disableScoreButtons();
    }

    static boolean getPendingAd(YahtzeeGameBoardActivity activity) {
        return activity.pendingAd;
    }

    static TextView getLowerTotalView(YahtzeeGameBoardActivity activity) {
        return activity.lowerTotalView;
    }

    static void callDisableBackButton(YahtzeeGameBoardActivity activity) {
        activity.disableBackButton();
    }

    static boolean getRoundStarted(YahtzeeGameBoardActivity activity) {
        return activity.animating;
    }

    static Button getTwosButton(YahtzeeGameBoardActivity activity) {
        return activity.twosButton;
    }

    static void callEnableBackButton(YahtzeeGameBoardActivity activity) {
        activity.enableBackButton();
    }

    static ImageView getDiceAnimImage1(YahtzeeGameBoardActivity activity) {
        return activity.diceAnimImage1;
    }

    static AdTakeover getAdController(YahtzeeGameBoardActivity activity) {
        return activity.adController;
    }

    static void callUpdateChatBadge(YahtzeeGameBoardActivity activity) {
        activity.updateChatBadge();
    }

    static ImageView getDiceAnimImage2(YahtzeeGameBoardActivity activity) {
        return activity.diceAnimImage2;
    }

    static Button getChanceButton(YahtzeeGameBoardActivity activity) {
        return activity.chanceButton;
    }

    static void callDisableChatButton(YahtzeeGameBoardActivity activity) {
        activity.disableChatButton();
    }

    static ImageView getDiceAnimImage3(YahtzeeGameBoardActivity activity) {
        return activity.diceAnimImage3;
    }

    static void setGameEngine(YahtzeeGameBoardActivity activity, ScoreSheet2 engine) {
        activity.game = engine;
    }

    static void callUpdateChatButtonState(YahtzeeGameBoardActivity activity) {
        activity.updateChatButtonState();
    }

    static ImageView getDiceAnimImage4(YahtzeeGameBoardActivity activity) {
        return activity.diceAnimImage4;
    }

    static void setTurnFinished(YahtzeeGameBoardActivity activity, boolean finished) {
        activity.turnFinished = finished;
    }

    static void callUpdateDiceImage(YahtzeeGameBoardActivity activity, int index, ImageView view, boolean flag) {
        activity.updateDiceImage(index, view, flag);
    }

    static ImageView getDiceAnimImage5(YahtzeeGameBoardActivity activity) {
        return activity.diceAnimImage5;
    }

    static void setBoardLocked(YahtzeeGameBoardActivity activity, boolean locked) {
        activity.boardLocked = locked;
    }

    static void callShowJokerDraw(YahtzeeGameBoardActivity activity) {
        activity.showJokerDraw();
    }

    /**
     * Exposes the scheduled auto-roll task, which may be null if no task has been created yet.
     */
    static TimerTask getAutoRollTask(YahtzeeGameBoardActivity activity) {
        return activity.autoRollTask;
    }

    static void setDiceRolling(YahtzeeGameBoardActivity activity, boolean rolling) {
        activity.diceRolling = rolling;
    }

    static void callDisableMenuButton(YahtzeeGameBoardActivity activity) {
        activity.disableMenuButton();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Listener for the full-screen takeover ad. Whether the ad closes or fails to load, the ad
     * container is hidden, and the activity then either re-enables the board or finishes,
     * depending on the "premiumAppGameListAfterSubmit" preference.
     */
    private class AdCallbackImpl implements AdTakeoverListener {
        @Override
        public void onClose() {
            if (isFinishing()) return;
            // The teardown runs one second after the ad closes, on the UI handler, never inline in
            // the callback. Because the activity can start finishing during that second,
            // isFinishing() is checked both here before posting and again inside the Runnable.
            YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (YahtzeeGameBoardActivity.this.isFinishing()) {
                        return;
                    }
                    YahtzeeGameBoardActivity.getSplashLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                    // adController may already be null here, because it is cleared just below
                    // after destroy(). The check stops a second close from dereferencing a
                    // released controller.
                    if (YahtzeeGameBoardActivity.getAdController(YahtzeeGameBoardActivity.this) != null) {
                        YahtzeeGameBoardActivity.getAdController(YahtzeeGameBoardActivity.this).destroy();
                    }
                    // Logging is compiled in but only emitted when AppConstants.DEBUG_LOGGING is
                    // true.
                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(YahtzeeGameBoardActivity.getLogTag(), "AdSplashListener.onClose");
                    }
                    // The field is nulled only after destroy(), and then the shared
                    // AdTakeoverManager instance is reset. This order means nothing can still
                    // reach a destroyed controller through the activity or the manager.
                    YahtzeeGameBoardActivity.setAdController(YahtzeeGameBoardActivity.this, null);
                    AdTakeoverManager.getInstance().reset();
                    // The flag is read fresh from default SharedPreferences on every close and
                    // defaults to false. When it is absent or false the activity simply finishes.
                    // Only when it is true does the board come back to life in this same activity.
                    if (PreferenceManager.getDefaultSharedPreferences(YahtzeeGameBoardActivity.this.getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
                        // adReady is cleared and boardEnabled set before the refresh calls below,
                        // so that the badge, header, buttons and score board all redraw from the
                        // post-ad state. Starting the auto-refresh timer comes last, after the UI
                        // has been rebuilt.
                        YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                        YahtzeeGameBoardActivity.setBoardEnabled(YahtzeeGameBoardActivity.this, true);
                        YahtzeeGameBoardActivity.callUpdateChatBadge(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callRefreshPlayerHeader(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callEnableBackButton(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                        // The score board is refreshed only after the back button and chat state
                        // are restored, so that the first redraw shows the enabled controls.
                        YahtzeeGameBoardActivity.refreshScoreBoard(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callStartAutoRefreshTimer(YahtzeeGameBoardActivity.this);
                    } else {
                        YahtzeeGameBoardActivity.this.finish();
                    }
                }
            }, 1000);
        }

        @Override
        public void onFailedLoad(String reason) {
            if (YahtzeeGameBoardActivity.this.isFinishing()) {
                return;
            }
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(YahtzeeGameBoardActivity.getLogTag(), "AdSplashListener.onFailedLoad");
            }
            // Failure is handled without the one-second delay used on close. This path does not
            // destroy the controller, reset AdTakeoverManager or call refreshPlayerHeader.
            // Otherwise it applies the same preference-driven choice between resuming the board
            // and finishing.
            YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    if (YahtzeeGameBoardActivity.this.isFinishing()) {
                        return;
                    }
                    // The ad container is hidden before the preference is consulted, so it
                    // disappears even when the activity is about to finish.
                    YahtzeeGameBoardActivity.getSplashLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                    if (PreferenceManager.getDefaultSharedPreferences(YahtzeeGameBoardActivity.this.getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
                        YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                        YahtzeeGameBoardActivity.setBoardEnabled(YahtzeeGameBoardActivity.this, true);
                        YahtzeeGameBoardActivity.callUpdateChatBadge(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callEnableBackButton(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.refreshScoreBoard(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callStartAutoRefreshTimer(YahtzeeGameBoardActivity.this);
                    } else {
                        YahtzeeGameBoardActivity.this.finish();
                    }
                }
            });
        }

        /**
         * A loaded ad only produces a debug log here. The AdTakeover passed in is not stored; the
         * activity's controller is set through setAdController.
         */
        @Override
        public void onLoaded(AdTakeover takeover) {
            if (YahtzeeGameBoardActivity.this.isFinishing()) {
                return;
            }
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(YahtzeeGameBoardActivity.getLogTag(), "AdSplashListener.onLoaded");
            }
        }
    }
}

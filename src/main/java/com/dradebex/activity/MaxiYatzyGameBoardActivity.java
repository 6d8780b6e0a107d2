package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.AppConstants;
import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.DiceScorer;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.GameParser;
import com.dradebex.game.ScoreRules;
import com.dradebex.game.ScoreSheet;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests2;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.VersionChecker;
import com.dradebex.utils.ViewFactory;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board activity for Maxi Yatzy.
 */
public class MaxiYatzyGameBoardActivity extends Activity {


	// assigned in a static initializer
	private static final String LOG_TAG = MaxiYatzyGameBoardActivity.class.getSimpleName();
	/**
	 * Same key that initGame reads with getInt from the launching intent and that
	 * onSaveInstanceState and onRestoreInstanceState use for the bundle. The value keeps the
	 * activity on one game across a recreate.
	 */
	public static final String GAME_ID_EXTRA = "gameID";

	/**
	 * STATE_ONE is compared with playerIndex(currentPlayerId) in the score-row handler. A seat of
	 * 1 there selects refreshScoreColumnTwo with updateScoreLabels; any other seat selects
	 * refreshScoreColumnOne with refreshScoreColumnThree.
	 */
	private static final int STATE_ONE = 1, HOLD_STATE_TWO = 2, STATE_THREE = 3, STATE_FOUR = 4;
	private static final int HOLD_ONE = 1, HOLD_TWO = 2, HOLD_THREE = 3;
	private static final int FACE_FOUR = 4, FACE_FIVE = 5, FACE_SIX = 6;

	// score category keys
	private static final String CATEGORY_ONES = "1", CATEGORY_TWOS = "2", CATEGORY_THREES = "3", CATEGORY_FOURS = "4", CATEGORY_FIVES = "5";
	/**
	 * Row keys run "1" to "20", in the same order as actionButton1 to actionButton20. The
	 * score-row handler stores the same strings in selectedCategory and pendingCategory, and sends
	 * them to the server as the chosen category.
	 */
	private static final String CATEGORY_SIXES = "6", CATEGORY_ONE_PAIR = "7", CATEGORY_TWO_PAIRS = "8", CATEGORY_THREE_PAIRS = "9", CATEGORY_THREE_OF_A_KIND = "10";
	private static final String CATEGORY_FOUR_OF_A_KIND = "11", CATEGORY_FIVE_OF_A_KIND = "12", CATEGORY_SMALL_STRAIGHT = "13", CATEGORY_LARGE_STRAIGHT = "14", CATEGORY_FULL_STRAIGHT = "15";
	private static final String CATEGORY_FULL_HOUSE = "16", CATEGORY_VILLA = "17", CATEGORY_TOWER = "18", CATEGORY_CHANCE = "19", CATEGORY_MAXI_YATZY = "20";

	// timer
	private Timer refreshTimer;
	/**
	 * refreshTimer and refreshTask are created together by startTurnTimer and cancelled in
	 * refreshTurnUi and onDestroy. Because startTurnTimer returns early while refreshTimer is
	 * non-null, repeated calls keep a single polling timer.
	 */
	private TimerTask refreshTask;

	// dice images and holds
	private boolean dice1Held = false, dice2Held = false, dice3Held = false, dice4Held = false, dice5Held = false, dice6Held = false;
	/**
	 * Each face image stores its current value, 1 to 6, as an Integer tag set by restoreDice and
	 * showDiceImage. The hold listeners, readDiceValues and getDiceValues read that tag back to
	 * keep held dice unchanged.
	 */
	private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6;
	private ImageView diceHoldImage1, diceHoldImage2, diceHoldImage3, diceHoldImage4, diceHoldImage5, diceHoldImage6;
	/**
	 * diceAnimImageN shows the spinning AnimationDrawable while the matching diceImageN is
	 * invisible. rollDiceAnimations swaps them back when that die's delayed stop runnable fires.
	 */
	private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5, diceAnimImage6;

	// animation state
	private boolean animating1 = false, animating2 = false, animating3 = false, animating4 = false, animating5 = false, animating6 = false;

	// drawables
	private Drawable[] diceDrawables, diceDrawables2;

	// ad / sound / overlay
	private boolean adShown = false, soundEnabled = true, adLoaded = false, adRequested = false, overlayVisible = false;
	/**
	 * When adsShown is true, enableBackButton, enableMenuButton and updateChatButtonState do
	 * nothing, RollClickListener returns early and key events are ignored. It is set false again
	 * in refreshTurnUi, maybeShowAd, leaveGameBoard and both AdListener2 paths.
	 */
	protected boolean adsShown = false;
	/**
	 * overlayLayout is found only for non-premium installs in initViews and stays null otherwise.
	 * maybeShowAd attaches the takeover into it, AdListener2 hides it, and onDestroy empties it.
	 */
	private RelativeLayout overlayLayout;
	/**
	 * Root container of the board; showSaveResult passes its getRootView to
	 * AppUtils.saveScoreboardImage to save the scoreboard image.
	 */
	private RelativeLayout boardLayout;
	/**
	 * The current ad takeover, or null when none is requested. loadAd fills it. maybeShowAd,
	 * leaveGameBoard, AdListener2.onClose and onDestroy destroy or release it and set it back to
	 * null, so each later request starts from a fresh takeover.
	 */
	private AdTakeover adManager = null;
	/**
	 * A single listener instance is passed to every takeover request and re-attached in loadAd;
	 * onDestroy sets it to null.
	 */
	private AdListener2 adCallback = new AdListener2();
	/**
	 * Created lazily by initSoundPool, and only while the sound preference is on. onPause and
	 * onDestroy release it and set it to null, so each play method checks for null and creates it
	 * again on demand.
	 */
	private SoundPlayer soundPlayer = null;

	// game
	private GameLayout2 gameBoard;
	/**
	 * Parsed game state from GameParser. Each draw reply replaces it through setGameEngine, and
	 * onDestroy sets it to null. Late runnables read it through getGameEngine, and some of them
	 * check for null before using it.
	 */
	private ScoreSheet game;
	/**
	 * currentPlayerId is the stored email in lower case and keys every per-player ScoreSheet
	 * lookup. pendingCategory holds the row chosen by a first safe-mode tap, and each roll resets
	 * it to empty. selectedCategory is the row key of the latest tap.
	 */
	private String currentPlayerId, pendingCategory = "", selectedCategory;
	/**
	 * This starts empty rather than null, as pendingCategory on the line above does.
	 */
	private String selectedScore = "";
	/**
	 * selectedIndex is the position tapped in a dialog list, -1 when nothing is chosen; each OK
	 * handler switches on it and then resets it. gameId comes from the gameID extra and is the
	 * only value written to the saved instance state.
	 */
	private int selectedIndex, gameId;
	/**
	 * fadeOutAndHide sets this once, and nothing in this class sets it false again, so the banner
	 * fade runs at most once per activity instance.
	 */
	private boolean isBusy = false;

	// category buttons
	private Button actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7;
	/**
	 * actionButtonN is the score row with key N. Its text is the score the current dice would
	 * give, drawn by updateCategoryButtons, and all twenty share clickListener.
	 */
	private Button actionButton8, actionButton9, actionButton10, actionButton11, actionButton12, actionButton13, actionButton14;
	private Button actionButton15, actionButton16, actionButton17, actionButton18, actionButton19, actionButton20;

	// player 1 score labels
	private TextView player1OnesLabel, player1TwosLabel, player1ThreesLabel, player1FoursLabel, player1FivesLabel, player1SixesLabel, player1SumLabel, player1BonusLabel;
	private TextView player1OnePairLabel, player1TwoPairsLabel, player1ThreePairsLabel, player1ThreeOfAKindLabel, player1FourOfAKindLabel, player1FiveOfAKindLabel;
	private TextView player1SmallStraightLabel, player1LargeStraightLabel, player1FullStraightLabel, player1FullHouseLabel, player1VillaLabel, player1TowerLabel;
	private TextView player1ChanceLabel, player1MaxiYatzyLabel, player1TotalLabel;

	// player 2 score labels
	private TextView player2OnesLabel, player2TwosLabel, player2ThreesLabel, player2FoursLabel, player2FivesLabel, player2SixesLabel, player2SumLabel, player2BonusLabel;
	private TextView player2OnePairLabel, player2TwoPairsLabel, player2ThreePairsLabel, player2ThreeOfAKindLabel, player2FourOfAKindLabel, player2FiveOfAKindLabel;
	private TextView player2SmallStraightLabel, player2LargeStraightLabel, player2FullStraightLabel, player2FullHouseLabel, player2VillaLabel, player2TowerLabel;
	private TextView player2ChanceLabel, player2MaxiYatzyLabel, player2TotalLabel;

	// info labels
	private TextView player1NameLabel, player2NameLabel, player1ScoreLabel, player2ScoreLabel, turnLabel, infoLabel, gameInfoLabel, hintLabel, titleLabel, rollsLeftLabel;
	private TextView roundLabel, timerLabel, chatCounterLabel, averageLabel, statusLabel, messageLabel, waitingLabel, opponentStatusLabel, lastMoveLabel, undoLabel, scoreDiffLabel, summaryLabel;
	private TextView popupTitleLabel, popupMessageLabel, popupScoreLabel, popupInfoLabel, popupHintLabel;

	// misc views
	private ImageView boardImage1, boardImage2;
	private ImageView rollButton, bannerImage, backButton, menuButton, avatarImage, ratingImage, extraButtonImage;
	/**
	 * Server callbacks post their UI work through this handler rather than touching views
	 * directly. onCreate creates it on the main looper, and onDestroy replaces it.
	 */
	private Handler handler = null;
	/**
	 * Read once in onCreate to give GameLayout2 the screen width and height.
	 */
	private DisplayMetrics displayMetrics = null;



    private static final String CATEGORY_KEY_1 = "1";
    private static final String CATEGORY_KEY_2 = "2";
    private static final String CATEGORY_KEY_3 = "3";
    private static final String CATEGORY_KEY_4 = "4";
    private static final String CATEGORY_KEY_5 = "5";
    private static final String CATEGORY_KEY_6 = "6";
    private static final String CATEGORY_KEY_7 = "7";
    private static final String CATEGORY_KEY_8 = "8";
    private static final String CATEGORY_KEY_9 = "9";
    private static final String CATEGORY_KEY_10 = "10";
    private static final String CATEGORY_KEY_11 = "11";
    private static final String CATEGORY_KEY_12 = "12";


    private ImageView logoImage;
    private TextView playerScore1;
    private TextView playerScore2;
    private TextView playerScore3;
    private TextView playerScore4;
    private TextView playerScore5;
    private Button submitButton;
    private TextView playerScore6;
    private TextView playerScore7;
    private TextView playerScore8;
    private TextView playerNameLabel;
    private TextView playerScore9;
    private TextView opponentNameLabel;
    private TextView playerTotalLabel;
    private TextView playerScore10;
    private ImageView rollImage;
    private TextView playerScore11;
    private TextView opponentTotalLabel;
    private ImageView turnIndicator;
    private ImageView player1Image;
    private ImageView player2Image;
    private TextView playerScore12;
    private TextView playerScore13;
    private TextView playerScore14;
    private TextView playerScore15;
    private TextView playerScore16;
    private TextView playerScore17;
    private TextView playerScore18;
    private TextView playerScore19;
    private TextView playerScore20;
    private TextView opponentScore1;
    private ImageView menuImage;
    private TextView opponentScore2;
    private TextView opponentScore3;
    private TextView opponentScore4;
    private TextView opponentScore5;
    private TextView opponentScore6;
    private TextView opponentScore7;
    private TextView opponentScore8;
    private TextView opponentScore9;
    private TextView opponentScore10;
    private TextView opponentScore11;
    private Button resignButton;
    private TextView opponentScore12;
    private Button rematchButton;
    private ImageView chatImage;
    private TextView opponentScore13;
    private TextView opponentScore14;
    private TextView opponentScore15;
    private TextView opponentScore16;
    private TextView opponentScore17;
    private TextView opponentScore18;
    private TextView opponentScore19;
    private TextView opponentScore20;
    private Button backToListButton;
    // Set while a turn is being sent to the server; further taps are ignored meanwhile
    protected boolean isSubmitting = false;

    /**
     * Shared handler for the twenty score rows. It locks the side controls, matches the tapped
     * view to a row, takes that button's text as the score and its key as the category, and writes
     * the score into the ScoreSheet and the user's label. It then either stops after a first
     * safe-mode tap or submits the move and installs the sheet from the reply.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // A final local alias, so the static accessors and the nested callbacks below all
            // reach this same activity instance.
            final MaxiYatzyGameBoardActivity activity = MaxiYatzyGameBoardActivity.this;

            // While a draw request is in flight, taps do nothing. This keeps a second draw from
            // being sent before the reply replaces game.
            if (activity.isSubmitting)
                return;
            // The controls are locked before the row is read. The safe-mode return, the failure
            // callbacks and the delayed runnable after a reply are the places that turn them back
            // on.
            callDisableRollButton(activity);
            callDisableBackButton(activity);
            callDisableMenuButton(activity);
            callDisableChatButton(activity);
            // Both values are cleared first, so they hold only what this tap sets. A view that
            // matches no row leaves them null.
            setSelectedScore(activity, null);
            setSelectedCategory(activity, null);

            // Rows are matched by view id. Each branch reads the number its button shows, which
            // updateCategoryButtons computed from the current dice string.
            if (actionButton1.getId() == view.getId()) {

                // The button text is the score itself. Integer.parseInt below therefore relies on
                // updateCategoryButtons having written a plain number.
                setSelectedScore(activity, actionButton1.getText().toString());
                setSelectedCategory(activity, "1");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    // In safe mode the score is written only when this row is already the pending
                    // one, that is on a second tap. A first tap writes nothing here and is handled
                    // by the selection block after the if chain.
                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // The score is recorded in the sheet under the user's key, so the column
                        // refresh and the totals sent with the draw include it.
                        getGameEngine(activity).setCategory1(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        onesScoreAltLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    // Normal mode writes the score on the first tap. The label is updated right
                    // away, before the column is redrawn.
                    getGameEngine(activity).setCategory1(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    onesScoreAltLabel.setText(activity.selectedScore);
                }

            } else if (actionButton2.getId() == view.getId()) {

                setSelectedScore(activity, actionButton2.getText().toString());
                setSelectedCategory(activity, "2");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory2(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_twosLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory2(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_twosLabel.setText(activity.selectedScore);
                }

            } else if (actionButton3.getId() == view.getId()) {

                setSelectedScore(activity, actionButton3.getText().toString());
                setSelectedCategory(activity, "3");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory3(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_threesLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory3(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_threesLabel.setText(activity.selectedScore);
                }

            } else if (actionButton4.getId() == view.getId()) {

                setSelectedScore(activity, actionButton4.getText().toString());
                setSelectedCategory(activity, "4");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory4(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_foursLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory4(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_foursLabel.setText(activity.selectedScore);
                }

            } else if (actionButton5.getId() == view.getId()) {

                setSelectedScore(activity, actionButton5.getText().toString());
                setSelectedCategory(activity, "5");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory5(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_fivesLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory5(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_fivesLabel.setText(activity.selectedScore);
                }

            } else if (actionButton6.getId() == view.getId()) {

                setSelectedScore(activity, actionButton6.getText().toString());
                setSelectedCategory(activity, "6");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory6(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_sixiesLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory6(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_sixiesLabel.setText(activity.selectedScore);
                }

            } else if (actionButton7.getId() == view.getId()) {

                setSelectedScore(activity, actionButton7.getText().toString());
                setSelectedCategory(activity, "7");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory7(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_onePairLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory7(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_onePairLabel.setText(activity.selectedScore);
                }

            } else if (actionButton8.getId() == view.getId()) {

                setSelectedScore(activity, actionButton8.getText().toString());
                setSelectedCategory(activity, "8");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory8(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_twoPairsLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory8(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_twoPairsLabel.setText(activity.selectedScore);
                }

            } else if (actionButton9.getId() == view.getId()) {

                setSelectedScore(activity, actionButton9.getText().toString());
                setSelectedCategory(activity, "9");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // Row 9 is written through setOnes. The same onesFilled and onesScore pair
                        // is what refreshScoreColumnTwo shows in the three-pairs label and what
                        // isOnesFilled checks in updateCategoryButtons.
                        getGameEngine(activity).setOnes(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_threePairsLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setOnes(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_threePairsLabel.setText(activity.selectedScore);
                }

            } else if (actionButton10.getId() == view.getId()) {

                setSelectedScore(activity, actionButton10.getText().toString());
                setSelectedCategory(activity, "10");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory10(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_threeOfKindLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory10(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_threeOfKindLabel.setText(activity.selectedScore);
                }

            } else if (actionButton11.getId() == view.getId()) {

                setSelectedScore(activity, actionButton11.getText().toString());
                setSelectedCategory(activity, "11");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory11(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_fourOfKindLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory11(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_fourOfKindLabel.setText(activity.selectedScore);
                }

            } else if (actionButton12.getId() == view.getId()) {

                setSelectedScore(activity, actionButton12.getText().toString());
                setSelectedCategory(activity, "12");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // Row 12 is written through setTwos. That pair (twosFilled, twosScore) is
                        // what the five-of-a-kind labels show and what isTwosFilled checks for
                        // this row.
                        getGameEngine(activity).setTwos(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_fiveOfKindLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setTwos(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_fiveOfKindLabel.setText(activity.selectedScore);
                }

            } else if (actionButton13.getId() == view.getId()) {

                setSelectedScore(activity, actionButton13.getText().toString());
                setSelectedCategory(activity, "13");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory13(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_smallStraightLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory13(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_smallStraightLabel.setText(activity.selectedScore);
                }

            } else if (actionButton14.getId() == view.getId()) {

                setSelectedScore(activity, actionButton14.getText().toString());
                setSelectedCategory(activity, "14");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory14(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_largeStraightLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory14(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_largeStraightLabel.setText(activity.selectedScore);
                }

            } else if (actionButton15.getId() == view.getId()) {

                setSelectedScore(activity, actionButton15.getText().toString());
                setSelectedCategory(activity, "15");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // Row 15 is written through setThrees. That pair (threesFilled,
                        // threesScore) feeds the full-straight labels and the isThreesFilled check
                        // for this row.
                        getGameEngine(activity).setThrees(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_fullStraightLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setThrees(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_fullStraightLabel.setText(activity.selectedScore);
                }

            } else if (actionButton16.getId() == view.getId()) {

                setSelectedScore(activity, actionButton16.getText().toString());
                setSelectedCategory(activity, "16");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory16(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_fullHouseLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory16(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_fullHouseLabel.setText(activity.selectedScore);
                }

            } else if (actionButton17.getId() == view.getId()) {

                setSelectedScore(activity, actionButton17.getText().toString());
                setSelectedCategory(activity, "17");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // Row 17 is written through setFours. That pair (foursFilled, foursScore)
                        // feeds the castle labels and the isFoursFilled check for this row.
                        getGameEngine(activity).setFours(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_castleLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setFours(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_castleLabel.setText(activity.selectedScore);
                }

            } else if (actionButton18.getId() == view.getId()) {

                setSelectedScore(activity, actionButton18.getText().toString());
                setSelectedCategory(activity, "18");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        // Row 18 is written through setFives. That pair (fivesFilled, fivesScore)
                        // feeds the tower labels and the isFivesFilled check for this row.
                        getGameEngine(activity).setFives(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_towerLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setFives(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_towerLabel.setText(activity.selectedScore);
                }

            } else if (actionButton19.getId() == view.getId()) {

                setSelectedScore(activity, actionButton19.getText().toString());
                setSelectedCategory(activity, "19");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {
                        getGameEngine(activity).setCategory19(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_chanceLabel.setText(activity.selectedScore);
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory19(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_chanceLabel.setText(activity.selectedScore);
                }

            } else if (actionButton20.getId() == view.getId()) {

                setSelectedScore(activity, actionButton20.getText().toString());
                setSelectedCategory(activity, "20");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(activity.selectedCategory)) {

                        // Row 20 repeats the same write, then adds an achievement check on the
                        // dice string.
                        getGameEngine(activity).setCategory20(activity.currentPlayerId,
                                Integer.parseInt(activity.selectedScore));
                        player1_yatzyLabel.setText(activity.selectedScore);

                        // Only a score other than "0" whose first digit in getDice is 6 sends
                        // "SuperMaxiYatzy" through sendMessageToServer. For example, a score of 0,
                        // or dice starting with 5, sends nothing.
                        if (!activity.selectedScore.equals("") && !activity.selectedScore.equals("0")) {
                            if (getFaceValue(activity, 1) == 6) {

                                callSendMessageToServer(activity, "SuperMaxiYatzy");
                            }
                        }
                    }

                } else { // NORMAL MODE

                    getGameEngine(activity).setCategory20(activity.currentPlayerId,
                            Integer.parseInt(activity.selectedScore));
                    player1_yatzyLabel.setText(activity.selectedScore);

                    if (!activity.selectedScore.equals("") && !activity.selectedScore.equals("0")) {
                        if (getFaceValue(activity, 1) == 6) {

                            callSendMessageToServer(activity, "SuperMaxiYatzy");
                        }
                    }
                }
            }

            // SAFE MODE: the first tap on a cell only selects it, a second tap on the same cell scores it
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                    false) && !getPendingCategory(activity).equals(activity.selectedCategory)) {

                // The tapped row becomes pending, so the next tap on it matches and scores.
                // updateCategoryButtons then draws this row with the held arrow variant.
                setPendingCategory(activity, activity.selectedCategory);

                // After a first tap, the roll button comes back only if a regular throw or a saved
                // roll remains. For example, 0 throws and 2 saved rolls enables it, while 0 and 0
                // keeps it disabled.
                if (getGameEngine(activity).getThrowsLeft() <= 0
                        && getGameEngine(activity).getSixes(activity.currentPlayerId) <= 0) {
                    callDisableRollButton(activity);
                } else {
                    callEnableRollButton(activity);
                }

                callEnableBackButton(activity);
                callUpdateChatButtonState(activity);
                callEnableMenuButton(activity);
                callUpdateCategoryButtons(activity);
                return;
            }

            // From here the move is committed. isSubmitting blocks further row taps until a
            // failure callback or a later runnable clears it.
            activity.isSubmitting = true;
            callDisableRollButton(activity);
            callDisableBackButton(activity);
            callDisableChatButton(activity);
            callDisableMenuButton(activity);
            // disableAllButtons only disables the rows; disableScoreButtons then hides them
            // through setButtonVisible, so no row stays visible while the draw is sent.
            callDisableAllButtons(activity);
            callDisableScoreButtons(activity);

            // Seat 1 gets the sheet's first score set in the player1 labels and the opponent set
            // in the player2 labels. Any other seat gets the first set in the player2 labels and
            // the opponent set in the player1 labels.
            if (getGameEngine(activity).playerIndex(activity.currentPlayerId) == STATE_ONE) {

                callRefreshScoreColumnTwo(activity);
                callUpdateScoreLabels(activity);

            } else {

                callRefreshScoreColumnOne(activity);
                callRefreshScoreColumnThree(activity);
            }

            // UPDATE TOTALS
            getGameEngine(activity).setSixes(activity.currentPlayerId,
                    getGameEngine(activity).getSixes(activity.currentPlayerId) + getGameEngine(activity).getThrowsLeft());

            // Just before this check, setSixes added the unused regular throws to the saved-roll
            // count; for example, 2 saved plus 1 throw left stores 3. A complete sheet sends
            // makeFinalMaxiDraw, and any other sheet sends makeMaxiDraw.
            if (getGameEngine(activity).isComplete()) {

                // The stored email and password are read from preferences for each request. Unlike
                // makeMaxiDraw, the final draw also carries totalScore and totalScoreOpponent.
                ServerRequests2.makeFinalMaxiDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                ""),
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                                "password", ""), getGameEngine(activity).getGameId(), getGameEngine(activity).getCurrentPlayer(), getGameEngine(activity)
                        .getPlayerName(), getGameEngine(activity).getPlayer1Id(),
                        getGameEngine(activity).getOpponentName(), getGameEngine(activity)
                        .getOpponentId(), activity.selectedCategory, activity.selectedScore,
                        getGameEngine(activity).totalScore(), getGameEngine(activity).totalScoreOpponent(), getGameEngine(activity)
                        .getSixes(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                "")),
                        new ResponseCallback() {

                            @Override
                            public void onFailure(final ServerError error) {

                                // On failure, isSubmitting is cleared, back, chat and menu are
                                // re-enabled and an error dialog is shown. The score rows stay
                                // hidden from the earlier disableScoreButtons.
                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        activity.isSubmitting = false;
                                        callEnableBackButton(activity);
                                        callUpdateChatButtonState(activity);
                                        callEnableMenuButton(activity);
                                        AppUtils.showMessageDialog(activity,
                                                activity.getString(R.string.yatzy_world),
                                                activity.getString(R.string.an_error_occured));
                                    }
                                });
                            }

                            @Override
                            public void onReply(final String responseBody) {

                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // After the final draw the throws label is hidden and the
                                        // roll button stays disabled, while back, menu and chat
                                        // are re-enabled.
                                        getThrowsLeft(activity).setVisibility(View.INVISIBLE);
                                        activity.isSubmitting = false;
                                        callDisableRollButton(activity);
                                        callEnableBackButton(activity);
                                        callEnableMenuButton(activity);
                                        callUpdateChatButtonState(activity);

                                        // Deletes the per-game dice file that saveDiceState wrote,
                                        // before the new sheet is installed.
                                        callSaveCurrentDice(activity);
                                        // game is nulled before parsing, so a parse error leaves
                                        // no old sheet in place. Both the exception path and a
                                        // null result finish the activity.
                                        setGameEngine(activity, null);

                                        // PARSE GAME
                                        try {

                                            setGameEngine(activity, GameParser.parse(responseBody));

                                        } catch (final Exception e) {

                                            if (AppConstants.DEBUG_LOGGING) {

                                                e.printStackTrace();
                                            }
                                            finish();
                                            return;
                                        }

                                        // ERROR: CHECK GAME
                                        if (getGameEngine(activity) == null) {

                                            finish();
                                            return;
                                        }

                                        // With the parsed final sheet in place, the game-over
                                        // dialog with its save and rematch options is shown.
                                        callGameResult(activity);
                                    }

                                });
                            }
                        });

            } else {

                // Same fields as the final draw, but without the two totals. The saved-roll count
                // is looked up under the stored email.
                ServerRequests2.makeMaxiDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                ""),
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                                "password", ""), getGameEngine(activity).getGameId(), getGameEngine(activity).getCurrentPlayer(), getGameEngine(activity).getPlayerName(),
                        getGameEngine(activity).getPlayer1Id(), getGameEngine(activity).getOpponentName(),
                        getGameEngine(activity).getOpponentId(),
                        activity.selectedCategory, activity.selectedScore, getGameEngine(activity).getSixes(PreferenceManager.getDefaultSharedPreferences(
                                getApplicationContext()).getString("email", "")),
                        new ResponseCallback() {

                            @Override
                            public void onFailure(final ServerError error) {

                                // Controls are restored on the handler, and the dialog reports
                                // that the game was not found.
                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        activity.isSubmitting = false;
                                        callEnableBackButton(activity);
                                        callUpdateChatButtonState(activity);
                                        callEnableMenuButton(activity);
                                    }
                                });

                                // GAME NOT FOUND
                                AppUtils.showMessageDialog(activity,
                                        activity.getString(R.string.game_not_found),
                                        activity.getString(R.string.game_not_found_info));
                            }

                            @Override
                            public void onReply(final String responseBody) {

                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // The roll button stays disabled, the dice file is deleted
                                        // and the reply is parsed into a new sheet. Failure paths
                                        // finish the activity just as in the final draw.
                                        callDisableRollButton(activity);
                                        callSaveCurrentDice(activity);
                                        setGameEngine(activity, null);

                                        // PARSE GAME
                                        try {
                                            setGameEngine(activity, GameParser.parse(responseBody));

                                        } catch (final Exception e) {

                                            if (AppConstants.DEBUG_LOGGING) {

                                                e.printStackTrace();
                                            }
                                            finish();
                                            return;
                                        }

                                        // ERROR: CHECK GAME
                                        if (getGameEngine(activity) == null) {

                                            finish();
                                            return;
                                        }

                                        // setAdShown writes adDisplayed. setHoldState(false) runs
                                        // refreshTurnUi with initialSync false, so in its off-turn
                                        // branch it skips the timer start and the button
                                        // re-enabling; the delayed runnable below handles those
                                        // instead.
                                        setAdShown(activity, true);
                                        setHoldState(activity, false);

                                        // TIMER
                                        int interval =
                                                (int)
                                                        (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                                .getFloat("android_transition_sec", 2.0f) * 1000.0f);

                                        // The delay is android_transition_sec, stored as a float
                                        // and defaulting to 2.0, times 1000 and cast to int. For
                                        // example, 1.5 gives 1500 ms.
                                        getUiHandler(activity).postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                // PREMIUM
                                                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                                                        "premiumApp", false)) {

                                                    // Premium installs with
                                                    // premiumAppGameListAfterSubmit stay on the board
                                                    // with controls back and polling restarted; other
                                                    // premium installs finish. Non-premium installs go
                                                    // to maybeShowAd, which leaves the board through
                                                    // leaveGameBoard when no ad is ready.
                                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                            .getBoolean("premiumAppGameListAfterSubmit", false)) {

                                                        activity.isSubmitting = false;

                                                        callUpdateChatCounter(activity);
                                                        callUpdatePlayerHeaders(activity);
                                                        callEnableBackButton(activity);
                                                        callUpdateChatButtonState(activity);
                                                        callEnableMenuButton(activity);
                                                        callStartTurnTimer(activity);

                                                    } else {

                                                        finish();
                                                    }

                                                } else {

                                                    callMaybeShowAd(activity);
                                                }
                                            }
                                        }, interval);
                                    }

                                });
                            }
                        });

            }
        }
    };


	private static final String LABEL_12 = "12";
	private static final String LABEL_3 = "3";
	private static final String LABEL_1 = "1";
	private static final String FACE_SIX_KEY = "6";
	private static final String FACE_FIVE_KEY = "5";
	private static final String FACE_FOUR_KEY = "4";
	private static final String FACE_TWO_KEY = "2";
	private static final String DICE_ROW_11 = "11";
	private static final String DICE_ROW_10 = "10";
	private static final String DICE_ROW_9 = "9";
	private static final String DICE_ROW_8 = "8";
	private static final String DICE_ROW_7 = "7";



	/**
	 * The lastDraw view. playDiceAnimation loops the eight lastdraw frames on it at the spot
	 * GameLayout2.layoutDie computes.
	 */
	private ImageView diceImageFourAlt;


	private ImageView boardImage4;
	private ImageView boardImage5;
	private ImageView backButtonImage;
	private ImageView boardImage6;
	private ImageView boardImage7;
	private ImageView boardImageO;
	private RelativeLayout contentLayout;
	private TextView player2Name;
	private TextView player2Score;
	private TextView bonusLabel4;
	private TextView scoreTextView8;
	private TextView player2_sumLabel;
	private TextView player2_threesLabel;

	private String rankString;


	/**
	 * Each play method reads the sound preference on every call, creates the SoundPlayer on first
	 * use, and catches Exception and OutOfMemoryError, so a sound problem does not interrupt play.
	 * Id 3 is the one initSoundPool loads from R.raw.lockdice.
	 */
	private void playClickSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Also plays id 3. The dice-roll sound, id 2, is played by playDiceSound, which
	 * rollDiceAnimations calls.
	 */
	private void playRollSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Plays id 3 as well. Die6HoldListener reaches it through callPlayHoldSound.
	 */
	private void playHoldSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Id 4 is the sound initSoundPool loads from R.raw.pop.
	 */
	private void playScoreSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(4);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Orders names and totals by seat: seat 1 puts getPlayerName and totalScore first, and any
	 * other seat puts the opponent values first. getWinner compared with the user's seat picks the
	 * won or the lost format string.
	 */
	private void showGameResultMessage() {
		int winner = game.getWinner();

		String playerName1 = null;
		String playerName2 = null;
		int playerScore1 = 0;
		int playerScore2 = 0;
		if (game.playerIndex(currentPlayerId) == 1) {
			playerName1 = game.getPlayerName();
			playerName2 = game.getOpponentName();
			playerScore1 = game.totalScore();
			playerScore2 = game.totalScoreOpponent();
		} else {
			playerName1 = game.getOpponentName();
			playerName2 = game.getPlayerName();
			playerScore1 = game.totalScoreOpponent();
			playerScore2 = game.totalScore();
		}
		// In the lost format the argument order is swapped, so the other seat's name and score
		// come first.
		if (winner == game.playerIndex(currentPlayerId)) {
			String messageString = String.format(
					getString(R.string.player_just_won_a_game_of_maxi),
					playerName1, playerName2, playerScore1, playerScore2);
		} else {
			String messageString = String.format(
					getString(R.string.player_just_lost_a_game_of_maxi),
					playerName2, playerName1, playerScore2, playerScore1);
		}

	}

	/**
	 * Releases all six holds. refreshTurnUi calls this, and also hides the lock overlays, each
	 * time it redraws the board, so holds do not survive a redraw.
	 */
	private void resetRollFlags() {
		dice1Held = false;
		dice2Held = false;
		dice3Held = false;
		dice4Held = false;
		dice5Held = false;
		dice6Held = false;
	}

	/**
	 * AppUtils.canResign decides whether a resign is allowed; when it refuses, the dialog text
	 * states a limit of 3 per day. registerResign runs before the request goes out, so it counts
	 * even if the request then fails.
	 */
	private void resignGame() {
		if (AppUtils.canResign(this)) {
			AppUtils.registerResign(getApplicationContext());
			ResponseCallback responseCallback = new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}

				@Override
				public void onReply(String errorMessage) {
					// Only a reply finishes the activity. onFailure is empty, so the board stays
					// open when the request fails.
					getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			};
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			ServerRequests2.resignMaxiGame(this,
					prefs.getString("email", ""),
					prefs.getString("password", ""),
					game.getGameId(),
					game.getCurrentPlayer(),
					game.getPlayerName(),
					game.getPlayer1Id(),
					game.getOpponentName(),
					game.getOpponentId(),
					game.totalScore(),
					game.totalScoreOpponent(),
					responseCallback);
		} else {
			// The refusal dialog uses a fixed English message instead of a string resource.
			AppUtils.showMessageDialog(this, getString(R.string.yatzy_world),
					"Only 3 resigns per day are allowed");
		}
	}

	/**
	 * Starts a looping animation for each unheld die, with stops spaced 250 ms apart starting at
	 * 800 ms, and after the last stop re-enables controls based on throws and saved rolls.
	 * Example: with dice 2 and 5 held, dice 1, 3, 4 and 6 stop at 800, 1050, 1300 and 1550 ms, and
	 * the final runnable is scheduled at 1550 ms.
	 */
	private void rollDiceAnimations() {
		if (isFinishing()) {
			return;
		}
		int softwareDelay = 800;
		try {
			// The first roll of this activity triggers one ad request. adLoaded then stays true,
			// so later rolls skip it.
			if (!adLoaded) {
				adLoaded = true;
				loadAd(false);
			}
			// Dice are unclickable while they spin, and the hold listeners check isClickable, so
			// holds cannot change mid-roll.
			setDiceEnabled(false);
			playDiceSound();

			if (!dice1Held) {
				// The start index differs per die (0, 4, 8, 12, 14 and 19 for dice 1 to 6) within
				// the twenty animdice frames, and each frame lasts 10 ms.
				AnimationDrawable localAnimationDrawable1 = createDiceAnimation(
						0, 10);
				diceAnimImage1.setBackground(localAnimationDrawable1);
				localAnimationDrawable1.start();
				animating1 = true;
				diceImage1.setVisibility(View.INVISIBLE);
				diceAnimImage1.setVisibility(View.VISIBLE);
				final AnimationDrawable animation = localAnimationDrawable1;
				// When this die's delay ends, the animation stops, showDiceImage draws the face
				// from the sheet's dice string with its hold state, and animating1 is cleared for
				// the waiting runnable below.
				diceAnimImage1.postDelayed(new Runnable() {
					public void run() {
						try {
							animation.stop();
							getDiceAnimImage1(MaxiYatzyGameBoardActivity.this).clearAnimation();
							callShowDiceImage(MaxiYatzyGameBoardActivity.this, 1,
									getDiceImage1(MaxiYatzyGameBoardActivity.this),
									isDice1Held(MaxiYatzyGameBoardActivity.this));
							getDiceAnimImage1(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating1(MaxiYatzyGameBoardActivity.this, false);
						} catch (OutOfMemoryError localOutOfMemoryError) {
							callShowDiceImage(MaxiYatzyGameBoardActivity.this, 1,
									getDiceImage1(MaxiYatzyGameBoardActivity.this),
									isDice1Held(MaxiYatzyGameBoardActivity.this));
							getDiceAnimImage1(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating1(MaxiYatzyGameBoardActivity.this, false);
						}
					}
				}, softwareDelay);
				// Each later unheld die stops 250 ms after the previous one. Held dice add no
				// delay.
				softwareDelay += 250;
			}

			if (!dice2Held) {
				AnimationDrawable localAnimationDrawable2 = createDiceAnimation(
						4, 10);
				diceAnimImage2.setBackground(localAnimationDrawable2);
				localAnimationDrawable2.start();
				animating2 = true;
				diceImage2.setVisibility(View.INVISIBLE);
				diceAnimImage2.setVisibility(View.VISIBLE);
				final AnimationDrawable animation2 = localAnimationDrawable2;
				diceAnimImage2.postDelayed(new Runnable() {
					public void run() {
						try {
							animation2.stop();
							diceAnimImage2.clearAnimation();
							callShowDiceImage(MaxiYatzyGameBoardActivity.this, 2,
									getDiceImage2(MaxiYatzyGameBoardActivity.this),
									isDice2Held(MaxiYatzyGameBoardActivity.this));
							diceAnimImage2.setVisibility(View.GONE);
							setAnimating2(MaxiYatzyGameBoardActivity.this, false);
						} catch (OutOfMemoryError localOutOfMemoryError) {
							localOutOfMemoryError.printStackTrace();
							callShowDiceImage(MaxiYatzyGameBoardActivity.this, 2,
									getDiceImage2(MaxiYatzyGameBoardActivity.this),
									isDice2Held(MaxiYatzyGameBoardActivity.this));
							diceAnimImage2.setVisibility(View.GONE);
							setAnimating2(MaxiYatzyGameBoardActivity.this, false);
						}
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice3Held) {
				AnimationDrawable localAnimationDrawable3 = createDiceAnimation(
						8, 10);
				diceAnimImage3.setBackground(localAnimationDrawable3);
				localAnimationDrawable3.start();
				animating3 = true;
				diceImage3.setVisibility(View.INVISIBLE);
				diceAnimImage3.setVisibility(View.VISIBLE);
				final AnimationDrawable animation3 = localAnimationDrawable3;
				diceAnimImage3.postDelayed(new Runnable() {
					public void run() {
						animation3.stop();
						getDiceAnimImage3(MaxiYatzyGameBoardActivity.this).clearAnimation();
						callShowDiceImage(MaxiYatzyGameBoardActivity.this, 3,
								getDiceImage3(MaxiYatzyGameBoardActivity.this),
								isDice3Held(MaxiYatzyGameBoardActivity.this));
						getDiceAnimImage3(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating3(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice4Held) {
				AnimationDrawable localAnimationDrawable4 = createDiceAnimation(
						12, 10);
				diceAnimImage4.setBackground(localAnimationDrawable4);
				localAnimationDrawable4.start();
				animating4 = true;
				diceImage4.setVisibility(View.INVISIBLE);
				diceAnimImage4.setVisibility(View.VISIBLE);
				final AnimationDrawable animation4 = localAnimationDrawable4;
				diceAnimImage4.postDelayed(new Runnable() {
					public void run() {
						animation4.stop();
						getDiceAnimImage4(MaxiYatzyGameBoardActivity.this).clearAnimation();
						callShowDiceImage(MaxiYatzyGameBoardActivity.this, 4,
								getDiceImage4(MaxiYatzyGameBoardActivity.this),
								isDice4Held(MaxiYatzyGameBoardActivity.this));
						getDiceAnimImage4(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating4(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice5Held) {
				AnimationDrawable localAnimationDrawable5 = createDiceAnimation(
						14, 10);
				diceAnimImage5.setBackground(localAnimationDrawable5);
				localAnimationDrawable5.start();
				animating5 = true;
				diceImage5.setVisibility(View.INVISIBLE);
				diceAnimImage5.setVisibility(View.VISIBLE);
				final AnimationDrawable animation5 = localAnimationDrawable5;
				diceAnimImage5.postDelayed(new Runnable() {
					public void run() {
						animation5.stop();
						getDiceAnimImage5(MaxiYatzyGameBoardActivity.this).clearAnimation();
						callShowDiceImage(MaxiYatzyGameBoardActivity.this, 5,
								getDiceImage5(MaxiYatzyGameBoardActivity.this),
								isDice5Held(MaxiYatzyGameBoardActivity.this));
						getDiceAnimImage5(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating5(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice6Held) {
				AnimationDrawable localAnimationDrawable6 = createDiceAnimation(
						19, 10);
				diceAnimImage6.setBackground(localAnimationDrawable6);
				localAnimationDrawable6.start();
				animating6 = true;
				diceImage6.setVisibility(View.INVISIBLE);
				diceAnimImage6.setVisibility(View.VISIBLE);
				final AnimationDrawable animation6 = localAnimationDrawable6;
				diceAnimImage6.postDelayed(new Runnable() {
					public void run() {
						animation6.stop();
						getDiceAnimImage6(MaxiYatzyGameBoardActivity.this).clearAnimation();
						callShowDiceImage(MaxiYatzyGameBoardActivity.this, 6,
								getDiceImage6(MaxiYatzyGameBoardActivity.this),
								isDice6Held(MaxiYatzyGameBoardActivity.this));
						getDiceAnimImage6(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating6(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			// Scheduled for the moment the last unheld die stops. The loop below keeps sleeping in
			// 100 ms steps while any animating flag is still set.
			final Handler handler1 = handler;
			handler1.postDelayed(new Runnable() {
				public void run() {
					// wait until every die animation has finished
					while ((isAnimating1(MaxiYatzyGameBoardActivity.this)
							|| isAnimating2(MaxiYatzyGameBoardActivity.this)
							|| isAnimating3(MaxiYatzyGameBoardActivity.this)
							|| isAnimating4(MaxiYatzyGameBoardActivity.this)
							|| isAnimating5(MaxiYatzyGameBoardActivity.this)
							|| isAnimating6(MaxiYatzyGameBoardActivity.this))) {
						try {
							Thread.sleep(100L);
							if (AppConstants.DEBUG_LOGGING) {
								Log.d(getTagName(), "rollDices waiting");
							}
						} catch (InterruptedException e) {
							if (AppConstants.DEBUG_LOGGING) {
								e.printStackTrace();
							}
						}
					}
					// The sheet may have been set to null by onDestroy while the dice were
					// spinning. In that case the activity finishes instead of redrawing.
					if (getGameEngine(MaxiYatzyGameBoardActivity.this) == null) {
						if (!isFinishing()) {
							finish();
						}
						return;
					}
					// Dice and roll stay usable while regular throws or saved rolls remain. With
					// neither left, only a score row can be chosen.
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
						callSetDiceEnabled(MaxiYatzyGameBoardActivity.this, true);
						callEnableRollButton(MaxiYatzyGameBoardActivity.this);
					} else if (getGameEngine(MaxiYatzyGameBoardActivity.this)
							.getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) > 0) {
						callSetDiceEnabled(MaxiYatzyGameBoardActivity.this, true);
						callEnableRollButton(MaxiYatzyGameBoardActivity.this);
					} else {
						callSetDiceEnabled(MaxiYatzyGameBoardActivity.this, false);
						callDisableRollButton(MaxiYatzyGameBoardActivity.this);
					}
					callEnableBackButton(MaxiYatzyGameBoardActivity.this);
					callUpdateChatButtonState(MaxiYatzyGameBoardActivity.this);
					callEnableMenuButton(MaxiYatzyGameBoardActivity.this);
					// The rows are rebuilt from the dice that saveDiceState wrote into the sheet
					// before the animation started.
					callUpdatePlayerHeaders(MaxiYatzyGameBoardActivity.this);
					callUpdateCategoryButtons(MaxiYatzyGameBoardActivity.this);
					callUpdateScoreButtons(MaxiYatzyGameBoardActivity.this);
				}
			}, softwareDelay - 250);

		} catch (Exception e) {
			// Any exception while setting up the animations finishes the activity, unless it is
			// already finishing.
			if (AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
			if (!isFinishing()) {
				finish();
			}
		}
	}


	/**
	 * Posts the string as an achievement through ServerRequests.saveAchievement with the stored
	 * credentials. No callback is passed, so nothing is shown on reply.
	 */
	private void sendMessageToServer(String message) {
		ServerRequests.saveAchievement(this,
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
				message);
	}

	/**
	 * Writes the six faces into the sheet as a digit string, then saves "<digits>|<throws
	 * left>|<saved rolls>" to the per-game file that restoreDice reads. Example: dice
	 * {3,3,5,1,6,2} with 1 throw left and 2 saved rolls gives "335162|1|2".
	 */
	private void saveDiceState(int[] dices) {
		StringBuilder locatiions = new StringBuilder();
		locatiions.append(dices[0]);
		locatiions.append(dices[1]);
		locatiions.append(dices[2]);
		locatiions.append(dices[3]);
		locatiions.append(dices[4]);
		locatiions.append(dices[5]);
		String positions = locatiions.toString();
		// The sheet receives the plain six digits before the separators and counts are appended to
		// the same builder.
		game.setCurrentDice(positions);
		StringBuilder diceSlotValue = locatiions
				.append("|")
				.append(game.getThrowsLeft())
				.append("|")
				.append(game.getSixes(currentPlayerId));
		// The file name is "currentDicesMaxi" followed by the game id, the same name restoreDice
		// and saveCurrentDice use.
		new FileStorage().writeText(getApplicationContext(),
				"currentDicesMaxi" + game.getGameId(), diceSlotValue.toString(), false);
	}

	/**
	 * Saves the board's root view as an image keyed by game id and reports success or failure in a
	 * toast.
	 */
	private void showSaveResult() {
		boolean result = AppUtils.saveScoreboardImage(getApplicationContext(), boardLayout.getRootView(), game.getGameId());
		if (result) {
			AppUtils.showToast(getApplicationContext(),
					getString(R.string.the_scoreboard_was_saved));
		} else {
			AppUtils.showToast(getApplicationContext(),
					getString(R.string.an_error_occured));
		}
	}

	/**
	 * Polls while the game is running: each tick fetches server status and reloads the game on the
	 * main thread. Ticks come every 10 s for short-polling users and every 20 s otherwise.
	 */
	private void startTurnTimer() {
		try {
			// A finished game needs no polling, and an existing timer is kept instead of starting
			// a second one.
			if (game.isGameFinished(currentPlayerId)) {
				return;
			} else if (refreshTimer != null) {
				return;
			}
			refreshTimer = new Timer();
			// Handler() binds to the calling thread's looper. The callers in this class run on the
			// main thread, so ticks post back there.
			final Handler uiHandler = new Handler();
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					// Ticks are skipped while paused, which onPause sets. The timer keeps running,
					// and its ticks do work again after onResume clears the flag.
					if (isPaused(MaxiYatzyGameBoardActivity.this)) {
						return;
					}
					uiHandler.post(new Runnable() {
						public void run() {
							if (isPaused(MaxiYatzyGameBoardActivity.this)) {
								return;
							}
							// A finishing activity cancels its own task from inside the tick.
							if (isFinishing()) {
								getRefreshTask(MaxiYatzyGameBoardActivity.this).cancel();
								return;
							}
							callFetchServerStatus(MaxiYatzyGameBoardActivity.this);
							// isFirstTurn returns soundEnabled, which becomes the reload flag of
							// loadGame.
							callLoadGame(MaxiYatzyGameBoardActivity.this,
									isFirstTurn(MaxiYatzyGameBoardActivity.this));
						}
					});
				}
			};
			// For example, 10000 ms when AppUtils.usesShortPolling is true. The first run also
			// waits one full interval.
			long timerInterval = AppUtils.usesShortPolling(currentPlayerId) ? 10000 : 20000;
			refreshTimer.scheduleAtFixedRate(refreshTask, timerInterval, timerInterval);
		} catch (Exception ex) {
			// Any exception while setting up the timer closes the board.
			finish();
		}
	}

	/**
	 * Sends a rematch invitation addressed to chatKey(currentPlayerId) with the stored
	 * credentials. onFailure does nothing, so a failed request shows no message.
	 */
	private void sendGameInvitation() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onReply(final String errorMessage) {
				getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
					@Override
					public void run() {
						// The server's reply arrives through onReply. "1" is the sent case and
						// closes the board, "2" and "4" show alerts, and any other code is
						// ignored.
						if (errorMessage.equals("4")) {
							AppUtils.showMessageDialog(MaxiYatzyGameBoardActivity.this,
									getString(R.string.invite),
									getString(R.string.you_cannot_start_anymore_games));
						} else if (errorMessage.equals("2")) {
							AppUtils.showMessageDialog(MaxiYatzyGameBoardActivity.this,
									"Unknown Player",
									"Could not find information about the other player.");
						} else if (errorMessage.equals("1")) {
							AppUtils.showToast(getApplicationContext(),
									getString(R.string.game_invitation_was_sent));
							finish();
						}
					}
				});
			}

			@Override
			public void onFailure(ServerError error) {
			}

		};
		// The request is sent from the main thread, and its reply reaches the handler through
		// getUiHandler.
		ServerRequests2.sendMaxiInvitationWithLimit(
				MaxiYatzyGameBoardActivity.this,
				prefs.getString("email", ""),
				prefs.getString("password", ""),
				game.chatKey(currentPlayerId),
				responseCallback);
	}

	/**
	 * Disables all twenty rows but leaves them visible. disableScoreButtons is the call that also
	 * hides them.
	 */
	private void disableAllButtons() {
		actionButton1.setEnabled(false);
		actionButton2.setEnabled(false);
		actionButton3.setEnabled(false);
		actionButton4.setEnabled(false);
		actionButton5.setEnabled(false);
		actionButton6.setEnabled(false);
		actionButton7.setEnabled(false);
		actionButton8.setEnabled(false);
		actionButton9.setEnabled(false);
		actionButton10.setEnabled(false);
		actionButton11.setEnabled(false);
		actionButton12.setEnabled(false);
		actionButton13.setEnabled(false);
		actionButton14.setEnabled(false);
		actionButton15.setEnabled(false);
		actionButton16.setEnabled(false);
		actionButton17.setEnabled(false);
		actionButton18.setEnabled(false);
		actionButton19.setEnabled(false);
		actionButton20.setEnabled(false);
	}

	/**
	 * Loops the eight lastdraw frames at 50 ms each on the lastDraw view. GameLayout2.layoutDie
	 * places the view from the argument, which refreshTurnUi passes as getPlayedCategoryIndex.
	 */
	private void playDiceAnimation(int milliseconds) {
		AnimationDrawable diceAnimation = new AnimationDrawable();
		for (int i = 0; i < diceDrawables2.length; i++) {
			diceAnimation.addFrame(diceDrawables2[i], 50);
		}
		diceAnimation.setOneShot(false);

		diceImageFourAlt.setBackgroundDrawable(diceAnimation);
		diceAnimation.start();
		diceImageFourAlt.setVisibility(View.VISIBLE);
		gameBoard.layoutDie(diceImageFourAlt, milliseconds);
	}


    private static final String DICE_ROW_13 = "13";
    private static final String DICE_ROW_14 = "14";
    private static final String LABEL_15 = "15";
    private static final String DICE_ROW_16 = "16";
    private static final String DICE_ROW_17 = "17";
    private static final String DICE_ROW_18 = "18";
    private static final String LABEL_19 = "19";
    private static final String DICE_ROW_20 = "20";


    

    private TextView player1_sumLabel;
    private TextView extraLabelOne;
    private Button firstActionButton;
    private Button secondActionButton;
    private TextView player1_onePairLabel;
    private TextView player1Score;
    private TextView chanceLabel3;
    private TextView extraLabelFour;
    private TextView extraLabelFive;
    private TextView largeStraightLabel;
    private ImageView boardImage02;
    private TextView chanceLabel;
    private ImageView die5Image;
    private TextView chatCounter;
    private TextView gameInfoText;

    private TextView extraLabelTwo;
    private TextView infoText;
    private TextView extraLabelFourteen;
    private TextView bonusLabel2;

    private TextView extraLabelEleven;
    private TextView extraLabelThirteen;
    private TextView fivesLabel;
    private ImageView boardImage03;

    private TextView onesScoreAltLabel;
    private ImageView die3Image;

    private TextView extraLabelThree;
    private TextView extraLabelSix;
    private TextView player1_bonusLabel;
    private TextView player1_fiveOfKindLabel;


    /**
     * A disabled button also shows its "_down" image. enableBackButton restores "button_back" only
     * while adsShown is false.
     */
    private void disableBackButton() {
        backButton.setClickable(false);
        backButton.setEnabled(false);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
    }

    /**
     * When adsShown is true the button is left exactly as it is, disabled or not.
     */
    private void enableBackButton() {
        if (adsShown == false) {
            backButton.setClickable(true);
            backButton.setEnabled(true);
            backButton.setImageDrawable(DrawableCache.getInstance()
                    .loadDrawable(getApplicationContext(), "button_back"));
        }
    }

    /**
     * Visibility and enabled state change together: a hidden row is GONE and disabled, and a shown
     * row is VISIBLE and enabled.
     */
    private void setButtonVisible(Button button, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setEnabled(visible);
    }

    /**
     * Shows the unread count stored in CountStore under the opponent's chat key; fetchServerStatus
     * fills that store. With chat off, the counter's visibility is left as it was.
     */
    private void updateChatCounter() {
        if (chatCounter == null) return;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean chatEnabled = pref.getBoolean("chat", false);
        if (chatEnabled) {
            // For example, a count of 3 is formatted through chat_counter and shown, while 0 hides
            // the counter.
            int count = CountStore.getInstance().getCount(game.chatKey(currentPlayerId));
            if (count > 0) {
                chatCounter.setText(String.format(
                        getString(R.string.chat_counter),
                        count));
                chatCounter.setVisibility(View.VISIBLE);
            } else {
                chatCounter.setVisibility(View.INVISIBLE);
            }
        }
    }

    
    private void disableChatButton() {
        boardImage1.setClickable(false);
        boardImage1.setEnabled(false);
        boardImage1.setImageDrawable(DrawableCache.getInstance()
                .loadDrawable(getApplicationContext(), "button_chat_down"));
    }

    /**
     * Enables chat only when an email is stored, and changes nothing while adsShown is true.
     */
    private void updateChatButtonState() {
        if (adsShown == false) {
            String userId = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", "");
            if (AppUtils.isEmpty(userId) == true) {
                boardImage1.setClickable(false);
                boardImage1.setEnabled(false);
                boardImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                boardImage1.setClickable(true);
                boardImage1.setEnabled(true);
                boardImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
            }
        }
    }

    /**
     * Show
     */
    private void showBoardViews() {
        // initGame calls this once, after setupViews. The six dice images are not in this list, so
        // they stay hidden until restoreDice or showDiceImage shows them.
        die3Image.setVisibility(View.VISIBLE);
        backButtonImage.setVisibility(View.VISIBLE);
        hintLabel.setVisibility(View.VISIBLE);
        player1Score.setVisibility(View.VISIBLE);
        player2Name.setVisibility(View.VISIBLE);
        player2Score.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        boardImage1.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        turnIndicator.setVisibility(View.VISIBLE);
        gameInfoText.setVisibility(View.VISIBLE);
        rollButton.setVisibility(View.VISIBLE);
        onesLabel.setVisibility(View.VISIBLE);
        bonusLabel2.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        foursLabel.setVisibility(View.VISIBLE);
        fivesLabel.setVisibility(View.VISIBLE);
        scoreTextView8.setVisibility(View.VISIBLE);
        sumLabel.setVisibility(View.VISIBLE);
        bonusLabel4.setVisibility(View.VISIBLE);
        chanceLabel.setVisibility(View.VISIBLE);
        extraLabelOne.setVisibility(View.VISIBLE);
        extraLabelTwo.setVisibility(View.VISIBLE);
        extraLabelThree.setVisibility(View.VISIBLE);
        extraLabelFour.setVisibility(View.VISIBLE);
        extraLabelFive.setVisibility(View.VISIBLE);
        extraLabelSix.setVisibility(View.VISIBLE);
        largeStraightLabel.setVisibility(View.VISIBLE);
        fullStraightLabel.setVisibility(View.VISIBLE);
        fullHouseLabel.setVisibility(View.VISIBLE);
        averageLabel.setVisibility(View.VISIBLE);
        extraLabelEleven.setVisibility(View.VISIBLE);
        chanceLabel3.setVisibility(View.VISIBLE);
        extraLabelThirteen.setVisibility(View.VISIBLE);
        extraLabelFourteen.setVisibility(View.VISIBLE);
        onesScoreAltLabel.setVisibility(View.VISIBLE);
        player1_twosLabel.setVisibility(View.VISIBLE);
        player1_threesLabel.setVisibility(View.VISIBLE);
        player1_foursLabel.setVisibility(View.VISIBLE);
        player1_fivesLabel.setVisibility(View.VISIBLE);
        player1_sixiesLabel.setVisibility(View.VISIBLE);
        player1_sumLabel.setVisibility(View.VISIBLE);
        player1_bonusLabel.setVisibility(View.VISIBLE);
        player1_onePairLabel.setVisibility(View.VISIBLE);
        player1_twoPairsLabel.setVisibility(View.VISIBLE);
        player1_threePairsLabel.setVisibility(View.VISIBLE);
        player1_threeOfKindLabel.setVisibility(View.VISIBLE);
        player1_fourOfKindLabel.setVisibility(View.VISIBLE);
        player1_fiveOfKindLabel.setVisibility(View.VISIBLE);
        player1_smallStraightLabel.setVisibility(View.VISIBLE);
        player1_largeStraightLabel.setVisibility(View.VISIBLE);
        player1_fullStraightLabel.setVisibility(View.VISIBLE);
        player1_fullHouseLabel.setVisibility(View.VISIBLE);
        player1_castleLabel.setVisibility(View.VISIBLE);
        player1_towerLabel.setVisibility(View.VISIBLE);
        player1_chanceLabel.setVisibility(View.VISIBLE);
        player1_yatzyLabel.setVisibility(View.VISIBLE);
        player1_totalLabel.setVisibility(View.VISIBLE);
        player2_onesLabel.setVisibility(View.VISIBLE);
        player2_twosLabel.setVisibility(View.VISIBLE);
        player2_threesLabel.setVisibility(View.VISIBLE);
        player2_foursLabel.setVisibility(View.VISIBLE);
        player2_fivesLabel.setVisibility(View.VISIBLE);
        player2_sixiesLabel.setVisibility(View.VISIBLE);
        player2_sumLabel.setVisibility(View.VISIBLE);
        player2_bonusLabel.setVisibility(View.VISIBLE);
        player2_onePairLabel.setVisibility(View.VISIBLE);
        player2_twoPairsLabel.setVisibility(View.VISIBLE);
        player2_threePairsLabel.setVisibility(View.VISIBLE);
        player2_threeOfKindLabel.setVisibility(View.VISIBLE);
        player2_fourOfKindLabel.setVisibility(View.VISIBLE);
        player2_fiveOfKindLabel.setVisibility(View.VISIBLE);
        player2_smallStraightLabel.setVisibility(View.VISIBLE);
        player2_largeStraightLabel.setVisibility(View.VISIBLE);
        player2_fullStraightLabel.setVisibility(View.VISIBLE);
        player2_fullHouseLabel.setVisibility(View.VISIBLE);
        player2_castleLabel.setVisibility(View.VISIBLE);
        player2_towerLabel.setVisibility(View.VISIBLE);
        player2_chanceLabel.setVisibility(View.VISIBLE);
        player2_yatzyLabel.setVisibility(View.VISIBLE);
        player2_totalLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Show
     */
    private void showDiceImage(int diceIndex, ImageView diceImage, boolean held) {
        // Returns when the sheet is gone. Otherwise the face comes from getDice at the die's
        // 1-based index and is kept in the tag for the hold listeners.
        if (game == null) return;

        // For example, index 3 with dice "514263" reads 4, and the image becomes dice_4 or
        // dice_4_held.
        int num = digitAt(diceIndex);

        diceImage.setTag(num);
        String imageName = diceImageName(held, num);

        diceImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imageName));
        diceImage.setVisibility(View.VISIBLE);
    }

    /**
     * FADE OUT AND HIDE
     */
    private void fadeOutAndHide() {
        // The banner is made visible, then fade_out is attached to it; isBusy makes every later
        // call a no-op.
        if (!isBusy) {
            isBusy = true;
            bannerImage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // When the fade ends, the view returned by getBannerImage is hidden and its
                    // finished animation and drawing cache are dropped.
                    getBannerImage(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    getBannerImage(MaxiYatzyGameBoardActivity.this).clearAnimation();
                    getBannerImage(MaxiYatzyGameBoardActivity.this).destroyDrawingCache();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            // The animation is attached with setAnimation instead of startAnimation.
            bannerImage.setAnimation(animation);
        }
    }

    /**
     * Mirrors disableBackButton: the image becomes "button_menu_down" until enableMenuButton runs
     * while no ad is shown.
     */
    private void disableMenuButton() {
        menuButton.setClickable(false);
        menuButton.setEnabled(false);
        menuButton.setImageDrawable(DrawableCache.getInstance()
                .loadDrawable(getApplicationContext(), "button_menu_down"));
    }

    private void enableMenuButton() {
        if (adsShown == false) {
            menuButton.setClickable(true);
            menuButton.setEnabled(true);
            menuButton.setImageDrawable(DrawableCache.getInstance()
                    .loadDrawable(getApplicationContext(), "button_menu"));
        }
    }

    /**
     * Draws the sheet's first score set (extraScore1 to 6, the slot, ones to fives fields and
     * totalScore) into the player2 labels. updatePlayerHeaders and the score-row handler use it
     * for seats other than 1.
     */
    private void refreshScoreColumnOne() {
        int sumPenalty = 0;

        // - Ones
        if (game.extraFilled1) {
            player2_onesLabel.setText(String.valueOf(game.extraScore1));
            sumPenalty += DiceScorer.penaltyFor(1, game.extraScore1);
        }

        // - Twos
        if (game.extraFilled2) {
            player2_twosLabel.setText(String.valueOf(game.extraScore2));
            sumPenalty += DiceScorer.penaltyFor(2, game.extraScore2);
        }
        if (game.extraFilled3) {
            player2_threesLabel.setText(String.valueOf(game.extraScore3));
            sumPenalty += DiceScorer.penaltyFor(3, game.extraScore3);
        }

        // - Fours
        if (game.extraFilled4) {
            player2_foursLabel.setText(String.valueOf(game.extraScore4));
            sumPenalty += DiceScorer.penaltyFor(4, game.extraScore4);
        }

        // - Fives
        if (game.extraFilled5) {
            player2_fivesLabel.setText(String.valueOf(game.extraScore5));
            sumPenalty += DiceScorer.penaltyFor(5, game.extraScore5);
        }

        // - Sixes
        if (game.extraFilled6) {
            player2_sixiesLabel.setText(String.valueOf(game.extraScore6));
            sumPenalty += DiceScorer.penaltyFor(6, game.extraScore6);
        }

        // The sum label always shows upperSubtotal, even before all six upper rows are filled.
        player2_sumLabel.setText(String.valueOf(game.upperSubtotal()));

        // A complete upper section, or any positive upperBonus, shows the bonus in the score
        // style. Otherwise the summed DiceScorer.penaltyFor values are shown in the bonus style,
        // with bonus_format for zero or below and bonus_format_plus above zero.
        if (game.extraFilled1 && game.extraFilled2 && game.extraFilled3
                && game.extraFilled4 && game.extraFilled5 && game.extraFilled6) {
            player2_bonusLabel.setText(String.valueOf(game.upperBonus()));
            player2_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else if (game.upperBonus() > 0) {
            player2_bonusLabel.setText(String.valueOf(game.upperBonus()));
            player2_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else {
            if (sumPenalty <= 0)
                player2_bonusLabel.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                player2_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));

            player2_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1BonusLabel);
        }

        {
            // Only filled rows are written; an open row keeps whatever text its label already had.
            if (game.slot1Filled)
                player2_onePairLabel.setText(String.valueOf(game.slot1Score));
        }

        {
            if (game.slot2Filled)
                player2_twoPairsLabel.setText(String.valueOf(game.slot2Score));
        }

        {
            if (game.onesFilled)
                player2_threePairsLabel.setText(String.valueOf(game.onesScore));
        }

        {
            if (game.slot3Filled)
                player2_threeOfKindLabel.setText(String.valueOf(game.slot3Score));
        }

        {
            if (game.slot4Filled)
                player2_fourOfKindLabel.setText(String.valueOf(game.slot4Score));
        }

        {
            if (game.twosFilled)
                player2_fiveOfKindLabel.setText(String.valueOf(game.twosScore));
        }

        {
            if (game.slot5Filled)
                player2_smallStraightLabel.setText(String.valueOf(game.slot5Score));
        }

        {
            if (game.slot6Filled)
                player2_largeStraightLabel.setText(String.valueOf(game.slot6Score));
        }

        {
            if (game.threesFilled)
                player2_fullStraightLabel.setText(String.valueOf(game.threesScore));
        }

        {
            if (game.slot7Filled)
                player2_fullHouseLabel.setText(String.valueOf(game.slot7Score));
        }

        {
            if (game.foursFilled)
                this.player2_castleLabel.setText(String.valueOf(game.foursScore));
        }

        {
            if (game.fivesFilled)
                player2_towerLabel.setText(String.valueOf(game.fivesScore));
        }

        {
            if (game.slot8Filled)
                player2_chanceLabel.setText(String.valueOf(game.slot8Score));
        }

        {
            if (game.slot9Filled)
                player2_yatzyLabel.setText(String.valueOf(game.slot9Score));
        }

        // The total is written on every call, whether or not any row is filled.
        player2_totalLabel.setText(String.valueOf(game.totalScore()));
    }

    /**
     * Sends the stored email and password, each empty if absent, together with the opponent id
     * that game derives from currentPlayerId.
     */
    private void addUserToList() {
        ServerRequests.addFriend(this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                game.opponentId(currentPlayerId),
                new ResponseCallback() {

                    // A reply confirms with a toast posted to the handler, and a failure does
                    // nothing.
                    @Override
                    public void onReply(String errorMessage) {
                        getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(getApplicationContext(),
                                        getString(R.string.added_user_to_your_list));
                            }
                        });
                    }

                    @Override
                    public void onFailure(ServerError error) {
                    }
                });
    }

    /**
     * Same layout as refreshScoreColumnOne, but into the player1 labels; the score-row handler and
     * updatePlayerHeaders use it for seat 1.
     */
    private void refreshScoreColumnTwo() {
        int sumPenalty = 0;

        // - Ones
        if (game.extraFilled1) {
            onesScoreAltLabel.setText(String.valueOf(game.extraScore1));
            sumPenalty += DiceScorer.penaltyFor(1, game.extraScore1);
        }

        // - Twos
        if (game.extraFilled2) {
            player1_twosLabel.setText(String.valueOf(game.extraScore2));
            sumPenalty += DiceScorer.penaltyFor(2, game.extraScore2);
        }
        if (game.extraFilled3) {
            player1_threesLabel.setText(String.valueOf(game.extraScore3));
            sumPenalty += DiceScorer.penaltyFor(3, game.extraScore3);
        }

        // - Fours
        if (game.extraFilled4) {
            player1_foursLabel.setText(String.valueOf(game.extraScore4));
            sumPenalty += DiceScorer.penaltyFor(4, game.extraScore4);
        }

        // - Fives
        if (game.extraFilled5) {
            player1_fivesLabel.setText(String.valueOf(game.extraScore5));
            sumPenalty += DiceScorer.penaltyFor(5, game.extraScore5);
        }

        // - Sixes
        if (game.extraFilled6) {
            player1_sixiesLabel.setText(String.valueOf(game.extraScore6));
            sumPenalty += DiceScorer.penaltyFor(6, game.extraScore6);
        }

        player1_sumLabel.setText(String.valueOf(game.upperSubtotal()));

        if (game.extraFilled1 && game.extraFilled2 && game.extraFilled3
                && game.extraFilled4 && game.extraFilled5 && game.extraFilled6) {
            player1_bonusLabel.setText(String.valueOf(game.upperBonus()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else if (game.upperBonus() > 0) {
            player1_bonusLabel.setText(String.valueOf(game.upperBonus()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else {
            if (sumPenalty <= 0)
                player1_bonusLabel.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                player1_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));

            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1BonusLabel);
        }

        {
            if (game.slot1Filled)
                player1_onePairLabel.setText(String.valueOf(game.slot1Score));
        }

        {
            if (game.slot2Filled)
                player1_twoPairsLabel.setText(String.valueOf(game.slot2Score));
        }

        {
            if (game.onesFilled)
                player1_threePairsLabel.setText(String.valueOf(game.onesScore));
        }

        {
            if (game.slot3Filled)
                player1_threeOfKindLabel.setText(String.valueOf(game.slot3Score));
        }

        {
            if (game.slot4Filled)
                player1_fourOfKindLabel.setText(String.valueOf(game.slot4Score));
        }

        {
            if (game.twosFilled)
                player1_fiveOfKindLabel.setText(String.valueOf(game.twosScore));
        }

        {
            if (game.slot5Filled)
                player1_smallStraightLabel.setText(String.valueOf(game.slot5Score));
        }

        {
            if (game.slot6Filled)
                player1_largeStraightLabel.setText(String.valueOf(game.slot6Score));
        }

        {
            if (game.threesFilled)
                player1_fullStraightLabel.setText(String.valueOf(game.threesScore));
        }

        {
            if (game.slot7Filled)
                player1_fullHouseLabel.setText(String.valueOf(game.slot7Score));
        }

        {
            if (game.foursFilled)
                player1_castleLabel.setText(String.valueOf(game.foursScore));
        }

        {
            if (game.fivesFilled)
                player1_towerLabel.setText(String.valueOf(game.fivesScore));
        }

        {
            if (game.slot8Filled)
                player1_chanceLabel.setText(String.valueOf(game.slot8Score));
        }

        {
            if (game.slot9Filled)
                player1_yatzyLabel.setText(String.valueOf(game.slot9Score));
        }

        player1_totalLabel.setText(String.valueOf(game.totalScore()));
    }
    
    /**
     * Both the stored email and the password must be non-empty. Otherwise the activity finishes
     * and false is returned, and initGame then also calls setVisible(false).
     */
    private boolean checkLoggedIn() {
        if (PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("email", "").equals("") ||
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).getString("password", "").equals("")) {
            finish();
            return false;
        }
        return true;
    }

    
    
    
    /**
     * Draws the opponent set (extraScore7 to 12, the opponentSlot and Opponent fields, and
     * totalScoreOpponent) into the player1 labels, using the Player2 styles. It runs together with
     * refreshScoreColumnOne for seats other than 1.
     */
    private void refreshScoreColumnThree() {
        int sumPenalty = 0;

        // - Ones
        if (game.extraFilled7) {
            onesScoreAltLabel.setText(String.valueOf(game.extraScore7));
            sumPenalty += DiceScorer.penaltyFor(1, game.extraScore7);
        }

        // - Twos
        if (game.extraFilled8) {
            player1_twosLabel.setText(String.valueOf(game.extraScore8));
            sumPenalty += DiceScorer.penaltyFor(2, game.extraScore8);
        }
        if (game.extraFilled9) {
            player1_threesLabel.setText(String.valueOf(game.extraScore9));
            sumPenalty += DiceScorer.penaltyFor(3, game.extraScore9);
        }

        // - Fours
        if (game.extraFilled10) {
            player1_foursLabel.setText(String.valueOf(game.extraScore10));
            sumPenalty += DiceScorer.penaltyFor(4, game.extraScore10);
        }

        // - Fives
        if (game.extraFilled11) {
            player1_fivesLabel.setText(String.valueOf(game.extraScore11));
            sumPenalty += DiceScorer.penaltyFor(5, game.extraScore11);
        }

        // - Sixes
        if (game.extraFilled12) {
            player1_sixiesLabel.setText(String.valueOf(game.extraScore12));
            sumPenalty += DiceScorer.penaltyFor(6, game.extraScore12);
        }

        // The sum and bonus here come from the Opponent methods, matching the rows drawn above.
        player1_sumLabel.setText(String.valueOf(game.upperSubtotalOpponent()));

        if (game.extraFilled7 && game.extraFilled8 && game.extraFilled9
                && game.extraFilled10 && game.extraFilled11 && game.extraFilled12) {
            player1_bonusLabel.setText(String.valueOf(game.upperBonusOpponent()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2ScoreLabel);
        } else if (game.upperBonusOpponent() > 0) {
            player1_bonusLabel.setText(String.valueOf(game.upperBonusOpponent()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2ScoreLabel);
        } else {
            if (sumPenalty <= 0)
                player1_bonusLabel.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                player1_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2BonusLabel);
        }

        {
            if (game.opponentSlot1Filled)
                player1_onePairLabel.setText(String.valueOf(game.opponentSlot1Score));
        }

        {
            if (game.opponentSlot2Filled)
                player1_twoPairsLabel.setText(String.valueOf(game.opponentSlot2Score));
        }

        {
            if (game.onesFilledOpponent)
                player1_threePairsLabel.setText(String.valueOf(game.onesScoreOpponent));
        }

        {
            if (game.opponentSlot3Filled)
                player1_threeOfKindLabel.setText(String.valueOf(game.opponentSlot3Score));
        }

        {
            if (game.opponentSlot4Filled)
                player1_fourOfKindLabel.setText(String.valueOf(game.opponentSlot4Score));
        }

        {
            if (game.twosFilledOpponent)
                player1_fiveOfKindLabel.setText(String.valueOf(game.twosScoreOpponent));
        }

        {
            if (game.opponentSlot5Filled)
                player1_smallStraightLabel.setText(String.valueOf(game.opponentSlot5Score));
        }

        {
            if (game.opponentSlot6Filled)
                player1_largeStraightLabel.setText(String.valueOf(game.opponentSlot6Score));
        }

        {
            if (game.threesFilledOpponent)
                player1_fullStraightLabel.setText(String.valueOf(game.threesScoreOpponent));
        }

        {
            if (game.opponentSlot7Filled)
                player1_fullHouseLabel.setText(String.valueOf(game.opponentSlot7Score));
        }

        {
            if (game.foursFilledOpponent)
                player1_castleLabel.setText(String.valueOf(game.foursScoreOpponent));
        }

        {
            if (game.fivesFilledOpponent)
                player1_towerLabel.setText(String.valueOf(game.fivesScoreOpponent));
        }

        {
            if (game.opponentSlot8Filled)
                player1_chanceLabel.setText(String.valueOf(game.opponentSlot8Score));
        }

        {
            if (game.opponentSlot9Filled)
                player1_yatzyLabel.setText(String.valueOf(game.opponentSlot9Score));
        }

        player1_totalLabel.setText(String.valueOf(game.totalScoreOpponent()));
    }
    
    /**
     * Starts the ADSPLASH activity when AdConfig reports a delayed ad is due, and drops any
     * takeover. It then either finishes or, with premiumAppGameListAfterSubmit set, stays on the
     * board.
     */
    private void leaveGameBoard() {
        if (AdConfig.isTimeToShowDelay(getBaseContext()) == true) {
            final Intent intent = new Intent("com.dradebex.activity.ADSPLASH");
            startActivity(intent);
        }

        // The same preference decides between finishing and staying in the AdListener2 callbacks
        // and in the draw reply.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premiumAppGameList = sp.getBoolean("premiumAppGameListAfterSubmit", false);
        if (premiumAppGameList == false) {
            if (adManager != null) {
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
            finish();
        } else {
            if (adManager != null) {
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
            // Staying waits android_transition_sec seconds (2 by default, so 2000 ms). It then
            // clears adsShown and isSubmitting, re-enables the controls and restarts polling.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adsShown = false;
                    isSubmitting = false;
                    callUpdateChatCounter(MaxiYatzyGameBoardActivity.this);
                    callEnableBackButton(MaxiYatzyGameBoardActivity.this);
                    callUpdateChatButtonState(MaxiYatzyGameBoardActivity.this);
                    callStartTurnTimer(MaxiYatzyGameBoardActivity.this);
                    callEnableMenuButton(MaxiYatzyGameBoardActivity.this);
                }
            }, (int) (sp.getFloat("android_transition_sec", 2) * 1000));
            // soundEnabled is also the flag that loadAd and isFirstTurn read. Setting it true
            // makes the next loadAd reset the ad providers and the next poll call loadGame(true).
            soundEnabled = true;
        }
    }



    /** Log tag. */

    /** Intent extra carrying the game ID. */


    /** Game engine. */

    /** Id of the signed-in player, used for turn and score lookups. */


    private int turnCount;


    /**
     * No method in this class reads or writes this flag.
     */
    private boolean pendingUpdate = false;




    /**
     * When set, the next own-turn redraw plays the elevator sound even on an initial sync;
     * refreshTurnUi clears it as it plays.
     */
    private boolean forceTurnSound = false;









    /**
     * Draws the opponent set into the player2 labels. updatePlayerHeaders and the score-row
     * handler call it together with refreshScoreColumnTwo for seat 1.
     */
    private void updateScoreLabels() {
        int penaltyTotal = 0;
        if (game.extraFilled7) {
            player2_onesLabel.setText(String.valueOf(game.extraScore7));
            penaltyTotal += DiceScorer.penaltyFor(
                    1, game.extraScore7);
        }
        if (game.extraFilled8) {
            player2_twosLabel.setText(String.valueOf(game.extraScore8));
            penaltyTotal += DiceScorer.penaltyFor(
                    2, game.extraScore8);
        }
        if (game.extraFilled9) {
            player2_threesLabel.setText(String.valueOf(game.extraScore9));
            penaltyTotal += DiceScorer.penaltyFor(
                    3, game.extraScore9);
        }
        if (game.extraFilled10) {
            player2_foursLabel.setText(String.valueOf(game.extraScore10));
            penaltyTotal += DiceScorer.penaltyFor(
                    4, game.extraScore10);
        }
        if (game.extraFilled11) {
            player2_fivesLabel.setText(String.valueOf(game.extraScore11));
            penaltyTotal += DiceScorer.penaltyFor(
                    5, game.extraScore11);
        }
        if (game.extraFilled12) {
            player2_sixiesLabel.setText(String.valueOf(game.extraScore12));
            penaltyTotal += DiceScorer.penaltyFor(
                    6, game.extraScore12);
        }
        // Sum and bonus use the Opponent methods, so this column matches refreshScoreColumnThree
        // but writes into the player2 labels.
        player2_sumLabel.setText(String.valueOf(game.upperSubtotalOpponent()));
        if (game.extraFilled7 && game.extraFilled8 && game.extraFilled9
                && game.extraFilled10
                && game.extraFilled11 && game.extraFilled12) {
            player2_bonusLabel.setText(String.valueOf(game.upperBonusOpponent()));
            player2_bonusLabel.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2ScoreLabel);
        } else if (game.upperBonusOpponent() > 0) {
            player2_bonusLabel.setText(String.valueOf(game.upperBonusOpponent()));
            player2_bonusLabel.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2ScoreLabel);
        } else {
            if (penaltyTotal <= 0) {
                player2_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format), penaltyTotal));
            } else {
                player2_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), penaltyTotal));
            }
            player2_bonusLabel.setTextAppearance(getApplicationContext(),
                    R.style.MaxiPlayer2BonusLabel);
        }
        if (game.opponentSlot1Filled) {
            player2_onePairLabel.setText(String.valueOf(game.opponentSlot1Score));
        }
        if (game.opponentSlot2Filled) {
            player2_twoPairsLabel.setText(String.valueOf(game.opponentSlot2Score));
        }
        // Some rows are read from public fields of game rather than from its getters.
        if (game.onesFilledOpponent) {
            player2_threePairsLabel.setText(String.valueOf(game.onesScoreOpponent));
        }
        if (game.opponentSlot3Filled) {
            player2_threeOfKindLabel.setText(String.valueOf(game.opponentSlot3Score));
        }
        if (game.opponentSlot4Filled) {
            player2_fourOfKindLabel.setText(String.valueOf(game.opponentSlot4Score));
        }
        if (game.twosFilledOpponent) {
            player2_fiveOfKindLabel.setText(String.valueOf(game.twosScoreOpponent));
        }
        if (game.opponentSlot5Filled) {
            player2_smallStraightLabel.setText(String.valueOf(game.opponentSlot5Score));
        }
        if (game.opponentSlot6Filled) {
            player2_largeStraightLabel.setText(String.valueOf(game.opponentSlot6Score));
        }
        if (game.threesFilledOpponent) {
            player2_fullStraightLabel.setText(String.valueOf(game.threesScoreOpponent));
        }
        if (game.opponentSlot7Filled) {
            player2_fullHouseLabel.setText(String.valueOf(game.opponentSlot7Score));
        }
        if (game.foursFilledOpponent) {
            player2_castleLabel.setText(String.valueOf(game.foursScoreOpponent));
        }
        if (game.fivesFilledOpponent) {
            player2_towerLabel.setText(String.valueOf(game.fivesScoreOpponent));
        }
        if (game.opponentSlot8Filled) {
            player2_chanceLabel.setText(String.valueOf(game.opponentSlot8Score));
        }
        if (game.opponentSlot9Filled) {
            player2_yatzyLabel.setText(String.valueOf(game.opponentSlot9Score));
        }
        player2_totalLabel.setText(String.valueOf(game.totalScoreOpponent()));
    }

    /**
     * Redraws the board from the current sheet. Dice, locks and the throws label are hidden, holds
     * are cleared and the headers refreshed; the next step depends on getGameState and whose turn
     * it is. initialSync is false when called after a submit, and both the sound and the
     * re-enabling below depend on it.
     */
    private void refreshTurnUi(boolean initialSync) {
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
        throwsLeft.setVisibility(View.INVISIBLE);
        rollButton.setEnabled(false);
        updatePlayerHeaders();
        resetRollFlags();

        // This call has an effect only the first time, because of isBusy.
        fadeOutAndHide();

        // State 1 takes the branch that handles turns, dice and polling. Any other value takes the
        // branch that shows the last move and, if recent, a result dialog.
        if (game.getGameState() == 1) {
            if (game.isPlayersTurn(currentPlayerId)) {
                // On the user's turn, loadAd receives initialSync, so the first sync also resets
                // the ad providers.
                loadAd(initialSync);

                // Polling stops while it is the user's turn; a running task and timer are
                // cancelled and cleared.
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer.purge();
                    refreshTimer = null;
                }
                // The elevator sound plays for a turn that arrives after the initial sync, or when
                // forceTurnSound asks for it.
                if (!initialSync || forceTurnSound) {
                    forceTurnSound = false;
                    playElevatorSound();
                }

                // Dice from a roll made before the activity was left are restored first, so
                // getThrowsLeft and getSixes below already include the stored counts.
                restoreDice();
                int sixCount = game.getSixes(currentPlayerId);
                String turnStatus;
                // The info line gives throws, saved rolls and the last move while either count is
                // positive; otherwise it shows no_throws_left.
                if (game.getThrowsLeft() > 0) {
                    turnStatus = String.format(
                            getString(R.string.throws_left_maxi_info),
                            game.getThrowsLeft(),
                            game.getSixes(currentPlayerId), game.getLastMoveText());
                } else if (sixCount > 0) {
                    turnStatus = String.format(
                            getString(R.string.throws_left_maxi_info),
                            game.getThrowsLeft(),
                            game.getSixes(currentPlayerId), game.getLastMoveText());
                } else {
                    turnStatus = getString(R.string.no_throws_left);
                }
                gameInfoText.setText(turnStatus);
                gameInfoText.setSelected(true);
                // Three cases for the throws label: both counts while regular throws remain, only
                // the saved count when only saved rolls remain, and dice and roll locked when
                // neither remains.
                if (game.getThrowsLeft() > 0) {
                    enableRollButton();
                    throwsLeft.setText(String.format(
                            getString(R.string.maxi_throws_left),
                            game.getThrowsLeft(), game.getSixes(currentPlayerId)));
                    throwsLeft.setVisibility(View.VISIBLE);
                } else if (game.getSixes(currentPlayerId) > 0) {
                    enableRollButton();
                    throwsLeft.setText(String.format(
                            getString(R.string.throws_left_num),
                            game.getSixes(currentPlayerId)));
                    throwsLeft.setVisibility(View.VISIBLE);
                } else {
                    setDiceEnabled(false);
                    disableRollButton();
                }
                // A positive index from the last move text shows the last-draw animation at that
                // row's position; 0 shows nothing.
                int showAnimIndex = getPlayedCategoryIndex();
                if (showAnimIndex > 0) {
                    playDiceAnimation(showAnimIndex);
                }
                // adsShown is cleared, and a second loadAd(false) reuses or requests a takeover
                // for the end of this turn.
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
                // Polling and re-enabling happen here only on the initial sync. After a submit,
                // the draw reply's delayed runnable handles them instead.
                if (initialSync) {
                    startTurnTimer();
                    updateChatCounter();
                    enableBackButton();
                    updateChatButtonState();
                    enableMenuButton();
                }
            }
        } else {
            // A game in any other state stops polling. Here cancel is called without purge.
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            disableRollButton();
            gameInfoText.setText(game.getLastMoveText());
            gameInfoText.setSelected(true);
            // Dialogs appear only if the last update is under two minutes old. For example, 1
            // minute shows one and 5 minutes shows none; the resigned text picks the rematch
            // dialog over the result dialog.
            long finishedMins = DateUtils.minutesSince(
                    game.getLastUpdated());
            boolean gameFinished = finishedMins < 2;
            if (gameFinished) {
                String message = game.getLastMoveText();
                if (message.contains(getString(R.string.resigned_from_game))) {
                    showRematchDialog();
                } else {
                    gameResult();
                }
            }
            updateChatCounter();
            enableBackButton();
            updateChatButtonState();
            enableMenuButton();
        }
    }

    /**
     * Parses the sheet's six-digit dice string and, for each row the user has not scored, shows
     * what ScoreRules or DiceScorer gives for those dice. For example, "341256" becomes
     * {3,4,1,2,5,6}.
     */
    private void updateCategoryButtons() {
        String q = game.getDice();
        int[] dice = new int[6];
        dice[0] = Integer.parseInt(q.substring(0, 1));
        dice[1] = Integer.parseInt(q.substring(1, 2));
        dice[2] = Integer.parseInt(q.substring(2, 3));
        dice[3] = Integer.parseInt(q.substring(3, 4));
        dice[4] = Integer.parseInt(q.substring(4, 5));
        dice[5] = Integer.parseInt(q.substring(5, 6));

        // Scored rows are skipped and keep their last text and arrow. updateScoreButtons hides
        // them.
        if (!game.isOnesScored(currentPlayerId)) {
            // The imageFlip flag alternates true/false down the rows, giving right and left arrows
            // in turn. The row label "1".."20" is compared with pendingCategory to pick the held
            // arrow.
            setCategoryButton(actionButton1,
                    ScoreRules.ones(dice),
                    true, "1");
        }
        if (!game.isTwosScored(currentPlayerId)) {
            setCategoryButton(actionButton2,
                    ScoreRules.twos(dice),
                    false, "2");
        }
        if (!game.isThreesScored(currentPlayerId)) {
            setCategoryButton(actionButton3,
                    ScoreRules.threes(dice),
                    true, LABEL_3);
        }
        if (!game.isFoursScored(currentPlayerId)) {
            setCategoryButton(actionButton4,
                    ScoreRules.fours(dice),
                    false, "4");
        }
        if (!game.isFivesScored(currentPlayerId)) {
            setCategoryButton(actionButton5,
                    ScoreRules.fives(dice),
                    true, "5");
        }
        if (!game.isSixesScored(currentPlayerId)) {
            setCategoryButton(actionButton6,
                    ScoreRules.sixes(dice),
                    false, "6");
        }

        if (!game.isOnePairScored(currentPlayerId)) {
            setCategoryButton(actionButton7,
                    ScoreRules.onePair(dice),
                    true, "7");
        }
        if (!game.isTwoPairsScored(currentPlayerId)) {
            setCategoryButton(actionButton8,
                    ScoreRules.twoPairs(dice),
                    false, "8");
        }
        // Rows 9, 12, 15, 17 and 18 use the Filled checks that pair with setOnes, setTwos,
        // setThrees, setFours and setFives in the score-row handler.
        if (!game.isOnesFilled(currentPlayerId)) {
            setCategoryButton(actionButton9,
                    DiceScorer.threePairs(dice),
                    true, DICE_ROW_9);
        }
        if (!game.isThreeOfAKindScored(currentPlayerId)) {
            setCategoryButton(actionButton10,
                    ScoreRules.threeOfAKind(dice),
                    false, "10");
        }
        if (!game.isFourOfAKindScored(currentPlayerId)) {
            setCategoryButton(actionButton11,
                    ScoreRules.fourOfAKind(dice),
                    true, "11");
        }
        if (!game.isTwosFilled(currentPlayerId)) {
            setCategoryButton(actionButton12,
                    DiceScorer.fiveOfAKind(dice),
                    false, LABEL_12);
        }
        if (!game.isSmallStraightScored(currentPlayerId)) {
            setCategoryButton(actionButton13,
                    ScoreRules.smallStraight(dice),
                    true, "13");
        }
        if (!game.isLargeStraightScored(currentPlayerId)) {
            setCategoryButton(actionButton14,
                    ScoreRules.largeStraight(dice),
                    false, DICE_ROW_14);
        }
        if (!game.isThreesFilled(currentPlayerId)) {
            setCategoryButton(actionButton15,
                    DiceScorer.largeStraight2(dice),
                    true, "15");
        }
        if (!game.isFullHouseScored(currentPlayerId)) {
            setCategoryButton(actionButton16,
                    DiceScorer.fullHouse(dice),
                    false, DICE_ROW_16);
        }
        if (!game.isFoursFilled(currentPlayerId)) {
            setCategoryButton(actionButton17,
                    DiceScorer.twoTriplets(dice),
                    true, "17");
        }
        if (!game.isFivesFilled(currentPlayerId)) {
            setCategoryButton(actionButton18,
                    DiceScorer.fourPlusPair(dice),
                    false, DICE_ROW_18);
        }
        if (!game.isChanceFilled(currentPlayerId)) {
            setCategoryButton(actionButton19,
                    ScoreRules.sum(dice),
                    true, "19");
        }
        if (!game.isMaxiYatzyScored(currentPlayerId)) {
            setCategoryButton(actionButton20,
                    DiceScorer.containsSix(dice),
                    false, "20");
        }
    }

    /**
     * Shows a ready takeover in the overlay, or requests one first if none exists. When none can
     * be shown, the takeover is destroyed and leaveGameBoard runs.
     */
    private void maybeShowAd() {
        if (adManager != null) {
            if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "Has a takeover");
            if (adManager.isReady()) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                adManager.attachToLayout(overlayLayout, this);
                adManager.show();
                AdConfig.isTimeToShowDelay(getBaseContext());
                float displaySec = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getFloat("android_transition_sec", 2.0f);
                int delayMs = (int)(displaySec * 1000);
                // The controls come back android_transition_sec seconds after the ad is shown, and
                // AdListener2 handles the close.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adsShown = false;
                        callUpdateChatCounter(MaxiYatzyGameBoardActivity.this);
                        callEnableBackButton(MaxiYatzyGameBoardActivity.this);
                        callUpdateChatButtonState(MaxiYatzyGameBoardActivity.this);
                        callEnableMenuButton(MaxiYatzyGameBoardActivity.this);
                        callStartTurnTimer(MaxiYatzyGameBoardActivity.this);
                    }
                }, delayMs);
                return;
            } else if (adManager != null) {
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
        } else {
            // A takeover requested here must be ready at once. If it is not, it is destroyed and
            // the board is left without waiting.
            loadAd(false);
            if (adManager != null) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "Has a takeoverr");
                if (adManager.isReady()) {
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    adManager.attachToLayout(overlayLayout, this);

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
        // Reached when no takeover was shown, and it decides between finishing and staying.
        leaveGameBoard();
    }

    /**
     * The image is "roll_disabled" while regular throws remain or no saved rolls exist, and
     * "maxi_roll_disabled" otherwise. For example, 0 throws with 2 saved rolls gives the maxi
     * image.
     */
    private void disableRollButton() {
        rollButton.setClickable(false);
        rollButton.setEnabled(false);
        Drawable rollDrawable =
                com.dradebex.utils.DrawableCache.getInstance().loadDrawable(
                        getApplicationContext(),
                        game.getThrowsLeft() > 0 || game.getSixes(currentPlayerId) <= 0
                                ? "roll_disabled" : "maxi_roll_disabled");
        rollButton.setImageDrawable(rollDrawable);
    }

    /**
     * Deletes the per-game file that saveDiceState writes and restoreDice reads. Both draw replies
     * call this before parsing the new sheet.
     */
    private void saveCurrentDice() {
        new FileStorage().deleteStoredFile(getApplicationContext(),
                "currentDicesMaxi" + game.getGameId());
    }

    /**
     * The enabled image follows the same rule: "roll_black" unless regular throws are used up and
     * saved rolls remain, in which case it is "maxi_roll_black".
     */
    private void enableRollButton() {
        rollButton.setEnabled(true);
        rollButton.setClickable(true);
        Drawable rollDrawable =
                com.dradebex.utils.DrawableCache.getInstance().loadDrawable(
                        getApplicationContext(),
                        game.getThrowsLeft() > 0 || game.getSixes(currentPlayerId) <= 0
                                ? "roll_black" : "maxi_roll_black");
        rollButton.setImageDrawable(rollDrawable);
    }

    /** Held dice keep their shown value; the others come from the throw that matches the throws left. */
    private int[] readDiceValues() {
        // RollClickListener has already decremented the throws, so the phase is throws left plus
        // one. Phase 1 reads the third-throw string, 2 the second and 3 the first; any other phase
        // leaves all six values at 0.
        int[] displayedDice = new int[6];
        int rollPhase = game.getThrowsLeft() + 1;
        if (rollPhase == 1) {
            displayedDice[0] = dice1Held ? (int) diceImage1.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(0, 1));
            displayedDice[1] = dice2Held ? (int) diceImage2.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(1, 2));
            displayedDice[2] = dice3Held ? (int) diceImage3.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(2, 3));
            displayedDice[3] = dice4Held ? (int) diceImage4.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(3, 4));
            displayedDice[4] = dice5Held ? (int) diceImage5.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(4, 5));
            displayedDice[5] = dice6Held ? (int) diceImage6.getTag()
                    : Integer.parseInt(game.getThirdThrowDice().substring(5, 6));
        } else if (rollPhase == 2) {
            displayedDice[0] = dice1Held ? (int) diceImage1.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(0, 1));
            displayedDice[1] = dice2Held ? (int) diceImage2.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(1, 2));
            displayedDice[2] = dice3Held ? (int) diceImage3.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(2, 3));
            displayedDice[3] = dice4Held ? (int) diceImage4.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(3, 4));
            displayedDice[4] = dice5Held ? (int) diceImage5.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(4, 5));
            displayedDice[5] = dice6Held ? (int) diceImage6.getTag()
                    : Integer.parseInt(game.getSecondThrowDice().substring(5, 6));
        } else if (rollPhase == 3) {
            // The first throw ignores holds and takes every die from getFirstThrowDice. For
            // example, 3 throws become 2, which gives phase 3.
            for (int i = 0; i < 6; i++) {
                String s = game.getFirstThrowDice();
                displayedDice[i] = Integer.parseInt(s.substring(i, i + 1));
            }
        }
        return displayedDice;
    }

    /**
     * For seat 1, hintLabel and player1Score get getPlayerName and totalScore, and the second
     * header gets the opponent values; for any other seat these are swapped.
     */
    private void updatePlayerHeaders() {
        hintLabel.setText((game.playerIndex(currentPlayerId) == 1 ? game.getPlayerName() : game.getOpponentName()));
        player1Score.setText("" + (game.playerIndex(currentPlayerId) == 1 ? game.totalScore() : game.totalScoreOpponent()));
        player2Name.setText(game.playerIndex(currentPlayerId) == 1 ? game.getOpponentName() : game.getPlayerName());
        player2Score.setText("" + (game.playerIndex(currentPlayerId) == 1 ? game.totalScoreOpponent() : game.totalScore()));
        // hintLabel is black and player2Name gray when getCurrentPlayer equals the user's seat;
        // otherwise the colors are reversed.
        if (game.getCurrentPlayer() == game.playerIndex(currentPlayerId)) {
            hintLabel.setTextColor(Color.BLACK);
            player2Name.setTextColor(Color.GRAY);
        } else {
            hintLabel.setTextColor(Color.GRAY);
            player2Name.setTextColor(Color.BLACK);
        }
        // The columns are then redrawn by the same seat rule the score-row handler uses.
        if (game.playerIndex(currentPlayerId) == 1) {
            refreshScoreColumnTwo();
            updateScoreLabels();
        } else {
            refreshScoreColumnOne();
            refreshScoreColumnThree();
        }
    }

    /** Cycles through all dice frames once, starting at startIndex and wrapping around. */
    private AnimationDrawable createDiceAnimation(int startIndex, int frameMs) {
        // startIndex must lie within diceDrawables, or the first addFrame throws.
        AnimationDrawable animDrawable = new AnimationDrawable();
        int current = startIndex;
        // Example: with 20 frames and a start of 14, frames 14 to 19 and then 0 to 13 are added,
        // 20 frames in all, and the loop ends when current returns to 14.
        do {
            animDrawable.addFrame(diceDrawables[current++], frameMs);
            if (current >= diceDrawables.length) {
                current = 0;
            }
        } while (startIndex != current);
        animDrawable.setOneShot(false);
        return animDrawable;
    }

    /**
     * Writes the score as button text before choosing the arrow, so the text is set even if
     * loading the image fails.
     */
    private void setCategoryButton(Button btn, int score, boolean imageFlip, String row) {
        btn.setText(String.valueOf(score));
        try {
            // A zero score gets the red arrow. imageFlip picks right or left, and a row matching
            // pendingCategory gets the held variant.
            if (score == 0) {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(pendingCategory) ? "arrow_right_red_held"     : "arrow_right_red")
                                         : (row.equals(pendingCategory) ? "arrow_left_red_held"      : "arrow_left_red")));
            } else {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(pendingCategory) ? "arrow_right_held" : "arrow_right")
                                         : (row.equals(pendingCategory) ? "arrow_left_held"  : "arrow_left")));
            }
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError the same load is repeated once; a second failure
            // propagates to the caller.
            if (score == 0) {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(pendingCategory) ? "arrow_right_red_held"     : "arrow_right_red")
                                         : (row.equals(pendingCategory) ? "arrow_left_red_held"      : "arrow_left_red")));
            } else {
                btn.setBackgroundDrawable(
                        DrawableCache.getInstance().loadDrawable(
                                getApplicationContext(),
                                imageFlip ? (row.equals(pendingCategory) ? "arrow_right_held" : "arrow_right")
                                         : (row.equals(pendingCategory) ? "arrow_left_held"  : "arrow_left")));
            }
        }
    }










	private TextView player1_twoPairsLabel;



	private TextView player1_threePairsLabel;



	private TextView player1_threeOfKindLabel;



	private TextView player1_fourOfKindLabel;






	private TextView player1_smallStraightLabel;



	private TextView player1_largeStraightLabel;



	private TextView player1_fullStraightLabel;



	private TextView player1_fullHouseLabel;



	private TextView player1_castleLabel;



	private TextView player1_towerLabel;



	private TextView player1_chanceLabel;


	private TextView player1_yatzyLabel;


	private TextView player1_totalLabel;


	private TextView player2_onesLabel;


	private TextView player2_twosLabel;




	private TextView player2_foursLabel;


	private TextView player2_fivesLabel;

	/**
	 * The label near the roll button showing throws and saved rolls. It is hidden when both reach
	 * zero and after the final draw.
	 */
	private TextView throwsLeft;

	private TextView player2_sixiesLabel;

	private TextView onesLabel;



	private TextView player2_bonusLabel;


	private TextView player2_onePairLabel;

	private TextView foursLabel;

	private TextView player2_twoPairsLabel;


	private TextView player2_threePairsLabel;



	private TextView player2_threeOfKindLabel;


	private TextView sumLabel;

	private TextView player2_fourOfKindLabel;



	private TextView player2_fiveOfKindLabel;


	private TextView player2_smallStraightLabel;


	private ImageView boardImage;


	private TextView player2_largeStraightLabel;


	private TextView player2_fullStraightLabel;



	private TextView player2_fullHouseLabel;


	private TextView player2_castleLabel;



	private TextView player2_towerLabel;



	private TextView player2_chanceLabel;


	private TextView player2_yatzyLabel;


	private TextView fullStraightLabel;

	private TextView player2_totalLabel;

	private TextView fullHouseLabel;


















	private TextView player1_twosLabel;


	private TextView player1_threesLabel;


	private TextView player1_foursLabel;


	private TextView player1_fivesLabel;


	private TextView player1_sixiesLabel;










	private boolean gameOverProcessed = false;



	protected boolean adsEnabled = false;

	private boolean rolling = false;

	/** Restores the dice stored as "<six digits>|<roll state>|<count>". */
	private void restoreDice() {
		// Reads the per-game dice file and, when the digits field is filled, restores faces, tags
		// and images, then the throws-left and saved-roll fields. Example: "335162|1|2" sets
		// throws left to 1, stores 335162 as the second throw and sets the saved rolls to 2.
		int[] dices = new int[6];
		FileStorage storage = new FileStorage();
		String value = storage.readText(getApplicationContext(), "currentDicesMaxi" + game.getGameId());
		// The regex escape makes "|" a literal separator. A value with no separator yields a
		// single part holding the whole string.
		String[] parts = value.split("\\|");
		String text = parts[0];
		// An empty digits field leaves the dice hidden and the row buttons unchanged.
		if (!text.equals("")) {
			try {
				dices[0] = Integer.parseInt(text.substring(0, 1));
				dices[1] = Integer.parseInt(text.substring(1, 2));
				dices[2] = Integer.parseInt(text.substring(2, 3));
				dices[3] = Integer.parseInt(text.substring(3, 4));
				dices[4] = Integer.parseInt(text.substring(4, 5));
				dices[5] = Integer.parseInt(text.substring(5, 6));
			} catch (NumberFormatException e) {
				if (AppConstants.DEBUG_LOGGING) {
					e.printStackTrace();
				}
				// Digits that do not parse close the board.
				finish();
				return;
			}
			game.setCurrentDice(text);

			diceImage1.setTag(Integer.valueOf(dices[0]));
			diceImage2.setTag(Integer.valueOf(dices[1]));
			diceImage3.setTag(Integer.valueOf(dices[2]));
			diceImage4.setTag(Integer.valueOf(dices[3]));
			diceImage5.setTag(Integer.valueOf(dices[4]));
			diceImage6.setTag(Integer.valueOf(dices[5]));
			DrawableCache cache = DrawableCache.getInstance();
			diceImage1.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[0])));
			diceImage2.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[1])));
			diceImage3.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[2])));
			diceImage4.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[3])));
			diceImage5.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[4])));
			diceImage6.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[5])));
			// Restored dice are clickable, so holds can be set before the next roll.
			setDiceEnabled(true);
			diceImage1.setVisibility(View.VISIBLE);
			diceImage2.setVisibility(View.VISIBLE);
			diceImage3.setVisibility(View.VISIBLE);
			diceImage4.setVisibility(View.VISIBLE);
			diceImage5.setVisibility(View.VISIBLE);
			diceImage6.setVisibility(View.VISIBLE);

			if (parts.length > 1) {
				String value2 = parts[1];
				if (!value2.equals("")) {
					game.setThrowsLeft(Integer.parseInt(value2));
					if (value2.equals("0")) {
						game.setFirstThrowDice(text);
					} else if (value2.equals("1")) {
						game.setSecondThrowDice(text);
					} else if (value2.equals("3")) {
						game.setThirdThrowDice(text);
					}
				}

				String value3 = parts[2];
				if (value3 != null) {
					if (!value3.equals("")) {
						// The third field is a count passed with currentPlayerId to setSavedRolls. An empty
						// field leaves the saved rolls untouched.
						int level = Integer.parseInt(value3);
						game.setSixes(currentPlayerId, level);
					}
				}
			}

			// The buttons are refreshed only after the dice and roll state are in game, so they
			// are built from the restored values.
			updateScoreButtons();
			updateCategoryButtons();
		}
	}

	/**
	 * Hands each board view to GameLayout2 for size and placement and loads its image from
	 * DrawableCache. The banner is 340 by 195 dp, scaled by 1.0, 0.8 or 0.7 for large, medium and
	 * other screens.
	 */
	private void setupViews() {
		this.gameBoard.layoutBonusLabels(onesLabel, bonusLabel2, infoText, foursLabel, fivesLabel, scoreTextView8, sumLabel, bonusLabel4, chanceLabel, extraLabelOne, extraLabelTwo, extraLabelThree, extraLabelFour, extraLabelFive, extraLabelSix, largeStraightLabel, fullStraightLabel, fullHouseLabel, averageLabel, extraLabelEleven, chanceLabel3, extraLabelThirteen, extraLabelFourteen);

		this.gameBoard.layoutValueLabels(onesScoreAltLabel, player1_twosLabel, player1_threesLabel, player1_foursLabel, player1_fivesLabel, player1_sixiesLabel, player1_sumLabel, player1_bonusLabel, player1_onePairLabel, player1_twoPairsLabel, player1_threePairsLabel, player1_threeOfKindLabel, player1_fourOfKindLabel, player1_fiveOfKindLabel, player1_smallStraightLabel, player1_largeStraightLabel, player1_fullStraightLabel, player1_fullHouseLabel, player1_castleLabel, player1_towerLabel, player1_chanceLabel, player1_yatzyLabel, player1_totalLabel);

		this.gameBoard.layoutNameLabels(player2_onesLabel, player2_twosLabel, player2_threesLabel, player2_foursLabel, player2_fivesLabel, player2_sixiesLabel, player2_sumLabel, player2_bonusLabel, player2_onePairLabel, player2_twoPairsLabel, player2_threePairsLabel, player2_threeOfKindLabel, player2_fourOfKindLabel, player2_fiveOfKindLabel, player2_smallStraightLabel, player2_largeStraightLabel, player2_fullStraightLabel, player2_fullHouseLabel, player2_castleLabel, player2_towerLabel, player2_chanceLabel, player2_yatzyLabel, player2_totalLabel);

		this.gameBoard.layoutButtons(actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7, actionButton8, actionButton9, actionButton10, actionButton11, actionButton12, actionButton13, actionButton14, actionButton15, actionButton16, actionButton17, actionButton18, actionButton19, actionButton20);

		DrawableCache cache = DrawableCache.getInstance();
		bannerImage.setImageDrawable(cache.loadDrawable(getApplicationContext(), "gametype_banner_maxi"));

		// The banner is scaled down on smaller screens
		DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
		// For example, density 2.0 on a medium screen gives (int) 544 by 312 pixels.
		double scale;
		if (AppUtils.isLargeScreen(getApplicationContext())) {
			scale = 1.0;
		} else if (AppUtils.isMediumScreen(getApplicationContext())) {
			scale = 0.8;
		} else {
			scale = 0.7;
		}
		float density = metrics.density;
		ViewFactory.setRelativeImageSize(bannerImage, (int) (340.0F * density * scale), (int) (density * 195.0F * scale));

		die3Image.setBackgroundDrawable(cache.loadDrawable(getApplicationContext(), "menu_bg"));
		this.gameBoard.layoutLeftIcon(die3Image);

		backButtonImage.setBackgroundDrawable(cache.loadDrawable(getApplicationContext(), "scoreboard_shadow"));
		this.gameBoard.layoutDivider(backButtonImage);

		backButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_back"));
		this.gameBoard.layoutTopIcon(backButton);

		menuButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_menu"));
		this.gameBoard.layoutRowIcon(menuButton);

		boardImage1.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_chat"));
		this.gameBoard.layoutIconAlt(boardImage1);

		this.gameBoard.layoutRowLabel(chatCounter);

		this.gameBoard.layoutLabelAlt(hintLabel);

		this.gameBoard.layoutLabelAlt(player1Score);

		this.gameBoard.layoutLabelTotal(player2Name);

		this.gameBoard.layoutLabelTotal(player2Score);

		this.gameBoard.layoutDice(diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5, diceAnimImage6);

		this.gameBoard.layoutDiceTray(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6);

		// All six lock overlays use the same "lock" image and stay invisible until their die is
		// held.
		boardImage2.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		avatarImage.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		boardImage4.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		boardImage5.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		boardImage6.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		boardImage7.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));

		// The locks are passed as an array in the order boardImage2 to boardImage7.
		this.gameBoard.layoutDiceRow(new ImageView[] {boardImage2, avatarImage, boardImage4, boardImage5, boardImage6, boardImage7});

		this.gameBoard.layoutFooterIcon(turnIndicator);

		this.gameBoard.layoutFooterText(gameInfoText);

		rollButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "roll_black"));

		this.gameBoard.layoutTotalLabel(throwsLeft);

		this.gameBoard.layoutBottomIcon(rollButton);
	}

	/**
	 * Shows the game-over dialog with a header and a single-choice list. OK acts on the last
	 * tapped position and then resets selectedIndex to -1.
	 */
	private void gameResult() {
		selectedIndex = -1;
		gameInfoText.setText(R.string.gameover);
		gameInfoText.setSelected(true);

		String reportHeader;
		// Equal totals use the tie string. Otherwise the winner's name is getPlayerName when
		// getWinner is 1 and getOpponentName in any other case.
		if (game.totalScore() == game.totalScoreOpponent()) {
			reportHeader = String.format(getString(R.string.this_game_is_finished_tie), game.getPlayerName(), game.totalScore(), game.getOpponentName(), game.totalScoreOpponent());
		} else {
			reportHeader = String.format(getString(R.string.this_game_is_finished), game.getWinner() == 1 ? game.getPlayerName() : game.getOpponentName(), game.getPlayerName(), game.totalScore(), game.getOpponentName(), game.totalScoreOpponent());
		}

		String[] availableReports;
		// Premium builds add a third entry, which case 2 handles.
		if (AppConstants.IS_PREMIUM) {
			availableReports = new String[] {
					getString(R.string.save_scoreboard_as_image),
					getString(R.string.invite_to_rematch),
					getString(R.string.share_result_on_facebook)};
		} else {
			availableReports = new String[] {
					getString(R.string.save_scoreboard_as_image),
					getString(R.string.invite_to_rematch)};
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.mipmap.ic_launcher);
		dialogBuilder.setTitle(R.string.gameover);

		LayoutInflater dialogInflater = LayoutInflater.from(this);
		View dialogView = dialogInflater.inflate(R.layout.message_selection, null);

		TextView messageView = dialogView.findViewById(R.id.message);
		messageView.setText(reportHeader);

		ListView reportList = dialogView.findViewById(R.id.list);
		ArrayAdapter<String> reportAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, availableReports);

		reportList.setAdapter(reportAdapter);
		reportList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
			}
		});

		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// If no item was tapped, selectedIndex is still -1 and OK does nothing.
						switch (selectedIndex) {
						case 0:
							MaxiYatzyGameBoardActivity.this.showSaveResult();
							break;
						case 1:
							MaxiYatzyGameBoardActivity.this.sendGameInvitation();
							break;
						case 2:
							if (AppConstants.IS_PREMIUM) {
								MaxiYatzyGameBoardActivity.this.showGameResultMessage();
							}
							break;
						}

						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.create().show();

	}

	/**
	 * Maps English phrases in the last move text to row indexes 1 to 20, and returns 0 when none
	 * matches. Checks run in order and the first match wins; for example, "played one pair"
	 * returns 7.
	 */
	private int getPlayedCategoryIndex() {
		if (game.getLastMoveText().contains("played ones")) {
			return 1;
		} else if (game.getLastMoveText().contains("played twos")) {
			return 2;
		} else if (game.getLastMoveText().contains("played threes")) {
			return 3;
		} else if (game.getLastMoveText().contains("played fours")) {
			return 4;
		} else if (game.getLastMoveText().contains("played fives")) {
			return 5;
		} else if (game.getLastMoveText().contains("played sixes")) {
			return 6;
		} else if (game.getLastMoveText().contains("played one pair")) {
			return 7;
		} else if (game.getLastMoveText().contains("played two pairs")) {
			return 8;
		} else if (game.getLastMoveText().contains("played three pairs")) {
			return 9;
		} else if (game.getLastMoveText().contains("played 3 of a kind")) {
			return 10;
		} else if (game.getLastMoveText().contains("played 4 of a kind")) {
			return 11;
		} else if (game.getLastMoveText().contains("played 5 of a kind")) {
			return 12;
		} else if (game.getLastMoveText().contains("played small straight")) {
			return 13;
		} else if (game.getLastMoveText().contains("played large straight")) {
			return 14;
		} else if (game.getLastMoveText().contains("played full straight")) {
			return 15;
		} else if (game.getLastMoveText().contains("played full house")) {
			return 16;
		}else if (game.getLastMoveText().contains("played castle")) {
			return 17;
		}else if (game.getLastMoveText().contains("played tower")) {
			return 18;
		}else if (game.getLastMoveText().contains("played chance")) {
			return 19;
		} else if (game.getLastMoveText().contains("played MAXI YATZY")) {
			return 20;
		}
		return 0;
	}

	/**
	 * Builds the in-game menu. selectedIndex is reset before the null check, and the dialog is not
	 * shown when there is no sheet.
	 */
	private void gameMenu() {
		selectedIndex = -1;
		if (game == null) {
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.game_menu);
		dialogBuilder.setIcon(R.mipmap.ic_launcher);

		String chat = getString(R.string.chat_with_opponent);
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
			chat = getString(R.string.chat_with_opponent);
		}

		CharSequence[] availableOptions = null;

		// In state 1 the fourth item is resign, which asks for confirmation. In any other state a
		// fourth item exists only in premium builds, where it shows the result message.
		if (game.getGameState() == 1) {
			availableOptions = new CharSequence[] {
					getString(R.string.add_to_friends_list),
					getString(R.string.save_scoreboard_as_image), chat,
					getString(R.string.resign_from_game) };

			// Multiplayer
			dialogBuilder.setSingleChoiceItems(availableOptions, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int position) {
							setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
						}
					});
		} else {
			if (AppConstants.IS_PREMIUM) {
				availableOptions = new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image), chat,
						getString(R.string.share_result_on_facebook) };
			} else {
				availableOptions = new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image), chat };
			}
			dialogBuilder.setSingleChoiceItems(availableOptions, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setSelectedIndex(MaxiYatzyGameBoardActivity.this, which);
						}
					});
		}

		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (selectedIndex) {
						case 0:
							MaxiYatzyGameBoardActivity.this.addUserToList();
							break;
						case 1:
							MaxiYatzyGameBoardActivity.this.showSaveResult();
							break;
						case 2:
							MaxiYatzyGameBoardActivity.this.openChat();
							break;
						case 3:
							// The state is checked again through getGameEngine when OK is pressed,
							// not when the menu was built.
							if (getGameEngine(MaxiYatzyGameBoardActivity.this).getGameState() == 1) {
								new AlertDialog.Builder(
										MaxiYatzyGameBoardActivity.this)
										.setTitle(R.string.really_resign)
										.setIcon(R.mipmap.ic_launcher)
										.setMessage(R.string.you_will_be_punished)
										.setPositiveButton(R.string.resign,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														MaxiYatzyGameBoardActivity.this.resignGame();
													}
												}).setNegativeButton(R.string.cancel, null).show();
							} else if (AppConstants.IS_PREMIUM) {
								MaxiYatzyGameBoardActivity.this.showGameResultMessage();
							}
							break;
						}

						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.show();
	}

	/**
	 * Requests message counts and version info. Each reply line has a seven-character tag, one
	 * separator character and then the data.
	 */
	private void fetchServerStatus() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String email = preferences.getString("email", "");
		boolean httpRequests = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false);
		ServerRequests.loadMessageCountAndVersion(this, email, httpRequests, new ResponseCallback() {

			@Override
			public void onReply(final String info) {
				getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {

					@Override
					public void run() {
						// Each line is "<TAG> <data>", e.g. "MESSAGE <id>|<count>"
						String[] responseSplit = info.split("\\n");
						// For example, "MESSAGE abc|3" stores count 3 under key abc, but only when
						// chat is on. A MESSAGE line whose data does not split into exactly two
						// parts is ignored.
						for (int i=0;i<responseSplit.length;i++) {
							String tagName = responseSplit[i].substring(0, 7);
							String text = responseSplit[i].substring(8);

							if (tagName.equals("MESSAGE")) {
								String[] parts = text.split("\\|");
								if (parts.length == 2) {
									String mailId = parts[0];
									int count = Integer.parseInt(parts[1]);
									if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
										CountStore.getInstance().setCount(mailId, count);
									}
								}
							} else if (tagName.equals("VERSION")) {
								// The VERSION data is split on "|" and handed to
								// VersionChecker.isUpToDate. Any exception there closes the board.
								try {
									// App version check
									String[] split = text.split("\\|");

									if (AppConstants.DEBUG_LOGGING) {
										Log.d(getTagName(), "response: "+ text);
									}
									VersionChecker.isUpToDate(MaxiYatzyGameBoardActivity.this, split);
								} catch (Exception e) {
									if (AppConstants.DEBUG_LOGGING) {
										e.printStackTrace();
									}
									finish();
								}
							}
						}
					}
				});
			}

			@Override
			public void onFailure(ServerError result) {
			}
		});
	}

	/**
	 * Like gameResult, but it uses the last move text as the message and offers only the save and
	 * rematch options.
	 */
	private void showRematchDialog() {
		selectedIndex = -1;
		String[] choices = new String[] {
				getString(R.string.save_scoreboard_as_image),
				getString(R.string.invite_to_rematch) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.message_selection, null);

		TextView txtmsg = view.findViewById(R.id.message);
		txtmsg.setText(game.getLastMoveText());

		ListView listview = view.findViewById(R.id.list);
		// generate the adapter and set to ListView
		ArrayAdapter<String> listadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices);
		listview.setAdapter(listadapter);

		listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,long id) {
				setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						switch (selectedIndex) {
						case 0:
							MaxiYatzyGameBoardActivity.this.showSaveResult();
							break;
						case 1:
							MaxiYatzyGameBoardActivity.this.sendGameInvitation();
							break;
						}

						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});

		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog2 = builder.create();
		dialog2.show();
	}

	/** Returns held dice from their tags and rolls new values for the others. */
	private int[] getDiceValues() {
		// Each unheld die gets a draw from a new Random in 1 to 6, and held dice keep their tag.
		// RollClickListener uses this only for a saved roll.
		return new int[] {

				dice1Held ? ((Integer) diceImage1.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice2Held ? ((Integer) diceImage2.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice3Held ? ((Integer) diceImage3.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice4Held ? ((Integer) diceImage4.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice5Held ? ((Integer) diceImage5.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice6Held ? ((Integer) diceImage6.getTag()).intValue()
						: new Random().nextInt(6) + 1 };
	}





    private boolean             flagP2              = false;





  private ImageView        boardImage3;
  private TextView      nameText;
  private TextView      scoreText;





  /**
   * Opens the chat screen for this game when chat is enabled, and shows a dialog otherwise.
   * Without a sheet the board closes.
   */
  private void openChat() {
    if (isFinishing())
      return;

    if (game == null) {
      finish();
      return;
    }
    // FROM_ACTIVITY is the action string of this board and is passed to the chat screen in the
    // intent.
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
      Intent intent = new Intent("com.dradebex.activity.CHAT");
      intent.putExtra("gameID", gameId);
      intent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.MAXIYATZYGAMEBOARD");
      // the sender id depends on which seat the user has in this game
      intent.putExtra("messageFromID", String.valueOf(game.playerIndex(currentPlayerId) == 1
          ? game.getPlayer1Id() : game.getOpponentId()));
      // The opponent's id, email and nickname are all looked up with the user's own email in
      // currentPlayerId.
      intent.putExtra("messageToID", String.valueOf(game.opponentId(currentPlayerId)));
      intent.putExtra("messageToEmail", game.chatKey(currentPlayerId));
      intent.putExtra("messageToNickname", game.getOpponentName(currentPlayerId));
      startActivity(intent);
    } else {
      AppUtils.showMessageDialog(this, getString(R.string.chat_is_disabled),
          getString(R.string.chat_is_disabled_info));
    }
  }

  // Reads the digit at the given one-based position of the score sheet's digit string.
  private int digitAt(int position) {
    // For example, position 6 on "123456" returns 6. A position outside 1 to the string length
    // throws.
    return Integer.parseInt(game.getDice().substring(position - 1, position));
  }

  /**
   * Clickable and enabled are set together. The hold listeners check isClickable before toggling a
   * hold.
   */
  private void setDiceEnabled(boolean enabled) {
		diceImage1.setClickable(enabled);
		diceImage2.setClickable(enabled);
		diceImage3.setClickable(enabled);
		diceImage4.setClickable(enabled);
		diceImage5.setClickable(enabled);
		diceImage6.setClickable(enabled);
		diceImage1.setEnabled(enabled);
		diceImage2.setEnabled(enabled);
		diceImage3.setEnabled(enabled);
		diceImage4.setEnabled(enabled);
		diceImage5.setEnabled(enabled);
		diceImage6.setEnabled(enabled);
	}

	/**
	 * Called before a roll and during a submit. Rows come back through updateScoreButtons, which
	 * shows only open rows.
	 */
	private void disableScoreButtons() {
		setButtonVisible(actionButton1, false);
		setButtonVisible(actionButton2, false);
		setButtonVisible(actionButton3, false);
		setButtonVisible(actionButton4, false);
		setButtonVisible(actionButton5, false);
		setButtonVisible(actionButton6, false);
		setButtonVisible(actionButton7, false);
		setButtonVisible(actionButton8, false);
		setButtonVisible(actionButton9, false);
		setButtonVisible(actionButton10, false);
		setButtonVisible(actionButton11, false);
		setButtonVisible(actionButton12, false);
		setButtonVisible(actionButton13, false);
		setButtonVisible(actionButton14, false);
		setButtonVisible(actionButton15, false);
		setButtonVisible(actionButton16, false);
		setButtonVisible(actionButton17, false);
		setButtonVisible(actionButton18, false);
		setButtonVisible(actionButton19, false);
		setButtonVisible(actionButton20, false);
	}

	// Enables each score row button whose row the user has not filled yet.
	private void updateScoreButtons() {
		// Rows 9, 12, 15, 17 and 18 use the same Filled checks as updateCategoryButtons, so the
		// two stay in step.
		setButtonVisible(actionButton1, !game.isOnesScored(currentPlayerId));
		setButtonVisible(actionButton2, !game.isTwosScored(currentPlayerId));
		setButtonVisible(actionButton3, !game.isThreesScored(currentPlayerId));
		setButtonVisible(actionButton4, !game.isFoursScored(currentPlayerId));
		setButtonVisible(actionButton5, !game.isFivesScored(currentPlayerId));
		setButtonVisible(actionButton6, !game.isSixesScored(currentPlayerId));
		setButtonVisible(actionButton7, !game.isOnePairScored(currentPlayerId));
		setButtonVisible(actionButton8, !game.isTwoPairsScored(currentPlayerId));
		setButtonVisible(actionButton9, !game.isOnesFilled(currentPlayerId));
		setButtonVisible(actionButton10, !game.isThreeOfAKindScored(currentPlayerId));
		setButtonVisible(actionButton11, !game.isFourOfAKindScored(currentPlayerId));
		setButtonVisible(actionButton12, !game.isTwosFilled(currentPlayerId));
		setButtonVisible(actionButton13, !game.isSmallStraightScored(currentPlayerId));
		setButtonVisible(actionButton14, !game.isLargeStraightScored(currentPlayerId));
		setButtonVisible(actionButton15, !game.isThreesFilled(currentPlayerId));
		setButtonVisible(actionButton16, !game.isFullHouseScored(currentPlayerId));
		setButtonVisible(actionButton17, !game.isFoursFilled(currentPlayerId));
		setButtonVisible(actionButton18, !game.isFivesFilled(currentPlayerId));
		setButtonVisible(actionButton19, !game.isChanceFilled(currentPlayerId));
		setButtonVisible(actionButton20, !game.isMaxiYatzyScored(currentPlayerId));
	}

	/**
	 * Setup order: credentials, the gameID extra, the player key, then views, drawables,
	 * listeners, layout and finally loadGame(true). Any exception inside the try finishes the
	 * activity.
	 */
	private void initGame() {
    if (isFinishing())
      return;

    if (checkLoggedIn()) {
      Bundle extras = getIntent().getExtras();

      if (extras == null) {
        finish();
        return;
      }

      // -1 is the default when the extra is absent, and it finishes the board.
      gameId = extras.getInt("gameID", -1);

      if (gameId == -1) {
        finish();
        return;
      }

      // The per-player key is the stored email in lower case.
      currentPlayerId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "").toLowerCase();
      if (currentPlayerId.equals("")){
          finish();
        }

      try{
        // initialize views
        initViews();
        // Eight last-draw frames for playDiceAnimation. They must be loaded before any redraw
        // calls it.
        diceDrawables2 = new Drawable[] {
          DrawableCache
              .getInstance()
              .loadDrawable(getApplicationContext(), "lastdraw1"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw2"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw3"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw4"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw5"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw6"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw7"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw8")
          };

        // Twenty spin frames. The start indexes 0 to 19 in rollDiceAnimations fall inside this
        // array.
        diceDrawables = new Drawable[] {
            DrawableCache
                .getInstance()
                .loadDrawable(getApplicationContext(), "animdice1") ,
                DrawableCache
                .getInstance()
                .loadDrawable(getApplicationContext(), "animdice2"),
              DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice3") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice4") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice5") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice6") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice7") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice8") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice9") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice10"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice11") ,
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice12") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice13"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice14"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice15") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice16"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice17") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice18"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice19") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice20")
            };

        // Back and menu are enabled here, and loadGame disables back, chat and menu again at the
        // end of setup.
        enableBackButton();
        menuButton.setEnabled(true);
        // A guest account gets a disabled chat button that keeps the "button_chat_down" image.
        // Its click and touch listeners are still attached below.
        if (AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(
            "email", ""))) {
		  boardImage1.setEnabled(false);
		  boardImage1.setImageDrawable(DrawableCache.getInstance()
        .loadDrawable(getApplicationContext(), "button_chat_down"));
        }
          else{
            boardImage1.setEnabled(true);
          }
		// Dice, locks and roll start disabled and hidden; restoreDice or a roll shows them.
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
				rollButton.setEnabled(false);
		// Rows start hidden, and each is wired to the shared clickListener.
		disableScoreButtons();
		actionButton1.setOnClickListener(clickListener);
		actionButton2.setOnClickListener(clickListener);
		actionButton3.setOnClickListener(clickListener);
		actionButton4.setOnClickListener(clickListener);
		actionButton5.setOnClickListener(clickListener);
		actionButton6.setOnClickListener(clickListener);
		actionButton7.setOnClickListener(clickListener);
		actionButton8.setOnClickListener(clickListener);
		actionButton9.setOnClickListener(clickListener);
		actionButton10.setOnClickListener(clickListener);
		actionButton11.setOnClickListener(clickListener);
		actionButton12.setOnClickListener(clickListener);
		actionButton13.setOnClickListener(clickListener);
		actionButton14.setOnClickListener(clickListener);
		actionButton15.setOnClickListener(clickListener);
		actionButton16.setOnClickListener(clickListener);
		actionButton17.setOnClickListener(clickListener);
		actionButton18.setOnClickListener(clickListener);
		actionButton19.setOnClickListener(clickListener);
		actionButton20.setOnClickListener(clickListener);
        // Back leaves only while no ad is shown.
        backButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                if (!adsShown)
                  finish();
              }
            });
            // The touch listeners only swap pressed images (action 0 is down, 1 is up) and return
            // false, so the click listener still fires.
            backButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event)
              {
                // The back image changes only while getBackButton(this) is enabled.
                if (getBackButton(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  if (event.getAction() == 0)
                    ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
                }
                return false;
              }
            });
            boardImage1.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                callOpenChat(MaxiYatzyGameBoardActivity.this);
              }
            });
            boardImage1.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The chat image changes only while getBoardImage1(this) is enabled.
                if (getBoardImage1(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  if (event.getAction() == 0) {
                    ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(
                      DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
                  }
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
                }
                return false;
              }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                callGameMenu(MaxiYatzyGameBoardActivity.this);
              }
            });
            menuButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The menu image changes only while getMenuButton(this) is enabled.
                if (getMenuButton(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  if (event.getAction() == 0) {
                    ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down"));
                  }
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
                }
                return false;
              }
            });
            rollButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The pressed image is roll_white while regular throws remain and maxi_roll_white
                // otherwise.
                if (getRollButton(MaxiYatzyGameBoardActivity.this).isEnabled()) {
					if (event.getAction() == 0) {
						((ImageView) v.findViewById(R.id.roll)).setImageDrawable(
								DrawableCache.getInstance().loadDrawable(
										getApplicationContext(),(getGameEngine(MaxiYatzyGameBoardActivity.this)
                        .getThrowsLeft() > 0)?"roll_white":"maxi_roll_white"));
					}
					if (event.getAction() == 1) {
						((ImageView) v.findViewById(R.id.roll)).setImageDrawable(
								DrawableCache.getInstance().loadDrawable(
										getApplicationContext(), (getGameEngine(MaxiYatzyGameBoardActivity.this)
                        .getThrowsLeft() > 0)?"roll_black":"maxi_roll_black"));
					}
                  }
                return false;
              }
            });

		// Die listeners toggle holds; the roll listener spends throws and starts the animations.
		rollButton.setOnClickListener(new RollClickListener());
		diceImage1.setOnClickListener(new Die1HoldListener());
		diceImage2.setOnClickListener(new Die2HoldListener());
		diceImage3.setOnClickListener(new Die3HoldListener());
		diceImage4.setOnClickListener(new Die4HoldListener());
		diceImage5.setOnClickListener(new Die5HoldListener());
		diceImage6.setOnClickListener(new Die6HoldListener());

        // Layout runs after the listeners are attached and before loadGame fills the board.
        setupViews();
        showBoardViews();
        loadGame(true);
      }
      catch(Exception e){
        finish();
      }
    }else{
        setVisible(false);
          finish();
        }
  }


	public static final String EXTRA_GAME_ID = "gameID";
	private static final int STEP_ONE = 1;
	private static final int STEP_TWO = 2;
	private static final int STEP_THREE = 3;

	@Override
	public void onBackPressed() {
		// back is ignored while any of these flags is set
		if (!animating1 && !animating2 && !animating3 && !animating4
				&& !animating5 && !animating6 && !adsShown) {
			super.onBackPressed();
		}
	}

	/**
	 * Inflates the layout and binds every field. Several field names differ from their view ids:
	 * for example, hintLabel is R.id.playerone, boardImage1 is R.id.chat and avatarImage is
	 * R.id.lock2.
	 */
	private void initViews() {

		setContentView(R.layout.maxiyatzygameboard);

		// read XML widgets states
		boardLayout = findViewById(R.id.gameBoard);
		bannerImage = findViewById(R.id.gameTypeImage);
		die3Image = findViewById(R.id.gameBg);
		backButtonImage = findViewById(R.id.shadow);
		hintLabel = findViewById(R.id.playerone);
		player1Score = findViewById(R.id.playerone_drawleft);
		player2Name = findViewById(R.id.playertwo);
		player2Score = findViewById(R.id.playertwo_drawleft);
		backButton = findViewById(R.id.back);
		menuButton = findViewById(R.id.menu);
		boardImage1 = findViewById(R.id.chat);
		chatCounter = findViewById(R.id.chatCounter);
		gameInfoText = findViewById(R.id.gameinfo);
		turnIndicator = findViewById(R.id.gameinfoBg);
		diceImageFourAlt = findViewById(R.id.lastDraw);
		rollButton = findViewById(R.id.roll);
		throwsLeft = findViewById(R.id.throwsLeft);
		boardImage2 = findViewById(R.id.lock1);
		avatarImage = findViewById(R.id.lock2);
		boardImage4 = findViewById(R.id.lock3);
		boardImage5 = findViewById(R.id.lock4);
		boardImage6 = findViewById(R.id.lock5);
		boardImage7 = findViewById(R.id.lock6);
		diceImage1 = findViewById(R.id.diceImage1);
		diceImage2 = findViewById(R.id.diceImage2);
		diceImage3 = findViewById(R.id.diceImage3);
		diceImage4 = findViewById(R.id.diceImage4);
		diceImage5 = findViewById(R.id.diceImage5);
		diceImage6 = findViewById(R.id.diceImage6);
		diceAnimImage1 = findViewById(R.id.diceAnimImage1);
		diceAnimImage2 = findViewById(R.id.diceAnimImage2);
		diceAnimImage3 = findViewById(R.id.diceAnimImage3);
		diceAnimImage4 = findViewById(R.id.diceAnimImage4);
		diceAnimImage5 = findViewById(R.id.diceAnimImage5);
		diceAnimImage6 = findViewById(R.id.diceAnimImage6);

		actionButton1 = findViewById(R.id.actionButton1);
		actionButton2 = findViewById(R.id.actionButton2);
		actionButton3 = findViewById(R.id.actionButton3);
		actionButton4 = findViewById(R.id.actionButton4);
		actionButton5 = findViewById(R.id.actionButton5);
		actionButton6 = findViewById(R.id.actionButton6);
		actionButton7 = findViewById(R.id.actionButton7);
		actionButton8 = findViewById(R.id.actionButton8);
		actionButton9 = findViewById(R.id.actionButton9);
		actionButton10 = findViewById(R.id.actionButton10);
		actionButton11 = findViewById(R.id.actionButton11);
		actionButton12 = findViewById(R.id.actionButton12);
		actionButton13 = findViewById(R.id.actionButton13);
		actionButton14 = findViewById(R.id.actionButton14);
		actionButton15 = findViewById(R.id.actionButton15);
		actionButton16 = findViewById(R.id.actionButton16);
		actionButton17 = findViewById(R.id.actionButton17);
		actionButton18 = findViewById(R.id.actionButton18);
		actionButton19 = findViewById(R.id.actionButton19);
		actionButton20 = findViewById(R.id.actionButton20);

		onesLabel = findViewById(R.id.onesLabel);
		bonusLabel2 = findViewById(R.id.twosLabel);
		infoText = findViewById(R.id.threesLabel);
		foursLabel = findViewById(R.id.foursLabel);
		fivesLabel = findViewById(R.id.fivesLabel);
		scoreTextView8 = findViewById(R.id.sixesLabel);
		sumLabel = findViewById(R.id.sumLabel);
		bonusLabel4 = findViewById(R.id.bonusLabel);
		chanceLabel = findViewById(R.id.onePairLabel);
		extraLabelOne = findViewById(R.id.twoPairsLabel);
		extraLabelTwo = findViewById(R.id.threePairsLabel);
		extraLabelThree = findViewById(R.id.threeOfKindLabel);
		extraLabelFour = findViewById(R.id.fourOfKindLabel);
		extraLabelFive = findViewById(R.id.fiveOfKindLabel);
		extraLabelSix = findViewById(R.id.smallStraightLabel);
		largeStraightLabel = findViewById(R.id.largeStraightLabel);
		fullStraightLabel = findViewById(R.id.fullStraightLabel);
		fullHouseLabel = findViewById(R.id.fullHouseLabel);
		averageLabel = findViewById(R.id.castleLabel);
		extraLabelEleven = findViewById(R.id.towerLabel);
		chanceLabel3 = findViewById(R.id.chanceLabel);
		extraLabelThirteen = findViewById(R.id.yatzyLabel);
		extraLabelFourteen = findViewById(R.id.totalLabel);

		onesScoreAltLabel = findViewById(R.id.player1_onesLabel);
		player1_twosLabel = findViewById(R.id.player1_twosLabel);
		player1_threesLabel = findViewById(R.id.player1_threesLabel);
		player1_foursLabel = findViewById(R.id.player1_foursLabel);
		player1_fivesLabel = findViewById(R.id.player1_fivesLabel);
		player1_sixiesLabel = findViewById(R.id.player1_sixiesLabel);
		player1_sumLabel = findViewById(R.id.player1_sumLabel);
		player1_bonusLabel = findViewById(R.id.player1_bonusLabel);
		player1_onePairLabel = findViewById(R.id.player1_onePairLabel);
		player1_twoPairsLabel = findViewById(R.id.player1_twoPairsLabel);
		player1_threePairsLabel = findViewById(R.id.player1_threePairsLabel);
		player1_threeOfKindLabel = findViewById(R.id.player1_threeOfKindLabel);
		player1_fourOfKindLabel = findViewById(R.id.player1_fourOfKindLabel);
		player1_fiveOfKindLabel = findViewById(R.id.player1_fiveOfKindLabel);
		player1_smallStraightLabel = findViewById(R.id.player1_smallStraightLabel);
		player1_largeStraightLabel = findViewById(R.id.player1_largeStraightLabel);
		player1_fullStraightLabel = findViewById(R.id.player1_fullStraightLabel);
		player1_fullHouseLabel = findViewById(R.id.player1_fullHouseLabel);
		player1_castleLabel = findViewById(R.id.player1_castleLabel);
		player1_towerLabel = findViewById(R.id.player1_towerLabel);
		player1_chanceLabel = findViewById(R.id.player1_chanceLabel);
		player1_yatzyLabel = findViewById(R.id.player1_yatzyLabel);
		player1_totalLabel = findViewById(R.id.player1_totalLabel);
		
		player2_onesLabel = findViewById(R.id.player2_onesLabel);
		player2_twosLabel = findViewById(R.id.player2_twosLabel);
		player2_threesLabel = findViewById(R.id.player2_threesLabel);
		player2_foursLabel = findViewById(R.id.player2_foursLabel);
		player2_fivesLabel = findViewById(R.id.player2_fivesLabel);
		player2_sixiesLabel = findViewById(R.id.player2_sixiesLabel);
		player2_sumLabel = findViewById(R.id.player2_sumLabel);
		player2_bonusLabel = findViewById(R.id.player2_bonusLabel);
		player2_onePairLabel = findViewById(R.id.player2_onePairLabel);
		player2_twoPairsLabel = findViewById(R.id.player2_twoPairsLabel);
		player2_threePairsLabel = findViewById(R.id.player2_threePairsLabel);
		player2_threeOfKindLabel = findViewById(R.id.player2_threeOfKindLabel);
		player2_fourOfKindLabel = findViewById(R.id.player2_fourOfKindLabel);
		player2_fiveOfKindLabel = findViewById(R.id.player2_fiveOfKindLabel);
		player2_smallStraightLabel = findViewById(R.id.player2_smallStraightLabel);
		player2_largeStraightLabel = findViewById(R.id.player2_largeStraightLabel);
		player2_fullStraightLabel = findViewById(R.id.player2_fullStraightLabel);
		player2_fullHouseLabel = findViewById(R.id.player2_fullHouseLabel);
		player2_castleLabel = findViewById(R.id.player2_castleLabel);
		player2_towerLabel = findViewById(R.id.player2_towerLabel);
		player2_chanceLabel = findViewById(R.id.player2_chanceLabel);
		player2_yatzyLabel = findViewById(R.id.player2_yatzyLabel);
		player2_totalLabel = findViewById(R.id.player2_totalLabel);

		/* Check if premium app */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The ad overlay is bound only for non-premium installs and set to MATCH_PARENT in both
		// directions. overlayLayout stays null otherwise.
		if (!prefs.getBoolean("premiumApp", false)) {
			overlayLayout = findViewById(R.id.banner);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayLayout.setLayoutParams(params);
			overlayLayout.requestLayout();
		}

	}
	
	// init
	private void initSoundPool() {
		// Loads the sounds the play methods use, and only while sound is on. onResume calls it
		// when the player is null.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			soundPlayer = new SoundPlayer();
			soundPlayer.init(getBaseContext());
			soundPlayer.loadSound(1,R.raw.elevator); // Elevator
			soundPlayer.loadSound(	2, R.raw.dice); // dice roll
			soundPlayer.loadSound(3, R.raw.lockdice); // lock sound
			soundPlayer.loadSound(4, R.raw.pop); // pop sound

		}
	}
	
	// AD STUFF
	
	private void loadAd(boolean reloadAd) {
		// Non-premium only. A reload, or a first call while soundEnabled is still true, resets the
		// takeover manager, re-initialises providers and clears soundEnabled.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		if (!prefs.getBoolean("premiumApp", false)) {
			if (AppConstants.DEBUG_LOGGING)
				Log.d(LOG_TAG, "loadAd " + reloadAd);
			if (reloadAd || soundEnabled) {
				AdTakeoverManager.getInstance().reset();
				AdTakeoverManager.getInstance().initProviders(this);
				soundEnabled=false;
			}
			// A takeover is requested only when none exists; otherwise the shared listener is
			// attached again to the current one.
			if (adManager == null) {
				// request new wbgAdTakeover
				try {
					if (soundEnabled) {
						AdTakeoverManager.getInstance().initProviders(this);
					}
					adManager = AdTakeoverManager.getInstance()
							.requestTakeover(this, adCallback, reloadAd);
					if (adManager != null) {
						adManager.setAdListener(adCallback);
					}
				} catch (final Exception e) {
					if (AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			} else {
				if (AppConstants.DEBUG_LOGGING)
					Log.d(LOG_TAG, "has a wbgAdTakeover");
				adManager.setAdListener(adCallback);
			}

		}
	}

	/**
	 * Shows the loading text and locks back, chat and menu before the request. Requests are keyed
	 * by currentPlayerId and the game id.
	 */
	private void loadGame(boolean reload) {
		gameInfoText.setText("Loading Game...");
		gameInfoText.setSelected(true);
		// The back, chat and menu buttons are disabled before the request goes out, so they can't
		// be used while the game loads.
		disableBackButton();
		disableChatButton();
		disableMenuButton();
		// The numeric game id is sent as a string next to currentPlayerId. The reload flag is passed
		// both to the request and to its callback.
		ServerRequests2.getMaxiGame(this, currentPlayerId, String.valueOf(gameId), reload,
				new GameLoadCallback(this, reload));
	}
	
	// Play Sound
	private void playDiceSound() {
		// Id 2 is the dice sound. It has the same lazy creation and catch-all as the other play
		// methods.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(2); // dice roll
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Id 1, the elevator sound, is played when a turn arrives after the initial sync.
	 */
	private void playElevatorSound() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(1); // Elevator
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Used by Die1HoldListener. playLockSoundB and playLockSoundC play the same id 3 for other
	 * dice.
	 */
	private void playLockSound() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}
	
	private void playLockSoundB() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	private void playLockSoundC() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Creates the main-looper handler and the GameLayout2 before initGame needs them.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler(Looper.getMainLooper());
		displayMetrics = ViewFactory.getDisplayMetrics(this);

		// On API 28 (P) and later, 50 px are taken off the height passed to GameLayout2. For
		// example, 1080x2160 becomes 1080x2110.
		final int supportLibsOffset = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? 50 : 0;
		gameBoard = new GameLayout2(displayMetrics.widthPixels,
				(displayMetrics.heightPixels - supportLibsOffset));

		// This runs last, so handler, displayMetrics and gameBoard are already assigned when
		// initGame starts.
		initGame();
	}



    // Logging Tag

    // Board images

    // Dice images


private ImageView dieImage;




private TextView extraValueLabelTwo, extraValueLabelFive;



    private GameLayout2 gameLayout;

    // Board Layout



    /**
     * A separate value from gameId. getCurrentPlayerId returns this String.
     */

    // game id kept across instance state restores


    // Ad layout


    /**
     * Written through setDice1Held to setDice6Held and read through isDice1Held to isDice6Held.
     */

    // while any of these is set, key presses are ignored

    private boolean panelShown = false;

    // sound on/off


    private boolean paused = false;

    /**
     * Written through setAdShown after a draw reply.
     */
    private boolean adDisplayed = false;


    /**
     * Stops polling, clears the drawable cache and view drawables, destroys ads for non-premium
     * installs, detaches the listeners and sets views and the sheet to null. Callbacks that run
     * afterwards see these fields as null.
     */
    @Override
    protected void onDestroy() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        // DrawableCache is a shared instance, so this clears cached images for every user of the
        // cache.
        DrawableCache.getInstance().clear();

        View layout = findViewById(R.id.gameBoard);
        AppUtils.unbindDrawables(layout);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premiumApp = settings.getBoolean("premiumApp", false);
        // Premium installs skip destroy and reset, but adManager is still set to null below.
        if (!premiumApp) {
            if (adManager != null) {
                adManager.destroy();
            }
            AdTakeoverManager.getInstance().reset();
        }
        adManager = null;
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            overlayLayout = null;
        }
        adCallback = null;

        clickListener = null;
        // A non-null actionButton20 is taken to mean initViews bound the views, so their listeners
        // can be removed.
        if (actionButton20 != null) {
            actionButton1.setOnClickListener(null);
            actionButton2.setOnClickListener(null);
            actionButton3.setOnClickListener(null);
            actionButton4.setOnClickListener(null);
            actionButton5.setOnClickListener(null);
            actionButton6.setOnClickListener(null);
            actionButton7.setOnClickListener(null);
            actionButton8.setOnClickListener(null);
            actionButton9.setOnClickListener(null);
            actionButton10.setOnClickListener(null);
            actionButton11.setOnClickListener(null);
            actionButton12.setOnClickListener(null);
            actionButton13.setOnClickListener(null);
            actionButton14.setOnClickListener(null);
            actionButton15.setOnClickListener(null);
            actionButton16.setOnClickListener(null);
            actionButton17.setOnClickListener(null);
            actionButton18.setOnClickListener(null);
            actionButton19.setOnClickListener(null);
            actionButton20.setOnClickListener(null);
            backButton.setOnClickListener(null);
            backButton.setOnTouchListener(null);
            boardImage1.setOnClickListener(null);
            boardImage1.setOnTouchListener(null);
            menuButton.setOnClickListener(null);
            menuButton.setOnTouchListener(null);

            rollButton.setOnTouchListener(null);
            rollButton.setOnClickListener(null);

            // release dice images
            diceImage1.setOnClickListener(null);
            diceImage2.setOnClickListener(null);
            diceImage3.setOnClickListener(null);
            diceImage4.setOnClickListener(null);
            diceImage5.setOnClickListener(null);
            diceImage6.setOnClickListener(null);
        }

        diceDrawables = null;
        dieImage = null;
        diceDrawables2 = null;

        // game becomes null here; rollDiceAnimations' final runnable and showDiceImage check for
        // that.
        game = null;
        actionButton1 = null;
        actionButton2 = null;
        actionButton3 = null;
        actionButton4 = null;
        actionButton5 = null;
        actionButton6 = null;
        actionButton7 = null;
        actionButton8 = null;
        actionButton10 = null;
        actionButton11 = null;
        actionButton13 = null;
        actionButton14 = null;
        actionButton16 = null;
        actionButton19 = null;
        actionButton20 = null;
        die3Image = null;
        backButtonImage = null;
        boardLayout = null;
        chatCounter = null;

        throwsLeft = null;
        onesLabel = null;
        bonusLabel2 = null;
        infoText = null;

        foursLabel = null;
        fivesLabel = null;
        scoreTextView8 = null;
        largeStraightLabel = null;
        bonusLabel4 = null;
        chanceLabel = null;
        extraLabelOne = null;
        extraLabelThree = null;
        extraLabelFour = null;
        extraLabelSix = null;
        largeStraightLabel = null;
        fullHouseLabel = null;
        chanceLabel3 = null;
        extraLabelThirteen = null;
        extraLabelFourteen = null;
        onesScoreAltLabel = null;
        player1_twosLabel = null;
        player1_threesLabel = null;
        player1_foursLabel = null;
        player1_fivesLabel = null;
        player1_sixiesLabel = null;
        player1_sumLabel = null;
        player1_bonusLabel = null;
        player1_onePairLabel = null;
        player1_twoPairsLabel = null;
        player1_threeOfKindLabel = null;
        player1_fourOfKindLabel = null;
        player1_smallStraightLabel = null;
        player1_largeStraightLabel = null;
        player1_fullHouseLabel = null;
        player1_chanceLabel = null;
        player1_yatzyLabel = null;
        player1_totalLabel = null;
        player2_onesLabel = null;
        player2_twosLabel = null;
        player2_threesLabel = null;
        player2_foursLabel = null;
        player2_fivesLabel = null;
        player2_sixiesLabel = null;
        player2_sumLabel = null;
        player2_bonusLabel = null;
        player2_onePairLabel = null;
        player2_twoPairsLabel = null;
        player2_threeOfKindLabel = null;
        player2_fourOfKindLabel = null;
        player2_smallStraightLabel = null;
        player2_largeStraightLabel = null;
        player2_fullHouseLabel = null;
        player2_chanceLabel = null;
        player2_yatzyLabel = null;
        player2_totalLabel = null;
        hintLabel  = null;
        player2Name = null;
        player1Score = null;
        player2Score = null;
        gameInfoText = null;
        turnIndicator = null;
        // Pending work is dropped, and anything posted after this point is discarded instead of run.
        handler.removeCallbacksAndMessages(null);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return false;
            }
        };

        // Releases the sound player before super.onDestroy, as onPause also does.
        if(soundPlayer!=null){
            soundPlayer.release();
            soundPlayer=null;
        }
        super.onDestroy();
    }

    /**
     * Back goes to onBackPressed here only when SDK_INT is below 7 and no ad shows. Every key
     * still reaches super.onKeyDown.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        if(Integer.valueOf(Build.VERSION.SDK_INT) < 7) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && event.getRepeatCount() == 0 && !adsShown) {  
                onBackPressed();  
            }  
        }
        return super.onKeyDown(keyCode, event);  
    }  

    /**
     * While dice spin or an ad shows, key-ups return false without acting. HOME is reported as
     * handled, and BACK calls onBackPressed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        if(animating1 || animating2 || animating3 || animating4 || animating5 || animating6 || adsShown) {
            return false;
        }

        switch(keyCode){  
            case KeyEvent.KEYCODE_HOME:{  
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();  
                break;
            }
        }
        return false;
    }

    /**
     * The ad is paused and the sound player released. paused makes the polling ticks skip their
     * work.
     */
    @Override
    protected void onPause() {
        if(adManager != null) {
            adManager.pause();
        }

        super.onPause();
        if(soundPlayer!=null) {
            soundPlayer.release();
            soundPlayer=null;
        }

        // Set last, so ticks are skipped only after the ad and sound have been paused and
        // released.
        paused = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // gameId is restored before super.onRestoreInstanceState runs.
        gameId = inState.getInt("gameID");
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        if(adManager != null ) {
            adManager.resume();
        }

        super.onResume();

        // Cleared after super.onResume, so polling ticks resume their work.
        paused = false;

        // update chat text
        if(game != null) {
            // The chat counter is updated only once a game engine has been set via setGameEngine.
            // game is null before that and again after onDestroy.
            updateChatCounter();
        }
        if(soundPlayer==null) {
            initSoundPool();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only gameId survives a state restore. The String currentPlayerId and the dice state are
        // not written here.
        outState.putInt("gameID", gameId);
    }

    /**
     * Each accessor reaches the member in its body, not the one its name suggests. For example,
     * updateScoreTotal calls showSaveResult and setHoldState calls refreshTurnUi. Check the body
     * before using or renaming one.
     */
    static ImageView getDiceAnimImage3(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage3;
    }

    static Button getActionButton6(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton6;
    }

    static void callSaveDiceState(MaxiYatzyGameBoardActivity activity, int[] values) {
        activity.saveDiceState(values);
    }

    static ImageView getDiceAnimImage4(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage4;
    }

    static Button getActionButton13(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton13;
    }

    static void callShowSaveResult(MaxiYatzyGameBoardActivity activity) {
        activity.showSaveResult();
    }

    static ImageView getDiceAnimImage5(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage5;
    }

    static Button getActionButton10(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton10;
    }

    static void callStartTurnTimer(MaxiYatzyGameBoardActivity activity) {
        activity.startTurnTimer();
    }

    static ImageView getDiceAnimImage6(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage6;
    }

    static Button getActionButton9(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton9;
    }

    static void callSendGameInvitation(MaxiYatzyGameBoardActivity activity) {
        activity.sendGameInvitation();
    }

    static TimerTask getRefreshTask(MaxiYatzyGameBoardActivity activity) {
        return activity.refreshTask;
    }

    static Button getActionButton3(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton3;
    }

    static void callDisableAllButtons(MaxiYatzyGameBoardActivity activity) {
        activity.disableAllButtons();
    }

    /**
     * Returns the String currentPlayerId, not the int gameId kept in the bundle.
     */
    static String getCurrentPlayerId(MaxiYatzyGameBoardActivity activity) {
        return activity.currentPlayerId;
    }

    static TextView getThrowsLeft(MaxiYatzyGameBoardActivity activity) {
        return activity.throwsLeft;
    }

    static void callDisableBackButton(MaxiYatzyGameBoardActivity activity) {
        activity.disableBackButton();
    }

    static Button getActionButton12(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton12;
    }

    static Button getActionButton18(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton18;
    }

    static void callEnableBackButton(MaxiYatzyGameBoardActivity activity) {
        activity.enableBackButton();
    }

    static Button getActionButton5(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton5;
    }

    static Button getActionButton8(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton8;
    }

    static void callUpdateChatCounter(MaxiYatzyGameBoardActivity activity) {
        activity.updateChatCounter();
    }

    static Button getActionButton11(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton11;
    }

    static Button getActionButton2(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton2;
    }

    static void callDisableChatButton(MaxiYatzyGameBoardActivity activity) {
        activity.disableChatButton();
    }

    static Button getActionButton4(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton4;
    }

    static AdTakeover getAdController(MaxiYatzyGameBoardActivity activity) {
        return activity.adManager;
    }

    static void callUpdateChatButtonState(MaxiYatzyGameBoardActivity activity) {
        activity.updateChatButtonState();
    }

    static Button getActionButton16(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton16;
    }

    static Button getActionButton20(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton20;
    }

    static void callShowDiceImage(MaxiYatzyGameBoardActivity activity, int index, ImageView view, boolean held) {
        activity.showDiceImage(index, view, held);
    }

    static Button getActionButton15(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton15;
    }

    /**
     * Both draw replies install the parsed sheet through this, after first setting it to null.
     */
    static void setGameEngine(MaxiYatzyGameBoardActivity activity, ScoreSheet engine) {
        activity.game = engine;
    }

    static void callDisableMenuButton(MaxiYatzyGameBoardActivity activity) {
        activity.disableMenuButton();
    }

    static ImageView getBannerImage(MaxiYatzyGameBoardActivity activity) {
        return activity.bannerImage;
    }

    /**
     * Each die's stop runnable clears its animating flag, and the final runnable of
     * rollDiceAnimations waits on all six.
     */
    static void setAnimating1(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating1 = value;
    }

    static void callEnableMenuButton(MaxiYatzyGameBoardActivity activity) {
        activity.enableMenuButton();
    }

    static TextView getGameInfoText(MaxiYatzyGameBoardActivity activity) {
        return activity.gameInfoText;
    }

    static void setDice1Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice1Held = value;
    }

    static void callRefreshScoreColumnOne(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnOne();
    }

    /**
     * The handler starts null. After onDestroy it discards anything posted to it.
     */
    static Handler getUiHandler(MaxiYatzyGameBoardActivity activity) {
        return activity.handler;
    }

    static void setAnimating2(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating2 = value;
    }

    static void callRefreshScoreColumnTwo(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnTwo();
    }

    static boolean isPaused(MaxiYatzyGameBoardActivity activity) {
        return activity.paused;
    }

    static void setDice2Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice2Held = value;
    }

    static void callRefreshScoreColumnThree(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnThree();
    }

    static Button getActionButton14(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton14;
    }

    static void setAnimating3(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating3 = value;
    }

    static void callUpdateScoreLabels(MaxiYatzyGameBoardActivity activity) {
        activity.updateScoreLabels();
    }

    static String getPendingCategory(MaxiYatzyGameBoardActivity activity) {
        return activity.pendingCategory;
    }

    static void setDice3Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice3Held = value;
    }

    static void callUpdateCategoryButtons(MaxiYatzyGameBoardActivity activity) {
        activity.updateCategoryButtons();
    }

    static ImageView getBoardImage2(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage2;
    }

    static void setAnimating4(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating4 = value;
    }

    static void callDisableRollButton(MaxiYatzyGameBoardActivity activity) {
        activity.disableRollButton();
    }

    static ImageView getAvatarImage(MaxiYatzyGameBoardActivity activity) {
        return activity.avatarImage;
    }

    static void setDice4Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice4Held = value;
    }

    static void callEnableRollButton(MaxiYatzyGameBoardActivity activity) {
        activity.enableRollButton();
    }

    static ImageView getBoardImage4(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage4;
    }

    static void setAnimating5(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating5 = value;
    }

    static void callUpdatePlayerHeaders(MaxiYatzyGameBoardActivity activity) {
        activity.updatePlayerHeaders();
    }

    static ImageView getBoardImage5(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage5;
    }

    static void setDice5Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice5Held = value;
    }

    static void callGameResult(MaxiYatzyGameBoardActivity activity) {
        activity.gameResult();   
    }

    static ImageView getBoardImage6(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage6;
    }

    static void setAnimating6(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating6 = value;
    }

    static void callGameMenu(MaxiYatzyGameBoardActivity activity) {
        activity.gameMenu();
    }

    static ImageView getBoardImage7(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage7;
    }

    static void setDice6Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice6Held = value;
    }

    static void callOpenChat(MaxiYatzyGameBoardActivity activity) {
        activity.openChat();
    }

    static ImageView getMenuButton(MaxiYatzyGameBoardActivity activity) {
        return activity.menuButton;
    }

    static void setPendingCategory(MaxiYatzyGameBoardActivity activity, String category) {
        activity.pendingCategory = category;
    }

    static void callSetDiceEnabled(MaxiYatzyGameBoardActivity activity, boolean enabled) {
        activity.setDiceEnabled(enabled);
    }

    static Button getActionButton7(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton7;
    }

    /**
     * Writes adDisplayed, not adShown or adsShown.
     */
    static void setAdShown(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.adDisplayed = value;
    }

    static void callUpdateScoreButtons(MaxiYatzyGameBoardActivity activity) {
        activity.updateScoreButtons();
    }

    static RelativeLayout getAdLayout(MaxiYatzyGameBoardActivity activity) {
        return activity.overlayLayout;
    }

    static Button getActionButton1(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton1;
    }

    static void setSelectedCategory(MaxiYatzyGameBoardActivity activity, String value) {
        activity.selectedCategory = value;
    }

    static String getTagName() {
        return LOG_TAG;
    }

    static ImageView getBackButton(MaxiYatzyGameBoardActivity activity) {
        return activity.backButton;
    }

    static TextView getPlayer1CastleLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_castleLabel;
    }

    /**
     * soundEnabled is also the first-load flag that loadAd and isFirstTurn read.
     */
    static void setSoundEnabled(MaxiYatzyGameBoardActivity activity, boolean enabled) {
        activity.soundEnabled = enabled;
    }

    static Button getActionButton17(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton17;
    }

    static TextView getPlayer1ChanceLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_chanceLabel;
    }

    static void setSelectedScore(MaxiYatzyGameBoardActivity activity, String value) {
        activity.selectedScore = value;
    }

    static Button getActionButton19(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton19;
    }

    static TextView getPlayer1FiveOfKindLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fiveOfKindLabel;
    }

    static void setSelectedIndex(MaxiYatzyGameBoardActivity activity, int index) {
        activity.selectedIndex = index;
    }

    static ImageView getBoardImage1(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage1;
    }

    static TextView getPlayer1FivesLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fivesLabel;
    }

    static void setAdController(MaxiYatzyGameBoardActivity activity, AdTakeover controller) {
        activity.adManager = controller;
    }

    static ScoreSheet getGameEngine(MaxiYatzyGameBoardActivity activity) {
        return activity.game;
    }

    static TextView getPlayer1FourOfKindLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fourOfKindLabel;
    }

    static void callAddUserToList(MaxiYatzyGameBoardActivity activity) {
        activity.addUserToList();
    }

    static ImageView getDiceImage1(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage1;
    }

    static TextView getPlayer1FoursLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_foursLabel;
    }

    /**
     * The argument becomes refreshTurnUi's initialSync, and the draw reply passes false.
     */
    static void setHoldState(MaxiYatzyGameBoardActivity activity, boolean held) {
        activity.refreshTurnUi(held);
    }

    static boolean isAnimating1(MaxiYatzyGameBoardActivity activity) {
        return activity.animating1;
    }

    static TextView getPlayer1FullHouseLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fullHouseLabel;
    }

    static void callMaybeShowAd(MaxiYatzyGameBoardActivity activity) {
        activity.maybeShowAd();
    }

    static ImageView getDiceImage2(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage2;
    }

    static boolean isDice1Held(MaxiYatzyGameBoardActivity activity) {
        return activity.dice1Held;
    }

    static TextView getPlayer1FullStraightLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fullStraightLabel;
    }

    static void callSaveCurrentDice(MaxiYatzyGameBoardActivity activity) {
        activity.saveCurrentDice();
    }

    static TextView getPlayer1LargeStraightLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_largeStraightLabel;
    }

    /**
     * diceValuesOf calls getDiceValues instead, so the two may not return the same array.
     */
    static int[] callReadDiceValues(MaxiYatzyGameBoardActivity activity) {
        return activity.readDiceValues();
    }

    static boolean isAnimating2(MaxiYatzyGameBoardActivity activity) {
        return activity.animating2;
    }

    static TextView getPlayer1OnePairLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_onePairLabel;
    }

    static String getDiceImageName(MaxiYatzyGameBoardActivity activity, boolean held, int face) {
        return activity.diceImageName(held, face);
    }

    // Maps a die face (1-6) to its image name, using the held variant when the die is held.
    private String diceImageName(boolean held, int face) {
        // Face values 1 to 6 map to dice_N or dice_N_held; any other value returns an empty name.
        switch (face) {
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

    static boolean isDice2Held(MaxiYatzyGameBoardActivity activity) {
        return activity.dice2Held;
    }

    static TextView getOnesScoreAltLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.onesScoreAltLabel;
    }

    static void callFetchServerStatus(MaxiYatzyGameBoardActivity activity) {
        activity.fetchServerStatus();
    }

    static ImageView getDiceImage3(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage3;
    }

    static TextView getPlayer1SixiesLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_sixiesLabel;
    }

    /**
     * Calls getDiceValues, not the readDiceValues used by callReadDiceValues.
     */
    static int[] diceValuesOf(MaxiYatzyGameBoardActivity activity) {
        return activity.getDiceValues();
    }




	private Button titleButton1;
	private Button titleButton2;
	private TextView totalLabel;
	private TextView titleLabel2;
	private TextView announceLabel;
	private ImageView titleImage;
	private RelativeLayout headerLayout;
	private com.dradebex.game.ScoreSheet gameEngine;
	private TextView resultLabel;
	private TextView scoreLabel1;
	private TextView scoreLabel2;
	private TextView scoreLabel3;
	private TextView scoreLabel4;
	private TextView scoreLabel5;
	private TextView scoreLabel6;
	private TextView scoreLabel7;
	private TextView boardLabel1;
	private TextView scoreLabel8;
	private TextView scoreLabel9;
	private TextView scoreLabel10;
	private TextView scoreLabel11;

	static boolean isAnimating3(MaxiYatzyGameBoardActivity activity) {
		return activity.animating3;
	}

	static TextView getPlayer1SmallStraightLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.player1_smallStraightLabel;
	}

	/**
	 * Reads digit i of getDice. It is used by the row-20 achievement check and by the hold
	 * listeners when a die's tag is not positive.
	 */
	static int getFaceValue(MaxiYatzyGameBoardActivity activity, int i) {
		return activity.digitAt(i);
	}

	static boolean isDice3Held(MaxiYatzyGameBoardActivity activity) {
		return activity.dice3Held;
	}

	static TextView getGameInfoLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.gameInfoLabel;
	}

	static void callDisableScoreButtons(MaxiYatzyGameBoardActivity activity) {
		activity.disableScoreButtons();
	}

	static ImageView getDiceImage4(MaxiYatzyGameBoardActivity activity) {
		return activity.diceImage4;
	}

	static TextView getPlayer1ThreePairsLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.player1_threePairsLabel;
	}

	static void callLoadGame(MaxiYatzyGameBoardActivity activity, boolean reload) {
		activity.loadGame(reload);
	}

	static boolean isAnimating4(MaxiYatzyGameBoardActivity activity) {
		return activity.animating4;
	}

	static TextView getPlayer1ThreesLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.player1_threesLabel;
	}

	static void callPlayLockSound(MaxiYatzyGameBoardActivity activity) {
		activity.playLockSound();
	}

	static boolean isDice4Held(MaxiYatzyGameBoardActivity activity) {
		return activity.dice4Held;
	}

	static TextView getPlayer1TowerLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.player1_towerLabel;
	}

	static void callPlayLockSoundB(MaxiYatzyGameBoardActivity activity) {
		activity.playLockSoundB();
	}

	static ImageView getDiceImage5(MaxiYatzyGameBoardActivity activity) {
		return activity.diceImage5;
	}

	static TextView getPlayer1TwoPairsLabel(MaxiYatzyGameBoardActivity activity) {
		return activity.player1_twoPairsLabel;
	}

	static void callPlayLockSoundC(MaxiYatzyGameBoardActivity activity) {
		activity.playLockSoundC();
	}

	static boolean isAnimating5(MaxiYatzyGameBoardActivity activity) {
		return activity.animating5;
	}

	static TextView getBoardLabel1(MaxiYatzyGameBoardActivity activity) {
		return activity.boardLabel1;
	}

	static void updateScoreTotal(MaxiYatzyGameBoardActivity activity) {
		activity.showSaveResult();
	}

	static boolean isDice5Held(MaxiYatzyGameBoardActivity activity) {
		return activity.dice5Held;
	}

	static TextView getGameInfo2(MaxiYatzyGameBoardActivity activity) {
		return activity.gameInfoText;
	}

	static void callShowGameResultMessage(MaxiYatzyGameBoardActivity activity) {
		activity.showGameResultMessage();
	}

	static ImageView getDiceImage6(MaxiYatzyGameBoardActivity activity) {
		return activity.diceImage6;
	}

	static String getSelectedCategory(MaxiYatzyGameBoardActivity activity) {
		return activity.selectedCategory;
	}

	static void callPlayHoldSound(MaxiYatzyGameBoardActivity activity) {
		activity.playHoldSound();
	}

	static boolean isAnimating6(MaxiYatzyGameBoardActivity activity) {
		return activity.animating6;
	}

	static boolean isFirstTurn(MaxiYatzyGameBoardActivity activity) {
		return activity.soundEnabled;
	}

	static void saveGameState(MaxiYatzyGameBoardActivity activity) {
		activity.showGameResultMessage();
	}

	static boolean isDice6Held(MaxiYatzyGameBoardActivity activity) {
		return activity.dice6Held;
	}

	static ImageView getRollButton(MaxiYatzyGameBoardActivity activity) {
		return activity.rollButton;
	}

	static void callResignGame(MaxiYatzyGameBoardActivity activity) {
		activity.resignGame();
	}

	static ImageView getDiceAnimImage1(MaxiYatzyGameBoardActivity activity) {
		return activity.diceAnimImage1;
	}

	static String getSelectedScore(MaxiYatzyGameBoardActivity activity) {
		return activity.selectedScore;
	}

	static void callRollDiceAnimations(MaxiYatzyGameBoardActivity activity) {
		activity.rollDiceAnimations();
	}

	static ImageView getBoardImage(MaxiYatzyGameBoardActivity activity) {
		return activity.boardImage;
	}

	static int getSelectedIndex(MaxiYatzyGameBoardActivity activity) {
		return activity.selectedIndex;
	}

	static void callSendMessageToServer(MaxiYatzyGameBoardActivity activity, String message) {
		activity.sendMessageToServer(message);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Reacts to the takeover that maybeShowAd shows. On close it waits 1000 ms, hides the overlay,
	 * releases the takeover and either returns to the board or finishes, as
	 * premiumAppGameListAfterSubmit decides.
	 */
	private class AdListener2 implements AdTakeoverListener {
		@Override
		public void onClose() {
			// Both the callback and its delayed runnable check isFinishing, so a board closed
			// during the wait is not touched.
			if (isFinishing()) {
				return;
			}

			getUiHandler(MaxiYatzyGameBoardActivity.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					getAdLayout(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
					if (getAdController(MaxiYatzyGameBoardActivity.this) != null) {
						getAdController(MaxiYatzyGameBoardActivity.this).release();
					}
					setAdController(MaxiYatzyGameBoardActivity.this, null);

					if (AppConstants.DEBUG_LOGGING) {
						Log.d(getTagName(), "AdSplashListener.onClose");
					}

					AdTakeoverManager.getInstance().reset();

					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					boolean premium = sp.getBoolean("premiumAppGameListAfterSubmit", false);
					// Returning to the board clears adsShown and isSubmitting and sets
					// soundEnabled, so the next poll reloads with the first-turn flag.
					if (premium) {
						adsShown = false;
						isSubmitting = false;
						setSoundEnabled(MaxiYatzyGameBoardActivity.this, true);
						callUpdateChatCounter(MaxiYatzyGameBoardActivity.this);
						MaxiYatzyGameBoardActivity.this.updatePlayerHeaders();
						callEnableBackButton(MaxiYatzyGameBoardActivity.this);
						callUpdateChatButtonState(MaxiYatzyGameBoardActivity.this);
						callEnableMenuButton(MaxiYatzyGameBoardActivity.this);
						callStartTurnTimer(MaxiYatzyGameBoardActivity.this);
					} else {
						finish();
					}
				}
			}, 1000L);
		}

		@Override
		public void onFailedLoad(String error) {
			if (isFinishing()) {
				return;
			}

			if (AppConstants.DEBUG_LOGGING) {
				Log.d(getTagName(), "AdSplashListener.onFailedLoad");
			}

			// Posted without delay. Unlike onClose, this path does not release the ad controller,
			// reset AdTakeoverManager or call updatePlayerHeaders.
			getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					getAdLayout(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					boolean premium = sp.getBoolean("premiumAppGameListAfterSubmit", false);
					if (premium) {
						adsShown = false;
						isSubmitting = false;
						setSoundEnabled(MaxiYatzyGameBoardActivity.this, true);
						callUpdateChatCounter(MaxiYatzyGameBoardActivity.this);
						callEnableBackButton(MaxiYatzyGameBoardActivity.this);
						callUpdateChatButtonState(MaxiYatzyGameBoardActivity.this);
						callEnableMenuButton(MaxiYatzyGameBoardActivity.this);
						callStartTurnTimer(MaxiYatzyGameBoardActivity
								.this);
					} else {
						finish();
					}
				}
			});
		}

		@Override
		public void onLoaded(AdTakeover adTakeover) {
			if (isFinishing()) {
				return;
			}

			if (AppConstants.DEBUG_LOGGING) {
				Log.d(getTagName(), "AdSplashListener.onLoaded");
			}
		}
	}

	/**
	 * Handles a roll. It disables the button, then stops when an ad shows, when no throws or saved
	 * rolls remain, or when all six dice are held. Otherwise it spends a regular throw before any
	 * saved roll, saves the new dice, updates the texts and starts the animations.
	 */
	class RollClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A second tap during the roll finds the button disabled. The final runnable of
			// rollDiceAnimations re-enables it when throws or saved rolls remain.
			getRollButton(MaxiYatzyGameBoardActivity.this).setClickable(false);
			getRollButton(MaxiYatzyGameBoardActivity.this).setEnabled(false);

			if (adsShown) {
				getRollButton(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				return;
			}

			// With nothing left to spend, the button stays disabled and shows roll_disabled.
			if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() == 0 && getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) == 0) {
				getRollButton(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				return;
			}

			// Each empty branch falls through to the roll as soon as one check is false. The alert
			// runs only when all six checks are true: isDice1Held, isDice2Held, dice3Held,
			// dice4Held, dice5Held and dice6Held. Nothing is rolled then, so the roll image is
			// enabled again here.
			if (!isDice1Held(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDice2Held(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDice3Held(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDice4Held(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDice5Held(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDice6Held(MaxiYatzyGameBoardActivity.this)) {
			} else {
				AppUtils.showMessageDialog(MaxiYatzyGameBoardActivity.this,
						MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.yatzy_world),
						"All dices are held, cannot roll 0 dices.");
				getRollButton(MaxiYatzyGameBoardActivity.this).setClickable(true);
				getRollButton(MaxiYatzyGameBoardActivity.this).setEnabled(true);
				return;
			}

			// A roll clears the safe-mode selection, so scoring a row again needs a new first tap.
			setPendingCategory(MaxiYatzyGameBoardActivity.this, "");
			callDisableBackButton(MaxiYatzyGameBoardActivity.this);
			callDisableMenuButton(MaxiYatzyGameBoardActivity.this);
			callDisableChatButton(MaxiYatzyGameBoardActivity.this);
			callDisableScoreButtons(MaxiYatzyGameBoardActivity.this);

			if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
				getRollButton(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				// The throw is spent before the dice are read, so readDiceValues sees this throw's
				// phase. For example, 3 left becomes 2, which reads the first-throw string.
				getGameEngine(MaxiYatzyGameBoardActivity.this).setThrowsLeft(getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft()-1);
				// A regular throw applies callReadDiceValues. A saved throw applies getDiceValues
				// and also records getCurrentDice as the last dice.
				callSaveDiceState(MaxiYatzyGameBoardActivity.this, callReadDiceValues(MaxiYatzyGameBoardActivity.this));
				String line2;
				// throws_left_maxi is used whenever a regular throw or a saved roll is left after
				// this one.
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
					line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
							getGameEngine(MaxiYatzyGameBoardActivity
									.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)));
				} else {
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) > 0) {
						line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
								getGameEngine(MaxiYatzyGameBoardActivity
										.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)));
					} else {
						line2 = MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.no_throws_left);
					}
				}
				getGameInfoText(MaxiYatzyGameBoardActivity.this).setText(line2);
				getGameInfoText(MaxiYatzyGameBoardActivity.this).setSelected(true);
				// The label is hidden when both counts are zero, shows both while throws remain,
				// and shows only the saved count after the last regular throw.
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() == 0 && getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) == 0) {
					getThrowsLeft(MaxiYatzyGameBoardActivity.this).setVisibility(View.INVISIBLE);
				} else {
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
						getThrowsLeft(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.maxi_throws_left),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(), getGameEngine(MaxiYatzyGameBoardActivity.this)
										.getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this))));
					} else {
						getThrowsLeft(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_num),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this))));
					}
				}
				// Same pattern: rollDiceAnimations is skipped only when isAnimating1, isAnimating2
				// and animating3 to animating6 are all true. When any one of them is false, the
				// animations start.
				if (!isAnimating1(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating2(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating3(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating4(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating5(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating6(MaxiYatzyGameBoardActivity.this)) {
				} else {
					return;
				}
				callRollDiceAnimations(MaxiYatzyGameBoardActivity.this);
			} else if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) > 0) {
				// No regular throws left: use one of the saved throws
				getRollButton(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"maxi_roll_disabled"));
				// Saved throws are read and written under getCurrentPlayerId, so each key keeps its
				// own count.
				getGameEngine(MaxiYatzyGameBoardActivity.this).setSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this), getGameEngine(MaxiYatzyGameBoardActivity.this)
						.getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) - 1);
				// The label hides once the last saved roll is spent; otherwise it shows the
				// remaining saved count.
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) == 0) {
					getThrowsLeft(MaxiYatzyGameBoardActivity.this).setVisibility(View.INVISIBLE);
				} else {
					getThrowsLeft(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_num),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this))));
				}
				// A saved roll draws fresh random faces for unheld dice. The resulting sheet dice
				// are then also stored as the third throw.
				callSaveDiceState(MaxiYatzyGameBoardActivity.this, diceValuesOf(MaxiYatzyGameBoardActivity.this));
				getGameEngine(MaxiYatzyGameBoardActivity.this).setThirdThrowDice(getGameEngine(MaxiYatzyGameBoardActivity.this).getDice());
				String line2;
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)) > 0) {
					line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
							getGameEngine(MaxiYatzyGameBoardActivity
									.this).getSixes(getCurrentPlayerId(MaxiYatzyGameBoardActivity.this)));
				} else {
					line2 = MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.no_throws_left);
				}
				getGameInfoText(MaxiYatzyGameBoardActivity.this).setText(line2);
				getGameInfoText(MaxiYatzyGameBoardActivity.this).setSelected(true);
				if (!isAnimating1(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating2(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating3(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating4(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAnimating5(MaxiYatzyGameBoardActivity.this)) {
				} else {
					return;
				}
				callRollDiceAnimations(MaxiYatzyGameBoardActivity.this);
			}
		}
	}



    private TextView die6HoldLabel;

    /**
     * Toggles die 1's hold while it is not spinning and is clickable. It plays the lock sound,
     * shows or hides the boardImage2 overlay and redraws the face in the held or plain image.
     */
    class Die1HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating1(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            // isClickable is false after setDiceEnabled(false), for example during a roll, so taps
            // then do nothing.
            if (getDiceImage1(MaxiYatzyGameBoardActivity.this).isClickable()) {
                callPlayLockSound(MaxiYatzyGameBoardActivity.this);
                setDice1Held(MaxiYatzyGameBoardActivity.this, !isDice1Held(MaxiYatzyGameBoardActivity.this));
                getBoardImage2(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice1Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                // The tag holds the last drawn face; a non-positive tag falls back to digit 1 of
                // getDice.
                int tag = (Integer) getDiceImage1(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice1Held(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice1Held(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,1));
                }
                try {
                    getDiceImage1(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    // Retry once if loading the image ran out of memory.
                    getDiceImage1(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }
    }

    /**
     * Same as Die1HoldListener for die 2. Its overlay is avatarImage, its sound comes from
     * playLockSoundB, and its fallback face is digit 2.
     */
    class Die2HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating2(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImage2(MaxiYatzyGameBoardActivity.this).isClickable()) {
                callPlayLockSoundB(MaxiYatzyGameBoardActivity.this);
                setDice2Held(MaxiYatzyGameBoardActivity.this, !isDice2Held(MaxiYatzyGameBoardActivity.this));
                getAvatarImage(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice2Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImage2(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this, isDice2Held(MaxiYatzyGameBoardActivity.this) ,tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice2Held(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,2));
                }
                try {
                    getDiceImage2(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImage2(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same pattern for die 3. Its overlay is boardImage4, its sound comes from playLockSoundC, and
     * its fallback face is digit 3.
     */
    class Die3HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating3(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImage3(MaxiYatzyGameBoardActivity.this).isClickable()) {
                callPlayLockSoundC(MaxiYatzyGameBoardActivity.this);
                // The new value is the negation of isDice3Held, and that same getter drives the
                // overlay and the image below. Both follow whatever it reports after setDice3Held.
                setDice3Held(MaxiYatzyGameBoardActivity.this, !isDice3Held(MaxiYatzyGameBoardActivity.this));
                getBoardImage4(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice3Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImage3(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice3Held(MaxiYatzyGameBoardActivity.this) ,tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice3Held(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,3));
                }
                try {
                    getDiceImage3(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImage3(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same pattern for die 4. Its overlay is boardImage5, it calls playLockSoundB directly, and
     * its fallback face is digit 4.
     */
    class Die4HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating4(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImage4(MaxiYatzyGameBoardActivity.this).isClickable()) {
                playLockSoundB();
                // The negation of isDice4Held is stored through setDice4Held, and
                // isDice4Held then drives the overlay and the image.
                setDice4Held(MaxiYatzyGameBoardActivity.this, !isDice4Held(MaxiYatzyGameBoardActivity.this));
                getBoardImage5(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice4Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImage4(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName =
                            getDiceImageName(MaxiYatzyGameBoardActivity.this,
                                    isDice4Held(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice4Held(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,4));
                }
                try {
                    getDiceImage4(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImage4(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same pattern for die 5. Its overlay is boardImage6, it calls playLockSoundC directly, and
     * its fallback face is digit 5.
     */
    class Die5HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating5(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImage5(MaxiYatzyGameBoardActivity.this).isClickable()) {
                playLockSoundC();
                // The negation of isDice5Held is stored through setDice5Held, and isDice5Held
                // then drives the overlay and the image.
                setDice5Held(MaxiYatzyGameBoardActivity.this, !isDice5Held(MaxiYatzyGameBoardActivity.this));
                getBoardImage6(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice5Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImage5(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice5Held(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName =
                            getDiceImageName(MaxiYatzyGameBoardActivity.this,
                                    isDice5Held(MaxiYatzyGameBoardActivity.this),
                                    getFaceValue(MaxiYatzyGameBoardActivity.this,5));
                }
                try {
                    getDiceImage5(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImage5(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same pattern for die 6. Its overlay is boardImage7, its sound comes from playHoldSound, and
     * its fallback face is digit 6.
     */
    class Die6HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAnimating6(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImage6(MaxiYatzyGameBoardActivity.this).isClickable()) {
                callPlayHoldSound(MaxiYatzyGameBoardActivity.this);
                // The negation of isDice6Held is stored through setDice6Held, and isDice6Held then
                // drives the overlay and the image.
                setDice6Held(MaxiYatzyGameBoardActivity.this, !isDice6Held(MaxiYatzyGameBoardActivity.this));
                getBoardImage7(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDice6Held(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImage6(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice6Held(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDice6Held(MaxiYatzyGameBoardActivity.this), getFaceValue(MaxiYatzyGameBoardActivity.this,6));
                }
                try {
                    getDiceImage6(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImage6(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

}

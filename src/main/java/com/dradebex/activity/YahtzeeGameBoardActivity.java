/*
 * Drives one two-player Yatzy game board: it loads the game from the server, shows both score
 * sheets, lets the viewer roll and hold five dice, scores a tapped category and submits the move.
 * Each server response is parsed by GameParser2 into the ScoreSheet2 held in game, and
 * refreshTurnState redraws the board from it: the dice and roll button on the viewer's turn, a
 * polling timer that reloads every 10 or 20 seconds otherwise, and a result dialog when the game
 * has ended. A roll decrements the throws left, reads the dice from one of three dice sets the
 * engine holds (chosen by the throws left), saves them to a per-game file and animates each unheld
 * die before the score arrows are recomputed. After a category tap, adReady blocks input until the
 * server answers; the board then reloads, shows a takeover ad, or closes. Listeners, runnables and
 * nested classes reach the activity's private state through the static get, set and call
 * accessors.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dradebex.game.GameLayout3;
import com.dradebex.game.GameParser2;
import com.dradebex.game.ScoreRules;
import com.dradebex.game.ScoreSheet2;
import com.dradebex.game.YatzyScoring;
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
import java.util.Timer;
import java.util.TimerTask;

public class YahtzeeGameBoardActivity extends Activity {


	// Assigned in the class's static initializer.
	private static final String LOG_TAG;

	/**
	 * Face values handed to ScoreRules.penalty together with each stored upper-box score; every
	 * score sheet method sums those results into the running bonus difference that the bonus box
	 * shows until the bonus is decided.
	 */
	private static final int DIE_FACE_ONE = 1;
	private static final int DIE_FACE_TWO = 2;
	private static final int DIE_FACE_THREE = 3;
	private static final int DIE_FACE_FOUR = 4;
	private static final int DIE_FACE_FIVE = 5;
	private static final int DIE_FACE_SIX = 6;

	// Score category identifiers.
	private static final String CATEGORY_ONES = "1";
	private static final String CATEGORY_TWOS = "2";
	private static final String CATEGORY_THREES = "3";
	private static final String CATEGORY_FOURS = "4";
	private static final String CATEGORY_FIVES = "5";
	private static final String CATEGORY_SIXES = "6";

	private static final String CATEGORY_THREE_OF_KIND = "7";
	private static final String CATEGORY_FOUR_OF_KIND = "8";
	private static final String CATEGORY_FULL_HOUSE = "9";
	private static final String CATEGORY_SMALL_STRAIGHT = "10";
	private static final String CATEGORY_LARGE_STRAIGHT = "11";
	private static final String CATEGORY_YAHTZEE = "12";
	private static final String CATEGORY_CHANCE = "13";

	private static final int DIALOG_FIRST = 1;
	private static final int DIALOG_SECOND = 2;
	private static final int DIALOG_THIRD = 3;
	private static final int DIALOG_FOURTH = 4;
	private ImageView backButton;
	/**
	 * Bound to R.id.playerone. refreshPlayerHeader writes the other side's name here and draws it
	 * black while the other side is to move, gray otherwise.
	 */
	private TextView opponentNameText;
	private ImageView rollButton;
	private ImageView gameBackgroundImage;
	/**
	 * Bound to R.id.gameinfoBg, the backdrop behind the status line; setupViews positions it
	 * through layoutFooterIcon.
	 */
	private ImageView adsHeaderImage;
	private ImageView menuButton;
	private ImageView shadowImage;
	private ImageView chatButton;
	/**
	 * Bound to R.id.lastDraw. playDiceRollAnimation loops the eight diceDrawables frames in it and
	 * has the board layout place it over the score row that getPlayedCategory returns.
	 */
	private ImageView backgroundImage;
	/**
	 * Bound to R.id.jokerDiceImage. showJokerDraw puts the small face image of a rolled Yatzy
	 * here, and getSplashImage returns this view so the banner can hide it.
	 */
	private ImageView bannerIcon;

	private ImageView lockImage1;
	private ImageView lockImage2;
	private ImageView lockImage3;
	private ImageView lockImage4;
	private ImageView lockImage5;
	private ImageView diceImage1;
	private ImageView diceImage2;
	private ImageView diceImage3;
	private ImageView diceImage4;
	private ImageView diceImage5;
	private ImageView diceAnimImage1;
	private ImageView diceAnimImage2;
	private ImageView diceAnimImage3;
	private ImageView diceAnimImage4;
	private ImageView diceAnimImage5;
	/**
	 * Bound to R.id.playertwo; refreshPlayerHeader writes the viewer's own name here, black while
	 * the viewer is to move.
	 */
	private TextView playerNameText;
	/**
	 * Bound to R.id.player1_chanceLabel. It shows the main column's Lower9 value, which the
	 * yatzyButton branch (category 12) also writes straight after scoring.
	 */
	private TextView levelView;
	/**
	 * Bound to R.id.player1_yatzyLabel. It shows the main column's Lower8 value, which the
	 * chanceButton branch (category 13) writes straight after scoring.
	 */
	private TextView coinsView;
	/**
	 * Bound to R.id.player1_onesLabel, the ones box of the main column (the player1_* ids).
	 * Whether it holds player one's or player two's value depends on the viewer's player number;
	 * see refreshPlayerHeader.
	 */
	private TextView currentCategoryId;
	/**
	 * Bound to R.id.gameinfo. Each status change (loading, throws left, whose turn, game over) is
	 * followed by setSelected(true) on this view.
	 */
	private TextView statusLabel;
	private TextView onesScore;
	private TextView onesLabel;
	private TextView twosView;
	private TextView fivesView;
	private TextView threesView;
	private TextView chanceScore;
	private TextView foursView;
	private TextView fivesLabel;
	/**
	 * Bound to R.id.player1_twosLabel, the twos box of the main column.
	 */
	private TextView hintView;
	private TextView foursScore;
	private TextView fivesScore;
	private TextView chanceView;
	private TextView sixesView;
	/**
	 * Bound to R.id.player1_threeOfKindLabel; shows Lower3, written by the category 7 branch.
	 */
	private TextView highScoreView;
	private TextView bonusView;
	/**
	 * Bound to R.id.player1_fourOfKindLabel; shows Lower4, written by the category 8 branch.
	 */
	private TextView averageScoreView;
	/**
	 * Bound to R.id.player1_fullHouseLabel; shows Lower6, which the category 11 branch writes
	 * through getOptionButton11.
	 */
	private TextView player1FullHouseLabel;
	private TextView player1SumLabel;
	private TextView player1BonusPointLabel;
	private TextView player2SumLabel;
	private TextView chanceText;
	private TextView chanceScore2;
	private TextView bonusPointLabel;
	/**
	 * Bound to R.id.player1_smallStraightLabel; shows Lower7, which the category 9 branch writes
	 * through getFullHouseButton.
	 */
	private TextView dateView;
	/**
	 * Bound to R.id.player1_foursLabel, the fours box of the main column.
	 */
	private TextView opponentRoundText;
	private TextView opponentUpperSumText;
	private TextView bonusCountLabel;
	private TextView chanceLabel;
	/**
	 * Bound to R.id.throwsLeft: the small counter beside the roll button. It is visible only while
	 * throws remain and is hidden once they reach 0.
	 */
	private TextView lowerTotalView;
	private TextView fiveOfKindView;
	private TextView grandTotalText;
	private TextView lowerTotalText;
	private TextView bonusLabel;
	/**
	 * Bound to R.id.player1_threesLabel, the threes box of the main column.
	 */
	private TextView opponentGrandTotalText;
	private TextView fourOfKindView;
	private TextView fullHouseView;
	private TextView fullHouseScore;
	private TextView fullHouseLabel;
	private TextView smallStraightText;
	private TextView hintText;
	private TextView fiveOfKindText;
	/**
	 * Bound to R.id.player1_fivesLabel, the fives box of the main column.
	 */
	private TextView fourOfAKindText;
	private TextView player2Threes;
	private TextView player2ThreeOfKind;
	private TextView fourOfKindLabel;
	private TextView fourOfKindScore;
	/**
	 * Bound to R.id.player1_largeStraightLabel; shows Lower5, which the category 10 branch writes
	 * through getSmallStraightButton.
	 */
	private TextView largeStraightText;
	private TextView largeStraightScore;
	/**
	 * Bound to R.id.jokerinfo, the text of the sliding banner that showBanner animates.
	 */
	private TextView bannerText;
	private TextView player2LargeStraightLabel;
	private TextView chanceTitle;
	private TextView fivesScore2;
	private TextView foursLabel;
	private TextView player2Sixes;
	private TextView opponentThreesText;
	/**
	 * Bound to R.id.jokerLayout, the container that showBanner slides down, holds for 2 s and
	 * slides back up.
	 */
	private LinearLayout bannerLayout;
	private Button onesButton;
	private Button twosButton;
	private Button threesButton;
	private Button foursButton;
	private Button fivesButton;
	private Button sixesButton;
	private Button threeOfKindButton;
	private Button fourOfKindButton;
	/**
	 * In initViews, fullHouseButton, smallStraightButton and largeStraightButton are bound to the
	 * ids smallStraightButton, largeStraightButton and fullHouseButton respectively. Each field is
	 * paired with one category id, engine setter and score box throughout this class, so those
	 * four must be kept together when a row is edited.
	 */
	private Button fullHouseButton;
	private Button smallStraightButton;
	private Button largeStraightButton;
	private Button chanceButton;
	private Button actionButton;
	/**
	 * Computes view positions from the screen size passed in onCreate; setupViews and
	 * playDiceRollAnimation hand views to it for placement.
	 */
	private GameLayout3 gameBoard;
	/**
	 * Bound to R.id.banner only for non-premium users, so it stays null for premium ones. A
	 * takeover ad is attached here, and getSplashLayout returns it.
	 */
	private RelativeLayout adContainer;
	private RelativeLayout boardLayout;
	/**
	 * The eight lastdraw frames loaded in initBoard; playDiceRollAnimation plays them in order at
	 * 50 ms each.
	 */
	private Drawable[] diceDrawables;
	/**
	 * The twenty animdice frames loaded in initBoard. createDiceAnimation indexes into this array,
	 * so every start offset used in startDiceAnimations must stay below its length.
	 */
	private Drawable[] animDiceDrawables;
	private boolean isPaused = false;
	/**
	 * Main-looper handler that server replies, ad callbacks and animations post their UI work to.
	 * onDestroy swaps in a replacement that drops every message.
	 */
	private Handler uiHandler = null;
	/**
	 * Index tapped in the open menu or game-over dialog; -1 means no choice yet. Each dialog sets
	 * -1 when it opens and again after OK runs the choice.
	 */
	private int selectedOption;

	/**
	 * Runs autoRollTask; non-null only while the board is polling. startAutoRefreshTimer creates
	 * it only when it is null, so repeated starts do not stack timers.
	 */
	private Timer gameTimer;
	private DisplayMetrics displayMetrics = null;
	/**
	 * The polling task scheduled on gameTimer. It is cancelled when it becomes the viewer's turn,
	 * when the game has ended, when the activity is finishing and in onDestroy.
	 */
	private TimerTask autoRollTask;
	/**
	 * Engine built by GameParser2 from the latest server response. Every reload replaces it, and
	 * the move replies set it to null before parsing, so a failed parse leaves null and the board
	 * closes.
	 */
	private ScoreSheet2 game;
	/**
	 * The stored email, lowercased in initBoard. The engine's ...For methods and playerNumber take
	 * it to pick the viewer's side.
	 */
	private String currentPlayerId;
	private String currentCategory;
	/**
	 * Server id of this game, read from the "gameID" extra in initBoard, saved and restored under
	 * the same key and passed on to the chat screen.
	 */
	private int gameId;
	/**
	 * Score text copied from the tapped button's label; it is parsed with Integer.parseInt for the
	 * engine and the award checks and sent as text with the move.
	 */
	private String selectedScore;

	/**
	 * Name of the extra that carries the game id; initBoard, the chat intent and the saved
	 * instance state spell the same "gameID" key literally.
	 */
	public static final String EXTRA_GAME_ID = "gameID";
	/**
	 * Hold flags for dice 1 to 5, toggled by the die click listeners. A held die is skipped by
	 * startDiceAnimations and getDiceValues takes its value from its image tag.
	 */
	private boolean dice1Held = false;
	private boolean dice2Held = false;
	private boolean dice3Held = false;
	private boolean dice4Held = false;
	private boolean dice5Held = false;
	/**
	 * True while the matching die animation runs. onBackPressed and onKeyUp ignore input while any
	 * of the five is true.
	 */
	private boolean animatingOne = false;
	private boolean animatingTwo = false;
	private boolean animatingThree = false;
	private boolean animatingFour = false;
	private boolean animatingFive = false;
	private boolean isDiceLocked5 = false;
	/**
	 * When true, the next loadAd resets the ad manager and reinitialises the providers, and the
	 * polling task passes it to loadGame as reloadAnyway. It starts true and is set again after an
	 * ad closes or fails and in leaveBoardAfterSubmit.
	 */
	private boolean adNeedsReload = true;

	/**
	 * Starts empty rather than null, so it can be compared or shown before any category is pending.
	 */
	private String pendingCategory = "";
	/**
	 * Set when a move is sent and cleared once the reply, a refusal or the ad flow ends. While
	 * true, category taps, rolls and back are ignored, and enableBackButton, enableMenuButton and
	 * updateChatButtonState do nothing.
	 */
	private boolean adReady = false;
	/**
	 * True between onPause and onResume. The polling task checks it on its timer thread and again
	 * on the UI thread, and skips the tick while the board is paused.
	 */
	private boolean dataLoaded = false;
	/**
	 * Sound player created by initSound only when the "sound" preference is on. onPause and
	 * onDestroy release it; the play methods and onResume create it again.
	 */
	private SoundPlayer dialogHelper = null;
	/**
	 * Set after a successful move reply so that the following refreshTurnState plays the elevator
	 * sound on the viewer's turn; refreshTurnState clears it when it does.
	 */
	private boolean adLoaded = false;
	/**
	 * Current takeover ad, or null. loadAd requests it, showTakeoverAdOrContinue shows it, and it
	 * is destroyed and cleared on close, on a not-ready check, in leaveBoardAfterSubmit and in
	 * onDestroy.
	 */
	private AdTakeover adController = null;

	private AdCallbackImpl adListener = new AdCallbackImpl();
	/**
	 * Guards the loadAd call in startDiceAnimations so it runs only on the first roll of this
	 * activity instance.
	 */
	private boolean finished = false;
	private static final String ROW_KEY_7 = "7";
	private static final String EIGHT = "8";
	private static final String NINE = "9";
	private static final String ID_TEN = "10";
	private static final String ELEVEN = "11";
	private static final String ROW_KEY_12 = "12";
	private static final String ID_THIRTEEN = "13";

	private static final int SOUND_ELEVATOR = 1;
	private static final int SOUND_DICE = 2;
	private static final int SOUND_LOCK = 3;
	private static final int SOUND_POP = 4;
	/**
	 * hold2Label, player1BonusPointLabel and hold3Label are the main column's bonus-count,
	 * bonus-point and total boxes (player1_bonusCountLabel, player1_bonusPointLabel,
	 * player1_totalLabel).
	 */
	private TextView hold2Label;
	private TextView hold3Label;
	/**
	 * Bound to R.id.player2_twosLabel, the twos box of the second column.
	 */
	private TextView hold4Label;
	/**
	 * Bound to R.id.player2_bonusLabel, the bonus box of the second column.
	 */
	private TextView bonusText;
	/**
	 * Bound to R.id.player2_fourOfKindLabel in the second column.
	 */
	private TextView fourOfAKindScore;
	private TextView chatCounter;
	/**
	 * Bound to R.id.player2_totalLabel; shows the second column's total.
	 */
	private TextView extraText;
	/**
	 * Bound to R.id.threesLabel in the row-name column.
	 */
	private TextView diceCountText;
	private Button yatzyButton;
	/**
	 * Bound to R.id.gameTypeImage, the game-type banner. setupViews sizes it, fadeOutOverlay fades
	 * it out once, and getBoardImage returns it.
	 */
	private ImageView bannerImage;
	/**
	 * Bound to R.id.player1_sixiesLabel, the sixes box of the main column.
	 */
	private TextView diceCountView;
	/**
	 * Bound to R.id.player1_bonusLabel. The score sheet methods show either the earned upper bonus
	 * or the running bonus difference here.
	 */
	private TextView bestScoreView;
	private static final int DICE_COUNT = 5;
	private static final String ROW_KEY_2 = "2";
	private static final String ROW_KEY_6 = "6";

    /**
     * Render board image.
     */
	private ImageView boardImage;

    /**
     * Render board image.
     */
	private ImageView boardFrameImage;

    /**
     * Score sheet labels and values.
     */
	private TextView upperTotalView;

    /**
     * Score sheet labels and values.
     */
	private TextView hint;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentOnesText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentTwosText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentFoursText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentFivesText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentSixesText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentThreeOfKindText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentFourOfKindText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentFullHouseText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentSmallStraightText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentLargeStraightText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentYahtzeeText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentChanceText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentBonusText;

    /**
     * Score sheet labels and values.
     */
	private TextView opponentLowerSumText;

    /**
     * Score sheet labels and values.
     */
	private TextView finishedLabel;
	private boolean gameFinished = false;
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
	/**
	 * Category id ("1" to "13") of the tapped button; sent with the move and compared with
	 * pendingCategory when selectSafeMode is on.
	 */
	private String selectedCategory;
	/**
	 * Read by the final runnable in startDiceAnimations and by Die1ClickListener, which ignores
	 * taps while it is true; die 1's landing runnable sets it false.
	 */
	private boolean turnFinished = false;
	private ImageView diceImage6;
	private ImageView diceImage5a;
	private ImageView diceImage5b;
	private ImageView diceImage5c;
	private ImageView diceImage5d;
	private ImageView diceImage5e;
	private TextView twosLabel;
	private TextView threesLabel;
	private TextView sixesLabel;
	private TextView threeOfKindLabel;
	private TextView smallStraightLabel;
	private TextView largeStraightLabel;


    /* ---------- Score values / sumy ---------- */
	private TextView opponentLabel;
	private TextView twosScore;
	private TextView fourOfAKindView;
	private TextView threesCountText;
	private TextView levelText;
	private TextView levelLabel;
	private TextView chatLabel;
	private ImageView boardCoverImage;
	private ImageView roundLockLabel;


    /* ===================================================
     * UI - Layouty
     * =================================================== */
	private RelativeLayout mainLayout;
	private boolean showingResult = false;
	private boolean pendingAd = false;
	private int rollCount;
	private TextView bestScoreText;
	private TextView avgScoreText;
	private TextView highScoreText;
	private TextView bestText;
	private TextView highText;
	private TextView avgText;
	private TextView roundNumberText;
	private TextView statusText;
	private TextView totalScoreText;
	private TextView opponentTotalScoreText;
	private TextView onesText;
	private TextView twosText;
	private TextView threesText;
	private Button submitButton;
	private TextView foursText;
	private Button bigHand;
	private TextView fivesText;
	private Button smallHand;
	private TextView sixesText;
	private TextView threeOfKindText;
	private TextView fourOfKindText;
	private TextView fullHouseText;
	private Button newGameButton;
	private Button rematchButton;
	private TextView yatzyText;
	private TextView upperSumText;
	private TextView opponentLowerTotalText;
	private TextView dateText;
	private boolean dialogShown = false;


	/**
	 * Scores the tapped category and submits the move to the server.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		// The same listener is set on all 13 score buttons in initBoard; it tells them apart by
		// comparing the tapped view's id with each button's id.
		@Override
		public void onClick(final View v) {

			// adReady is true from the moment a move is sent until the server answers, so a second
			// tap during that time cannot send a second move.
			if (getAdReady(YahtzeeGameBoardActivity.this)) {
				return;
			}

			// Roll, score, dice and menu controls are disabled before anything else. The
			// selectSafeMode first-tap block after the branches gives them back; every other path
			// keeps them disabled until the reply.
			callDisableRollButton(YahtzeeGameBoardActivity.this);

			callDisableScoreButtons(YahtzeeGameBoardActivity.this);

			callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, false);

			callDisableMenuButton(YahtzeeGameBoardActivity.this);

			// Both selections are cleared so values from an earlier tap cannot carry into this
			// one; the matching branch below sets them again.
			setSelectedScore(YahtzeeGameBoardActivity.this, null);

			setSelectedCategory(YahtzeeGameBoardActivity.this, null);

			if (getOnesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				// The score comes from the button's label, which setArrowButton wrote as
				// String.valueOf(score). For example, a ones button reading "3" makes
				// selectedScore "3", and the engine later receives 3.
				setSelectedScore(YahtzeeGameBoardActivity.this, getOnesButton(YahtzeeGameBoardActivity.this).getText().toString());

				// Category ids sent to the server: 1 to 6 for the upper section, 7 three of a
				// kind, 8 four of a kind, 9 full house, 10 small straight, 11 large straight, 12
				// Yatzy, 13 Chance. The branches below do not follow this order.
				setSelectedCategory(YahtzeeGameBoardActivity.this, "1");

				// With the selectSafeMode preference on, the engine is written only when this
				// category is already pending, meaning the same button was tapped twice in a row.
				// Otherwise the block after the branches records the tap and returns.
				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

						// setOnesFor stores the score on the viewer's side, chosen through
						// currentPlayerId.
						getGameEngine(YahtzeeGameBoardActivity.this).setOnesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 // currentCategoryId is the main column's ones box, so the score shows at
						 // once, before the server answers.
						 currentCategoryId.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							// setButtonEnabled with false also sets the button to GONE, so the
							// filled category drops off the sheet.
							setButtonEnabled(getOnesButton(YahtzeeGameBoardActivity.this), false);

					}

				}
				else{

					// Without selectSafeMode the first tap scores straight away.
					getGameEngine(YahtzeeGameBoardActivity.this).setOnesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					currentCategoryId.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

					setButtonEnabled(getOnesButton(YahtzeeGameBoardActivity.this), false);

				}

				// Upper categories run checkUpperSectionAward and checkTotalMilestones with the
				// new score; the lower categories further down call checkLowerSectionAward and
				// checkScoreMilestones instead.
				callCheckUpperSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

			callCheckTotalMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

			} else if (getTwosButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				// Category 2 scores through setTwosFor and shows in hintView, the main column's
				// twos box.
				setSelectedScore(YahtzeeGameBoardActivity.this, getTwosButton(YahtzeeGameBoardActivity.this).getText().toString());

				setSelectedCategory(YahtzeeGameBoardActivity.this, "2");

				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

						getGameEngine(YahtzeeGameBoardActivity.this).setTwosFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 hintView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getTwosButton(YahtzeeGameBoardActivity.this), false);

					}

				}
				else{

					getGameEngine(YahtzeeGameBoardActivity.this).setTwosFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					hintView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

					setButtonEnabled(getTwosButton(YahtzeeGameBoardActivity.this), false);

				}

				callCheckUpperSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

			callCheckTotalMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

			} else if (getThreesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				// Category 3 scores through setThreesFor and shows in opponentGrandTotalText,
				// bound to player1_threesLabel.
				setSelectedScore(YahtzeeGameBoardActivity.this, getThreesButton(YahtzeeGameBoardActivity.this).getText().toString());

				setSelectedCategory(YahtzeeGameBoardActivity.this, "3");

				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

						getGameEngine(YahtzeeGameBoardActivity.this).setThreesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 opponentGrandTotalText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getThreesButton(YahtzeeGameBoardActivity.this), false);

					}

				}
				else{

					getGameEngine(YahtzeeGameBoardActivity.this).setThreesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					 opponentGrandTotalText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

					setButtonEnabled(getThreesButton(YahtzeeGameBoardActivity.this), false);

				}

			callCheckUpperSectionAward(YahtzeeGameBoardActivity.this, Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))    );

			callCheckTotalMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

			} else if (getOptionButton4(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getOptionButton4 returns foursButton. Category 4 scores through setFoursFor
					// and shows in opponentRoundText, bound to player1_foursLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getOptionButton4(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "4");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFoursFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 opponentRoundText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

								setButtonEnabled(getOptionButton4(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFoursFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 opponentRoundText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getOptionButton4(YahtzeeGameBoardActivity.this), false);

					}

				callCheckUpperSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				callCheckTotalMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				} else if (getOptionButton5(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getOptionButton5 returns fivesButton. Category 5 scores through setFivesFor
					// and shows in fourOfAKindText, bound to player1_fivesLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getOptionButton5(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "5");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFivesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 fourOfAKindText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

								setButtonEnabled(getOptionButton5(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFivesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 fourOfAKindText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getOptionButton5(YahtzeeGameBoardActivity.this), false);

					}

				callCheckUpperSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				callCheckTotalMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				} else if (getSixesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// Category 6 scores through setSixesFor and shows in diceCountView, bound to
					// player1_sixiesLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getSixesButton(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "6");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setSixesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 diceCountView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

								setButtonEnabled(getSixesButton(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setSixesFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 diceCountView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getSixesButton(YahtzeeGameBoardActivity.this), false);

					}

					callCheckUpperSectionAward(YahtzeeGameBoardActivity.this, Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))     );

					callCheckTotalMilestones(YahtzeeGameBoardActivity.this, Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))    );

				} else if (getThreeOfKindButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// Category 7 scores through setLower3For and shows in highScoreView, bound to
					// player1_threeOfKindLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getThreeOfKindButton(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "7");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower3For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 highScoreView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

								setButtonEnabled(getThreeOfKindButton(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower3For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 highScoreView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getThreeOfKindButton(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				} else if (getOptionButton8(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getOptionButton8 returns fourOfKindButton. Category 8 scores through
					// setLower4For and shows in averageScoreView, bound to
					// player1_fourOfKindLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getOptionButton8(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "8");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower4For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 averageScoreView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

								setButtonEnabled(getOptionButton8(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower4For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 averageScoreView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getOptionButton8(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

				} else if (getFullHouseButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getFullHouseButton returns fullHouseButton, which initViews bound to
					// R.id.smallStraightButton. It sends category 9, scores through setLower7For
					// and shows in dateView (player1_smallStraightLabel).
					setSelectedScore(YahtzeeGameBoardActivity.this, getFullHouseButton(YahtzeeGameBoardActivity.this).getText().toString());

					
					
					setSelectedCategory(YahtzeeGameBoardActivity.this, "9");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower7For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 dateView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getFullHouseButton(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower7For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 dateView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getFullHouseButton(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this, Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))     );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );


				} else if (getOptionButton11(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getOptionButton11 returns largeStraightButton, which initViews bound to
					// R.id.fullHouseButton. It sends category 11, scores through setLower6For and
					// shows in player1FullHouseLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getOptionButton11(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "11");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower6For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							player1FullHouseLabel.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getOptionButton11(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower6For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						player1FullHouseLabel.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getOptionButton11(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					
					// Achievement for scoring both 40 here and 30 in category 10
					if(Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this)) ==40){
					// playerNumber picks which stored Lower5 is compared: getLower5 for player
					// one, getOpponentLower5 otherwise. For example, scoring 40 here while that
					// box already holds 30 uploads StairwaySky.
					if (getGameEngine(YahtzeeGameBoardActivity.this).playerNumber(getCurrentPlayerId(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getLower5() == 30){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "StairwaySky");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getOpponentLower5() == 30){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "StairwaySky");

						}

					}

					}

				} else if (getSmallStraightButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// getSmallStraightButton returns smallStraightButton, which initViews bound to
					// R.id.largeStraightButton. It sends category 10, scores through setLower5For
					// and shows in largeStraightText (player1_largeStraightLabel).
					setSelectedScore(YahtzeeGameBoardActivity.this, getSmallStraightButton(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "10");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower5For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							largeStraightText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getSmallStraightButton(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower5For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						largeStraightText.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getSmallStraightButton(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );
					// Achievement for scoring both 30 here and 40 in category 11
					if(Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this)) ==30){
					// The mirror of the category 11 check: scoring 30 here while the side's Lower6
					// already holds 40 uploads StairwaySky.
					if (getGameEngine(YahtzeeGameBoardActivity.this).playerNumber(getCurrentPlayerId(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getLower6() == 40){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "StairwaySky");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getOpponentLower6() == 40){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "StairwaySky");

						}

					}

					}

				} else if (getChanceButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// Category 13 scores through setLower8For and shows in coinsView, bound to
					// player1_yatzyLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getChanceButton(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "13");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower8For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 coinsView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getChanceButton(YahtzeeGameBoardActivity.this), false);

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower8For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 coinsView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getChanceButton(YahtzeeGameBoardActivity.this), false);

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this, Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))    );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					// After Chance, SuccessfulBastard is uploaded when the side's Lower9 (the
					// category 12 box) already holds 50; the side is picked by player number as in
					// the straight checks.
					if (getGameEngine(YahtzeeGameBoardActivity.this).playerNumber(getCurrentPlayerId(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getLower9()==50){

								callUploadGameResult(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getOpponentLower9()==50){

								callUploadGameResult(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}

					}

				} else if (getYahtzeeButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					// Category 12 scores through setLower9For and shows in levelView, bound to
					// player1_chanceLabel.
					setSelectedScore(YahtzeeGameBoardActivity.this, getYahtzeeButton(YahtzeeGameBoardActivity.this).getText().toString());

					setSelectedCategory(YahtzeeGameBoardActivity.this, "12");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLower9For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

							 levelView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

							setButtonEnabled(getYahtzeeButton(YahtzeeGameBoardActivity.this), false);

							// Achievement for a scored Yatzy of sixes
							if(!getSelectedScore(YahtzeeGameBoardActivity.this).equals("")  &&
									!getSelectedScore(YahtzeeGameBoardActivity.this).equals("0") &&
									callGetDiceDigit(YahtzeeGameBoardActivity.this, 1)==6 ){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "SuperYahtzee");

							}

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLower9For(getCurrentPlayerId(YahtzeeGameBoardActivity.this), Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

						 levelView.setText(getSelectedScore(YahtzeeGameBoardActivity.this));

						setButtonEnabled(getYahtzeeButton(YahtzeeGameBoardActivity.this), false);

						// Achievement for a scored Yatzy of sixes
						if(!getSelectedScore(YahtzeeGameBoardActivity.this).equals("")  &&
								!getSelectedScore(YahtzeeGameBoardActivity.this).equals("0") &&
								callGetDiceDigit(YahtzeeGameBoardActivity.this, 1)==6 ){

										callUploadGameResult(YahtzeeGameBoardActivity.this, "SuperYahtzee");

						}

					}

					callCheckLowerSectionAward(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					callCheckScoreMilestones(YahtzeeGameBoardActivity.this,  Integer.parseInt(getSelectedScore(YahtzeeGameBoardActivity.this))   );

					// Scoring Yatzy unlocks the same achievement when the player's small straight
					// already holds 30.
					if (getGameEngine(YahtzeeGameBoardActivity.this).playerNumber(getCurrentPlayerId(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getLower5()==30){

								callUploadGameResult(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getOpponentLower5()==30){

								callUploadGameResult(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}

					}

				}

					// In safe mode the first tap only selects a category; a second tap on it scores
					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						// On a first tap (this category differs from the pending one) the category
						// becomes pending and the controls disabled at the top are given back:
						// roll only while throws remain, then score buttons, dice and menu.
						// Nothing is written to the engine and no request is sent.
						if(   !getPendingCategory(YahtzeeGameBoardActivity.this).equals(getSelectedCategory(YahtzeeGameBoardActivity.this)  )  ){

							setPendingCategory(YahtzeeGameBoardActivity.this, getSelectedCategory(YahtzeeGameBoardActivity.this));

							if(getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft()>0){

								callEnableRollButton(YahtzeeGameBoardActivity.this);

							}
							else{

								callDisableRollButton(YahtzeeGameBoardActivity.this);

							}

							// updateScoreButtons shows and enables the open categories first;
							// refreshScoreButtons then writes their scores and arrows, and the
							// newly pending category gets the held arrow.
							callUpdateScoreButtons(YahtzeeGameBoardActivity.this);

							callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, true);

							callEnableMenuButton(YahtzeeGameBoardActivity.this);

							callRefreshScoreButtons(YahtzeeGameBoardActivity.this);

							// Returning here leaves adReady false, so a second tap on the same
							// button passes the check at the top and scores.
							return;

						}

					}

							// A Yatzy rolled while scoring another category counts as a bonus
							if (!getSelectedCategory(YahtzeeGameBoardActivity.this).equals("12")
									&& YatzyScoring.isYatzy(callGetDiceValues(YahtzeeGameBoardActivity.this))
									&& getGameEngine(YahtzeeGameBoardActivity.this).hasBonusFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this))) {

											// incrementCount raises the side's bonus Yatzy count,
											// which countForSide reads just below and the request
											// sends with the move.
											getGameEngine(YahtzeeGameBoardActivity.this).incrementCount(getCurrentPlayerId(YahtzeeGameBoardActivity.this));

							}

						if (getGameEngine(YahtzeeGameBoardActivity.this).hasBonusFor(getCurrentPlayerId(YahtzeeGameBoardActivity.this))) {

							// countForSide already includes any increment made just above; at a
							// count of 2 or more, YahtzeeSpree is uploaded.
							if(getGameEngine(YahtzeeGameBoardActivity.this).countForSide(getCurrentPlayerId(YahtzeeGameBoardActivity.this))>=2){

								 callUploadGameResult(YahtzeeGameBoardActivity.this, "YahtzeeSpree");

							}

						}

					// From here until a reply, a refusal or an ad callback clears it, adReady
					// blocks further taps, rolls, back presses and key handling.
					setAdReady(YahtzeeGameBoardActivity.this, true);

				callDisableRollButton(YahtzeeGameBoardActivity.this);

				callDisableScoreButtons(YahtzeeGameBoardActivity.this);

				callDisableMenuButton(YahtzeeGameBoardActivity.this);

			callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, false);

		// The back button is disabled only now, once the move is committed.
		callDisableBackButton(YahtzeeGameBoardActivity.this);

		// saveCurrentDice deletes this game's currentDicesAY file, so a reopened board does not
		// restore dice from a turn that has been scored.
		callSaveCurrentDice(YahtzeeGameBoardActivity.this);

		// Player number 1 gets player one's full scores and player two's mini scores. Any other
		// number gets the reverse.
		if(getGameEngine(YahtzeeGameBoardActivity.this).playerNumber(getCurrentPlayerId(YahtzeeGameBoardActivity.this)) ==1){

			callShowPlayerOneScores(YahtzeeGameBoardActivity.this);

			callShowPlayerTwoMiniScores(YahtzeeGameBoardActivity.this);

		}
		else{

			callShowPlayerOneMiniScores(YahtzeeGameBoardActivity.this);

			callShowPlayerTwoScores(YahtzeeGameBoardActivity.this);

		}

		// A complete sheet sends the final request, which also carries both totals; any other move
		// goes through makeYahtzeeDraw.
		if(getGameEngine(YahtzeeGameBoardActivity.this).isComplete()){

			// Arguments in order: stored email and password, game id, current player number, both
			// names and levels, category id, score text, the side's bonus Yatzy count, the
			// viewer-independent total and opponentTotal, then the reply callback.
			ServerRequests2.makeFinalYahtzeeDraw(YahtzeeGameBoardActivity.this,  
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
					getGameEngine(YahtzeeGameBoardActivity.this).getGameId(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getCurrentPlayer(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneName(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneLevel(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoName(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoLevel(), 
					getSelectedCategory(YahtzeeGameBoardActivity.this),
					   getSelectedScore(YahtzeeGameBoardActivity.this),
					getGameEngine(YahtzeeGameBoardActivity.this).countForSide(getCurrentPlayerId(YahtzeeGameBoardActivity.this)),
					getGameEngine(YahtzeeGameBoardActivity.this).total(), 
					getGameEngine(YahtzeeGameBoardActivity.this).opponentTotal(),
					new ResponseCallback(){

						// The updated game arrives here as the response string. onFailure only
						// hears a refused move and gives the controls back.
						@Override
						public void onReply(final String response) {

							// uiHandler runs on the main looper, so the view updates and the parse
							// below happen on the UI thread; after onDestroy the replacement
							// handler drops this post.
							getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable(){

								@Override
								public void run() {

									getStatusLabel(YahtzeeGameBoardActivity.this).setVisibility(View.INVISIBLE);

									// adReady is cleared before the enable calls below, because
									// enableMenuButton and enableBackButton do nothing while it is
									// true.
									setAdReady(YahtzeeGameBoardActivity.this, false);

									callDisableRollButton(YahtzeeGameBoardActivity.this);
									callUpdateScoreButtons(YahtzeeGameBoardActivity.this);
									callEnableMenuButton(YahtzeeGameBoardActivity.this);

									callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, true);

									callEnableBackButton(YahtzeeGameBoardActivity.this);

									// The engine is cleared before parsing, so a null result is
									// caught by the check below and closes the board.
									setGameEngine(YahtzeeGameBoardActivity.this, null);

							try {

								setGameEngine(YahtzeeGameBoardActivity.this, 
										GameParser2.parseGame(response));

							} catch (Exception e) {

								if (AppConstants.DEBUG_LOGGING) {

									e.printStackTrace();

								}

								// A response that cannot be parsed closes the board.
								YahtzeeGameBoardActivity.this.finish();

								return;

							}

							if(getGameEngine(YahtzeeGameBoardActivity.this) ==null){

								YahtzeeGameBoardActivity.this.finish();

								return;

							}

									// The sheet was complete, so the result dialog is shown from
									// the freshly parsed engine.
									callShowGameOverDialog(YahtzeeGameBoardActivity.this);

								}

							});

					}

					@Override
					public void onFailure(ServerError response) {
						// A refused final move hands control back through postMoveRefused.
						postMoveRefused();
					}

			});

		}
		else{

			// Same arguments as the final request, without the two totals.
			ServerRequests2.makeYahtzeeDraw(YahtzeeGameBoardActivity.this,  
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
					getGameEngine(YahtzeeGameBoardActivity.this).getGameId(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getCurrentPlayer(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneName(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneLevel(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoName(),
					getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoLevel(), 
							  getSelectedCategory(YahtzeeGameBoardActivity.this),
							   getSelectedScore(YahtzeeGameBoardActivity.this),
					getGameEngine(YahtzeeGameBoardActivity.this).countForSide(getCurrentPlayerId(YahtzeeGameBoardActivity.this)),
					new ResponseCallback(){

					// As with the final move, the reply comes through onReply, and onFailure hears
					// a refused move.
					@Override
					public void onReply(final String response) {

						getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable(){

							@Override
							public void run() {

								callDisableRollButton(YahtzeeGameBoardActivity.this);

								callEnableBackButton(YahtzeeGameBoardActivity.this);

								// As in the final reply, the engine is cleared first so a null
								// parse result closes the board.
								setGameEngine(YahtzeeGameBoardActivity.this, null);

						try {

							setGameEngine(YahtzeeGameBoardActivity.this, 
									GameParser2.parseGame(response));

						} catch (Exception e) {

							if (AppConstants.DEBUG_LOGGING) {

								e.printStackTrace();

							}

							YahtzeeGameBoardActivity.this.finish();

							return;

						}

						if(getGameEngine(YahtzeeGameBoardActivity.this) ==null){

							YahtzeeGameBoardActivity.this.finish();

							return;

						}

						// Set only after a successful parse, so the turn is redrawn from the new
						// game state.
						setAdLoaded(YahtzeeGameBoardActivity.this, true);

						// With justSubmitted false, refreshTurnState does not start polling on the
						// opponent's-turn path and asks loadAd for no random provider; because
						// adLoaded was just set, the viewer's-turn path plays the elevator sound.
						callRefreshTurnState(YahtzeeGameBoardActivity.this, false);

						// Delay before the board resets or leaves: the android_transition_sec
						// preference in seconds, 2.0 by default, times 1000. For example 1.5 gives
						// 1500 ms.
						int texttime=(int) (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("android_transition_sec", (float)2.0) *1000);

					getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable(){

						@Override
						public void run() {

								// Premium users with premiumAppGameListAfterSubmit stay on the
								// board, which polls for the opponent; premium users without it
								// close the board; everyone else goes through the takeover ad.
								if(   PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)){

									if(   PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)){

									// adReady is cleared first so the enable calls that follow
									// take effect.
									setAdReady(YahtzeeGameBoardActivity.this, false);

									callUpdateChatBadge(YahtzeeGameBoardActivity.this);

									callRefreshPlayerHeader(YahtzeeGameBoardActivity.this);

									callUpdateScoreButtons(YahtzeeGameBoardActivity.this);

									callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, true);

									callEnableMenuButton(YahtzeeGameBoardActivity.this);

									// Polling restarts so the board picks up the opponent's next
									// move.
									callStartAutoRefreshTimer(YahtzeeGameBoardActivity.this);

									}else{

										// Premium without the game-list preference closes the
										// board once the delay has passed.
										YahtzeeGameBoardActivity.this.finish();

									}

								}
								else {

								// Non-premium users go to showTakeoverAdOrContinue, which either
								// shows a ready ad or falls through to leaveBoardAfterSubmit.
								callShowTakeoverAdOrContinue(YahtzeeGameBoardActivity.this);

								}

						}

					}, texttime);

					}

							});

				}

				@Override
				public void onFailure(ServerError response) {
					postMoveRefused();
				}

			});

		}

		}

	};
	private static final int FOUR = 4;
	private ImageView playerOneAvatar;
	private ImageView playerTwoAvatar;
	private ImageView loadingImage;

	/**
	 * Set by fadeOutOverlay on its first call, so the banner fade plays only once per activity
	 * instance.
	 */
	private boolean overlayHidden = false;
	private boolean resultShown = false;
	private static final int MODE_SIX = 6;
	private TextView totalLabel;
	private ImageView splashImage;
	private ImageView boardOverlayImage;
	private TextView scoreText;


    static {
        LOG_TAG = "YahtzeeGameBoardActivity";
    }


    /**
     * Inflates the board layout and looks up every view field; it must run before any other method
     * touches a view.
     */
    private void initViews() {

        // setContentView comes first because every findViewById below searches the layout it
        // inflates.
        setContentView(R.layout.yahtzeegameboard);

        boardLayout = findViewById(R.id.gameBoard);
        bannerImage = findViewById(R.id.gameTypeImage);

        gameBackgroundImage = findViewById(R.id.gameBg);
        shadowImage = findViewById(R.id.shadow);

        opponentNameText = findViewById(R.id.playerone);
        playerNameText = findViewById(R.id.playertwo);

        backButton = findViewById(R.id.back);
        menuButton = findViewById(R.id.menu);
        chatButton = findViewById(R.id.chat);

        chatCounter = findViewById(R.id.chatCounter);

        statusLabel = findViewById(R.id.gameinfo);
        adsHeaderImage = findViewById(R.id.gameinfoBg);

        bannerLayout = findViewById(R.id.jokerLayout);
        bannerIcon = findViewById(R.id.jokerDiceImage);
        bannerText = findViewById(R.id.jokerinfo);
        rollButton = findViewById(R.id.roll);
        lowerTotalView = findViewById(R.id.throwsLeft);
        lockImage1 = findViewById(R.id.lock1);
        lockImage2 = findViewById(R.id.lock2);
        lockImage3 = findViewById(R.id.lock3);
        lockImage4 = findViewById(R.id.lock4);
        lockImage5 = findViewById(R.id.lock5);
        diceImage1 = findViewById(R.id.diceImage1);
        diceImage2 = findViewById(R.id.diceImage2);
        diceImage3 = findViewById(R.id.diceImage3);
        diceImage4 = findViewById(R.id.diceImage4);
        diceImage5 = findViewById(R.id.diceImage5);
        backgroundImage = findViewById(R.id.lastDraw);
        diceAnimImage1 = findViewById(R.id.diceAnimImage1);
        diceAnimImage2 = findViewById(R.id.diceAnimImage2);
        diceAnimImage3 = findViewById(R.id.diceAnimImage3);
        diceAnimImage4 = findViewById(R.id.diceAnimImage4);
        diceAnimImage5 = findViewById(R.id.diceAnimImage5);
        onesButton = findViewById(R.id.onesButton);
        twosButton = findViewById(R.id.twosButton);
        threesButton = findViewById(R.id.threesButton);
        foursButton = findViewById(R.id.foursButton);
        fivesButton = findViewById(R.id.fivesButton);
        sixesButton = findViewById(R.id.sixiesButton);
        threeOfKindButton = findViewById(R.id.threeOfKindButton);
        fourOfKindButton = findViewById(R.id.fourOfKindButton);
        // These three buttons are looked up by ids of other names; each field stays paired with
        // its own category id, engine setter and score box in the click listener and in
        // refreshScoreButtons.
        fullHouseButton = findViewById(R.id.smallStraightButton);
        smallStraightButton = findViewById(R.id.largeStraightButton);
        largeStraightButton = findViewById(R.id.fullHouseButton);
        chanceButton = findViewById(R.id.chanceButton);
        yatzyButton = findViewById(R.id.yatzyButton);
        onesLabel = findViewById(R.id.onesLabel);
        // Row-name fields take the ids of other rows: bonusView is twosLabel, diceCountText
        // threesLabel, chanceView foursLabel, fivesScore2 sixesLabel, opponentThreesText sumLabel,
        // fivesView threeOfKindLabel, opponentUpperSumText smallStraightLabel and fourOfKindView
        // largeStraightLabel.
        bonusView = findViewById(R.id.twosLabel);
        diceCountText = findViewById(R.id.threesLabel);
        chanceView = findViewById(R.id.foursLabel);
        fivesLabel = findViewById(R.id.fivesLabel);
        fivesScore2 = findViewById(R.id.sixesLabel);
        opponentThreesText = findViewById(R.id.sumLabel);
        bonusLabel = findViewById(R.id.bonusLabel);
        fivesView = findViewById(R.id.threeOfKindLabel);
        fourOfKindLabel = findViewById(R.id.fourOfKindLabel);
        opponentUpperSumText = findViewById(R.id.smallStraightLabel);
        fourOfKindView = findViewById(R.id.largeStraightLabel);
        fullHouseLabel = findViewById(R.id.fullHouseLabel);
        chanceLabel = findViewById(R.id.chanceLabel);

        // Dynamically set the game name as title
        chanceScore2 = findViewById(R.id.yatzyLabel);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The same yahtzee_gameboard_title key names the game in showJokerDraw's banner and builds
        // the "played <title>" text that getPlayedCategory matches, so all three change together.
        chanceScore2.setText(pref.getString("yahtzee_gameboard_title", "Yatzy"));

        bonusCountLabel = findViewById(R.id.bonusCountLabel);
        bonusPointLabel = findViewById(R.id.bonusPointLabel);
        hintText = findViewById(R.id.totalLabel);

        // Player1_Scores
        currentCategoryId = findViewById(R.id.player1_onesLabel);
        // The main column (player1_* ids) is filled by showPlayerOneScores or showPlayerTwoScores,
        // depending on the viewer's player number.
        hintView = findViewById(R.id.player1_twosLabel);
        opponentGrandTotalText = findViewById(R.id.player1_threesLabel);
        opponentRoundText = findViewById(R.id.player1_foursLabel);
        fourOfAKindText = findViewById(R.id.player1_fivesLabel);
        diceCountView = findViewById(R.id.player1_sixiesLabel);
        player1SumLabel = findViewById(R.id.player1_sumLabel);
        bestScoreView = findViewById(R.id.player1_bonusLabel);
        highScoreView = findViewById(R.id.player1_threeOfKindLabel);
        averageScoreView = findViewById(R.id.player1_fourOfKindLabel);
        dateView = findViewById(R.id.player1_smallStraightLabel);
        largeStraightText = findViewById(R.id.player1_largeStraightLabel);
        player1FullHouseLabel = findViewById(R.id.player1_fullHouseLabel);
        levelView = findViewById(R.id.player1_chanceLabel);
        coinsView = findViewById(R.id.player1_yatzyLabel);
        hold2Label = findViewById(R.id.player1_bonusCountLabel);
        player1BonusPointLabel = findViewById(R.id.player1_bonusPointLabel);
        hold3Label = findViewById(R.id.player1_totalLabel);

        // Player2_Scores
        onesScore = findViewById(R.id.player2_onesLabel);
        // The second column (player2_* ids) is filled by showPlayerTwoMiniScores or
        // showPlayerOneMiniScores, the reverse pairing of the main column.
        hold4Label = findViewById(R.id.player2_twosLabel);
        player2Threes = findViewById(R.id.player2_threesLabel);
        foursScore = findViewById(R.id.player2_foursLabel);
        fivesScore = findViewById(R.id.player2_fivesLabel);
        player2Sixes = findViewById(R.id.player2_sixiesLabel);
        player2SumLabel = findViewById(R.id.player2_sumLabel);
        bonusText = findViewById(R.id.player2_bonusLabel);
        player2ThreeOfKind = findViewById(R.id.player2_threeOfKindLabel);
        fourOfAKindScore = findViewById(R.id.player2_fourOfKindLabel);
        fullHouseScore = findViewById(R.id.player2_smallStraightLabel);
        player2LargeStraightLabel = findViewById(R.id.player2_largeStraightLabel);
        largeStraightScore = findViewById(R.id.player2_fullHouseLabel);
        chanceScore = findViewById(R.id.player2_chanceLabel);
        chanceText = findViewById(R.id.player2_yatzyLabel);
        lowerTotalText = findViewById(R.id.player2_bonusCountLabel);
        grandTotalText = findViewById(R.id.player2_bonusPointLabel);
        extraText = findViewById(R.id.player2_totalLabel);

        SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // adContainer is looked up only for non-premium users and stays null otherwise; onDestroy
        // checks for null before clearing it.
        if (!pref2.getBoolean("premiumApp", false)) {
            adContainer = findViewById(R.id.banner);


            // The container is made to fill its parent, so an attached takeover ad covers the
            // whole board.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adContainer.setLayoutParams(params);
            adContainer.requestLayout();
        }

    }


    /**
     * Creates the sound player and loads its four sounds, but only when the "sound" preference is
     * on; otherwise dialogHelper stays null.
     */
    private void initSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {

            // Each call builds a new player; onPause and onDestroy release the old one before it
            // is recreated here.
            dialogHelper = new SoundPlayer();
            dialogHelper.init(getBaseContext());

            // These slot keys must match the ones the play methods use: 1 elevator, 2 dice, 3
            // lock, 4 pop.
            dialogHelper.loadSound(SOUND_ELEVATOR, R.raw.elevator);
            dialogHelper.loadSound(SOUND_DICE, R.raw.dice);
            dialogHelper.loadSound(SOUND_LOCK, R.raw.lockdice);
            dialogHelper.loadSound(SOUND_POP, R.raw.pop);
        }
    }


    /**
     * Prepares a takeover ad for non-premium users: rebuilds the providers when asked, then
     * requests a controller if none exists, or reattaches adListener to the existing one. Premium
     * users skip everything.
     */
    private void loadAd(boolean randomProvider) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!pref.getBoolean("premiumApp", false)) {

        if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "loadAd " + randomProvider);

            // Providers are rebuilt when the caller asks for a random provider or a reload is
            // pending; clearing adNeedsReload means later calls reuse them until an ad closes or
            // fails, or leaveBoardAfterSubmit sets it again.
            if (randomProvider || adNeedsReload) {
                AdTakeoverManager.getInstance().reset();
                AdTakeoverManager.getInstance().initProviders(this);
                adNeedsReload = false;
            }
            
            if (adController == null) {
                try {
                    if (adNeedsReload) {
                        AdTakeoverManager.getInstance().initProviders(this);
                    }
                    // A failed request is swallowed and leaves adController null;
                    // showTakeoverAdOrContinue then falls through to leaveBoardAfterSubmit.
                    adController = AdTakeoverManager.getInstance().requestTakeover(this, adListener, randomProvider);
                    if (adController != null) {
                        adController.setAdListener(adListener); // Ensure listener is attached
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            } else {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "has a wbgAdTakeover");
                // An existing controller is kept and only the listener is attached again.
                adController.setAdListener(adListener);
            }
        }
    }


    /**
     * Sets the loading status and disables back, chat and menu before the server request is sent.
     * gameId is sent as its decimal string. LoadCallback gets the same reloadAnyway value as
     * the request.
     */
    private void loadGame(boolean reloadAnyway) {
        // show loading status
        this.statusLabel.setText("Loading Game...");
        this.statusLabel.setSelected(true);
        disableBackButton();
        disableChatButton();
        // Back, chat and menu stay disabled until the reply. It reaches LoadCallback, whose
        // ParseTask passes reloadAnyway on to refreshTurnState as justSubmitted; initBoard passes
        // true and the polling task passes adNeedsReload.
        disableMenuButton();

        // load game from server
        com.dradebex.server.ServerRequests2.getYahtzeeGame(YahtzeeGameBoardActivity.this, currentPlayerId, String.valueOf(gameId), reloadAnyway, new LoadCallback(this, reloadAnyway));
    }


    /**
     * Plays the dice sound if the "sound" preference is on, creating the player first when onPause
     * has released it. Any error, OutOfMemoryError included, is swallowed, so a sound problem
     * never stops a roll.
     */
    private void playDiceSound() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if(dialogHelper == null) {
                    this.initSound();
                }
                dialogHelper.playSound(SOUND_DICE);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    /**
     * Same pattern as playDiceSound with the elevator slot; played on the viewer's turn in
     * refreshTurnState and whenever showBanner slides a banner in.
     */
    private void playElevatorSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {

            try {
                if(dialogHelper == null) {
                    this.initSound();
                }
                dialogHelper.playSound(SOUND_ELEVATOR);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    /**
     * Same pattern with the lock slot; Die1ClickListener plays it each time die 1 is held or
     * released.
     */
    private void playLockSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_LOCK);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    /**
     * playLockSound2 to playLockSound5 repeat playLockSound for dice 2 to 5, and all of them play
     * the same lock slot.
     */
    private void playLockSound2() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_LOCK);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    private void playLockSound3() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_LOCK);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    private void playLockSound4() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_LOCK);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }


    private void playLockSound5() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_LOCK);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }

        }
    }


    /**
     * Plays the pop slot when the "sound" preference is on, swallowing errors like the other play
     * methods.
     */
    private void playPopSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SOUND_POP);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }

        }
    }


    /**
     * The own player's name and score are taken first, as chosen by getMyPlayerNumber. The won or
     * lost string is picked by comparing getWinner with that same number. The game title
     * comes from preferences, with "American Yatzy" as the default.
     */
    private void showGameResult() {

        // getWinner is compared with the viewer's player number below, so both use the same
        // numbering.
        int winnerId = game.getWinner();

        String winnerName, loserName;
        int winnerScore, loserScore;
        // Whoever won, winnerName and winnerScore hold the viewer's side and loserName and
        // loserScore the other side.
        if (game.playerNumber(currentPlayerId) == 1) {
            winnerName = game.getPlayerOneName();
            loserName = game.getPlayerTwoName();
            winnerScore = game.total();
            loserScore = game.opponentTotal();
        } else {
            winnerName = game.getPlayerTwoName();
            loserName = game.getPlayerOneName();
            winnerScore = game.opponentTotal();
            loserScore = game.total();
        }

        if (winnerId == game.playerNumber(currentPlayerId)) {
            String text = String.format(getString(R.string.player_just_won_a_game_of_american), winnerName, loserName, winnerScore, loserScore,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy"));

        } else {
            // Here the other side's name and score come first. For example, a viewer with 250
            // losing to 270 gives the arguments (other name, own name, 270, 250, title).
            String text = String.format(getString(R.string.player_just_lost_a_game_of_american), loserName, winnerName, loserScore, winnerScore,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy"));


        }

    }


    /**
     * Clears the five dice-held flags. adNeedsReload is not touched, so ad state survives
     * a reset.
     */
    private void resetFlags() {
        dice1Held = false;
        dice2Held = false;
        dice3Held = false;
        dice4Held = false;
        dice5Held = false;
    }


    /**
     * Resigns the game on the server when AppUtils.canResign allows another resign today, and
     * closes the board once the server answers.
     */
    private void resign() {
        if (AppUtils.canResign(YahtzeeGameBoardActivity.this)) {
            // The resign is registered before the request is sent, and the failure callback does
            // not undo it.
            AppUtils.registerResign(getApplicationContext());
            String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
            String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
            // Sends both totals together with the names and levels, like the move requests.
            com.dradebex.server.ServerRequests2.resignYahtzeeGame(YahtzeeGameBoardActivity.this, email, password, game.getGameId(), game.getCurrentPlayer(),
                    game.getPlayerOneName(), game.getPlayerOneLevel(), game.getPlayerTwoName(),
                    game.getPlayerTwoLevel(), game.total(), game.opponentTotal(), new ResponseCallback() {

                        // A failed request shows nothing and leaves the board open.
                        @Override
                        public void onFailure(ServerError error) {
                        }

                        @Override
                        public void onReply(String cause) {
                            getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    });
        } else {
            AppUtils.showMessageDialog(YahtzeeGameBoardActivity.this, getString(R.string.yatzy_world),
                    "Only 3 resigns per day are allowed");
        }
    }

    
    /**
     * Animates each unheld die and then lands it on the face already held by the engine. Dice land
     * one after another, and a final runnable restores the controls and the score arrows once the
     * last one is down.
     */
    private void startDiceAnimations() {

        final AnimationDrawable animateDice1;
        final AnimationDrawable animateDice2;
        final AnimationDrawable animateDice3;
        final AnimationDrawable animateDice4;
        final AnimationDrawable animateDice5;
        // Landing times: die 1 at 800 ms, and each later unheld die 250 ms after the previous one.
        // With no die held, dice 1 to 5 land at 800, 1050, 1300, 1550 and 1800 ms.
        int delay = 800;
        try {
            if (!isFinishing()) {
				// The finished flag makes this first-roll loadAd call happen once per activity
				// instance.
				if (!finished) {
					finished = true;
					this.loadAd(false);
				}
                // Dice are made unclickable for the roll, so no hold changes mid-animation; the
                // final runnable makes them clickable again only if throws remain.
                setDiceButtonsEnabled(false);
                playDiceSound();
                // A die is animated only when it is not held. A held die keeps its current image
                // and adds no delay.
                if (!dice1Held) {
                    // Each die starts its 20-frame loop at a different frame (0, 4, 8, 12 and 14),
                    // so the five dice do not show the same picture at once.
                    animateDice1 = createDiceAnimation(0, 10);

                    diceAnimImage1.setBackgroundDrawable(animateDice1);
                    animateDice1.start();
                    animatingOne = true;
                    diceImage1.setVisibility(View.INVISIBLE);

                    /** Set Visible. */
                    diceAnimImage1.setVisibility(View.VISIBLE);
                    // Die 1 always lands at 800 ms, whatever the hold state of the others.
                    diceAnimImage1.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
                            try {
                                animateDice1.stop();
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).clearAnimation();
                                // Set the rolled die image.
                                callUpdateDiceImage(
                                        YahtzeeGameBoardActivity.this
                                        , 1
                                        , getDiceImage1(YahtzeeGameBoardActivity.this)
                                        , getDice1Held(YahtzeeGameBoardActivity.this)
                                );
                                // Hide the animation view.
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                // Die 1's landing clears turnFinished as well as animatingOne;
                                // turnFinished is one of the flags the final runnable waits on.
                                setTurnFinished(YahtzeeGameBoardActivity.this, false);
                                animatingOne = false;
                            } catch (OutOfMemoryError e) {
                                // Set the rolled die image.
                                callUpdateDiceImage(YahtzeeGameBoardActivity.this
                                        , 1
                                        , getDiceImage1(YahtzeeGameBoardActivity.this)
                                        , getDice1Held(YahtzeeGameBoardActivity.this));
                                // Hide the animation view.
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                // In the out-of-memory path the die still lands on its face and
                                // its flags are cleared, only without stopping the animation
                                // drawable.
                                setTurnFinished(YahtzeeGameBoardActivity.this, false);
                                animatingOne = false;
                            }
                        }
                    }, 800);

                    // Later dice count from 1050 ms only when die 1 rolls; with die 1 held, die 2
                    // lands at 800 ms instead.
                    delay = 1050;
                }

                if (!dice2Held) {

                    animateDice2 = createDiceAnimation(4, 10);
                    // Show animating die.
                    diceAnimImage2.setBackgroundDrawable(animateDice2);
                    animateDice2.start();
                    animatingTwo = true;

                    diceImage2.setVisibility(View.INVISIBLE);

                    diceAnimImage2.setVisibility(View.VISIBLE);
                    // Die 2 lands at the current delay: 1050 ms after an unheld die 1, or 800 ms
                    // when die 1 is held.
                    diceAnimImage2.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
                            try {
                                animateDice2.stop();
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).clearAnimation();
                                // Set the rolled die image.
                                callUpdateDiceImage(
                                        YahtzeeGameBoardActivity.this
                                        , 2
                                        , getDiceImage2(YahtzeeGameBoardActivity.this)
                                        , getDice2Held(YahtzeeGameBoardActivity.this)
                                );

                                // Hide the animation view.
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setAnimatingTwo(YahtzeeGameBoardActivity.this, false);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                // Set the rolled die image.
                                callUpdateDiceImage(
                                        YahtzeeGameBoardActivity.this
                                        , 2
                                        , getDiceImage2(YahtzeeGameBoardActivity.this)
                                        , getDice2Held(YahtzeeGameBoardActivity.this)
                                );

                                // Hide the animation view.
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setAnimatingTwo(YahtzeeGameBoardActivity.this, false);

                            }
                        }
                    }, delay);

                    // Each unheld die pushes the next landing 250 ms later; a held die adds
                    // nothing.
                    delay += 250;
                }

                if (!dice3Held) {
                    animateDice3 = createDiceAnimation(8, 10);
                    // Show animating die.
                    diceAnimImage3.setBackgroundDrawable(animateDice3);
                    animateDice3.start();
                    // animatingThree marks die 3 as rolling; setDieThreeRolling clears it when the die
                    // lands.
                    animatingThree = true;

                    /** Set Visible. */
                    diceImage3.setVisibility(View.INVISIBLE);

                    diceAnimImage3.setVisibility(View.VISIBLE);
                    diceAnimImage3.postDelayed(new Runnable() {

                        public void run() {
                            animateDice3.stop();
                            getDiceAnimImage3(YahtzeeGameBoardActivity.this).clearAnimation();
                            // Set the rolled die image.
                            callUpdateDiceImage(
                                    YahtzeeGameBoardActivity.this
                                    , 3
                                    , getDiceImage3(YahtzeeGameBoardActivity.this)
                                    , getDice3Held(YahtzeeGameBoardActivity.this)
                            );

                            // Hide the animation view.
                            getDiceAnimImage3(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            setDieThreeRolling(YahtzeeGameBoardActivity.this, false);
                        }
                    }, delay);

                    delay += 250;
                }
                if (!dice4Held) {
                    animateDice4 = createDiceAnimation(12, 10);
                    // Show animating die.
                    diceAnimImage4.setBackgroundDrawable(animateDice4);
                    animateDice4.start();
                    // animatingFour marks die 4 as rolling; setDieFourRolling clears it when the
                    // die lands.
                    animatingFour = true;
                    /** Set Visible. */
                    diceImage4.setVisibility(View.INVISIBLE);

                    diceAnimImage4.setVisibility(View.VISIBLE);
                    diceAnimImage4.postDelayed(new Runnable() {

                        public void run() {
                            animateDice4.stop();
                            getDiceAnimImage4(YahtzeeGameBoardActivity.this).clearAnimation();
                            // Set the rolled die image.
                            callUpdateDiceImage(
                                    YahtzeeGameBoardActivity.this
                                    , 4
                                    , getDiceImage4(YahtzeeGameBoardActivity.this)
                                    , getDice4Held(YahtzeeGameBoardActivity.this)
                            );
                            // Hide the animation view.
                            getDiceAnimImage4(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            setDieFourRolling(YahtzeeGameBoardActivity.this, false);
                        }
                    }, delay);

                    delay += 250;
                }
                if (!dice5Held) {
                    // Die 5 starts its loop at frame 14, two frames after die 4.
                    animateDice5 = createDiceAnimation(14, 10);
                    // Show animating die.
                    diceAnimImage5.setBackgroundDrawable(animateDice5);
                    animateDice5.start();
                    // animatingFive marks die 5 as rolling; setDieFiveRolling clears it when the die
                    // lands.
                    animatingFive = true;
                    // Set Visible.
                    diceImage5.setVisibility(View.INVISIBLE);

                    diceAnimImage5.setVisibility(View.VISIBLE);
                    diceAnimImage5.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
							animateDice5.stop();
                            getDiceAnimImage5(YahtzeeGameBoardActivity.this).clearAnimation();
                            callUpdateDiceImage(
                                    YahtzeeGameBoardActivity.this
                                    , 5
                                    , getDiceImage5(YahtzeeGameBoardActivity.this)
                                    , getDice5Held(YahtzeeGameBoardActivity.this)
                            );

                            // Hide the animation view.
                            getDiceAnimImage5(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            setDieFiveRolling(YahtzeeGameBoardActivity.this, false);

                        }
                    }, delay);

                    delay += 250;
                }
                /**
				 * Wait for all dice animations, then update the board.
				 */
                uiHandler.postDelayed(new Runnable() {

                    // Posted at delay - 250, the landing time of the last unheld die. Example:
                    // dice 2 and 4 held lands dice 1, 3 and 5 at 800, 1050 and 1300 ms, delay ends
                    // at 1550 and this runs at 1300.
                    public void run() {
                        // The flags waited on are turnFinished, animatingTwo, animatingThree,
                        // showingResult and pendingAd.
                        while (getTurnFinished(YahtzeeGameBoardActivity.this) || getAnimatingTwo(YahtzeeGameBoardActivity.this) || getAnimatingThree(YahtzeeGameBoardActivity.this) || getShowingResult(YahtzeeGameBoardActivity.this) || getPendingAd(YahtzeeGameBoardActivity.this)) {
                            try {
                                Thread.sleep(100);
                                if (com.dradebex.AppConstants.DEBUG_LOGGING)
                                    Log.d(getLogTag(), "rollDices waiting");
                            } catch (InterruptedException e) {
                                // Keep waiting.
                            }
                        }

                        // If a reload cleared the engine in the meantime there is nothing to
                        // redraw from, so the board closes.
                        if (getGameEngine(YahtzeeGameBoardActivity.this) == null) {
                            if (!isFinishing()) {
                                finish();
                            }
                            return;
                        } else {
                            // Dice can be clicked again only while rolls remain; otherwise
                            // callDisableRollButton handles the last roll.
                            if (getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft() > 0) {
                                callSetDiceButtonsEnabled(YahtzeeGameBoardActivity.this, true);
                                callEnableRollButton(YahtzeeGameBoardActivity.this);
                            } else {
                                callDisableRollButton(YahtzeeGameBoardActivity.this);
                            }

                            // Controls come back in this order: back, chat state, menu, then
                            // header and score sheets. refreshScoreButtons recomputes every open
                            // category from the rolled dice before updateScoreButtons shows and
                            // enables the open ones.
                            callEnableBackButton(YahtzeeGameBoardActivity.this);
                            callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                            callEnableMenuButton(YahtzeeGameBoardActivity.this);
                            callRefreshPlayerHeader(YahtzeeGameBoardActivity.this);
                            callRefreshScoreButtons(YahtzeeGameBoardActivity.this);

                            callUpdateScoreButtons(YahtzeeGameBoardActivity.this);
							// callShowJokerDraw shows the banner only when the roll is a Yatzy and
							// the viewer's Yatzy box is already filled.
							callShowJokerDraw(YahtzeeGameBoardActivity.this);
						}
                    }

                }, delay - 250);
            }
        } catch (Exception e) {
            // Any exception while setting up the roll closes the board.
            if (com.dradebex.AppConstants.DEBUG_LOGGING)
                e.printStackTrace();

            if (!isFinishing()) {
                finish();
            }
        }
    }


    /**
	 * Sends the given game result with the stored credentials.
	 * @param result
	 */
	private void uploadGameResult(String result){
		String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email","");
		String newPass = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password","");

        // No callback is passed, so the outcome is not seen here; the same name can be sent again
        // on later moves that still meet its condition.
        com.dradebex.server.ServerRequests.saveAchievement(YahtzeeGameBoardActivity.this,email,newPass,result);
	}


    @Override
	public void onAttachedToWindow() {
		if(adReady) {
		}
		super.onAttachedToWindow();
	}

    
    @Override
	public void onBackPressed() {

		 // Back is ignored while any die is rolling or a move is waiting for the server.
		 if (!animatingOne && !animatingTwo && !animatingThree && !animatingFour && !animatingFive && !adReady) {
			super.onBackPressed();
		}
	
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {	        
            super.onCreate(savedInstanceState);

            // Server and ad callbacks post through this handler, so it must exist before initBoard
            // sends the first request.
            uiHandler = new Handler(Looper.getMainLooper());

			//Fetch width and height.
            displayMetrics = com.dradebex.utils.ViewFactory.getDisplayMetrics(this);
			int statusBarHeight = 0;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				statusBarHeight = 50; // Height offset on Android 9+
			}

			// The board layout is sized to the full display width and height, minus the fixed
			// offset on Android 9 and later.
			gameBoard = new com.dradebex.game.GameLayout3(displayMetrics.widthPixels, displayMetrics.heightPixels - statusBarHeight);
		// initBoard can close the activity before any view exists, for example when no credentials
		// or no extras are stored.
		initBoard();
	}

    
    @Override
	protected void onDestroy() {
        // Cancel autoRollTask
        if (autoRollTask != null) {
            // The polling task and timer are stopped first so no reload can start while the views
            // are being released.
            autoRollTask.cancel();
            autoRollTask = null;
        }

        // Cancel and purge gameTimer
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer.purge();
            gameTimer = null;
        }

        // Clear drawable cache
        com.dradebex.utils.DrawableCache.getInstance().clear();

        // Unbind drawables from game board
        com.dradebex.utils.AppUtils.unbindDrawables(findViewById(R.id.gameBoard));

        // Release ads unless premium
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("premiumApp", false)) {
            // The ad controller is destroyed and the manager reset only for non-premium users; the
            // field is cleared in both cases.
            if (adController != null) {
                adController.destroy();
            }
            com.dradebex.ads.AdTakeoverManager.getInstance().reset();
        }
        adController = null;
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        // Clear listeners to prevent memory leaks
        adListener = null;
        categoryClickListener = null;

        // yatzyButton is among the last buttons assigned in initViews; when initBoard closed the
        // board before that, it is null and listener removal is skipped.
        if (yatzyButton != null) {
            onesButton.setOnClickListener(null);
            twosButton.setOnClickListener(null);
            threesButton.setOnClickListener(null);
            foursButton.setOnClickListener(null);
            fivesButton.setOnClickListener(null);
            sixesButton.setOnClickListener(null);
            threeOfKindButton.setOnClickListener(null);
            fourOfKindButton.setOnClickListener(null);
            fullHouseButton.setOnClickListener(null);
            smallStraightButton.setOnClickListener(null);
            largeStraightButton.setOnClickListener(null);
            chanceButton.setOnClickListener(null);
            yatzyButton.setOnClickListener(null);

			backButton.setOnClickListener(null);
            backButton.setOnTouchListener(null);
			chatButton.setOnClickListener(null);
            chatButton.setOnTouchListener(null);
			menuButton.setOnClickListener(null);
            menuButton.setOnTouchListener(null);
            rollButton.setOnTouchListener(null);
            rollButton.setOnClickListener(null);

            diceImage1.setOnClickListener(null);
            diceImage2.setOnClickListener(null);
            diceImage3.setOnClickListener(null);
            diceImage4.setOnClickListener(null);
            diceImage5.setOnClickListener(null);
        }

        diceDrawables = null;
        backgroundImage = null;
        animDiceDrawables = null;
        game = null;

        // Null out TextView and Button references
        onesButton = null; twosButton = null; threesButton = null;
        foursButton = null; fivesButton = null; sixesButton = null;
        threeOfKindButton = null; fourOfKindButton = null; fullHouseButton = null;
        smallStraightButton = null; largeStraightButton = null; chanceButton = null;
        yatzyButton = null;
        boardImage = null; boardFrameImage = null;
		boardLayout = null;
        upperTotalView = null; lowerTotalView = null; onesLabel = null;
		bonusView = null; diceCountText = null; chanceView = null;
		fivesLabel = null; fivesScore2 = null; bonusLabel = null;
		bonusCountLabel = null; bonusPointLabel = null; fivesView = null;
		fourOfKindLabel = null; opponentUpperSumText = null; fourOfKindView = null;
		fullHouseLabel = null; chanceLabel = null; chanceScore2 = null;
		hint = null; currentCategoryId = null; hintView = null;
		opponentGrandTotalText = null; opponentRoundText = null; fourOfAKindText = null;
		diceCountView = null; opponentOnesText = null; opponentTwosText = null;
		opponentThreesText = null; opponentFoursText = null; opponentFivesText = null;
		opponentSixesText = null; opponentThreeOfKindText = null; opponentFourOfKindText = null;
		opponentFullHouseText = null; opponentSmallStraightText = null; opponentLargeStraightText = null;
		opponentYahtzeeText = null; opponentChanceText = null; opponentBonusText = null;
		opponentLowerSumText = null; levelView = null; coinsView = null;
		hold2Label = null; hold3Label = null; onesScore = null;
		hold4Label = null; player2Threes = null; foursScore = null;
		fivesScore = null; player2Sixes = null; player2SumLabel = null;
		bonusText = null; player2ThreeOfKind = null; fourOfAKindScore = null;
		fullHouseScore = null; player2LargeStraightLabel = null;
		finishedLabel = null; playerNameText = null; statusLabel = null;
		adsHeaderImage = null;

        // Pending work is dropped, and anything posted after this point is discarded instead of run.
        uiHandler.removeCallbacksAndMessages(null);
        // post and postDelayed both go through sendMessageAtTime, so returning false there is what
        // makes late replies and ad callbacks that fetch this handler do nothing.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return false;
            }
        };

        // The sound player is released last, after the handler swap.
        if (dialogHelper != null) {
            dialogHelper.release();
            dialogHelper = null;
        }

        super.onDestroy();
	}


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (Integer.valueOf(Build.VERSION.SDK_INT) >= 7)
			return super.onKeyDown(keyCode, event);
	
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0 && !adReady) {
					onBackPressed();
				}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		// While a die is rolling or a move is pending, no key is handled. Otherwise HOME is
		// consumed and BACK goes through onBackPressed, which applies the same checks again.
		if (animatingOne || animatingTwo || animatingThree || animatingFour || animatingFive || adReady) {
			return false;
		}
	
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_HOME: 
			return true;
	
			case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
					
		return false;
	
	}


    @Override
	protected void onPause() {
		// The ad is paused before the super call and the sound player is released after it.
		if (adController != null) {
			adController.pause();
		}
		super.onPause();
		if (dialogHelper != null) {
			dialogHelper.release();
			dialogHelper = null;
		}
		// Setting dataLoaded makes the polling task skip its ticks while the board is in the
		// background.
		dataLoaded = true;
	}


    @Override
	protected void onRestoreInstanceState(Bundle state) {
		// The "gameID" key must match the one written in onSaveInstanceState. Only gameId is
		// restored.
		gameId = state.getInt("gameID");
		super.onRestoreInstanceState(state);	
	}


    @Override
	public void onResume() {		
		
		if (adController != null) {
			adController.resume();
		}
		super.onResume();
		// Clearing dataLoaded lets the polling task reload again.
		dataLoaded = false;

		// game is null until the first load has been parsed, and updateChatBadge reads it.
		if (game != null) {
            updateChatBadge();
        }

		// Reinitialize sound player if it was released in onPause.
		if (dialogHelper == null) {
			// initSound does nothing when the sound preference is off, so dialogHelper can stay
			// null here.
			initSound();
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Stored under the same "gameID" key that onRestoreInstanceState reads.
		outState.putInt("gameID", gameId);

	}


	/**
	 * The static get, set and call methods below let listeners, runnables and the nested classes
	 * reach private state; several return a field whose name differs from the accessor's.
	 */
	static String getCurrentPlayerId(YahtzeeGameBoardActivity activity) {
		return activity.currentPlayerId;
	}


	/**
	 * dice2Held gates die 2 in startDiceAnimations.
	 */
	static void setDice2Held(YahtzeeGameBoardActivity activity, boolean value) {
		activity.dice2Held = value;
	}


	static void callEnableMenuButton(YahtzeeGameBoardActivity activity) {
		activity.enableMenuButton();
	}


	/**
	 * Returns fivesButton, used for category 5.
	 */
	static Button getOptionButton5(YahtzeeGameBoardActivity activity) {
		return activity.fivesButton;
	}


	static void setDieThreeRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.animatingThree = value;
	}


	static void callShowPlayerOneMiniScores(YahtzeeGameBoardActivity activity) {
		activity.showPlayerOneMiniScores();
	}


	/**
	 * Returns fourOfKindButton, used for category 8.
	 */
	static Button getOptionButton8(YahtzeeGameBoardActivity activity) {
		return activity.fourOfKindButton;
	}


	/**
	 * dice3Held gates die 3 in startDiceAnimations.
	 */
	static void setDice3Held(YahtzeeGameBoardActivity activity, boolean value) {
		activity.dice3Held = value;
	}


	static void callShowPlayerOneScores(YahtzeeGameBoardActivity activity) {
		activity.showPlayerOneScores();
	}


	/**
	 * Returns foursButton, used for category 4.
	 */
	static Button getOptionButton4(YahtzeeGameBoardActivity activity) {
		return activity.foursButton;
	}


	static void setDieFourRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.animatingFour = value;
	}


	static void callShowPlayerTwoScores(YahtzeeGameBoardActivity activity) {
		activity.showPlayerTwoScores();
	}


	/**
	 * Returns largeStraightButton, which sends category 11.
	 */
	static Button getOptionButton11(YahtzeeGameBoardActivity activity) {
		return activity.largeStraightButton;
	}


	/**
	 * dice4Held gates die 4 in startDiceAnimations.
	 */
	static void setDice4Held(YahtzeeGameBoardActivity activity, boolean value) {
		activity.dice4Held = value;
	}


	static void callShowPlayerTwoMiniScores(YahtzeeGameBoardActivity activity) {
		activity.showPlayerTwoMiniScores();
	}


	/**
	 * Returns bannerImage, the game-type banner that fadeOutOverlay sets to GONE when its fade
	 * ends.
	 */
	static ImageView getBoardImage(YahtzeeGameBoardActivity activity) {
		return activity.bannerImage;
	}


	static void setDieFiveRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.animatingFive = value;
	}


	static void callRefreshScoreButtons(YahtzeeGameBoardActivity activity) {
		activity.refreshScoreButtons();
	}


	static TextView getStatusLabel(YahtzeeGameBoardActivity activity) {
		return activity.statusLabel;
	}


    static void setDice5Held(YahtzeeGameBoardActivity activity, boolean held) {
        activity.dice5Held = held;
    }


    static void callDisableRollButton(YahtzeeGameBoardActivity activity) {
        activity.disableRollButton();
    }


    /**
     * Callbacks call this at the moment they post, so after onDestroy they receive the replacement
     * handler that drops messages.
     */
    static Handler getUiHandler(YahtzeeGameBoardActivity activity) {
        return activity.uiHandler;
    }


    static void setPendingCategory(YahtzeeGameBoardActivity activity, String category) {
        activity.pendingCategory = category;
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
     * Returns bannerIcon, the die image of the banner; showBanner hides it after the banner slides
     * away.
     */
    static ImageView getSplashImage(YahtzeeGameBoardActivity activity) {
        return activity.bannerIcon;
    }


    static void setSelectedScore(YahtzeeGameBoardActivity activity, String score) {
        activity.selectedScore = score;
    }


    static void callShowGameOverDialog(YahtzeeGameBoardActivity activity) {
        activity.showGameOverDialog();
    }


    static LinearLayout getBannerLayout(YahtzeeGameBoardActivity activity) {
        return activity.bannerLayout;
    }


    static void setAdNeedsReload(YahtzeeGameBoardActivity activity, boolean reload) {
        activity.adNeedsReload = reload;
    }


    static void callShowGameMenu(YahtzeeGameBoardActivity activity) {
        activity.showGameMenu();
    }


    static TextView getBannerText(YahtzeeGameBoardActivity activity) {
        return activity.bannerText;
    }


    static void setSelectedCategory(YahtzeeGameBoardActivity activity, String category) {
        activity.selectedCategory = category;
    }


    static void callOpenChat(YahtzeeGameBoardActivity activity) {
        activity.openChat();
    }


    static Button getSmallStraightButton(YahtzeeGameBoardActivity activity) {
        return activity.smallStraightButton;
    }


    /**
     * No range check is applied, so any int is accepted.
     */
    static void setSelectedOption(YahtzeeGameBoardActivity activity, int option) {
        activity.selectedOption = option;
    }


    static void callSetDiceButtonsEnabled(YahtzeeGameBoardActivity activity, boolean enabled) {
        activity.setDiceButtonsEnabled(enabled);
    }


    static String getPendingCategory(YahtzeeGameBoardActivity activity) {
        return activity.pendingCategory;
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
     * Returns adContainer, which is null for premium users.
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


    static TextView getChanceText(YahtzeeGameBoardActivity activity) {
        return activity.chanceText;
    }


    static int callGetDiceDigit(YahtzeeGameBoardActivity activity, int index) {
        return activity.getDiceDigit(index);
    }


    static Button getYahtzeeButton(YahtzeeGameBoardActivity activity) {
        return activity.yatzyButton;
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
     * Maps a face value 1 to 6 and a hold state to a die drawable name; for example held with face
     * 4 gives "dice_4_held". Any other value returns an empty name.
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


    /**
     * Returns the current engine, which is null before the first load and during a reload between
     * clearing and parsing.
     */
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


    static boolean getDice1Held(YahtzeeGameBoardActivity activity) {
        return activity.dice1Held;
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


    static String getSelectedScore(YahtzeeGameBoardActivity activity) {
        return activity.selectedScore;
    }


    static void callPlayLockSound5(YahtzeeGameBoardActivity activity) {
        activity.playLockSound5();
    }


    static boolean getAnimatingTwo(YahtzeeGameBoardActivity activity) {
        return activity.animatingTwo;
    }


    static boolean getAdNeedsReload(YahtzeeGameBoardActivity activity) {
        return activity.adNeedsReload;
    }


    static void callShowGameResult(YahtzeeGameBoardActivity activity) {
        activity.showGameResult();
    }


    static boolean getDice2Held(YahtzeeGameBoardActivity activity) {
        return activity.dice2Held;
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


    static String getSelectedCategory(YahtzeeGameBoardActivity activity) {
        return activity.selectedCategory;
    }


    static void callStartDiceAnimations(YahtzeeGameBoardActivity activity) {
        activity.startDiceAnimations();
    }


    static boolean getAnimatingThree(YahtzeeGameBoardActivity activity) {
        return activity.animatingThree;
    }


    static int getSelectedOption(YahtzeeGameBoardActivity activity) {
        return activity.selectedOption;
    }


    static void callUploadGameResult(YahtzeeGameBoardActivity activity, String message) {
        activity.uploadGameResult(message);
    }


    static boolean getDice3Held(YahtzeeGameBoardActivity activity) {
        return activity.dice3Held;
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


    static boolean getDice4Held(YahtzeeGameBoardActivity activity) {
        return activity.dice4Held;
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


    /**
     * Returns lowerTotalView, the throws-left counter bound to R.id.throwsLeft.
     */
    static TextView getLowerTotalView(YahtzeeGameBoardActivity activity) {
        return activity.lowerTotalView;
    }


    static void callDisableBackButton(YahtzeeGameBoardActivity activity) {
        activity.disableBackButton();
    }


    static boolean getDice5Held(YahtzeeGameBoardActivity activity) {
        return activity.dice5Held;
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


    static void setDice1Held(YahtzeeGameBoardActivity activity, boolean held) {
        activity.dice1Held = held;
    }


    static void callShowJokerDraw(YahtzeeGameBoardActivity activity) {
        activity.showJokerDraw();
    }


    static TimerTask getAutoRollTask(YahtzeeGameBoardActivity activity) {
        return activity.autoRollTask;
    }


    static void setAnimatingTwo(YahtzeeGameBoardActivity activity, boolean rolling) {
        activity.animatingTwo = rolling;
    }


    static void callDisableMenuButton(YahtzeeGameBoardActivity activity) {
        activity.disableMenuButton();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }


    /**
     * Receives takeover-ad events. Closing and failing both hide the ad area and then either keep
     * the board open and polling, when premiumAppGameListAfterSubmit is set, or close the board.
     */
    private class AdCallbackImpl implements AdTakeoverListener {
        @Override
        public void onClose() {
            // The close work is delayed by 1 s and checks isFinishing again when it runs, since
            // the activity can start closing in between.
            if (isFinishing()) return;
            YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (YahtzeeGameBoardActivity.this.isFinishing()) {
                        return;
                    }
                    // The ad area is hidden before the controller is destroyed and cleared.
                    YahtzeeGameBoardActivity.getSplashLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                    if (YahtzeeGameBoardActivity.getAdController(YahtzeeGameBoardActivity.this) != null) {
                        YahtzeeGameBoardActivity.getAdController(YahtzeeGameBoardActivity.this).destroy();
                    }
                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(YahtzeeGameBoardActivity.getLogTag(), "AdSplashListener.onClose");
                    }
                    YahtzeeGameBoardActivity.setAdController(YahtzeeGameBoardActivity.this, null);
                    // The manager is reset after the controller is destroyed, so the next loadAd
                    // starts from fresh providers.
                    AdTakeoverManager.getInstance().reset();
                    // Without premiumAppGameListAfterSubmit the board closes after the ad, as
                    // leaveBoardAfterSubmit does when no ad is shown.
                    if (PreferenceManager.getDefaultSharedPreferences(YahtzeeGameBoardActivity.this.getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
                        // adReady is cleared and adNeedsReload set before the refresh calls below,
                        // so that the badge, header and buttons all redraw from the
                        // post-ad state. Starting the auto-refresh timer comes last, after the UI
                        // has been rebuilt.
                        YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                        YahtzeeGameBoardActivity.setAdNeedsReload(YahtzeeGameBoardActivity.this, true);
                        YahtzeeGameBoardActivity.callUpdateChatBadge(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callRefreshPlayerHeader(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callEnableBackButton(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                        // The menu button is enabled only after the back button and chat state
                        // are restored.
                        YahtzeeGameBoardActivity.callEnableMenuButton(YahtzeeGameBoardActivity.this);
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
            // A failed load is handled at once, without the 1 s delay used on close, and without
            // refreshing the player header.
            YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    if (YahtzeeGameBoardActivity.this.isFinishing()) {
                        return;
                    }
                    YahtzeeGameBoardActivity.getSplashLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                    if (PreferenceManager.getDefaultSharedPreferences(YahtzeeGameBoardActivity.this.getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
                        YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                        YahtzeeGameBoardActivity.setAdNeedsReload(YahtzeeGameBoardActivity.this, true);
                        YahtzeeGameBoardActivity.callUpdateChatBadge(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callEnableBackButton(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callEnableMenuButton(YahtzeeGameBoardActivity.this);
                        YahtzeeGameBoardActivity.callStartAutoRefreshTimer(YahtzeeGameBoardActivity.this);
                    } else {
                        YahtzeeGameBoardActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void onLoaded(AdTakeover takeover) {
            // Loading alone shows nothing; showTakeoverAdOrContinue decides when a ready ad is
            // shown.
            if (YahtzeeGameBoardActivity.this.isFinishing()) {
                return;
            }
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(YahtzeeGameBoardActivity.getLogTag(), "AdSplashListener.onLoaded");
            }
        }
    }


    /**
     * Stores the dice of the current roll in the engine and in a per-game file, as five digits,
     * "|" and the throws left. Example: dice 3, 3, 5, 1, 6 with 2 throws left writes "33516|2",
     * which restoreDice splits on "|".
     */
    private void saveDiceState() {
        int[] dice = getDiceValues();
        StringBuilder diceBuilder = new StringBuilder();
        diceBuilder.append(dice[0])
                .append(dice[1])
                .append(dice[2])
                .append(dice[3])
                .append(dice[4]);
        // The engine gets only the five digits: toString runs before "|" is appended to the same
        // builder.
        this.game.setCurrentDice(diceBuilder.toString());

        StringBuilder stateBuilder = diceBuilder.append("|");
        stateBuilder.append(this.game.getThrowsLeft());

        FileStorage fileStorage = new FileStorage();
        // The file name is "currentDicesAY" plus the game id; saveCurrentDice deletes the same
        // name and restoreDice reads it.
        fileStorage.writeText(getApplicationContext(), "currentDicesAY" + this.game.getGameId(), stateBuilder.toString(), false);
    }


    private void showSaveResultToast() {
        // Saves an image of the whole window, starting from the board layout's root view, under
        // the game id, and reports success or failure with a toast.
        if (AppUtils.saveScoreboardImage(getApplicationContext(), this.boardLayout.getRootView(), this.game.getGameId())) {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.the_scoreboard_was_saved));
        } else {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.an_error_occured));
        }
    }


    private void startAutoRefreshTimer() {
        // A finished game never polls.
        if (this.game.isComplete()) {
            return;
        }

        // A running timer is left alone, so repeated calls do not stack tasks.
        if (this.gameTimer == null) {
            this.gameTimer = new Timer();
            // This handler is bound to the looper of the calling thread, the UI thread for every
            // caller here, because the task itself runs on the Timer's own background thread.
            final Handler handler = new Handler();

            if (this.autoRollTask != null) {
                this.autoRollTask.cancel();
                this.autoRollTask = null;
            }

            this.autoRollTask = new TimerTask() {
                public void run() {
                    // dataLoaded is checked once on the timer thread and again after the post,
                    // since onPause can run between the two.
                    if (YahtzeeGameBoardActivity.getDataLoaded(YahtzeeGameBoardActivity.this)) {
                        return;
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            if (YahtzeeGameBoardActivity.getDataLoaded(YahtzeeGameBoardActivity.this)) {
                                return;
                            }

                            if (YahtzeeGameBoardActivity.this.isFinishing()) {
                                // A finishing activity cancels its own polling task instead of
                                // reloading.
                                YahtzeeGameBoardActivity.getAutoRollTask(YahtzeeGameBoardActivity.this).cancel();
                                return;
                            }

                            // Each tick refreshes chat counts and the version check, then reloads
                            // the game with adNeedsReload as reloadAnyway.
                            YahtzeeGameBoardActivity.callSyncWithServer(YahtzeeGameBoardActivity.this);

                            YahtzeeGameBoardActivity activity = YahtzeeGameBoardActivity.this;
                            // The game is reloaded on every tick, so the opponent's move shows
                            // once it is made.
                            YahtzeeGameBoardActivity.callLoadGame(activity, YahtzeeGameBoardActivity.getAdNeedsReload(activity));
                        }
                    });
                }
            };

            // Some games are polled every 10 seconds, all others every 20 seconds.
            long interval = 1000L * 10L;
            if (!AppUtils.usesShortPolling(this.currentPlayerId)) {
                interval = 1000L * 20L;
            }

            // The first tick comes after one full interval and later ticks follow at that fixed
            // rate; with 20 s, reloads happen at 20, 40, 60 s and so on.
            this.gameTimer.scheduleAtFixedRate(this.autoRollTask, interval, interval);
        }
    }


    private void sendGameInvite() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");
        // The invitation goes to the email the engine holds for the other player.
        String opponentName = this.game.getOtherPlayerEmail(this.currentPlayerId);

        ServerRequests2.sendYahtzeeInvitationWithLimit(this, email, password, opponentName, new ResponseCallback() {
            public void onFailure(ServerError serverError) {
            }

            public void onReply(final String resultCode) {
                YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {
                        if (YahtzeeGameBoardActivity.this.isFinishing()) {
                            return;
                        }

                        // Reply codes handled: "4" shows the game-limit message, "2" the
                        // unknown-player message, and "1" confirms with a toast and closes the
                        // board. Any other code, and any failure, shows nothing.
                        if (resultCode.equals("4")) {
                            AppUtils.showMessageDialog(YahtzeeGameBoardActivity.this, YahtzeeGameBoardActivity.this.getString(R.string.invite),
                                    YahtzeeGameBoardActivity.this.getString(R.string.you_cannot_start_anymore_games));
                        } else if (resultCode.equals("2")) {
                            AppUtils.showMessageDialog(YahtzeeGameBoardActivity.this, "Unknown Player",
                                    "Could not find information about the other player.");
                        } else if (resultCode.equals("1")) {
                            AppUtils.showToast(YahtzeeGameBoardActivity.this.getApplicationContext(),
                                    YahtzeeGameBoardActivity.this.getString(R.string.game_invitation_was_sent));
                            YahtzeeGameBoardActivity.this.finish();
                        }
                    }
                });
            }
        });
    }


    /**
     * Disables all 13 score buttons but leaves them visible, unlike setButtonEnabled, which also
     * hides them.
     */
    private void disableScoreButtons() {
        onesButton.setEnabled(false);
        twosButton.setEnabled(false);
        threesButton.setEnabled(false);
        foursButton.setEnabled(false);
        fivesButton.setEnabled(false);
        sixesButton.setEnabled(false);
        threeOfKindButton.setEnabled(false);
        fourOfKindButton.setEnabled(false);
        fullHouseButton.setEnabled(false);
        smallStraightButton.setEnabled(false);
        largeStraightButton.setEnabled(false);
        yatzyButton.setEnabled(false);
        chanceButton.setEnabled(false);
    }


    /**
     * Loops the eight lastdraw frames at 50 ms each in backgroundImage and asks the board layout
     * to place it over the row numbered scoreIndex, the value getPlayedCategory returns.
     */
    private void playDiceRollAnimation(int scoreIndex) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        for (int i = 0; i < diceDrawables.length; i++) {
            Drawable frame = diceDrawables[i];
            animDrawable.addFrame(frame, 50);
        }
        // setOneShot(false) makes the frames repeat rather than stop after one pass.
        animDrawable.setOneShot(false);

        this.backgroundImage.setBackgroundDrawable(animDrawable);
        animDrawable.start();
        this.backgroundImage.setVisibility(View.VISIBLE);
        this.gameBoard.layoutScoreIcon(this.backgroundImage, scoreIndex);
    }


    /**
     * Makes back unclickable and shows its pressed image, so the disabled state is visible.
     */
    private void disableBackButton() {
        this.backButton.setClickable(false);
        this.backButton.setEnabled(false);
        this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
    }


    private void enableBackButton() {
        // Does nothing while adReady is true, which keeps back disabled for the whole time a move
        // is in flight.
        if (!this.adReady) {
            this.backButton.setClickable(true);
            this.backButton.setEnabled(true);
            this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
        }
    }


    private void setButtonEnabled(Button button, boolean enabled) {
        // Disabled score buttons are also removed from the layout with GONE, so only open
        // categories show an arrow.
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        button.setEnabled(enabled);
    }


    private void updateChatBadge() {
        // chatCounter is null if initViews never ran.
        if (this.chatCounter == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With chat disabled the badge is left as it is. Otherwise the count comes from CountStore
        // under the opponent's email, as filled by syncWithServer: 0 hides the badge, and 3 shows
        // the chat_counter text for 3.
        if (preferences.getBoolean("chat", false)) {
            int count = CountStore.getInstance().getCount(this.game.getOtherPlayerEmail(this.currentPlayerId));
            if (count > 0) {
                this.chatCounter.setText(String.format(getString(R.string.chat_counter), new Object[]{Integer.valueOf(count)}));
                this.chatCounter.setVisibility(View.VISIBLE);
            } else {
                this.chatCounter.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void disableChatButton() {
        this.chatButton.setClickable(false);
        this.chatButton.setEnabled(false);
        this.chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
    }


    private void updateChatButtonState() {
        // Skipped while a move is pending, so chat stays disabled; a guest email always gets a
        // disabled chat button.
        if (!this.adReady) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String email = preferences.getString("email", "");
            if (AppUtils.isGuestEmail(email)) {
                this.chatButton.setClickable(false);
                this.chatButton.setEnabled(false);
                this.chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                this.chatButton.setClickable(true);
                this.chatButton.setEnabled(true);
                this.chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
            }
        }
    }


    /**
     * Makes the board views visible after setupViews has placed them; views not listed here keep
     * their layout visibility.
     */
    private void showGameBoardViews() {
        this.bannerImage.setVisibility(View.VISIBLE);
        this.gameBackgroundImage.setVisibility(View.VISIBLE);
        this.shadowImage.setVisibility(View.VISIBLE);
        this.opponentNameText.setVisibility(View.VISIBLE);
        this.playerNameText.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.menuButton.setVisibility(View.VISIBLE);
        this.chatButton.setVisibility(View.VISIBLE);
        this.adsHeaderImage.setVisibility(View.VISIBLE);
        this.statusLabel.setVisibility(View.VISIBLE);
        this.rollButton.setVisibility(View.VISIBLE);
        this.onesLabel.setVisibility(View.VISIBLE);
        this.bonusView.setVisibility(View.VISIBLE);
        this.diceCountText.setVisibility(View.VISIBLE);
        this.chanceView.setVisibility(View.VISIBLE);
        this.fivesLabel.setVisibility(View.VISIBLE);
        this.fivesScore2.setVisibility(View.VISIBLE);
        this.opponentThreesText.setVisibility(View.VISIBLE);
        this.bonusLabel.setVisibility(View.VISIBLE);
        this.fivesView.setVisibility(View.VISIBLE);
        this.fourOfKindLabel.setVisibility(View.VISIBLE);
        this.opponentUpperSumText.setVisibility(View.VISIBLE);
        this.fourOfKindView.setVisibility(View.VISIBLE);
        this.fullHouseLabel.setVisibility(View.VISIBLE);
        this.chanceScore2.setVisibility(View.VISIBLE);
        this.chanceLabel.setVisibility(View.VISIBLE);
        this.bonusCountLabel.setVisibility(View.VISIBLE);
        this.bonusPointLabel.setVisibility(View.VISIBLE);
        this.hintText.setVisibility(View.VISIBLE);
        this.onesScore.setVisibility(View.VISIBLE);
        this.hold4Label.setVisibility(View.VISIBLE);
        this.player2Threes.setVisibility(View.VISIBLE);
        this.foursScore.setVisibility(View.VISIBLE);
        this.fivesScore.setVisibility(View.VISIBLE);
        this.player2Sixes.setVisibility(View.VISIBLE);
        this.player2SumLabel.setVisibility(View.VISIBLE);
        this.bonusText.setVisibility(View.VISIBLE);
        this.player2ThreeOfKind.setVisibility(View.VISIBLE);
        this.fourOfAKindScore.setVisibility(View.VISIBLE);
        this.fullHouseScore.setVisibility(View.VISIBLE);
        this.player2LargeStraightLabel.setVisibility(View.VISIBLE);
        this.largeStraightScore.setVisibility(View.VISIBLE);
        this.chanceScore.setVisibility(View.VISIBLE);
        this.chanceText.setVisibility(View.VISIBLE);
        this.lowerTotalText.setVisibility(View.VISIBLE);
        this.grandTotalText.setVisibility(View.VISIBLE);
        this.extraText.setVisibility(View.VISIBLE);
        this.currentCategoryId.setVisibility(View.VISIBLE);
        this.hintView.setVisibility(View.VISIBLE);
        this.opponentGrandTotalText.setVisibility(View.VISIBLE);
        this.opponentRoundText.setVisibility(View.VISIBLE);
        this.fourOfAKindText.setVisibility(View.VISIBLE);
        this.diceCountView.setVisibility(View.VISIBLE);
        this.player1SumLabel.setVisibility(View.VISIBLE);
        this.bestScoreView.setVisibility(View.VISIBLE);
        this.highScoreView.setVisibility(View.VISIBLE);
        this.averageScoreView.setVisibility(View.VISIBLE);
        this.dateView.setVisibility(View.VISIBLE);
        this.largeStraightText.setVisibility(View.VISIBLE);
        this.player1FullHouseLabel.setVisibility(View.VISIBLE);
        this.levelView.setVisibility(View.VISIBLE);
        this.coinsView.setVisibility(View.VISIBLE);
        this.hold2Label.setVisibility(View.VISIBLE);
        this.player1BonusPointLabel.setVisibility(View.VISIBLE);
        this.hold3Label.setVisibility(View.VISIBLE);
    }


    private void updateDiceImage(int dieIndex, ImageView imageView, boolean isHeld) {
        // A die can land after a reload has cleared the engine; its old image is then left as it
        // is.
        if (game == null) {
            return;
        }

        int diceValue = getDiceDigit(dieIndex);
        // The face value is stored as the view tag; getDiceValues and the die click listeners read
        // held dice back from it.
        imageView.setTag(Integer.valueOf(diceValue));
        // The face value, not the die position, picks the image; isHeld selects the held variant.
        String diceName = formatDiceName(isHeld, diceValue);
        imageView.setImageDrawable(DrawableCache.getInstance()
                .loadDrawable(getApplicationContext(), diceName));
        imageView.setVisibility(View.VISIBLE);
    }


    private void fadeOutOverlay() {
        // Runs once per activity instance, guarded by overlayHidden.
        if (this.overlayHidden) {
            return;
        }

        this.overlayHidden = true;

        this.bannerImage.setVisibility(View.VISIBLE);

        Animation fadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                YahtzeeGameBoardActivity.getBoardImage(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
            }
        });
        this.bannerImage.setAnimation(fadeOut);
    }


    private void addUserToFriends() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");
        // The int from getOtherPlayerLevel is what addFriend receives for the other player;
        // openChat uses the same getter for messageToID.
        int otherPlayerId = this.game.getOtherPlayerLevel(this.currentPlayerId);

        ServerRequests.addFriend(this, email, password, otherPlayerId, new ResponseCallback() {
            public void onFailure(ServerError serverError) {
            }

            public void onReply(String resultCode) {
                YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {
                        AppUtils.showToast(YahtzeeGameBoardActivity.this.getApplicationContext(),
                                YahtzeeGameBoardActivity.this.getString(R.string.added_user_to_your_list));
                    }
                });
            }
        });
    }


    private void showJokerDraw() {
        // Only a Yatzy rolled after the viewer's Yatzy box is filled shows the banner.
        if (!this.game.isLower9SetFor(this.currentPlayerId) || !YatzyScoring.isYatzy(getDiceValues())) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String title = preferences.getString("yahtzee_gameboard_title", "Yatzy");
        // The banner text depends on hasBonusFor: joker_draw when true, joker_draw_not otherwise,
        // both filled with the game title.
        String bannerText = this.game.hasBonusFor(this.currentPlayerId) ?
                getString(R.string.joker_draw, new Object[]{title}) :
                getString(R.string.joker_draw_not, new Object[]{title});

        String diceResource = null;
        // The icon follows the first die, which equals the other four in a Yatzy; for example 4,
        // 4, 4, 4, 4 shows "dice_4_small".
        switch (getDiceValues()[0]) {
            case 1:
                diceResource = "dice_1_small";
                break;
            case 2:
                diceResource = "dice_2_small";
                break;
            case 3:
                diceResource = "dice_3_small";
                break;
            case 4:
                diceResource = "dice_4_small";
                break;
            case 5:
                diceResource = "dice_5_small";
                break;
            case 6:
                diceResource = "dice_6_small";
                break;
        }

        showBanner(bannerText, diceResource);
    }


    private void disableMenuButton() {
        this.menuButton.setClickable(false);
        this.menuButton.setEnabled(false);
        this.menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down"));
    }


    private boolean checkLoginCredentials() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");

        // Either credential missing closes the board and returns false.
        if (email.equals("") || password.equals("")) {
            finish();
            return false;
        }

        return true;
    }


    private void enableMenuButton() {
        // Like enableBackButton, ignored while adReady is true.
        if (!this.adReady) {
            this.menuButton.setClickable(true);
            this.menuButton.setEnabled(true);
            this.menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
        }
    }

    // A refused move gives the controls back, so the category can be scored again.
    private void postMoveRefused() {
        getUiHandler(this).post(new Runnable() {
            @Override
            public void run() {
                // adReady is cleared before the enable calls, which are no-ops while it is set.
                setAdReady(YahtzeeGameBoardActivity.this, false);
                callEnableBackButton(YahtzeeGameBoardActivity.this);
                callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                enableMenuButton();
                AppUtils.showToast(getApplicationContext(), getString(R.string.an_error_occured));
            }
        });
    }


    private void leaveBoardAfterSubmit() {
        // When AdConfig says it is time, a separate ad splash screen is started by intent action
        // before the board decides whether to close.
        if (AdConfig.isTimeToShowDelay(getBaseContext())) {
            startActivity(new Intent("com.dradebex.activity.ADSPLASH"));
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // premiumAppGameListAfterSubmit decides whether the board closes now or stays and polls;
        // the takeover controller is released in both cases.
        boolean hasPremiumApp = preferences.getBoolean("premiumAppGameListAfterSubmit", false);

        if (!hasPremiumApp) {
            if (this.adController != null) {
                AdTakeoverManager.getInstance().reset();
                this.adController.destroy();
                this.adController = null;
            }

            finish();
        } else {
            if (this.adController != null) {
                AdTakeoverManager.getInstance().reset();
                this.adController.destroy();
                this.adController = null;
            }

            // Same transition delay as after a move: android_transition_sec seconds times 1000,
            // 2000 ms by default.
            int delay = (int) (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getFloat("android_transition_sec", 2.0F) * 1000);

            this.uiHandler.postDelayed(new Runnable() {
                public void run() {
                    YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                    YahtzeeGameBoardActivity.callUpdateChatBadge(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.callEnableBackButton(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.callUpdateChatButtonState(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.callEnableMenuButton(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.callStartAutoRefreshTimer(YahtzeeGameBoardActivity.this);
                }
            }, delay);

            // The next loadAd will rebuild the providers.
            this.adNeedsReload = true;
        }
    }


    private void updateScoreLabels() {
        // Sums ScoreRules.penalty over the scored upper boxes only. This running difference is shown
        // in the bonus box until the bonus is decided.
        int upperScore = 0;
        if (this.game.isOnesSet()) {
            this.currentCategoryId.setText(String.valueOf(this.game.getOnes()));
            upperScore += ScoreRules.penalty(DIE_FACE_ONE, this.game.getOnes());
        }
        if (this.game.isTwosSet()) {
            this.hintView.setText(String.valueOf(this.game.getTwos()));
            upperScore += ScoreRules.penalty(DIE_FACE_TWO, this.game.getTwos());
        }
        if (this.game.isThreesSet()) {
            this.opponentGrandTotalText.setText(String.valueOf(this.game.getThrees()));
            upperScore += ScoreRules.penalty(DIE_FACE_THREE, this.game.getThrees());
        }
        if (this.game.isFoursSet()) {
            this.opponentRoundText.setText(String.valueOf(this.game.getFours()));
            upperScore += ScoreRules.penalty(DIE_FACE_FOUR, this.game.getFours());
        }
        if (this.game.isFivesSet()) {
            this.fourOfAKindText.setText(String.valueOf(this.game.getFives()));
            upperScore += ScoreRules.penalty(DIE_FACE_FIVE, this.game.getFives());
        }
        if (this.game.isSixesSet()) {
            this.diceCountView.setText(String.valueOf(this.game.getSixes()));
            upperScore += ScoreRules.penalty(DIE_FACE_SIX, this.game.getSixes());
        }

        this.player1SumLabel.setText(String.valueOf(this.game.upperSubtotal()));

        if (this.game.isOnesSet() && this.game.isTwosSet() && this.game.isThreesSet() && this.game.isFoursSet() && this.game.isFivesSet() && this.game.isSixesSet()) {
            this.bestScoreView.setText(String.valueOf(this.game.getUpperBonus()));
            this.bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (this.game.getUpperBonus() > 0) {
            this.bestScoreView.setText(String.valueOf(this.game.getUpperBonus()));
            this.bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            if (upperScore <= 0) {
                this.bestScoreView.setText(String.format(getString(R.string.bonus_format), new Object[]{Integer.valueOf(upperScore)}));
            } else {
                this.bestScoreView.setText(String.format(getString(R.string.bonus_format_plus), new Object[]{Integer.valueOf(upperScore)}));
            }
            this.bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        if (this.game.isLower3Set()) {
            this.highScoreView.setText(String.valueOf(this.game.getLower3()));
        }
        if (this.game.isLower4Set()) {
            this.averageScoreView.setText(String.valueOf(this.game.getLower4()));
        }
        if (this.game.isLower7Set()) {
            this.dateView.setText(String.valueOf(this.game.getLower7()));
        }
        if (this.game.isLower5Set()) {
            this.largeStraightText.setText(String.valueOf(this.game.getLower5()));
        }
        if (this.game.isLower6Set()) {
            this.player1FullHouseLabel.setText(String.valueOf(this.game.getLower6()));
        }
        if (this.game.isLower9Set()) {
            this.levelView.setText(String.valueOf(this.game.getLower9()));
        }
        if (this.game.isLower8Set()) {
            this.coinsView.setText(String.valueOf(this.game.getLower8()));
        }

        this.hold2Label.setText(String.valueOf(this.game.getPrimaryCount()));
        this.player1BonusPointLabel.setText(String.valueOf(this.game.getPrimaryCount() * 100));
        this.hold3Label.setText(String.valueOf(this.game.total()));
    }


    private void checkScoreMilestones(int score) {
        // Adds the new category score to the side's stored total, chosen by player number. For
        // example 280 + 25 = 305 uploads YahtzeeScore300 only, while 410 uploads both
        // YahtzeeScore300 and YahtzeeScore400.
        int total = score + (this.game.playerNumber(this.currentPlayerId) == 1 ?
                this.game.total() :
                this.game.opponentTotal());

        if (total >= 300) {
            uploadGameResult("YahtzeeScore300");
        }
        if (total >= 400) {
            uploadGameResult("YahtzeeScore400");
        }
        if (total >= 500) {
            uploadGameResult("YahtzeeScore500");
        }
    }


	/**
	 * Writes player one's scores into the main column: each set upper box, the upper subtotal, the
	 * bonus box, each set lower box, the bonus Yatzy count, its points and the total. Unset boxes
	 * are not written, so they keep their earlier text.
	 */
	private void showPlayerOneScores() {
		int penalty = 0;
		if (game.isOnesSet()) {
			currentCategoryId.setText(String.valueOf(game.getOnes()));
			penalty += ScoreRules.penalty(DIE_FACE_ONE, game.getOnes());
		}

		if (game.isTwosSet()) {
			hintView.setText(String.valueOf(game.getTwos()));
			penalty += ScoreRules.penalty(DIE_FACE_TWO, game.getTwos());
		}

		if (game.isThreesSet()) {
			opponentGrandTotalText.setText(String.valueOf(game.getThrees()));
			penalty += ScoreRules.penalty(DIE_FACE_THREE, game.getThrees());
		}

		if (game.isFoursSet()) {
			opponentRoundText.setText(String.valueOf(game.getFours()));
			penalty += ScoreRules.penalty(DIE_FACE_FOUR, game.getFours());
		}

		if (game.isFivesSet()) {
			fourOfAKindText.setText(String.valueOf(game.getFives()));
			penalty += ScoreRules.penalty(DIE_FACE_FIVE, game.getFives());
		}

		if (game.isSixesSet()) {
			diceCountView.setText(String.valueOf(game.getSixes()));
			penalty += ScoreRules.penalty(DIE_FACE_SIX, game.getSixes());
		}

		player1SumLabel.setText(String.valueOf(game.upperSubtotal()));
		// The bonus box shows getUpperBonus in score style once all six upper boxes are set, or
		// earlier if a bonus is already earned; otherwise it shows the penalty sum in bonus style,
		// with bonus_format for 0 or less and bonus_format_plus above 0.
		if (game.isOnesSet() && game.isTwosSet() && game.isThreesSet() && game.isFoursSet() && game.isFivesSet() && game.isSixesSet()) {
			bestScoreView.setText(String.valueOf(game.getUpperBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
		} else if (game.getUpperBonus() > 0) {
			bestScoreView.setText(String.valueOf(game.getUpperBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
		} else {
			if (penalty <= 0) {
				bestScoreView.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bestScoreView.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
		}

		if (game.isLower3Set()) {
			highScoreView.setText(String.valueOf(game.getLower3()));
		}

		if (game.isLower4Set()) {
			averageScoreView.setText(String.valueOf(game.getLower4()));
		}

		if (game.isLower7Set()) {
			dateView.setText(String.valueOf(game.getLower7()));
		}

		if (game.isLower5Set()) {
			largeStraightText.setText(String.valueOf(game.getLower5()));
		}

		if (game.isLower6Set()) {
			player1FullHouseLabel.setText(String.valueOf(game.getLower6()));
		}

		if (game.isLower9Set()) {
			levelView.setText(String.valueOf(game.getLower9()));
		}

		if (game.isLower8Set()) {
			coinsView.setText(String.valueOf(game.getLower8()));
		}

		// Bonus points are the count times 100, so a count of 2 shows 200.
		hold2Label.setText(String.valueOf(game.getPrimaryCount()));
		player1BonusPointLabel.setText(String.valueOf(game.getPrimaryCount() * 100));
		hold3Label.setText(String.valueOf(game.total()));
	}


	private void checkTotalMilestones(final int categoryScore) {
		// Estimates the side's total after this move: new score plus upper subtotal, plus 50 once
		// that reaches 63, plus primaryTotal or secondaryTotal. Example for player one: 12 + 55 =
		// 67 gets 50 for 117; with primaryTotal 190 that is 307, uploading YahtzeeScore300.
		int total = 0;
		int lower = 0;
		if (game.playerNumber(currentPlayerId) == 1) {
			total += categoryScore + game.upperSubtotal();
			if (total >= 63) {
				total += 50;
			}
			lower = total + game.primaryTotal();
		} else {
			total += categoryScore + game.opponentUpperSubtotal();
			if (total >= 63) {
				total += 50;
			}
			lower = total + game.secondaryTotal();
		}

		if (lower >= 300) {
			uploadGameResult("YahtzeeScore300");
		}

		if (lower >= 400) {
			uploadGameResult("YahtzeeScore400");
		}

		if (lower >= 500) {
			uploadGameResult("YahtzeeScore500");
		}
	}


	/**
	 * Writes player two's values (the opponent getters) into the same main-column views that
	 * showPlayerOneScores uses, with the Player2 text styles; used when the viewer is not player
	 * one.
	 */
	private void showPlayerTwoScores() {
		int penalty = 0;
		if (game.isOpponentOnesSet()) {
			currentCategoryId.setText(String.valueOf(game.getOpponentOnes()));
			penalty += ScoreRules.penalty(DIE_FACE_ONE, game.getOpponentOnes());
		}

		if (game.isOpponentTwosSet()) {
			hintView.setText(String.valueOf(game.getOpponentTwos()));
			penalty += ScoreRules.penalty(DIE_FACE_TWO, game.getOpponentTwos());
		}

		if (game.isOpponentThreesSet()) {
			opponentGrandTotalText.setText(String.valueOf(game.getOpponentThrees()));
			penalty += ScoreRules.penalty(DIE_FACE_THREE, game.getOpponentThrees());
		}

		if (game.isOpponentFoursSet()) {
			opponentRoundText.setText(String.valueOf(game.getOpponentFours()));
			penalty += ScoreRules.penalty(DIE_FACE_FOUR, game.getOpponentFours());
		}

		if (game.isOpponentFivesSet()) {
			fourOfAKindText.setText(String.valueOf(game.getOpponentFives()));
			penalty += ScoreRules.penalty(DIE_FACE_FIVE, game.getOpponentFives());
		}

		if (game.isOpponentSixesSet()) {
			diceCountView.setText(String.valueOf(game.getOpponentSixes()));
			penalty += ScoreRules.penalty(DIE_FACE_SIX, game.getOpponentSixes());
		}

		// Subtotal and bonus box follow the same three cases as showPlayerOneScores, using the
		// opponent getters.
		player1SumLabel.setText(String.valueOf(game.opponentUpperSubtotal()));
		if (game.isOpponentOnesSet() && game.isOpponentTwosSet() && game.isOpponentThreesSet() && game.isOpponentFoursSet() && game.isOpponentFivesSet() && game.isOpponentSixesSet()) {
			bestScoreView.setText(String.valueOf(game.getOpponentUpperBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else if (game.getOpponentUpperBonus() > 0) {
			bestScoreView.setText(String.valueOf(game.getOpponentUpperBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else {
			if (penalty <= 0) {
				bestScoreView.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bestScoreView.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
		}

		if (game.isOpponentLower3Set()) {
			highScoreView.setText(String.valueOf(game.getOpponentLower3()));
		}

		if (game.isOpponentLower4Set()) {
			averageScoreView.setText(String.valueOf(game.getOpponentLower4()));
		}

		if (game.isOpponentLower7Set()) {
			dateView.setText(String.valueOf(game.getOpponentLower7()));
		}

		if (game.isOpponentLower5Set()) {
			largeStraightText.setText(String.valueOf(game.getOpponentLower5()));
		}

		if (game.isOpponentLower6Set()) {
			player1FullHouseLabel.setText(String.valueOf(game.getOpponentLower6()));
		}

		if (game.isOpponentLower9Set()) {
			levelView.setText(String.valueOf(game.getOpponentLower9()));
		}

		if (game.isOpponentLower8Set()) {
			coinsView.setText(String.valueOf(game.getOpponentLower8()));
		}

		hold2Label.setText(String.valueOf(game.getSecondaryCount()));
		player1BonusPointLabel.setText(String.valueOf(game.getSecondaryCount() * 100));
		hold3Label.setText(String.valueOf(game.opponentTotal()));
	}


	/**
	 * Redraws the board from a freshly parsed engine. Dice, locks and the counter are hidden
	 * first; the status then picks the viewer's turn, the opponent's turn or a finished game.
	 * justSubmitted is LoadCallback's flag: true from initBoard, adNeedsReload from polling, false
	 * after a move reply.
	 */
	private void refreshTurnState(final boolean justSubmitted) {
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
		lowerTotalView.setVisibility(View.INVISIBLE);
		rollButton.setEnabled(false);

		// Header and score sheets are redrawn from the new engine before the branch below sets up
		// dice and controls.
		refreshPlayerHeader();
		enableBackButton();
		fadeOutOverlay();
		// Status 1 takes the in-play paths; any other status is handled as a finished game.
		if (game.getStatus() == 1) {
			if (game.isCurrentPlayer(currentPlayerId)) {
				// It is the current user's turn.
				loadAd(justSubmitted);
				// loadAd just above received justSubmitted as its random-provider flag, so the
				// first load from initBoard rebuilds the providers. Polling stops while it is the
				// viewer's turn and restarts from the opponent's-turn path or after the ad flow.
				if (autoRollTask != null) {
					autoRollTask.cancel();
					autoRollTask = null;
				}
				if (gameTimer != null) {
					gameTimer.cancel();
					gameTimer.purge();
					gameTimer = null;
				}
				// The elevator sound plays when justSubmitted is false or adLoaded is set. The
				// first load from initBoard (true, adLoaded false) is silent; the reload after a
				// move has set adLoaded, so it plays and clears it.
				if (!justSubmitted || adLoaded) {
					adLoaded = false;
					playElevatorSound();
				}
				// restoreDice redraws the dice saved by the last roll, if any, and refreshes the
				// score arrows from them.
				restoreDice();
				// Before the first roll (3 throws left) the status also carries the engine's note;
				// after it, only the throws left or no_throws_left is shown.
				if (game.getThrowsLeft() < 3) {
					String throwsText = "";
					if (game.getThrowsLeft() > 0) {
						throwsText = String.format(getString(R.string.throws_left), game.getThrowsLeft());
					} else {
						throwsText = getString(R.string.no_throws_left);
					}
					statusLabel.setText(throwsText);
					statusLabel.setSelected(true);
				} else {
					String throwsText = String.format(getString(R.string.throws_left_info), game.getThrowsLeft(), game.getNote());
					statusLabel.setText(throwsText);
					statusLabel.setSelected(true);
				}

				if (game.getThrowsLeft() > 0) {
					enableRollButton();
					lowerTotalView.setText(String.format("%d", game.getThrowsLeft()));
					lowerTotalView.setVisibility(View.VISIBLE);
				} else {
					setDiceButtonsEnabled(false);
					disableRollButton();
				}

				// A note naming the last played category replays the last-draw animation over that
				// row; 0 means no match and no animation.
				int playedKey = getPlayedCategory();
				if (playedKey > 0) {
					playDiceRollAnimation(playedKey);
				}
				// adReady is cleared again and a non-random loadAd follows, so a controller can be
				// ready for the next submission.
				adReady = false;
				loadAd(false);
				updateChatBadge();
				enableMenuButton();
				updateChatButtonState();
				enableMenuButton();
			} else {
				statusLabel.setText(getString(R.string.not_your_turn));
				statusLabel.setSelected(true);
				disableRollButton();
				// The auto-refresh timer starts on a load with justSubmitted set, as the one that
				// opens the board, so a waiting board polls for the opponent's move.
				if (justSubmitted) {
					startAutoRefreshTimer();
					updateChatBadge();
					enableMenuButton();
					updateChatButtonState();
					enableMenuButton();
				}
			}
		} else {
			// Game is over.
			if (autoRollTask != null) {
				autoRollTask.cancel();
				autoRollTask = null;
			}
			if (gameTimer != null) {
				gameTimer.cancel();
				gameTimer = null;
			}
			// In a finished game the roll button stays disabled and the engine's note becomes the
			// status.
			disableRollButton();

			statusLabel.setText(game.getNote());
			statusLabel.setSelected(true);

			// The result dialog pops up only within 2 minutes of the game's last change. For
			// example, opening a game that ended 5 minutes ago shows only the note in the status
			// line.
			int elapsed = DateUtils.minutesSince(game.getModifiedDate());
			if (elapsed < 2) {
				// A note containing the resigned_from_game text gets the shorter dialog, which
				// shows the note itself.
				if (game.getNote().contains(getString(R.string.resigned_from_game))) {
					showGameOverDialog2();
				} else {
					showGameOverDialog();
				}
			}
			updateChatBadge();
			enableMenuButton();
			updateChatButtonState();
			enableMenuButton();
		}
	}


	/**
	 * Writes player two's values into the second column (player2_* ids) with the Player2 styles;
	 * used when the viewer is player one. Unset boxes keep their earlier text.
	 */
	private void showPlayerTwoMiniScores() {
		int penalty = 0;
		if (game.isOpponentOnesSet()) {
			onesScore.setText(String.valueOf(game.getOpponentOnes()));
			penalty += ScoreRules.penalty(DIE_FACE_ONE, game.getOpponentOnes());
		}

		if (game.isOpponentTwosSet()) {
			hold4Label.setText(String.valueOf(game.getOpponentTwos()));
			penalty += ScoreRules.penalty(DIE_FACE_TWO, game.getOpponentTwos());
		}

		if (game.isOpponentThreesSet()) {
			player2Threes.setText(String.valueOf(game.getOpponentThrees()));
			penalty += ScoreRules.penalty(DIE_FACE_THREE, game.getOpponentThrees());
		}

		if (game.isOpponentFoursSet()) {
			foursScore.setText(String.valueOf(game.getOpponentFours()));
			penalty += ScoreRules.penalty(DIE_FACE_FOUR, game.getOpponentFours());
		}

		if (game.isOpponentFivesSet()) {
			fivesScore.setText(String.valueOf(game.getOpponentFives()));
			penalty += ScoreRules.penalty(DIE_FACE_FIVE, game.getOpponentFives());
		}

		if (game.isOpponentSixesSet()) {
			player2Sixes.setText(String.valueOf(game.getOpponentSixes()));
			penalty += ScoreRules.penalty(DIE_FACE_SIX, game.getOpponentSixes());
		}

		player2SumLabel.setText(String.valueOf(game.opponentUpperSubtotal()));
		if (game.isOpponentOnesSet() && game.isOpponentTwosSet() && game.isOpponentThreesSet() && game.isOpponentFoursSet() && game.isOpponentFivesSet() && game.isOpponentSixesSet()) {
			bonusText.setText(String.valueOf(game.getOpponentUpperBonus()));
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else if (game.getOpponentUpperBonus() > 0) {
			bonusText.setText(String.valueOf(game.getOpponentUpperBonus()));
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else {
			if (penalty <= 0) {
				bonusText.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bonusText.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
		}

		if (game.isOpponentLower3Set()) {
			player2ThreeOfKind.setText(String.valueOf(game.getOpponentLower3()));
		}

		if (game.isOpponentLower4Set()) {
			fourOfAKindScore.setText(String.valueOf(game.getOpponentLower4()));
		}

		if (game.isOpponentLower7Set()) {
			fullHouseScore.setText(String.valueOf(game.getOpponentLower7()));
		}

		if (game.isOpponentLower5Set()) {
			player2LargeStraightLabel.setText(String.valueOf(game.getOpponentLower5()));
		}

		if (game.isOpponentLower6Set()) {
			largeStraightScore.setText(String.valueOf(game.getOpponentLower6()));
		}

		if (game.isOpponentLower9Set()) {
			chanceScore.setText(String.valueOf(game.getOpponentLower9()));
		}

		if (game.isOpponentLower8Set()) {
			chanceText.setText(String.valueOf(game.getOpponentLower8()));
		}

		lowerTotalText.setText(String.valueOf(game.getSecondaryCount()));
		grandTotalText.setText(String.valueOf(game.getSecondaryCount() * 100));
		extraText.setText(String.valueOf(game.opponentTotal()));
	}

	/**
	 * The counterpart for player one's values in the second column, used when the viewer is not
	 * player one.
	 */
	private void showPlayerOneMiniScores() {
		int penalty = 0;
		if (game.isOnesSet()) {
			onesScore.setText(String.valueOf(game.getOnes()));
			penalty += ScoreRules.penalty(DIE_FACE_ONE, game.getOnes());
		}

		if (game.isTwosSet()) {
			hold4Label.setText(String.valueOf(game.getTwos()));
			penalty += ScoreRules.penalty(DIE_FACE_TWO, game.getTwos());
		}

		if (game.isThreesSet()) {
			player2Threes.setText(String.valueOf(game.getThrees()));
			penalty += ScoreRules.penalty(DIE_FACE_THREE, game.getThrees());
		}

		if (game.isFoursSet()) {
			foursScore.setText(String.valueOf(game.getFours()));
			penalty += ScoreRules.penalty(DIE_FACE_FOUR, game.getFours());
		}

		if (game.isFivesSet()) {
			fivesScore.setText(String.valueOf(game.getFives()));
			penalty += ScoreRules.penalty(DIE_FACE_FIVE, game.getFives());
		}

		if (game.isSixesSet()) {
			player2Sixes.setText(String.valueOf(game.getSixes()));
			penalty += ScoreRules.penalty(DIE_FACE_SIX, game.getSixes());
		}

		player2SumLabel.setText(String.valueOf(game.upperSubtotal()));
		if (game.isOnesSet() && game.isTwosSet() && game.isThreesSet() && game.isFoursSet() && game.isFivesSet() && game.isSixesSet()) {
			bonusText.setText(String.valueOf(game.getUpperBonus()));
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else if (game.getUpperBonus() > 0) {
			bonusText.setText(String.valueOf(game.getUpperBonus()));
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else {
			if (penalty <= 0) {
				bonusText.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bonusText.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bonusText.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
		}

		if (game.isLower3Set()) {
			player2ThreeOfKind.setText(String.valueOf(game.getLower3()));
		}

		if (game.isLower4Set()) {
			fourOfAKindScore.setText(String.valueOf(game.getLower4()));
		}

		if (game.isLower7Set()) {
			fullHouseScore.setText(String.valueOf(game.getLower7()));
		}

		if (game.isLower5Set()) {
			player2LargeStraightLabel.setText(String.valueOf(game.getLower5()));
		}

		if (game.isLower6Set()) {
			largeStraightScore.setText(String.valueOf(game.getLower6()));
		}

		if (game.isLower9Set()) {
			chanceScore.setText(String.valueOf(game.getLower9()));
		}

		if (game.isLower8Set()) {
			chanceText.setText(String.valueOf(game.getLower8()));
		}

		lowerTotalText.setText(String.valueOf(game.getPrimaryCount()));
		grandTotalText.setText(String.valueOf(game.getPrimaryCount() * 100));
		extraText.setText(String.valueOf(game.total()));
	}


	private void checkLowerSectionAward(final int categoryScore) {
		int lower = 0;
		if (game.playerNumber(currentPlayerId) == 1) {
			// Adds the new score to primaryTotal for player one or secondaryTotal otherwise; at
			// 200 or more YahtzeeLower250 is uploaded. For example 35 + 170 = 205 uploads it.
			lower = lower + categoryScore + game.primaryTotal();
		} else {
			lower = lower + categoryScore + game.secondaryTotal();
		}

		if (lower >= 200) {
			uploadGameResult("YahtzeeLower250");
		}
	}


	/**
	 * Recomputes the score each open category would get from the current dice and writes it onto
	 * its button. getCurrentDice must hold at least five digits; saveDiceState and restoreDice set
	 * it.
	 */
	private void refreshScoreButtons() {
		String diceValues = game.getCurrentDice();
		// rollCounts holds the five face values, parsed one digit at a time; "33516" gives 3, 3,
		// 5, 1, 6.
		int[] rollCounts = new int[]{
				Integer.parseInt(diceValues.substring(0, 1)),
				Integer.parseInt(diceValues.substring(1, 2)),
				Integer.parseInt(diceValues.substring(2, 3)),
				Integer.parseInt(diceValues.substring(3, 4)),
				Integer.parseInt(diceValues.substring(4, 5))
		};

		// An extra Yatzy counts as a joker when its upper box is already filled.
		boolean yatzyAvailable = false;
		// yatzyAvailable becomes true only when the Yatzy box is filled, the dice are a Yatzy, and
		// the upper box of that face is also filled; for 5, 5, 5, 5, 5 that means fives is set.
		// The lower-section scoring functions take it as their second argument.
		boolean yatzyFilled = game.isLower9SetFor(currentPlayerId);

		if (yatzyFilled && YatzyScoring.isYatzy(rollCounts)) {
			int diceValue = getDiceDigit(1);
			switch (diceValue) {
				case 1:
					yatzyAvailable = game.isOnesSetFor(currentPlayerId);
					break;
				case 2:
					yatzyAvailable = game.isTwosSetFor(currentPlayerId);
					break;
				case 3:
					yatzyAvailable = game.isThreesSetFor(currentPlayerId);
					break;
				case 4:
					yatzyAvailable = game.isFoursSetFor(currentPlayerId);
					break;
				case 5:
					yatzyAvailable = game.isFivesSetFor(currentPlayerId);
					break;
				case 6:
					yatzyAvailable = game.isSixesSetFor(currentPlayerId);
					break;
			}
		}

		if (!game.isOnesSetFor(currentPlayerId)) {
			int score = ScoreRules.ones(rollCounts);
			// The boolean alternates from row to row and picks the right or left arrow. The
			// category string must match the id the click listener stores, so the pending category
			// draws its held arrow.
			setArrowButton(onesButton, score, true, "1");
		}

		if (!game.isTwosSetFor(currentPlayerId)) {
			int score = ScoreRules.twos(rollCounts);
			setArrowButton(twosButton, score, false, "2");
		}

		if (!game.isThreesSetFor(currentPlayerId)) {
			int score = ScoreRules.threes(rollCounts);
			setArrowButton(threesButton, score, true, "3");
		}

		if (!game.isFoursSetFor(currentPlayerId)) {
			int score = ScoreRules.fours(rollCounts);
			setArrowButton(foursButton, score, false, "4");
		}

		if (!game.isFivesSetFor(currentPlayerId)) {
			int score = ScoreRules.fives(rollCounts);
			setArrowButton(fivesButton, score, true, "5");
		}

		if (!game.isSixesSetFor(currentPlayerId)) {
			int score = ScoreRules.sixes(rollCounts);
			setArrowButton(sixesButton, score, false, "6");
		}

		if (!game.isLower3SetFor(currentPlayerId)) {
			int score = YatzyScoring.threeOfAKindScore(rollCounts, yatzyAvailable);
			setArrowButton(threeOfKindButton, score, true, "7");
		}

		if (!game.isLower4SetFor(currentPlayerId)) {
			int score = YatzyScoring.fourOfAKindScore(rollCounts, yatzyAvailable);
			setArrowButton(fourOfKindButton, score, false, "8");
		}

		if (!game.isLower7SetFor(currentPlayerId)) {
			int score = YatzyScoring.fullHouseScore(rollCounts, yatzyAvailable);
			setArrowButton(fullHouseButton, score, true, "9");
		}

		if (!game.isLower5SetFor(currentPlayerId)) {
			int score = YatzyScoring.smallStraightScore(rollCounts, yatzyAvailable);
			setArrowButton(smallStraightButton, score, false, "10");
		}

		if (!game.isLower6SetFor(currentPlayerId)) {
			int score = YatzyScoring.largeStraightScore(rollCounts, yatzyAvailable);
			setArrowButton(largeStraightButton, score, true, "11");
		}

		if (!game.isLower9SetFor(currentPlayerId)) {
			// The Yatzy and Chance rows use ScoreRules and take no joker flag.
			int score = ScoreRules.yatzy(rollCounts);
			setArrowButton(yatzyButton, score, false, "12");
		}

		if (!game.isLower8SetFor(currentPlayerId)) {
			int score = ScoreRules.sum(rollCounts);
			setArrowButton(chanceButton, score, true, "13");
		}
	}


	private void checkUpperSectionAward(final int categoryScore) {
		int upper = 0;
		if (game.playerNumber(currentPlayerId) == 1) {
			// Adds the new score to the side's upper subtotal; at 75 or more YahtzeeUpper75 is
			// uploaded. For example 12 + 65 = 77 uploads it, while 12 + 60 = 72 does not.
			upper = upper + categoryScore + game.upperSubtotal();
		} else {
			upper = upper + categoryScore + game.opponentUpperSubtotal();
		}

		if (upper >= 75) {
			uploadGameResult("YahtzeeUpper75");
		}
	}


	/**
	 * Blocks the roll button and shows its disabled image; enableRollButton restores the
	 * roll_black image.
	 */
	private void disableRollButton() {
		rollButton.setClickable(false);
		rollButton.setEnabled(false);
		rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_disabled"));
	}


	/**
	 * Runs after a move reply for non-premium users. A ready takeover ad is shown in adContainer
	 * and AdCallbackImpl takes over from there; otherwise the controller is discarded and
	 * leaveBoardAfterSubmit runs.
	 */
	private void showTakeoverAdOrContinue() {
		if (adController != null) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(LOG_TAG, "Has a takeover");
			}
			if (adController.isReady()) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "is ready to show");
				}
				adController.attachToLayout(adContainer, this);
				// Returning here leaves adReady set; onClose or onFailedLoad clears it or closes
				// the board.
				adController.show();
				AdConfig.isTimeToShowDelay(getBaseContext());
				return;
			} else {
				if (adController != null) {
					AdTakeoverManager.getInstance().reset();
					adController.destroy();
					adController = null;
				}
			}
		} else {
			// no takeover present
			loadAd(false);
			// With no controller before, loadAd has just requested one, and it is shown only if it
			// is already ready.
			if (adController != null) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "Has a takeoverr");
				}
				if (adController.isReady()) {
					if (AppConstants.DEBUG_LOGGING) {
						Log.d(LOG_TAG, "is ready to show");
					}

					AppUtils.showToast(getBaseContext(), "Ad is ready to show");
					adController.attachToLayout(adContainer, this);
					adController.show();
					AdConfig.isTimeToShowDelay(getBaseContext());
					return;
				} else {
					if (adController != null) {
						AdTakeoverManager.getInstance().reset();
						adController.destroy();
						adController = null;
					}
				}
			}
		}
		// Reached whenever no ad was shown: either no controller could be made or it was not
		// ready.
		leaveBoardAfterSubmit();
	}


	private void enableRollButton() {
		rollButton.setEnabled(true);
		rollButton.setClickable(true);
		rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
	}


	/**
	 * Deletes this game's saved dice file; called after a move is submitted and when restoreDice
	 * finds unreadable data.
	 */
	private void saveCurrentDice() {
		FileStorage fileStorage = new FileStorage();
		fileStorage.deleteStoredFile(getApplicationContext(), "currentDicesAY" + game.getGameId());
	}


	private void refreshPlayerHeader() {
		// The viewer's name goes into playerNameText and the other side's into opponentNameText.
		playerNameText.setText(game.playerNumber(currentPlayerId) == 1 ? game.getPlayerOneName() : game.getPlayerTwoName());
		opponentNameText.setText(game.playerNumber(currentPlayerId) == 1 ? game.getPlayerTwoName() : game.getPlayerOneName());

		// The side to move is drawn black and the other side gray.
		if (game.getCurrentPlayer() == game.playerNumber(currentPlayerId)) {
			playerNameText.setTextColor(Color.BLACK);
			opponentNameText.setTextColor(Color.GRAY);
		} else {
			playerNameText.setTextColor(Color.GRAY);
			opponentNameText.setTextColor(Color.BLACK);
		}

		// The viewer's scores fill the main column and the other side's the second column.
		if (game.playerNumber(currentPlayerId) == 1) {
			showPlayerOneScores();
			showPlayerTwoMiniScores();
		} else {
			showPlayerOneMiniScores();
			showPlayerTwoScores();
		}
	}


	/**
	 * Read the current dice values from the appropriate view based on hold state.
	 */
	private int[] getDiceValues() {
		int[] values = new int[DICE_COUNT];
		// Throws left pick the dice set: with 2 left (after the first roll) all five come from set
		// 3, with 1 left from set 2, with 0 from set 1. In sets 1 and 2 a held die keeps its tag
		// value: die 1 held with tag 6 and set 2 "24551" gives 6, 4, 5, 5, 1. With 3 left all
		// values stay 0.
		int mode = game.getThrowsLeft() + 1;

		switch (mode) {
		case 1:
			values[0] = dice1Held ? (Integer) diceImage1.getTag()
					: Integer.parseInt(game.getDiceSet1().substring(0, 1));
			values[1] = dice2Held ? (Integer) diceImage2.getTag()
					: Integer.parseInt(game.getDiceSet1().substring(1, 2));
			values[2] = dice3Held ? (Integer) diceImage3.getTag()
					: Integer.parseInt(game.getDiceSet1().substring(2, 3));
			values[3] = dice4Held ? (Integer) diceImage4.getTag()
					: Integer.parseInt(game.getDiceSet1().substring(3, 4));
			values[4] = dice5Held ? (Integer) diceImage5.getTag()
					: Integer.parseInt(game.getDiceSet1().substring(4, 5));
			break;
		case 2:
			values[0] = dice1Held ? (Integer) diceImage1.getTag()
					: Integer.parseInt(game.getDiceSet2().substring(0, 1));
			values[1] = dice2Held ? (Integer) diceImage2.getTag()
					: Integer.parseInt(game.getDiceSet2().substring(1, 2));
			values[2] = dice3Held ? (Integer) diceImage3.getTag()
					: Integer.parseInt(game.getDiceSet2().substring(2, 3));
			values[3] = dice4Held ? (Integer) diceImage4.getTag()
					: Integer.parseInt(game.getDiceSet2().substring(3, 4));
			values[4] = dice5Held ? (Integer) diceImage5.getTag()
					: Integer.parseInt(game.getDiceSet2().substring(4, 5));
			break;
		case MODE_THREE:
			for (int i = 0; i < DICE_COUNT; i++) {
				String diceStr = game.getDiceSet3();
				values[i] = Integer.parseInt(diceStr.substring(i, i + 1));
			}
			break;
		default:
			break;
		}
		return values;
	}


	/**
	 * Update the arrow button to show the given score, using the red variant
	 * when the score is zero and the held variant for the pending category.
	 */
	private void setArrowButton(Button arrowBtn, int score, boolean counterClockwise, String category) {
		// The score text is set first, so the number shows even when loading the arrow image
		// fails.
		arrowBtn.setText(String.valueOf(score));
		try {
			String drawableName;
			// A score of zero picks the red arrow. The held variant is used only when category
			// equals pendingCategory, and pendingCategory starts as "".
			if (score == 0) {
				if (counterClockwise) {
					drawableName = category.equals(pendingCategory) ? "arrow_right_red_held" : "arrow_right_red";
				} else {
					drawableName = category.equals(pendingCategory) ? "arrow_left_red_held" : "arrow_left_red";
				}
			} else {
				if (counterClockwise) {
					drawableName = category.equals(pendingCategory) ? "arrow_right_held" : "arrow_right";
				} else {
					drawableName = category.equals(pendingCategory) ? "arrow_left_held" : "arrow_left";
				}
			}
			arrowBtn.setBackgroundDrawable(
					DrawableCache.getInstance().loadDrawable(getApplicationContext(), drawableName));
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the same name is computed and loaded once more; a second failure
			// propagates to the caller.
			String drawableName;
			if (score == 0) {
				if (counterClockwise) {
					drawableName = category.equals(pendingCategory) ? "arrow_right_red_held" : "arrow_right_red";
				} else {
					drawableName = category.equals(pendingCategory) ? "arrow_left_red_held" : "arrow_left_red";
				}
			} else {
				if (counterClockwise) {
					drawableName = category.equals(pendingCategory) ? "arrow_right_held" : "arrow_right";
				} else {
					drawableName = category.equals(pendingCategory) ? "arrow_left_held" : "arrow_left";
				}
			}
			arrowBtn.setBackgroundDrawable(
					DrawableCache.getInstance().loadDrawable(getApplicationContext(), drawableName));
		}
	}


	/**
	 * Build a looping animation drawable starting from the given frame index.
	 */
	private AnimationDrawable createDiceAnimation(int startIndex, int frameDuration) {
		AnimationDrawable anim = new AnimationDrawable();
		AnimationDrawable frames = anim;
		// Adds frames from startIndex to the end and then from 0 up to startIndex - 1, so each
		// frame appears once per loop. With 20 frames and startIndex 14 the order is 14 to 19,
		// then 0 to 13. startIndex must be below the array length.
		int i = startIndex;
		while (true) {
			frames.addFrame(animDiceDrawables[i], frameDuration);
			if (++i >= animDiceDrawables.length) {
				i = 0;
			}
			if (startIndex == i) {
				break;
			}
			frames = anim;
		}
		// One loop of 20 frames at 10 ms lasts 200 ms and repeats.
		frames.setOneShot(false);
		return anim;
	}


	/**
	 * Wire up the game board layout: assign views to the layout grid and load
	 * all drawables from the texture cache.
	 */
	private void setupViews() {
		// The column and button arguments follow the layout-id order set up in initViews, not the
		// field names.
		gameBoard.layoutScoreNames(onesLabel, bonusView, diceCountText, chanceView, fivesLabel, fivesScore2,
				opponentThreesText, bonusLabel, fivesView, fourOfKindLabel, opponentUpperSumText,
				fourOfKindView, fullHouseLabel, chanceScore2, chanceLabel, bonusCountLabel, bonusPointLabel,
				hintText);
		gameBoard.layoutScoreLabels(currentCategoryId, hintView, opponentGrandTotalText, opponentRoundText,
				fourOfAKindText, diceCountView, player1SumLabel, bestScoreView, highScoreView,
				averageScoreView, dateView, largeStraightText, player1FullHouseLabel,
				levelView, coinsView, hold2Label, player1BonusPointLabel, hold3Label);
		gameBoard.layoutScoreTotals(onesScore, hold4Label, player2Threes, foursScore,
				fivesScore, player2Sixes, player2SumLabel, bonusText,
				player2ThreeOfKind, fourOfAKindScore, fullHouseScore, player2LargeStraightLabel,
				largeStraightScore, chanceScore, chanceText, lowerTotalText,
				grandTotalText, extraText);
		gameBoard.layoutScoreButtons(onesButton, twosButton, threesButton, foursButton, fivesButton, sixesButton,
				threeOfKindButton, fourOfKindButton, fullHouseButton, smallStraightButton, largeStraightButton,
				yatzyButton, chanceButton);

		bannerImage.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_banner_american"));

		DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
		// The banner is 340 x 195 dp times a factor: 1.0 on tablets, 0.8 on small screens, 0.7
		// otherwise. At density 2.0 on a normal phone that is 476 x 273 px.
		double scaleFactor = AppUtils.isTablet(getApplicationContext()) ? 1.0
				: (AppUtils.isSmallScreen(getApplicationContext()) ? 0.8 : 0.7);
		ViewFactory.setRelativeImageSize(bannerImage, (int) (340.0f * metrics.density * scaleFactor),
				(int) (metrics.density * 195.0f * scaleFactor));

		gameBackgroundImage.setBackgroundDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "menu_bg"));
		gameBoard.layoutDiceImage(gameBackgroundImage);

		shadowImage.setBackgroundDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "scoreboard_shadow"));
		gameBoard.layoutDivider(shadowImage);

		backButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
		gameBoard.layoutRollIcon(backButton);

		menuButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
		gameBoard.layoutIcon(menuButton);

		chatButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
		gameBoard.layoutTopIcon(chatButton);

		gameBoard.layoutTextLabel(chatCounter);
		gameBoard.layoutLabel(opponentNameText);
		gameBoard.layoutSubLabel(playerNameText);
		gameBoard.layoutDice(diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5);
		gameBoard.layoutTopIcons(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5);

		lockImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		// The five lock icons are placed together through one array.
		gameBoard.layoutDiceIcons(new ImageView[] { lockImage1, lockImage2, lockImage3, lockImage4, lockImage5 });

		gameBoard.layoutFooterIcon(adsHeaderImage);

		gameBoard.layoutFooterText(statusLabel);

		rollButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
		gameBoard.layoutFooterLabel(lowerTotalView);
		gameBoard.layoutBottomIcon(rollButton);
	}


	/**
	 * Restore saved dice values and hold states from persistent storage.
	 * If dice data is corrupted, finish the activity.
	 */
	private void restoreDice() {
		int[] values = new int[DICE_COUNT];
		FileStorage fileStorage = new FileStorage();
		// The saved text is split on "|": part 0 holds the five dice digits and part 1 the throws
		// left. For example "33516|1" restores 3, 3, 5, 1, 6 with 1 throw left.
		String[] stateParts = fileStorage.readText(getApplicationContext(),
				"currentDicesAY" + game.getGameId()).split("\\|");
		String diceString = stateParts[0];

		// An empty dice part restores nothing; the dice stay hidden as refreshTurnState left them.
		if (!diceString.equals("")) {
			try {
				values[0] = Integer.parseInt(diceString.substring(0, 1));
				values[1] = Integer.parseInt(diceString.substring(1, 2));
				values[2] = Integer.parseInt(diceString.substring(2, 3));
				values[3] = Integer.parseInt(diceString.substring(3, 4));
				values[4] = Integer.parseInt(diceString.substring(4, 5));
			} catch (NumberFormatException e) {
				if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
				// Unparseable digits delete the saved file and close the board.
				saveCurrentDice();
				finish();
				return;
			}

			// The engine's current dice are set before the arrows are refreshed, because
			// refreshScoreButtons reads them.
			game.setCurrentDice(diceString);

			// Tags hold the face values for the hold toggles and for getDiceValues.
			diceImage1.setTag(values[0]);
			diceImage2.setTag(values[1]);
			diceImage3.setTag(values[2]);
			diceImage4.setTag(values[3]);
			diceImage5.setTag(values[4]);

			// All five dice are drawn unheld.
			diceImage1.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[0])));
			diceImage2.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[1])));
			diceImage3.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[2])));
			diceImage4.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[3])));
			diceImage5.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[4])));

			setDiceButtonsEnabled(true);

			diceImage1.setVisibility(View.VISIBLE);
			diceImage2.setVisibility(View.VISIBLE);
			diceImage3.setVisibility(View.VISIBLE);
			diceImage4.setVisibility(View.VISIBLE);
			diceImage5.setVisibility(View.VISIBLE);

			if (stateParts.length > 1) {
				String rollStr = stateParts[1];
				if (!rollStr.equals("")) {
					// Throws left are restored from part 1; for 0, 1 and 3 the dice string also
					// replaces dice set 1, 2 or 3 in the engine.
					game.setThrowsLeft(Integer.parseInt(rollStr));
					if (rollStr.equals("0")) {
						game.setDiceSet1(diceString);
					} else if (rollStr.equals("1")) {
						game.setDiceSet2(diceString);
					} else if (rollStr.equals("3")) {
						game.setDiceSet3(diceString);
					}
				}
			}

			// updateScoreButtons shows the open categories before refreshScoreButtons labels them.
			updateScoreButtons();
			refreshScoreButtons();
		}
	}


	/**
	 * Show the game over dialog with results and available actions.
	 */
	private void showGameOverDialog() {
		// -1 means no pending choice. The dialog handlers store the tapped index through
		// setSelectedOption and read it back on OK.
		selectedOption = -1;
		statusLabel.setText(R.string.gameover);
		statusLabel.setSelected(true);

		// Equal totals give the tie text with both names and totals; otherwise the winner's name,
		// chosen from getWinner (1 is player one), comes first. Example: 250 against 270 with
		// getWinner 2 puts player two's name first.
		String message = (game.total() == game.opponentTotal())
				? String.format(getString(R.string.this_game_is_finished_tie),
						game.getPlayerOneName(), game.total(), game.getPlayerTwoName(),
						game.opponentTotal())
				: String.format(getString(R.string.this_game_is_finished),
						game.getWinner() == 1 ? game.getPlayerOneName() : game.getPlayerTwoName(),
						game.getPlayerOneName(), game.total(), game.getPlayerTwoName(),
						game.opponentTotal());

		// Option indices must match the switch in the OK handler: 0 save image, 1 rematch invite,
		// 2 share result (premium only).
		String[] options = AppConstants.IS_PREMIUM
				? new String[] {
						getString(R.string.save_scoreboard_as_image),
						getString(R.string.invite_to_rematch),
						getString(R.string.share_result_on_facebook) }
				: new String[] {
						getString(R.string.save_scoreboard_as_image),
						getString(R.string.invite_to_rematch) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		View dialogView = LayoutInflater.from(this).inflate(R.layout.message_selection, null);
		((TextView) dialogView.findViewById(R.id.message)).setText(message);
		ListView listView = dialogView.findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, options));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Tapping a row only records its index; nothing runs until OK.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelectedOption(YahtzeeGameBoardActivity.this, position);
			}
		});

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (getSelectedOption(YahtzeeGameBoardActivity.this)) {
				case 0:
					callShowSaveResultToast(YahtzeeGameBoardActivity.this);
					break;
				case 1:
					callSendGameInvite(YahtzeeGameBoardActivity.this);
					break;
				case 2:
					if (AppConstants.IS_PREMIUM) {
						callShowGameResult(YahtzeeGameBoardActivity.this);
					}
					break;
				}
				// The choice is reset after OK, so the next dialog starts with no choice.
				setSelectedOption(YahtzeeGameBoardActivity.this, -1);
			}
		});
		// Cancel closes the dialog without running any option.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}


	/**
	 * Show the in-game menu dialog with options for chat, save, share, etc.
	 */
	private void showGameMenu() {
		// Nothing opens while the engine is null, such as before the first load.
		selectedOption = -1;
		if (game != null) {
			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
			menuBuilder.setTitle(R.string.game_menu);
			menuBuilder.setIcon(R.mipmap.ic_launcher);

			String chatLabel = getString(R.string.chat_with_opponent);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if (prefs.getBoolean("chat", false)) {
				chatLabel = getString(R.string.chat_with_opponent);
			}

			// An in-play game lists resign as index 3; a finished game puts share there in premium
			// builds, or has only three items.
			if (game.getStatus() == 1) {
				menuBuilder.setSingleChoiceItems(new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image),
						chatLabel,
						getString(R.string.resign_from_game) }, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setSelectedOption(YahtzeeGameBoardActivity.this, which);
							}
						});
			} else {
				menuBuilder.setSingleChoiceItems(AppConstants.IS_PREMIUM
						? new CharSequence[] {
								getString(R.string.add_to_friends_list),
								getString(R.string.save_scoreboard_as_image),
								chatLabel,
								getString(R.string.share_result_on_facebook) }
						: new CharSequence[] {
								getString(R.string.add_to_friends_list),
								getString(R.string.save_scoreboard_as_image),
								chatLabel }, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setSelectedOption(YahtzeeGameBoardActivity.this, which);
							}
						});
			}

			menuBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indices follow the item order above; case 3 resigns or shares depending on
					// the status when OK is pressed.
					switch (getSelectedOption(YahtzeeGameBoardActivity.this)) {
					case 0:
						callAddUserToFriends(YahtzeeGameBoardActivity.this);
						break;
					case 1:
						callShowSaveResultToast(YahtzeeGameBoardActivity.this);
						break;
					case 2:
						callOpenChat(YahtzeeGameBoardActivity.this);
						break;
					case 3:
						// Resigning asks for a second confirmation, and only its positive button
						// calls callResign.
						if (getGameEngine(YahtzeeGameBoardActivity.this).getStatus() == 1) {
							new AlertDialog.Builder(YahtzeeGameBoardActivity.this)
									.setTitle(R.string.really_resign)
									.setIcon(R.mipmap.ic_launcher)
									.setMessage(R.string.you_will_be_punished)
									.setPositiveButton(R.string.resign, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callResign(YahtzeeGameBoardActivity.this);
										}
									})
									.setNegativeButton(R.string.cancel, null)
									.show();
						} else if (AppConstants.IS_PREMIUM) {
							callShowGameResult(YahtzeeGameBoardActivity.this);
						}
						break;
					}
					setSelectedOption(YahtzeeGameBoardActivity.this, -1);
				}
			});

			menuBuilder.setNegativeButton(R.string.cancel, null);
			menuBuilder.show();
		}
	}


	/**
	 * Map the log text to a played category number.
	 */
	private int getPlayedCategory() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String saved = prefs.getString("yahtzee_gameboard_title", "Yatzy");

		// Checked in order against the engine's note; the first match wins. A note containing
		// "played full house" gives 11, and the title key ("played Yatzy" by default) gives 14. No
		// match gives 0; 7 and 8 are never returned.
		String playedKey = "played " + saved;
		String logText = game.getNote();

		int category = 0;
		if (logText.contains("played ones")) category = 1;
		else if (logText.contains("played twos")) category = 2;
		else if (logText.contains("played threes")) category = 3;
		else if (logText.contains("played fours")) category = 4;
		else if (logText.contains("played fives")) category = 5;
		else if (logText.contains("played sixes")) category = 6;
		else if (logText.contains("played 3 of a kind")) category = 9;
		else if (logText.contains("played 4 of a kind")) category = 10;
		else if (logText.contains("played full house")) category = 11;
		else if (logText.contains("played small straight")) category = 12;
		else if (logText.contains("played large straight")) category = 13;
		else if (logText.contains(playedKey)) category = 14;
		else if (logText.contains("played chance")) category = 15;

		return category;
	}




    /**
     * Game-over dialog for resigned games: the engine's note is the message, and only save image
     * (0) and rematch invite (1) are offered.
     */
    private void showGameOverDialog2() {

        selectedOption = -1;

        final String[] items = {
                getString(R.string.save_scoreboard_as_image),
                getString(R.string.invite_to_rematch)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.gameover);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.message_selection, null);
        final TextView messageTextView =
                view.findViewById(R.id.message);
        messageTextView.setText(game.getNote());
        final ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setSelectedOption(YahtzeeGameBoardActivity.this, position);
            }
        });
        builder.setView(view);

        // Set the action buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                switch (getSelectedOption(YahtzeeGameBoardActivity.this)) {
                    case 0:
                        callShowSaveResultToast(YahtzeeGameBoardActivity.this);
                        break;
                    case 1:
                        callSendGameInvite(YahtzeeGameBoardActivity.this);
                        break;
                    default:
                        break;
                }
                setSelectedOption(YahtzeeGameBoardActivity.this, -1);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }


    /**
     * Fetches chat message counts and version information and applies them on the UI thread;
     * failures are ignored.
     */
    private void syncWithServer() {

        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");

        boolean allowHTTP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false);

        ServerRequests.loadMessageCountAndVersion(this, email, allowHTTP, new ResponseCallback() {

            @Override
            public void onReply(final String response) {

                getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {

                        // Each line starts with a 7-letter key and one separator character;
                        // "MESSAGE p|3" gives key MESSAGE and rest "p|3". Every line must be at
                        // least 8 characters long for the two substring calls.
                        String[] aLines = response.split("\\n");

                        for (int i = 0; i < aLines.length; i++) {

                            String n = aLines[i].substring(0, 7);
                            String m = aLines[i].substring(8);

                            if (n.equals("MESSAGE")) {

                                String[] aParts = m.split("\\|");

                                // A MESSAGE line needs exactly two parts, an email and a count;
                                // the count is stored under that email only when chat is enabled,
                                // for updateChatBadge to read.
                                if (aParts.length == 2) {

                                    String emailPart = aParts[0];
                                    int countPart = Integer.parseInt(aParts[1]);

                                    boolean enabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false);

                                    if (enabled) {
                                        CountStore.getInstance().setCount(emailPart, countPart);
                                    }
                                }

                            } else if (n.equals("VERSION")) {

                                try {

                                    // A VERSION line's "|"-separated parts go to
                                    // VersionChecker.isUpToDate; any error there is swallowed.
                                    String[] aVersion = m.split("\\|");

                                    if (AppConstants.DEBUG_LOGGING) {
                                        Log.d(getLogTag(), "response: " + m);
                                    }

                                    VersionChecker.isUpToDate(YahtzeeGameBoardActivity.this, aVersion);

                                } catch (Exception ex) {

                                    if (AppConstants.DEBUG_LOGGING) ex.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(ServerError error) {
            }
        });

    }


    //Animate banner and player message
    private void showBanner(String bannerTextMessage, String bannerIconName) {

        // The banner slides down, waits 2 s after that animation ends, then slides up and is
        // hidden together with its text and icon.
        playElevatorSound();

        bannerText.setText(bannerTextMessage);
        bannerIcon.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getBaseContext(), bannerIconName));

        bannerText.setVisibility(View.VISIBLE);
        bannerIcon.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.VISIBLE);

        Animation transAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_down);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Animation transAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_up);
                        transAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                getBannerLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                getBannerText(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                getSplashImage(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                        });
                        getBannerLayout(YahtzeeGameBoardActivity.this).startAnimation(transAnimation);
                    }
                }, 2000);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        bannerLayout.startAnimation(transAnimation);
    }


    private int getDiceDigit(int position) {

        // Same throws-left mapping as getDiceValues, reading one 1-based position straight from
        // the dice set with no hold check. Position 3 with 1 throw left reads the third digit of
        // set 2. With 3 throws left the string stays empty and Integer.parseInt throws
        // NumberFormatException.
        int rollsLeft = game.getThrowsLeft() + 1;
        String dieDigit = "";

        switch (rollsLeft) {

            case 1:
                dieDigit = game.getDiceSet1().substring(position - 1, position);
                break;
            case 2:
                dieDigit = game.getDiceSet2().substring(position - 1, position);
                break;
            case 3:
                dieDigit = game.getDiceSet3().substring(position - 1, position);
                break;
        }

        return Integer.parseInt(dieDigit);
    }



    private void openChat() {

        // Does nothing while finishing, and closes the board if there is no engine to address the
        // chat.
        if (isFinishing()) return;

        if (game == null) {
            finish();
            return;
        }

        boolean enabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false);

        if (enabled) {

            if (game != null) {

                // The chat screen receives the game id, this screen's action name, and the ids,
                // email and nickname of both sides; the ids come from the players' level getters.
                Intent viewIntent = new Intent("com.dradebex.activity.CHAT");
                viewIntent.putExtra("gameID", gameId);
                viewIntent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.YAHTZEEGAMEBOARD");
                viewIntent.putExtra("messageFromID", String.valueOf((game.playerNumber(currentPlayerId) == 1 ? game.getPlayerOneLevel() : game.getPlayerTwoLevel())));
                viewIntent.putExtra("messageToID", String.valueOf(game.getOtherPlayerLevel(currentPlayerId)));
                viewIntent.putExtra("messageToEmail", game.getOtherPlayerEmail(currentPlayerId));
                viewIntent.putExtra("messageToNickname", game.getOtherPlayerName(currentPlayerId));
                startActivity(viewIntent);
            }

        } else {
            // With chat turned off in preferences, a message explains it instead.
            AppUtils.showMessageDialog(this, getString(R.string.chat_is_disabled), getString(R.string.chat_is_disabled_info));
        }
    }



    // Disable all score buttons
    private void resetScoreButtons() {
        // setButtonEnabled hides each button as well; updateScoreButtons later shows the open
        // ones.
        setButtonEnabled(onesButton, false);
        setButtonEnabled(twosButton, false);
        setButtonEnabled(threesButton, false);
        setButtonEnabled(foursButton, false);
        setButtonEnabled(fivesButton, false);
        setButtonEnabled(sixesButton, false);
        setButtonEnabled(threeOfKindButton, false);
        setButtonEnabled(fourOfKindButton, false);
        setButtonEnabled(fullHouseButton, false);
        setButtonEnabled(smallStraightButton, false);
        setButtonEnabled(largeStraightButton, false);
        setButtonEnabled(chanceButton, false);
        setButtonEnabled(yatzyButton, false);
    }




    private void setDiceButtonsEnabled(boolean enabled) {

        // The die click listeners test isClickable, so clickable is what gates holding; enabled is
        // kept in step.
        diceImage1.setClickable(enabled);
        diceImage2.setClickable(enabled);
        diceImage3.setClickable(enabled);
        diceImage4.setClickable(enabled);
        diceImage5.setClickable(enabled);

        diceImage1.setEnabled(enabled);
        diceImage2.setEnabled(enabled);
        diceImage3.setEnabled(enabled);
        diceImage4.setEnabled(enabled);
        diceImage5.setEnabled(enabled);
    }


    /**
     * Checks credentials and extras, loads views and frames, wires every listener and sends the
     * first load. Any exception during setup closes the board.
     */
    private void initBoard() {

        if (isFinishing()) return;

        if (!checkLoginCredentials()) {

            setVisible(false);
            finish();

            return;
        }

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }

        // -1 is the default when the extra is missing.
        gameId = extras.getInt("gameID", -1);
        if (gameId == -1) {
            finish();
        }

        // The lowercased email is the viewer's id for every engine lookup.
        currentPlayerId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "").toLowerCase();
        if (currentPlayerId.equals("")) {
            finish();
        }

        try {

            initViews();

            // Eight frames for the last-draw animation, and twenty below for the rolling dice;
            // createDiceAnimation's start offsets rely on there being twenty.
            diceDrawables = new Drawable[]{
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw1"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw2"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw3"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw4"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw5"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw6"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw7"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw8")};

            animDiceDrawables = new Drawable[]{
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice1"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice2"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice3"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice4"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice5"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice6"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice7"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice8"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice9"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice10"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice11"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice12"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice13"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice14"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice15"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice16"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice17"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice18"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice19"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice20")};

            // adReady is still false here, so back is enabled.
            enableBackButton();
            menuButton.setEnabled(true);

            // Guest emails get a disabled chat button with its pressed image.
            boolean r = AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""));

            if (r) {
                chatButton.setEnabled(false);
                chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                chatButton.setEnabled(true);
            }

            // Make the dice images disabled at the start
            diceImage1.setEnabled(false);
            diceImage2.setEnabled(false);
            diceImage3.setEnabled(false);
            diceImage4.setEnabled(false);
            diceImage5.setEnabled(false);

            // Make the dice images invisible at the start
            diceImage1.setVisibility(View.INVISIBLE);
            diceImage2.setVisibility(View.INVISIBLE);
            diceImage3.setVisibility(View.INVISIBLE);
            diceImage4.setVisibility(View.INVISIBLE);
            diceImage5.setVisibility(View.INVISIBLE);

            // Make the lock images invisible at the start
            lockImage1.setVisibility(View.INVISIBLE);
            lockImage2.setVisibility(View.INVISIBLE);
            lockImage3.setVisibility(View.INVISIBLE);
            lockImage4.setVisibility(View.INVISIBLE);
            lockImage5.setVisibility(View.INVISIBLE);

            //  Make the ROLL button disabled on start
            rollButton.setEnabled(false);

            // Make all the score category buttons disabled at the start
            resetScoreButtons();

            // --- Set listener for category click ---
            onesButton.setOnClickListener(categoryClickListener);
            // All thirteen score buttons share one listener, which identifies the button by its
            // id.
            twosButton.setOnClickListener(categoryClickListener);
            threesButton.setOnClickListener(categoryClickListener);
            foursButton.setOnClickListener(categoryClickListener);
            fivesButton.setOnClickListener(categoryClickListener);
            sixesButton.setOnClickListener(categoryClickListener);
            threeOfKindButton.setOnClickListener(categoryClickListener);
            fourOfKindButton.setOnClickListener(categoryClickListener);
            fullHouseButton.setOnClickListener(categoryClickListener);
            smallStraightButton.setOnClickListener(categoryClickListener);
            largeStraightButton.setOnClickListener(categoryClickListener);
            chanceButton.setOnClickListener(categoryClickListener);
            yatzyButton.setOnClickListener(categoryClickListener);

            // Click listener for back
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the board unless a move is waiting for the server.
                    if (!getAdReady(YahtzeeGameBoardActivity.this)) {
                        finish();
                    }
                }
            });

            // The touch listeners only swap pressed and normal images while the button is enabled;
            // they return false so the click listener still fires.
            backButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (backButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView backButton = v.findViewById(R.id.back);
                            backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView backButton = v.findViewById(R.id.back);
                            backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
                        }
                    }
                    return false;
                }
            });

            // Click listener for chat

            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOpenChat(YahtzeeGameBoardActivity.this);
                }
            });

            chatButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (chatButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView chatButton = v.findViewById(R.id.chat);
                            chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView chatButton = v.findViewById(R.id.chat);
                            chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
                        }
                    }
                    return false;
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callShowGameMenu(YahtzeeGameBoardActivity.this);
                }
            });

            menuButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (menuButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView menuButton = v.findViewById(R.id.menu);
                            menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView menuButton = v.findViewById(R.id.menu);
                            menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
                        }
                    }
                    return false;
                }
            });

            // Click listener for ROLL button

            rollButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getRollButton(YahtzeeGameBoardActivity.this).isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView rollButton = v.findViewById(R.id.roll);
                            rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_white"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView rollButton = v.findViewById(R.id.roll);
                            rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
                        }
                    }
                    return false;
                }
            });

            // Rolling and holding are handled by the inner listener classes below.
            rollButton.setOnClickListener(new RollClickListener());

            diceImage1.setOnClickListener(new Die1ClickListener());
            diceImage2.setOnClickListener(new Die2ClickListener());
            diceImage3.setOnClickListener(new Die3ClickListener());
            diceImage4.setOnClickListener(new Die4ClickListener());
            diceImage5.setOnClickListener(new Die5ClickListener());

            // Views are placed and shown before the first load, and loadGame(true) lets the
            // opponent's-turn path start polling.
            setupViews();

            showGameBoardViews();

            loadGame(true);

        } catch (Exception ex) {

            finish();
        }

    }


    // Enable the score buttons whose category is still open
    private void updateScoreButtons() {

        // Every category still open for the viewer is shown and enabled, and every filled one
        // hidden.
        setButtonEnabled(onesButton, !game.isOnesSetFor(currentPlayerId));
        setButtonEnabled(twosButton, !game.isTwosSetFor(currentPlayerId));
        setButtonEnabled(threesButton, !game.isThreesSetFor(currentPlayerId));
        setButtonEnabled(foursButton, !game.isFoursSetFor(currentPlayerId));
        setButtonEnabled(fivesButton, !game.isFivesSetFor(currentPlayerId));
        setButtonEnabled(sixesButton, !game.isSixesSetFor(currentPlayerId));

        setButtonEnabled(threeOfKindButton, !game.isLower3SetFor(currentPlayerId));
        setButtonEnabled(fourOfKindButton, !game.isLower4SetFor(currentPlayerId));
        setButtonEnabled(fullHouseButton, !game.isLower7SetFor(currentPlayerId));
        setButtonEnabled(smallStraightButton, !game.isLower5SetFor(currentPlayerId));
        setButtonEnabled(largeStraightButton, !game.isLower6SetFor(currentPlayerId));
        setButtonEnabled(chanceButton, !game.isLower8SetFor(currentPlayerId));
        setButtonEnabled(yatzyButton, !game.isLower9SetFor(currentPlayerId));
    }


	/**
	 * Rolls the unheld dice once: checks the state, uses one throw, updates the status and
	 * counter, saves the resulting dice and starts the animation.
	 */
	class RollClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The button is disabled at once so a quick second tap cannot roll twice.
			getRollButton(YahtzeeGameBoardActivity.this).setClickable(false);
            getRollButton(YahtzeeGameBoardActivity.this).setEnabled(false);
			
			// While a move is pending the tap is dropped and the button stays disabled.
			if (getAdReady(YahtzeeGameBoardActivity.this)){
                getRollButton(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
                        loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
                return;
            }
            
            // No throws left ends the tap the same way: no roll, and the button stays disabled.
            if (getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft() == 0){
                getRollButton(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
                        loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
                return;
            }
			
			// All five dice are held, so there is nothing to roll
			if(getDice1Held(YahtzeeGameBoardActivity.this) && getDice2Held(YahtzeeGameBoardActivity.this) && 
                    getDice3Held(YahtzeeGameBoardActivity.this) && getDice4Held(YahtzeeGameBoardActivity.this)
                    && getDice5Held(YahtzeeGameBoardActivity.this) ){
				
				
				// With every die held the roll is refused with a message, the button is enabled
				// again and no throw is used.
				AppUtils.showMessageDialog(YahtzeeGameBoardActivity.this, getString(R.string.yatzy_world), getString(R.string.all_dices));
				getRollButton(YahtzeeGameBoardActivity.this).setClickable(true);
                getRollButton(YahtzeeGameBoardActivity.this).setEnabled(true);
				return;
			}

			getRollButton(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
		            loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
			
			// The pending category is cleared, and the back, chat, menu and score buttons are
			// disabled before the new roll, so none of them can be used while the dice roll.
			setPendingCategory(YahtzeeGameBoardActivity.this,"");
			
			callDisableBackButton(YahtzeeGameBoardActivity.this);
			callDisableChatButton(YahtzeeGameBoardActivity.this);
			callDisableMenuButton(YahtzeeGameBoardActivity.this);
			callDisableScoreButtons(YahtzeeGameBoardActivity.this);

			// The throws left are read again below, after this call, to build the status and
			// counter text, so this call must come first.
			getGameEngine(YahtzeeGameBoardActivity.this).setThrowsLeft(getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft()-1);

			String	diceString	= "";

			// For example, if getThrowsLeft() is 2 here, throws_left is formatted with 2. At 0,
			// no_throws_left is shown and the counter text is hidden instead.
			if (getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft() > 0)
				diceString = String.format(
						getString(R.string.throws_left),
						getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft());
			else
				diceString = getString(R.string.no_throws_left);

			getStatusLabel(YahtzeeGameBoardActivity.this).setText(diceString);
			getStatusLabel(YahtzeeGameBoardActivity.this).setSelected(true);
			
			// The counter shows the remaining throws through the chat_counter format; at 0 it is
			// hidden.
			if (getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft() > 0)
                getLowerTotalView(YahtzeeGameBoardActivity.this).setText(String.format(getString(R.string.chat_counter),
                        getGameEngine(YahtzeeGameBoardActivity.this).getThrowsLeft()));
            else
                getLowerTotalView(YahtzeeGameBoardActivity.this).setVisibility(View.INVISIBLE);
			
			
			// Saved after the decrement, so getDiceValues reads the set for the new throws-left
			// count and the file holds this roll's result before the animation shows it. Example:
			// 3 throws become 2, and set 3 is saved with "|2".
			callSaveDiceState(YahtzeeGameBoardActivity.this);
			
			if (!getTurnFinished(YahtzeeGameBoardActivity.this) || !getAnimatingTwo(YahtzeeGameBoardActivity.this) || 
			        !getAnimatingThree(YahtzeeGameBoardActivity.this) ||
			        !getShowingResult(YahtzeeGameBoardActivity.this) || !getPendingAd(YahtzeeGameBoardActivity.this)){
			    callStartDiceAnimations(YahtzeeGameBoardActivity.this);
			}
			
		}
	}


	/**
	 * Toggles the hold on die 1: plays the lock sound, flips dice1Held, shows or hides the lock
	 * icon and redraws the face with or without the held frame.
	 */
	class Die1ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Taps are ignored while turnFinished is true.
			if(getTurnFinished(YahtzeeGameBoardActivity.this))
				return;
			
			// setDiceButtonsEnabled controls clickable, so this check drops taps while the dice
			// roll or after the last throw.
			if (getDiceImage1(YahtzeeGameBoardActivity.this).isClickable()) {
				callPlayLockSound(YahtzeeGameBoardActivity.this);
				
				// The flag is flipped before drawing, so the image below picks its variant from
				// the new hold state.
				setDice1Held(YahtzeeGameBoardActivity.this, !getDice1Held(YahtzeeGameBoardActivity.this));
				
				lockImage1.setVisibility(getDice1Held(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				// The tag is unboxed with a cast, so it must be a non-null Integer, or this
				// throws. A positive tag is used as the face value, and 0 or less falls back to
				// callGetDiceDigit for die 1. For example, a tag of 4 draws face 4, and a tag of 0
				// draws whatever callGetDiceDigit(…, 1) returns.
				if ((Integer) getDiceImage1(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice1Held(YahtzeeGameBoardActivity.this), 
							(int) (Integer) getDiceImage1(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice1Held(YahtzeeGameBoardActivity.this),
							callGetDiceDigit(YahtzeeGameBoardActivity.this, 1));
				
				// An OutOfMemoryError while loading is retried once with the same name.
				try {
					getDiceImage1(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDiceImage1(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}


	/**
	 * Same as Die1ClickListener for die 2, ignoring taps while animatingTwo is true.
	 */
	class Die2ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getAnimatingTwo(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDiceImage2(YahtzeeGameBoardActivity.this).isClickable()) {
				callPlayLockSound2(YahtzeeGameBoardActivity.this);
				
				setDice2Held(YahtzeeGameBoardActivity.this, !getDice2Held(YahtzeeGameBoardActivity.this));
				
				lockImage2.setVisibility(getDice2Held(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				// A positive tag is the face to draw; 0 or less falls back to the engine's digit
				// for position 2.
				if ((Integer) getDiceImage2(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice2Held(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDiceImage2(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice2Held(YahtzeeGameBoardActivity.this),
							callGetDiceDigit(YahtzeeGameBoardActivity.this, 2));
				
				try {
					getDiceImage2(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDiceImage2(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}


	/**
	 * Same as Die1ClickListener for die 3, ignoring taps while animatingThree is true.
	 */
	class Die3ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getAnimatingThree(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDiceImage3(YahtzeeGameBoardActivity.this).isClickable()) {
				callPlayLockSound3(YahtzeeGameBoardActivity.this);
				
				setDice3Held(YahtzeeGameBoardActivity.this, !getDice3Held(YahtzeeGameBoardActivity.this));
				
				lockImage3.setVisibility(getDice3Held(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDiceImage3(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice3Held(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDiceImage3(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice3Held(YahtzeeGameBoardActivity.this),
							callGetDiceDigit(YahtzeeGameBoardActivity.this, 3));
				
				try {
					getDiceImage3(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDiceImage3(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}


	/**
	 * Same as Die1ClickListener for die 4, ignoring taps while showingResult is true.
	 */
	class Die4ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getShowingResult(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDiceImage4(YahtzeeGameBoardActivity.this).isClickable()) {
				callPlayLockSound4(YahtzeeGameBoardActivity.this);
				
				setDice4Held(YahtzeeGameBoardActivity.this, !getDice4Held(YahtzeeGameBoardActivity.this));
				
				lockImage4.setVisibility(getDice4Held(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDiceImage4(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice4Held(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDiceImage4(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice4Held(YahtzeeGameBoardActivity.this),
							callGetDiceDigit(YahtzeeGameBoardActivity.this, 4));
				
				try {
					getDiceImage4(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDiceImage4(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}


	/**
	 * This follows the same toggle-then-redraw order as die 1, with getDice5Held as the held
	 * flag. It ignores taps while getPendingAd is true.
	 */
	class Die5ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getPendingAd(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDiceImage5(YahtzeeGameBoardActivity.this).isClickable()) {
				callPlayLockSound5(YahtzeeGameBoardActivity.this);
				
				setDice5Held(YahtzeeGameBoardActivity.this, !getDice5Held(YahtzeeGameBoardActivity.this));
				
				lockImage5.setVisibility(getDice5Held(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDiceImage5(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice5Held(YahtzeeGameBoardActivity.this), 
							(int) (Integer) getDiceImage5(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = callFormatDiceName(YahtzeeGameBoardActivity.this, getDice5Held(YahtzeeGameBoardActivity.this),
							callGetDiceDigit(YahtzeeGameBoardActivity.this, 5));
				
				try {
					getDiceImage5(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDiceImage5(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

	/**
	 * Handles the game-load reply. onReply carries the response and queues parsing on the UI handler;
	 * onFailure carries a ServerError and closes the board.
	 */
	static class LoadCallback implements ResponseCallback {

		final YahtzeeGameBoardActivity activity;
		/**
		 * fromBundle is loadGame's reloadAnyway value, handed to refreshTurnState as
		 * justSubmitted.
		 */
		final boolean fromBundle;

		LoadCallback(YahtzeeGameBoardActivity activity, boolean fromBundle) {
			this.activity = activity;
			this.fromBundle = fromBundle;
		}

		@Override
		public void onReply(String response) {
			try {
				// Parsing and redrawing are posted to the UI handler; a failure to post closes the
				// board.
				YahtzeeGameBoardActivity.getUiHandler(activity).post(new ParseTask(this, response));			
			} catch (OutOfMemoryError e1) {
				if (AppConstants.DEBUG_LOGGING) {
	          		e1.printStackTrace();
	           	}
				activity.finish();
			} catch (Exception e2) {
				if (AppConstants.DEBUG_LOGGING) {
	            	e2.printStackTrace();
	        	}
				activity.finish();
			}	
		}

		@Override
		public void onFailure(ServerError error) {
			if (AppConstants.DEBUG_LOGGING) {
				error.printStackTrace();
			}
		    // A failed load closes the board.
		    activity.finish();
		}


		/**
		 * Parses the response and redraws the board on the UI thread, unless the activity is
		 * already finishing.
		 */
		static class ParseTask implements Runnable {

			private final LoadCallback callback;
			private final String response;
	
			ParseTask(LoadCallback callback, String response) {
				this.callback = callback;
				this.response = response;
			}
	
			@Override
			public void run() {
			    // A reply that arrives while the board is closing is dropped.
			    if (callback.activity.isFinishing()) {
			        return;
			    }

			    if (AppConstants.DEBUG_LOGGING) {
			        Log.d(YahtzeeGameBoardActivity.getLogTag(), response);
			    }

			    try {
			        // The new engine replaces the old one before any view reads it; a parse
			        // exception closes the board.
			        YahtzeeGameBoardActivity.setGameEngine(callback.activity, GameParser2.parseGame(response));
			    } catch (Exception e) {
			        if (AppConstants.DEBUG_LOGGING) {
			            e.printStackTrace();
			        }
			        callback.activity.finish();
			        return;
			    }
	     
			    // A missing engine after setGameEngine is also treated as a failed load. callRefreshTurnState runs only after
			    // both checks pass.
			    if (YahtzeeGameBoardActivity.getGameEngine(callback.activity) == null) {
			        callback.activity.finish();
			        return;
			    }

			    // Only a successfully parsed engine reaches the redraw.
			    YahtzeeGameBoardActivity.callRefreshTurnState(callback.activity, callback.fromBundle);
			}
		}
	}
}

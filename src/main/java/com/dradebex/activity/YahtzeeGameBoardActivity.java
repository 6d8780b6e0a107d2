package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.ads.AdTakeover;
import com.dradebex.game.GameLayout3;
import com.dradebex.game.ScoreSheet2;
import com.dradebex.utils.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class YahtzeeGameBoardActivity extends Activity {

	// Assigned in the class's static initializer.
	private static final String LOG_TAG;
	/**
	 * Die face values 1 to 6. Each upper-section category id below is the same number as a string,
	 * e.g. CATEGORY_FOURS is "4" for DIE_FACE_FOUR.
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
	/**
	 * The lower-section categories take ids 7 to 13. Ids are strings, so they must be compared
	 * with equals, and as text "10" sorts before "2".
	 */
	private static final String CATEGORY_THREE_OF_KIND = "7";
	private static final String CATEGORY_FOUR_OF_KIND = "8";
	private static final String CATEGORY_FULL_HOUSE = "9";
	private static final String CATEGORY_SMALL_STRAIGHT = "10";
	private static final String CATEGORY_LARGE_STRAIGHT = "11";
	private static final String CATEGORY_YAHTZEE = "12";
	private static final String CATEGORY_CHANCE = "13";
	/**
	 * Dialog identifiers. Each value must stay distinct so that one id selects exactly one dialog.
	 */
	private static final int DIALOG_FIRST = 1;
	private static final int DIALOG_SECOND = 2;
	private static final int DIALOG_THIRD = 3;
	private static final int DIALOG_FOURTH = 4;
	private ImageView backButton;
	private ImageView finishedImage;
	private ImageView rollButton;
	private ImageView boardImageI;
	private ImageView adsHeaderImage;
	private ImageView menuButton;
	private ImageView boardImageJ;
	private ImageView chatButton;
	private ImageView backgroundImage;
	private ImageView bannerIcon;
	/**
	 * Lock overlays, dice images and animation images come in sets of five numbered alike, so
	 * number n in each set refers to the same die.
	 */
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
	private TextView playerTwoLabel;
	private TextView levelView;
	private TextView coinsView;
	private TextView currentCategoryId;
	private TextView statusLabel;
	private TextView onesScore;
	private TextView onesLabel;
	private TextView twosView;
	private TextView fivesView;
	private TextView threesView;
	private TextView chanceScore;
	private TextView foursView;
	private TextView fivesLabel;
	private TextView hintView;
	private TextView foursScore;
	private TextView fivesScore;
	private TextView chanceView;
	private TextView sixesView;
	private TextView highScoreView;
	private TextView bonusView;
	private TextView averageScoreView;
	private TextView opponentRowX;
	private TextView opponentRowR;
	private TextView opponentRowB;
	private TextView player2SumLabel;
	private TextView chanceText;
	private TextView chanceScore2;
	private TextView bonusPointLabel;
	private TextView dateView;
	private TextView opponentRoundText;
	private TextView opponentUpperSumText;
	private TextView bonusCountLabel;
	private TextView chanceLabel;
	private TextView lowerTotalView;
	private TextView fiveOfKindView;
	private TextView grandTotalText;
	private TextView lowerTotalText;
	private TextView bonusLabel;
	private TextView opponentGrandTotalText;
	private TextView fourOfKindView;
	private TextView fullHouseView;
	private TextView fullHouseScore;
	private TextView fullHouseLabel;
	private TextView smallStraightText;
	private TextView hintText;
	private TextView fiveOfKindText;
	private TextView fourOfAKindText;
	private TextView player2Threes;
	private TextView player2ThreeOfKind;
	private TextView fourOfKindLabel;
	private TextView fourOfKindScore;
	private TextView largeStraightText;
	private TextView largeStraightScore;
	private TextView bannerText;
	private TextView player2LargeStraightLabel;
	private TextView chanceTitle;
	private TextView fivesScore2;
	private TextView foursLabel;
	private TextView player2Sixes;
	private TextView opponentThreesText;
	private LinearLayout bannerLayout;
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
	private Button chanceButton;
	private Button actionButton;
	private GameLayout3 gameBoard;
	private RelativeLayout adContainer;
	private RelativeLayout boardLayout;
	private Drawable[] diceDrawables;
	private Drawable[] animDiceDrawables;
	private boolean isPaused = false;
	private Handler uiHandler = null;
	private int pendingCount;
	/**
	 * A java.util.Timer runs its tasks on its own background thread, not the UI thread, so view
	 * updates from a scheduled task must be posted to the UI thread.
	 */
	private Timer gameTimer;
	private DisplayMetrics displayMetrics = null;
	private TimerTask autoRollTask;
	private ScoreSheet2 game;
	private String gameId;
	private String currentCategory;
	private int gameId2;
	private String currentStatus;
	/**
	 * Intent extra key for the game id. As a public compile-time constant its value is inlined
	 * into other classes that read it, so changing it means recompiling those classes too.
	 */
	public static final String EXTRA_GAME_ID = "gameID";
	private boolean boardLocked = false;
	private boolean dieHeldFlag = false;
	private boolean gameOver = false;
	private boolean animationRunning = false;
	private boolean animating = false;
	private boolean animationRunning2 = false;
	private boolean diceRolling = false;
	private boolean autoRoll = false;
	private boolean dieFourRolling = false;
	private boolean bannerShown = false;
	private boolean isDiceLocked5 = false;
	private boolean adNeedsReload = true;
	/**
	 * Starts empty rather than null, so it can be compared or shown before any message is set.
	 */
	private String lastMessage = "";
	private boolean adReady = false;
	private boolean dataLoaded = false;
	private SoundPlayer dialogHelper = null;
	private boolean adLoaded = false;
	private AdTakeover adController = null;
	/**
	 * Created when the activity instance is constructed, so the listener already exists before
	 * onCreate runs.
	 */
	private AdCallbackImpl adListener = new AdCallbackImpl();
	private boolean finished = false;

}

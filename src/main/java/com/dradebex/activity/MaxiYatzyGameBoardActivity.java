package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.ads.AdTakeover;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.utils.SoundPlayer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board activity for Maxi Yatzy.
 */
public class MaxiYatzyGameBoardActivity extends Activity {

	// assigned in a static initializer
	private static final String LOG_TAG = MaxiYatzyGameBoardActivity.class.getSimpleName();
	/**
	 * This is public so other classes can use the same key; changing the value changes the key.
	 */
	public static final String GAME_ID_EXTRA = "gameID";

	private static final int STATE_ONE = 1, HOLD_STATE_TWO = 2, STATE_THREE = 3, STATE_FOUR = 4;
	/**
	 * These share the values 1 to 3 with the state constants above, so a bare int cannot tell a
	 * hold from a state.
	 */
	private static final int HOLD_ONE = 1, HOLD_TWO = 2, HOLD_THREE = 3;
	/**
	 * Each constant equals the face value it names.
	 */
	private static final int FACE_FOUR = 4, FACE_FIVE = 5, FACE_SIX = 6;

	// score category keys
	private static final String CATEGORY_ONES = "1", CATEGORY_TWOS = "2", CATEGORY_THREES = "3", CATEGORY_FOURS = "4", CATEGORY_FIVES = "5";
	/**
	 * The category keys run on from "1" to "20" with no gaps and must stay unique. As strings,
	 * "10" sorts before "2".
	 */
	private static final String CATEGORY_SIXES = "6", CATEGORY_ONE_PAIR = "7", CATEGORY_TWO_PAIRS = "8", CATEGORY_THREE_PAIRS = "9", CATEGORY_THREE_OF_A_KIND = "10";
	private static final String CATEGORY_FOUR_OF_A_KIND = "11", CATEGORY_FIVE_OF_A_KIND = "12", CATEGORY_SMALL_STRAIGHT = "13", CATEGORY_LARGE_STRAIGHT = "14", CATEGORY_FULL_STRAIGHT = "15";
	private static final String CATEGORY_FULL_HOUSE = "16", CATEGORY_VILLA = "17", CATEGORY_TOWER = "18", CATEGORY_CHANCE = "19", CATEGORY_MAXI_YATZY = "20";

	// timer
	private Timer refreshTimer;
	/**
	 * java.util.Timer runs each task on its own background thread, so a task must not touch these
	 * views directly. A cancelled TimerTask cannot be scheduled again, so a new one is needed each
	 * time.
	 */
	private TimerTask refreshTask;

	// dice images and holds
	private boolean dice1Held = false, dice2Held = false, dice3Held = false, dice4Held = false, dice5Held = false, dice6Held = false;
	/**
	 * Maxi Yatzy uses six dice. The field with each number belongs to the same die as the held and
	 * animating flags with that number.
	 */
	private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6;
	private ImageView diceHoldImage1, diceHoldImage2, diceHoldImage3, diceHoldImage4, diceHoldImage5, diceHoldImage6;
	private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5, diceAnimImage6;

	// animation state
	private boolean animating1 = false, animating2 = false, animating3 = false, animating4 = false, animating5 = false, animating6 = false;

	// drawables
	private Drawable[] diceDrawables, diceDrawables2;

	// ad / sound / overlay
	private boolean adShown = false, soundEnabled = true, adLoaded = false, adRequested = false, overlayVisible = false;
	/**
	 * This is protected, so subclasses and this package can see it. It is a separate flag from
	 * adShown.
	 */
	protected boolean adsShown = false;
	private RelativeLayout overlayLayout;
	private RelativeLayout boardLayout;
	private AdTakeover adManager = null;
	/**
	 * This is created with the object, so it is never null, unlike the ad manager and sound
	 * player.
	 */
	private AdListener2 adCallback = new AdListener2();
	private SoundPlayer soundPlayer = null;

	// game
	private GameLayout2 game;
	private ScoreSheet game2;
	private String gameId, currentPlayerName, lastMessage;
	/**
	 * This starts empty rather than null, unlike the strings on the line above.
	 */
	private String lastSummary = "";
	private int selectedIndex, gameId2;
	private boolean isBusy = false;

	// category buttons
	private Button onesButton, twosButton, threesButton, foursButton, fivesButton, sixesButton, onePairButton;
	private Button twoPairsButton, threePairsButton, threeOfAKindButton, fourOfAKindButton, fiveOfAKindButton, smallStraightButton, largeStraightButton;
	private Button fullStraightButton, fullHouseButton, villaButton, towerButton, chanceButton, maxiYatzyButton;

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
	private TextView player1NameLabel, player2NameLabel, player1ScoreLabel, player2ScoreLabel, turnLabel, infoLabel, gameInfoLabel, hintLabel, noticeLabel, titleLabel, footerLabel, rollsLeftLabel;
	private TextView roundLabel, timerLabel, chatCounterLabel, bonusHintLabel, averageLabel, statusLabel, messageLabel, waitingLabel, opponentStatusLabel, lastMoveLabel, undoLabel, scoreDiffLabel, summaryLabel;
	private TextView popupTitleLabel, popupMessageLabel, popupScoreLabel, popupInfoLabel, popupHintLabel;

	// misc views
	private ImageView boardImage1, boardImage2;
	private ImageView rollButton, bannerImage, backButton, menuButton, avatarImage, ratingImage, extraButtonImage;
	private Handler handler = null;
	private DisplayMetrics displayMetrics = null;
}

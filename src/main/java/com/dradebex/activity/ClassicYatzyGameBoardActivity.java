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
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.utils.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classic Yatzy game board screen.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    private static final String LOG_TAG;

    public static final String GAME_ID = "gameID";

    private static final int OPTION_SAVE_SCOREBOARD = 1;
    private static final int OPTION_CHAT = 2;
    private static final int OPTION_RESIGN = 3;

    /**
     * With the three constants above, these take the values 1 to 6 with none repeated.
     */
    private static final int SMALL_STRAIGHT_LENGTH = 4;
    private static final int OPTION_FIVE = 5;
    private static final int OPTION_SIX = 6;

    // Message keys
    private static final String ARG_ONE = "1";
    /**
     * The keys run from "1" to "15" with no gap and no repeat. Two keys sharing a value could not
     * be told apart when matched by value.
     */
    private static final String RESPONSE_UNKNOWN_PLAYER = "2";
    private static final String rowKey3 = "3";
    private static final String ARG_FOUR = "4";
    private static final String RESPONSE_CODE_5 = "5";
    private static final String RESPONSE_CODE_6 = "6";
    private static final String RESPONSE_CODE_7 = "7";
    private static final String RESPONSE_CODE_8 = "8";
    private static final String RESPONSE_CODE_9 = "9";
    private static final String rowKey10 = "10";
    private static final String RESPONSE_CODE_11 = "11";
    private static final String ARG_TWELVE = "12";
    private static final String rowKey13 = "13";
    private static final String fourteenKey = "14";
    private static final String fifteenKey = "15";

    private static final int modeOne = 1;

    private static final int OPPONENT_SLOT = 2;

    private static final int MAX_THROWS = 3;
    /**
     * Four is one less than the five dice tracked by the hold flags below.
     */
    private static final int MAX_HOLDS = 4;

    // Main layout
    private RelativeLayout boardLayout;
    private GameLayout gameEngine;
    private GameRecord gameSession;

    // Handler and state
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    private boolean firstAdLoad = true;

    // Scorecard buttons (15 categories)
    private Button onesButton, twosButton, threesButton, foursButton, fivesButton, categoryButton6;
    private Button onePairButton, twoPairsButton, threeOfKindButton, fourOfKindButton;
    private Button smallStraightButton, largeStraightButton, fullHouseButton, chanceButton, yatzyButton;

    // Die image views
    private ImageView die1Image, die2Image, diceImage3, diceImage4, diceImage5;
    private ImageView die4Image;

    private ImageView rollButton, menuButton;

    // Animation views
    private ImageView animationView;
    private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5;

    private ImageView playerOneImage, playerTwoImage, turnIndicatorImage, logoImage;

    /**
     * Fields without an initializer start at Java's defaults: currentRound at 0 and the booleans
     * at false.
     */
    private int currentRound;
    private boolean busy;
    /**
     * Starts as an empty string rather than null, so string methods can be called on it before
     * anything is assigned.
     */
    private String pendingAction = "";
    private boolean controlsLocked = false;
    private boolean isLoading;
    private boolean isConnected;

    // Dice hold state
    private boolean dice1Held, dice2Held, dice3Held, dice4Held, dice5Held;

    private TextView boardAOnes, boardATwos, boardAThrees, boardAFours, boardAFives;
    private TextView boardASixes, boardAUpperTotal, boardABonus, boardATotal;
    private TextView boardACategory7, boardACategory8, boardACategory9, boardACategory10;
    private TextView boardACategory11, boardACategory12, boardACategory13, boardACategory14, boardACategory15;

    private TextView boardBOnes, boardBTwos, boardBThrees, boardBFours, boardBFives;
    private TextView boardBSixes, boardBUpperTotal, boardBBonus, boardBTotal;
    private TextView boardBCategory7, boardBCategory8, boardBCategory9, boardBCategory10;
    private TextView boardBCategory11, boardBCategory12, boardBCategory13, boardBCategory14, boardBCategory15;

    // Labels
    private TextView dieLabelOne;
    private TextView leftColumnCell1, leftColumnCell2, leftColumnCell3;
    private TextView leftColumnCell6, leftColumnCell7, leftColumnCell9, leftColumnCell10;
    private TextView leftColumnCell11, leftColumnCell13, leftColumnCell17;

    // Game info views
    private TextView foursLabel, fivesLabel, bonusLabel, fourOfKindLabel, largeStraightLabel;
    private TextView bonusLabel2, chanceLabel;
    private TextView playerOneName, playerTwoName;
    private TextView gameInfo;
    private TextView statusText;

    // Ad banner views
    private ImageView bannerImage, bannerImage2;
    private RelativeLayout adContainer;

    // Background
    private ImageView backgroundImage, backgroundImage2, backButton;

    // Chat button
    private ImageView chatButton;
    private TextView chatCounterText;

    // Sound
    private SoundPlayer soundPlayer = null;

    // Dice animation
    private Drawable[] diceDrawables;
    private Drawable[] diceDrawables2;
    private boolean animatingOne, animatingTwo, animatingThree, animatingFour, animatingFive;

    private boolean autoRollPending = false;

    // Refresh clock
    private Timer refreshTimer;
    /**
     * A TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks, so
     * restarting the refresh needs a new instance of each. Timer runs its tasks on a background
     * thread, so any view change made from a task has to be posted to the UI thread.
     */
    private TimerTask refreshTask;

    // Ad banner
    private AdTakeover adBanner = null;
    /**
     * Created along with the activity, while adBanner stays null until it is assigned.
     */
    private AdCallbackHandler adListener = new AdCallbackHandler();

    // Game data
    private String currentPlayerId;
    private String lastRollKey;
    private int gameId;
    private String gameIdValue;

    private boolean adShown = false;

}

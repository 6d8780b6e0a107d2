/*
 * Runs one classic Yatzy game: the game named by the intent's id is fetched, both score columns
 * are shown, and the local player rolls, holds and scores five dice, sending each choice to the
 * server. onCreate sizes a GameLayout3, and initGameBoard binds, styles and wires the views before
 * loadGame requests the game. updateTurnState rebuilds the screen from gameSession, the GameRecord
 * that the roll, dice and category listeners also read and write. Throw values come from the
 * session's dice sets and are cached in a per-game file. While the other player moves, a Timer
 * reloads the game; ads are requested unless the premium preference is set.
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
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.dradebex.game.GameParser3;
import com.dradebex.game.GameRecord;
import com.dradebex.game.ScoreRules;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classic Yatzy game board screen.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    /**
     * Tag for this screen's Log.d output when AppConstants.DEBUG_LOGGING is on; the nested
     * listeners and runnables reach it through getLogTag.
     */
    private static final String LOG_TAG = ClassicYatzyGameBoardActivity.class.getSimpleName();

    /**
     * Intent extra key for the game id. initGameBoard, onSaveInstanceState and
     * onRestoreInstanceState spell the same key as the literal "gameID", so changing this value
     * alone would only change the extra that openChat passes to the chat screen.
     */
    public static final String GAME_ID = "gameID";

    /**
     * Positions in the lists built by showGameMenu: index 1 saves the scoreboard image, 2 opens
     * chat and 3 resigns an active game or shares a finished one. Index 0, add to friends, is
     * matched by a literal case 0. Reordering the menu items without these values would run the
     * wrong action for a choice.
     */
    private static final int OPTION_SAVE_SCOREBOARD = 1;
    private static final int OPTION_CHAT = 2;
    private static final int OPTION_RESIGN = 3;

    private static final int SMALL_STRAIGHT_LENGTH = 4;
    private static final int OPTION_FIVE = 5;
    private static final int OPTION_SIX = 6;

    // Message keys
    private static final String ARG_ONE = "1";
    /**
     * Reply code from the invitation request that sendGameInvitation answers with the
     * unknown-player dialog; the other two replies it acts on are compared against the literals
     * "4" and "1" instead of the constants above.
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

    /**
     * Throws per turn. updateTurnState treats a throws-left count below this as a turn already
     * under way: with 3 left it shows throws_left_info together with the game note, with 2 or 1
     * the throws_left text with the count, and at 0 the no_throws_left text.
     */
    private static final int MAX_THROWS = 3;
    private static final int MAX_HOLDS = 4;

    // Main layout
    private RelativeLayout boardLayout;
    /**
     * Geometry helper built in onCreate from the screen size. applyStyling and playFrameAnimation
     * ask it to size and place views, so it must exist before initGameBoard runs, which is why
     * onCreate creates it first.
     */
    private GameLayout3 gameBoard;
    /**
     * Current game state parsed from the server. It is null until the first reply, is replaced by
     * a freshly parsed record after each submitted draw, and is cleared in onDestroy; most methods
     * here assume it is set when they run.
     */
    private GameRecord gameSession;

    // Handler and state
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    /**
     * True until loadAd next resets and reinitializes the ad providers. finishOrRestart and the ad
     * listener set it back to true so the next load starts fresh, and the refresh timer passes its
     * current value to loadGame as the byScheduler flag.
     */
    private boolean firstAdLoad = true;
    private boolean paused = false;

    // board images
    private ImageView gameTypeImage, backgroundImage, shadowImage, lastDrawImage, gameInfoBackground;
    // header buttons
    private ImageView backButton, menuButton, chatButton, rollButton;
    // dice, their locks and their roll animations
    private ImageView lockImage1, lockImage2, lockImage3, lockImage4, lockImage5;
    /**
     * Each die image's tag holds its face value as an Integer, written by restoreDice and
     * setDiceFaceImage. The die click listeners redraw from it, and readDiceValues takes a held
     * die's value from it rather than from the session's dice set.
     */
    private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5;
    /**
     * Animation views shown in place of each rolling die. startRollAnimations hides the real die
     * and shows its animation view for every unheld die, then sets the animation view to GONE when
     * that die's delayed stop runs.
     */
    private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5;

    // header text views
    private TextView playerOneName, playerTwoName, gameInfo, chatCounter, throwsLeft;

    // category name labels
    private TextView onesLabel, twosLabel, threesLabel, foursLabel, fivesLabel, sixesLabel;
    /**
     * Row captions next to the score columns; applyStyling places all eighteen with
     * layoutScoreNames in row order, from ones through sum and bonus down to total, and
     * showAllScoreViews makes them visible.
     */
    private TextView sumLabel, bonusLabel, onePairLabel, twoPairsLabel, threeOfKindLabel, fourOfKindLabel;
    private TextView smallStraightLabel, largeStraightLabel, fullHouseLabel, chanceLabel, yatzyLabel, totalLabel;

    // dice category buttons
    private Button onesButton, twosButton, threesButton, foursButton, fivesButton, categoryButton6;
    /**
     * Category buttons, one per scoring row. highlightAvailableCategories writes into each
     * button's text the score it would earn for the current dice, and categoryClickListener parses
     * that text back with Integer.parseInt as the score to record, so the text must stay a plain
     * integer.
     */
    private Button onePairButton, twoPairsButton, threeOfKindButton, fourOfKindButton,
    smallStraightButton, largeStraightButton, fullHouseButton;
    private Button chanceButton, yatzyButton;

    // player one score section categories
    private TextView boardAOnes, boardATwos, boardAThrees, boardAFours, boardAFives, boardASixes;
    /**
     * Column filled by the refreshBoardA methods. When the local player is player one it shows
     * player two's scores, otherwise player one's, so it always holds the opponent of the person
     * using this screen.
     */
    private TextView boardAUpperTotal, boardABonus, boardACategory7, boardACategory8;
    private TextView boardACategory9, boardACategory10, boardACategory11, boardACategory12;
    private TextView boardACategory13, boardACategory14, boardACategory15, boardATotal;

    // player two score section categories
    private TextView boardBOnes, boardBTwos, boardBThrees, boardBFours, boardBFives, boardBSixes;
    /**
     * Column filled by the refreshBoardB methods. updatePlayerNames routes the local player's own
     * scores here whichever player number they have, and categoryClickListener writes a newly
     * chosen score straight into this column.
     */
    private TextView boardBUpperTotal, boardBBonus, boardBCategory7, boardBCategory8;
    private TextView boardBCategory9, boardBCategory10, boardBCategory11, boardBCategory12;
    private TextView boardBCategory13, boardBCategory14, boardBCategory15, boardBTotal;

    // Ad banner container
    private RelativeLayout adContainer;

    /**
     * Fields without an initializer start at Java's defaults: selectedMenuOption at 0 and the
     * booleans at false.
     */
    private int selectedMenuOption;
    /**
     * Set by fadeOutOverlay and not cleared, so the fade can run only once.
     */
    private boolean busy;
    /**
     * Set while a draw is being submitted; the reply handlers clear it.
     */
    private boolean submitting;
    /**
     * Category key, "1" to "15", tapped once with selectSafeMode on and waiting for a second tap.
     * The empty string means none; the roll listener clears it before each throw, and
     * setArrowButton draws the button whose key matches it with the _held arrow image.
     */
    private String pendingCategory = "";
    /**
     * While true, enableBackButton, enableMenuButton and updateChatButtonState leave their buttons
     * off, back presses and key-ups are ignored and the roll listener refuses to roll.
     * updateTurnState, finishOrRestart and the ad listener set it back to false before re-enabling
     * controls.
     */
    private boolean controlsLocked = false;
    /**
     * Row tapped in showGameOverDialog's choice list, or -1 when none; the OK handler runs the
     * matching action and then resets it to -1 so the next dialog starts without a choice.
     */
    private int selectedGameOverOption;

    // Dice hold state
    private boolean dice1Held, dice2Held, dice3Held, dice4Held, dice5Held;

    // Sound
    private SoundPlayer notifier = null;

    // Dice animation
    private Drawable[] diceDrawables, diceDrawables2;
    /**
     * Set when a die starts its roll animation and cleared by that die's delayed stop runnable.
     * While any of the five is true, onBackPressed and onKeyUp ignore back, and the die's own
     * click listener ignores taps so its hold cannot change mid-roll.
     */
    private boolean animatingOne, animatingTwo, animatingThree, animatingFour, animatingFive;

    /**
     * When true, the next updateTurnState on the local player's turn plays the elevator sound even
     * for a refreshed load, then clears the flag so the sound plays only once.
     */
    private boolean autoRollPending = false;

    // Refresh clock
    private Timer refreshTimer;
    /**
     * Polling timer and its task, created together by startAutoSaveTimer only while it is the
     * other player's turn. Both are cancelled and nulled when the turn passes to the local player,
     * when the game is over and in onDestroy.
     */
    private TimerTask refreshTask;

    // Ad takeover
    private AdTakeover adBanner = null;
    /**
     * Passed with every takeover request and set on the returned banner, so a closed or failed ad
     * can return the board to play or close it; onDestroy drops it.
     */
    private AdListenerImpl adListener = new AdListenerImpl();

    // Game data
    private String currentPlayerId;
    /**
     * Category key of the tap being handled by categoryClickListener, "1" for ones through "15"
     * for Yatzy; it is sent with the draw and compared with pendingCategory when selectSafeMode is
     * on.
     */
    private String selectedCategory;
    /**
     * Game id read from the intent extra; -1 means the extra was missing. It names the game in
     * loadGame requests and is passed on to the chat screen.
     */
    private int gameId;
    /**
     * Score text taken from the tapped category button; it is parsed into the session and also
     * sent, unparsed, with the draw request.
     */
    private String selectedScore;

    /**
     * Set on the first roll so that roll requests an ad; later rolls of the same activity instance
     * skip the request.
     */
    private boolean adShown = false;



    /**
     * Sets up the board for the game given in the intent extras,
     * or closes the activity when that is not possible.
     */
    private void initGameBoard() {
        // exit if it's already closing
        if (this.isFinishing()) {
            return;
        }
        // prepare the screen
        if (this.hasLoginCredentials()) {

            // Without any extras there is no game id to load, so the screen closes before the
            // layout is inflated or any view is bound.
            final BaseBundle extras = this.getIntent().getExtras();
            if (extras == null) {
                this.finish();
                return;
            }

            // getInt falls back to -1 when the gameID extra is missing, and that value closes the
            // screen.
            this.gameId = extras.getInt("gameID", -1);
            if (this.gameId == -1) {
                this.finish();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

            // currentPlayerId is the lowercased stored email and becomes the key for every
            // per-player question put to gameSession; an empty stored email closes the screen.
            this.currentPlayerId = prefs.getString("email", "").toLowerCase();
            if (this.currentPlayerId.equals("")) {
                this.finish();
            }

            // Any exception while binding views, loading drawables, wiring listeners, styling or
            // starting the load is caught below and closes the screen. The lastdraw array above
            // holds the eight frames looped by playFrameAnimation.
            try {
                // bind views with their definition in the XML
                this.bindViews();

                // obtain dice images
                this.diceDrawables = new Drawable[] {
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw1"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw2"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw3"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw4"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw5"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw6"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw7"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "lastdraw8")
                };
                // Twenty rolling frames for createDiceAnimation. The five dice start at indexes 0,
                // 4, 8, 12 and 14 of this array, so it must keep at least fifteen entries; both
                // arrays are dropped again in onDestroy.
                this.diceDrawables2 = new Drawable[] {
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice1"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice2"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice3"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice4"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice5"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice6"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice7"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice8"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice9"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice10"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice11"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice12"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice13"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice14"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice15"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice16"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice17"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice18"),
                    DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice19"), DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "animdice20")
                };

                // Back and menu are enabled at once, back only if controlsLocked is false, but
                // loadGame at the end of this setup turns back, chat and menu off again while its
                // request is pending.
                this.enableBackButton();
                // set the button states
                this.menuButton.setEnabled(true);
                // When AppUtils.isGuestEmail accepts the stored email, chat is disabled and shown
                // with its pressed image, the look used for disabled header buttons; for other
                // accounts it is enabled.
                if (AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(
                         this.getBaseContext()).getString("email", ""))) {
                    this.chatButton.setEnabled(false);
                    this.chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "button_chat_down"));
                } else {
                    this.chatButton.setEnabled(true);
                }

                // disable the dice
                this.diceImage1.setEnabled(false);
                // Dice stay disabled and hidden until a throw is shown, either by restoreDice from
                // the saved file when the local player's turn is loaded or by the roll animations.
                this.diceImage2.setEnabled(false);
                this.diceImage3.setEnabled(false);
                this.diceImage4.setEnabled(false);
                this.diceImage5.setEnabled(false);

                // hide the dice and their locks
                this.diceImage1.setVisibility(View.INVISIBLE);
                this.diceImage2.setVisibility(View.INVISIBLE);
                this.diceImage3.setVisibility(View.INVISIBLE);
                this.diceImage4.setVisibility(View.INVISIBLE);
                this.diceImage5.setVisibility(View.INVISIBLE);
                this.lockImage1.setVisibility(View.INVISIBLE);
                this.lockImage2.setVisibility(View.INVISIBLE);
                this.lockImage3.setVisibility(View.INVISIBLE);
                this.lockImage4.setVisibility(View.INVISIBLE);
                this.lockImage5.setVisibility(View.INVISIBLE);

                this.rollButton.setEnabled(false);
                // disableCategoryButtons also sets each category button to GONE through
                // setButtonEnabled, so no category can be tapped before the game is loaded.
                this.disableCategoryButtons();

                // set the listeners
                this.onesButton.setOnClickListener(this.categoryClickListener);
                // All fifteen category buttons share categoryClickListener, which tells them apart
                // by comparing view ids.
                this.twosButton.setOnClickListener(this.categoryClickListener);
                this.threesButton.setOnClickListener(this.categoryClickListener);
                this.foursButton.setOnClickListener(this.categoryClickListener);
                this.fivesButton.setOnClickListener(this.categoryClickListener);
                this.categoryButton6.setOnClickListener(this.categoryClickListener);
                this.onePairButton.setOnClickListener(this.categoryClickListener);
                this.twoPairsButton.setOnClickListener(this.categoryClickListener);
                this.threeOfKindButton.setOnClickListener(this.categoryClickListener);
                this.fourOfKindButton.setOnClickListener(this.categoryClickListener);
                this.smallStraightButton.setOnClickListener(this.categoryClickListener);
                this.largeStraightButton.setOnClickListener(this.categoryClickListener);
                this.fullHouseButton.setOnClickListener(this.categoryClickListener);
                this.chanceButton.setOnClickListener(this.categoryClickListener);
                this.yatzyButton.setOnClickListener(this.categoryClickListener);

                // back button listeners
                this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the board only when areControlsLocked reports false for this
                        // activity. While it reports true, back taps are ignored.
                        if (!areControlsLocked(ClassicYatzyGameBoardActivity.this)) {
                            ClassicYatzyGameBoardActivity.this.finish();
                        }
                    }
                });

                // set the button images manually on press and release
                this.backButton.setOnTouchListener(new View.OnTouchListener() {
                    // The back image is swapped for its pressed drawable on touch and restored on
                    // release; the chat, menu and roll touch listeners below follow the same
                    // pattern with their own drawables.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity
                                .getBackButtonImage(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            // A disabled back button keeps its current image; the touch neither
                            // swaps drawables nor consumes the event.
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                                DrawableCache.getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_back_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                                DrawableCache.getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_back"));
                        }

                        // Returning false leaves the touch unconsumed, so the view still performs
                        // its click and the click listener set above runs.
                        return false;
                    }
                });

                this.chatButton.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Handle click event on chat button.
                     */
                    @Override
                    public void onClick(View v) {
                        // openChat itself checks whether the screen is finishing, whether a
                        // session exists and whether the chat preference is on.
                        ClassicYatzyGameBoardActivity.callOpenChat(ClassicYatzyGameBoardActivity.this);
                    }
                });

                // set the button images manually on press and release
                this.chatButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity
                                .getChatButton(ClassicYatzyGameBoardActivity.this).isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                                           "button_chat_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_chat"));
                        }

                        return false;
                    }
                });

                // menu button listeners
                this.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showGameMenu returns without a dialog until gameSession is set.
                        ClassicYatzyGameBoardActivity.callShowGameMenu(ClassicYatzyGameBoardActivity.this);
                    }
                });

                // set the button images manually on press and release
                this.menuButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity.getMenuButton(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                                           "button_menu_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_menu"));
                        }

                        return false;
                    }
                });

                // set the button images manually on press and release
                this.rollButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity.getRollButton(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.roll)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "roll_white"));
                        }

                        // The touch listener sees ACTION_UP before the view performs its click, so
                        // when RollButtonListener then disables the button, its roll_disabled
                        // image replaces the roll_black set here.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.roll)).setImageDrawable(DrawableCache
                                .getInstance().loadDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "roll_black"));
                        }

                        return false;
                    }
                });

                // roll and dice click listeners
                this.rollButton.setOnClickListener(new RollButtonListener());
                // Each die has its own listener class, differing only in the die's rolling and
                // held flags, image, lock marker and fallback score slot.
                this.diceImage1.setOnClickListener(new Die1ClickListener());
                this.diceImage2.setOnClickListener(new Die2ClickListener());
                this.diceImage3.setOnClickListener(new Die3ClickListener());
                this.diceImage4.setOnClickListener( new Die4ClickListener());
                this.diceImage5.setOnClickListener( new Die5ClickListener());

                // Styling must follow bindViews, since it sizes and decorates the bound views, and
                // it needs the gameBoard built in onCreate.
                this.applyStyling();

                // Score labels, names and header controls are made visible before the first load
                // so the board shows while loadGame waits for the server.
                this.showAllScoreViews();
                // true is passed as loadGame's byScheduler argument, which loadGame forwards to
                // ServerRequests2.getGame and to the GameServerCallback it creates.
                this.loadGame(true);

            } catch (Exception e) {

                this.finish();
            }

        } else {
            this.setVisible(false);
            this.finish();
        }

    }

    /**
     * Inflates the board layout and binds its views.
     */
    private void bindViews() {
        // The layout must be inflated first; the findViewById calls below search the inflated
        // content.
        this.setContentView(R.layout.classicyatzygameboard);
        this.boardLayout = this.findViewById(R.id.gameBoard);
        this.gameTypeImage = this.findViewById(R.id.gameTypeImage);
        this.backgroundImage = this.findViewById(R.id.gameBg);
        this.shadowImage = this.findViewById(R.id.shadow);
        this.playerOneName = this.findViewById(R.id.playerone);
        this.playerTwoName = this.findViewById(R.id.playertwo);
        this.backButton = this.findViewById(R.id.back);
        this.menuButton = this.findViewById(R.id.menu);
        this.chatButton = this.findViewById(R.id.chat);
        this.chatCounter = this.findViewById(R.id.chatCounter);
        this.gameInfo = this.findViewById(R.id.gameinfo);
        this.gameInfoBackground = this.findViewById(R.id.gameinfoBg);
        this.rollButton = this.findViewById(R.id.roll);
        this.throwsLeft = this.findViewById(R.id.throwsLeft);
        this.lockImage1 = this.findViewById(R.id.lock1);
        this.lockImage2 = this.findViewById(R.id.lock2);
        this.lockImage3 = this.findViewById(R.id.lock3);
        this.lockImage4 = this.findViewById(R.id.lock4);
        this.lockImage5 = this.findViewById(R.id.lock5);
        this.diceImage1 = this.findViewById(R.id.diceImage1);
        this.diceImage2 = this.findViewById(R.id.diceImage2);
        this.diceImage3 = this.findViewById(R.id.diceImage3);
        this.diceImage4 = this.findViewById(R.id.diceImage4);
        this.diceImage5 = this.findViewById(R.id.diceImage5);
        this.lastDrawImage = this.findViewById(R.id.lastDraw);
        this.diceAnimImage1 = this.findViewById(R.id.diceAnimImage1);
        this.diceAnimImage2 = this.findViewById(R.id.diceAnimImage2);
        this.diceAnimImage3 = this.findViewById(R.id.diceAnimImage3);
        this.diceAnimImage4 = this.findViewById(R.id.diceAnimImage4);
        this.diceAnimImage5 = this.findViewById(R.id.diceAnimImage5);
        this.onesButton = this.findViewById(R.id.onesButton);
        this.twosButton = this.findViewById(R.id.twosButton);
        this.threesButton = this.findViewById(R.id.threesButton);
        this.foursButton = this.findViewById(R.id.foursButton);
        this.fivesButton = this.findViewById(R.id.fivesButton);
        this.categoryButton6 = this.findViewById(R.id.sixiesButton);
        this.onePairButton = this.findViewById(R.id.onePairButton);
        this.twoPairsButton = this.findViewById(R.id.twoPairsButton);
        this.threeOfKindButton = this.findViewById(R.id.threeOfKindButton);
        this.fourOfKindButton = this.findViewById(R.id.fourOfKindButton);
        this.smallStraightButton = this.findViewById(R.id.smallStraightButton);
        this.largeStraightButton = this.findViewById(R.id.largeStraightButton);
        this.fullHouseButton = this.findViewById(R.id.fullHouseButton);
        this.chanceButton = this.findViewById(R.id.chanceButton);
        this.yatzyButton = this.findViewById(R.id.yatzyButton);
        this.onesLabel = this.findViewById(R.id.onesLabel);
        this.twosLabel = this.findViewById(R.id.twosLabel);
        this.threesLabel = this.findViewById(R.id.threesLabel);
        this.foursLabel = this.findViewById(R.id.foursLabel);
        this.fivesLabel = this.findViewById(R.id.fivesLabel);
        this.sixesLabel = this.findViewById(R.id.sixesLabel);
        this.sumLabel = this.findViewById(R.id.sumLabel);
        this.bonusLabel = this.findViewById(R.id.bonusLabel);
        this.onePairLabel = this.findViewById(R.id.onePairLabel);
        this.twoPairsLabel = this.findViewById(R.id.twoPairsLabel);
        this.threeOfKindLabel = this.findViewById(R.id.threeOfKindLabel);
        this.fourOfKindLabel = this.findViewById(R.id.fourOfKindLabel);
        this.smallStraightLabel = this.findViewById(R.id.smallStraightLabel);
        this.largeStraightLabel = this.findViewById(R.id.largeStraightLabel);
        this.fullHouseLabel = this.findViewById(R.id.fullHouseLabel);
        this.chanceLabel = this.findViewById(R.id.chanceLabel);
        this.yatzyLabel = this.findViewById(R.id.yatzyLabel);
        this.totalLabel = this.findViewById(R.id.totalLabel);
        // player1_* views become column A and player2_* views column B; which player's scores they
        // show is decided later by updatePlayerNames, not by these ids.
        this.boardAOnes = this.findViewById(R.id.player1_onesLabel);
        this.boardATwos = this.findViewById(R.id.player1_twosLabel);
        this.boardAThrees = this.findViewById(R.id.player1_threesLabel);
        this.boardAFours = this.findViewById(R.id.player1_foursLabel);
        this.boardAFives = this.findViewById(R.id.player1_fivesLabel);
        this.boardASixes = this.findViewById(R.id.player1_sixiesLabel);
        this.boardAUpperTotal = this.findViewById(R.id.player1_sumLabel);
        this.boardABonus = this.findViewById(R.id.player1_bonusLabel);
        this.boardACategory7 = this.findViewById(R.id.player1_onePairLabel);
        this.boardACategory8 = this.findViewById(R.id.player1_twoPairsLabel);
        this.boardACategory9 = this.findViewById(R.id.player1_threeOfKindLabel);
        this.boardACategory10 = this.findViewById(R.id.player1_fourOfKindLabel);
        this.boardACategory11 = this.findViewById(R.id.player1_smallStraightLabel);
        this.boardACategory12 = this.findViewById(R.id.player1_largeStraightLabel);
        this.boardACategory13 = this.findViewById(R.id.player1_fullHouseLabel);
        this.boardACategory14 = this.findViewById(R.id.player1_chanceLabel);
        this.boardACategory15 = this.findViewById(R.id.player1_yatzyLabel);
        this.boardATotal = this.findViewById(R.id.player1_totalLabel);
        this.boardBOnes = this.findViewById(R.id.player2_onesLabel);
        this.boardBTwos = this.findViewById(R.id.player2_twosLabel);
        this.boardBThrees = this.findViewById(R.id.player2_threesLabel);
        this.boardBFours = this.findViewById(R.id.player2_foursLabel);
        this.boardBFives = this.findViewById(R.id.player2_fivesLabel);
        this.boardBSixes = this.findViewById(R.id.player2_sixiesLabel);
        this.boardBUpperTotal = this.findViewById(R.id.player2_sumLabel);
        this.boardBBonus = this.findViewById(R.id.player2_bonusLabel);
        this.boardBCategory7 = this.findViewById(R.id.player2_onePairLabel);
        this.boardBCategory8 = this.findViewById(R.id.player2_twoPairsLabel);
        this.boardBCategory9 = this.findViewById(R.id.player2_threeOfKindLabel);
        this.boardBCategory10 = this.findViewById(R.id.player2_fourOfKindLabel);
        this.boardBCategory11 = this.findViewById(R.id.player2_smallStraightLabel);
        this.boardBCategory12 = this.findViewById(R.id.player2_largeStraightLabel);
        this.boardBCategory13 = this.findViewById(R.id.player2_fullHouseLabel);
        this.boardBCategory14 = this.findViewById(R.id.player2_chanceLabel);
        this.boardBCategory15 = this.findViewById(R.id.player2_yatzyLabel);
        this.boardBTotal = this.findViewById(R.id.player2_totalLabel);
        // without the premium version the banner fills its parent
        if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false)) {
            // Only non-premium users bind adContainer; for premium users it stays null, and loadAd
            // also requests no banner for them, so the ad code that attaches or hides the
            // container is not reached with a null container while the preference is unchanged.
            this.adContainer = this.findViewById(R.id.banner);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.adContainer.setLayoutParams(params);
            this.adContainer.requestLayout();
        }
    }



   /**
    * Asks the server to invite the other player of this game to a new game using the stored
    * credentials; both game-over dialogs call it from their rematch choice.
    */
   private void sendGameInvitation() {
      ServerRequests2.sendInvitationWithLimit(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
              PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), this.gameSession.getOtherPlayerEmail(this.currentPlayerId),
              new ResponseCallback() {
         @Override
         public void onReply(final String response) {
            // Handling is posted to uiHandler so it runs on the main thread; after onDestroy that
            // handler is null and the reply is dropped.
            final Handler handler = ClassicYatzyGameBoardActivity.this.uiHandler;
            if (handler == null) {
               return;
            }
            handler.post(new Runnable() {
               @Override
               public void run() {
                  if (ClassicYatzyGameBoardActivity.this.isFinishing()) {
                     return;
                  }
                  // Only three replies are acted on: "4" shows the game-limit dialog,
                  // RESPONSE_UNKNOWN_PLAYER the unknown-player dialog, and "1" a toast after which
                  // the board closes. Any other reply, and any failure, leaves the screen as it
                  // is.
                  if (response.equals("4")) {
                     ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                     AppUtils.showMessageDialog(activity, activity.getString(R.string.invite),
                             ClassicYatzyGameBoardActivity.this.getString(R.string.you_cannot_start_anymore_games));
                  } else if (response.equals(RESPONSE_UNKNOWN_PLAYER)) {
                     AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, "Unknown Player",
                             "Could not find information about the other player.");
                  } else if (response.equals("1")) {
                     AppUtils.showToast(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                             ClassicYatzyGameBoardActivity.this.getString(R.string.game_invitation_was_sent));
                     ClassicYatzyGameBoardActivity.this.finish();
                  }
               }
            });
         }

         @Override
         public void onFailure(ServerError error) {
         }
      });
   }
   
   private void disableAllButtons() {
	      this.onesButton.setEnabled(false);
	      this.twosButton.setEnabled(false);
	      this.threesButton.setEnabled(false);
	      this.foursButton.setEnabled(false);
	      this.fivesButton.setEnabled(false);
	      this.categoryButton6.setEnabled(false);
	      this.onePairButton.setEnabled(false);
	      this.twoPairsButton.setEnabled(false);
	      this.threeOfKindButton.setEnabled(false);
	      this.fourOfKindButton.setEnabled(false);
	      this.smallStraightButton.setEnabled(false);
	      this.largeStraightButton.setEnabled(false);
	      this.fullHouseButton.setEnabled(false);
	      this.chanceButton.setEnabled(false);
	      this.yatzyButton.setEnabled(false);
   }

   /**
    * Loops the diceDrawables frames at 50 ms each until the animation is stopped, so n frames make
    * an n × 50 ms cycle (six frames give 300 ms). diceDrawables and lastDrawImage must be
    * non-null, and both are cleared in onDestroy.
    */
   private void playFrameAnimation(int position) {
      AnimationDrawable animation = new AnimationDrawable();

      for(int i = 0; i < this.diceDrawables.length; ++i) {
         animation.addFrame(this.diceDrawables[i], 50);
      }

      animation.setOneShot(false);
      this.lastDrawImage.setBackgroundDrawable(animation);
      animation.start();
      this.lastDrawImage.setVisibility(View.VISIBLE);
      // position is the played category index from playedCategoryIndex, 1 for ones to 15 for
      // Yatzy; updateTurnState calls this only when that index is above 0, and gameBoard places
      // the last-draw image from it.
      this.gameBoard.layoutColumnImage(this.lastDrawImage, position);
   }

   private void disableBackButton() {
      this.backButton.setClickable(false);
      this.backButton.setEnabled(false);
      // The pressed image doubles as the disabled look, the same convention used for the menu and
      // chat buttons.
      this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "button_back_down"));
   }

   private void enableBackButton() {
      // While controlsLocked is true this leaves back disabled, so code that unlocks must clear
      // the flag before calling it, as updateTurnState, finishOrRestart and the ad listener do.
      if (!this.controlsLocked) {
         this.backButton.setClickable(true);
         this.backButton.setEnabled(true);
         this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "button_back"));
      }

   }

   private void setButtonEnabled(Button button, boolean state) {
      // false also sets GONE, so a hidden category gives up its layout space rather than just
      // greying out; true makes it VISIBLE and clickable again.
      button.setVisibility(state?View.VISIBLE:View.GONE);
      button.setEnabled(state);
   }

   @Override
   public void onAttachedToWindow() {
      boolean locked = this.controlsLocked;
      super.onAttachedToWindow();
   }

   @Override
   public void onBackPressed() {
      // Back is swallowed while any die is still animating or controls are locked, so the activity
      // cannot be left in the middle of a roll.
      if (!this.animatingOne && !this.animatingTwo && !this.animatingThree && !this.animatingFour && !this.animatingFive && !this.controlsLocked) {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Bound to the main looper, so runnables posted from server callbacks and the roll
      // completion check run on the UI thread; onDestroy clears and nulls it, and reply handlers
      // that test getMainHandler for null then drop their work.
      this.uiHandler = new Handler(Looper.getMainLooper());
      DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
      this.displayMetrics = metrics;
      // On SDK 28 and above, 50 px is taken off the usable height before sizing the layout. For
      // example, a 1080×2280 screen gives GameLayout3 1080×2230. The value is raw pixels and is not
      // scaled by density.
      int navBarHeight = Build.VERSION.SDK_INT >= 28 ? 50 : 0;

      this.gameBoard = new GameLayout3(metrics.widthPixels, metrics.heightPixels - navBarHeight);
      // gameBoard and displayMetrics are assigned before initGameBoard runs.
      this.initGameBoard();
   }

   @Override
   protected void onDestroy() {
      // Cancelling the task and the timer stops the periodic reload; purge then removes cancelled
      // tasks from the timer's queue.
      if (this.refreshTask != null) {
         this.refreshTask.cancel();
         this.refreshTask = null;
      }

      if (this.refreshTimer != null) {
         this.refreshTimer.cancel();
         this.refreshTimer.purge();
         this.refreshTimer = null;
      }

      DrawableCache.getInstance().clear();
      // Drawables are unbound from the board's view tree before the view references below are
      // dropped.
      AppUtils.unbindDrawables(this.findViewById(R.id.gameBoard));
      // Banner teardown only applies to non-premium users, the only ones for whom loadAd requests
      // takeovers; adBanner and adContainer are cleared for everyone just after.
      if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false)) {
         if (this.adBanner != null) {
            this.adBanner.destroy();
         }

         AdTakeoverManager.getInstance().reset();
      }

      // removeAllViews detaches any takeover still attached to the container before the reference
      // is dropped.
      this.adBanner = null;
      if (this.adContainer != null) {
         this.adContainer.removeAllViews();
         this.adContainer = null;
      }

      this.adListener = null;
      this.categoryClickListener = null;
      // yatzyButton stands in for the views bound by bindViews: when it is null, setup stopped
      // before binding it and the listener removal below is skipped.
      if (this.yatzyButton != null) {
         this.onesButton.setOnClickListener(null);
         this.twosButton.setOnClickListener(null);
         this.threesButton.setOnClickListener(null);
         this.foursButton.setOnClickListener(null);
         this.fivesButton.setOnClickListener(null);
         this.categoryButton6.setOnClickListener(null);
         this.onePairButton.setOnClickListener(null);
         this.twoPairsButton.setOnClickListener(null);
         this.threeOfKindButton.setOnClickListener(null);
         this.fourOfKindButton.setOnClickListener(null);
         this.smallStraightButton.setOnClickListener(null);
         this.largeStraightButton.setOnClickListener(null);
         this.fullHouseButton.setOnClickListener(null);
         this.chanceButton.setOnClickListener(null);
         this.yatzyButton.setOnClickListener(null);
         this.backButton.setOnClickListener(null);
         this.backButton.setOnTouchListener(null);
         this.chatButton.setOnClickListener(null);
         this.chatButton.setOnTouchListener(null);
         this.menuButton.setOnClickListener(null);
         this.menuButton.setOnTouchListener(null);
         this.rollButton.setOnTouchListener(null);
         this.rollButton.setOnClickListener(null);
         this.diceImage1.setOnClickListener(null);
         this.diceImage2.setOnClickListener(null);
         this.diceImage3.setOnClickListener(null);
         this.diceImage4.setOnClickListener(null);
         this.diceImage5.setOnClickListener(null);
      }
      this.diceDrawables = null;
      this.lastDrawImage = null;
      this.diceDrawables2 = null;
      this.gameSession = null;
      this.onesButton = null;
      this.twosButton = null;
      this.threesButton = null;
      this.foursButton = null;
      this.fivesButton = null;
      this.categoryButton6 = null;
      this.onePairButton = null;
      this.twoPairsButton = null;
      this.threeOfKindButton = null;
      this.fourOfKindButton = null;
      this.smallStraightButton = null;
      this.largeStraightButton = null;
      this.fullHouseButton = null;
      this.chanceButton = null;
      this.yatzyButton = null;
      this.backgroundImage = null;
      this.shadowImage = null;
      this.boardLayout = null;
      this.throwsLeft = null;
      this.chatCounter = null;
      this.onesLabel = null;
      this.twosLabel = null;
      this.threesLabel = null;
      this.foursLabel = null;
      this.fivesLabel = null;
      this.sixesLabel = null;
      this.sumLabel = null;
      this.bonusLabel = null;
      this.onePairLabel = null;
      this.twoPairsLabel = null;
      this.threeOfKindLabel = null;
      this.fourOfKindLabel = null;
      this.smallStraightLabel = null;
      this.largeStraightLabel = null;
      this.fullHouseLabel = null;
      this.chanceLabel = null;
      this.yatzyLabel = null;
      this.totalLabel = null;
      this.boardBOnes = null;
      this.boardBTwos = null;
      this.boardBThrees = null;
      this.boardBFours = null;
      this.boardBFives = null;
      this.boardBSixes = null;
      this.boardBUpperTotal = null;
      this.boardBBonus = null;
      this.boardBCategory7 = null;
      this.boardBCategory8 = null;
      this.boardBCategory9 = null;
      this.boardBCategory10 = null;
      this.boardBCategory11 = null;
      this.boardBCategory12 = null;
      this.boardBCategory13 = null;
      this.boardBCategory14 = null;
      this.boardBCategory15 = null;
      this.boardBTotal = null;
      this.boardAOnes = null;
      this.boardATwos = null;
      this.boardAThrees = null;
      this.boardAFours = null;
      this.boardAFives = null;
      this.boardASixes = null;
      this.boardAUpperTotal = null;
      this.boardABonus = null;
      this.boardACategory7 = null;
      this.boardACategory8 = null;
      this.boardACategory9 = null;
      this.boardACategory10 = null;
      this.boardACategory11 = null;
      this.boardACategory12 = null;
      this.boardACategory13 = null;
      this.boardACategory14 = null;
      this.boardACategory15 = null;
      this.boardATotal = null;
      this.playerOneName = null;
      this.playerTwoName = null;
      this.gameInfo = null;
      this.gameInfoBackground = null;
      // Pending posts on the main handler, such as delayed transitions and the roll completion
      // check, are removed before the handler is nulled.
      this.uiHandler.removeCallbacksAndMessages(null);
      this.uiHandler = null;
      if (this.notifier != null) {
         this.notifier.release();
         this.notifier = null;
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only on SDK levels below 7 does this route the first, non-repeated back press to
      // onBackPressed; super.onKeyDown still runs for every key.
      if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() < 7 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !this.controlsLocked) {
         this.onBackPressed();
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // When no die animates and controls are unlocked, HOME is consumed and BACK calls
      // onBackPressed. super.onKeyUp is never called, so the Activity default, which would also
      // call onBackPressed for back, does not run a second time; every other key-up returns false.
      if (!this.animatingOne && !this.animatingTwo && !this.animatingThree && !this.animatingFour && !this.animatingFive && !this.controlsLocked) {
         if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
         }

         if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
         }
      }

      return false;
   }

   @Override
   protected void onPause() {
      // The takeover is paused before super.onPause, mirroring onResume, which resumes it before
      // super.onResume.
      if (this.adBanner != null) {
         this.adBanner.pause();
      }

      super.onPause();
      // The sound player is released on every pause, so notifier is null between pause and resume;
      // onResume and the play*Sound methods rebuild it.
      if (this.notifier != null) {
         this.notifier.release();
         this.notifier = null;
      }

      // paused stays true from each pause until the next resume, and isPaused reports it.
      this.paused = true;
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // onRestoreInstanceState runs after onStart, so onCreate has already read gameId from the
      // intent and started loading; the restored value only affects later uses such as the chat
      // extras and timer reloads.
      this.gameId = savedInstanceState.getInt("gameID");
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      if (this.adBanner != null) {
         this.adBanner.resume();
      }

      super.onResume();
      this.paused = false;
      // gameSession is null until the first game reply, and refreshChatBadge dereferences it when
      // the chat preference is on.
      if (this.gameSession != null) {
         this.refreshChatBadge();
      }

      // Rebuilds the sound player released in onPause; it stays null when the sound preference is
      // off.
      if (this.notifier == null) {
         this.initSoundPlayer();
      }

   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Stored under the same literal key that onRestoreInstanceState and initGameBoard read.
      outState.putInt("gameID", this.gameId);
   }

   /**
    * Package-level static helpers that let other classes read and write this activity's private
    * state.
    */
   static String getCurrentPlayerId(ClassicYatzyGameBoardActivity instance) {
      return instance.currentPlayerId;
   }

   static void setDie2Rolling(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.animatingTwo = flag;
   }

   static void callHighlightAvailableCategories(ClassicYatzyGameBoardActivity instance) {
      instance.highlightAvailableCategories();
   }

   static Button getFivesButton(ClassicYatzyGameBoardActivity instance) {
      return instance.fivesButton;
   }

   static void setDie2Held(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice2Held = flag;
   }

   static void callDisableRollButton(ClassicYatzyGameBoardActivity instance) {
      instance.disableRollButton();
   }

   static Button getFourOfKindButton(ClassicYatzyGameBoardActivity instance) {
      return instance.fourOfKindButton;
   }

   static void setDie3Rolling(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.animatingThree = flag;
   }

   static void callEnableRollButton(ClassicYatzyGameBoardActivity instance) {
      instance.enableRollButton();
   }

   static Button getFoursButton(ClassicYatzyGameBoardActivity instance) {
      return instance.foursButton;
   }

   static void setDie3Held(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice3Held = flag;
   }

   static void callUpdatePlayerNames(ClassicYatzyGameBoardActivity instance) {
      instance.updatePlayerNames();
   }

   static Button getFullHouseButton(ClassicYatzyGameBoardActivity instance) {
      return instance.fullHouseButton;
   }

   static void setDie4Rolling(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // animatingFour blocks back handling while true.
      instance.animatingFour = flag;
   }

   static void callShowGameOverDialog(ClassicYatzyGameBoardActivity instance) {
      instance.showGameOverDialog();
   }

   static ImageView getGameTypeImage(ClassicYatzyGameBoardActivity instance) {
      return instance.gameTypeImage;
   }

   static void setDie4Held(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice4Held = flag;
   }

   static void callShowGameMenu(ClassicYatzyGameBoardActivity instance) {
      instance.showGameMenu();
   }

   static TextView getGameInfo(ClassicYatzyGameBoardActivity instance) {
      return instance.gameInfo;
   }

   static void setDie5Rolling(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.animatingFive = flag;
   }

   static void callOpenChat(ClassicYatzyGameBoardActivity instance) {
      instance.openChat();
   }

   static Handler getMainHandler(ClassicYatzyGameBoardActivity instance) {
      return instance.uiHandler;
   }

   static void setDie5Held(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice5Held = flag;
   }

   static void callSetDiceEnabled(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.setDiceEnabled(flag);
   }

   /**
    * Read from the refresh TimerTask on the timer's thread and again on the main thread before
    * each reload, so a tick that fires while the screen is paused does nothing.
    */
   static boolean isPaused(ClassicYatzyGameBoardActivity instance) {
      return instance.paused;
   }

   static void setPendingCategory(ClassicYatzyGameBoardActivity instance, String category) {
      instance.pendingCategory = category;
   }

   static void callUpdateCategoryButtons(ClassicYatzyGameBoardActivity instance) {
      instance.updateCategoryButtons();
   }

   static Button getLargeStraightButton(ClassicYatzyGameBoardActivity instance) {
      return instance.largeStraightButton;
   }

   static void setAutoRollPending(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.autoRollPending = flag;
   }

   static String getLogTag() {
      return LOG_TAG;
   }

   static String getPendingCategory(ClassicYatzyGameBoardActivity instance) {
      return instance.pendingCategory;
   }

   static void setSelectedScore(ClassicYatzyGameBoardActivity instance, String score) {
      instance.selectedScore = score;
   }

   static ImageView getLockImage1(ClassicYatzyGameBoardActivity instance) {
      return instance.lockImage1;
   }

   static void setFirstAdLoad(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.firstAdLoad = flag;
   }

   // Currently a no-op hook for preparing a category button.
   private void prepareButton(Button button) {
   }

   static ImageView getLockImage2(ClassicYatzyGameBoardActivity instance) {
      return instance.lockImage2;
   }

   static void setSelectedCategory(ClassicYatzyGameBoardActivity instance, String category) {
      instance.selectedCategory = category;
   }

   static ImageView getLockImage3(ClassicYatzyGameBoardActivity instance) {
      return instance.lockImage3;
   }

   static void setSelectedMenuOption(ClassicYatzyGameBoardActivity instance, int option) {
      instance.selectedMenuOption = option;
   }

   static ImageView getLockImage4(ClassicYatzyGameBoardActivity instance) {
      return instance.lockImage4;
   }

   static void setControlsLocked(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.controlsLocked = flag;
   }

   static ImageView getLockImage5(ClassicYatzyGameBoardActivity instance) {
      return instance.lockImage5;
   }

   static void setAdBanner(ClassicYatzyGameBoardActivity instance, AdTakeover adBanner) {
      instance.adBanner = adBanner;
   }

   static ImageView getMenuButton(ClassicYatzyGameBoardActivity instance) {
      return instance.menuButton;
   }

   static void callSendAddToListRequest(ClassicYatzyGameBoardActivity instance) {
      instance.sendAddToListRequest();
   }

   static Button getOnePairButton(ClassicYatzyGameBoardActivity instance) {
      return instance.onePairButton;
   }

   static void invokePrepareButton(ClassicYatzyGameBoardActivity instance, Button button) {
      instance.prepareButton(button);
   }

   static Button getOnesButton(ClassicYatzyGameBoardActivity instance) {
      return instance.onesButton;
   }

   static void callUpdateTurnState(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.updateTurnState(flag);
   }

   static TextView getBoardBCategory14(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory14;
   }

   static void callShowAdOrExit(ClassicYatzyGameBoardActivity instance) {
      instance.showAdOrExit();
   }

   static TextView getBoardBFives(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBFives;
   }

   static void callClearSavedDice(ClassicYatzyGameBoardActivity instance) {
      instance.clearSavedDice();
   }

   /**
    * Maps a face value to its drawable name, e.g. (true, 4) gives "dice_4_held" and (false, 6)
    * gives "dice_6"; values outside 1 to 6 give the empty name.
    */
   private String buildDiceImageName(boolean isHeld, int diceValue) {
      switch(diceValue) {
      case 1:
         return isHeld ? "dice_1_held" : "dice_1";
      case 2:
         return isHeld ? "dice_2_held" : "dice_2";
      case 3:
         return isHeld ? "dice_3_held" : "dice_3";
      case 4:
         return isHeld ? "dice_4_held" : "dice_4";
      case 5:
         return isHeld ? "dice_5_held" : "dice_5";
      case 6:
         return isHeld ? "dice_6_held" : "dice_6";
      default:
         return "";
      }
   }

   static TextView getBoardBCategory10(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory10;
   }

   static String getDiceImageName(ClassicYatzyGameBoardActivity instance, boolean isHeld, int diceValue) {
      return instance.buildDiceImageName(isHeld, diceValue);
   }

   static TextView getBoardBFours(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBFours;
   }

   static void callFetchServerUpdates(ClassicYatzyGameBoardActivity instance) {
      instance.fetchServerUpdates();
   }

   static TextView getBoardBCategory13(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory13;
   }

   /**
    * position runs from 1 to 5; the value comes from the dice set chosen by the current throws
    * left, not from the die's image tag.
    */
   static int getDiceScore(ClassicYatzyGameBoardActivity instance, int position) {
      return instance.readDieFromRoll(position);
   }

   static TextView getBoardBCategory12(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory12;
   }

   static void callDisableCategoryButtons(ClassicYatzyGameBoardActivity instance) {
      instance.disableCategoryButtons();
   }

   static TextView getBoardBCategory7(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory7;
   }

   static void callLoadGame(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.loadGame(flag);
   }

   static RelativeLayout getAdContainer(ClassicYatzyGameBoardActivity instance) {
      return instance.adContainer;
   }

   static TextView getBoardBOnes(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBOnes;
   }

   static void callPlayLockDiceSound(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSound();
   }

   static ImageView getBackButtonImage(ClassicYatzyGameBoardActivity instance) {
      return instance.backButton;
   }

   static TextView getBoardBSixes(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBSixes;
   }

   static void callPlayLockDiceSoundAgain(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundAgain();
   }

   static Button getChanceButton(ClassicYatzyGameBoardActivity instance) {
      return instance.chanceButton;
   }

   static TextView getBoardBCategory11(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory11;
   }

   static void callPlayLockDiceSoundThird(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundThird();
   }

   static ImageView getChatButton(ClassicYatzyGameBoardActivity instance) {
      return instance.chatButton;
   }

   static TextView getBoardBCategory9(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory9;
   }

   static void callPlayLockDiceSoundFourth(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundFourth();
   }

   static GameRecord getGameSession(ClassicYatzyGameBoardActivity instance) {
      return instance.gameSession;
   }

   static TextView getBoardBThrees(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBThrees;
   }

   static void callPlayLockDiceSoundFifth(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundFifth();
   }

   static ImageView getDiceImage1(ClassicYatzyGameBoardActivity instance) {
      return instance.diceImage1;
   }

   static TextView getBoardBCategory8(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory8;
   }

   static void callShowGameResultMessage(ClassicYatzyGameBoardActivity instance) {
      instance.showGameResultMessage();
   }

   static boolean isDie1Rolling(ClassicYatzyGameBoardActivity instance) {
      return instance.animatingOne;
   }



    private void refreshChatBadge() {
        // chatCounter is null after onDestroy. With the chat preference off the badge keeps
        // whatever visibility it already had.
        if (chatCounter == null) {
            return;
        }

        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
            // Counts are keyed by the other player's email; fetchServerUpdates stores them from
            // MESSAGE reply lines. A count of 3 shows the chat_counter text formatted with 3,
            // while 0 hides the badge.
            int pendingChatCount = CountStore.getInstance().getCount(gameSession.getOtherPlayerEmail(currentPlayerId));

            if (pendingChatCount > 0) {
                chatCounter.setText(String.format(getString(R.string.chat_counter), pendingChatCount));
                chatCounter.setVisibility(View.VISIBLE);
            } else {
                chatCounter.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void disableChatButton() {
        chatButton.setClickable(false);
        chatButton.setEnabled(false);
        chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
    }

    private void updateChatButtonState() {
        // Leaves the chat button alone while controls are locked.
        if (!controlsLocked) {
            // Accounts that AppUtils.isGuestEmail accepts get the disabled chat button even when
            // controls are unlocked; everyone else gets it enabled with its normal image.
            if (AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("email", ""))) {
                disableChatButton();
            } else {
                chatButton.setClickable(true);
                chatButton.setEnabled(true);
                chatButton.setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat")
                );
            }
        }
    }

    /**
     * Makes the score columns, labels, names and controls visible. die3Image, diceImage2,
     * backgroundImage2, bannerImage and chatCounter are not touched and keep their current
     * visibility.
     */
    private void showAllScoreViews() {
        // Dice, locks, dice animation views, the last-draw image and the throws badge are not
        // changed here; initGameBoard hides the dice and locks, and updateTurnState and the roll
        // code decide when those appear.
        backgroundImage.setVisibility(View.VISIBLE);
        shadowImage.setVisibility(View.VISIBLE);
        playerOneName.setVisibility(View.VISIBLE);
        playerTwoName.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        chatButton.setVisibility(View.VISIBLE);
        gameTypeImage.setVisibility(View.VISIBLE);
        gameInfoBackground.setVisibility(View.VISIBLE);
        gameInfo.setVisibility(View.VISIBLE);
        rollButton.setVisibility(View.VISIBLE);

        onesLabel.setVisibility(View.VISIBLE);
        twosLabel.setVisibility(View.VISIBLE);
        threesLabel.setVisibility(View.VISIBLE);
        foursLabel.setVisibility(View.VISIBLE);
        fivesLabel.setVisibility(View.VISIBLE);
        sixesLabel.setVisibility(View.VISIBLE);
        sumLabel.setVisibility(View.VISIBLE);
        bonusLabel.setVisibility(View.VISIBLE);
        onePairLabel.setVisibility(View.VISIBLE);
        twoPairsLabel.setVisibility(View.VISIBLE);
        threeOfKindLabel.setVisibility(View.VISIBLE);
        fourOfKindLabel.setVisibility(View.VISIBLE);
        smallStraightLabel.setVisibility(View.VISIBLE);
        largeStraightLabel.setVisibility(View.VISIBLE);
        fullHouseLabel.setVisibility(View.VISIBLE);
        chanceLabel.setVisibility(View.VISIBLE);
        yatzyLabel.setVisibility(View.VISIBLE);
        totalLabel.setVisibility(View.VISIBLE);

        boardBOnes.setVisibility(View.VISIBLE);
        boardBTwos.setVisibility(View.VISIBLE);
        boardBThrees.setVisibility(View.VISIBLE);
        boardBFours.setVisibility(View.VISIBLE);
        boardBFives.setVisibility(View.VISIBLE);
        boardBSixes.setVisibility(View.VISIBLE);
        boardBUpperTotal.setVisibility(View.VISIBLE);
        boardBBonus.setVisibility(View.VISIBLE);
        boardBCategory7.setVisibility(View.VISIBLE);
        boardBCategory8.setVisibility(View.VISIBLE);
        boardBCategory9.setVisibility(View.VISIBLE);
        boardBCategory10.setVisibility(View.VISIBLE);
        boardBCategory11.setVisibility(View.VISIBLE);
        boardBCategory12.setVisibility(View.VISIBLE);
        boardBCategory13.setVisibility(View.VISIBLE);
        boardBCategory14.setVisibility(View.VISIBLE);
        boardBCategory15.setVisibility(View.VISIBLE);
        boardBTotal.setVisibility(View.VISIBLE);

        boardAOnes.setVisibility(View.VISIBLE);
        boardATwos.setVisibility(View.VISIBLE);
        boardAThrees.setVisibility(View.VISIBLE);
        boardAFours.setVisibility(View.VISIBLE);
        boardAFives.setVisibility(View.VISIBLE);
        boardASixes.setVisibility(View.VISIBLE);
        boardAUpperTotal.setVisibility(View.VISIBLE);
        boardABonus.setVisibility(View.VISIBLE);
        boardACategory7.setVisibility(View.VISIBLE);
        boardACategory8.setVisibility(View.VISIBLE);
        boardACategory9.setVisibility(View.VISIBLE);
        boardACategory10.setVisibility(View.VISIBLE);
        boardACategory11.setVisibility(View.VISIBLE);
        boardACategory12.setVisibility(View.VISIBLE);
        boardACategory13.setVisibility(View.VISIBLE);
        boardACategory14.setVisibility(View.VISIBLE);
        boardACategory15.setVisibility(View.VISIBLE);
        boardATotal.setVisibility(View.VISIBLE);
    }

    private void setDiceFaceImage(int dieIndex, ImageView diceImageView, boolean held) {
        // A draw reply or onDestroy can replace or clear the session while a roll's delayed stop
        // runnables are still pending; with no session the die is left as it is.
        if (gameSession == null) {
            return;
        }

        // dieIndex runs from 1 to 5. The value comes from the set picked by the already
        // decremented throws left, e.g. after the first throw of a turn, with 2 left, from
        // getDiceSet1.
        int dieValue = readDieFromRoll(dieIndex);
        // The tag keeps the shown value so a later hold tap can redraw the die without going back
        // to the session.
        diceImageView.setTag(dieValue);
        diceImageView.setImageDrawable(
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), buildDiceImageName(held, dieValue))
        );
        diceImageView.setVisibility(View.VISIBLE);
    }

    private void fadeOutOverlay() {
        // The fade-out runs only once.
        if (!busy) {
            busy = true;
            // The banner is made visible first so the fade has a shown image to start from.
            gameTypeImage.setVisibility(View.VISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(
                    getBaseContext(),
                    R.anim.fade_out
            );

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Required but no action is needed for this overlay transition.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the fade ends, gameTypeImage becomes GONE and no longer takes layout
                    // space.
                    getGameTypeImage(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Required but the overlay only needs a single pass.
                }
            });

            // setAnimation does not start anything by itself. The fade plays when gameTypeImage is
            // next drawn, unlike with startAnimation.
            gameTypeImage.setAnimation(fadeOut);
        }
    }

    private void disableMenuButton() {
        menuButton.setClickable(false);
        menuButton.setEnabled(false);
        menuButton.setImageDrawable(
                DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down")
        );
    }

    private void enableMenuButton() {
        // Re-enables the menu unless controls are locked.
        if (!controlsLocked) {
            menuButton.setClickable(true);
            menuButton.setEnabled(true);
            menuButton.setImageDrawable(
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu")
            );
        }
    }

    /**
     * Writes player one's scored boxes, the upper subtotal, the bonus or bonus hint and the total
     * into column A; updatePlayerNames and the category listener use it when the local player is
     * player two.
     */
    private void refreshBoardAPlayer1() {
        // Sums ScoreRules.penalty over the upper boxes already scored, and is used only for the
        // label of a bonus not yet settled. With deltas of 4 and -2 it ends at 2, which is shown
        // with bonus_format_plus. A sum of 0 or less is shown with bonus_format.
        int upperSectionTotal = 0;

        // Only scored boxes are written; labels of unscored boxes keep whatever text they already
        // had, since nothing here clears them.
        if (gameSession.isOnesSet()) {
            boardAOnes.setText(String.valueOf(gameSession.getOnes()));
            upperSectionTotal += ScoreRules.penalty(1, gameSession.getOnes());
        }

        if (gameSession.isTwosSet()) {
            boardATwos.setText(String.valueOf(gameSession.getTwos()));
            upperSectionTotal += ScoreRules.penalty(2, gameSession.getTwos());
        }

        if (gameSession.isThreesSet()) {
            boardAThrees.setText(String.valueOf(gameSession.getThrees()));
            upperSectionTotal += ScoreRules.penalty(3, gameSession.getThrees());
        }

        if (gameSession.isFoursSet()) {
            boardAFours.setText(String.valueOf(gameSession.getFours()));
            upperSectionTotal += ScoreRules.penalty(4, gameSession.getFours());
        }

        if (gameSession.isFivesSet()) {
            boardAFives.setText(String.valueOf(gameSession.getFives()));
            upperSectionTotal += ScoreRules.penalty(5, gameSession.getFives());
        }

        if (gameSession.isSixesSet()) {
            boardASixes.setText(String.valueOf(gameSession.getSixes()));
            upperSectionTotal += ScoreRules.penalty(6, gameSession.getSixes());
        }

        // The subtotal label shows gameSession.upperSubtotal(), not the running upperSectionTotal,
        // which only feeds the bonus hint below.
        boardAUpperTotal.setText(String.valueOf(gameSession.upperSubtotal()));

        if (gameSession.isOnesSet()
                && gameSession.isTwosSet()
                && gameSession.isThreesSet()
                && gameSession.isFoursSet()
                && gameSession.isFivesSet()
                && gameSession.isSixesSet()
        ) {
            // With the upper section complete, the final bonus is shown.
            boardABonus.setText(String.valueOf(gameSession.getUpperBonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (gameSession.getUpperBonus() > 0) {
            // A positive bonus is shown as soon as the session reports one, even before all six
            // upper boxes are scored.
            boardABonus.setText(String.valueOf(gameSession.getUpperBonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            // Bonus not settled yet: show the running difference.
            if (upperSectionTotal <= 0) {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            // The hint style differs from the score style, so a settled bonus changes appearance
            // as well as text.
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        // Lower boxes 1 to 9 map in order to one pair, two pairs, three and four of a kind, small
        // and large straight, full house, chance and Yatzy, the rows whose category keys run from
        // "7" to "15".
        if (gameSession.isLower1Set()) {
            boardACategory7.setText(String.valueOf(gameSession.getLower1()));
        }

        if (gameSession.isLower2Set()) {
            boardACategory8.setText(String.valueOf(gameSession.getLower2()));
        }

        if (gameSession.isLower3Set()) {
            boardACategory9.setText(String.valueOf(gameSession.getLower3()));
        }

        if (gameSession.isLower4Set()) {
            boardACategory10.setText(String.valueOf(gameSession.getLower4()));
        }

        if (gameSession.isLower5Set()) {
            boardACategory11.setText(String.valueOf(gameSession.getLower5()));
        }

        if (gameSession.isLower6Set()) {
            boardACategory12.setText(String.valueOf(gameSession.getLower6()));
        }

        if (gameSession.isLower7Set()) {
            boardACategory13.setText(String.valueOf(gameSession.getLower7()));
        }

        if (gameSession.isLower8Set()) {
            boardACategory14.setText(String.valueOf(gameSession.getLower8()));
        }

        if (gameSession.isLower9Set()) {
            boardACategory15.setText(String.valueOf(gameSession.getLower9()));
        }

        // The total is taken from gameSession.total() rather than summed from the labels.
        boardATotal.setText(String.valueOf(gameSession.total()));
    }

    /**
     * Same rules as refreshBoardAPlayer1, writing player one's scores into column B; it is used
     * when the local player is player one.
     */
    private void refreshBoardBPlayer1() {
        int upperSectionTotal = 0;

        if (gameSession.isOnesSet()) {
            boardBOnes.setText(String.valueOf(gameSession.getOnes()));
            upperSectionTotal += ScoreRules.penalty(1, gameSession.getOnes());
        }

        if (gameSession.isTwosSet()) {
            boardBTwos.setText(String.valueOf(gameSession.getTwos()));
            upperSectionTotal += ScoreRules.penalty(2, gameSession.getTwos());
        }

        if (gameSession.isThreesSet()) {
            boardBThrees.setText(String.valueOf(gameSession.getThrees()));
            upperSectionTotal += ScoreRules.penalty(3, gameSession.getThrees());
        }

        if (gameSession.isFoursSet()) {
            boardBFours.setText(String.valueOf(gameSession.getFours()));
            upperSectionTotal += ScoreRules.penalty(4, gameSession.getFours());
        }

        if (gameSession.isFivesSet()) {
            boardBFives.setText(String.valueOf(gameSession.getFives()));
            upperSectionTotal += ScoreRules.penalty(5, gameSession.getFives());
        }

        if (gameSession.isSixesSet()) {
            boardBSixes.setText(String.valueOf(gameSession.getSixes()));
            upperSectionTotal += ScoreRules.penalty(6, gameSession.getSixes());
        }

        boardBUpperTotal.setText(String.valueOf(gameSession.upperSubtotal()));

        if (gameSession.isOnesSet()
                && gameSession.isTwosSet()
                && gameSession.isThreesSet()
                && gameSession.isFoursSet()
                && gameSession.isFivesSet()
                && gameSession.isSixesSet()
        ) {
            boardBBonus.setText(String.valueOf(gameSession.getUpperBonus()));
            // The Player1 styles follow the data, not the column: player one's scores keep Player1
            // styling in whichever column they appear.
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (gameSession.getUpperBonus() > 0) {
            boardBBonus.setText(String.valueOf(gameSession.getUpperBonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        if (gameSession.isLower1Set()) {
            boardBCategory7.setText(String.valueOf(gameSession.getLower1()));
        }

        if (gameSession.isLower2Set()) {
            boardBCategory8.setText(String.valueOf(gameSession.getLower2()));
        }

        if (gameSession.isLower3Set()) {
            boardBCategory9.setText(String.valueOf(gameSession.getLower3()));
        }

        if (gameSession.isLower4Set()) {
            boardBCategory10.setText(String.valueOf(gameSession.getLower4()));
        }

        if (gameSession.isLower5Set()) {
            boardBCategory11.setText(String.valueOf(gameSession.getLower5()));
        }

        if (gameSession.isLower6Set()) {
            boardBCategory12.setText(String.valueOf(gameSession.getLower6()));
        }

        if (gameSession.isLower7Set()) {
            boardBCategory13.setText(String.valueOf(gameSession.getLower7()));
        }

        if (gameSession.isLower8Set()) {
            boardBCategory14.setText(String.valueOf(gameSession.getLower8()));
        }

        if (gameSession.isLower9Set()) {
            boardBCategory15.setText(String.valueOf(gameSession.getLower9()));
        }

        boardBTotal.setText(String.valueOf(gameSession.total()));
    }

    private void sendAddToListRequest() {
        // The other player is identified by getOtherPlayerLevel(currentPlayerId), not by email.
        ServerRequests.addFriend(
                this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("password", ""),
                gameSession.getOtherPlayerLevel(currentPlayerId),
                new ResponseCallback() {
                    @Override
                    public void onReply(String response) {
                        // Any reply, whatever its content, shows the added-to-list toast; a
                        // failure shows nothing.
                        getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast(
                                        getApplicationContext(),
                                        getString(R.string.added_user_to_your_list)
                                );
                            }
                        });
                    }

                    @Override
                    public void onFailure(ServerError error) {
                    }
                }
        );
    }

    /**
     * Mirror of refreshBoardBPlayer1 for player two, reading the Opponent-prefixed getters and
     * using the Player2 styles; it is used when the local player is player two.
     */
    private void refreshBoardBPlayer2() {
        int upperSectionTotal = 0;

        if (gameSession.isOpponentOnesSet()) {
            boardBOnes.setText(String.valueOf(gameSession.getOpponentOnes()));
            upperSectionTotal += ScoreRules.penalty(1, gameSession.getOpponentOnes());
        }

        if (gameSession.isOpponentTwosSet()) {
            boardBTwos.setText(String.valueOf(gameSession.getOpponentTwos()));
            upperSectionTotal += ScoreRules.penalty(2, gameSession.getOpponentTwos());
        }

        if (gameSession.isOpponentThreesSet()) {
            boardBThrees.setText(String.valueOf(gameSession.getOpponentThrees()));
            upperSectionTotal += ScoreRules.penalty(3, gameSession.getOpponentThrees());
        }

        if (gameSession.isOpponentFoursSet()) {
            boardBFours.setText(String.valueOf(gameSession.getOpponentFours()));
            upperSectionTotal += ScoreRules.penalty(4, gameSession.getOpponentFours());
        }

        if (gameSession.isOpponentFivesSet()) {
            boardBFives.setText(String.valueOf(gameSession.getOpponentFives()));
            upperSectionTotal += ScoreRules.penalty(5, gameSession.getOpponentFives());
        }

        if (gameSession.isOpponentSixesSet()) {
            boardBSixes.setText(String.valueOf(gameSession.getOpponentSixes()));
            upperSectionTotal += ScoreRules.penalty(6, gameSession.getOpponentSixes());
        }

        boardBUpperTotal.setText(String.valueOf(gameSession.opponentUpperSubtotal()));

        if (gameSession.isOpponentOnesSet()
                && gameSession.isOpponentTwosSet()
                && gameSession.isOpponentThreesSet()
                && gameSession.isOpponentFoursSet()
                && gameSession.isOpponentFivesSet()
                && gameSession.isOpponentSixesSet()
        ) {
            boardBBonus.setText(String.valueOf(gameSession.getOpponentUpperBonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else if (gameSession.getOpponentUpperBonus() > 0) {
            boardBBonus.setText(String.valueOf(gameSession.getOpponentUpperBonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
        }

        if (gameSession.isOpponentLower1Set()) {
            boardBCategory7.setText(String.valueOf(gameSession.getOpponentLower1()));
        }

        if (gameSession.isOpponentLower2Set()) {
            boardBCategory8.setText(String.valueOf(gameSession.getOpponentLower2()));
        }

        if (gameSession.isOpponentLower3Set()) {
            boardBCategory9.setText(String.valueOf(gameSession.getOpponentLower3()));
        }

        if (gameSession.isOpponentLower4Set()) {
            boardBCategory10.setText(String.valueOf(gameSession.getOpponentLower4()));
        }

        if (gameSession.isOpponentLower5Set()) {
            boardBCategory11.setText(String.valueOf(gameSession.getOpponentLower5()));
        }

        if (gameSession.isOpponentLower6Set()) {
            boardBCategory12.setText(String.valueOf(gameSession.getOpponentLower6()));
        }

        if (gameSession.isOpponentLower7Set()) {
            boardBCategory13.setText(String.valueOf(gameSession.getOpponentLower7()));
        }

        if (gameSession.isOpponentLower8Set()) {
            boardBCategory14.setText(String.valueOf(gameSession.getOpponentLower8()));
        }

        if (gameSession.isOpponentLower9Set()) {
            boardBCategory15.setText(String.valueOf(gameSession.getOpponentLower9()));
        }

        boardBTotal.setText(String.valueOf(gameSession.opponentTotal()));
    }

    /**
     * Player two's scores in column A with Player2 styles, used when the local player is player
     * one.
     */
    private void refreshBoardAPlayer2() {
        int upperSectionTotal = 0;

        if (gameSession.isOpponentOnesSet()) {
            boardAOnes.setText(String.valueOf(gameSession.getOpponentOnes()));
            upperSectionTotal += ScoreRules.penalty(1, gameSession.getOpponentOnes());
        }

        if (gameSession.isOpponentTwosSet()) {
            boardATwos.setText(String.valueOf(gameSession.getOpponentTwos()));
            upperSectionTotal += ScoreRules.penalty(2, gameSession.getOpponentTwos());
        }

        if (gameSession.isOpponentThreesSet()) {
            boardAThrees.setText(String.valueOf(gameSession.getOpponentThrees()));
            upperSectionTotal += ScoreRules.penalty(3, gameSession.getOpponentThrees());
        }

        if (gameSession.isOpponentFoursSet()) {
            boardAFours.setText(String.valueOf(gameSession.getOpponentFours()));
            upperSectionTotal += ScoreRules.penalty(4, gameSession.getOpponentFours());
        }

        if (gameSession.isOpponentFivesSet()) {
            boardAFives.setText(String.valueOf(gameSession.getOpponentFives()));
            upperSectionTotal += ScoreRules.penalty(5, gameSession.getOpponentFives());
        }

        if (gameSession.isOpponentSixesSet()) {
            boardASixes.setText(String.valueOf(gameSession.getOpponentSixes()));
            upperSectionTotal += ScoreRules.penalty(6, gameSession.getOpponentSixes());
        }

        boardAUpperTotal.setText(String.valueOf(gameSession.opponentUpperSubtotal()));

        if (gameSession.isOpponentOnesSet()
                && gameSession.isOpponentTwosSet()
                && gameSession.isOpponentThreesSet()
                && gameSession.isOpponentFoursSet()
                && gameSession.isOpponentFivesSet()
                && gameSession.isOpponentSixesSet()
        ) {
            boardABonus.setText(String.valueOf(gameSession.getOpponentUpperBonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else if (gameSession.getOpponentUpperBonus() > 0) {
            boardABonus.setText(String.valueOf(gameSession.getOpponentUpperBonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
        }

        if (gameSession.isOpponentLower1Set()) {
            boardACategory7.setText(String.valueOf(gameSession.getOpponentLower1()));
        }

        if (gameSession.isOpponentLower2Set()) {
            boardACategory8.setText(String.valueOf(gameSession.getOpponentLower2()));
        }

        if (gameSession.isOpponentLower3Set()) {
            boardACategory9.setText(String.valueOf(gameSession.getOpponentLower3()));
        }

        if (gameSession.isOpponentLower4Set()) {
            boardACategory10.setText(String.valueOf(gameSession.getOpponentLower4()));
        }

        if (gameSession.isOpponentLower5Set()) {
            boardACategory11.setText(String.valueOf(gameSession.getOpponentLower5()));
        }

        if (gameSession.isOpponentLower6Set()) {
            boardACategory12.setText(String.valueOf(gameSession.getOpponentLower6()));
        }

        if (gameSession.isOpponentLower7Set()) {
            boardACategory13.setText(String.valueOf(gameSession.getOpponentLower7()));
        }

        if (gameSession.isOpponentLower8Set()) {
            boardACategory14.setText(String.valueOf(gameSession.getOpponentLower8()));
        }

        if (gameSession.isOpponentLower9Set()) {
            boardACategory15.setText(String.valueOf(gameSession.getOpponentLower9()));
        }

        boardATotal.setText(String.valueOf(gameSession.opponentTotal()));
    }

    /**
     * Returns true only when both the email and password preferences are non-empty; on false it
     * has already called finish, so initGameBoard only has to stop.
     */
    private boolean hasLoginCredentials() {
        // Closes the screen when no credentials are saved.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("email", "")
                .equals("")
                || PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("password", "")
                .equals("")
        ) {
            finish();
            return false;
        }

        return true;
    }

    private void highlightAvailableCategories() {
        // getCurrentDice must return at least five characters, each one a digit. A shorter string throws
        // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. Only the
        // first five are read: "31452" gives {3, 1, 4, 5, 2}.
        String diceRoll = gameSession.getCurrentDice();
        int diceOne = Integer.parseInt(diceRoll.substring(0, 1));
        int diceTwo = Integer.parseInt(diceRoll.substring(1, 2));
        int diceThree = Integer.parseInt(diceRoll.substring(2, 3));
        int diceFour = Integer.parseInt(diceRoll.substring(3, 4));
        int diceFive = Integer.parseInt(diceRoll.substring(4, 5));
        int[] diceValues = new int[]{diceOne, diceTwo, diceThree, diceFour, diceFive};

        // Only categories the local player has not scored get a new value and arrow; scored ones
        // keep their old text and are hidden by updateCategoryButtons.
        if (!gameSession.isOnesSetFor(currentPlayerId)) {
            // arrowBranch alternates true and false down the rows, giving right and left arrows in
            // turn. The last argument is the row's category key, so the button tapped once with
            // selectSafeMode on draws its _held variant.
            setArrowButton(
                    onesButton,
                    ScoreRules.ones(diceValues),
                    true,
                    "1"
            );
        }

        if (!gameSession.isTwosSetFor(currentPlayerId)) {
            setArrowButton(
                    twosButton,
                    ScoreRules.twos(diceValues),
                    false,
                    "2"
            );
        }

        if (!gameSession.isThreesSetFor(currentPlayerId)) {
            setArrowButton(
                    threesButton,
                    ScoreRules.threes(diceValues),
                    true,
                    "3"
            );
        }

        if (!gameSession.isFoursSetFor(currentPlayerId)) {
            setArrowButton(
                    foursButton,
                    ScoreRules.fours(diceValues),
                    false,
                    "4"
            );
        }

        if (!gameSession.isFivesSetFor(currentPlayerId)) {
            setArrowButton(
                    fivesButton,
                    ScoreRules.fives(diceValues),
                    true,
                    "5"
            );
        }

        if (!gameSession.isSixesSetFor(currentPlayerId)) {
            setArrowButton(
                    categoryButton6,
                    ScoreRules.sixes(diceValues),
                    false,
                    "6"
            );
        }

        if (!gameSession.isLower1SetFor(currentPlayerId)) {
            setArrowButton(
                    onePairButton,
                    ScoreRules.onePair(diceValues),
                    true,
                    "7"
            );
        }

        if (!gameSession.isLower2SetFor(currentPlayerId)) {
            setArrowButton(
                    twoPairsButton,
                    ScoreRules.twoPairs(diceValues),
                    false,
                    "8"
            );
        }

        if (!gameSession.isLower3SetFor(currentPlayerId)) {
            setArrowButton(
                    threeOfKindButton,
                    ScoreRules.threeOfAKind(diceValues),
                    true,
                    "9"
            );
        }

        if (!gameSession.isLower4SetFor(currentPlayerId)) {
            setArrowButton(
                    fourOfKindButton,
                    ScoreRules.fourOfAKind(diceValues),
                    false,
                    "10"
            );
        }

        if (!gameSession.isLower5SetFor(currentPlayerId)) {
            setArrowButton(
                    smallStraightButton,
                    ScoreRules.smallStraight(diceValues),
                    true,
                    "11"
            );
        }

        if (!gameSession.isLower6SetFor(currentPlayerId)) {
            setArrowButton(
                    largeStraightButton,
                    ScoreRules.largeStraight(diceValues),
                    false,
                    "12"
            );
        }

        if (!gameSession.isLower7SetFor(currentPlayerId)) {
            setArrowButton(
                    fullHouseButton,
                    ScoreRules.fullHouse(diceValues),
                    true,
                    "13"
            );
        }

        if (!gameSession.isLower8SetFor(currentPlayerId)) {
            setArrowButton(
                    chanceButton,
                    ScoreRules.sum(diceValues),
                    false,
                    "14"
            );
        }

        if (!gameSession.isLower9SetFor(currentPlayerId)) {
            setArrowButton(
                    yatzyButton,
                    ScoreRules.yatzy(diceValues),
                    true,
                    "15"
            );
        }
    }



    /**
     * Reached from showAdOrExit when no ad is shown: with premiumAppGameListAfterSubmit set the
     * board stays open and resumes after the transition delay, otherwise the activity closes.
     */
    private void finishOrRestart() {
        // When AdConfig.isTimeToShowDelay returns true an ADSPLASH activity is started, in either
        // branch below.
        if (AdConfig.isTimeToShowDelay(getBaseContext())) {
            startActivity(new Intent("com.dradebex.activity.ADSPLASH"));
        }
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)) {
            if (adBanner != null) {
                AdTakeoverManager.getInstance().reset();
                adBanner.release();
                adBanner = null;
            }
            // android_transition_sec is read in seconds with a default of 2, so the board waits
            // 2000 ms; a stored 0.5 gives 500 ms.
            final int duration = (int) (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("android_transition_sec", 2) * 1000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlocking comes before the enable calls, since each of them does nothing
                    // while controlsLocked is true.
                    setControlsLocked(ClassicYatzyGameBoardActivity.this, false);
                    submitting = false;
                    refreshChatBadge();
                    enableBackButton();
                    updateChatButtonState();
                    enableMenuButton();
                    startAutoSaveTimer();
                }
            }, duration);
            // Marks the next loadAd as a first load, which resets and reinitializes the ad
            // providers.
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
        rollButton.setClickable(false);
        rollButton.setEnabled(false);
        rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_disabled"));
    }

    /**
     * Rebuilds the board from gameSession. refreshed is passed to loadAd, keeps the turn sound
     * from playing unless autoRollPending is set, and on the other player's turn decides whether
     * polling and the header controls restart here.
     */
    private void updateTurnState(boolean refreshed) {
        // Everything tied to the previous throw is hidden and disabled first; on the local
        // player's turn restoreDice below brings the dice back only if a throw was saved for this
        // game.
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
        throwsLeft.setVisibility(View.INVISIBLE);
        rollButton.setEnabled(false);
        updatePlayerNames();
        // Holds are cleared together with the hidden lock markers, so a new view of the turn
        // starts with no die held.
        resetRollFlags();
        fadeOutOverlay();
        // Any phase other than 1 is handled as a finished gameSession.
        if (gameSession.getStatus() == 1) { // game is still active
            if (gameSession.isCurrentPlayer(currentPlayerId)) {
                loadAd(refreshed);
                // It is the local player's turn, so polling stops; startAutoSaveTimer starts it
                // again once the turn has passed.
                if (null != refreshTask) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (null != refreshTimer) {
                    refreshTimer.cancel();
                    refreshTimer.purge();
                    refreshTimer = null;
                }
                // The turn sound plays on a first load, where refreshed is false, or when an auto
                // roll is pending; the flag is cleared so it plays once.
                if (!refreshed || autoRollPending) {
                    autoRollPending = false;
                    playElevatorSound();
                }
                // restoreDice runs before the throws checks below because it enables the dice and
                // may overwrite throws left from the saved counter.
                restoreDice();
                // show user this is your turn
                if (gameSession.getThrowsLeft() < MAX_THROWS) {
                    // After at least one throw the info line shows the count, e.g. throws_left
                    // with 2, or no_throws_left at 0.
                    String info = (gameSession.getThrowsLeft() > 0) ? String.format(getString(R.string.throws_left), gameSession.getThrowsLeft()) : getString(R.string.no_throws_left);
                    gameInfo.setText(info);
                    gameInfo.setSelected(true);
                } else {
                    // At the start of the turn, with all 3 throws left, the count is shown
                    // together with getNote().
                    String info = String.format(getString(R.string.throws_left_info), gameSession.getThrowsLeft(), gameSession.getNote());
                    gameInfo.setText(info);
                    gameInfo.setSelected(true);
                }
                // With throws remaining the roll button and badge come back, e.g. 2 left shows
                // "2"; at 0 any dice restoreDice enabled are disabled again so no hold can change.
                if (gameSession.getThrowsLeft() > 0) {
                    enableRollButton();
                    throwsLeft.setText(String.format("%d", gameSession.getThrowsLeft()));
                    throwsLeft.setVisibility(View.VISIBLE);
                } else {
                    setDiceEnabled(false);
                    disableRollButton();
                }
                // A positive index means the game note names the last played category, and that
                // row gets the looping last-draw animation.
                int catIndex = playedCategoryIndex();
                if (catIndex > 0) {
                    playFrameAnimation(catIndex);
                }
                // Unlocked before the enable calls that follow, which do nothing while the flag is
                // set.
                controlsLocked = false;
                // A second loadAd follows with false, after the earlier one that used refreshed.
                loadAd(false);
                refreshChatBadge();
                enableBackButton();
                updateChatButtonState();
                enableMenuButton();
            } else {
                gameInfo.setText(getString(R.string.not_your_turn));
                gameInfo.setSelected(true);
                disableRollButton();
                // Only a refreshed update restarts polling and turns the header controls back on
                // here; with refreshed false they are left as they are for the caller.
                if (refreshed) {
                    startAutoSaveTimer();
                    refreshChatBadge();
                    enableBackButton();
                    updateChatButtonState();
                    enableMenuButton();
                }
            }
        } else { // game is over
            // A finished game needs no polling, and the game note replaces the turn text.
            if (null != refreshTask) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (null != refreshTimer) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            disableRollButton();
            gameInfo.setText(gameSession.getNote());
            gameInfo.setSelected(true);
            // The result dialog only opens for a game changed less than 2 minutes ago, so opening
            // an older finished game shows just the note. A note containing the resigned text gets
            // the dialog with only save and rematch.
            if (DateUtils.minutesSince(gameSession.getModifiedDate()) < 2) {
                if (gameSession.getNote().contains(getString(R.string.resigned_from_game))) {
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
     * Shows a ready takeover ad in adContainer, or falls through to finishOrRestart; the
     * normal-draw reply calls it for non-premium users once the transition delay has passed.
     */
    private void showAdOrExit() {
        // An existing banner that is not ready is released and the manager reset, and the screen
        // moves on without an ad.
        if (adBanner != null) {
            if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "1. Has a takeover");
            if (adBanner.isReady()) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                // attachToLayout needs adContainer, which bindViews binds only for non-premium
                // users.
                adBanner.attachToLayout(adContainer, this);
                adBanner.show();
                AdConfig.isTimeToShowDelay(getBaseContext());
                return; // early return on showing the ad
            } else {
                AdTakeoverManager.getInstance().reset();
                adBanner.release();
                adBanner = null; // fall through to finish the activity
            }
        } else {
            // Without a banner one is requested now; it is shown only if it is already ready when
            // loadAd returns, and otherwise released as above.
            loadAd(false);
            if (adBanner != null) {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "2. Has a takeover");
                if (adBanner.isReady()) {
                    if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "is ready to show");
                    AppUtils.showToast(getBaseContext(), "Ad is ready to show");
                    adBanner.attachToLayout(adContainer, this);
                    adBanner.show();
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

    private void updatePlayerNames() {
        // playerOneName always shows the local player and playerTwoName the opponent, whichever
        // slot the local player holds; as player 2, playerOneName gets getPlayerTwoName().
        String p1 = (gameSession.playerNumber(currentPlayerId) == 1 ? gameSession.getPlayerOneName() : gameSession.getPlayerTwoName());
        String p2 = (gameSession.playerNumber(currentPlayerId) == 1 ? gameSession.getPlayerTwoName() : gameSession.getPlayerOneName());
        playerOneName.setText(p1);
        playerTwoName.setText(p2);
        // The name of the player whose turn it is is drawn black and the other gray.
        if (gameSession.getCurrentPlayer() == gameSession.playerNumber(currentPlayerId)) {
            playerOneName.setTextColor(Color.BLACK);
            playerTwoName.setTextColor(Color.GRAY);
        } else {
            playerOneName.setTextColor(Color.GRAY);
            playerTwoName.setTextColor(Color.BLACK);
        }
        // Local scores always go to column B and the opponent's to column A.
        if (gameSession.playerNumber(currentPlayerId) == 1) {
            refreshBoardBPlayer1();
            refreshBoardAPlayer2();
        } else {
            refreshBoardAPlayer1();
            refreshBoardBPlayer2();
        }
    }

    private void clearSavedDice() {
        // Same file name that saveDice writes and restoreDice reads, e.g. game 42 uses
        // "currentDices42".
        String fn = "currentDices" + gameSession.getGameId();
        new FileStorage().deleteStoredFile(getApplicationContext(), fn);
    }

    /**
     * Shows scoreCommitted as text on an arrow background. arrowBranch picks right over left, a
     * score of 0 picks the red arrow, and the "_held" variant is used while category
     * equals pendingCategory. category must not be null.
     */
    private void setArrowButton(Button button, int scoreCommitted, boolean arrowBranch, String category) {
        button.setText(String.valueOf(scoreCommitted));
        try {
            if (arrowBranch) {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_right_red_held" : "arrow_right_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_right_held" : "arrow_right"))));
            } else {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_left_red_held" : "arrow_left_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_left_held" : "arrow_left"))));
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the same drawable is requested once more; a second failure is
            // not caught here.
            if (arrowBranch) {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_right_red_held" : "arrow_right_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_right_held" : "arrow_right"))));
            } else {
                button.setBackgroundDrawable((scoreCommitted == 0 ? DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_left_red_held" : "arrow_left_red")) : DrawableCache.getInstance().loadDrawable(getApplicationContext(), (category.equals(pendingCategory) ? "arrow_left_held" : "arrow_left"))));
            }
        }
    }

    /** Dice values of the current throw; held dice keep the value shown on their image. */
    private int[] readDiceValues() {
        int[] diceValues = new int[5];
        // throwsLeft + 1 picks the set: after the first throw, with 2 left, case 3 copies
        // getDiceSet1 and ignores holds; 1 left reads getDiceSet2 and 0 left getDiceSet3, taking
        // held dice from their tags. With 3 left no case matches and all five values stay 0.
        switch (gameSession.getThrowsLeft() + 1) {
            case 1:
                // A held die keeps its tag value instead of the new set's digit, so its tag must
                // already hold an Integer.
                diceValues[0] = (Integer) (dice1Held ? diceImage1.getTag() : Integer.parseInt(gameSession.getDiceSet3().substring(0, 1)));
                diceValues[1] = (Integer) (dice2Held ? diceImage2.getTag() : Integer.parseInt(gameSession.getDiceSet3().substring(1, 2)));
                diceValues[2] = (Integer) (dice3Held ? diceImage3.getTag() : Integer.parseInt(gameSession.getDiceSet3().substring(2, 3)));
                diceValues[3] = (Integer) (dice4Held ? diceImage4.getTag() : Integer.parseInt(gameSession.getDiceSet3().substring(3, 4)));
                diceValues[4] = (Integer) (dice5Held ? diceImage5.getTag() : Integer.parseInt(gameSession.getDiceSet3().substring(4, 5)));
                break;
            case 2:
                diceValues[0] = (Integer) (dice1Held ? diceImage1.getTag() : Integer.parseInt(gameSession.getDiceSet2().substring(0, 1)));
                diceValues[1] = (Integer) (dice2Held ? diceImage2.getTag() : Integer.parseInt(gameSession.getDiceSet2().substring(1, 2)));
                diceValues[2] = (Integer) (dice3Held ? diceImage3.getTag() : Integer.parseInt(gameSession.getDiceSet2().substring(2, 3)));
                diceValues[3] = (Integer) (dice4Held ? diceImage4.getTag() : Integer.parseInt(gameSession.getDiceSet2().substring(3, 4)));
                diceValues[4] = (Integer) (dice5Held ? diceImage5.getTag() : Integer.parseInt(gameSession.getDiceSet2().substring(4, 5)));
                break;
            case 3:
                for (int i = 0; i < 5; i++) {
                    diceValues[i] = Integer.parseInt(gameSession.getDiceSet1().substring(i, i + 1));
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
        // Captions go to layoutScoreNames, column B to layoutScoreLabels and column A to
        // layoutScoreTotals, each given its eighteen views in row order; the fifteen category
        // buttons follow in the same row order.
        gameBoard.layoutScoreNames(onesLabel, twosLabel, threesLabel, foursLabel, fivesLabel, sixesLabel, sumLabel, bonusLabel, onePairLabel, twoPairsLabel, threeOfKindLabel, fourOfKindLabel, smallStraightLabel, largeStraightLabel, fullHouseLabel, chanceLabel, yatzyLabel, totalLabel);
        gameBoard.layoutScoreLabels(boardBOnes, boardBTwos, boardBThrees, boardBFours, boardBFives, boardBSixes, boardBUpperTotal, boardBBonus, boardBCategory7, boardBCategory8, boardBCategory9, boardBCategory10, boardBCategory11, boardBCategory12, boardBCategory13, boardBCategory14, boardBCategory15, boardBTotal);
        gameBoard.layoutScoreTotals(boardAOnes, boardATwos, boardAThrees, boardAFours, boardAFives, boardASixes, boardAUpperTotal, boardABonus, boardACategory7, boardACategory8, boardACategory9, boardACategory10, boardACategory11, boardACategory12, boardACategory13, boardACategory14, boardACategory15, boardATotal);
        gameBoard.layoutScoreButtons(onesButton, twosButton, threesButton, foursButton, fivesButton, categoryButton6, onePairButton, twoPairsButton, threeOfKindButton, fourOfKindButton, smallStraightButton, largeStraightButton, fullHouseButton, chanceButton, yatzyButton);
        gameTypeImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_banner_classic"));
        final DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
        // Banner scale: 1.0 on large screens, 0.8 on medium and 0.7 otherwise. With density 2.0 on
        // a medium screen the banner becomes 340 × 2 × 0.8 = 544 by 195 × 2 × 0.8 = 312 pixels.
        final double factor = AppUtils.isLargeScreen(getApplicationContext()) ? 1.0 : AppUtils.isMediumScreen(getApplicationContext()) ? 0.8 : 0.7;
        ViewFactory.setRelativeImageSize(gameTypeImage, (int) (340 * metrics.density * factor), (int) (195 * metrics.density * factor));
        backgroundImage.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "menu_bg"));
        gameBoard.layoutDiceImage(backgroundImage);
        shadowImage.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "scoreboard_shadow"));
        gameBoard.layoutDivider(shadowImage);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
        gameBoard.layoutRollIcon(backButton);
        menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
        gameBoard.layoutIcon(menuButton);
        chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
        gameBoard.layoutTopIcon(chatButton);
        gameBoard.layoutTextLabel(chatCounter);
        gameBoard.layoutLabel(playerOneName);
        gameBoard.layoutSubLabel(playerTwoName);
        gameBoard.layoutDice(diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5);
        gameBoard.layoutTopIcons(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5);
        lockImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        lockImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
        gameBoard.layoutDiceIcons(new ImageView[]{lockImage1, lockImage2, lockImage3, lockImage4, lockImage5});
        gameBoard.layoutFooterIcon(gameInfoBackground);
        gameBoard.layoutFooterText(gameInfo);
        rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
        gameBoard.layoutFooterLabel(throwsLeft);
        gameBoard.layoutBottomIcon(rollButton);
    }

    /** Builds a looping animation over all dice frames, starting at the given frame. */
    private AnimationDrawable createDiceAnimation(int firstPos, int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        // firstPos must be below diceDrawables2.length. The loop wraps to 0 and stops on reaching
        // firstPos again, so every frame is added exactly once: with 20 frames, firstPos 14 and 10
        // ms frames give 14 to 19 then 0 to 13, a 200 ms cycle.
        int diceCounter = firstPos;
        do {
            animation.addFrame(diceDrawables2[diceCounter++], duration);
            if (diceCounter >= diceDrawables2.length) {
                diceCounter = 0;
            }
        } while (firstPos != diceCounter);
        animation.setOneShot(false);
        return animation;
    }

    /**
     * Offers save, rematch and, when AppConstants.FACEBOOK_ENABLED is set, sharing, below a
     * message naming the winner or the tie with both totals.
     */
    private void showGameOverDialog() {
        selectedGameOverOption = -1;
        gameInfo.setText(R.string.gameover);
        gameInfo.setSelected(true);
        List<String> choices = new ArrayList<String>();
        // Both formats pair player one's name with total() and player two's name with
        // opponentTotal().
        String winner = String.format(getString(R.string.this_game_is_finished), (gameSession.getWinner() == 1 ? gameSession.getPlayerOneName() : gameSession.getPlayerTwoName()), gameSession.getPlayerOneName(), gameSession.total(), gameSession.getPlayerTwoName(), gameSession.opponentTotal());
        String tie = String.format(getString(R.string.this_game_is_finished_tie), gameSession.getPlayerOneName(), gameSession.total(), gameSession.getPlayerTwoName(), gameSession.opponentTotal());
        // Equal scores use the tie text. Otherwise the winner is player one when getWinner()
        // is 1 and player two for any other value.
        String message = ((gameSession.total() == gameSession.opponentTotal()) ? tie : winner);
        String saveImageChoice = getString(R.string.save_scoreboard_as_image);
        // The order of choices sets the indexes the OK handler switches on: 0 save, 1 rematch, 2
        // share.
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
        ListView listView = view.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, choices.toArray(new String[choices.size()]));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only records the tapped row; nothing runs until OK is pressed.
                selectedGameOverOption = position;
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1, no row tapped, matches no case, so OK without a choice just closes the
                // dialog.
                switch (selectedGameOverOption) {
                    case 0:
                        saveScoreboard();
                        break;
                    case 1:
                        sendGameInvitation();
                        break;
                    case 2:
                        if (AppConstants.FACEBOOK_ENABLED) {
                            showGameResultMessage();
                        }
                        break;
                }
                selectedGameOverOption = -1;
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }





	/**
	 * Restores the throw saved in this game's file: the dice faces and tags, the session's current
	 * dice and throws left, then the category buttons and their scores.
	 */
	private void restoreDice() {

		int[] values = new int[5];
		int location;
		location = gameSession.getGameId();
		// File name built from the game id, the same one saveDice writes and clearSavedDice
		// deletes.
		String state = "currentDices" + location;

		FileStorage fs = new FileStorage();
		// The file holds what saveDice wrote: five digits, a bar and the throws left, e.g.
		// "31452|1".
		String sotkaa = fs.readText(getApplicationContext(),
				state);
		String[] strings = sotkaa.split("\\|"); // Dice values | Counters

		String with = strings[0]; // No dice values yet (game just started)
		// An empty dice field returns before any view is touched, so the dice keep their boardLayout
		// state.
		if (with.equals("")) {
			return;
		}

		// The dice field must hold at least five characters; a non-digit among the first five
		// deletes the saved file and closes the screen.
		try {
			// Add values to array 1 - 5
			values[0] = Integer.parseInt(with.substring(0, 1));
			values[1] = Integer.parseInt(with.substring(1, 2));
			values[2] = Integer.parseInt(with.substring(2, 3));
			values[3] = Integer.parseInt(with.substring(3, 4));
			values[4] = Integer.parseInt(with.substring(4, 5));

		} catch (NumberFormatException e) {
			if (AppConstants.DEBUG) {
				e.printStackTrace();
			}
			clearSavedDice();

			finish();
			return;
		}
		// currentDice is updated so highlightAvailableCategories below scores the restored dice.
		gameSession.setCurrentDice(with);


		diceImage1.setTag(values[0]);
		diceImage2.setTag(values[1]);
		diceImage3.setTag(values[2]);
		diceImage4.setTag(values[3]);
		diceImage5.setTag(values[4]);
		// Faces are drawn unheld, matching the holds that resetRollFlags cleared in
		// updateTurnState.
		diceImage1
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), 	buildDiceImageName(false, values[0])));
		diceImage2
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), buildDiceImageName(false, values[1])));
		diceImage3
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), 	buildDiceImageName(false, values[2])));
		diceImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(),  buildDiceImageName(false, values[3])));
		diceImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(),  buildDiceImageName(false, values[4])));

		setDiceEnabled(true);
		diceImage1.setVisibility(View.VISIBLE);
		diceImage2.setVisibility(View.VISIBLE);
		diceImage3.setVisibility(View.VISIBLE);
		diceImage4.setVisibility(View.VISIBLE);
		diceImage5.setVisibility(View.VISIBLE);

		// The counter part resets the session's throws left and copies the dice into one set: "0"
		// into set 3, "1" into set 2 and "3" into set 1; other counts only set throws left.
		if (strings.length > 1) {
			String rolls = strings[1];
			if (!rolls.equals("")) {
				gameSession.setThrowsLeft(Integer.parseInt(rolls));
				if (rolls.equals("0")) {
					gameSession.setDiceSet3(with);
				} else if (rolls.equals("1")) {
					gameSession.setDiceSet2(with);
				} else if (rolls.equals("3")) {
					gameSession.setDiceSet1(with);
				}
			}
		}


		// Buttons for unscored categories are shown first, then given the scores for the restored
		// dice.
		updateCategoryButtons();
		highlightAvailableCategories();
	}


	private void showGameMenu() {

		// Reset before building the dialog; OK reads the choice back through getSelectedMenuOption,
		// and the reset to -1 after each OK keeps a stale choice from carrying into the next dialog.
		selectedMenuOption = -1;

		DialogInterface.OnClickListener selectionListener;
		// Without a loaded game no menu is shown; the selection was already reset above.
		if (gameSession == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.game_menu);
		builder.setIcon(R.mipmap.ic_launcher);
		String chatCaption = getString(R.string.chat_with_opponent);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean("chat", false)) {
			chatCaption = getString(R.string.chat_with_opponent);
		}
		CharSequence[] menu2Items;
		// An active game lists friends, save, chat and resign. A finished one lists friends, save
		// and chat, plus share when AppConstants.FACEBOOK_ENABLED is set, so index 3 means resign
		// or share depending on the status.
		if (gameSession.getStatus() == 1) {
			menu2Items = new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption, getString(R.string.resign_from_game)};
			selectionListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int it) {
					setSelectedMenuOption(ClassicYatzyGameBoardActivity.this, it);


				}
			};
			// -1 starts with no item checked; tapping an item only records it for the OK handler.
			builder.setSingleChoiceItems(menu2Items, -1, selectionListener);
		} else {

			CharSequence[] gameOverMenuItems = AppConstants.FACEBOOK_ENABLED ?
					 new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption, getString(R.string.share_result_on_facebook)}
					: new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption};
			selectionListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int it) {
					setSelectedMenuOption(ClassicYatzyGameBoardActivity.this, it);
				}
			};

			builder.setSingleChoiceItems(gameOverMenuItems, -1, selectionListener);
		}
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Runs the checked item; with none checked, -1 matches no case and OK just closes
				// the menu.
				switch (getSelectedMenuOption(ClassicYatzyGameBoardActivity.this)) {
					case 0:
						sendAddToListRequest();
						break;
					case OPTION_SAVE_SCOREBOARD:
						saveScoreboard();
						break;
					case OPTION_CHAT:
						openChat();
						break;
					case OPTION_RESIGN:
						// resign, or share the result on Facebook once the game is over
						if (getGameSession(ClassicYatzyGameBoardActivity.this).getStatus() == 1) {
							// Resigning needs a second confirmation before resignGame runs; a
							// finished game reaches the share path instead.
							new AlertDialog.Builder(ClassicYatzyGameBoardActivity.this).setTitle(R.string.really_resign).setIcon(R.mipmap.ic_launcher)
									.setMessage(R.string.you_will_be_punished).setPositiveButton(R.string.resign, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									resignGame();
								}
							}).setNegativeButton(R.string.cancel, null).show();
						} else {
                            if (AppConstants.FACEBOOK_ENABLED)
                                showGameResultMessage();
						}
						break;
				}
				setSelectedMenuOption(ClassicYatzyGameBoardActivity.this, -1);
			}

		};

		builder.setPositiveButton(R.string.ok, cl);
		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}


	/**
	 * Game-over dialog for a resigned game: the game note as the message and only save and rematch
	 * as choices, using selectedMenuOption as showGameMenu does.
	 */
	private void showGameOverDialog2() {


		selectedMenuOption = -1;


		String[] menuItems = { getString(R.string.save_scoreboard_as_image),

				getString(R.string.invite_to_rematch) };


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.message_selection, null);
		TextView titleView = view.findViewById(R.id.message);

		// Unlike showGameMenu, this expects gameSession to be set; the game message is shown above the
		// choices.
		titleView.setText(gameSession.getNote());
		ListView list = view.findViewById(R.id.list);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
						menuItems);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setSelectedMenuOption(ClassicYatzyGameBoardActivity.this, position);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 0 saves the scoreboard image and 1 sends a rematch invitation; -1 or any other
				// value does nothing.
				switch (getSelectedMenuOption(ClassicYatzyGameBoardActivity.this)) {
					case 0:
						saveScoreboard();
						break;
					case 1:
						sendGameInvitation();
						break;
				}
				setSelectedMenuOption(ClassicYatzyGameBoardActivity.this, -1);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog alert = builder.create();

		alert.show();

	}


	/**
	 * Finds the category last played by searching the game note for "played " plus the category
	 * name, in row order, first match winning. A note containing "played full house" gives 13 and
	 * a note matching none gives 0. The search is case-sensitive, so Yatzy must appear as "played
	 * YATZY".
	 */
	private int playedCategoryIndex() {
		int i=0;
		if (gameSession.getNote().contains("played ones")){
			i=1;
		}
		else if (gameSession.getNote().contains("played twos")){
			i=2;
		}
		else if (gameSession.getNote().contains("played threes")){
			i=3;
		}
		else if (gameSession.getNote().contains("played fours")){
			i=4;
		}
		else if (gameSession.getNote().contains("played fives")){
			i=5;
		}
		else if (gameSession.getNote().contains("played sixes")){
			i=6;
		}
		else if (gameSession.getNote().contains("played one pair")){
			i=7;
		}
		else if (gameSession.getNote().contains("played two pairs")){
			i=8;
		}
		else if (gameSession.getNote().contains("played 3 of a kind")){
			i=9;
		}
		else if (gameSession.getNote().contains("played 4 of a kind")){
			i=10;
		}
		else if (gameSession.getNote().contains("played small straight")){
			i=11;
		}
		else if (gameSession.getNote().contains("played large straight")){
			i=12;
		}
		else if (gameSession.getNote().contains("played full house")){
			i=13;
		}
		else if (gameSession.getNote().contains("played chance")){
			i=14;
		}
		else if (gameSession.getNote().contains("played YATZY")){
			i=15;
		}
		return i;
	}




	/**
	 * Opens the chat screen with the other player when the chat preference is on, otherwise shows
	 * the chat-disabled dialog; without a session the board closes.
	 */
	private void openChat(){

		if (isFinishing()){
			return;
		}

		if (gameSession==null){
			finish();
			return;
		}


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean("chat", false)) {
			if (gameSession != null) {
				String userID;


				// The sender id is the local player's level by player number, and the recipient is
				// the other player's level, email and name; the extras also carry the game id and
				// this screen's action name.
				if (gameSession.playerNumber(currentPlayerId) == 1) {
					userID = String.valueOf(gameSession.getPlayerOneLevel());
				} else {
					userID = String.valueOf(gameSession.getPlayerTwoLevel());
				}
				Intent intent = new Intent("com.dradebex.activity.CHAT");
				intent.putExtra(GAME_ID, gameId);
				intent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.CLASSICYATZYGAMEBOARD");
				intent.putExtra("messageFromID", userID);
				intent.putExtra("messageToID", String.valueOf(gameSession.getOtherPlayerLevel(currentPlayerId)));
				intent.putExtra("messageToEmail", gameSession.getOtherPlayerEmail(currentPlayerId));
				intent.putExtra("messageToNickname", gameSession.getOtherPlayerName(currentPlayerId));
				startActivity(intent);

			}
		} else {
			AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, getString(R.string.chat_is_disabled), getString(R.string.chat_is_disabled_info));// Show warning message. Chat is disabled.
		}

	}



	/**
	 * Polls the server for per-player chat counts and a version check, handling each reply line by
	 * its type.
	 */
	private void fetchServerUpdates() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String email = prefs.getString("email", "");


		// The allow_http preference is passed through unchanged; the reply is handled on the main
		// thread and dropped after onDestroy.
		ServerRequests.loadMessageCountAndVersion(this, email, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), new ResponseCallback() {
			public void onReply(final String message) {
				final Handler handler = getMainHandler(ClassicYatzyGameBoardActivity.this);
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// each line: 7-character type, a separator, then the values
						String[] lines = message.split("\\n");

						for (int i = 0; i < lines.length; i++) {
							// Each reply line needs at least eight characters: a seven-letter
							// type, one separator and the values. "MESSAGE|someone|3" gives type
							// MESSAGE and values "someone|3".
							String l = lines[i].substring(0, 7);
							String values = lines[i].substring(8);

							if (l.equals("MESSAGE")) {
								String[] v = values.split("\\|");
								// A MESSAGE entry with exactly two parts stores its integer count
								// under the email when chat is enabled, where refreshChatBadge
								// reads it back.
								if (v.length == 2) {
                                    String chatUserEmail = v[0];
                                    int messageCount = Integer.parseInt(v[1]);

                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    if (prefs.getBoolean("chat", false)) {
                                        CountStore.getInstance().setCount(chatUserEmail, messageCount);
                                    }
                                }
							} else if (l.equals("VERSION")) {
								// A VERSION entry hands its bar-separated parts to VersionChecker;
								// any exception there closes the screen. Lines of other types are
								// ignored.
								try {

									String[] v = values.split("\\|");
									if (AppConstants.DEBUG) {
										Log.d(getLogTag(), "response: " + values);
									}
									VersionChecker.isUpToDate(ClassicYatzyGameBoardActivity.this, v);
								} catch (Exception e) {
									if (AppConstants.DEBUG) {
										e.printStackTrace();
									}
									finish();
								}
							}
						}

					}
				});
			}

			public void onFailure(ServerError error) {
			}
		});
	}



	/**
	 * Enable or disable the dice.
	 *
	 * @param isEnabled
	 */
	private void setDiceEnabled(boolean isEnabled) {
		diceImage1.setClickable(isEnabled);
		diceImage2.setClickable(isEnabled);
		diceImage3.setClickable(isEnabled);
		diceImage4.setClickable(isEnabled);
		diceImage5.setClickable(isEnabled);
		diceImage1.setEnabled(isEnabled);
		diceImage2.setEnabled(isEnabled);
		diceImage3.setEnabled(isEnabled);
		diceImage4.setEnabled(isEnabled);
		diceImage5.setEnabled(isEnabled);
	}

	/**
	 * Read existing dice value from given roll (dice rolls)
	 *
	 * @param index
	 *            1 - 5
	 * @return dice value
	 */
	private int readDieFromRoll(int index) {
		String value = null;
		// Like readDiceValues but for one die and without holds: 0 left reads set 3, 1 left set 2
		// and 2 left set 1. With 3 left no case matches, value stays null and parseInt throws
		// NumberFormatException.
		int rolls = gameSession.getThrowsLeft();
		switch (rolls + 1 /* round */) {
			case 1:
				value = gameSession.getDiceSet3().substring(index - 1,
						index);
				break;
			case 2:
				value = gameSession.getDiceSet2().substring(index - 1,
						index);
				break;
			case 3:
				value = gameSession.getDiceSet1().substring(index - 1,
						index);
				break;

		}
		return Integer.parseInt(value);
	}

	/**
	 * Shows exactly the categories the local player has not yet scored and hides the rest with
	 * GONE.
	 */
	private void updateCategoryButtons() {
		setButtonEnabled(onesButton, !gameSession.isOnesSetFor(currentPlayerId));
		setButtonEnabled(twosButton, !gameSession.isTwosSetFor(currentPlayerId));
		setButtonEnabled(threesButton, !gameSession.isThreesSetFor(currentPlayerId));
		setButtonEnabled(foursButton, !gameSession.isFoursSetFor(currentPlayerId));
		setButtonEnabled(fivesButton, !gameSession.isFivesSetFor(currentPlayerId));
		setButtonEnabled(categoryButton6, !gameSession.isSixesSetFor(currentPlayerId));
		setButtonEnabled(onePairButton, !gameSession.isLower1SetFor(currentPlayerId));
		setButtonEnabled(twoPairsButton, !gameSession.isLower2SetFor(currentPlayerId));
		setButtonEnabled(threeOfKindButton, !gameSession.isLower3SetFor(currentPlayerId));
		setButtonEnabled(fourOfKindButton, !gameSession.isLower4SetFor(currentPlayerId));
		setButtonEnabled(smallStraightButton, !gameSession.isLower5SetFor(currentPlayerId));
		setButtonEnabled(largeStraightButton, !gameSession.isLower6SetFor(currentPlayerId));
		setButtonEnabled(fullHouseButton, !gameSession.isLower7SetFor(currentPlayerId));
		setButtonEnabled(chanceButton, !gameSession.isLower8SetFor(currentPlayerId));
		setButtonEnabled(yatzyButton, !gameSession.isLower9SetFor(currentPlayerId));
	}

	/**
	 * Hides every category button with GONE; used before the game loads, when a category is tapped
	 * and while a roll starts.
	 */
	private void disableCategoryButtons() {
		setButtonEnabled(onesButton, false);
		setButtonEnabled(twosButton, false);
		setButtonEnabled(threesButton, false);
		setButtonEnabled(foursButton, false);
		setButtonEnabled(fivesButton, false);
		setButtonEnabled(categoryButton6, false);
		setButtonEnabled(onePairButton, false);
		setButtonEnabled(twoPairsButton, false);
		setButtonEnabled(threeOfKindButton, false);
		setButtonEnabled(fourOfKindButton, false);
		setButtonEnabled(smallStraightButton, false);
		setButtonEnabled(largeStraightButton, false);
		setButtonEnabled(fullHouseButton, false);
		setButtonEnabled(chanceButton, false);
		setButtonEnabled(yatzyButton, false);
	}



    /**
     * Sound ids 1 to 4 are elevator, dice, lock and pop, the ids the play*Sound methods use. With
     * the sound preference off, notifier stays null.
     */
    private void initSoundPlayer() {
        boolean soundOn = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("sound", false);
        if (soundOn) {
            notifier = new SoundPlayer();
            notifier.init(getBaseContext());
            notifier.loadSound(1, R.raw.elevator);
            notifier.loadSound(2, R.raw.dice);
            notifier.loadSound(3, R.raw.lockdice);
            notifier.loadSound(4, R.raw.pop);
        }
    }

    /**
     * Requests a takeover ad for non-premium users. fromUiThread is forwarded to requestTakeover
     * and, like a first load, makes the providers reset and reinitialize first.
     */
    private void loadAd(boolean fromUiThread) {
        final boolean b = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("premiumApp",
                false);
        if (!b) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(LOG_TAG, "loadAd " + fromUiThread);
            }
            // A reset happens when fromUiThread is true or on the first load; firstAdLoad is then
            // cleared so later calls reuse the providers.
            if (fromUiThread || firstAdLoad) {
                AdTakeoverManager.getInstance().reset();
                AdTakeoverManager.getInstance().initProviders(this);
                firstAdLoad = false;
            }

            // Only one banner is kept: a missing one is requested and given adListener, while an
            // existing one just gets adListener set again.
            if (adBanner == null) {
                try {
                    if (firstAdLoad) {
                        AdTakeoverManager.getInstance().initProviders(this);
                    }

                    adBanner = AdTakeoverManager.getInstance().requestTakeover(
                            ClassicYatzyGameBoardActivity.this,
                            adListener, fromUiThread);
                    if (adBanner != null) {
                        adBanner.setAdListener(adListener);
                    }
                } catch (final Exception e) {
                    // A failed request is ignored, and adBanner stays null until the next call.
                    if (AppConstants.DEBUG_LOGGING) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, "has a wbgAdTakeover");
                }
                adBanner.setAdListener(adListener);
            }
        }
    }

    private void loadGame(final boolean byScheduler) {
        // Back, chat and menu are turned off while the request is pending; the enable helpers turn
        // them on again.
        gameInfo.setText("Loading Game...");
        gameInfo.setSelected(true);
        disableBackButton();
        disableChatButton();
        disableMenuButton();

        // The reply goes to a GameServerCallback built with this activity and the same byScheduler
        // flag.
        ServerRequests2.getGame(ClassicYatzyGameBoardActivity.this,
                currentPlayerId, String.valueOf(gameId), byScheduler,
                new GameServerCallback(this, byScheduler));
    }

    private void playDiceSound() {
        final boolean soundOn = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean(
                "sound", false);
        if (soundOn) {
            try {
                // notifier is null after onPause, so it is rebuilt here. Exceptions and
                // OutOfMemoryError from playback are swallowed so a sound problem does not stop
                // the roll.
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(2);
            } catch (final OutOfMemoryError e) {
                // sound is optional
            } catch (final Exception ex) {
                // sound is optional
            }
        }
    }

    private void playElevatorSound() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(1);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void playLockDiceSound() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(3);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * Same as playLockDiceSound; die 2 calls this copy and dice 3 to 5 call the Third to Fifth
     * copies below, all playing sound 3.
     */
    private void playLockDiceSoundAgain() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(3);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void playLockDiceSoundThird() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(3);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void playLockDiceSoundFourth() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(3);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void playLockDiceSoundFifth() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(3);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void playPopSound() {
        final boolean soundOn = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (soundOn) {
            try {
                if (notifier == null) {
                    initSoundPlayer();
                }
                notifier.playSound(4);
            } catch (final OutOfMemoryError e) {
            } catch (final Exception ex) {
            }
        }
    }

    private void showGameResultMessage() {
        final int playerNumber = gameSession.playerNumber(
                currentPlayerId);
        String mPlayer = "";
        String pPlayer = "";
        int mScore = 0;
        int pScore = 0;
        if (gameSession.getWinner() == 1) {
            mPlayer = gameSession.getPlayerOneName();
            pPlayer = gameSession.getPlayerTwoName();
            mScore = gameSession.total();
            pScore = gameSession.opponentTotal();
        } else {
            mPlayer = gameSession.getPlayerTwoName();
            pPlayer = gameSession.getPlayerOneName();
            mScore = gameSession.opponentTotal();
            pScore = gameSession.total();
        }
        String msg = "";
        if (playerNumber == gameSession.getWinner()) {
            msg = String.format(
                    getString(R.string.player_just_won_a_game),
                    mPlayer, pPlayer, mScore, pScore);
        } else {
            msg = String
                    .format(getString(R.string.player_just_lost_a_game),
                            pPlayer, mPlayer, pScore, mScore);
        }
    }

    /**
     * Clears the five holds without touching the lock markers. Held dice are skipped by
     * startRollAnimations and keep their tag value in readDiceValues, so this must run at each
     * turn start and after a draw is submitted.
     */
    private void resetRollFlags() {
        dice1Held = false;
        dice2Held = false;
        dice3Held = false;
        dice4Held = false;
        dice5Held = false;
    }

    /**
     * Sends a resignation if AppUtils.canResign allows it, registering the resign locally first;
     * otherwise the limit message is shown.
     */
    private void resignGame() {
        final boolean b = AppUtils.canResign(this);
        if (b) {
            AppUtils.registerResign(getApplicationContext());
            // The game id, current player, both names and levels, and both totals are sent with
            // the stored credentials.
            ServerRequests2.resignGame(
                    ClassicYatzyGameBoardActivity.this,
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    getApplicationContext())
                            .getString("email", ""),
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    getApplicationContext())
                            .getString("password", ""),
                    gameSession.getGameId(), gameSession.getCurrentPlayer(),
                    gameSession.getPlayerOneName(), gameSession.getPlayerOneLevel(),
                    gameSession.getPlayerTwoName(), gameSession.getPlayerTwoLevel(),
                    gameSession.total(), gameSession.opponentTotal(), new ResponseCallback() {
                        @Override
                        public void onReply(String s) {
                            // Any reply closes the board; its content is not read.
                            ClassicYatzyGameBoardActivity.getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    ClassicYatzyGameBoardActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(ServerError serverError) {

                        }
                    });
        } else {
            AppUtils.showMessageDialog(this,
                    getString(R.string.yatzy_world),
                    "Only 3 resigns per day are allowed");
        }
    }

    /**
     * Plays a roll: each unheld die spins on its animation view, stops at a staggered time showing
     * the face read from the session, and a final runnable re-enables the controls and scores the
     * categories.
     */
    private void startRollAnimations() {
        if (isFinishing()) {
            return;
        }
        // Stop times: die 1 at 800 ms, and each later unheld die 250 ms after the previous one,
        // starting at 1050 once die 1 rolls. With no holds the dice stop at 800, 1050, 1300, 1550
        // and 1800 ms; with die 1 held, die 2 stops at 800.
        int delay = 800;
        try {
            // Only the first roll of this activity requests an ad.
            if (!adShown) {
                adShown = true;
                loadAd(false);
            }
            // Dice are disabled while spinning so holds cannot change mid-roll.
            setDiceEnabled(false);
            playDiceSound();
            if (!dice1Held) {
                // Each die starts the frame cycle at a different index, 0, 4, 8, 12 and 14, with
                // 10 ms frames, so the five dice start on different frames.
                final AnimationDrawable animation1 = createDiceAnimation(0, 10);
                diceAnimImage1.setBackgroundDrawable(animation1);
                animation1.start();
                ClassicYatzyGameBoardActivity.this.animatingOne = true;
                // The real die is hidden and its animation view shown; the stop runnable reverses
                // this.
                diceImage1.setVisibility(View.INVISIBLE);
                diceAnimImage1.setVisibility(View.VISIBLE);
                diceAnimImage1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On stop the face is drawn from the session through setDiceFaceImage
                            // and the rolling flag is cleared; an OutOfMemoryError repeats the
                            // drawing and the clean-up without the animation calls.
                            animation1.stop();
                            ClassicYatzyGameBoardActivity.this.diceAnimImage1.clearAnimation();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            activity.setDiceFaceImage(1,
                                    ClassicYatzyGameBoardActivity.getDiceImage1(activity),
                                    ClassicYatzyGameBoardActivity.this.dice1Held);
                            ClassicYatzyGameBoardActivity.this.diceAnimImage1.setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.this.animatingOne = false;
                        } catch (final OutOfMemoryError e) {
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            activity.setDiceFaceImage(1,
                                    ClassicYatzyGameBoardActivity.getDiceImage1(activity),
                                    ClassicYatzyGameBoardActivity.this.dice1Held);
                            ClassicYatzyGameBoardActivity.this.diceAnimImage1.setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.this.animatingOne = false;
                        }
                    }
                }, 800);
                delay = 1050;
            }
            if (!dice2Held) {
                final AnimationDrawable animation2 = createDiceAnimation(4, 10);
                diceAnimImage2.setBackgroundDrawable(animation2);
                animation2.start();
                animatingTwo = true;
                diceImage2.setVisibility(View.INVISIBLE);
                diceAnimImage2.setVisibility(View.VISIBLE);
                diceAnimImage2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            animation2.stop();
                            ClassicYatzyGameBoardActivity.this.diceAnimImage2
                                    .clearAnimation();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            activity.setDiceFaceImage(2,
                                    activity.diceImage2,
                                    ClassicYatzyGameBoardActivity.this.dice2Held);
                            ClassicYatzyGameBoardActivity.this.diceAnimImage2.setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setDie2Rolling(ClassicYatzyGameBoardActivity.this, false);
                        } catch (final OutOfMemoryError e) {
                            e.printStackTrace();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            activity.setDiceFaceImage(2,
                                    activity.diceImage2,
                                    ClassicYatzyGameBoardActivity.this.dice2Held);
                            ClassicYatzyGameBoardActivity.this.diceAnimImage2.setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setDie2Rolling(ClassicYatzyGameBoardActivity.this, false);
                        }
                    }
                }, delay);
                delay += 250;
            }
            if (!dice3Held) {
                final AnimationDrawable animation3 = createDiceAnimation(8, 10);
                diceAnimImage3.setBackgroundDrawable(animation3);
                animation3.start();
                animatingThree = true;
                diceImage3.setVisibility(View.INVISIBLE);
                diceAnimImage3.setVisibility(View.VISIBLE);
                diceAnimImage3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation3.stop();
                        ClassicYatzyGameBoardActivity.this.diceAnimImage3
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        activity.setDiceFaceImage(3,
                                activity.diceImage3,
                                ClassicYatzyGameBoardActivity.this.dice3Held);
                        ClassicYatzyGameBoardActivity.this.diceAnimImage3.setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setDie3Rolling(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            if (!dice4Held) {
                final AnimationDrawable animation4 = createDiceAnimation(12, 10);
                diceAnimImage4.setBackgroundDrawable(animation4);
                animation4.start();
                ClassicYatzyGameBoardActivity.this.animatingFour = true;
                diceImage4.setVisibility(View.INVISIBLE);
                diceAnimImage4.setVisibility(View.VISIBLE);
                diceAnimImage4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation4.stop();
                        ClassicYatzyGameBoardActivity.this.diceAnimImage4
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        activity.setDiceFaceImage(4,
                                activity.diceImage4,
                                ClassicYatzyGameBoardActivity.this.dice4Held);
                        ClassicYatzyGameBoardActivity.this.diceAnimImage4.setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setDie4Rolling(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            if (!dice5Held) {
                final AnimationDrawable animation5 = createDiceAnimation(14, 10);
                diceAnimImage5.setBackgroundDrawable(animation5);
                animation5.start();
                ClassicYatzyGameBoardActivity.this.animatingFive = true;
                diceImage5.setVisibility(View.INVISIBLE);
                diceAnimImage5.setVisibility(View.VISIBLE);
                diceAnimImage5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation5.stop();
                        ClassicYatzyGameBoardActivity.this.diceAnimImage5
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        activity.setDiceFaceImage(5,
                                activity.diceImage5,
                                ClassicYatzyGameBoardActivity.this.dice5Held);
                        ClassicYatzyGameBoardActivity.this.diceAnimImage5.setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setDie5Rolling(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            // Posted at delay - 250, the last stop time, 1800 ms with no holds, so it is scheduled
            // for the same moment as the last die's stop and posted after it.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // wait until every die animation has finished
                    while (ClassicYatzyGameBoardActivity.isDie1Rolling(ClassicYatzyGameBoardActivity.this)
                            || ClassicYatzyGameBoardActivity.this.animatingTwo
                            || ClassicYatzyGameBoardActivity.this.animatingThree
                            || ClassicYatzyGameBoardActivity.this.animatingFour
                            || ClassicYatzyGameBoardActivity.this.animatingFive) {
                        try {
                            Thread.sleep(100);
                            if (AppConstants.DEBUG_LOGGING) {
                                Log.d(ClassicYatzyGameBoardActivity.getLogTag(),
                                        "rollDices waiting");
                            }
                        } catch (final InterruptedException ex) {
                        }
                    }
                    // A session cleared in the meantime closes the screen.
                    if (ClassicYatzyGameBoardActivity.getGameSession(ClassicYatzyGameBoardActivity.this) == null) {
                        if (!ClassicYatzyGameBoardActivity.this.isFinishing()) {
                            ClassicYatzyGameBoardActivity.this.finish();
                        }
                        return;
                    }
                    // The dice and the roll button are enabled again only while rolls remain. At
                    // zero the roll button is disabled.
                    if (ClassicYatzyGameBoardActivity.getGameSession(ClassicYatzyGameBoardActivity.this)
                            .getThrowsLeft() > 0) {
                        ClassicYatzyGameBoardActivity.callSetDiceEnabled(ClassicYatzyGameBoardActivity.this, true);
                        ClassicYatzyGameBoardActivity.callEnableRollButton(ClassicYatzyGameBoardActivity.this);
                    } else {
                        ClassicYatzyGameBoardActivity.callDisableRollButton(ClassicYatzyGameBoardActivity.this);
                    }
                    // Back, chat and menu come back, names and columns are redrawn, and the
                    // category buttons get scores for the new dice before the unscored ones are
                    // shown.
                    ClassicYatzyGameBoardActivity.this.enableBackButton();
                    ClassicYatzyGameBoardActivity.this.updateChatButtonState();
                    ClassicYatzyGameBoardActivity.this.enableMenuButton();
                    ClassicYatzyGameBoardActivity.callUpdatePlayerNames(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.callHighlightAvailableCategories(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.callUpdateCategoryButtons(ClassicYatzyGameBoardActivity.this);
                }
            }, delay - 250);
        } catch (final Exception ex) {
            // Any exception while starting the roll closes the screen.
            if (AppConstants.DEBUG_LOGGING) {
                ex.printStackTrace();
            }
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Saves the named achievement with the stored credentials; no reply handler is passed.
     */
    private void submitScore(String score) {
        ServerRequests.saveAchievement(
                ClassicYatzyGameBoardActivity.this,
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).getString("email",
                        ""), PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("password", ""), score);
    }

    /**
     * readDiceValues returns the new throw only after throws left is decremented, so the roll
     * listener calls this after the decrement. {3,1,4,5,2} with 1 left sets currentDice to "31452"
     * and writes "31452|1".
     */
    private void saveDice() {
        final int[] rd = readDiceValues();
        String dices = "";
        dices = dices + rd[0] + rd[1] + rd[2] + rd[3] + rd[4];
        gameSession.setCurrentDice(dices);
        dices = dices + "|" + gameSession.getThrowsLeft();
        // Written under the same per-game name that restoreDice reads and clearSavedDice deletes.
        new FileStorage().writeText(getApplicationContext(), "currentDices" + gameSession.getGameId(), dices, false);
    }

    /**
     * Captures the whole window through the board's root view and stores it under the game id; a
     * toast reports the result.
     */
    private void saveScoreboard() {
        boolean saved = AppUtils.saveScoreboardImage(
                getApplicationContext(), boardLayout.getRootView(),
                gameSession.getGameId());
        if (saved) {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.the_scoreboard_was_saved));
        } else {
            AppUtils.showToast(getApplicationContext(), getString(R.string.an_error_occured));
        }
    }

    /**
     * Starts polling while the other player is to move. It does nothing on the local player's turn
     * or when a timer already runs, so repeated calls create no second timer.
     */
    private void startAutoSaveTimer() {
        boolean isPick = gameSession.isCurrentPlayer(
                currentPlayerId);
        if (!isPick && refreshTimer == null) {
            refreshTimer = new Timer();
            // This Handler binds to the looper of the calling thread, while TimerTask.run executes
            // on the Timer's own thread; each tick posts its work through this handler.
            final Handler handler = new Handler();
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // A paused screen skips the tick on the timer thread and again once the posted
                    // work runs.
                    if (ClassicYatzyGameBoardActivity.isPaused(ClassicYatzyGameBoardActivity.this)) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ClassicYatzyGameBoardActivity.isPaused(ClassicYatzyGameBoardActivity.this)) {
                                return;
                            }

                            // Once the activity is finishing, the task returned by getRefreshTask is
                            // cancelled so no further reloads are posted.
                            if (ClassicYatzyGameBoardActivity.this.isFinishing()) {
                                ClassicYatzyGameBoardActivity.getRefreshTask(ClassicYatzyGameBoardActivity.this).cancel();
                                return;
                            }
                            // Each tick refreshes chat counts and the version first, then reloads
                            // the game with firstAdLoad as the byScheduler flag.
                            ClassicYatzyGameBoardActivity.callFetchServerUpdates(ClassicYatzyGameBoardActivity.this);
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.callLoadGame(activity,
                                    ClassicYatzyGameBoardActivity.isFirstAdLoad(activity));
                        }
                    });
                }
            };
            // The reload runs every 20 s, or every 10 s when AppUtils.usesShortPolling returns true for
            // the player. The first run comes after one full period. At a fixed rate, runs that
            // fall behind are executed in quick succession to catch up.
            long delay = 20000;
            if (AppUtils.usesShortPolling(currentPlayerId)) {
                delay = 10000;
            }
            refreshTimer.scheduleAtFixedRate(refreshTask, delay, delay);
        }
    }


    /**
     * Handles a tap on any category button: records the score locally, with selectSafeMode on
     * waits for a second tap on the same category, then submits the draw and takes the reply as
     * the new game state.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
            // Taps are ignored while a draw is being sent; postDrawRefused, the final-draw reply
            // and the paths that keep the board open after a draw clear submitting.
            if (activity.submitting) {
                return;
            }
            // Every control is turned off before deciding; the first-tap path with selectSafeMode
            // on turns them back on.
            activity.disableRollButton();
            activity.setDiceEnabled(false);
            activity.disableCategoryButtons();
            activity.disableBackButton();
            activity.disableChatButton();
            activity.disableMenuButton();
            // Values from an earlier tap are cleared before the tapped button sets them again.
            setSelectedScore(activity, null);
            setSelectedCategory(activity, null);
            // In safe mode a category is only scored when it is tapped a second time in a row
            if (getOnesButton(activity).getId() == view.getId()) {
                // The score is the button's text written by highlightAvailableCategories; a Ones
                // button showing "3" records 3 for the local player, writes "3" into column B and
                // hides the button.
                setSelectedScore(activity, getOnesButton(activity).getText().toString());
                setSelectedCategory(activity, "1");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    // With selectSafeMode on the score is recorded only when this category was
                    // already pending from the previous tap.
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setOnesFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBOnes(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getOnesButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setOnesFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBOnes(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getOnesButton(activity), false);
                }
            } else if (activity.twosButton.getId() == view.getId()) {
                // Each remaining branch repeats the Ones pattern with its own setter, column B
                // label and key, from "2" for twos to "15" for Yatzy.
                setSelectedScore(activity, activity.twosButton.getText().toString());
                setSelectedCategory(activity, "2");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setTwosFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        activity.boardBTwos.setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.twosButton, false);
                    }
                } else {
                    getGameSession(activity).setTwosFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    activity.boardBTwos.setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.twosButton, false);
                }
            } else if (activity.threesButton.getId() == view.getId()) {
                setSelectedScore(activity, activity.threesButton.getText().toString());
                setSelectedCategory(activity, "3");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setThreesFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBThrees(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.threesButton, false);
                    }
                } else {
                    getGameSession(activity).setThreesFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBThrees(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.threesButton, false);
                }
            } else if (getFoursButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFoursButton(activity).getText().toString());
                setSelectedCategory(activity, "4");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setFoursFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBFours(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getFoursButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setFoursFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBFours(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getFoursButton(activity), false);
                }
            } else if (getFivesButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFivesButton(activity).getText().toString());
                setSelectedCategory(activity, "5");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setFivesFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBFives(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getFivesButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setFivesFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBFives(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getFivesButton(activity), false);
                }
            } else if (activity.categoryButton6.getId() == view.getId()) {
                setSelectedScore(activity, activity.categoryButton6.getText().toString());
                setSelectedCategory(activity, "6");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setSixesFor(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBSixes(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.categoryButton6, false);
                    }
                } else {
                    getGameSession(activity).setSixesFor(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBSixes(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.categoryButton6, false);
                }
            } else if (getOnePairButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getOnePairButton(activity).getText().toString());
                setSelectedCategory(activity, "7");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower1For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory7(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getOnePairButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setLower1For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory7(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getOnePairButton(activity), false);
                }
            } else if (activity.twoPairsButton.getId() == view.getId()) {
                setSelectedScore(activity, activity.twoPairsButton.getText().toString());
                setSelectedCategory(activity, "8");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower2For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory8(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.twoPairsButton, false);
                    }
                } else {
                    getGameSession(activity).setLower2For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory8(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.twoPairsButton, false);
                }
            } else if (activity.threeOfKindButton.getId() == view.getId()) {
                setSelectedScore(activity, activity.threeOfKindButton.getText().toString());
                setSelectedCategory(activity, "9");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower3For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory9(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.threeOfKindButton, false);
                    }
                } else {
                    getGameSession(activity).setLower3For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory9(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.threeOfKindButton, false);
                }
            } else if (getFourOfKindButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFourOfKindButton(activity).getText().toString());
                setSelectedCategory(activity, "10");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower4For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory10(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getFourOfKindButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setLower4For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory10(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getFourOfKindButton(activity), false);
                }
            } else if (activity.smallStraightButton.getId() == view.getId()) {
                setSelectedScore(activity, activity.smallStraightButton.getText().toString());
                setSelectedCategory(activity, "11");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower5For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory11(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.smallStraightButton, false);
                    }
                } else {
                    getGameSession(activity).setLower5For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory11(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.smallStraightButton, false);
                }
            } else if (getLargeStraightButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getLargeStraightButton(activity).getText().toString());
                setSelectedCategory(activity, "12");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower6For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory12(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getLargeStraightButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setLower6For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory12(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getLargeStraightButton(activity), false);
                }
            } else if (getFullHouseButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFullHouseButton(activity).getText().toString());
                setSelectedCategory(activity, "13");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower7For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory13(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getFullHouseButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setLower7For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory13(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getFullHouseButton(activity), false);
                }
            } else if (getChanceButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getChanceButton(activity).getText().toString());
                setSelectedCategory(activity, "14");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower8For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getBoardBCategory14(activity).setText(getSelectedScore(activity));
                        activity.setButtonEnabled(getChanceButton(activity), false);
                    }
                } else {
                    getGameSession(activity).setLower8For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getBoardBCategory14(activity).setText(getSelectedScore(activity));
                    activity.setButtonEnabled(getChanceButton(activity), false);
                }
            } else if (activity.yatzyButton.getId() == view.getId()) {
                setSelectedScore(activity, activity.yatzyButton.getText().toString());
                setSelectedCategory(activity, "15");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGameSession(activity).setLower9For(getCurrentPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        activity.boardBCategory15.setText(getSelectedScore(activity));
                        activity.setButtonEnabled(activity.yatzyButton, false);
                        // The SuperYatzy achievement needs a nonzero Yatzy score and
                        // getDiceScore(activity, 1) returning 6. The safe-mode path and the
                        // direct path apply the same test.
                        if (!getSelectedScore(activity).equals("")
                                && !getSelectedScore(activity).equals("0")
                                && getDiceScore(activity, 1) == 6) {
                            activity.submitScore("SuperYatzy");
                        }
                    }
                } else {
                    getGameSession(activity).setLower9For(getCurrentPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    activity.boardBCategory15.setText(getSelectedScore(activity));
                    activity.setButtonEnabled(activity.yatzyButton, false);
                    if (!getSelectedScore(activity).equals("")
                            && !getSelectedScore(activity).equals("0")
                            && getDiceScore(activity, 1) == 6) {
                        activity.submitScore("SuperYatzy");
                    }
                }
            }
            // First tap in safe mode: remember the category and give the controls back
            if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .getBoolean("selectSafeMode", false)
                    && !getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                // The category becomes pending and the controls come back, throws left deciding
                // the roll button. Tapping Chance sets pending to "14"; tapping Chance again
                // scores it, while tapping Fours instead makes "4" pending.
                setPendingCategory(activity, getSelectedCategory(activity));
                if (getGameSession(activity).getThrowsLeft() > 0) {
                    activity.enableRollButton();
                } else {
                    activity.disableRollButton();
                }
                activity.setDiceEnabled(true);
                activity.updateCategoryButtons();
                activity.enableBackButton();
                activity.updateChatButtonState();
                activity.enableMenuButton();
                // Highlighting again redraws the pending button with its _held arrow.
                callHighlightAvailableCategories(activity);
                return;
            }
            // From here the draw is submitted: controls stay off, the saved throw is deleted and
            // holds are cleared.
            activity.submitting = true;
            activity.disableRollButton();
            activity.setDiceEnabled(false);
            activity.disableBackButton();
            activity.disableChatButton();
            activity.disableMenuButton();
            activity.disableCategoryButtons();
            activity.clearSavedDice();
            activity.resetRollFlags();
            // A value of 1 from playerNumber selects board one; any other value selects board
            // two.
            if (getGameSession(activity).playerNumber(getCurrentPlayerId(activity)) == 1) {
                activity.refreshBoardBPlayer1();
                activity.refreshBoardAPlayer2();
            } else {
                activity.refreshBoardAPlayer1();
                activity.refreshBoardBPlayer2();
            }
            // When the session reports the card complete the final draw is sent with both totals;
            // otherwise a normal draw.
            if (getGameSession(activity).isComplete()) {
                ServerRequests2.makeFinalDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("email", ""),
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("password", ""),
                        getGameSession(activity).getGameId(),
                        getGameSession(activity).getCurrentPlayer(),
                        getGameSession(activity).getPlayerOneName(),
                        getGameSession(activity).getPlayerOneLevel(),
                        getGameSession(activity).getPlayerTwoName(),
                        getGameSession(activity).getPlayerTwoLevel(),
                        getSelectedCategory(activity),
                        getSelectedScore(activity),
                        getGameSession(activity).total(),
                        getGameSession(activity).opponentTotal(),
                        new ResponseCallback() {
                    // The reply is handled here in onReply, whose response text is parsed as the
                    // updated game. onFailure hears a refused draw.
                    @Override
                    public void onReply(final String response) {
                        final Handler handler = getMainHandler(activity);
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // After the final draw the reply is parsed as the finished game
                                // and the game-over dialog follows. The session is nulled before
                                // parsing, so a failed parse leaves it null and the screen closes.
                                activity.throwsLeft.setVisibility(View.INVISIBLE);
                                activity.submitting = false;
                                activity.disableRollButton();
                                activity.setDiceEnabled(true);
                                activity.enableBackButton();
                                activity.updateChatButtonState();
                                activity.enableMenuButton();
                                activity.updateCategoryButtons();
                                activity.clearSavedDice();
                                setGameSession(activity, null);
                                try {
                                    setGameSession(activity, GameParser3.parse(response));
                                } catch (Exception e) {
                                    if (AppConstants.DEBUG_LOGGING) {
                                        e.printStackTrace();
                                    }
                                    activity.finish();
                                    return;
                                }
                                if (getGameSession(activity) == null) {
                                    activity.finish();
                                    return;
                                }
                                callShowGameOverDialog(activity);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ServerError error) {
                        postDrawRefused(activity);
                    }
                });
            } else {
                ServerRequests2.makeDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("email", ""),
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("password", ""),
                        getGameSession(activity).getGameId(),
                        getGameSession(activity).getCurrentPlayer(),
                        getGameSession(activity).getPlayerOneName(),
                        getGameSession(activity).getPlayerOneLevel(),
                        getGameSession(activity).getPlayerTwoName(),
                        getGameSession(activity).getPlayerTwoLevel(),
                        getSelectedCategory(activity),
                        getSelectedScore(activity),
                        new ResponseCallback() {
                    @Override
                    public void onReply(final String response) {
                        final Handler handler = getMainHandler(activity);
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The parsed reply becomes the session and updateTurnState shows
                                // it with refreshed false; after the transition delay the screen
                                // stays and polls, closes, or goes through showAdOrExit.
                                activity.disableRollButton();
                                activity.clearSavedDice();
                                setGameSession(activity, null);
                                try {
                                    setGameSession(activity, GameParser3.parse(response));
                                } catch (Exception e) {
                                    if (AppConstants.DEBUG_LOGGING) {
                                        e.printStackTrace();
                                    }
                                    activity.finish();
                                    return;
                                }
                                if (getGameSession(activity) == null) {
                                    activity.finish();
                                    return;
                                }
                                callUpdateTurnState(activity, false);
                                callDisableRollButton(activity);
                                // The stored seconds are multiplied before the int cast, so 1.5
                                // gives 1500 ms.
                                int delayMillis = (int) (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getFloat("android_transition_sec", 2.0F) * 1000);
                                getMainHandler(activity).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Premium with premiumAppGameListAfterSubmit stays on the
                                        // board and polls, premium without it closes, and
                                        // non-premium goes through showAdOrExit.
                                        if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                                .getBoolean("premiumApp", false)) {
                                            if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                                    .getBoolean("premiumAppGameListAfterSubmit", false)) {
                                                activity.submitting = false;
                                                activity.refreshChatBadge();
                                                callUpdatePlayerNames(activity);
                                                activity.setDiceEnabled(true);
                                                activity.updateCategoryButtons();
                                                activity.enableBackButton();
                                                activity.updateChatButtonState();
                                                activity.enableMenuButton();
                                                activity.startAutoSaveTimer();
                                            } else {
                                                activity.finish();
                                            }
                                        } else {
                                            callShowAdOrExit(activity);
                                        }
                                    }
                                }, delayMillis);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ServerError error) {
                        postDrawRefused(activity);
                    }
                });
            }
        }
    };

    // A refused draw gives the controls back, so the category can be scored again.
    static void postDrawRefused(final ClassicYatzyGameBoardActivity activity) {
        final Handler handler = getMainHandler(activity);
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Back, chat and menu are re-enabled and submitting is cleared; the roll button,
                // dice and category buttons keep the state the tap gave them, and the score
                // already written into the session stays there.
                activity.submitting = false;
                AppUtils.showToast(activity.getApplicationContext(),
                        activity.getString(R.string.an_error_occured));
                activity.enableBackButton();
                activity.updateChatButtonState();
                activity.enableMenuButton();
            }
        });
    }


    static boolean isDie1Held(ClassicYatzyGameBoardActivity activity) {
        return activity.dice1Held;
    }

    static String getSelectedScore(ClassicYatzyGameBoardActivity activity) {
        return activity.selectedScore;
    }

    static boolean isDie2Rolling(ClassicYatzyGameBoardActivity activity) {
        return activity.animatingTwo;
    }

    static boolean isFirstAdLoad(ClassicYatzyGameBoardActivity activity) {
        return activity.firstAdLoad;
    }

    static boolean isDie2Held(ClassicYatzyGameBoardActivity activity) {
        return activity.dice2Held;
    }

    static ImageView getRollButton(ClassicYatzyGameBoardActivity activity) {
        return activity.rollButton;
    }

    static String getSelectedCategory(ClassicYatzyGameBoardActivity activity) {
        return activity.selectedCategory;
    }

    static boolean isDie3Rolling(ClassicYatzyGameBoardActivity activity) {
        return activity.animatingThree;
    }

    static int getSelectedMenuOption(ClassicYatzyGameBoardActivity activity) {
        return activity.selectedMenuOption;
    }

    static boolean isDie3Held(ClassicYatzyGameBoardActivity activity) {
        return activity.dice3Held;
    }

    static boolean isDie4Rolling(ClassicYatzyGameBoardActivity activity) {
        return activity.animatingFour;
    }

    static boolean areControlsLocked(ClassicYatzyGameBoardActivity activity) {
        return activity.controlsLocked;
    }

    static boolean isDie4Held(ClassicYatzyGameBoardActivity activity) {
        return activity.dice4Held;
    }

    static boolean isDie5Rolling(ClassicYatzyGameBoardActivity activity) {
        return activity.animatingFive;
    }

    static boolean isDie5Held(ClassicYatzyGameBoardActivity activity) {
        return activity.dice5Held;
    }

    static AdTakeover getAdBanner(ClassicYatzyGameBoardActivity activity) {
        return activity.adBanner;
    }

    static void setGameSession(ClassicYatzyGameBoardActivity activity, GameRecord session) {
        activity.gameSession = session;
    }

    static TimerTask getRefreshTask(ClassicYatzyGameBoardActivity activity) {
        return activity.refreshTask;
    }

    static void setDie1Held(ClassicYatzyGameBoardActivity activity, boolean held) {
        activity.dice1Held = held;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Reacts to takeover events: a closed ad is destroyed after a one-second delay and a failed
     * load hides the container, and both then either keep the board open for the next game or
     * close it.
     */
    private class AdListenerImpl implements AdTakeoverListener {
        @Override
        public void onClose() {
            if (isFinishing()) {
                return;
            }
            // One second after the close the container is hidden, the banner destroyed and the
            // manager reset before deciding whether to stay.
            getMainHandler(ClassicYatzyGameBoardActivity.this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    getAdContainer(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    if (getAdBanner(ClassicYatzyGameBoardActivity.this) != null) {
                        getAdBanner(ClassicYatzyGameBoardActivity.this).destroy();
                    }
                    setAdBanner(ClassicYatzyGameBoardActivity.this, null);

                    if (AppConstants.DEBUG_LOGGING) Log.d(getLogTag(), "AdSplashListener.onClose");

                    AdTakeoverManager.getInstance().reset();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Defaults to false when the preference is missing, in which case the activity
                    // finishes. When it is true, the board is rebuilt in place. Unlocking and
                    // setting firstAdLoad come before loadAd below, so that load resets the ad
                    // providers as a first load does.
                    if (sharedPreferences.getBoolean("premiumAppGameListAfterSubmit", false)) {
                        setControlsLocked(ClassicYatzyGameBoardActivity.this, false);
                        setFirstAdLoad(ClassicYatzyGameBoardActivity.this, true);
                        submitting = false;
                        refreshChatBadge();
                        loadAd(false);
                        enableBackButton();
                        updateChatButtonState();
                        enableMenuButton();
                        startAutoSaveTimer();
                    } else {
                        finish();
                    }
                }
            }, 1000);
        }

        @Override
        public void onFailedLoad(String errorKey) {
            if (isFinishing()) {
                return;
            }

            if (AppConstants.DEBUG_LOGGING) Log.d(getLogTag(), "AdSplashListener.onFailedLoad");

            getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    getAdContainer(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Same choice as onClose, without destroying a banner or requesting a new ad.
                    if (sharedPreferences.getBoolean("premiumAppGameListAfterSubmit", false)) {
                        setControlsLocked(ClassicYatzyGameBoardActivity.this, false);
                        setFirstAdLoad(ClassicYatzyGameBoardActivity.this, true);
                        submitting = false;
                        refreshChatBadge();
                        enableBackButton();
                        updateChatButtonState();
                        enableMenuButton();
                        startAutoSaveTimer();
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

            // A loaded ad is not shown here; showAdOrExit shows it when isReady reports true.
            if (AppConstants.DEBUG_LOGGING) Log.d(getLogTag(), "AdSplashListener.onLoaded");
        }
    }

    /**
     * Click listener for the Roll button.
     * Refuses to roll when controls are locked, no throws are left or all dice are held;
     * otherwise starts the roll and decrements the throws counter of the game session.
     */
    class RollButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button goes off at once so a second tap cannot start another roll; only the
            // all-held branch turns it back on here.
            rollButton.setClickable(false);
            rollButton.setEnabled(false);
            String disabledKey = "roll_disabled";
            if (controlsLocked) {
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                return;
            }
            // With no throws left the tap only leaves the button disabled.
            if (getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() == 0) {
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                return;
            }
            if (isDie1Held(ClassicYatzyGameBoardActivity.this) && isDie2Held(ClassicYatzyGameBoardActivity.this)
                    && isDie3Held(ClassicYatzyGameBoardActivity.this) && isDie4Held(ClassicYatzyGameBoardActivity.this)
                    && isDie5Held(ClassicYatzyGameBoardActivity.this)) {
                // Holding all five dice leaves nothing to roll, so the button comes back without a
                // throw being used.
                AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, getString(R.string.yatzy_world), "All dices are held, cannot roll 0 dices.");
                rollButton.setClickable(true);
                rollButton.setEnabled(true);
                return;
            } else {
                // From here a throw is used; the roll button stays disabled until the roll's final
                // runnable enables it again if throws remain.
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                // The pending category is cleared before rolling, so a choice made against the
                // previous dice is not kept; back, menu, chat and the categories stay off while
                // the dice roll.
                setPendingCategory(ClassicYatzyGameBoardActivity.this, "");
                disableBackButton();
                disableMenuButton();
                disableChatButton();
                disableCategoryButtons();
                // Decrement the throws counter of the game session
                getGameSession(ClassicYatzyGameBoardActivity.this).setThrowsLeft(getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() - 1);
                // Going from 3 to 2 throws left shows throws_left with 2 and puts 2 in the badge
                // through the chat_counter format.
                String msg = getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() > 0
                        ? String.format(getString(R.string.throws_left), getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft())
                        : getString(R.string.no_throws_left);
                gameInfo.setText(msg);
                gameInfo.setSelected(true);

                // At zero throws the throws badge is hidden rather than set to 0. Nothing in this
                // listener makes it visible again.
                if (getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
                    throwsLeft.setText(String.format(getString(R.string.chat_counter), getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft()));
                } else {
                    throwsLeft.setVisibility(android.view.View.INVISIBLE);
                }
                // This runs after the decrement, so the dice of this throw are saved.
                saveDice();
                // While every die is still rolling, the animation is skipped. The throw has
                // already been counted, and the labels and roll button are already updated.
                if (animatingOne && isDie2Rolling(ClassicYatzyGameBoardActivity.this) && isDie3Rolling(ClassicYatzyGameBoardActivity.this) && isDie4Rolling(ClassicYatzyGameBoardActivity.this)
                        && isDie5Rolling(ClassicYatzyGameBoardActivity.this))
                    return;

                // Each die's face is read from the session when it stops; saveDice has already
                // stored the same values.
                startRollAnimations();
            }
        }
    }

    /**
     * Click listener for the first die on the GameBoard.
     * Toggles its held state, shows or hides its hold marker and swaps its drawable accordingly.
     */
    class Die1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A rolling die ignores taps entirely. Otherwise the die only toggles while its image
            // view is clickable.
            if (animatingOne)
                return;

            // setDiceEnabled(false) clears clickable, as during a roll or with no throws left, so
            // taps then do nothing.
            if (diceImage1.isClickable()) {
                callPlayLockDiceSound(ClassicYatzyGameBoardActivity.this);
                setDie1Held(ClassicYatzyGameBoardActivity.this, !isDie1Held(ClassicYatzyGameBoardActivity.this));
                lockImage1.setVisibility(isDie1Held(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                // The tag must already be set by restoreDice or setDiceFaceImage; a tag of 0 or
                // less falls back to the session's value for slot 1.
                int finalValue = (Integer) diceImage1.getTag();

                String helpImageName = null;
                if (finalValue > 0) {
                    helpImageName = getDiceImageName(ClassicYatzyGameBoardActivity.this, isDie1Held(ClassicYatzyGameBoardActivity.this), finalValue);
                } else {
                    helpImageName = getDiceImageName(ClassicYatzyGameBoardActivity.this, isDie1Held(ClassicYatzyGameBoardActivity.this), getDiceScore(ClassicYatzyGameBoardActivity.this, 1));
                }
                String DieImageKeyCode = helpImageName;
                // An OutOfMemoryError retries the same load once.
                try {
                    diceImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), DieImageKeyCode));
                } catch (OutOfMemoryError oome) {
                    diceImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), DieImageKeyCode));
                }
            }
        }
    }



    /**
     * Toggles die 2 and redraws it. The listeners of dice 3 to 5 repeat this sequence with their
     * own guard flag, image, marker and score slot.
     */
    class Die2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (animatingTwo) {
                return;
            }

            if (diceImage2.isClickable()) {
                callPlayLockDiceSoundAgain(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                // Passes the negation of the current die-two flag. The flag is read again below
                // for the marker and the image name, so those reads must stay after this call to
                // show the resulting state.
                setDie2Held(activity, !activity.dice2Held);
                getLockImage2(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(ClassicYatzyGameBoardActivity.this.dice2Held ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) diceImage2.getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, activity.dice2Held, index);
                } else {
                    // Each die reads its own score slot: die 2 reads slot 2, and die 5 reads
                    // slot 5.
                    imgName = getDiceImageName(activity, activity.dice2Held, getDiceScore(activity, 2));
                }
                try {
                    diceImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    diceImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence as Die2ClickListener for die 3, falling back to score slot 3.
     */
    class Die3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (animatingThree) {
                return;
            }

            if (diceImage3.isClickable()) {
                callPlayLockDiceSoundThird(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setDie3Held(activity, !activity.dice3Held);
                getLockImage3(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(ClassicYatzyGameBoardActivity.this.dice3Held ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) diceImage3.getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, activity.dice3Held, index);
                } else {
                    imgName = getDiceImageName(activity, activity.dice3Held, getDiceScore(activity, 3));
                }
                try {
                    diceImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    diceImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence for die 4, falling back to score slot 4.
     */
    class Die4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (animatingFour) {
                return;
            }

            if (diceImage4.isClickable()) {
                callPlayLockDiceSoundFourth(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setDie4Held(activity, !activity.dice4Held);
                getLockImage4(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(ClassicYatzyGameBoardActivity.this.dice4Held ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) diceImage4.getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, activity.dice4Held, index);
                } else {
                    imgName = getDiceImageName(activity, activity.dice4Held, getDiceScore(activity, 4));
                }
                try {
                    diceImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    diceImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence for die 5, falling back to score slot 5.
     */
    class Die5ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (animatingFive) {
                return;
            }

            if (diceImage5.isClickable()) {
                callPlayLockDiceSoundFifth(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setDie5Held(activity, !activity.dice5Held);
                getLockImage5(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(ClassicYatzyGameBoardActivity.this.dice5Held ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) diceImage5.getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, activity.dice5Held, index);
                } else {
                    imgName = getDiceImageName(activity, activity.dice5Held, getDiceScore(activity, 5));
                }
                try {
                    diceImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    diceImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }
}

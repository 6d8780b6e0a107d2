package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.utils.ImageLoader;
import com.dradebex.utils.UserUtils;

/**
 * Displays the classic Yatzy game board where game actions take place.
 * The game to show is passed in the "gameID" extra.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    private static final int OPTION_RESIGN = 3;
    private static final int SMALL_STRAIGHT_LENGTH = 4;
    private static final int LARGE_STRAIGHT_LENGTH = 5;
    private static final String RESPONSE_UNKNOWN_PLAYER = "2";

    private boolean initialized = false;

    private RelativeLayout boardLayout; // root containing all views.
    private RelativeLayout adContainer;

    // board images
    private ImageView gameTypeImage, backgroundImage, shadowImage, lastDrawImage, gameInfoBackground;
    // header buttons
    private ImageView backButton, menuButton, chatButton, rollButton;
    // dice, their locks and their roll animations
    private ImageView lockImage1, lockImage2, lockImage3, lockImage4, lockImage5;
    private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5;
    private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5;

    // header text views
    private TextView playerOneName, playerTwoName, gameInfo, chatCounter, throwsLeft;

    // category name labels
    private TextView onesLabel, twosLabel, threesLabel, foursLabel, fivesLabel, sixesLabel;
    private TextView sumLabel, bonusLabel, onePairLabel, twoPairsLabel, threeOfKindLabel, fourOfKindLabel;
    private TextView smallStraightLabel, largeStraightLabel, fullHouseLabel, chanceLabel, yatzyLabel, totalLabel;

    // dice category buttons
    private Button onesButton, twosButton, threesButton, foursButton, fivesButton, categoryButton6;
    private Button onePairButton, twoPairsButton, threeOfKindButton, fourOfKindButton,
    smallStraightButton, largeStraightButton, fullHouseButton;
    private Button chanceButton, yatzyButton;

    // player one score section categories
    private TextView boardAOnes, boardATwos, boardAThrees, boardAFours, boardAFives, boardASixes;
    private TextView boardAUpperTotal, boardABonus, boardACategory7, boardACategory8;
    private TextView boardACategory9, boardACategory10, boardACategory11, boardACategory12;
    private TextView boardACategory13, boardACategory14, boardACategory15, boardATotal;

    // player two score section categories
    private TextView boardBOnes, boardBTwos, boardBThrees, boardBFours, boardBFives, boardBSixes;
    private TextView boardBUpperTotal, boardBBonus, boardBCategory7, boardBCategory8;
    private TextView boardBCategory9, boardBCategory10, boardBCategory11, boardBCategory12;
    private TextView boardBCategory13, boardBCategory14, boardBCategory15, boardBTotal;

    // gameplay related objects
    private int gameId;
    private String currentPlayerId;
    private GameRecord gameSession;
    /**
     * diceDrawables holds the 8 "lastdraw" images and diceDrawables2 the 20 "animdice" frames.
     * Both are filled during board setup, and index 0 maps to image number 1 in each.
     */
    private Drawable[] diceDrawables, diceDrawables2;
    private GameLayout gameEngine;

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

            // Without extras there is no game id to read, so the activity closes at once.
            final BaseBundle extras = this.getIntent().getExtras();
            if (extras == null) {
                this.finish();
                return;
            }

            // The default of -1 stands for an absent "gameID" extra, and that value closes the
            // activity.
            this.gameId = extras.getInt("gameID", -1);
            if (this.gameId == -1) {
                this.finish();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

            // The stored email is lowercased before it is kept as the current player id. A missing
            // preference falls back to the default, and that default also closes the activity.
            this.currentPlayerId = prefs.getString("email", "").toLowerCase();
            if (this.currentPlayerId.equals("")) {
                this.finish();
            }

            // Any exception from binding, image loading, listener setup, styling or loadGame
            // closes the activity instead of leaving a partly built board on screen.
            try {
                // bind views with their definition in the XML
                this.bindViews();

                // obtain dice images
                this.diceDrawables = new Drawable[] {
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw1"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw2"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw3"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw4"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw5"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw6"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw7"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "lastdraw8")
                };
                // Animation frames are stored in order, so index i holds "animdice" + (i + 1).
                // Index 0 is animdice1 and index 19 is animdice20, giving 20 frames in total.
                this.diceDrawables2 = new Drawable[] {
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice1"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice2"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice3"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice4"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice5"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice6"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice7"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice8"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice9"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice10"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice11"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice12"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice13"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice14"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice15"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice16"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice17"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice18"),
                    ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice19"), ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "animdice20")
                };

                // The back button is set up before the other header buttons. Menu is always
                // enabled, while chat depends on whether the stored email belongs to a guest.
                this.enableBackButton();
                // set the button states
                this.menuButton.setEnabled(true);
                // This reads the same "email" key again, through the base context's default
                // preferences. A guest only changes the chat button. Menu and back behave the same
                // for every user.
                if (UserUtils.isGuest(PreferenceManager.getDefaultSharedPreferences(
                         this.getBaseContext()).getString("email", ""))) {
                    // Guests get a disabled chat button that shows its pressed image. The chat
                    // touch listener skips disabled buttons, so this image stays until the button
                    // is enabled again.
                    this.chatButton.setEnabled(false);
                    this.chatButton.setImageDrawable(ImageLoader.getInstance().getDrawable(this.getApplicationContext(), "button_chat_down"));
                } else {
                    this.chatButton.setEnabled(true);
                }

                // disable the dice
                this.diceImage1.setEnabled(false);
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

                // The roll button starts disabled. Its touch listener checks that state, so it
                // keeps the "roll_black" image until the button is enabled.
                this.rollButton.setEnabled(false);
                this.disableCategoryButtons();

                // set the listeners
                this.onesButton.setOnClickListener(this.cellClickListener);
                this.twosButton.setOnClickListener(this.cellClickListener);
                this.threesButton.setOnClickListener(this.cellClickListener);
                this.foursButton.setOnClickListener(this.cellClickListener);
                this.fivesButton.setOnClickListener(this.cellClickListener);
                this.categoryButton6.setOnClickListener(this.cellClickListener);
                this.onePairButton.setOnClickListener(this.cellClickListener);
                this.twoPairsButton.setOnClickListener(this.cellClickListener);
                this.threeOfKindButton.setOnClickListener(this.cellClickListener);
                this.fourOfKindButton.setOnClickListener(this.cellClickListener);
                this.smallStraightButton.setOnClickListener(this.cellClickListener);
                this.largeStraightButton.setOnClickListener(this.cellClickListener);
                this.fullHouseButton.setOnClickListener(this.cellClickListener);
                this.chanceButton.setOnClickListener(this.cellClickListener);
                this.yatzyButton.setOnClickListener(this.cellClickListener);

                // back button listeners
                this.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the board only when isRollDisabled reports false for this
                        // activity. While it reports true, back taps are ignored.
                        if (!isRollDisabled(ClassicYatzyGameBoardActivity.this)) {
                            ClassicYatzyGameBoardActivity.this.finish();
                        }
                    }
                });

                // set the button images manually on press and release
                this.backButton.setOnTouchListener(new View.OnTouchListener() {
                    // Touch listeners only swap the button image and always return false, so the
                    // event is not consumed and the click listener still runs. While the button is
                    // disabled the image is left alone.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity
                                .getBackButtonImage(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                                ImageLoader.getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_back_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                                ImageLoader.getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_back"));
                        }

                        return false;
                    }
                });

                this.chatButton.setOnClickListener(new View.OnClickListener() {
                    /**
                     * Handle click event on chat button.
                     */
                    @Override
                    public void onClick(View v) {
                        ClassicYatzyGameBoardActivity.openChat(ClassicYatzyGameBoardActivity.this);
                    }
                });

                // set the button images manually on press and release
                this.chatButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity
                                .getChatButtonImage(ClassicYatzyGameBoardActivity.this).isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                                           "button_chat_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_chat"));
                        }

                        return false;
                    }
                });

                // menu button listeners
                this.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassicYatzyGameBoardActivity.toggleMenu(ClassicYatzyGameBoardActivity.this);
                    }
                });

                // set the button images manually on press and release
                this.menuButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity.getOptionsButtonImage(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                                           "button_menu_down"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "button_menu"));
                        }

                        return false;
                    }
                });

                // set the button images manually on press and release
                this.rollButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // don't do anything if button is disabled
                        if (!ClassicYatzyGameBoardActivity.getRollButtonImage(ClassicYatzyGameBoardActivity.this)
                                .isEnabled()) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageView) v.findViewById(R.id.roll)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "roll_white"));
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageView) v.findViewById(R.id.roll)).setImageDrawable(ImageLoader
                                .getInstance().getDrawable(ClassicYatzyGameBoardActivity.this.getApplicationContext(), "roll_black"));
                        }

                        return false;
                    }
                });

                // roll and dice click listeners
                this.rollButton.setOnClickListener(new RollButtonListener());
                this.diceImage1.setOnClickListener(new Die1ClickListener());
                this.diceImage2.setOnClickListener(new Die2ClickListener());
                this.diceImage3.setOnClickListener(new Die3ClickListener());
                this.diceImage4.setOnClickListener( new Die4ClickListener());
                this.diceImage5.setOnClickListener( new Die5ClickListener());

                this.applyStyling();

                // The score views are all shown before the game is loaded with true, and the load
                // is the last setup step, after every field and listener is in place.
                this.showAllScoreViews();
                this.loadGame(true);

            } catch (Exception e) {

                this.finish();
            }

        } else {
            // Without login credentials the window is hidden before finishing, so the empty board
            // is never shown.
            this.setVisible(false);
            this.finish();
        }

    }

    /**
     * Inflates the board layout and binds its views.
     */
    private void bindViews() {
        // The layout must be set before any findViewById call here. Otherwise each lookup returns
        // null and the later setup throws.
        this.setContentView(R.layout.classicyatzygameboard);
        this.boardLayout = (RelativeLayout) this.findViewById(R.id.gameBoard);
        this.gameTypeImage = (ImageView) this.findViewById(R.id.gameTypeImage);
        this.backgroundImage = (ImageView) this.findViewById(R.id.gameBg);
        this.shadowImage = (ImageView) this.findViewById(R.id.shadow);
        this.playerOneName = (TextView) this.findViewById(R.id.playerone);
        this.playerTwoName = (TextView) this.findViewById(R.id.playertwo);
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.menuButton = (ImageView) this.findViewById(R.id.menu);
        this.chatButton = (ImageView) this.findViewById(R.id.chat);
        this.chatCounter = (TextView) this.findViewById(R.id.chatCounter);
        this.gameInfo = (TextView) this.findViewById(R.id.gameinfo);
        this.gameInfoBackground = (ImageView) this.findViewById(R.id.gameinfoBg);
        this.rollButton = (ImageView) this.findViewById(R.id.roll);
        this.throwsLeft = (TextView) this.findViewById(R.id.throwsLeft);
        this.lockImage1 = (ImageView) this.findViewById(R.id.lock1);
        this.lockImage2 = (ImageView) this.findViewById(R.id.lock2);
        this.lockImage3 = (ImageView) this.findViewById(R.id.lock3);
        this.lockImage4 = (ImageView) this.findViewById(R.id.lock4);
        this.lockImage5 = (ImageView) this.findViewById(R.id.lock5);
        this.diceImage1 = (ImageView) this.findViewById(R.id.diceImage1);
        this.diceImage2 = (ImageView) this.findViewById(R.id.diceImage2);
        this.diceImage3 = (ImageView) this.findViewById(R.id.diceImage3);
        this.diceImage4 = (ImageView) this.findViewById(R.id.diceImage4);
        this.diceImage5 = (ImageView) this.findViewById(R.id.diceImage5);
        this.lastDrawImage = (ImageView) this.findViewById(R.id.lastDraw);
        this.diceAnimImage1 = (ImageView) this.findViewById(R.id.diceAnimImage1);
        this.diceAnimImage2 = (ImageView) this.findViewById(R.id.diceAnimImage2);
        this.diceAnimImage3 = (ImageView) this.findViewById(R.id.diceAnimImage3);
        this.diceAnimImage4 = (ImageView) this.findViewById(R.id.diceAnimImage4);
        this.diceAnimImage5 = (ImageView) this.findViewById(R.id.diceAnimImage5);
        this.onesButton = (Button) this.findViewById(R.id.onesButton);
        this.twosButton = (Button) this.findViewById(R.id.twosButton);
        this.threesButton = (Button) this.findViewById(R.id.threesButton);
        this.foursButton = (Button) this.findViewById(R.id.foursButton);
        this.fivesButton = (Button) this.findViewById(R.id.fivesButton);
        this.categoryButton6 = (Button) this.findViewById(R.id.sixiesButton);
        this.onePairButton = (Button) this.findViewById(R.id.onePairButton);
        this.twoPairsButton = (Button) this.findViewById(R.id.twoPairsButton);
        this.threeOfKindButton = (Button) this.findViewById(R.id.threeOfKindButton);
        this.fourOfKindButton = (Button) this.findViewById(R.id.fourOfKindButton);
        this.smallStraightButton = (Button) this.findViewById(R.id.smallStraightButton);
        this.largeStraightButton = (Button) this.findViewById(R.id.largeStraightButton);
        this.fullHouseButton = (Button) this.findViewById(R.id.fullHouseButton);
        this.chanceButton = (Button) this.findViewById(R.id.chanceButton);
        this.yatzyButton = (Button) this.findViewById(R.id.yatzyButton);
        this.onesLabel = (TextView) this.findViewById(R.id.onesLabel);
        this.twosLabel = (TextView) this.findViewById(R.id.twosLabel);
        this.threesLabel = (TextView) this.findViewById(R.id.threesLabel);
        this.foursLabel = (TextView) this.findViewById(R.id.foursLabel);
        this.fivesLabel = (TextView) this.findViewById(R.id.fivesLabel);
        this.sixesLabel = (TextView) this.findViewById(R.id.sixesLabel);
        this.sumLabel = (TextView) this.findViewById(R.id.sumLabel);
        this.bonusLabel = (TextView) this.findViewById(R.id.bonusLabel);
        this.onePairLabel = (TextView) this.findViewById(R.id.onePairLabel);
        this.twoPairsLabel = (TextView) this.findViewById(R.id.twoPairsLabel);
        this.threeOfKindLabel = (TextView) this.findViewById(R.id.threeOfKindLabel);
        this.fourOfKindLabel = (TextView) this.findViewById(R.id.fourOfKindLabel);
        this.smallStraightLabel = (TextView) this.findViewById(R.id.smallStraightLabel);
        this.largeStraightLabel = (TextView) this.findViewById(R.id.largeStraightLabel);
        this.fullHouseLabel = (TextView) this.findViewById(R.id.fullHouseLabel);
        this.chanceLabel = (TextView) this.findViewById(R.id.chanceLabel);
        this.yatzyLabel = (TextView) this.findViewById(R.id.yatzyLabel);
        this.totalLabel = (TextView) this.findViewById(R.id.totalLabel);
        this.boardAOnes = (TextView) this.findViewById(R.id.player1_onesLabel);
        this.boardATwos = (TextView) this.findViewById(R.id.player1_twosLabel);
        this.boardAThrees = (TextView) this.findViewById(R.id.player1_threesLabel);
        this.boardAFours = (TextView) this.findViewById(R.id.player1_foursLabel);
        this.boardAFives = (TextView) this.findViewById(R.id.player1_fivesLabel);
        this.boardASixes = (TextView) this.findViewById(R.id.player1_sixiesLabel);
        this.boardAUpperTotal = (TextView) this.findViewById(R.id.player1_sumLabel);
        this.boardABonus = (TextView) this.findViewById(R.id.player1_bonusLabel);
        // Categories 7 to 15 follow the layout order: 7 one pair, 8 two pairs, 9 three of a kind,
        // 10 four of a kind, 11 small straight, 12 large straight, 13 full house, 14 chance, 15
        // yatzy. Player two's fields use the same numbering.
        this.boardACategory7 = (TextView) this.findViewById(R.id.player1_onePairLabel);
        this.boardACategory8 = (TextView) this.findViewById(R.id.player1_twoPairsLabel);
        this.boardACategory9 = (TextView) this.findViewById(R.id.player1_threeOfKindLabel);
        this.boardACategory10 = (TextView) this.findViewById(R.id.player1_fourOfKindLabel);
        this.boardACategory11 = (TextView) this.findViewById(R.id.player1_smallStraightLabel);
        this.boardACategory12 = (TextView) this.findViewById(R.id.player1_largeStraightLabel);
        this.boardACategory13 = (TextView) this.findViewById(R.id.player1_fullHouseLabel);
        this.boardACategory14 = (TextView) this.findViewById(R.id.player1_chanceLabel);
        this.boardACategory15 = (TextView) this.findViewById(R.id.player1_yatzyLabel);
        this.boardATotal = (TextView) this.findViewById(R.id.player1_totalLabel);
        this.boardBOnes = (TextView) this.findViewById(R.id.player2_onesLabel);
        this.boardBTwos = (TextView) this.findViewById(R.id.player2_twosLabel);
        this.boardBThrees = (TextView) this.findViewById(R.id.player2_threesLabel);
        this.boardBFours = (TextView) this.findViewById(R.id.player2_foursLabel);
        this.boardBFives = (TextView) this.findViewById(R.id.player2_fivesLabel);
        this.boardBSixes = (TextView) this.findViewById(R.id.player2_sixiesLabel);
        this.boardBUpperTotal = (TextView) this.findViewById(R.id.player2_sumLabel);
        this.boardBBonus = (TextView) this.findViewById(R.id.player2_bonusLabel);
        this.boardBCategory7 = (TextView) this.findViewById(R.id.player2_onePairLabel);
        this.boardBCategory8 = (TextView) this.findViewById(R.id.player2_twoPairsLabel);
        this.boardBCategory9 = (TextView) this.findViewById(R.id.player2_threeOfKindLabel);
        this.boardBCategory10 = (TextView) this.findViewById(R.id.player2_fourOfKindLabel);
        this.boardBCategory11 = (TextView) this.findViewById(R.id.player2_smallStraightLabel);
        this.boardBCategory12 = (TextView) this.findViewById(R.id.player2_largeStraightLabel);
        this.boardBCategory13 = (TextView) this.findViewById(R.id.player2_fullHouseLabel);
        this.boardBCategory14 = (TextView) this.findViewById(R.id.player2_chanceLabel);
        this.boardBCategory15 = (TextView) this.findViewById(R.id.player2_yatzyLabel);
        this.boardBTotal = (TextView) this.findViewById(R.id.player2_totalLabel);
        // without the premium version the banner fills its parent
        if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false)) {
            this.adContainer = (RelativeLayout) this.findViewById(R.id.banner);
            // The banner container is resized to match its parent in both directions, and a new
            // layout pass is requested so the size takes effect.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.adContainer.setLayoutParams(params);
            this.adContainer.requestLayout();
        }
    }

}

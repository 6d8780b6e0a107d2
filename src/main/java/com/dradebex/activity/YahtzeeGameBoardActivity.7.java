package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.SoundPlayer;

/**
 * Board screen for a two-player Yatzy game loaded from the server. It binds the dice, score
 * buttons and both players' score columns, and handles sounds, ads and resigning.
 */
public class YahtzeeGameBoardActivity extends Activity {
    private static final String LOG_TAG;
    private static final String ROW_KEY_7 = "7";
    private static final String EIGHT = "8";
    private static final String NINE = "9";
    private static final String ID_TEN = "10";
    private static final String ELEVEN = "11";
    private static final String ROW_KEY_12 = "12";
    private static final String ID_THIRTEEN = "13";
    /**
     * Sound slot keys passed to SoundPlayer.loadSound and playSound.
     */
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;
    private static final int MAX_ROLLS = 3;
    private static final int SLOT_4 = 4;
    private ImageView chatButton;
    private TextView hold2Label;
    private ImageView lockImage1;
    private TextView player1BonusPointLabel;
    private ImageView lockImage2;
    private TextView hold3Label;
    private ImageView lockImage3;
    private TextView onesScore;
    private String gameId;
    private ImageView lockImage4;
    private TextView hold4Label;
    private int gameId2;
    private ImageView lockImage5;
    private TextView player2Threes;
    private ImageView diceImage1;
    private TextView foursScore;
    private ImageView diceImage2;
    private TextView fivesScore;
    private ImageView diceImage3;
    private TextView player2Sixes;
    private ImageView diceImage4;
    private TextView player2SumLabel;
    private ImageView diceImage5;
    private TextView bonusText;
    private ImageView diceAnimImage1;
    private TextView player2ThreeOfKind;
    private ImageView diceAnimImage2;
    private TextView fourOfAKindScore;
    private ImageView diceAnimImage3;
    private TextView fullHouseScore;
    private LinearLayout bannerLayout;
    private ImageView diceAnimImage4;
    private TextView player2LargeStraightLabel;
    private TextView bannerText;
    private ImageView diceAnimImage5;
    private TextView largeStraightScore;
    private ImageView bannerIcon;
    private ImageView rollButton;
    private TextView chanceScore;
    private TextView chatCounter;
    private TextView chanceText;
    /**
     * Created with the activity so the same listener instance is attached on every loadAd call.
     */
    private AdCallbackImpl adListener = new AdCallbackImpl();
    private TextView lowerTotalView;
    private TextView lowerTotalText;
    private RelativeLayout adContainer;
    private TextView onesLabel;
    private TextView grandTotalText;
    private TextView bonusView;
    private TextView extraText;
    private TextView diceCountText;
    private Button onesButton;
    private TextView chanceView;
    private Button twosButton;
    private TextView fivesLabel;
    private Button threesButton;
    private TextView fivesScore2;
    private Button foursButton;
    private TextView opponentThreesText;
    private Button fivesButton;
    private TextView bonusLabel;
    private Button sixesButton;
    private com.dradebex.game.GameLayout3 gameBoard;
    private TextView fivesView;
    private Button threeOfKindButton;
    private RelativeLayout boardLayout;
    private TextView fourOfKindLabel;
    private Button fourOfKindButton;
    private com.dradebex.game.ScoreSheet2 game;
    private TextView opponentUpperSumText;
    private Button fullHouseButton;
    private TextView fourOfKindView;
    private Button smallStraightButton;
    private ImageView backgroundImage;
    private TextView fullHouseLabel;
    private Button largeStraightButton;
    private TextView chanceLabel;
    private Button chanceButton;
    private TextView chanceScore2;
    private Button yatzyButton;
    private ImageView gameBackgroundImage;
    private TextView bonusCountLabel;
    private TextView finishedImage;
    private ImageView shadowImage;
    private TextView bonusPointLabel;
    private TextView playerTwoLabel;
    private TextView hintText;
    private TextView statusLabel;
    private TextView currentCategoryId;
    private ImageView adsHeaderImage;
    private TextView hintView;
    private TextView opponentGrandTotalText;
    private ImageView bannerImage;
    private TextView opponentRoundText;
    private ImageView backButton;
    private TextView fourOfAKindText;
    private ImageView menuButton;
    private TextView diceCountView;
    private TextView player1SumLabel;
    private TextView bestScoreView;
    private TextView highScoreView;
    private TextView averageScoreView;
    private TextView dateView;
    private TextView largeStraightText;
    private TextView player1FullHouseLabel;
    private TextView levelView;
    private TextView coinsView;
    private boolean boardLocked = false;
    private boolean dieHeldFlag = false;
    private boolean gameOver = false;
    private boolean animationRunning = false;
    private boolean animating = false;
    /**
     * Starts true so the first loadAd initializes the ad providers.
     */
    private boolean adNeedsReload = true;
    private SoundPlayer dialogHelper = null;

    private AdTakeover adController = null;

    private void initViews() {

        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.yahtzeegameboard);

        boardLayout = (RelativeLayout) findViewById(R.id.gameBoard);
        bannerImage = (ImageView) findViewById(R.id.gameTypeImage);

        gameBackgroundImage = (ImageView) findViewById(R.id.gameBg);
        shadowImage = (ImageView) findViewById(R.id.shadow);

        finishedImage = (TextView) findViewById(R.id.playerone);
        playerTwoLabel = (TextView) findViewById(R.id.playertwo);

        backButton = (ImageView) findViewById(R.id.back);
        menuButton = (ImageView) findViewById(R.id.menu);
        chatButton = (ImageView) findViewById(R.id.chat);

        chatCounter = (TextView) findViewById(R.id.chatCounter);

        statusLabel = (TextView) findViewById(R.id.gameinfo);
        adsHeaderImage = (ImageView) findViewById(R.id.gameinfoBg);

        bannerLayout = (LinearLayout) findViewById(R.id.jokerLayout);
        bannerIcon = (ImageView) findViewById(R.id.jokerDiceImage);
        bannerText = (TextView) findViewById(R.id.jokerinfo);
        rollButton = (ImageView) findViewById(R.id.roll);
        lowerTotalView = (TextView) findViewById(R.id.throwsLeft);
        lockImage1 = (ImageView) findViewById(R.id.lock1);
        lockImage2 = (ImageView) findViewById(R.id.lock2);
        lockImage3 = (ImageView) findViewById(R.id.lock3);
        lockImage4 = (ImageView) findViewById(R.id.lock4);
        lockImage5 = (ImageView) findViewById(R.id.lock5);
        diceImage1 = (ImageView) findViewById(R.id.diceImage1);
        diceImage2 = (ImageView) findViewById(R.id.diceImage2);
        diceImage3 = (ImageView) findViewById(R.id.diceImage3);
        diceImage4 = (ImageView) findViewById(R.id.diceImage4);
        diceImage5 = (ImageView) findViewById(R.id.diceImage5);
        backgroundImage = (ImageView) findViewById(R.id.lastDraw);
        diceAnimImage1 = (ImageView) findViewById(R.id.diceAnimImage1);
        diceAnimImage2 = (ImageView) findViewById(R.id.diceAnimImage2);
        diceAnimImage3 = (ImageView) findViewById(R.id.diceAnimImage3);
        diceAnimImage4 = (ImageView) findViewById(R.id.diceAnimImage4);
        diceAnimImage5 = (ImageView) findViewById(R.id.diceAnimImage5);
        onesButton = (Button) findViewById(R.id.onesButton);
        twosButton = (Button) findViewById(R.id.twosButton);
        threesButton = (Button) findViewById(R.id.threesButton);
        foursButton = (Button) findViewById(R.id.foursButton);
        fivesButton = (Button) findViewById(R.id.fivesButton);
        sixesButton = (Button) findViewById(R.id.sixiesButton);
        threeOfKindButton = (Button) findViewById(R.id.threeOfKindButton);
        fourOfKindButton = (Button) findViewById(R.id.fourOfKindButton);
        fullHouseButton = (Button) findViewById(R.id.smallStraightButton);
        smallStraightButton = (Button) findViewById(R.id.largeStraightButton);
        largeStraightButton = (Button) findViewById(R.id.fullHouseButton);
        chanceButton = (Button) findViewById(R.id.chanceButton);
        yatzyButton = (Button) findViewById(R.id.yatzyButton);
        onesLabel = (TextView) findViewById(R.id.onesLabel);
        bonusView = (TextView) findViewById(R.id.twosLabel);
        diceCountText = (TextView) findViewById(R.id.threesLabel);
        chanceView = (TextView) findViewById(R.id.foursLabel);
        fivesLabel = (TextView) findViewById(R.id.fivesLabel);
        fivesScore2 = (TextView) findViewById(R.id.sixesLabel);
        opponentThreesText = (TextView) findViewById(R.id.sumLabel);
        bonusLabel = (TextView) findViewById(R.id.bonusLabel);
        fivesView = (TextView) findViewById(R.id.threeOfKindLabel);
        fourOfKindLabel = (TextView) findViewById(R.id.fourOfKindLabel);
        opponentUpperSumText = (TextView) findViewById(R.id.smallStraightLabel);
        fourOfKindView = (TextView) findViewById(R.id.largeStraightLabel);
        fullHouseLabel = (TextView) findViewById(R.id.fullHouseLabel);
        chanceLabel = (TextView) findViewById(R.id.chanceLabel);

        // Dynamically set the game name as title
        chanceScore2 = (TextView) findViewById(R.id.yatzyLabel);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The board title comes from preferences, with "Yatzy" as the default.
        chanceScore2.setText(pref.getString("yahtzee_gameboard_title", "Yatzy"));

        bonusCountLabel = (TextView) findViewById(R.id.bonusCountLabel);
        bonusPointLabel = (TextView) findViewById(R.id.bonusPointLabel);
        hintText = (TextView) findViewById(R.id.totalLabel);

        // Player1_Scores
        currentCategoryId = (TextView) findViewById(R.id.player1_onesLabel);
        hintView = (TextView) findViewById(R.id.player1_twosLabel);
        opponentGrandTotalText = (TextView) findViewById(R.id.player1_threesLabel);
        opponentRoundText = (TextView) findViewById(R.id.player1_foursLabel);
        fourOfAKindText = (TextView) findViewById(R.id.player1_fivesLabel);
        diceCountView = (TextView) findViewById(R.id.player1_sixiesLabel);
        player1SumLabel = (TextView) findViewById(R.id.player1_sumLabel);
        bestScoreView = (TextView) findViewById(R.id.player1_bonusLabel);
        highScoreView = (TextView) findViewById(R.id.player1_threeOfKindLabel);
        averageScoreView = (TextView) findViewById(R.id.player1_fourOfKindLabel);
        dateView = (TextView) findViewById(R.id.player1_smallStraightLabel);
        largeStraightText = (TextView) findViewById(R.id.player1_largeStraightLabel);
        player1FullHouseLabel = (TextView) findViewById(R.id.player1_fullHouseLabel);
        levelView = (TextView) findViewById(R.id.player1_chanceLabel);
        coinsView = (TextView) findViewById(R.id.player1_yatzyLabel);
        hold2Label = (TextView) findViewById(R.id.player1_bonusCountLabel);
        player1BonusPointLabel = (TextView) findViewById(R.id.player1_bonusPointLabel);
        hold3Label = (TextView) findViewById(R.id.player1_totalLabel);

        // Player2_Scores
        onesScore = (TextView) findViewById(R.id.player2_onesLabel);
        hold4Label = (TextView) findViewById(R.id.player2_twosLabel);
        player2Threes = (TextView) findViewById(R.id.player2_threesLabel);
        foursScore = (TextView) findViewById(R.id.player2_foursLabel);
        fivesScore = (TextView) findViewById(R.id.player2_fivesLabel);
        player2Sixes = (TextView) findViewById(R.id.player2_sixiesLabel);
        player2SumLabel = (TextView) findViewById(R.id.player2_sumLabel);
        bonusText = (TextView) findViewById(R.id.player2_bonusLabel);
        player2ThreeOfKind = (TextView) findViewById(R.id.player2_threeOfKindLabel);
        fourOfAKindScore = (TextView) findViewById(R.id.player2_fourOfKindLabel);
        fullHouseScore = (TextView) findViewById(R.id.player2_smallStraightLabel);
        player2LargeStraightLabel = (TextView) findViewById(R.id.player2_largeStraightLabel);
        largeStraightScore = (TextView) findViewById(R.id.player2_fullHouseLabel);
        chanceScore = (TextView) findViewById(R.id.player2_chanceLabel);
        chanceText = (TextView) findViewById(R.id.player2_yatzyLabel);
        lowerTotalText = (TextView) findViewById(R.id.player2_bonusCountLabel);
        grandTotalText = (TextView) findViewById(R.id.player2_bonusPointLabel);
        extraText = (TextView) findViewById(R.id.player2_totalLabel);

        SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // adContainer is looked up only for non-premium users and stays null for premium ones, so
        // any later use must pass the same premium check.
        if (!pref2.getBoolean("premiumApp", false)) {
            adContainer = (RelativeLayout) findViewById(R.id.banner);


            // The banner container is stretched to fill its parent in both directions before the
            // ad is placed in it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adContainer.setLayoutParams(params);
            adContainer.requestLayout();
        }

    }

    /**
     * The SoundPlayer is built only when the "sound" preference is on, so dialogHelper stays null
     * otherwise. The play methods create it lazily if sound is switched on later.
     */
    private void initSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {

            dialogHelper = new SoundPlayer();
            dialogHelper.init(getBaseContext());

            // These slot keys must match the ones the play methods use: 1 elevator, 2 dice, 3
            // lock, 4 pop. MAX_ROLLS (3) doubles as the key for the lock sound.
            dialogHelper.loadSound(SLOT_1, R.raw.elevator);
            dialogHelper.loadSound(SLOT_2, R.raw.dice);
            dialogHelper.loadSound(MAX_ROLLS, R.raw.lockdice);
            dialogHelper.loadSound(SLOT_4, R.raw.pop);
        }
    }

    private void loadAd(boolean randomProvider) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Premium users get no ads. This is the same preference check initViews uses before it
        // looks up adContainer.
        if (!pref.getBoolean("premiumApp", false)) {

        if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "loadAd " + randomProvider);

            // adNeedsReload starts true, so the first call always resets the manager and
            // initializes providers. After that, providers are rebuilt only when a random provider
            // is asked for. The flag is cleared here so repeated calls don't re-init.
            if (randomProvider || adNeedsReload) {
                AdTakeoverManager.getInstance().reset();
                AdTakeoverManager.getInstance().initProviders(this);
                adNeedsReload = false;
            }
            
            // Only one takeover is requested per activity while adController is null. If the
            // request throws, the exception is swallowed and adController stays null, so the next
            // loadAd call tries again. Later calls only re-attach the listener.
            if (adController == null) {
                try {
                    if (adNeedsReload) {
                        AdTakeoverManager.getInstance().initProviders(this);
                    }
                    adController = AdTakeoverManager.getInstance().requestTakeover(this, adListener, randomProvider);
                    if (adController != null) {
                        // The listener is handed to requestTakeover and is also set on the
                        // returned controller, so callbacks reach adListener whichever path the
                        // provider uses.
                        adController.setAdListener(adListener); // Ensure listener is attached
                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
                }
            } else {
                if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "has a wbgAdTakeover");
                adController.setAdListener(adListener);
            }
        }
    }

    /**
     * Sets the loading status and disables back, chat and menu before the server request is sent.
     * gameId2 is sent as its decimal string. GameLoadCallback gets the same reloadAnyway value as
     * the request.
     */
    private void loadGame(boolean reloadAnyway) {
        // show loading status
        this.statusLabel.setText("Loading Game...");
        // Selecting the label lets a TextView with marquee ellipsizing scroll its text.
        this.statusLabel.setSelected(true);
        disableBackButton();
        disableChatButton();
        disableMenuButton();

        // load game from server
        com.dradebex.server.ServerRequests2.getYahtzeeGame(YahtzeeGameBoardActivity.this, gameId, String.valueOf(gameId2), reloadAnyway, new GameLoadCallback(this, reloadAnyway));
    }

    /**
     * The preference is read on every call, so turning sound off takes effect at once even when
     * dialogHelper already exists. OutOfMemoryError and any exception are swallowed so a sound
     * failure never interrupts play.
     */
    private void playDiceSound() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if(dialogHelper == null) {
                    this.initSound();
                }
                dialogHelper.playSound(SLOT_2);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays slot 1 under the same rules as playDiceSound: the preference is checked each time, the
     * player is created lazily and errors are ignored.
     */
    private void playElevatorSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {

            try {
                if(dialogHelper == null) {
                    this.initSound();
                }
                dialogHelper.playSound(SLOT_1);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays the lock sound in slot 3, with the preference checked each time and errors ignored.
     * playLockSound2 to playLockSound5 do exactly the same.
     */
    private void playLockSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(MAX_ROLLS);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }

    private void playLockSound2() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(MAX_ROLLS);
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
                dialogHelper.playSound(MAX_ROLLS);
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
                dialogHelper.playSound(MAX_ROLLS);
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
                dialogHelper.playSound(MAX_ROLLS);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }

        }
    }

    /**
     * Plays slot 4, with the preference checked each time and errors ignored.
     */
    private void playPopSound() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean music = pref.getBoolean("sound", false);

        if(music) {
            try {
                if (dialogHelper == null) {
                    initSound();
                }
                dialogHelper.playSound(SLOT_4);
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }

        }
    }

    /**
     * The own player's name and score are taken first, as chosen by getMyPlayerNumber. The won or
     * lost string is picked by comparing getWinningPlayer with that same number. The game title
     * comes from preferences, with "American Yatzy" as the default.
     */
    private void showGameResult() {

        int winnerId = game.getWinningPlayer(gameId);

        String winnerName, loserName;
        int winnerScore, loserScore;
        if (game.getMyPlayerNumber() == 1) {
            winnerName = game.getPlayer1Name();
            loserName = game.getPlayer2Name();
            winnerScore = game.getPlayer1Score();
            loserScore = game.getPlayer2Score();
        } else {
            winnerName = game.getPlayer2Name();
            loserName = game.getPlayer1Name();
            winnerScore = game.getPlayer2Score();
            loserScore = game.getPlayer1Score();
        }

        if (winnerId == game.getMyPlayerNumber()) {
            String text = String.format(getString(R.string.player_just_won_a_game_of_american), winnerName, loserName, winnerScore, loserScore,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy"));

        } else {
            String text = String.format(getString(R.string.player_just_lost_a_game_of_american), loserName, winnerName, loserScore, winnerScore,
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy"));


        }

    }

    /**
     * Clears all five turn and animation flags. adNeedsReload is not touched, so ad state survives
     * a reset.
     */
    private void resetFlags() {
        boardLocked = false;
        dieHeldFlag = false;
        gameOver = false;
        animationRunning = false;
        animating = false;
    }

    /**
     * The daily resign limit is checked through AppUtils.canResign. The resign is counted before
     * the request is sent, so a request that fails still uses up one of the allowed resigns.
     * Missing credentials are sent as empty strings.
     */
    private void resign() {
        if (AppUtils.canResign(YahtzeeGameBoardActivity.this)) {
            AppUtils.countResign(getApplicationContext());
            String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
            String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
            com.dradebex.server.ServerRequests2.resignYahtzeeGame(YahtzeeGameBoardActivity.this, email, password, game.getGameId(), game.getGameNumber(),
                    game.getPlayer1Name(), game.getPlayer1Id(), game.getPlayer2Name(),
                    game.getPlayer2Id(), game.getPlayer1Score(), game.getPlayer2Score(), new ResponseCallback() {

                        // A successful resign takes no action here.
                        @Override
                        public void onSuccess(ServerError error) {
                        }

                        @Override
                        public void onError(String cause) {
                            // finish() is posted through the UI handler so it runs on the main
                            // thread whichever thread delivers the error.
                            getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    });
        } else {
            AppUtils.showMessage(YahtzeeGameBoardActivity.this, getString(R.string.yatzy_world),
                    "Only 3 resigns per day are allowed");
        }
    }
  }

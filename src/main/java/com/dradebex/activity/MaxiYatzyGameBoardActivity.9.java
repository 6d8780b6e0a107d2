package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.SoundPlayer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Board screen for Maxi Yatzy with six dice. Each die has a held flag and an animating flag,
 * numbered 1 to 6 like diceImage1 to diceImage6. Other classes in the package reach the private
 * state only through the static accessors further down.
 */
public class MaxiYatzyGameBoardActivity extends Activity {

    private static final String DICE_ROW_7 = "7";
    private static final String DICE_ROW_8 = "8";
    private static final String DICE_ROW_9 = "9";
    private static final String DICE_ROW_10 = "10";
    private static final String DICE_ROW_11 = "11";
    private static final String DICE_ROW_13 = "13";
    private static final String DICE_ROW_14 = "14";
    private static final String DICE_ROW_16 = "16";
    private static final String DICE_ROW_17 = "17";
    private static final String DICE_ROW_18 = "18";
    private static final String DICE_ROW_20 = "20";
    private static final int HOLD_STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;
    // Logging Tag
    private static final String LOG_TAG;

    // Board images
    private ImageView boardImage1, boardImage2, avatarImage, boardImage4, boardImage5, boardImage6, boardImage7;

    // Dice images
    private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6;

    private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5, diceAnimImage6;

    private ImageView rollButton, dieImage, bannerImage, die3Image, backButtonImage, backButton, menuButton, turnIndicator;

    private TextView player1_bonusLabel, player1_onePairLabel, fourOfAKindAltLabel, fullHouseAltLabel, bonusLabel,
    largeStraightAltLabel, player1_fiveOfKindLabel, chanceAltLabel, extraAltLabelOne, extraAltLabelTwo,
    extraAltLabelThree, extraAltLabelFour, extraAltLabelFive, die1HoldLabel, extraAltLabelSeven, die2HoldLabel,
    onesScoreLabel, die3HoldLabel, player2_threesLabel, die4HoldLabel, fivesScoreLabel, die5HoldLabel,
    player2_sumLabel, bonusLabel3, extraLabel, fourOfAKindValueLabel;

    private TextView chatCounter, die5HoldIcon, die6HoldIcon, bonusLabel2, infoText, fourOfAKindLabel, fivesLabel,
    scoreTextView8, largeStraightLabel, bonusLabel4, chanceLabel, extraLabelOne, extraLabelTwo, extraLabelThree,
    extraLabelFour, extraLabelFive, extraLabelSix, extraLabelSeven, extraLabelEight, extraLabelNine;

    private TextView chanceLabel3, extraLabelThirteen, extraLabelFourteen, onesScoreAltLabel, headerLabel, footerLabel,
    foursScoreAltLabel, fivesScoreAltLabel, noticeLabel, player1_sumLabel;

    private TextView comboLabel, bonusHintLabel, largeStraightValueLabel, fullHouseValueLabel, chanceValueLabel,
    extraValueLabelOne, extraValueLabelTwo, extraValueLabelThree, extraValueLabelFour, extraValueLabelFive,
    extraValueLabelSix, extraValueLabelSeven, lowerScore15;

    private TextView hintLabel, player1Score, player2Name, player2Score, gameInfoText;

    // Score action buttons
    private Button actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7, actionButton8, actionButton9, actionButton10, actionButton11, actionButton12, actionButton13;

    private Button buttonA1, buttonB1, buttonC1, buttonD1, buttonE1, buttonF1, buttonG1;

    private Timer refreshTimer;
    private TimerTask refreshTask;

    private Drawable[] diceDrawables, diceDrawables2;

    private GameLayout2 gameLayout;

    // Board Layout
    private RelativeLayout boardLayout;

    private ScoreSheet game2;

    private int selectedIndex;

    /**
     * A separate value from gameId2. getLastSavedName returns this String.
     */
    private String gameId;

    // game id kept across instance state restores
    private int gameId2;

    private String lastMessage;
    private String lastSummary;

    // Ad layout
    private RelativeLayout overlayLayout;

    private boolean isBusy = false;
    private Handler handler = null;
    private DisplayMetrics displayMetrics = null;

    /**
     * Written through setDice1Held to setDice6Held and read through isDice1Held and isDice2Held.
     */
    private boolean dice1Held = false, dice2Held = false, dice3Held = false, dice4Held = false, dice5Held = false, dice6Held = false;

    // while any of these is set, key presses are ignored
    private boolean animating1 = false, animating2 = false, animating3 = false, animating4 = false, animating5 = false, animating6 = false;

    private boolean panelShown = false;

    // sound on/off
    private boolean soundEnabled = true;

    private String currentPlayerName = "";

    /**
     * While true, both key handlers ignore back. This is a different flag from adDisplayed, which
     * setAdShown writes and no key handler reads.
     */
    protected boolean adsShown = false;
    private boolean paused = false;
    private SoundPlayer soundPlayer = null;

    /**
     * Written by setAdShown. The key handlers check adsShown, not this field.
     */
    private boolean adDisplayed = false;

    private AdTakeover adManager = null;
    /**
     * Created with the activity and set to null in onDestroy, so it cannot be used after teardown.
     */
    private AdListener2 adCallback = new AdListener2();

    @Override
    protected void onDestroy() {
        // Cancel the task before the timer so no pending refresh runs against views that are about
        // to be released. purge then drops cancelled tasks from the timer's queue.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        // The shared cache is cleared before the board's views are unbound, so the views and the
        // cache both let go of the drawables.
        DrawableCache.getInstance().clear();

        View layout = findViewById(R.id.gameBoard);
        AppUtils.unbindDrawables(layout);

        // A missing "premiumApp" preference reads as false, so ad teardown runs unless the flag
        // was stored as true.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean premiumApp = settings.getBoolean("premiumApp", false);
        if (!premiumApp) {
            if (adManager != null) {
                adManager.destroy();
            }
            AdTakeoverManager.getInstance().reset();
        }
        // Cleared in both the premium and non-premium case, so getAdController returns null after
        // destroy.
        adManager = null;
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            overlayLayout = null;
        }
        adCallback = null;

        // Detaching click and touch listeners leaves the views holding no reference to this
        // activity's handlers once it is gone.
        sharedClickListener = null;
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
        buttonA1.setOnClickListener(null);
        buttonB1.setOnClickListener(null);
        buttonC1.setOnClickListener(null);
        buttonD1.setOnClickListener(null);
        buttonE1.setOnClickListener(null);
        buttonF1.setOnClickListener(null);
        buttonG1.setOnClickListener(null);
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

        diceDrawables = null;
        dieImage = null;
        diceDrawables2 = null;

        game2 = null;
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
        buttonA1 = null;
        buttonC1 = null;
        buttonF1 = null;
        buttonG1 = null;
        die3Image = null;
        backButtonImage = null;
        boardLayout = null;
        chatCounter = null;

        die5HoldIcon = null;
        die6HoldIcon = null;
        bonusLabel2 = null;
        infoText = null;

        fourOfAKindLabel = null;
        fivesLabel = null;
        scoreTextView8 = null;
        largeStraightLabel = null;
        bonusLabel4 = null;
        chanceLabel = null;
        extraLabelOne = null;
        extraLabelThree = null;
        extraLabelFour = null;
        extraLabelSix = null;
        extraLabelSeven = null;
        extraLabelNine = null;
        chanceLabel3 = null;
        extraLabelThirteen = null;
        extraLabelFourteen = null;
        onesScoreAltLabel = null;
        headerLabel = null;
        footerLabel = null;
        foursScoreAltLabel = null;
        fivesScoreAltLabel = null;
        noticeLabel = null;
        player1_sumLabel = null;
        player1_bonusLabel = null;
        player1_onePairLabel = null;
        fourOfAKindAltLabel = null;
        bonusLabel = null;
        largeStraightAltLabel = null;
        chanceAltLabel = null;
        extraAltLabelOne = null;
        extraAltLabelThree = null;
        die1HoldLabel = null;
        extraAltLabelSeven = null;
        die2HoldLabel = null;
        onesScoreLabel = null;
        die3HoldLabel = null;
        player2_threesLabel = null;
        die4HoldLabel = null;
        fivesScoreLabel = null;
        die5HoldLabel = null;
        player2_sumLabel = null;
        bonusLabel3 = null;
        extraLabel = null;
        fourOfAKindValueLabel = null;
        bonusHintLabel = null;
        largeStraightValueLabel = null;
        chanceValueLabel = null;
        extraValueLabelOne = null;
        extraValueLabelThree = null;
        extraValueLabelSix = null;
        extraValueLabelSeven = null;
        lowerScore15 = null;
        hintLabel  = null;
        player2Name = null;
        player1Score = null;
        player2Score = null;
        gameInfoText = null;
        turnIndicator = null;
        handler = null;

        // The sound player may already be null here, because onPause releases it.
        if(soundPlayer!=null){
            soundPlayer.release();
            soundPlayer=null;
        }
        // super.onDestroy runs last, after all release work.
        super.onDestroy();
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Only on API levels below 7 does key-down route back to onBackPressed. It fires only on
        // the first press (repeat count 0) and only when no ad is shown. The event is still passed
        // to super either way.
        if(Integer.valueOf(Build.VERSION.SDK_INT) < 7) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && event.getRepeatCount() == 0 && !adsShown) {  
                onBackPressed();  
            }  
        }
        return super.onKeyDown(keyCode, event);  
    }  

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        // Any key-up is dropped while a die animates or adsShown is set. That includes back, so
        // clear the animating flags when an animation ends or the back key stays dead.
        if(animating1 || animating2 || animating3 || animating4 || animating5 || animating6 || adsShown) {
            return false;
        }

        switch(keyCode){  
            // Returning true consumes HOME. Every other key, back included, falls through and
            // returns false.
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

    @Override
    protected void onPause() {
        // The ad controller is paused before super.onPause and resumed before super.onResume.
        if(adManager != null) {
            adManager.pause();
        }

        super.onPause();
        // The sound player is released on every pause. onResume rebuilds it only when it is null,
        // so the two must stay paired.
        if(soundPlayer!=null) {
            soundPlayer.release();
            soundPlayer=null;
        }

        // Read through isPaused. It stays true from onPause until the next onResume.
        paused = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // The "gameID" key must match the one written in onSaveInstanceState. getInt yields 0 when
        // the key is absent.
        gameId2 = inState.getInt("gameID");
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        if(adManager != null ) {
            adManager.resume();
        }

        super.onResume();

        paused = false;

        // update chat text
        if(game2 != null) {
            // The chat counter is updated only once a game engine has been set via setGameEngine.
            // game2 is null before that and again after onDestroy.
            updateChatCounter();
        }
        if(soundPlayer==null) {
            initSoundPool();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only gameId2 survives a state restore. The String gameId and the dice state are not
        // written here.
        outState.putInt("gameID", gameId2);
    }

    /**
     * Each accessor reaches the member in its body, not the one its name suggests. For example,
     * updateTotals calls sendGameInvitation and getScoreCellImage returns diceAnimImage3. Check
     * the body before using or renaming one.
     */
    static ImageView getScoreCellImage(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage3;
    }

    static Button getRerollButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton6;
    }

    /**
     * Passes the given values to saveDiceState.
     */
    static void applyDiceValues(MaxiYatzyGameBoardActivity activity, int[] values) {
        activity.saveDiceState(values);
    }

    static ImageView getBoardImage2(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage4;
    }

    static Button getUndoButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton13;
    }

    static void resetDiceRoll(MaxiYatzyGameBoardActivity activity) {
        activity.showSaveResult();
    }

    static ImageView getDiceThrowImage(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage5;
    }

    static Button getKeepButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton10;
    }

    static void updateScoreRow(MaxiYatzyGameBoardActivity activity) {
        activity.startTurnTimer();
    }

    static ImageView getDiceSlotImage(MaxiYatzyGameBoardActivity activity) {
        return activity.diceAnimImage6;
    }

    static Button getClearButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton9;
    }

    static void updateTotals(MaxiYatzyGameBoardActivity activity) {
        activity.sendGameInvitation();
    }

    /**
     * Null before the task is created and after onDestroy.
     */
    static TimerTask getRefreshTask(MaxiYatzyGameBoardActivity activity) {
        return activity.refreshTask;
    }

    static Button getSaveButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton3;
    }

    static void updateBonus(MaxiYatzyGameBoardActivity activity) {
        activity.disableAllButtons();
    }

    /**
     * Returns the String gameId, not the int gameId2 kept in the bundle.
     */
    static String getLastSavedName(MaxiYatzyGameBoardActivity activity) {
        return activity.gameId;
    }

    static TextView getScoreTotal(MaxiYatzyGameBoardActivity activity) {
        return activity.die5HoldIcon;
    }

    static void showEndOfGame(MaxiYatzyGameBoardActivity activity) {
        activity.disableBackButton();
    }

    static Button getMenuButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton12;
    }

    static Button getHelpButton(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonE1;
    }

    static void updateCurrentPlayer(MaxiYatzyGameBoardActivity activity) {
        activity.enableBackButton();
    }

    static Button getNewGameButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton5;
    }

    static Button getMenuButtonAlt(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton8;
    }

    static void refreshBoard(MaxiYatzyGameBoardActivity activity) {
        activity.updateChatCounter();
    }

    static Button getExitButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton11;
    }

    static Button getNewGameButtonAlt(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton2;
    }

    static void updateHeader(MaxiYatzyGameBoardActivity activity) {
        activity.disableChatButton();
    }

    static Button getBoardImage10(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton4;
    }

    /**
     * Null before setAdController is called and after onDestroy.
     */
    static AdTakeover getAdController(MaxiYatzyGameBoardActivity activity) {
        return activity.adManager;
    }

    static void updateFooter(MaxiYatzyGameBoardActivity activity) {
        activity.updateChatButtonState();
    }

    static Button getUndoButtonAlt(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonC1;
    }

    static Button getExitButtonAlt(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonG1;
    }

    /**
     * Passes the die index, its view and the held state to showDiceImage.
     */
    static void setDiceImage(MaxiYatzyGameBoardActivity activity, int index, ImageView view, boolean held) {
        activity.showDiceImage(index, view, held);
    }

    static Button getSoundButton(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonB1;
    }

    /**
     * Setting the engine enables the chat counter update in onResume.
     */
    static void setGameEngine(MaxiYatzyGameBoardActivity activity, ScoreSheet engine) {
        activity.game2 = engine;
    }

    static void updateTimer(MaxiYatzyGameBoardActivity activity) {
        activity.disableMenuButton();
    }

    static ImageView getDiceHoldImage(MaxiYatzyGameBoardActivity activity) {
        return activity.bannerImage;
    }

    /**
     * Keep each animating flag true only for the length of that die's animation, because onKeyUp
     * blocks keys while any one is set.
     */
    static void setAnimating1(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating1 = value;
    }

    static void startRefresh(MaxiYatzyGameBoardActivity activity) {
        activity.enableMenuButton();
    }

    static TextView getBonusImage(MaxiYatzyGameBoardActivity activity) {
        return activity.gameInfoText;
    }

    static void setDice1Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice1Held = value;
    }

    static void stopRefresh(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnOne();
    }

    /**
     * The handler starts null and is set back to null in onDestroy.
     */
    static Handler getUiHandler(MaxiYatzyGameBoardActivity activity) {
        return activity.handler;
    }

    static void setAnimating2(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating2 = value;
    }

    static void updateButtons(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnTwo();
    }

    static boolean isPaused(MaxiYatzyGameBoardActivity activity) {
        return activity.paused;
    }

    static void setDice2Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice2Held = value;
    }

    static void updateDice(MaxiYatzyGameBoardActivity activity) {
        activity.refreshScoreColumnThree();
    }

    static Button getUndoButtonBase(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonA1;
    }

    static void setAnimating3(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating3 = value;
    }

    static void refreshDice(MaxiYatzyGameBoardActivity activity) {
        activity.updateScoreLabels();
    }

    static String getCurrentPlayerName(MaxiYatzyGameBoardActivity activity) {
        return activity.currentPlayerName;
    }

    static void setDice3Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice3Held = value;
    }

    static void refreshScores(MaxiYatzyGameBoardActivity activity) {
        activity.updateCategoryButtons();
    }

    static ImageView getBoardImage1(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage2;
    }

    static void setAnimating4(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating4 = value;
    }

    static void refreshTotals(MaxiYatzyGameBoardActivity activity) {
        activity.disableRollButton();
    }

    static ImageView getBoardImage3(MaxiYatzyGameBoardActivity activity) {
        return activity.avatarImage;
    }

    static void setDice4Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice4Held = value;
    }

    static void refreshHeader(MaxiYatzyGameBoardActivity activity) {
        activity.enableRollButton();
    }

    static ImageView getBoardImage4(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage4;
    }

    static void setAnimating5(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating5 = value;
    }

    static void refreshFooter(MaxiYatzyGameBoardActivity activity) {
        activity.updatePlayerHeaders();
    }

    static ImageView getBoardImage5(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage5;
    }

    static void setDice5Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice5Held = value;
    }

    static void refreshButtons(MaxiYatzyGameBoardActivity activity) {
        activity.showGameOverDialog();   
    }

    static ImageView getBoardImage6(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage6;
    }

    static void setAnimating6(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.animating6 = value;
    }

    static void refreshDiceIcons(MaxiYatzyGameBoardActivity activity) {
        activity.showGameMenu();
    }

    static ImageView getBoardImage7(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage7;
    }

    static void setDice6Held(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.dice6Held = value;
    }

    static void refreshScoreRows(MaxiYatzyGameBoardActivity activity) {
        activity.openChat();
    }

    static ImageView getBoardImage11(MaxiYatzyGameBoardActivity activity) {
        return activity.menuButton;
    }

    static void setPlayerName(MaxiYatzyGameBoardActivity activity, String name) {
        activity.currentPlayerName = name;
    }

    /**
     * Despite its name, this calls setDiceEnabled with the given flag.
     */
    static void setPausedState(MaxiYatzyGameBoardActivity activity, boolean enabled) {
        activity.setDiceEnabled(enabled);
    }

    static Button getOkButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton7;
    }

    static void setAdShown(MaxiYatzyGameBoardActivity activity, boolean value) {
        activity.adDisplayed = value;
    }

    static void pauseTimer(MaxiYatzyGameBoardActivity activity) {
        activity.updateScoreButtons();
    }

    static RelativeLayout getAdLayout(MaxiYatzyGameBoardActivity activity) {
        return activity.overlayLayout;
    }

    static Button getRollButton(MaxiYatzyGameBoardActivity activity) {
        return activity.actionButton1;
    }

    /**
     * Stores into lastMessage.
     */
    static void setPendingState(MaxiYatzyGameBoardActivity activity, String value) {
        activity.lastMessage = value;
    }

    static String getTagName() {
        return LOG_TAG;
    }

    static ImageView getDiceBoardImage(MaxiYatzyGameBoardActivity activity) {
        return activity.backButton;
    }

    static TextView getLabelTotal(MaxiYatzyGameBoardActivity activity) {
        return activity.extraAltLabelFour;
    }

    static void setSoundEnabled(MaxiYatzyGameBoardActivity activity, boolean enabled) {
        activity.soundEnabled = enabled;
    }

    static Button getDiceHelpButton(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonD1;
    }

    static TextView getScoreLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.die1HoldLabel;
    }

    /**
     * Stores into lastSummary. This is a different field from the one setPendingState writes.
     */
    static void setPendingValue(MaxiYatzyGameBoardActivity activity, String value) {
        activity.lastSummary = value;
    }

    static Button getDiceHelpButtonAlt(MaxiYatzyGameBoardActivity activity) {
        return activity.buttonF1;
    }

    static TextView getTotalLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_fiveOfKindLabel;
    }

    static void setSelectedIndex(MaxiYatzyGameBoardActivity activity, int index) {
        activity.selectedIndex = index;
    }

    static ImageView getDiceIcon1(MaxiYatzyGameBoardActivity activity) {
        return activity.boardImage1;
    }

    static TextView getBonusLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.fivesScoreAltLabel;
    }

    static void setAdController(MaxiYatzyGameBoardActivity activity, AdTakeover controller) {
        activity.adManager = controller;
    }

    static ScoreSheet getGameEngine(MaxiYatzyGameBoardActivity activity) {
        return activity.game2;
    }

    static TextView getScoreTotalLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.largeStraightAltLabel;
    }

    static void saveGame(MaxiYatzyGameBoardActivity activity) {
        activity.addUserToList();
    }

    static ImageView getDiceIcon2(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage1;
    }

    static TextView getRollLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.foursScoreAltLabel;
    }

    /**
     * Passes the flag to refreshTurnUi.
     */
    static void setHoldState(MaxiYatzyGameBoardActivity activity, boolean held) {
        activity.refreshTurnUi(held);
    }

    static boolean isAnimating1(MaxiYatzyGameBoardActivity activity) {
        return activity.animating1;
    }

    static TextView getHeaderLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.extraAltLabelThree;
    }

    static void loadGame(MaxiYatzyGameBoardActivity activity) {
        activity.maybeShowAd();
    }

    static ImageView getDiceIcon3(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage2;
    }

    static boolean isDice1Held(MaxiYatzyGameBoardActivity activity) {
        return activity.dice1Held;
    }

    static TextView getFooterLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.extraAltLabelTwo;
    }

    static void resetGame(MaxiYatzyGameBoardActivity activity) {
        activity.saveCurrentDice();
    }

    static TextView getCurrentLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.extraAltLabelOne;
    }

    /**
     * Calls readDiceValues. diceValuesOf calls getDiceValues instead, so the two may not return
     * the same array.
     */
    static int[] getHeldDice(MaxiYatzyGameBoardActivity activity) {
        return activity.readDiceValues();
    }

    static boolean isAnimating2(MaxiYatzyGameBoardActivity activity) {
        return activity.animating2;
    }

    static TextView getTimerLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.player1_onePairLabel;
    }

    /**
     * Returns the image name for a face. Held dice use the "_held" variant.
     */
    static String getDiceImageName(MaxiYatzyGameBoardActivity activity, boolean held, int face) {
        return activity.diceImageName(held, face);
    }

    // Maps a die face (1-6) to its image name, using the held variant when the die is held.
    private String diceImageName(boolean held, int face) {
        // Faces outside 1 to 6, including 0, return an empty name rather than throwing. Callers
        // must handle that case.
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

    static TextView getSubtitleLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.onesScoreAltLabel;
    }

    static void updateHoldIcons(MaxiYatzyGameBoardActivity activity) {
        activity.fetchServerStatus();
    }

    static ImageView getDiceIcon4(MaxiYatzyGameBoardActivity activity) {
        return activity.diceImage3;
    }

    static TextView getNoteLabel(MaxiYatzyGameBoardActivity activity) {
        return activity.noticeLabel;
    }

    /**
     * Calls getDiceValues, not the readDiceValues used by getHeldDice.
     */
    static int[] diceValuesOf(MaxiYatzyGameBoardActivity activity) {
        return activity.getDiceValues();
    }

}

package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.ads.AdController;

import java.util.Timer;
import java.util.TimerTask;

public class YahtzeeGameBoardActivity extends Activity {

    private static final int DICE_COUNT2 = 5;
    private static final String ROW_KEY_2 = "2";
	private static final String ROW_KEY_6 = "6";
	private static final String EIGHT = "8";
	private static final String NINE = "9";
	private static final String ELEVEN = "11";

    private String gameId;
	private int gameId2;
	private int pendingCount;
    private boolean isPaused = false;
    private String currentCategory;
    private String currentStatus;
    /**
     * Handler for posting tasks to the UI thread.
     */
    private Handler uiHandler = null;
    /**
     * Display metrics for rendering board.
     */
    private DisplayMetrics displayMetrics = null;
    /**
     * Game sheet, board & dice button.
     */
    private RelativeLayout boardLayout;
    /**
     * Render board image.
     */
    private ImageView boardImage, boardFrameImage;
    /**
     * Score sheet labels and values.
     */
    private TextView upperTotalView, lowerTotalView, onesLabel, bonusView, diceCountText, chanceView, fivesLabel,
            fivesScore2, bonusLabel, bonusCountLabel, bonusPointLabel,
            fivesView, fourOfKindLabel, opponentUpperSumText,
            fourOfKindView, fullHouseLabel, chanceLabel, chanceScore2, hint, currentCategoryId, hintView, opponentGrandTotalText,
            opponentRoundText, fourOfAKindText, diceCountView, opponentOnesText, opponentTwosText, opponentThreesText, opponentFoursText,
            opponentFivesText, opponentSixesText, opponentThreeOfKindText, opponentFourOfKindText, opponentFullHouseText, opponentSmallStraightText, opponentLargeStraightText,
            opponentYahtzeeText, opponentChanceText, opponentBonusText, opponentLowerSumText, levelView,
			coinsView, hold2Label, hold3Label, onesScore, hold4Label, player2Threes, foursScore, fivesScore, player2Sixes, player2SumLabel, bonusText, player2ThreeOfKind, fourOfAKindScore, fullHouseScore, player2LargeStraightLabel,
			finishedLabel, playerTwoLabel, statusLabel;
    /**
     * Category buttons of the score sheet.
     */
    private Button onesButton, twosButton, threesButton, foursButton, fivesButton, sixesButton, threeOfKindButton,
            fourOfKindButton, fullHouseButton, smallStraightButton, largeStraightButton, chanceButton, yahtzeeButton;
    private com.dradebex.game.GameLayout3 gameBoard;
    /**
     * Image to show frames of animation.
     */
    private ImageView diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5, adsHeaderImage;
    /**
     * Animation images for Dice.
     */
    private Drawable[] animDiceDrawables;
    /**
     * Dice images.
     */
    private ImageView diceImage1, diceImage2, diceImage3, diceImage4, diceImage5;
    private ImageView chatButton;
	private ImageView menuButton;
	/**
     * Dice drawables.
     */
    private Drawable[] diceDrawables;
    /**
     * To show lock icon top of locked dice.
     */
    private ImageView lockImage1, lockImage2, lockImage3, lockImage4, lockImage5;
    /**
     * Banner component.
     */
    private ImageView bannerImage;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    private ImageView backgroundImage;
	private ImageView rollButton;
	private ImageView backButton;
    private RelativeLayout adContainer;
    private boolean gameFinished = false;
    private boolean animationRunning2 = false;
    private boolean diceRolling = false;
    private boolean autoRoll = false;
    private boolean dieFourRolling = false;
    private boolean animating = false;
    private boolean animationRunning = false;
    private boolean bannerShown = false;
    private boolean dieHeldFlag = false;
    private boolean isDiceLocked5 = false;
    private boolean gameOver = false;
    private boolean boardLocked = false;
    private boolean adNeedsReload = true;
    private String lastMessage = "";
    private boolean adReady = false;
	private boolean dataLoaded = false;
	private com.dradebex.game.ScoreSheet2 game;
    private Timer gameTimer;
    private TimerTask autoRollTask;
	private boolean finished = false;
	private com.dradebex.utils.SoundPlayer dialogHelper = null;
	private AdController adController = null;
	private AdEventListener adListener = new AdEventListener();
    
    private void startDiceAnimations() {

        final AnimationDrawable animateDice1;
        final AnimationDrawable animateDice2;
        final AnimationDrawable animateDice3;
        final AnimationDrawable animateDice4;
        final AnimationDrawable animateDice5;
        // Die animations are staggered. Die 1 resolves at 800 ms and each later animated die
        // resolves 250 ms after the previous one. With all five animating, the callbacks fire at
        // 800, 1050, 1300, 1550 and 1800 ms.
        int delay = 800;
        try {
            if (!isFinishing()) {
				// The ad is requested only on the first roll of this activity instance. finished
				// stays true afterwards.
				if (!finished) {
					finished = true;
					this.loadAd(false);
				}
                // Dice buttons stay disabled until the final runnable re-enables them, and that
                // happens only when rolls remain.
                setDiceButtonsEnabled(false);
                playDiceSound();
                // A die is animated only when its gating flag is false. In die order these flags
                // are boardLocked, dieHeldFlag, gameOver, animationRunning and animating. A held
                // die keeps its current image and adds no delay.
                if (!boardLocked) {
                    animateDice1 = createDiceAnimation(0, 10);

                    diceAnimImage1.setBackgroundDrawable(animateDice1);
                    animateDice1.start();
                    // This marks die 1 as rolling. Back presses and key-up handling are blocked
                    // while any of the per-die rolling flags is true.
                    animationRunning2 = true;
                    diceImage1.setVisibility(View.INVISIBLE);

                    /** Set Visible. */
                    diceAnimImage1.setVisibility(View.VISIBLE);
                    diceAnimImage1.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
                            try {
                                // If stopping the frame animation runs out of memory, the catch
                                // branch still shows the result and clears the rolling state, so
                                // the wait for all dice can finish.
                                animateDice1.stop();
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).clearAnimation();
                                // Set the rolled die image.
                                showDieResult(
                                        YahtzeeGameBoardActivity.this
                                        , 1
                                        , getDiceImage1(YahtzeeGameBoardActivity.this)
                                        , getBoardLocked(YahtzeeGameBoardActivity.this)
                                );
                                // Hide the animation view.
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setTurnFinished(YahtzeeGameBoardActivity.this, false);
                            } catch (OutOfMemoryError e) {
                                // Set the rolled die image.
                                showDieResult(YahtzeeGameBoardActivity.this
                                        , 1
                                        , getDiceImage1(YahtzeeGameBoardActivity.this)
                                        , getBoardLocked(YahtzeeGameBoardActivity.this));
                                // Hide the animation view.
                                getDiceAnimImage1(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setTurnFinished(YahtzeeGameBoardActivity.this, false);
                            }
                        }
                    }, 800);

                    // Die 2 resolves 250 ms after die 1. If die 1 is held, delay stays at 800 and
                    // die 2 takes die 1's slot.
                    delay = 1050;
                }

                if (!dieHeldFlag) {

                    animateDice2 = createDiceAnimation(4, 10);
                    // Show animating die.
                    diceAnimImage2.setBackgroundDrawable(animateDice2);
                    animateDice2.start();
                    diceRolling = true;

                    diceImage2.setVisibility(View.INVISIBLE);

                    diceAnimImage2.setVisibility(View.VISIBLE);
                    diceAnimImage2.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
                            try {
                                animateDice2.stop();
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).clearAnimation();
                                // Set the rolled die image.
                                showDieResult(
                                        YahtzeeGameBoardActivity.this
                                        , 2
                                        , getDiceImage2(YahtzeeGameBoardActivity.this)
                                        , getHelpShown(YahtzeeGameBoardActivity.this)
                                );

                                // Hide the animation view.
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setDiceRolling(YahtzeeGameBoardActivity.this, false);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                // Set the rolled die image.
                                showDieResult(
                                        YahtzeeGameBoardActivity.this
                                        , 2
                                        , getDiceImage2(YahtzeeGameBoardActivity.this)
                                        , getHelpShown(YahtzeeGameBoardActivity.this)
                                );

                                // Hide the animation view.
                                getDiceAnimImage2(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                setDiceRolling(YahtzeeGameBoardActivity.this, false);

                            }
                        }
                    }, delay);

                    delay += 250;
                }

                if (!gameOver) {
                    animateDice3 = createDiceAnimation(8, 10);
                    // Show animating die.
                    diceAnimImage3.setBackgroundDrawable(animateDice3);
                    animateDice3.start();
                    // autoRoll marks die 3 as rolling; setDieThreeRolling clears it when the die
                    // lands.
                    autoRoll = true;

                    /** Set Visible. */
                    diceImage3.setVisibility(View.INVISIBLE);

                    diceAnimImage3.setVisibility(View.VISIBLE);
                    diceAnimImage3.postDelayed(new Runnable() {

                        public void run() {
                            animateDice3.stop();
                            getDiceAnimImage3(YahtzeeGameBoardActivity.this).clearAnimation();
                            // Set the rolled die image.
                            showDieResult(
                                    YahtzeeGameBoardActivity.this
                                    , 3
                                    , getDiceImage3(YahtzeeGameBoardActivity.this)
                                    , getGameOver(YahtzeeGameBoardActivity.this)
                            );

                            // Hide the animation view.
                            getDiceAnimImage3(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            setDieThreeRolling(YahtzeeGameBoardActivity.this, false);
                        }
                    }, delay);

                    delay += 250;
                }
                if (!animationRunning) {
                    animateDice4 = createDiceAnimation(12, 10);
                    // Show animating die.
                    diceAnimImage4.setBackgroundDrawable(animateDice4);
                    animateDice4.start();
                    // dieFourRolling marks die 4 as rolling; setDieFourRolling clears it when the
                    // die lands.
                    dieFourRolling = true;
                    /** Set Visible. */
                    diceImage4.setVisibility(View.INVISIBLE);

                    diceAnimImage4.setVisibility(View.VISIBLE);
                    diceAnimImage4.postDelayed(new Runnable() {

                        public void run() {
                            animateDice4.stop();
                            getDiceAnimImage4(YahtzeeGameBoardActivity.this).clearAnimation();
                            // Set the rolled die image.
                            showDieResult(
                                    YahtzeeGameBoardActivity.this
                                    , 4
                                    , getDiceImage4(YahtzeeGameBoardActivity.this)
                                    , getScoreSubmitted(YahtzeeGameBoardActivity.this)
                            );
                            // Hide the animation view.
                            getDiceAnimImage4(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            setDieFourRolling(YahtzeeGameBoardActivity.this, false);
                        }
                    }, delay);

                    delay += 250;
                }
                if (!animating) {
                    animateDice5 = createDiceAnimation(14, 10);
                    // Show animating die.
                    diceAnimImage5.setBackgroundDrawable(animateDice5);
                    animateDice5.start();
                    // bannerShown marks die 5 as rolling; setDieFiveRolling clears it when the die
                    // lands.
                    bannerShown = true;
                    // Set Visible.
                    diceImage5.setVisibility(View.INVISIBLE);

                    diceAnimImage5.setVisibility(View.VISIBLE);
                    diceAnimImage5.postDelayed(new Runnable() {

                        public void run() {
                            // Stop animation and clear.
							animateDice5.stop();
                            getDiceAnimImage5(YahtzeeGameBoardActivity.this).clearAnimation();
                            showDieResult(
                                    YahtzeeGameBoardActivity.this
                                    , 5
                                    , getDiceImage5(YahtzeeGameBoardActivity.this)
                                    , getRoundStarted(YahtzeeGameBoardActivity.this)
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

                    // This runs at delay - 250, which is the slot of the last animated die: 1800
                    // ms when all five roll, 550 ms when every die is held. It polls every 100 ms
                    // until every rolling flag and the pending-result and pending-ad checks are
                    // false. An interrupt does not end the wait.
                    public void run() {
                        while (getTurnFinished(YahtzeeGameBoardActivity.this) || getDiceRolling(YahtzeeGameBoardActivity.this) || getAutoRoll(YahtzeeGameBoardActivity.this) || getShowingResult(YahtzeeGameBoardActivity.this) || getPendingAd(YahtzeeGameBoardActivity.this)) {
                            try {
                                Thread.sleep(100);
                                if (com.dradebex.AppConstants.DEBUG_LOGGING)
                                    Log.d(getLogTag(), "rollDices waiting");
                            } catch (InterruptedException e) {
                                // Keep waiting.
                            }
                        }

                        // Without a game engine there is nothing to refresh, so the activity
                        // closes.
                        if (getGameEngine(YahtzeeGameBoardActivity.this) == null) {
                            if (!isFinishing()) {
                                finish();
                            }
                            return;
                        } else {
                            // Dice can be clicked again only while rolls remain; otherwise
                            // onNoRollsLeft handles the last roll.
                            if (getGameEngine(YahtzeeGameBoardActivity.this).remainingCount() > 0) {
                                updateDiceButtons(YahtzeeGameBoardActivity.this, true);
                                onRollsLeft(YahtzeeGameBoardActivity.this);
                            } else {
                                onNoRollsLeft(YahtzeeGameBoardActivity.this);
                            }

                            // The board refresh runs after every die has landed, in both branches.
                            refreshDiceImages(YahtzeeGameBoardActivity.this);
                            refreshHoldIcons(YahtzeeGameBoardActivity.this);
                            refreshScoreBoard(YahtzeeGameBoardActivity.this);
                            refreshScoreHints(YahtzeeGameBoardActivity.this);
                            updateBonusLabels(YahtzeeGameBoardActivity.this);

                            refreshRollInfo(YahtzeeGameBoardActivity.this);
							finishRollAnimation(YahtzeeGameBoardActivity.this);
						}
                    }

                }, delay - 250);
            }
        } catch (Exception e) {
            if (com.dradebex.AppConstants.DEBUG_LOGGING)
                e.printStackTrace();

            // Any exception while starting the roll closes the board rather than leaving the dice
            // buttons disabled.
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
		// Missing credentials are sent as empty strings.
		String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email","");
		String newPass = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password","");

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

		 // Back is ignored while any die is rolling or an ad is ready.
		 if (!animationRunning2 && !diceRolling && !autoRoll && !dieFourRolling && !bannerShown && !adReady) {
			super.onBackPressed();
		}
	
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {	        
            super.onCreate(savedInstanceState);

            uiHandler = new Handler(Looper.getMainLooper());

			//Fetch width and height.
            displayMetrics = com.dradebex.utils.ViewFactory.getDisplayMetrics(this);
			int statusBarHeight = 0;
			// On API 28 and above a fixed 50 px is taken off the height. For example, a 1080x2220
			// display gives a 1080x2170 board.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				statusBarHeight = 50; // Height offset on Android 9+
			}

			gameBoard = new com.dradebex.game.GameLayout3(displayMetrics.widthPixels, displayMetrics.heightPixels - statusBarHeight);
		initBoard();
	}
    
    @Override
	protected void onDestroy() {
        // Cancel autoRollTask
        if (autoRollTask != null) {
            // The task is cancelled before the timer so it cannot run again. purge then drops
            // cancelled tasks from the timer queue.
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
        com.dradebex.utils.AppUtils.releaseView(findViewById(R.id.gameBoard));

        // Release ads unless premium
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("premiumApp", false)) {
            // Ads are destroyed only for non-premium installs, but the controller reference is
            // dropped in every case.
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

        // Listeners are detached before the fields are nulled so the views no longer hold
        // references back to this activity.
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
        yahtzeeButton.setOnClickListener(null);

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

        diceDrawables = null;
        backgroundImage = null;
        animDiceDrawables = null;
        game = null;

        // Null out TextView and Button references
        onesButton = null; twosButton = null; threesButton = null;
        foursButton = null; fivesButton = null; sixesButton = null;
        threeOfKindButton = null; fourOfKindButton = null; fullHouseButton = null;
        smallStraightButton = null; largeStraightButton = null; chanceButton = null;
        yahtzeeButton = null;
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
		finishedLabel = null; playerTwoLabel = null; statusLabel = null;
		adsHeaderImage = null;

        uiHandler = null;

        // The release is guarded because onPause may already have released and cleared the sound
        // player.
        if (dialogHelper != null) {
            dialogHelper.release();
            dialogHelper = null;
        }

        super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// SDK_INT is at least 7 on any current device, so keys go straight to the framework, which
		// routes back presses to onBackPressed. The switch below applies only to older platforms.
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
	
		// While dice roll or an ad is ready, key-up events are reported as not handled.
		if (animationRunning2 || diceRolling || autoRoll || dieFourRolling || bannerShown || adReady) {
			return false;
		}
	
		switch (keyCode) 
		{
			// HOME is consumed here. Back is routed to onBackPressed, which applies its own
			// rolling check.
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
		// The ad is paused before super.onPause, mirroring onResume, where it is resumed before
		// super.onResume.
		if (adController != null) {
			adController.pause();
		}
		super.onPause();
		// The sound player is released on every pause and rebuilt in onResume.
		if (dialogHelper != null) {
			dialogHelper.release();
			dialogHelper = null;
		}
		// dataLoaded is true only between onPause and onResume.
		dataLoaded = true;
	}

    @Override
	protected void onRestoreInstanceState(Bundle state) {
		// The "gameID" key must match the one written in onSaveInstanceState. Only gameId2 is
		// restored.
		gameId2 = state.getInt("gameID");
		super.onRestoreInstanceState(state);	
	}

    @Override
	public void onResume() {		
		
		if (adController != null) {
			adController.resume();
		}
		super.onResume();
		dataLoaded = false;

		if (game != null) {
            updateChatBadge();
        }

		// Reinitialize sound player if it was released in onPause.
		if (dialogHelper == null) {
			initSound();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// This key is read back in onRestoreInstanceState.
		outState.putInt("gameID", gameId2);

	}

	/**
	 * Static accessors let the posted Runnables reach this activity's private fields.
	 */
	static String getSessionToken(YahtzeeGameBoardActivity activity) {
		return activity.gameId;
	}

	/**
	 * dieHeldFlag gates die 2 in startDiceAnimations.
	 */
	static void setDieTwoAnimated(YahtzeeGameBoardActivity activity, boolean value) {
		activity.dieHeldFlag = value;
	}

	static void refreshScoreBoard(YahtzeeGameBoardActivity activity) {
		activity.enableMenuButton();
	}

	static Button getOptionButton5(YahtzeeGameBoardActivity activity) {
		return activity.fivesButton;
	}

	static void setDieThreeRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.autoRoll = value;
	}

	static void updateHeader(YahtzeeGameBoardActivity activity) {
		activity.updateScoreLabels();
	}

	static Button getOptionButton8(YahtzeeGameBoardActivity activity) {
		return activity.fourOfKindButton;
	}

	/**
	 * gameOver gates die 3 in startDiceAnimations.
	 */
	static void setDieThreeAnimated(YahtzeeGameBoardActivity activity, boolean value) {
		activity.gameOver = value;
	}

	static void updateBoardLayout(YahtzeeGameBoardActivity activity) {
		activity.showPlayerOneScores();
	}

	static Button getOptionButton4(YahtzeeGameBoardActivity activity) {
		return activity.foursButton;
	}

	static void setDieFourRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.dieFourRolling = value;
	}

	static void updateDiceViews(YahtzeeGameBoardActivity activity) {
		activity.showPlayerTwoScores();
	}

	static Button getOptionButton11(YahtzeeGameBoardActivity activity) {
		return activity.largeStraightButton;
	}

	/**
	 * animationRunning gates die 4 in startDiceAnimations.
	 */
	static void setDieFourAnimated(YahtzeeGameBoardActivity activity, boolean value) {
		activity.animationRunning = value;
	}

	static void updateRollCount(YahtzeeGameBoardActivity activity) {
		activity.showPlayerTwoMiniScores();
	}

	static ImageView getBoardImage(YahtzeeGameBoardActivity activity) {
		return activity.bannerImage;
	}

	static void setDieFiveRolling(YahtzeeGameBoardActivity activity, boolean value) {
		activity.bannerShown = value;
	}

	static void updateBonusLabels(YahtzeeGameBoardActivity activity) {
		activity.refreshScoreButtons();
	}

	static TextView getStatusLabel(YahtzeeGameBoardActivity activity) {
		return activity.statusLabel;
	}

}

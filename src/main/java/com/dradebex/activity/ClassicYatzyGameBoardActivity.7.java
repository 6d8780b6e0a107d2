package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Board screen for a classic Yatzy game. It rolls and animates five dice, plays optional sounds,
 * shows ads to non-premium users and reloads the game on a timer.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    private static final String LOG_TAG;

    private static final int DICE_SIDES = 6;

    private static final String CODE_1 = "1";
    private static final String CODE_2 = "2";
    private static final String CODE_3 = "3";
    private static final String CODE_4 = "4";
    private static final String CODE_5 = "5";
    private static final String CODE_6 = "6";
    private static final String CODE_7 = "7";
    private static final String CODE_8 = "8";
    private static final String CODE_9 = "9";
    private static final String CODE_10 = "10";
    private static final String CODE_11 = "11";
    private static final String CODE_12 = "12";
    private static final String CODE_13 = "13";
    private static final String CODE_14 = "14";
    private static final String CODE_15 = "15";

    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;

    private ImageView animationView;
    private TextView leftColumnCell17;
    private TextView leftColumnCell11;
    private int currentRound;
    private TextView leftColumnCell10;
    private ImageView bonusImage;
    private String currentPlayerId;
    private ImageView diceImage2;
    private TextView leftColumnCell9;
    private int gameId;
    private ImageView diceImage32;
    private String playerName;
    private ImageView diceFour;
    private String opponentName;
    private ImageView diceFive;
    private ImageView lastDiceImage;
    private ImageView diceAnimImage1;
    private ImageView diceAnimImage3;
    private ImageView diceAnimImage4;
    private ImageView diceAnimImage5;
    private ImageView lastDiceAnimImage;
    private TextView boardBTotal;
    private RelativeLayout adContainer;
    private Button twosButton;
    private Button fivesButton;
    private Button categoryButton6;
    private GameLayout gameEngine;
    private TextView boardBCategory14;
    private RelativeLayout boardLayout;
    private TextView boardBCategory12;
    private GameRecord gameSession;
    private TextView boardBCategory8;
    private Button fourOfKindButton;
    private ImageView bannerImage;
    private Drawable[] diceDrawables;
    private ImageView bannerImage2;
    private TextView boardAFours;
    private TextView boardATwos;
    private ImageView backgroundImage2;
    private TextView statusText;
    private ImageView backButton;
    private ImageView chatButton;
    private ImageView menuButton;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private Drawable[] diceDrawables2;
    private TextView playerTwoName;
    private TextView gameInfo;

    private boolean busy = false;
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    /**
     * A held die keeps its value and is skipped by the roll animation and its timing.
     */
    private boolean dice1Held = false;
    private boolean dice2Held = false;
    private boolean dice3Held = false;
    private boolean dice4Held = false;
    private boolean dice5Held = false;
    /**
     * Set when a die starts animating and cleared when its delayed step finishes.
     */
    private boolean animatingOne = false;
    private boolean animatingTwo = false;
    private boolean animatingThree = false;
    private boolean animatingFour = false;
    private boolean animatingFive = false;
    /**
     * True until loadAd first initialises the ad providers.
     */
    private boolean firstAdLoad = true;

    private SoundPlayer notifier = null;

    private AdTakeover adBanner = null;
    private AdListenerImpl adListener = new AdListenerImpl();
    private boolean adShown = false;

    /**
     * The player is created only while the "sound" preference is on. Otherwise notifier stays
     * null. Ids: 1 elevator, 2 dice, 3 lock dice, 4 pop.
     */
    private void initSoundPlayer() {
        boolean c = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("sound", false);
        if (c) {
            notifier = new SoundPlayer();
            notifier.init(getBaseContext());
            notifier.loadSound(1, R.raw.elevator);
            notifier.loadSound(2, R.raw.dice);
            notifier.loadSound(3, R.raw.lockdice);
            notifier.loadSound(4, R.raw.pop);
        }
    }

    private void loadAd(boolean fromUiThread) {
        final boolean b = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("premiumApp",
                false);
        // Premium installs never request ads.
        if (!b) {
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(LOG_TAG, "loadAd " + fromUiThread);
            }
            // Providers are reset and re-initialised on every UI-thread request and on the first
            // load only. firstAdLoad is cleared here, so later non-UI calls reuse the existing
            // providers.
            if (fromUiThread || firstAdLoad) {
                AdTakeoverManager.getInstance().reset();
                AdTakeoverManager.getInstance().initProviders(this);
                firstAdLoad = false;
            }

            // An existing banner is reused; only the listener is attached again, so it always
            // points at this activity's adListener.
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
        statusText.setText("Loading Game...");
        statusText.setSelected(true);
        // Back, chat and menu are disabled before the request is sent, so none of them act on a
        // board that is still loading.
        disableBackButton();
        disableChatButton();
        disableMenuButton();

        // byScheduler goes both to the request and to the callback, so the response is handled
        // knowing whether the timer or the user started the load.
        ServerRequests2.getGame(ClassicYatzyGameBoardActivity.this,
                currentPlayerId, String.valueOf(gameId), byScheduler,
                new GameServerCallback(this, byScheduler));
    }

    private void playDiceSound() {
        // The preference is read on every call, so switching sound off takes effect on the next
        // play. The player is created lazily the first time it is needed.
        final boolean c = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean(
                "sound", false);
        if (c) {
            try {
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
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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

    /**
     * All five lock-dice methods play the same sound id, 3.
     */
    private void playLockDiceSound() {
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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

    private void playLockDiceSoundAgain() {
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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
        final boolean c = PreferenceManager
                .getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        "sound", false);
        if (c) {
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
        final int playerNumber = gameSession.getPlayerNumber(
                currentPlayerId);
        String mPlayer = "";
        String pPlayer = "";
        int mScore = 0;
        int pScore = 0;
        // A winner other than 1 is treated as player two having won. After this block mPlayer and
        // mScore always belong to the winner, and pPlayer and pScore to the other player.
        if (gameSession.getWinner() == 1) {
            mPlayer = gameSession.getPlayerOneName();
            pPlayer = gameSession.getPlayerTwoName();
            mScore = gameSession.getPlayerOneScore();
            pScore = gameSession.getPlayerTwoScore();
        } else {
            mPlayer = gameSession.getPlayerTwoName();
            pPlayer = gameSession.getPlayerOneName();
            mScore = gameSession.getPlayerTwoScore();
            pScore = gameSession.getPlayerOneScore();
        }
        String msg = "";
        if (playerNumber == gameSession.getWinner()) {
            msg = String.format(
                    getString(R.string.player_just_won_a_game),
                    mPlayer, pPlayer, mScore, pScore);
        } else {
            // The loss message swaps the arguments so the loser's name and score come first.
            // Example: player one wins 250 to 180 and the current player is number 2. The text is
            // then built from (player two name, player one name, 180, 250).
            msg = String
                    .format(getString(R.string.player_just_lost_a_game),
                            pPlayer, mPlayer, pScore, mScore);
        }
    }

    /**
     * Clears every hold, so the next roll animates all five dice.
     */
    private void resetRollFlags() {
        dice1Held = false;
        dice2Held = false;
        dice3Held = false;
        dice4Held = false;
        dice5Held = false;
    }

    private void resignGame() {
        // The daily limit is decided by AppUtils.canResign. This class only shows the fixed
        // message when it refuses.
        final boolean b = AppUtils.canResign(this);
        if (b) {
            // The resign is counted before the request is sent, so it counts toward the limit even
            // if the server call fails.
            AppUtils.registerResign(getApplicationContext());
            ServerRequests2.resign(
                    ClassicYatzyGameBoardActivity.this,
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    getApplicationContext())
                            .getString("email", ""),
                    PreferenceManager
                            .getDefaultSharedPreferences(
                                    getApplicationContext())
                            .getString("password", ""),
                    gameSession.getGameId(), gameSession.getGameType(),
                    gameSession.getPlayerOneName(), gameSession.getPlayerOneId(),
                    gameSession.getPlayerTwoName(), gameSession.getPlayerTwoId(),
                    gameSession.getPlayerOneScore(), gameSession.getPlayerTwoScore(), new ResponseCallback() {
                        @Override
                        public void onError(String s) {
                            // finish is posted to the main handler so it runs on the main thread
                            // whatever thread delivers the error.
                            ClassicYatzyGameBoardActivity.getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    ClassicYatzyGameBoardActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(ServerError serverError) {

                        }
                    });
        } else {
            AppUtils.showMessageDialog(this,
                    getString(R.string.yatzy_world),
                    "Only 3 resigns per day are allowed");
        }
    }

    private void startRollAnimations() {
        // A finishing activity gets no new animations or delayed posts.
        if (isFinishing()) {
            return;
        }
        int delay = 800;
        try {
            // Ads are requested from the first roll only. adShown keeps later rolls from reloading
            // them.
            if (!adShown) {
                adShown = true;
                loadAd(false);
            }
            // The dice are disabled for the whole animation so a tap cannot start a second roll
            // while this one is running.
            setDiceEnabled(false);
            playDiceSound();
            if (!dice1Held) {
                final AnimationDrawable animation1 = createDiceAnimation(0, 10);
                diceAnimImage1.setBackgroundDrawable(animation1);
                animation1.start();
                ClassicYatzyGameBoardActivity.this.animatingOne = true;
                // The still image is set INVISIBLE rather than GONE, so it keeps its place in the
                // layout while the animated image covers it.
                diceImage2.setVisibility(View.INVISIBLE);
                diceAnimImage1.setVisibility(View.VISIBLE);
                diceAnimImage1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            animation1.stop();
                            ClassicYatzyGameBoardActivity.getDieImageThree(
                                    ClassicYatzyGameBoardActivity.this).clearAnimation();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.animateDie(activity, 1,
                                    ClassicYatzyGameBoardActivity.getDiceImage7(activity),
                                    ClassicYatzyGameBoardActivity.isHoldMode(ClassicYatzyGameBoardActivity.this));
                            ClassicYatzyGameBoardActivity.getDieImageThree(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setRollLocked(ClassicYatzyGameBoardActivity.this, false);
                        } catch (final OutOfMemoryError e) {
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.animateDie(activity, 1,
                                    ClassicYatzyGameBoardActivity.getDiceImage7(activity),
                                    ClassicYatzyGameBoardActivity.isHoldMode(ClassicYatzyGameBoardActivity.this));
                            ClassicYatzyGameBoardActivity.getDieImageThree(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setRollLocked(ClassicYatzyGameBoardActivity.this, false);
                        }
                    }
                }, 800);
                // Die one settles at 800 ms. Once it has rolled, the next rolled die settles 250
                // ms later, at 1050 ms.
                delay = 1050;
            }
            if (!dice2Held) {
                final AnimationDrawable animation2 = createDiceAnimation(4, 10);
                diceAnimImage3.setBackgroundDrawable(animation2);
                animation2.start();
                animatingTwo = true;
                diceImage32.setVisibility(View.INVISIBLE);
                diceAnimImage3.setVisibility(View.VISIBLE);
                diceAnimImage3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            animation2.stop();
                            ClassicYatzyGameBoardActivity.getDieImageFour(ClassicYatzyGameBoardActivity.this)
                                    .clearAnimation();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.animateDie(activity, 2,
                                    ClassicYatzyGameBoardActivity.getHintImage(activity),
                                    ClassicYatzyGameBoardActivity.isDieOneLocked(ClassicYatzyGameBoardActivity.this));
                            ClassicYatzyGameBoardActivity.getDieImageFour(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setMenuOpen(ClassicYatzyGameBoardActivity.this, false);
                        } catch (final OutOfMemoryError e) {
                            e.printStackTrace();
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.animateDie(activity, 2,
                                    ClassicYatzyGameBoardActivity.getHintImage(activity),
                                    ClassicYatzyGameBoardActivity.isDieOneLocked(ClassicYatzyGameBoardActivity.this));
                            ClassicYatzyGameBoardActivity.getDieImageFour(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                            ClassicYatzyGameBoardActivity.setMenuOpen(ClassicYatzyGameBoardActivity.this, false);
                        }
                    }
                }, delay);
                // Each rolled die settles 250 ms after the previous one. Held dice are skipped and
                // add no time. With nothing held, the dice settle at 800, 1050, 1300, 1550 and
                // 1800 ms, and delay ends at 2050.
                delay += 250;
            }
            if (!dice3Held) {
                final AnimationDrawable animation3 = createDiceAnimation(8, 10);
                diceAnimImage4.setBackgroundDrawable(animation3);
                animation3.start();
                animatingThree = true;
                diceFour.setVisibility(View.INVISIBLE);
                diceAnimImage4.setVisibility(View.VISIBLE);
                diceAnimImage4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation3.stop();
                        ClassicYatzyGameBoardActivity.getDieImageFive(ClassicYatzyGameBoardActivity.this)
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        ClassicYatzyGameBoardActivity.animateDie(activity, 3,
                                ClassicYatzyGameBoardActivity.getScoreBoardImage(activity),
                                ClassicYatzyGameBoardActivity.isDieTwoLocked(ClassicYatzyGameBoardActivity.this));
                        ClassicYatzyGameBoardActivity.getDieImageFive(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setSaving(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            if (!dice4Held) {
                final AnimationDrawable animation4 = createDiceAnimation(12, 10);
                diceAnimImage5.setBackgroundDrawable(animation4);
                animation4.start();
                ClassicYatzyGameBoardActivity.this.animatingFour = true;
                diceFive.setVisibility(View.INVISIBLE);
                diceAnimImage5.setVisibility(View.VISIBLE);
                diceAnimImage5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation4.stop();
                        ClassicYatzyGameBoardActivity.getDieImageSix(ClassicYatzyGameBoardActivity.this)
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        ClassicYatzyGameBoardActivity.animateDie(activity, 4,
                                ClassicYatzyGameBoardActivity.getDieImageOne(activity),
                                ClassicYatzyGameBoardActivity.isDieThreeLocked(ClassicYatzyGameBoardActivity.this));
                        ClassicYatzyGameBoardActivity.getDieImageSix(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setLoading(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            if (!dice5Held) {
                final AnimationDrawable animation5 = createDiceAnimation(14, 10);
                lastDiceAnimImage.setBackgroundDrawable(animation5);
                animation5.start();
                ClassicYatzyGameBoardActivity.this.animatingFive = true;
                lastDiceImage.setVisibility(View.INVISIBLE);
                lastDiceAnimImage.setVisibility(View.VISIBLE);
                lastDiceAnimImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation5.stop();
                        ClassicYatzyGameBoardActivity.getHeldImageOne(ClassicYatzyGameBoardActivity.this)
                                .clearAnimation();
                        ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                        ClassicYatzyGameBoardActivity.animateDie(activity, 5,
                                ClassicYatzyGameBoardActivity.getDiceImage6(activity),
                                ClassicYatzyGameBoardActivity.isDieFourLocked(ClassicYatzyGameBoardActivity.this));
                        ClassicYatzyGameBoardActivity.getHeldImageOne(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                        ClassicYatzyGameBoardActivity.setPaused(ClassicYatzyGameBoardActivity.this, false);
                    }
                }, delay);
                delay += 250;
            }
            // Posted at delay - 250 so it fires together with the last rolled die. With nothing
            // held that is 1800 ms. If die one alone is held, die two settles at 800 ms and this
            // fires at 1550 ms. If all five are held, it fires at 550 ms.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // wait until every die animation has finished
                    while (ClassicYatzyGameBoardActivity.isDialogShowing(ClassicYatzyGameBoardActivity.this)
                            || ClassicYatzyGameBoardActivity.isRoundStarted(ClassicYatzyGameBoardActivity.this)
                            || ClassicYatzyGameBoardActivity.isScoreLocked(ClassicYatzyGameBoardActivity.this)
                            || ClassicYatzyGameBoardActivity.isBonusAvailable(ClassicYatzyGameBoardActivity.this)
                            || ClassicYatzyGameBoardActivity.isGameOver(ClassicYatzyGameBoardActivity.this)) {
                        try {
                            Thread.sleep(100);
                            if (AppConstants.DEBUG_LOGGING) {
                                Log.d(ClassicYatzyGameBoardActivity.getDiceBaseName(),
                                        "rollDices waiting");
                            }
                        } catch (final InterruptedException ex) {
                        }
                    }
                    // The session can be gone by the time the dice settle. In that case the board
                    // closes instead of reading scores from a null session.
                    if (ClassicYatzyGameBoardActivity.getGameSession(ClassicYatzyGameBoardActivity.this) == null) {
                        if (!ClassicYatzyGameBoardActivity.this.isFinishing()) {
                            ClassicYatzyGameBoardActivity.this.finish();
                        }
                        return;
                    }
                    // The board is redrawn with the new dice only while rolls remain. At zero it
                    // switches to the no-rolls-left handling.
                    if (ClassicYatzyGameBoardActivity.getGameSession(ClassicYatzyGameBoardActivity.this)
                            .getRollCount() > 0) {
                        ClassicYatzyGameBoardActivity.refreshDiceView(ClassicYatzyGameBoardActivity.this, true);
                        ClassicYatzyGameBoardActivity.handleRollsLeft(ClassicYatzyGameBoardActivity.this);
                    } else {
                        ClassicYatzyGameBoardActivity.handleNoRollsLeft(ClassicYatzyGameBoardActivity.this);
                    }
                    ClassicYatzyGameBoardActivity.runPhaseNine(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.runPhaseTwelve(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.runPhaseFourteen(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.updateScores(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.updateButtons(ClassicYatzyGameBoardActivity.this);
                    ClassicYatzyGameBoardActivity.finishRoll(ClassicYatzyGameBoardActivity.this);
                }
            }, delay - 250);
        } catch (final Exception ex) {
            if (AppConstants.DEBUG_LOGGING) {
                ex.printStackTrace();
            }
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void submitScore(String score) {
        // The stored email and password are sent with the score. A missing preference is sent as
        // an empty string.
        ServerRequests.saveAchievement(
                ClassicYatzyGameBoardActivity.this,
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).getString("email",
                        ""), PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("password", ""), score);
    }

    private void saveDice() {
        final int[] rd = readDiceValues();
        String dices = "";
        // Dice values are joined with no separator, so each must be a single character. With faces
        // 1 to 6 that always holds. Example: dice 3,3,5,1,6 give "33516".
        dices = dices + rd[0] + rd[1] + rd[2] + rd[3] + rd[4];
        // The session gets the plain dice string before the roll count is appended. Moving this
        // below the next line would store "33516|2" in the session.
        gameSession.setDices(dices);
        // Only the file copy carries the roll count. With two rolls used it reads "33516|2", saved
        // under "currentDices" followed by the game id.
        dices = dices + "|" + gameSession.getRollCount();
        new FileStorage().saveString(getApplicationContext(), "currentDices" + gameSession.getGameId(), dices, false);
    }

    private void saveScoreboard() {
        // The whole root view is captured, not only boardLayout. The file is keyed by game id, and
        // a toast reports the result.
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

    private void startAutoSaveTimer() {
        boolean isPick = gameSession.isPickMode(
                currentPlayerId);
        // No timer is started in pick mode. A timer that already exists is kept, so calling this
        // twice never schedules a second one.
        if (!isPick && refreshTimer == null) {
            refreshTimer = new Timer();
            // The handler is bound to the looper of the thread calling this method. The timer
            // thread only posts to it and never touches views itself.
            final Handler handler = new Handler();
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. A paused board skips this tick without posting
                    // anything to the handler.
                    if (ClassicYatzyGameBoardActivity.isPausedStateOf(ClassicYatzyGameBoardActivity.this)) {
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread, because the pause state can
                            // change between the timer tick and this post running.
                            if (ClassicYatzyGameBoardActivity.isPausedStateOf(ClassicYatzyGameBoardActivity.this)) {
                                return;
                            }

                            // Once the activity is finishing, the task returned by getRollTask is
                            // cancelled so no further reloads are posted.
                            if (ClassicYatzyGameBoardActivity.this.isFinishing()) {
                                ClassicYatzyGameBoardActivity.getRollTask(ClassicYatzyGameBoardActivity.this).cancel();
                                return;
                            }
                            ClassicYatzyGameBoardActivity.refreshBoard(ClassicYatzyGameBoardActivity.this);
                            ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                            ClassicYatzyGameBoardActivity.reloadGame(activity,
                                    ClassicYatzyGameBoardActivity.isFirstRoll(activity));
                        }
                    });
                }
            };
            // The reload runs every 20 s, or every 10 s when AppUtils.isFastTimer returns true for
            // the player. The first run comes after one full period. At a fixed rate, runs that
            // fall behind are executed in quick succession to catch up.
            long delay = 20000;
            if (AppUtils.isFastTimer(currentPlayerId)) {
                delay = 10000;
            }
            refreshTimer.scheduleAtFixedRate(refreshTask, delay, delay);
        }
    }

}

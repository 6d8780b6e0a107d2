package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board screen for classic Yatzy. It handles rolling, holding dice, the throws counter and
 * the ad takeover overlay shown over the board.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    private static final String rowKey13 = "13";
    private static final String fourteenKey = "14";
    private static final String fifteenKey = "15";
    private static final int modeOne = 1;
    private static final int OPPONENT_SLOT = 2;
    private static final int MAX_THROWS = 3;
    private static final int MAX_HOLDS = 4;

    private TextView boardText21;
    private int currentRound;
    private ImageView boardImage1;
    private ImageView boardImage2;
    private ImageView boardImage3;
    private String gameIdValue;
    private ImageView boardImage4;
    private TextView boardText22;
    private String lastRollKey;
    private ImageView boardImage5;
    private ImageView boardImage6;
    private ImageView boardImage7;
    private TextView boardText23;
    private ImageView boardImage8;
    private ImageView boardImage9;
    private ImageView boardImage10;
    private TextView boardText24;
    private ImageView boardImage11;
    private TextView boardText25;
    private ImageView rollButton;
    private TextView boardText26;
    private TextView chatCounterText;
    private Button boardButton1;
    private Button boardButton2;
    private Button boardButton3;
    private Button boardButton4;
    private Button boardButton5;
    private GameLayout gameEngine;
    private RelativeLayout overlayLayout;
    private Button boardButton6;
    private GameRecord gameSession;
    private Button boardButton7;
    private ImageView boardImage12;
    private Button boardButton8;
    private Drawable[] diceDrawables;
    private TextView boardText1;
    private Button boardButton9;
    private TextView boardText2;
    private Button boardButton10;
    private TextView boardText3;
    private Button boardButton11;
    private ImageView boardImage13;
    private TextView boardText4;
    private Button boardButton12;
    private TextView boardText5;
    private TextView boardText27;
    private TextView boardText6;
    private TextView boardText28;
    private ImageView boardImage14;
    private TextView boardText7;
    private TextView boardText29;
    private TextView boardText8;
    private ImageView boardImage15;
    private ImageView boardImage16;
    private TextView boardText9;
    private ImageView boardImage17;
    private TextView boardText10;
    private ImageView boardImage18;
    private TextView boardText11;
    private Timer refreshTimer;
    private TextView boardText12;
    private TimerTask refreshTask;
    private TextView boardText13;
    private Drawable[] diceDrawables2;
    private TextView boardText14;
    private TextView boardText15;
    private TextView boardText16;
    private TextView boardText17;
    private TextView boardText18;
    private TextView boardText19;
    private TextView boardText20;
    private boolean busy = false;
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    private boolean die1Held = false;
    private boolean die2Held = false;
    private boolean die3Held = false;
    private boolean die4Held = false;
    private boolean die5Held = false;
    /**
     * Held flags are toggled by tapping a die. Locked flags block that toggle. When all five dice
     * are locked, a roll still uses a throw but skips the dice animation.
     */
    private boolean die1Locked = false;
    private boolean die2Locked = false;
    private boolean die3Locked = false;
    private boolean die4Locked = false;
    private boolean die5Locked = false;
    private boolean firstAdLoad = true;
    private boolean controlsLocked = false;
    private AdTakeover adBanner = null;

    /**
     * Static accessors take the activity explicitly. The listeners below reach the activity's
     * private state and methods through them.
     */
    static TextView getBoardText7(ClassicYatzyGameBoardActivity activity) {
        return activity.boardText7;
    }

    static void callUpdateGameStatus(ClassicYatzyGameBoardActivity activity) {
        activity.updateGameStatus();
    }

    static boolean isDie1Held(ClassicYatzyGameBoardActivity activity) {
        return activity.die1Held;
    }

    static TextView getBoardText21(ClassicYatzyGameBoardActivity activity) {
        return activity.boardText21;
    }

    static void callStartDiceAnimation(ClassicYatzyGameBoardActivity activity) {
        activity.startDiceAnimation();
    }

    static ImageView getBoardImage3(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage3;
    }

    static String getGameIdValue(ClassicYatzyGameBoardActivity activity) {
        return activity.gameIdValue;
    }

    static void callShowToastMessage(ClassicYatzyGameBoardActivity activity, String message) {
        activity.showToastMessage(message);
    }

    static boolean isDie2Locked(ClassicYatzyGameBoardActivity activity) {
        return activity.die2Locked;
    }

    static boolean isFirstAdLoad(ClassicYatzyGameBoardActivity activity) {
        return activity.firstAdLoad;
    }

    static void callUpdateRollButton(ClassicYatzyGameBoardActivity activity) {
        activity.updateRollButton();
    }

    static boolean isDie2Held(ClassicYatzyGameBoardActivity activity) {
        return activity.die2Held;
    }

    static ImageView getRollButton(ClassicYatzyGameBoardActivity activity) {
        return activity.rollButton;
    }

    static void callUpdateScoreButtons(ClassicYatzyGameBoardActivity activity) {
        activity.updateScoreButtons();
    }

    static ImageView getBoardImage4(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage4;
    }

    static String getLastRollKey(ClassicYatzyGameBoardActivity activity) {
        return activity.lastRollKey;
    }

    static void callStartNewTurn(ClassicYatzyGameBoardActivity activity) {
        activity.startNewTurn();
    }

    static boolean isDie3Locked(ClassicYatzyGameBoardActivity activity) {
        return activity.die3Locked;
    }

    static int getCurrentRound(ClassicYatzyGameBoardActivity activity) {
        return activity.currentRound;
    }

    static void callOpenMenu(ClassicYatzyGameBoardActivity activity) {
        activity.openMenu();
    }

    static boolean isDie3Held(ClassicYatzyGameBoardActivity activity) {
        return activity.die3Held;
    }

    static Button getBoardButton5(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton5;
    }

    static void callCloseMenu(ClassicYatzyGameBoardActivity activity) {
        activity.closeMenu();
    }

    static ImageView getBoardImage5(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage5;
    }

    static Button getBoardButton8(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton8;
    }

    static void callClearSelectedCategory(ClassicYatzyGameBoardActivity activity) {
        activity.clearSelectedCategory();
    }

    static boolean isDie4Locked(ClassicYatzyGameBoardActivity activity) {
        return activity.die4Locked;
    }

    static boolean areControlsLocked(ClassicYatzyGameBoardActivity activity) {
        return activity.controlsLocked;
    }

    static void callResetDice(ClassicYatzyGameBoardActivity activity) {
        activity.resetDice();
    }

    static boolean isDie4Held(ClassicYatzyGameBoardActivity activity) {
        return activity.die4Held;
    }

    static Button getBoardButton7(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton7;
    }

    static void callInitGameBoard(ClassicYatzyGameBoardActivity activity) {
        activity.initGameBoard();
    }

    static ImageView getBoardImage6(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage6;
    }

    static Button getBoardButton3(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton3;
    }

    static void callRefreshDiceViews(ClassicYatzyGameBoardActivity activity) {
        activity.refreshDiceViews();
    }

    static boolean isDie5Locked(ClassicYatzyGameBoardActivity activity) {
        return activity.die5Locked;
    }

    static TextView getChatCounterText(ClassicYatzyGameBoardActivity activity) {
        return activity.chatCounterText;
    }

    static void callRefreshScoreSheet(ClassicYatzyGameBoardActivity activity) {
        activity.refreshScoreSheet();
    }

    static boolean isDie5Held(ClassicYatzyGameBoardActivity activity) {
        return activity.die5Held;
    }

    static Button getBoardButton6(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton6;
    }

    static void callSetDieImage(ClassicYatzyGameBoardActivity activity, int value, ImageView view, boolean held) {
        activity.setDieImage(value, view, held);
    }

    static ImageView getBoardImage7(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage7;
    }

    static Button getBoardButton2(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton2;
    }

    static void callPlayRollSound(ClassicYatzyGameBoardActivity activity) {
        activity.playRollSound();
    }

    static ImageView getBoardImage8(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage8;
    }

    static AdTakeover getAdBanner(ClassicYatzyGameBoardActivity activity) {
        return activity.adBanner;
    }

    static void callUpdatePlayerInfo(ClassicYatzyGameBoardActivity activity) {
        activity.updatePlayerInfo();
    }

    static ImageView getBoardImage9(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage9;
    }

    static Button getBoardButton12(ClassicYatzyGameBoardActivity activity) {
        return activity.boardButton12;
    }

    static void callShowScoreSheet(ClassicYatzyGameBoardActivity activity) {
        activity.showScoreSheet();
    }

    static ImageView getBoardImage10(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage10;
    }

    static void setGameSession(ClassicYatzyGameBoardActivity activity, GameRecord session) {
        activity.gameSession = session;
    }

    static void callHideScoreSheet(ClassicYatzyGameBoardActivity activity) {
        activity.hideScoreSheet();
    }

    static ImageView getBoardImage11(ClassicYatzyGameBoardActivity activity) {
        return activity.boardImage11;
    }

    static void setDie1Locked(ClassicYatzyGameBoardActivity activity, boolean locked) {
        activity.die1Locked = locked;
    }

    static void callStartTimer(ClassicYatzyGameBoardActivity activity) {
        activity.startTimer();
    }

    static TimerTask getRefreshTask(ClassicYatzyGameBoardActivity activity) {
        return activity.refreshTask;
    }

    static void setDie1Held(ClassicYatzyGameBoardActivity activity, boolean held) {
        activity.die1Held = held;
    }

    static void callStopTimer(ClassicYatzyGameBoardActivity activity) {
        activity.stopTimer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Every callback returns early once the activity is finishing, so a late ad event cannot touch
     * views or restart the game.
     */
    private class AdListenerImpl implements AdTakeoverListener {
        @Override
        public void onClose() {
            if (isFinishing()) {
                return;
            }
            // Closing waits 1000 ms before tearing down the overlay. The activity may start
            // finishing during that wait, so the runnable checks isFinishing() again before
            // touching any views.
            getMainHandler(ClassicYatzyGameBoardActivity.this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    getOverlayLayout(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    // The banner is destroyed before the field is cleared. Clearing it first would
                    // lose the only reference, and destroy() would never run. Afterwards
                    // getAdBanner returns null, so a repeated close skips destroy().
                    if (getAdBanner(ClassicYatzyGameBoardActivity.this) != null) {
                        getAdBanner(ClassicYatzyGameBoardActivity.this).destroy();
                    }
                    setAdBanner(ClassicYatzyGameBoardActivity.this, null);

                    if (AppConstants.DEBUG_LOGGING) Log.d(getLogTag(), "AdSplashListener.onClose");

                    // The takeover manager is reset after the banner is destroyed, on every close,
                    // whichever branch follows.
                    AdTakeoverManager.getInstance().reset();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Defaults to false when the preference is missing, in which case the activity
                    // finishes. When it is true, the board is rebuilt in place. Unlocking and
                    // setting the first turn come before initGameBoard, so the rebuilt board and
                    // the new turn see the reset state.
                    if (sharedPreferences.getBoolean("premiumAppGameListAfterSubmit", false)) {
                        setActivityLocked(ClassicYatzyGameBoardActivity.this, false);
                        setFirstTurn(ClassicYatzyGameBoardActivity.this, true);
                        callInitGameBoard(ClassicYatzyGameBoardActivity.this);
                        // Only the close path prepares the next ad. The failed-load path below
                        // rebuilds the board without calling it.
                        prepareNextAd(ClassicYatzyGameBoardActivity.this);
                        callResetDice(ClassicYatzyGameBoardActivity.this);
                        callRefreshScoreSheet(ClassicYatzyGameBoardActivity.this);
                        callUpdatePlayerInfo(ClassicYatzyGameBoardActivity.this);
                        callStartNewTurn(ClassicYatzyGameBoardActivity.this);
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

            // A failed load posts at once, with no delay, and re-checks isFinishing() inside the
            // runnable because the activity may finish before it runs. Unlike onClose, there is no
            // banner to destroy.
            getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    getOverlayLayout(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    if (sharedPreferences.getBoolean("premiumAppGameListAfterSubmit", false)) {
                        setActivityLocked(ClassicYatzyGameBoardActivity.this, false);
                        setFirstTurn(ClassicYatzyGameBoardActivity.this, true);
                        callInitGameBoard(ClassicYatzyGameBoardActivity.this);
                        callResetDice(ClassicYatzyGameBoardActivity.this);
                        callRefreshScoreSheet(ClassicYatzyGameBoardActivity.this);
                        callUpdatePlayerInfo(ClassicYatzyGameBoardActivity.this);
                        callStartNewTurn(ClassicYatzyGameBoardActivity.this);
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
            // The button is disabled before any check, so a quick second tap cannot start another
            // roll. Only the all-dice-held path turns it back on. When controls are locked or no
            // throws are left, it stays disabled and shows the disabled image.
            rollButton.setClickable(false);
            rollButton.setEnabled(false);
            String disabledKey = "roll_disabled";
            if (controlsLocked) {
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                return;
            }
            // A session with zero throws left cannot roll. Neither the counter nor the dice are
            // touched.
            if (getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() == 0) {
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                return;
            }
            // Rolling with all five dice held is refused with a dialog. The button is re-enabled
            // so the player can release a die and try again. No throw is used.
            if (isDie1Held(ClassicYatzyGameBoardActivity.this) && isDie2Held(ClassicYatzyGameBoardActivity.this)
                    && isDie3Held(ClassicYatzyGameBoardActivity.this) && isDie4Held(ClassicYatzyGameBoardActivity.this)
                    && isDie5Held(ClassicYatzyGameBoardActivity.this)) {
                AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, getString(R.string.yatzy_world), "All dices are held, cannot roll 0 dices.");
                rollButton.setClickable(true);
                rollButton.setEnabled(true);
                return;
            } else {
                rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), disabledKey));
                // The pending action and the selected score category are cleared before rolling,
                // so a choice made against the previous dice is not kept.
                setPendingAction(ClassicYatzyGameBoardActivity.this, "");
                callClearSelectedCategory(ClassicYatzyGameBoardActivity.this);
                callPlayRollSound(ClassicYatzyGameBoardActivity.this);
                callRefreshDiceViews(ClassicYatzyGameBoardActivity.this);
                startRoll(ClassicYatzyGameBoardActivity.this);
                // Decrement the throws counter of the game session
                getGameSession(ClassicYatzyGameBoardActivity.this).setThrowsLeft(getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() - 1);
                // The counter is read after the decrement. For example, 3 throws left becomes 2
                // and shows the formatted throws_left text with 2. Going from 1 to 0 shows
                // no_throws_left instead.
                String msg = getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() > 0
                        ? String.format(getString(R.string.throws_left), getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft())
                        : getString(R.string.no_throws_left);
                getThrowsLeftText(ClassicYatzyGameBoardActivity.this).setText(msg);
                getThrowsLeftText(ClassicYatzyGameBoardActivity.this).setSelected(true);

                // At zero throws the chat counter is hidden rather than set to 0. Nothing in this
                // listener makes it visible again.
                if (getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
                    getChatCounterText(ClassicYatzyGameBoardActivity.this).setText(String.format(getString(R.string.chat_counter), getGameSession(ClassicYatzyGameBoardActivity.this).getThrowsLeft()));
                } else {
                    getChatCounterText(ClassicYatzyGameBoardActivity.this).setVisibility(android.view.View.INVISIBLE);
                }
                // This runs after the decrement, so the roll button reflects the new throw count.
                callUpdateRollButton(ClassicYatzyGameBoardActivity.this);
                // When every die is locked, the animation is skipped. The throw has already been
                // counted, and the labels and roll button are already updated.
                if (isDie1Locked(ClassicYatzyGameBoardActivity.this) && isDie2Locked(ClassicYatzyGameBoardActivity.this) && isDie3Locked(ClassicYatzyGameBoardActivity.this) && isDie4Locked(ClassicYatzyGameBoardActivity.this)
                        && isDie5Locked(ClassicYatzyGameBoardActivity.this))
                    return;

                callStartDiceAnimation(ClassicYatzyGameBoardActivity.this);
            }
        }
    }

    /**
     * Click listener for the first die on the GameBoard.
     * Toggles its held state, shows or hides its hold marker and swaps its drawable accordingly.
     */
    class DiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A locked die ignores taps entirely. An unlocked die only toggles while its image
            // view is clickable.
            if (isDie1Locked(ClassicYatzyGameBoardActivity.this))
                return;

            if (getDie1Image(ClassicYatzyGameBoardActivity.this).isClickable()) {
                // The toggle is reported before the held flag flips.
                notifyDieToggled(ClassicYatzyGameBoardActivity.this);
                setDie1Held(ClassicYatzyGameBoardActivity.this, !isDie1Held(ClassicYatzyGameBoardActivity.this));
                getDie1HoldMarker(ClassicYatzyGameBoardActivity.this).setVisibility(isDie1Held(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                // The die view's tag must hold an Integer. A missing tag fails on unboxing, and
                // any other type fails on the cast. A value of 0 or less means no face was stored,
                // so the image name falls back to getDiceScore for die 1.
                int finalValue = (Integer) getDie1Image(ClassicYatzyGameBoardActivity.this).getTag();

                String helpImageName = null;
                if (finalValue > 0) {
                    helpImageName = getDiceImageName(ClassicYatzyGameBoardActivity.this, isDie1Held(ClassicYatzyGameBoardActivity.this), finalValue);
                } else {
                    helpImageName = getDiceImageName(ClassicYatzyGameBoardActivity.this, isDie1Held(ClassicYatzyGameBoardActivity.this), getDiceScore(ClassicYatzyGameBoardActivity.this, 1));
                }
                String DieImageKeyCode = helpImageName;
                // On OutOfMemoryError the same drawable load is tried once more. If the second
                // attempt also runs out of memory, the error propagates out of the click handler.
                try {
                    getDie1Image(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), DieImageKeyCode));
                } catch (OutOfMemoryError oome) {
                    getDie1Image(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), DieImageKeyCode));
                }
            }
        }
    }

}

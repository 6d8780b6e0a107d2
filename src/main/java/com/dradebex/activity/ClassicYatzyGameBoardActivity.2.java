package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.AppConstants;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameParser3;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board for a classic Yatzy match. Category taps are handled by categoryClickListener, which
 * records the score locally and submits the draw. uiHandler carries the server reply handling back
 * to the views.
 */
public class ClassicYatzyGameBoardActivity extends Activity {
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private int counter;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView imageView7;
    private ImageView imageView8;
    private TextView textView1;
    private ImageView imageView9;
    private TextView textView2;
    private ImageView imageView10;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;
    private TextView textView9;
    private TextView textView10;
    private TextView textView11;
    private TextView textView12;
    private TextView textView13;
    private TextView textView14;
    private TextView textView15;
    private TextView textView16;
    private TextView textView17;
    private Button button1;
    private TextView textView18;
    private Button button2;
    private TextView textView19;
    private TextView textView20;
    private GameLayout gameEngine;
    private TextView textView21;
    private RelativeLayout boardLayout;
    private TextView textView22;
    private TextView textView23;
    private TextView textView24;
    private Button button3;
    private TextView textView25;
    private TextView textView26;
    private TextView textView27;
    private TextView textView28;
    private Button button4;
    private TextView textView29;
    private TextView textView30;
    private TextView textView31;
    private ImageView imageView11;
    private TextView textView32;
    private ImageView imageView12;
    private TextView textView33;
    private TextView textView34;
    private Timer refreshTimer;
    private TextView textView35;
    private TimerTask refreshTask;
    private TextView textView36;
    private Drawable[] diceDrawables;
    private TextView textView37;
    private TextView textView38;
    private TextView textView39;
    private TextView textView40;
    private Handler uiHandler = null;
    private DisplayMetrics displayMetrics = null;
    private boolean stateFlag1 = false;
    private boolean stateFlag2 = false;
    private boolean stateFlag3 = false;
    private boolean stateFlag4 = false;
    private boolean stateFlag5 = false;
    private boolean stateFlag6 = false;
    private boolean stateFlag7 = false;
    private boolean stateFlag8 = false;
    private boolean stateFlag9 = false;
    private boolean stateFlag10 = false;
    /**
     * Handles a tap on any category button. The tapped button is matched by view id, and its label
     * is taken as the score and recorded. With safe mode on, recording needs two taps in a row on
     * the same category. Once recorded, the draw is sent to the server and the reply replaces the
     * current game.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
            // Taps are dropped while a draw is being submitted. The flag is set below just before
            // the request and cleared only inside the reply handlers.
            if (isBusy(activity)) {
                return;
            }
            // All controls are disabled at once so no second input arrives while this tap is
            // processed. The safe-mode first-tap path turns them back on.
            disableRollButton(activity);
            disableDiceButtons(activity);
            disableCategoryButtons(activity);
            disableNavigationButtons(activity);
            // The selection is cleared first so a previous tap's score and category never carry
            // into this one. If the view matches no branch, both stay null.
            setSelectedScore(activity, null);
            setSelectedCategory(activity, null);
            // In safe mode a category is only scored when it is tapped a second time in a row
            if (getOnesButton(activity).getId() == view.getId()) {
                // The score comes from the button's own label, so the label must hold a plain
                // integer by now. Integer.parseInt throws NumberFormatException on an empty or
                // non-numeric label.
                setSelectedScore(activity, getOnesButton(activity).getText().toString());
                // Category codes run from "1" for ones to "15" for Yatzy, in the order of these
                // branches. The same string is compared with the pending category and sent to the
                // server as the chosen category.
                setSelectedCategory(activity, "1");
                // The preference is read on each tap, so switching safe mode applies from the next
                // tap. A missing value counts as off.
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    // This scores only when the previous tap remembered this same category.
                    // Otherwise the block after the branches stores it as pending.
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setOnes(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getOnesScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getOnesButton(activity));
                    }
                } else {
                    getGame(activity).setOnes(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getOnesScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getOnesButton(activity));
                }
            } else if (getTwosButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getTwosButton(activity).getText().toString());
                setSelectedCategory(activity, "2");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setTwos(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getTwosScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getTwosButton(activity));
                    }
                } else {
                    getGame(activity).setTwos(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getTwosScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getTwosButton(activity));
                }
            } else if (getThreesButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getThreesButton(activity).getText().toString());
                setSelectedCategory(activity, "3");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setThrees(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getThreesScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getThreesButton(activity));
                    }
                } else {
                    getGame(activity).setThrees(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getThreesScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getThreesButton(activity));
                }
            } else if (getFoursButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFoursButton(activity).getText().toString());
                setSelectedCategory(activity, "4");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setFours(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getFoursScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getFoursButton(activity));
                    }
                } else {
                    getGame(activity).setFours(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getFoursScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getFoursButton(activity));
                }
            } else if (getFivesButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFivesButton(activity).getText().toString());
                setSelectedCategory(activity, "5");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setFives(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getFivesScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getFivesButton(activity));
                    }
                } else {
                    getGame(activity).setFives(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getFivesScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getFivesButton(activity));
                }
            } else if (getSixesButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getSixesButton(activity).getText().toString());
                setSelectedCategory(activity, "6");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setSixes(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getSixesScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getSixesButton(activity));
                    }
                } else {
                    getGame(activity).setSixes(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getSixesScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getSixesButton(activity));
                }
            } else if (getOnePairButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getOnePairButton(activity).getText().toString());
                setSelectedCategory(activity, "7");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setOnePair(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getOnePairScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getOnePairButton(activity));
                    }
                } else {
                    getGame(activity).setOnePair(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getOnePairScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getOnePairButton(activity));
                }
            } else if (getTwoPairsButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getTwoPairsButton(activity).getText().toString());
                setSelectedCategory(activity, "8");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setTwoPairs(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getTwoPairsScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getTwoPairsButton(activity));
                    }
                } else {
                    getGame(activity).setTwoPairs(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getTwoPairsScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getTwoPairsButton(activity));
                }
            } else if (getThreeOfAKindButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getThreeOfAKindButton(activity).getText().toString());
                setSelectedCategory(activity, "9");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setThreeOfAKind(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getThreeOfAKindScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getThreeOfAKindButton(activity));
                    }
                } else {
                    getGame(activity).setThreeOfAKind(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getThreeOfAKindScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getThreeOfAKindButton(activity));
                }
            } else if (getFourOfAKindButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFourOfAKindButton(activity).getText().toString());
                setSelectedCategory(activity, "10");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setFourOfAKind(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getFourOfAKindScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getFourOfAKindButton(activity));
                    }
                } else {
                    getGame(activity).setFourOfAKind(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getFourOfAKindScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getFourOfAKindButton(activity));
                }
            } else if (getSmallStraightButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getSmallStraightButton(activity).getText().toString());
                setSelectedCategory(activity, "11");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setSmallStraight(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getSmallStraightScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getSmallStraightButton(activity));
                    }
                } else {
                    getGame(activity).setSmallStraight(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getSmallStraightScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getSmallStraightButton(activity));
                }
            } else if (getLargeStraightButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getLargeStraightButton(activity).getText().toString());
                setSelectedCategory(activity, "12");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setLargeStraight(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getLargeStraightScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getLargeStraightButton(activity));
                    }
                } else {
                    getGame(activity).setLargeStraight(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getLargeStraightScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getLargeStraightButton(activity));
                }
            } else if (getFullHouseButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getFullHouseButton(activity).getText().toString());
                setSelectedCategory(activity, "13");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setFullHouse(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getFullHouseScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getFullHouseButton(activity));
                    }
                } else {
                    getGame(activity).setFullHouse(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getFullHouseScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getFullHouseButton(activity));
                }
            } else if (getChanceButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getChanceButton(activity).getText().toString());
                setSelectedCategory(activity, "14");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setChance(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getChanceScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getChanceButton(activity));
                    }
                } else {
                    getGame(activity).setChance(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getChanceScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getChanceButton(activity));
                }
            } else if (getYatzyButton(activity).getId() == view.getId()) {
                setSelectedScore(activity, getYatzyButton(activity).getText().toString());
                setSelectedCategory(activity, "15");
                if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getBoolean("selectSafeMode", false)) {
                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setYatzy(getPlayerName(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getYatzyScoreText(activity).setText(getSelectedScore(activity));
                        markCategoryUsed(activity, getYatzyButton(activity));
                        // The SuperYatzy achievement needs a nonzero Yatzy score and
                        // countDiceWithValue(activity, 1) returning 6. The safe-mode path and the
                        // direct path apply the same test.
                        if (!getSelectedScore(activity).equals("")
                                && !getSelectedScore(activity).equals("0")
                                && countDiceWithValue(activity, 1) == 6) {
                            unlockAchievement(activity, "SuperYatzy");
                        }
                    }
                } else {
                    getGame(activity).setYatzy(getPlayerName(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getYatzyScoreText(activity).setText(getSelectedScore(activity));
                    markCategoryUsed(activity, getYatzyButton(activity));
                    if (!getSelectedScore(activity).equals("")
                            && !getSelectedScore(activity).equals("0")
                            && countDiceWithValue(activity, 1) == 6) {
                        unlockAchievement(activity, "SuperYatzy");
                    }
                }
            }
            // First tap in safe mode: remember the category and give the controls back
            if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .getBoolean("selectSafeMode", false)
                    && !getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                // This is reached only in safe mode, when this tap's category differs from the
                // remembered one, so nothing has been scored yet. The method returns before
                // setBusy, so no draw is sent, and the next tap on the same category will score
                // it.
                setPendingCategory(activity, getSelectedCategory(activity));
                // The tap disabled rolling, so it is offered back only while the game still
                // reports rolls left.
                if (getGame(activity).getRemainingRolls() > 0) {
                    enableRollButton(activity);
                } else {
                    disableRollButton(activity);
                }
                enableDiceButtons(activity);
                enableCategoryButtons(activity);
                enableNavigationButtons(activity);
                refreshSelection(activity);
                return;
            }
            // From here on the category has been scored: either on the first tap with safe mode
            // off, or on a repeated tap in safe mode. Busy is set before the request, so the
            // isBusy guard at the top ignores every tap until a reply handler clears it.
            setBusy(activity, true);
            disableRollButton(activity);
            disableDiceButtons(activity);
            disableNavigationButtons(activity);
            disableCategoryButtons(activity);
            clearRollState(activity);
            resetDice(activity);
            // A value of 1 from getActiveBoard selects board one; any other value selects board
            // two.
            if (getGame(activity).getActiveBoard(getPlayerName(activity)) == 1) {
                highlightBoardOne(activity);
                updateBoardOneLabels(activity);
            } else {
                highlightBoardTwo(activity);
                updateBoardTwoLabels(activity);
            }
            // The last round uses the final-draw request, which sends the final score and final
            // state on top of the fields of a normal draw.
            if (getGame(activity).isLastRound()) {
                // Credentials come from the default preferences and fall back to empty strings
                // when absent.
                ServerRequests2.makeFinalDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("email", ""),
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("password", ""),
                        getGame(activity).getGameId(),
                        getGame(activity).getOpponentId(),
                        getGame(activity).getDice(),
                        getGame(activity).getHeldDice(),
                        getGame(activity).getRollCount(),
                        getGame(activity).getTurnState(),
                        getSelectedCategory(activity),
                        getSelectedScore(activity),
                        getGame(activity).getFinalScore(),
                        getGame(activity).getFinalState(),
                        new ResponseCallback() {
                    // The reply is handled here in onError, whose response text is parsed as the
                    // updated game. onSuccess is empty and does nothing.
                    @Override
                    public void onError(final String response) {
                        // This is posted through the UI handler so the view changes run on the
                        // handler's thread, wherever the callback itself is invoked.
                        getUiHandler(activity).post(new Runnable() {
                            @Override
                            public void run() {
                                getChatCounterView(activity).setVisibility(View.INVISIBLE);
                                // After the final draw the busy flag is cleared and dice,
                                // navigation and categories come back, but rolling stays off.
                                setBusy(activity, false);
                                disableRollButton(activity);
                                enableDiceButtons(activity);
                                enableNavigationButtons(activity);
                                enableCategoryButtons(activity);
                                resetScoreBoard(activity);
                                // The old game is dropped before parsing. A failed parse or a null
                                // result then leaves no stale game behind, and the activity
                                // finishes instead of drawing it.
                                setGame(activity, null);
                                try {
                                    setGame(activity, GameParser3.parse(response));
                                } catch (Exception e) {
                                    if (AppConstants.DEBUG_LOGGING) {
                                        e.printStackTrace();
                                    }
                                    activity.finish();
                                    return;
                                }
                                if (getGame(activity) == null) {
                                    activity.finish();
                                    return;
                                }
                                showGameState(activity);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ServerError error) {}
                });
            } else {
                // A normal draw sends the same fields as the final draw, without the final score
                // and state.
                ServerRequests2.makeDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("email", ""),
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("password", ""),
                        getGame(activity).getGameId(),
                        getGame(activity).getOpponentId(),
                        getGame(activity).getDice(),
                        getGame(activity).getHeldDice(),
                        getGame(activity).getRollCount(),
                        getGame(activity).getTurnState(),
                        getSelectedCategory(activity),
                        getSelectedScore(activity),
                        new ResponseCallback() {
                    @Override
                    public void onError(final String response) {
                        getUiHandler(activity).post(new Runnable() {
                            @Override
                            public void run() {
                                disableRollButton(activity);
                                resetScoreBoard(activity);
                                // As in the final-draw reply, the old game is dropped first. A
                                // parse that throws or returns null finishes the activity.
                                setGame(activity, null);
                                try {
                                    setGame(activity, GameParser3.parse(response));
                                } catch (Exception e) {
                                    if (AppConstants.DEBUG_LOGGING) {
                                        e.printStackTrace();
                                    }
                                    activity.finish();
                                    return;
                                }
                                if (getGame(activity) == null) {
                                    activity.finish();
                                    return;
                                }
                                // The turn is marked over and rolling is blocked so the board
                                // cannot be played during the transition delay.
                                setTurnFinished(activity, true);
                                setCanRoll(activity, false);
                                // Only whole seconds count here. The int cast applies to the
                                // stored float before the multiply, so the default 2.0 gives 2000
                                // ms, and 1.5 gives 1000 ms rather than 1500.
                                int delayMillis = (int) PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                        .getFloat("android_transition_sec", 2.0F) * 1000;
                                getUiHandler(activity).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Premium users with premiumAppGameListAfterSubmit on stay
                                        // here and load the next game. Other premium users close
                                        // the activity, and everyone else goes through
                                        // showNextScreen.
                                        if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                                .getBoolean("premiumApp", false)) {
                                            if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                                    .getBoolean("premiumAppGameListAfterSubmit", false)) {
                                                // Busy is cleared and the controls are re-enabled
                                                // before loadNextGame. This is the one path in this
                                                // reply where the activity stays open for more taps.
                                                setBusy(activity, false);
                                                showWaitingState(activity);
                                                updateScoreBoard(activity);
                                                enableDiceButtons(activity);
                                                enableCategoryButtons(activity);
                                                enableNavigationButtons(activity);
                                                loadNextGame(activity);
                                            } else {
                                                activity.finish();
                                            }
                                        } else {
                                            showNextScreen(activity);
                                        }
                                    }
                                }, delayMillis);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ServerError error) {}
                });
            }
        }
    };
}

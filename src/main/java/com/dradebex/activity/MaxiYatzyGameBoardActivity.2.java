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
import com.dradebex.R;
import com.dradebex.game.GameDetails;
import com.dradebex.game.GameModel;
import com.dradebex.game.GameParser;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import java.util.Timer;
import java.util.TimerTask;

public class MaxiYatzyGameBoardActivity extends Activity {

    private static final int FACE_FOUR = 4;
    private static final int FACE_FIVE = 5;
    private static final int FACE_SIX = 6;

    private static final String CATEGORY_KEY_1 = "1";
    private static final String CATEGORY_KEY_2 = "2";
    private static final String CATEGORY_KEY_3 = "3";
    private static final String CATEGORY_KEY_4 = "4";
    private static final String CATEGORY_KEY_5 = "5";
    private static final String CATEGORY_KEY_6 = "6";
    private static final String CATEGORY_KEY_7 = "7";
    private static final String CATEGORY_KEY_8 = "8";
    private static final String CATEGORY_KEY_9 = "9";
    private static final String CATEGORY_KEY_10 = "10";
    private static final String CATEGORY_KEY_11 = "11";
    private static final String CATEGORY_KEY_12 = "12";

    private static final int STATE_ONE = 1;
    private static final int HOLD_STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;

    private ImageView logoImage;
    private TextView playerScore1;
    private TextView playerScore2;
    private TextView playerScore3;
    private Button rollButton;
    private TextView playerScore4;
    private TextView playerScore5;
    private Button submitButton;
    private ImageView diceImage1;
    private TextView playerScore6;
    private Button menuButton;
    private ImageView diceImage2;
    private TextView playerScore7;
    private Button chatButton;
    private ImageView diceImage3;
    private TextView playerScore8;
    private TextView playerNameLabel;
    private ImageView diceImage4;
    private TextView playerScore9;
    private TextView opponentNameLabel;
    private ImageView diceImage5;
    private TextView playerTotalLabel;
    private ImageView diceImage6;
    private TextView playerScore10;
    private ImageView rollImage;
    private TextView playerScore11;
    private TextView opponentTotalLabel;
    private ImageView turnIndicator;
    private ImageView backButton;
    private Timer refreshTimer;
    private ImageView player1Image;
    private TimerTask refreshTask;
    private ImageView player2Image;
    private Drawable[] diceDrawables;
    private TextView playerScore12;
    private TextView playerScore13;
    private TextView playerScore14;
    private TextView playerScore15;
    private TextView playerScore16;
    private GameModel gameModel;
    private TextView playerScore17;
    private RelativeLayout boardLayout;
    private TextView playerScore18;
    private TextView playerScore19;
    private GameDetails gameDetails;
    private TextView playerScore20;
    private TextView opponentScore1;
    private TextView rollsLeftLabel;
    private ImageView menuImage;
    private TextView opponentScore2;
    private TextView opponentScore3;
    private TextView statusLabel;
    private TextView opponentScore4;
    private TextView waitingLabel;
    private TextView opponentScore5;
    private TextView opponentScore6;
    private TextView opponentScore7;
    private TextView opponentScore8;
    private TextView opponentScore9;
    private TextView opponentScore10;
    private TextView opponentScore11;
    private Button resignButton;
    private TextView opponentScore12;
    private Button rematchButton;
    private ImageView chatImage;
    private TextView opponentScore13;
    private TextView opponentScore14;
    private TextView opponentScore15;
    private TextView opponentScore16;
    private TextView opponentScore17;
    private TextView opponentScore18;
    private TextView opponentScore19;
    private TextView opponentScore20;
    private Button backToListButton;
    private Handler handler = null;
    private DisplayMetrics displayMetrics = null;
    private boolean dice1Held = false;
    private boolean dice2Held = false;
    private boolean dice3Held = false;
    private boolean dice4Held = false;
    // Set while a turn is being sent to the server; further taps are ignored meanwhile
    protected boolean isSubmitting = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            final MaxiYatzyGameBoardActivity activity = MaxiYatzyGameBoardActivity.this;

            if (activity.isSubmitting)
                return;
            refreshTotals(activity);
            showEndOfGame(activity);
            updateTimer(activity);
            updateHeader(activity);
            setSelectedScore(activity, null);
            setSelectedCategory(activity, null);

            if (getCategory1Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory1Cell(activity).getText().toString());
                setSelectedCategory(activity, "1");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory1(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory1Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory1(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory1Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory2Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory2Cell(activity).getText().toString());
                setSelectedCategory(activity, "2");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory2(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory2Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory2(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory2Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory3Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory3Cell(activity).getText().toString());
                setSelectedCategory(activity, "3");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory3(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory3Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory3(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory3Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory4Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory4Cell(activity).getText().toString());
                setSelectedCategory(activity, "4");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory4(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory4Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory4(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory4Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory5Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory5Cell(activity).getText().toString());
                setSelectedCategory(activity, "5");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory5(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory5Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory5(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory5Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory6Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory6Cell(activity).getText().toString());
                setSelectedCategory(activity, "6");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory6(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory6Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory6(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory6Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory7Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory7Cell(activity).getText().toString());
                setSelectedCategory(activity, "7");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory7(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory7Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory7(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory7Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory8Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory8Cell(activity).getText().toString());
                setSelectedCategory(activity, "8");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory8(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory8Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory8(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory8Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory9Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory9Cell(activity).getText().toString());
                setSelectedCategory(activity, "9");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory9(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory9Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory9(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory9Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory10Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory10Cell(activity).getText().toString());
                setSelectedCategory(activity, "10");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory10(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory10Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory10(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory10Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory11Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory11Cell(activity).getText().toString());
                setSelectedCategory(activity, "11");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory11(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory11Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory11(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory11Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory12Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory12Cell(activity).getText().toString());
                setSelectedCategory(activity, "12");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory12(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory12Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory12(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory12Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory13Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory13Cell(activity).getText().toString());
                setSelectedCategory(activity, "13");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory13(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory13Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory13(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory13Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory14Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory14Cell(activity).getText().toString());
                setSelectedCategory(activity, "14");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory14(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory14Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory14(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory14Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory15Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory15Cell(activity).getText().toString());
                setSelectedCategory(activity, "15");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory15(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory15Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory15(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory15Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory16Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory16Cell(activity).getText().toString());
                setSelectedCategory(activity, "16");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory16(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory16Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory16(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory16Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory17Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory17Cell(activity).getText().toString());
                setSelectedCategory(activity, "17");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory17(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory17Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory17(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory17Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory18Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory18Cell(activity).getText().toString());
                setSelectedCategory(activity, "18");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory18(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory18Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory18(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory18Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory19Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory19Cell(activity).getText().toString());
                setSelectedCategory(activity, "19");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {
                        getGame(activity).setCategory19(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory19Label(activity).setText(getSelectedScore(activity));
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory19(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory19Label(activity).setText(getSelectedScore(activity));
                }

            } else if (getCategory20Cell(activity).getId() == view.getId()) {

                setSelectedScore(activity, getCategory20Cell(activity).getText().toString());
                setSelectedCategory(activity, "20");

                // SAFE MODE
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                        false)) {

                    if (getPendingCategory(activity).equals(getSelectedCategory(activity))) {

                        getGame(activity).setCategory20(getPlayerId(activity),
                                Integer.parseInt(getSelectedScore(activity)));
                        getCategory20Label(activity).setText(getSelectedScore(activity));

                        if (!getSelectedScore(activity).equals("") && !getSelectedScore(activity).equals("0")) {
                            if (getFaceValue(activity, 1) == 6) {

                                showDialog(activity, "SuperMaxiYatzy");
                            }
                        }
                    }

                } else { // NORMAL MODE

                    getGame(activity).setCategory20(getPlayerId(activity),
                            Integer.parseInt(getSelectedScore(activity)));
                    getCategory20Label(activity).setText(getSelectedScore(activity));

                    if (!getSelectedScore(activity).equals("") && !getSelectedScore(activity).equals("0")) {
                        if (getFaceValue(activity, 1) == 6) {

                            showDialog(activity, "SuperMaxiYatzy");
                        }
                    }
                }
            }

            // SAFE MODE: the first tap on a cell only selects it, a second tap on the same cell scores it
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode",
                    false) && !getPendingCategory(activity).equals(getSelectedCategory(activity))) {

                setPendingCategory(activity, getSelectedCategory(activity));

                if (getGame(activity).getPendingPoints() <= 0
                        && getGame(activity).getPlayerPoints(getPlayerId(activity)) <= 0) {
                    refreshTotals(activity);
                } else {
                    refreshHeader(activity);
                }

                updateCurrentPlayer(activity);
                updateFooter(activity);
                startRefresh(activity);
                refreshScores(activity);
                return;
            }

            activity.isSubmitting = true;
            refreshTotals(activity);
            showEndOfGame(activity);
            updateHeader(activity);
            updateTimer(activity);
            updateBonus(activity);
            clearSelection(activity);

            if (getGame(activity).getCategoryState(getPlayerId(activity)) == STATE_ONE) {

                updateButtons(activity);
                refreshDice(activity);

            } else {

                stopRefresh(activity);
                updateDice(activity);
            }

            // UPDATE TOTALS
            getGame(activity).setPlayerPoints(getPlayerId(activity),
                    getGame(activity).getPlayerPoints(getPlayerId(activity)) + getGame(activity).getPendingPoints());

            if (getGame(activity).isComplete()) {

                ServerRequests.makeFinalMaxiDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                ""),
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                                "password", ""), getGame(activity).getUpperTotal(), getGame(activity).getLowerTotal(), getGame(activity)
                        .getRollCount(), getGame(activity).getBonusScore(),
                        getGame(activity).getCategoryCount(), getGame(activity)
                        .getTurnCount(), getSelectedCategory(activity), getSelectedScore(activity),
                        getGame(activity).totalScore(), getGame(activity).totalScoreOpponent(), getGame(activity)
                        .getPlayerPoints(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                "")),
                        new ResponseCallback() {

                            @Override
                            public void onError(final ServerError error) {

                                // Ignore
                            }

                            @Override
                            public void onSuccess(final String responseBody) {

                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        getScoreTotal(activity).setVisibility(View.INVISIBLE);
                                        activity.isSubmitting = false;
                                        refreshTotals(activity);
                                        updateCurrentPlayer(activity);
                                        startRefresh(activity);
                                        updateFooter(activity);

                                        resetGame(activity);
                                        setGame(activity, null);

                                        // PARSE GAME
                                        try {

                                            setGame(activity, GameParser.parse(responseBody));

                                        } catch (final Exception e) {

                                            if (AppConstants.DEBUG_LOGGING) {

                                                e.printStackTrace();
                                            }
                                            finish();
                                            return;
                                        }

                                        // ERROR: CHECK GAME
                                        if (getGame(activity) == null) {

                                            finish();
                                            return;
                                        }

                                        refreshButtons(activity);
                                    }

                                });
                            }
                        });

            } else {

                ServerRequests.makeMaxiDraw(activity,
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email",
                                ""),
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                                "password", ""), getGame(activity).getUpperTotal(), getGame(activity).getLowerTotal(), getGame(activity).getRollCount(),
                        getGame(activity).getBonusScore(), getGame(activity).getCategoryCount(),
                        getGame(activity).getTurnCount(),
                        getSelectedCategory(activity), getSelectedScore(activity), getGame(activity).getPlayerPoints(PreferenceManager.getDefaultSharedPreferences(
                                getApplicationContext()).getString("email", "")),
                        new ResponseCallback() {

                            @Override
                            public void onError(final ServerError error) {

                                // GAME NOT FOUND
                                AppUtils.showMessageDialog(activity,
                                        activity.getString(R.string.game_not_found),
                                        activity.getString(R.string.game_not_found_info));
                            }

                            @Override
                            public void onSuccess(final String responseBody) {

                                getUiHandler(activity).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        refreshTotals(activity);
                                        resetGame(activity);
                                        setGame(activity, null);

                                        // PARSE GAME
                                        try {
                                            setGame(activity, GameParser.parse(responseBody));

                                        } catch (final Exception e) {

                                            if (AppConstants.DEBUG_LOGGING) {

                                                e.printStackTrace();
                                            }
                                            finish();
                                            return;
                                        }

                                        // ERROR: CHECK GAME
                                        if (getGame(activity) == null) {

                                            finish();
                                            return;
                                        }

                                        setAdShown(activity, true);
                                        setHoldState(activity, false);

                                        // TIMER
                                        int interval =
                                                (int)
                                                        (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                                .getFloat("android_transition_sec", 2.0f) * 1000.0f);

                                        getUiHandler(activity).postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                // PREMIUM
                                                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                                                        "premiumApp", false)) {

                                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                            .getBoolean("premiumAppGameListAfterSubmit", false)) {

                                                        activity.isSubmitting = false;

                                                        refreshBoard(activity);
                                                        refreshFooter(activity);
                                                        updateCurrentPlayer(activity);
                                                        updateFooter(activity);
                                                        startRefresh(activity);
                                                        updateScoreRow(activity);

                                                    } else {

                                                        finish();
                                                    }

                                                } else {

                                                    loadGame(activity);
                                                }
                                            }
                                        }, interval);
                                    }

                                });
                            }
                        });

            }
        }
    };

}

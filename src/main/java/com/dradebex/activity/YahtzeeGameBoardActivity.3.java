package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameBoard;
import com.dradebex.game.ScoreRules;
import com.dradebex.game.ScoreSheet;
import com.dradebex.game.YatzyScoring;
import com.dradebex.server.InviteRequests;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board screen for Yatzy: shows the dice and the score sheet, handles the player's input
 * and periodically refreshes the game state.
 */
public class YahtzeeGameBoardActivity extends Activity {
    private static final String LOG_TAG;
    private static final int DICE_COUNT = 4;
    private static final String FLAG_ON = "1";
    private static final int MAX_ROLLS = 3;

    private ImageView chatButton;
    private TextView player2YahtzeeBonusCountText;
    private ImageView diceImage1;
    private TextView player2YahtzeeBonusPointsText;
    private ImageView diceImage2;
    private TextView player2TotalText;
    private TextView player1OnesText;
    private String gameId;
    private TextView player1TwosText;
    private ImageView diceImage3;
    private TextView player1ThreesText;
    private TextView player1FoursText;
    private ImageView diceImage4;
    private TextView player1FivesText;
    private ImageView diceImage5;
    private TextView player1SixesText;
    private TextView player1UpperSumText;
    private ImageView playerOneAvatar;
    private TextView player1BonusText;
    private TextView player1ThreeOfAKindText;
    private ImageView playerTwoAvatar;
    private TextView player1FourOfAKindText;
    private TextView player1FullHouseText;
    private TextView player1SmallStraightText;
    private TextView player1LargeStraightText;
    private ImageView loadingImage;
    private ImageView titleImage;
    private TextView player1YahtzeeText;
    private TextView chatCounterText;
    private TextView player1ChanceText;
    private TextView player1YahtzeeBonusCountText;
    private RelativeLayout adContainer;
    private TextView onesLabel;
    private TextView player1YahtzeeBonusPointsText;
    private TextView twosLabel;
    private TextView player1TotalText;
    private TextView threesLabel;
    private Button onesButton;
    private TextView foursLabel;
    private Button twosButton;
    private TextView fivesLabel;
    private Button threesButton;
    private TextView sixesLabel;
    private Button foursButton;
    private TextView upperSumLabel;
    private Button fivesButton;
    private TextView bonusLabel;
    private Button sixesButton;
    private GameBoard gameBoard;
    private TextView threeOfAKindLabel;
    private Button threeOfAKindButton;
    private RelativeLayout rootLayout;
    private TextView fourOfAKindLabel;
    private Button fourOfAKindButton;
    private ScoreSheet game;
    private TextView fullHouseLabel;
    private Button fullHouseButton;
    private TextView smallStraightLabel;
    private Button smallStraightButton;
    private ImageView rollAnimationView;
    private TextView largeStraightLabel;
    private Button largeStraightButton;
    private Drawable[] diceDrawables;
    private TextView yahtzeeLabel;
    private Button yahtzeeButton;
    private TextView chanceLabel;
    private Button chanceButton;
    private ImageView leftHeaderImage;
    private TextView yahtzeeBonusCountLabel;
    private TextView player1NameText;
    private ImageView rightHeaderImage;
    private TextView yahtzeeBonusPointsLabel;
    private TextView player2NameText;
    private TextView totalLabel;
    private TextView turnStatusText;
    private TextView player2OnesText;
    private ImageView scoreboardBackground;
    private TextView player2TwosText;
    private TextView player2ThreesText;
    private ImageView overlayImage;
    private TextView player2FoursText;
    private Timer refreshTimer;
    private ImageView backButton;
    private TextView player2FivesText;
    private TimerTask refreshTask;
    private ImageView menuButton;
    private TextView player2SixesText;
    private TextView player2UpperSumText;
    private TextView player2BonusText;
    private TextView player2ThreeOfAKindText;
    private TextView player2FourOfAKindText;
    private TextView player2FullHouseText;
    private TextView player2SmallStraightText;
    private TextView player2LargeStraightText;
    private TextView player2YahtzeeText;
    private TextView player2ChanceText;
    /**
     * Set once by fadeOutOverlay so the fade runs only once.
     */
    private boolean overlayHidden = false;
    private Handler uiHandler = null;
    private boolean dieHeldFlag = false;
    private boolean gameOver = false;
    private boolean animationRunning = false;
    private boolean bannerShown = false;
    private boolean resultShown = false;
    private boolean adNeedsReload = true;
    /**
     * While true, the back, menu and chat buttons are not re-enabled.
     */
    private boolean adReady = false;
    private AdTakeover adController = null;
    private AdEventListener adListener = new AdEventListener();
    private boolean finished = false;

    static {
        LOG_TAG = "YahtzeeGameBoardActivity";
    }

    /**
     * Writes the five dice as one digit each, plus the roll state, so the board can be restored.
     * Dice 3,3,5,1,6 give the dice string "33516" and a saved text of "33516|" followed by the
     * roll state.
     */
    private void saveDiceState() {
        int[] dice = getDiceValues();
        StringBuilder diceBuilder = new StringBuilder();
        diceBuilder.append(dice[0])
                .append(dice[1])
                .append(dice[2])
                .append(dice[3])
                .append(dice[4]);
        // The builder is reused below, so the dice string must be taken before "|" is appended;
        // moving this call later would put the roll state into the dice string.
        this.game.setDiceString(diceBuilder.toString());

        StringBuilder stateBuilder = diceBuilder.append("|");
        stateBuilder.append(this.game.getRollState());

        FileStorage fileStorage = new FileStorage();
        // One file per game index, so parallel games keep separate dice.
        fileStorage.writeText(getApplicationContext(), "currentDicesAY" + this.game.getGameIndex(), stateBuilder.toString(), false);
    }

    /**
     * Saves the whole root view, not just the score sheet, under this game's index. The toast
     * reports whether the save worked.
     */
    private void showSaveResultToast() {
        if (AppUtils.saveScoreboard(getApplicationContext(), this.rootLayout.getRootView(), this.game.getGameIndex())) {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.the_scoreboard_was_saved));
        } else {
            AppUtils.showToast(getApplicationContext(),
                    getString(R.string.an_error_occured));
        }
    }

    /**
     * Starts polling only once per screen: a non-null timer means it is already running. Finished
     * games are never polled.
     */
    private void startAutoRefreshTimer() {
        if (this.game.isFinished(this.gameId)) {
            return;
        }

        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            // The Handler binds to the calling thread's looper, so this must run on the main
            // thread; the refresh work is posted back to that thread.
            final Handler handler = new Handler();

            if (this.refreshTask != null) {
                this.refreshTask.cancel();
                this.refreshTask = null;
            }

            // Runs on the timer thread, which must not touch views. It only checks the loaded
            // flag, then hands the work to the main thread.
            this.refreshTask = new TimerTask() {
                public void run() {
                    if (YahtzeeGameBoardActivity.isDataLoaded(YahtzeeGameBoardActivity.this)) {
                        return;
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            // Checked again because the state may change between the timer tick
                            // and the posted run.
                            if (YahtzeeGameBoardActivity.isDataLoaded(YahtzeeGameBoardActivity.this)) {
                                return;
                            }

                            // A closing screen stops its own polling here, so no refresh touches
                            // views that are being torn down.
                            if (YahtzeeGameBoardActivity.this.isFinishing()) {
                                YahtzeeGameBoardActivity.getRefreshTask(YahtzeeGameBoardActivity.this).cancel();
                                return;
                            }

                            YahtzeeGameBoardActivity.refreshScoreBoard(YahtzeeGameBoardActivity.this);

                            YahtzeeGameBoardActivity activity = YahtzeeGameBoardActivity.this;
                            // Button state is reapplied after every refresh because the refreshed
                            // sheet may have changed whose turn it is.
                            YahtzeeGameBoardActivity.applyBoardEnabled(activity, YahtzeeGameBoardActivity.isBoardEnabled(activity));
                        }
                    });
                }
            };

            // Some games are polled every 10 seconds, all others every 20 seconds.
            long interval = 1000L * 10L;
            if (!AppUtils.usesShortPolling(this.gameId)) {
                interval = 1000L * 20L;
            }

            // The first refresh waits one full interval; nothing is fetched at once. With 20
            // seconds the task runs at 20000 ms, 40000 ms, and so on.
            this.refreshTimer.scheduleAtFixedRate(this.refreshTask, interval, interval);
        }
    }

    /**
     * Invites the current opponent to a new game using the stored login. Server errors are ignored
     * without any message.
     */
    private void sendGameInvite() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");
        String opponentName = this.game.getOpponentName(this.gameId);

        InviteRequests.sendInvite(this, email, password, opponentName, new ResponseCallback() {
            public void onError(ServerError serverError) {
            }

            public void onResponse(final String resultCode) {
                // The response may arrive off the main thread, so dialogs and toasts are posted to
                // the UI handler.
                YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {
                        // No dialog is shown on a screen that is already closing.
                        if (YahtzeeGameBoardActivity.this.isFinishing()) {
                            return;
                        }

                        // Only codes "4", "2" and "1" give feedback; any other code is silently
                        // ignored. Only "1" closes the board.
                        if (resultCode.equals("4")) {
                            AppUtils.showDialog(YahtzeeGameBoardActivity.this, YahtzeeGameBoardActivity.this.getString(R.string.invite),
                                    YahtzeeGameBoardActivity.this.getString(R.string.you_cannot_start_anymore_games));
                        } else if (resultCode.equals("2")) {
                            AppUtils.showDialog(YahtzeeGameBoardActivity.this, "Unknown Player",
                                    "Could not find information about the other player.");
                        } else if (resultCode.equals("1")) {
                            AppUtils.showToast(YahtzeeGameBoardActivity.this.getApplicationContext(),
                                    YahtzeeGameBoardActivity.this.getString(R.string.game_invitation_was_sent));
                            YahtzeeGameBoardActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only disables the buttons; they stay visible, unlike setButtonEnabled with false.
     */
    private void disableScoreButtons() {
        onesButton.setEnabled(false);
        twosButton.setEnabled(false);
        threesButton.setEnabled(false);
        foursButton.setEnabled(false);
        fivesButton.setEnabled(false);
        sixesButton.setEnabled(false);
        threeOfAKindButton.setEnabled(false);
        fourOfAKindButton.setEnabled(false);
        fullHouseButton.setEnabled(false);
        smallStraightButton.setEnabled(false);
        largeStraightButton.setEnabled(false);
        yahtzeeButton.setEnabled(false);
        chanceButton.setEnabled(false);
    }

    /**
     * Each frame shows for 50 ms and the cycle repeats until stopped, so n drawables loop every n
     * × 50 ms; six frames give 300 ms.
     */
    private void playDiceRollAnimation(int scoreIndex) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        for (int i = 0; i < diceDrawables.length; i++) {
            Drawable frame = diceDrawables[i];
            animDrawable.addFrame(frame, 50);
        }
        animDrawable.setOneShot(false);

        this.rollAnimationView.setBackgroundDrawable(animDrawable);
        // Started before the view becomes visible, so the first visible frame is already
        // animating.
        animDrawable.start();
        this.rollAnimationView.setVisibility(View.VISIBLE);
        this.gameBoard.showRollAnimation(this.rollAnimationView, scoreIndex);
    }

    private void disableBackButton() {
        this.backButton.setClickable(false);
        this.backButton.setEnabled(false);
        this.backButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_back_down"));
    }

    /**
     * While an ad takeover is ready the button stays disabled. The delayed run in
     * leaveBoardAfterSubmit clears adReady before its refresh calls.
     */
    private void enableBackButton() {
        if (!this.adReady) {
            this.backButton.setClickable(true);
            this.backButton.setEnabled(true);
            this.backButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_back"));
        }
    }

    /**
     * GONE removes the button from the layout, not just from sight, so the views around it can
     * shift.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        button.setEnabled(enabled);
    }

    /**
     * When the chat preference is off the badge is left as it is, neither shown nor hidden.
     */
    private void updateChatBadge() {
        if (this.chatCounterText == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getBoolean("chat", false)) {
            int count = CountStore.getInstance().getUnreadCount(this.game.getOpponentName(this.gameId));
            if (count > 0) {
                this.chatCounterText.setText(String.format(getString(R.string.chat_counter), new Object[]{Integer.valueOf(count)}));
                this.chatCounterText.setVisibility(View.VISIBLE);
            } else {
                this.chatCounterText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void disableChatButton() {
        this.chatButton.setClickable(false);
        this.chatButton.setEnabled(false);
        this.chatButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_chat_down"));
    }

    /**
     * Guest accounts always get a disabled chat button. Nothing changes while an ad is ready.
     */
    private void updateChatButtonState() {
        if (!this.adReady) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String email = preferences.getString("email", "");
            if (AppUtils.isGuestEmail(email)) {
                this.chatButton.setClickable(false);
                this.chatButton.setEnabled(false);
                this.chatButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                this.chatButton.setClickable(true);
                this.chatButton.setEnabled(true);
                this.chatButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_chat"));
            }
        }
    }

    /**
     * Reveals the header, labels and both score columns at once. Dice, score buttons, the chat
     * counter and the ad container are not touched here.
     */
    private void showGameBoardViews() {
        this.overlayImage.setVisibility(View.VISIBLE);
        this.leftHeaderImage.setVisibility(View.VISIBLE);
        this.rightHeaderImage.setVisibility(View.VISIBLE);
        this.player1NameText.setVisibility(View.VISIBLE);
        this.player2NameText.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.menuButton.setVisibility(View.VISIBLE);
        this.chatButton.setVisibility(View.VISIBLE);
        this.scoreboardBackground.setVisibility(View.VISIBLE);
        this.turnStatusText.setVisibility(View.VISIBLE);
        this.titleImage.setVisibility(View.VISIBLE);
        this.onesLabel.setVisibility(View.VISIBLE);
        this.twosLabel.setVisibility(View.VISIBLE);
        this.threesLabel.setVisibility(View.VISIBLE);
        this.foursLabel.setVisibility(View.VISIBLE);
        this.fivesLabel.setVisibility(View.VISIBLE);
        this.sixesLabel.setVisibility(View.VISIBLE);
        this.upperSumLabel.setVisibility(View.VISIBLE);
        this.bonusLabel.setVisibility(View.VISIBLE);
        this.threeOfAKindLabel.setVisibility(View.VISIBLE);
        this.fourOfAKindLabel.setVisibility(View.VISIBLE);
        this.fullHouseLabel.setVisibility(View.VISIBLE);
        this.smallStraightLabel.setVisibility(View.VISIBLE);
        this.largeStraightLabel.setVisibility(View.VISIBLE);
        this.yahtzeeLabel.setVisibility(View.VISIBLE);
        this.chanceLabel.setVisibility(View.VISIBLE);
        this.yahtzeeBonusCountLabel.setVisibility(View.VISIBLE);
        this.yahtzeeBonusPointsLabel.setVisibility(View.VISIBLE);
        this.totalLabel.setVisibility(View.VISIBLE);
        this.player2OnesText.setVisibility(View.VISIBLE);
        this.player2TwosText.setVisibility(View.VISIBLE);
        this.player2ThreesText.setVisibility(View.VISIBLE);
        this.player2FoursText.setVisibility(View.VISIBLE);
        this.player2FivesText.setVisibility(View.VISIBLE);
        this.player2SixesText.setVisibility(View.VISIBLE);
        this.player2UpperSumText.setVisibility(View.VISIBLE);
        this.player2BonusText.setVisibility(View.VISIBLE);
        this.player2ThreeOfAKindText.setVisibility(View.VISIBLE);
        this.player2FourOfAKindText.setVisibility(View.VISIBLE);
        this.player2FullHouseText.setVisibility(View.VISIBLE);
        this.player2SmallStraightText.setVisibility(View.VISIBLE);
        this.player2LargeStraightText.setVisibility(View.VISIBLE);
        this.player2YahtzeeText.setVisibility(View.VISIBLE);
        this.player2ChanceText.setVisibility(View.VISIBLE);
        this.player2YahtzeeBonusCountText.setVisibility(View.VISIBLE);
        this.player2YahtzeeBonusPointsText.setVisibility(View.VISIBLE);
        this.player2TotalText.setVisibility(View.VISIBLE);
        this.player1OnesText.setVisibility(View.VISIBLE);
        this.player1TwosText.setVisibility(View.VISIBLE);
        this.player1ThreesText.setVisibility(View.VISIBLE);
        this.player1FoursText.setVisibility(View.VISIBLE);
        this.player1FivesText.setVisibility(View.VISIBLE);
        this.player1SixesText.setVisibility(View.VISIBLE);
        this.player1UpperSumText.setVisibility(View.VISIBLE);
        this.player1BonusText.setVisibility(View.VISIBLE);
        this.player1ThreeOfAKindText.setVisibility(View.VISIBLE);
        this.player1FourOfAKindText.setVisibility(View.VISIBLE);
        this.player1FullHouseText.setVisibility(View.VISIBLE);
        this.player1SmallStraightText.setVisibility(View.VISIBLE);
        this.player1LargeStraightText.setVisibility(View.VISIBLE);
        this.player1YahtzeeText.setVisibility(View.VISIBLE);
        this.player1ChanceText.setVisibility(View.VISIBLE);
        this.player1YahtzeeBonusCountText.setVisibility(View.VISIBLE);
        this.player1YahtzeeBonusPointsText.setVisibility(View.VISIBLE);
        this.player1TotalText.setVisibility(View.VISIBLE);
    }

    /**
     * The die value is stored as the view tag so it can be read back from the view. Nothing
     * happens before a game is loaded.
     */
    private void updateDiceImage(int dieIndex, ImageView imageView, boolean isHeld) {
        if (game == null) {
            return;
        }

        int diceValue = getDiceDigit(dieIndex);
        imageView.setTag(Integer.valueOf(diceValue));
        String diceName = formatDiceName(isHeld, diceValue);
        imageView.setImageDrawable(DrawableCache.getInstance()
                .getDrawable(getApplicationContext(), diceName));
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once per screen: the flag is set before the animation, so repeated calls do not restart
     * the fade.
     */
    private void fadeOutOverlay() {
        if (this.overlayHidden) {
            return;
        }

        this.overlayHidden = true;

        // Made visible first so the fade-out is actually seen even if the overlay was hidden.
        this.overlayImage.setVisibility(View.VISIBLE);

        Animation fadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                YahtzeeGameBoardActivity.getBoardImage(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
            }
        });
        this.overlayImage.setAnimation(fadeOut);
    }

    /**
     * Any server response, whatever its code, shows the "added" toast. Errors stay silent.
     */
    private void addUserToFriends() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");
        String otherPlayerId = this.game.getOpponentId(this.gameId);

        ServerRequests.addFriend(this, email, password, otherPlayerId, new ResponseCallback() {
            public void onError(ServerError serverError) {
            }

            public void onResponse(String resultCode) {
                YahtzeeGameBoardActivity.getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {
                        AppUtils.showToast(YahtzeeGameBoardActivity.this.getApplicationContext(),
                                YahtzeeGameBoardActivity.this.getString(R.string.added_user_to_your_list));
                    }
                });
            }
        });
    }

    /**
     * Shown only when a joker chance exists and the dice are a Yatzy. The text depends on whether
     * a joker is allowed.
     */
    private void showJokerDraw() {
        if (!this.game.hasJokerChance(this.gameId) || !YatzyScoring.isYatzy(getDiceValues())) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String title = preferences.getString("yahtzee_gameboard_title", "Yatzy");
        String bannerText = this.game.isJokerAllowed(this.gameId) ?
                getString(R.string.joker_draw, new Object[]{title}) :
                getString(R.string.joker_draw_not, new Object[]{title});

        String diceResource = null;
        // All five dice are equal here, so the first die picks the small image. A value outside
        // 1–6 leaves the resource null.
        switch (getDiceValues()[0]) {
            case 1:
                diceResource = "dice_1_small";
                break;
            case 2:
                diceResource = "dice_2_small";
                break;
            case 3:
                diceResource = "dice_3_small";
                break;
            case 4:
                diceResource = "dice_4_small";
                break;
            case 5:
                diceResource = "dice_5_small";
                break;
            case 6:
                diceResource = "dice_6_small";
                break;
        }

        showBanner(bannerText, diceResource);
    }

    private void disableMenuButton() {
        this.menuButton.setClickable(false);
        this.menuButton.setEnabled(false);
        this.menuButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_menu_down"));
    }

    /**
     * Empty email or password closes the screen. On false the caller must stop, because finish()
     * does not end the current method.
     */
    private boolean checkLoginCredentials() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String email = preferences.getString("email", "");
        String password = preferences.getString("password", "");

        if (email.equals("") || password.equals("")) {
            finish();
            return false;
        }

        return true;
    }

    private void enableMenuButton() {
        if (!this.adReady) {
            this.menuButton.setClickable(true);
            this.menuButton.setEnabled(true);
            this.menuButton.setImageDrawable(DrawableCache.getInstance().getDrawable(getApplicationContext(), "button_menu"));
        }
    }

    /**
     * Runs after a score is submitted. The ad controller is destroyed and the takeover manager
     * reset in both branches, so no takeover outlives the board.
     */
    private void leaveBoardAfterSubmit() {
        if (AdConfig.shouldShowSplash(getBaseContext())) {
            startActivity(new Intent("com.dradebex.activity.ADSPLASH"));
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean hasPremiumApp = preferences.getBoolean("premiumAppGameListAfterSubmit", false);

        // Without the preference the board closes at once; with it, the board stays open and
        // refreshes after a delay.
        if (!hasPremiumApp) {
            if (this.adController != null) {
                AdTakeoverManager.getInstance().reset();
                this.adController.destroy();
                this.adController = null;
            }

            finish();
        } else {
            if (this.adController != null) {
                AdTakeoverManager.getInstance().reset();
                this.adController.destroy();
                this.adController = null;
            }

            // The preference is in seconds; the default 2.0 gives a delay of 2000 ms.
            int delay = (int) PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getFloat("android_transition_sec", 2.0F) * 1000;

            this.uiHandler.postDelayed(new Runnable() {
                public void run() {
                    // adReady is cleared first, so the button and board refreshes that follow run
                    // with the flag false.
                    YahtzeeGameBoardActivity.setAdReady(YahtzeeGameBoardActivity.this, false);
                    YahtzeeGameBoardActivity.refreshChatBadge(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.refreshBackButton(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.refreshChatButton(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.updateBoard(YahtzeeGameBoardActivity.this);
                    YahtzeeGameBoardActivity.restartRefreshTimer(YahtzeeGameBoardActivity.this);
                }
            }, delay);

            // Marks the ad for reloading so the next takeover does not reuse the destroyed
            // controller.
            this.adNeedsReload = true;
        }
    }

    /**
     * Fills only the boxes that are scored; unscored boxes keep whatever text they already show.
     */
    private void updateScoreLabels() {
        // Sums bonusDifference over the scored upper boxes only. This running difference is shown
        // in the bonus box until the bonus is decided.
        int upperScore = 0;
        if (this.game.hasOnes()) {
            this.player1OnesText.setText(String.valueOf(this.game.getOnes()));
            upperScore += ScoreRules.bonusDifference(1, this.game.getOnes());
        }
        if (this.game.hasTwos()) {
            this.player1TwosText.setText(String.valueOf(this.game.getTwos()));
            upperScore += ScoreRules.bonusDifference(2, this.game.getTwos());
        }
        if (this.game.hasThrees()) {
            this.player1ThreesText.setText(String.valueOf(this.game.getThrees()));
            upperScore += ScoreRules.bonusDifference(3, this.game.getThrees());
        }
        if (this.game.hasFours()) {
            this.player1FoursText.setText(String.valueOf(this.game.getFours()));
            upperScore += ScoreRules.bonusDifference(4, this.game.getFours());
        }
        if (this.game.hasFives()) {
            this.player1FivesText.setText(String.valueOf(this.game.getFives()));
            upperScore += ScoreRules.bonusDifference(5, this.game.getFives());
        }
        if (this.game.hasSixes()) {
            this.player1SixesText.setText(String.valueOf(this.game.getSixes()));
            upperScore += ScoreRules.bonusDifference(6, this.game.getSixes());
        }

        this.player1UpperSumText.setText(String.valueOf(this.game.getUpperSum()));

        // The real bonus is shown once all six upper boxes are scored or a bonus has been earned.
        // Otherwise the signed running difference is shown in the bonus style.
        if (this.game.hasOnes() && this.game.hasTwos() && this.game.hasThrees() && this.game.hasFours() && this.game.hasFives() && this.game.hasSixes()) {
            this.player1BonusText.setText(String.valueOf(this.game.getBonus()));
            this.player1BonusText.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (this.game.getBonus() > 0) {
            this.player1BonusText.setText(String.valueOf(this.game.getBonus()));
            this.player1BonusText.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            // Zero and negative differences use the plain format; positive ones use the format
            // with the plus sign.
            if (upperScore <= 0) {
                this.player1BonusText.setText(String.format(getString(R.string.bonus_format), new Object[]{Integer.valueOf(upperScore)}));
            } else {
                this.player1BonusText.setText(String.format(getString(R.string.bonus_format_plus), new Object[]{Integer.valueOf(upperScore)}));
            }
            this.player1BonusText.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        if (this.game.hasThreeOfAKind()) {
            this.player1ThreeOfAKindText.setText(String.valueOf(this.game.getThreeOfAKind()));
        }
        if (this.game.hasFourOfAKind()) {
            this.player1FourOfAKindText.setText(String.valueOf(this.game.getFourOfAKind()));
        }
        if (this.game.hasFullHouse()) {
            this.player1FullHouseText.setText(String.valueOf(this.game.getFullHouse()));
        }
        if (this.game.hasSmallStraight()) {
            this.player1SmallStraightText.setText(String.valueOf(this.game.getSmallStraight()));
        }
        if (this.game.hasLargeStraight()) {
            this.player1LargeStraightText.setText(String.valueOf(this.game.getLargeStraight()));
        }
        if (this.game.hasYahtzee()) {
            this.player1YahtzeeText.setText(String.valueOf(this.game.getYahtzee()));
        }
        if (this.game.hasChance()) {
            this.player1ChanceText.setText(String.valueOf(this.game.getChance()));
        }

        this.player1YahtzeeBonusCountText.setText(String.valueOf(this.game.getYahtzeeBonusCount()));
        // Each Yatzy bonus is shown as 100 points, so two bonuses display 200.
        this.player1YahtzeeBonusPointsText.setText(String.valueOf(this.game.getYahtzeeBonusCount() * 100));
        this.player1TotalText.setText(String.valueOf(this.game.getTotal()));
    }

    /**
     * Adds the score to this player's current total, picked by player number. Every threshold
     * reached is uploaded, so 450 uploads both the 300 and the 400 result. A repeated call sends
     * them again.
     */
    private void checkScoreMilestones(int score) {
        int total = score + (this.game.getPlayerNumber(this.gameId) == 1 ?
                this.game.getTotal() :
                this.game.getOpponentTotal());

        if (total >= 300) {
            uploadGameResult("YahtzeeScore300");
        }
        if (total >= 400) {
            uploadGameResult("YahtzeeScore400");
        }
        if (total >= 500) {
            uploadGameResult("YahtzeeScore500");
        }
    }

}

package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.DiceScorer;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;

/**
 * Maxi-Yatzy game board.
 */
public class MaxiYatzyGameBoardActivity extends Activity {
    private static final String DICE_ROW_13 = "13";
    private static final String DICE_ROW_14 = "14";
    private static final String LABEL_15 = "15";
    private static final String DICE_ROW_16 = "16";
    private static final String DICE_ROW_17 = "17";
    private static final String DICE_ROW_18 = "18";
    private static final String LABEL_19 = "19";
    private static final String DICE_ROW_20 = "20";
    private static final int STATE_ONE = 1;
    private static final int HOLD_STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;

    protected boolean adsShown = false;
    private AdTakeover adManager = null;

    
    private String gameId;

    private TextView player1_sumLabel;
    private TextView extraLabelOne;
    private Button firstActionButton;
    private Button secondActionButton;
    private TextView die3HoldLabel;
    private TextView extraAltLabelOne;
    private TextView player2_sumLabel;
    private TextView hintLabel;
    private TextView player1_onePairLabel;
    private TextView player1Score;
    private TextView die4HoldLabel;
    private TextView lowerScore15;
    private TextView lowerScore6;
    private TextView chanceLabel3;
    private TextView chanceAltLabel;
    private TextView extraLabelFour;
    private TextView extraAltLabelTwo;
    private TextView fivesScoreLabel;
    private TextView extraLabelFive;
    private TextView extraLabelEight;
    private TextView player2_threesLabel;
    private TextView fullHouseAltLabel;
    private TextView chanceValueLabel;
    private TextView extraLabelNine;
    private TextView extraLabelSeven;
    private TextView extraAltLabelFour;
    private ImageView backButton;
    private TextView extraValueLabelSix;
    private ImageView boardImage02;
    private ImageView diceAnimImage5;
    private TextView chanceLabel;
    private TextView largeStraightValueLabel;
    private TextView bonusLabel;
    private TextView comboLabel;
    private TextView scoreTextView8;
    private GameLayout2 game;
    private TextView extraValueLabelThree;
    private ImageView rollButton;
    private ImageView die5Image;
    private TextView bonusLabel3;
    private TextView chatCounter;
    private TextView threeOfAKindValueLabel;
    private TextView largeStraightLabel;
    private TextView extraAltLabelThree;
    private TextView largeStraightAltLabel;
    private TextView extraAltLabelSeven;
    private TextView player2Name;
    private TextView extraValueLabelFour;
    private TextView gameInfoText;
    private TextView die1HoldLabel;
    private TextView averageLabel;
    private ImageView boardImage1;
    private TextView fourOfAKindLabel;
    private TextView chanceLabel2;
    private TextView extraValueLabelSeven;
    private TextView noticeLabel;
    private TextView die2HoldLabel;
    private TextView bonusHintLabel;

    private TextView extraAltLabelFive;
    private TextView player2Score;
    private TextView extraLabelTwo;
    private TextView infoText;
    private TextView extraLabelFourteen;
    private TextView fullHouseValueLabel;
    private TextView bonusLabel2;
    private TextView fourOfAKindAltLabel;
    private ImageView backButtonImage;

    private TextView onesScoreLabel;
    private TextView extraLabelEleven;
    private TextView extraLabelThirteen;
    private TextView footerLabel;
    private TextView fivesLabel;
    private TextView bonusLabel4;
    private ImageView boardImage03;
    private ImageView bannerImage;
    private ImageView turnIndicator;
    private TextView fourOfAKindValueLabel;
    private TextView extraValueLabelOne;

    private TextView onesScoreAltLabel;
    private ImageView menuButton;
    private TextView fivesScoreAltLabel;
    private TextView headerLabel;
    private ImageView die3Image;

    private TextView foursScoreAltLabel;
    private TextView die6HoldIcon;
    private TextView extraLabelThree;
    private TextView extraLabelSix;
    private TextView player1_bonusLabel;
    private TextView player1_fiveOfKindLabel;
    private TextView die5HoldLabel;

    private boolean isBusy = false;
    private Handler handler = null;
    private boolean animating4 = false;
    private boolean animating5 = false;
    private boolean animating6 = false;
    private ScoreSheet game2;
    private boolean soundEnabled = true;

    /**
     * Greys out the back button. There is no adsShown check here, so disabling always takes
     * effect, while enableBackButton does nothing while ads are shown.
     */
    private void disableBackButton() {
        backButton.setClickable(false);
        backButton.setEnabled(false);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
    }

    private void enableBackButton() {
        // While an ad takeover is shown the back button stays disabled. leaveGameBoard clears
        // adsShown only inside its delayed runnable, so calls before that are ignored.
        if (adsShown == false) {
            backButton.setClickable(true);
            backButton.setEnabled(true);
            backButton.setImageDrawable(DrawableCache.getInstance()
                    .loadDrawable(getApplicationContext(), "button_back"));
        }
    }

    /**
     * The enabled state follows visibility, so a shown button is always enabled and a GONE one,
     * which also gives up its layout space, is always disabled.
     */
    private void setButtonVisible(Button button, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setEnabled(visible);
    }

    private void updateChatCounter() {
        // This does nothing when the layout has no chat counter view.
        if (chatCounter == null) return;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean chatEnabled = pref.getBoolean("chat", false);
        // With chat turned off, or the preference never set, the counter's visibility is left as
        // it was.
        if (chatEnabled) {
            int count = CountStore.getInstance().getCount(game2.chatKey(gameId));
            // INVISIBLE rather than GONE keeps the counter's layout space, so nearby views do not
            // shift when the count drops to zero.
            if (count > 0) {
                chatCounter.setText(String.format(
                        getString(R.string.chat_counter),
                        count));
                chatCounter.setVisibility(View.VISIBLE);
            } else {
                chatCounter.setVisibility(View.INVISIBLE);
            }
        }
    }

    
    private void disableChatButton() {
        boardImage1.setClickable(false);
        boardImage1.setEnabled(false);
        boardImage1.setImageDrawable(DrawableCache.getInstance()
                .loadDrawable(getApplicationContext(), "button_chat_down"));
    }

    private void updateChatButtonState() {
        // This has the same adsShown guard as the back and menu buttons: nothing changes while an
        // ad takeover is shown.
        if (adsShown == false) {
            String userId = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", "");
            // A missing email preference reads as an empty string, so a user who never logged in
            // gets a disabled chat button.
            if (AppUtils.isEmpty(userId) == true) {
                boardImage1.setClickable(false);
                boardImage1.setEnabled(false);
                boardImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                boardImage1.setClickable(true);
                boardImage1.setEnabled(true);
                boardImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
            }
        }
    }

    /**
     * Show
     */
    private void showBoardViews() {
        // This only changes visibility. The texts and images of these views are filled in by the
        // refresh methods.
        die3Image.setVisibility(View.VISIBLE);
        backButtonImage.setVisibility(View.VISIBLE);
        hintLabel.setVisibility(View.VISIBLE);
        player1Score.setVisibility(View.VISIBLE);
        player2Name.setVisibility(View.VISIBLE);
        player2Score.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        boardImage1.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        turnIndicator.setVisibility(View.VISIBLE);
        gameInfoText.setVisibility(View.VISIBLE);
        rollButton.setVisibility(View.VISIBLE);
        die6HoldIcon.setVisibility(View.VISIBLE);
        bonusLabel2.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        fourOfAKindLabel.setVisibility(View.VISIBLE);
        fivesLabel.setVisibility(View.VISIBLE);
        scoreTextView8.setVisibility(View.VISIBLE);
        largeStraightLabel.setVisibility(View.VISIBLE);
        bonusLabel4.setVisibility(View.VISIBLE);
        chanceLabel.setVisibility(View.VISIBLE);
        extraLabelOne.setVisibility(View.VISIBLE);
        extraLabelTwo.setVisibility(View.VISIBLE);
        extraLabelThree.setVisibility(View.VISIBLE);
        extraLabelFour.setVisibility(View.VISIBLE);
        extraLabelFive.setVisibility(View.VISIBLE);
        extraLabelSix.setVisibility(View.VISIBLE);
        extraLabelSeven.setVisibility(View.VISIBLE);
        extraLabelEight.setVisibility(View.VISIBLE);
        extraLabelNine.setVisibility(View.VISIBLE);
        averageLabel.setVisibility(View.VISIBLE);
        extraLabelEleven.setVisibility(View.VISIBLE);
        chanceLabel3.setVisibility(View.VISIBLE);
        extraLabelThirteen.setVisibility(View.VISIBLE);
        extraLabelFourteen.setVisibility(View.VISIBLE);
        onesScoreAltLabel.setVisibility(View.VISIBLE);
        headerLabel.setVisibility(View.VISIBLE);
        footerLabel.setVisibility(View.VISIBLE);
        foursScoreAltLabel.setVisibility(View.VISIBLE);
        fivesScoreAltLabel.setVisibility(View.VISIBLE);
        noticeLabel.setVisibility(View.VISIBLE);
        player1_sumLabel.setVisibility(View.VISIBLE);
        player1_bonusLabel.setVisibility(View.VISIBLE);
        player1_onePairLabel.setVisibility(View.VISIBLE);
        fourOfAKindAltLabel.setVisibility(View.VISIBLE);
        fullHouseAltLabel.setVisibility(View.VISIBLE);
        bonusLabel.setVisibility(View.VISIBLE);
        largeStraightAltLabel.setVisibility(View.VISIBLE);
        player1_fiveOfKindLabel.setVisibility(View.VISIBLE);
        chanceAltLabel.setVisibility(View.VISIBLE);
        extraAltLabelOne.setVisibility(View.VISIBLE);
        extraAltLabelTwo.setVisibility(View.VISIBLE);
        extraAltLabelThree.setVisibility(View.VISIBLE);
        extraAltLabelFour.setVisibility(View.VISIBLE);
        extraAltLabelFive.setVisibility(View.VISIBLE);
        die1HoldLabel.setVisibility(View.VISIBLE);
        extraAltLabelSeven.setVisibility(View.VISIBLE);
        die2HoldLabel.setVisibility(View.VISIBLE);
        onesScoreLabel.setVisibility(View.VISIBLE);
        die3HoldLabel.setVisibility(View.VISIBLE);
        player2_threesLabel.setVisibility(View.VISIBLE);
        die4HoldLabel.setVisibility(View.VISIBLE);
        fivesScoreLabel.setVisibility(View.VISIBLE);
        die5HoldLabel.setVisibility(View.VISIBLE);
        player2_sumLabel.setVisibility(View.VISIBLE);
        bonusLabel3.setVisibility(View.VISIBLE);
        threeOfAKindValueLabel.setVisibility(View.VISIBLE);
        fourOfAKindValueLabel.setVisibility(View.VISIBLE);
        fullHouseValueLabel.setVisibility(View.VISIBLE);
        bonusHintLabel.setVisibility(View.VISIBLE);
        largeStraightValueLabel.setVisibility(View.VISIBLE);
        lowerScore6.setVisibility(View.VISIBLE);
        chanceValueLabel.setVisibility(View.VISIBLE);
        extraValueLabelOne.setVisibility(View.VISIBLE);
        chanceLabel2.setVisibility(View.VISIBLE);
        extraValueLabelThree.setVisibility(View.VISIBLE);
        extraValueLabelFour.setVisibility(View.VISIBLE);
        comboLabel.setVisibility(View.VISIBLE);
        extraValueLabelSix.setVisibility(View.VISIBLE);
        extraValueLabelSeven.setVisibility(View.VISIBLE);
        lowerScore15.setVisibility(View.VISIBLE);
    }

    /**
     * Show
     */
    private void showDiceImage(int diceIndex, ImageView diceImage, boolean held) {
        // Before the score sheet exists nothing is drawn, and the view keeps its previous image
        // and visibility.
        if (game2 == null) return;

        int num = getDigitAt(diceIndex);

        // The face value is stored as the view's tag so it can be read back from the view itself.
        diceImage.setTag(num);
        String imageName = diceImageName(held, num);

        diceImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imageName));
        diceImage.setVisibility(View.VISIBLE);
    }

    /**
     * FADE OUT AND HIDE
     */
    private void fadeOutAndHide() {
        // isBusy is set before the fade starts, so any call made while isBusy is true does
        // nothing.
        if (!isBusy) {
            isBusy = true;
            bannerImage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // When the fade ends, the view returned by getDiceHoldImage is hidden and its
                    // finished animation and drawing cache are dropped.
                    getDiceHoldImage(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
                    getDiceHoldImage(MaxiYatzyGameBoardActivity.this).clearAnimation();
                    getDiceHoldImage(MaxiYatzyGameBoardActivity.this).destroyDrawingCache();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            // setAnimation only attaches the fade, which plays when bannerImage is next drawn.
            // That is why the banner is made visible first.
            bannerImage.setAnimation(animation);
        }
    }

    /**
     * Like disableBackButton, this applies even while ads are shown.
     */
    private void disableMenuButton() {
        menuButton.setClickable(false);
        menuButton.setEnabled(false);
        menuButton.setImageDrawable(DrawableCache.getInstance()
                .loadDrawable(getApplicationContext(), "button_menu_down"));
    }

    private void enableMenuButton() {
        // Re-enabling is skipped while an ad takeover is shown.
        if (adsShown == false) {
            menuButton.setClickable(true);
            menuButton.setEnabled(true);
            menuButton.setImageDrawable(DrawableCache.getInstance()
                    .loadDrawable(getApplicationContext(), "button_menu"));
        }
    }

    /**
     * Fills score column one from the player's own values, using the MaxiPlayer1 styles.
     */
    private void refreshScoreColumnOne() {
        // This sums penalties only over the upper categories already filled, and the total is
        // shown only when no bonus is displayed.
        int sumPenalty = 0;

        // - Ones
        if (game2.hasOnes()) {
            onesScoreLabel.setText(String.valueOf(game2.ones()));
            sumPenalty += DiceScorer.penaltyFor(1, game2.ones());
        }

        // - Twos
        if (game2.hasTwos()) {
            die3HoldLabel.setText(String.valueOf(game2.twos()));
            sumPenalty += DiceScorer.penaltyFor(2, game2.twos());
        }
        if (game2.hasThrees()) {
            player2_threesLabel.setText(String.valueOf(game2.threes()));
            sumPenalty += DiceScorer.penaltyFor(3, game2.threes());
        }

        // - Fours
        if (game2.hasFours()) {
            die4HoldLabel.setText(String.valueOf(game2.fours()));
            sumPenalty += DiceScorer.penaltyFor(4, game2.fours());
        }

        // - Fives
        if (game2.hasFives()) {
            fivesScoreLabel.setText(String.valueOf(game2.fives()));
            sumPenalty += DiceScorer.penaltyFor(5, game2.fives());
        }

        // - Sixes
        if (game2.hasSixes()) {
            die5HoldLabel.setText(String.valueOf(game2.sixes()));
            sumPenalty += DiceScorer.penaltyFor(6, game2.sixes());
        }

        player2_sumLabel.setText(String.valueOf(game2.upperSum()));

        // The bonus appears as a number once all six upper categories are filled, even if it is 0,
        // or as soon as any bonus is earned. Until then the running penalty is shown in the bonus
        // style.
        if (game2.hasOnes() && game2.hasTwos() && game2.hasThrees()
                && game2.hasFours() && game2.hasFives() && game2.hasSixes()) {
            bonusLabel3.setText(String.valueOf(game2.upperBonus()));
            bonusLabel3.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else if (game2.upperBonus() > 0) {
            bonusLabel3.setText(String.valueOf(game2.upperBonus()));
            bonusLabel3.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else {
            // Totals of zero or below use bonus_format and positive totals use bonus_format_plus.
            // For example, penalties of -3 and +1 sum to -2 and use bonus_format, and a sum of 0
            // uses bonus_format too.
            if (sumPenalty <= 0)
                bonusLabel3.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                bonusLabel3.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));

            bonusLabel3.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1BonusLabel);
        }

        {
            // Each category label is written only once that category is filled. An unfilled
            // category keeps whatever text its label already had, because this method never clears
            // labels.
            if (game2.hasOnePair())
                threeOfAKindValueLabel.setText(String.valueOf(game2.onePair()));
        }

        {
            if (game2.hasTwoPairs())
                fourOfAKindValueLabel.setText(String.valueOf(game2.twoPairs()));
        }

        {
            if (game2.threePairsSet)
                fullHouseValueLabel.setText(String.valueOf(game2.threePairs));
        }

        {
            if (game2.hasThreeOfAKind())
                bonusHintLabel.setText(String.valueOf(game2.threeOfAKind()));
        }

        {
            if (game2.hasFourOfAKind())
                largeStraightValueLabel.setText(String.valueOf(game2.fourOfAKind()));
        }

        {
            if (game2.fiveOfAKindSet)
                lowerScore6.setText(String.valueOf(game2.fiveOfAKind));
        }

        {
            if (game2.hasSmallStraight())
                chanceValueLabel.setText(String.valueOf(game2.smallStraight()));
        }

        {
            if (game2.hasLargeStraight())
                extraValueLabelOne.setText(String.valueOf(game2.largeStraight()));
        }

        {
            if (game2.fullStraightSet)
                chanceLabel2.setText(String.valueOf(game2.fullStraight));
        }

        {
            if (game2.hasFullHouse())
                extraValueLabelThree.setText(String.valueOf(game2.fullHouse()));
        }

        {
            if (game2.villaSet)
                this.extraValueLabelFour.setText(String.valueOf(game2.villa));
        }

        {
            if (game2.towerSet)
                comboLabel.setText(String.valueOf(game2.tower));
        }

        {
            if (game2.hasChance())
                extraValueLabelSix.setText(String.valueOf(game2.chance()));
        }

        {
            if (game2.hasMaxiYatzy())
                extraValueLabelSeven.setText(String.valueOf(game2.maxiYatzy()));
        }

        // The total is written on every refresh, however many categories are filled.
        lowerScore15.setText(String.valueOf(game2.totalScore()));
    }

    /**
     * Sends the stored email and password, each empty if absent, together with the opponent id
     * that game2 derives from gameId.
     */
    private void addUserToList() {
        ServerRequests.addFriend(this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                game2.opponentId(gameId),
                new ResponseCallback() {

                    @Override
                    public void onError(String errorMessage) {
                        // The toast is posted through the UI handler so it runs on the main
                        // thread, whichever thread delivers the callback.
                        getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.showToast(getApplicationContext(),
                                        getString(R.string.added_user_to_your_list));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ServerError error) {
                    }
                });
    }

    /**
     * Fills the second column from the player's own values, using the MaxiPlayer1 styles. Only the
     * labels differ from column one.
     */
    private void refreshScoreColumnTwo() {
        int sumPenalty = 0;

        // - Ones
        if (game2.hasOnes()) {
            onesScoreAltLabel.setText(String.valueOf(game2.ones()));
            sumPenalty += DiceScorer.penaltyFor(1, game2.ones());
        }

        // - Twos
        if (game2.hasTwos()) {
            headerLabel.setText(String.valueOf(game2.twos()));
            sumPenalty += DiceScorer.penaltyFor(2, game2.twos());
        }
        if (game2.hasThrees()) {
            footerLabel.setText(String.valueOf(game2.threes()));
            sumPenalty += DiceScorer.penaltyFor(3, game2.threes());
        }

        // - Fours
        if (game2.hasFours()) {
            foursScoreAltLabel.setText(String.valueOf(game2.fours()));
            sumPenalty += DiceScorer.penaltyFor(4, game2.fours());
        }

        // - Fives
        if (game2.hasFives()) {
            fivesScoreAltLabel.setText(String.valueOf(game2.fives()));
            sumPenalty += DiceScorer.penaltyFor(5, game2.fives());
        }

        // - Sixes
        if (game2.hasSixes()) {
            noticeLabel.setText(String.valueOf(game2.sixes()));
            sumPenalty += DiceScorer.penaltyFor(6, game2.sixes());
        }

        player1_sumLabel.setText(String.valueOf(game2.upperSum()));

        // The bonus rules match column one: a number once all six are filled or any bonus is
        // earned, otherwise the running penalty.
        if (game2.hasOnes() && game2.hasTwos() && game2.hasThrees()
                && game2.hasFours() && game2.hasFives() && game2.hasSixes()) {
            player1_bonusLabel.setText(String.valueOf(game2.upperBonus()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else if (game2.upperBonus() > 0) {
            player1_bonusLabel.setText(String.valueOf(game2.upperBonus()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1ScoreLabel);
        } else {
            if (sumPenalty <= 0)
                player1_bonusLabel.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                player1_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));

            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer1BonusLabel);
        }

        {
            if (game2.hasOnePair())
                player1_onePairLabel.setText(String.valueOf(game2.onePair()));
        }

        {
            if (game2.hasTwoPairs())
                fourOfAKindAltLabel.setText(String.valueOf(game2.twoPairs()));
        }

        {
            if (game2.threePairsSet)
                fullHouseAltLabel.setText(String.valueOf(game2.threePairs));
        }

        {
            if (game2.hasThreeOfAKind())
                bonusLabel.setText(String.valueOf(game2.threeOfAKind()));
        }

        {
            if (game2.hasFourOfAKind())
                largeStraightAltLabel.setText(String.valueOf(game2.fourOfAKind()));
        }

        {
            if (game2.fiveOfAKindSet)
                player1_fiveOfKindLabel.setText(String.valueOf(game2.fiveOfAKind));
        }

        {
            if (game2.hasSmallStraight())
                chanceAltLabel.setText(String.valueOf(game2.smallStraight()));
        }

        {
            if (game2.hasLargeStraight())
                extraAltLabelOne.setText(String.valueOf(game2.largeStraight()));
        }

        {
            if (game2.fullStraightSet)
                extraAltLabelTwo.setText(String.valueOf(game2.fullStraight));
        }

        {
            if (game2.hasFullHouse())
                extraAltLabelThree.setText(String.valueOf(game2.fullHouse()));
        }

        {
            if (game2.villaSet)
                extraAltLabelFour.setText(String.valueOf(game2.villa));
        }

        {
            if (game2.towerSet)
                extraAltLabelFive.setText(String.valueOf(game2.tower));
        }

        {
            if (game2.hasChance())
                die1HoldLabel.setText(String.valueOf(game2.chance()));
        }

        {
            if (game2.hasMaxiYatzy())
                extraAltLabelSeven.setText(String.valueOf(game2.maxiYatzy()));
        }

        // The total is written on every refresh, however many categories are filled.
        die2HoldLabel.setText(String.valueOf(game2.totalScore()));
    }
    
    /**
     * Missing email or password finishes the activity. finish() does not stop the calling code, so
     * a caller must return when this gives false.
     */
    private boolean checkLoggedIn() {
        if (PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("email", "").equals("") ||
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).getString("password", "").equals("")) {
            finish();
            return false;
        }
        return true;
    }

    
    
    
    /**
     * Writes opponent values into the same views as refreshScoreColumnTwo, using the MaxiPlayer2
     * styles. Whichever of the two runs later decides what those labels show, and categories
     * unfilled in the later run keep the earlier run's text.
     */
    private void refreshScoreColumnThree() {
        int sumPenalty = 0;

        // - Ones
        if (game2.hasOnesOpponent()) {
            onesScoreAltLabel.setText(String.valueOf(game2.onesOpponent()));
            sumPenalty += DiceScorer.penaltyFor(1, game2.onesOpponent());
        }

        // - Twos
        if (game2.hasTwosOpponent()) {
            headerLabel.setText(String.valueOf(game2.twosOpponent()));
            sumPenalty += DiceScorer.penaltyFor(2, game2.twosOpponent());
        }
        if (game2.hasThreesOpponent()) {
            footerLabel.setText(String.valueOf(game2.threesOpponent()));
            sumPenalty += DiceScorer.penaltyFor(3, game2.threesOpponent());
        }

        // - Fours
        if (game2.hasFoursOpponent()) {
            foursScoreAltLabel.setText(String.valueOf(game2.foursOpponent()));
            sumPenalty += DiceScorer.penaltyFor(4, game2.foursOpponent());
        }

        // - Fives
        if (game2.hasFivesOpponent()) {
            fivesScoreAltLabel.setText(String.valueOf(game2.fivesOpponent()));
            sumPenalty += DiceScorer.penaltyFor(5, game2.fivesOpponent());
        }

        // - Sixes
        if (game2.hasSixesOpponent()) {
            noticeLabel.setText(String.valueOf(game2.sixesOpponent()));
            sumPenalty += DiceScorer.penaltyFor(6, game2.sixesOpponent());
        }

        player1_sumLabel.setText(String.valueOf(game2.upperSumOpponent()));

        // Same bonus rules as the player columns, applied to the opponent's upper categories.
        if (game2.hasOnesOpponent() && game2.hasTwosOpponent() && game2.hasThreesOpponent()
                && game2.hasFoursOpponent() && game2.hasFivesOpponent() && game2.hasSixesOpponent()) {
            player1_bonusLabel.setText(String.valueOf(game2.upperBonusOpponent()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2ScoreLabel);
        } else if (game2.upperBonusOpponent() > 0) {
            player1_bonusLabel.setText(String.valueOf(game2.upperBonusOpponent()));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2ScoreLabel);
        } else {
            if (sumPenalty <= 0)
                player1_bonusLabel.setText(
                        String.format(getString(R.string.bonus_format), sumPenalty));
            else
                player1_bonusLabel.setText(String.format(
                        getString(R.string.bonus_format_plus), sumPenalty));
            player1_bonusLabel.setTextAppearance(getApplicationContext(), R.style.MaxiPlayer2BonusLabel);
        }

        {
            if (game2.hasOnePairOpponent())
                player1_onePairLabel.setText(String.valueOf(game2.onePairOpponent()));
        }

        {
            if (game2.hasTwoPairsOpponent())
                fourOfAKindAltLabel.setText(String.valueOf(game2.twoPairsOpponent()));
        }

        {
            if (game2.threePairsOpponentSet)
                fullHouseAltLabel.setText(String.valueOf(game2.threePairsOpponent));
        }

        {
            if (game2.hasThreeOfAKindOpponent())
                bonusLabel.setText(String.valueOf(game2.threeOfAKindOpponent()));
        }

        {
            if (game2.hasFourOfAKindOpponent())
                largeStraightAltLabel.setText(String.valueOf(game2.fourOfAKindOpponent()));
        }

        {
            if (game2.fiveOfAKindOpponentSet)
                player1_fiveOfKindLabel.setText(String.valueOf(game2.fiveOfAKindOpponent));
        }

        {
            if (game2.hasSmallStraightOpponent())
                chanceAltLabel.setText(String.valueOf(game2.smallStraightOpponent()));
        }

        {
            if (game2.hasLargeStraightOpponent())
                extraAltLabelOne.setText(String.valueOf(game2.largeStraightOpponent()));
        }

        {
            if (game2.fullStraightOpponentSet)
                extraAltLabelTwo.setText(String.valueOf(game2.fullStraightOpponent));
        }

        {
            if (game2.hasFullHouseOpponent())
                extraAltLabelThree.setText(String.valueOf(game2.fullHouseOpponent()));
        }

        {
            if (game2.villaOpponentSet)
                extraAltLabelFour.setText(String.valueOf(game2.villaOpponent));
        }

        {
            if (game2.towerOpponentSet)
                extraAltLabelFive.setText(String.valueOf(game2.towerOpponent));
        }

        {
            if (game2.hasChanceOpponent())
                die1HoldLabel.setText(String.valueOf(game2.chanceOpponent()));
        }

        {
            if (game2.hasMaxiYatzyOpponent())
                extraAltLabelSeven.setText(String.valueOf(game2.maxiYatzyOpponent()));
        }

        // The opponent total is written on every refresh.
        die2HoldLabel.setText(String.valueOf(game2.totalScoreOpponent()));
    }
    
    private void leaveGameBoard() {
        // The ad splash is started independently of the premium flag below, so it can open whether
        // or not this activity finishes.
        if (AdConfig.isTimeToShowDelay(getBaseContext()) == true) {
            final Intent intent = new Intent("com.dradebex.activity.ADSPLASH");
            startActivity(intent);
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If the flag is false the ad is released and the activity closes. If it is true the
        // activity stays and the board reloads after a delay.
        boolean premiumAppGameList = sp.getBoolean("premiumAppGameListAfterSubmit", false);
        if (premiumAppGameList == false) {
            if (adManager != null) {
                // The takeover manager is reset before the ad is destroyed, and the field is
                // nulled so a repeated call skips the teardown.
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
            finish();
        } else {
            if (adManager != null) {
                AdTakeoverManager.getInstance().reset();
                adManager.destroy();
                adManager = null;
            }
            // handler must already be set here. The delayed runnable clears adsShown first so the
            // enable methods called afterwards can take effect, then redraws the board and
            // restarts the refresh.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adsShown = false;
                    refreshBoard(MaxiYatzyGameBoardActivity.this);
                    updateCurrentPlayer(MaxiYatzyGameBoardActivity.this);
                    updateFooter(MaxiYatzyGameBoardActivity.this);
                    updateScoreRow(MaxiYatzyGameBoardActivity.this);
                    startRefresh(MaxiYatzyGameBoardActivity.this);
                }
            }, ((int) sp.getFloat("android_transition_sec", 2)) * 1000);
            // Sound is re-enabled at once, before the delayed refresh runs.
            soundEnabled = true;
        }
    }

}

package com.dradebex.activity;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradebex.ChatCounter;
import com.dradebex.R;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.game.ScoreRules;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableProvider;

/**
 * Board screen for a two-player classic Yatzy game. It draws both score columns, the dice and the
 * chat and menu controls from the GameRecord in gameSession.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

    private static final int OPTION_CHAT = 2;
    private GameLayout gameEngine;
    private GameRecord gameSession;
    /**
     * Passed to gameSession to choose whose categories are checked and whose opponent is used for
     * chat and for the friend request.
     */
    private String currentPlayerId;
    /**
     * Set by fadeOutOverlay and not cleared in this class, so the fade can run only once.
     */
    private boolean busy = false;
    private String pendingAction = "";
    /**
     * While true, updateChatButtonState and enableMenuButton leave their buttons alone. The
     * disable methods ignore this flag.
     */
    private boolean controlsLocked = false;
    private boolean initialized = false;
    private TextView gameInfo;
    private ImageView die1Image;
    private ImageView die2Image;
    private ImageView die3Image;
    private ImageView die4Image;
    private ImageView diceImage2;
    private ImageView backButton;
    private ImageView menuButton;
    private ImageView rollButton;
    private ImageView backgroundImage2;
    private ImageView bannerImage;
    private ImageView bannerImage2;
    private ImageView chatButton;
    private TextView leftColumnCell1;
    private TextView leftColumnCell2;
    private TextView leftColumnCell3;
    private TextView foursLabel;
    private TextView fivesLabel;
    private TextView leftColumnCell6;
    private TextView leftColumnCell7;
    private TextView bonusLabel;
    private TextView leftColumnCell9;
    private TextView leftColumnCell10;
    private TextView leftColumnCell11;
    private TextView fourOfKindLabel;
    private TextView leftColumnCell13;
    private TextView largeStraightLabel;
    private TextView bonusLabel2;
    private TextView chanceLabel;
    private TextView leftColumnCell17;
    private TextView dieLabelOne;
    /**
     * The boardA and boardB fields are two score columns. Each refreshBoard method fills one
     * column from one player's data, so either column can show either player.
     */
    private TextView boardAOnes;
    private TextView boardATwos;
    private TextView boardAThrees;
    private TextView boardAFours;
    private TextView boardAFives;
    private TextView boardASixes;
    private TextView boardAUpperTotal;
    private TextView boardABonus;
    private TextView boardACategory7;
    private TextView boardACategory8;
    private TextView boardACategory9;
    private TextView boardACategory10;
    private TextView boardACategory11;
    private TextView boardACategory12;
    private TextView boardACategory13;
    private TextView boardACategory14;
    private TextView boardACategory15;
    private TextView boardATotal;
    private TextView playerOneName;
    private TextView playerTwoName;
    private TextView chatCounterText;
    private Button onesButton;
    private Button twosButton;
    private Button threesButton;
    private Button foursButton;
    private Button fivesButton;
    private Button categoryButton6;
    private Button onePairButton;
    private Button twoPairsButton;
    private Button threeOfKindButton;
    private Button fourOfKindButton;
    private Button smallStraightButton;
    private Button largeStraightButton;
    private Button fullHouseButton;
    private Button chanceButton;
    private Button yatzyButton;
    private TextView boardBOnes;
    private TextView boardBTwos;
    private TextView boardBThrees;
    private TextView boardBFours;
    private TextView boardBFives;
    private TextView boardBSixes;
    private TextView boardBUpperTotal;
    private TextView boardBBonus;
    private TextView boardBCategory7;
    private TextView boardBCategory8;
    private TextView boardBCategory9;
    private TextView boardBCategory10;
    private TextView boardBCategory11;
    private TextView boardBCategory12;
    private TextView boardBCategory13;
    private TextView boardBCategory14;
    private TextView boardBCategory15;
    private TextView boardBTotal;
    private static final String LOG_TAG = "ClassicYatzyGameBoardActivity";

    /**
     * Shows the unread chat count for the opponent of currentPlayerId. Returns early while the
     * badge view is unbound; after that, gameSession must be non-null.
     */
    private void refreshChatBadge() {
        if (chatCounterText == null) {
            return;
        }

        // With the chat preference off or absent, the badge is neither shown nor hidden, so it
        // keeps its earlier visibility.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
            int pendingChatCount = ChatCounter.getInstance().getUnreadCount(gameSession.getOpponentChatId(currentPlayerId));

            if (pendingChatCount > 0) {
                // The chat_counter string must accept a single integer argument. The same applies
                // to bonus_format and bonus_format_plus below.
                chatCounterText.setText(String.format(getString(R.string.chat_counter), pendingChatCount));
                chatCounterText.setVisibility(View.VISIBLE);
            } else {
                chatCounterText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears both clickable and enabled and swaps in the "button_chat_down" drawable. Unlike
     * updateChatButtonState, this ignores controlsLocked.
     */
    private void disableChatButton() {
        chatButton.setClickable(false);
        chatButton.setEnabled(false);
        chatButton.setImageDrawable(DrawableProvider.getInstance().getDrawable(getApplicationContext(), "button_chat_down"));
    }

    private void updateChatButtonState() {
        // Leaves the chat button alone while controls are locked.
        if (!controlsLocked) {
            // A guest account is detected from the stored email, with a missing email checked as
            // an empty string. While controls are locked, even a guest's button keeps whatever
            // state it had.
            if (AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("email", ""))) {
                disableChatButton();
            } else {
                chatButton.setClickable(true);
                chatButton.setEnabled(true);
                chatButton.setImageDrawable(
                        DrawableProvider.getInstance().getDrawable(getApplicationContext(), "button_chat")
                );
            }
        }
    }

    /**
     * Makes the score columns, labels, names and controls visible. die3Image, diceImage2,
     * backgroundImage2, bannerImage and chatCounterText are not touched and keep their current
     * visibility.
     */
    private void showAllScoreViews() {
        die1Image.setVisibility(View.VISIBLE);
        die2Image.setVisibility(View.VISIBLE);
        playerOneName.setVisibility(View.VISIBLE);
        playerTwoName.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        // Only visibility changes here. Whether the chat button is enabled is still decided by
        // updateChatButtonState and disableChatButton.
        chatButton.setVisibility(View.VISIBLE);
        bannerImage2.setVisibility(View.VISIBLE);
        die4Image.setVisibility(View.VISIBLE);
        gameInfo.setVisibility(View.VISIBLE);
        rollButton.setVisibility(View.VISIBLE);

        leftColumnCell1.setVisibility(View.VISIBLE);
        leftColumnCell2.setVisibility(View.VISIBLE);
        leftColumnCell3.setVisibility(View.VISIBLE);
        foursLabel.setVisibility(View.VISIBLE);
        fivesLabel.setVisibility(View.VISIBLE);
        leftColumnCell6.setVisibility(View.VISIBLE);
        leftColumnCell7.setVisibility(View.VISIBLE);
        bonusLabel.setVisibility(View.VISIBLE);
        leftColumnCell9.setVisibility(View.VISIBLE);
        leftColumnCell10.setVisibility(View.VISIBLE);
        leftColumnCell11.setVisibility(View.VISIBLE);
        fourOfKindLabel.setVisibility(View.VISIBLE);
        leftColumnCell13.setVisibility(View.VISIBLE);
        largeStraightLabel.setVisibility(View.VISIBLE);
        bonusLabel2.setVisibility(View.VISIBLE);
        chanceLabel.setVisibility(View.VISIBLE);
        leftColumnCell17.setVisibility(View.VISIBLE);
        dieLabelOne.setVisibility(View.VISIBLE);

        boardBOnes.setVisibility(View.VISIBLE);
        boardBTwos.setVisibility(View.VISIBLE);
        boardBThrees.setVisibility(View.VISIBLE);
        boardBFours.setVisibility(View.VISIBLE);
        boardBFives.setVisibility(View.VISIBLE);
        boardBSixes.setVisibility(View.VISIBLE);
        boardBUpperTotal.setVisibility(View.VISIBLE);
        boardBBonus.setVisibility(View.VISIBLE);
        boardBCategory7.setVisibility(View.VISIBLE);
        boardBCategory8.setVisibility(View.VISIBLE);
        boardBCategory9.setVisibility(View.VISIBLE);
        boardBCategory10.setVisibility(View.VISIBLE);
        boardBCategory11.setVisibility(View.VISIBLE);
        boardBCategory12.setVisibility(View.VISIBLE);
        boardBCategory13.setVisibility(View.VISIBLE);
        boardBCategory14.setVisibility(View.VISIBLE);
        boardBCategory15.setVisibility(View.VISIBLE);
        boardBTotal.setVisibility(View.VISIBLE);

        boardAOnes.setVisibility(View.VISIBLE);
        boardATwos.setVisibility(View.VISIBLE);
        boardAThrees.setVisibility(View.VISIBLE);
        boardAFours.setVisibility(View.VISIBLE);
        boardAFives.setVisibility(View.VISIBLE);
        boardASixes.setVisibility(View.VISIBLE);
        boardAUpperTotal.setVisibility(View.VISIBLE);
        boardABonus.setVisibility(View.VISIBLE);
        boardACategory7.setVisibility(View.VISIBLE);
        boardACategory8.setVisibility(View.VISIBLE);
        boardACategory9.setVisibility(View.VISIBLE);
        boardACategory10.setVisibility(View.VISIBLE);
        boardACategory11.setVisibility(View.VISIBLE);
        boardACategory12.setVisibility(View.VISIBLE);
        boardACategory13.setVisibility(View.VISIBLE);
        boardACategory14.setVisibility(View.VISIBLE);
        boardACategory15.setVisibility(View.VISIBLE);
        boardATotal.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one die from the current roll, with held selecting the drawable variant through
     * buildDiceImageName. Does nothing while gameSession is null.
     */
    private void setDiceFaceImage(int dieIndex, ImageView diceImageView, boolean held) {
        if (gameSession == null) {
            return;
        }

        int dieValue = readDieFromRoll(dieIndex);
        // The die value is kept as the view's tag, boxed as an Integer, so it can be read back
        // from the view itself.
        diceImageView.setTag(dieValue);
        diceImageView.setImageDrawable(
                DrawableProvider.getInstance().getDrawable(getApplicationContext(), buildDiceImageName(held, dieValue))
        );
        // Forces the die visible even if it was hidden before.
        diceImageView.setVisibility(View.VISIBLE);
    }

    private void fadeOutOverlay() {
        // The fade-out runs only once.
        if (!busy) {
            // Set before the animation loads, so a repeat call made during the fade is ignored
            // too.
            busy = true;
            // Made visible first so the fade starts from a shown banner.
            bannerImage2.setVisibility(View.VISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(
                    getBaseContext(),
                    R.anim.fade_out
            );

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Required but no action is needed for this overlay transition.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the fade ends, the view from getPauseButtonImage becomes GONE and no
                    // longer takes layout space. bannerImage2's own visibility is not changed
                    // here.
                    getPauseButtonImage(ClassicYatzyGameBoardActivity.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Required but the overlay only needs a single pass.
                }
            });

            // setAnimation does not start anything by itself. The fade plays when bannerImage2 is
            // next drawn, unlike with startAnimation.
            bannerImage2.setAnimation(fadeOut);
        }
    }

    /**
     * Clears both clickable and enabled and swaps in the "button_menu_down" drawable. Unlike
     * enableMenuButton, this applies even while controls are locked.
     */
    private void disableMenuButton() {
        menuButton.setClickable(false);
        menuButton.setEnabled(false);
        menuButton.setImageDrawable(
                DrawableProvider.getInstance().getDrawable(getApplicationContext(), "button_menu_down")
        );
    }

    private void enableMenuButton() {
        // Re-enables the menu unless controls are locked.
        if (!controlsLocked) {
            menuButton.setClickable(true);
            menuButton.setEnabled(true);
            menuButton.setImageDrawable(
                    DrawableProvider.getInstance().getDrawable(getApplicationContext(), "button_menu")
            );
        }
    }

    /**
     * Writes player 1's scores into board A's column. gameSession must be non-null; unlike
     * setDiceFaceImage, this method does not check.
     */
    private void refreshBoardAPlayer1() {
        // Sums ScoreRules.bonusDelta over the upper boxes already scored, and is used only for the
        // label of a bonus not yet settled. With deltas of 4 and -2 it ends at 2, which is shown
        // with bonus_format_plus. A sum of 0 or less is shown with bonus_format.
        int upperSectionTotal = 0;

        // Cells of unscored categories are never cleared here, so they keep whatever text they
        // held before this call. The same holds for every category below, including text left by
        // the other player when this column last showed them.
        if (gameSession.isPlayer1OnesScored()) {
            boardAOnes.setText(String.valueOf(gameSession.getPlayer1Ones()));
            upperSectionTotal += ScoreRules.bonusDelta(1, gameSession.getPlayer1Ones());
        }

        if (gameSession.isPlayer1TwosScored()) {
            boardATwos.setText(String.valueOf(gameSession.getPlayer1Twos()));
            upperSectionTotal += ScoreRules.bonusDelta(2, gameSession.getPlayer1Twos());
        }

        if (gameSession.isPlayer1ThreesScored()) {
            boardAThrees.setText(String.valueOf(gameSession.getPlayer1Threes()));
            upperSectionTotal += ScoreRules.bonusDelta(3, gameSession.getPlayer1Threes());
        }

        if (gameSession.isPlayer1FoursScored()) {
            boardAFours.setText(String.valueOf(gameSession.getPlayer1Fours()));
            upperSectionTotal += ScoreRules.bonusDelta(4, gameSession.getPlayer1Fours());
        }

        if (gameSession.isPlayer1FivesScored()) {
            boardAFives.setText(String.valueOf(gameSession.getPlayer1Fives()));
            upperSectionTotal += ScoreRules.bonusDelta(5, gameSession.getPlayer1Fives());
        }

        if (gameSession.isPlayer1SixesScored()) {
            boardASixes.setText(String.valueOf(gameSession.getPlayer1Sixes()));
            upperSectionTotal += ScoreRules.bonusDelta(6, gameSession.getPlayer1Sixes());
        }

        // This label shows the session's own upper sum, not upperSectionTotal, so the two numbers
        // can differ.
        boardAUpperTotal.setText(String.valueOf(gameSession.getPlayer1UpperSum()));

        if (gameSession.isPlayer1OnesScored()
                && gameSession.isPlayer1TwosScored()
                && gameSession.isPlayer1ThreesScored()
                && gameSession.isPlayer1FoursScored()
                && gameSession.isPlayer1FivesScored()
                && gameSession.isPlayer1SixesScored()
        ) {
            // With the upper section complete, the final bonus is shown.
            boardABonus.setText(String.valueOf(gameSession.getPlayer1Bonus()));
            // The style follows the player, not the column: player 1's values always use the
            // Player1 styles, whichever board draws them.
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (gameSession.getPlayer1Bonus() > 0) {
            // Reached only while the upper section is incomplete. A positive bonus is still shown
            // as final, in the score style.
            boardABonus.setText(String.valueOf(gameSession.getPlayer1Bonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            // Bonus not settled yet: show the running difference.
            if (upperSectionTotal <= 0) {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        if (gameSession.isPlayer1OnePairScored()) {
            boardACategory7.setText(String.valueOf(gameSession.getPlayer1OnePair()));
        }

        if (gameSession.isPlayer1TwoPairsScored()) {
            boardACategory8.setText(String.valueOf(gameSession.getPlayer1TwoPairs()));
        }

        if (gameSession.isPlayer1ThreeOfAKindScored()) {
            boardACategory9.setText(String.valueOf(gameSession.getPlayer1ThreeOfAKind()));
        }

        if (gameSession.isPlayer1FourOfAKindScored()) {
            boardACategory10.setText(String.valueOf(gameSession.getPlayer1FourOfAKind()));
        }

        if (gameSession.isPlayer1SmallStraightScored()) {
            boardACategory11.setText(String.valueOf(gameSession.getPlayer1SmallStraight()));
        }

        if (gameSession.isPlayer1LargeStraightScored()) {
            boardACategory12.setText(String.valueOf(gameSession.getPlayer1LargeStraight()));
        }

        if (gameSession.isPlayer1FullHouseScored()) {
            boardACategory13.setText(String.valueOf(gameSession.getPlayer1FullHouse()));
        }

        if (gameSession.isPlayer1ChanceScored()) {
            boardACategory14.setText(String.valueOf(gameSession.getPlayer1Chance()));
        }

        if (gameSession.isPlayer1YatzyScored()) {
            boardACategory15.setText(String.valueOf(gameSession.getPlayer1Yatzy()));
        }

        // The total is written on every call, even when no category is scored yet.
        boardATotal.setText(String.valueOf(gameSession.getPlayer1Total()));
    }

    /**
     * Same rendering as refreshBoardAPlayer1, but into board B's column. A change to one of the
     * four refresh methods has to be repeated in the other three.
     */
    private void refreshBoardBPlayer1() {
        int upperSectionTotal = 0;

        if (gameSession.isPlayer1OnesScored()) {
            boardBOnes.setText(String.valueOf(gameSession.getPlayer1Ones()));
            upperSectionTotal += ScoreRules.bonusDelta(1, gameSession.getPlayer1Ones());
        }

        if (gameSession.isPlayer1TwosScored()) {
            boardBTwos.setText(String.valueOf(gameSession.getPlayer1Twos()));
            upperSectionTotal += ScoreRules.bonusDelta(2, gameSession.getPlayer1Twos());
        }

        if (gameSession.isPlayer1ThreesScored()) {
            boardBThrees.setText(String.valueOf(gameSession.getPlayer1Threes()));
            upperSectionTotal += ScoreRules.bonusDelta(3, gameSession.getPlayer1Threes());
        }

        if (gameSession.isPlayer1FoursScored()) {
            boardBFours.setText(String.valueOf(gameSession.getPlayer1Fours()));
            upperSectionTotal += ScoreRules.bonusDelta(4, gameSession.getPlayer1Fours());
        }

        if (gameSession.isPlayer1FivesScored()) {
            boardBFives.setText(String.valueOf(gameSession.getPlayer1Fives()));
            upperSectionTotal += ScoreRules.bonusDelta(5, gameSession.getPlayer1Fives());
        }

        if (gameSession.isPlayer1SixesScored()) {
            boardBSixes.setText(String.valueOf(gameSession.getPlayer1Sixes()));
            upperSectionTotal += ScoreRules.bonusDelta(6, gameSession.getPlayer1Sixes());
        }

        boardBUpperTotal.setText(String.valueOf(gameSession.getPlayer1UpperSum()));

        // All six upper boxes are filled, so the final bonus is shown, even when it is 0.
        if (gameSession.isPlayer1OnesScored()
                && gameSession.isPlayer1TwosScored()
                && gameSession.isPlayer1ThreesScored()
                && gameSession.isPlayer1FoursScored()
                && gameSession.isPlayer1FivesScored()
                && gameSession.isPlayer1SixesScored()
        ) {
            boardBBonus.setText(String.valueOf(gameSession.getPlayer1Bonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else if (gameSession.getPlayer1Bonus() > 0) {
            boardBBonus.setText(String.valueOf(gameSession.getPlayer1Bonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
        }

        if (gameSession.isPlayer1OnePairScored()) {
            boardBCategory7.setText(String.valueOf(gameSession.getPlayer1OnePair()));
        }

        if (gameSession.isPlayer1TwoPairsScored()) {
            boardBCategory8.setText(String.valueOf(gameSession.getPlayer1TwoPairs()));
        }

        if (gameSession.isPlayer1ThreeOfAKindScored()) {
            boardBCategory9.setText(String.valueOf(gameSession.getPlayer1ThreeOfAKind()));
        }

        if (gameSession.isPlayer1FourOfAKindScored()) {
            boardBCategory10.setText(String.valueOf(gameSession.getPlayer1FourOfAKind()));
        }

        if (gameSession.isPlayer1SmallStraightScored()) {
            boardBCategory11.setText(String.valueOf(gameSession.getPlayer1SmallStraight()));
        }

        if (gameSession.isPlayer1LargeStraightScored()) {
            boardBCategory12.setText(String.valueOf(gameSession.getPlayer1LargeStraight()));
        }

        if (gameSession.isPlayer1FullHouseScored()) {
            boardBCategory13.setText(String.valueOf(gameSession.getPlayer1FullHouse()));
        }

        if (gameSession.isPlayer1ChanceScored()) {
            boardBCategory14.setText(String.valueOf(gameSession.getPlayer1Chance()));
        }

        if (gameSession.isPlayer1YatzyScored()) {
            boardBCategory15.setText(String.valueOf(gameSession.getPlayer1Yatzy()));
        }

        boardBTotal.setText(String.valueOf(gameSession.getPlayer1Total()));
    }

    /**
     * Asks the server to add the opponent of currentPlayerId to the user's list, sending the
     * stored email and password. Missing preferences are sent as empty strings.
     */
    private void sendAddToListRequest() {
        ServerRequests.addFriend(
                this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("password", ""),
                gameSession.getOpponent(currentPlayerId),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The toast is posted through getMainHandler instead of being shown in
                        // place, so it does not depend on which thread delivers the callback.
                        getMainHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast(
                                        getApplicationContext(),
                                        getString(R.string.added_user_to_your_list)
                                );
                            }
                        });
                    }

                    // Failures are dropped without any message to the user.
                    @Override
                    public void onError(ServerError error) {
                    }
                }
        );
    }

    /**
     * Writes player 2's scores into board B's column, with the same rules as refreshBoardAPlayer1.
     */
    private void refreshBoardBPlayer2() {
        int upperSectionTotal = 0;

        if (gameSession.isPlayer2OnesScored()) {
            boardBOnes.setText(String.valueOf(gameSession.getPlayer2Ones()));
            upperSectionTotal += ScoreRules.bonusDelta(1, gameSession.getPlayer2Ones());
        }

        if (gameSession.isPlayer2TwosScored()) {
            boardBTwos.setText(String.valueOf(gameSession.getPlayer2Twos()));
            upperSectionTotal += ScoreRules.bonusDelta(2, gameSession.getPlayer2Twos());
        }

        if (gameSession.isPlayer2ThreesScored()) {
            boardBThrees.setText(String.valueOf(gameSession.getPlayer2Threes()));
            upperSectionTotal += ScoreRules.bonusDelta(3, gameSession.getPlayer2Threes());
        }

        if (gameSession.isPlayer2FoursScored()) {
            boardBFours.setText(String.valueOf(gameSession.getPlayer2Fours()));
            upperSectionTotal += ScoreRules.bonusDelta(4, gameSession.getPlayer2Fours());
        }

        if (gameSession.isPlayer2FivesScored()) {
            boardBFives.setText(String.valueOf(gameSession.getPlayer2Fives()));
            upperSectionTotal += ScoreRules.bonusDelta(5, gameSession.getPlayer2Fives());
        }

        if (gameSession.isPlayer2SixesScored()) {
            boardBSixes.setText(String.valueOf(gameSession.getPlayer2Sixes()));
            upperSectionTotal += ScoreRules.bonusDelta(6, gameSession.getPlayer2Sixes());
        }

        boardBUpperTotal.setText(String.valueOf(gameSession.getPlayer2UpperSum()));

        if (gameSession.isPlayer2OnesScored()
                && gameSession.isPlayer2TwosScored()
                && gameSession.isPlayer2ThreesScored()
                && gameSession.isPlayer2FoursScored()
                && gameSession.isPlayer2FivesScored()
                && gameSession.isPlayer2SixesScored()
        ) {
            boardBBonus.setText(String.valueOf(gameSession.getPlayer2Bonus()));
            // Player 2's values use the Player2 styles in either column.
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else if (gameSession.getPlayer2Bonus() > 0) {
            boardBBonus.setText(String.valueOf(gameSession.getPlayer2Bonus()));
            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardBBonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardBBonus.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
        }

        if (gameSession.isPlayer2OnePairScored()) {
            boardBCategory7.setText(String.valueOf(gameSession.getPlayer2OnePair()));
        }

        if (gameSession.isPlayer2TwoPairsScored()) {
            boardBCategory8.setText(String.valueOf(gameSession.getPlayer2TwoPairs()));
        }

        if (gameSession.isPlayer2ThreeOfAKindScored()) {
            boardBCategory9.setText(String.valueOf(gameSession.getPlayer2ThreeOfAKind()));
        }

        if (gameSession.isPlayer2FourOfAKindScored()) {
            boardBCategory10.setText(String.valueOf(gameSession.getPlayer2FourOfAKind()));
        }

        if (gameSession.isPlayer2SmallStraightScored()) {
            boardBCategory11.setText(String.valueOf(gameSession.getPlayer2SmallStraight()));
        }

        if (gameSession.isPlayer2LargeStraightScored()) {
            boardBCategory12.setText(String.valueOf(gameSession.getPlayer2LargeStraight()));
        }

        if (gameSession.isPlayer2FullHouseScored()) {
            boardBCategory13.setText(String.valueOf(gameSession.getPlayer2FullHouse()));
        }

        if (gameSession.isPlayer2ChanceScored()) {
            boardBCategory14.setText(String.valueOf(gameSession.getPlayer2Chance()));
        }

        if (gameSession.isPlayer2YatzyScored()) {
            boardBCategory15.setText(String.valueOf(gameSession.getPlayer2Yatzy()));
        }

        boardBTotal.setText(String.valueOf(gameSession.getPlayer2Total()));
    }

    /**
     * Writes player 2's scores into board A's column, with the same rules as refreshBoardAPlayer1.
     */
    private void refreshBoardAPlayer2() {
        int upperSectionTotal = 0;

        if (gameSession.isPlayer2OnesScored()) {
            boardAOnes.setText(String.valueOf(gameSession.getPlayer2Ones()));
            upperSectionTotal += ScoreRules.bonusDelta(1, gameSession.getPlayer2Ones());
        }

        if (gameSession.isPlayer2TwosScored()) {
            boardATwos.setText(String.valueOf(gameSession.getPlayer2Twos()));
            upperSectionTotal += ScoreRules.bonusDelta(2, gameSession.getPlayer2Twos());
        }

        if (gameSession.isPlayer2ThreesScored()) {
            boardAThrees.setText(String.valueOf(gameSession.getPlayer2Threes()));
            upperSectionTotal += ScoreRules.bonusDelta(3, gameSession.getPlayer2Threes());
        }

        if (gameSession.isPlayer2FoursScored()) {
            boardAFours.setText(String.valueOf(gameSession.getPlayer2Fours()));
            upperSectionTotal += ScoreRules.bonusDelta(4, gameSession.getPlayer2Fours());
        }

        if (gameSession.isPlayer2FivesScored()) {
            boardAFives.setText(String.valueOf(gameSession.getPlayer2Fives()));
            upperSectionTotal += ScoreRules.bonusDelta(5, gameSession.getPlayer2Fives());
        }

        if (gameSession.isPlayer2SixesScored()) {
            boardASixes.setText(String.valueOf(gameSession.getPlayer2Sixes()));
            upperSectionTotal += ScoreRules.bonusDelta(6, gameSession.getPlayer2Sixes());
        }

        boardAUpperTotal.setText(String.valueOf(gameSession.getPlayer2UpperSum()));

        if (gameSession.isPlayer2OnesScored()
                && gameSession.isPlayer2TwosScored()
                && gameSession.isPlayer2ThreesScored()
                && gameSession.isPlayer2FoursScored()
                && gameSession.isPlayer2FivesScored()
                && gameSession.isPlayer2SixesScored()
        ) {
            boardABonus.setText(String.valueOf(gameSession.getPlayer2Bonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else if (gameSession.getPlayer2Bonus() > 0) {
            boardABonus.setText(String.valueOf(gameSession.getPlayer2Bonus()));
            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
        } else {
            if (upperSectionTotal <= 0) {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format),
                        upperSectionTotal
                ));
            } else {
                boardABonus.setText(String.format(
                        getString(R.string.bonus_format_plus),
                        upperSectionTotal
                ));
            }

            boardABonus.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
        }

        if (gameSession.isPlayer2OnePairScored()) {
            boardACategory7.setText(String.valueOf(gameSession.getPlayer2OnePair()));
        }

        if (gameSession.isPlayer2TwoPairsScored()) {
            boardACategory8.setText(String.valueOf(gameSession.getPlayer2TwoPairs()));
        }

        if (gameSession.isPlayer2ThreeOfAKindScored()) {
            boardACategory9.setText(String.valueOf(gameSession.getPlayer2ThreeOfAKind()));
        }

        if (gameSession.isPlayer2FourOfAKindScored()) {
            boardACategory10.setText(String.valueOf(gameSession.getPlayer2FourOfAKind()));
        }

        if (gameSession.isPlayer2SmallStraightScored()) {
            boardACategory11.setText(String.valueOf(gameSession.getPlayer2SmallStraight()));
        }

        if (gameSession.isPlayer2LargeStraightScored()) {
            boardACategory12.setText(String.valueOf(gameSession.getPlayer2LargeStraight()));
        }

        if (gameSession.isPlayer2FullHouseScored()) {
            boardACategory13.setText(String.valueOf(gameSession.getPlayer2FullHouse()));
        }

        if (gameSession.isPlayer2ChanceScored()) {
            boardACategory14.setText(String.valueOf(gameSession.getPlayer2Chance()));
        }

        if (gameSession.isPlayer2YatzyScored()) {
            boardACategory15.setText(String.valueOf(gameSession.getPlayer2Yatzy()));
        }

        boardATotal.setText(String.valueOf(gameSession.getPlayer2Total()));
    }

    /**
     * Returns true only when both the stored email and the stored password are non-empty.
     */
    private boolean hasLoginCredentials() {
        // Closes the screen when no credentials are saved.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("email", "")
                .equals("")
                || PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("password", "")
                .equals("")
        ) {
            // finish() only schedules the close and does not stop this code. Callers must stop
            // their own work when this returns false.
            finish();
            return false;
        }

        return true;
    }

    /**
     * For each category the current player has not scored, passes the score the current dice would
     * earn to that category's button. Already-scored categories are skipped, so their buttons keep
     * their previous state.
     */
    private void highlightAvailableCategories() {
        // getDice must return at least five characters, each one a digit. A shorter string throws
        // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. Only the
        // first five are read: "31452" gives {3, 1, 4, 5, 2}.
        String diceRoll = gameSession.getDice();
        int diceOne = Integer.parseInt(diceRoll.substring(0, 1));
        int diceTwo = Integer.parseInt(diceRoll.substring(1, 2));
        int diceThree = Integer.parseInt(diceRoll.substring(2, 3));
        int diceFour = Integer.parseInt(diceRoll.substring(3, 4));
        int diceFive = Integer.parseInt(diceRoll.substring(4, 5));
        int[] diceValues = new int[]{diceOne, diceTwo, diceThree, diceFour, diceFive};

        // Down this list the boolean argument alternates true, false, starting with true for ones.
        // The text argument is the category number, 1 to 15, in the order of the buttons below.
        if (!gameSession.isOnesScored(currentPlayerId)) {
            setArrowButton(
                    onesButton,
                    ScoreRules.scoreOnes(diceValues),
                    true,
                    "1"
            );
        }

        if (!gameSession.isTwosScored(currentPlayerId)) {
            setArrowButton(
                    twosButton,
                    ScoreRules.scoreTwos(diceValues),
                    false,
                    "2"
            );
        }

        if (!gameSession.isThreesScored(currentPlayerId)) {
            setArrowButton(
                    threesButton,
                    ScoreRules.scoreThrees(diceValues),
                    true,
                    "3"
            );
        }

        if (!gameSession.isFoursScored(currentPlayerId)) {
            setArrowButton(
                    foursButton,
                    ScoreRules.scoreFours(diceValues),
                    false,
                    "4"
            );
        }

        if (!gameSession.isFivesScored(currentPlayerId)) {
            setArrowButton(
                    fivesButton,
                    ScoreRules.scoreFives(diceValues),
                    true,
                    "5"
            );
        }

        if (!gameSession.isSixesScored(currentPlayerId)) {
            setArrowButton(
                    categoryButton6,
                    ScoreRules.scoreSixes(diceValues),
                    false,
                    "6"
            );
        }

        if (!gameSession.isOnePairScored(currentPlayerId)) {
            setArrowButton(
                    onePairButton,
                    ScoreRules.scoreOnePair(diceValues),
                    true,
                    "7"
            );
        }

        if (!gameSession.isTwoPairsScored(currentPlayerId)) {
            setArrowButton(
                    twoPairsButton,
                    ScoreRules.scoreTwoPairs(diceValues),
                    false,
                    "8"
            );
        }

        if (!gameSession.isThreeOfAKindScored(currentPlayerId)) {
            setArrowButton(
                    threeOfKindButton,
                    ScoreRules.scoreThreeOfAKind(diceValues),
                    true,
                    "9"
            );
        }

        if (!gameSession.isFourOfAKindScored(currentPlayerId)) {
            setArrowButton(
                    fourOfKindButton,
                    ScoreRules.scoreFourOfAKind(diceValues),
                    false,
                    "10"
            );
        }

        if (!gameSession.isSmallStraightScored(currentPlayerId)) {
            setArrowButton(
                    smallStraightButton,
                    ScoreRules.scoreSmallStraight(diceValues),
                    true,
                    "11"
            );
        }

        if (!gameSession.isLargeStraightScored(currentPlayerId)) {
            setArrowButton(
                    largeStraightButton,
                    ScoreRules.scoreLargeStraight(diceValues),
                    false,
                    "12"
            );
        }

        if (!gameSession.isFullHouseScored(currentPlayerId)) {
            setArrowButton(
                    fullHouseButton,
                    ScoreRules.scoreFullHouse(diceValues),
                    true,
                    "13"
            );
        }

        if (!gameSession.isChanceScored(currentPlayerId)) {
            setArrowButton(
                    chanceButton,
                    ScoreRules.scoreChance(diceValues),
                    false,
                    "14"
            );
        }

        if (!gameSession.isYatzyScored(currentPlayerId)) {
            setArrowButton(
                    yatzyButton,
                    ScoreRules.scoreYatzy(diceValues),
                    true,
                    "15"
            );
        }
    }
}

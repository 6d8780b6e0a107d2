package com.dradebex.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdConfig;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.ScoreRules;
import com.dradebex.game.ScoreSheet2;
import com.dradebex.game.YatzyScoring;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;

import java.util.Timer;
import java.util.TimerTask;

public class YahtzeeGameBoardActivity extends Activity {
	private static final String LOG_TAG;
	public static final String EXTRA_GAME_ID = "gameID";
	private static final int MODE_ONE = 1;
	private static final int MODE_TWO = 2;
	private static final int MODE_THREE = 3;
	private static final int MODE_SIX = 6;
	private static final String ROW_KEY_2 = "2";
	private static final String FOUR_TEXT = "4";
	private static final String NINE = "9";
	private static final String ROW_KEY_12 = "12";
	private String gameId;

	private ScoreSheet2 game;

	private TextView playerTwoLabel;
	private TextView opponentNameLabel;
	private TextView statusLabel;
	private TextView currentCategoryId;
	private TextView hintView;
	private TextView opponentGrandTotalText;
	private TextView opponentRoundText;
	private TextView fourOfAKindText;
	private TextView diceCountView;
	private TextView opponentRowR;
	private TextView bestScoreView;
	private TextView highScoreView;
	private TextView averageScoreView;
	private TextView dateView;
	private TextView largeStraightText;
	private TextView opponentRowX;
	private TextView levelView;
	private TextView coinsView;
	private TextView opponentRowB;
	private TextView hold2Label;
	private TextView hold3Label;

	private ImageView lockImage1;
	private ImageView lockImage2;
	private ImageView lockImage3;
	private ImageView lockImage4;
	private ImageView lockImage5;
	private ImageView diceImage1;
	private ImageView diceImage2;
	private ImageView diceImage3;
	private ImageView diceImage4;
	private ImageView diceImage5;

	private TextView throwsLeftView;
	private ImageView rollButton;
	private TextView onesScore;
	private TextView player2Threes;
	private TextView foursScore;
	private TextView fivesScore;
	private TextView player2Sixes;
	private TextView player2SumLabel;
	private TextView bonusText;
	private TextView player2ThreeOfKind;
	private TextView fourOfAKindScore;
	private TextView fullHouseScore;
	private TextView player2LargeStraightLabel;
	private TextView largeStraightScore;
	private TextView chanceScore;
	private TextView chanceText;
	private TextView lowerTotalText;
	private TextView grandTotalText;
	private TextView extraText;
	private TextView secondPanelTotalText;

	private Button onesButton;
	private Button twosButton;
	private Button threesButton;
	private Button foursButton;
	private Button fivesButton;
	private Button sixesButton;
	private Button threeOfKindButton;
	private Button fourOfKindButton;
	private Button fullHouseButton;
	private Button smallStraightButton;
	private Button largeStraightButton;
	private Button chanceButton;
	private Button yatzyButton;

	private RelativeLayout adContainer;

	private TimerTask autoRollTask;
	private Timer gameTimer;

	private boolean dieHeldFlag = false;
	private boolean adReady = false;
	private boolean adLoaded = false;
	private AdTakeover adController = null;

	private void showPlayerOneScores() {
		int penalty = 0;
		if (game.isPlayerOneOnesSet()) {
			currentCategoryId.setText(String.valueOf(game.getPlayerOneOnes()));
			// penalty only accumulates for boxes that are set, so it reflects the filled upper
			// boxes alone.
			penalty += ScoreRules.penalty(MODE_ONE, game.getPlayerOneOnes());
		}

		if (game.isPlayerOneTwosSet()) {
			hintView.setText(String.valueOf(game.getPlayerOneTwos()));
			penalty += ScoreRules.penalty(MODE_TWO, game.getPlayerOneTwos());
		}

		if (game.isPlayerOneThreesSet()) {
			opponentGrandTotalText.setText(String.valueOf(game.getPlayerOneThrees()));
			penalty += ScoreRules.penalty(MODE_THREE, game.getPlayerOneThrees());
		}

		if (game.isPlayerOneFoursSet()) {
			opponentRoundText.setText(String.valueOf(game.getPlayerOneFours()));
			penalty += ScoreRules.penalty(4, game.getPlayerOneFours());
		}

		if (game.isPlayerOneFivesSet()) {
			fourOfAKindText.setText(String.valueOf(game.getPlayerOneFives()));
			penalty += ScoreRules.penalty(5, game.getPlayerOneFives());
		}

		if (game.isPlayerOneSixesSet()) {
			diceCountView.setText(String.valueOf(game.getPlayerOneSixes()));
			penalty += ScoreRules.penalty(6, game.getPlayerOneSixes());
		}

		opponentRowR.setText(String.valueOf(game.getPlayerOneUpperSum()));
		// When all six upper boxes are filled, the stored bonus is shown even if it is 0. Before
		// that, a positive bonus is shown as soon as it exists. Otherwise the running sum of
		// ScoreRules.penalty over the filled boxes is shown, using bonus_format when it is zero or
		// negative and bonus_format_plus when it is positive.
		if (game.isPlayerOneOnesSet() && game.isPlayerOneTwosSet() && game.isPlayerOneThreesSet() && game.isPlayerOneFoursSet() && game.isPlayerOneFivesSet() && game.isPlayerOneSixesSet()) {
			bestScoreView.setText(String.valueOf(game.getPlayerOneBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
		} else if (game.getPlayerOneBonus() > 0) {
			bestScoreView.setText(String.valueOf(game.getPlayerOneBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1ScoreLabel);
		} else {
			if (penalty <= 0) {
				bestScoreView.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bestScoreView.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player1BonusLabel);
		}

		if (game.isPlayerOneThreeOfAKindSet()) {
			highScoreView.setText(String.valueOf(game.getPlayerOneThreeOfAKind()));
		}

		if (game.isPlayerOneFourOfAKindSet()) {
			averageScoreView.setText(String.valueOf(game.getPlayerOneFourOfAKind()));
		}

		if (game.isPlayerOneFullHouseSet()) {
			dateView.setText(String.valueOf(game.getPlayerOneFullHouse()));
		}

		if (game.isPlayerOneSmallStraightSet()) {
			largeStraightText.setText(String.valueOf(game.getPlayerOneSmallStraight()));
		}

		if (game.isPlayerOneLargeStraightSet()) {
			opponentRowX.setText(String.valueOf(game.getPlayerOneLargeStraight()));
		}

		if (game.isPlayerOneYatzySet()) {
			levelView.setText(String.valueOf(game.getPlayerOneYatzy()));
		}

		if (game.isPlayerOneChanceSet()) {
			coinsView.setText(String.valueOf(game.getPlayerOneChance()));
		}

		hold2Label.setText(String.valueOf(game.getPlayerOneYatzyBonusCount()));
		// Each extra Yatzy is shown as 100 points, so a count of 2 displays 200.
		opponentRowB.setText(String.valueOf(game.getPlayerOneYatzyBonusCount() * 100));
		hold3Label.setText(String.valueOf(game.getPlayerOneTotal()));
	}

	private void checkTotalMilestones(final int categoryScore) {
		int total = 0;
		int lower = 0;
		if (game.getPlayerNumber(gameId) == 1) {
			// This projects the player's total as if categoryScore were added to the upper
			// section. Example: upper 60 plus a new 5 gives 65, which reaches 63 and adds 50 for
			// 115. A lower sum of 200 then makes 315, which passes the 300 mark.
			total += categoryScore + game.getPlayerOneUpperSum();
			if (total >= 63) {
				total += 50;
			}
			lower = total + game.getPlayerOneLowerSum();
		} else {
			total += categoryScore + game.getPlayerTwoUpperSum();
			if (total >= 63) {
				total += 50;
			}
			lower = total + game.getPlayerTwoLowerSum();
		}

		// The thresholds are checked independently, so a total of 520 uploads all three results in
		// one call. Nothing here records that a milestone was already sent, so every qualifying
		// call sends it again.
		if (lower >= 300) {
			uploadGameResult("YahtzeeScore300");
		}

		if (lower >= 400) {
			uploadGameResult("YahtzeeScore400");
		}

		if (lower >= 500) {
			uploadGameResult("YahtzeeScore500");
		}
	}

	private void showPlayerTwoScores() {
		int penalty = 0;
		if (game.isPlayerTwoOnesSet()) {
			currentCategoryId.setText(String.valueOf(game.getPlayerTwoOnes()));
			penalty += ScoreRules.penalty(MODE_ONE, game.getPlayerTwoOnes());
		}

		if (game.isPlayerTwoTwosSet()) {
			hintView.setText(String.valueOf(game.getPlayerTwoTwos()));
			penalty += ScoreRules.penalty(MODE_TWO, game.getPlayerTwoTwos());
		}

		if (game.isPlayerTwoThreesSet()) {
			opponentGrandTotalText.setText(String.valueOf(game.getPlayerTwoThrees()));
			penalty += ScoreRules.penalty(MODE_THREE, game.getPlayerTwoThrees());
		}

		if (game.isPlayerTwoFoursSet()) {
			opponentRoundText.setText(String.valueOf(game.getPlayerTwoFours()));
			// MODE_ONE + 3, MODE_TWO + 3 and MODE_THREE + 3 equal 4, 5 and 6, matching the
			// literals used for player one.
			penalty += ScoreRules.penalty(MODE_ONE + 3, game.getPlayerTwoFours());
		}

		if (game.isPlayerTwoFivesSet()) {
			fourOfAKindText.setText(String.valueOf(game.getPlayerTwoFives()));
			penalty += ScoreRules.penalty(MODE_TWO + 3, game.getPlayerTwoFives());
		}

		if (game.isPlayerTwoSixesSet()) {
			diceCountView.setText(String.valueOf(game.getPlayerTwoSixes()));
			penalty += ScoreRules.penalty(MODE_THREE + 3, game.getPlayerTwoSixes());
		}

		opponentRowR.setText(String.valueOf(game.getPlayerTwoUpperSum()));
		if (game.isPlayerTwoOnesSet() && game.isPlayerTwoTwosSet() && game.isPlayerTwoThreesSet() && game.isPlayerTwoFoursSet() && game.isPlayerTwoFivesSet() && game.isPlayerTwoSixesSet()) {
			bestScoreView.setText(String.valueOf(game.getPlayerTwoBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else if (game.getPlayerTwoBonus() > 0) {
			bestScoreView.setText(String.valueOf(game.getPlayerTwoBonus()));
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else {
			if (penalty <= 0) {
				bestScoreView.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				bestScoreView.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			bestScoreView.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
		}

		if (game.isPlayerTwoThreeOfAKindSet()) {
			highScoreView.setText(String.valueOf(game.getPlayerTwoThreeOfAKind()));
		}

		if (game.isPlayerTwoFourOfAKindSet()) {
			averageScoreView.setText(String.valueOf(game.getPlayerTwoFourOfAKind()));
		}

		if (game.isPlayerTwoFullHouseSet()) {
			dateView.setText(String.valueOf(game.getPlayerTwoFullHouse()));
		}

		if (game.isPlayerTwoSmallStraightSet()) {
			largeStraightText.setText(String.valueOf(game.getPlayerTwoSmallStraight()));
		}

		if (game.isPlayerTwoLargeStraightSet()) {
			opponentRowX.setText(String.valueOf(game.getPlayerTwoLargeStraight()));
		}

		if (game.isPlayerTwoYatzySet()) {
			levelView.setText(String.valueOf(game.getPlayerTwoYatzy()));
		}

		if (game.isPlayerTwoChanceSet()) {
			coinsView.setText(String.valueOf(game.getPlayerTwoChance()));
		}

		hold2Label.setText(String.valueOf(game.getPlayerTwoYatzyBonusCount()));
		opponentRowB.setText(String.valueOf(game.getPlayerTwoYatzyBonusCount() * 100));
		hold3Label.setText(String.valueOf(game.getPlayerTwoTotal()));
	}

	private void refreshTurnState(final boolean justSubmitted) {
		// Dice, locks and the throw counter are hidden and disabled first. Only the user's own
		// turn below turns them back on, so the opponent's turn and a finished game both leave
		// them off.
		diceImage1.setEnabled(false);
		diceImage2.setEnabled(false);
		diceImage3.setEnabled(false);
		diceImage4.setEnabled(false);
		diceImage5.setEnabled(false);
		diceImage1.setVisibility(View.INVISIBLE);
		diceImage2.setVisibility(View.INVISIBLE);
		diceImage3.setVisibility(View.INVISIBLE);
		diceImage4.setVisibility(View.INVISIBLE);
		diceImage5.setVisibility(View.INVISIBLE);

		lockImage1.setVisibility(View.INVISIBLE);
		lockImage2.setVisibility(View.INVISIBLE);
		lockImage3.setVisibility(View.INVISIBLE);
		lockImage4.setVisibility(View.INVISIBLE);
		lockImage5.setVisibility(View.INVISIBLE);
		throwsLeftView.setVisibility(View.INVISIBLE);
		rollButton.setEnabled(false);

		refreshPlayerHeader();
		enableBackButton();
		fadeOutOverlay();
		if (game.getGameState() == 1) {
			if (game.isPlayersTurn(gameId)) {
				// It is the current user's turn.
				loadAd(justSubmitted);
				// Any pending auto-refresh is stopped once it becomes the user's turn, so it
				// cannot fire while the user is playing.
				if (autoRollTask != null) {
					autoRollTask.cancel();
					autoRollTask = null;
				}
				if (gameTimer != null) {
					gameTimer.cancel();
					gameTimer.purge();
					gameTimer = null;
				}
				// The sound plays on entry, or after a submit only when an ad had loaded. Clearing
				// adLoaded limits this to one play per loaded ad.
				if (!justSubmitted || adLoaded) {
					adLoaded = false;
					playElevatorSound();
				}
				restoreDice();
				// Fewer than 3 throws left means the user has already thrown this turn, so only
				// the count is shown. At 3 the status text is appended.
				if (game.getThrowsLeft() < 3) {
					String throwsText = "";
					if (game.getThrowsLeft() > 0) {
						throwsText = String.format(getString(R.string.throws_left), game.getThrowsLeft());
					} else {
						throwsText = getString(R.string.no_throws_left);
					}
					statusLabel.setText(throwsText);
					statusLabel.setSelected(true);
				} else {
					String throwsText = String.format(getString(R.string.throws_left_info), game.getThrowsLeft(), game.getStatusText());
					statusLabel.setText(throwsText);
					statusLabel.setSelected(true);
				}

				// With no throws left, dice and roll are locked so a category must be chosen.
				if (game.getThrowsLeft() > 0) {
					enableRollButton();
					throwsLeftView.setText(String.format("%d", game.getThrowsLeft()));
					throwsLeftView.setVisibility(View.VISIBLE);
				} else {
					setDiceButtonsEnabled(false);
					disableRollButton();
				}

				int playedKey = getPlayedCategory();
				if (playedKey > 0) {
					playDiceRollAnimation(playedKey);
				}
				// adReady is cleared before this second loadAd, which is called with false
				// regardless of justSubmitted.
				adReady = false;
				loadAd(false);
				updateChatBadge();
				enableMenuButton();
				updateChatButtonState();
				refreshBoardControls();
			} else {
				statusLabel.setText(getString(R.string.not_your_turn));
				statusLabel.setSelected(true);
				disableRollButton();
				// The auto-refresh timer starts only right after a submit. Opening a board where
				// the user is waiting does not start one.
				if (justSubmitted) {
					startAutoRefreshTimer();
					updateChatBadge();
					enableMenuButton();
					updateChatButtonState();
					refreshBoardControls();
				}
			}
		} else {
			// Game is over.
			if (autoRollTask != null) {
				autoRollTask.cancel();
				autoRollTask = null;
			}
			if (gameTimer != null) {
				gameTimer.cancel();
				gameTimer = null;
			}
			disableRollButton();

			statusLabel.setText(game.getStatusText());
			statusLabel.setSelected(true);

			// The game-over dialogs appear only if the last move was under 2 minutes ago, so
			// reopening an older finished game shows none.
			int elapsed = DateUtils.minutesSince(game.getLastMoveTime());
			if (elapsed < 2) {
				// A resignation is detected by the status text containing the localized
				// resigned_from_game string, so both must come from the same locale.
				if (game.getStatusText().contains(getString(R.string.resigned_from_game))) {
					showGameOverDialog2();
				} else {
					showGameOverDialog();
				}
			}
			updateChatBadge();
			enableMenuButton();
			updateChatButtonState();
			refreshBoardControls();
		}
	}

	private void showPlayerTwoMiniScores() {
		int penalty = 0;
		if (game.isPlayerTwoOnesSet()) {
			onesScore.setText(String.valueOf(game.getPlayerTwoOnes()));
			penalty += ScoreRules.penalty(MODE_ONE, game.getPlayerTwoOnes());
		}

		if (game.isPlayerTwoTwosSet()) {
			player2Threes.setText(String.valueOf(game.getPlayerTwoTwos()));
			penalty += ScoreRules.penalty(MODE_TWO, game.getPlayerTwoTwos());
		}

		if (game.isPlayerTwoThreesSet()) {
			foursScore.setText(String.valueOf(game.getPlayerTwoThrees()));
			penalty += ScoreRules.penalty(MODE_THREE, game.getPlayerTwoThrees());
		}

		if (game.isPlayerTwoFoursSet()) {
			fivesScore.setText(String.valueOf(game.getPlayerTwoFours()));
			penalty += ScoreRules.penalty(MODE_ONE + 3, game.getPlayerTwoFours());
		}

		if (game.isPlayerTwoFivesSet()) {
			player2Sixes.setText(String.valueOf(game.getPlayerTwoFives()));
			penalty += ScoreRules.penalty(MODE_TWO + 3, game.getPlayerTwoFives());
		}

		if (game.isPlayerTwoSixesSet()) {
			player2SumLabel.setText(String.valueOf(game.getPlayerTwoSixes()));
			penalty += ScoreRules.penalty(MODE_THREE + 3, game.getPlayerTwoSixes());
		}

		bonusText.setText(String.valueOf(game.getPlayerTwoUpperSum()));
		if (game.isPlayerTwoOnesSet() && game.isPlayerTwoTwosSet() && game.isPlayerTwoThreesSet() && game.isPlayerTwoFoursSet() && game.isPlayerTwoFivesSet() && game.isPlayerTwoSixesSet()) {
			player2ThreeOfKind.setText(String.valueOf(game.getPlayerTwoBonus()));
			player2ThreeOfKind.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else if (game.getPlayerTwoBonus() > 0) {
			player2ThreeOfKind.setText(String.valueOf(game.getPlayerTwoBonus()));
			player2ThreeOfKind.setTextAppearance(getApplicationContext(), R.style.Player2ScoreLabel);
		} else {
			if (penalty <= 0) {
				player2ThreeOfKind.setText(String.format(getString(R.string.bonus_format), penalty));
			} else {
				player2ThreeOfKind.setText(String.format(getString(R.string.bonus_format_plus), penalty));
			}
			player2ThreeOfKind.setTextAppearance(getApplicationContext(), R.style.Player2BonusLabel);
		}

		if (game.isPlayerTwoThreeOfAKindSet()) {
			fourOfAKindScore.setText(String.valueOf(game.getPlayerTwoThreeOfAKind()));
		}

		if (game.isPlayerTwoFourOfAKindSet()) {
			fullHouseScore.setText(String.valueOf(game.getPlayerTwoFourOfAKind()));
		}

		if (game.isPlayerTwoFullHouseSet()) {
			player2LargeStraightLabel.setText(String.valueOf(game.getPlayerTwoFullHouse()));
		}

		if (game.isPlayerTwoSmallStraightSet()) {
			largeStraightScore.setText(String.valueOf(game.getPlayerTwoSmallStraight()));
		}

		if (game.isPlayerTwoLargeStraightSet()) {
			chanceScore.setText(String.valueOf(game.getPlayerTwoLargeStraight()));
		}

		if (game.isPlayerTwoYatzySet()) {
			chanceText.setText(String.valueOf(game.getPlayerTwoYatzy()));
		}

		if (game.isPlayerTwoChanceSet()) {
			grandTotalText.setText(String.valueOf(game.getPlayerTwoChance()));
		}

		lowerTotalText.setText(String.valueOf(game.getPlayerTwoYatzyBonusCount()));
		extraText.setText(String.valueOf(game.getPlayerTwoYatzyBonusCount() * 100));
		secondPanelTotalText.setText(String.valueOf(game.getPlayerTwoTotal()));
	}

	/**
	 * The lower-section check adds categoryScore to the stored lower sum and sends its result once
	 * that total reaches 200.
	 */
	private void checkLowerSectionAward(final int categoryScore) {
		int lower = 0;
		if (game.getPlayerNumber(gameId) == 1) {
			lower = lower + categoryScore + game.getPlayerOneLowerSum();
		} else {
			lower = lower + categoryScore + game.getPlayerTwoLowerSum();
		}

		if (lower >= 200) {
			uploadGameResult("YahtzeeLower250");
		}
	}

	private void refreshScoreButtons() {
		String diceValues = game.getDice();
		// getDice() must hold at least five single-digit characters. A shorter string throws
		// StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException. Despite
		// the name, each element is one die's face, so "31526" gives {3,1,5,2,6}.
		int[] rollCounts = new int[]{
				Integer.parseInt(diceValues.substring(0, 1)),
				Integer.parseInt(diceValues.substring(1, 2)),
				Integer.parseInt(diceValues.substring(2, 3)),
				Integer.parseInt(diceValues.substring(3, 4)),
				Integer.parseInt(diceValues.substring(4, 5))
		};

		// An extra Yatzy counts as a joker when its upper box is already filled.
		boolean yatzyAvailable = false;
		// The joker flag is set only when the Yatzy box is already filled, the roll passes
		// YatzyScoring.isYatzy, and the upper box for the face from getDiceDigit(1) is also
		// filled. A face outside 1 to 6 matches no case and leaves it false.
		boolean yatzyFilled = game.hasScoredYatzy(gameId);

		if (yatzyFilled && YatzyScoring.isYatzy(rollCounts)) {
			int diceValue = getDiceDigit(1);
			switch (diceValue) {
				case 1:
					yatzyAvailable = game.hasScoredOnes(gameId);
					break;
				case 2:
					yatzyAvailable = game.hasScoredTwos(gameId);
					break;
				case 3:
					yatzyAvailable = game.hasScoredThrees(gameId);
					break;
				case 4:
					yatzyAvailable = game.hasScoredFours(gameId);
					break;
				case 5:
					yatzyAvailable = game.hasScoredFives(gameId);
					break;
				case 6:
					yatzyAvailable = game.hasScoredSixes(gameId);
					break;
			}
		}

		// Only categories the local user has not scored get a score preview. Rows are keyed "1" to
		// "13" from Ones down to Chance.
		if (!game.hasScoredOnes(gameId)) {
			int score = ScoreRules.ones(rollCounts);
			setArrowButton(onesButton, score, true, "1");
		}

		if (!game.hasScoredTwos(gameId)) {
			int score = ScoreRules.twos(rollCounts);
			setArrowButton(twosButton, score, false, "2");
		}

		if (!game.hasScoredThrees(gameId)) {
			int score = ScoreRules.threes(rollCounts);
			setArrowButton(threesButton, score, true, "3");
		}

		if (!game.hasScoredFours(gameId)) {
			int score = ScoreRules.fours(rollCounts);
			setArrowButton(foursButton, score, false, "4");
		}

		if (!game.hasScoredFives(gameId)) {
			int score = ScoreRules.fives(rollCounts);
			setArrowButton(fivesButton, score, true, "5");
		}

		if (!game.hasScoredSixes(gameId)) {
			int score = ScoreRules.sixes(rollCounts);
			setArrowButton(sixesButton, score, false, "6");
		}

		if (!game.hasScoredThreeOfAKind(gameId)) {
			// Only the five lower combination boxes receive the joker flag. Yatzy and Chance below
			// are scored without it.
			int score = YatzyScoring.threeOfAKindScore(rollCounts, yatzyAvailable);
			setArrowButton(threeOfKindButton, score, true, "7");
		}

		if (!game.hasScoredFourOfAKind(gameId)) {
			int score = YatzyScoring.fourOfAKindScore(rollCounts, yatzyAvailable);
			setArrowButton(fourOfKindButton, score, false, "8");
		}

		if (!game.hasScoredFullHouse(gameId)) {
			int score = YatzyScoring.fullHouseScore(rollCounts, yatzyAvailable);
			setArrowButton(fullHouseButton, score, true, "9");
		}

		if (!game.hasScoredSmallStraight(gameId)) {
			int score = YatzyScoring.smallStraightScore(rollCounts, yatzyAvailable);
			setArrowButton(smallStraightButton, score, false, "10");
		}

		if (!game.hasScoredLargeStraight(gameId)) {
			int score = YatzyScoring.largeStraightScore(rollCounts, yatzyAvailable);
			setArrowButton(largeStraightButton, score, true, "11");
		}

		// Yatzy is scored with ScoreRules.yatzy and Chance with ScoreRules.sum, neither with the
		// joker flag.
		if (!game.hasScoredYatzy(gameId)) {
			int score = ScoreRules.yatzy(rollCounts);
			setArrowButton(yatzyButton, score, false, "12");
		}

		if (!game.hasScoredChance(gameId)) {
			int score = ScoreRules.sum(rollCounts);
			setArrowButton(chanceButton, score, true, "13");
		}
	}

	private void checkUpperSectionAward(final int categoryScore) {
		int upper = 0;
		if (game.getPlayerNumber(gameId) == 1) {
			// The award check adds categoryScore to the stored upper sum. For example, 60 plus a
			// new 18 gives 78, which is at least 75.
			upper = upper + categoryScore + game.getPlayerOneUpperSum();
		} else {
			upper = upper + categoryScore + game.getPlayerTwoUpperSum();
		}

		if (upper >= 75) {
			uploadGameResult("YahtzeeUpper75");
		}
	}

	/**
	 * Both clickable and enabled are toggled, and the drawable is swapped so the disabled state is
	 * visible.
	 */
	private void disableRollButton() {
		rollButton.setClickable(false);
		rollButton.setEnabled(false);
		rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_disabled"));
	}

	private void showTakeoverAdOrContinue() {
		if (adController != null) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(LOG_TAG, "Has a takeover");
			}
			// After a takeover is shown, the method returns without calling leaveBoardAfterSubmit.
			// Any ad that is not ready is destroyed and the manager reset, and the board is left
			// right away.
			if (adController.isReady()) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "is ready to show");
				}
				adController.attach(adContainer, this);
				adController.show();
				AdConfig.isTimeToShowDelay(getBaseContext());
				return;
			} else {
				if (adController != null) {
					AdTakeoverManager.getInstance().reset();
					adController.destroy();
					adController = null;
				}
			}
		} else {
			// no takeover present
			loadAd(false);
			if (adController != null) {
				if (AppConstants.DEBUG_LOGGING) {
					Log.d(LOG_TAG, "Has a takeoverr");
				}
				if (adController.isReady()) {
					if (AppConstants.DEBUG_LOGGING) {
						Log.d(LOG_TAG, "is ready to show");
					}

					AppUtils.showToast(getBaseContext(), "Ad is ready to show");
					adController.attach(adContainer, this);
					adController.show();
					AdConfig.isTimeToShowDelay(getBaseContext());
					return;
				} else {
					if (adController != null) {
						AdTakeoverManager.getInstance().reset();
						adController.destroy();
						adController = null;
					}
				}
			}
		}
		// This is reached only when no takeover was shown.
		leaveBoardAfterSubmit();
	}

	private void enableRollButton() {
		rollButton.setEnabled(true);
		rollButton.setClickable(true);
		rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
	}

	private void saveCurrentDice() {
		FileStorage fileStorage = new FileStorage();
		// The stored file is per game, keyed by "currentDicesAY" plus the game id. This method
		// only deletes it.
		fileStorage.deleteStoredFile(getApplicationContext(), "currentDicesAY" + game.getId());
	}

	private void refreshPlayerHeader() {
		playerTwoLabel.setText(game.getPlayerNumber(gameId) == 1 ? game.getPlayerOneName() : game.getPlayerTwoName());
		opponentNameLabel.setText(game.getPlayerNumber(gameId) == 1 ? game.getPlayerTwoName() : game.getPlayerOneName());

		// The player whose turn it is appears in black and the other in gray.
		if (game.getCurrentPlayer() == game.getPlayerNumber(gameId)) {
			playerTwoLabel.setTextColor(Color.BLACK);
			opponentNameLabel.setTextColor(Color.GRAY);
		} else {
			playerTwoLabel.setTextColor(Color.GRAY);
			opponentNameLabel.setTextColor(Color.BLACK);
		}

		// The full score panel always shows the local user's own sheet and the mini panel shows
		// the opponent's, whichever player number the user has.
		if (game.getPlayerNumber(gameId) == 1) {
			showPlayerOneScores();
			showPlayerTwoMiniScores();
		} else {
			showPlayerOneMiniScores();
			showPlayerTwoScores();
		}
	}
}

package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverListener;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.utils.AppUtils;

/**
 * Board screen for Maxi Yatzy. The static accessors each read or call exactly the member named in
 * their body, and that body alone shows which field is used.
 */
public class MaxiYatzyGameBoardActivity extends Activity {

	private static final int FACE_FOUR = 4;
	private static final int FACE_FIVE = 5;
	private static final int FACE_SIX = 6;
	private static final String FACE_TWO_KEY = "2";
	private static final String FACE_FOUR_KEY = "4";
	private static final String FACE_FIVE_KEY = "5";
	private static final String FACE_SIX_KEY = "6";
	private static final String DICE_ROW_13 = "13";
	private static final int STATE_ONE = 1;
	private static final int HOLD_STATE_TWO = 2;
	private static final int HOLD_ONE = 1;
	private static final int HOLD_TWO = 2;
	private static final int HOLD_THREE = 3;

	private Button titleButton1;
	private TextView fourOfAKindAltLabel;
	private Button titleButton2;
	private TextView fullHouseAltLabel;
	private TextView gameInfoLabel;
	private ImageView backButton;
	private TextView totalLabel;
	private Button actionButton14;
	private Button actionButton15;
	private TextView chanceAltLabel;
	private TextView titleLabel;
	private TextView titleLabel2;
	private TextView bonusLabel;
	private TextView extraLabel;
	private ImageView diceImage4;
	private ImageView diceImage5;
	private TextView announceLabel;
	private ImageView diceImage6;
	private TextView extraAltLabelFive;
	private ImageView titleImage;
	private ImageView diceAnimImage1;
	private ImageView boardImage;
	private TextView gameInfoText;
	private ImageView menuButton;
	private ImageView rollButton;
	private TextView headerLabel;
	private com.dradebex.game.GameSession gameSession;
	private TextView player1Score;
	private RelativeLayout headerLayout;
	private com.dradebex.game.ScoreSheet gameEngine;
	private TextView bonusHintLabel;
	private int selectedIndex;
	private ImageView boardImage3;
	private TextView comboLabel;
	private String lastMessage;
	private ImageView boardImage4;
	private TextView player1_sumLabel;
	private String lastSummary;
	private TextView resultLabel;
	private TextView scoreLabel1;
	private Button actionButton1;
	private ImageView boardImage5;
	private TextView scoreLabel2;
	private Button actionButton2;
	private ImageView boardImage6;
	private TextView scoreLabel3;
	private Button actionButton3;
	private ImageView boardImage7;
	private TextView scoreLabel4;
	private Button actionButton4;
	private TextView scoreLabel5;
	private Button actionButton5;
	private TextView scoreLabel6;
	private Button actionButton6;
	private TextView scoreLabel7;
	private Button actionButton7;
	private TextView boardLabel1;
	private Button actionButton8;
	private TextView footerLabel;
	private Button actionButton9;
	private TextView scoreLabel8;
	private Button actionButton10;
	private TextView scoreLabel9;
	private Button actionButton11;
	private TextView scoreLabel10;
	private Button actionButton12;
	private TextView scoreLabel11;
	private Button actionButton13;
	private boolean dice1Held = false;
	private boolean dice3Held = false;
	private boolean dice4Held = false;
	private boolean dice5Held = false;
	private boolean dice6Held = false;
	private boolean animating3 = false;
	private boolean animating4 = false;
	private boolean animating5 = false;
	private boolean animating6 = false;
	private boolean soundEnabled = true;
	protected boolean adsShown = false;
	private com.dradebex.utils.BoardHelper boardHelper = null;
	private boolean isBusy = false;

	/**
	 * Reads animating3. The post-roll checks also use animating4, animating5 and animating6
	 * through isPaused2, isAdShown and isSoundOn.
	 */
	static boolean isBlocked(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.animating3;
	}

	static TextView getRollsLabel(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.chanceAltLabel;
	}

	static int getFaceValue(MaxiYatzyGameBoardActivity mYGBAct, int i) {
		return mYGBAct.getDice(i);
	}

	static boolean isDiceLocked(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.dice3Held;
	}

	static TextView getAverageLabel(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.gameInfoLabel;
	}

	static void clearSelection(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.disableScoreButtons();
	}

	static ImageView getDiceImageOne(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.diceImage4;
	}

	static TextView getTotalLabel2(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.fullHouseAltLabel;
	}

	static void setHoldEnabled(MaxiYatzyGameBoardActivity mYGBAct, boolean z) {
		mYGBAct.loadGame(z);
	}

	static boolean isPaused2(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.animating4;
	}

	static TextView getSummaryLabel(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.footerLabel;
	}

	static void updateScoreRows(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.playLockSound();
	}

	static boolean isScoreSelected(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.dice4Held;
	}

	static TextView getMessageLabel(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.extraAltLabelFive;
	}

	static void refreshBoard2(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.playLockSoundB();
	}

	static ImageView getDiceImageTwo(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.diceImage5;
	}

	static TextView getScoreLabel2(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.fourOfAKindAltLabel;
	}

	static void showFinalScore(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.playLockSoundC();
	}

	static boolean isAdShown(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.animating5;
	}

	static TextView getBoardLabel1(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.boardLabel1;
	}

	static void updateScoreTotal(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.showSaveGameMsg();
	}

	static boolean isBonusShown(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.dice5Held;
	}

	static TextView getGameInfo2(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.gameInfoText;
	}

	static void regenerateScoreTotal(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.showRateGameMsg();
	}

	static ImageView getDiceImageThree(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.diceImage6;
	}

	static String getFooterText(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.lastMessage;
	}

	static void startNewRound(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.playHoldSound();
	}

	static boolean isSoundOn(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.animating6;
	}

	static boolean isFirstTurn(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.soundEnabled;
	}

	static void saveGameState(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.showGameResultMessage();
	}

	static boolean isGameOver(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.dice6Held;
	}

	static ImageView getRollImage(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.rollButton;
	}

	static void restoreGameState(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.resignGame();
	}

	static ImageView getDiceImageFour(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.diceAnimImage1;
	}

	static String getLastSummary(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.lastSummary;
	}

	static void disableRollButton(MaxiYatzyGameBoardActivity mYGBAct) {
		mYGBAct.rollDiceAnimations();
	}

	static ImageView getBoardImage(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.boardImage;
	}

	static int getCurrentTurn(MaxiYatzyGameBoardActivity mYGBAct) {
		return mYGBAct.selectedIndex;
	}

	static void showDialog(MaxiYatzyGameBoardActivity mYGBAct, String str) {
		mYGBAct.sendMessageToServer(str);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Handles the ad takeover callbacks. Each callback returns at once if the activity is already
	 * finishing.
	 */
	private class AdListener2 implements AdTakeoverListener {
		@Override
		public void onClose() {
			if (isFinishing()) {
				return;
			}

			// Runs after a delay of 1000 ms. The activity may start finishing during that time, so
			// the check is repeated inside.
			getUiHandler(MaxiYatzyGameBoardActivity.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					getAdLayout(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
					// The controller is released only when one is present, then cleared so that a
					// later close does not release it again.
					if (getAdController(MaxiYatzyGameBoardActivity.this) != null) {
						getAdController(MaxiYatzyGameBoardActivity.this).release();
					}
					setAdController(MaxiYatzyGameBoardActivity.this, null);

					if (AppConstants.DEBUG_LOGGING) {
						Log.d(getTagName(), "AdSplashListener.onClose");
					}

					AdTakeoverManager.getInstance().reset();

					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// The premium preference decides the outcome. If it is true, the board
					// resumes. If it is missing or false, the activity finishes.
					boolean premium = sp.getBoolean("premiumAppGameListAfterSubmit", false);
					if (premium) {
						// Clearing adsShown lets RollClickListener roll again. The calls below
						// then restore the board state.
						adsShown = false;
						setSoundEnabled(MaxiYatzyGameBoardActivity.this, true);
						refreshBoard(MaxiYatzyGameBoardActivity.this);
						setTurnIndicator(MaxiYatzyGameBoardActivity.this);
						updateCurrentPlayer(MaxiYatzyGameBoardActivity.this);
						updateFooter(MaxiYatzyGameBoardActivity.this);
						startRefresh(MaxiYatzyGameBoardActivity.this);
						updateScoreRow(MaxiYatzyGameBoardActivity.this);
					} else {
						finish();
					}
				}
			}, 1000L);
		}

		@Override
		public void onFailedLoad(String error) {
			if (isFinishing()) {
				return;
			}

			if (AppConstants.DEBUG_LOGGING) {
				Log.d(getTagName(), "AdSplashListener.onFailedLoad");
			}

			// Posted without delay. Unlike onClose, this path does not release the ad controller,
			// reset AdTakeoverManager or call setTurnIndicator.
			getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					getAdLayout(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					boolean premium = sp.getBoolean("premiumAppGameListAfterSubmit", false);
					if (premium) {
						adsShown = false;
						setSoundEnabled(MaxiYatzyGameBoardActivity.this, true);
						refreshBoard(MaxiYatzyGameBoardActivity.this);
						updateCurrentPlayer(MaxiYatzyGameBoardActivity.this);
						updateFooter(MaxiYatzyGameBoardActivity.this);
						startRefresh(MaxiYatzyGameBoardActivity.this);
						updateScoreRow(MaxiYatzyGameBoardActivity
								.this);
					} else {
						finish();
					}
				}
			});
		}

		@Override
		public void onLoaded(AdTakeover adTakeover) {
			// Only logs the event. The takeover is shown and closed through the other callbacks.
			if (isFinishing()) {
				return;
			}

			if (AppConstants.DEBUG_LOGGING) {
				Log.d(getTagName(), "AdSplashListener.onLoaded");
			}
		}
	}

	class RollClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The roll image is disabled first so a second tap cannot start another roll. The ad
			// and no-throws exits below leave it disabled and show the disabled drawable.
			getRollImage(MaxiYatzyGameBoardActivity.this).setClickable(false);
			getRollImage(MaxiYatzyGameBoardActivity.this).setEnabled(false);

			// While adsShown is true, the roll stays disabled. The ad listener clears the flag
			// when the board resumes.
			if (adsShown) {
				getRollImage(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				return;
			}

			// Both counters are zero, so the turn has no rolls left.
			if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() == 0 && getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) == 0) {
				getRollImage(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				return;
			}

			// Each empty branch falls through to the roll as soon as one check is false. The alert
			// runs only when all six checks are true: isHoldFlagS, isHoldFlagT, dice3Held,
			// dice4Held, dice5Held and dice6Held. Nothing is rolled then, so the roll image is
			// enabled again here.
			if (!isHoldFlagS(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isHoldFlagT(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isDiceLocked(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isScoreSelected(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isBonusShown(MaxiYatzyGameBoardActivity.this)) {
			} else if (!isGameOver(MaxiYatzyGameBoardActivity.this)) {
			} else {
				AppUtils.showAlert(MaxiYatzyGameBoardActivity.this,
						MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.yatzy_world),
						"All dices are held, cannot roll 0 dices.");
				getRollImage(MaxiYatzyGameBoardActivity.this).setClickable(true);
				getRollImage(MaxiYatzyGameBoardActivity.this).setEnabled(true);
				return;
			}

			setPlayerName(MaxiYatzyGameBoardActivity.this, "");
			showEndOfGame(MaxiYatzyGameBoardActivity.this);
			updateTimer(MaxiYatzyGameBoardActivity.this);
			updateHeader(MaxiYatzyGameBoardActivity.this);
			// Score buttons are disabled before the dice change, so a category cannot be chosen
			// against values that are about to be replaced.
			clearSelection(MaxiYatzyGameBoardActivity.this);

			// Regular throws are used before saved throws. For example, with throwsLeft 1 and 2
			// saved, this roll leaves throwsLeft at 0 and the label shows 0 and 2. The next tap
			// takes the saved-throw branch and leaves 1 saved.
			if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
				getRollImage(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"roll_disabled"));
				// The count is decremented before the labels are formatted, so they show what
				// remains after this roll.
				getGameEngine(MaxiYatzyGameBoardActivity.this).setThrowsLeft(getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft()-1);
				// A regular throw applies getHeldDice. A saved throw applies getDiceValues and
				// also records getCurrentDice as the last dice.
				applyDiceValues(MaxiYatzyGameBoardActivity.this, getHeldDice(MaxiYatzyGameBoardActivity.this));
				String line2;
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
					line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
							getGameEngine(MaxiYatzyGameBoardActivity
									.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)));
				} else {
					// After the last regular throw, the maxi text is still shown while saved
					// throws remain. It switches to no_throws_left only when both counters are
					// zero.
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) > 0) {
						line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
								getGameEngine(MaxiYatzyGameBoardActivity
										.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)));
					} else {
						line2 = MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.no_throws_left);
					}
				}
				getBonusImage(MaxiYatzyGameBoardActivity.this).setText(line2);
				getBonusImage(MaxiYatzyGameBoardActivity.this).setSelected(true);
				// The score total is hidden once both counters reach zero. Otherwise it shows both
				// counts, or only the saved count when regular throws are gone.
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() == 0 && getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) == 0) {
					getScoreTotal(MaxiYatzyGameBoardActivity.this).setVisibility(View.INVISIBLE);
				} else {
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft() > 0) {
						getScoreTotal(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.maxi_throws_left),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(), getGameEngine(MaxiYatzyGameBoardActivity.this)
										.getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this))));
					} else {
						getScoreTotal(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_num),
								getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this))));
					}
				}
				// Same pattern: rollDiceAnimations is skipped only when isHoldFlagY, isHoldFlagZ
				// and animating3 to animating6 are all true. When any one of them is false, the
				// animations start.
				if (!isHoldFlagY(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isHoldFlagZ(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isBlocked(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isPaused2(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAdShown(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isSoundOn(MaxiYatzyGameBoardActivity.this)) {
				} else {
					return;
				}
				disableRollButton(MaxiYatzyGameBoardActivity.this);
			} else if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) > 0) {
				// No regular throws left: use one of the saved throws
				getRollImage(MaxiYatzyGameBoardActivity.this).setImageDrawable(com.dradebex.utils.DrawableCache.getInstance().loadDrawable(getApplicationContext(),
						"maxi_roll_disabled"));
				// Saved throws are read and written under getLastSavedName, so each key keeps its
				// own count.
				getGameEngine(MaxiYatzyGameBoardActivity.this).setSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this), getGameEngine(MaxiYatzyGameBoardActivity.this)
						.getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) - 1);
				// When the last saved throw is used, the score total is hidden instead of showing
				// zero.
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) == 0) {
					getScoreTotal(MaxiYatzyGameBoardActivity.this).setVisibility(View.INVISIBLE);
				} else {
					getScoreTotal(MaxiYatzyGameBoardActivity.this).setText(String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_num),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this))));
				}
				applyDiceValues(MaxiYatzyGameBoardActivity.this, getDiceValues(MaxiYatzyGameBoardActivity.this));
				getGameEngine(MaxiYatzyGameBoardActivity.this).setLastDice(getGameEngine(MaxiYatzyGameBoardActivity.this).getCurrentDice());
				String line2;
				if (getGameEngine(MaxiYatzyGameBoardActivity.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) > 0) {
					line2 = String.format(MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.throws_left_maxi),
							getGameEngine(MaxiYatzyGameBoardActivity.this).getThrowsLeft(),
							getGameEngine(MaxiYatzyGameBoardActivity
									.this).getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)));
				} else {
					line2 = MaxiYatzyGameBoardActivity.this.getString(com.dradebex.R.string.no_throws_left);
				}
				getBonusImage(MaxiYatzyGameBoardActivity.this).setText(line2);
				getBonusImage(MaxiYatzyGameBoardActivity.this).setSelected(true);
				// Unlike the regular-throw branch, this chain checks only five flags and does not
				// look at animating6.
				if (!isHoldFlagY(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isHoldFlagZ(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isBlocked(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isPaused2(MaxiYatzyGameBoardActivity.this)) {
				} else if (!isAdShown(MaxiYatzyGameBoardActivity.this)) {
				} else {
					return;
				}
				disableRollButton(MaxiYatzyGameBoardActivity.this);
			}
		}
	}

}

package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.SoundPlayer;
import java.util.Timer;
import java.util.TimerTask;

public class MaxiYatzyGameBoardActivity extends Activity {
	private static final String LOG_TAG = "MaxiYatzyGameBoardActivity";
	private static final int FACE_SIX = 6;
	private static final int FACE_FIVE = 5;
	private static final int FACE_FOUR = 4;
	private static final int STATE_ONE = 1;
	private static final String LABEL_12 = "12";
	private static final String LABEL_3 = "3";
	private static final String LABEL_1 = "1";
	private static final String FACE_SIX_KEY = "6";
	private static final String FACE_FIVE_KEY = "5";
	private static final String FACE_FOUR_KEY = "4";
	private static final String FACE_TWO_KEY = "2";
	private static final String DICE_ROW_11 = "11";
	private static final String DICE_ROW_10 = "10";
	private static final String DICE_ROW_9 = "9";
	private static final String DICE_ROW_8 = "8";
	private static final String DICE_ROW_7 = "7";

	private String gameId;

	private Timer refreshTimer = null;
	private TimerTask refreshTask;

	private ImageView diceImage1;
	private ImageView diceImage2;
	private ImageView diceImage3;
	private ImageView diceImage4;
	private ImageView diceImage5;
	private ImageView diceImage6;
	private ImageView diceImageFourAlt;
	private ImageView diceAnimImage1;
	private ImageView diceAnimImage2;
	private ImageView diceAnimImage3;
	private ImageView diceAnimImage4;
	private ImageView diceAnimImage5;
	private ImageView diceAnimImage6;

	private Drawable diceDrawables[] = null;
	private Drawable diceDrawables2[] = null;

	private ImageView boardImage1;
	private ImageView boardImage2;
	private ImageView boardImage4;
	private ImageView boardImage5;
	private ImageView bannerImage;
	private ImageView menuButton;
	private ImageView backButton;
	private ImageView backButtonImage;
	private ImageView turnIndicator;
	private ImageView boardImage6;
	private ImageView boardImage7;
	private ImageView boardImageO;
	private ImageView avatarImage;
	private RelativeLayout boardLayout;
	private RelativeLayout contentLayout;
	private TextView player2Name;
	private TextView player2Score;
	private TextView headerLabel;
	private TextView footerLabel;
	private TextView bonusLabel4;
	private TextView scoreTextView8;
	private TextView extraValueLabelSeven;
	private TextView player2_sumLabel;
	private TextView extraAltLabelSeven;
	private TextView player2_threesLabel;
	private TextView chanceLabel2;
	private TextView largeStraightLabel;
	private TextView chanceValueLabel;
	private TextView fullHouseValueLabel;
	private TextView foursScoreAltLabel;
	private TextView fivesScoreLabel;
	private TextView onesScoreLabel;
	private Button actionButton1;
	private Button actionButton2;
	private Button actionButton3;
	private Button actionButton4;
	private Button actionButton5;
	private Button actionButton6;
	private Button actionButton7;
	private Button actionButton8;
	private Button actionButton9;
	private Button actionButton10;
	private Button actionButton11;
	private Button actionButton12;
	private Button actionButton13;
	private Button actionButton14;
	private Button actionButton15;
	private Button actionButton16;
	private Button actionButton17;
	private Button actionButton18;
	private Button actionButton19;
	private Button actionButton20;

	private boolean isBusy = false;
	private boolean animating6 = false;
	private String rankString;
	private GameLayout2 game;
	private int selectedIndex;
	private ScoreSheet game2;
	private Handler handler = null;

	private boolean dice1Held = false;
	private boolean dice2Held = false;
	private boolean dice3Held = false;
	private boolean dice4Held = false;
	private boolean dice5Held = false;
	private boolean dice6Held = false;
	private boolean animating1 = false;
	private boolean animating2 = false;
	private boolean animating3 = false;
	private boolean animating4 = false;
	private boolean animating5 = false;
	private SoundPlayer soundPlayer = null;
	private boolean adLoaded = false;

	/**
	 * The "sound" preference is read on every call and defaults to off. The player is created
	 * lazily on first use. Any error, including OutOfMemoryError, is swallowed so sound never
	 * interrupts play.
	 */
	private void playClickSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	private void playRollSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				// Click, roll and hold all play sound 3; only playScoreSound plays sound 4.
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	private void playHoldSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(3);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	private void playScoreSound() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				if (soundPlayer == null) {
					initSoundPool();
				}
				soundPlayer.playSound(4);
			} catch (OutOfMemoryError localOutOfMemoryError) {
			} catch (Exception localException) {
			}
		}
	}

	private void showGameResultMessage() {
		int winner = game2.getWinner(gameId);

		String playerName1 = null;
		String playerName2 = null;
		int playerScore1 = 0;
		int playerScore2 = 0;
		// Orders the values so that playerName1 and playerScore1 always belong to the local
		// player.
		if (game2.getLocalPlayerNumber() == 1) {
			playerName1 = game2.getPlayer1Name();
			playerName2 = game2.getPlayer2Name();
			playerScore1 = game2.getPlayer1Score();
			playerScore2 = game2.getPlayer2Score();
		} else {
			playerName1 = game2.getPlayer2Name();
			playerName2 = game2.getPlayer1Name();
			playerScore1 = game2.getPlayer2Score();
			playerScore2 = game2.getPlayer1Score();
		}
		if (winner == game2.getLocalPlayerNumber()) {
			// The won message takes the local player first, and the lost message takes the
			// opponent first. Both expect two names followed by two integers.
			String messageString = String.format(
					getString(R.string.player_just_won_a_game_of_maxi),
					playerName1, playerName2, playerScore1, playerScore2);
		} else {
			String messageString = String.format(
					getString(R.string.player_just_lost_a_game_of_maxi),
					playerName2, playerName1, playerScore2, playerScore1);
		}

	}

	/**
	 * Clearing every hold means the next roll animates and rerolls all six dice.
	 */
	private void resetRollFlags() {
		dice1Held = false;
		dice2Held = false;
		dice3Held = false;
		dice4Held = false;
		dice5Held = false;
		dice6Held = false;
	}

	private void resignGame() {
		// The resign is recorded locally before the request is sent, and only when online.
		if (AppUtils.isOnline(this)) {
			AppUtils.recordResign(getApplicationContext());
			ResponseCallback responseCallback = new ResponseCallback() {
				@Override
				public void onSuccess(ServerError error) {
				}

				@Override
				public void onError(String errorMessage) {
					// The callback may arrive off the UI thread, so finish() is posted through the
					// UI handler.
					getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			};
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			ServerRequests2.resignMaxiGame(this,
					prefs.getString("email", ""),
					prefs.getString("password", ""),
					game2.getGameSlot(),
					game2.getRoundCount(),
					game2.getPlayer1Name(),
					game2.getPlayer1Rank(),
					game2.getPlayer2Name(),
					game2.getPlayer2Rank(),
					game2.getPlayer1Score(),
					game2.getPlayer2Score(),
					responseCallback);
		} else {
			AppUtils.showAlert(this, getString(R.string.yatzy_world),
					"Only 3 resigns per day are allowed");
		}
	}

	/**
	 * Returns at once if the activity is finishing. The ad is requested only on the first roll of
	 * this activity instance. Dice input is disabled for the whole roll.
	 */
	private void rollDiceAnimations() {
		if (isFinishing()) {
			return;
		}
		int softwareDelay = 800;
		try {
			if (!adLoaded) {
				adLoaded = true;
				loadAd(false);
			}
			setDiceEnabled(false);
			playDiceSound();

			if (!dice1Held) {
				AnimationDrawable localAnimationDrawable1 = createDiceAnimation(
						0, 10);
				diceAnimImage1.setBackground(localAnimationDrawable1);
				localAnimationDrawable1.start();
				animating1 = true;
				diceImage1.setVisibility(View.INVISIBLE);
				diceAnimImage1.setVisibility(View.VISIBLE);
				final AnimationDrawable animation = localAnimationDrawable1;
				// Each unheld die's stop is staggered 250 ms after the previous one, starting at
				// 800 ms. With all six rolling they stop at 800, 1050, 1300, 1550, 1800 and 2050
				// ms, and softwareDelay ends at 2300.
				diceAnimImage1.postDelayed(new Runnable() {
					public void run() {
						try {
							animation.stop();
							getDiceImageFour(MaxiYatzyGameBoardActivity.this).clearAnimation();
							setDiceImage(MaxiYatzyGameBoardActivity.this, 1,
									getDiceIcon2(MaxiYatzyGameBoardActivity.this),
									isDice1Held(MaxiYatzyGameBoardActivity.this));
							getDiceImageFour(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating1(MaxiYatzyGameBoardActivity.this, false);
						} catch (OutOfMemoryError localOutOfMemoryError) {
							setDiceImage(MaxiYatzyGameBoardActivity.this, 1,
									getDiceIcon2(MaxiYatzyGameBoardActivity.this),
									isDice1Held(MaxiYatzyGameBoardActivity.this));
							getDiceImageFour(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating1(MaxiYatzyGameBoardActivity.this, false);
						}
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice2Held) {
				AnimationDrawable localAnimationDrawable2 = createDiceAnimation(
						4, 10);
				diceAnimImage2.setBackground(localAnimationDrawable2);
				localAnimationDrawable2.start();
				animating2 = true;
				diceImage2.setVisibility(View.INVISIBLE);
				diceAnimImage2.setVisibility(View.VISIBLE);
				final AnimationDrawable animation2 = localAnimationDrawable2;
				diceAnimImage2.postDelayed(new Runnable() {
					public void run() {
						try {
							animation2.stop();
							getDiceImageFive(MaxiYatzyGameBoardActivity.this).clearAnimation();
							setDiceImage(MaxiYatzyGameBoardActivity.this, 2,
									getDiceIcon3(MaxiYatzyGameBoardActivity.this),
									isDice2Held(MaxiYatzyGameBoardActivity.this));
							getDiceImageFive(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating2(MaxiYatzyGameBoardActivity.this, false);
						} catch (OutOfMemoryError localOutOfMemoryError) {
							localOutOfMemoryError.printStackTrace();
							setDiceImage(MaxiYatzyGameBoardActivity.this, 2,
									getDiceIcon3(MaxiYatzyGameBoardActivity.this),
									isDice2Held(MaxiYatzyGameBoardActivity.this));
							getDiceImageFive(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
							setAnimating2(MaxiYatzyGameBoardActivity.this, false);
						}
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice3Held) {
				AnimationDrawable localAnimationDrawable3 = createDiceAnimation(
						8, 10);
				diceAnimImage3.setBackground(localAnimationDrawable3);
				localAnimationDrawable3.start();
				animating3 = true;
				diceImage3.setVisibility(View.INVISIBLE);
				diceAnimImage3.setVisibility(View.VISIBLE);
				final AnimationDrawable animation3 = localAnimationDrawable3;
				diceAnimImage3.postDelayed(new Runnable() {
					public void run() {
						animation3.stop();
						getScoreCellImage(MaxiYatzyGameBoardActivity.this).clearAnimation();
						setDiceImage(MaxiYatzyGameBoardActivity.this, 3,
								getDiceIcon4(MaxiYatzyGameBoardActivity.this),
								isDiceLocked(MaxiYatzyGameBoardActivity.this));
						getScoreCellImage(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating3(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice4Held) {
				AnimationDrawable localAnimationDrawable4 = createDiceAnimation(
						12, 10);
				diceAnimImage4.setBackground(localAnimationDrawable4);
				localAnimationDrawable4.start();
				animating4 = true;
				diceImage4.setVisibility(View.INVISIBLE);
				diceAnimImage4.setVisibility(View.VISIBLE);
				final AnimationDrawable animation4 = localAnimationDrawable4;
				diceAnimImage4.postDelayed(new Runnable() {
					public void run() {
						animation4.stop();
						getBoardImage2(MaxiYatzyGameBoardActivity.this).clearAnimation();
						setDiceImage(MaxiYatzyGameBoardActivity.this, 4,
								getDiceImageOne(MaxiYatzyGameBoardActivity.this),
								isScoreSelected(MaxiYatzyGameBoardActivity.this));
						getBoardImage2(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating4(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice5Held) {
				AnimationDrawable localAnimationDrawable5 = createDiceAnimation(
						14, 10);
				diceAnimImage5.setBackground(localAnimationDrawable5);
				localAnimationDrawable5.start();
				animating5 = true;
				diceImage5.setVisibility(View.INVISIBLE);
				diceAnimImage5.setVisibility(View.VISIBLE);
				final AnimationDrawable animation5 = localAnimationDrawable5;
				diceAnimImage5.postDelayed(new Runnable() {
					public void run() {
						animation5.stop();
						getDiceThrowImage(MaxiYatzyGameBoardActivity.this).clearAnimation();
						setDiceImage(MaxiYatzyGameBoardActivity.this, 5,
								getDiceImageTwo(MaxiYatzyGameBoardActivity.this),
								isBonusShown(MaxiYatzyGameBoardActivity.this));
						getDiceThrowImage(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating5(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			if (!dice6Held) {
				AnimationDrawable localAnimationDrawable6 = createDiceAnimation(
						19, 10);
				diceAnimImage6.setBackground(localAnimationDrawable6);
				localAnimationDrawable6.start();
				animating6 = true;
				diceImage6.setVisibility(View.INVISIBLE);
				diceAnimImage6.setVisibility(View.VISIBLE);
				final AnimationDrawable animation6 = localAnimationDrawable6;
				diceAnimImage6.postDelayed(new Runnable() {
					public void run() {
						animation6.stop();
						getDiceSlotImage(MaxiYatzyGameBoardActivity.this).clearAnimation();
						setDiceImage(MaxiYatzyGameBoardActivity.this, 6,
								getDiceImageThree(MaxiYatzyGameBoardActivity.this),
								isGameOver(MaxiYatzyGameBoardActivity.this));
						getDiceSlotImage(MaxiYatzyGameBoardActivity.this).setVisibility(View.GONE);
						setAnimating6(MaxiYatzyGameBoardActivity.this, false);
					}
				}, softwareDelay);
				softwareDelay += 250;
			}

			final Handler handler1 = handler;
			// Runs at softwareDelay - 250, the same delay as the last rolled die's stop (2050 ms
			// with six dice; 550 ms when every die is held). It then polls every 100 ms until none
			// of the checked states is set.
			handler1.postDelayed(new Runnable() {
				public void run() {
					// wait until every die animation has finished
					while ((isAnimating1(MaxiYatzyGameBoardActivity.this)
							|| isAnimating2(MaxiYatzyGameBoardActivity.this)
							|| isBlocked(MaxiYatzyGameBoardActivity.this)
							|| isPaused2(MaxiYatzyGameBoardActivity.this)
							|| isAdShown(MaxiYatzyGameBoardActivity.this)
							|| isSoundOn(MaxiYatzyGameBoardActivity.this))) {
						try {
							Thread.sleep(100L);
							if (AppConstants.DEBUG_LOGGING) {
								Log.d(getTagName(), "rollDices waiting");
							}
						} catch (InterruptedException e) {
							if (AppConstants.DEBUG_LOGGING) {
								e.printStackTrace();
							}
						}
					}
					// Without a game engine the board cannot continue, so the activity closes.
					if (getGameEngine(MaxiYatzyGameBoardActivity.this) == null) {
						if (!isFinishing()) {
							finish();
						}
						return;
					}
					// The paused state is set while rolls remain or getSixes reports a value above
					// zero. Only when both are zero is it cleared and the totals refreshed.
					if (getGameEngine(MaxiYatzyGameBoardActivity.this).getRollsLeft() > 0) {
						setPausedState(MaxiYatzyGameBoardActivity.this, true);
						refreshHeader(MaxiYatzyGameBoardActivity.this);
					} else if (getGameEngine(MaxiYatzyGameBoardActivity.this)
							.getSixes(getLastSavedName(MaxiYatzyGameBoardActivity.this)) > 0) {
						setPausedState(MaxiYatzyGameBoardActivity.this, true);
						refreshHeader(MaxiYatzyGameBoardActivity.this);
					} else {
						setPausedState(MaxiYatzyGameBoardActivity.this, false);
						refreshTotals(MaxiYatzyGameBoardActivity.this);
					}
					updateCurrentPlayer(MaxiYatzyGameBoardActivity.this);
					updateFooter(MaxiYatzyGameBoardActivity.this);
					startRefresh(MaxiYatzyGameBoardActivity.this);
					refreshFooter(MaxiYatzyGameBoardActivity.this);
					refreshScores(MaxiYatzyGameBoardActivity.this);
					pauseTimer(MaxiYatzyGameBoardActivity.this);
				}
			}, softwareDelay - 250);

		} catch (Exception e) {
			if (AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
			if (!isFinishing()) {
				finish();
			}
		}
	}


	private void sendMessageToServer(String message) {
		ServerRequests.saveAchievement(this,
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
				message);
	}

	/**
	 * Expects at least six entries. Values are appended with no separator, so only single-digit
	 * values keep one character per die: {1,2,3,4,5,6} gives "123456".
	 */
	private void saveDiceState(int[] dices) {
		StringBuilder locatiions = new StringBuilder();
		locatiions.append(dices[0]);
		locatiions.append(dices[1]);
		locatiions.append(dices[2]);
		locatiions.append(dices[3]);
		locatiions.append(dices[4]);
		locatiions.append(dices[5]);
		// Taken before the builder is extended, so the game's dice state holds only the six
		// values.
		String positions = locatiions.toString();
		game2.setDiceState(positions);
		// The same builder is extended in place. With 2 rolls left and getSixes at 0 the file text
		// becomes "123456|2|0".
		StringBuilder diceSlotValue = locatiions
				.append("|")
				.append(game2.getRollsLeft())
				.append("|")
				.append(game2.getSixes(gameId));
		// One file per game slot, so saved dice of different slots do not overwrite each other.
		new FileStorage().writeText(getApplicationContext(),
				"currentDicesMaxi" + game2.getGameSlot(), diceSlotValue.toString(), false);
	}

	private void showSaveResult() {
		boolean result = AppUtils.saveScoreboardImage(getApplicationContext(), boardLayout.getRootView(), game2.getGameSlot());
		if (result) {
			AppUtils.showToast(getApplicationContext(),
					getString(R.string.the_scoreboard_was_saved));
		} else {
			AppUtils.showToast(getApplicationContext(),
					getString(R.string.an_error_occured));
		}
	}

	private void startTurnTimer() {
		try {
			// At most one timer exists. None is started for a finished game, or while refreshTimer
			// is already set.
			if (game2.isGameFinished(gameId)) {
				return;
			} else if (refreshTimer != null) {
				return;
			}
			refreshTimer = new Timer();
			// Created on the calling thread, so this method must run on a thread with a Looper
			// (the UI thread) for the posts below to reach the views.
			final Handler uiHandler = new Handler();
			// Cancels a task left from an earlier timer so two refresh tasks never run together.
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread. The check avoids posting work while paused,
					// and views are only touched through uiHandler.
					if (isPaused(MaxiYatzyGameBoardActivity.this)) {
						return;
					}
					uiHandler.post(new Runnable() {
						public void run() {
							// Checked again on the UI thread because the paused state can change
							// between the timer tick and this post.
							if (isPaused(MaxiYatzyGameBoardActivity.this)) {
								return;
							}
							if (isFinishing()) {
								getRefreshTask(MaxiYatzyGameBoardActivity.this).cancel();
								return;
							}
							updateHoldIcons(MaxiYatzyGameBoardActivity.this);
							setHoldEnabled(MaxiYatzyGameBoardActivity.this,
									isFirstTurn(MaxiYatzyGameBoardActivity.this));
						}
					});
				}
			};
			// Live games refresh every 10 s, others every 20 s. The first run also waits one full
			// interval.
			long timerInterval = AppUtils.isLiveGame(gameId) ? 10000 : 20000;
			refreshTimer.scheduleAtFixedRate(refreshTask, timerInterval, timerInterval);
		} catch (Exception ex) {
			finish();
		}
	}

	private void sendGameInvitation() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onError(final String errorMessage) {
				getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {
					@Override
					public void run() {
						// The server's reply arrives through onError. "1" is the sent case and
						// closes the board, "2" and "4" show alerts, and any other code is
						// ignored.
						if (errorMessage.equals("4")) {
							AppUtils.showAlert(MaxiYatzyGameBoardActivity.this,
									getString(R.string.invite),
									getString(R.string.you_cannot_start_anymore_games));
						} else if (errorMessage.equals("2")) {
							AppUtils.showAlert(MaxiYatzyGameBoardActivity.this,
									"Unknown Player",
									"Could not find information about the other player.");
						} else if (errorMessage.equals("1")) {
							AppUtils.showToast(getApplicationContext(),
									getString(R.string.game_invitation_was_sent));
							finish();
						}
					}
				});
			}

			@Override
			public void onSuccess(ServerError error) {
			}

		};
		ServerRequests2.sendMaxiInvitationWithLimit(
				MaxiYatzyGameBoardActivity.this,
				prefs.getString("email", ""),
				prefs.getString("password", ""),
				game2.getOpponentEmail(gameId),
				responseCallback);
	}

	/**
	 * All twenty action buttons are disabled together; none stays clickable.
	 */
	private void disableAllButtons() {
		actionButton1.setEnabled(false);
		actionButton2.setEnabled(false);
		actionButton3.setEnabled(false);
		actionButton4.setEnabled(false);
		actionButton5.setEnabled(false);
		actionButton6.setEnabled(false);
		actionButton7.setEnabled(false);
		actionButton8.setEnabled(false);
		actionButton9.setEnabled(false);
		actionButton10.setEnabled(false);
		actionButton11.setEnabled(false);
		actionButton12.setEnabled(false);
		actionButton13.setEnabled(false);
		actionButton14.setEnabled(false);
		actionButton15.setEnabled(false);
		actionButton16.setEnabled(false);
		actionButton17.setEnabled(false);
		actionButton18.setEnabled(false);
		actionButton19.setEnabled(false);
		actionButton20.setEnabled(false);
	}

	private void playDiceAnimation(int milliseconds) {
		AnimationDrawable diceAnimation = new AnimationDrawable();
		// Every frame shows for 50 ms. The animation loops until stopped, because setOneShot is
		// false.
		for (int i = 0; i < diceDrawables2.length; i++) {
			diceAnimation.addFrame(diceDrawables2[i], 50);
		}
		diceAnimation.setOneShot(false);

		diceImageFourAlt.setBackgroundDrawable(diceAnimation);
		diceAnimation.start();
		diceImageFourAlt.setVisibility(View.VISIBLE);
		game.layoutDie(diceImageFourAlt, milliseconds);
	}

}

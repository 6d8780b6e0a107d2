package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.game.GameLayout3;
import com.dradebex.game.ScoreSheet2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.ViewFactory;

import java.util.Timer;

/**
 * Board screen for one game: five dice, each with a lock icon and an animation image, thirteen
 * scoring buttons, and two score columns of eighteen rows, one per player.
 */
public class YahtzeeGameBoardActivity extends Activity {

	private static final int MODE_THREE = 3;
	private static final int DICE_COUNT = 4;
	private static final int DICE_COUNT2 = 5;
	private static final int MODE_SIX = 6;
	private static final String FLAG_ON = "1";
	private static final String ROW_KEY_2 = "2";
	private static final int MAX_ROLLS = 3;

	private SoundPlayer dialogHelper = null;
	private GameLayout3 gameBoard;
	private ScoreSheet2 gameEngine;

	private ImageView chatButton;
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
	private ImageView diceAnimImage1;
	private ImageView diceAnimImage2;
	private ImageView diceAnimImage3;
	private ImageView diceAnimImage4;
	private ImageView diceAnimImage5;
	private ImageView rollButton;
	private ImageView boardImageI;
	private ImageView boardImageJ;
	private ImageView bannerImage;
	private ImageView backButton;
	private ImageView menuButton;
	private ImageView adsHeaderImage;

	private TextView titleText;
	private TextView lowerTotalView;
	private TextView finishedImage;
	private TextView playerTwoLabel;
	private TextView statusLabel;

	private TextView onesLabel;
	private TextView twosLabel;
	private TextView threesLabel;
	private TextView foursLabel;
	private TextView fivesLabel;
	private TextView sixesLabel;
	private TextView upperSumLabel;
	private TextView upperBonusLabel;
	private TextView threeOfKindLabel;
	private TextView fourOfKindLabel;
	private TextView fullHouseLabel;
	private TextView smallStraightLabel;
	private TextView largeStraightLabel;
	private TextView yatzyLabel;
	private TextView chanceLabel;
	private TextView yatzyBonusLabel;
	private TextView lowerSumLabel;
	private TextView grandTotalLabel;

	private TextView onesFirstScore;
	private TextView twosFirstScore;
	private TextView threesFirstScore;
	private TextView foursFirstScore;
	private TextView fivesFirstScore;
	private TextView sixesFirstScore;
	private TextView upperSumFirstScore;
	private TextView upperBonusFirstScore;
	private TextView threeOfKindFirstScore;
	private TextView fourOfKindFirstScore;
	private TextView fullHouseFirstScore;
	private TextView smallStraightFirstScore;
	private TextView largeStraightFirstScore;
	private TextView yatzyFirstScore;
	private TextView chanceFirstScore;
	private TextView yatzyBonusFirstScore;
	private TextView lowerSumFirstScore;
	private TextView grandTotalFirstScore;

	private TextView onesSecondScore;
	private TextView twosSecondScore;
	private TextView threesSecondScore;
	private TextView foursSecondScore;
	private TextView fivesSecondScore;
	private TextView sixesSecondScore;
	private TextView upperSumSecondScore;
	private TextView upperBonusSecondScore;
	private TextView threeOfKindSecondScore;
	private TextView fourOfKindSecondScore;
	private TextView fullHouseSecondScore;
	private TextView smallStraightSecondScore;
	private TextView largeStraightSecondScore;
	private TextView yatzySecondScore;
	private TextView chanceSecondScore;
	private TextView yatzyBonusSecondScore;
	private TextView lowerSumSecondScore;
	private TextView grandTotalSecondScore;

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
	private Button yatzyButton;
	private Button chanceButton;

	private Timer gameTimer;
	private Drawable[] animDiceDrawables;
	private int pendingCount;
	/**
	 * In order, these five flags belong to dice one to five. When a flag is set, getDiceValues
	 * takes that die from its view tag instead of the engine's dice string.
	 */
	private boolean boardLocked = false;
	private boolean dieHeldFlag = false;
	private boolean dieThreeHeld = false;
	private boolean animationRunning = false;
	private boolean animating = false;
	private String lastMessage = "";

	/**
	 * Read the current dice values from the appropriate view based on hold state.
	 */
	private int[] getDiceValues() {
		// Unfilled slots stay 0, so a mode outside 1 to 3 returns five zeros.
		int[] values = new int[DICE_COUNT2];
		// The engine's mode is zero-based, so mode 0 maps to case 1.
		int mode = gameEngine.getDiceMode() + 1;

		// In modes 1 and 2 each die is read on its own, from its tag or from its position in the
		// string. The string must then have at least five digit characters, and each tag must hold
		// an Integer.
		switch (mode) {
		case 1:
			values[0] = boardLocked ? (Integer) diceImage1.getTag()
					: Integer.parseInt(gameEngine.getDiceStringOne().substring(0, 1));
			values[1] = dieHeldFlag ? (Integer) diceImage2.getTag()
					: Integer.parseInt(gameEngine.getDiceStringOne().substring(1, 2));
			values[2] = dieThreeHeld ? (Integer) diceImage3.getTag()
					: Integer.parseInt(gameEngine.getDiceStringOne().substring(2, 3));
			values[3] = animationRunning ? (Integer) diceImage4.getTag()
					: Integer.parseInt(gameEngine.getDiceStringOne().substring(3, 4));
			values[4] = animating ? (Integer) diceImage5.getTag()
					: Integer.parseInt(gameEngine.getDiceStringOne().substring(4, 5));
			break;
		case 2:
			values[0] = boardLocked ? (Integer) diceImage1.getTag()
					: Integer.parseInt(gameEngine.getDiceStringTwo().substring(0, 1));
			values[1] = dieHeldFlag ? (Integer) diceImage2.getTag()
					: Integer.parseInt(gameEngine.getDiceStringTwo().substring(1, 2));
			values[2] = dieThreeHeld ? (Integer) diceImage3.getTag()
					: Integer.parseInt(gameEngine.getDiceStringTwo().substring(2, 3));
			values[3] = animationRunning ? (Integer) diceImage4.getTag()
					: Integer.parseInt(gameEngine.getDiceStringTwo().substring(3, 4));
			values[4] = animating ? (Integer) diceImage5.getTag()
					: Integer.parseInt(gameEngine.getDiceStringTwo().substring(4, 5));
			break;
		// Mode 3 ignores the per-die flags and always reads all five dice from the third string.
		case MODE_THREE:
			for (int i = 0; i < DICE_COUNT2; i++) {
				String diceStr = gameEngine.getDiceStringThree();
				values[i] = Integer.parseInt(diceStr.substring(i, i + 1));
			}
			break;
		default:
			break;
		}
		return values;
	}

	/**
	 * Update the arrow button to show the given count, using the red variant
	 * when the count is zero and the held variant for the current message.
	 */
	private void setArrowButton(Button arrowBtn, int rollCount, boolean counterClockwise, String message) {
		arrowBtn.setText(String.valueOf(rollCount));
		try {
			String drawableName;
			// A count of zero picks the red arrow. The held variant is used only when message
			// equals lastMessage, and lastMessage starts as "".
			if (rollCount == 0) {
				if (counterClockwise) {
					drawableName = message.equals(lastMessage) ? "arrow_right_red_held" : "arrow_right_red";
				} else {
					drawableName = message.equals(lastMessage) ? "arrow_left_red_held" : "arrow_left_red";
				}
			} else {
				if (counterClockwise) {
					drawableName = message.equals(lastMessage) ? "arrow_right_held" : "arrow_right";
				} else {
					drawableName = message.equals(lastMessage) ? "arrow_left_held" : "arrow_left";
				}
			}
			arrowBtn.setBackgroundDrawable(
					DrawableCache.getInstance().loadDrawable(getApplicationContext(), drawableName));
		} catch (OutOfMemoryError e) {
			String drawableName;
			if (rollCount == 0) {
				if (counterClockwise) {
					drawableName = message.equals(lastMessage) ? "arrow_right_red_held" : "arrow_right_red";
				} else {
					drawableName = message.equals(lastMessage) ? "arrow_left_red_held" : "arrow_left_red";
				}
			} else {
				if (counterClockwise) {
					drawableName = message.equals(lastMessage) ? "arrow_right_held" : "arrow_right";
				} else {
					drawableName = message.equals(lastMessage) ? "arrow_left_held" : "arrow_left";
				}
			}
			arrowBtn.setBackgroundDrawable(
					DrawableCache.getInstance().loadDrawable(getApplicationContext(), drawableName));
		}
	}

	/**
	 * Build a looping animation drawable starting from the given frame index.
	 */
	private AnimationDrawable createDiceAnimation(int startIndex, int frameDuration) {
		// Adds every frame once, starting at startIndex and wrapping past the end. With six frames
		// and a start of 4, the order is 4, 5, 0, 1, 2, 3. startIndex must lie within the array,
		// so an empty array fails on the first frame.
		AnimationDrawable anim = new AnimationDrawable();
		AnimationDrawable frames = anim;
		int i = startIndex;
		while (true) {
			frames.addFrame(animDiceDrawables[i], frameDuration);
			if (++i >= animDiceDrawables.length) {
				i = 0;
			}
			// The loop stops when the index wraps back to the start, so no frame is added twice.
			if (startIndex == i) {
				break;
			}
			frames = anim;
		}
		// Not one-shot, so the animation repeats until stopped.
		frames.setOneShot(false);
		return anim;
	}

	/**
	 * Wire up the game board layout: assign views to the layout grid and load
	 * all drawables from the texture cache.
	 */
	private void setupViews() {
		gameBoard.layoutScoreNames(onesLabel, twosLabel, threesLabel, foursLabel, fivesLabel, sixesLabel,
				upperSumLabel, upperBonusLabel, threeOfKindLabel, fourOfKindLabel, fullHouseLabel,
				smallStraightLabel, largeStraightLabel, yatzyLabel, chanceLabel, yatzyBonusLabel, lowerSumLabel,
				grandTotalLabel);
		gameBoard.layoutScoreLabels(onesFirstScore, twosFirstScore, threesFirstScore, foursFirstScore,
				fivesFirstScore, sixesFirstScore, upperSumFirstScore, upperBonusFirstScore, threeOfKindFirstScore,
				fourOfKindFirstScore, fullHouseFirstScore, smallStraightFirstScore, largeStraightFirstScore,
				yatzyFirstScore, chanceFirstScore, yatzyBonusFirstScore, lowerSumFirstScore, grandTotalFirstScore);
		gameBoard.layoutScoreTotals(onesSecondScore, twosSecondScore, threesSecondScore, foursSecondScore,
				fivesSecondScore, sixesSecondScore, upperSumSecondScore, upperBonusSecondScore,
				threeOfKindSecondScore, fourOfKindSecondScore, fullHouseSecondScore, smallStraightSecondScore,
				largeStraightSecondScore, yatzySecondScore, chanceSecondScore, yatzyBonusSecondScore,
				lowerSumSecondScore, grandTotalSecondScore);
		gameBoard.layoutScoreButtons(onesButton, twosButton, threesButton, foursButton, fivesButton, sixesButton,
				threeOfKindButton, fourOfKindButton, fullHouseButton, smallStraightButton, largeStraightButton,
				yatzyButton, chanceButton);

		bannerImage.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_banner_american"));

		DisplayMetrics metrics = AppUtils.getScreenMetrics(this);
		// Phones shrink the banner: tablets use 1.0, small screens 0.8, and others 0.7. At density
		// 2.0 on a normal phone the banner is 340 × 2 × 0.7 = 476 px wide and 195 × 2 × 0.7 = 273
		// px tall, truncated by the int cast.
		double scaleFactor = AppUtils.isTablet(getApplicationContext()) ? 1.0
				: (AppUtils.isSmallScreen(getApplicationContext()) ? 0.8 : 0.7);
		ViewFactory.setRelativeImageSize(bannerImage, (int) (340.0f * metrics.density * scaleFactor),
				(int) (metrics.density * 195.0f * scaleFactor));

		boardImageI.setBackgroundDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "menu_bg"));
		gameBoard.layoutDiceImage(boardImageI);

		boardImageJ.setBackgroundDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "scoreboard_shadow"));
		gameBoard.layoutDivider(boardImageJ);

		backButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
		gameBoard.layoutRollIcon(backButton);

		menuButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
		gameBoard.layoutIcon(menuButton);

		chatButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
		gameBoard.layoutTopIcon(chatButton);

		gameBoard.layoutTextLabel(titleText);
		gameBoard.layoutLabel(finishedImage);
		gameBoard.layoutSubLabel(playerTwoLabel);
		gameBoard.layoutDice(diceAnimImage1, diceAnimImage2, diceAnimImage3, diceAnimImage4, diceAnimImage5);
		gameBoard.layoutTopIcons(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5);

		lockImage1.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage2.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage3.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage4.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		lockImage5.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lock"));
		gameBoard.layoutDiceIcons(new ImageView[] { lockImage1, lockImage2, lockImage3, lockImage4, lockImage5 });

		gameBoard.layoutFooterIcon(adsHeaderImage);

		gameBoard.layoutFooterText(statusLabel);

		rollButton.setImageDrawable(
				DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
		gameBoard.layoutFooterLabel(lowerTotalView);
		gameBoard.layoutBottomIcon(rollButton);
	}

	/**
	 * Restore saved dice values and hold states from persistent storage.
	 * If dice data is corrupted, finish the activity.
	 */
	private void restoreDice() {
		int[] values = new int[DICE_COUNT2];
		FileStorage fileStorage = new FileStorage();
		// The stored text is "dice|rollCount", for example "35526|1", keyed by the game slot. An
		// empty read gives one empty part, so stateParts[0] always exists.
		String[] stateParts = fileStorage.readText(getApplicationContext(),
				"currentDicesAY" + gameEngine.getSlotId()).split("\\|");
		String diceString = stateParts[0];

		// An empty dice string restores nothing and leaves the board as it was.
		if (!diceString.equals("")) {
			try {
				// The dice string must hold at least five characters. Only a non-digit is caught
				// below.
				values[0] = Integer.parseInt(diceString.substring(0, 1));
				values[1] = Integer.parseInt(diceString.substring(1, 2));
				values[2] = Integer.parseInt(diceString.substring(2, 3));
				values[3] = Integer.parseInt(diceString.substring(3, 4));
				values[4] = Integer.parseInt(diceString.substring(4, 5));
			} catch (NumberFormatException e) {
				if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
				// On a non-numeric dice string the current dice are saved, then the activity
				// finishes without restoring anything.
				saveCurrentDice();
				finish();
				return;
			}

			// Tags are set before the images because getDiceValues reads them later when a die's
			// flag is set.
			gameEngine.setCurrentDice(diceString);

			diceImage1.setTag(values[0]);
			diceImage2.setTag(values[1]);
			diceImage3.setTag(values[2]);
			diceImage4.setTag(values[3]);
			diceImage5.setTag(values[4]);

			diceImage1.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[0])));
			diceImage2.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[1])));
			diceImage3.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[2])));
			diceImage4.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[3])));
			diceImage5.setImageDrawable(DrawableCache.getInstance()
					.loadDrawable(getApplicationContext(), formatDiceName(false, values[4])));

			setDiceButtonsEnabled(true);

			diceImage1.setVisibility(View.VISIBLE);
			diceImage2.setVisibility(View.VISIBLE);
			diceImage3.setVisibility(View.VISIBLE);
			diceImage4.setVisibility(View.VISIBLE);
			diceImage5.setVisibility(View.VISIBLE);

			// split drops trailing empty parts, so "35526|" yields a single part. Hence the length
			// check.
			if (stateParts.length > 1) {
				String rollStr = stateParts[1];
				if (!rollStr.equals("")) {
					gameEngine.setRollCount(Integer.parseInt(rollStr));
					// Only roll counts 0, 1 and 3 store a dice state. Any other count updates the
					// roll count alone.
					if (rollStr.equals("0")) {
						gameEngine.storeStateZero(diceString);
					} else if (rollStr.equals("1")) {
						gameEngine.storeStateOne(diceString);
					} else if (rollStr.equals("3")) {
						gameEngine.storeStateThree(diceString);
					}
				}
			}

			// Score buttons are refreshed only after the roll count and state are in place.
			updateScoreButtons();
			refreshScoreButtons();
		}
	}

	/**
	 * Show the game over dialog with results and available actions.
	 */
	private void showGameOverDialog() {
		// -1 means no pending choice. The dialog handlers store the tapped index through
		// setRollsLeft and read it back on OK.
		pendingCount = -1;
		statusLabel.setText(R.string.gameover);
		statusLabel.setSelected(true);

		// Equal totals use the tie text. Otherwise a winner code of 1 names the player as winner
		// and any other code names the opponent. The format arguments are winner, player, player
		// score, opponent, opponent score.
		String message = (gameEngine.totalScore() == gameEngine.totalScoreAlt())
				? String.format(getString(R.string.this_game_is_finished_tie),
						gameEngine.getPlayerName(), gameEngine.totalScore(), gameEngine.getOpponentName(),
						gameEngine.totalScoreAlt())
				: String.format(getString(R.string.this_game_is_finished),
						gameEngine.getWinnerCode() == 1 ? gameEngine.getPlayerName() : gameEngine.getOpponentName(),
						gameEngine.getPlayerName(), gameEngine.totalScore(), gameEngine.getOpponentName(),
						gameEngine.totalScoreAlt());

		// The list positions must match the cases in the OK handler below: 0 saves, 1 invites, and
		// 2, the share entry, exists only in premium builds.
		String[] options = AppConstants.IS_PREMIUM
				? new String[] {
						getString(R.string.save_scoreboard_as_image),
						getString(R.string.invite_to_rematch),
						getString(R.string.share_result_on_facebook) }
				: new String[] {
						getString(R.string.save_scoreboard_as_image),
						getString(R.string.invite_to_rematch) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		View dialogView = LayoutInflater.from(this).inflate(R.layout.message_selection, null);
		((TextView) dialogView.findViewById(R.id.message)).setText(message);
		ListView listView = (ListView) dialogView.findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, options));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setRollsLeft(YahtzeeGameBoardActivity.this, position);
			}
		});

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (getRollsLeft(YahtzeeGameBoardActivity.this)) {
				case 0:
					saveScoreboardAsImage(YahtzeeGameBoardActivity.this);
					break;
				case 1:
					inviteToRematch(YahtzeeGameBoardActivity.this);
					break;
				case 2:
					if (AppConstants.IS_PREMIUM) {
						shareResultOnFacebook(YahtzeeGameBoardActivity.this);
					}
					break;
				}
				// Reset to -1 after every OK, so a later OK with nothing tapped matches no case
				// and does nothing.
				setRollsLeft(YahtzeeGameBoardActivity.this, -1);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Show the in-game menu dialog with options for chat, save, share, etc.
	 */
	private void showGameMenu() {
		pendingCount = -1;
		// With no engine, no menu is shown.
		if (gameEngine != null) {
			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
			menuBuilder.setTitle(R.string.game_menu);
			menuBuilder.setIcon(R.mipmap.ic_launcher);

			String chatLabel = getString(R.string.chat_with_opponent);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Both branches give the same chat label.
			if (prefs.getBoolean("chat", false)) {
				chatLabel = getString(R.string.chat_with_opponent);
			}

			// Opponent kind 1 gets a resign entry at index 3. Other opponents get share at index
			// 3, and only in premium builds. The OK handler's case 3 depends on this order.
			if (gameEngine.getOpponentKind() == 1) {
				// -1 means no item is preselected, so OK without a tap falls through every case.
				menuBuilder.setSingleChoiceItems(new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image),
						chatLabel,
						getString(R.string.resign_from_game) }, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setRollsLeft(YahtzeeGameBoardActivity.this, which);
							}
						});
			} else {
				menuBuilder.setSingleChoiceItems(AppConstants.IS_PREMIUM
						? new CharSequence[] {
								getString(R.string.add_to_friends_list),
								getString(R.string.save_scoreboard_as_image),
								chatLabel,
								getString(R.string.share_result_on_facebook) }
						: new CharSequence[] {
								getString(R.string.add_to_friends_list),
								getString(R.string.save_scoreboard_as_image),
								chatLabel }, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setRollsLeft(YahtzeeGameBoardActivity.this, which);
							}
						});
			}

			menuBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (getRollsLeft(YahtzeeGameBoardActivity.this)) {
					case 0:
						addToFriendsList(YahtzeeGameBoardActivity.this);
						break;
					case 1:
						saveScoreboardAsImage(YahtzeeGameBoardActivity.this);
						break;
					case 2:
						openChat(YahtzeeGameBoardActivity.this);
						break;
					case 3:
						// Resigning asks for a second confirmation, and only its positive button
						// calls resignGame.
						if (getGameEngine(YahtzeeGameBoardActivity.this).getOpponentKind() == 1) {
							new AlertDialog.Builder(YahtzeeGameBoardActivity.this)
									.setTitle(R.string.really_resign)
									.setIcon(R.mipmap.ic_launcher)
									.setMessage(R.string.you_will_be_punished)
									.setPositiveButton(R.string.resign, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											resignGame(YahtzeeGameBoardActivity.this);
										}
									})
									.setNegativeButton(R.string.cancel, null)
									.show();
						} else if (AppConstants.IS_PREMIUM) {
							shareResultOnFacebook(YahtzeeGameBoardActivity.this);
						}
						break;
					}
					// Cleared after every OK so a stale selection cannot fire on a later dialog.
					setRollsLeft(YahtzeeGameBoardActivity.this, -1);
				}
			});

			menuBuilder.setNegativeButton(R.string.cancel, null);
			menuBuilder.show();
		}
	}

	/**
	 * Map the log text to a played category number.
	 */
	private int getPlayedCategory() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The yatzy row's wording follows the saved board title, which defaults to "Yatzy", so
		// category 14 matches "played Yatzy" unless that preference was changed.
		String saved = prefs.getString("yahtzee_gameboard_title", "Yatzy");

		String playedKey = "played " + saved;
		String logText = gameEngine.getPlayedText();

		// Returns 0 when the log names no category. The numbers follow the row order given to
		// layoutScoreNames, where 7 and 8 are the upper sum and bonus rows, so they are never
		// returned.
		int category = 0;
		// The first match wins, and contains is case-sensitive.
		if (logText.contains("played ones")) category = 1;
		else if (logText.contains("played twos")) category = 2;
		else if (logText.contains("played threes")) category = 3;
		else if (logText.contains("played fours")) category = 4;
		else if (logText.contains("played fives")) category = 5;
		else if (logText.contains("played sixes")) category = 6;
		else if (logText.contains("played 3 of a kind")) category = 9;
		else if (logText.contains("played 4 of a kind")) category = 10;
		else if (logText.contains("played full house")) category = 11;
		else if (logText.contains("played small straight")) category = 12;
		else if (logText.contains("played large straight")) category = 13;
		else if (logText.contains(playedKey)) category = 14;
		else if (logText.contains("played chance")) category = 15;

		return category;
	}

}

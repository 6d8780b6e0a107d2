package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.ScreenUtils;
import com.dradebex.utils.VersionChecker;
import com.dradebex.utils.ViewUtils;

import java.util.Random;

public class MaxiYatzyGameBoardActivity extends Activity {

	private ImageView chatButton;

	private TextView playerScore8;

	private Button categoryButton14;

	private ImageView lockImage1;

	private TextView playerScore9;

	private Button categoryButton15;

	private ImageView lockImage2;

	private TextView playerScore10;

	private Button categoryButton16;

	private ImageView lockImage3;

	private TextView playerScore11;

	private Button categoryButton17;

	private ImageView lockImage4;

	private TextView playerScore12;

	private Button categoryButton18;

	private ImageView lockImage5;

	private TextView playerScore13;

	private Button categoryButton19;

	private ImageView lockImage6;

	private TextView playerScore14;

	private Button categoryButton20;

	private ImageView diceImage1;

	private TextView playerScore15;

	private TextView playerNameText;

	private ImageView diceImage2;

	private TextView playerScore16;

	private TextView playerTotalText;

	private ImageView diceImage3;

	private TextView playerScore17;

	private TextView opponentNameText;

	private ImageView diceImage4;

	private TextView playerScore18;

	private TextView opponentTotalText;

	private ImageView diceImage5;

	private TextView playerScore19;

	private TextView statusText;

	private ImageView diceImage6;

	private TextView playerScore20;

	private ImageView turnIndicator;

	private ImageView diceSlot1;

	private TextView playerScore21;

	private ImageView diceSlot2;

	private TextView playerScore22;

	private ImageView diceSlot3;

	private TextView playerScore23;

	private ImageView diceSlot4;

	private TextView opponentScore1;

	private ImageView diceSlot5;

	private TextView opponentScore2;

	private ImageView diceSlot6;

	private TextView opponentScore3;

	private ImageView rollButton;

	private TextView opponentScore4;

	private TextView chatCounter;

	private TextView opponentScore5;

	private TextView rollsLeftText;

	private TextView opponentScore6;

	private TextView rowLabel1;

	private TextView opponentScore7;

	private TextView rowLabel2;

	private TextView opponentScore8;

	private TextView rowLabel3;

	private TextView opponentScore9;

	private TextView rowLabel4;

	private TextView opponentScore10;

	private TextView rowLabel5;

	private TextView opponentScore11;

	private GameLayout2 game;

	private TextView rowLabel6;

	private TextView opponentScore12;

	private RelativeLayout boardLayout;

	private TextView rowLabel7;

	private TextView opponentScore13;

	private ScoreSheet game2;

	private TextView rowLabel8;

	private TextView opponentScore14;

	private TextView rowLabel9;

	private TextView opponentScore15;

	private int selectedIndex;

	private ImageView boardImage;

	private TextView rowLabel10;

	private TextView opponentScore16;

	private TextView rowLabel11;

	private TextView opponentScore17;

	private String userId;

	private TextView rowLabel12;

	private TextView opponentScore18;

	private TextView rowLabel13;

	private TextView opponentScore19;

	private ImageView bannerImage;

	private TextView rowLabel14;

	private TextView opponentScore20;

	private String lastSummary;

	private TextView rowLabel15;

	private TextView opponentScore21;

	private TextView rowLabel16;

	private TextView opponentScore22;

	private ImageView menuBackground;

	private TextView rowLabel17;

	private TextView opponentScore23;

	private TextView rowLabel18;

	private Button categoryButton1;

	private ImageView scoreboardShadow;

	private TextView rowLabel19;

	private Button categoryButton2;

	private ImageView backButton;

	private TextView rowLabel20;

	private Button categoryButton3;

	private ImageView menuButton;

	private TextView rowLabel21;

	private Button categoryButton4;

	private TextView rowLabel22;

	private Button categoryButton5;

	private TextView rowLabel23;

	private Button categoryButton6;

	private RelativeLayout overlayLayout;

	private TextView playerScore1;

	private Button categoryButton7;

	private TextView playerScore2;

	private Button categoryButton8;

	private TextView playerScore3;

	private Button categoryButton9;

	private TextView playerScore4;

	private Button categoryButton10;

	private TextView playerScore5;

	private Button categoryButton11;

	private TextView playerScore6;

	private Button categoryButton12;

	private TextView playerScore7;

	private Button categoryButton13;

	private boolean dice1Held = false;

	private boolean dice2Held = false;

	private boolean dice3Held = false;

	private boolean dice4Held = false;

	private boolean dice5Held = false;

	private boolean dice6Held = false;

	private boolean gameOverProcessed = false;

	private boolean soundEnabled = true;

	private String currentPlayerName = "";

	protected boolean adsEnabled = false;

	private boolean rolling = false;

	/** Restores the dice stored as "<six digits>|<roll state>|<count>". */
	private void restoreDice() {
		int[] dices = new int[6];
		FileStorage storage = new FileStorage();
		String value = storage.readText(getApplicationContext(), "currentDicesMaxi" + game2.getGameId());
		// The separator is escaped because split takes a regular expression, where a bare "|"
		// would split between every character. A stored "" yields a single empty part, which the
		// check below treats as nothing to restore.
		String[] parts = value.split("\\|");
		String text = parts[0];
		if (!text.equals("")) {
			try {
				// Each of the first six characters is one die face, so "135246" gives 1, 3, 5, 2,
				// 4, 6 for dice one to six.
				dices[0] = Integer.parseInt(text.substring(0, 1));
				dices[1] = Integer.parseInt(text.substring(1, 2));
				dices[2] = Integer.parseInt(text.substring(2, 3));
				dices[3] = Integer.parseInt(text.substring(3, 4));
				dices[4] = Integer.parseInt(text.substring(4, 5));
				dices[5] = Integer.parseInt(text.substring(5, 6));
			} catch (NumberFormatException e) {
				if (AppConstants.DEBUG_LOGGING) {
					e.printStackTrace();
				}
				// A non-digit in the dice text closes the board instead of showing a partly filled
				// tray. The return keeps the half-parsed array from reaching the views.
				finish();
				return;
			}
			game2.setCurrentDice(text);

			// The tags hold the face values that getDiceValues reads back for held dice, so they
			// must be set before any roll uses a held die.
			diceImage1.setTag(Integer.valueOf(dices[0]));
			diceImage2.setTag(Integer.valueOf(dices[1]));
			diceImage3.setTag(Integer.valueOf(dices[2]));
			diceImage4.setTag(Integer.valueOf(dices[3]));
			diceImage5.setTag(Integer.valueOf(dices[4]));
			diceImage6.setTag(Integer.valueOf(dices[5]));
			DrawableCache cache = DrawableCache.getInstance();
			diceImage1.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[0])));
			diceImage2.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[1])));
			diceImage3.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[2])));
			diceImage4.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[3])));
			diceImage5.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[4])));
			diceImage6.setImageDrawable(cache.loadDrawable(getApplicationContext(), diceImageName(false, dices[5])));
			setDiceEnabled(true);
			diceImage1.setVisibility(View.VISIBLE);
			diceImage2.setVisibility(View.VISIBLE);
			diceImage3.setVisibility(View.VISIBLE);
			diceImage4.setVisibility(View.VISIBLE);
			diceImage5.setVisibility(View.VISIBLE);
			diceImage6.setVisibility(View.VISIBLE);

			if (parts.length > 1) {
				String value2 = parts[1];
				if (!value2.equals("")) {
					game2.setRollState(Integer.parseInt(value2));
					// Roll state "0" records the dice as the first roll, "1" as the second and "3"
					// as the third. Any other value, such as "2", only sets the state.
					if (value2.equals("0")) {
						game2.setFirstRollDice(text);
					} else if (value2.equals("1")) {
						game2.setSecondRollDice(text);
					} else if (value2.equals("3")) {
						game2.setThirdRollDice(text);
					}
				}

				String value3 = parts[2];
				if (value3 != null) {
					if (!value3.equals("")) {
						// The third field is a count passed with userId to setSavedRolls. An empty
						// field leaves the saved rolls untouched.
						int level = Integer.parseInt(value3);
						game2.setSavedRolls(userId, level);
					}
				}
			}

			// The buttons are refreshed only after the dice and roll state are in game2, so they
			// are built from the restored values.
			updateScoreButtons();
			updateCategoryButtons();
		}
	}

	private void setupViews() {
		// Arguments are positional: 23 row labels and score cells per side but only 20 category
		// buttons, so the order here fixes which view gets which row.
		this.game.layoutRowLabels(rowLabel1, rowLabel2, rowLabel3, rowLabel4, rowLabel5, rowLabel6, rowLabel7, rowLabel8, rowLabel9, rowLabel10, rowLabel11, rowLabel12, rowLabel13, rowLabel14, rowLabel15, rowLabel16, rowLabel17, rowLabel18, rowLabel19, rowLabel20, rowLabel21, rowLabel22, rowLabel23);

		this.game.layoutPlayerScores(playerScore1, playerScore2, playerScore3, playerScore4, playerScore5, playerScore6, playerScore7, playerScore8, playerScore9, playerScore10, playerScore11, playerScore12, playerScore13, playerScore14, playerScore15, playerScore16, playerScore17, playerScore18, playerScore19, playerScore20, playerScore21, playerScore22, playerScore23);

		this.game.layoutOpponentScores(opponentScore1, opponentScore2, opponentScore3, opponentScore4, opponentScore5, opponentScore6, opponentScore7, opponentScore8, opponentScore9, opponentScore10, opponentScore11, opponentScore12, opponentScore13, opponentScore14, opponentScore15, opponentScore16, opponentScore17, opponentScore18, opponentScore19, opponentScore20, opponentScore21, opponentScore22, opponentScore23);

		this.game.layoutButtons(categoryButton1, categoryButton2, categoryButton3, categoryButton4, categoryButton5, categoryButton6, categoryButton7, categoryButton8, categoryButton9, categoryButton10, categoryButton11, categoryButton12, categoryButton13, categoryButton14, categoryButton15, categoryButton16, categoryButton17, categoryButton18, categoryButton19, categoryButton20);

		DrawableCache cache = DrawableCache.getInstance();
		bannerImage.setImageDrawable(cache.loadDrawable(getApplicationContext(), "gametype_banner_maxi"));

		// The banner is scaled down on smaller screens
		DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this);
		// Example: a density of 1.5 on a small screen gives 340 × 1.5 × 0.7 = 357 px by 195 × 1.5
		// × 0.7 = 204.75, truncated to 204 px.
		double scale;
		if (ScreenUtils.isLargeScreen(getApplicationContext())) {
			scale = 1.0;
		} else if (ScreenUtils.isMediumScreen(getApplicationContext())) {
			scale = 0.8;
		} else {
			scale = 0.7;
		}
		float density = metrics.density;
		ViewUtils.setSize(bannerImage, (int) (340.0F * density * scale), (int) (density * 195.0F * scale));

		// Each drawable is set before its layout call for the same view.
		menuBackground.setBackgroundDrawable(cache.loadDrawable(getApplicationContext(), "menu_bg"));
		this.game.layoutMenuBackground(menuBackground);

		scoreboardShadow.setBackgroundDrawable(cache.loadDrawable(getApplicationContext(), "scoreboard_shadow"));
		this.game.layoutScoreboardShadow(scoreboardShadow);

		backButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_back"));
		this.game.layoutBackButton(backButton);

		menuButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_menu"));
		this.game.layoutMenuButton(menuButton);

		chatButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "button_chat"));
		this.game.layoutChatButton(chatButton);

		this.game.layoutChatCounter(chatCounter);

		this.game.layoutPlayerLabel(playerNameText);

		this.game.layoutPlayerLabel(playerTotalText);

		this.game.layoutOpponentLabel(opponentNameText);

		this.game.layoutOpponentLabel(opponentTotalText);

		this.game.layoutDiceSlots(diceSlot1, diceSlot2, diceSlot3, diceSlot4, diceSlot5, diceSlot6);

		this.game.layoutDiceTray(diceImage1, diceImage2, diceImage3, diceImage4, diceImage5, diceImage6);

		lockImage1.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		lockImage2.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		lockImage3.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		lockImage4.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		lockImage5.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));
		lockImage6.setImageDrawable(cache.loadDrawable(getApplicationContext(), "lock"));

		// The locks are passed as an array in the order lockImage1 to lockImage6.
		this.game.layoutLocks(new ImageView[] {lockImage1, lockImage2, lockImage3, lockImage4, lockImage5, lockImage6});

		this.game.layoutTurnIndicator(turnIndicator);

		this.game.layoutStatusText(statusText);

		rollButton.setImageDrawable(cache.loadDrawable(getApplicationContext(), "roll_black"));

		this.game.layoutRollsLeftText(rollsLeftText);

		this.game.layoutRollButton(rollButton);
	}

	private void gameResult() {
		// -1 matches no case in the OK handler's switch, so pressing OK without picking does
		// nothing.
		selectedIndex = -1;
		statusText.setText(R.string.gameover);
		statusText.setSelected(true);

		String reportHeader;
		// A tie uses its own text with both names and totals. Otherwise the winner's name comes
		// first: getWinner() == 1 picks the player, and any other value picks the opponent.
		if (game2.totalScore() == game2.totalScoreOpponent()) {
			reportHeader = String.format(getString(R.string.this_game_is_finished_tie), game2.getPlayerName(), game2.totalScore(), game2.getOpponentName(), game2.totalScoreOpponent());
		} else {
			reportHeader = String.format(getString(R.string.this_game_is_finished), game2.getWinner() == 1 ? game2.getPlayerName() : game2.getOpponentName(), game2.getPlayerName(), game2.totalScore(), game2.getOpponentName(), game2.totalScoreOpponent());
		}

		String[] availableReports;
		// List positions must match the switch below: 0 saves the image, 1 invites to a rematch,
		// and 2 (share) exists only in the premium list. Case 2 checks the flag again.
		if (AppConstants.IS_PREMIUM) {
			availableReports = new String[] {
					getString(R.string.save_scoreboard_as_image),
					getString(R.string.invite_to_rematch),
					getString(R.string.share_result_on_facebook)};
		} else {
			availableReports = new String[] {
					getString(R.string.save_scoreboard_as_image),
					getString(R.string.invite_to_rematch)};
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.mipmap.ic_launcher);
		dialogBuilder.setTitle(R.string.gameover);

		LayoutInflater dialogInflater = LayoutInflater.from(this);
		View dialogView = dialogInflater.inflate(R.layout.message_selection, null);

		TextView messageView = (TextView) dialogView.findViewById(R.id.message);
		messageView.setText(reportHeader);

		ListView reportList = (ListView) dialogView.findViewById(R.id.list);
		ArrayAdapter<String> reportAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, availableReports);

		reportList.setAdapter(reportAdapter);
		reportList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A tap only records the position; the action runs when OK is pressed.
				setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
			}
		});

		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						switch (getSelectedIndex(MaxiYatzyGameBoardActivity.this)) {
						case 0:
							saveScoreboardImage(MaxiYatzyGameBoardActivity.this);
							break;
						case 1:
							inviteToRematch(MaxiYatzyGameBoardActivity.this);
							break;
						case 2:
							if (AppConstants.IS_PREMIUM) {
								shareResultOnFacebook(MaxiYatzyGameBoardActivity.this);
							}
							break;
						}

						// The choice is cleared after acting so it is not carried into the next
						// dialog.
						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.create().show();

	}

	/**
	 * Maps the last move text to category numbers 1 to 20, and to 0 when no phrase matches. The
	 * first match wins and the match is case-sensitive, so the text must carry these exact
	 * phrases.
	 */
	private int getPlayedCategoryIndex() {
		if (game2.getLastMoveText().contains("played ones")) {
			return 1;
		} else if (game2.getLastMoveText().contains("played twos")) {
			return 2;
		} else if (game2.getLastMoveText().contains("played threes")) {
			return 3;
		} else if (game2.getLastMoveText().contains("played fours")) {
			return 4;
		} else if (game2.getLastMoveText().contains("played fives")) {
			return 5;
		} else if (game2.getLastMoveText().contains("played sixes")) {
			return 6;
		} else if (game2.getLastMoveText().contains("played one pair")) {
			return 7;
		} else if (game2.getLastMoveText().contains("played two pairs")) {
			return 8;
		} else if (game2.getLastMoveText().contains("played three pairs")) {
			return 9;
		} else if (game2.getLastMoveText().contains("played 3 of a kind")) {
			return 10;
		} else if (game2.getLastMoveText().contains("played 4 of a kind")) {
			return 11;
		} else if (game2.getLastMoveText().contains("played 5 of a kind")) {
			return 12;
		} else if (game2.getLastMoveText().contains("played small straight")) {
			return 13;
		} else if (game2.getLastMoveText().contains("played large straight")) {
			return 14;
		} else if (game2.getLastMoveText().contains("played full straight")) {
			return 15;
		} else if (game2.getLastMoveText().contains("played full house")) {
			return 16;
		}else if (game2.getLastMoveText().contains("played castle")) {
			return 17;
		}else if (game2.getLastMoveText().contains("played tower")) {
			return 18;
		}else if (game2.getLastMoveText().contains("played chance")) {
			return 19;
		} else if (game2.getLastMoveText().contains("played MAXI YATZY")) {
			return 20;
		}
		return 0;
	}

	private void gameMenu() {
		// The choice is reset before the null check, so it is cleared even when no menu is shown.
		selectedIndex = -1;
		if (game2 == null) {
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.game_menu);
		dialogBuilder.setIcon(R.mipmap.ic_launcher);

		String chat = getString(R.string.chat_with_opponent);
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
			chat = getString(R.string.chat_with_opponent);
		}

		CharSequence[] availableOptions = null;

		// In game mode 1 the fourth option is resign. In other modes it is share, and only in
		// premium builds.
		if (game2.getGameMode() == 1) {
			availableOptions = new CharSequence[] {
					getString(R.string.add_to_friends_list),
					getString(R.string.save_scoreboard_as_image), chat,
					getString(R.string.resign_from_game) };

			// Multiplayer
			dialogBuilder.setSingleChoiceItems(availableOptions, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int position) {
							setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
						}
					});
		} else {
			if (AppConstants.IS_PREMIUM) {
				availableOptions = new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image), chat,
						getString(R.string.share_result_on_facebook) };
			} else {
				availableOptions = new CharSequence[] {
						getString(R.string.add_to_friends_list),
						getString(R.string.save_scoreboard_as_image), chat };
			}
			dialogBuilder.setSingleChoiceItems(availableOptions, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setSelectedIndex(MaxiYatzyGameBoardActivity.this, which);
						}
					});
		}

		dialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (getSelectedIndex(MaxiYatzyGameBoardActivity.this)) {
						case 0:
							addToFriendsList(MaxiYatzyGameBoardActivity.this);
							break;
						case 1:
							saveScoreboardImage(MaxiYatzyGameBoardActivity.this);
							break;
						case 2:
							openChat(MaxiYatzyGameBoardActivity.this);
							break;
						// Index 3 is resolved by game mode again. Outside mode 1 without premium
						// the list has three items, so this case cannot be reached there.
						case 3:
							if (getGameEngine(MaxiYatzyGameBoardActivity.this).getGameMode() == 1) {
								// Resigning needs a second confirmation; resignFromGame runs only
								// from its positive button.
								new AlertDialog.Builder(
										MaxiYatzyGameBoardActivity.this)
										.setTitle(R.string.really_resign)
										.setIcon(R.mipmap.ic_launcher)
										.setMessage(R.string.you_will_be_punished)
										.setPositiveButton(R.string.resign,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														resignFromGame(MaxiYatzyGameBoardActivity.this);
													}
												}).setNegativeButton(R.string.cancel, null).show();
							} else if (AppConstants.IS_PREMIUM) {
								shareResultOnFacebook(MaxiYatzyGameBoardActivity.this);
							}
							break;
						}

						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.show();
	}

	private void fetchServerStatus() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String email = preferences.getString("email", "");
		// The "allow_http" preference, off by default, is passed with the email to the request.
		boolean httpRequests = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false);
		ServerRequests.loadMessageCountAndVersion(this, email, httpRequests, new ResponseCallback() {

			@Override
			public void onResponse(final String info) {
				// The parsing and any finish() call are posted to the UI handler so they run on
				// its thread rather than in the callback.
				getUiHandler(MaxiYatzyGameBoardActivity.this).post(new Runnable() {

					@Override
					public void run() {
						// Each line is "<TAG> <data>", e.g. "MESSAGE <id>|<count>"
						String[] responseSplit = info.split("\\n");
						for (int i=0;i<responseSplit.length;i++) {
							// The tag is the first seven characters and the data starts after the
							// separator at index 7. Both "MESSAGE" and "VERSION" are seven letters
							// long. "MESSAGE 42|3" gives tag "MESSAGE" and text "42|3".
							String tagName = responseSplit[i].substring(0, 7);
							String text = responseSplit[i].substring(8);

							if (tagName.equals("MESSAGE")) {
								String[] parts = text.split("\\|");
								// Only an id and a count are accepted; other field counts are
								// ignored. The count is stored only while the "chat" preference is
								// on.
								if (parts.length == 2) {
									String mailId = parts[0];
									int count = Integer.parseInt(parts[1]);
									if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
										CountStore.getInstance().setCount(mailId, count);
									}
								}
							} else if (tagName.equals("VERSION")) {
								try {
									// App version check
									String[] split = text.split("\\|");

									if (AppConstants.DEBUG_LOGGING) {
										Log.d(getTagName(), "response: "+ text);
									}
									// Any exception from the version check closes the activity.
									// Lines with other tags are skipped.
									VersionChecker.isUpToDate(MaxiYatzyGameBoardActivity.this, split);
								} catch (Exception e) {
									if (AppConstants.DEBUG_LOGGING) {
										e.printStackTrace();
									}
									finish();
								}
							}
						}
					}
				});
			}

			// A failed request changes nothing: stored counts stay as they were and no version
			// check runs.
			@Override
			public void onError(ServerError result) {
			}
		});
	}

	private void showRematchDialog() {
		selectedIndex = -1;
		String[] choices = new String[] {
				getString(R.string.save_scoreboard_as_image),
				getString(R.string.invite_to_rematch) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.message_selection, null);

		TextView txtmsg = (TextView) view.findViewById(R.id.message);
		// This dialog shows the last move text rather than a score summary. Its positions are 0
		// for saving the image and 1 for a rematch.
		txtmsg.setText(game2.getLastMoveText());

		ListView listview = (ListView) view.findViewById(R.id.list);
		// generate the adapter and set to ListView
		ArrayAdapter<String> listadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices);
		listview.setAdapter(listadapter);

		listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,long id) {
				setSelectedIndex(MaxiYatzyGameBoardActivity.this, position);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						switch (getSelectedIndex(MaxiYatzyGameBoardActivity.this)) {
						case 0:
							saveScoreboardImage(MaxiYatzyGameBoardActivity.this);
							break;
						case 1:
							inviteToRematch(MaxiYatzyGameBoardActivity.this);
							break;
						}

						setSelectedIndex(MaxiYatzyGameBoardActivity.this, -1);

					}
				});

		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog2 = builder.create();
		dialog2.show();
	}

	/** Returns held dice from their tags and rolls new values for the others. */
	private int[] getDiceValues() {
		// A held die keeps the Integer in its tag, so every held die needs a tag set first. A free
		// die gets nextInt(6) + 1, a face from 1 to 6. The new values are not written back to the
		// tags here.
		return new int[] {

				dice1Held ? ((Integer) diceImage1.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice2Held ? ((Integer) diceImage2.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice3Held ? ((Integer) diceImage3.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice4Held ? ((Integer) diceImage4.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice5Held ? ((Integer) diceImage5.getTag()).intValue()
						: new Random().nextInt(6) + 1,
				dice6Held ? ((Integer) diceImage6.getTag()).intValue()
						: new Random().nextInt(6) + 1 };
	}

}

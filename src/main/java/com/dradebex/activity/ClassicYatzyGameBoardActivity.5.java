package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.VersionChecker;

public class ClassicYatzyGameBoardActivity extends Activity {

	private TextView gameInfo;


	private int currentGameID;

	private static final String TAG;



	private boolean firstAdLoad = true;


	private GameLayout game;

	private RelativeLayout layout;


	private TextView playerOneName;



	public static final String GAME_ID = "gameID";
	private GameRecord gs;
	private Button onesButton, twosButton, threesButton, foursButton,
			fivesButton, categoryButton6, onePairButton, twoPairsButton,
			threeOfKindButton, fourOfKindButton, smallStraightButton,
			largeStraightButton, fullHouseButton, chanceButton,
			yatzyButton;

	private TextView statusText;

	private TextView boardBTwos;


	private ImageView bonusImage;

	private ImageView diceImage2;

	private ImageView diceImage32;

	private ImageView diceFour;

	private ImageView diceFive;


	private int currentRound;


	private Drawable[] images2;




	private final static int OPPONENT = 2;



	private TextView boardACategory12;

	private TextView boardACategory9;
	private AdListenerImpl adListener = new AdListenerImpl();

	private String currentPlayer;
	private static final int OPTION_SAVE_SCOREBOARD = 1;
	private static final int OPTION_CHAT = 2;
	private static final int OPTION_RESIGN = 3;



	private void restoreDice() {

		int[] values = new int[5];
		int location;
		location = gs.getLocation();
		String state = "currentDices" + location;

		FileStorage fs = new FileStorage();
		String sotkaa = fs.readText(getApplicationContext(),
				state);
		// Stored form is "<five digits>|<roll count>", for example "36152|1", read from the file
		// named "currentDices" plus the game location.
		String[] strings = sotkaa.split("\\|"); // Dice values | Counters

		String with = strings[0]; // No dice values yet (game just started)
		// An empty dice field returns before any view is touched, so the dice keep their layout
		// state.
		if (with.equals("")) {
			return;
		}

		// The first five characters must each be one digit. A shorter string throws
		// StringIndexOutOfBoundsException, which this catch does not handle.
		try {
			// Add values to array 1 - 5
			values[0] = Integer.parseInt(with.substring(0, 1));
			values[1] = Integer.parseInt(with.substring(1, 2));
			values[2] = Integer.parseInt(with.substring(2, 3));
			values[3] = Integer.parseInt(with.substring(3, 4));
			values[4] = Integer.parseInt(with.substring(4, 5));

		} catch (NumberFormatException e) {
			if (AppConstants.DEBUG) {
				e.printStackTrace();
			}
			// A non-numeric die saves the current dice, then closes the board rather than showing
			// partial values.
			saveCurrentDice();

			finish();
			return;
		}
		gs.setCurrentDice(with);


		// Each die view keeps its value as its tag, alongside the image built from that value.
		bonusImage.setTag(values[0]);
		diceImage2.setTag(values[1]);
		diceImage32.setTag(values[2]);
		diceFour.setTag(values[3]);
		diceFive.setTag(values[4]);
		bonusImage
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), 	buildDiceImageName(false, values[0])));
		diceImage2
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), buildDiceImageName(false, values[1])));
		diceImage32
				.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), 	buildDiceImageName(false, values[2])));
		diceFour.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(),  buildDiceImageName(false, values[3])));
		diceFive.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(),  buildDiceImageName(false, values[4])));

		setDiceEnabled(true);
		bonusImage.setVisibility(View.VISIBLE);
		diceImage2.setVisibility(View.VISIBLE);
		diceImage32.setVisibility(View.VISIBLE);
		diceFour.setVisibility(View.VISIBLE);
		diceFive.setVisibility(View.VISIBLE);

		if (strings.length > 1) {
			String rolls = strings[1];
			if (!rolls.equals("")) {
				// A roll count that is not a number throws here, after the dice are already shown.
				gs.setRolls(Integer.parseInt(rolls));
				if (rolls.equals("0")) {
					gs.setFirstRoll(with);
				} else if (rolls.equals("1")) {
					gs.setSecondRoll(with);
				} else if (rolls.equals("3")) {
					gs.setThirdRoll(with);
				}
			}
		}


		// Buttons are refreshed first, then highlighted, so highlighting works on the enabled
		// state.
		updateCategoryButtons();
		highlightAvailableCategories();
	}


	private void showGameMenu() {

		// Reset before building the dialog; OK reads the choice back through getCurrentRound, and
		// the reset to -1 after each OK keeps a stale choice from carrying into the next dialog.
		currentRound = -1;

		DialogInterface.OnClickListener selectionListener;
		// Without a game record there is nothing to show and no dialog opens.
		if (gs == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.game_menu);
		builder.setIcon(R.mipmap.ic_launcher);
		String chatCaption = getString(R.string.chat_with_opponent);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean("chat", false)) {
			chatCaption = getString(R.string.chat_with_opponent);
		}
		CharSequence[] menu2Items;
		// Status 1 adds resign as the fourth item. Any other status adds Facebook sharing as the
		// fourth item, but only when it is enabled.
		if (gs.getStatus() == 1) {
			menu2Items = new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption, getString(R.string.resign_from_game)};
			selectionListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int it) {
					setRollCount(ClassicYatzyGameBoardActivity.this, it);


				}
			};
			// -1 starts the list with no item checked, so OK with no pick matches no case.
			builder.setSingleChoiceItems(menu2Items, -1, selectionListener);
		} else {

			CharSequence[] gameOverMenuItems = AppConstants.FACEBOOK_ENABLED ?
					 new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption, getString(R.string.share_result_on_facebook)}
					: new CharSequence[]{getString(R.string.add_to_friends_list), getString(R.string.save_scoreboard_as_image), chatCaption};
			selectionListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int it) {
					setRollCount(ClassicYatzyGameBoardActivity.this, it);
				}
			};

			builder.setSingleChoiceItems(gameOverMenuItems, -1, selectionListener);
		}
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (getCurrentRound(ClassicYatzyGameBoardActivity.this)) {
					case 0:
						addToFriendsList(ClassicYatzyGameBoardActivity.this);
						break;
					case OPTION_SAVE_SCOREBOARD:
						saveScoreboardAsImage(ClassicYatzyGameBoardActivity.this);
						break;
					case OPTION_CHAT:
						chatWithOpponent(ClassicYatzyGameBoardActivity.this);
						break;
					case OPTION_RESIGN:
						// resign, or share the result on Facebook once the game is over
						if (getGameSession(ClassicYatzyGameBoardActivity.this).getStatus() == 1) {
							new AlertDialog.Builder(ClassicYatzyGameBoardActivity.this).setTitle(R.string.really_resign).setIcon(R.mipmap.ic_launcher)
									.setMessage(R.string.you_will_be_punished).setPositiveButton(R.string.resign, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									runPhaseOne(ClassicYatzyGameBoardActivity.this);
								}
							}).setNegativeButton(R.string.cancel, null).show();
						} else {
                            // With Facebook off the game-over menu has only three items, so this
                            // branch does nothing.
                            if (AppConstants.FACEBOOK_ENABLED)
                                resetBoard(ClassicYatzyGameBoardActivity.this);
						}
						break;
				}
				setRollCount(ClassicYatzyGameBoardActivity.this, -1);
			}

		};

		builder.setPositiveButton(R.string.ok, cl);
		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}


	private void showGameOverDialog2() {


		currentRound = -1;


		// List positions map to OK actions: 0 saves the scoreboard, 1 invites to a rematch.
		String[] menuItems = { getString(R.string.save_scoreboard_as_image),

				getString(R.string.invite_to_rematch) };


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.gameover);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.message_selection, null);
		TextView titleView = (TextView) view.findViewById(R.id.message);

		// Unlike showGameMenu, this expects gs to be set; the game message is shown above the
		// choices.
		titleView.setText(gs.getGameMessage());
		ListView list = (ListView) view.findViewById(R.id.list);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
						menuItems);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setRollCount(ClassicYatzyGameBoardActivity.this, position);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (getCurrentRound(ClassicYatzyGameBoardActivity.this)) {
					case 0:
						saveScoreboardAsImage(ClassicYatzyGameBoardActivity.this);
						break;
					case 1:
						inviteToRematch(ClassicYatzyGameBoardActivity.this);
						break;
				}
				setRollCount(ClassicYatzyGameBoardActivity.this, -1);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog alert = builder.create();

		alert.show();

	}


	private int playedCategoryIndex() {
		int i=0;
		// The first matching phrase wins, and the match is case-sensitive ("YATZY" is upper case).
		// Indices 1 to 15 follow the board order; 0 means no phrase matched.
		if (gs.getGameMessage().contains("played ones")){
			i=1;
		}
		else if (gs.getGameMessage().contains("played twos")){
			i=2;
		}
		else if (gs.getGameMessage().contains("played threes")){
			i=3;
		}
		else if (gs.getGameMessage().contains("played fours")){
			i=4;
		}
		else if (gs.getGameMessage().contains("played fives")){
			i=5;
		}
		else if (gs.getGameMessage().contains("played sixes")){
			i=6;
		}
		else if (gs.getGameMessage().contains("played one pair")){
			i=7;
		}
		else if (gs.getGameMessage().contains("played two pairs")){
			i=8;
		}
		else if (gs.getGameMessage().contains("played 3 of a kind")){
			i=9;
		}
		else if (gs.getGameMessage().contains("played 4 of a kind")){
			i=10;
		}
		else if (gs.getGameMessage().contains("played small straight")){
			i=11;
		}
		else if (gs.getGameMessage().contains("played large straight")){
			i=12;
		}
		else if (gs.getGameMessage().contains("played full house")){
			i=13;
		}
		else if (gs.getGameMessage().contains("played chance")){
			i=14;
		}
		else if (gs.getGameMessage().contains("played YATZY")){
			i=15;
		}
		return i;
	}




	private void openChat(){

		// No chat is started from a board that is already closing.
		if (isFinishing()){
			return;
		}

		// A missing game record closes the board instead of opening chat.
		if (gs==null){
			finish();
			return;
		}


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean("chat", false)) {
			if (gs != null) {
				String userID;


				// The sender is player A's id when the current player has role 1, otherwise player
				// B's.
				if (gs.getPlayerRole(currentPlayer) == 1) {
					userID = String.valueOf(gs.getPlayerAId());
				} else {
					userID = String.valueOf(gs.getPlayerBId());
				}
				// The game id and a return marker let the chat screen know where it was opened
				// from.
				Intent intent = new Intent("com.dradebex.activity.CHAT");
				intent.putExtra(GAME_ID, currentGameID);
				intent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.CLASSICYATZYGAMEBOARD");
				intent.putExtra("messageFromID", userID);
				intent.putExtra("messageToID", String.valueOf(gs.getOpponentId(currentPlayer)));
				intent.putExtra("messageToEmail", gs.getOpponentEmail(currentPlayer));
				intent.putExtra("messageToNickname", gs.getOpponentNickname(currentPlayer));
				startActivity(intent);

			}
		} else {
			// With chat off only a warning is shown and no activity starts.
			AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, getString(R.string.chat_is_disabled), getString(R.string.chat_is_disabled_info));// Show warning message. Chat is disabled.
		}

	}



	private void fetchServerUpdates() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String email = prefs.getString("email", "");


		ServerRequests.loadMessageCountAndVersion(this, email, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), new ResponseCallback() {
			public void onResponse(final String message) {
				getHandler(ClassicYatzyGameBoardActivity.this).post(new Runnable() {
					public void run() {
						// each line: 7-character type, a separator, then the values
						String[] lines = message.split("\\n");

						for (int i = 0; i < lines.length; i++) {
							// Each line must hold at least 8 characters: a 7-character type, one
							// separator, then the values. A shorter line makes substring throw,
							// and nothing here catches it.
							String l = lines[i].substring(0, 7);
							String values = lines[i].substring(8);

							if (l.equals("MESSAGE")) {
								String[] v = values.split("\\|");
								if (v.length == 2) {
                                    String chatUserEmail = v[0];
                                    // A count that is not a number throws here. The count is
                                    // stored only while the "chat" preference is on, so turning
                                    // chat off stops counts from updating.
                                    int messageCount = Integer.parseInt(v[1]);

                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    if (prefs.getBoolean("chat", false)) {
                                        CountStore.getInstance().setCount(chatUserEmail, messageCount);
                                    }
                                }
							} else if (l.equals("VERSION")) {
								// Any failure while checking the version response closes this
								// activity, not just the one line.
								try {

									String[] v = values.split("\\|");
									if (AppConstants.DEBUG) {
										Log.d(getDiceBaseName(), "response: " + values);
									}
									VersionChecker.isUpToDate(ClassicYatzyGameBoardActivity.this, v);
								} catch (Exception e) {
									if (AppConstants.DEBUG) {
										e.printStackTrace();
									}
									finish();
								}
							}
						}

					}
				});
			}

			// Server errors are ignored; counts and the version stay as they were.
			public void onError(ServerError error) {
			}
		});
	}



	/**
	 * Enable or disable the dice.
	 *
	 * @param isEnabled
	 */
	private void setDiceEnabled(boolean isEnabled) {
		// Both flags are set so a die ignores taps and also shows as disabled.
		bonusImage.setClickable(isEnabled);
		diceImage2.setClickable(isEnabled);
		diceImage32.setClickable(isEnabled);
		diceFour.setClickable(isEnabled);
		diceFive.setClickable(isEnabled);
		bonusImage.setEnabled(isEnabled);
		diceImage2.setEnabled(isEnabled);
		diceImage32.setEnabled(isEnabled);
		diceFour.setEnabled(isEnabled);
		diceFive.setEnabled(isEnabled);
	}

	/**
	 * Read existing dice value from given roll (dice rolls)
	 *
	 * @param index
	 *            1 - 5
	 * @return dice value
	 */
	private int readDieFromRoll(int index) {
		String value = null;
		int rolls = gs.getRolls();
		// Roll count 0 reads the first roll, 1 the second, 2 the third. For example, with first
		// roll "36152", index 2 gives substring(1, 2) = "6".
		switch (rolls + 1 /* round */) {
			case 1:
				value = gs.getFirstRoll().substring(index - 1,
						index);
				break;
			case 2:
				value = gs.getSecondRoll().substring(index - 1,
						index);
				break;
			case 3:
				value = gs.getThirdRoll().substring(index - 1,
						index);
				break;

		}
		return Integer.parseInt(value);
	}

	private void updateCategoryButtons() {
		// A category button is enabled only while that category is unused for the current player.
		setButtonEnabled(onesButton, !gs.isOnesUsed(currentPlayer));
		setButtonEnabled(twosButton, !gs.isTwosUsed(currentPlayer));
		setButtonEnabled(threesButton, !gs.isThreesUsed(currentPlayer));
		setButtonEnabled(foursButton, !gs.isFoursUsed(currentPlayer));
		setButtonEnabled(fivesButton, !gs.isFivesUsed(currentPlayer));
		setButtonEnabled(categoryButton6, !gs.isSixesUsed(currentPlayer));
		setButtonEnabled(onePairButton, !gs.isOnePairUsed(currentPlayer));
		setButtonEnabled(twoPairsButton, !gs.isTwoPairsUsed(currentPlayer));
		setButtonEnabled(threeOfKindButton, !gs.isThreeOfAKindUsed(currentPlayer));
		setButtonEnabled(fourOfKindButton, !gs.isFourOfAKindUsed(currentPlayer));
		setButtonEnabled(smallStraightButton, !gs.isSmallStraightUsed(currentPlayer));
		setButtonEnabled(largeStraightButton, !gs.isLargeStraightUsed(currentPlayer));
		setButtonEnabled(fullHouseButton, !gs.isFullHouseUsed(currentPlayer));
		setButtonEnabled(chanceButton, !gs.isChanceUsed(currentPlayer));
		setButtonEnabled(yatzyButton, !gs.isYatzyUsed(currentPlayer));
	}

	/**
	 * Locks every category regardless of whether it is used.
	 */
	private void disableCategoryButtons() {
		setButtonEnabled(onesButton, false);
		setButtonEnabled(twosButton, false);
		setButtonEnabled(threesButton, false);
		setButtonEnabled(foursButton, false);
		setButtonEnabled(fivesButton, false);
		setButtonEnabled(categoryButton6, false);
		setButtonEnabled(onePairButton, false);
		setButtonEnabled(twoPairsButton, false);
		setButtonEnabled(threeOfKindButton, false);
		setButtonEnabled(fourOfKindButton, false);
		setButtonEnabled(smallStraightButton, false);
		setButtonEnabled(largeStraightButton, false);
		setButtonEnabled(fullHouseButton, false);
		setButtonEnabled(chanceButton, false);
		setButtonEnabled(yatzyButton, false);
	}
}

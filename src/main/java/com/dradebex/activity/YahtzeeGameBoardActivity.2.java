package com.dradebex.activity;

import android.app.Activity;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.game.GameLayout3;
import com.dradebex.game.GameParser2;
import com.dradebex.game.YatzyScoring;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests2;
import com.dradebex.AppConstants;
import java.util.TimerTask;

/**
 * Board screen for one Yatzy game. Each category tap scores the current dice, updates the running
 * totals and posts the move to the server, which replies with the updated game.
 */
public class YahtzeeGameBoardActivity extends Activity {

	private ImageView diceImage1;
	private ImageView diceImage2;
	private int pendingCount;
	private ImageView diceImage3;
	private ImageView diceImage4;
	private String currentStatus;
	private ImageView diceImage5;
	private int rollCount;
	private String currentGameId;
	private ImageView lockImage1;
	private String gameId;
	private ImageView lockImage2;
	private TextView bestScoreText;
	private ImageView lockImage3;
	private TextView avgScoreText;
	private TextView highScoreText;
	private TextView bestText;
	private ImageView lockImage4;
	private ImageView lockImage5;
	private TextView highText;
	private ImageView chatButton;
	private TextView avgText;
	private TextView roundNumberText;
	private TextView statusText;
	private TextView totalScoreText;
	private TextView opponentTotalScoreText;
	private TextView onesText;
	private TextView opponentRoundText;
	private TextView twosText;
	private Button rollButton;
	private TextView threesText;
	private Button submitButton;
	private TextView foursText;
	private Button bigHand;
	private TextView fivesText;
	private Button smallHand;
	private TextView sixesText;
	private TextView threeOfKindText;
	private GameLayout3 gameBoard;
	private TextView fourOfKindText;
	private Button menuButton;
	private RelativeLayout boardLayout;
	private TextView fullHouseText;
	private Button newGameButton;
	private TextView smallStraightText;
	private TextView largeStraightText;
	private Button rematchButton;
	private TextView yatzyText;
	private TextView chanceText;
	private TextView upperSumText;
	private TextView lowerTotalText;
	private TextView grandTotalText;
	private TextView opponentUpperSumText;
	private TextView opponentLowerTotalText;
	private TextView opponentGrandTotalText;
	private TextView opponentOnesText;
	private ImageView backButton;
	private TextView opponentTwosText;
	private TimerTask autoRollTask;
	private TextView opponentThreesText;
	private TextView opponentFoursText;
	private TextView opponentFivesText;
	private TextView opponentSixesText;
	private TextView dateText;
	private TextView diceCountText;
	private TextView bonusText;
	private Handler uiHandler = null;
	private boolean gameOver = false;
	private boolean boardLocked = false;
	private boolean bannerShown = false;
	private boolean adReady = false;
	private boolean adLoaded = false;
	private boolean animating = false;
	private boolean animationRunning = false;
	private boolean dieHeldFlag = false;
	private boolean diceRolling = false;
	private boolean adNeedsReload = true;
	/**
	 * Holds the id of the category last selected in safe mode. It starts empty, and every category
	 * id is a non-empty number string, so the first tap on any category can only select it.
	 */
	private String lastMessage = "";
	private boolean dialogShown = false;

	/**
	 * Scores the tapped category and submits the move to the server.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// This flag is set once a move has been sent. While it is set, every tap is dropped,
			// so one turn cannot be submitted twice. Only the callbacks below clear it.
			if (getAdReady(YahtzeeGameBoardActivity.this)) {
				return;
			}

			// All input is turned off before anything is scored, so a quick second tap cannot
			// start another submission. The safe-mode selection path further down turns it back
			// on.
			lockRollButton(YahtzeeGameBoardActivity.this);

			disableCategories(YahtzeeGameBoardActivity.this);

			disableDice(YahtzeeGameBoardActivity.this);

			disableMenu(YahtzeeGameBoardActivity.this);

			// Both values are cleared first so that a previous tap's category and score never
			// carry into this one.
			setCurrentStatus(YahtzeeGameBoardActivity.this, null);

			setCurrentGameId(YahtzeeGameBoardActivity.this, null);

			if (getOnesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				// The score is read from the button's own label. That text must parse as an int,
				// because Integer.parseInt throws NumberFormatException on anything else,
				// including an empty label.
				setCurrentStatus(YahtzeeGameBoardActivity.this, getOnesButton(YahtzeeGameBoardActivity.this).getText().toString());

				// Category ids sent to the server: 1 to 6 for the upper section, 7 three of a
				// kind, 8 four of a kind, 9 small straight, 10 full house, 11 large straight, 12
				// Yatzy, 13 Chance. The branches below do not follow this order.
				setCurrentGameId(YahtzeeGameBoardActivity.this, "1");

				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					// In safe mode the score is written only when this category was already the
					// selected one, meaning this is the second tap on it.
					if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

						getGameEngine(YahtzeeGameBoardActivity.this).setOnesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getOnesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getOnesButton(YahtzeeGameBoardActivity.this)   );

					}

				}
				else{

					getGameEngine(YahtzeeGameBoardActivity.this).setOnesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					getOnesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

					markCategoryUsed(YahtzeeGameBoardActivity.this,  getOnesButton(YahtzeeGameBoardActivity.this)   );

				}

				// Upper categories (ids 1 to 6) feed the upper sum and total with the same parsed
				// score. Categories 7 and up use the lower-section updates instead.
				updateUpperSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

			updateUpperTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

			} else if (getTwosButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				setCurrentStatus(YahtzeeGameBoardActivity.this, getTwosButton(YahtzeeGameBoardActivity.this).getText().toString());

				setCurrentGameId(YahtzeeGameBoardActivity.this, "2");

				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

						getGameEngine(YahtzeeGameBoardActivity.this).setTwosScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getTwosScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getTwosButton(YahtzeeGameBoardActivity.this)   );

					}

				}
				else{

					getGameEngine(YahtzeeGameBoardActivity.this).setTwosScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					getTwosScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

					markCategoryUsed(YahtzeeGameBoardActivity.this,  getTwosButton(YahtzeeGameBoardActivity.this)   );

				}

				updateUpperSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

			updateUpperTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

			} else if (getThreesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

				setCurrentStatus(YahtzeeGameBoardActivity.this, getThreesButton(YahtzeeGameBoardActivity.this).getText().toString());

				setCurrentGameId(YahtzeeGameBoardActivity.this, "3");

				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

					if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

						getGameEngine(YahtzeeGameBoardActivity.this).setThreesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getThreesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getThreesButton(YahtzeeGameBoardActivity.this)   );

					}

				}
				else{

					getGameEngine(YahtzeeGameBoardActivity.this).setThreesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					 getThreesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

					markCategoryUsed(YahtzeeGameBoardActivity.this,  getThreesButton(YahtzeeGameBoardActivity.this)   );

				}

			updateUpperSum(YahtzeeGameBoardActivity.this, Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))    );

			updateUpperTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

			} else if (getOptionButton4(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getOptionButton4(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "4");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFoursScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getFoursScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

								markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton4(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFoursScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getFoursScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton4(YahtzeeGameBoardActivity.this)   );

					}

				updateUpperSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				updateUpperTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				} else if (getOptionButton5(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getOptionButton5(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "5");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFivesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getFivesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

								markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton5(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFivesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getFivesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton5(YahtzeeGameBoardActivity.this)   );

					}

				updateUpperSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				updateUpperTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				} else if (getSixesButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getSixesButton(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "6");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setSixesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getSixesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

								markCategoryUsed(YahtzeeGameBoardActivity.this,  getSixesButton(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setSixesScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getSixesScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getSixesButton(YahtzeeGameBoardActivity.this)   );

					}

					updateUpperSum(YahtzeeGameBoardActivity.this, Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))     );

					updateUpperTotal(YahtzeeGameBoardActivity.this, Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))    );

				} else if (getThreeOfKindButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getThreeOfKindButton(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "7");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setThreeOfKindScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getThreeOfKindScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

								markCategoryUsed(YahtzeeGameBoardActivity.this,  getThreeOfKindButton(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setThreeOfKindScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getThreeOfKindScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getThreeOfKindButton(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				} else if (getOptionButton8(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getOptionButton8(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "8");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFourOfKindScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getFourOfKindScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

								markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton8(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFourOfKindScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getFourOfKindScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton8(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				} else if (getFullHouseButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getFullHouseButton(YahtzeeGameBoardActivity.this).getText().toString());

					// Full house is id 10 and comes before the large straight (11), even though
					// the small straight branch further down uses id 9.
					setCurrentGameId(YahtzeeGameBoardActivity.this, "10");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setFullHouseScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getFullHouseScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getFullHouseButton(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setFullHouseScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getFullHouseScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getFullHouseButton(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this, Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))     );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					// Achievement for scoring both 30 here and 40 in category 11
					if(Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this)) ==30){
					// A player number of 1 reads player one's fields. Any other value is treated
					// as player two.
					if (getGameEngine(YahtzeeGameBoardActivity.this).getPlayerNumber(getSessionToken(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneLargeStraight() == 40){

										unlockAchievement(YahtzeeGameBoardActivity.this, "StairwaySky");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoLargeStraight() == 40){

										unlockAchievement(YahtzeeGameBoardActivity.this, "StairwaySky");

						}

					}

					}

				} else if (getLargeStraightButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getLargeStraightButton(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "11");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setLargeStraightScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							getLargeStraightScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getLargeStraightButton(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setLargeStraightScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						getLargeStraightScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getLargeStraightButton(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					// Achievement for scoring both 40 here and 30 in category 10
					if(Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this)) ==40){
					if (getGameEngine(YahtzeeGameBoardActivity.this).getPlayerNumber(getSessionToken(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneSmallStraight() == 30){

										unlockAchievement(YahtzeeGameBoardActivity.this, "StairwaySky");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoSmallStraight() == 30){

										unlockAchievement(YahtzeeGameBoardActivity.this, "StairwaySky");

						}

					}

					}

				} else if (getOptionButton11(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getOptionButton11(YahtzeeGameBoardActivity.this).getText().toString());

					// This button is the small straight. It is stored through
					// setSmallStraightScore and sent as id 9.
					setCurrentGameId(YahtzeeGameBoardActivity.this, "9");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setSmallStraightScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							getSmallStraightScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton11(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setSmallStraightScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						getSmallStraightScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getOptionButton11(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

				} else if (getChanceButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getChanceButton(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "13");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setChanceScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getChanceScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getChanceButton(YahtzeeGameBoardActivity.this)   );

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setChanceScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getChanceScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getChanceButton(YahtzeeGameBoardActivity.this)   );

					}

					updateLowerSum(YahtzeeGameBoardActivity.this, Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))    );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					// Scoring Chance unlocks this achievement only when the player's Yatzy box
					// already holds 50.
					if (getGameEngine(YahtzeeGameBoardActivity.this).getPlayerNumber(getSessionToken(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneYatzy()==50){

								unlockAchievement(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoYatzy()==50){

								unlockAchievement(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}

					}

				} else if (getYatzyButton(YahtzeeGameBoardActivity.this).getId() == v.getId()) {

					setCurrentStatus(YahtzeeGameBoardActivity.this, getYatzyButton(YahtzeeGameBoardActivity.this).getText().toString());

					setCurrentGameId(YahtzeeGameBoardActivity.this, "12");

					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							getGameEngine(YahtzeeGameBoardActivity.this).setYatzyScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

							 getYatzyScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

							markCategoryUsed(YahtzeeGameBoardActivity.this,  getYatzyButton(YahtzeeGameBoardActivity.this)   );

							// Achievement for a scored Yatzy of sixes
							if(!getCurrentStatus(YahtzeeGameBoardActivity.this).equals("")  &&
									!getCurrentStatus(YahtzeeGameBoardActivity.this).equals("0") &&
									getDieValue(YahtzeeGameBoardActivity.this, 1)==6 ){

										unlockAchievement(YahtzeeGameBoardActivity.this, "SuperYahtzee");

							}

						}

					}
					else{

						getGameEngine(YahtzeeGameBoardActivity.this).setYatzyScore(getSessionToken(YahtzeeGameBoardActivity.this), Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

						 getYatzyScoreText(YahtzeeGameBoardActivity.this).setText(getCurrentStatus(YahtzeeGameBoardActivity.this));

						markCategoryUsed(YahtzeeGameBoardActivity.this,  getYatzyButton(YahtzeeGameBoardActivity.this)   );

						// Achievement for a scored Yatzy of sixes
						if(!getCurrentStatus(YahtzeeGameBoardActivity.this).equals("")  &&
								!getCurrentStatus(YahtzeeGameBoardActivity.this).equals("0") &&
								getDieValue(YahtzeeGameBoardActivity.this, 1)==6 ){

										unlockAchievement(YahtzeeGameBoardActivity.this, "SuperYahtzee");

						}

					}

					updateLowerSum(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					updateLowerTotal(YahtzeeGameBoardActivity.this,  Integer.parseInt(getCurrentStatus(YahtzeeGameBoardActivity.this))   );

					// Scoring Yatzy unlocks the same achievement when the player's full house
					// already holds 30.
					if (getGameEngine(YahtzeeGameBoardActivity.this).getPlayerNumber(getSessionToken(YahtzeeGameBoardActivity.this)) == 1) {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerOneFullHouse()==30){

								unlockAchievement(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}
					} else {

						if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerTwoFullHouse()==30){

								unlockAchievement(YahtzeeGameBoardActivity.this, "SuccessfulBastard");

						}

					}

				}

					// In safe mode the first tap only selects a category; a second tap on it scores
					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("selectSafeMode", false)){

						if(   !getLastMessage(YahtzeeGameBoardActivity.this).equals(getCurrentGameId(YahtzeeGameBoardActivity.this)  )  ){

							// Remembering this id makes the next tap on the same category score
							// it. A tap on a different category just moves the selection again.
							setLastMessage(YahtzeeGameBoardActivity.this, getCurrentGameId(YahtzeeGameBoardActivity.this));

							// Rolling is re-enabled only while rolls remain. With zero left, the
							// player can only pick a category.
							if(getGameEngine(YahtzeeGameBoardActivity.this).getRollsRemaining()>0){

								unlockRollButton(YahtzeeGameBoardActivity.this);

							}
							else{

								lockRollButton(YahtzeeGameBoardActivity.this);

							}

							// These controls were turned off at the top of the click. They must be
							// restored here because this path returns before anything is sent.
							enableCategories(YahtzeeGameBoardActivity.this);

							enableDice(YahtzeeGameBoardActivity.this);

							refreshScoreBoard(YahtzeeGameBoardActivity.this);

							updateBonusLabels(YahtzeeGameBoardActivity.this);

							return;

						}

					}

							// A Yatzy rolled while scoring another category counts as a bonus
							if (!getCurrentGameId(YahtzeeGameBoardActivity.this).equals("12")
									&& YatzyScoring.isYatzy(getDiceValues(YahtzeeGameBoardActivity.this))
									&& getGameEngine(YahtzeeGameBoardActivity.this).isYatzyBonusAvailable(getSessionToken(YahtzeeGameBoardActivity.this))) {

											getGameEngine(YahtzeeGameBoardActivity.this).applyYatzyBonus(getSessionToken(YahtzeeGameBoardActivity.this));

							}

						if (getGameEngine(YahtzeeGameBoardActivity.this).isYatzyBonusAvailable(getSessionToken(YahtzeeGameBoardActivity.this))) {

							// The spree achievement needs the bonus still to be available and a
							// Yatzy streak of at least 2. It is checked after any applyYatzyBonus
							// call above.
							if(getGameEngine(YahtzeeGameBoardActivity.this).getYatzyStreak(getSessionToken(YahtzeeGameBoardActivity.this))>=2){

								 unlockAchievement(YahtzeeGameBoardActivity.this, "YahtzeeSpree");

							}

						}

					// Marks a move as in flight, which makes the check at the top of onClick drop
					// further taps. It is cleared on the final-move error path and on the premium
					// game-list path.
					setAdReady(YahtzeeGameBoardActivity.this, true);

				// Input stays off while the request is outstanding. Later the callbacks re-enable
				// the board or leave the screen.
				lockRollButton(YahtzeeGameBoardActivity.this);

				disableCategories(YahtzeeGameBoardActivity.this);

				disableMenu(YahtzeeGameBoardActivity.this);

			disableDice(YahtzeeGameBoardActivity.this);

		clearCategoryHighlights(YahtzeeGameBoardActivity.this);

		resetDiceImages(YahtzeeGameBoardActivity.this);

		// Player number 1 refreshes the board layout and roll count. Any other number goes through
		// the header and dice-view refresh.
		if(getGameEngine(YahtzeeGameBoardActivity.this).getPlayerNumber(getSessionToken(YahtzeeGameBoardActivity.this)) ==1){

			updateBoardLayout(YahtzeeGameBoardActivity.this);

			updateRollCount(YahtzeeGameBoardActivity.this);

		}
		else{

			updateHeader(YahtzeeGameBoardActivity.this);

			updateDiceViews(YahtzeeGameBoardActivity.this);

		}

		if(getGameEngine(YahtzeeGameBoardActivity.this).isGameOver()){

			// The final move carries the game mode and opponent score in addition to the regular
			// move fields. Both requests read the credentials from the default shared preferences,
			// and each defaults to an empty string.
			ServerRequests2.makeFinalYahtzeeDraw(YahtzeeGameBoardActivity.this,  
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
					getGameEngine(YahtzeeGameBoardActivity.this).getGameNumber(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getRoundNumber(),
					getGameEngine(YahtzeeGameBoardActivity.this).getOpponentEmail(),
					getGameEngine(YahtzeeGameBoardActivity.this).getOpponentId(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getDiceString(),
					getGameEngine(YahtzeeGameBoardActivity.this).getTotalScore(), 
					getCurrentGameId(YahtzeeGameBoardActivity.this),
					   getCurrentStatus(YahtzeeGameBoardActivity.this),
					getGameEngine(YahtzeeGameBoardActivity.this).getYatzyStreak(getSessionToken(YahtzeeGameBoardActivity.this)),
					getGameEngine(YahtzeeGameBoardActivity.this).getGameMode(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getOpponentScore(),
					new ResponseCallback(){

						// The updated game arrives here as the response string. onSuccess is
						// empty, so all post-move handling for the final move lives in this
						// method.
						@Override
						public void onError(final String response) {

							// Views are only touched inside a Runnable posted to the UI handler.
							getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable(){

								@Override
								public void run() {

									getStatusText(YahtzeeGameBoardActivity.this).setVisibility(View.INVISIBLE);

									// Clearing the pending flag lets category taps through again
									// once the game-over state has been applied.
									setAdReady(YahtzeeGameBoardActivity.this, false);

									lockRollButton(YahtzeeGameBoardActivity.this);
									enableCategories(YahtzeeGameBoardActivity.this);
									refreshScoreBoard(YahtzeeGameBoardActivity.this);

									enableDice(YahtzeeGameBoardActivity.this);

									resetBoard(YahtzeeGameBoardActivity.this);

									// The engine is cleared before parsing so that a failed parse
									// never leaves the old game in place. A thrown exception or a
									// null result both finish the activity.
									setGameEngine(YahtzeeGameBoardActivity.this, null);

							try {

								setGameEngine(YahtzeeGameBoardActivity.this, 
										GameParser2.parseGame(response));

							} catch (Exception e) {

								if (AppConstants.DEBUG_LOGGING) {

									e.printStackTrace();

								}

								YahtzeeGameBoardActivity.this.finish();

								return;

							}

							if(getGameEngine(YahtzeeGameBoardActivity.this) ==null){

								YahtzeeGameBoardActivity.this.finish();

								return;

							}

									// Reached only with a freshly parsed, non-null engine.
									showGameOver(YahtzeeGameBoardActivity.this);

								}

							});

					}

					@Override
					public void onSuccess(ServerError response) {
					}

			});

		}
		else{

			ServerRequests2.makeYahtzeeDraw(YahtzeeGameBoardActivity.this,  
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
					getGameEngine(YahtzeeGameBoardActivity.this).getGameNumber(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getRoundNumber(),
					getGameEngine(YahtzeeGameBoardActivity.this).getOpponentEmail(),
					getGameEngine(YahtzeeGameBoardActivity.this).getOpponentId(), 
					getGameEngine(YahtzeeGameBoardActivity.this).getDiceString(),
					getGameEngine(YahtzeeGameBoardActivity.this).getTotalScore(), 
							  getCurrentGameId(YahtzeeGameBoardActivity.this),
							   getCurrentStatus(YahtzeeGameBoardActivity.this),
					getGameEngine(YahtzeeGameBoardActivity.this).getYatzyStreak(getSessionToken(YahtzeeGameBoardActivity.this)),
					new ResponseCallback(){

					// As with the final move, the reply comes through onError, and onSuccess does
					// nothing.
					@Override
					public void onError(final String response) {

						getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable(){

							@Override
							public void run() {

								// A regular move resets the board and swaps in the engine parsed
								// from the response. If parsing fails or yields null, the activity
								// is closed.
								lockRollButton(YahtzeeGameBoardActivity.this);

								resetBoard(YahtzeeGameBoardActivity.this);

								setGameEngine(YahtzeeGameBoardActivity.this, null);

						try {

							setGameEngine(YahtzeeGameBoardActivity.this, 
									GameParser2.parseGame(response));

						} catch (Exception e) {

							if (AppConstants.DEBUG_LOGGING) {

								e.printStackTrace();

							}

							YahtzeeGameBoardActivity.this.finish();

							return;

						}

						if(getGameEngine(YahtzeeGameBoardActivity.this) ==null){

							YahtzeeGameBoardActivity.this.finish();

							return;

						}

						// Set only after a successful parse, so the board is unlocked against the
						// new game state.
						setAdLoaded(YahtzeeGameBoardActivity.this, true);

						setBoardLocked(YahtzeeGameBoardActivity.this, false);

						// The seconds value is truncated to whole seconds before the conversion to milliseconds
						int texttime=(int) PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("android_transition_sec", (float)2.0) *1000;

					// Because the cast happens before the multiplication, the default 2.0 gives
					// 2000 ms, 2.7 also gives 2000 ms, and any value below 1.0, such as 0.5, gives
					// 0, which runs the Runnable with no delay.
					getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable(){

						@Override
						public void run() {

								// Premium users never see the interstitial. They either return to
								// the game list inside this activity or leave the board.
								if(   PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)){

									if(   PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumAppGameListAfterSubmit", false)){

									// This branch stays in the same activity. The pending flag,
									// dice, board and controls are reset here so the next game
									// opened from the list starts clean.
									setAdReady(YahtzeeGameBoardActivity.this, false);

									resetDice(YahtzeeGameBoardActivity.this);

									hideBoard(YahtzeeGameBoardActivity.this);

									enableCategories(YahtzeeGameBoardActivity.this);

									enableDice(YahtzeeGameBoardActivity.this);

									refreshScoreBoard(YahtzeeGameBoardActivity.this);

									showGameList(YahtzeeGameBoardActivity.this);

									}else{

										// Premium users without the game-list setting leave the
										// board by finishing the activity.
										YahtzeeGameBoardActivity.this.finish();

									}

								}
								else {

								// Non-premium users get the interstitial after the delay instead
								// of going back to the game list.
								showInterstitial(YahtzeeGameBoardActivity.this);

								}

						}

					}, texttime);

					}

							});

				}

				@Override
				public void onSuccess(ServerError response) {
				}

			});

		}

		}

	};

}

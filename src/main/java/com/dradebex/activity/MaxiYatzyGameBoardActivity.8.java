package com.dradebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout2;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.ViewFactory;

public class MaxiYatzyGameBoardActivity extends Activity {

	private static final String DICE_ROW_17 = "17";
	private static final String DICE_ROW_13 = "13";
	private static final int HOLD_STATE_TWO = 2;
	private static final String LOG_TAG;
	public static final String EXTRA_GAME_ID = "gameID";
	private static final int STEP_ONE = 1;
	private static final int STEP_TWO = 2;
	private static final int STEP_THREE = 3;
	private ImageView boardImage1;
	private TextView player1_bonusLabel;
	private Button largeStraightButton;
	private ImageView boardImage2;
	private TextView player1_onePairLabel;
	private Button fullStraightButton;
	private ImageView avatarImage;
	private TextView player1_twoPairsLabel;
	private Button fullHouseButton;
	private ImageView boardImage4;
	private TextView player1_threePairsLabel;
	private Button castleButton;
	private ImageView boardImage5;
	private TextView player1_threeOfKindLabel;
	private Button towerButton;
	private ImageView boardImage6;
	private TextView player1_fourOfKindLabel;
	private Button chanceButton;
	private ImageView boardImage7;
	private TextView player1_fiveOfKindLabel;
	private Button yatzyButton;
	private ImageView diceImage1;
	private TextView player1_smallStraightLabel;
	private TextView hintLabel;
	private ImageView diceImage2;
	private TextView player1_largeStraightLabel;
	private TextView player1Score;
	private ImageView diceImage3;
	private TextView player1_fullStraightLabel;
	private TextView player2Name;
	private ImageView diceImage4;
	private TextView player1_fullHouseLabel;
	private TextView player2Score;
	private ImageView diceImage5;
	private TextView player1_castleLabel;
	private TextView gameInfoText;
	private ImageView diceImage6;
	private TextView player1_towerLabel;
	private ImageView turnIndicator;
	private ImageView diceAnimImage1;
	private TextView player1_chanceLabel;
	private ImageView diceAnimImage2;
	private TextView player1_yatzyLabel;
	private ImageView diceAnimImage3;
	private TextView player1_totalLabel;
	private ImageView diceAnimImage4;
	private TextView player2_onesLabel;
	private ImageView diceAnimImage5;
	private TextView player2_twosLabel;
	private ImageView diceAnimImage6;
	private TextView player2_threesLabel;
	private ImageView rollButton;
	private TextView player2_foursLabel;
	private TextView chatCounter;
	private TextView player2_fivesLabel;
	private TextView throwsLeft;
	private TextView player2_sixiesLabel;
	private TextView onesLabel;
	private TextView player2_sumLabel;
	private TextView bonusLabel2;
	private TextView player2_bonusLabel;
	private TextView infoText;
	private TextView player2_onePairLabel;
	private TextView foursLabel;
	private TextView player2_twoPairsLabel;
	private TextView fivesLabel;
	private TextView player2_threePairsLabel;
	private GameLayout2 game;
	private TextView scoreTextView8;
	private TextView player2_threeOfKindLabel;
	private RelativeLayout boardLayout;
	private TextView sumLabel;
	private TextView player2_fourOfKindLabel;
	private TextView bonusLabel4;
	private TextView player2_fiveOfKindLabel;
	private TextView chanceLabel;
	private TextView player2_smallStraightLabel;
	private ImageView diceImageFourAlt;
	private TextView extraLabelOne;
	private TextView player2_largeStraightLabel;
	private TextView extraLabelTwo;
	private TextView player2_fullStraightLabel;
	private String gameId;
	private TextView extraLabelThree;
	private TextView player2_fullHouseLabel;
	private int gameId2;
	private TextView extraLabelFour;
	private TextView player2_castleLabel;
	private ImageView bannerImage;
	private TextView extraLabelFive;
	private TextView player2_towerLabel;
	private TextView extraLabelSix;
	private TextView player2_chanceLabel;
	private TextView largeStraightLabel;
	private TextView player2_yatzyLabel;
	private ImageView die3Image;
	private TextView fullStraightLabel;
	private TextView player2_totalLabel;
	private TextView fullHouseLabel;
	private Button onesButton;
	private ImageView backButtonImage;
	private TextView averageLabel;
	private Button twosButton;
	private ImageView backButton;
	private TextView extraLabelEleven;
	private Button threesButton;
	private ImageView menuButton;
	private TextView chanceLabel3;
	private Button foursButton;
	private TextView extraLabelThirteen;
	private Button fivesButton;
	private TextView extraLabelFourteen;
	private Button sixiesButton;
	private TextView onesScoreAltLabel;
	private Button onePairButton;
	private TextView player1_twosLabel;
	private Button twoPairsButton;
	private TextView player1_threesLabel;
	private Button threePairsButton;
	private TextView player1_foursLabel;
	private Button threeOfKindButton;
	private TextView player1_fivesLabel;
	private Button fourOfKindButton;
	private TextView player1_sixiesLabel;
	private Button fiveOfKindButton;
	private TextView player1_sumLabel;
	private Button smallStraightButton;
	private Handler handler = null;
	private DisplayMetrics displayMetrics = null;
	private boolean animating1 = false;
	private boolean animating2 = false;
	private boolean animating3 = false;
	private boolean animating4 = false;
	private boolean animating5 = false;
	private boolean animating6 = false;
	/**
	 * Only loadAd reads or clears this field, as a first-call flag for ad provider setup. Sound
	 * playback ignores it and checks the "sound" preference on every call.
	 */
	private boolean soundEnabled = true;
	/**
	 * Set while a takeover is on screen; as long as it is true, the back key does nothing.
	 */
	protected boolean adsShown = false;
	private SoundPlayer soundPlayer = null;
	private AdTakeover adManager = null;
	/**
	 * A single callback instance is created with the activity, so requestTakeover and
	 * setAdListener always receive the same object.
	 */
	private AdCallback adCallback = new AdCallback();
	private boolean adLoaded = false;

	@Override
	public void onBackPressed() {
		// back is ignored while any of these flags is set
		if (!animating1 && !animating2 && !animating3 && !animating4
				&& !animating5 && !animating6 && !adsShown) {
			// The default handling finishes the activity.
			super.onBackPressed();
		}
	}

	private void initViews() {

		// setContentView has to come before every findViewById below; otherwise each lookup
		// returns null.
		setContentView(R.layout.maxiyatzygameboard);

		// read XML widgets states
		boardLayout = (RelativeLayout) findViewById(R.id.gameBoard);
		// Several fields carry names unrelated to the view ID they hold (hintLabel is
		// R.id.playerone, backButtonImage is R.id.shadow). The ID decides which view a field
		// points to.
		bannerImage = (ImageView) findViewById(R.id.gameTypeImage);
		die3Image = (ImageView) findViewById(R.id.gameBg);
		backButtonImage = (ImageView) findViewById(R.id.shadow);
		hintLabel = (TextView) findViewById(R.id.playerone);
		player1Score = (TextView) findViewById(R.id.playerone_drawleft);
		player2Name = (TextView) findViewById(R.id.playertwo);
		player2Score = (TextView) findViewById(R.id.playertwo_drawleft);
		backButton = (ImageView) findViewById(R.id.back);
		menuButton = (ImageView) findViewById(R.id.menu);
		boardImage1 = (ImageView) findViewById(R.id.chat);
		chatCounter = (TextView) findViewById(R.id.chatCounter);
		gameInfoText = (TextView) findViewById(R.id.gameinfo);
		turnIndicator = (ImageView) findViewById(R.id.gameinfoBg);
		diceImageFourAlt = (ImageView) findViewById(R.id.lastDraw);
		rollButton = (ImageView) findViewById(R.id.roll);
		throwsLeft = (TextView) findViewById(R.id.throwsLeft);
		// The lock1 to lock6 images go to boardImage2, avatarImage and boardImage4 to boardImage7,
		// in that order.
		boardImage2 = (ImageView) findViewById(R.id.lock1);
		avatarImage = (ImageView) findViewById(R.id.lock2);
		boardImage4 = (ImageView) findViewById(R.id.lock3);
		boardImage5 = (ImageView) findViewById(R.id.lock4);
		boardImage6 = (ImageView) findViewById(R.id.lock5);
		boardImage7 = (ImageView) findViewById(R.id.lock6);
		diceImage1 = (ImageView) findViewById(R.id.diceImage1);
		diceImage2 = (ImageView) findViewById(R.id.diceImage2);
		diceImage3 = (ImageView) findViewById(R.id.diceImage3);
		diceImage4 = (ImageView) findViewById(R.id.diceImage4);
		diceImage5 = (ImageView) findViewById(R.id.diceImage5);
		diceImage6 = (ImageView) findViewById(R.id.diceImage6);
		diceAnimImage1 = (ImageView) findViewById(R.id.diceAnimImage1);
		diceAnimImage2 = (ImageView) findViewById(R.id.diceAnimImage2);
		diceAnimImage3 = (ImageView) findViewById(R.id.diceAnimImage3);
		diceAnimImage4 = (ImageView) findViewById(R.id.diceAnimImage4);
		diceAnimImage5 = (ImageView) findViewById(R.id.diceAnimImage5);
		diceAnimImage6 = (ImageView) findViewById(R.id.diceAnimImage6);

		onesButton = (Button) findViewById(R.id.onesButton);
		twosButton = (Button) findViewById(R.id.twosButton);
		threesButton = (Button) findViewById(R.id.threesButton);
		foursButton = (Button) findViewById(R.id.foursButton);
		fivesButton = (Button) findViewById(R.id.fivesButton);
		sixiesButton = (Button) findViewById(R.id.sixiesButton);
		onePairButton = (Button) findViewById(R.id.onePairButton);
		twoPairsButton = (Button) findViewById(R.id.twoPairsButton);
		threePairsButton = (Button) findViewById(R.id.threePairsButton);
		threeOfKindButton = (Button) findViewById(R.id.threeOfKindButton);
		fourOfKindButton = (Button) findViewById(R.id.fourOfKindButton);
		fiveOfKindButton = (Button) findViewById(R.id.fiveOfKindButton);
		smallStraightButton = (Button) findViewById(R.id.smallStraightButton);
		largeStraightButton = (Button) findViewById(R.id.largeStraightButton);
		fullStraightButton = (Button) findViewById(R.id.fullStraightButton);
		fullHouseButton = (Button) findViewById(R.id.fullHouseButton);
		castleButton = (Button) findViewById(R.id.castleButton);
		towerButton = (Button) findViewById(R.id.towerButton);
		chanceButton = (Button) findViewById(R.id.chanceButton);
		yatzyButton = (Button) findViewById(R.id.yatzyButton);

		// The row caption fields do not follow their IDs either: bonusLabel2 is twosLabel,
		// chanceLabel is onePairLabel, averageLabel is castleLabel.
		onesLabel = (TextView) findViewById(R.id.onesLabel);
		bonusLabel2 = (TextView) findViewById(R.id.twosLabel);
		infoText = (TextView) findViewById(R.id.threesLabel);
		foursLabel = (TextView) findViewById(R.id.foursLabel);
		fivesLabel = (TextView) findViewById(R.id.fivesLabel);
		scoreTextView8 = (TextView) findViewById(R.id.sixesLabel);
		sumLabel = (TextView) findViewById(R.id.sumLabel);
		bonusLabel4 = (TextView) findViewById(R.id.bonusLabel);
		chanceLabel = (TextView) findViewById(R.id.onePairLabel);
		extraLabelOne = (TextView) findViewById(R.id.twoPairsLabel);
		extraLabelTwo = (TextView) findViewById(R.id.threePairsLabel);
		extraLabelThree = (TextView) findViewById(R.id.threeOfKindLabel);
		extraLabelFour = (TextView) findViewById(R.id.fourOfKindLabel);
		extraLabelFive = (TextView) findViewById(R.id.fiveOfKindLabel);
		extraLabelSix = (TextView) findViewById(R.id.smallStraightLabel);
		largeStraightLabel = (TextView) findViewById(R.id.largeStraightLabel);
		fullStraightLabel = (TextView) findViewById(R.id.fullStraightLabel);
		fullHouseLabel = (TextView) findViewById(R.id.fullHouseLabel);
		averageLabel = (TextView) findViewById(R.id.castleLabel);
		extraLabelEleven = (TextView) findViewById(R.id.towerLabel);
		chanceLabel3 = (TextView) findViewById(R.id.chanceLabel);
		extraLabelThirteen = (TextView) findViewById(R.id.yatzyLabel);
		extraLabelFourteen = (TextView) findViewById(R.id.totalLabel);

		// onesScoreAltLabel holds player 1's ones cell; the rest of this column keeps the player1_
		// naming.
		onesScoreAltLabel = (TextView) findViewById(R.id.player1_onesLabel);
		player1_twosLabel = (TextView) findViewById(R.id.player1_twosLabel);
		player1_threesLabel = (TextView) findViewById(R.id.player1_threesLabel);
		player1_foursLabel = (TextView) findViewById(R.id.player1_foursLabel);
		player1_fivesLabel = (TextView) findViewById(R.id.player1_fivesLabel);
		player1_sixiesLabel = (TextView) findViewById(R.id.player1_sixiesLabel);
		player1_sumLabel = (TextView) findViewById(R.id.player1_sumLabel);
		player1_bonusLabel = (TextView) findViewById(R.id.player1_bonusLabel);
		player1_onePairLabel = (TextView) findViewById(R.id.player1_onePairLabel);
		player1_twoPairsLabel = (TextView) findViewById(R.id.player1_twoPairsLabel);
		player1_threePairsLabel = (TextView) findViewById(R.id.player1_threePairsLabel);
		player1_threeOfKindLabel = (TextView) findViewById(R.id.player1_threeOfKindLabel);
		player1_fourOfKindLabel = (TextView) findViewById(R.id.player1_fourOfKindLabel);
		player1_fiveOfKindLabel = (TextView) findViewById(R.id.player1_fiveOfKindLabel);
		player1_smallStraightLabel = (TextView) findViewById(R.id.player1_smallStraightLabel);
		player1_largeStraightLabel = (TextView) findViewById(R.id.player1_largeStraightLabel);
		player1_fullStraightLabel = (TextView) findViewById(R.id.player1_fullStraightLabel);
		player1_fullHouseLabel = (TextView) findViewById(R.id.player1_fullHouseLabel);
		player1_castleLabel = (TextView) findViewById(R.id.player1_castleLabel);
		player1_towerLabel = (TextView) findViewById(R.id.player1_towerLabel);
		player1_chanceLabel = (TextView) findViewById(R.id.player1_chanceLabel);
		player1_yatzyLabel = (TextView) findViewById(R.id.player1_yatzyLabel);
		player1_totalLabel = (TextView) findViewById(R.id.player1_totalLabel);
		
		player2_onesLabel = (TextView) findViewById(R.id.player2_onesLabel);
		player2_twosLabel = (TextView) findViewById(R.id.player2_twosLabel);
		player2_threesLabel = (TextView) findViewById(R.id.player2_threesLabel);
		player2_foursLabel = (TextView) findViewById(R.id.player2_foursLabel);
		player2_fivesLabel = (TextView) findViewById(R.id.player2_fivesLabel);
		player2_sixiesLabel = (TextView) findViewById(R.id.player2_sixiesLabel);
		player2_sumLabel = (TextView) findViewById(R.id.player2_sumLabel);
		player2_bonusLabel = (TextView) findViewById(R.id.player2_bonusLabel);
		player2_onePairLabel = (TextView) findViewById(R.id.player2_onePairLabel);
		player2_twoPairsLabel = (TextView) findViewById(R.id.player2_twoPairsLabel);
		player2_threePairsLabel = (TextView) findViewById(R.id.player2_threePairsLabel);
		player2_threeOfKindLabel = (TextView) findViewById(R.id.player2_threeOfKindLabel);
		player2_fourOfKindLabel = (TextView) findViewById(R.id.player2_fourOfKindLabel);
		player2_fiveOfKindLabel = (TextView) findViewById(R.id.player2_fiveOfKindLabel);
		player2_smallStraightLabel = (TextView) findViewById(R.id.player2_smallStraightLabel);
		player2_largeStraightLabel = (TextView) findViewById(R.id.player2_largeStraightLabel);
		player2_fullStraightLabel = (TextView) findViewById(R.id.player2_fullStraightLabel);
		player2_fullHouseLabel = (TextView) findViewById(R.id.player2_fullHouseLabel);
		player2_castleLabel = (TextView) findViewById(R.id.player2_castleLabel);
		player2_towerLabel = (TextView) findViewById(R.id.player2_towerLabel);
		player2_chanceLabel = (TextView) findViewById(R.id.player2_chanceLabel);
		player2_yatzyLabel = (TextView) findViewById(R.id.player2_yatzyLabel);
		player2_totalLabel = (TextView) findViewById(R.id.player2_totalLabel);

		/* Check if premium app */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Without the premium flag, the banner container is stretched to fill its parent in both
		// directions. R.id.banner must exist in this layout, because findViewById returns null for
		// a missing ID and setLayoutParams would then throw.
		if (!prefs.getBoolean("premiumApp", false)) {
			overlayLayout = (RelativeLayout) findViewById(R.id.banner);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayLayout.setLayoutParams(params);
			overlayLayout.requestLayout();
		}

	}
	
	// init
	private void initSoundPool() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// "sound" defaults to false, so soundPlayer stays null until the user turns sound on. The
		// slot numbers loaded here are the ones the play methods pass to playSound: 1 elevator, 2
		// dice, 3 lock.
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			soundPlayer = new SoundPlayer();
			soundPlayer.init(getBaseContext());
			soundPlayer.loadSound(1,R.raw.elevator); // Elevator
			soundPlayer.loadSound(	2, R.raw.dice); // dice roll
			soundPlayer.loadSound(3, R.raw.lockdice); // lock sound
			soundPlayer.loadSound(4, R.raw.pop); // pop sound

		}
	}
	
	// AD STUFF
	private RelativeLayout overlayLayout;
	
	private void loadAd(boolean reloadAd) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The premium flag defaults to false, so a missing preference counts as non-premium and
		// ads are loaded.
		if (!prefs.getBoolean("premiumApp", false)) {
			if (AppConstants.DEBUG_LOGGING)
				Log.d(LOG_TAG, "loadAd " + reloadAd);
			// The soundEnabled field starts true, so the first call always resets the ad manager
			// and initialises its providers, even when reloadAd is false. It is then set to false,
			// so later calls reset only when reloadAd is true. This field never controls sound;
			// the play methods read the "sound" preference into a local of the same name.
			if (reloadAd || soundEnabled) {
				AdTakeoverManager.getInstance().reset();
				AdTakeoverManager.getInstance().initProviders(this);
				soundEnabled=false;
			}
			// An existing takeover is kept and only gets the listener again; a new one is
			// requested only when none is held yet.
			if (adManager == null) {
				// request new wbgAdTakeover
				try {
					if (soundEnabled) {
						AdTakeoverManager.getInstance().initProviders(this);
					}
					adManager = AdTakeoverManager.getInstance()
							.requestTakeover(this, adCallback, reloadAd);
					// requestTakeover can hand back null; the listener is attached only to a real
					// takeover. When it is null, the next call requests again.
					if (adManager != null) {
						adManager.setAdListener(adCallback);
					}
				} catch (final Exception e) {
					if (AppConstants.DEBUG_LOGGING)
						e.printStackTrace();
				}
			} else {
				if (AppConstants.DEBUG_LOGGING)
					Log.d(LOG_TAG, "has a wbgAdTakeover");
				adManager.setAdListener(adCallback);
			}

		}
	}

	private void loadGame(boolean reload) {
		gameInfoText.setText("Loading Game...");
		// Selecting the view is what starts marquee scrolling if the layout sets this text to
		// marquee.
		gameInfoText.setSelected(true);
		// The board, dice and player views are cleared before the request goes out, so the
		// previous state is not shown while the game loads.
		resetBoardView();
		resetDiceView();
		resetPlayerView();
		// The numeric game id is sent as a string next to gameId. The reload flag is passed both
		// to the request and to its callback.
		ServerRequests2.getGame(this, gameId, String.valueOf(gameId2), reload,
				new GameLoadCallback(this, reload));
	}
	
	// Play Sound
	private void playDiceSound() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The preference is read on every call, so switching sound on or off takes effect without
		// restarting. The pool is built lazily on the first play. Out-of-memory errors and other
		// exceptions are dropped, so a sound failure never interrupts the game.
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(2); // dice roll
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	private void playElevatorSound() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(1); // Elevator
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	private void playLockSound() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// playLockSound, playLockSoundB and playLockSoundC all play slot 3.
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}
	
	private void playLockSoundB() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	private void playLockSoundC() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundEnabled = prefs.getBoolean("sound", false);
		if (soundEnabled) {
			try {
				if (soundPlayer == null)
					initSoundPool();
				soundPlayer.playSound(3); // lock sound
			} catch (OutOfMemoryError e) {
			} catch (Exception e1) {
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bound to the main looper, so anything posted through this handler runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		displayMetrics = ViewFactory.getDisplayMetrics(this);

		// On Android 9 (API 28) and later, 50 pixels are taken off the screen height before the
		// board is laid out. For example, a 1920-pixel-tall display gives GameLayout2 a height of
		// 1870; below API 28 it gets the full 1920.
		final int supportLibsOffset = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? 50 : 0;
		game = new GameLayout2(displayMetrics.widthPixels,
				(displayMetrics.heightPixels - supportLibsOffset));

		// This runs last, so handler, displayMetrics and game are already assigned when initGame
		// starts.
		initGame();
	}

}

package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.ads.AdTakeoverManager;
import com.dradebex.game.GameLayout;
import com.dradebex.game.GameRecord;
import com.dradebex.server.ServerCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game board activity for classic Yatzy. Back and key handling is blocked while any of
 * animatingOne, animatingTwo, animatingThree, isLoading, animatingFive or controlsLocked is true,
 * and the static helpers below are how code outside this class sets most of those flags.
 */
public class ClassicYatzyGameBoardActivity extends Activity {

   private static final int OPTION_CHAT = 2;
   private static final int OPTION_RESIGN = 3;
   private static final int OPTION_SAVE_SCOREBOARD = 1;
   private static final int MAX_HOLDS = 4;
   private static final int SMALL_STRAIGHT_LENGTH = 4;
   private static final int STATE_SIX = 6;
   private static final String LOG_TAG;
   private static final String RESPONSE_UNKNOWN_PLAYER = "2";
   private static final String RESPONSE_CODE_5 = "5";
   private static final String RESPONSE_CODE_6 = "6";
   private static final String RESPONSE_CODE_8 = "8";
   private static final String RESPONSE_CODE_7 = "7";
   private static final String RESPONSE_CODE_9 = "9";
   private static final String RESPONSE_CODE_11 = "11";
   private RelativeLayout boardLayout;

   private ImageView backgroundImage;
   private RelativeLayout adContainer;
   private GameLayout gameEngine;
   private String currentPlayerId;

   private String gameIdValue;
   private String lastRollKey;
   private ImageView backButton;
   private ImageView chatButton;

   private ImageView menuButton;
   private ImageView rollButton;

   private Drawable[] diceDrawables;

   private Drawable[] diceDrawables2;


   private int currentRound;
   private TimerTask refreshTask;
   private Timer refreshTimer;
   private GameRecord gameSession;
   private TextView headerLabel;
   
   private TextView chatCounterText;

   private int gameId;

   private ImageView animationView;
   private ImageView bannerImage;
   private ImageView diceImage3;
   private ImageView diceImage4;
   private ImageView diceImage5;
   private ImageView bonusImage;
   private ImageView diceImage2;
   private ImageView diceImage32;
   private ImageView diceFour;
   private ImageView diceFive;
   private ImageView diceSlotImage1;
   private ImageView diceSlotImage2;
   private ImageView diceSlotImage3;
   private ImageView diceSlotImage4;
   private ImageView diceSlotImage5;
   private ImageView die1Image;
   private ImageView die2Image;
   private ImageView die4Image;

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
   private TextView gameInfo;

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

   private Handler uiHandler = null;
   private DisplayMetrics displayMetrics = null;
   private ImageView bannerImage2;
   private boolean dice2Held = false;
   private boolean dice3Held = false;
   private boolean dice4Held = false;
   private boolean isGameOver = false;
   private boolean animatingOne = false;
   private boolean animatingTwo = false;
   private boolean animatingThree = false;
   private boolean isLoading = false;
   private boolean animatingFive = false;
   private boolean isConnected = false;
   private boolean firstAdLoad = true;
   private String pendingAction = "";
   private boolean controlsLocked = false;
   private boolean initialized = false;
   private com.dradebex.utils.SoundPlayer notifier = null;
   private boolean autoRollPending = false;
   private AdTakeover adBanner = null;
   private AdListenerImpl adListener = new AdListenerImpl();

   /**
    * Sends a game invite to the opponent of currentPlayerId, using the email and password stored
    * in default shared preferences. A missing entry is sent as an empty string. Only reply "1"
    * closes this screen; "4" and "2" show a dialog and any other reply is ignored.
    */
   private void sendGameInvitation() {
      ServerRequests.sendGameInvite(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
              PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), this.gameSession.getOpponentOf(this.currentPlayerId),
              new ServerCallback() {
         @Override
         public void onResponse(String response) {
            // The reply is handled on the main looper because it shows dialogs and may call
            // finish(). The isFinishing() check stops a dialog from opening on a screen that is
            // already closing.
            ClassicYatzyGameBoardActivity.this.uiHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (ClassicYatzyGameBoardActivity.this.isFinishing()) {
                     return;
                  }
                  if (response.equals("4")) {
                     ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                     AppUtils.showMessageDialog(activity, activity.getString(R.string.invite),
                             ClassicYatzyGameBoardActivity.this.getString(R.string.you_cannot_start_anymore_games));
                  } else if (response.equals(RESPONSE_UNKNOWN_PLAYER)) {
                     AppUtils.showMessageDialog(ClassicYatzyGameBoardActivity.this, "Unknown Player",
                             "Could not find information about the other player.");
                  } else if (response.equals("1")) {
                     AppUtils.showToast(ClassicYatzyGameBoardActivity.this.getApplicationContext(),
                             ClassicYatzyGameBoardActivity.this.getString(R.string.game_invitation_was_sent));
                     ClassicYatzyGameBoardActivity.this.finish();
                  }
               }
            });
         }

         // Network errors are dropped. The user gets no message and the activity stays open.
         @Override
         public void onError(ServerError error) {
         }
      });
   }
   
   /**
    * Only disables the fifteen category buttons and leaves their visibility as is.
    * setButtonEnabled also hides the button.
    */
   private void disableAllButtons() {
	      this.onesButton.setEnabled(false);
	      this.twosButton.setEnabled(false);
	      this.threesButton.setEnabled(false);
	      this.foursButton.setEnabled(false);
	      this.fivesButton.setEnabled(false);
	      this.categoryButton6.setEnabled(false);
	      this.onePairButton.setEnabled(false);
	      this.twoPairsButton.setEnabled(false);
	      this.threeOfKindButton.setEnabled(false);
	      this.fourOfKindButton.setEnabled(false);
	      this.smallStraightButton.setEnabled(false);
	      this.largeStraightButton.setEnabled(false);
	      this.fullHouseButton.setEnabled(false);
	      this.chanceButton.setEnabled(false);
	      this.yatzyButton.setEnabled(false);
   }

   /**
    * Loops the diceDrawables frames at 50 ms each until the animation is stopped, so n frames make
    * an n × 50 ms cycle (six frames give 300 ms). diceDrawables and animationView must be
    * non-null, and both are cleared in onDestroy.
    */
   private void playFrameAnimation(int position) {
      AnimationDrawable animation = new AnimationDrawable();

      for(int i = 0; i < this.diceDrawables.length; ++i) {
         animation.addFrame(this.diceDrawables[i], 50);
      }

      animation.setOneShot(false);
      this.animationView.setBackgroundDrawable(animation);
      animation.start();
      this.animationView.setVisibility(View.VISIBLE);
      this.gameEngine.layoutColumnImage(this.animationView, position);
   }

   private void disableBackButton() {
      this.backButton.setClickable(false);
      this.backButton.setEnabled(false);
      this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "button_back_down"));
   }

   /**
    * Does nothing while controlsLocked is set, so a locked board keeps the pressed-down back image
    * from disableBackButton.
    */
   private void enableBackButton() {
      if (!this.controlsLocked) {
         this.backButton.setClickable(true);
         this.backButton.setEnabled(true);
         this.backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this.getApplicationContext(), "button_back"));
      }

   }

   /**
    * Uses GONE rather than INVISIBLE, so a disabled button also gives up its layout space and
    * views placed relative to it in the RelativeLayout can shift.
    */
   private void setButtonEnabled(Button button, boolean state) {
      button.setVisibility(state?View.VISIBLE:View.GONE);
      button.setEnabled(state);
   }

   @Override
   public void onAttachedToWindow() {
      boolean locked = this.controlsLocked;
      super.onAttachedToWindow();
   }

   @Override
   public void onBackPressed() {
      // The same busy flags are checked in onKeyUp. Back is silently ignored during any animation,
      // load, or lock.
      if (!this.animatingOne && !this.animatingTwo && !this.animatingThree && !this.isLoading && !this.animatingFive && !this.controlsLocked) {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Bound to the main looper so work posted from server callbacks runs on the UI thread.
      this.uiHandler = new Handler(Looper.getMainLooper());
      DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
      this.displayMetrics = metrics;
      // On SDK 28 and above, 50 px is taken off the usable height before sizing the layout. For
      // example, a 1080×2280 screen gives GameLayout 1080×2230. The value is raw pixels and is not
      // scaled by density.
      int navBarHeight = Build.VERSION.SDK_INT >= 28 ? 50 : 0;

      this.gameEngine = new GameLayout(metrics.widthPixels, metrics.heightPixels - navBarHeight);
      // gameEngine and displayMetrics are assigned before initGameBoard runs.
      this.initGameBoard();
   }

   @Override
   protected void onDestroy() {
      // The task is cancelled before its timer, and purge() then drops cancelled tasks from the
      // timer's queue before the reference is released.
      if (this.refreshTask != null) {
         this.refreshTask.cancel();
         this.refreshTask = null;
      }

      if (this.refreshTimer != null) {
         this.refreshTimer.cancel();
         this.refreshTimer.purge();
         this.refreshTimer = null;
      }

      // The shared drawable cache is emptied and the board's drawables are unbound so their
      // bitmaps are not held past this activity.
      DrawableCache.getInstance().clear();
      AppUtils.unbindDrawables(this.findViewById(R.id.gameBoard));
      // Ad cleanup runs only when the "premiumApp" preference is false, and a missing preference
      // counts as false. adBanner and adContainer are still cleared below in either case.
      if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false)) {
         if (this.adBanner != null) {
            this.adBanner.destroy();
         }

         AdTakeoverManager.getInstance().reset();
      }

      this.adBanner = null;
      if (this.adContainer != null) {
         this.adContainer.removeAllViews();
         this.adContainer = null;
      }

      this.adListener = null;
      this.cellClickListener = null;
      // Listeners are detached before the fields are nulled, because the views can outlive this
      // instance and would otherwise keep it reachable.
      this.onesButton.setOnClickListener(null);
      this.twosButton.setOnClickListener(null);
      this.threesButton.setOnClickListener(null);
      this.foursButton.setOnClickListener(null);
      this.fivesButton.setOnClickListener(null);
      this.categoryButton6.setOnClickListener(null);
      this.onePairButton.setOnClickListener(null);
      this.twoPairsButton.setOnClickListener(null);
      this.threeOfKindButton.setOnClickListener(null);
      this.fourOfKindButton.setOnClickListener(null);
      this.smallStraightButton.setOnClickListener(null);
      this.largeStraightButton.setOnClickListener(null);
      this.fullHouseButton.setOnClickListener(null);
      this.chanceButton.setOnClickListener(null);
      this.yatzyButton.setOnClickListener(null);
      this.backButton.setOnClickListener(null);
      this.backButton.setOnTouchListener(null);
      this.chatButton.setOnClickListener(null);
      this.chatButton.setOnTouchListener(null);
      this.menuButton.setOnClickListener(null);
      this.menuButton.setOnTouchListener(null);
      this.rollButton.setOnTouchListener(null);
      this.rollButton.setOnClickListener(null);
      this.bonusImage.setOnClickListener(null);
      this.diceImage2.setOnClickListener(null);
      this.diceImage32.setOnClickListener(null);
      this.diceFour.setOnClickListener(null);
      this.diceFive.setOnClickListener(null);
      this.diceDrawables = null;
      this.animationView = null;
      this.diceDrawables2 = null;
      this.gameSession = null;
      this.onesButton = null;
      this.twosButton = null;
      this.threesButton = null;
      this.foursButton = null;
      this.fivesButton = null;
      this.categoryButton6 = null;
      this.onePairButton = null;
      this.twoPairsButton = null;
      this.threeOfKindButton = null;
      this.fourOfKindButton = null;
      this.smallStraightButton = null;
      this.largeStraightButton = null;
      this.fullHouseButton = null;
      this.chanceButton = null;
      this.yatzyButton = null;
      this.die1Image = null;
      this.die2Image = null;
      this.boardLayout = null;
      this.headerLabel = null;
      this.chatCounterText = null;
      this.leftColumnCell1 = null;
      this.leftColumnCell2 = null;
      this.leftColumnCell3 = null;
      this.foursLabel = null;
      this.fivesLabel = null;
      this.leftColumnCell6 = null;
      this.leftColumnCell7 = null;
      this.bonusLabel = null;
      this.leftColumnCell9 = null;
      this.leftColumnCell10 = null;
      this.leftColumnCell11 = null;
      this.fourOfKindLabel = null;
      this.leftColumnCell13 = null;
      this.largeStraightLabel = null;
      this.bonusLabel2 = null;
      this.chanceLabel = null;
      this.leftColumnCell17 = null;
      this.dieLabelOne = null;
      this.boardBOnes = null;
      this.boardBTwos = null;
      this.boardBThrees = null;
      this.boardBFours = null;
      this.boardBFives = null;
      this.boardBSixes = null;
      this.boardBUpperTotal = null;
      this.boardBBonus = null;
      this.boardBCategory7 = null;
      this.boardBCategory8 = null;
      this.boardBCategory9 = null;
      this.boardBCategory10 = null;
      this.boardBCategory11 = null;
      this.boardBCategory12 = null;
      this.boardBCategory13 = null;
      this.boardBCategory14 = null;
      this.boardBCategory15 = null;
      this.boardBTotal = null;
      this.boardAOnes = null;
      this.boardATwos = null;
      this.boardAThrees = null;
      this.boardAFours = null;
      this.boardAFives = null;
      this.boardASixes = null;
      this.boardAUpperTotal = null;
      this.boardABonus = null;
      this.boardACategory7 = null;
      this.boardACategory8 = null;
      this.boardACategory9 = null;
      this.boardACategory10 = null;
      this.boardACategory11 = null;
      this.boardACategory12 = null;
      this.boardACategory13 = null;
      this.boardACategory14 = null;
      this.boardACategory15 = null;
      this.boardATotal = null;
      this.playerOneName = null;
      this.playerTwoName = null;
      this.gameInfo = null;
      this.die4Image = null;
      this.uiHandler = null;
      // The sound player is also released in onPause, so it is usually null here already.
      if (this.notifier != null) {
         this.notifier.release();
         this.notifier = null;
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only on SDK versions below 7 is BACK routed to onBackPressed from key-down. A repeat count
      // of zero means holding the key triggers it once. The event still goes on to super.
      if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() < 7 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !this.controlsLocked) {
         this.onBackPressed();
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // While any busy flag is set, this returns false without calling super, so HOME and BACK are
      // left unhandled here.
      if (!this.animatingOne && !this.animatingTwo && !this.animatingThree && !this.isLoading && !this.animatingFive && !this.controlsLocked) {
         if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
         }

         // BACK is consumed here and onBackPressed re-checks the same flags before closing.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
         }
      }

      return false;
   }

   @Override
   protected void onPause() {
      // The ad is paused before super.onPause, and resumed in onResume before super.onResume.
      if (this.adBanner != null) {
         this.adBanner.pause();
      }

      super.onPause();
      // The sound player is released on every pause and rebuilt in onResume when null.
      if (this.notifier != null) {
         this.notifier.release();
         this.notifier = null;
      }

      // initialized stays true from each pause until the next resume, and isPausedStateOf reports
      // it.
      this.initialized = true;
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // Reads the "gameID" key written in onSaveInstanceState, so both keys must stay identical.
      this.gameId = savedInstanceState.getInt("gameID");
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      if (this.adBanner != null) {
         this.adBanner.resume();
      }

      super.onResume();
      this.initialized = false;
      // The chat badge is refreshed only after a game session exists. On the first resume after
      // creation it may still be null.
      if (this.gameSession != null) {
         this.refreshChatBadge();
      }

      if (this.notifier == null) {
         this.initSoundPlayer();
      }

   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("gameID", this.gameId);
   }

   /**
    * Package-level static helpers that let other classes read and write this activity's private
    * state. The field each one touches is the one in its body, whatever its name says; for
    * example, getDiceImage1 returns chatButton and getDiceImage2 returns backgroundImage.
    */
   static String getCurrentPlayerId(ClassicYatzyGameBoardActivity instance) {
      return instance.currentPlayerId;
   }

   static void setMenuOpen(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // animatingTwo is one of the flags that block back handling, so leaving it true keeps the
      // back key disabled.
      instance.animatingTwo = flag;
   }

   static void callHighlightAvailableCategories(ClassicYatzyGameBoardActivity instance) {
      instance.highlightAvailableCategories();
   }

   static Button getDiceButton5(ClassicYatzyGameBoardActivity instance) {
      return instance.fivesButton;
   }

   static void setRolling(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice2Held = flag;
   }

   static void callDisableRollButton(ClassicYatzyGameBoardActivity instance) {
      instance.disableRollButton();
   }

   static Button getDiceButton10(ClassicYatzyGameBoardActivity instance) {
      return instance.fourOfKindButton;
   }

   static void setSaving(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // animatingThree blocks back handling while true.
      instance.animatingThree = flag;
   }

   static void callEnableRollButton(ClassicYatzyGameBoardActivity instance) {
      instance.enableRollButton();
   }

   static Button getDiceButton4(ClassicYatzyGameBoardActivity instance) {
      return instance.foursButton;
   }

   static void setScoring(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice3Held = flag;
   }

   static void callUpdatePlayerNames(ClassicYatzyGameBoardActivity instance) {
      instance.updatePlayerNames();
   }

   static Button getDiceButton13(ClassicYatzyGameBoardActivity instance) {
      return instance.fullHouseButton;
   }

   static void setLoading(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // isLoading blocks back handling while true.
      instance.isLoading = flag;
   }

   static void callShowGameOverDialog(ClassicYatzyGameBoardActivity instance) {
      instance.showGameOverDialog();
   }

   static ImageView getPauseButtonImage(ClassicYatzyGameBoardActivity instance) {
      return instance.bannerImage2;
   }

   static void setAnimating(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.dice4Held = flag;
   }

   static void callShowGameMenu(ClassicYatzyGameBoardActivity instance) {
      instance.showGameMenu();
   }

   static TextView getScoreLabel59(ClassicYatzyGameBoardActivity instance) {
      return instance.gameInfo;
   }

   static void setPaused(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // animatingFive blocks back handling while true.
      instance.animatingFive = flag;
   }

   static void callOpenChat(ClassicYatzyGameBoardActivity instance) {
      instance.openChat();
   }

   static Handler getMainHandler(ClassicYatzyGameBoardActivity instance) {
      return instance.uiHandler;
   }

   static void setGameOver(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.isGameOver = flag;
   }

   static void refreshDiceView(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.setDiceEnabled(flag);
   }

   static boolean isPausedStateOf(ClassicYatzyGameBoardActivity instance) {
      // Returns true between onPause and the next onResume, and false before the first pause.
      return instance.initialized;
   }

   static void setPendingAction(ClassicYatzyGameBoardActivity instance, String actionType) {
      instance.pendingAction = actionType;
   }

   static void callUpdateCategoryButtons(ClassicYatzyGameBoardActivity instance) {
      instance.updateCategoryButtons();
   }

   static Button getDiceButton12(ClassicYatzyGameBoardActivity instance) {
      return instance.largeStraightButton;
   }

   static void setInviting(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.autoRollPending = flag;
   }

   static String getLogTag() {
      return LOG_TAG;
   }

   static String getPendingAction(ClassicYatzyGameBoardActivity instance) {
      return instance.pendingAction;
   }

   static void setLastScoreKey(ClassicYatzyGameBoardActivity instance, String scoreKey) {
      instance.gameIdValue = scoreKey;
   }

   static ImageView getDiceImage2(ClassicYatzyGameBoardActivity instance) {
      return instance.backgroundImage;
   }

   static void setFirstTurn(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.firstAdLoad = flag;
   }

   // Currently a no-op hook for preparing a category button.
   private void prepareButton(Button button) {
   }

   static ImageView getDiceImage3(ClassicYatzyGameBoardActivity instance) {
      return instance.diceImage3;
   }

   static void setLastRollKey(ClassicYatzyGameBoardActivity instance, String rollKey) {
      instance.lastRollKey = rollKey;
   }

   static ImageView getDiceImage4(ClassicYatzyGameBoardActivity instance) {
      return instance.diceImage4;
   }

   static void setRollCount(ClassicYatzyGameBoardActivity instance, int count) {
      instance.currentRound = count;
   }

   static ImageView getDiceImage5(ClassicYatzyGameBoardActivity instance) {
      return instance.diceImage5;
   }

   static void setActivityLocked(ClassicYatzyGameBoardActivity instance, boolean flag) {
      // controlsLocked blocks back handling and also stops enableBackButton from re-enabling the
      // back button.
      instance.controlsLocked = flag;
   }

   static ImageView getDiceImage6(ClassicYatzyGameBoardActivity instance) {
      return instance.bannerImage;
   }

   static void setAdBanner(ClassicYatzyGameBoardActivity instance, AdTakeover adBanner) {
      instance.adBanner = adBanner;
   }

   static ImageView getOptionsButtonImage(ClassicYatzyGameBoardActivity instance) {
      return instance.menuButton;
   }

   static void callSendAddToListRequest(ClassicYatzyGameBoardActivity instance) {
      instance.sendAddToListRequest();
   }

   static Button getOnePairButton(ClassicYatzyGameBoardActivity instance) {
      return instance.onePairButton;
   }

   static void invokePrepareButton(ClassicYatzyGameBoardActivity instance, Button button) {
      instance.prepareButton(button);
   }

   static Button getDiceButton1(ClassicYatzyGameBoardActivity instance) {
      return instance.onesButton;
   }

   static void callUpdateTurnState(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.updateTurnState(flag);
   }

   static TextView getScoreLabel1(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory14;
   }

   static void callShowAdOrExit(ClassicYatzyGameBoardActivity instance) {
      instance.showAdOrExit();
   }

   static TextView getScoreLabel46(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBFives;
   }

   static void callSaveCurrentDice(ClassicYatzyGameBoardActivity instance) {
      instance.saveCurrentDice();
   }

   /**
    * Maps a die value from 1 to 6 to its drawable name, with a "_held" suffix when held. Any other
    * value yields an empty string rather than a name.
    */
   private String buildDiceImageName(boolean isHeld, int diceValue) {
      switch(diceValue) {
      case 1:
         return isHeld ? "dice_1_held" : "dice_1";
      case 2:
         return isHeld ? "dice_2_held" : "dice_2";
      case 3:
         return isHeld ? "dice_3_held" : "dice_3";
      case 4:
         return isHeld ? "dice_4_held" : "dice_4";
      case 5:
         return isHeld ? "dice_5_held" : "dice_5";
      case 6:
         return isHeld ? "dice_6_held" : "dice_6";
      default:
         return "";
      }
   }

   static TextView getScoreLabel53(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory10;
   }

   static String getDiceImageName(ClassicYatzyGameBoardActivity instance, boolean isHeld, int diceValue) {
      return instance.buildDiceImageName(isHeld, diceValue);
   }

   static TextView getScoreLabel45(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBFours;
   }

   static void callFetchServerUpdates(ClassicYatzyGameBoardActivity instance) {
      instance.fetchServerUpdates();
   }

   static TextView getScoreLabel56(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory13;
   }

   static int getDiceScore(ClassicYatzyGameBoardActivity instance, int position) {
      return instance.readDieFromRoll(position);
   }

   static TextView getScoreLabel55(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory12;
   }

   static void callDisableCategoryButtons(ClassicYatzyGameBoardActivity instance) {
      instance.disableCategoryButtons();
   }

   static TextView getScoreLabel50(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory7;
   }

   static void callLoadGame(ClassicYatzyGameBoardActivity instance, boolean flag) {
      instance.loadGame(flag);
   }

   static RelativeLayout getOverlayLayout(ClassicYatzyGameBoardActivity instance) {
      return instance.adContainer;
   }

   static TextView getScoreLabel42(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBOnes;
   }

   static void callPlayLockDiceSound(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSound();
   }

   static ImageView getBackButtonImage(ClassicYatzyGameBoardActivity instance) {
      return instance.backButton;
   }

   static TextView getScoreLabel47(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBSixes;
   }

   static void callPlayLockDiceSoundAgain(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundAgain();
   }

   static Button getDiceButton14(ClassicYatzyGameBoardActivity instance) {
      return instance.chanceButton;
   }

   static TextView getScoreLabel54(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory11;
   }

   static void callPlayLockDiceSoundThird(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundThird();
   }

   static ImageView getDiceImage1(ClassicYatzyGameBoardActivity instance) {
      return instance.chatButton;
   }

   static TextView getScoreLabel52(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory9;
   }

   static void callPlayLockDiceSoundFourth(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundFourth();
   }

   static GameRecord getGameSession(ClassicYatzyGameBoardActivity instance) {
      return instance.gameSession;
   }

   static TextView getScoreLabel44(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBThrees;
   }

   static void callPlayLockDiceSoundFifth(ClassicYatzyGameBoardActivity instance) {
      instance.playLockDiceSoundFifth();
   }

   static ImageView getDiceImage7(ClassicYatzyGameBoardActivity instance) {
      return instance.bonusImage;
   }

   static TextView getScoreLabel51(ClassicYatzyGameBoardActivity instance) {
      return instance.boardBCategory8;
   }

   static void callShowGameResultMessage(ClassicYatzyGameBoardActivity instance) {
      instance.showGameResultMessage();
   }

   static boolean isDialogShowing(ClassicYatzyGameBoardActivity instance) {
      // Reads animatingOne, which blocks back handling while true.
      return instance.animatingOne;
   }
}

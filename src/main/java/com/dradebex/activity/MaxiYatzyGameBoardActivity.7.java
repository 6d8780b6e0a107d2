package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.ads.AdTakeover;
import com.dradebex.game.GameLayout2;
import com.dradebex.game.ScoreSheet;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.SoundPlayer;

/**
 * Game board for a Maxi Yatzy game with six dice and twenty score rows. The game comes from the
 * "gameID" intent extra and the player from the stored email.
 */
public class MaxiYatzyGameBoardActivity extends Activity{

  private static final String DICE_ROW_14 = "14";
  private static final String LABEL_15 = "15";
  private static final String LABEL_19 = "19";

    protected boolean           adsShown            = false;

    private SoundPlayer         soundPlayer         = null;
    private AdTakeover 					adManager           = null;
    private AdListener2         adCallback          = new AdListener2();
    private boolean             flagP2              = false;

    private int              gameId2;
    private String           gameId;

  private GameLayout2         game;

  private Button  rowButton1;
  private Button  rowButton2;
  private Button  rowButton3;
  private Button  rowButton4;
  private Button  rowButton5;
  private Button  rowButton6;
  private Button  rowButton7;
  private Button  rowButton8;
  private Button  rowButton9;
  private Button  rowButton10;
  private Button  rowButton11;
  private Button  rowButton12;
  private Button  rowButton13;
  private Button  rowButton14;
  private Button  rowButton15;
  private Button  rowButton16;
  private Button  rowButton17;
  private Button  rowButton18;
  private Button  rowButton19;
  private Button  rowButton20;

  private ImageView           backButton;
  private ImageView           menuButton;

  private RelativeLayout   boardLayout;
  private ImageView        boardImage1;
  private ImageView        boardImage2;
  private ImageView        boardImage3;
  private ImageView        avatarImage;
  private TextView      nameText;
  private ImageView      boardImage4;
  private ImageView      boardImage5;
	private ImageView      boardImage6;
  private ImageView      boardImage7;
  private ImageView        boardImage8;
  private TextView      scoreText;
  private TextView      infoText;

  private ImageView          rollButton;
  private ImageView          diceIcon1;
  private ImageView          diceIcon2;
  private ImageView          diceIcon3;
  private ImageView          diceIcon4;
  private ImageView          diceIcon5;
  private ImageView          diceIcon6;

  private Drawable[]   diceDrawables;
  private Drawable[]   diceDrawables2;

  private ScoreSheet       game2;

  /**
   * Hold and animation flags start cleared for each new board.
   */
  private boolean dice5Held = false;
	private boolean dice6Held = false;
	private boolean animating5 = false;

  /**
   * Opens the chat for this game only when the "chat" preference is on, which it is not by
   * default. Otherwise it shows why chat is unavailable. Without a score sheet there is no one to
   * address, so the activity closes.
   */
  private void openChat() {
    if (isFinishing())
      return;

    if (game2 == null) {
      finish();
      return;
    }
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
      Intent intent = new Intent("com.dradebex.activity.CHAT");
      intent.putExtra("gameID", gameId2);
      intent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.MAXIYATZYGAMEBOARD");
      // the sender id depends on which seat the user has in this game
      intent.putExtra("messageFromID", String.valueOf(game2.getPlayerNumber(gameId) == 1
          ? game2.getPlayer1Id() : game2.getPlayer2Id()));
      // The opponent's id, email and nickname are all looked up with the user's own email in
      // gameId.
      intent.putExtra("messageToID", String.valueOf(game2.getOpponentId(gameId)));
      intent.putExtra("messageToEmail", game2.getOpponentEmail(gameId));
      intent.putExtra("messageToNickname", game2.getOpponentNickname(gameId));
      startActivity(intent);
    } else {
      AppUtils.showMessageDialog(this, getString(R.string.chat_is_disabled),
          getString(R.string.chat_is_disabled_info));
    }
  }

  // Reads the digit at the given one-based position of the score sheet's digit string.
  private int digitAt(int position) {
    // For example, with the string "3512", digitAt(2) returns 5. Position 0 or a position past the
    // end throws StringIndexOutOfBoundsException, and a non-digit character throws
    // NumberFormatException.
    return Integer.parseInt(game2.getDigitString().substring(position - 1, position));
  }

  /**
   * Sets both clickable and enabled on all six dice so they always change together.
   */
  private void setDiceEnabled(boolean enabled) {
		diceIcon1.setClickable(enabled);
		diceIcon2.setClickable(enabled);
		diceIcon3.setClickable(enabled);
		diceIcon4.setClickable(enabled);
		diceIcon5.setClickable(enabled);
		diceIcon6.setClickable(enabled);
		diceIcon1.setEnabled(enabled);
		diceIcon2.setEnabled(enabled);
		diceIcon3.setEnabled(enabled);
		diceIcon4.setEnabled(enabled);
		diceIcon5.setEnabled(enabled);
		diceIcon6.setEnabled(enabled);
	}

	/**
	 * Disables all twenty score rows whether or not they are filled.
	 */
	private void disableScoreButtons() {
		setButtonEnabledState(rowButton1, false);
		setButtonEnabledState(rowButton2, false);
		setButtonEnabledState(rowButton3, false);
		setButtonEnabledState(rowButton4, false);
		setButtonEnabledState(rowButton5, false);
		setButtonEnabledState(rowButton6, false);
		setButtonEnabledState(rowButton7, false);
		setButtonEnabledState(rowButton8, false);
		setButtonEnabledState(rowButton9, false);
		setButtonEnabledState(rowButton10, false);
		setButtonEnabledState(rowButton11, false);
		setButtonEnabledState(rowButton12, false);
		setButtonEnabledState(rowButton13, false);
		setButtonEnabledState(rowButton14, false);
		setButtonEnabledState(rowButton15, false);
		setButtonEnabledState(rowButton16, false);
		setButtonEnabledState(rowButton17, false);
		setButtonEnabledState(rowButton18, false);
		setButtonEnabledState(rowButton19, false);
		setButtonEnabledState(rowButton20, false);
	}

	// Enables each score row button whose row the user has not filled yet.
	private void updateScoreButtons() {
		// Row button n is driven by isRowNUsed, so the buttons and the sheet's rows must keep the
		// same numbering.
		setButtonEnabledState(rowButton1, !game2.isRow1Used(gameId));
		setButtonEnabledState(rowButton2, !game2.isRow2Used(gameId));
		setButtonEnabledState(rowButton3, !game2.isRow3Used(gameId));
		setButtonEnabledState(rowButton4, !game2.isRow4Used(gameId));
		setButtonEnabledState(rowButton5, !game2.isRow5Used(gameId));
		setButtonEnabledState(rowButton6, !game2.isRow6Used(gameId));
		setButtonEnabledState(rowButton7, !game2.isRow7Used(gameId));
		setButtonEnabledState(rowButton8, !game2.isRow8Used(gameId));
		setButtonEnabledState(rowButton9, !game2.isRow9Used(gameId));
		setButtonEnabledState(rowButton10, !game2.isRow10Used(gameId));
		setButtonEnabledState(rowButton11, !game2.isRow11Used(gameId));
		setButtonEnabledState(rowButton12, !game2.isRow12Used(gameId));
		setButtonEnabledState(rowButton13, !game2.isRow13Used(gameId));
		setButtonEnabledState(rowButton14, !game2.isRow14Used(gameId));
		setButtonEnabledState(rowButton15, !game2.isRow15Used(gameId));
		setButtonEnabledState(rowButton16, !game2.isRow16Used(gameId));
		setButtonEnabledState(rowButton17, !game2.isRow17Used(gameId));
		setButtonEnabledState(rowButton18, !game2.isRow18Used(gameId));
		setButtonEnabledState(rowButton19, !game2.isRow19Used(gameId));
		setButtonEnabledState(rowButton20, !game2.isRow20Used(gameId));
	}

	/**
	 * Builds the board only for a logged-in user. Missing extras, a missing game ID or any failure
	 * during setup close the activity.
	 */
	private void initGame() {
    if (isFinishing())
      return;

    if (checkLoggedIn()) {
      Bundle extras = getIntent().getExtras();

      if (extras == null) {
        finish();
        return;
      }

      gameId2 = extras.getInt("gameID", -1);

      // -1 is the default when the extra is absent, so a missing game ID and an explicit -1 both
      // close the activity.
      if (gameId2 == -1) {
        finish();
        return;
      }

      // The stored email is lower-cased and used as the player key for every score sheet lookup.
      // An absent value becomes the empty string.
      gameId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "").toLowerCase();
      if (gameId.equals("")){
          finish();
        }

      try{
        // initialize views
        initViews();
        // Eight frames, where index i holds "lastdraw" i+1. For example, diceDrawables2[0] is
        // lastdraw1 and diceDrawables2[7] is lastdraw8.
        diceDrawables2 = new Drawable[] {
          DrawableCache
              .getInstance()
              .loadDrawable(getApplicationContext(), "lastdraw1"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw2"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw3"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw4"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw5"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw6"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw7"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "lastdraw8")
          };

        // Twenty frames, where index i holds "animdice" i+1. For example, diceDrawables[19] is
        // animdice20.
        diceDrawables = new Drawable[] {
            DrawableCache
                .getInstance()
                .loadDrawable(getApplicationContext(), "animdice1") ,
                DrawableCache
                .getInstance()
                .loadDrawable(getApplicationContext(), "animdice2"),
              DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice3") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice4") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice5") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice6") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice7") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice8") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice9") ,
                  DrawableCache
                  .getInstance()
                  .loadDrawable(getApplicationContext(), "animdice10"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice11") ,
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice12") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice13"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice14"),
        DrawableCache
        .getInstance()
        .loadDrawable(getApplicationContext(), "animdice15") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice16"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice17") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice18"),
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice19") ,
          DrawableCache
          .getInstance()
          .loadDrawable(getApplicationContext(), "animdice20")
            };

        enableBackButton();
        menuButton.setEnabled(true);
        // A restricted email gets a disabled roll button that keeps the "button_chat_down" image.
        // Its click and touch listeners are still attached below.
        if (AppUtils.isRestrictedEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(
            "email", ""))) {
		  rollButton.setEnabled(false);
		  rollButton.setImageDrawable(DrawableCache.getInstance()
        .loadDrawable(getApplicationContext(), "button_chat_down"));
        }
          else{
            rollButton.setEnabled(true);
          }
		// Every die starts disabled and invisible, and every score row starts disabled. The
		// listeners below are attached only once here, so each view's enabled state decides
		// whether it responds.
		diceIcon1.setEnabled(false);
		diceIcon2.setEnabled(false);
		diceIcon3.setEnabled(false);
		diceIcon4.setEnabled(false);
		diceIcon5.setEnabled(false);
		diceIcon6.setEnabled(false);
		diceIcon1.setVisibility(View.INVISIBLE);
		diceIcon2.setVisibility(View.INVISIBLE);
		diceIcon3.setVisibility(View.INVISIBLE);
		diceIcon4.setVisibility(View.INVISIBLE);
		diceIcon5.setVisibility(View.INVISIBLE);
		diceIcon6.setVisibility(View.INVISIBLE);
		boardImage2.setVisibility(View.INVISIBLE);
				avatarImage.setVisibility(View.INVISIBLE);
				boardImage4.setVisibility(View.INVISIBLE);
				boardImage5.setVisibility(View.INVISIBLE);
				boardImage6.setVisibility(View.INVISIBLE);
				boardImage7.setVisibility(View.INVISIBLE);
				boardImage8.setEnabled(false);
		disableScoreButtons();
		rowButton1.setOnClickListener(buttonClickListener);
		rowButton2.setOnClickListener(buttonClickListener);
		rowButton3.setOnClickListener(buttonClickListener);
		rowButton4.setOnClickListener(buttonClickListener);
		rowButton5.setOnClickListener(buttonClickListener);
		rowButton6.setOnClickListener(buttonClickListener);
		rowButton7.setOnClickListener(buttonClickListener);
		rowButton8.setOnClickListener(buttonClickListener);
		rowButton9.setOnClickListener(buttonClickListener);
		rowButton10.setOnClickListener(buttonClickListener);
		rowButton11.setOnClickListener(buttonClickListener);
		rowButton12.setOnClickListener(buttonClickListener);
		rowButton13.setOnClickListener(buttonClickListener);
		rowButton14.setOnClickListener(buttonClickListener);
		rowButton15.setOnClickListener(buttonClickListener);
		rowButton16.setOnClickListener(buttonClickListener);
		rowButton17.setOnClickListener(buttonClickListener);
		rowButton18.setOnClickListener(buttonClickListener);
		rowButton19.setOnClickListener(buttonClickListener);
		rowButton20.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                // Taps on back are ignored while adsShown is true.
                if (!adsShown)
                  finish();
              }
            });
            backButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event)
              {
                // The back image changes only while getDiceBoardImage(this) is enabled.
                if (getDiceBoardImage(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. Any other action, such
                  // as a cancel, keeps whichever image was set last.
                  if (event.getAction() == 0)
                    ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.back)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
                }
                // Returning false leaves the touch unconsumed, so the click listener still gets
                // the tap. This listener only swaps the pressed and released images.
                return false;
              }
            });
            rollButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                refreshScoreRows(MaxiYatzyGameBoardActivity.this);
              }
            });
            rollButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The chat image changes only while getDiceIcon1(this) is enabled.
                if (getDiceIcon1(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  if (event.getAction() == 0) {
                    ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(
                      DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
                  }
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.chat)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
                }
                return false;
              }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v)
              {
                refreshDiceIcons(MaxiYatzyGameBoardActivity.this);
              }
            });
            menuButton.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The menu image changes only while getBoardImage11(this) is enabled.
                if (getBoardImage11(MaxiYatzyGameBoardActivity.this).isEnabled()) {
                  if (event.getAction() == 0) {
                    ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down"));
                  }
                  if (event.getAction() == 1)
                    ((ImageView) v.findViewById(R.id.menu)).setImageDrawable(
                        DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
                }
                return false;
              }
            });
            boardImage8.setOnTouchListener (new View.OnTouchListener()
            {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                // The roll image follows the roll count. Above zero it uses the "roll_" images,
                // and at zero the "maxi_roll_" ones.
                if (getRollImage(MaxiYatzyGameBoardActivity.this).isEnabled()) {
					if (event.getAction() == 0) {
						((ImageView) v.findViewById(R.id.roll)).setImageDrawable(
								DrawableCache.getInstance().loadDrawable(
										getApplicationContext(),(getGameEngine(MaxiYatzyGameBoardActivity.this)
                        .getRollCount() > 0)?"roll_white":"maxi_roll_white"));
					}
					if (event.getAction() == 1) {
						((ImageView) v.findViewById(R.id.roll)).setImageDrawable(
								DrawableCache.getInstance().loadDrawable(
										getApplicationContext(), (getGameEngine(MaxiYatzyGameBoardActivity.this)
                        .getRollCount() > 0)?"roll_black":"maxi_roll_black"));
					}
                  }
                return false;
              }
            });

		boardImage8.setOnClickListener(new RollClickListener());
		diceIcon1.setOnClickListener(new Die1HoldListener());
		diceIcon2.setOnClickListener(new Die2HoldListener());
		diceIcon3.setOnClickListener(new Die3HoldListener());
		diceIcon4.setOnClickListener(new Die4HoldListener());
		diceIcon5.setOnClickListener(new Die5HoldListener());
		diceIcon6.setOnClickListener(new Die6HoldListener());

        // Runs after every listener is attached, so anything that loadGame(true) enables already
        // has its handler.
        setupViews();
        showBoardViews();
        loadGame(true);
      }
      catch(Exception e){
        finish();
      }
    }else{
        // Hides the window so the board is not shown while the activity finishes for a user who is
        // not logged in.
        setVisible(false);
          finish();
        }
  }
}

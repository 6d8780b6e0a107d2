package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.AppConstants;
import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.VersionChecker;

import java.util.Timer;

/**
 * Board screen for one two-player game: thirteen score categories, five dice with lock images, a
 * ROLL button, chat, menu and a sliding banner. The game id comes from the intent, and the player
 * is taken from the stored e-mail.
 */
public class YahtzeeGameBoardActivity extends Activity {

    /**
     * Three rolls per turn, matching the three roll strings read in getDiceDigit.
     */
    private static final int MAX_ROLLS = 3;

    private static final String ROW_KEY_6 = "6";
    private static final String ROW_KEY_7 = "7";
    private static final String ROW_KEY_12 = "12";
    private static final String ID_THREE = "3";
    private static final String FOUR_TEXT = "4";
    private static final String FIVE_TEXT = "5";
    private static final String ID_TEN = "10";

    // Lower-cased e-mail of the signed-in player
    private String gameId;
    private int gameId2;

    // Item picked in the game over dialog, -1 when none
    private int pendingCount;

    private com.dradebex.game.ScoreSheet2 game;

    private ImageView backButton;

    private Button onesButton;
    private Button twosButton;
    private Button threesButton;
    private Button foursButton;
    private Button fivesButton;
    private Button sixesButton;
    private TextView totalLabel;
    private TextView onesLabel;

    private Button threeOfKindButton;
    private Button fourOfKindButton;
    private Button fullHouseButton;
    private Button smallStraightButton;
    private Button largeStraightButton;
    private Button chanceButton;
    private Button yahtzeeButton;

    private TextView fourOfAKindText;
    private TextView fourOfAKindScore;

    // Hold the dice as images
    private ImageView diceImage1;
    private ImageView diceImage2;
    private ImageView diceImage3;
    private ImageView diceImage4;
    private ImageView diceImage5;

    private ImageView lockImage1;
    private ImageView lockImage2;
    private ImageView lockImage3;
    private ImageView lockImage4;
    private ImageView lockImage5;

    private ImageView splashImage;

    private ImageView chatButton;

    private ImageView menuButton;

    // Display the 'ROLL' button
    private ImageView rollButton;
    private ImageView bannerIcon;

    private boolean dieHeldFlag = false;
    private boolean dataLoaded = false;

    private TextView finishedImage;

    private RelativeLayout boardLayout;

    // Display the banner
    private LinearLayout bannerLayout;
    private TextView bannerText;

    private TextView hintText;
    private TextView hintView;
    private com.dradebex.game.GameLayout3 gameBoard;

    private Timer gameTimer;

    private Drawable[] diceDrawables;

    private SoundPlayer dialogHelper = null;
    private Drawable[] animDiceDrawables;

    private AdCallbackImpl adListener = new AdCallbackImpl();



    private void showGameOverDialog2() {

        // Clear any pick left from an earlier dialog, so pressing OK without choosing does
        // nothing.
        pendingCount = -1;

        final String[] items = {
                getString(R.string.save_scoreboard_as_image),
                getString(R.string.invite_to_rematch)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.gameover);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.message_selection, null);
        final TextView messageTextView =
                (TextView) view.findViewById(R.id.message);
        messageTextView.setText(game.getGameOverMessage());
        final ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setPendingCount(YahtzeeGameBoardActivity.this, position);
            }
        });
        builder.setView(view);

        // Set the action buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The cases follow the order of items: 0 is save as image and 1 is invite to
                // rematch. Reordering items means changing these cases too. The default case
                // covers -1, when nothing was picked.
                switch (getPendingCount(YahtzeeGameBoardActivity.this)) {
                    case 0:
                        saveScoreboardAsImage(YahtzeeGameBoardActivity.this);
                        break;
                    case 1:
                        inviteToRematch(YahtzeeGameBoardActivity.this);
                        break;
                    default:
                        break;
                }
                // Reset after acting, so the same choice is not run twice. Cancel has no listener
                // and dismisses without running anything.
                setPendingCount(YahtzeeGameBoardActivity.this, -1);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void syncWithServer() {

        // The e-mail defaults to "" when it is not stored. Plain HTTP is allowed only when the
        // "allow_http" preference is set, and it is off by default.
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");

        boolean allowHTTP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false);

        ServerRequests.loadMessageCountAndVersion(this, email, allowHTTP, new ResponseCallback() {

            @Override
            public void onSuccess(final String response) {

                // Parsing and the CountStore and VersionChecker calls run through the UI handler,
                // so they happen on the main thread whatever thread delivers the response.
                getUiHandler(YahtzeeGameBoardActivity.this).post(new Runnable() {
                    public void run() {

                        // Each line of the response is read as a seven-letter tag, one separator
                        // character, then the payload. Both "MESSAGE" and "VERSION" are exactly
                        // seven letters, so the payload always starts at index 8.
                        String[] aLines = response.split("\\n");

                        for (int i = 0; i < aLines.length; i++) {

                            String n = aLines[i].substring(0, 7);
                            String m = aLines[i].substring(8);

                            if (n.equals("MESSAGE")) {

                                String[] aParts = m.split("\\|");

                                // A MESSAGE payload counts only when it splits into exactly
                                // "email|count". Anything with more or fewer '|' parts is skipped
                                // without error.
                                if (aParts.length == 2) {

                                    String emailPart = aParts[0];
                                    int countPart = Integer.parseInt(aParts[1]);

                                    boolean enabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false);

                                    // Counts are stored only while the "chat" preference is on.
                                    // With chat off, server counts are read but dropped.
                                    if (enabled) {
                                        CountStore.getInstance().setCount(emailPart, countPart);
                                    }
                                }

                            } else if (n.equals("VERSION")) {

                                // The whole VERSION payload, split on '|', goes to VersionChecker.
                                // Any exception from parsing or checking is swallowed and printed
                                // only with debug logging, so a bad version line never stops the
                                // other lines from being read.
                                try {

                                    String[] aVersion = m.split("\\|");

                                    if (AppConstants.DEBUG_LOGGING) {
                                        Log.d(getLogTag(), "response: " + m);
                                    }

                                    VersionChecker.isUpToDate(YahtzeeGameBoardActivity.this, aVersion);

                                } catch (Exception ex) {

                                    if (AppConstants.DEBUG_LOGGING) ex.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            // Errors are ignored. Stored counts and the version check stay as they were until the
            // next successful sync.
            @Override
            public void onError(ServerError error) {
            }
        });

    }

    //Animate banner and player message
    private void showBanner(String bannerTextMessage, String bannerIconName) {

        playElevatorSound();

        bannerText.setText(bannerTextMessage);
        bannerIcon.setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(getBaseContext(), bannerIconName));

        bannerText.setVisibility(View.VISIBLE);
        bannerIcon.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.VISIBLE);

        // The banner slides down, stays for 2000 ms, then slides up. The layout, text and icon are
        // hidden only when the upward animation ends.
        Animation transAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_down);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                getUiHandler(YahtzeeGameBoardActivity.this).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Animation transAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.move_up);
                        transAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                getBannerLayout(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                getBannerText(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                                getBannerIcon(YahtzeeGameBoardActivity.this).setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                        });
                        getBannerLayout(YahtzeeGameBoardActivity.this).startAnimation(transAnimation);
                    }
                }, 2000);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        bannerLayout.startAnimation(transAnimation);
    }

    private int getDiceDigit(int position) {

        // The roll number selects which stored roll string to read: 0 reads roll 1, 1 reads roll
        // 2, 2 reads roll 3. Any other value leaves the digit empty, and parseInt then throws
        // NumberFormatException.
        int rollsLeft = game.getRollNumber() + 1;
        String dieDigit = "";

        switch (rollsLeft) {

            case 1:
                // position is 1-based (1 to 5) and picks one character. For example, position 3 of
                // "52416" gives "4", which returns 4.
                dieDigit = game.getDiceOfRoll1().substring(position - 1, position);
                break;
            case 2:
                dieDigit = game.getDiceOfRoll2().substring(position - 1, position);
                break;
            case 3:
                dieDigit = game.getDiceOfRoll3().substring(position - 1, position);
                break;
        }

        return Integer.parseInt(dieDigit);
    }


    private void openChat() {

        // Returns without acting while the activity is closing. With no game loaded, the activity
        // closes instead of opening chat.
        if (isFinishing()) return;

        if (game == null) {
            finish();
            return;
        }

        boolean enabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false);

        if (enabled) {

            if (game != null) {

                Intent viewIntent = new Intent("com.dradebex.activity.CHAT");
                viewIntent.putExtra("gameID", gameId2);
                viewIntent.putExtra("FROM_ACTIVITY", "com.dradebex.activity.YAHTZEEGAMEBOARD");
                // The sender id follows the player number for this e-mail: player 1 sends as
                // player1Id, and anyone else sends as player2Id.
                viewIntent.putExtra("messageFromID", String.valueOf((game.getPlayerNumber(gameId) == 1 ? game.getPlayer1Id() : game.getPlayer2Id())));
                viewIntent.putExtra("messageToID", String.valueOf(game.getOpponentId(gameId)));
                viewIntent.putExtra("messageToEmail", game.getOpponentEmail(gameId));
                viewIntent.putExtra("messageToNickname", game.getOpponentNickname(gameId));
                startActivity(viewIntent);
            }

        } else {
            // With the "chat" preference off, an info dialog is shown instead of opening chat.
            AppUtils.showMessageDialog(this, getString(R.string.chat_is_disabled), getString(R.string.chat_is_disabled_info));
        }
    }


    // Disable all score buttons
    private void resetScoreButtons() {
        setButtonEnabled(onesButton, false);
        setButtonEnabled(twosButton, false);
        setButtonEnabled(threesButton, false);
        setButtonEnabled(foursButton, false);
        setButtonEnabled(fivesButton, false);
        setButtonEnabled(sixesButton, false);
        setButtonEnabled(threeOfKindButton, false);
        setButtonEnabled(fourOfKindButton, false);
        setButtonEnabled(fullHouseButton, false);
        setButtonEnabled(smallStraightButton, false);
        setButtonEnabled(largeStraightButton, false);
        setButtonEnabled(chanceButton, false);
        setButtonEnabled(yahtzeeButton, false);
    }



    /**
     * Clickable and enabled are set together, so a disabled die neither takes clicks nor shows as
     * active.
     */
    private void setDiceButtonsEnabled(boolean enabled) {

        diceImage1.setClickable(enabled);
        diceImage2.setClickable(enabled);
        diceImage3.setClickable(enabled);
        diceImage4.setClickable(enabled);
        diceImage5.setClickable(enabled);

        diceImage1.setEnabled(enabled);
        diceImage2.setEnabled(enabled);
        diceImage3.setEnabled(enabled);
        diceImage4.setEnabled(enabled);
        diceImage5.setEnabled(enabled);
    }

    private void initBoard() {

        if (isFinishing()) return;

        // Without valid login credentials the board is hidden before finishing, so it does not
        // show while closing.
        if (!checkLoginCredentials()) {

            setVisible(false);
            finish();

            return;
        }

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }

        // -1 is the default when the intent has no "gameID" extra.
        gameId2 = extras.getInt("gameID", -1);
        if (gameId2 == -1) {
            finish();
        }

        // The stored e-mail, lower-cased, is the key passed to every ScoreSheet2 lookup for this
        // player. An empty e-mail finishes the activity.
        gameId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "").toLowerCase();
        if (gameId.equals("")) {
            finish();
        }

        try {

            initViews();

            // Eight dice images and twenty animation frames are loaded once here through
            // DrawableCache. Other code indexes into these arrays, so their length and order must
            // stay as they are.
            diceDrawables = new Drawable[]{
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw1"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw2"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw3"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw4"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw5"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw6"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw7"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "lastdraw8")};

            animDiceDrawables = new Drawable[]{
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice1"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice2"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice3"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice4"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice5"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice6"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice7"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice8"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice9"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice10"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice11"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice12"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice13"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice14"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice15"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice16"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice17"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice18"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice19"),
                    DrawableCache.getInstance().loadDrawable(getApplicationContext(), "animdice20")};

            enableBackButton();
            menuButton.setEnabled(true);

            boolean r = AppUtils.isGuestEmail(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""));

            // Guests get the chat button disabled and drawn in its pressed image. The touch
            // listener below leaves that image alone because it checks isEnabled first.
            if (r) {
                chatButton.setEnabled(false);
                chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
            } else {
                chatButton.setEnabled(true);
            }

            // Make the dice images disabled at the start
            diceImage1.setEnabled(false);
            diceImage2.setEnabled(false);
            diceImage3.setEnabled(false);
            diceImage4.setEnabled(false);
            diceImage5.setEnabled(false);

            // Make the dice images invisible at the start
            diceImage1.setVisibility(View.INVISIBLE);
            diceImage2.setVisibility(View.INVISIBLE);
            diceImage3.setVisibility(View.INVISIBLE);
            diceImage4.setVisibility(View.INVISIBLE);
            diceImage5.setVisibility(View.INVISIBLE);

            // Make the lock images invisible at the start
            lockImage1.setVisibility(View.INVISIBLE);
            lockImage2.setVisibility(View.INVISIBLE);
            lockImage3.setVisibility(View.INVISIBLE);
            lockImage4.setVisibility(View.INVISIBLE);
            lockImage5.setVisibility(View.INVISIBLE);

            //  Make the ROLL button disabled on start
            rollButton.setEnabled(false);

            // Make all the score category buttons disabled at the start
            resetScoreButtons();

            // --- Set listener for category click ---
            onesButton.setOnClickListener(categoryClickListener);
            twosButton.setOnClickListener(categoryClickListener);
            threesButton.setOnClickListener(categoryClickListener);
            foursButton.setOnClickListener(categoryClickListener);
            fivesButton.setOnClickListener(categoryClickListener);
            sixesButton.setOnClickListener(categoryClickListener);
            threeOfKindButton.setOnClickListener(categoryClickListener);
            fourOfKindButton.setOnClickListener(categoryClickListener);
            fullHouseButton.setOnClickListener(categoryClickListener);
            smallStraightButton.setOnClickListener(categoryClickListener);
            largeStraightButton.setOnClickListener(categoryClickListener);
            chanceButton.setOnClickListener(categoryClickListener);
            yahtzeeButton.setOnClickListener(categoryClickListener);

            // Click listener for back
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes here only when no ad is ready. When an ad is ready, this
                    // listener does nothing else.
                    if (!getAdReady(YahtzeeGameBoardActivity.this)) {
                        finish();
                    }
                }
            });

            // Returning false lets the click listener still fire after the pressed image is
            // swapped in. The image changes only while the button is enabled, so a disabled button
            // keeps whatever image it was given.
            backButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getBackButton(YahtzeeGameBoardActivity.this).isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView backButton = (ImageView) v.findViewById(R.id.back);
                            backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView backButton = (ImageView) v.findViewById(R.id.back);
                            backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_back"));
                        }
                    }
                    return false;
                }
            });

            // Click listener for chat

            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChat(YahtzeeGameBoardActivity.this);
                }
            });

            chatButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getChatButton(YahtzeeGameBoardActivity.this).isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView chatButton = (ImageView) v.findViewById(R.id.chat);
                            chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView chatButton = (ImageView) v.findViewById(R.id.chat);
                            chatButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_chat"));
                        }
                    }
                    return false;
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(YahtzeeGameBoardActivity.this);
                }
            });

            menuButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getMenuButton(YahtzeeGameBoardActivity.this).isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView menuButton = (ImageView) v.findViewById(R.id.menu);
                            menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu_down"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView menuButton = (ImageView) v.findViewById(R.id.menu);
                            menuButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "button_menu"));
                        }
                    }
                    return false;
                }
            });

            // Click listener for ROLL button

            rollButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getRollButton(YahtzeeGameBoardActivity.this).isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ImageView rollButton = (ImageView) v.findViewById(R.id.roll);
                            rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_white"));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ImageView rollButton = (ImageView) v.findViewById(R.id.roll);
                            rollButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "roll_black"));
                        }
                    }
                    return false;
                }
            });

            rollButton.setOnClickListener(new RollClickListener());

            diceImage1.setOnClickListener(new Die1ClickListener());
            diceImage2.setOnClickListener(new Die2ClickListener());
            diceImage3.setOnClickListener(new Die3ClickListener());
            diceImage4.setOnClickListener(new Die4ClickListener());
            diceImage5.setOnClickListener(new Die5ClickListener());

            // Views are set up and shown only after every listener is attached, and the game is
            // loaded last. Any exception during setup closes the screen.
            setupViews();

            showGameBoardViews();

            loadGame(true);

        } catch (Exception ex) {

            finish();
        }

    }

    // Enable the score buttons whose category is still open
    private void updateScoreButtons() {

        setButtonEnabled(onesButton, !game.isOnesUsed(gameId));
        setButtonEnabled(twosButton, !game.isTwosUsed(gameId));
        setButtonEnabled(threesButton, !game.isThreesUsed(gameId));
        setButtonEnabled(foursButton, !game.isFoursUsed(gameId));
        setButtonEnabled(fivesButton, !game.isFivesUsed(gameId));
        setButtonEnabled(sixesButton, !game.isSixesUsed(gameId));

        setButtonEnabled(threeOfKindButton, !game.isThreeOfKindUsed(gameId));
        setButtonEnabled(fourOfKindButton, !game.isFourOfKindUsed(gameId));
        setButtonEnabled(fullHouseButton, !game.isFullHouseUsed(gameId));
        setButtonEnabled(smallStraightButton, !game.isSmallStraightUsed(gameId));
        setButtonEnabled(largeStraightButton, !game.isLargeStraightUsed(gameId));
        setButtonEnabled(chanceButton, !game.isChanceUsed(gameId));
        setButtonEnabled(yahtzeeButton, !game.isYahtzeeUsed(gameId));
    }

}

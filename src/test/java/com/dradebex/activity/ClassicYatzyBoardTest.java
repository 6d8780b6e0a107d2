/*
 * Plays the Classic board against StandInServer with one active game between Ann and Bob. Ann is
 * to move, and the dice come from a fixed fifteen-digit string. open logs a user in and starts the
 * board for that game. The tests click board buttons, settle the looper, and read the server's
 * game record for turn, scores, totals, status and notes. Score keys take the form
 * player:category, so 1:3 is Ann's threes and 2:14 is Bob's chance. Screens are closed after each
 * test and the server is stopped after the class.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.GamesEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.utils.AppUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The Classic board's jobs, started as the games list starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassicYatzyBoardTest {

    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;
    private GamesEndpoints.Game game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        game = GamesEndpoints.newGame(server.state(), GamesEndpoints.CLASSIC, ann.id, bob.id);
        game.status = GamesEndpoints.ACTIVE;
        // Player 1, Ann, is to move.
        game.currentPlayer = 1;
        // Each throw has five dice. As the first test's comments show, a held die keeps its value
        // while the others take the digits at their positions in the next five.
        game.dice = "334566622211111"; // throw 1, throw 2, throw 3
    }

    /** Screens poll on timers until paused. */
    @After
    public void closeScreens() {
        Steps.closeScreens();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void movesByTwoPlayersChangeRecordAndTurn() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // throw 1: 3 3 4 5 6
        // Settling runs the roll's posted work so the dice show throw 1 before any are held.
        Steps.settle();
        board.findViewById(R.id.diceImage1).performClick();        // hold a 3
        board.findViewById(R.id.diceImage2).performClick();        // hold a 3
        board.findViewById(R.id.roll).performClick();              // throw 2: 3 3 2 2 2
        Steps.settle();
        Button threes = board.findViewById(R.id.threesButton);
        // The two held threes preview 3 + 3 = 6 on the button before anything is scored.
        assertEquals("6", threes.getText().toString());            // the preview
        threes.performClick();
        TextView info = board.findViewById(R.id.gameinfo);
        String notYourTurn = board.getString(R.string.not_your_turn);
        // The turn has passed once the info line shows the not-your-turn text.
        Steps.await(() -> notYourTurn.equals(info.getText().toString()));
        assertEquals(2, game.currentPlayer);
        assertEquals(Integer.valueOf(6), game.scores.get("1:3"));
        assertEquals("Ann played threes", game.note);

        // The dice are read after Ann's move, so the expected chance follows whatever dice Bob now
        // has.
        String bobsDice = game.dice;
        board = open(bob, "secret2");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        Button chance = board.findViewById(R.id.chanceButton);
        int expected = 0;
        // Chance is the sum of Bob's first throw, the first five digits.
        for (int i = 0; i < 5; i++) expected += bobsDice.charAt(i) - '0';
        assertEquals(String.valueOf(expected), chance.getText().toString());
        chance.performClick();
        Steps.await(() -> game.currentPlayer == 1);
        assertEquals(Integer.valueOf(expected), game.scores.get("2:14"));
        // Two moves in all, one by each player.
        assertEquals(2, game.moveCount);
    }

    @Test
    public void safeModeScoresOnTheSecondTap() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // The flag is set after the board opened, so the board must read safe mode at tap time.
        PreferenceManager.getDefaultSharedPreferences(board).edit().putBoolean("selectSafeMode", true).commit();
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        Button fours = board.findViewById(R.id.foursButton);
        fours.performClick();
        Steps.settle();
        // In safe mode the first tap only selects the category, so no move is sent.
        assertEquals(0, game.moveCount);
        fours.performClick();
        Steps.await(() -> game.currentPlayer == 2);
        // Throw 1 is 3 3 4 5 6, which holds a single four and scores 4.
        assertEquals(Integer.valueOf(4), game.scores.get("1:4"));
    }

    @Test
    public void finalMoveEndsGameWithTotalsAndOffersRematch() {
        // The upper section gives 3+6+9+12+15+18 = 63. Codes 7 to 14 sum to 139, and the last
        // entry is 50.
        int[] card = {3, 6, 9, 12, 15, 18, 12, 22, 18, 0, 15, 20, 28, 24, 50};
        for (int code = 1; code <= 15; code++) {
            if (code < 15) game.scores.put("1:" + code, card[code - 1]);
            // Ann's card lacks only code 15, which the yatzy tap fills. Bob has every code, with
            // ones set to 2, so his upper sum is 62.
            game.scores.put("2:" + code, code == 1 ? 2 : card[code - 1]);
        }
        game.dice = "555552222211111";
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        board.findViewById(R.id.yatzyButton).performClick();
        Steps.await(() -> game.status == GamesEndpoints.FINISHED);
        // Ann's 63 upper earns 50 more, plus 139 + 50 = 189 below. Bob's 62 earns no extra, and
        // his lower section is also 189.
        assertEquals(63 + 50 + 189, game.player1Total);
        assertEquals(62 + 189, game.player2Total);

        // Waits for the end-of-game list dialog specifically, not just any dialog.
        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        // Choosing this option must create a second game as an invitation to Bob.
        Steps.choose(1); // invite to a rematch
        Steps.await(board::isFinishing);
        // Index 1 is the game created after the original.
        GamesEndpoints.Game rematch = GamesEndpoints.games(server.state()).get(1);
        assertEquals(GamesEndpoints.INVITATION, rematch.status);
        assertEquals(bob.id, rematch.player2);
    }

    @Test
    public void resignEndsGame() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // Menu item 3 is resign, and the positive button confirms it.
        Steps.menu(board, 3); // resign
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.await(board::isFinishing);
        assertEquals(GamesEndpoints.FINISHED, game.status);
        assertEquals(ann.id, game.resignedBy);
        assertEquals("Ann resigned from game", game.note);
        // A finished board must still reach the destroyed state.
        Steps.destroy(board);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void fourthResignOfTheDayIsRefused() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // Three resigns already registered today make the next one the fourth.
        for (int i = 0; i < 3; i++) AppUtils.registerResign(board);
        Steps.menu(board, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle();
        assertEquals("Only 3 resigns per day are allowed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused resign leaves the game active.
        assertEquals(GamesEndpoints.ACTIVE, game.status);
    }

    @Test
    public void addFriendFromMenu() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // Menu item 0 adds the opponent to Ann's friends.
        Steps.menu(board, 0);
        Steps.await(() -> board.getString(R.string.added_user_to_your_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(bob.id), GamesEndpoints.friends(server.state()).get(ann.id));
    }

    @Test
    public void saveScoreboardImageFromMenu() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // Menu item 1 saves the scoreboard image. The toast is checked without waiting, so it must
        // appear during the click.
        Steps.menu(board, 1);
        assertEquals(board.getString(R.string.the_scoreboard_was_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatButtonOpensChatWithOpponent() {
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        // Chat is switched on in preferences before the button is clicked.
        PreferenceManager.getDefaultSharedPreferences(board).edit().putBoolean("chat", true).commit();
        board.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(board).getNextStartedActivity();
        assertEquals("com.dradebex.activity.CHAT", chat.getAction());
        assertEquals(game.id, chat.getIntExtra("gameID", -1));
        assertEquals("bob@example.com", chat.getStringExtra("messageToEmail"));
        // The opponent's id goes as a string, as in the extras openChat sends in the chat tests.
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("messageToID"));
    }

    @Test
    public void boardKeptAfterAMoveScoresTheNextTurn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("premiumAppGameListAfterSubmit", true).commit(); // stay on the board after a move
        ClassicYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        board.findViewById(R.id.chanceButton).performClick();
        TextView info = board.findViewById(R.id.gameinfo);
        Steps.await(() -> board.getString(R.string.not_your_turn).equals(info.getText().toString()));
        Steps.settle();                                            // the transition
        Steps.settle();                                            // and the ad
        assertFalse(board.isFinishing());

        // Bob's move is made directly on the record: his score, the turn, the move count and fresh
        // dice.
        game.scores.put("2:14", 17);                               // Bob scores chance meanwhile
        game.currentPlayer = 1;
        game.moveCount++;
        game.dice = "334566622211111";
        // Runs the board's poll once instead of waiting for its timer, so the board picks up Bob's
        // move.
        ClassicYatzyGameBoardActivity.getRefreshTask(board).run(); // the board's poll
        // Roll becomes usable again once the board sees that it is Ann's turn.
        Steps.await(() -> board.findViewById(R.id.roll).isEnabled());
        board.findViewById(R.id.roll).performClick();              // 3 3 4 5 6
        Steps.settle();
        board.findViewById(R.id.threesButton).performClick();
        Steps.await(() -> game.currentPlayer == 2);
        // A kept board scores the next turn just as a freshly opened one does.
        assertEquals(Integer.valueOf(6), game.scores.get("1:3"));
    }

    private ClassicYatzyGameBoardActivity open(StandInState.User user, String password) {
        // Logging in before each open lets the same game be played as either user.
        server.logIn(RuntimeEnvironment.getApplication(), user, password);
        return Steps.openBoard(ClassicYatzyGameBoardActivity.class, "CLASSICYATZYGAMEBOARD", game.id, ClassicYatzyGameBoardActivity::getGameSession);
    }
}

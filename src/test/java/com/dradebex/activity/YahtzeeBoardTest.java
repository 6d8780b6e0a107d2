/*
 * Drives YahtzeeGameBoardActivity against game state held in StandInServer, opening the board as
 * each user in turn by logging in and starting it with the game's id. Tests change the shared
 * GamesEndpoints.Game directly to set up dice, scores and turns, then read it back to check what
 * the board sent. Score keys take the form "player:row": row 6 is sixes, 9 is full house, 12 is
 * Yahtzee and 13 is chance. The dice string holds three five-digit throws, which the board uses
 * last group first. Boards poll on timers, so each test closes its screens afterwards.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.GamesEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;
import com.dradebex.standin.YahtzeeEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The American Yahtzee board's jobs, started as the games list starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YahtzeeBoardTest {

    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;
    /**
     * The game under test, shared with the server's state, so writes here are seen by the board's
     * next request and the board's moves show up here.
     */
    private GamesEndpoints.Game game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        // Ann is player 1 and Bob player 2, which is why the score keys for Ann begin "1:" and the
        // turn checks compare with 1 and 2.
        game = GamesEndpoints.newGame(server.state(), GamesEndpoints.AMERICAN, ann.id, bob.id);
        game.status = GamesEndpoints.ACTIVE;
        game.currentPlayer = 1;
        // Gives every throw the digits 1 to 5, so any throw scores 15 on chance unless a test
        // replaces the dice.
        game.dice = "123451234512345";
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
    public void eachPlayerMovesAndFullHouseScores25UnderItsOwnId() {
        game.dice = "555556644433412";                             // the board rolls throw 3, then 2, then 1
        prefs().edit().putString("yahtzee_gameboard_title", "Yahtzee").commit();
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        assertEquals("Yahtzee", text(board, R.id.yatzyLabel));      // the title from the configuration
        board.findViewById(R.id.roll).performClick();              // first roll (throw 3): 3 3 4 1 2
        Steps.settle();
        board.findViewById(R.id.diceImage1).performClick();        // hold a 3
        board.findViewById(R.id.diceImage2).performClick();        // hold a 3
        board.findViewById(R.id.roll).performClick();              // second roll (throw 2): 3 3 4 4 4
        Steps.settle();
        Button fullHouse = board.findViewById(R.id.smallStraightButton); // the full house row
        assertEquals("25", fullHouse.getText().toString());
        fullHouse.performClick();
        // The server moves the turn to player 2 once the move is accepted, so this wait also
        // confirms the move reached the server.
        Steps.await(() -> game.currentPlayer == 2);
        assertEquals(Integer.valueOf(25), game.scores.get("1:9"));
        assertEquals("Ann played full house", game.note);
        YahtzeeGameBoardActivity annsBoard = board;
        Steps.await(() -> annsBoard.getString(R.string.not_your_turn).equals(text(annsBoard, R.id.gameinfo)));

        // Read after Ann's move, because the server may have changed the dice by the time Bob's
        // board opens.
        String bobsDice = game.dice;
        board = open(bob, "secret2");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        int expected = 0;
        // Bob holds nothing, so his first roll is the last throw group (characters 10 to 14), and
        // chance is its digit sum.
        for (int i = 10; i < 15; i++) expected += bobsDice.charAt(i) - '0';
        Button chance = board.findViewById(R.id.chanceButton);
        assertEquals(String.valueOf(expected), chance.getText().toString());
        chance.performClick();
        Steps.await(() -> game.currentPlayer == 1);
        assertEquals(Integer.valueOf(expected), game.scores.get("2:13"));
        assertEquals("25", text(board, R.id.player2_smallStraightLabel)); // Ann's full house, in her column
        assertEquals("", text(board, R.id.player1_smallStraightLabel));   // Bob's own full house box stays empty
    }

    @Test
    public void secondYahtzeeIsAJokerAndAdds100() {
        game.dice = "123451234566666";
        // Sixes hold 24 and the Yahtzee box holds 50, so a roll of five sixes has no normal box
        // left for it and the joker rule must apply.
        game.scores.put("1:6", 24);                                // sixes filled
        game.scores.put("1:12", 50);                               // Yahtzee filled
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // 6 6 6 6 6
        Steps.settle();
        assertEquals(View.VISIBLE, board.findViewById(R.id.jokerLayout).getVisibility()); // the joker banner
        assertEquals(board.getString(R.string.joker_draw, "Yatzy"), text(board, R.id.jokerinfo));
        Button fullHouse = board.findViewById(R.id.smallStraightButton);
        assertEquals("25", fullHouse.getText().toString());         // joker
        fullHouse.performClick();
        Steps.await(() -> game.currentPlayer == 2);
        assertEquals(Integer.valueOf(25), game.scores.get("1:9"));
        // The joker counts one Yahtzee bonus, shown as 100 points.
        assertEquals(1, YahtzeeEndpoints.bonusCount(game, 1));
        assertEquals("100", text(board, R.id.player1_bonusPointLabel));
        // Sixes 24 plus Yahtzee 50 plus the joker full house 25 plus the bonus 100 gives 199.
        assertEquals(String.valueOf(24 + 50 + 25 + 100), text(board, R.id.player1_totalLabel));
    }

    @Test
    public void waitingBoardShowsTheOpponentsMoveAfterItsPoll() {
        // Bob's turn at open, so Ann's board starts in its waiting state.
        game.currentPlayer = 2;
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        assertEquals(board.getString(R.string.not_your_turn), text(board, R.id.gameinfo));
        // Written straight into server state, as if Bob had moved from another device.
        game.scores.put("2:13", 17);                               // Bob scores chance meanwhile
        game.currentPlayer = 1;
        game.note = "Bob played chance";
        // The tick of the board's 20-second poll: its timer runs on real time, which Robolectric's
        // clock does not move, so the task it scheduled is run at once.
        YahtzeeGameBoardActivity.getAutoRollTask(board).run();
        Steps.await(() -> "17".equals(text(board, R.id.player2_yatzyLabel))); // the chance row
        assertEquals(board.getString(R.string.throws_left_info, 3, "Bob played chance"), text(board, R.id.gameinfo));
    }

    @Test
    public void lastMoveFinishesTheGameAndRematchInvites() {
        // Every box is filled with 0 except Ann's chance, so her next move is the game's last.
        for (int id = 1; id <= 13; id++) {
            if (id != 13) game.scores.put("1:" + id, 0);
            game.scores.put("2:" + id, 0);
        }
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        board.findViewById(R.id.chanceButton).performClick();      // the last box: MakeFinalYahtzeeDraw
        Steps.await(() -> game.status == GamesEndpoints.FINISHED);
        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        // Chance on the first roll of the default dice, 1 2 3 4 5, is 15, and every other box is
        // 0.
        assertEquals(15, game.player1Total);
        // Option 1 in the end-of-game list is the rematch invitation.
        Steps.choose(1); // invite to rematch
        Steps.await(board::isFinishing);
        assertEquals(board.getString(R.string.game_invitation_was_sent), ShadowToast.getTextOfLatestToast());
        // The rematch is a new game beside the finished one.
        assertEquals(2, GamesEndpoints.games(server.state()).size());
    }

    @Test
    public void resignFinishesTheGameForTheOpponent() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        // Menu index 3 is resign; index 0 adds a friend, 1 saves the scoreboard image, and 2 opens
        // chat.
        Steps.menu(board, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // really resign
        Steps.await(board::isFinishing);
        assertEquals(GamesEndpoints.FINISHED, game.status);
        assertEquals(ann.id, game.resignedBy);
        Steps.destroy(board);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void addFriendAddsTheOpponent() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        Steps.menu(board, 0);
        Steps.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(board.getString(R.string.added_user_to_your_list), ShadowToast.getTextOfLatestToast());
        // Exactly one friend, the opponent, and nobody else.
        assertEquals(java.util.Collections.singletonList(bob.id), GamesEndpoints.friends(server.state()).get(ann.id));
    }

    @Test
    public void saveImageWritesTheScoreboard() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        Steps.menu(board, 1);
        assertEquals(board.getString(R.string.the_scoreboard_was_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatOpensWithTheOpponent() {
        // Chat is in the menu only while this preference is true.
        prefs().edit().putBoolean("chat", true).commit();
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        Steps.menu(board, 2);
        Intent chat = shadowOf(board).getNextStartedActivity();
        assertEquals("com.dradebex.activity.CHAT", chat.getAction());
        assertEquals("bob@example.com", chat.getStringExtra("messageToEmail"));
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("messageToID"));
    }

    @Test
    public void backLeavesTheBoardAfterARoll() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // die 1 rolls with the others
        Steps.settle();
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void boardOpenedWithoutAGameClosesCleanly() {
        // Logged in by hand because open() always passes a game id.
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        YahtzeeGameBoardActivity board = Steps.start(YahtzeeGameBoardActivity.class,
                new Intent("com.dradebex.activity.YAHTZEEGAMEBOARD")).get(); // no gameID extra
        // Without a game id the board finishes during setup instead of trying to load a game.
        assertTrue(board.isFinishing());
        Steps.destroy(board);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void moveReplyAfterTheBoardIsGoneIsDropped() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        board.findViewById(R.id.chanceButton).performClick();
        // Destroyed rather than finished, so the reply arrives at a screen that no longer exists
        // and must be dropped without error.
        Steps.destroy(board);                                      // gone (not finishing) while the move is sent
        Steps.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reply came back
        Steps.settle();
        // The move still counts on the server even though the board that sent it is gone.
        assertEquals(2, game.currentPlayer);
        assertTrue(board.isDestroyed());
    }

    private static String text(YahtzeeGameBoardActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private YahtzeeGameBoardActivity open(StandInState.User user, String password) {
        server.logIn(RuntimeEnvironment.getApplication(), user, password);
        // getGameEngine is passed so Steps.openBoard can tell when the board has loaded the game.
        return Steps.openBoard(YahtzeeGameBoardActivity.class, "YAHTZEEGAMEBOARD", game.id, YahtzeeGameBoardActivity::getGameEngine);
    }
}

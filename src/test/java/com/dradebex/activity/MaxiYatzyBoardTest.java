package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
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
import com.dradebex.standin.MaxiEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Maxi board's jobs, started as the games list starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaxiYatzyBoardTest {

    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;
    private GamesEndpoints.Game game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        game = GamesEndpoints.newGame(server.state(), GamesEndpoints.MAXI, ann.id, bob.id);
        game.status = GamesEndpoints.ACTIVE;
        // Ann was passed first to `newGame`, so player 1 is Ann.
        game.currentPlayer = 1;
        // Six digits per throw, 18 in all.
        game.dice = "334566" + "222111" + "111111"; // throw 1, throw 2, throw 3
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
    public void movesByTwoPlayersChangeRecordTurnAndSavedThrows() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // throw 1: 3 3 4 5 6 6
        Steps.settle();
        board.findViewById(R.id.diceImage1).performClick();        // hold a 3
        board.findViewById(R.id.diceImage2).performClick();        // hold a 3
        board.findViewById(R.id.roll).performClick();              // throw 2: 3 3 2 1 1 1
        Steps.settle();
        Button threes = board.findViewById(R.id.actionButton3);
        // Two held threes: 2 × 3 = 6 is shown before scoring.
        assertEquals("6", threes.getText().toString());            // the preview
        threes.performClick();
        Steps.await(() -> game.currentPlayer == 2);
        // Scores are keyed "player:code", so "1:3" is Ann's threes.
        assertEquals(Integer.valueOf(6), game.scores.get("1:3"));
        assertEquals("Ann played threes", game.note);
        // Ann used two of her three throws, so one is saved.
        assertEquals(1, MaxiEndpoints.savedThrows(game, 1));       // the unused throw is saved

        // Captured before Bob's board opens; his first roll is expected to show these six digits.
        String bobsDice = game.dice;
        board = open(bob, "secret2");                              // Ann's column: threes 6, 2 under 4 threes
        assertEquals("6", text(board, R.id.player2_threesLabel));
        // On Bob's board Ann's column uses the player2 labels. Four threes would be 12, and Ann
        // has 6, so the bonus line shows -6.
        assertEquals("-6", text(board, R.id.player2_bonusLabel));
        assertEquals("6", text(board, R.id.player2_totalLabel));
        board.findViewById(R.id.roll).performClick();
        Steps.settle();
        Button chance = board.findViewById(R.id.actionButton19);
        int expected = 0;
        // The chance preview is the sum of the first six digits, each turned from a char to its
        // value by subtracting '0'.
        for (int i = 0; i < 6; i++) expected += bobsDice.charAt(i) - '0';
        assertEquals(String.valueOf(expected), chance.getText().toString());
        chance.performClick();
        Steps.await(() -> game.currentPlayer == 1);
        assertEquals(Integer.valueOf(expected), game.scores.get("2:19"));
        // Bob rolled once of three, saving two.
        assertEquals(2, MaxiEndpoints.savedThrows(game, 2));
        assertEquals(2, game.moveCount);
    }

    @Test
    public void savedThrowsAreSpentAfterTheRegularOnes() {
        // `SAVED_KEY` + 1 names player 1's saved count; Ann starts with 2.
        game.extra.put(MaxiEndpoints.SAVED_KEY + 1, 2);            // left over from earlier turns
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        TextView badge = board.findViewById(R.id.throwsLeft);
        assertEquals("3 throws left, 2 saved", badge.getText().toString());
        // Saved throws are only spent after the three regular ones, so the fourth roll uses one
        // saved throw.
        for (int i = 0; i < 4; i++) {                              // three regular throws, one saved
            board.findViewById(R.id.roll).performClick();
            Steps.settle();
        }
        assertEquals("1 saved throws left", badge.getText().toString());
        board.findViewById(R.id.actionButton19).performClick();   // chance
        Steps.await(() -> game.currentPlayer == 2);
        // No regular throw was left unused, so nothing is added and one saved throw remains.
        assertEquals(1, MaxiEndpoints.savedThrows(game, 1));
    }

    @Test
    public void finalMoveEndsTheGameWithTotalsAndBonus() {
        // Upper 4+8+12+16+20+24 = 84 reaches the bonus. Bob's threes, set to 3 instead of 4, give
        // 83 and miss it.
        int[] upper = {4, 8, 12, 16, 20, 24};                        // 84: earns the 100 bonus
        // The lower codes 7 to 20 add up to 412; code 19 (chance, 25) is left open for Ann.
        int[] lower = {12, 22, 30, 18, 24, 30, 15, 20, 21, 28, 33, 34, 25, 100};
        for (int code = 1; code <= 20; code++) {
            int score = code <= 6 ? upper[code - 1] : lower[code - 7];
            if (code != 19) game.scores.put("1:" + code, score);     // Ann's chance is left
            game.scores.put("2:" + code, code == 1 ? 3 : score);     // Bob's upper is 83: no bonus
        }
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        // The first throw's digits, 3+3+4+5+6+6, give 27 for chance.
        board.findViewById(R.id.roll).performClick();              // 3 3 4 5 6 6 = 27
        Steps.settle();
        board.findViewById(R.id.actionButton19).performClick();
        Steps.await(() -> game.status == GamesEndpoints.FINISHED);
        int lowerSum = 0;
        for (int score : lower) lowerSum += score;
        // Ann: 84 + 100 + 412 − 25 + 27 = 598. Bob: 83 + 412 = 495.
        assertEquals(84 + 100 + lowerSum - 25 + 27, game.player1Total);
        assertEquals(83 + lowerSum, game.player2Total);
        // The dialog and its message view can appear at different times, so the wait needs both.
        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message) != null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("Ann won"));

        Steps.choose(1); // invite to a rematch
        Steps.await(() -> GamesEndpoints.games(server.state()).size() == 2);
        // The rematch is the second game on the server and starts as an invitation.
        assertEquals(GamesEndpoints.INVITATION, GamesEndpoints.games(server.state()).get(1).status);
        Steps.await(board::isFinishing);
    }

    @Test
    public void safeModeScoresRestoredDiceWithoutARoll() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // 3 3 4 5 6 6, kept for the turn
        Steps.settle();
        // Destroying the board after the roll leaves the turn unfinished with its dice kept.
        Steps.destroy(board);                                      // left mid-turn
        PreferenceManager.getDefaultSharedPreferences(board).edit().putBoolean("selectSafeMode", true).commit();
        board = open(ann, "secret1");                              // the dice come back
        Button chance = board.findViewById(R.id.actionButton19);
        // After reopening, chance previews 27 from the restored dice without rolling again.
        assertEquals("27", chance.getText().toString());
        // In safe mode the first click only selects the score and the second commits it.
        chance.performClick();                                     // selects
        Steps.settle();
        chance.performClick();                                     // scores
        Steps.await(() -> game.currentPlayer == 2);
        assertEquals(Integer.valueOf(27), game.scores.get("1:19"));
    }

    @Test
    public void resignFromTheMenuFinishesTheGameAndTheBoardCloses() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        // Menu item 3 asks to confirm, and the positive button resigns.
        Steps.menu(board, 3); // resign
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.await(board::isFinishing);
        assertEquals(GamesEndpoints.FINISHED, game.status);
        assertEquals(ann.id, game.resignedBy);
        Steps.destroy(board);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void addFriendFromTheMenuAddsTheOpponent() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        Steps.menu(board, 0);
        // The toast comes after the server call, so the wait is on its text.
        Steps.await(() -> board.getString(R.string.added_user_to_your_list).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GamesEndpoints.friends(server.state()).get(ann.id).contains(bob.id));
    }

    @Test
    public void chatFromTheMenuOpensTheChatWithTheOpponent() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        // Set after the board opens, before the chat item is chosen.
        PreferenceManager.getDefaultSharedPreferences(board).edit().putBoolean("chat", true).commit();
        Steps.menu(board, 2);
        Intent chat = shadowOf(board).getNextStartedActivity();
        assertEquals("com.dradebex.activity.CHAT", chat.getAction());
        assertEquals("bob@example.com", chat.getStringExtra("messageToEmail"));
        assertEquals(game.id, chat.getIntExtra("gameID", -1));
    }

    @Test
    public void saveImageFromTheMenuSavesTheScoreboard() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        Steps.menu(board, 1);
        // The save toast is read at once without waiting.
        assertEquals(board.getString(R.string.the_scoreboard_was_saved), ShadowToast.getTextOfLatestToast());
    }

    private static String text(MaxiYatzyGameBoardActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    /**
     * Each call logs in as the given user and opens a fresh board for the same game. Earlier
     * boards stay open until `closeScreens`.
     */
    private MaxiYatzyGameBoardActivity open(StandInState.User user, String password) {
        server.logIn(RuntimeEnvironment.getApplication(), user, password);
        return Steps.openBoard(MaxiYatzyGameBoardActivity.class, "MAXIYATZYGAMEBOARD", game.id, MaxiYatzyGameBoardActivity::getGameEngine);
    }
}

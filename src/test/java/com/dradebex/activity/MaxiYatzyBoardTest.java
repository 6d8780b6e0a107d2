package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.standin.GamesEndpoints;
import com.dradebex.standin.MaxiEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        game.currentPlayer = 1;
        game.dice = "334566" + "222111" + "111111"; // throw 1, throw 2, throw 3
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void movesByTwoPlayersChangeRecordTurnAndSavedThrows() {
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // throw 1: 3 3 4 5 6 6
        settle();
        Button threes = board.findViewById(R.id.actionButton3);
        assertEquals("6", threes.getText().toString());            // the preview
        threes.performClick();
        await(() -> game.currentPlayer == 2);
        assertEquals(Integer.valueOf(6), game.scores.get("1:3"));
        assertEquals("Ann played threes", game.note);
        assertEquals(2, MaxiEndpoints.savedThrows(game, 1));       // two unused throws saved

        String bobsDice = game.dice;
        board = open(bob, "secret2");
        board.findViewById(R.id.roll).performClick();
        settle();
        Button chance = board.findViewById(R.id.actionButton19);
        int expected = 0;
        for (int i = 0; i < 6; i++) expected += bobsDice.charAt(i) - '0';
        assertEquals(String.valueOf(expected), chance.getText().toString());
        chance.performClick();
        await(() -> game.currentPlayer == 1);
        assertEquals(Integer.valueOf(expected), game.scores.get("2:19"));
        assertEquals(2, MaxiEndpoints.savedThrows(game, 2));
        assertEquals(2, game.moveCount);
    }

    @Test
    public void savedThrowsAreSpentAfterTheRegularOnes() {
        game.extra.put(MaxiEndpoints.SAVED_KEY + 1, 2);            // left over from earlier turns
        MaxiYatzyGameBoardActivity board = open(ann, "secret1");
        TextView badge = board.findViewById(R.id.throwsLeft);
        assertEquals("3 throws left, 2 saved", badge.getText().toString());
        for (int i = 0; i < 4; i++) {                              // three regular throws, one saved
            board.findViewById(R.id.roll).performClick();
            settle();
        }
        assertEquals("1 saved throws left", badge.getText().toString());
        board.findViewById(R.id.actionButton19).performClick();   // chance
        await(() -> game.currentPlayer == 2);
        assertEquals(1, MaxiEndpoints.savedThrows(game, 1));
    }

    private MaxiYatzyGameBoardActivity open(StandInState.User user, String password) {
        server.logIn(RuntimeEnvironment.getApplication(), user, password);
        Intent intent = new Intent("com.dradebex.activity.MAXIYATZYGAMEBOARD").putExtra("gameID", game.id);
        MaxiYatzyGameBoardActivity board =
                Robolectric.buildActivity(MaxiYatzyGameBoardActivity.class, intent).setup().get();
        await(() -> MaxiYatzyGameBoardActivity.getGameEngine(board) != null);
        settle();
        assertFalse(board.isFinishing());
        return board;
    }

    /** Lets the dice animations and posted work finish. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.dradebex.R;
import com.dradebex.standin.GamesEndpoints;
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

/** The American Yahtzee board's jobs, started as the games list starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YahtzeeBoardTest {

    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;
    private GamesEndpoints.Game game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        game = GamesEndpoints.newGame(server.state(), GamesEndpoints.AMERICAN, ann.id, bob.id);
        game.status = GamesEndpoints.ACTIVE;
        game.currentPlayer = 1;
        game.dice = "334446662255555"; // throw 1, throw 2, throw 3
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void fullHouseScores25UnderItsOwnId() {
        YahtzeeGameBoardActivity board = open(ann, "secret1");
        board.findViewById(R.id.roll).performClick();              // throw 1: 3 3 4 4 4
        settle();
        Button fullHouse = board.findViewById(R.id.smallStraightButton); // the full house row
        assertEquals("25", fullHouse.getText().toString());
        fullHouse.performClick();
        await(() -> game.currentPlayer == 2);
        assertEquals(Integer.valueOf(25), game.scores.get("1:9"));
        assertEquals("Ann played full house", game.note);
    }

    private YahtzeeGameBoardActivity open(StandInState.User user, String password) {
        server.logIn(RuntimeEnvironment.getApplication(), user, password);
        Intent intent = new Intent("com.dradebex.activity.YAHTZEEGAMEBOARD").putExtra("gameID", game.id);
        YahtzeeGameBoardActivity board =
                Robolectric.buildActivity(YahtzeeGameBoardActivity.class, intent).setup().get();
        await(() -> YahtzeeGameBoardActivity.getGameEngine(board) != null || board.isFinishing());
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

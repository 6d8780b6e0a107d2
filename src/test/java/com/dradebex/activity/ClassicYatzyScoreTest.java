package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradebex.game.GameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A full Classic card: upper 63 earns the 50 bonus, 62 does not; the game is complete after both cards. */
@RunWith(RobolectricTestRunner.class)
public class ClassicYatzyScoreTest {

    @Test
    public void fullGameEndsWithTotalsAndBonus() {
        GameRecord game = new GameRecord();
        game.setPlayerOneEmail("a@x");
        game.setPlayerTwoEmail("b@x");
        for (String p : new String[] {"a@x", "b@x"}) {
            // three of each face = 63 for player one; player two scores one pip less on ones
            game.setOnesFor(p, p.equals("a@x") ? 3 : 2);
            game.setTwosFor(p, 6);
            game.setThreesFor(p, 9);
            game.setFoursFor(p, 12);
            game.setFivesFor(p, 15);
            assertFalse(game.isComplete());
            game.setSixesFor(p, 18);
            game.setLower1For(p, 12);
            game.setLower2For(p, 22);
            game.setLower3For(p, 18);
            game.setLower4For(p, 0);
            game.setLower5For(p, 15);
            game.setLower6For(p, 20);
            game.setLower7For(p, 28);
            game.setLower8For(p, 24);
            game.setLower9For(p, 50);
        }
        assertTrue(game.isComplete());
        assertEquals(63 + 50 + 189, game.total());
        assertEquals(62 + 189, game.opponentTotal());
        assertEquals(1, game.getWinner());
    }
}

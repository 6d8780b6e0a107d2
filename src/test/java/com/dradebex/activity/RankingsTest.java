package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.Steps;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    private StandInServer server;
    private StandInState.User ann, bob, cid;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        cid = server.state().addUser("cid@example.com", "Cid", "secret3");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // Best classic totals: Cid 310, Bob 240, Ann 200. Points (20 a win, 10 a tie, 5 a loss):
        // Cid 30, Ann 25, Bob 15.
        finished(ann, bob, 200, 150);
        // Player1 gets the first total, so here Cid beats Ann 310 to 190, giving Cid 20 points and
        // Ann 5.
        finished(cid, ann, 310, 190);
        // A tie at 240 gives Bob and Cid 10 points each, and also gives Bob his best total.
        finished(bob, cid, 240, 240);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void worldTopScoresListOrdersPlayersByStoredScore() {
        // The menu's third row, at index 2, leads to world rankings, and that sub-menu's first row
        // leads to top scores; each step builds the next activity from the intent the previous one
        // started.
        RankingsMenuActivity menu = Robolectric.buildActivity(RankingsMenuActivity.class).setup().get();
        ((LinearLayout) menu.findViewById(R.id.topRankings)).getChildAt(2).performClick();
        Intent world = shadowOf(menu).getNextStartedActivity();
        RankingsSubMenuActivity subMenu = Robolectric.buildActivity(RankingsSubMenuActivity.class, world).setup().get();
        ((LinearLayout) subMenu.findViewById(R.id.topRankings)).getChildAt(0).performClick();
        Intent topScores = shadowOf(subMenu).getNextStartedActivity();
        RankingsListActivity list = Robolectric.buildActivity(RankingsListActivity.class, topScores).setup().get();

        // Ordered by best single total: Cid 310, then Bob 240, then Ann 200, her better result out
        // of 200 and 190.
        LinearLayout rows = awaitRows(list, 3);
        assertEquals("Cid 310", row(rows, 0));
        assertEquals("Bob 240", row(rows, 1));
        assertEquals("Ann 200", row(rows, 2));
    }

    @Test
    public void playerWithoutCountryStaysInTheList() {
        // An empty country code must not drop Bob from the world list; he stays last with 15
        // points, 5 for his loss to Ann and 10 for his tie with Cid.
        bob.countryCode = "";
        // Builds the list intent directly with world type, all-time period and top-rankings title,
        // skipping the menus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingsListActivity.class)
                .putExtra("RANKING_TYPE", "RANKING_TYPE_WORLD")
                .putExtra("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL")
                .putExtra("RANKING_TITLE", "RANKING_TITLE_TOP_RANKINGS_ALL");
        RankingsListActivity list = Robolectric.buildActivity(RankingsListActivity.class, intent).setup().get();
        LinearLayout rows = awaitRows(list, 3);
        assertEquals("Bob 15", row(rows, 2));
    }

    @Test
    public void youButtonShowsOwnPlaceFoundInWorldRankings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingsListActivity.class)
                .putExtra("RANKING_TYPE", "RANKING_TYPE_WORLD")
                .putExtra("RANKINGS_PERIOD", "RANKINGS_PERIOD_ALL")
                .putExtra("RANKING_TITLE", "RANKING_TITLE_TOP_RANKINGS_ALL");
        RankingsListActivity list = Robolectric.buildActivity(RankingsListActivity.class, intent).setup().get();
        LinearLayout rows = awaitRows(list, 3);
        // Ann's 25 points, 20 for beating Bob plus 5 for losing to Cid, put her second.
        assertEquals("Ann 25", row(rows, 1));

        // The you button must report position 2, which is Ann's row index 1 counted from one.
        list.findViewById(R.id.you).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.your_position_in_list, 2), shadowOf(dialog).getMessage().toString());
    }

    /**
     * Creates a classic game with p1 as player1, marks it finished and stores each side's total.
     */
    private void finished(StandInState.User p1, StandInState.User p2, int total1, int total2) {
        GamesEndpoints.Game game = GamesEndpoints.newGame(server.state(), GamesEndpoints.CLASSIC, p1.id, p2.id);
        game.status = GamesEndpoints.FINISHED;
        game.player1Total = total1;
        game.player2Total = total2;
    }

    /**
     * Joins the name and score cells of row i with a space, giving strings such as Cid 310.
     */
    private static String row(LinearLayout rows, int i) {
        View row = rows.getChildAt(i);
        return ((TextView) row.findViewById(R.id.rankingName)).getText() + " "
                + ((TextView) row.findViewById(R.id.rankingScore)).getText();
    }

    /**
     * Returns the ranking list once it holds exactly count rows.
     */
    private static LinearLayout awaitRows(RankingsListActivity list, int count) {
        LinearLayout rows = list.findViewById(R.id.rankingList);
        Steps.await(() -> rows.getChildCount() == count);
        return rows;
    }
}

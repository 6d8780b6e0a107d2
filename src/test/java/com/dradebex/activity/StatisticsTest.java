package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StandInServer server;
    private StandInState.User ann, bob;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        server.logIn(RuntimeEnvironment.getApplication(), ann, "secret1");
        // Ann against Bob: classic won and tied, maxi lost.
        finished(GamesEndpoints.CLASSIC, 250, 200);
        finished(GamesEndpoints.CLASSIC, 220, 220);
        finished(GamesEndpoints.MAXI, 300, 330);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void ownStatisticsLeadToAchievementsAndTheRatingReward() {
        UserStatsActivity stats = Robolectric.buildActivity(UserStatsActivity.class, profile(ann.email, ann.nickname)).setup().get();
        LinearLayout rows = stats.findViewById(R.id.generalStatistics);
        // Rows are added only when the reply arrives, so their count is polled before values are
        // read.
        Steps.await(() -> rows.getChildCount() > 0);
        assertEquals("3", value(rows, stats.getString(R.string.played_games)));
        assertEquals("1", value(rows, stats.getString(R.string.won_games)));
        assertEquals("250", value(rows, stats.getString(R.string.highest_classic_yatzy_score)));

        // Pair statistics are not bought: the row offers the store.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        // Read right after the click without idling, so the store prompt must be shown
        // synchronously.
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(stats.getString(R.string.to_enable_this_feature_must_purchase), shadowOf(store).getMessage().toString());

        // The third row from the end opens achievements; the index follows the screen's row order.
        rows.getChildAt(rows.getChildCount() - 3).performClick();
        Intent achievementsIntent = shadowOf(stats).getNextStartedActivity();
        assertEquals("com.dradebex.activity.ACHIEVEMENTS", achievementsIntent.getAction());
        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class, achievementsIntent).setup().get();
        LinearLayout list = achievements.findViewById(R.id.achievements);
        Steps.await(() -> list.getChildCount() > 0);
        TextView earned = achievements.findViewById(R.id.achievements_earned);
        // No achievement is earned yet, so the count starts at 0.
        assertTrue(earned.getText().toString(), earned.getText().toString().startsWith("0 of "));

        // Child 1 is the rating achievement; accepting its dialog records "Rate" for the user on
        // the server and opens the store page.
        View likeIt = list.getChildAt(1);
        assertEquals("I like it", ((TextView) likeIt.findViewById(R.id.title)).getText().toString());
        likeIt.performClick();
        Steps.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The achievements table maps user id to the names unlocked.
        Map<Integer, Set<String>> unlocked = server.state().table("achievements", HashMap::new);
        Steps.await(() -> unlocked.get(ann.id) != null && unlocked.get(ann.id).contains("Rate"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dradebex",
                shadowOf(achievements).getNextStartedActivity().getDataString());
    }

    @Test
    public void unknownUserStatisticsShowTheMessage() {
        UserStatsActivity stats = Robolectric.buildActivity(UserStatsActivity.class,
                profile("ghost@example.com", "Ghost")).setup().get();
        // An e-mail the server does not know gives the not-located message and no rows.
        assertEquals("The user could not be located in Yatzy World.", Steps.message(Steps.awaitDialog(null)));
        assertEquals(0, ((LinearLayout) stats.findViewById(R.id.generalStatistics)).getChildCount());
    }

    @Test
    public void pairStatisticsCountTiesApartFromLosses() {
        Intent intent = new Intent("com.dradebex.activity.PAIR_STATISTICS")
                .putExtra("USER_EMAIL", ann.email).putExtra("USER_NICKNAME", ann.nickname)
                .putExtra("opponentEmail", bob.email).putExtra("opponentName", bob.nickname);
        PairStatisticsActivity pair = Robolectric.buildActivity(PairStatisticsActivity.class, intent).setup().get();
        LinearLayout overall = pair.findViewById(R.id.overallList);
        Steps.await(() -> overall.getChildCount() > 0);
        // Each game-type list gets one row, while the overall list counts all three games.
        assertEquals(1, ((LinearLayout) pair.findViewById(R.id.classicList)).getChildCount());
        assertEquals(1, ((LinearLayout) pair.findViewById(R.id.maxiList)).getChildCount());
        assertEquals("3", text(overall, R.id.games_played));
        assertEquals("1", text(overall, R.id.games_lost));
        assertEquals("1", text(overall, R.id.tie_games));
    }

    @Test
    public void pairStatisticsLeftBeforeTheReplyDoesNotCrash() {
        Intent intent = new Intent("com.dradebex.activity.PAIR_STATISTICS")
                .putExtra("USER_EMAIL", ann.email).putExtra("USER_NICKNAME", ann.nickname)
                .putExtra("opponentEmail", bob.email).putExtra("opponentName", bob.nickname);
        ActivityController<PairStatisticsActivity> controller = Robolectric.buildActivity(PairStatisticsActivity.class, intent).setup();
        // The loading dialog is captured before the reply; it must close even though the screen is
        // destroyed first.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        Steps.await(() -> !loading.isShowing());
    }

    @Test
    public void achievementTotalsAreNotCountedTwiceAfterARestore() {
        // Opened for the second user; after recreate and 80 idles (about 2 s of sleep) the new
        // instance must show the same totals, not totals counted again.
        ActivityController<AchievementsActivity> controller = Robolectric.buildActivity(AchievementsActivity.class,
                new Intent("com.dradebex.activity.ACHIEVEMENTS").putExtra("USER_EMAIL", bob.email).putExtra("USER_NICKNAME", bob.nickname));
        controller.setup();
        TextView first = controller.get().findViewById(R.id.achievements_earned);
        Steps.await(() -> first.getText().length() > 0);
        String totals = first.getText().toString();

        controller.recreate();
        TextView earned = controller.get().findViewById(R.id.achievements_earned);
        for (int i = 0; i < 80; i++) Steps.idle();
        assertEquals(totals, earned.getText().toString());
    }

    @Test
    public void achievementsArrivingAfterTheScreenIsTurnedAreShownOnTheNewOne() {
        // The achievements reply is held until after recreate, so it must be shown on the new
        // instance's view.
        CountDownLatch turned = Steps.holdReplies(server, "GetUserAchievements");
        ActivityController<AchievementsActivity> controller = Robolectric.buildActivity(AchievementsActivity.class,
                new Intent("com.dradebex.activity.ACHIEVEMENTS").putExtra("USER_EMAIL", bob.email).putExtra("USER_NICKNAME", bob.nickname));
        controller.setup();
        controller.recreate();
        turned.countDown();

        TextView earned = controller.get().findViewById(R.id.achievements_earned);
        Steps.await(() -> earned.getText().length() > 0);
        for (int i = 0; i < 40; i++) Steps.idle();
        assertTrue(earned.getText().toString(), earned.getText().toString().startsWith("0 of "));
    }

    /**
     * Adds a finished game with the first user as player 1 and the given totals.
     */
    private void finished(int type, int annTotal, int bobTotal) {
        GamesEndpoints.Game game = GamesEndpoints.newGame(server.state(), type, ann.id, bob.id);
        game.status = GamesEndpoints.FINISHED;
        game.player1Total = annTotal;
        game.player2Total = bobTotal;
    }

    private static Intent profile(String email, String nickname) {
        return new Intent("com.dradebex.activity.USER_STATS")
                .putExtra("USER_EMAIL", email).putExtra("USER_NICKNAME", nickname);
    }

    /**
     * Returns the points text of the first row whose title equals label, or null; rows without a
     * title view are skipped.
     */
    private static String value(LinearLayout rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && label.equals(title.getText().toString())) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.points)).getText().toString();
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

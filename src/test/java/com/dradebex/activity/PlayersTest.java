/*
 * Drives the new-game, find-player, blocked-users, friends and previous-opponents screens under
 * Robolectric against a StandInServer. After each action the tests check both the widgets and the
 * server's state tables. Every test begins with logIn, which adds Ann and Bob and signs Ann in, so
 * the expected server records are Ann's. Tests act through row clicks and dialog buttons and wait
 * with Steps.await for asynchronous replies. They then read the outcome back through
 * GamesEndpoints and the state's tables. The server is started before every test but stopped only
 * once, after the whole class.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.GamesEndpoints;
import com.dradebex.standin.PlayersEndpoints;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.List;

/** Jobs 13 (new game) and 19 (friends, find player, previous opponents, blocked users). */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Reassigned in logIn before every test, together with ann and bob, so their ids only hold
     * within one test.
     */
    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        Context context = RuntimeEnvironment.getApplication();
        server.logIn(context, ann, "secret1");
        // Stores enable_yahtzee as false with commit, which writes synchronously, so the value is
        // in place before any screen in the test reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_yahtzee", false).commit();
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
    public void randomClassicOpponentIsPairedWithTheWaitingPlayer() {
        // Marks Bob as waiting for a random game; the pairing checked below must take him as
        // player1 and clear this flag.
        bob.extra.put("openForRandomGame", true);
        NewGameActivity activity = Steps.start(NewGameActivity.class, new Intent("com.dradebex.activity.NEW_GAME")).get();
        LinearLayout rows = activity.findViewById(R.id.newGameWithList);
        // The fourth row, at index 3, must be the random-opponent entry, since the click below
        // relies on that position.
        assertEquals(activity.getString(R.string.random_opponent),
                ((TextView) rows.getChildAt(3).findViewById(R.id.rankingTitle)).getText().toString());

        rows.getChildAt(3).performClick();
        // Index 0 of the game-type list is expected to yield a CLASSIC game, as asserted below.
        chooseAndConfirm(0);

        String registered = activity.getString(R.string.you_have_been_registerd_for_random);
        // The reply arrives asynchronously, so the registration message is awaited before the
        // state tables are read.
        Steps.await(() -> registered.equals(Steps.latestMessage()));
        List<GamesEndpoints.Game> games = GamesEndpoints.games(server.state());
        assertEquals(1, games.size());
        GamesEndpoints.Game game = games.get(0);
        assertEquals(GamesEndpoints.CLASSIC, game.type);
        assertEquals(GamesEndpoints.ACTIVE, game.status);
        // The waiting player Bob becomes player1 and the newcomer Ann becomes player2.
        assertEquals(bob.id, game.player1);
        assertEquals(ann.id, game.player2);
        // Checks that the flag is no longer true rather than that it is absent, so both removal
        // and false pass.
        assertFalse(Boolean.TRUE.equals(bob.extra.get("openForRandomGame")));

        // Confirming the registration dialog must finish the new-game screen.
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailInviteSentRecordsTheInviteFriendAchievement() {
        NewGameActivity activity = Steps.start(NewGameActivity.class, new Intent("com.dradebex.activity.NEW_GAME")).get();
        LinearLayout rows = activity.findViewById(R.id.newGameWithList);
        // Row index 7 is the email-invite entry; it starts a chooser for a result rather than a
        // plain activity.
        rows.getChildAt(7).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The actual send intent is carried inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Ann"));

        // After RESULT_OK is fed back, Ann's entry in the achievements table must become exactly
        // the set holding InviteFriend.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Steps.await(() -> server.state().table("achievements", HashMap::new).containsKey(ann.id));
        assertEquals(Set.of("InviteFriend"), server.state().table("achievements", HashMap::new).get(ann.id));
    }

    @Test
    public void searchThatFindsNobodyShowsNoSuchPlayer() {
        FindPlayerActivity activity = Steps.start(FindPlayerActivity.class,
                new Intent("com.dradebex.activity.FIND_PLAYER").putExtra("FROM_ACTIVITY", "newgame_findplayer")).get();
        ((EditText) activity.findViewById(R.id.searchPlayer)).setText("Zed");
        // No user matches Zed, so the search must end in the No Such Player dialog, whose message
        // starts with the searched name, and the result list must stay empty.
        activity.findViewById(R.id.search).performClick();

        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No Such Player".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(Steps.latestMessage().startsWith("Zed is not a registered"));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.playerList)).getChildCount());
    }

    @Test
    public void playerFoundFromBlockedUsersIsBlockedThenUnblocked() {
        // Starting from the blocked-users screen makes its find button produce a FIND_PLAYER
        // intent tagged BlockedUser, and that origin decides what clicking a found player does.
        BlockedUsersActivity blockedList = Steps.start(BlockedUsersActivity.class, new Intent("com.dradebex.activity.BLOCKED_USERS")).get();
        blockedList.findViewById(R.id.findButton).performClick();
        Intent find = shadowOf(blockedList).getNextStartedActivity();
        assertEquals("BlockedUser", find.getStringExtra("FROM_ACTIVITY"));

        // The captured intent itself starts the search screen, so the BlockedUser origin is
        // carried along.
        FindPlayerActivity search = Steps.start(FindPlayerActivity.class, find).get();
        ((EditText) search.findViewById(R.id.searchPlayer)).setText("bo");
        search.findViewById(R.id.search).performClick();
        LinearLayout found = search.findViewById(R.id.playerList);
        // The search for bo must yield exactly one row, Bob's.
        Steps.await(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // Two dialogs are confirmed in turn; each click uses whichever alert dialog is the latest
        // at that moment.
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        String blocked = search.getString(R.string.player_has_been_added_to_your_blocklist, "Bob");
        Steps.await(() -> blocked.equals(Steps.latestMessage()));
        assertTrue(GamesEndpoints.blocks(server.state()).get(ann.id).contains(bob.id));

        // A new blocked-users screen loads the list again from the server, so Bob must appear as
        // its single row.
        BlockedUsersActivity again = Steps.start(BlockedUsersActivity.class, new Intent("com.dradebex.activity.BLOCKED_USERS")).get();
        LinearLayout rows = again.findViewById(R.id.blockeduserList);
        Steps.await(() -> rows.getChildCount() == 1);
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        rows.getChildAt(0).performClick();
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        // Unblocking must empty both Ann's server block set and the on-screen list.
        Steps.await(() -> GamesEndpoints.blocks(server.state()).get(ann.id).isEmpty() && rows.getChildCount() == 0);
    }

    @Test
    public void friendOpenedFromSettingsIsRemoved() {
        // Seeds Bob as Ann's only friend directly in the server's friends table.
        GamesEndpoints.friends(server.state()).put(ann.id, new ArrayList<>(List.of(bob.id)));
        FriendsActivity activity = Steps.start(FriendsActivity.class,
                new Intent("com.dradebex.activity.FRIENDS").putExtra("FROM_ACTIVITY", "settings")).get();
        LinearLayout rows = activity.findViewById(R.id.friendsList);
        Steps.await(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).performClick();
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        // Removal is checked on both sides: Ann's server friend list and the on-screen rows.
        Steps.await(() -> GamesEndpoints.friends(server.state()).get(ann.id).isEmpty() && rows.getChildCount() == 0);
    }

    @Test
    public void friendsScreenLeftBeforeItsListArrivesDoesNotCrash() {
        GamesEndpoints.friends(server.state()).put(ann.id, new ArrayList<>(List.of(bob.id)));
        FriendsActivity activity = Steps.start(FriendsActivity.class,
                new Intent("com.dradebex.activity.FRIENDS").putExtra("FROM_ACTIVITY", "settings")).get();
        // Captures the loading dialog shown while the friends request is pending, before the
        // screen is destroyed.
        Dialog loading = ShadowDialog.getLatestDialog();
        Steps.destroy(activity);
        // The test passes once the dialog is no longer showing and nothing threw after the screen
        // was gone.
        Steps.await(() -> !loading.isShowing());
    }

    @Test
    public void previousOpponentIsInvitedByEmail() {
        // A third user, cid, gives the previous-opponents list two entries.
        StandInState.User cid = server.state().addUser("cid@example.com", "cid", "secret3");
        for (StandInState.User other : new StandInState.User[] {bob, cid}) {
            // Two finished classic games, at indices 0 and 1, make Bob and cid previous opponents;
            // the invitation created later is therefore at index 2.
            GamesEndpoints.newGame(server.state(), GamesEndpoints.CLASSIC, ann.id, other.id).status = GamesEndpoints.FINISHED;
        }
        RootActivity root = Steps.start(RootActivity.class, new Intent()).get(); // the game configuration
        Steps.awaitDialogWith(root.getString(R.string.you_need_to_download_an_update)); // then the licence message
        PreviousOpponentsActivity activity = Steps.start(PreviousOpponentsActivity.class,
                new Intent("com.dradebex.activity.PREVIOUS_OPPONENTS").putExtra("FROM_ACTIVITY", "newgame_friend")).get();
        // The info line must embed PlayersEndpoints.PREVIOUS_OPPONENT_DAYS.
        assertEquals(activity.getString(R.string.your_previous_opponents_the_last_days, PlayersEndpoints.PREVIOUS_OPPONENT_DAYS),
                ((TextView) activity.findViewById(R.id.opponentsInfo)).getText().toString());
        LinearLayout rows = activity.findViewById(R.id.friendsList);
        // Bob must be listed first and cid second.
        Steps.await(() -> rows.getChildCount() == 2);
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("cid", ((TextView) rows.getChildAt(1).findViewById(R.id.nickname)).getText().toString());

        rows.getChildAt(1).performClick();
        // Index 1 of the game-type list is expected to yield a MAXI game, as asserted below.
        chooseAndConfirm(1);

        // The screen finishing is the sign that the invitation has been sent.
        Steps.await(activity::isFinishing);
        GamesEndpoints.Game invitation = GamesEndpoints.games(server.state()).get(2);
        assertEquals(GamesEndpoints.MAXI, invitation.type);
        assertEquals(GamesEndpoints.INVITATION, invitation.status);
        assertEquals(cid.id, invitation.player2);
    }

    /** Picks a game type in the latest dialog's list and presses OK. */
    private static void chooseAndConfirm(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The game types sit in the ListView with id R.id.list; performItemClick is given the
        // position as both position and row id.
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        // OK is pressed on whatever alert dialog is the latest after the selection.
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
    }
}

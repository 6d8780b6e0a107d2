/*
 * Checks the games list screen against StandInServer, with Ann logged in and Bob as the other
 * player. Before each test, logIn starts the server, adds both users, logs Ann in and stores
 * preferences. These enable yahtzee and stamp the configuration download and account verification
 * times with the current time. Each test seeds the server's games, chat messages or settings, then
 * starts the list with its GAMES action. It waits for rows in the invitation, your-turn or
 * finished sections and drives them by clicks, long clicks and context menu items. Screens are
 * closed after each test.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.ChatEndpoints;
import com.dradebex.standin.GamesEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {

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
        // commit writes these synchronously, before any screen is started later in the test.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("enable_yahtzee", true)
                .putLong("latestConfigurationDownload", System.currentTimeMillis())
                .putLong("last_account_verification", System.currentTimeMillis())
                .commit();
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
    public void invitationFromAnotherUserIsAcceptedIntoAnActiveGame() {
        // Bob is player 1, so the game reaches Ann as an invitation.
        GamesEndpoints.Game game = GamesEndpoints.newGame(server.state(), GamesEndpoints.CLASSIC, bob.id, ann.id);
        // A stored message from Bob to Ann. With chat on, it is what the list later counts for
        // Bob.
        ChatEndpoints.messages(server.state(), bob.id, ann.id).add(
                new String[] {bob.email, bob.nickname, ann.email, ann.nickname, GamesEndpoints.now(), "Hi", "0"});
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("chat", true).commit();
        GamesActivity activity = start();
        LinearLayout invitations = activity.findViewById(R.id.gameInvitation);
        Steps.await(() -> invitations.getChildCount() == 1);
        assertEquals("Invitation from player: Bob",
                ((TextView) invitations.getChildAt(0).findViewById(R.id.game_with_player)).getText().toString());

        invitations.getChildAt(0).performClick();
        // Accepts the invitation through its confirm dialog.
        Steps.clickPositive(ShadowAlertDialog.getLatestAlertDialog());

        LinearLayout myTurn = activity.findViewById(R.id.gameYourTurn);
        Steps.await(() -> myTurn.getChildCount() == 1);
        assertEquals(GamesEndpoints.ACTIVE, game.status);
        assertEquals(0, invitations.getChildCount());
        // Accepting fills the game's dice with fifteen digits, three throws of five.
        assertEquals(15, game.dice.length());
        assertEquals(1, CountStore.getInstance().getCount(bob.email));
        // The row's message marker shows because Bob has an unread message.
        assertEquals(View.VISIBLE, myTurn.getChildAt(0).findViewById(R.id.message).getVisibility());

        myTurn.getChildAt(0).performClick();
        // Tapping a your-turn row starts the Classic board for that game.
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dradebex.activity.CLASSICYATZYGAMEBOARD", board.getAction());
        assertEquals(game.id, board.getIntExtra("gameID", -1));
    }

    @Test
    public void deletingAFinishedGameRemovesItFromTheList() {
        // A finished game, so it is listed under finished.
        GamesEndpoints.Game game = finishedGame(GamesEndpoints.MAXI);
        GamesActivity activity = start();
        LinearLayout finished = activity.findViewById(R.id.gameFinished);
        Steps.await(() -> finished.getChildCount() == 1);

        finished.getChildAt(0).performLongClick();
        // The long click picks the row, and the menu item is then passed straight in.
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete_game));

        Steps.await(() -> finished.getChildCount() == 0);
        // Deleting records Ann in the game's removedBy list.
        assertTrue(game.removedBy.contains(ann.id));
        // With no games left, the start-new-game control shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_new_game).getVisibility());
    }

    @Test
    public void americanRematchOverTheDailyLimitShowsTheLimitMessage() {
        finishedGame(GamesEndpoints.AMERICAN);
        // A daily invitation limit of zero refuses any rematch.
        GamesEndpoints.settings(server.state()).put("daily_invitation_limit", 0);
        GamesActivity activity = start();
        LinearLayout finished = activity.findViewById(R.id.gameFinished);
        Steps.await(() -> finished.getChildCount() == 1);

        finished.getChildAt(0).performLongClick();
        activity.onContextItemSelected(new RoboMenuItem(R.id.invite_to_rematch));

        String limit = activity.getString(R.string.you_cannot_start_anymore_games);
        Steps.await(() -> limit.equals(Steps.latestMessage()));
        // Only the finished game remains, so no rematch was created.
        assertEquals(1, GamesEndpoints.games(server.state()).size());
    }

    @Test
    public void freeUsersGetABannerPremiumUsersNone() {
        GamesActivity free = start();
        FrameLayout house = free.findViewById(R.id.wbgbanner);
        // A free user's house banner frame holds one view and is visible.
        Steps.await(() -> house.getChildCount() == 1);
        assertEquals(View.VISIBLE, house.getVisibility());

        // Premium is set, and a new list is started so that it reads the flag when created.
        PreferenceManager.getDefaultSharedPreferences(free).edit().putBoolean("premiumApp", true).commit();
        GamesActivity premium = start();
        // A filled title marks the list as loaded before the checks that no banner was added.
        Steps.await(() -> ((TextView) premium.findViewById(R.id.current_title)).getText().length() > 0);
        assertEquals(0, ((FrameLayout) premium.findViewById(R.id.wbgbanner)).getChildCount());
        assertEquals(0, ((FrameLayout) premium.findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void aNewlyLoadedNetworkBannerTakesTheSlotAlone() {
        // The first showing reads rotation slot 1 (empty) before the banners load.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("android_banner_providers_2", "google")
                .putString("android_banner_providers_3", "facebook").commit();
        ActivityController<GamesActivity> games = Steps.start(GamesActivity.class, new Intent("com.dradebex.activity.GAMES"));
        FrameLayout slot = games.get().findViewById(R.id.banner);
        // Idling lets both network banners load.
        Steps.idle();

        // Each pause and resume moves the rotation on; here slot 2 shows the Google view.
        games.pause().resume();
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Slot 3 replaces it with the Facebook view, and the slot still holds a single child.
        games.pause().resume();
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof com.facebook.ads.AdView);
        Steps.destroy(games.get()); // releases the banners the manager keeps
    }

    /**
     * Ann is player 1, and the totals are fixed at 210 to 180.
     */
    private GamesEndpoints.Game finishedGame(int type) {
        GamesEndpoints.Game game = GamesEndpoints.newGame(server.state(), type, ann.id, bob.id);
        game.status = GamesEndpoints.FINISHED;
        game.player1Total = 210;
        game.player2Total = 180;
        return game;
    }

    /**
     * Starts the list with its GAMES action and returns the screen.
     */
    private GamesActivity start() {
        return Steps.start(GamesActivity.class, new Intent("com.dradebex.activity.GAMES")).get();
    }
}

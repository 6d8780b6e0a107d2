/*
 * STAND-IN game server endpoints of the player lists (see StandInServer): GetFriends,
 * ImportFriends, RemoveFriend, SearchUser, GetPreviousOpponents, GetBlockedUsers, UnblockUser, and
 * the random pairing behind UpdateUser's openForRandom{,Maxi,Yahtzee}Game flags.
 *
 * <p>Friends and blocks are GamesEndpoints' "friends" and "blocks" tables (AddFriend,
 * AddFriendWithEmail and BlockUser are in GamesEndpoints). Lists answer one player
 * per line, {@code id|nickname|email|points|title} (read by PlayerFactory; the title may be
 * empty), "" for an empty list.
 *
 * <p>Random pairing: AccountEndpoints' UpdateUser stores the flag the user sent in
 * {@code user.extra}; after it, a user who asked for a type is paired with the user who asked for
 * the same type before (neither blocking the other) into a new active game of the games table:
 * the waiting user is player 1, the one asking now player 2 and has the turn (as an accepted
 * invitation). Both flags of that type are cleared; with nobody waiting the flag stays set.
 */
package com.dradebex.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PlayersEndpoints {

    /** Games modified this many days back or less make "previous opponents". */
    public static final int PREVIOUS_OPPONENT_DAYS = 30;

    private static final String[] RANDOM_FLAGS = {"openForRandomGame", "openForRandomMaxiGame", "openForRandomYahtzeeGame"};
    private static final int[] RANDOM_TYPES = {GamesEndpoints.CLASSIC, GamesEndpoints.MAXI, GamesEndpoints.AMERICAN};

    private PlayersEndpoints() {
    }

    public static void register(final StandInServer server) {
        // The user's friends in the order added. Email only.
        server.register("GetFriends", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return "";
            return lines(state, GamesEndpoints.friends(state).getOrDefault(me.id, new ArrayList<Integer>()));
        });

        // Adds every opponent of the user's games to the friend list; answers the whole list.
        server.register("ImportFriends", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return "";
            List<Integer> friends = GamesEndpoints.friends(state).computeIfAbsent(me.id, k -> new ArrayList<Integer>());
            for (GamesEndpoints.Game g : GamesEndpoints.games(state)) {
                if (g.playerNumber(me.id) == 0 || g.status == GamesEndpoints.INVITATION) continue;
                int other = g.opponentOf(me.id);
                if (!friends.contains(other) && state.userById(other) != null) friends.add(other);
            }
            return lines(state, friends);
        });

        // "1" removed, "2" not on the list.
        server.register("RemoveFriend", request -> {
            StandInState state = server.state();
            StandInState.User me = state.login(request);
            if (me == null) return "-1";
            List<Integer> friends = GamesEndpoints.friends(state).get(me.id);
            return friends != null && friends.remove(Integer.valueOf(request.intParam("friendID", -1))) ? "1" : "2";
        });

        // Users whose nickname holds the text (spaces and letter case ignored) or whose e-mail is
        // the text, by nickname; "" when nobody matches.
        server.register("SearchUser", request -> {
            StandInState state = server.state();
            String text = request.text("searchstring");
            if (text == null || text.isEmpty()) return "";
            String wanted = text.toLowerCase();
            List<StandInState.User> found = new ArrayList<StandInState.User>();
            for (StandInState.User u : state.users()) {
                if (u.email.equalsIgnoreCase(text) || u.nickname.replace(" ", "").toLowerCase().contains(wanted)) found.add(u);
            }
            found.sort(Comparator.comparing(u -> u.nickname.toLowerCase()));
            List<Integer> ids = new ArrayList<Integer>();
            for (StandInState.User u : found) ids.add(u.id);
            return lines(state, ids);
        });

        // Opponents of the user's games (not invitations) modified in the last
        // PREVIOUS_OPPONENT_DAYS days, latest first. Email only.
        server.register("GetPreviousOpponents", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return "";
            String since = GamesEndpoints.utc(System.currentTimeMillis() - PREVIOUS_OPPONENT_DAYS * 24L * 3600 * 1000);
            List<GamesEndpoints.Game> games = new ArrayList<GamesEndpoints.Game>(GamesEndpoints.games(state));
            Collections.reverse(games);
            games.sort(Comparator.comparing((GamesEndpoints.Game g) -> g.modified).reversed());
            Set<Integer> opponents = new LinkedHashSet<Integer>();
            for (GamesEndpoints.Game g : games) {
                if (g.playerNumber(me.id) == 0 || g.status == GamesEndpoints.INVITATION) continue;
                if (g.modified.compareTo(since) >= 0) opponents.add(g.opponentOf(me.id));
            }
            return lines(state, opponents);
        });

        // The users this user blocked. Email only.
        server.register("GetBlockedUsers", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return "";
            return lines(state, GamesEndpoints.blocks(state).getOrDefault(me.id, new HashSet<Integer>()));
        });

        // "1" unblocked, "2" was not blocked.
        server.register("UnblockUser", request -> {
            StandInState state = server.state();
            StandInState.User me = state.login(request);
            if (me == null) return "-1";
            Set<Integer> blocked = GamesEndpoints.blocks(state).get(me.id);
            return blocked != null && blocked.remove(request.intParam("blockedUserID", -1)) ? "1" : "2";
        });

        // AccountEndpoints' UpdateUser (registered before this group), then the random pairing.
        final StandInServer.Handler updateUser = server.handler("UpdateUser");
        if (updateUser != null) {
            server.register("UpdateUser", request -> {
                String reply = updateUser.handle(request);
                StandInState.User me = server.state().login(request);
                if (me != null) {
                    for (int i = 0; i < RANDOM_FLAGS.length; i++) {
                        if ("1".equals(request.param(RANDOM_FLAGS[i]))) pair(server.state(), me, RANDOM_FLAGS[i], RANDOM_TYPES[i]);
                    }
                }
                return reply;
            });
        }
    }

    /** Pairs me with the first other user waiting for the same type, if any. */
    private static void pair(StandInState state, StandInState.User me, String flag, int type) {
        for (StandInState.User other : state.users()) {
            if (other.id == me.id || !Boolean.TRUE.equals(other.extra.get(flag)) || blocked(state, me, other)) continue;
            GamesEndpoints.begin(GamesEndpoints.newGame(state, type, other.id, me.id));
            other.extra.put(flag, false);
            me.extra.put(flag, false);
            return;
        }
    }

    private static boolean blocked(StandInState state, StandInState.User a, StandInState.User b) {
        return GamesEndpoints.blocks(state).getOrDefault(a.id, Collections.<Integer>emptySet()).contains(b.id)
                || GamesEndpoints.blocks(state).getOrDefault(b.id, Collections.<Integer>emptySet()).contains(a.id);
    }

    /** One "id|nickname|email|points|title" line per known user id. */
    private static String lines(StandInState state, Iterable<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            StandInState.User u = state.userById(id);
            if (u == null) continue;
            String[] stats = GamesEndpoints.statistics(state, u).split("\\|");
            if (sb.length() > 0) sb.append('\n');
            sb.append(u.id).append('|').append(u.nickname).append('|').append(u.email).append('|')
                    .append(stats[5]).append('|').append(stats[7]);
        }
        return sb.toString();
    }
}

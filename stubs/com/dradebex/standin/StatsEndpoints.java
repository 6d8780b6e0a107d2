/*
 * STAND-IN game server endpoints of rankings and statistics (see StandInServer), all computed from
 * the stored users and the finished games of GamesEndpoints' game table (status FINISHED, the
 * totals player1Total/player2Total, resignedBy, modified for "this month").
 *
 * <ul>
 *   <li>Score lists, PE5 lines {@code userId|nickname|email|score|countryCode}, best first:
 *       Get{TopScoresFriend,CountryScores,TopScoresWorld} (classic),
 *       Get{Friend,Country,World}MaxiScores, Get{Friend,Country,World}YahtzeeScores (American);
 *       the score is the user's highest total in a finished game of that type.</li>
 *   <li>Ranking lists, PE5 lines with points (20 a win, 10 a tie, 5 a loss):
 *       Get{Friend,Country,World}Rankings (all time), Get{Friend,Country,World}MonthRankings
 *       (games finished this month, UTC).</li>
 *   <li>Win-ratio lists, SI6 lines {@code userId|nickname|email|ratio|played|countryCode} with
 *       ratio = won / played in percent: Get{Friend,Country,World}WinRatio (country and world:
 *       at least 100 games), Get{Friend,Country,World}MonthWinRatio (at least 20 this month).</li>
 *   <li>A friend list holds the user and the friends ("friends" table); a country list the users
 *       of {@code countryCode}. {@code rowLimit}, when sent, cuts the list. Only users with a
 *       finished game are listed. An empty list is "".</li>
 *   <li>GetMyRankInWorld / GetMyMonthRankInWorld: the user's own PE5 line (points), "0" unknown.</li>
 *   <li>GetUserCountries: the country codes of the users, one per line, sorted.</li>
 *   <li>GetUserStatistics: "0" unknown user, else the 13 fields as the statistics screen reads
 *       them: played|won|lost|tied|played|points|level|title|rank|classicBest|maxiBest|
 *       countryCode|americanBest (level and title from the configuration's l1-l6 / l1_low-l6_low,
 *       rank = place by points).</li>
 *   <li>GetOpponentStats: "q" when either player is unknown, else one OU10 line per game type
 *       they finished together, {@code opponentId|opponentEmail|nickname|countryCode|wins|losses|
 *       ties|level|rank|type} (wins etc. of the asking user, type 1 classic, 2 maxi, 3 American).</li>
 * </ul>
 */
package com.dradebex.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public final class StatsEndpoints {

    private static final int SCORE = 0, POINTS = 1, RATIO = 2;

    private StatsEndpoints() {
    }

    /** {played, won, lost, tied, best, points} of a user over finished games (type 0 = any). */
    static int[] counts(StandInState state, int userId, int type, boolean monthOnly, int opponentId) {
        int[] c = new int[6];
        String month = GamesEndpoints.now().substring(0, 7);
        for (GamesEndpoints.Game g : GamesEndpoints.games(state)) {
            if (g.status != GamesEndpoints.FINISHED || g.playerNumber(userId) == 0) continue;
            if (type != 0 && g.type != type) continue;
            if (monthOnly && !g.modified.startsWith(month)) continue;
            if (opponentId != 0 && g.opponentOf(userId) != opponentId) continue;
            c[0]++;
            int result = g.resultFor(userId);
            if (result > 0) c[1]++;
            else if (result < 0) c[2]++;
            else c[3]++;
            c[4] = Math.max(c[4], userId == g.player1 ? g.player1Total : g.player2Total);
        }
        c[5] = 20 * c[1] + 10 * c[3] + 5 * c[2];
        return c;
    }

    static int level(StandInState state, int points) {
        int level = 1;
        for (int i = 1; i <= 6; i++) {
            try {
                if (points >= Integer.parseInt(state.config.getOrDefault("l" + i + "_low", "0"))) level = i;
            } catch (NumberFormatException e) {
                // a bound that is not a number counts as unreached
            }
        }
        return level;
    }

    static int worldRank(StandInState state, StandInState.User user, boolean monthOnly) {
        int points = counts(state, user.id, 0, monthOnly, 0)[5];
        int rank = 1;
        for (StandInState.User other : state.users()) {
            if (other.id != user.id && counts(state, other.id, 0, monthOnly, 0)[5] > points) rank++;
        }
        return rank;
    }

    /** The users a list of this scope covers; null when the asking user is unknown. */
    private static List<StandInState.User> scope(StandInState state, StandInServer.Request request, String scope) {
        List<StandInState.User> users = new ArrayList<StandInState.User>();
        if (scope.equals("Friend")) {
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return null;
            users.add(me);
            List<Integer> friends = GamesEndpoints.friends(state).get(me.id);
            if (friends != null) {
                for (Integer id : friends) {
                    StandInState.User friend = state.userById(id);
                    if (friend != null && !users.contains(friend)) users.add(friend);
                }
            }
        } else if (scope.equals("Country")) {
            String country = request.text("countryCode");
            for (StandInState.User u : state.users()) {
                if (u.countryCode != null && u.countryCode.equalsIgnoreCase(country)) users.add(u);
            }
        } else {
            users.addAll(state.users());
        }
        return users;
    }

    private static String list(StandInServer server, StandInServer.Request request, String scope, int kind, int type, boolean monthOnly) {
        StandInState state = server.state();
        List<StandInState.User> users = scope(state, request, scope);
        if (users == null) return "";
        int minimum = kind == RATIO && !scope.equals("Friend") ? (monthOnly ? 20 : 100) : 1;
        List<Object[]> rows = new ArrayList<Object[]>();
        for (StandInState.User u : users) {
            int[] c = counts(state, u.id, type, monthOnly, 0);
            if (c[0] < minimum) continue;
            double value = kind == SCORE ? c[4] : kind == POINTS ? c[5] : 100.0 * c[1] / c[0];
            rows.add(new Object[]{u, value, c[0]});
        }
        rows.sort(Comparator.comparingDouble((Object[] r) -> -(Double) r[1])
                .thenComparing(r -> ((StandInState.User) r[0]).nickname.toLowerCase(Locale.ROOT)));
        int limit = request.intParam("rowLimit", Integer.MAX_VALUE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            StandInState.User u = (StandInState.User) rows.get(i)[0];
            double value = (Double) rows.get(i)[1];
            if (sb.length() > 0) sb.append('\n');
            sb.append(u.id).append('|').append(u.nickname).append('|').append(u.email).append('|');
            if (kind == RATIO) {
                sb.append(String.format(Locale.US, "%.2f", value)).append('|').append(rows.get(i)[2]);
            } else {
                sb.append((int) value);
            }
            sb.append('|').append(u.countryCode);
        }
        return sb.toString();
    }

    private static void registerList(final StandInServer server, String name, final String scope, final int kind, final int type, final boolean monthOnly) {
        server.register(name, request -> list(server, request, scope, kind, type, monthOnly));
    }

    public static void register(final StandInServer server) {
        for (String scope : new String[]{"Friend", "Country", "World"}) {
            registerList(server, "Get" + scope + "MaxiScores", scope, SCORE, GamesEndpoints.MAXI, false);
            registerList(server, "Get" + scope + "YahtzeeScores", scope, SCORE, GamesEndpoints.AMERICAN, false);
            registerList(server, "Get" + scope + "Rankings", scope, POINTS, 0, false);
            registerList(server, "Get" + scope + "MonthRankings", scope, POINTS, 0, true);
            registerList(server, "Get" + scope + "WinRatio", scope, RATIO, 0, false);
            registerList(server, "Get" + scope + "MonthWinRatio", scope, RATIO, 0, true);
        }
        registerList(server, "GetTopScoresFriend", "Friend", SCORE, GamesEndpoints.CLASSIC, false);
        registerList(server, "GetCountryScores", "Country", SCORE, GamesEndpoints.CLASSIC, false);
        registerList(server, "GetTopScoresWorld", "World", SCORE, GamesEndpoints.CLASSIC, false);

        server.register("GetMyRankInWorld", request -> myRank(server.state(), request, false));
        server.register("GetMyMonthRankInWorld", request -> myRank(server.state(), request, true));

        server.register("GetUserCountries", request -> {
            TreeSet<String> codes = new TreeSet<String>();
            for (StandInState.User u : server.state().users()) {
                if (u.countryCode != null && u.countryCode.length() > 0) codes.add(u.countryCode.toUpperCase(Locale.ROOT));
            }
            return String.join("\n", codes);
        });

        server.register("GetUserStatistics", request -> {
            StandInState state = server.state();
            StandInState.User user = state.userByEmail(request.text("email"));
            if (user == null) return "0";
            int[] c = counts(state, user.id, 0, false, 0);
            int level = level(state, c[5]);
            return c[0] + "|" + c[1] + "|" + c[2] + "|" + c[3] + "|" + c[0] + "|" + c[5] + "|" + level + "|"
                    + state.config.getOrDefault("l" + level, "") + "|" + worldRank(state, user, false) + "|"
                    + counts(state, user.id, GamesEndpoints.CLASSIC, false, 0)[4] + "|"
                    + counts(state, user.id, GamesEndpoints.MAXI, false, 0)[4] + "|" + user.countryCode + "|"
                    + counts(state, user.id, GamesEndpoints.AMERICAN, false, 0)[4];
        });

        server.register("GetOpponentStats", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            StandInState.User opponent = state.userByEmail(request.text("opponentEmail"));
            if (me == null || opponent == null) return "q";
            int points = counts(state, opponent.id, 0, false, 0)[5];
            StringBuilder sb = new StringBuilder();
            for (int type = GamesEndpoints.CLASSIC; type <= GamesEndpoints.AMERICAN; type++) {
                int[] c = counts(state, me.id, type, false, opponent.id);
                if (c[0] == 0) continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(opponent.id).append('|').append(opponent.email).append('|').append(opponent.nickname).append('|')
                        .append(opponent.countryCode).append('|').append(c[1]).append('|').append(c[2]).append('|').append(c[3])
                        .append('|').append(level(state, points)).append('|').append(worldRank(state, opponent, false))
                        .append('|').append(type);
            }
            return sb.toString();
        });
    }

    private static String myRank(StandInState state, StandInServer.Request request, boolean monthOnly) {
        StandInState.User me = state.userByEmail(request.text("email"));
        if (me == null) return "0";
        return me.id + "|" + me.nickname + "|" + me.email + "|" + counts(state, me.id, 0, monthOnly, 0)[5] + "|" + me.countryCode;
    }
}

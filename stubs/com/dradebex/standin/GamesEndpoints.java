/*
 * STAND-IN game server endpoints of the games list (see StandInServer): GetGamesAndStatistics,
 * Send{,Maxi,Yahtzee}InvitationWithLimit, {Accept,Reject}{,Maxi,Yahtzee}Invitation,
 * RemoveFinished{,Maxi,Yahtzee}Game, AndroidGetMessageCountAndReqAppVersion, BlockUser,
 * AddFriendWithEmail, AddFriend; and, for the boards, the parts their endpoints share
 * ({@link #registerBoard}).
 *
 * <h3>The game table (shared with the board endpoints)</h3>
 * {@code games(state)} = {@code state.table("games", ArrayList::new)}: a {@code List<Game>}, one
 * entry per game of any type; {@code game(state, id)} finds one; {@code newGame(state, type,
 * player1, player2)} adds an invitation. A {@link Game}:
 * <ul>
 *   <li>{@code id}: unique over all types (the app's gameID / invitationID).</li>
 *   <li>{@code type}: {@link #CLASSIC} 1, {@link #MAXI} 2, {@link #AMERICAN} 3 (the list's "rank").</li>
 *   <li>{@code player1}, {@code player2}: user ids (StandInState.User.id). player1 sent the
 *       invitation, player2 received it.</li>
 *   <li>{@code status}: {@link #ACTIVE} 1, {@link #FINISHED} 2, {@link #INVITATION} 99 (as the list sends it).</li>
 *   <li>{@code currentPlayer}: 1 or 2, whose turn it is (accepting gives the turn to player2).</li>
 *   <li>{@code dice}: the game's dice throws, digits 1-6, made fresh on accept: three throws of
 *       five dice (15 digits) for classic and American, three throws of six (18) for maxi.</li>
 *   <li>{@code scores}: box -> points, keys {@code "1:<box>"} / {@code "2:<box>"} by player number;
 *       an absent key is an empty box (-1 on the wire). Box names are the boards' to choose.</li>
 *   <li>{@code player1Total}, {@code player2Total}: totals the list and the statistics read
 *       (a board's final move sets them together with status FINISHED).</li>
 *   <li>{@code resignedBy}: the user id who resigned, 0 if nobody (the other player wins).</li>
 *   <li>{@code moveCount}, {@code turnCount}, {@code note}, {@code comment}: free for the boards.</li>
 *   <li>{@code created}, {@code modified}: "yyyy-MM-dd HH:mm:ss" UTC ({@link #now()});
 *       a board's move sets {@code modified = now()}.</li>
 *   <li>{@code removedBy}: user ids that removed the finished game from their own list.</li>
 *   <li>{@code extra}: anything else a board keeps per game.</li>
 * </ul>
 * Other tables: "friends" = {@code Map<Integer, List<Integer>>} (user id -> friend ids, in the order
 * added); "blocks" = {@code Map<Integer, Set<Integer>>} (user id -> blocked ids); "games_settings" =
 * {@code Map<String, Integer>} with "daily_invitation_limit" (invitations one user may send per UTC
 * day, default {@link #DEFAULT_DAILY_INVITATION_LIMIT}).
 *
 * <h3>Statistics</h3>
 * Computed from the finished games of a user: 20 points a win, 10 a tie, 5 a loss; the level is the
 * highest i (1-6) whose configuration "l&lt;i&gt;_low" the points reach, the title is "l&lt;i&gt;"; the
 * rank is the place by points among all users (StatsEndpoints counts them). {@link #statistics}
 * gives the 13-field line.
 *
 * <h3>Message counts</h3>
 * AndroidGetMessageCountAndReqAppVersion sends a "MESSAGE|senderEmail|count" line per sender with
 * unread chat messages to the user (ChatEndpoints.unreadCounts), then "VERSION|android|minVersion".
 */
package com.dradebex.standin;

import com.dradebex.server.PayloadCodec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiFunction;

public final class GamesEndpoints {

    public static final int CLASSIC = 1;
    public static final int MAXI = 2;
    public static final int AMERICAN = 3;

    public static final int ACTIVE = 1;
    public static final int FINISHED = 2;
    public static final int INVITATION = 99;

    public static final int DEFAULT_DAILY_INVITATION_LIMIT = 20;

    private static final Random RANDOM = new Random();

    /** One game (see the class comment). */
    public static final class Game {
        public final int id;
        public final int type;
        public final int player1;
        public final int player2;
        public int status = INVITATION;
        public int currentPlayer = 1;
        public String dice = "";
        public final Map<String, Integer> scores = new HashMap<String, Integer>();
        public int player1Total;
        public int player2Total;
        public int resignedBy;
        public int moveCount;
        public int turnCount;
        public String note = "";
        public String comment = "";
        public final String created;
        public String modified;
        public final Set<Integer> removedBy = new HashSet<Integer>();
        public final Map<String, Object> extra = new HashMap<String, Object>();

        Game(int id, int type, int player1, int player2) {
            this.id = id;
            this.type = type;
            this.player1 = player1;
            this.player2 = player2;
            this.created = now();
            this.modified = created;
        }

        /** 1 or 2 for a player of this game, else 0. */
        public int playerNumber(int userId) {
            return userId == player1 ? 1 : userId == player2 ? 2 : 0;
        }

        public int opponentOf(int userId) {
            return userId == player1 ? player2 : player1;
        }

        /** The user id of the player whose turn it is. */
        public int currentUser() {
            return currentPlayer == 1 ? player1 : player2;
        }

        /** 1 won, 0 tie, -1 lost, for a player of a finished game. */
        public int resultFor(int userId) {
            if (resignedBy != 0) return resignedBy == userId ? -1 : 1;
            int mine = userId == player1 ? player1Total : player2Total;
            int theirs = userId == player1 ? player2Total : player1Total;
            return Integer.compare(mine, theirs);
        }
    }

    private GamesEndpoints() {
    }

    public static List<Game> games(StandInState state) {
        return state.table("games", ArrayList::new);
    }

    public static Game game(StandInState state, int id) {
        for (Game g : games(state)) if (g.id == id) return g;
        return null;
    }

    /** A new invitation from player1 to player2. */
    public static Game newGame(StandInState state, int type, int player1, int player2) {
        int[] nextId = state.table("games_next_id", () -> new int[]{1});
        Game game = new Game(nextId[0]++, type, player1, player2);
        games(state).add(game);
        return game;
    }

    /** Fresh dice: three throws of five dice (six for maxi). */
    public static String newDice(int type) {
        StringBuilder sb = new StringBuilder();
        int count = 3 * (type == MAXI ? 6 : 5);
        for (int i = 0; i < count; i++) sb.append(1 + RANDOM.nextInt(6));
        return sb.toString();
    }

    public static String now() {
        return utc(System.currentTimeMillis());
    }

    /** A time as the games table keeps it, "yyyy-MM-dd HH:mm:ss" UTC. */
    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static Map<String, Integer> settings(StandInState state) {
        return state.table("games_settings", HashMap::new);
    }

    public static Map<Integer, List<Integer>> friends(StandInState state) {
        return state.table("friends", HashMap::new);
    }

    public static Map<Integer, Set<Integer>> blocks(StandInState state) {
        return state.table("blocks", HashMap::new);
    }

    /** played|won|lost|tied|highestScore|totalPoints|level|title|rank|level|points|countryCode|0 */
    public static String statistics(StandInState state, StandInState.User user) {
        int[] s = StatsEndpoints.counts(state, user.id, 0, false, 0);
        int points = s[5];
        int level = StatsEndpoints.level(state, points);
        String title = state.config.getOrDefault("l" + level, "");
        return s[0] + "|" + s[1] + "|" + s[2] + "|" + s[3] + "|" + s[4] + "|" + points + "|" + level + "|" + title
                + "|" + StatsEndpoints.worldRank(state, user, false) + "|" + level + "|" + points + "|" + user.countryCode + "|0";
    }

    public static void register(final StandInServer server) {
        // Lines "GAME|G11", "SENT|G11", "STAT|US13", "RAND|C1|M0|A1". Email only, no password.
        server.register("GetGamesAndStatistics", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            if (me == null) return "";
            boolean yahtzee = request.intParam("enableYahtzee", 0) == 1;
            StringBuilder sb = new StringBuilder();
            for (Game g : games(state)) {
                if (g.playerNumber(me.id) == 0 || g.removedBy.contains(me.id)) continue;
                if (g.type == AMERICAN && !yahtzee) continue;
                StandInState.User opponent = state.userById(g.opponentOf(me.id));
                if (opponent == null) continue;
                if (g.status == INVITATION) {
                    boolean sent = g.player1 == me.id;
                    line(sb, sent ? "SENT" : "GAME", g, me, opponent,
                            sent ? "Waiting for an answer" : "Invites you to " + typeName(g.type), state);
                } else if (g.status == ACTIVE) {
                    boolean myTurn = g.currentUser() == me.id;
                    line(sb, "GAME", g, myTurn ? me : opponent, opponent,
                            myTurn ? "Your turn" : "Waiting for " + opponent.nickname, state);
                } else if (g.status == FINISHED) {
                    int result = g.resultFor(me.id);
                    line(sb, "GAME", g, me, opponent, (result > 0 ? "You won" : result < 0 ? "You lost" : "Tie"), state);
                }
            }
            sb.append("STAT|").append(statistics(state, me)).append('\n');
            if (request.intParam("includeRandom", 0) == 1) {
                sb.append("RAND|C").append(flag(me, "openForRandomGame")).append("|M").append(flag(me, "openForRandomMaxiGame"));
                if (yahtzee) sb.append("|A").append(flag(me, "openForRandomYahtzeeGame"));
                sb.append('\n');
            }
            return sb.toString();
        });

        // "1" sent, "2" unknown player, "4" daily limit reached.
        server.register("SendInvitationWithLimit", request -> invite(server.state(), request, CLASSIC));
        server.register("SendMaxiInvitationWithLimit", request -> invite(server.state(), request, MAXI));
        server.register("SendYahtzeeInvitationWithLimit", request -> invite(server.state(), request, AMERICAN));

        // "1" done, "2" no such invitation for this user.
        server.register("AcceptInvitation", request -> accept(server.state(), request, CLASSIC));
        server.register("AcceptMaxiInvitation", request -> accept(server.state(), request, MAXI));
        server.register("AcceptYahtzeeInvitation", request -> accept(server.state(), request, AMERICAN));
        server.register("RejectInvitation", request -> reject(server.state(), request, CLASSIC));
        server.register("RejectMaxiInvitation", request -> reject(server.state(), request, MAXI));
        server.register("RejectYahtzeeInvitation", request -> reject(server.state(), request, AMERICAN));

        // "1" removed from this user's list, "2" no such finished game.
        server.register("RemoveFinishedGame", request -> removeFinished(server.state(), request, CLASSIC));
        server.register("RemoveFinishedMaxiGame", request -> removeFinished(server.state(), request, MAXI));
        server.register("RemoveFinishedYahtzeeGame", request -> removeFinished(server.state(), request, AMERICAN));

        // "MESSAGE|<sender>|<unread count>" lines, then "VERSION|android|<required version>".
        server.register("AndroidGetMessageCountAndReqAppVersion", request -> {
            StringBuilder sb = new StringBuilder();
            String email = request.text("email");
            for (Map.Entry<String, Integer> count : ChatEndpoints.unreadCounts(server.state(), email).entrySet()) {
                sb.append("MESSAGE|").append(count.getKey()).append('|').append(count.getValue()).append('\n');
            }
            return sb.append("VERSION|android|").append(server.state().requiredAppVersion).append('\n').toString();
        });

        // "1" blocked, "2" already blocked, "3" no such player, "4" active games between the two.
        server.register("BlockUser", request -> {
            StandInState state = server.state();
            StandInState.User me = state.login(request);
            StandInState.User other = state.userByEmail(request.text("blockEmail"));
            if (me == null) return "-1";
            if (other == null || other.id == me.id) return "3";
            for (Game g : games(state)) {
                if (g.status == ACTIVE && g.playerNumber(me.id) != 0 && g.opponentOf(me.id) == other.id) return "4";
            }
            Set<Integer> blocked = blocks(state).computeIfAbsent(me.id, k -> new HashSet<Integer>());
            return blocked.add(other.id) ? "1" : "2";
        });

        // AddFriendWithEmail by e-mail; AddFriend (every board's menu) by user id.
        server.register("AddFriendWithEmail",
                request -> addFriend(server.state(), request, server.state().userByEmail(request.text("friendEmail"))));
        server.register("AddFriend",
                request -> addFriend(server.state(), request, server.state().userById(request.intParam("friendID", -1))));
    }

    /** "" no such player, "2" yourself, "10001" already a friend, "1" added; "-1" wrong login. */
    private static String addFriend(StandInState state, StandInServer.Request request, StandInState.User friend) {
        StandInState.User me = state.login(request);
        if (me == null) return "-1";
        if (friend == null) return "";
        if (friend.id == me.id) return "2";
        List<Integer> list = friends(state).computeIfAbsent(me.id, k -> new ArrayList<Integer>());
        if (list.contains(friend.id)) return "10001";
        list.add(friend.id);
        return "1";
    }

    private static String invite(StandInState state, StandInServer.Request request, int type) {
        StandInState.User me = state.login(request);
        if (me == null) return "-1";
        StandInState.User receiver = state.userByEmail(request.text("receiverEmail"));
        if (receiver == null || receiver.id == me.id) return "2";
        int limit = settings(state).getOrDefault("daily_invitation_limit", DEFAULT_DAILY_INVITATION_LIMIT);
        String today = now().substring(0, 10);
        int sentToday = 0;
        for (Game g : games(state)) {
            if (g.player1 == me.id && g.created.startsWith(today)) sentToday++;
        }
        if (sentToday >= limit) return "4";
        newGame(state, type, me.id, receiver.id);
        return "1";
    }

    /** An accepted invitation (or a random pairing) becomes an active game; player 2 has the turn. */
    static void begin(Game g) {
        g.status = ACTIVE;
        g.currentPlayer = 2;
        g.dice = newDice(g.type);
        g.modified = now();
    }

    private static Game invitationFor(StandInState state, StandInServer.Request request, int type, StandInState.User me) {
        Game g = game(state, request.intParam("invitationID", -1));
        if (g == null || me == null || g.type != type || g.status != INVITATION || g.player2 != me.id) return null;
        return g;
    }

    private static String accept(StandInState state, StandInServer.Request request, int type) {
        Game g = invitationFor(state, request, type, state.login(request));
        if (g == null) return "2";
        begin(g);
        return "1";
    }

    private static String reject(StandInState state, StandInServer.Request request, int type) {
        Game g = invitationFor(state, request, type, state.login(request));
        if (g == null) return "2";
        games(state).remove(g);
        return "1";
    }

    private static String removeFinished(StandInState state, StandInServer.Request request, int type) {
        StandInState.User me = state.login(request);
        Game g = game(state, request.intParam("gameID", -1));
        if (me == null || g == null || g.type != type || g.status != FINISHED || g.playerNumber(me.id) == 0) return "2";
        g.removedBy.add(me.id);
        return "1";
    }

    /** gameId|status|p1Name|p1Email|p2Name|p2Email|modified|statusText|p1Total-p2Total|opponentTitle|type */
    private static void line(StringBuilder sb, String tag, Game g, StandInState.User first, StandInState.User opponent,
                             String statusText, StandInState state) {
        int firstTotal = first.id == g.player1 ? g.player1Total : g.player2Total;
        int opponentTotal = opponent.id == g.player1 ? g.player1Total : g.player2Total;
        String title = statistics(state, opponent).split("\\|")[7];
        sb.append(tag).append('|').append(g.id).append('|').append(g.status).append('|')
                .append(first.nickname).append('|').append(first.email).append('|')
                .append(opponent.nickname).append('|').append(opponent.email).append('|')
                .append(g.modified).append('|').append(statusText).append('|')
                .append(firstTotal).append('-').append(opponentTotal).append('|')
                .append(title.isEmpty() ? "-" : title).append('|').append(g.type).append('\n');
    }

    private static String typeName(int type) {
        return type == CLASSIC ? "Classic Yatzy" : type == MAXI ? "Maxi Yatzy" : "American Yatzy";
    }

    private static int flag(StandInState.User user, String key) {
        return Boolean.TRUE.equals(user.extra.get(key)) ? 1 : 0;
    }

    /** What a board's draw stores beside the score, and the note's phrase for the box; null refuses the draw. */
    interface Move {
        String apply(StandInState state, StandInServer.Request request, Game g, int player, String[] fields);
    }

    /**
     * Registers a board's endpoints, named with its infix ("", "Maxi", "Yahtzee"):
     * Get&lt;X&gt;Game (the game's record for a player of it, "0" otherwise), Resign&lt;X&gt;Game
     * (finishes the sender's active game of that type for the other player: "1"; "-1" wrong login,
     * "2" no such active game), Make&lt;X&gt;Draw and MakeFinal&lt;X&gt;Draw (see {@link #draw}).
     */
    static void registerBoard(final StandInServer server, String infix, final int type, final int padField,
                              final Move move, final BiFunction<StandInState, Game, String> record) {
        server.register("Get" + infix + "Game", request -> {
            StandInState state = server.state();
            StandInState.User me = state.userByEmail(request.text("email"));
            Game g = game(state, request.intParam("gameID", -1));
            if (me == null || g == null || g.type != type || g.playerNumber(me.id) == 0) return "0";
            return record.apply(state, g);
        });
        server.register("Resign" + infix + "Game", request -> {
            StandInState state = server.state();
            StandInState.User me = state.login(request);
            if (me == null) return "-1";
            Game g = game(state, request.intParam("gameID", -1));
            if (g == null || g.type != type || g.status != ACTIVE || g.playerNumber(me.id) == 0) return "2";
            g.status = FINISHED;
            g.resignedBy = me.id;
            g.player1Total = request.intParam("player1FinalScore", 0);
            g.player2Total = request.intParam("player2FinalScore", 0);
            g.note = me.nickname + " resigned from game";
            g.modified = now();
            return "1";
        });
        server.register("Make" + infix + "Draw", request -> draw(server.state(), request, type, padField, false, move, record));
        server.register("MakeFinal" + infix + "Draw", request -> draw(server.state(), request, type, padField, true, move, record));
    }

    /**
     * A draw: p1 game id, p&lt;padField&gt; the pads, the next field "box|score|..." encoded with
     * them; the final draw also sends player 1's and player 2's totals in the two fields after.
     * By the player whose turn it is, it stores the score (and what the board's move keeps),
     * passes the turn with fresh throws and answers the updated record. Refusals: "-1" wrong
     * login, "0" no such game, not this player's turn, or a box the move refuses.
     */
    private static String draw(StandInState state, StandInServer.Request request, int type, int padField, boolean last,
                               Move move, BiFunction<StandInState, Game, String> record) {
        StandInState.User me = state.login(request);
        if (me == null) return "-1";
        Game g = game(state, request.intParam("p1", -1));
        if (g == null || g.type != type || g.status != ACTIVE || g.currentUser() != me.id) return "0";
        String[] fields = request.textWithPad("p" + padField, "p" + (padField + 1)).split("\\|");
        int player = g.playerNumber(me.id);
        String phrase = move.apply(state, request, g, player, fields);
        if (phrase == null) return "0";
        g.scores.put(player + ":" + Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()));
        g.moveCount++;
        if (player == 2) g.turnCount++;
        g.note = me.nickname + " played " + phrase;
        g.currentPlayer = 3 - player;
        g.dice = newDice(type);
        g.modified = now();
        if (last) {
            g.status = FINISHED;
            g.player1Total = request.intParam("p" + (padField + 2), 0);
            g.player2Total = request.intParam("p" + (padField + 3), 0);
        }
        return record.apply(state, g);
    }

    /**
     * The fields every board's record starts with: two key digits + game id | p1 id | p1 nickname |
     * p1 e-mail | p2 id | p2 nickname | p2 e-mail | current player | move count | status | created |
     * modified | the throws encoded with the key digits as pads | note.
     */
    static StringBuilder recordHead(StandInState state, Game g) {
        StandInState.User p1 = state.userById(g.player1);
        StandInState.User p2 = state.userById(g.player2);
        int keyB = RANDOM.nextInt(10);
        int keyC = RANDOM.nextInt(10);
        return new StringBuilder().append(keyB).append(keyC).append(g.id)
                .append('|').append(p1.id).append('|').append(p1.nickname).append('|').append(p1.email)
                .append('|').append(p2.id).append('|').append(p2.nickname).append('|').append(p2.email)
                .append('|').append(g.currentPlayer).append('|').append(g.moveCount)
                .append('|').append(g.status)
                .append('|').append(g.created).append('|').append(g.modified)
                .append('|').append(new PayloadCodec(keyB, keyC).encode(g.dice))
                .append('|').append(g.note);
    }

    /** Appends a player's boxes 1..count ("-1" for an empty one). */
    static void appendBoxes(StringBuilder sb, Game g, int player, int count) {
        for (int box = 1; box <= count; box++) {
            Integer score = g.scores.get(player + ":" + box);
            sb.append('|').append(score == null ? -1 : score);
        }
    }
}

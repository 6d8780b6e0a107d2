package com.dradebex.standin;

import com.dradebex.server.PayloadCodec;

import java.util.Random;

/**
 * STAND-IN game server endpoints of the Maxi Yatzy board (see StandInServer): GetMaxiGame,
 * MakeMaxiDraw, MakeFinalMaxiDraw, ResignMaxiGame.
 *
 * Games are the MAXI entries of the games table ({@link GamesEndpoints}). Boxes are the board's
 * category codes "1".."20" (ones..sixes, one pair, two pairs, three pairs, 3 of a kind, 4 of a
 * kind, 5 of a kind, small straight, large straight, full straight, full house, castle, tower,
 * chance, maxi yatzy), stored as scores "1:&lt;code&gt;" / "2:&lt;code&gt;" by player number. Each
 * player's saved throws are kept in the game's {@code extra} map under {@link #SAVED_KEY} + the
 * player number (Integer, 0 when absent).
 *
 * The game record (56 fields, "|"): 0 = two key digits + game id; 1 p1 id | 2 p1 nickname |
 * 3 p1 e-mail | 4 p2 id | 5 p2 nickname | 6 p2 e-mail | 7 current player (1/2) | 8 move count |
 * 9 status (1 active, 2 finished) | 10 created | 11 modified | 12 the three throws of six dice
 * (18 digits) encoded with the two key digits as pads | 13 note ("Ann played castle") |
 * 14-33 player 1's boxes | 34 player 1's saved throws | 35-54 player 2's boxes | 55 player 2's
 * saved throws (-1 = empty box).
 *
 * A draw (p1 game id, p8 pads, p9 = "code|score" encoded with them, p7 = the mover's saved
 * throws after this turn) by the player whose turn it is stores the score and the saved throws,
 * passes the turn with fresh throws and answers the updated record; the final draw also finishes
 * the game with p10/p11 as player 1's and player 2's totals. Refusals: "-1" wrong login, "0" no
 * such game or not this player's turn. ResignMaxiGame finishes an active game for the other player
 * ("1"; "2" when there is no active game of this player).
 */
public final class MaxiEndpoints {

    /** The category phrases the board looks for in the note, by code 1..20. */
    static final String[] PHRASES = {"ones", "twos", "threes", "fours", "fives", "sixes", "one pair",
            "two pairs", "three pairs", "3 of a kind", "4 of a kind", "5 of a kind", "small straight",
            "large straight", "full straight", "full house", "castle", "tower", "chance", "MAXI YATZY"};

    /** extra key prefix of a player's saved throws ("maxi_saved_1", "maxi_saved_2"). */
    public static final String SAVED_KEY = "maxi_saved_";

    private static final Random RANDOM = new Random();

    private MaxiEndpoints() {
    }

    public static void register(final StandInServer server) {
        GamesEndpoints.registerBoard(server, "GetMaxiGame", "ResignMaxiGame", GamesEndpoints.MAXI, MaxiEndpoints::record);
        server.register("MakeMaxiDraw", request -> draw(server.state(), request, false));
        server.register("MakeFinalMaxiDraw", request -> draw(server.state(), request, true));
    }

    /** A player's saved throws (0 when none are stored). */
    public static int savedThrows(GamesEndpoints.Game g, int player) {
        Object saved = g.extra.get(SAVED_KEY + player);
        return saved instanceof Integer ? (Integer) saved : 0;
    }

    private static String draw(StandInState state, StandInServer.Request request, boolean last) {
        StandInState.User me = state.login(request);
        if (me == null) return "-1";
        GamesEndpoints.Game g = GamesEndpoints.game(state, request.intParam("p1", -1));
        if (g == null || g.type != GamesEndpoints.MAXI || g.status != GamesEndpoints.ACTIVE
                || g.currentUser() != me.id) return "0";
        String[] pair = request.textWithPad("p8", "p9").split("\\|");
        int code = Integer.parseInt(pair[0].trim());
        int score = Integer.parseInt(pair[1].trim());
        int player = g.playerNumber(me.id);
        g.scores.put(player + ":" + code, score);
        g.extra.put(SAVED_KEY + player, request.intParam("p7", 0));
        g.moveCount++;
        if (player == 2) g.turnCount++;
        g.note = me.nickname + " played " + PHRASES[code - 1];
        g.currentPlayer = 3 - player;
        g.dice = GamesEndpoints.newDice(GamesEndpoints.MAXI);
        g.modified = GamesEndpoints.now();
        if (last) {
            g.status = GamesEndpoints.FINISHED;
            g.player1Total = request.intParam("p10", 0);
            g.player2Total = request.intParam("p11", 0);
        }
        return record(state, g);
    }

    /** The 56-field record of a game. */
    static String record(StandInState state, GamesEndpoints.Game g) {
        StandInState.User p1 = state.userById(g.player1);
        StandInState.User p2 = state.userById(g.player2);
        int keyB = RANDOM.nextInt(10);
        int keyC = RANDOM.nextInt(10);
        StringBuilder sb = new StringBuilder();
        sb.append(keyB).append(keyC).append(g.id)
                .append('|').append(p1.id).append('|').append(p1.nickname).append('|').append(p1.email)
                .append('|').append(p2.id).append('|').append(p2.nickname).append('|').append(p2.email)
                .append('|').append(g.currentPlayer).append('|').append(g.moveCount)
                .append('|').append(g.status)
                .append('|').append(g.created).append('|').append(g.modified)
                .append('|').append(new PayloadCodec(keyB, keyC).encode(g.dice))
                .append('|').append(g.note);
        for (int player = 1; player <= 2; player++) {
            for (int code = 1; code <= 20; code++) {
                Integer score = g.scores.get(player + ":" + code);
                sb.append('|').append(score == null ? -1 : score);
            }
            sb.append('|').append(savedThrows(g, player));
        }
        return sb.toString();
    }
}

package com.dradebex.standin;

import com.dradebex.server.PayloadCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * STAND-IN game server endpoints of the Classic Yatzy board (see StandInServer): GetGame, MakeDraw,
 * MakeFinalDraw, ResignGame, and AddFriend (by user id, which every board's menu sends).
 *
 * Games are the CLASSIC entries of the games table ({@link GamesEndpoints}). Boxes are the board's
 * category codes "1".."15" (ones..sixes, one pair, two pairs, 3 of a kind, 4 of a kind, small
 * straight, large straight, full house, chance, yatzy), stored as scores "1:&lt;code&gt;" /
 * "2:&lt;code&gt;" by player number.
 *
 * The game record (46 fields, "|"): 0 = two key digits + game id; 1 p1 id | 2 p1 nickname |
 * 3 p1 e-mail | 4 p2 id | 5 p2 nickname | 6 p2 e-mail | 7 current player (1/2) | 8 move count |
 * 9 status (1 active, 2 finished, as the games table keeps it) | 10 created | 11 modified | 12 the three throws (15 digits)
 * encoded with the two key digits as pads | 13 note ("Ann played full house") | 14 turn count |
 * 15 comment | 16-30 player 1's boxes, 31-45 player 2's (-1 = empty).
 *
 * A draw (p1 game id, p7 pads, p8 = "code|score" encoded with them) by the player whose turn it
 * is stores the score, passes the turn with fresh throws and answers the updated record; the final
 * draw also finishes the game with p9/p10 as player 1's and player 2's totals (the board sends its
 * record's player 1 and player 2 totals there). Refusals: "-1" wrong login, "0" no such game or
 * not this player's turn. ResignGame finishes an active game for the other player ("1"; "2" when
 * there is no active game of this player).
 */
public final class ClassicEndpoints {

    /** The category phrases the board looks for in the note, by code 1..15. */
    static final String[] PHRASES = {"ones", "twos", "threes", "fours", "fives", "sixes", "one pair",
            "two pairs", "3 of a kind", "4 of a kind", "small straight", "large straight", "full house",
            "chance", "YATZY"};

    private static final Random RANDOM = new Random();

    private ClassicEndpoints() {
    }

    public static void register(final StandInServer server) {
        GamesEndpoints.registerBoard(server, "GetGame", "ResignGame", GamesEndpoints.CLASSIC, ClassicEndpoints::record);
        server.register("MakeDraw", request -> draw(server.state(), request, false));
        server.register("MakeFinalDraw", request -> draw(server.state(), request, true));

        // "" no such player, "2" yourself, "10001" already a friend, "1" added (as AddFriendWithEmail).
        server.register("AddFriend", request -> {
            StandInState state = server.state();
            StandInState.User me = state.login(request);
            if (me == null) return "-1";
            StandInState.User friend = state.userById(request.intParam("friendID", -1));
            if (friend == null) return "";
            if (friend.id == me.id) return "2";
            List<Integer> list = GamesEndpoints.friends(state).computeIfAbsent(me.id, k -> new ArrayList<Integer>());
            if (list.contains(friend.id)) return "10001";
            list.add(friend.id);
            return "1";
        });
    }

    private static String draw(StandInState state, StandInServer.Request request, boolean last) {
        StandInState.User me = state.login(request);
        if (me == null) return "-1";
        GamesEndpoints.Game g = GamesEndpoints.game(state, request.intParam("p1", -1));
        if (g == null || g.type != GamesEndpoints.CLASSIC || g.status != GamesEndpoints.ACTIVE
                || g.currentUser() != me.id) return "0";
        String[] pair = request.textWithPad("p7", "p8").split("\\|");
        int code = Integer.parseInt(pair[0].trim());
        int score = Integer.parseInt(pair[1].trim());
        int player = g.playerNumber(me.id);
        g.scores.put(player + ":" + code, score);
        g.moveCount++;
        if (player == 2) g.turnCount++;
        g.note = me.nickname + " played " + PHRASES[code - 1];
        g.currentPlayer = 3 - player;
        g.dice = GamesEndpoints.newDice(GamesEndpoints.CLASSIC);
        g.modified = GamesEndpoints.now();
        if (last) {
            g.status = GamesEndpoints.FINISHED;
            g.player1Total = request.intParam("p9", 0);
            g.player2Total = request.intParam("p10", 0);
        }
        return record(state, g);
    }

    /** The 46-field record of a game. */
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
                .append('|').append(g.note).append('|').append(g.turnCount).append('|').append(g.comment);
        for (int player = 1; player <= 2; player++) {
            for (int code = 1; code <= 15; code++) {
                Integer score = g.scores.get(player + ":" + code);
                sb.append('|').append(score == null ? -1 : score);
            }
        }
        return sb.toString();
    }
}

/*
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
package com.dradebex.standin;

public final class MaxiEndpoints {

    /** The category phrases the board looks for in the note, by code 1..20. */
    static final String[] PHRASES = {"ones", "twos", "threes", "fours", "fives", "sixes", "one pair",
            "two pairs", "three pairs", "3 of a kind", "4 of a kind", "5 of a kind", "small straight",
            "large straight", "full straight", "full house", "castle", "tower", "chance", "MAXI YATZY"};

    /** extra key prefix of a player's saved throws ("maxi_saved_1", "maxi_saved_2"). */
    public static final String SAVED_KEY = "maxi_saved_";

    private MaxiEndpoints() {
    }

    public static void register(final StandInServer server) {
        GamesEndpoints.registerBoard(server, "Maxi", GamesEndpoints.MAXI, 8, (state, request, g, player, fields) -> {
            g.extra.put(SAVED_KEY + player, request.intParam("p7", 0));
            return PHRASES[Integer.parseInt(fields[0].trim()) - 1];
        }, MaxiEndpoints::record);
    }

    /** A player's saved throws (0 when none are stored). */
    public static int savedThrows(GamesEndpoints.Game g, int player) {
        Object saved = g.extra.get(SAVED_KEY + player);
        return saved instanceof Integer ? (Integer) saved : 0;
    }

    /** The 56-field record of a game. */
    static String record(StandInState state, GamesEndpoints.Game g) {
        StringBuilder sb = GamesEndpoints.recordHead(state, g);
        for (int player = 1; player <= 2; player++) {
            GamesEndpoints.appendBoxes(sb, g, player, 20);
            sb.append('|').append(savedThrows(g, player));
        }
        return sb.toString();
    }
}

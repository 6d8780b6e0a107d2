/*
 * STAND-IN game server endpoints of the Classic Yatzy board (see StandInServer): GetGame, MakeDraw,
 * MakeFinalDraw, ResignGame, registered with GamesEndpoints.registerBoard (the board menus'
 * AddFriend, by user id, is in GamesEndpoints).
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
package com.dradebex.standin;

public final class ClassicEndpoints {

    /** The category phrases the board looks for in the note, by code 1..15. */
    static final String[] PHRASES = {"ones", "twos", "threes", "fours", "fives", "sixes", "one pair",
            "two pairs", "3 of a kind", "4 of a kind", "small straight", "large straight", "full house",
            "chance", "YATZY"};

    private ClassicEndpoints() {
    }

    public static void register(final StandInServer server) {
        GamesEndpoints.registerBoard(server, "", GamesEndpoints.CLASSIC, 7,
                (state, request, g, player, fields) -> PHRASES[Integer.parseInt(fields[0].trim()) - 1],
                ClassicEndpoints::record);
    }

    /** The 46-field record of a game. */
    static String record(StandInState state, GamesEndpoints.Game g) {
        StringBuilder sb = GamesEndpoints.recordHead(state, g).append('|').append(g.turnCount).append('|').append(g.comment);
        for (int player = 1; player <= 2; player++) GamesEndpoints.appendBoxes(sb, g, player, 15);
        return sb.toString();
    }
}

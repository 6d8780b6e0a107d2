/*
 * STAND-IN game server endpoints of the American Yahtzee board (see StandInServer): GetYahtzeeGame,
 * MakeYahtzeeDraw, MakeFinalYahtzeeDraw, ResignYahtzeeGame.
 *
 * Games are the AMERICAN entries of the games table ({@link GamesEndpoints}). Boxes are the board's
 * category ids "1".."13" (ones..sixes, 3 of a kind 7, 4 of a kind 8, full house 9, small straight
 * 10, large straight 11, Yahtzee 12, chance 13), stored as scores "1:&lt;id&gt;" / "2:&lt;id&gt;" by
 * player number. Each player's Yahtzee bonus count (extra Yahtzees, 100 points each) is kept in the
 * game's extra map under "yahtzeeBonus1" / "yahtzeeBonus2".
 *
 * The game record (42 fields, "|"): 0 = two key digits + game id; 1 p1 id | 2 p1 nickname |
 * 3 p1 e-mail | 4 p2 id | 5 p2 nickname | 6 p2 e-mail | 7 current player (1/2) | 8 move count |
 * 9 status (1 active, 2 finished) | 10 created | 11 modified | 12 the three throws (15 digits)
 * encoded with the two key digits as pads | 13 note ("Ann played full house") | 14-26 player 1's
 * boxes by id 1..13 (-1 = empty) | 27 player 1's Yahtzee bonus count | 28-40 player 2's boxes |
 * 41 player 2's bonus count.
 *
 * A draw (p1 game id, p7 pads, p8 = "id|score|bonusCount" encoded with them) by the player whose
 * turn it is stores the score and the player's bonus count, passes the turn with fresh throws and
 * answers the updated record; the final draw also finishes the game with p9/p10 as player 1's and
 * player 2's totals (the board sends its record's player 1 and player 2 totals there). Refusals:
 * "-1" wrong login, "0" no such game, a filled box, or not this player's turn. ResignYahtzeeGame
 * finishes an active game for the other player ("1"; "2" when there is no active game of this
 * player).
 */
package com.dradebex.standin;

public final class YahtzeeEndpoints {

    /** The category phrases the board looks for in the note, by id 1..13 (12 = the configured title). */
    static final String[] PHRASES = {"ones", "twos", "threes", "fours", "fives", "sixes", "3 of a kind",
            "4 of a kind", "full house", "small straight", "large straight", null, "chance"};

    private YahtzeeEndpoints() {
    }

    public static void register(final StandInServer server) {
        GamesEndpoints.registerBoard(server, "Yahtzee", GamesEndpoints.AMERICAN, 7, (state, request, g, player, fields) -> {
            int id = Integer.parseInt(fields[0].trim());
            if (id < 1 || id > 13 || g.scores.containsKey(player + ":" + id)) return null;
            g.extra.put("yahtzeeBonus" + player, Integer.parseInt(fields[2].trim()));
            return id == 12 ? state.config.getOrDefault("yahtzee_gameboard_title", "Yatzy") : PHRASES[id - 1];
        }, YahtzeeEndpoints::record);
    }

    /** A player's Yahtzee bonus count (0 until a draw sends one). */
    public static int bonusCount(GamesEndpoints.Game g, int player) {
        Object count = g.extra.get("yahtzeeBonus" + player);
        return count == null ? 0 : (Integer) count;
    }

    /** The 42-field record of a game. */
    static String record(StandInState state, GamesEndpoints.Game g) {
        StringBuilder sb = GamesEndpoints.recordHead(state, g);
        for (int player = 1; player <= 2; player++) {
            GamesEndpoints.appendBoxes(sb, g, player, 13);
            sb.append('|').append(bonusCount(g, player));
        }
        return sb.toString();
    }
}

package com.dradebex;

import android.util.Log;

public class OpponentUserFactory {
    private static final String TAG = "OpponentUserFactory";

    /**
     * Needs exactly ten '|' fields: id|avatar|name|clan|wins|losses|ties|level|rank|gameType.
     * Any other count returns null. split drops trailing empty fields, so a record ending in an
     * empty gameType has only 9 tokens and gives null. A non-numeric number field throws
     * NumberFormatException.
     */
    public static OpponentUser parse(String classString) {
        OpponentUser opponentUser = null;
        String[] tokens = classString.split("\\|");
        if (AppConstants.DEBUG) Log.d(TAG, tokens + ": tokens.length: " + tokens.length);
        if (tokens.length == 10) {
            opponentUser = new OpponentUser();
            opponentUser.setId(Integer.parseInt(tokens[0]));
            opponentUser.setAvatar(tokens[1]);
            opponentUser.setName(tokens[2]);
            opponentUser.setClan(tokens[3]);
            opponentUser.setWins(Integer.parseInt(tokens[4]));
            opponentUser.setLosses(Integer.parseInt(tokens[5]));
            opponentUser.setTies(Integer.parseInt(tokens[6]));
            opponentUser.setLevel(Integer.parseInt(tokens[7]));
            opponentUser.setRank(Integer.parseInt(tokens[8]));
            opponentUser.setGameType(Integer.parseInt(tokens[9]));

            // A name starting with "(D)" is shown as "Unknown Player" with no clan.
            if (opponentUser.getName().startsWith("(D)")) {
                opponentUser.setName("Unknown Player");
                opponentUser.setClan("");
            }

        }
        return opponentUser;
    }
}

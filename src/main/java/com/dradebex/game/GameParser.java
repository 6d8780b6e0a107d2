/*
 * Turns one pipe-separated server line into a ScoreSheet by reading 56 fields in fixed positions.
 * Fields 0 to 13 fill the header and the three dice strings; the dice come from decoding field 12
 * with two digits taken from the front of field 0. Fields 14 to 34 and 35 to 55 fill the two
 * players' score cells, and each paired flag is true only when its value is above -1. Placeholder
 * names are replaced last, and any failure is rethrown as one wrapping Exception.
 */
package com.dradebex.game;

import com.dradebex.AppConstants;
import com.dradebex.server.PayloadCodec;

/**
 * Parses raw pipe-delimited server response strings into {@link ScoreSheet} objects.
 *
 * <p>The server returns game records as a single pipe-delimited line. Field 12 is an
 * encoded string; it is decoded with the two leading digits of field 0 and split into
 * three codes.</p>
 */
public class GameParser {

    // Expected field count in a server response.
    private static final int FIELD_COUNT = 56;

    /**
     * Parses a raw server response into a fully-populated {@link ScoreSheet}.
     *
     * @param line raw pipe-delimited data returned by the server
     * @return populated ScoreSheet
     * @throws Exception if field count does not equal {@link #FIELD_COUNT} or a field cannot be parsed
     */
    public static ScoreSheet parse(String line) throws Exception {
        try {
            // String.split drops trailing empty strings, so a line ending in empty fields yields
            // fewer than 56 parts and is rejected. A null line throws NullPointerException, which
            // the catch below wraps.
            String[] fields = line.split("\\|");
            if (fields.length != FIELD_COUNT) {
                throw new Exception("Not a Returned Game.");
            }

            ScoreSheet ss = new ScoreSheet();

            // Fields 0-12: header data
            String position0 = fields[0];
            // Field 0 packs two one-digit keys ahead of the game ID: for 3712345 the keys are 3
            // and 7 and the ID is 12345. A field shorter than two characters, or with non-digits
            // in either part, throws.
            String suffix  = position0.substring(0, 2);

            ss.setGameId(Integer.parseInt(position0.substring(2)));
            ss.setPlayer1Id(Integer.parseInt(fields[1]));
            ss.setPlayerName(fields[2]);
            // Emails are lowercased in the default locale; names are kept as sent.
            ss.setPlayerEmail(fields[3].toLowerCase());
            ss.setOpponentId(Integer.parseInt(fields[4]));
            ss.setOpponentName(fields[5]);
            ss.setOpponentEmail(fields[6].toLowerCase());
            ss.setCurrentPlayer(Integer.parseInt(fields[7]));
            ss.setGameType(Integer.parseInt(fields[8]));
            ss.setGameState(Integer.parseInt(fields[9]));
            ss.setLabel(fields[10]);
            ss.setLastUpdated(fields[11]);

            // Encoded codes from position 12: the two leading digits of field 0 are the decoding keys
            String decoded = PayloadCodec.decode(fields[12],
                    Integer.parseInt(suffix.substring(0, 1)),
                    Integer.parseInt(suffix.substring(1)));
            // The decoded text must hold at least 12 characters: six for each of the first two
            // throws, with the remainder going to the third. Shorter text throws
            // StringIndexOutOfBoundsException.
            ss.setFirstThrowDice(decoded.substring(0, 6));
            ss.setSecondThrowDice(decoded.substring(6, 12));
            ss.setThirdThrowDice(decoded.substring(12));

            // Throws left is set to 3 here and is not read from the line.
            ss.setThrowsLeft(3);
            ss.setLastMoveText(fields[13]);

            // Player 1 slots 14-34
            ss.extraScore1 = Integer.parseInt(fields[14]);
            // A cell counts as filled when its value is above -1, so 0 is a filled cell scoring
            // nothing and -1 marks an empty one.
            ss.extraFilled1 = ss.extraScore1 > -1;
            ss.extraScore2 = Integer.parseInt(fields[15]);
            ss.extraFilled2 = ss.extraScore2 > -1;
            ss.extraScore3 = Integer.parseInt(fields[16]);
            ss.extraFilled3 = ss.extraScore3 > -1;
            ss.extraScore4 = Integer.parseInt(fields[17]);
            ss.extraFilled4 = ss.extraScore4 > -1;
            ss.extraScore5 = Integer.parseInt(fields[18]);
            ss.extraFilled5 = ss.extraScore5 > -1;

            ss.extraScore6 = Integer.parseInt(fields[19]);
            ss.extraFilled6 = ss.extraScore6 > -1;
            ss.slot1Score = Integer.parseInt(fields[20]);
            ss.slot1Filled = ss.slot1Score > -1;
            ss.slot2Score = Integer.parseInt(fields[21]);
            ss.slot2Filled = ss.slot2Score > -1;

            // The assignment inside the comparison stores the score and derives its flag in one
            // expression, using the same > -1 rule.
            ss.onesFilled = (ss.onesScore = Integer.parseInt(fields[22])) > -1;

            ss.slot3Score = Integer.parseInt(fields[23]);
            ss.slot3Filled = ss.slot3Score > -1;
            ss.slot4Score = Integer.parseInt(fields[24]);
            ss.slot4Filled = ss.slot4Score > -1;

            ss.twosFilled = (ss.twosScore = Integer.parseInt(fields[25])) > -1;

            ss.slot5Score = Integer.parseInt(fields[26]);
            ss.slot5Filled = ss.slot5Score > -1;
            ss.slot6Score = Integer.parseInt(fields[27]);
            ss.slot6Filled = ss.slot6Score > -1;

            ss.threesFilled = (ss.threesScore = Integer.parseInt(fields[28])) > -1;

            ss.slot7Score = Integer.parseInt(fields[29]);
            ss.slot7Filled = ss.slot7Score > -1;

            ss.foursFilled = (ss.foursScore = Integer.parseInt(fields[30])) > -1;

            ss.fivesFilled = (ss.fivesScore = Integer.parseInt(fields[31])) > -1;

            ss.slot8Score = Integer.parseInt(fields[32]);
            ss.slot8Filled = ss.slot8Score > -1;
            ss.slot9Score = Integer.parseInt(fields[33]);
            ss.slot9Filled = ss.slot9Score > -1;

            ss.sixesScore = Integer.parseInt(fields[34]);

            // Player 2 slots 35-55
            ss.extraScore7 = Integer.parseInt(fields[35]);
            ss.extraFilled7 = ss.extraScore7 > -1;
            ss.extraScore8 = Integer.parseInt(fields[36]);
            ss.extraFilled8 = ss.extraScore8 > -1;
            ss.extraScore9 = Integer.parseInt(fields[37]);
            ss.extraFilled9 = ss.extraScore9 > -1;
            ss.extraScore10 = Integer.parseInt(fields[38]);
            ss.extraFilled10 = ss.extraScore10 > -1;
            ss.extraScore11 = Integer.parseInt(fields[39]);
            ss.extraFilled11 = ss.extraScore11 > -1;
            ss.extraScore12 = Integer.parseInt(fields[40]);
            ss.extraFilled12 = ss.extraScore12 > -1;
            ss.opponentSlot1Score = Integer.parseInt(fields[41]);
            ss.opponentSlot1Filled = ss.opponentSlot1Score > -1;
            ss.opponentSlot2Score = Integer.parseInt(fields[42]);
            ss.opponentSlot2Filled = ss.opponentSlot2Score > -1;

            ss.onesFilledOpponent = (ss.onesScoreOpponent = Integer.parseInt(fields[43])) > -1;
            ss.opponentSlot3Score = Integer.parseInt(fields[44]);
            ss.opponentSlot3Filled = ss.opponentSlot3Score > -1;
            ss.opponentSlot4Score = Integer.parseInt(fields[45]);
            ss.opponentSlot4Filled = ss.opponentSlot4Score > -1;
            ss.twosFilledOpponent = (ss.twosScoreOpponent = Integer.parseInt(fields[46])) > -1;
            ss.opponentSlot5Score = Integer.parseInt(fields[47]);
            ss.opponentSlot5Filled = ss.opponentSlot5Score > -1;
            ss.opponentSlot6Score = Integer.parseInt(fields[48]);
            ss.opponentSlot6Filled = ss.opponentSlot6Score > -1;
            ss.threesFilledOpponent = (ss.threesScoreOpponent = Integer.parseInt(fields[49])) > -1;
            ss.opponentSlot7Score = Integer.parseInt(fields[50]);
            ss.opponentSlot7Filled = ss.opponentSlot7Score > -1;
            ss.foursFilledOpponent = (ss.foursScoreOpponent = Integer.parseInt(fields[51])) > -1;
            ss.fivesFilledOpponent = (ss.fivesScoreOpponent = Integer.parseInt(fields[52])) > -1;
            ss.opponentSlot8Score = Integer.parseInt(fields[53]);
            ss.opponentSlot8Filled = ss.opponentSlot8Score > -1;
            ss.opponentSlot9Score = Integer.parseInt(fields[54]);
            ss.opponentSlot9Filled = ss.opponentSlot9Score > -1;
            // The last field carries the end of the line, so newlines are removed and surrounding
            // whitespace, including a carriage return, is trimmed; otherwise parseInt would reject
            // it.
            ss.sixesScoreOpponent = Integer.parseInt(fields[55].replaceAll("\n", "").trim());

            // Replace deleted/anonymous player labels
            if (ss.getPlayerName().startsWith("(D)")) {
                ss.setPlayerName("Unknown Player");
                ss.setLastMoveText("");
            }
            if (ss.getOpponentName().startsWith("(D)")) {
                ss.setOpponentName("Unknown Player");
                ss.setLastMoveText("");
            }

            return ss;

        } catch (Exception e) {
            // Every failure, including the field-count check above, leaves as a new Exception with
            // the original as its cause; the stack trace prints only when debug logging is on.
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            throw new Exception(e);
        }
    }
}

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
            // The pipe is escaped because split takes a regex. Split also drops trailing empty
            // fields, so a record that ends in empty fields fails the count check below.
            String[] fields = line.split("\\|");
            // A record with any other number of fields is rejected before a single field is read.
            if (fields.length != FIELD_COUNT) {
                throw new Exception("Not a Returned Game.");
            }

            ScoreSheet ss = new ScoreSheet();

            // Fields 0-12: header data
            String position0 = fields[0];
            // Field 0 needs at least two characters. Its first two digits are the decoding keys
            // and the rest is the game id, so "37123" gives keys 3 and 7 and game id 123.
            String suffix  = position0.substring(0, 2);

            ss.setGameId(Integer.parseInt(position0.substring(2)));
            ss.setRound(Integer.parseInt(fields[1]));
            ss.setPlayerName(fields[2]);
            ss.setPlayerEmail(fields[3].toLowerCase());
            ss.setOpponentId(Integer.parseInt(fields[4]));
            ss.setOpponentName(fields[5]);
            ss.setOpponentEmail(fields[6].toLowerCase());
            ss.setStatus(Integer.parseInt(fields[7]));
            ss.setGameType(Integer.parseInt(fields[8]));
            ss.setMode(Integer.parseInt(fields[9]));
            ss.setLabel(fields[10]);
            ss.setNote(fields[11]);

            // Encoded codes from position 12: the two leading digits of field 0 are the decoding keys
            String decoded = PayloadCodec.decode(fields[12],
                    Integer.parseInt(suffix.substring(0, 1)),
                    Integer.parseInt(suffix.substring(1)));
            // The decoded string needs at least 12 characters. Codes A and B take six each, and
            // code C takes whatever remains, which may be empty.
            ss.setCodeA(decoded.substring(0, 6));
            ss.setCodeB(decoded.substring(6, 12));
            ss.setCodeC(decoded.substring(12));

            ss.setVersion(3);
            ss.setComment(fields[13]);

            // Player 1 slots 14-34
            ss.setSlot14(Integer.parseInt(fields[14]));
            // A slot counts as filled when its value is 0 or more, so -1 marks an empty slot and a
            // score of 0 is still filled.
            ss.setSlot14Filled(ss.getSlot14() > -1);
            ss.setSlot15(Integer.parseInt(fields[15]));
            ss.setSlot15Filled(ss.getSlot15() > -1);
            ss.setSlot16(Integer.parseInt(fields[16]));
            ss.setSlot16Filled(ss.getSlot16() > -1);
            ss.setSlot17(Integer.parseInt(fields[17]));
            ss.setSlot17Filled(ss.getSlot17() > -1);
            ss.setSlot18(Integer.parseInt(fields[18]));
            ss.setSlot18Filled(ss.getSlot18() > -1);

            ss.setSlot19(Integer.parseInt(fields[19]));
            ss.setSlot19Filled(ss.getSlot19() > -1);
            ss.setSlot20(Integer.parseInt(fields[20]));
            ss.setSlot20Filled(ss.getSlot20() > -1);
            ss.setSlot21(Integer.parseInt(fields[21]));
            ss.setSlot21Filled(ss.getSlot21() > -1);

            // The score is assigned inside the comparison, so this one line stores both the score
            // and its filled flag.
            ss.ones = (ss.onesScore = Integer.parseInt(fields[22])) > -1;

            ss.setSlot23(Integer.parseInt(fields[23]));
            ss.setSlot23Filled(ss.getSlot23() > -1);
            ss.setSlot24(Integer.parseInt(fields[24]));
            ss.setSlot24Filled(ss.getSlot24() > -1);

            ss.twos = (ss.twosScore = Integer.parseInt(fields[25])) > -1;

            ss.setSlot26(Integer.parseInt(fields[26]));
            ss.setSlot26Filled(ss.getSlot26() > -1);
            ss.setSlot27(Integer.parseInt(fields[27]));
            ss.setSlot27Filled(ss.getSlot27() > -1);

            ss.threes = (ss.threesScore = Integer.parseInt(fields[28])) > -1;

            ss.setSlot29(Integer.parseInt(fields[29]));
            ss.setSlot29Filled(ss.getSlot29() > -1);

            ss.fours = (ss.foursScore = Integer.parseInt(fields[30])) > -1;

            ss.fives = (ss.fivesScore = Integer.parseInt(fields[31])) > -1;

            ss.setSlot32(Integer.parseInt(fields[32]));
            ss.setSlot32Filled(ss.getSlot32() > -1);
            ss.setSlot33(Integer.parseInt(fields[33]));
            ss.setSlot33Filled(ss.getSlot33() > -1);

            ss.sixesScore = Integer.parseInt(fields[34]);

            // Player 2 slots 35-55
            ss.setSlot35(Integer.parseInt(fields[35]));
            ss.setSlot35Filled(ss.getSlot35() > -1);
            ss.setSlot36(Integer.parseInt(fields[36]));
            ss.setSlot36Filled(ss.getSlot36() > -1);
            ss.setSlot37(Integer.parseInt(fields[37]));
            ss.setSlot37Filled(ss.getSlot37() > -1);
            ss.setSlot38(Integer.parseInt(fields[38]));
            ss.setSlot38Filled(ss.getSlot38() > -1);
            ss.setSlot39(Integer.parseInt(fields[39]));
            ss.setSlot39Filled(ss.getSlot39() > -1);
            ss.setSlot40(Integer.parseInt(fields[40]));
            ss.setSlot40Filled(ss.getSlot40() > -1);
            ss.setSlot41(Integer.parseInt(fields[41]));
            ss.setSlot41Filled(ss.getSlot41() > -1);
            ss.setSlot42(Integer.parseInt(fields[42]));
            ss.setSlot42Filled(ss.getSlot42() > -1);

            ss.onesOpponent = (ss.onesScoreOpponent = Integer.parseInt(fields[43])) > -1;
            ss.setSlot44(Integer.parseInt(fields[44]));
            ss.setSlot44Filled(ss.getSlot44() > -1);
            ss.setSlot45(Integer.parseInt(fields[45]));
            ss.setSlot45Filled(ss.getSlot45() > -1);
            ss.twosOpponent = (ss.twosScoreOpponent = Integer.parseInt(fields[46])) > -1;
            ss.setSlot47(Integer.parseInt(fields[47]));
            ss.setSlot47Filled(ss.getSlot47() > -1);
            ss.setSlot48(Integer.parseInt(fields[48]));
            ss.setSlot48Filled(ss.getSlot48() > -1);
            ss.threesOpponent = (ss.threesScoreOpponent = Integer.parseInt(fields[49])) > -1;
            ss.setSlot50(Integer.parseInt(fields[50]));
            ss.setSlot50Filled(ss.getSlot50() > -1);
            ss.foursOpponent = (ss.foursScoreOpponent = Integer.parseInt(fields[51])) > -1;
            ss.fivesOpponent = (ss.fivesScoreOpponent = Integer.parseInt(fields[52])) > -1;
            ss.setSlot53(Integer.parseInt(fields[53]));
            ss.setSlot53Filled(ss.getSlot53() > -1);
            ss.setSlot54(Integer.parseInt(fields[54]));
            ss.setSlot54Filled(ss.getSlot54() > -1);
            // The last field may still carry the line break of the response. It is stripped and
            // trimmed first, otherwise parseInt would throw.
            ss.sixesScoreOpponent = Integer.parseInt(fields[55].replaceAll("\n", "").trim());

            // Replace deleted/anonymous player labels
            if (ss.getPlayerName().startsWith("(D)")) {
                ss.setPlayerName("Unknown Player");
                ss.setComment("");
            }
            if (ss.getOpponentName().startsWith("(D)")) {
                ss.setOpponentName("Unknown Player");
                ss.setComment("");
            }

            return ss;

        } catch (Exception e) {
            // Every failure, including a wrong field count or a NumberFormatException, is rethrown
            // wrapped, with the first exception as its cause.
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            throw new Exception(e);
        }
    }
}

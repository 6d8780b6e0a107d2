/*
 * Turns one pipe-separated server line into a filled GameRecord. The line must split into exactly
 * 46 fields. The first field holds a two-digit prefix followed by the game id, and the two prefix
 * digits are passed with field 12 to PayloadCodec.decode to produce the three dice strings. Fields
 * 16 to 45 are the thirty score boxes, fifteen per player, where -1 marks an unfilled box. Any
 * failure, including a wrong field count or a malformed number, is rethrown as a plain Exception
 * wrapping the cause.
 */
package com.dradebex.game;

import com.dradebex.AppConstants;
import com.dradebex.server.PayloadCodec;

/**
 * Parses server responses that describe a Yatzy game.
 */
public class GameParser3 {

	/**
	 * Fields 0 to 15 are game data and fields 16 to 45 are the two players' fifteen score boxes
	 * each, giving 16 + 30 = 46.
	 */
	private static final int EXPECTED_FIELD_COUNT = 46;

	/**
	 * Either returns a record with every parsed field set or throws; it never returns null.
	 * throwsLeft and currentDice are not touched, so they keep the defaults GameRecord gives them.
	 */
	public static GameRecord parse(String input) throws Exception {
		try {
			// String.split drops trailing empty strings, so a line whose last field is empty
			// yields 45 parts and is rejected. A literal pipe inside a name or comment also
			// changes the count and is rejected the same way.
			String[] parts = input.split("\\|");
			if (parts.length != EXPECTED_FIELD_COUNT) {
				throw new Exception("Not a Returned Game.");
			}

			GameRecord game = new GameRecord();

			// Example: a first field of "37125" gives keyHigh "37" and keyLow "125", so the game
			// id is 125 and the digits 3 and 7 go to the decoder. A first field shorter than two
			// characters makes substring throw, which is wrapped below.
			String legacyKey = parts[0];
			String keyHigh = legacyKey.substring(0, 2);
			String keyLow = legacyKey.substring(2);

			game.setGameId(Integer.parseInt(keyLow));
			game.setPlayerOneLevel(Integer.parseInt(parts[1]));
			game.setPlayerOneName(parts[2]);
			// Emails are lowercased here because GameRecord.playerNumber compares emails with
			// case-sensitive equals.
			game.setPlayerOneEmail(parts[3].toLowerCase());
			game.setPlayerTwoLevel(Integer.parseInt(parts[4]));
			game.setPlayerTwoName(parts[5]);
			game.setPlayerTwoEmail(parts[6].toLowerCase());
			game.setCurrentPlayer(Integer.parseInt(parts[7]));
			game.setMoveCount(Integer.parseInt(parts[8]));
			game.setStatus(Integer.parseInt(parts[9]));
			game.setCreatedDate(parts[10]);
			game.setModifiedDate(parts[11]);

			// Each prefix character must be a digit, or parseInt throws.
			int keyB = Integer.parseInt(keyHigh.substring(0, 1));
			int keyC = Integer.parseInt(keyHigh.substring(1));
			String diceCode = PayloadCodec.decode(parts[12], keyB, keyC);

			// The decoded string needs at least 10 characters. The first two sets take five
			// characters each and the third takes whatever remains, which is empty when the string
			// is exactly 10 long; a shorter string throws StringIndexOutOfBoundsException.
			game.setDiceSet1(diceCode.substring(0, 5));
			game.setDiceSet2(diceCode.substring(5, 10));
			game.setDiceSet3(diceCode.substring(10));

			game.setNote(parts[13]);
			game.setTurnCount(Integer.parseInt(parts[14]));
			game.setComment(parts[15]);

			// Each box is parsed and then flagged as filled only when its value is above -1. So
			// "-1" leaves the box unfilled and ignored by scoring, "0" counts as a filled zero,
			// and any other negative value also stays unfilled.
			game.setOnes(Integer.parseInt(parts[16]));
			game.setOnesSet(game.getOnes() > -1);
			game.setTwos(Integer.parseInt(parts[17]));
			game.setTwosSet(game.getTwos() > -1);
			game.setThrees(Integer.parseInt(parts[18]));
			game.setThreesSet(game.getThrees() > -1);
			game.setFours(Integer.parseInt(parts[19]));
			game.setFoursSet(game.getFours() > -1);
			game.setFives(Integer.parseInt(parts[20]));
			game.setFivesSet(game.getFives() > -1);
			game.setSixes(Integer.parseInt(parts[21]));
			game.setSixesSet(game.getSixes() > -1);

			game.setLower1(Integer.parseInt(parts[22]));
			game.setLower1Set(game.getLower1() > -1);
			game.setLower2(Integer.parseInt(parts[23]));
			game.setLower2Set(game.getLower2() > -1);
			game.setLower3(Integer.parseInt(parts[24]));
			game.setLower3Set(game.getLower3() > -1);
			game.setLower4(Integer.parseInt(parts[25]));
			game.setLower4Set(game.getLower4() > -1);
			game.setLower5(Integer.parseInt(parts[26]));
			game.setLower5Set(game.getLower5() > -1);
			game.setLower6(Integer.parseInt(parts[27]));
			game.setLower6Set(game.getLower6() > -1);
			game.setLower7(Integer.parseInt(parts[28]));
			game.setLower7Set(game.getLower7() > -1);
			game.setLower8(Integer.parseInt(parts[29]));
			game.setLower8Set(game.getLower8() > -1);
			game.setLower9(Integer.parseInt(parts[30]));
			game.setLower9Set(game.getLower9() > -1);

			// Fields 31 to 45 repeat the same fifteen-box layout for player two and go into the
			// opponent-prefixed fields.
			game.setOpponentOnes(Integer.parseInt(parts[31]));
			game.setOpponentOnesSet(game.getOpponentOnes() > -1);
			game.setOpponentTwos(Integer.parseInt(parts[32]));
			game.setOpponentTwosSet(game.getOpponentTwos() > -1);
			game.setOpponentThrees(Integer.parseInt(parts[33]));
			game.setOpponentThreesSet(game.getOpponentThrees() > -1);
			game.setOpponentFours(Integer.parseInt(parts[34]));
			game.setOpponentFoursSet(game.getOpponentFours() > -1);
			game.setOpponentFives(Integer.parseInt(parts[35]));
			game.setOpponentFivesSet(game.getOpponentFives() > -1);
			game.setOpponentSixes(Integer.parseInt(parts[36]));
			game.setOpponentSixesSet(game.getOpponentSixes() > -1);

			game.setOpponentLower1(Integer.parseInt(parts[37]));
			game.setOpponentLower1Set(game.getOpponentLower1() > -1);
			game.setOpponentLower2(Integer.parseInt(parts[38]));
			game.setOpponentLower2Set(game.getOpponentLower2() > -1);
			game.setOpponentLower3(Integer.parseInt(parts[39]));
			game.setOpponentLower3Set(game.getOpponentLower3() > -1);
			game.setOpponentLower4(Integer.parseInt(parts[40]));
			game.setOpponentLower4Set(game.getOpponentLower4() > -1);
			game.setOpponentLower5(Integer.parseInt(parts[41]));
			game.setOpponentLower5Set(game.getOpponentLower5() > -1);
			game.setOpponentLower6(Integer.parseInt(parts[42]));
			game.setOpponentLower6Set(game.getOpponentLower6() > -1);
			game.setOpponentLower7(Integer.parseInt(parts[43]));
			game.setOpponentLower7Set(game.getOpponentLower7() > -1);
			game.setOpponentLower8(Integer.parseInt(parts[44]));
			game.setOpponentLower8Set(game.getOpponentLower8() > -1);
			// The last field may carry the response's line break, so newlines are removed and
			// whitespace trimmed before parsing; "12\n" would otherwise fail parseInt. No other
			// field is trimmed, so a stray space elsewhere fails the parse.
			game.setOpponentLower9(Integer.parseInt(parts[45].replaceAll("\n", "").trim()));
			game.setOpponentLower9Set(game.getOpponentLower9() > -1);

			// A name beginning with "(D)" is replaced and the shared game comment is cleared. Each
			// player is checked separately, so either side alone triggers the clearing.
			if (game.getPlayerOneName().startsWith("(D)")) {
				game.setPlayerOneName("Unknown Player");
				game.setComment("");
			}
			if (game.getPlayerTwoName().startsWith("(D)")) {
				game.setPlayerTwoName("Unknown Player");
				game.setComment("");
			}

			return game;
		} catch (Exception e) {
			if (AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
			throw new Exception(e);
		}
	}
}

/*
 * Turns one pipe-separated record of exactly 42 fields into a ScoreSheet2. The record carries
 * player data, turn counters, dates, a dice payload decoded by PayloadCodec and a note. It also
 * holds thirteen category scores for each of the two sides, each followed by a count. A category
 * value above -1 is marked as set. Any failure, including a wrong field count or a non-numeric
 * field, is rethrown wrapped in a new Exception.
 */
package com.dradebex.game;

import com.dradebex.AppConstants;
import com.dradebex.server.PayloadCodec;

/**
 * Parses a pipe-delimited game serialization string into a {@link ScoreSheet2}.
 */
public class GameParser2 {
	
	private static final int FIELD_COUNT = 42;
	
	public static ScoreSheet2 parseGame(final String syntaxName) throws Exception {
		try {
			// The pipe is escaped because split takes a regex. split also drops trailing empty
			// strings, so a record ending in empty fields falls short of 42 and is rejected.
			final String[] syntax = syntaxName.split("\\|");
			if (syntax.length != FIELD_COUNT) {
				// This exception is caught below and rewrapped, so callers receive it as the
				// cause.
				throw new Exception("Not a Returned Game.");
			}
			final ScoreSheet2 game = new ScoreSheet2();
			final String id = syntax[0];
			// Field 0 is a two-character prefix followed by the numeric game id, e.g. "4711" gives
			// prefix "47" and id 11; anything shorter than two characters throws.
			final String gameId = id.substring(0, 2);
			game.setGameId(Integer.parseInt(id.substring(2)));
			game.setPlayerOneLevel(Integer.parseInt(syntax[1]));
			game.setPlayerOneName(syntax[2]);
			game.setPlayerOneEmail(syntax[3].toLowerCase());
			game.setPlayerTwoLevel(Integer.parseInt(syntax[4]));
			game.setPlayerTwoName(syntax[5]);
			game.setPlayerTwoEmail(syntax[6].toLowerCase());
			game.setCurrentPlayer(Integer.parseInt(syntax[7]));
			game.setMoveCount(Integer.parseInt(syntax[8]));
			game.setStatus(Integer.parseInt(syntax[9]));
			game.setCreatedDate(syntax[10]);
			game.setModifiedDate(syntax[11]);
			// The two prefix characters go to decode as separate integers, so a non-digit prefix
			// throws NumberFormatException here.
			final String roll = PayloadCodec.decode(syntax[12], Integer.parseInt(gameId.substring(0, 1)), Integer.parseInt(gameId.substring(1)));
			// The decoded string needs at least ten characters: two five-character dice sets, with
			// whatever remains as the third set. A shorter result throws.
			game.setDiceSet1(roll.substring(0, 5));
			game.setDiceSet2(roll.substring(5, 10));
			game.setDiceSet3(roll.substring(10));
			// A loaded game starts its turn with three throws left and the first dice set showing.
			game.setThrowsLeft(3);
			game.setCurrentDice(roll.substring(0, 5));
			game.setNote(syntax[13]);
			game.setOnes(Integer.parseInt(syntax[14]));
			// Any negative value marks an unfilled category, while zero counts as a scored zero
			// and is marked set.
			game.setOnesSet((game.getOnes()>-1));
			game.setTwos(Integer.parseInt(syntax[15]));
			game.setTwosSet((game.getTwos()>-1));
			game.setThrees(Integer.parseInt(syntax[16]));
			game.setThreesSet((game.getThrees()>-1));
			game.setFours(Integer.parseInt(syntax[17]));
			game.setFoursSet((game.getFours()>-1));
			game.setFives(Integer.parseInt(syntax[18]));
			game.setFivesSet((game.getFives()>-1));
			game.setSixes(Integer.parseInt(syntax[19]));
			game.setSixesSet((game.getSixes()>-1));
			game.setLower3(Integer.parseInt(syntax[20]));
			game.setLower3Set((game.getLower3()>-1));
			game.setLower4(Integer.parseInt(syntax[21]));
			game.setLower4Set((game.getLower4()>-1));
			game.setLower7(Integer.parseInt(syntax[22]));
			game.setLower7Set((game.getLower7()>-1));
			game.setLower5(Integer.parseInt(syntax[23]));
			game.setLower5Set((game.getLower5()>-1));
			game.setLower6(Integer.parseInt(syntax[24]));
			game.setLower6Set((game.getLower6()>-1));
			game.setLower9(Integer.parseInt(syntax[25]));
			game.setLower9Set((game.getLower9()>-1));
			game.setLower8(Integer.parseInt(syntax[26]));
			game.setLower8Set((game.getLower8()>-1));
			game.setPrimaryCount(Integer.parseInt(syntax[27]));
			game.setOpponentOnes(Integer.parseInt(syntax[28]));
			game.setOpponentOnesSet((game.getOpponentOnes()>-1));
			game.setOpponentTwos(Integer.parseInt(syntax[29]));
			game.setOpponentTwosSet((game.getOpponentTwos()>-1));
			game.setOpponentThrees(Integer.parseInt(syntax[30]));
			game.setOpponentThreesSet((game.getOpponentThrees()>-1));
			game.setOpponentFours(Integer.parseInt(syntax[31]));
			game.setOpponentFoursSet((game.getOpponentFours()>-1));
			game.setOpponentFives(Integer.parseInt(syntax[32]));
			game.setOpponentFivesSet((game.getOpponentFives()>-1));
			game.setOpponentSixes(Integer.parseInt(syntax[33]));
			game.setOpponentSixesSet((game.getOpponentSixes()>-1));
			game.setOpponentLower3(Integer.parseInt(syntax[34]));
			game.setOpponentLower3Set((game.getOpponentLower3()>-1));
			game.setOpponentLower4(Integer.parseInt(syntax[35]));
			game.setOpponentLower4Set((game.getOpponentLower4()>-1));
			game.setOpponentLower7(Integer.parseInt(syntax[36]));
			game.setOpponentLower7Set((game.getOpponentLower7()>-1));
			game.setOpponentLower5(Integer.parseInt(syntax[37]));
			game.setOpponentLower5Set((game.getOpponentLower5()>-1));
			game.setOpponentLower6(Integer.parseInt(syntax[38]));
			game.setOpponentLower6Set((game.getOpponentLower6()>-1));
			game.setOpponentLower9(Integer.parseInt(syntax[39]));
			game.setOpponentLower9Set((game.getOpponentLower9()>-1));
			game.setOpponentLower8(Integer.parseInt(syntax[40]));
			
			game.setOpponentLower8Set((game.getOpponentLower8()>-1));
			// The last field may carry the line ending, so newlines are removed and whitespace
			// trimmed before parsing.
			game.setSecondaryCount(Integer.parseInt(syntax[41].replaceAll("\n", "").trim()));
			// A name starting with "(D)" is shown as "Unknown Player" and the note is cleared;
			// this check runs for each player separately.
			if (game.getPlayerOneName().startsWith("(D)")) {
				game.setPlayerOneName("Unknown Player");
				game.setNote("");
			}
			if (game.getPlayerTwoName().startsWith("(D)")) {
				game.setPlayerTwoName("Unknown Player");
				game.setNote("");
			}
			
			return game;
		} catch (final Exception e) {
			// The stack trace prints only when AppConstants.DEBUG_LOGGING is on; the rethrow
			// happens either way.
			if (AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
			throw new Exception(e);
		}
	}
}

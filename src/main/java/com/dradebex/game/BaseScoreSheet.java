/*
 * Holds one game's state as received: both players' ids, names and e-mails, whose turn it is, the
 * game state, the dice of each throw and the current dice, plus paired score and filled fields for
 * each cell of both players. Every per-player query and setter first resolves the caller's e-mail
 * to 1 or 2 through playerIndex and then picks player 1's field or the matching opponent field.
 * The filled flag, not the score, decides whether a cell counts in the upper subtotals, and the
 * setters always write both together.
 */
package com.dradebex.game;

/**
 * The part of a Maxi Yatzy score sheet that ScoreSheet builds on: the record's header (players,
 * turn, state, dice of the three throws) and the cells ScoreSheet does not name. Player 1 keeps
 * the plain fields and player 2 the opponent fields; -1 from the server marks an empty cell.
 * extraScore1..6 are player 1's ones..sixes and extraScore7..12 player 2's; slot1..9 are one pair,
 * two pairs, three of a kind, four of a kind, small straight, large straight, full house, chance
 * and Maxi Yatzy.
 */
public class BaseScoreSheet {

	/**
	 * Each score is paired with a filled flag; the subtotals read a score only when its flag is
	 * set, so writers must set both, as the setCategory methods do.
	 */
	public int extraScore1;
	public boolean extraFilled1;
	public int extraScore2;
	public boolean extraFilled2;
	public int extraScore3;
	public boolean extraFilled3;
	public int extraScore4;
	public boolean extraFilled4;
	public int extraScore5;
	public boolean extraFilled5;
	public int extraScore6;
	public boolean extraFilled6;
	public int extraScore7;
	public boolean extraFilled7;
	public int extraScore8;
	public boolean extraFilled8;
	public int extraScore9;
	public boolean extraFilled9;
	public int extraScore10;
	public boolean extraFilled10;
	public int extraScore11;
	public boolean extraFilled11;
	public int extraScore12;
	public boolean extraFilled12;
	public int slot1Score;
	public boolean slot1Filled;
	public int slot2Score;
	public boolean slot2Filled;
	public int slot3Score;
	public boolean slot3Filled;
	public int slot4Score;
	public boolean slot4Filled;
	public int slot5Score;
	public boolean slot5Filled;
	public int slot6Score;
	public boolean slot6Filled;
	public int slot7Score;
	public boolean slot7Filled;
	public int slot8Score;
	public boolean slot8Filled;
	public int slot9Score;
	public boolean slot9Filled;
	/**
	 * Player 2's combination cells, in the same order as slot1 to slot9.
	 */
	public int opponentSlot1Score;
	public boolean opponentSlot1Filled;
	public int opponentSlot2Score;
	public boolean opponentSlot2Filled;
	public int opponentSlot3Score;
	public boolean opponentSlot3Filled;
	public int opponentSlot4Score;
	public boolean opponentSlot4Filled;
	public int opponentSlot5Score;
	public boolean opponentSlot5Filled;
	public int opponentSlot6Score;
	public boolean opponentSlot6Filled;
	public int opponentSlot7Score;
	public boolean opponentSlot7Filled;
	public int opponentSlot8Score;
	public boolean opponentSlot8Filled;
	public int opponentSlot9Score;
	public boolean opponentSlot9Filled;

	/**
	 * The header values are private with accessors; the two e-mails have only setters and are read
	 * only through playerIndex and chatKey.
	 */
	private int gameId;
	private int player1Id;
	private String playerName;
	private String playerEmail;
	private int opponentId;
	private String opponentName;
	private String opponentEmail;
	/**
	 * Holds 1 or 2 in the same numbering playerIndex returns, which is what isPlayersTurn compares
	 * against.
	 */
	private int currentPlayer;
	private int gameType;
	/**
	 * isGameFinished treats every value except 1 as finished.
	 */
	private int gameState;
	private String label;
	private String lastUpdated;
	private String firstThrowDice;
	private String secondThrowDice;
	private String thirdThrowDice;
	private String currentDice;
	private int throwsLeft;
	private String lastMoveText;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getPlayer1Id() {
		return player1Id;
	}

	public void setPlayer1Id(int player1Id) {
		this.player1Id = player1Id;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public void setPlayerEmail(String playerEmail) {
		this.playerEmail = playerEmail;
	}

	public int getOpponentId() {
		return opponentId;
	}

	public void setOpponentId(int opponentId) {
		this.opponentId = opponentId;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public void setOpponentEmail(String opponentEmail) {
		this.opponentEmail = opponentEmail;
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(int currentPlayer) {
		this.currentPlayer = currentPlayer;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public int getGameState() {
		return gameState;
	}

	public void setGameState(int gameState) {
		this.gameState = gameState;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getFirstThrowDice() {
		return firstThrowDice;
	}

	public void setFirstThrowDice(String firstThrowDice) {
		this.firstThrowDice = firstThrowDice;
	}

	public String getSecondThrowDice() {
		return secondThrowDice;
	}

	public void setSecondThrowDice(String secondThrowDice) {
		this.secondThrowDice = secondThrowDice;
	}

	public String getThirdThrowDice() {
		return thirdThrowDice;
	}

	public void setThirdThrowDice(String thirdThrowDice) {
		this.thirdThrowDice = thirdThrowDice;
	}

	/**
	 * Returns currentDice, the field written by setCurrentDice despite the differing name.
	 */
	public String getDice() {
		return currentDice;
	}

	public void setCurrentDice(String currentDice) {
		this.currentDice = currentDice;
	}

	public int getThrowsLeft() {
		return throwsLeft;
	}

	public void setThrowsLeft(int throwsLeft) {
		this.throwsLeft = throwsLeft;
	}

	public String getLastMoveText() {
		return lastMoveText;
	}

	public void setLastMoveText(String lastMoveText) {
		this.lastMoveText = lastMoveText;
	}

	/**
	 * 1 when the e-mail is player 1's, 2 otherwise.
	 */
	public int playerIndex(String playerEmail) {
		// The comparison ignores case, so the same address in other capitals still maps to 1; a
		// null e-mail, or any e-mail other than player 1's, maps to 2, and so does every e-mail
		// while playerEmail has not been set.
		return playerEmail != null && playerEmail.equalsIgnoreCase(this.playerEmail) ? 1 : 2;
	}

	public boolean isPlayersTurn(String playerEmail) {
		// Example: with currentPlayer 2, any e-mail other than player 1's gives true.
		return currentPlayer == playerIndex(playerEmail);
	}

	public boolean isGameFinished(String playerEmail) {
		return gameState != 1;
	}

	/**
	 * The e-mail of the other player, the key of the chat counter.
	 */
	public String chatKey(String playerEmail) {
		// Swaps sides: player 1 gets opponentEmail, and everyone else gets player 1's e-mail.
		return playerIndex(playerEmail) == 1 ? opponentEmail : this.playerEmail;
	}

	/**
	 * The nickname of the other player.
	 */
	public String getOpponentName(String playerEmail) {
		// Same side swap as chatKey: player 1 sees opponentName, and everyone else sees player 1's
		// name.
		return playerIndex(playerEmail) == 1 ? opponentName : playerName;
	}

	/**
	 * The id of the other player.
	 */
	public int opponentId(String playerEmail) {
		// Player 1 gets opponentId, and everyone else gets player1Id.
		return playerIndex(playerEmail) == 1 ? opponentId : player1Id;
	}

	/**
	 * 1 when player 1 has the higher total, 2 otherwise.
	 */
	public int getWinner() {
		// A tie is not greater, so equal totals give 2; example: 40 against 40 gives 2, and 41
		// against 40 gives 1.
		return totalScore() > totalScoreOpponent() ? 1 : 2;
	}

	public int upperSubtotal() {
		// Only cells whose flag is set count, and an unfilled cell adds 0 whatever its score field
		// holds. Example: ones at 3 filled and twos at 8 unfilled gives 3.
		return (extraFilled1 ? extraScore1 : 0) + (extraFilled2 ? extraScore2 : 0) + (extraFilled3 ? extraScore3 : 0)
				+ (extraFilled4 ? extraScore4 : 0) + (extraFilled5 ? extraScore5 : 0) + (extraFilled6 ? extraScore6 : 0);
	}

	public int upperSubtotalOpponent() {
		// The same sum over extraScore7 to extraScore12, player 2's ones to sixes.
		return (extraFilled7 ? extraScore7 : 0) + (extraFilled8 ? extraScore8 : 0) + (extraFilled9 ? extraScore9 : 0)
				+ (extraFilled10 ? extraScore10 : 0) + (extraFilled11 ? extraScore11 : 0) + (extraFilled12 ? extraScore12 : 0);
	}

	public int upperBonus() {
		// Returns 0, so in this class each total equals its upper subtotal.
		return 0;
	}

	public int upperBonusOpponent() {
		return 0;
	}

	public int totalScore() {
		// getWinner compares this total with totalScoreOpponent.
		return upperSubtotal() + upperBonus();
	}

	public int totalScoreOpponent() {
		return upperSubtotalOpponent() + upperBonusOpponent();
	}

	public boolean isComplete() {
		return false;
	}

	public boolean isOnesScored(String playerEmail) {
		// Each of these queries returns the filled flag of the caller's side: extraFilled1 to 6
		// for player 1, and extraFilled7 to 12 for everyone else.
		return playerIndex(playerEmail) == 1 ? extraFilled1 : extraFilled7;
	}

	public boolean isTwosScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? extraFilled2 : extraFilled8;
	}

	public boolean isThreesScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? extraFilled3 : extraFilled9;
	}

	public boolean isFoursScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? extraFilled4 : extraFilled10;
	}

	public boolean isFivesScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? extraFilled5 : extraFilled11;
	}

	public boolean isSixesScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? extraFilled6 : extraFilled12;
	}

	public boolean isOnePairScored(String playerEmail) {
		// For the combination cells, player 1 reads slotNFilled and everyone else reads
		// opponentSlotNFilled.
		return playerIndex(playerEmail) == 1 ? slot1Filled : opponentSlot1Filled;
	}

	public boolean isTwoPairsScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot2Filled : opponentSlot2Filled;
	}

	public boolean isThreeOfAKindScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot3Filled : opponentSlot3Filled;
	}

	public boolean isFourOfAKindScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot4Filled : opponentSlot4Filled;
	}

	public boolean isSmallStraightScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot5Filled : opponentSlot5Filled;
	}

	public boolean isLargeStraightScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot6Filled : opponentSlot6Filled;
	}

	public boolean isFullHouseScored(String playerEmail) {
		return playerIndex(playerEmail) == 1 ? slot7Filled : opponentSlot7Filled;
	}

	public boolean isMaxiYatzyScored(String playerEmail) {
		// Reads slot 9, the last combination cell.
		return playerIndex(playerEmail) == 1 ? slot9Filled : opponentSlot9Filled;
	}

	public void setCategory1(String playerEmail, int score) {
		// Writes the score and marks the cell filled in one step, so the next subtotal counts it;
		// the side is chosen by the same e-mail resolution as the queries. Example: player 2
		// scoring 12 in category 4 sets extraScore10 to 12 and extraFilled10 to true.
		if (playerIndex(playerEmail) == 1) {
			extraScore1 = score;
			extraFilled1 = true;
		} else {
			extraScore7 = score;
			extraFilled7 = true;
		}
	}

	public void setCategory2(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			extraScore2 = score;
			extraFilled2 = true;
		} else {
			extraScore8 = score;
			extraFilled8 = true;
		}
	}

	public void setCategory3(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			extraScore3 = score;
			extraFilled3 = true;
		} else {
			extraScore9 = score;
			extraFilled9 = true;
		}
	}

	public void setCategory4(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			extraScore4 = score;
			extraFilled4 = true;
		} else {
			extraScore10 = score;
			extraFilled10 = true;
		}
	}

	public void setCategory5(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			extraScore5 = score;
			extraFilled5 = true;
		} else {
			extraScore11 = score;
			extraFilled11 = true;
		}
	}

	public void setCategory6(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			extraScore6 = score;
			extraFilled6 = true;
		} else {
			extraScore12 = score;
			extraFilled12 = true;
		}
	}

	/**
	 * Category numbers above 6 are not contiguous: 7 and 8 write slots 1 and 2, 10 and 11 write
	 * slots 3 and 4, 13 and 14 write slots 5 and 6, 16 writes slot 7, 19 writes slot 8 and 20
	 * writes slot 9, so callers must use these exact numbers.
	 */
	public void setCategory7(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot1Score = score;
			slot1Filled = true;
		} else {
			opponentSlot1Score = score;
			opponentSlot1Filled = true;
		}
	}

	public void setCategory8(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot2Score = score;
			slot2Filled = true;
		} else {
			opponentSlot2Score = score;
			opponentSlot2Filled = true;
		}
	}

	public void setCategory10(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot3Score = score;
			slot3Filled = true;
		} else {
			opponentSlot3Score = score;
			opponentSlot3Filled = true;
		}
	}

	public void setCategory11(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot4Score = score;
			slot4Filled = true;
		} else {
			opponentSlot4Score = score;
			opponentSlot4Filled = true;
		}
	}

	public void setCategory13(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot5Score = score;
			slot5Filled = true;
		} else {
			opponentSlot5Score = score;
			opponentSlot5Filled = true;
		}
	}

	public void setCategory14(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot6Score = score;
			slot6Filled = true;
		} else {
			opponentSlot6Score = score;
			opponentSlot6Filled = true;
		}
	}

	public void setCategory16(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot7Score = score;
			slot7Filled = true;
		} else {
			opponentSlot7Score = score;
			opponentSlot7Filled = true;
		}
	}

	public void setCategory19(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			slot8Score = score;
			slot8Filled = true;
		} else {
			opponentSlot8Score = score;
			opponentSlot8Filled = true;
		}
	}

	public void setCategory20(String playerEmail, int score) {
		if (playerIndex(playerEmail) == 1) {
			// A repeated call overwrites the score, and nothing here refuses a cell that is
			// already filled.
			slot9Score = score;
			slot9Filled = true;
		} else {
			opponentSlot9Score = score;
			opponentSlot9Filled = true;
		}
	}

}

/*
 * Holds one two-player game: identity and counters, both players' names, emails and levels, three
 * dice strings, a note, a comment, and for each player fifteen score boxes each paired with a flag
 * saying whether it is filled. Players are identified by email: playerNumber maps an email to side
 * 1 or 2, and the per-email accessors and setters route to the plain fields for side 1 or the
 * opponent-prefixed fields for side 2. Totals add only filled boxes, plus a bonus once the first
 * six boxes reach a threshold, and getWinner and isComplete build on those totals and flags.
 */
package com.dradebex.game;

/**
 * Represents a single game of Yatzy.
 */
public class GameRecord {
	/**
	 * Bonus rule shared by getUpperBonus and getOpponentUpperBonus: an upper subtotal of 63 or
	 * more adds 50 points, and 62 or less adds nothing. Changing either constant changes scoring
	 * for both players.
	 */
	protected static final int UPPER_BONUS_THRESHOLD = 63;
	protected static final int UPPER_BONUS = 50;

	/**
	 * gameId comes from the first response field after its two-character prefix. currentPlayer is
	 * compared with the 1 or 2 returned by playerNumber in isCurrentPlayer.
	 */
	protected int gameId;
	protected int status;
	protected int moveCount;
	protected int turnCount;
	protected int currentPlayer;

	/**
	 * Each flag says whether the matching score box below is filled. The scoring methods read a
	 * box only when its flag is true, so an unfilled box's int value never reaches a total. The
	 * parser sets a flag when the received score is above -1; the setXFor methods set it true for
	 * any score.
	 */
	protected boolean onesSet;
	protected boolean twosSet;
	protected boolean threesSet;
	protected boolean foursSet;
	protected boolean fivesSet;
	protected boolean sixesSet;
	protected boolean lower1Set;
	protected boolean lower2Set;
	protected boolean lower3Set;
	protected boolean lower4Set;
	protected boolean lower5Set;
	protected boolean lower6Set;
	protected boolean lower7Set;
	protected boolean lower8Set;
	protected boolean lower9Set;

	/**
	 * Flags for player two. Here "opponent" always means player two, whichever player is asking,
	 * because the setXFor methods route every email that is not player one's to these fields.
	 */
	protected boolean opponentOnesSet;
	protected boolean opponentTwosSet;
	protected boolean opponentThreesSet;
	protected boolean opponentFoursSet;
	protected boolean opponentFivesSet;
	protected boolean opponentSixesSet;
	protected boolean opponentLower1Set;
	protected boolean opponentLower2Set;
	protected boolean opponentLower3Set;
	protected boolean opponentLower4Set;
	protected boolean opponentLower5Set;
	protected boolean opponentLower6Set;
	protected boolean opponentLower7Set;
	protected boolean opponentLower8Set;
	protected boolean opponentLower9Set;

	/**
	 * Player one's scores. ones to sixes feed upperSubtotal and the bonus; lower1 to lower9 are
	 * added only in total. After parsing, an unfilled box may hold -1, which scoring skips because
	 * its flag is false.
	 */
	protected int ones;
	protected int twos;
	protected int threes;
	protected int fours;
	protected int fives;
	protected int sixes;
	protected int lower1;
	protected int lower2;
	protected int lower3;
	protected int lower4;
	protected int lower5;
	protected int lower6;
	protected int lower7;
	protected int lower8;
	protected int lower9;

	/**
	 * Player two's scores, in the same layout, summed by opponentUpperSubtotal and opponentTotal.
	 */
	protected int opponentOnes;
	protected int opponentTwos;
	protected int opponentThrees;
	protected int opponentFours;
	protected int opponentFives;
	protected int opponentSixes;
	protected int opponentLower1;
	protected int opponentLower2;
	protected int opponentLower3;
	protected int opponentLower4;
	protected int opponentLower5;
	protected int opponentLower6;
	protected int opponentLower7;
	protected int opponentLower8;
	protected int opponentLower9;

	/**
	 * The parser stores emails lowercased, and playerNumber matches them with case-sensitive
	 * equals, so callers must pass the lowercase form to be recognised as player one.
	 */
	protected String playerOneName;
	protected String playerOneEmail;
	protected int playerOneLevel;

	protected String playerTwoName;
	protected String playerTwoEmail;
	protected int playerTwoLevel;

	/**
	 * Three dice strings cut from one decoded response field: five characters, five characters,
	 * then the remainder.
	 */
	protected String diceSet1;
	protected String diceSet2;
	protected String diceSet3;
	protected String note;
	protected String comment;

	protected String createdDate;
	protected String modifiedDate;

	/**
	 * Throws left in the current turn: a turn starts with three, and the board counts them down.
	 */
	protected int throwsLeft = 3;
	/**
	 * The five dice of the current throw, as digits ("31452"), held dice included.
	 */
	protected String currentDice;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(int currentPlayer) {
		this.currentPlayer = currentPlayer;
	}

	/**
	 * The plain flag accessors ignore players and act on player one's boxes; use the For variants
	 * to route by email.
	 */
	public boolean isOnesSet() {
		return onesSet;
	}

	/**
	 * Setting a flag to false makes the scoring methods skip that box, even if its score is
	 * nonzero.
	 */
	public void setOnesSet(boolean onesSet) {
		this.onesSet = onesSet;
	}

	public boolean isTwosSet() {
		return twosSet;
	}

	public void setTwosSet(boolean twosSet) {
		this.twosSet = twosSet;
	}

	public boolean isThreesSet() {
		return threesSet;
	}

	public void setThreesSet(boolean threesSet) {
		this.threesSet = threesSet;
	}

	public boolean isFoursSet() {
		return foursSet;
	}

	public void setFoursSet(boolean foursSet) {
		this.foursSet = foursSet;
	}

	public boolean isFivesSet() {
		return fivesSet;
	}

	public void setFivesSet(boolean fivesSet) {
		this.fivesSet = fivesSet;
	}

	public boolean isSixesSet() {
		return sixesSet;
	}

	public void setSixesSet(boolean sixesSet) {
		this.sixesSet = sixesSet;
	}

	public boolean isLower1Set() {
		return lower1Set;
	}

	public void setLower1Set(boolean lower1Set) {
		this.lower1Set = lower1Set;
	}

	public boolean isLower2Set() {
		return lower2Set;
	}

	public void setLower2Set(boolean lower2Set) {
		this.lower2Set = lower2Set;
	}

	public boolean isLower3Set() {
		return lower3Set;
	}

	public void setLower3Set(boolean lower3Set) {
		this.lower3Set = lower3Set;
	}

	public boolean isLower4Set() {
		return lower4Set;
	}

	public void setLower4Set(boolean lower4Set) {
		this.lower4Set = lower4Set;
	}

	public boolean isLower5Set() {
		return lower5Set;
	}

	public void setLower5Set(boolean lower5Set) {
		this.lower5Set = lower5Set;
	}

	public boolean isLower6Set() {
		return lower6Set;
	}

	public void setLower6Set(boolean lower6Set) {
		this.lower6Set = lower6Set;
	}

	public boolean isLower7Set() {
		return lower7Set;
	}

	public void setLower7Set(boolean lower7Set) {
		this.lower7Set = lower7Set;
	}

	public boolean isLower8Set() {
		return lower8Set;
	}

	public void setLower8Set(boolean lower8Set) {
		this.lower8Set = lower8Set;
	}

	public boolean isLower9Set() {
		return lower9Set;
	}

	public void setLower9Set(boolean lower9Set) {
		this.lower9Set = lower9Set;
	}

	public boolean isOpponentOnesSet() {
		return opponentOnesSet;
	}

	public void setOpponentOnesSet(boolean opponentOnesSet) {
		this.opponentOnesSet = opponentOnesSet;
	}

	public boolean isOpponentTwosSet() {
		return opponentTwosSet;
	}

	public void setOpponentTwosSet(boolean opponentTwosSet) {
		this.opponentTwosSet = opponentTwosSet;
	}

	public boolean isOpponentThreesSet() {
		return opponentThreesSet;
	}

	public void setOpponentThreesSet(boolean opponentThreesSet) {
		this.opponentThreesSet = opponentThreesSet;
	}

	public boolean isOpponentFoursSet() {
		return opponentFoursSet;
	}

	public void setOpponentFoursSet(boolean opponentFoursSet) {
		this.opponentFoursSet = opponentFoursSet;
	}

	public boolean isOpponentFivesSet() {
		return opponentFivesSet;
	}

	public void setOpponentFivesSet(boolean opponentFivesSet) {
		this.opponentFivesSet = opponentFivesSet;
	}

	public boolean isOpponentSixesSet() {
		return opponentSixesSet;
	}

	public void setOpponentSixesSet(boolean opponentSixesSet) {
		this.opponentSixesSet = opponentSixesSet;
	}

	public boolean isOpponentLower1Set() {
		return opponentLower1Set;
	}

	public void setOpponentLower1Set(boolean opponentLower1Set) {
		this.opponentLower1Set = opponentLower1Set;
	}

	public boolean isOpponentLower2Set() {
		return opponentLower2Set;
	}

	public void setOpponentLower2Set(boolean opponentLower2Set) {
		this.opponentLower2Set = opponentLower2Set;
	}

	public boolean isOpponentLower3Set() {
		return opponentLower3Set;
	}

	public void setOpponentLower3Set(boolean opponentLower3Set) {
		this.opponentLower3Set = opponentLower3Set;
	}

	public boolean isOpponentLower4Set() {
		return opponentLower4Set;
	}

	public void setOpponentLower4Set(boolean opponentLower4Set) {
		this.opponentLower4Set = opponentLower4Set;
	}

	public boolean isOpponentLower5Set() {
		return opponentLower5Set;
	}

	public void setOpponentLower5Set(boolean opponentLower5Set) {
		this.opponentLower5Set = opponentLower5Set;
	}

	public boolean isOpponentLower6Set() {
		return opponentLower6Set;
	}

	public void setOpponentLower6Set(boolean opponentLower6Set) {
		this.opponentLower6Set = opponentLower6Set;
	}

	public boolean isOpponentLower7Set() {
		return opponentLower7Set;
	}

	public void setOpponentLower7Set(boolean opponentLower7Set) {
		this.opponentLower7Set = opponentLower7Set;
	}

	public boolean isOpponentLower8Set() {
		return opponentLower8Set;
	}

	public void setOpponentLower8Set(boolean opponentLower8Set) {
		this.opponentLower8Set = opponentLower8Set;
	}

	public boolean isOpponentLower9Set() {
		return opponentLower9Set;
	}

	public void setOpponentLower9Set(boolean opponentLower9Set) {
		this.opponentLower9Set = opponentLower9Set;
	}

	/**
	 * The plain score setters write only the value. A caller using them must also set the matching
	 * flag, or total leaves the score out.
	 */
	public int getOnes() {
		return ones;
	}

	public void setOnes(int ones) {
		this.ones = ones;
	}

	public int getTwos() {
		return twos;
	}

	public void setTwos(int twos) {
		this.twos = twos;
	}

	public int getThrees() {
		return threes;
	}

	public void setThrees(int threes) {
		this.threes = threes;
	}

	public int getFours() {
		return fours;
	}

	public void setFours(int fours) {
		this.fours = fours;
	}

	public int getFives() {
		return fives;
	}

	public void setFives(int fives) {
		this.fives = fives;
	}

	public int getSixes() {
		return sixes;
	}

	public void setSixes(int sixes) {
		this.sixes = sixes;
	}

	public int getLower1() {
		return lower1;
	}

	public void setLower1(int lower1) {
		this.lower1 = lower1;
	}

	public int getLower2() {
		return lower2;
	}

	public void setLower2(int lower2) {
		this.lower2 = lower2;
	}

	public int getLower3() {
		return lower3;
	}

	public void setLower3(int lower3) {
		this.lower3 = lower3;
	}

	public int getLower4() {
		return lower4;
	}

	public void setLower4(int lower4) {
		this.lower4 = lower4;
	}

	public int getLower5() {
		return lower5;
	}

	public void setLower5(int lower5) {
		this.lower5 = lower5;
	}

	public int getLower6() {
		return lower6;
	}

	public void setLower6(int lower6) {
		this.lower6 = lower6;
	}

	public int getLower7() {
		return lower7;
	}

	public void setLower7(int lower7) {
		this.lower7 = lower7;
	}

	public int getLower8() {
		return lower8;
	}

	public void setLower8(int lower8) {
		this.lower8 = lower8;
	}

	public int getLower9() {
		return lower9;
	}

	public void setLower9(int lower9) {
		this.lower9 = lower9;
	}

	/**
	 * Player two's raw scores, read and written without any flag check.
	 */
	public int getOpponentOnes() {
		return opponentOnes;
	}

	public void setOpponentOnes(int opponentOnes) {
		this.opponentOnes = opponentOnes;
	}

	public int getOpponentTwos() {
		return opponentTwos;
	}

	public void setOpponentTwos(int opponentTwos) {
		this.opponentTwos = opponentTwos;
	}

	public int getOpponentThrees() {
		return opponentThrees;
	}

	public void setOpponentThrees(int opponentThrees) {
		this.opponentThrees = opponentThrees;
	}

	public int getOpponentFours() {
		return opponentFours;
	}

	public void setOpponentFours(int opponentFours) {
		this.opponentFours = opponentFours;
	}

	public int getOpponentFives() {
		return opponentFives;
	}

	public void setOpponentFives(int opponentFives) {
		this.opponentFives = opponentFives;
	}

	public int getOpponentSixes() {
		return opponentSixes;
	}

	public void setOpponentSixes(int opponentSixes) {
		this.opponentSixes = opponentSixes;
	}

	public int getOpponentLower1() {
		return opponentLower1;
	}

	public void setOpponentLower1(int opponentLower1) {
		this.opponentLower1 = opponentLower1;
	}

	public int getOpponentLower2() {
		return opponentLower2;
	}

	public void setOpponentLower2(int opponentLower2) {
		this.opponentLower2 = opponentLower2;
	}

	public int getOpponentLower3() {
		return opponentLower3;
	}

	public void setOpponentLower3(int opponentLower3) {
		this.opponentLower3 = opponentLower3;
	}

	public int getOpponentLower4() {
		return opponentLower4;
	}

	public void setOpponentLower4(int opponentLower4) {
		this.opponentLower4 = opponentLower4;
	}

	public int getOpponentLower5() {
		return opponentLower5;
	}

	public void setOpponentLower5(int opponentLower5) {
		this.opponentLower5 = opponentLower5;
	}

	public int getOpponentLower6() {
		return opponentLower6;
	}

	public void setOpponentLower6(int opponentLower6) {
		this.opponentLower6 = opponentLower6;
	}

	public int getOpponentLower7() {
		return opponentLower7;
	}

	public void setOpponentLower7(int opponentLower7) {
		this.opponentLower7 = opponentLower7;
	}

	public int getOpponentLower8() {
		return opponentLower8;
	}

	public void setOpponentLower8(int opponentLower8) {
		this.opponentLower8 = opponentLower8;
	}

	public int getOpponentLower9() {
		return opponentLower9;
	}

	public void setOpponentLower9(int opponentLower9) {
		this.opponentLower9 = opponentLower9;
	}

	/**
	 * Names may have been replaced with "Unknown Player" by the parser when they began with "(D)".
	 */
	public String getPlayerOneName() {
		return playerOneName;
	}

	public void setPlayerOneName(String playerOneName) {
		this.playerOneName = playerOneName;
	}

	public String getPlayerOneEmail() {
		return playerOneEmail;
	}

	public void setPlayerOneEmail(String playerOneEmail) {
		this.playerOneEmail = playerOneEmail;
	}

	public int getPlayerOneLevel() {
		return playerOneLevel;
	}

	public void setPlayerOneLevel(int playerOneLevel) {
		this.playerOneLevel = playerOneLevel;
	}

	public String getPlayerTwoName() {
		return playerTwoName;
	}

	public void setPlayerTwoName(String playerTwoName) {
		this.playerTwoName = playerTwoName;
	}

	public String getPlayerTwoEmail() {
		return playerTwoEmail;
	}

	public void setPlayerTwoEmail(String playerTwoEmail) {
		this.playerTwoEmail = playerTwoEmail;
	}

	public int getPlayerTwoLevel() {
		return playerTwoLevel;
	}

	public void setPlayerTwoLevel(int playerTwoLevel) {
		this.playerTwoLevel = playerTwoLevel;
	}

	public String getDiceSet1() {
		return diceSet1;
	}

	public void setDiceSet1(String diceSet1) {
		this.diceSet1 = diceSet1;
	}

	public String getDiceSet2() {
		return diceSet2;
	}

	public void setDiceSet2(String diceSet2) {
		this.diceSet2 = diceSet2;
	}

	public String getDiceSet3() {
		return diceSet3;
	}

	public void setDiceSet3(String diceSet3) {
		this.diceSet3 = diceSet3;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * The parser never sets this value, so a parsed record starts at 3 until setThrowsLeft is
	 * called.
	 */
	public int getThrowsLeft() {
		return throwsLeft;
	}

	public void setThrowsLeft(int throwsLeft) {
		this.throwsLeft = throwsLeft;
	}

	/**
	 * Stays null until a caller sets it; the parser does not fill it.
	 */
	public String getCurrentDice() {
		return currentDice;
	}

	public void setCurrentDice(String currentDice) {
		this.currentDice = currentDice;
	}

	// Player 1 wins on a higher total; otherwise player 2.
	public int getWinner() {
		// Ties go to player two: totals of 150 and 150 return 2, while 151 and 150 return 1. Only
		// filled boxes count, so a mid-game call returns the current leader.
		return (total() > opponentTotal()) ? 1 : 2;
	}

	/**
	 * Returns 1 only for an exact match with playerOneEmail. Every other string, including an
	 * unknown email or one differing only in case, counts as player two. A null argument throws
	 * NullPointerException from equals.
	 */
	public int playerNumber(String email) {
		return (email.equals(playerOneEmail)) ? 1 : 2;
	}

	/**
	 * Example: with currentPlayer 2, any email that is not player one's returns true.
	 */
	public boolean isCurrentPlayer(String email) {
		return playerNumber(email) == currentPlayer;
	}

	// Returns the email, level or name of the player who is not the given one.
	public String getOtherPlayerEmail(String email) {
		// Because unmatched emails map to player two, passing an email that belongs to neither
		// player returns player one's details from all three methods.
		return (playerNumber(email) == 1) ? getPlayerTwoEmail() : getPlayerOneEmail();
	}

	public int getOtherPlayerLevel(String email) {
		return (playerNumber(email) == 1) ? getPlayerTwoLevel() : getPlayerOneLevel();
	}

	public String getOtherPlayerName(String email) {
		return (playerNumber(email) == 1) ? getPlayerTwoName() : getPlayerOneName();
	}

	/**
	 * Returns the given player's own level. Side 1 reads the field directly and side 2 uses the
	 * getter; both return the stored value.
	 */
	public int getPlayerLevel(String email) {
		return (playerNumber(email) == 1) ? playerOneLevel : getPlayerTwoLevel();
	}

	/**
	 * Writes the score and marks the box filled on the email's side. A second call overwrites the
	 * earlier score, and a negative score is still marked filled, so it is added into the totals.
	 */
	public void setOnesFor(String email, int score) {
		if (playerNumber(email) == 1) {
			ones = score;
			onesSet = true;
		} else {
			opponentOnes = score;
			opponentOnesSet = true;
		}
	}

	/**
	 * Same routing as setOnesFor. These upper boxes all feed upperSubtotal or
	 * opponentUpperSubtotal, and so the bonus.
	 */
	public void setTwosFor(String email, int score) {
		if (playerNumber(email) == 1) {
			twos = score;
			twosSet = true;
		} else {
			opponentTwos = score;
			opponentTwosSet = true;
		}
	}

	public void setThreesFor(String email, int score) {
		if (playerNumber(email) == 1) {
			threes = score;
			threesSet = true;
		} else {
			opponentThrees = score;
			opponentThreesSet = true;
		}
	}

	public void setFoursFor(String email, int score) {
		if (playerNumber(email) == 1) {
			fours = score;
			foursSet = true;
		} else {
			opponentFours = score;
			opponentFoursSet = true;
		}
	}

	public void setFivesFor(String email, int score) {
		if (playerNumber(email) == 1) {
			fives = score;
			fivesSet = true;
		} else {
			opponentFives = score;
			opponentFivesSet = true;
		}
	}

	public void setSixesFor(String email, int score) {
		if (playerNumber(email) == 1) {
			sixes = score;
			sixesSet = true;
		} else {
			opponentSixes = score;
			opponentSixesSet = true;
		}
	}

	/**
	 * Same routing for the nine lower boxes, which are added to total or opponentTotal but never
	 * count toward the bonus threshold.
	 */
	public void setLower1For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower1 = score;
			lower1Set = true;
		} else {
			opponentLower1 = score;
			opponentLower1Set = true;
		}
	}

	public void setLower2For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower2 = score;
			lower2Set = true;
		} else {
			opponentLower2 = score;
			opponentLower2Set = true;
		}
	}

	public void setLower3For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower3 = score;
			lower3Set = true;
		} else {
			opponentLower3 = score;
			opponentLower3Set = true;
		}
	}

	public void setLower4For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower4 = score;
			lower4Set = true;
		} else {
			opponentLower4 = score;
			opponentLower4Set = true;
		}
	}

	public void setLower5For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower5 = score;
			lower5Set = true;
		} else {
			opponentLower5 = score;
			opponentLower5Set = true;
		}
	}

	public void setLower6For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower6 = score;
			lower6Set = true;
		} else {
			opponentLower6 = score;
			opponentLower6Set = true;
		}
	}

	public void setLower7For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower7 = score;
			lower7Set = true;
		} else {
			opponentLower7 = score;
			opponentLower7Set = true;
		}
	}

	public void setLower8For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower8 = score;
			lower8Set = true;
		} else {
			opponentLower8 = score;
			opponentLower8Set = true;
		}
	}

	public void setLower9For(String email, int score) {
		if (playerNumber(email) == 1) {
			lower9 = score;
			lower9Set = true;
		} else {
			opponentLower9 = score;
			opponentLower9Set = true;
		}
	}

	/**
	 * Reports the filled flag on the email's side. An email that is not player one's reads player
	 * two's flag.
	 */
	public boolean isOnesSetFor(String email) {
		return (playerNumber(email) == 1) ? isOnesSet() : isOpponentOnesSet();
	}

	public boolean isTwosSetFor(String email) {
		return (playerNumber(email) == 1) ? isTwosSet() : isOpponentTwosSet();
	}

	public boolean isThreesSetFor(String email) {
		return (playerNumber(email) == 1) ? isThreesSet() : isOpponentThreesSet();
	}

	public boolean isFoursSetFor(String email) {
		return (playerNumber(email) == 1) ? isFoursSet() : isOpponentFoursSet();
	}

	public boolean isFivesSetFor(String email) {
		return (playerNumber(email) == 1) ? isFivesSet() : isOpponentFivesSet();
	}

	public boolean isSixesSetFor(String email) {
		return (playerNumber(email) == 1) ? isSixesSet() : isOpponentSixesSet();
	}

	/**
	 * Lower-box checks follow the same routing as the upper ones above.
	 */
	public boolean isLower1SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower1Set() : isOpponentLower1Set();
	}

	public boolean isLower2SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower2Set() : isOpponentLower2Set();
	}

	public boolean isLower3SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower3Set() : isOpponentLower3Set();
	}

	public boolean isLower4SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower4Set() : isOpponentLower4Set();
	}

	public boolean isLower5SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower5Set() : isOpponentLower5Set();
	}

	public boolean isLower6SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower6Set() : isOpponentLower6Set();
	}

	public boolean isLower7SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower7Set() : isOpponentLower7Set();
	}

	public boolean isLower8SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower8Set() : isOpponentLower8Set();
	}

	public boolean isLower9SetFor(String email) {
		return (playerNumber(email) == 1) ? isLower9Set() : isOpponentLower9Set();
	}

	/**
	 * Sums only filled boxes. Example: ones filled with 3, twos filled with 6, and the rest
	 * unfilled holding -1 gives 9, since the -1 values are skipped.
	 */
	public int upperSubtotal() {
		int total = 0;
		if (onesSet) {
			total += ones;
		}
		if (twosSet) {
			total += twos;
		}
		if (threesSet) {
			total += threes;
		}
		if (foursSet) {
			total += fours;
		}
		if (fivesSet) {
			total += fives;
		}
		if (sixesSet) {
			total += sixes;
		}
		return total;
	}

	/**
	 * Uses the boxes filled so far, so the bonus can appear before all six are filled. Example:
	 * fours 20 + fives 25 + sixes 30 = 75 gives 50, while exactly 62 gives 0.
	 */
	public int getUpperBonus() {
		int subtotal = upperSubtotal();
		return (subtotal >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
	}

	/**
	 * Example: a subtotal of 63 earns the 50 bonus, and filled lower boxes of 25 and 15 add 40,
	 * giving 63 + 50 + 40 = 153.
	 */
	public int total() {
		int total = upperSubtotal() + getUpperBonus();
		if (lower1Set) {
			total += lower1;
		}
		if (lower2Set) {
			total += lower2;
		}
		if (lower3Set) {
			total += lower3;
		}
		if (lower4Set) {
			total += lower4;
		}
		if (lower5Set) {
			total += lower5;
		}
		if (lower6Set) {
			total += lower6;
		}
		if (lower7Set) {
			total += lower7;
		}
		if (lower8Set) {
			total += lower8;
		}
		if (lower9Set) {
			total += lower9;
		}
		return total;
	}

	/**
	 * Mirrors upperSubtotal over player two's fields and flags.
	 */
	public int opponentUpperSubtotal() {
		int total = 0;
		if (opponentOnesSet) {
			total += opponentOnes;
		}
		if (opponentTwosSet) {
			total += opponentTwos;
		}
		if (opponentThreesSet) {
			total += opponentThrees;
		}
		if (opponentFoursSet) {
			total += opponentFours;
		}
		if (opponentFivesSet) {
			total += opponentFives;
		}
		if (opponentSixesSet) {
			total += opponentSixes;
		}
		return total;
	}

	/**
	 * Applies the same 63-point threshold and 50-point bonus to player two.
	 */
	public int getOpponentUpperBonus() {
		int subtotal = opponentUpperSubtotal();
		return (subtotal >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
	}

	/**
	 * Mirrors total for player two; getWinner compares the two results.
	 */
	public int opponentTotal() {
		int total = opponentUpperSubtotal() + getOpponentUpperBonus();
		if (opponentLower1Set) {
			total += opponentLower1;
		}
		if (opponentLower2Set) {
			total += opponentLower2;
		}
		if (opponentLower3Set) {
			total += opponentLower3;
		}
		if (opponentLower4Set) {
			total += opponentLower4;
		}
		if (opponentLower5Set) {
			total += opponentLower5;
		}
		if (opponentLower6Set) {
			total += opponentLower6;
		}
		if (opponentLower7Set) {
			total += opponentLower7;
		}
		if (opponentLower8Set) {
			total += opponentLower8;
		}
		if (opponentLower9Set) {
			total += opponentLower9;
		}
		return total;
	}

	/**
	 * True only when all thirty flags, fifteen per player, are true. A parsed game in which any
	 * box arrived as -1 is therefore incomplete.
	 */
	public boolean isComplete() {
		return onesSet && twosSet && threesSet && foursSet && fivesSet && sixesSet
				&& lower1Set && lower2Set && lower3Set && lower4Set && lower5Set
				&& lower6Set && lower7Set && lower8Set && lower9Set && opponentOnesSet
				&& opponentTwosSet && opponentThreesSet && opponentFoursSet
				&& opponentFivesSet && opponentSixesSet && opponentLower1Set && opponentLower2Set
				&& opponentLower3Set && opponentLower4Set && opponentLower5Set && opponentLower6Set
				&& opponentLower7Set && opponentLower8Set && opponentLower9Set;
	}
}

/*
 * Computes each player's game total from the cells held by GameRecord. A total is the upper
 * subtotal, plus 50 once that subtotal reaches 63, plus each lower cell whose set flag is true,
 * plus 100 points per counted bonus. The side-keyed methods act on the primary player when
 * playerNumber returns 1 and on the secondary player otherwise. They share the two sum fields and
 * two count fields with the plain getters and setters. isComplete requires every cell flag of both
 * players.
 */
package com.dradebex.game;

/**
 * Score sheet totals for both players: upper-section bonus, lower-section sums
 * and a bonus count worth 100 points each.
 */
public class ScoreSheet2 extends GameRecord {

    /**
     * A subtotal of 63 or more earns the 50-point bonus; a subtotal of 62 earns 0.
     */
    protected static final int UPPER_BONUS_THRESHOLD = 63;
    protected static final int UPPER_BONUS           = 50;

    /**
     * The two counts feed the totals at 100 points each; the two sums are only stored and read
     * back and are never added into any total here.
     */
    protected int primarySumInt    = 0;
    protected int secondarySumInt  = 0;
    protected int primaryCountInt  = 0;
    protected int secondaryCountInt = 0;

// -------------------------------------------------------------------------
// Score computation
// -------------------------------------------------------------------------

    @Override
    public int total() {
        // A lower cell whose flag is unset adds nothing even if it holds a value. For a subtotal
        // of 70, set lower cells of 25 and 30 and a count of 1, the total is 70 + 50 + 55 + 100 =
        // 275.
        int total = upperSubtotal() + getUpperBonus();
        if (lower3Set) total += lower3;
        if (lower4Set) total += lower4;
        if (lower7Set) total += lower7;
        if (lower5Set) total += lower5;
        if (lower6Set) total += lower6;
        if (lower8Set) total += lower8;
        if (lower9Set) total += lower9;

        // Each counted bonus adds 100, so a count of 3 adds 300.
        total += (primaryCountInt * 100);
        return total;
    }

    /**
     * Mirrors total for the second player, using the second-prefixed cells and the secondary
     * count.
     */
    @Override
    public int opponentTotal() {
        int total = opponentUpperSubtotal() + getOpponentUpperBonus();
        if (opponentLower3Set) total += opponentLower3;
        if (opponentLower4Set) total += opponentLower4;
        if (opponentLower7Set) total += opponentLower7;
        if (opponentLower5Set) total += opponentLower5;
        if (opponentLower6Set) total += opponentLower6;
        if (opponentLower8Set) total += opponentLower8;
        if (opponentLower9Set) total += opponentLower9;
        total += (secondaryCountInt * 100);
        return total;
    }

// -------------------------------------------------------------------------
// Bonus detection — returns the bonus value (not a boolean)
// -------------------------------------------------------------------------

    /**
     * Returns the upper-section bonus for the primary player,
     * or 0 if the upper section has not yet reached {@value UPPER_BONUS_THRESHOLD}.
     */
    @Override
    public int getUpperBonus() {
        return (upperSubtotal() >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
    }

    @Override
    public int getOpponentUpperBonus() {
        return (opponentUpperSubtotal() >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
    }

    /**
     * Only side 1 maps to the primary player. Any other value from playerNumber selects the secondary
     * player.
     */
    public int countForSide(String set) {
        return (playerNumber(set) == 1) ? primaryCountInt : secondaryCountInt;
    }

    public int sumForSide(String set) {
        return (playerNumber(set) == 1) ? getPrimarySum() : getSecondarySum();
    }

    public boolean hasBonusFor(String set) {
        // True when that side's lower9 value is positive; the matching set flag is not consulted.
        return (playerNumber(set) == 1) ? (lower9 > 0) : (opponentLower9 > 0);
    }

    /**
     * Same as total but without the upper sum and the upper bonus.
     */
    public int primaryTotal() {
        // With set lower cells of 25 and 30 and a count of 2, this returns 55 + 200 = 255.
        int total = 0;
        if (lower3Set) total += lower3;
        if (lower4Set) total += lower4;
        if (lower7Set) total += lower7;
        if (lower5Set) total += lower5;
        if (lower6Set) total += lower6;
        if (lower8Set) total += lower8;
        if (lower9Set) total += lower9;

        total += (primaryCountInt * 100);
        return total;
    }

    public int secondaryTotal() {
        int total = 0;
        if (opponentLower3Set) total += opponentLower3;
        if (opponentLower4Set) total += opponentLower4;
        if (opponentLower7Set) total += opponentLower7;
        if (opponentLower5Set) total += opponentLower5;
        if (opponentLower6Set) total += opponentLower6;
        if (opponentLower8Set) total += opponentLower8;
        if (opponentLower9Set) total += opponentLower9;
        total += (secondaryCountInt * 100);
        return total;
    }

    /**
     * Each call adds one to that side's count, which is worth 100 points in its totals.
     */
    public void incrementCount(String set) {
        if (playerNumber(set) == 1) {
            primaryCountInt++;
        } else {
            secondaryCountInt++;
        }
    }

    /**
     * The value replaces the side's stored sum rather than adding to it, so calling with 10 and
     * then 5 leaves 5.
     */
    public void addValue(String set, int value) {
        if (playerNumber(set) == 1) {
            setPrimarySum(value);
        } else {
            setSecondarySum(value);
        }
    }

    public int getPrimarySum() {
        return primarySumInt;
    }

    public int getPrimaryCount() {
        return primaryCountInt;
    }

    public int getSecondarySum() {
        return secondarySumInt;
    }

    public int getSecondaryCount() {
        return secondaryCountInt;
    }

    public void setPrimarySum(int sum) {
        this.primarySumInt = sum;
    }

    public void setPrimaryCount(int count) {
        this.primaryCountInt = count;
    }

    public void setSecondarySum(int sum) {
        this.secondarySumInt = sum;
    }

    public void setSecondaryCount(int count) {
        this.secondaryCountInt = count;
    }

    /**
     * Returns true when every cell of both players has been filled.
     */
    @Override
    public boolean isComplete() {
        // Requires all 13 set flags for each player, 26 in all; any unset cell on either side
        // returns false.
        return onesSet && twosSet && threesSet && foursSet && fivesSet && sixesSet
                && lower3Set && lower4Set && lower7Set && lower5Set
                && lower6Set && lower8Set && lower9Set
                && opponentOnesSet && opponentTwosSet && opponentThreesSet && opponentFoursSet
                && opponentFivesSet && opponentSixesSet
                && opponentLower3Set && opponentLower4Set && opponentLower7Set
                && opponentLower5Set && opponentLower6Set && opponentLower8Set
                && opponentLower9Set;
    }
}

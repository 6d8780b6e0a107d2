package com.dradebex.game;

/**
 * Score sheet totals for both players: upper-section bonus, lower-section sums
 * and a bonus count worth 100 points each.
 */
public class ScoreSheet2 extends GameRecord {

    protected static final int UPPER_BONUS_THRESHOLD = 63;
    protected static final int UPPER_BONUS           = 50;

    protected int primarySumInt    = 0;
    protected int secondarySumInt  = 0;
    protected int primaryCountInt  = 0;
    protected int secondaryCountInt = 0;

// -------------------------------------------------------------------------
// Score computation
// -------------------------------------------------------------------------

    @Override
    public int totalScore() {
        // Upper sum and its bonus, plus every filled lower cell, plus 100 per counted bonus. An
        // upper sum of 63 alone gives 63 + 50 = 113.
        int total = upperSum() + upperBonus();
        if (threeOfAKindFilled) total += threeOfAKindScore;
        if (fourOfAKindFilled) total += fourOfAKindScore;
        if (fullHouseFilled) total += fullHouseScore;
        if (smallStraightFilled) total += smallStraightScore;
        if (largeStraightFilled) total += largeStraightScore;
        if (chanceFilled) total += chanceScore;
        if (yatzyFilled) total += yatzyScore;

        // Each incrementCount on the primary side adds 100 here, so two calls add 200.
        total += (primaryCountInt * 100);
        return total;
    }

    /**
     * Mirrors totalScore for the second player, using the second-prefixed cells and the secondary
     * count.
     */
    @Override
    public int totalScoreAlt() {
        int total = secondUpperSum() + secondUpperBonus();
        if (secondThreeOfAKindFilled) total += secondThreeOfAKindScore;
        if (secondFourOfAKindFilled) total += secondFourOfAKindScore;
        if (secondFullHouseFilled) total += secondFullHouseScore;
        if (secondSmallStraightFilled) total += secondSmallStraightScore;
        if (secondLargeStraightFilled) total += secondLargeStraightScore;
        if (secondChanceFilled) total += secondChanceScore;
        if (secondYatzyFilled) total += secondYatzyScore;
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
    public int upperBonus() {
        // Exactly 63 is enough for the bonus, and 62 gives 0.
        return (upperSum() >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
    }

    @Override
    public int secondUpperBonus() {
        return (secondUpperSum() >= UPPER_BONUS_THRESHOLD) ? UPPER_BONUS : 0;
    }

    /**
     * Only side 1 maps to the primary player. Any other value from sideOf selects the secondary
     * player.
     */
    public int countForSide(String set) {
        return (sideOf(set) == 1) ? primaryCountInt : secondaryCountInt;
    }

    public int sumForSide(String set) {
        return (sideOf(set) == 1) ? getPrimarySum() : getSecondarySum();
    }

    public boolean hasBonusFor(String set) {
        // Reads the yatzy score itself, not its filled flag, so a filled yatzy of 0 counts as no
        // bonus.
        return (sideOf(set) == 1) ? (yatzyScore > 0) : (secondYatzyScore > 0);
    }

    /**
     * Same as totalScore but without the upper sum and the upper bonus.
     */
    public int primaryTotal() {
        int total = 0;
        if (threeOfAKindFilled) total += threeOfAKindScore;
        if (fourOfAKindFilled) total += fourOfAKindScore;
        if (fullHouseFilled) total += fullHouseScore;
        if (smallStraightFilled) total += smallStraightScore;
        if (largeStraightFilled) total += largeStraightScore;
        if (chanceFilled) total += chanceScore;
        if (yatzyFilled) total += yatzyScore;

        total += (primaryCountInt * 100);
        return total;
    }

    public int secondaryTotal() {
        int total = 0;
        if (secondThreeOfAKindFilled) total += secondThreeOfAKindScore;
        if (secondFourOfAKindFilled) total += secondFourOfAKindScore;
        if (secondFullHouseFilled) total += secondFullHouseScore;
        if (secondSmallStraightFilled) total += secondSmallStraightScore;
        if (secondLargeStraightFilled) total += secondLargeStraightScore;
        if (secondChanceFilled) total += secondChanceScore;
        if (secondYatzyFilled) total += secondYatzyScore;
        total += (secondaryCountInt * 100);
        return total;
    }

    public void incrementCount(String set) {
        if (sideOf(set) == 1) {
            primaryCountInt++;
        } else {
            secondaryCountInt++;
        }
    }

    /**
     * The value replaces the stored sum for that side rather than being added to it.
     */
    public void addValue(String set, int value) {
        if (sideOf(set) == 1) {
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
        // All 13 cells of each player must be filled, 26 flags in all.
        return onesFilled && twosFilled && threesFilled && foursFilled && fivesFilled && sixesFilled
                && threeOfAKindFilled && fourOfAKindFilled && fullHouseFilled && smallStraightFilled
                && largeStraightFilled && chanceFilled && yatzyFilled
                && secondOnesFilled && secondTwosFilled && secondThreesFilled && secondFoursFilled
                && secondFivesFilled && secondSixesFilled
                && secondThreeOfAKindFilled && secondFourOfAKindFilled && secondFullHouseFilled
                && secondSmallStraightFilled && secondLargeStraightFilled && secondChanceFilled
                && secondYatzyFilled;
    }
}

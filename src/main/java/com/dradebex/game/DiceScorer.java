/*
 * Scores a roll of dice against fixed combinations, and each method returns that combination's
 * point total, or 0 when the roll does not qualify. Every scorer reads per-face counts through the
 * inherited countOf helper. It then tests its cases from the highest total down, so the first
 * match is the best one. The methods share no state and can be called in any order on the same
 * array. penaltyFor stands apart: it turns a face's points into a signed distance from four dice
 * of that face.
 */
package com.dradebex.game;

/**
 * Dice combination scoring rules for the six-dice game.
 *
 * <p>All methods are static. Inherits the face-count helper from {@link ScoreRules}.</p>
 */
public class DiceScorer extends ScoreRules {

    // -------------------------------------------------------------------------
    // Scoring methods — named by combination
    // -------------------------------------------------------------------------

    /** Full house (three of one face, two of another) — returns the highest qualifying total. */
    public static int fullHouse(int[] loadedDice) {
        // The six counts are read once here, and every branch below compares these locals instead
        // of calling countOf again.
        int onesCount = countOf(loadedDice, 1);
        int twosCount = countOf(loadedDice, 2);
        int threesCount = countOf(loadedDice, 3);
        int foursCount = countOf(loadedDice, 4);
        int fivesCount = countOf(loadedDice, 5);
        int sixesCount = countOf(loadedDice, 6);

        // The triple face is chosen from six downward in an else-if chain, and within it the pair
        // face is also tried from six downward, so the result is the largest 3×triple + 2×pair;
        // for 6,6,6,5,5,2 the sixes branch matches fives and returns 18 + 10 = 28. A count of four
        // or more still passes >= 3 or >= 2.
        if (sixesCount >= 3) {
            if (fivesCount >= 2) return 28;
            if (foursCount >= 2) return 26;
            if (threesCount >= 2) return 24;
            if (twosCount >= 2) return 22;
            if (onesCount >= 2) return 20;
        }
        else if (fivesCount >= 3) {
            if (sixesCount >= 2) return 27;
            if (foursCount >= 2) return 23;
            if (threesCount >= 2) return 21;
            if (twosCount >= 2) return 19;
            if (onesCount >= 2) return 17;
        }
        else if (foursCount >= 3) {
            if (sixesCount >= 2) return 24;
            if (fivesCount >= 2) return 22;
            if (threesCount >= 2) return 18;
            if (twosCount >= 2) return 16;
            if (onesCount >= 2) return 14;
        }
        else if (threesCount >= 3) {
            if (sixesCount >= 2) return 21;
            if (fivesCount >= 2) return 19;
            if (foursCount >= 2) return 17;
            if (twosCount >= 2) return 13;
            if (onesCount >= 2) return 11;
        }
        else if (twosCount >= 3) {
            if (sixesCount >= 2) return 18;
            if (fivesCount >= 2) return 16;
            if (foursCount >= 2) return 14;
            if (threesCount >= 2) return 12;
            if (onesCount >= 2) return 8;
        }
        else if (onesCount >= 3) {
            if (sixesCount >= 2) return 15;
            if (fivesCount >= 2) return 13;
            if (foursCount >= 2) return 11;
            if (threesCount >= 2) return 9;
            if (twosCount >= 2) return 7;
        }
        // Reached when no face shows three times, or when the chosen triple has no other face
        // shown at least twice.
        return 0;
    }

    /** Two triplets — returns the highest total. */
    public static int twoTriplets(int[] loadedDice) {
        int onesCount = countOf(loadedDice, 1);
        int twosCount = countOf(loadedDice, 2);
        int threesCount = countOf(loadedDice, 3);
        int foursCount = countOf(loadedDice, 4);
        int fivesCount = countOf(loadedDice, 5);
        int sixesCount = countOf(loadedDice, 6);

        // Each total is 3×(first face + second face), tested in descending order. The == 3 tests
        // mean a face shown four or more times never forms a triplet here. Pairings with equal
        // sums share one line, as 666333 and 555444 both give 27.
        if (sixesCount == 3 && fivesCount == 3) return 33; // 666555
        if (sixesCount == 3 && foursCount == 3) return 30; // 666444
        if ((sixesCount == 3 && threesCount == 3) || (fivesCount == 3 && foursCount == 3)) return 27;
            // 666333 or 555444
        if ((sixesCount == 3 && twosCount == 3) || (fivesCount == 3 && threesCount == 3)) return 24;
            // 666222 or 555333
        if ((sixesCount == 3 && onesCount == 3) || (fivesCount == 3 && twosCount == 3)
                || (foursCount == 3 && threesCount == 3)) return 21; // 666111, 555222, or 444333
        if ((fivesCount == 3 && onesCount == 3) || (foursCount == 3 && twosCount == 3)) return 18;
            // 555111 or 444222
        if ((foursCount == 3 && onesCount == 3) || (threesCount == 3 && twosCount == 3)) return 15;
            // 444111 or 333222
        if (threesCount == 3 && onesCount == 3) return 12; // 333111
        // The lowest pairing, 3×(2 + 1) = 9.
        if (twosCount == 3 && onesCount == 3) return 9;   // 222111
        return 0;
    }

    /** Five of a kind — returns five times the face value; requires at least five matching dice. */
    public static int fiveOfAKind(int[] loadedDice) {
        // Faces are tried from six down, and >= 5 lets six of a kind score as well, so 4,4,4,4,4,4
        // returns 20.
        if (countOf(loadedDice, 6) >= 5) return 30;
        if (countOf(loadedDice, 5) >= 5) return 25;
        if (countOf(loadedDice, 4) >= 5) return 20;
        if (countOf(loadedDice, 3) >= 5) return 15;
        if (countOf(loadedDice, 2) >= 5) return 10;
        if (countOf(loadedDice, 1) >= 5) return 5;
        return 0;
    }

    /** Full straight — exactly one of each face 1 to 6. */
    public static int largeStraight2(int[] loadedDice) {
        // Every face must appear exactly once, so on six dice the roll is 1 through 6 in any
        // order; any repeated face fails one of the == 1 tests.
        if (countOf(loadedDice, 6) == 1 &&
                countOf(loadedDice, 5) == 1 &&
                countOf(loadedDice, 4) == 1 &&
                countOf(loadedDice, 3) == 1 &&
                countOf(loadedDice, 2) == 1 &&
                countOf(loadedDice, 1) == 1) {
            return 21; // 6+5+4+3+2+1
        }
        return 0;
    }

    /** Six of a kind — any face shown six times scores 100. */
    public static int containsSix(int[] loadedDice) {
        // All six dice showing one face scores a flat 100 whatever the face, so 1,1,1,1,1,1 and
        // 6,6,6,6,6,6 score alike.
        if (countOf(loadedDice, 1) == 6 || countOf(loadedDice, 2) == 6 ||
                countOf(loadedDice, 3) == 6 || countOf(loadedDice, 4) == 6 ||
                countOf(loadedDice, 5) == 6 || countOf(loadedDice, 6) == 6) {
            return 100;
        }
        return 0;
    }

    /** Three pairs — returns the highest total. */
    public static int threePairs(int[] loadedDice) {
        int onesCount = countOf(loadedDice, 1);
        int twosCount = countOf(loadedDice, 2);
        int threesCount = countOf(loadedDice, 3);
        int foursCount = countOf(loadedDice, 4);
        int fivesCount = countOf(loadedDice, 5);
        int sixesCount = countOf(loadedDice, 6);

        // Totals are 2×(sum of the three paired faces), from 30 down to 12. Because of == 2, a
        // face held four times is not a pair, so 6,6,6,6,5,5 does not score here. Sets with the
        // same sum share a line, as 6+5+2 and 6+4+3 both give 26.
        if (sixesCount == 2 && fivesCount == 2 && foursCount == 2) return 30; // 665544
        if (sixesCount == 2 && fivesCount == 2 && threesCount == 2) return 28; // 665533
        if ((sixesCount == 2 && fivesCount == 2 && twosCount == 2) ||
                (sixesCount == 2 && foursCount == 2 && threesCount == 2)) return 26;
        if ((sixesCount == 2 && fivesCount == 2 && onesCount == 2) ||
                (sixesCount == 2 && foursCount == 2 && twosCount == 2) ||
                (fivesCount == 2 && foursCount == 2 && threesCount == 2)) return 24;
        if ((sixesCount == 2 && foursCount == 2 && onesCount == 2) ||
                (sixesCount == 2 && threesCount == 2 && twosCount == 2) ||
                (fivesCount == 2 && foursCount == 2 && twosCount == 2)) return 22;
        if ((sixesCount == 2 && threesCount == 2 && onesCount == 2) ||
                (fivesCount == 2 && foursCount == 2 && onesCount == 2) ||
                (fivesCount == 2 && threesCount == 2 && twosCount == 2)) return 20;
        if ((sixesCount == 2 && twosCount == 2 && onesCount == 2) ||
                (fivesCount == 2 && threesCount == 2 && onesCount == 2) ||
                (foursCount == 2 && threesCount == 2 && twosCount == 2)) return 18;
        if ((fivesCount == 2 && twosCount == 2 && onesCount == 2) ||
                (foursCount == 2 && threesCount == 2 && onesCount == 2)) return 16;
        if (foursCount == 2 && twosCount == 2 && onesCount == 2) return 14;
        if (threesCount == 2 && twosCount == 2 && onesCount == 2) return 12;
        return 0;
    }

    /**
     * Four of a kind plus a pair — returns the highest total.
     */
    public static int fourPlusPair(int[] loadedDice) {
        int onesCount = countOf(loadedDice, 1);
        int twosCount = countOf(loadedDice, 2);
        int threesCount = countOf(loadedDice, 3);
        int foursCount = countOf(loadedDice, 4);
        int fivesCount = countOf(loadedDice, 5);
        int sixesCount = countOf(loadedDice, 6);

        // Totals are 4×quad face + 2×pair face, checked from 34 down; 5,5,5,5,6,6 gives 20 + 12 =
        // 32 and shares the next line with 666644. The exact == 4 and == 2 tests mean six of one
        // face never matches.
        if (sixesCount == 4 && fivesCount == 2) return 34; // 666655 → 6*4 + 5*2 = 34
        if ((sixesCount == 4 && foursCount == 2) || (fivesCount == 4 && sixesCount == 2)) return 32;
        if (sixesCount == 4 && threesCount == 2) return 30; // 666633
        if ((sixesCount == 4 && twosCount == 2) || (fivesCount == 4 && foursCount == 2) ||
                (foursCount == 4 && sixesCount == 2)) return 28;
        if ((sixesCount == 4 && onesCount == 2) || (fivesCount == 4 && threesCount == 2) ||
                (foursCount == 4 && fivesCount == 2)) return 26;
        if ((fivesCount == 4 && twosCount == 2) || (threesCount == 4 && sixesCount == 2)) return 24;
        if ((fivesCount == 4 && onesCount == 2) || (foursCount == 4 && threesCount == 2) ||
                (threesCount == 4 && fivesCount == 2)) return 22;
        if ((foursCount == 4 && twosCount == 2) || (threesCount == 4 && foursCount == 2) ||
                (twosCount == 4 && sixesCount == 2)) return 20;
        if ((foursCount == 4 && onesCount == 2) || (twosCount == 4 && fivesCount == 2)) return 18;
        if ((threesCount == 4 && twosCount == 2) || (twosCount == 4 && foursCount == 2) ||
                (onesCount == 4 && sixesCount == 2)) return 16;
        if ((threesCount == 4 && onesCount == 2) || (twosCount == 4 && threesCount == 2) ||
                (onesCount == 4 && fivesCount == 2)) return 14;
        if (onesCount == 4 && foursCount == 2) return 12; // 111144
        if ((twosCount == 4 && onesCount == 2) || (onesCount == 4 && threesCount == 2)) return 10;
        if (onesCount == 4 && twosCount == 2) return 8;   // 111122
        return 0;
    }

    /**
     * Computes how far a face's score is from four dice of that face, in points.
     *
     * <p>The number of dice is {@code n / faceValue}. Zero dice costs 4×face, one costs 3×face,
     * two cost 2×face, three cost 1×face, four give 0, five give +1×face and six give +2×face.
     * Any other count gives 0.</p>
     *
     * @param faceValue the die face this value applies to (1–6)
     * @param n         the points scored for that face
     * @return the difference in points (negative below four dice)
     */
    public static int penaltyFor(int faceValue, int n) {
        // Integer division turns points into a dice count: face 4 with n = 12 gives 3 and a result
        // of -4. A remainder is dropped, so n = 13 also gives 3. A faceValue of 0 throws
        // ArithmeticException.
        int excess = n / faceValue;
        int penalty = 0;

        // A count of exactly four matches no branch and leaves the result at 0, as does any count
        // above six.
        if (excess == 0) {
            penalty = 0 - (faceValue * 4); // 4 under — heavy penalty
        } else if (excess == 1) {
            penalty = 0 - (faceValue * 3); // 3 under
        } else if (excess == 2) {
            penalty = 0 - (faceValue * 2); // 2 under
        } else if (excess == 3) {
            penalty = 0 - (faceValue * 1); // 1 under
        } else if (excess == 5) {
            // Above four dice the result turns positive: face 3 with n = 15 gives a count of 5 and
            // +3.
            penalty += (faceValue * 1);    // 1 over
        } else if (excess == 6) {
            penalty += (faceValue * 2);    // 2 over
        }

        return penalty;
    }
}

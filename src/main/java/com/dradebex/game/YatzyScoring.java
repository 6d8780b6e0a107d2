/*
 * Static scoring helpers for five Yatzy categories. Each takes the dice as an int array and a flag
 * that, when true, lets five of a kind score the category whatever its pattern. The sum-based
 * categories return the total of all dice, and the pattern categories return fixed scores of 25,
 * 30 or 40. A roll that fails its pattern returns 0, and face counts come from countOf in
 * ScoreRules.
 */
package com.dradebex.game;

public class YatzyScoring extends ScoreRules {
	private static final int FULL_HOUSE_SCORE = 25;
	private static final int SMALL_STRAIGHT_SCORE = 30;
	private static final int LARGE_STRAIGHT_SCORE = 40;

	/**
	 * Returns the sum of every die when some face appears at least four times: [3,3,3,3,5] scores
	 * 17 and [3,3,3,5,5] scores 0.
	 */
	public static int fourOfAKindScore(final int[] dieArray, final boolean yatzyAllowed) {
		int total=0;
		for (int i = 0; i < dieArray.length; i++) {
			total += dieArray[i];
		}
		if (yatzyAllowed && YatzyScoring.isYatzy(dieArray)) {
			return total;
		} 
		if (countOf(dieArray, 6) >= 4) {
			return total;
		} else if (countOf(dieArray, 5) >= 4) {
			return total;
		} else if (countOf(dieArray, 4) >= 4) {
			return total;
		} else if (countOf(dieArray, 3) >= 4) {
			return total;
		} else if (countOf(dieArray, 2) >= 4) {
			return total;
		} else if (countOf(dieArray, 1) >= 4) {
			return total;
		}
		return 0;
	}

	/**
	 * Needs three of one face and at least two of a different face: [2,2,5,5,5] scores 25 and
	 * [2,2,2,2,5] scores 0. Five of a kind fails the pair test, since no second face has two dice,
	 * so it scores only through the flag.
	 */
	public static int fullHouseScore(final int[] dieArray, final boolean yatzyAllowed) {
		if (yatzyAllowed && YatzyScoring.isYatzy(dieArray)) {
			return FULL_HOUSE_SCORE;
		}
		final int dCount1 = countOf(dieArray, 1);
		final int dCount2 = countOf(dieArray, 2);
		final int dCount3 = countOf(dieArray, 3);
		final int dCount4 = countOf(dieArray, 4);
		final int dCount5 = countOf(dieArray, 5);
		final int dCount6 = countOf(dieArray, 6);
		// Only the first face with three or more dice is tried; with five dice no two faces can
		// both reach three.
		if (dCount6 >= 3) {
			if (dCount5 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount4 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount3 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount2 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount1 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		} else if (dCount5 >= 3) {
			if (dCount6 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount4 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount3 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount2 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount1 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		} else if (dCount4 >= 3) {
			if (dCount6 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount5 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount3 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount2 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount1 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		} else if (dCount3 >= 3) {
			if (dCount6 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount5 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount4 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount2 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount1 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		} else if (dCount2 >= 3) {
			if (dCount6 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount5 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount4 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount3 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount1 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		} else if (dCount1 >= 3) {
			if (dCount6 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount5 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount4 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount3 >= 2) {
				return FULL_HOUSE_SCORE;
			} else if (dCount2 >= 2) {
				return FULL_HOUSE_SCORE;
			}
		}
		return 0;
	}

	/**
	 * True only when one face from 1 to 6 shows on exactly five dice.
	 */
	public static boolean isYatzy(final int[] dieArray) {
		if ((countOf(dieArray, 1)==5)) {
			return true;
		} else if ((countOf(dieArray, 2)==5)) {
			return true;
		} else if ((countOf(dieArray, 3)==5)) {
			return true;
		} else if ((countOf(dieArray, 4)==5)) {
			return true;
		} else if ((countOf(dieArray, 5)==5)) {
			return true;
		} else if ((countOf(dieArray, 6)==5)) {
			return true;
		}
		return false;
	}

	/**
	 * Needs either 2-6 or 1-5 all present: [6,5,4,3,2] and [1,2,3,4,5] score 40, and [1,2,3,4,6]
	 * scores 0.
	 */
	public static int largeStraightScore(final int[] dieArray, final boolean yatzyAllowed) {
		if (yatzyAllowed && YatzyScoring.isYatzy(dieArray)) {
			return LARGE_STRAIGHT_SCORE;
		}
		if (countOf(dieArray, 6) >= 1) {
			if (countOf(dieArray, 5) >= 1) {
				if (countOf(dieArray, 4) >= 1) {
					if (countOf(dieArray, 3) >= 1) {
						if (countOf(dieArray, 2) >= 1) {
							return LARGE_STRAIGHT_SCORE;
						}
					}
				}
			}
		}
		if (countOf(dieArray, 5) >= 1) {
			if (countOf(dieArray, 4) >= 1) {
				if (countOf(dieArray, 3) >= 1) {
					if (countOf(dieArray, 2) >= 1) {
						if (countOf(dieArray, 1) >= 1) {
							return LARGE_STRAIGHT_SCORE;
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Any run of four qualifies: 1-4, 2-5 or 3-6. [1,2,3,4,6] scores 30, while [1,2,3,5,6] scores
	 * 0 because each run lacks the 4.
	 */
	public static int smallStraightScore(final int[] dieArray, final boolean yatzyAllowed) {
		if (yatzyAllowed && YatzyScoring.isYatzy(dieArray)) {
			return SMALL_STRAIGHT_SCORE;
		} 
		if ((countOf(dieArray, 4) >= 1) && (countOf(dieArray, 3) >= 1) && (countOf(dieArray, 2) >= 1) && (countOf(dieArray, 1) >= 1)) {
			return SMALL_STRAIGHT_SCORE;
		} else if ((countOf(dieArray, 5) >= 1) && (countOf(dieArray, 4) >= 1) && (countOf(dieArray, 3) >= 1) && (countOf(dieArray, 2) >= 1)) {
			return SMALL_STRAIGHT_SCORE;
		} else if ((countOf(dieArray, 6) >= 1) && (countOf(dieArray, 5) >= 1) && (countOf(dieArray, 4) >= 1) && (countOf(dieArray, 3) >= 1)) {
			return SMALL_STRAIGHT_SCORE;
		}
		return 0;
	}

	/**
	 * Returns the sum of all dice when any face appears three or more times, so four and five of a
	 * kind also qualify: [2,2,2,5,6] scores 17.
	 */
	public static int threeOfAKindScore(final int[] dieArray, final boolean yatzyAllowed) {
		int total=0;
		for (int i = 0; i < dieArray.length; i++) {
			total += dieArray[i];
		}
		if (yatzyAllowed && YatzyScoring.isYatzy(dieArray)) {
			return total;
		} 
		if (countOf(dieArray, 6) >= 3) {
			return total;
		} else if (countOf(dieArray, 5) >= 3) {
			return total;
		} else if (countOf(dieArray, 4) >= 3) {
			return total;
		} else if (countOf(dieArray, 3) >= 3) {
			return total;
		} else if (countOf(dieArray, 2) >= 3) {
			return total;
		} else if (countOf(dieArray, 1) >= 3) {
			return total;
		}
		return 0;
	}
}

/*
 * Scores a hand of dice, given as an int array of face values, for each category, returning 0 when
 * the hand doesn't match. Most categories count faces through countOf and test the highest face
 * first, so a hand that fits several ways scores its best reading. penalty stands apart: it turns
 * a category total and its face into a signed adjustment around three of that face.
 */
package com.dradebex.game;

public class ScoreRules {

	/**
	 * Face values, used both to count dice and as the points each die is worth.
	 */
	public final static int ONE = 1;
	public final static int TWO = 2;
	public final static int THREE = 3;
	public final static int FOUR = 4;
	public final static int FIVE = 5;
	public final static int SIX = 6;

	/**
	 * Adds every die; an empty array gives 0.
	 */
	public static int sum(int[] dice) {
		int sum = 0;
		for (int i = 0; i < dice.length; i++) {
			sum = sum + dice[i];
		}
		return sum;
	}

	/**
	 * Points for one face are its value times how many dice show it, e.g. {5,5,2,5,1} with face 5
	 * gives 15.
	 */
	protected static int sumOfFace(int[] dice, int face) {
		int count = 0;
		for (int i = 0; i < dice.length; i++) {
			if (dice[i] == face) {
				count++;
			}
		}
		return (face) * count;
	}

	/**
	 * Values outside 1 to 6 never equal a face the callers ask for, so they add nothing to any
	 * category.
	 */
	protected static int countOf(int[] dice, int aNumber) {
		int count = 0;
		for (int i = 0; i < dice.length; i++)
			if (dice[i] == aNumber) {
				count++;
			}

		return count;
	}

	/**
	 * Scores only the four matching dice, checked from six down. A fifth matching die or an odd
	 * die adds nothing, so {3,3,3,3,3} gives 12.
	 */
	public static int fourOfAKind(int[] dice) {
		if (countOf(dice, SIX) >= 4) {
			return (SIX + SIX + SIX + SIX);
		}
		if (countOf(dice, FIVE) >= 4) {
			return (FIVE + FIVE + FIVE + FIVE);
		}
		if (countOf(dice, FOUR) >= 4) {
			return (FOUR + FOUR + FOUR + FOUR);
		}
		if (countOf(dice, THREE) >= 4) {
			return (THREE + THREE + THREE + THREE);
		}
		if (countOf(dice, TWO) >= 4) {
			return (TWO + TWO + TWO + TWO);
		}
		if (countOf(dice, ONE) >= 4) {
			return (ONE + ONE + ONE + ONE);
		}
		return 0;
	}

	/**
	 * Needs one face exactly three times and another exactly twice, so five or four of a kind
	 * score 0. The triple's face is tested from six down, then the pair's face, e.g. {2,2,6,6,6}
	 * gives 18 + 4 = 22.
	 */
	public static int fullHouse(int[] dice) {
		int pairOne = countOf(dice, ONE);
		int pairTwo = countOf(dice, TWO);
		int pairThree = countOf(dice, THREE);
		int pairFour = countOf(dice, FOUR);
		int pairFive = countOf(dice, FIVE);
		int pairSix = countOf(dice, SIX);

		int threeFirst;
		int threeSecond;

		if (pairSix == 3) {
			threeFirst = (SIX + SIX + SIX);
			if (pairFive == 2) {
				threeSecond = (FIVE + FIVE);
				return threeFirst + threeSecond;
			}
			if (pairFour == 2) {
				threeSecond = (FOUR + FOUR);
				return threeFirst + threeSecond;
			}
			if (pairThree == 2) {
				threeSecond = (THREE + THREE);
				return threeFirst + threeSecond;
			}
			if (pairTwo == 2) {
				threeSecond = (TWO + TWO);
				return threeFirst + threeSecond;
			}
			if (pairOne == 2) {
				threeSecond = (ONE + ONE);
				return threeFirst + threeSecond;
			}
		} else if (pairFive == 3) {
			threeFirst = (FIVE + FIVE + FIVE);
			if (pairSix == 2) {
				threeSecond = (SIX + SIX);
				return threeFirst + threeSecond;
			}
			if (pairFour == 2) {
				threeSecond = (FOUR + FOUR);
				return threeFirst + threeSecond;
			}
			if (pairThree == 2) {
				threeSecond = (THREE + THREE);
				return threeFirst + threeSecond;
			}
			if (pairTwo == 2) {
				threeSecond = (TWO + TWO);
				return threeFirst + threeSecond;
			}
			if (pairOne == 2) {
				threeSecond = (ONE + ONE);
				return threeFirst + threeSecond;
			}
		} else if (pairFour == 3) {
			threeFirst = (FOUR + FOUR + FOUR);
			if (pairSix == 2) {
				threeSecond = (SIX + SIX);
				return threeFirst + threeSecond;
			}
			if (pairFive == 2) {
				threeSecond = (FIVE + FIVE);
				return threeFirst + threeSecond;
			}
			if (pairThree == 2) {
				threeSecond = (THREE + THREE);
				return threeFirst + threeSecond;
			}
			if (pairTwo == 2) {
				threeSecond = (TWO + TWO);
				return threeFirst + threeSecond;
			}
			if (pairOne == 2) {
				threeSecond = (ONE + ONE);
				return threeFirst + threeSecond;
			}
		} else if (pairThree == 3) {
			threeFirst = (THREE + THREE + THREE);
			if (pairSix == 2) {
				threeSecond = (SIX + SIX);
				return threeFirst + threeSecond;
			}
			if (pairFive == 2) {
				threeSecond = (FIVE + FIVE);
				return threeFirst + threeSecond;
			}
			if (pairFour == 2) {
				threeSecond = (FOUR + FOUR);
				return threeFirst + threeSecond;
			}
			if (pairTwo == 2) {
				threeSecond = (TWO + TWO);
				return threeFirst + threeSecond;
			}
			if (pairOne == 2) {
				threeSecond = (ONE + ONE);
				return threeFirst + threeSecond;
			}

		} else if (pairTwo == 3) {
			threeFirst = (TWO + TWO + TWO);
			if (pairSix == 2) {
				threeSecond = (SIX + SIX);
				return threeFirst + threeSecond;
			}
			if (pairFive == 2) {
				threeSecond = (FIVE + FIVE);
				return threeFirst + threeSecond;
			}
			if (pairFour == 2) {
				threeSecond = (FOUR + FOUR);
				return threeFirst + threeSecond;
			}
			if (pairThree == 2) {
				threeSecond = (THREE + THREE);
				return threeFirst + threeSecond;
			}
			if (pairOne == 2) {
				threeSecond = (ONE + ONE);
				return threeFirst + threeSecond;
			}
		} else if (pairOne == 3) {
			threeFirst = (ONE + ONE + ONE);
			if (pairSix == 2) {
				threeSecond = (SIX + SIX);
				return threeFirst + threeSecond;
			}
			if (pairFive == 2) {
				threeSecond = (FIVE + FIVE);
				return threeFirst + threeSecond;
			}
			if (pairFour == 2) {
				threeSecond = (FOUR + FOUR);
				return threeFirst + threeSecond;
			}
			if (pairThree == 2) {
				threeSecond = (THREE + THREE);
				return threeFirst + threeSecond;
			}
			if (pairTwo == 2) {
				threeSecond = (TWO + TWO);
				return threeFirst + threeSecond;
			}
		}
		return 0;
	}

	/**
	 * Needs each of 2 to 6 at least once and returns 20, which is 2+3+4+5+6.
	 */
	public static int largeStraight(int[] dice) {
		if ((countOf(dice, SIX) >= 1) && (countOf(dice, FIVE) >= 1)
				&& (countOf(dice, FOUR) >= 1) && (countOf(dice, THREE) >= 1)
				&& (countOf(dice, TWO) >= 1)) {
			return (FIVE * 4);
		}
		return 0;
	}

	/**
	 * Twice the highest face seen at least twice. A triple still counts as a pair, so {6,6,6,1,2}
	 * gives 12.
	 */
	public static int onePair(int[] dice) {
		int pairOne = countOf(dice, ONE);
		int pairTwo = countOf(dice, TWO);
		int pairThree = countOf(dice, THREE);
		int pairFour = countOf(dice, FOUR);
		int pairFive = countOf(dice, FIVE);
		int pairSix = countOf(dice, SIX);
		if (pairSix >= 2) {
			return (12);
		} else if (pairFive >= 2) {
			return (10);
		} else if (pairFour >= 2) {
			return (8);
		} else if (pairThree >= 2) {
			return (6);
		} else if (pairTwo >= 2) {
			return (4);
		} else if (pairOne >= 2) {
			return (2);
		} else {
			return (0);
		}
	}

	/**
	 * Needs each of 1 to 5 at least once and returns their sum, 15.
	 */
	public static int smallStraight(int[] dice) {
		if (countOf(dice, FIVE) >= 1 && countOf(dice, FOUR) >= 1
				&& countOf(dice, THREE) >= 1 && countOf(dice, TWO) >= 1
				&& countOf(dice, ONE) >= 1) {
			return (ONE + TWO + THREE + FOUR + FIVE);
		}
		return 0;
	}

	/**
	 * Three times the highest face seen at least three times, so {4,4,4,4,2} gives 12.
	 */
	public static int threeOfAKind(int[] dice) {
		if (countOf(dice, SIX) >= 3) {
			return (SIX + SIX + SIX);
		}
		if (countOf(dice, FIVE) >= 3) {
			return (FIVE + FIVE + FIVE);
		}
		if (countOf(dice, FOUR) >= 3) {
			return (FOUR + FOUR + FOUR);
		}
		if (countOf(dice, THREE) >= 3) {
			return (THREE + THREE + THREE);
		}
		if (countOf(dice, TWO) >= 3) {
			return (TWO + TWO + TWO);
		}
		if (countOf(dice, ONE) >= 3) {
			return (ONE + ONE + ONE);
		}
		return (0);
	}

	/**
	 * Needs two different faces, each at least twice, so four of a kind alone scores 0. The first
	 * matching branch wins, and the branches run in non-increasing total from 22 down to 6. Even
	 * with three pairs the best pairing is taken, e.g. {4,4,1,1,6} gives 10.
	 */
	public static int twoPairs(int[] dice) {
		int pairOne = countOf(dice, ONE);
		int pairTwo = countOf(dice, TWO);
		int pairThree = countOf(dice, THREE);
		int pairFour = countOf(dice, FOUR);
		int pairFive = countOf(dice, FIVE);
		int pairSix = countOf(dice, SIX);
		if (pairSix >= 2 && pairFive >= 2) {
			return ((SIX + SIX) + (FIVE + FIVE));
		} else if (pairSix >= 2 && pairFour >= 2) {
			return ((SIX + SIX) + (FOUR + FOUR));
		} else if (pairSix >= 2 && pairThree >= 2) {
			return ((SIX + SIX) + (THREE + THREE));
		} else if (pairFive >= 2 && pairFour >= 2) {
			return ((FIVE + FIVE) + (FOUR + FOUR));
		} else if (pairSix >= 2 && pairTwo >= 2) {
			return ((SIX + SIX) + (TWO + TWO));
		} else if (pairFive >= 2 && pairThree >= 2) {
			return ((FIVE + FIVE) + (THREE + THREE));
		} else if (pairSix >= 2 && pairOne >= 2) {
			return ((SIX + SIX) + (ONE + ONE));
		} else if (pairFive >= 2 && pairTwo >= 2) {
			return ((FIVE + FIVE) + (TWO + TWO));
		} else if (pairFour >= 2 && pairThree >= 2) {
			return ((FOUR + FOUR) + (THREE + THREE));
		} else if (pairThree >= 2 && pairFour >= 2) {
			return ((THREE + THREE) + (FOUR + FOUR));
		} else if (pairFive >= 2 && pairOne >= 2) {
			return ((FIVE + FIVE) + (ONE + ONE));
		} else if (pairFour >= 2 && pairTwo >= 2) {
			return ((FOUR + FOUR) + (TWO + TWO));
		} else if (pairThree >= 2 && pairTwo >= 2) {
			return ((THREE + THREE) + (TWO + TWO));
		} else if (pairFour >= 2 && pairOne >= 2) {
			return ((FOUR + FOUR) + (ONE + ONE));
		} else if (pairThree >= 2 && pairOne >= 2) {
			return ((THREE + THREE) + (ONE + ONE));
		} else if (pairTwo >= 2 && pairOne >= 2) {
			return ((TWO + TWO) + (ONE + ONE));
		} else {
			return 0;
		}
	}

	/**
	 * A face must appear exactly five times; any such face scores a flat 50.
	 */
	public static int yatzy(int[] dice) {
		if (countOf(dice, ONE) == 5 || countOf(dice, TWO) == 5
				|| countOf(dice, THREE) == 5 || countOf(dice, FOUR) == 5
				|| countOf(dice, FIVE) == 5 || countOf(dice, SIX) == 5) {
			return (50);
		}
		return 0;
	}

	/**
	 * Upper categories for each face, all computed by sumOfFace.
	 */
	public static int fives(int[] dice) {
		return sumOfFace(dice, 5);
	}

	public static int fours(int[] dice) {
		return sumOfFace(dice, 4);
	}

	public static int ones(int[] dice) {
		return sumOfFace(dice, 1);
	}

	public static int sixes(int[] dice) {
		return sumOfFace(dice, 6);
	}

	public static int threes(int[] dice) {
		return sumOfFace(dice, 3);
	}

	public static int twos(int[] dice) {
		return sumOfFace(dice, 2);
	}

	/**
	 * Scores (n − 3)·dieSide for n from 0 to 5, so n of 3 is par. dieSide 4 with upperTotal 8
	 * gives n 2 and −4; with 20 it gives n 5 and +8. An n of 6 or more, or a negative n, falls to
	 * the default and gives 0. dieSide 0 throws ArithmeticException.
	 */
	public static int penalty(int dieSide, int upperTotal) {
		int result = 0;

		// Integer division truncates, so 11 with dieSide 4 still gives n 2.
		switch (upperTotal/dieSide) {
			case 0: 
				result -= dieSide*3;
				break;

			case 1:
				result -= dieSide*2;
				break;

			case 2:
				result -= 1*dieSide;
				break;

			case 3:
				break;

			case 4:
				result += dieSide*1;
				break;

			case 5:
				result += dieSide*2;
				break;

			default:
		}

		return result;
	}
}

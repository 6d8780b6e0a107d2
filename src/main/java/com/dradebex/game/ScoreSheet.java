/*
 * Keeps both players' scores for the per-face categories and totals them with the slot scores and
 * flags held in BaseScoreSheet. Each name-based accessor gets the player's index from playerIndex.
 * It uses the plain field when the index is 1 and the Opponent field for any other value. Each
 * total starts from upperSubtotal plus upperBonus, then adds every slot or face score whose filled
 * flag is set. isComplete needs every listed flag of both sides.
 */
package com.dradebex.game;

public class ScoreSheet extends BaseScoreSheet {

	/**
	 * The bonus is paid once the subtotal reaches the threshold: 84 earns 100, 83 earns 0.
	 */
	protected static final int UPPER_BONUS_THRESHOLD = 84;
	protected static final int UPPER_BONUS = 100;
	
	/**
	 * A score counts toward the totals only while its paired flag is true; the setters set both
	 * together.
	 */
	public int onesScore;
	public boolean onesFilled;
	
	public int twosScore;
	public boolean twosFilled;
	
	public int threesScore;
	public boolean threesFilled;
	
	public int foursScore;
	public boolean foursFilled;
	
	public int fivesScore;
	public boolean fivesFilled;
	
	/**
	 * Sixes have a score but no filled flag, so setSixes stores the value only.
	 */
	public int sixesScore;
	
	public int onesScoreOpponent;
	public boolean onesFilledOpponent;
	
	public int twosScoreOpponent;
	public boolean twosFilledOpponent;
	
	public int threesScoreOpponent;
	public boolean threesFilledOpponent;
	
	public int foursScoreOpponent;
	public boolean foursFilledOpponent;
	
	public int fivesScoreOpponent;
	public boolean fivesFilledOpponent;
	
	public int sixesScoreOpponent;

	@Override
	public int totalScore() {
		int player1Score = upperSubtotal() + upperBonus();
		
		if (slot1Filled) {
			player1Score += slot1Score;
		}
		if (slot2Filled)  {
			player1Score += slot2Score;
		}
		if (onesFilled) {
			player1Score += onesScore;
		}
		if (slot3Filled) {
			player1Score += slot3Score;
		}
		if (slot4Filled) {
			player1Score += slot4Score;
		}		
		if (twosFilled) {
			player1Score += twosScore;
		}
		if (slot5Filled) {
			player1Score += slot5Score;
		}
		if (slot6Filled) {
			player1Score += slot6Score;
		}		
		if (threesFilled) {
			player1Score += threesScore;
		}
		if (slot7Filled) {
			player1Score += slot7Score;
		}
		if (foursFilled) {
			player1Score += foursScore;
		}
		if (fivesFilled) {
			player1Score += fivesScore;
		}
		if (slot8Filled) {
			player1Score += slot8Score;
		}
		if (slot9Filled) {
			player1Score += slot9Score;
		}
		
		return player1Score;
	}
	
	public boolean isFoursFilled(String playerName) {
		
		// Only an index of 1 selects the player's own field; every other index reads the
		// opponent's.
		int currentPlayer = playerIndex(playerName);
		return currentPlayer == 1 ? foursFilled : foursFilledOpponent;
	}
	
	public boolean isTwosFilled(String playerName) {
		
		int currentPlayer = playerIndex(playerName);
		return currentPlayer == 1 ? twosFilled : twosFilledOpponent;
	}	
	
	public boolean isThreesFilled(String playerName) {
		
		int currentPlayer = playerIndex(playerName);
		return currentPlayer == 1 ? threesFilled : threesFilledOpponent;
	}	

	public boolean isChanceFilled(String playerName) {
		
		int currentPlayer = playerIndex(playerName);
		// Reads slot8Filled or opponentSlot8Filled, the same flags the totals check before adding
		// slot8Score.
		return currentPlayer == 1 ? slot8Filled : opponentSlot8Filled;
	}	

	public boolean isOnesFilled(String playerName) {
		
		int currentPlayer = playerIndex(playerName);
		return currentPlayer == 1 ? onesFilled : onesFilledOpponent;
	}	
	
	public boolean isFivesFilled(String playerName) {
		int currentPlayer = playerIndex(playerName);
		return currentPlayer == 1 ? fivesFilled : fivesFilledOpponent;
	}
	
	public int getSixes(String playerName) {
		int currentPlayer = playerIndex(playerName);
		return  currentPlayer == 1 ? sixesScore : sixesScoreOpponent;
	}
	
	/**
	 * No flag changes; a second call overwrites the earlier value.
	 */
	public void setSixes(String playerName, int sixesValue) {
		int currentPlayer = playerIndex(playerName);
		
		if (currentPlayer == 1 ) {
			sixesScore = sixesValue;
		} else {
			sixesScoreOpponent = sixesValue;
		}
	}

	public void setOnes(String playerName, int onesValue) {
		int currentPlayer = playerIndex(playerName);
		// Setting marks the category filled, so its score joins the totals. A second call
		// overwrites the score and leaves the flag set.
		if (currentPlayer == 1) {
			onesScore = onesValue;
			onesFilled = true;
		} else {
			onesScoreOpponent = onesValue;
			onesFilledOpponent = true;
		}
	}

	public void setTwos(String playerName, int twosValue) {
		int currentPlayer = playerIndex(playerName);
		if (currentPlayer == 1) {
			twosScore = twosValue;
			twosFilled = true;
		} else {
			twosScoreOpponent = twosValue;
			twosFilledOpponent = true;
		}
	}
	
	public void setFours(String playerName, int foursValue) {
		int currentPlayer = playerIndex(playerName);
		if (currentPlayer == 1) {
			foursScore = foursValue;
			foursFilled = true;
		} else {
			foursScoreOpponent = foursValue;
			foursFilledOpponent = true;
		}
	}
	
	public void setThrees(String playerName, int threesValue) {
		int currentPlayer = playerIndex(playerName);
		if (currentPlayer == 1) {
			threesScore = threesValue;
			threesFilled = true;
		} else {
			threesScoreOpponent = threesValue;
			threesFilledOpponent = true;
		}
	}
	
	@Override
	public int totalScoreOpponent() {
		// Mirrors totalScore over the opponent's fields and opponentSlot flags.
		int player2Score = upperSubtotalOpponent() + upperBonusOpponent();
		
		if (opponentSlot1Filled) {
			player2Score += opponentSlot1Score;
		}
		if (opponentSlot2Filled)  {
			player2Score += opponentSlot2Score;
		}
		if (onesFilledOpponent) {
			player2Score += onesScoreOpponent;
		}
		if (opponentSlot3Filled) {
			player2Score += opponentSlot3Score;
		}
		if (opponentSlot4Filled) {
			player2Score += opponentSlot4Score;
		}		
		if (twosFilledOpponent) {
			player2Score += twosScoreOpponent;
		}	
		if (opponentSlot5Filled) {
			player2Score += opponentSlot5Score;
		}
		if (opponentSlot6Filled) {
			player2Score += opponentSlot6Score;
		}		
		if (threesFilledOpponent) {
			player2Score += threesScoreOpponent;
		}
		if (opponentSlot7Filled) {
			player2Score += opponentSlot7Score;
		}
		if (foursFilledOpponent) {
			player2Score += foursScoreOpponent;
		}
		if (fivesFilledOpponent) {
			player2Score += fivesScoreOpponent;
		}
		if (opponentSlot8Filled) {
			player2Score += opponentSlot8Score;
		}		
		if (opponentSlot9Filled) {
			player2Score += opponentSlot9Score;
		}
		
		return player2Score;
	}
	
	public void setFives(String playerName, int fivesValue) {
		int currentPlayer = playerIndex(playerName);
		if (currentPlayer == 1) {
			fivesScore = fivesValue;
			fivesFilled = true;
		} else {
			fivesScoreOpponent = fivesValue;
			fivesFilledOpponent = true;
		}
	}	

	@Override
	public int upperBonus() {
		// The subtotal is read fresh on each call, so the bonus follows entries made later.
		int subTotal = upperSubtotal();		
		return subTotal >= UPPER_BONUS_THRESHOLD ? UPPER_BONUS : 0; // Threshold 84
	}
	
	@Override
	public int upperBonusOpponent() {
		int subTotal = upperSubtotalOpponent();		
		return subTotal >= UPPER_BONUS_THRESHOLD ? UPPER_BONUS : 0; // Threshold 84
	}
	
	@Override
	public boolean isComplete() {
		// The && chain returns false at the first unset flag, whether it belongs to either player
		// or is one of the extraFilled flags from BaseScoreSheet.
		return extraFilled1 && extraFilled2 && extraFilled3 &&
				 extraFilled4 && extraFilled5 && extraFilled6 &&
				 slot1Filled && slot2Filled &&
				 onesFilled &&
				 slot3Filled && slot4Filled &&
				 twosFilled && 
				 slot5Filled && slot6Filled &&
				 threesFilled && 
				 slot7Filled && foursFilled && 
				 fivesFilled && slot8Filled &&
				 slot9Filled &&
				 extraFilled7 &&
				 extraFilled8 && extraFilled9 &&
				 extraFilled10 && extraFilled11 &&
				 extraFilled12 && opponentSlot1Filled &&
				 opponentSlot2Filled && onesFilledOpponent
				 && opponentSlot3Filled && 
				 opponentSlot4Filled && twosFilledOpponent
				 && opponentSlot5Filled && 
				 opponentSlot6Filled && threesFilledOpponent
				 && opponentSlot7Filled && 
				 foursFilledOpponent && fivesFilledOpponent
				 && opponentSlot8Filled && 
				 opponentSlot9Filled;
	}	

}

package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.R;
import com.dradebex.game.GameLayout3;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;

/**
 * This is the game board screen. The nested listeners handle the roll button and taps on each of
 * the five dice.
 */
public class YahtzeeGameBoardActivity extends Activity {
	private ImageView	backButton, menuButton, bannerImage, backgroundImage,
			adsHeaderImage, diceImage1, diceAnimImage4, diceAnimImage5,
			lockImage5, boardImage, boardOverlayImage, rollButton;
	private Button		fivesButton, smallStraightButton,
			threeOfKindButton, fourOfKindButton, largeStraightButton, chanceButton;
	private Button		actionButton;
	private TextView	upperTotalView, bestScoreView, averageScoreView,
			lowerTotalView, fivesScore, fourOfKindText, levelView, hintText,
			finishedImage, hold2Label, hold3Label, hold4Label, scoreText;
	private boolean		isPaused		= false;
	private DisplayMetrics	displayMetrics	= null;
	private GameLayout3 gameBoard;
	private RelativeLayout boardLayout;
	private Drawable diceDrawables[];
	private boolean	dieHeldFlag		= false,
			animating		= false, dieFourRolling = false;

	/**
	 * This handles the roll button. Each early return ends the tap before any dice or labels
	 * change.
	 */
	class RollClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The button is disabled before any check so that repeated taps are ignored while this
			// one is handled. Within this method it is re-enabled only on the all-held path.
			getRollImage(YahtzeeGameBoardActivity.this).setClickable(false);
            getRollImage(YahtzeeGameBoardActivity.this).setEnabled(false);
			
			// When getAdReady is true, nothing is rolled, and the button stays disabled and shows
			// roll_disabled.
			if (getAdReady(YahtzeeGameBoardActivity.this)){
                getRollImage(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
                        loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
                return;
            }
            
            // A u0() of zero ends the tap the same way: no roll, and the button stays disabled.
            if (getGameEngine(YahtzeeGameBoardActivity.this).u0() == 0){
                getRollImage(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
                        loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
                return;
            }
			
			// All five dice are held, so there is nothing to roll
			if(getBoardLocked(YahtzeeGameBoardActivity.this) && getHelpShown(YahtzeeGameBoardActivity.this) && 
                    getGameOver(YahtzeeGameBoardActivity.this) && getScoreSubmitted(YahtzeeGameBoardActivity.this)
                    && getRoundStarted(YahtzeeGameBoardActivity.this) ){
				
				
				// The button is re-enabled here because nothing was rolled. The other early
				// returns leave it disabled.
				AppUtils.showMessageDialog(YahtzeeGameBoardActivity.this, getString(R.string.yatzy_world), getString(R.string.all_dices));
				getRollImage(YahtzeeGameBoardActivity.this).setClickable(true);
                getRollImage(YahtzeeGameBoardActivity.this).setEnabled(true);
				return;
			}

			// This image is swapped only after every early-return check, so the all-held path
			// keeps its current image.
			getRollImage(YahtzeeGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().
		            loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), "roll_disabled"));
			
			// The earlier message and the score highlights, selection and suggestions are cleared
			// before the new roll, so none of them stay on screen next to the new dice.
			setLastMessage(YahtzeeGameBoardActivity.this,"");
			
			clearScoreHighlights(YahtzeeGameBoardActivity.this);
			clearSelectedScore(YahtzeeGameBoardActivity.this);
			hideScoreSuggestions(YahtzeeGameBoardActivity.this);
			disableScoreButtons(YahtzeeGameBoardActivity.this);

			// u0() is read again below, after this call, to build the status and counter text, so
			// this call must come first.
			getGameEngine(YahtzeeGameBoardActivity.this).P2(getGameEngine(YahtzeeGameBoardActivity.this).u0()-1);

			String	diceString	= "";

			// For example, if u0() is 2 here, throws_left is formatted with 2. At 0,
			// no_throws_left is shown and the counter text is hidden instead.
			if (getGameEngine(YahtzeeGameBoardActivity.this).u0() > 0)
				diceString = String.format(
						getString(R.string.throws_left),
						getGameEngine(YahtzeeGameBoardActivity.this).u0());
			else
				diceString = getString(R.string.no_throws_left);

			getStatusLabel(YahtzeeGameBoardActivity.this).setText(diceString);
			// A TextView scrolls a marquee only while it is selected.
			getStatusLabel(YahtzeeGameBoardActivity.this).setSelected(true);
			
			if (getGameEngine(YahtzeeGameBoardActivity.this).u0() > 0)
                getScoreText(YahtzeeGameBoardActivity.this).setText(String.format(getString(R.string.chat_counter),
                        getGameEngine(YahtzeeGameBoardActivity.this).u0()));
            else
                getScoreText(YahtzeeGameBoardActivity.this).setVisibility(View.INVISIBLE);
			
			
			updateRollButton(YahtzeeGameBoardActivity.this);
			
			// The animation starts unless all five of these flags are true at once.
			if (!getTurnFinished(YahtzeeGameBoardActivity.this) || !getDiceRolling(YahtzeeGameBoardActivity.this) || 
			        !getAutoRoll(YahtzeeGameBoardActivity.this) ||
			        !getShowingResult(YahtzeeGameBoardActivity.this) || !getPendingAd(YahtzeeGameBoardActivity.this)){
			    startRollAnimation(YahtzeeGameBoardActivity.this);
			}
			
		}
	}

	/**
	 * Die 1 ignores taps once getTurnFinished is true, and also while its view is not clickable.
	 */
	class Die1ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getTurnFinished(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDieOneImage(YahtzeeGameBoardActivity.this).isClickable()) {
				onDieOneTapped(YahtzeeGameBoardActivity.this);
				
				// The flag is toggled first because the hold marker and the face image below both
				// read the new value.
				setBoardLocked(YahtzeeGameBoardActivity.this, !getBoardLocked(YahtzeeGameBoardActivity.this));
				
				getDieOneHoldMarker(YahtzeeGameBoardActivity.this).setVisibility(getBoardLocked(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				// The tag is unboxed with a cast, so it must be a non-null Integer, or this
				// throws. A positive tag is used as the face value, and 0 or less falls back to
				// getDieValue for die 1. For example, a tag of 4 draws face 4, and a tag of 0
				// draws whatever getDieValue(…, 1) returns.
				if ((Integer) getDieOneImage(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getBoardLocked(YahtzeeGameBoardActivity.this), 
							(int) (Integer) getDieOneImage(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getBoardLocked(YahtzeeGameBoardActivity.this),
							getDieValue(YahtzeeGameBoardActivity.this, 1));
				
				// On OutOfMemoryError the same load is tried exactly once more. If that also
				// fails, the error leaves the click handler.
				try {
					getDieOneImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDieOneImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

	class Die2ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getDiceRolling(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDieTwoImage(YahtzeeGameBoardActivity.this).isClickable()) {
				onDieTwoTapped(YahtzeeGameBoardActivity.this);
				
				setDieTwoAnimated(YahtzeeGameBoardActivity.this, !getHelpShown(YahtzeeGameBoardActivity.this));
				
				getDieTwoHoldMarker(YahtzeeGameBoardActivity.this).setVisibility(getHelpShown(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDieTwoImage(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getHelpShown(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDieTwoImage(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getHelpShown(YahtzeeGameBoardActivity.this),
							getDieValue(YahtzeeGameBoardActivity.this, 2));
				
				try {
					getDieTwoImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDieTwoImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

	class Die3ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getAutoRoll(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDieThreeImage(YahtzeeGameBoardActivity.this).isClickable()) {
				onDieThreeTapped(YahtzeeGameBoardActivity.this);
				
				setDieThreeAnimated(YahtzeeGameBoardActivity.this, !getGameOver(YahtzeeGameBoardActivity.this));
				
				getDieThreeHoldMarker(YahtzeeGameBoardActivity.this).setVisibility(getGameOver(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDieThreeImage(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getGameOver(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDieThreeImage(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getGameOver(YahtzeeGameBoardActivity.this),
							getDieValue(YahtzeeGameBoardActivity.this, 3));
				
				try {
					getDieThreeImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDieThreeImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

	class Die4ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getShowingResult(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDieFourImage(YahtzeeGameBoardActivity.this).isClickable()) {
				onDieFourTapped(YahtzeeGameBoardActivity.this);
				
				setDieFourAnimated(YahtzeeGameBoardActivity.this, !getScoreSubmitted(YahtzeeGameBoardActivity.this));
				
				getDieFourHoldMarker(YahtzeeGameBoardActivity.this).setVisibility(getScoreSubmitted(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDieFourImage(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getScoreSubmitted(YahtzeeGameBoardActivity.this),
							(int) (Integer) getDieFourImage(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getScoreSubmitted(YahtzeeGameBoardActivity.this),
							getDieValue(YahtzeeGameBoardActivity.this, 4));
				
				try {
					getDieFourImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDieFourImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

	/**
	 * This follows the same toggle-then-redraw order as die 1, with getRoundStarted as the held
	 * flag. It ignores taps while getPendingAd is true.
	 */
	class Die5ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if(getPendingAd(YahtzeeGameBoardActivity.this))
				return;
			
			if (getDieFiveImage(YahtzeeGameBoardActivity.this).isClickable()) {
				onDieFiveTapped(YahtzeeGameBoardActivity.this);
				
				setRoundStarted(YahtzeeGameBoardActivity.this, !getRoundStarted(YahtzeeGameBoardActivity.this));
				
				getDieFiveHoldMarker(YahtzeeGameBoardActivity.this).setVisibility(getRoundStarted(YahtzeeGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

				String diceImageName	= "";

				if ((Integer) getDieFiveImage(YahtzeeGameBoardActivity.this).getTag() > 0)
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getRoundStarted(YahtzeeGameBoardActivity.this), 
							(int) (Integer) getDieFiveImage(YahtzeeGameBoardActivity.this).getTag());
				else
					diceImageName = getDieImageName(YahtzeeGameBoardActivity.this, getRoundStarted(YahtzeeGameBoardActivity.this),
							getDieValue(YahtzeeGameBoardActivity.this, 5));
				
				try {
					getDieFiveImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				} catch (OutOfMemoryError e) {
					getDieFiveImage(YahtzeeGameBoardActivity.this).setImageDrawable(
							 DrawableCache.getInstance().
					              loadDrawable(YahtzeeGameBoardActivity.this.getApplicationContext(), diceImageName));
				}
			}
		}
	}

}

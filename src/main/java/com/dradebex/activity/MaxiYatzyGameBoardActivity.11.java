package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.game.GameLayout2;
import com.dradebex.utils.DrawableCache;

// Game board for Maxi Yatzy: hold labels and icons for the six dice, the action buttons,
// and the click listeners that toggle each die's hold state.
public class MaxiYatzyGameBoardActivity extends Activity {

    private TextView die1HoldLabel;
    private TextView die2HoldLabel;
    private TextView die3HoldLabel;
    private ImageView backButtonImage;
    private ImageView menuButton;
    private TextView die4HoldLabel;
    private TextView bonusLabel2;
    private TextView bonusLabel3;
    private TextView die5HoldLabel;
    private TextView chatCounter;
    private TextView extraValueLabelSix;
    private TextView die6HoldLabel;
    private GameLayout2 game;
    private RelativeLayout boardLayout;
    private Drawable[] diceDrawables2;
    private ImageView bannerImage;
    private TextView statusLabel;
    private ImageView backButton;
    private Button actionButton1;
    private ImageView rollButton;
    private ImageView die3Image;
    private ImageView diceAnimImage6;
    private Button actionButton4;
    private Button actionButton5;
    private Button actionButton6;
    private Button actionButton7;
    private Button actionButton8;
    private Button actionButton9;
    private boolean isBusy = false;

    /**
     * Toggles hold for die 1. All six listeners repeat the same steps: guard, refresh call, flag
     * flip, overlay visibility, then image reload. They differ only in the accessors they call and
     * the face index, 1 to 6, passed to getFaceValue.
     */
    class Die1HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // While this returns true, the click is ignored completely, including the refresh and
            // the toggle below.
            if (isHoldFlagY(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            // A die icon that is not clickable ignores taps and nothing changes.
            if (getDiceIcon2(MaxiYatzyGameBoardActivity.this).isClickable()) {
                // Runs before the flag flips, so it still sees the hold state from before this
                // click.
                updateScoreRows(MaxiYatzyGameBoardActivity.this);
                // Flips the hold state. Everything below reads it back, so the overlay and the
                // image both show the state after this click.
                setHoldFlagS(MaxiYatzyGameBoardActivity.this, !isHoldFlagS(MaxiYatzyGameBoardActivity.this));
                getBoardImage1(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isHoldFlagS(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                // The tag must hold an Integer. Unboxing a missing tag throws
                // NullPointerException, and a tag of any other type throws ClassCastException.
                // Either one escapes onClick.
                int tag = (Integer) getDiceIcon2(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                // A positive tag picks the image directly. A tag of zero or below falls back to
                // the current face value of die 1.
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isHoldFlagS(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isHoldFlagS(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,1));
                }
                // There is only one retry. If the second load also runs out of memory, the error
                // leaves onClick uncaught, after the flag and overlay have already changed.
                try {
                    getDiceIcon2(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    // Retry once if loading the image ran out of memory.
                    getDiceIcon2(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }
    }

    /**
     * Same steps as Die1HoldListener for die 2, with face index 2.
     */
    class Die2HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isHoldFlagZ(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceIcon3(MaxiYatzyGameBoardActivity.this).isClickable()) {
                // Runs before the flag flips, as in die 1.
                refreshBoard2(MaxiYatzyGameBoardActivity.this);
                setHoldFlagT(MaxiYatzyGameBoardActivity.this, !isHoldFlagT(MaxiYatzyGameBoardActivity.this));
                getBoardImage3(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isHoldFlagT(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                // Same Integer tag requirement as die 1.
                int tag = (Integer) getDiceIcon3(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this, isHoldFlagT(MaxiYatzyGameBoardActivity.this) ,tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isHoldFlagT(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,2));
                }
                // Same single retry as die 1; a second OutOfMemoryError is not caught.
                try {
                    getDiceIcon3(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceIcon3(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same steps for die 3, with face index 3.
     */
    class Die3HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isBlocked(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceIcon4(MaxiYatzyGameBoardActivity.this).isClickable()) {
                showFinalScore(MaxiYatzyGameBoardActivity.this);
                // The new value is the negation of isDiceLocked, and that same getter drives the
                // overlay and the image below. Both follow whatever it reports after setHoldFlagU.
                setHoldFlagU(MaxiYatzyGameBoardActivity.this, !isDiceLocked(MaxiYatzyGameBoardActivity.this));
                getBoardImage4(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isDiceLocked(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceIcon4(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDiceLocked(MaxiYatzyGameBoardActivity.this) ,tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isDiceLocked(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,3));
                }
                // Same single retry as die 1.
                try {
                    getDiceIcon4(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceIcon4(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same steps for die 4, with face index 4.
     */
    class Die4HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isPaused2(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImageOne(MaxiYatzyGameBoardActivity.this).isClickable()) {
                animateDiceRoll(MaxiYatzyGameBoardActivity.this);
                // The negation of isScoreSelected is stored through setHoldFlagV, and
                // isScoreSelected then drives the overlay and the image.
                setHoldFlagV(MaxiYatzyGameBoardActivity.this, !isScoreSelected(MaxiYatzyGameBoardActivity.this));
                getBoardImage5(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isScoreSelected(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImageOne(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName =
                            getDiceImageName(MaxiYatzyGameBoardActivity.this,
                                    isScoreSelected(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isScoreSelected(MaxiYatzyGameBoardActivity.this),
                            getFaceValue(MaxiYatzyGameBoardActivity.this,4));
                }
                try {
                    getDiceImageOne(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImageOne(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same steps for die 5, with face index 5.
     */
    class Die5HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAdShown(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImageTwo(MaxiYatzyGameBoardActivity.this).isClickable()) {
                animateScoreFlash(MaxiYatzyGameBoardActivity.this);
                // The negation of isBonusShown is stored through setHoldFlagW, and isBonusShown
                // then drives the overlay and the image.
                setHoldFlagW(MaxiYatzyGameBoardActivity.this, !isBonusShown(MaxiYatzyGameBoardActivity.this));
                getBoardImage6(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isBonusShown(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImageTwo(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isBonusShown(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    imageName =
                            getDiceImageName(MaxiYatzyGameBoardActivity.this,
                                    isBonusShown(MaxiYatzyGameBoardActivity.this),
                                    getFaceValue(MaxiYatzyGameBoardActivity.this,5));
                }
                try {
                    getDiceImageTwo(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImageTwo(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

    /**
     * Same steps for die 6, with face index 6.
     */
    class Die6HoldListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isSoundOn(MaxiYatzyGameBoardActivity.this)) {
                return;
            }
            if (getDiceImageThree(MaxiYatzyGameBoardActivity.this).isClickable()) {
                startNewRound(MaxiYatzyGameBoardActivity.this);
                // The negation of isGameOver is stored through setHoldFlagX, and isGameOver then
                // drives the overlay and the image.
                setHoldFlagX(MaxiYatzyGameBoardActivity.this, !isGameOver(MaxiYatzyGameBoardActivity.this));
                getBoardImage7(MaxiYatzyGameBoardActivity.this)
                        .setVisibility(isGameOver(MaxiYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);

                int tag = (Integer) getDiceImageThree(MaxiYatzyGameBoardActivity.this).getTag();
                String imageName = null;
                if (tag > 0) {
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isGameOver(MaxiYatzyGameBoardActivity.this), tag);
                } else {
                    // A tag of zero or below falls back to the face value of die 6.
                    imageName = getDiceImageName(MaxiYatzyGameBoardActivity.this,
                            isGameOver(MaxiYatzyGameBoardActivity.this), getFaceValue(MaxiYatzyGameBoardActivity.this,6));
                }
                try {
                    getDiceImageThree(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                } catch (OutOfMemoryError oom) {
                    getDiceImageThree(MaxiYatzyGameBoardActivity.this).setImageDrawable(
                            DrawableCache.getInstance()
                                    .loadDrawable(MaxiYatzyGameBoardActivity.this.getApplicationContext(), imageName));
                }
            }
        }

    }

}

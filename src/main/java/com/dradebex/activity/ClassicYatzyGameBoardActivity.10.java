package com.dradebex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dradebex.game.GameLayout;
import com.dradebex.utils.DrawableCache;

// Holds the four nested click listeners for the dice images, which toggle the hold state
// of each die, show or hide its hold marker and refresh its picture.
public class ClassicYatzyGameBoardActivity extends Activity {
    private TextView boardACategory1;
    private TextView boardACategory2;
    private TextView boardACategory3;
    private TextView boardACategory4;
    private ImageView diceAnimImage1;
    private ImageView diceAnimImage2;
    private ImageView diceAnimImage3;
    private ImageView diceAnimImage4;
    private Button onesButton;
    private Button twosButton;
    private GameLayout gameEngine;
    private Button threesButton;
    private RelativeLayout boardLayout;
    private Button fourthButton;
    private Button fifthButton;
    private Button sixthButton;
    private ImageView boardBackground;
    private ImageView boardBanner;
    private ImageView boardBImage;
    private ImageView rollImage;
    private ImageView menuButton;
    private Drawable[] diceDrawables;
    private boolean busy = false;

    /**
     * Toggles die 1 and redraws it. The other three listeners repeat this sequence with their own
     * guard flag, image, marker and score slot.
     */
    class Die1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // While this flag is set, the click is dropped before any clickability check.
            if (isRoundStarted(ClassicYatzyGameBoardActivity.this)) {
                return;
            }

            // Only a clickable die image reacts; otherwise the click does nothing.
            if (getHintImage(ClassicYatzyGameBoardActivity.this).isClickable()) {
                prepareDie1Toggle(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                // Passes the negation of the current die-one flag. The flag is read again below
                // for the marker and the image name, so those reads must stay after this call to
                // show the resulting state.
                setRolling(activity, !isDieOneLocked(activity));
                getDiceImage3(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(isDieOneLocked(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                // The tag must hold an Integer, because a null or non-Integer tag throws on this
                // cast. A positive tag picks the face directly; zero or less falls back to the
                // stored score.
                int index = (Integer) getHintImage(ClassicYatzyGameBoardActivity.this).getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, isDieOneLocked(activity), index);
                } else {
                    // Die 1 reads score slot 2, and each later listener reads one slot higher, so
                    // die 4 reads slot 5.
                    imgName = getDiceImageName(activity, isDieOneLocked(activity), getDiceScore(activity, 2));
                }
                // If the first load runs out of memory, the same load is tried once more. A second
                // OutOfMemoryError is not caught here.
                try {
                    getHintImage(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    getHintImage(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence as Die1ClickListener for die 2, falling back to score slot 3.
     */
    class Die2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isScoreLocked(ClassicYatzyGameBoardActivity.this)) {
                return;
            }

            if (getScoreBoardImage(ClassicYatzyGameBoardActivity.this).isClickable()) {
                prepareDie2Toggle(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setScoring(activity, !isDieTwoLocked(activity));
                getDiceImage4(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(isDieTwoLocked(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) getScoreBoardImage(ClassicYatzyGameBoardActivity.this).getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, isDieTwoLocked(activity), index);
                } else {
                    imgName = getDiceImageName(activity, isDieTwoLocked(activity), getDiceScore(activity, 3));
                }
                try {
                    getScoreBoardImage(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    getScoreBoardImage(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence for die 3, falling back to score slot 4.
     */
    class Die3ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isBonusAvailable(ClassicYatzyGameBoardActivity.this)) {
                return;
            }

            if (getDieImageOne(ClassicYatzyGameBoardActivity.this).isClickable()) {
                prepareDie3Toggle(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setAnimating(activity, !isDieThreeLocked(activity));
                getDiceImage5(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(isDieThreeLocked(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) getDieImageOne(ClassicYatzyGameBoardActivity.this).getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, isDieThreeLocked(activity), index);
                } else {
                    imgName = getDiceImageName(activity, isDieThreeLocked(activity), getDiceScore(activity, 4));
                }
                try {
                    getDieImageOne(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    getDieImageOne(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }

    /**
     * Same sequence for die 4, falling back to score slot 5.
     */
    class Die4ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isGameOver(ClassicYatzyGameBoardActivity.this)) {
                return;
            }

            if (getDieImageTwo(ClassicYatzyGameBoardActivity.this).isClickable()) {
                prepareDie4Toggle(ClassicYatzyGameBoardActivity.this);
                ClassicYatzyGameBoardActivity activity = ClassicYatzyGameBoardActivity.this;
                setGameOver(activity, !isDieFourLocked(activity));
                getDiceImage6(ClassicYatzyGameBoardActivity.this)
                        .setVisibility(isDieFourLocked(ClassicYatzyGameBoardActivity.this) ? View.VISIBLE : View.INVISIBLE);
                int index = (Integer) getDieImageTwo(ClassicYatzyGameBoardActivity.this).getTag();
                String imgName;
                if (index > 0) {
                    imgName = getDiceImageName(activity, isDieFourLocked(activity), index);
                } else {
                    imgName = getDiceImageName(activity, isDieFourLocked(activity), getDiceScore(activity, 5));
                }
                try {
                    getDieImageTwo(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                } catch (OutOfMemoryError e) {
                    getDieImageTwo(ClassicYatzyGameBoardActivity.this).setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), imgName));
                }
            }
        }
    }
}

package com.dradebex.game;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pixel layout of the Classic Yatzy board: the 18-row score grid on the left 65% of the screen
 * (ones to sixes, sum, bonus, the nine lower categories, total) and the dice area on the right.
 * It has the shape of GameLayout3, under the names the Classic board calls.
 */
public class GameLayout extends GameLayout3 {

	public GameLayout(final int screenWidth, final int screenHeight) {
		super(screenWidth, screenHeight);
	}

	public void layoutLeftTexts(final TextView... names) {
		layoutScoreNames(names);
	}

	public void layoutColumnTexts(final TextView... scoreLabels) {
		layoutScoreLabels(scoreLabels);
	}

	public void layoutHeaderTexts(final TextView... totals) {
		layoutScoreTotals(totals);
	}

	public void layoutButtons(final Button... boxButtons) {
		layoutScoreButtons(boxButtons);
	}

	public void layoutThumbnail(final ImageView background) {
		layoutDiceImage(background);
	}

	public void layoutBadge(final ImageView shadow) {
		layoutDivider(shadow);
	}

	public void layoutHeaderImage(final ImageView backButton) {
		layoutRollIcon(backButton);
	}

	public void layoutLeftImage(final ImageView menuButton) {
		layoutIcon(menuButton);
	}

	public void layoutSideImage(final ImageView chatButton) {
		layoutTopIcon(chatButton);
	}

	public void layoutSideText(final TextView chatCounter) {
		layoutTextLabel(chatCounter);
	}

	public void layoutCaption(final TextView playerTwo) {
		layoutSubLabel(playerTwo);
	}

	public void layoutArcImages(final ImageView... animImages) {
		layoutDice(animImages);
	}

	public void layoutOffsetImages(final ImageView... diceImages) {
		layoutTopIcons(diceImages);
	}

	public void layoutCenterImages(final ImageView[] locks) {
		layoutDiceIcons(locks);
	}

	public void layoutTrailingImage(final ImageView infoBackground) {
		layoutFooterIcon(infoBackground);
	}

	public void layoutTrailingText(final TextView info) {
		layoutFooterText(info);
	}

	public void layoutTitle(final TextView throwsLeft) {
		layoutFooterLabel(throwsLeft);
	}

	public void layoutRollButton(final ImageView rollButton) {
		layoutBottomIcon(rollButton);
	}

	// Category 1..15 to its grid row: the sum and bonus rows sit between sixes and one pair.
	public void layoutColumnImage(final ImageView image, final int category) {
		layoutScoreIcon(image, (category > 6) ? category + 2 : category);
	}
}

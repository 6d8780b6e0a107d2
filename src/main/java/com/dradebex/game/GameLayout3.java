/*
 * Computes pixel rectangles for a portrait game screen and applies them to views that already
 * exist. The screen is split into a left score grid on 65% of the width and a right dice area on
 * 35%. The constructor builds the score column first, because the dice area sizes its 12 rows from
 * the column's 18-row total height, so both regions share one height. Public layout methods
 * delegate to the two inner helpers, and every placement goes through placeView, which writes
 * margins and size into RelativeLayout params.
 */
package com.dradebex.game;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameLayout3 {
	private final int topOffset = 0;
	private final int width;
	private final int height;
	private final ScoreColumnLayout scoreColumn;
	private final DiceAreaLayout diceArea;
	private static final int ROW_COUNT = 18;

	/**
	 * For a 1000×1810 screen the column gets rowHeight 1810/18 = 100 and a total height of 1800,
	 * so 10 pixels stay unused. The dice area then gets left 650, width 350, rowHeight 1800/12 =
	 * 150 and padding 25. The examples below use these numbers.
	 */
	public GameLayout3(final int screenWidth, final int screenHeight) {
		width = screenWidth;
		height = screenHeight;
		scoreColumn = new ScoreColumnLayout(screenWidth, height);
		diceArea = new DiceAreaLayout(screenWidth, scoreColumn.getTotalHeight());
	}

	/**
	 * Reuses the view's current params, so the view must already hold RelativeLayout.LayoutParams
	 * or the cast throws. Fractional doubles are truncated toward zero before they are stored as
	 * margins and size.
	 */
	private void placeView(final View view, final double left, final double top, final double width, final double height) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = (int) left;
		params.topMargin = (int) top;
		params.width = (int) width;
		params.height = (int) height;
		view.setLayoutParams(params);
		view.requestLayout();
	}

	public void layoutDice(final ImageView... boxImages) {
		diceArea.layoutDiceRowSpaced(boxImages);
	}

	public void layoutTopIcons(final ImageView... topIcons) {
		diceArea.layoutDiceRowOffset(topIcons);
	}

	public void layoutBottomIcon(final ImageView smallDieIcon) {
		diceArea.layoutBottomDieIcon(smallDieIcon);
	}

	public void layoutFooterIcon(final ImageView footer2Img) {
		diceArea.layoutFooterDieIcon(footer2Img);
	}

	public void layoutDiceIcons(final ImageView[] icons) {
		diceArea.layoutDiceRowCentered(icons);
	}

	public void layoutRollIcon(final ImageView rollingDieImg) {
		diceArea.layoutRollButtonIcon(rollingDieImg);
	}

	public void layoutTopIcon(final ImageView topIcon) {
		diceArea.layoutTopDieIcon(topIcon);
	}

	public void layoutTextLabel(final TextView rollingText) {
		diceArea.layoutTextCell(rollingText);
	}

	public void layoutFooterText(final TextView footerText) {
		diceArea.layoutFooterTextLabel(footerText);
	}

	public void layoutIcon(final ImageView sideIcon) {
		diceArea.layoutSideIcon(sideIcon);
	}

	public void layoutLabel(final TextView label) {
		diceArea.layoutSideLabel(label);
	}

	public void layoutSubLabel(final TextView number) {
		diceArea.layoutSideSubLabel(number);
	}

	public void layoutFooterLabel(final TextView number) {
		diceArea.layoutFooterSubLabel(number);
	}

	public void layoutScoreIcon(final ImageView imageView, final int row) {
		scoreColumn.layoutRowIcon(imageView, row);
	}

	// Category 1..15 to its grid row: the sum and bonus rows sit between sixes and one pair.
	public void layoutColumnImage(final ImageView image, final int category) {
		// Rows here are 1-based, as layoutRowIcon expects: category 6 stays on row 6, category 7
		// lands on row 9 and category 15 on row 17.
		layoutScoreIcon(image, (category > 6) ? category + 2 : category);
	}

	public void layoutScoreButtons(final Button... boxButtons) {
		scoreColumn.layoutGridLabels(boxButtons);
	}

	public void layoutScoreNames(final TextView... names) {
		scoreColumn.layoutFirstColumn(names);
	}

	public void layoutScoreLabels(final TextView... scoreLabels) {
		scoreColumn.layoutSecondColumn(scoreLabels);
	}

	public void layoutScoreTotals(final TextView... totals) {
		scoreColumn.layoutThirdColumn(totals);
	}

	public void layoutDiceImage(final ImageView diceImg) {
		// Covers the whole dice strip down the full grid height, e.g. at 650,0 sized 350×1800.
		placeView(diceImg, diceArea.getLeft(), 0, diceArea.getSideWidth(), scoreColumn.getTotalHeight());
	}

	public void layoutDivider(final ImageView divider) {
		// A 6-pixel strip whose left edge sits at the score column's right edge (x 650 in the
		// example), running the full grid height.
		placeView(divider, scoreColumn.getWidth(), 0, 6, scoreColumn.getTotalHeight());
	}
	/**
	 * Divides the right-hand strip into 12 equal rows over the score grid's total height; padding
	 * is a sixth of a row and nudges bands up or down. It is non-static, so it can call the outer
	 * placeView and read the outer scoreColumn.
	 */
	public class DiceAreaLayout {
		private int rows;
		private final int left;
		private final int top;
		private int spacing;
		private final int sideWidth;
		private final int rowHeight;
		private final int totalHeight;
		private final int padding;

		public DiceAreaLayout(final int screenWidth, final int totalHeight) {
			this.rows = 12;
			// left is taken as screenWidth minus the truncated width, so the strip still ends at
			// the screen edge: a 999-pixel screen gives width 349 and left 650.
			this.sideWidth=(int)(screenWidth*0.35);
			this.totalHeight=totalHeight;
			this.left=screenWidth-this.sideWidth;
			this.top=0;
			this.rowHeight = totalHeight / this.rows;
			this.padding=this.rowHeight/6;
		}

		public void layoutDiceRowSpaced(final ImageView[] boxImages) {
			// Dice stack between 3 rows minus 3 paddings and 10.5 rows, which is 375 to 1575 in
			// the example.
			final double start = this.rowHeight * 3 + this.top - this.padding*3;
			final double end = this.top + (this.rows-2) * this.rowHeight  +this.rowHeight/2;
			final SpreadCalculator spread = new SpreadCalculator(start, end, boxImages.length);
			// Despite its name, this local holds the full step. With five views the step is 144,
			// so each view is 2×144+25 = 313 pixels square and starts 159 pixels left of and above
			// its spread point; the first view's top is 527-159 = 368.
			final double halfStep = spread.getStep();
			int x = 1;
			for (final ImageView img : boxImages) {
				final double center = spread.positionOf(x);
				placeView(img, (int) (this.left + this.sideWidth / 2 - halfStep)-15, (int) (center - halfStep)-15, (int) (halfStep * 2)+25, (int) (halfStep * 2)+25);
				x++;
			}
		}

		public void layoutDiceRowOffset(final ImageView[] topIcons) {
			final double start = this.rowHeight * 3 + this.top - this.padding*3;
			final double end = this.top + (this.rows-2) * this.rowHeight  +this.rowHeight/2;
			final SpreadCalculator spread = new SpreadCalculator(start, end, topIcons.length);
			// Here the local is step minus 2 (142 for five views). That gives 282-pixel squares
			// starting 142 pixels left of and above the spread point, which fit inside the boxes
			// of the spaced row.
			final double halfStep = spread.getStep()-2;
			int x = 1;
			for (final ImageView img : topIcons) {
				final double center = spread.positionOf(x);
				placeView(img, (int) (this.left + this.sideWidth / 2 - halfStep), (int) (center - halfStep), (int) (halfStep * 2)-2, (int) (halfStep * 2)-2);
				x++;
			}
		}

		public void layoutDiceRowCentered(final ImageView[] icons) {
			final double start = this.rowHeight * 3 + this.top - this.padding*3;
			final double end = this.top + (this.rows-2) * this.rowHeight  +this.rowHeight/2;
			final SpreadCalculator spread = new SpreadCalculator(start, end, icons.length);
			final double halfStep = spread.getStep();
			int x = 1;
			for (final ImageView img : icons) {
				final double center = spread.positionOf(x);
				// The view's top-left corner is put at the strip's horizontal centre and at the
				// spread point itself, and it is sized one step (144) square.
				placeView(img, this.left + this.sideWidth / 2, (int) (center), (int) (halfStep), (int) (halfStep));
				x++;
			}
		}

		public void layoutBottomDieIcon(final ImageView bottomIcon) {
			final int totalHeight = GameLayout3.this.scoreColumn.getTotalHeight();
			// Bottom band, rowHeight plus padding tall and ending at the grid's bottom: top
			// 1800-175 = 1625, height 175.
			placeView(bottomIcon, this.left, totalHeight-(this.rowHeight + this.padding), this.sideWidth, this.rowHeight + this.padding);
		}

		public void layoutFooterDieIcon(final ImageView bottomIcon) {
			final int totalHeight = GameLayout3.this.scoreColumn.getTotalHeight();
			// Sits directly above the bottom band: top 1800-75-175 = 1550, height 75, so it ends
			// at 1625, where layoutBottomDieIcon starts.
			placeView(bottomIcon, this.left, totalHeight-this.rowHeight/2- (this.padding+this.rowHeight), this.sideWidth, this.rowHeight/2);
		}

		public void layoutFooterTextLabel(final TextView rollingText) {
			final int totalHeight = GameLayout3.this.scoreColumn.getTotalHeight();
			// Uses the same rectangle as layoutFooterDieIcon, so the footer text lies over the
			// footer image.
			placeView(rollingText, this.left, totalHeight-this.rowHeight/2-  (this.padding+this.rowHeight), this.sideWidth, this.rowHeight/2);
		}

		public void layoutRollButtonIcon(final ImageView rollingDieImg) {
			// Left half of the first row, shortened by one padding (175×125 at the top in the
			// example); layoutSideIcon fills the right half.
			placeView(rollingDieImg, this.left, this.top, this.sideWidth/2, this.rowHeight - (this.padding));
		}

		public void layoutTopDieIcon(final ImageView topIcon) {
			// Full-width band that starts where the first-row icons end (y 125) and is as tall as
			// they are.
			placeView(topIcon, this.left, this.top + this.rowHeight - (this.padding), this.sideWidth, this.rowHeight - (this.padding));
		}

		public void layoutTextCell(final TextView rollingText) {
			// Small cell at the right end of that band: x = 650+350-75-5 = 920, width 87, height
			// 80.
			placeView(rollingText, this.left + this.sideWidth-this.rowHeight/2-5, this.top + this.rowHeight - (this.padding), this.rowHeight/2+12, this.rowHeight/2+5);
		}

		public void layoutSideIcon(final ImageView sideIcon) {
			// With an odd sideWidth such as 351 the left half is 175 wide, and the +1 makes this
			// half 176 so it reaches the strip's right edge.
			placeView(sideIcon, this.left + this.sideWidth/2, this.top, this.sideWidth/2+1, this.rowHeight - (this.padding));
		}

		public void layoutSideLabel(final TextView label) {
			// The top is 2 rows minus half a row plus padding (250); layoutSideSubLabel starts at
			// 325, exactly where this 75-pixel label ends.
			placeView(label, this.left, this.top + this.rowHeight * 2 - this.rowHeight/2+this.padding, this.sideWidth, this.rowHeight/2);
		}

		public void layoutSideSubLabel(final TextView number) {
			placeView(number, this.left, this.top + this.rowHeight * 2+this.padding, this.sideWidth, this.rowHeight/2);
		}

		public void layoutFooterSubLabel(final TextView number) {
			// Same x and size as layoutTextCell, but at 11 rows minus padding (1625), the top edge
			// of the bottom die band.
			placeView(number, this.left + this.sideWidth-this.rowHeight/2-5, this.top + (this.rows-1) * this.rowHeight-this.padding, this.rowHeight/2+12, this.rowHeight/2+5);
		}

		public int getLeft() {
			return this.left;
		}

		public int getSideWidth() {
			return this.sideWidth;
		}

		/**
		 * Spaces count equal boxes over [start, end]: 60% of the span goes to the boxes, and 40%
		 * to count + 1 equal gaps, one before each box and one after the last.
		 */
		class SpreadCalculator {
			private static final int MAX_SPAN = 60;
			private final int count;
			private final double start;
			private final double end;
			private final double span;
			private final double step;
			private final double gap;
			private final double halfStep;

			/**
			 * With count 0 the divisions give an infinite step, but callers only call positionOf
			 * inside their per-view loops, so an empty array places nothing.
			 */
			@SuppressWarnings("all")
			public SpreadCalculator(final double start, final double end, final int count) {
				this.start = start;
				this.end = end;
				this.span = end - start;
				this.count = count;
				// reserve 60% of span for boxes
				this.step = this.span * .6 / count;
				// remaining 40% split into count + 1 gaps
				this.gap = this.span * .4 / (count + 1);
				this.halfStep = this.step / 2.0;
			}

			/**
			 * Returns the centre of the box at 1-based index: start plus index gaps, plus index-1
			 * boxes, plus half a box. With start 375, span 1200 and five boxes (step 144, gap 80),
			 * box 1 centres at 527 and box 5 at 1423; its bottom at 1495 plus the last gap of 80
			 * reaches end 1575.
			 */
			public double positionOf(final int index) {
				final double gaps = index * this.gap;
				final double boxes = (index - 1) * this.step;
				return this.start + gaps + boxes + this.halfStep;
			}

			public double getStep() {
				return this.step;
			}
		}
	}

	/**
	 * Lays out an 18-row grid on the left 65% of the screen, with columns at 60%, 20% and 20% of
	 * that width. Row height is the integer part of height/18, so the grid can end a few pixels
	 * above the height given.
	 */
	public class ScoreColumnLayout {
		private int rowCount;
		private final int columnWidth;
		private final int dataHeight;
		private final int top;
		private final int left;
		private final int labelWidth;
		private final int iconWidth;
		private final int valueWidth;
		private int rowHeight=0;

		public ScoreColumnLayout(final int screenWidth, final int dataHeight) {
			// Widths truncate: a 650-pixel column gives 390, 130 and 130.
			this.columnWidth = (int)(screenWidth*.65);
			this.dataHeight = dataHeight;
			this.left = 0;
			this.top = 0;
			this.rowCount = ROW_COUNT;
			this.rowHeight = dataHeight / this.rowCount;
			this.labelWidth = (int)(this.columnWidth * .6);
			this.valueWidth = (int)(this.columnWidth * .2);
			this.iconWidth = (int)(this.columnWidth * .2);
		}

		public void layoutRowIcon(final ImageView imageView, final int row) {
			// Unlike the 0-based column methods, row is 1-based here. The icon is inset 2 pixels
			// on each side of its third-column cell, e.g. row 1 at 522,2 sized 126×96.
			placeView(imageView, this.left + this.labelWidth + this.valueWidth+2,
					this.top +  (row-1)*this.rowHeight+2, this.iconWidth-4, this.rowHeight-4);
		}

		public void layoutGridLabels(final TextView... borderLabels) {
			int index = 0;
			// Even-indexed labels start half a value column left of the score column, and odd ones
			// start the rest of that width to its right; a valueWidth of 131 gives -65 and +66.
			final int padh=this.valueWidth / 2;
			final int padv=this.valueWidth - padh;
			// Labels are squares of rowHeight plus half a row plus 10 (100+60 = 160 in the
			// example), so they spill past their row.
			final int tpush= this.rowHeight / 2+10;
			for (final TextView label : borderLabels) {
				placeView(label, this.left + this.labelWidth +(((index%2)==0)?-padh:padv),
						this.top + this.rowHeight * index+1, this.rowHeight+tpush, this.rowHeight+tpush);
				// After the sixth label the index jumps from 6 to 8, so labels fill rows 0-5 and
				// then 8 onward, leaving rows 6 and 7 empty; parity still alternates (5 odd, 8
				// even).
				if ((++index) == 6) {
					index+=2;
				}
			}
		}

		/**
		 * Places one view per 0-based row from the top, in the name column, with no rows skipped.
		 */
		public void layoutFirstColumn(final TextView... names) {
			int index = 0;
			for (final TextView label : names) {
				placeView(label, this.left,
						this.top + this.rowHeight * index, this.labelWidth, this.rowHeight);
				index++;
			}
		}

		public void layoutSecondColumn(final TextView... scoreLabels) {
			int index = 0;
			for (final TextView label : scoreLabels) {
				placeView(label, this.left + this.labelWidth,
						this.top + this.rowHeight * index, this.valueWidth, this.rowHeight);
				index++;
			}
		}

		public void layoutThirdColumn(final TextView... totals) {
			int index = 0;
			for (final TextView label : totals) {
				placeView(label, this.left + this.labelWidth + this.valueWidth,
						this.top +  this.rowHeight * index, this.iconWidth, this.rowHeight);
				index++;
			}
		}

		public int getTotalHeight() {
			// 18 rows times the truncated row height, e.g. 18×100 = 1800 for a height of 1810;
			// DiceAreaLayout uses this as its full height.
			return this.rowHeight * this.rowCount;
		}

		public double getWidth() {
			return this.columnWidth;
		}
	}

}

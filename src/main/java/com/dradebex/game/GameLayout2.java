/*
 * Computes pixel positions and sizes for the game screen's views and applies them as
 * RelativeLayout margins. The screen width splits into a left area of 65%, handled by RowLayout,
 * which stacks rows over three columns. The remaining 35% is a right column, handled by
 * ColumnLayout, which cuts the board height into 12 bands and spaces views vertically through
 * RingLayout. ColumnLayout takes RowLayout's total height as its board height, so RowLayout is
 * built first. Each public layout method delegates to one of the two helpers, and every placement
 * ends in placeView.
 */
package com.dradebex.game;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameLayout2 {

	private final int screenWidth;
	private final int screenHeight;

	private final RowLayout rowLayout;
	private final ColumnLayout columnLayout;

	/**
	 * Fixed row height in pixels; RowLayout derives its row count and the board height from it.
	 */
	private static final int ROW_HEIGHT = 23;
	private static final int PADDING = 18;

	public GameLayout2(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		this.rowLayout = new RowLayout(screenWidth, screenHeight);
		this.columnLayout = new ColumnLayout(screenWidth, rowLayout.getTotalHeight());
		
	}

	/**
	 * Overwrites margins and size on the view's current params, so the view must already carry
	 * RelativeLayout.LayoutParams or the cast fails. Doubles are truncated toward zero, e.g.
	 * 289.84 becomes 289.
	 */
	private void placeView(View view, double left, double top, double width, double height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin = (int) left;
		lp.topMargin = (int) top;
		lp.width = (int) width;
		lp.height = (int) height;
		view.setLayoutParams(lp);
		view.requestLayout();
	}

	/**
	 * Covers the whole right column: its left edge and full width, over the full board height.
	 */
	public void layoutLeftIcon(ImageView view) {
		placeView(view, ColumnLayout.getColumnX(columnLayout), 0, ColumnLayout.getColumnWidth(columnLayout),
				rowLayout.getTotalHeight());
	}

	/**
	 * A 6 px wide strip at x = (int)(0.65 × screenWidth), the right edge of the row area and next
	 * to where the column starts, over the board height.
	 */
	public void layoutDivider(ImageView view) {
		placeView(view, rowLayout.getWidth(), 0, 6, rowLayout.getTotalHeight());
	}

	/**
	 * Static bridges that let the inner layout classes reach the outer instance's rowLayout and
	 * placeView.
	 */
	static RowLayout getRowLayout(GameLayout2 layout) {
		return layout.rowLayout;
	}

	static void placeViewOf(GameLayout2 layout, View view, double left, double top, double width, double height) {
		layout.placeView(view, left, top, width, height);
	}

	public void layoutDie(ImageView view, int pos) {
		rowLayout.placeDie(view, pos);
	}

	public void layoutLabelAlt(TextView view) {
		columnLayout.placeRowText(view);
	}

	public void layoutLabelTotal(TextView view) {
		columnLayout.placeSubRowText(view);
	}

	public void layoutIconAlt(ImageView view) {
		columnLayout.placeIconCell(view);
	}

	public void layoutFooterIcon(ImageView view) {
		columnLayout.placeBottomIcon(view);
	}

	public void layoutDiceRow(ImageView[] views) {
		columnLayout.placeRing(views);
	}

	/**
	 * Button is a TextView, so buttons go through the same alternating row placement as labels.
	 */
	public void layoutButtons(Button... views) {
		rowLayout.placeLeftLabels(views);
	}

	// Right side of Board side
	public void layoutTotalLabel(TextView view) {
		columnLayout.placeTotalText(view);
	}

	public void layoutFooterText(TextView view) {
		columnLayout.placeFooterText(view);
	}

	public void layoutBottomIcon(ImageView view) {
		columnLayout.placeFooterIcon(view);
	}

	public void layoutDiceTray(ImageView... views) {
		columnLayout.placeSmallDiceRing(views);
	}

	/**
	 * Fills the middle column (scoreWidth wide), one view per row from the top.
	 */
	public void layoutValueLabels(TextView... views) {
		rowLayout.placeNames(views);
	}

	/**
	 * Fills the rightmost column (bonusWidth wide), one view per row.
	 */
	public void layoutNameLabels(TextView... views) {
		rowLayout.placeTotals(views);
	}

	/**
	 * Fills the left, widest column (nameWidth), one view per row.
	 */
	public void layoutBonusLabels(TextView... views) {
		rowLayout.placeValues(views);
	}

	public void layoutDice(ImageView... views) {
		columnLayout.placeDiceRing(views);
	}

	public void layoutTopIcon(ImageView view) {
		columnLayout.placeTopIcon(view);
	}

	public void layoutRowIcon(ImageView view) {
		columnLayout.placeRowIcon(view);
	}

	public void layoutRowLabel(TextView view) {
		columnLayout.placeRowLabel(view);
	}

	/**
	 * Geometry of the right column. The board height is cut into ROW_COUNT bands of rowHeight, and
	 * gap, a sixth of a band, shifts strips up or down. Example: boardHeight 989 gives rowHeight
	 * 82 and gap 13.
	 */
	public class ColumnLayout {

		private final int columnWidth;
		private final int columnX;

		private int dialOffset;

		private final int top;
		private final int boardHeight;
		private final int rowHeight;
		private final int gap;

		private final int ROW_COUNT = 12;

		public ColumnLayout(int screenWidth, int boardHeight) {
			this.columnWidth = (int) (screenWidth * 0.35);
			this.boardHeight = boardHeight;

			// The column ends at the screen's right edge.
			columnX = screenWidth - columnWidth;
			top = 0;

			rowHeight = boardHeight / ROW_COUNT;
			gap = rowHeight / 6;
		}

		public void placeDiceRing(ImageView[] dice) {
			// All three ring methods share one vertical span, from three bands down less three
			// gaps to ten and a half bands. With rowHeight 82 and gap 13, start is 207 and end is
			// 820 + 41 = 861.
			double start = top + (rowHeight * 3) - (gap * 3);
			double end = top + ((ROW_COUNT - 2) * rowHeight) + rowHeight / 2;

			RingLayout ring = new RingLayout(start, end, dice.length);

			double size = ring.getStep();

			int pos = 1;
			for (ImageView die : dice) {
				double yCenter = ring.pointAt(pos);
				// A square of side 2·step+20 whose top-left is pulled back by step+15, so its
				// centre lands about 5 px left of and above the column centre and the slot's y.
				// Example: step 78.48 gives side 156 + 20 = 176.
				placeViewOf(GameLayout2.this, die, (int) (columnX + columnWidth / 2 - size) - 15,
						(int) (yCenter - size) - 15, (int) (size * 2.0) + 20, (int) (size * 2.0) + 20);
				pos++;
			}
		}

		public void placeRing(ImageView[] views) {

			double start = top + (rowHeight * 3) - (gap * 3);
			double end = top + ((ROW_COUNT - 2) * rowHeight) + rowHeight / 2;

			RingLayout ring = new RingLayout(start, end, views.length);
			double size = ring.getStep();

			int pos = 1;
			for (ImageView view : views) {
				double yCenter = ring.pointAt(pos);
				// Unlike the other two rings, here the view's top-left corner, not its centre,
				// sits at the column centre and the slot's y, with side step.
				placeViewOf(GameLayout2.this, view, columnX + columnWidth / 2, (int) (yCenter), (int) size, (int) size);
				pos++;
			}
		}

		public void placeSmallDiceRing(ImageView[] views) {

			double start = top + (rowHeight * 3) - (gap * 3);
			double end = top + ((ROW_COUNT - 2) * rowHeight) + rowHeight / 2;

			RingLayout ring = new RingLayout(start, end, views.length);
			// Squares of side 2·(step−2)−2, centred within about a pixel on the slot point.
			double size = ring.getStep() - 2;

			int pos = 1;
			for (ImageView view : views) {
				double yCenter = ring.pointAt(pos);
				placeViewOf(GameLayout2.this, view, (int) (columnX + columnWidth / 2 - size), (int) (yCenter - size),
						(int) (size * 2) - 2, (int) (size * 2) - 2);
				pos++;
			}
		}

		public void placeTopIcon(ImageView view) {
			// The top band is split into two halves: this view takes the left half and
			// placeIconCell the right.
			placeViewOf(GameLayout2.this, view, columnX, top, columnWidth / 2, rowHeight - gap);
		}

		public void placeRowIcon(ImageView view) {
			// A full-width strip that starts where the top band's height rowHeight−gap ends.
			placeViewOf(GameLayout2.this, view, columnX, top + rowHeight - gap, columnWidth, rowHeight - gap);
		}

		public void placeRowLabel(TextView view) {
			// A small box at the right end of that strip. It starts rowHeight/2+5 from the
			// column's right edge but is rowHeight/2+8 wide, so it reaches 3 px past that edge.
			placeViewOf(GameLayout2.this, view, columnX + columnWidth - rowHeight / 2 - 5, top + rowHeight - gap,
					rowHeight / 2 + 8, rowHeight / 2 + 5);
		}

		public void placeRowText(TextView view) {
			// A half-band strip that ends where placeSubRowText begins when rowHeight is even.
			// With 82 and 13 this strip spans 136 to 177 and the other spans 177 to 218.
			placeViewOf(GameLayout2.this, view, columnX, top + (2 * rowHeight) - rowHeight / 2 + gap, columnWidth,
					rowHeight / 2);
		}

		public void placeIconCell(ImageView view) {
			// The extra pixel closes the seam for odd widths: columnWidth 377 gives a left half of
			// 188, and this half starts at 188 and is 189 wide.
			placeViewOf(GameLayout2.this, view, columnX + columnWidth / 2, top, columnWidth / 2 + 1, rowHeight - gap);
		}

		public void placeSubRowText(TextView view) {
			placeViewOf(GameLayout2.this, view, columnX, top + (2 * rowHeight) + gap, columnWidth, rowHeight / 2);
		}

		public void placeBottomIcon(ImageView view) {
			// total equals this column's boardHeight because the constructor passed the same
			// value. The strip of height rowHeight+gap therefore ends at the board bottom, e.g.
			// 894 to 989.
			int total = getRowLayout(GameLayout2.this).getTotalHeight();
			placeViewOf(GameLayout2.this, view, columnX, total - (rowHeight + gap), columnWidth, rowHeight + gap);
		}

		public void placeTotalText(TextView view) {
			// The width argument reads the top field, which is 0, so it equals rowHeight−gap. With
			// rowHeight 82 and gap 13: y = 902−13−5 = 884, width 69, height 49.
			placeViewOf(GameLayout2.this, view, columnX + columnWidth - rowHeight / 2 - 20,
					top + (ROW_COUNT - 1) * rowHeight - gap - 5, top + rowHeight - gap, rowHeight / 2 + 8);
		}

		public void placeFooterIcon(ImageView view) {
			int total = getRowLayout(GameLayout2.this).getTotalHeight();
			// A half-band strip resting on the bottom icon: with total 989 it spans 853 to 894.
			// placeFooterText uses the same box, so that text overlays this icon.
			placeViewOf(GameLayout2.this, view, columnX, total - rowHeight / 2 - (gap + rowHeight), columnWidth,
					rowHeight / 2);
		}

		public void placeFooterText(TextView view) {
			int total = getRowLayout(GameLayout2.this).getTotalHeight();
			placeViewOf(GameLayout2.this, view, columnX, total - rowHeight / 2 - (gap + rowHeight), columnWidth,
					rowHeight / 2);
		}
		
		/**
		 * Static accessors that layoutLeftIcon uses to cover the column.
		 */
		static int getColumnX(ColumnLayout columnLayout) {
			return columnLayout.columnX;
		}

		static int getColumnWidth(ColumnLayout columnLayout) {
			return columnLayout.columnWidth;
		}	

		// Spreads count items between two positions: 60% of the span for the items, 40% for the gaps.
		class RingLayout {

			private static final int DEGREES = 60;
			/**
			 * These receive the vertical pixel span computed by the ColumnLayout methods.
			 */
			private final double startAngle;
			private final double endAngle;
			private final double span;
			private final int count;
			private final double step;
			private final double gap;
			private final double halfStep;

			public RingLayout(double startAngle, double endAngle, int count) {
				this.startAngle = startAngle;
				this.endAngle = endAngle;
				this.span = endAngle - startAngle;
				this.count = count;
				// There are count+1 gaps, one before each item and one after the last, so items
				// and gaps fill the span exactly. With span 654 and 5 items, step is 78.48 and gap
				// is 43.6.
				this.step = (span * 0.6) / count;
				this.gap = (span * 0.4) / (count + 1);
				this.halfStep = step / 2.0;
			}

			/**
			 * pos is 1-based, and the result is the centre of the pos-th item: start, plus pos
			 * gaps, plus pos−1 earlier items, plus half an item. pos 1 gives 207 + 43.6 + 39.24 =
			 * 289.84. pos 5 gives 778.16, and its item plus the last gap ends at 861.
			 */
			public double pointAt(int pos) {
				double yCenter = startAngle + (pos * gap) + ((pos - 1) * step) + halfStep;
				return yCenter;
			}

			public double getStep() {
				return step;
			}
		}
	}

	/**
	 * The left 65% of the screen, split into columns of 60/20/20% of that width. Vertical
	 * positions step by rowCount pixels per row: screenHeight 1000 gives rowCount 43, so row i
	 * starts at 43·i.
	 */
	public class RowLayout {

		private final int width;
		private final int height;
		private final int originX;
		private final int originY;
		private int rowHeight;
		private final int nameWidth;
		private final int scoreWidth;
		private final int bonusWidth;

		private int rowCount = 0;

		public RowLayout(int screenWidth, int screenHeight) {
			this.width = (int) (screenWidth * 0.65);
			this.height = screenHeight;
			this.originX = 0;
			this.originY = 0;

			this.rowHeight = ROW_HEIGHT;
			this.rowCount = screenHeight / ROW_HEIGHT;

			this.nameWidth = (int) (width * 0.60);
			this.scoreWidth = (int) (width * 0.20);
			this.bonusWidth = (int) (width * 0.20);
		}

		public void placeDie(ImageView view, int pos) {
			// Sits in the rightmost column, inset 2 px on each side. pos 7 maps to row 8, so its
			// top is 8·rowCount+2.
			int row = pos - 1;
			// rows from the seventh on skip two rows
			int mappedRow = row >= 6 ? row + 2 : row;

			double left = originX + nameWidth + scoreWidth + 2;
			double top = originY + mappedRow * (double) rowCount + 2;
			double w = bonusWidth - 4;
			double h = rowCount - 4;

			placeViewOf(GameLayout2.this, view, left, top, w, h);
		}

		public void placeValues(TextView... views) {
			int i = 0;
			for (TextView v : views) {
				placeViewOf(GameLayout2.this, v, originX, originY + i * (double) rowCount, nameWidth, rowCount);
				i++;
			}
		}

		public void placeNames(TextView... views) {
			int i = 0;
			for (TextView v : views) {
				placeViewOf(GameLayout2.this, v, originX + nameWidth, originY + i * (double) rowCount, scoreWidth,
						rowCount);
				i++;
			}
		}

		public void placeTotals(TextView... views) {
			int i = 0;
			for (TextView v : views) {
				placeViewOf(GameLayout2.this, v, originX + nameWidth + scoreWidth, originY + i * (double) rowCount,
						bonusWidth, rowCount);
				i++;
			}
		}

		public void placeLeftLabels(TextView... views) {

			int halfScore = scoreWidth / 2;
			int otherScore = scoreWidth - halfScore;

			int size = rowCount / 2 + 10;

			int i = 0;
			for (TextView view : views) {
				// Even indices start half a score column left of the score column's left edge and
				// odd ones half a column right, so views alternate across that boundary. Squares
				// have side rowCount + rowCount/2 + 10: rowCount 43 gives 74.
				double left = originX + nameWidth + ((i % 2 == 0) ? -halfScore : otherScore);
				double top = originY + i * (double) rowCount + 1;

				int w = rowCount + size;
				int h = rowCount + size;

				placeViewOf(GameLayout2.this, view, left, top, w, h);

				// After the sixth view the index jumps from 6 to 8, skipping the two rows placeDie
				// skips. The seventh view lands on row 8, an even index, so it goes to the left.
				if (++i == 6) i += 2;
			}
		}

		public int getTotalHeight() {
			// Board height is screenHeight rounded down to a multiple of 23: 1000 gives 43·23 =
			// 989.
			return rowCount * rowHeight;
		}

		public double getWidth() {
			return width;
		}
	}
}

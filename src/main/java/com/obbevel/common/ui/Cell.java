/*
 * Draws one square board cell and turns touches on it into game actions. The cell takes its side
 * from the measured width and draws a background and a foreground drawable, each inset by its own
 * fraction of that side and with its own alpha. Touch handling reads and updates selection state
 * shared on the Game: lastClicked, lastClickedBonus, selectedRow and selectedCol. A press selects
 * the cell or completes a two-cell action with the previous one, a release past the left or right
 * edge moves it sideways, and a cancel moves it up or down. Subclasses change padding, alpha,
 * full-element status and selection by overriding hooks declared here.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.common.Game;

public class Cell extends View {
	protected int size;
	public int originalBkColor = Color.LTGRAY;
	public int bkColor = originalBkColor;
	protected Drawable bkImage = null;
	private Drawable image = null;
	public Type elementType = Type.TRANS;
	/**
	 * Inset fraction for the foreground image: 0.02 of a 100 px cell is 2 px on each side.
	 */
	double sizePadding = MAX_SIZE;
	/**
	 * Inset fraction for the background, returned by getPadding unless a subclass overrides it.
	 */
	double paddingProc = 0.03;
	boolean selected = false;
	public int row, col;
	protected Game game;
	/**
	 * Alpha for the background only; the foreground uses getCustomAlpha.
	 */
	int cellAlpha = 255;
	/**
	 * Set when this cell is pressed and becomes the pending first choice, and cleared when a
	 * different cell is pressed.
	 */
	boolean disabled = false;
	public static double SMALL_SIZE2 = 0.26;
	public static double MAX_SIZE2 = 0.1;
	public static double MEDIUM_SIZE2 = 0.18;
	public static double MICRO_SIZE2 = 0.32;
	protected Context context;
	protected boolean isActive;

	public static double MAX_SIZE = 0.02;
	public static double SMALL_SIZE = 0.26;
	public static double MEDIUM_SIZE = 0.14;

	public Cell(final Context context, final Game game, final int row,
			final int col) {
		super(context);
		this.game = game;
		this.context = context;
		this.row = row;
		this.col = col;
		this.isActive = true;
	}

	/**
	 * The base version yields a CellElem of the same element type at the new position; subclasses
	 * override it to keep their own kind.
	 */
	public Cell cloneCellElem(final int row, final int col) {
		return new CellElem(context, game, row, col, getElementType());
	}

	public Drawable getBGImage() {
		return bkImage;
	}

	public int getCol() {
		return col;
	}

	protected int getCustomAlpha() {
		return 255;
	}

	public Type getElementType() {
		return elementType;
	}

	public Drawable getImage() {
		return image;
	}

	public double getPadding() {
		return paddingProc;
	}

	public int getRow() {
		return row;
	}

	public int getSize() {
		return size;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isFullElem() {
		// False here; only full elements count as occupied in Board and can receive a pending
		// bonus.
		return false;
	}

	/**
	 * Always false, and setSelected below always passes false, so the framework's selected state
	 * stays off; selection lives in the selected field.
	 */
	@Override
	public boolean isSelected() {
		return false;
	}

	public boolean isSelectedElem() {
		return selected;
	}

	public boolean isSpecialType() {
		return getElementType() == Type.ROCK
				|| getElementType() == Type.BOMB
				|| getElementType() == Type.BONUS_3;
	}

	protected int measureHeight(int measureSpec) {
		// Returns the side set by measureWidth, which makes the cell square; Java evaluates
		// onMeasure's width argument first, so size is current.
		return size;
	}

	protected int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Only an exact width spec gives a size; any other mode yields 0, since Math.min(0,
		// specSize) is 0.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 0;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		size = result;
		return result;
	}

	public void normal() {
		// Restores the transparent background and asks the game to redraw the board.
		bkImage = game.getResource(Type.TRANS);
		selected = false;
		game.notifyBoardChange();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Background inset: with size 100 and the default 0.03, padding rounds to 3 and the bounds
		// run from 3 to 97.
		int padding = (int) Math.round(getPadding() * size);

		if (bkImage != null) {
			bkImage.setBounds(padding, padding, size - padding, size - padding);
			bkImage.setAlpha(cellAlpha);
			bkImage.draw(canvas);
		}
		if (getImage() != null) {
			// The foreground uses its own fraction, sizePadding.
			padding = (int) Math.round(sizePadding * size);
			getImage()
					.setBounds(padding, padding, size - padding, size
							- padding);
			getImage().setAlpha(getCustomAlpha());
			getImage().draw(canvas);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// While the game is busy, returning false ignores the gesture.
		if (!game.isBusy()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The game may take over a press first; returning false then means this view
				// receives no further events of that gesture.
				if (game.processSingleClickDown(this)) {
					return false;
				}

				// Pressing an empty cell clears any pending selection.
				if (this.getElementType() == Type.EMPTY) {
					if (game.lastClicked != null && game.lastClicked.isSelectedElem()) {
						game.lastClicked.normal();
					}
					game.lastClicked = null;
					return true;
				}

				// With a bonus pending, a press selects nothing and the release applies the bonus
				// instead.
				if (game.lastClickedBonus == null) {
					// Rocks cannot be chosen, so pressing one also clears the selection.
					if (this.getElementType() == Type.ROCK) {
						if (game.lastClicked != null && game.lastClicked.isSelectedElem()) {
							game.lastClicked.normal();
						}
						game.lastClicked = null;
						return true;
					}
					// step 1: select row and col of first clicked
					game.selectedRow = row;
					game.selectedCol = col;

					// Re-enables the previously chosen cell before this one is considered.
					if (game.lastClicked != null
							&& game.lastClicked != this) {
						game.lastClicked.setDisabled(false);
						game.notifyBoardChange();
					}

					// check if two action can be performed
					if (game.lastClicked == null
							|| !game.performTwoSelectAction(
									game.lastClicked, this)) {
						if (!selected) {
							setDisabled(true);
							game.notifyBoardChange();
						}

						// remember this cell as the last clicked one
						game.lastClicked = this;
					}

				}
				break;



			case MotionEvent.ACTION_UP:
				if (game.processSingleClickUp()) {
					return false;
				}
				// A pending bonus is applied to the released cell only when that cell is a full
				// element.
				boolean bonusActivated = game.lastClickedBonus != null
						&& isFullElem();
				if (bonusActivated) {
					game.activateBonus(this);
					return false;
				}
				// X is relative to the cell, so a release past the right edge or left of 0 moves
				// the selected cell sideways. In column 5 of 6 columns, col < 5 fails and no right
				// move happens.
				boolean touchedOutside = game.lastClicked != null
						&& (event.getX() > getSize() || event.getX() < 0);
				if (touchedOutside) {
					if (event.getX() > getSize() && col < game.getBoardCols() - 1) {
						game.moveToRight(this);
						return true;
					} else if (event.getX() < 0 && col > 0) {
						game.moveToLeft(this);
						return true;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				if (game.processSingleClickCancel()) {
					return true;
				}
				boolean bonusActivated2 = game.lastClickedBonus != null
						&& isFullElem();
				if (bonusActivated2) {
					game.activateBonus(this);
					return false;
				}

				if (game.lastClicked != null) {
					// Y is compared with half the side, using integer division. With size 101 the
					// middle is 50: below it the cell moves down unless it is in the last row,
					// above it the cell moves up unless it is in row 0, and at exactly 50 it moves
					// neither way.
					if (event.getY() > getSize() / 2
							&& row < game.getBoardRows() - 1) {
						game.moveToBottom(this);
						return true;
					} else if (event.getY() < getSize() / 2 && row > 0) {
						game.moveToTop(this);
						return true;
					}
				}

				return false;
			default:
				return true;

			}

			// A press, release or move that does not return earlier reports the event as handled.
			return true;
		}

		return false;
	}

	public void select() {
		bkImage = game.getResource(Type.SELECTION);
		selected = true;
		game.notifyBoardChange();
	}

	public void setBGImage(final Drawable bitmap) {
		bkImage = bitmap;
	}

	public void setCellAlpha(final int cellAlpha) {
		this.cellAlpha = cellAlpha;
	}

	public void setCol(final int col) {
		this.col = col;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setElementType(Type et) {
		elementType = et;
	}

	public void setImage(final Drawable bitmap) {
		image = bitmap;
	}

	public void setInactive(final boolean val) {
		isActive = val;
	}

	public void setPadding(final double d) {
		sizePadding = d;

	}

	public void setPaddingProc(final double d) {
		paddingProc = d;

	}

	public void setRow(final int row) {
		this.row = row;
	}

	@Override
	public void setSelected(boolean val) {
		// Ignores the argument and always clears the framework's selected state.
		super.setSelected(false);
	}

	@Override
	public String toString() {
		return this.getClass().getName() + " type=" + getElementType()
				+ " col=" + col + " row=" + row;
	}
}

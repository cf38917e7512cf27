package com.obbevel.common.ui;

import android.view.View;

import java.lang.reflect.Array;

/**
 * Grid of cells indexed [row][col]. A slot may be null.
 */
public class Board implements Cloneable {
	public static final int DEFAULT_ROWS = 6;
	public static final int DEFAULT_COLS = 6;
	protected Cell[][] board;
	protected int rows;
	protected int cols;

	public Board() {
		this(DEFAULT_ROWS, DEFAULT_COLS);
	}

	public Board(int rws, int cls) {
		super();
		rows = rws;
		cols = cls;
		// Creates a rows x cols array with every slot null.
		board = (Cell[][]) Array.newInstance(Cell.class, rws, cls);
	}

	public void cleanAt(int row, int col) {
		// The position must be in range and hold a cell, otherwise previous is null.
		View previous = get(row, col);
		previous.clearAnimation();
		previous.clearFocus();
		previous.destroyDrawingCache();
		board[row][col] = null;
	}

	/**
	 * Null and shadow slots count as free. Only full elements and bonuses take up space.
	 */
	public int countFreeSpaces() {
		int count = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (!isElemAt(row, col) && !isBonusAt(row, col)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Parameters are (row, col). Out-of-range positions give null, so the is* checks treat them as
	 * empty.
	 */
	public Cell get(final int y, final int x) {
		if (y >= 0 && y < rows && x >= 0 && x < cols) {
			return board[y][x];
		} else {
			// error, y or x are out of board range
			return null;
		}
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}


	public void insert(int row, int col, Cell elem) {
		// Out-of-range inserts are ignored without any signal.
		if (row >= 0 && row < rows && col >= 0 && col < cols) {
			board[row][col] = elem;
		}
	}

	/**
	 * 
	 * @param x
	 *            column
	 * @param y
	 *            row
	 * @return true if object at given point is bonus object
	 */
	public boolean isBonusAt(final int y, final int x) {
		Cell cell = get(y, x);
		return cell != null && cell instanceof CellBonus;
	}

	public boolean isElemAt(final int y, final int x) {
		Cell cell = get(y, x);
		return cell != null && cell.isFullElem();
	}

	public boolean isElemAtWithout(final int y, final int x,
			final Type specificType) {
		Cell cell = get(y, x);
		return cell != null && cell.isFullElem() && cell.getElementType() != specificType;
	}

	/**
	 * 
	 * @return true is board is empty, false if there are elements in board
	 */
	public boolean isEmpty() {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (isElemAt(row, col) || isBonusAt(row, col)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A shadow cell counts as empty here, and so does any position off the board.
	 */
	public boolean isEmptyAt(final int y, final int x) {
		Cell cell = get(y, x);
		return cell == null || cell instanceof CellShadow;
	}

	public boolean isFull() {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (!isElemAt(row, col) && !isBonusAt(row, col)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @param x
	 *            Column object is checked
	 * @param y
	 *            Row object is checked
	 * @return true if there is no cell at (x,y) or it is a shadow or bonus cell
	 */
	public boolean isNotElem(final int y, final int x) {
		Cell cell = get(y, x);
		return cell == null || cell instanceof CellShadow || cell instanceof CellBonus;
	}

}

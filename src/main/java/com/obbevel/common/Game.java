/*
 * Runs the board logic of a tile-matching game: it fills a Board with cell views, moves and
 * replaces cells with Android translate and fade animations, and keeps score, level and per-colour
 * bonus counters. Many board-changing methods set the busy flag, queue source/target cell pairs in
 * a MoveHandler and pass it to performMultimove, which inserts a fresh cell at each target, slides
 * it in from its offset and posts one checkSolutions call to the IGameHandler after the animations
 * end. Swap and single moves (moveTo, moveToSpec, moveDouble) instead call checkSolutions or
 * multiMove from their own animation-end listener. The board field is only assigned in
 * initGame(Board), so that call must come before any method that reads it; the handler supplies
 * random types, drawables, progress updates and level data.
 */
package com.obbevel.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obbevel.common.move.MoveListener;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.BoardAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellBonus;
import com.obbevel.common.ui.CellDoubleSide;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.CellHelp;
import com.obbevel.common.ui.CellLevel;
import com.obbevel.common.ui.CellLevel4;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.CellSubElem;
import com.obbevel.common.ui.Type;
import com.obbevel.common.ui.TypeUtil;
import com.obbevel.common.util.Xor;

import java.util.ArrayList;
import java.util.Vector;

public class Game {
	/**
	 * Taken from the handler at construction; every cell is built with it, animations and
	 * interpolators are loaded through it, and the moveTo* helpers check whether it is a
	 * MoveListener.
	 */
	Context context;
	BoardAdapter adapter;

	/**
	 * Click state kept by the game; activateBonus reads lastClickedBonus, so it must be non-null
	 * when that method runs, and activateBonus sets it back to null afterwards.
	 */
	public Cell lastClicked = null;
	public CellBonus lastClickedBonus;
	public int selectedCol = 0;
	public int selectedRow = 0;
	public int selectedBonus;
	/**
	 * Counts finished fade-outs in deleteCells; it is reset at the start of each call and shared
	 * by every listener that call creates.
	 */
	int removedCounter;
	private Board board;
	/**
	 * CellHelp previews placed by fillHelpElems; checkNewGems puts them back on empty spots, and
	 * fillNewGems turns them into real elements and empties the list.
	 */
	private ArrayList<CellHelp> newgems = new ArrayList<CellHelp>();

	/**
	 * Set true by most move methods while animations run and read through isBusy; this class only
	 * sets it back through setBusy.
	 */
	boolean gameBusy = false;

	int gameScore = 0;
	// scores are kept Xor-encrypted in memory
	byte[] gameScoreNew = Xor.encrypt("0");
	/**
	 * Both scores start as the encryption of "0", so the parse in the getters and adders succeeds
	 * before any score has been set.
	 */
	byte[] gameScoreNewLong = Xor.encrypt("0");

	/**
	 * Two level counters that start at 1 and change only through increaseLevel1/increaseLevel2 and
	 * setLevel1.
	 */
	int level1 = 1;
	int level2 = 1;
	/**
	 * Per-colour bonus counters: initGame sets each to its *_BONUS_MAX value, the increment*
	 * methods add to them, and activateBonus sets the colour it used back to 0.
	 */
	private int redGemsCount;
	private int greenGemsCount;
	private int blueGemsCount;
	private int yellowGemsCount;
	private int purpleGemsCount;
	/**
	 * Gems gathered in the current level; added to by addCurLevelGems and zeroed by initGame and
	 * clearCurLevelGems.
	 */
	private int curLevelGems = 0;
	private int levelTotal = 0;

	/**
	 * Starting values for the five colour counters, applied by both initGame overloads.
	 */
	public static final int BLUE_BONUS_MAX = 15;
	public static final int GREEN_BONUS_MAX = 15;
	public static final int PURPLE_BONUS_MAX = 24;
	public static final int YELLOW_BONUS_MAX = 18;
	public static final int RED_BONUS_MAX = 9;
	/**
	 * performMultimove uses these to pick the axis (down/up rows, left/right columns) and the sign
	 * of the slide-in offset; moveCells uses them to pick the target cell. The codes passed to
	 * MoveListener.performMove in the moveTo* methods are a different numbering.
	 */
	public static final int MOVE_DIRECTION_DOWN = 1;
	public static final int MOVE_DIRECTION_LEFT = 2;
	public static final int MOVE_DIRECTION_UP = 3;
	public static final int MOVE_DIRECTION_RIGHT = 4;
	IGameHandler gameHandler;
	int performCount = 0;

	/**
	 * Defaults to Cell.MAX_SIZE and is applied to each CellElem this class builds through
	 * setPadding, and to every cell performMultimove creates.
	 */
	double padding = Cell.MAX_SIZE;

	public Game(IGameHandler handler) {
		gameHandler = handler;
		context = handler.getContext();
	}

	/**
	 * Same as the one-argument constructor, then overrides the element padding.
	 */
	public Game(IGameHandler handler, double padding) {
		this(handler);
		this.padding = padding;
	}

	/**
	 * Counts how many removed rows lie below rowTo, which is how far a surviving row has to drop.
	 * Example: rowsFill {5, 7} gives 2 for rowTo 3 and 1 for rowTo 6.
	 */
	private int countShiftRow(int rowTo, Vector<Integer> rowsFill) {
		int cnt = 0;
		for (Integer row : rowsFill) {
			if (row > rowTo) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Replaces one randomly chosen CellElem of the given type inside the border ring (rows and
	 * columns 1 to size-2) with a CellShadow. A first pass counts matches, a second pass walks
	 * them in row-major order and replaces the one whose index equals the random draw; with no
	 * match nothing changes.
	 */
	private void deleteFieldCell(Type type) {
		int j = 0;
		int numBalls = 0;
		for (int row = 1; row < board.getRows() - 1; row++) {
			for (int col = 1; col < board.getCols() - 1; col++) {
				Cell cell = board.get(row, col);
				if (cell instanceof CellElem && cell.getElementType() == type) {
					numBalls++;
				}
			}
		}
		if (numBalls > 0) {
			// Uniform index in [0, numBalls); with 4 matches and a draw of 2, the third match in
			// row-major order is replaced.
			int rand = (int) (Math.random() * numBalls);

			for (int row = 1; row < board.getRows() - 1; row++) {
				for (int col = 1; col < board.getCols() - 1; col++) {
					Cell cell = board.get(row, col);
					if (cell instanceof CellElem
							&& cell.getElementType() == type) {
						// j counts matches seen before this one, so only one match can equal rand
						// even though the scan keeps running after the insert.
						if (rand == j) {
							board.insert(row, col, new CellShadow(context,
									this, row, col));
						}
						j++;
					}
				}
			}
		}
	}

	/**
	 * Scans from currentPosition (inclusive) up to row 0 and returns the first CellElem, or null;
	 * a start of -1 returns null at once.
	 */
	private CellElem findHigher(int currentCol, int currentPosition) {
		for (int row = currentPosition; row >= 0; row--) {
			Cell cell = board.get(row, currentCol);
			if (cell instanceof CellElem) {
				return (CellElem) cell;
			}
		}
		return null;
	}

	/**
	 * Like findHigher, but returns the first cell above that is not a CellEmpty, whatever its
	 * class; dropMove uses it so shadows and other cells fall as well.
	 */
	private Cell findHigherNoEmpty(int currentCol, int currentPosition) {
		for (int row = currentPosition; row >= 0; row--) {
			Cell cell = board.get(row, currentCol);
			if (!(cell instanceof CellEmpty)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Scans toward higher column indices from currentCol (inclusive); multiMoveLeft passes col + 1
	 * to find the nearest element to the right that should slide left.
	 */
	private CellElem findLeft(int currentCol, int currentRow) {
		for (int col = currentCol; col < board.getCols(); col++) {
			Cell cell = board.get(currentRow, col);
			if (cell instanceof CellElem) {
				return (CellElem) cell;
			}
		}
		return null;
	}

	/**
	 * Scans from currentPosition (inclusive) down to the last row and returns the first CellElem,
	 * or null.
	 */
	private CellElem findLower(int currentCol, int currentPosition) {
		for (int row = currentPosition; row < board.getRows(); row++) {
			Cell cell = board.get(row, currentCol);
			if (cell instanceof CellElem) {
				return (CellElem) cell;
			}
		}
		return null;
	}

	/**
	 * Scans toward lower column indices from currentCol (inclusive); multiMoveRight passes col - 1
	 * to find the nearest element on the left.
	 */
	private CellElem findRight(int currentCol, int currentRow) {
		for (int col = currentCol; col >= 0; col--) {
			Cell cell = board.get(currentRow, col);
			if (cell instanceof CellElem) {
				return (CellElem) cell;
			}
		}
		return null;
	}

	/**
	 * Counts BOMB cells among the eight neighbours, giving 0 to 8; isBombAt returns false off the
	 * board, so a corner cell only ever counts its three real neighbours.
	 */
	private int getBombAround(int row, int col) {
		int bombs = 0;
		// count bombs in the eight neighbouring cells
		if (isBombAt(row - 1, col - 1))
			bombs++;
		if (isBombAt(row - 1, col))
			bombs++;
		if (isBombAt(row - 1, col + 1))
			bombs++;
		if (isBombAt(row, col - 1))
			bombs++;
		if (isBombAt(row, col + 1))
			bombs++;
		if (isBombAt(row + 1, col - 1))
			bombs++;
		if (isBombAt(row + 1, col))
			bombs++;
		if (isBombAt(row + 1, col + 1))
			bombs++;

		return bombs;
	}

	/**
	 * Rotates the interior by 180 degrees: cells are collected row-major, then written back
	 * walking from the bottom-right corner, and each cell's own row and column are updated to its
	 * new spot. Example with a 3x3 interior: (1,1) moves to (3,3) and (1,2) to (3,2).
	 */
	private void invertBoard() {
		ArrayList<Cell> cells = new ArrayList<Cell>();

		for (int row = 1; row < board.getRows() - 1; row++) {
			for (int col = 1; col < board.getCols() - 1; col++) {
				cells.add(board.get(row, col));
			}
		}

		int counter = 0;
		// This walk must be the exact reverse of the collecting order so that counter maps the
		// first collected cell to the last interior position.
		for (int row = board.getRows() - 2; row > 0; row--) {
			for (int col = board.getCols() - 2; col > 0; col--) {
				cells.get(counter).setRow(row);
				cells.get(counter).setCol(col);
				board.insert(row, col, cells.get(counter));
				counter++;
			}
		}
	}

	/**
	 * Bounds checks come first so that callers can probe positions outside the board without
	 * special cases.
	 */
	private boolean isBombAt(int row, int col) {
		if (row < 0)
			return false;
		if (row >= board.getRows())
			return false;
		if (col < 0)
			return false;
		if (col >= board.getCols())
			return false;
		if (board.get(row, col) instanceof CellDoubleSide)
			if (((CellDoubleSide) board.get(row, col)).getElementType() == Type.BOMB)
				return true;
		return false;
	}

	/**
	 * Puts one cell of the given type on an empty interior spot chosen uniformly: bonus types
	 * become a CellBonus, any other type a padded CellElem. With no empty spot numNulls is 0, no
	 * index matches and nothing is inserted.
	 */
	private void randomCellOnField(Type type) {
		int j = 0;
		int numNulls = 0;
		for (int row = 1; row < board.getRows() - 1; row++) {
			for (int col = 1; col < board.getCols() - 1; col++) {
				if (board.isEmptyAt(row, col))
					numNulls++;
			}
		}
		int rand = (int) (Math.random() * numNulls);

		for (int row = 1; row < board.getRows() - 1; row++) {
			for (int col = 1; col < board.getCols() - 1; col++) {
				if (board.isEmptyAt(row, col)) {
					j++;
					// j is incremented before the test, so j - 1 is the 0-based index of this
					// empty spot among all empty spots.
					if (rand == j - 1) {
						if (TypeUtil.isBonusType(type)) {

							CellBonus cell = new CellBonus(context, this, row,
									col, type);
							board.insert(row, col, cell);
						} else {
							Cell ce = new CellElem(context, this, row, col,
									type);
							ce.setPadding(padding);
							board.insert(row, col, ce);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Same uniform choice as randomCellOnField but over the whole board, border included; with
	 * newGems it places a CellHelp and records it in newgems, otherwise a padded CellElem.
	 */
	private void randomElemOnField(boolean newGems, Type type) {
		int j = 0;
		int numNulls = 0;
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				if (board.isEmptyAt(row, col)) {
					numNulls++;
				}
			}
		}
		int rand = (int) (Math.random() * numNulls);

		// A null type draws one random type from the handler before the scan, so the handler is
		// asked even when no empty spot exists.
		Type cur = type == null ? gameHandler.genRandomType() : type;
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				if (board.isEmptyAt(row, col)) {
					j++;
					if (rand == j - 1) {
						if (newGems) {
							CellHelp ce = new CellHelp(context, this, row, col,
									cur);
							newgems.add(ce);
							board.insert(row, col, ce);
						} else {
							Cell ce = new CellElem(context, this, row, col, cur);
							ce.setPadding(padding);
							board.insert(row, col, ce);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Collects the cells hit by the clicked bonus, whose column selects the kind: 0 the clicked
	 * cell, 1 every full element in its row, 2 every full element in its column, 3 every full
	 * element of its type, 4 every full element. The matching colour counter (red, green, blue,
	 * yellow, purple in that order) is zeroed, progress is reported, the cells fade out, and the
	 * bonus view is reset, disabled and cleared.
	 */
	public void activateBonus(Cell cell) {
		int bonusType = lastClickedBonus.getCol();
		ArrayList<Cell> cellList = new ArrayList<Cell>();
		if (bonusType == 0) {
			cellList.add(cell);
			setRedGemsCount(0);

		} else if (bonusType == 1) {
			int row = cell.getRow();
			for (int col = 0; col < board.getCols(); col++) {
				if (board.get(row, col).isFullElem()) {
					cellList.add(board.get(row, col));
				}
			}
			setGreenGemsCount(0);
		} else if (bonusType == 2) {
			int col = cell.getCol();
			for (int row = 0; row < board.getRows(); row++) {
				if (board.get(row, col).isFullElem()) {
					cellList.add(board.get(row, col));
				}
			}
			setBlueGemsCount(0);
		} else if (bonusType == 3) {
			Type type = cell.getElementType();
			for (int row = 0; row < board.getRows(); row++) {
				for (int col = 0; col < board.getCols(); col++) {
					if (board.get(row, col).isFullElem()) {
						if (board.get(row, col).getElementType() == type) {
							cellList.add(board.get(row, col));
						}
					}
				}
			}
			setYellowGemsCount(0);
		} else if (bonusType == 4) {
			for (int row = 0; row < board.getRows(); row++) {
				for (int col = 0; col < board.getCols(); col++) {
					if (board.get(row, col).isFullElem()) {
						cellList.add(board.get(row, col));
					}
				}
			}
			setPurpleGemsCount(0);
		}

		// Progress is reported with the bonus kind before the deletion starts, not when the
		// fade-outs finish.
		gameHandler.updateProgress(bonusType);

		deleteCells(cellList);
		lastClickedBonus.normal();
		lastClickedBonus.setDisabled(true);
		lastClickedBonus = null;
	}

	/**
	 * Runs after moveTo lands a piece on a CellBonus: BONUS_0 adds one more piece of the moved
	 * type on a random empty interior spot, BONUS_1 removes one random piece, BONUS_2 skips the
	 * turn, BONUS_3 turns the interior into shadows, BONUS_4 rotates the interior.
	 */
	protected void activateFieldBonus(CellBonus selectedBonus, Cell lastClicked) {
		Type type = selectedBonus.getType();
		if (type == Type.BONUS_0)
			randomCellOnField(lastClicked.getElementType());
		else if (type == Type.BONUS_1) {
			// A moved BALL_0 removes a BALL_1, or a BALL_2 when the handler's CPU level is not 0;
			// any other moved type removes a BALL_0.
			if (lastClicked.getElementType() == Type.BALL_0) {
				deleteFieldCell(gameHandler.getCurrentLevel().getCPULevel() == 0 ? Type.BALL_1
						: Type.BALL_2);
			} else {
				deleteFieldCell(Type.BALL_0);
			}
		} else if (type == Type.BONUS_2) {
			gameHandler.skipTurn();
		} else if (type == Type.BONUS_3)
			fillEmptyBoardField();
		else if (type == Type.BONUS_4)
			invertBoard();
	}

	public void addCurLevelGems(int count) {
		curLevelGems += count;
	}

	/**
	 * Pushes one column up by one cell and adds a random element at the bottom, but only when row
	 * 0 of that column is not a CellElem; otherwise no move is queued, yet performMultimove still
	 * runs and schedules checkSolutions.
	 */
	public void addElemBelow(int size, int col) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		// Each CellElem below row 0 is queued to move to row - 1, with -1 marking it as an
		// existing cell rather than a new one.
		if (!(board.get(0, col) instanceof CellElem)) {
			for (int row = 1; row < board.getRows(); row++) {
				Cell cell = board.get(row, col);
				if (cell instanceof CellElem) {
					moveHandler.add(cell, new CellElem(context, this, row - 1,
							col, cell.getElementType()), size,
							-1);
				}
			}
			// The new bottom element slides in from a clone at row getRows(), one row past the
			// edge. With direction up, new-count 1 and target the last row, performMultimove
			// computes top = -(1 + 0) * size, so the cell starts one cell below.
			Cell cell = genRandomCell(board.getRows() - 1, col);
			moveHandler.add(
					cell.cloneCellElem(board.getRows(), col), cell,
					size, 1);
		}
		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	/**
	 * Decrypts and parses the stored text, adds in int arithmetic (which wraps on overflow), and
	 * stores the encrypted sum.
	 */
	public void addGameScore(int score) {
		gameScoreNew = Xor
				.encrypt("" + (Integer.parseInt(Xor.decrypt(gameScoreNew)) + score));
	}

	public void addGameScoreLong(long score) {
		gameScoreNewLong = Xor.encrypt(""
				+ (Long.parseLong(Xor.decrypt(gameScoreNewLong)) + score));
	}

	/**
	 * Places count random-or-given elements on empty spots anywhere, then refreshes the adapter
	 * once.
	 */
	public void addRandomCells(int count, Type type) {
		for (int i = 0; i < count; i++) {
			randomElemOnField(false, type);
		}
		notifyBoardChange();
	}

	/**
	 * Does what addElemBelow does for every column whose row 0 holds no CellElem; columns with an
	 * element at the top are left unchanged.
	 */
	public void addRowBelow(int size) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int col = 0; col < board.getCols(); col++) {
			if (!(board.get(0, col) instanceof CellElem)) {
				for (int row = 1; row < board.getRows(); row++) {
					Cell cell = board.get(row, col);
					if (cell instanceof CellElem) {
						moveHandler.add(cell, new CellElem(context, this,
								row - 1, col, cell.getElementType()), size,
								-1);
					}
				}
				Cell cell = genRandomCell(board.getRows() - 1, col);
				CellElem ce = (CellElem) cell.cloneCellElem(board.getRows(),
						col);
				// Both the new bottom cell and the clone it animates from are disabled, and
				// performMultimove copies the disabled flag of the source to the cell it creates.
				cell.setDisabled(true);
				ce.setDisabled(true);
				moveHandler.add(ce, cell, size, 1);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	/**
	 * True when any of the four orthogonal neighbours is a CellElem or CellBonus; diagonals are
	 * not checked and each side is bounds-checked before reading.
	 */
	public boolean checkNearElem(int row, int col) {
		if (row > 0) {
			if (board.get(row - 1, col) instanceof CellElem
					|| board.get(row - 1, col) instanceof CellBonus)
				return true;
		}
		if (col > 0) {
			if (board.get(row, col - 1) instanceof CellElem
					|| board.get(row, col - 1) instanceof CellBonus)
				return true;
		}
		if (row < board.getRows() - 1) {
			if (board.get(row + 1, col) instanceof CellElem
					|| board.get(row + 1, col) instanceof CellBonus)
				return true;
		}
		if (col < board.getCols() - 1) {
			if (board.get(row, col + 1) instanceof CellElem
					|| board.get(row, col + 1) instanceof CellBonus)
				return true;
		}
		return false;
	}

	/**
	 * Puts back every preview whose spot is empty again, using the row and column stored in the
	 * preview itself.
	 */
	public void checkNewGems() {
		for (int i = 0; i < newgems.size(); i++) {
			Cell tmp = newgems.get(i);
			if (board.isEmptyAt(tmp.getRow(), tmp.getCol())) {
				board.insert(tmp.getRow(), tmp.getCol(), tmp);
			}
		}
	}

	public void clearCurLevelGems() {
		curLevelGems = 0;
	}

	/**
	 * Fades each cell out over 200 ms; when a fade ends a CellShadow goes to that cell's position,
	 * and when the number of finished fades equals the list size the adapter is refreshed and
	 * activateBonusDone gets the size of the cell whose fade ended last.
	 */
	public void deleteCells(final ArrayList<Cell> cellList) {
		setBusy(true);
		// Reset per call, so the comparison with cellList.size() only counts fades started by this
		// call.
		removedCounter = 0;
		for (int i = 0; i < cellList.size(); i++) {
			final Cell cell = cellList.get(i);
			final int size = cell.getSize();
			Animation anim = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out);
			anim.setDuration(200);
			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Row and column are read when the fade ends, so the shadow goes to the cell's
					// position at that moment.
					int row = cell.getRow();
					int col = cell.getCol();

					removedCounter++;
					CellShadow ce = new CellShadow(context, Game.this, row, col);
					board.insert(row, col, ce);
					if (removedCounter == cellList.size()) {
						notifyBoardChange();
						gameHandler.activateBonusDone(size);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			};
			anim.setAnimationListener(listener);
			cell.startAnimation(anim);
		}
	}

	/**
	 * Lets cells fall into CellEmpty spots without generating new ones: each column is scanned
	 * bottom-up, each empty spot is filled by the nearest non-empty cell above, and that cell's
	 * old spot becomes a CellEmpty. With no move the handler's checkSolutions runs at once instead
	 * of an animation.
	 */
	public void dropMove(int size) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		for (int col = 0; col < board.getCols(); col++) {
			for (int row = board.getRows() - 1; row >= 0; row--) {
				Cell cell = board.get(row, col);
				if (cell instanceof CellEmpty) {
					// Starts at row - 1 so the empty spot itself is never picked as its own
					// source.
					Cell freeTarget = findHigherNoEmpty(col, row - 1);
					if (freeTarget != null) {
						CellEmpty ce = new CellEmpty(context, this,
								freeTarget.getRow(), col);
						moveHandler.add(freeTarget, cell, size,
								-1);
						// Marking the source spot empty right away lets the upward scan treat it
						// as a hole. Example, top to bottom A, empty, empty: row 2 takes A from
						// row 0, then row 1 finds only empties above and stays empty.
						board.insert(freeTarget.getRow(), col, ce);
					}
				}
			}
		}
		if (moveHandler.size() > 0) {
			SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
			performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
		} else {
			gameHandler.checkSolutions(true);
		}

	}

	/**
	 * Overwrites every position, border included, with a random padded element.
	 */
	public void fillBoard() {
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				Cell over = genRandomCell(row, col);
				board.insert(row, col, over);
			}
		}
	}

	/**
	 * Covers every position with a CellLevel4 of the given level.
	 */
	public void fillBoardLevel4(int lev4) {
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				Cell over = new CellLevel4(context, this, row, col, lev4);
				board.insert(row, col, over);
			}
		}
	}

	/**
	 * First pass makes each position a BOMB with chance 1/mines (mines 10 gives about one in ten).
	 * The second pass fills only positions where board.get still returns null, so the numbered
	 * cells see every bomb already placed.
	 */
	public void fillBoardMines(int mines) {
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				int mine = (int) (Math.random() * mines);
				if (mine == 0) {
					Cell over = new CellDoubleSide(context, this, row, col,
							Type.BOMB);
					board.insert(row, col, over);
				}
			}
		}
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				if (board.get(row, col) == null) {
					// Each remaining cell is typed by its neighbour bomb count, e.g. two adjacent
					// bombs give BALL_2.
					Type type = getTypeFor(row, col);
					Cell over = new CellDoubleSide(context, this, row, col,
							type);
					board.insert(row, col, over);
				}
			}
		}
	}

	/**
	 * Fills the given board (not the bound one) with shadows; with addCorners the four corner
	 * positions get CellEmpty instead.
	 */
	public void fillEmptyBoard(Board brd, boolean addCorners) {
		for (int row = 0; row < brd.getRows(); row++) {
			for (int col = 0; col < brd.getCols(); col++) {
				if (addCorners
						&& ((row == 0 && col == 0) || (row == brd.getRows() - 1 && col == 0)
								|| (row == 0 && col == brd.getCols() - 1) || (row == brd
								.getRows() - 1 && col == brd.getCols() - 1))) {
					brd.insert(row, col, new CellEmpty(context, this, row, col));
				} else
					brd.insert(row, col, new CellShadow(context, this, row,
							col));
			}
		}
	}

	/**
	 * Turns every interior cell into a shadow, keeping CellBonus cells and the border ring.
	 */
	public void fillEmptyBoardField() {
		for (int row = 1; row < board.getRows() - 1; row++) {
			for (int col = 1; col < board.getCols() - 1; col++) {
				if (!(board.get(row, col) instanceof CellBonus))
					board.insert(row, col, new CellShadow(context, this, row,
							col));
			}
		}
	}

	/**
	 * Places num CellHelp previews on random empty spots, each with its own random type; the bound
	 * board must already be set or an IllegalStateException is thrown.
	 */
	public void fillHelpElems(int num) {
		if (board == null)
			throw new IllegalStateException();

		for (int i = 0; i < num; i++) {
			randomElemOnField(true, null);
		}
		notifyBoardChange();
	}

	/**
	 * Each preview still present becomes a real CellElem of the same type; if its spot now holds
	 * something else, a random element goes to some empty spot instead, so the count of new pieces
	 * matches the preview count when space allows.
	 */
	public void fillNewGems() {
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < newgems.size(); i++) {
			Cell tmp = newgems.get(i);
			if (board.get(tmp.getRow(), tmp.getCol()) instanceof CellHelp) {
				Cell cell = new CellElem(context, this, tmp.getRow(),
						tmp.getCol(), tmp.getElementType());
				board.insert(cell.getRow(), cell.getCol(), cell);
			} else
				randomElemOnField(false, null);
		}
		notifyBoardChange();
		newgems.clear();
	}

	/**
	 * Each block gets its own random type and an empty interior spot.
	 */
	public void fillRandomBlocks(int num) {
		for (int i = 0; i < num; i++) {
			randomCellOnField(gameHandler.genRandomType());
		}
	}

	/**
	 * The first four bonuses are BONUS_0 to BONUS_3 and every further one is BONUS_4; num 7 gives
	 * 0, 1, 2, 3, 4, 4, 4.
	 */
	public void fillRandomBonuses(int num) {
		for (int i = 0; i < num; i++) {
			randomCellOnField(i == 0 ? Type.BONUS_0 : i == 1 ? Type.BONUS_1
					: i == 2 ? Type.BONUS_2 : i == 3 ? Type.BONUS_3
							: Type.BONUS_4);
		}
	}

	/**
	 * Puts num ROCK cells on random empty interior spots, one spot per call to randomCellOnField.
	 */
	public void fillRandomRocks(int num) {
		for (int i = 0; i < num; i++) {
			randomCellOnField(Type.ROCK);
		}

	}

	/**
	 * Every cell that is neither an element nor a bonus becomes a shadow, border included.
	 */
	public void fillShadowBoard() {
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				if (!(board.get(row, col) instanceof CellElem)
						&& !(board.get(row, col) instanceof CellBonus))
					board.insert(row, col,
							new CellShadow(context, this, row, col));
			}
		}
	}

	/**
	 * Builds a frame on the given board: shadows inside, CellEmpty on the four corners, the top
	 * row and left column (corners excluded) of the given type, the bottom row and right column of
	 * BALL_0. On a 6x6 board the frame cells are columns 1 to 4 of rows 0 and 5 and rows 1 to 4 of
	 * columns 0 and 5.
	 */
	public void fillSideBricks(Board brd, Type type) {
		fillEmptyBoard(brd, true);
		int wall = 0;
		for (int col = wall + 1; col < brd.getCols() - 1 - wall; col++) {
			Cell ce = new CellElem(context, this, wall, col, type);
			ce.setPadding(padding);
			brd.insert(wall, col, ce);
			// With wall at 0, wall + getRows() - 1 and getRows() - 1 - wall both name the last
			// row, so the cell's own row matches where it is inserted.
			Cell ce1 = new CellElem(context, this, wall + brd.getRows() - 1,
					col, Type.BALL_0);
			ce1.setPadding(padding);
			brd.insert(brd.getRows() - 1 - wall, col, ce1);
		}
		for (int row = wall + 1; row < brd.getRows() - 1 - wall; row++) {
			Cell ce = new CellElem(context, this, row, wall, type);
			ce.setPadding(padding);
			brd.insert(row, wall, ce);
			Cell ce1 = new CellElem(context, this, row, wall + brd.getCols()
					- 1, Type.BALL_0);
			ce1.setPadding(padding);
			brd.insert(row, brd.getCols() - 1 - wall, ce1);
		}
	}

	/**
	 * Fills only the spots the board reports as empty with random elements, leaving all other
	 * cells in place.
	 */
	public void fillSpaces() {
		for (int row = 0; row < board.getRows(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				if (board.isEmptyAt(row, col)) {
					board.insert(row, col, genRandomCell(row, col));
				}
			}
		}
	}

	public void fillTotalEmpty(Board brd) {
		for (int row = 0; row < brd.getRows(); row++) {
			for (int col = 0; col < brd.getCols(); col++) {
				brd.insert(row, col, new CellEmpty(context, this, row, col));
			}
		}
	}

	/**
	 * Draws a type from the handler and returns a padded CellElem; the board is not changed.
	 */
	public CellElem genRandomCell(int row, int col) {
		CellElem ce = new CellElem(context, this, row, col,
				gameHandler.genRandomType());
		ce.setPadding(padding);
		return ce;
	}

	public int getBlueGemsCount() {
		return blueGemsCount;
	}

	public int getBoardCols() {
		return board.getCols();
	}

	public int getBoardRows() {
		return board.getRows();
	}

	public int getCurLevelGems() {
		return curLevelGems;
	}

	public IGameHandler getGameHandler() {
		return gameHandler;
	}

	/**
	 * Decrypts and parses on each call, so the stored value is only ever held as encrypted bytes.
	 */
	public int getGameScore() {
		return Integer.parseInt(Xor.decrypt(gameScoreNew));
	}

	public long getGameScoreLong() {
		return Long.parseLong(Xor.decrypt(gameScoreNewLong));
	}

	public int getGreenGemsCount() {
		return greenGemsCount;
	}

	public int getLevel1() {
		return level1;
	}

	public int getLevel2() {
		return level2;
	}

	public int getLevelTotal() {
		return levelTotal;
	}

	public int getPurpleGemsCount() {
		return purpleGemsCount;
	}

	public int getRedGemsCount() {
		return redGemsCount;
	}

	public Drawable getResource(Type type) {
		return gameHandler.getResource(type);
	}

	public Drawable getResourceSpec(Type type, int subType) {
		return gameHandler.getResourceSpec(type, subType);
	}

	/**
	 * Maps the neighbour bomb count to BALL_0 for 0 up to BALL_8 for 8; getBombAround never
	 * returns more than 8, so the default branch keeps BALL_0.
	 */
	public Type getTypeFor(int row, int col) {
		int bombs = getBombAround(row, col);
		Type type = Type.BALL_0;
		switch (bombs) {
		case 0:
			type = Type.BALL_0;
			break;
		case 1:
			type = Type.BALL_1;
			break;
		case 2:
			type = Type.BALL_2;
			break;
		case 3:
			type = Type.BALL_3;
			break;
		case 4:
			type = Type.BALL_4;
			break;
		case 5:
			type = Type.BALL_5;
			break;
		case 6:
			type = Type.BALL_6;
			break;
		case 7:
			type = Type.BALL_7;
			break;
		case 8:
			type = Type.BALL_8;
			break;
		default:
			break;
		}
		return type;
	}

	public int getYellowGemsCount() {
		return yellowGemsCount;
	}

	public void increaseLevel1() {
		level1++;
	}

	public void increaseLevel2() {
		level2++;
	}

	public void increaseTotalLevel() {
		levelTotal++;
	}

	public void incrementBlueGemsCount(int i) {
		blueGemsCount += i;
	}

	public void incrementGreenGemsCount(int i) {
		greenGemsCount += i;
	}

	public void incrementPurpleGemsCount(int i) {
		purpleGemsCount += i;
	}

	public void incrementRedGemsCount(int i) {
		redGemsCount += i;
	}

	public void incrementYellowGemsCount(int i) {
		yellowGemsCount += i;
	}

	/**
	 * Binds the board and resets previews, level gems and the five colour counters to their
	 * maxima; score and level counters are not touched.
	 */
	public void initGame(Board brd) {
		this.board = brd;

		newgems.clear();
		curLevelGems = 0;
		redGemsCount = RED_BONUS_MAX;
		greenGemsCount = GREEN_BONUS_MAX;
		blueGemsCount = BLUE_BONUS_MAX;
		yellowGemsCount = YELLOW_BONUS_MAX;
		purpleGemsCount = PURPLE_BONUS_MAX;
	}

	public boolean isBusy() {
		return gameBusy;
	}

	/**
	 * Slides a cell from (oldcol, oldrow) to the finger offset and returns that offset, computed
	 * as finger position minus the cell's column or row times its width (width is used for both
	 * axes). Example: column 2, width 50, fingX 130 gives an x offset of 30.
	 */
	public Point moveCell(final Cell cell, final int oldcol, final int oldrow,
			final float fingX, final float fingY, final boolean noHandleAfter) {

		Point pdraw = new Point((int) -(cell.getCol() * cell.getWidth() - fingX),
				(int) -(cell.getRow() * cell.getWidth() - fingY));
		Animation anim = new TranslateAnimation(oldcol, -(cell.getCol() * cell.getWidth() - fingX), oldrow, -(cell.getRow() * cell.getWidth() - fingY));
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Without noHandleAfter the cell is held near the finger; with it, the adapter is
				// refreshed and the handler checks solutions.
				if (!noHandleAfter) {
					Animation anim1 = new TranslateAnimation(-(cell.getCol()
							* cell.getWidth() - fingX), -(cell.getCol()
							* cell.getWidth() - fingX) + 1, -(cell.getRow()
							* cell.getWidth() - fingY), -(cell.getRow()
							* cell.getWidth() - fingY) + 1);
					// A 100000 ms animation moving one pixel keeps the cell drawn at the finger
					// offset, since the view is drawn back at its layout position once no
					// animation is running.
					anim1.setDuration(100000);
					anim1.setInterpolator(AnimationUtils.loadInterpolator(
							context, android.R.anim.decelerate_interpolator));
					cell.startAnimation(anim1);

				} else {
					gameHandler.notifyBoardAdater();
					gameHandler.checkSolutions(true);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		anim.setDuration(500);
		anim.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.decelerate_interpolator));
		anim.setAnimationListener(animListener);
		cell.startAnimation(anim);

		return pdraw;
	}

	/**
	 * Shifts each CellElem one step in the direction over 400 ms; other cells are skipped. The
	 * adapter is refreshed right after the animations start, not when they end.
	 */
	public void moveCells(Vector<Cell> cells, int direction) {
		MoveHandler handler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (Cell cell : cells) {
			int row = cell.getRow();
			int col = cell.getCol();
			Type type = cell.getElementType();
			if (cell instanceof CellElem) {
				// The target defaults to one row down and is replaced for up, left or right, so
				// any other direction value moves cells down.
				CellElem ce = new CellElem(context, this, row + 1, col, type);
				if (direction == MOVE_DIRECTION_UP)
					ce = new CellElem(context, this, row - 1, col, type);
				if (direction == MOVE_DIRECTION_LEFT)
					ce = new CellElem(context, this, row, col - 1, type);
				if (direction == MOVE_DIRECTION_RIGHT)
					ce = new CellElem(context, this, row, col + 1, type);
				handler.add(cell, ce, cell.getSize(), -1);
			}
		}
		performMultimove(handler, direction, 400);

		gameHandler.notifyBoardAdater();
	}

	/**
	 * Moves each CellElem and CellShadow one row down over 400 ms and drops a new random element
	 * into row 0 of every column from a clone at row -1.
	 */
	public void moveCellsDown(Vector<Cell> cells) {
		MoveHandler handler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (Cell cell : cells) {
			int row = cell.getRow();
			int col = cell.getCol();
			if (cell instanceof CellElem) {
				handler.add(
						cell,
						new CellElem(context, this, cell.getRow() + 1, col, cell.getElementType()),
						cell.getSize(), -1);
			} else if (cell instanceof CellShadow) {
				handler.add(
						cell,
						new CellShadow(context, this, row + 1, col),
						cell.getSize(), -1);
			}
		}
		// Sizes are read from row 0 before performMultimove replaces it; with direction down,
		// new-count 1 and target row 0, top = (1 + 0) * size, so each new cell starts one cell
		// above.
		for (int col = 0; col < board.getCols(); col++) {
			Cell cell = genRandomCell(0, col);
			handler.add(cell.cloneCellElem(-1, col), cell, board.get(0, col).getSize(), 1);
		}
		performMultimove(handler, MOVE_DIRECTION_DOWN, 400);
	}

	/**
	 * Swaps two cells as CellSubElem, both with cell's sub type, or cell1's when cell is BONUS_0.
	 * Only cell's animation has a listener, which works because both last 200 ms. With sel, the
	 * result cascades through multiMove using cell1's size.
	 */
	public void moveDouble(final Cell cell, final Cell cell1, final boolean sel) {
		setBusy(true);
		// Pixel offsets between the two cells: cell slides by minus this to cell1's place and
		// cell1 by plus this to cell's place. Example: lefts 120 and 60 give 60, so cell moves 60
		// px left and cell1 60 px right.
		final int oldcol = cell.getLeft() - cell1.getLeft();
		final int oldrow = cell.getTop() - cell1.getTop();

		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);
		// Sub types default to 1 when a cell is not a CellSubElem.
		int cSubType = 1;
		int cSubType1 = 1;

		if (cell instanceof CellSubElem)
			cSubType = ((CellSubElem) cell).getSubType();
		final Type type = cell.getElementType();
		if (cell.getElementType() == Type.BONUS_0) {
			if (cell1 instanceof CellSubElem)
				cSubType1 = ((CellSubElem) cell1).getSubType();
			cSubType = cSubType1;
		}

		Animation anim = new TranslateAnimation(0, -oldcol, 0, -oldrow);
		Animation anim1 = new TranslateAnimation(0, oldcol, 0, oldrow);
		// Both replacements are built before the animation with the positions the cells have now:
		// newCell2 carries cell's type to cell1's spot, newCell0 carries cell1's type to cell's
		// spot.
		final CellSubElem newCell2 = new CellSubElem(context, Game.this,
				cell1.getRow(), cell1.getCol(), type, cSubType);
		final CellSubElem newCell0 = new CellSubElem(context, Game.this,
				cell.getRow(), cell.getCol(), cell1.getElementType(), cSubType);
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				board.insert(cell.getRow(), cell.getCol(), newCell0);

				board.insert(cell1.getRow(), cell1.getCol(), newCell2);
				notifyBoardChange();
				if (sel)
					multiMove(cell1.getSize(), true);
				else
					gameHandler.checkSolutions(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		anim.setDuration(200);
		anim.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		anim1.setDuration(200);
		anim1.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		anim.setAnimationListener(animListener);
		cell.startAnimation(anim);
		cell1.startAnimation(anim1);

		// The adapter is refreshed as soon as the animations start, and again in the listener once
		// the board is updated.
		notifyBoardChange();
	}

	/**
	 * Drops the surviving rows of a double-sided board by the number of removed rows below each,
	 * then slides rows.size() new rows in at the top, each cell a BOMB with chance 1/mines and
	 * BALL_0 otherwise. Every surviving cell must be a CellDoubleSide because of the cast.
	 */
	public void moveFillDoublesRows(Vector<Integer> rows, int mines) {
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int row = board.getRows() - 1; row >= 0; row--) {
			if (!rows.contains(row)) {
				// A row with no removed row below it keeps shiftRow 0 and breaks out at once, so
				// nothing is queued for it.
				int shiftRow = countShiftRow(row, rows);
				for (int col = 0; col < board.getCols(); col++) {
					if (shiftRow == 0)
						break;
					Cell cell = board.get(row, col);

					CellDoubleSide ce = new CellDoubleSide(context, this, row
							+ shiftRow, col, cell.getElementType(),
							((CellDoubleSide) cell).isOpened());
					moveHandler.add(cell, ce, cell.getSize(),
							-1);
				}
			}
		}
		for (int row = 0; row < rows.size(); row++) {
			for (int col = 0; col < board.getCols(); col++) {
				int val = (int) (Math.random() * mines);
				CellDoubleSide ce = new CellDoubleSide(context, Game.this,
						row, col, val == 0 ? Type.BOMB : Type.BALL_0);
				// New row r gets new-count n - r for n new rows, so the down offset is (n - r + r)
				// * size = n * size; with n = 2 both new rows start two cells higher and fall as
				// one block.
				moveHandler.add(
						ce.cloneCellElem(row - rows.size(), col),
						ce, board.get(0, col).getSize(),
						rows.size() - row);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}

	/**
	 * Same shifting as moveFillDoublesRows, but only CellLevel cells (rebuilt as CellLevel4 with
	 * their level) and CellEmpty cells are moved; each new top row gets level on numActive random
	 * columns and 0 elsewhere.
	 */
	public void moveFillLevel4Rows(Vector<Integer> rows, int numActive,
			int level) {
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int row = board.getRows() - 1; row >= 0; row--) {
			if (!rows.contains(row)) {
				int shiftRow = countShiftRow(row, rows);
				for (int col = 0; col < board.getCols(); col++) {
					if (shiftRow == 0)
						break;
					Cell cell = board.get(row, col);

					if (cell instanceof CellLevel) {
						Cell ce = new CellLevel4(context, this, row + shiftRow,
								col, ((CellLevel) cell).getLevel());
						moveHandler.add(cell, ce, cell.getSize(),
								-1);
					} else if (cell instanceof CellEmpty) {
						Cell ce = new CellEmpty(context, this, row + shiftRow,
								col);
						moveHandler.add(cell, ce, cell.getSize(),
								-1);
					}
				}
			}
		}
		for (int row = 0; row < rows.size(); row++) {

			Vector<Integer> rd = new Vector<Integer>();
			// Collects numActive distinct column indices; numActive must not exceed the column
			// count for the inner loop to finish.
			for (int n = 0; n < numActive; n++) {
				int num = (int) (Math.random() * board.getCols());
				if (!rd.contains(num))
					rd.add(num);
				// Redraws until rd holds n + 1 entries, so each outer pass adds exactly one new
				// column even after a duplicate draw.
				while (rd.size() <= n) {
					num = (int) (Math.random() * board.getCols());
					if (!rd.contains(num))
						rd.add(num);
				}
			}

			for (int col = 0; col < board.getCols(); col++) {
				CellLevel4 tmp = new CellLevel4(context, Game.this, row, col,
						rd.contains(col) ? level : 0);
				moveHandler.add(tmp.cloneCellLevel4(row - rows.size(), col),
						tmp, board.get(0, col).getSize(),
						rows.size() - row);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}

	/**
	 * Shorthand with no empty gaps and no image copying.
	 */
	public void moveFillRows(Vector<Integer> rows) {
		moveFillRows(rows, false, -1);
	}

	/**
	 * Default single move: 300 ms and no distance scaling.
	 */
	public void moveTo(final Cell cell1, final Cell cell2) {
		moveTo(cell1, cell2, 300, false);
	}

	/**
	 * Moves cell one row down when that spot holds no element; if the context is a MoveListener,
	 * the move is handed to it instead.
	 */
	public void moveToBottom(Cell cell) {

		// MoveListener codes here are 1 left, 2 right, 3 top, 4 bottom, which differ from the
		// MOVE_DIRECTION_* values.
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(4, cell);
		} else if (!board.isElemAt(cell.getRow() + 1, cell.getCol())) {
			this.moveTo(cell, board.get(cell.getRow() + 1, cell.getCol()));
		}
	}

	public void moveToLeft(Cell cell) {
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(1, cell);
		} else if (!board.isElemAt(cell.getRow(), cell.getCol() - 1)) {
			this.moveTo(cell, board.get(cell.getRow(), cell.getCol() - 1));
		}
	}

	public void moveToRight(Cell cell) {

		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(2, cell);
		} else if (!board.isElemAt(cell.getRow(), cell.getCol() + 1)) {
			this.moveTo(cell, board.get(cell.getRow(), cell.getCol() + 1));
		}
	}

	public void moveToSpec(final Cell cell1, final Cell cell2) {
		moveToSpec(cell1, cell2, true);

	}

	public void moveToTop(Cell cell) {
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(3, cell);
		} else if (!board.isElemAt(cell.getRow() - 1, cell.getCol())) {
			this.moveTo(cell, board.get(cell.getRow() - 1, cell.getCol()));
		}
	}

	/**
	 * Gravity with refill: each column is scanned bottom-up, every non-element spot takes the
	 * nearest element above and that element's old spot becomes a shadow (disabled when disable is
	 * set). The delay argument fills the size slot that other callers fill with the cell size, and
	 * performMultimove multiplies it by the row distance.
	 */
	public void multiMove(final int delay, final boolean disable) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int col = 0; col < board.getCols(); col++) {
			int numempty = 0;
			for (int row = board.getRows() - 1; row >= 0; row--) {
				Cell current = board.get(row, col);
				// Shadows inserted above are not CellElem, so they are later filled in turn by
				// elements higher up or by new ones.
				if (!(current instanceof CellElem)) {
					Cell freeTarget = findHigher(col, row - 1);
					if (freeTarget == null) {
						// With no element above, a new one is counted from the bottom. Example:
						// the top two spots empty gives new-count 1 for row 1 and 2 for row 0,
						// offsets (1 + 1) * s and (2 + 0) * s, so both start two cells up.
						Cell ce = genRandomCell(row, col);
						numempty++;
						moveHandler.add(
								new CellElem(context, this, row, col, ce.getElementType()),
								current, delay, numempty);
					} else {
						// The shadow is inserted at once so the search for the next spot up does
						// not take the same element again.
						Cell cellm1 = new CellShadow(context, this,
								freeTarget.getRow(), col);
						cellm1.setDisabled(disable);
						moveHandler.add(freeTarget, current, delay,
								-1);
						board.insert(freeTarget.getRow(), col, cellm1);
					}
				}
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}

	/**
	 * Row-wise mirror of multiMove: rows are scanned left to right, each non-element spot takes
	 * the nearest element to its right, and new elements enter from the right edge. For the last
	 * column with new-count 1, left = -(1 + 0) * s, so the cell starts one cell to the right.
	 */
	public void multiMoveLeft(int delay, boolean disable) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int row = 0; row < board.getRows(); row++) {
			int numempty = 0;
			for (int col = 0; col < board.getCols(); col++) {
				Cell current = board.get(row, col);
				if (!(current instanceof CellElem)) {
					// col + 1 keeps the spot being filled out of its own search.
					Cell freeTarget = findLeft(col + 1, row);
					if (freeTarget == null) {
						Cell ce = genRandomCell(row, col);
						numempty++;
						moveHandler.add(
								new CellElem(context, this, row, col, ce.getElementType()),
								current, delay, numempty);
					} else {
						Cell cellm1 = new CellShadow(context, this, row,
								freeTarget.getCol());
						cellm1.setDisabled(disable);
						moveHandler.add(freeTarget, current, delay,
								-1);
						board.insert(row, freeTarget.getCol(), cellm1);
					}
				}
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_LEFT);
	}

	/**
	 * Gravity without refill: holes with no element above stay as they are; with nothing to move,
	 * solutions are checked at once instead of animating.
	 */
	public void multiMoveNoNew(int delay, boolean disable) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int col = 0; col < board.getCols(); col++) {
			for (int row = board.getRows() - 1; row >= 0; row--) {
				Cell current = board.get(row, col);
				if (!(current instanceof CellElem)) {
					Cell freeTarget = findHigher(col, row - 1);
					if (freeTarget != null) {
						Cell cellm1 = new CellShadow(context, this,
								freeTarget.getRow(), col);
						cellm1.setDisabled(disable);
						moveHandler.add(freeTarget, current, delay,
								-1);
						board.insert(freeTarget.getRow(), col, cellm1);
					}
				}
			}
		}
		// Skips the animation pass when no move was queued, so the handler is still told to check
		// solutions.
		if (moveHandler.size() > 0)
			performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
		else {
			gameHandler.checkSolutions(true);
		}

	}

	/**
	 * Mirror of multiMoveLeft, scanning each row right to left and bringing new elements in from
	 * the left edge.
	 */
	public void multiMoveRight(int delay, boolean disable) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int row = 0; row < board.getRows(); row++) {
			int numempty = 0;
			for (int col = board.getCols() - 1; col >= 0; col--) {
				Cell current = board.get(row, col);
				if (!(current instanceof CellElem)) {
					// col - 1 keeps the spot being filled out of its own search.
					Cell freeTarget = findRight(col - 1, row);

					if (freeTarget == null) {
						Cell ce = genRandomCell(row, col);
						numempty++;
						moveHandler.add(
								new CellElem(context, this, row, col, ce.getElementType()),
								current, delay, numempty);
					} else {
						Cell cellm1 = new CellShadow(context, this, row,
								freeTarget.getCol());
						cellm1.setDisabled(disable);
						moveHandler.add(freeTarget, current, delay,
								-1);
						board.insert(row, freeTarget.getCol(), cellm1);
					}
				}
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_RIGHT);
	}

	/**
	 * Upward gravity with refill: each column is scanned top-down, holes take the nearest element
	 * below, and new elements enter from the bottom edge.
	 */
	public void multiMoveUp(int delay, boolean disable) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int col = 0; col < board.getCols(); col++) {
			int numempty = 0;
			for (int row = 0; row < board.getRows(); row++) {
				Cell current = board.get(row, col);
				if (!(current instanceof CellElem)) {
					// row + 1 keeps the spot being filled out of its own search.
					Cell freeTarget = findLower(col, row + 1);
					if (freeTarget == null) {
						Cell ce = genRandomCell(row, col);
						numempty++;
						moveHandler.add(
								new CellElem(context, this, row, col, ce.getElementType()),
								current, delay, numempty);
					} else {
						Cell cellm1 = new CellShadow(context, this,
								freeTarget.getRow(), col);
						cellm1.setDisabled(disable);
						moveHandler.add(freeTarget, current, delay,
								-1);
						board.insert(freeTarget.getRow(), col, cellm1);
					}
				}
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	public void notifyBoardChange() {
		gameHandler.notifyBoardAdater();
	}

	/**
	 * Default slide duration of 300 ms without image copying.
	 */
	public int performMultimove(MoveHandler moveHandler, int direction) {
		return performMultimove(moveHandler, direction, 300);
	}

	/**
	 * The click and two-select handlers below pass straight to the game handler and return its
	 * answer.
	 */
	public boolean performTwoSelectAction(Cell currentCell,
			Cell clickedCell) {
		return gameHandler.performTwoSelectAction(currentCell, clickedCell);
	}

	public boolean processSingleClickCancel() {
		return gameHandler.processSingleClickCancel();
	}

	public boolean processSingleClickDown(Cell clickedCell) {
		return gameHandler.processSingleClickDown(clickedCell);
	}

	public boolean processSingleClickUp() {
		return gameHandler.processSingleClickUp();
	}

	public void setAdapter(BoardAdapter adapter) {
		this.adapter = adapter;
	}

	public void setBlueGemsCount(int blueGemsCount) {
		this.blueGemsCount = blueGemsCount;
	}

	/**
	 * Only this setter changes the flag.
	 */
	public void setBusy(boolean isbusy) {
		this.gameBusy = isbusy;
	}

	public void setElemPadding(double padding) {
		this.padding = padding;
	}

	/**
	 * Replaces the score with the encrypted decimal text of the given value.
	 */
	public void setGameScore(int score) {
		gameScoreNew = Xor.encrypt("" + score);
	}

	public void setGameScoreLong(long score) {
		gameScoreNewLong = Xor.encrypt("" + score);
	}

	public void setGreenGemsCount(int greenGemsCount) {
		this.greenGemsCount = greenGemsCount;
	}

	public void setLevel1(int level1) {
		this.level1 = level1;
	}

	public void setPurpleGemsCount(int purpleGemsCount) {
		this.purpleGemsCount = purpleGemsCount;
	}

	public void setRedGemsCount(int redGemsCount) {
		this.redGemsCount = redGemsCount;
	}

	public void setTotalLevel(int levelTotal) {
		this.levelTotal = levelTotal;
	}

	public void setYellowGemsCount(int yellowGemsCount) {
		this.yellowGemsCount = yellowGemsCount;
	}

	public void moveFillRows(Vector<Integer> rows, boolean empties, int emptyOff) {
		moveFillRows(rows, empties, emptyOff, false);
	}

	/**
	 * Puts a new CellElem of cell1's type at cell2's spot at once and slides it there from cell1's
	 * position; cell1's spot itself is not changed here. When the animation ends a CellBonus
	 * target fires its field bonus and then solutions are checked.
	 */
	public void moveTo(final Cell cell1, final Cell cell2, int speed,
			boolean aim) {
		setBusy(true);
		cell1.normal();
		// With aim, the duration scales with the absolute sum of column and row distance; a 3-cell
		// straight move at speed 300 lasts 900 ms.
		if (aim) {
			int moves = (cell2.getCol() - cell1.getCol() + cell2.getRow() - cell1.getRow());
			if (moves < 0)
				moves *= -1;
			speed *= moves;
		}

		final int oldcol = cell1.getLeft() - cell2.getLeft();
		final int oldrow = cell1.getTop() - cell2.getTop();
		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);
		final CellElem ce = new CellElem(context, this, cell2.getRow(),
				cell2.getCol(), cell1.getElementType());
		ce.setPadding(padding);
		// cell2 still refers to the replaced view, so the bonus check in the listener sees what
		// was there before the move.
		board.insert(cell2.getRow(), cell2.getCol(), ce);

		Animation anim = new TranslateAnimation(-oldcol, 0, -oldrow, 0);
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				if (cell2 instanceof CellBonus) {
					activateFieldBonus((CellBonus) cell2, cell1);
				}
				gameHandler.checkSolutions(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};

		anim.setDuration(speed);
		anim.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		anim.setAnimationListener(animListener);
		ce.startAnimation(anim);
	}

	/**
	 * Slides cell1 onto cell2 over 200 ms; at the end cell1's spot becomes a shadow and cell2's
	 * spot a CellSubElem of cell1's type with sub type one higher. Then, with sel, gravity with
	 * refill runs using cell2's size; without it solutions are checked.
	 */
	public void moveToSpec(final Cell cell1, final Cell cell2, final boolean sel) {
		setBusy(true);
		final int oldcol = cell1.getLeft() - cell2.getLeft();
		final int oldrow = cell1.getTop() - cell2.getTop();

		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);
		// A cell that is not a CellSubElem counts as sub type 1, so the result starts at 2; a sub
		// type of 2 becomes 3.
		int cSubType = 2;
		int cSubType1 = 2;
		if (cell1 instanceof CellSubElem)
			cSubType = ((CellSubElem) cell1).getSubType() + 1;

		Type type = cell1.getElementType();
		// A BONUS_0 mover takes both type and raised sub type from cell2.
		if (cell1.getElementType() == Type.BONUS_0) {
			if (cell2 instanceof CellSubElem)
				cSubType1 = ((CellSubElem) cell2).getSubType() + 1;
			type = cell2.getElementType();
			cSubType = cSubType1;
		}

		Animation anim = new TranslateAnimation(0, -oldcol, 0, -oldrow);
		final CellSubElem newCell2 = new CellSubElem(context, Game.this,
				cell2.getRow(), cell2.getCol(), type, cSubType);
		final CellShadow newCell0 = new CellShadow(context, this,
				cell1.getRow(), cell1.getCol());
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {

				// Positions are read when the animation ends, from the cells captured at call
				// time.
				board.insert(cell1.getRow(), cell1.getCol(), newCell0);

				board.insert(cell2.getRow(), cell2.getCol(), newCell2);
				notifyBoardChange();
				if (sel)
					multiMove(cell2.getSize(), true);
				else
					gameHandler.checkSolutions(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		};
		anim.setDuration(200);
		anim.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		anim.setAnimationListener(animListener);
		cell1.startAnimation(anim);

		notifyBoardChange();
	}

	public int performMultimove(MoveHandler moveHandler, int direction,
			boolean type1) {
		return performMultimove(moveHandler, direction, 300, type1);
	}

	/**
	 * Drops surviving rows by the number of removed rows below them, moving CellElem and CellEmpty
	 * cells, then slides rows.size() new rows in at the top. With empties, each new row has chance
	 * 1/emptyOff of one random column being a CellEmpty gap; with type, images are copied to the
	 * rebuilt cells.
	 */
	public void moveFillRows(Vector<Integer> rows, boolean empties,
			int emptyOff, boolean type) {
		MoveHandler moveHandler = new MoveHandler();
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int row = board.getRows() - 1; row >= 0; row--) {
			if (!rows.contains(row)) {
				int shiftRow = countShiftRow(row, rows);
				for (int col = 0; col < board.getCols(); col++) {
					if (shiftRow == 0)
						break;
					Cell cell = board.get(row, col);
					if (cell instanceof CellElem) {
						Cell ce = new CellElem(context, this, row + shiftRow,
								col, cell.getElementType());
						moveHandler.add(cell, ce, cell.getSize(),
								-1);
					} else if (cell instanceof CellEmpty) {
						Cell ce = new CellEmpty(context, this, row + shiftRow,
								col);
						// Empty cells keep their picture when image copying is on.
						if (type)
							ce.setImage(cell.getImage());
						moveHandler.add(cell, ce, cell.getSize(),
								-1);
					}
				}
			}
		}
		for (int row = 0; row < rows.size(); row++) {
			// emptyOff 3 makes about one new row in three get a gap; the -1 from the short
			// overload still yields true here, but empties false keeps every column a random
			// element.
			boolean empty = (int) (Math.random() * emptyOff) == 0;
			int emptyInd = empties && empty ? (int) (Math.random() * board
					.getCols()) : -1;
			for (int col = 0; col < board.getCols(); col++) {
				Cell tmp = empties && col == emptyInd ? new CellEmpty(context,
						Game.this, row, col) : genRandomCell(row, col);
				// The source clone sits rows.size() rows higher, so, as in moveFillDoublesRows,
				// every new row starts rows.size() cells above the board.
				Cell old = empties && col == emptyInd ? new CellEmpty(context,
						Game.this, row - rows.size(), col)
						: tmp.cloneCellElem(row - rows.size(), col);
				// Sizes are read from row 0 before the new cells replace it.
				moveHandler.add(old, tmp, board.get(0, col).getSize(),
						rows.size() - row);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN, type);
	}

	public int performMultimove(MoveHandler moveHandler, int direction,
			int delay) {
		return performMultimove(moveHandler, direction, delay, false);
	}

	/**
	 * For each move it computes the pixel offset the target slides from, builds a fresh cell of
	 * the source's class at the target spot, inserts it and starts its animation; after the loop
	 * one checkSolutions call is posted. Returns the number of moves, which may be 0.
	 */
	@SuppressLint("NewApi")
	public int performMultimove(MoveHandler moveHandler, int direction,
			int delay, boolean type) {
		performCount = 0;
		int duration = delay;
		// Size is taken before the loop; the postDelayed call below still runs when it is 0.
		int res = moveHandler.size();
		for (final Move move : moveHandler) {

			int top = 0;
			int left = 0;

			// New cells (new-count above 0) start new-count plus the distance to the entry edge
			// away; existing cells start at their row difference. Example: from row 2 to row 5
			// with size 80 gives top 240, so the cell appears 240 px higher and slides down.
			if ((direction == MOVE_DIRECTION_DOWN || direction == MOVE_DIRECTION_UP)) {
				if (move.getNewCount() > 0) {
					// new cells slide in from beyond the board edge
					top = (move.getNewCount() + (direction == MOVE_DIRECTION_UP ? (board
							.getRows() - 1 - move.getTo().getRow()) : move
							.getTo().getRow()))
							* move.getSize();
					// Moving up, new cells enter from below, so the offset changes sign.
					if (direction == MOVE_DIRECTION_UP) {
						top = -top;
					}
				} else
					top = (move.getTo().getRow() - move.getFrom().getRow())
							* move.getSize();
			}
			// Same rule on the column axis for left and right moves; moving left, new cells enter
			// from the right edge.
			if ((direction == MOVE_DIRECTION_LEFT || direction == MOVE_DIRECTION_RIGHT)) {
				if (move.getNewCount() > 0) {
					left = (move.getNewCount() + (direction == MOVE_DIRECTION_LEFT ? (board
							.getCols() - 1 - move.getTo().getCol()) : move
							.getTo().getCol()))
							* move.getSize();
					if (direction == MOVE_DIRECTION_LEFT)
						left = -left;
				} else
					left = (move.getTo().getCol() - move.getFrom().getCol())
							* move.getSize();
			}
			// The new cell keeps the source's class and its sub type, opened state or level; any
			// other class becomes a plain CellElem of the source's type.
			final Cell newer;
			if (move.getFrom() instanceof CellSubElem)
				newer = new CellSubElem(context, this, move.getTo().getRow(),
						move.getTo().getCol(), move.getFrom().getElementType(),
						((CellSubElem) move.getFrom()).getSubType());
			else if (move.getFrom() instanceof CellEmpty)
				newer = new CellEmpty(context, this, move.getTo().getRow(),
						move.getTo().getCol());
			else if (move.getFrom() instanceof CellShadow)
				newer = new CellShadow(context, this, move.getTo().getRow(),
						move.getTo().getCol());
			else if (move.getFrom() instanceof CellDoubleSide)
				newer = new CellDoubleSide(context, this, move.getTo()
						.getRow(), move.getTo().getCol(), move.getFrom()
						.getElementType(), ((CellDoubleSide) move.getFrom())
						.isOpened());
			else if (move.getFrom() instanceof CellLevel4) {
				newer = new CellLevel4(context, this, move.getTo().getRow(),
						move.getTo().getCol(), ((CellLevel) move.getFrom())
								.getLevel());
			} else
				newer = new CellElem(context, this, move.getTo().getRow(),
						move.getTo().getCol(), move.getFrom().getElementType());
			// Image mode copies the source picture and clears the background; a failure there is
			// sent to the event tracker and the move goes on.
			if (type) {
				newer.setImage(move.getFrom().getImage());
				try {
					newer.setBackground(null);
				} catch (Throwable th) {
					EventTracker.getInstance().trackEvent("Error", th.getClass().getName(), newer.getClass().getName(), 0L);
				}
			}

			// Padding and background image always come from the game and the source; the disabled
			// flag is copied only outside image mode.
			newer.setPadding(padding);

			newer.setBGImage(move.getFrom().getBGImage());
			if (!type)
				newer.setDisabled(move.getFrom().isDisabled());

			Animation anim = new TranslateAnimation(-left, 0, -top, 0);
			Animation.AnimationListener animListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			};
			// Every move uses the same duration, so they all finish together.
			anim.setDuration(duration);
			anim.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.decelerate_interpolator));
			anim.setAnimationListener(animListener);
			// The target spot gets the new cell before its animation starts, so the board already
			// holds the final layout while it is drawn sliding.
			board.insert(move.getTo().getRow(), move.getTo().getCol(), newer);
			newer.startAnimation(anim);
		}

		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread.
		Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				gameHandler.checkSolutions(true);
			}
		};
		// One check for the whole batch, 10 ms after the shared duration so it follows the last
		// animation.
		h.postDelayed(r, duration + 10);
		return res;
	}

	/**
	 * Resets the same counters as initGame(Board) but keeps the board already bound.
	 */
	public void initGame() {
		newgems.clear();
		curLevelGems = 0;
		redGemsCount = RED_BONUS_MAX;
		greenGemsCount = GREEN_BONUS_MAX;
		blueGemsCount = BLUE_BONUS_MAX;
		yellowGemsCount = YELLOW_BONUS_MAX;
		purpleGemsCount = PURPLE_BONUS_MAX;
	}

}

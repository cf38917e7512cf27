/*
 * A bonus cell that shows the drawable for its bonus type and is chosen by tapping. The choice is
 * stored in the Game's lastClickedBonus and selectedBonus, so the next release on a full element
 * in Cell applies it. A second tap on the chosen bonus clears the choice, and a disabled bonus is
 * drawn at lower alpha and ignores taps.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obbevel.common.Game;

public class CellBonus extends Cell {

	/**
	 * Bonus kind, kept apart from elementType, which the constructor leaves at Cell's default.
	 */
	Type type;

	public CellBonus(final Context context, final Game game, final int row,
			final int col, final Type type) {
		super(context, game, row, col);
		setImage(game.getResource(type));
		this.type = type;
	}

	@Override
	public Cell cloneCellElem(final int row, final int col) {
		return new CellBonus(context, game, row, col, getType());
	}

	@Override
	protected int getCustomAlpha() {
		// A disabled bonus draws its image at alpha 100 of 255.
		if (!disabled) {
			return super.getCustomAlpha();
		} else {
			return 100;
		}
	}


	@Override
	public double getPadding() {
		// Fixed background inset: 5 px on a 100 px cell.
		return 0.05;
	}

	public Type getType() {
		return type;
	}

	@Override
	public void normal() {
		bkImage = game.getResource(Type.TRANS);
		selected = false;
		// Redraws only this view instead of notifying the game.
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Every path returns true, so this view keeps receiving the whole gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (game.processSingleClickDown(this)) {
				return true;
			}

			// A press on a bonus drops any selected element and any other chosen bonus.
			if (game.lastClicked != null) {
				game.lastClicked.normal();
			}
			if (game.lastClickedBonus != null && game.lastClickedBonus != this) {
				game.lastClickedBonus.normal();
				game.lastClickedBonus = null;
			}

			break;

		case MotionEvent.ACTION_UP:
			if (game.processSingleClickUp()) {
				return true;
			}

			// Releasing on the bonus that is already chosen toggles it off.
			if (game.lastClickedBonus != null && game.lastClickedBonus == this) {
				game.lastClickedBonus.normal();
				game.lastClickedBonus = null;
				return true;
			}

			if (disabled) {
				return true;
			}

			// Records this bonus's column as the chosen bonus.
			game.selectedBonus = col;
			if (!selected) {
				select();
			}
			if (game.lastClickedBonus != null && game.lastClickedBonus != this) {
				game.lastClickedBonus.normal();
			}
			game.lastClickedBonus = this;
			break;

		default:
			break;

		}
		return true;
	}

	@Override
	public void select() {
		bkImage = game.getResource(Type.SELECTION);
		selected = true;
		invalidate();
	}
}

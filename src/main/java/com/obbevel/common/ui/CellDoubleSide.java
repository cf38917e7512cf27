/*
 * An element cell with a covered and an opened state. While covered it passes ROCK to initImage in
 * row 0 and SHADOW in other rows, and once opened it passes its element type. Both padding values
 * are 0, so background and image span the whole cell.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellDoubleSide extends CellElem {

	boolean opened = false;

	public CellDoubleSide(final Context context, final Game controller,
			final int row, final int col, final Type type) {
		super(context, controller, row, col, type);
		initImage(row == 0 ? Type.ROCK : Type.SHADOW);
		setPadding(0);
	}

	public CellDoubleSide(final Context context, final Game controller,
			final int row, final int col, final Type type, final boolean opened) {
		super(context, controller, row, col, type);
		// When created opened, no cover is set; setOpened(true) then sees a change from false and
		// passes the element type to initImage.
		if (!opened) {
			initImage(row == 0 ? Type.ROCK : Type.SHADOW);
		}
		setPadding(0);
		setOpened(opened);
	}

	@Override
	public Cell cloneCellElem(final int row, final int col) {
		// The copy keeps the opened state.
		return new CellDoubleSide(context, game, row, col, getElementType(), opened);
	}

	@Override
	public double getPadding() {
		return 0;
	}

	public boolean isOpened() {
		return opened;
	}

	@Override
	public void setElementType(final Type et) {
		// While covered, a type change is stored but the cover image stays.
		if (elementType != et) {
			if (isOpened()) {
				initImage(et);
			}
		}

		elementType = et;

	}

	public void setOpened(final boolean opened) {
		if (this.opened != opened) {
			if (opened) {
				initImage(elementType);
			} else {
				// The cover depends on the row at this moment, so a cell that is now in row 0 gets
				// ROCK.
				initImage(getRow() == 0 ? Type.ROCK : Type.SHADOW);
			}
		}
		this.opened = opened;
	}
}

package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * Preview of the next gem: a small image of its type over the SHADOW background. It is not a full
 * element, so elements may move onto its slot; Game turns it into a CellElem later.
 */
public class CellHelp extends Cell {

    public CellHelp(Context context, Game game, int row, int col, Type type) {
        super(context, game, row, col);
        this.elementType = type;
        bkImage = game.getResource(Type.SHADOW);
        setImage(game.getResource(type));
        setPadding(SMALL_SIZE);
    }
}

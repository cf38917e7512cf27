/*
 * Empty cell, with elementType EMPTY, that draws only a background: the game's SHADOW resource by
 * default, or a given drawable. The customized flag is only stored and reported through
 * isCustomized; it does not change drawing here.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellShadow extends Cell {
    boolean customized = false;

    public boolean isCustomized() {
        return customized;
    }

    public CellShadow(Context context, Game game, int row, int col) {
        super(context, game, row, col);
        this.elementType = Type.EMPTY;
        bkImage = game.getResource(Type.SHADOW);
    }


    /**
     * customized defaults to false.
     */
    public CellShadow(Context context, Game game, int row, int col, Drawable image) {
        this(context, game, row, col, image, false);
    }

    public CellShadow(Context context, Game game, int row, int col, Drawable image, boolean customized) {
        super(context, game, row, col);
        this.customized = customized;
        this.bkImage = image;
        this.elementType = Type.EMPTY;
    }
}

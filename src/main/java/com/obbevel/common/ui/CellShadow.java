package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

/**
 * An empty cell (EMPTY type) drawn only with a background, by default the SHADOW resource.
 */
public class CellShadow extends Cell {
    /**
     * Only stored and reported by isCustomized; nothing in this class reads it.
     */
    boolean customized = false;

    public boolean isCustomized() {
        return customized;
    }

    public CellShadow(Context context, Game game, int col, int row) {
        super(context, game, col, row);
        this.elementType = Type.EMPTY;
        bkImage = game.getResource(Type.SHADOW);
    }


    public CellShadow(Context context, Game game, int col, int row, Drawable image) {
        this(context, game, col, row, image, false);
    }

    public CellShadow(Context context, Game game, int col, int row, Drawable image, boolean customized) {
        super(context, game, col, row);
        this.customized = customized;
        this.bkImage = image;
        this.elementType = Type.EMPTY;
    }
}

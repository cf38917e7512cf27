/*
 * Cell with no element that draws only a background, picked by its constructor. The default is the
 * transparent resource; it can also be a resource of the given type, or null when shadow is true.
 * getCustomAlpha always returns customAlpha, with no fading for inactive or disabled states.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellEmpty extends CellShadow {

    private int customAlpha = 255;

    public CellEmpty(Context context, Game game, int row, int col) {
        super(context, game, row, col);
        bkImage = game.getResource(Type.TRANS);
    }

    @Override
    protected int getCustomAlpha() {
        return customAlpha;
    }

    public void setCustomAlpha(int customAlpha) {
        this.customAlpha = customAlpha;
    }

    public CellEmpty(Context context, Game game, int row, int col, Type type) {
        super(context, game, row, col);
        this.bkImage = game.getResource(type);
    }

    public CellEmpty(Context context, Game game, int row, int col, boolean shadow) {
        super(context, game, row, col);
        if(!shadow) {
            this.bkImage = game.getResource(Type.TRANS);
        } else {
            // Clearing bkImage replaces the SHADOW image that the CellShadow constructor had set.
            this.bkImage = null;
        }
    }
}

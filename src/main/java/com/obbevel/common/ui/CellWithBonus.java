/*
 * Cell that draws an element type's resource as its background and, in the two-type form, a bonus
 * type's resource as its foreground image.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellWithBonus extends Cell {
    Type bonus = null;

    /**
     * This form sets neither elementType nor a foreground image, and bonus stays null.
     */
    public CellWithBonus(Context context, Game game, int row, int col, Type elemType) {
        super(context, game, row, col);
        bkImage = game.getResource(elemType);
    }

    protected Drawable getImage(Type type) {
        return game.getResource(type);
    }

    protected void initImage(Type type) {
        setImage(getImage(type));
    }

    @Override
    public boolean isFullElem() {
        return true;
    }

    public CellWithBonus(Context context, Game game, int row, int col, Type elemType, Type bonus) {
        super(context, game, row, col);
        bkImage = game.getResource(elemType);
        this.elementType = elemType;
        this.bonus = bonus;
        // The foreground comes from bonus, not elemType; elemType only supplies the background and
        // elementType.
        initImage(bonus);
    }
}

/*
 * Element cell with a variant number, subType. Values above 1 take their images from
 * game.getResourceSpec instead of getResource, and isFullElem reports false.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellSubElem extends CellElem {

    public static final int SUB_TYPE_1 = 1;
    public static final int SUB_TYPE_2 = 2;
    public static final int SUB_TYPE_3 = 3;
    public static final int SUB_TYPE_4 = 4;
    public static final int SUB_TYPE_5 = 5;
    public int subType;

    @Override
    public boolean isFullElem() {
        return false;
    }

    public CellSubElem(Context context, Game game, int row, int col, Type elemType, int subType) {
        // During this super call subType is still 0, so getImage would choose the plain resource;
        // setImage must come after subType is assigned.
        super(context, game, row, col, elemType);
        this.subType = subType;
        setImage(getImage(elemType));
    }

    @Override
    protected Drawable getImage(Type type) {
        // Subtypes of 1 or less use the plain resource; for example, SUB_TYPE_3 requests
        // getResourceSpec(type, 3).
        if (subType <= 1) {
            return super.getImage(type);
        } else {
            return game.getResourceSpec(type, subType);
        }
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Only stores the value; the current image stays until setImage is called again.
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    // The image is set in the constructor once subType is known
    @Override
    protected void initImage(Type type) {
    }
}

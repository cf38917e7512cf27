/*
 * Cell that shows one element image over a background, fading itself through alpha when inactive
 * or disabled. Each constructor sets elementType, then calls initImage, which asks the Game for
 * that type's drawable and passes it to setImage. Subclasses can change where images come from by
 * overriding getImage or initImage, but those overrides run during this constructor, before their
 * own fields are set.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellElem extends Cell {
    private int customAlpha = 255;

    public CellElem(Context context, Game game, int row, int col, Type elemType) {
        super(context, game, row, col);
        this.elementType = elemType;
        initImage(elemType);
    }

    @Override
    protected int getCustomAlpha() {
        // The inactive check comes first, so an inactive cell returns 90 even when disabled; a
        // disabled non-special cell returns 140, while special types keep customAlpha.
        if (!isActive) {
            return 90;
        }
        if (disabled) {
            if(!isSpecialType()) return 140;
        }

        return customAlpha;

    }

    protected Drawable getImage(Type type) {
        return game.getResource(type);
    }

    protected void initImage(Type type) {
        setImage(getImage(type));
    }

    public void setCustomAlpha(int customAlpha) {
        this.customAlpha = customAlpha;
    }

    @Override
    public boolean isFullElem() {
        return true;
    }

    public CellElem(Context context, Game game, int row, int col, Type type, Type bkType) {
        super(context, game, row, col);
        bkImage = game.getResource(bkType);
        this.elementType = type;
        initImage(type);
    }

    public CellElem(Context context, Game game, int row, int col, Type type, Drawable image) {
        super(context, game, row, col);
        this.bkImage = image;
        this.elementType = type;
        // A null type leaves the foreground image unset, keeping only the given background
        // drawable.
        if (type != null) {
            initImage(type);
        }
    }

    public CellElem(Context context, Game game, int row, int col, Type elemType, int margin) {
        // Padding is applied only after the delegated constructor has set the image.
        this(context, game, row, col, elemType);
        setPadding(margin);
    }
}

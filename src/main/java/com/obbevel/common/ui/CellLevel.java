/*
 * Abstract cell showing one of seven level images, LEVEL_0 to LEVEL_6, over a transparent
 * background. The constructor caps the level with the subclass's getMaxLevel, maps it to a Type
 * with getType, stores that as elementType and sets the image from it. getLevelImage repeats the
 * same lookup for the current level. Alpha fading follows the same rules as CellElem.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public abstract class CellLevel extends Cell {
    /**
     * Package-visible so CellLevel4 can copy it when cloning.
     */
    int level = 0;
    private int customAlpha =  255;

    public boolean isFullElem() {
        return true;
    }

    abstract int getMaxLevel();

    public CellLevel(Context context, Game game, int row, int col) {
        this(context, game, row, col, 0);
    }

    private Type getType() {
        // Any level outside 0 to 6 falls back to LEVEL_0, for example a level of 9 or -1.
        switch (level) {
            case 0: {
                return Type.LEVEL_0;
            }
            case 1: {
                return Type.LEVEL_1;
            }
            case 2: {
                return Type.LEVEL_2;
            }
            case 3: {
                return Type.LEVEL_3;
            }
            case 4: {
                return Type.LEVEL_4;
            }
            case 5: {
                return Type.LEVEL_5;
            }
            case 6: {
                return Type.LEVEL_6;
            }
        }

        return Type.LEVEL_0;
    }

    private void initImage(Type type) {
        setImage(getImage(type));
    }

    @Override
    protected int getCustomAlpha() {
        if (!isActive) {
            return 90;
        }
        if (disabled) {
            if (!isSpecialType()) return 140;
        }

        return customAlpha;

    }

    protected Drawable getImage(Type type) {
        return game.getResource(type);
    }

    public int getLevel() {
        return level;
    }

    public Drawable getLevelImage() {
        return getImage(getType());
    }

    public void setCustomAlpha(int customAlpha) {
        this.customAlpha = customAlpha;
    }

    public CellLevel(Context context, Game game, int row, int col, int level) {
        super(context, game, row, col);
        this.level = level;
        // getMaxLevel is called on the subclass during construction, so it must not rely on
        // subclass instance fields. A level above the maximum resets to 0, for example 7 with a
        // maximum of 6.
        if (level > getMaxLevel()) {
            this.level = 0;
        }
        bkImage = game.getResource(Type.TRANS);
        this.elementType = getType();
        initImage(elementType);
    }
}

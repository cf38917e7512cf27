/*
 * Level cell whose maximum is the static MAX_LEVEL of 6, so levels 0 to 6 each keep their own
 * image.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellLevel4 extends CellLevel {
    public static int MAX_LEVEL = 6;

    public int getMaxLevel() {
        return MAX_LEVEL;
    }

    public CellLevel4(Context context, Game game, int row, int col) {
        this(context, game, row, col, 0);
    }

    /**
     * Only the level is copied to the new position; alpha and padding start from their defaults.
     */
    public Cell cloneCellLevel4(int row, int col) {
        return new CellLevel4(context, game, row, col, level);
    }

    public CellLevel4(Context context, Game game, int row, int col, int level) {
        super(context, game, row, col, level);
    }

    public CellLevel4(Context context, Game game, int row, int col, int level, int maxLevel) {
        // Extra cap applied before the base check; the test is strict, so level 5 with maxLevel 5
        // becomes 0.
        super(context, game, row, col, level < maxLevel ? level : 0);
    }
}

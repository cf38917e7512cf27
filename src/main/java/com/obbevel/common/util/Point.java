/*
 * Immutable board coordinate: row and column are set once in the constructor and only read
 * afterwards.
 */
package com.obbevel.common.util;

/**
 * A board position: row and column.
 */
public class Point {

    private final int row;
    private final int col;

    public Point(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}

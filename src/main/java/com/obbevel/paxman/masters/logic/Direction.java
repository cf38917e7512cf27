package com.obbevel.paxman.masters.logic;

/**
 * Moving directions. The codes equal the wall bits of an Intersection: LEFT 1, UP 2, RIGHT 4,
 * DOWN 8; NONE (standing still) is 0. dx/dy are the column/row steps (rows grow downwards).
 */
public enum Direction {
    LEFT(1, -1, 0),
    UP(2, 0, -1),
    RIGHT(4, 1, 0),
    DOWN(8, 0, 1),
    NONE(0, 0, 0);

    private final int direction;
    private final int dx;
    private final int dy;

    Direction(int direction, int dx, int dy) {
        this.direction = direction;
        this.dx = dx;
        this.dy = dy;
    }

    public int getDirection() {
        return direction;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    /**
     * The direction with the given code; null for a code that is none of 0, 1, 2, 4, 8.
     */
    public static Direction getDirection(int code) {
        for (Direction d : values()) {
            if (d.direction == code) {
                return d;
            }
        }
        return null;
    }

    public Direction getOppositeDirection() {
        switch (this) {
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            case UP:
                return DOWN;
            case DOWN:
                return UP;
            default:
                return NONE;
        }
    }

    /**
     * The next direction clockwise on screen: UP, RIGHT, DOWN, LEFT, UP; NONE stays NONE.
     */
    public Direction getNextDirClokwise() {
        switch (this) {
            case UP:
                return RIGHT;
            case RIGHT:
                return DOWN;
            case DOWN:
                return LEFT;
            case LEFT:
                return UP;
            default:
                return NONE;
        }
    }
}

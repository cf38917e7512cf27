package com.obbevel.common;

import com.obbevel.common.ui.Cell;

import java.util.ArrayList;

/**
 * The moves of one board step, played together by Game.performMultimove.
 */
public class MoveHandler extends ArrayList<Move> {

    public void add(Cell from, Cell to, int size, int newCount) {
        add(new Move(from, to, size, newCount));
    }
}

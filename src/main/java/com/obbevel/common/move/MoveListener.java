package com.obbevel.common.move;

import com.obbevel.common.ui.Cell;

/**
 * Implemented by a game's activity that takes over the sideways moves of a cell.
 * Direction codes: 1 left, 2 right, 3 top, 4 bottom.
 */
public interface MoveListener {

    void performMove(int direction, Cell cell);
}

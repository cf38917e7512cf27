package com.obbevel.paxman.masters.charaters;

import com.obbevel.paxman.masters.logic.Direction;

/**
 * Basic characters, e.g. Pac-Man and the ghosts.
 */

public interface Characters {

    /**
     * Coordinates are canvas pixels. Ghost divides them by blockSize to get map cells.
     */
    void setXPos(float xPos);

    void setYPos(float yPos);

    float getXPos();

    float getYPos();

    void setDir(Direction dir);

    Direction getDir();

}

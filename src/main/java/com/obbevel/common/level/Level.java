package com.obbevel.common.level;

/**
 * A level of a board game, as the game handler reports it.
 */
public interface Level {

    /**
     * The computer player's level; 0 is the weakest.
     */
    int getCPULevel();
}

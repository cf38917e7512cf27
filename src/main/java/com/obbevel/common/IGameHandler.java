package com.obbevel.common;

import android.graphics.drawable.Drawable;

import com.obbevel.common.level.Level;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;

/**
 * What the board engine, SoundManager and MusicManager ask of the game.
 */
public interface IGameHandler extends ICommonHandler {

    /**
     * The raw resource of a sound, or 0 for none.
     */
    int getSoundResource(SoundType type);

    Drawable getResource(Type type);

    Drawable getResourceSpec(Type type, int subType);

    Type genRandomType();

    Level getCurrentLevel();

    /**
     * Called after every board move to look for matches.
     */
    boolean checkSolutions(boolean canContinue);

    void notifyBoardAdater();

    void skipTurn();

    boolean performTwoSelectAction(Cell first, Cell second);

    boolean processSingleClickDown(Cell cell);

    boolean processSingleClickUp();

    boolean processSingleClickCancel();

    /**
     * Receives the kind of the bonus just made.
     */
    void updateProgress(int bonusKind);

    /**
     * Receives the cell size in pixels once a bonus has been played.
     */
    void activateBonusDone(int cellSize);

    /**
     * How many coming elements the board shows in advance.
     */
    int getNextElems();
}

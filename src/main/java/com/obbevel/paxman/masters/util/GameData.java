/*
 * Keeps per-session game state and persistent counters behind a process-wide singleton.
 * initInstance must run before getInstance, which throws otherwise. Calling initInstance again
 * replaces the instance and resets the in-memory pellet count and tutorial step. The pellet count
 * is set by countPellets, lowered by updateNumOfPellets and checked by checkVictory. Games played,
 * the rate flag and the tutorial flags are read and written through SavesHandler under keys built
 * from the package name or a mode name.
 */
package com.obbevel.paxman.masters.util;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;
import com.obbevel.paxman.masters.logic.MovementMode;
import com.obbevel.paxman.masters.logic.PlayerVictoryException;

public class GameData {
    static GameData INSTANCE;
    public static int LEVELS_ON_STAGE = 25;
    private static final String LEVELS_PLAYED = ".gamesplayed.";

    private int step = 0;
    int pellets=0;
    SavesHandler saves;
    Pathman context;

    private GameData(SavesHandler saves, Pathman context) {
        this.saves = saves;
        this.context = context;
    }

    public static GameData getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public static void initInstance(SavesHandler saves, Pathman context) {
        INSTANCE = new GameData(saves, context);
    }

    /**
     * Signals a win by throwing once the pellet count is exactly 0, so callers handle the
     * exception as the victory path.
     */
    public void checkVictory()
            throws PlayerVictoryException {
        if (getNumOfPellets() == 0) {
            throw new PlayerVictoryException("All pellets have eaten");
        }
    }

    public void countPellets(short[][] labyrinth, MovementMode mode) {
        setNumOfPellets(0);
        int sum=0;
        // cells 2 and 9 always hold a pellet, cell 3 only counts in swipe mode
        for (int i = 0; i < labyrinth.length; i++) {
            for (int j = 0; j < labyrinth[i].length; j++) {
                if ((labyrinth[i][j]==2)||(labyrinth[i][j]==9))
                    sum++;
                if ((mode==MovementMode.SWIPE)&&(labyrinth[i][j]==3))
                    sum++;
            }
        }
        // One is added on top of the counted cells: for a 2x2 grid holding 2, 9, 3 and 0, swipe
        // mode gives 3+1=4 and other modes give 2+1=3.
        sum++;

        setNumOfPellets(sum);
    }

    public int getGameScore()
    {
        return saves.getSavedTOTALScore();
    }

    public int getGamesPlayed()
    {
        return saves.getIntParam(context.getPackageName()+LEVELS_PLAYED, 0);
    }

    public int getLevelNumber(String modeName)
    {
        return saves.getIntParam("savedTotalGames_"+modeName, 0);
    }

    public int getNumOfPellets() {
        return pellets;
    }

    public SavesHandler getSaves() {
        return saves;
    }

    public int getStep() {
        return step;
    }

    public void increaseGamesPlayed()
    {
        saves.setIntParam(context.getPackageName()+LEVELS_PLAYED, (getGamesPlayed()+1));
    }

    public void increaseTutorialStep() {
        step++;
    }

    public boolean isRateClicked()
    {
        return saves.getBooleanParam(context.getPackageName()+".rateclicked", false);
    }

    public boolean isShowTutorial()
    {
        MovementMode selectedMode = context.getSelectedMode();
        // As a side effect of this query, a mode's tutorial is marked done once its saved level
        // count is positive; the result is true only while the selected mode's flag is still
        // unset.
        if (getLevelNumber(MovementMode.SWIPE.toString())>0) saves.setBooleanParam(MovementMode.SWIPE.name()+"_TUTORIAL_DONE", true);
        if (getLevelNumber(MovementMode.ARROWS.toString())>0) saves.setBooleanParam(MovementMode.ARROWS.name()+"_TUTORIAL_DONE", true);
        return !saves.getBooleanParam(selectedMode.name()+"_TUTORIAL_DONE", false);
    }

    public void setNumOfPellets(int i) {
        pellets=i;
    }

    public void setRateClicked()
    {
        saves.setBooleanParam(context.getPackageName()+".rateclicked", true);
    }

    public void setZeroStep() {
        step=0;
    }

    public void updateNumOfPellets() {
        pellets--;
    }
}

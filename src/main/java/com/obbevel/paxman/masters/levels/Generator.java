/*
 * Turns a level text, with rows separated by ';' and one character per cell, into the short grid
 * of a Level. generateNewLevel picks the text: the tutorial for level 0, otherwise a generated
 * maze or the stored level list.
 */
package com.obbevel.paxman.masters.levels;

import java.util.ArrayList;
import java.util.List;

public class Generator {

    private static Level genLevelByConfig(String config) {

        List<short[]> list = new ArrayList<>();

        int start = 0;

        while (true) {

            int end = config.indexOf(";", start);
            if (end < 0) {
                end = config.length();
            }

            String line = config.substring(start, end);

            // Each '-' belongs to the digit after it, so the width counts non-'-' characters:
            // "020-2-2020" has 10 characters and 8 cells, 0 2 0 -2 -2 0 2 0.
            int col = 0;
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) != '-') {
                    col++;
                }
            }

            short[] levelMapLine = new short[col];

            int index = 0;

            for (int i = 0; i < line.length(); i++) {

                // A '-' marks the following digit as negative
                if (line.charAt(i) == '-') {

                    i++;
                    levelMapLine[index] = (short) (-1 * (line.charAt(i) - 48));
                } else {
                    // Subtracting 48 ('0') maps digits to 0 to 9; other characters give other
                    // values, and a '-' ending a row throws.
                    levelMapLine[index] = (short) (line.charAt(i) - 48);
                }

                index++;
            }

            list.add(levelMapLine);

            // A text ending in ';' adds one empty row before the loop stops.
            if (end == config.length()) {
                break;
            }

            start = end + 1;
        }

        return new Level(list.toArray(new short[list.size()][]));
    }

    public static Level generateNewLevel(int level) {
        return generateNewLevel(level, false);
    }

    public static Level generateNewLevel(int level, boolean generateMaze) {
        try {
            String levelString = "";
            if (level == 0) {
                levelString = LevelsBuilder.initTutorialLevel();
                return genLevelByConfig(levelString);
            }

            if (generateMaze) {
                levelString = MazeGenerator.getLevel(level);
            } else {
                levelString = LevelsBuilder.allLevels.get(level);
            }

            return genLevelByConfig(levelString);
        } catch (Exception e) {
            // A level missing from the list, or unreadable, falls back to a generated maze once; a
            // failing maze or tutorial would fail the same way again, so it is rethrown.
            if (generateMaze || level == 0) throw e;
            return generateNewLevel(level, true);
        }
    }

}

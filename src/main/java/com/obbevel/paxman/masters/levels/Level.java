/*
 * Holds a level grid of short cell codes, kept as the very array passed in. The constructor
 * replaces every code from 5 to 8 with a random one in that range; toString writes the grid back
 * as the ';'-separated row text Generator reads.
 */
package com.obbevel.paxman.masters.levels;

import com.obbevel.paxman.masters.util.GameData;

import java.util.Random;

public class Level {

    short[][] levelMap;

    public Level(short[][] map) {

        levelMap = map;

        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                if (levelMap[i][j] >= 5 && levelMap[i][j] <= 8) {
                    // nextInt(4) + 5 gives 5, 6, 7 or 8, so the range is kept; each cell gets a
                    // new Random.
                    levelMap[i][j] = (short) ((new Random().nextInt(4)) + 5);
                }
            }
        }
    }


    public static int getLevel(String name) {
        return GameData.getInstance().getLevelNumber(name);
    }

    public int getCols() {
        // Width is taken from row 0; an empty grid throws.
        return levelMap[0].length;

    }

    public short[][] getLevelMap() {
        return levelMap;
    }

    /**
     * Calculate path cells
     *
     * @return path cells count
     */
    public int getPathCount() {
        int count = 0;
        for (int i = 0; i < levelMap.length; i++) {
            for (int j = 0; j < levelMap[i].length; j++) {
                // Every non-zero code counts, negative ones included.
                if (levelMap[i][j] != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getRows() {
        return levelMap.length;
    }

    public String getUIName(String name) {
        return "" + getLevel(name);
    }

    @Override
    public String toString() {

        StringBuffer levelName = new StringBuffer();

        for (int j = 0; j < levelMap.length; j++) {

            for (int k = 0; k < levelMap[j].length; k++) {
                // Codes from -9 to 9 read back the same; a code of 10 or more would come back as
                // two cells.
                levelName.append(levelMap[j][k]);
            }

            if (j != levelMap.length - 1) {
                levelName.append(";");
            }

        }

        return levelName.toString();
    }

}

/*
 * Supplies level texts in the row format Generator reads: a few fixed ones built in code and a
 * numbered map filled from a raw resource. parseLevels fills the map once through readLevels,
 * which stores the field after the first '|' of each line under its line number, starting at 1.
 */
package com.obbevel.paxman.masters.levels;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.paxman.masters.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LevelsBuilder {

    public static Map<Integer, String> allLevels = new HashMap<>();

    public static String initLevel1() {
        return ""
                + "000010000;"
                + "136131931;"
                + "020020020;"
                + "020020020;"
                + "020020020;"
                + "031131130;"
                + "020020020;"
                + "020020020;"
                + "020020020;"
                + "031131130;"
                + "000010000;"
                + "000040000;"
                + "000010000";
    }

    public static String initLevel2() {
        return ""
                + "0000000000;"
                + "0352232230;"
                + "0100090010;"
                + "0103133010;"
                + "0101001010;"
                + "0313033010;"
                + "0103111330;"
                + "0100000100;"
                + "0311111300;"
                + "0000000400;"
                + "0000000000";
    }

    /**
     * Cells written as '-' and a digit hold negative codes.
     */
    public static String initTutorialLevel() {
        return ""
                + "00000000;"
                + "03222530;"
                + "02000020;"
                + "020-2-2020;"
                + "02000020;"
                + "03229230;"
                + "02000000;"
                + "020-2-2-2-2-2;"
                + "040-2-2-2-2-2;"
                + "000-2-2-2-2-2";
    }

    public static synchronized void parseLevels() {
        // The resource is read only while the map is empty, so later calls do nothing but wait
        // for a read under way to finish.
        if (allLevels.isEmpty()) {
            // An empty resource leaves the map empty, so the next call reads it again.
            readLevels(DataProvider.getInstance().getCommonHandler().getContext().getResources().openRawResource(R.raw.paxman_levels_sorted));
        }
    }

    /**
     * Not synchronized and never clears the map, so a direct call adds or overwrites keys from 1
     * outside the lock parseLevels holds.
     */
    public static void readLevels(InputStream input) {

        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

            String str;
            int levelNumber = 0;
            while ((str = reader.readLine()) != null) {
                // The '|' is escaped because split takes a regular expression; the line
                // "a|0120;0310" stores "0120;0310".
                String[] tokens = str.split("\\|");

                levelNumber++;
                // A line without '|' throws here, which ends reading and keeps the levels stored
                // before it; the stream is closed either way.
                allLevels.put(levelNumber, tokens[1]);
            }


        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}

/*
 * Feeds level text to LevelsBuilder.readLevels through an in-memory UTF-8 stream, then reads
 * levels back through Generator.generateNewLevel, where index 0 is the tutorial and index 1 is the
 * first line read. A line holds a path count, a bar, then rows split by semicolons, one digit per
 * cell. Lines that are broken or missing fall back to a generated maze.
 */
package com.obbevel.paxman.masters.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class LevelsTest
{
    @Before
    public void clearLevels ()
    {
        // allLevels is static; without this, levels read in an earlier test would shift the
        // indices seen by later tests.
        LevelsBuilder.allLevels.clear();
    }

    private static void read (String file)
    {
        LevelsBuilder.readLevels(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aLevelLineIsReadAsTheGameReadsIt ()
    {
        // The first line gives 4 rows of 5 cells with path count 5, and its 9 sits at row 2,
        // column 1.
        read("5|00000;02420;09030;00000\n4|0000;0220;0420;0000");

        Level first = Generator.generateNewLevel(1);
        assertEquals(4, first.getRows());
        assertEquals(5, first.getCols());
        assertEquals(5, first.getPathCount());
        assertEquals(9, first.getLevelMap()[2][1]);
        // toString gives back only the rows part, without the count and bar.
        assertEquals("0000;0220;0420;0000", Generator.generateNewLevel(2).toString());
    }

    @Test
    public void readingStopsAtALineWithoutAPathCount ()
    {
        read("3|000;040;020\nnot a level\n3|000;040;020");

        // The valid line after the bad one is never read, so only 1 level is stored.
        assertEquals(1, LevelsBuilder.allLevels.size());
    }

    @Test
    public void aBadOrMissingLineFallsBackToAGeneratedMaze ()
    {
        read("3|0-");

        Level broken = Generator.generateNewLevel(1);
        Level missing = Generator.generateNewLevel(7);
        // Both sides map every digit 5 to 8 onto 5 before comparing, so only those cells may
        // differ from MazeGenerator's level 1.
        assertEquals(MazeGenerator.getLevel(1).replaceAll("[5-8]", "5"), broken.toString().replaceAll("[5-8]", "5"));
        // Level 7 was never given, so a maze is generated: at least 13 rows and containing a 4.
        assertTrue(missing.getRows() >= 13);
        assertTrue(missing.toString().contains("4"));
    }

    @Test
    public void theTutorialKeepsItsVoidCellsAndRowWidths ()
    {
        Level tutorial = Generator.generateNewLevel(0);

        assertEquals(10, tutorial.getRows());
        assertEquals(8, tutorial.getLevelMap()[3].length);
        // Row 3 is 8 cells wide and holds the void value -2 at column 3; rows keep their own
        // widths.
        assertEquals(-2, tutorial.getLevelMap()[3][3]);
        assertEquals(LevelsBuilder.initTutorialLevel().replaceAll("[5-8]", "5"), tutorial.toString().replaceAll("[5-8]", "5"));
    }
}

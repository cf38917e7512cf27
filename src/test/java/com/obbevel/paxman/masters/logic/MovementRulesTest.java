/*
 * Builds small boards from digit strings and steps play one frame per movePacman or moveGhost
 * call, checking positions, directions, pellet counts and ghost modes. board() creates the
 * Movement, counts the pellets into GameData and lays out the view with UserInterface, in that
 * order. setUp must first give GameData its SavesHandler and Pathman. Ghost mode timers run on the
 * main looper's clock, which pass() moves on, and ghost threads are ended after each test and
 * before any board is rebuilt.
 */
package com.obbevel.paxman.masters.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;
import com.obbevel.paxman.masters.charaters.Ghost;
import com.obbevel.paxman.masters.charaters.Pacman;
import com.obbevel.paxman.masters.util.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The rules play rests on, driven frame by frame through the game's own Movement, Pacman, Ghost
 * and Intersection, on boards built by UserInterface.createView as a level start builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementRulesTest
{
    /**
     * Replaced by each board() call, so endGhostThreads reaches only the ghosts of the latest
     * board.
     */
    private Movement movement;

    @Before
    public void tutorialsDone ()
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SWIPE_TUTORIAL_DONE", true).putBoolean("ARROWS_TUTORIAL_DONE", true).commit();
        // Only built, never set up; it serves as the Pathman that GameData.initInstance needs,
        // together with the saves for the "paxmanmasters" id.
        Pathman pathman = Robolectric.buildActivity(Pathman.class).get();
        GameData.initInstance(new SavesHandler(RuntimeEnvironment.getApplication(), "paxmanmasters"), pathman);
    }

    @After
    public void endGhostThreads ()
    {
        // Guards against a test that failed before board() ran or a board that gave no ghost list.
        if (movement != null && movement.getGhosts() != null)
        {
            for (Ghost ghost : movement.getGhosts())
            {
                ghost.destroy();
            }
        }
    }

    /** Builds the board as DrawingView.run does; rows of digits, one a cell. */
    private short[][] board (MovementMode mode, int blockSize, String... rows)
    {
        // Rows may differ in length, because each row gets its own array.
        short[][] map = new short[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            map[i] = new short[rows[i].length()];
            for (int j = 0; j < rows[i].length(); j++)
            {
                // Subtracting '0' turns a digit character into its value, e.g. '5' becomes 5.
                map[i][j] = (short) (rows[i].charAt(j) - '0');
            }
        }
        movement = new Movement(map, blockSize, mode);
        // Called on the same map before createView, so the pellet count matches the board the
        // Movement plays on.
        GameData.getInstance().countPellets(map, mode);
        UserInterface.createView(map, new BitmapImages(blockSize, RuntimeEnvironment.getApplication(), 1), blockSize, movement, new Paint());
        return map;
    }

    private static int col (Pacman p, int blockSize)
    {
        // Positions are in pixels: rounding and then dividing by the block size gives the cell,
        // e.g. x 303.6 at bs 76 gives 304 / 76 = column 4.
        return Math.round(p.getXPos()) / blockSize;
    }

    private static int row (Pacman p, int blockSize)
    {
        return Math.round(p.getYPos()) / blockSize;
    }

    @Test
    public void aSwipeWaitsForAnOpenSideAndAWallStopsPacman ()
    {
        // Pacman starts at (2,6) heading left; the junction at (2,5) is open only downwards, the
        // one at (2,3) upwards. Steps are 76 / 19 = 4 px.
        int bs = 76;
        short[][] map = board(MovementMode.SWIPE, bs,
                "00000000",
                "00020000",
                "02222240",
                "00000200",
                "00000000");
        Pacman pacman = movement.getPacman();
        assertEquals(Direction.LEFT, pacman.getDir());
        // Buffered: at (2,5) the way up is walled, so pacman keeps going left until (2,3).
        pacman.setNextDirection(Direction.UP);
        // The 200-frame cap ends the loop even if pacman never stops.
        for (int frame = 0; frame < 200 && pacman.getDir() != Direction.NONE; frame++)
        {
            movement.movePacman(pacman);
            // Any frame above row 2 must be in column 3, so pacman cannot have turned up anywhere
            // else.
            if (row(pacman, bs) < 2)
            {
                assertEquals("turned up only at the open junction", 3, col(pacman, bs));
            }
        }
        // Row 0 is all wall, so pacman stops at (1,3), which gives 3 * 76 = 228 and 76 pixels.
        assertEquals(Direction.NONE, pacman.getDir());
        assertEquals(3 * bs, Math.round(pacman.getXPos()));
        assertEquals(1 * bs, Math.round(pacman.getYPos()));
    }

    @Test
    public void inArrowsPacmanFollowsTheArrowsATapTurnsAndPlainJunctionsTurnAcross ()
    {
        // The arrow at (2,3) is walled below; the plain junction at (2,1) is walled left.
        String[] rows = {
                "0000000",
                "0202000",
                "0223240",
                "0200000",
                "0000000"};
        int bs = 100;
        board(MovementMode.ARROWS, bs, rows);
        // The same key picks out this arrow again after the board is rebuilt.
        Intersection arrow = movement.getDirections().get((2 * 3 + 3 * 11) * (2 * 2));
        assertEquals(Direction.LEFT, arrow.getCurrentDirrection());
        // Taps turn it clockwise to the next open side, past the wall below.
        arrow.setCurrentDirrection();
        assertEquals(Direction.UP, arrow.getCurrentDirrection());
        arrow.setCurrentDirrection();
        assertEquals(Direction.RIGHT, arrow.getCurrentDirrection());
        arrow.setCurrentDirrection();
        // Clockwise from LEFT the order is UP, RIGHT, DOWN; DOWN is walled at (3,3), so the third
        // tap wraps straight back to LEFT.
        assertEquals(Direction.LEFT, arrow.getCurrentDirrection());

        // Left through the arrow, then up at the plain junction (a horizontal arrival turns up).
        Pacman pacman = movement.getPacman();
        for (int frame = 0; frame < 110; frame++)
        {
            movement.movePacman(pacman);
        }
        // After 110 frames pacman has passed the arrow, still pointing LEFT, and turned up at the
        // plain junction in column 1.
        assertEquals(1, col(pacman, bs));
        assertEquals(Direction.UP, pacman.getDir());

        // Tapped once, the arrow sends pacman up at column 3; the dead end above sends it back.
        endGhostThreads();
        board(MovementMode.ARROWS, bs, rows);
        movement.getDirections().get((2 * 3 + 3 * 11) * (2 * 2)).setCurrentDirrection();
        pacman = movement.getPacman();
        boolean wentUp = false;
        for (int frame = 0; frame < 150; frame++)
        {
            movement.movePacman(pacman);
            // Pacman never gets left of column 3, so the tapped arrow turned it up instead of
            // letting it through.
            assertTrue(col(pacman, bs) >= 3);
            // Records whether any frame reached (1,3); row 0 above it is wall, so pacman turns
            // back to DOWN there.
            wentUp |= row(pacman, bs) == 1 && col(pacman, bs) == 3;
        }
        assertTrue(wentUp);
        assertEquals(Direction.DOWN, pacman.getDir());
    }

    @Test
    public void ghostsTakeTheOnlyWayOnAtACornerTurnBackAtADeadEndAndChasePacman ()
    {
        int bs = 28;
        board(MovementMode.SWIPE, bs,
                "00000",
                "05220",
                "00020",
                "00000");
        Ghost ghost = movement.getGhosts().get(0);
        assertEquals(Direction.RIGHT, ghost.getDir());
        // The frame counts are multiples of bs: 2 * 28 + 1 frames take the ghost from (1,1) to the
        // corner at (1,3), where the only way on is down.
        for (int frame = 0; frame < 2 * bs + 1; frame++)
        {
            movement.moveGhost(ghost);
        }
        assertEquals(Direction.DOWN, ghost.getDir());
        for (int frame = 0; frame < bs; frame++)
        {
            movement.moveGhost(ghost);
        }
        // After bs more frames it reaches the dead end at (2,3) and reverses to UP.
        assertEquals(Direction.UP, ghost.getDir());

        // In CHASE a ghost at a junction takes the way towards pacman (below it), not a random one.
        endGhostThreads();
        // The ghost at (1,3) has ways left, right and down, with pacman at (3,3) below; a single
        // moveGhost call is enough to choose.
        board(MovementMode.SWIPE, bs,
                "0000000",
                "0225220",
                "0002000",
                "0004000",
                "0000000");
        ghost = movement.getGhosts().get(0);
        ghost.setGhostMode(MovementMode.CHASE);
        movement.moveGhost(ghost);
        assertEquals(Direction.DOWN, ghost.getDir());
    }

    @Test
    public void aFrightenedTutorialGhostTurnsUpAtAJunctionAndAnArrowlessCrossingLetsMoversThrough ()
    {
        short[][] map = board(MovementMode.SWIPE, 28,
                "00000",
                "00200",
                "02520",
                "00000");
        Ghost ghost = movement.getGhosts().get(0);
        ghost.setGhostMode(MovementMode.FRIGHTEND);
        // Ghost at (2,2) with ways up, left and right; the frightened tutorial move takes UP.
        ghost.moveTutorial(map, movement.getPacman(), movement);
        assertEquals(Direction.UP, ghost.getDir());

        // A LEFT arrival leaves LEFT, so movers pass straight through.
        assertEquals(Direction.LEFT, new Intersection(0, false).getNextDirrection(Direction.LEFT));
    }

    @Test
    public void theLastPelletWinsAndArrowCellsArePelletsOnlyInSwipe ()
    {
        String[] rows = {
                "000000",
                "092340",
                "000000"};
        int bs = 76;
        board(MovementMode.ARROWS, bs, rows);
        // The 2 and the 9, plus the one the last frame takes.
        assertEquals(3, GameData.getInstance().getNumOfPellets());

        short[][] map = board(MovementMode.SWIPE, bs, rows);
        // In SWIPE the same board counts 4, since the arrow cell is a pellet too.
        assertEquals(4, GameData.getInstance().getNumOfPellets());
        Pacman pacman = movement.getPacman();
        int frame = 0;
        try
        {
            for (; frame < 200; frame++)
            {
                movement.movePacman(pacman);
                // Throws PlayerVictoryException once the count reaches 0; if that never happens
                // within 200 frames, fail ends the test.
                GameData.getInstance().checkVictory();
            }
            fail("no victory");
        }
        catch (PlayerVictoryException e)
        {
            assertEquals(0, GameData.getInstance().getNumOfPellets());
        }
        // Each eaten cell, including the arrow cell, is rewritten to 1 in the shared map.
        assertEquals(1, map[1][1]);
        assertEquals(1, map[1][2]);
        assertEquals(1, map[1][3]);
    }

    @Test
    public void ghostModesCycleScatterAndChaseAndFrightenedEndsAfterTenSeconds () throws InterruptedException
    {
        board(MovementMode.SWIPE, 28,
                "00000",
                "05220",
                "00040",
                "00000");
        Ghost ghost = movement.getGhosts().get(0);
        // Traced through the passes: SCATTER to 30 s, then CHASE from 30 to 45 s, then SCATTER to
        // 72 s, i.e. 27 s, which is 3 s less than the first.
        assertEquals(MovementMode.SCATTER, ghost.getGhostMode());
        pass(29900);
        assertEquals(MovementMode.SCATTER, ghost.getGhostMode());
        pass(200);
        assertEquals(MovementMode.CHASE, ghost.getGhostMode());
        pass(14800);
        assertEquals(MovementMode.CHASE, ghost.getGhostMode());
        pass(200);
        assertEquals(MovementMode.SCATTER, ghost.getGhostMode());
        // Scatter is 3 s shorter each cycle.
        pass(26800);
        assertEquals(MovementMode.SCATTER, ghost.getGhostMode());
        pass(200);
        assertEquals(MovementMode.CHASE, ghost.getGhostMode());

        // A power pellet frightens and turns the ghost; it blinks from 8 s and scatters at 10 s.
        Direction before = ghost.getDir();
        // Set through Movement, it reaches the ghost and also reverses its direction at once.
        movement.setGhostMode(MovementMode.FRIGHTEND);
        assertEquals(MovementMode.FRIGHTEND, ghost.getGhostMode());
        assertEquals(before.getOppositeDirection(), ghost.getDir());
        pass(7900);
        assertFalse(ghost.isBlinking());
        pass(200);
        // Blinking starts between 7.9 s and 8.1 s; at 10.1 s the ghost is back to SCATTER and no
        // longer blinks.
        assertTrue(ghost.isBlinking());
        pass(2000);
        assertEquals(MovementMode.SCATTER, ghost.getGhostMode());
        assertFalse(ghost.isBlinking());
    }

    /** Moves the clock on, and gives the ghosts' own threads a moment to run what fell due. */
    private static void pass (long millis) throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Real time, separate from the looper clock, so each call adds 100 ms of wall time on top
        // of the looper time it moves.
        Thread.sleep(100);
    }
}

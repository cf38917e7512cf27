/*
 * Plays Pathman as a user would: it presets the mode and level in default SharedPreferences,
 * launches through Host, dispatches touches on the window and advances simulated time. Touches are
 * aimed at board cells, so tests name cells by column and row and check positions in pixels. The
 * countdown helper waits for the READY popup and records each text it shows. Every launched game
 * is kept in a list, so tearDown can destroy its board and finish it even when a test fails.
 * drawThreads counts live board threads, which shows whether an old board stopped after a new
 * level.
 */
package com.obbevel.paxman.masters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obbevel.paxman.masters.charaters.Pacman;
import com.obbevel.paxman.masters.logic.Direction;
import com.obbevel.paxman.masters.logic.DrawingView;
import com.obbevel.paxman.masters.util.GameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * The gameplay jobs, each played from the launcher as a person would: launch, touch, look.
 * Level 1 of the levels file: pacman starts at row 7, column 5 heading left, blocks of 28 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class PathmanPlayTest
{
    /**
     * Converts cells to pixels in assertions: column 3 is 3 * 28 = 84 px. touch reads the size
     * from the board instead.
     */
    private static final int BLOCK = 28;
    private final List<Pathman> games = new ArrayList<>();
    /**
     * Controller of the latest launch; pauseAndResumeKeepTheBoard pauses and resumes it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startServer () throws java.io.IOException
    {
        GameServer.start();
    }

    @After
    public void endBoards ()
    {
        for (Pathman game : games)
        {
            // A game may never have built a board; destroy errors are swallowed so each game is
            // still finished and the server stopped.
            if (game.drawingView != null)
            {
                try
                {
                    game.drawingView.destroy();
                }
                catch (Exception ignored)
                {
                }
            }
            game.finish();
        }
        GameServer.stop();
    }

    private static SharedPreferences prefs ()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void level (String mode, int number)
    {
        // commit writes synchronously, so the launch that follows reads the values; level("SWIPE",
        // 1) stores savedTotalGames_SWIPE = 1.
        prefs().edit().putString("obbevel.paxmanmasters.selectedMode", mode).putInt("savedTotalGames_" + mode, number).commit();
    }

    private Pathman launch ()
    {
        controller = Host.launch();
        Pathman game = (Pathman) controller.get();
        games.add(game);
        return game;
    }

    /** Runs until the READY countdown is over, keeping the texts it showed. */
    private static String countdown (Pathman game)
    {
        StringBuilder seen = new StringBuilder();
        // Waits at most 300 × 20 ms = 6 s for the start popup; if it never shows, the method
        // returns an empty string without failing.
        for (int i = 0; i < 300 && (game.popup == null || !game.isStartPopup); i++)
        {
            Host.run(20);
        }
        // Samples every 50 ms for up to 15 s while the popup shows. A text is appended only when
        // the record does not already end with it, so "3\n" seen over several samples is kept
        // once.
        for (int i = 0; i < 300 && game.isStartPopup; i++)
        {
            String texts = Screen.texts();
            if (!seen.toString().endsWith(texts))
            {
                seen.append(texts);
            }
            Host.run(50);
        }
        return seen.toString();
    }

    /** A finger put down at one board cell and lifted at another, on the activity's window. */
    private static void touch (Pathman game, float fromCol, float fromRow, float toCol, float toRow)
    {
        int[] at = new int[2];
        game.drawingView.getLocationInWindow(at);
        View window = game.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        int block = game.drawingView.getBlockSize();
        // Aims at the cell's centre: with the board at x = 0 and 28 px blocks, column 5 gives 5 *
        // 28 + 14 = 154.
        float x1 = at[0] + fromCol * block + block / 2f, y1 = at[1] + fromRow * block + block / 2f;
        float x2 = at[0] + toCol * block + block / 2f, y2 = at[1] + toRow * block + block / 2f;
        // The three events share one down time, so the view sees one gesture: down, a move to the
        // target 100 ms later, and up at 150 ms. Equal start and end cells make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static int drawThreads ()
    {
        int n = 0;
        // A thread counts once if any frame is DrawingView.run; the break stops it from counting
        // twice.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement e : stack)
            {
                if (e.getClassName().equals(DrawingView.class.getName()) && e.getMethodName().equals("run"))
                {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void launchShowsTheSplashThenALevelCountsDownThenTheBoardRuns ()
    {
        // A first run's first level, the tutorial, is seen in the tutorial tests.
        level("SWIPE", 1);
        Pathman game = launch();
        assertEquals(View.VISIBLE, game.findViewById(R.id.splash).getVisibility());
        Screen.png("splash");
        String seen = countdown(game);
        assertEquals(View.GONE, game.findViewById(R.id.splash).getVisibility());
        // The collected texts are the failure message, so a missing count shows what was seen.
        assertTrue(seen, seen.contains("READY?\n") && seen.contains("3\n") && seen.contains("2\n") && seen.contains("1\n"));
        assertFalse(GameData.getInstance().isShowTutorial());
        Pacman pacman = game.drawingView.getPacman();
        float x = pacman.getXPos();
        Host.run(400);
        // Pacman starts heading left, so a running board lowers x.
        assertTrue("the board runs", pacman.getXPos() < x);
        // The shadow records the last frame drawn on the surface.
        ShadowHostSurfaceView surface = org.robolectric.shadow.api.Shadow.extract(game.drawingView);
        assertNotNull(surface.getLastFrame());
        Screen.png("level1");
    }

    @Test
    public void swipeTurnsAtTheNextOpenJunctionReversesAtOnceAndTheLastPelletWins ()
    {
        level("SWIPE", 1);
        Pathman game = launch();
        // 2.2 s brings the game into its READY countdown.
        Host.run(2200);
        Pacman pacman = game.drawingView.getPacman();
        assertEquals(Direction.LEFT, pacman.getDir());
        // Up, swiped during READY: (7,4) is walled above, (7,3) is open.
        touch(game, 5, 9, 5, 6);
        countdown(game);
        // Waits up to 3 s for the turn, which happens only at the open junction.
        for (int i = 0; i < 150 && pacman.getDir() != Direction.UP; i++)
        {
            Host.run(20);
        }
        assertEquals(Direction.UP, pacman.getDir());
        // The turn happened at column 3: 3 * 28 = 84 px.
        assertEquals(3 * BLOCK, Math.round(pacman.getXPos()));
        Screen.png("swipe");
        touch(game, 3, 4, 3, 8);
        // Checked without running time: a reverse takes effect at the touch.
        assertEquals(Direction.DOWN, pacman.getDir());

        // One pellet left: the next frame wins the level; the next one starts in 2.6 s.
        DrawingView first = game.drawingView;
        // Baseline taken while the first board's thread still runs.
        int threads = drawThreads();
        GameData.getInstance().setNumOfPellets(1);
        Host.run(600);
        // The win raises the saved count from 1 to 2.
        assertEquals(2, prefs().getInt("savedTotalGames_SWIPE", 0));
        assertTrue(Screen.texts(), Screen.texts().contains("Level 1 done!"));
        Screen.png("swipe-won");
        Host.run(2600);
        assertNotSame(first, game.drawingView);
        assertTrue(Screen.texts().contains("2"));
        Host.run(200);
        // Equal to the baseline after the new board started, so the old board's thread ended.
        assertEquals("the old board's thread ended", threads, drawThreads());
    }

    @Test
    public void arrowsPacmanRunsByItselfAndATapTurnsTheArrowItFollows ()
    {
        level("ARROWS", 1);
        Pathman game = launch();
        Host.run(2200);
        Pacman pacman = game.drawingView.getPacman();
        // The arrow at (7,4) points left; a tap turns it right (up is walled), and the arrow at
        // (7,6), pointing left, sends pacman back: it stays between the two.
        touch(game, 4, 7, 4, 7);
        countdown(game);
        Screen.png("arrows");
        float right = 0;
        for (int i = 0; i < 80; i++)
        {
            Host.run(50);
            // For 4 s, pacman stays between columns 4 and 6, 111 to 169 px, on row 7 at 196 px.
            assertTrue(pacman.getXPos() >= 4 * BLOCK - 1 && pacman.getXPos() <= 6 * BLOCK + 1);
            assertEquals(7 * BLOCK, pacman.getYPos(), 0f);
            right = Math.max(right, pacman.getXPos());
        }
        // 5 * 28 + 14 = 154 px: pacman passed the middle of column 5 going right, so the tapped
        // arrow now points right.
        assertTrue(right > 5 * BLOCK + BLOCK / 2);
        Screen.png("arrows-followed");
    }

    @Test
    public void swipeTutorialAdvancesOnlyOnTheExpectedSwipeAndFastForwardWinsIt ()
    {
        // A first run begins with the tutorial.
        Pathman game = launch();
        Host.run(2200);
        assertTrue(Screen.texts().contains("How to play"));
        assertTrue(Screen.texts().contains("Swipe up to move Paxman"));
        assertNotNull(game.hand);
        assertEquals(0, GameData.getInstance().getStep());
        Screen.png("tutorial-swipe-step0");
        // A right swipe while the prompt asks for up: the step stays at 0.
        touch(game, 1, 8, 4, 8);
        Host.run(300);
        assertEquals(0, GameData.getInstance().getStep());
        // A swipe from row 8 up to row 5 matches the prompt and removes the hand.
        touch(game, 1, 8, 1, 5);
        Host.run(300);
        assertEquals(1, GameData.getInstance().getStep());
        assertNull(game.hand);

        // At (1,5) the next prompt waits for a swipe right.
        for (int i = 0; i < 150 && game.hand == null; i++)
        {
            Host.run(20);
        }
        assertTrue(Screen.texts().contains("Swipe to turn at the next junction."));
        Screen.png("tutorial-swipe-step1");
        // An up swipe at the step that expects right does not advance.
        touch(game, 1, 5, 1, 2);
        Host.run(300);
        assertEquals(1, GameData.getInstance().getStep());
        touch(game, 1, 5, 4, 5);
        Host.run(100);
        assertEquals(2, GameData.getInstance().getStep());

        // Fast-forward while pacman runs: the banner, and no countdown over it.
        Pacman pacman = game.drawingView.getPacman();
        float y = pacman.getYPos();
        Host.run(60);
        assertTrue("the board runs", pacman.getYPos() < y);
        // The header is main's first child; its second child is the fast-forward control.
        ViewGroup header = (ViewGroup) ((ViewGroup) game.findViewById(R.id.main)).getChildAt(0);
        header.getChildAt(1).performClick();
        Host.run(300);
        String shown = Screen.texts();
        assertTrue(shown.contains("Well done! You are ready to play."));
        assertFalse(shown, shown.contains("READY?"));
        Screen.png("tutorial-fastforward");
        // Fast-forward counts the tutorial as one won game, both for the mode and overall.
        assertEquals(1, prefs().getInt("savedTotalGames_SWIPE", 0));
        assertEquals(1, prefs().getInt("obbevel.paxmanmasters.gamesnum", 0));
        // The real level's countdown follows the tutorial.
        String seen = countdown(game);
        assertTrue(seen, seen.contains("READY?"));
        assertFalse(GameData.getInstance().isShowTutorial());
    }

    @Test
    public void arrowsTutorialAdvancesOnlyOnATapThatTurnsTheArrowRight ()
    {
        // Only the mode is set; without saved games this launch begins with the tutorial, at step
        // 1.
        prefs().edit().putString("obbevel.paxmanmasters.selectedMode", "ARROWS").commit();
        Pathman game = launch();
        // Waits up to 6 s for the prompt's hand to appear.
        for (int i = 0; i < 300 && game.hand == null; i++)
        {
            Host.run(20);
        }
        assertTrue(Screen.texts().contains("Tap the arrow to turn it."));
        assertEquals(1, GameData.getInstance().getStep());
        Screen.png("tutorial-arrows-step1");
        // Another arrow, at (1,1), turns but does not advance the tutorial.
        touch(game, 1, 1, 1, 1);
        Host.run(300);
        assertEquals(1, GameData.getInstance().getStep());
        assertNotNull(game.hand);
        touch(game, 1, 5, 1, 5);
        Host.run(300);
        assertEquals(2, GameData.getInstance().getStep());
        assertNull(game.hand);
        Host.run(500);
        // Pacman has moved past the first column, 28 px.
        assertTrue(game.drawingView.getPacman().getXPos() > BLOCK);
    }

    @Test
    public void pauseAndResumeKeepTheBoard ()
    {
        level("SWIPE", 1);
        Pathman game = launch();
        countdown(game);
        Host.run(500);
        Pacman pacman = game.drawingView.getPacman();
        // Pausing stores pacman as "x y direction" in preferences.
        controller.pause();
        Host.run(100);
        int pellets = GameData.getInstance().getNumOfPellets();
        float x = pacman.getXPos(), y = pacman.getYPos();
        String[] saved = prefs().getString("obbevel.paxmanmasters.pacmans.positions", "").split(" ");
        // A 2 px tolerance allows movement between the save and this read.
        assertEquals(x, Float.parseFloat(saved[0]), 2f);
        assertEquals(y, Float.parseFloat(saved[1]), 2f);
        assertEquals(pacman.getDir().getDirection(), Integer.parseInt(saved[2]));
        Host.run(800);
        // Nothing moves during 800 ms paused.
        assertEquals(x, pacman.getXPos(), 0f);
        DrawingView board = game.drawingView;
        controller.resume();
        // Resuming reuses the same board and its pellets.
        assertEquals(board, game.drawingView);
        assertEquals(x, pacman.getXPos(), 2f);
        assertEquals(y, pacman.getYPos(), 0f);
        assertEquals(pellets, GameData.getInstance().getNumOfPellets());
        Host.run(300);
        // Either pacman moves again or it has stopped with no direction.
        assertTrue(pacman.getXPos() != x || pacman.getDir() == Direction.NONE);
        assertEquals("SWIPE", prefs().getString("obbevel.paxmanmasters.selectedMode", null));
    }
}

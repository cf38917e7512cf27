/*
 * Drives Game end to end through a minimal handler. TileGame builds a 4x4 Board whose adapter is
 * shown in a GridView, lays cells from rows of letters and sends touches to single cells. Game
 * calls back into the handler for new gem types, taken from the coming queue, and for
 * checkSolutions after each move, which counts the call, refreshes the grid and clears busy. It
 * also calls back for bonus progress and completion. The tests wait with Host.run before reading
 * the board back as letters.
 */
package com.obbevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.GridView;

import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.level.Level;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.BoardAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellBonus;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellHelp;
import com.obbevel.common.ui.CellLevel;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.Screen;

/** The tile-board engine under a small tile game, as such a game hands itself in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /** The caller: gems of three colours on a 4x4 grid; a tap on a neighbour of the selected gem swaps them. */
    static class TileGame implements IGameHandler {
        /**
         * Robolectric builds and sets up a real Activity; it is the Context of every cell and the
         * host of the grid.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Field initialisers run in order before the constructor body, so game, board and adapter
         * all exist when the constructor wires them together.
         */
        final Game game = new Game(this);
        final Board board = new Board(4, 4);
        final BoardAdapter adapter = new BoardAdapter(board);
        /**
         * Types that genRandomType hands out, front first. A test must queue one type for each gem
         * Game asks for, or remove(0) throws IndexOutOfBoundsException.
         */
        final List<Type> coming = new ArrayList<>();
        /**
         * Number of times Game has called checkSolutions; each finished move or refill adds one.
         */
        int checks;
        /**
         * Stays -1 until updateProgress stores the bonus kind that Game reports.
         */
        int bonusKind = -1;
        /**
         * Cell size passed to activateBonusDone; stays -1 until a bonus finishes.
         */
        int bonusDoneSize = -1;

        TileGame() {
            game.initGame(board);
            game.setAdapter(adapter);
            // A 4-column GridView shows the adapter, so the cells get laid out and sized; the test
            // later expects cells of 80 px.
            GridView grid = new GridView(activity);
            grid.setNumColumns(4);
            grid.setAdapter(adapter);
            activity.setContentView(grid);
        }

        /** Fills the board from rows of letters: A, B, C gems, . empty, 0-4 bonuses. */
        void lay(String... rows) {
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < rows[row].length(); col++) {
                    char c = rows[row].charAt(col);
                    // Each character picks a cell class. '.' makes an empty CellShadow, and a
                    // digit makes a CellBonus of type BONUS_ followed by that digit. Any other
                    // letter makes a CellElem whose BALL_ index is the letter's offset from 'A',
                    // so 'C' becomes BALL_2.
                    board.insert(row, col, c == '.' ? new CellShadow(activity, game, row, col)
                            : Character.isDigit(c) ? new CellBonus(activity, game, row, col, Type.valueOf("BONUS_" + c))
                            : new CellElem(activity, game, row, col, Type.valueOf("BALL_" + (c - 'A'))));
                }
            }
            // The adapter is notified of the new cells, and the host run follows before any test
            // touches them.
            notifyBoardAdater();
            Host.run(50);
        }

        /** The board as rows of letters; a preview shows in lower case. */
        String rows() {
            StringBuilder sb = new StringBuilder();
            for (int row = 0; row < 4; row++) {
                // Rows are separated by one space, which gives strings like ABCA BCAB CAB. XAAC
                // with the row 2 cells at indexes 10 to 13.
                sb.append(row > 0 ? " " : "");
                for (int col = 0; col < 4; col++) {
                    Cell cell = board.get(row, col);
                    // Maps a type back to a letter by its ordinal distance from BALL_0. This is
                    // only meaningful for BALL_ types, so shadows and bonuses are printed as '.'
                    // and 'X' below instead.
                    char gem = (char) ('A' + cell.getElementType().ordinal() - Type.BALL_0.ordinal());
                    sb.append(cell instanceof CellHelp ? Character.toLowerCase(gem) : cell instanceof CellShadow ? '.'
                            : cell instanceof CellBonus ? 'X' : gem);
                }
            }
            return sb.toString();
        }

        void touch(int row, int col, int action, float x) {
            Cell cell = board.get(row, col);
            // The event lands at the given x and at the vertical middle of the cell, in the cell's
            // own coordinates; the arguments of obtain are downTime, eventTime, action, x, y and
            // metaState.
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, cell.getSize() / 2f, 0));
        }

        @Override public Context getContext() { return activity; }
        @Override public Typeface getDialogFont() { return Typeface.DEFAULT; }
        @Override public Typeface getFont() { return Typeface.DEFAULT; }
        @Override public AdHandler getAdHandler() { return null; }
        @Override public boolean isHintSupported() { return false; }
        @Override public boolean isPopupWithStatisticsSupported() { return false; }
        @Override public boolean isRecordPushSupported() { return false; }
        @Override public boolean isVideoOfferSupported() { return false; }
        @Override public void showRecords(String scoreType, boolean forClassic) { }
        @Override public void showRecords(String scoreType, boolean forClassic, boolean newDialog) { }
        @Override public void start(boolean isRestart) { }
        @Override public int getSoundResource(SoundType type) { return 0; }
        /**
         * Each type gets an opaque colour derived from its ordinal, so the screenshots tell the
         * gem types apart.
         */
        @Override public Drawable getResource(Type type) { return new ColorDrawable(0xff000000 | type.ordinal() * 0x2f1d0b); }
        @Override public Drawable getResourceSpec(Type type, int subType) { return getResource(type); }
        @Override public Type genRandomType() { return coming.remove(0); }
        @Override public Level getCurrentLevel() { return null; }
        /**
         * Ends each move: counts it, refreshes the grid and clears the busy flag that the move
         * set. Returning false reports that no solution was found.
         */
        @Override public boolean checkSolutions(boolean canContinue) { checks++; notifyBoardAdater(); game.setBusy(false); return false; }
        @Override public void notifyBoardAdater() { adapter.notifyDataSetChanged(); }
        @Override public void skipTurn() { }
        @Override public boolean processSingleClickDown(Cell cell) { return false; }
        @Override public boolean processSingleClickUp() { return false; }
        @Override public boolean processSingleClickCancel() { return false; }
        @Override public void updateProgress(int bonusKind) { this.bonusKind = bonusKind; }
        /**
         * Records the cell size and clears busy, which ends the bonus action.
         */
        @Override public void activateBonusDone(int cellSize) { bonusDoneSize = cellSize; game.setBusy(false); }
        @Override public int getNextElems() { return 1; }

        @Override
        public boolean performTwoSelectAction(Cell first, Cell second) {
            // Only orthogonal neighbours swap, because the Manhattan distance must be exactly 1.
            // (0,0) with (0,1) passes, while (0,0) with (1,1) has a distance of 2 and returns
            // false, so no swap happens.
            if (Math.abs(first.getRow() - second.getRow()) + Math.abs(first.getCol() - second.getCol()) != 1) {
                return false;
            }
            // Clears the selection before the animated swap starts.
            game.lastClicked = null;
            game.moveDouble(first, second, false);
            return true;
        }
    }

    private TileGame tiles;

    @Before
    public void newGame() {
        // A fresh game, board and activity for each test, so no board state carries over from one
        // test to the next.
        tiles = new TileGame();
    }

    @Test
    public void aGameSwapsSlidesRefillsPreviewsAndPlaysBonuses() {
        tiles.lay("ABCA", "BCAB", "CAB.", "1AAC");
        Screen.png("board");
        // With 80 px cells, x 40 is the centre of a cell and x 120 lies beyond its right edge.
        assertEquals(80, tiles.board.get(0, 0).getSize());

        // Select a gem, then tap its right neighbour: they swap.
        tiles.touch(0, 0, MotionEvent.ACTION_DOWN, 40);
        // The first tap only selects a gem; Game keeps that cell as lastClicked.
        assertSame(tiles.board.get(0, 0), tiles.game.lastClicked);
        tiles.touch(0, 1, MotionEvent.ACTION_DOWN, 40);
        // The tap on the neighbour starts the swap, and Game stays busy until checkSolutions
        // clears the flag.
        assertTrue(tiles.game.isBusy());
        Host.run(300);
        // After the swap, row 0 reads BACA, and the bonus at (3,0) is printed as X.
        assertEquals("BACA BCAB CAB. XAAC", tiles.rows());
        assertEquals(1, tiles.checks);

        // Release a gem past its right edge: it slides into the empty slot.
        tiles.touch(2, 2, MotionEvent.ACTION_DOWN, 40);
        // Let go 80 px to the right of where it went down, the gem at (2,2) is moved towards the
        // empty slot at (2,3).
        tiles.touch(2, 2, MotionEvent.ACTION_UP, 120);
        Host.run(400);
        // Characters 10 to 12 are columns 0 to 2 of row 2.
        assertEquals("CAB", tiles.rows().substring(10, 13));
        assertEquals(Type.BALL_1, tiles.board.get(2, 3).getElementType());
        assertEquals(2, tiles.checks);

        // A preview of the next gem goes on the one free slot, and becomes a gem.
        tiles.lay("ABCA", "BCAB", "CAB.", "1AAC");
        tiles.coming.add(Type.BALL_2);
        // With one type queued, the one preview goes onto the only empty slot, (2,3), and is
        // printed in lower case.
        tiles.game.fillHelpElems(1);
        assertEquals("ABCA BCAB CABc XAAC", tiles.rows());
        // fillNewGems turns the preview into a real gem of the same type.
        tiles.game.fillNewGems();
        assertEquals("ABCA BCAB CABC XAAC", tiles.rows());

        // Gravity: gems fall into the gaps and new ones come in from the top.
        tiles.lay("A.CA", ".CAB", "CAB.", "B.AC");
        // Four types are queued, one for each of the four empty slots in this layout.
        for (String gem : new String[] {"B", "C", "A", "C"}) {
            tiles.coming.add(Type.valueOf("BALL_" + (gem.charAt(0) - 'A')));
        }
        // The board model already shows the fallen and new gems when multiMove returns, before any
        // host run. In column 0, A falls one row and the first queued B lands on top. Column 1
        // closes two gaps and takes C, then A, with the C lower. Column 3 takes the last C.
        tiles.game.multiMove(80, false);
        assertEquals("BACC ACAA CCBB BAAC", tiles.rows());
        Host.run(400);
        Screen.png("board-refill");
        // The refill ends in one more checkSolutions call, the third one in this test.
        assertEquals(3, tiles.checks);
        assertFalse(tiles.game.isBusy());

        // Tap the bonus in column 1 (it clears a row), then a gem: its row goes.
        tiles.lay("ABCA", "B1AB", "CABA", "AAAC");
        // Down and up on the BONUS_1 cell arm the bonus, and a full tap on a gem then applies it;
        // by then updateProgress has received kind 1.
        tiles.touch(1, 1, MotionEvent.ACTION_DOWN, 40);
        tiles.touch(1, 1, MotionEvent.ACTION_UP, 40);
        tiles.touch(2, 2, MotionEvent.ACTION_DOWN, 40);
        tiles.touch(2, 2, MotionEvent.ACTION_UP, 40);
        assertEquals(1, tiles.bonusKind);
        Host.run(400);
        // Row 2, the row of the tapped gem, is emptied to shadows, while the bonus cell stays as
        // X.
        assertEquals("ABCA BXAB .... AAAC", tiles.rows());
        assertEquals(80, tiles.bonusDoneSize);
        assertNull(tiles.game.lastClickedBonus);

        // The score is kept encrypted and adds up.
        tiles.game.setGameScore(40);
        tiles.game.addGameScore(25);
        tiles.game.addGameScoreLong(5000000000L);
        assertEquals(65, tiles.game.getGameScore());
        assertEquals(5000000000L, tiles.game.getGameScoreLong());
    }

    @Test
    public void sideBricksGoOnTheBoardGiven() {
        // fillSideBricks fills the board it is given, not the game's own board. Here, left-edge
        // cell (1,0) becomes BALL_1 and right-edge cell (2,3) becomes BALL_0.
        Board other = new Board(4, 4);
        tiles.game.fillSideBricks(other, Type.BALL_1);
        assertEquals(Type.BALL_1, other.get(1, 0).getElementType());
        assertEquals(Type.BALL_0, other.get(2, 3).getElementType());
    }

    @Test
    public void newLevelRowsGetTheLevelInAsManyColumnsAsAsked() {
        tiles.lay("ABCA", "BCAB", "CABA", "AAAC");
        // All four row indexes, four columns and level 2 are passed. Every one of the 16 cells
        // must then be a CellLevel, or the cast below throws ClassCastException.
        tiles.game.moveFillLevel4Rows(new Vector<>(Arrays.asList(0, 1, 2, 3)), 4, 2);
        for (int cell = 0; cell < 16; cell++) {
            // cell / 4 and cell % 4 walk the 16 indexes row by row; for example, 6 gives (1, 2).
            assertEquals(2, ((CellLevel) tiles.board.get(cell / 4, cell % 4)).getLevel());
        }
    }
}

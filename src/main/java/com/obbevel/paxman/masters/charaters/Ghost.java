/*
 * Shared ghost behaviour: position and heading, grid stepping with wrap-around at the map edges,
 * and mode timing. move (or moveTutorial) and updateFrame advance the ghost each tick, and
 * subclasses draw it through drawCharacter. setGhostMode stores a mode, restarts its timer through
 * setModeTicker and snaps the position to the new speed's step. The Runnables task, frightEndTask
 * and isBlinkingTask later switch the mode or the blinking flag from the handler thread.
 * setTimeTicker starts the eaten countdown, and pause, resume and destroy manage the pending
 * callbacks.
 */
package com.obbevel.paxman.masters.charaters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;

import com.obbevel.paxman.masters.logic.BitmapImages;
import com.obbevel.paxman.masters.logic.Direction;
import com.obbevel.paxman.masters.logic.Intersection;
import com.obbevel.paxman.masters.logic.Movement;
import com.obbevel.paxman.masters.logic.MovementMode;
import com.obbevel.paxman.masters.logic.PlayerDeathException;
import com.obbevel.paxman.masters.logic.Pos;
import com.obbevel.paxman.masters.util.GameData;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

/**
 * Base ghost. Mode timers run as delayed Runnables on this ghost's own HandlerThread, not on the
 * thread that draws and moves it; move and setGhostMode hold the ghost's lock, so a mode switch
 * never lands in the middle of a move.
 */
public abstract class Ghost implements Characters {




    private float xPos;
    private float yPos;
    private Direction dir;
    private long frameTicker;
    private Random random;
    protected MovementMode ghostMode;
    /**
     * These flags are volatile because the handler thread writes them and the drawing thread reads
     * them.
     */
    private volatile boolean wasEaten = false;
    private volatile boolean isBlinking = false;
    public int blockSize = 0;
    private Path bestPath;
    private ArrayList<Path> temp = new ArrayList<Path>();
    private ArrayList<Pos> ghostNodes = new ArrayList<>();
    /**
     * The durations are in milliseconds, because they are passed to postDelayed. After each cycle
     * scatter shortens and chase lengthens by delta: 30000/15000, then 27000/18000, and so on.
     */
    private long timeForScatter = 30000, timeForChase = 15000, delta = 3000, timeForFrighrend = 10000, timeForBlinking = 8000;
    /**
     * There are five animation frames. currentGhostFrame cycles through 0 to 4 in updateFrame.
     */
    private int totalFrame = 5, currentGhostFrame = 0, ghostFrame = 0;
    /**
     * Ends the eaten state. It stops blinking, clears wasEaten and returns to SCATTER, which also
     * reposts the mode timer.
     */
    Runnable frightEndTask = new Runnable() {
        @Override
        public void run() {
            isBlinking = false;
            setWasEaten(false);
            setGhostMode(MovementMode.SCATTER);
        }
    };


    Runnable isBlinkingTask = new Runnable() {
        @Override
        public void run() {
            isBlinking = true;
        }
    };


    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;


    /**
     * frameTicker starts at 1000 / 5 = 200. The handler thread must start before setGhostMode,
     * because setModeTicker posts to mHandler.
     */
    public Ghost(float xPos, float yPos, Direction dir, int blockSize) {

        this.xPos = xPos;
        this.yPos = yPos;
        this.dir = dir;
        this.blockSize = blockSize;
        frameTicker = 1000 / totalFrame;

        random = new Random();
        startHandlerThread();
        setGhostMode(MovementMode.SCATTER);


    }

    /**
     * Sets the direction towards the next node of the best path.
     */
    void checkDirection() throws Exception {
        // The pixel position is rounded and divided by blockSize to get the cell. For example,
        // with blockSize 20, x = 67.4 rounds to 67 and gives column 3.
        int x = Math.round(getXPos());
        int y = Math.round(getYPos());
        int row = y, col = x;
        col /= blockSize;
        row /= blockSize;
        try {
            // A path of fewer than two nodes has no next step. That case, and any failure such as
            // a null bestPath, is rethrown as a plain Exception.
            if (bestPath.getPath().size() < 2) throw new Exception();
            for (int i = 0; i < bestPath.getPath().size() - 1; i++) {
                if ((col == bestPath.getPath().get(i).getCol()) && (row == bestPath.getPath().get(i).getRow())) {
                    // The difference to the next node is reduced to -1, 0 or 1. A horizontal move
                    // wins over a vertical one. For example, from column 3 to column 4 in the same
                    // row gives dirX 1, so the heading becomes RIGHT. If the ghost's cell is not
                    // on the path, the heading is unchanged.
                    int dirX = bestPath.getPath().get(i + 1).getCol() - col;
                    int dirY = bestPath.getPath().get(i + 1).getRow() - row;
                    if (dirX != 0) dirX /= Math.abs(dirX);
                    if (dirY != 0) dirY /= Math.abs(dirY);
                    if (dirX > 0)
                        setDir(Direction.RIGHT);
                    else if (dirX < 0)
                        setDir(Direction.LEFT);
                    else if (dirY > 0)
                        setDir(Direction.DOWN);
                    else if (dirY < 0)
                        setDir(Direction.UP);
                    else
                        setDir(Direction.NONE);
                    break;
                }
            }
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * After this, mHandler is null. pause and resume then do nothing because they check for null.
     */
    public void destroy() {
        mHandlerThread.quitSafely();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mHandlerThread = null;
    }

    public int getCurrentGhostFrame() {
        return currentGhostFrame;
    }

    public Direction getDir() {
        return dir;
    }

    public MovementMode getGhostMode() {
        return ghostMode;
    }

    public float getXPos() {
        return xPos;
    }

    public float getYPos() {
        return yPos;
    }

    public boolean isBlinking() {
        return isBlinking;
    }

    /**
     * Moves the ghost one step, wrapping around the map edges.
     *
     * @param map: the game map.
     */
    public synchronized void move(short[][] map, Pacman pacman, Movement movement) {
        // row is taken from the position before any wrap is applied.
        int x = Math.round(getXPos());
        int y = Math.round(getYPos());
        int row = y / blockSize;
        try {
            // Leaving past the bottom edge wraps to y = 0, and leaving past the top edge (y ≤
            // -blockSize) wraps to the bottom. Horizontal wrapping is tried only when no vertical
            // wrap happened. An exception, such as row being outside the map, keeps the current
            // position.
            if (y >= map.length * blockSize || y <= -blockSize) {
                if (y <= -blockSize) {
                    y = map.length * blockSize;
                    setYPos(blockSize * map.length);
                } else {
                    y = 0;
                    setYPos(0);
                }
            } else if (x >= map[row].length * blockSize || x < -blockSize) {
                if (x < -blockSize) {
                    x = map[row].length * blockSize;
                    setXPos(blockSize * map[row].length);
                } else {
                    x = 0;
                    setXPos(0);
                }
            }
        } catch (Exception ex) {
            // keep the current position
        }
        // Turns are considered only when the ghost sits exactly on a cell corner strictly inside
        // the map. This rules out row 0, column 0 and the far edges.
        if ((x % blockSize == 0) && (y % blockSize == 0) && y != map.length * blockSize && y > 0 && x != blockSize * map[row].length && x > 0) {
            // The intersection key is (row·3 + col·11)·row². For example, row 2 and column 1 give
            // (6 + 11)·4 = 68. A null result means no decision is made at this cell.
            Intersection intersection = movement.getDirections().get((row * 3 + (x / blockSize) * 11) * (row * row));
            if (intersection != null) {
                switch (ghostMode) {
                    case CHASE:
                        moveChase(map, pacman, intersection, movement);
                        break;
                    default:
                        moveRandom(intersection);
                        break;
                }
                // Direction codes are 1 = left, 2 = up, 4 = right and 8 = down, and they match the
                // wall bits. If the chosen heading points into a wall bit, the ghost reverses.
                if (getDir().getDirection() == 1 && (intersection.getWalls() & 0x01) != 0) {
                    setDir(getDir().getOppositeDirection());
                } else if (getDir().getDirection() == 4 && (intersection.getWalls() & 0x04) != 0) {
                    setDir(getDir().getOppositeDirection());
                } else if (getDir().getDirection() == 2 && (intersection.getWalls() & 0x02) != 0) {
                    setDir(getDir().getOppositeDirection());
                } else if (getDir().getDirection() == 8 && (intersection.getWalls() & 0x08) != 0) {
                    setDir(getDir().getOppositeDirection());
                }

            }
        }
        // Each step is blockSize divided by the mode's ghost speed. A larger speed value gives a
        // smaller step per tick.
        if (getDir().getDirection() == 2)
            setYPos(getYPos() + -blockSize / (getGhostMode().getGhostSpeed()));
        else if (getDir().getDirection() == 4)
            setXPos(getXPos() + blockSize / (getGhostMode().getGhostSpeed()));
        else if (getDir().getDirection() == 8)
            setYPos(getYPos() + blockSize / (getGhostMode().getGhostSpeed()));
        else if (getDir().getDirection() == 1)
            setXPos(getXPos() + -blockSize / (getGhostMode().getGhostSpeed()));

    }

    void moveChase(short[][] map, Pacman pacman, Intersection intersection, Movement movement) {
        // The ghost and Pac-Man positions are converted to cell coordinates for the path search.
        // If the search fails, the ghost falls back to a random turn at this intersection.
        int xPosGhost = Math.round(this.getXPos()) / blockSize;
        int yPosGhost = Math.round(this.getYPos()) / blockSize;
        int xPosPacMan = Math.round(pacman.getXPos()) / blockSize;
        int yPosPacMan = Math.round(pacman.getYPos()) / blockSize;
        try {
            Direction tempDir = movement.findShortestPath(map, xPosGhost, yPosGhost, xPosPacMan, yPosPacMan);
            setDir(tempDir);
        } catch (Exception e) {
            moveRandom(intersection);
        }
    }


    /**
     * Falls back to UP when there is no intersection or no heading, or when getRandomDirection
     * throws. Otherwise it passes the reverse of the current heading to getRandomDirection.
     */
    public void moveRandom(Intersection intersection) {
        try {
            if (intersection == null || getDir() == null || getDir().getOppositeDirection() == null)
                setDir(Direction.UP);
            else
                setDir(intersection.getRandomDirection(getDir().getOppositeDirection()));
        } catch (Exception e) {
            setDir(Direction.UP);
        }
    }

    /**
     * The tutorial variant uses fixed step divisors: blockSize/75 while frightened and
     * blockSize/45 otherwise. It does no edge wrapping and has no interior-cell check.
     */
    public void moveTutorial(short[][] map, Pacman pacman, Movement movement) {
        int x = Math.round(getXPos());
        int y = Math.round(getYPos());
        float speed;
        switch (ghostMode) {
            case FRIGHTEND:
                speed = 25f * 3;
                break;
            default:
                speed = 15f * 3;
                break;
        }
        if ((x % blockSize == 0) && (y % blockSize == 0)) {
            Intersection intersection = movement.getDirections().get(((y / blockSize) * 3 + (x / blockSize) * 11) * ((y / blockSize) * (y / blockSize)));
            switch (ghostMode) {
                case FRIGHTEND:
                    // A frightened tutorial ghost heads UP at any known intersection. Otherwise it
                    // chases, and moveChase may receive a null intersection, which moveRandom
                    // turns into UP.
                    if (intersection != null)

                        setDir(Direction.UP);

                    break;
                default:
                    moveChase(map, pacman, intersection, movement);
                    break;
            }
        }
        if (getDir().getDirection() == 2)
            setYPos(getYPos() + -blockSize / speed);
        else if (getDir().getDirection() == 4)
            setXPos(getXPos() + blockSize / speed);
        else if (getDir().getDirection() == 8)
            setYPos(getYPos() + blockSize / speed);
        else if (getDir().getDirection() == 1)
            setXPos(getXPos() + -blockSize / speed);

    }

    /**
     * Drops all pending mode, blink and fright-end callbacks. resume later restarts them with full
     * durations, not the time that was left.
     */
    public void pause() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        if (mHandler != null) {
            // An eaten ghost restarts the full blink and fright-end countdown. Otherwise, outside
            // the tutorial, the current mode's timer restarts from its full length.
            if (wasEaten())
                setTimeTicker();
            else if (!GameData.getInstance().isShowTutorial())
                setModeTicker();
        }
    }

    public void setDir(Direction dir) {
        this.dir = dir;


    }

    /**
     * Sets the ghost mode and snaps the position to the new speed's grid.
     *
     * @param ghostMode
     */
    public synchronized void setGhostMode(MovementMode ghostMode) {
        this.ghostMode = ghostMode;
        // In the tutorial no mode timer is posted and the animation frame is not reset.
        if (!GameData.getInstance().isShowTutorial()) {
            setModeTicker();
            currentGhostFrame = 0;
        }
        float speed = ghostMode.getGhostSpeed();
        // Snaps the position to a multiple of blockSize/speed, so later steps land exactly on cell
        // corners. For example, with blockSize 20 and speed 4 the step is 5: x = 47 gives 47/20·4
        // = 9.4, which rounds to 9, and 9·5 = 45.
        setXPos(((float) Math.round(getXPos() / this.blockSize * speed)) * (this.blockSize / speed));
        setYPos(((float) Math.round(getYPos() / this.blockSize * speed)) * (this.blockSize / speed));
    }

    /**
     * Set mode ticker according to the ghost mode.
     */
    public void setModeTicker() {
        long time;
        // Removes any pending switch and blink so only one of each is queued.
        mHandler.removeCallbacks(task);
        mHandler.removeCallbacks(isBlinkingTask);
        // Only FRIGHTEND also posts the blink flag, 8000 ms in. The mode then ends at 10000 ms.
        // Modes not listed fall back to 10000 ms.
        switch (ghostMode) {
            case SCATTER:
                time = timeForScatter;
                break;
            case CHASE:
                time = timeForChase;
                break;
            case FRIGHTEND:
                time = timeForFrighrend;
                mHandler.postDelayed(isBlinkingTask, timeForBlinking);
                break;
            default:
                time = 10000;
                break;
        }
        mHandler.postDelayed(task, time);

    }

    /**
     * The node list is, in order: the ghost's cell, every gum position, and Pac-Man's cell, each
     * as a (row, col) Pos. Edges for each node are then built against the whole list and the map.
     */
    void setNodes(short[][] map, Pacman pacman, Set<Pos> posOfGums) {
        int x = Math.round(getXPos());
        int y = Math.round(getYPos());
        int xpacman = Math.round(pacman.getXPos());
        int ypacman = Math.round(pacman.getYPos());
        ghostNodes.add(new Pos(y / blockSize, x / blockSize));
        ghostNodes.addAll(posOfGums);
        ghostNodes.add(new Pos(ypacman / blockSize, xpacman / blockSize));

        for (int i = 0; i < ghostNodes.size(); i++) {
            ghostNodes.get(i).addEdges(ghostNodes, map);
        }
    }

    /**
     * Runs on the handler thread when a mode's time is up. SCATTER shortens the next scatter and
     * switches to CHASE. CHASE lengthens the next chase and switches to SCATTER. FRIGHTEND stops
     * blinking and returns to SCATTER. Each switch reposts this task through setGhostMode.
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            switch (ghostMode) {
                case SCATTER:
                    timeForScatter -= delta;
                    setGhostMode(MovementMode.CHASE);
                    break;
                case CHASE:
                    timeForChase += delta;
                    setGhostMode(MovementMode.SCATTER);
                    break;
                case FRIGHTEND:
                    isBlinking = false;
                    setGhostMode(MovementMode.SCATTER);
                    break;
            }
        }
    };

    /**
     * Clears all three pending Runnables, then schedules blinking at 8000 ms and the end of the
     * eaten state at 10000 ms.
     */
    public void setTimeTicker() {
        mHandler.removeCallbacks(task);
        mHandler.removeCallbacks(isBlinkingTask);
        mHandler.removeCallbacks(frightEndTask);
        mHandler.postDelayed(isBlinkingTask, timeForBlinking);
        mHandler.postDelayed(frightEndTask, 10000);
    }

    public void setWasEaten(boolean wasEaten) {
        this.wasEaten = wasEaten;
        if (wasEaten) currentGhostFrame = 0;

    }

    public void setXPos(float xPos) {
        this.xPos = xPos;
    }

    public void setYPos(float yPos) {
        this.yPos = yPos;
    }

    public void startHandlerThread() {
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

    }

    /**
     * Advances the animation frame once enough time has passed.
     *
     * @param diff
     */
    public void updateFrame(long diff) {
        // The frame advances once diff exceeds the last switch time by 50 in CHASE or by 100
        // otherwise. For example, with frameTicker at 200 in CHASE, diff 251 moves to the next
        // frame and frameTicker becomes 251.
        int chaseFix = getGhostMode() == MovementMode.CHASE ? 10 : 20;
        if (diff > frameTicker + chaseFix * totalFrame) {
            frameTicker = diff;
            currentGhostFrame++;
            if (currentGhostFrame >= totalFrame) currentGhostFrame = 0;
        }
    }

    public boolean wasEaten() {
        return wasEaten;
    }

    /**
     * Moves (if requested) and draws the ghost, then checks for a collision with the player.
     */
    public abstract void drawCharacter(BitmapImages bitmapImages, Canvas canvas, Movement movement, Paint paint, int gbTicker, boolean toMove) throws PlayerDeathException;


}

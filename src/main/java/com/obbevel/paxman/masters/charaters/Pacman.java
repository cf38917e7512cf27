/*
 * A player character with a pixel position, a current direction, a queued next direction and the
 * direction it had before the last setDir. drawCharacter lets Movement advance it when not frozen,
 * then draws the sprite for the way it faces. movePacman does one tick: it wraps the position at
 * the map edges, reports pellet cells under the character to Movement, turns, stops or reverses at
 * grid points found in Movement's intersection table, then steps along the current direction. Only
 * setDir updates the previous direction, which drawing falls back to when the character stands
 * still.
 */
package com.obbevel.paxman.masters.charaters;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obbevel.paxman.masters.logic.BitmapImages;
import com.obbevel.paxman.masters.logic.Direction;
import com.obbevel.paxman.masters.logic.Intersection;
import com.obbevel.paxman.masters.logic.Movement;
import com.obbevel.paxman.masters.logic.MovementMode;
import com.obbevel.paxman.masters.util.GameData;

public class Pacman implements Characters {

    private float xPos;
    private float yPos;
    private Direction dir;
    private Direction nextDirection;
    private Direction lastDirestion;
    private int blockSize;
    /**
     * Stays 0 until the end of the first movePacman call and is 1 after it, so only that first
     * call can take the SWIPE wall-check branch at an intersection.
     */
    private int intersectionNum = 0;

    public Pacman(float xPos, float yPos, Direction dir, int blockSize) {
        super();
        this.xPos = xPos;
        this.yPos = yPos;
        this.dir = dir;
        this.blockSize = blockSize;
    }

    public void drawCharacter(BitmapImages bitmapImages, Canvas c, Paint p,
                              Movement movement, boolean notFreeze) {

        if (notFreeze)
            movement.movePacman(this);

        Direction dir;

        // The sprite faces the queued direction when there is one, so it turns before the move
        // does.
        if (getNextDirection() == null)
            dir = getDir();
        else
            dir = getNextDirection();

        // A stopped character keeps showing the direction it last had.
        if (dir == Direction.NONE)
            dir = lastDirestion;

        // With no direction known at all NONE is used, and any code outside the four cases below
        // draws the up sprite.
        if (dir == null) {

            if (lastDirestion != null)
                dir = lastDirestion;
            else
                dir = Direction.NONE;
        }

        // Direction codes: 1 = left, 2 = up, 4 = right, 8 = down
        switch (dir.getDirection()) {

            case 2:

                c.drawBitmap(bitmapImages.getPacmanUp(), this.getXPos(),
                        this.getYPos(), p);
                break;

            case 8:

                c.drawBitmap(bitmapImages.getPacmanDown(), this.getXPos(),
                        this.getYPos(), p);
                break;

            case 1:

                c.drawBitmap(bitmapImages.getPacmanLeft(), this.getXPos(),
                        this.getYPos(), p);
                break;

            case 4:

                c.drawBitmap(bitmapImages.getPacmanRight(), this.getXPos(),
                        this.getYPos(), p);
                break;

            default:
                c.drawBitmap(bitmapImages.getPacmanUp(), this.getXPos(),
                        this.getYPos(), p);
        }

    }

    @Override
    public Direction getDir() {
        return dir;
    }

    public Direction getLastDirection() {
        return lastDirestion;
    }

    public Direction getNextDirection() {
        return this.nextDirection;
    }

    @Override
    public float getXPos() {
        return xPos;
    }

    @Override
    public float getYPos() {
        return yPos;
    }

    /**
     * Returns the fractional part of in1 / in2, rounded to one decimal and made positive, so a
     * position near mid-block still counts as half; with 30: 45 gives 1.5 → 0.5, 44 gives 1.467 →
     * round(4.67) / 10 = 0.5, 42 gives 1.4 → 0.4.
     */
    private float getPartOfBlock(float in1, float in2) {

        float a = in1 / in2;
        float b = a - (int) a;

        b = (float) (Math.round(b * 10)) / 10;

        return Math.abs(b);
    }

    public void movePacman(short[][] levelMap, Movement movement) {

        // With exactly one pellet left the call only hands over to updateNumOfPellets and returns,
        // so there is no move, eating or turning on that tick.
        if (GameData.getInstance().getNumOfPellets() == 1) {
            // Last pellet...
            GameData.getInstance().updateNumOfPellets();
            return;
        }

        int xTemp = Math.round(this.getXPos());
        int yTemp = Math.round(this.getYPos());

        MovementMode movementMode = movement.getMovementMode();

        // An exception from a row lookup, such as yTemp equal to rows * blockSize right after the
        // upward wrap, ends the wrap step silently, keeping the checks already done.
        try {

            if (yTemp >= (blockSize * levelMap.length)) {
                yTemp = 0;
                this.setYPos(0);
            }

            if (yTemp <= (-blockSize)) {
                yTemp = blockSize * levelMap.length;
                this.setYPos(blockSize * levelMap.length);
            }

            // The horizontal edge is taken from the current row's own length, so rows may differ
            // in width.
            if (xTemp >= (blockSize * levelMap[yTemp / blockSize].length)) {
                xTemp = 0;
                this.setXPos(0);
            }

            if (xTemp < (-blockSize)) {
                xTemp = blockSize * levelMap[yTemp / blockSize].length;
                this.setXPos(blockSize * levelMap[yTemp / blockSize].length);
            }

        } catch (Exception e) {
        }

        // Eating and turning happen only while both coordinates are above 0 and not on the far
        // edge, so a tick that has just wrapped skips them.
        if (yTemp != levelMap.length * blockSize && yTemp > 0
                && xTemp != levelMap[yTemp / blockSize].length * blockSize && xTemp > 0) {

            // The cell is found by rounding, so with blockSize 30 and y = 45 the row is round(1.5)
            // = 2.
            if (getPartOfBlock(yTemp, blockSize) == .5f
                    || getPartOfBlock(xTemp, blockSize) == .5f) {

                try {

                    short cell = levelMap[Math.round((float) yTemp / Float.valueOf(blockSize))][Math.round((float) xTemp / Float.valueOf(blockSize))];

                    // Code 2 is reported, code 9 also switches the ghosts to FRIGHTEND, and code 3
                    // is reported only in SWIPE mode.
                    if (cell == 2) {

                        movement.pelletWasEaten(Math.round((float) yTemp / Float.valueOf(blockSize)), Math.round((float) xTemp / Float.valueOf(blockSize)), (short) 1);
                    }

                    if (cell == 9) {

                        movement.setGhostMode(MovementMode.FRIGHTEND);
                        movement.pelletWasEaten(Math.round((float) yTemp / Float.valueOf(blockSize)),
                                Math.round((float) xTemp / Float.valueOf(blockSize)), (short) 1);

                    }

                    if (movementMode == MovementMode.SWIPE
                            && cell == 3) {

                        movement.pelletWasEaten(Math.round((float) yTemp / Float.valueOf(blockSize)),
                                Math.round((float) xTemp / Float.valueOf(blockSize)), (short) 1);

                    }

                } catch (Exception e) {
                }

            }

            // Turns are decided only where a step lands exactly on a block corner; blockSize 30
            // with a step of 5 reaches every corner.
            if (xTemp % blockSize == 0 && yTemp % blockSize == 0) {

                // The key is (3r + 11c) * r * r for row r and column c, e.g. r = 2, c = 3 gives (6
                // + 33) * 4 = 156; a null result leaves the direction alone.
                final int index = (yTemp / blockSize * 3 + xTemp / blockSize * 11) * ((yTemp / blockSize) * (yTemp / blockSize));
                Intersection intersection = movement.getDirections().get(index);

                if (intersection != null) {

                    // Outside ARROWS mode the queued direction is used; in ARROWS mode the
                    // intersection picks one from the current direction, and a null answer keeps
                    // the current one.
                    Direction temp = getNextDirection();
                    if (movementMode == MovementMode.ARROWS)
                        temp = intersection.getNextDirrection(this.getDir());

                    if (temp == null)
                        temp = this.getDir();

                    // In SWIPE mode a queued turn towards a wall waits for a later junction, and
                    // the current direction goes on.
                    if (movementMode == MovementMode.SWIPE && (intersection.getWalls() & temp.getDirection()) != 0)
                        temp = this.getDir();

                    // On the first call in SWIPE mode the new direction is taken only if its wall
                    // bit is clear; otherwise the current direction stays.
                    if (intersectionNum == 0 && movement.getMovementMode() == MovementMode.SWIPE) {

                        if (temp.getDirection() == 1
                                && (intersection.getWalls() & 1) != 0)
                            ;
                        else if (temp.getDirection() == 4
                                && (intersection.getWalls() & 4) != 0)
                            ;
                        else if (temp.getDirection() == 2
                                && (intersection.getWalls() & 2) != 0)
                            ;
                        else if (temp.getDirection() == 8
                                && (intersection.getWalls() & 8) != 0)
                            ;
                        else
                            this.setDir(temp);

                    } else {

                        // Later calls never take NONE here, and if the direction then points at a
                        // wall, ARROWS mode turns back while other modes stop with NONE.
                        if (temp != Direction.NONE)
                            this.setDir(temp);

                        if ((getDir().getDirection() == 1
                                && (intersection.getWalls() & 1) != 0)
                                || (getDir().getDirection() == 4
                                && (intersection.getWalls() & 4) != 0)
                                || (getDir().getDirection() == 2
                                && (intersection.getWalls() & 2) != 0)
                                || (getDir().getDirection() == 8
                                && (intersection.getWalls() & 8) != 0)) {

                            if (movement.getMovementMode() == MovementMode.ARROWS)
                                this.setDir(getDir().getOppositeDirection());
                            else
                                this.setDir(Direction.NONE);
                        }

                    }

                }

            }

        }

        if (intersectionNum < 1)
            intersectionNum++;

        // Each tick moves blockSize / pacmanSpeed pixels, e.g. 30 / 6 = 5; a code other than the
        // four leaves the position unchanged.
        switch (getDir().getDirection()) {
            case 1:

                setXPos(getXPos() + -blockSize
                        / movementMode.getPacmanSpeed());
                break;

            case 4:

                setXPos(getXPos() + blockSize
                        / movementMode.getPacmanSpeed());
                break;

            case 2:

                setYPos(getYPos() + -blockSize
                        / movementMode.getPacmanSpeed());
                break;

            case 8:

                setYPos(getYPos() + blockSize
                        / movementMode.getPacmanSpeed());
                break;
        }
    }

    @Override
    public void setDir(Direction dir) {
        // The old direction is saved on every call, so after one setDir(NONE) the previous heading
        // is still there for drawing.
        lastDirestion = this.dir;
        this.dir = dir;

    }

    public void setNextDirection(Direction nextDirection) {
        this.nextDirection = nextDirection;

    }

    @Override
    public void setXPos(float xPos) {
        this.xPos = xPos;
    }

    @Override
    public void setYPos(float yPos) {
        this.yPos = yPos;
    }

}

/*
 * Draws Blinky once per frame and handles its collision with the player. It moves the ghost first
 * if asked, then draws a sprite from ghost bitmap set 0, picked by the current animation frame.
 * The sprite is grey while frightened and flashes while blinking. Any collision is then checked.
 * An eaten ghost is drawn as a splash instead, and the splash is hidden during the tutorial.
 */
package com.obbevel.paxman.masters.charaters;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obbevel.paxman.masters.logic.BitmapImages;
import com.obbevel.paxman.masters.logic.Direction;
import com.obbevel.paxman.masters.logic.GhostWasEatenException;
import com.obbevel.paxman.masters.logic.Movement;
import com.obbevel.paxman.masters.logic.MovementMode;
import com.obbevel.paxman.masters.logic.PlayerDeathException;
import com.obbevel.paxman.masters.util.GameData;

/**
 * Blinky
 */
public class Blinky extends Ghost {

    public Blinky(float xPos, float yPos, Direction dir, int blockSize) {

        super(xPos, yPos, dir, blockSize);


    }


    /**
     * PlayerDeathException from checkPlayerDeath is not caught here, so it reaches the caller;
     * only GhostWasEatenException is handled.
     */
    @Override
    public void drawCharacter(BitmapImages bitmapImages, Canvas canvas, Movement movement, Paint paint, int gbTicker, boolean toMove) throws PlayerDeathException {
        if (!wasEaten()) {
            // Moving before drawing makes the sprite appear at this frame's position.
            if (toMove) movement.moveGhost(this);
            if (getGhostMode() == MovementMode.FRIGHTEND) {
                if (isBlinking()) {
                    // During blinking, even frames are grey and odd frames are in colour. For
                    // example, frames 0, 2 and 4 are grey and frames 1 and 3 are coloured, which
                    // makes the ghost flash.
                    if (getCurrentGhostFrame() % 2 == 0) {
                        canvas.drawBitmap(bitmapImages.toGrayscale(bitmapImages.getGhostBitmap0()[getCurrentGhostFrame()]), getXPos(), getYPos(), paint);
                    } else
                        canvas.drawBitmap(bitmapImages.getGhostBitmap0()[getCurrentGhostFrame()], getXPos(), getYPos(), paint);
                } else
                    canvas.drawBitmap(bitmapImages.toGrayscale(bitmapImages.getGhostBitmap0()[getCurrentGhostFrame()]), getXPos(), getYPos(), paint);
            } else
                canvas.drawBitmap(bitmapImages.getGhostBitmap0()[getCurrentGhostFrame()], getXPos(), getYPos(), paint);
            try {
                movement.checkPlayerDeath(this);
            } catch (GhostWasEatenException e1) {
                // In the tutorial the ghost is only flagged as eaten. No blink or fright-end
                // timers are posted, so frightEndTask is not scheduled to clear the flag.
                if (GameData.getInstance().isShowTutorial()) {
                    setWasEaten(true);
                } else {
                    setWasEaten(true);
                    setTimeTicker();
                }

            }
        } else {
            if (!GameData.getInstance().isShowTutorial()) {
                // While blinking, the splash is drawn on one tick in four (gbTicker 0, 4, 8 …), so
                // it flickers; otherwise it is drawn every tick.
                if (gbTicker % 4 == 0 || !isBlinking())
                    canvas.drawBitmap(bitmapImages.getGhostSplash0(), getXPos(), getYPos(), paint);
            }
        }
    }


}

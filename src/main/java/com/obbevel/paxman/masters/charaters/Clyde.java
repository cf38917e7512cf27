/*
 * Draws Clyde once per frame using ghost bitmap set 1, and handles its collision with the player.
 * It moves the ghost first if asked, picks a grey or coloured sprite from the fright and blink
 * state, and checks for collision. After being eaten it draws a splash instead. Unlike Blinky, the
 * sprite index is gbTicker and the tutorial is not checked.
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

/**
 * Clyde
 */
public class Clyde extends Ghost {


    public Clyde(float xPos, float yPos, Direction dir, int blockSize) {
        super(xPos, yPos, dir, blockSize);


    }

    /**
     * The sprite array is indexed by gbTicker, but the blink parity still comes from
     * getCurrentGhostFrame.
     */
    @Override
    public void drawCharacter(BitmapImages bitmapImages, Canvas canvas, Movement movement, Paint paint, int gbTicker, boolean toMove) throws PlayerDeathException {
        if (!wasEaten()) {
            if (toMove) movement.moveGhost(this);
            if (getGhostMode() == MovementMode.FRIGHTEND) {
                if (isBlinking()) {
                    if (getCurrentGhostFrame() % 2 == 0)
                        canvas.drawBitmap(bitmapImages.toGrayscale(bitmapImages.getGhostBitmap1()[gbTicker]), getXPos(), getYPos(), paint);
                    else
                        canvas.drawBitmap(bitmapImages.getGhostBitmap1()[gbTicker], getXPos(), getYPos(), paint);
                } else
                    canvas.drawBitmap(bitmapImages.toGrayscale(bitmapImages.getGhostBitmap1()[gbTicker]), getXPos(), getYPos(), paint);
            } else
                canvas.drawBitmap(bitmapImages.getGhostBitmap1()[gbTicker], getXPos(), getYPos(), paint);
            // The collision is checked after drawing. If the ghost was eaten, it is flagged, which
            // resets its frame to 0. setTimeTicker then starts the 8 s blink and 10 s fright-end
            // timers.
            try {
                movement.checkPlayerDeath(this);
            } catch (GhostWasEatenException e1) {
                setWasEaten(true);
                setTimeTicker();
            }
        } else {

            // The paint's colour filter is cleared before drawing the splash, so a filter left on
            // the shared Paint does not tint it.
            paint.setColorFilter(null);
            // While blinking, the splash shows only when gbTicker is a multiple of 4, so it
            // flickers.
            if (gbTicker % 4 == 0 || !isBlinking())
                canvas.drawBitmap(bitmapImages.getGhostSplash1(), getXPos(), getYPos(), paint);
        }


    }

}

/*
 * A ghost drawn with the second ghost bitmap set. While not eaten it lets Movement move it when
 * not frozen, draws a normal, grayscale or blinking image, and then checks for a collision with
 * the player; once eaten it draws only a splash image.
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

public class Pinky extends Ghost {

    public Pinky(float xPos, float yPos, Direction dir, int blockSize) {
        super(xPos, yPos, dir, blockSize);
    }

    @Override
    public void drawCharacter(BitmapImages bitmapImages, Canvas c,
                              Movement movement, Paint p, int frame, boolean notFreeze)
            throws PlayerDeathException {

        if (!wasEaten()) {

            if (notFreeze)
                movement.moveGhost(this);

            if (ghostMode == MovementMode.FRIGHTEND) {

                if (isBlinking()) {

                    // Blinking alternates grayscale and color by the parity of the ghost's own
                    // frame counter, while the passed frame picks which image.
                    if (getCurrentGhostFrame() % 2 == 0)
                        c.drawBitmap(
                                bitmapImages.toGrayscale(bitmapImages
                                        .getGhostBitmap2()[frame]),
                                this.getXPos(), this.getYPos(), p);
                    else
                        c.drawBitmap(bitmapImages.getGhostBitmap2()[frame],
                                this.getXPos(), this.getYPos(), p);

                } else
                    c.drawBitmap(
                            bitmapImages.toGrayscale(bitmapImages
                                    .getGhostBitmap2()[frame]),
                            this.getXPos(), this.getYPos(), p);

            } else
                c.drawBitmap(bitmapImages.getGhostBitmap2()[frame],
                        this.getXPos(), this.getYPos(), p);

            // A PlayerDeathException passes out to the caller; a GhostWasEatenException instead
            // marks this ghost eaten and starts its time ticker.
            try {
                movement.checkPlayerDeath(this);
            } catch (GhostWasEatenException e) {
                setWasEaten(true);
                setTimeTicker();
            }
        } else {

            // The color filter is removed from the shared Paint before the splash and stays
            // removed for later draws with it; while blinking, the splash shows on one frame in
            // four.
            p.setColorFilter(null);

            if (frame % 4 == 0 || !isBlinking())
                c.drawBitmap(bitmapImages.getGhostSplash2(), this.getXPos(), this.getYPos(), p);

        }
    }

}

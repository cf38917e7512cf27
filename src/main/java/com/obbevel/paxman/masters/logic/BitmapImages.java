/*
 * Builds and holds the game's sprite bitmaps. The constructor does all the work: it decodes
 * drawable resources, scales them, makes the direction variants and ghost animation frames, and
 * loads one of several wall tile sets chosen by the level. Sprites are scaled to a spriteSize
 * square and wall tiles to half that size. The getters hand back the stored objects, so the
 * instance can be read as soon as construction returns. toGrayscale is a separate helper that
 * reads no instance state and returns a desaturated copy of any bitmap it is given.
 */
package com.obbevel.paxman.masters.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obbevel.paxman.masters.R;

/**
 * Nothing is reloaded after construction, so a change of level or sprite size needs a new instance
 * to get different wall art or scaling.
 */
public class BitmapImages {
    /**
     * Direction arrows share one source image, and the unrotated image counts as up. The other
     * directions are clockwise rotations of it.
     */
    private Bitmap arrowRight;
    private Bitmap arrowDown;
    private Bitmap arrowUp;
    private Bitmap arrowLeft;
    /**
     * Player sprite in four directions, made from a single image in the same way as the arrows.
     */
    private Bitmap pacmanRight;
    private Bitmap pacmanDown;
    private Bitmap pacmanLeft;
    private Bitmap pacmanUp;
    /**
     * Each ghost array holds five animation frames, filled in the constructor in the order frame
     * 0, 1, 2, 1, 0.
     */
    private Bitmap[] ghostBitmap0;
    private Bitmap[] ghostBitmap1;
    private Bitmap[] ghostBitmap2;
    private Bitmap[] ghostBitmap3;
    /**
     * One splash image per ghost, sized like the other sprites.
     */
    private Bitmap ghostSplash0;
    private Bitmap ghostSplash1;
    private Bitmap ghostSplash2;
    private Bitmap ghostSplash3;
    /**
     * Plain wall block scaled to half a sprite. It is loaded the same way whatever the level.
     */
    private Bitmap wall;
    /**
     * Half-size tiles from the wall set picked by level. genWals writes them, not the constructor
     * body.
     */
    private Bitmap wallVetical;
    private Bitmap wallHorizontal;
    private Bitmap wallCornerUpLeft;
    private Bitmap wallCornerUpRight;
    private Bitmap wallCornerDownLeft;
    private Bitmap wallCornerDownRight;

    /**
     * Edge length in pixels of every square sprite. Wall tiles use half of it, rounded down by
     * integer division.
     */
    private int spriteSize;
    private int arrowSize;
    private int buttonSizeWidth;
    private int buttonSizeHeight;

    /**
     * Expects level 0 to 9 to pick a wall set. Any other value, negative ones included, falls
     * through to set 0. spriteSize must be positive, because Bitmap.createScaledBitmap rejects a
     * zero width or height, and for wall tiles a spriteSize of 1 already gives 1 / 2 = 0.
     */
    public BitmapImages(int spriteSize, Context context, int level) {
        // Must be set before any decoding, because the scaling below and genWals both read
        // this.spriteSize.
        this.spriteSize = spriteSize;

        Bitmap bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow);
        // Scales to an exact square whatever the source aspect ratio, so non-square art gets
        // stretched. The false filter flag means nearest-neighbour sampling with no smoothing.
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        // A positive angle turns clockwise on screen, so 90 turns the up-facing image to face
        // right. 180 gives down and 270 gives left.
        arrowRight = rotateDrawable(bm, 90);

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        arrowDown = rotateDrawable(bm, 180);

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        // Up is the scaled image stored as it is, with no rotation step.
        arrowUp = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        arrowLeft = rotateDrawable(bm, 270);

        // pacman
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sharkman);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        // Same four-way rotation as the arrows, applied to the player image: 90 gives right, 180
        // down, 270 left, and the unrotated copy is up.
        pacmanRight = rotateDrawable(bm, 90);

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sharkman);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        pacmanDown = rotateDrawable(bm, 180);

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sharkman);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        pacmanLeft = rotateDrawable(bm, 270);

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.sharkman);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        pacmanUp = bm;

        // ghost--0
        ghostBitmap0 = new Bitmap[5];
        // Frames 3 and 4 decode the same resources as frames 1 and 0. Stepping through indexes 0
        // to 4 therefore plays the animation forward and then back. Callers must keep their frame
        // index within 0 to 4.
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost0_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap0[0] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost0_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap0[1] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost0_2);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap0[2] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost0_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap0[3] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost0_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap0[4] = bm;

        // ghost--1
        ghostBitmap1 = new Bitmap[5];
        // Second ghost, built with the same 0, 1, 2, 1, 0 frame pattern from its own resources.
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost1_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap1[0] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost1_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap1[1] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost1_2);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap1[2] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost1_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap1[3] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost1_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap1[4] = bm;

        // ghost--2
        ghostBitmap2 = new Bitmap[5];
        // Third ghost, same five-frame pattern.
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost2_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap2[0] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost2_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap2[1] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost2_2);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap2[2] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost2_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap2[3] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost2_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap2[4] = bm;

        // ghost--3
        ghostBitmap3 = new Bitmap[5];
        // Fourth ghost, same five-frame pattern.
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost3_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap3[0] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost3_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap3[1] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost3_2);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap3[2] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost3_1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap3[3] = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ghost3_0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostBitmap3[4] = bm;

        // splash
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.splash0);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostSplash0 = bm;
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.splash1);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostSplash1 = bm;
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.splash2);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostSplash2 = bm;
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.splash3);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize, this.spriteSize,
                false);
        ghostSplash3 = bm;

        // walls
        bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wall);
        // Integer halving rounds down. For example, spriteSize 25 gives 12×12 tiles, so two tiles
        // side by side span 24 pixels, one short of a sprite cell.
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wall = bm;

        // Each case passes the six resources carrying the same numeric suffix as the level, so
        // level 3 loads the set ending in 3. The default branch repeats the set-0 call.
        switch (level) {
            case 0: {
                // Arguments must follow genWals's parameter order: vertical, horizontal,
                // right-top, right-bottom, left-top, left-bottom. Swapping two of them swaps the
                // tiles that show up in the maze.
                genWals(context, R.drawable.wall_half_vertical0,
                        R.drawable.wall_half_horizontal0,
                        R.drawable.wall_corner_right_top0,
                        R.drawable.wall_corner_right_bottom0,
                        R.drawable.wall_corner_left_top0,
                        R.drawable.wall_corner_left_bottom0);
                break;
            }
            case 1: {
                genWals(context, R.drawable.wall_half_vertical1,
                        R.drawable.wall_half_horizontal1,
                        R.drawable.wall_corner_right_top1,
                        R.drawable.wall_corner_right_bottom1,
                        R.drawable.wall_corner_left_top1,
                        R.drawable.wall_corner_left_bottom1);
                break;
            }
            case 2: {
                genWals(context, R.drawable.wall_half_vertical2,
                        R.drawable.wall_half_horizontal2,
                        R.drawable.wall_corner_right_top2,
                        R.drawable.wall_corner_right_bottom2,
                        R.drawable.wall_corner_left_top2,
                        R.drawable.wall_corner_left_bottom2);
                break;
            }
            case 3: {
                genWals(context, R.drawable.wall_half_vertical3,
                        R.drawable.wall_half_horizontal3,
                        R.drawable.wall_corner_right_top3,
                        R.drawable.wall_corner_right_bottom3,
                        R.drawable.wall_corner_left_top3,
                        R.drawable.wall_corner_left_bottom3);
                break;
            }
            case 4: {
                genWals(context, R.drawable.wall_half_vertical4,
                        R.drawable.wall_half_horizontal4,
                        R.drawable.wall_corner_right_top4,
                        R.drawable.wall_corner_right_bottom4,
                        R.drawable.wall_corner_left_top4,
                        R.drawable.wall_corner_left_bottom4);
                break;
            }
            case 5: {
                genWals(context, R.drawable.wall_half_vertical5,
                        R.drawable.wall_half_horizontal5,
                        R.drawable.wall_corner_right_top5,
                        R.drawable.wall_corner_right_bottom5,
                        R.drawable.wall_corner_left_top5,
                        R.drawable.wall_corner_left_bottom5);
                break;
            }
            case 6: {
                genWals(context, R.drawable.wall_half_vertical6,
                        R.drawable.wall_half_horizontal6,
                        R.drawable.wall_corner_right_top6,
                        R.drawable.wall_corner_right_bottom6,
                        R.drawable.wall_corner_left_top6,
                        R.drawable.wall_corner_left_bottom6);
                break;
            }
            case 7: {
                genWals(context, R.drawable.wall_half_vertical7,
                        R.drawable.wall_half_horizontal7,
                        R.drawable.wall_corner_right_top7,
                        R.drawable.wall_corner_right_bottom7,
                        R.drawable.wall_corner_left_top7,
                        R.drawable.wall_corner_left_bottom7);
                break;
            }
            case 8: {
                genWals(context, R.drawable.wall_half_vertical8,
                        R.drawable.wall_half_horizontal8,
                        R.drawable.wall_corner_right_top8,
                        R.drawable.wall_corner_right_bottom8,
                        R.drawable.wall_corner_left_top8,
                        R.drawable.wall_corner_left_bottom8);
                break;
            }
            case 9: {
                genWals(context, R.drawable.wall_half_vertical9,
                        R.drawable.wall_half_horizontal9,
                        R.drawable.wall_corner_right_top9,
                        R.drawable.wall_corner_right_bottom9,
                        R.drawable.wall_corner_left_top9,
                        R.drawable.wall_corner_left_bottom9);
                break;
            }
            // Covers any level outside 0 to 9, so the six wall fields are always filled.
            default:
                genWals(context, R.drawable.wall_half_vertical0,
                        R.drawable.wall_half_horizontal0,
                        R.drawable.wall_corner_right_top0,
                        R.drawable.wall_corner_right_bottom0,
                        R.drawable.wall_corner_left_top0,
                        R.drawable.wall_corner_left_bottom0);
                break;
        }

    }

    /**
     * Decodes the six given resource IDs and scales each to a half-sprite square, replacing any
     * tiles stored before. Right-top maps to wallCornerUpRight and left-bottom to
     * wallCornerDownLeft. "Top" in the resource names becomes "Up" in the fields, and "bottom"
     * becomes "Down".
     */
    private void genWals(Context context, int vertical, int horizontal,
                         int cornerRightTop, int cornerRightBottom, int cornerLeftTop,
                         int cornerLeftBottom) {
        Bitmap bm;
        bm = BitmapFactory.decodeResource(context.getResources(),
                vertical);
        // Same half-size rule as the plain wall, so every wall piece tiles on the same grid.
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallVetical = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                horizontal);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallHorizontal = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                cornerRightTop);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallCornerUpRight = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                cornerRightBottom);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallCornerDownRight = bm;

        // The left corners are handled bottom first and then top. The order has no effect, because
        // each step reads only its own parameter and writes its own field.
        bm = BitmapFactory.decodeResource(context.getResources(),
                cornerLeftBottom);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallCornerDownLeft = bm;

        bm = BitmapFactory.decodeResource(context.getResources(),
                cornerLeftTop);
        bm = Bitmap.createScaledBitmap(bm, this.spriteSize / 2,
                this.spriteSize / 2, false);
        wallCornerUpLeft = bm;
    }

    /**
     * Returns a new bitmap, rotated by angle degrees about the origin. Bitmap.createBitmap shifts
     * the result so it fits its new bounds. For multiples of 90 on a square input the size stays
     * the same, e.g. 48×48 in gives 48×48 out. Other angles enlarge the result to hold the tilted
     * content. The true flag turns on filtering while the matrix is applied.
     */
    private Bitmap rotateDrawable(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        // postRotate with no pivot rotates about the origin. createBitmap then offsets by the
        // transformed bounds, so the result lands inside the new bitmap.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Each getter returns the stored object itself. Drawing into it or recycling it affects every
     * later caller.
     */
    public Bitmap getArrowDown() {
        return arrowDown;
    }

    public Bitmap getArrowLeft() {
        return arrowLeft;
    }

    public Bitmap getArrowRight() {
        return arrowRight;
    }

    public Bitmap getArrowUp() {
        return arrowUp;
    }

    /**
     * Returns the array object itself, not a copy. Writing an element changes the frames that
     * every other holder of this array sees.
     */
    public Bitmap[] getGhostBitmap0() {
        return ghostBitmap0;
    }

    public Bitmap[] getGhostBitmap1() {
        return ghostBitmap1;
    }

    public Bitmap[] getGhostBitmap2() {
        return ghostBitmap2;
    }

    public Bitmap[] getGhostBitmap3() {
        return ghostBitmap3;
    }

    /**
     * Splash getters are indexed like the ghost frame getters, so the same number pairs a ghost
     * with its splash.
     */
    public Bitmap getGhostSplash0() {
        return ghostSplash0;
    }

    public Bitmap getGhostSplash1() {
        return ghostSplash1;
    }

    public Bitmap getGhostSplash2() {
        return ghostSplash2;
    }

    public Bitmap getGhostSplash3() {
        return ghostSplash3;
    }

    /**
     * Player sprites come from the unrotated or rotated copies made in the constructor.
     */
    public Bitmap getPacmanDown() {
        return pacmanDown;
    }

    public Bitmap getPacmanLeft() {
        return pacmanLeft;
    }

    public Bitmap getPacmanRight() {
        return pacmanRight;
    }

    public Bitmap getPacmanUp() {
        return pacmanUp;
    }

    /**
     * Plain wall tile at half sprite size. It is the same for every level.
     */
    public Bitmap getWall() {
        return wall;
    }

    /**
     * Corner and straight wall getters return whichever set genWals loaded for the level given at
     * construction.
     */
    public Bitmap getWallCornerDownLeft() {
        return wallCornerDownLeft;
    }

    public Bitmap getWallCornerDownRight() {
        return wallCornerDownRight;
    }

    public Bitmap getWallCornerUpLeft() {
        return wallCornerUpLeft;
    }

    public Bitmap getWallCornerUpRight() {
        return wallCornerUpRight;
    }

    public Bitmap getWallHorizontal() {
        return wallHorizontal;
    }

    /**
     * The getter name keeps the field's spelling, so callers must use this exact name.
     */
    public Bitmap getWallVetical() {
        return wallVetical;
    }

    /**
     * Returns a new bitmap of the same width and height and leaves the input unchanged. The output
     * is always ARGB_8888, whatever the input's config.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // a new mutable bitmap is needed as the drawing target of the canvas
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The canvas draws into the new blank bitmap, so pixels the source leaves transparent stay
        // transparent.
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses each colour to a weighted gray and leaves alpha as it is. A value
        // of 1 would leave colours unchanged.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // Drawn at 0, 0 with the colour filter on the paint, so each output pixel is the grey
        // version of the source pixel at the same position.
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

}

/*
 * Hosts the game board on a SurfaceView. The constructor sizes square tiles from the display and
 * level map, picks a wall colour and builds the Movement model. resume() starts a background
 * thread whose run() can reload saved positions and then keeps drawing either the normal or the
 * tutorial frame while the volatile canDraw flag is set. Touch events arrive on the UI thread:
 * arrow mode toggles the Intersection under the finger, and swipe mode turns a gesture into a
 * pacman direction. Tutorial progress is driven by GameData's step counter and the activity's
 * isNotStep flag, and death or victory exceptions from a frame stop drawing and are reported to
 * the activity.
 */
package com.obbevel.paxman.masters.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.paxman.masters.FpsCounter;
import com.obbevel.paxman.masters.Pathman;
import com.obbevel.paxman.masters.R;
import com.obbevel.paxman.masters.charaters.Ghost;
import com.obbevel.paxman.masters.charaters.Pacman;
import com.obbevel.paxman.masters.levels.Level;
import com.obbevel.paxman.masters.util.GameData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Game surface: runs the drawing loop and turns touch input into pacman directions.
 */
public class DrawingView extends SurfaceView implements Runnable, SurfaceHolder.Callback
{
    public static int LONG_PRESS_TIME = 750;
    final Handler handler = new Handler();
    FpsCounter fpsCounter;
    /**
     * Ghost position strings read back during a restore; each string is "x y dir modeName index".
     */
    List<String> ghostposition = null;
    /**
     * Start-popup gate for drawThisView: 0 shows the popup on the next frame, and run() sets -1
     * when restoring so the popup is skipped.
     */
    int sp = 0;
    /**
     * Read only at the top of run(), so it takes effect only when resume() has to start a new
     * thread.
     */
    boolean restore = false;
    private SurfaceHolder holder;
    private Thread thread;
    /**
     * Written by the UI thread through pause/resume/destroy and read by the drawing thread, hence
     * volatile; while false the loop keeps spinning without drawing.
     */
    private volatile boolean canDraw = true;
    private int blockSize;
    private short[][] currentMap;
    private Pathman pathmanActivity;
    private Canvas canvas;
    private Bitmap field;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private int screenWidth;
    private Pacman pacman;
    private ArrayList<Ghost> ghosts;
    private Movement movement;
    private Paint paint;
    private BitmapImages bitmap;
    private SavesHandler saves;

    public DrawingView (Pathman callingActivity, Level level, SavesHandler saves, MovementMode movementMode)
    {
        super(callingActivity);
        pathmanActivity = callingActivity;
        this.saves = saves;

        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.BLACK);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // The rows share the screen height minus a strip one sixth plus one eighth of the width
        // tall; e.g. 1080x1920 with 31 rows gives (1920-180-135)/31 = 51 pixels per row.
        int screenHeightBlocks = (metrics.heightPixels - screenWidth / 6 - screenWidth / 8) / level.getLevelMap().length;
        // With 28 columns on a 1080-wide screen this gives 1080/28 = 38.
        int screenWidthBlocks = screenWidth / level.getLevelMap()[0].length;
        currentMap = level.getLevelMap();
        // The smaller of the two fits the whole map both ways; in the example 38 wins over 51.
        if (screenWidthBlocks > screenHeightBlocks)
        {
            blockSize = screenHeightBlocks;
        }
        else
        {
            blockSize = screenWidthBlocks;
        }
        // Rounds down to a multiple of 4, so 38 becomes 36; the board is then 36*28 = 1008 by
        // 36*31 = 1116 pixels.
        blockSize = blockSize / 4 * 4;

        movement = new Movement(currentMap, blockSize, movementMode);

        int color;
        // A missing or negative stored colour for this movement mode means none has been chosen
        // yet.
        if (saves.getIntParam("wallColor_" + movementMode.name(), -1) < 0)
        {
            int prevcolor = saves.getIntParam("prevWallColor_" + movementMode.name(), -1);
            Random rand = new Random();
            // Picks a colour index from 1 to 10 and redraws until it differs from the previous one
            // stored for this mode, so the wall colour changes.
            color = rand.nextInt(10) + 1;
            while (color == prevcolor)
            {
                color = rand.nextInt(10) + 1;
            }
            // Stores the choice so later views in the same mode reuse it through the else branch.
            saves.setIntParam("wallColor_" + movementMode.name(), color);
        }
        else
        {
            color = saves.getIntParam("wallColor_" + movementMode.name(), -1);
        }

        bitmap = new BitmapImages(blockSize, callingActivity, color);
        int widthInPixels = blockSize * currentMap[0].length;
        int heightInPixels = blockSize * currentMap.length;
        // Sizes the view exactly to the map in whole tiles, not to the screen.
        setLayoutParams(new ViewGroup.LayoutParams(widthInPixels, heightInPixels));

        fpsCounter = new FpsCounter();
        saves.removeParams("obbevel.paxmanmasters.pacmans.positions");
        saves.removeParams("obbevel.paxmanmasters.ghost.positions");
    }

    /**
     * Turns the user's swipe into a direction and sets it on the pacman character.
     */
    private void calculateSwipeDirection ()
    {

        float dx = x2 - x1;
        float dy = y2 - y1;
        Direction direction = null;
        // The larger axis wins; a tie goes to the horizontal branch, and a zero-length gesture
        // leaves direction null so nothing changes. E.g. dx=30, dy=-40 gives UP.
        if (Math.abs(dy) > Math.abs(dx))
        {
            if (dy < 0)
            {
                direction = Direction.UP;
            }
            else if (dy > 0)
            {
                direction = Direction.DOWN;
            }
        }
        else
        {
            if (dx < 0)
            {
                direction = Direction.LEFT;
            }
            else if (dx > 0)
            {
                direction = Direction.RIGHT;
            }
        }

        if (pacman != null)
        {
            if (direction != null)
            {
                // A reversal takes effect at once when pacman already has a last direction; any
                // other direction is only queued as the next direction.
                if (pacman.getDir().getOppositeDirection() == direction && pacman.getLastDirection() != null)
                {
                    pacman.setDir(direction);
                }
                pacman.setNextDirection(direction);
                // While drawing is stopped behind the start popup, the new direction is written in
                // the "x y dir next" form that run() parses, with 0 meaning no next direction.
                if (!canDraw && pathmanActivity.isStartPopup)
                {
                    String pacmans = pacman.getXPos() + " " + pacman.getYPos() + " " + pacman.getDir().getDirection() + " " +
                            (pacman.getNextDirection() == null ? 0 : pacman.getNextDirection().getDirection());
                    saves.setStringParam("pacmans.positions", pacmans);
                }
            }

        }
    }

    /**
     * Accepts a tutorial swipe only when it is the move the current step expects at pacman's tile;
     * other swipes are ignored.
     */
    private void calculateTutorialDirection ()
    {
        float dx = x2 - x1;
        float dy = y2 - y1;
        Direction direction = null;
        // Pixel positions are rounded and divided by blockSize to get tile indices; e.g. x=150
        // with blockSize 36 is column 4.
        int pacmanX = Math.round(pacman.getXPos());
        int pacmanY = Math.round(pacman.getYPos());
        // Unlike calculateSwipeDirection there is no null case here: ties and zero-length gestures
        // fall through to LEFT.
        if (Math.abs(dy) > Math.abs(dx))
        {
            if (dy < 0)
            {
                direction = Direction.UP;
            }
            else
            {
                direction = Direction.DOWN;
            }
        }
        else
        {
            if (dx > 0)
            {
                direction = Direction.RIGHT;
            }
            else
            {
                direction = Direction.LEFT;
            }
        }
        if (pathmanActivity.isNotStep())
        {
            // Expected moves: step 0 is UP anywhere, step 1 RIGHT at tile (1,5), step 2 RIGHT at
            // (4,5), and step 3 UP at (6,5).
            if (((direction == Direction.UP && GameData.getInstance().getStep() == 0)) ||
                    (pacmanY / blockSize == 5 && pacmanX / blockSize == 1 && direction == Direction.RIGHT &&
                            GameData.getInstance().getStep() == 1) ||
                    (pacmanY / blockSize == 5 && pacmanX / blockSize == 6 && direction == Direction.UP &&
                            GameData.getInstance().getStep() == 3) ||
                    (pacmanY / blockSize == 5 && pacmanX / blockSize == 4 && direction == Direction.RIGHT &&
                            GameData.getInstance().getStep() == 2))
            {
                pathmanActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        // Step 0 opened no popup that needs removing, so only the hand hint is
                        // cleared there.
                        if (GameData.getInstance().getStep() != 0)
                        {
                            pathmanActivity.removeTutorialPopup();
                        }
                        pathmanActivity.removeHand();
                    }
                });
                // The next direction is set before pause(true), so the saved state already
                // contains it.
                pacman.setNextDirection(direction);
                pause(true);
                // The state is saved before the step counter is raised, and resume(true) then
                // restarts drawing.
                GameData.getInstance().increaseTutorialStep();
                resume(true);
            }
        }
    }

    private void drawThisView (Canvas canvas, Bitmap field) throws PlayerDeathException, PlayerVictoryException
    {
        canvas.drawColor(Color.BLACK);
        UserInterface.drawMap(canvas, currentMap, paint, blockSize, field, bitmap, movement);
        // Runs once per run() start, unless restoring (sp is -1) or full screen: characters are
        // drawn with false as the last argument instead of true, then drawing stops and the start
        // popup is shown.
        if (sp == 0 && !pathmanActivity.isFullScreen())
        {
            sp++;
            for (Ghost ghost : ghosts)
            {
                ghost.drawCharacter(bitmap, canvas, movement, paint, ghost.getCurrentGhostFrame(), false);
            }
            pacman.drawCharacter(bitmap, canvas, paint, movement, false);
            pause();
            // pause() only clears canDraw, so the popup is posted through the handler created with
            // the view instead of being shown from the drawing thread.
            handler.post(new Runnable()
            {
                public void run ()
                {
                    pathmanActivity.showStartPopup();
                }
            });
        }
        else
        {
            for (Ghost ghost : ghosts)
            {
                ghost.drawCharacter(bitmap, canvas, movement, paint, ghost.getCurrentGhostFrame(), true);
            }
            pacman.drawCharacter(bitmap, canvas, paint, movement, true);
        }
        for (Ghost ghost : ghosts)
        {
            // Ghost animation frames advance from a millisecond clock built from nanoTime.
            ghost.updateFrame(System.nanoTime() / 1000000);
        }
        // A map refresh and the victory check come after drawing, so a PlayerVictoryException or
        // PlayerDeathException ends the frame and is handled in run().
        updateConditions(movement);
        GameData.getInstance().checkVictory();
    }

    private void drawThisViewTutorial (Canvas canvas, Bitmap field) throws PlayerDeathException, PlayerVictoryException
    {
        canvas.drawColor(Color.BLACK);
        // Cleared on every frame; only the branches below that wait for user input set it again.
        pathmanActivity.isNotStep = false;
        UserInterface.drawMap(canvas, currentMap, paint, blockSize, field, bitmap, movement);
        for (Ghost ghost : ghosts)
        {
            ghost.updateFrame(System.nanoTime() / 1000000);
        }
        boolean can = true;
        for (Ghost ghost : ghosts)
        {
            if (!ghost.wasEaten())
            {
                ghost.drawCharacter(bitmap, canvas, movement, paint, ghost.getCurrentGhostFrame(), can);
            }
            else if (ghost.wasEaten() && GameData.getInstance().getStep() == 4)
            {
                EventTracker.getInstance().
                        trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);

                GameData.getInstance().increaseTutorialStep();
                pathmanActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup4));
                    }
                });
            }
        }
        pacman.drawCharacter(bitmap, canvas, paint, movement, can);
        // In swipe mode, step 0 pauses with saved state and shows the help popup and hand until
        // calculateTutorialDirection accepts an UP swipe.
        if (GameData.getInstance().getStep() == 0 && pathmanActivity.getSelectedMode() == MovementMode.SWIPE)
        {
            pause(true);
            EventTracker.getInstance().
                    trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);
            pathmanActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run ()
                {
                    pathmanActivity.showTutorialPopup(getResources().getString(R.string.help_content));
                    pathmanActivity.showHand(blockSize, 0);
                }
            });
            pathmanActivity.isNotStep = true;
        }
        else if (GameData.getInstance().getStep() == 0 && pathmanActivity.getSelectedMode() == MovementMode.ARROWS)
        {
            EventTracker.getInstance().
                    trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);
            GameData.getInstance().increaseTutorialStep();
        }

        int pacmanX = Math.round(pacman.getXPos());
        int pacmanY = Math.round(pacman.getYPos());

        // Step 1 waits at tile (1,5) until pacman faces right; the hand hint uses index 1.
        if (pacmanY / blockSize == 5 && pacmanX / blockSize == 1 && pacman.getDir() != Direction.RIGHT &&
                GameData.getInstance().getStep() == 1)
        {
            pause(true);
            EventTracker.getInstance().
                    trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);
            pathmanActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run ()
                {
                    pathmanActivity.removeTutorialPopup();
                    if (pathmanActivity.getSelectedMode().equals(MovementMode.SWIPE))
                    {
                        pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup1));
                    }
                    else
                    {
                        pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup3));
                    }
                    pathmanActivity.isNotStep = true;
                    pathmanActivity.showHand(blockSize, 1);
                }
            });
        }
        else if (pacmanY / blockSize == 5 && pacmanX / blockSize == 4 && pacman.getDir() == Direction.RIGHT &&
                GameData.getInstance().getStep() == 2)
        {
            pause(true);
            EventTracker.getInstance().
                    trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);
            pathmanActivity.isNotStep = true;
            pathmanActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run ()
                {
                    pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup2));
                    if (movement.getMovementMode() == MovementMode.SWIPE)
                    {
                        pathmanActivity.isNotStep = true;
                        pathmanActivity.showHand(blockSize, 2);
                    }
                }
            });
            // Arrow mode needs no input here: it advances to step 3 itself and resumes after 3000
            // ms with the popup removed.
            if (movement.getMovementMode() == MovementMode.ARROWS)
            {
                GameData.getInstance().increaseTutorialStep();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        pathmanActivity.removeTutorialPopup();
                        resume(true);
                    }
                }, 3000);
            }
            // Returns early, so this frame skips the map refresh and victory check.
            return;
        }
        else if (pacmanY / blockSize == 5 && (movement.getMovementMode() == MovementMode.ARROWS ? pacmanX / blockSize == 5 : pacmanX / blockSize == 6) &&
                pacman.getDir() != Direction.UP && GameData.getInstance().getStep() == 3)
        {
            pause(true);
            EventTracker.getInstance().
                    trackEvent(pathmanActivity.getSelectedMode() + "_Tutorial", "Step", String.valueOf(GameData.getInstance().getStep()), 0);
            pathmanActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run ()
                {
                    if (pathmanActivity.getSelectedMode().equals(MovementMode.SWIPE))
                    {
                        pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup1));
                    }
                    else
                    {
                        pathmanActivity.showTutorialPopup(getResources().getString(R.string.tutorialPopup3));
                    }
                    pathmanActivity.isNotStep = true;
                    pathmanActivity.showHand(blockSize, 3);
                }
            });
        }


        updateConditions(movement);
        GameData.getInstance().checkVictory();
    }

    private void calculateArrowTutorialDirection (Intersection tile, int nextDirection)
    {

    }

    private void updateConditions (Movement movement)
    {
        // Replaces currentMap with the one Movement returns, so drawMap uses it from the next
        // frame on.
        if (movement.needMapRefresh())
        {
            currentMap = movement.updateMap();
        }
    }

    @Override
    public void surfaceCreated (SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder)
    {

    }

    /**
     * Tells the thread running the View to stop.
     */
    public void destroy ()
    {
        if (thread != null)
        {
            // Interrupting ends the while loop in run(); because thread is then null, a later
            // resume() starts a new thread.
            thread.interrupt();
        }
        if (ghosts != null)
        {
            for (Ghost ghost : ghosts)
            {
                ghost.destroy();
            }
        }
        this.canDraw = false;
        thread = null;
    }

    public int getBlockSize ()
    {
        return blockSize;
    }

    public Pacman getPacman ()
    {
        return pacman;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {

        // Returning true below keeps the view receiving the rest of each gesture, which the
        // ACTION_UP handling depends on.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                if (movement.getMovementMode() == MovementMode.ARROWS)
                {
                    // Converts the touch point to tile indices; e.g. x1=100 with blockSize 36 is
                    // column 2.
                    int tileX = (int) (x1 / blockSize);
                    int tileY = (int) (y1 / blockSize);
                    // Touches past the last row or column are ignored, which keeps the row lookup
                    // in range.
                    if (tileY < currentMap.length && tileX < currentMap[tileY].length)
                    {
                        // The Intersection is looked up by a key computed from the tile indices; a
                        // null result means the touched tile has no switchable arrow.
                        Intersection tile = movement.getDirections().get((tileY * 3 + tileX * 11) * (tileY * tileY));
                        if (GameData.getInstance().isShowTutorial() && GameData.getInstance().getStep() < 4)
                        {
                            if (pathmanActivity.isNotStep())
                            {
                                if (tile != null)
                                {
                                    // The arrow is toggled before the tutorial check, so a wrong
                                    // tap still changes the tile and then leaves through the break
                                    // below.
                                    tile.setCurrentDirrection();
                                    int pacmanX = Math.round(pacman.getXPos());
                                    int pacmanY = Math.round(pacman.getYPos());
                                    // Only RIGHT at tile (1,5) in step 1 or UP at (5,5) in step 3
                                    // advances the tutorial.
                                    if (!(pacmanY / blockSize == 5 && pacmanX / blockSize == 1 && tile.getCurrentDirrection() == Direction.RIGHT &&
                                            GameData.getInstance().getStep() == 1) &&
                                            !(pacmanY / blockSize == 5 && pacmanX / blockSize == 5 && tile.getCurrentDirrection() == Direction.UP &&
                                                    GameData.getInstance().getStep() == 3))
                                    {
                                        break;
                                    }
                                    pathmanActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run ()
                                        {
                                            pathmanActivity.removeTutorialPopup();
                                            pathmanActivity.removeHand();
                                        }
                                    });
                                    // As in calculateTutorialDirection, the state is saved before
                                    // the step counter is raised.
                                    pause(true);
                                    GameData.getInstance().increaseTutorialStep();
                                    resume(true);

                                }
                            }
                        }
                        else
                        {

                            if (tile != null)
                            {
                                // Outside the tutorial, every tap on an intersection toggles its
                                // arrow.
                                tile.setCurrentDirrection();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (movement.getMovementMode() == MovementMode.SWIPE)
                {
                    x2 = event.getX();
                    y2 = event.getY();
                    // swipes during the tutorial steps are handled separately
                    if (GameData.getInstance().isShowTutorial() && GameData.getInstance().getStep() < 4)
                    {
                        calculateTutorialDirection();
                    }
                    else
                    {
                        // pacman is only assigned once run() has started, so it is fetched from
                        // movement if a swipe comes first.
                        if (pacman == null)
                        {
                            pacman = movement.getPacman();
                        }
                        calculateSwipeDirection();
                    }
                }
                break;
        }
        return true;
    }

    public void pause ()
    {
        // Ghosts may be null before run() has fetched them from movement.
        if (ghosts != null)
        {
            for (Ghost ghost : ghosts)
            {
                ghost.pause();
            }
        }
        // The drawing thread is not stopped: it keeps looping and skips frames until canDraw is
        // set again.
        canDraw = false;
    }

    public void resume ()
    {
        if (ghosts != null)
        {
            for (Ghost ghost : ghosts)
            {
                ghost.resume();
            }
        }
        // A thread is started only when none exists, so after a plain pause the existing loop just
        // continues.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
        canDraw = true;

    }

    @Override
    public void run ()
    {
        // The static board bitmap and pellet count are built once per view; later runs reuse them.
        if (field == null)
        {
            GameData.getInstance().countPellets(currentMap, movement.getMovementMode());
            field = UserInterface.createView(currentMap, bitmap, blockSize, movement, paint);
        }
        // Character references are fetched again on each thread start, before any restore
        // overwrites their positions.
        pacman = movement.getPacman();
        ghosts = movement.getGhosts();
        sp = 0;
        if (restore)
        {
            sp = -1;
            try
            {
                String pos = saves.getStringParam("pacmans.positions", null);

                ghostposition = new ArrayList<String>(saves.getStringSetParams("ghost.positions", new LinkedHashSet<String>()));
                if (pos != null)
                {
                    // Pacman state has the form "x y dir next", the same as written by pause(true)
                    // and calculateSwipeDirection; a next value of 0 restores no queued direction.
                    String[] xy = pos.split(" ");
                    pacman.setXPos(Float.parseFloat(xy[0]));
                    pacman.setYPos(Float.parseFloat(xy[1]));
                    pacman.setDir(Direction.getDirection(Integer.parseInt(xy[2])));
                    pacman.setNextDirection(Integer.parseInt(xy[3]) != 0 ? Direction.getDirection(Integer.parseInt(xy[3])) : null);
                }

                if (ghostposition != null)
                {
                    for (int i = 0; i < ghostposition.size(); i++)
                    {
                        pos = ghostposition.get(i);
                        String[] xy = pos.split(" ");
                        // The fifth field is the ghost's index in the list, so each ghost is
                        // matched whatever order the set comes back in.
                        int q = Integer.parseInt(xy[4]);
                        ghosts.get(q).setXPos(Float.parseFloat(xy[0]));
                        ghosts.get(q).setYPos(Float.parseFloat(xy[1]));
                        ghosts.get(q).setDir(Direction.getDirection(Integer.parseInt(xy[2])));
                        ghosts.get(q).setGhostMode(MovementMode.getGhostModeByName(xy[3]));
                    }
                }


            }
            catch (Exception e)
            {
            }
            saves.removeParams("obbevel.paxmanmasters.pacmans.positions");
            saves.removeParams("obbevel.paxmanmasters.ghost.positions");
            // Cleared so that a later thread start does not restore again.
            restore = false;
        }


        try
        {

            // keeps spinning while paused; drawing resumes once canDraw is set again. destroy()
            // interrupts the thread, which ends the loop.
            while (!Thread.currentThread().isInterrupted())
            {
                // A paused or invalid surface is skipped without locking the canvas.
                if (canDraw && holder.getSurface().isValid())
                {
                    canvas = holder.lockCanvas();
                    synchronized (holder)
                    {
                        if (canvas != null)
                        {
                            try
                            {
                                // The board's kind is read before canDraw, so a pause made before
                                // a level's end, even while the canvas was awaited, skips the frame.
                                boolean tutorial = GameData.getInstance().isShowTutorial();
                                // canDraw is checked again because pause() on another thread may
                                // clear it while lockCanvas is waiting.
                                if (canDraw && tutorial)
                                {
                                    drawThisViewTutorial(canvas, field);
                                }
                                else if (canDraw)
                                {
                                    drawThisView(canvas, field);
                                }
                                fpsCounter.logFrame();
                            }
                            catch (PlayerDeathException e)
                            {
                                // Drawing stops before the activity is told of the result, so no
                                // further frames run until resume().
                                canDraw = false;
                                pathmanActivity.checkSolutions(false);
                            }
                            catch (PlayerVictoryException e)
                            {
                                canDraw = false;
                                pathmanActivity.checkSolutions(true);
                            }
                            finally
                            {
                                // Posting in finally releases the canvas even when a frame ends
                                // with an exception.
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException that escapes the loop ends the drawing thread and leaves
            // canDraw false.
            e.printStackTrace();
            canDraw = false;
        }

    }

    public void pause (boolean saveState)
    {

        pause();
        if (saveState)
        {
            try
            {
                // Ghost entries have the form "x y dir modeName index", as run() expects.
                Set<String> ghosts2 = new LinkedHashSet<String>();
                String pacmans2 = pacman.getXPos() + " " + pacman.getYPos() + " " + pacman.getDir().getDirection() + " " +
                        (pacman.getNextDirection() == null ? 0 : pacman.getNextDirection().getDirection());
                for (int i = 0; i < ghosts.size(); i++)
                {
                    String ghost = ghosts.get(i).getXPos() + " " + ghosts.get(i).getYPos() + " " +
                            ghosts.get(i).getDir().getDirection() + " " + ghosts.get(i).getGhostMode().name() + " " + i;
                    ghosts2.add(ghost);
                }

                // Both entries are stored only after all strings are built, so an exception while
                // building, for example before pacman is set, stores nothing.
                saves.setStringParam("pacmans.positions", pacmans2);
                saves.setStringSetParams("ghost.positions", ghosts2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    public void resume (boolean restore)
    {
        // Sets the flag that run() reads when it starts, then resumes as resume() does.
        this.restore = restore;
        resume();
    }
}

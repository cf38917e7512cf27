// Host part, not project code: Robolectric's SurfaceView holder gives no surface or canvas, so a game that draws
// on a SurfaceView from its own thread (DrawingView) could neither draw nor move. This shadow gives it a valid
// surface and a Bitmap-backed canvas, paced like a 60 Hz display, and keeps the last posted frame so that
// drawing the window (a PNG of the screen) shows the board. Used with @Config(shadows = ShadowHostSurfaceView.class).
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView
{
    private static final long FRAME_MILLIS = 16;

    private final HostHolder holder = new HostHolder();

    @Implementation
    protected SurfaceHolder getHolder ()
    {
        return holder;
    }

    // A SurfaceView does not draw itself (willNotDraw), so the frame goes in where its children would be drawn.
    @Implementation
    protected void dispatchDraw (Canvas canvas)
    {
        Bitmap frame = holder.lastFrame;
        if (frame != null)
        {
            synchronized (frame)
            {
                canvas.drawBitmap(frame, 0, 0, null);
            }
        }
    }

    /** The last frame the view posted, or null before the first one. */
    public Bitmap getLastFrame ()
    {
        return holder.lastFrame;
    }

    private class HostHolder extends FakeSurfaceHolder
    {
        private final Surface surface = new Surface()
        {
            @Override
            public boolean isValid ()
            {
                return realView.getWidth() > 0 && realView.getHeight() > 0;
            }
        };
        private Bitmap drawing;
        private volatile Bitmap lastFrame;
        private long nextFrame;

        @Override
        public Surface getSurface ()
        {
            return surface;
        }

        @Override
        public Canvas lockCanvas ()
        {
            long wait = nextFrame - System.currentTimeMillis();
            if (wait > 0)
            {
                try
                {
                    Thread.sleep(wait);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
            nextFrame = System.currentTimeMillis() + FRAME_MILLIS;
            int width = realView.getWidth();
            int height = realView.getHeight();
            if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height)
            {
                drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(drawing);
        }

        @Override
        public Canvas lockCanvas (Rect dirty)
        {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost (Canvas canvas)
        {
            Bitmap frame = lastFrame;
            if (frame == null || frame.getWidth() != drawing.getWidth() || frame.getHeight() != drawing.getHeight())
            {
                lastFrame = drawing.copy(Bitmap.Config.ARGB_8888, true);
                return;
            }
            synchronized (frame)
            {
                new Canvas(frame).drawBitmap(drawing, 0, 0, null);
            }
        }

        @Override
        public Rect getSurfaceFrame ()
        {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }
}

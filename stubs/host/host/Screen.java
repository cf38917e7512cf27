// Host part, not project code: what a person would see. Draws every window the app has open (activity, dialogs,
// popups) into one PNG in their order and places, and lists the texts on screen.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public final class Screen
{
    private Screen ()
    {
    }

    /** The root views of all open windows, bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows ()
    {
        try
        {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
            roots.removeIf(v -> v.getVisibility() != View.VISIBLE || v.getWidth() == 0);
            return roots;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a PNG of all open windows. */
    public static File png (String name)
    {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows())
        {
            Rect frame = new Rect();
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams)
            {
                WindowManager.LayoutParams wp = (WindowManager.LayoutParams) params;
                int gravity = wp.gravity == 0 ? Gravity.TOP | Gravity.START : wp.gravity;
                Gravity.apply(gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), wp.x, wp.y, frame);
            }
            if (dimsBehind(params))
            {
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return file;
    }

    private static boolean dimsBehind (ViewGroup.LayoutParams params)
    {
        return params instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
    }

    /** The texts shown in all open windows, one a line. */
    public static String texts ()
    {
        StringBuilder text = new StringBuilder();
        for (View root : windows())
        {
            collect(root, text);
        }
        return text.toString();
    }

    private static void collect (View view, StringBuilder text)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), text);
            }
        }
    }
}

// Host part, not project code: starts the app the way a device would under Robolectric. WorkManager is set up as
// its tests do it (Robolectric starts no content providers), the launcher activity is found through the
// manifest's launcher intent, and time runs for the main looper and the game's own threads together.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host
{
    private static final long STEP_MILLIS = 20;

    private Host ()
    {
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public static ActivityController<? extends Activity> launch ()
    {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try
        {
            Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activity, launch).setup();
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the given time pass, in real time for the game's threads and on the main looper's clock alike. */
    public static void run (long millis)
    {
        for (long passed = 0; passed < millis; passed += STEP_MILLIS)
        {
            try
            {
                Thread.sleep(STEP_MILLIS);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        }
    }

    /** Lets time pass until the condition holds, as a person waits for a reply, for at most the given time. */
    public static void runUntil (BooleanSupplier condition, long maxMillis)
    {
        for (long passed = 0; passed < maxMillis && !condition.getAsBoolean(); passed += STEP_MILLIS)
        {
            run(STEP_MILLIS);
        }
    }
}

// Host part, not project code: the start command's launcher (mvn test -Dtest=Play). It starts the game-server
// stand-in, launches the app through the manifest's launcher intent under Robolectric, lets the splash and the
// tutorial run, taps its fast-forward button, lets level 1's READY countdown and a few seconds of play run, and
// writes a PNG of the screen and its texts at each step to target/screens/, so that a person can see what the game
// shows.
package host;

import android.app.Activity;
import android.view.ViewGroup;

import com.obbevel.paxman.masters.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class Play
{
    @Test
    public void play () throws IOException
    {
        GameServer.start();
        Activity game = Host.launch().get();
        show("1-splash");
        Host.run(1700);
        show("2-first-level");
        Host.run(1500);
        show("3-countdown");
        Host.run(3000);
        show("4-board");
        Host.run(3000);
        show("5-play");
        // The tutorial's fast-forward button, the second view of the header, as a person taps it.
        ViewGroup header = (ViewGroup) ((ViewGroup) game.findViewById(R.id.main)).getChildAt(0);
        header.getChildAt(1).performClick();
        Host.run(300);
        show("6-tutorial-done");
        Host.run(2700);
        show("7-level-1-ready");
        Host.run(1200);
        show("8-countdown");
        Host.run(3000);
        show("9-level-1");
        game.finish();
        GameServer.stop();
    }

    private static void show (String name) throws IOException
    {
        File png = Screen.png(name);
        String texts = Screen.texts();
        Files.writeString(new File(png.getParentFile(), name + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("== " + png + "\n" + texts);
    }
}

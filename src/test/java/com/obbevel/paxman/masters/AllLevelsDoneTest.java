/*
 * Finds the last level by counting the non-empty lines of the sorted levels resource and stores
 * that count as the player's progress. It then launches the game, wins that level, and checks that
 * the all-levels-done dialog appears. Its Update button must open the game's store page with
 * ACTION_VIEW, and Back must leave it showing. A local game server runs for the length of the
 * test.
 */
package com.obbevel.paxman.masters;

import static com.obbevel.paxman.masters.MenuTest.launch;
import static com.obbevel.paxman.masters.MenuTest.press;
import static com.obbevel.paxman.masters.MenuTest.quit;
import static com.obbevel.paxman.masters.MenuTest.shot;
import static com.obbevel.paxman.masters.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** After the last level of the levels file, the all-levels-done dialog with its store button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class AllLevelsDoneTest {

    @Before
    public void setUp() throws Exception {
        GameServer.start();
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    @Test
    public void afterTheLastLevelTheDialogSendsToTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long last;
        try (BufferedReader file = new BufferedReader(new InputStreamReader(
                app.getResources().openRawResource(R.raw.paxman_levels_sorted), StandardCharsets.UTF_8))) {
            // One level per non-empty line, so the count is also the number of the last level.
            last = file.lines().filter(line -> !line.isEmpty()).count();
        }
        // Stored as the progress, the count makes the game open on the last level, which the
        // "#\nN\n" screen text then confirms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("savedTotalGames_SWIPE", (int) last).commit();

        Pathman game = launch();
        assertTrue(Screen.texts(), Screen.texts().contains("#\n" + last + "\n"));
        // Waits out the 3600 ms READY countdown before ending the level as won.
        Host.run(3600);
        game.checkSolutions(true);
        Host.run(3000);
        shot("all-levels-done");
        assertTrue(Screen.texts(), Screen.texts().contains("All levels done!"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), "Update").performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obbevel.paxman.masters", store.getDataString());
        // The dialog stays up after Back, so it cannot be dismissed that way.
        press(game, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
        quit();
    }
}

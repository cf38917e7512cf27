/*
 * Plays level 1 as a returning player and drives its end through checkSolutions. A win shows the
 * done banner, plays its sound and advances the saved progress. A loss with a rewarded video
 * loaded offers to continue: OK keeps the same level object, while declining shows the failed
 * banner and rebuilds the level. With the video destroyed, a loss skips the offer and goes
 * straight to the failed banner. Across losses, the stored progress stays at the level reached.
 */
package com.obbevel.paxman.masters;

import static com.obbevel.paxman.masters.MenuTest.launch;
import static com.obbevel.paxman.masters.MenuTest.played;
import static com.obbevel.paxman.masters.MenuTest.quit;
import static com.obbevel.paxman.masters.MenuTest.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbevel.paxman.masters.levels.Level;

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

/** The end of a level, won or lost, and the continue offer with a rewarded video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class LevelEndTest {

    private SharedPreferences saves;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // A returning player whose CLASSIC tutorial is behind them.
        saves = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored value is the current level number, which the tests read back to see whether a
        // result advanced it.
        saves.edit().putInt("savedTotalGames_SWIPE", 1).commit();
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /** Launches and lets the READY countdown of level 1 end. */
    private static Pathman playing() {
        Pathman game = launch();
        Host.run(3600);
        return game;
    }

    @Test
    public void aWonLevelGoesOnAndALostOneOffersToContinue() throws Exception {
        Pathman game = playing();

        // Won: banner and sound, then the next level.
        game.checkSolutions(true);
        // 300 ms is enough for the banner; the further 2500 ms outlasts it, so level 2's number
        // shows.
        Host.run(300);
        shot("won");
        assertTrue(Screen.texts(), Screen.texts().contains("Level 1 done!"));
        assertTrue(played(R.raw.stage_done_and_get_score));
        Host.run(2500);
        assertFalse(Screen.texts().contains("Level 1 done!"));
        assertTrue(Screen.texts(), Screen.texts().contains("#\n2\n"));
        assertEquals(2, saves.getInt("savedTotalGames_SWIPE", 0));
        // Lets the new level's countdown end before it is lost.
        Host.run(3600);

        // Lost with a video loaded: continue? OK plays it and the same level goes on.
        assertTrue(game.isRewardedAdIsLoaded());
        // Kept so that continuing can be checked by identity to resume the very same level.
        Level level = game.level;
        game.checkSolutions(false);
        Host.run(300);
        shot("continue");
        assertTrue(Screen.texts(), Screen.texts().contains("Continue?"));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Pressing OK plays the video; after 500 ms the offer is gone and play resumes on the same
        // level.
        offer.findViewById(R.id.submit_score_ok).performClick();
        Host.run(500);
        assertFalse(offer.isShowing());
        assertSame(level, game.level);
        // Continuing shows neither the failed banner nor its sound and leaves progress at 2.
        assertFalse(Screen.texts(), Screen.texts().contains("Caught by a ghost!"));
        assertFalse(played(R.raw.fail));
        assertEquals(2, saves.getInt("savedTotalGames_SWIPE", 0));
        Host.run(3600);

        // Lost again, and the offer declined: the failed banner and sound, then the level anew.
        game.checkSolutions(false);
        Host.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_score_cancel).performClick();
        Host.run(200);
        shot("failed");
        assertTrue(Screen.texts(), Screen.texts().contains("Caught by a ghost!"));
        assertTrue(played(R.raw.fail));
        Host.run(1500);
        // Declining builds a new level object. Its toString matches the old one once every digit 1
        // to 9 is replaced by x, so the two differ at most in those digits.
        assertNotSame(level, game.level);
        assertEquals(level.toString().replaceAll("[1-9]", "x"), game.level.toString().replaceAll("[1-9]", "x"));
        assertTrue(Screen.texts(), Screen.texts().contains("#\n2\n"));
        assertEquals(2, saves.getInt("savedTotalGames_SWIPE", 0));
        quit();
    }

    @Test
    public void withoutAVideoALostLevelShowsTheFailedBannerAndRestarts() throws Exception {
        Pathman game = playing();
        // No rewarded video to offer (none filled).
        game.getAdHandler().getAdService().getCurrentRewardedVideo().destroy();
        Level level = game.level;

        game.checkSolutions(false);
        Host.run(300);
        assertTrue(Screen.texts(), Screen.texts().contains("Caught by a ghost!"));
        assertFalse(Screen.texts().contains("Continue?"));
        assertTrue(played(R.raw.fail));
        Host.run(1500);
        assertNotSame(level, game.level);
        // A loss with no continue leaves progress at 1.
        assertEquals(1, saves.getInt("savedTotalGames_SWIPE", 0));
        quit();
    }
}

/*
 * Checks the rank tracker's header, menu bars and info dialogs per game mode against a GameServer
 * that runs for each test, first online and then offline. seen() stores other players' level
 * counts on that server before the app is launched. The tests then drive the app through the
 * MenuTest helpers and Host.run, and read back the screen texts and the widths of the progress
 * bars. Order matters: the server must be up before seen() and launch, and preferences must be
 * written before launch.
 */
package com.obbevel.paxman.masters;

import static com.obbevel.paxman.masters.MenuTest.launch;
import static com.obbevel.paxman.masters.MenuTest.one;
import static com.obbevel.paxman.masters.MenuTest.press;
import static com.obbevel.paxman.masters.MenuTest.quit;
import static com.obbevel.paxman.masters.MenuTest.shot;
import static com.obbevel.paxman.masters.MenuTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.obbevel.paxman.masters.tracker.TrackerService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** The rank tracker per mode, online and offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class, qualifiers = "w320dp-h640dp")
public class TrackerTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test so that seen() and the app's tracker requests reach it; the
        // first test also stops it partway through to reach the offline state.
        GameServer.start();
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /** Another device tells the tracker how many levels its player finished. */
    private static void seen(String game, String player, int levels) throws Exception {
        // Arguments go in as player, game id, then the level count as a string; only the side
        // effect of getTrack is wanted, and its result is dropped.
        new TrackerService(player, game, String.valueOf(levels)).getTrack();
    }

    private static int barWidth(int index) {
        // Takes the index-th visible progress_front view, where 0 is the first mode's bar and 1
        // the second's; the asserts compare this width with a third of the screen width scaled by
        // the shown percentage.
        return showing(R.drawable.progress_front).get(index).getLayoutParams().width;
    }

    @Test
    public void aNewPlayersRankBarComesFromOtherPlayersLevelsAndOfflineShowsTheIcon() throws Exception {
        // In the CLASSIC game id the other players finished 0, 0 and 4 levels, so this player,
        // with 1 finished, ranks 2nd of 4.
        seen("paxmanmasters", "player-a", 0);
        seen("paxmanmasters", "player-b", 0);
        seen("paxmanmasters", "player-c", 4);
        Pathman game = launch();
        one(R.drawable.button_fast_forward).performClick();
        Host.run(6300);
        // Level 1 won: level 2 tells the tracker 1 level finished, 2nd of 4 players.
        game.checkSolutions(true);
        Host.run(3200);
        shot("tracker-header");
        assertTrue(Screen.texts(), Screen.texts().contains("2\n75.0%"));
        // Integer division, so any remainder is dropped; the expected widths below also truncate
        // with (int), e.g. third * 0.75.
        int third = game.getMetrics().widthPixels / 3;
        assertEquals((int) (third * 0.75), barWidth(0));

        press(game, KeyEvent.KEYCODE_BACK);
        shot("tracker-menu");
        // The menu shows 74.99% where the header showed 75.0%, and MODERN stays at 0.0% because no
        // player was stored under its game id.
        assertTrue(Screen.texts(), Screen.texts().contains("LEVEL 2\n74.99%\nCLASSIC\nLEVEL 1\n0.0%\nMODERN"));
        // The menu bar uses the 74.99 value rather than 75.0, so this width can be one pixel
        // smaller than the header's; the empty MODERN bar is 0 wide.
        assertEquals((int) (third * 0.7499), barWidth(0));
        assertEquals(0, barWidth(1));
        showing(R.drawable.button_info).get(0).performClick();
        Host.run(200);
        // 25.01 is 100 minus the 74.99 shown in the menu.
        assertTrue(Screen.texts(), Screen.texts().contains("You are in the top 25.01% of players\n\nPlayers ahead of you: 2"));
        press(game, KeyEvent.KEYCODE_BACK);

        // Offline: the next level's header shows the no-internet icon, a tap opens the dialog.
        GameServer.stop();
        showing(R.drawable.button_play).get(0).performClick();
        Host.run(500);
        shot("tracker-offline");
        // Without a server the header has no percentage text at all.
        assertFalse(Screen.texts(), Screen.texts().contains("75.0%"));
        View icon = one(R.drawable.wifi_disconect_icon);
        ((View) icon.getParent()).performClick();
        Host.run(200);
        shot("tracker-no-internet");
        assertTrue(Screen.texts(), Screen.texts().contains("No connection"));
        quit();
    }

    @Test
    public void theBestPlayerAndOneBelowHalfGetTheirOwnTexts() throws Exception {
        // A returning player: 4 levels finished in CLASSIC, the best of 3; 1 in MODERN, last of 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("savedTotalGames_SWIPE", 5).putInt("savedTotalGames_ARROWS", 2).commit();
        seen("paxmanmasters", "player-a", 0);
        seen("paxmanmasters", "player-b", 1);
        // paxmanmasters_mn is the MODERN game id; three players there with 3 levels each put this
        // player, with 1, last of 4.
        seen("paxmanmasters_mn", "player-c", 3);
        seen("paxmanmasters_mn", "player-d", 3);
        seen("paxmanmasters_mn", "player-e", 3);
        Pathman game = launch();
        press(game, KeyEvent.KEYCODE_BACK);
        shot("tracker-best-and-below-half");
        assertTrue(Screen.texts(), Screen.texts().contains("LEVEL 5\n100.0%\nCLASSIC\nLEVEL 2\n24.99%\nMODERN"));

        // Fetched once and reused after the dialog is closed: index 0 is CLASSIC's info button and
        // 1 is MODERN's.
        List<View> info = showing(R.drawable.button_info);
        info.get(0).performClick();
        Host.run(200);
        assertTrue(Screen.texts(), Screen.texts().contains("You are the best player!\n\nPlayers behind you: 3"));
        press(game, KeyEvent.KEYCODE_BACK);
        info.get(1).performClick();
        Host.run(200);
        // A rank below half gets the "better than" wording with the menu's percentage, instead of
        // the "top" wording of the first test.
        assertTrue(Screen.texts(), Screen.texts().contains("You are better than 24.99% of players\n\nPlayers ahead of you: 4"));
        quit();
    }
}

/*
 * Exercises ShareDataHandler's share, load-by-code and test-level paths, and ShareService's like
 * calls, against the local GameServer. A ShareResultListener appends each load to loaded as a
 * level followed by its code, and each shared code to shared. waitFor polls those lists while
 * running the game. LEVEL is the level text handed to the handler for sharing and expected back
 * when its code is loaded.
 */
package com.obbevel.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import server.GameServer;

/** A game shares its level by a code, loads shared and test levels by code, and sends likes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDataHandlerTest {

    private static final String LEVEL = "7|00000;02420;09030;00000";

    private Activity game;
    private SavesHandler saves;
    /** The game's ShareResultListener. */
    private final List<Object> loaded = new ArrayList<>();
    /**
     * Codes reported through currentLevelShared, in order.
     */
    private final List<String> shared = new ArrayList<>();
    private final ShareResultListener listener = new ShareResultListener() {
        @Override
        public void notifyLevelLoaded(Object level, String levelCode) {
            // Two entries per load: the level at an even index, then its code.
            loaded.add(level);
            loaded.add(levelCode);
        }

        @Override
        public void currentLevelShared(String code) {
            shared.add(code);
        }
    };

    @Before
    public void launch() throws Exception {
        GameServer.start();
        game = Host.launch().get();
        saves = new SavesHandler(game, "paxmanmasters");
    }

    @After
    public void stop() {
        game.finish();
        GameServer.stop();
    }

    /**
     * Runs the game in steps of 50, up to 100 times, until the list has an entry, then once more
     * so anything the callback opened is shown. After 100 steps it stops waiting without failing,
     * and the test's own reads fail instead.
     */
    private void waitFor(List<?> list) {
        for (int i = 0; i < 100 && list.isEmpty(); i++) {
            Host.run(50);
        }
        Host.run(50);
    }

    @Test
    public void aLevelIsSharedByItsCodeAndLoadedBackWithIt() {
        ShareDataHandler handler = new ShareDataHandler(listener, saves, "paxmanmasters", LEVEL);
        // showShareDialog sends LEVEL and reports the resulting code through currentLevelShared.
        handler.showShareDialog(game);
        waitFor(shared);
        String code = shared.get(0);
        Screen.png("share-code");
        assertTrue(Screen.texts().contains("Your level code is " + code + "."));

        // Closing the code dialog starts a chooser wrapping an ACTION_SEND whose text names the
        // code.
        ShadowDialog.getLatestDialog().findViewById(R.id.error_close).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("load the level code " + code));

        // A friend loads it by that code.
        new ShareDataHandler(listener, new SavesHandler(game, "paxmanmasters"), "paxmanmasters", null).loadSharedLevel(game, code);
        waitFor(loaded);
        assertEquals(LEVEL, loaded.get(0));
        assertEquals(code, loaded.get(1));

        // Shared again: the same code, from the saves.
        shared.clear();
        handler.showShareDialog(game);
        Host.run(100);
        assertTrue(Screen.texts().contains("Your level code is " + code + "."));
        // shared stays empty, so no new code was reported for the second share.
        assertTrue(shared.isEmpty());
    }

    @Test
    public void aWrongCodeGivesNoLevelAndTheFailureDialog() {
        // 999 loads no level, so the listener gets a null level and the failure dialog names that
        // code.
        new ShareDataHandler(listener, saves, "paxmanmasters", null).loadSharedLevel(game, "999");
        waitFor(loaded);
        assertNull(loaded.get(0));
        Screen.png("share-wrong-code");
        assertTrue(Screen.texts().contains("The level 999 could not be loaded."));
        Dialog failure = ShadowDialog.getLatestDialog();
        failure.findViewById(R.id.error_close).performClick();
        assertFalse(failure.isShowing());
    }

    @Test
    public void aLevelSentWithALikeIsOfferedToLikeAndLoadsAsATestLevel() throws Exception {
        String other = "3|000;040;020";
        // After tester sends the level, the player's device is asked to like one. loadLevelToLike
        // returns it as "1|3|000;040;020", where the part before the first bar is the id that
        // loadTestLevel takes below. The player's own like then answers 0, and no further like is
        // needed.
        assertEquals("1", ShareService.sendLevelLike("paxmanmasters", "tester", other, 4, "-1", 1));
        assertEquals("1", ShareService.isNeedLikeLevel("paxmanmasters", saves.getDeviceId()));
        String toLike = ShareService.loadLevelToLike("paxmanmasters", saves.getDeviceId(), 4, 0);
        assertEquals("1|" + other, toLike);
        assertEquals("0", ShareService.sendLevelLike("paxmanmasters", saves.getDeviceId(), other, 4, "1", -1));
        assertEquals("0", ShareService.isNeedLikeLevel("paxmanmasters", saves.getDeviceId()));

        new ShareDataHandler(listener, saves, "paxmanmasters", null).loadTestLevel(game, "1");
        waitFor(loaded);
        assertEquals(other, loaded.get(0));
    }
}

/*
 * Runs InAppReview's rate-us flow in a launched Pathman with no Play Store present and checks that
 * the game survives it. The singleton is reset and rebuilt on this game, and the dialog is
 * requested with a callback that records a dismissal. The test then waits for the single error log
 * entry before checking that no dismissal came and that the activity is not finishing.
 */
package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import host.Host;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * The in-app review through the real Play review library. With no Play Store here the
 * review request fails, its error is logged, the dismiss callback is not called and the game goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class InAppReviewTest {

    @Test
    public void noPlayStoreTheRequestFailsAndTheGameGoesOn() throws Exception {
        GameServer.start();
        Activity game = Host.launch().get();
        // Clears the static instance so initInstance binds to this game rather than to one from an
        // earlier test.
        InAppReview.INSTANCE = null;
        InAppReview.initInstance(game, new SavesHandler(game, Pathman.GAME_NAME));
        final boolean[] dismissed = new boolean[1];
        InAppReview.getInstance().showRateUsDialog(() -> {
            dismissed[0] = true;
            // The callback type has to return a value, and nothing is needed from it.
            return null;
        });
        // Sleeps in real time and idles the main looper, up to 50 × 20 ms, so a result produced
        // off the main thread can post back and be logged.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SSSSSS").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one entry: the failure is logged once and not retried within the wait.
        assertEquals(1, ShadowLog.getLogsForTag("SSSSSS").size());
        assertFalse(dismissed[0]);
        assertFalse(game.isFinishing());
        game.finish();
        GameServer.stop();
    }
}

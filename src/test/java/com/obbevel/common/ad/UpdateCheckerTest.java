/*
 * Tests UpdateChecker against a GameServer that reports the latest version code. With 50, above
 * the app's 49, the dialog shows and sets the static UPDATE_SHOWN flag. Its button then starts the
 * store and saves 49 as update_accepted. Later loads show no new dialog, whether after a dismissal
 * or with update_accepted equal to the running version.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.paxman.masters.Pathman;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/**
 * UpdateChecker.load() shows the update dialog when the server offers a newer version, and
 * not again once shown or accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class UpdateCheckerTest {

    Pathman game;
    SavesHandler saves;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // The manifest's versionCode is 49.
        GameServer.latestVersionCode = 50;
        // A static flag shared across activities and tests, cleared so that each test starts with
        // nothing shown.
        ObbevelActivity.UPDATE_SHOWN = false;
        game = (Pathman) Host.launch().get();
        saves = new SavesHandler(game, Pathman.GAME_NAME);
    }

    @After
    public void tearDown() {
        // Setting the latest version code back to zero leaves the server offering no update after
        // this test.
        GameServer.latestVersionCode = 0;
        game.finish();
        GameServer.stop();
    }

    @Test
    public void updateOfferedOnceAndDownloadOpensTheStore() {
        new UpdateChecker(saves, game).load();
        Host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.error_title)).getText().toString());
        assertTrue(ObbevelActivity.UPDATE_SHOWN);
        Screen.png("update");

        // The close button of this dialog acts as the download: it starts the store and records
        // the accepted version.
        dialog.findViewById(R.id.error_close).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.obbevel.paxman.masters", store.getDataString());
        // update_accepted is saved as the running version code, 49, not as the offered 50.
        assertEquals(49, saves.getIntParam("update_accepted", -1));

        new UpdateChecker(saves, game).load();
        Host.run(300);
        // Still one dialog in total, so the second checker showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noDialogWhenNotOfferedOrAlreadyShownOrAccepted() {
        // Up to date: no dialog.
        GameServer.latestVersionCode = 49;
        new UpdateChecker(saves, game).load();
        Host.run(300);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Shown once and dismissed: a re-armed check shows it no more.
        GameServer.latestVersionCode = 50;
        UpdateChecker checker = new UpdateChecker(saves, game);
        checker.reset();
        checker.load();
        Host.run(300);
        // Cancelling dismisses the dialog without the download action.
        ShadowDialog.getLatestDialog().cancel();
        checker.reset();
        checker.load();
        Host.run(300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Accepted for this version: not again, even with the offer count cleared.
        saves.setIntParam("update_offered", 0);
        saves.setIntParam("update_accepted", 49);
        checker.reset();
        checker.load();
        Host.run(300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The latest dialog is the one cancelled earlier, so it is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Opens each of DialogsHandler's dialogs over a launched game, captures a screenshot, checks its
 * text on screen and closes it with the button whose id is error_close. The helper shown must
 * follow each open call, because it runs the host first and only then takes the latest dialog.
 * close then clicks that button and requires the dialog to be gone. The update dialog differs: its
 * button starts a store view, and the dialog stays up.
 */
package com.obbevel.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;

import com.obbevel.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;

/** The library's dialogs as a game opens them, each closed by its button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsHandlerTest {

    private Activity game;

    @Before
    public void launch() {
        game = Host.launch().get();
    }

    @After
    public void stop() {
        game.finish();
    }

    /** The dialog just opened, after a look at it: its texts hold the expected one. */
    private Dialog shown(String png, String text) {
        // Lets the dialog lay out and draw before the screenshot and the text check.
        Host.run(100);
        Screen.png(png);
        // On failure the message lists every text found on screen.
        assertTrue(Screen.texts(), Screen.texts().contains(text));
        // Robolectric's latest dialog is the one just opened, since each check directly follows
        // its own show call.
        return ShadowDialog.getLatestDialog();
    }

    private static void close(Dialog dialog) {
        dialog.findViewById(R.id.error_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachDialogShowsItsTextAndItsButtonClosesIt() {
        DialogsHandler.showAboutDialog();
        Dialog about = shown("dialog-about", "Developed by:\nVadim\nSasha\nObbevel");
        assertTrue(Screen.texts().contains(game.getString(R.string.app_name)));
        close(about);

        DialogsHandler.showDuelInfoDialog();
        close(shown("dialog-duel-info", "Get the best score you can in 50 moves."));

        DialogsHandler.showNoHintsDialog();
        close(shown("dialog-no-hints", game.getString(R.string.no_hints)));

        DialogsHandler.showNoInternetDialog();
        close(shown("dialog-no-internet", game.getString(R.string.no_connection_text)));

        // The message here is plain text rather than a resource id, so the check looks for it
        // verbatim.
        DialogsHandler.showInfoDialog(R.string.level_loading, "Level 12 is ready.", R.string.dialog_ok, Gravity.START);
        close(shown("dialog-info", "Level 12 is ready."));
    }

    @Test
    public void theUpdateDialogStaysAndItsButtonOpensTheStorePage() {
        DialogsHandler.showUpdateDialog(game, R.string.update_title, R.string.update_text, R.string.dialog_ok);
        Dialog update = shown("dialog-update", game.getString(R.string.update_text));

        // The same button id as the other dialogs, but here it sends the player to the game's
        // store page, built from the package name.
        update.findViewById(R.id.error_close).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(), store.getDataString());
        // Back does not dismiss it either: the update dialog stays up after both the button and
        // the back key.
        update.onBackPressed();
        assertTrue(update.isShowing());
    }
}

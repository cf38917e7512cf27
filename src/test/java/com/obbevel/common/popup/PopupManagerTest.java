/*
 * Shows each kind of PopupManager text popup over the game's decor view and follows it from
 * visible to gone. seenThenGone runs the host briefly, takes a screenshot and checks that the text
 * is on screen. It also checks that the popup's TextView leaves at least one line of height inside
 * its padding. It then runs for the popup's shown time and expects the text to be gone.
 */
package com.obbevel.common.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.Screen;

/** The floating text popups over the game's screen, each gone after its time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupManagerTest {

    private Activity game;
    private View anchor;

    @Before
    public void launch() {
        game = Host.launch().get();
        anchor = game.getWindow().getDecorView();
    }

    @After
    public void stop() {
        game.finish();
    }

    private void seenThenGone(String png, String text, long shownFor) {
        Host.run(100);
        Screen.png(png);
        assertTrue(Screen.texts().contains(text));
        // The text is drawn only inside its padding: there must be room for it there.
        List<View> windows = Screen.windows();
        // The newest window is the popup just shown, and its first child is the text view.
        TextView popup = (TextView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        // The screenshot name serves as the failure message, so the failing popup can be told
        // apart.
        assertTrue(png, popup.getHeight() - popup.getPaddingTop() - popup.getPaddingBottom() >= popup.getLineHeight());
        // Running exactly the shown time must be enough for the dismissal; the earlier 100 ms only
        // add margin.
        Host.run(shownFor);
        assertFalse(Screen.texts().contains(text));
    }

    @Test
    public void eachPopupShowsItsTextAndCloses() {
        PopupManager.showPopup(game, anchor, "+5");
        seenThenGone("popup", "+5", PopupManager.POPUP_DISMISS_DELAY);

        // 500 is this popup's shown time, and the wait below matches it.
        PopupManager.showPopupAt3(game, anchor, "Combo", Color.RED, 28, 500, Typeface.DEFAULT, 0);
        seenThenGone("popup-at3", "Combo", 500);

        PopupManager.showPopupTop(game, anchor, "Name too short", Color.WHITE, 20, 1000, null);
        seenThenGone("popup-top", "Name too short", 1000);
    }
}

/*
 * Launches the game on a 320 by 640 dp screen with native graphics and a local game server, and
 * checks the main menu. It covers opening the menu by Back or the header icon, and its sound,
 * info, rate, share and play buttons. It also covers the privacy entry for users in the GDPR
 * region and whether the sound setting survives a restart. Static helpers, also used by the other
 * tests in this package, launch and quit the game through one shared ActivityController and send
 * keys to the top window. Further helpers search the view trees of open windows by drawable or
 * text and read which sounds were played.
 */
package com.obbevel.paxman.masters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.paxman.masters.logic.MovementMode;

import io.appmetrica.analytics.AppMetrica;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.Screen;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** The main menu, opened with the Back key or the header's menu icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class, qualifiers = "w320dp-h640dp")
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        // Both static fields outlive a single test, so they are reset before each test as well as
        // after.
        AppLovinSdkConfiguration.userInGdprGeography = false;
        GameServer.consentSwitch = 0;
        GameServer.start();
    }

    @After
    public void tearDown() {
        AppLovinSdkConfiguration.userInGdprGeography = false;
        GameServer.consentSwitch = 0;
        GameServer.stop();
    }

    // ---- helpers the other tests of this package use too ----

    /** Starts the game as its icon does and lets the splash pass. */
    static Pathman launch() {
        // Kept in a static field so quit can finish the same activity later; each launch replaces
        // it.
        started = Host.launch();
        Host.run(2000);
        return (Pathman) started.get();
    }

    private static ActivityController<? extends Activity> started;

    /** Leaves the game as Android does when it is closed. */
    static void quit() {
        // Runs pause, stop and destroy in lifecycle order; it relies on launch having set started.
        started.pause().stop().destroy();
    }

    /** A key goes to the dialog on top, if one shows, else to the game. */
    static void press(Activity game, int keyCode) {
        // The latest dialog may already be dismissed, so it gets the key only while it shows.
        // Sending DOWN then UP makes a full press, and 300 ms of host time lets its effect settle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : game.getWindow();
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.run(300);
    }

    /**
     * Pre-order walk: the root first, then each child's subtree in child order.
     */
    static List<View> views(View root) {
        List<View> found = new ArrayList<>();
        found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Visible views in all open windows whose background or image was made from the drawable. */
    static List<View> showing(int drawable) {
        List<View> found = new ArrayList<>();
        for (View window : Screen.windows()) {
            for (View v : views(window)) {
                // isShown is true only when the view and all its ancestors are visible.
                if (v.isShown() && (madeFrom(v.getBackground(), drawable)
                        || (v instanceof android.widget.ImageView && madeFrom(((android.widget.ImageView) v).getDrawable(), drawable)))) {
                    found.add(v);
                }
            }
        }
        return found;
    }

    /**
     * Matches on the resource id the shadow recorded when the drawable was created; a null
     * drawable never matches.
     */
    private static boolean madeFrom(android.graphics.drawable.Drawable d, int drawable) {
        return d != null && shadowOf(d).getCreatedFromResId() == drawable;
    }

    /**
     * Fails, naming the drawable id, unless exactly one visible view shows it.
     */
    static View one(int drawable) {
        List<View> found = showing(drawable);
        assertEquals("views showing drawable " + drawable, 1, found.size());
        return found.get(0);
    }

    /**
     * Returns the first visible TextView in pre-order whose text equals the string exactly, or
     * null when none does.
     */
    static TextView text(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Whether the sound made from this raw resource was played since the game set its sounds up. */
    static boolean played(int raw) throws Exception {
        // The pool is read by reflection from the SoundManager singleton's private field; the
        // shadow pool reports whether that raw id was played.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((android.media.SoundPool) pool.get(SoundManager.getInstance())).wasResourcePlayed(raw);
    }

    static void shot(String name) {
        Screen.png(name);
    }

    @Test
    public void theMenuOpensFromBackAndTheMenuIconAndItsButtonsWork() {
        Pathman game = launch();
        // A first launch shows the tutorial's "How to play".
        assertTrue(Screen.texts(), Screen.texts().contains("How to play"));

        press(game, KeyEvent.KEYCODE_BACK);
        shot("menu");
        String texts = Screen.texts();
        assertTrue(texts, texts.contains("CLASSIC") && texts.contains("MODERN"));
        // Both cards show level 1 at 0.0%, CLASSIC before MODERN in the screen text.
        assertTrue(texts, texts.contains("LEVEL 1\n0.0%\nCLASSIC\nLEVEL 1\n0.0%\nMODERN"));
        // Agreements are only for users in a GDPR region.
        assertFalse(texts, texts.contains("Privacy settings"));

        // The sound button switches the sound off and shows it.
        View sound = one(R.drawable.button_sound_on);
        // Clicking switches the same view's background to the off drawable and turns sound off in
        // the manager.
        sound.performClick();
        assertEquals(R.drawable.button_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        assertFalse(SoundManager.getInstance().getSoundOn());

        // The info button of the CLASSIC card tells the rank.
        showing(R.drawable.button_info).get(0).performClick();
        Host.run(200);
        shot("menu-info");
        // With no score submitted, the rank reads 0.00%.
        assertTrue(Screen.texts(), Screen.texts().contains("You are better than 0.00% of players"));
        press(game, KeyEvent.KEYCODE_BACK);
        assertFalse(Screen.texts().contains("You are better than"));

        // The rate button opens the store page with ACTION_VIEW; the share button wraps an
        // ACTION_SEND text containing the package id in a chooser.
        one(R.drawable.button_rate_us).performClick();
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obbevel.paxman.masters", rate.getDataString());

        one(R.drawable.button_shareus).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.obbevel.paxman.masters"));

        // Play on the MODERN card: its tutorial starts; fast-forward wins it and level 1 follows.
        showing(R.drawable.button_play).get(1).performClick();
        Host.run(500);
        // Choosing the MODERN card selects the ARROWS movement mode.
        assertEquals(MovementMode.ARROWS, game.getSelectedMode());
        assertTrue(Screen.texts(), Screen.texts().contains("How to play"));
        Host.run(1000);
        // The hand must be attached to a window, not only created.
        assertTrue("the tutorial's hand shows", game.hand != null && game.hand.isAttachedToWindow());
        one(R.drawable.button_fast_forward).performClick();
        Host.run(3000);
        // After fast-forward, the level number "1" shows in the main view.
        assertNotNull(Screen.texts(), text(game.main, "1"));

        // The header's menu icon opens the menu too.
        one(R.drawable.menu).performClick();
        Host.run(300);
        assertTrue(Screen.texts(), Screen.texts().contains("MODERN"));
        // Two visible play buttons mean the menu shows both cards again.
        assertTrue(showing(R.drawable.button_play).size() == 2);
        quit();
    }

    @Test
    public void soundSwitchedOffStaysOffAfterARestart() {
        // Sound is switched off in one run. A second launch in the same test must start with sound
        // off and show the off button, so the setting has to be stored.
        Pathman game = launch();
        press(game, KeyEvent.KEYCODE_BACK);
        one(R.drawable.button_sound_on).performClick();
        quit();

        Pathman again = launch();
        assertFalse(SoundManager.getInstance().getSoundOn());
        press(again, KeyEvent.KEYCODE_BACK);
        one(R.drawable.button_sound_off);
        quit();
    }

    @Test
    public void agreementsShowForAGdprUserAndOpenTheConsentFlow() {
        // With both flags set, the menu must show "Privacy settings".
        AppLovinSdkConfiguration.userInGdprGeography = true;
        GameServer.consentSwitch = 1;
        Pathman game = launch();
        press(game, KeyEvent.KEYCODE_BACK);
        shot("menu-gdpr");
        TextView agreements = text(game.main, "Privacy settings");
        assertNotNull(Screen.texts(), agreements);

        // The click is counted by the "Agreements" analytics events rising by exactly one, and the
        // menu stays open afterwards.
        long before = agreementEvents();
        agreements.performClick();
        Host.run(200);
        assertEquals(before + 1, agreementEvents());
        assertTrue(Screen.texts().contains("MODERN"));
        quit();
    }

    @Test
    public void closingTheInfoDialogLeavesTheLeftLevelAlone() {
        // Progress 1 skips the tutorial, so level 1 is playing once the countdown ends.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("savedTotalGames_SWIPE", 1).commit();
        Pathman game = launch();
        Host.run(3600);
        press(game, KeyEvent.KEYCODE_BACK);
        // Snapshot of the level with the menu open, compared after the info dialog is closed.
        String left = game.level.toString();

        showing(R.drawable.button_info).get(0).performClick();
        Host.run(200);
        press(game, KeyEvent.KEYCODE_BACK);
        // Even 3000 ms after closing the dialog, the level must be unchanged and no continue offer
        // may appear.
        Host.run(3000);
        assertEquals(left, game.level.toString());
        assertFalse(Screen.texts(), Screen.texts().contains("Continue?"));
        quit();
    }

    /**
     * Counts the reported analytics events named "Agreements".
     */
    private static long agreementEvents() {
        return AppMetrica.getReportedEvents().stream().filter(e -> e.name.equals("Agreements")).count();
    }
}

/*
 * Launches the game, initialises the VibroManager singleton with it, and checks that vibrate()
 * runs the vibrator for 40 ms. It then checks that a player switch stored in default shared
 * preferences, or a silent ringer, makes later calls do nothing. Each blocked call shows as the
 * vibrator's last duration staying at 40 instead of becoming 500 or 700.
 */
package com.obbevel.common.vibro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obbevel.common.ObbevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** A short vibration, unless the player or the ringer has turned it off. */
@RunWith(RobolectricTestRunner.class)
public class VibroManagerTest {

    @Test
    public void itVibratesUnlessSwitchedOffOrSilent() {
        ObbevelActivity game = (ObbevelActivity) Host.launch().get();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        VibroManager vibro = VibroManager.getInstance();
        vibro.init(game);

        vibro.vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        // commit rather than apply finishes the write before getVibroOn is read on the next line.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("obbevel.game.canVibrate", false).commit();
        assertFalse(vibro.getVibroOn());
        vibro.vibrate(500);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // The switch is turned back on so the ringer check that follows is the only thing blocking
        // the call.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("obbevel.game.canVibrate", true).commit();

        ((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent, getSystemVibroOn reports false even though the player's switch
        // is on.
        assertFalse(vibro.getSystemVibroOn());
        vibro.vibrate(700);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        game.finish();
    }
}

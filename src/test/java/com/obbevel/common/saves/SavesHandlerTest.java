/*
 * Checks what SavesHandler keeps against what other readers see: SoundManager's sound flag, and a
 * score stored through SavesHandlerEnc. Each test launches the game with the local GameServer
 * running, and both are finished afterwards.
 */
package com.obbevel.common.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.obbevel.common.sound.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import host.ShadowHostSurfaceView;
import server.GameServer;

/** What SavesHandler keeps, as the game and the library read it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowHostSurfaceView.class)
public class SavesHandlerTest
{
    private Activity game;

    @Before
    public void launch () throws Exception
    {
        GameServer.start();
        game = Host.launch().get();
        Host.run(1500);
    }

    @After
    public void close ()
    {
        game.finish();
        GameServer.stop();
    }

    @Test
    public void theSoundSettingKeptBySavesIsWhatSoundManagersSwitchSees ()
    {
        SavesHandler saves = new SavesHandler(game, "paxmanmasters");
        saves.setSound(false);
        // setSound reaches SoundManager at once, with no other call in between.
        assertFalse(SoundManager.getInstance().getSoundOn());
        saves.setSound(true);
        assertTrue(SoundManager.getInstance().getSoundOn());
    }

    @Test
    public void aHashedScoreIsFoldedInOnlyWhenItsHashMatches ()
    {
        SavesHandlerEnc signed = new SavesHandlerEnc(game, "quiz", false);
        signed.setSavedScore(400);
        assertEquals(400, signed.getSavedScore());
        // Changed behind the hash's back: it reads as nothing.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("obbevel.quiz.saveds", 900).commit();
        assertEquals(0, signed.getSavedScore());
        // A plain SavesHandler under the same name also reads 0, so the hash check applies to it
        // too.
        assertEquals(0, new SavesHandler(game, "quiz").getSavedScore());

        // Setting the score again through the signed handler rewrites the hash, so the plain
        // handler reads 400.
        signed.setSavedScore(400);
        assertEquals(400, new SavesHandler(game, "quiz").getSavedScore());
    }
}

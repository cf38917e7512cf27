/*
 * Plays a game's music through MusicManager on Robolectric's ShadowMediaPlayer and checks the
 * player's state after each call. The create listener collects every shadow player made. The
 * media-info provider records each data source it is asked about and gives each one the same info.
 * The order of calls matters: play, pause, resume and replay share one player, stop ends it, and
 * the next resume with music allowed creates a second player.
 */
package com.obbevel.common.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.paxman.masters.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import host.Host;

/** The music of a game whose handler names a music resource: played, paused, resumed and stopped. */
@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

    /**
     * Every ShadowMediaPlayer created, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Every data source the media-info provider was asked about, in order.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private ObbevelActivity game;

    @After
    public void stop() {
        // MusicManager is a single shared instance, so it is stopped here before the game
        // finishes.
        MusicManager.getInstance().stop();
        game.finish();
    }

    @Test
    public void theHandlersMusicLoopsPausesResumesAndStops() {
        game = (ObbevelActivity) Host.launch().get();
        // Both hooks are set after launch, so only players and sources from here on are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // Media info is given for every source, which ShadowMediaPlayer needs before it can
            // prepare and start a player.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The device's music volume is up.
        ((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MusicManager music = MusicManager.getInstance();
        music.init(game, R.raw.go);
        music.play();
        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(State.STARTED, player.getState());

        music.pause();
        assertEquals(State.PAUSED, player.getState());
        // Resuming after a pause restarts the same player rather than creating a new one.
        music.resume(game);
        assertEquals(State.STARTED, player.getState());
        assertEquals(1, players.size());

        // Played again after a pause, the same player goes on.
        music.pause();
        music.play();
        assertEquals(State.STARTED, player.getState());
        assertEquals(1, players.size());

        music.stop();
        // stop releases the player, leaving it in END.
        assertEquals(State.END, player.getState());

        // Music switched off in the settings: nothing plays.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("obbevel.game.canPlayMusic", false).commit();
        // With the preference false, resume creates no player.
        music.resume(game);
        assertEquals(1, players.size());
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("obbevel.game.canPlayMusic", true).commit();
        music.resume(game);
        // Allowed again, resume builds a second player, and that player starts.
        assertEquals(State.STARTED, players.get(1).getState());
        // Both played the handler's resource.
        MediaPlayer.create(game, R.raw.go).release();
        // Creating a player for R.raw.go adds its source last, and it must match the first. A
        // player for R.raw.fail then adds a different one, showing that the comparison tells
        // sources apart.
        assertEquals(sources.get(0), sources.get(sources.size() - 1));
        assertEquals(sources.get(1), sources.get(0));
        MediaPlayer.create(game, R.raw.fail).release();
        assertNotEquals(sources.get(0), sources.get(sources.size() - 1));
    }
}
